// Stand-in for the Baidu map SDK's PolylineOptions (com.baidu.mapapi.map.PolylineOptions). Unlike
// the SDK it also takes a single point (the ridden part of a route starts with one).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {

    private List<LatLng> mPoints = new ArrayList<LatLng>();
    private int mWidth = 5;
    private int mColor = 0xFF000000;
    private int mZIndex = 0;

    public PolylineOptions points(List<LatLng> points) {
        mPoints = new ArrayList<LatLng>(points);
        return this;
    }

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        Polyline polyline = new Polyline();
        polyline.mPoints = mPoints;
        polyline.mWidth = mWidth;
        polyline.mColor = mColor;
        polyline.mZIndex = mZIndex;
        return polyline;
    }
}
