package com.cynovia.iconsoleplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.navisdk.R;

/**
 * Cuts digit strips into per-glyph bitmaps once and shares them through static arrays.
 */
public class NumberImage {

	static Bitmap[] mBitmapsArrayWhiteNumber = null;
	static Bitmap[] mBitmapsArrayGrayNumber = null;
	static Bitmap[] mBitmapsArrayBlackNumber = null;
	Bitmap mBitmapWhiteNumber;
	Bitmap mBitmapGaryNumber;
	Bitmap mBitmapBlackNumber;
	
	Bitmap bMapScaledWhiteNumber;
	Bitmap bMapScaledGrayNumber;
	Bitmap bMapScaledBlackNumber;
	static NumberImage mSharedInstance = null;

	/**
	 * The lock ensures one instance and one prepareImages run across threads. The static accessors
	 * return null until this has been called.
	 */
	public static NumberImage sharedInstance() {
		synchronized (NumberImage.class) {
			if (mSharedInstance == null) {
				mSharedInstance = new NumberImage();
				mSharedInstance.prepareImages();
			}
		}
		return mSharedInstance;
	}

	public void prepareImages() {
		// If the static arrays are already filled, loading is skipped, so later instances reuse
		// them.
		if (mBitmapsArrayWhiteNumber != null || mBitmapsArrayGrayNumber != null) {
			return;
		}

		Context context = ADApplication.getAppContext();
		mBitmapWhiteNumber = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.nsdk_drawable_rg_ic_turn_front_s);

		// Scaling to 600x56 makes the fixed offsets line up. Glyph i starts at i * 50 and is 45
		// wide, so glyph 3 spans 150 to 195.
		bMapScaledWhiteNumber = Bitmap.createScaledBitmap(mBitmapWhiteNumber,
				600, 56, false);

		mBitmapGaryNumber = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.nsdk_drawable_rg_ic_satellite_red);
		bMapScaledGrayNumber = Bitmap.createScaledBitmap(mBitmapGaryNumber, 600,
				56, false);
		
		mBitmapBlackNumber = BitmapFactory.decodeResource(context.getResources(),
				com.cynovia.iconsoleplusforphone.R.drawable.workout_summary_black_numbers);
		bMapScaledBlackNumber = Bitmap.createScaledBitmap(mBitmapBlackNumber, 720,
				70, false);
		

		mBitmapsArrayWhiteNumber = new Bitmap[12];
		mBitmapsArrayGrayNumber = new Bitmap[11];
		mBitmapsArrayBlackNumber = new Bitmap[12];

		for (int i = 0; i < 12; i++) {
			// Cells 10 and 11 are narrower, 30 px wide at x 505 and 555. The gray set stops at 10.
			if (i == 11)
				mBitmapsArrayWhiteNumber[i] = Bitmap.createBitmap(
						bMapScaledWhiteNumber, 555, 0, 30, 56);
			else if (i == 10) {
				mBitmapsArrayWhiteNumber[i] = Bitmap.createBitmap(
						bMapScaledWhiteNumber, 505, 0, 30, 56);
			} else {
				mBitmapsArrayWhiteNumber[i] = Bitmap.createBitmap(bMapScaledWhiteNumber,
						i * 50, 0, 45, 56);
			}
		}

		for (int i = 0; i < 11; i++) {

			if (i == 10) {
				mBitmapsArrayGrayNumber[i] = Bitmap.createBitmap(bMapScaledGrayNumber,
						505, 0, 30, 56);
			} else {
				mBitmapsArrayGrayNumber[i] = Bitmap.createBitmap(bMapScaledGrayNumber,
						i * 50, 0, 45, 56);
			}

		}
		
		for (int i = 0; i < 12; i++) {
			
			if (i == 11){
				mBitmapsArrayBlackNumber[i] = Bitmap.createBitmap(
					bMapScaledBlackNumber, 660, 0, 40, 70);
			} else if (i == 10) {
				mBitmapsArrayBlackNumber[i] = Bitmap.createBitmap(
					bMapScaledBlackNumber, 610, 0, 30, 70);
			} else {
				// The black strip uses a 60 px pitch with 55 px glyphs, so glyph 9 spans 540 to
				// 595.
				mBitmapsArrayBlackNumber[i] = Bitmap.createBitmap(bMapScaledBlackNumber,
					i * 60, 0, 55, 70);
			}
		}
		
		
		// Every crop is smaller than its source, so createBitmap returns a separate bitmap.
		// Recycling the sources leaves the crops intact.
		mBitmapWhiteNumber.recycle();
		mBitmapGaryNumber.recycle();
		mBitmapBlackNumber.recycle();
		
		bMapScaledWhiteNumber.recycle();
		bMapScaledGrayNumber.recycle();
		bMapScaledBlackNumber.recycle();
		
		mBitmapWhiteNumber = null;
		mBitmapGaryNumber = null;
		mBitmapBlackNumber = null;
		
		bMapScaledWhiteNumber = null;
		bMapScaledGrayNumber = null;
		bMapScaledBlackNumber = null;
		return;
	}

	public static Bitmap[] whiteNumbers() {
		return mBitmapsArrayWhiteNumber;
	}

	public static Bitmap[] grayNumbers() {
		return mBitmapsArrayGrayNumber;
	}
	
	public static Bitmap[] blackNumbers() {
		return mBitmapsArrayBlackNumber;
	}
}
