/*
 * Runs one profile workout on a Bluetooth-linked console. Before starting, three rotary dials set
 * optional time, distance and calorie targets, which the first Start tap sends with OtherMode. A
 * Timer then posts UpdateUI2 to the main thread every 500 ms; it copies the static ADSportData
 * readings into digit images, advances a 20-segment load table chosen by profile and MaxLoad,
 * sends the matching ride load, and drives the bike, cadence and heart animations. Every ending
 * (Stop, status 2, a zero target reading on 20 ticks, a link-loss dialog) calls saveData, which
 * writes one row, opens ADWorkoutSummary and finishes.
 */
package com.cynovia.iconsoleplus;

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
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.baidu.navisdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All session state lives in instance fields shared by the click handlers, the dial touch
 * listeners, the broadcast receiver and UpdateUI2. Each of these runs on the main thread, because
 * RefreshUI2 hands its work to runOnUiThread, so the fields are read and written on that one
 * thread; saveData adds a lock only around its once-only flag.
 */
public class ADProgramPage extends Activity {
	// Debugging
	private static final String TAG = "ADQuickStart";
	private static final boolean D = true;

	/**
	 * Borrowed from the static field on ADHomePage rather than created here. ADFunction sends its
	 * console commands through it, and onDestroy unregisters the Bluetooth receiver only when this
	 * reference is non-null.
	 */
	ADBluetoothService mADBluetoothService;

	/**
	 * Command and status object for the console. Its getSportStatus result drives the screen: with
	 * 0 UpdateUI2 enables Pause and Stop and keeps the bike moving, with 1 it enables Start and
	 * Stop and halts the animations, and with 2 it saves and leaves.
	 */
	ADFunction mADFunction;
	ADDatabaseAdapter mADDatabaseAdapter;

	// Layout Views
	TextView mHertRateTextView;
	TextView mWattTextView;
	TextView mRPMTextView;
	TextView mAverageSpeedTextView;
	TextView mTensionLevelTextView;
	TextView mSpeedTextView;
	TextView mBPMTextView;
	/**
	 * Last calorie and distance readings copied from ADSportData on each tick. saveData stores
	 * them directly when no target of that kind was set, and stores target minus reading when one
	 * was.
	 */
	int mCalories;
	double mDistance;

	ArrayList<Integer> mArrayList = new ArrayList<Integer>();

	Button PauseButton;
	Button StartButton;
	Button StopButton;

	Button mTimeButton;
	Button mCaloriesButton;
	Button mDistanceButton;
	/**
	 * These three bars are progress displays only: onCreate gives each a touch listener that
	 * swallows every touch, so only code moves them, namely the dialog confirm handlers and
	 * UpdateUI2.
	 */
	SeekBar mTimeSeekBar;
	SeekBar mCaloriesSeekBar;
	SeekBar mDistanceSeekBar;
	Dialog mTimeSetDialog;
	Dialog mCaloriesSetDialog;
	Dialog mDistanceSetDialog;

	ImageView mCaloriesIcon;
	ImageView mDistanceIcon;
	ImageView mTimeIcon;
	ImageView mHeartRateIcon;
	ImageView mHeartRateIcon2;
	ImageView mWattIcon;
	ImageView mRPMIcon;
	ImageView mSpeedIcon;
	ImageView mBikeAnim;

	Handler mHandler;
	Intent mIntent;
	VerticalSeekBar mVerticalSeekBar;
	int select;

	// Layout Views
	ADProgramLoadSeekBar mADProgramLoadSeekBar;

	/**
	 * Base ride load for each of the 20 segments of each of the 12 profiles, used when
	 * ADSportData.MaxLoad is 16. The row index is profile, the same index that picks the name in
	 * mString. The load sent is the table value plus the load bar offset: profile 0, segment 7
	 * gives 9, and an offset of 2 makes 11.
	 */
	int[][] MaxLoad16 = { { 1, 1, 5, 5, 7, 7, 7, 9, 9, 7, 7, 9, 9, 7, 7, 7, 5, 5, 1, 1 },
			{ 1, 5, 9, 1, 5, 9, 1, 5, 9, 1, 5, 9, 1, 5, 9, 1, 5, 9, 3, 3 },
			{ 1, 3, 5, 7, 9, 1, 3, 5, 7, 9, 1, 3, 5, 7, 9, 1, 3, 5, 7, 9 },
			{ 1, 1, 3, 3, 5, 5, 7, 7, 9, 9, 9, 5, 5, 7, 7, 7, 5, 5, 1, 1 },
			{ 1, 1, 1, 3, 3, 5, 5, 5, 7, 7, 9, 9, 5, 5, 3, 3, 3, 3, 1, 1 },
			{ 1, 1, 1, 1, 3, 3, 3, 3, 5, 5, 5, 5, 7, 7, 7, 7, 9, 9, 9, 9 },
			{ 1, 1, 5, 5, 1, 1, 9, 9, 1, 1, 5, 5, 1, 1, 9, 9, 1, 1, 5, 5 },
			{ 1, 1, 3, 3, 5, 5, 7, 7, 7, 9, 9, 5, 5, 5, 3, 3, 3, 1, 1, 1 },
			{ 1, 1, 3, 3, 1, 1, 5, 5, 3, 3, 7, 7, 7, 5, 5, 9, 9, 9, 5, 5 },
			{ 1, 1, 1, 3, 3, 3, 3, 3, 9, 9, 9, 9, 9, 9, 5, 5, 5, 5, 5, 5 },
			{ 1, 1, 5, 5, 5, 5, 5, 1, 1, 1, 9, 9, 9, 9, 9, 9, 1, 1, 1, 1 },
			{ 1, 1, 9, 9, 9, 1, 1, 9, 9, 9, 1, 1, 9, 9, 9, 1, 1, 9, 9, 9 } };
	/**
	 * Same 12 by 20 layout for a MaxLoad of 24, with values from 1 to 14; getProgram picks it only
	 * when ADSportData.MaxLoad equals 24.
	 */
	int[][] MaxLoad24 = { { 1, 1, 7, 7, 10, 10, 10, 13, 13, 10, 10, 13, 13, 10, 10, 10, 7, 7, 1, 1 },
			{ 1, 7, 13, 1, 7, 13, 1, 7, 13, 1, 7, 13, 1, 7, 13, 1, 7, 13, 4, 4 },
			{ 1, 4, 7, 10, 13, 1, 4, 7, 10, 13, 1, 4, 7, 10, 13, 1, 4, 7, 10, 13 },
			{ 1, 1, 4, 4, 7, 7, 10, 10, 13, 13, 13, 7, 7, 10, 10, 10, 7, 7, 1, 1 },
			{ 1, 1, 1, 4, 4, 7, 7, 7, 10, 10, 13, 13, 7, 7, 4, 4, 4, 4, 1, 1 },
			{ 1, 1, 1, 1, 4, 4, 4, 4, 7, 7, 7, 7, 10, 10, 10, 10, 13, 13, 13, 13 },
			{ 1, 1, 7, 7, 1, 1, 13, 13, 1, 1, 7, 7, 1, 1, 13, 13, 1, 1, 7, 7 },
			{ 1, 1, 4, 4, 7, 7, 10, 10, 10, 14, 14, 7, 7, 7, 4, 4, 4, 1, 1, 1 },
			{ 1, 1, 4, 4, 1, 1, 7, 7, 4, 4, 10, 10, 10, 7, 7, 13, 13, 13, 7, 7 },
			{ 1, 1, 1, 4, 4, 4, 4, 4, 13, 13, 13, 13, 13, 13, 7, 7, 7, 7, 7, 7 },
			{ 1, 1, 7, 7, 7, 7, 7, 1, 1, 1, 13, 13, 13, 13, 13, 13, 1, 1, 1, 1 },
			{ 1, 1, 13, 13, 13, 1, 1, 13, 13, 13, 1, 1, 13, 13, 13, 1, 1, 13, 13, 13 } };
	/**
	 * Same layout for the largest range, values 1 to 18; getProgram falls back to this table for
	 * any MaxLoad other than 16 or 24.
	 */
	int[][] MaxLoad32 = { { 1, 1, 10, 10, 14, 14, 14, 18, 18, 14, 14, 18, 18, 14, 14, 14, 10, 10, 1, 1 },
			{ 1, 10, 18, 1, 10, 18, 1, 10, 18, 1, 10, 18, 1, 10, 18, 1, 10, 18, 6, 6 },
			{ 1, 6, 10, 14, 18, 1, 6, 10, 14, 18, 1, 6, 10, 14, 18, 1, 6, 10, 14, 18 },
			{ 1, 1, 6, 6, 10, 10, 14, 14, 18, 18, 18, 10, 10, 14, 14, 14, 10, 10, 1, 1 },
			{ 1, 1, 1, 6, 6, 10, 10, 10, 14, 14, 18, 18, 10, 10, 6, 6, 6, 6, 1, 1 },
			{ 1, 1, 1, 1, 6, 6, 6, 6, 10, 10, 10, 10, 14, 14, 14, 14, 18, 18, 18, 18 },
			{ 1, 1, 10, 10, 1, 1, 18, 18, 1, 1, 10, 10, 1, 1, 18, 18, 1, 1, 10, 10 },
			{ 1, 1, 6, 6, 10, 10, 14, 14, 14, 18, 18, 10, 10, 10, 6, 6, 6, 1, 1, 1 },
			{ 1, 1, 6, 6, 1, 1, 10, 10, 6, 6, 14, 14, 14, 10, 10, 18, 18, 18, 10, 10 },
			{ 1, 1, 1, 6, 6, 6, 6, 6, 18, 18, 18, 18, 18, 18, 10, 10, 10, 10, 10, 10 },
			{ 1, 1, 10, 10, 10, 10, 10, 1, 1, 1, 18, 18, 18, 18, 18, 18, 1, 1, 1, 1 },
			{ 1, 1, 18, 18, 18, 1, 1, 18, 18, 18, 1, 1, 18, 18, 18, 1, 1, 18, 18, 18 } };

	/**
	 * Frame animations for the cadence icon, the heart icon and the moving bike. UpdateUI2
	 * replaces the first two with new instances whose frame length follows the current cadence or
	 * pulse, and mAnimationListener swaps the bike's background, so these references change during
	 * a session.
	 */
	AnimationDrawable frameAnimation;
	AnimationDrawable frameAnimation2;
	AnimationDrawable mBikeAnimationDrawable;

	/**
	 * Digit bitmaps shared by every number display: indexes 0 to 9 are the digits, index 10 goes
	 * on the view between distance or speed digit groups, and index 11 on the view between minutes
	 * and seconds. White arrays feed the time, distance and calorie readouts, gray ones the heart
	 * rate, cadence, speed, power and load readouts.
	 */
	Bitmap[] mBitmapsArrayWhiteNumber;
	Bitmap[] mBitmapsArrayGrayNumber;
	/**
	 * Null until the first Start. The null test in the Start handler keeps a resume after pause
	 * from scheduling a second timer, and saveData cancels it and sets it back to null so no
	 * further ticks are scheduled.
	 */
	private Timer mRefreshUI2 = null;
	/**
	 * Static, so the decoded dial picture and the rotation matrix survive across instances of this
	 * screen. Each dialog resets the matrix before use, and rotateDialer then adds every drag step
	 * onto it.
	 */
	private static Bitmap imageOriginal, imageScaled;
	private static Matrix matrix;
	/**
	 * Measured size of the current dialog's dial. Each dialog method zeroes the height so its
	 * layout listener measures the new view, and getAngle and the touch listeners use half of each
	 * as the dial center.
	 */
	private int dialerHeight, dialerWidth;
	int dotBackgroundHeight, dotBackgroundWidth, lineWidth;
	private ImageView dialer, mDotBackground, mBikeLine;
	/**
	 * Created lazily by the first dialog and released in onDestroy; the listeners play
	 * clickSoundId whenever a drag crosses into another 60 degree sector.
	 */
	private int clickSoundId;
	private SoundPool soundPool;
	private boolean allowRotating;
	/**
	 * Five entries so the quadrant numbers 1 to 4 from getQuadrant can be used as indexes
	 * directly; entry 0 is not written by that path. Cleared on each ACTION_DOWN and set on every
	 * touch event.
	 */
	private boolean[] quadrantTouched;
	/**
	 * Twelve display names, one per row of the load tables, indexed by the profile extra.
	 */
	String mString[] = {"Peak", "Longitudinal Valley", "Valley", "Peak Hill", "Hill Cliff" , "High Land", "Canyon" , "Hill Valley", "Hills", "Mountain" , "High Land Valley", "High Land Longitudinal Valley"};
	/**
	 * Targets chosen in the dials: minutes 0 to 99, distance whole units 0 to 99, calories 0 to
	 * 999. Zero means no target, and saveData and UpdateUI2 branch on which of the three are zero.
	 * They reach the console once, through OtherMode on the first Start.
	 */
	private int TargetTime = 0;
	private int TargetDistance = 0;
	private int TargetCalories = 0;
	/**
	 * Profile index from the launching intent; it selects a row of the load tables and a name in
	 * mString, so it must be 0 to 11.
	 */
	int profile;
	ADArcImageView mADArcImageView;
	TextView mProgramNameTextView;
	ADTranslateAnim mBikeAnimation;
	ADTranslateAnim mBikeAnimation1;
	ADTranslateAnim mBikeAnimation2;
	String PREFS_NAME = "ProfileData";
	ProgressBar mProgressBar;
	/**
	 * Stays null until the first Start tap, which makes it the marker for the one-time setup in
	 * the Start handler; taps after a pause only resume.
	 */
	String mStartTime = null;
	String mEndTime =null;
	/**
	 * Read from preferences as a code string, then overwritten in saveData with the label stored
	 * in the database row.
	 */
	String mMachineTypeString;
	String mUnit;
	
	TextView mDistanceUnitTextView;
	TextView mCaloriesUnitTextView;
	int times = 1;
	/**
	 * Moves the bike back and forth along the line. When one leg ends, the listener switches
	 * mBikeAnimation to the other leg, reloads the frame background for the new direction, and
	 * restarts both only when pause is 1, so a leg that ends while halted waits for UpdateUI2 to
	 * restart it.
	 */
	final AnimationListener mAnimationListener = new AnimationListener() {
	       
        public void onAnimationEnd(final Animation animation) {
           
            // Drops the finished translation before the next leg is attached to the same view.
            mBikeAnim.clearAnimation();
 
            if (animation == mBikeAnimation1) {
                // resume and reset put the finished animation object back into a runnable state
                // before it is stored away and the other leg becomes current.
                mBikeAnimation.resume();
                mBikeAnimation.reset();
                mBikeAnimation = mBikeAnimation2;
                mBikeAnim.setBackgroundResource(R.anim.nsdk_anim_fade_in);
                mBikeAnimationDrawable = (AnimationDrawable) mBikeAnim.getBackground();
            	if(pause == 1) {
            		mBikeAnim.startAnimation(mBikeAnimation);
            		mBikeAnimationDrawable.start();
            	}
            } else if (animation == mBikeAnimation2) {
            	mBikeAnimation.resume();
                mBikeAnimation.reset();
                mBikeAnimation = mBikeAnimation1;
                mBikeAnim.setBackgroundResource(R.anim.nsdk_anim_cycle_interpolator);
                mBikeAnimationDrawable = (AnimationDrawable) mBikeAnim.getBackground();
            	if(pause == 1) {
            		mBikeAnim.startAnimation(mBikeAnimation);
            		mBikeAnimationDrawable.start();
            	}
            }
        }
 
        public void onAnimationRepeat(final Animation animation) {
        }
 
        public void onAnimationStart(final Animation animation) {
            }
    };

	/**
	 * Once-only flag for saveData. Several paths end the session (the Stop button, status 2 or a
	 * target countdown in UpdateUI2, the disconnect dialog), and the first to reach saveData sets
	 * this so the rest return without writing a second row.
	 */
	boolean bDataSaved = false;
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch on the load bar, so progress
	 * changes made by code send no load command from yourListener.
	 */
	private boolean mOnStartTouch = false;
	int mStratProgress;
	int mTimeMinute;
	int mTimeSecond;
	/**
	 * Segment index for which UpdateUI2 last sent a ride load; a change of segment triggers one
	 * SetRideLoad.
	 */
	int second = 0;
	/**
	 * Count of ticks on which a set target's reading was zero; at 20, about ten seconds at 500 ms
	 * per tick, UpdateUI2 ends the session. It is never reset, so the 20 need not be consecutive,
	 * and a tick where two targets read zero adds two.
	 */
	int second2 = 0;
	/**
	 * Zero until UpdateUI2 first starts the bike, which selects the full setup branch there;
	 * afterwards it lets the cadence animation be rebuilt when cadence changes.
	 */
	int start = 0;
	/**
	 * One while the bike and cadence animations run, zero while halted; mAnimationListener
	 * restarts the next leg only when it is one.
	 */
	int pause=0;
	int mprogress;
	int mprogress2;
	/**
	 * Cadence and pulse divided by ten when their animations were last built. E.g. 63 rpm stores
	 * 6, a reading of 68 keeps 6 and leaves the animation alone, and 71 gives 7 and rebuilds it
	 * with shorter frames.
	 */
	int mRPM = 0;
	int mPulse = 0;
	/**
	 * Set in onPause and cleared in onResume; ShowMsgDialog posts a status bar notification only
	 * when it is true.
	 */
	boolean bInBackground = false;


	/**
	 * Builds the screen in a fixed order: reads unit and machine preferences, attaches ADFunction
	 * to the shared service, binds and styles views, registers the Bluetooth receiver, installs
	 * button handlers, then adds two layout listeners that finish setup once views have sizes. The
	 * load bar and bike animations are not ready until those listeners have run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the display from sleeping while this window is shown, so the readouts stay visible
		// during a ride without any touches.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(com.cynovia.iconsoleplusforphone.R.layout.activity_adprogram_page);
		// Missing keys yield an empty string, which matches neither unit below, so ADFunction
		// keeps its own distance type and the unit labels keep their layout text.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		mMachineTypeString = settings.getString("MachineType", "");
		mUnit = settings.getString("Unit", "");
		Bundle mBundle = this.getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is absent, which selects the first profile.
		profile = mBundle.getInt("profile");
	
		mADFunction = new ADFunction();
		mADBluetoothService = ADHomePage.mADBluetoothService;
		mADFunction.SetADFunction(mADBluetoothService);
		// Tells ADFunction which distance unit the console readings use; saveData and the summary
		// convert imperial values to kilometers themselves.
		if(mUnit.equals("Metric"))
			 mADFunction.SetDistanceType("KM");
		else if(mUnit.equals("Imperial"))
			 mADFunction.SetDistanceType("MI");

		// get view
		StartButton = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.ge_start_key_button);
		PauseButton = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.ge_pause_key_button);
		StopButton = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.ge_stop_key_button);
		// Only Start is usable at first; UpdateUI2 enables Pause and Stop once the console clock
		// is nonzero and the status allows them.
		PauseButton.setEnabled(false);	
		StopButton.setEnabled(false);

		// get sports data view
		mHertRateTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.heart_rate_textview);
		mWattTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.watt_textview);
		mRPMTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.rpm_textview);
		mAverageSpeedTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.average_speed_textview);
		mTensionLevelTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.tension_level_textview);
		mSpeedTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speed_textview);
		mBPMTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.bpm_textview);
		mProgramNameTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.program_name_textView);
		
        mTimeButton = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.timesetbutton);
        mDistanceButton = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.distancesetbutton);
        mCaloriesButton = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriessetbutton);
        mTimeSeekBar = (SeekBar) findViewById(com.cynovia.iconsoleplusforphone.R.id.TimeSeekBar); 
        mDistanceSeekBar = (SeekBar) findViewById(com.cynovia.iconsoleplusforphone.R.id.DistanceSeekBar);
        mCaloriesSeekBar = (SeekBar) findViewById(com.cynovia.iconsoleplusforphone.R.id.CaloriesSeekBar);
        mTimeIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.ge_time_icon);
        mDistanceIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView3);
        mCaloriesIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView5);
        mHeartRateIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView1);
        mHeartRateIcon2 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView19);
        mWattIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView7);
        mRPMIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView8);
        mSpeedIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView9);
        mBikeAnim = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.bike_imageview);
        frameAnimation = new AnimationDrawable();
        frameAnimation2 = new AnimationDrawable();
        mRPMIcon.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal);
        mDistanceUnitTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distance_unit_textView);
        mCaloriesUnitTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.calories_unit_textView);
       
		// custom fonts
		mDistanceUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mCaloriesUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mHertRateTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mWattTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mRPMTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mAverageSpeedTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mTensionLevelTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mSpeedTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mBPMTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mProgramNameTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Avenir Roman.ttf"));

		NumberImage.sharedInstance();
		mBitmapsArrayWhiteNumber = NumberImage.whiteNumbers();
		mBitmapsArrayGrayNumber = NumberImage.grayNumbers();
		// profile indexes the name array here, so an index outside 0 to 11 fails at this point.
		mProgramNameTextView.setText(mString[profile]);
        mTimeButton.setVisibility(View.VISIBLE);
        mDistanceButton.setVisibility(View.VISIBLE);
        mCaloriesButton.setVisibility(View.VISIBLE);
        
        // The speed label differs per unit and is italic over its whole length, including the
        // appended space.
        if(mUnit.equals("Metric"))
        { 
            SpannableString mSpannableStringSpeed = new SpannableString(getString(R.string.nsdk_string_cruise_detecting_camera)+ " ");
            mSpannableStringSpeed.setSpan(new StyleSpan(Typeface.ITALIC), 0,  mSpannableStringSpeed.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mSpeedTextView.setText(mSpannableStringSpeed);
        	
        }
        else if(mUnit.equals("Imperial"))
        {
        	// Only the imperial branch changes the distance unit label; in metric the layout text
        	// stays.
        	mDistanceUnitTextView.setText("/mi");
            SpannableString mSpannableStringSpeed = new SpannableString(getString(R.string.nsdk_string_cruise_try_locate)+ " ");
            mSpannableStringSpeed.setSpan(new StyleSpan(Typeface.ITALIC), 0,  mSpannableStringSpeed.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mSpeedTextView.setText(mSpannableStringSpeed);
        }
        SpannableString mSpannableStringBPM = new SpannableString(getString(com.cynovia.iconsoleplusforphone.R.string.bpm));
        // Italic covers only the first three characters of the bpm label, so that string needs at
        // least three characters.
        mSpannableStringBPM.setSpan(new StyleSpan(Typeface.ITALIC), 0,  3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mBPMTextView.setText(mSpannableStringBPM);
		
		// Register for Bluetooth connection broadcasts
		IntentFilter intent = new IntentFilter();
		// Listens for ACL link events; only a disconnect acts, by opening the stop dialog, and the
		// receiver is unregistered in onDestroy.
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		registerReceiver(mReceiver, intent);
		
        
        // Returning true consumes the touch, so the user cannot drag the time bar.
        mTimeSeekBar.setOnTouchListener(new OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			return true;
    		}
    	});
    	
        mDistanceSeekBar.setOnTouchListener(new OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			return true;
    		}
    	});
    	
        mCaloriesSeekBar.setOnTouchListener(new OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			return true;
    		}
    	});
		// click Start
		StartButton.setOnClickListener(new OnClickListener() {
			// The first tap records the start time, sends the three targets with OtherMode and
			// marks the load bar as started; every tap then starts or resumes the console and
			// makes sure the refresh timer runs. mADProgramLoadSeekBar is assigned by a layout
			// listener, so this handler depends on layout having finished.
			public void onClick(View arg0) {
				if(mStartTime == null)
				{
					Date now = new Date();
					SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
					mStartTime = sdf2.format(now);
					mADFunction.OtherMode(TargetTime, TargetDistance, TargetCalories);
					mADProgramLoadSeekBar.setStart();
				}
				
				mADFunction.Start();
				
				// Schedules the first tick at once and then every 500 ms; the timer thread only
				// posts work to the main thread.
				if (mRefreshUI2 == null) {
					mRefreshUI2 = new Timer();
					mRefreshUI2.schedule(new RefreshUI2(), 0, 500);
				}
				
		        // Swaps the icons to their running images and hides the target buttons, so targets
		        // cannot be changed once the session has begun.
		        mTimeIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_center_s);    
		        mTimeButton.setVisibility(View.INVISIBLE);
		        mDistanceButton.setVisibility(View.INVISIBLE);
		        mCaloriesButton.setVisibility(View.INVISIBLE);
				// All three stay disabled until a later tick of UpdateUI2 sees the new status and
				// re-enables the right pair, which keeps a second tap from landing mid-transition.
				PauseButton.setEnabled(false);
				StartButton.setEnabled(false);	
				StopButton.setEnabled(false);
		        mDistanceIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_route_plan_night);
		        mCaloriesIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_route_detail); 
		        mSpeedIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_speed_2); 
			}
		});

		PauseButton.setOnClickListener(new OnClickListener() {
			// Pauses the console and disables all buttons; UpdateUI2 enables Start and Stop once
			// the status reads 1. The icons return to their idle images.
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

		StopButton.setOnClickListener(new OnClickListener() {
			// Order matters: the console is stopped before saveData stores the last cached
			// readings and finishes the screen, and the link is dropped only after the record is
			// written.
			public void onClick(View arg0) {
				StartButton.setEnabled(false);
				PauseButton.setEnabled(false);	
				StopButton.setEnabled(false);	
				mADFunction.Stop();
				saveData();
				mADFunction.iConsoleDisconnect();
				
			}
		});

        mTimeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
		        TimeDialog();
			}
		});

        mDistanceButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
		         DistanceDialog();
			}
		});

        mCaloriesButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
		        CaloriesDialog();
			}
		});

		// The load bar needs the background's measured size, so its setup waits for a layout pass.
		mDotBackground = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.ADProgramLoadSeekBar_background);

		mDotBackground.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				
				// The test reads mBikeLine, which is assigned further down in onCreate; layout
				// passes run only after onCreate returns, so the field is set by then. Until that
				// view has a nonzero width the listener stays attached and tries again on the next
				// pass.
				if (mBikeLine.getMeasuredWidth() != 0) {
					dotBackgroundWidth = mDotBackground.getMeasuredWidth();
					dotBackgroundHeight = mDotBackground.getMeasuredHeight();

					mDotBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this); // remove listener

					// get seekbar view
					mADProgramLoadSeekBar = (ADProgramLoadSeekBar) findViewById(com.cynovia.iconsoleplusforphone.R.id.ADProgramLoadSeekBar);
					// The bar's progress is an offset added to the table load, ranging 0 to
					// MaxLoad; setProgram receives the profile and the measured size to lay out
					// the 20 segments.
					mADProgramLoadSeekBar.setMax(ADSportData.MaxLoad);
					mADProgramLoadSeekBar.setProgram(ADSportData.MaxLoad, profile, dotBackgroundWidth, dotBackgroundHeight);
					mADProgramLoadSeekBar.setProgress(0);
		    		mADProgramLoadSeekBar.setTheProgress(0);
					// Attached after the progress is reset to zero, so those initial calls do not
					// reach yourListener, which also ignores changes unless a touch is in
					// progress.
					mADProgramLoadSeekBar.setOnSeekBarChangeListener(new yourListener());
				   
				}
	}

		});

		mBikeAnim.setDrawingCacheEnabled(true);
		// The first leg starts with this background, and mAnimationListener loads the other one
		// for the return leg and this one again after it, so the two legs alternate backgrounds.
		mBikeAnim.setBackgroundResource(R.anim.nsdk_anim_cycle_interpolator);
		mBikeAnimationDrawable = (AnimationDrawable) mBikeAnim.getBackground();
		mBikeLine = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.bike_imageview_line);
		

		
		// Builds the two bike legs once the line view is wider than 30 dp. Each leg travels the
		// line width less 30 dp: at density 2 and a 600 px line, getPx(30) is 60, so the bike
		// moves 540 px left and 540 px back. Repeat count 0 makes each leg end so
		// mAnimationListener can swap legs, and fill-after holds the end position between them.
		mBikeLine.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(mBikeLine.getMeasuredWidth()>getPx(30))
				{
					lineWidth = mBikeLine.getMeasuredWidth()-getPx(30);
					mBikeLine.getViewTreeObserver().removeGlobalOnLayoutListener(this); // remove listener
					mBikeAnimation1 = new  ADTranslateAnim(0, -lineWidth, 0, 0);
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
			        // The leftward leg runs first; UpdateUI2 reads mBikeAnimation and both legs
			        // once cadence appears, so they must exist by then.
			        mBikeAnimation = mBikeAnimation1;
				}
				
			}
		});
		
	}
    /**
     * Converts density-independent pixels to pixels, adding 0.5 before the cast so the result
     * rounds to nearest; e.g. 30 dp at density 2.625 is 78.75, plus 0.5 is 79.25, giving 79.
     */
    public int getPx(int dimensionDp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dimensionDp * density + 0.5f);
    }
    
	/**
	 * The empty body keeps Back from closing the screen, so the session leaves through saveData,
	 * which starts the summary and calls finish.
	 */
	@Override
	public void onBackPressed() {
	}

    /**
     * Opens the time target dialog. TimeNumber2 looks its views up in mTimeSetDialog, so the field
     * is assigned and its content set before the call. The arc sweeps 12 degrees per minute, e.g.
     * 20 minutes draws 240, and 31 minutes or more draws the full 360. The dial picture, matrix
     * and click sound are shared with the other two dialogs, and the confirm tap copies the target
     * to the main screen.
     */
    private void TimeDialog() {
        mTimeSetDialog = new Dialog(this,R.color.nsdk_color_download_suspend); 
        mTimeSetDialog.setContentView(com.cynovia.iconsoleplusforphone.R.layout.adprogram_timeset_dialog);

        // get layout views
        mADArcImageView = (ADArcImageView) mTimeSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.circleimageView);
        dialer = (ImageView) mTimeSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.imageViewbutton);
        final View mTextView = mTimeSetDialog.findViewById(com.cynovia.cyapi.R.id.textView1);
        TimeNumber2(TargetTime, 0);
        if(TargetTime < 31)
        {
        	mADArcImageView.setDraw(TargetTime*12);
        }
        else
        {
        	mADArcImageView.setDraw(360);
        }

        
        // Shown before the size listener is added; the first layout of the new dial then fires
        // that listener.
        mTimeSetDialog.show();
        mTimeSetDialog.getWindow().setGravity(Gravity.FILL);


        // Decoded only once per process, since the field is static; all three dialogs use the same
        // picture.
        if (imageOriginal == null)
            imageOriginal = BitmapFactory.decodeResource(getResources(),com.cynovia.iconsoleplusforphone.R.drawable.program_selected_03);

        // Resetting drops the rotation left by the previous dialog before the new dial is
        // centered.
        if (matrix == null)
            matrix = new Matrix();
        else
            matrix.reset();

        // Created by whichever dialog opens first and kept until onDestroy releases it.
        if (soundPool == null)
        {
            soundPool = new SoundPool(100, AudioManager.STREAM_SYSTEM, 0);
            clickSoundId = soundPool.load(this, R.dimen.activity_horizontal_margin, 1);
        }

        // A new array per dialog, so quadrant marks from an earlier dial do not carry over.
        quadrantTouched = new boolean[5];

        allowRotating = true;
        
        // A new listener object whose value3 copies TargetTime at creation, so the dial counts
        // from the current target.
        dialer.setOnTouchListener(new SetTimeOnTouchListener());
        // Zeroing the height makes the layout listener below measure this dialog's dial even when
        // an earlier dialog left sizes behind.
        dialerHeight = 0;


        dialer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The sizes are captured on the first layout of each dialog's dial, and later layout
            // passes skip this block.
            if (dialerHeight == 0 || dialerWidth == 0)
            {
                dialerHeight = dialer.getHeight();
                dialerWidth  = dialer.getWidth();

                Matrix resize = new Matrix();
                // Scales the picture to a square whose side is the dial's smaller dimension; e.g.
                // a 300 by 400 dial and a 600 by 600 picture use a factor of 0.5 on both axes,
                // giving 300 by 300.
                resize.postScale((float) Math.min(dialerWidth, dialerHeight) / (float) imageOriginal.getWidth(),
                                 (float) Math.min(dialerWidth, dialerHeight) / (float) imageOriginal.getHeight());
                imageScaled = Bitmap.createBitmap(imageOriginal, 0, 0, imageOriginal.getWidth(), imageOriginal.getHeight(), resize, false);

                // Translate the dial picture so its center lays on the center of the view

                float translateX = dialerWidth / 2 - imageScaled.getWidth() / 2;
                // With that example the offsets use integer division: 300/2 - 150 is 0 and 400/2 -
                // 150 is 50, which centers the square vertically.
                float translateY = dialerHeight / 2 - imageScaled.getHeight() / 2;
                matrix.postTranslate(translateX, translateY);
                dialer.setImageBitmap(imageScaled);
                dialer.setImageMatrix(matrix);
            }
        	}
        });

        // Confirm: the main time bar gets a maximum of the target in seconds, e.g. 20 minutes
        // gives 1200, and starts full; UpdateUI2 then sets its progress to the console clock on
        // each tick.
        mTextView.setOnClickListener(new OnClickListener(){
        public void onClick(View arg0) {
		        	mTimeSeekBar.setMax(TargetTime*60);
		    		mTimeSeekBar.setProgress(TargetTime*60);
		            TimeNumber(TargetTime, 0);
		            mTimeSetDialog.dismiss();
			}
        });
    }

	/**
	 * Runs on the timer's background thread and only posts UpdateUI2 to the main thread, because
	 * UpdateUI2 changes views.
	 */
	public class RefreshUI2 extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UpdateUI2();
				}
			});
		}
	}

	/**
	 * Ends the session at most once per screen: stores one row, opens the workout summary with
	 * matching figures and closes this screen. The stored values depend on which targets are
	 * nonzero; with a target the reading is subtracted from it to get the amount done, without one
	 * the reading is stored as is. Imperial distances are multiplied by 1.609344 first, so rows
	 * hold kilometers.
	 */
	private void saveData()
	{
		// The check and the set sit in one lock on the class object, so only the first caller gets
		// past it.
		synchronized (ADProgramPage.class)
		{
			if( bDataSaved )
				return;
			bDataSaved = true;
		}

		// Cancelling ends further ticks; a tick already posted may still run UpdateUI2, and any
		// saveData call it makes returns at the flag.
		if (mRefreshUI2 != null)
			mRefreshUI2.cancel();
		mRefreshUI2 = null;

		// A session stopped before the clock moved is stored as one second, which keeps the speed
		// divisions below from dividing by zero.
		if( mTimeMinute == 0 && mTimeSecond == 0 )
			mTimeSecond = 1;

		// The adapter is opened for this one write and closed after the branch that stores the
		// row.
		mADDatabaseAdapter = new ADDatabaseAdapter(this);
		mADDatabaseAdapter.open();
		
		// Date and end time are taken at save time, not when the console stopped; the end time
		// pattern ends in a space, unlike the start time pattern.
		Date date = new Date(System.currentTimeMillis());   
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd"); 
		String mDate = sdf.format(date); 

		Date now = new Date();
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm ");
		mEndTime = sdf2.format(now);
		// The preference code "0" stores Bike; any other value, including the empty default,
		// stores Elliptical.
		if(mMachineTypeString.equals("0"))
		{
			mMachineTypeString = "Bike";
		}
		else
		{
			mMachineTypeString = "Elliptical";
		}

			
		// All three targets set: done time is target seconds minus the clock reading. E.g. a 30
		// minute target with the clock at 12:15 gives 1800 - 735 = 1065 s, stored as "17" and
		// "45". Speed is distance times 3600 over seconds: 5 km over 1065 s is about 16.9 per
		// hour.
		if(TargetTime!=0 && TargetDistance!=0 && TargetCalories!=0)
		{
			int time = (TargetTime*60)-((mTimeMinute*60)+mTimeSecond);
			if( time == 0 )
				time = 1;
			float distance = (float) (TargetDistance-mDistance);
			int calories = TargetCalories-mCalories;
			if(mUnit.equals("Imperial"))
			{
				// Converts the done distance to kilometers before both the distance and the speed
				// use it.
				distance = (float) (distance*1.609344f);
				mADDatabaseAdapter.createSportData(mMachineTypeString, mDate, mStartTime, mEndTime, String.valueOf(time/60), String.valueOf(time%60), distance, calories, (3600f/time)*distance);
			}
			else
			{
				mADDatabaseAdapter.createSportData(mMachineTypeString, mDate, mStartTime, mEndTime, String.valueOf(time/60), String.valueOf(time%60), distance, calories, (3600f/time)*distance);
			}
		}
		else if(TargetTime!=0 && TargetDistance!=0 && TargetCalories==0)
		{
			// Time and distance targets only: calories are stored as read, while time and distance
			// use target minus reading.
			int time = (TargetTime*60)-((mTimeMinute*60)+mTimeSecond);
			if( time == 0 )
				time = 1;
			float distance = (float) (TargetDistance-mDistance);
			if(mUnit.equals("Imperial"))
			{
				distance = (float) (distance*1.609344f);
				mADDatabaseAdapter.createSportData(mMachineTypeString, mDate, mStartTime, mEndTime, String.valueOf(time/60), String.valueOf(time%60), distance, mCalories, distance*(3600f/time));
			}
			else
			{
				mADDatabaseAdapter.createSportData(mMachineTypeString, mDate, mStartTime, mEndTime, String.valueOf(time/60), String.valueOf(time%60), distance, mCalories, distance*(3600f/time));
			}
		}
		else if(TargetTime!=0 && TargetDistance==0 && TargetCalories!=0)
		{
			// Time and calorie targets: distance is stored as read, converted to kilometers for
			// imperial units, and speed comes from that distance over the done time.
			int time = (TargetTime*60)-((mTimeMinute*60)+mTimeSecond);
			if( time == 0 )
				time = 1;
			int calories = TargetCalories-mCalories;
			if(mUnit.equals("Imperial"))
			{
				mADDatabaseAdapter.createSportData(mMachineTypeString, mDate, mStartTime, mEndTime, String.valueOf(time/60), String.valueOf(time%60), (float) (mDistance*1.609344f), calories, (float) (mDistance*1.609344f*(3600f/time)));
			}
			else
			{
				mADDatabaseAdapter.createSportData(mMachineTypeString, mDate, mStartTime, mEndTime, String.valueOf(time/60), String.valueOf(time%60), (float) mDistance, calories, (float) (mDistance*(3600f/time)));
			}
		}
		else if(TargetTime!=0 && TargetDistance==0 && TargetCalories==0)
		{
			// Time target only: abs keeps the stored time positive if the clock reads above the
			// target, and with no calorie target abs(0 - mCalories) is just the reading.
			int time = Math.abs((TargetTime*60)-((mTimeMinute*60)+mTimeSecond));
			if( time == 0 )
				time = 1;
			int calories = Math.abs(TargetCalories-mCalories);
			if(mUnit.equals("Imperial"))
			{
				mADDatabaseAdapter.createSportData(mMachineTypeString, mDate, mStartTime, mEndTime, String.valueOf(time/60), String.valueOf(time%60), (float) (mDistance*1.609344f), calories, (float) (mDistance*1.609344f*(3600f/time)));
			}
			else
			{
				mADDatabaseAdapter.createSportData(mMachineTypeString, mDate, mStartTime, mEndTime, String.valueOf(time/60), String.valueOf(time%60), (float) mDistance, calories, (float) (mDistance*(3600f/time)));
			}
		}
		else if(TargetTime==0 && TargetDistance!=0 && TargetCalories!=0)
		{
			// No time target: the clock value is stored as read and also divides the speed, while
			// distance and calories are target minus reading.
			float distance = (float) (TargetDistance-mDistance);
			int calories = TargetCalories-mCalories;
			if(mUnit.equals("Imperial"))
			{
				distance = (float) (distance*1.609344f);
				mADDatabaseAdapter.createSportData(mMachineTypeString, mDate, mStartTime, mEndTime, String.valueOf(mTimeMinute), String.valueOf(mTimeSecond), distance, calories, (3600f/((mTimeMinute*60)+mTimeSecond))*distance);
			}
			else
			{
				mADDatabaseAdapter.createSportData(mMachineTypeString, mDate, mStartTime, mEndTime, String.valueOf(mTimeMinute), String.valueOf(mTimeSecond), distance, calories, (3600f/((mTimeMinute*60)+mTimeSecond))*distance);
			}
		}
		else
		{
			// No time target: the console clock counts elapsed time and is stored as read. A set
			// distance or calorie target is subtracted as in the other branches.
			float distance = (float) Math.abs(TargetDistance-mDistance);
			int calories = Math.abs(TargetCalories-mCalories);
			if(mUnit.equals("Imperial"))
				distance = (float) (distance*1.609344f);
			mADDatabaseAdapter.createSportData(mMachineTypeString, mDate, mStartTime, mEndTime, String.valueOf(mTimeMinute), String.valueOf(mTimeSecond), distance, calories, (3600f/((mTimeMinute*60)+mTimeSecond))*distance);
		}
		
		mADDatabaseAdapter.close();


		// The summary gets the same time rule as the rows but without the abs or the bump to one
		// second, and it receives the absolute distance in kilometers and absolute calories, so
		// with no target those are just the readings.
		Intent mIntentADWorkoutSummary = new Intent(ADProgramPage.this, ADWorkoutSummary.class);
		Bundle mBundle = new Bundle();
		if(TargetTime != 0)
		{
			int time = (TargetTime*60)-((mTimeMinute*60)+mTimeSecond);
			mBundle.putInt("Time_Minute", time/60);
			mBundle.putInt("Time_Second", time%60);
		}
		else
		{
			mBundle.putInt("Time_Minute", mTimeMinute);
			mBundle.putInt("Time_Second", mTimeSecond);
		}
		if(mUnit.equals("Imperial"))
			mBundle.putDouble("Distance", Math.abs(Double.valueOf((TargetDistance-mDistance)* 1.6093440055847168)));
		else
			mBundle.putDouble("Distance", Math.abs(TargetDistance-mDistance));
		mBundle.putInt("Calories", Math.abs(TargetCalories-mCalories));
		mIntentADWorkoutSummary.putExtras(mBundle);
		// finish closes this screen after the summary is started, so Back from the summary does
		// not return to the ended session.
		startActivity(mIntentADWorkoutSummary);
		finish();
		System.gc();
	}

	/**
	 * Same structure as TimeDialog for distance: the arc sweeps 30 degrees per unit, e.g. 5 units
	 * draws 150, and 13 or more draws the full circle. The confirm tap sizes the bar in tenths to
	 * match the Distance*10 progress that UpdateUI2 writes.
	 */
	private void DistanceDialog() {
		mDistanceSetDialog = new Dialog(this,R.color.nsdk_color_download_suspend); 
		mDistanceSetDialog.setContentView(com.cynovia.iconsoleplusforphone.R.layout.adprogram_distanceset_dialog);

	    // get layout views
	    mADArcImageView = (ADArcImageView) mDistanceSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.circleimageView);
	    dialer = (ImageView) mDistanceSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.imageViewbutton);
	    TextView mTextView = (TextView) mDistanceSetDialog.findViewById(com.cynovia.cyapi.R.id.textView1);
	    DistanceNumber2(TargetDistance);
	    
        if(TargetDistance < 13)
        {
        	mADArcImageView.setDraw(TargetDistance*30); 
        }
        else
        {
        	mADArcImageView.setDraw(360);
        }
	    
	    mDistanceSetDialog.show();
	    mDistanceSetDialog.getWindow().setGravity(Gravity.FILL);
	    if (imageOriginal == null)
	        imageOriginal = BitmapFactory.decodeResource(getResources(),com.cynovia.iconsoleplusforphone.R.drawable.program_selected_03);

	    if (matrix == null)
	        matrix = new Matrix();
	    else
	        matrix.reset();

	    if (soundPool == null)
	    {
	        soundPool = new SoundPool(100, AudioManager.STREAM_SYSTEM, 0);
	        clickSoundId = soundPool.load(this, R.dimen.activity_horizontal_margin, 1);
	    }

	    quadrantTouched = new boolean[5];

	    allowRotating = true;
	    
	    dialer.setOnTouchListener(new SetDistanceOnTouchListener());
	    dialerHeight = 0;
	    
        dialer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (dialerHeight == 0 || dialerWidth == 0)
                {
                    dialerHeight = dialer.getHeight();
                    dialerWidth  = dialer.getWidth();

                    Matrix resize = new Matrix();
                    resize.postScale((float) Math.min(dialerWidth, dialerHeight) / (float) imageOriginal.getWidth(),
                                     (float) Math.min(dialerWidth, dialerHeight) / (float) imageOriginal.getHeight());
                    imageScaled = Bitmap.createBitmap(imageOriginal, 0, 0, imageOriginal.getWidth(), imageOriginal.getHeight(), resize, false);

                    // Translate the dial picture so its center lays on the center of the view

                    float translateX = dialerWidth / 2 - imageScaled.getWidth() / 2;
                    float translateY = dialerHeight / 2 - imageScaled.getHeight() / 2;
                    matrix.postTranslate(translateX, translateY);
                    dialer.setImageBitmap(imageScaled);
                    dialer.setImageMatrix(matrix);
                }
            	}
            });
	    
	    mTextView.setOnClickListener(new OnClickListener(){

	        public void onClick(View arg0) {
	        	// E.g. a target of 8 gives a maximum of 80, and a later reading of 3.4 shows as
	        	// progress 34.
	        	mDistanceSeekBar.setMax(TargetDistance*10);
	    		mDistanceSeekBar.setProgress(TargetDistance*10);
	            DistanceNumber(TargetDistance);
	            mDistanceSetDialog.dismiss();
		    }
	    });
	}

	/**
	 * Same structure for calories: the arc sweeps 3 degrees per calorie, e.g. 45 draws 135, and
	 * 121 or more draws the full circle. The bar's maximum is the target itself because UpdateUI2
	 * writes the calorie reading unscaled.
	 */
	private void CaloriesDialog() {
	    mCaloriesSetDialog = new Dialog(this,R.color.nsdk_color_download_suspend); 
	    mCaloriesSetDialog.setContentView(com.cynovia.iconsoleplusforphone.R.layout.adprogram_caloriesset_dialog);

	    // get layout views
	    mADArcImageView = (ADArcImageView) mCaloriesSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.circleimageView);
	    dialer = (ImageView) mCaloriesSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.imageViewbutton);
	    final View mTextView = mCaloriesSetDialog.findViewById(com.cynovia.cyapi.R.id.textView1);
	    CaloriesNumber2(TargetCalories);
	    if(TargetCalories < 121)
	    {
	    	mADArcImageView.setDraw(TargetCalories*3); 
	    }
	    else
	    {
	    	mADArcImageView.setDraw(360);
	    }

	    	mCaloriesSetDialog.show();
	    	mCaloriesSetDialog.getWindow().setGravity(Gravity.FILL);
	    if (imageOriginal == null)
	        imageOriginal = BitmapFactory.decodeResource(getResources(),com.cynovia.iconsoleplusforphone.R.drawable.program_selected_03);

	    if (matrix == null)
	        matrix = new Matrix();
	    else
	        matrix.reset();

	    if (soundPool == null)
	    {
	        soundPool = new SoundPool(100, AudioManager.STREAM_SYSTEM, 0);
	        clickSoundId = soundPool.load(this, R.dimen.activity_horizontal_margin, 1);
	    }

	    quadrantTouched = new boolean[5];

	    allowRotating = true;
	    
	    dialer.setOnTouchListener(new SetCaloriesOnTouchListener());
	    dialerHeight = 0;
	    
        dialer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (dialerHeight == 0 || dialerWidth == 0)
                {
                    dialerHeight = dialer.getHeight();
                    dialerWidth  = dialer.getWidth();

                    Matrix resize = new Matrix();
                    resize.postScale((float) Math.min(dialerWidth, dialerHeight) / (float) imageOriginal.getWidth(),
                                     (float) Math.min(dialerWidth, dialerHeight) / (float) imageOriginal.getHeight());
                    imageScaled = Bitmap.createBitmap(imageOriginal, 0, 0, imageOriginal.getWidth(), imageOriginal.getHeight(), resize, false);

                    // Translate the dial picture so its center lays on the center of the view

                    float translateX = dialerWidth / 2 - imageScaled.getWidth() / 2;
                    float translateY = dialerHeight / 2 - imageScaled.getHeight() / 2;
                    matrix.postTranslate(translateX, translateY);
                    dialer.setImageBitmap(imageScaled);
                    dialer.setImageMatrix(matrix);
                }
            	}
            });
	    
	    mTextView.setOnClickListener(new OnClickListener(){

	    	public void onClick(View arg0) {
	        	mCaloriesSeekBar.setMax(TargetCalories);
	    		mCaloriesSeekBar.setProgress(TargetCalories);
	            CaloriesNumber(TargetCalories);
	            mCaloriesSetDialog.dismiss();
		    }
	    });
	}

	/**
	 * Turns dial drags into minute steps. Angles from getAngle run 0 to 360 counterclockwise from
	 * the right, and each 12 degree band is one step, 30 per turn. When the band number falls the
	 * target rises by one, capped at 99; when it rises the target falls by one, floored at 0. Each
	 * crossing into a new 60 degree sector plays a click.
	 */
	private class SetTimeOnTouchListener implements OnTouchListener {

	   /**
	    * Angle of the previous event, so each move rotates the picture by the change since then.
	    */
	   private double startAngle;
	   /**
	    * value holds the last 60 degree sector, value2 the last 12 degree band, value3 the working
	    * target. value2 starts at 1, so the first move counts as one step toward wherever its band
	    * lies from 1.
	    */
	   int value = 0;
	   int value2 = 1;
	   int value3 = TargetTime;

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        switch (event.getAction())
	        {
	            case MotionEvent.ACTION_DOWN:
	                for (int i = 0; i < quadrantTouched.length; i++)
	                    quadrantTouched[i] = false;

	                allowRotating = false;
	                startAngle = getAngle(event.getX(), event.getY());
	                break;

	            case MotionEvent.ACTION_MOVE:
	                double currentAngle = getAngle(event.getX(), event.getY());
	                int nicks = (int) (Math.signum(currentAngle) * Math.floor(Math.abs(currentAngle) / 60));
	                // E.g. a drag from 100 degrees (band 8) to 95 degrees (band 7) makes value2
	                // greater than nicks2, which adds a minute; moving back to 100 removes it.
	                int nicks2 = (int) (Math.signum(currentAngle) * Math.floor(Math.abs(currentAngle) / 12));
	                if (value != nicks)
	                {
	                    // The 10 ms sleep holds the main thread briefly after each click.
	                    soundPool.play(clickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
	                    SystemClock.sleep(10);
	                    value = nicks;
	                }
	                if (value2 != nicks2 && value2 > nicks2)
	                {
	                	// At the cap the band is still recorded, so further turning that way
	                	// changes nothing until the direction reverses.
	                	if(value3 < 99)
	                	{
		                    value3 = value3+1;
	                    	TimeNumber2(value3, 0);
	                    	TargetTime = value3;
	                	}
	                    value2 = nicks2;
	                }
		            else if (value2 != nicks2 && value2 < nicks2)
			        {
		            	if(value3 > 0)
		            	{
			            	value3 = value3-1;
			            	TimeNumber2(value3, 0);
		                	TargetTime = value3;
		            	}
			                value2 = nicks2;
			        }
	                
	                // Above 30 the arc is left as last drawn; TimeDialog draws the full circle for
	                // such values when reopened.
	                if(value3 < 31)
	                {
	                	mADArcImageView.setDraw(value3*12);
	                }
	                
	                System.out.println("nicks2: "+nicks2);
	                System.out.println("value2: "+value2);
	                System.out.println("value3: "+value3);
	                // Passing the previous minus the current angle turns the picture with the
	                // finger: a clockwise drag lowers the angle, gives a positive value, and
	                // postRotate turns clockwise on screen.
	                rotateDialer((float) (startAngle - currentAngle));
	                
	                startAngle = currentAngle;
	                break;
	        }
	        
	        
	        // Touch coordinates are shifted to the dial center with y flipped upward before
	        // choosing the quadrant, matching getAngle.
	        quadrantTouched[getQuadrant(event.getX() - (dialerWidth / 2), dialerHeight - event.getY() - (dialerHeight / 2))] = true;

	        return true;
	    }
	}
	/**
	 * Same scheme as the time dial with 30 degree bands, 12 steps per turn, a cap of 99, and the
	 * arc drawn at 30 degrees per unit up to 12.
	 */
	private class SetDistanceOnTouchListener implements OnTouchListener {

	   private double startAngle;
	   int value = 0;
	   int value2 = 1;
	   int value3 = TargetDistance;

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        switch (event.getAction())
	        {
	            case MotionEvent.ACTION_DOWN:
	                for (int i = 0; i < quadrantTouched.length; i++)
	                    quadrantTouched[i] = false;

	                allowRotating = false;
	                startAngle = getAngle(event.getX(), event.getY());
	                break;

	            case MotionEvent.ACTION_MOVE:
	                double currentAngle = getAngle(event.getX(), event.getY());
	                int nicks = (int) (Math.signum(currentAngle) * Math.floor(Math.abs(currentAngle) / 60));
	                // getAngle returns 0 to 360, so no abs is needed here; e.g. 95 degrees is band
	                // 3.
	                int nicks2 = (int) (Math.signum(currentAngle) * Math.floor(currentAngle / 30));
	                if (value != nicks)
	                {
	                    soundPool.play(clickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
	                    SystemClock.sleep(10);
	                    value = nicks;
	                }
	                if (value2 != nicks2 && value2 > nicks2)
	                {
	                	if(value3 < 99)
	                	{
		                    value3 = value3+1;
	                    	DistanceNumber2(value3);
	                    	TargetDistance = value3;
	                	}
	                    value2 = nicks2;
	                }
		            else if (value2 != nicks2 && value2 < nicks2)
			        {
		            	if(value3 > 0)
		            	{
			            	value3 = value3-1;
			            	DistanceNumber2(value3);
			            	TargetDistance = value3;
		            	}
			                value2 = nicks2;
			        }
	                
	                if(value3 < 13)
	                {
	                	mADArcImageView.setDraw(value3*30);
	                }
	                
	                System.out.println("nicks2"+nicks2);
	                System.out.println("value3"+value3);
	                rotateDialer((float) (startAngle - currentAngle));
	                
	                startAngle = currentAngle;
	                break;
	        }
	        
	        
	        quadrantTouched[getQuadrant(event.getX() - (dialerWidth / 2), dialerHeight - event.getY() - (dialerHeight / 2))] = true;

	        return true;
	    }
	}

	/**
	 * Same scheme with 3 degree bands, 120 steps per turn, a cap of 999, and the arc at 3 degrees
	 * per calorie up to 120.
	 */
	private class SetCaloriesOnTouchListener implements OnTouchListener {

	   private double startAngle;
	   int value = 0;
	   int value2 = 1;
	   int value3 = TargetCalories;

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        switch (event.getAction())
	        {
	            case MotionEvent.ACTION_DOWN:
	                for (int i = 0; i < quadrantTouched.length; i++)
	                    quadrantTouched[i] = false;

	                allowRotating = false;
	                startAngle = getAngle(event.getX(), event.getY());
	                break;

	            case MotionEvent.ACTION_MOVE:
	                double currentAngle = getAngle(event.getX(), event.getY());
	                int nicks = (int) (Math.signum(currentAngle) * Math.floor(Math.abs(currentAngle) / 60));
	                // E.g. 100 degrees is band 33 and 97 degrees is band 32; dropping from one to
	                // the other adds a calorie.
	                int nicks2 = (int) (Math.signum(currentAngle) * Math.floor(currentAngle / 3));
	                if (value != nicks)
	                {
	                    soundPool.play(clickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
	                    SystemClock.sleep(10);
	                    value = nicks;
	                }
	                if (value2 != nicks2 && value2 > nicks2)
	                {
	                	if(value3 < 999)
	                	{
		                    value3 = value3+1;
	                    	CaloriesNumber2(value3);
	                    	TargetCalories = value3;
	                	}
	                    value2 = nicks2;
	                }
		            else if (value2 != nicks2 && value2 < nicks2)
			        {
		            	if(value3 > 0)
		            	{
			            	value3 = value3-1;
			            	CaloriesNumber2(value3);
			            	TargetCalories = value3;
		            	}
			                value2 = nicks2;
			        }
	                
	                if(value3 < 121)
	                { 
	                	mADArcImageView.setDraw(value3*3); 
	                }
	                System.out.println("nicks2"+nicks2);
	                System.out.println("value3"+value3);
	                rotateDialer((float) (startAngle - currentAngle));
	                
	                startAngle = currentAngle;
	                break;
	        }
	        
	        
	        quadrantTouched[getQuadrant(event.getX() - (dialerWidth / 2), dialerHeight - event.getY() - (dialerHeight / 2))] = true;

	        return true;
	    }
	}



	/**
	 * Adds the step to the shared matrix around the dial center, so rotations accumulate over the
	 * drag until a dialog resets the matrix.
	 */
	private void rotateDialer(float degrees) {
	    matrix.postRotate(degrees, dialerWidth / 2, dialerHeight / 2);
	    dialer.setImageMatrix(matrix);
	}

	/**
	 * Returns the touch angle in degrees, 0 to 360, counterclockwise from the positive x axis
	 * around the dial center. E.g. on a 200 by 200 dial a touch at (150,100) is 0, (100,50) is 90,
	 * (50,100) is 180 and (100,150) is 270.
	 */
	private double getAngle(double xTouch, double yTouch) {
	    double x = xTouch - (dialerWidth / 2d);
	    // Screen y grows downward, so y is flipped to make up positive before the quadrant test.
	    double y = dialerHeight - yTouch - (dialerHeight / 2d);

	    switch (getQuadrant(x, y)) {
	        case 1:
	            // asin gives only -90 to 90, so each quadrant maps it into its own 90 degree
	            // range; quadrant 1 uses it directly.
	            return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

	        case 2:
	        case  3:
	            // Quadrants 2 and 3 reflect around 180, giving 90 to 270.
	            return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

	        case 4:
	            // In quadrant 4 asin is negative, so adding 360 gives 270 to 360.
	            return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

	        // getQuadrant returns only 1 to 4, so this default is not reached.
	        default:
	            return 0;
	    }
	}

	/**
	 * Points on an axis go to the side counted as nonnegative: the origin and the positive x axis
	 * are 1, the negative x axis is 2, and the negative y axis is 4.
	 */
	private static int getQuadrant(double x, double y) {
	    if (x >= 0)
	        return y >= 0 ? 1 : 4;

	    else
	        return y >= 0 ? 2 : 3;
	}

	/**
	 * Picks the load row for a profile: a MaxLoad of 16 or 24 selects its table, any other value
	 * the 32 table. A profile outside 0 to 11 throws.
	 */
	private int[] getProgram(int MaxLoad, int ProgramFile){
		
		return MaxLoad==16?MaxLoad16[ProgramFile]:MaxLoad==24?MaxLoad24[ProgramFile]:MaxLoad32[ProgramFile];
	}
	/**
	 * One refresh tick on the main thread every 500 ms. It sets button states from the console
	 * status and, while the status is not 2, copies readings into the displays and cached fields,
	 * advances the program segment, sends the segment's load when it differs from the console's,
	 * starts or halts the animations with cadence and pulse, and ends the session after enough
	 * zero target readings.
	 */
	private void UpdateUI2() {

		// The clock test uses the values cached on the previous tick, so the buttons change one
		// tick after the console clock first moves.
		if(mTimeMinute + mTimeSecond > 0  && mADFunction.getSportStatus() ==0 )
		{
			PauseButton.setEnabled(true);
			StartButton.setEnabled(false);	
			StopButton.setEnabled(true);
		}
		if(mTimeMinute + mTimeSecond > 0 && mADFunction.getSportStatus() == 1 )
		{
			PauseButton.setEnabled(false);
			StartButton.setEnabled(true);	
			StopButton.setEnabled(true);
		}

		// Status 2 saves and leaves; the block below is skipped while the status still reads 2, so
		// no further commands go out on this tick.
		if(mTimeMinute + mTimeSecond > 0 && mADFunction.getSportStatus() == 2 )
		{
			PauseButton.setEnabled(false);
			StartButton.setEnabled(false);	
			StopButton.setEnabled(false);
			saveData();
		}

		if(mADFunction.getSportStatus() != 2){
			// The main readout shows the console clock as sent.
			TimeNumber(ADSportData.TimeMinute, ADSportData.TimeSecond);

			DistanceNumber(ADSportData.Distance);
			CaloriesNumber(ADSportData.Calories);

			HeartRateNumber(ADSportData.Pulse);

			WattNumber(ADSportData.Watt);

			RPMNumber(ADSportData.Rpm);

			SpeedNumber(ADSportData.Speed);

			// get current Time
			mTimeMinute = ADSportData.TimeMinute;
			// Cached here so saveData stores the last values seen on a tick even after the console
			// stops sending.
			mTimeSecond = ADSportData.TimeSecond;

			// get current Calories
			mCalories = ADSportData.Calories;

			// get current Distance
			mDistance = ADSportData.Distance;

			// show current load level
			if(mADProgramLoadSeekBar.getNowLoad() >= 0)
			{
				// Shows the table load for the current segment plus the bar's offset; e.g. MaxLoad
				// 16, profile 3, segment 8 gives 9, and an offset of 1 shows 10. A negative
				// segment, as at the very start of a timed run, shows segment 0 instead.
				LoadNumber(getProgram(ADSportData.MaxLoad, profile)[mADProgramLoadSeekBar.getNowLoad()]+mADProgramLoadSeekBar.getProgress());
			}
			else
			{
				LoadNumber(getProgram(ADSportData.MaxLoad, profile)[0]+mADProgramLoadSeekBar.getProgress());
			}
			
			// Cadence sets the bike speed: each leg lasts 400000 / rpm ms, e.g. 80 rpm gives 5000
			// ms. Zero cadence skips this block, which also keeps the divisions from dividing by
			// zero.
			if(ADSportData.Rpm != 0){
				mBikeAnimation1.setDuration(400000/ ADSportData.Rpm);
				mBikeAnimation2.setDuration(400000/ ADSportData.Rpm);
				// The cadence icon is rebuilt only after the first start, while it is running, and
				// when rpm/10 has changed; each of its three frames lasts 6000 / rpm ms, e.g. 60
				// rpm gives 100 ms.
				if(mRPM != ADSportData.Rpm/10 && frameAnimation.isRunning() && start != 0)
				{
					frameAnimation.stop();
					mRPMIcon.setBackgroundDrawable(null);
					frameAnimation = new AnimationDrawable();
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal), 6000/ ADSportData.Rpm);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night), 6000/ ADSportData.Rpm);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_search_space_night), 6000/ ADSportData.Rpm);
					frameAnimation.setOneShot(false);
					mRPMIcon.setBackgroundDrawable(frameAnimation);
					frameAnimation.start();
					mRPM = ADSportData.Rpm/10;
				}
			}

			// The heart icon is rebuilt while it runs and pulse/10 has changed; each of its four
			// frames lasts 8000 / pulse ms, e.g. 80 bpm gives 100 ms per frame and 400 ms per
			// cycle.
			if(ADSportData.Pulse != 0 && mPulse != ADSportData.Pulse/10 && frameAnimation2 != null && frameAnimation2.isRunning())
			{
				frameAnimation2.stop();
				mHeartRateIcon.setBackgroundDrawable(null);
				frameAnimation2 = new AnimationDrawable();
				frameAnimation2.addFrame(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night), 8000/ ADSportData.Pulse);
				frameAnimation2.addFrame(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_routeplan_horizontal), 8000/ ADSportData.Pulse);
				frameAnimation2.addFrame(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_routeplan_horizontal_night), 8000/ ADSportData.Pulse);
				frameAnimation2.addFrame(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_routeplan_horizontal), 8000/ ADSportData.Pulse);
				frameAnimation2.setOneShot(false);
				mHeartRateIcon.setBackgroundDrawable(frameAnimation2);
				frameAnimation2.start();
				mPulse = ADSportData.Pulse/10;
			}

			// Starts or resumes motion when the console status is 0, cadence is nonzero and the
			// bike frames are not running.
			if(mADFunction.getSportStatus() == 0 && ADSportData.Rpm != 0  && !mBikeAnimationDrawable.isRunning())
			{	

				if(start == 0){
					// runOnUiThread runs the block at once when called on the main thread, as
					// here, so pause is already 1 when the following statements run.
					this.runOnUiThread(new Runnable() {
					    @Override
					    public void run() {
			             mBikeAnimationDrawable.start();
			             mBikeAnim.startAnimation(mBikeAnimation);
			         	 pause = 1;
					    }
					});
					// The first start builds the cadence icon animation from the current cadence;
					// start then becomes nonzero so later starts take the resume branch.
					frameAnimation = new AnimationDrawable();
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal), 6000/ ADSportData.Rpm);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night), 6000/ ADSportData.Rpm);
					frameAnimation.addFrame(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_search_space_night), 6000/ ADSportData.Rpm);
					frameAnimation.setOneShot(false);
					mRPMIcon.setBackgroundDrawable(frameAnimation);
					frameAnimation.start();
					mRPM = ADSportData.Rpm/10;
					start++;
				}
				else if(pause == 0)
				{
				// Resume after a halt: restarts the frames, resumes the translation, and starts it
				// again if it never began or has already ended.
				pause = 1;
				frameAnimation.start();
				mBikeAnimationDrawable.start();
				mBikeAnimation.resume();
				
		        if(!mBikeAnimation.hasStarted() || mBikeAnimation.hasEnded())
		        {      
		        	mBikeAnim.startAnimation(mBikeAnimation);
		        }
				}
		     }
			
		    // Halts motion when the console is paused or cadence is zero, but only while it runs
		    // and is marked as moving, so the halt happens once per stop.
		    if((mADFunction.getSportStatus() == 1 || ADSportData.Rpm == 0) && (mBikeAnimationDrawable.isRunning()) && pause ==1)
		    {
		 	  pause = 0;
			  frameAnimation.stop();
			  mBikeAnimationDrawable.stop();
			  mBikeAnimation.pause();
		    }
				        

			// heart rate
			if(ADSportData.Pulse != 0 && (frameAnimation2 == null || !frameAnimation2.isRunning()) ){

				// A nonzero pulse with no running heart animation swaps the static heart for the
				// animated one and builds its frames from the pulse.
				mHeartRateIcon.setVisibility(View.VISIBLE);
				mHeartRateIcon2.setVisibility(View.INVISIBLE);
				frameAnimation2 = new AnimationDrawable();
				frameAnimation2.addFrame(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_routedetail_horizontal_night), 8000/ ADSportData.Pulse);
				frameAnimation2.addFrame(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_routeplan_horizontal), 8000/ ADSportData.Pulse);
				frameAnimation2.addFrame(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_routeplan_horizontal_night), 8000/ ADSportData.Pulse);
				frameAnimation2.addFrame(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_routeplan_horizontal), 8000/ ADSportData.Pulse);
				frameAnimation2.setOneShot(false);
				mHeartRateIcon.setBackgroundDrawable(frameAnimation2);
				frameAnimation2.start();
				mPulse = ADSportData.Pulse/10;
			}

			// Zero pulse shows the static heart; the animation is set to null so the next nonzero
			// pulse builds a new one in the block above.
			if(ADSportData.Pulse == 0){

				mHeartRateIcon2.setVisibility(View.VISIBLE);
				mHeartRateIcon.setVisibility(View.INVISIBLE);
				if(frameAnimation2 != null && frameAnimation2.isRunning()){
					frameAnimation2.stop();
					frameAnimation2 = null;
				}
			}

			// With a time target the run is split into 20 segments of TargetTime*3 seconds, one
			// twentieth of the target, and the index is 19 minus the clock's whole segments. E.g.
			// a 30 minute target uses 90 s segments: a clock of 30:00 gives 20 - 20 - 1 = -1,
			// 29:59 gives 0, and 0:30 gives 19.
			if(TargetTime !=0){		
				int k = 20 - (((ADSportData.TimeMinute*60)+ADSportData.TimeSecond)/(TargetTime*3)) - 1;
				mADProgramLoadSeekBar.setNowLoad(k);
				mADProgramLoadSeekBar.invalidate();
				mTimeSeekBar.setProgress((ADSportData.TimeMinute*60)+ADSportData.TimeSecond);
			}
			else
			{
				// Without a time target the bar is parked at 2 of 100 and disabled, and the
				// segment changes every two minutes of clock time, wrapping after 40 minutes;
				// seconds are ignored. E.g. minute 45 gives 2700/120 = 22, and 22 mod 20 is 2.
				mTimeSeekBar.setMax(100);
				mTimeSeekBar.setProgress(2);
				mTimeSeekBar.setEnabled(false);
				int k = (ADSportData.TimeMinute*60)/120;
				int l = k%20;
				mADProgramLoadSeekBar.setNowLoad(l);
				mADProgramLoadSeekBar.invalidate();
			}
				
			// While running, the load is resent on every tick until the console's reported Load
			// equals table value plus offset, so a command that did not take effect is tried
			// again.
			if(mADFunction.getSportStatus() == 0 && mADProgramLoadSeekBar.getNowLoad()>=0){
				if(getProgram(ADSportData.MaxLoad, profile)[mADProgramLoadSeekBar.getNowLoad()]+mADProgramLoadSeekBar.getProgress() != ADSportData.Load)
				{
					mADFunction.SetRideLoad(getProgram(ADSportData.MaxLoad, profile)[mADProgramLoadSeekBar.getNowLoad()]+mADProgramLoadSeekBar.getProgress());
				}
			}

			// A segment change sends the new load once and remembers the segment; segment 0 is
			// excluded here and is covered by the resend above while the status is 0.
			if(second != mADProgramLoadSeekBar.getNowLoad() &&mADProgramLoadSeekBar.getNowLoad()>0)
			{
				mADFunction.SetRideLoad(getProgram(ADSportData.MaxLoad, profile)[mADProgramLoadSeekBar.getNowLoad()]+mADProgramLoadSeekBar.getProgress());
				second = mADProgramLoadSeekBar.getNowLoad();
			}
			
			if(TargetDistance !=0){
				// Progress in tenths matches the maximum set in DistanceDialog, e.g. 3.4 becomes
				// 34.
				mDistanceSeekBar.setProgress((int)(ADSportData.Distance*10));
			}
			else
			{
				mDistanceSeekBar.setMax(100);
				mDistanceSeekBar.setProgress(2);
				mDistanceSeekBar.setEnabled(false);
			}

			// Calorie bar progress is the raw reading, matching CaloriesDialog's maximum.
			if(TargetCalories !=0){
				mCaloriesSeekBar.setProgress(ADSportData.Calories);
			}
			else
			{
				mCaloriesSeekBar.setMax(100);
				mCaloriesSeekBar.setProgress(2);
				mCaloriesSeekBar.setEnabled(false);
			}
			// Power icon bands: exactly 0, above 0 and below 50, 50 to below 90, 90 to below 180,
			// and 180 or more; a negative reading matches none and leaves the icon as it was.
			if(ADSportData.Watt == 0)
				mWattIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight);
			else if(ADSportData.Watt > 0 && ADSportData.Watt < 50)
				mWattIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight_s);
			else if(ADSportData.Watt >= 50 && ADSportData.Watt < 90)
				mWattIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_dest);
			else if(ADSportData.Watt >= 90 && ADSportData.Watt < 180)
				mWattIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_dest_s);
			else if(ADSportData.Watt >= 180)
				mWattIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_front);
			
			// Each set target whose reading is zero on this tick adds to second2; at exactly 20
			// the session is stopped, saved and disconnected, in the same order as the Stop
			// button.
			if(TargetTime != 0 && ADSportData.TimeMinute == 0 && ADSportData.TimeSecond == 0)
			{
				second2++;
				if(second2 == 20)
				{
					mADFunction.Stop();
					saveData();
					mADFunction.iConsoleDisconnect();
				}
			}
			if(TargetDistance != 0 && ADSportData.Distance == 0)
			{
				second2++;
				if(second2 == 20)
				{
					mADFunction.Stop();
					saveData();
					mADFunction.iConsoleDisconnect();
				}
			}

			if(TargetCalories != 0 && ADSportData.Calories == 0)
			{
				second2++;
				if(second2 == 20)
				{
					mADFunction.Stop();
					saveData();
					mADFunction.iConsoleDisconnect();
				}
			}
		}
	}

	/**
	 * Reacts to the user dragging the load bar: while a touch is active, each change shows the new
	 * load and, if the status is 0, sends it as the current segment's table value plus the new
	 * offset.
	 */
	private class yourListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			if (mOnStartTouch) {
				if (mADFunction.getSportStatus() == 0) {
					mADFunction.SetRideLoad(getProgram(ADSportData.MaxLoad,profile)[mADProgramLoadSeekBar.getNowLoad()] + mADProgramLoadSeekBar.getProgress());
				}
				LoadNumber(getProgram(ADSportData.MaxLoad,profile)[mADProgramLoadSeekBar.getNowLoad()] + mADProgramLoadSeekBar.getProgress());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mStratProgress = seekBar.getProgress();
			mOnStartTouch = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mOnStartTouch = false;
		}
	}

	/**
	 * Draws minutes and seconds as MM:SS on the main screen in white; the tens digit comes from
	 * the range branch and the units digit by subtracting its base. E.g. 7:05 shows 0, 7,
	 * separator, 0, 5. The view named 0100 holds the separator, 1000 the minute units and 10000
	 * the minute tens. Minutes above 99 or seconds above 59 leave those digits unchanged.
	 */
	private void TimeNumber(final int TimeMinute, final int TimeSecond) {

		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView0001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView0010);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView0100);
		ImageView mImageView10000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView1000);

		final int real_minute = TimeMinute;
		final int real_second = TimeSecond;


		mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[11]);      


		if(real_minute == 0)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[0]);              
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		}               
		else if (real_minute > 0 && real_minute < 10) 
		{   
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute]);         
		} 
		else if(real_minute > 9 && real_minute < 20)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-10]);
		}
		else if(real_minute > 19 && real_minute < 30)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-20]);
		}
		else if(real_minute > 29 && real_minute < 40)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-30]);
		}
		else if(real_minute > 39 && real_minute < 50)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-40]);
		}
		else if(real_minute > 49 && real_minute < 60)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-50]);
		}
		else if(real_minute > 59 && real_minute < 70)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-60]);
		}
		else if(real_minute > 69 && real_minute < 80)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-70]);
		}
		else if(real_minute > 79 && real_minute < 90)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-80]);
		}
		else if(real_minute > 89 && real_minute < 100)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-90]);
		}

		// second

		if(real_second == 0)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		}                       
		else if (real_second > 0 && real_second < 10) 
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[real_second]);              
		}
		else if(real_second > 9 && real_second < 20)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[real_second-10]);
		}
		else if(real_second > 19 && real_second < 30)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[real_second-20]);
		}
		else if(real_second > 29 && real_second < 40)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[real_second-30]);
		}
		else if(real_second > 39 && real_second < 50)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[real_second-40]);
		}
		else if(real_second > 49 && real_second < 60)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[real_second-50]);
		}

	}

	/**
	 * Draws a distance with one decimal in white. The value is scaled by ten and truncated; tmp1
	 * takes the last two digits (units and tenths) and tmp2 the digits above. E.g. 12.34 becomes
	 * 123, so tmp2 is 1 and tmp1 is 23; 3.7 becomes 37 with tmp2 0, which hides both upper views.
	 * Index 10 of the digit array goes on the view between groups.
	 */
	private void DistanceNumber(double Distance)
	{
		int DistanceInt1 = (int) (Distance*10);
		int tmp2 = 0;
		int tmp1 = 0;

		// The bounds choose the split: below 100 the scaled value is tmp1 alone, 100 to 999 gives
		// one upper digit, and 1000 or more gives two.
		if(DistanceInt1 > 99 && DistanceInt1 < 1000)
		{
			// Math.pow returns a double, so each quotient is cast back to int before % 10 takes
			// the digit; e.g. 123/10 is 12.3, cast to 12, mod 10 is 2.
			tmp1 = ((int)(DistanceInt1/Math.pow(10, 1))%10)*10+((int)(DistanceInt1/Math.pow(10, 0))%10);
			tmp2 = (int)(DistanceInt1/Math.pow(10, 2))%10;          	
		}
		else if(DistanceInt1 >= 1000)
		{
			tmp1 = ((int)(DistanceInt1/Math.pow(10, 1))%10)*10+((int)(DistanceInt1/Math.pow(10, 0))%10);
			tmp2 = ((int)(DistanceInt1/Math.pow(10, 3))%10)*10+((int)(DistanceInt1/Math.pow(10, 2))%10);          	
		}
		else if(DistanceInt1 < 100)
		{
			tmp1 = (int) (Distance*10);
		}

		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView0001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView0010);
		ImageView mImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView1000);

		mImageView.setImageBitmap(mBitmapsArrayWhiteNumber[10]);

		if(tmp1 == 0)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);           
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		}                       
		else if (tmp1 > 0 && tmp1 < 10) 
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);    
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1]);              
		}
		else if(tmp1 > 9 && tmp1 < 20)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-10]);
		}
		else if(tmp1 > 19 && tmp1 < 30)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-20]);
		}
		else if(tmp1 > 29 && tmp1 < 40)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-30]);
		}
		else if(tmp1 > 39 && tmp1 < 50)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-40]);
		}
		else if(tmp1 > 49 && tmp1 < 60)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-50]);
		}
		else if(tmp1 > 59 && tmp1 < 70)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-60]);
		}
		else if(tmp1 > 69 && tmp1 < 80)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-70]);
		}
		else if(tmp1 > 79 && tmp1 < 90)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-80]);
		}
		else if(tmp1 > 89 && tmp1 < 100)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-90]);
		}

		// Only the hundreds view is made visible for 1 to 9; the two-digit cases set images on
		// both upper views but leave their visibility as last set.
		if(tmp2 > 0 && tmp2 < 10)
		{
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2]);       
		}
		else if (tmp2 == 0)
		{
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
		}
		else if(tmp2 > 9 && tmp2 < 20)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-10]);
		}
		else if(tmp2 > 19 && tmp2 < 30)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-20]);
		}
		else if(tmp2 > 29 && tmp2 < 40)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-30]);
		}
		else if(tmp2 > 39 && tmp2 < 50)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-40]);
		}
		else if(tmp2 > 49 && tmp2 < 60)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-50]);
		}
		else if(tmp2 > 59 && tmp2 < 70)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-60]);
		}
		else if(tmp2 > 69 && tmp2 < 80)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-70]);
		}
		else if(tmp2 > 79 && tmp2 < 90)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-80]);
		}
		else if(tmp2 > 89 && tmp2 < 100)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-90]);
		}


	}

	/**
	 * Draws whole calories in white with the same split: tmp1 the last two digits, tmp2 the rest.
	 * E.g. 245 gives tmp2 2 and tmp1 45; 7 gives tmp1 7 and tmp2 0, which hides the tens and both
	 * upper views so only 7 shows.
	 */
	private void CaloriesNumber(int Calories1)
	{   

		int tmp2 = 0;
		int tmp1 = 0;

		if(Calories1 > 99 && Calories1 < 1000)
		{
			tmp1 = ((int)(Calories1/Math.pow(10, 1))%10)*10+((int)(Calories1/Math.pow(10, 0))%10);
			tmp2 = (int)(Calories1/Math.pow(10, 2))%10;  

		}
		else if(Calories1 >= 1000)
		{
			tmp1 = ((int)(Calories1/Math.pow(10, 1))%10)*10+((int)(Calories1/Math.pow(10, 0))%10);
			tmp2 = ((int)(Calories1/Math.pow(10, 3))%10)*10+((int)(Calories1/Math.pow(10, 2))%10);          	
		}
		else if(Calories1 < 100)
		{
			tmp1 = Calories1;
		}

		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView0001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView0010);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView1000);


		// The tens view is hidden only below 10 with nothing above, so 305 still shows 3, 0, 5.
		if(tmp1 < 10 && tmp2 <=0)
			mImageView0010.setVisibility(View.INVISIBLE);
		else
			mImageView0010.setVisibility(View.VISIBLE);

		if(tmp1 >= 0 && tmp1 < 10) 
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);              
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1]);
		}  

		else if(tmp1 > 9 && tmp1 < 20)
		{
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-10]);
		}
		else if(tmp1 > 19 && tmp1 < 30)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-20]);
		}
		else if(tmp1 > 29 && tmp1 < 40)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-30]);
		}
		else if(tmp1 > 39 && tmp1 < 50)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-40]);
		}
		else if(tmp1 > 49 && tmp1 < 60)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-50]);
		}
		else if(tmp1 > 59 && tmp1 < 70)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-60]);
		}
		else if(tmp1 > 69 && tmp1 < 80)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-70]);
		}
		else if(tmp1 > 79 && tmp1 < 90)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-80]);
		}
		else if(tmp1 > 89 && tmp1 < 100)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-90]);
		}
		else if(tmp1 == 100)
		{
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		}

		if(tmp2 > 0 && tmp2 < 10)
		{
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2]);       
		}
		else if(tmp2 > 9 && tmp2 < 20)
		{
			mImageView1000.setVisibility(View.VISIBLE);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-10]);
		}
		else if(tmp2 > 19 && tmp2 < 30)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-20]);
		}
		else if(tmp2 > 29 && tmp2 < 40)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-30]);
		}
		else if(tmp2 > 39 && tmp2 < 50)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-40]);
		}
		else if(tmp2 > 49 && tmp2 < 60)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-50]);
		}
		else if(tmp2 > 59 && tmp2 < 70)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-60]);
		}
		else if(tmp2 > 69 && tmp2 < 80)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-70]);
		}
		else if(tmp2 > 79 && tmp2 < 90)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-80]);
		}
		else if(tmp2 > 89 && tmp2 < 100)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-90]);
		}
		else if(tmp2 == 0)
		{
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same drawing as TimeNumber but into the views of mTimeSetDialog, which must exist with its
	 * content set before the call; the dial listener calls it on each minute step.
	 */
	private void TimeNumber2(final int TimeMinute, final int TimeSecond) {

		ImageView mImageView0001 = (ImageView) mTimeSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView0001);
		ImageView mImageView0010 = (ImageView) mTimeSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView0010);
		ImageView mImageView0100 = (ImageView) mTimeSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView);
		ImageView mImageView1000 = (ImageView) mTimeSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView0100);
		ImageView mImageView10000 = (ImageView) mTimeSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView1000);

		final int real_minute = TimeMinute;
		final int real_second = TimeSecond;


		mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[11]);      


		if(real_minute == 0)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[0]);              
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		}               
		else if (real_minute > 0 && real_minute < 10) 
		{   
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute]);         
		} 
		else if(real_minute > 9 && real_minute < 20)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-10]);
		}
		else if(real_minute > 19 && real_minute < 30)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-20]);
		}
		else if(real_minute > 29 && real_minute < 40)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-30]);
		}
		else if(real_minute > 39 && real_minute < 50)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-40]);
		}
		else if(real_minute > 49 && real_minute < 60)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-50]);
		}
		else if(real_minute > 59 && real_minute < 70)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-60]);
		}
		else if(real_minute > 69 && real_minute < 80)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-70]);
		}
		else if(real_minute > 79 && real_minute < 90)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-80]);
		}
		else if(real_minute > 89 && real_minute < 100)
		{
			mImageView10000.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[real_minute-90]);
		}

		// second

		if(real_second == 0)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		}                       
		else if (real_second > 0 && real_second < 10) 
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[real_second]);              
		}
		else if(real_second > 9 && real_second < 20)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[real_second-10]);
		}
		else if(real_second > 19 && real_second < 30)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[real_second-20]);
		}
		else if(real_second > 29 && real_second < 40)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[real_second-30]);
		}
		else if(real_second > 39 && real_second < 50)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[real_second-40]);
		}
		else if(real_second > 49 && real_second < 60)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[real_second-50]);
		}
	}

	/**
	 * Same as DistanceNumber but into mDistanceSetDialog's views, for the dial preview of a
	 * whole-unit target; e.g. 12 becomes 120, tmp2 1 and tmp1 20.
	 */
	private void DistanceNumber2(double Distance)
	{
		int DistanceInt1 = (int) (Distance*10);
		int tmp2 = 0;
		int tmp1 = 0;

		if(DistanceInt1 > 99 && DistanceInt1 < 1000)
		{
			tmp1 = ((int)(DistanceInt1/Math.pow(10, 1))%10)*10+((int)(DistanceInt1/Math.pow(10, 0))%10);
			tmp2 = (int)(DistanceInt1/Math.pow(10, 2))%10;          	
		}
		else if(DistanceInt1 >= 1000)
		{
			tmp1 = ((int)(DistanceInt1/Math.pow(10, 1))%10)*10+((int)(DistanceInt1/Math.pow(10, 0))%10);
			tmp2 = ((int)(DistanceInt1/Math.pow(10, 3))%10)*10+((int)(DistanceInt1/Math.pow(10, 2))%10);          	
		}
		else if(DistanceInt1 < 100)
		{
			tmp1 = (int) (Distance*10);
		}

		ImageView mImageView0001 = (ImageView) mDistanceSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView0001);
		ImageView mImageView0010 = (ImageView) mDistanceSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView0010);
		ImageView mImageView = (ImageView) mDistanceSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView);
		ImageView mImageView0100 = (ImageView) mDistanceSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView0100);
		ImageView mImageView1000 = (ImageView) mDistanceSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView1000);

		mImageView.setImageBitmap(mBitmapsArrayWhiteNumber[10]);

		if(tmp1 == 0)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);           
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		}                       
		else if (tmp1 > 0 && tmp1 < 10) 
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);    
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1]);              
		}
		else if(tmp1 > 9 && tmp1 < 20)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-10]);
		}
		else if(tmp1 > 19 && tmp1 < 30)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-20]);
		}
		else if(tmp1 > 29 && tmp1 < 40)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-30]);
		}
		else if(tmp1 > 39 && tmp1 < 50)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-40]);
		}
		else if(tmp1 > 49 && tmp1 < 60)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-50]);
		}
		else if(tmp1 > 59 && tmp1 < 70)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-60]);
		}
		else if(tmp1 > 69 && tmp1 < 80)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-70]);
		}
		else if(tmp1 > 79 && tmp1 < 90)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-80]);
		}
		else if(tmp1 > 89 && tmp1 < 100)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-90]);
		}

		if(tmp2 > 0 && tmp2 < 10)
		{
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2]);       
		}
		else if (tmp2 == 0)
		{
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
		}
		else if(tmp2 > 9 && tmp2 < 20)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-10]);
		}
		else if(tmp2 > 19 && tmp2 < 30)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-20]);
		}
		else if(tmp2 > 29 && tmp2 < 40)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-30]);
		}
		else if(tmp2 > 39 && tmp2 < 50)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-40]);
		}
		else if(tmp2 > 49 && tmp2 < 60)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-50]);
		}
		else if(tmp2 > 59 && tmp2 < 70)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-60]);
		}
		else if(tmp2 > 69 && tmp2 < 80)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-70]);
		}
		else if(tmp2 > 79 && tmp2 < 90)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-80]);
		}
		else if(tmp2 > 89 && tmp2 < 100)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-90]);
		}


	}

	/**
	 * Same as CaloriesNumber but drawn into mCaloriesSetDialog's views for the dial preview.
	 */
	private void CaloriesNumber2(int Calories1)
	{   

		int tmp2 = 0;
		int tmp1 = 0;

		if(Calories1 > 99 && Calories1 < 1000)
		{
			tmp1 = ((int)(Calories1/Math.pow(10, 1))%10)*10+((int)(Calories1/Math.pow(10, 0))%10);
			tmp2 = (int)(Calories1/Math.pow(10, 2))%10;  

		}
		else if(Calories1 >= 1000)
		{
			tmp1 = ((int)(Calories1/Math.pow(10, 1))%10)*10+((int)(Calories1/Math.pow(10, 0))%10);
			tmp2 = ((int)(Calories1/Math.pow(10, 3))%10)*10+((int)(Calories1/Math.pow(10, 2))%10);          	
		}
		else if(Calories1 < 100)
		{
			tmp1 = Calories1;
		}

		ImageView mImageView0001 = (ImageView) mCaloriesSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView0001);
		ImageView mImageView0010 = (ImageView) mCaloriesSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView0010);
		ImageView mImageView0100 = (ImageView) mCaloriesSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView0100);
		ImageView mImageView1000 = (ImageView) mCaloriesSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView1000);


		if(tmp1 < 10 && tmp2 <=0)
			mImageView0010.setVisibility(View.INVISIBLE);
		else
			mImageView0010.setVisibility(View.VISIBLE);

		if(tmp1 >= 0 && tmp1 < 10) 
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);              
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1]);
		}  

		else if(tmp1 > 9 && tmp1 < 20)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-10]);
		}
		else if(tmp1 > 19 && tmp1 < 30)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-20]);
		}
		else if(tmp1 > 29 && tmp1 < 40)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-30]);
		}
		else if(tmp1 > 39 && tmp1 < 50)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-40]);
		}
		else if(tmp1 > 49 && tmp1 < 60)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-50]);
		}
		else if(tmp1 > 59 && tmp1 < 70)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-60]);
		}
		else if(tmp1 > 69 && tmp1 < 80)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-70]);
		}
		else if(tmp1 > 79 && tmp1 < 90)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-80]);
		}
		else if(tmp1 > 89 && tmp1 < 100)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[tmp1-90]);
		}
		else if(tmp1 == 100)
		{
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		}

		if(tmp2 > 0 && tmp2 < 10)
		{
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2]);       
		}
		else if(tmp2 > 9 && tmp2 < 20)
		{
			mImageView1000.setVisibility(View.VISIBLE);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-10]);
		}
		else if(tmp2 > 19 && tmp2 < 30)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-20]);
		}
		else if(tmp2 > 29 && tmp2 < 40)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-30]);
		}
		else if(tmp2 > 39 && tmp2 < 50)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-40]);
		}
		else if(tmp2 > 49 && tmp2 < 60)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-50]);
		}
		else if(tmp2 > 59 && tmp2 < 70)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-60]);
		}
		else if(tmp2 > 69 && tmp2 < 80)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-70]);
		}
		else if(tmp2 > 79 && tmp2 < 90)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-80]);
		}
		else if(tmp2 > 89 && tmp2 < 100)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[tmp2-90]);
		}
		else if(tmp2 == 0)
		{
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Draws heart rate in gray on three views. Above 100, tmp1 is the last two digits and tmp2 the
	 * hundreds; 100 itself gets tmp1 100, drawn as 00, and tmp2 1. E.g. 105 gives tmp1 5 and tmp2
	 * 1, so the tens view shows 0; 72 hides the hundreds view; 8 hides the tens view too.
	 */
	private void HeartRateNumber(final int HeartRate1) {

		int tmp1 = 0;
		int tmp2 = 0;

		// The lower bound is strict, so 100 falls through to its own branch below.
		if(HeartRate1 > 100 && HeartRate1 < 1000)
		{
			tmp1 = ((int)(HeartRate1/Math.pow(10, 1))%10)*10+((int)(HeartRate1/Math.pow(10, 0))%10);
			tmp2 = (int)((HeartRate1/Math.pow(10, 2)%10));
		}
		else if(HeartRate1 >= 1000)
		{
			tmp1 = ((int)(HeartRate1/Math.pow(10, 1))%10)*10+((int)(HeartRate1/Math.pow(10, 0))%10);
			tmp2 = ((int)(HeartRate1/Math.pow(10, 3))%10)*10+((int)(HeartRate1/Math.pow(10, 2))%10);          	
		}
		else if(HeartRate1 < 100)
		{
			tmp1 = HeartRate1;
		}
		else if(HeartRate1 == 100)
		{
			tmp1 = HeartRate1;
			tmp2 = (int)((HeartRate1/Math.pow(10, 2)%10));
		}


		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.heartrateImageView001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.heartrateImageView010);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.heartrateImageView100);


		if(tmp1 < 10)
			mImageView0010.setVisibility(View.INVISIBLE);
		else
			mImageView0010.setVisibility(View.VISIBLE);

		if(tmp1 >= 0 && tmp1 < 10) 
		{
			if(tmp2 > 0)
			{
				mImageView0010.setVisibility(View.VISIBLE);
				mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);  
			}
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1]);
		}               
		else if(tmp1 > 9 && tmp1 < 20)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-10]);
		}
		else if(tmp1 > 19 && tmp1 < 30)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-20]);
		}
		else if(tmp1 > 29 && tmp1 < 40)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-30]);
		}
		else if(tmp1 > 39 && tmp1 < 50)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[4]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-40]);
		}
		else if(tmp1 > 49 && tmp1 < 60)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[5]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-50]);
		}
		else if(tmp1 > 59 && tmp1 < 70)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[6]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-60]);
		}
		else if(tmp1 > 69 && tmp1 < 80)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[7]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-70]);
		}
		else if(tmp1 > 79 && tmp1 < 90)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[8]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-80]);
		}
		else if(tmp1 > 89 && tmp1 < 100)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[9]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-90]);
		}
		// Kept apart from the chain above so the tmp1 value 100 from the branch for exactly 100
		// draws 00.
		if(tmp1 == 100)
		{
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[0]);  
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);              
		}

		if(tmp2 > 0 && tmp2 < 10)
		{
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2]);       
		}
		else
		{
			mImageView0100.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Draws cadence in gray. Visibility follows the reading's size (ones from 0, tens from 10,
	 * hundreds from 100, thousands from 1000) and digits use the same two-part split. 100 is
	 * handled apart: tmp1 100 draws 00 and tmp2 100 draws 1 in the hundreds view. E.g. 85 shows 8
	 * and 5; 9 draws 0 in the hidden tens view; 120 gives tmp1 20 and tmp2 1.
	 */
	private void RPMNumber(final int RPM1) {

		int tmp2 = 0;
		int tmp1 = 0;

		if(RPM1 > 100 && RPM1 < 1000)
		{
			tmp1 = ((int)(RPM1/Math.pow(10, 1))%10)*10+((int)(RPM1/Math.pow(10, 0))%10);
			tmp2 = (int)(RPM1/Math.pow(10, 2))%10;
		}
		else if(RPM1 >= 1000)
		{
			tmp1 = ((int)(RPM1/Math.pow(10, 1))%10)*10+((int)(RPM1/Math.pow(10, 0))%10);
			tmp2 = ((int)(RPM1/Math.pow(10, 3))%10)*10+((int)(RPM1/Math.pow(10, 2))%10);          	
		}
		else if(RPM1 < 100)
		{
			tmp1 = (int) (RPM1);
			tmp2 = 0; 

		}
		else if(RPM1 == 100)
		{
			tmp1 = 100;
			tmp2 = 100;

		}

		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.rpmImageView0001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.rpmImageView0010);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.rpmImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.rpmImageView1000);

		final int real_rpm = RPM1;
		// Each view is shown only once the reading reaches its place, so small readings show no
		// leading zeros even though hidden views still receive images.
		if(real_rpm >= 0)
			mImageView0001.setVisibility(View.VISIBLE);
		else
			mImageView0001.setVisibility(View.INVISIBLE);

		if(real_rpm >= 10)
			mImageView0010.setVisibility(View.VISIBLE);
		else
			mImageView0010.setVisibility(View.INVISIBLE);

		if(real_rpm >= 100)
			mImageView0100.setVisibility(View.VISIBLE);
		else
			mImageView0100.setVisibility(View.INVISIBLE);

		if(real_rpm >= 1000)
			mImageView1000.setVisibility(View.VISIBLE);
		else
			mImageView1000.setVisibility(View.INVISIBLE);

		if(tmp1 > 0 && tmp1 < 10)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);  
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1]);              
		}               
		else if (tmp1 == 0) 
		{
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[0]); 
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);              
		}
		else if(tmp1 > 9 && tmp1 < 20)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-10]);
		}
		else if(tmp1 > 19 && tmp1 < 30)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-20]);
		}
		else if(tmp1 > 29 && tmp1 < 40)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-30]);
		}
		else if(tmp1 > 39 && tmp1 < 50)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[4]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-40]);
		}
		else if(tmp1 > 49 && tmp1 < 60)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[5]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-50]);
		}
		else if(tmp1 > 59 && tmp1 < 70)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[6]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-60]);
		}
		else if(tmp1 > 69 && tmp1 < 80)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[7]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-70]);
		}
		else if(tmp1 > 79 && tmp1 < 90)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[8]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-80]);
		}
		else if(tmp1 > 89 && tmp1 < 100)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[9]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-90]);
		}
		else if(tmp1 == 100)
		{
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[0]);  
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);  
		}

		if(tmp2 != 0)
		{
			if(tmp2 == 100)
			{
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[1]); 
			}
			else if(tmp2 > 0 && tmp2 < 10)
			{
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2]);       
			}
			else if(tmp2 > 9 && tmp2 < 20)
			{
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[1]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-10]);
			}
			else if(tmp2 > 19 && tmp2 < 30)
			{
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[2]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-20]);
			}
			else if(tmp2 > 29 && tmp2 < 40)
			{
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[3]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-30]);
			}
			else if(tmp2 > 39 && tmp2 < 50)
			{
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[4]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-40]);
			}
			else if(tmp2 > 49 && tmp2 < 60)
			{
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[5]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-50]);
			}
			else if(tmp2 > 59 && tmp2 < 70)
			{
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[6]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-60]);
			}
			else if(tmp2 > 69 && tmp2 < 80)
			{
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[7]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-70]);
			}
			else if(tmp2 > 79 && tmp2 < 90)
			{
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[8]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-80]);
			}
			else if(tmp2 > 89 && tmp2 < 100)
			{
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[9]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-90]);
			}
		}
	}

	/**
	 * Draws speed with one decimal in gray, split like DistanceNumber after scaling by ten; e.g.
	 * 25.6 becomes 256, tmp2 2 and tmp1 56. Here the upper views' visibility is set in the 0, 1 to
	 * 9 and 10 to 19 cases.
	 */
	private void SpeedNumber(double Speed)
	{
		int SpeedInt1 = (int) (Speed*10);

		int tmp2 = 0;
		int tmp1 = 0;

		if(SpeedInt1 > 99 && SpeedInt1 < 1000)
		{
			tmp1 = ((int)(SpeedInt1/Math.pow(10, 1))%10)*10+((int)(SpeedInt1/Math.pow(10, 0))%10);
			tmp2 = (int)(SpeedInt1/Math.pow(10, 2))%10;          	
		}
		else if(SpeedInt1 >= 1000)
		{
			tmp1 = ((int)(SpeedInt1/Math.pow(10, 1))%10)*10+((int)(SpeedInt1/Math.pow(10, 0))%10);
			tmp2 = ((int)(SpeedInt1/Math.pow(10, 3))%10)*10+((int)(SpeedInt1/Math.pow(10, 2))%10);         	
		}
		else if(SpeedInt1 < 100)
		{
			tmp1 = (int) ((Speed*10));
		}

		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedImageView0001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedImageView0010);
		ImageView mImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedImageView);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedImageView1000);

		// The view between groups gets index 10 in gray, as distance does in white.
		mImageView.setImageBitmap(mBitmapsArrayGrayNumber[10]);  

		if(tmp1 ==	0 || tmp1 == 100)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);           
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[0]);
		}                       
		else if (tmp1 > 0 && tmp1 < 10) 
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);    
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1]);              
		}
		else if(tmp1 > 9 && tmp1 < 20)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-10]);
		}
		else if(tmp1 > 19 && tmp1 < 30)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-20]);
		}
		else if(tmp1 > 29 && tmp1 < 40)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-30]);
		}
		else if(tmp1 > 39 && tmp1 < 50)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[4]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-40]);
		}
		else if(tmp1 > 49 && tmp1 < 60)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[5]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-50]);
		}
		else if(tmp1 > 59 && tmp1 < 70)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[6]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-60]);
		}
		else if(tmp1 > 69 && tmp1 < 80)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[7]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-70]);
		}
		else if(tmp1 > 79 && tmp1 < 90)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[8]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-80]);
		}
		else if(tmp1 > 89 && tmp1 < 100)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[9]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[tmp1-90]);
		}


		if(tmp2 > 0 && tmp2 < 10)
		{
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2]);       
		}
		else if (tmp2 == 0)
		{
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
		}
		else if(tmp2 > 9 && tmp2 < 20)
		{
			mImageView1000.setVisibility(View.VISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[1]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-10]);
		}
		else if(tmp2 > 19 && tmp2 < 30)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[2]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-20]);
		}
		else if(tmp2 > 29 && tmp2 < 40)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[3]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-30]);
		}
		else if(tmp2 > 39 && tmp2 < 50)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[4]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-40]);
		}
		else if(tmp2 > 49 && tmp2 < 60)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[5]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-50]);
		}
		else if(tmp2 > 59 && tmp2 < 70)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[6]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-60]);
		}
		else if(tmp2 > 69 && tmp2 < 80)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[7]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-70]);
		}
		else if(tmp2 > 79 && tmp2 < 90)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[8]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-80]);
		}
		else if(tmp2 > 89 && tmp2 < 100)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[9]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-90]);
		}

	}
	/**
	 * Draws power in gray on three views with no place for the tenths: the value is scaled by ten,
	 * tmp1's tens digit goes to the view named 0010 and tmp2 fills the two upper views. E.g. 123
	 * becomes 1230, tmp1 30 and tmp2 12, shown as 1, 2, 3; 45 becomes 450, shown as 4 and 5 with
	 * the top view hidden; 8 becomes 80, shown as 8 alone.
	 */
	private void WattNumber(double Watt1)
	{   
		int WattInt = (int) (Watt1*10);

		int tmp2 = 0;
		int tmp1 = 0;

		if(WattInt > 99 && WattInt < 1000)
		{
			tmp1 = ((int)(WattInt/Math.pow(10, 1))%10)*10+((int)(WattInt/Math.pow(10, 0))%10);
			tmp2 =  (int)(WattInt/Math.pow(10, 2))%10;          	
		}
		else if(WattInt >= 1000)
		{
			tmp1 = ((int)(WattInt/Math.pow(10, 1))%10)*10+((int)(WattInt/Math.pow(10, 0))%10);
			tmp2 = ((int)(WattInt/Math.pow(10, 3))%10)*10+((int)(WattInt/Math.pow(10, 2))%10);          	
		}
		else if(WattInt < 100)
		{
			tmp1 = WattInt;
		}

		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.wattImageView0010);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.wattImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.wattImageView1000);

		// A tmp1 of 0 to 9 means the whole-watt units digit is 0, so both those cases draw 0.
		if(tmp1 == 0 || tmp1 == 100)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);           
		}                       
		else if (tmp1 > 0 && tmp1 < 10) 
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);             
		}

		else if(tmp1 > 9 && tmp1 < 20)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[1]);
		}
		else if(tmp1 > 19 && tmp1 < 30)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[2]);
		}
		else if(tmp1 > 29 && tmp1 < 40)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[3]);
		}
		else if(tmp1 > 39 && tmp1 < 50)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[4]);
		}
		else if(tmp1 > 49 && tmp1 < 60)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[5]);
		}
		else if(tmp1 > 59 && tmp1 < 70)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[6]);
		}
		else if(tmp1 > 69 && tmp1 < 80)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[7]);
		}
		else if(tmp1 > 79 && tmp1 < 90)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[8]);
		}
		else if(tmp1 > 89 && tmp1 < 100)
		{
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[9]);
		}


		if(tmp2 > 9)
		{
			mImageView1000.setVisibility(View.VISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
		}

		if(tmp2 > 0 && tmp2 < 10)
		{
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2]);       
		}
		else if (tmp2 == 0)
		{
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
		}
		else if(tmp2 > 9 && tmp2 < 20)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[1]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-10]);
		}
		else if(tmp2 > 19 && tmp2 < 30)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[2]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-20]);
		}
		else if(tmp2 > 29 && tmp2 < 40)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[3]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-30]);
		}
		else if(tmp2 > 39 && tmp2 < 50)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[4]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-40]);
		}
		else if(tmp2 > 49 && tmp2 < 60)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[5]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-50]);
		}
		else if(tmp2 > 59 && tmp2 < 70)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[6]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-60]);
		}
		else if(tmp2 > 69 && tmp2 < 80)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[7]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-70]);
		}
		else if(tmp2 > 79 && tmp2 < 90)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[8]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-80]);
		}
		else if(tmp2 > 89 && tmp2 < 100)
		{
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[9]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[tmp2-90]);
		}
	}

	/**
	 * Draws the ride load in gray, 0 to 39; below 10 the tens view is hidden. E.g. 14 shows 1 and
	 * 4. Values outside 0 to 39 leave both views unchanged.
	 */
	private void LoadNumber(final int Load) {

		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.loadImageView01);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.loadImageView10);

		if(Load >= 0 && Load < 10) {

			mImageView0010.setVisibility(View.INVISIBLE);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[Load]);
		}               
		else if(Load > 9 && Load < 20)
		{
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[Load-10]);
		}
		else if(Load > 19 && Load < 30)
		{
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[Load-20]);
		}
		else if(Load > 29 && Load < 40)
		{
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[Load-30]);
		}


	}
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * onResume and onPause only track visibility for ShowMsgDialog; the refresh timer keeps
	 * running while the screen is in the background.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();

		bInBackground = false;
	}

	/**
	 * Builds a new ADFunction over the shared service, fixes the distance type to KM, selects
	 * quick start mode and starts the console; unlike onCreate it ignores the unit preference and
	 * the targets.
	 */
	private void setupChat() {
		Log.d(TAG, "setupChat()");

		mADFunction = new ADFunction();
		mADBluetoothService = ADHomePage.mADBluetoothService;
		mADFunction.SetADFunction(mADBluetoothService);

			mADFunction.SetDistanceType("KM");
			mADFunction.QuickStartMode();
			mADFunction.Start();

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

	/**
	 * Releases the click sound pool; the receiver is unregistered only when the Bluetooth service
	 * reference was set.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (mADBluetoothService != null)
			unregisterReceiver(mReceiver);
	}
	
	/**
	 * Only ACL_DISCONNECTED acts, by opening ShowMsgDialog; a disconnect request is just logged
	 * and a connect does nothing.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED
					.equals(action)) {
				System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED
					.equals(action)) {
				System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECTED");
				
				ShowMsgDialog();

			} else if (BluetoothDevice.ACTION_ACL_CONNECTED
					.equals(action)) {
				
			}
		}
	};
	
	/**
	 * Tells the user the link dropped and offers one button that ends the session with Stop,
	 * saveData and disconnect, the same sequence as the Stop button. The dialog cannot be
	 * cancelled, so that button is the only way out of it. When the screen is in the background a
	 * notification is posted as well.
	 */
	private void ShowMsgDialog() {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setTitle(R.string.nsdk_string_dl_state_paused);
		MyAlertDialog.setMessage(getString(com.cynovia.iconsoleplusforphone.R.string.bluetooth_disconnected));
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mADFunction.Stop();
				saveData();
				mADFunction.iConsoleDisconnect();
			}
		};
		MyAlertDialog.setNeutralButton(R.string.nsdk_string_cruise_voice_speed_close,
				OkClick);
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.show();

		if (bInBackground) {
			CharSequence from = getString(com.cynovia.iconsoleplusforphone.R.string.bluetooth_disconnected);

			Intent intentNotify = new Intent();
			// The PendingIntent wraps an Intent with no component set; FLAG_AUTO_CANCEL removes
			// the notification when tapped, and id 0 makes a later disconnect replace it.
			PendingIntent intentContent = PendingIntent
					.getActivity(this, 0, intentNotify, 0);
			Notification notification = new Notification(
					com.cynovia.cyapi.R.drawable.ic_launcher, getString(R.string.nsdk_string_rg_menu_status_on)
							+ ": " + from, System.currentTimeMillis()); 
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(this, getString(R.string.nsdk_string_rg_menu_status_on), from,
					intentContent);
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(0, notification);
		}
	}
	
	
}
