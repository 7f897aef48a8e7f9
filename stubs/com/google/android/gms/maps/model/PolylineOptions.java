// Stand-in for Google Maps' PolylineOptions (com.google.android.gms.maps.model): the chained
// description of a line that GoogleMap.addPolyline turns into a Polyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions
{
	final List<LatLng> mPoints = new ArrayList<LatLng>();
	float mWidth = 10f;
	int mColor = 0xff000000;
	float mZIndex = 0f;

	public PolylineOptions addAll(Iterable<LatLng> points)
	{
		for (LatLng point : points)
		{
			mPoints.add(point);
		}
		return this;
	}

	/** Line width in screen pixels. */
	public PolylineOptions width(float width)
	{
		mWidth = width;
		return this;
	}

	public PolylineOptions color(int color)
	{
		mColor = color;
		return this;
	}

	/**
	 * The stand-in draws every segment as a straight line on the projected map, which is what
	 * geodesic(false), the only value the app passes, asks for.
	 */
	public PolylineOptions geodesic(boolean geodesic)
	{
		return this;
	}

	/** Lines with a higher z-index are drawn over lines with a lower one. */
	public PolylineOptions zIndex(float zIndex)
	{
		mZIndex = zIndex;
		return this;
	}
}
