// Stand-in for DrivingRouteOverlay of the Baidu map SDK's overlay utilities
// (com.baidu.mapapi.overlayutil.DrivingRouteOverlay, demo source in Baidu's distribution): draws a
// driving route as one line through the way points of all its steps, with a marker at its start
// and one at its end.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {

    private DrivingRouteLine mRouteLine = null;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine line) {
        mRouteLine = line;
    }

    @Override
    protected List<OverlayOptions> getOverlayOptions(List<LatLng> points) {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (mRouteLine == null) {
            return options;
        }
        for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep()) {
            points.addAll(step.getWayPoints());
        }
        if (points.isEmpty()) {
            return options;
        }
        options.add(new PolylineOptions().points(points).width(10).color(0xAA3385FF).zIndex(0));
        options.add(new MarkerOptions().position(points.get(0)).title("起点"));
        options.add(new MarkerOptions().position(points.get(points.size() - 1)).title("终点"));
        return options;
    }
}
