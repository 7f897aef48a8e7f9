// Stand-in for the Baidu map SDK's UiSettings (com.baidu.mapapi.map.UiSettings): the gesture
// switches of one map, kept as state.
package com.baidu.mapapi.map;

public class UiSettings {

    boolean mZoomGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
    }
}
