// Stand-in for the Baidu map SDK's PoiResult (com.baidu.mapapi.search.poi.PoiResult): the places a
// city search found, or the cities to choose from when the keyword is ambiguous.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private final List<PoiInfo> mPois;
    private final List<CityInfo> mSuggestCities;

    PoiResult(ERRORNO error, List<PoiInfo> pois, List<CityInfo> suggestCities) {
        this.error = error;
        mPois = pois;
        mSuggestCities = suggestCities;
    }

    public List<PoiInfo> getAllPoi() {
        return mPois;
    }

    public List<CityInfo> getSuggestCityList() {
        return mSuggestCities;
    }
}
