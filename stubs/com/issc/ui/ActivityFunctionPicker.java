/*
 * Stand-in for the BLE library (com.issc): its function picker screen, of which the app only
 * closes the open instance. The console is simulated behind com.cynovia.cyapi.
 */
package com.issc.ui;

import android.app.Activity;
import android.os.Bundle;

public class ActivityFunctionPicker extends Activity {

	/** The open picker, or null. */
	public static ActivityFunctionPicker exita;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exita = this;
	}

	@Override
	protected void onDestroy() {
		if (exita == this)
			exita = null;
		super.onDestroy();
	}

	/** Finishes the open picker, if any. */
	public static void closeself() {
		if (exita != null) {
			exita.finish();
			exita = null;
		}
	}
}
