/*
 * Displays and edits a user profile held in the ADSettings singleton, and syncs it through
 * ADSettings.save and the shared ADSession. onCreate wires the views and loadData fills them from
 * ADSettings; onResume refreshes the login state and the data again, so returning to this screen
 * shows current values. buttonEditPressed unlocks the fields and buttonDonePressed locks them and
 * uploads, with the save callback racing a five-second timer through mUpLoadSuccess and
 * mProgressHUD. Birthday, weight and height are picked in wheel dialogs whose item indexes map to
 * values by fixed offsets, and photos come back through onActivityResult. The activity also
 * follows device tilt, opens two external apps, and handles backend logout and a separate Mmdk
 * login.
 */
package com.cynovia.iconsoleplusforphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynovia.iconsoleplusforphone.ADSettings.ADSettingsSyncCallback;
import com.cynovia.iconsoleplusforphone.adapi.ADPullWorkoutFromIConsole;
import com.cynovia.iconsoleplusforphone.adapi.ADSession;
import com.cynovia.iconsoleplusforphone.adapi.ADSession.ResponseCallback;
import com.cynovia.iconsoleplusforphone.adapi.ADSessionState;
import com.cynovia.iconsoleplusforphone.view.ADProgressHUD;
import com.facebook.Session;
import com.mapmyfitness.mmdk.Mmdk;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ADProfileActivity extends Activity implements SensorEventListener {
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * REQUEST_OAUTH is also handed to Mmdk.loginUser, so that login's result arrives there too.
	 */
	private final static int IMAGE_PICK_RESULT_CODE = 10001;
	private final static int IMAGE_CAPTURE_RESULT_CODE = 10002;
	private final static int REQUEST_OAUTH = 20010;
	/**
	 * Registered in onResume through SetSensor and unregistered in onPause, so orientation events
	 * arrive only while the activity is in the foreground.
	 */
	private SensorManager sensorManager;
	
	
	
	
	/**
	 * Package names of the two external apps opened from the profile links; each is also checked
	 * with appInstalledOrNot to choose that link's background.
	 */
	String packegname01 = "changyow.giant.com.fit_hi_way";
	String packegname = "com.kinomap.fitness";
	
	
	
	protected void SetSensor() {
		// Only the first orientation sensor is used; on a device with none the list is empty, no
		// listener is registered, and the screen keeps its default orientation.
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if(sensors.size()>0){
			sensorManager.registerListener(this, sensors.get(0),SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onSensorChanged(SensorEvent event) {
		// For TYPE_ORIENTATION, values[1] is the pitch in degrees. Above +1 the screen turns to
		// reverse portrait and below -1 to normal portrait; between -1 and +1 the current
		// orientation is kept, so a phone lying flat does not flip back and forth. Example: pitch
		// 30 gives reverse portrait, -30 gives portrait, 0.5 changes nothing.
		float[] values = event.values;
		
		if (values[1] > 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		else if (values[1] < -1) {
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		

		SetSensor();
		
		
		// Keeps the screen on while visible. Session state is applied before the fields are
		// refilled, so the login/logout buttons and the MMF icon match the session when loadData
		// runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		onSessionStateChanged();
		
		loadData();
		

		
	}	
	
	// ADSession
	private TextView mTextViewName = null;
	private TextView mTextViewBirthday = null;
	private TextView mTextViewWeight = null;
	private TextView mTextViewHeight = null;
	private TextView mTextViewAccount = null;
	private TextView mTextViewAge = null;
	private ToggleButton mToggleButtonGender = null;
	private Button mButtonEdit = null;
	private Button mButtonDone = null;
	private Button mButtonLogin = null;
	private Button mButtonLogout = null;
	private Button mButtonCamera = null;
	private ImageView mImageViewPhoto = null;
	private ADProgressHUD mProgressHUD = null;
	/**
	 * Set true by either save callback; timerTask reads it after five seconds to decide whether
	 * the upload timed out. mProgressHUD is nulled by whichever side dismisses it first, so only
	 * one of them can show the timeout or failure dialog.
	 */
	private boolean mUpLoadSuccess = false;
	private TextView mToggleButtonFemale = null;
	private TextView mToggleButtonMale = null;
	ImageView mMMFIcon;
	
	
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.phone_activity_adprofile);
		
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		
		mTextViewAccount = (TextView) findViewById(R.id.textViewAccountContext);
		mTextViewName = (TextView) findViewById(R.id.textViewNameContext);
		mTextViewBirthday = (TextView) findViewById(R.id.textViewBirthdayContext);
		mTextViewWeight = (TextView) findViewById(R.id.textViewWeightContext);
		mTextViewHeight = (TextView) findViewById(R.id.textViewHeightContext);
		mTextViewAge = (TextView) findViewById(R.id.textViewAge);
		
		mToggleButtonFemale = (TextView) findViewById(R.id.toggleButtonFemale);
		mToggleButtonMale = (TextView) findViewById(R.id.toggleButtonMale);
		// Both gender labels start hidden; loadData then shows the one that matches the stored
		// gender through setGenderShow.
		mToggleButtonFemale.setVisibility(View.INVISIBLE);
		mToggleButtonMale.setVisibility(View.INVISIBLE);
		
		mToggleButtonGender = (ToggleButton) findViewById(R.id.toggleButtonGender);
		
		mSession = ADSession.sharedSession(getApplicationContext());
		
		mToggleButtonGender.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means male: the toggle stores 1 when checked and 0 otherwise, matching
				// loadData, which checks the toggle when getGender() is 1.
				ADSettings.getInstance().setGender(isChecked?1:0);
				setGenderShow(isChecked);
			}
		});
		
		mButtonEdit = (Button) findViewById(R.id.buttonEdit);
		mButtonDone = (Button) findViewById(R.id.buttonDone);
		mButtonLogin = (Button) findViewById(R.id.buttonLogin);
		mButtonLogout = (Button) findViewById(R.id.buttonLogout);
		mButtonCamera = (Button) findViewById(R.id.buttonCamera);
		mImageViewPhoto = (ImageView) findViewById(R.id.imageViewPhoto);
		mMMFIcon = (ImageView) findViewById(R.id.profile_mmf_btn);
		// The MMF icon stays disabled until onSessionStateChanged or the login callback sees an
		// open session; its image follows the Mmdk login state separately.
		mMMFIcon.setEnabled(false);
		mmfUserLogged();
	    
	    mSession = ADSession.sharedSession(getApplicationContext());
	    loadData();		
	    
	  //kmpw10------------------------------------------------------	    
	    sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
	    
	    
	 	RelativeLayout RelativeLayoutkmpw10;
	    RelativeLayoutkmpw10 = (RelativeLayout) findViewById(R.id.RelativeLayoutkmpw10);
		RelativeLayoutkmpw10.setOnClickListener(new OnClickListener() {
			

			
			@Override
			public void onClick(View arg0) {
				
				
				try{
					// getLaunchIntentForPackage returns null when the app is not installed, and
					// startActivity(null) throws. The catch then tries the store's market: URI,
					// and if no app handles that URI the second catch opens the store web page.
					Intent intent = getPackageManager().getLaunchIntentForPackage(packegname);
					startActivity(intent);
					
				}catch (Exception e){
					
					try {
						Uri uri = Uri.parse("market://details?id=" + packegname);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					    startActivity(intent);
					} catch (Exception e1) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packegname));
						startActivity(intent);
					} 
				}
			}
		});
		
		// An installed app gets the profile_link_oact background; otherwise the background set in
		// the layout stays.
		if(appInstalledOrNot(packegname)){
			RelativeLayoutkmpw10.setBackgroundResource(R.drawable.profile_link_oact);
		}
		
	    
	  //fit_high-------------------------------------------------------------
		RelativeLayout fithiwaybg;
	    fithiwaybg = (RelativeLayout) findViewById(R.id.fithiwaybg);
	    fithiwaybg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				try{
					Intent intent = getPackageManager().getLaunchIntentForPackage(packegname01);
					startActivity(intent);
					
				}catch (Exception e){
					
					try {
						Uri uri = Uri.parse("market://details?id=" + packegname01);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					    startActivity(intent);
					} catch (Exception e1) {
						// When the default locale's country is CN, in any letter case, the last
						// fallback opens a separate download page instead of the store web page.
						if (!Locale.getDefault().getCountry().toUpperCase().equals("CN") && !Locale.getDefault().getCountry().equals("zh-CN")){
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packegname01));
							startActivity(intent);
						}else{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shouji.baidu.com/software/11323339.html"));
							startActivity(intent);
						}
					} 
				}
			}
		});
	    
	    if(appInstalledOrNot(packegname01)){
	    	fithiwaybg.setBackgroundResource(R.drawable.profile_link_oact);
		}
		
	  
	}
	
	private boolean appInstalledOrNot(String uri) {
		PackageManager packageManager = getPackageManager();
		boolean app_installed = false;
		try {
		// Any package that is found counts as installed; only NameNotFoundException yields false,
		// and other exceptions propagate to the caller.
		packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
		app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed ;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 儲存 Activity State
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Edit mode is recorded by whether Done is visible, because buttonEditPressed and
		// buttonDonePressed swap the Edit and Done buttons.
		outState.putBoolean("editable", mButtonDone.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * 還原 Activity State
	 */
	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		// Re-enters edit mode by calling the click handler with a null view, which it ignores; a
		// missing key reads as false and leaves the fields locked.
		boolean editable = outState.getBoolean("editable");
		if (editable) {
			buttonEditPressed(null);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		
	}
	
	public void buttonEditPressed(View view) {
		// Only the name is an editable text field; birthday, weight and height become clickable so
		// that their OnPressed handlers open the wheel dialogs. buttonDonePressed reverses each of
		// these settings.
		mTextViewName.setEnabled(true);			
		mTextViewBirthday.setClickable(true);			
		mTextViewWeight.setClickable(true);			
		mTextViewHeight.setClickable(true);			
		mToggleButtonGender.setClickable(true);
    	mButtonEdit.setVisibility(View.INVISIBLE);
    	mButtonDone.setVisibility(View.VISIBLE);
		mButtonCamera.setEnabled(true);
	}
	
	public void buttonDonePressed(View view) {
		mUpLoadSuccess = false;
		// The HUD stays up until a save callback or the five-second timer dismisses it.
		// mUpLoadSuccess is reset first, so a previous upload's success cannot silence this
		// upload's timeout.
		mProgressHUD = ADProgressHUD.show(this, "Uploading...", true, false, null);
		
		// Only the name is copied here; birthday, weight, height, gender and photo were already
		// written to ADSettings when they were chosen, so save sends all of them together.
		ADSettings.getInstance().setName(mTextViewName.getText().toString());

		mTextViewName.setEnabled(false);			
		mTextViewBirthday.setClickable(false);			
		mTextViewWeight.setClickable(false);			
		mTextViewHeight.setClickable(false);			
		mToggleButtonGender.setClickable(false);
    	mButtonEdit.setVisibility(View.VISIBLE);
    	mButtonDone.setVisibility(View.INVISIBLE);
		mButtonCamera.setEnabled(false);
		// Timeout guard: after 5000 ms timerTask checks mUpLoadSuccess on the UI thread and shows
		// the timeout dialog if neither callback has arrived yet.
		Timer timer = new Timer(); 
	    timer.schedule(new timerTask(), 5000);
	    
		ADSettings.getInstance().save(this, new ADSettingsSyncCallback () {
			public void callOnFinish(ADSettings settings) {
				mUpLoadSuccess = true;
				if (mProgressHUD != null) {
					mProgressHUD.dismiss();
					mProgressHUD = null;
				}
			}
			
			public void callOnFail() {
				// Failure also sets the flag so that the timer stays quiet. The failure dialog
				// appears only if the HUD is still up, meaning the timer has not already reported
				// a timeout.
				mUpLoadSuccess = true;
				System.out.println("callOnFail");
				if (mProgressHUD != null) {
					mProgressHUD.dismiss();
					mProgressHUD = null;
					ShowNetworkConnectFailDialog();
				}			
			}
		});
	}
		
	public void buttonLoginPressed(View view) {
		
		showUserLoginView();
		
	}
	
	private void showUserLoginView() {
		
		// Replaces this screen with the login activity instead of stacking on top of it, so Back
		// from the login screen does not return here.
		Intent mIntent = new Intent(this, ADProfileLoginActivity.class);		
		startActivity(mIntent);
		this.finish();
		System.gc();
		
	}
	
	/**
	 * Session 換狀態
	 */
	private void onSessionStateChanged() {
		
		// With an open session, login is hidden, logout is shown, user data is refreshed without a
		// callback, and the MMF icon is enabled. Otherwise the MMF icon keeps whatever enabled
		// state it already had.
		if (mSession.getSessionState() == ADSessionState.OPENED) {
			mButtonLogin.setVisibility(View.INVISIBLE);
			mButtonLogout.setVisibility(View.VISIBLE);
			mSession.getUserData(null);

			mMMFIcon.setEnabled(true);
		}
		else {
			mButtonLogin.setVisibility(View.VISIBLE);
			mButtonLogout.setVisibility(View.INVISIBLE);
		}
		
	}
	
	public void buttonLogoutPressed(View view)
	{
		
        // Clears the saved account and password in the GiantIC preferences, committing each one
        // separately. The Facebook session is then closed before the backend logout starts.
        String GiantIC = "GiantIC";
		SharedPreferences settings = getSharedPreferences(GiantIC, 0);
		settings.edit().putString("acc_str", "").commit();
		settings.edit().putString("psw_str", "").commit();			
		
		// 先球除 facebook Session
		Session fbSession = Session.getActiveSession();
		if (fbSession != null) {
			fbSession.closeAndClearTokenInformation();
		}
		
		// 在登出 iCon+ 後台
		mSession.logout(new ResponseCallback() {
			
			// The UI and data reset only once the session reports closed: resetData followed by
			// loadData blanks the fields, and the workouts pulled from the console are cleared.
			public void call(ADSession session, JSONObject response) {
				if (session.getSessionState().isClosed()) {
					onSessionStateChanged();
					ADSettings.getInstance().resetData();
					loadData();
					ADPullWorkoutFromIConsole.sharedSession(ADProfileActivity.this).claerWorkout();
				}
			}
		});
		
		// The MMF icon is disabled at once rather than in the callback, and the Mmdk login ends
		// regardless of how the backend logout turns out.
		mMMFIcon.setEnabled(false);
		
		//mmf
		Mmdk.logoutUser();
		mmfUserLogged();
	}
	
	public void buttonCameraOnPressed(View view) {
		// The camera button, enabled only in edit mode, offers its choices through the options
		// menu built in onCreateOptionsMenu.
		openOptionsMenu();
	}
	
	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Item ids 0 and 1 are the cases that onOptionsItemSelected switches on.
		menu.add(0, 0, 0, "Take a photo");
		menu.add(0, 1, 1, "Pick a photo from camera roll");
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int item_id = item.getItemId();
		
		switch (item_id) {
		case 0:
	        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(takePictureIntent, IMAGE_CAPTURE_RESULT_CODE);			
			break;
			
		case 1:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, IMAGE_PICK_RESULT_CODE);
			break;
		}
		
		// Returns true for every item, including unknown ids, which marks the selection as
		// handled.
		return true;
		
	}
	
	private void loadData() {
		
		mTextViewName.setText(ADSettings.getInstance().getName());
		mTextViewAccount.setText(ADSettings.getInstance().getAccount());
		
		Date date = ADSettings.getInstance().getBirthday();
		if (date != null) {
			// The birthday is shown as yyyy/MM/dd, for example 1985/03/07; a null birthday shows
			// an empty text.
			SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy/MM/dd");
			String dateStr = simpleDate.format(date);
			mTextViewBirthday.setText(dateStr);
		}
		else {
			mTextViewBirthday.setText("");
		}
		
		float weight = ADSettings.getInstance().getWeight();
		
		// A weight of exactly 0 counts as unset and is shown blank. The unit follows the distance
		// unit: km means kg, anything else means lb. Example: 70.6 with km shows "71 kg" after
		// Math.round.
		if (weight != 0.0f) {
			
			String weight_unit_str = null;
			
			if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
				weight_unit_str = getString(R.string.kgs);
			}
			else {
				weight_unit_str = getString(R.string.lbs);
			}
			
			String weightText = String.format("%d %s", Math.round(weight), weight_unit_str);
			mTextViewWeight.setText(weightText);
		}
		else {
			mTextViewWeight.setText("");
		}
		
		mToggleButtonGender.setChecked(ADSettings.getInstance().getGender() == 1);
		setGenderShow(ADSettings.getInstance().getGender() == 1);
		
		float height = ADSettings.getInstance().getHeight();
		
		if (height != 0.0f) {
			
			if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
				height = Math.round(height);
				String heightText = String.format("%d " +getString(R.string.cm), (int) height);
				mTextViewHeight.setText(heightText);
			}
			else {
				// Imperial height is stored as feet with a fraction: 5.5833 gives feet 5 and
				// inches round(0.5833*12)=7, shown as 5'7". Metric height is rounded to whole
				// centimetres before it is formatted.
				int feet = (int) height;
				int inches = Math.round((height - feet) * 12);
				String heightText = String.format("%d'%d\"", feet, inches);
				mTextViewHeight.setText(heightText);
			}
		}
		else {
			mTextViewHeight.setText("");
		}

		mTextViewAge.setText(ADSettings.getInstance().getAgeString());

		Bitmap photoBitmap = ADSettings.getInstance().getPhoto();
		
		if (photoBitmap != null) {
			
	    	int photoWidth = photoBitmap.getWidth();
	    	int photoHeight = photoBitmap.getHeight();
	    	// Draws the stored photo into a new ARGB_8888 bitmap of the same size and shows that
	    	// copy, so the view never holds the bitmap object that ADSettings returned.
	    	WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(Bitmap.createBitmap(photoWidth, photoHeight, Config.ARGB_8888));
	    	Bitmap bitmap = bitmapRef.get();
	    	Canvas canvas = new Canvas(bitmap);    	
	    	canvas.drawBitmap(photoBitmap, 0, 0, null);
	    	mImageViewPhoto.setImageBitmap(bitmap);			
		}
		else {
			mImageViewPhoto.setImageBitmap(null);
		}
		
	}
	
	// Shows the icon of the selected gender
	private void setGenderShow(boolean isMale)
	{
		// isMale true shows only the male label and false only the female label, so exactly one
		// label is visible after each call.
		if (!isMale) {
			mToggleButtonFemale.setVisibility(View.VISIBLE);
			mToggleButtonMale.setVisibility(View.INVISIBLE);
		}
		else {
			mToggleButtonMale.setVisibility(View.VISIBLE);
			mToggleButtonFemale.setVisibility(View.INVISIBLE);
		}
	}
	
	
	public void buttonBackOnPressed(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
        // ADSettings is reloaded with load() before leaving. The main activity is then brought
        // forward with CLEAR_TOP and SINGLE_TOP and opens tab index 2, and this activity finishes
        // instead of using the default back behaviour.
        ADSettings.getInstance().load();
        Intent intent = new Intent(ADProfileActivity.this, ADMainActivity.class);
        Bundle bundle = new Bundle();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        bundle.putInt("tabIndex", 2);
        intent.putExtras(bundle);
        startActivity(intent);
        this.finish();
        System.gc();
		
	}
	
	public void textViewBirthdayContextOnPressed(View view) {
		
		final Dialog dialog = new Dialog(this, R.style.DialogStyle);
		dialog.setContentView(R.layout.phone_dialog_with_three_wheel);
		final WheelView wheelViewYear = (WheelView) dialog.findViewById(R.id.wheelView1);
		
		final Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		// Year wheel index i means year 1900+i, up to the current year. The month index runs 0-11
		// like Calendar.MONTH, and the day index is day-1. The listener, the OK button and the
		// initial selection all rely on these offsets.
		NumericWheelAdapter numericAdapter = new NumericWheelAdapter(ADProfileActivity.this, 1900, currentYear, "%d");
		numericAdapter.setItemResource(R.layout.phone_wheel_item);
		numericAdapter.setItemTextResource(R.id.text);
		wheelViewYear.setViewAdapter(numericAdapter);
		wheelViewYear.setCyclic(false);
		
		final WheelView wheelViewMonth = (WheelView) dialog.findViewById(R.id.wheelView2);
		numericAdapter = new NumericWheelAdapter(ADProfileActivity.this, 1, 12, "%d");
		numericAdapter.setItemResource(R.layout.phone_wheel_item);
		numericAdapter.setItemTextResource(R.id.text);
		wheelViewMonth.setViewAdapter(numericAdapter);
		wheelViewMonth.setCyclic(false);
		
		final WheelView wheelViewDay = (WheelView) dialog.findViewById(R.id.wheelView3);
		numericAdapter = new NumericWheelAdapter(ADProfileActivity.this, 1, 31, "%d");
		numericAdapter.setItemResource(R.layout.phone_wheel_item);
		numericAdapter.setItemTextResource(R.id.text);
		wheelViewDay.setViewAdapter(numericAdapter);
		wheelViewDay.setCyclic(false);
		
		OnWheelChangedListener wheelViewListener = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				// calendar is shared with the OK button and the initial selection. The listener
				// resets it to the current time before comparing, and may then overwrite it with
				// the first day of the selected month.
				calendar.setTime(new Date());
				
				int currentYear = calendar.get(Calendar.YEAR);
				int currentMonth = calendar.get(Calendar.MONTH);
				int currentDay = calendar.get(Calendar.DATE);
				
				if (wheel == wheelViewYear) {
					
					int maxMonth = -1;
					
					// Moving onto the current year limits the months to the current month; in May
					// (MONTH 4) the wheel shows 1-5. Moving away from the current year restores 12
					// months, and other year changes leave the month adapter alone. The month
					// index is clamped to the last allowed item.
					if (currentYear == newValue + 1900) {
						maxMonth = currentMonth + 1;
					}
					else if (currentYear == oldValue + 1900) {
						maxMonth = 12;
					}
					
					if (maxMonth != -1) {
						
						int currentIndex = wheelViewMonth.getCurrentItem();
						
						NumericWheelAdapter numericAdapter = new NumericWheelAdapter(ADProfileActivity.this, 1, maxMonth, "%d");
						numericAdapter.setItemResource(R.layout.phone_wheel_item);
						numericAdapter.setItemTextResource(R.id.text);
						wheelViewMonth.setViewAdapter(numericAdapter);
						wheelViewMonth.setCyclic(false);
						
						if (currentIndex >= maxMonth) {
							wheelViewMonth.setCurrentItem(maxMonth - 1);
						}					
						
					}
					
				}
				
				int maxDay = -1;
				int currentIndex = wheelViewDay.getCurrentItem();
				
				// Days end at today when the current year and month are selected, and otherwise at
				// the month's actual length: February 2024 gives 29, February 2023 gives 28. The
				// day adapter is rebuilt and its index clamped to maxDay-1.
				if ((currentYear == wheelViewYear.getCurrentItem() + 1900) && 
					(currentMonth == wheelViewMonth.getCurrentItem()) ) {
					maxDay = currentDay;
					
				}
				else {
					calendar.set(wheelViewYear.getCurrentItem() + 1900, wheelViewMonth.getCurrentItem(), 1);
					maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				}
				
				NumericWheelAdapter numericWheelAdapterDay = new NumericWheelAdapter(ADProfileActivity.this, 1, maxDay, "%d");
				numericWheelAdapterDay.setItemResource(R.layout.phone_wheel_item);
				numericWheelAdapterDay.setItemTextResource(R.id.text);
				wheelViewDay.setViewAdapter(numericWheelAdapterDay);
				wheelViewDay.setCyclic(true);
				
				if (currentIndex >= maxDay) {
					wheelViewDay.setCurrentItem(maxDay - 1);
				}
				
			}
			
		};
		
		// Only year and month changes trigger the listener, since a day change never alters any
		// range. On a month change the year branch is skipped and only the days are recomputed.
		wheelViewYear.addChangingListener(wheelViewListener);
		wheelViewMonth.addChangingListener(wheelViewListener);
		
		View buttonOk = dialog.findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View arg0) {
				
				// Builds the date from the wheel indexes and saves it straight to ADSettings, then
				// refreshes the birthday text and the age computed by ADSettings.
				calendar.set(wheelViewYear.getCurrentItem() + 1900, wheelViewMonth.getCurrentItem(), wheelViewDay.getCurrentItem() + 1);
				Date birthday = calendar.getTime();
				
				ADSettings.getInstance().setBirthday(birthday);

				SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy/MM/dd");
				String dateStr = simpleDate.format(birthday);				
				mTextViewBirthday.setText(dateStr);
				mTextViewAge.setText(ADSettings.getInstance().getAgeString());				
				dialog.dismiss();
			}
		});
		
		View buttonCancel = dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();}
		});
		
		// The initial selection comes from the stored birthday, or from today's date when there is
		// none. The initial ranges are the full 12 months and 31 days.
		Date bd = ADSettings.getInstance().getBirthday();
		if (bd == null) bd = new Date();
		
		calendar.setTime(bd);
		currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentDay = calendar.get(Calendar.DATE);		
		wheelViewYear.setCurrentItem(currentYear - 1900);
		wheelViewMonth.setCurrentItem(currentMonth);
		wheelViewDay.setCurrentItem(currentDay - 1);
		
		dialog.show();
		
	}
	
	public void textViewWeightContextOnPressed(View view) {
		
		final Dialog dialog = new Dialog(this, R.style.DialogStyle);
		dialog.setContentView(R.layout.phone_dialog_with_wheel);
		final WheelView wheelView = (WheelView) dialog.findViewById(R.id.wheelView);
		
		NumericWheelAdapter numericAdapter = null;
		int i = 0;
		
		// The weight wheel index is the value minus a base: 20-150 kg with base 20, or 43-331 lb
		// with base 43. Example: a stored 70.4 kg rounds to 70 and selects index 50, and OK turns
		// index 50 back into 70.
		if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
			
			numericAdapter = new NumericWheelAdapter(ADProfileActivity .this, 20, 150, "%d " + getString(R.string.kgs));
			i = 20;
		}
		else {			
			numericAdapter = new NumericWheelAdapter(ADProfileActivity .this, 43, 331, "%d " + getString(R.string.lbs));			
			i = 43;
		}
		
		numericAdapter.setItemResource(R.layout.phone_wheel_item);
		numericAdapter.setItemTextResource(R.id.text);
		wheelView.setViewAdapter(numericAdapter);
		wheelView.setCurrentItem(Math.round(ADSettings.getInstance().getWeight()) - i);
		wheelView.setCyclic(false);
		
		View buttonOk = dialog.findViewById(R.id.buttonOk);
		// Copied into a final local variable so that the anonymous OK listener can read the base.
		final int i1 = i;
		buttonOk.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View arg0) {
				// The stored weight is the wheel value as a whole number in the current unit. The
				// label is rebuilt here rather than through loadData.
				float weight = wheelView.getCurrentItem();
				weight += i1;				
				ADSettings.getInstance().setWeight(weight);
				
				String weightText = String.format("%d %s", Math.round(weight), 
																	ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM?
																	getString(R.string.kgs):
																	getString(R.string.lbs));
				mTextViewWeight.setText(weightText);
				dialog.dismiss();
		}
		});
		
		View buttonCancel = dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();}
		});
		
		dialog.show();
	}
	
	/**
	 * Builds the list of height labels once for each dialog; a label's position in the list is the
	 * wheel index that the height dialog converts to and from.
	 */
	private class HeightAdapter extends AbstractWheelTextAdapter {
		
		private List<String> mItemTexts = new ArrayList<String>();
		
		public HeightAdapter(Context context) {
			super(context, R.layout.phone_wheel_item, NO_RESOURCE);
			setItemTextResource(R.id.text);
			
			if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
				
				// Metric: 100-200 cm, which is 101 items, with index = cm - 100.
				for (int i = 100; i <= 200; i++) {
					mItemTexts.add(String.format("%d " + getString(R.string.cm), i));
				}
			}
			else {
				
				// 3'3" up to 6'7"
				for (int i = 3; i <= 6; i++) {
					
					// Imperial rows start at 3'3" and stop after 6'7": 9 items for 3 ft, 12 each
					// for 4 and 5 ft, and 8 for 6 ft, 41 in all. Index k is therefore 39 + k
					// inches; for example, index 28 is 67 in, shown as 5'7".
					for (int j = i == 3 ? 3 : 0; j < 12; j++) {
						mItemTexts.add(String.format("%d'%d\"", i, j));
						
						if (i == 6 && j >= 7)
							break;
					}
				}
			}
		}
		
		@Override
		public int getItemsCount() {
			return mItemTexts.size();
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			return mItemTexts.get(index);
		}
	}
	
	
	public void textViewHeightContextOnPressed(View view) {
		
		final Dialog dialog = new Dialog(this, R.style.DialogStyle);
		dialog.setContentView(R.layout.phone_dialog_with_wheel);
		final WheelView wheelView = (WheelView) dialog.findViewById(R.id.wheelView);
		
		HeightAdapter heightAdapter = new HeightAdapter(ADProfileActivity.this);
	    wheelView.setViewAdapter(heightAdapter);
	    
	    float height = ADSettings.getInstance().getHeight();
	    int index = 0;
	    
	    if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {	    	
	    	// Converts the stored height to a wheel index. Metric truncates the centimetres and
	    	// subtracts 100. Imperial converts feet to inches and subtracts 39, for example 5.5833
	    	// ft gives round(67.0 - 39) = 28.
	    	index = (int) height - 100;
	    }
	    else {	    	
	    	index = Math.round(height * 12 - 39);
	    }
	    
		wheelView.setCurrentItem(index);
		wheelView.setCyclic(false);
		
		View buttonOk = dialog.findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View arg0) {
				
				int currentIndex = wheelView.getCurrentItem();
				float height = 0.0f;
				
				if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
					
					// OK converts the index back. Metric adds 100 cm. Imperial adds 39 inches and
					// stores feet as inches/12; the label splits this into whole feet and
					// remaining inches, so index 28 gives 67 in, then 5.5833 ft, shown as 5'7".
					height = currentIndex + 100;
					String heightText = String.format("%d " +getString(R.string.cm), Math.round(height));				
					mTextViewHeight.setText(heightText);
				}
				else {
					
					int inch = currentIndex + 39;
					height = (float) inch / 12;
					int feet = inch / 12;
					int inches = Math.round((height - feet) * 12);
					String heightText = String.format("%d'%d\"", feet, inches);				
					mTextViewHeight.setText(heightText);
				}
				
				ADSettings.getInstance().setHeight(height);
				dialog.dismiss();
		}
		});
		
		View buttonCancel = dialog.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();}
		});
		
		dialog.show();
	}
	
	/**
	 * Scales down only when a side exceeds maxSize, keeping the aspect ratio with the longer side
	 * set to maxSize; 640x480 with 447 gives 447x335 (335.25 truncated). A square image takes the
	 * else branch, and a smaller image is returned as the same object.
	 */
	private Bitmap getBitmapWithMaxSize(Bitmap theBitmap, int maxSize) {
	    Bitmap newBitmap = null;
	    int i_height = theBitmap.getHeight();
	    int i_width = theBitmap.getWidth();
	    int newWidth = i_width;
	    int newHeight = i_height;
	    
	    if (i_height > maxSize || i_width > maxSize) {
	    
	    	if (i_height > i_width) {	
	    		float ratio = (float) i_width / (float) i_height;
	    		newHeight = maxSize;
	    		newWidth = (int) ((float) maxSize * ratio);
	    	}
	    	else {
	    		float ratio = (float) i_height / (float) i_width;
	    		newWidth = maxSize;
	    		newHeight = (int) ((float) maxSize * ratio);
	    	}
	    	
	    	newBitmap = Bitmap.createScaledBitmap(theBitmap, newWidth, newHeight, false);
	    }
	    
	    if (newBitmap == null) {
	    	newBitmap = theBitmap;
	    }
	    
		return newBitmap;
	}	

	/**
	 * Two-pass decode: the first pass reads only the bounds and returns no pixels, and the second
	 * decodes with a sample size, so a large image is never decoded at full size. The stream is
	 * opened again because the first pass consumes it.
	 */
	private Bitmap getBitmapWithMaxSize(Uri contentUri, int maxSize) {
        
		Bitmap bitmap = null;
		
		try {
            
			InputStream imageStream = getContentResolver().openInputStream(contentUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
            
            BitmapFactory.Options options2 = null;
            
            // Power-of-two sample size that brings the larger side down near maxSize
            int scale = 1;
            if (options.outHeight > maxSize || options.outWidth > maxSize) {  
            	// The sample size is 2 raised to round(log2(larger side / maxSize)). Example: 4000
            	// px with 447 gives log2(8.95) ≈ 3.16, which rounds to 3, so scale is 8 and the
            	// decode is about 500 px. Because of the rounding the result can end up somewhat
            	// above or below maxSize; an image within maxSize keeps scale 1.
            	scale = (int) Math.pow(2.0, (int)Math.round(Math.log(maxSize / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
            }              
            
            options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            imageStream = getContentResolver().openInputStream(contentUri);
            bitmap = BitmapFactory.decodeStream(imageStream, null, options2);
            imageStream.close();
            if (bitmap == null) {
            	return null;
            }
            
            // Read the orientation from the media store
            String[] columns = { MediaStore.Images.ImageColumns.ORIENTATION }; 
            // loadInBackground runs the query directly on the calling thread here. The orientation
            // column holds the image's rotation in degrees.
            CursorLoader cursorLoader = new CursorLoader(this, contentUri, columns, null, null, null);			
            Cursor cursor = cursorLoader.loadInBackground();
        	// Stays 0 when the cursor is null or empty, so no rotation is applied below.
        	int orientation = 0;

        	if (cursor != null) {
        		
	            if(cursor.moveToFirst()){
	            	// The orientation is read from the first row only, and rotating by that many
	            	// degrees turns the picked photo upright; 90 or 270 swaps the width and
	            	// height.
	            	orientation = cursor.getInt(cursor.getColumnIndex(columns[0]));
	            }
	            cursor.close();
        	}
            
            // Rotate Bitmap  
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix mtx = new Matrix();  
            mtx.postRotate(orientation);  
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);                                    
            
        }     
        catch (FileNotFoundException e) {
            // On a missing file or a read error the stack trace is printed and bitmap is returned
            // as it stands, which is null if the failure came before the second decode finished.
            e.printStackTrace();
        } 
        catch (IOException e) {
            e.printStackTrace();
        }      
        
        return bitmap;
    }
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case IMAGE_CAPTURE_RESULT_CODE:

		
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				
				// The camera returns a small image in the "data" extra. It is limited to 447 px,
				// copied into an ARGB_8888 bitmap, and that copy is both shown and stored in
				// ADSettings.
				Bitmap bitmap = (Bitmap) extras.getParcelable("data");
				
				if (bitmap != null) {
					bitmap = getBitmapWithMaxSize(bitmap, 447);
					int photoWidth = bitmap.getWidth();
					int photoHeight = bitmap.getHeight();
					
					WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(Bitmap.createBitmap(photoWidth, photoHeight, Config.ARGB_8888));
					Bitmap bitmap2 = bitmapRef.get();
					Canvas canvas = new Canvas(bitmap2);    	
					canvas.drawBitmap(bitmap, 0, 0, null);
					
					// The bitmap shown before is recycled to free its pixels, and the view
					// receives the new bitmap right after, so it never draws the recycled one.
					Drawable oldDrawable = mImageViewPhoto.getDrawable();					
					if (oldDrawable != null) {

						BitmapDrawable oldBitmapDrawable = (BitmapDrawable) oldDrawable;
						Bitmap oldBitmap = oldBitmapDrawable.getBitmap();
						
						if (oldBitmap != null) {
							oldBitmap.recycle();

						}
					}
					
					mImageViewPhoto.setImageBitmap(bitmap2);
					ADSettings.getInstance().setPhoto(bitmap2);
				}
			}
			
			break;
			
		case IMAGE_PICK_RESULT_CODE:

			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// A picked image goes through the two-pass decode and the orientation fix; a null
				// result, meaning the content could not be decoded, leaves the current photo
				// unchanged.
				Bitmap bitmap = getBitmapWithMaxSize(uri, 447);
				if (bitmap == null) {
					break;
				}
				int photoWidth = bitmap.getWidth();
				int photoHeight = bitmap.getHeight();
				
				WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(Bitmap.createBitmap(photoWidth, photoHeight, Config.ARGB_8888));
				Bitmap bitmap2 = bitmapRef.get();
				
				Canvas canvas = new Canvas(bitmap2);    	
				canvas.drawBitmap(bitmap, 0, 0, null);
				
				Drawable oldDrawable = mImageViewPhoto.getDrawable();
				
				if (oldDrawable != null) {
					
					BitmapDrawable oldBitmapDrawable = (BitmapDrawable) oldDrawable;
					Bitmap oldBitmap = oldBitmapDrawable.getBitmap();
					
					if (oldBitmap != null) {
						oldBitmap.recycle();
					}
				}
				
				mImageViewPhoto.setImageBitmap(bitmap2);
				ADSettings.getInstance().setPhoto(bitmap2);				
			}
			
			break;
			
		case REQUEST_OAUTH:
			
			// A successful Mmdk login only updates the icon. Result code 2 carries an errorCode
			// extra, 0 if absent, which is shown in the login error dialog; other codes, such as a
			// cancel, do nothing.
			if (resultCode == RESULT_OK) {
				
				mmfUserLogged();
			}
			else if (resultCode == 2) {					
				int errorCode = data.getIntExtra("errorCode", 0);
				userLoginError(getString(R.string.login_error_msg, errorCode));
			}
			
			break;
		}	

			
	}

	//END Camera & Photo Album -------------------------------------------------
	
	// MMF ----------------------------------------------------------------------
	
public void mmfBtnPressed(View v) {
		
		// Toggles the Mmdk login. When logged out it starts the OAuth flow, whose result returns
		// to onActivityResult under REQUEST_OAUTH, and if loginUser returns false an error shows
		// at once. When logged in it logs out and refreshes the icon immediately.
		if (!Mmdk.isUserLoggedIn()) {					
			
			if (!Mmdk.loginUser(REQUEST_OAUTH, this)) {
				userLoginError(getString(R.string.login_error_fail));
			}
		} 
		else {										
			Mmdk.logoutUser();
			mmfUserLogged();
		}
	}
	
	private void mmfUserLogged() {
		// Chooses the icon image from the Mmdk login state alone; whether the icon is enabled is
		// decided elsewhere.
		if (!Mmdk.isUserLoggedIn()) {					
			mMMFIcon.setImageResource(R.drawable.phone_profile_mmf);		
		} else {										
			mMMFIcon.setImageResource(R.drawable.phone_profile_mmf_authed);		
		}
	 
	}
	
	private void userLoginError(String msg) {
		
		// The OK button only closes the dialog.
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        };
        
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.login_error)).setMessage(msg).setNeutralButton(getString(R.string.ok), OkClick).create().show();
		
	}
	
	// END MMF ------------------------------------------------------------------
	
	// ADSession ----------------------------------------------------------------
	private ADSession mSession;
    
    ResponseCallback mLoginResponseCallback = new ResponseCallback() {

		@Override
		public void call(ADSession session, JSONObject response) {
			
			boolean b_success = false;
			
	        try {
	        	// A response without a boolean "success" counts as failure, and failure sends the
	        	// user to the login screen, which finishes this activity.
	        	b_success = response.getBoolean ("success");
	        } catch (JSONException e) {
	        }
	        
			if (b_success) {
				
				mButtonLogout.setVisibility(View.VISIBLE);
				mButtonLogin.setVisibility(View.INVISIBLE);
				mMMFIcon.setEnabled(true);
			}
			else {				
				showUserLoginView();
			}
		}
    	
    };
    
    /**
     * Runs on the Timer's background thread, so the UI work is posted with runOnUiThread. The flag
     * and HUD checks there decide whether a timeout is reported.
     */
    public class timerTask extends TimerTask  
	{
	    public void run()    
	    {
	       runOnUiThread( new Runnable()   
	       {
	          public void run()   
	          {
	        	  if (!mUpLoadSuccess) {
	        		  if (mProgressHUD != null) {
	        			  mProgressHUD.dismiss();
	        			  mProgressHUD = null;
	        			  ShowNetworkConnectFailDialog();
	        		  }
	        	  }
	          }
	       });
	    }   } 
    
	private void ShowNetworkConnectFailDialog()
	{
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);      
		MyAlertDialog.setTitle("Warning");
		MyAlertDialog.setMessage("Network connection timeout!");       
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){           
		public void onClick(DialogInterface arg0, int arg1) {   
		             }      
		      };      
		      MyAlertDialog.setNeutralButton("OK", OkClick);  
		      // Not cancelable: the user must press OK, which simply closes the dialog.
		      MyAlertDialog.setCancelable(false);   
		      MyAlertDialog.show();     
		
	}

    
    
}
