// Stand-in for the MapMyFitness SDK's route search answer (com.mapmyfitness.mmdk.route.
// MmdkRouteList).
package com.mapmyfitness.mmdk.route;

import java.util.List;

public class MmdkRouteList {

	private List<MmdkRoute> mRoutes;

	MmdkRouteList(List<MmdkRoute> routes) {
		mRoutes = routes;
	}

	public List<MmdkRoute> getRoutesList() {
		return mRoutes;
	}
}
