package com.cynovia.iconsoleplusforphone;

import com.google.android.gms.maps.model.LatLng;

/**
 * One sample of the elevation profile: height in metres at a position, and the metres from the
 * first sample along the profile. Plain fields, so that Gson stores it inside a RouteFavorite.
 */
public class ADElevationPoint {

	private double elevation = 0;
	private double lat = 0;
	private double lng = 0;
	private double distance = 0;

	public ADElevationPoint() {
	}

	public double getElevation() {
		return elevation;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public LatLng getLatLng() {
		return new LatLng(lat, lng);
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
