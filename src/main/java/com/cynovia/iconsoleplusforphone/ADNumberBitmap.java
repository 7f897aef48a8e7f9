package com.cynovia.iconsoleplusforphone;

import android.graphics.Bitmap;

import com.cynovia.iconsoleplus.NumberImage;

/**
 * The digit images of the phone workout pages: index 0-9 are the digits, 10 is '.' and 11 is ':'.
 * They are the white digits that NumberImage cuts once and shares with the tablet pages.
 */
public class ADNumberBitmap {

	public static Bitmap getBitmap(int index) {
		NumberImage.sharedInstance();
		return NumberImage.whiteNumbers()[index];
	}
}
