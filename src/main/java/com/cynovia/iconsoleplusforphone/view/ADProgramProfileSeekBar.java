/*
 * Draws a 20-point load profile on a vertical SeekBar and lets the user drag the whole curve up or
 * down. setProgram picks one of 12 rows from a table chosen by max load. drawprofile plots that
 * row shifted by the offset y, and drawdot marks the current column once setStart has run. A drag
 * starts only when touchDot finds a dot under the finger, and it moves y. On release a position
 * becomes a progress value capped by getMaxValue, which is sent to the listener stored by
 * setOnSeekBarChangeListener; that listener must be set before any dot is grabbed.
 */
package com.cynovia.iconsoleplusforphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.cynovia.iconsoleplusforphone.R;

import java.util.ArrayList;

public class ADProgramProfileSeekBar extends SeekBar {
	ArrayList<Integer> mArrayList = new ArrayList<Integer>();
	//定義Matrix的值
	// @formatter:off
	/*
	 * {Min,Max},
	 * 1    -->    1
	 * 3    -->    +1
	 * 5    -->    +1.5
	 * 7    -->    +2
	 * 9    -->    +3
	 * 0    -->    填補Min
	 * 8    -->    填補Max
	 */
	int[][] MaxLoad16 = {{1,1,5,5,7,7,7,9,9,7,7,9,9,7,7,7,5,5,1,1},
					   	   {1,5,9,1,5,9,1,5,9,1,5,9,1,5,9,1,5,9,3,3},
					   	   {1,3,5,7,9,1,3,5,7,9,1,3,5,7,9,1,3,5,7,9},
					  	   {1,1,3,3,5,5,7,7,9,9,9,5,5,7,7,7,5,5,1,1},
					  	   {1,1,1,3,3,5,5,5,7,7,9,9,5,5,3,3,3,3,1,1},
					  	   {1,1,1,1,3,3,3,3,5,5,5,5,7,7,7,7,9,9,9,9},
					  	   {1,1,5,5,1,1,9,9,1,1,5,5,1,1,9,9,1,1,5,5},
					  	   {1,1,3,3,5,5,7,7,7,8,8,5,5,5,3,3,3,1,1,1},
					  	   {1,1,3,3,1,1,5,5,3,3,7,7,7,5,5,9,9,9,5,5},
					  	   {1,1,1,3,3,3,3,3,9,9,9,9,9,9,5,5,5,5,5,5},
					  	   {1,1,5,5,5,5,5,1,1,1,9,9,9,9,9,9,1,1,1,1},
					  	   {1,1,9,9,9,1,1,9,9,9,1,1,9,9,9,1,1,9,9,9}};
	
	/**
	 * Same 12 programs as MaxLoad16, row for row and 20 columns each, with entries for a load of
	 * 24; getProgram picks the table by load and the row by mProgramFile.
	 */
	int[][] MaxLoad24 = {{1,1,7,7,10,10,10,13,13,10,10,13,13,10,10,10,7,7,1,1},
					   	   {1,7,13,1,7,13,1,7,13,1,7,13,1,7,13,1,7,13,4,4},
					   	   {1,4,7,10,13,1,4,7,10,13,1,4,7,10,13,1,4,7,10,13},
					  	   {1,1,4,4,7,7,10,10,13,13,13,7,7,10,10,10,7,7,1,1},
					  	   {1,1,1,4,4,7,7,7,10,10,13,13,7,7,4,4,4,4,1,1},
					  	   {1,1,1,1,4,4,4,4,7,7,7,7,10,10,10,10,13,13,13,13},
					  	   {1,1,7,7,1,1,13,13,1,1,7,7,1,1,13,13,1,1,7,7},
					  	   {1,1,4,4,7,7,10,10,10,12,12,7,7,7,4,4,4,1,1,1},
					  	   {1,1,4,4,1,1,7,7,4,4,10,10,10,7,7,13,13,13,7,7},
					  	   {1,1,1,4,4,4,4,4,13,13,13,13,13,13,7,7,7,7,7,7},
					  	   {1,1,7,7,7,7,7,1,1,1,13,13,13,13,13,13,1,1,1,1},
					  	   {1,1,13,13,13,1,1,13,13,13,1,1,13,13,13,1,1,13,13,13}};
	
	/**
	 * Used for any max load other than 16 or 24, as getProgram falls through to it.
	 */
	int[][] MaxLoad32 = {{1,1,10,10,14,14,14,18,18,14,14,18,18,14,14,14,10,10,1,1},
					   	   {1,10,18,1,10,18,1,10,18,1,10,18,1,10,18,1,10,18,6,6},
					   	   {1,6,10,14,18,1,6,10,14,18,1,6,10,14,18,1,6,10,14,18},
					  	   {1,1,6,6,10,10,14,14,18,18,18,10,10,14,14,14,10,10,1,1},
					  	   {1,1,1,6,6,10,10,10,14,14,18,18,10,10,6,6,6,6,1,1},
					  	   {1,1,1,1,6,6,6,6,10,10,10,10,14,14,14,14,18,18,18,18},
					  	   {1,1,10,10,1,1,18,18,1,1,10,10,1,1,18,18,1,1,10,10},
					  	   {1,1,6,6,10,10,14,14,14,16,16,10,10,10,6,6,6,1,1,1},
					  	   {1,1,6,6,1,1,10,10,6,6,14,14,14,10,10,18,18,18,10,10},
					  	   {1,1,1,6,6,6,6,6,18,18,18,18,18,18,10,10,10,10,10,10},
					  	   {1,1,10,10,10,10,10,1,1,1,18,18,18,18,18,18,1,1,1,1},
					  	   {1,1,18,18,18,1,1,18,18,18,1,1,18,18,18,1,1,18,18,18}};
	// @formatter:on

	int x = 0;
	//Max Load，Now Load
	int mMaxLoad = 16, mNowLoad = 0;
	//定义初始化Count
	int mInitCount = 0;

	// @formatter:off
	/*
	程式档名：0~11
	*/
	int mProgramFile;
    //Yarray
	private ArrayList<Float> DotY = new ArrayList<Float>();
	//定義Min、Max值
	private int mMax,mMin;
	//控制滑鼠動作
	private int lastProgress,moveprogress, mClickDot;
	//Start，Y坐標
	boolean mStart = false;
	/**
	 * Field initializers run before layout, when getHeight() is 0, so y starts at 0 until
	 * drawprofile's first pass or setStart sets the baseline.
	 */
	float y = this.getHeight() * 0.88f,mDot1Y;
	//手勢生成Path
	private Paint mPaint = new Paint();
	public Path mPath = new Path();
	//手勢抗鋸齒，抖動設置
	private static final boolean GESTURE_RENDERING_ANTIALIAS = true;
	private static final boolean DITHER_FLAG = true;
	//SignatureWidth & SignatureColor
	private float mSignatureWidth = 1.0f;
	private int mSignatureColor = Color.BLACK;
	//定義Seekbar Listener及Progress狀態
	private OnSeekBarChangeListener onChangeListener;
	/**
	 * True only between a press that hit a dot and the next release; it gates the MOVE and UP
	 * handling and setProgressAndThumb.
	 */
	private boolean mProgress = false;

	//使用引用public ADProgramProfileSeekBar
	public ADProgramProfileSeekBar(Context context) {
		super(context);
		init(); //初始化方法
	}

	public ADProgramProfileSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(); //初始化方法
	}

	public ADProgramProfileSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(); //初始化方法
	}

	//动态设置Progress Bar
	public void setTheProgress(int progress) {
		// Stores the value in lastProgress and moveprogress only, without calling setProgress; the
		// onSizeChanged call re-runs the base sizing with swapped sides.
		this.lastProgress = progress;
		this.moveprogress = progress;
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes height as width and width as height, so the base SeekBar lays out along the
		// view's vertical side; other methods call this with the real getWidth/getHeight and zero
		// old sizes to re-run that layout.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Measures with the specs swapped, then swaps the result back, so a bar that the base
		// class would make wide reports itself as tall.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	//定義Progress Bar初始化
	private void init() {
		setWillNotDraw(false);
		mPaint.setAntiAlias(GESTURE_RENDERING_ANTIALIAS);
		mPaint.setColor(mSignatureColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mSignatureWidth);
		mPaint.setDither(DITHER_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
   	 	// The profile and dot are painted before the base SeekBar, so its track and thumb draw on
   	 	// top of them.
   	 	drawprofile(canvas);
   	 	drawdot(canvas);
		super.onDraw(canvas);
	}
	
	public void setProgram(int MaxLoad,int ProgramFile){
		this.mMaxLoad = MaxLoad;
		this.mProgramFile = ProgramFile;
	}
	
	private int[] getProgram(int MaxLoad,int ProgramFile){
		// Any MaxLoad other than 16 or 24 selects MaxLoad32; ProgramFile must be 0 to 11 to index
		// the 12 rows.
		return (MaxLoad == 16)?MaxLoad16[ProgramFile]:((MaxLoad == 24)?MaxLoad24[ProgramFile]:MaxLoad32[ProgramFile]);
	}
	
	//可调解的最大值
	private int getMaxValue(int[] MaxLoad){
		// Returns mMaxLoad minus the row's largest entry, the headroom left for raising the
		// profile; it reads the field mMaxLoad, not the argument's length. Example: load 16, row 0
		// peaks at 9, giving 7.
		int mMaxValue = 0;
		for(int i = 0;i < MaxLoad.length;i++){
			if(MaxLoad[i] > mMaxValue){
				mMaxValue = MaxLoad[i];
			}
		}
		return (mMaxLoad - mMaxValue);
	}
	
	public void setNowLoad(int NowLoad){
		this.mNowLoad = NowLoad;
	}
	
	//Refresh Progress Bar位置
    public void refresh(int progress){
    	// height/mMaxLoad is integer division, so with height 400 and load 16 each step is 25 and
    	// progress 2 gives 350; the path is only reset and redrawn when this differs from the
    	// current y.
    	float tmp_y = this.getHeight() - (this.getHeight() / mMaxLoad) * progress;
		if(tmp_y != y){
    		this.mPath.reset();
        	y = this.getHeight() - (this.getHeight() / mMaxLoad) * progress;
			invalidate();
		}
    }
    
    public int getNowLoad(){
    	return this.mNowLoad;
    }
	
    public void setStart(){
    	// Puts the curve back on the baseline at 0.88 of the height and enables drawdot; call it
    	// after layout, since getHeight() is 0 before that.
    	y = this.getHeight() * 0.88f;
    	mStart = true;
    }
    
    //画出Seekbar
	private void drawprofile(Canvas canvas){
		// mInitCount makes only the first draw force y to the baseline; later draws keep whatever
		// offset a drag or refresh set.
		if(mInitCount < 1){
			//初始mPath位置
			y = this.getHeight() * 0.88f;
			mInitCount ++;
		}
		// mPath is rebuilt on every draw.
		// Example: height 400, load 16, value 5, y 352 gives 400 - 100 - 48 = 252.
		mPath.reset();
		// Columns sit at multiples of width/20 (integer division); each entry minus 1 is scaled by
		// height/mMaxLoad, and height - y lifts the whole curve by the current offset.
		mPath.moveTo((this.getWidth()/20 * 0), this.getHeight() - ((getProgram(mMaxLoad, mProgramFile)[0] - 1) * this.getHeight()) / mMaxLoad - (this.getHeight() - y));
		for(int i = 1;i < 20;i++){
			mPath.lineTo((this.getWidth() / 20) * i, this.getHeight() - ((getProgram(mMaxLoad, mProgramFile)[i] - 1) * this.getHeight()) / mMaxLoad - (this.getHeight() - y));
			//void Path
			mPath.moveTo((this.getWidth() / 20) * i, this.getHeight() - ((getProgram(mMaxLoad, mProgramFile)[i] - 1) * this.getHeight()) / mMaxLoad - (this.getHeight() - y));
		}
		canvas.drawPath(mPath, mPaint);
	}
	
	private void drawdot(Canvas c){
		//Target Dot Bitmap  
		Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.phone_program_dotmatrix_red_dot)).getBitmap();
		// mNowLoad indexes the 20-entry row, so it must be 0 to 19, and a negative value hides the
		// dot; half the bitmap height is used for both axes, which centres it horizontally only
		// for a square image.
		if(mStart == true && mNowLoad >= 0){
			c.drawBitmap(bitmap, (this.getWidth() / 20) * mNowLoad - (bitmap.getHeight()/2), this.getHeight() - ((getProgram(mMaxLoad, mProgramFile)[mNowLoad] - 1) * this.getHeight()) / mMaxLoad - (this.getHeight() - y) - (bitmap.getHeight()/2), null);
		}
	}

	
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener onChangeListener) {
		// Kept here instead of passed to super, so only this class's touch code calls it, and it
		// must be set before a dot is touched.
		this.onChangeListener = onChangeListener;
	}

	//手指触碰是否在Bar上
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		int progress; //計算進度
		int Progress;
		float mEventY;
	    switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				progress = getMax() - (int) (getMax() * (event.getY() + 6) / getHeight());
				// touchDot also records mClickDot, which the MOVE branch reads.
				if(touchDot(event)){
					mProgress = true;
				}else{mProgress = false;}
				if(mProgress){
					onChangeListener.onStartTrackingTouch(this);
				}
				setPressed(true);
				setSelected(true);
				break;
				
			case MotionEvent.ACTION_MOVE:
				progress = getMax() - (int) (getMax() * (event.getY() + 6) / getHeight());
				if(mProgress == true){
					// Dots at or above 60% of the headroom get a 100-pixel downward touch offset.
					// Example: load 16, row 0 has headroom 7, so the threshold is 4.2 and entries
					// 5, 7 and 9 qualify.
					if(getProgram(mMaxLoad, mProgramFile)[mClickDot] >= getMaxValue(getProgram(mMaxLoad, mProgramFile)) * 0.6){
						mEventY = event.getY() + 100;
					}
					else{
						mEventY = event.getY();
					}
					//Seekbar移動範圍
					if (mEventY <= getHeight()/2){
						y = getHeight()/2;
						invalidate();
					}else if(mEventY >= this.getHeight() * 0.88f){
						y = this.getHeight() * 0.88f;
						invalidate();
					}else{
						y = mEventY;						
						invalidate();
					}
					//给个最初始的位置
					onSizeChanged(getWidth(), getHeight(), 0, 0);
				}
				setPressed(true);
				setSelected(true);
				break;
				
			case MotionEvent.ACTION_UP:
				super.onTouchEvent(event);
				progress = getMax() - (int) (getMax() * (event.getY() + 6) / getHeight());
				// Release progress comes from mDot1Y, not the touch point: add 6, scale by
				// getMax()/height and subtract from getMax(). Example: max 100, height 400, mDot1Y
				// 194 gives 100 - 50 = 50.
				Progress = getMax() - (int) (getMax() * (mDot1Y + 6) / getHeight());
				if(mProgress == true){
					// lastProgress is only updated from values within the headroom, after clamping
					// negatives to 0.
					if(Progress <= (getMaxValue(getProgram(mMaxLoad, mProgramFile)))){
						//Seekbar边界计算
						if (Progress <= 0){
							Progress = 0;
						}else if(Progress >= (getMaxValue(getProgram(mMaxLoad, mProgramFile)))){
							Progress = (getMaxValue(getProgram(mMaxLoad, mProgramFile)));
						}
						if(Progress != lastProgress){
							lastProgress = Progress;
						}
					}
					//Seekbar移動範圍
					if(Progress > (getMaxValue(getProgram(mMaxLoad, mProgramFile)))){
						setProgress((getMaxValue(getProgram(mMaxLoad, mProgramFile))));
						onChangeListener.onProgressChanged(this, (getMaxValue(getProgram(mMaxLoad, mProgramFile))), true);
					}else if(Progress <= 0){
						setProgress(0);
						onChangeListener.onProgressChanged(this, 0, true);
					}else{
						setProgress(Progress);
						onChangeListener.onProgressChanged(this, Progress, true);
					}
					onSizeChanged(getWidth(), getHeight(), 0, 0);
					onChangeListener.onStopTrackingTouch(this);
					DotY.clear();
				}
				mProgress = false;
				setPressed(false);
				setSelected(false);
				break;
	        case MotionEvent.ACTION_CANCEL:
	                super.onTouchEvent(event);
	                setPressed(false);
	            	setSelected(false);
	                break;
		}
		return true;
	}

	//手指Touch在Bar上的位置
	public synchronized void setProgressAndThumb(int progress) {
		//mProgress == true時才進入if方法，判斷手勢是否在範圍內
		if (mProgress) {
			// Ignored unless a dot drag is in progress; the listener hears only values that differ
			// from lastProgress.
			setProgress(progress);
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			//progress和lastProgress位置和之前記錄數位相同，發生改變，並進入if方法
			if (progress != lastProgress) {
				lastProgress = progress;
				onChangeListener.onProgressChanged(this, progress, true);
			}
		}
	}

	public synchronized void setMaximum(int maximum) {
		setMax(maximum);
	}

	public synchronized int getMaximum() {
		return getMax();
	}
	
	//定義Seekbar上Dot的位置(Circle的半徑)
	private boolean touchDot(MotionEvent event) {
		//x,y是觸控點座標
		float x = event.getX();
		float y = event.getY();
		if(DotY.size() > 0){
			for (int i = 0; i < DotY.size(); i++) {
				// Dot i is hit when x lies within 30 pixels of i*36.5 and y runs from 20 above to
				// 60 below DotY[i]; the first match wins and becomes mClickDot. Example: x 75 is
				// within reach of dot 2 at 73.
				if (x > ((i*36.5f)-30) && x <= ((i*36.5f)+30) && y >= (DotY.get(i) - 20) && y <= (DotY.get(i)+60)) {
					mClickDot = i;
					return true;
				}
			}
		}
		return false;
	}
}
