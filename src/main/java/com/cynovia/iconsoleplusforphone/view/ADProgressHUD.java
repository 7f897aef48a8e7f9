/*
 * Builds a spinner-and-message dialog entirely in code, with no layout file: the static show()
 * creates the dialog and hands it to showWith(), which lays out a rounded translucent box, applies
 * the cancel settings and puts the dialog on screen before returning.
 */
package com.cynovia.iconsoleplusforphone.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dark box with a spinner and a message, shown over the screen while a request runs
 * (loading the history, uploading the profile, creating an account). The caller keeps the
 * returned dialog and calls dismiss() when the answer has come.
 */
public class ADProgressHUD extends Dialog {

	public ADProgressHUD(Context context) {
		super(context);
	}

	/**
	 * Creates, builds and shows in one call, so the dialog it returns is already showing.
	 */
	public static ADProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, OnCancelListener cancelListener) {
		ADProgressHUD dialog = new ADProgressHUD(context);
		dialog.showWith(message, indeterminate, cancelable, cancelListener);
		return dialog;
	}

	protected void showWith(CharSequence message, boolean indeterminate, boolean cancelable,
			OnCancelListener cancelListener) {
		Context context = getContext();
		// A window feature can only be requested before content is set, so this must come before
		// setContentView; showWith is therefore meant to run once per dialog.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		float density = context.getResources().getDisplayMetrics().density;
		// 20 dp turned into pixels: at density 2.0 this is 40 px on every side, and the message
		// gets half of it above.
		int padding = (int) (20 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(10 * density);
		layout.setBackgroundDrawable(background);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(indeterminate);
		layout.addView(progressBar);

		TextView textView = new TextView(context);
		textView.setText(message);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, padding / 2, 0, 0);
		layout.addView(textView);

		setContentView(layout);
		// The dialog window's own background is made transparent so that only the rounded dark box
		// shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
		show();
	}
}
