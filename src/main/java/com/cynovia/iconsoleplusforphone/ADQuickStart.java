/*
 * Runs a quick-start workout screen for an exercise console. onCreate binds an ADFunction to the
 * Bluetooth service held by ADTrainingFragment, starts quick-start mode at load 1, and starts a
 * Timer that every 500 ms posts UpdateUI to the UI thread. UpdateUI copies the static ADSportData
 * values into digit-image displays and into snapshot fields. Start, Pause, the load slider and
 * Stop all act through ADFunction. A receiver watches for Bluetooth or wired-adapter disconnects
 * and shows a dialog whose OK, like Stop, leads to saveData, which writes one History row, pushes
 * it, opens the summary and finishes.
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplusforphone.adapi.ADPushWorkoutToIConsole;
import com.cynovia.iconsoleplusforphone.view.ADVerticalSeekBar;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SensorEventListener so the orientation sensor registered in SetSensor delivers
 * readings to onSensorChanged, which flips between portrait and reverse portrait.
 */
public class ADQuickStart extends Activity implements SensorEventListener {

	View StartButton;
	View PauseButton;
	View StopButton;
	/**
	 * Not created here: onCreate takes the static service from ADTrainingFragment, so that
	 * fragment must have set it before this activity opens.
	 */
	ADBluetoothService mADBluetoothService;
	/**
	 * Every console command from this screen goes through this object: mode, start, pause, stop,
	 * load, and the wired-adapter calls in the receiver.
	 */
	ADFunction mADFunction;

	/**
	 * mCalories and mDistance are snapshots copied from ADSportData on each tick whose status is
	 * not 2; saveData reads them, so they hold the last values seen before the status became 2.
	 */
	int mCalories;
	double mDistance;
	ImageView mTimeIcon;
	ImageView mDistanceIcon;
	ImageView mCaloriesIcon;
	ImageView mHeartRateIcon;
	ImageView mWattIcon;
	ImageView mRPMIcon;
	ImageView mSpeedIcon;
	/**
	 * Its progress runs from 0 to MaxLoad - 1 and the change listener adds 1, so the bar covers
	 * loads 1 to MaxLoad.
	 */
	ADVerticalSeekBar mLoadVerticalSeekBar;
	private TextView mTextViewLoad;
	private TextView mTextViewLoad2;
	ImageView mImageViewLoad;
	ImageView mImageViewLoad2;
	/**
	 * mScaleAnimation grows the load panel open and mScaleAnimation2 shrinks it closed; each one's
	 * end listener sets the visibility of the views around the panel.
	 */
	ScaleAnimation mScaleAnimation;
	ScaleAnimation mScaleAnimation2;
	private TextView mTextViewSeekBarClose;
	private SensorManager sensorManager;
	/**
	 * Canceled and set to null by saveData, and canceled in onDestroy if still set.
	 */
	private Timer mRefreshUI = null;
	private TextView mImageViewDistanceUnit = null;
	private TextView mImageViewSpeedUnit = null;
	
	/** 是否已經保存過資料 */
	boolean bDataSaved = false;
	
	/**
	 * Both are epoch milliseconds from Date.getTime(): mStartTime is taken in onCreate, mEndTime
	 * when saveData runs.
	 */
	private long mStartTime;
	private long mEndTime;

	/**
	 * mTimeSecond starts at 1, so if saveData runs before the first tick copies real values, the
	 * stored duration is 1 second rather than 0.
	 */
	int mTimeMinute;
	int mTimeSecond = 1;

	int count = 0;
	/**
	 * Registers only with the first orientation sensor the manager lists; with an empty list no
	 * listener is added and the screen keeps whatever orientation it has. Called from onResume and
	 * undone in onPause.
	 */
	protected void SetSensor() {
		List<Sensor> list = sensorManager
				.getSensorList(Sensor.TYPE_ORIENTATION);
		if (list.size() > 0)// 若當前Sensor串列大小>0時
			sensorManager.registerListener(this, list.get(0),
					SensorManager.SENSOR_DELAY_NORMAL);
	}// set sensor

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);// 取消感應事件監視器
	}

	/**
	 * values[1] of an orientation reading is the pitch in degrees. Between -1 and 1 nothing
	 * changes, so a phone lying almost flat keeps its current orientation; a pitch of -40 asks for
	 * portrait, +40 for reverse portrait.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float orientation[] = event.values;// 方向陣列
		if (orientation[1] > 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);// 設定螢幕為反向縱向
		} else if (orientation[1] < -1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 設定螢幕為縱向
		}

	}// onSensor

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Uses sensorManager, which onCreate assigns on its last line; Android always runs onCreate
	 * before the first onResume, so it is set by then.
	 */
	protected void onResume() {
		super.onResume();
		SetSensor();// 進入時需先設定sensor
		// 設定保持螢幕常亮，不可变暗
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}// onResume

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keep-screen-on is set here for the whole activity and added again in each onResume.
		setContentView(R.layout.phone_activity_adquick_start);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		TextView mTextViewLevel = (TextView) findViewById(R.id.leveltextView);
		mTextViewLoad2 = (TextView) findViewById(R.id.load_textView2);
		mTextViewLevel.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/AndaleMono.ttf"));
		mTextViewLoad2.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/AndaleMono.ttf"));

		mImageViewLoad = (ImageView) findViewById(R.id.load_imageView);
		mImageViewLoad2 = (ImageView) findViewById(R.id.load_imageView2);
		mTextViewSeekBarClose = (TextView) findViewById(R.id.textView_seekbar_close);
		ImageView mDashboard = (ImageView) findViewById(R.id.imageView4);
		mLoadVerticalSeekBar = (ADVerticalSeekBar) findViewById(R.id.loadVerticalSeekBar);

		StartButton = (View) findViewById(R.id.ge_start_key_button);
		PauseButton = (View) findViewById(R.id.ge_pause_key_button);
		StopButton = (View) findViewById(R.id.ge_stop_key_button);

		mTimeIcon = (ImageView) findViewById(R.id.ge_icon_time);
		mDistanceIcon = (ImageView) findViewById(R.id.ge_icon_distance);
		mCaloriesIcon = (ImageView) findViewById(R.id.ge_icon_calories);
		mHeartRateIcon = (ImageView) findViewById(R.id.ge_icon_hrc);
		mWattIcon = (ImageView) findViewById(R.id.ge_icon_watt);
		mRPMIcon = (ImageView) findViewById(R.id.ge_icon_rpm);
		mSpeedIcon = (ImageView) findViewById(R.id.ge_icon_speed);

		// If MaxLoad were 16, progress would range 0 to 15 and the listener would send loads 1 to
		// 16.
		mLoadVerticalSeekBar.setMax(ADSportData.MaxLoad - 1);
		
		mImageViewDistanceUnit = (TextView)findViewById(R.id.imageView_distance_unit);
		mImageViewSpeedUnit = (TextView)findViewById(R.id.imageView_speed_unit);
		
		// The bar is reset through both setProgress and setTheProgress, here and in the Start and
		// Pause handlers; the change listener is attached later, so this reset sends no load.
		mLoadVerticalSeekBar.setProgress(0);
		mLoadVerticalSeekBar.setTheProgress(0);

		// Starts in the collapsed state: only the load icon shows, while the panel, slider and
		// close label stay hidden until the icon is tapped.
		mTextViewSeekBarClose.setVisibility(View.INVISIBLE);
		mLoadVerticalSeekBar.setVisibility(View.INVISIBLE);
		mImageViewLoad2.setVisibility(View.INVISIBLE);
		mImageViewLoad.setVisibility(View.VISIBLE);
		mDashboard.setVisibility(View.INVISIBLE);
		// 縮小動畫
		mScaleAnimation2 = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.10f, 1,
				1.0f, Animation.ABSOLUTE, 1.0f);
		mScaleAnimation2.setInterpolator(new LinearInterpolator());
		mScaleAnimation2.setFillAfter(true);
		mScaleAnimation2.setRepeatCount(0);
		mScaleAnimation2.setDuration(1000); // 動畫時間

		// 放大動畫
		mScaleAnimation = new ScaleAnimation(1.0f, 1.0f, 0.10f, 1.0f, 1, 1.0f,
				Animation.ABSOLUTE, 1.0f);
		mScaleAnimation.setInterpolator(new LinearInterpolator());
		mScaleAnimation.setFillAfter(true);
		mScaleAnimation.setRepeatCount(0);
		mScaleAnimation.setDuration(1000); // 動畫時間
		
		Date mDate= new Date();
		mStartTime = mDate.getTime();

		mADFunction = new ADFunction();
		mADBluetoothService = ADTrainingFragment.mADBluetoothService;
		mADFunction.SetADFunction(mADBluetoothService);
		// Km leaves the layout's unit labels as they are; miles tells the console to report in
		// miles and relabels both the distance and the speed units. saveData converts miles back
		// to km for storage.
		if(ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM){
			 mADFunction.SetDistanceType("KM" ); 
		}
		else { 
			mADFunction.SetDistanceType("MI" ); 							
			mImageViewDistanceUnit.setText(R.string.distance_imperial_unit);
			mImageViewSpeedUnit.setText(R.string.speed_imperial_unit);
		}


		// Mode, then Start, then load 1, in that order. The workout is already running when the
		// screen appears, which is why Start is disabled and the load text shows 1 just below.
		mADFunction.QuickStartMode();
		mADFunction.Start();
		mADFunction.SetRideLoad(1);

		StartButton.setEnabled(false);
		mTextViewLoad2.setText("1");
		// Resumes after a pause: re-enables the slider at level 1, flips the button states so only
		// Pause and Stop are active, and swaps every metric icon to its selected image.
		StartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mADFunction.Start();
				// The bar goes back to level 1, so the console does too.
				mADFunction.SetRideLoad(1);
				mLoadVerticalSeekBar.setEnabled(true);
				mLoadVerticalSeekBar.setProgress(0);
				mLoadVerticalSeekBar.setTheProgress(0);
				PauseButton.setEnabled(true);
				StartButton.setEnabled(false);
				StopButton.setEnabled(true);
				mTimeIcon.setImageResource(R.drawable.phone_ge_icon_time_selected);
				mDistanceIcon.setImageResource(R.drawable.phone_ge_icon_distance_selected);
				mCaloriesIcon.setImageResource(R.drawable.phone_ge_icon_calories_selected);
				mSpeedIcon.setImageResource(R.drawable.phone_ge_icon_speed_selected);
				mWattIcon.setImageResource(R.drawable.phone_ge_icon_watt_selected);
				mRPMIcon.setImageResource(R.drawable.phone_ge_icon_rpm_selected);
				mHeartRateIcon.setImageResource(R.drawable.phone_ge_icon_hrc_selected);
			}
		});

		// Pause disables the slider and resets it to 0, enables Start again and puts all metric
		// icons back to their default images; the data ticks keep running.
		PauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mADFunction.Pause();
				mLoadVerticalSeekBar.setEnabled(false);	
				mLoadVerticalSeekBar.setProgress(0);
				mLoadVerticalSeekBar.setTheProgress(0);
				StartButton.setEnabled(true);
				PauseButton.setEnabled(false);
				StopButton.setEnabled(true);
				mTimeIcon.setImageResource(R.drawable.phone_ge_icon_time_default);
				mDistanceIcon.setImageResource(R.drawable.phone_ge_icon_distance_default);
				mCaloriesIcon.setImageResource(R.drawable.phone_ge_icon_calories_default);
				mSpeedIcon.setImageResource(R.drawable.phone_ge_icon_speed_default);
				mWattIcon.setImageResource(R.drawable.phone_ge_icon_watt_default);
				mRPMIcon.setImageResource(R.drawable.phone_ge_icon_rpm_default);
				mHeartRateIcon.setImageResource(R.drawable.phone_ge_icon_hrc_default);
			}
		});
 
		// Stop does not reset any buttons because saveData ends by finishing the activity.
		StopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mADFunction.Stop();
				saveData();
			}
		});

		// Tapping the collapsed icon shows the panel in its place and plays the grow animation;
		// the slider and close label appear only when that animation ends.
		mImageViewLoad.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View arg0) {
				mImageViewLoad2
						.setImageResource(R.drawable.phone_quick_start_level_subtract);
				mImageViewLoad.setVisibility(View.INVISIBLE);
				mImageViewLoad2.setVisibility(View.VISIBLE);
				mImageViewLoad2.startAnimation(mScaleAnimation);

			}
		});

		// Only an ACTION_DOWN in the bottom tenth of the panel collapses it; with a 400 px tall
		// panel, y from 360 to 400 qualifies. Returning true for every event keeps touches on the
		// panel from reaching the views under it.
		mImageViewLoad2.setOnTouchListener(new ImageView.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					int mViewHeight = v.getHeight();
					v.getWidth();
					// 點擊在底部 10% 範圍內時收起
					if (event.getY() <= mViewHeight
							&& event.getY() >= mViewHeight * 0.9) {
						mLoadVerticalSeekBar.setVisibility(View.INVISIBLE);
						mImageViewLoad2.startAnimation(mScaleAnimation2);
					}
				}
				return true;
			}
		});

		mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			// Reveals the slider and close label only after the panel reaches full height, so they
			// never show on a half-open panel.
			public void onAnimationEnd(Animation animation) {
				runOnUiThread(new Runnable() {
					public void run() {
						mLoadVerticalSeekBar.setVisibility(View.VISIBLE);
						mTextViewSeekBarClose.setVisibility(View.VISIBLE);
					}
				});
			}
		});

		mScaleAnimation2
				.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					// Restores the collapsed state once the shrink ends: panel and close label
					// hidden, icon shown, and the panel image reset. The icon's click handler sets
					// the panel image again before the next expansion.
					public void onAnimationEnd(Animation animation) {
						runOnUiThread(new Runnable() {
							public void run() {
								mImageViewLoad2.setVisibility(View.INVISIBLE);
								mTextViewSeekBarClose
										.setVisibility(View.INVISIBLE);
								mImageViewLoad.setVisibility(View.VISIBLE);
								mImageViewLoad2
										.setImageResource(R.drawable.phone_dialogstyle);
							}
						});
					}
				});

		// Does the same as a tap in the panel's bottom tenth: hides the slider right away, then
		// plays the shrink animation.
		mTextViewSeekBarClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mLoadVerticalSeekBar.setVisibility(View.INVISIBLE);
				mImageViewLoad2.startAnimation(mScaleAnimation2);
			}
		});

		mLoadVerticalSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// fromUser is ignored, so a progress change made in code is sent to the
						// console the same way as a drag; progress 4 sends load 5.
						mADFunction.SetRideLoad(progress + 1);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
		// The actions depend on the link type: a Bluetooth console needs ACL connect and
		// disconnect events, while the wired adapter needs headset-plug events and its own timeout
		// action. The receiver below handles both sets.
		IntentFilter intent = new IntentFilter();
		if(!mADFunction.isComWire()){
			intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		}else{
			intent.addAction(Intent.ACTION_HEADSET_PLUG);	
			intent.addAction("__Comwire__Connection__Timeout__");
		}
		
		
		// Unregistered in onDestroy; the receiver object is a final field, so the same instance is
		// used in both calls.
		registerReceiver(mReceiver,intent);
		
		// No initial delay and a 500 ms period, so the displays refresh about twice a second from
		// the moment the screen opens.
		mRefreshUI = new Timer();
		mRefreshUI.schedule(new RefreshUI(), 0, 500);
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); // 取得系統服務之感應服務

	}

	/**
	 * Timer tasks run on the Timer's own thread, and views may only be changed on the UI thread,
	 * so each run posts UpdateUI there instead of calling it directly.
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

	/**
	 * Reads ADSportData, which the shown code never writes here; it is a shared static holder. Any
	 * status other than 2 refreshes every display and the snapshot fields, while status 2 leaves
	 * them frozen at their last values.
	 */
	private void UpdateUI() {
		Log.e("QQQ", mADFunction.getSportStatus() + "AA");
		Log.e("mADFunction.getSportStatus() ",
				mADFunction.getSportStatus() + "DD");
		if (mADFunction.getSportStatus() != 2) {
			TimeNumber(ADSportData.TimeMinute, ADSportData.TimeSecond);
			DistanceNumber(ADSportData.Distance);
			CaloriesNumber(ADSportData.Calories);
			HeartRateNumber(ADSportData.Pulse);
			WattNumber(ADSportData.Watt);
			RPMNumber(ADSportData.Rpm);
			SpeedNumber(ADSportData.Speed);
			// These copies, not ADSportData itself, are what saveData stores and passes on to the
			// summary screen.
			mTimeMinute = ADSportData.TimeMinute;
			mTimeSecond= ADSportData.TimeSecond ;
			mCalories=ADSportData.Calories ;
			mDistance=ADSportData.Distance ; 
			// The load text follows ADSportData.Load, the value from the data source, rather than
			// the slider position.
			mTextViewLoad2.setText(String.valueOf(ADSportData.Load));
		}

		if (mADFunction.getSportStatus() == 2) {
			count++;
		}
	}	

    /**
     * Draws MM:SS across five images: minute tens and units in 1000 and 0100, bitmap 11 in
     * mImageView between them, and second tens and units in 0010 and 0001. For example, 12:07
     * draws 1, 2, then 0, 7. The zero branches give the same digits the general branch would.
     */
    private void TimeNumber( int TimeMinute,int TimeSecond ) {
				ImageView mImageView0001 = (ImageView) findViewById(R.id.timeImageView0001);
	    		ImageView mImageView0010 = (ImageView) findViewById(R.id.timeImageView0010);
	    		ImageView mImageView = (ImageView) findViewById(R.id.timeImageView);
	    		ImageView mImageView0100 = (ImageView) findViewById(R.id.timeImageView0100);
	    		ImageView mImageView1000 = (ImageView) findViewById(R.id.timeImageView1000);
		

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
     * Scales by 10 and truncates, so 3.47 becomes 34 and draws 3 in 0010 and 4 in 0001, with
     * bitmap 10 in mImageView. Below 1.0 a leading 0 is drawn, so 0.7 draws 0, 7. At 100.0 or
     * more, no branch matches and the digit images keep their previous state.
     */
    private void DistanceNumber( double Distance ) {
		int DistanceInt1=(int) (Distance*10);
                
				ImageView mImageView0001 = (ImageView) findViewById(R.id.distanceImageView0001);
	    		ImageView mImageView0010 = (ImageView) findViewById(R.id.distanceImageView0010);
	    		ImageView mImageView = (ImageView) findViewById(R.id.distanceImageView);
	    		ImageView mImageView0100 = (ImageView) findViewById(R.id.distanceImageView0100);
	    		ImageView mImageView1000 = (ImageView) findViewById(R.id.distanceImageView1000);
	    		mImageView.setImageBitmap(ADNumberBitmap.getBitmap(10));
     	
		    if(DistanceInt1<10)
		    {
		    	mImageView1000.setVisibility(View.INVISIBLE);
		    	mImageView0100.setVisibility(View.INVISIBLE);
		    	mImageView0010.setVisibility(View.VISIBLE);
		    	mImageView0001.setVisibility(View.VISIBLE);
		    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(0));
		    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1));
		    }
		    else if(DistanceInt1>=10&&DistanceInt1<100)
		    {
		    	mImageView1000.setVisibility(View.INVISIBLE);
		    	mImageView0100.setVisibility(View.INVISIBLE);
		    	mImageView0010.setVisibility(View.VISIBLE);
		    	mImageView0001.setVisibility(View.VISIBLE);	
		    	mImageView.setVisibility(View.VISIBLE);
		    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1/10));
		    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(DistanceInt1%10));
		    }
		    else if(DistanceInt1>=100&&DistanceInt1<1000)
		    {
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
     * Whole calories, with leading zeros hidden: 7 shows one digit, 42 two, and 315 three. The
     * 1000 image is hidden in every branch, and at 1000 or more no branch runs, so the previous
     * digits remain.
     */
    private void CaloriesNumber( int Calories1 ) {
                
				ImageView mImageView0001 = (ImageView) findViewById(R.id.caloriesImageView0001);
	    		ImageView mImageView0010 = (ImageView) findViewById(R.id.caloriesImageView0010);
	    		ImageView mImageView0100 = (ImageView) findViewById(R.id.caloriesImageView0100);
	    		ImageView mImageView1000 = (ImageView) findViewById(R.id.caloriesImageView1000);
		

		    if(Calories1<10)
		    {
		    	mImageView1000.setVisibility(View.INVISIBLE);
		    	mImageView0100.setVisibility(View.INVISIBLE);
		    	mImageView0010.setVisibility(View.INVISIBLE);
		    	mImageView0001.setVisibility(View.VISIBLE);
		    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(Calories1));
		    }
		    else if(Calories1>=10&&Calories1<100)
		    {
		    	mImageView1000.setVisibility(View.INVISIBLE);
		    	mImageView0100.setVisibility(View.INVISIBLE);
		    	mImageView0010.setVisibility(View.VISIBLE);
		    	mImageView0001.setVisibility(View.VISIBLE);	
		    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(Calories1/10));
		    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(Calories1%10));
		    }
		    else if(Calories1>=100&&Calories1<1000)
		    {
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
     * Same scheme as calories with three images; 72 bpm draws 7, 2 with the hundreds image hidden.
     */
    private void HeartRateNumber( int HeartRate1 ) {
              
		
  
				ImageView mImageView0001 = (ImageView) findViewById(R.id.heartrateImageView001);
	    		ImageView mImageView0010 = (ImageView) findViewById(R.id.heartrateImageView010);
	    		ImageView mImageView0100 = (ImageView) findViewById(R.id.heartrateImageView100);
		

		    if(HeartRate1<10)
		    {
		    	mImageView0100.setVisibility(View.INVISIBLE);
		    	mImageView0010.setVisibility(View.INVISIBLE);
		    	mImageView0001.setVisibility(View.VISIBLE);
		    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1));
		    }
		    else if(HeartRate1>=10&&HeartRate1<100)
		    {
		    	mImageView0100.setVisibility(View.INVISIBLE);
		    	mImageView0010.setVisibility(View.VISIBLE);
		    	mImageView0001.setVisibility(View.VISIBLE);	
		    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1/10));
		    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(HeartRate1%10));
		    }
		    else if(HeartRate1>=100&&HeartRate1<1000)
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
     * Same scheme as calories: 85 rpm draws 8, 5. The 1000 image is hidden in every branch shown.
     */
    private void RPMNumber( int RPM1 ) {
              
		
  
				ImageView mImageView0001 = (ImageView) findViewById(R.id.rpmImageView0001);
	    		ImageView mImageView0010 = (ImageView) findViewById(R.id.rpmImageView0010);
	    		ImageView mImageView0100 = (ImageView) findViewById(R.id.rpmImageView0100);
	    		ImageView mImageView1000 = (ImageView) findViewById(R.id.rpmImageView1000);
		

		    if(RPM1<10)
		    {
		    	mImageView1000.setVisibility(View.INVISIBLE);
		    	mImageView0100.setVisibility(View.INVISIBLE);
		    	mImageView0010.setVisibility(View.INVISIBLE);
		    	mImageView0001.setVisibility(View.VISIBLE);
		    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(RPM1));
		    }
		    else if(RPM1>=10&&RPM1<100)
		    {
		    	mImageView1000.setVisibility(View.INVISIBLE);
		    	mImageView0100.setVisibility(View.INVISIBLE);
		    	mImageView0010.setVisibility(View.VISIBLE);
		    	mImageView0001.setVisibility(View.VISIBLE);	
		    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(RPM1/10));
		    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(RPM1%10));
		    }
		    else if(RPM1>=100&&RPM1<1000)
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
	
    private void SpeedNumber( double Speed ) {
		// Speed is scaled by 10 and truncated. For example, 23.46 becomes 234 and is drawn as
		// 2,3,4. Below 1.0 a leading 0 and mImageView are shown, so 0.5 is drawn as 0,5. The
		// widest case is 999.9.
		int SpeedInt=(int)(Speed*10);
                
				ImageView mImageView0001 = (ImageView) findViewById(R.id.speedImageView0001);
	    		ImageView mImageView0010 = (ImageView) findViewById(R.id.speedImageView0010);
	    		ImageView mImageView = (ImageView) findViewById(R.id.speedImageView);
	    		ImageView mImageView0100 = (ImageView) findViewById(R.id.speedImageView0100);
	    		ImageView mImageView1000 = (ImageView) findViewById(R.id.speedImageView1000);
	    		mImageView.setImageBitmap(ADNumberBitmap.getBitmap(10));

		    if(SpeedInt<10)
		    {
		    	mImageView1000.setVisibility(View.INVISIBLE);
		    	mImageView0100.setVisibility(View.INVISIBLE);
		    	mImageView0010.setVisibility(View.VISIBLE);
		    	mImageView0001.setVisibility(View.VISIBLE);
		    	mImageView.setVisibility(View.VISIBLE); 
		    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(0));
		    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt));
		    }
		    else if(SpeedInt>=10&&SpeedInt<100)
		    {
		    	mImageView1000.setVisibility(View.INVISIBLE);
		    	mImageView0100.setVisibility(View.INVISIBLE);
		    	mImageView0010.setVisibility(View.VISIBLE);
		    	mImageView0001.setVisibility(View.VISIBLE);	
		    	mImageView.setVisibility(View.VISIBLE);
		    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt/10));
		    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt%10));
		    }
		    else if(SpeedInt>=100&&SpeedInt<1000)
		    {
		    	mImageView1000.setVisibility(View.INVISIBLE);
		    	mImageView0100.setVisibility(View.VISIBLE);
		    	mImageView0010.setVisibility(View.VISIBLE);
		    	mImageView0001.setVisibility(View.VISIBLE); 
		    	mImageView.setVisibility(View.VISIBLE);
		    	mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(SpeedInt/100));
		    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap((SpeedInt%100)/10));
		    	mImageView0001.setImageBitmap(ADNumberBitmap.getBitmap((SpeedInt%100)%10));
		    }
		    else if(SpeedInt>=1000&&SpeedInt<10000)
		    {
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
     * Truncates to whole watts and right-aligns the digits so that 0010 holds the units, 0100 the
     * tens and 1000 the hundreds. For example, 245.8 becomes 245 and draws 2, 4, 5, while 8 shows
     * only in 0010.
     */
    private void WattNumber( double Watt1 ) {
		int WattInt=(int) Watt1;
                
				ImageView mImageView0010 = (ImageView) findViewById(R.id.wattImageView0010);
	    		ImageView mImageView0100 = (ImageView) findViewById(R.id.wattImageView0100);
	    		ImageView mImageView1000 = (ImageView) findViewById(R.id.wattImageView1000);
		

		    if(WattInt<10)
		    {
		    	mImageView1000.setVisibility(View.INVISIBLE);
		    	mImageView0100.setVisibility(View.INVISIBLE);
		    	mImageView0010.setVisibility(View.VISIBLE);
		    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(WattInt));	    	
		    }
		    else if(WattInt>=10&&WattInt<100)
		    {
		    	mImageView1000.setVisibility(View.INVISIBLE);
		    	mImageView0100.setVisibility(View.VISIBLE);
		    	mImageView0010.setVisibility(View.VISIBLE);
		    	mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap(WattInt/10));
		    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap(WattInt%10));
		    }
		    else if(WattInt>=100&&WattInt<1000)
		    {
		    	mImageView1000.setVisibility(View.VISIBLE);
		    	mImageView0100.setVisibility(View.VISIBLE); 
		    	mImageView0010.setVisibility(View.VISIBLE);
		    	mImageView1000.setImageBitmap(ADNumberBitmap.getBitmap(WattInt/100));
		    	mImageView0100.setImageBitmap(ADNumberBitmap.getBitmap((WattInt%100)/10));
		    	mImageView0010.setImageBitmap(ADNumberBitmap.getBitmap((WattInt%100)%10));
		    }
		
            }
	
	/**
	 * An empty body swallows the back key, so leaving the workout goes through Stop or the
	 * disconnect dialog, both of which call saveData.
	 */
	@Override
	public void onBackPressed() {
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A disconnect request is only logged; the dialog waits for the actual
				// ACL_DISCONNECTED event.
				if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
					System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
				}else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
					System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECTED");
					ShowMsgDialog();				
				}else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				}else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
			        // Any state other than 1, including a missing extra that reads as the default
			        // 0, stops the wired communication.
			        int tempState = intent.getIntExtra("state", 0); // 音道狀態 讀取資料 0:未連線 1:連線
			        if(tempState==1){
			        	mADFunction.startComwireComm();
			        }else{
			        	mADFunction.stopComwireComm();						
			        }
				}else if ("__Comwire__Connection__Timeout__".equals(action)) {
					mADFunction.disconnectComWireAdapter();
		        	ShowMsgDialog();	
				}
		}
	};

	/**
	 * Cancels the timer only if saveData has not already done so; cancel stops further ticks from
	 * being scheduled.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		if (mRefreshUI != null) {
			mRefreshUI.cancel();
			mRefreshUI = null;
		}
		super.onDestroy();
	}

	/**
	 * Not cancelable, so the user must press OK, which stops the console and saves. If several
	 * disconnect events each open a dialog, bDataSaved makes every OK after the first return early
	 * without saving.
	 */
	private void ShowMsgDialog() {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(ADQuickStart.this);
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

	private void saveData() { 
	
		// The check and the set happen under one lock on the class object, so only the first
		// caller gets past; every later call returns here.
		synchronized (getClass()) {
			if (bDataSaved)
				return;
			bDataSaved = true;
		}

		// A 0:00 workout is stored as 1 second, so Duration is never 0 and the average-speed
		// divisor below is never zero.
		if (mTimeMinute == 0 && mTimeSecond == 0)
			mTimeSecond = 1;
		
		Date mDate= new Date();
		mEndTime = mDate.getTime(); 
		
		// Stops the ticks before the snapshot fields are read, and no UpdateUI is queued after the
		// activity finishes.
		if (mRefreshUI != null) {
			mRefreshUI.cancel();
		}
		mRefreshUI = null;

		
		ADSQLiteOpenHelper mDb = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext());   
		SQLiteDatabase mSQL=mDb.getWritableDatabase();
		ContentValues mContentValues=new ContentValues();
		ADSettings mSettings = ADSettings.getInstance();
		mContentValues.put("Account", mSettings.getAccount());
		// Distance is always stored in km: in miles mode it is multiplied by 1.609344, so 2.0 mi
		// is stored as about 3.219.
		mContentValues.put("Distance", ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM?mDistance:mDistance*1.609344f);
		mContentValues.put("StartTime", mStartTime);
		mContentValues.put("EndTime", mEndTime);
		// Stored in seconds: 12:30 gives 12 * 60 + 30 = 750.
		mContentValues.put("Duration", mTimeMinute*60+mTimeSecond);
		mContentValues.put("Calories", mCalories);
		try {
			// Average speed in km/h is distance in km times 3600 divided by the seconds. 5.0 km
			// over 750 s gives 5.0 * 4.8 = 24.0; 3.0 mi over 1800 s gives 3.0 * 1.609344 * 2 =
			// about 9.66. If the expression throws, 0.0 is stored instead.
			mContentValues.put("AverageSpeed", ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM? (float) (mDistance * (3600.0/(mTimeMinute*60+mTimeSecond))): (float) (mDistance * 1.609344f * (3600.0/(mTimeMinute*60+mTimeSecond))));
		}catch (Exception e) {
			mContentValues.put("AverageSpeed", 0.0);
		}
		mContentValues.put("MachineType", mSettings.getMachineType());
		mContentValues.put("Uploaded", false);
		
		// Writes one History row through the shared helper, then closes the database handle it
		// got.
		mSQL.insert("History", null, mContentValues); 
		mSQL.close();
		
		/** 發佈資料 */
		ADPushWorkoutToIConsole.sharedSession(this).push();
		
		// The summary receives the raw snapshot values, so Distance here stays in the user's
		// display unit, unlike the km value stored in the database.
		Intent mIntentADWorkoutSummary = new Intent(ADQuickStart.this,
				ADWorkoutSummary.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("Time_Minute",mTimeMinute);
		mBundle.putInt("Time_Second",mTimeSecond); 
		mBundle.putDouble("Distance",mDistance);
		mBundle.putInt("Calories",mCalories);
		mIntentADWorkoutSummary.putExtras(mBundle);
		startActivity(mIntentADWorkoutSummary);
		// Finishing removes this screen, so going back from the summary does not return to a
		// stopped workout.
		finish();
		System.gc();
	}
}
