/*
 * Runs a heart-rate-controlled workout screen for a console reached either over Bluetooth or
 * through a wired adapter. onCreate reads the target minutes and pulse from the intent extras,
 * wires up the buttons and registers a receiver for connection events. Start sends HRCMode once
 * and starts a Timer that posts UpdateUI onto the UI thread every 500 ms. UpdateUI reads the
 * static fields of ADSportData, draws each value as digit bitmaps, and moves the buttons between
 * states once the console's status confirms a start or pause. It also shows a flashing warning
 * with looping sound when a warning arrives while pulse is 0. The workout ends through Stop, a
 * lost connection, a "TimeOut" warning, a warning held for 60 ticks, or a countdown resting at
 * 00:00; each of these calls saveData, which runs once, writes a History row, pushes the workout
 * and opens the summary page.
 */
package com.cynovia.iconsoleplusforphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplusforphone.adapi.ADPushWorkoutToIConsole;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ADHRCPage extends Activity implements SensorEventListener {
	View StartButton;
	View PauseButton;
	View StopButton;
	/**
	 * Non-null once Start has sent HRCMode and begun the 500 ms refresh, so later Start presses
	 * (resuming after Pause) skip that setup; saveData and onDestroy cancel it and set it back to
	 * null.
	 */
	private Timer mRefreshUI = null;
	/**
	 * Last console time, copied from ADSportData on each refresh; with a target time set, saveData
	 * treats it as the time remaining.
	 */
	int mTimeMinute;
	int mTimeSecond;
	int mCalories;
	double mDistance;
	private ImageView mTimeIcon, mDistanceIcon, mCaloriesIcon,
					  mSpeedIcon, mWattIcon, mRPMIcon, mHeartRateIcon,
					  mTargetHeartRateIcon;
	private SeekBar mSeekBarTime = null;
	private TextView mImageViewDistanceUnit = null;
	private TextView mImageViewSpeedUnit = null;
	ADFunction mADFunction;
	ADBluetoothService mADBluetoothService;
	/**
	 * Target workout length in minutes from the "Time_Minute" extra; 0 hides the seek bar and
	 * disables the countdown end check in UpdateUI.
	 */
	int mTargetTime;
	/**
	 * Target pulse from the "Pulse" extra; it is sent to the console with HRCMode and drawn once
	 * by TargetHeartRateNumber.
	 */
	int mPulse;
	Dialog mHeartRateWarningDialog;
	private AnimationDrawable frameAnimation;
	/**
	 * Refresh ticks since the warning was last dismissed or cleared; the overlay is shown only
	 * when this equals 10, and the initial value of 10 lets the first warning appear at once.
	 */
	int mWarningTime = 10;
	private RelativeLayout mRelativeLayoutHRCWarning = null;
	private ImageView mWarning;
	/**
	 * Set by Start and cleared by UpdateUI once the console reports status 0 with a nonzero time,
	 * which is when Pause and Stop are enabled again.
	 */
	private boolean mStart = false;
	/**
	 * Set by Pause and cleared by UpdateUI once the console reports status 1, which re-enables
	 * Start and Stop.
	 */
	private boolean mPause = false;
	private SensorManager sensorManager;
	int mWarningId;
	TextView mTextViewLoad;
	/**
	 * Wall-clock milliseconds taken when the first Start press creates the timer; mEndTime is
	 * taken in saveData and both are stored in the History row.
	 */
	private long mStartTime;
	private long mEndTime;

	boolean bDataSaved = false; // only save data once (in case called multiple times)

	// warning sound
	private MediaPlayer mMediaPlayer;

	/**
	 * Registers this activity for updates from the first orientation sensor in the list, at normal
	 * delay; if the device reports none, nothing is registered and the orientation stays as it is.
	 */
	protected void SetSensor() {
		List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if (list.size() > 0) {
			Sensor sensors = list.get(0);// get  orientation sensor
			sensorManager.registerListener(this, sensors, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Flips between portrait and reverse portrait according to the Y reading; values from -1 to 1
	 * form a dead band that leaves the current orientation alone, so small tilts do not make the
	 * screen toggle.
	 */
	public void onSensorChanged(SensorEvent event) {
		float y = event.values[SensorManager.DATA_Y];
		if (y > 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
		} else if (y < -1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Required by SensorEventListener; changes in accuracy are ignored.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.phone_activity_adhrcpage);

		// getExtras returns null when the intent carries no extras, so this page must be launched
		// with "Time_Minute" and "Pulse" set; getInt yields 0 for a missing key.
		Bundle mBundle = this.getIntent().getExtras();
		mTargetTime = mBundle.getInt("Time_Minute");
		mPulse = mBundle.getInt("Pulse");

		TextView mTextViewLevel = (TextView)this.findViewById(R.id.leveltextView);
		mTextViewLoad = (TextView)this.findViewById(R.id.load_textView);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf");
		mTextViewLevel.setTypeface(tf);
		mTextViewLoad.setTypeface(tf);

		StartButton = findViewById(R.id.ge_start_key_button);
		PauseButton = findViewById(R.id.ge_pause_key_button);
		StopButton = findViewById(R.id.ge_stop_key_button);

		mTimeIcon = (ImageView)findViewById(R.id.ge_icon_time);
		mDistanceIcon = (ImageView)findViewById(R.id.ge_icon_distance);
		mCaloriesIcon = (ImageView)findViewById(R.id.ge_icon_calories);
		mHeartRateIcon = (ImageView)findViewById(R.id.ge_icon_hrc);
		mWattIcon = (ImageView)findViewById(R.id.ge_icon_watt);
		mRPMIcon = (ImageView)findViewById(R.id.ge_icon_rpm);
		mSpeedIcon = (ImageView)findViewById(R.id.ge_icon_speed);
		mTargetHeartRateIcon = (ImageView)findViewById(R.id.imageView_icon_hr);

		mImageViewDistanceUnit = (TextView)this.findViewById(R.id.imageView_distance_unit);
		mImageViewSpeedUnit = (TextView)this.findViewById(R.id.imageView_speed_unit);

		mRelativeLayoutHRCWarning = (RelativeLayout)this.findViewById(R.id.RelativeLayout_warning);
		mWarning = (ImageView)this.findViewById(R.id.imageView_hrc_warning);
		mRelativeLayoutHRCWarning.setVisibility(View.INVISIBLE);

		mADFunction = new ADFunction();
		// Shares the Bluetooth service held in a static field of ADTrainingFragment; ADFunction
		// uses it for every console command this page sends.
		mADBluetoothService = ADTrainingFragment.mADBluetoothService;
		mADFunction.SetADFunction(mADBluetoothService);

		// Register for connection state broadcasts
		IntentFilter filter2 = new IntentFilter();
		// The receiver listens only for the events of the active link: ACL connect and disconnect
		// for Bluetooth, or headset plug and the app's own timeout action for the wired adapter.
		// It stays registered until onDestroy.
		if (!mADFunction.isComWire()) {  // ComBLE
			filter2.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			filter2.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter2.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		} else {  // ComWire
			filter2.addAction(Intent.ACTION_HEADSET_PLUG);
			filter2.addAction("__Comwire__Connection__Timeout__");
		}
		registerReceiver(mReceiver, filter2);

		ADSettings mADSettings = ADSettings.getInstance();
		int metric_or_imperial = mADSettings.getDistanceUnit();
		// A value of 0 selects kilometres; any other value switches ADFunction to miles and
		// relabels the distance and speed units. The layout's default labels are used for the
		// metric case.
		if (metric_or_imperial == 0) {// metric
			mADFunction.SetDistanceType("KM");
		} else {// imperial
			mADFunction.SetDistanceType("MI");
			mImageViewDistanceUnit.setText(getString(R.string.distance_imperial_unit));
			mImageViewSpeedUnit.setText(getString(R.string.speed_imperial_unit));
		}

		// Only Start is usable at first; UpdateUI enables the other buttons once the console
		// confirms that the workout is running.
		StartButton.setEnabled(true);
		StopButton.setEnabled(false);
		PauseButton.setEnabled(false);

		// The load level starts at 1 and is afterwards replaced with ADSportData.Load on every
		// refresh.
		mTextViewLoad.setText("1");

		TargetHeartRateNumber(mPulse);

		mSeekBarTime = (SeekBar)this.findViewById(R.id.seekBarTime);
		// The bar's range is the target in seconds and it starts full, for example 30 minutes
		// gives max and progress of 1800; UpdateUI then sets progress to the console's remaining
		// seconds. The touch listener returns true so the user cannot drag it.
		if (mTargetTime > 0) {
			mSeekBarTime.setVisibility(View.VISIBLE);
			mSeekBarTime.setMax(mTargetTime * 60);
			mSeekBarTime.setProgress(mTargetTime * 60);
			mSeekBarTime.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		} else {
			mSeekBarTime.setVisibility(View.INVISIBLE);
		}

		StartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Only the first press sends HRCMode, records the start time and starts the 500 ms
				// refresh with no initial delay; a press after Pause skips this block and only
				// calls Start.
				if (mRefreshUI == null) {
					Date mDate = new Date();
					mStartTime = mDate.getTime();

					mADFunction.HRCMode(mTargetTime, mPulse);
					mRefreshUI = new Timer();
					mRefreshUI.schedule(new RefreshUI(), 0, 500);
				}

				mADFunction.Start();

				mStart = true;

				// All three buttons stay disabled until UpdateUI sees status 0 and a nonzero time,
				// which keeps the user from sending a second command before the console has
				// answered.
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
				mTargetHeartRateIcon.setImageResource(R.drawable.phone_ge_icon_hrc_selected);
			}
		});

		PauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mPause = true;

				// Resets the count of warning ticks so that time spent paused cannot reach the
				// 60-tick auto-stop in UpdateUI.
				timeset = 0;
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
				mTargetHeartRateIcon.setImageResource(R.drawable.phone_ge_icon_hrc_default);
			}
		});

		StopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Stop is sent to the console before saving; saveData cancels the refresh and
				// finishes the page.
				mADFunction.Stop();
				saveData();
			}
		});

		mRelativeLayoutHRCWarning.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Tapping the visible warning pauses rather than releases the sound, so the same
				// player can resume. Setting mWarningTime to 0 means the warning returns only
				// after 10 more warning ticks (about 5 s at 500 ms) if the condition persists.
				if (mRelativeLayoutHRCWarning.getVisibility() == View.VISIBLE) {
					mMediaPlayer.pause();

					mRelativeLayoutHRCWarning.setVisibility(View.INVISIBLE);
					frameAnimation.stop();
					mWarningTime = 0;
				}
			}
		});
	}

	// to save data
	private void saveData() {
		// The lock is the class object, shared by every instance, and the flag is checked and set
		// inside it so that the first caller alone continues. Countdown end, TimeOut, auto-stop,
		// Stop and the disconnect dialog can all arrive here, sometimes within one refresh.
		synchronized (getClass()) {
			if (bDataSaved == true) return; // only run once
			bDataSaved = true;
		}

		// runOnUiThread runs at once when already on the UI thread, which holds for all callers
		// shown here, so the alarm is stopped and the player released before the page finishes.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// stop alarming
				if (mRelativeLayoutHRCWarning.getVisibility() == View.VISIBLE) {
						try {
							if (mMediaPlayer != null && mMediaPlayer.isPlaying()) mMediaPlayer.stop();
							mMediaPlayer.release();
							mMediaPlayer = null;
						}
						catch(Exception  error) {
							error.printStackTrace();
							System.out.println("I can't believe you get here !");
						}

					mRelativeLayoutHRCWarning.setVisibility(View.INVISIBLE);
					frameAnimation.stop();
				}
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			}
		});


		Date mDate = new Date();
		mEndTime = mDate.getTime();

		// Cancelling the timer stops further UpdateUI posts; nulling it matches the check that
		// onDestroy makes.
		if (mRefreshUI != null)	mRefreshUI.cancel();

    	mRefreshUI = null;
    	ADSQLiteOpenHelper mADSQLiteOpenHelper = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext());
		SQLiteDatabase mSQLiteDatabase = mADSQLiteOpenHelper.getWritableDatabase();
		ContentValues mContentValues = new ContentValues();
		ADSettings mADSettings = ADSettings.getInstance();
		mContentValues.put("Account", mADSettings.getAccount());
		// Distance is stored as is when the unit setting equals DistanceUnitKM; otherwise it is
		// multiplied by 1.609344, kilometres per mile, so 5.0 becomes about 8.05.
		mContentValues.put("Distance", (ADSettings.getInstance().getDistanceUnit()==ADSettings.DistanceUnitKM)? mDistance : mDistance*1.609344f);
		mContentValues.put("StartTime", mStartTime);
		mContentValues.put("EndTime", mEndTime);
		// Duration in seconds is the absolute gap between the target and the console time. For
		// example, a 30-minute target with 12:30 shown gives |1800 - 750| = 1050. With no target,
		// |0 - 300| for 5:00 gives 300, the elapsed time itself.
		mContentValues.put("Duration", Math.abs(mTargetTime*60 - (mTimeMinute*60+mTimeSecond)));
		mContentValues.put("Calories", mCalories);

		// Distance times 3600.0 / elapsed seconds; an elapsed time of 0 (an unstarted 30:00 gives
		// 1800 - 1800) counts as 1 s, so the row is still inserted.
		try {mContentValues.put("AverageSpeed", (ADSettings.getInstance().getDistanceUnit()==ADSettings.DistanceUnitKM)?  (float)Math.abs(mDistance*(3600.0/Math.max(1, Math.abs(mTargetTime*60-(mTimeMinute*60+mTimeSecond))))) : (float)Math.abs(mDistance*1.609344f*(3600.0/Math.max(1, Math.abs(mTargetTime*60-(mTimeMinute*60+mTimeSecond))))));}
			catch (Exception ex)
			{ mContentValues.put("AverageSpeed", 0.0d); }
		
		// The row is marked as not uploaded, inserted into History, and the database is then
		// closed; the push that follows runs after the insert.
		mContentValues.put("MachineType", mADSettings.getMachineType());
		mContentValues.put("Uploaded", false);
		mSQLiteDatabase.insert("History", null, mContentValues);
		mSQLiteDatabase.close();
		
		//upload to iConsole+
		ADPushWorkoutToIConsole.sharedSession(this).push();
		
    	// The summary receives the raw mDistance, without the unit scaling applied to the stored
    	// row, and minutes as the duration divided by 60, so 1050 s gives 17.
    	Intent mIntentADWorkoutSummary = new Intent();
		mIntentADWorkoutSummary.setClass(this, ADWorkoutSummary.class);
		Bundle mWorkoutBundle = new Bundle();
		mWorkoutBundle.putInt("Time_Minute", Math.abs(mTargetTime*60-(mTimeMinute*60+mTimeSecond))/60);
		mWorkoutBundle.putInt("Time_Second", Math.abs(mTargetTime*60-mTimeSecond)%60);
		mWorkoutBundle.putDouble("Distance", mDistance);
		mWorkoutBundle.putInt("Calories", mCalories);
		mIntentADWorkoutSummary.putExtras(mWorkoutBundle);
		startActivity(mIntentADWorkoutSummary);

		// finish() closes this page behind the summary; the back key is disabled, so the shown
		// code leaves the page only through here.
		finish();

		System.gc();
	}

	/**
	 * Incremented on every refresh in which the console status is 2.
	 */
	int count = 0;
	int second2 = 0;  // to handle no msg back condition after workout is over by countdown
	/**
	 * Counts consecutive refresh ticks that show a warning with pulse 0 while the status is 0; it
	 * is reset by a normal pulse, by status 1 and by Pause, and reaching 60 (about 30 s) stops and
	 * saves.
	 */
	int timeset = 0;
	/**
	 * Set once the console time has been nonzero, so a console that never started and always shows
	 * 00:00 is not taken for a finished countdown.
	 */
	boolean bEverStarted = false;


    private void UpdateUI() {
    	
        // warning persisted long enough: stop and save
        if (ADSportData.Warning != null) {
        	// The 60-tick limit is checked only while a warning is present; the overlay and sound
        	// are torn down first so that saveData finds nothing left to stop.
        	if (timeset == 60) {
        		// stop alarming
                if (mRelativeLayoutHRCWarning.getVisibility()==View.VISIBLE) {
                		mMediaPlayer.stop();
                		mMediaPlayer.release();
                		mMediaPlayer = null;

                	mRelativeLayoutHRCWarning.setVisibility(View.INVISIBLE);
                	frameAnimation.stop();
                	
                	mWarningTime = 0;
                }
        		mADFunction.Stop();

            	// save record
            	saveData();
        	}
        }


    	// save the record when the console reports "TimeOut"
    	if (ADSportData.Warning != null && ADSportData.Warning.equals("TimeOut")) {
    		// The final values are copied before saving because this check runs ahead of the
    		// normal copy further down in the same refresh.
    		mTimeMinute = ADSportData.TimeMinute;
        	mTimeSecond  = ADSportData.TimeSecond;
        	mCalories = ADSportData.Calories;
        	mDistance  = ADSportData.Distance;

    		saveData();
    	}

    	if (mADFunction.getSportStatus() == 2)
    		count++;
    	// While the status is 2, nothing below runs: no digits, buttons or warning state change on
    	// that tick.
    	if (mADFunction.getSportStatus() != 2) {
    		if(mStart) {
    			// A time of 0 means the console has not yet started counting, so the buttons stay
    			// locked until it reports a nonzero time. The sum of minutes and seconds works as
    			// a nonzero test for non-negative values.
    			if(mADFunction.getSportStatus() == 0 && (ADSportData.TimeMinute + ADSportData.TimeSecond) > 0) {
    				mStart = false;
    				StartButton.setEnabled(false);
    				PauseButton.setEnabled(true);
    				StopButton.setEnabled(true);
    			}
    		}
    		if(mPause) {
    			if (mADFunction.getSportStatus() == 1)
    			{
    				mPause = false;
    				StartButton.setEnabled(true);
    				PauseButton.setEnabled(false);
    				StopButton.setEnabled(true);
    			}
    		}

    		// Each refresh redraws every reading from ADSportData and keeps copies of time,
    		// calories and distance, which saveData stores if the workout ends later.
    		TimeNumber(ADSportData.TimeMinute, ADSportData.TimeSecond);
    		DistanceNumber(ADSportData.Distance);
            CaloriesNumber(ADSportData.Calories);
            CurrentHeartRateNumber(ADSportData.Pulse);
    		WattNumber(ADSportData.Watt);
            RPMNumber(ADSportData.Rpm);
            SpeedNumber(ADSportData.Speed);

            mTimeMinute = ADSportData.TimeMinute;
        	mTimeSecond = ADSportData.TimeSecond;
        	mCalories = ADSportData.Calories;
        	mDistance = ADSportData.Distance;
        	mTextViewLoad.setText(String.valueOf(ADSportData.Load));

            if (mTargetTime != 0) {
            	mSeekBarTime.setProgress(ADSportData.TimeMinute*60+ADSportData.TimeSecond);

            	if ((ADSportData.TimeMinute + ADSportData.TimeSecond) > 0) bEverStarted = true; // if someone never start, and everytime time is 00:00
            	// Once the time has been nonzero and the countdown shows 00:00, second2 counts
            	// refreshes; on the 10th (about 5 s) the workout is stopped and saved. The counter
            	// is never reset, so those ticks need not be consecutive.
            	if (mTargetTime != 0 && ADSportData.TimeMinute == 0 && ADSportData.TimeSecond == 0 && bEverStarted == true) {
            		second2++;
            		if (second2 == 10) { // countdown reached 00:00, wait a few refreshes before ending the workout
                		mADFunction.Stop();

                    	// save record
                    	saveData();
            		}
            	}
            }

            // A normal reading with no warning and a nonzero pulse clears the auto-stop count and
            // takes down any visible overlay; mWarningTime is zeroed only when the overlay was
            // visible.
            if (ADSportData.Warning == null && ADSportData.Pulse != 0) { // normal condition (reset warning)
            	timeset=0;

            	if (mRelativeLayoutHRCWarning.getVisibility()==View.VISIBLE) {
            		mMediaPlayer.stop();
            		mMediaPlayer.release();
            		mMediaPlayer = null;

            		mRelativeLayoutHRCWarning.setVisibility(View.INVISIBLE);
                	frameAnimation.stop();

                	mWarningTime = 0;
                }
            }
            // show the warning only if it is not already shown and was not just dismissed
            if (ADSportData.Warning != null && ADSportData.Pulse == 0 && mADFunction.getSportStatus() == 0) {
            	if (mRelativeLayoutHRCWarning.getVisibility() == View.INVISIBLE && mWarningTime == 10) {
            		mRelativeLayoutHRCWarning.setVisibility(View.VISIBLE);
            		mWarning.setBackgroundResource(R.anim.phone_heart_rate_warning);
                    frameAnimation = (AnimationDrawable)mWarning.getBackground();
                    frameAnimation.start();

                    // The player is created once and set to loop; after a tap-dismiss it only
                    // paused, so isPlaying is false and start() resumes it.
                    if (mMediaPlayer == null) {
                    	mMediaPlayer = MediaPlayer.create(this, R.raw.warning);
                    	mMediaPlayer.setLooping(true);
                    }
                    if (!mMediaPlayer.isPlaying())
                    	mMediaPlayer.start();
            	}
            	mWarningTime ++;

            	timeset++;
            } else
            if(mADFunction.getSportStatus() == 1)
            {
            	timeset=0;

                if (mRelativeLayoutHRCWarning.getVisibility()==View.VISIBLE) {
                	mMediaPlayer.stop();
                	mMediaPlayer.release();
            		mMediaPlayer = null;

                	mRelativeLayoutHRCWarning.setVisibility(View.INVISIBLE);
                	frameAnimation.stop();
                	mWarningTime = 0;
                }
            }
    	}
    }

	
	/**
	 * Shows a full-screen dialog with the same looping animation and warning sound as the inline
	 * overlay. The local frameAnimation hides the field of the same name, so the tap handler stops
	 * only this dialog's animation. Tapping the text pauses the sound, dismisses the dialog and
	 * resets mWarningTime to 0.
	 */
	private void HeartRateWarningDialog() {
		mHeartRateWarningDialog = new Dialog(ADHRCPage.this, R.style.TANCStyle);
		mHeartRateWarningDialog.setContentView(R.layout.phone_adhrc_heartrate_warning_dialog);
		ImageView mImageView = (ImageView)mHeartRateWarningDialog.findViewById(R.id.imageView1);
		TextView mTextView = (TextView)mHeartRateWarningDialog.findViewById(R.id.textView1);
		mHeartRateWarningDialog.show();
		mHeartRateWarningDialog.getWindow().setGravity(Gravity.FILL);
		mImageView.setBackgroundResource(R.anim.phone_heart_rate_warning);
        final AnimationDrawable frameAnimation = (AnimationDrawable)mImageView.getBackground();
		frameAnimation.start();

		if (mMediaPlayer == null)
			mMediaPlayer = MediaPlayer.create(this, R.raw.warning);
		mMediaPlayer.setLooping(true);
		mMediaPlayer.start();

		mTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mMediaPlayer.pause();

				mHeartRateWarningDialog.dismiss();
				mHeartRateWarningDialog = null;
				frameAnimation.stop();
				mWarningTime = 0;
			}
		});
	}


	/**
	 * Draws minutes and seconds as two digits each, with getBitmap(11) in the separator view. For
	 * example, 7:05 gives 0, 7, 0 and 5. The zero branches give the same images as the general
	 * ones, since 0/10 and 0%10 are both 0.
	 */
	private void TimeNumber(int TimeMinute1, int TimeSecond1) {
		final ImageView mImageView0001 = (ImageView)this.findViewById(R.id.timeImageView0001);
		final ImageView mImageView0010 = (ImageView)this.findViewById(R.id.timeImageView0010);
		final ImageView mImageView = (ImageView)this.findViewById(R.id.timeImageView);
		final ImageView mImageView0100 = (ImageView)this.findViewById(R.id.timeImageView0100);
		final ImageView mImageView1000 = (ImageView)this.findViewById(R.id.timeImageView1000);
		mImageView.setImageBitmap(ADNumberBitmap.getBitmap(11));
		if (TimeMinute1 == 0) {
			mImageView1000.setImageBitmap(ADNumberBitmap.getBitmap(0));
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(0));
		} else {
			mImageView1000.setImageBitmap(ADNumberBitmap.getBitmap(TimeMinute1/10));
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(TimeMinute1%10));
		}
		if (TimeSecond1 == 0) {
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(0));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(0));
		} else {
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(TimeSecond1/10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(TimeSecond1%10));
		}
	}
	
	
	private void DistanceNumber(double Distance1) {
		// Distance is drawn in tenths, so 12.34 becomes 123 and is split into 1, 2 and 3, with
		// getBitmap(10) as the separator. Below 10 tenths a leading 0 is drawn, and values of 1000
		// tenths or more match no branch, which leaves the previous digits on screen.
		final int DistanceInt1 = (int)(Distance1 * 10);
		final ImageView mImageView0001 = (ImageView)this.findViewById(R.id.distanceImageView0001);
		final ImageView mImageView0010 = (ImageView)this.findViewById(R.id.distanceImageView0010);
		final ImageView mImageView = (ImageView)this.findViewById(R.id.distanceImageView);
		final ImageView mImageView0100 = (ImageView)this.findViewById(R.id.distanceImageView0100);
		final ImageView mImageView1000 = (ImageView)this.findViewById(R.id.distanceImageView1000);
		mImageView.setImageBitmap(ADNumberBitmap.getBitmap(10));
		if (DistanceInt1 < 10) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(0));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1));
		} else
		if (DistanceInt1 >= 10 && DistanceInt1 < 100) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.VISIBLE);
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1/10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1%10));
		} else
		if (DistanceInt1 >= 100 && DistanceInt1 < 1000) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1/100));
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap((DistanceInt1%100)/10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap((DistanceInt1%100)%10));
		}
	}

	
	private void CaloriesNumber(int Calories1) {
		final ImageView mImageView0001 = (ImageView)this.findViewById(R.id.caloriesImageView0001);
		final ImageView mImageView0010 = (ImageView)this.findViewById(R.id.caloriesImageView0010);
		final ImageView mImageView0100 = (ImageView)this.findViewById(R.id.caloriesImageView0100);
		final ImageView mImageView1000 = (ImageView)this.findViewById(R.id.caloriesImageView1000);
		// Calories are drawn without leading zeros, with the unused higher views hidden; for
		// example 245 gives 2, 4 and 5. The thousands view is only ever hidden, and 1000 or more
		// matches no branch.
		if (Calories1 < 10) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
			mImageView0010.setVisibility(View.INVISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(Calories1));
		} else
		if (Calories1 >= 10 && Calories1 < 100) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(Calories1/10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(Calories1%10));
		} else
		if (Calories1 >= 100 && Calories1 < 1000) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(Calories1/100));
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap((Calories1%100)/10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap((Calories1%100)%10));
		}
	}

	
	private void RPMNumber(int RPM1) {
		final ImageView mImageView0001 = (ImageView)this.findViewById(R.id.rpmImageView0001);
		final ImageView mImageView0010 = (ImageView)this.findViewById(R.id.rpmImageView0010);
		final ImageView mImageView0100 = (ImageView)this.findViewById(R.id.rpmImageView0100);
		final ImageView mImageView1000 = (ImageView)this.findViewById(R.id.rpmImageView1000);
		// Draws RPM the same way as calories: for example 87 shows only the tens and units views,
		// with 8 and 7.
		if (RPM1 < 10) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
			mImageView0010.setVisibility(View.INVISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(RPM1));
		} else
		if (RPM1 >= 10 && RPM1 < 100) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(RPM1/10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(RPM1%10));
		} else
		if (RPM1 >= 100 && RPM1 < 1000) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(RPM1/100));
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap((RPM1%100)/10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap((RPM1%100)%10));
		}
	}

	
	private void SpeedNumber(double Speed1) {
		// Speed is also drawn in tenths, up to 999.9. Below 1.0 a leading 0 and the
		// getBitmap(10) image are shown, so 0.5 is drawn as 0,5.
		final int SpeedInt = (int)(Speed1 * 10);
		final ImageView mImageView0001 = (ImageView)this.findViewById(R.id.speedImageView0001);
		final ImageView mImageView0010 = (ImageView)this.findViewById(R.id.speedImageView0010);
		final ImageView mImageView = (ImageView)this.findViewById(R.id.speedImageView);
		final ImageView mImageView0100 = (ImageView)this.findViewById(R.id.speedImageView0100);
		final ImageView mImageView1000 = (ImageView)this.findViewById(R.id.speedImageView1000);
		mImageView.setImageBitmap(ADNumberBitmap.getBitmap(10));
		if (SpeedInt < 10) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.VISIBLE);
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(0));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt));
		} else
		if (SpeedInt >= 10 && SpeedInt < 100) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.VISIBLE);
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt/10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt%10));
		} else
		if (SpeedInt >= 100 && SpeedInt < 1000) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt/100));
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap((SpeedInt%100)/10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap((SpeedInt%100)%10));
		} else
		if (SpeedInt >= 1000 && SpeedInt < 10000) {
			mImageView1000.setVisibility(View.VISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.VISIBLE);
			mImageView1000.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt/1000));
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap((SpeedInt%1000)/100));
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(((SpeedInt%1000)%100)/10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(((SpeedInt%1000)%100)%10));
		}
	}

	
	/**
	 * Draws the target pulse once, from onCreate, in up to three digits without leading zeros; for
	 * example 142 gives 1, 4 and 2. CurrentHeartRateNumber repeats this layout for the live pulse.
	 */
	private void TargetHeartRateNumber(int HeartRate1) {
		final ImageView mImageView0001 = (ImageView)this.findViewById(R.id.target_heartrateImageView001);
		final ImageView mImageView0010 = (ImageView)this.findViewById(R.id.target_heartrateImageView010);
		final ImageView mImageView0100 = (ImageView)this.findViewById(R.id.target_heartrateImageView100);
		if (HeartRate1 < 10) {
			mImageView0100.setVisibility(View.INVISIBLE);
			mImageView0010.setVisibility(View.INVISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1));
		} else
		if (HeartRate1 >= 10 && HeartRate1 < 100) {
			mImageView0100.setVisibility(View.INVISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);

			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1/10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1%10));
		} else
		if (HeartRate1 >= 100 && HeartRate1 < 1000) {
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);

			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1/100));
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap((HeartRate1%100)/10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap((HeartRate1%100)%10));
		}
	}

	
	private void CurrentHeartRateNumber(int HeartRate1) {
		final ImageView mImageView0001 = (ImageView)this.findViewById(R.id.current_heartrateImageView001);
		final ImageView mImageView0010 = (ImageView)this.findViewById(R.id.current_heartrateImageView010);
		final ImageView mImageView0100 = (ImageView)this.findViewById(R.id.current_heartrateImageView100);
		if (HeartRate1 < 10) {
			mImageView0100.setVisibility(View.INVISIBLE);
			mImageView0010.setVisibility(View.INVISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1));
		} else
		if (HeartRate1 >= 10 && HeartRate1 < 100) {
			mImageView0100.setVisibility(View.INVISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1/10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1%10));
		} else
		if (HeartRate1 >= 100 && HeartRate1 < 1000) {
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1/100));
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap((HeartRate1%100)/10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap((HeartRate1%100)%10));
		}
	}

	
	private void WattNumber(double Watt1) {
		// The fractional part is dropped and the digits sit one view higher than their names:
		// units in 0010, tens in 0100 and hundreds in 1000. So 87.9 becomes 87, with 8 in 0100 and
		// 7 in 0010.
		final int WattInt = (int)Watt1;
		final ImageView mImageView0010 = (ImageView)this.findViewById(R.id.wattImageView0010);
		final ImageView mImageView0100 = (ImageView)this.findViewById(R.id.wattImageView0100);
		final ImageView mImageView1000 = (ImageView)this.findViewById(R.id.wattImageView1000);
		if (WattInt < 10) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(WattInt));
		} else 
		if (WattInt >= 10 && WattInt < 100) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(WattInt/10));
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(WattInt%10));
		} else 
		if (WattInt >= 100 && WattInt < 1000) {
			mImageView1000.setVisibility(View.VISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView1000.setImageBitmap(ADNumberBitmap.getBitmap(WattInt/100));
			mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap((WattInt%100)/10));
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap((WattInt%100)%10));
		}
	}


	/**
	 * Timer tasks run on the Timer's own thread, so each tick posts UpdateUI to the UI thread; all
	 * view and field access in UpdateUI therefore happens there.
	 */
	public class RefreshUI extends TimerTask {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
    				UpdateUI();
				}
			});
		}
	}


	// Disable back key
	@Override
	public void onBackPressed() {
	}


	/**
	 * Unregisters the receiver registered in onCreate and stops the refresh so no further UpdateUI
	 * calls are posted to the destroyed page.
	 */
	@Override
	public void onDestroy()
	{
		// Unregister for broadcasts
		unregisterReceiver(mReceiver);

		if (mRefreshUI != null) mRefreshUI.cancel();
		mRefreshUI = null;

		super.onDestroy();
	}


	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // The device extra is read for every action but never used; for the headset and
	        // timeout actions it is not expected to be present.
	        BluetoothDevice mBluetoothDevice = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
	        	System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
	        } else
	    	if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
	        	System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECTED");

	    		ShowMsgDialog();
	    	} else
	    	if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
	    		// nothing to do
	    	} else
	    	if (Intent.ACTION_HEADSET_PLUG.equals(action)) {  // ComWire Start
				// A "state" of 1 starts the wired link; any other value, including a missing extra
				// that defaults to 0, stops it.
				int mHeadset=intent.getIntExtra("state", 0);

				if (mHeadset==1) {
					// Start Comwire communication if headset is plugged in
					mADFunction.startComwireComm();
				}
				else {
					mADFunction.stopComwireComm();
				}
			} else
			if (("__Comwire__Connection__Timeout__").equals(action)) {
				// After a wired timeout the adapter is disconnected before the dialog, whose OK
				// button then stops and saves.
				mADFunction.disconnectComWireAdapter();
				ShowMsgDialog();  // ComWire Timeout
			}
	    }
	};


	/**
	 * The dialog cannot be cancelled, so OK is the only way out, and OK stops the console and
	 * saves the workout. If several disconnect events show several dialogs, presses after the
	 * first return at saveData's bDataSaved check.
	 */
	private void ShowMsgDialog() {
    	AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
    	MyAlertDialog.setTitle("Warning");
    	MyAlertDialog.setMessage("Console is disconnected!");
    	DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
        { public void onClick(DialogInterface dialog, int which)
            {
            	mADFunction.Stop();
            	saveData();  // after disconnected, no reply can arrive, so save the record here
            }
        };
        MyAlertDialog.setNeutralButton("OK",OkClick);
        MyAlertDialog.setCancelable(false);
        MyAlertDialog.show();
	}



}
