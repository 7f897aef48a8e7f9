// Stand-in for Google Maps' Polyline (com.google.android.gms.maps.model): a line on a GoogleMap,
// fixed when it is added.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline
{
	private final List<LatLng> mPoints;
	private final float mWidth;
	private final int mColor;
	private final float mZIndex;

	/** Made by GoogleMap.addPolyline. */
	public Polyline(PolylineOptions options)
	{
		mPoints = new ArrayList<LatLng>(options.mPoints);
		mWidth = options.mWidth;
		mColor = options.mColor;
		mZIndex = options.mZIndex;
	}

	public List<LatLng> getPoints()
	{
		return mPoints;
	}

	public float getWidth()
	{
		return mWidth;
	}

	public int getColor()
	{
		return mColor;
	}

	public float getZIndex()
	{
		return mZIndex;
	}
}
