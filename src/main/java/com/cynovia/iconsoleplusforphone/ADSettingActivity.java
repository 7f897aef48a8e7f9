/*
 * Settings screen where the user picks the distance unit, opens the profile editor and sees a
 * machine icon. The unit toggle writes the choice three ways: the ADSettings distance unit (0 or
 * 1, then saved), PreferenceHelper's metric flag, and the "mpUnit" shared preference. The last of
 * these is what ADSettingFragment later puts into the motion-planning URL. onResume registers the
 * orientation sensor, keeps the screen on, and refreshes the toggle and icon from ADSettings.
 * onPause unregisters the sensor.
 */
package com.cynovia.iconsoleplusforphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.List;

public class ADSettingActivity extends Activity implements SensorEventListener 
{
	private ToggleButton mToggleButtonUnit = null;
	private ImageView    mImageViewMachineIcon = null;
	private SensorManager sensorManager;
	
	protected void SetSensor() 
	{
		List<Sensor> sensors = 	sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if ((sensors.size() > 0)) 
		{
           	sensorManager.registerListener(this, sensors.get(0),
					SensorManager.SENSOR_DELAY_NORMAL);
		}		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	    
     public void onSensorChanged(SensorEvent event) 
     {
     	float[] values = event.values;  
            // values[1] is the orientation sensor's pitch in degrees. Outside ±1 it selects
            // reverse or normal portrait, and inside that band it leaves the orientation as is.
            if (values[1] > 1.0f)
            {
                setRequestedOrientation(
                  ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
            else if (values[1] < -1.0f)
            {
                setRequestedOrientation(
                  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
         
     }    

  @Override
  protected void onResume()
  {
		super.onResume();
		SetSensor();
		// The keep-screen-on flag is only added here, so it is applied again each time the
		// activity resumes.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    // Runs after the listener is set in onCreate. If the stored unit differs from the toggle's
	    // state, setChecked fires onCheckedChanged, which saves the same value back.
	    setDisplayValue();
  }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }  
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);        
    setContentView(R.layout.phone_activity_adsetting);
    
    Button buttonProfile = (Button)findViewById(R.id.buttonProfile);    
    buttonProfile.setOnClickListener(new Button.OnClickListener() 
    {         
		@Override
        public void onClick(View v) 
        {
		   Intent intent = new Intent(ADSettingActivity.this, ADProfileActivity.class);
		   startActivity(intent);       
        }
    });
    
    mToggleButtonUnit = (ToggleButton)findViewById(R.id.toggleButtonUnit);
    mToggleButtonUnit.setOnCheckedChangeListener(new OnCheckedChangeListener()
    {  
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        {
    	    // A checked toggle means imperial and stores 1; unchecked stores 0. The toggle's own
    	    // state is read rather than the isChecked argument, and both hold the same value here.
    	    ADSettings.getInstance().setDistanceUnit(
    	    		    (mToggleButtonUnit.isChecked())?1:0);  
    	    // Saves before the preference values below are written, so ADSettings is persisted
    	    // even though the metric flag and "mpUnit" are updated afterwards.
    	    ADSettings.getInstance().save(ADSettingActivity.this, null);

    	    if (!mToggleButtonUnit.isChecked()) 
    	    {
    	      	PreferenceHelper.getInstance().setIsMetric(true);
    	       	SharedPreferences settings = getSharedPreferences("mpUnit", Context.MODE_PRIVATE); 
    	       	// Metric is stored as a single space and imperial as "1". ADSettingFragment reads
    	       	// this key with a space as its default, so a missing value also means metric.
    	       	settings.edit().putString("mpUnit", " ").commit();
			}
			else
			{
				// Is Imperial
	       	   	PreferenceHelper.getInstance().setIsMetric(false);
	           	SharedPreferences settings = getSharedPreferences("mpUnit", Context.MODE_PRIVATE);
	           	settings.edit().putString("mpUnit", "1").commit();
			}   	    

        }   
    }); 
    
	mImageViewMachineIcon = (ImageView)findViewById(R.id.imageViewMachineIcon);

    Button buttonMachineType = (Button)findViewById(R.id.buttonMachineType);    
    buttonMachineType.setOnClickListener(new Button.OnClickListener() 
    {         
		@Override
        public void onClick(View v) 
        {
        }
    });    
    sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);  	   
  }

  private void setDisplayValue()
  {
	  // The toggle is checked for any stored unit other than ADSettings.DistanceUnitKM, so an
	  // unrecognised value shows as imperial.
	  mToggleButtonUnit.setChecked((ADSettings.getInstance().getDistanceUnit()!=ADSettings.DistanceUnitKM)?true:false);

	  int nMachineType = ADSettings.getInstance().getMachineType();
	  // Only type 0 shows the bike icon. Every other value, including unexpected ones, shows the
	  // elliptical icon.
	  if (nMachineType== 0)
	  {
		  mImageViewMachineIcon.setImageResource(R.drawable.phone_setting_icon_bike);
	  }else{
		  mImageViewMachineIcon.setImageResource(R.drawable.phone_setting_icon_elliptical);
	  }	  
  }
  
}
