package com.cynovia.iconsoleplus;

import android.content.Context;

import com.cynovia.iconsoleplusforphone.view.ADProgressHUD;

/**
 * Spinner with a message shown while a login or sign-up request runs: the phone's ADProgressHUD
 * under the name the login screens use. The caller keeps the returned dialog and dismisses it
 * when the answer comes.
 */
public class ProgressHUD extends ADProgressHUD {

	public ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		dialog.showWith(message, indeterminate, cancelable, cancelListener);
		return dialog;
	}
}
