/*
 * Draws a route's elevation profile as a filled area with an outline, horizontal grid lines with
 * altitude labels, distance labels along the bottom and a marker bitmap at the current position.
 * setAltitudeList copies the points, computes the elevation range through setRange and requests a
 * redraw. onDraw then calls drawprofile and drawdot, which map a point the same way: its share of
 * the route length gives x, and its elevation above mMinValue gives y over the same plot area.
 * setCurrentDistance moves the marker by choosing mNowPoint, which drawdot and the altitude
 * getters also read.
 */
package com.cynovia.iconsoleplus.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.navisdk.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ADAltitudeView extends View {

	/**
	 * The last point's distance is taken as the full route length, and every x position is a
	 * fraction of it clamped at 1, so a point further along than the last one lands on the right
	 * edge.
	 */
	ArrayList<ADElevationPoint> mElevationPoints = new ArrayList<ADElevationPoint>();
	double mMaxElevation = 0;
	double mMinElevation = 0;

	private static final boolean DITHER_FLAG = true;
	private static final boolean GESTURE_RENDERING_ANTIALIAS = true;
	private Paint mPaint = new Paint();
	private Paint mPaint2 = new Paint();
	private Paint mPaintLevel = new Paint();
	private Paint mPaintDot = new Paint();
	private Paint mPaintText = new Paint();
	private Paint mPaintErrorText = new Paint();
	private Paint mPaintUnitText = new Paint();
	public Path mPath = new Path();
	public Path mPath2 = new Path();
	public Path mPathPoint = new Path();
	private float mSignatureWidth = 2;
	/**
	 * Same RGB as the outline colour set in init but translucent, used for the filled area under
	 * the curve.
	 */
	private int mSignatureColor = 0x666BB374;
	/**
	 * Whole-unit spread between the truncated maximum and minimum elevations; setRange never
	 * leaves it at 0.
	 */
	private int mAltitudeDifference = 0;
	/**
	 * Truncated minimum elevation; the baseline and the lowest altitude label stand for this
	 * value.
	 */
	private int mMinValue = 0;
	private double mDistanceInMeter = 0;
	private double mCurrentDistanceInMeter = 0;
	/**
	 * Index into mElevationPoints of the marker position, chosen by setCurrentDistance.
	 */
	private int mNowPoint = 0;
	/**
	 * Its width sets the size of every label's text, and its height is the top margin above the
	 * plot.
	 */
	private Bitmap mBitmapDot = null;
	/**
	 * Controls only the "No Altitude Data" message; setNoAltitude clears it without touching the
	 * points.
	 */
	private boolean mAltitudeData = false;
	private String mUnit = null;
	// when set, the whole profile is drawn
	public boolean drawFullProfile = true;
	// index used while scanning for the first segment
	public int iqq = 0;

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

	/**
	 * An empty list is ignored, so the previous profile, range and marker stay in place; a
	 * non-empty one replaces them and moves the marker back to the first point. A null list throws
	 * on size().
	 */
	public void setAltitudeList(List<ADElevationPoint> elevation_points) {
		Log.d("TG", "座標數：" + elevation_points.size());
		if (elevation_points.size() > 0) {
			mAltitudeData = true;
			mDistanceInMeter = ((ADElevationPoint) elevation_points.get(
					elevation_points.size() - 1)).getDistance();
			mCurrentDistanceInMeter = 0;
			mNowPoint = 0;
			mElevationPoints.clear();
			mElevationPoints.addAll(elevation_points);
			setRange();
			mPath.reset();
			mPath2.reset();
			invalidate();
		}
	}

	public void setNoAltitude() {
		mAltitudeData = false;
	}

	public boolean getAltitudeStatus() {
		return mAltitudeData;
	}

	/**
	 * Leaves mAltitudeData and mNowPoint as they were; with the list empty, onDraw draws no
	 * profile or marker, and getAltitude throws.
	 */
	public void clearList() {
		mCurrentDistanceInMeter = 0;
		mDistanceInMeter = 0;
		mElevationPoints.clear();
		mPath.reset();
		mPath2.reset();
		invalidate();
	}

	// width and height are passed swapped
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	/**
	 * The two swaps cancel for the specs: super measures with the specs exchanged, and
	 * setMeasuredDimension exchanges the results back, so the width again comes from
	 * widthMeasureSpec.
	 */
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	/**
	 * Chooses the unit label once, from the preference at construction time. drawprofile rereads
	 * the preference on every draw for its number conversion, so after a change the numbers follow
	 * the new units while the label keeps the old ones unless setUnit is called.
	 */
	private void init() {
		
		if (PreferenceHelper.getInstance().isMetric()) {
			// Metric system units
			mUnit = "(M)/(KM)";
		} else {
			// Imperial system units
			mUnit = "(Ft)/(ML)";
		}

		// The marker bitmap is loaded before the text paints are set up, because their text sizes
		// derive from its width.
		mBitmapDot = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.nsdk_drawable_rg_main_auxiliary_switch)).getBitmap();

		mPaint.setAntiAlias(GESTURE_RENDERING_ANTIALIAS);
		mPaint.setColor(mSignatureColor);
		// FILL lets the open profile path paint as a closed area down to the baseline.
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mSignatureWidth);
		mPaint.setDither(DITHER_FLAG);

		mPaint2.setColor(0xff6bb374);
		mPaint2.setStyle(Paint.Style.STROKE);
		mPaint2.setStrokeJoin(Paint.Join.ROUND);
		mPaint2.setStrokeCap(Paint.Cap.ROUND);
		mPaint2.setStrokeWidth(mSignatureWidth);
		mPaint2.setAntiAlias(GESTURE_RENDERING_ANTIALIAS);
		mPaint2.setDither(DITHER_FLAG);

		mPaintLevel.setStyle(Paint.Style.STROKE);
		mPaintLevel.setColor(0xAAffffff);
		mPaintLevel.setStrokeWidth(2);

		mPaintText.setStyle(Paint.Style.FILL);
		mPaintText.setColor(0xff3C3C3C);
		mPaintText.setStrokeWidth(1);
		mPaintText.setTextAlign(Paint.Align.RIGHT);
		mPaintText.setTextSize(mBitmapDot.getWidth() * 1);

		mPaintUnitText.setStyle(Paint.Style.FILL);
		mPaintUnitText.setColor(0xff3C3C3C);
		mPaintUnitText.setStrokeWidth(1);
		mPaintUnitText.setTextAlign(Paint.Align.CENTER);
		mPaintUnitText.setTextSize(mBitmapDot.getWidth() * 1);

		mPaintDot.setStyle(Paint.Style.FILL);
		mPaintDot.setColor(0xff3C3C3C);
		mPaintDot.setStrokeWidth(5);

		mPaintErrorText.setStrokeWidth(1);
		mPaintErrorText.setTextAlign(Paint.Align.CENTER);
		mPaintErrorText.setTextSize(mBitmapDot.getWidth() * 2);
		mPaintErrorText.setColor(0xff3C3C3C);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The marker is drawn after the profile so it sits on top. The error message does not
		// depend on the list, so calling setNoAltitude with points still loaded shows it over the
		// profile.
		if (mElevationPoints.size() > 0) {

			drawprofile(canvas);

			drawdot(canvas);

			mPath.close();

		}
		if (mAltitudeData == false) {
			canvas.drawText("No Altitude Data", this.getWidth() / 2,
					this.getHeight() / 2, mPaintErrorText);
		}
	}

	private void setRange() {

		// Runs only after setAltitudeList has put at least one point in the list, so min and max
		// are always replaced. The range uses truncated values: 150.9 and 100.2 give 150 - 100 =
		// 50.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;

		for (ADElevationPoint point : mElevationPoints) {

			double ele = point.getElevation();
			if (ele > max)
				max = ele;
			if (ele < min)
				min = ele;

		}

		this.mMaxElevation = max;
		this.mMinElevation = min;
		mMinValue = (int) mMinElevation;
		// This is the divisor of every y position drawn, so when every elevation has the same
		// whole part it is set to 1 instead of 0.
		mAltitudeDifference = (int) mMaxElevation - (int) mMinElevation;
		if (mAltitudeDifference == 0)
			mAltitudeDifference = 1;

		Log.d("TG", "mMinValue : " + mMinValue + " mRange : "
				+ mAltitudeDifference);

		System.out.println("mMinValue : " + mMinValue + " mRange : "
				+ mAltitudeDifference);
	}

	private void drawprofile(Canvas canvas) {
		double index_of_elevation_point = 0;
		// The plot spans 90% of the width, starting 10% in from the left, and 70% of the height
		// below a top margin equal to the marker bitmap's height; distance labels sit 80% of the
		// height below that margin.
		double mViewHeight = this.getHeight() * 0.7;
		double mViewHeightText = this.getHeight() * 0.8;
		double mViewWidth = this.getWidth() * 0.9;

		if (drawFullProfile) {
			mPath.reset();
			mPath2.reset();
		}
		// Maps elevation to y by truncating its difference from mMinValue and scaling it by
		// mViewHeight / mAltitudeDifference upward from the baseline. Example: a height of 200
		// gives mViewHeight 140; with mMinValue 100 and a range of 50, an elevation of 125.7 gives
		// (int) 25.7 = 25, and 25 * 140 / 50 = 70, so y = marker height + 140 - 70.
		mPath2.moveTo((float) (this.getWidth() - mViewWidth),
				(float) (mBitmapDot.getHeight()
						+ mViewHeight
						- ((int) (((ADElevationPoint) this.mElevationPoints
								.get(0)).getElevation() - mMinValue) * mViewHeight)
						/ mAltitudeDifference));
		// The filled path starts on the baseline, so its first lineTo rises to a point and the
		// last lineTo returns to the baseline at the right edge.
		mPath.moveTo((float) (this.getWidth() - mViewWidth),
				(float) (mBitmapDot.getHeight() + mViewHeight));
		// adds only the first segment of the profile
		for (iqq = 0; iqq < mElevationPoints.size(); iqq++) {
			double f = ((ADElevationPoint) this.mElevationPoints.get(iqq))
					.getDistance();
			// x is the point's share of the route length: a width of 1000 gives mViewWidth 900 and
			// a left edge at 100, and 2500 m of 10000 m gives 100 + 900 * 0.25 = 325.
			index_of_elevation_point = f / this.mDistanceInMeter;
			if (index_of_elevation_point > 1)
				index_of_elevation_point = 1;
			if (iqq > 0) {
				
				mPath2
						.lineTo(
								(float) (this.getWidth()
										- mViewWidth + mViewWidth
										* index_of_elevation_point),
								(float) (mBitmapDot.getHeight()
										+ mViewHeight - ((int) (((ADElevationPoint) this.mElevationPoints
										.get(iqq)).getElevation() - mMinValue) * mViewHeight)
										/ mAltitudeDifference));
				mPath
						.lineTo(
								(float) (this.getWidth()
										- mViewWidth + mViewWidth
										* index_of_elevation_point),
								(float) (mBitmapDot.getHeight()
										+ mViewHeight - ((int) (((ADElevationPoint) this.mElevationPoints
										.get(iqq)).getElevation() - mMinValue) * mViewHeight)
										/ mAltitudeDifference));
				// Stops at index 1, so iqq ends at 1 either way, and a single-point list adds
				// nothing here.
				break;
			}
		}

		// When full drawing is on, the point at index 1 is added again after the first loop,
		// giving a zero-length segment; mPath also receives index 0, rising from the baseline,
		// while mPath2 already began there through moveTo.
		if (drawFullProfile) {
			for (int i = 0; i < mElevationPoints.size(); i++) {
				double f = ((ADElevationPoint) this.mElevationPoints.get(i))
						.getDistance();
				index_of_elevation_point = f / this.mDistanceInMeter;
				if (index_of_elevation_point > 1)
					index_of_elevation_point = 1;
				if (i > 0) {
					mPath2
							.lineTo(
									(float) (this.getWidth()
											- mViewWidth + mViewWidth
											* index_of_elevation_point),
									(float) (mBitmapDot.getHeight()
											+ mViewHeight - ((int) (((ADElevationPoint) this.mElevationPoints
											.get(i)).getElevation() - mMinValue) * mViewHeight)
											/ mAltitudeDifference));
				}
				mPath
						.lineTo(
								(float) (this.getWidth()
										- mViewWidth + mViewWidth
										* index_of_elevation_point),
								(float) (mBitmapDot.getHeight()
										+ mViewHeight - ((int) (((ADElevationPoint) this.mElevationPoints
										.get(i)).getElevation() - mMinValue) * mViewHeight)
										/ mAltitudeDifference));
			}
		}

		// Distance labels get at most one decimal digit and the default locale's separators.
		NumberFormat mNumberFormat = NumberFormat.getInstance();
		mNumberFormat.setMaximumFractionDigits(1);

		// Ends the fill on the baseline at the view's right edge, which is also the plot's right
		// edge because the plot runs from 10% to 100% of the width.
		mPath.lineTo(
				this.getWidth(),
				(float) (mBitmapDot.getHeight() + mViewHeight));

		canvas.drawPath(mPath, mPaint);

		 PreferenceHelper ph = PreferenceHelper.getInstance();
		 
		 // Labels show kilometres and metres unless the preference is imperial, in which case
		 // miles and feet are computed from the same metre values.
		 double distance = mDistanceInMeter / 1000.0;
		 double altitude_diff = mAltitudeDifference;
		 double min_altitude = mMinValue;

		 if (!ph.isMetric()) {
			// Imperial system units
			// Converters:
			    // 1 km = 0.621371192mi
			 	// 1 meter = 3.281ft
			distance = distance * 0.621371192;
			altitude_diff = altitude_diff * 3.281;
			min_altitude = min_altitude * 3.281;
		 }

		// Six lines divide the plot into five equal bands from the top down to the baseline.
		// Altitude labels count up from the bottom: with mMinValue 100 and a range of 50 they read
		// 100, 110, ... 150, right-aligned so they end at the plot's left edge. Distance labels
		// skip i = 0, where the unit text goes; a 10 km route gives 2, 4, 6, 8, 10.
		for (int i = 0; i < 6; i++) {
			canvas.drawLine((float) (this.getWidth() - mViewWidth),
					(float) (mBitmapDot.getHeight() + mViewHeight / 5.0 * i),
					this.getWidth(),
					(float) (mBitmapDot.getHeight() + mViewHeight / 5.0 * i),
					mPaintLevel);
			canvas
					.drawText(
							String
									.valueOf((int) ((altitude_diff
											/ 5.0 * i) + min_altitude)),
							(float) (this.getWidth() - mViewWidth),
							(float) (mBitmapDot.getHeight() + mViewHeight - mViewHeight
									/ 5.0 * i), mPaintText);
			if (i > 0) {

				canvas.drawText(

				String.valueOf(
					mNumberFormat.format((distance / 5.0) * i)),

						(float) (this.getWidth() - mViewWidth + mViewWidth
								/ 5.0 * i),
						(float) (mBitmapDot.getHeight() + mViewHeightText),
						mPaintText);
			}
		}
		canvas.drawText(mUnit, (float) (this.getWidth() - mViewWidth),
				(float) (mBitmapDot.getHeight() + mViewHeightText),
				mPaintUnitText);

		// The outline is drawn last so it stays visible above the fill and the grid lines.
		canvas.drawPath(mPath2, mPaint2);

	}

	private void drawdot(Canvas canvas) {
		double mViewHeight = this.getHeight() * 0.7;
		double mViewWidth = this.getWidth() * 0.9;

		// mNowPoint must index the current list; setAltitudeList resets it to 0.
		ADElevationPoint point = mElevationPoints.get(mNowPoint);
		double index_of_elevation_point = point.getDistance() / mDistanceInMeter;
		if (index_of_elevation_point > 1)
			index_of_elevation_point = 1;

		// The bitmap is centred on the point's x by subtracting half its width. Its y leaves out
		// the marker-height margin that the profile's y adds, so the bitmap's bottom edge rests on
		// the curve.
		canvas
				.drawBitmap(
						mBitmapDot,
						(float) (this.getWidth() - mViewWidth
								- (mBitmapDot.getWidth() / 2) + mViewWidth
								* index_of_elevation_point),
						(float) (mViewHeight - ((int) (((ADElevationPoint) this.mElevationPoints
								.get(mNowPoint)).getElevation() - mMinValue) * mViewHeight) / mAltitudeDifference),
						null);
	}

	public void setCurrentDistance(double current_distance_in_Kilometers) {

		try {
			if (mElevationPoints.size() != 0) {
				ADElevationPoint p = mElevationPoints.get(0);
				// Walks back from the end to find the last point strictly before the given
				// distance in metres. With points at 0, 500 and 1000 m, 0.7 km picks index 1; any
				// distance at or before the first point keeps index 0.
				for (int i = mElevationPoints.size() - 1; i >= 0; i--) {
					ADElevationPoint point = mElevationPoints.get(i);
					if ((1000.0 * current_distance_in_Kilometers) > point
							.getDistance()) {
						p = point;
						break;
					}
				}
				mCurrentDistanceInMeter = current_distance_in_Kilometers;
				// indexOf returns the first index holding an element equal to p, which is earlier
				// than the matched one when equal points repeat.
				mNowPoint = mElevationPoints.indexOf(p);
				invalidate();

			}
		} catch (Exception e) {
			// Any failure is logged and swallowed, and the marker keeps its previous index.
			Log.d("TG", "#10:" + e.toString());
		}
	}

	/**
	 * Whole units, truncated toward zero; throws IndexOutOfBoundsException when the list is empty,
	 * as after clearList.
	 */
	public int getAltitude() {
		return (int) ((ADElevationPoint) mElevationPoints.get(mNowPoint))
				.getElevation();
	}

	/**
	 * The first point has no predecessor, so it returns that point's own elevation.
	 */
	public int getPrevAltitude() {
		if (mNowPoint == 0)
			return (int) ((ADElevationPoint) mElevationPoints.get(0))
					.getElevation();
		else
			return (int) ((ADElevationPoint) mElevationPoints.get(mNowPoint - 1))
					.getElevation();
	}

	/**
	 * The same truncated spread used as the y divisor, so it is at least 1 once a list has been
	 * loaded.
	 */
	public int getRange() {
		return mAltitudeDifference;
	}

	public int getMinValue() {
		return mMinValue;
	}

	public int getListSize() {
		return mElevationPoints.size();
	}

	/**
	 * Replaces the label that init chose from the preference; drawprofile draws whatever string is
	 * stored here.
	 */
	public void setUnit(String unit) {
		mUnit = unit;
	}

	public double getMaxElevation() {
		return mMaxElevation;
	}

	public double getMinElevation() {
		return mMinElevation;
	}

	/**
	 * Returning true consumes every touch, so no gesture passes on to parent views.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

}
