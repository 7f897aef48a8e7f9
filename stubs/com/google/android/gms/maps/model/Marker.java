// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a marker placed on a
// GoogleMap. It keeps its own position, title and flags; every change repaints the map, and
// remove() takes it off the map it belongs to.
package com.google.android.gms.maps.model;

import java.util.Map;

public final class Marker
{
	private final Map<Marker, MarkerOptions> mOwner;
	private final Runnable mRepaint;
	private final String mTitle;
	private LatLng mPosition;
	private boolean mDraggable;
	private boolean mVisible;
	private boolean mInfoWindowShown;

	/** Made by GoogleMap.addMarker: owner is the map's marker table, repaint redraws the map. */
	public Marker(MarkerOptions options, Map<Marker, MarkerOptions> owner, Runnable repaint)
	{
		mOwner = owner;
		mRepaint = repaint;
		mTitle = options.mTitle;
		mPosition = options.mPosition;
		mDraggable = options.mDraggable;
		mVisible = options.mVisible;
	}

	public LatLng getPosition()
	{
		return mPosition;
	}

	public void setPosition(LatLng position)
	{
		mPosition = position;
		mRepaint.run();
	}

	public String getTitle()
	{
		return mTitle;
	}

	public boolean isVisible()
	{
		return mVisible;
	}

	public void setVisible(boolean visible)
	{
		mVisible = visible;
		mRepaint.run();
	}

	public boolean isDraggable()
	{
		return mDraggable;
	}

	public void setDraggable(boolean draggable)
	{
		mDraggable = draggable;
	}

	/** Only one info window is open on a map: showing this one closes the others. */
	public void showInfoWindow()
	{
		for (Marker other : mOwner.keySet())
		{
			other.mInfoWindowShown = false;
		}
		mInfoWindowShown = true;
		mRepaint.run();
	}

	public boolean isInfoWindowShown()
	{
		return mInfoWindowShown;
	}

	public void remove()
	{
		mOwner.remove(this);
		mRepaint.run();
	}
}
