// Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model): the chained
// description of a marker that GoogleMap.addMarker turns into a Marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
	LatLng mPosition;
	String mTitle;
	boolean mDraggable = false;
	boolean mVisible = true;
	private BitmapDescriptor mIcon;
	private float mAnchorU = 0.5f;
	private float mAnchorV = 1f;

	public MarkerOptions position(LatLng position)
	{
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title)
	{
		mTitle = title;
		return this;
	}

	public MarkerOptions draggable(boolean draggable)
	{
		mDraggable = draggable;
		return this;
	}

	public MarkerOptions visible(boolean visible)
	{
		mVisible = visible;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		mIcon = icon;
		return this;
	}

	/** The point of the icon, as fractions of its width and height, that sits on the position. */
	public MarkerOptions anchor(float u, float v)
	{
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}

	public BitmapDescriptor getIcon()
	{
		return mIcon;
	}

	public float getAnchorU()
	{
		return mAnchorU;
	}

	public float getAnchorV()
	{
		return mAnchorV;
	}
}
