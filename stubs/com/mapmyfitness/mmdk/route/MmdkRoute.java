// Stand-in for the MapMyFitness SDK's route summary (com.mapmyfitness.mmdk.route.MmdkRoute), one
// entry of a route search answer. The id is what MmdkRouteManager.getRoute needs to rebuild the
// route's points.
package com.mapmyfitness.mmdk.route;

public class MmdkRoute {

	private Long mRouteId;
	private String mRouteName;
	private Double mRouteDistance;

	MmdkRoute(long routeId, String routeName, double routeDistance) {
		mRouteId = Long.valueOf(routeId);
		mRouteName = routeName;
		mRouteDistance = Double.valueOf(routeDistance);
	}

	public Long getRouteId() {
		return mRouteId;
	}

	public String getRouteName() {
		return mRouteName;
	}

	/** Length of the route in metres. */
	public Double getRouteDistance() {
		return mRouteDistance;
	}
}
