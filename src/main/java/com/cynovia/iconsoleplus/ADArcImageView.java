/*
 * ImageView that paints a filled pie wedge over its image. setDraw stores an angle in target and
 * invalidates. onDraw then sweeps from target−90 degrees through 360−target degrees, so the wedge
 * shrinks as target grows. While mCapturing is true, every touch is swallowed without reaching
 * normal handling. The static fields are shared by all instances, and init resets the shared
 * mPath, so constructing any one view clears it for all of them.
 */
package com.cynovia.iconsoleplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cynovia.iconsoleplusforphone.R;

import java.util.ArrayList;

public class ADArcImageView extends ImageView {

    public static Path mPath = new Path();

    public int mWidth = 0, mHeight = 0;
    public int mMaxX = 0, mMaxY = 0, mMinX = 0, mMinY = 0;
    int Q = 0;

    private boolean mCapturing = true;
    private Paint mPaint = new Paint();

    /**
     * Runs from each constructor after the field initializers, so color and width already hold
     * black and 30. setWillNotDraw(false) makes sure onDraw is invoked.
     */
    private void init() {
        setWillNotDraw(false);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mSignatureColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mSignatureWidth);

        mPath.reset();
        invalidate();
    }

    public ADArcImageView(Context context) {
        super(context);
        init();
    }

    public ADArcImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ADArcImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private static final boolean GESTURE_RENDERING_ANTIALIAS = true;
    private static final boolean DITHER_FLAG = true;

    private float mSignatureWidth = 30;
    private int mSignatureColor = Color.BLACK;
    private float target = 0;

    public static ArrayList<String> mValuex = new ArrayList<String>();
    public static ArrayList<String> mValuey = new ArrayList<String>();
    public static Bitmap mBitmap;

    public static String mNameString = null;
    public static int mNumber = 0;

    /**
     * xy is in degrees. For example, setDraw(90) makes onDraw start at 0° (three o'clock) and
     * sweep 270° clockwise, leaving only the top-right quarter unpainted.
     */
    public void setDraw(float xy){
     	this.target = xy;
     	invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawable is decoded here only to size the oval; its bitmap itself is never drawn.
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
                R.drawable.program_selected_02);
        // Both sides use the bitmap's width, so the oval is a circle at the view's top-left corner
        // whatever the bitmap's height. With target 0 the wedge is a full circle starting at the
        // top (−90°).
        RectF oval = new RectF(0, 0, bd.getBitmap().getWidth(), bd.getBitmap()
                .getWidth());
        canvas.drawArc(oval, target + -90, 360 - target, true, mPaint);

    }

    /**
     * Returning mCapturing without calling super means no touch listener or view handling ever
     * runs. True reports the event consumed; false passes it back to the parent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        return mCapturing;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Rewinds the static path shared by every instance. onDraw does not draw mPath, so this
     * matters only to other readers of it.
     */
    public void clear() {
        mPath.rewind();
        invalidate();
    }

    public boolean isCapturing() {
        return mCapturing;
    }

    public void setIsCapturing(boolean mCapturing) {
        this.mCapturing = mCapturing;
    }

}
