package com.cynovia.iconsoleplusforphone.baidu;

import android.graphics.Bitmap;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Callbacks from the Baidu ADMapUtility to the Baidu map screen: the runner position with the
 * trail travelled since the last report, the street view picture, the route path with its length
 * in the user's unit, and the start and end of a route that was applied whole. The screen
 * implements both path overloads; ADMapUtility calls the List one.
 */
public interface ADMapUtilityListener {
	public void onMapUtilityGetLocation(LatLng position, List<LatLng> trace);

	public void onMapUtilityGetStreetView(Bitmap bitmap);

	public void onMapUtilityGetDirectionPath(double distance, Iterable<LatLng> path);

	public void onMapUtilityGetDirectionPath(double distance, List<LatLng> path);

	public void onMaputilityApplyStartStopLocation(LatLng start, LatLng end);
}
