/*
 * Registration screen: it reads an account email and two password fields, checks them on the
 * device, then sends the email and password as a JSON object through ADRegister and reports the
 * reply in dialogs. While resumed it follows the orientation sensor to switch between portrait and
 * reverse portrait, and it keeps the screen on. A progress overlay held in mProgressHUD covers the
 * network call. onPause and both response callbacks dismiss it and set the field to null, so
 * whichever runs first dismisses it and the others skip it.
 */
package com.cynovia.iconsoleplusforphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cynovia.iconsoleplusforphone.adapi.ADRegister;
import com.cynovia.iconsoleplusforphone.view.ADProgressHUD;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ADProfileCreateAccountActivity extends Activity implements SensorEventListener {
	
    private SensorManager sensorManager;
	Activity mContext = null;
	ADProgressHUD mProgressHUD = null;
    
    /**
     * Registers only for the first orientation sensor the device reports, and only if there is
     * one. onPause unregisters it, so each resume is matched by one pause.
     */
    protected void SetSensor() {
    	
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if (sensors.size() > 0) {
			sensorManager.registerListener(this, sensors.get(0),
					SensorManager.SENSOR_DELAY_NORMAL);
		}

    }
    
    @Override
    protected void onPause(){
    	// Dismissing here keeps the overlay from outliving the visible window. Setting the field
    	// to null stops the response callbacks from dismissing it a second time.
    	if(mProgressHUD != null){
    		mProgressHUD.dismiss();
    		mProgressHUD = null;
    	}
    	super.onPause();
    	sensorManager.unregisterListener(this);
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		float[] values = event.values;
		
		// values[1] is the pitch in degrees. Beyond one degree either way it selects reverse
		// portrait or portrait, and readings between -1 and 1 leave the orientation as it is; for
		// example, 3.5 gives reverse portrait.
		if(values[1] > 1.0f){
			ADProfileCreateAccountActivity.this.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}else if(values[1] < -1.0f){
			ADProfileCreateAccountActivity.this.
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
		setContentView(R.layout.phone_activity_adprofile_create_account);
		mContext = this;
		
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		sensorManager = (SensorManager) this
				.getSystemService(android.content.Context.SENSOR_SERVICE);
	}

	/**
	 * Goes back to the login screen by starting it and finishing this one. The success dialog
	 * calls it with null, so it must never use its View argument.
	 */
	public void backBtnPressed(View v){
		Intent mIntent = new Intent(mContext, ADProfileLoginActivity.class);
		startActivity(mIntent);
		finish();
		System.gc();
	}
	
	
	public void signUpBtnPressed(View v){
		EditText acc = (EditText)findViewById(R.id.editTextAccount);
		EditText psw = (EditText)findViewById(R.id.editTextPassword);
		EditText psw2 = (EditText)findViewById(R.id.editTextConfirmPassword);
		String acc_str = acc.getEditableText().toString();
		String psw_str = psw.getEditableText().toString();
		String psw2_str = psw2.getEditableText().toString();
		
		// All three fields must be non-empty. Whitespace counts as content, so "  " passes this
		// check.
		if ((acc_str == null) || (acc_str.length() == 0) || (psw_str == null) || (psw_str.length() == 0) || (psw2_str == null) || (psw2_str.length() == 0)) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Error");
				alert.setMessage("Account and Password should not be empty.");
				OnClickListener OkClick = new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};
				alert.setNeutralButton("OK", OkClick);
				alert.show();
				return;
		}
		
		// Reached only with non-empty fields. The comparison is case-sensitive, so "Abc" and "abc"
		// are rejected.
		if (!psw_str.equals(psw2_str)) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Error");
				alert.setMessage("Passwords are not match.");
				OnClickListener OkClick = new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};
				alert.setNeutralButton("OK", OkClick);
				alert.show();
				return;
		}

		
		
		mProgressHUD = ADProgressHUD.show(mContext, "Loading...",
				true, false, null);
		
		JSONObject profile = new JSONObject();
		
		// The JSON keys are "email" and "pswd"; the confirmation field is not sent.
		try {
			profile.put("email", acc_str);
			profile.put("pswd", psw_str);
		} catch (JSONException e1) {
		}
		
		new ADRegister().apply(profile, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				
				if(mProgressHUD != null){
					mProgressHUD.dismiss();		
					mProgressHUD = null;
				}
				
				try {
					// getBoolean throws if "success" is missing or is not a boolean. That falls
					// into the empty catch, and no dialog is shown.
					boolean b_success = response.getBoolean("success");
					String message = response.optString("message");
					if(b_success){
						AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
						alert.setTitle("Info");
						alert.setMessage("Your account has been made, please verify it by clicking the activation link that has been send to your email.");
						OnClickListener OkClick = new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								backBtnPressed(null);
								return;
							}
						};
						alert.setNeutralButton("OK", OkClick);
						alert.show();
					}
					else{
						// Any false success is shown as an address already in use, whatever the
						// server's message says.
						AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
						alert.setTitle("Error");
						alert.setMessage("This e-mail has been used.");
						OnClickListener OkClick = new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						};
						alert.setNeutralButton("Try another e-mail.", OkClick);
						alert.show();
					}
				} 
				catch (JSONException e1) {
				}
	    	}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse){
				// On a network or HTTP failure the overlay is dismissed and a toast is shown. The
				// form keeps its input, so the user can press sign up again.
				if(mProgressHUD != null){
					mProgressHUD.dismiss();
					mProgressHUD = null;
				}
				Toast.makeText(mContext, "Fail to contact server.", Toast.LENGTH_LONG).show();
			}

		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
