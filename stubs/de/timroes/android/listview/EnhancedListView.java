// Stand-in for the EnhancedListView library (de.timroes.android.listview.EnhancedListView): a
// ListView whose rows can be swiped sideways to dismiss them. A dismiss calls the dismiss
// callback, and a popup at the bottom of the window then offers "Undo", which calls the Undoable
// the callback returned. The popup hides itself after UNDO_HIDE_DELAY ms or at the next dismiss.
package de.timroes.android.listview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class EnhancedListView extends ListView {

	public interface OnDismissCallback {
		Undoable onDismiss(EnhancedListView listView, int position);
	}

	public static abstract class Undoable {
		public abstract void undo();
	}

	public enum SwipeDirection {
		BOTH
	}

	public enum UndoStyle {
		SINGLE_POPUP
	}

	private static final int UNDO_HIDE_DELAY = 5000;

	private OnDismissCallback mDismissCallback;
	private boolean mSwipeEnabled = false;
	private SwipeDirection mSwipeDirection = SwipeDirection.BOTH;
	private UndoStyle mUndoStyle = UndoStyle.SINGLE_POPUP;

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mDownPosition = INVALID_POSITION;
	private View mDownView;
	private boolean mSwiping;

	private PopupWindow mUndoPopup;
	private Undoable mUndoable;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mHideUndoRunnable = new Runnable() {
		@Override
		public void run() {
			hideUndoPopup();
		}
	};

	public EnhancedListView(Context context) {
		super(context);
		init();
	}

	public EnhancedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EnhancedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setDismissCallback(OnDismissCallback dismissCallback) {
		mDismissCallback = dismissCallback;
	}

	public void enableSwipeToDismiss() {
		mSwipeEnabled = true;
	}

	public void disableSwipeToDismiss() {
		mSwipeEnabled = false;
	}

	public void setSwipeDirection(SwipeDirection direction) {
		mSwipeDirection = direction;
	}

	public void setUndoStyle(UndoStyle undoStyle) {
		mUndoStyle = undoStyle;
	}

	/**
	 * A row follows a sideways drag. Let go further than a third of the list's width, it is
	 * dismissed; otherwise it slides back. Vertical drags scroll the list as usual.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mSwipeEnabled || mDismissCallback == null) {
			return super.onTouchEvent(event);
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mSwiping = false;
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mDownView = mDownPosition == INVALID_POSITION ? null
					: getChildAt(mDownPosition - getFirstVisiblePosition());
			break;

		case MotionEvent.ACTION_MOVE:
			if (mDownView == null) {
				break;
			}
			float deltaX = event.getX() - mDownX;
			float deltaY = event.getY() - mDownY;
			if (!mSwiping && Math.abs(deltaX) > mTouchSlop && Math.abs(deltaX) > 2 * Math.abs(deltaY)) {
				mSwiping = true;
				getParent().requestDisallowInterceptTouchEvent(true);

				// The list stops treating the touch as a press or a scroll.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				mDownView.setTranslationX(deltaX);
				mDownView.setAlpha(Math.max(0.2f, 1 - Math.abs(deltaX) / getWidth()));
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mSwiping) {
				float distance = Math.abs(event.getX() - mDownX);
				boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
						&& distance > getWidth() / 3f;

				mDownView.setTranslationX(0);
				mDownView.setAlpha(1);
				mDownView = null;
				mSwiping = false;

				if (dismiss) {
					dismissRow(mDownPosition);
				}
				mDownPosition = INVALID_POSITION;
				return true;
			}
			mDownView = null;
			mDownPosition = INVALID_POSITION;
			break;
		}
		return super.onTouchEvent(event);
	}

	/** Hands the row to the dismiss callback and offers to undo it. */
	private void dismissRow(int position) {
		Undoable undoable = mDismissCallback.onDismiss(this, position);
		if (undoable != null) {
			showUndoPopup(undoable);
		}
	}

	private void showUndoPopup(Undoable undoable) {
		// One popup holds only the last dismiss; an earlier one can no longer be undone.
		hideUndoPopup();
		mUndoable = undoable;

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(Color.DKGRAY);

		TextView message = new TextView(getContext());
		message.setText("Item deleted");
		message.setTextColor(Color.WHITE);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		message.setPadding(padding, 0, padding, 0);
		layout.addView(message);

		Button undoButton = new Button(getContext());
		undoButton.setText("Undo");
		undoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Undoable toUndo = mUndoable;
				hideUndoPopup();
				if (toUndo != null) {
					toUndo.undo();
				}
			}
		});
		layout.addView(undoButton);

		mUndoPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mUndoPopup.showAtLocation(this, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, padding);

		mHandler.postDelayed(mHideUndoRunnable, UNDO_HIDE_DELAY);
	}

	private void hideUndoPopup() {
		mHandler.removeCallbacks(mHideUndoRunnable);
		if (mUndoPopup != null) {
			mUndoPopup.dismiss();
			mUndoPopup = null;
		}
		mUndoable = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		hideUndoPopup();
		super.onDetachedFromWindow();
	}
}
