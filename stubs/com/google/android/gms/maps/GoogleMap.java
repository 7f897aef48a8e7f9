// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps): a plain renderer with no
// tiles. It keeps the markers, polylines, camera (target and zoom) and map type the app gives it,
// draws them in Web Mercator projection on a plain background (one colour per map type), and
// turns touches on its view into the stored listeners' calls: a long press becomes
// onMapLongClick with the LatLng under the finger, a tap on a marker onMarkerClick, a long press
// on a draggable marker starts a drag (onMarkerDragStart / onMarkerDrag / onMarkerDragEnd), and
// any other drag pans the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap
{
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapLongClickListener
	{
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener
	{
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	// Size in dp of the whole world at zoom 0, as with Google's tiles.
	private static final float WORLD_DP = 256f;
	// Web Mercator cuts the world off at this latitude.
	private static final double MAX_LATITUDE = 85.0511287798;

	// Markers in the order they were added (later ones drawn on top), each with its options.
	private final Map<Marker, MarkerOptions> mMarkers = new LinkedHashMap<Marker, MarkerOptions>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private final UiSettings mUiSettings = new UiSettings();
	private LatLng mCameraTarget = new LatLng(0d, 0d);
	private float mCameraZoom = 2f;
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mMyLocationEnabled = false;
	private OnMapLongClickListener mOnMapLongClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMarkerDragListener mOnMarkerDragListener;
	private MapRendererView mView;

	private final Runnable mRepaint = new Runnable()
	{
		@Override
		public void run()
		{
			if (mView != null)
			{
				mView.postInvalidate();
			}
		}
	};

	GoogleMap()
	{
	}

	/** Made by SupportMapFragment.onCreateView: the view that shows this map. */
	View createView(Context context)
	{
		mView = new MapRendererView(context);
		return mView;
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options, mMarkers, mRepaint);
		mMarkers.put(marker, options);
		mRepaint.run();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options)
	{
		Polyline polyline = new Polyline(options);
		mPolylines.add(polyline);
		mRepaint.run();
		return polyline;
	}

	/** Removes every marker and polyline. */
	public void clear()
	{
		mMarkers.clear();
		mPolylines.clear();
		mRepaint.run();
	}

	public void moveCamera(CameraUpdate update)
	{
		mCameraTarget = update.mTarget;
		if (!Float.isNaN(update.mZoom))
		{
			mCameraZoom = update.mZoom;
		}
		mRepaint.run();
	}

	public void setMapType(int type)
	{
		mMapType = type;
		mRepaint.run();
	}

	/** The stand-in has no location source, so the my-location layer is only remembered. */
	public void setMyLocationEnabled(boolean enabled)
	{
		mMyLocationEnabled = enabled;
	}

	public UiSettings getUiSettings()
	{
		return mUiSettings;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener)
	{
		mOnMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		mOnMarkerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener)
	{
		mOnMarkerDragListener = listener;
	}

	private static double mercatorX(double longitude)
	{
		return (longitude + 180d) / 360d;
	}

	private static double mercatorY(double latitude)
	{
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return 0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI);
	}

	/** The plain View that draws the map and takes its touches. */
	private class MapRendererView extends View
	{
		private final GestureDetector mGestureDetector;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Marker mDraggedMarker;

		MapRendererView(Context context)
		{
			super(context);
			mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
			{
				@Override
				public boolean onDown(MotionEvent e)
				{
					return true;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
				{
					if (mDraggedMarker == null)
					{
						mCameraTarget = fromScreen(getWidth() / 2f + distanceX, getHeight() / 2f + distanceY);
						invalidate();
					}
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e)
				{
					Marker marker = markerAt(e.getX(), e.getY());
					// A click the listener does not consume opens the marker's info window.
					if (marker != null && (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)))
					{
						marker.showInfoWindow();
					}
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e)
				{
					Marker marker = markerAt(e.getX(), e.getY());
					if (marker != null && marker.isDraggable())
					{
						mDraggedMarker = marker;
						if (mOnMarkerDragListener != null)
						{
							mOnMarkerDragListener.onMarkerDragStart(marker);
						}
					}
					else if (mOnMapLongClickListener != null)
					{
						mOnMapLongClickListener.onMapLongClick(fromScreen(e.getX(), e.getY()));
					}
				}
			});
		}

		/** Pixels across the whole world at the camera's zoom. */
		private double worldSize()
		{
			return WORLD_DP * getResources().getDisplayMetrics().density * Math.pow(2d, mCameraZoom);
		}

		private PointF toScreen(LatLng latLng)
		{
			double size = worldSize();
			double x = getWidth() / 2d + (mercatorX(latLng.longitude) - mercatorX(mCameraTarget.longitude)) * size;
			double y = getHeight() / 2d + (mercatorY(latLng.latitude) - mercatorY(mCameraTarget.latitude)) * size;
			return new PointF((float) x, (float) y);
		}

		private LatLng fromScreen(float x, float y)
		{
			double size = worldSize();
			double mx = mercatorX(mCameraTarget.longitude) + (x - getWidth() / 2d) / size;
			double my = mercatorY(mCameraTarget.latitude) + (y - getHeight() / 2d) / size;
			double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1d - 2d * my))));
			return new LatLng(latitude, mx * 360d - 180d);
		}

		/** Where a marker's icon is drawn: its anchor point sits on the marker's position. */
		private Rect iconBounds(Marker marker, Drawable icon, MarkerOptions options)
		{
			PointF point = toScreen(marker.getPosition());
			int left = Math.round(point.x - options.getAnchorU() * icon.getIntrinsicWidth());
			int top = Math.round(point.y - options.getAnchorV() * icon.getIntrinsicHeight());
			return new Rect(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
		}

		/** The topmost visible marker whose icon covers the point, or null. */
		private Marker markerAt(float x, float y)
		{
			List<Map.Entry<Marker, MarkerOptions>> entries = new ArrayList<Map.Entry<Marker, MarkerOptions>>(mMarkers.entrySet());
			for (int i = entries.size() - 1; i >= 0; i--)
			{
				Marker marker = entries.get(i).getKey();
				MarkerOptions options = entries.get(i).getValue();
				if (marker.isVisible() && iconBounds(marker, options.getIcon().loadDrawable(getResources()), options).contains((int) x, (int) y))
				{
					return marker;
				}
			}
			return null;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			if (mDraggedMarker != null)
			{
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_MOVE)
				{
					mDraggedMarker.setPosition(fromScreen(event.getX(), event.getY()));
					if (mOnMarkerDragListener != null)
					{
						mOnMarkerDragListener.onMarkerDrag(mDraggedMarker);
					}
				}
				else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				{
					Marker marker = mDraggedMarker;
					mDraggedMarker = null;
					if (mOnMarkerDragListener != null)
					{
						mOnMarkerDragListener.onMarkerDragEnd(marker);
					}
				}
			}
			mGestureDetector.onTouchEvent(event);
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawColor(mMapType == MAP_TYPE_HYBRID ? 0xff4a5a3c : 0xffe8e4d8);

			// Lines, lowest z-index first.
			List<Polyline> polylines = new ArrayList<Polyline>(mPolylines);
			Collections.sort(polylines, new Comparator<Polyline>()
			{
				@Override
				public int compare(Polyline a, Polyline b)
				{
					return Float.compare(a.getZIndex(), b.getZIndex());
				}
			});
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			for (Polyline polyline : polylines)
			{
				Path path = new Path();
				for (LatLng latLng : polyline.getPoints())
				{
					PointF point = toScreen(latLng);
					if (path.isEmpty())
					{
						path.moveTo(point.x, point.y);
					}
					else
					{
						path.lineTo(point.x, point.y);
					}
				}
				mPaint.setColor(polyline.getColor());
				mPaint.setStrokeWidth(polyline.getWidth());
				canvas.drawPath(path, mPaint);
			}

			// Markers in the order they were added, then the open info window on top.
			Marker infoMarker = null;
			Rect infoBounds = null;
			for (Map.Entry<Marker, MarkerOptions> entry : mMarkers.entrySet())
			{
				Marker marker = entry.getKey();
				if (!marker.isVisible())
				{
					continue;
				}
				Drawable icon = entry.getValue().getIcon().loadDrawable(getResources());
				Rect bounds = iconBounds(marker, icon, entry.getValue());
				icon.setBounds(bounds);
				icon.draw(canvas);
				if (marker.isInfoWindowShown() && marker.getTitle() != null)
				{
					infoMarker = marker;
					infoBounds = bounds;
				}
			}
			if (infoMarker != null)
			{
				float density = getResources().getDisplayMetrics().density;
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setTextSize(14f * density);
				float padding = 6f * density;
				float textWidth = mPaint.measureText(infoMarker.getTitle());
				float centerX = infoBounds.exactCenterX();
				float bottom = infoBounds.top - 2f * density;
				float top = bottom - mPaint.getTextSize() - 2f * padding;
				mPaint.setColor(Color.WHITE);
				canvas.drawRect(centerX - textWidth / 2f - padding, top, centerX + textWidth / 2f + padding, bottom, mPaint);
				mPaint.setColor(Color.BLACK);
				canvas.drawText(infoMarker.getTitle(), centerX - textWidth / 2f, bottom - padding - mPaint.descent(), mPaint);
			}
		}
	}
}
