// Stand-in for the Baidu map SDK's MarkerOptions (com.baidu.mapapi.map.MarkerOptions).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

    private LatLng mPosition = null;
    private String mTitle = null;
    private float mAnchorX = 0.5f;
    private float mAnchorY = 1.0f;
    private boolean mDraggable = false;
    private BitmapDescriptor mIcon = null;
    private boolean mVisible = true;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        mAnchorX = anchorX;
        mAnchorY = anchorY;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    /**
     * Here a marker with no position or no icon is still built. The Baidu SDK throws an
     * IllegalStateException when a marker is added without either.
     */
    @Override
    Overlay createOverlay() {
        Marker marker = new Marker();
        marker.mPosition = mPosition;
        marker.mTitle = mTitle;
        marker.mAnchorX = mAnchorX;
        marker.mAnchorY = mAnchorY;
        marker.mDraggable = mDraggable;
        marker.mIcon = mIcon;
        marker.mVisible = mVisible;
        return marker;
    }
}
