// Stand-in for the kankan wheel picker library's WheelView (kankan.wheel.widget.WheelView): a
// vertical picker that shows visibleItems items of its adapter around the current one. Dragging
// moves the current item one step per item height and snaps to it when the finger lifts; every
// change of the current item is told to the changing listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int DEF_ITEM_HEIGHT_DP = 40;

	private AbstractWheelTextAdapter mViewAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = DEF_VISIBLE_ITEMS;
	private boolean mCyclic = false;
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	// One cached item view per drawn row, handed back to the adapter as convertView.
	private View[] mRowViews;

	// Height of one item, measured from one of the adapter's views once per adapter.
	private int mItemHeight;

	private float mLastTouchY;
	private float mScrollOffset;

	private Paint mLinePaint;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(Color.GRAY);
		mLinePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		mViewAdapter = viewAdapter;
		mRowViews = null;
		mItemHeight = 0;
		mScrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		mRowViews = null;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * An index outside the adapter's items is wrapped round on a cyclic wheel and ignored on any
	 * other wheel.
	 */
	public void setCurrentItem(int index) {
		if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
			return;
		}

		int count = mViewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!mCyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}

		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				listener.onChanged(this, old, mCurrentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			width = getSuggestedMinimumWidth();
			View view = getMeasuredItem(mCurrentItem, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			if (view != null) {
				width = Math.max(width, view.getMeasuredWidth() + getPaddingLeft() + getPaddingRight());
			}
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = getItemHeight(width - getPaddingLeft() - getPaddingRight()) * mVisibleItems
					+ getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
			return;
		}

		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int itemHeight = getItemHeight(contentWidth);
		int centerTop = (getHeight() - itemHeight) / 2;

		// One extra row on each side shows the item coming in while dragging.
		int half = mVisibleItems / 2 + 1;
		if (mRowViews == null) {
			mRowViews = new View[2 * half + 1];
		}

		for (int row = -half; row <= half; row++) {
			int index = itemIndex(mCurrentItem + row);
			if (index < 0) {
				continue;
			}

			View view = mViewAdapter.getItem(index, mRowViews[row + half], null);
			mRowViews[row + half] = view;
			view.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, contentWidth, itemHeight);

			canvas.save();
			canvas.translate(getPaddingLeft(), centerTop + row * itemHeight + mScrollOffset);
			view.draw(canvas);
			canvas.restore();
		}

		canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mViewAdapter == null) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			mScrollOffset += event.getY() - mLastTouchY;
			mLastTouchY = event.getY();
			scrollToOffset();
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snap to the item now in the centre.
			mScrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Moves the current item while the drag has gone more than half an item: dragging down brings
	 * the previous items to the centre, dragging up the next ones. A wheel that is not cyclic
	 * stops at its first and last item.
	 */
	private void scrollToOffset() {
		int itemHeight = getItemHeight(getWidth() - getPaddingLeft() - getPaddingRight());
		int count = mViewAdapter.getItemsCount();

		while (Math.abs(mScrollOffset) > itemHeight / 2f) {
			int step = mScrollOffset > 0 ? -1 : 1;
			int target = mCurrentItem + step;
			if (!mCyclic && (target < 0 || target >= count)) {
				mScrollOffset = -step * itemHeight / 2f;
				break;
			}
			int before = mCurrentItem;
			setCurrentItem(target);
			if (mCurrentItem == before) {
				break;
			}
			mScrollOffset += step * itemHeight;
		}
	}

	/** The adapter index drawn at position, or -1 for an empty row at the ends of a wheel. */
	private int itemIndex(int position) {
		int count = mViewAdapter.getItemsCount();
		if (mCyclic) {
			return ((position % count) + count) % count;
		}
		if (position < 0 || position >= count) {
			return -1;
		}
		return position;
	}

	private int getItemHeight(int contentWidth) {
		if (mItemHeight > 0) {
			return mItemHeight;
		}

		int widthSpec = contentWidth > 0
				? MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		View view = getMeasuredItem(mCurrentItem, widthSpec);
		if (view == null) {
			return (int) (DEF_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		}
		mItemHeight = view.getMeasuredHeight() > 0 ? view.getMeasuredHeight()
				: (int) (DEF_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		return mItemHeight;
	}

	private View getMeasuredItem(int position, int widthSpec) {
		if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
			return null;
		}
		int index = itemIndex(position);
		if (index < 0) {
			index = 0;
		}
		View view = mViewAdapter.getItem(index, null, null);
		view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view;
	}
}
