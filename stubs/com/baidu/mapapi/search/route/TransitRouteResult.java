// Stand-in for the Baidu map SDK's TransitRouteResult (com.baidu.mapapi.search.route.TransitRouteResult):
// the answer to a transit search, which the project never makes.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
