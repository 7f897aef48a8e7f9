// Stand-in for the Baidu map SDK's DrivingRouteResult (com.baidu.mapapi.search.route.DrivingRouteResult):
// the routes a driving search found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {

    private final List<DrivingRouteLine> mRouteLines;

    DrivingRouteResult(ERRORNO error, List<DrivingRouteLine> routeLines) {
        this.error = error;
        mRouteLines = routeLines;
    }

    public List<DrivingRouteLine> getRouteLines() {
        return mRouteLines;
    }
}
