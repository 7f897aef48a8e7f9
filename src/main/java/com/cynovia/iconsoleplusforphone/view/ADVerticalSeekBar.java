/*
 * Turns the stock SeekBar vertical by swapping measured and laid-out sides and rotating the
 * canvas, with the bottom as 0 and the top as getMax(). Touch handling replaces the base logic. A
 * drag starts only when the press lands within one step of lastProgress, and MOVE sets the clamped
 * progress. UP reports any change and the end of tracking through the listener stored by
 * setOnSeekBarChangeListener, which must be set before a drag. setProgressAndThumb drives the same
 * value from code.
 */
package com.cynovia.iconsoleplusforphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class ADVerticalSeekBar extends SeekBar {
	//給個最初始的位置
	private int lastProgress = 0;
	private OnSeekBarChangeListener onChangeListener;
	//手势是否在拇指范围内
    private boolean mProgress = false;
    
	public ADVerticalSeekBar(Context context) {
		super(context);
	}

	public ADVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ADVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}
	
	//动态设置Progress Bar
    public void setTheProgress(int progress){
    	this.lastProgress = progress;
    	onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
    
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
	
	@Override
	protected void onDraw(Canvas c) {
		// rotate(-90) then translate(-height, 0) maps a point (px, py) of the base drawing to (py,
		// height - px), so the base bar's left end lands at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}
	
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		int progress;
	    switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Example: max 20, height 400, y 100 gives 20 - 5 = 15, so only a lastProgress of
				// 14 to 16 starts a drag.
				progress = getMax() - (int) (getMax() * event.getY() / getHeight());
				//手势在Seekbar的范围
				if(lastProgress>=progress-1 && lastProgress<=progress+1){
					mProgress = true;
					onChangeListener.onStartTrackingTouch(this);
				}else{mProgress = false;}
				setPressed(true);
				setSelected(true);
				break;
				
			case MotionEvent.ACTION_MOVE:
				progress = getMax() - (int) (getMax() * event.getY() / getHeight());
				if(mProgress){
					super.onTouchEvent(event);
					if(progress <= 0){
						progress =0;
					}
					if(progress > getMax()){
						progress = getMax();
					}
					// The clamped value overrides whatever super.onTouchEvent set, keeping
					// progress in 0..getMax().
					setProgress(progress);
					onSizeChanged(getWidth(), getHeight(), 0, 0);
				}
				setPressed(true);
				setSelected(true);
				break;
				
			case MotionEvent.ACTION_UP:
				progress = getMax() - (int) (getMax() * event.getY() / getHeight());
				if(mProgress){
					if(progress <= 0){
						progress =0;
					}else if(progress >= getMax()){
						progress = getMax();
					}
					// lastProgress changes, and the listener is told, only on release; MOVE
					// updates the bar alone.
					if(progress != lastProgress){
						lastProgress = progress;
						onChangeListener.onProgressChanged(this, lastProgress, true);
					}
					setProgress(lastProgress);
					onSizeChanged(getWidth(), getHeight(), 0, 0);
					onChangeListener.onStopTrackingTouch(this);					
				}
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
	
	//手指触及后的位置
    public synchronized void setProgressAndThumb(int progress){
    	// Unlike the profile bar, this applies and reports whenever it is called, with no drag
    	// check.
    	setProgress(progress);
    	onSizeChanged(getWidth(), getHeight(), 0, 0);
		if(progress != lastProgress){
			lastProgress = progress;
			onChangeListener.onProgressChanged(this, progress, true);	
		}
    }

    public synchronized void setMaximum(int maximum){
    	setMax(maximum);
    }
    
    public synchronized int getMaximum(){
    	return getMax();
    }
}
