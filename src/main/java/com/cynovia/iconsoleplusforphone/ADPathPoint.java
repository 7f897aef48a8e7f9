package com.cynovia.iconsoleplusforphone;

import com.google.android.gms.maps.model.LatLng;

/**
 * One vertex of a route: its position, the metres from the first vertex along the route, and the
 * bearing to the next vertex (-180..180). The position is kept as two doubles, so that Gson
 * stores the point inside a RouteFavorite without the map's LatLng class.
 */
public class ADPathPoint {

	private double lat = 0;
	private double lng = 0;
	private double distance = 0;
	private double degree = 0;

	public ADPathPoint() {
	}

	public LatLng getLatLng() {
		return new LatLng(lat, lng);
	}

	public void setLatLng(LatLng latLng) {
		this.lat = latLng.latitude;
		this.lng = latLng.longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDegree() {
		return degree;
	}

	public void setDegree(double degree) {
		this.degree = degree;
	}
}
