// Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map.Overlay): one thing drawn on a
// BaiduMap. Removing it takes it off the map; its own values stay readable.
package com.baidu.mapapi.map;

public abstract class Overlay {

    BaiduMap mMap = null;
    boolean mVisible = true;
    int mZIndex = 0;

    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
            mMap = null;
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        changed();
    }

    void changed() {
        if (mMap != null) {
            mMap.redraw();
        }
    }
}
