package com.cynovia.iconsoleplusforphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A cover flow: a row of images (the program profiles) with the selected one large in the
 * middle and its neighbours smaller, turned and stacked behind it on both sides. Dragging
 * sideways moves the row and it settles on the nearest image; tapping an image reports it.
 * <p>
 * The images and their count come from the CoverFlowListener. tileOnTop(position) tells the
 * listener which image has come to the middle; topTileClicked(position) tells it which image was
 * tapped (the middle one or a side one). Both are posted to the UI thread's queue, never called
 * from inside setSelection or a touch event.
 */
public class ADCoverFlowOpenGL extends View {

	public interface CoverFlowListener {
		int getCount(ADCoverFlowOpenGL view);

		Bitmap getImage(ADCoverFlowOpenGL view, int position);

		void tileOnTop(ADCoverFlowOpenGL view, int position);

		void topTileClicked(ADCoverFlowOpenGL view, int position);
	}

	/** How many images are drawn on each side of the middle one. */
	private static final int VISIBLE_SIDE = 3;
	/** How far a side image is turned away, in degrees. */
	private static final float SIDE_ANGLE = 50f;

	private CoverFlowListener mListener = null;
	private Bitmap[] mImages = null;
	/** The row position in the middle, in images: 2.5 is halfway between images 2 and 3. */
	private float mOffset = 0;
	private int mSelection = 0;

	private float mDownX = 0;
	private float mDownOffset = 0;
	private boolean mDragging = false;
	private int mTouchSlop;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix mMatrix = new Matrix();

	public ADCoverFlowOpenGL(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ADCoverFlowOpenGL(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ADCoverFlowOpenGL(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCoverFlowListener(CoverFlowListener listener) {
		mListener = listener;
		mImages = new Bitmap[listener.getCount(this)];
		invalidate();
	}

	/**
	 * Moves the given image to the middle and reports it through tileOnTop.
	 */
	public void setSelection(int position) {
		settle(position);
	}

	private int getCount() {
		return mImages == null ? 0 : mImages.length;
	}

	private Bitmap getImage(int position) {
		if (mImages[position] == null) {
			mImages[position] = mListener.getImage(this, position);
		}
		return mImages[position];
	}

	/** Fixes the middle image and tells the listener, after the current call has returned. */
	private void settle(final int position) {
		mOffset = position;
		mSelection = position;
		invalidate();
		post(new Runnable() {

			@Override
			public void run() {
				mListener.tileOnTop(ADCoverFlowOpenGL.this, position);
			}
		});
	}

	/** Height of the middle image: 70 % of the view's. */
	private float getTileHeight() {
		return getHeight() * 0.7f;
	}

	/** Width of the middle image, keeping the shape of the image in the middle. */
	private float getTileWidth() {
		Bitmap bitmap = getImage(Math.max(0, Math.min(getCount() - 1, Math.round(mOffset))));
		return getTileHeight() * bitmap.getWidth() / bitmap.getHeight();
	}

	/** Distance between the centres of two side images behind the first one. */
	private float getSpacing() {
		return getTileWidth() * 0.3f;
	}

	/**
	 * Horizontal centre of image i for the current row position: the first side image sits 0.75
	 * of the middle image's width from the centre, the further ones one spacing apart behind it.
	 */
	private float getTileCenterX(int i) {
		float d = i - mOffset;
		float distance = Math.abs(d);
		float shift;
		if (distance <= 1f) {
			shift = distance * getTileWidth() * 0.75f;
		} else {
			shift = getTileWidth() * 0.75f + (distance - 1f) * getSpacing();
		}
		return d < 0 ? getWidth() / 2f - shift : getWidth() / 2f + shift;
	}

	/**
	 * The four corners of image i on the screen (left-top, right-top, right-bottom, left-bottom).
	 * A side image is 80 % high, turned away from the middle: narrowed to cos(SIDE_ANGLE) of its
	 * width, its outer edge shorter than the edge facing the middle.
	 */
	private float[] getTileCorners(int i) {
		Bitmap bitmap = getImage(i);
		float d = i - mOffset;
		float turn = Math.min(Math.abs(d), 1f);
		float height = getTileHeight() * (1f - 0.2f * turn);
		float halfWidth = height * bitmap.getWidth() / bitmap.getHeight() / 2f
				* (1f - (1f - (float) Math.cos(Math.toRadians(SIDE_ANGLE))) * turn);
		float farHeight = height * (1f - 0.25f * turn);
		float leftHeight = d > 0 ? height : farHeight;
		float rightHeight = d > 0 ? farHeight : height;
		float cx = getTileCenterX(i);
		float cy = getHeight() / 2f;
		return new float[] {
				cx - halfWidth, cy - leftHeight / 2f,
				cx + halfWidth, cy - rightHeight / 2f,
				cx + halfWidth, cy + rightHeight / 2f,
				cx - halfWidth, cy + leftHeight / 2f };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0 || getHeight() == 0)
			return;

		int center = Math.round(mOffset);
		// Far images first, so the nearer ones cover them and the middle one is on top.
		for (int step = VISIBLE_SIDE; step >= 0; step--) {
			drawTile(canvas, center - step);
			if (step != 0)
				drawTile(canvas, center + step);
		}
	}

	private void drawTile(Canvas canvas, int i) {
		if (i < 0 || i >= getCount())
			return;
		Bitmap bitmap = getImage(i);
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		mMatrix.setPolyToPoly(new float[] { 0, 0, w, 0, w, h, 0, h }, 0, getTileCorners(i), 0, 4);

		// Images further aside are dimmer.
		float d = Math.abs(i - mOffset);
		mPaint.setAlpha((int) (255 * (1f - 0.4f * Math.min(d, VISIBLE_SIDE) / VISIBLE_SIDE)));
		canvas.drawBitmap(bitmap, mMatrix, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = getCount();
		if (count == 0)
			return false;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownOffset = mOffset;
			mDragging = false;
			return true;

		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				mOffset = Math.max(0, Math.min(count - 1, mDownOffset - dx / getSpacing()));
				invalidate();
			}
			return true;

		case MotionEvent.ACTION_UP:
			if (mDragging) {
				int position = Math.round(mOffset);
				if (position != mSelection) {
					settle(position);
				} else {
					mOffset = position;
					invalidate();
				}
			} else {
				final int tapped = findTile(event.getX());
				if (tapped >= 0) {
					post(new Runnable() {

						@Override
						public void run() {
							mListener.topTileClicked(ADCoverFlowOpenGL.this, tapped);
						}
					});
				}
			}
			mDragging = false;
			return true;

		case MotionEvent.ACTION_CANCEL:
			mOffset = mSelection;
			mDragging = false;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The image under x: the middle one wins, then the nearer side images, as they are drawn
	 * over the further ones. -1 when x is beside every image.
	 */
	private int findTile(float x) {
		int center = Math.round(mOffset);
		for (int step = 0; step <= VISIBLE_SIDE; step++) {
			int[] candidates = step == 0 ? new int[] { center } : new int[] { center - step, center + step };
			for (int i : candidates) {
				if (i < 0 || i >= getCount())
					continue;
				float[] corners = getTileCorners(i);
				if (x >= corners[0] && x <= corners[2])
					return i;
			}
		}
		return -1;
	}
}
