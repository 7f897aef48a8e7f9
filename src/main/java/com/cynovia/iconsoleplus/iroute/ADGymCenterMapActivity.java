/*
 * Runs a route workout on a connected exercise console over a Google map. The user plans a route
 * in one of three ways: long-pressing Start, End and up to eight extra points; picking a stored
 * favorite; or picking a MapMyFitness route found near a geocoded search. ADMapUtility turns the
 * route into a path, and its listener callbacks draw the path and move the runner marker. After
 * Start, a one-second timer reads the static ADSportData values, updates the readouts, turns the
 * altitude at the current point into a ride load for the console, and ends the workout on console
 * status 2 or when the route distance is reached. Every ending calls saveData, which stores the
 * session once, opens the summary and finishes. In mMarkers, index 0 is the runner, 1 Start, 2
 * End, and 3 onward are waypoints.
 */
package com.cynovia.iconsoleplus.iroute;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.iconsoleplus.ADDatabaseAdapter;
import com.cynovia.iconsoleplus.ADHomePage;
import com.cynovia.iconsoleplus.ADWattPage;
import com.cynovia.iconsoleplus.ADWorkoutSummary;
import com.cynovia.iconsoleplus.utils.FavoriteListViewAdapter;
import com.cynovia.iconsoleplus.utils.MmfListViewAdapter;
import com.cynovia.iconsoleplus.utils.PathUtil;
import com.cynovia.iconsoleplus.utils.RouteBrief;
import com.cynovia.iconsoleplus.utils.RouteFavorite;
import com.cynovia.iconsoleplusforphone.FloatViewService;
import com.cynovia.iconsoleplusforphone.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.error.MmdkError;
import com.mapmyfitness.mmdk.route.MmdkRoute;
import com.mapmyfitness.mmdk.route.MmdkRouteFilter;
import com.mapmyfitness.mmdk.route.MmdkRouteFilter.MmdkRouteType;
import com.mapmyfitness.mmdk.route.MmdkRouteList;
import com.mapmyfitness.mmdk.route.MmdkRouteManager;
import com.mapmyfitness.mmdk.route.MmdkRouteManager.MmdkRouteListCallback;

import de.timroes.android.listview.EnhancedListView;
import de.timroes.android.listview.EnhancedListView.OnDismissCallback;
import de.timroes.android.listview.EnhancedListView.SwipeDirection;
import de.timroes.android.listview.EnhancedListView.UndoStyle;
import de.timroes.android.listview.EnhancedListView.Undoable;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ADGymCenterMapActivity extends FragmentActivity implements
		ADMapUtilityListener {
	
	/**
	 * Holds this activity. It is used as the context for dialogs, list adapters, the database
	 * adapter and the route search callbacks.
	 */
	private Activity mContext = null;
	
	// GoogleMap
	boolean bTrainingStarted = false;
	/**
	 * The first camera move, here or in SearchClicked, zooms to level 15. Later moves only
	 * recentre and keep the user's zoom.
	 */
	private boolean mIsFirstZoomTo = true;
	private GoogleMap mMap;
	private ADAltitudeView mADAltitudeView;
	/**
	 * Created lazily in onWindowFocusChanged, with this activity as its listener. Many methods
	 * call it without a null check, so they depend on window focus having arrived first.
	 */
	private ADMapUtility mMapUtility = null;
	private LocationManager mLocationManager = null;
	/**
	 * Order is significant: index 0 is the runner marker, 1 is Start, 2 is End, and the rest are
	 * waypoints in tap order. getgetDirectionPath and the marker click handler rely on these
	 * positions.
	 */
	private List<Marker> mMarkers = new ArrayList<Marker>();
	
	// train
	private int mNowLoad = 1;
	/**
	 * The route length reported by onMapUtilityGetDirectionPath. While it is 0, refreshUI never
	 * ends the workout on distance.
	 */
	private double mTargetDistance = 0;
	
	/**
	 * Starts at -1 so the rounded distance on the first tick always differs and the route position
	 * is drawn at once.
	 */
	private float mCurrentDistance = -1;

	// train :ADFunction
	private Timer mRefreshUITimer = null;
	/**
	 * Stays null until the first Start press. That press sets it, which also stops later presses
	 * (resume after pause) from repeating the one-time setup.
	 */
	Date mStartTime = null;
	Date mEndTime = null;
	/**
	 * Name of the SharedPreferences file from which Age, MachineType and Unit are read in
	 * onCreate.
	 */
	String PREFS_NAME = "ProfileData";
	String mAge;
	String mMachineTypeString;
	String mUnit;

	// Favorite List
	EnhancedListView mFavoriteListview = null;
	FavoriteListViewAdapter mFavoriteListviewAdapter = null;
	MmfListViewAdapter mMmfListviewAdapter = null;
	
	/**
	 * Counts timer ticks during which refreshUI leaves the control buttons alone after a press.
	 * This gives the console time to change its sport status before buttons are re-enabled from
	 * it.
	 */
	int iDontRefreshCommandBtns = 0;
	
	/**
	 * Set by onPause and cleared by onResume. ShowMsgDialog2 uses it to decide whether to post a
	 * notification as well as the dialog.
	 */
	boolean bInBackground = false;
	
	// mapmyfitness
    ProgressDialog mProgressDialog = null;

	// Street View
	private ImageView mImageViewStreet = null;

	// Control Buttons
	Button mStartButton;
	Button mPauseButton;
	Button mStopButton;

	// TextView
	TextView mTV_TimeNumber = null;
	TextView mTV_DistanceNumber = null;
	TextView mTV_DistanceUnit = null;
	TextView mTV_CaloriesNumber = null;
	TextView mTV_SpeedNumber = null;
	TextView mTV_SpeedUnit = null;
	TextView mTV_HrNumber = null;
	TextView mTV_HrUnit = null;
	TextView mTV_InclineNumber = null;
	TextView mTV_RpmNumber = null;
	TextView mTV_WattNumber = null;
	
	// iConsole
	ADBluetoothService mADBluetoothService;
	ADDatabaseAdapter mADDatabaseAdapter;
	ADFunction mADFunction;
	/**
	 * Guards saveData so it runs only once. Several paths can end a workout: the Stop button, two
	 * checks in refreshUI, and the disconnect dialog.
	 */
	boolean bDataSaved = false;
	boolean bFinished = false;
	int mTimeMinute;						//your or previously used time(Minute)
	int mTimeSecond;						//your or previously used time(Second)
	int mCalories;							//your or previously burned calrories
	double mDistance;						//your or previously used distance

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.baidu.navisdk.R.layout.nsdk_layout_rg_bubble_view);
		
		mContext = this;		
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
		// Let's get your profile by constant name of SharedPreferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// now we have profile data !
		mAge = settings.getString("Age", "");
		mMachineTypeString = settings.getString("MachineType", "");
		mUnit = settings.getString("Unit", "");
		
		mADFunction = new ADFunction();
		// The Bluetooth service is shared statically from the home page, so the console connection
		// must already exist when this activity starts.
		mADBluetoothService = ADHomePage.mADBluetoothService;
		mADFunction.SetADFunction(mADBluetoothService);
		
		// Sets the shared PreferenceHelper metric flag, which later drives unit labels and
		// getMetricDistance. If Unit is neither value, both the distance type and the flag stay
		// unchanged.
		PreferenceHelper ph = PreferenceHelper.getInstance();
		// Unit Type: Metric uses KM, Imperial uses MI.
		if (this.mUnit.equals("Metric")) {
			mADFunction.SetDistanceType("KM");//KM=公里，MI=英里
			ph.setIsMetric(true);
		}
		else if (this.mUnit.equals("Imperial")) {
			mADFunction.SetDistanceType("MI");//KM=公里，MI=英里
			ph.setIsMetric(false);
		}
		
		/*
		 * Register BroadcastReceiver to monitor actions between Bluetooth Device and Phone
		 */
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// Only disconnect actions are added to the filter. The receiver is unregistered in
		// onDestroy.
		registerReceiver(this.mReceiver, intent);

				
		mLocationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
		// The map may not be ready yet. onResume calls this again, and it only acts while mMap is
		// still null.
		setupMapIfNeeded();

		prepareUI();
		
		// Clears the shared counters left over from an earlier workout. Otherwise the first tick
		// would show old values, and an old distance could satisfy the target check at once.
		ADSportData.TimeMinute = 0;
		ADSportData.TimeSecond = 0;
		ADSportData.Calories = 0;
		ADSportData.Distance=0;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// View sizes are zero until layout, so ADMapUtility is built here, when the street image
		// has its measured width and height. The null check keeps this to one instance.
		if (mMapUtility == null)
			mMapUtility = new ADMapUtility(this.getApplicationContext(), this, mImageViewStreet.getWidth(), mImageViewStreet.getHeight());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.admap_test, menu);
		
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		bInBackground = false;
		
		// Retries map setup, then jumps the camera to the last known fix.
		setupMapIfNeeded();
		moveToCurrentLocation();
		
		// ViewService
		Intent intent = new Intent(this, FloatViewService.class);
        // The floating view service runs while this screen is visible. onStop, onDestroy and
        // saveData stop it again.
        this.startService(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		bInBackground = true;
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Intent intent = new Intent(ADGymCenterMapActivity.this, FloatViewService.class);
		stopService(intent);
		
		// Balances the registerReceiver call in onCreate.
		this.unregisterReceiver(this.mReceiver);

		System.gc();
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored once training has started. Before that, it returns to the route choice
		// screen and finishes this one.
		if (this.bTrainingStarted == false) {
			Intent intent = new Intent(this , ADGymiRouteActivity.class);
			startActivity(intent);		
			finish();
			System.gc();
		}
		
	}
	
	/**
	 * Binds the readouts and buttons, sets zero values, and wires the controls. For favorite mode
	 * it fills and wires a swipe-to-delete route list; for MapMyFitness mode it prepares the same
	 * list for search results.
	 */
	private void prepareUI() {
		// Street Mode
		this.mImageViewStreet = (ImageView) findViewById(R.id.imageViewStreet);
		
		// Altitude View
		this.mADAltitudeView = (ADAltitudeView) findViewById(R.id.altitudeView01);
		
		// Sport Data
		this.mTV_TimeNumber = (TextView) findViewById(R.id.iroute_sport_data_time_number);
		this.mTV_DistanceNumber = (TextView) findViewById(R.id.iroute_sport_data_distance_number);
		this.mTV_DistanceUnit = (TextView) findViewById(R.id.iroute_sport_data_distance_unit);
		this.mTV_CaloriesNumber = (TextView) findViewById(R.id.iroute_sport_data_calories_number);
		this.mTV_SpeedNumber = (TextView) findViewById(R.id.iroute_sport_data_speed_number);
		this.mTV_SpeedUnit = (TextView) findViewById(R.id.iroute_sport_data_speed_unit);
		this.mTV_HrNumber = (TextView) findViewById(R.id.iroute_sport_data_hr_number);
		this.mTV_HrUnit = (TextView) findViewById(R.id.iroute_sport_data_hr_unit);
		this.mTV_InclineNumber = (TextView) findViewById(R.id.iroute_sport_data_incline_number);
		this.mTV_RpmNumber = (TextView) findViewById(R.id.iroute_sport_data_rpm_number);
		this.mTV_WattNumber = (TextView) findViewById(R.id.iroute_sport_data_watt_number);
		
		// Control Buttons
		this.mStartButton = (Button) findViewById(R.id.iroute_start_btn);		
		this.mPauseButton = (Button) findViewById(R.id.iroute_pause_btn);
		this.mStopButton = (Button) findViewById(R.id.iroute_stop_btn);
		
		Typeface tf = Typeface.DEFAULT;
		// Supplies the distance and speed unit labels according to the metric flag set in
		// onCreate.
		PreferenceHelper ph = new PreferenceHelper(mContext);
		
		// Sport Data
		this.mTV_TimeNumber.setText("0:0");
		this.mTV_TimeNumber.setTypeface(tf);
		this.mTV_DistanceNumber.setText("0");
		this.mTV_DistanceNumber.setTypeface(tf);
		this.mTV_DistanceUnit.setText(ph.getDistanceUnit());
		this.mTV_CaloriesNumber.setText("0");
		this.mTV_CaloriesNumber.setTypeface(tf);
		this.mTV_SpeedNumber.setText("0");
		this.mTV_SpeedNumber.setTypeface(tf);
		this.mTV_SpeedUnit.setText(ph.getSpeedUnit());
		this.mTV_SpeedUnit.setTypeface(tf);
		this.mTV_HrNumber.setText("0");
		this.mTV_HrNumber.setTypeface(tf);
		this.mTV_HrUnit.setText("BPM");
		this.mTV_HrUnit.setTypeface(tf);
		// The load readout starts at 1, matching the initial mNowLoad.
		this.mTV_InclineNumber.setText("1");
		this.mTV_InclineNumber.setTypeface(tf);
		this.mTV_RpmNumber.setText("0");
		this.mTV_RpmNumber.setTypeface(tf);
		this.mTV_WattNumber.setText("0");
		this.mTV_WattNumber.setTypeface(tf);		
		
		// Control Buttons 
		this.mStartButton.setEnabled(false);
		this.mPauseButton.setEnabled(false);
		this.mStopButton.setEnabled(false);
		
		// The same button starts and resumes. Only the first press, while bTrainingStarted is
		// false, locks markers and hides the planning and list controls.
		this.mStartButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if (bTrainingStarted == false) {
					/*
					 * Start the float view service
					 */
					Intent intent = new Intent(ADGymCenterMapActivity.this, FloatViewService.class);
					ADGymCenterMapActivity.this.startService(intent);
					
					// Lock the markers while training
					for (Marker marker : mMarkers) {
						marker.setDraggable(false);
					}
					
					ADGymCenterMapActivity.this.findViewById(
							R.id.relativeLayoutNavigationBar).setVisibility(
							View.GONE);
					
					// Favorite mode already set ADHomePage.routeFavorite in
					// onFavoriteItemSelected. The other modes store the current path there when
					// training begins.
					if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteFavorite) {
						final View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
						final View show_favorite_btn = findViewById(R.id.iroute_show_favorite_btn);
						final View listview_block = findViewById(R.id.iroute_favorite_block);
						hide_favorite_btn.setVisibility(View.INVISIBLE);
						show_favorite_btn.setVisibility(View.INVISIBLE);
						listview_block.setVisibility(View.INVISIBLE);					
					} else {
						if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {
							final View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
							final View show_favorite_btn = findViewById(R.id.iroute_show_favorite_btn);
							final View listview_block = findViewById(R.id.iroute_favorite_block);
							hide_favorite_btn.setVisibility(View.INVISIBLE);
							show_favorite_btn.setVisibility(View.INVISIBLE);
							listview_block.setVisibility(View.INVISIBLE);
							
							ADHomePage.routeFavorite = mMapUtility.packCurrentPath();
						} else {
							ADHomePage.routeFavorite = mMapUtility.packCurrentPath();
						}
					}
				}
				
				bTrainingStarted = true;
				
				// One-time start work: console mode setup, showing the data panels, and sizing
				// street view images to the image view.
				if (mStartTime == null) {
					mADFunction.OtherMode(0, 0, 0);
					
					ADGymCenterMapActivity.this.findViewById(R.id.iroute_sport_data_pane).setVisibility(View.VISIBLE);
					ADGymCenterMapActivity.this.findViewById(R.id.iroute_map_mode_pane).setVisibility(View.VISIBLE);
					ADGymCenterMapActivity.this.findViewById(R.id.iroute_bottom_bar).setVisibility(View.VISIBLE);
					
					mMapUtility.setSize(mImageViewStreet.getWidth(), mImageViewStreet.getHeight());
					mStartTime = new Date();
				}
				
				mADFunction.Start();

				// The timer keeps running through pauses, so refreshUI can see the console status
				// change and re-enable Start. This check prevents a second timer on resume.
				if (mRefreshUITimer == null) {
					mRefreshUITimer = new Timer();
					// The first tick runs at once and then one every 1000 ms. RefreshUITask hops
					// onto the UI thread before touching views.
					mRefreshUITimer.schedule(new RefreshUITask(), 0, 1000);
				}
				
				mADAltitudeView.drawFullProfile = false;
				mPauseButton.setEnabled(false);
				mStartButton.setEnabled(false);
				mStopButton.setEnabled(false);
				// Example: refreshUI sees 2, skips the buttons and decrements to 1, then again to
				// 0. On the third tick, about two seconds after the press, the buttons follow the
				// console status again.
				iDontRefreshCommandBtns = 2;
				
				// first update
				updateLoad();
				mADFunction.SetRideLoad(mNowLoad);
			}
		});
		
		this.mPauseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The timer is not cancelled, so later ticks enable Start once the console reports
				// status 1.
				mADFunction.Pause();
				
				mStartButton.setEnabled(false);
				mPauseButton.setEnabled(false);
				mStopButton.setEnabled(false);
				iDontRefreshCommandBtns = 2;
			}
		});

		this.mStopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancels the timer first so no further tick runs refreshUI while saveData
				// finishes the activity.
				if (mRefreshUITimer != null) {
					mRefreshUITimer.cancel();
					mRefreshUITimer = null;
				}
				
				mStartButton.setEnabled(false);
				mPauseButton.setEnabled(false);
				mStopButton.setEnabled(false);
				iDontRefreshCommandBtns = 2;
				
				mADFunction.Stop();
				// saveData opens the summary and finishes this activity. The console is
				// disconnected afterwards.
				saveData();
				
				mADFunction.iConsoleDisconnect();
			}
		});
		
		final EditText mapSearchBox = (EditText)findViewById(R.id.iroute_search_box_edittext);
		mapSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {		
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	// In favorite mode the box only filters the list, through the text watcher below.
		    	// It never geocodes.
		    	if (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite) {
				        // Accepts the keyboard's search, done or go action, or a hardware Enter
				        // key-down. For keyboard actions, event may be null, hence the null test.
				        if (actionId == EditorInfo.IME_ACTION_SEARCH || 
				            actionId == EditorInfo.IME_ACTION_DONE ||
				            actionId == EditorInfo.IME_ACTION_GO ||
				            event != null &&
				            event.getAction() == KeyEvent.ACTION_DOWN &&
				            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				        	
				        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				            imm.hideSoftInputFromWindow(mapSearchBox.getWindowToken(), 0);
				        	

				            // Geocoding blocks, so it runs in SearchClicked's background thread.
				            new SearchClicked(mapSearchBox.getText().toString()).execute();
				        	
				        	// Clearing the box after a search means the next query starts empty.
				        	mapSearchBox.setText("", BufferType.EDITABLE);
				        	
				            return true;
				        }
				}
		    	
		        return false;
		    }
		});
		
		if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteFavorite) {			
			final View favorite_listview_block = findViewById(R.id.iroute_favorite_block);
			favorite_listview_block.setVisibility(View.VISIBLE);
			final Button hide_favorite_btn = (Button) findViewById(R.id.iroute_hide_favorite_btn);
			hide_favorite_btn.setVisibility(View.VISIBLE);
			
			TextView distance_label = (TextView) favorite_listview_block.findViewById(R.id.favorite_listview_header_distance);
			distance_label.setText(String.format("Dist(%s)", ph.getDistanceUnit()));
			
			mFavoriteListviewAdapter = new FavoriteListViewAdapter(mContext);
			
			// The list holds every stored route brief. The search box text later narrows it
			// through setItems with a query.
			mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs());
			mFavoriteListview = (EnhancedListView) findViewById(R.id.iroute_favorite_listview);
			mFavoriteListview.setAdapter(mFavoriteListviewAdapter);
			mFavoriteListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			mFavoriteListview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getItem may return null, and that case is ignored.
					final RouteBrief brief = (RouteBrief) mFavoriteListviewAdapter.getItem(position);
					if (brief != null) {
						onFavoriteItemSelected(brief);
					}
				}
			});
			
			mFavoriteListview.setDismissCallback(new OnDismissCallback() {
				@Override
				public Undoable onDismiss(EnhancedListView listView, int position) {
					
					Undoable undoable;
					
					// Position refers to the filtered list shown, so the brief's index in the full
					// stored list is looked up before removal. Undo reinserts it there. For
					// example, if the filtered row maps to the third stored brief, index is 2 and
					// undo stores it back at 2.
					final List<RouteBrief> briefs = PathUtil.getRouteBriefs();
					final RouteBrief brief = (RouteBrief) mFavoriteListviewAdapter.getItem(position);
					
					if (brief != null) {
						final int index = briefs.indexOf(brief);
						PathUtil.removeRouteBrief(brief);
						mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mapSearchBox.getText().toString());
						mFavoriteListviewAdapter.notifyDataSetChanged();
						
	Log.e("brief.getTotalDistance()", ""+brief.getTotalDistance()+" ");
						
						undoable = new Undoable() {

							@Override
							public void undo() {
								if (brief != null)
									PathUtil.storeRouteBrief(index, brief);
								
								mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mapSearchBox.getText().toString());
								mFavoriteListviewAdapter.notifyDataSetChanged();
							}
						};
					} else {
						// A null item still needs an Undoable, so a no-op one is returned.
						undoable = new Undoable() {

							@Override
							public void undo() {
							}
						};
					}
					
					return undoable;
				}
			});
			
			// Rows can be swiped either way. A single popup offers undo for the last deletion.
			mFavoriteListview.enableSwipeToDismiss();
			mFavoriteListview.setSwipeDirection(SwipeDirection.BOTH);
			mFavoriteListview.setUndoStyle(UndoStyle.SINGLE_POPUP);
			
			// Each keystroke rebuilds the list from storage with the box text as filter.
			mapSearchBox.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mapSearchBox.getText().toString());
					mFavoriteListviewAdapter.notifyDataSetChanged();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
		// MapMyFitness mode reuses the favorite list block with blank headers and fixed widths of
		// 470 and 485 pixels. Rows arrive later from MyMmdkRouteListCallback.
		if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {			
			final View favorite_listview_block = findViewById(R.id.iroute_favorite_block);
			TextView distance_label = (TextView) favorite_listview_block.findViewById(R.id.favorite_listview_header_distance);
			distance_label.setText("");
			
			TextView favorite_listview_header_name = (TextView) favorite_listview_block.findViewById(R.id.favorite_listview_header_name);
			favorite_listview_header_name.setText("");
			
			mMmfListviewAdapter = new MmfListViewAdapter(mContext);
			
			mFavoriteListview = (EnhancedListView) findViewById(R.id.iroute_favorite_listview);
			mFavoriteListview.setAdapter(mMmfListviewAdapter);
			mFavoriteListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			mFavoriteListview.setSelector(R.drawable.mmf_log_bg_selected);
			LayoutParams lp = (LayoutParams) mFavoriteListview.getLayoutParams();
			lp.width = 470;
			mFavoriteListview.setLayoutParams(lp);

			
			View tmp = (View)findViewById(R.id.favorite_listview_header_block);
			LayoutParams lp2 = (LayoutParams) tmp.getLayoutParams();
			lp2.width = 485;
			tmp.setLayoutParams(lp2);
							
	
			mFavoriteListview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					final MmdkRoute route = (MmdkRoute) mMmfListviewAdapter.getItem(position);
					if (route != null) {
						onMmfItemSelected(route);
					}
				}
			});
			
			// Swiping is disabled, so search results cannot be deleted from this list.
			mFavoriteListview.disableSwipeToDismiss();
		}
	}

	/**
	 * Runs once per timer tick on the UI thread. It syncs the buttons with the console, checks the
	 * two ending conditions, updates the readouts and route position, and sends the load.
	 */
	@SuppressLint("DefaultLocale")
	private void refreshUI() {
		// mTimeMinute and mTimeSecond hold the previous tick's values, so the buttons are left
		// alone until time has been recorded and the post-press lockout has run out. Status 0
		// enables Pause and Stop; status 1 enables Start and Stop.
		if (mTimeMinute + mTimeSecond > 0 && iDontRefreshCommandBtns <= 0) {
			if (mADFunction.getSportStatus() == 0){
				mPauseButton.setEnabled(true);
				mStartButton.setEnabled(false);
				mStopButton.setEnabled(true);
			}
			if (mADFunction.getSportStatus() == 1){
				mPauseButton.setEnabled(false);
				mStartButton.setEnabled(true);
				mStopButton.setEnabled(true);
			}
		}
		
		if (iDontRefreshCommandBtns > 0)
			iDontRefreshCommandBtns--;
		
		// Console status 2 ends the workout the same way as the Stop button.
		if (mTimeMinute + mTimeSecond > 0) {
			if (mADFunction.getSportStatus() == 2) {
				
				if (mRefreshUITimer != null) {
					mRefreshUITimer.cancel();
					mRefreshUITimer = null;
				}
				
				mPauseButton.setEnabled(false);
				mStartButton.setEnabled(false);
				mStopButton.setEnabled(false);
				
				mADFunction.Stop();
				saveData();
				
				mADFunction.iConsoleDisconnect();
				
			}
		}
	
		// Reaching the route distance also ends the workout. If this and the status check both
		// fire on one tick, saveData's guard makes the second call return at once.
		if(mTargetDistance > 0 && ADSportData.Distance >= mTargetDistance ){
			
			if (mRefreshUITimer != null) {
				mRefreshUITimer.cancel();
				mRefreshUITimer = null;
			}
			
			mStartButton.setEnabled(false);
			mPauseButton.setEnabled(false);
			mStopButton.setEnabled(false);
			
			mADFunction.Stop();
			saveData();
			
			mADFunction.iConsoleDisconnect();
			
		}
		// Time from ADSportData
		this.mTV_TimeNumber.setText(String.format("%02d:%02d",
				ADSportData.TimeMinute, ADSportData.TimeSecond));
		this.mTV_DistanceNumber.setText(String.format("%.1f",
				ADSportData.Distance));
		this.mTV_CaloriesNumber.setText(String.format("%d", ADSportData.Calories));
		this.mTV_SpeedNumber.setText(String.format("%.1f", ADSportData.Speed));
		
		
		// HR
		this.mTV_HrNumber.setText("" + ADSportData.Pulse);
		
		// Load
		this.mTV_InclineNumber.setText("" + mNowLoad);
		
		// Rpm
		this.mTV_RpmNumber.setText("" + ADSportData.Rpm);
		
		// Watt
		this.mTV_WattNumber.setText("" + ADSportData.Watt);
		
		// 更新負荷
		updateLoad();
		
			// Round to two decimals so the route is only redrawn when the distance changes
			float newDistance = (float) baoliu(ADSportData.Distance, 2);
			// The route position is only redrawn when the rounded distance changes, or while it is
			// still 0. For example, 1.234 and 1.2349 both round to 1.23, so the second tick skips
			// the redraw.
			if (mCurrentDistance != newDistance || mCurrentDistance == 0.0f) { 
				
				mMapUtility.setInclineDot(ADSportData.Distance);
				
				mCurrentDistance = newDistance;
				mMapUtility.updateCurrentDistance(ADSportData.Distance);
			}

			// Keep da02 within 100 m of the distance covered
			if(mMapUtility.da02 - (double)(ADSportData.Distance * 1000) > 100.0){ 
				// Example at distance 0.5: 0.5 times 1000 is 500. If da02 is 650, the gap of 150
				// exceeds 100, so da02 becomes 450. If da02 is 390, the gap of -110 is at most
				// -100, so da02 becomes 500.
				mMapUtility.da02 =(double)(ADSportData.Distance * 1000) - 50.0;
			}else if(mMapUtility.da02 - (double)(ADSportData.Distance * 1000) <= -100.0){
				mMapUtility.da02 =(double)(ADSportData.Distance * 1000);
			}

			// The path lookup works in metric metres. getMetricDistance converts the shared
			// distance first, then it is multiplied by 1000, and the runner position is
			// interpolated from that base path point.
			double newDistance01 = PreferenceHelper.getInstance().getMetricDistance(ADSportData.Distance);
			newDistance01 *= 1000; //to meters
			int index = mMapUtility.getBasePathPointIndex(newDistance01);
			
			LatLng location01 = mMapUtility.getInterpolatedRunnerLocation(index, newDistance01);
			
			// A street view request is made only while da is above 30. Setting da to 0 means
			// another request waits until it passes 30 again.
			if (this.mMapUtility.da > 30.0) { 
				// The street view image faces along the heading stored with the current base path
				// point.
				this.mMapUtility.getStreetViewRequset(location01, this.mMapUtility.mPathPoints.get(index).getDegree());
				this.mMapUtility.da = 0;
			}
			
			// Save the last mTimeMinute mTimeSecond mCalories mDistance
			this.mTimeMinute = ADSportData.TimeMinute;
			this.mTimeSecond = ADSportData.TimeSecond;
			this.mDistance = ADSportData.Distance;
			this.mCalories = ADSportData.Calories;
			
			// The load is resent on every tick, even when unchanged.
			mADFunction.SetRideLoad(mNowLoad);	
		
	}

	/**
	 * Maps the altitude at the current point onto the route's altitude span, giving a load between
	 * 1 and three quarters of the console maximum. Example: MaxLoad 16 gives a cap of 12. Altitude
	 * 30 with minimum 10 and range 40 gives rate 0.5. With magnification 1, ceil(6) gives load 6.
	 */
	private void updateLoad() {
		// Without altitude data, mNowLoad keeps its last value.
		if(mMapUtility.getAltitudeListSize() > 0)
		{
			float range = mMapUtility.getRange();
			// A flat route has range 0. Using 1 instead avoids dividing by zero, so the rate
			// becomes 0 and the load is clamped to 1.
			if (range == 0.0f)
				range = 1.0f;
			
			float rate = (mMapUtility.getAltitude() - mMapUtility.getMinValue()) / range;
			// Integer arithmetic truncates: a MaxLoad of 10 gives 30/4 = 7.
			int maxRideLoad = ADSportData.MaxLoad * 3 / 4;
			int newLoad = (int) Math.ceil(maxRideLoad * rate * FloatViewService.Magnification);
			
			if (newLoad > maxRideLoad)
				newLoad = maxRideLoad;
			
			if (newLoad < 1)
				newLoad = 1;
			
			if (mNowLoad != newLoad) {
				mNowLoad = newLoad;
			}
		}
	}

	/**
	 * getMap can return null while the map is not available. In that case setupMap is skipped and
	 * the next onResume tries again.
	 */
	private void setupMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			
			if (mMap != null) {
				setupMap();
			}
		}
	}

	/**
	 * The runner marker starts hidden at 0,0 until onMapUtilityGetLocation places it. Every caller
	 * clears mMarkers first, so it always becomes index 0.
	 */
	private void initRunnerMarker() {
		Marker marker = mMap.addMarker(new MarkerOptions()
		.draggable(false)
		.icon(BitmapDescriptorFactory.fromResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_net_refresh_newbie_close)).anchor(0.5f, 1)
		.visible(false)
		.position(new LatLng(0, 0)));
		
		mMarkers.add(marker);
	}
	
	/**
	 * Enables the my-location layer and registers the planning listeners. Adding the runner marker
	 * last makes it index 0.
	 */
	private void setupMap() {
		
		mMap.getUiSettings().setMyLocationButtonEnabled(true);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		
		mMap.setMyLocationEnabled(true);
		
		mMap.setOnMapLongClickListener(new OnMapLongClickListener() {
			
			@Override
			public void onMapLongClick(LatLng point) {Log.e("ADSportData", "return?");
				// Long-press planning is only used when the route is not a favorite or a
				// MapMyFitness route.
				if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteFavorite
						|| ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {return;}
			Log.e("OA", "OA");		
				int size = mMarkers.size();
				
				// With only the runner present, size 1 adds Start. The next press, at size 2, adds
				// End and immediately requests directions between them.
				if (size < 3) {
					String title = (size == 1) ? "Start" : "End";
					int resource = (size == 1) ? R.drawable.gym_center_plan_route_icon_start : R.drawable.gym_center_plan_route_icon_end;
					
					Marker marker = mMap.addMarker(new MarkerOptions()
						.position(point)
						.title(title)
						.draggable(true)
						.icon(BitmapDescriptorFactory.fromResource(resource))
						.anchor(0.263f, 0.758f));
					marker.showInfoWindow();
					
					mMarkers.add(marker);
					
					getgetDirectionPath();
				} else if (size < (2+9) && (ADHomePage.routeFavorite == null && ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF)) {
					int resource = R.drawable.gym_center_plan_route_icon_path_point;
					Marker marker = mMap.addMarker(new MarkerOptions()
						.position(point)
						.draggable(false)
						.icon(BitmapDescriptorFactory.fromResource(resource)).anchor(0.5f, 1));
					
					mMarkers.add(marker);
					
					reloadMapObjects();
				}
			}
		});
		
		mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning false leaves the map's default tap behaviour, so nothing is removed
				// during training.
				if (bTrainingStarted)
					return false;
				
				int index = mMarkers.indexOf(marker);
				// Only waypoints can be removed by tapping. Start and End stay and can be dragged
				// instead.
				if (index >= 2+1 && index <= 2+9) {
					marker.remove();
					mMarkers.remove(marker);
					reloadMapObjects();
					
					return true;
				}
				
				return false;
			}
		});
		
		mMap.setOnMarkerDragListener(new OnMarkerDragListener() {
			
			@Override
			public void onMarkerDragStart(Marker marker) {
				
			}
			
			@Override
			public void onMarkerDragEnd(Marker marker) {
				
				// After a drag, everything is rebuilt so the new position feeds the next
				// directions request.
				reloadMapObjects();
			}
			
			@Override
			public void onMarkerDrag(Marker marker) {
				
			}
		});
		
		initRunnerMarker();
	}
	
	/**
	 * Prefers GPS, then network. If both are off, it takes the best enabled provider for an empty
	 * Criteria, which may still be null.
	 */
	private String getLocationProvider() {
		String provider = null;
		
		if (mLocationManager != null)
		{
			boolean gpsIsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkIsEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			if (gpsIsEnabled)
				provider = LocationManager.GPS_PROVIDER;
			else if (networkIsEnabled)
				provider = LocationManager.NETWORK_PROVIDER;
			else {
				Criteria criteria = new Criteria();
				provider = mLocationManager.getBestProvider(criteria, true);
			}
		}
		
		return provider;
	}
	
	private Location getCurrentLocation() {
		Location location = null;
		
		if (mLocationManager != null)
		{
			String provider = getLocationProvider();
			if (provider != null) {
				// Only the cached last fix is read. No location updates are requested, so this can
				// be null or old.
				location = mLocationManager.getLastKnownLocation(provider);
			}
		}
		
		return location;
	}
	
	private void moveToCurrentLocation() {
		Location location = getCurrentLocation();
		
		if (location != null)
		{
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			LatLng latLng = new LatLng(latitude, longitude);
			
			if (mIsFirstZoomTo) {
				mIsFirstZoomTo = false;
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,  15));
			}
			else
				mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		}
	}
	
	/**
	 * Clearing the map removes all markers and polylines, so the list is rebuilt from the old
	 * positions in order. Example: [runner, Start, End, p1] becomes a new hidden runner, a new
	 * draggable Start and End, and a fixed p1. Directions are then requested again.
	 */
	private void reloadMapObjects() {
		mMap.clear();
		
		Marker[] markers = mMarkers.toArray(new Marker[0]);
		mMarkers.clear();

		initRunnerMarker();
		
		int size = markers.length;
		
		if (size > 1) {
		
			// The i < 3 bound restricts this loop to Start (1) and End (2). Waypoints follow in
			// the next loop.
			for (int i = 1; i < size && i < 3; i++)
			{
				String title = (i == 1) ? "Start" : "End";
				int resource = (i == 1) ? R.drawable.gym_center_plan_route_icon_start : R.drawable.gym_center_plan_route_icon_end;
				Marker marker = markers[i];
				Marker newMarker = mMap.addMarker(new MarkerOptions()
					.position(marker.getPosition())
					.title(title)
					.draggable(true)
					.icon(BitmapDescriptorFactory.fromResource(resource))
					.anchor(0.263f, 0.758f));
				newMarker.showInfoWindow();
				
				mMarkers.add(newMarker);
			}
			
			for (int i = 3; i < size; i++) {
				Marker marker = markers[i];
				int resource = R.drawable.gym_center_plan_route_icon_path_point;
				Marker newMarker = mMap.addMarker(new MarkerOptions()
					.position(marker.getPosition())
					.draggable(false)
					.icon(BitmapDescriptorFactory.fromResource(resource)).anchor(0.5f, 1));
				
				mMarkers.add(newMarker);
			}
		}
		
		
		getgetDirectionPath();
	}

	/**
	 * Needs the runner, Start and End, so at least three markers. Waypoints are sent in tap order.
	 * The resulting path is drawn by onMapUtilityGetDirectionPath, not here.
	 */
	private void getgetDirectionPath() {
		if (mMarkers.size() >= 2+1) {
			ArrayList<LatLng> waypoints = new ArrayList<LatLng>();
			
			for (int i = 2+1; i < mMarkers.size(); i++) {	
				waypoints.add(mMarkers.get(i).getPosition());
			}
			
			mMapUtility.getDirection(mContext, mMarkers.get(1).getPosition(), mMarkers.get(2).getPosition(), waypoints, mADAltitudeView);
		}
	}
	
	/**
	 * Hides the planning bar and lets training start without waiting for a route.
	 */
	public void planRouteBtnPressed(View view) {
		this.findViewById(R.id.relativeLayoutNavigationBar).setVisibility(View.GONE);
		mStartButton.setEnabled(true);
	}
	
	/**
	 * Each map mode handler disables its own button and enables the other two. Leaving street mode
	 * hides the image and stops street view requests.
	 */
	public void mapModeBtnPressed(View view) {
		this.findViewById(R.id.iroute_map_mode_btn).setEnabled(false);
		this.findViewById(R.id.iroute_hybrid_mode_btn).setEnabled(true);
		this.findViewById(R.id.iroute_street_mode_btn).setEnabled(true);
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		if (mImageViewStreet.getVisibility() == View.VISIBLE)
			mImageViewStreet.setVisibility(View.INVISIBLE);		
		mMapUtility.shouldRequestStreetView(false);
	}
	
	public void hybridModeBtnPressed(View view) {
		this.findViewById(R.id.iroute_map_mode_btn).setEnabled(true);
		this.findViewById(R.id.iroute_hybrid_mode_btn).setEnabled(false);
		this.findViewById(R.id.iroute_street_mode_btn).setEnabled(true);
		mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		if (mImageViewStreet.getVisibility() == View.VISIBLE)
			mImageViewStreet.setVisibility(View.INVISIBLE);
		mMapUtility.shouldRequestStreetView(false);
	}
	
	public void streetModeBtnPressed(View view) {
		this.findViewById(R.id.iroute_map_mode_btn).setEnabled(true);
		this.findViewById(R.id.iroute_hybrid_mode_btn).setEnabled(true);
		this.findViewById(R.id.iroute_street_mode_btn).setEnabled(false);
		mImageViewStreet.setVisibility(View.VISIBLE);
		mMapUtility.shouldRequestStreetView(true);
		// Pushes the current distance straight away so an image is requested without waiting for
		// the distance to change.
		this.mMapUtility.updateCurrentDistance(ADSportData.Distance);
	}
	
	/**
	 * Example: 1.236 times 100 is 123.6, which rounds to 124, and 124 divided by 100 gives 1.24.
	 */
	private double baoliu(double number, int n) {
		double p = Math.pow(10, 2);
		number = Math.round(number * p) / p;
		return number;
	}
	
	
	//============= Delegates =============
	
	@Override
	public void onMapUtilityGetDirectionPath(double totalDistance, Iterable<LatLng> points) {
		this.mTargetDistance = totalDistance;
		Log.i("test", String.format("totalDistance : %f", totalDistance));
		mMap.addPolyline(new PolylineOptions().addAll(points).width(8).color(0xAA1E90FF)
				.geodesic(false).zIndex(5));
		
		mStartButton.setEnabled(true);
		showBottomBarBtnPressed(null);
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onMapUtilityGetLocation(final LatLng latlng, List<LatLng> points) {
		if (!mMarkers.get(0).isVisible())
			mMarkers.get(0).setVisible(true);

		this.mMarkers.get(0).setPosition(latlng);
		this.mMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
		this.mMap.addPolyline(new PolylineOptions().addAll(points).width(9).color(Color.RED)
				.geodesic(false).zIndex(10));
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onMapUtilityGetStreetView(Bitmap bitmap) {
		// Copies the received image into a new ARGB_8888 bitmap before display.
		// ADMapUtility.bRequesting is cleared under the same class lock whether or not the copy
		// succeeds.
		try{
			WeakReference<Bitmap> weakReference_01 = new WeakReference<Bitmap>(
                    Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888));
			Canvas canvas_01 = new Canvas(weakReference_01.get());
			canvas_01.drawBitmap(bitmap, 0, 0, null);
			mImageViewStreet.setImageBitmap(weakReference_01 .get());
		}catch(Exception e){
			synchronized (ADMapUtility.class) { ADMapUtility.bRequesting = false; }
		}finally{
			synchronized (ADMapUtility.class) { ADMapUtility.bRequesting = false; }
		}
		
	}
	
	@Override
	public void onMaputilityApplyStartStopLocation(LatLng start, LatLng stop){
		Marker start_marker = mMap.addMarker(new MarkerOptions()
		.position(start)
		.title("Start")
		.draggable(false)
		.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.gym_center_plan_route_icon_start))
		.anchor(0.263f, 0.758f));
		
		Marker stop_marker = mMap.addMarker(new MarkerOptions()
		.position(stop)
		.title("Stop")
		.draggable(false)
		.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.gym_center_plan_route_icon_end))
		.anchor(0.263f, 0.758f));
		
		mMarkers.add(start_marker);
		mMarkers.add(stop_marker);
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 15));
	}
	
	// ==============================
	
	// Refreshes the UI once per timer tick
	public class RefreshUITask extends TimerTask {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					refreshUI();
				}
			});
		}
	}
	
	
	/**
	 * Collapses the bar to height 0 and shows a placeholder from which the bar can be reopened.
	 */
	public void hiddenBottomBarBtnPressed(View view) {
		
		final View bottom_bar = findViewById(R.id.iroute_bottom_bar);
		bottom_bar.setVisibility(View.INVISIBLE);
		LayoutParams lp = (LayoutParams) bottom_bar.getLayoutParams();
		lp.height = 0;
		bottom_bar.setLayoutParams(lp);

		final View bottom_bar_palceholder = findViewById(R.id.iroute_bottom_bar_palceholder);
		bottom_bar_palceholder.setVisibility(View.VISIBLE);
	}
	
	public void showBottomBarBtnPressed(View view) {
		findViewById(R.id.iroute_bottom_bar_palceholder).setVisibility(View.INVISIBLE);
		
		PreferenceHelper ph = PreferenceHelper.getInstance();
		final View bottom_bar = findViewById(R.id.iroute_bottom_bar);
		bottom_bar.setVisibility(View.VISIBLE);
		LayoutParams lp = (LayoutParams) bottom_bar.getLayoutParams();
		// Restores the natural height that hiddenBottomBarBtnPressed set to 0.
		lp.height = LayoutParams.WRAP_CONTENT;
		bottom_bar.setLayoutParams(lp);
	}
	
	/**
	 * Hides the route list and swaps which toggle button is visible. showFavoriteBtnPressed
	 * reverses this.
	 */
	public void hideFavoriteBtnPressed(View view) {
		final View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
		final View show_favorite_btn = findViewById(R.id.iroute_show_favorite_btn);
		final View listview_block = findViewById(R.id.iroute_favorite_block);
		hide_favorite_btn.setVisibility(View.INVISIBLE);
		show_favorite_btn.setVisibility(View.VISIBLE);
		listview_block.setVisibility(View.INVISIBLE);
	}
	
	public void showFavoriteBtnPressed(View view) {
		final View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
		final View show_favorite_btn = findViewById(R.id.iroute_show_favorite_btn);
		final View listview_block = findViewById(R.id.iroute_favorite_block);
		hide_favorite_btn.setVisibility(View.VISIBLE);
		show_favorite_btn.setVisibility(View.INVISIBLE);
		listview_block.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Stores the chosen route statically, which also blocks long-press waypoints, and clears the
	 * map. ADMapUtility then supplies the start and stop markers and the path through the listener
	 * callbacks.
	 */
	private void onFavoriteItemSelected(final RouteBrief brief) {
		final RouteFavorite favorite = brief.toRouteFavorite();
		ADHomePage.routeFavorite = favorite;
		
    	mMap.clear();
		mMarkers.clear();

		initRunnerMarker();
		
		mMapUtility.applyFavoriteRoute(favorite, mADAltitudeView);
	}
	
	/**
	 * Clears the stored favorite, so pressing Start later packs this route's path into
	 * ADHomePage.routeFavorite.
	 */
	private void onMmfItemSelected(final MmdkRoute route) {
		ADHomePage.routeFavorite = null;
		
    	mMap.clear();
		mMarkers.clear();

		initRunnerMarker();
		Log.e("getRouteDistance", route.getRouteDistance()+" ");
		mMapUtility.applyMmfRoute(mContext, route, mADAltitudeView);
	}
	
	// saveData()
	private void saveData() {
		synchronized (ADWattPage.class) {
			if (bDataSaved)
				return;
			
			bDataSaved = true;
		}
		
		// Zero recorded time becomes one second, keeping the speed divisor above zero.
		if (mTimeMinute == 0 && mTimeSecond == 0)
			mTimeSecond = 1;
		mADDatabaseAdapter = new ADDatabaseAdapter(mContext);
		mADDatabaseAdapter.open();
		
		Date date = new Date(System.currentTimeMillis());
		// The record's date and times use the device's default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String mDate = sdf.format(date);	
		
		mEndTime = new Date();
		
		if (mStartTime == null)
			mStartTime = mEndTime;
		
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		String str_start_time = sdf2.format(mStartTime);
		String str_end_time = sdf2.format(mEndTime);
		
		// MachineType "0" is stored as Bike; any other value is stored as Elliptical.
		if(mMachineTypeString.equals("0")){
			mMachineTypeString = "Bike";			
		}else{
			mMachineTypeString = "Elliptical";			
		}
		
		// Stored distance is always in kilometres and speed in km/h. Example: 2.5 miles in 10:00
		// gives 2.5 × 1.609344 = 4.02 km, and 4.02 × 3600 / 600 = 24.1 km/h.
		if (mUnit.equals("Imperial")) { //The number of the Kilometer is 1.6093440055847168
			mADDatabaseAdapter.createSportData(mMachineTypeString, mDate, str_start_time, str_end_time, 
					String.valueOf(mTimeMinute), String.valueOf(mTimeSecond), (float) (mDistance*1.6093440055847168), 
					mCalories, (float) (mDistance*1.6093440055847168*(3600.0/(mTimeMinute*60+mTimeSecond))));
		}else{
			mADDatabaseAdapter.createSportData(mMachineTypeString, mDate, str_start_time, str_end_time, 
					String.valueOf(mTimeMinute), String.valueOf(mTimeSecond), (float) mDistance, 
					mCalories, (float) (mDistance*(3600.0/(mTimeMinute*60+mTimeSecond))));
			
		}
		
		mADDatabaseAdapter.close();

		Intent mIntentADWorkoutSummary = new Intent(mContext, ADWorkoutSummary.class);
		Bundle mBundle = new Bundle();
		
		mBundle.putInt("Time_Minute", mTimeMinute);
		mBundle.putInt("Time_Second", mTimeSecond);
		
		// The summary screen also receives kilometres.
		if (mUnit.equals("Imperial")) { //The number of the Kilometer is 1.609
			mBundle.putDouble("Distance", mDistance*1.6093440055847168);
		}
		else{
			mBundle.putDouble("Distance", mDistance);
		}
		
		mBundle.putInt("Calories", mCalories);

		mIntentADWorkoutSummary.putExtras(mBundle);
		
		startActivity(mIntentADWorkoutSummary);
		
		Intent intent = new Intent(ADGymCenterMapActivity.this, FloatViewService.class);
		stopService(intent);
		
		// Finishing here is why every ending path closes the map screen. The console is
		// disconnected by the caller afterwards.
		finish();
		
		System.gc();
	}
	
	// 在藍牙連接時收到從手機設定藍牙的斷開訊息呼叫此ShowMsg，顯示訊息後並運動儲存資料
	private void ShowMsgDialog2() {
		//把view的畫面用AlertDialog show出來
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this); 
		//設定Dialog Title
		MyAlertDialog.setTitle("Warning");
		//設定Dialog MessageText
		MyAlertDialog.setMessage("Bluetooth disconnected!");
		//建立「OK」Button
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() { 
			// OK ends the workout the same way as Stop: stop the console, save, then disconnect.
			public void onClick(DialogInterface dialog, int which) {
				mADFunction.Stop();
				saveData();
				mADFunction.iConsoleDisconnect();
			
			}
		};
		//執行AlertDialog
		MyAlertDialog.setNeutralButton("OK", OkClick); 
		MyAlertDialog.show();
		
		// The dialog is shown regardless. When the screen is not in front, an auto-cancelling
		// notification with id 0 is also posted, replacing any earlier one with that id.
		if (this.bInBackground)
		{
			String sMsg = "Bluetooth disconnected!";
			
	        Intent intentNotify = new Intent();
	        PendingIntent intentContent = PendingIntent.getActivity(this, 0, intentNotify, 0);
	        Notification notification = new Notification(com.cynovia.cyapi.R.drawable.ic_launcher,
	        		this.getString(com.baidu.navisdk.R.string.nsdk_string_rg_menu_status_on) + ": " + sMsg, System.currentTimeMillis());
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        notification.setLatestEventInfo(this, this.getString(com.baidu.navisdk.R.string.nsdk_string_rg_menu_status_on), sMsg, intentContent);
	        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	        notificationManager.notify(0, notification);
		}
	}
	
	/*
	 * 當藍牙訊號斷開狀態被廣播時，所要做的動作
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Only ACL disconnected opens the dialog. A disconnect request is only logged.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
			}
			else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECTED");
				ShowMsgDialog2();
			}
			else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			}
		}
	};
	
	@Override
	protected void onStop() {
		// Pairs with onResume, which starts the floating view service again.
		Intent intent = new Intent(ADGymCenterMapActivity.this, FloatViewService.class);
		stopService(intent);
		
		super.onStop();
	}
	
	/**
	 * Receives the nearby route search started by SearchClicked. UI work is posted with
	 * runOnUiThread. It closes the loading dialog, then either fills and reveals the route list or
	 * shows a toast when no list came back.
	 */
	private class MyMmdkRouteListCallback implements MmdkRouteListCallback
	{	
		public void onCallback(MmdkRouteList data, MmdkError error)
		{    	
			runOnUiThread(new Runnable() {
				public void run() {
					if (mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					
					mProgressDialog = null;
				}
	        	
	        });
			
			if (data != null)
			{
				// The adapter's items are replaced here, and the list is notified on the UI thread
				// just after.
				mMmfListviewAdapter.setItems(data.getRoutesList());
				
				runOnUiThread(new Runnable() {
					public void run() {
						mMmfListviewAdapter.notifyDataSetChanged();
						
						View favorite_listview_block = mContext.findViewById(R.id.iroute_favorite_block);
						if (favorite_listview_block.getVisibility() != View.VISIBLE) {
							favorite_listview_block.setVisibility(View.VISIBLE);
							Button hide_favorite_btn = (Button) mContext.findViewById(R.id.iroute_hide_favorite_btn);
							hide_favorite_btn.setVisibility(View.VISIBLE);
						}
			        }
		        });
			}
			else
			{
				if (error != null) {
					error.getErrorType();
					error.getException();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mContext, "No routes found", Toast.LENGTH_SHORT).show();
					}
				});
	        }
	    }
	}
	
	/**
	 * Geocodes the search text to its first match. In MapMyFitness mode it searches routes near
	 * that point. Otherwise it moves the camera there. It returns false when nothing is found or
	 * an exception occurs.
	 */
	private class SearchClicked extends AsyncTask<Void, Void, Boolean>
	{
		private String toSearch;
	    private Address address;

	    public SearchClicked(String toSearch)
	    {
	    	this.toSearch = toSearch;
	    }

	    @Override
	    protected Boolean doInBackground(Void... v)
	    {
	    	try
	    	{
	    		Geocoder c = new Geocoder(getApplicationContext(), Locale.getDefault());
	    		Geocoder.isPresent();

	    		// Asks for at most one match. An empty result returns false before any map or
	    		// search work happens.
	    		List<Address> res = c.getFromLocationName(toSearch, 1);
	    		if (res.size() == 0)
	    			return false;

	    		address = res.get(0);

	    		final double lat = address.getLatitude();
	    		final double lng = address.getLongitude();
	    		final LatLng latLng = new LatLng(lat, lng);

	    		// The Location only carries the coordinates for the route filter. Its provider
	    		// name has no effect here.
	    		Location location = new Location("gps");
	    		location.setLatitude(lat);
	    		location.setLongitude(lng);
	    		
	    		if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {
	    			runOnUiThread(new Runnable() {
	    	        	public void run() {
	    					if (mProgressDialog != null)
	    						mProgressDialog.dismiss();		
	    			      
	    			        // Any earlier dialog is dismissed first, so only one loading dialog is
	    			        // shown. MyMmdkRouteListCallback dismisses this one.
	    			        mProgressDialog = ProgressDialog.show(mContext, null, "Loading...");
	    	        	}
	    	        });
	    	        
	    	        MmdkRouteManager routeManager = Mmdk.getFactory().getRouteManager();
	    	        MmdkRouteFilter filter = routeManager.getRouteFilter();
	    	        // Asks for saved nearby routes around the point, limited by the minimum and
	    	        // maximum distance and the search radius, starting from the first record.
	    	        filter.setIncludeUnsaved(false)
	    	                .setRouteType(MmdkRouteType.NEARBY)
	    	                .setMaxDistance(99000.0)
	    	                .setMinDistance(1000)
	    	                .setSearchRadius(5000)
	    	                .setStartRecordIndex(0)
	    	                .setLocation(location);
	    	        routeManager.getRouteList(filter, new MyMmdkRouteListCallback());
	    		} else {
		    		runOnUiThread(new Runnable() {
		            	public void run() {
		        			// Same zoom rule as moveToCurrentLocation: zoom 15 only on the first
		        			// move.
		        			if (mIsFirstZoomTo) {
		        				mIsFirstZoomTo = false;
		        				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,  15));
		        			}
		        			else
		        				mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		        			
		            	}
		            });
	    		}
	    	}
	    	catch (Exception e)
	    	{
	    	   	// Geocoder errors such as no network end up here, and the task returns false.
	    	   	Log.e("", "Something went wrong: ", e);
	    	    return false;
	    	}

	    	return true;
	    }
	}
}
