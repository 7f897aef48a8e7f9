// Stand-in for the Baidu map SDK's CityInfo (com.baidu.mapapi.search.core.CityInfo): a city a POI
// search suggests when its keyword is ambiguous.
package com.baidu.mapapi.search.core;

public class CityInfo {

    public String city;
}
