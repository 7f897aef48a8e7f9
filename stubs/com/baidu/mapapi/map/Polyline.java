// Stand-in for the Baidu map SDK's Polyline (com.baidu.mapapi.map.Polyline): a line through points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {

    List<LatLng> mPoints = new ArrayList<LatLng>();
    int mWidth;
    int mColor;

    Polyline() {
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<LatLng>(points);
        changed();
    }
}
