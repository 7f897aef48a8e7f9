/*
 * A vertical SeekBar that draws 20 dots for a load profile, taken as one row of one of three
 * tables, and lets the user drag the whole profile up or down. The measure and size callbacks swap
 * width and height, and onDraw rotates the canvas so the base track runs along the view's height;
 * the dots are drawn before that rotation. drawdot records each dot's position in DotY and the
 * first dot's position in mDot1Y, and touchDot hit-tests against DotY. During a drag, onTouchEvent
 * moves the shared offset y, derives progress from mDot1Y, clamps it to 0 through getMaxValue, and
 * reports it to the stored listener. That listener is called without a null check, so it must be
 * set before touch events arrive.
 */
package com.cynovia.iconsoleplusforphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.cynovia.iconsoleplusforphone.R;

import java.util.ArrayList;

public class ADProgramLoadSeekBar extends SeekBar{
	/**
	 * Held here instead of being passed to super, so every callback comes from onTouchEvent or
	 * setProgressAndThumb.
	 */
	private OnSeekBarChangeListener onChangeListener;

	private int moveprogress;
	/**
	 * Last accepted progress; ACTION_UP restores it when the touch missed every dot.
	 */
	private int lastProgress;
	
	private int mMin;
	ArrayList<Integer> mArrayList = new ArrayList<Integer>();
	
	
	/**
	 * Each table has 12 rows of 20 entries, one entry per dot, so mProgramFile must be 0 to 11.
	 * Entries here range from 1 to 9; the 24 table goes up to 13 and the 32 table up to 18.
	 */
	int[][] MaxLoad16 = {
			{1, 1, 5, 5, 7, 7, 7, 9, 9, 7, 7, 9, 9, 7, 7, 7, 5, 5, 1, 1},
			{1, 5, 9, 1, 5, 9, 1,  5,  9, 1, 5, 9, 1, 5, 9,1, 5, 9, 3, 3},
			{1, 3, 5, 7, 9, 1, 3,  5,  7, 9, 1, 3, 5, 7, 9, 1, 3, 5, 7, 9},
			{1, 1, 3, 3, 5, 5, 7, 7, 9, 9, 9, 5, 5, 7, 7, 7, 5, 5, 1, 1},
			{1, 1, 1, 3, 3, 5, 5, 5, 7, 7, 9, 9, 5, 5, 3, 3, 3, 3, 1, 1},
			{1, 1, 1, 1, 3, 3, 3, 3, 5, 5, 5, 5, 7, 7, 7, 7, 9, 9, 9, 9},
			{1, 1, 5, 5, 1, 1, 9, 9, 1, 1, 5, 5, 1, 1, 9,  9,  1,  1, 5, 5},
			{1, 1, 3, 3, 5, 5,  7,  7,  7,  8, 8, 5,  5,  5, 3, 3, 3, 1, 1, 1},
			{1, 1, 3, 3, 1, 1,  5,  5, 3,  3,  7,  7,  7,  5,  5, 9, 9, 9, 5,  5},
			{1, 1, 1,  3,  3, 3, 3, 3, 9, 9, 9, 9, 9, 9, 5,  5,  5,  5, 5, 5},
			{1, 1, 5,  5,  5,  5, 5, 1,  1,  1,  9,  9, 9, 9, 9, 9, 1,  1,  1,  1},
			{1, 1, 9, 9, 9, 1, 1, 9, 9, 9, 1, 1, 9, 9, 9, 1, 1, 9, 9, 9},
	};
	int[][] MaxLoad24 = {
			{1, 1, 7, 7, 10, 10, 10, 13, 13, 10, 10, 13, 13, 10, 10, 10, 7, 7, 1, 1},
			{1, 7, 13, 1, 7, 13, 1,  7,  13, 1, 7, 13, 1, 7, 13,1, 7, 13, 4, 4},
			{1, 4, 7, 10, 13, 1, 4,  7,  10, 13, 1, 4, 7, 10, 13, 1, 4, 7, 10, 13},
			{1, 1, 4, 4, 7, 7, 10, 10, 13, 13, 13, 7, 7, 10, 10, 10, 7, 7, 1, 1},
			{1, 1, 1, 4, 4, 7, 7, 7, 10, 10, 13, 13, 7, 7, 4, 4, 4, 4, 1, 1},
			{1, 1, 1, 1, 4, 4, 4, 4, 7, 7, 7, 7, 10, 10, 10, 10, 13, 13, 13, 13},
			{1, 1, 7, 7, 1, 1, 13, 13, 1, 1, 7, 7, 1, 1, 13,  13,  1,  1, 7, 7},
			{1, 1, 4, 4, 7, 7,  10,  10,  10,  12, 12, 7,  7,  7, 4, 4, 4, 1, 1, 1},
			{1, 1, 4, 4, 1, 1,  7,  7, 4,  4,  10,  10,  10,  7,  7, 13, 13, 13, 7,  7},
			{1, 1, 1,  4,  4, 4, 4, 4, 13, 13, 13, 13, 13, 13, 7,  7,  7,  7, 7, 7},
			{1, 1, 7,  7,  7,  7, 7, 1,  1,  1,  13,  13, 13, 13, 13, 13, 1,  1,  1,  1},
			{1, 1, 13, 13, 13, 1, 1, 13, 13, 13, 1, 1, 13, 13, 13, 1, 1, 13, 13, 13},
	};
	int[][] MaxLoad32 = {
			{1, 1, 10, 10, 14, 14, 14, 18, 18, 14, 14, 18, 18, 14, 14, 14, 10, 10, 1, 1},
			{1, 10, 18, 1, 10, 18, 1,  10,  18, 1, 10, 18, 1, 10, 18,1, 10, 18, 6, 6},
			{1, 6, 10, 14, 18, 1, 6,  10,  14, 18, 1, 6, 10, 14, 18, 1, 6, 10, 14, 18},
			{1, 1, 6, 6, 10, 10, 14, 14, 18, 18, 18, 10, 10, 14, 14, 14, 10, 10, 1, 1},
			{1, 1, 1, 6, 6, 10, 10, 10, 14, 14, 18, 18, 10, 10, 6, 6, 6, 6, 1, 1},
			{1, 1, 1, 1, 6, 6, 6, 6, 10, 10, 10, 10, 14, 14, 14, 14, 18, 18, 18, 18},
			{1, 1, 10, 10, 1, 1, 18, 18, 1, 1, 10, 10, 1, 1, 18,  18,  1,  1, 10, 10},
			{1, 1, 6, 6, 10, 10,  14,  14,  14,  16, 16, 10,  10,  10, 6, 6, 6, 1, 1, 1},
			{1, 1, 6, 6, 1, 1,  10,  10, 6,  6,  14,  14,  14,  10,  10, 18, 18, 18, 10,  10},
			{1, 1, 1,  6,  6, 6, 6, 6, 18, 18, 18, 18, 18, 18, 10,  10,  10,  10, 10, 10},
			{1, 1, 10,  10,  10,  10, 10, 1,  1,  1,  18, 18, 18, 18, 18, 18, 1,  1,  1,  1},
			{1, 1, 18, 18, 18, 1, 1, 18, 18, 18, 1, 1, 18, 18, 18, 1, 1, 18, 18, 18},
	};
	int mProgramFile;
	int x=0;
	/**
	 * Picks the table: 16 and 24 match exactly, and any other value selects the 32 table. It is
	 * also the number of steps the height is split into.
	 */
	int mMaxLoad = 16;

	/**
	 * Index of the dot drawn with the selected bitmap once mStart is set; a value outside 0 to 19
	 * highlights none.
	 */
	int mNowLoad = 0;
	int drawCount = 0;
	/**
	 * Float.MIN_VALUE marks "not drawn yet", and getTheProgress returns 1 until the first draw
	 * replaces it.
	 */
	float mDot1Y = Float.MIN_VALUE;

	/**
	 * Filled only while it has fewer than 20 entries, and cleared only at the end of a drag on a
	 * dot, so it keeps the positions from the first draw after each clear.
	 */
	private ArrayList<Float> DotY = new ArrayList<Float>();
	
	boolean mStart = false;
	/**
	 * The field initializer runs before layout, when getHeight() is 0, so this starts at 0;
	 * drawdot resets it on the first draw.
	 */
	float y = (this.getHeight()*0.88f);
	private boolean mProgress = false;




	public ADProgramLoadSeekBar(Context context) {
		super(context);
	}

	public ADProgramLoadSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public ADProgramLoadSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Stores the value but never calls setProgress. Re-running onSizeChanged hands super the same
	 * swapped size, so the base bar recomputes its layout.
	 */
	public void setTheProgress(int progress){
		lastProgress = progress;
		moveprogress = progress;
		onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
	}
	public int getTheProgress(){
		if(mDot1Y==Float.MIN_VALUE){
			return 1;
		}else{
			// Example: height 830, max 100, mDot1Y 300 gives 830/8.3 = 100, then 100*400/830 = 48
			// after truncation, and 100-48 = 52.
			return getMax()-(int) (getMax() * (mDot1Y+(this.getHeight()/8.3F)) / this.getHeight());
		}
		
	}
	
	// Width and height are swapped so the bar is laid out vertically
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Super measures the bar along the parent's height spec; the swap then makes the bar's
		// length the view's height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
	
	@Override
	protected void onDraw(Canvas c) {

		drawdot(c);
		// The rotation of -90 plus the translation by -height map the base track onto the view's
		// height.
		c.rotate(-90);
		c.translate(-this.getHeight(), 0);
		super.onDraw(c);
	}
	

	/**
	 * This does not invalidate, so the new program appears on the next draw.
	 */
	public void setProgram(int MaxLoad,int ProgramFile) {
		mMaxLoad = MaxLoad;
		mProgramFile = ProgramFile;
	}

	private int[] getProgram(int MaxLoad,int ProgramFile) {
		// Example: MaxLoad 24 with ProgramFile 2 returns {1, 4, 7, 10, 13, ...}.
		return (MaxLoad == 16) ? MaxLoad16[ProgramFile] : ((MaxLoad == 24) ? MaxLoad24[ProgramFile] : MaxLoad32[ProgramFile]);
	}
	// Returns how far the program's highest load can still be raised
	private int getMaxValue(int[] MaxLoad){
		int mMaxValue = 0;
		for(int i=0;i<MaxLoad.length;i++){
			if(MaxLoad[i]>mMaxValue){
				mMaxValue = MaxLoad[i];
			}
		}
		
		// Uses the field mMaxLoad, not the array's table. Example: row 0 of the 16 table peaks at
		// 9, so this returns 16-9 = 7.
		return mMaxLoad-mMaxValue;
	}
	public void setNowLoad(int NowLoad){
		mNowLoad = NowLoad;
		
		
	}
	public int getNowLoad(){
		return mNowLoad;
	}
	 /**
	  * Neither this nor setNowLoad asks for a redraw.
	  */
	 public void setStart(){
		 y = (this.getHeight()*0.88f);
		 mStart = true;
	 }
	
	private void drawdot(Canvas canvas){
		
		// Height is known only once drawing starts, so the offset is reset here. Example: height
		// 500 gives y = 440.
		if (drawCount < 1) {
			y = (this.getHeight()*0.88f);
			drawCount++;
		}
		Bitmap b = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.phone_program_dotmatrix_dot_default)).getBitmap();
		for (int i = 0 ; i <20 ; i++) {
			// Before setStart, every dot uses the default bitmap.
			if(mStart){
				if(mNowLoad >= 0 && i == mNowLoad){
					Bitmap bitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.phone_program_dotmatrix_dot_selected)).getBitmap();
					// The x position is width/20*i in integer division. The top is height -
					// (v-1)*height/mMaxLoad - (height-y), so a value of 1 sits at y. Example:
					// height 800, mMaxLoad 16, v 9, y 704 gives 800-400-96 = 304.
					canvas.drawBitmap(bitmap, this.getWidth()/20*i, this.getHeight() - (getProgram(mMaxLoad, mProgramFile)[i]-1)*this.getHeight()/mMaxLoad - (this.getHeight() - y), null);
					if(i==0){
						// The first dot's top feeds the progress formula in getTheProgress and
						// onTouchEvent.
						mDot1Y = this.getHeight() - (getProgram(mMaxLoad, mProgramFile)[i]-1)*this.getHeight()/mMaxLoad - (this.getHeight() - y);
					}
					if(DotY.size()<20){
						DotY.add((float) (this.getHeight() - (getProgram(mMaxLoad, mProgramFile)[i]-1)*this.getHeight()/mMaxLoad - (this.getHeight() - y)));
					}
				}else{
					canvas.drawBitmap(b, this.getWidth()/20*i, this.getHeight() - (getProgram(mMaxLoad, mProgramFile)[i]-1)*this.getHeight()/mMaxLoad - (this.getHeight() - y) , null);
					if(i==0){
						mDot1Y = this.getHeight() - (getProgram(mMaxLoad, mProgramFile)[i]-1)*this.getHeight()/mMaxLoad - (this.getHeight() - y);
					}
					if(DotY.size()<20){
						DotY.add((float) (this.getHeight() - (getProgram(mMaxLoad, mProgramFile)[i]-1)*this.getHeight()/mMaxLoad - (this.getHeight() - y)));
					}
				}
			}else{
				canvas.drawBitmap(b, this.getWidth()/20*i, this.getHeight() - (getProgram(mMaxLoad, mProgramFile)[i]-1)*this.getHeight()/mMaxLoad  - (this.getHeight() - y), null);
				if(i==0){
					mDot1Y = this.getHeight() - (getProgram(mMaxLoad, mProgramFile)[i]-1)*this.getHeight()/mMaxLoad - (this.getHeight() - y);
				}
				if(DotY.size()<20){
					DotY.add((float) (this.getHeight() - (getProgram(mMaxLoad, mProgramFile)[i]-1)*this.getHeight()/mMaxLoad - (this.getHeight() - y)));
				}
			}
			
		}
	}
	
	/**
	 * Overriding this keeps the listener away from the base SeekBar.
	 */
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;	
	}
	
	/**
	 * Set by touchDot and read on ACTION_MOVE to choose the finger offset.
	 */
	private int mClickDot;
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int progress = getMax()-(int) (getMax() * (event.getY()+6) / this.getHeight());
			// mProgress records whether this gesture grabbed a dot; only then does a drag move
			// anything or start tracking.
			if(!touchDot(event)){
				mProgress = false;
			}else{
				mProgress = true;
				onChangeListener.onStartTrackingTouch(this);
			}
			setPressed(true);
			setSelected(true);
			break;
		case MotionEvent.ACTION_MOVE:
			progress = getMax()-(int) (getMax() * (event.getY()+6) / this.getHeight());
			// Derived from the first dot's last drawn position, not from the finger.
			int progress2 = getMax()-(int) (getMax() * (mDot1Y+(this.getHeight()/8.3F)) / this.getHeight());
			if(mProgress==true){
				float y2 = 0;
				// Example: row 0 of the 16 table has headroom 7, so the threshold is 4.2; a dot of
				// value 9 adds height/3 to the finger position.
				if(getProgram(mMaxLoad, mProgramFile)[mClickDot]>=(getMaxValue(getProgram(mMaxLoad, mProgramFile))*0.6)){
					y2 = event.getY()+(this.getHeight()/3);
				}else{
					y2 = event.getY();
				}
				
				// Keeps y between half the height and 0.88 of it; for height 800 that is 400 to
				// 704.
				if(y2<=this.getHeight()/2){
					y = this.getHeight()/2;
					invalidate();
				}else if(y2>=(this.getHeight()*0.88f)){
					y = (this.getHeight()*0.88f);
					invalidate();
				}else{
					y = y2;
					invalidate();
				}
				// lastProgress changes only when progress2 is within the headroom. Example:
				// headroom 7 and progress2 10 skips this block, yet 7 is still sent below.
				if(progress2<=getMaxValue(getProgram(mMaxLoad, mProgramFile)))
				{	
					if(progress2<=0){
						progress2=0;
					}
					else if(progress2>=getMaxValue(getProgram(mMaxLoad, mProgramFile))){
						progress2=getMaxValue(getProgram(mMaxLoad, mProgramFile));
					}
					
					if (progress2 != lastProgress)
					{
						lastProgress = progress2;
					}
				}
				if(progress2 > getMaxValue(getProgram(mMaxLoad, mProgramFile))){
					setProgress(getMaxValue(getProgram(mMaxLoad, mProgramFile)));			
					onChangeListener.onProgressChanged(this, getMaxValue(getProgram(mMaxLoad, mProgramFile)), true);		
				}else if(progress2 <= 0){
					setProgress(0);			
					onChangeListener.onProgressChanged(this, 0, true);		
				}else
				{
					setProgress(progress2);			
					onChangeListener.onProgressChanged(this, progress2, true);		
				}

				onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
				
			}
			
			setPressed(true);
			setSelected(true);
			break;
		case MotionEvent.ACTION_UP:
			// Same clamping as ACTION_MOVE; clearing DotY lets the next draw record the moved
			// positions for hit testing.
			super.onTouchEvent(event);
			progress = getMax()-(int) (getMax() * (event.getY()+6) / this.getHeight());
			progress2 = getMax()-(int) (getMax() * (mDot1Y+(this.getHeight()/8.3F)) / this.getHeight());

			if(mProgress==true){
				if(progress2<=getMaxValue(getProgram(mMaxLoad, mProgramFile)))
				{	
					if(progress2<=0){
						progress2=0;
					}
					else if(progress2>=getMaxValue(getProgram(mMaxLoad, mProgramFile))){
						progress2=getMaxValue(getProgram(mMaxLoad, mProgramFile));
					}
					
					if(progress2 != lastProgress)
					{
						lastProgress = progress2;
					}
				}
				if(progress2 > getMaxValue(getProgram(mMaxLoad, mProgramFile))){
					setProgress(getMaxValue(getProgram(mMaxLoad, mProgramFile)));			
					onChangeListener.onProgressChanged(this, getMaxValue(getProgram(mMaxLoad, mProgramFile)), true);		
				}else if(progress2 <= 0){
					setProgress(0);			
					onChangeListener.onProgressChanged(this, 0, true);		
				}else
				{
					setProgress(progress2);			
					onChangeListener.onProgressChanged(this, progress2, true);		
				}
				
				onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
				DotY.clear();
			}else{
				// A touch that missed every dot puts back the last accepted progress.
				setProgress(lastProgress); 
			}
			
			// Called on every ACTION_UP, even when onStartTrackingTouch was never called.
			onChangeListener.onStopTrackingTouch(this);
			mProgress = false;
			setPressed(false);
			setSelected(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			super.onTouchEvent(event);
			onChangeListener.onStopTrackingTouch(this);
			setPressed(false);
			setSelected(false);
			break;
		default:
			break;
		}
		// Returning true while enabled keeps ACTION_MOVE and ACTION_UP events coming to this view.
		return true;
	}
	/**
	 * Acts only during a drag on a dot, and notifies the listener only when the value changes.
	 */
	public synchronized void setProgressAndThumb(int progress) {
		if(mProgress==true){
			setProgress(progress);
			onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
			
			if (progress != lastProgress)
			{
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

	// Finds the dot under the touch point and remembers its index
	private boolean touchDot(MotionEvent event){
		float x = event.getX();
		float y = event.getY();
		if(DotY.size()>0){
			for(int i=0;i<DotY.size();i++){
			 // Dots are checked in index order and the first match wins. Example: width 400 puts
			 // dot 3 at x 60, so x in (30, 90] matches if y is between 20 above and 60 below its
			 // stored top.
			 if(x > (this.getWidth()/20)*i-30  && x <= ((this.getWidth()/20)*i+30)){
				if(y >= DotY.get(i) - 20 && y <= DotY.get(i) + 60){
					mClickDot = i;
					return true;
				}
			 }
			}
		}
		return false;
	}
}
