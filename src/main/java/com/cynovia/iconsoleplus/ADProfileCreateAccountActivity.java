/*
 * Sign-up screen: checks the three text fields locally, then posts the e-mail and password as JSON
 * through Register and reports the server's answer in a dialog. A successful sign-up returns to
 * the login screen through backBtnPressed. A progress HUD covers the request and is dismissed on
 * reply, on failure or on pause. mProgressHUD being null means no HUD is showing.
 */
package com.cynovia.iconsoleplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cynovia.iconsoleplus.adapi.Register;
import com.cynovia.iconsoleplusforphone.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up screen: creates an account from an e-mail and a password.
 *
 */
public class ADProfileCreateAccountActivity extends Activity {

	
	/**
	 * Holds the activity so the anonymous dialog and HTTP callbacks can use it as a context where
	 * `this` would be the callback object.
	 */
	Activity mContext = null;
	
	/**
	 * Each dismiss path also sets this to null, so a later path finds nothing to dismiss.
	 */
	ProgressHUD mProgressHUD = null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adprofile_create_account);
		
		mContext = this;
		
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}

	/**
	 * The hardware back key is ignored; this screen is left only through backBtnPressed.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	/**
	 * The view argument is never read, which lets the success dialog call this with null.
	 */
	public void backBtnPressed(View view) {
		
		Intent mIntent = new Intent(mContext, ADProfileLoginActivity.class);
		startActivity(mIntent);
		finish();
		System.gc();
		
	}
	
	public void signUpBtnPressed(View view) {
		

		EditText acc = (EditText) findViewById(R.id.signup_account_edittext);
		EditText psw = (EditText) findViewById(R.id.signup_password_edittext);
		EditText psw2 = (EditText) findViewById(R.id.signup_confirm_password_edittext);
		
		final String acc_str = acc.getEditableText().toString();
		final String psw_str = psw.getEditableText().toString();
		String psw2_str = psw2.getEditableText().toString();
		
		// Emptiness is checked before matching: "abc" and "abd" pass this test and fail the next.
		// Text is not trimmed, so a single space counts as filled in.
		if (acc_str == null||
			acc_str.length() == 0 ||
			psw_str == null ||
			psw_str.length() == 0 ||
			psw2_str == null ||
			psw2_str.length() == 0) {


			AlertDialog.Builder alert = new AlertDialog.Builder(this);

	        alert.setTitle("Error");
	        alert.setMessage("Account and Password should not be empty.");
	        
	        OnClickListener OkClick = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
				
			};
	        
	        alert.setNeutralButton("OK", OkClick);
	        alert.show();
		
			
		}else if (psw_str.equals(psw2_str) == false) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);

	        alert.setTitle("Error");
	        alert.setMessage("Passwords are not match.");
	        
	        OnClickListener OkClick = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
				
			};
	        
	        alert.setNeutralButton("OK", OkClick);
	        alert.show();
			
			
		}else{


			mProgressHUD = ProgressHUD.show(mContext, "Loading...", true, false, null);
			
			JSONObject profile = new JSONObject();
			try {
				profile.put("email", acc_str);
				profile.put("pswd", psw_str);
			} catch (JSONException e1) {

			}
			
			// Both callbacks dismiss the HUD before doing anything else.
			new Register().apply(profile, null, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject response) {

					if (mProgressHUD != null) {
						mProgressHUD.dismiss();
						mProgressHUD = null;
					}
					
					try {

						// A missing or non-boolean "success" throws JSONException, which is
						// swallowed, so no dialog appears. Any false result is reported as an
						// e-mail already in use.
						boolean b_success = response.getBoolean("success");
						response.optString("message");
						
						if (b_success) {
						

							AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

					        alert.setTitle("Info");
					        alert.setMessage("Success to sign up.");
					        
					        OnClickListener OkClick = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									// After the user confirms, the screen returns to the login
									// activity and finishes.
									backBtnPressed(null);
									
								}
								
							};
					        
					        alert.setNeutralButton("OK", OkClick);
					        alert.show();
							
						} else {

							AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

					        alert.setTitle("Error");
					        alert.setMessage("This e-mail has been used.");
					        
					        OnClickListener OkClick = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
								
							};
					        
					        alert.setNeutralButton("Try another e-mail.", OkClick);
					        alert.show();
							
						}
						
						
					} catch (JSONException e) {

					}

				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {

					if (mProgressHUD != null) {
						mProgressHUD.dismiss();
						mProgressHUD = null;
					}
					
					// A network or HTTP failure shows only this toast; the entered fields stay as
					// they were.
					Toast.makeText(mContext, "Fail to contact server.", Toast.LENGTH_LONG).show();
					
				}
			});
			
		} 		
	}	
	
	@Override
	public void onPause() {
		
		// Dismissing on pause keeps the HUD from outliving the window. A reply that arrives later
		// finds null and skips its own dismiss.
		if (mProgressHUD != null) {
			mProgressHUD.dismiss();
			mProgressHUD = null;
		}
		
		super.onPause();
	}
	
}
