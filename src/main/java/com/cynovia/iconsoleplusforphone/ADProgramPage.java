/*
 * Runs a profile workout on a connected console: onCreate reads the targets and profile index from
 * the launching intent, wires the controls and starts a timer that calls UpdateUI on the UI thread
 * every 500 ms. UpdateUI reads live values from the static fields of ADSportData. It redraws the
 * digit images, moves the profile bars to the current column, and sends that column's base load
 * plus the user's offset through ADFunction.SetRideLoad. The Stop button, a target reaching zero
 * and a disconnect all end in saveData. saveData writes one History row, pushes the workout, opens
 * ADWorkoutSummary and finishes the activity. While the activity is resumed, an orientation
 * listener switches the screen between portrait and reverse portrait.
 */
package com.cynovia.iconsoleplusforphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplusforphone.adapi.ADPushWorkoutToIConsole;
import com.cynovia.iconsoleplusforphone.view.ADProgramLoadSeekBar;
import com.cynovia.iconsoleplusforphone.view.ADProgramProfileSeekBar;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SensorEventListener itself, so SetSensor can register this activity as the
 * orientation listener and onPause can unregister it.
 */
public class ADProgramPage extends Activity implements SensorEventListener{

	/**
	 * Console command object, created in onCreate and bound to the Bluetooth service held by
	 * ADTrainingFragment; every click handler and UpdateUI call through it, so none of them can
	 * run before onCreate has set it.
	 */
	ADFunction mADFunction;
	/**
	 * Read from a static field of ADTrainingFragment rather than created here, so this page uses
	 * whichever connection that fragment already holds.
	 */
	ADBluetoothService mADBluetoothService;
	
	/**
	 * Registers for the first orientation sensor in the list; on a device with none, nothing is
	 * registered and the screen keeps its orientation. Called from onResume, so it relies on
	 * sensorManager having been set at the end of onCreate.
	 */
	protected void SetSensor() {
		List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if (list.size() > 0) {
			sensorManager.registerListener(this, list.get(0), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so no sensor callbacks arrive while the
		// activity is in the background.
		sensorManager.unregisterListener(this);
	}
	

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		// values[1] is the orientation sensor's pitch in degrees. The band from -1 to 1 changes
		// nothing, so a phone lying flat does not keep flipping: a pitch of 30 gives reverse
		// portrait, -30 gives portrait, 0.5 keeps whatever is set.
		if (values[1] > 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else if (values[1] < -1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SetSensor();
		// Added again on every resume, on top of the flag set in onCreate.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Accuracy changes are ignored; only the pitch value is used.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	/**
	 * Assigned as the last step of onCreate; onResume always runs after onCreate, so SetSensor
	 * never sees it unset.
	 */
	private SensorManager sensorManager;
	
	/**
	 * The Start and Pause handlers disable all three buttons. UpdateUI re-enables them once
	 * getSportStatus() confirms the change, so no button can be pressed again before the console
	 * has answered.
	 */
	View StartButton;
	View PauseButton;
	View StopButton;
	ImageView mImageViewLoad; 
	ImageView mImageViewLoadCancel;
	private TextView mTextViewProfileLoad;
	private TextView mTextViewProfileLevel;
	TextView mTextViewLoad;
	private TextView mTextViewProfile;
	private TextView mTextViewProfileName;
	/**
	 * Load pop-up: mImageViewLoad shows it, filled with the console's current Load, and a tap on
	 * mTextViewBackground hides it again.
	 */
	RelativeLayout mRelativeLayoutProfile = null; 
	private TextView mTextViewBackground;
	/**
	 * Two profile bars and one load bar draw the same program. The load bar's progress is the
	 * user's offset, added to every column's base load. Its NowLoad is the current column index,
	 * which UpdateUI pushes into all three bars.
	 */
	ADProgramProfileSeekBar mADProgramProfileSeekBar1;
	ADProgramProfileSeekBar mADProgramProfileSeekBar2;
	ADProgramLoadSeekBar mADProgramLoadSeekBar2;
	/**
	 * Wall-clock milliseconds; the start is taken on the first Start press, the end when saveData
	 * runs, and both are stored in the History row.
	 */
	private long mStartTime;
	private long mEndTime;		
	
	ImageView mTimeIcon;
	ImageView mDistanceIcon;
	ImageView mCaloriesIcon;
	ImageView mHeartRateIcon;
	ImageView mWattIcon;
	ImageView mRPMIcon;
	ImageView mSpeedIcon;
	/**
	 * Fires RefreshUI every 500 ms from onCreate until saveData or onDestroy cancels it; it is
	 * nulled after the cancel so the other path skips a second cancel.
	 */
	private Timer mRefreshUI = null;
	private SeekBar mSeekBarTime = null;
	private SeekBar mSeekBarDistance = null;
	private SeekBar mSeekBarCalories = null;
	private TextView mImageViewDistanceUnit = null;
	private TextView mImageViewSpeedUnit = null;
	
	//	program data
	int mTargetTime;
	/**
	 * Targets from the launching intent. A value of 0 means no target of that kind: its progress
	 * bar is hidden, it is left out of the completion check in UpdateUI, and saveData then stores
	 * the console's own total for it.
	 */
	double mTargetDistance;
	int mTargetCalories;
	/**
	 * Row index into the MaxLoad tables and into mStringProfile; onCreate indexes mStringProfile
	 * with it directly, so it must be 0 to 11, one of the twelve profiles defined here.
	 */
	int mProfile;
	/*
	 * Program data 
	 */
	int[][] MaxLoad16 = {
			     {1,1,5,5,7,7,7,9,9,7,7,9,9,7,7,7,5,5,1,1},
			     {1,5,9,1,5,9,1,5,9,1,5,9,1,5,9,1,5,9,3,3},
			     {1,3,5,7,9,1,3,5,7,9,1,3,5,7,9,1,3,5,7,9},
			     {1,1,3,3,5,5,7,7,9,9,9,5,5,7,7,7,5,5,1,1},
			     {1,1,1,3,3,5,5,5,7,7,9,9,5,5,3,3,3,3,1,1},
			     {1,1,1,1,3,3,3,3,5,5,5,5,7,7,7,7,9,9,9,9},
			     {1,1,5,5,1,1,9,9,1,1,5,5,1,1,9,9,1,1,5,5},
			     {1,1,3,3,5,5,7,7,7,8,8,5,5,5,3,3,3,1,1,1},
			     {1,1,3,3,1,1,5,5,3,3,7,7,7,5,5,9,9,9,5,5},
			     {1,1,1,3,3,3,3,3,9,9,9,9,9,9,5,5,5,5,5,5},
			     {1,1,5,5,5,5,5,1,1,1,9,9,9,9,9,9,1,1,1,1},
			     {1,1,9,9,9,1,1,9,9,9,1,1,9,9,9,1,1,9,9,9}
	};
	
	/**
	 * Base load per profile row and column when ADSportData.MaxLoad is 24. getProgram picks
	 * MaxLoad16 for 16, this table for 24 and MaxLoad32 for any other value. All three tables have
	 * twelve rows in the same profile order as mStringProfile.
	 */
	int[][] MaxLoad24={{1,1,7,7,10,10,10,13,13,10,10,13,13,10,10,10,7,7,1,1},
			     {1,7,13,1,7,13,1,7,13,1,7,13,1,7,13,1,7,13,4,4},
			     {1,4,7,10,13,1,4,7,10,13,1,4,7,10,13,1,4,7,10,13},
			     {1,1,4,4,7,7,10,10,13,13,13,7,7,10,10,10,7,7,1,1},
			     {1,1,1,4,4,7,7,7,10,10,13,13,7,7,4,4,4,4,1,1},
			     {1,1,1,1,4,4,4,4,7,7,7,7,10,10,10,10,13,13,13,13},
			     {1,1,7,7,1,1,13,13,1,1,7,7,1,1,13,13,1,1,7,7},
			     {1,1,4,4,7,7,10,10,10,12,12,7,7,7,4,4,4,1,1,1},
			     {1,1,4,4,1,1,7,7,4,4,10,10,10,7,7,13,13,13,7,7},
			     {1,1,1,4,4,4,4,4,13,13,13,13,13,13,7,7,7,7,7,7},
			     {1,1,7,7,7,7,7,1,1,1,13,13,13,13,13,13,1,1,1,1},
			     {1,1,13,13,13,1,1,13,13,13,1,1,13,13,13,1,1,13,13,13}};
	
	
	/**
	 * Chosen for every MaxLoad other than 16 or 24, so a level count outside those two still gets
	 * a table.
	 */
	int[][] MaxLoad32={{1,1,10,10,14,14,14,18,18,14,14,18,18,14,14,14,10,10,1,1},
		     {1,10,18,1,10,18,1,10,18,1,10,18,1,10,18,1,10,18,6,6},
		     {1,6,10,14,18,1,6,10,14,18,1,6,10,14,18,1,6,10,14,18},
		     {1,1,6,6,10,10,14,14,18,18,18,10,10,14,14,14,10,10,1,1},
		     {1,1,1,6,6,10,10,10,14,14,18,18,10,10,6,6,6,6,1,1},
		     {1,1,1,1,6,6,6,6,10,10,10,10,14,14,14,14,18,18,18,18},
		     {1,1,10,10,1,1,18,18,1,1,10,10,1,1,18,18,1,1,10,10},
		     {1,1,6,6,10,10,14,14,14,16,16,10,10,10,6,6,6,1,1,1},
		     {1,1,6,6,1,1,10,10,6,6,14,14,14,10,10,18,18,18,10,10},
		     {1,1,1,6,6,6,6,6,18,18,18,18,18,18,10,10,10,10,10,10},
		     {1,1,10,10,10,10,10,1,1,1,18,18,18,18,18,18,1,1,1,1},
		     {1,1,18,18,18,1,1,18,18,18,1,1,18,18,18,1,1,18,18,18}};

	// program name
	String mStringProfile[] = { "Peak", "Longitudinal Valley", "Valley",	
		"Peak Hill", "Hill Cliff", "High Land", "Canyon", "Hill Valley",
		"Hills", "Mountain","High Land Valley", "High Land Longitudinal Valley"
						};
	/*
	 * Flag
	 */
	private boolean mStart = false;
	/**
	 * mStart and mPause are set by the Start and Pause clicks. UpdateUI clears each one once
	 * getSportStatus() reports the matching status and re-enables the buttons at that moment.
	 */
	private boolean mPause = false;
	/**
	 * Becomes true on the first Start press, so OtherMode and mStartTime are set exactly once.
	 * Until then UpdateUI only redraws the load labels and bars, without reading any workout
	 * values.
	 */
	boolean mStartRefresh = false;
	/*
	 * Program data 
	 */
	int mTimeMinute;
	/**
	 * Last values copied from ADSportData by UpdateUI; saveData subtracts these copies from the
	 * targets to get the totals it stores.
	 */
	int mTimeSecond;
	int mCalories;
	double mDistance;
	/**
	 * Makes saveData run its body at most once, although the Stop button, the completion check and
	 * the disconnect dialog can all call it.
	 */
	boolean bDataSaved = false;
	/**
	 * Column index for which a load was last sent on a column change; UpdateUI compares the
	 * current column with it to send each new column's load once.
	 */
	int second = 0;
	/**
	 * Ticks counted while a set target reads zero; the workout is stopped and saved on the tenth
	 * such tick.
	 */
	int second2 = 0;

	int count = 0;
	/**
	 * Latches true on the first tick where getSportStatus() is not 2; the completion check
	 * requires it, so a target reading zero before then does not end the workout.
	 */
	boolean bEverStarted = false;

	/**
	 * Registered in onCreate with actions chosen by connection type and unregistered in onDestroy.
	 * A Bluetooth link drop and the cable timeout both open the disconnect dialog, whose OK button
	 * stops the console and saves.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECTED");
				ShowMsgDialog();
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				// nothing to do on connect
			} else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// An ACTION_HEADSET_PLUG state of 1 means plugged in, so the cable link is
				// started. Unplugging, or any other state, stops it.
				if (intent
						.getIntExtra("state", 0) == 1) {
					mADFunction.startComwireComm();
				} else {
					mADFunction.stopComwireComm();
				}
			} else if ("__Comwire__Connection__Timeout__".equals(action)) {
				// On the cable timeout the adapter is dropped first, then the same dialog as for a
				// Bluetooth drop is shown.
				mADFunction.disconnectComWireAdapter();
				ShowMsgDialog();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_activity_adprogram_page);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// getExtras() must be present. Time_Minute, Distance, Calories and Profile read as 0 when
		// missing, which means no targets and the first profile.
		Bundle mBundle = getIntent().getExtras();
		mTargetTime = mBundle.getInt("Time_Minute");
		mTargetDistance = mBundle.getDouble("Distance");
		mTargetCalories = mBundle.getInt("Calories");
		mProfile = mBundle.getInt("Profile");
		
		TextView mTextViewLevel = (TextView) findViewById(R.id.leveltextView);
		mTextViewProfileLoad = (TextView) findViewById(R.id.textView_profile_load);
		mTextViewProfileLevel = (TextView) findViewById(R.id.textView_profile_level);
		mTextViewLoad = (TextView) findViewById(R.id.load_textView);
		mTextViewProfile = (TextView) findViewById(R.id.textView_profile);
		mTextViewProfileName = (TextView) findViewById(R.id.textView_profile_name);
		mTextViewLevel.setTypeface(Typeface.createFromAsset(
                this.getAssets(), "fonts/AndaleMono.ttf"));
		mTextViewLoad.setTypeface(Typeface.createFromAsset(
                this.getAssets(), "fonts/AndaleMono.ttf"));
		mTextViewProfileLoad.setTypeface(Typeface.createFromAsset(
                this.getAssets(), "fonts/AndaleMono.ttf"));
		mTextViewProfileLevel.setTypeface(Typeface.createFromAsset(
                this.getAssets(), "fonts/AndaleMono.ttf"));
		StartButton = findViewById(R.id.ge_start_key_button);
		PauseButton = findViewById(R.id.ge_pause_key_button);
		StopButton = findViewById(R.id.ge_stop_key_button);
		mTimeIcon = (ImageView) findViewById(R.id.ge_icon_time);
		mDistanceIcon = (ImageView) findViewById(R.id.ge_icon_distance);
		mCaloriesIcon = (ImageView) findViewById(R.id.ge_icon_calories);
		mHeartRateIcon = (ImageView) findViewById(R.id.ge_icon_hrc);
		mWattIcon = (ImageView) findViewById(R.id.ge_icon_watt);
		mRPMIcon = (ImageView) findViewById(R.id.ge_icon_rpm);
		mSpeedIcon = (ImageView) findViewById(R.id.ge_icon_speed);
		mImageViewDistanceUnit = (TextView) findViewById(R.id.imageView_distance_unit);
		mImageViewSpeedUnit = (TextView) findViewById(R.id.imageView_speed_unit);
		mRelativeLayoutProfile = (RelativeLayout) findViewById(R.id.relativeLayout_profile_load);
		mImageViewLoad = (ImageView) findViewById(R.id.imageView_load);
		mImageViewLoadCancel = (ImageView) findViewById(R.id.imageView_profile_cancel);
		mTextViewBackground = (TextView) findViewById(R.id.textView_background);
		
		// Names over 16 characters keep their first 12 plus "...". "High Land Longitudinal Valley"
		// becomes "High Land Lo...", and "Longitudinal Valley" becomes "Longitudinal...". "High
		// Land Valley", at exactly 16, is shown whole.
		if (mStringProfile[mProfile].length() > 16) {
			mTextViewProfile.setText(mStringProfile[mProfile].substring(0, 12) +"...");
			mTextViewProfileName.setText(mStringProfile[mProfile].substring(0, 12) +"...");
		} else {
			mTextViewProfile.setText(mStringProfile[mProfile]);
			mTextViewProfileName.setText(mStringProfile[mProfile]);
		}
		// The load pop-up starts hidden until mImageViewLoad is tapped.
		mRelativeLayoutProfile.setVisibility(View.INVISIBLE);

		mADFunction = new ADFunction();
		mADBluetoothService = ADTrainingFragment.mADBluetoothService;
		mADFunction.SetADFunction(mADBluetoothService);
		// Only the imperial branch sets the unit labels, so the labels from the layout are the
		// ones shown for KM.
		if(ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM)
	     {
	    	 mADFunction.SetDistanceType("KM");	
	     }
	     else
	     {
	    	 mADFunction.SetDistanceType("MI");
	    	 mImageViewDistanceUnit.setText(getString(R.string.distance_imperial_unit));
				mImageViewSpeedUnit.setText(getString(R.string.speed_imperial_unit));
	     }
		// Before the workout begins only Start can be pressed; Pause and Stop wait for UpdateUI.
		StartButton.setEnabled(true);
		StopButton.setEnabled(false);
		PauseButton.setEnabled(false);
		mTextViewLoad.setText("1");
		mTextViewProfileLoad.setText("1");
		mSeekBarTime = (SeekBar) findViewById(R.id.seekBarTime);
		mSeekBarDistance = (SeekBar) findViewById(R.id.seekBarDistance);
		mSeekBarCalories = (SeekBar) findViewById(R.id.seekBarCalories);
		// The time bar counts in seconds and starts full: a 30-minute target gives max and
		// progress 1800. UpdateUI then sets progress to the console's minutes times 60 plus
		// seconds.
		if(mTargetTime > 0) {
			mSeekBarTime.setVisibility(View.VISIBLE);
			mSeekBarTime.setMax(mTargetTime * 60);
			mSeekBarTime.setProgress(mTargetTime * 60);
			// Consuming every touch keeps the bar display-only; only code moves it. The distance
			// and calories bars below do the same.
			mSeekBarTime.setOnTouchListener( new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		} else {
			mSeekBarTime.setVisibility(View.INVISIBLE);
		}
		if(mTargetDistance > 0) {
			mSeekBarDistance.setVisibility(View.VISIBLE);
			// The distance bar works in tenths, so a 5.5 target gives max 55, and UpdateUI feeds
			// it Distance*10 on the same scale.
			mSeekBarDistance.setMax((int)(mTargetDistance*10));
			mSeekBarDistance.setProgress((int)(mTargetDistance*10));
			mSeekBarDistance.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		} else {
			mSeekBarDistance.setVisibility(View.INVISIBLE);
		}
		if(mTargetCalories > 0) {
			mSeekBarCalories.setVisibility(View.VISIBLE);
			// Calories are whole units, so the target is used as the max directly.
			mSeekBarCalories.setMax(mTargetCalories);
			mSeekBarCalories.setProgress(mTargetCalories);
			mSeekBarCalories.setOnTouchListener( new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		} else {
			mSeekBarCalories.setVisibility(View.INVISIBLE);
		}

		mRefreshUI = new Timer(); 
		// The first run is immediate and later runs come every 500 ms on the timer's thread;
		// RefreshUI moves each run onto the UI thread.
		mRefreshUI.schedule(new RefreshUI(), 0, 500);
		
		StartButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
					// Only the first press records mStartTime and sends the three targets through
					// OtherMode. Presses after a pause skip straight to Start.
					if( mStartRefresh == false ) {
						Date mDate = new Date();
						mStartTime = mDate.getTime();
						mADFunction.OtherMode(mTargetTime, mTargetDistance, mTargetCalories);
						mStartRefresh = true; 
					}
					mADFunction.Start();
					mStart = true;
					// All three buttons stay disabled until UpdateUI sees getSportStatus() return
					// 0 with a nonzero time, and then enables Pause and Stop.
					PauseButton.setEnabled(false);
					StartButton.setEnabled(false);
					StopButton.setEnabled(false);
					mTimeIcon.setImageResource(R.drawable.phone_ge_icon_time_selected);
					mDistanceIcon.setImageResource(R.drawable.phone_ge_icon_distance_selected);
					mCaloriesIcon.setImageResource(R.drawable.phone_ge_icon_calories_selected);
					mSpeedIcon.setImageResource(R.drawable.phone_ge_icon_speed_selected);
					mWattIcon.setImageResource(R.drawable.phone_ge_icon_watt_selected);
					mRPMIcon.setImageResource(R.drawable.phone_ge_icon_rpm_selected);
					mHeartRateIcon.setImageResource(R.drawable.phone_ge_icon_hrc_selected);
			}
		});
		PauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
					// UpdateUI re-enables Start and Stop once getSportStatus() reads 1 with mPause
					// set.
					mPause = true;
					mADFunction.Pause();
					StartButton.setEnabled(false);
					PauseButton.setEnabled(false);
					StopButton.setEnabled(false);
					mTimeIcon.setImageResource(R.drawable.phone_ge_icon_time_default);
					mDistanceIcon.setImageResource(R.drawable.phone_ge_icon_distance_default);
					mCaloriesIcon.setImageResource(R.drawable.phone_ge_icon_calories_default);
					mSpeedIcon.setImageResource(R.drawable.phone_ge_icon_speed_default);
					mWattIcon.setImageResource(R.drawable.phone_ge_icon_watt_default);
					mRPMIcon.setImageResource(R.drawable.phone_ge_icon_rpm_default);
					mHeartRateIcon.setImageResource(R.drawable.phone_ge_icon_hrc_default);
			}
		});
		StopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
					// saveData finishes the activity, so a Stop press ends this page.
					mADFunction.Stop();
					saveData();		
			}
		});
        mImageViewLoad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The pop-up's number starts from the load the console last reported, not from the
				// program's computed load.
				mTextViewProfileLoad.setText(String.valueOf(ADSportData.Load));
				mRelativeLayoutProfile.setVisibility(View.VISIBLE);
			}
		});
        mTextViewBackground.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mRelativeLayoutProfile.setVisibility(View.INVISIBLE);
			}
		});
		
		// Both profile bars and the load bar get the same MaxLoad and profile. The profile bars
		// start at progress 1, and the load bar starts at offset 0.
		mADProgramProfileSeekBar1 = (ADProgramProfileSeekBar)findViewById(R.id.ADProgramProfileSeekBar);
		mADProgramProfileSeekBar1.setStart();
		mADProgramProfileSeekBar1.setMax(ADSportData.MaxLoad);
		mADProgramProfileSeekBar1.setProgram(ADSportData.MaxLoad,mProfile);
		mADProgramProfileSeekBar1.setProgress(1);
		mADProgramProfileSeekBar1.setTheProgress(1);
		mADProgramProfileSeekBar2 = (ADProgramProfileSeekBar)findViewById(R.id.ADProgramProfileSeekBar2);
		mADProgramProfileSeekBar2.setStart();
		mADProgramProfileSeekBar2.setMax(ADSportData.MaxLoad);
		mADProgramProfileSeekBar2.setProgram(ADSportData.MaxLoad,mProfile);
		mADProgramProfileSeekBar2.setProgress(1);
		mADProgramProfileSeekBar2.setTheProgress(1);
		
		mADProgramLoadSeekBar2 = (ADProgramLoadSeekBar)findViewById(R.id.ADProgramLoadSeekBar);
		mADProgramLoadSeekBar2.setStart();
		mADProgramLoadSeekBar2.setMax(ADSportData.MaxLoad);
		mADProgramLoadSeekBar2.setProgram(ADSportData.MaxLoad,mProfile);
		mADProgramLoadSeekBar2.setProgress(0);
		mADProgramLoadSeekBar2.setTheProgress(0);
		// The listener updates the labels while the bar is dragged and sends a load to the console
		// only when the drag ends.
		mADProgramLoadSeekBar2.setOnSeekBarChangeListener(new yourListener());

		
		IntentFilter intent = new IntentFilter();
		// Only the actions of the link in use are registered, so a cable session ignores Bluetooth
		// ACL events and a Bluetooth session ignores headset plugs.
		if (!mADFunction.isComWire() ) {
			intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		} else {
			intent.addAction(Intent.ACTION_HEADSET_PLUG);
			intent.addAction("__Comwire__Connection__Timeout__");
		}
		registerReceiver(mReceiver, intent);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}
	
	
	@Override
	protected void onDestroy() {
		// The receiver was registered in onCreate, so it is unregistered here. The timer is
		// cancelled again in case saveData never ran.
		unregisterReceiver(mReceiver);
		if(mRefreshUI != null)
			mRefreshUI.cancel();
		mRefreshUI = null;
		super.onDestroy();
	}
	
	private int[] getProgram(int MaxLoad,int ProgramFile)
	{
		// MaxLoad 24 with profile 2 returns the third row of MaxLoad24, and MaxLoad 20 would fall
		// through to MaxLoad32. A profile outside 0 to 11 throws ArrayIndexOutOfBoundsException.
		return MaxLoad == 16 ? MaxLoad16[ProgramFile] : MaxLoad == 24 ? MaxLoad24[ProgramFile] : MaxLoad32[ProgramFile];
	}

	/**
	 * Ends the session. It records the end time and stops the refresh timer, then writes one
	 * History row and pushes the workout. Last, it opens ADWorkoutSummary with the same totals and
	 * finishes.
	 */
	private void saveData(){

		// save only once, even if called from several places
		synchronized (this.getClass()) {
			if (bDataSaved) {
				return;
			} else {
				bDataSaved = true;
			}
		}
		Date mDate = new Date();
		mEndTime = mDate.getTime();	
		// Stopping the timer here keeps UpdateUI from reaching the completion check again while
		// the summary opens.
		if(mRefreshUI != null)
			mRefreshUI.cancel();
		mRefreshUI = null;
		ADSQLiteOpenHelper sqliteOpenHelper = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext());
		SQLiteDatabase database =  sqliteOpenHelper.getWritableDatabase(); 
		ContentValues cv = new ContentValues();
		//	save data to database
		ADSettings settings = ADSettings.getInstance();
		cv.put("Account", settings.getAccount());
		// Distance covered is the absolute gap between the target and the last console reading;
		// with no target this is just the console's distance. Under the imperial setting it is
		// multiplied by 1.609344, so 2.0 is stored as about 3.219.
		cv.put("Distance",(ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) ? Math.abs(mTargetDistance - mDistance) : Math.abs(mTargetDistance - mDistance) * 1.609344f);
		cv.put("StartTime",mStartTime);
		cv.put("EndTime",mEndTime);
		// Duration in seconds is found the same way. A 30-minute target with a last reading of
		// 12:30 gives |1800 - 750| = 1050; with no time target it is the console's own seconds.
		cv.put("Duration",Math.abs(mTargetTime*60-(mTimeMinute*60+mTimeSecond)));
		// A 200-calorie target with a last reading of 150 stores 50; with no target the console's
		// calories are stored.
		cv.put("Calories",Math.abs(mTargetCalories-mCalories));
		try{
			// The average speed is in km per hour under both unit settings: the distance covered
			// (as stored above) times 3600.0 / elapsed seconds, so 2.9 km in 870 s gives 12.0. An
			// elapsed time of 0 (Stop before the first second) counts as 1 s.
			cv.put("AverageSpeed",(ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) ? (float)Math.abs(Math.abs(mTargetDistance - mDistance) *(3600.0/Math.max(1, Math.abs(mTargetTime*60-(mTimeMinute*60+mTimeSecond))))) : (float)Math.abs(Math.abs(mTargetDistance - mDistance) * 1.609344f *(3600.0/Math.max(1, Math.abs(mTargetTime*60-(mTimeMinute*60+mTimeSecond))))));
		}catch(Exception e){
			// 0 is stored if the speed expression throws.
			cv.put("AverageSpeed", 0d);
		}
		cv.put("MachineType",settings.getMachineType());
		// New rows start as not uploaded.
		cv.put("Uploaded", false);
		database.insert("History",  
                    null,  
                    cv);
		database.close();
		
		/*
		 *	Push workout data to iconsole Plus after user finished the workout
		 */
		ADPushWorkoutToIConsole.sharedSession(this).push();
		
		
		Intent mIntentADWorkoutSummary = new Intent
				(ADProgramPage.this, ADWorkoutSummary.class);
		Bundle mBundle = new Bundle();
		// Summary minutes come from the same seconds as the Duration column, so 1050 s gives 17.
		mBundle.putInt("Time_Minute", Math.abs((mTargetTime*60-(mTimeMinute*60+mTimeSecond))/60));
		mBundle.putInt("Time_Second", Math.abs(mTargetTime*60-mTimeSecond)%60);
		mBundle.putDouble("Distance", Math.abs(mTargetDistance - mDistance));
		mBundle.putInt("Calories",  Math.abs(mTargetCalories - mCalories));
		mIntentADWorkoutSummary.putExtras(mBundle);
		// finish() follows, so the back key on the summary does not return to this page.
		startActivity(mIntentADWorkoutSummary);
		finish();
		System.gc();
	}
	

	
	/**
	 * Runs every 500 ms on the UI thread. Before the first Start it only redraws the bars and load
	 * labels. After that it also syncs the buttons, digits and progress bars, picks the current
	 * profile column and sends its load, and watches for a target reaching zero.
	 */
	private void UpdateUI(){
			
        mADProgramProfileSeekBar1.refresh(mADProgramLoadSeekBar2.getTheProgress());
		mADProgramProfileSeekBar2.refresh(mADProgramLoadSeekBar2.getTheProgress());
        
        // The column index is clamped to 0..19 before indexing, and the sum is clamped to
        // 1..MaxLoad. With MaxLoad 16, profile 0 and column 7 the base is 9, so an offset of 3
        // shows 12, and an offset of 10 shows 16.
        int load = getProgram(ADSportData.MaxLoad,mProfile)[mADProgramLoadSeekBar2.getNowLoad() < 0 ? 0  : mADProgramLoadSeekBar2.getNowLoad() 
				> 19 ? 19 : mADProgramLoadSeekBar2.getNowLoad()] + mADProgramLoadSeekBar2.getProgress();
        if(load < 1)
        	load = 1;
        if(load > ADSportData.MaxLoad)
        	load = ADSportData.MaxLoad;
        mTextViewProfileLoad.setText(""+load);
        mTextViewLoad.setText(""+load);
		if(mStartRefresh) {
			// Status 0 with a nonzero time confirms a Start press, which enables Pause and Stop.
			if( mStart == true && mADFunction.getSportStatus() == 0 && ADSportData.TimeMinute + ADSportData.TimeSecond > 0) {
				mStart = false;
				StartButton.setEnabled(false);
				PauseButton.setEnabled(true);
				StopButton.setEnabled(true);
			}
			if( mPause == true && mADFunction.getSportStatus() == 1 ) {
				mPause = false;
				StartButton.setEnabled(true);
				PauseButton.setEnabled(false);
				StopButton.setEnabled(true);
			}
			
			TimeNumber(ADSportData.TimeMinute,ADSportData.TimeSecond);
			DistanceNumber(ADSportData.Distance);
			CaloriesNumber(ADSportData.Calories);
			HeartRateNumber(ADSportData.Pulse);
			WattNumber(ADSportData.Watt);
			RPMNumber(ADSportData.Rpm);
			SpeedNumber(ADSportData.Speed);
			
			// saveData computes its totals from these copies after the timer has stopped.
			mTimeMinute = ADSportData.TimeMinute;
			mTimeSecond = ADSportData.TimeSecond;
			mCalories = ADSportData.Calories;
			mDistance = ADSportData.Distance;
			// Once the workout has begun, the console's reported Load replaces the computed value
			// written above.
			mTextViewLoad.setText(String.valueOf(ADSportData.Load));
			if(mTargetTime != 0) {
				mSeekBarTime.setProgress(ADSportData.TimeMinute * 60 + ADSportData.TimeSecond);
				// Each column lasts target*3 seconds, a twentieth of the target; the index is 20 -
				// t/(target*3) - 1, with t being the console's seconds. With a 20-minute target, t
				// = 1200 gives -1, t = 1199 gives 0, t = 59 gives 19 and t = 0 also gives 19.
				int k = 20-(ADSportData.TimeMinute * 60 + ADSportData.TimeSecond)/(mTargetTime*3) - 1;
				mADProgramLoadSeekBar2.setNowLoad(k);
				mADProgramLoadSeekBar2.invalidate();
				mADProgramProfileSeekBar1.setNowLoad(k);
				mADProgramProfileSeekBar2.setNowLoad(k);
				mADProgramProfileSeekBar1.invalidate();
				mADProgramProfileSeekBar2.invalidate();
			}
			else {
				// Without a time target each column lasts two minutes and the index wraps after 20
				// columns: minute 5 gives 2, minute 41 gives 20 % 20 = 0.
				int k = ADSportData.TimeMinute*60/120;
				mADProgramLoadSeekBar2.setNowLoad(k%20);
				mADProgramLoadSeekBar2.invalidate();
				mADProgramProfileSeekBar1.setNowLoad(k%20);
				mADProgramProfileSeekBar2.setNowLoad(k%20);
				mADProgramProfileSeekBar1.invalidate();
				mADProgramProfileSeekBar2.invalidate();
			}
			// Progress uses tenths to match the max set in onCreate.
			if(mTargetDistance != 0) {
				mSeekBarDistance.setProgress((int)(ADSportData.Distance*10));
			}
			if(mTargetCalories != 0) {
				mSeekBarCalories.setProgress((int)(ADSportData.Calories));
			}
			// While getSportStatus() is 0, any tick where the column's load plus the offset
			// differs from the console's Load sends the program value again. This pulls the
			// console back to the program after a change made elsewhere.
			if(mADFunction.getSportStatus() == 0 && mADProgramLoadSeekBar2.getNowLoad() >= 0 && getProgram(ADSportData.MaxLoad,mProfile)[mADProgramLoadSeekBar2.getNowLoad()] + mADProgramLoadSeekBar2.getProgress() != ADSportData.Load)
				mADFunction.SetRideLoad(getProgram(ADSportData.MaxLoad,mProfile)[mADProgramLoadSeekBar2.getNowLoad()] + mADProgramLoadSeekBar2.getProgress());
			
			// Moving to a new column above 0 sends that column's load once, whatever the status.
			// Column 0 is handled only by the check above.
			if(second != mADProgramLoadSeekBar2.getNowLoad() && mADProgramLoadSeekBar2.getNowLoad() > 0) {
				mADFunction.SetRideLoad(getProgram(ADSportData.MaxLoad,mProfile)[mADProgramLoadSeekBar2.getNowLoad()] + mADProgramLoadSeekBar2.getProgress());
				second = mADProgramLoadSeekBar2.getNowLoad();
			}
			if (mADFunction.getSportStatus() != 2) {
				bEverStarted = true;
			}
			// Any set target reading zero counts as done once bEverStarted is set. Ticks where
			// this holds are counted, and the tenth stops the console and saves, about five
			// seconds later if the ticks are consecutive. The equality test means this fires once.
			if ( ((mTargetTime != 0 && ADSportData.TimeMinute == 0 && ADSportData.TimeSecond == 0) || 
					(mTargetDistance != 0 && ADSportData.Distance == 0) || 
					(mTargetCalories != 0 && ADSportData.Calories == 0)) &&
					bEverStarted ) {
				second2++;
				if(second2 == 10) {
					mADFunction.Stop();
					saveData();
				}				
			}			
			// The count rises on each tick where getSportStatus() is 2.
			if( mADFunction.getSportStatus() == 2) {
				count++;
			}
		}
	}
	
	/**
	 * Draws minutes and seconds as four digit images, two per side, around a middle view that
	 * always gets ADNumberBitmap 11. A reading of 7:05 fills the digits with 0, 7, 0 and 5, and
	 * minutes from 100 on give a first digit above 9.
	 */
	private void TimeNumber(int TimeMinute,int TimeSecond) {
		
		ImageView mImageView0001 = (ImageView)findViewById(R.id.timeImageView0001);
		ImageView mImageView0010 = (ImageView)findViewById(R.id.timeImageView0010);
		ImageView mImageView = (ImageView)findViewById(R.id.timeImageView);
		ImageView mImageView0100 = (ImageView)findViewById(R.id.timeImageView0100);
		ImageView mImageView1000 = (ImageView)findViewById(R.id.timeImageView1000);

		mImageView.setImageBitmap(ADNumberBitmap.getBitmap(11));
		
		if(TimeMinute == 0 ) {
			mImageView1000.setImageBitmap(ADNumberBitmap.getBitmap(0));
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(0));
		}
		else {
			mImageView1000.setImageBitmap(ADNumberBitmap.getBitmap(TimeMinute/10));
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(TimeMinute%10));
		}
		if(TimeSecond == 0 ) {
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(0));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(0));
		}
		else {
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(TimeSecond/10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(TimeSecond%10));
		}
	}
	
	/**
	 * Draws the distance in tenths around a middle view given bitmap 10: 3.7 becomes 37 and shows
	 * 3 and 7, while 0.4 shows 0 and 4. From 100.0 (1000 tenths) no branch matches, and the views
	 * keep their last images.
	 */
	private void DistanceNumber(double Distance) {
		
		int DistanceInt1 = (int) (Distance*10);
		
		ImageView mImageView0001 = (ImageView)findViewById(R.id.distanceImageView0001);
		ImageView mImageView0010 = (ImageView)findViewById(R.id.distanceImageView0010);
		ImageView mImageView = (ImageView)findViewById(R.id.distanceImageView);
		ImageView mImageView0100 = (ImageView)findViewById(R.id.distanceImageView0100);
		ImageView mImageView1000 = (ImageView)findViewById(R.id.distanceImageView1000);
		
		mImageView.setImageBitmap(ADNumberBitmap.getBitmap(10));
		
		if(DistanceInt1 < 10 ) {
			mImageView1000.setVisibility(ImageView.INVISIBLE);
			mImageView0100.setVisibility(ImageView.INVISIBLE);
			mImageView0010.setVisibility(ImageView.VISIBLE);
			mImageView0001.setVisibility(ImageView.VISIBLE);
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(0));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1));
		}
		else if(DistanceInt1 >= 10 && DistanceInt1 < 100)
		{
			mImageView1000.setVisibility(ImageView.INVISIBLE);
			mImageView0100.setVisibility(ImageView.INVISIBLE);
			mImageView0010.setVisibility(ImageView.VISIBLE);
			mImageView0001.setVisibility(ImageView.VISIBLE);
			mImageView.setVisibility(ImageView.VISIBLE);
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1 / 10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1 % 10));
		}
		else if(DistanceInt1 >= 100  && DistanceInt1 < 1000)
		{
			mImageView1000.setVisibility(ImageView.INVISIBLE);
			mImageView0100.setVisibility(ImageView.VISIBLE);
			mImageView0010.setVisibility(ImageView.VISIBLE);
			mImageView0001.setVisibility(ImageView.VISIBLE);
			mImageView.setVisibility(ImageView.VISIBLE);
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1 / 100));
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1 % 100 / 10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1 % 100 % 10));
		}
	}
	
	/**
	 * Shows one to three digits with the unused leading views hidden, so 57 shows 5 and 7 in the
	 * two rightmost views. The 1000 view is only ever hidden, and a value of 1000 or more leaves
	 * the last drawing in place.
	 */
	private void CaloriesNumber(int Calories1) {
		
		ImageView mImageView0001 = (ImageView)findViewById(R.id.caloriesImageView0001);
		ImageView mImageView0010 = (ImageView)findViewById(R.id.caloriesImageView0010);
		ImageView mImageView0100 = (ImageView)findViewById(R.id.caloriesImageView0100);
		ImageView mImageView1000 = (ImageView)findViewById(R.id.caloriesImageView1000);
		
		if(Calories1 < 10 )
		{
			  mImageView1000.setVisibility(ImageView.INVISIBLE);
			  mImageView0100.setVisibility(ImageView.INVISIBLE);
			  mImageView0010.setVisibility(ImageView.INVISIBLE);
			  mImageView0001.setVisibility(ImageView.VISIBLE);
			  mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(Calories1));
		}
		else if(Calories1 >= 10 && Calories1 < 100)
		{
			  mImageView1000.setVisibility(ImageView.INVISIBLE);
			  mImageView0100.setVisibility(ImageView.INVISIBLE);
			  mImageView0010.setVisibility(ImageView.VISIBLE);
			  mImageView0001.setVisibility(ImageView.VISIBLE);
			  mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(Calories1 / 10));
			  mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(Calories1 % 10));
		}
		else if( Calories1 >= 100 && Calories1 < 1000)
		{
			  mImageView1000.setVisibility(ImageView.INVISIBLE);
			  mImageView0100.setVisibility(ImageView.VISIBLE);
			  mImageView0010.setVisibility(ImageView.VISIBLE);
			  mImageView0001.setVisibility(ImageView.VISIBLE);
			  mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(Calories1 / 100));
			  mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(Calories1 % 100 / 10));
			  mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(Calories1 % 100 % 10));
		}
	}
	
	/**
	 * Same scheme with three views: 72 shows 7 and 2, and 128 shows 1, 2 and 8. Readings of 1000
	 * or more leave the previous images.
	 */
	private void HeartRateNumber(int HeartRate1) {
		
		ImageView mImageView0001 = (ImageView)findViewById(R.id.heartrateImageView001);
		ImageView mImageView0010 = (ImageView)findViewById(R.id.heartrateImageView010);
		ImageView mImageView0100 = (ImageView)findViewById(R.id.heartrateImageView100);

		if(HeartRate1 < 10)
		{
			  mImageView0100.setVisibility(ImageView.INVISIBLE);
			  mImageView0010.setVisibility(ImageView.INVISIBLE);
			  mImageView0001.setVisibility(ImageView.VISIBLE);
			  mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1));
		}
		else if(HeartRate1 >= 10 && HeartRate1 < 100)
		{
			  mImageView0100.setVisibility(ImageView.INVISIBLE);
			  mImageView0010.setVisibility(ImageView.VISIBLE);
			  mImageView0001.setVisibility(ImageView.VISIBLE);
			  mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1 / 10));
			  mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1 % 10));
		}
		else if( HeartRate1 >= 100 && HeartRate1 < 1000)
		{
			  mImageView0100.setVisibility(ImageView.VISIBLE);
			  mImageView0010.setVisibility(ImageView.VISIBLE);
			  mImageView0001.setVisibility(ImageView.VISIBLE);

			  mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1 / 100));
			  mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1 % 100 / 10));
			  mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1 % 100 % 10));
		}
		
	}
	
	/**
	 * Same scheme as the calories display; 85 shows 8 and 5. The 1000 view is never shown, so 1000
	 * or more leaves the last drawing.
	 */
	private void RPMNumber(int RPM1) {
		
		ImageView mImageView0001 = (ImageView)findViewById(R.id.rpmImageView0001);
		ImageView mImageView0010 = (ImageView)findViewById(R.id.rpmImageView0010);
		ImageView mImageView0100 = (ImageView)findViewById(R.id.rpmImageView0100);
		ImageView mImageView1000 = (ImageView)findViewById(R.id.rpmImageView1000);

		if(RPM1 < 10)
		{
			  mImageView1000.setVisibility(ImageView.INVISIBLE);
			  mImageView0100.setVisibility(ImageView.INVISIBLE);
			  mImageView0010.setVisibility(ImageView.INVISIBLE);
			  mImageView0001.setVisibility(ImageView.VISIBLE);
			  mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(RPM1));
		}
		else if(RPM1 >= 10 && RPM1 < 100)
		{
			  mImageView1000.setVisibility(ImageView.INVISIBLE);
			  mImageView0100.setVisibility(ImageView.INVISIBLE);
			  mImageView0010.setVisibility(ImageView.VISIBLE);
			  mImageView0001.setVisibility(ImageView.VISIBLE);
			  mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(RPM1 / 10));
			  mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(RPM1 % 10));
		}
		else if( RPM1 >= 100 && RPM1 < 1000)
		{
			  mImageView1000.setVisibility(ImageView.INVISIBLE);
			  mImageView0100.setVisibility(ImageView.VISIBLE);
			  mImageView0010.setVisibility(ImageView.VISIBLE);
			  mImageView0001.setVisibility(ImageView.VISIBLE);
			  mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(RPM1 / 100));
			  mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(RPM1 % 100 / 10));
			  mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(RPM1 % 100 % 10));
		}
	}
	
	/**
	 * Draws speed in tenths with up to four digits, so 25.3 becomes 253 and shows 2, 5 and 3, and
	 * 999.9 is the largest value drawn.
	 */
	private void SpeedNumber(double Speed) {
		
		int SpeedInt = (int) (Speed * 10);
		ImageView mImageView0001 = (ImageView)findViewById(R.id.speedImageView0001);
		ImageView mImageView0010 = (ImageView)findViewById(R.id.speedImageView0010);
		ImageView mImageView = (ImageView)findViewById(R.id.speedImageView);
		ImageView mImageView0100 = (ImageView)findViewById(R.id.speedImageView0100);
		ImageView mImageView1000 = (ImageView)findViewById(R.id.speedImageView1000);
		
		mImageView.setImageBitmap(ADNumberBitmap.getBitmap(10));
		
		// Below 1.0 a leading 0 and the separator are shown, so 0.5 is drawn as 0,5.
		if(SpeedInt < 10)
		{
			mImageView1000.setVisibility(ImageView.INVISIBLE);
			mImageView0100.setVisibility(ImageView.INVISIBLE);
			mImageView0010.setVisibility(ImageView.VISIBLE);
			mImageView0001.setVisibility(ImageView.VISIBLE);
			mImageView.setVisibility(ImageView.VISIBLE);
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(0));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt));
		}
		else if(SpeedInt >= 10 && SpeedInt < 100)
		{
			mImageView1000.setVisibility(ImageView.INVISIBLE);
			mImageView0100.setVisibility(ImageView.INVISIBLE);
			mImageView0010.setVisibility(ImageView.VISIBLE);
			mImageView0001.setVisibility(ImageView.VISIBLE);
			mImageView.setVisibility(ImageView.VISIBLE);
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt / 10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt % 10));
		}
		else if(SpeedInt >= 100  && SpeedInt < 1000)
		{
			mImageView1000.setVisibility(ImageView.INVISIBLE);
			mImageView0100.setVisibility(ImageView.VISIBLE);
			mImageView0010.setVisibility(ImageView.VISIBLE);
			mImageView0001.setVisibility(ImageView.VISIBLE);
			mImageView.setVisibility(ImageView.VISIBLE);
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt / 100));
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt % 100 / 10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt % 100 % 10));
		}
		else if(SpeedInt >= 1000  && SpeedInt < 10000)
		{
			mImageView1000.setVisibility(ImageView.VISIBLE);
			mImageView0100.setVisibility(ImageView.VISIBLE);
			mImageView0010.setVisibility(ImageView.VISIBLE);
			mImageView0001.setVisibility(ImageView.VISIBLE);
			mImageView.setVisibility(ImageView.VISIBLE);
			mImageView1000.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt / 1000));
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt % 1000 / 100));
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt % 1000 % 100 / 10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt % 1000 % 100 % 10));
		}
	}

	/**
	 * Whole watts with up to three digits; the int cast drops any fraction. The ones go in the
	 * view named 0010, the tens in 0100 and the hundreds in 1000, so 250 puts 2, 5 and 0 in 1000,
	 * 0100 and 0010.
	 */
	private void WattNumber(double Watt1) {
		
		int WattInt = (int) (Watt1);
		
		ImageView mImageView0010 = (ImageView)findViewById(R.id.wattImageView0010);
		ImageView mImageView0100 = (ImageView)findViewById(R.id.wattImageView0100);
		ImageView mImageView1000 = (ImageView)findViewById(R.id.wattImageView1000);
		
		if(WattInt < 10)
		{
			mImageView1000.setVisibility(ImageView.INVISIBLE);
			mImageView0100.setVisibility(ImageView.INVISIBLE);
			mImageView0010.setVisibility(ImageView.VISIBLE);
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(WattInt));
		}
		else if(WattInt >= 10 && WattInt < 100)
		{
			mImageView1000.setVisibility(ImageView.INVISIBLE);
			mImageView0100.setVisibility(ImageView.VISIBLE);
			mImageView0010.setVisibility(ImageView.VISIBLE);
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(WattInt / 10));
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(WattInt % 10));
		}
		else if( WattInt >= 100 && WattInt < 1000)
		{
			mImageView1000.setVisibility(ImageView.VISIBLE);
			mImageView0100.setVisibility(ImageView.VISIBLE);
			mImageView0010.setVisibility(ImageView.VISIBLE);
			mImageView1000.setImageBitmap(ADNumberBitmap.getBitmap(WattInt / 100));
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(WattInt % 100 / 10));
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(WattInt % 100 % 10));
		}	
	}
	
	@Override  
	public void onBackPressed()   
	{  
		// back key is ignored during a workout
	}

	/**
	 * Not cancelable, so the OK button is the only way out, and it stops the console and saves.
	 * Because of the bDataSaved guard, an OK on a second dialog writes no second row.
	 */
	private void ShowMsgDialog()
	{
	//open a dialog to tell the user the console is disconnected
	        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);             
	        MyAlertDialog.setTitle("Warning");
	        MyAlertDialog.setMessage("Console is disconnected!");
	        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which)
	            {                   
	            	mADFunction.Stop();
	            	saveData();
	            }
	        };
	        MyAlertDialog.setNeutralButton("OK", OkClick);
	        MyAlertDialog.setCancelable(false);
	        MyAlertDialog.show();
	}
	
	/**
	 * The timer runs this on its own thread, so UpdateUI is posted with runOnUiThread because it
	 * touches views.
	 */
	public class RefreshUI extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					UpdateUI();
				}
			});
		}
	}
	/**
	 * Drag listener for mADProgramLoadSeekBar2, whose progress is the offset added to every
	 * column's base load.
	 */
	private class yourListener implements OnSeekBarChangeListener {
	       @Override
	       public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
	           Log.e("onProgressChanged", String.valueOf(progress));
	          
	           runOnUiThread(new Runnable() {
		            public void run() {
		            	mADProgramProfileSeekBar1.refresh(progress);
				        mADProgramProfileSeekBar2.refresh(progress);
				        // UpdateUI reads this back through getTheProgress on each tick to redraw
				        // the profile bars.
				        mADProgramLoadSeekBar2.setTheProgress(progress);
	                	if(mADProgramLoadSeekBar2.getNowLoad() >= 0 && mADProgramLoadSeekBar2.getNowLoad() < 20) {
	    			        mTextViewProfileLoad.setText(String.valueOf(getProgram(ADSportData.MaxLoad,mProfile)[mADProgramLoadSeekBar2.getNowLoad()] + mADProgramLoadSeekBar2.getProgress()));
	    			        mTextViewLoad.setText(String.valueOf(getProgram(ADSportData.MaxLoad,mProfile)[mADProgramLoadSeekBar2.getNowLoad()] + mADProgramLoadSeekBar2.getProgress()));
	                	}
		             }	    	
	          });
	      
	       }

	      public void onStartTrackingTouch(SeekBar seekBar) {
	            Log.e("onStartTrackingTouch", String.valueOf(seekBar.getProgress()));
	      }

	       /**
	        * A load is sent only while getSportStatus() is 0; the column index is clamped to the
	        * program's range, so -1 uses column 0 and 25 uses the last column.
	        */
	       public void onStopTrackingTouch(SeekBar seekBar) {
	           Log.e("onStopTrackingTouch", String.valueOf(seekBar.getProgress()));
	           if( mADFunction.getSportStatus() == 0 ) {		        
 		           int[] program = getProgram(ADSportData.MaxLoad,mProfile);
 		           int load = mADProgramLoadSeekBar2.getNowLoad();
 		           if ( load < 0) {
 		        	   load = 0;
 		           }
 		           if (load >= program.length) {
 		        	   load = program.length - 1;
 		           }
 		           mADFunction.SetRideLoad(program[load] + seekBar.getProgress());
	           }
	       }
	}
}
