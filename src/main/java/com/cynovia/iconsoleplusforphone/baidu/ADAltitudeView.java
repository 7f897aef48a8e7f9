/*
 * Draws an elevation profile for a route and marks the current position on it. setAltitudeList
 * copies the points, finds the elevation range with setRange and triggers a redraw. onDraw then
 * builds two paths: a filled area under the curve and a stroked line over it. It adds gridlines
 * and altitude and distance labels in metric or imperial units, and places a dot bitmap at the
 * point chosen by setCurrentDistance. The getters read the same list and index, so they need a
 * non-empty list.
 */
package com.cynovia.iconsoleplusforphone.baidu;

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

import com.cynovia.iconsoleplusforphone.PreferenceHelper;
import com.cynovia.iconsoleplusforphone.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ADAltitudeView extends View {
	private static final boolean GESTURE_RENDERING_ANTIALIAS = true;
	private static final boolean DITHER_FLAG = true;

	// 绘制次数
	public static int drawCount = 0;

	/**
	 * Must be ordered by distance, because the last point's distance sets the full width of the x
	 * axis.
	 */
	ArrayList<ADElevationPoint> mElevationPoints = new ArrayList<ADElevationPoint>();
	double mMaxElevation = 0; // 最大海拔高
	double mMinElevation = 0; // 最小海拔高

	private Paint mPaint = new Paint();
	private Paint mPaint2 = new Paint();
	private Paint mPaintLevel = new Paint();
	private Paint mPaintDot = new Paint();
	private Paint mPaintText = new Paint();
	private Paint mPaintErrorText = new Paint();
	private Paint mPaintUnitText = new Paint();

	Path mPath = new Path();
	Path mPath2 = new Path();
	Path mPathPoint = new Path();

	private float mSignatureWidth = 2.0f;
	private int mSignatureColor = 0x666BB374;

	/**
	 * Set by setRange to at least 1, because it divides every y coordinate.
	 */
	private int mAltitudeDifference = 0; // 标注指示点及文本时计算用
	private int mMinValue = 0; // 标注指示点及文本时计算用

	private double mDistanceInMeter = 0; // 转换过的距离（单位：米）
	private double mCurrentDistanceInMeter = 0; // 当前距离（单位：米）
	private int mNowPoint = 0; // 当前点
	private Bitmap mBitmapDot = null; // 标注图片

	// 是否有高度资料
	private boolean mAltitudeData = false;

	// 單位
	private String mUnit = null;

	// 为 false 时只在前 15 次绘制时加入路径点
	public boolean notStarted = true;
	public int iqq = 0;
	private boolean mProgress = false;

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
	 * 接收座标点清单 (並開始取用列表)
	 */
	public void setAltitudeList(List<ADElevationPoint> elevation_points) {

		// A null list would throw here, before any check.
		Log.d("TG", "座標數：" + elevation_points.size());

		// An empty list is ignored, so the previous points and mAltitudeData stay as they were.
		if (elevation_points.size() > 0) {
			mAltitudeData = true;
			mDistanceInMeter = elevation_points.get(elevation_points.size() - 1).getDistance(); // 此距离在后面计算异动指示点时用
			mCurrentDistanceInMeter = 0;
			mNowPoint = 0;
			mElevationPoints.clear();
			mElevationPoints.addAll(elevation_points);

			// 设定距离范围
			setRange();

			// 重绘图型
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
	 * 清除所有点
	 */
	public void clearList() {
		mCurrentDistanceInMeter = 0;
		mDistanceInMeter = 0;
		mElevationPoints.clear();

		// 重绘图型
		mPath.reset();
		mPath2.reset();

		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);

		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

	}

	/**
	 * Label text sizes follow the dot bitmap's width, so text scales with that drawable; the error
	 * text is twice as large.
	 */
	private void init() {
		PreferenceHelper ph = PreferenceHelper.getInstance();
		if (ph.isMetric())
			mUnit = "(M)/(KM)";
		else
			mUnit = "(Ft)/(ML)";

		mBitmapDot = ((BitmapDrawable) getResources().getDrawable(R.drawable.phone_gym_center_incline_dot)).getBitmap();
		mPaint.setAntiAlias(true);
		// The fill uses a translucent version of the line colour (alpha 0x66), so the stroke drawn
		// later in mPaint2 stays visible.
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
		if (GESTURE_RENDERING_ANTIALIAS) {
			mPaint2.setAntiAlias(true);
		}
		mPaint2.setDither(DITHER_FLAG);

		mPaintLevel.setStyle(Paint.Style.STROKE);
		mPaintLevel.setColor(0xAAFFFFFF);
		mPaintLevel.setStrokeWidth(2f);

		mPaintText.setStyle(Paint.Style.FILL);
		mPaintText.setColor(0xFF3C3C3C);
		mPaintText.setStrokeWidth(1f);
		mPaintText.setTextAlign(Paint.Align.RIGHT);
		mPaintText.setTextSize(mBitmapDot.getWidth() * 1f);

		mPaintUnitText.setStyle(Paint.Style.FILL);
		mPaintUnitText.setColor(0xFF3C3C3C);
		mPaintUnitText.setStrokeWidth(1f);
		mPaintUnitText.setTextAlign(Paint.Align.CENTER);
		mPaintUnitText.setTextSize(mBitmapDot.getWidth() * 1f);

		mPaintDot.setStyle(Paint.Style.FILL);
		mPaintDot.setColor(0xFF3C3C3C);
		mPaintDot.setStrokeWidth(5f);

		mPaintErrorText.setStrokeWidth(1f);
		mPaintErrorText.setTextAlign(Paint.Align.CENTER);
		mPaintErrorText.setTextSize(mBitmapDot.getWidth() * 2f);
		mPaintErrorText.setColor(0xFF3C3C3C);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mElevationPoints.size() > 0) {
			// 画SportProfileView
			drawprofile(canvas);
			// 画指示器
			drawdot(canvas);
			// 封闭路径
			mPath.close();
		}
		// setNoAltitude does not clear the points, so this message can be drawn over a profile.
		if(!mAltitudeData){
			canvas.drawText("No Altitude Data", getWidth() / 2,getHeight() / 2, mPaintErrorText);
		}
	}

	private void setRange() {
		// 最高值 , 最低值數值初始化
		double tmpMax = -Double.MAX_VALUE;
		double tmpMin = Double.MAX_VALUE;

		for (ADElevationPoint tmpElevation : mElevationPoints) {
			double tmpAltitude = tmpElevation.getElevation();
			if (tmpAltitude > tmpMax)
				tmpMax = tmpAltitude;
			if (tmpAltitude < tmpMin)
				tmpMin = tmpAltitude;
		}
		mMaxElevation = tmpMax;
		mMinElevation = tmpMin;

		mMinValue = (int) mMinElevation;
		// Both ends are cut to int before subtracting. For max 120.7 and min 98.3 the range is 120
		// - 98 = 22; a flat route gives 0, which is raised to 1.
		mAltitudeDifference = Math.max(1, (int) mMaxElevation - (int) mMinElevation);
		Log.d("TG", "mMinValue : " + mMinValue + " mRange : " + mAltitudeDifference);
		System.out.println("mMinValue : " + mMinValue + " mRange : " + mAltitudeDifference);
	}

	private void drawprofile(Canvas canvas) {

		// The plot uses 70% of the height, distance labels sit at 80%, and the chart uses the
		// right 90% of the width. The dot bitmap's height is added to every y so the marker fits
		// above the highest point.
		double ph = this.getHeight() * 0.7;
		double rh = this.getHeight() * 0.8;
		double pw = this.getWidth() * 0.9;

		// Minimum elevation maps to the bottom line and maximum to the top; elevation 125 with min
		// 98, range 54 and ph 280 gives 27 * 280 / 54 = 140 below the margin.
		// The paths are rebuilt on each draw that adds the points again (see drawCount below).
		if (this.notStarted || drawCount < 14) {
			mPath.reset();
			mPath2.reset();
		}
		mPath2.moveTo(
				(float) (this.getWidth() - pw),
				(float) (mBitmapDot.getHeight() + ph - (int) (mElevationPoints.get(0).getElevation() - mMinValue) * ph / mAltitudeDifference)
				);

		mPath.moveTo((float) (this.getWidth() - pw), (float) (mBitmapDot.getHeight() + ph));

		drawCount++;
		// The check comes after the increment, so it matches the reset above: with drawCount
		// starting at 0, the first 14 draws both reset and re-add the points. After that, if
		// notStarted is false, the existing paths are reused and only the moveTo calls and closing
		// edge below are appended.
		if (this.notStarted || drawCount < 15) {
			for (int x = 0; x < mElevationPoints.size(); x++) {
				ADElevationPoint tmpElevation = mElevationPoints.get(x);
				// The x position is the fraction of total route distance, capped at 1 so points
				// past the last distance stay inside the chart.
				double dChartWidth = tmpElevation.getDistance() / this.mDistanceInMeter;
				if (dChartWidth > 1)
					dChartWidth = 1;
				// The line path already starts at point 0 through moveTo, but the area path starts
				// at the bottom-left corner, so it needs a lineTo for every point.
				if (x > 0) {
					mPath2.lineTo((float) (this.getWidth() - pw + dChartWidth * pw),
							(float) (mBitmapDot.getHeight() + ph - (int) (mElevationPoints.get(x).getElevation() - mMinValue) * ph / mAltitudeDifference));
				}
				mPath.lineTo((float) (this.getWidth() - pw + dChartWidth * pw),
						(float) (mBitmapDot.getHeight() + ph - (int) (mElevationPoints.get(x).getElevation() - mMinValue) * ph / mAltitudeDifference));
			}
		}

		NumberFormat mNumberFormat = NumberFormat.getInstance();
		mNumberFormat.setMaximumFractionDigits(1);

		// 填满图型
		mPath.lineTo(this.getWidth(), (float) (mBitmapDot.getHeight() + ph));
		canvas.drawPath(mPath, mPaint);

		PreferenceHelper ph_helper = PreferenceHelper.getInstance();
		double distance = this.mDistanceInMeter / 1000;
		double altitude_diff = this.mAltitudeDifference;
		double min_altitude = (double) mMinValue;
		// The converted values only change the labels; the geometry stays in the stored units.
		if (!ph_helper.isMetric()) {
			// 公里转英里, 米转英尺
			distance = distance * 0.621371192;
			altitude_diff = altitude_diff * 3.281;
			min_altitude = min_altitude * 3.281;
		}

		// Six gridlines, i = 0 to 5, split the range into fifths. With a range of 54 and a minimum
		// of 98 the labels are 98, 108, 119, 130, 141 and 152, because each 10.8 step is cut to
		// int.
		for (int i = 0; i < 6; i++) {
			// 刻度线
			canvas.drawLine((float) (this.getWidth() - pw), (float) (mBitmapDot.getHeight() + ph / 5.0 * i), this.getWidth(),
					(float) (mBitmapDot.getHeight() + ph / 5.0 * i), mPaintLevel);
			// 各条线的文字
			canvas.drawText(String.valueOf((int) (altitude_diff / 5.0 * i + min_altitude)), (float) (this.getWidth() - pw),
					(float) (mBitmapDot.getHeight() + ph - ph / 5.0 * i), mPaintText);
			// 距离文字
			if (i > 0) {
				canvas.drawText(String.valueOf(mNumberFormat.format((distance / 5.0) * i)),
						(float) (this.getWidth() - pw + pw / 5.0 * i), (float) (mBitmapDot.getHeight() + rh), mPaintText);
			}
		}
		// 距离单位
		canvas.drawText(mUnit, (float) (this.getWidth() - pw), (float) (mBitmapDot.getHeight() + rh), mPaintUnitText);

		// 画折线
		canvas.drawPath(mPath2, mPaint2);

	}

	private void drawdot(Canvas canvas) {
		double ph = this.getHeight() * 0.7;
		double pw = this.getWidth() * 0.9;

		ADElevationPoint tmpElevation = mElevationPoints.get(mNowPoint);
		double dChartWidth = tmpElevation.getDistance() / this.mDistanceInMeter;
		if (dChartWidth > 1)
			dChartWidth = 1;

		// The bitmap is centred on x by subtracting half its width. Its top is drawn at ph minus
		// the scaled height, without the bitmap-height offset used by the curve, so its bottom
		// edge rests on the line.
		canvas.drawBitmap(mBitmapDot, (float) (this.getWidth() - pw - (mBitmapDot.getWidth() / 2) + dChartWidth * pw),
				(float) (ph - (int) (mElevationPoints.get(mNowPoint).getElevation() - mMinValue) * ph / mAltitudeDifference), null);
	}

	/**
	 * 設定目前距離以找到此距離所會在的叄考點(單位：公里)
	 */
	public void setCurrentDistance(double dist) {
		ADElevationPoint current_point;
		try {
			if (mElevationPoints.size() == 0) {
				return;
			}
			current_point = mElevationPoints.get(0);
			for (int x = mElevationPoints.size() - 1; x >= 0; x--) {
				ADElevationPoint tmpElevation = mElevationPoints.get(x);

				if (dist * 1000 > tmpElevation.getDistance()) {
					current_point = tmpElevation;
					break;
				}
			}
			mCurrentDistanceInMeter = dist;
			// indexOf returns the first element equal to the chosen point.
			mNowPoint = mElevationPoints.indexOf(current_point);
			invalidate();
		} catch (Exception e) {
			Log.d("TG", "#10:" + e.toString());
		}

	}

	/**
	 * 取得當前海拔
	 */
	public int getAltitude() {
		// Throws if the list is empty, because mNowPoint then has no point to index.
		return (int) mElevationPoints.get(mNowPoint).getElevation();
	}

	/**
	 * 取得前一点海拔
	 */
	public int getPrevAltitude() {
		// At the first point there is no previous one, so it returns the current elevation.
		return (mNowPoint == 0) ? (int) mElevationPoints.get(0).getElevation() : (int) mElevationPoints
				.get(mNowPoint - 1).getElevation();
	}

	/**
	 * 取得最大/最小高度差
	 */
	public int getRange() {
		return mAltitudeDifference;
	}

	/**
	 * 取得最小海拔
	 */
	public int getMinValue() {
		return mMinValue;
	}

	public int getListSize() {
		return mElevationPoints.size();
	}

	public void setUnit(String unit) {
		mUnit = unit;
	}

	public double getMaxElevation() {
		return mMaxElevation;
	}

	public double getMinElevation() {
		return mMinElevation;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claims every touch event without acting on it.
		return true;
	}
}
