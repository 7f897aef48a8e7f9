package com.cynovia.iconsoleplusforphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView whose content is a row of pages (the keypad settings: page 0, 1, 2 are
 * the values being typed). Its one child is the row; every view in the row is made as wide as
 * this view, so one page shows at a time. A drag or fling always settles on a whole page, and
 * getCurrentPage() tells which page is showing, from the scroll position.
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

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With no width given yet (UNSPECIFIED) the pages keep their own widths.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && getChildCount() > 0
				&& getChildAt(0) instanceof ViewGroup) {
			ViewGroup row = (ViewGroup) getChildAt(0);
			for (int i = 0; i < row.getChildCount(); i++) {
				View page = row.getChildAt(i);
				ViewGroup.LayoutParams params = page.getLayoutParams();
				if (params.width != width) {
					params.width = width;
					page.setLayoutParams(params);
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
