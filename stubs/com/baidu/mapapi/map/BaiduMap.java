// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map.BaiduMap): the map behind a
// MapView. It keeps the overlays, the map type, the map status (centre and zoom) and the listeners
// as state; its MapView draws them and turns touches into the listeners' calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    final List<Overlay> mOverlays = new ArrayList<Overlay>();
    int mMapType = MAP_TYPE_NORMAL;
    boolean mMyLocationEnabled = false;
    // The map opens on Beijing at city zoom, as the SDK does.
    LatLng mTarget = new LatLng(39.9042, 116.4074);
    float mZoom = 12f;
    OnMapLongClickListener mLongClickListener = null;
    OnMarkerClickListener mMarkerClickListener = null;
    OnMarkerDragListener mMarkerDragListener = null;

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
        redraw();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        redraw();
        return overlay;
    }

    public void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
        redraw();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.mBounds != null) {
            fitBounds(update.mBounds);
        } else {
            MapStatus status = update.mStatus;
            if (status.target != null) {
                mTarget = status.target;
            }
            // A zoom outside the map's range (the caller passes -1 for "as it is") keeps the
            // current zoom.
            if (status.zoom >= MIN_ZOOM && status.zoom <= MAX_ZOOM) {
                mZoom = status.zoom;
            }
        }
        redraw();
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mMarkerDragListener = listener;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
        redraw();
    }

    void redraw() {
        mView.postInvalidate();
    }

    /**
     * Centres the box and picks the largest zoom at which it fits into 90% of the view.
     */
    private void fitBounds(LatLngBounds bounds) {
        double west = MapView.mercatorX(bounds.southwest.longitude);
        double east = MapView.mercatorX(bounds.northeast.longitude);
        double north = MapView.mercatorY(bounds.northeast.latitude);
        double south = MapView.mercatorY(bounds.southwest.latitude);
        double centreX = (west + east) / 2;
        double centreY = (north + south) / 2;
        mTarget = new LatLng(MapView.latitudeOf(centreY), MapView.longitudeOf(centreX));

        int width = mView.getWidth();
        int height = mView.getHeight();
        if (width == 0 || height == 0) {
            width = mView.getResources().getDisplayMetrics().widthPixels;
            height = mView.getResources().getDisplayMetrics().heightPixels;
        }
        double spanX = east - west;
        double spanY = south - north;
        if (spanX > 0 || spanY > 0) {
            double zoomX = spanX > 0 ? log2(0.9 * width / (MapView.TILE_SIZE * spanX)) : MAX_ZOOM;
            double zoomY = spanY > 0 ? log2(0.9 * height / (MapView.TILE_SIZE * spanY)) : MAX_ZOOM;
            mZoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        }
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
