/*
 * Runs a watt-target workout screen. onCreate reads the target minutes and watts from the
 * launching intent, wires the Start, Pause and Stop keys and a tap-to-edit target panel, and
 * registers a receiver for loss of the console link. The first Start schedules RefreshUI every 500
 * ms, which moves to the UI thread and calls UpdateUI. UpdateUI copies the shared static
 * ADSportData fields into digit images and enables keys once the ADFunction sport status confirms
 * a start or pause. It also raises watt warnings and detects a console timeout or the end of the
 * countdown. Every ending path goes through saveData, which runs its body only once: it writes a
 * History row, pushes the workout, opens ADWorkoutSummary and finishes the activity.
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
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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

public class ADWattPage extends Activity implements SensorEventListener{

	private static final String TAG = "ADWattPage";
	/**
	 * Created on the first Start press and cancelled by saveData or onDestroy; null means no
	 * session has begun, so a later Start press that finds it set only resumes the console.
	 */
	private Timer mRefreshUI = null;
	private SeekBar mSeekBarTime = null;
	private RelativeLayout mRelativeLayoutTargetWatt = null;
	private Dialog mTargetWattDialog;
	/**
	 * Digits typed in the target keypad; reset to empty each time the keypad opens, and emptied
	 * again by its clear key.
	 */
	private String mStringTargetWatt = "";
	private TextView mImageViewDistanceUnit = null;
	private TextView mImageViewSpeedUnit = null;
	/**
	 * Non-null while a watt warning is shown; UpdateUI opens no second warning until the dialog's
	 * text is tapped and this returns to null.
	 */
	private Dialog mWattWarningDialog = null;
	View StartButton, PauseButton, StopButton;
	ADBluetoothService mADBluetoothService;
	ADFunction mADFunction;
	TextView mTextViewLoad;
	/**
	 * Set by the Start key and cleared by UpdateUI once the status reads 0 with a nonzero time,
	 * which is when Pause and Stop get enabled.
	 */
	private boolean mStart = false;
	/**
	 * Set by the Pause key and cleared by UpdateUI once the status reads 1, which re-enables Start
	 * and Stop.
	 */
	private boolean mPause = false;
	/**
	 * Read and set inside saveData's synchronized block, so the several stop paths write only one
	 * History row.
	 */
	boolean bDataSaved = false;
    /**
     * Counts UpdateUI ticks spent at 0:00 in a timed workout; the tenth such tick stops and saves.
     */
    int second2=0;
    private long mStartTime;
    private long mEndTime;
    /**
     * Consecutive ticks with the watt reading outside half to one and a half times the target;
     * reset on an in-range tick or when a warning is dismissed.
     */
    int second =0;
    int count=0;
    /**
     * Stays false until the console reports a nonzero time, so a timed workout that has not begun
     * counting is not taken as finished at 0:00.
     */
    boolean bEverStarted =false;

    /**
     * mWattTarget is the accepted target, while mWattTargetChange holds the last value parsed in
     * the keypad, even one then rejected as out of range. mTimeMinute, mTimeSecond, mCalories and
     * mDistance are the last values copied from ADSportData, and saveData reads them.
     */
    int mTargetTime,mWattTarget,mWattTargetChange, mTimeMinute, mTimeSecond, mCalories ;
    double mDistance;
    ImageView mTimeIcon,mDistanceIcon,mCaloriesIcon, mHeartRateIcon,mWattIcon, mTargetWattIcon, mRPMIcon,mSpeedIcon;
    private SensorManager sensorManager;
    private static final boolean D = true;

	/**
	 * Registers this activity for the first orientation sensor, if there is one; with none,
	 * onSensorChanged is never called and the orientation stays as it is.
	 */
	protected void SetSensor() {
		List<Sensor> sensors = sensorManager
				.getSensorList(Sensor.TYPE_ORIENTATION);

		if (sensors.size() > 0) {
			sensorManager.registerListener(this, sensors.get(0),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Unregisters in step with SetSensor in onResume, so the listener only runs while the screen
	 * is in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// unregister the sensor listener
		sensorManager.unregisterListener(this);
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[1] of the orientation sensor is the pitch in degrees. Readings between -1 and 1
		// change nothing, which keeps the current orientation when the phone lies flat: pitch 0.4
		// leaves it as is, 12 picks reverse portrait and -12 picks portrait.
		float[] values = event.values;
		// flip between portrait and upside-down portrait by device tilt
	    if(values[1] > 1.0f)
	    {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	    }
	    else if(values[1] < -1.0f) {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so each return to the foreground registers
		// the listener once.
		SetSensor();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_activity_adwatt_page);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Time_Minute is the countdown length in minutes, with 0 meaning no countdown, and Watt is
		// the starting target; both are read from the extras without a default check.
		Bundle mBundle = this.getIntent().getExtras();
		mTargetTime = mBundle.getInt("Time_Minute");
        mWattTarget = mBundle.getInt("Watt");
        mWattTargetChange = mWattTarget;
        TextView mTextViewLevel = (TextView) findViewById(R.id.leveltextView);
        mTextViewLoad = (TextView) findViewById(R.id.load_textView);
        mTextViewLevel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
        mTextViewLoad.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		StartButton = (View) findViewById(R.id.ge_start_key_button);
		PauseButton = (View) findViewById(R.id.ge_pause_key_button);
        StopButton = (View) findViewById(R.id.ge_stop_key_button);
        mTimeIcon = (ImageView)findViewById(R.id.ge_icon_time);
        mDistanceIcon = (ImageView)findViewById(R.id.ge_icon_distance);
        mCaloriesIcon = (ImageView)findViewById(R.id.ge_icon_calories);
        mHeartRateIcon = (ImageView)findViewById(R.id.ge_icon_hrc);
        mWattIcon = (ImageView)findViewById(R.id.ge_icon_watt);
        mRPMIcon = (ImageView)findViewById(R.id.ge_icon_rpm);
        mSpeedIcon = (ImageView)findViewById(R.id.ge_icon_speed);
        mTargetWattIcon = (ImageView)findViewById(R.id.imageView_icon_watt);
        mRelativeLayoutTargetWatt = (RelativeLayout)findViewById(R.id.RelativeLayout_target_watt);
        mImageViewDistanceUnit = (TextView)findViewById(R.id.imageView_distance_unit);
        mImageViewSpeedUnit = (TextView)findViewById(R.id.imageView_speed_unit);

        mADFunction = new ADFunction();
        // Shares the static service held by ADTrainingFragment rather than creating its own, so
        // both talk through the same ADBluetoothService object.
        mADBluetoothService = ADTrainingFragment.mADBluetoothService;
		mADFunction.SetADFunction(mADBluetoothService);

		// Register for broadcasts when the device is disconnected
        IntentFilter intent = new IntentFilter();
        // A wired console gets the headset plug action and the custom timeout action; otherwise
        // the Bluetooth ACL link events are watched. onDestroy unregisters the receiver.
        if(!mADFunction.isComWire()){
	        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
	        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	        intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        }
        else{
        	intent.addAction(Intent.ACTION_HEADSET_PLUG);
        	intent.addAction("__Comwire__Connection__Timeout__");
        }
        registerReceiver(mReceiver, intent);

        // Only the imperial case changes the unit labels; the layout's own labels serve for
        // kilometres.
        if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
        	mADFunction.SetDistanceType("KM");
        } else {
        	mADFunction.SetDistanceType("MI");
        	mImageViewDistanceUnit.setText(R.string.distance_imperial_unit);
        	mImageViewSpeedUnit.setText(R.string.speed_imperial_unit);
        }

        // Before Start only Start is enabled; Pause and Stop are enabled later by UpdateUI once
        // the console reports a running workout.
        StartButton.setEnabled(true);
        StopButton.setEnabled(false);
        PauseButton.setEnabled(false);
        mTextViewLoad.setText("1");
        TargetWattNumber(mWattTarget);

        mSeekBarTime = (SeekBar)this.findViewById(R.id.seekBarTime);
        // The bar works in seconds: a 20-minute target gives a max and starting progress of 1200,
        // and UpdateUI then sets the progress to the shown time.
        if(mTargetTime > 0)
        {
        	mSeekBarTime.setVisibility(View.VISIBLE);
	        mSeekBarTime.setMax(mTargetTime*60);
	        mSeekBarTime.setProgress(mTargetTime*60);
	        // the seek bar only shows progress; swallow touches
	        mSeekBarTime.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
	        });
        }
        else
        {
        	mSeekBarTime.setVisibility(View.INVISIBLE);
        }
        // The first press records the start time, sends the watt mode with the target time and
        // watts, and starts the refresh timer. Presses after a pause find the timer set and only
        // call Start. All three keys stay disabled until UpdateUI sees the console confirm the
        // start.
        StartButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				if(mRefreshUI == null)
				{
					Date now = new Date();
					mStartTime =now.getTime();
					mADFunction.WattMode(mTargetTime,mWattTarget);
					mRefreshUI = new Timer();
					// A delay of 0 draws the first readout at once, then every 500 ms.
					mRefreshUI.schedule(new RefreshUI(), 0, 500);
				}
	  			mADFunction.Start();
	  			mStart = true;
	  			PauseButton.setEnabled(false);
		        StartButton.setEnabled(false);
		        StopButton.setEnabled(false);
		        mTimeIcon.setImageResource(R.drawable.phone_ge_icon_time_selected);
		        mDistanceIcon.setImageResource(R.drawable.phone_ge_icon_distance_selected);
		        mCaloriesIcon.setImageResource(R.drawable.phone_ge_icon_calories_selected);
		        mSpeedIcon.setImageResource(R.drawable.phone_ge_icon_speed_selected);
		        mWattIcon.setImageResource(R.drawable.phone_ge_icon_watt_selected);
		        mTargetWattIcon.setImageResource(R.drawable.phone_ge_icon_watt_selected);
		        mRPMIcon.setImageResource(R.drawable.phone_ge_icon_rpm_selected);
		        mHeartRateIcon.setImageResource(R.drawable.phone_ge_icon_hrc_selected);
			}
        });

        // Disables every key until UpdateUI sees status 1, then Start and Stop come back; the
        // icons return to their default images meanwhile.
        PauseButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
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
	        	mTargetWattIcon.setImageResource(R.drawable.phone_ge_icon_watt_default);
	        	mRPMIcon.setImageResource(R.drawable.phone_ge_icon_rpm_default);
	        	mHeartRateIcon.setImageResource(R.drawable.phone_ge_icon_hrc_default);
			}
        });
        // Stop is sent before saveData, because saveData cancels the timer and finishes the
        // activity.
        StopButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
  	  			mADFunction.Stop();
  	  			saveData();
    		}
        });
        // Tapping the target panel opens the keypad showing the current target.
        mRelativeLayoutTargetWatt.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				TargetWattDialog( String.valueOf(mWattTarget) );
    		}
        });

        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);

	}

	/**
	 * Builds a numeric keypad dialog for a new target. Digits append to mStringTargetWatt, the
	 * clear key empties it, and Done checks the range 11 to 350 before the target is shown, sent
	 * and kept. Cancelling sets mTargetWattDialog to null; UpdateUI reads that field to hold back
	 * watt warnings while the keypad is open.
	 */
	private void TargetWattDialog( String TargetWatt)
	{

		mStringTargetWatt = "";
		mTargetWattDialog = new Dialog(this, R.style.TANCStyle);
		mTargetWattDialog.setContentView(R.layout.phone_watt_target_dialog);
		mTargetWattDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mTargetWattDialog = null;
			}
		});
		mTargetWattDialog.show();
		mTargetWattDialog.getWindow().setGravity(Gravity.FILL);
		final TextView mTextView = (TextView)mTargetWattDialog.findViewById(R.id.textViewWatt);

		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/BankGothic.dfont");
		mTextView.setTypeface(font);
		// The display starts with the current target while the typed string is still empty. Digit
		// keys check the displayed length, so with a three-digit target such as 120 showing,
		// digits are refused until the clear key empties the display.
		mTextView.setText(TargetWatt);
		final View mNumber1 = (View)mTargetWattDialog.findViewById(R.id.Button01);
        final View mNumber2 = (View)mTargetWattDialog.findViewById(R.id.Button02);
        final View mNumber3 = (View)mTargetWattDialog.findViewById(R.id.Button03);
        final View mNumber4 = (View)mTargetWattDialog.findViewById(R.id.Button04);
        final View mNumber5 = (View)mTargetWattDialog.findViewById(R.id.Button05);
        final View mNumber6 = (View)mTargetWattDialog.findViewById(R.id.Button06);
        final View mNumber7= (View)mTargetWattDialog.findViewById(R.id.Button07);
        final View mNumber8 = (View)mTargetWattDialog.findViewById(R.id.Button08);
        final View mNumber9 = (View)mTargetWattDialog.findViewById(R.id.Button09);
        final View mNumber0 = (View)mTargetWattDialog.findViewById(R.id.Button11);
        final View mNumberx = (View)mTargetWattDialog.findViewById(R.id.Button12);
        final View mNumberdone = (View)mTargetWattDialog.findViewById(R.id.Button_done);

        //set listener
        mNumber1.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View arg0) {
        		if(mTextView.length() < 3){
        			mStringTargetWatt = mStringTargetWatt+"1";
        			mTextView.setText(mStringTargetWatt);
        		}
        	}
        });
        mNumber2.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View arg0) {
        		if(mTextView.length() < 3){
        			mStringTargetWatt = mStringTargetWatt+"2";
        			mTextView.setText(mStringTargetWatt);
        		}
        	}
        });
        mNumber3.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View arg0) {
        		if(mTextView.length() < 3){
        			mStringTargetWatt = mStringTargetWatt+"3";
        			mTextView.setText(mStringTargetWatt);
        		}
        	}
        });
        mNumber4.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View arg0) {
        		if(mTextView.length() < 3){
        			mStringTargetWatt = mStringTargetWatt+"4";
        			mTextView.setText(mStringTargetWatt);
        		}
        	}
        });
        mNumber5.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View arg0) {
        		if(mTextView.length() < 3){
        			mStringTargetWatt = mStringTargetWatt+"5";
        			mTextView.setText(mStringTargetWatt);
        		}
        	}
        });
        mNumber6.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View arg0) {
        		if(mTextView.length() < 3){
        			mStringTargetWatt = mStringTargetWatt+"6";
        			mTextView.setText(mStringTargetWatt);
        		}
        	}
        });
        mNumber7.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View arg0) {
        		if(mTextView.length() < 3){
        			mStringTargetWatt = mStringTargetWatt+"7";
        			mTextView.setText(mStringTargetWatt);
        		}
        	}
        });
        mNumber8.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View arg0) {
        		if(mTextView.length() < 3){
        			mStringTargetWatt = mStringTargetWatt+"8";
        			mTextView.setText(mStringTargetWatt);
        		}
        	}
        });
        mNumber9.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View arg0) {
        		if(mTextView.length() < 3){
        			mStringTargetWatt = mStringTargetWatt+"9";
        			mTextView.setText(mStringTargetWatt);
        		}
        	}
        });
        // Zero is refused as the first digit, so the typed value never has a leading zero.
        mNumber0.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View arg0) {
        		if(!mStringTargetWatt.equals("") && mTextView.length() < 3){
        			mStringTargetWatt = mStringTargetWatt+"0";
        			mTextView.setText(mStringTargetWatt);
        		}
        	}
        });
        mNumberx.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View arg0) {
        		mStringTargetWatt = "";
        		mTextView.setText(mStringTargetWatt);
        	}
        });

        mNumberdone.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View v) {
        		// Done with nothing typed just closes the keypad and keeps the old target.
        		if (mStringTargetWatt.equals("")) {
        			mTargetWattDialog.dismiss();
					mTargetWattDialog = null;
        		}else {
        			// At most three digits can be typed, so parsing cannot overflow; for example,
        			// 5 is rejected and 150 is accepted.
        			mWattTargetChange = Integer.parseInt(mStringTargetWatt);
        			if (mWattTargetChange >= 11 && mWattTargetChange <= 350) {
        				TargetWattNumber(mWattTargetChange);
        				if(mADFunction.getSportStatus()!=2)
        				mADFunction.SetRideWatt(mWattTargetChange);
        				mWattTarget = mWattTargetChange;
        				if(mTargetWattDialog != null){
    						mTargetWattDialog.dismiss();
    						mTargetWattDialog = null;
    					}
        			}
        			else{
        				// Out-of-range input leaves the keypad open with the typed digits still in
        				// place, so the user can clear them and retry.
        				AlertDialog.Builder alert = new AlertDialog.Builder(ADWattPage.this);
        				alert.setMessage("Watt reminder must be between 11~350.");
        				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int whichButton) {
        					}});
        				alert.show();
        			}
        		}
        	}
        });

	}

	/**
	 * Ends the session and records it. The synchronized check-and-set lets only the first caller
	 * through, whichever of Stop, the disconnect dialog, the console timeout or the countdown end
	 * comes first; later calls return at once. The first call cancels the refresh timer, inserts
	 * one History row and pushes the workout. It then starts ADWorkoutSummary with the elapsed
	 * time, distance and calories, and finishes this activity.
	 */
	private void saveData() {
		synchronized(getClass()){
			if( bDataSaved )
				return ;
			bDataSaved = true;
		}
		 // The end time is taken after the guard, so only the call that actually saves records it.
		 Date now = new Date();
		 mEndTime = now.getTime();
	    if(mRefreshUI != null)
	   		mRefreshUI.cancel();
	    mRefreshUI = null;

	    ADSQLiteOpenHelper sqliteOpenHelper = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext());
		SQLiteDatabase database = sqliteOpenHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		ADSettings settings = ADSettings.getInstance();
		contentValues.put("Account", settings.getAccount());
		// The row always holds kilometres: an imperial reading is multiplied by 1.609344, so 3.0
		// miles is stored as about 4.83.
		contentValues.put("Distance",
				(ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) ? mDistance : (mDistance * 1.609344f));

		contentValues.put("StartTime", mStartTime);
		contentValues.put("EndTime", mEndTime);
		// Elapsed seconds are the gap between the target length and the shown time: a 30-minute
		// target showing 12:30 gives 1800 - 750 = 1050 s. With a target of 0 the shown time itself
		// is used, so 12:30 gives 750 s.
		contentValues.put("Duration", (Math.abs((mTargetTime*60)-(mTimeMinute*60+mTimeSecond))));
		contentValues.put("Calories", mCalories);
		try {
			// Average speed is distance times 3600.0 / elapsed seconds. For example, 5.0 km in
			// 1700 s is stored as 10.59. An elapsed time of 0 counts as 1 s, so the divisor is
			// never 0. Imperial distance is first converted to km, as for the Distance column.
			contentValues.put("AverageSpeed",
					(float)((ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM)
							? (float)(Math.abs(mDistance*(3600.0/Math.max(1, Math.abs((mTargetTime*60)-(mTimeMinute*60+mTimeSecond))))))
							: (float)(Math.abs(mDistance * 1.609344f*(3600.0/Math.max(1, Math.abs((mTargetTime*60)-(mTimeMinute*60+mTimeSecond)))))))
			);
		} catch (Exception e) {
			// Any failure stores a speed of 0 instead of aborting the save.
			contentValues.put(
					"AverageSpeed", 0.0);
		}
		contentValues.put("MachineType", settings.getMachineType());
		contentValues.put("Uploaded", false);

		database.insert("History", null, contentValues);

		database.close();

	    // push the workout to iConsole
		ADPushWorkoutToIConsole.sharedSession(this).push();

		// Unlike the History row, the summary receives the distance in the unit shown on screen.
		Intent mIntentADWorkoutSummary = new Intent(ADWattPage.this, ADWorkoutSummary.class);
		Bundle mBundle = new Bundle();
		// The minutes are the same elapsed seconds divided by 60, so 1050 s gives 17.
		mBundle.putInt("Time_Minute",Math.abs((mTargetTime*60)-(mTimeMinute*60+mTimeSecond))/60);
		mBundle.putInt("Time_Second",Math.abs((mTargetTime*60)-(mTimeSecond))%60);
		mBundle.putDouble("Distance",mDistance);
		mBundle.putInt("Calories",mCalories);
		mIntentADWorkoutSummary.putExtras(mBundle);

		startActivity(mIntentADWorkoutSummary);
	    finish();
	    System.gc();
	}

	/**
	 * Runs on the UI thread every 500 ms from RefreshUI and reads the shared static ADSportData
	 * fields. A TimeOut warning saves at once. Otherwise, while the status is not 2, it confirms
	 * pending start or pause key states and redraws every readout. It also copies the values kept
	 * for saveData, moves the countdown bar, and checks for the countdown end and out-of-range
	 * watts.
	 */
	private void UpdateUI() {
		if(ADSportData.Warning != null && ADSportData.Warning.equals("TimeOut")) {
			System.out.println("ADSportData.Warning");
			// Copied before saveData so the saved row uses this tick's console values rather than
			// those of the previous tick.
			mTimeMinute = ADSportData.TimeMinute;
			mTimeSecond = ADSportData.TimeSecond;
			mCalories = ADSportData.Calories;
			mDistance = ADSportData.Distance;
			saveData();
		}
		// A status of 2 only advances count; the whole refresh below is skipped on such ticks.
		if(mADFunction.getSportStatus() == 2) {
			count++;
		}

		if(mADFunction.getSportStatus() != 2) {
			// TimeMinute + TimeSecond > 0 is only a nonzero test on the time (0:45 gives 45);
			// status 0 with a running time confirms the start.
			if(mStart && mADFunction.getSportStatus() == 0
					&& ADSportData.TimeMinute + ADSportData.TimeSecond > 0) {
				mStart = false;
				StartButton.setEnabled(false);
				PauseButton.setEnabled(true);
				StopButton.setEnabled(true);
			}
			if(mPause && mADFunction.getSportStatus() == 1) {
				mPause = false;
				StartButton.setEnabled(true);
				PauseButton.setEnabled(false);
				StopButton.setEnabled(true);
			}

		TimeNumber(ADSportData.TimeMinute, ADSportData.TimeSecond);
	    DistanceNumber(ADSportData.Distance);
	    CaloriesNumber(ADSportData.Calories);
	    HeartRateNumber(ADSportData.Pulse);
	    CurrentWattNumber(ADSportData.Watt);
	    RPMNumber(ADSportData.Rpm);
	    SpeedNumber(ADSportData.Speed);

	    mTimeMinute = ADSportData.TimeMinute;
	    mTimeSecond = ADSportData.TimeSecond;
	    mCalories = ADSportData.Calories;
	    mDistance = ADSportData.Distance;
	    // Load is shown as plain text; it reads 1 from onCreate until the first refresh.
	    mTextViewLoad.setText(String.valueOf(ADSportData.Load));

	    // Only a timed workout shows the bar; progress is the shown time in seconds, so 12:30
	    // gives 750.
	    if(mTargetTime != 0)
	        mSeekBarTime.setProgress(ADSportData.TimeMinute*60+ADSportData.TimeSecond);

	    if((ADSportData.TimeMinute + ADSportData.TimeSecond) > 0) {
			bEverStarted = true;
		}

	    // countdown reached zero: stop after a few more refreshes
	    if(mTargetTime!=0 && ADSportData.TimeMinute==0 && ADSportData.TimeSecond==0&&bEverStarted)
	    	{
	    		// second2 counts ticks spent at 0:00; at the tenth, about five seconds of 500 ms
	    		// ticks, the console is stopped and the data saved. Nothing resets it, so the
	    		// equality can hold only once.
	    		second2++;
	    		if(second2==10)
	    		{
	        	  	mADFunction.Stop();
	        		saveData();
	    		}
	    	}
	    // Warnings only apply while the status is 0 and the reading is nonzero. With a 100 W
	    // target, readings above 150 or below 50 raise second. The warning opens on the fifth
	    // consecutive such tick, once second has reached 4, and not while the keypad or another
	    // warning is open.
	    if ((mADFunction.getSportStatus() == 0) && ADSportData.Watt!=0.0)
		{
			if((ADSportData.Watt > mWattTarget*1.5)){
				if(mWattWarningDialog==null && second >3 && mTargetWattDialog==null)
					WattWarningDialog(1);
				second++;
			}
			else if((ADSportData.Watt < mWattTarget*0.5)){
				if(mWattWarningDialog==null && second >3 && mTargetWattDialog==null)
					WattWarningDialog(0);
				second++;
			}
			else
			{
				second = 0;
			}
		}
	}
}
	/**
	 * Shows a full-screen warning in the heart-rate warning layout; type 1 (above range) and type
	 * 0 (below range) pick different images. Tapping the text dismisses it, clears
	 * mWattWarningDialog and resets second, so the count of out-of-range ticks starts over.
	 */
	private void WattWarningDialog(int type){
		mWattWarningDialog = new Dialog(this,R.style.TANCStyle2);
        mWattWarningDialog.setContentView(R.layout.phone_adhrc_heartrate_warning_dialog);
        ImageView mImageView = (ImageView) mWattWarningDialog.findViewById(R.id.imageView1);
        TextView mTextView = (TextView) mWattWarningDialog.findViewById(R.id.textView1);

        mWattWarningDialog.getWindow().setGravity(Gravity.FILL);
        if(type==0){
        	mImageView.setImageResource(R.drawable.phone_watt_warning_02);
        }else{
        	mImageView.setImageResource(R.drawable.phone_watt_warning_01);
        }
        mTextView.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				mWattWarningDialog.dismiss();
				mWattWarningDialog = null;
				second = 0;
    		}
        });
        if(!this.isFinishing())mWattWarningDialog.show();

	}
	/**
	 * Draws mm:ss with four digit images, the tens and ones of the minutes and then of the
	 * seconds, with bitmap 11 in timeImageView; 7:05 draws 0, 7, 0 and 5. The zero branches give
	 * the same digits as the general formula.
	 */
	private void TimeNumber(int TimeMinute , int TimeSecond)
	{
		ImageView mImageView0001 = (ImageView)findViewById(R.id.timeImageView0001);
	    ImageView mImageView0010 = (ImageView)findViewById(R.id.timeImageView0010);
	    ImageView mImageView = (ImageView)findViewById(R.id.timeImageView);
	    ImageView mImageView0100 = (ImageView)findViewById(R.id.timeImageView0100);
	    ImageView mImageView1000 = (ImageView)findViewById(R.id.timeImageView1000);

	    mImageView.setImageBitmap(ADNumberBitmap.getBitmap(11));
	    if(TimeMinute==0)
	    {
	    	mImageView1000.setImageBitmap(ADNumberBitmap.getBitmap(0));
	    	mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(0));
	    }
	    else
	    {
	    	mImageView1000.setImageBitmap(ADNumberBitmap.getBitmap(TimeMinute/10));
	    	mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(TimeMinute%10));
	    }
	    if(TimeSecond==0)
	    {
	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(0));
	    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(0));
	    }
	    else
	    {
	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(TimeSecond/10));
	    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(TimeSecond%10));
	    }
	}

	/**
	 * Keeps one decimal place by truncating the distance times ten: 3.47 becomes 34, drawn as 3
	 * and 4, with bitmap 10 in distanceImageView. Below 1.0 a leading 0 is drawn (0.7 shows 0 and
	 * 7); from 100.0 upward no branch matches and the images keep their last drawing.
	 */
	private void DistanceNumber(double Distance) {
		int DistanceInt1 = (int) (Distance * 10);
		ImageView mImageView0001 = (ImageView)findViewById(R.id.distanceImageView0001);
	    ImageView mImageView0010 = (ImageView)findViewById(R.id.distanceImageView0010);
	    ImageView mImageView = (ImageView)findViewById(R.id.distanceImageView);
	    ImageView mImageView0100 = (ImageView)findViewById(R.id.distanceImageView0100);
	    ImageView mImageView1000 = (ImageView)findViewById(R.id.distanceImageView1000);

	    mImageView.setImageBitmap(ADNumberBitmap.getBitmap(10));

	    if(DistanceInt1 < 10) {
	    	mImageView1000.setVisibility(View.INVISIBLE);
	    	mImageView0100.setVisibility(View.INVISIBLE);
	    	mImageView0010.setVisibility(View.VISIBLE);
	    	mImageView0001.setVisibility(View.VISIBLE);

	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(0));
	    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1));
	    } else if(DistanceInt1 >= 10 && DistanceInt1 < 100) {
	    	mImageView1000.setVisibility(View.INVISIBLE);
	    	mImageView0100.setVisibility(View.INVISIBLE);
	    	mImageView0010.setVisibility(View.VISIBLE);
	    	mImageView0001.setVisibility(View.VISIBLE);
	    	mImageView.setVisibility(View.VISIBLE);

	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1/10));
	    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1%10));
	    } else if(DistanceInt1 >= 100 && DistanceInt1 < 1000) {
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

	/**
	 * Shows up to three digits with the unused leading views hidden, so 47 shows only 4 and 7;
	 * 1000 or more matches no branch and leaves the last drawing.
	 */
	private void CaloriesNumber(int Calories1)
	{
		ImageView mImageView0001 = (ImageView)findViewById(R.id.caloriesImageView0001);
	    ImageView mImageView0010 = (ImageView)findViewById(R.id.caloriesImageView0010);
	    ImageView mImageView0100 = (ImageView)findViewById(R.id.caloriesImageView0100);
	    ImageView mImageView1000 = (ImageView)findViewById(R.id.caloriesImageView1000);
	    if(Calories1 < 10) {
	    	mImageView1000.setVisibility(View.INVISIBLE);
	    	mImageView0100.setVisibility(View.INVISIBLE);
	    	mImageView0010.setVisibility(View.INVISIBLE);
	    	mImageView0001.setVisibility(View.VISIBLE);
	    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(Calories1));
	    }
	    else if(Calories1 >= 10 && Calories1 < 100) {
	    	mImageView1000.setVisibility(View.INVISIBLE);
	    	mImageView0100.setVisibility(View.INVISIBLE);
	    	mImageView0010.setVisibility(View.VISIBLE);
	    	mImageView0001.setVisibility(View.VISIBLE);
	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(Calories1/10));
	    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(Calories1%10));
	    }
	    else if(Calories1 >= 100 && Calories1 < 1000) {
	    	mImageView1000.setVisibility(View.INVISIBLE);
	    	mImageView0100.setVisibility(View.VISIBLE);
	    	mImageView0010.setVisibility(View.VISIBLE);
	    	mImageView0001.setVisibility(View.VISIBLE);
	    	mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(Calories1/100));
	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap((Calories1%100)/10));
	    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap((Calories1%100)%10));
	    }
	}

	/**
	 * Uses the same digit scheme for pulse with three views: 72 hides the hundreds view and draws
	 * 7 and 2.
	 */
	private void HeartRateNumber(int HeartRate1) {
		ImageView mImageView0001 = (ImageView)findViewById(R.id.heartrateImageView001);
	    ImageView mImageView0010 = (ImageView)findViewById(R.id.heartrateImageView010);
	    ImageView mImageView0100 = (ImageView)findViewById(R.id.heartrateImageView100);
	    if(HeartRate1 < 10) {
	    	mImageView0100.setVisibility(View.INVISIBLE);
	    	mImageView0010.setVisibility(View.INVISIBLE);
	    	mImageView0001.setVisibility(View.VISIBLE);

	    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1));
	    }
	    else if(HeartRate1 >= 10 && HeartRate1 < 100) {
	    	mImageView0100.setVisibility(View.INVISIBLE);
	    	mImageView0010.setVisibility(View.VISIBLE);
	    	mImageView0001.setVisibility(View.VISIBLE);

	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1/10));
	    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1%10));
	    }
	    else if(HeartRate1 >= 100 && HeartRate1 < 1000)
	    {
	    	mImageView0100.setVisibility(View.VISIBLE);
	    	mImageView0010.setVisibility(View.VISIBLE);
	    	mImageView0001.setVisibility(View.VISIBLE);
	    	mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1/100));
	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap((HeartRate1%100)/10));
	    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap((HeartRate1%100)%10));
	    }
	}

	/**
	 * Uses the same scheme with four views, the thousands view always hidden; 105 draws 1, 0 and
	 * 5.
	 */
	private void RPMNumber(int RPM1)
	{
		ImageView mImageView0001 = (ImageView)findViewById(R.id.rpmImageView0001);
	    ImageView mImageView0010 = (ImageView)findViewById(R.id.rpmImageView0010);
	    ImageView mImageView0100 = (ImageView)findViewById(R.id.rpmImageView0100);
	    ImageView mImageView1000 = (ImageView)findViewById(R.id.rpmImageView1000);
	    if( RPM1 < 10 )
	    {
	    	mImageView1000.setVisibility(View.INVISIBLE);
	    	mImageView0100.setVisibility(View.INVISIBLE);
	    	mImageView0010.setVisibility(View.INVISIBLE);
	    	mImageView0001.setVisibility(View.VISIBLE);

	    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(RPM1));
	    }
	    else if(RPM1 >=10 && RPM1 < 100)
	    {
	    	mImageView1000.setVisibility(View.INVISIBLE);
	    	mImageView0100.setVisibility(View.INVISIBLE);
	    	mImageView0010.setVisibility(View.VISIBLE);
	    	mImageView0001.setVisibility(View.VISIBLE);

	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(RPM1/10));
	    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(RPM1%10));
	    }
	    else if(RPM1 >= 100 && RPM1 < 1000)
	    {
	    	mImageView1000.setVisibility(View.INVISIBLE);
	    	mImageView0100.setVisibility(View.VISIBLE);
	    	mImageView0010.setVisibility(View.VISIBLE);
	    	mImageView0001.setVisibility(View.VISIBLE);

	    	mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(RPM1/100));
	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap((RPM1%100)/10));
	    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap((RPM1%100)%10));
	    }
	}

	/**
	 * Works like DistanceNumber with a tenths digit, plus a fourth branch up to 999.9: 123.4
	 * becomes 1234, drawn as 1, 2, 3 and 4.
	 */
	private void SpeedNumber(double Speed1) {
		int Speed = (int) (Speed1 * 10);
		ImageView mImageView0001 = (ImageView) findViewById(R.id.speedImageView0001);
		ImageView mImageView0010 = (ImageView) findViewById(R.id.speedImageView0010);
		ImageView mImageView = (ImageView) findViewById(R.id.speedImageView);
		ImageView mImageView0100 = (ImageView) findViewById(R.id.speedImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(R.id.speedImageView1000);

		mImageView.setImageBitmap(ADNumberBitmap.getBitmap(10));

		if (Speed < 10) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.VISIBLE);

			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(0));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(Speed));
		} else if (Speed >= 10 && Speed < 100) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.VISIBLE);

			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(Speed / 10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(Speed % 10));
		} else if (Speed >= 100 && Speed < 1000) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.VISIBLE);

			mImageView0100.setImageBitmap(ADNumberBitmap
					.getBitmap(Speed / 100));
			mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap((Speed % 100) / 10));
			mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap((Speed % 100) % 10));
		} else if (Speed >= 1000 && Speed < 10000) {
			mImageView1000.setVisibility(View.VISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0001.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.VISIBLE);

			mImageView1000.setImageBitmap(ADNumberBitmap
					.getBitmap(Speed / 1000));
			mImageView0100.setImageBitmap(ADNumberBitmap
					.getBitmap((Speed % 1000) / 100));
			mImageView0010.setImageBitmap(ADNumberBitmap
					.getBitmap(((Speed % 1000) % 100) / 10));
			mImageView0001.setImageBitmap(ADNumberBitmap
					.getBitmap(((Speed % 1000) % 100) % 10));
		}
	}

	// refresh current watt.
	private void CurrentWattNumber(double Watt1) {
		// Watts are truncated, so 187.9 draws 1, 8 and 7. The views ending 001, 010 and 100 hold
		// the ones, tens and hundreds, while the local names sit one place higher.
		int Watt = (int) Watt1;
		ImageView mImageView0010 = (ImageView)findViewById(R.id.current_wattImageView001);
	    ImageView mImageView0100 = (ImageView)findViewById(R.id.current_wattImageView010);
	    ImageView mImageView1000 = (ImageView)findViewById(R.id.current_wattImageView100);

	    if(Watt < 10)
	    {
	    	mImageView1000.setVisibility(View.INVISIBLE);
	    	mImageView0100.setVisibility(View.INVISIBLE);
	    	mImageView0010.setVisibility(View.VISIBLE);

	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(Watt));
	    }
	    else if(Watt >= 10 && Watt < 100) {
	    	mImageView1000.setVisibility(View.INVISIBLE);
	    	mImageView0100.setVisibility(View.VISIBLE);
	    	mImageView0010.setVisibility(View.VISIBLE);

	    	mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(Watt/10));
	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(Watt%10));
	    }
	    else if(Watt >= 100 && Watt < 1000 ) {
	    	mImageView1000.setVisibility(View.VISIBLE);
	    	mImageView0100.setVisibility(View.VISIBLE);
	    	mImageView0010.setVisibility(View.VISIBLE);

	    	mImageView1000.setImageBitmap(ADNumberBitmap.getBitmap(Watt/100));
	    	mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap((Watt%100)/10));
	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap((Watt%100)%10));
	    }
	}

	/**
	 * Uses the same three-view scheme as CurrentWattNumber for the target; every target the keypad
	 * accepts, 11 to 350, falls in the two- or three-digit branch.
	 */
	private void TargetWattNumber(double Watt1){
		int Watt = (int) Watt1;
		ImageView mImageView0010 = (ImageView)findViewById(R.id.target_wattImageView001);
	    ImageView mImageView0100 = (ImageView)findViewById(R.id.target_wattImageView010);
	    ImageView mImageView1000 = (ImageView)findViewById(R.id.target_wattImageView100);

	    if(Watt < 10) {
	    	mImageView1000.setVisibility(View.INVISIBLE);
	    	mImageView0100.setVisibility(View.INVISIBLE);
	    	mImageView0010.setVisibility(View.VISIBLE);

	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(Watt));
	    }
	    else if(Watt >= 10 && Watt < 100) {
	    	mImageView1000.setVisibility(View.INVISIBLE);
	    	mImageView0100.setVisibility(View.VISIBLE);
	    	mImageView0010.setVisibility(View.VISIBLE);

	    	mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(Watt/10));
	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(Watt%10));
	    }
	    else if(Watt >= 100 && Watt < 1000 )
	    {
	    	mImageView1000.setVisibility(View.VISIBLE);
	    	mImageView0100.setVisibility(View.VISIBLE);
	    	mImageView0010.setVisibility(View.VISIBLE);

	    	mImageView1000.setImageBitmap(ADNumberBitmap.getBitmap(Watt/100));
	    	mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap((Watt%100)/10));
	    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap((Watt%100)%10));
	    }
	}

	/**
	 * The back key is ignored; in this class only saveData calls finish.
	 */
	@Override
	public void onBackPressed() { }
	/**
	 * Undoes the receiver registration from onCreate and stops the timer, so no refresh task runs
	 * after destruction.
	 */
	@Override
    public void onDestroy()
    {
		// Unregister broadcast listeners
		unregisterReceiver(mReceiver);
		if(mRefreshUI != null)
			mRefreshUI.cancel();
		mRefreshUI = null;
		super.onDestroy();
    }
	/**
	 * An ACL disconnect and the wired timeout action both open the blocking dialog whose OK stops
	 * and saves, while a disconnect request is only logged. For a headset plug event, state 1
	 * starts wired communication and any other state stops it, including a missing extra, which
	 * reads as 0.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Get the BluetoothDevice object from the Intent
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
			}
			else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECTED");
				ShowMsgDialog();
			}
			else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			}
			else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
		        int state = intent.getIntExtra("state", 0);
		        if (state == 1) {
		            mADFunction.startComwireComm();
		        } else {
		        	mADFunction.stopComwireComm();
		        }
		    }
			else if("__Comwire__Connection__Timeout__".equals(action)) {
				mADFunction.disconnectComWireAdapter();
				ShowMsgDialog();
			}
		}
	};

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which stops the console and calls
     * saveData; a second OK returns early from saveData's guard.
     */
    private void ShowMsgDialog() {
	    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle("Warning");
		MyAlertDialog.setMessage("Console is disconnected!");
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mADFunction.Stop();
				saveData();
			}
		};
		MyAlertDialog.setNeutralButton("OK", OkClick);
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.show();
	}

    /**
     * The TimerTask runs on the Timer's background thread, so it posts UpdateUI to the UI thread,
     * where the views must be touched; each 500 ms tick queues one call.
     */
    public class RefreshUI extends TimerTask {
		@Override
		public void run() {
				ADWattPage.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UpdateUI();
					}
		        });
		}
    }
}
