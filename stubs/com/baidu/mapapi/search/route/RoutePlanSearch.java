// Stand-in for the Baidu map SDK's RoutePlanSearch (com.baidu.mapapi.search.route.RoutePlanSearch).
// There is no road network behind it: a driving search answers from its nodes. The route runs from
// the start through the pass-by nodes in their order to the end, one step per leg, each leg a
// straight line sampled every 25 m at most. Its length is the sum of the haversine distances
// between the samples and its duration that length at 40 km/h. A plan whose nodes all lie on one
// point has no route. The answer reaches the listener on the main thread, as the SDK delivers it.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {

    private static final double EARTH_RADIUS_METRES = 6371000.0;
    private static final double SAMPLE_METRES = 25.0;
    private static final double SPEED_METRES_PER_SECOND = 40.0 / 3.6;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener mListener = null;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mListener = null;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (option.mFrom == null || option.mTo == null) {
            return false;
        }
        List<LatLng> nodes = new ArrayList<LatLng>();
        nodes.add(option.mFrom.mLocation);
        if (option.mPassBy != null) {
            for (PlanNode node : option.mPassBy) {
                nodes.add(node.mLocation);
            }
        }
        nodes.add(option.mTo.mLocation);

        final DrivingRouteResult result = plan(nodes);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    private static DrivingRouteResult plan(List<LatLng> nodes) {
        List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
        double total = 0;
        for (int i = 0; i + 1 < nodes.size(); i++) {
            LatLng from = nodes.get(i);
            LatLng to = nodes.get(i + 1);
            int pieces = Math.max(1, (int) Math.ceil(haversine(from, to) / SAMPLE_METRES));
            List<LatLng> points = new ArrayList<LatLng>();
            points.add(from);
            for (int j = 1; j <= pieces; j++) {
                double f = (double) j / pieces;
                LatLng point = new LatLng(from.latitude + (to.latitude - from.latitude) * f, from.longitude + (to.longitude - from.longitude) * f);
                total += haversine(points.get(points.size() - 1), point);
                points.add(point);
            }
            steps.add(new DrivingRouteLine.DrivingStep(points));
        }
        if (total == 0) {
            return new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }

        List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
        lines.add(new DrivingRouteLine(steps, (int) Math.round(total), (int) Math.round(total / SPEED_METRES_PER_SECOND)));
        return new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
    }

    private static double haversine(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
