// Stand-in for the Baidu map SDK's PoiDetailResult (com.baidu.mapapi.search.poi.PoiDetailResult):
// the answer to a POI detail search, which the project never makes.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
