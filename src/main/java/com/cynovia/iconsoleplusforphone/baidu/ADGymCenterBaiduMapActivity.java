/*
 * Runs a workout on a connected exercise console along a route on a Baidu map. The user
 * long-presses a start, an end and up to eight passing points, or picks a saved favourite or a
 * MapMyFitness route, and the route's length becomes the target distance. The driving search
 * returns the path points. These are posted to an elevation server, and its reply feeds the
 * altitude chart, whose altitude at the runner's position sets the console load. Once started, a
 * one-second timer copies the static ADSportData values into the views, moves the runner along the
 * path in proportion to the distance covered, and stops and saves when the target is reached.
 * mapMarkers keeps the runner at index 0, the start at 1, the end at 2 and passing points after
 * them, and most of the map code relies on that order.
 */
package com.cynovia.iconsoleplusforphone.baidu;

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
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplusforphone.ADSQLiteOpenHelper;
import com.cynovia.iconsoleplusforphone.ADSettings;
import com.cynovia.iconsoleplusforphone.ADTrainingFragment;
import com.cynovia.iconsoleplusforphone.ADWorkoutSummary;
import com.cynovia.iconsoleplusforphone.FloatViewService;
import com.cynovia.iconsoleplusforphone.PreferenceHelper;
import com.cynovia.iconsoleplusforphone.R;
import com.cynovia.iconsoleplusforphone.adapi.ADPushWorkoutToIConsole;
import com.cynovia.iconsoleplusforphone.utils.FavoriteListViewAdapter;
import com.cynovia.iconsoleplusforphone.utils.MmfListViewAdapter;
import com.cynovia.iconsoleplusforphone.utils.PathUtil;
import com.cynovia.iconsoleplusforphone.utils.RouteBrief;
import com.cynovia.iconsoleplusforphone.utils.RouteFavorite;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.error.MmdkError;
import com.mapmyfitness.mmdk.route.MmdkRoute;
import com.mapmyfitness.mmdk.route.MmdkRouteFilter;
import com.mapmyfitness.mmdk.route.MmdkRouteList;
import com.mapmyfitness.mmdk.route.MmdkRouteManager;

import de.timroes.android.listview.EnhancedListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the sensor, map-utility, route-plan, popup-menu, suggestion and POI listener
 * interfaces itself, so the SDK search objects created in onCreate and getDirectionPath report
 * straight back to methods of this activity on the same instance.
 */
@SuppressLint("NewApi")
public class ADGymCenterBaiduMapActivity extends FragmentActivity implements SensorEventListener, ADMapUtilityListener, OnGetRoutePlanResultListener, PopupMenu.OnMenuItemClickListener, OnGetSuggestionResultListener, OnGetPoiSearchResultListener {

    /**
     * Elevation profile of the route: drawchart fills it, UpdateUI gives it the distance run in
     * km, and updateLoad reads its altitude, minimum and range to pick the console load.
     */
    private ADAltitudeView mADAltitudeView;
    private MapView mMapView;
    /**
     * Null until setUpMapIfNeeded takes it from mMapView; that null check keeps onResume from
     * setting the map up a second time.
     */
    private BaiduMap mMap;
    /**
     * Incline panel, shown and hidden by the incline button; opening any of the three panels hides
     * the other two.
     */
    private View mInclineItem;
    private ImageView mImageViewIncline;
    private View mSportDataItem;
    private ImageView mImageViewSportData;
    /**
     * Layer button; it is disabled while a route list is on screen and enabled again on the first
     * start.
     */
    private View mButtonLayer;
    private View mLayerItem;
    private View mLayerStandars;
    private View mLayerStreetView;
    private View mLayerHybrid;
    private View mIconStandars;
    private View mIconStreetView;
    private View mIconHybrid;
    /**
     * Top info bar, shown when a route is chosen and on start, hidden with the favourite list.
     */
    private View mInfoBar;
    /**
     * A second set of layer icons, kept in step with mIconStandars, mIconStreetView and
     * mIconHybrid by every layer handler.
     */
    private View mGymBaiduMapIconStandars;
    private View mGymBaiduMapIconStreetView;
    private View mGymBaiduMapIconHybrid;
    private ImageView mImageViewLayer;
    private TextView mTextViewTime;
    private TextView mTextViewDistance;
    private TextView mTextViewCalories;
    private TextView mTextViewSpeed;
    private TextView mTextViewRPM;
    private TextView mTextViewHeartRate;
    private TextView mTextViewLevel;
    /**
     * Set in onCreate; SetSensor, called from onResume, relies on it already being set.
     */
    private SensorManager sensorManager;
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;

    /**
     * Rebuilt by drawchart from each elevation reply and handed whole to mADAltitudeView.
     */
    private ArrayList<ADElevationPoint> mElevationPoints = new ArrayList<ADElevationPoint>();             //海拔資料點

    /**
     * The activity itself, kept so inner classes and callbacks can reach views and show toasts and
     * dialogs.
     */
    FragmentActivity mContext = null;

    private LocationManager mLocationManager = null;                                        //定位管理器
    /**
     * Only the first moveToCurrentLocation zooms to level 15; later calls pass -1 to
     * moveToLocation.
     */
    private boolean mIsFirstZoomTo = true;                                                  //是否為第一次拉進鏡頭

    //地圖上的位置點
    public Button AreaButton;
    /**
     * Entry 0 is the runner placeholder from initRunnerMarker, 1 the start, 2 the end, and 3
     * onward are passing points; long press, marker click, reloadMapObjects and getDirectionPath
     * all read roles from these indices.
     */
    private List<Overlay> mapMarkers = new ArrayList<Overlay>();

    //依據目前跑了幾KM距離，計算要跑在哪一個點
    private float mCurrentDistance = -1;
    /**
     * Moving runner icon, created on the first updateRunnerLocation call and then only
     * repositioned.
     */
    private Marker bicycle_marker;
    /**
     * Red line of the path already covered, created once and then given new points each tick.
     */
    private Polyline pathed_marker;
    /**
     * Start marker from the first long press; removed from the map once a driving route has been
     * drawn.
     */
    private Overlay startMarker;
    /**
     * End marker from the second long press; removed with startMarker after the route is drawn.
     */
    private Overlay endMarker;

    //地圖輔助工具(街景、路線)
    private ADMapUtility mMapUtility = null;
    /**
     * Its visibility doubles as the street-view mode flag: updateRunnerLocation and the layer
     * handlers test it to decide whether to request street images.
     */
    private ImageView mImageViewStreet = null;

    /**
     * Null until the first start; onBackPressed only leaves the screen while it is still null, and
     * the disconnect dialog only stops and saves when it is set.
     */
    private ADFunction mADFunction = null;
    /**
     * Fires RefreshUI every 1000 ms from the first start until saveData or onDestroy cancels it.
     */
    private Timer mRefreshUI = null;
    /**
     * True means the incline panel is closed; a click on its button opens it and sets this false.
     */
    private boolean mIncline = true;
    /**
     * True means the sport-data panel is closed.
     */
    private boolean mSportData = true;
    /**
     * True means the layer chooser is closed.
     */
    private boolean mLayer = true;
    private Date time = new Date();
    private Date nextTime = new Date();

    /**
     * Copies of the ADSportData values taken each tick by UpdateUI; saveData reads these rather
     * than the statics, which it resets.
     */
    int mCalories;
    double mDistance;
    int mTimeMinute;
    int mTimeSecond;

    /**
     * The timer thread may not touch views, so each tick only posts UpdateUI to the UI thread.
     */
    public class RefreshUI extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateUI();
                }
            });
        }
    }

    /**
     * Coordinates of each listed POI, filled in step with mPlaces so a row's position also indexes
     * its location.
     */
    private List<LatLng> placeLocations = new ArrayList<LatLng>();
    /**
     * Route length in the console's distance unit, rounded to two decimals; 0 until a route is
     * planned or chosen, and UpdateUI stops the workout once the distance reaches it.
     */
    private float mTargetDistance = 0;
    private Button mButtonStart = null;
    private Button mButtonPause = null;
    private Button mButtonStop = null;
    private Button mButtonBack = null;
    /**
     * Separates the first press of Start, which sets up the console and timer, from presses that
     * resume after a pause.
     */
    private boolean mIsFirstStart = true;
    /**
     * Bar text showing distance covered over target, written by updateDistanceTextView.
     */
    private TextView mTextViewBarDistance = null;
    /**
     * Only updateRunnerLocation moves this pair; the street-view option uses them to face the
     * image along the direction of travel.
     */
    private LatLng previousLocation = null;      //上一個點
    private LatLng currentLocation = null;       //目前現在的點

    /**
     * Registers for the first orientation sensor found; with none on the device nothing is
     * registered and the screen orientation is not adjusted.
     */
    protected void SetSensor() {

        List<Sensor> sensors = sensorManager
                .getSensorList(Sensor.TYPE_ORIENTATION);
        // An empty sensor list leaves the listener unregistered, so onSensorChanged never runs.
        if (sensors.size() > 0) {
            sensorManager.registerListener(this, sensors.get(0),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with SetSensor in onResume; the first start also unregisters it so the
        // orientation stops changing mid-workout.
        sensorManager.unregisterListener(this);
    }

    /**
     * values[1] of the orientation sensor is the pitch in degrees; a pitch above 1 turns the
     * screen to reverse portrait, below -1 to portrait, and values between leave the current
     * orientation, so small wobbles do not flip it.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (values[1] > 1.0f) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (values[1] < -1.0f) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    /**
     * Sets up the map, panels, start/pause/stop buttons, search field and the list for the current
     * training type, and registers the console connection receiver. ADSportData.TrainingType must
     * be set before this runs, since it decides which list is built.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Baidu SDK must be initialised before setContentView inflates the MapView in the
        // layout.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.phone_activity_adgym_center_baidu_map);
        // Keeps the screen on for the whole session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // POI and suggestion search objects report to this activity's onGetPoiResult and
        // onGetSuggestionResult.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        sugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
        // The soft keyboard stays hidden when the screen opens, even though the search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mContext = this;

        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);    //建立定位管理器

        // Besides getting the map, this adds the invisible runner placeholder as mapMarkers entry
        // 0, before any long press can add a start.
        setUpMapIfNeeded(); //是否需要初始化地圖

        mImageViewStreet = (ImageView) findViewById(R.id.imageViewStreet);
        mInfoBar = findViewById(R.id.relativeLayout_info_bar);

        mButtonBack = (Button) findViewById(R.id.buttonBack);
        loading = (ProgressBar) findViewById(R.id.progBar);

        mADAltitudeView = (ADAltitudeView) findViewById(R.id.altitudeView01);

        mButtonBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // setUpIncline looks up the same layer views and sets new click listeners on them, and a
        // view keeps one click listener, so the layer handlers from setUpIncline are the ones in
        // effect.
        setUpLayer();
        setUpIncline();
        setUpSortData();

        // The shared sport values and the chart's draw count are zeroed so nothing from an earlier
        // session shows before the console reports.
        ADSportData.TimeMinute = 0;
        ADSportData.TimeSecond = 0;
        ADSportData.Calories = 0;
        ADSportData.Distance = 0.0f;
        ADAltitudeView.drawCount = 0;

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        mButtonStart = (Button) findViewById(R.id.buttonStart);

        // The first press sets up the console, timer and UI for the workout; later presses resume
        // after a pause. In both cases all three buttons are left disabled until UpdateUI sees the
        // console report the new state.
        mButtonStart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // From here drawchart no longer clears the altitude list before adding new points.
                mADAltitudeView.notStarted = false;

                Intent i = new Intent(ADGymCenterBaiduMapActivity.this, FloatViewService.class);
                startService(i);//啟動繪圖Service
                // Removing the long-press listener stops the route from being changed once the
                // workout has begun.
                mMap.setOnMapLongClickListener(null);
                try {

                    if (mIsFirstStart) {
                        //路線爬山  加入我的最愛
                        if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteFavorite) {
                            // The three panel buttons were disabled while the route list was
                            // showing and are enabled again here.
                            mButtonLayer.setEnabled(true);
                            mImageViewIncline.setEnabled(true);
                            mImageViewSportData.setEnabled(true);

                            // The incline panel and the whole favourite list block are hidden for
                            // the run.
                            mInclineItem.setVisibility(View.INVISIBLE);

                            //我的最愛
                            View mFavoriteBtn = findViewById(R.id.iroute_hide_favorite_btn);
                            View mFavoriteShowBtn = findViewById(R.id.iroute_show_favorite_btn);
                            View listview_block = findViewById(R.id.iroute_favorite_block);
                            mFavoriteBtn.setVisibility(View.INVISIBLE);
                            mFavoriteShowBtn.setVisibility(View.INVISIBLE);
                            listview_block.setVisibility(View.INVISIBLE);

                            // Refreshes the distance bar with the target of the chosen route.
                            updateDistanceTextView();
                            mSearchEditText.setVisibility(View.INVISIBLE);
                            AreaButton.setVisibility(View.INVISIBLE);
                        } else if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {
                            mButtonLayer.setEnabled(true);
                            mImageViewIncline.setEnabled(true);
                            mImageViewSportData.setEnabled(true);

                            mInclineItem.setVisibility(View.INVISIBLE);

                            //MapMyFitness路線查詢
                            View mFavoriteBtn = findViewById(R.id.iroute_hide_favorite_btn);
                            View mFavoriteShowBtn = findViewById(R.id.iroute_show_favorite_btn);
                            View listview_block = findViewById(R.id.iroute_favorite_block);
                            mFavoriteBtn.setVisibility(View.INVISIBLE);
                            mFavoriteShowBtn.setVisibility(View.INVISIBLE);
                            listview_block.setVisibility(View.INVISIBLE);

                            updateDistanceTextView();
                            mSearchEditText.setVisibility(View.INVISIBLE);
                            AreaButton.setVisibility(View.INVISIBLE);
                        }

                        // The two route-list branches above apply only to favourite and
                        // MapMyFitness modes; the steps below run for every mode.
                        mInfoBar.setVisibility(View.VISIBLE);
                        // Creating mADFunction here is also what makes onBackPressed ignore the
                        // back key from now on.
                        setUpAPI();
                        // The console is told the same unit that mTargetDistance and the distance
                        // texts use.
                        if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
                            mADFunction.SetDistanceType("KM");
                        } else {
                            mADFunction.SetDistanceType("MI");
                        }

                        //start中記錄開始時間
                        Date now = new Date();
                        // Start time in epoch milliseconds, written to History by saveData with
                        // the matching end time.
                        mStartTime = now.getTime();
                        // OtherMode and then Start are sent in this order on the first press only;
                        // a resume sends Start alone.
                        mADFunction.OtherMode(0, 0, 0);
                        mADFunction.Start(); //設定跑步機回到開始的狀態
                        // Delay 0 and period 1000 make the first UpdateUI run at once and then
                        // every second.
                        mRefreshUI = new Timer();
                        mRefreshUI.schedule(new RefreshUI(), 0,
                                1000);
                        mIsFirstStart = false;
                        // After start the screen keeps its orientation, and the start and end
                        // markers (1 and 2) can no longer be dragged. With fewer than three entries
                        // in mapMarkers the get or cast throws, and the catch below leaves the same
                        // button state as a normal start.
                        sensorManager.unregisterListener(ADGymCenterBaiduMapActivity.this); //取消註冊轉向感應器
                        ((Marker) mapMarkers.get(1)).setDraggable(false);
                        ((Marker) mapMarkers.get(2)).setDraggable(false);
                        // Stop is shown now but stays disabled until UpdateUI sees the console
                        // running.
                        mButtonStop.setVisibility(View.VISIBLE);

                        updateDistanceTextView();
                        mTextViewBarDistance.setVisibility(View.VISIBLE);
                        // Back is hidden because, with mADFunction set, onBackPressed would do
                        // nothing anyway.
                        mButtonBack.setVisibility(View.INVISIBLE);
                        // mNowLoad starts at -1, so this first call sends the load for the
                        // altitude at distance 0 when the chart has points.
                        updateLoad();
                        // Places the runner at the first path point and draws a one-point covered
                        // line; it needs mPath to hold the route already.
                        updateRunnerLocation(0);

                        mButtonStart.setVisibility(View.INVISIBLE);
                        mButtonPause.setVisibility(View.VISIBLE);
                        mButtonStart.setEnabled(false);
                        mButtonPause.setEnabled(false);

                        mButtonStop.setEnabled(false);

                        // Tells UpdateUI to wait for the console's running status before enabling
                        // Pause and Stop.
                        mStart = true;
                    } else {
                        mStart = true;
                        mADFunction.Start();
                        mButtonStart.setVisibility(View.INVISIBLE);
                        mButtonPause.setVisibility(View.VISIBLE);
                        mButtonStart.setEnabled(false);
                        mButtonPause.setEnabled(false);

                        mButtonStop.setEnabled(false);
                    }
                } catch (Exception e) {
                    // Any exception in the steps above still leaves the same button state as a
                    // normal start.
                    mStart = true;
                    mButtonStart.setVisibility(View.INVISIBLE);
                    mButtonPause.setVisibility(View.VISIBLE);
                    mButtonStart.setEnabled(false);
                    mButtonPause.setEnabled(false);

                    mButtonStop.setEnabled(false);
                }
            }
        });

        mButtonPause = (Button) findViewById(R.id.buttonPause);
        mButtonPause.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // UpdateUI clears this once the console reports paused, then enables Start and
                // Stop.
                mPause = true;
                mADFunction.Pause();
                mButtonStart.setVisibility(View.VISIBLE);
                mButtonPause.setVisibility(View.INVISIBLE);
                // All three buttons stay disabled until UpdateUI confirms the pause, so they
                // cannot be pressed twice in between.
                mButtonStart.setEnabled(false);
                mButtonPause.setEnabled(false);

                mButtonStop.setEnabled(false);
            }
        });

        mButtonStop = (Button) findViewById(R.id.buttonStop);
        mButtonStop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The console is stopped before saving; saveData then opens the summary and
                // finishes this activity.
                mADFunction.Stop();
                saveData();
            }
        });

        mTextViewBarDistance = (TextView) findViewById(R.id.textViewDistance);

        //提供自動完成建議的listview
        mPlaceListView = (ListView) findViewById(R.id.listviewPlace);
        // Each map in mPlaces supplies "placeName" and "placeDescription" for the two text rows;
        // onGetPoiResult refills mPlaces.
        mSimpleAdapter = new SimpleAdapter(this, mPlaces, android.R.layout.simple_list_item_2, new String[]{"placeName", "placeDescription"}, new int[]{android.R.id.text1, android.R.id.text2});
        mPlaceListView.setAdapter(mSimpleAdapter);
        mPlaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

                // The row's map is looked up by position, the same index used for placeLocations
                // below.
                Map<String, String> place = mPlaces.get(position);
                mPlaceListView.setVisibility(View.INVISIBLE);
                String reference = place.get("reference");
                // Clearing the field brings its length under two, so the text watcher hides the
                // list rather than searching.
                mSearchEditText.setText("");

                // For a SimpleAdapter the id equals the position, so this picks the tapped place
                // from placeLocations; 18 is the largest zoom moveToLocation accepts.
                moveToLocation(placeLocations.get((int) id), 18);
            }
        });

        //提供查詢地名的edittext
        mSearchEditText = (EditText) findViewById(R.id.editTextSearch);
        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit from two characters up sends a new POI search for the text in the
                // city named on AreaButton, 20 results at most; replies arrive in onGetPoiResult.
                if (editable.length() < 2) {        //場所名稱最少兩個字
                    mPlaceListView.setVisibility(View.INVISIBLE);
                } else {
                    String search_city = AreaButton.getText().toString();
                    String search_keyword = editable.toString();
                    mPoiSearch.searchInCity((new PoiCitySearchOption()).city(search_city).keyword(search_keyword).pageCapacity(20));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is handled; other actions return false so the editor treats
                // them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // One character is too short to search, so the list is hidden and the field
                    // shows an error.
                    if (mSearchEditText.getText().toString().length() > 1) {
                        String search_city = AreaButton.getText().toString();
                        String search_keyword = mSearchEditText.getText().toString();

                        mPoiSearch.searchInCity((new PoiCitySearchOption()).city(search_city).keyword(search_keyword).pageCapacity(20));
                    } else {
                        mPlaceListView.setVisibility(View.INVISIBLE);
                        mSearchEditText.setError(Html
                                .fromHtml("<font color='red'>必须大于2字元</font>"));
                    }
                } else {
                    return false;
                }
                return true;
            }
        });

        //路線爬山  加入我的最愛
        if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteFavorite) {
            // Favourite mode: the saved-route list is shown from the start, with swipe-to-delete
            // and undo.
            View listview_block = findViewById(R.id.iroute_favorite_block);
            listview_block.setVisibility(View.VISIBLE);

            //我的最愛
            View mFavoriteBtn = findViewById(R.id.iroute_hide_favorite_btn);
            mFavoriteBtn.setVisibility(View.VISIBLE);

            // The distance header takes the unit name to match the settings.
            TextView dist = (TextView) listview_block.findViewById(R.id.favorite_listview_header_distance);
            if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
                dist.setText(String.format(getString(R.string.dist), getString(R.string.kms)));
            } else {
                dist.setText(String.format(getString(R.string.dist), getString(R.string.miles)));
            }

            mFavoriteListviewAdapter = new FavoriteListViewAdapter(mContext);
            // Items come from the briefs stored through PathUtil.
            mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs());

            mFavoriteListview = (EnhancedListView) findViewById(R.id.iroute_favorite_listview);
            mFavoriteListview.setAdapter(mFavoriteListviewAdapter);
            mFavoriteListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

            // Tapping a saved route draws it and makes it the workout's route.
            mFavoriteListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RouteBrief brief = (RouteBrief) mFavoriteListviewAdapter.getItem(position);
                    if (brief != null) {
                        onFavoriteItemSelected(brief);
                    }
                }
            });

            // The brief's index in the stored list is read before it is removed, so undo can
            // reinsert it at the same place; the list is then reloaded with the current search
            // text as filter. A null item gets an undo that does nothing.
            mFavoriteListview.setDismissCallback(new EnhancedListView.OnDismissCallback() {
                @Override
                public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
                    List<RouteBrief> briefs = PathUtil.getRouteBriefs();

                    final RouteBrief brief = (RouteBrief) mFavoriteListviewAdapter.getItem(position);

                    if (brief != null) {
                        final int index = briefs.indexOf(brief);
                        PathUtil.removeRouteBrief(brief);
                        mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mSearchEditText.getText().toString());
                        mFavoriteListviewAdapter.notifyDataSetChanged();

                        // The returned Undoable is run by EnhancedListView when the user taps undo
                        // in its popup.
                        return new EnhancedListView.Undoable() {
                            @Override
                            public void undo() {
                                if (brief != null) {
                                    PathUtil.storeRouteBrief(index, brief);
                                }
                                mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mSearchEditText.getText().toString());
                                mFavoriteListviewAdapter.notifyDataSetChanged();
                            }
                        };
                    } else {
                        return new EnhancedListView.Undoable() {
                            @Override
                            public void undo() {
                            }
                        };
                    }
                }
            });

            // Swipes in both directions delete, and a single popup offers undo for the last
            // deletion.
            mFavoriteListview.enableSwipeToDismiss();
            mFavoriteListview.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);
            mFavoriteListview.setUndoStyle(EnhancedListView.UndoStyle.SINGLE_POPUP);

            // This watcher runs next to the one above, so in favourite mode each keystroke filters
            // the saved routes by the text and, from two characters, also sends a POI search.
            mSearchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mSearchEditText.getText().toString());
                    mFavoriteListviewAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // MapMyFitness mode: the headers are blanked, the list spans the full width without swipe,
        // and the search key geocodes the typed place instead of searching POIs.
        if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {
                     /*路線爬山 MapMyFitness  查詢*/
            View listview_block = findViewById(R.id.iroute_favorite_block);

            TextView dist = (TextView) listview_block.findViewById(R.id.favorite_listview_header_distance);
            dist.setText("");
            TextView name = (TextView) listview_block.findViewById(R.id.favorite_listview_header_name);
            name.setText("");

            mMmfListviewAdapter = new MmfListViewAdapter(mContext);

            mFavoriteListview = (EnhancedListView) findViewById(R.id.iroute_favorite_listview);
            mFavoriteListview.setAdapter(mMmfListviewAdapter);
            mFavoriteListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            mFavoriteListview.setSelector(R.drawable.phone_mmf_log_bg_selected);

            // 列表與標題寬度填滿父容器
            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mFavoriteListview.getLayoutParams();
            // The casts need RelativeLayout parents for the list and its header; width is forced
            // to MATCH_PARENT on both.
            params.width = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
            mFavoriteListview.setLayoutParams(params);

            View header = findViewById(R.id.favorite_listview_header_block);
            android.widget.RelativeLayout.LayoutParams params2 = (android.widget.RelativeLayout.LayoutParams) header.getLayoutParams();
            params2.width = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
            header.setLayoutParams(params2);

            mFavoriteListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MmdkRoute route = (MmdkRoute) mMmfListviewAdapter.getItem(position);
                    if (route != null) {
                        onMmfItemSelected(route);
                    }
                }
            });

            // Routes fetched from MapMyFitness cannot be swiped away.
            mFavoriteListview.disableSwipeToDismiss();
            mSearchEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_GO);

            // A TextView keeps one editor action listener, so this replaces the POI-search
            // listener set above for this mode.
            mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // The key event is only read when the action id is none of the three IME
                    // actions.
                    if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF &&
                            (actionId == EditorInfo.IME_ACTION_SEARCH ||
                                    actionId == EditorInfo.IME_ACTION_DONE ||
                                    actionId == EditorInfo.IME_ACTION_GO ||
                                    ((event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                                            )))
                    {
                        new SearchClicked(mSearchEditText.getText().toString()).execute();
                        // The field is cleared after the task is created; the task keeps its own
                        // copy of the text.
                        mSearchEditText.setText("", TextView.BufferType.EDITABLE);
                        handled = true;
                    }
                    return handled;
                }
            });
        }
        // The connection type decides which broadcasts mReceiver hears: Bluetooth link events, or
        // headset plug and the wired-adapter timeout.
        IntentFilter intent = new IntentFilter();

        // A fresh ADFunction is made here only to ask which connection type is in use.
        if (!(new ADFunction()).isComWire()) {
            intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        } else {
            intent.addAction(Intent.ACTION_HEADSET_PLUG);
            intent.addAction("__Comwire__Connection__Timeout__");
        }

        // The spinner stays hidden until a long press starts a route search.
        loading.setVisibility(View.INVISIBLE);

        nextTime.setYear(115);
        nextTime.setMonth(4);
        nextTime.setDate(15);
        long nextTime_S = nextTime.getTime();
        long time_s = time.getTime();

        // Registered last in onCreate and unregistered in onDestroy.
        registerReceiver(mReceiver, intent);
    }

    /**
     * Views have no size until they are laid out, so the map utility, which needs the street image
     * size, is built on the first focus change instead of in onCreate, and only once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            super.onWindowFocusChanged(hasFocus);

            if (mMapUtility == null) {
                mMapUtility = new ADMapUtility(this, mImageViewStreet.getWidth(), mImageViewStreet.getHeight(), ADSettings.getInstance().getDistanceUnit());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            getMenuInflater().inflate(R.menu.phone_admap_test, menu);
        } catch (Exception e) {
        }

        // Returning true shows the menu even if inflating it failed.
        return true;
    }

    /**
     * The float-view service runs only while this screen is visible; onResume and the Start button
     * start it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Intent i = new Intent(this, FloatViewService.class);
        stopService(i);//停止繪圖Service
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first call this does nothing, since mMap is then set.
        setUpMapIfNeeded();
        // The first call zooms to the device's last known position; if none is known the map is
        // not moved.
        moveToCurrentLocation();
        // Re-registers the orientation listener removed in onPause, on every resume.
        SetSensor();
        Intent i = new Intent(this, FloatViewService.class);
        startService(i);//啟動繪圖Service
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no UpdateUI is posted to a destroyed activity.
        if (mRefreshUI != null) {
            mRefreshUI.cancel();
            mRefreshUI = null;
        }
        // The route search object is released here and nowhere else.
        if (mRoutePlanSearch != null) {
            mRoutePlanSearch.destroy();
            mRoutePlanSearch = null;
        }
        unregisterReceiver(mReceiver);
        Intent i = new Intent(this, FloatViewService.class);
        stopService(i);//停止繪圖Service
    }

    /**
     * While no workout has started (mADFunction null) back returns to ADGymBaiduActivity and
     * finishes; after a start the key is ignored and Stop is the way out.
     */
    @Override
    public void onBackPressed() {
        if (mADFunction == null) {
            Intent intent = new Intent(this, ADGymBaiduActivity.class);
            startActivity(intent);
            finish();

            System.gc();
        }
    }

    //圖層按鍵
    private void setUpLayer() {
        // Sets up the layer chooser and its three options, and the area button; the layer handlers
        // here are replaced by setUpIncline, so the area button handler is the part that stays in
        // effect.
        mButtonLayer = findViewById(R.id.relativeLayout_layer);
        mImageViewLayer = (ImageView) findViewById(R.id.button_layer);
        mLayerItem = findViewById(R.id.linearLayout_layer);

        mLayerStandars = findViewById(R.id.linearLayout_standars);
        mLayerHybrid = findViewById(R.id.linearLayout_hybrid);
        mLayerStreetView = findViewById(R.id.linearLayout_street_view);
        mIconStandars = findViewById(R.id.button_standars);
        mIconStreetView = findViewById(R.id.button_streetview);
        mIconHybrid = findViewById(R.id.button_hybrid);

        // The standard map is the selected option at first.
        mIconStandars.setEnabled(true);
        mIconStreetView.setEnabled(false);
        mIconHybrid.setEnabled(false);

        mGymBaiduMapIconStandars = (ImageView) findViewById(R.id.gym_baidu_map_icon_standars);
        mGymBaiduMapIconStreetView = (ImageView) findViewById(R.id.gym_baidu_map_icon_streetview);
        mGymBaiduMapIconHybrid = (ImageView) findViewById(R.id.gym_baidu_map_icon_hybrid);

        mGymBaiduMapIconStandars.setEnabled(true);
        mGymBaiduMapIconStreetView.setEnabled(false);
        mGymBaiduMapIconHybrid.setEnabled(false);

        // Opening the layer chooser closes the incline and sport-data panels, so at most one panel
        // shows at a time.
        mButtonLayer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLayer == true) {
                    mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_highlighted);
                    mLayer = false;
                    mLayerItem.setVisibility(View.VISIBLE);

                    mInclineItem.setVisibility(View.INVISIBLE);
                    mImageViewIncline.setBackgroundResource(R.drawable.phone_gym_center_button_incline_default);
                    mIncline = true;

                    mSportDataItem.setVisibility(View.INVISIBLE);
                    mImageViewSportData.setBackgroundResource(R.drawable.phone_gym_center_button_screen_display_default);
                    mSportData = true;
                } else {
                    mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);
                    mLayer = true;
                    mLayerItem.setVisibility(View.INVISIBLE);
                }
            }
        });
        mLayerStandars.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("TG", "地圖模式");
                mIconStandars.setEnabled(true);
                mIconStreetView.setEnabled(false);
                mIconHybrid.setEnabled(false);

                mGymBaiduMapIconStandars.setEnabled(true);
                mGymBaiduMapIconStreetView.setEnabled(false);
                mGymBaiduMapIconHybrid.setEnabled(false);

                mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);
                mLayer = true;
                mLayerItem.setVisibility(View.INVISIBLE);
                mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);  //地圖模式

                // The street image being visible means street view is on; choosing a map type
                // turns it off.
                if (mImageViewStreet.getVisibility() == View.VISIBLE) {
                    mMapUtility.setStreetViewEnable(false);
                    mImageViewStreet.setVisibility(View.INVISIBLE);
                }
            }
        });
        mLayerStreetView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("TG", "街景模式");
                mIconStandars.setEnabled(false);
                mIconStreetView.setEnabled(true);
                mIconHybrid.setEnabled(false);

                mGymBaiduMapIconStandars.setEnabled(false);
                mGymBaiduMapIconStreetView.setEnabled(true);
                mGymBaiduMapIconHybrid.setEnabled(false);

                mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);
                mLayer = true;
                mLayerItem.setVisibility(View.INVISIBLE);

                // Street view toggles: a second press turns it off again.
                if (mImageViewStreet.getVisibility() == View.VISIBLE) {
                    mMapUtility.setStreetViewEnable(false);
                    mImageViewStreet.setVisibility(View.INVISIBLE);
                } else {
                    mMapUtility.setStreetViewEnable(true);
                    mImageViewStreet.setVisibility(View.VISIBLE);
                }
            }
        });
        mLayerHybrid.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("TG", "衛星模式");
                mIconStandars.setEnabled(false);
                mIconStreetView.setEnabled(false);
                mIconHybrid.setEnabled(true);
                mGymBaiduMapIconStandars.setEnabled(false);
                mGymBaiduMapIconStreetView.setEnabled(false);
                mGymBaiduMapIconHybrid.setEnabled(true);

                mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);
                mLayer = true;
                mLayerItem.setVisibility(View.INVISIBLE);
                mMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);

                if (mImageViewStreet.getVisibility() == View.VISIBLE) {
                    mMapUtility.setStreetViewEnable(false);
                    mImageViewStreet.setVisibility(View.INVISIBLE);
                }
            }
        });

        //地區
        AreaButton = (Button) findViewById(R.id.area);
        // The area menu's items are handled by onMenuItemClick, which moves the map and sets the
        // search city.
        AreaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is inflated on each tap.
                PopupMenu popupMenu = new PopupMenu(ADGymCenterBaiduMapActivity.this, view);
                popupMenu.setOnMenuItemClickListener(ADGymCenterBaiduMapActivity.this);
                popupMenu.inflate(R.menu.phone_area_menu);
                popupMenu.show();
            }
        });
    }

    //坡度設定按鍵
    private void setUpIncline() {
        // Looks up the layer views again and sets the layer handlers that stay in effect, then
        // wires the incline button; unlike setUpLayer, its street-view option also requests an
        // image at once.
        mButtonLayer = findViewById(R.id.relativeLayout_layer);
        mImageViewLayer = (ImageView) findViewById(R.id.button_layer);
        mLayerItem = findViewById(R.id.linearLayout_layer);

        mLayerStandars = findViewById(R.id.linearLayout_standars);
        mLayerHybrid = findViewById(R.id.linearLayout_hybrid);
        mLayerStreetView = findViewById(R.id.linearLayout_street_view);
        mIconStandars = findViewById(R.id.button_standars);
        mIconStreetView = findViewById(R.id.button_streetview);
        mIconHybrid = findViewById(R.id.button_hybrid);

        // The second set of layer icons is not looked up here; it keeps the state setUpLayer gave
        // it.
        mIconStandars.setEnabled(true);
        mIconStreetView.setEnabled(false);
        mIconHybrid.setEnabled(false);

        mButtonLayer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLayer == true) {
                    mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_highlighted);
                    mLayer = false;
                    mLayerItem.setVisibility(View.VISIBLE);

                    mInclineItem.setVisibility(View.INVISIBLE);
                    mImageViewIncline.setBackgroundResource(R.drawable.phone_gym_center_button_incline_default);
                    mIncline = true;

                    mSportDataItem.setVisibility(View.INVISIBLE);
                    mImageViewSportData.setBackgroundResource(R.drawable.phone_gym_center_button_screen_display_default);
                    mSportData = true;
                } else {
                    mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);
                    mLayer = true;
                    mLayerItem.setVisibility(View.INVISIBLE);
                }
            }
        });

        mLayerStandars.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("TG", "地圖模式");
                mIconStandars.setEnabled(true);
                mIconStreetView.setEnabled(false);
                mIconHybrid.setEnabled(false);

                mGymBaiduMapIconStandars.setEnabled(true);
                mGymBaiduMapIconStreetView.setEnabled(false);
                mGymBaiduMapIconHybrid.setEnabled(false);

                mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);
                mLayer = true;
                mLayerItem.setVisibility(View.INVISIBLE);
                mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);  //地圖模式

                if (mImageViewStreet.getVisibility() == View.VISIBLE) {
                    mMapUtility.setStreetViewEnable(false);
                    mImageViewStreet.setVisibility(View.INVISIBLE);
                }
            }
        });
        // When turning street view on, the first image is requested at once instead of waiting for
        // the next runner update.
        mLayerStreetView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("TG", "街景模式");
                mIconStandars.setEnabled(false);
                mIconStreetView.setEnabled(true);
                mIconHybrid.setEnabled(false);

                mGymBaiduMapIconStandars.setEnabled(false);
                mGymBaiduMapIconStreetView.setEnabled(true);
                mGymBaiduMapIconHybrid.setEnabled(false);

                mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);
                mLayer = true;
                mLayerItem.setVisibility(View.INVISIBLE);

                //進入街景的方法
                if (mImageViewStreet.getVisibility() == View.VISIBLE) {
                    mMapUtility.setStreetViewEnable(false);
                    mImageViewStreet.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), "開啟街景模式", Toast.LENGTH_SHORT).show();
                    mMapUtility.setStreetViewEnable(true);
                    mImageViewStreet.setVisibility(View.VISIBLE);

                    // Faces north (0 degrees) unless two runner positions are known.
                    int degree = 0;

                    Log.d("TG","檢查distance:"+Math.abs(ADSportData.Distance));
                    // Before any distance is covered the image is taken at the long-pressed start
                    // position.
                    if ((Math.abs(ADSportData.Distance)) == 0) {
                        mMapUtility.getStreetViewRequset(start_latlng, 0);
                    } else {
                        if (previousLocation != null) {
                            // Bearing from the previous to the current runner position, in degrees
                            // east of true north, cut to an int.
                            degree = (int) calculateBearing(previousLocation, currentLocation);
                        }
                        mMapUtility.getStreetViewRequset(currentLocation, degree);
                    }
                }
            }
        });
        mLayerHybrid.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("TG", "衛星模式");
                mIconStandars.setEnabled(false);
                mIconStreetView.setEnabled(false);
                mIconHybrid.setEnabled(true);

                mGymBaiduMapIconStandars.setEnabled(false);
                mGymBaiduMapIconStreetView.setEnabled(false);
                mGymBaiduMapIconHybrid.setEnabled(true);

                mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);
                mLayer = true;
                mLayerItem.setVisibility(View.INVISIBLE);
                mMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);

                if (mImageViewStreet.getVisibility() == View.VISIBLE) {
                    mMapUtility.setStreetViewEnable(false);
                    mImageViewStreet.setVisibility(View.INVISIBLE);
                }
            }
        });

        mImageViewIncline = (ImageView) findViewById(R.id.button_incline);
        mInclineItem = findViewById(R.id.relativeLayout_incline);
        // Opening the incline panel closes the other two, as the other panel buttons do.
        mImageViewIncline.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIncline == true) {
                    mImageViewIncline.setBackgroundResource(R.drawable.phone_gym_center_button_incline_highlighted);
                    mIncline = false;
                    mInclineItem.setVisibility(View.VISIBLE);

                    mSportDataItem.setVisibility(View.INVISIBLE);
                    mImageViewSportData.setBackgroundResource(R.drawable.phone_gym_center_button_screen_display_default);
                    mSportData = true;

                    mLayerItem.setVisibility(View.INVISIBLE);
                    mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);
                    mLayer = true;
                } else {
                    mImageViewIncline.setBackgroundResource(R.drawable.phone_gym_center_button_incline_default);
                    mIncline = true;
                    mInclineItem.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Looks up the sport-data views that UpdateUI writes to and wires their panel button.
     */
    private void setUpSortData() {
        mImageViewSportData = (ImageView) findViewById(R.id.button_sportdata);
        mSportDataItem = findViewById(R.id.relativeLayout_sportdata);

        mTextViewTime = (TextView) findViewById(R.id.textView_time);
        mTextViewDistance = (TextView) findViewById(R.id.textView_distance);
        mTextViewCalories = (TextView) findViewById(R.id.textView_cal);
        mTextViewSpeed = (TextView) findViewById(R.id.textView_speed);
        mTextViewRPM = (TextView) findViewById(R.id.textView_rpm);
        mTextViewHeartRate = (TextView) findViewById(R.id.textView_bpm);
        mTextViewLevel = (TextView) findViewById(R.id.textView_level);

        // Same one-panel-at-a-time toggle as the layer and incline buttons.
        mImageViewSportData.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mSportData == true) {
                    mImageViewSportData.setBackgroundResource(R.drawable.phone_gym_center_button_screen_display_highlighted);
                    mSportData = false;
                    mSportDataItem.setVisibility(View.VISIBLE);

                    mLayerItem.setVisibility(View.INVISIBLE);
                    mImageViewLayer.setBackgroundResource(R.drawable.phone_gym_center_button_change_view_default);
                    mLayer = true;

                    mInclineItem.setVisibility(View.INVISIBLE);
                    mImageViewIncline.setBackgroundResource(R.drawable.phone_gym_center_button_incline_default);
                    mIncline = true;
                } else {
                    mSportDataItem.setVisibility(View.INVISIBLE);
                    mImageViewSportData.setBackgroundResource(R.drawable.phone_gym_center_button_screen_display_default);
                    mSportData = true;
                }
            }
        });
    }

    /**
     * Set by the first saveData call so that later calls return at once.
     */
    boolean bDataSaved = false;

    /**
     * Writes one History row, pushes the workout, then opens the summary and finishes; the stop
     * button, the target check in UpdateUI and the disconnect dialog can all call it, and only the
     * first call does anything.
     */
    private void saveData() {
        // The check and set happen together, so only the first caller goes past this block.
        synchronized (this.getClass()) {
            if (bDataSaved) {
                return;
            } else {
                bDataSaved = true;
            }
        }
        Date now = new Date();
        mEndTime = now.getTime();

        // The timer is cancelled first so no more UpdateUI calls run while saving.
        if (mRefreshUI != null) {
            mRefreshUI.cancel();
            mRefreshUI = null;
        }

        ADSQLiteOpenHelper sqliteOpenHelper = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext());
        SQLiteDatabase database = sqliteOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        ADSettings settings = ADSettings.getInstance();

        System.out.println("mTargetDistance:" + mTargetDistance);
        System.out.println("ADSportData.Distance:" + ADSportData.Distance);

        System.out.println("Math.abs(mTargetDistance - mDistance):" + Math.abs(mTargetDistance - ADSportData.Distance));

        contentValues.put("Account", settings.getAccount());
        // Distance is stored in km: 3.0 in miles gives 3.0 × 1.609344 = 4.828032.
        contentValues.put("Distance", mDistance * kmPerUnit());
        contentValues.put("StartTime", mStartTime);
        contentValues.put("EndTime", mEndTime);
        // Duration in seconds: 12:30 gives 12 × 60 + 30 = 750.
        contentValues.put("Duration", (mTimeMinute * 60 + mTimeSecond));
        contentValues.put("Calories", mCalories);

        // A 0:00 session is counted as 1 second so the speed division below has a non-zero
        // divisor.
        int temp_time_seconds = mTimeSecond;
        if (mTimeMinute == 0 && mTimeSecond == 0) {
            temp_time_seconds = 1;
        }

        try {
            // Average speed in km/h: 5 km over 25:00 gives 5 × 3600 / 1500 = 12.0.
            contentValues.put("AverageSpeed", (float) Math.abs(mDistance * kmPerUnit() * (3600.0 / ((mTimeMinute * 60 + temp_time_seconds)))));
        } catch (Exception e) {
            contentValues.put("AverageSpeed", 0.0);
        }

        contentValues.put("MachineType", settings.getMachineType());
        // The row is stored as not yet uploaded.
        contentValues.put("Uploaded", false);
        database.insert("History", null, contentValues);
        database.close();

        // Pushed after the insert, so the new row is already in History.
        ADPushWorkoutToIConsole.sharedSession(this).push();

        Intent mIntentADWorkoutSummary = new Intent(this, ADWorkoutSummary.class);
        Bundle mBundle = new Bundle();

        mBundle.putInt("Time_Minute", mTimeMinute);
        mBundle.putInt("Time_Second", mTimeSecond);
        // Formatted with Locale.ENGLISH so the decimal separator is a dot that Double.valueOf can
        // parse back: 4.26 becomes "4.3" and then 4.3.
        mBundle.putDouble("Distance", Math.abs(Double.valueOf(String.format(Locale.ENGLISH, "%.1f", mDistance))));
        mBundle.putInt("Calories", mCalories);
        mIntentADWorkoutSummary.putExtras(mBundle);

        // The shared statics are reset before the summary opens, so the next session starts from
        // zero.
        ADSportData.TimeMinute = 0;
        ADSportData.TimeSecond = 0;
        ADSportData.Calories = 0;
        ADSportData.Distance = 0.0f;
        Intent i = new Intent(this, FloatViewService.class);
        stopService(i);//停止繪圖Service
        startActivity(mIntentADWorkoutSummary);
        finish();

        System.gc();
    }

    private void setUpAPI() {
        mADFunction = new ADFunction();
    }

    /**
     * Runs every second on the UI thread: it mirrors the console's values into the views, advances
     * the button states, moves the runner and load, and stops at the target. Status 2 skips
     * everything.
     */
    private void UpdateUI() {
        int sport_status = mADFunction.getSportStatus();

        if (sport_status != 2) { //ADFunction_STOP

            // Leaves the starting state only once the console reports running and minutes plus
            // seconds are above zero; then Stop and Pause are enabled.
            if (mStart == true && mADFunction.getSportStatus() == 0 && (ADSportData.TimeMinute + ADSportData.TimeSecond) > 0) { //start
                mStart = false;
                mButtonStop.setEnabled(true);
                mButtonStart.setEnabled(false);
                mButtonPause.setEnabled(true);
            }

            // Leaves the pausing state once the console reports paused; Start and Stop become
            // usable again.
            if (mPause == true && mADFunction.getSportStatus() == 1) {  //pause
                mPause = false;
                mButtonStop.setEnabled(true);
                mButtonStart.setEnabled(true);
                mButtonPause.setEnabled(false);
            }

            // Distance is shown as an absolute value with one decimal; speed is printed as the
            // console gives it.
            if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
                mTextViewDistance.setText(String.format("%.1f " + getString(R.string.distance_metric_unit), Math.abs(ADSportData.Distance)));
                mTextViewSpeed.setText(String.valueOf(ADSportData.Speed) + " " + getString(R.string.speed_metric_unit));
            } else {
                mTextViewDistance.setText(String.format("%.1f " + getString(R.string.distance_imperial_unit), Math.abs(ADSportData.Distance)));
                mTextViewSpeed.setText(String.valueOf(ADSportData.Speed) + " " + getString(R.string.speed_imperial_unit));
            }

            mTextViewTime.setText(String.format("%02d:%02d", ADSportData.TimeMinute, ADSportData.TimeSecond));

            mTextViewCalories.setText(String.valueOf(ADSportData.Calories) + " " + getString(R.string.calories_unit));
            mTextViewRPM.setText(String.valueOf(ADSportData.Rpm));
            mTextViewHeartRate.setText(String.valueOf(ADSportData.Pulse) + " " + "BPM");
            mTextViewLevel.setText(String.valueOf(ADSportData.Load));

            // Snapshot that saveData stores, since saveData resets the statics.
            mTimeMinute = ADSportData.TimeMinute;
            mTimeSecond = ADSportData.TimeSecond;
            mCalories = ADSportData.Calories;
            mDistance = ADSportData.Distance;
            updateDistanceTextView();

            // Both sides are in the console's unit; the first tick with distance at or past the
            // target stops and saves.
            if (ADSportData.Distance >= mTargetDistance) {  //已達目標距離
                mADFunction.Stop();
                saveData();     //保存資料
            }

            //如果有移動的距離
            if (ADSportData.Distance > 0) {
                // Distance rounded to two decimals, kept in mCurrentDistance.
                float distance_ = (float) baoliu(ADSportData.Distance, 2);

                try {
                    mCurrentDistance = distance_;
                    // The altitude view takes km, so miles are converted first.
                    mADAltitudeView.setCurrentDistance(ADSportData.Distance * kmPerUnit());

                    // The runner is moved with the unrounded distance.
                    updateRunnerLocation((float) ADSportData.Distance);
                    updateLoad();
                } catch (Exception e) {
                    Log.d("TG", "#11"+e.toString());
                }
            }

            // Called on every tick, even without movement; updateLoad only sends to the console
            // when the level changes.
            updateLoad();
        }
    }

    /**
     * -1 matches no real load, so the first updateLoad always sends.
     */
    private int mNowLoad = -1;

    //依目前海拔計算阻力，與跑步機load值不同時更新跑步機
    private void updateLoad() {
        // Maps the runner's altitude onto a console load between 1 and about three quarters of
        // MaxLoad scaled by Magnification, and sends it only when it changes; all errors are
        // logged and ignored.
        try {
            Log.d("TG", "Incline->Incline數量：" + mADAltitudeView.getListSize());
            // Without elevation data nothing is sent.
            if (mADAltitudeView.getListSize() > 0) {
                float load = 1;

                // A route whose altitude range is below three quarters of MaxLoad is treated as
                // flat and gets load 1.
                if (mADAltitudeView.getRange() < (ADSportData.MaxLoad * 3 / 4)) {
                    load = 1;
                } else {
                    float range = mADAltitudeView.getRange();

                    Log.d("TG", "Incline->Load Range:" + range);
                    try {
                        // Altitude above the route's minimum divided by the range per level: with
                        // MaxLoad 16 (12 levels), range 60, altitude 30 above minimum and
                        // Magnification 1, load is 30 / (60 / 12) = 6.
                        load = (int) ((FloatViewService.Magnification)* ((mADAltitudeView.getAltitude() - mADAltitudeView.getMinValue()) / (mADAltitudeView.getRange() / (ADSportData.MaxLoad * 3 / 4))));
                        // The lowest point would give 0, so it is raised to 1.
                        if (load == 0) {
                            load = 1;
                        }
                    } catch (Exception e) {
                        Log.d("TG", "#13 load設定錯誤"+e.toString());
                    }
                }

                int newLoad = (int) load;

                Log.d("TG", "Incline->mNowLoad:" + mNowLoad + ", newLoad:" + newLoad);

                // Mode 1 and the console status are set before the new load is sent; mNowLoad and
                // the level text follow.
                if (mNowLoad != newLoad) {
                    mADFunction.setMode(1);
                    ADFunction.miConsoleSportStatus = 0;
                    mADFunction.SetRideLoad(newLoad);
                    mNowLoad = newLoad;
                    mTextViewLevel.setText(String.valueOf(mNowLoad));
                }
            }
        } catch (Exception e) {
            Log.d("TG", "#08"+e.toString());
        }
    }

    /**
     * 必要時才對地圖進行實體化
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Gets the map from the layout's MapView, with zoom controls shown.
            mMapView = (MapView) findViewById(R.id.map);
            mMapView.showZoomControls(true); //設定是否要產生縮放器
            mMap = mMapView.getMap();
            // setUpMap runs only when the view supplied a map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * 初始化執行者滑豚Marker在mapMarkers陣列第0個
     */
    private void initRunnerMarker() {
        // Placeholder that holds index 0 in mapMarkers; it starts hidden at (0,0) and
        // onMapUtilityGetLocation makes it visible. The moving runner is drawn separately by
        // bicycle_marker.
        MarkerOptions marker = new MarkerOptions();
        marker.position(new LatLng(0, 0));
        marker.visible(false);
        // Anchored at the bottom centre of the icon.
        marker.anchor(0.5f, 1f);
        marker.draggable(false);
        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.phone_gym_center_plan_route_icon_1));

        // The overlay returned by the map is what is stored, so it can be removed or shown later.
        Overlay omarker = mMap.addOverlay(marker);
        mapMarkers.add(omarker);
    }

    /**
     * 根據實際需求初始化地圖和其他資料
     */
    private LatLng start_latlng;

    /**
     * Sets up long-press route planning, tap-to-remove of passing points and replanning after
     * drags, then adds the runner placeholder at index 0.
     */
    private void setUpMap() {

        try {
            mMap.getUiSettings().setZoomGesturesEnabled(true);
            // Shows the device's own position on the map.
            mMap.setMyLocationEnabled(true);

            //設定標定點啟用長按事件
            mMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng arg0) {

                    //不能為我的最愛、MapMyFitness路線模式
                    if (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite && ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF) {
                        // The list size decides the role of the new point: start, end, or passing
                        // point.
                        int size = mapMarkers.size();
                        // Only the runner is present, so the press places the start.
                        if (size == 1) {     //第一個是滑豚
                            MarkerOptions marker = new MarkerOptions().position(arg0).title("起点").anchor(0.263f, 0.758f).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.phone_icon_st));
                            startMarker = mMap.addOverlay(marker);
                            mapMarkers.add(startMarker);
                            start_latlng = arg0;
                        } else if (size == 2) {
                            MarkerOptions marker = new MarkerOptions().position(arg0).title("终点").anchor(0.263f, 0.758f).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.phone_icon_en));
                            endMarker = mMap.addOverlay(marker);
                            mapMarkers.add(endMarker);

                            // With start and end in place the driving search is sent, and the
                            // spinner shows until onGetDrivingRouteResult answers.
                            getDirectionPath(); //查路徑
                            loading.setVisibility(View.VISIBLE);
                        } else if (size > 2 && size < 11 && ADTrainingFragment.routeFavorite == null && ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF && !mStart) {  //最多加入8個途經點
                            // Passing points are allowed with sizes 3 to 10, at most eight, only
                            // when no favourite is selected and the console is not in its starting
                            // state.
                            MarkerOptions marker = new MarkerOptions().position(arg0).title("途经点").anchor(0.5f, 1.0f).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.phone_gym_center_plan_route_icon_path_point));

                            Overlay eMarker = mMap.addOverlay(marker);
                            mapMarkers.add(eMarker);

                            // reloadMapObjects rebuilds every marker and sends the route search
                            // again.
                            reloadMapObjects(); //查路徑
                            loading.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }

        // Before the first start, tapping a passing point removes it and replans; the runner,
        // start and end (indices 0 to 2) are never removed this way.
        mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker arg0) {
                boolean consumed = false;

                if (mIsFirstStart) {
                    int i = mapMarkers.indexOf(arg0);
                    if (i >= 3 && i <= mapMarkers.size()) {
                        arg0.remove();
                        mapMarkers.remove(arg0);
                        reloadMapObjects();
                        consumed = true;
                    }
                }

                // false lets the map handle taps on other markers as usual.
                return consumed;
            }
        });

        // Dropping a dragged marker rebuilds the markers from their new positions and searches the
        // route again.
        mMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker arg0) {
            }

            @Override
            public void onMarkerDragEnd(Marker arg0) {
                reloadMapObjects();
            }

            @Override
            public void onMarkerDrag(Marker arg0) {

            }
        });

        // mapMarkers is still empty at this point, so the placeholder lands at index 0.
        initRunnerMarker();
    }

    /**
     * 取得資訊提供者，用於取得裝置目前位置。<br/>
     *
     * @return mLocationManager為null則回傳null，否則依序回傳可用的GPS提供者、
     * 網路提供者，或是LocationManager判定的最佳提供者
     */
    private String getLocationProvider() {
        String locationProvider = null;

        if (mLocationManager != null) {

            // GPS is preferred, then network, then whatever enabled provider the manager picks for
            // an empty Criteria, which may be null.
            boolean gpsIsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkIsEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsIsEnabled) {//gps是否可以用
                locationProvider = LocationManager.GPS_PROVIDER;
            } else if (networkIsEnabled) {//網路是否可以用
                locationProvider = LocationManager.NETWORK_PROVIDER;
            } else {
                Criteria criteria = new Criteria();
                locationProvider = mLocationManager.getBestProvider(criteria, true);
            }
        }

        return locationProvider;
    }

    /**
     * 取得裝置目前位置。
     *
     * @return 透過LocationManager回傳最後已知位置；如果mLocationManager
     * 為null或沒有可用的提供者，則回傳null
     */
    @SuppressWarnings({"deprecation"})
    private Location getCurrentLocation() {
        Location location = null;

        if (mLocationManager != null) {
            String provider = getLocationProvider();
            if (provider != null) {
                // Only the last known position is read; no updates are requested, so the result
                // can be null or old.
                location = mLocationManager.getLastKnownLocation(provider);
            }
        }
        return location;
    }

    /**
     * 移動地圖到目前位置
     */
    private void moveToCurrentLocation() {
        //取得目前位置
        Location location = getCurrentLocation();

        if (location != null) {

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            LatLng latLng = new LatLng(latitude, longitude);

            // The first known position gets zoom 15.
            if (mIsFirstZoomTo) {
                mIsFirstZoomTo = false;
                this.moveToLocation(latLng, 15);
            } else {

                this.moveToLocation(latLng, -1);
            }
        }
    }

    /**
     * 移動地圖到指定位置並縮放到指定比例
     *
     * @param latLng 位置
     * @param zoom   縮放比例。值如果不是-1：在3到18之間則照用；如果小於3，使用3；
     *               如果大於18，使用18
     */
    private void moveToLocation(LatLng latLng, int zoom) {
        if (latLng != null) {
            // Zoom levels other than -1 are clamped to 3..18, so 20 becomes 18 and 1 becomes 3.
            if (zoom != -1) {
                if (zoom < 3) {
                    zoom = 3;
                } else if (zoom > 18) {
                    zoom = 18;
                }
                MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(zoom).build();                                        //移動到目的地並縮放
                MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mMap.setMapStatus(msu);
            } else {
                MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(zoom).build();
                MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                mMap.setMapStatus(msu);
            }
        }
    }

    /**
     * 重載所有存在mapMarkers中該載入的Marker<br/>
     * mapMarkers的第0個一定為執行者動畫Marker<br/>
     * mapMarkers的第1個Marker一定為起點<br/>
     * mapMarkers的第2個Marker一定為終點<br/>
     * 其餘皆為中間的經過點，全都是使用者設定的<br/>
     * 最後再執行getDirectionPath重新查詢路線
     */
    private void reloadMapObjects() {
        // Clears every overlay from the map, route lines included, and rebuilds the runner, start,
        // end and passing points from a copy of mapMarkers, then searches the route again.
        mMap.clear();
        // The copy is taken before the list is emptied so the old entries' positions can be read.
        Overlay[] old_markers = mapMarkers.toArray(new Overlay[0]);
        mapMarkers.clear();

        // The new placeholder becomes index 0 again.
        initRunnerMarker();         //先填一個滑豚Marker進去

        int size = old_markers.length;
        // With only the runner there is nothing to rebuild, and getDirectionPath below does
        // nothing with fewer than three entries.
        if (size > 1) {
            for (int i = 1; i < size; i++) {
                // This loop only rebuilds indices 1 and 2, the start and the end.
                if (i >= 3) {
                    break;
                }
                String title = null;
                if (i == 1) {
                    title = getString(R.string.start);
                } else {
                    title = getString(R.string.end);
                }

                int icon = -1;
                if (i == 1) {
                    icon = R.drawable.phone_gym_center_plan_route_icon_start;
                } else {
                    icon = R.drawable.phone_gym_center_plan_route_icon_end;
                }

                try {
                    Overlay marker = old_markers[i];

                    // Start and end stay draggable and get the route start and end icons and
                    // titles.
                    MarkerOptions markerOptions = new MarkerOptions().position(((Marker) marker).getPosition()).title(title).draggable(true).icon(BitmapDescriptorFactory.fromResource(icon)).anchor(0.263f, 0.758f);

                    // The map holds one drag listener, so this replaces the one from setUpMap with
                    // the same behaviour.
                    mMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
                        @Override
                        public void onMarkerDragStart(Marker arg0) {
                        }

                        @Override
                        public void onMarkerDragEnd(Marker arg0) {
                            reloadMapObjects();
                        }

                        @Override
                        public void onMarkerDrag(Marker arg0) {

                        }
                    });

                    Overlay new_marker = mMap.addOverlay(markerOptions);
                    mapMarkers.add(new_marker);
                } catch (Exception e) {

                }
            }

            // Passing points are rebuilt in their old order and are no longer draggable, but a tap
            // still removes them.
            for (int i = 3; i < size; i++) {
                try {
                    Overlay marker = old_markers[i];

                    MarkerOptions markerOptions = new MarkerOptions().position(((Marker) marker).getPosition()).draggable(false).anchor(0.5f, 1.0f).icon(BitmapDescriptorFactory.fromResource(R.drawable.phone_gym_center_plan_route_icon_path_point));

                    Overlay new_marker = mMap.addOverlay(markerOptions);
                    mapMarkers.add(new_marker);
                } catch (Exception e) {
                }
            }
        }

        getDirectionPath();
    }

    /**
     * 將地圖上Marker的起點、終點和途經設為postion值，繪出路線圖(不管要不要爬坡)
     */
    private ProgressBar loading;
    /**
     * Created on the first search and released in onDestroy.
     */
    private RoutePlanSearch mRoutePlanSearch = null;
    /**
     * Sends a driving search from marker 1 to marker 2 through every passing point; the answer
     * comes to onGetDrivingRouteResult.
     */
    private void getDirectionPath() {
        try {
            // Needs at least runner, start and end in mapMarkers; with fewer nothing is sent.
            if (mapMarkers.size() >= 3) {
                // One search instance is kept and reused, and its answer arrives in
                // onGetDrivingRouteResult.
                if (mRoutePlanSearch == null) {
                    mRoutePlanSearch = RoutePlanSearch.newInstance();
                    mRoutePlanSearch.setOnGetRoutePlanResultListener(this);
                }
                RoutePlanSearch mSearch = mRoutePlanSearch;
                // The previous route line is dropped until the new answer arrives.
                route = null;

                PlanNode stMassPoint = PlanNode.withLocation(((Marker) mapMarkers.get(1)).getPosition());
                PlanNode enMassPoint = PlanNode.withLocation(((Marker) mapMarkers.get(2)).getPosition());

                List<PlanNode> passNode = new ArrayList<PlanNode>();

                // Passing points are sent in the order they were added.
                for (int i = 3; i < mapMarkers.size(); i++) {
                    PlanNode tmpNode = PlanNode.withLocation(((Marker) mapMarkers.get(i)).getPosition());
                    passNode.add(tmpNode);
                }

                mSearch.drivingSearch((new DrivingRoutePlanOption()).passBy(passNode).from(stMassPoint).to(enMassPoint));
            }
        } catch (Exception e) {
            // Any failure, such as a cast on a non-marker entry, is shown as a toast.
            Toast.makeText(getApplicationContext(), "#e" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 更新執行者圖示位置及已走路徑<br/>
     * 根據目前的跑量重新計算應該在的位置，然後再更新執行者Marker的位置，並重繪已走路徑Polyline
     *
     * @param currenttDistance 目前已走的距離
     */
    private ArrayList<LatLng> mPath;
    /**
     * Copy of the target distance taken when a driving route arrives.
     */
    private float mRouteDistance;
    /**
     * First route line of the last successful driving search.
     */
    RouteLine route = null;
    /**
     * Overlay that drew that route line.
     */
    OverlayManager routeOverlay = null;
    int nodeIndex = -1;
    LatLng nodeLocation = null;
    String nodeTitle = null;
    int count = 0;
    LatLng nel = null;

    /**
     * Maps the share of mTargetDistance covered onto an index in mPath. The index is held at the
     * last point of mPath once the covered distance reaches the end of the path.
     */
    private void updateRunnerLocation(float currenttDistance) {
        //依目前速度累加街景模式用的前進距離(公尺)
        mMapUtility.interpolatedDistance = mMapUtility.interpolatedDistance + ADSportData.Speed * kmPerUnit() * 1000.0 / 3600.0;
        // The path index follows the share of the target covered: with 200 path points, target
        // 10.0 and distance 2.5, da is 0.25, seg 50.0 and the runner stands on point 50; at 10.0
        // seg is 200 and is held at 199.
        int size2 = mPath.size();
        double da = currenttDistance / mTargetDistance;

        //街景模式時，以累加距離推算位置，偏離實際距離過多時拉回
        if(mImageViewStreet.getVisibility()==View.VISIBLE){
            // Street view moves by the speed-based estimate, which gains Speed × kmPerUnit × 1000
            // / 3600 metres per tick (3.33 m at 12 km/h). When it runs over 100 m ahead of the
            // console's distance it is set to 50 m past it (2150 m against 2000 m becomes 2050 m);
            // over 100 m behind, it snaps to it.
            double offset = mMapUtility.interpolatedDistance-1000.0f*currenttDistance*kmPerUnit();
            if(offset > 100.0){
                mMapUtility.interpolatedDistance = 1000.0f*currenttDistance*kmPerUnit()+50.0f;
            }else if(offset < -100.0){
                mMapUtility.interpolatedDistance = 1000.0f*currenttDistance*kmPerUnit();
            }

            // In street view the estimate, converted back to the console's unit, replaces the
            // console distance for the path index.
            da = (mMapUtility.interpolatedDistance/1000.0/kmPerUnit()) / mTargetDistance;
        }
        double seg = size2 * da;
        int seg2 = Math.min((int)seg, size2 - 1);
        // The old position is kept for the bearing used by street view.
        if(currentLocation!=null){
            previousLocation = currentLocation;
        }

        // mPath must already hold the route. onGetDrivingRouteResult sets it for a planned route,
        // onMapUtilityGetDirectionPath for a favourite or MapMyFitness one.
        currentLocation = mPath.get(seg2);

        //開始繪製跑者位置
        if (bicycle_marker == null) {
            // The runner icon is made at its first position on the first call.
            MarkerOptions bicycle_marker_option = new MarkerOptions().position(mPath.get(seg2)).title("Runner").draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.phone_gym_center_plan_route_icon_1)).anchor(0.263f, 0.758f);
            bicycle_marker = (Marker) mMap.addOverlay(bicycle_marker_option);
        }
        bicycle_marker.setPosition(mPath.get(seg2));

        //取得已走路徑的點
        ArrayList<LatLng> mpathed_points = new ArrayList<LatLng>();
        // Points 0 through the current index make up the covered line, so at index 50 it has 51
        // points.
        for (int i = 0; i <= seg2; i++) {
            mpathed_points.add(mPath.get(i));
        }
        Log.d("TG", "已經走過的路:" + mpathed_points.size());
        //繪製已走路徑
        if (pathed_marker == null) {
            PolylineOptions mOpt = new PolylineOptions().color(Color.RED).width(10).points(mpathed_points);        //繪製已走路徑
            pathed_marker = (Polyline) mMap.addOverlay(mOpt);
        }
        pathed_marker.setPoints(mpathed_points);        //更新已走路徑

        if (mImageViewStreet.getVisibility() == View.VISIBLE) {
            // The street view faces the next path point, or the last point at the end of the path.
            int degree = (int) calculateBearing(currentLocation, mPath.get(Math.min(seg2 + 1, size2 - 1)));
            mMapUtility.getStreetViewRequset(currentLocation, degree);
        }

        // The camera follows the runner at zoom 18 on every update.
        moveToLocation(currentLocation, 18);
        // The map utility is given the console distance, not the street-view estimate.
        mMapUtility.updateCurrentDistance(currenttDistance);
    }

    /**
     * Kilometres in one unit of the console's distance, as ADSettings sets it: 1, or 1.609344 in
     * miles.
     */
    private static double kmPerUnit() {
        return ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM ? 1 : 1.609344;
    }

    /**
     * 更新上下bar資訊的顯示
     */
    private void updateDistanceTextView() {
        // Shows covered over target in the current unit, for example "2.3/10.5 km"; negative
        // console distances are shown as positive.
        mTextViewBarDistance.setVisibility(View.VISIBLE);

        if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
            mTextViewBarDistance.setText(String.format("%.1f/%.1f " + getString(R.string.distance_metric_unit), Math.abs(ADSportData.Distance), mTargetDistance));
        } else {
            mTextViewBarDistance.setText(String.format("%.1f/%.1f " + getString(R.string.distance_imperial_unit), Math.abs(ADSportData.Distance), mTargetDistance));
        }
    }

    /**
     * 四捨五入到小數點後兩位
     *
     * @param x 欲處理之double值
     * @param n 未使用，固定保留兩位
     * @return 處理完成double值
     */
    private double baoliu(double x, int n) {
        // Two decimals: 2.346 × 100 = 234.6, which rounds to 235, giving 2.35.
        return Math.round(x * Math.pow(10, 2)) / Math.pow(10, 2);
    }

    /**
     * 隱藏我的最愛按鈕被點下時，隱藏我的最愛清單和資訊
     *
     * @param view 點下去的按鈕本身
     */
    public void hideFavoriteBtnPressed(View view) {
        // Besides the list, the info bar and incline panel are hidden, leaving the map clear.
        View mFavoriteHideBtn = findViewById(R.id.iroute_hide_favorite_btn);
        View mFavoriteShowBtn = findViewById(R.id.iroute_show_favorite_btn);
        View listview_block = findViewById(R.id.iroute_favorite_block);

        mFavoriteHideBtn.setVisibility(View.INVISIBLE);
        mFavoriteShowBtn.setVisibility(View.VISIBLE);
        listview_block.setVisibility(View.INVISIBLE);

        mInfoBar.setVisibility(View.INVISIBLE);
        mInclineItem.setVisibility(View.INVISIBLE);
    }

    /**
     * 顯示我的最愛按鈕被點下時，顯示我的最愛清單和資訊
     *
     * @param view 點下去的按鈕本身
     */
    public void showFavoriteBtnPressed(View view) {
        View mFavoriteHideBtn = findViewById(R.id.iroute_hide_favorite_btn);
        View mFavoriteShowBtn = findViewById(R.id.iroute_show_favorite_btn);
        View listview_block = findViewById(R.id.iroute_favorite_block);

        mFavoriteHideBtn.setVisibility(View.VISIBLE);
        mFavoriteShowBtn.setVisibility(View.INVISIBLE);
        listview_block.setVisibility(View.VISIBLE);

        mInfoBar.setVisibility(View.VISIBLE);
        mInclineItem.setVisibility(View.VISIBLE);

        // The panel buttons stay disabled while the list is shown; the first start enables them
        // again.
        mButtonLayer.setEnabled(false);
        mImageViewIncline.setEnabled(false);
        mImageViewSportData.setEnabled(false);
    }

    @Override
    public void onMapUtilityGetStreetView(Bitmap b) {
        // The image is drawn onto a new ARGB_8888 bitmap of the same size, and that copy, not b,
        // is set on the street view.
        WeakReference<Bitmap> result = new WeakReference<Bitmap>(Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888));
        Canvas cas = new Canvas(result.get());
        cas.drawBitmap(b, 0, 0, null);

        mImageViewStreet.setImageBitmap(result.get());
        System.gc();
    }

    /**
     * 當使用者選了我的最愛清單中的某個路徑，這個方法會先取得該路徑RouteFavorite物件<br/>
     * 然後把該路徑餵進mMapUtility這個ADMapUtility物件中處理與繪製
     * @param brief 被選到的那個路線物件
     */
    private void onFavoriteItemSelected(RouteBrief brief) {
        // Shows the info bar and incline panel and locks the panel buttons while a route is being
        // chosen.
        mInfoBar.setVisibility(View.VISIBLE);
        mInclineItem.setVisibility(View.VISIBLE);

        mButtonLayer.setEnabled(false);
        mImageViewIncline.setEnabled(false);
        mImageViewSportData.setEnabled(false);

        RouteFavorite selectedRoute = brief.toRouteFavorite();
        // A non-null routeFavorite also stops long presses from adding passing points.
        ADTrainingFragment.routeFavorite = selectedRoute;

        // The map and marker list are emptied so the chosen route's start and end can take indices
        // 1 and 2 after the new placeholder.
        mMap.clear();
        mapMarkers.clear();

        initRunnerMarker();        //初始化執行者Marker並把他當作第0個放入mapMarkers

        mMapUtility.applyFavoriteRoute(selectedRoute, mADAltitudeView);       //設定起點及終點，拉鏡頭，繪線路

        Toast.makeText(getApplicationContext(), "selected item", Toast.LENGTH_LONG).show();
    }

    /**
     * Shown by SearchClicked and closed by the route callback, by its error path, or by
     * onPostExecute when no place is found.
     */
    ProgressDialog mProgressDialog = null;

    /**
     * Receives the nearby-route list from the Mmdk route manager; every view change is posted with
     * runOnUiThread, so it can be called from any thread.
     */
    private class MyMmdkRouteListCallback implements MmdkRouteManager.MmdkRouteListCallback {
        @Override
        public void onCallback(final MmdkRouteList data, MmdkError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loading dialog is closed whether routes came back or not.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = null;
                }
            });

            if (data != null) {

                // The adapter items are replaced and the list is notified, both on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter's items are replaced with the new list, not appended to.
                        mMmfListviewAdapter.setItems(data.getRoutesList());
                        mMmfListviewAdapter.notifyDataSetChanged();
                        // Only a non-empty result opens the list block and info bar and locks the
                        // panel buttons; an empty one changes nothing else.
                        if (mMmfListviewAdapter.getCount() > 0) {
                            mInfoBar.setVisibility(View.VISIBLE);
                            mInfoBar.setVisibility(View.VISIBLE);
                            mInclineItem.setVisibility(View.VISIBLE);

                            mButtonLayer.setEnabled(false);
                            mImageViewIncline.setEnabled(false);
                            mImageViewSportData.setEnabled(false);

                            mMmfListviewAdapter.notifyDataSetChanged();

                            View favorite_listview_block = mContext.findViewById(R.id.iroute_favorite_block);
                            if (favorite_listview_block.getVisibility() != View.VISIBLE) {
                                favorite_listview_block.setVisibility(View.VISIBLE);
                                Button hide_favorite_btn = (Button) mContext.findViewById(R.id.iroute_hide_favorite_btn);
                                hide_favorite_btn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            } else {
                if (error != null) {
                    error.getErrorType();
                    error.getException();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null list, with or without an error object, gives the same message.
                        Toast.makeText(mContext, "No routes found, please try again.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    FavoriteListViewAdapter mFavoriteListviewAdapter = null;
    MmfListViewAdapter mMmfListviewAdapter = null;
    EnhancedListView mFavoriteListview = null;
    /**
     * Set by Start; UpdateUI clears it once the console reports running. The long-press
     * passing-point rule also checks it.
     */
    private boolean mStart = false;
    /**
     * Set by Pause; UpdateUI clears it once the console reports paused.
     */
    private boolean mPause = false;
    /**
     * Epoch milliseconds from Date.getTime, set on the first start and in saveData.
     */
    private long mStartTime;
    private long mEndTime;

    /**
     * 清除地圖後，把選到的MapMyFitness路線交給mMapUtility處理與繪製
     */
    private void onMmfItemSelected(MmdkRoute route) {
        // Clears any favourite chosen earlier, since this route replaces it.
        ADTrainingFragment.routeFavorite = null;
        mInfoBar.setVisibility(View.VISIBLE);
        mInclineItem.setVisibility(View.VISIBLE);

        mButtonLayer.setEnabled(false);
        mImageViewIncline.setEnabled(false);
        mImageViewSportData.setEnabled(false);

        // Map and markers are cleared so the MapMyFitness route's start and end follow the new
        // placeholder.
        mMap.clear();
        mapMarkers.clear();

        initRunnerMarker();        //初始化執行者Marker並把他當作第0個放入mapMarkers
        mMapUtility.applyMmfRoute(mContext, route, mADAltitudeView);
    }

    /**
     * Geocodes the typed text in the background. In MapMyFitness mode it then asks for the nearby
     * routes around that place; MyMmdkRouteListCallback lists them.
     */
    private class SearchClicked extends AsyncTask<Void, Void, Boolean> {
        /**
         * First geocoder match for the typed text.
         */
        private Address address;
        private String toSearch;

        public SearchClicked(String search) {
            toSearch = search;
        }

        /**
         * Runs on a worker thread, so the dialog is shown through runOnUiThread.
         */
        @Override
        protected Boolean doInBackground(Void... arg0) {

            //Show progress dialog
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any earlier dialog is closed first, so only one is showing.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    mProgressDialog = ProgressDialog.show(mContext, null, "Loading...");
                }
            });

            try {

                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                // Geocoding blocks, which is why it runs here; at most one match is asked for.
                List<Address> listAddresses = geocoder.getFromLocationName(toSearch, 1);

                // No match returns false, and onPostExecute closes the dialog.
                if (listAddresses.size() == 0) {
                    return false;
                }

                address = listAddresses.get(0);
                double latitude = address.getLatitude();
                double longitude = address.getLongitude();

                // A Location is built only to carry the coordinates into the route filter.
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(latitude);
                location.setLongitude(longitude);

                // Nearby routes between 1000 and 99000 in length within a 5000 radius of the place
                // are requested, starting from the first record, as the SDK measures them.
                if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {
                    MmdkRouteManager routeManager = Mmdk.getFactory().getRouteManager();

                    MmdkRouteFilter routeFilter = routeManager.getRouteFilter();

                    // Set some filter parameters
                    routeFilter.setIncludeUnsaved(false).setRouteType(MmdkRouteFilter.MmdkRouteType.NEARBY)
                            .setMaxDistance(99000).setMinDistance(1000).setSearchRadius(5000)
                            .setStartRecordIndex(0).setLocation(location);
                    // The request returns at once; MyMmdkRouteListCallback fills the list and
                    // closes the dialog later.
                    routeManager.getRouteList(routeFilter, new MyMmdkRouteListCallback());
                }
            } catch (final Exception e) {
                // Any failure, geocoder errors included, closes the dialog, shows a toast and
                // returns false.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        mProgressDialog = null;
                        Toast toast = Toast.makeText(mContext, "Reboot your android device, and try again.", Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
                return false;
            }

            // true means a request was sent, so onPostExecute leaves the dialog for the callback
            // to close.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean found) {
            // A place not found sends no route search, so its dialog is closed here.
            if (!found && mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult arg0) {
        // A null or failed result removes every marker in mapMarkers, the runner included, keeps
        // only the runner's entry so a long press sets a new start, and ends here.
        if (arg0 == null || arg0.error != SearchResult.ERRORNO.NO_ERROR) {
            //執行者動畫移除
            Toast.makeText(getApplicationContext(), "抱歉，尚未找到路徑", Toast.LENGTH_SHORT).show();
            // The spinner is hidden so a new long press can start planning again.
            loading.setVisibility(View.INVISIBLE);
            for(int i=0; i<mapMarkers.size(); i++){
                mapMarkers.get(i).remove();
            }
            while (mapMarkers.size() > 1) {
                mapMarkers.remove(mapMarkers.size() - 1);
            }
            return;
        }

        if (arg0.error ==SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
            Toast.makeText(getApplicationContext(), "#19抱歉，SDK規劃錯誤", Toast.LENGTH_SHORT).show();
            loading.setVisibility(View.INVISIBLE);
            for(int i=0; i<mapMarkers.size(); i++){
                mapMarkers.get(i).remove();
            }
            return;
        }

        // getDistance is in metres. Routes longer than 99.9 in the console's unit are rejected,
        // and no line is drawn for them.
        float tmpDistance = (float) Math.round((((DrivingRouteLine) arg0.getRouteLines().get(0)).getDistance()/1000.0/kmPerUnit()) * 100) / 100;
        // Routes over 99.9 in the console's unit only get a toast: 120345 m in km rounds to 120.35
        // and is rejected, and in miles the limit is about 160.8 km.
        if(tmpDistance>99.9){
            // The unit name in the message follows kmPerUnit.
            String unit = mContext.getString(kmPerUnit() == 1 ? R.string.distance_metric_unit : R.string.distance_imperial_unit);
            Toast.makeText(this, String.format(mContext.getString(R.string.the_distance_limit_is_99), unit), Toast.LENGTH_SHORT).show();
            loading.setVisibility(View.INVISIBLE);
        }else if (arg0.error == SearchResult.ERRORNO.NO_ERROR) {

            //繪製路線並設定目標距離
            try {

                // Only the first route line of the answer is used.
                route = arg0.getRouteLines().get(0);
                // The overlay draws the route from the line's steps, and zoomToSpan fits the map
                // to it.
                DrivingRouteOverlay overlay = new DrivingRouteOverlay(mMap);
                routeOverlay = overlay;
                overlay.setData(arg0.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();

                // Start becomes usable once a route is drawn.
                mButtonStart.setEnabled(true);

                // In miles a 16093.44 m route gives 16.09344 / 1.609344 = 10.0.
                mTargetDistance = (float) Math.round((route.getDistance()/1000.0/kmPerUnit())* 100)/100;      //指定目標距離，隨路線規劃而定
                updateDistanceTextView();
                // The search field and area button are hidden once a route exists.
                mSearchEditText.setVisibility(View.INVISIBLE);
                AreaButton.setVisibility(View.INVISIBLE);
            } catch (Exception e) {

            }

            try {
                // Way points of every step are joined in step order into one path, skipping null
                // points.
                int ways_num = (arg0.getRouteLines().get(0)).getAllStep().size();
                Log.d("海拔", "路徑數量:" + ways_num);
                ArrayList<LatLng> points = new ArrayList<LatLng>();

                for (int i = 0; i < ways_num; i++) {
                    int points_num = ((DrivingRouteLine.DrivingStep) arg0.getRouteLines().get(0).getAllStep().get(i)).getWayPoints().size();
                    Log.d("海拔", "路徑編號:" + i + ", 座標數:" + points_num);
                    if (points_num != 0) {
                        for (int j = 0; j < points_num; j++) {
                            if (arg0.getRouteLines().get(0).getAllStep().get(i).getWayPoints().get(j) != null) {
                                points.add(arg0.getRouteLines().get(0).getAllStep().get(i).getWayPoints().get(j));
                            }
                        }
                    }
                }

                // The rounded target is copied before the elevation request starts.
                mRouteDistance = mTargetDistance;
                // Used on the worker thread below for the blocking POST.
                final JSONParser jParser = new JSONParser();
                {
                    // The elevation server is asked for heights sampled along these points, and
                    // drawchart turns its reply into the profile.
                    mPath = points;
                    // The elevation host comes from PreferenceHelper.
                    final String url = "http://" + PreferenceHelper.getInstance().getElevationServer() + "/map/e.php";
                    // An empty path throws here, and the outer catch skips the elevation request.
                    final LatLng first = points.get(0);
                    final LatLng last = points.get(points.size() - 1);
                    final List<LatLng> samplePoints = points;
                    // The target is cut to an int: 12.35 becomes 12.
                    final int dist = (int) mTargetDistance;
                    // The post blocks, so it runs on a worker thread and the chart is drawn back on
                    // the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String json = jParser
                                    .getJSONFromUrlPost(url, first, last, samplePoints, dist);
                            Log.e("json", json);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // JSON errors are dropped, leaving the altitude chart as
                                        // it was.
                                        drawchart(json);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }).start();
                }

            } catch (Exception e) {
            }

            try {
                // The long-press start and end markers are removed once the route overlay is
                // drawn.
                startMarker.remove();
                endMarker.remove();
                // Repeats the target rounding and hides the search controls, from the route's
                // length in metres.
                MapUtilityGetDirectionPath(route.getDistance(), route);
            } catch (Exception e) {
            }
            // Reached on success; the rejection branch above hides the spinner itself.
            loading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only driving searches are sent, so transit results are ignored.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult arg0) {

    }

    /**
     * Walking results are ignored for the same reason.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

    }

    /**
     * The Iterable is cast to List, so anything else throws here; unlike the List overload it does
     * not set mPath.
     */
    @Override
    public void onMapUtilityGetDirectionPath(double totalDistance, Iterable<LatLng> polylines) {

        // Start becomes usable as soon as the route arrives.
        mButtonStart.setEnabled(true);
        // Rounded to two decimals: the cast makes the division by 100 a float one, so 12.345
        // gives 1235 and then 12.35.
        mTargetDistance = (float) Math.round(totalDistance * 100) / 100;
        // In favourite and MapMyFitness modes the distance bar and search field are left as they
        // are.
        if (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite && ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF) {
            updateDistanceTextView();
            mSearchEditText.setVisibility(View.INVISIBLE);
            AreaButton.setVisibility(View.INVISIBLE);
        }

        // Partly transparent line at zIndex 5, under the red lines at zIndex 10 drawn in
        // onMapUtilityGetLocation.
        PolylineOptions lineOptions = new PolylineOptions().points((List<LatLng>) polylines).width(8).color(0xAA1E90FF).zIndex(5);
        mMap.addOverlay(lineOptions);
    }

    @Override
    public void onMapUtilityGetDirectionPath(double totalDistance, List<LatLng> polylines) {
        // A favourite or MapMyFitness route comes only through here, so its points become the
        // path the runner follows.
        mPath = new ArrayList<LatLng>(polylines);
        // The target is then rounded to two decimals, as in the other overload.
        mButtonStart.setEnabled(true);
        mTargetDistance = (float) Math.round(totalDistance * 100) / 100;
        if (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite && ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF) {
            updateDistanceTextView();
            mSearchEditText.setVisibility(View.INVISIBLE);
            AreaButton.setVisibility(View.INVISIBLE);
        }

        // Same line style as the Iterable overload.
        PolylineOptions lineOptions = new PolylineOptions().points(polylines).width(8).color(0xAA1E90FF).zIndex(5);
        mMap.addOverlay(lineOptions);
    }

    /**
     * Same target rounding as above, but from metres, in the console's unit. For example, in km
     * 12345 / 1000 = 12.345, which rounds to 1235, and 1235 / 100 gives 12.35.
     */
    public void MapUtilityGetDirectionPath(double totalDistance, RouteLine routeLine) {
        // Called from onGetDrivingRouteResult with the route length in metres; any exception is
        // ignored.
        try {
            mButtonStart.setEnabled(true);
            // Metres to the console's unit, rounded to two decimals.
            mTargetDistance = (float) Math.round((totalDistance / 1000 / kmPerUnit()) * 100) / 100;
            if (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite && ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF) {
                updateDistanceTextView();
                mSearchEditText.setVisibility(View.INVISIBLE);
                AreaButton.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    //存取網路狀態用method
    public class JSONParser {

        // constructor
        public JSONParser() {
        }

        /**
         * Stream and text used by getJSONFromUrl; json keeps the last text read.
         */
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        // 以HTTP POST取得海拔JSON，失敗時產生隨機海拔資料
        public String getJSONFromUrlPost(String url, LatLng start,
                                         LatLng dest, List<LatLng> markers, int dist) {

            // Sends the start, up to about 50 sampled path points and the destination to the
            // elevation server, and returns its JSON, or an empty string on a non-200 status. On
            // any exception it returns generated JSON of the same shape instead.
            try {


                // Points are joined as "lat,lng" pairs separated by %7C, the URL-encoded vertical
                // bar.
                String s = "";
                List<LatLng> m = markers;

                s += Double.toString(start.latitude);

                s += "," + Double.toString(start.longitude);

                // At most 50 is used to work out the sampling step.
                int size = m.size();
                if (size > 50) {
                    size = 50;
                }

                // Step between sampled points: 230 points give 230 / 50 = 4, so indices 0, 4, ...,
                // 228 are sent and then the last index 229, 59 samples; 30 points give step 1 and
                // all 30.
                int itor = m.size() / size;
                int markerI = 0;
                int markerI2 = 0;
                for (LatLng latLng : m) {
                    // Every step-th point is sent except the last, which the next check always
                    // adds.
                    if (markerI % itor == 0 && markerI != m.size() - 1) {
                        s += "%7C" + Double.toString(latLng.latitude);
                        s += "," + Double.toString(latLng.longitude);
                        markerI2++;
                    }

                    if (markerI == m.size() - 1) {
                        s += "%7C" + Double.toString(latLng.latitude);
                        s += "," + Double.toString(latLng.longitude);
                        markerI2++;
                    }

                    markerI++;
                }

                // The destination closes the path.
                s += "%7C" + Double.toString(dest.latitude);
                s += "," + Double.toString(dest.longitude);


                String path = s;
                // The sample count counts only the path points, not the start or destination.
                String samples = String.valueOf(markerI2);
                String sensor = "false";

                // The three values go in a UTF-8 form body.
                HttpPost httppost = new HttpPost(url);
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        2);
                nameValuePairs.add(new BasicNameValuePair("path", path));
                nameValuePairs.add(new BasicNameValuePair("samples", samples));
                nameValuePairs.add(new BasicNameValuePair("sensor", sensor));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                // Execute HTTP Post Request
                HttpParams httpParameters = new BasicHttpParams();
                // Connection timeout of 200 ms and socket timeout of 500 ms; a slower server
                // raises an exception and the generated reply below is returned.
                int timeoutConnection = 200;

                int timeoutSocket = 500;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpResponse response = httpclient.execute(httppost);

                String jsnresponse = "";

                int status = response.getStatusLine().getStatusCode();
                // Any status other than 200 returns an empty string, which drawchart then fails to
                // parse.
                if (status == HttpStatus.SC_OK) {
                    jsnresponse = EntityUtils.toString(response.getEntity());
                }

                return jsnresponse;

            } catch (Exception e) {
                // Fallback: the same sampling over the path, with made-up elevations.
                List<LatLng> m = markers;
                int size = m.size();
                if (size > 50) {
                    size = 50;
                }

                int itor = m.size() / size;
                int markerI = 0;
                // The text is built by hand in the shape drawchart reads: a results array of
                // elevation, location lat/lng and resolution, and a status of OK.
                String ret = "{\n";
                ret += "\"results\" : [\n";

                // Heights start at 15 and take a random walk.
                int h = 15;
                for (LatLng latLng : m) {
                    // Each point first rises by 1 to 7, then falls by 0 to 7 after truncation, and
                    // is kept between 1 and 30.
                    h = (int) (h + (Math.random() * 7) + 1);
                    h -= Math.random() * 7;
                    if (h >= 30) {
                        h = 30;
                    }
                    if (h <= 1) {
                        h = 1;
                    }
                    String height = "" + h;
                    int dist2 = (int) (Math.random() * 16) + 1;


                    // Sampled points other than the last get an entry ending in a comma.
                    if (markerI % itor != 0 || markerI == m.size() - 1) {

                    } else {
                        ret += "\t{\n";
                        ret += "\t\t\"elevation\" : " + height + ",\n";
                        ret += "\t\t\"location\" : {\n";
                        ret += "\t\t\t\"lat\" : " + Double.toString(latLng.latitude)
                                + ",\n";
                        ret += "\t\t\t\"lng\" : " + Double.toString(latLng.longitude)
                                + "\n";
                        ret += "\t\t},\n";
                        ret += "\t\t\"resolution\" : 0\n";
                        ret += "\t},\n";
                    }

                    // The last point always gets the final entry without a trailing comma, so the
                    // array stays valid JSON.
                    if (markerI == m.size() - 1) {
                        ret += "\t{\n";
                        ret += "\t\t\"elevation\" : " + height + ",\n";
                        ret += "\t\t\"location\" : {\n";
                        ret += "\t\t\t\"lat\" : "
                                + Double.toString(latLng.latitude) + ",\n";
                        ret += "\t\t\t\"lng\" : "
                                + Double.toString(latLng.longitude) + "\n";
                        ret += "\t\t},\n";
                        ret += "\t\t\"resolution\" : 0\n";
                        ret += "\t}\n";
                    }

                    markerI++;
                }

                ret += "],\n";
                ret += "\t\"status\" : \"OK\"\n";
                ret += "}";
                return ret;
            }

        }

        /**
         * POSTs to the URL with no body and reads the whole reply as ISO-8859-1 text into json,
         * one line at a time with "\n" after each; every failure shows a toast.
         */
        public String getJSONFromUrl(String url) {

            // Making HTTP request
            try {
                // defaultHttpClient
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();

            } catch (UnsupportedEncodingException e) {
                Toast.makeText(ADGymCenterBaiduMapActivity.this.getApplicationContext(), "網路存取錯誤#01 : " + e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                Toast.makeText(ADGymCenterBaiduMapActivity.this.getApplicationContext(), "網路存取錯誤#02 : " + e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (IOException e) {
                Toast.makeText(ADGymCenterBaiduMapActivity.this.getApplicationContext(), "網路存取錯誤#03 : " + e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            try {
                // The reader uses an 8-character buffer.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                json = sb.toString();
                is.close();

            } catch (Exception e) {
                Toast.makeText(ADGymCenterBaiduMapActivity.this.getApplicationContext(), "網路存取錯誤#04 : " + e.toString(), Toast.LENGTH_SHORT).show();
                Log.e("Buffer Error", "Error converting result " + e.toString());
            }

            // After a failure json still holds the last text read, or an empty string if nothing
            // was read yet.
            return json;

        }

    }

    // 組出查詢海拔用的URL，最多取50個取樣點
    private String makeElevationURL(LatLng origin, LatLng destination, List<LatLng> polylines, int point) {
        // Builds a GET URL for the server's elevation.php with the same "lat,lng" list as the
        // POST, sampling over min(50, size) points.
        String url = "";
        url += "http://" + PreferenceHelper.getInstance().getElevationServer() + "/map/elevation.php";
        url += "?path=";
        url += Double.toString(origin.latitude);
        url += "," + Double.toString(origin.longitude);

        int size = polylines.size();
        int sampleSize = 50;
        if (size < sampleSize) {
            sampleSize = size;
        }

        // 120 points give a step of 120 / 50 = 2, so indices 0, 2, ..., 118 and then the last
        // index 119 are added, 61 samples.
        int itor = size / sampleSize;
        int markerI = 0;
        int samples = 0;
        for (LatLng latLng : polylines) {
            if (markerI % itor == 0) {
                url += "%7C" + Double.toString(latLng.latitude);
                url += "," + Double.toString(latLng.longitude);
                samples++;
            }

            if (markerI == size - 1) {
                url += "%7C" + Double.toString(latLng.latitude);
                url += "," + Double.toString(latLng.longitude);
                samples++;
            }

            markerI++;
        }

        url += "%7C" + Double.toString(destination.latitude);
        url += "," + Double.toString(destination.longitude);
        // samples counts the path points only, not the origin and destination.
        url += "&samples=" + String.valueOf(samples);
        return url + "&sensor=false";
    }

    /**
     * Builds one elevation point per result of the elevation reply, with its height, position and
     * cumulative distance, and hands the list to mADAltitudeView.
     */
    private void drawchart(String result) throws JSONException {
        // Before the first start each reply replaces the chart; after it, new points are added to
        // the existing list.
        if (mADAltitudeView.notStarted) {
            mADAltitudeView.clearList();
            mElevationPoints.clear();
            Log.e("notStarted", "notStarted");
        }
        // A reply without a "results" array throws JSONException to the caller.
        JSONArray results = new JSONObject(result).getJSONArray("results");
        double mDistance2 = 0;
        for (int j = 0; j < results.length(); j++) {
            JSONObject sample = results.getJSONObject(j);

            ADElevationPoint mElevationPoint = new ADElevationPoint();
            mElevationPoint.setElevation(sample.getDouble("elevation"));
            mElevationPoint.setLat(sample.getJSONObject("location").getDouble("lat"));//經緯度
            mElevationPoint.setLng(sample.getJSONObject("location").getDouble("lng"));

            mElevationPoints.add(mElevationPoint);
            Log.e("drawchart", "drawchart");

            // Distances are cumulative metres from the first sample, so the last entry holds
            // the total path length.
            if (j == 0) {
                mElevationPoint.setDistance(0);
            } else {
                ADElevationPoint mElevationPoint2 = mElevationPoints.get(j - 1);
                mDistance2 += calculateDistance(mElevationPoint.getLatLng(), mElevationPoint2.getLatLng());
                mElevationPoint.setDistance(mDistance2);
            }
        }

        // The whole list, old points included after the start, is handed to the chart.
        mADAltitudeView.setAltitudeList(mElevationPoints);
    }

    /**
     * Straight-line distance in metres between two points, using Location.distanceTo.
     */
    private static double calculateDistance(LatLng latLng1, LatLng latLng2) {
        Location location1 = new Location("");
        location1.setLatitude(latLng1.latitude);
        location1.setLongitude(latLng1.longitude);

        Location location2 = new Location("");
        location2.setLatitude(latLng2.latitude);
        location2.setLongitude(latLng2.longitude);

        return location1.distanceTo(location2);
    }

    /**
     * Shows the runner placeholder on the first call and centres the map on the given position
     * without changing the zoom.
     */
    @Override
    public void onMapUtilityGetLocation(LatLng mylocation, List<LatLng> otherlocations) {
        if (!mapMarkers.get(0).isVisible()) {
            mapMarkers.get(0).setVisible(true);
        }

        MapStatus mMapStatus = new MapStatus.Builder().target(mylocation).build();                                        //移動到目前位置
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mMap.setMapStatus(msu);

        // The red line is drawn only for three or more points.
        if (otherlocations.size() > 2) {
            PolylineOptions lineOptions = new PolylineOptions().points(otherlocations).width(9).color(0xFFFF0000).zIndex(10);
            mMap.addOverlay(lineOptions);
        }
    }

    /**
     * Adds non-draggable start and stop markers after the runner placeholder, at indices 1 and 2,
     * so a chosen route cannot be reshaped by dragging; the map then centres on the start at zoom
     * 15.
     */
    @Override
    public void onMaputilityApplyStartStopLocation(LatLng start, LatLng stop) {
        MarkerOptions marker = new MarkerOptions().position(start).title(getString(R.string.start)).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.phone_gym_center_plan_route_icon_start)).anchor(0.263f, 0.758f);
        Overlay new_marker = mMap.addOverlay(marker);
        mapMarkers.add(new_marker);

        marker = new MarkerOptions().position(stop).title(getString(R.string.stop)).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.phone_gym_center_plan_route_icon_end)).anchor(0.263f, 0.758f);
        new_marker = mMap.addOverlay(marker);
        mapMarkers.add(new_marker);

        MapStatus mMapStatus = new MapStatus.Builder().target(start).zoom(15).build();                                        //移動到起點，並縮放到15
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mMap.setMapStatus(msu);
    }

    /**
     * Direction from the first point to the second in degrees east of true north, from -180 to
     * 180, using Location.bearingTo.
     */
    private static double calculateBearing(LatLng latLng1, LatLng latLng2) {
        Location location1 = new Location("");
        location1.setLatitude(latLng1.latitude);
        location1.setLongitude(latLng1.longitude);

        Location location2 = new Location("");
        location2.setLatitude(latLng2.latitude);
        location2.setLongitude(latLng2.longitude);

        return location1.bearingTo(location2);
    }


    /**
     * City name used for POI searches; replaced by the title of the chosen area menu item.
     */
    private String area = "全國";

    /**
     * Each area menu item holds its centre as a "lat,lng" string in its condensed title and the
     * area name in its title; the map moves there at zoom 13 and the button takes the name.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean real;
        try {
            LatLng m_latlng = strtolatlng(item.getTitleCondensed().toString());
            moveToLocation(m_latlng, 13);
            area = item.getTitle().toString();
            AreaButton.setText(area);

            real = true;
        } catch (Exception e) {
            // A missing or malformed condensed title returns false and leaves the map and area
            // unchanged.
            real = false;
        }

        return real;
    }

    // 字串轉經緯度
    private LatLng strtolatlng(String str_latlng) {
        // "1.5,2.5" gives latitude 1.5 and longitude 2.5; text with no comma throws, which
        // onMenuItemClick catches.
        String[] splitStr = str_latlng.split(",");
        double tmp_lat = Double.parseDouble(splitStr[0]);
        double tmp_lng = Double.parseDouble(splitStr[1]);

        return new LatLng(tmp_lat, tmp_lng);
    }

    /**
     * No POI detail search is sent, so nothing arrives here.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult arg0) {

    }

    /**
     * List under the search field that shows POI results.
     */
    private ListView mPlaceListView = null;
    /**
     * Row data for mSimpleAdapter, kept index for index with placeLocations.
     */
    private List<Map<String, String>> mPlaces = new ArrayList<Map<String, String>>();
    private SimpleAdapter mSimpleAdapter = null;
    private EditText mSearchEditText = null;
    /**
     * Filled alongside mPlaces in onGetPoiResult.
     */
    private ArrayAdapter<String> sugAdapter = null;

    /**
     * Lists the found POIs under the search field, or reports no result or the cities that have
     * matches.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        // A null result or no match shows a toast and hides the list.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(getApplicationContext(), "尚未搜尋到結果", Toast.LENGTH_SHORT).show();
            mPlaceListView.setVisibility(View.INVISIBLE);
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {

            mPlaceListView.setVisibility(View.VISIBLE);
            // The three lists are cleared together so their indices stay aligned.
            mPlaces.clear();
            sugAdapter.clear();
            placeLocations.clear();

            try {
                for (int ii = 0; ii < result.getAllPoi().size(); ii++) {


                    // POIs without a name are skipped in all three lists at once, which keeps the
                    // indices aligned.
                    if (result.getAllPoi().get(ii).name != null) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("placeName", result.getAllPoi().get(ii).name.toString());
                        // Description is the city in brackets followed by the address.
                        hashMap.put("placeDescription", "[" + result.getAllPoi().get(ii).city + "]" + result.getAllPoi().get(ii).address);
                        sugAdapter.add(result.getAllPoi().get(ii).name.toString());
                        mPlaces.add(hashMap);
                        placeLocations.add(result.getAllPoi().get(ii).location);
                    }
                }

                // Setting the adapter again redraws the list with the new rows.
                mPlaceListView.setAdapter(mSimpleAdapter);
                sugAdapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
            return;
        }
        // A keyword too vague for the chosen city gets a toast naming the cities that have
        // results, and the list is hidden.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            String strInfo = "在";
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            Toast.makeText(getApplicationContext(), strInfo, Toast.LENGTH_SHORT).show();
            mPlaceListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult arg0) {

    }

    /**
     * Bluetooth disconnection and the wired-adapter timeout both show the disconnect dialog; a
     * headset plug starts or stops wired communication.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {


                System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECTED");

                // A disconnect while the screen is open always asks the user to confirm.
                ShowMsgDialog();
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {

                ADFunction func = new ADFunction();

                // The plug broadcast's "state" extra is 1 when plugged and 0 when unplugged.
                if (intent.getIntExtra("state", 0) == 1) {
                    func.startComwireComm();
                } else {
                    func.stopComwireComm();
                }
            } else if ("__Comwire__Connection__Timeout__".equals(action)) {
                // The workout's ADFunction is used when a workout has started, otherwise a new
                // one.
                ADFunction func = (mADFunction != null) ? mADFunction : new ADFunction();
                func.disconnectComWireAdapter();
                ShowMsgDialog();
            }
        }
    };

    /**
     * Shows a dialog that cannot be cancelled and offers only OK; OK stops and saves when a
     * workout has started, otherwise it just closes.
     */
    private void ShowMsgDialog() {
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
        MyAlertDialog.setTitle("Warning");
        MyAlertDialog.setMessage("Console is disconnected!");
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (mADFunction != null) {
                    mADFunction.Stop();
                    saveData();
                }
            }
        };

        MyAlertDialog.setNeutralButton("OK", OkClick);
        // The dialog can only be closed through OK.
        MyAlertDialog.setCancelable(false);
        MyAlertDialog.show();
    }

}
