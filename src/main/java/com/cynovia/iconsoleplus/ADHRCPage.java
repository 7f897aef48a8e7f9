/*
 * Runs a heart-rate-controlled session. It reads the stored age, machine type and unit, has the
 * user pick a target heart rate from 220 minus age, and connects to the device through ADFunction.
 * The first Start sends the target time and heart rate. A Timer then posts UpdateUI to the UI
 * thread every 500 ms, which turns the static ADSportData readings into digit bitmaps, button
 * states, animations and warnings. Stop, status 2, repeated zero-time or no-pulse readings, a
 * TimeOut warning and a Bluetooth disconnect all end in saveData, which stores one record, opens
 * the summary and finishes.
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
import android.content.DialogInterface.OnCancelListener;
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * Fields below hold view references looked up in onCreate and session state shared by the button
 * handlers, the timer-driven UpdateUI and saveData; the timer task hands its work to the UI thread
 * with runOnUiThread, so that state is read and written there.
 */
public class ADHRCPage extends Activity {
	private ImageView mBikeImageview;
	AnimationDrawable mAnimationDrawable;
	Button StartButton;// 開始
	Button PauseButton;// 暫停
	Button StopButton;// 結束
	ImageView mTimeIcon;
	ImageView mDistanceIcon;
	ImageView mCaloriesIcon;
	ImageView mWattIcon;
	ImageView mRPMIcon;
	ImageView mSpeedIcon;
	SeekBar mTimeSeekBar;
	Button mTimeBtuuon;
	ADFunction mADFunction;
	ADBluetoothService mADBluetoothService;
	String mMachineTypeString;
	/**
	 * Snapshot of time, distance and calories that UpdateUI copies from ADSportData on each tick
	 * not in status 2; saveData stores these copies rather than ADSportData, so they hold the last
	 * values shown before the session ended.
	 */
	int mTimeMinute;// 分鐘
	int mTimeSecond;// 秒
	double mDistance;// 距離
	int mCalories;// 卡洛里
	private ImageView Loaddialer;
	/**
	 * Static, so the dial image, its scaled copy and the transform outlive this page instance;
	 * TimeDialog decodes the original only while it is null and resets the matrix each time the
	 * dialog opens.
	 */
	private static Matrix matrix2;
	private static Bitmap TimeimageOriginal;
	private static Bitmap TimeimageScaled;
	private ImageView Timedialer;
	/**
	 * Size of the dial view in pixels; TimeDialog zeroes both so its layout listener measures the
	 * new dialog and rescales the image, and getAngle2 and TimerotateDialer use half of each as
	 * the rotation centre.
	 */
	private int dialerHeight2, dialerWidth2;
	/**
	 * Digit sprites from NumberImage: indices 0 to 9 are digits, index 10 goes between the whole
	 * and tenths digits of distance and speed, and index 11 between minutes and seconds. White is
	 * used for time, distance and calories, gray for watt, RPM and speed.
	 */
	Bitmap[] mBitmapsArrayWhiteNumber;// 白色字體
	Bitmap[] mBitmapsArrayGrayNumber;// 灰色字體
	TextView mHRCTargetTextView;// 目標心率
	TextView mNowHRCTextView;
	TextView mNowHRCAddTextView;
	TextView mNowHRCCostTextView;
	TextView mWattTextView;
	TextView mSpeedTextView;
	TextView mRPMTextView;
	TextView mLoadTextView;
	TextView mMaxLoadTextView;
	TextView mSpeedTypeTextView;
	Dialog mTimeSetDialog;
	ADArcImageView mADArcImageView;
	ADDatabaseAdapter mADDatabaseAdapter;
	String mAge;
	/**
	 * Target duration in whole minutes, 0 meaning none; the dial keeps it within 0 to 99. It is
	 * sent with HRCMode on the first Start, and a non-zero value makes saveData compute elapsed
	 * time as target minus the time shown.
	 */
	private int TargetTime = 0;
	/**
	 * Digits typed on the custom keypad of the heart-rate dialog, kept as text so each key
	 * appends; it never starts with 0 and holds at most three digits.
	 */
	String percent = "";
	/**
	 * Target heart rate in beats per minute chosen in HRDialog and sent once with HRCMode on the
	 * first Start; it stays 0 until a choice is confirmed.
	 */
	int mTargetHR = 0;
	/**
	 * Which preset is armed by a first tap: 1 for 55, 2 for 65, 3 for 75 percent. A second tap on
	 * the same preset confirms it.
	 */
	int mHRSelect = 0;
	TextView mDistanceUnitTextView;
	TextView mCaloriesUnitTextView;
	
	/**
	 * Timer driving UpdateUI; null means not started, so pressing Start again after a pause keeps
	 * the running timer. saveData cancels it and sets it back to null.
	 */
	private Timer mRefreshUI = null;
	private Timer mRefreshUI2 = null;
	/**
	 * Current load from ADSportData and the load the dial was last rotated to; comparing them
	 * starts a rotation only when the load changes.
	 */
	int mLoadNow = 0;
	int mLoadNext = 0;
	String PREFS_NAME = "ProfileData";
	/**
	 * Clock time of the first Start as HH:mm. Once it is non-null, HRCMode has been sent, so
	 * resuming after a pause only calls Start.
	 */
	String mStartTime = null;
	String mEndTime = null;
	
	private ImageView mBikeLine;
	/**
	 * Travel distance of the riding bike in pixels: the measured width of the line view less 30
	 * dp.
	 */
	int lineWidth;
	/**
	 * mBikeAnimation points at whichever of the two translate animations runs next;
	 * mAnimationListener swaps it between the outbound and return pass.
	 */
	ADTranslateAnim mBikeAnimation;
	ADTranslateAnim mBikeAnimation1;
	ADTranslateAnim mBikeAnimation2;
	AnimationDrawable mBikeAnimationDrawable;
	ImageView mBikeAnim;
	
	private SoundPool soundPool;
	/**
	 * WarningId is the loaded sample and WarningPoolId the stream returned by play, which is what
	 * stop needs to end the looping alarm.
	 */
	private int WarningId, WarningPoolId;
	private int clickSoundId;

	String mUnit;
	Dialog mHRSetDialog;
	/**
	 * Base of the age formula: maximum heart rate is this value minus age, so age 40 gives 180.
	 */
	public static int MAX_HEART_RATE = 220;
	Dialog mHeartRateWarningDialog;
	/**
	 * Ticks since the no-pulse warning was last cleared. Starting at 10 lets the first "No pulse"
	 * tick open the dialog at once. After the user dismisses it, the count restarts at 0, so the
	 * dialog can return only when the count reaches 10 again, about five seconds of ticks later.
	 */
	int mWarningTime=10;
	
	int times=1;

	/**
	 * The empty body means the back key does not leave the session; the page is left through its
	 * dialogs or saveData.
	 */
	@Override
	public void onBackPressed() {

	}
	/**
	 * Builds the page: it loads the profile, opens the heart-rate or age dialog, connects, binds
	 * views and fonts, registers the Bluetooth receiver, wires the buttons and waits for layout to
	 * build the bike animations. The dialog is shown before mADFunction exists, which works
	 * because its listeners use mADFunction only when tapped, after onCreate has returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.nsdk_layout_rg_more_horizontal_list_item);

		// Mode 0 is private access. The three keys are read only here, so profile changes take
		// effect on the next page.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		mAge = settings.getString("Age", "");
		mMachineTypeString = settings.getString("MachineType", "");
		mUnit = settings.getString("Unit", "");
		
		// An age of "1" or an empty string counts as not set and sends the user to settings; any
		// other value must parse as an integer, or parseInt throws. Age 40 opens the dialog with a
		// maximum of 180 bpm.
		if(!mAge.equals("1") && !mAge.equals(""))
			HRDialog(Integer.parseInt(mAge));
		else
			ShowMsgDialog();
		

		mADFunction = new ADFunction();
		// The service is the static instance held by ADHomePage, so this page reuses the existing
		// link; it must be handed to ADFunction before iConsoleConnect.
		mADBluetoothService = ADHomePage.mADBluetoothService;
		mADFunction.SetADFunction(mADBluetoothService);


		// 連線
		mADFunction.iConsoleConnect();
		
		// Unit strings other than Metric and Imperial leave ADFunction's distance type unchanged.
		if(mUnit.equals("Metric"))		
			mADFunction.SetDistanceType("KM");
		else if(mUnit.equals("Imperial"))
			mADFunction.SetDistanceType("MI");

		// 腳踏車圖片
		mBikeImageview = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.bikeImageView);

		// 目標hrc心速
		mHRCTargetTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.watttargettextView);
		// 各項資料
		mWattTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.watt_textview);
		mSpeedTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speed_textview);
		mRPMTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.rpm_textview);
		mLoadTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.loadtextView);
		mMaxLoadTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.maxloadtextView);
		mSpeedTypeTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedtype_textview);
		mNowHRCTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.heartrate_now_TextView);
		mNowHRCAddTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.heartrateadd20_TextView);
		mNowHRCCostTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.heartratecost20_TextView);
		mLoadImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView2);
		StartButton = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.ge_start_key_button);
		PauseButton = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.ge_pause_key_button);
		StopButton = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.ge_stop_key_button);
		// 時間拉桿
		mTimeSeekBar = (SeekBar) findViewById(com.cynovia.iconsoleplusforphone.R.id.TimeSeekBar);
		mTimeBtuuon = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.timesetbutton);

		// 負載狀態
		Loaddialer = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.loadimageView);

		// 上方各項資料icon
		mTimeIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView4);
		mDistanceIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView5);
		mCaloriesIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView6);
		mWattIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView3);
		mRPMIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView8);
		mSpeedIcon = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView9);

		mBikeAnim = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.bike_imageview);
		mRPMIcon.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal);
		mAnimationDrawable = new AnimationDrawable();
		// 在初始沒有按start,把stop 和pause反灰
		StopButton.setEnabled(false);
		PauseButton.setEnabled(false);
		StopButton.setEnabled(false);
		// 顯示公里和大卡的字
		mDistanceUnitTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distance_unit_textView);
		mCaloriesUnitTextView = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.calories_unit_textView);
		mBikeLine = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.bike_imageview_line);

		mDistanceUnitTextView
				.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mCaloriesUnitTextView
				.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		
		mLoadTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		mMaxLoadTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		
		mWattTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mSpeedTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mRPMTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mSpeedTypeTextView
				.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));

		mHRCTargetTextView
				.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
		
		mNowHRCTextView
		.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
		mNowHRCAddTextView
		.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
		mNowHRCCostTextView
		.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
		
		// The digit arrays are fetched once and reused by every *Number renderer on each tick.
		NumberImage.sharedInstance();
		mBitmapsArrayWhiteNumber = NumberImage.whiteNumbers();
		mBitmapsArrayGrayNumber = NumberImage.grayNumbers();

		// The initial pulse readout matches UpdateUI's no-pulse branch: 0 now, 20 in the plus-20
		// field, and the minus-20 field hidden.
		mNowHRCTextView.setText("0");
		mNowHRCAddTextView.setText("20");
		mNowHRCCostTextView.setVisibility(View.INVISIBLE);
		mLoadTextView.setText("1");
		mMaxLoadTextView.setText(String.valueOf(ADSportData.MaxLoad));
		mTimeBtuuon.setVisibility(View.VISIBLE);
		
		// Listens for ACL disconnect requests, disconnects and connects, but only a completed
		// disconnect acts. The receiver is unregistered in onDestroy.
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);// 当断开请求
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);// 当断开完成
		intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);// 当連結完成
		// 註冊intent
		registerReceiver(mReceiver, intent);

		// Metric and Imperial each pick a speed label string, set in italics over its whole
		// length; Imperial also sets the distance unit label to "/mi". Any other unit keeps the
		// layout's labels.
		if(mUnit.equals("Metric"))
		{
			// 公里/時
			SpannableString mSpannableStringSpeed = new SpannableString(new StringBuilder(String.valueOf(getString(R.string.nsdk_string_cruise_detecting_camera))).append(" ").toString());
			mSpannableStringSpeed.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mSpeedTypeTextView.setText(mSpannableStringSpeed);
		}
		else if(mUnit.equals("Imperial"))
		{			
			mDistanceUnitTextView.setText("/mi");
			
			// 英哩/時
			SpannableString mSpannableStringSpeed = new SpannableString(new StringBuilder(String.valueOf(getString(R.string.nsdk_string_cruise_try_locate))).append(" ").toString());
			mSpannableStringSpeed.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mSpeedTypeTextView.setText(mSpannableStringSpeed);
		}
		TextPaint mTextPaint1 = mHRCTargetTextView.getPaint();
		mTextPaint1.setFakeBoldText(true);
		// Shows 0 until a preset or custom value is confirmed in HRDialog, which rewrites this
		// text.
		mHRCTargetTextView.setText(String.valueOf(mTargetHR));
		
        // Created once per page with room for 100 streams and released in onDestroy; the warning
        // and click samples are loaded here for the alarm and the dial.
        if( soundPool == null )
        {
        	soundPool = new SoundPool(100, AudioManager.STREAM_SYSTEM, 0);
        	WarningId = soundPool.load( this, R.dimen.nsdk_indicator_corner_radius, 1 );
        	clickSoundId = soundPool.load( this, R.dimen.activity_horizontal_margin, 1 );
        }    

		// Consuming every touch stops the user from dragging the bar; its position is set only by
		// the time dialog and UpdateUI.
		mTimeSeekBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// 開始按鈕
		StartButton.setOnClickListener(new OnClickListener() {

			// The first press records the start time and sends HRCMode with the target minutes and
			// heart rate; later presses only resume with Start. The time button is hidden so the
			// target cannot change while running, and the refresh timer is created only if none
			// exists.
			@Override
			public void onClick(View arg0) {
				System.out.println("mADFunction.getConnectionStatus()"
						+ mADFunction.getConnectionStatus());
				mTimeBtuuon.setVisibility(View.INVISIBLE);
				if (mStartTime == null) {
					Date ld = new Date();
					SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
					mStartTime = sdf2.format(ld); // format the date
					
					mADFunction.HRCMode(TargetTime,mTargetHR);
				}
				mADFunction.Start();// 按下開始鈕

				if (mRefreshUI == null) {
					// 執行UI刷新，讓結束程式時，能夠紀錄該次運動資料
					mRefreshUI = new Timer();
					// The first run is immediate, then one every 500 ms; each run posts UpdateUI
					// to the UI thread.
					mRefreshUI.schedule(new RefreshUI(), 0, 500); // 每隔0.5秒刷新畫面
				}

				mTimeIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_center_s);
				mDistanceIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_route_plan_night);
				mCaloriesIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_route_detail);
				mSpeedIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_speed_2);

				// 按下開始鈕後，按鈕暫時全部不能按，由UpdateUI重新啟用
				PauseButton.setEnabled(false);
				// 按下開始鈕後，Start鈕不能按
				StartButton.setEnabled(false);
				// 按下開始鈕後，Stop鈕不能按
				StopButton.setEnabled(false);

				// With the lockout at 2, UpdateUI sees 2, then 1, and leaves the buttons disabled,
				// decrementing each time. On the third tick it sees 0 and sets the buttons from
				// the reported sport status, so the status has about a second to reflect the
				// command first.
				iDontRefreshCommandBtns = 2;

			}
		});
		// 暫停鈕
		PauseButton.setOnClickListener(new OnClickListener() {

			// Pause sends the command and applies the same two-tick button lockout as Start; the
			// four icons switch to a second set that Start replaces again.
			@Override
			public void onClick(View arg0) {
				mADFunction.Pause();
				StartButton.setEnabled(false);
				PauseButton.setEnabled(false);
				StopButton.setEnabled(false);
				
				iDontRefreshCommandBtns = 2;

				mTimeIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_center);
				mDistanceIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_route_plan);
				mCaloriesIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_rem_time);
				mSpeedIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_speed_1_night);
			}
		});
		// 結束鈕
		StopButton.setOnClickListener(new OnClickListener() {

			// Stop disables the buttons and ends the session through saveData, which sends Stop,
			// disconnects, stores the record and leaves the page.
			@Override
			public void onClick(View arg0) {
				PauseButton.setEnabled(false);
				StartButton.setEnabled(false);
				StopButton.setEnabled(false);
				
				iDontRefreshCommandBtns = 2;
				
				saveData();

			}
		});
		// 時間設定鈕
		mTimeBtuuon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button stays disabled until the dialog's confirm view re-enables it, so a
				// second tap cannot stack another time dialog.
				mTimeBtuuon.setEnabled(false);
				TimeDialog();
			}
		});

		// 給動畫用的背景
		mBikeAnim.setDrawingCacheEnabled(true);
		// The background must be an animation-list resource because getBackground is cast to
		// AnimationDrawable; UpdateUI and the animation listener start and stop this drawable.
		mBikeAnim.setBackgroundResource(R.anim.nsdk_anim_cycle_interpolator);

		mBikeAnimationDrawable = (AnimationDrawable) mBikeAnim.getBackground();

		// Runs after each layout pass until the line view is wider than 30 dp, then removes itself
		// and builds the outbound and return translations that UpdateUI and mAnimationListener
		// use. Example: a width of 330 px at density 2 gives getPx(30) = 60, so lineWidth is 270
		// and the bike moves from x 0 to -270 and back.
		mBikeLine.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						if (mBikeLine.getMeasuredWidth() > getPx(30)) {
							lineWidth = mBikeLine.getMeasuredWidth()-getPx(30);
							mBikeLine.getViewTreeObserver().removeGlobalOnLayoutListener(this);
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

							// The outbound pass runs first; mAnimationListener alternates from
							// there.
							mBikeAnimation = mBikeAnimation1;
						}
					}
				});

	}

	/**
	 * Converts density-independent pixels to pixels, rounding to the nearest by adding 0.5 before
	 * truncating: 30 dp at density 1.5 gives 45 + 0.5 = 45.5, which truncates to 45.
	 */
	public int getPx(int dimensionDp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dimensionDp * density + 0.5f);
	}

	/**
	 * Builds the target-time dialog afresh on each opening. It shows the current minutes as
	 * digits, draws the arc, scales the dial image once the view is measured, and attaches the
	 * rotary touch listener. The confirm view copies the result into the seek bar and the main
	 * time readout.
	 */
	private void TimeDialog() {
		mTimeSetDialog = new Dialog(ADHRCPage.this,
				R.color.nsdk_color_download_suspend);
		mTimeSetDialog.setContentView(com.cynovia.iconsoleplusforphone.R.layout.adwatt_timeset_dialog);
		mADArcImageView = (ADArcImageView) mTimeSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.circleimageView);
		Timedialer = (ImageView) mTimeSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.imageViewbutton);
		// This is the confirm view; its click handler below commits TargetTime.
		View mTextView = mTimeSetDialog.findViewById(com.cynovia.cyapi.R.id.textView1);
		TimeNumber2(TargetTime, 0);
		// The arc sweeps 12 degrees per minute, so 30 minutes fill the full 360 and 10 minutes
		// draw 120 degrees; any value above 30 is capped at a full circle.
		if(TargetTime<=30)
			mADArcImageView.setDraw(TargetTime * 12);
		else
			mADArcImageView.setDraw(360);
		mTimeSetDialog.show();
		mTimeSetDialog.getWindow().setGravity(Gravity.FILL);
		if (TimeimageOriginal == null) {
			TimeimageOriginal = BitmapFactory.decodeResource(getResources(),
					com.cynovia.iconsoleplusforphone.R.drawable.program_selected_03);
		}

		// The matrix is static and still holds the previous dialog's rotation and offset, so it is
		// reset before the new dialog translates and rotates it.
		if (matrix2 == null) {
			matrix2 = new Matrix();
		} else {
			matrix2.reset();
		}

		// Indexed by getQuadrant, which returns 1 to 4, so five entries leave index 0 spare.
		quadrantTouched2 = new boolean[5];
		dialerHeight2 = 0;
		dialerWidth2 = 0;

		// A new listener per opening, so its working minute count starts from the TargetTime of
		// this opening.
		Timedialer.setOnTouchListener(new SetTimeOnTouchListener());

		Timedialer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {

						// The zero check limits the resize to the first layout pass after each
						// opening; later passes leave the rotated matrix alone.
						if (dialerHeight2 == 0 || dialerWidth2 == 0) {
							dialerHeight2 = Timedialer.getHeight();
							dialerWidth2 = Timedialer.getWidth();

							// resize

							Matrix resize = new Matrix();
							// Scales the image so both sides match the smaller side of the view,
							// then centres it. Example: a 400x300 view and a 200x200 image give a
							// factor of 1.5, a 300x300 bitmap and a translation of (50, 0). The
							// halving uses integer division, so odd sizes round down.
							resize.postScale(
									(float) Math.min(dialerWidth2,
											dialerHeight2)
											/ (float) TimeimageOriginal
													.getWidth(),
									(float) Math.min(dialerWidth2,
											dialerHeight2)
											/ (float) TimeimageOriginal
													.getHeight());
							TimeimageScaled = Bitmap.createBitmap(
									TimeimageOriginal, 0, 0,
									TimeimageOriginal.getWidth(),
									TimeimageOriginal.getHeight(), resize,
									false);

							// translate to the image view's center
							float translateX = dialerWidth2 / 2
									- TimeimageScaled.getWidth() / 2;
							float translateY = dialerHeight2 / 2
									- TimeimageScaled.getHeight() / 2;
							matrix2.postTranslate(translateX, translateY);
							Timedialer.setImageBitmap(TimeimageScaled);
							Timedialer.setImageMatrix(matrix2);
						}
					}
				});

		// Confirming sets the seek bar's maximum and progress to the target in seconds (25 minutes
		// gives 1500), shows the minutes with 00 seconds on the main readout, closes the dialog
		// and re-enables the time button.
		mTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mTimeSeekBar.setMax(TargetTime * 60);
				mTimeSeekBar.setProgress(TargetTime * 60);
				TimeNumber(TargetTime, 0);
				mTimeSetDialog.dismiss();
				mTimeBtuuon.setEnabled(true);
			}
		});

	}

	/**
	 * Converts a touch point to an angle from 0 to 360 degrees around the view centre, measured
	 * counterclockwise from the right. The y value is flipped so up is positive; asin gives -90 to
	 * 90, and the quadrant resolves the rest. In a 200x200 view, a touch at (100, 0) gives x 0 and
	 * y 100, so 90; (0, 100) gives 180; (100, 200) gives 360 - 90 = 270.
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
			return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
		default:
			return 0;
		}

	}

	/**
	 * Points on an axis are assigned like this: x = 0 counts as the right side (1 or 4) and y = 0
	 * as the upper side (1 or 2), so the centre itself is quadrant 1.
	 */
	private static int getQuadrant(double x, double y) {
		if (x >= 0) {
			return y >= 0 ? 1 : 4;
		} else {
			return y >= 0 ? 2 : 3;
		}
	}

	private boolean[] quadrantTouched;
	/**
	 * Flags for the quadrants a drag has visited, cleared on each touch-down and set on every
	 * event.
	 */
	private boolean[] quadrantTouched2;
	private boolean[] quadrantTouched3;

	/**
	 * Turns a circular drag into minute changes: each change of 12-degree step adds or removes one
	 * minute, each change of 60-degree sector plays a click, and the dial image turns with the
	 * finger. value and value2 hold the last sector and step indices; value3 holds the working
	 * minute count.
	 */
	private class SetTimeOnTouchListener implements OnTouchListener {

		int value = 0;
		/**
		 * Starts at 1, so the first move counts as a step change unless its angle lies between 12
		 * and 24 degrees.
		 */
		int value2 = 1;
		int value3 = TargetTime;
		private double startAngle;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			// Touch-down only records the angle, so the first move turns the image by the change
			// since the press rather than by the absolute angle.
			case MotionEvent.ACTION_DOWN:

				for (int i = 0; i < quadrantTouched2.length; i++) {
					quadrantTouched2[i] = false;

				}
				startAngle = getAngle2(event.getX(), event.getY());
				break;

			case MotionEvent.ACTION_MOVE:

				double currentAngle = getAngle2(event.getX(), event.getY());
				// Sector index in 60-degree slices, 0 to 5: an angle of 130 gives floor(130 / 60)
				// = 2.
				int nicks = (int) (Math.signum(currentAngle) * Math
						.floor(Math.abs(currentAngle) / 60d));

				// Step index in 12-degree slices, 0 to 29: 130 degrees gives floor(130 / 12) = 10.
				// The signum factor is 1 for positive angles and 0 at exactly 0.
				int nicks2 = (int) (Math.signum(currentAngle)
						* Math.floor((currentAngle / 12d)));
				System.out.println("nicks2:" + nicks2);
				System.out.println("value3:" + value3);
				System.out.println("value2:" + value2);
				
				// 每轉過60度播放一次點擊聲
				if (value != nicks) {
					// The click plays on the UI thread and is followed by a 10 ms sleep inside the
					// touch handler.
					soundPool.play(clickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
					SystemClock.sleep(10);
					value = nicks;
				}
				// Angles grow counterclockwise, so a lower step index means a clockwise drag and
				// adds a minute, capped at 99, while a higher one removes a minute, floored at 0.
				// Each event changes at most one minute however many steps it crossed: going from
				// step 10 to step 9 turns 25 minutes into 26. TargetTime is written immediately.
				if (value2 != nicks2) {
					if (value2 > nicks2) {
						if (value3 < 99) {
							value3 = value3 + 1;
							TimeNumber2(value3, 0);
							TargetTime = value3;

						}

						value2 = nicks2;
					} else if (value2 < nicks2) {
						if (value3 > 0) {
							value3 = value3 - 1;
							TimeNumber2(value3, 0);
							TargetTime = value3;

						}
						value2 = nicks2;
					}
				}
				// Above 30 minutes the arc is left as last drawn, which is the full circle reached
				// at 30.
				if(value3<=30)
					mADArcImageView.setDraw(value3 * 12);

				System.out.println("nicks2::" + nicks2);
				System.out.println("value3::" + value3);

				// startAngle minus currentAngle is positive for a clockwise drag, and postRotate
				// turns clockwise on screen for positive degrees, so the image follows the finger.
				// startAngle then moves on so the next event turns only by its own change.
				TimerotateDialer((float) (startAngle - currentAngle));

				startAngle = currentAngle;
				break;
			}

			// Uses the same centred, y-flipped coordinates as getAngle2, giving an index from 1 to
			// 4.
			quadrantTouched2[getQuadrant(event.getX() - (dialerWidth2 / 2),
					dialerHeight2 - event.getY() - (dialerHeight2 / 2))] = true;

			return true;
		}

	}

	/**
	 * Adds the rotation to the accumulated matrix around the view centre and reapplies it.
	 */
	private void TimerotateDialer(float degrees) {
		matrix2.postRotate(degrees, dialerWidth2 / 2, dialerHeight2 / 2);
		Timedialer.setImageMatrix(matrix2);
	}
	
    /**
     * Opens the no-pulse alarm unless the page is finishing or an alarm is already showing: a
     * frame animation plus the warning sample looped without end (loop -1). Tapping the text view
     * stops the sound, closes and forgets the dialog, and sets mWarningTime to 0; UpdateUI closes
     * it the same way when the warning clears. Both paths lock on the class object.
     */
    private void HeartRateWarningDialog()
    {
    	if(!isFinishing())
    	{
	    	if(mHeartRateWarningDialog == null)
	    	{
				mHeartRateWarningDialog = new Dialog(ADHRCPage.this,
						R.color.nsdk_color_download_error);
				mHeartRateWarningDialog.setContentView(com.cynovia.iconsoleplusforphone.R.layout.adhrc_heartrate_warning_dialog);
				ImageView mImageView = (ImageView) mHeartRateWarningDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.imageView1);
				TextView mTextView = (TextView) mHeartRateWarningDialog.findViewById(com.cynovia.cyapi.R.id.textView1);
	
				mHeartRateWarningDialog.getWindow().setGravity(Gravity.FILL);
				mHeartRateWarningDialog.show();
	
				mImageView.setBackgroundResource(R.anim.nsdk_anim_rg_desc_win_enter);
				final AnimationDrawable frameAnimation = (AnimationDrawable) mImageView.getBackground();
				frameAnimation.start();
				// The stream id is kept so that both dismissal paths can stop this looping sound.
				WarningPoolId = soundPool.play(WarningId, 1.0f, 1.0f, 0, -1, 1.0f);
				
				mTextView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						synchronized (ADHRCPage.class) {
							soundPool.stop( WarningPoolId );
							
							if(mHeartRateWarningDialog != null)
								mHeartRateWarningDialog.dismiss();
							
							mHeartRateWarningDialog = null;
							frameAnimation.stop();
							
							mWarningTime=0;
						}
					}
				});
	    	}
    	}
    }
	
	/**
	 * Shown when no age is stored. Its single button disconnects, opens the settings page and
	 * finishes this one, so no session starts.
	 */
	private void  ShowMsgDialog()
    {
    	if(!isFinishing())
    	{
	        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(ADHRCPage.this);
			MyAlertDialog.setTitle(R.string.nsdk_string_dl_state_paused);
			MyAlertDialog.setMessage("You have to setting your age.");
	    	DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mADFunction.iConsoleDisconnect();

					Intent mIntentADSettingPage = new Intent(ADHRCPage.this,ADSettingPage.class);
					startActivity(mIntentADSettingPage);
						
					ADHRCPage.this.finish();
					
					System.gc();		
				}		    		
	    	};
	    	
	    	MyAlertDialog.setNeutralButton(R.string.nsdk_string_cruise_voice_speed_close, OkClick);
	    	MyAlertDialog.show();
    	}
    }
	
	/**
	 * Offers presets at 55, 65 and 75 percent of (220 - age) plus a custom percentage typed on a
	 * keypad, and an info view swaps in an explanation layout. Results are truncated to whole
	 * beats: age 40 gives a maximum of 180 and presets of 99, 117 and 135. Confirming any choice
	 * writes mTargetHR and the target readout, calls iConsoleDisconnect and closes the dialog.
	 */
	private void HRDialog(final int age) {
		mHRSetDialog = new Dialog(ADHRCPage.this,
				R.color.nsdk_color_download_error);
		mHRSetDialog.setContentView(com.cynovia.iconsoleplusforphone.R.layout.adhrc_hrcset_dialog);
		ImageView mImageView55 = (ImageView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_55imageView);
		ImageView mImageView65 = (ImageView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_65imageView);
		ImageView mImageView75 = (ImageView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_75imageView);
		ImageView mImageViewcustom = (ImageView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_customimageView);
		TextView mTextView55BMP = (TextView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_55_bmptextView);
		TextView mTextView65BMP = (TextView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_65_bmptextView);
		TextView mTextView75BMP = (TextView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_75_bmptextView);
		final TextView mTextViewcustomBMP = (TextView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_custom_bmptextView);
		TextView mTextView55 = (TextView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_55textView);
		TextView mTextView65 = (TextView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_65textView);
		TextView mTextView75 = (TextView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_75textView);
		final TextView mTextViewcustom = (TextView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_customtextView);
		final TextView mTextViewcustom2 = (TextView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_custom_bmptextView02);

		View mNumber1 = mHRSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.Button00);
		View mNumber2 = mHRSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.Button01);
		View mNumber3 = mHRSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.Button02);
		View mNumber4 = mHRSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.Button03);
		View mNumber5 = mHRSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.Button04);
		View mNumber6 = mHRSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.Button05);
		View mNumber7 = mHRSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.Button06);
		View mNumber8 = mHRSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.Button07);
		View mNumber9 = mHRSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.Button08);
		View mNumber0 = mHRSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.Button10);
		View mNumberx = mHRSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.Button11);
		View mNumberok = mHRSetDialog.findViewById(com.cynovia.iconsoleplusforphone.R.id.Button12);

		final ImageView mImageViewinfo = (ImageView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_info_imageView);
		final ImageView mImageView55red = (ImageView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_55redimageView);
		final ImageView mImageView65red = (ImageView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_65redimageView);
		final ImageView mImageView75red = (ImageView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_75redimageView);
		final ImageView mImageViewoption = (ImageView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_optionimageView);
		final ImageView mImageViewcustomred = (ImageView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_customredimageView);
		final RelativeLayout mRelativeLayout = (RelativeLayout) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.numberlayout);

		final HorizontalScrollView mHorizontalScrollView = (HorizontalScrollView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.horizontalScrollView1);
		final ImageView mImageViewinfotext = (ImageView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_infotext_imageView);
		final ImageView mImageViewcancel = (ImageView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_cancel_imageView);
		TextView mTextViewTitle = (TextView) mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_titletextView);

		final View hrc_layout_02 = mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_layout_02);
		final View hrc_layout_03 = mHRSetDialog
				.findViewById(com.cynovia.iconsoleplusforphone.R.id.hrc_layout_03);

		mTextView55.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mTextView65.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mTextView75.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mTextView55BMP.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mTextView65BMP.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mTextView75BMP.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mTextViewcustomBMP.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mTextView55.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mTextViewTitle.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mTextViewcustom.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mTextViewcustom2.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));

		// The title shows the computed maximum after the title string, for example 180 at age 40.
		mTextViewTitle.setText(new StringBuilder(String
				.valueOf(getString(R.string.nsdk_string_dl_update_all)))
				.append(String.valueOf(MAX_HEART_RATE - age)).append(" BMP")
				.toString());
		mTextView55BMP
				.setText(new StringBuilder(
						String.valueOf(String.valueOf((int) ((MAX_HEART_RATE - age) * 0.55)))).append("BMP").toString());
		mTextView65BMP
		.setText(new StringBuilder(
				String.valueOf(String.valueOf((int) ((MAX_HEART_RATE - age) * 0.65)))).append("BMP").toString());
		mTextView75BMP
		.setText(new StringBuilder(
				String.valueOf(String.valueOf((int) ((MAX_HEART_RATE - age) * 0.75)))).append("BMP").toString());		
		// Every highlight, the info text and the cancel view start hidden, so no preset is armed
		// until it is tapped.
		mImageView55red.setVisibility(View.INVISIBLE);
		mImageView65red.setVisibility(View.INVISIBLE);
		mImageView75red.setVisibility(View.INVISIBLE);
		mImageViewcustomred.setVisibility(View.INVISIBLE);
		mImageViewinfotext.setVisibility(View.INVISIBLE);
		mImageViewcancel.setVisibility(View.INVISIBLE);

		mHRSetDialog.getWindow().setGravity(Gravity.FILL);
		mHRSetDialog.show();

		// Cancelling, for example with back, disconnects and starts the home page with CLEAR_TOP
		// instead of beginning a session.
		mHRSetDialog.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				mADFunction.iConsoleDisconnect();
				Intent mIntentADHomePage = new Intent(ADHRCPage.this,ADHomePage.class);
				mIntentADHomePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntentADHomePage);
			}
			
		});
		
		// Two-tap pattern: while this preset's red marker is hidden, a tap arms it, shows its
		// marker, and hides the other markers and the keypad. Once it is armed, a second tap
		// confirms the 55 percent value. The 65 and 75 percent handlers below repeat this with
		// mHRSelect 2 and 3.
		mImageView55.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mImageView55red.getVisibility() == View.INVISIBLE) {
					mHRSelect = 1;
					mImageView55red.setVisibility(View.VISIBLE);
					mImageView65red.setVisibility(View.INVISIBLE);
					mImageView75red.setVisibility(View.INVISIBLE);
					mImageViewcustomred.setVisibility(View.INVISIBLE);
					mTextViewcustomBMP.setVisibility(View.INVISIBLE);
					mTextViewcustom.setVisibility(View.INVISIBLE);
					mTextViewcustom2.setVisibility(View.VISIBLE);
					mImageViewoption.setVisibility(View.INVISIBLE);
					mRelativeLayout.setVisibility(View.INVISIBLE);
				}
				else if(mHRSelect == 1)
				{
					mTargetHR = (int)((MAX_HEART_RATE - age) *0.55);
					mHRCTargetTextView.setText(String.valueOf(mTargetHR));
					mADFunction.iConsoleDisconnect();
					mHRSetDialog.dismiss();
				}
			}
		});

		mImageView65.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mImageView65red.getVisibility() == View.INVISIBLE) {
					mHRSelect = 2;
					mImageView55red.setVisibility(View.INVISIBLE);
					mImageView65red.setVisibility(View.VISIBLE);
					mImageView75red.setVisibility(View.INVISIBLE);
					mImageViewcustomred.setVisibility(View.INVISIBLE);
					mTextViewcustomBMP.setVisibility(View.INVISIBLE);
					mTextViewcustom.setVisibility(View.INVISIBLE);
					mTextViewcustom2.setVisibility(View.VISIBLE);
					mImageViewoption.setVisibility(View.INVISIBLE);

					mRelativeLayout.setVisibility(View.INVISIBLE);
				}
				else if(mHRSelect == 2)
				{
					mTargetHR = (int)((MAX_HEART_RATE - age) *0.65);
					mHRCTargetTextView.setText(String.valueOf(mTargetHR));
					mADFunction.iConsoleDisconnect();
					mHRSetDialog.dismiss();
				}
			}
		});

		mImageView75.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mImageView75red.getVisibility() == View.INVISIBLE) {
					mHRSelect = 3;
					mImageView55red.setVisibility(View.INVISIBLE);
					mImageView65red.setVisibility(View.INVISIBLE);
					mImageView75red.setVisibility(View.VISIBLE);
					mImageViewcustomred.setVisibility(View.INVISIBLE);
					mTextViewcustomBMP.setVisibility(View.INVISIBLE);
					mTextViewcustom.setVisibility(View.INVISIBLE);
					mTextViewcustom2.setVisibility(View.VISIBLE);
					mImageViewoption.setVisibility(View.INVISIBLE);
					mRelativeLayout.setVisibility(View.INVISIBLE);
				}
				else if(mHRSelect == 3)
				{
					mTargetHR = (int)((MAX_HEART_RATE - age) *0.75);
					mHRCTargetTextView.setText(String.valueOf(mTargetHR));
					mADFunction.iConsoleDisconnect();
					mHRSetDialog.dismiss();
				}
			}
		});
		// Toggles the custom keypad. Opening it clears the typed digits, shows the keypad and its
		// highlight, and hides the preset markers; closing hides the keypad again. The custom
		// value is confirmed through the OK key, not a second tap.
		mImageViewcustom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mImageViewcustomred.getVisibility() == View.INVISIBLE) {
					percent = "";
					mImageView55red.setVisibility(View.INVISIBLE);
					mImageView65red.setVisibility(View.INVISIBLE);
					mImageView75red.setVisibility(View.INVISIBLE);
					mTextViewcustomBMP.setVisibility(View.VISIBLE);
					mTextViewcustom.setVisibility(View.VISIBLE);
					mTextViewcustom2.setVisibility(View.INVISIBLE);
					mImageViewoption.setVisibility(View.VISIBLE);
					mRelativeLayout.setVisibility(View.VISIBLE);
					mImageViewcustomred.setVisibility(View.VISIBLE);
				} else {
					mTextViewcustomBMP.setVisibility(View.INVISIBLE);
					mTextViewcustom.setVisibility(View.INVISIBLE);
					mTextViewcustom2.setVisibility(View.VISIBLE);
					mImageViewoption.setVisibility(View.INVISIBLE);
					mRelativeLayout.setVisibility(View.INVISIBLE);
					mImageViewcustomred.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Swaps the preset layout for the explanation layout; the cancel view reverses this.
		mImageViewinfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mHorizontalScrollView.setVisibility(View.INVISIBLE);
				mImageViewcancel.setVisibility(View.VISIBLE);
				mRelativeLayout.setVisibility(View.INVISIBLE);
				mImageViewinfo.setVisibility(View.INVISIBLE);
				hrc_layout_03.setVisibility(View.VISIBLE);
				hrc_layout_02.setVisibility(View.GONE);
			}
		});
		// Restores the preset layout with every marker hidden, so the next preset tap arms a
		// preset again rather than confirming one.
		mImageViewcancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mImageViewinfotext.setVisibility(View.INVISIBLE);
				mHorizontalScrollView.setVisibility(View.VISIBLE);
				mImageView55red.setVisibility(View.INVISIBLE);
				mImageView65red.setVisibility(View.INVISIBLE);
				mImageView75red.setVisibility(View.INVISIBLE);
				mImageViewcustomred.setVisibility(View.INVISIBLE);
				mImageViewcancel.setVisibility(View.INVISIBLE);
				mImageViewinfo.setVisibility(View.VISIBLE);
				hrc_layout_03.setVisibility(View.GONE);
				hrc_layout_02.setVisibility(View.VISIBLE);
			}
		});
		// Digit keys append to percent while the shown text (percent plus "%") has fewer than four
		// characters, so at most three digits fit, as in "123%". Each key recomputes the preview
		// in whole beats: at age 30, "70" gives 190 * 70 / 100 = 133. The other digit keys repeat
		// this with their own digit.
		mNumber1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mTextViewcustom.getText().length() < 4) {
					percent += "1";
					mTextViewcustomBMP.setText(new StringBuilder(String
							.valueOf(String.valueOf((MAX_HEART_RATE - age)
									* Integer.parseInt(percent) / 100))).append(
							"BMP").toString());
					mTextViewcustom.setText(
							new StringBuilder(String
									.valueOf(percent)).append("%").toString());
				}

			}
		});
		mNumber2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mTextViewcustom.getText().length() < 4) {
					percent += "2";
					mTextViewcustomBMP.setText(new StringBuilder(String
							.valueOf(String.valueOf((MAX_HEART_RATE - age)
									* Integer.parseInt(percent) / 100))).append(
							"BMP").toString());
					mTextViewcustom.setText(
							new StringBuilder(String
									.valueOf(percent)).append("%").toString());
				}
			}
		});
		mNumber3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mTextViewcustom.getText().length() < 4) {
					percent += "3";
					mTextViewcustomBMP.setText(new StringBuilder(String
							.valueOf(String.valueOf((MAX_HEART_RATE - age)
									* Integer.parseInt(percent) / 100))).append(
							"BMP").toString());
					mTextViewcustom.setText(
							new StringBuilder(String
									.valueOf(percent)).append("%").toString());
				}
			}
		});
		mNumber4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mTextViewcustom.getText().length() < 4) {
					percent += "4";
					mTextViewcustomBMP.setText(new StringBuilder(String
							.valueOf(String.valueOf((MAX_HEART_RATE - age)
									* Integer.parseInt(percent) / 100))).append(
							"BMP").toString());
					mTextViewcustom.setText(
							new StringBuilder(String
									.valueOf(percent)).append("%").toString());
				}
			}
		});
		mNumber5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mTextViewcustom.getText().length() < 4) {
					percent += "5";
					mTextViewcustomBMP.setText(new StringBuilder(String
							.valueOf(String.valueOf((MAX_HEART_RATE - age)
									* Integer.parseInt(percent) / 100))).append(
							"BMP").toString());
					mTextViewcustom.setText(
							new StringBuilder(String
									.valueOf(percent)).append("%").toString());
				}
			}
		});
		mNumber6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mTextViewcustom.getText().length() < 4) {
					percent += "6";
					mTextViewcustomBMP.setText(new StringBuilder(String
							.valueOf(String.valueOf((MAX_HEART_RATE - age)
									* Integer.parseInt(percent) / 100))).append(
							"BMP").toString());
					mTextViewcustom.setText(
							new StringBuilder(String
									.valueOf(percent)).append("%").toString());
				}
			}
		});
		mNumber7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mTextViewcustom.getText().length() < 4) {
					percent += "7";
					mTextViewcustomBMP.setText(new StringBuilder(String
							.valueOf(String.valueOf((MAX_HEART_RATE - age)
									* Integer.parseInt(percent) / 100))).append(
							"BMP").toString());
					mTextViewcustom.setText(
							new StringBuilder(String
									.valueOf(percent)).append("%").toString());
				}
			}
		});
		mNumber8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (mTextViewcustom.getText().length() < 4) {
					percent += "8";
					mTextViewcustomBMP.setText(new StringBuilder(String
							.valueOf(String.valueOf((MAX_HEART_RATE - age)
									* Integer.parseInt(percent) / 100))).append(
							"BMP").toString());
					mTextViewcustom.setText(
							new StringBuilder(String
									.valueOf(percent)).append("%").toString());
				}
			}
		});
		mNumber9.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mTextViewcustom.getText().length() < 4) {
					percent += "9";
					mTextViewcustomBMP.setText(new StringBuilder(String
							.valueOf(String.valueOf((MAX_HEART_RATE - age)
									* Integer.parseInt(percent) / 100))).append(
							"BMP").toString());
					mTextViewcustom.setText(
							new StringBuilder(String
									.valueOf(percent)).append("%").toString());
				}
			}
		});
		// Zero is ignored while nothing is typed, so percent never starts with 0.
		mNumber0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!percent.equals("")) {
					if (mTextViewcustom.getText().length() < 4) {
						percent += "0";
						mTextViewcustomBMP.setText(new StringBuilder(String
								.valueOf(String.valueOf((MAX_HEART_RATE - age)
										* Integer.parseInt(percent) / 100)))
								.append("BMP").toString());
						mTextViewcustom.setText(new StringBuilder(String
								.valueOf(percent)).append("%").toString());
					}
				}
			}
		});
		// Clears the entry and resets both previews to zero.
		mNumberx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				percent = "";
				mTextViewcustomBMP.setText("0BMP");
				mTextViewcustom.setText("0%");
			}
		});
		// Accepts the custom value only if the resulting rate is between 30 and 230 bpm inclusive;
		// otherwise it shows a message and clears the entry. At age 40 (maximum 180), 10 percent
		// gives 18 and is rejected, 130 percent gives 234 and is rejected, and 70 percent gives
		// 126 and is accepted. An empty entry shows the minimum message.
		mNumberok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!percent.equals("")) {
					 final int tar_hr_percent =  Integer.parseInt(percent);
					 final int tar_hr = (MAX_HEART_RATE - age) * tar_hr_percent / 100;
					 if(tar_hr < 30) {
						 dialog(getString(com.cynovia.iconsoleplusforphone.R.string.min_bpm_must_exceed_30));
						 percent = "";
						 mTextViewcustomBMP.setText("0BMP");
						 mTextViewcustom.setText("0%");
					 }else if(tar_hr > 230){
						 dialog(getString(com.cynovia.iconsoleplusforphone.R.string.max_bpm_must_not_exceed_230));
						 percent = "";
						 mTextViewcustomBMP.setText("0BMP");
						 mTextViewcustom.setText("0%");
					 }else {
							mTargetHR = (MAX_HEART_RATE - age) * Integer.parseInt(percent) / 100;
							mHRCTargetTextView.setText(String.valueOf(mTargetHR));
							mADFunction.iConsoleDisconnect();
							mHRSetDialog.dismiss();
					}					
				} else {
					dialog(getString(com.cynovia.iconsoleplusforphone.R.string.min_bpm_must_exceed_30));
				}
			}
		});
	}

	/**
	 * A plain message box with the shared title and no buttons.
	 */
	protected void dialog(String msg) {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(R.string.nsdk_string_dl_state_paused);
		builder.create().show();
	}
	/**
	 * Draws minutes and seconds inside the time dialog. On every call it decodes a sprite sheet,
	 * scales it to 600x56 and cuts twelve slices: slices 0 to 10 are 45 px wide at x = i * 50, so
	 * slice 3 covers x 150 to 195, and slice 11 is 30 px wide at x 555. Minutes 0 to 99 and
	 * seconds 0 to 59 are drawn as tens and units; values outside these ranges leave the previous
	 * digits.
	 */
	private void TimeNumber2(int TimeMinute, int TimeSecond) {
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

		// Bitmap[11] dot
		Bitmap bMapScaled = Bitmap.createScaledBitmap(BitmapFactory
				.decodeResource(getResources(),
						R.drawable.nsdk_drawable_rg_ic_turn_front_s), 600, 56,
				false);

		Bitmap[] bitmapsArray = new Bitmap[12];

		for (int i = 0; i < 12; i++) {
			if (i == 11) {
				bitmapsArray[i] = Bitmap.createBitmap(bMapScaled, 555, 0, 30,
						56);
			} else {
				bitmapsArray[i] = Bitmap.createBitmap(bMapScaled, i * 50, 0,
						45, 56);
			}
		}

		// Slice 11 goes in the slot between minutes and seconds.
		mImageView.setImageBitmap(bitmapsArray[11]);
		// Each range picks the tens slice and subtracts its tens for the units: 47 minutes falls
		// in 40 to 49, giving slices 4 and 7.
		if (TimeMinute == 0) {
			mImageView1000.setImageBitmap(bitmapsArray[0]);
			mImageView0100.setImageBitmap(bitmapsArray[0]);
		} else if (TimeMinute > 0 && TimeMinute < 10) {
			mImageView1000.setImageBitmap(bitmapsArray[0]);
			mImageView0100.setImageBitmap(bitmapsArray[TimeMinute]);
		} else if (TimeMinute > 9 && TimeMinute < 20) {
			mImageView1000.setImageBitmap(bitmapsArray[1]);
			mImageView0100.setImageBitmap(bitmapsArray[TimeMinute - 10]);
		} else if (TimeMinute > 19 && TimeMinute < 30) {
			mImageView1000.setImageBitmap(bitmapsArray[2]);
			mImageView0100.setImageBitmap(bitmapsArray[TimeMinute - 20]);
		} else if (TimeMinute > 29 && TimeMinute < 40) {
			mImageView1000.setImageBitmap(bitmapsArray[3]);
			mImageView0100.setImageBitmap(bitmapsArray[TimeMinute - 30]);
		} else if (TimeMinute > 39 && TimeMinute < 50) {
			mImageView1000.setImageBitmap(bitmapsArray[4]);
			mImageView0100.setImageBitmap(bitmapsArray[TimeMinute - 40]);
		} else if (TimeMinute > 49 && TimeMinute < 60) {
			mImageView1000.setImageBitmap(bitmapsArray[5]);
			mImageView0100.setImageBitmap(bitmapsArray[TimeMinute - 50]);
		} else if (TimeMinute > 59 && TimeMinute < 70) {
			mImageView1000.setImageBitmap(bitmapsArray[6]);
			mImageView0100.setImageBitmap(bitmapsArray[TimeMinute - 60]);
		} else if (TimeMinute > 69 && TimeMinute < 80) {
			mImageView1000.setImageBitmap(bitmapsArray[7]);
			mImageView0100.setImageBitmap(bitmapsArray[TimeMinute - 70]);
		} else if (TimeMinute > 79 && TimeMinute < 90) {
			mImageView1000.setImageBitmap(bitmapsArray[8]);
			mImageView0100.setImageBitmap(bitmapsArray[TimeMinute - 80]);
		} else if (TimeMinute > 89 && TimeMinute < 100) {
			mImageView1000.setImageBitmap(bitmapsArray[9]);
			mImageView0100.setImageBitmap(bitmapsArray[TimeMinute - 90]);
		}

		if (TimeSecond == 0) {
			mImageView0010.setImageBitmap(bitmapsArray[0]);
			mImageView0001.setImageBitmap(bitmapsArray[0]);
		} else if (TimeSecond > 0 && TimeSecond < 10) {
			mImageView0010.setImageBitmap(bitmapsArray[0]);
			mImageView0001.setImageBitmap(bitmapsArray[TimeSecond]);
		} else if (TimeSecond > 9 && TimeSecond < 20) {
			mImageView0010.setImageBitmap(bitmapsArray[1]);
			mImageView0001.setImageBitmap(bitmapsArray[TimeSecond - 10]);
		} else if (TimeSecond > 19 && TimeSecond < 30) {
			mImageView0010.setImageBitmap(bitmapsArray[2]);
			mImageView0001.setImageBitmap(bitmapsArray[TimeSecond - 20]);
		} else if (TimeSecond > 29 && TimeSecond < 40) {
			mImageView0010.setImageBitmap(bitmapsArray[3]);
			mImageView0001.setImageBitmap(bitmapsArray[TimeSecond - 30]);
		} else if (TimeSecond > 39 && TimeSecond < 50) {
			mImageView0010.setImageBitmap(bitmapsArray[4]);
			mImageView0001.setImageBitmap(bitmapsArray[TimeSecond - 40]);
		} else if (TimeSecond > 49 && TimeSecond < 60) {
			mImageView0010.setImageBitmap(bitmapsArray[5]);
			mImageView0001.setImageBitmap(bitmapsArray[TimeSecond - 50]);
		}

	}

	/**
	 * Uses the same tens-and-units split as TimeNumber2, but on the main screen with the white
	 * digit array; minutes above 99 leave the previous minute digits.
	 */
	private void TimeNumber(int TimeMinute, int TimeSecond) {
		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView0001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView0010);
		ImageView mImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.timeImageView1000);

		mImageView.setImageBitmap(mBitmapsArrayWhiteNumber[11]);

		if (TimeMinute == 0) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		} else if (TimeMinute > 0 && TimeMinute < 10) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute]);
		} else if (TimeMinute > 9 && TimeMinute < 20) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 10]);
		} else if (TimeMinute > 19 && TimeMinute < 30) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 20]);
		} else if (TimeMinute > 29 && TimeMinute < 40) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 30]);
		} else if (TimeMinute > 39 && TimeMinute < 50) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 40]);
		} else if (TimeMinute > 49 && TimeMinute < 60) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 50]);
		} else if (TimeMinute > 59 && TimeMinute < 70) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 60]);
		} else if (TimeMinute > 69 && TimeMinute < 80) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 70]);
		} else if (TimeMinute > 79 && TimeMinute < 90) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 80]);
		} else if (TimeMinute > 89 && TimeMinute < 100) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[TimeMinute - 90]);
		}

		if (TimeSecond == 0) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		} else if (TimeSecond > 0 && TimeSecond < 10) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond]);
		} else if (TimeSecond > 9 && TimeSecond < 20) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond - 10]);
		} else if (TimeSecond > 19 && TimeSecond < 30) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond - 20]);
		} else if (TimeSecond > 29 && TimeSecond < 40) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond - 30]);
		} else if (TimeSecond > 39 && TimeSecond < 50) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond - 40]);
		} else if (TimeSecond > 49 && TimeSecond < 60) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[TimeSecond - 50]);
		}

	}

	/**
	 * 換四個數字
	 */
	private void DistanceNumber(double Distance) {
		// Keeps one decimal by scaling by 10 and truncating, then splits the result into a low
		// two-digit part (units and tenths) for the 0010 and 0001 views and a high part for the
		// 0100 and 1000 views. Example: 12.75 becomes 127, giving a low part of 27 and a high part
		// of 1, so 0100 shows 1, 0010 shows 2 and 0001 shows 7. Only the lowest four scaled digits
		// are used: 123.4 gives 34 and 12.
		int DistanceInt1 = (int) (Distance * 10);
		int DistanceInt = 0;
		int DistanceInt2 = 0;
		if (DistanceInt1 > 99 && DistanceInt1 < 1000) {
			DistanceInt = (((int) (DistanceInt1 / Math.pow(10, 1))) % 10) * 10
					+ ((int) (DistanceInt1 / Math.pow(10, 0))) % 10;
			DistanceInt2 = ((int) (DistanceInt1 / Math.pow(10, 2))) % 10;
		} else if (DistanceInt1 >= 1000) {
			DistanceInt = (((int) (DistanceInt1 / Math.pow(10, 1))) % 10) * 10
					+ ((int) (DistanceInt1 / Math.pow(10, 0))) % 10;
			DistanceInt2 = (((int) (DistanceInt1 / Math.pow(10, 3))) % 10) * 10
					+ ((int) (DistanceInt1 / Math.pow(10, 2))) % 10;
		} else if (DistanceInt1 < 100) {
			// Below 100 the whole scaled value is the low part and the high part stays 0, so 4.5
			// shows just 4 and 5 with the upper views hidden.
			DistanceInt = (int) (Distance * 10);
		}

		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView0001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView0010);
		ImageView mImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.distanceImageView1000);

		// Index 10 goes in the slot between the units and tenths digits.
		mImageView.setImageBitmap(mBitmapsArrayWhiteNumber[10]);
		if (DistanceInt == 0) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		} else if (DistanceInt > 0 && DistanceInt < 10) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt]);
		} else if (DistanceInt > 9 && DistanceInt < 20) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 10]);
		} else if (DistanceInt > 19 && DistanceInt < 30) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 20]);
		} else if (DistanceInt > 29 && DistanceInt < 40) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 30]);
		} else if (DistanceInt > 39 && DistanceInt < 50) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 40]);
		} else if (DistanceInt > 49 && DistanceInt < 60) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 50]);
		} else if (DistanceInt > 59 && DistanceInt < 70) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 60]);
		} else if (DistanceInt > 69 && DistanceInt < 80) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 70]);
		} else if (DistanceInt > 79 && DistanceInt < 90) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 80]);
		} else if (DistanceInt > 89 && DistanceInt < 100) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[DistanceInt - 90]);
		}
		


		// A high part of 0 hides both upper views; a single-digit high part is shown in the 0100
		// view and leaves the 1000 view untouched.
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

	/**
	 * Shows whole calories with up to four digits, split like distance but without scaling: 345
	 * gives a low part of 45 and a high part of 3, drawn as 3, 4, 5. The tens view is hidden for
	 * values below 10, so 7 shows just 7, but it shows 0 when a high part exists, so 305 shows 3,
	 * 0, 5.
	 */
	private void CaloriesNumber(int Calories1) {
		int Calories = 0;
		int Calories2 = 0;

		if (Calories1 > 99 && Calories1 < 1000) {
			Calories = (((int) (Calories1 / Math.pow(10, 1))) % 10) * 10
					+ ((int) (Calories1 / Math.pow(10, 0))) % 10;
			Calories2 = ((int) (Calories1 / Math.pow(10, 2))) % 10;
		} else if (Calories1 >= 1000) {
			Calories = (((int) (Calories1 / Math.pow(10, 1))) % 10) * 10
					+ ((int) (Calories1 / Math.pow(10, 0))) % 10;
			Calories2 = (((int) (Calories1 / Math.pow(10, 3))) % 10) * 10
					+ ((int) (Calories1 / Math.pow(10, 2))) % 10;
		} else if (Calories1 < 100) {
			Calories = Calories1;
		}

		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView0001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView0010);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.caloriesImageView1000);



		if (Calories >= 0 && Calories < 10) {
			if (Calories2 > 0) {
				mImageView0010.setVisibility(View.VISIBLE);
				mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			} else
				mImageView0010.setVisibility(View.INVISIBLE);
			
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[Calories]);
		} else if (Calories > 9 && Calories < 20) {
			mImageView0010.setVisibility(View.VISIBLE);
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 10]);
		} else if (Calories > 19 && Calories < 30) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 20]);
		} else if (Calories > 29 && Calories < 40) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 30]);
		} else if (Calories > 39 && Calories < 50) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 40]);
		} else if (Calories > 49 && Calories < 60) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 50]);
		} else if (Calories > 59 && Calories < 70) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 60]);
		} else if (Calories > 69 && Calories < 80) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 70]);
		} else if (Calories > 79 && Calories < 90) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 80]);
		} else if (Calories > 89 && Calories < 100) {
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[Calories - 90]);
		} else if (Calories == 100) {
			mImageView0001.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
			mImageView0010.setImageBitmap(mBitmapsArrayWhiteNumber[0]);
		}

		// A single-digit high part shows only the 0100 view, 10 to 99 also sets the 1000 view, and
		// 0 hides both.
		if (Calories2 > 0 && Calories2 < 10) {
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2]);
		} else if (Calories2 > 9 && Calories2 < 20) {
			mImageView1000.setVisibility(View.VISIBLE);
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[1]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 10]);
		} else if (Calories2 > 19 && Calories2 < 30) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[2]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 20]);
		} else if (Calories2 > 29 && Calories2 < 40) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[3]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 30]);
		} else if (Calories2 > 39 && Calories2 < 50) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[4]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 40]);
		} else if (Calories2 > 49 && Calories2 < 60) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[5]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 50]);
		} else if (Calories2 > 59 && Calories2 < 70) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[6]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 60]);
		} else if (Calories2 > 69 && Calories2 < 80) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[7]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 70]);
		} else if (Calories2 > 79 && Calories2 < 90) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[8]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 80]);
		} else if (Calories2 > 89 && Calories2 < 100) {
			mImageView1000.setImageBitmap(mBitmapsArrayWhiteNumber[9]);
			mImageView0100.setImageBitmap(mBitmapsArrayWhiteNumber[Calories2 - 90]);
		}
		else if (Calories2 == 0) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Draws RPM in gray. Visibility is set first from the raw value, one view per power of ten
	 * reached (87 shows two views, 120 three), then the images. 100 has its own case that sets
	 * both parts to 100, so the low views draw 0 and 0 and the hundreds view draws 1. Above 100
	 * the split matches calories: 120 gives 20 and 1.
	 */
	private void RPMNumber(int RPM1) {
		int RPM = 0;
		int RPM2 = 0;
		if (RPM1 > 100 && RPM1 < 1000) {
			RPM = (((int) (RPM1 / Math.pow(10, 1))) % 10) * 10 + ((int) (RPM1 / Math.pow(10, 0))) % 10;
			RPM2 = ((int) (RPM1 / Math.pow(10, 2))) % 10;
		} else if (RPM1 >= 1000) {
			RPM = (((int) (RPM1 / Math.pow(10, 1))) % 10) * 10 + ((int) (RPM1 / Math.pow(10, 0))) % 10;
			RPM2 = (((int) (RPM1 / Math.pow(10, 3))) % 10) * 10
					+ ((int) (RPM1 / Math.pow(10, 2))) % 10;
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
		if(real_rpm>=0)
			mImageView0001.setVisibility(View.VISIBLE);
		else
			mImageView0001.setVisibility(View.INVISIBLE);
		if(real_rpm>=10)
			mImageView0010.setVisibility(View.VISIBLE);
		else
			mImageView0010.setVisibility(View.INVISIBLE);
		if(real_rpm>=100)
			mImageView0100.setVisibility(View.VISIBLE);
		else
			mImageView0100.setVisibility(View.INVISIBLE);
		if(real_rpm>=1000)
			mImageView1000.setVisibility(View.VISIBLE);
		else
			mImageView1000.setVisibility(View.INVISIBLE);
		// Below 10 the tens image is set to 0, but its view was just hidden, so 5 shows only 5.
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
		}
		else if (RPM == 100) {
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[0]);		
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);
		}
		
		if (RPM2 != 0) {

			if (RPM2 == 100) {
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[1]);
			} else if (RPM2 > 0 && RPM2 < 10) {
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2]);
			} else if (RPM2 > 9 && RPM2 < 20) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[1]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 10]);
			} else if (RPM2 > 19 && RPM2 < 30) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[2]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 20]);
			} else if (RPM2 > 29 && RPM2 < 40) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[3]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 30]);
			} else if (RPM2 > 39 && RPM2 < 50) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[4]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 40]);
			} else if (RPM2 > 49 && RPM2 < 60) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[5]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 50]);
			} else if (RPM2 > 59 && RPM2 < 70) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[6]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 60]);
			} else if (RPM2 > 69 && RPM2 < 80) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[7]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 70]);
			} else if (RPM2 > 79 && RPM2 < 90) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[8]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 80]);
			} else if (RPM2 > 89 && RPM2 < 100) {
				mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[9]);
				mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[RPM2 - 90]);
			}
		}
	}

	/**
	 * Draws speed in gray with one decimal, split like distance: 12.5 becomes 125, giving a low
	 * part of 25 and a high part of 1, so 0100 shows 1, 0010 shows 2 and 0001 shows 5. The
	 * single-digit and 10-to-19 high branches also set the upper views' visibility.
	 */
	private void SpeedNumber(double Speed) {
		int SpeedInt1 = (int) (Speed * 10);
		int SpeedInt = 0;
		int SpeedInt2 = 0;
		if (SpeedInt1 > 99 && SpeedInt1 < 1000) {
			SpeedInt = (((int) (SpeedInt1 / Math.pow(10, 1))) % 10) * 10
					+ ((int) (SpeedInt1 / Math.pow(10, 0))) % 10;
			SpeedInt2 = ((int) (SpeedInt1 / Math.pow(10, 2))) % 10;
		} else if (SpeedInt1 >= 1000) {
			SpeedInt = (((int) (SpeedInt1 / Math.pow(10, 1))) % 10) * 10
					+ ((int) (SpeedInt1 / Math.pow(10, 0))) % 10;
			SpeedInt2 = (((int) (SpeedInt1 / Math.pow(10, 3))) % 10) * 10
					+ ((int) (SpeedInt1 / Math.pow(10, 2))) % 10;
		} else if (SpeedInt1 < 100) {
			SpeedInt = (int) (Speed * 10);

		}

		ImageView mImageView0001 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedImageView0001);
		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedImageView0010);
		ImageView mImageView = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedImageView);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.speedImageView1000);

		// Index 10 goes between the units and tenths, as in DistanceNumber.
		mImageView.setImageBitmap(mBitmapsArrayGrayNumber[10]);
		if (SpeedInt == 0 || SpeedInt == 100) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[0]);
		} else if (SpeedInt > 0 && SpeedInt < 10) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt]);
		} else if (SpeedInt > 9 && SpeedInt < 20) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[1]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt - 10]);
		} else if (SpeedInt > 19 && SpeedInt < 30) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[2]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt - 20]);
		} else if (SpeedInt > 29 && SpeedInt < 40) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[3]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt - 30]);
		} else if (SpeedInt > 39 && SpeedInt < 50) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[4]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt - 40]);
		} else if (SpeedInt > 49 && SpeedInt < 60) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[5]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt - 50]);
		} else if (SpeedInt > 59 && SpeedInt < 70) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[6]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt - 60]);
		} else if (SpeedInt > 69 && SpeedInt < 80) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[7]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt - 70]);
		} else if (SpeedInt > 79 && SpeedInt < 90) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[8]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt - 80]);
		} else if (SpeedInt > 89 && SpeedInt < 100) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[9]);
			mImageView0001.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt - 90]);
		} 
		if (SpeedInt2 > 0 && SpeedInt2 < 10) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt2]);
		} else if (SpeedInt2 == 0) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
		} else if (SpeedInt2 > 9 && SpeedInt2 < 20) {
			mImageView1000.setVisibility(View.VISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[1]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[SpeedInt2 - 10]);
		} else if (SpeedInt2 > 19 && SpeedInt2 < 30) {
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
	 * Shows whole watts on three views. The value is scaled by 10 and split, and the tens digit of
	 * the low part goes in the 0010 view, which is the units digit of the watts, so tenths are
	 * dropped. Example: 45.5 becomes 455, giving 55 and 4, shown as 4 and 5; 123 becomes 1230,
	 * giving 30 and 12, shown as 1, 2, 3.
	 */
	private void WattNumber(double Watt1) {
		int WattInt = (int) (Watt1 * 10);
		int Watt = 0;
		int Watt2 = 0;
		if (WattInt > 99 && WattInt < 1000) {
			Watt = (((int) (WattInt / Math.pow(10, 1))) % 10) * 10 + ((int) (WattInt / Math.pow(10, 0))) % 10;
			Watt2 = ((int) (WattInt / Math.pow(10, 2))) % 10;
		} else if (WattInt >= 1000) {
			Watt = (((int) (WattInt / Math.pow(10, 1))) % 10) * 10 + ((int) (WattInt / Math.pow(10, 0))) % 10;
			Watt2 = (((int) (WattInt / Math.pow(10, 3))) % 10) * 10
					+ ((int) (WattInt / Math.pow(10, 2))) % 10;
		} else if (WattInt < 100) {
			Watt = WattInt;
		}

		ImageView mImageView0010 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.wattImageView0010);
		ImageView mImageView0100 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.wattImageView0100);
		ImageView mImageView1000 = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.wattImageView1000);

		if (Watt == 0 || Watt == 100) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);
		} else if (Watt > 0 && Watt < 10) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[0]);

		} else if (Watt > 9 && Watt < 20) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[1]);
		} else if (Watt > 19 && Watt < 30) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[2]);
		} else if (Watt > 29 && Watt < 40) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[3]);
		} else if (Watt > 39 && Watt < 50) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[4]);
		} else if (Watt > 49 && Watt < 60) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[5]);
		} else if (Watt > 59 && Watt < 70) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[6]);
		} else if (Watt > 69 && Watt < 80) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[7]);
		} else if (Watt > 79 && Watt < 90) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[8]);
		} else if (Watt > 89 && Watt < 100) {
			mImageView0010.setImageBitmap(mBitmapsArrayGrayNumber[9]);
		} 

		// Visibility comes first: a two-digit high part shows both upper views, one digit shows
		// only the 0100 view, and zero hides both; the images follow below.
		if (Watt2 > 9) {
			mImageView1000.setVisibility(View.VISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
		} else if (Watt2 == 0) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.INVISIBLE);
		} else if (Watt2 > 0 && Watt2 < 10) {
			mImageView1000.setVisibility(View.INVISIBLE);
			mImageView0100.setVisibility(View.VISIBLE);
		}
		if (Watt2 > 0 && Watt2 < 10) {
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[Watt2]);
		} else if (Watt2 > 9 && Watt2 < 20) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[1]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[Watt2 - 10]);
		} else if (Watt2 > 19 && Watt2 < 30) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[2]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[Watt2 - 20]);
		} else if (Watt2 > 29 && Watt2 < 40) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[3]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[Watt2 - 30]);
		} else if (Watt2 > 39 && Watt2 < 50) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[4]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[Watt2 - 40]);
		} else if (Watt2 > 49 && Watt2 < 60) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[5]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[Watt2 - 50]);
		} else if (Watt2 > 59 && Watt2 < 70) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[6]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[Watt2 - 60]);
		} else if (Watt2 > 69 && Watt2 < 80) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[7]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[Watt2 - 70]);
		} else if (Watt2 > 79 && Watt2 < 90) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[8]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[Watt2 - 80]);
		} else if (Watt2 > 89 && Watt2 < 100) {
			mImageView1000.setImageBitmap(mBitmapsArrayGrayNumber[9]);
			mImageView0100.setImageBitmap(mBitmapsArrayGrayNumber[Watt2 - 90]);
		}
	}

	/**
	 * Tick counters for the automatic endings: second counts consecutive ticks without pulse, and
	 * second2 counts ticks at which the device reports 0:00.
	 */
	int second = 0;
	int second2 = 0;

	/**
	 * Runs on the UI thread every 500 ms. In order, it sets the command buttons from the sport
	 * status, ends the session on status 2, redraws the readouts, drives the bike and RPM
	 * animations, ends the session after repeated zero-time or no-pulse readings, rotates the load
	 * dial, opens or clears the no-pulse alarm and picks the watt icon. The code treats status 0
	 * as riding, 1 as paused and 2 as finished.
	 */
	@SuppressLint("NewApi")
	private void UpdateUI() {

		// The buttons follow the status only after some time has been shown and the lockout from a
		// button press has run out.
		if ((mTimeMinute + mTimeSecond) > 0 && iDontRefreshCommandBtns<=0) {
			if (mADFunction.getSportStatus() == 0) {
				PauseButton.setEnabled(true);
				StartButton.setEnabled(false);
				StopButton.setEnabled(true);
			}
			if (mADFunction.getSportStatus() == 1) {
				PauseButton.setEnabled(false);
				StartButton.setEnabled(true);
				StopButton.setEnabled(true);
			}

		}
		if(iDontRefreshCommandBtns>0)
			iDontRefreshCommandBtns--;
			
		// Status 2 after a non-zero time ends the session; saveData's flag stops later ticks from
		// saving again.
		if ((mTimeMinute + mTimeSecond) > 0 && mADFunction.getSportStatus() == 2) {
			PauseButton.setEnabled(false);
			StartButton.setEnabled(false);
			StopButton.setEnabled(false);
			saveData();
		}
		// After status 2 the readouts stay frozen at their last values.
		if (mADFunction.getSportStatus() != 2) {
			TimeNumber(ADSportData.TimeMinute, ADSportData.TimeSecond);
			DistanceNumber(ADSportData.Distance);
			CaloriesNumber(ADSportData.Calories);
			WattNumber(ADSportData.Watt);
			RPMNumber(ADSportData.Rpm);
			SpeedNumber(ADSportData.Speed);

			// These copies are what saveData stores.
			mTimeMinute = ADSportData.TimeMinute;
			mTimeSecond = ADSportData.TimeSecond;
			mCalories = ADSportData.Calories;
			mDistance = ADSportData.Distance;

			mLoadTextView
			.setText(String.valueOf(ADSportData.Load));
			
			if (ADSportData.Rpm != 0) {
				// One pass across the line lasts 400000 / RPM ms, so 80 RPM gives 5000 ms; the
				// check above keeps RPM 0 out of the division.
				mBikeAnimation1.setDuration(400000 / ADSportData.Rpm);
				mBikeAnimation2.setDuration(400000 / ADSportData.Rpm);
				// mRPM holds RPM / 10, so the three-frame icon animation is rebuilt only when RPM
				// moves into another band of ten: 72 and 79 share band 7, and 80 starts band 8.
				// Each frame lasts 6000 / RPM ms, which is 100 ms at 60 RPM. The rebuild happens
				// only after the first start has run and while the current animation is running.
				if (mRPM != (ADSportData.Rpm / 10)) {
					if (mAnimationDrawable.isRunning() && start != 0) {
						mAnimationDrawable.stop();
						mRPMIcon.setBackgroundDrawable(null);
						mAnimationDrawable = new AnimationDrawable();
						mAnimationDrawable
						.addFrame(
								getResources()
								.getDrawable(
										R.drawable.nsdk_drawable_rg_ic_search_space_horizontal),
										6000 / ADSportData.Rpm);
						mAnimationDrawable
								.addFrame(
										getResources()
										.getDrawable(
												R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night),
										6000 / ADSportData.Rpm);
						mAnimationDrawable
								.addFrame(
										getResources()
												.getDrawable(
														R.drawable.nsdk_drawable_rg_ic_search_space_night),
										6000 / ADSportData.Rpm);
						mAnimationDrawable.setOneShot(false);
						mRPMIcon.setBackgroundDrawable(mAnimationDrawable);
						mAnimationDrawable.start();
						mRPM = ADSportData.Rpm / 10;
					}
				}

			}
			// The first riding tick with non-zero RPM starts the bike frames, the translation and
			// the RPM icon animation, then increments start so this branch runs once. After that,
			// the same condition only resumes a paused bike.
			if (mADFunction.getSportStatus() == 0
					&& ADSportData.Rpm != 0
					&& !mBikeAnimationDrawable.isRunning()) {
				if (start == 0) {
					
					// UpdateUI already runs on the UI thread, where runOnUiThread executes the
					// block immediately.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							mBikeAnimationDrawable.start();
							mBikeAnim.startAnimation(mBikeAnimation);
							pause=1;
						}
					});

					mAnimationDrawable = new AnimationDrawable();
					mAnimationDrawable.addFrame(
							getResources().getDrawable(
									R.drawable.nsdk_drawable_rg_ic_search_space_horizontal),
							6000 / ADSportData.Rpm);
					mAnimationDrawable
							.addFrame(
									getResources()
									.getDrawable(
											R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night),
									6000 / ADSportData.Rpm);
					mAnimationDrawable
							.addFrame(
									getResources()
											.getDrawable(
													R.drawable.nsdk_drawable_rg_ic_search_space_night),
									6000 / ADSportData.Rpm);
					mAnimationDrawable.setOneShot(false);
					mRPMIcon.setBackgroundDrawable(mAnimationDrawable);
					mAnimationDrawable.start();
					mRPM = ADSportData.Rpm / 10;
					start++;
				} else {
					// pause 0 means the branch below stopped the bike. It is restarted here, and
					// the translation starts again if it never began or has ended.
					if (pause == 0) {
						pause = 1;
						mBikeAnimationDrawable.start();
						mBikeAnimation.resume();
						if (!mBikeAnimation.hasStarted()
								|| mBikeAnimation.hasEnded()) {
							mBikeAnim.startAnimation(mBikeAnimation);
						}
					}
				}
			}

			// A paused status or zero RPM stops the bike frames and pauses the translation,
			// setting pause to 0 so the branch above can resume it.
			if ((mADFunction.getSportStatus() == 1 || ADSportData.Rpm == 0)
					&& mBikeAnimationDrawable.isRunning() && pause == 1) {
				pause = 0;
				mBikeAnimationDrawable.stop();
				mBikeAnimation.pause();
			}
			// More than ten such ticks, about five and a half seconds in all, end the session. The
			// counter is never reset, so the ticks need not be consecutive.
			if(ADSportData.TimeMinute == 0 && ADSportData.TimeSecond == 0)
			{
				second2++;
				if(second2 > 10)
				{
					saveData();
				}
			}
			// With a target, the bar's maximum is the target in seconds and its progress is the
			// device's time in seconds; without one, the bar is fixed at 2 of 100 and disabled.
			if (TargetTime != 0) {
				mTimeSeekBar.setProgress(((ADSportData.TimeMinute) * 60)
						+ (ADSportData.TimeSecond));

			} else {
				mTimeSeekBar.setMax(100);
				mTimeSeekBar.setProgress(2);
				mTimeSeekBar.setEnabled(false);
			}
			
			TextPaint mTextPaint1 = mNowHRCTextView.getPaint();
			mTextPaint1.setFakeBoldText(true);
			// Without a pulse, the readout shows placeholders and second counts up, and more than
			// 60 consecutive ticks (about thirty seconds) end the session. A pulse resets the
			// count and shows the pulse, pulse plus 20 and pulse minus 20, so 130 shows 130, 150
			// and 110.
			if(ADSportData.Pulse==0)
			{
				mNowHRCTextView.setText("0");
				mNowHRCAddTextView.setText("20");
				mNowHRCCostTextView.setVisibility(View.INVISIBLE);
				second++;
				if(second>60)
				{
					saveData();
				}
			}
			else
			{
					mNowHRCCostTextView.setVisibility(View.VISIBLE);
					mNowHRCTextView.setText(
							String.valueOf(ADSportData.Pulse));
					mNowHRCAddTextView.setText(
							String.valueOf((ADSportData.Pulse+20)));
					mNowHRCCostTextView.setText(String
							.valueOf((ADSportData.Pulse-20)));
					second=0;
			}
			

			// Load 0 is ignored, so the dial keeps its last angle. Each load step maps to 180 /
			// MaxLoad degrees, and the dial turns from the previous load's angle to the new one at
			// 200 ms per step, so going from load 3 to 7 takes 800 ms.
			mLoadNow = ADSportData.Load;
			if (mLoadNow > 0 && mLoadNext != mLoadNow) {
				
				float changeto = 180/ ADSportData.MaxLoad;
				Animation mAnimation = new RotateAnimation(mLoadNext * changeto, mLoadNow
						* changeto,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(Math.abs(mLoadNow - mLoadNext)*200);
				mAnimation.setRepeatCount(0);
				Loaddialer.startAnimation(mAnimation);
				mLoadNext = mLoadNow;

			}

			// While any warning is present, mWarningTime counts up, and a "No pulse" warning opens
			// the alarm only when the count is exactly 10 and no alarm is showing. Once the
			// warnings stop, the count returns to 0 and any open alarm is silenced and closed.
			if (ADSportData.Warning != null) {
				
				if (ADSportData.Warning.equals("No pulse") && mHeartRateWarningDialog == null && mWarningTime==10)
					HeartRateWarningDialog();
				mWarningTime++;
			} else {
				mWarningTime=0;
				synchronized (ADHRCPage.class)
				{
					if(mHeartRateWarningDialog != null)
					{
						soundPool.stop(WarningPoolId);
						mHeartRateWarningDialog.dismiss();				
						mHeartRateWarningDialog = null;			
					}
				}
			}

			// The watt icon has five bands: exactly 0, below 50, below 90, below 180, and 180 or
			// more.
			if (ADSportData.Watt == 0)
				mWattIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight);
			else if (ADSportData.Watt > 0 && ADSportData.Watt < 50)
				mWattIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight_s);
			else if (ADSportData.Watt >= 50 && ADSportData.Watt < 90)
				mWattIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_dest);
			else if (ADSportData.Watt >= 90 && ADSportData.Watt < 180)
				mWattIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_dest_s);
			else if (ADSportData.Watt >= 180)
				mWattIcon.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_front);
		}
		
		// A TimeOut warning ends the session in any status, including after status 2.
		if(ADSportData.Warning!=null)
		{
			if(ADSportData.Warning.equals("TimeOut"))
				saveData();		
		}
	}

	/**
	 * Ends the session once: the flag is tested and set under a class lock, so the first trigger
	 * saves and later calls return. It stops the timer, sends Stop, disconnects and writes a
	 * record with date, start and end times, duration, distance in km, calories and average speed.
	 * It then opens the workout summary with the same figures and finishes.
	 */
	private void saveData()
	{
		synchronized (ADWattPage.class) {
			if(bDataSaved)
			{
				return;
			}
			bDataSaved = true;
		}
		
		// Cancelling stops future ticks; a tick already posted to the UI thread may still run, and
		// the flag stops it from saving twice.
		if(mRefreshUI != null)
			mRefreshUI.cancel();
		mRefreshUI = null;
		mADFunction.Stop();// 按下結束鈕		
		mADFunction.iConsoleDisconnect();// 結束連線

		// A shown time of 0:00 is stored as one second, so the count-up speed formula below never
		// divides by zero.
		if (mTimeMinute == 0 && mTimeSecond == 0)
			mTimeSecond = 1;
		// 倒數計時結束 寫資料庫 跳出 Workout Summary
		mADDatabaseAdapter = new ADDatabaseAdapter(ADHRCPage.this);
		mADDatabaseAdapter.open();
		// 取得年月日
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy/MM/dd");
		String mDate = sdf.format(date);

		// 取得時間
		Date ld = new Date();
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm ");
		mEndTime = sdf2.format(ld); // format the date

		// A stored type of "0" is recorded as Bike and any other value as Elliptical; this
		// overwrites the field.
		if (mMachineTypeString.equals("0"))
			mMachineTypeString = "Bike";
		else
			mMachineTypeString = "Elliptical";
		if(TargetTime!=0)// 倒數模式：以目標時間減去剩餘時間
		{
			// With a target, elapsed seconds are the target minus the time shown: a 30-minute
			// target with 12:15 shown gives 1800 - 735 = 1065 s, stored as 17 and 45. Imperial
			// distances are multiplied by 1.609344 so the record is in km, and speed is km times
			// 3600 over seconds, with seconds floored at 1: 5 km in 1065 s is about 16.9 km/h.
			int time = ((TargetTime*60) - ((mTimeMinute * 60) + mTimeSecond));
			if(mUnit.equals("Imperial"))
				mADDatabaseAdapter.createSportData(
						mMachineTypeString, mDate, mStartTime, mEndTime,
						String.valueOf(time/60),
						String.valueOf(time%60),
						(float)(mDistance*1.609344f), mCalories,
						(float)(mDistance*1.609344f*(3600f/Math.max(time, 1))));
			else
				mADDatabaseAdapter.createSportData(
						mMachineTypeString, mDate, mStartTime, mEndTime,
						String.valueOf(time/60),
						String.valueOf(time%60),
						(float)mDistance, mCalories,
						(float)(mDistance*(3600f/Math.max(time, 1))));
		}
		else
		{
			// Without a target, the shown time is the elapsed time: 10 km over 30:00 gives 10 *
			// 3600 / 1800 = 20 km/h.
			if(mUnit.equals("Imperial"))
				mADDatabaseAdapter.createSportData(mMachineTypeString, mDate,
						mStartTime, mEndTime, String.valueOf(mTimeMinute),
						String.valueOf(mTimeSecond),
						(float)(mDistance*1.609344f), mCalories,
						(float)(mDistance*1.609344f*(3600f/((mTimeMinute * 60) + mTimeSecond))));
			else
				mADDatabaseAdapter.createSportData(mMachineTypeString, mDate,
						mStartTime, mEndTime, String.valueOf(mTimeMinute),
						String.valueOf(mTimeSecond), (float)mDistance, mCalories,
						(float)(mDistance*(3600f/((mTimeMinute * 60) + mTimeSecond))));
		}

		mADDatabaseAdapter.close();
		Intent mIntentADWorkoutSummary = new Intent(ADHRCPage.this,ADWorkoutSummary.class);
		Bundle mBundle = new Bundle();
		// The summary gets the same duration rule and km distance as the stored record, with
		// calories unchanged.
		if(TargetTime!=0)// 倒數模式：以目標時間減去剩餘時間
		{
			int time = ((TargetTime*60) - ((mTimeMinute * 60) + mTimeSecond));
			mBundle.putInt("Time_Minute", time/60);
			mBundle.putInt("Time_Second", time%60);
			if(mUnit.equals("Imperial"))
				mBundle.putDouble("Distance", mDistance*1.609344f);
			else
				mBundle.putDouble("Distance", mDistance);
		}
		else
		{
			mBundle.putInt("Time_Minute", mTimeMinute);
			mBundle.putInt("Time_Second", mTimeSecond);
			
			if(mUnit.equals("Imperial"))
				mBundle.putDouble("Distance", mDistance*1.609344f);
			else
				mBundle.putDouble("Distance", mDistance);
		}
		mBundle.putInt("Calories", mCalories);


		mIntentADWorkoutSummary.putExtras(mBundle);
		
		startActivity(mIntentADWorkoutSummary);

		ADHRCPage.this.finish();
		System.gc();
	}
	
	/**
	 * The TimerTask runs on the timer's own thread, so it only posts UpdateUI to the UI thread,
	 * where views may be touched.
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
	 * Set once by saveData and never cleared, so a page stores at most one record.
	 */
	boolean bDataSaved = false;

	/**
	 * Registered in onCreate for the three ACL actions and unregistered in onDestroy.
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
				// Only a completed ACL disconnect acts here. While the page is not finishing, it
				// opens a dialog whose OK ends the session through saveData.
				if (!isFinishing())
					ShowMsgDialog2();
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				
			}
		}
	};

	/**
	 * Tells the user the Bluetooth link dropped, and OK ends the session through saveData. While
	 * the page is in the background, it also posts an auto-cancelling notification with id 0, so a
	 * repeat replaces the previous one.
	 */
	private void ShowMsgDialog2() {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
				ADHRCPage.this);
		MyAlertDialog.setTitle(R.string.nsdk_string_dl_state_paused);
		MyAlertDialog.setMessage(com.cynovia.iconsoleplusforphone.R.string.bluetooth_disconnected);

		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveData();
			}
		};

		MyAlertDialog.setNeutralButton(
				R.string.nsdk_string_cruise_voice_speed_close, OkClick);
		MyAlertDialog.show();

		if (bInBackground) {
			String sMsg = "Bluetooth disconnected!";
			Intent intentNotify = new Intent();
			PendingIntent intentContent = PendingIntent.getActivity(this, 0,
					intentNotify, 0);
			Notification notification = new Notification(com.cynovia.cyapi.R.drawable.ic_launcher, 
					getString(R.string.nsdk_string_rg_menu_status_on)+": "+sMsg,
			        System.currentTimeMillis());
			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(this, 
					getString(R.string.nsdk_string_rg_menu_status_on),
			        sMsg,
			        intentContent);
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(0, notification);
		}
	}

	/**
	 * Set in onPause and cleared in onResume; ShowMsgDialog2 posts its notification only while
	 * this is true.
	 */
	boolean bInBackground = false;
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

	/**
	 * Undoes the receiver registration from onCreate and releases the sound pool with its loaded
	 * samples.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		if (soundPool != null) {
			soundPool.release();
		}
	}

	private ImageView mLoadImageView;
	/**
	 * 0 until UpdateUI's first-start branch runs, then 1; that branch requires 0, so it runs only
	 * once.
	 */
	int start = 0;
	/**
	 * 1 while the bike should move and 0 after UpdateUI pauses it; mAnimationListener starts the
	 * next pass only at 1.
	 */
	int pause = 0;
	/**
	 * The RPM band (RPM / 10) the icon animation was last built for.
	 */
	int mRPM = 0;
	/**
	 * Ticks left during which UpdateUI must not set the command buttons; each button handler sets
	 * it to 2.
	 */
	int iDontRefreshCommandBtns = 0;

	/**
	 * Alternates the bike between the outbound and return passes. When one ends, the view's
	 * animation is cleared, the finished pass is reset, the other becomes current with its own
	 * frame background, and both restart only while pause is 1. Because mBikeAnimationDrawable is
	 * reassigned, UpdateUI's later stop and start act on the new background.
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
				if(pause==1)
				{
					mBikeAnim.startAnimation(mBikeAnimation);
					mBikeAnimationDrawable.start();
				}
			} else if (animation == mBikeAnimation2) {
				// The reset pass counts as not started, so when pause is 0, UpdateUI's resume
				// branch starts it once riding resumes.
				mBikeAnimation.resume();
				mBikeAnimation.reset();
				mBikeAnimation = mBikeAnimation1;
				mBikeAnim.setBackgroundResource(R.anim.nsdk_anim_cycle_interpolator);
				mBikeAnimationDrawable = (AnimationDrawable) mBikeAnim.getBackground();
				if(pause==1)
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
}
