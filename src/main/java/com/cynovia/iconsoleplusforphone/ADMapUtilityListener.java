package com.cynovia.iconsoleplusforphone;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Callbacks from ADMapUtility to the Google map screen: the runner position with the trail
 * travelled since the last report, the street view image URL, the route path with its length in
 * the user's unit, and the start and end of a route that was applied whole.
 */
public interface ADMapUtilityListener {
	public void onMapUtilityGetLocation(LatLng position, List<LatLng> trace);

	public void onMapUtilityGetStreetView(String url);

	public void onMapUtilityGetDirectionPath(double distance, Iterable<LatLng> path);

	public void onMaputilityApplyStartStopLocation(LatLng start, LatLng end);
}
