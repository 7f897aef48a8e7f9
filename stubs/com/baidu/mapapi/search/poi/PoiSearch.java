// Stand-in for the Baidu map SDK's PoiSearch (com.baidu.mapapi.search.poi.PoiSearch). There is no
// place database behind it: a city search answers from its city and keyword. The city is looked up
// in a small gazetteer (unknown names get a centre derived from the name); the places are named
// after the keyword and lie at points drawn from a generator seeded with city and keyword, within
// 6 km of the centre, so the same search always gives the same answer. A nationwide search is
// narrowed to a city the keyword names, or else answered as ambiguous with cities to choose from.
// The answer reaches the listener on the main thread, as the SDK delivers it.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PoiSearch {

    private static final double RADIUS_METRES = 6000.0;
    private static final double METRES_PER_DEGREE = 111320.0;
    private static final String[] SUFFIXES = {"", "(东门)", "(西门)", "(南门)", "(北门)", "(东区)", "(西区)", "(南区)", "(北区)", "(中心)"};
    private static final String[] STREETS = {"人民路", "中山路", "解放路", "建设路", "和平路", "长江路", "新华路", "文化路", "胜利路", "友谊路"};

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener = null;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option.mCity == null || option.mKeyword == null) {
            return false;
        }
        final PoiResult result = search(option.mCity, option.mKeyword.trim(), option.mPageCapacity);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    private static PoiResult search(String cityName, String keyword, int pageCapacity) {
        if (keyword.length() == 0) {
            return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
        }

        CityTable.City city;
        if (CityTable.isNationwide(cityName)) {
            city = CityTable.find(keyword);
            if (city == null) {
                return new PoiResult(SearchResult.ERRORNO.AMBIGUOUS_KEYWORD, null, suggestCities(keyword));
            }
        } else {
            city = CityTable.find(cityName);
            if (city == null) {
                city = CityTable.derive(cityName);
            }
        }

        Random random = new Random((city.name() + "|" + keyword).hashCode());
        // Between 5 and 10 places, but never more than a page holds.
        int count = Math.min(pageCapacity, 5 + random.nextInt(6));
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        for (int i = 0; i < count; i++) {
            double distance = RADIUS_METRES * Math.sqrt(random.nextDouble());
            double angle = 2 * Math.PI * random.nextDouble();
            double latitude = city.centre.latitude + distance * Math.cos(angle) / METRES_PER_DEGREE;
            double longitude = city.centre.longitude + distance * Math.sin(angle) / (METRES_PER_DEGREE * Math.cos(Math.toRadians(city.centre.latitude)));

            PoiInfo poi = new PoiInfo();
            poi.name = keyword + SUFFIXES[i % SUFFIXES.length];
            poi.city = city.name();
            poi.address = STREETS[random.nextInt(STREETS.length)] + (1 + random.nextInt(300)) + "号";
            poi.location = new LatLng(latitude, longitude);
            pois.add(poi);
        }
        return new PoiResult(SearchResult.ERRORNO.NO_ERROR, pois, null);
    }

    /**
     * Two to four distinct cities of the gazetteer, picked by a generator seeded with the keyword.
     */
    private static List<CityInfo> suggestCities(String keyword) {
        Random random = new Random(keyword.hashCode());
        int count = 2 + random.nextInt(3);
        List<Integer> picked = new ArrayList<Integer>();
        List<CityInfo> cities = new ArrayList<CityInfo>();
        while (cities.size() < count) {
            int index = random.nextInt(CityTable.CITIES.length);
            if (!picked.contains(index)) {
                picked.add(index);
                CityInfo info = new CityInfo();
                info.city = CityTable.CITIES[index].name();
                cities.add(info);
            }
        }
        return cities;
    }
}
