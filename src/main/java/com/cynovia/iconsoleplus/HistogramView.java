package com.cynovia.iconsoleplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.baidu.navisdk.R;

/**
 * Bar chart of up to seven bars, filled with bitmaps, whose heights are grown by an animation.
 */
public class HistogramView extends View {
	private int[] aniProgress;
	private Paint xLinePaint, hLinePaint, titlePaint, paint;
	/**
	 * For bars 3 to 6, a value of 10000 fills the full height. start() overwrites bars 0 to 2.
	 */
	private int[] progress = { 9000, 5000, 6000, 8000, 500, 6000, 9000 };
	/**
	 * Shared by all instances. Bar i (i < 3) reaches full height when its value equals
	 * maxvalues[i] * 1000.
	 */
	public static double[] maxvalues = {1, 1, 1};
	private Bitmap bitmap;
	private final int TRUE = 1;
	private HistogramAnimation ani;
	private int flag;
	private int[] text;

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HistogramView(Context context) {
		super(context);
		init();
	}

	private void init() { // 初始化参数
		text = new int[7];
		aniProgress = new int[7];
		ani = new HistogramAnimation();
		ani.setDuration(2 * 1000);
		xLinePaint = new Paint();
		hLinePaint = new Paint();
		titlePaint = new Paint();
		paint = new Paint();
		xLinePaint.setColor(Color.DKGRAY);
		hLinePaint.setColor(Color.LTGRAY);
		titlePaint.setColor(Color.BLACK);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.nsdk_drawable_common_line_horizontal_night);
	}

	/**
	 * The three doubles are scaled by 1000, so 2.5 becomes 2500. `duration` is stored as the slot
	 * count cc, not as the animation length, which stays fixed at 2 s.
	 */
	public void start(int flag, int duration, double distance, double calories,
			double minutes, int aaa, int bbb, int ccc, int drawable) {
		bitmap = BitmapFactory.decodeResource(getResources(), drawable); // 图片设置
		this.flag = flag;
		startAnimation(ani);
		coloerSS = drawable;
		cc = duration;
		progress[0] = (int) (1000 * distance);
		progress[1] = (int) (1000 * calories);
		progress[2] = (int) (1000 * minutes);
		Log.e("aniProgress[i]","progress[0]"+progress[0]);
		Log.e("aniProgress[i]","progress[1]"+progress[1]);
		Log.e("aniProgress[i]","progress[2]"+progress[2]);
	}

	/**
	 * Divides the width into slots. When it is 3, each bar gets its own picture.
	 */
	int cc = 3;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		// 50dp is reserved below the axis for the pictures.
		int height = getHeight() - dp2px(50);// 50dp图片要在坐标轴下（不显示则改为0）
		int i;
		// 横轴
		canvas.drawLine(dp2px(30), height + dp2px(3), width - dp2px(30),
				height + dp2px(3), xLinePaint);
		// 辅助线
		height = height - dp2px(5);
		int hPerHeight = height / 4;
		hLinePaint.setTextAlign(Paint.Align.CENTER);
		for (i = 0; i < 4; i++) {
			canvas.drawLine(dp2px(30), dp2px(10) + (i * hPerHeight),
					width - dp2px(30), dp2px(10) + (i * hPerHeight), hLinePaint);
			
		}
		
		titlePaint.setTextAlign(Paint.Align.RIGHT);
		titlePaint.setTextSize(sp2px(12)); // 指定字体大小
		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Paint.Style.FILL);

		// For example, a width of 900 px with cc 3 gives 300 px per slot.
		int perWidth = width / cc;// 控件长度除以直方图个数
		// 直方图
		if (aniProgress == null || aniProgress.length <= 0) {
			return;
		}
		if (cc == 3) {
			bitmap = BitmapFactory.decodeResource(getResources(), coloerSS);
		}

		for (i = 0; i < aniProgress.length; i++) {	
			int value = aniProgress[i];		
			
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			int textSize = 15;
			paint.setTextSize(sp2px(textSize));
			paint.setColor(Color.parseColor("#6DCAEC")); // 指定图片上字体颜色
			Rect rect = new Rect();
			// When cc is not 3, every bar uses the picture chosen from the drawable id passed to
			// start().
			if (cc != 3) {
				if (coloerSS == R.drawable.nsdk_drawable_common_line_horizontal_night) {
					bitmap = BitmapFactory
							.decodeResource(
									this.getResources(),
									R.drawable.nsdk_drawable_common_text_color_selector);
				} else if (coloerSS == R.drawable.nsdk_drawable_common_loading) {
					bitmap = BitmapFactory
							.decodeResource(
									this.getResources(),
									R.drawable.nsdk_drawable_rg_assist_accident);
				} else if (coloerSS == R.drawable.nsdk_drawable_common_loading_box) {
					bitmap = BitmapFactory
							.decodeResource(
									this.getResources(),
									R.drawable.nsdk_drawable_rg_assist_blindbend_continuous);
				}
			}
			// 设定图片外框位置
			rect.left = perWidth * i + 3;
			rect.right = perWidth * (i + 1) - 3;
			int rh = height;
			if (value > 0) {
				// For example, height 400 and value 5000 give rh 200, so the top sits halfway.
				rh = (int) (height - height * ((value / 10000.0)));// 设定起点坐标
			}
			// The first three bars scale against maxvalues instead, and a zero bar is not drawn at
			// all. For example, value 2500 with max 5 gives ss 0.5.
			if (i < 3) {
				if (value == 0) {
					continue;
				}
				double ss = value / (maxvalues[i]*1000);
				double dd = height -height *ss;
				rh = (int) dd;			
			}
			Log.e("aniProgress[i]","ii"+i+"   "+aniProgress[i]+"   "+rh);		
			rect.top = dp2px(10) + rh;
			// 底边在未减去辅助线偏移的高度之下
			rect.bottom = height + dp2px(5) + 5;

			canvas.drawBitmap(bitmap, null, rect, paint); // 绘制图片
			paint.setColor(Color.WHITE); // 设定线框颜色
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2); // 设定线条大小
			canvas.drawRect(rect, paint);
			// 直方图文字
			if (text[i] == 1) {
				canvas.drawText(
						value + "",
						(dp2px(15) + perWidth * (i + 1) - dp2px(15)),
						rh + dp2px(5),
						paint);
			}
			// The swap happens after bar i is drawn, so it picks the picture for bar i+1. Bar 0
			// uses the bitmap set by start() or init().
			if (cc == 3) {
				if (i == 0) {
					bitmap = BitmapFactory
							.decodeResource(
									this.getResources(),
									R.drawable.nsdk_drawable_rg_assist_accident);
				} else if (i == 1) {
					bitmap = BitmapFactory
							.decodeResource(
									this.getResources(),
									R.drawable.nsdk_drawable_rg_assist_blindbend_continuous);
				} else if (i == 2) {
					bitmap = BitmapFactory
							.decodeResource(
									this.getResources(),
									R.drawable.nsdk_drawable_common_text_color_selector);
				}

			}
		}

	}

	/**
	 * dp 转换为px
	 */
	private int dp2px(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. For example, 10dp at density 2.75 gives 28 px.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * sp 转换为px 字体的大小
	 */
	private int sp2px(int sp) {
		float density = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * density + 0.5f);
	}

	private class HistogramAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Flag 2 grows the bars linearly over the animation. Any other flag, and the final
			// frame, show the full values at once.
			if (interpolatedTime < 1.0f && flag == 2) {
				for (int i = 0; i < aniProgress.length; i++) {
					aniProgress[i] = (int) (progress[i] * interpolatedTime);
				}
			} else {
				for (int i = 0; i < aniProgress.length; i++) {
					aniProgress[i] = progress[i];
				}
			}
			invalidate();
		}
	}

	/**
	 * onDraw compares this resource id to choose bar pictures.
	 */
	int coloerSS = R.drawable.nsdk_drawable_common_line_horizontal_night;
}
