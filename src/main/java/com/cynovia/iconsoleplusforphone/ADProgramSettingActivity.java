/*
 * Target entry screen for a workout program. It takes the time in minutes and the profile from the
 * launching intent. A keypad fills in time, distance or calories, depending on which page the
 * horizontal pager is showing, and all four values are passed on to ADProgramPage. While resumed,
 * the orientation sensor switches between portrait and reverse portrait. Back presses are ignored,
 * so Done is the only way forward.
 */
package com.cynovia.iconsoleplusforphone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynovia.iconsoleplusforphone.view.ADHorizontalPageScrollView;

import java.util.List;

public class ADProgramSettingActivity extends Activity implements SensorEventListener {
	
    private SensorManager sensorManager;
    
	private TextView mTextViewTime = null;
	private TextView mTextViewDistance = null;
	private TextView mTextViewCalories = null;
	private int mMinute = 0;
	private int mDistance = 0;
	private int mCalories = 0;
	private int mProfile = 0;
	
	private ADHorizontalPageScrollView mPageScrollView = null;
    
    protected void SetSensor() {
    	
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if (sensors.size() > 0) {
			sensorManager.registerListener(this, sensors.get(0),
					SensorManager.SENSOR_DELAY_NORMAL);
		}

    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	sensorManager.unregisterListener(this);
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		float[] values = event.values;
		
		// Pitch beyond one degree either way picks the orientation; readings between -1 and 1 keep
		// the current one.
		if(values[1] > 1.0f){
			ADProgramSettingActivity.this.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}else if(values[1] < -1.0f){
			ADProgramSettingActivity.this.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	

	@Override
	protected void onResume(){
		super.onResume();
		SetSensor();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_activity_adprogram_target_setting);
	
        // The launching intent must carry extras with Time_Minute and Profile. Distance and
        // calories start at 0.
        Bundle mBundle = this.getIntent().getExtras();
		mMinute = mBundle.getInt("Time_Minute");
		mProfile = mBundle.getInt("Profile");
		
		mTextViewTime = (TextView)findViewById(R.id.textViewTime);
		mTextViewDistance = (TextView)findViewById(R.id.textViewDistance);
		mTextViewCalories = (TextView)findViewById(R.id.textViewCalories);
		TextView textViewDistanceUnit = (TextView)findViewById(R.id.textViewDistanceUnit);
		
		// Only the unit label follows the settings; the entered number is stored as typed.
		if(ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM){
			textViewDistanceUnit.setText(R.string.distance_metric_unit);
		}	
		else{
			textViewDistanceUnit.setText(R.string.distance_imperial_unit);
		}
		
		setDisplayValue();
		
		mPageScrollView = (ADHorizontalPageScrollView)findViewById(R.id.horizontalScrollView1);
		
		sensorManager = (SensorManager) this
				.getSystemService(android.content.Context.SENSOR_SERVICE);
	}
	
	private void setDisplayValue(){
		mTextViewTime.setText(String.valueOf(mMinute));
		// Distance is an integer shown with a fixed ".0", so 7 displays as "7.0".
		mTextViewDistance.setText(String.format("%d.0", mDistance));
		mTextViewCalories.setText(String.valueOf(mCalories));
	}
	
	/**
	 * Each button's tag is a digit string, and 200 clears the field of the current page (0 is
	 * time, 1 is distance, anything else is calories). A digit is appended only while time or
	 * distance is below 10, or calories below 100, so they cap at two and three digits. For
	 * example, 5 then 3 gives 53 and a further 9 is ignored; calories of 99 then 9 gives 999.
	 */
	public void numberButtonPressed(View v){	
		int tag = Integer.valueOf((String)v.getTag());
		int currentPage = mPageScrollView.getCurrentPage();
		if(tag == 200){
			if(currentPage == 0){
				mMinute = 0;
			}
			else if (currentPage == 1){
				mDistance = 0;
			}
			else{
				mCalories = 0;
			}
		}else{
			if(currentPage == 0){
				if(mMinute < 10){
					mMinute = mMinute * 10 + tag;
				}
			}
			else if (currentPage == 1){
				if(mDistance < 10){
					mDistance = mDistance * 10 + tag;
				}
			}
			else{
				if(mCalories < 100){
					mCalories = mCalories * 10 + tag;
				}
			}
		}
		setDisplayValue();
	}
	
	public void doneButtonPressed(View v){	
		
		
		Intent intent = new Intent(this, ADProgramPage.class);
	
        Bundle mBundle = new Bundle();
        mBundle.putInt("Time_Minute", mMinute);
        // Distance is sent as a double, so the receiver must read it with getDouble.
        mBundle.putDouble("Distance", mDistance);
        mBundle.putInt("Calories", mCalories);
        mBundle.putInt("Profile", mProfile);
        intent.putExtras(mBundle);
        
		startActivity(intent);
		finish();
		System.gc();
	}
		

	/**
	 * Overrides the default, so pressing back does not finish this screen.
	 */
	@Override
	public void onBackPressed() {
	}

}
