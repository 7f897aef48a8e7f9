// Stand-in for the Baidu map SDK's WalkingRouteResult (com.baidu.mapapi.search.route.WalkingRouteResult):
// the answer to a walking search, which the project never makes.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
