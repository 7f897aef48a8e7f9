// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map.MapView): a plain View in place of
// the SDK's tile renderer. It draws its BaiduMap's polylines and markers in Web Mercator around the
// map status on a plain background, and turns touches into the map's listeners: a long press on a
// draggable marker drags it, a long press elsewhere is a map long click, a tap on a marker is a
// marker click, a drag pans and a pinch zooms.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapView extends View {

    // Pixels across the whole world at zoom 0.
    static final double TILE_SIZE = 256;
    private static final float MARKER_SIZE_DP = 32f;

    private final BaiduMap mMap = new BaiduMap(this);
    private boolean mZoomControlsShown = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<Integer, Drawable> mIcons = new HashMap<Integer, Drawable>();
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private Marker mDragMarker = null;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY(), false);
                if (marker != null && mMap.mMarkerClickListener != null) {
                    mMap.mMarkerClickListener.onMarkerClick(marker);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                double worldSize = worldSize();
                double x = mercatorX(mMap.mTarget.longitude) + distanceX / worldSize;
                double y = mercatorY(mMap.mTarget.latitude) + distanceY / worldSize;
                y = Math.max(0, Math.min(1, y));
                mMap.mTarget = new LatLng(latitudeOf(y), longitudeOf(x - Math.floor(x)));
                invalidate();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY(), true);
                if (marker != null) {
                    mDragMarker = marker;
                    if (mMap.mMarkerDragListener != null) {
                        mMap.mMarkerDragListener.onMarkerDragStart(marker);
                    }
                } else if (mMap.mLongClickListener != null) {
                    mMap.mLongClickListener.onMapLongClick(pointAt(e.getX(), e.getY()));
                }
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mMap.getUiSettings().mZoomGesturesEnabled) {
                    float zoom = mMap.mZoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                    mMap.mZoom = Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, zoom));
                    invalidate();
                }
                return true;
            }
        });
    }

    /**
     * Only stores the flag, which nothing shown here reads. No zoom buttons are ever drawn,
     * whereas the Baidu SDK's MapView shows or hides its zoom controls with this call.
     */
    public void showZoomControls(boolean show) {
        mZoomControlsShown = show;
    }

    public BaiduMap getMap() {
        return mMap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragMarker != null) {
            Marker marker = mDragMarker;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                marker.setPosition(pointAt(event.getX(), event.getY()));
                if (mMap.mMarkerDragListener != null) {
                    mMap.mMarkerDragListener.onMarkerDrag(marker);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mDragMarker = null;
                if (mMap.mMarkerDragListener != null) {
                    mMap.mMarkerDragListener.onMarkerDragEnd(marker);
                }
            }
            return true;
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A satellite map type only swaps the plain fill colour here. The Baidu SDK loads
        // satellite imagery for that type.
        canvas.drawColor(mMap.mMapType == BaiduMap.MAP_TYPE_SATELLITE ? 0xFF2F4F3A : 0xFFF2EFE9);

        List<Polyline> lines = new ArrayList<Polyline>();
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : mMap.mOverlays) {
            if (overlay.mVisible) {
                if (overlay instanceof Polyline) {
                    lines.add((Polyline) overlay);
                } else if (overlay instanceof Marker && ((Marker) overlay).mPosition != null) {
                    markers.add((Marker) overlay);
                }
            }
        }
        Collections.sort(lines, new Comparator<Polyline>() {
            @Override
            public int compare(Polyline a, Polyline b) {
                return a.mZIndex < b.mZIndex ? -1 : (a.mZIndex == b.mZIndex ? 0 : 1);
            }
        });

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline line : lines) {
            if (line.mPoints.size() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < line.mPoints.size(); i++) {
                float[] xy = screenOf(line.mPoints.get(i));
                if (i == 0) {
                    path.moveTo(xy[0], xy[1]);
                } else {
                    path.lineTo(xy[0], xy[1]);
                }
            }
            mPaint.setColor(line.mColor);
            mPaint.setStrokeWidth(line.mWidth);
            canvas.drawPath(path, mPaint);
        }

        mPaint.setStyle(Paint.Style.FILL);
        // Each marker is drawn and hit-tested as a square of MARKER_SIZE_DP density-scaled pixels,
        // whatever the icon's own size. The Baidu SDK draws a marker's bitmap at the bitmap's own
        // size.
        float size = markerSize();
        for (Marker marker : markers) {
            float[] xy = screenOf(marker.mPosition);
            int left = (int) (xy[0] - marker.mAnchorX * size);
            int top = (int) (xy[1] - marker.mAnchorY * size);
            if (marker.mIcon != null) {
                Drawable icon = iconOf(marker.mIcon.mResourceId);
                icon.setBounds(left, top, left + (int) size, top + (int) size);
                icon.draw(canvas);
            } else {
                mPaint.setColor(Color.rgb(0x33, 0x85, 0xFF));
                canvas.drawCircle(left + size / 2, top + size / 2, size / 2, mPaint);
            }
        }
    }

    private Drawable iconOf(int resourceId) {
        Drawable icon = mIcons.get(resourceId);
        if (icon == null) {
            icon = getResources().getDrawable(resourceId, null);
            mIcons.put(resourceId, icon);
        }
        return icon;
    }

    private float markerSize() {
        return MARKER_SIZE_DP * getResources().getDisplayMetrics().density;
    }

    /**
     * The top-most visible marker whose icon box holds the point (only draggable ones if asked).
     */
    private Marker markerAt(float x, float y, boolean draggableOnly) {
        float size = markerSize();
        for (int i = mMap.mOverlays.size() - 1; i >= 0; i--) {
            Overlay overlay = mMap.mOverlays.get(i);
            if (!(overlay instanceof Marker) || !overlay.mVisible) {
                continue;
            }
            Marker marker = (Marker) overlay;
            if (marker.mPosition == null || (draggableOnly && !marker.mDraggable)) {
                continue;
            }
            float[] xy = screenOf(marker.mPosition);
            float left = xy[0] - marker.mAnchorX * size;
            float top = xy[1] - marker.mAnchorY * size;
            if (x >= left && x <= left + size && y >= top && y <= top + size) {
                return marker;
            }
        }
        return null;
    }

    private double worldSize() {
        return TILE_SIZE * Math.pow(2, mMap.mZoom);
    }

    float[] screenOf(LatLng point) {
        double worldSize = worldSize();
        double dx = mercatorX(point.longitude) - mercatorX(mMap.mTarget.longitude);
        double dy = mercatorY(point.latitude) - mercatorY(mMap.mTarget.latitude);
        return new float[]{(float) (getWidth() / 2.0 + dx * worldSize), (float) (getHeight() / 2.0 + dy * worldSize)};
    }

    LatLng pointAt(float x, float y) {
        double worldSize = worldSize();
        double mx = mercatorX(mMap.mTarget.longitude) + (x - getWidth() / 2.0) / worldSize;
        double my = mercatorY(mMap.mTarget.latitude) + (y - getHeight() / 2.0) / worldSize;
        return new LatLng(latitudeOf(Math.max(0, Math.min(1, my))), longitudeOf(mx - Math.floor(mx)));
    }

    // Web Mercator in world fractions: x 0..1 west to east, y 0..1 north to south.
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitudeOf(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
