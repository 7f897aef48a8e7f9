/*
 * Shows the twelve workout profiles as a cover flow, where bringing a tile to the centre and then
 * tapping it opens program settings for that profile. The cover flow listener supplies images and
 * titles by index from two parallel arrays. It records the centred tile in mCenter, and a tap
 * launches only when the tapped index equals it. The Bluetooth service comes from
 * ADTrainingFragment's static field, and it is disconnected before leaving either forward or back.
 * The orientation sensor is registered in onResume and released in onPause, and it flips the
 * screen between portrait and reverse portrait.
 */
package com.cynovia.iconsoleplusforphone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.iconsoleplusforphone.view.ADCoverFlowOpenGL;
import com.cynovia.iconsoleplusforphone.view.ADCoverFlowOpenGL.CoverFlowListener;

import java.util.List;

public class ADSelectProgram extends Activity implements SensorEventListener
{	
	ADBluetoothService  mADBluetoothService;
	ADFunction          mADFunction;

	private ADCoverFlowOpenGL 	mCoverFlow;
	/**
	 * Reset to 0 whenever a new tile is selected.
	 */
	int mSelect = 0;
	TextView mTextView;
	int mCenter = 0;
	/**
	 * Starts at 4, so the cover flow opens on the fifth profile ("Hill Cliff") when onCreate calls
	 * setSelection.
	 */
	int mSelectposition = 4; 
	private SensorManager sensorManager;

    /**
     * Index i here and in mString describes the same profile, so both arrays must keep the same
     * order, and mString needs at least as many entries as images.
     */
    Integer[] images = {
    		R.drawable.phone_program_profile_peak,
    		R.drawable.phone_program_profile_longitudinal_valley,
    		R.drawable.phone_program_profile_valley,
    		R.drawable.phone_program_profile_peak_hill,
    		R.drawable.phone_program_profile_hill_cliff,
    		R.drawable.phone_program_profile_high_land,
    		R.drawable.phone_program_profile_canyon,
    		R.drawable.phone_program_profile_hill_valley,
    		R.drawable.phone_program_profile_hills,
    		R.drawable.phone_program_profile_mountain,
    		R.drawable.phone_program_profile_high_land_valley,
    		R.drawable.phone_program_profile_high_land_longitudinal_valley  		
  	};
    
    String[] mString = {
    		"Peak",
    		"Longitudinal Valley",
    		"Valley",
    		"Peak Hill",
    		"Hill Cliff",
    		"High Land",
    		"Canyon",
    		"Hill Valley",
    		"Hills",
    		"Mountain",
    		"High Land Valley",
    		"High Land Longitudinal Valley"   		
  	};
	
	protected void SetSensor() 
	{
		// When the device reports no orientation sensor, nothing is registered and the screen
		// orientation never flips.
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

    // Flips between portrait and reverse portrait depending on the device pitch.
    public void onSensorChanged(SensorEvent event)
    {
  	  float[] values = event.values;

            // values[1] is the pitch in degrees. Between -1 and 1 no request is made, so the
            // current orientation is kept near flat.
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
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }  

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
		    			 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.phone_activity_adselect_program);
    mADFunction         = new ADFunction();
	// Shares the service instance held statically by ADTrainingFragment rather than creating one,
	// so that fragment must have set it first.
	mADBluetoothService = ADTrainingFragment.mADBluetoothService;
	mADFunction.SetADFunction(mADBluetoothService);

    mCoverFlow = (ADCoverFlowOpenGL) findViewById(R.id.coverFlowOpenGL1);

    mCoverFlow.setCoverFlowListener(new CoverFlowListener()
    {

        @Override
        public int getCount(ADCoverFlowOpenGL anotherCoverFlowOpenGl) {
            // The tile count follows images, and getImage indexes the same array, so positions run
            // from 0 to images.length - 1.
            return images.length;
        }


        @Override
        public Bitmap getImage(ADCoverFlowOpenGL anotherCoverFlowOpenGl, int position) {
            return BitmapFactory.decodeResource(getResources(), images[position]);
        }
		@Override
		public void tileOnTop(ADCoverFlowOpenGL anotherCoverFlowOpenGl,
				final int position) {
			// The label update is posted to the UI thread. The runnable reads mTextView when it
			// runs, and mTextView is assigned after the listener is installed.
			runOnUiThread(new Runnable(){
				public void run()
				{
					mTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
					mTextView.setText(mString[position]);
				}
			});
			System.out.println("AAA" + position);
			// Remembers the centred tile so that topTileClicked can tell a tap on the centre from
			// a tap on a side tile.
			mCenter = position;
		}
		@Override
		public void topTileClicked(ADCoverFlowOpenGL anotherCoverFlowOpenGl,
				int position) {
			System.out.println("BBB" + position);
			// A tap on a new tile scrolls it to the centre. For example, with tile 4 selected,
			// tapping 6 calls setSelection(6) and stores 6.
			if (position!=mSelectposition)
			{
				mCoverFlow.setSelection(position);
				mSelectposition = position;
				mSelect = 0;
			}
			// The activity launches only if the tapped index is already recorded as centred. In
			// the example, nothing launches unless mCenter is 6, so normally a second tap is
			// needed after tileOnTop reports 6.
			if (mCenter==position)
			{
				mADFunction.iConsoleDisconnect();
	            Intent mIntentADProgramPage = new Intent(ADSelectProgram.this, ADProgramSettingActivity.class);
	    		Bundle mBundle = new Bundle();
	    		// The receiving activity reads the chosen profile index under the key "Profile".
	    		mBundle.putInt       ("Profile", position);
	    		mIntentADProgramPage.putExtras(mBundle);
	    		startActivity(mIntentADProgramPage);
	            finish();	
	            System.gc();
			}	
		}
    });    

    mCoverFlow.setSelection(mSelectposition);
    mTextView=(TextView)findViewById(R.id.textView2);
	sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
  }

  
  public void onBackPressed() 
  {
		mADFunction.iConsoleDisconnect();

	    Intent intent = new Intent(ADSelectProgram.this, ADMainActivity.class);
	    // With CLEAR_TOP, any activities above an existing ADMainActivity are removed, so the user
	    // returns to it rather than stacking a new copy.
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
		finish();
        System.gc();

  }
}
