/*
 * Runs the home screen: it shows whether a console link exists, opens it over classic Bluetooth
 * (device list, then ADBluetoothService) or over a headset-jack ComWire adapter, and enables the
 * four workout buttons once connected. onCreate seeds preference defaults, wires every listener,
 * starts and binds LeService on API 18 and up, and registers mReceiver. Connections are made in
 * onActivityResult, onResume and onNewIntent, each handing a new ADBluetoothService to
 * mADFunction. mReceiver's "READ" branch switches the UI to connected, while doWhenDisconnect and
 * ShowMsgDialog reverse it. The dialog fields are shared with the receiver under a lock on
 * mContext, and preloaded routes are stored once when none exist.
 */
package com.cynovia.iconsoleplus;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADComWireAdapter;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.iconsoleplusforphone.utils.PathUtil;
import com.cynovia.iconsoleplusforphone.utils.RouteFavorite;
import com.cynovia.iconsoleplusforphone.view.TunelincConnectingProgressDialog;
import com.cynovia.iconsoleplusforphone.ADDeviceListActivity;
import com.cynovia.iconsoleplusforphone.ADHRCSettingActivity;
import com.cynovia.iconsoleplusforphone.ADQuickStart;
import com.cynovia.iconsoleplusforphone.ADSelectProgram;
import com.cynovia.iconsoleplusforphone.ADWattSettingActivity;
import com.cynovia.iconsoleplusforphone.ADMainActivity;
import com.cynovia.iconsoleplusforphone.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.issc.gatt.Gatt;
import com.issc.impl.LeService;
import com.issc.ui.ActivityFunctionPicker;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class ADHomePage extends Activity {

	private static final String TAG = "ADHomePage";
	/**
	 * Gates the System.out diagnostics in mHandler2 and mReceiver; with it true, those lines
	 * always print.
	 */
	private static final boolean D = true;
	public static RouteFavorite routeFavorite = null;

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * onActivityResult switches on these codes, so the two values must differ.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	
	/**
	 * ShowMsgDialog shows its dialog only while this field is null; the builder in the
	 * disconnect-button listener is a local of the same name and does not touch this field.
	 */
	private AlertDialog.Builder mAlertDialog = null;

	Button mBtnNotConnect = null;
	Button mBtnConnected = null;
	/**
	 * Set true only when the user confirms a disconnect, and reset to false when a new connection
	 * is started. While true, mReceiver skips the lost-connection dialog on ACL_DISCONNECTED and
	 * skips the switch to the connected UI on "READ".
	 */
	boolean bCancelManually = false;

	/**
	 * Non-null only while the headset-plug info dialog is up. mReceiver's HEADSET_PLUG branch
	 * reads it, so it is assigned and cleared inside synchronized (mContext).
	 */
	Dialog mTunelincConnectInfoDialog = null;
	/**
	 * Set by showConnectingDialog and cleared by dismissConnectingDialog; the volume-max broadcast
	 * rebuilds it only when it is non-null.
	 */
	ProgressDialog mConnectingDialog = null;
	
	Activity mContext = null;
	
	/**
	 * Static and replaced on every new Bluetooth connect; a non-null value is one of the
	 * conditions for the automatic iConsoleConnect retries.
	 */
	public static ADBluetoothService mADBluetoothService;
	ADFunction mADFunction = new ADFunction();

	BluetoothAdapter mBluetoothAdapter = null;

	/**
	 * Preference file read in onCreate; missing MachineType and Unit keys are written there as "0"
	 * and "Metric".
	 */
	String PREFS_NAME = "ProfileData";
	String mMachineTypeString;
	String mUnit;
	
	RelativeLayout regc;
	
	ImageView mLogoImageView;

	// Tab bar widget
	ImageView mTabImageView1;
	ImageView mTabImageView2;
	ImageView mTabImageView3;
	ImageView mTabImageView4;
	ImageView mTabTariningImageView;
	ImageView mTabGymCenterImageView;
	ImageView mTabSettingView;
	ImageView mTabInfoImageView;
	TextView mTabTextView1;
	TextView mTabTextView2;
	TextView mTabTextView3;
	TextView mTabTextView4;

	// Button
	Button mQuickStartButton;
	
	Button mProgramButton;
	
	Button mWattButton;
	Button mHRCButton;
	Animation mAnimation;

	// Intent
	Intent mIntent;

	// Timer
	Handler mHandler;

	/**
	 * Indexed by ADFunction.ClientID parsed as an int: ClientID "3" shows mLogo[3]. In onCreate,
	 * an index at or beyond mLogo.length shows a fixed fallback drawable instead.
	 */
	int mLogo[] = { R.drawable.logo_iconsole_tablet_1280x800,
			R.drawable.logo_dkn_tablet_1280x800, R.drawable.logo_client02,
			R.drawable.logo_dkn_tablet_1280x800,
			R.drawable.logo_bremshey_tablet_1280x800,
			R.drawable.logo_sportop_tablet_1280x800,
			R.drawable.logo_cardiostrong_tablet_1280x800,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_locate_car_point_night,
			R.drawable.logo_eun_sung_tablet_1280x800,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_locate_car_point_night,
			R.drawable.logo_aibi_tablet_1280x800,
			R.drawable.logo_peak_fitness_tablet_1280x800,
			R.drawable.logo_body_tablet_1280x800,
			R.drawable.logo_flow_fitness_tablet_1280x800,
			R.drawable.logo_iconsole_tablet_1280x800,
			R.drawable.logo_flow_fitness_tablet_1280x800,
			R.drawable.logo_flow_fitness_tablet_1280x800,
			R.drawable.logo_sportop_tablet_1280x800,
			R.drawable.logo_aibi_tablet_1280x800,
			R.drawable.logo_flow_fitness_tablet_1280x800,
			R.drawable.logo_client14, R.drawable.logo_client15,
			R.drawable.newlogo, R.drawable.logo_client17,
			R.drawable.logo_client18, R.drawable.logo_client19,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_locate_car_point_night,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_fullview_prj_right_normal,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_fullview_prj_right_normal_night,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_fullview_prj_right_pressed,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_gps_status,
			R.drawable.logo1f,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_net_refresh_newbie,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_projection_card_selector,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_night,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_normal,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_selector,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_normal,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_selector_night,
			R.drawable.logo_iconsole_tablet_1280x800,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_normal_night,
			R.drawable.logo_iconsole_tablet_1280x800,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_pressed,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_pressed_night,
			R.drawable.newl2d,
			R.drawable.logo_iconsole_tablet_1280x800,
			R.drawable.logo_iconsole_tablet_1280x800,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_locate_car_point,
			R.drawable.logo_iconsole_tablet_1280x800,
			com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_more_night,
			R.drawable.sb33,
			R.drawable.sb34 };
	
	/**
	 * Receives replies from the bound ADBluetoothService through mMessenger. A message whose what
	 * equals the StateConnectFail value resets the UI through doWhenDisconnect; any other message
	 * goes to the default Handler.
	 */
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ADFunction.ServiceState.StateConnectFail.getValue()) {
				if (D) System.out.println("ADBluetoothService.BLUETOOTH_CONNECT_FAIL");
				doWhenDisconnect();
			} else {
				super.handleMessage(msg);
			}
		}
	};
	
	   /**
	    * rMessenger targets the bound service; mMessenger wraps mHandler2 and travels as replyTo,
	    * so the service can post back.
	    */
	   private Messenger rMessenger;
	    private Messenger mMessenger;
	    
	    /**
	     * Used only by the bindService call in onActivityResult. On connect it builds both
	     * messengers before calling sendMessage, which needs them. On disconnect it clears Bind,
	     * so the next device result binds again.
	     */
	    private ServiceConnection connection = new ServiceConnection() {
	        @Override
	        public void onServiceConnected(ComponentName name, IBinder service) {
	            rMessenger = new Messenger(service);
	            mMessenger = new Messenger(mHandler2);
	            sendMessage();
	        }

	        @Override
	        public void onServiceDisconnected(ComponentName name) {
	            rMessenger = null;
	            Bind = false;
	        }
	    };
	    
	    /**
	     * The message's what is the StateConnectFail value and its replyTo is mMessenger. If the
	     * binding has not connected yet, rMessenger is null and nothing is sent;
	     * onServiceConnected sends it once the binding is up.
	     */
	    private void sendMessage() {
	         Message message = Message.obtain(null, ADFunction.ServiceState.StateConnectFail.getValue());
	         message.replyTo = mMessenger; // 將Main的Messenger丟給Remote，Remote可以透過這個方式回傳Message給Main  
	         try {
	        	 if (rMessenger != null) {
	        		 rMessenger.send(message);
	        	 }
	         } catch (RemoteException e) {
	             e.printStackTrace();
	         }
	     }
	    /**
	     * Set true right after bindService returns, before onServiceConnected runs. A second
	     * device result in that gap calls sendMessage while rMessenger is still null, so it sends
	     * nothing.
	     */
	    boolean Bind = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout has to be set before the findViewById calls below.
		setContentView(com.baidu.navisdk.R.layout.nsdk_layout_rg_main_layout);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		
		mContext = this;
		// On API 18 and up, any running LeService is stopped here; the same version check later in
		// this method starts and binds it again.
		if (ADMainActivity.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			stopService(new Intent(this, LeService.class));
		}
        
        // Empty string is the default, so absent keys are written back. mMachineTypeString and
        // mUnit still hold "" for the rest of this run.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        mMachineTypeString = settings.getString("MachineType", "");
        mUnit = settings.getString("Unit", "");        
        
        if (mMachineTypeString.equals("")) {
        	SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings2.edit();
            editor.putString("MachineType", "0");
            editor.commit();        	
        }
        
        if (mUnit.equals("")) {
        	SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings2.edit();
            editor.putString("Unit", "Metric");
            editor.commit();        	
        }
        
		// Tab bar widget
		regc = (RelativeLayout) findViewById(R.id.regc);
		mTabImageView1 = (ImageView) findViewById(R.id.tab_imageView1);
		mTabImageView2 = (ImageView) findViewById(R.id.tab_imageView2);
		mTabImageView3 = (ImageView) findViewById(R.id.tab_imageView3);
		mTabImageView4 = (ImageView) findViewById(R.id.tab_imageView4);
		mTabTariningImageView = (ImageView) findViewById(R.id.tab_training_imageView);
		mTabGymCenterImageView = (ImageView) findViewById(R.id.tab_gymcenter_imageView);
		mTabSettingView = (ImageView) findViewById(R.id.tab_setting_imageView);
		mTabInfoImageView = (ImageView) findViewById(R.id.tab_info_imageView);
		mTabTextView1 = (TextView) findViewById(R.id.tab_textView1);
		mTabTextView2 = (TextView) findViewById(R.id.tab_textView2);
		mTabTextView3 = (TextView) findViewById(R.id.tab_textView3);
		mTabTextView4 = (TextView) findViewById(R.id.tab_textView4);
		mLogoImageView = (ImageView) findViewById(R.id.logo_imageView);
		
		// 設置字型
		mTabTextView1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf")); 
		mTabTextView2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
		mTabTextView3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
		mTabTextView4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Bank Gothic Light.ttf"));
		
		// Only the first tab's highlight image starts visible.
		mTabImageView1.setVisibility(View.VISIBLE);
		mTabImageView2.setVisibility(View.INVISIBLE);
		mTabImageView3.setVisibility(View.INVISIBLE);
		mTabImageView4.setVisibility(View.INVISIBLE);
		
		mTabTextView1.setText(getString(com.baidu.navisdk.R.string.nsdk_string_dl_state_requesting));
		mTabTextView2.setText(getString(com.baidu.navisdk.R.string.nsdk_string_dl_state_downloading));
		mTabTextView3.setText(getString(com.baidu.navisdk.R.string.nsdk_string_dl_state_downloaded));
		mTabTextView4.setText(getString(com.baidu.navisdk.R.string.nsdk_string_dl_state_waiting));
		
		
		// Button
		mBtnNotConnect = (Button) findViewById(R.id.btn_not_connect);
		mBtnConnected = (Button) findViewById(R.id.btn_connected);
		
		
		// mListener must exist before binding, because SrvConnection.onServiceConnected registers
		// it with the service. USE_FAKE is copied from the launching intent into the service start
		// intent.
		if (ADMainActivity.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mListener = new GattListener();
			mConn = new SrvConnection();
			boolean use_fake = getIntent().getBooleanExtra("USE_FAKE",
					false);
			Intent i = new Intent(this, LeService.class);
			i.putExtra("USE_FAKE", use_fake);
			startService(i);
			bindService(new Intent(this, LeService.class), mConn,
					Context.BIND_AUTO_CREATE);
		}
		
		mBtnNotConnect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (ADMainActivity.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					boolean use_fake = getIntent().getBooleanExtra("USE_FAKE", false);
					Intent i = new Intent(ADHomePage.this, LeService.class);
					i.putExtra("USE_FAKE", use_fake);
					startService(i);
					bindService(new Intent(ADHomePage.this, LeService.class), mConn, Context.BIND_AUTO_CREATE);
				}
				final Dialog connect_dialog = new Dialog(mContext,
						com.baidu.navisdk.R.color.nsdk_color_download_suspend);
				connect_dialog.setContentView(R.layout.layout_tunelinc_dialog);

				Button bt_btn = (Button) connect_dialog
						.findViewById(R.id.btn_connect_bluetooth);
				Button tl_btn = (Button) connect_dialog
						.findViewById(R.id.btn_connect_tunelinc);

				bt_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mADFunction
								.setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceBluetooth);
						connect_dialog.dismiss();
						bCancelManually = false;
						if (!mBluetoothAdapter.isEnabled()) {
							Intent enableIntent = new Intent(
									BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableIntent,
									REQUEST_ENABLE_BT);
							// 若功能沒開啟，則跳至系統的設定頁面讓使用者選擇開啟
						} else {
							if (mADFunction.getServiceState() != ADFunction.ServiceState.StateConnected) {
								Intent serverIntent = new Intent(mContext,
										ADDeviceListActivity.class);
								startActivityForResult(serverIntent,
										REQUEST_CONNECT_DEVICE);
							} else {
								if (mADBluetoothService != null) {
									if (mADFunction.getConnectionStatus() == 0) {
										if (mADFunction.getSportStatus() == 2) {
											mADFunction.iConsoleConnect();
										}
									}
								}
							}
						}

					}
				});

				tl_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						connect_dialog.dismiss();
						bCancelManually = false;

						synchronized (mContext) {
							AudioManager audioManager = (AudioManager) mContext
									.getSystemService(Context.AUDIO_SERVICE);

							mTunelincConnectInfoDialog = new Dialog(
									mContext,
									com.baidu.navisdk.R.color.nsdk_color_download_suspend);
							mTunelincConnectInfoDialog
									.setContentView(R.layout.layout_tunelinc_connection_info_dialog);

							ImageView plug_animation = (ImageView) mTunelincConnectInfoDialog
									.findViewById(R.id.img_plug_tunelinc_animation);
							if (!audioManager.isWiredHeadsetOn()) {
								plug_animation
										.setBackgroundResource(com.baidu.navisdk.R.anim.nsdk_anim_rg_menu_enter);
								AnimationDrawable frameAnimation = (AnimationDrawable) plug_animation
										.getBackground();
								frameAnimation.start();
							} else {
								plug_animation
										.setBackgroundResource(R.drawable.tunelinc_07);
							}

							Button btn_do_tunelinc_connect = (Button) mTunelincConnectInfoDialog
									.findViewById(R.id.btn_do_tunelinc_connect);
							btn_do_tunelinc_connect.setEnabled(audioManager
									.isWiredHeadsetOn());
							btn_do_tunelinc_connect
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											synchronized (mContext) {
												mTunelincConnectInfoDialog
														.dismiss();
												mTunelincConnectInfoDialog = null;
											}

											mADFunction
													.disconnectComWireAdapter();

											ADComWireAdapter adapter = new ADComWireAdapter(
													mContext, true);
											adapter.connect();

											mADFunction
													.setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceComWire);
											mADFunction
													.setComWireAdapter(adapter);
											mADFunction.iConsoleConnect();

											showConnectingDialog();
										}
									});
							mTunelincConnectInfoDialog
									.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											synchronized (mContext) {
												mTunelincConnectInfoDialog = null;
											}
										}
									});
							mTunelincConnectInfoDialog.show();
						}
					}
				});
				connect_dialog.show();
			}
		});
		
		
		// Asks before dropping the link. bCancelManually is set first so that the ACL_DISCONNECTED
		// broadcast caused by stopping the service does not raise the lost-connection dialog. On
		// API 18 and up with LeService bound, the activity then restarts itself with ABC set to 0,
		// which keeps onResume from reconnecting.
		mBtnConnected.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(
						mContext);
				mAlertDialog.setMessage(R.string.ok_to_disconnect);

				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						bCancelManually = true;

						mADFunction.disconnectComWireAdapter();
						mADFunction.iConsoleDisconnect();

						if (mADBluetoothService != null) {
							mADBluetoothService.stop();
						}

						doWhenDisconnect();
						if (ADMainActivity.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							if (mService != null) {
								Log.e("BLE", "function picker tries to drop Gatt");
								try {
									((ActivityManager)getSystemService(ACTIVITY_SERVICE)).killBackgroundProcesses("com.cynovia.iconsoleplusforphone");
									mADFunction.setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceBluetooth);

									Intent i = new Intent(getApplicationContext(), ADHomePage.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
									i.putExtra("ABC", 0);
									finish();
									startActivity(i);
								} catch (Exception e) {
								}
							}
						}
					}
				};

			// The neutral button runs OkClick and the negative button only closes the dialog.
			// setCancelable(false) means one of the two must be pressed.
			mAlertDialog.setNeutralButton(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_speed_close, OkClick);
			mAlertDialog.setNegativeButton(com.baidu.navisdk.R.string.nsdk_string_common_alert_confirm, null);
			mAlertDialog.setCancelable(false);
			mAlertDialog.show();
			}	
		});
		
		// Locale.equals compares language and country, so only exactly en_US, en_CA and fr_CA hide
		// the gym-centre tab and the regc layout; for example, en_GB keeps them. The third label
		// then gets an 83-pixel left margin.
		Locale locale = Locale.getDefault(); 
		if (locale.equals(Locale.CANADA) || locale.equals(Locale.CANADA_FRENCH) || locale.equals(Locale.US)) {
			regc.setVisibility(View.GONE);
			mTabGymCenterImageView.setVisibility(View.GONE);
			mTabImageView2.setVisibility(View.GONE);
			mTabTextView2.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabTextView3.getLayoutParams();
			lp.setMargins(83, 0, 0, 2);
			mTabTextView3.setLayoutParams(lp);
		}
		
		// Every navigation tab and workout button calls iConsoleDisconnect before starting the
		// next screen; onStart calls iConsoleConnect again when this page returns while the
		// service is still connected.
		mTabGymCenterImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mADFunction.iConsoleDisconnect();
				Intent intent = new Intent(ADHomePage.this, ADGymCenterPage.class);				
				startActivity(intent);
				System.gc();
			}
		});
		
		
		mTabSettingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mADFunction.iConsoleDisconnect();
				Intent mIntentADSettingPage = new Intent(ADHomePage.this, ADSettingPage.class);
				startActivity(mIntentADSettingPage);
				System.gc();
			}
			
		});
		
		mTabInfoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mADFunction.iConsoleDisconnect();
				Intent mIntentADInformationCenter = new Intent(ADHomePage.this, ADInformationCenter.class);
				startActivity(mIntentADInformationCenter);
				System.gc();
			}
			
		});
		
		// A view holds a single click listener, so this registration replaces the one set on
		// mBtnNotConnect earlier in onCreate.
		mBtnNotConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
						// Restarts and rebinds LeService on each tap, so a service stopped by
						// onCreate or onDestroy is running again before the choice dialog opens.
						boolean use_fake = getIntent().getBooleanExtra("USE_FAKE", false);
						if (ADMainActivity.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							Intent i = new Intent(ADHomePage.this, LeService.class);
							i.putExtra("USE_FAKE", use_fake);
							startService(i);
							bindService(new Intent(ADHomePage.this, LeService.class), mConn, Context.BIND_AUTO_CREATE);
						}
						final Dialog connect_dialog = new Dialog(mContext,
								com.baidu.navisdk.R.color.nsdk_color_download_suspend);
						connect_dialog.setContentView(R.layout.layout_tunelinc_dialog);

						Button bt_btn = (Button) connect_dialog
								.findViewById(R.id.btn_connect_bluetooth);
						Button tl_btn = (Button) connect_dialog
								.findViewById(R.id.btn_connect_tunelinc);

						bt_btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The interface is set to classic Bluetooth before the adapter
								// check, so every path below assumes that interface.
								mADFunction.setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceBluetooth);
								connect_dialog.dismiss();
								bCancelManually = false;
								// mBluetoothAdapter is assigned later in onCreate, but onCreate
								// finishes before any click can run.
								if (!mBluetoothAdapter.isEnabled()) {
									Intent enableIntent = new Intent(
											BluetoothAdapter.ACTION_REQUEST_ENABLE);
									startActivityForResult(enableIntent,
											REQUEST_ENABLE_BT);
									// 若功能沒開啟，則跳至系統的設定頁面讓使用者選擇開啟
								} else {
									// 若功能為開啟狀態，判斷服務是否以連接
									// 需要再判斷一次連結狀態，若已連接，則不須再至連接清單建立連接
									if (mADFunction.getServiceState() != ADFunction.ServiceState.StateConnected) {
										Intent serverIntent = new Intent(mContext,
												ADDeviceListActivity.class);
										startActivityForResult(serverIntent,
												REQUEST_CONNECT_DEVICE);
									} else {
										// The same three-part test (service present,
										// getConnectionStatus 0, getSportStatus 2) guards the
										// automatic iConsoleConnect in onActivityResult and on
										// ACL_CONNECTED.
										if (mADBluetoothService != null) {
											if (mADFunction.getConnectionStatus() == 0) {
												if (mADFunction.getSportStatus() == 2) {
													mADFunction.iConsoleConnect();
												}
											}
										}
									}
								}

							}
						});

						tl_btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								connect_dialog.dismiss();
								bCancelManually = false;

								// The lock on mContext is shared with mReceiver's HEADSET_PLUG
								// branch and the dialog callbacks, which read or null
								// mTunelincConnectInfoDialog.
								synchronized (mContext) {
									AudioManager audioManager = (AudioManager) mContext
											.getSystemService(Context.AUDIO_SERVICE);

									mTunelincConnectInfoDialog = new Dialog(mContext,
											com.baidu.navisdk.R.color.nsdk_color_download_suspend);
									mTunelincConnectInfoDialog.setContentView(R.layout.layout_tunelinc_connection_info_dialog);

									ImageView plug_animation = (ImageView) mTunelincConnectInfoDialog.findViewById(R.id.img_plug_tunelinc_animation);
									// With no wired headset, a frame animation prompts the user to
									// plug one in and the connect button stays disabled. mReceiver
									// updates both when HEADSET_PLUG arrives.
									if (!audioManager.isWiredHeadsetOn()) {
										plug_animation.setBackgroundResource(com.baidu.navisdk.R.anim.nsdk_anim_rg_menu_enter);
										AnimationDrawable frameAnimation = (AnimationDrawable) plug_animation.getBackground();
										frameAnimation.start();
									} else {
										plug_animation.setBackgroundResource(R.drawable.tunelinc_07);
									}

									Button btn_do_tunelinc_connect = (Button) mTunelincConnectInfoDialog.findViewById(R.id.btn_do_tunelinc_connect);
									btn_do_tunelinc_connect.setEnabled(audioManager.isWiredHeadsetOn());
									btn_do_tunelinc_connect.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													synchronized (mContext) {
														mTunelincConnectInfoDialog.dismiss();
														mTunelincConnectInfoDialog = null;
													}

													// Any earlier ComWire adapter is dropped before a
													// new one is made. The new adapter is connected and
													// installed in mADFunction before iConsoleConnect.
													// The outcome arrives later as a "READ" broadcast,
													// which closes the connecting dialog, or as the
													// ComWire timeout broadcast.
													mADFunction.disconnectComWireAdapter();

													ADComWireAdapter adapter = new ADComWireAdapter(mContext, true);
													adapter.connect();

													mADFunction.setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceComWire);
													mADFunction.setComWireAdapter(adapter);
													mADFunction.iConsoleConnect();

													showConnectingDialog();
												}
											});
									// Cancelling the dialog only clears the field, so later
									// HEADSET_PLUG broadcasts no longer touch its views.
									mTunelincConnectInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(DialogInterface dialog) {
													synchronized (mContext) {
														mTunelincConnectInfoDialog = null;
													}
												}
											});
									mTunelincConnectInfoDialog.show();
								}
							}
						});
						connect_dialog.show();
			}

		});
		
		

		// Timer
		mHandler = new Handler();

		// Bluetooth
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// The receiver is unregistered in onDestroy.
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.addAction(Intent.ACTION_HEADSET_PLUG);
		intent.addAction("__Comwire__Connection__Timeout__");
		intent.addAction("__Music_Volume_Reachs_Max__");
		intent.addAction("__Sent_Received_Ratio__");
	    intent.addAction("READ");
		registerReceiver(mReceiver, intent);
		
		// Intent
		mIntent = new Intent(this, ADBluetoothService.class);
		
		
		mQuickStartButton = (Button) findViewById(R.id.home_quick_start_button);
		mProgramButton = (Button) findViewById(R.id.home_program_button);
		mWattButton = (Button) findViewById(R.id.home_watt_button);
		mHRCButton = (Button) findViewById(R.id.home_hrc_button);

		// Sets the starting UI from the current service state, using the same enable and
		// visibility pattern as doWhenDisconnect and mReceiver's "READ" branch.
		if (mADFunction.getServiceState() != ADFunction.ServiceState.StateConnected) {
			mQuickStartButton.setEnabled(false);
			mProgramButton.setEnabled(false);
			mWattButton.setEnabled(false);
			mHRCButton.setEnabled(false);

			mBtnConnected.setVisibility(View.INVISIBLE);
			mBtnNotConnect.setVisibility(View.VISIBLE);
		} else {
			mQuickStartButton.setEnabled(true);
			mProgramButton.setEnabled(true);
			mWattButton.setEnabled(true);
			mHRCButton.setEnabled(true);

			mBtnConnected.setVisibility(View.VISIBLE);
			mBtnNotConnect.setVisibility(View.INVISIBLE);

			// client_id stays 0 when parsing fails; Integer.parseInt also throws
			// NumberFormatException on null, so a null ClientID shows mLogo[0]. "12" shows
			// mLogo[12].
			int client_id = 0;
			
			try {
				client_id = Integer.parseInt(ADFunction.ClientID);
			}
			catch (NumberFormatException e) {
				
			}
			
			if (client_id < mLogo.length) {
				mLogoImageView.setImageResource(mLogo[client_id]);
			}
			else {
				mLogoImageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_locate_car_point_night);
			}
		}
		
		
		mQuickStartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mADFunction.iConsoleDisconnect();
				Intent mIntentADQuickStart = new Intent(ADHomePage.this, ADQuickStart.class);				
				startActivity(mIntentADQuickStart);
				System.gc();
			}				  
		});

		mProgramButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mADFunction.iConsoleDisconnect();
				Intent mIntentADProgramPage = new Intent(ADHomePage.this, ADSelectProgram.class);						
				startActivity(mIntentADProgramPage);
				System.gc();
			}				  
		});

		mWattButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mADFunction.iConsoleDisconnect();
				Intent mIntentADWorkoutSummary = new Intent(ADHomePage.this, ADWattSettingActivity.class);				
				startActivity(mIntentADWorkoutSummary);
				System.gc();
			}				  
		});					

		mHRCButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mADFunction.iConsoleDisconnect();	
				Intent mIntentADWorkoutSummary = new Intent(ADHomePage.this, ADHRCSettingActivity.class);				
				startActivity(mIntentADWorkoutSummary);
				System.gc();
			}				  
		});
		
		// Preloads routes only when none are stored; the work runs on a background thread.
		if (PathUtil.getRouteBriefs().size() == 0) {
			new LoadDefaultRouteTask().execute();
		}
	}

	@Override
	public void onBackPressed() {
		// Shows an exit confirmation, passing the no-op runnable and the exit runnable as the two
		// choices.
		DialogHandler appdialog = new DialogHandler();
		appdialog.Confirm(ADHomePage.this,
				this.getString(R.string.activity_adhomepage_exit01),
				this.getString(R.string.activity_adhomepage_exit02),
				this.getString(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_speed_close),
				this.getString(com.baidu.navisdk.R.string.nsdk_string_common_alert_confirm),
				rDonothing(), rExit());
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// 若可以確認CP傳送的傳送與接收皆正常
		// 維護一個狀態回報給UI，當UI要送封包給CP時，會先檢查此狀態，若正常才會傳送。		
		if (mADFunction.getServiceState() == ADFunction.ServiceState.StateConnected) {
			if (mADFunction.getServiceState() == ADFunction.ServiceState.StateConnected) {
				mADFunction.iConsoleConnect();
			}
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		// Together, the outer and inner tests let only the Bluetooth_LE interface reach the
		// connect code.
		if (mADFunction.getServiceInterface() != ADFunction.ServiceInterface.ServiceInterfaceBluetooth) {
	    if (mADFunction.getServiceInterface() == ADFunction.ServiceInterface.ServiceInterfaceBluetooth_LE) {
			Log.e("SDS", "onResume");
			Log.e("010", "011R");
			// Acts once on a creating intent with ABC set to 55668: the extra is removed after
			// the connect, so later resumes keep the service it built. Intents launched from this
			// class put 0 in ABC, which skips this block.
			if (getIntent().getIntExtra("ABC", 0) == 55668) {
				Log.e("010", "012");
				Log.e("ADFunction" , ADFunction.openflag + " ");
				try {
					Log.e("AAA", "AAA");
					// 取到該次Activity被設定的Intent物件
					Intent intent2 = getIntent();

					// 自Intent裡得到選擇裝置
					BluetoothDevice device = (BluetoothDevice) intent2
							.getParcelableExtra("the_device_been_choosen");

					// Builds the link in the order the other connect paths use: new service,
					// adapter and handler, connect, hand to mADFunction, then set the interface
					// and call iConsoleConnect.
					mADBluetoothService = new ADBluetoothService();

					// 把Cycling Class需要的BluetoothAdapter和Handler傳遞過去
					mADBluetoothService.SetADBluetoothService(mBluetoothAdapter, mHandler);

					mADBluetoothService.connect(device, mContext);

					// 把ADBluetoothService傳遞給ADFunction
					mADFunction.SetADFunction(mADBluetoothService);
					
					mADFunction.setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceBluetooth_LE);

					mADFunction.iConsoleConnect();
					// If connect throws IllegalArgumentException, this removal is skipped, so the
					// next resume tries again with the same extra.
					getIntent().removeExtra("ABC");
				} catch (IllegalArgumentException error) {
					System.out.println("IllegalArgumentException:"
							+ error.getMessage());
					ShowConnectFailDialog();
				}
			}
		}
	}
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.e("SDS", "onDestroy");
		// Undoes the registerReceiver from onCreate, then stops LeService on API 18 and up, as
		// onCreate did before starting it.
		mContext.unregisterReceiver(mReceiver);
		if (ADMainActivity.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			stopService(new Intent(this, LeService.class));
		}
		super.onDestroy();
	}

	// 當從ADDeviceListActivity返回該Activity
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// when DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// The first device result binds ADBluetoothService. Later results reuse the
				// binding and only resend the replyTo registration.
				if (!Bind)
				{
					ADHomePage.this.bindService(mIntent, connection,
						Context.BIND_AUTO_CREATE);
				    Bind = true;
				} 
				else {
					sendMessage();
				}
				// Get the device MAC address
				String address = data.getExtras().getString(
						ADDeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Attempt to connect to the device
				try {
					// getRemoteDevice throws IllegalArgumentException for a malformed address,
					// which lands in ShowConnectFailDialog.
					BluetoothDevice device = mBluetoothAdapter
							.getRemoteDevice(address);

					mADBluetoothService = new ADBluetoothService();

					// 把Cycling Class需要的BluetoothAdapter和Handler傳遞過去
					mADBluetoothService.SetADBluetoothService(mBluetoothAdapter,
							mHandler);

					mADBluetoothService.connect(device, this);

					// 把ADBluetoothService傳遞給ADFunction
					mADFunction.SetADFunction(mADBluetoothService);

				} catch (IllegalArgumentException error) {
					ShowConnectFailDialog();
				}
			}
			break;
		case REQUEST_ENABLE_BT:
			// when the request to enable Bluetooth returns
			if (mADFunction.getServiceState() != ADFunction.ServiceState.StateConnected) {
				// Launch the DeviceListActivity to see devices and do scan
				Intent serverIntent = new Intent(mContext,
						ADDeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			} else {
				if (mADBluetoothService != null) {
					if (mADFunction.getConnectionStatus() == 0) {
						if (mADFunction.getSportStatus() == 2) {
							mADFunction.iConsoleConnect();
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Dispatches on the action string. The Bluetooth ACL actions are ignored while ComWire is the
	 * interface, HEADSET_PLUG drives the ComWire dialog and link, the custom ComWire actions
	 * handle timeout and volume, and "READ" marks a finished connection.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				if (mADFunction != null) {
					if (!mADFunction.isComWire()) {
						if (D) System.out
								.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
					}
				}
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				// An unexpected classic-link drop tears down the console session and shows the
				// lost-connection dialog; a user-confirmed disconnect has bCancelManually set and
				// skips both.
				if (mADFunction != null) {
					if (!mADFunction.isComWire()) {
						if (!bCancelManually) {
							if (D) System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECTED");
							mADFunction.iConsoleDisconnect();

							ShowMsgDialog();
						}
					}
				}
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				if (mADFunction != null) {
					if (!mADFunction.isComWire()) {
						// 只允許在藍芽介面時，能夠自動重新與CP再次建立連線。
						if (mADBluetoothService != null) {
							if (mADFunction.getConnectionStatus() == 0) {
								if (mADFunction.getSportStatus() == 2) {
									mADFunction.iConsoleConnect();
								}
							}
						}
					}
				}
			} else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// ComWire
				if (mTunelincConnectInfoDialog != null) {
					synchronized (mContext) {
						Button btn = (Button) mTunelincConnectInfoDialog
								.findViewById(R.id.btn_do_tunelinc_connect);
						ImageView plug_animation = (ImageView) mTunelincConnectInfoDialog
								.findViewById(R.id.img_plug_tunelinc_animation);

						// 若沒有插入有效的耳機，則無法點選btn_do_tunelinc_connect
						if (intent.getIntExtra("state", 0) == 0) {
							btn.setEnabled(false);
							plug_animation
									.setBackgroundResource(com.baidu.navisdk.R.anim.nsdk_anim_rg_menu_enter);
							AnimationDrawable frameAnimation = (AnimationDrawable) plug_animation
									.getBackground();
							if (!frameAnimation.isRunning()) {
								frameAnimation.start();
							}
						} else {
							btn.setEnabled(true);
							AnimationDrawable frameAnimation = (AnimationDrawable) plug_animation
									.getBackground();
							if (frameAnimation.isRunning()) {
								frameAnimation.stop();
							}
							plug_animation
									.setBackgroundResource(R.drawable.tunelinc_07);
						}
					}
				}
				// Only while a ComWire connection is still being set up does plugging in start
				// communication and unplugging stop it.
				if (mADFunction.getServiceState() == ADFunction.ServiceState.StateConnecting) {
					if (mADFunction.isComWire()) {
						if (intent.getIntExtra("state", 0) == 1) {
							mADFunction.startComwireComm();
						} else {
							mADFunction.stopComwireComm();
						}
                      
					}
				}

				if (intent.getIntExtra("state", 0) == 1) {
					mADFunction.isComWire();
				}
			} else if ("__Comwire__Connection__Timeout__"
					.equals(action)) {
				// ComWire
				dismissConnectingDialog();
				mADFunction.disconnectComWireAdapter();
				mADFunction.iConsoleDisconnect();
				doWhenDisconnect();
				ShowMsgDialog();
			} else if ("__Music_Volume_Reachs_Max__".equals(action)) {
				// ComWire
				if (null != mConnectingDialog) {
					// Recreating the dialog lets showConnectingDialog choose again; with the
					// volume now at its maximum, it builds the plain spinner.
					dismissConnectingDialog();

					showConnectingDialog();
				}
			} else if ("__Sent_Received_Ratio__".equals(action)) {
				// ComWire
				intent.getDoubleExtra("ratio", 0);
			} else if (action.equals("READ"))
			{
				// The visibility test makes this run once per connection, because the branch hides
				// mBtnNotConnect. Status 1 is the value the code treats as connected.
				if (!bCancelManually && mBtnNotConnect.getVisibility() == View.VISIBLE
						&& mADFunction.getConnectionStatus() == 1)
				{
					Log.d("GET", "VALUE");
					// 若可以自CP得到機型資訊，則根據機型顯示不同小圖示於畫面上
					if (ADFunction.ClientID != null) {
						int client_id = Integer.parseInt(ADFunction.ClientID);
						
						if (client_id < mLogo.length) {
							mLogoImageView.setImageResource(mLogo[client_id]);
						}
					}
					
					mBtnConnected.setVisibility(View.VISIBLE);
					mBtnNotConnect.setVisibility(View.INVISIBLE);
					flagggg = true;
					
					dismissConnectingDialog();
					
					mQuickStartButton.setEnabled(true);
					mProgramButton.setEnabled(true);
					mWattButton.setEnabled(true);
					mHRCButton.setEnabled(true);
				}
				else {
					// flagggg is true only after a "READ" that switched the UI, and false after
					// any other outcome.
					flagggg = false;
				}
			} else {
				flagggg = false;
			}
		}
	};

	/**
	 * Skipped while the activity is finishing or while mAlertDialog is set.
	 */
	private void ShowMsgDialog() {
		if (!this.isFinishing() && mAlertDialog == null) {
			// 設定alterdialog
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
				MyAlertDialog.setTitle(com.baidu.navisdk.R.string.nsdk_string_dl_state_paused);
				MyAlertDialog.setMessage(R.string.bluetooth_disconnected);
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// OK resets the UI, stops ADBluetoothService, resets the interface to classic
					// Bluetooth, and relaunches the app's launch activity with ABC set to 0, so
					// the new instance does not reconnect.
					mLogoImageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_locate_car_point_night);
					mQuickStartButton.setEnabled(false);
					mProgramButton.setEnabled(false);
					mWattButton.setEnabled(false);
					mHRCButton.setEnabled(false);

					mBtnConnected.setVisibility(View.INVISIBLE);
					mBtnNotConnect.setVisibility(View.VISIBLE);
					
                        mIntent = new Intent(ADHomePage.this, ADBluetoothService.class);
                        stopService(mIntent);
                        ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).killBackgroundProcesses("com.cynovia.iconsoleplusforphone");
                        mADFunction.setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceBluetooth);
							   PackageManager pm = getBaseContext()
						                .getPackageManager();
								       Intent i = pm.getLaunchIntentForPackage(getBaseContext()
						                .getPackageName());
						        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						                | Intent.FLAG_ACTIVITY_NO_ANIMATION);	
						        i.putExtra("ABC", 0);
						        ADHomePage.this.finish();
						        startActivity(i);
					}
			};
			MyAlertDialog.setNeutralButton("OK", OkClick);
			MyAlertDialog.setCancelable(false);
			MyAlertDialog.show();
		}
	}

	/**
	 * The OK listener is empty; pressing the button only closes the dialog, and
	 * setCancelable(false) rules out closing it another way.
	 */
	private void ShowConnectFailDialog() {
		if (!this.isFinishing()) {
			// 設定alterdialog
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
					mContext);
			MyAlertDialog.setTitle(com.baidu.navisdk.R.string.nsdk_string_dl_state_paused);
			MyAlertDialog.setMessage("Unable to connect device");
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			MyAlertDialog.setNeutralButton(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_speed_close, OkClick);
			MyAlertDialog.setCancelable(false);
			MyAlertDialog.show();
		}
	}

	/**
	 * Used by the service-fail handler, the disconnect confirmation and the ComWire timeout.
	 * ADBluetoothService is stopped only when the interface is classic Bluetooth, so ComWire and
	 * LE sessions keep their service.
	 */
	private void doWhenDisconnect() {
		mQuickStartButton.setEnabled(false);
		mProgramButton.setEnabled(false);
		mWattButton.setEnabled(false);
		mHRCButton.setEnabled(false);

		mBtnConnected.setVisibility(View.INVISIBLE);
		mBtnNotConnect.setVisibility(View.VISIBLE);

		if (mADFunction.getServiceInterface() == ADFunction.ServiceInterface.ServiceInterfaceBluetooth) 
		{
			mIntent = new Intent(mContext, ADBluetoothService.class);
			mContext.stopService(mIntent);
		}
	}

	protected synchronized void showConnectingDialog() {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Volume below the stream maximum gives the ComWire progress dialog, for example volume 7
		// of 15. At the maximum, for example 15 of 15, a plain "Connecting..." spinner is shown
		// instead.
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int max_volume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		if (volume != max_volume) {
			mConnectingDialog = new TunelincConnectingProgressDialog(mContext);
		} else {
			mConnectingDialog = new ProgressDialog(mContext);
			mConnectingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mConnectingDialog.setMessage("Connecting...");
		}

		// Neither variant can be cancelled by the user; only "READ", the timeout or the volume
		// broadcast closes it.
		mConnectingDialog.setCancelable(false);
		mConnectingDialog.setIndeterminate(true);
		mConnectingDialog.show();
	}

	protected synchronized void dismissConnectingDialog() {
		if (mConnectingDialog != null) {
			// mContext is this activity, so this block takes the same monitor the synchronized
			// method already holds; that is reentrant and does not block.
			synchronized (mContext) {
				mConnectingDialog.dismiss();
				mConnectingDialog = null;
			}
		}
	}
	
	static boolean flagggg = false;
	
	 /**
	  * Builds the exit action: it sends the task to the back, closes an open
	  * ActivityFunctionPicker, finishes, stops ADBluetoothService and, on API 18 and up, LeService
	  * by class name, then kills this process. Any exception stops the sequence silently.
	  */
	 public Runnable rExit() {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					ADHomePage.this.moveTaskToBack(true);
					try 
					{
					 	if (ActivityFunctionPicker.exita != null)
					 	{
				        ActivityFunctionPicker exita=ActivityFunctionPicker.exita;
				        ActivityFunctionPicker.closeself();	
					 	}
					 	finish();
					 	Intent mServiceIntent = new Intent("com.cynovia.cyapi.ADBluetoothService");
					 	mServiceIntent.setClassName(ADHomePage.this, "com.cynovia.cyapi.ADBluetoothService");
						stopService(mServiceIntent);
						
						if (ADMainActivity.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							Intent mServiceIntent01 = new Intent("com.issc.impl.LeService");
							mServiceIntent01.setClassName(ADHomePage.this, "com.issc.impl.LeService");
							stopService(mServiceIntent01);
						}

						android.os.Process.killProcess(android.os.Process.myPid());
						((ActivityManager)getSystemService(ACTIVITY_SERVICE)).killBackgroundProcesses("com.cynovia.iconsoleplusforphone");
						System.exit(1);
						Intent i = new Intent(getApplicationContext(), ExitActivity.class);
					    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
					    		| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					    i.putExtra("finish", true);
					    startActivity(i);
					}
					catch(Exception e) {	
					}
				}
			};
			return r;
		}
		
	 /**
	  * No-op action for the "stay" choice of the exit dialog.
	  */
	 public Runnable rDonothing() {
			Runnable r = new Runnable() {
				@Override
				public void run() {
				}
			};
			return r;
		}
	 
	 protected void onNewIntent(Intent intent) {
		   super.onNewIntent(intent);	
			Log.e("010", "011");
		   // Only an intent whose ABC extra equals 55668 starts a connection here, and
		   // ADFunction.openflag is cleared before connecting, so a second delivery while the flag
		   // is still false does nothing.
		   if (intent.getIntExtra("ABC", 0) == 55668) {
				Log.e("010", "012");
				Log.e("ADFunction" , ADFunction.openflag + " ");
			// Unlike onResume, this path neither sets the service interface nor calls
			// iConsoleConnect.
			if (ADFunction.openflag) {
				ADFunction.openflag = false;
				try {
					Log.e("AAA", "AAA");
					// 取到該次Activity被設定的Intent物件
					Intent intent2 = intent;

					// 自Intent裡得到選擇裝置
					BluetoothDevice device = (BluetoothDevice) intent2
							.getParcelableExtra("the_device_been_choosen");

					mADBluetoothService = new ADBluetoothService();

					// 把Cycling Class需要的BluetoothAdapter和Handler傳遞過去
					mADBluetoothService.SetADBluetoothService(mBluetoothAdapter, mHandler);

					mADBluetoothService.connect(device, mContext);

					// 把ADBluetoothService傳遞給ADFunction
					mADFunction.SetADFunction(mADBluetoothService);
				} catch (IllegalArgumentException error) {
					System.out.println("IllegalArgumentException:"
							+ error.getMessage());
					ShowConnectFailDialog();
				}
			}
			}		   
	 }
		// BLE
		private LeService mService;
		/**
		 * Both are created only on API 18 and up, so below that they stay null.
		 */
		private SrvConnection mConn;
		private Gatt.Listener mListener;

		/**
		 * Adds nothing to the helper beyond the tag string passed to its constructor.
		 */
		class GattListener extends Gatt.ListenerHelper
		{
			GattListener()
			{
				super("ActivityMain");
			}
		}
		
	/**
	 * The cast to LeService.LocalBinder needs the service in this process. The non-null mService
	 * it sets gates the restart after a user disconnect.
	 */
	class SrvConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mService = ((LeService.LocalBinder) service).getService();
			mService.addListener(mListener);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.e("BLE00001", "Gatt Service disconnected");
			mService = null;
		}
	}

	/**
	 * The pre and post hooks are empty; all work is in doInBackground.
	 */
	class LoadDefaultRouteTask extends AsyncTask<Void, String, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads the preload_routes.json asset, parses it with Gson into RouteFavorite objects
			// and stores each one through PathUtil. On IOException nothing is stored.
			AssetManager assets = ADApplication.getAppContext().getAssets();
			InputStream is;
			try {
				is = assets.open("preload_routes.json");
				String default_routes_json = IOUtils.toString(is);
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic type List<RouteFavorite>,
				// which a plain class literal loses to erasure.
				Type listType = new TypeToken<List<RouteFavorite>>() {
				}.getType();
				List<RouteFavorite> favorites = gson.fromJson(
						default_routes_json, listType);

				for (RouteFavorite fav : favorites) {
					PathUtil.storeRouteFavorite(fav);
				}
				// Storage is already done, so clearing the parsed list only releases its entries.
				favorites.clear();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
	
	
}
