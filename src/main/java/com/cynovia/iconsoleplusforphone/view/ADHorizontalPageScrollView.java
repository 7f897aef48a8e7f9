package com.cynovia.iconsoleplusforphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView whose content is a row of pages, each as wide as the view itself (the
 * keypad settings: page 0, 1, 2 are the values being typed). A drag or fling always settles on a
 * whole page, and getCurrentPage() tells which page is showing, from the scroll position.
 */
public class ADHorizontalPageScrollView extends HorizontalScrollView {

	public ADHorizontalPageScrollView(Context context) {
		super(context);
	}

	public ADHorizontalPageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ADHorizontalPageScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The page nearest to the scroll position: with a width of 320, a scroll of 200 is page 1.
	 */
	public int getCurrentPage() {
		int width = getWidth();
		if (width == 0)
			return 0;
		return (getScrollX() + width / 2) / width;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A fling has already chosen its page in fling(); a slow drag snaps to the nearest.
			if (!mFlinging) {
				smoothScrollTo(getCurrentPage() * getWidth(), 0);
			}
			mFlinging = false;
		}
		return handled;
	}

	private boolean mFlinging = false;

	/**
	 * A fling moves one page in its direction instead of gliding freely.
	 */
	@Override
	public void fling(int velocityX) {
		int width = getWidth();
		int page = getScrollX() / width;
		if (velocityX > 0) {
			page = page + 1;
		}
		mFlinging = true;
		smoothScrollTo(page * width, 0);
	}
}
