/*
 * Collects the settings for a heart-rate-control workout through an on-screen keypad. Digits go
 * into the target pulse while the page scroll view is on page 0, and into the minutes otherwise.
 * The starting pulse is 65 percent of 210 minus the profile age, or 80 when no age is set. The
 * done button accepts a pulse from 31 to 210 minus age and starts ADHRCPage with "Time_Minute" and
 * "Pulse"; without an age it offers ADProfileActivity. The back key is ignored, and an orientation
 * sensor flips between portrait and reverse portrait.
 */
package com.cynovia.iconsoleplusforphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynovia.iconsoleplusforphone.view.ADHorizontalPageScrollView;

import java.util.List;

public class ADHRCSettingActivity extends Activity implements SensorEventListener {

	private TextView mTextViewTime = null;
	private TextView mTextViewHeartRate = null;
	private TextView mTextViewHeartRateReminder = null;
	private int mMinute= 0;
	private int mPulse = 0;
	private Dialog mInfoDialog;
	
	private ADHorizontalPageScrollView mPageScrollView = null;

	/**
	 * Registers this activity for orientation sensor updates, if such a sensor exists.
	 */
	protected void SetSensor() {
		
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if (sensors.size() > 0) {
			sensorManager.registerListener((SensorEventListener) this, 
					sensors.get(0),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		sensorManager.unregisterListener((SensorEventListener) this);
	}
	
	public void onSensorChanged(SensorEvent event)
	{
		float[] sensors = event.values;

		if( sensors[1] > 1 )

		  // reverse portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		else if( sensors[1] < -1 )

		  // portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}	
	
	protected void onResume() {
		super.onResume();
		
		SetSensor();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_activity_adhrcsetting);

		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BankGothic.dfont");
		
		mTextViewTime = (TextView)findViewById(R.id.textViewTime);
		mTextViewTime.setTypeface(font);
		mTextViewHeartRate = (TextView)findViewById(R.id.textViewHeartRate);
		mTextViewHeartRate.setTypeface(font);
		mTextViewHeartRateReminder = (TextView)findViewById(R.id.textViewHeartRateReminder);
		mTextViewHeartRateReminder.setTypeface(font);
		
		// 65% of max heart rate = 210 - age

		String ageString = ADSettings.getInstance().getAgeString();

		// default value
		if (ageString.length() == 0) {
			// With no age, 80 is used and the reminder text keeps its layout value.
			mPulse = 80;
		} else {

			int age = Integer.valueOf(ageString);
			// Example: age 40 gives a max of 170 and a pulse of (int)(170 × 0.65) = (int)110.5 =
			// 110, and 170 goes into the reminder. A non-numeric age string makes Integer.valueOf
			// throw NumberFormatException here.
			mPulse = (int)((210-age)*0.65f);

			int maxPulse = (210-age);
			mTextViewHeartRateReminder.setText(String.valueOf(maxPulse));
		}

		setDisplayValue();
		
		mPageScrollView = (ADHorizontalPageScrollView)findViewById(R.id.horizontalScrollView1);

		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	}
	
	private void setDisplayValue()
	{
		mTextViewTime.setText(String.valueOf(mMinute));
		mTextViewHeartRate.setText(String.valueOf(mPulse));
	}

	public void numberButtonPressed(View view) {
	
		// The button's tag holds its number as a string; tag 200 is the delete key, and any other
		// tag is a digit appended to the current field.
		int value = Integer.valueOf(((String)view.getTag()));
		
		int page = mPageScrollView.getCurrentPage();

		if (value == 200) { // delete button
			// Delete zeroes the pulse on page 0 and the minutes on page 1 and changes nothing on
			// other pages, while digits on any page other than 0 go to the minutes.
			if (page == 0) {
				mPulse = 0;
			} else if (page == 1) {
				mMinute = 0;
			}
		} else {
			if (page == 0) {
				// Appending stops once the pulse reaches 100, so it has at most three digits. For
				// example, 12 then 5 gives 125 and a further digit is ignored, while 99 then 9
				// gives 999.
				if (mPulse < 100) {
					mPulse = (mPulse*10)+value;
				}
				
			} else {
				
				// The minutes likewise stop growing at 10, so they hold at most two digits, up to
				// 99.
				if (mMinute < 10) {
					mMinute = (mMinute*10)+value;
				}
			}
		}

		setDisplayValue();
	}
	
	public void doneButtonPressed(View view) {

		String ageString = ADSettings.getInstance().getAgeString();

		if (ageString.length() == 0) {

			// Scrolls back to the pulse page so it is in view behind the dialog.
			mPageScrollView.scrollTo(0, 0);

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("Unable to calculate your Max HR due to age is not available at your personal profile.");
			alert.setPositiveButton("Set up my profile", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// This screen is finished before the profile opens, so leaving the profile
					// does not return here.
					ADHRCSettingActivity.this.finish();

					//Go to profile page.
					Intent intent = new Intent(ADHRCSettingActivity.this, ADProfileActivity.class);
					startActivity(intent);

					System.gc();
				}
			});
			alert.show();
		} else {

			int age = Integer.valueOf(ageString);
			int maxPulse = (210-age);

			// Example: age 40 accepts pulses 31 to 170 and rejects 30 or 171; the minutes are not
			// checked, so 0 passes.
			if (mPulse >= 31 && mPulse <= maxPulse) {

				// Start HRC workout
				Intent intent = new Intent(this, ADHRCPage.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("Time_Minute", mMinute);
				mBundle.putInt("Pulse", mPulse);
				intent.putExtras(mBundle);
				startActivity(intent);
				this.finish();
				System.gc();
			} else {

				mPageScrollView.scrollTo(0, 0);
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage(String.format("HR reminder must be between 31~%d BPM.", maxPulse));
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				alert.show();
			}
		}
	}
	
	/**
	 * Not calling super makes the back key do nothing, so the screen is left only through done or
	 * the profile dialog.
	 */
	@Override
    public void onBackPressed() 
	{

    }
	
	public void infoButtonPressed(View view) {

		String ageString = ADSettings.getInstance().getAgeString();

		// Falls back to age 20, giving a max of 190, when the age string is empty or not a number.
		int age = 20;
		try {
			age = Integer.valueOf(ageString);
		} catch (NumberFormatException e) {

		}

		int maxPulse = 210-age;

		infoDialog(String.valueOf(maxPulse));
	}
	
	private void infoDialog(String MaxHR) 
	{
		// A new dialog is built on each call, and the field keeps the newest one, which is the one
		// the close button dismisses.
		mInfoDialog = new Dialog(this, R.style.TANCStyle);
	    mInfoDialog.setContentView(R.layout.phone_hrc_info_dialog);
	    mInfoDialog.show();
	    
	    // Gravity.FILL makes the dialog window grow both ways to fill the screen.
	    mInfoDialog.getWindow().setGravity(Gravity.FILL);
	    
	    TextView mTextView = (TextView)mInfoDialog.findViewById(R.id.textViewMaxHR);
	    View mCloseButton = mInfoDialog.findViewById(R.id.imageViewClose);
	    
	    mTextView.setText(MaxHR);
	    
	    mCloseButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mInfoDialog.dismiss();
			}
		});
	}

	private SensorManager sensorManager;
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}	
	
}
