/*
 * Offers three iRoute choices: planned route, favorite route and MapMyFitness route. Each choice
 * sets ADSportData.TrainingType, clears ADTrainingFragment.routeFavorite, opens
 * ADGymCenterMapActivity and finishes this screen. onCreate borrows the ADFunction and
 * ADBluetoothService held in static fields of ADTrainingFragment and binds them together. On each
 * resume the service state either enables the choices or disables them and shows a warning that
 * leads back to ADMainActivity. An orientation sensor, registered in onResume and released in
 * onPause, switches between portrait and reverse portrait.
 */
package com.cynovia.iconsoleplusforphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.mapmyfitness.mmdk.Mmdk;

import java.util.List;

public class ADGymiRouteActivity extends Activity implements SensorEventListener {

	private ADFunction mADFunction;
	private ADBluetoothService mADBluetoothService;

	private View mButtonBack;
	private View mButtonPlanRoute;
	private View mButtonFavorites;
	private View mButtonMMF;

	private AlertDialog mMsgDialog;

	/**
	 * Registers this activity for orientation sensor updates, if such a sensor exists.
	 */
	protected void SetSensor() {
		
		// Only the first orientation sensor is used; on a device with none, no listener is
		// registered and this code never requests an orientation.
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

		// For TYPE_ORIENTATION, values[1] is the pitch in degrees. Pitch 5 requests reverse
		// portrait and -5 requests portrait, while anything from -1 to 1 leaves the last request
		// in place, so a device lying nearly flat does not switch.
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
		
		// This check runs on every resume, so a connection lost while the screen was paused
		// disables the buttons on return.
		if (mADFunction.getServiceState() != ADFunction.ServiceState.StateConnected )
		{
			mButtonPlanRoute.setEnabled(false);
			mButtonFavorites.setEnabled(false);
			mButtonMMF.setEnabled(false);

			ShowMsgDialog();
		}
		else
		{
			mButtonPlanRoute.setEnabled(true);
			mButtonFavorites.setEnabled(true);

	        // MMF is enabled only when Mmdk reports a logged-in user, even while the machine is
	        // connected.
	        mButtonMMF.setEnabled(Mmdk.isUserLoggedIn());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_activity_adgym_iroute);
		
		mButtonBack = findViewById(R.id.button_back);
		mButtonPlanRoute = findViewById(R.id.button_plan_route);
		mButtonFavorites = findViewById(R.id.button_favorite);
		mButtonMMF = findViewById(R.id.button_mmf);
		
		TextView textViewiRoute = (TextView)findViewById(R.id.textView_iRoute);
		TextView textViewinfo = (TextView)findViewById(R.id.textView_info);
		textViewiRoute.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));	
		textViewinfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));

		// These static fields must be set before this activity starts; if mADFunction is null, the
		// next line throws NullPointerException.
		mADFunction = ADTrainingFragment.mADFunction;
		mADBluetoothService = ADTrainingFragment.mADBluetoothService;
		
		mADFunction.SetADFunction(mADBluetoothService);

		// Starts disabled; onResume, which runs after onCreate, sets its final state.
		mButtonMMF.setEnabled(false);
		
		mButtonBack.setOnClickListener(new View.OnClickListener()
				{
					@Override
		            public void onClick(View v)
		            {
		                onBackPressed();
		            }
				});
		
		mButtonPlanRoute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ADSportData.TrainingType = ADSportData.TrainingTypeIRoute;
				// Clears any route held in ADTrainingFragment.routeFavorite before the map
				// activity starts.
				ADTrainingFragment.routeFavorite = null;
				Intent intent = new Intent(ADGymiRouteActivity.this, ADGymCenterMapActivity.class);
				startActivity(intent);

				// Finished so that backing out of the map screen does not return here.
				ADGymiRouteActivity.this.finish();
			}
		});
		
		mButtonFavorites.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ADSportData.TrainingType = ADSportData.TrainingTypeIRouteFavorite;
				ADTrainingFragment.routeFavorite = null;
				Intent intent = new Intent(ADGymiRouteActivity.this, ADGymCenterMapActivity.class);
				startActivity(intent);

				ADGymiRouteActivity.this.finish();
			}
		});

		// Must be assigned here, because onResume calls SetSensor, which uses it right after
		// onCreate.
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	}
	
	@Override
    public void onBackPressed() 
	{
        this.finish();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		System.gc();
	}

	/**
	 * No listener is attached to mButtonMMF in this class; this public method takes a single View,
	 * the signature a layout onClick attribute requires.
	 */
	public void mmfBtnPressed(View view) {

		ADTrainingFragment.routeFavorite = null;
		ADSportData.TrainingType = ADSportData.TrainingTypeIRouteMMF;
		Intent intent = new Intent(this, ADGymCenterMapActivity.class);
		startActivity(intent);

		this.finish();
		System.gc();
	}

	private SensorManager sensorManager;

	

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}	
	
	private void ShowMsgDialog()
    {
        // onResume can run many times while disconnected; this check stops a second warning from
        // stacking on one still showing, using the dialog kept in mMsgDialog.
        if (mMsgDialog != null && mMsgDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
        MyAlertDialog.setTitle(R.string.warning);
        MyAlertDialog.setMessage(R.string.please_connect_a_device);
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Go to Menu Page
                Intent intent = new Intent(ADGymiRouteActivity.this, ADMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                ADGymiRouteActivity.this.finish();

                System.gc();
            }
        };
        MyAlertDialog.setNeutralButton(R.string.ok, OkClick);
        MyAlertDialog.setCancelable(false);
        mMsgDialog = MyAlertDialog.show();
    }
}
