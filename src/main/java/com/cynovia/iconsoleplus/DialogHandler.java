package com.cynovia.iconsoleplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Two-button confirmation used by the tablet tab pages when Back is pressed. The dialog can only
 * be left through its buttons.
 */
public class DialogHandler {

	/**
	 * Shows title and message with two buttons. The button labelled okLabel runs okProcedure
	 * (the last argument), the button labelled cancelLabel runs cancelProcedure.
	 */
	public void Confirm(Activity act, String title, String message, String okLabel,
			String cancelLabel, final Runnable cancelProcedure, final Runnable okProcedure) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(act);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				okProcedure.run();
			}
		});
		dialog.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelProcedure.run();
			}
		});
		dialog.show();
	}
}
