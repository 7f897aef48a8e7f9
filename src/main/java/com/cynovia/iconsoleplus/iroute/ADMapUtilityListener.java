package com.cynovia.iconsoleplus.iroute;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Callbacks for map utility results: a located position, a street view image, a route path with
 * its length, and chosen start and end points.
 */
public interface ADMapUtilityListener {
	/*on map utility get location*/
	public void onMapUtilityGetLocation(LatLng position, List<LatLng> location);
	/*on map utility get street view*/
	public void onMapUtilityGetStreetView(Bitmap bitmap);
	/*on map utility get direction path*/
	public void onMapUtilityGetDirectionPath(double distance_meter, Iterable<LatLng> path);
	/*on map apply start stop location*/
	public void onMaputilityApplyStartStopLocation(LatLng start, LatLng end);
}
