package com.cynovia.iconsoleplus;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynovia.iconsoleplusforphone.R;

/**
 * Spinner with a message shown while a login or sign-up request runs. The caller keeps the
 * returned dialog and dismisses it when the answer comes.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress_hud);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ProgressBar spinner = (ProgressBar) dialog.findViewById(R.id.progress_hud_spinner);
		spinner.setIndeterminate(indeterminate);
		TextView text = (TextView) dialog.findViewById(R.id.progress_hud_message);
		text.setText(message);

		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
