// Stand-in for OverlayManager of the Baidu map SDK's overlay utilities
// (com.baidu.mapapi.overlayutil.OverlayManager, demo source in Baidu's distribution): puts a group
// of overlays on a BaiduMap and fits the map to them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager {

    protected BaiduMap mBaiduMap;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    // Every point of the group, for zoomToSpan (a Polyline does not give its points back).
    private final List<LatLng> mPoints = new ArrayList<LatLng>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /**
     * The overlays of the group, with the points each covers added to points.
     */
    protected abstract List<OverlayOptions> getOverlayOptions(List<LatLng> points);

    public final void addToMap() {
        for (Overlay overlay : mOverlays) {
            overlay.remove();
        }
        mOverlays.clear();
        mPoints.clear();
        for (OverlayOptions options : getOverlayOptions(mPoints)) {
            mOverlays.add(mBaiduMap.addOverlay(options));
        }
    }

    public void zoomToSpan() {
        if (mPoints.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : mPoints) {
            builder.include(point);
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }
}
