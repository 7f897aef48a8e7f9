// Stand-in for the MapMyFitness SDK's full route (com.mapmyfitness.mmdk.route.MmdkRouteData): the
// route's points in order, each with its altitude in metres.
package com.mapmyfitness.mmdk.route;

import android.location.Location;

import java.util.List;

public class MmdkRouteData {

	private List<Location> mLocationPoints;

	MmdkRouteData(List<Location> locationPoints) {
		mLocationPoints = locationPoints;
	}

	public List<Location> getLocationPoints() {
		return mLocationPoints;
	}
}
