/*
 * Runs a map-based ride session. The user plans a route by long-pressing the map, or picks a
 * stored favorite or a nearby route found by a geocoded search. ADMapUtility works out the path
 * and its length, reports them back through the ADMapUtilityListener callbacks, and holds the
 * altitude data. Start creates an ADFunction, starts it and schedules a one-second Timer whose
 * task runs UpdateUI on the UI thread; each tick reads the static ADSportData counters, refreshes
 * the text views, moves the runner along the path, sets the ride load from the altitude and asks
 * for street view images. The session ends in saveData, which writes a History row and opens the
 * summary, when the distance reaches the target, when Stop is pressed, or when the disconnect
 * dialog is confirmed; the mMarkers list keeps a fixed layout throughout: runner at index 0, start
 * at 1, end at 2, waypoints after.
 */
package com.cynovia.iconsoleplusforphone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplusforphone.adapi.ADPushWorkoutToIConsole;
import com.cynovia.iconsoleplusforphone.utils.FavoriteListViewAdapter;
import com.cynovia.iconsoleplusforphone.utils.MmfListViewAdapter;
import com.cynovia.iconsoleplusforphone.utils.PathUtil;
import com.cynovia.iconsoleplusforphone.utils.RouteBrief;
import com.cynovia.iconsoleplusforphone.utils.RouteFavorite;
import com.cynovia.iconsoleplusforphone.view.ADAltitudeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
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
import com.mapmyfitness.mmdk.route.MmdkRouteList;
import com.mapmyfitness.mmdk.route.MmdkRouteManager;

import de.timroes.android.listview.EnhancedListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Listens to the orientation sensor and is the listener ADMapUtility is constructed with, so path,
 * position and street view results arrive through the methods below.
 */
public class ADGymCenterMapActivity extends FragmentActivity implements SensorEventListener, ADMapUtilityListener
{
    // google map
	private GoogleMap mMap;
	/**
	 * Null-checked by getLocationProvider and getCurrentLocation, which then return null instead
	 * of a provider or a location.
	 */
	private LocationManager mLocationManager = null;
	/**
	 * Cleared by the first moveToCurrentLocation that finds a location, so only that first jump
	 * sets zoom 15 and later resumes keep the user's zoom.
	 */
	private boolean mIsFirstZoomTo = true;

    // device location
	private List<Marker> mMarkers = new ArrayList<Marker>();

	// runner location
	private float mCurrentDistance = -1f;

    // map service
	private ADMapUtility mMapUtility = null;

	// street view
	private ImageView mImageViewStreet = null;

    private int mCount = 0;

    // training
    private float mTargetDistance = 0f;

    // UI
    private Button mButtonStart = null;
    private Button mButtonPause = null;
    private Button mButtonStop = null;
    private Button mButtonBack = null;
    private boolean mIsFirstStart = true;
    private TextView mTextViewBarDistance = null;
    
    // iConsole API
    private ADFunction mADFunction = null;  											// iConsole API
    /**
     * Created on the first Start press and cancelled in saveData and onDestroy; each one-second
     * tick runs UpdateUI through RefreshUI.
     */
    private Timer mRefreshUI = null;            										// refreshUI 1 second
    private TextView mTextViewTime, mTextViewDistance, mTextViewCalories, mTextViewSpeed, mTextViewRPM, mTextViewHeartRate, mTextViewLevel;
    /**
     * Wall-clock milliseconds from Date.getTime, taken at the first Start press and in saveData,
     * and stored as StartTime and EndTime.
     */
    private long mStartTime, mEndTime;
    /**
     * Each flag is true while its panel (incline, sport data, layer chooser) is closed; a click
     * opens the panel only when its flag is true and then sets it to false.
     */
    private boolean mIncline = true, mSportData = true, mLayer = true;
    private View mLayerItem, mInclineItem, mSportDataItem, mInfoBar, mLayerHybrid, mIconHybrid, mLayerStreetView, mLayerStandars,
    			 mIconStandars, mIconStreetView;
    private ImageView mImageViewIncline, mImageViewSportData, mImageViewLayer;
    private View mButtonLayer;
    /**
     * Last ride load sent to the console and shown in the level view; it stays -1 until updateLoad
     * computes one, which needs altitude data.
     */
    private int mNowLoad = -1;
    /**
     * Copies of the ADSportData counters taken on each UpdateUI tick; saveData reads these copies
     * and then zeroes the static counters.
     */
    int mTimeMinute, mTimeSecond, mCalories;
    double mDistance;
    /**
     * Handshake flags: Start or Pause sets one and disables all three buttons, and UpdateUI clears
     * it once the console status matches, re-enabling the fitting buttons.
     */
    private boolean mStart = false,mPause=false;

    // iReplace
    FragmentActivity mContext = null;

    // search
    private EditText mSearchEditText = null;
    
    // google place
    private ADPlaceUtility mPlaceUtility = null;
    /**
     * The same list object backs mSimpleAdapter, so the search callback clears and refills it in
     * place and then notifies the adapter.
     */
    private List<Map<String, String>> mPlaces = new ArrayList<Map<String, String>>();
    private SimpleAdapter mSimpleAdapter = null;
    private ListView mPlaceListView = null;
    
    // favorite route list
    EnhancedListView mFavoriteListview = null;
    /**
     * setupFavoriteListview creates the first adapter in favorite mode and setupMmfListview the
     * second in MMF mode; both attach to mFavoriteListview.
     */
    FavoriteListViewAdapter mFavoriteListviewAdapter = null;
    MmfListViewAdapter mMmfListviewAdapter = null;
    
    // SensorManager
    private SensorManager sensorManager;
    
    /**
     * Registers the sensor listener, retries map setup in case mMap was null in onCreate,
     * recenters on the last known location and restarts FloatViewService, which onStop stops.
     */
    @Override
    protected void onResume()
    {
    	super.onResume();
    	SetSensor();
        setUpMapIfNeeded();
        moveToCurrentLocation();
        
        Intent intent = new Intent(this, FloatViewService.class);
        this.startService(intent);
    }
    
    /**
     * Uses the first orientation sensor in the list; when the device has none, nothing is
     * registered and onSensorChanged never runs.
     */
    protected void SetSensor()
    {
    	List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if (sensors.size() > 0) 
        {
            sensorManager.registerListener(this, sensors.get(0),SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float[] values = event.values;
		
		float yValue = values[1];
		
		// values[1] of the orientation sensor is pitch in degrees; readings between -1 and 1
		// request nothing, so a phone lying flat keeps whichever portrait direction it had.
		// Example: 12 picks reverse portrait and -12 plain portrait.
		if (yValue > 1)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} 
		else if (yValue < -1)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
	/**
	 * Pairs with SetSensor in onResume, so the sensor is not sampled while the activity is paused.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	/**
	 * Stops FloatViewService; onResume starts it again.
	 */
	@Override
	protected void onStop()
	{
		Intent intent = new Intent(this, FloatViewService.class);
		this.stopService(intent);
		super.onStop();
	}

    /**
     * The order matters: mButtonStart's listener uses mButtonPause, mButtonStop and
     * mSearchEditText, which are assigned further down, and works only because clicks arrive after
     * onCreate returns; setupFavoriteListview and setupMmfListview must run after mSearchEditText
     * is assigned because they add listeners to it. mMapUtility is not made here but in
     * onWindowFocusChanged.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_activity_adgym_center_map);
        // Keeps the screen from turning off while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // iReplace
        mContext = this;
        
        // location service
        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // google map
        setUpMapIfNeeded();

        // google place
        mPlaceUtility = new ADPlaceUtility();

        // street view
        mImageViewStreet = (ImageView)findViewById(R.id.imageViewStreet);

        // iRoute
        mInfoBar = findViewById(R.id.relativeLayout_info_bar);

        // iConsole UI
        mButtonBack = (Button)findViewById(R.id.buttonBack);
        
        // altitude view
        mADAltitudeView = (ADAltitudeView) findViewById(R.id.altitudeView01);
        
        //iRoute Back Button
        mButtonBack.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        
        setUpLayer();
        setUpIncline();
        setUpSortData();
        
        // Zeroes the shared counters so the distance bar, which reads ADSportData.Distance, starts
        // at 0 instead of showing the previous session's value.
        ADSportData.TimeMinute = 0;
    	ADSportData.TimeSecond = 0;
    	ADSportData.Calories = 0;
    	ADSportData.Distance = 0;
        
        //Start button
        mButtonStart = (Button)findViewById(R.id.buttonStart);
        mButtonStart.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
                // The first press sets up the whole session; later presses only resume a paused
                // console.
                if (mIsFirstStart)
                {
                    Intent intent = new Intent(ADGymCenterMapActivity.this, FloatViewService.class);
                    ADGymCenterMapActivity.this.startService(intent);
                    
                    // In favorite mode the route was already stored by onFavoriteItemSelected; in
                    // the other modes it is packed from the current map path here.
                    if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteFavorite)
                    {
                    	// Re-enables the panel toggles that picking a route disabled, and hides
                    	// the route list with its show and hide buttons.
                    	mButtonLayer.setEnabled(true);
                    	mImageViewIncline.setEnabled(true);
                        mImageViewSportData.setEnabled(true);
                        mInclineItem.setVisibility(View.INVISIBLE);
                    	
                    	View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
                    	View show_favotie_btn = findViewById(R.id.iroute_show_favorite_btn);
                    	View listview_block = findViewById(R.id.iroute_favorite_block);
                    	
                    	hide_favorite_btn.setVisibility(View.INVISIBLE);
                    	show_favotie_btn.setVisibility(View.INVISIBLE);
                    	listview_block.setVisibility(View.INVISIBLE);
                    	
		                  updateDistanceTextView();
		                  mSearchEditText.setVisibility (View.INVISIBLE);
	                  } else if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {

	                      mButtonLayer.setEnabled(true);
	                      mImageViewIncline.setEnabled(true);
	                      mImageViewSportData.setEnabled(true);
	                      mInclineItem.setVisibility(View.INVISIBLE);

	                      View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
	                      View show_favotie_btn = findViewById(R.id.iroute_show_favorite_btn);
	                      View listview_block = findViewById(R.id.iroute_favorite_block);

	                      hide_favorite_btn.setVisibility(View.INVISIBLE);
	                      show_favotie_btn.setVisibility(View.INVISIBLE);
	                      listview_block.setVisibility(View.INVISIBLE);

	                      updateDistanceTextView();
	                      mSearchEditText.setVisibility (View.INVISIBLE);

	                      ADTrainingFragment.routeFavorite = mMapUtility.packCurrentPath();

                    } else {

	                      ADTrainingFragment.routeFavorite = mMapUtility.packCurrentPath();
                    }
                        
                    mInfoBar.setVisibility(View.VISIBLE);
                    
                    // Once mADFunction exists, onBackPressed stops leaving the screen and the
                    // disconnect dialog's OK saves the session.
                    setUpAPI();
                    
                    if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM)
                    {
                        mADFunction.SetDistanceType("KM");
                    }
                    else
                    {
                        mADFunction.SetDistanceType("MI");
                    }
                    
                	Date mDate = new Date();
                	mStartTime = mDate.getTime();
                        
                	mADFunction.OtherMode(0, 0.0, 0);
                    mADFunction.Start();
                        
                    // The first tick runs at once, then one every 1000 ms.
                    mRefreshUI = new Timer();
                    mRefreshUI.schedule(new RefreshUI(), 0, 1000);
                        
                    mIsFirstStart = false;
                    
                    // Locks the start and end markers at indexes 1 and 2; this assumes a route is
                    // on the map, so both markers exist.
                    mMarkers.get(1).setDraggable(false);
                    mMarkers.get(2).setDraggable(false);
                        
                    mButtonStop.setVisibility(View.VISIBLE);
                    
                    updateDistanceTextView();
                    mTextViewBarDistance.setVisibility(View.VISIBLE);
                        
                    // Hiding Back matches onBackPressed, which ignores presses once mADFunction
                    // exists.
                    mButtonBack.setVisibility(View.INVISIBLE);

                    updateLoad();
                    // Places the runner at distance 0 before any console data arrives.
                    updateRunnerLocation(0);

                    mButtonStart.setVisibility(View.INVISIBLE);
                    mButtonPause.setVisibility(View.VISIBLE);

                    // All three buttons stay disabled until UpdateUI sees the status it waits for
                    // while mStart is set.
                    mButtonStart.setEnabled(false);
                    mButtonPause.setEnabled(false);
                    mButtonStop.setEnabled(false);

                    mStart=true;

                }
                else
                {
                	// Resume path: mADFunction already exists from the first press.
                	mStart=true;
                    mADFunction.Start();
                    
                    mButtonStart.setVisibility(View.INVISIBLE);
                    mButtonPause.setVisibility(View.VISIBLE);
                    
                    mButtonStart.setEnabled(false);
                    mButtonPause.setEnabled(false);
                    mButtonStop.setEnabled(false);
                }

                // Runs on every press so the level view shows a load before the first tick; with
                // no altitude data mNowLoad stays -1 and that is what is shown.
                updateLoad();

                mTextViewLevel.setText(mNowLoad+"");
            }
        });
              
        //Pause button
        mButtonPause = (Button)findViewById(R.id.buttonPause);
        mButtonPause.setOnClickListener(new View.OnClickListener() 
        {			
			@Override
			public void onClick(View v)
			{
				// Buttons stay disabled until UpdateUI sees status 1 with mPause set, which
				// re-enables Start and Stop.
				mPause=true;

                mADFunction.Pause();

                mButtonStart.setVisibility(View.VISIBLE);
                mButtonPause.setVisibility(View.INVISIBLE);
                
                mButtonStart.setEnabled(false);
                mButtonPause.setEnabled(false);
                mButtonStop.setEnabled(false);
			}
		});

        //Stop button
        mButtonStop = (Button)findViewById(R.id.buttonStop);
        // Stop tells the console to stop and then saves; saveData's guard keeps a second trigger,
        // such as the target check, from saving twice.
        mButtonStop.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	mADFunction.Stop();
	            saveData();
            }
        });

        //Distance
        mTextViewBarDistance = (TextView)findViewById(R.id.textViewDistance);

        //Places
        mPlaceListView = (ListView)findViewById(R.id.listviewPlace);
        // Each row shows placeName on the first line and placeDescription on the second.
        mSimpleAdapter = new SimpleAdapter(this,    /* Context */
                mPlaces,                                        /* List<? extends Map<String, ?>> data */
                android.R.layout.simple_list_item_2,            /* int resource */
                new String[] { "placeName", "placeDescription" }, /* String[] from */
                new int[] { android.R.id.text1, android.R.id.text2 } /* int[] to */
        );
        mPlaceListView.setAdapter(mSimpleAdapter);
        mPlaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
			{

		        Map<String, String> place = mPlaces.get(position);
		        mPlaceListView.setVisibility(View.INVISIBLE);
                
                // An entry without a reference only closes the list; one with a reference is
                // resolved to a position and the camera zooms to level 15.
                String reference = place.get("reference");
                
                // Clearing the text fires the search watcher with an empty string; its callback
                // then leaves mPlaces empty because the length check fails.
                mSearchEditText.setText("");
                
		        if (reference != null)
		        {
		        	mPlaceUtility.getPlaceLatLng(reference, new ADPlaceUtility.ADPlaceUtilityGetLocationListener()
					{
						@Override
						public void onADPlaceUtilityGetLocation(LatLng location)
						{
							if (location != null)
							{
								moveToLocation(location, 15);
							}
						}
					});
		        }
			}
		});
        
        //SearchBar
        mSearchEditText = (EditText)findViewById(R.id.editTextSearch);
        mSearchEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable editable)
			{
			    // Place search runs only when a route is planned by hand; in favorite mode the
			    // text filters the stored routes, and in MMF mode it is submitted with the
			    // keyboard action.
			    if(ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite && ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF)
			    {
					mPlaceUtility.searchPlace(editable.toString(), new ADPlaceUtility.ADPlaceUtilitySearchPlacesListener()
					{
						@Override
						public void onADPlaceUtilityGetPlaces(List<Map<String, String>> places)
						{
							mPlaces.clear();
							// The length check drops results that arrive after the field was
							// emptied, so a late reply cannot reopen the list.
							if (places != null && mSearchEditText.length() > 0)
							{
								mPlaces.addAll(places);
							}
							
							// getCount reads mPlaces, so the list is hidden exactly when no places
							// were kept.
							if (mSimpleAdapter.getCount() == 0)
							{
								mPlaceListView.setVisibility(View.INVISIBLE);	
							}
							else
							{
								mPlaceListView.setVisibility(View.VISIBLE);
							}
							
							mSimpleAdapter.notifyDataSetChanged();
						}
					});
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}
		});
        
        // Each setup does nothing unless its training type is active.
        setupFavoriteListview();
        setupMmfListview();
        
        // add iConsole broadcast filter
        IntentFilter intent = new IntentFilter();
        
        ADFunction iConsoleApi = new ADFunction();
        
        // Chooses the link events to watch: Bluetooth connection events when isComWire is false,
        // otherwise headset plug and the custom timeout action that mReceiver also checks.
        if (!iConsoleApi.isComWire())
    	{
	    	intent.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
	        intent.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED);
	        intent.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED);
    	}
        else
        {
        	intent.addAction(Intent.ACTION_HEADSET_PLUG);
        	intent.addAction("__Comwire__Connection__Timeout__");
        }
        
        // Unregistered in onDestroy.
        this.registerReceiver(mReceiver, intent);
        
        // Assigned last, but still before onResume, whose SetSensor call is the first use.
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    }
    
    /**
     * Builds mMapUtility on the first focus change because the street view image view has its real
     * width and height only after layout; before that both would be 0. The layer buttons, route
     * selection and the ticks all use mMapUtility and rely on this having run.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
		super.onWindowFocusChanged(hasFocus);
		
		if (mMapUtility == null)
		{
			ADSettings settings = ADSettings.getInstance();
	        mMapUtility = new ADMapUtility(this, mImageViewStreet.getWidth(), mImageViewStreet.getHeight(), settings.getDistanceUnit());
		}
		
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.phone_admap_test, menu);
        return true;
    }

    /**
     * Cancels the timer so no UpdateUI tick reaches a destroyed activity, and unregisters the
     * receiver that onCreate registered.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mRefreshUI != null) {
            mRefreshUI.cancel();
            mRefreshUI = null;
        }
        
        Intent intent = new Intent(this, FloatViewService.class);
        this.stopService(intent);

        this.unregisterReceiver(mReceiver);
    }

    /**
     * Leaves for ADGymiRouteActivity only before the session starts; once setUpAPI has created
     * mADFunction, Back does nothing and the way out is Stop or the disconnect dialog.
     */
    @Override
    public void onBackPressed()
    {
        if (mADFunction == null)
        {
            Intent intent02 = new Intent(this, ADGymiRouteActivity.class);
            startActivity(intent02);
            
            finish();
            
            System.gc();
        }
    }
    
    /**
     * The layer, incline and sport-data panels are exclusive: opening one hides the other two and
     * resets their icons and flags. The three map choices act like radio buttons, shown by which
     * icon is enabled.
     */
    private void setUpLayer()
    {    
        mButtonLayer = findViewById(R.id.relativeLayout_layer);
        mImageViewLayer = (ImageView)findViewById(R.id.button_layer);
        mLayerItem = findViewById(R.id.linearLayout_layer);
       
        mLayerStandars = findViewById(R.id.linearLayout_standars);
        mLayerHybrid = findViewById(R.id.linearLayout_hybrid);
        mLayerStreetView = findViewById(R.id.linearLayout_street_view);
        
        mIconStandars = findViewById(R.id.button_standars);
        mIconStreetView = findViewById(R.id.button_streetview);
        mIconHybrid = findViewById(R.id.button_hybrid);
        
        mIconStandars.setEnabled(true);
        mIconStreetView.setEnabled(false);
        mIconHybrid.setEnabled(false);
        
        mButtonLayer.setOnClickListener(new View.OnClickListener() 
        {        	
            @Override
            public void onClick(View v)
            {
            	if (mLayer)
            	{            		
            		mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_highlighted);       		
        			mLayer = false;
        			mLayerItem.setVisibility(View.VISIBLE);
        			mInclineItem.setVisibility(View.INVISIBLE);
        			mImageViewIncline.setBackgroundResource(R.drawable.phone_gym_center_button_incline_default);
        			mIncline = true;
        			mSportDataItem.setVisibility(View.INVISIBLE);
        			mImageViewSportData.setBackgroundResource(R.drawable.phone_gym_center_button_screen_display_default);
        			mSportData = true;
        		}
            	else
            	{
            		mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);       		
        			mLayer = true;
        			mLayerItem.setVisibility(View.INVISIBLE);            		
            	}	    
            }
        });
        mLayerStandars.setOnClickListener(new View.OnClickListener() 
        {        	
            @Override
            public void onClick(View v)
            {
            	mIconStandars.setEnabled(true);
                mIconStreetView.setEnabled(false);
                mIconHybrid.setEnabled(false);
                
            	mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);       		
    			mLayer = true;
    			mLayerItem.setVisibility(View.INVISIBLE);
    			
    			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    			
    			// Leaving street view also turns it off in mMapUtility, not only the image view.
    			if (mImageViewStreet.getVisibility() == View.VISIBLE)
    			{
    			    mMapUtility.setStreetViewEnable(false);
    				mImageViewStreet.setVisibility(View.INVISIBLE);
    			}
            }
        });
        mLayerStreetView.setOnClickListener(new View.OnClickListener() 
        {        	
            @Override
            public void onClick(View v)
            {
            	mIconStandars.setEnabled(false);
                mIconStreetView.setEnabled(true);
                mIconHybrid.setEnabled(false);
                
            	mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);       		
    			mLayer = true;
    			mLayerItem.setVisibility(View.INVISIBLE);
    			
    			// This item toggles: it leaves the map type alone and only shows or hides the
    			// image view, switching street view in mMapUtility to match.
    			if (mImageViewStreet.getVisibility() == View.VISIBLE)
    			{
    			    mMapUtility.setStreetViewEnable(false);
    				mImageViewStreet.setVisibility(View.INVISIBLE);
    			} 
    			else
    			{
    				mMapUtility.setStreetViewEnable(true);
    				mImageViewStreet.setVisibility(View.VISIBLE);    	    			
    			}
            }
        });
        mLayerHybrid.setOnClickListener(new View.OnClickListener() 
        {        	
            @Override
            public void onClick(View v)
            {
            	mIconStandars.setEnabled(false);
                mIconStreetView.setEnabled(false);
                mIconHybrid.setEnabled(true);
                
            	mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);       		
    			mLayer = true;
    			mLayerItem.setVisibility(View.INVISIBLE);
    			
    			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    			
    			if (mImageViewStreet.getVisibility() == View.VISIBLE)
    			{
    			    mMapUtility.setStreetViewEnable(false);
    				mImageViewStreet.setVisibility(View.INVISIBLE);
    			}
            }
        });
    }

    /**
     * Same exclusive-panel toggle as setUpLayer, for the incline panel.
     */
    private void setUpIncline()
    {
        mImageViewIncline = (ImageView)findViewById(R.id.button_incline);
        mInclineItem = findViewById(R.id.relativeLayout_incline);
        mImageViewIncline.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
            	if (mIncline)
            	{
            		mImageViewIncline.setBackgroundResource(R.drawable.phone_gym_center_button_incline_highlighted);       		
        			mIncline = false;
        			mInclineItem.setVisibility(View.VISIBLE);
        			mSportDataItem.setVisibility(View.INVISIBLE);
        			mImageViewSportData.setBackgroundResource(R.drawable.phone_gym_center_button_screen_display_default);
        			mSportData = true;
        			mLayerItem.setVisibility(View.INVISIBLE);
        			mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);
        			mLayer = true;
            	}
            	else
            	{
            		mImageViewIncline.setBackgroundResource(R.drawable.phone_gym_center_button_incline_default);       		
        			mIncline = true;
        			mInclineItem.setVisibility(View.INVISIBLE);        			          		
            	}
            }
        });
    }
    
    /**
     * Finds the text views that UpdateUI fills and wires the same exclusive-panel toggle for the
     * sport-data panel.
     */
    private void setUpSortData()
    {
        mImageViewSportData = (ImageView) findViewById(R.id.button_sportdata);
        mSportDataItem = findViewById(R.id.relativeLayout_sportdata);
        mTextViewTime = (TextView) findViewById(R.id.textView_time);
        mTextViewDistance = (TextView) findViewById(R.id.textView_distance);
        mTextViewCalories = (TextView) findViewById(R.id.textView_cal);
        mTextViewSpeed = (TextView) findViewById(R.id.textView_speed);
        mTextViewRPM = (TextView) findViewById(R.id.textView_rpm);
        mTextViewHeartRate = (TextView) findViewById(R.id.textView_bpm);
        mTextViewLevel = (TextView) findViewById(R.id.textView_level);
        mImageViewSportData.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mSportData)
                {
                    mImageViewSportData.setBackgroundResource(R.drawable.phone_gym_center_button_screen_display_highlighted);
                    mSportData = false;
                    mSportDataItem.setVisibility(View.VISIBLE);
                    mLayerItem.setVisibility(View.INVISIBLE);
                    mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);
                    mLayer = true;
                    mInclineItem.setVisibility(View.INVISIBLE);
                    mImageViewIncline.setBackgroundResource(R.drawable.phone_gym_center_button_incline_default);
                    mIncline = true;
                }
                else
                {
                    mSportDataItem.setVisibility(View.INVISIBLE);
                    mImageViewSportData.setBackgroundResource(R.drawable.phone_gym_center_button_screen_display_default);
                    mSportData = true;
                }
            }
        });
    }
    
    /**
     * Set by the first saveData call; later calls return at once.
     */
    boolean bDataSaved = false;
    int count = 0;

    /**
     * Ends the session. It can be reached from the Stop button, from UpdateUI at the target and
     * from the disconnect dialog, possibly more than once, so the flag check under a lock lets
     * only the first call through. It then cancels the timer, writes one History row, pushes the
     * workout, opens ADWorkoutSummary with the copied counters, zeroes the shared counters and
     * finishes.
     */
    private void saveData()
    {
    	synchronized(getClass())
    	{
    		if (bDataSaved)
    		{
    			return;
    		}
    		
    		bDataSaved =true;
    	}
    	
    	
    	Intent mIntentADWorkoutSummary;
        Bundle mBundle;

        Date mDate = new Date();
    	mEndTime = mDate.getTime();

        // Stops the ticks before the shared counters are zeroed below and the activity finishes.
        if (mRefreshUI != null)
        {
        	mRefreshUI.cancel();
        	mRefreshUI = null;
        }
        
        ADSQLiteOpenHelper sqliteOpenHelper = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext());
        SQLiteDatabase database = sqliteOpenHelper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        
        ADSettings settings = ADSettings.getInstance();

        System.out.println("mTargetDistance:" + mTargetDistance);
        System.out.println("ADSportData.Distance:" + ADSportData.Distance);
        System.out.println("Math.abs(mTargetDistance - mDistance):" + Math.abs(mTargetDistance - ADSportData.Distance));
        
        // History keeps km (and km/h) whatever unit the console counts in
        double distanceKm = settings.getDistanceUnit() == ADSettings.DistanceUnitKM ? mDistance : mDistance * 1.609344;
        values.put("Account", settings.getAccount());
        values.put("Distance", distanceKm);
        values.put("StartTime", mStartTime);
        values.put("EndTime", mEndTime);
        // Duration in seconds, e.g. 12 min 30 s gives 750.
        values.put("Duration", mTimeMinute * 60 + mTimeSecond);
        values.put("Calories", mCalories);
        
        int temp_time_seconds = mTimeSecond;
        
        // A zero duration becomes 1 second for the speed only, which avoids dividing by zero;
        // Duration above still stores 0.
        if (mTimeMinute == 0 && mTimeSecond == 0)
        {
        	temp_time_seconds = 1;
        }
        
        try
    	{
            // Average speed in km/h is distanceKm * 3600 / seconds. Example: 5 km over 25:00 is 5
            // * 3600 / 1500 = 12.
            values.put("AverageSpeed", (float)Math.abs(distanceKm*(60*60.0/((mTimeMinute*60)+temp_time_seconds))));
    	}
    	catch (Exception e)
    	{
    		values.put("AverageSpeed", 0.0);
    	}
        
        values.put("MachineType", settings.getMachineType());
        values.put("Uploaded", false);
        
        database.insert("History", null, values);
        
        database.close();
        
        ADPushWorkoutToIConsole.sharedSession(this).push();
        
        mIntentADWorkoutSummary = new Intent(this, ADWorkoutSummary.class);
    	mBundle = new Bundle();
    	mBundle.putInt("Time_Minute", mTimeMinute);
    	mBundle.putInt("Time_Second", mTimeSecond);
    	// Rounds to one decimal through a string; Locale.ENGLISH keeps the decimal separator a
    	// period so Double.valueOf can parse it in any device locale. Example: 4.28 becomes "4.3"
    	// and then 4.3.
    	mBundle.putDouble("Distance", Math.abs(Double.valueOf(String.format(Locale.ENGLISH, "%.1f", mDistance))));
    	mBundle.putInt("Calories", mCalories);
    	mIntentADWorkoutSummary.putExtras(mBundle);
    	
    	Intent intent = new Intent(this, FloatViewService.class);
        ADGymCenterMapActivity.this.stopService(intent);
        
        // Zeroed only after the summary values were taken from the copies.
        ADSportData.TimeMinute = 0;
    	ADSportData.TimeSecond = 0;
    	ADSportData.Calories = 0;
    	ADSportData.Distance = 0;
        
        startActivity(mIntentADWorkoutSummary);
        
        finish();
        
        System.gc();
    }
    
    /**
     * Called only from the first Start press.
     */
    private void setUpAPI()
    {
        // create aPI
        mADFunction = new ADFunction();    
    }
    
    /**
     * Runs once per second on the UI thread. It unlocks the buttons when the console status
     * matches a pending Start or Pause, refreshes the text views, copies the counters for saveData
     * and ends the session at the target. While the distance is positive it also moves the runner,
     * keeps the interpolated distance near the reported one, requests street view images and sets
     * the load.
     */
    private void UpdateUI()
    {
    	// Status 2 skips the whole tick, including the target check and the copying of counters.
    	if (mADFunction.getSportStatus() == 2)
    		return;
    	
    	// After Start, waits for status 0 and some elapsed time before enabling Pause and Stop.
    	if (mStart && mADFunction.getSportStatus() == 0 && ADSportData.TimeMinute+ADSportData.TimeSecond>0){
    		mStart=false;

            mButtonStop.setEnabled(true);
            mButtonStart.setEnabled(false);
            mButtonPause.setEnabled(true);
    	}
    	
    	// After Pause, waits for status 1 before enabling Start and Stop.
    	if (mPause  && mADFunction.getSportStatus() == 1){
    		mPause=false;

            mButtonStop.setEnabled(true);
            mButtonStart.setEnabled(true);
            mButtonPause.setEnabled(false);
    	}
    	
    	if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM)
        {
            mTextViewDistance.setText(String.format("%.1f "+getString(R.string.distance_metric_unit), Math.abs(ADSportData.Distance)));
            mTextViewSpeed.setText(String.valueOf(ADSportData.Speed) + " " + getString(R.string.speed_metric_unit));
        }
        else
        {
            mTextViewDistance.setText(String.format("%.1f "+getString(R.string.distance_imperial_unit), Math.abs(ADSportData.Distance)));
            mTextViewSpeed.setText(String.valueOf(ADSportData.Speed) + " " + getString(R.string.speed_imperial_unit));
        }

        String tmm, tss;

        // Zero-pads minutes and seconds, so 5 min 7 s shows as 05:07.
        if(ADSportData.TimeMinute<10)
            tmm="0"+ADSportData.TimeMinute;
        else
            tmm = String.valueOf(ADSportData.TimeMinute);

        if(ADSportData.TimeSecond<10)
            tss="0"+ADSportData.TimeSecond;
        else
            tss = String.valueOf(ADSportData.TimeSecond);

        mTextViewTime.setText(tmm + ":" + tss);
        mTextViewCalories.setText(String.valueOf(ADSportData.Calories) + " " + getString(R.string.calories_unit));
        mTextViewRPM.setText(String.valueOf(ADSportData.Rpm));
        mTextViewHeartRate.setText(String.valueOf(ADSportData.Pulse) + " " + "BPM");
        mTextViewLevel.setText(mNowLoad+"");

        mTimeMinute = ADSportData.TimeMinute;
        mTimeSecond = ADSportData.TimeSecond;
        mCalories = ADSportData.Calories;
        mDistance = ADSportData.Distance;
        											// update the distance on top of map
        updateDistanceTextView();
        
        // The target comes from onMapUtilityGetDirectionPath; if a tick already queued runs after
        // saveData, its call returns at once because of the guard.
        if(ADSportData.Distance >= mTargetDistance)
        {
        	mADFunction.Stop();
            saveData();
        }

        if(ADSportData.Distance>0)
        {
        	// keep distance up to 1/100 (e.g. 2.354->2.35)
            float distanceFloat = (float) baoliu(ADSportData.Distance,2);
            // mCurrentDistance starts at -1, so the first positive reading always moves the
            // runner; after that it moves only when the distance rounded to hundredths changes,
            // e.g. 2.351 and 2.354 both give 2.35 and cause one move.
            if(mCurrentDistance != distanceFloat)
            {
            	mCurrentDistance = distanceFloat;
                mMapUtility.setInclineDot (ADSportData.Distance);               
            	updateRunnerLocation((float) ADSportData.Distance);
            }

                // API set incline
               mADFunction.SetRideLoad(mNowLoad);


            // Keeps mMapUtility.interpolatedDistance within about 100 of the reported distance
            // times 1000. Example: a reading of 1.2 gives 1200; an interpolated 1350 is 150 ahead
            // and is set back to 1150, while 1050 is 150 behind and is set to 1200.
            if (mMapUtility.interpolatedDistance - ADSportData.Distance *1000 > 100)
                mMapUtility.interpolatedDistance = ADSportData.Distance *1000 - 50f;
            else if (mMapUtility.interpolatedDistance - ADSportData.Distance*1000 <= -100)
                mMapUtility.interpolatedDistance = ADSportData.Distance*1000;


            // Path position in metres: kilometres as they are, miles times 1.609344, then times
            // 1000. Example: 2.0 miles gives 3218.688.
            double distance01 = (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM ? ADSportData.Distance : ADSportData.Distance * 1.609344) * 1000;

            // Finds the path point for that distance and then the position between points; the
            // same index supplies the heading for the street view request.
            int idx01 = mMapUtility.getBasePathPointIndex(distance01);
            LatLng mLatLng;
            mLatLng = mMapUtility.getInterpolatedRunnerLocation(idx01,distance01);

            // A street view request is made only once accumulatedDistance exceeds 30. accumulatedDistance is then reset to 0, so the
            // next request has to wait for it to build up again.
            if (mMapUtility.accumulatedDistance > 30)
            {
                mMapUtility.getStreetViewRequset(mLatLng,mMapUtility.mPathPoints.get(idx01).getDegree());
                mMapUtility.accumulatedDistance = 0f;

            }
        }
        
        updateLoad();
    }
  
    /**
     * Maps the altitude at the current point onto a ride load and sends it. With no altitude data
     * it sends nothing and mNowLoad keeps its value. When the altitude range is below three
     * quarters of ADSportData.MaxLoad the load is 1; otherwise the height above the minimum is
     * divided into steps of range / (MaxLoad*3/4).
     */
    private void updateLoad()
    {
    	int load =1;
        if (mMapUtility.getAltitudeListSize() > 0)
        {
            if (mMapUtility.getRange() < ADSportData.MaxLoad * 3/4)
            {
                load = 1;
            }
            else
            {
                if ((mMapUtility.getRange() <= 1))
                {
                }
                try
                {
                    // Example with Magnification 1 and MaxLoad 16: 16*3/4 gives 12 steps, a range
                    // of 120 gives 10 per step, and an altitude 60 above the minimum gives load 6;
                    // the cast truncates and a result of 0 becomes 1.
                    load = (int) (FloatViewService.Magnification * ((mMapUtility.getAltitude() - mMapUtility.getMinValue()) / (mMapUtility.getRange() / (ADSportData.MaxLoad *3/4))));
                    if(load==0)
                        load = 1;

                    mNowLoad = load;
                    mADFunction.SetRideLoad(load);

                }
                catch(Exception ex)
                {
                }
            }

            // Sent for both branches; if the try threw, load is whatever it held when the
            // exception happened.
            mADFunction.SetRideLoad(load);
            mNowLoad = load;
        }
    }
    
    /**
     * sets up the map if it is possible to do so (i.e., the Google Play services APK is correctly
     * installed) and the map has not already been instantiated.. This will ensure that we only ever
     * call {@link #setUpMap()} once when {@link #mMap} is not null.
     * <p/>
     * If it isn't installed {@link SupportMapFragment} (and
     * {@link com.google.android.gms.maps.MapView MapView}) will show a prompt for the user to
     * install/update the Google Play services APK on their device.
     * <p/>
     * A user can return to this FragmentActivity after following the prompt and correctly
     * installing/updating/enabling the Google Play services. Since the FragmentActivity may not
     * have been completely destroyed during this process (it is likely that it would only be
     * stopped or paused), {@link #onCreate(Bundle)} may not be called again so we should call this
     * method in {@link #onResume()} to guarantee that it will be called.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
           
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }
    
    /**
     * Adds the hidden runner marker. Each reset of mMarkers calls this first, so the runner sits
     * at index 0, which onMapUtilityGetLocation and the index checks in the long-click and tap
     * listeners depend on. It starts at 0,0 and stays invisible until the first position update.
     */
    private void initRunnerMarker()
    {
    	Marker marker = mMap.addMarker(new MarkerOptions()
			.draggable(false)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.phone_gym_center_plan_route_icon_1))
			.anchor(0.5f, 1f)
			.visible(false)
			.position(new LatLng(0d, 0d)));
    	mMarkers.add(marker);
    }

    /**
     * Configures the map UI, adds the marker and drag listeners and the hidden runner marker.
     * <p/>
     * This should only be called once and when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap() {
    	// Called once, from setUpMapIfNeeded, when mMap is first obtained; the marker listeners
    	// below implement route planning.
    	mMap.getUiSettings().setMyLocationButtonEnabled(true);
    	mMap.getUiSettings().setZoomControlsEnabled(false);
    	mMap.setMyLocationEnabled(true);
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener()
		{
			@Override
			public void onMapLongClick(LatLng point)
			{
				if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteFavorite || ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF)
				{
					return;	// dont' draw marker in iRoute Favorite case
				}
				
				// The list size is the index the new marker gets: 1 makes the start, 2 the end, 3
				// to 10 waypoints. That allows at most eight waypoints, and none once a stored
				// route is set.
				int idx = mMarkers.size();
				
				// A start alone also calls getDirectionPath, which needs three markers, so
				// directions are requested only once the end is placed.
				if (idx < 3)
				{
					String name = (idx == 1) ? getString(R.string.start) : getString(R.string.end);			
					int drawableRes = (idx == 1) ? R.drawable.phone_gym_center_plan_route_icon_start : R.drawable.phone_gym_center_plan_route_icon_end;					
					Marker marker = mMap.addMarker(new MarkerOptions()
						.position(point)
						.title(name)
						.draggable(true)
						.icon(BitmapDescriptorFactory.fromResource(drawableRes))
						.anchor(0.263f, 0.758f));
					marker.showInfoWindow();
					mMarkers.add(marker);
					
					getDirectionPath();
				}
				else if (idx < 11 && ADTrainingFragment.routeFavorite == null)
				{
					// Waypoints are not draggable; a tap removes them.
					Marker marker = mMap.addMarker(new MarkerOptions()
							.position(point)
							.draggable(false)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.phone_gym_center_plan_route_icon_path_point))
							.anchor(0.5f, 1.0f));
					mMarkers.add(marker);
					// Rebuilding clears and redraws the map and requests directions again, now
					// including the new waypoint.
					reloadMapObjects();
				}
			}
		});
        
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
		{	
			@Override
			public boolean onMarkerClick(Marker marker)
			{
				// Once a session has started, taps fall through to the map's default behavior and
				// nothing is removed.
				if (mIsFirstStart == false)
				{
					return false;
				}
				
				int idx = mMarkers.indexOf(marker);
				
				// A tap removes only a waypoint, at index 3 or above; the runner, start and end
				// markers are kept, as is a marker missing from the list, whose indexOf of -1 is
				// below 3.
				if (idx < 3 || idx > 11)
				{
					return false;
				}
				else
				{
					marker.remove();
					mMarkers.remove(marker);
					reloadMapObjects();
					return true;
				}
			}
		});
        
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener()
		{
			@Override
			public void onMarkerDragStart(Marker marker)
			{
			}
			
			@Override
			public void onMarkerDragEnd(Marker marker)
			{
				// After a drag ends the map is rebuilt, so the route follows the start or end
				// marker's new position.
				reloadMapObjects();
			}
			
			@Override
			public void onMarkerDrag(Marker marker)
			{
			}
		});
        
        initRunnerMarker();
    }
    
    /**
     * Prefers GPS, then the network provider; if neither is enabled, asks for the best enabled
     * provider with empty criteria, which can be null.
     */
    private String getLocationProvider()
    {
    	String provider = null;
    	
    	if (mLocationManager != null)
		{
			boolean isGPSProvider = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkProvider = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			if (isGPSProvider)
			{
				provider = LocationManager.GPS_PROVIDER;
			}
			else if (isNetworkProvider)
			{
				provider = LocationManager.NETWORK_PROVIDER;
			}
			else
			{
				Criteria criteria = new Criteria();
				provider = mLocationManager.getBestProvider(criteria, true);
			}
		}
    	
    	return provider;
    }
    
    /**
     * Returns the provider's cached last fix, which can be null or old; no new fix is requested.
     */
    private Location getCurrentLocation()
    {
    	if (mLocationManager != null)
    	{
    		String provider = getLocationProvider();
    		
    		if (provider != null)
    		{
    			return mLocationManager.getLastKnownLocation(provider);
    		}
    	}
    	
    	return null;
    }
    
    private void moveToCurrentLocation()
    {
    	Location location = getCurrentLocation();
    	if (location != null)
    	{
    		double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            LatLng latLng = new LatLng(latitude, longitude);

            if (mIsFirstZoomTo)
            {
            	mIsFirstZoomTo = false;
            	moveToLocation(latLng, 15);
            }
            else
            {
            	moveToLocation(latLng, -1);
            }
    	}
    }
    
    /**
     * A zoom of -1 keeps the current zoom; any other value is clamped to 2..21, e.g. 25 becomes 21
     * and 0 becomes 2.
     */
    private void moveToLocation(LatLng latLng, int zoom)
    {
    	if (latLng != null)
		{
			try
			{
				// A failure here is only logged; the camera is moved anyway.
				MapsInitializer.initialize(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			if (zoom != -1)
			{								
				if (zoom < 2)
				{
					zoom = 2;
				}
				else if (zoom > 21)
				{
					zoom = 21;
				}
				
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
			}
			else
			{
				mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			}
		}
    }
    
    /**
     * mMap.clear removes every marker and polyline, including the drawn path, so this rebuilds the
     * list from the saved positions: a new hidden runner at index 0, start and end at 1 and 2,
     * waypoints after them, and then a new direction request. The old runner marker's position is
     * not carried over.
     */
    private void reloadMapObjects()
    {
    	// save current markers
    	mMap.clear();
    	Marker[] oldMarkers = mMarkers.toArray(new Marker[0]);
    	mMarkers.clear();
    	initRunnerMarker();
    	
    	// add
    	int markerCount = oldMarkers.length;
    	
    	// Only the runner existed, so there is nothing to redraw or route.
    	if (markerCount <= 1)
    	{
    		return;
    	}
    	
    	int idx = 0;
    	
    	// Starts at 1 to skip the old runner marker, already replaced above.
    	for (idx = 1; idx < markerCount; idx ++)
    	{
    		if (idx < 3)
			{
				String name = (idx == 1) ? getString(R.string.start) : getString(R.string.end);			
				int drawableRes = (idx == 1) ? R.drawable.phone_gym_center_plan_route_icon_start : R.drawable.phone_gym_center_plan_route_icon_end;
				Marker oldMarker = oldMarkers[idx];
				Marker marker = mMap.addMarker(new MarkerOptions()
					.position(oldMarker.getPosition())
					.title(name)
					.draggable(true)
					.icon(BitmapDescriptorFactory.fromResource(drawableRes))
					.anchor(0.263f, 0.758f));
				marker.showInfoWindow();
				mMarkers.add(marker);
			}
    		else
    		{
    			Marker oldMarker = oldMarkers[idx];
				Marker marker = mMap.addMarker(new MarkerOptions()
						.position(oldMarker.getPosition())
						.draggable(false)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.phone_gym_center_plan_route_icon_path_point))
						.anchor(0.5f, 1.0f));
				mMarkers.add(marker);
    		}
    	}
    	
    	getDirectionPath();
    }
    
    /**
     * Needs start and end markers; the waypoints are the positions from index 3 on, in the order
     * they were added.
     */
    private void getDirectionPath()
    {
    	if (mMarkers.size() >= 3)
		{
    		ArrayList<LatLng> waypoints = new ArrayList<LatLng>();
    		int markerLen = mMarkers.size();
    	
    		for (int i = 3; i < markerLen; i ++)
    		{
    			waypoints.add(mMarkers.get(i).getPosition());
    		}
    		    		
    		mMapUtility.getDirection(this, mMarkers.get(1).getPosition(), mMarkers.get(2).getPosition(), waypoints, mADAltitudeView);
		}
    }
    private ADAltitudeView mADAltitudeView;
    /**
     * Hands the distance to mMapUtility; UpdateUI calls this only when the rounded distance
     * changes.
     */
    private void updateRunnerLocation(final float distance)
    {    	
		mMapUtility.updateCurrentDistance(distance);    			
    }
    
    /**
     * Shows covered and target distance with one decimal, e.g. 1.24 and 5.68 show as "1.2/5.7"
     * plus the unit string; Math.abs keeps a negative reading from showing a minus sign.
     */
    private void updateDistanceTextView()
    {
    	mTextViewBarDistance.setVisibility(View.VISIBLE);
    	
   	 	if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM)
        {
   	 		mTextViewBarDistance.setText(String.format("%.1f/%.1f "+getString(R.string.distance_metric_unit), Math.abs(ADSportData.Distance), mTargetDistance));
        }
        else
        {
        	mTextViewBarDistance.setText(String.format("%.1f/%.1f "+getString(R.string.distance_imperial_unit), Math.abs(ADSportData.Distance), mTargetDistance));
        }
    }

    /**
     * Rounds to two decimal places by scaling by 100: 2.354 gives 235.4, rounded to 235, then
     * 2.35.
     */
    private double baoliu(double mDouble, int decimalPlace)
    {
        double k = Math.pow(10, 2);
        return (Math.round(mDouble * k) / k);
    }

    /**
     * Has the public (View) signature Android needs for a layout onClick handler; collapses the
     * route list and hides the info bar and the incline panel.
     */
    public void hideFavoriteBtnPressed(View view)
    {
    	View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
    	View show_favotie_btn = findViewById(R.id.iroute_show_favorite_btn);
    	View listview_block = findViewById(R.id.iroute_favorite_block);
    	
    	hide_favorite_btn.setVisibility(View.INVISIBLE);
    	show_favotie_btn.setVisibility(View.VISIBLE);
    	listview_block.setVisibility(View.INVISIBLE);
    	
        mInfoBar.setVisibility(View.INVISIBLE);
        
        mInclineItem.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Reopens the route list and disables the panel toggles, matching the state after a route is
     * picked.
     */
    public void showFavoriteBtnPressed(View view)
    {
    	View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
    	View show_favotie_btn = findViewById(R.id.iroute_show_favorite_btn);
    	View listview_block = findViewById(R.id.iroute_favorite_block);
    	
    	hide_favorite_btn.setVisibility(View.VISIBLE);
    	show_favotie_btn.setVisibility(View.INVISIBLE);
    	listview_block.setVisibility(View.VISIBLE);
    	
        mInfoBar.setVisibility(View.VISIBLE);

        mInclineItem.setVisibility(View.VISIBLE);
        
        mButtonLayer.setEnabled(false);
        mImageViewIncline.setEnabled(false);
        mImageViewSportData.setEnabled(false);
    }

    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    /// implements ADMapUtilityListener
    
	@Override
	public void onMapUtilityGetDirectionPath(double distance, Iterable<LatLng> path)
	{
		// Start is enabled only once a path exists. The distance is rounded to hundredths before
		// it becomes the target: 5.678 gives 567.8, rounded to 568, then 5.68.
		mButtonStart.setEnabled(true);

	    // get target distance
	    distance = Math.round(distance * 100) / 100f;
	    mTargetDistance = (float)distance;

        // In planning mode the search box is hidden once a path exists; the two route modes leave
        // it as it is.
        if (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite && ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF)
        {
        	updateDistanceTextView();
            mSearchEditText.setVisibility (View.INVISIBLE);
        }
        
		// draw path
		int color = 0xAA1E90FF;
		// The planned path is drawn at zIndex 5, under the red trace of the covered part, which
		// uses zIndex 10.
		PolylineOptions polylineOptions = new PolylineOptions()
			.addAll(path)
			.width(8)
			.color(color)
			.geodesic(false)
			.zIndex(5);
		mMap.addPolyline(polylineOptions);
	
		// Closes the keyboard that may still be open from the search box.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
	}
	
	@Override
	public void onMapUtilityGetLocation(LatLng latLng, List<LatLng> pathTrace)
	{
		// update current location
		if (!mMarkers.get(0).isVisible())
		{
			// The runner marker at index 0 starts hidden at 0,0 and is shown with the first
			// position.
			mMarkers.get(0).setVisible(true);
		}
		
        mMarkers.get(0).setPosition(latLng);
        
        // update map camera
		mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		
		// draw passed path
		int color = Color.RED;
	    // Each update adds a new polyline; earlier traces stay on the map until it is cleared.
	    PolylineOptions polylineOptions = new PolylineOptions()
	    	.addAll(pathTrace)
	    	.width(9)
	    	.color(color)
	    	.geodesic(false)
	        .zIndex(10);
	    mMap.addPolyline(polylineOptions);
	}

    String QURL;

	@Override
	public void onMapUtilityGetStreetView(String url)
	{
        // The URL goes into a field the worker thread reads; each call replaces it and starts
        // another thread.
        this.QURL = url;

		{
			//Load Street View Image

            imageViewHander = new Thread(new NetImageHandler());
            imageViewHander.start();

		}
	}

    Thread imageViewHander;
    Bitmap bitmap;

    /**
     * Downloads the street view image off the UI thread and hands the decoded bitmap to handler.
     * Whether the request succeeds, gets a non-200 reply or throws, ADMapUtility.bRequesting ends
     * up false, either here or in handler.
     */
    class NetImageHandler implements Runnable {

        @Override
        public void run() {
            // Connection timeout of 10 s and read timeout of 6 s.
            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 6000);
            HttpClient httpClient = new DefaultHttpClient(params);
            HttpGet httpGet = new HttpGet(QURL);
            byte [] data=new byte[]{};

            try {
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    data= EntityUtils.toByteArray(entity);
                }
                // With a non-200 reply or no entity, data is still empty and decoding gives null,
                // which handler treats as a failed request.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);//加載圖片

                // Only the UI thread may touch the image view, so the bitmap is passed on through
                // handler.
                handler.sendEmptyMessage(0);

            } catch (Exception e) {
                e.printStackTrace();
                ADMapUtility.bRequesting = false;
            } finally {
                // Runs on every path, so the client's connections are released.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and can set the
     * image view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch ( msg.what){
                case 0:

                    if (bitmap == null) {
                        ADMapUtility.bRequesting = false;
                        break;
                    }

                    // 设置ImageView显示响应bitmap

                    WeakReference<Bitmap> wReference = new WeakReference<Bitmap>(Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888));

                    // Draws the downloaded bitmap into a new ARGB_8888 bitmap of the same size and
                    // shows that copy.
                    Canvas canvas = new Canvas(wReference.get());

                    canvas.drawBitmap(bitmap,0,0,null );

                    mImageViewStreet.setImageBitmap(wReference.get());
                    ADMapUtility.bRequesting = false;
                    break;
                default:
                    break;
            }
        }
    };


	/**
	 * Used for stored routes: adds fixed start and stop markers after the runner marker, which
	 * puts them at indexes 1 and 2 when the list was just reset, and zooms to 15 on the start.
	 */
	@Override
	public void onMaputilityApplyStartStopLocation(LatLng startLL, LatLng stopLL)
	{
		// add start
		String name = getString(R.string.start);
		Marker startMarker = mMap.addMarker(new MarkerOptions()
			.position(startLL)
			.title(name)
			.draggable(false)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.phone_gym_center_plan_route_icon_start))
			.anchor(0.263f, 0.758f));
		
		// add end
		name = getString(R.string.stop);
		Marker stopMarker = mMap.addMarker(new MarkerOptions()
			.position(stopLL)
			.title(name)
			.draggable(false)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.phone_gym_center_plan_route_icon_end))
			.anchor(0.263f, 0.758f));
		
		// save
		mMarkers.add(startMarker);
		mMarkers.add(stopMarker);
		
		// set location
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLL, 15));
	}
    
    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    //// iRoute road list favorite
    
    private void setupFavoriteListview()
    {
    	// Runs only in favorite mode: shows the list open, labels the distance column in km or
    	// miles and loads the stored route briefs.
    	if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteFavorite)
    	{
    		View favorite_listview_block = findViewById(R.id.iroute_favorite_block);
        	favorite_listview_block.setVisibility(View.VISIBLE);
        	
        	Button hide_favorite_btn = (Button)findViewById(R.id.iroute_hide_favorite_btn);
        	hide_favorite_btn.setVisibility(View.VISIBLE);
    		
        	TextView distance_label = (TextView) favorite_listview_block.findViewById(R.id.favorite_listview_header_distance);
        	if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM)
            {
        		distance_label.setText(String.format(getString(R.string.dist), getString(R.string.kms)));
        	}
        	else
        	{
        		distance_label.setText(String.format(getString(R.string.dist), getString(R.string.miles)));
        	}
    		
    		mFavoriteListviewAdapter = new FavoriteListViewAdapter(mContext);
			mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs());
			
			mFavoriteListview = (EnhancedListView)findViewById(R.id.iroute_favorite_listview);
			mFavoriteListview.setAdapter(mFavoriteListviewAdapter);
			mFavoriteListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			
			mFavoriteListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					RouteBrief brief = (RouteBrief) mFavoriteListviewAdapter.getItem(position);
					if (brief != null)
					{
						onFavoriteItemSelected(brief);
					}
				}
			});
			
			mFavoriteListview.setDismissCallback(new de.timroes.android.listview.EnhancedListView.OnDismissCallback()
			{
	
				// Called when the user dismisses the item
	            @Override
	            public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position)
	            {
	            	// The position in the filtered list is turned into an index in the full stored
	            	// list, so undo puts the brief back where it was even while a search filter is
	            	// active.
	            	List<RouteBrief> briefs = PathUtil.getRouteBriefs();
	            	final RouteBrief brief = (RouteBrief) mFavoriteListviewAdapter.getItem(position);
	            	final int index;
	            	
	            	if (brief != null)
	            	{
	            		index = briefs.indexOf(brief);
	            		
	            		PathUtil.removeRouteBrief(brief);
	            		// Reapplies the current search text so the shown list stays filtered.
	            		mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mSearchEditText.getText().toString());
	            		mFavoriteListviewAdapter.notifyDataSetChanged();
	            		
	            		return new EnhancedListView.Undoable()
	        			{
	        	            // Reverse the dismiss here
	        	            @Override
	        	            public void undo()
	        	            {
	        	            	if (brief != null)
	        	            	{
	        	            		PathUtil.storeRouteBrief(index, brief);
	        	            	}
	        	            	
	        	            	mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mSearchEditText.getText().toString());
	        	            	mFavoriteListviewAdapter.notifyDataSetChanged();
	        	            }
	        	            
	        	        };
	            	}
	            	else
	            	{
	            		// With no item at that position nothing is removed and undo does nothing.
	            		return new EnhancedListView.Undoable()
	        			{
	        	            @Override
	        	            public void undo()
	        	            {
	        	            	
	        	            }
	        	        };
	            	}
	            }
			});
			mFavoriteListview.enableSwipeToDismiss();
			mFavoriteListview.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);
			mFavoriteListview.setUndoStyle(EnhancedListView.UndoStyle.SINGLE_POPUP);
			
			// A second watcher on the search box: in favorite mode each change filters the stored
			// routes, a mode the first watcher skips.
			mSearchEditText.addTextChangedListener(new TextWatcher()
			{
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mSearchEditText.getText().toString());
					mFavoriteListviewAdapter.notifyDataSetChanged();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});
    	}
    }
    
    /**
     * Stores the route for the training screen, clears the map and markers, re-adds the runner
     * marker at index 0 and lets mMapUtility apply the route with the altitude view.
     */
    private void onFavoriteItemSelected(RouteBrief brief)
    {
    	mInfoBar.setVisibility(View.VISIBLE);
        
        mInclineItem.setVisibility(View.VISIBLE);

        mButtonLayer.setEnabled(false);
        mImageViewIncline.setEnabled(false);
        mImageViewSportData.setEnabled(false);
        
        // keep the selected route
        RouteFavorite routeFavorite = brief.toRouteFavorite();
		ADTrainingFragment.routeFavorite = routeFavorite;
        
        // reset map
        mMap.clear();
        mMarkers.clear();
    	initRunnerMarker();
    	
    	// apply directions
    	mMapUtility.applyFavoriteRoute(routeFavorite, mADAltitudeView);
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    
    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    //// iRoute Mmf Favorite
    
    private void setupMmfListview()
    {
    	// Runs only in MMF mode: empties the header labels, widens list and header to the parent's
    	// width, turns off swipe removal and makes the search box submit a place name with the
    	// keyboard action instead of searching as the user types.
    	if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF)
    	{
    		View favorite_listview_block = findViewById(R.id.iroute_favorite_block);

            TextView distance_label = (TextView) favorite_listview_block.findViewById(R.id.favorite_listview_header_distance);
            distance_label.setText("");
            TextView description_label = (TextView) favorite_listview_block.findViewById(R.id.favorite_listview_header_name);
            description_label.setText("");

    		mMmfListviewAdapter = new MmfListViewAdapter(mContext);

			mFavoriteListview = (EnhancedListView)findViewById(R.id.iroute_favorite_listview);
			mFavoriteListview.setAdapter(mMmfListviewAdapter);
			mFavoriteListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            mFavoriteListview.setSelector(R.drawable.phone_mmf_log_bg_selected);

            LayoutParams listviewParams = (LayoutParams)mFavoriteListview.getLayoutParams();
            listviewParams.width = LayoutParams.MATCH_PARENT;
            mFavoriteListview.setLayoutParams(listviewParams);

            View header = findViewById(R.id.favorite_listview_header_block);
            LayoutParams headerParams = (LayoutParams)header.getLayoutParams();
            headerParams.width = LayoutParams.MATCH_PARENT;
            header.setLayoutParams(headerParams);

			mFavoriteListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					MmdkRoute route = (MmdkRoute)mMmfListviewAdapter.getItem(position);

					if (route != null)
					{
						onMmfItemSelected(route);
					}
				}
			});
			
			mFavoriteListview.disableSwipeToDismiss();

            mSearchEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
            mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {

                    // Accepts search, done, go or a hardware Enter key-down; any other action
                    // returns false so the default handling still happens.
                    if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

                        String toSearch = mSearchEditText.getText().toString();

                        // Geocoding and the route query run in SearchClicked, off the UI thread.
                        new SearchClicked(toSearch).execute();

                        // Clearing the text starts no place search, because the planning watcher
                        // ignores MMF mode.
                        mSearchEditText.setText("", TextView.BufferType.EDITABLE);

                        return true;
                    }
                    return false;
                }
            });
    	}
    }
    
    /**
     * Receives the nearby-route result; all view work is posted with runOnUiThread, so the
     * callback can arrive on any thread.
     */
    private class MyMmdkRouteListCallback implements MmdkRouteManager.MmdkRouteListCallback {

        @Override
        public void onCallback(MmdkRouteList data, MmdkError error)
        {

            // Dismisses the loading dialog opened by SearchClicked, whatever the result.
            runOnUiThread(new Runnable() 
            {
                @Override
                public void run()
                {
                	if (mProgressDialog != null && mProgressDialog.isShowing())
                	{
	        			mProgressDialog.dismiss();
	        		}
	        		mProgressDialog = null;
                }
                });

            if (data != null)
            {
                runOnUiThread(new Runnable() 
                {
                    @Override
                    public void run()
                    {
                        mMmfListviewAdapter.setItems(data.getRoutesList());
                        mMmfListviewAdapter.notifyDataSetChanged();
                    	// With at least one route, opens the list block if it was closed and
                    	// disables the panel toggles, as when a route is picked.
                    	if (mMmfListviewAdapter.getCount() > 0)
    					{
                    		mInfoBar.setVisibility(View.VISIBLE);
	        	            mInfoBar.setVisibility(View.VISIBLE);
	                	
	        	            mInclineItem.setVisibility(View.VISIBLE);

	        	            mButtonLayer.setEnabled(false);
	                    	mImageViewIncline.setEnabled(false);
	                    	mImageViewSportData.setEnabled(false);
	                    	
                    		mMmfListviewAdapter.notifyDataSetChanged();
                    		View favorite_listview_block = mContext.findViewById(R.id.iroute_favorite_block);
                        	if (favorite_listview_block.getVisibility() != View.VISIBLE)
                        	{
    	                        favorite_listview_block.setVisibility(View.VISIBLE);
    	                        Button hide_favorite_btn = (Button)mContext.findViewById(R.id.iroute_hide_favorite_btn);
    	                        hide_favorite_btn.setVisibility(View.VISIBLE);
                        	}
    					}
                    }
                });
            } 
            else
            {
                if (error != null)
                {
                    error.getErrorType();
                    error.getException();
                }
                // A null result shows the same message whether or not error is set.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(mContext, "No routes found, please try again.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Shared by SearchClicked and MyMmdkRouteListCallback; touched only inside runOnUiThread
     * blocks and set to null once dismissed.
     */
    ProgressDialog mProgressDialog = null;

    /**
     * Clears any stored favorite so the next Start press packs this route from the map, then
     * resets the map and markers as onFavoriteItemSelected does and lets mMapUtility apply the
     * route.
     */
    private void onMmfItemSelected(MmdkRoute route)
    {
    	ADTrainingFragment.routeFavorite = null;
    	mInfoBar.setVisibility(View.VISIBLE);
        
        mInclineItem.setVisibility(View.VISIBLE);

        mButtonLayer.setEnabled(false);
        mImageViewIncline.setEnabled(false);
        mImageViewSportData.setEnabled(false);

        mMap.clear();
        mMarkers.clear();
    	initRunnerMarker();
    	
    	mMapUtility.applyMmfRoute(mContext, route, mADAltitudeView);
    }

	/**
	 * Does the geocoding and the route query in doInBackground; dialogs and toasts are posted to
	 * the UI thread, and the Boolean result is only a success flag.
	 */
	private class SearchClicked extends AsyncTask<Void, Void, Boolean> {

		private String toSearch;
		private Address address;

		public SearchClicked(String toSearch) {
			super();
			this.toSearch = toSearch;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Replaces any dialog still open with a new loading dialog.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.loading));			
				}
			});
			
			try {
				Geocoder geocoder = new Geocoder(ADGymCenterMapActivity.this.getApplicationContext(), Locale.getDefault());

				// Only the first match is used; no match closes the dialog and returns false
				// without a message.
				List<Address> addresses = geocoder.getFromLocationName(toSearch, 1);

				// get the latitude and longitude from addresses
				if (addresses.size() == 0)
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mProgressDialog != null && mProgressDialog.isShowing())
							{
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
						}
					});
					return false;
				}
				else
				{
					address = addresses.get(0);
				}
				
				double latitude = address.getLatitude();
				double longitude = address.getLongitude();

				LatLng latLng = new LatLng(latitude, longitude);
				
				Location searchLocation = new Location("gps");
				searchLocation.setLatitude(latitude);
				searchLocation.setLongitude(longitude);
				
				// Only in MMF mode is the position used, to ask the route manager for nearby saved
				// routes: start index 0, search radius 5000 and distance between 1000 and 99000 in
				// the manager's units.
				if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF)
				{
					MmdkRouteManager routeManager = Mmdk.getFactory().getRouteManager();
					
					MmdkRouteFilter routeFilter = routeManager.getRouteFilter();
			        routeFilter.setIncludeUnsaved(false);
			        routeFilter.setRouteType(MmdkRouteFilter.MmdkRouteType.NEARBY);
			        routeFilter.setMaxDistance(99000);
			        routeFilter.setMinDistance(1000);
			        routeFilter.setSearchRadius(5000d);
			        routeFilter.setStartRecordIndex(0);
			        routeFilter.setLocation(searchLocation);
			        
			        MyMmdkRouteListCallback rtLstCallback = new MyMmdkRouteListCallback();
			        
			        routeManager.getRouteList(routeFilter, rtLstCallback);
				}
				

			} catch (Exception e) {
				// Any failure closes the dialog and shows a toast.
				Log.e("", "Something went wrong: ", e);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing())
						{
	            			mProgressDialog.dismiss();
	            		}
	            		mProgressDialog = null;
	            		
	            		Toast.makeText(mContext, "Reboot your android device, and try again.", Toast.LENGTH_LONG).show();
					}
				});
				return false;
			}

			return true;
		}
	}
	
    //////////////////////////////////////////////////////////////////////////////////
	
    //////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////
    //// handle iConsole intent
    
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		// Handles the link events registered in onCreate: a Bluetooth disconnect or the wired
		// adapter's timeout shows the disconnect dialog, and headset plug state 1 starts the wired
		// link while any other state stops it.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action))
			{
				System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
			}
			else if (android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
			{
				System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECTED");
				ShowMsgDialog();
			}
			else if (android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
			{
			}
			else if(Intent.ACTION_HEADSET_PLUG.equals(action))	//comwire 
			{
				ADFunction localAPI = new ADFunction();
				
				if (intent.getIntExtra("state", 0) == 1)
				{
					//plug
					localAPI.startComwireComm();
				}
				else
				{
					//unplug
					localAPI.stopComwireComm();
				}
			}
			else if ("__Comwire__Connection__Timeout__".equals(action))
			{
				// The adapter is disconnected only if a session's ADFunction exists.
				if (mADFunction != null)
				{
					mADFunction.disconnectComWireAdapter();
				}

				ShowMsgDialog();
				
			}
		}
	};
	
	/**
	 * A TimerTask runs on the timer's own thread, so UpdateUI is posted to the UI thread, where
	 * views may be changed.
	 */
	public class RefreshUI extends TimerTask
	{
        @Override
        public void run()
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                	UpdateUI();
                }
            });
        }
    }
	/**
	 * Modal warning that cannot be cancelled; OK stops the console and saves only when a session
	 * has started, otherwise it just closes.
	 */
	private void ShowMsgDialog()
    {
        final AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
        MyAlertDialog.setTitle(R.string.warning);
        MyAlertDialog.setMessage("Console is disconnected!");

        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int which)
        	{
                if (mADFunction != null)
                {
                    mADFunction.Stop();

                    saveData();
                }
        	}
            
        };
        
        MyAlertDialog.setNeutralButton(R.string.ok, OkClick);
        MyAlertDialog.setCancelable(false);        
        MyAlertDialog.show();
    }
}
