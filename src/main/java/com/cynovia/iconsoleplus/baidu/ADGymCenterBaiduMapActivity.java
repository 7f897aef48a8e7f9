package com.cynovia.iconsoleplus.baidu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplus.ADWorkoutSummary;
import com.cynovia.iconsoleplus.utils.MmfListViewAdapter;
import com.cynovia.iconsoleplusforphone.FloatViewService;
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
import com.baidu.navisdk.R;
import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.error.MmdkError;
import com.mapmyfitness.mmdk.route.MmdkRoute;
import com.mapmyfitness.mmdk.route.MmdkRouteFilter;
import com.mapmyfitness.mmdk.route.MmdkRouteFilter.MmdkRouteType;
import com.mapmyfitness.mmdk.route.MmdkRouteList;
import com.mapmyfitness.mmdk.route.MmdkRouteManager;

import de.timroes.android.listview.EnhancedListView;
import de.timroes.android.listview.EnhancedListView.OnDismissCallback;
import de.timroes.android.listview.EnhancedListView.SwipeDirection;
import de.timroes.android.listview.EnhancedListView.UndoStyle;
import de.timroes.android.listview.EnhancedListView.Undoable;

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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The activity implements the map utility callbacks and the SDK route, POI and suggestion
 * listeners itself, so every search result comes back to its own methods; the popup menu listener
 * is the area picker opened from AreaButton.
 */
@SuppressLint("NewApi")
public class ADGymCenterBaiduMapActivity extends FragmentActivity implements
        ADMapUtilityListener, OnGetRoutePlanResultListener,
        OnMenuItemClickListener, OnGetSuggestionResultListener, OnGetPoiSearchResultListener {
    /**
     * Created once in setUpMapIfNeeded from mMapView. Every overlay, marker and camera move goes
     * through it, and mMap.clear() removes every overlay, so any code that clears it must rebuild
     * kMarkers starting with the runner.
     */
    private BaiduMap mMap;
    private MapView mMapView;
    private View mButtonLayer, mLayerItem, mLayerStandars, mLayerStreetView, mLayerHybrid;
    private View layout_main001;
    private Button hidebutton1;
    private Button showbutton1;

    /**
     * Holds the elevation profile of the current route. updateLoad reads its altitude, minimum and
     * range to choose the resistance, and UpdateUI passes it the distance ridden.
     */
    private ADAltitudeView mADAltitudeView;
    private ImageView mImageViewLayer;
    private View mIconStandars, mIconStreetView, mIconHybrid;
    private ImageView mImageViewIncline;
    private View mInclineItem;

    private View mSportDataItem;
    private ImageView mImageViewSportData;
    private TextView mTextViewTime, mTextViewDistance, mTextViewCalories,
            mTextViewSpeed, mTextViewRPM, mTextViewHeartRate, mTextViewLevel;

    private View mInfoBar;

    /**
     * Keyword search inside the city shown on AreaButton. Results arrive in onGetPoiResult, and
     * onDestroy destroys it.
     */
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;

    /**
     * Rebuilt by drawchart with one entry for each mPath point, each holding its cumulative
     * distance in metres from the first point.
     */
    private ArrayList<ADElevationPoint> mElevationPoints = new ArrayList<ADElevationPoint>();
    FragmentActivity mContext = null;
    private ImageView mImageViewStreet;
    private ProgressBar loading;
    private LocationManager mLocationManager = null;
    /**
     * Lets moveToCurrentLocation zoom to level 15 only on the first location it finds; later calls
     * from onResume pass -1, which skips the zoom clamp.
     */
    private boolean mIsFirstZoomTo = true;
    /**
     * Ordered route points from the first driving route line. updateRunnerLocation indexes it by
     * the fraction of mTargetDistance ridden, so it has to be set before Start is pressed.
     */
    private ArrayList<LatLng> mPath;
    /**
     * Last ridden distance rounded to two places by baoliu in UpdateUI; it stays -1 until a
     * positive distance arrives.
     */
    private float mCurrentDistance = -1;
    private float mdistance;
    /**
     * Created lazily in onWindowFocusChanged once the street view image has a size; it also holds
     * da02, the distance in metres estimated from speed.
     */
    private ADMapUtility mMapUtility = null;

    /**
     * Locations of the POI results, filled in the same order as mPlaces, so a list row's position
     * indexes both.
     */
    private List<LatLng> lm = new ArrayList<LatLng>();


    /**
     * 設定目標跑的距離
     */
    private float mTargetDistance = 0;

    public Button AreaButton;

    /**
     * 開始、暫停、停止鍵
     */
    private Button mButtonStart = null;
    private Button mButtonPause = null;
    private Button mButtonStop = null;

    /**
     * 返回鍵
     */
    private Button mButtonBack = null;

    /**
     * 是否第一次開始訓練, 第二次的暫停再開始應該只call Start API 不可以再重新create
     */
    private boolean mIsFirstStart = true;

    /**
     * 距離
     */
    private TextView mTextViewBarDistance = null;

    /**
     * Previous and current runner positions on mPath; the bearing from the first to the second
     * aims the street view image.
     */
    private LatLng iamhere_b = null;
    private LatLng iamhere = null;
    /**
     * Start point set by the first long press; street view uses it while no distance has been
     * ridden.
     */
    private LatLng start_latlng;

    /**
     * Created on the first updateRunnerLocation call and only moved after that; pathed_marker
     * below is the red line over the part of mPath already ridden.
     */
    private Marker bicycle_marker;
    private Polyline pathed_marker;

    /**
     * 目前選擇的地區
     */
    private String area = "全國";

    private ADFunction mADFunction = null;
    private Timer mRefreshUI = null;

    /**
     * Panel toggles for the incline, sport data and layer panels: true means the panel is shown as
     * closed and the next tap opens it. Opening one panel marks the other two as closed again.
     */
    private boolean mIncline = true, mSportData = true, mLayer = true;

    private View relativeLayoutNavigationBar;

    /**
     * Last resistance level sent by updateLoad. The starting value of -1 makes sure the first
     * computed level is always sent, and UpdateUI shows this value as the level.
     */
    private int mNowLoad = -1; // 現在的load

    private boolean mStart = false; // Button已經被按了, 等待動作中
    private boolean mPause = false; // Button已經被按了, 等待動作中

    /* 暫存訓練資訊 */
    private long mStartTime, mEndTime;

    /* 搜尋 */
    private EditText mSearchEditText = null;

    /**
     * Copy of the console values taken on every UpdateUI tick; saveData writes these copies rather
     * than reading ADSportData again.
     */
    int mTimeMinute, mTimeSecond;
    int mCalories;
    double mDistance;

    TextView iroute_km;
    private TextView iroute_watt_tt;
    TextView iroute_dsu;
    /**
     * Rows for mPlaceListView; in each map the placeName and placeDescription keys are bound to
     * the two text lines by mSimpleAdapter.
     */
    private List<Map<String, String>> mPlaces = new ArrayList<Map<String, String>>();
    private SimpleAdapter mSimpleAdapter = null;
    private ListView mPlaceListView = null;
    private ArrayAdapter<String> sugAdapter = null;

    private Date time = new Date();
    private Date nextTime = new Date();

    /**
     * 地點資訊
     */
    LatLng nodeLocation = null;
    String nodeTitle = null;
    RouteLine route = null;

    /**
     * 路線規格圖層:search
     */
    OverlayManager routeOverlay = null;
    int nodeIndex = -1;// 節點索引
    /**
     * Shared by both list modes: favourite routes use FavoriteListViewAdapter with
     * swipe-to-dismiss, and route search mode uses MmfListViewAdapter with swipe turned off.
     */
    EnhancedListView mFavoriteListview = null;
    FavoriteListViewAdapter mFavoriteListviewAdapter = null;
    MmfListViewAdapter mMmfListviewAdapter = null;
    /**
     * Created while the activity is constructed on the main thread, so the messages that the
     * RefreshUI timer thread posts run UpdateUI on the main thread, where views may be touched.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UpdateUI();
        }

    };

    int count = 0;
    /**
     * mstr and sstr hold the zero-padded minute and second text that UpdateUI builds on each tick.
     */
    String mstr = "";
    String sstr = "";

    /**
     * Builds the screen in a fixed order: the map SDK and search services, the map and its panels,
     * the Start, Pause and Stop buttons, the place search box, the list for the current training
     * type, and last the disconnect receiver. Several listeners set here use fields that are
     * assigned later in onCreate; this works because listeners only run after onCreate returns.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the map SDK is set up before the layout's MapView is
        // inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.nsdk_layout_newer_guide_dialog);
        // Keeps the screen on for the whole workout, since the rider is not touching the device.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 初始化搜索模塊，註冊事件監聽
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        // 初始化建議搜索模塊，註冊建議搜索事件監聽
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        // Filled alongside mPlaces in onGetPoiResult with the names of the results.
        sugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        mContext = this;
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Called here so the runner overlay becomes kMarkers[0] before any long press adds start
        // and end markers after it.
        setUpMapIfNeeded();

        mImageViewStreet = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.imageViewStreet);
        mInfoBar = findViewById(com.cynovia.iconsoleplusforphone.R.id.relativeLayout_info_bar);

        mButtonBack = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.buttonBack);

        loading = (ProgressBar) findViewById(com.cynovia.iconsoleplusforphone.R.id.progBar);
        mADAltitudeView = (ADAltitudeView) findViewById(com.cynovia.iconsoleplusforphone.R.id.altitudeView01);
        mButtonBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //地圖layer控制
        setUpLayer();
        setUpIncline();
        setUpSortData();

        // Resets the shared workout counters so that the distance label and the first UpdateUI
        // tick start from zero on this screen.
        ADSportData.TimeMinute = 0;
        ADSportData.TimeSecond = 0;
        ADSportData.Calories = 0;
        ADSportData.Distance = 0;

        // layout_main001 stays hidden until a route is ready; the route callbacks show it and
        // enable Start at the same time.
        layout_main001.setVisibility(View.GONE);
        mSportDataItem.setVisibility(View.GONE);
        mLayerItem.setVisibility(View.GONE);

        mButtonStart = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.buttonStart);
        iroute_km = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_km);
        iroute_watt_tt = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_watt_tt);
        
        // The first press sets up and starts the console session, and every later press resumes
        // after Pause. Both paths disable all three buttons and set mStart; UpdateUI re-enables
        // Stop and Pause once the console reports that it is running with a non-zero time.
        mButtonStart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    if (mIsFirstStart) {
                        // 建立浮動挑劃
                        Intent i = new Intent(ADGymCenterBaiduMapActivity.this, FloatViewService.class);
                        startService(i);

                        // 如果iRoute是我的最愛, 就要把字隱藏掉, 同時要把label秀出來
                        if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteFavorite) {
                            mButtonLayer.setEnabled(true);
                            mImageViewIncline.setEnabled(true);
                            mImageViewSportData.setEnabled(true);
                            mInclineItem.setVisibility(View.INVISIBLE);
                            
                            View hide = findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_hide_favorite_btn);
                            View show = findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_show_favorite_btn);
                            View listview_block = findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_favorite_block);

                            hide.setVisibility(View.INVISIBLE);
                            show.setVisibility(View.INVISIBLE);
                            listview_block.setVisibility(View.INVISIBLE);
                            
                            
                            updateDistanceTextView();
                            mSearchEditText.setVisibility(View.INVISIBLE);
                            AreaButton.setVisibility(View.INVISIBLE);
                            
                            mSportDataItem.setVisibility(View.VISIBLE);
                            mLayerItem.setVisibility(View.VISIBLE);
                            relativeLayoutNavigationBar.setVisibility(View.GONE);
                        }
                        // mmf也是一樣
                        else if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {
                            mButtonLayer.setEnabled(true);
                            mImageViewIncline.setEnabled(true);
                            mImageViewSportData.setEnabled(true);
                            mInclineItem.setVisibility(View.INVISIBLE);
                            relativeLayoutNavigationBar.setVisibility(View.GONE);
                            
                            View hide = findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_hide_favorite_btn);
                            View show = findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_show_favorite_btn);
                            View listview_block = findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_favorite_block);

                            hide.setVisibility(View.INVISIBLE);
                            show.setVisibility(View.INVISIBLE);
                            listview_block.setVisibility(View.INVISIBLE);
                            
                            
                            updateDistanceTextView();
                            mSearchEditText.setVisibility(View.INVISIBLE);
                            AreaButton.setVisibility(View.INVISIBLE);
                        }
                        
                        relativeLayoutNavigationBar.setVisibility(View.GONE);
                        mInfoBar.setVisibility(View.VISIBLE);

                        // The console session object is created only here, on the first Start;
                        // onBackPressed depends on it staying null until this point.
                        setUpAPI();

                        // Tells the console which unit to report distance in, matching the unit
                        // setting used for the labels.
                        if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM)
                            mADFunction.SetDistanceType("KM");
                        else
                            mADFunction.SetDistanceType("MI");

                        Date curDate = new Date();
                        // Saved with the History row in saveData together with mEndTime.
                        mStartTime = curDate.getTime();

                        mADFunction.OtherMode(0, 0, 0);
                        mADFunction.Start();
                        mADAltitudeView.iqq = 0;

                        // 更新資訊timer設定
                        mRefreshUI = new Timer();
                        // Runs every 1000 ms starting immediately. updateRunnerLocation adds one
                        // second of travel at the current speed on every tick, so this period and
                        // that estimate have to change together.
                        mRefreshUI.schedule(new RefreshUI(), 0, 1000);

                        if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
                            iroute_km.setText(" KM");
                            iroute_dsu.setText("KM/H");
                        } else {
                            iroute_km.setText(" ML");
                            iroute_dsu.setText("MPH");
                        }
                        mADAltitudeView.drawFullProfile = false;

                        // After this flag is cleared the next press takes the resume path. The
                        // lines that follow lock the first two kMarkers entries, the runner
                        // overlay and the start marker, so dragging cannot trigger
                        // reloadMapObjects during the ride.
                        mIsFirstStart = false;

                        ((Marker) kMarkers.get(0)).setDraggable(false);
                        ((Marker) kMarkers.get(1)).setDraggable(false);

                        mButtonStop.setVisibility(View.VISIBLE);


                        updateDistanceTextView();
                        mTextViewBarDistance.setVisibility(View.VISIBLE);
                        mButtonBack.setVisibility(View.INVISIBLE);
                        // updateLoad sends the first resistance level, and updateRunnerLocation(0)
                        // places the runner at mPath[0] before the first timer tick.
                        updateLoad();
                        updateRunnerLocation(0);

                        mButtonPause.setVisibility(View.VISIBLE);

                        // All three buttons stay disabled until UpdateUI sees the console's state
                        // change.
                        mButtonStart.setEnabled(false);
                        mButtonPause.setEnabled(false);
                        mButtonStop.setEnabled(false);
                        mStart = true;
                        mSportDataItem.setVisibility(View.VISIBLE);
                        mLayerItem.setVisibility(View.VISIBLE);
                    } else {
                        // Pause 的 Resume
                        mStart = true;
                        // Resume: the session already exists, so only Start is sent again and
                        // nothing is recreated.
                        mADFunction.Start();// 暫停再開始
                        relativeLayoutNavigationBar.setVisibility(View.GONE);
                        mButtonPause.setVisibility(View.VISIBLE);

                        mButtonStart.setEnabled(false);
                        mButtonPause.setEnabled(false);
                        mButtonStop.setEnabled(false);
                        mSportDataItem.setVisibility(View.VISIBLE);
                        mLayerItem.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // If anything above fails, the screen is still left waiting for the console,
                    // with all buttons disabled and mStart set.
                    mStart = true;
                    mButtonPause.setVisibility(View.VISIBLE);

                    mButtonStart.setEnabled(false);
                    mButtonPause.setEnabled(false);
                    mButtonStop.setEnabled(false);
                }
                mSportDataItem.setVisibility(View.VISIBLE);
                mLayerItem.setVisibility(View.VISIBLE);

                // Removing the long-press listener stops new markers being added once riding has
                // started.
                mMap.setOnMapLongClickListener(null);
            }
        });

        mButtonPause = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.buttonPause);
        mButtonPause.setEnabled(false);
        // Sets mPause and disables all buttons; UpdateUI enables Start and Stop once the console
        // reports status 1. The data and layer panels and layout_main001 are shown while paused.
        mButtonPause.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPause = true;
                mADFunction.Pause();
                mButtonStart.setVisibility(View.VISIBLE);

                mSportDataItem.setVisibility(View.VISIBLE);
                mLayerItem.setVisibility(View.VISIBLE);

                layout_main001.setVisibility(View.VISIBLE);
                relativeLayoutNavigationBar.setVisibility(View.GONE);
                mButtonStart.setEnabled(false);
                mButtonPause.setEnabled(false);
                mButtonStop.setEnabled(false);
            }
        });

        mButtonStop = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.buttonStop);
        mButtonStop.setEnabled(false);
        // saveData ends the activity. UpdateUI and the disconnect dialog also call it, and its
        // bDataSaved flag lets only the first call do any work.
        mButtonStop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mADFunction.Stop();
                saveData();
            }
        });


        // Assigned after the Start listener above; that listener only reads it when clicked, which
        // is always after onCreate has finished.
        iroute_dsu = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_dsu);


        mTextViewBarDistance = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.textViewDistance);

        mPlaceListView = (ListView) findViewById(com.cynovia.iconsoleplusforphone.R.id.listviewPlace);
        mSimpleAdapter = new SimpleAdapter(this, mPlaces, // 資料來源
                android.R.layout.simple_list_item_2, // 顯示的模板
                // 下面兩個陣列對應於資料來源的鍵的陣列
                new String[]{"placeName", "placeDescription"},
                // 對應於顯示模板的id
                new int[]{android.R.id.text1, android.R.id.text2});
        mPlaceListView.setAdapter(mSimpleAdapter);

        // SimpleAdapter uses the position as the row id, so lm.get(id) is the location of the
        // tapped row. The list hides, the box clears and the map jumps there at zoom 18.
        mPlaceListView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> list, View view,
                                    int position, long id) {
                Map<String, String> place = mPlaces.get(position);
                mPlaceListView.setVisibility(View.INVISIBLE);
                String s = place.get("reference");
                mSearchEditText.setText("");
                moveToLocation(lm.get((int) id), 18);
            }
        });

        mSearchEditText = (EditText) findViewById(com.cynovia.iconsoleplusforphone.R.id.editTextSearch);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            // 監聽edittext有沒有輸入字進去

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searching starts at two characters; one character or an empty box hides the
                // list. Each edit that leaves two or more characters sends a new search of at most
                // 20 results in the city shown on AreaButton.
                if (s.length() < 2) {
                    mPlaceListView.setVisibility(View.INVISIBLE);
                } else {
                    String search_city = AreaButton.getText().toString();
                    String search_keyword = s.toString();
                    mPoiSearch.searchInCity((new PoiCitySearchOption()).city(
                            search_city).keyword(search_keyword).pageCapacity(20));
                }
            }
        });
        mSearchEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // The search key repeats the same city search. Under two characters it
                        // shows an error on the box instead. Returning true tells the editor the
                        // action was handled.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (mSearchEditText.getText().toString().length() <= 1) {
                                mPlaceListView.setVisibility(View.INVISIBLE);
                                mSearchEditText.setError(Html
                                        .fromHtml("<font color='red'>必须大于2字元</font>"));
                            } else {
                                String search_city = AreaButton.getText()
                                        .toString();
                                String search_keyword = mSearchEditText
                                        .getText().toString();
                                mPoiSearch
                                        .searchInCity((new PoiCitySearchOption())
                                                .city(search_city)
                                                .keyword(search_keyword)
                                                .pageCapacity(20));
                            }
                            return true;
                        }
                        return false;
                    }
                });
        // Favourite routes mode shows the stored route list and its hide button at once, with the
        // header distance label matching the unit setting.
        if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteFavorite) {
        	
			View favorite_listview_block = findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_favorite_block);
			favorite_listview_block.setVisibility(View.VISIBLE);
			Button hide_favorite_btn = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_hide_favorite_btn);
			hide_favorite_btn.setVisibility(View.VISIBLE);
	        //設定favorite 裡的距離
	        TextView distance_label = (TextView) favorite_listview_block.findViewById(com.cynovia.iconsoleplusforphone.R.id.favorite_listview_header_distance);
            if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
            	distance_label.setText(String.format("Dist(%s)", "KMs"));
            } else {
            	distance_label.setText(String.format("Dist(%s)", "Miles"));
            }        	
            
            // Items come from the briefs stored through PathUtil; later refreshes also pass the
            // current search box text to setItems.
            mFavoriteListviewAdapter = new FavoriteListViewAdapter(mContext);
            mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs());           
            
            mFavoriteListview = (EnhancedListView) findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_favorite_listview);
            mFavoriteListview.setAdapter(mFavoriteListviewAdapter);
            mFavoriteListview.setTranscriptMode(EnhancedListView.TRANSCRIPT_MODE_NORMAL);
            mFavoriteListview.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                    RouteBrief route = (RouteBrief) mFavoriteListviewAdapter.getItem(position);
                    if (route != null) {
                        onFavoriteItemSelected(route);
                    }
                }
            });
            // Swiping a row removes its brief from storage at once and returns an Undoable. Undo
            // stores the brief back at the index it had in the stored list and refreshes the list
            // with the current search text.
            mFavoriteListview.setDismissCallback(new OnDismissCallback() {

                @Override
                public Undoable onDismiss(EnhancedListView listView, final int position) {
                    final List<RouteBrief> routeBriefs = PathUtil.getRouteBriefs();
                    final RouteBrief route = (RouteBrief) mFavoriteListviewAdapter.getItem(position);
                    if (route != null) {
                        // The index is read before the removal so that undo can put the route back
                        // in its old place.
                        final int index = routeBriefs.indexOf(route);
                        PathUtil.removeRouteBrief(route);
                        
                        mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mSearchEditText.getText().toString());
                        mFavoriteListviewAdapter.notifyDataSetChanged();
                        
                        return new Undoable() {

                            @Override
                            public void undo() {
                                if (route != null) {
                                    PathUtil.storeRouteBrief(index, route);
                                }
                                
                                mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mSearchEditText.getText().toString());
                                mFavoriteListviewAdapter.notifyDataSetChanged();
                            }
                        };
                    } else {
                       // An item that is not found still gets an Undoable, one that does nothing,
                       // so the list view always receives one.
                       return new Undoable() {

                            @Override
                            public void undo() {
                            }
                        }; 
                    }
                }
            });
            mFavoriteListview.enableSwipeToDismiss();
            mFavoriteListview.setSwipeDirection(SwipeDirection.BOTH);
            mFavoriteListview.setUndoStyle(UndoStyle.SINGLE_POPUP);
            
            // A second watcher in this mode; both watchers run on every edit, so typing also
            // starts the POI search above while refreshing the favourites list with the new text.
            mSearchEditText.addTextChangedListener(new TextWatcher(){

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {

                    mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mSearchEditText.getText().toString());
                    mFavoriteListviewAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // Route search mode reuses the favourites block: headers blank, list and header stretched
        // to full width, taps open the route, and swipe removal turned off.
        if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {
            View favorite_listview_block = findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_favorite_block);
            
            TextView distance_label = (TextView) favorite_listview_block.findViewById(com.cynovia.iconsoleplusforphone.R.id.favorite_listview_header_distance);
            distance_label.setText("");
            distance_label = (TextView) favorite_listview_block.findViewById(com.cynovia.iconsoleplusforphone.R.id.favorite_listview_header_name);
            distance_label.setText("");
            
            
            mMmfListviewAdapter = new MmfListViewAdapter(mContext);
            mFavoriteListview = (EnhancedListView) findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_favorite_listview);
            mFavoriteListview.setAdapter(mMmfListviewAdapter);
            mFavoriteListview.setTranscriptMode(EnhancedListView.TRANSCRIPT_MODE_NORMAL);
            mFavoriteListview.setSelector(com.cynovia.iconsoleplusforphone.R.drawable.mmf_log_bg_selected);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFavoriteListview.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            mFavoriteListview.setLayoutParams(params);
            
            View header = findViewById(com.cynovia.iconsoleplusforphone.R.id.favorite_listview_header_block);
            params = (RelativeLayout.LayoutParams) header.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            header.setLayoutParams(params);
            
            
            mFavoriteListview.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                    MmdkRoute route = (MmdkRoute) mMmfListviewAdapter.getItem(position);
                    if (route != null) {
                        onMmfItemSelected(route);
                    }
                }
            });            
            mFavoriteListview.disableSwipeToDismiss();
            
            
            
            // Switches the box to a Go action and replaces the editor listener set above, so in
            // this mode the key starts SearchClicked, a geocoding lookup, instead of a POI search.
            mSearchEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
            mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {
                        if(
                           actionId == EditorInfo.IME_ACTION_SEARCH || 
                           actionId == EditorInfo.IME_ACTION_DONE || 
                           actionId == EditorInfo.IME_ACTION_GO || 
                           event.getAction() == KeyEvent.ACTION_DOWN &&
                           event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            // The task copies the text when it is constructed, so the box can be
                            // cleared right after it starts.
                            SearchClicked search = new SearchClicked(mSearchEditText.getText().toString());
                            search.execute();
                            mSearchEditText.setText("", BufferType.EDITABLE);
                            return true;
                        }
                    }
                    return false;
                }
            });
            
        }

        // 監聽藍牙或 ComWire 斷線
        final IntentFilter intent = new IntentFilter();
        // Picks which disconnect events to watch: Bluetooth link events, or headset plug and the
        // custom timeout action when the wired adapter is in use. This ADFunction instance is used
        // only for that check.
        ADFunction function = new ADFunction();

        if (!function.isComWire()) {
            intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        } else {
            intent.addAction(Intent.ACTION_HEADSET_PLUG);
            intent.addAction("__Comwire__Connection__Timeout__");
        }
        loading.setVisibility(View.INVISIBLE);

        nextTime.setYear(115);
        nextTime.setMonth(4);
        nextTime.setDate(15);
        long temp = nextTime.getTime();
        temp = time.getTime();
        // Registered last in onCreate; onDestroy unregisters it.
        registerReceiver(mReceiver, intent);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Creates the map utility once, here rather than in onCreate, because by the time the
        // window gains focus the layout pass has run and the street view image has a real width
        // and height. If creation fails the field stays null and the next focus change tries
        // again.
        try {
            super.onWindowFocusChanged(hasFocus);
            if (mMapUtility == null) {
                mMapUtility = new ADMapUtility(this, mImageViewStreet.getWidth(),
                        mImageViewStreet.getHeight(), ADSettings.getInstance()
                        .getDistanceUnit());
            }
        } catch (Exception e) {
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            getMenuInflater().inflate(com.cynovia.iconsoleplusforphone.R.menu.admap_test, menu);
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Centres the map on the last known position every time the screen returns, and restarts
        // the floating view service that onStop stopped.
        super.onResume();
        setUpMapIfNeeded();
        moveToCurrentLocation();

        Intent i = new Intent(this, FloatViewService.class);
        startService(i);
    }

    @Override
    public void onDestroy() {
        // Cancels the timer and drops queued messages first so no UpdateUI call runs against
        // released map objects. It then frees the route and POI searches and the map view, stops
        // the floating service and unregisters the receiver.
        if (mRefreshUI != null) {
            mRefreshUI.cancel();
            mRefreshUI = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (mRoutePlanSearch != null) {
            mRoutePlanSearch.destroy();
            mRoutePlanSearch = null;
        }
        mPoiSearch.destroy();
        mMapView.onDestroy();
        super.onDestroy();
        Intent i = new Intent(this, FloatViewService.class);
        stopService(i);
        unregisterReceiver(mReceiver);
    }

    /**
     * While the console is working, you can't press back key.
     */
    @Override
    public void onBackPressed() {

        // mADFunction is null only before the first Start, so Back leaves for ADGymBaiduActivity
        // only before a workout begins; after that the key does nothing and the workout ends
        // through Stop.
        if (null == mADFunction) {
            Intent mInstance = new Intent(this, ADGymBaiduActivity.class);
            startActivity(mInstance);
            finish();
            System.gc();
        }

    }

    /**
     * MapLayer
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setUpLayer() {
        // Layer
        relativeLayoutNavigationBar = findViewById(com.cynovia.iconsoleplusforphone.R.id.relativeLayoutNavigationBar);
        // Looks up the navigation bar, the layer panel, its three map type choices and the show
        // and hide buttons for layout_main001; standard map starts out marked as selected.
        mButtonLayer = findViewById(com.cynovia.iconsoleplusforphone.R.id.relativeLayout_layer);
        mImageViewLayer = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.button_layer);
        mLayerItem = findViewById(com.cynovia.iconsoleplusforphone.R.id.linearLayout_layer);
        layout_main001 = findViewById(com.cynovia.iconsoleplusforphone.R.id.layout_main001);

        mLayerStandars = findViewById(com.cynovia.iconsoleplusforphone.R.id.linearLayout_standars);
        mLayerHybrid = findViewById(com.cynovia.iconsoleplusforphone.R.id.linearLayout_hybrid);

        mLayerStreetView = findViewById(com.cynovia.iconsoleplusforphone.R.id.linearLayout_street_view);
        mIconStandars = findViewById(com.cynovia.iconsoleplusforphone.R.id.button_standars);
        mIconStreetView = findViewById(com.cynovia.iconsoleplusforphone.R.id.button_streetview);
        mIconHybrid = findViewById(com.cynovia.iconsoleplusforphone.R.id.button_hybrid);
        hidebutton1 = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.hidebutton1);
        showbutton1 = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.showbutton1);
        mIconStandars.setEnabled(true);
        mIconStreetView.setEnabled(false);
        mIconHybrid.setEnabled(false);

        // The layer button opens the layer panel and, at the same time, hides the incline and
        // sport data panels and resets their icons and flags; a second tap resets the layer icon
        // and flag.
        mButtonLayer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLayer) {
                    mImageViewLayer
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
                    mLayer = false;
                    mLayerItem.setVisibility(View.VISIBLE);

                    mInclineItem.setVisibility(View.INVISIBLE);
                    mImageViewIncline
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_s);
                    mIncline = true;

                    mSportDataItem.setVisibility(View.INVISIBLE);
                    mImageViewSportData
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_start);
                    mSportData = true;
                } else {
                    mImageViewLayer
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_front_s);
                    mLayer = true;
                }

            }
        });
        // Choosing the standard map also turns street view off if it is showing. Each of the three
        // choices marks only its own icon as enabled, to show which one is selected.
        mLayerStandars.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("TG", "地圖模式");

                mIconStandars.setEnabled(true);

                mIconStreetView.setEnabled(false);

                mIconHybrid.setEnabled(false);

                mImageViewLayer
                        .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_front_s);
                mLayer = true;
                mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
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
                mImageViewLayer
                        .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_front_s);
                mLayer = true;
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
                mImageViewLayer
                        .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_front_s);
                mLayer = true;
                mMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                if (mImageViewStreet.getVisibility() == View.VISIBLE) {
                    mMapUtility.setStreetViewEnable(false);
                    mImageViewStreet.setVisibility(View.INVISIBLE);
                }
            }

        });

        // AreaButton's text is the city used by every POI search. Its popup menu is handled by
        // onMenuItemClick, which moves the map and sets this text.
        AreaButton = (Button) findViewById(com.cynovia.iconsoleplusforphone.R.id.area);
        AreaButton.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @TargetApi(14)
            @Override
            public void onClick(View view) {

                PopupMenu popupMenu = new PopupMenu(ADGymCenterBaiduMapActivity.this, view);

                popupMenu.setOnMenuItemClickListener(ADGymCenterBaiduMapActivity.this);

                popupMenu.inflate(com.cynovia.iconsoleplusforphone.R.menu.area_menu);

                popupMenu.show();

            }
        });

        // Hides layout_main001 and shows showbutton1, which brings it back.
        hidebutton1.setOnClickListener(new OnClickListener() {

            @SuppressLint("NewApi")
            @TargetApi(14)
            @Override
            public void onClick(View view) {


                //把face另外一層Layer隱藏
                layout_main001.setVisibility(View.GONE);
                showbutton1.setVisibility(View.VISIBLE);
            }
        });
        showbutton1.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @TargetApi(14)
            @Override
            public void onClick(View view) {

                // Restores layout_main001 along with the data and layer panels, and hides the
                // navigation bar and this button.
                mSportDataItem.setVisibility(View.VISIBLE);
                mLayerItem.setVisibility(View.VISIBLE);
                layout_main001.setVisibility(View.VISIBLE);
                relativeLayoutNavigationBar.setVisibility(View.GONE);
                showbutton1.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Incline
     */
    private void setUpIncline() {
        // Repeats the lookups and listeners from setUpLayer, replacing them. In this version,
        // turning street view on also asks for the first image.
        mButtonLayer = findViewById(com.cynovia.iconsoleplusforphone.R.id.relativeLayout_layer);
        mImageViewLayer = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.button_layer);
        mLayerItem = findViewById(com.cynovia.iconsoleplusforphone.R.id.linearLayout_layer);

        mLayerStandars = findViewById(com.cynovia.iconsoleplusforphone.R.id.linearLayout_standars);
        mLayerHybrid = findViewById(com.cynovia.iconsoleplusforphone.R.id.linearLayout_hybrid);

        mLayerStreetView = findViewById(com.cynovia.iconsoleplusforphone.R.id.linearLayout_street_view);
        mIconStandars = findViewById(com.cynovia.iconsoleplusforphone.R.id.button_standars);
        mIconStreetView = findViewById(com.cynovia.iconsoleplusforphone.R.id.button_streetview);
        mIconHybrid = findViewById(com.cynovia.iconsoleplusforphone.R.id.button_hybrid);
        mIconStandars.setEnabled(true);
        mIconStreetView.setEnabled(false);
        mIconHybrid.setEnabled(false);

        mButtonLayer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLayer) {
                    mImageViewLayer
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
                    mLayer = false;
                    mLayerItem.setVisibility(View.VISIBLE);

                    mInclineItem.setVisibility(View.INVISIBLE);
                    mImageViewIncline
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_s);
                    mIncline = true;

                    mSportDataItem.setVisibility(View.INVISIBLE);
                    mImageViewSportData
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_start);
                    mSportData = true;
                } else {
                    mImageViewLayer
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_front_s);
                    mLayer = true;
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

                mImageViewLayer
                        .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_front_s);
                mLayer = true;
                mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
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
                mImageViewLayer
                        .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_front_s);
                mLayer = true;
                if (mImageViewStreet.getVisibility() == View.VISIBLE) {
                    mMapUtility.setStreetViewEnable(false);
                    mImageViewStreet.setVisibility(View.INVISIBLE);
                } else {
                    // With no distance ridden yet, the image is requested at the start point with
                    // heading 0. Otherwise it faces from the previous runner position to the
                    // current one, or uses 0 while there is no previous position.
                    Toast.makeText(getApplicationContext(), "開啟街景模式", Toast.LENGTH_SHORT).show();
                    mMapUtility.setStreetViewEnable(true);
                    mImageViewStreet.setVisibility(View.VISIBLE);
                    Log.d("TG", "檢查distance:" + Math.abs(ADSportData.Distance));
                    if (Math.abs(ADSportData.Distance) == 0.0) {
                        mMapUtility.getStreetViewRequset(start_latlng, 0);
                    } else {
                        int xa = 0;
                        if (iamhere_b != null)
                            xa = (int) calculateBearing(iamhere_b, iamhere);
                        mMapUtility.getStreetViewRequset(iamhere, xa);
                    }
                }

            }

        });
        mLayerHybrid.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mIconStandars.setEnabled(false);

                mIconStreetView.setEnabled(false);

                mIconHybrid.setEnabled(true);
                mImageViewLayer
                        .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_front_s);
                mLayer = true;
                mMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                if (mImageViewStreet.getVisibility() == View.VISIBLE) {
                    mMapUtility.setStreetViewEnable(false);
                    mImageViewStreet.setVisibility(View.INVISIBLE);
                }
            }

        });

        // The incline button toggles the elevation panel; opening it closes the sport data panel
        // and resets the sport data and layer flags and icons.
        mImageViewIncline = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.button_incline);
        mInclineItem = findViewById(com.cynovia.iconsoleplusforphone.R.id.relativeLayout_incline);
        mImageViewIncline.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIncline) {
                    mImageViewIncline
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_outferry);
                    mIncline = false;
                    mInclineItem.setVisibility(View.VISIBLE);

                    mSportDataItem.setVisibility(View.INVISIBLE);
                    mImageViewSportData
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_start);
                    mSportData = true;

                    mImageViewLayer
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_front_s);
                    mLayer = true;

                } else {
                    mImageViewIncline
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_s);
                    mIncline = true;
                    mInclineItem.setVisibility(View.INVISIBLE);

                }

            }
        });
    }

    /**
     * Binds the live value fields that UpdateUI fills every second; the level shows 1 until the
     * first tick replaces it with mNowLoad.
     */
    private void setUpSortData() {
        mImageViewSportData = (ImageView) findViewById(com.cynovia.iconsoleplusforphone.R.id.button_sportdata);
        mSportDataItem = findViewById(com.cynovia.iconsoleplusforphone.R.id.relativeLayout_sportdata);

        mTextViewTime = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.textView_time);
        mTextViewDistance = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.textView_distance);
        mTextViewCalories = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.textView_cal);
        mTextViewSpeed = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.textView_speed);
        mTextViewRPM = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.textView_rpm);
        mTextViewHeartRate = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.textView_bpm);
        mTextViewLevel = (TextView) findViewById(com.cynovia.iconsoleplusforphone.R.id.textView_level);
        mTextViewLevel.setText("1");
        mImageViewSportData.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSportData) {
                    mImageViewSportData
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_start_s);
                    mSportData = false;
                    mSportDataItem.setVisibility(View.VISIBLE);

                    mImageViewLayer
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_front_s);
                    mLayer = true;
                    mInclineItem.setVisibility(View.INVISIBLE);
                    mImageViewIncline
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side_s);
                    mIncline = true;
                } else {
                    mSportDataItem.setVisibility(View.INVISIBLE);
                    mImageViewSportData
                            .setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_turn_start);
                    mSportData = true;
                }

            }
        });
    }

    /**
     * Set once by saveData under a lock on the class object, and checked in the same block, so
     * that later calls return at once. Stop, reaching the target and the disconnect dialog can all
     * call saveData.
     */
    boolean bDataSaved = false;

    /**
     * Ends the workout: stops the refresh timer, inserts one History row from the values UpdateUI
     * last copied, pushes the workout, then opens ADWorkoutSummary and finishes the activity.
     */
    private void saveData() {
        synchronized (this.getClass()) {
            if (bDataSaved)
                return;
            bDataSaved = true;
        }

        // 停止更新資訊
        Date curDate = new Date();
        // The timer is cancelled before the insert, so no later tick can change the copied values
        // or start saveData again.
        mEndTime = curDate.getTime();
        if (mRefreshUI != null) {
            mRefreshUI.cancel();
            mRefreshUI = null;
        }

        // 儲存運動資料
        ADSQLiteOpenHelper iDbHandler = ADSQLiteOpenHelper
                .getInstance(ADApplication.getAppContext());
        SQLiteDatabase db = iDbHandler.getWritableDatabase();

        ContentValues values = new ContentValues();
        ADSettings settings = ADSettings.getInstance();
        System.out.println("mTargetDistance:" + mTargetDistance);
        System.out.println("ADSportData.Distance:" + ADSportData.Distance);
        System.out.println("Math.abs(mTargetDistance - mDistance):" + Math.abs(mTargetDistance - ADSportData.Distance));
        // Duration is stored in seconds, for example 12:30 becomes 750, and Uploaded starts false.
        values.put("Account", settings.getAccount());
        values.put("Distance", mDistance);
        values.put("StartTime", mStartTime);
        values.put("EndTime", mEndTime);
        values.put("Duration", mTimeMinute * 60 + mTimeSecond);
        values.put("Calories", mCalories);
        try {
            int temp_time_seconds = mTimeSecond;
            if (0 == mTimeMinute && 0 == mTimeSecond)
                temp_time_seconds = 1;
            // Duration is mTimeMinute * 60 + seconds, and a 0:00 workout counts as one second so
            // the divisor is never zero. 3600.0 / seconds keeps the fraction: 2:30 gives 150 s,
            // 3600.0 / 150 = 24, so a distance of 5.0 is stored as 120.
            values.put("AverageSpeed", Math.abs((float) (mDistance * (3600.0 / (mTimeMinute * 60 + temp_time_seconds)))));
        } catch (Exception e) {
            values.put("AverageSpeed", 0.0);
        }
        values.put("MachineType", settings.getMachineType());
        values.put("Uploaded", false);

        db.insert("History", null, values);
        db.close();

        // 跳到總結頁面
        ADPushWorkoutToIConsole.sharedSession(ADGymCenterBaiduMapActivity.this)
                .push();
        Intent mIntentADWorkoutSummary = new Intent(
                ADGymCenterBaiduMapActivity.this, ADWorkoutSummary.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("Time_Minute", mTimeMinute);
        mBundle.putInt("Time_Second", mTimeSecond);
        // Distance is rounded to one place by going through text: 5.26 formats as "5.3" and parses
        // back as 5.3. Locale.ENGLISH keeps the decimal point, which Double.valueOf needs to parse
        // the text.
        mBundle.putDouble(
                "Distance",
                Math.abs(Double.valueOf(String.format(Locale.ENGLISH, "%.1f",
                        mDistance))));
        mBundle.putInt("Calories", mCalories);
        mIntentADWorkoutSummary.putExtras(mBundle);

        // 把暫停的浮動挑停掉
        Intent i = new Intent(this, FloatViewService.class);
        // The floating service is stopped before the summary opens.
        stopService(i);
        startActivity(mIntentADWorkoutSummary);
        finish();
        System.gc();
    }

    private void setUpAPI() {
        // Creates the console session; only the first Start press calls this.
        mADFunction = new ADFunction();
    }

    /**
     * Runs on the Timer's own thread, so it only posts an empty message; the handler then runs
     * UpdateUI on the main thread.
     */
    public class RefreshUI extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            handler.sendMessage(message);
        }
    }

    /**
     * Called once a second on the main thread. While the console reports status 2 it returns at
     * once. Otherwise it settles the button state, shows the console values, copies them for
     * saveData, ends the workout at the target distance, updates the load and moves the runner.
     */
    private void UpdateUI() {
        if (mADFunction.getSportStatus() == 2) {
            return;
        }
        // Start is confirmed only when the console reports status 0 and time has begun counting;
        // until then the three buttons stay disabled.
        if (mStart == true && mADFunction.getSportStatus() == 0
                && ADSportData.TimeMinute + ADSportData.TimeSecond > 0) {
            // 使用者已經按了按鈕, 而且狀態真的已經改變了
            mStart = false;
            mButtonStop.setEnabled(true);
            mButtonStart.setEnabled(false);
            mButtonPause.setEnabled(true);
        }
        // Pause is confirmed once the console reports status 1, which enables Start, for resuming,
        // and Stop.
        if (mPause == true && mADFunction.getSportStatus() == 1) {
            // 使用者已經按了按鈕, 而且狀態真的已經改變了
            mPause = false;
            mButtonStop.setEnabled(true);
            mButtonStart.setEnabled(true);
            mButtonPause.setEnabled(false);
        }

        if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
            mTextViewDistance.setText(String.format("%.1f",
                    Math.abs(ADSportData.Distance)));
            mTextViewSpeed.setText(String.valueOf(ADSportData.Speed));
        } else {
            mTextViewDistance.setText(String.format("%.1f",
                    Math.abs(ADSportData.Distance)));
            mTextViewSpeed.setText(String.valueOf(ADSportData.Speed));
        }
        // Pads minutes and seconds to two digits each: 5 minutes 7 seconds shows as 05:07.
        if (ADSportData.TimeMinute < 10) {
            mstr = "0" + String.valueOf(ADSportData.TimeMinute);
        } else {
            mstr = String.valueOf(ADSportData.TimeMinute);
        }
        if (ADSportData.TimeSecond < 10) {
            sstr = "0" + String.valueOf(ADSportData.TimeSecond);
        } else {
            sstr = String.valueOf(ADSportData.TimeSecond);
        }

        mTextViewTime.setText(mstr + ":" + sstr);
        mTextViewCalories.setText(String.valueOf(ADSportData.Calories));
        mTextViewRPM.setText(String.valueOf(ADSportData.Rpm));
        mTextViewHeartRate.setText(String.valueOf(ADSportData.Pulse));
        mTextViewLevel.setText("" + mNowLoad);

        // 暫存訓練資料
        mTimeMinute = ADSportData.TimeMinute;
        mTimeSecond = ADSportData.TimeSecond;
        mCalories = ADSportData.Calories;
        mDistance = ADSportData.Distance;
        iroute_watt_tt.setText(ADSportData.Watt + "");

        // 更新距離
        updateDistanceTextView();

        // Reaching or passing mTargetDistance stops the console and saves, which finishes the
        // activity.
        if (ADSportData.Distance >= mTargetDistance) {
            // End of Training
            mADFunction.Stop();
            saveData();
        }

        // 負重
        updateLoad();

        // The runner moves only once the distance is positive. Errors while moving it are ignored,
        // so one bad tick does not end the timer updates.
        if (ADSportData.Distance > 0) {

            float newDistance = (float) baoliu(ADSportData.Distance, 2);
            try {
                mCurrentDistance = newDistance;
                mADAltitudeView.setCurrentDistance(ADSportData.Distance);
                updateRunnerLocation((float) ADSportData.Distance);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Maps the profile altitude at the current position to a resistance level. A profile range
     * below three quarters of MaxLoad always gives level 1. Otherwise level = (altitude - min) /
     * (range / (MaxLoad * 3 / 4)) * Magnification, truncated, and 0 becomes 1. Example with
     * MaxLoad 16 and Magnification 1: the divisor is 120 / 12 = 10, so an altitude 60 above the
     * minimum gives level 6.
     */
    private void updateLoad() {
        try {
            if (mADAltitudeView.getListSize() > 0) {
                int newLoad = 1;

                if (mADAltitudeView.getRange() < ADSportData.MaxLoad * 3
                        / 4) {
                    newLoad = 1;
                } else {
                    if (mADAltitudeView.getRange() <= 1)
                        ;
                    try {
                        newLoad = (int) ((mADAltitudeView.getAltitude() - mADAltitudeView
                                .getMinValue())
                                / (mADAltitudeView.getRange() / (ADSportData.MaxLoad * 3 / 4)) * FloatViewService.Magnification);

                        if (newLoad == 0) {
                            newLoad = 1;
                        }
                    } catch (Exception e) {
                    }


                }

                // Only a changed level is sent. The mode is set to 1 and the shared status reset
                // to 0 before SetRideLoad.
                if (mNowLoad != newLoad) {

                    mADFunction.setMode(1);
                    ADFunction.miConsoleSportStatus = 0;

                    mADFunction.SetRideLoad(newLoad);
                    mNowLoad = newLoad;
                }

            }
        } catch (Exception e) {
            Log.d("TG", "#08" + e.toString());
        }
    }

    /**
     * Runs setUpMap only the first time a map is obtained, so onResume can call this without
     * adding listeners or a second runner marker.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMapView = (MapView) findViewById(com.cynovia.iconsoleplusforphone.R.id.map);
            mMapView.showZoomControls(true);
            mMap = mMapView.getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Appends a hidden, non-draggable runner overlay at (0,0). Every caller calls it on an empty
     * kMarkers, so it always becomes index 0; onMapUtilityGetLocation makes it visible.
     */
    private void initRunnerMarker() {
        MarkerOptions oMarker = new MarkerOptions()
                .position(new LatLng(0, 0))
                .visible(false)
                .anchor(0.5f, 1)
                .draggable(false)
                .icon(BitmapDescriptorFactory
                        .fromResource(com.cynovia.iconsoleplusforphone.R.drawable.gym_center_plan_route_icon_1));
        Overlay omarker = mMap.addOverlay(oMarker);
        kMarkers.add(omarker);
    }


    /**
     * Sets up zoom gestures, the my-location layer, long-press route planning, the marker click
     * and drag handlers, and finally the runner overlay.
     */
    private void setUpMap() {

        try {
            mMap.getUiSettings().setZoomGesturesEnabled(true);

            mMap.setMyLocationEnabled(true);


            mMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

                @Override
                public void onMapLongClick(LatLng point) {

                    // Multi Point Selection
                    // 只能自由選點 iRoute您的最愛 和導航 不行
                    if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteFavorite)
                        return;
                    if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF)
                        return;

                    // The size includes the runner. 1 means only the runner, so this press sets
                    // the start; 2 sets the end and starts the route search; 3 to 10 add a
                    // waypoint, which allows at most eight, and rebuild everything.
                    int size = kMarkers.size();

                    if (1 == size) {
                        // 起點
                        MarkerOptions nMarker = new MarkerOptions()
                                .position(point)
                                .title("起点")
                                .anchor(0.263f, 0.758f)
                                .draggable(true)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(com.cynovia.iconsoleplusforphone.R.drawable.icon_st));
                        nSMarker = mMap.addOverlay(nMarker);

                        kMarkers.add(nSMarker);
                        // Saved so street view has a position to show before any distance is
                        // ridden.
                        start_latlng = point;

                    } else if (2 == size) {
                        // 終點
                        MarkerOptions nMarker = new MarkerOptions()
                                .position(point)
                                .title("终点")
                                .anchor(0.263f, 0.758f)
                                .draggable(true)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(com.cynovia.iconsoleplusforphone.R.drawable.icon_en));
                        nEMarker = mMap.addOverlay(nMarker);

                        kMarkers.add(nEMarker);
                        // 規劃兩個markers之間的路線
                        getDirectionPath();
                        // The spinner stays until onGetDrivingRouteResult hides it.
                        loading.setVisibility(View.VISIBLE);

                    } else if (size > 2 && size < 11 && ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF && !mStart) {

                        MarkerOptions oMarker = new MarkerOptions()
                                .position(point)
                                .title("途经点")
                                .anchor(0.5f, 1)
                                .draggable(true)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(com.cynovia.iconsoleplusforphone.R.drawable.gym_center_plan_route_icon_path_point));
                        Overlay oE = mMap.addOverlay(oMarker);
                        kMarkers.add(oE);

                        // reloadMapObjects clears the map and searches again with the new waypoint
                        // included.
                        reloadMapObjects();
                        loading.setVisibility(View.VISIBLE);
                    }

                }

            });
        } catch (Exception e) {
        }


        /**
         * Marker 點擊事件監聽器
         */
        mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false lets the map go on with its default handling after the toast.
                // onGetDrivingRouteResult later replaces this listener with the route overlay.
                Toast.makeText(
                        getApplicationContext(),
                        "點到為止", 0).show();
                return false;
            }

        });

        // 拖拽結束後重新載入標記並規劃路線
        mMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            // Any marker drag rebuilds every marker and asks for a new route.
            @Override
            public void onMarkerDragEnd(Marker marker) {
                reloadMapObjects();
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
            }
        });


        // 加入『runner』圖層
        initRunnerMarker();

    }


    /**
     * Prefers GPS, then network, then the best enabled provider. Returns null when there is no
     * location manager, and getBestProvider can also give null.
     */
    private String getLocationProvider() {
        String provider = null;
        if (mLocationManager != null) {
            boolean isGPSProviderEnabled = mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkProviderEnabled = mLocationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isGPSProviderEnabled) {
                // 优先使用GPS定位
                provider = LocationManager.GPS_PROVIDER;
            } else if (isNetworkProviderEnabled) {
                // 当GPS不可用时，使用网络定位
                provider = LocationManager.NETWORK_PROVIDER;
            } else {
                // 当没有可用的位置提供器时，使用默认的定位模式
                Criteria criteria = new Criteria();
                provider = mLocationManager.getBestProvider(criteria, true);
            }
        }
        return provider;
    }


    /**
     * Returns the last known fix without waiting for a new one, so the result can be null or old;
     * moveToCurrentLocation skips the move when it is null.
     */
    private Location getCurrentLocation() {
        if (mLocationManager != null) {
            String provider = getLocationProvider();
            if (provider != null) {
                Location location = mLocationManager
                        .getLastKnownLocation(provider);
                return location;
            }
        }
        return null;
    }


    private void moveToCurrentLocation() {
        Location location = getCurrentLocation();
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            LatLng latLng = new LatLng(latitude, longitude);
            if (mIsFirstZoomTo) {
                mIsFirstZoomTo = false;
                moveToLocation(latLng, 15);
            } else
                moveToLocation(latLng, -1);

        }
    }


    /**
     * Levels other than -1 are clamped to 3..18, so 20 becomes 18 and 1 becomes 3, while -1 skips
     * the clamp. A null position does nothing.
     */
    private void moveToLocation(LatLng latLng, int zoomLevel) {
        if (latLng != null) {
            if (zoomLevel != -1) {
                if (zoomLevel < 3) {
                    zoomLevel = 3;
                } else if (zoomLevel > 18) {
                    zoomLevel = 18;
                }
                MapStatus mS = new MapStatus.Builder().target(latLng)
                        .zoom(zoomLevel).build();
                MapStatusUpdate mMSU = MapStatusUpdateFactory.newMapStatus(mS);
                mMap.setMapStatus(mMSU);
            } else {
                MapStatus mS = new MapStatus.Builder().target(latLng)
                        .zoom(zoomLevel).build();
                MapStatusUpdate mMSU = MapStatusUpdateFactory.newMapStatus(mS);
                mMap.setMapStatus(mMSU);
            }
        }
    }

    /**
     * Order matters: index 0 is the runner, 1 the start, 2 the end and 3 onward the waypoints.
     * getDirectionPath, the Start button and the long-press size checks all read this list by
     * index.
     */
    private List<Overlay> kMarkers = new ArrayList<Overlay>();//runner、起點、終點及途經點marker
    /**
     * End and start markers from long presses. They are removed once a route arrives, because the
     * route overlay draws its own ends.
     */
    private Overlay nEMarker, nSMarker;
    /**
     * Only the latest search is kept: getDirectionPath destroys the previous one before starting
     * another, and onDestroy frees the last one.
     */
    private RoutePlanSearch mRoutePlanSearch = null;

    /**
     * Rebuilds every marker after a drag or a new waypoint. The map is cleared, which also removes
     * the drawn route; the old markers are copied out and the list emptied; the runner goes back
     * at index 0; start and end are recreated with their icons and the waypoints as fixed markers;
     * then a new route is requested.
     */
    private void reloadMapObjects() {
        mMap.clear();// Removes all markers, overlays, etc from the map

        // The copy is taken before the clear so the old markers' positions can still be read.
        Overlay[] m = kMarkers.toArray(new Overlay[0]);
        kMarkers.clear();

        initRunnerMarker();

        int size = m.length;
        if (size > 1) {
            // 穿上起點終點圖示
            for (int i = 1; i < size && i < 3; ++i) {
                // Only copy indices 1 and 2 get start and end icons; index 0, the old runner, is
                // skipped because initRunnerMarker has already added a new one.
                String title = (1 == i) ? "Start" : "End";
                int iconID = (1 == i) ? com.cynovia.iconsoleplusforphone.R.drawable.gym_center_plan_route_icon_start
                        : com.cynovia.iconsoleplusforphone.R.drawable.gym_center_plan_route_icon_end;

                try {
                    MarkerOptions nM = new MarkerOptions()
                            .position(((Marker) m[i]).getPosition())
                            .title(title)
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromResource(iconID))
                            .anchor(0.263f, 0.758f);
                    {
                        Overlay marker = mMap.addOverlay(nM);
                        kMarkers.add(marker);
                    }
                } catch (Exception e) {
                }
            }

            // Waypoints from index 3 on keep their positions but are recreated without dragging.
            for (int i = 3; i < size; i++) {
                try {
                    MarkerOptions oMarker = new MarkerOptions()
                            .position(((Marker) m[i]).getPosition())
                            .draggable(false).anchor(0.5f, 1)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(com.cynovia.iconsoleplusforphone.R.drawable.gym_center_plan_route_icon_path_point));
                    {
                        Overlay marker = mMap.addOverlay(oMarker);
                        kMarkers.add(marker);
                    }
                } catch (Exception e) {
                }
            }
        }

        getDirectionPath();
    }

    /**
     * Needs at least three entries, the runner plus start and end, and does nothing with fewer.
     * Plans a drive from index 1 to index 2 passing every later entry in order; the result arrives
     * in onGetDrivingRouteResult.
     */
    private void getDirectionPath() {
        try {

            if (kMarkers.size() >= 3) {
                if (mRoutePlanSearch != null) {
                    mRoutePlanSearch.destroy();
                }
                RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
                mRoutePlanSearch = mSearch;
                mSearch.setOnGetRoutePlanResultListener(ADGymCenterBaiduMapActivity.this);
                route = null;

                PlanNode stNode = PlanNode.withLocation(((Marker) kMarkers.get(1)).getPosition());
                PlanNode enNode = PlanNode.withLocation(((Marker) kMarkers.get(2)).getPosition());
                List<PlanNode> passNode = new ArrayList<PlanNode>();
                for (int i = 3; i < kMarkers.size(); i++) {
                    PlanNode tmpNode = PlanNode.withLocation(((Marker) kMarkers.get(i)).getPosition());
                    passNode.add(tmpNode);
                }
                mSearch.drivingSearch((new DrivingRoutePlanOption())
                        .passBy(passNode)
                        .from(stNode)
                        .to(enNode));

            }
        } catch (Exception e) {
        }

    }

    /**
     * Places the runner on mPath in proportion to the distance ridden. distance and
     * mTargetDistance are in the same unit, and distance times 1000 is compared with da02 in
     * metres. It then redraws the ridden line, updates street view if shown, follows the runner
     * with the camera and passes the distance to the map utility.
     */
    private void updateRunnerLocation(float distance) {
        // Adds one second of travel at the current speed: 18 km/h adds 18 * 1000 / 3600 = 5 metres
        // per tick.
        mMapUtility.da02 += ADSportData.Speed * 1000.0 / 3600.0;
        Log.e("da02", mMapUtility.da02 + " ");
        Log.e("da02", "distance:" + distance + " ");

        int mPs = mPath.size();

        // Fraction of the route done: 1.5 ridden of 5.0 gives 0.3.
        double mdone = distance / mTargetDistance;

        if (mImageViewStreet.getVisibility() == View.VISIBLE) {
            // With street view on, da02 is kept within 100 m of the console distance: more than
            // 100 m ahead resets it to the distance plus 50 m, more than 100 m behind resets it to
            // the distance. The fraction then comes from da02, so the image moves smoothly between
            // console updates.
            double xan = mMapUtility.da02 - 1000.0f * distance;
            if (xan > 100.0) {
                mMapUtility.da02 = 1000.0f * distance + 50;
            } else if (xan < -100.0) {
                mMapUtility.da02 = 1000.0f * distance;
            }

            mdone = mMapUtility.da02 / 1000.0 / mTargetDistance;
        }

        // Index into mPath: 200 points with 0.3 done gives index 60.
        int mPn = (int) (mPs * mdone);

        if (iamhere != null) {
            // The previous position is kept for the street view bearing in setUpIncline.
            iamhere_b = iamhere;
        }
        iamhere = mPath.get(mPn);
        // 加入『Bike』圖層

        if (bicycle_marker == null) {
            // Built the first time only; after that, each tick just moves the same marker.
            MarkerOptions oBikeMarker = new MarkerOptions()
                    .position(mPath.get(mPn))
                    .title("Runner")
                    .draggable(false)
                    .icon(BitmapDescriptorFactory
                            .fromResource(com.cynovia.iconsoleplusforphone.R.drawable.gym_center_plan_route_icon_1))
                    .anchor(0.263f, 0.758f);

            bicycle_marker = (Marker) mMap.addOverlay(oBikeMarker);
        }
        bicycle_marker.setPosition(mPath.get(mPn));


        // Rebuilt every tick from mPath[0] through mPath[mPn], so the red line covers exactly the
        // ridden part.
        ArrayList<LatLng> mpathed_points = new ArrayList<LatLng>();
        for (int ke = 0; ke <= mPn; ke++) {
            mpathed_points.add(mPath.get(ke));
        }
        if (pathed_marker == null) {
            PolylineOptions mpathed = new PolylineOptions()
                    .color(Color.RED)
                    .width(10)
                    .points(mpathed_points);
            pathed_marker = (Polyline) mMap.addOverlay(mpathed);
        }
        pathed_marker.setPoints(mpathed_points);
        Log.e("da02", "QA");

        if (mImageViewStreet.getVisibility() == View.VISIBLE) {
            // Street view faces from the current point toward the next point on the path.
            int xa = (int) calculateBearing(iamhere, mPath.get(mPn + 1));
            mMapUtility.getStreetViewRequset(iamhere, xa);
        }

        // The camera follows the runner at zoom 18.
        moveToLocation(iamhere, 18);

        mMapUtility.updateCurrentDistance(distance);
    }

    /**
     * Shows ridden and target distance to one place each, for example 1.24 of 5.0 km shows as
     * 1.2/5.0 KM.
     */
    private void updateDistanceTextView() {
        if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
            mTextViewBarDistance.setText(String.format("%.1f/%.1f KM",
                    Math.abs(ADSportData.Distance), mTargetDistance));
        } else {
            mTextViewBarDistance.setText(String.format("%.1f/%.1f ML",
                    Math.abs(ADSportData.Distance), mTargetDistance));
        }
    }

    /**
     * Rounds to two decimal places, half up: 1.006 gives round(100.6) / 100 = 1.01.
     */
    private double baoliu(double number, int n) {
        double p = Math.pow(10, 2);
        number = Math.round(number * p) / p;
        return number;
    }

    /**
     * Public with a single View parameter, the form a layout onClick handler needs. Hides the
     * route list and its hide button, shows the show button, and hides the info bar and incline
     * panel so the map is clear.
     */
    public void hideFavoriteBtnPressed(View view) {
    	View hide = findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_hide_favorite_btn);
    	View show = findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_show_favorite_btn);
    	View listview_block = findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_favorite_block);

    	hide.setVisibility(View.INVISIBLE);
    	show.setVisibility(View.VISIBLE);
    	listview_block.setVisibility(View.INVISIBLE);
    	
    	mInfoBar.setVisibility(View.INVISIBLE);
    	
    	    	
    	mInclineItem.setVisibility(View.INVISIBLE);
    	
    }

    /**
     * Reverses hideFavoriteBtnPressed and also disables the layer, incline and sport data buttons
     * while the list is open.
     */
    public void showFavoriteBtnPressed(View view) {
    	View hide = findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_hide_favorite_btn);
    	View show = findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_show_favorite_btn);
    	View listview_block = findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_favorite_block);

    	hide.setVisibility(View.VISIBLE);
    	show.setVisibility(View.INVISIBLE);
    	listview_block.setVisibility(View.VISIBLE);
    	
    	mInfoBar.setVisibility(View.VISIBLE);
    	
    	mInclineItem.setVisibility(View.VISIBLE);
    	
    	mButtonLayer.setEnabled(false);
    	mImageViewIncline.setEnabled(false);
    	mImageViewSportData.setEnabled(false);
    }

    /**
     * Draws the received bitmap onto a new ARGB_8888 bitmap of the same size and shows that copy.
     * The finally block clears ADMapUtility.bRequesting under the same class lock, even when
     * drawing fails, so the next street view request can go out.
     */
    @Override
    public void onMapUtilityGetStreetView(Bitmap bitmap) {
        try {
            WeakReference<Bitmap> bitmapWR = new WeakReference<Bitmap>(Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888));
            Canvas canvasMap = new Canvas(bitmapWR.get());
            canvasMap.drawBitmap(bitmap, 0, 0, null);

            mImageViewStreet.setImageBitmap(bitmapWR.get());

        } catch (Exception localException) {
        } finally {
            synchronized (ADMapUtility.class) {
                ADMapUtility.bRequesting = false;
            }
        }
    }

    /**
     * Loads a stored favourite: shows the info bar and incline panel, locks the panel buttons,
     * clears the map and markers, puts the runner back at index 0, then gives the route and
     * altitude view to the map utility to draw the route and fill the profile.
     */
    private void onFavoriteItemSelected(RouteBrief item) {
    	
    	mInfoBar.setVisibility(View.VISIBLE);
    	
    	mInclineItem.setVisibility(View.VISIBLE);
    	
    	mButtonLayer.setEnabled(false);
    	mImageViewIncline.setEnabled(false);
    	mImageViewSportData.setEnabled(false);
    	
        RouteFavorite routeFavorite = item.toRouteFavorite();
        mMap.clear();
        kMarkers.clear();
        initRunnerMarker();
        mMapUtility.applyFavoriteRoute(routeFavorite, mADAltitudeView);
        Toast.makeText(getApplicationContext(), "selected item", Toast.LENGTH_LONG).show();
    }
    
    /**
     * Same steps as onFavoriteItemSelected, for a route from the route search list.
     */
    private void onMmfItemSelected(MmdkRoute route) {
    	mInfoBar.setVisibility(View.VISIBLE);
    	
    	mInclineItem.setVisibility(View.VISIBLE);
    	
    	mButtonLayer.setEnabled(false);
    	mImageViewIncline.setEnabled(false);
    	mImageViewSportData.setEnabled(false);
    	
        mMap.clear();
        kMarkers.clear();
        initRunnerMarker();
    	mMapUtility.applyMmfRoute(mContext, route, mADAltitudeView);
    }

    /**
     * Shows a dialog that cannot be cancelled; its one button stops the console and saves, which
     * ends the activity.
     */
    private void ShowMsgDialog() {

        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(ADGymCenterBaiduMapActivity.this);
        MyAlertDialog.setTitle(R.string.nsdk_string_dl_state_paused);
        String temp = "";
        temp = "Console is disconnected!";
        MyAlertDialog.setMessage(temp);
        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                mADFunction.Stop();
                saveData();
            }

        };
        MyAlertDialog.setNeutralButton(R.string.nsdk_string_cruise_voice_speed_close, OkClick);
        MyAlertDialog.setCancelable(false);
        MyAlertDialog.show();

    }

    /**
     * Handles the events registered in onCreate. A Bluetooth disconnect shows the dialog; a
     * disconnect request is only logged and a connect is ignored. Headset plug state 1 starts
     * wired communication and any other state stops it, and the wired timeout disconnects the
     * adapter before showing the dialog.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {

                System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {

                System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECTED");

                ShowMsgDialog();
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                ADFunction f = new ADFunction();
                int state = intent.getIntExtra("state", 0);
                if (state == 1) {

                    f.startComwireComm();
                } else {
                    f.stopComwireComm();
                }
            } else if ("__Comwire__Connection__Timeout__".equals(action)) {

                mADFunction.disconnectComWireAdapter();
                ShowMsgDialog();
            }
        }
    };

    /**
     * Shown by SearchClicked; any open dialog is dismissed before a new one replaces it, so only
     * one is referenced.
     */
    ProgressDialog mProgressDialog = null;

    /**
     * Route callback from the map utility: enables Start, shows layout_main001 and rounds the
     * distance to two places, so 5.236 becomes 5.24. It then draws the line at zIndex 5, below the
     * red ridden line at 10. The search controls are hidden only in free planning mode.
     */
    @Override
    public void onMapUtilityGetDirectionPath(double totalDistance,
                                             Iterable<LatLng> points) {
        mButtonStart.setEnabled(true);
        layout_main001.setVisibility(View.VISIBLE);

        mTargetDistance = Math.round(totalDistance * 100) / 100.0f;
        if (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite && ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF) {
            updateDistanceTextView();
            mSearchEditText.setVisibility(View.INVISIBLE);
            AreaButton.setVisibility(View.INVISIBLE);
        }


        PolylineOptions mm = new PolylineOptions()
                .points((List<LatLng>) points)
                .width(8)
                .color(0xAA1E90FF)
                .zIndex(5);
        mMap.addOverlay(mm);

    }

    /**
     * State for drawchart's generated profile: i is the height scale and flaggg its direction, 0
     * rising and 1 falling. Both persist between calls, so a new chart continues the wave where
     * the last one stopped.
     */
    int i = 1;
    int flaggg = 0;

    /**
     * Same as the Iterable overload above, with the points given as a List.
     */
    @Override
    public void onMapUtilityGetDirectionPath(double totalDistance,
                                             List<LatLng> listPoints) {
        mButtonStart.setEnabled(true);
        layout_main001.setVisibility(View.VISIBLE);

        mTargetDistance = Math.round(totalDistance * 100) / 100.0f;
        if (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite && ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF) {
            updateDistanceTextView();
            mSearchEditText.setVisibility(View.INVISIBLE);
            AreaButton.setVisibility(View.INVISIBLE);
        }
        PolylineOptions mm = new PolylineOptions()
                .points(listPoints)
                .width(8)
                .color(0xAA1E90FF)
                .zIndex(5);
        mMap.addOverlay(mm);

    }


    /**
     * Takes the route length in metres and stores it in kilometres to two places: 5236 m gives
     * round(523.6) / 100 = 5.24. onGetDrivingRouteResult calls it after setting the target itself,
     * so this value is the one kept.
     */
    public void MapUtilityGetDirectionPath(double totalDistance, RouteLine route) {


        try {
            mButtonStart.setEnabled(true);
            layout_main001.setVisibility(View.VISIBLE);

            mTargetDistance = Math.round((totalDistance / 1000) * 100) / 100.0f;
            if (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite && ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF) {
                updateDistanceTextView();
                mSearchEditText.setVisibility(View.INVISIBLE);
                AreaButton.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {

        }

    }


    private String makeElevationURL(LatLng start_latlng, LatLng end_latlng, List<LatLng> newtmp, int m) {
        String url = "";
        url += "http://203.0.113.10/map/elevation.php";
        url += "?path=";
        url += Double.toString(start_latlng.latitude);
        url += ",";
        url += Double.toString(start_latlng.longitude);


        int pn = newtmp.size();
        int pm = 50;
        if (pn < pm) {
            pm = pn;
        }

        int pp = pn / pm;																		//段落長度
        int pc = 0;
        int pe = 0;
        for (LatLng latlng : newtmp) {
            if ((pc % pp) == 0) {
                url += "%7C";
                url += Double.toString(latlng.latitude);
                url += ",";
                url += Double.toString(latlng.longitude);
                pe++;
            }
            if (pc == pn - 1) {
                url += "%7C";
                url += Double.toString(latlng.latitude);
                url += ",";
                url += Double.toString(latlng.longitude);
                pe++;
            }
            pc++;
        }

        url += "%7C";
        url += Double.toString(end_latlng.latitude);
        url += ",";
        url += Double.toString(end_latlng.longitude);
        url += "&samples=" + String.valueOf(pe);
        url += "&sensor=false";

        return url;
    }

    /**
     * Fetches route elevation data as JSON text over HTTP; the POST method falls back to generated
     * data when the request fails.
     */
    public class JSONParser {
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        /**
         * Posts a thinned path and returns the reply body, or an empty string on any status other
         * than 200. The path is the start point, every pp-th route point, the last route point and
         * the end point, joined by %7C. Any exception returns generated JSON of the same shape
         * instead.
         */
        public String getJSONFromUrlPost(String url, LatLng start_latlng, LatLng end_latlng, List<LatLng> newtmp, int m) {
            String json = "";
            try {
                String url_path = "";
                url_path += Double.toString(start_latlng.latitude);
                url_path += ",";
                url_path += Double.toString(start_latlng.longitude);


                // pp thins the list to about 50 points: 120 points gives pm 50 and pp 2, sending
                // points 0, 2, ... 118 and then 119, so samples is 61. Lists shorter than 50 send
                // every point.
                int pn = newtmp.size();
                int pm = 50;
                if (pn < pm) {
                    pm = pn;
                }

                int pp = pn / pm;																		//段落長度
                int pc = 0;
                int pe = 0;
                for (LatLng latlng : newtmp) {
                    if ((pc % pp) == 0 && pc != pn - 1) {
                        url_path += "%7C";
                        url_path += Double.toString(latlng.latitude);
                        url_path += ",";
                        url_path += Double.toString(latlng.longitude);
                        pe++;
                    }
                    if (pc == pn - 1) {
                        url_path += "%7C";
                        url_path += Double.toString(latlng.latitude);
                        url_path += ",";
                        url_path += Double.toString(latlng.longitude);
                        pe++;
                    }
                    pc++;
                }

                // The end point is added after the samples, so samples counts only the route
                // points and not the start and end around them.
                url_path += "%7C";
                url_path += Double.toString(end_latlng.latitude);
                url_path += ",";
                url_path += Double.toString(end_latlng.longitude);

                String sample = String.valueOf(pe);
                String sensor = "false";

                // Making HTTP request
                HttpPost httpRequest = new HttpPost(url);//建立HttpPost物件
                //建立存放引數的泛型集合
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                //新增要傳送的引數名稱和引數值
                params.add(new BasicNameValuePair("path", url_path));
                params.add(new BasicNameValuePair("samples", sample));
                params.add(new BasicNameValuePair("sensor", sensor));

                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                // Timeouts are 200 ms to connect and 500 ms to read, so a slow server quickly
                // drops through to the generated data.
                int timeoutConnection = 200;
                int timeoutSocket = 500;
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

                //取得HTTP response
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                //狀態碼200 = ok, 其他視為異常
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    //取出回應字串
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    json = strResult;
                } else {
                    json = "";
                }

                return json;

            } catch (Exception e) {


                // Generated fallback: the same thinning as the request, but each chosen point gets
                // a random height, written as results entries with elevation, location and
                // resolution 0 and a status of OK.
                int pn = newtmp.size();
                int pm = 50;


                //連線失敗時自行產生高度.
                if (pn < pm) {
                    pm = pn;
                }

                int pp = pn / pm;
                int pc = 0;
                int pe = 0;
                String mystring;

                int incline_limit_one = 30;
                int incline_limit_zero = 1;

                int incline_max_unit = 7;
                int incline_min_unit = 1;


                int RN = 0;
                int RM = 0;
                int incline_last = 15;
                mystring = "{\n";
                mystring += "\"results\" : [\n";

                // Each height is the last one plus a random step: int(last + 7u + 1) - 7v,
                // truncated, with u and v in [0,1). From 15 with u 0.5 and v 0.2: int(19.5) = 19,
                // then 19 - 1.4 = 17.6, stored as 17. Steps range from -5 to +7, so climbs
                // slightly outweigh drops, and the result is clamped to 1..30.
                for (LatLng latlng : newtmp) {
                    //亂數產生上坡與下坡高度, 上坡會比下坡多一點點
                    RM = (int) ((int) (incline_last + Math.random() * incline_max_unit + incline_min_unit)
                            - Math.random() * incline_max_unit);

                    //上限高度30 下限高度1
                    if (RM >= incline_limit_one) RM = incline_limit_one;
                    if (RM <= incline_limit_zero) RM = incline_limit_zero;

                    //亂數產生阻力強度
                    RN = (int) (Math.random() * 16) + 1;

                    // The last point is written without a trailing comma so the results array
                    // stays valid JSON.
                    if (((pc % pp) == 0) && pc != pn - 1) {
                        mystring += "\t{\n";
                        mystring += "\t\t\"elevation\" : " + RM + ",\n";
                        mystring += "\t\t\"location\" : {\n";
                        mystring += "\t\t\t\"lat\" : " + Double.toString(latlng.latitude) + ",\n";
                        mystring += "\t\t\t\"lng\" : " + Double.toString(latlng.longitude) + "\n";
                        mystring += "\t\t},\n";
                        mystring += "\t\t\"resolution\" : 0\n";
                        mystring += "\t},\n";
                        pe++;
                    }
                    if (pc == pn - 1) {
                        mystring += "\t{\n";
                        mystring += "\t\t\"elevation\" : " + RM + ",\n";
                        mystring += "\t\t\"location\" : {\n";
                        mystring += "\t\t\t\"lat\" : " + Double.toString(latlng.latitude) + ",\n";
                        mystring += "\t\t\t\"lng\" : " + Double.toString(latlng.longitude) + "\n";
                        mystring += "\t\t},\n";
                        mystring += "\t\t\"resolution\" : 0\n";
                        mystring += "\t}\n";
                        pe++;
                    }
                    pc++;

                    //最後一個高度
                    incline_last = RM;
                }
                mystring += "],\n";
                mystring += "\t\"status\" : \"OK\"\n";
                mystring += "}";
                return mystring;
            }

        }

        public String getJSONFromUrl(String url) {


            // Making HTTP request
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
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
                Toast.makeText(getApplicationContext(), "網路存取錯誤#04 : " + e.toString(),
                        Toast.LENGTH_SHORT).show();
                Log.e("Buffer Error", "Error converting result " + e.toString());
            }

            return json;

        }
    }

    /**
     * Builds the altitude profile with one point per mPath entry: a random height below 10 times
     * i, the point's position, and its cumulative distance in metres. i rises by 1 per point up to
     * 11, falls back to 0 and rises again, so the heights come in waves.
     */
    private void drawchart(String json) {
        mADAltitudeView.clearList();
        mElevationPoints.clear();
        double distance = 0;


        for (int j = 0; j < mPath.size(); j++) {
            ADElevationPoint point = new ADElevationPoint();
            point.setElevation(((int) (Math.random() * 10 * i)));

            if (flaggg == 0)
                i++;
            else if (flaggg == 1)
                i--;

            if (i > 10)
                flaggg = 1;
            else if (i == 0)
                flaggg = 0;

            point.setLat(mPath.get(j).latitude);
            point.setLng(mPath.get(j).longitude);


            mElevationPoints.add(point);
            Log.e("drawchart", "drawchart");

            //計算距離
            if (j == 0) {
                // The first point starts the distance at 0; each later point adds its
                // straight-line gap to the previous one.
                point.setDistance(0D);
            } else {
                ADElevationPoint prev = mElevationPoints.get(j - 1);
                distance += calculateDistance(point.getLatLng(), prev.getLatLng());
                point.setDistance(distance);
            }

        }

        mADAltitudeView.setAltitudeList(mElevationPoints);
    }

    /**
     * Straight-line distance in metres between two points, from Location.distanceTo; the provider
     * name plays no part in the result.
     */
    private static double calculateDistance(LatLng position1, LatLng position2) {
        Location loc1 = new Location("");
        loc1.setLatitude(position1.latitude);
        loc1.setLongitude(position1.longitude);

        Location loc2 = new Location("");
        loc2.setLatitude(position2.latitude);
        loc2.setLongitude(position2.longitude);

        return loc1.distanceTo(loc2);
    }


    /**
     * Makes the runner overlay at index 0 visible if it is hidden and centres the map on the
     * position without changing the zoom. When there are more than two points it draws them as a
     * red line at zIndex 10, above the blue route.
     */
    @Override
    public void onMapUtilityGetLocation(LatLng position,
                                        List<LatLng> listPoints) {


        if (kMarkers.get(0).isVisible() == false) {
            kMarkers.get(0).setVisible(true);
        }
        MapStatus mS = new MapStatus.Builder().target(position).build();
        MapStatusUpdate mMSU = MapStatusUpdateFactory.newMapStatus(mS);

        mMap.setMapStatus(mMSU);

        if (listPoints.size() > 2) {
            PolylineOptions mm = new PolylineOptions()
                    .points(listPoints)
                    .width(9)
                    .color(Color.RED)
                    .zIndex(10);
            mMap.addOverlay(mm);

        }
    }

    /**
     * Appends fixed start and stop markers. After initRunnerMarker they land at indices 1 and 2,
     * the slots the Start button locks and getDirectionPath reads. The camera goes to the start at
     * zoom 15.
     */
    @Override
    public void onMaputilityApplyStartStopLocation(LatLng start, LatLng stop) {
        MarkerOptions start_marker = new MarkerOptions()
                .position(start)
                .title("Start")
                .draggable(false)
                .icon(BitmapDescriptorFactory
                        .fromResource(com.cynovia.iconsoleplusforphone.R.drawable.gym_center_plan_route_icon_start))
                .anchor(0.263f, 0.758f);
        Overlay marker = mMap.addOverlay(start_marker);
        kMarkers.add(marker);

        MarkerOptions stop_marker = new MarkerOptions()
                .position(stop)
                .title("Stop")
                .draggable(false)
                .icon(BitmapDescriptorFactory
                        .fromResource(com.cynovia.iconsoleplusforphone.R.drawable.gym_center_plan_route_icon_end))
                .anchor(0.263f, 0.758f);
        Overlay marker2 = mMap.addOverlay(stop_marker);
        kMarkers.add(marker2);

        MapStatus mS = new MapStatus.Builder().target(start).zoom(15).build();
        MapStatusUpdate mMSU = MapStatusUpdateFactory.newMapStatus(mS);
        mMap.setMapStatus(mMSU);
    }


    /**
     * Handles a driving route answer. On success it draws the first route, sets the target
     * distance, builds mPath from its way points, fetches or generates elevation and draws the
     * profile, then removes the long-press ends and sets the final target.
     */
    @SuppressLint("NewApi")
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        //獲取駕車線路規劃結果

        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            // With no result or any error, every marker, runner included, is removed and the
            // runner recreated, so planning starts again from the start marker. A null result
            // stops here; a non-null error still falls through to the checks below.
            Toast.makeText(getApplicationContext(), "抱歉，尚未找到路徑", Toast.LENGTH_SHORT).show();
            loading.setVisibility(View.INVISIBLE);
            for (int m = 0; m < kMarkers.size(); m++) {
                kMarkers.get(m).remove();
            }
            kMarkers.clear();
            initRunnerMarker();
            if (result == null) {
                return;
            }
        }
        // An ambiguous route address clears the markers the same way and ends.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            Toast.makeText(getApplicationContext(), "#19抱歉，SDK規劃錯誤", Toast.LENGTH_SHORT).show();
            loading.setVisibility(View.INVISIBLE);
            for (int m = 0; m < kMarkers.size(); m++) {
                kMarkers.get(m).remove();
            }
            kMarkers.clear();
            initRunnerMarker();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {


            //起點終點
            try {
                // Only the first route line is used, both for the overlay and for the way points
                // below.
                route = result.getRouteLines().get(0);
                DrivingRouteOverlay overlay = new DrivingRouteOverlay(mMap);
                routeOverlay = overlay;
                // The route overlay takes over marker clicks from the toast listener set in
                // setUpMap.
                mMap.setOnMarkerClickListener(overlay);
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();


                mButtonStart.setEnabled(true);
                layout_main001.setVisibility(View.VISIBLE);

                // A first target from the route length; MapUtilityGetDirectionPath below replaces
                // it with the two-place kilometre value.
                mTargetDistance = Math.round(route.getDistance() / 1000 * 100) / 100.0f;
                updateDistanceTextView();
                mSearchEditText.setVisibility(View.INVISIBLE);
                AreaButton.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }

            //get 線路
            try {
                Log.e("123", "0");
                // Joins the way points of every step of the first route, in order and skipping
                // nulls, into the path the runner follows.
                int ways_num = result.getRouteLines().get(0).getAllStep().size();
                Log.d("海拔", "路徑數量:" + ways_num);
                ArrayList<LatLng> x = new ArrayList<LatLng>();
                for (int xi = 0; xi < ways_num; xi++) {
                    int points_num = result.getRouteLines().get(0).getAllStep().get(xi).getWayPoints().size();
                    Log.d("海拔", "路徑編號:" + xi + ", 座標數:" + points_num);
                    if (points_num != 0) {
                        for (int yi = 0; yi < points_num; yi++) {
                            if (result.getRouteLines().get(0).getAllStep().get(xi).getWayPoints().get(yi) != null)
                                x.add(result.getRouteLines().get(0).getAllStep().get(xi).getWayPoints().get(yi));
                        }
                    }
                }


                mADAltitudeView.setAltitudeList(mElevationPoints);
                mdistance = mTargetDistance;
                JSONParser jParser = new JSONParser();
                String url = "http://203.0.113.10/map/e.php";
                // mPath is set here, before the elevation call, and is what drawchart and
                // updateRunnerLocation use.
                mPath = x;

                //post
                String json = "";
                // Runs on this thread and waits no longer than the 200 ms and 500 ms timeouts; the
                // first and last way points are sent as the start and end.
                json = jParser.getJSONFromUrlPost(url, x.get(0), x.get(x.size() - 1), x, (int) mTargetDistance);

                Log.e("mPath", x.size() + "");
                Log.e("mPath", x.toString());
                Log.e("mTargetDistance", mTargetDistance + "");

                Log.d("海拔", "json:" + json);
                drawchart(json);

            } catch (Exception ce) {
            }


            //清除起訖點,起訖點點選會報錯
            try {
                // The long-press start and end overlays are removed now that the route overlay
                // shows the ends; then the target is set from the route length in metres.
                nSMarker.remove();
                nEMarker.remove();
                MapUtilityGetDirectionPath(route.getDistance(), route);
            } catch (Exception e) {

            }
            // Hides the spinner shown when the end marker or a waypoint was placed.
            loading.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
    }

    /**
     * Initial bearing in degrees east of true north from one point to the other, from
     * Location.bearingTo; callers cast it to int for street view.
     */
    private static double calculateBearing(LatLng from, LatLng to) {
        Location locFrom = new Location("");
        locFrom.setLatitude(from.latitude);
        locFrom.setLongitude(from.longitude);

        Location locTo = new Location("");
        locTo.setLatitude(to.latitude);
        locTo.setLongitude(to.longitude);

        return locFrom.bearingTo(locTo);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            LatLng xc = strtolatlng(item.getTitleCondensed().toString());
            moveToLocation(xc, 13);
            area = item.getTitle().toString();
            AreaButton.setText(area);

            return true;
        } catch (Exception ed) {
            return false;
        }
    }

    /**
     * Splits on the comma: "1.5,2.5" gives latitude 1.5 and longitude 2.5. Text without a comma
     * throws, which onMenuItemClick catches.
     */
    private LatLng strtolatlng(String str_latlng) {
        String[] xm = str_latlng.split(",");
        double tmp_lat = Double.parseDouble(xm[0]);
        double tmp_lng = Double.parseDouble(xm[1]);
        LatLng a = new LatLng(tmp_lat, tmp_lng);
        return a;
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }

    /**
     * Null or not-found results hide the list with a message. A good result refills the list; an
     * ambiguous keyword lists the cities that have matches.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        //获取POI检索结果
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(getApplicationContext(), "尚未搜尋到結果", Toast.LENGTH_SHORT).show();
            mPlaceListView.setVisibility(View.INVISIBLE);
            return;
        }

        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            mPlaceListView.setVisibility(View.VISIBLE);

            // All three lists are cleared together and filled in the same order, skipping POIs
            // without a name in each, so a row's position matches the same index in lm.
            mPlaces.clear();
            sugAdapter.clear();
            lm.clear();
            try {
                for (int ii = 0; ii < result.getAllPoi().size(); ii++) {

                    if (result.getAllPoi().get(ii).name != null) {


                        HashMap<String, String> mn = new HashMap<String, String>();
                        mn.put("placeName", result.getAllPoi().get(ii).name);
                        mn.put("placeDescription", "[" + result.getAllPoi().get(ii).city + "]" + result.getAllPoi().get(ii).address);
                        sugAdapter.add(result.getAllPoi().get(ii).name);
                        mPlaces.add(mn);

                        lm.add(result.getAllPoi().get(ii).location);
                    }
                }
                mPlaceListView.setAdapter(mSimpleAdapter);
                sugAdapter.notifyDataSetChanged();

                return;
            } catch (Exception ios) {
            }
        }
        // For an ambiguous keyword, the cities suggested by the search are joined into one message
        // and the list is hidden.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            //检索词有歧义，获取建议检索词列表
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
    public void onGetSuggestionResult(SuggestionResult result) {
    }

    @Override
    protected void onStop() {
        // Stops the floating view service whenever the screen is hidden; onResume starts it again.
        Intent i = new Intent(this, FloatViewService.class);
        stopService(i);
        super.onStop();
    }

    /**
     * Geocodes the typed text in the background and, in route search mode, sets up a nearby route
     * filter around the point found.
     */
    private class SearchClicked extends AsyncTask<Void, Void, Boolean> {
        private String toSearch;
        private Address address;

        public SearchClicked(String toSearch) {
            this.toSearch = toSearch;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The progress dialog has to be shown from the main thread, so it is posted there; an
            // open dialog is dismissed first so only one is referenced.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = ProgressDialog.show(mContext, null, "Loading...");
                }
            });

            try {
                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                // Asks only for the best match; no match returns false.
                List<Address> results = geocoder.getFromLocationName(toSearch, 1);
                if (results.size() == 0) {
                    return false;
                }

                address = results.get(0);
                double latitude = address.getLatitude();
                double longitude = address.getLongitude();
                Location center = new Location("gps");
                center.setLatitude(latitude);
                center.setLongitude(longitude);

                if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {
                    MmdkRouteManager routeManager = Mmdk.getFactory().getRouteManager();
                    MmdkRouteFilter filter = routeManager.getRouteFilter();
                    // Nearby saved routes from 1 km to 99 km long within 5 km of the point,
                    // starting from the first record.
                    filter.setIncludeUnsaved(false)
                            .setRouteType(MmdkRouteType.NEARBY)
                            .setMaxDistance(99000)	//公尺
                            .setMinDistance(1000)	//公尺
                            .setSearchRadius(5000) //公尺
                            .setStartRecordIndex(0)
                            .setLocation(center);
                }
            } catch (Exception error) {
                // On a geocoder failure the dialog is closed and a message shown, both on the main
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
                        mProgressDialog = null;
                        Toast.makeText(mContext, "Reboot your android device, and try again.", Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }
            return true;
        }
    }

    private class MyMmdkRouteListCallback implements MmdkRouteManager.MmdkRouteListCallback {
        @Override
        public void onCallback(MmdkRouteList data, MmdkError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = null;
                }
            });

            if (data != null) {
                mMmfListviewAdapter.setItems(data.getRoutesList());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMmfListviewAdapter.getCount() > 0) {
                            mInfoBar.setVisibility(View.VISIBLE);
                            
                            mInfoBar.setVisibility(View.VISIBLE);
                            
                            mInclineItem.setVisibility(View.VISIBLE);
                            
                            mButtonLayer.setEnabled(false);
                        	mImageViewIncline.setEnabled(false);
                        	mImageViewSportData.setEnabled(false);

                            mMmfListviewAdapter.notifyDataSetChanged();
                            View favorite_listview_block = mContext.findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_favorite_block);
                            if (favorite_listview_block.getVisibility() != View.VISIBLE) {
                            	favorite_listview_block.setVisibility(View.VISIBLE);
                            	Button hide_favorite_btn = (Button) mContext.findViewById(com.cynovia.iconsoleplusforphone.R.id.iroute_hide_favorite_btn);
                            	hide_favorite_btn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            } else {
                if (error.getException() != null) {
                    error.getErrorType();
                    error.getException();
                }
            }
        }
    }

}
