package com.cynovia.iconsoleplusforphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows the totals of a finished workout. The workout page has already stored the History row and
 * pushed it, then finished itself, so this screen only displays the values it gets:
 * "Time_Minute" (int), "Time_Second" (int), "Distance" (double, in the user's distance unit) and
 * "Calories" (int). Done closes it, which returns to the screen below (the home tabs).
 */
public class ADWorkoutSummary extends Activity {

	private TextView mTextViewTime = null;
	private TextView mTextViewDistance = null;
	private TextView mTextViewDistanceUnit = null;
	private TextView mTextViewCalories = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.phone_activity_adworkout_summary);

		mTextViewTime = (TextView) findViewById(R.id.textViewSummaryTime);
		mTextViewDistance = (TextView) findViewById(R.id.textViewSummaryDistance);
		mTextViewDistanceUnit = (TextView) findViewById(R.id.textViewSummaryDistanceUnit);
		mTextViewCalories = (TextView) findViewById(R.id.textViewSummaryCalories);

		Bundle mBundle = getIntent().getExtras();
		int timeMinute = mBundle.getInt("Time_Minute");
		int timeSecond = mBundle.getInt("Time_Second");
		double distance = mBundle.getDouble("Distance");
		int calories = mBundle.getInt("Calories");

		// For example 17 min 5 s shows as 17:05.
		mTextViewTime.setText(String.format("%d:%02d", timeMinute, timeSecond));
		mTextViewDistance.setText(String.format("%.1f", distance));
		if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
			mTextViewDistanceUnit.setText(R.string.distance_metric_unit);
		} else {
			mTextViewDistanceUnit.setText(R.string.distance_imperial_unit);
		}
		mTextViewCalories.setText(String.valueOf(calories));
	}

	public void doneButtonPressed(View v) {
		finish();
		System.gc();
	}
}
