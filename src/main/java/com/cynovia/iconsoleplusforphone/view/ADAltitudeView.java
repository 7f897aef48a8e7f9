/*
 * Draws a route's elevation profile as a filled area and a trend line over a six-row grid, with a
 * marker bitmap at the current point. setAltitudeList copies the points, takes the total distance
 * from the last point and computes the elevation range. onDraw places each point on x by its share
 * of the total distance and on y by its share of that range. setCurrentDistance chooses the point
 * the marker shows, and getAltitude and getPrevAltitude read elevations around it. All of these
 * share mElevationPoints, mMinValue, mAltitudeDifference, mDistanceInMeter and mNowPoint, so
 * setAltitudeList must run with a non-empty list before setCurrentDistance or the altitude
 * getters, which index the list directly.
 */
package com.cynovia.iconsoleplusforphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.navisdk.R;
import com.cynovia.iconsoleplusforphone.ADElevationPoint;
import com.cynovia.iconsoleplusforphone.PreferenceHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ADAltitudeView extends View {

	private static final boolean DITHER_FLAG = true;

	private static final boolean GESTURE_RENDERING_ANTIALIAS = true;
	// Altitude elements attributes

	ArrayList<ADElevationPoint> mElevationPoints = new ArrayList<ADElevationPoint>();

	/**
	 * The raw extremes from setRange, kept before integer truncation and returned by
	 * getMaxElevation and getMinElevation.
	 */
	double mMaxElevation = 0;
	double mMinElevation = 0;

	private Paint mPaint = new Paint();// Trace paint

	private Paint mPaint2 = new Paint();// Trend line paint

	private Paint mPaintLevel = new Paint();// Grid line paint

	private Paint mPaintDot = new Paint();

	private Paint mPaintText = new Paint();// Text paint

	private Paint mPaintErrorText = new Paint();// Error text paint

	private Paint mPaintUnitText = new Paint();// Unit text paint

	public Path mPath = new Path();// Current trace stored path

	public Path mPath2 = new Path();// Trend stored line

	public Path mPathPoint = new Path();

	private float mSignatureWidth = 2.0f;// Trace width

	/**
	 * ARGB with alpha 0x66, so the filled area is translucent; mPaint2 uses the same RGB fully
	 * opaque for the trend line.
	 */
	private int mSignatureColor = 0x666BB374;// Trace color

	/**
	 * This is the integer max minus the integer min, at least 1, set in setRange. Every y coordinate divides
	 * by it.
	 */
	private int mAltitudeDifference = 0;// Display range
	/**
	 * setRange truncates the lowest elevation to an int; every y position is measured up from it.
	 */
	private int mMinValue = 0;// Minimum elevation displayed
	private double mDistanceInMeter = 0; // Total distance

	private double mCurrentDistanceInMeter = 0; // Current distance
	/**
	 * drawdot and the altitude getters index the list with it; setAltitudeList resets it to 0.
	 */
	private int mNowPoint = 0; // Index of the current elevation point
	private Bitmap mBitmapDot = null;
	/**
	 * While false, onDraw adds the "No Altitude Data" message; only setAltitudeList with a
	 * non-empty list sets it true.
	 */
	private boolean mAltitudeData = false;
	private String mUnit = null;

	// When true, the full profile is drawn
	public boolean drawFullProfile = true;
	private boolean mProgress = false;

	/**
	 * Left margin in pixels: the graph starts here, and the right-aligned elevation labels end
	 * here.
	 */
	private static int MARGIN_LEFT = 85;

	public ADAltitudeView(Context context) {
		super(context);
		init();
	}

	public ADAltitudeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ADAltitudeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/*set altitude list*/
	public void setAltitudeList(List<ADElevationPoint> elevation_points) {

		// An empty list is ignored entirely: the previous points, flag, range and marker stay as
		// they were.
		if (elevation_points.size() > 0) {
			mAltitudeData = true;
			// The total distance comes from the last point, so the points are taken to be in
			// increasing distance order; any later point with a larger distance is capped at full
			// width when drawn.
			mDistanceInMeter = elevation_points.get(elevation_points.size() - 1)
					.getDistance();
			mCurrentDistanceInMeter = 0;
			mNowPoint = 0;
			mElevationPoints.clear();
			mElevationPoints.addAll(elevation_points);

			setRange();
			// drawprofile rebuilds these paths on every draw. They are also emptied here and in
			// clearList.
			mPath.reset();
			mPath2.reset();
			invalidate();
		}
	}

	/*set no altitude data*/
	public void setNoAltitude() {
		// Only the flag changes; any points still held are drawn, with the message on top.
		mAltitudeData = false;
	}

	/*get altitude data*/
	public boolean getAltitudeStatus() {
		return mAltitudeData;
	}

	/*clear list*/
	public void clearList() {
		// mAltitudeData and mNowPoint are left unchanged; with no points, onDraw skips both the
		// profile and the marker.
		mCurrentDistanceInMeter = 0;
		mDistanceInMeter = 0;
		mElevationPoints.clear();
		mPath.reset();
		mPath2.reset();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);

	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// View receives the specs swapped, and the measured result is swapped back, so the final
		// width still comes from widthMeasureSpec and the height from heightMeasureSpec; only the
		// suggested minimums trade places.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// 宽高颠倒了
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	private void init() {

		// The unit label is chosen once, when the view is built; drawprofile rereads the setting
		// on every draw for its numbers, and setUnit can replace the label later.
		if (PreferenceHelper.getInstance().isMetric()) {
			mUnit = "(M)/(KM)";
		} else {
			mUnit = "(Ft)/(ML)";
		}

		mBitmapDot = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.nsdk_drawable_rg_main_auxiliary_switch)).getBitmap();

		mPaint.setAntiAlias(GESTURE_RENDERING_ANTIALIAS);
		mPaint.setColor(mSignatureColor);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mSignatureWidth);
		mPaint.setDither(DITHER_FLAG);

		mPaint2.setColor(0xFF6BB374);
		mPaint2.setStyle(Paint.Style.STROKE);
		mPaint2.setStrokeJoin(Paint.Join.ROUND);
		mPaint2.setStrokeCap(Paint.Cap.ROUND);
		mPaint2.setStrokeWidth(mSignatureWidth);
		mPaint2.setAntiAlias(GESTURE_RENDERING_ANTIALIAS);
		mPaint2.setDither(DITHER_FLAG);

		mPaintLevel.setStyle(Paint.Style.STROKE);
		mPaintLevel.setColor(0xAAFFFFFF);
		mPaintLevel.setStrokeWidth(2);

		mPaintText.setStyle(Paint.Style.FILL);
		mPaintText.setColor(0xFF3C3C3C);
		mPaintText.setStrokeWidth(1.0f);
		mPaintText.setTextAlign(Paint.Align.RIGHT);
		// Text sizes follow the marker bitmap's pixel width, and the error text is twice that
		// size.
		mPaintText.setTextSize(1.0f * mBitmapDot.getWidth());

		mPaintUnitText.setStyle(Paint.Style.FILL);
		mPaintUnitText.setColor(0xFF3C3C3C);
		mPaintUnitText.setStrokeWidth(1.0f);
		mPaintUnitText.setTextAlign(Paint.Align.CENTER);
		mPaintUnitText.setTextSize(1.0f * mBitmapDot.getWidth());

		mPaintDot.setStyle(Paint.Style.FILL);
		mPaintDot.setColor(0xFF3C3C3C);
		mPaintDot.setStrokeWidth(5);

		mPaintErrorText.setStrokeWidth(1.0f);
		mPaintErrorText.setTextAlign(Paint.Align.CENTER);
		mPaintErrorText.setTextSize(2.0f * mBitmapDot.getWidth());
		mPaintErrorText.setColor(0xFF3C3C3C);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The profile and marker need at least one point; closing mPath after drawing only changes
		// the stored path object.
		if (mElevationPoints.size() > 0) {
			drawprofile(canvas);
			drawdot(canvas);
			mPath.close();
		}
		if (!mAltitudeData) {
			// draw no altitude data error
			canvas.drawText("No Altitude Data", getWidth() / 2, getHeight() / 2,
					mPaintErrorText);
		}
	}

	private void setRange() {
		// These seeds make the first point set both the minimum and the maximum.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;

		for (ADElevationPoint point : mElevationPoints) {
			double ele = point.getElevation();
			if (ele > max) {
				max = ele;
			}
			if (ele < min) {
				min = ele;
			}
		}

		mMaxElevation = max;
		mMinElevation = min;
		// Both extremes are truncated before subtracting: 99.9 and 300.2 give mMinValue 99 and a
		// range of 300 - 99 = 201.
		mMinValue = (int) mMinElevation;
		mAltitudeDifference = Math.max(1, (int) mMaxElevation - (int) mMinElevation);

		System.out.println("mMinValue : " + mMinValue + " mRange : "
				+ mAltitudeDifference);
	}

	/*draw altitude profile*/
	private void drawprofile(Canvas canvas) {

		int offset_left = MARGIN_LEFT;

		// The graph spans from the marker height down to the marker height plus 70% of the view
		// height, distance labels sit at 80%, and the graph covers 90% of the width starting at
		// MARGIN_LEFT.
		double bottom = 0.7 * getHeight();
		double x_axis = 0.8 * getHeight();
		double line_width = 0.9 * getWidth();

		mPath.reset();
		mPath2.reset();

		// A point's y is markerHeight + bottom - bottom*(int)(elevation - mMinValue)/range; with
		// view height 500 (bottom 350), min 100, range 200 and elevation 200, that is markerHeight
		// + 175, halfway up the graph.
		mPath2.moveTo(
				offset_left,
				(float) (mBitmapDot.getHeight()
						+ bottom - (int) (mElevationPoints.get(0)
								.getElevation() - mMinValue) * bottom
								/ mAltitudeDifference));
		// The area path starts on the baseline so the fill reaches down to the axis.
		mPath.moveTo(offset_left, (float) (mBitmapDot.getHeight() + bottom));

		// This loop only adds the segment to the second point, then breaks. When drawFullProfile is false,
		// that single segment is the whole trend line.
		int i = 0;
		for (i = 0; i < mElevationPoints.size(); i++) {
			ADElevationPoint point = mElevationPoints.get(i);
			// The x position is MARGIN_LEFT + 0.9*width*percentage; on a 1000-pixel-wide view, a
			// point halfway along the route lands at 85 + 450 = 535.
			double percentage = point.getDistance() / mDistanceInMeter;
			if (percentage > 1) {
				percentage = 1;
			}

			if (i > 0) {
				mPath2.lineTo(
						(float) (offset_left + line_width * percentage),
						(float) (mBitmapDot.getHeight()
								+ bottom
								- (bottom * (int) (mElevationPoints.get(i)
										.getElevation() - mMinValue) / mAltitudeDifference)));
				// mPath2 draw line
				break;
			}
		}

		// With drawFullProfile false, mPath gets only its start and the closing baseline segment,
		// so no area shows, and the trend line stops at the second point.
		if (drawFullProfile) {
			for (i = 0; i < mElevationPoints.size(); i++) {
				ADElevationPoint point = mElevationPoints.get(i);
				double percentage = point.getDistance() / mDistanceInMeter;
				if (percentage > 1) {
					percentage = 1;
				}

				// The first point is already the trend line's start, so only later points add
				// segments, while the area path takes every point.
				if (i > 0) {
					mPath2.lineTo(
							(float) (offset_left + line_width * percentage),
							(float) (mBitmapDot.getHeight()
									+ bottom
									- (bottom * (int) (mElevationPoints.get(i)
											.getElevation() - mMinValue) / mAltitudeDifference)));
					// mPath2 draw line
				}

				mPath.lineTo(
						(float) (offset_left + line_width * percentage),
						(float) (mBitmapDot.getHeight()
								+ bottom
								- (bottom * (int) (mElevationPoints.get(i)
										.getElevation() - mMinValue) / mAltitudeDifference)));
			}
		}

		NumberFormat mNumberFormat = NumberFormat.getInstance();
		mNumberFormat.setMaximumFractionDigits(1);

		// Running to the view's right edge along the baseline lets the FILL style close the shape
		// back to its start.
		mPath.lineTo(getWidth(), (float) (mBitmapDot.getHeight() + bottom));// Filling trace area

		canvas.drawPath(mPath, mPaint);

		PreferenceHelper ph = PreferenceHelper.getInstance();

		// data
		double distance = mDistanceInMeter / 1000;
		double altitude_diff = mAltitudeDifference;
		// The six grid rows split the range into fifths counted up from the baseline; with
		// mMinValue 100 and a range of 200, the labels read 100, 140, 180, 220, 260 and 300.
		double min_altitude = mMinValue;

		if (!ph.isMetric()) {
			// Only the label values are converted; positions stay derived from metres, so a 10000
			// m route is labelled as about 6.2 miles.
			distance *= 0.621371192; // km to ml
			altitude_diff *= 3.285; // m to ft
			min_altitude *= 3.285;
		}

		// draw profile cell values
		for (i = 0; i < 6; i++) {
			// draw left/right lines
			canvas.drawLine(offset_left,
					(float) (mBitmapDot.getHeight() + bottom / 5.0f * i), getWidth(),
					(float) (mBitmapDot.getHeight() + bottom / 5.0f * i), mPaintLevel);
			// draw text of elevations on left side
			canvas.drawText(String
					.valueOf((int) (altitude_diff / 5.0f * i + min_altitude)),
					offset_left,
					(float) (mBitmapDot.getHeight() + bottom - bottom / 5.0f * i),
					mPaintText);

			// draw distance text at bottom
			if (i > 0) {
				// Distance labels for i = 1 to 5 sit under each fifth of the graph width, with at
				// most one decimal; a 10 km route reads 2, 4, 6, 8 and 10, and the i = 0 spot
				// holds the unit label instead.
				canvas.drawText(
						String.valueOf(mNumberFormat.format((distance / 5.0f
								* i))), (float) (offset_left + line_width / 5.0f
								* i), (float) (mBitmapDot.getHeight() + x_axis),
						mPaintText);
			}

		}

		// draw unit label
		canvas.drawText(mUnit, offset_left, (float) (mBitmapDot.getHeight() + x_axis),
				mPaintUnitText);

		// The trend line is drawn last so it lies above the fill, the grid and the labels.
		canvas.drawPath(mPath2, mPaint2);

	}

	/*draw current dot*/
	private void drawdot(Canvas canvas) {

		int mOffset = MARGIN_LEFT;

		double bottom = 0.7 * getHeight();

		double line_width = 0.9 * getWidth();

		ADElevationPoint point = mElevationPoints.get(mNowPoint);
		double percentage = point.getDistance() / mDistanceInMeter;
		if (percentage > 1) {
			percentage = 1;
		}

		// The bitmap's top is placed one marker height above the profile y, so its bottom edge
		// rests on the line, and x is shifted left by half its width to centre it on the point.
		canvas.drawBitmap(mBitmapDot,
				(float) (mOffset - mBitmapDot.getWidth() / 2 + line_width
						* percentage),
				(float) (bottom - (bottom * (int) (mElevationPoints
						.get(mNowPoint).getElevation() - mMinValue) / mAltitudeDifference)),
				null);

	}

	/*set current distance*/
	public void setCurrentDistance(double current_distance_in_meter) {
		// With an empty list this get throws, so points must be set first.
		ADElevationPoint found = mElevationPoints.get(0);

		// Scanning from the end finds the last point whose distance is strictly below the given
		// one; with distances 0, 100 and 200, a value of 150 selects index 1, and 0 or less
		// selects index 0.
		for (int i = mElevationPoints.size() - 1; i >= 0; i--) {
			ADElevationPoint point = mElevationPoints.get(i);
			if (current_distance_in_meter > point.getDistance()) {
				found = point;
				break;
			}
		}

		mCurrentDistanceInMeter = current_distance_in_meter;
		// indexOf matches by equals, and found always comes from the list, so a match exists.
		mNowPoint = mElevationPoints.indexOf(found);
		invalidate();
	}

	/*get altitude*/
	public int getAltitude() {
		return (int) mElevationPoints.get(mNowPoint).getElevation();
	}

	/*get previous altitude*/
	public int getPrevAltitude() {
		// The first point has no earlier one, so its own elevation is returned, which reads as
		// zero change.
		if (mNowPoint == 0) {
			return (int) mElevationPoints.get(0).getElevation();
		}
		return (int) mElevationPoints.get(mNowPoint - 1).getElevation();
	}

	/*get range*/
	public int getRange() {
		return mAltitudeDifference;
	}

	/*get minimum value*/
	public int getMinValue() {
		return mMinValue;
	}

	/*get list size*/
	public int getListSize() {
		return mElevationPoints.size();
	}

	/*set unit*/
	public void setUnit(String unit) {
		mUnit = unit;
	}

	/*get maximum elevation*/
	public double getMaxElevation() {
		return mMaxElevation;
	}

	/*get minimum elevation*/
	public double getMinElevation() {
		return mMinElevation;
	}

	/*on touch event*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claims every touch without acting on it, so the events are not passed on to the parent
		// views.
		return true;
	}

}
