/*
 * Runs a watt-target workout screen for a connected exercise machine. The user sets a target
 * wattage by turning a dial, and may set a target time by turning a second dial in a dialog. Start
 * sends the mode once and starts a 500 ms timer. Each tick, UpdateUI reads the static ADSportData
 * fields on the UI thread, draws the digits from bitmap arrays, animates the bike, RPM and heart
 * icons, turns the load dial and flags pace against the target. Every ending route calls saveData,
 * which runs once per instance, writes one database record and opens the summary screen. These
 * routes are the Stop button, sport status 2, ten ticks at 0:00, a TimeOut warning and the
 * Bluetooth-disconnect dialog.
 */
package com.cynovia.iconsoleplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.baidu.navisdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ADWattPage extends Activity {
	Button TargetButton;
	ImageView mImageView, mImageView1, mImageView2, mBikeImageview,
			mWattHandImageView, mWattSlowImageView, mWattFastImageView,
			mBikeAnim, mTimeIcon, mDistanceIcon, mCaloriesIcon,
			mHeartRateIcon, mHeartRateIcon2, mRPMIcon, mSpeedIcon,
			mWattIcon, mLoadImageView;
	
	/**
	 * dialer is the watt dial rotated by finger, Timedialer is the equivalent dial inside the time
	 * dialog, and Loaddialer is turned by RotateAnimation in UpdateUI to show the resistance
	 * level.
	 */
	private ImageView dialer, Timedialer, Loaddialer;
	/**
	 * Static, so the accumulated rotation and centring translation of the watt dial outlive this
	 * activity instance; the target button resets it before each new edit.
	 */
	private static Matrix matrix ;
	/**
	 * Decoded and scaled bitmaps are static and decoded only while null, so later instances reuse
	 * the first decode; the scaled versions are rebuilt by the layout listeners.
	 */
	private static Bitmap imageOriginal,imageScaled, TimeimageOriginal, TimeimageScaled;
	private static Matrix matrix2;
	Animation mAnimation, mAnimation2;
	AnimationDrawable mAnimationDrawable, frameAnimation, frameAnimation2;
	/**
	 * Points at whichever leg is currently playing, mBikeAnimation1 (track start to -lineWidth) or
	 * mBikeAnimation2 (back again); the end listener swaps it so the bike shuttles back and forth.
	 */
	ADTranslateAnim mBikeAnimation;
	ADTranslateAnim mBikeAnimation1;
	ADTranslateAnim mBikeAnimation2;
	
	/**
	 * Pixel distance the bike travels: measured width of the track line minus 30 dp, set once by
	 * the layout listener in onCreate.
	 */
	int lineWidth;
	private ImageView mBikeLine;
	AnimationDrawable mBikeAnimationDrawable;
	TextView mWattTargetTextView, mBPMTextView, mSpeedTypeTextView, mHertRateTextView, mSpeedTextView,
			mNowWattTextView, mNowWattAddTextView, mNowWattCostTextView;
	TextView mLoadTextView, mMaxLoadTextView, mRPMTextView, mDistanceUnitTextView;
	/**
	 * WattTarget is the value the dial edits live; WattTarget2 only changes when the edit is
	 * confirmed and is the reference for the too-fast and too-slow warnings.
	 */
	int WattTarget = 100, WattTarget2 = 100;
	/**
	 * Target minutes chosen in the time dialog, 0 to 99; 0 means no time target, which changes
	 * both the seek bar behaviour and how saveData derives elapsed time.
	 */
	private int TargetTime = 0;
	Dialog mTimeSetDialog;
	private SoundPool soundPool;
	private int clickSoundId;
	int LoadWidth = 0,LoadHeight = 0;
	/**
	 * Null means no refresh timer exists; Start creates it once and saveData or onDestroy cancel
	 * it and set it back to null.
	 */
	private Timer mRefreshUI = null;
	/**
	 * mLoadNext holds the load level the dial was last animated to, so the next RotateAnimation
	 * starts from there rather than from zero.
	 */
	int mLoadNow = 0, mLoadNext = 0;
	String PREFS_NAME = "ProfileData";
	Bitmap[] mBitmapsArrayWhiteNumber, mBitmapsArrayGrayNumber;
	ADFunction mADFunction;
	double mDistance;
	int mCalories, mTimeMinute, mTimeSecond;
	Button StartButton, PauseButton, StopButton, mTimeButton;
	ADBluetoothService mADBluetoothService;
	ADDatabaseAdapter mADDatabaseAdapter;
	ADArcImageView mADArcImageView;
	String mMachineTypeString, mUnit;
	SeekBar mTimeSeekBar;
	
	String mStartTime = null, mEndTime = null;
	int times = 1;
	/**
	 * Ends one bike leg and starts the other. Each leg fills after, so clearAnimation drops that
	 * held transform before the swap. The finished leg is resumed and reset so it is ready when
	 * the listener swaps back to it. The frame-animated background is replaced with the drawable
	 * matching the new direction. The next leg starts only while pause is 1, so a leg that
	 * finishes while paused leaves the bike parked until UpdateUI resumes it.
	 */
	final AnimationListener mAnimationListener = new AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			mBikeAnim.clearAnimation();
        	if (animation == mBikeAnimation1) {
        		mBikeAnimation.resume();
        		mBikeAnimation.reset();
        		mBikeAnimation = mBikeAnimation2;
            	mBikeAnim.setBackgroundResource(R.anim.nsdk_anim_fade_in);
            	mBikeAnimationDrawable = (AnimationDrawable) mBikeAnim.getBackground();
            	if (pause == 1)
        		{
        			mBikeAnim.startAnimation(mBikeAnimation);
                	mBikeAnimationDrawable.start();
        		}
        	} else if (animation == mBikeAnimation2) {
        		mBikeAnimation.resume();
        		mBikeAnimation.reset();
        		mBikeAnimation = mBikeAnimation1;
            	mBikeAnim.setBackgroundResource(R.anim.nsdk_anim_cycle_interpolator);
            	mBikeAnimationDrawable = (AnimationDrawable) mBikeAnim.getBackground();
            	if (pause == 1)
        		{
        			mBikeAnim.startAnimation(mBikeAnimation);
                	mBikeAnimationDrawable.start();
        		}
        	}		
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
		
	};
	/**
	 * second counts consecutive ticks with power outside the target band; second2 counts ticks
	 * with the shown time at 0:00 and ends the workout at 10.
	 */
	int second = 0, second2 = 0;
	/**
	 * start stays 0 until UpdateUI first launches the bike and RPM animations; pause is 1 while
	 * those animations run and 0 after UpdateUI stops them.
	 */
	int start = 0, pause = 0;
	/**
	 * Last RPM and pulse divided by 10; frame animations are rebuilt only when these tens values
	 * change, so 64 to 67 rpm keeps the old timing while 64 to 71 rebuilds it.
	 */
	int mRPM = 0, mPulse = 0;
	/**
	 * Set under a class-level lock by the first saveData call so every later ending route returns
	 * immediately.
	 */
	boolean bDataSaved = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for the whole workout without needing a wake lock.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(com.cynovia.iconsoleplusforphone.R.layout.activity_adwatt_page);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Both keys default to the empty string, so a missing Unit matches neither branch below
		// and the distance type is left at whatever ADFunction uses by default.
		mMachineTypeString = settings.getString("MachineType", "");
		mUnit = settings.getString("Unit", "");
		mADFunction = new ADFunction();	
		// Reuses the service instance held statically by the home page, so that page must have
		// created it before this activity opens.
		mADBluetoothService = ADHomePage.mADBluetoothService;
		mADFunction.SetADFunction(mADBluetoothService);
		if (mUnit.equals("Metric"))
			mADFunction.SetDistanceType("KM");
		else if (mUnit.equals("Imperial"))
			mADFunction.SetDistanceType("MI");
		
		TargetButton = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.targetwattbutton);
		mImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView13);
		mImageView1 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView14);
		mImageView2 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView15);
		mBikeImageview = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.bikeImageView);
		mWattHandImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.watt_hand_imageView);
		dialer = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.wattdiscimageView);
		mWattSlowImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.watt_slow_ImageView);
		mWattFastImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.watt_fast_imageView);
		mWattTargetTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.watttargettextView);
		mHertRateTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.heart_rate_textview);
		mSpeedTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speed_textview);
		mRPMTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.rpm_textview);
		mBPMTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.bpm_textview);
		mLoadTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.loadtextView);
		mMaxLoadTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.maxloadtextView);
		mSpeedTypeTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedtype_textview);
		mNowWattTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.watt_now_TextView);
		mNowWattAddTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.wattadd20_TextView);
		mNowWattCostTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.wattcost20_TextView);
		mLoadImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView2);
		StartButton = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.ge_start_key_button);
		PauseButton = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.ge_pause_key_button);
		StopButton = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.ge_stop_key_button);
		mTimeSeekBar = (SeekBar)findViewById(com.cynovia.iconsoleplusforphone.R.id.TimeSeekBar);
		mTimeButton = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.timesetbutton);
		Loaddialer = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.loadimageView);
		mTimeIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView4);
		mDistanceIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView5);
		mCaloriesIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView6);
		mHeartRateIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView7);
		mHeartRateIcon2 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView19);
		mRPMIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView8);
		mSpeedIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView9);
		mBikeAnim = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.bike_imageview);
		frameAnimation = new AnimationDrawable();
		frameAnimation2 = new AnimationDrawable();
		mRPMIcon.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal);
		mDistanceUnitTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distance_unit_textView);
		mDistanceUnitTextView.setTypeface(Typeface.createFromAsset(
				getAssets(), "fonts/AndaleMono.ttf"));
		
		// Pause and Stop start disabled; UpdateUI enables them once some workout time is reported
		// and the sport status allows it.
		StopButton.setEnabled(false);
		PauseButton.setEnabled(false);
		StopButton.setEnabled(false);
		
		mLoadTextView.setTypeface(Typeface.createFromAsset(
				getAssets(), "fonts/Arial.ttf"));
		mMaxLoadTextView.setTypeface(Typeface.createFromAsset(
				getAssets(), "fonts/Arial.ttf"));
		mBPMTextView.setTypeface(Typeface.createFromAsset(
				getAssets(), "fonts/AndaleMono.ttf"));
		mHertRateTextView.setTypeface(Typeface.createFromAsset(
				getAssets(), "fonts/AndaleMono.ttf"));
		mSpeedTextView.setTypeface(Typeface.createFromAsset(
				getAssets(), "fonts/AndaleMono.ttf"));
		mRPMTextView.setTypeface(Typeface.createFromAsset(
				getAssets(), "fonts/AndaleMono.ttf"));
		mWattTargetTextView.setTypeface(Typeface.createFromAsset(
				getAssets(), "fonts/Bank Gothic Light.ttf"));
		mNowWattTextView.setTypeface(Typeface.createFromAsset(
				getAssets(), "fonts/Bank Gothic Light.ttf"));
		mNowWattAddTextView.setTypeface(Typeface.createFromAsset(
				getAssets(), "fonts/Bank Gothic Light.ttf"));
		mNowWattCostTextView.setTypeface(Typeface.createFromAsset(
				getAssets(), "fonts/Bank Gothic Light.ttf"));

		// The shared instance is created before the arrays are read. Indices 0 to 9 hold digit
		// images, and 10 and 11 are drawn into the separator views of the distance, speed and time
		// readouts.
		NumberImage.sharedInstance();
		mBitmapsArrayWhiteNumber = NumberImage.whiteNumbers();
		mBitmapsArrayGrayNumber = NumberImage.grayNumbers();

		// Initial band readout: current watts 0, upper bound 20, lower bound hidden, matching what
		// UpdateUI shows while power is 0.
		mNowWattTextView.setText("0");
		mNowWattAddTextView.setText("20");
		mNowWattCostTextView.setVisibility(View.INVISIBLE);	
		mLoadTextView.setText("1");
		mMaxLoadTextView.setText(String.valueOf(ADSportData.MaxLoad));

		// Only ACL_DISCONNECTED leads to action (the end-workout dialog); the other two actions
		// are received but just logged or ignored.
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		registerReceiver(mReceiver, intent);

		SpannableString mSpannableStringBPM = new SpannableString(
				getString(com.cynovia.iconsoleplusforphone.R.string.bpm));
		mSpannableStringBPM.setSpan(new StyleSpan(Typeface.ITALIC), 0,
				mSpannableStringBPM.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mBPMTextView.setText(mSpannableStringBPM);

		// Imperial also switches the distance unit label; with any other Unit value the speed
		// label keeps its layout text.
		if (mUnit.equals("Metric")) {
			SpannableString mSpannableStringSpeed = new SpannableString(
					getString(R.string.nsdk_string_cruise_detecting_camera)
							+ " ");
			mSpannableStringSpeed.setSpan(new StyleSpan(Typeface.ITALIC), 0,
					mSpannableStringSpeed.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mSpeedTypeTextView.setText(mSpannableStringSpeed);
		} else if (mUnit.equals("Imperial")) {
			mDistanceUnitTextView.setText("/mi");
			SpannableString mSpannableStringSpeed = new SpannableString(
					getString(R.string.nsdk_string_cruise_try_locate) + " ");
			mSpannableStringSpeed.setSpan(new StyleSpan(Typeface.ITALIC), 0,
					mSpannableStringSpeed.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mSpeedTypeTextView.setText(mSpannableStringSpeed);
		}
		TextPaint mTextPaint1 = mWattTargetTextView.getPaint();
		mTextPaint1.setFakeBoldText(true);
		mWattTargetTextView.setText(String.valueOf(WattTarget));			
		// The dial-edit confirm and cancel views stay hidden until the target button opens edit
		// mode.
		mImageView.setVisibility(View.INVISIBLE);
		mImageView1.setVisibility(View.INVISIBLE);
		mImageView2.setVisibility(View.INVISIBLE);
		mWattHandImageView.setVisibility(View.INVISIBLE);
		mWattSlowImageView.setVisibility(View.GONE);
		mWattFastImageView.setVisibility(View.GONE);
		
		mTimeButton.setVisibility(View.VISIBLE);	
		
		// Consuming every touch makes the seek bar display-only; its progress changes only through
		// UpdateUI and the time dialog.
		mTimeSeekBar.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}			
		});
	
		// Opens watt-target edit mode. The target button is disabled until a confirm view is
		// pressed. The hand hint plays for one second. The dial is reset, and the touch listener
		// is attached so that turning the dial changes WattTarget in steps of 5.
		TargetButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View arg0) {			
				TargetButton.setEnabled(false);
				mWattHandImageView.setVisibility(View.VISIBLE);
				
				// A one-shot translate of the hand image; the listener below hides it again when
				// it ends.
				mAnimation2 = new ADTranslateAnim(0, 100, 0, 100);
				mAnimation2.setDuration(1000);
				mAnimation2.setRepeatCount(0);
				mWattHandImageView.setAnimation(mAnimation2); 
				mWattHandImageView.startAnimation(mAnimation2);
							
				mAnimation2.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationStart(Animation arg0) {}

					@Override
					public void onAnimationRepeat(Animation arg0) {}

					@Override
					public void onAnimationEnd(Animation arg0) {
						
						mWattHandImageView.setVisibility(View.INVISIBLE);						
					}
				});
				if(imageOriginal==null) {
					imageOriginal = BitmapFactory.decodeResource(getResources(), com.cynovia.iconsoleplusforphone.R.drawable.watt_disc);
				}
				// The SoundPool is shared with the time dialog, so whichever dial opens first
				// creates it and loads the click sound.
				if(soundPool == null) {
					soundPool  = new SoundPool(100, AudioManager.STREAM_SYSTEM, 0);
					clickSoundId = soundPool.load(ADWattPage.this,R.dimen.activity_horizontal_margin,1);
				}
				// On a repeat edit the matrix is reset and re-centred immediately, because the
				// layout listener only translates while the stored dial size is still zero.
				if(matrix == null) {
					matrix = new Matrix();
				} else {
					matrix.reset();
					if (dialerWidth != 0) {
						matrix.postTranslate(dialerWidth / 2 - imageScaled.getWidth() / 2,
								dialerHeight / 2 - imageScaled.getHeight() / 2);
						dialer.setImageMatrix(matrix);
					}
				}
			 
				// Five slots because getQuadrant returns 1 to 4 and those values are used directly
				// as indices.
				quadrantTouched = new boolean[] { false, false, false, false, false };
				TextPaint mTextPaint1 = mWattTargetTextView.getPaint();
				mTextPaint1.setFakeBoldText(true);
				mWattTargetTextView.setText(String.valueOf(WattTarget));  
				dialer.setOnTouchListener(new SetWattOnTouchListener());	 
				// Runs on layout passes but acts only while the dial size is unknown. It scales
				// the bitmap so both sides fit the smaller view side, then centres it. Example: a
				// 400 by 300 view and a 600 by 600 bitmap give a scale of 0.5, a 300 by 300 bitmap
				// and a translation of (50, 0).
				dialer.getViewTreeObserver().addOnGlobalLayoutListener(  
						new OnGlobalLayoutListener() {  
							@SuppressWarnings("deprecation")
							@Override  
							public void onGlobalLayout() {  
								if(dialerHeight == 0||dialerWidth == 0){  
									dialerHeight = dialer.getHeight();  
									dialerWidth = dialer.getWidth();  
									 
									// resize
									android.graphics.Matrix resize = new android.graphics.Matrix();
									resize.postScale((float)Math.min(dialerWidth, dialerHeight)/(float)imageOriginal.getWidth(),
													 (float)Math.min(dialerWidth, dialerHeight)/(float)imageOriginal.getHeight());
									imageScaled = Bitmap.createBitmap(imageOriginal, 0, 0, imageOriginal.getWidth(), imageOriginal.getHeight(), resize, false);
									
									// translate to the image view's center
									float translateX = dialerWidth / 2 - imageScaled.getWidth() / 2;
									float translateY = dialerHeight / 2 - imageScaled.getHeight() / 2;
									matrix.postTranslate(translateX, translateY);
									dialer.setImageBitmap(imageScaled);
									dialer.setImageMatrix(matrix);
								}  
							}  
						});  
				mImageView.setVisibility(View.VISIBLE);
				mImageView1.setVisibility(View.VISIBLE);
				mImageView2.setVisibility(View.VISIBLE);
				mImageView.setBackgroundResource(com.cynovia.iconsoleplusforphone.R.drawable.watt_selected_target_watt);			
			}
		});

		// Leaves edit mode and commits WattTarget. The dial stops reacting to touch. The target is
		// sent to the machine unless the sport status is 2, and WattTarget2 becomes the new
		// reference for the pace warnings.
		mImageView1.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				TargetButton.setEnabled(true);
				mWattHandImageView.setVisibility(View.INVISIBLE);
				
				dialer.setOnTouchListener(null);	
				mImageView.setVisibility(View.INVISIBLE);
				mImageView1.setVisibility(View.INVISIBLE);
				mImageView2.setVisibility(View.INVISIBLE);
				if(mADFunction.getSportStatus() != 2)
					mADFunction.SetRideWatt(WattTarget);
				WattTarget2 = WattTarget;
			}
		});

		// Identical to the other edit-mode view's handler: hides the edit views, detaches the dial
		// listener, sends WattTarget unless the status is 2 and copies it to WattTarget2.
		mImageView2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				TargetButton.setEnabled(true);
				mWattHandImageView.setVisibility(View.INVISIBLE);
				
				dialer.setOnTouchListener(null);	
				mImageView.setVisibility(View.INVISIBLE);
				mImageView1.setVisibility(View.INVISIBLE);
				mImageView2.setVisibility(View.INVISIBLE);
				if(mADFunction.getSportStatus() != 2)
					mADFunction.SetRideWatt(WattTarget);
				WattTarget2 = WattTarget;
			}

		});

		// Starts or resumes the workout. Only the first press records the start time and sends the
		// watt mode with the current target time and watts; later presses just call Start. All
		// three buttons are disabled here, and the next UpdateUI tick re-enables them according to
		// the reported status.
		StartButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mTimeButton.setVisibility(View.INVISIBLE);				
				if(mStartTime == null)
				{
					Date now = new Date();
	        		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
	        		mStartTime = sdf2.format(now);
	        		mADFunction.WattMode(TargetTime,WattTarget);
				}
				mADFunction.Start();
				
				// The null check keeps a single 500 ms timer even when Start is pressed again
				// after a pause.
				if(mRefreshUI == null)
				{
					mRefreshUI = new Timer();
					mRefreshUI.schedule(new ADWattPage.RefreshUI(), 0, 500);	
				}
		        mTimeIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_center_s);
		        mDistanceIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_route_plan_night);
		        mCaloriesIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_route_detail);
		        mSpeedIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_speed_2);
		        PauseButton.setEnabled(false);
		        StartButton.setEnabled(false);
		        StopButton.setEnabled(false);
			}
		});

		// Sends Pause and disables every button until UpdateUI sees status 1 and enables Start and
		// Stop. The stat icons switch back to their idle images.
		PauseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {	
				mADFunction.Pause();
				PauseButton.setEnabled(false);
	            StartButton.setEnabled(false);
	            StopButton.setEnabled(false);
	            mTimeIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_center);
    	    	mDistanceIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_route_plan);
    	    	mCaloriesIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_rem_time);
    	    	mSpeedIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_speed_1_night);
			}
		});

		// Ends the workout in the same order as the other ending routes: stop the machine, save
		// and open the summary, then disconnect.
		StopButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				PauseButton.setEnabled(false);
	            StartButton.setEnabled(false);
	            StopButton.setEnabled(false);
	            mADFunction.Stop();
	            saveData();
	            mADFunction.iConsoleDisconnect();
			}
		});

		// Disabled while the time dialog is open; the dialog's confirm view enables it again.
		mTimeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mTimeButton.setEnabled(false);		
				TimeDialog();
			}

		});
		// The bike legs depend on the track width, so they are built only once the line measures
		// wider than 30 dp. The listener then removes itself. Example: a 330 dp line at density 2
		// is 660 px, giving lineWidth 600 and legs from 0 to -600 and back.
		mBikeAnim.setDrawingCacheEnabled(true);
		mBikeAnim.setBackgroundResource(R.anim.nsdk_anim_cycle_interpolator);
		mBikeAnimationDrawable = (AnimationDrawable) mBikeAnim.getBackground();
		mBikeLine = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.bike_imageview_line);
		mBikeLine.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						if (mBikeLine.getMeasuredWidth() > getPx(30)) {
							lineWidth = mBikeLine.getMeasuredWidth() - getPx(30);
							mBikeLine.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);	
							mBikeAnimation1 = new ADTranslateAnim(0, -lineWidth, 0, 0);
							mBikeAnimation1.setInterpolator(new LinearInterpolator());
							mBikeAnimation1.setFillAfter(true);
							mBikeAnimation1.setFillEnabled(true);
							mBikeAnimation1.setRepeatCount(0);							
							mBikeAnimation1.setAnimationListener(mAnimationListener);	
							            	
							mBikeAnimation2 = new ADTranslateAnim(-lineWidth, 0, 0, 0);
							mBikeAnimation2.setInterpolator(new LinearInterpolator());
							mBikeAnimation2.setFillAfter(true);
							mBikeAnimation2.setFillEnabled(true);
							mBikeAnimation2.setRepeatCount(0);
							mBikeAnimation2.setAnimationListener(mAnimationListener);								
							mBikeAnimation = mBikeAnimation1;
						}
					}
				});
	}

	/**
	 * Converts dp to whole pixels, rounding half up: 30 dp at density 1.5 gives 45 + 0.5 = 45.5,
	 * truncated to 45.
	 */
	public int getPx(int dimensionDp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dimensionDp * density + 0.5f);
	}
	
	/**
	 * Back is swallowed, so the screen is left only through the ending routes that save the
	 * workout.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	@SuppressLint("NewApi")
	private void UpdateUI() {						
		// Button states change only once some time has been reported, so the first ticks after
		// Start keep everything disabled.
		if ((mTimeMinute + mTimeSecond) > 0 &&
			mADFunction.getSportStatus() == 0) {		
			PauseButton.setEnabled(true);
            StartButton.setEnabled(false);
            StopButton.setEnabled(true);	
        }

        if ((mTimeMinute + mTimeSecond) > 0 &&
        	mADFunction.getSportStatus() == 1) {		
        	PauseButton.setEnabled(false);
            StartButton.setEnabled(true);
            StopButton.setEnabled(true);
        }
        
        // Status 2 saves the workout; saveData cancels this timer and finishes the activity, and
        // its guard stops a second save.
        if ((mTimeMinute + mTimeSecond) > 0 &&
        	mADFunction.getSportStatus() == 2) {		
        	PauseButton.setEnabled(false);
            StartButton.setEnabled(false);
            StopButton.setEnabled(false);
            saveData();            
        }
        
        // The last reported values are also copied to fields because saveData reads those fields
        // after the timer is gone.
        if (mADFunction.getSportStatus() != 2) {	        
	        TimeNumber(ADSportData.TimeMinute, ADSportData.TimeSecond);
	        DistanceNumber(ADSportData.Distance);
	        CaloriesNumber(ADSportData.Calories);
	        HeartRateNumber(ADSportData.Pulse);
	        RPMNumber(ADSportData.Rpm);
	        SpeedNumber(ADSportData.Speed);
	        mTimeMinute = ADSportData.TimeMinute;
	        mTimeSecond = ADSportData.TimeSecond;
	        mCalories = ADSportData.Calories;
	        mDistance = ADSportData.Distance;	        
	        mLoadTextView.setText(String.valueOf(
	        		ADSportData.Load));
	        // Each bike leg lasts 400000 / Rpm ms, so 80 rpm gives 5000 ms per leg and faster
	        // pedalling moves the bike faster. The zero check keeps the division safe.
	        if(ADSportData.Rpm != 0) {
		        mBikeAnimation1.setDuration(
		        		400000 / ADSportData.Rpm);
		        mBikeAnimation2.setDuration(
		        		400000 / ADSportData.Rpm);   
		        // Rebuilds the RPM icon with three frames of 6000 / Rpm ms each (60 rpm gives 100
		        // ms) when the tens of RPM change. This happens only once the animation is running
		        // after the first start.
		        if (mRPM != (ADSportData.Rpm / 10)) {
		        	if (frameAnimation.isRunning() && start != 0) {
		        		frameAnimation.stop();                    
			    		mRPMIcon.setBackgroundDrawable(null);               	
			    		frameAnimation = new AnimationDrawable();	    		
			    		frameAnimation.addFrame(getResources().getDrawable(
			    	    		R.drawable.nsdk_drawable_rg_ic_search_space_horizontal), 
			    	    		6000 / ADSportData.Rpm);        	
			    		frameAnimation.addFrame(getResources().getDrawable(
			    	    		R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night), 
			    	    		6000 / ADSportData.Rpm);
			    		frameAnimation.addFrame(getResources().getDrawable(
			    	    		R.drawable.nsdk_drawable_rg_ic_search_space_night), 
			    	    		6000 / ADSportData.Rpm);
			    		frameAnimation.setOneShot(false);                    
			    		mRPMIcon.setBackgroundDrawable(frameAnimation);
			    		frameAnimation.start();
			    		mRPM = ADSportData.Rpm / 10;
		        	}
		        }
	        }
	        // Heart icon animation with four frames of 8000 / Pulse ms each (80 bpm gives 100 ms).
	        // It is rebuilt only when the tens of the pulse change and an animation is already
	        // running.
	        if((ADSportData.Pulse != 0) && 
	        		(mPulse != (ADSportData.Pulse / 10))) {	        		
        		if (frameAnimation2 != null && frameAnimation2.isRunning()) {
	        		frameAnimation2.stop();                    
		    		frameAnimation2 = new AnimationDrawable();
		    		mHeartRateIcon.setBackgroundDrawable(null);               	
		    		frameAnimation2.addFrame(getResources().getDrawable(
		    	    		R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night), 
		    	    		8000 / ADSportData.Pulse);        	
		    		frameAnimation2.addFrame(getResources().getDrawable(
		    	    		R.drawable.nsdk_drawable_rg_ic_routeplan_horizontal), 
		    	    		8000 / ADSportData.Pulse);
		    		frameAnimation2.addFrame(getResources().getDrawable(
		    	    		R.drawable.nsdk_drawable_rg_ic_routeplan_horizontal_night), 
		    	    		8000 / ADSportData.Pulse);
		    		frameAnimation2.addFrame(getResources().getDrawable(
		    	    		R.drawable.nsdk_drawable_rg_ic_routeplan_horizontal), 
		    	    		8000 / ADSportData.Pulse);
		    		frameAnimation2.setOneShot(false);                    
		    		mHeartRateIcon.setBackgroundDrawable(frameAnimation2);
		    		frameAnimation2.start();
		    		mPulse = ADSportData.Pulse / 10;
		        }
	        }
	        // Starts motion while running and pedalling. The first time it launches the bike and
	        // builds the RPM animation, and start is incremented so this branch never repeats.
	        // After a stop it restarts the frames, resumes the current leg, and relaunches the leg
	        // if it never started or already ended.
	        if (mADFunction.getSportStatus() == 0 && ADSportData.Rpm != 0) {  
	        	if(!mBikeAnimationDrawable.isRunning()) {
	            	if(start == 0) {
	            		runOnUiThread(new Runnable() {
		            	    public void run() {
		            	    	mBikeAnimationDrawable.start();
		            	    	mBikeAnim.startAnimation(mBikeAnimation);
		            	    	pause = 1;
		            	     }
		            	});
		        		frameAnimation = new AnimationDrawable();
		        		frameAnimation.addFrame(getResources().getDrawable(
		        	    		R.drawable.nsdk_drawable_rg_ic_search_space_horizontal), 
		        	    		6000 / ADSportData.Rpm);        	
		        		frameAnimation.addFrame(getResources().getDrawable(
		        	    		R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night), 
		        	    		6000 / ADSportData.Rpm);
		        		frameAnimation.addFrame(getResources().getDrawable(
		        	    		R.drawable.nsdk_drawable_rg_ic_search_space_night), 
		        	    		6000 / ADSportData.Rpm);
		        		frameAnimation.setOneShot(false);                    
			    		mRPMIcon.setBackgroundDrawable(frameAnimation);
			    		frameAnimation.start();
			    		mRPM = ADSportData.Rpm / 10;
		        		start++;
		            }
		            else if(pause == 0) {
		            	pause = 1;
		            	frameAnimation.start();
		            	mBikeAnimationDrawable.start();
		            	mBikeAnimation.resume();
		            	if (!mBikeAnimation.hasStarted() || 
						    mBikeAnimation.hasEnded()) {
		            		mBikeAnim.startAnimation(mBikeAnimation);
		            	}
		            }		            
	        	}
	        }
	        // Freezes the bike and RPM animations when the machine is paused or the pedals stop;
	        // pause drops to 0 so the resume branch above can pick it up.
	        if ((mADFunction.getSportStatus() == 1 ||
	        	 ADSportData.Rpm == 0) && 
	        	 mBikeAnimationDrawable.isRunning() &&
	        	 pause == 1) {
	        	pause = 0;
	        	frameAnimation.stop();
        		mBikeAnimationDrawable.stop();
				mBikeAnimation.pause();
	        }

	        // Starts a heart animation whenever a pulse is present and none is running, showing
	        // the animated icon instead of the static one.
	        if (ADSportData.Pulse != 0) {
	        	if(frameAnimation2 == null || !frameAnimation2.isRunning()) {
	    	        mHeartRateIcon.setVisibility(View.VISIBLE);
	    	        mHeartRateIcon2.setVisibility(View.INVISIBLE);
		    		frameAnimation2 = new AnimationDrawable();
		    		frameAnimation2.addFrame(getResources().getDrawable(
		    	    		R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night), 
		    	    		8000 / ADSportData.Pulse);        	
		    		frameAnimation2.addFrame(getResources().getDrawable(
		    	    		R.drawable.nsdk_drawable_rg_ic_routeplan_horizontal), 
		    	    		8000 / ADSportData.Pulse);
		    		frameAnimation2.addFrame(getResources().getDrawable(
		    	    		R.drawable.nsdk_drawable_rg_ic_routeplan_horizontal_night), 
		    	    		8000 / ADSportData.Pulse);
		    		frameAnimation2.addFrame(getResources().getDrawable(
		    	    		R.drawable.nsdk_drawable_rg_ic_routeplan_horizontal), 
		    	    		8000 / ADSportData.Pulse);
		    		frameAnimation2.setOneShot(false);                    
		    		mHeartRateIcon.setBackgroundDrawable(frameAnimation2);
		    		frameAnimation2.start();	    	           	
	    	        mPulse = ADSportData.Pulse / 10;
	        	}
	        }
	        // With no pulse the static icon is shown and any running heart animation is stopped
	        // and dropped.
	        if (ADSportData.Pulse == 0) {    
	        	mHeartRateIcon2.setVisibility(View.VISIBLE);
	        	mHeartRateIcon.setVisibility(View.INVISIBLE);
	        	if (frameAnimation2!=null && frameAnimation2.isRunning()) {
	        		frameAnimation2.stop();
	        		frameAnimation2 = null;
	        	}
	        }	
				
			// With a time target the bar shows the reported time in seconds against the maximum of
			// TargetTime * 60 set by the dialog. Without one it is pinned at 2 of 100 and
			// disabled.
			if(TargetTime != 0) {	
				mTimeSeekBar.setProgress(ADSportData.TimeMinute * 60 + ADSportData.TimeSecond);
			} else {
				mTimeSeekBar.setMax(100);
				mTimeSeekBar.setProgress(2);
				mTimeSeekBar.setEnabled(false);
			}		
						
			TextPaint mTextPaint1 = mNowWattTextView.getPaint();
			mTextPaint1.setFakeBoldText(true);
			// Shows current watts with a band 20 W either side: 120 W shows 140 above and 100
			// below; at 0 W the lower bound is hidden.
			if(ADSportData.Watt == 0.0) {
				mNowWattTextView.setText("0");					
				mNowWattAddTextView.setText("20");
				mNowWattCostTextView.setVisibility(View.INVISIBLE);	
			}else {
				mNowWattCostTextView.setVisibility(View.VISIBLE);
				mNowWattTextView.setText(String.valueOf((int) ADSportData.Watt));
				mNowWattAddTextView.setText(String.valueOf((int) ADSportData.Watt + 20));
				mNowWattCostTextView.setText(String.valueOf((int) ADSportData.Watt - 20));
			}
			mLoadNow = ADSportData.Load;
			// Turns the load dial from the previous level to the new one over 200 ms per level.
			// For example, moving from level 3 to 7 animates for 800 ms. The angle per level is
			// 180 divided by MaxLoad, so the full range spans half a turn. Level 0 never triggers
			// an animation.
			if(mLoadNow > 0 && mLoadNext != mLoadNow) {	
				float angle;
				angle = 180 / ADSportData.MaxLoad;
				Animation mAnimation = new RotateAnimation(
						mLoadNext * angle, mLoadNow * angle, 
						Animation.RELATIVE_TO_SELF, 0.5f,  
						Animation.RELATIVE_TO_SELF, 0.5f);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(Math.abs(mLoadNow - mLoadNext) * 200);
				mAnimation.setRepeatCount(0);
				Loaddialer.startAnimation(mAnimation);
				mLoadNext = mLoadNow;	 						
			}			
								
			// Compares power with the confirmed target: above 1.5 times shows the fast warning,
			// below half shows the slow one. With a 100 W target the limits are 150 W and 50 W.
			// The counter is checked before it is incremented, so a warning appears on the fifth
			// consecutive out-of-band tick, about two seconds in. Any in-band tick clears both
			// warnings and the counter.
			if(mADFunction.getSportStatus() == 0 && ADSportData.Watt != 0.0) {
	    		if(ADSportData.Watt > (WattTarget2 * 1.5)) {
	    			if(second > 3) {
	    				mWattSlowImageView.setVisibility(View.GONE);
	    				mWattFastImageView.setVisibility(View.VISIBLE);
	    			}
	    			second++;
	    		}
	    		else if (ADSportData.Watt < (WattTarget2 * 0.5) &&
						 (mTimeMinute + mTimeSecond) > 0) {
	    			if(second > 3) {
	    				mWattSlowImageView.setVisibility(View.VISIBLE);
	    				mWattFastImageView.setVisibility(View.GONE);
	    			}
					second++;
				}
	    		else {
	    			second = 0;
	    			mWattSlowImageView.setVisibility(View.GONE);
	    			mWattFastImageView.setVisibility(View.GONE);
	    		}
	      }
        	// A second pass over the heart icons. It restarts the icon's current background
        	// animation when a pulse is present but no animation object is held.
        	if(ADSportData.Pulse==0) {
				mHeartRateIcon2.setVisibility(View.VISIBLE);
	        	mHeartRateIcon.setVisibility(View.INVISIBLE);
	        	if(frameAnimation2!=null) {
	        		if(frameAnimation2.isRunning()) {
	        			frameAnimation2.stop();
	        			frameAnimation2 = null;
	        		}
	        	}
			}			
			else {
				mHeartRateIcon.setVisibility(View.VISIBLE);
				mHeartRateIcon2.setVisibility(View.INVISIBLE);
				if(frameAnimation2 == null) {	
					frameAnimation2 = (AnimationDrawable) mHeartRateIcon.getBackground();	
					frameAnimation2.start();
				}
			}
			
			// Ten ticks at 0:00 (about five seconds) end the workout through the usual stop, save
			// and disconnect sequence.
			if (ADSportData.TimeMinute == 0 && ADSportData.TimeSecond == 0) {
				second2++;
				if (second2 == 10) {
					mADFunction.Stop();
					saveData();
		            mADFunction.iConsoleDisconnect();
				}
			}
        }
        
        // A TimeOut warning from the shared data ends the workout even when the status is 2.
        if(ADSportData.Warning != null && ADSportData.Warning.equals("TimeOut"))
        {
        	mADFunction.Stop();
        	saveData();
        	mADFunction.iConsoleDisconnect();
        }
	}
	
	/**
	 * Timer tasks run on the timer's own thread, so each tick posts UpdateUI to the UI thread
	 * before touching any view.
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
	 * Ends the workout once. The flag is tested and set under a class-level lock, so only the
	 * first caller continues. It stops the refresh timer and writes one database row. It then
	 * opens the summary with time, distance and calories and finishes this activity. It must run
	 * before iConsoleDisconnect in the ending routes, because it reads the fields UpdateUI last
	 * copied.
	 */
	private void saveData() {
		synchronized(ADWattPage.class) {
			if (bDataSaved) {
				return;
			}
			bDataSaved = true;
		}
		
		if(mRefreshUI != null)
		    mRefreshUI.cancel();
		mRefreshUI = null;
		// A reported time of 0:00 is raised to one second so the average-speed division in the
		// no-target branch never divides by zero.
		if(mTimeMinute == 0 && mTimeSecond == 0) {
			mTimeSecond = 1;
		}
		mADDatabaseAdapter = new ADDatabaseAdapter(this);
		mADDatabaseAdapter.open();
		
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String mDate = sdf.format(date);
		Date now = new Date();
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm ");
		mEndTime = sdf2.format(now);
		// The stored preference "0" is saved as Bike and any other value as Elliptical; the field
		// itself is overwritten with the label.
		if(mMachineTypeString.equals("0")) {
			mMachineTypeString = "Bike";
		}
		else {
			mMachineTypeString = "Elliptical";
		}					
		
		if(TargetTime != 0) {
			// With a time target the reported time is what remains, so elapsed seconds are target
			// minus remaining. For example, a 30-minute target with 12:30 left gives 1800 - 750 =
			// 1050 s, saved as 17 minutes 30 seconds.
			int time = TargetTime * 60 - (mTimeMinute * 60 + mTimeSecond)
					;
			// Imperial distances are stored multiplied by 1.609344, so the database always holds
			// kilometres. Average speed is distance times 3600 / seconds, or 0 when no time has
			// passed: 900 s gives a factor of 4, so 5 km is stored as 20.
			if (mUnit.equals("Imperial"))
				mADDatabaseAdapter.createSportData(mMachineTypeString, mDate,
						mStartTime, mEndTime, String.valueOf(time / 60),
						String.valueOf(time % 60),
						(float) (mDistance * 1.609344f), mCalories,
						(float) (mDistance * 1.609344f * (time == 0 ? 0f : 3600f / time)));
			else
				mADDatabaseAdapter.createSportData(mMachineTypeString, mDate,
						mStartTime, mEndTime, String.valueOf(time / 60),
						String.valueOf(time % 60), (float) mDistance, mCalories,
						(float) (mDistance * (time == 0 ? 0f : 3600f / time)));
		}
		else {			
			// Without a target the reported time is the elapsed time itself. Average speed is
			// distance times 3600 over total seconds, so 10 km in 30:00 is saved as 20.
			if (mUnit.equals("Imperial"))
				mADDatabaseAdapter.createSportData(
					mMachineTypeString,
					mDate,
					mStartTime,
					mEndTime,
					String.valueOf(mTimeMinute),
					String.valueOf(mTimeSecond),
					(float) (mDistance * 1.609344f),
					mCalories,
					(float) (mDistance * 1.609344f * (3600f / (mTimeMinute * 60 + mTimeSecond))));
			else
				mADDatabaseAdapter.createSportData(mMachineTypeString, mDate,
						mStartTime, mEndTime,
						String.valueOf(mTimeMinute),
						String.valueOf(mTimeSecond), (float) mDistance,
						mCalories, (float) (mDistance * (3600f / (mTimeMinute * 60 + mTimeSecond))));
		}
		mADDatabaseAdapter.close();
		
		// The summary receives the same elapsed time and distance as the database row, with
		// imperial distances likewise converted to kilometres.
		Intent mIntentADWorkoutSummary = new Intent(this, ADWorkoutSummary.class);
		Bundle mBundle = new Bundle();
		if(TargetTime != 0) {
			int time = TargetTime * 60 - (mTimeMinute * 60 + mTimeSecond)
					;
			mBundle.putInt("Time_Minute", time / 60);
			mBundle.putInt("Time_Second", time % 60);
			
			if (mUnit.equals("Imperial"))
				mBundle.putDouble("Distance", mDistance * 1.609344f);
			else
				mBundle.putDouble("Distance", mDistance);				
		} else {
			mBundle.putInt("Time_Minute", mTimeMinute);
			mBundle.putInt("Time_Second", mTimeSecond);

			if (mUnit.equals("Imperial"))
				mBundle.putDouble("Distance", mDistance * 1.609344f);
			else
				mBundle.putDouble("Distance", mDistance);
		}
		mBundle.putInt("Calories", mCalories);
		mIntentADWorkoutSummary.putExtras(mBundle);
		// The activity finishes right after launching the summary, so the workout screen is not
		// left on the back stack.
		startActivity(mIntentADWorkoutSummary);
		finish();
		System.gc();
	}
	
	private float getAngle(int load)
	{
		float mAngle = 0;
		if(load > (ADSportData.MaxLoad / 2)) {
			mAngle = (90 / ADSportData.MaxLoad) / 2;
		}
		else if(load==(ADSportData.MaxLoad / 2)) {
			mAngle = 0;
		}
		else if(load < (ADSportData.MaxLoad / 2)) {
			mAngle = ((90 / ADSportData.MaxLoad) / 2) * -1;
		}
		return mAngle;
	}
		
	private void TimeDialog() {
		// Builds and shows the target-time dialog. The current target is drawn as digits, and the
		// arc is set to 12 degrees per minute, so 30 minutes or more fills the full 360. The dial
		// bitmap and touch listener are prepared, and the dialog's confirm view copies the target
		// to the main screen.
		mTimeSetDialog = new Dialog(this, R.color.nsdk_color_download_suspend);		
		mTimeSetDialog.setContentView(com.cynovia.iconsoleplusforphone.R.layout.adwatt_timeset_dialog);
		mADArcImageView = 
				(ADArcImageView) mTimeSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.circleimageView);
		Timedialer = (ImageView) mTimeSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.imageViewbutton);
		View mTextView = mTimeSetDialog.findViewById(com.cynovia.cyapi.R.id.textView1);

		TimeNumber2(TargetTime, 0);		

		if (TargetTime < 31) {
			mADArcImageView.setDraw(TargetTime * 12);
		} else {
			mADArcImageView.setDraw(360f);
		}
		
		mTimeSetDialog.show();		
		mTimeSetDialog.getWindow().setGravity(Gravity.FILL);

		if(TimeimageOriginal == null) {
			TimeimageOriginal = BitmapFactory.decodeResource(getResources(), com.cynovia.iconsoleplusforphone.R.drawable.program_selected_03);
		}
		if(matrix2 == null) {
			matrix2 = new Matrix();
		} else {
			matrix2.reset();
		}
		if(soundPool == null) {
			soundPool  = new SoundPool(100, AudioManager.STREAM_SYSTEM, 0);
			clickSoundId = soundPool.load(ADWattPage.this,R.dimen.activity_horizontal_margin,1);
		} 
		// A fresh quadrant array and zeroed dialog sizes make the layout listener rescale the
		// bitmap for this dialog's new view.
		quadrantTouched2 = new boolean[] { 
				false, false, false, false, false };
						
		dialerHeight2 = 0;
		dialerWidth2 = 0;
		// A new listener is created for each opening, so its value3 starts from the TargetTime
		// current at this moment.
		Timedialer.setOnTouchListener(new SetTimeOnTouchListener());
	
		Timedialer.getViewTreeObserver().addOnGlobalLayoutListener(  
				new OnGlobalLayoutListener() {  
					@SuppressWarnings("deprecation")
					@Override  
					public void onGlobalLayout() {  
						if(dialerHeight2 == 0||dialerWidth2 == 0){ 
							dialerHeight2 = Timedialer.getHeight();  
							dialerWidth2 = Timedialer.getWidth();  
							 
							// resize
							android.graphics.Matrix resize = new android.graphics.Matrix();
							resize.postScale((float)Math.min(dialerWidth2, dialerHeight2)/(float)TimeimageOriginal.getWidth(),
											 (float)Math.min(dialerWidth2, dialerHeight2)/(float)TimeimageOriginal.getHeight());
							TimeimageScaled = Bitmap.createBitmap(TimeimageOriginal, 0, 0, TimeimageOriginal.getWidth(), TimeimageOriginal.getHeight(), resize, false);
							
							// translate to the image view's center
							float translateX = dialerWidth2 / 2 - TimeimageScaled.getWidth() / 2;
							float translateY = dialerHeight2 / 2 - TimeimageScaled.getHeight() / 2;
							matrix2.postTranslate(translateX, translateY);
							Timedialer.setImageBitmap(TimeimageScaled);
							Timedialer.setImageMatrix(matrix2);
						}  
					}  
				}); 
		
		// Confirming sets the main seek bar's range and progress to the target in seconds and
		// shows the target as MM:00. It closes the dialog and re-enables the time button.
		mTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {											
				mTimeSeekBar.setMax(TargetTime * 60);
				mTimeSeekBar.setProgress(TargetTime * 60);				
				TimeNumber(TargetTime, 0);								
				mTimeSetDialog.dismiss();
				mTimeButton.setEnabled(true);
			}
		});
	}

	private void rotateDialer(float degrees) {
		// Adds the rotation about the dial centre on top of the accumulated matrix, so successive
		// small drags add up to the dial's total turn.
		matrix.postRotate(degrees, dialerWidth / 2, dialerHeight / 2);
		dialer.setImageMatrix(matrix);	
    }
	
	private void TimerotateDialer(float degrees) {
		// Same accumulation as rotateDialer, but on the time dialog's own matrix and centre.
		matrix2.postRotate(degrees, dialerWidth2 / 2, dialerHeight2 / 2);
		Timedialer.setImageMatrix(matrix2);	
    }

	private int dialerHeight2, dialerWidth2;
	private int dialerHeight3 = 0, dialerWidth3;
	private void LoadrotateDialer(float degrees) {
		// Unlike the other dials, it builds a fresh matrix each call, so the given degrees are an
		// absolute rotation rather than an addition.
		Matrix matrix3 = new Matrix();
		matrix3.postRotate(degrees, dialerWidth3 / 2, dialerHeight3/ 2);
		Loaddialer.setImageMatrix(matrix3);	
    }
	
	private boolean[] quadrantTouched;
	private int dialerHeight, dialerWidth;
	/**
	 * Converts a touch point to degrees counter-clockwise from the right of the dial centre, in
	 * the range 0 to 360. The y axis is flipped so that up is positive. On a 200 by 200 dial,
	 * (200, 100) gives 0, (100, 0) gives 90, (0, 100) gives 180 and (100, 200) gives 360 - 90 =
	 * 270.
	 */
	private double getAngle(double xTouch, double yTouch) {
		double x = xTouch - (dialerWidth / 2d);
		double y = dialerHeight - yTouch - (dialerHeight / 2d);

		switch (getQuadrant(x, y)) {
		case 1:
			return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
		case 2:
		case 3:
			return 180 - (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
		case 4:
			return 360 + (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
		default:
			return 0;
		}
	}

	private boolean[] quadrantTouched2;
	/**
	 * Same angle conversion as getAngle, but measured against the time dialog's size fields.
	 */
	private double getAngle2(double xTouch, double yTouch) {
		double x = xTouch - (dialerWidth2 / 2d);
		double y = dialerHeight2 - yTouch - (dialerHeight2 / 2d);
		switch (getQuadrant(x, y)) {
		case 1:
			return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
		case 2:
		case 3:
			return 180 - (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
		case 4:
			return 360 + (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
		default:
			return 0;
		}
	}

	/**
	 * Points on an axis go to the lower quadrant number: x = 0 with negative y is quadrant 4, and
	 * y = 0 with negative x is quadrant 2.
	 */
	private static int getQuadrant(double x, double y) {
		if (x >= 0) {
			return y >= 0 ? 1 : 4;
		} else {
			return y >= 0 ? 2 : 3;
		}
	}
	
	private class SetTimeOnTouchListener implements OnTouchListener {		
		/**
		 * Sector indexes: value tracks 60-degree sectors for the click sound, value2 tracks
		 * 12-degree steps, and value3 is the target minutes being edited.
		 */
		int value = 0;
		int value2 = 1;		
		int value3 = TargetTime;
		private double startAngle;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {	
			case MotionEvent.ACTION_DOWN:

				// Each new press clears the quadrant flags so only quadrants touched during this
				// gesture are marked.
				for (int i = 0; i < quadrantTouched2.length; i++) {
					quadrantTouched2[i] = false;
				}

				startAngle = getAngle2(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				double currentAngle2 = getAngle2(event.getX(), event.getY());
				int nicks = (int) (Math.signum(currentAngle2) * 
					   Math.floor(Math.abs(currentAngle2)/60));
				int nicks2 = (int) (Math.signum(currentAngle2) * 
						Math.floor(currentAngle2/12));
				
				System.out.println("nicks2:"+nicks2);
				System.out.println("value3:"+value3);
				System.out.println("value2:"+value2);
				// A click sounds whenever the finger enters a new 60-degree sector, six per turn;
				// the 10 ms sleep blocks the UI thread briefly after each click.
				if (value != nicks ) {
					soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
					SystemClock.sleep(10);
					value = nicks;

				}
				// Passing from 348 degrees to 0 drops the sector from 29 to 0, which also counts
				// as one clockwise step, so continued turning keeps adding minutes.
				if (value2 != nicks2 && value2 > nicks2)
				{
					// Minutes stop increasing at 99 and decreasing at 0, because the digit display
					// handles at most two minute digits.
					if(value3 < 99) {
						value3 = value3 + 1;
						TimeNumber2(value3,0);
						TargetTime = value3;				
					}
					value2 = nicks2;
				}
				else if (value2 != nicks2 && value2 < nicks2)
				{
					if(value3 > 0) {
						value3 = value3 -1;
						TimeNumber2(value3,0);
						TargetTime = value3;
					}
					value2 = nicks2;
				}
				// Above 30 minutes the arc keeps its last drawn value, which is already the full
				// circle.
				if(value3<31) {
					mADArcImageView.setDraw(value3 * 12);
				}
				System.out.println("nicks2::"+nicks2);
				System.out.println("value3::"+value3);
					
				// apply rotation
				TimerotateDialer((float) (startAngle - currentAngle2));
				startAngle = currentAngle2;
				break;				
			}
			// set the touched quadrant to true
			quadrantTouched2[getQuadrant(event.getX() - (dialerWidth2 / 2), dialerHeight2
					- event.getY() - (dialerHeight2 / 2))] = true;

			// Returning true claims the gesture, so this listener keeps receiving the MOVE events
			// that drive the dial.
			return true;
		}
	}

	private class SetWattOnTouchListener implements OnTouchListener {
		/**
		 * Its value3 starts from WattTarget when the target button creates the listener, so each
		 * edit session continues from the current target.
		 */
		private double startAngle;
		int value = 0;
		int value2 = 0;		
		int value3 = WattTarget;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {	
			case MotionEvent.ACTION_DOWN:

				for (int i = 0; i < quadrantTouched.length; i++) {
					quadrantTouched[i] = false;
				}

				startAngle = getAngle(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				double currentAngle = getAngle(event.getX(), event.getY());
				int nicks = (int) (Math.signum(currentAngle) * 
					   Math.floor(Math.abs(currentAngle)/36));
				int nicks2 = (int) (Math.signum(currentAngle) * 
						Math.floor(currentAngle/18));
				if (value != nicks ) {
					soundPool.play(clickSoundId, 1, 1, 0, 0, 1);
					SystemClock.sleep(10);
					value = nicks;
				}
				if (value2 != nicks2 && value2 > nicks2)
				{
					if(value3 <= 350) {
						value3 = value3 + 5;
						value2 = nicks2;
						WattTarget = value3;
					}
				}
				else if (value2 != nicks2 && value2 < nicks2)
				{
					if(value3 >= 10) {
						value3 = value3 - 5;
						value2 = nicks2;
						WattTarget = value3;
					}
				}
								
				// WattTarget is clamped to the 10 to 350 range after each step before it is
				// displayed.
				if (WattTarget > 350) {
					WattTarget = 350;
				}
				if (WattTarget < 10) {
					WattTarget = 10;
				}
				TextPaint mTextPaint1;
				mTextPaint1 = mWattTargetTextView.getPaint();
				mTextPaint1.setFakeBoldText(true);
				mWattTargetTextView.setText(String.valueOf(WattTarget));						
				// apply rotation
				rotateDialer((float) (startAngle - currentAngle));
				startAngle = currentAngle;
				break;				
			}
			// set the touched quadrant to true
			quadrantTouched[getQuadrant(event.getX() - (dialerWidth / 2), dialerHeight
					- event.getY() - (dialerHeight / 2))] = true;

			return true;
		}
	}
	
	private void TimeNumber2(int TimeMinute, int TimeSecond) {
		// Draws MM:SS into the dialog's digit views using the white digit set. Minutes 0 to 99 are
		// split into tens and units, so 47 gives 4 and 7, and seconds 0 to 59 the same way. Values
		// outside those ranges leave the previous digits shown.
		ImageView mImageView0001 = (ImageView) mTimeSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView0001);
		ImageView mImageView0010 = (ImageView) mTimeSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView0010);
		ImageView mImageView = (ImageView) mTimeSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView);
		ImageView mImageView0100 = (ImageView) mTimeSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView0100);
		ImageView mImageView1000 = (ImageView) mTimeSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView1000);
		mImageView.setImageBitmap(mBitmapsArrayWhiteNumber[11]);
		if (TimeMinute == 0) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		} else if (TimeMinute > 0 && TimeMinute < 10) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute]);
		} else if (TimeMinute > 9 && TimeMinute < 20) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 10]);
		} else if (TimeMinute > 19 && TimeMinute < 30) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 20]);
		} else if (TimeMinute > 29 && TimeMinute < 40) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 30]);
		} else if (TimeMinute > 39 && TimeMinute < 50) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 40]);
		} else if (TimeMinute > 49 && TimeMinute < 60) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 50]);
		} else if (TimeMinute > 59 && TimeMinute < 70) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 60]);
		} else if (TimeMinute > 69 && TimeMinute < 80) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 70]);
		} else if (TimeMinute > 79 && TimeMinute < 90) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 80]);
		} else if (TimeMinute > 89 && TimeMinute < 100) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 90]);
		}
		if (TimeSecond == 0) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		} else if (TimeSecond > 0 && TimeSecond < 10) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond]);
		} else if (TimeSecond > 9 && TimeSecond < 20) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond - 10]);
		} else if (TimeSecond > 19 && TimeSecond < 30) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond - 20]);
		} else if (TimeSecond > 29 && TimeSecond < 40) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond - 30]);
		} else if (TimeSecond > 39 && TimeSecond < 50) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond - 40]);
		} else if (TimeSecond > 49 && TimeSecond < 60) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond - 50]);
		}
		
	}
	
	private void TimeNumber(int TimeMinute, int TimeSecond) {
		// Same MM:SS drawing as TimeNumber2, but into the main screen's time views; UpdateUI and
		// the time dialog's confirm view both call it.
		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView0001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView0010);
		ImageView mImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView1000);

		mImageView.setImageBitmap(mBitmapsArrayWhiteNumber[11]);
		if (TimeMinute == 0) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		}
		else if (TimeMinute > 0 && TimeMinute < 10) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute]);
		}		
		else if (TimeMinute > 9 && TimeMinute < 20) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 10]);
		}
		else if (TimeMinute > 19 && TimeMinute < 30) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 20]);
		}
		else if (TimeMinute > 29 && TimeMinute < 40) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 30]);
		}
		else if (TimeMinute > 39 && TimeMinute < 50) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 40]);
		}
		else if (TimeMinute > 49 && TimeMinute < 60) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 50]);
		}
		else if (TimeMinute > 59 && TimeMinute < 70) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 60]);
		}
		else if (TimeMinute > 69 && TimeMinute < 80) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 70]);
		}
		else if (TimeMinute > 79 && TimeMinute < 90) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 80]);
		}
		else if (TimeMinute > 89 && TimeMinute < 100) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 90]);
		}
		if (TimeSecond == 0) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		}
		else {
			if (TimeSecond > 0 && TimeSecond < 10) {
				mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
				mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond]);
			}
			else if (TimeSecond > 9 && TimeSecond < 20) {
				mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
				mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond - 10]);
			}
			else if (TimeSecond > 19 && TimeSecond < 30) {
				mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
				mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond - 20]);
			}
			else if (TimeSecond > 29 && TimeSecond < 40) {
				mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
				mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond - 30]);
			}
			else if (TimeSecond > 39 && TimeSecond < 50) {
				mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
				mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond - 40]);
			}
			else if (TimeSecond > 49 && TimeSecond < 60) {
				mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
				mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond - 50]);
			}			
		}

	}
	
	private void DistanceNumber(double Distance) {
		// Shows distance to one decimal. The value is multiplied by 10 and truncated. The last two
		// digits go to the 0010 and 0001 views (units and tenths) and higher digits to 0100 and
		// 1000. For example, 12.34 becomes 123, giving a low part of 23 and a high part of 1,
		// while 123.4 gives 34 and 12. Below 10.0 the high views are hidden.
		int DistanceInt = 0, DistanceInt1 = 0, DistanceInt2 = 0;
		DistanceInt1 = (int) (Distance * 10);
		if (DistanceInt1 > 99 && DistanceInt1 < 1000) {
			DistanceInt = (int) (DistanceInt1 / Math.pow(10, 1)) % 10 * 10
					+ (int) (DistanceInt1 / Math.pow(10, 0)) % 10;
			DistanceInt2 = (int) (DistanceInt1 / Math.pow(10, 2)) % 10;
		} else if (DistanceInt1 >= 1000) {
			DistanceInt = (int) (DistanceInt1 / Math.pow(10, 1)) % 10 * 10
					+ (int) (DistanceInt1 / Math.pow(10, 0)) % 10;
			DistanceInt2 = (int) (DistanceInt1 / Math.pow(10, 3)) % 10 * 10
					+ (int) (DistanceInt1 / Math.pow(10, 2)) % 10;
		} else if (DistanceInt1 < 100) {
			DistanceInt = (int) (10 * Distance);
		}
		
		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView0001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView0010);
		ImageView mImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView1000);
		mImageView.setImageBitmap(mBitmapsArrayWhiteNumber[10]);
		if (DistanceInt == 0) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		} else if (DistanceInt > 0 && DistanceInt < 10) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt]);
		} else if (DistanceInt > 9 && DistanceInt < 20) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 10]);
		} else if (DistanceInt > 19 && DistanceInt < 30) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 20]);
		} else if (DistanceInt > 29 && DistanceInt < 40) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 30]);
		} else if (DistanceInt > 39 && DistanceInt < 50) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 40]);
		} else if (DistanceInt > 49 && DistanceInt < 60) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 50]);
		} else if (DistanceInt > 59 && DistanceInt < 70) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 60]);
		} else if (DistanceInt > 69 && DistanceInt < 80) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 70]);
		} else if (DistanceInt > 79 && DistanceInt < 90) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 80]);
		} else if (DistanceInt > 89 && DistanceInt < 100) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 90]);
		}
		if (DistanceInt2 > 0 && DistanceInt2 < 10) {
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt2]);
		} else if (DistanceInt2 == 0) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
		} else if (DistanceInt2 > 9 && DistanceInt2 < 20) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt2 - 10]);
		} else if (DistanceInt2 > 19 && DistanceInt2 < 30) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt2 - 20]);
		} else if (DistanceInt2 > 29 && DistanceInt2 < 40) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt2 - 30]);
		} else if (DistanceInt2 > 39 && DistanceInt2 < 50) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt2 - 40]);
		} else if (DistanceInt2 > 49 && DistanceInt2 < 60) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt2 - 50]);
		} else if (DistanceInt2 > 59 && DistanceInt2 < 70) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt2 - 60]);
		} else if (DistanceInt2 > 69 && DistanceInt2 < 80) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt2 - 70]);
		} else if (DistanceInt2 > 79 && DistanceInt2 < 90) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt2 - 80]);
		} else if (DistanceInt2 > 89 && DistanceInt2 < 100) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt2 - 90]);
		}
	}

	private void CaloriesNumber(int Calories1) {
		// Shows whole calories over four digit views. 1234 splits into a low part of 34 and a high
		// part of 12. The tens view is hidden for single digits unless higher digits exist: 5
		// shows just 5, while 105 shows 1, 0 and 5.
		int Calories = 0, Calories2 = 0;
		if (Calories1 > 99 && Calories1 < 1000) {
			Calories = (int) (Calories1 / Math.pow(10, 1)) % 10 * 10
					+ (int) (Calories1 / Math.pow(10, 0)) % 10;
			Calories2 = (int) (Calories1 / Math.pow(10, 2)) % 10;
		} else if (Calories1 >= 1000) {
			Calories = (int) (Calories1 / Math.pow(10, 1)) % 10 * 10
					+ (int) (Calories1 / Math.pow(10, 0)) % 10;
			Calories2 = (int) (Calories1 / Math.pow(10, 3)) % 10 * 10
					+ (int) (Calories1 / Math.pow(10, 2)) % 10;
		} else if (Calories1 < 100) {
			Calories = Calories1;
		}
		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView0001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView0010);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView1000);

		if (Calories >= 0 && Calories < 10) {
			if(Calories2 > 0) {
				mImageView0010.setVisibility(View.VISIBLE);
				mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			}
			else {
				mImageView0010.setVisibility(View.INVISIBLE);
			}
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[Calories]);
		} else if (Calories > 9 && Calories < 20) {
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 10]);
		} else if (Calories > 19 && Calories < 30) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 20]);
		} else if (Calories > 29 && Calories < 40) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 30]);
		} else if (Calories > 39 && Calories < 50) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 40]);
		} else if (Calories > 49 && Calories < 60) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 50]);
		} else if (Calories > 59 && Calories < 70) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 60]);
		} else if (Calories > 69 && Calories < 80) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 70]);
		} else if (Calories > 79 && Calories < 90) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 80]);
		} else if (Calories > 89 && Calories < 100) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 90]);
		} else if (Calories == 100) {
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);			
		}

		if (Calories2 > 0 && Calories2 < 10) {
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2]);
		} else if (Calories2 > 9 && Calories2 < 20) {
			mImageView1000.setVisibility(View.VISIBLE);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 10]);
		} else if (Calories2 > 19 && Calories2 < 30) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 20]);
		} else if (Calories2 > 29 && Calories2 < 40) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 30]);
		} else if (Calories2 > 39 && Calories2 < 50) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 40]);
		} else if (Calories2 > 49 && Calories2 < 60) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 50]);
		} else if (Calories2 > 59 && Calories2 < 70) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 60]);
		} else if (Calories2 > 69 && Calories2 < 80) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 70]);
		} else if (Calories2 > 79 && Calories2 < 90) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 80]);
		} else if (Calories2 > 89 && Calories2 < 100) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0100
					.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 90]);
		} else if (Calories2 == 0) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
		}
	}

	private void HeartRateNumber(int HeartRate1) {
		// Shows the pulse with gray digits over three views. 135 splits into 35 and a high digit
		// of 1. 100 is handled separately: its low part keeps 100, which is drawn as 0 and 0, and
		// the hundreds view shows 1. Values under 10 hide the tens view unless a hundreds digit is
		// present.
		int HeartRate = 0;
		int HeartRate2 = 0;
		if (HeartRate1 > 100 && HeartRate1 < 1000) {
			HeartRate = (int) (HeartRate1 / Math.pow(10, 1)) % 10 * 10
					+ (int) (HeartRate1 / Math.pow(10, 0)) % 10;
			HeartRate2 = (int) (HeartRate1 / Math.pow(10, 2) % 10);
		} else if (HeartRate1 >= 1000) {
			HeartRate = (int) (HeartRate1 / Math.pow(10, 1)) % 10 * 10
					+ (int) (HeartRate1 / Math.pow(10, 0)) % 10;
			HeartRate2 = (int) (HeartRate1 / Math.pow(10, 3)) % 10 * 10
					+ (int) (HeartRate1 / Math.pow(10, 2)) % 10;
		} else if (HeartRate1 < 100) {
			HeartRate = HeartRate1;
		} else if (HeartRate1 == 100) {
			HeartRate = HeartRate1;
			HeartRate2 = (int) (HeartRate1 / Math.pow(10, 2) % 10);
		}
		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.heartrateImageView001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.heartrateImageView010);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.heartrateImageView100);
		if(HeartRate < 10) {
			mImageView0010.setVisibility(View.INVISIBLE);
		}
		else {
			mImageView0010.setVisibility(View.VISIBLE);
		}
		if (HeartRate >= 0 && HeartRate < 10) {
			
			if(HeartRate2 > 0) {
				mImageView0010.setVisibility(View.VISIBLE);
				mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);
			}			
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[HeartRate]);
		} else if (HeartRate > 9 && HeartRate < 20) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[1]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayGrayNumber[HeartRate - 10]);
		} else if (HeartRate > 19 && HeartRate < 30) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[2]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayGrayNumber[HeartRate - 20]);
		} else if (HeartRate > 29 && HeartRate < 40) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[3]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayGrayNumber[HeartRate - 30]);
		} else if (HeartRate > 39 && HeartRate < 50) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[4]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayGrayNumber[HeartRate - 40]);
		} else if (HeartRate > 49 && HeartRate < 60) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[5]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayGrayNumber[HeartRate - 50]);
		} else if (HeartRate > 59 && HeartRate < 70) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[6]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayGrayNumber[HeartRate - 60]);
		} else if (HeartRate > 69 && HeartRate < 80) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[7]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayGrayNumber[HeartRate - 70]);
		} else if (HeartRate > 79 && HeartRate < 90) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[8]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayGrayNumber[HeartRate - 80]);
		} else if (HeartRate > 89 && HeartRate < 100) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[9]);
			mImageView0001
					.setImageBitmap(mBitmapsArrayGrayNumber[HeartRate - 90]);
		}
		
		if (HeartRate == 100) {
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[0]);
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);
		}
				
		if (HeartRate2 > 0 && HeartRate2 < 10) {
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[HeartRate2]);
		}
		else {
			mImageView0100.setVisibility(View.INVISIBLE);
		}		
	}

	private void RPMNumber(int RPM1) {
		// Shows RPM with gray digits. Each view is made visible only when the raw value has that
		// many digits, so 85 shows 8 and 5 with the hundreds and thousands hidden. 100 gets
		// special values that draw 0 and 0 plus a 1 in the hundreds view.
		int RPM = 0;
		int RPM2 = 0;
		if (RPM1 > 100 && RPM1 < 1000) {
			RPM = (int) (RPM1 / Math.pow(10, 1)) % 10 * 10
					+ (int) (RPM1 / Math.pow(10, 0)) % 10;
			RPM2 = (int) (RPM1 / Math.pow(10, 2)) % 10;
		} else if (RPM1 >= 1000) {
			RPM = (int) (RPM1 / Math.pow(10, 1)) % 10 * 10
					+ (int) (RPM1 / Math.pow(10, 0)) % 10;
			RPM2 = (int) (RPM1 / Math.pow(10, 3)) % 10 * 10
					+ (int) (RPM1 / Math.pow(10, 2)) % 10;
		} else if (RPM1 < 100) {
			RPM = RPM1;
			RPM2 = 0;
		} else if (RPM1 == 100) {
			RPM = 100;
			RPM2 = 100;
		}
		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.rpmImageView0001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.rpmImageView0010);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.rpmImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.rpmImageView1000);
		int real_rpm = RPM1;
		if(real_rpm >= 0) {
			mImageView0001.setVisibility(View.VISIBLE);
		}
		else {
			mImageView0001.setVisibility(View.INVISIBLE);
		}
		if(real_rpm >= 10) {
			mImageView0010.setVisibility(View.VISIBLE);
		}
		else {
			mImageView0010.setVisibility(View.INVISIBLE);
		}
		if(real_rpm >= 100) {
			mImageView0100.setVisibility(View.VISIBLE);
		}
		else {
			mImageView0100.setVisibility(View.INVISIBLE);
		}
		if(real_rpm >= 1000) {
			mImageView1000.setVisibility(View.VISIBLE);
		}
		else {
			mImageView1000.setVisibility(View.INVISIBLE);
		}
		if (RPM > 0 && RPM < 10) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[RPM]);
		} else if (RPM == 0) {
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[0]);
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);
		} else if (RPM > 9 && RPM < 20) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[RPM - 10]);
		} else if (RPM > 19 && RPM < 30) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[RPM - 20]);
		} else if (RPM > 29 && RPM < 40) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[RPM - 30]);
		} else if (RPM > 39 && RPM < 50) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[4]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[RPM - 40]);
		} else if (RPM > 49 && RPM < 60) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[5]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[RPM - 50]);
		} else if (RPM > 59 && RPM < 70) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[6]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[RPM - 60]);
		} else if (RPM > 69 && RPM < 80) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[7]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[RPM - 70]);
		} else if (RPM > 79 && RPM < 90) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[8]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[RPM - 80]);
		} else if (RPM > 89 && RPM < 100) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[9]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[RPM - 90]);
		} else if (RPM == 100) {
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[0]);
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);
		}
		if (RPM2 != 0) {
			if (RPM2 == 100) {
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[1]);				
			} 
			else if (RPM2 > 0 && RPM2 < 10) {
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2]);				
			} 
			else if (RPM2 > 9 && RPM2 < 20) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[1]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 10]);
			} 
			else if (RPM2 > 19 && RPM2 < 30) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[2]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 20]);
			} 
			else if (RPM2 > 29 && RPM2 < 40) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[3]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 30]);
			} 
			else if (RPM2 > 39 && RPM2 < 50) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[4]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 40]);
			} 
			else if (RPM2 > 49 && RPM2 < 60) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[5]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 50]);
			} 
			else if (RPM2 > 59 && RPM2 < 70) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[6]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 60]);
			} 
			else if (RPM2 > 69 && RPM2 < 80) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[7]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 70]);
			} 
			else if (RPM2 > 79 && RPM2 < 90) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[8]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 80]);
			} 
			else if (RPM2 > 89 && RPM2 < 100) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[9]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 90]);
			}
		}
	}

	private void SpeedNumber(double Speed) {
		// Shows speed to one decimal like DistanceNumber, but in gray digits. 25.6 becomes 256,
		// with 56 in the low views and 2 in the hundreds view, and the thousands view hidden. The
		// high views are shown or hidden according to the size of the high part.
		int Speed1 = 0, SpeedInt2 = 0;
		int Speed2 = (int) (Speed * 10);
		
		if (Speed2 > 99 && Speed2 < 1000) {
			Speed1 = (int) (Speed2 / Math.pow(10, 1)) % 10 * 10
					+ (int) (Speed2 / Math.pow(10, 0)) % 10;
			SpeedInt2 = (int) (Speed2 / Math.pow(10, 2)) % 10;
		}

		else if (Speed2 >= 1000) {
			Speed1 = (int) (Speed2 / Math.pow(10, 1)) % 10 * 10
					+ (int) (Speed2 / Math.pow(10, 0)) % 10;
			SpeedInt2 = (int) (Speed2 / Math.pow(10, 3)) % 10 * 10
					+ (int) (Speed2 / Math.pow(10, 2)) % 10;
		}

		else if (Speed2 < 100) {
			Speed1 = (int) (Speed * 10);
		}
		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedImageView0001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedImageView0010);
		ImageView mImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedImageView);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedImageView1000);

		mImageView.setImageBitmap(mBitmapsArrayGrayNumber[10]);
		if (Speed1 == 0 || Speed1 == 100) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[0]);
		}
		if (Speed1 > 0 && Speed1 < 10) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[Speed1]);
		}

		else if (Speed1 > 9 && Speed1 < 20) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[Speed1 - 10]);
		} else if (Speed1 > 19 && Speed1 < 30) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[Speed1 - 20]);
		} else if (Speed1 > 29 && Speed1 < 40) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[Speed1 - 30]);
		} else if (Speed1 > 39 && Speed1 < 50) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[4]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[Speed1 - 40]);
		} else if (Speed1 > 49 && Speed1 < 60) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[5]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[Speed1 - 50]);
		} else if (Speed1 > 59 && Speed1 < 70) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[6]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[Speed1 - 60]);
		} else if (Speed1 > 69 && Speed1 < 80) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[7]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[Speed1 - 70]);
		} else if (Speed1 > 79 && Speed1 < 90) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[8]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[Speed1 - 80]);
		} else if (Speed1 > 89 && Speed1 < 100) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[9]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[Speed1 - 90]);
		} 

		if (SpeedInt2 > 0 && SpeedInt2 < 10) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt2]);
		} 
		else if (SpeedInt2 == 0) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
		} else if (SpeedInt2 > 9 && SpeedInt2 < 20) {
			mImageView1000.setVisibility(View.VISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[1]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt2 - 10]);
		} 
		else if (SpeedInt2 > 19 && SpeedInt2 < 30) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[2]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt2 - 20]);
		} else if (SpeedInt2 > 29 && SpeedInt2 < 40) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[3]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt2 - 30]);
		} else if (SpeedInt2 > 39 && SpeedInt2 < 50) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[4]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt2 - 40]);
		} else if (SpeedInt2 > 49 && SpeedInt2 < 60) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[5]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt2 - 50]);
		} else if (SpeedInt2 > 59 && SpeedInt2 < 70) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[6]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt2 - 60]);
		} else if (SpeedInt2 > 69 && SpeedInt2 < 80) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[7]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt2 - 70]);
		} else if (SpeedInt2 > 79 && SpeedInt2 < 90) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[8]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt2 - 80]);
		} else if (SpeedInt2 > 89 && SpeedInt2 < 100) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[9]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt2 - 90]);
		}
	}
	
	/**
	 * Set in onPause and cleared in onResume; ShowMsgDialog uses it to decide whether to also post
	 * a notification.
	 */
	boolean bInBackground = false;
	private void ShowMsgDialog() {
		// Reports a lost Bluetooth link. The dialog's only button ends the workout with the usual
		// stop, save and disconnect order. If the screen is in the background a notification is
		// also posted. It uses id 0 and auto-cancel, so tapping it removes it, and its pending
		// intent wraps an empty Intent.
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
				this);
		MyAlertDialog.setTitle(R.string.nsdk_string_dl_state_paused);
		MyAlertDialog.setMessage(com.cynovia.iconsoleplusforphone.R.string.bluetooth_disconnected);

		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mADFunction.Stop();
	            saveData();
	            mADFunction.iConsoleDisconnect();
			}
		};
		MyAlertDialog.setNeutralButton(R.string.nsdk_string_cruise_voice_speed_close, OkClick);
		MyAlertDialog.show();
		
		if (bInBackground) {
			String sMsg = getString(com.cynovia.iconsoleplusforphone.R.string.bluetooth_disconnected);
			Intent intentNotify = new Intent();
			PendingIntent intentContent = PendingIntent.getActivity(this, 0, intentNotify, 0);
			
			// Create Notification and Send it to User
			Notification notification = new Notification(com.cynovia.cyapi.R.drawable.ic_launcher, 
					getString(R.string.nsdk_string_rg_menu_status_on) + ": " + sMsg, 
					System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(this, 
					getString(R.string.nsdk_string_rg_menu_status_on), sMsg, intentContent);
			NotificationManager notificationManager = (NotificationManager) 
					getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(0, notification);
		}
	}
	
	@Override
	public synchronized void onResume() {
		super.onResume();
		bInBackground = false;
	}
	
	@Override
	public synchronized void onPause() {
		super.onPause();
		bInBackground = true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		if(mRefreshUI != null)
		    mRefreshUI.cancel();
		mRefreshUI = null;
		if(soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Reacts only to ACL_DISCONNECTED by showing the end-workout dialog; the
		// disconnect-requested and connected actions are logged or ignored, and the device extra
		// is read but not used.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {			
				System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");	
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECTED");
				ShowMsgDialog();
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			}
		}
	};
}
