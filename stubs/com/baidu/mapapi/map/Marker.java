// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map.Marker): an icon at one point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    LatLng mPosition;
    String mTitle;
    float mAnchorX;
    float mAnchorY;
    boolean mDraggable;
    BitmapDescriptor mIcon;

    Marker() {
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        changed();
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }
}
