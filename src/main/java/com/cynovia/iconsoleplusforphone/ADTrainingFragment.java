/*
 * A training home screen that connects the phone to an exercise console, either over Bluetooth or
 * through a wired ComWire adapter, and enables the four workout buttons while the connection is
 * up. onCreateView wires the connect and disconnect buttons, registers mReceiver for Bluetooth
 * link, headset-plug and custom broadcasts, and starts a route preload when no routes are stored.
 * A Bluetooth device picked in ADDeviceListActivity comes back through onActivityResult, which
 * builds an ADBluetoothService, binds to it through connection and installs it in the static
 * mADFunction; a failure reply from the service arrives on mHandler2. A "READ" broadcast switches
 * the screen to the connected state, and the disconnect paths end in doWhenDisconnect or
 * ShowMsgDialog. Connection state lives in static fields (mADFunction, mADBluetoothService,
 * mHandler, mContext), so every instance of this fragment and any class reading them share one
 * console connection.
 */
package com.cynovia.iconsoleplusforphone;

import android.annotation.SuppressLint;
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
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADComWireAdapter;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADFunction.ServiceState;
import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplusforphone.utils.PathUtil;
import com.cynovia.iconsoleplusforphone.utils.RouteFavorite;
import com.cynovia.iconsoleplusforphone.view.TunelincConnectingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.issc.impl.LeService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ADTrainingFragment extends Fragment {

	private static final String TAG = "ADHomePage";
	/**
	 * D is a compile-time true, so every "if (D)" log in the lifecycle methods runs.
	 */
	private static final boolean D = true;

	/**
	 * This single static instance is the shared connection object: every button, lifecycle method
	 * and broadcast branch below reads its service state and calls iConsoleConnect or
	 * iConsoleDisconnect on it. Being static, it keeps its state after this fragment's view is
	 * destroyed, which is why onCreateView can show the connected state at once.
	 */
	public static ADFunction mADFunction = new ADFunction();
	/**
	 * Recreated in each onCreateView on the main thread and handed to every new ADBluetoothService
	 * in onActivityResult.
	 */
	public static Handler mHandler;
	/**
	 * Request codes that onActivityResult switches on: 1 returns from the device list, 2 returns
	 * from the system enable-Bluetooth prompt.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Stays null until a Bluetooth device is chosen in onActivityResult; the null checks before
	 * stop() and in the reconnect test depend on that.
	 */
	public static ADBluetoothService mADBluetoothService = null;
	Button mQuickStartButton;
	Button mProgramButton;
	Button mWattButton;
	Button mHRCButton;
	ImageView mTabTraining;
	ImageView mTabImageView1;
	ImageView mTabSetting;
	ImageView mTabImageView3;
	ImageView mTabImageView4;
	ImageView mTabTariningImageView;
	ImageView mTabInformation;
	ImageView mLogoImageView;
	Intent mIntent;
	String mMachineTypeString;
	String mUnit;
	BluetoothAdapter mBluetoothAdapter = null;
	Button mBtnNotConnect = null;
	Button mBtnConnected = null;
	String PREFS_NAME = "ProfileData";
	public static RouteFavorite routeFavorite = null;

	/**
	 * Set to the inflated view's context in onCreateView. Besides registering the receiver and
	 * binding the service, it is the lock object that guards mTunelincConnectInfoDialog and
	 * mConnectingDialog.
	 */
	public static Context mContext = null;

	/**
	 * rMessenger talks to the bound ADBluetoothService, and mMessenger wraps mHandler2 so the
	 * service can reply to it.
	 */
	private Messenger rMessenger;
	private Messenger mMessenger;

	/**
	 * Receives replies from the bound service. A StateConnectFail code records the failure and
	 * resets the screen through doWhenDisconnect; any other code falls through to default Handler
	 * handling.
	 */
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ADFunction.ServiceState.StateConnectFail.getValue()) {
				mBLUETOOTH_CONNECT_FAIL = true;
				System.out.println("ADBluetoothService.BLUETOOTH_CONNECT_FAIL");
				if (getActivity() != null && !getActivity().isFinishing()) {

				}
				doWhenDisconnect();
			} else
				super.handleMessage(msg);
		}

	};
	/**
	 * On connect, wraps the binder and immediately sends the registration message; on disconnect,
	 * clears rMessenger and Bind so the next device choice in onActivityResult binds again instead
	 * of calling sendMessage.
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
	 * Sends a StateConnectFail-coded message whose replyTo is mMessenger, so the service has a
	 * handle to report back to mHandler2. If rMessenger is still null (binding not finished)
	 * nothing is sent; onServiceConnected calls this again once the binder arrives. A
	 * RemoteException is only printed.
	 */
	private void sendMessage() {
		Message message = Message.obtain(null,
				ADFunction.ServiceState.StateConnectFail.getValue());
		message.replyTo = mMessenger;
		try {
			if (rMessenger != null) {
				rMessenger.send(message);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True from the moment bindService is called in onActivityResult, which is before
	 * onServiceConnected runs; cleared in onServiceDisconnected and onDestroy.
	 */
	boolean Bind;
	/**
	 * Non-null only while a connecting dialog is on screen; the volume broadcast branch uses that
	 * to decide whether to rebuild it.
	 */
	ProgressDialog mConnectingDialog = null;
	private Activity mActivity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.phone_fragment_training,
				container, false);

		// Stored before any listener is created or the receiver is registered, since all of them
		// use mContext.
		mContext = view.getContext();
		// Keeps the hosting activity's window awake for the whole session, not just while this
		// fragment is visible.
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			String version = getActivity().getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}

		View beta_mark = (View) view.findViewById(R.id.home_beta_mark);

		mBtnNotConnect = (Button) view.findViewById(R.id.btn_not_connect);
		mBtnConnected = (Button) view.findViewById(R.id.btn_connected);
		mLinearLayoutLogo = (ImageView) view
				.findViewById(R.id.imageViewlogo110);
		// The not-connected button opens a chooser with two routes: Bluetooth (bt_btn) or the
		// wired ComWire adapter (tl_btn).
		mBtnNotConnect.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				final Dialog connect_dialog = new Dialog(mContext,
						R.style.TANCStyle);
				connect_dialog.setContentView(R.layout.phone_layout_tunelinc_dialog);
				Button bt_btn = (Button) connect_dialog
						.findViewById(R.id.btn_connect_bluetooth);
				Button tl_btn = (Button) connect_dialog
						.findViewById(R.id.btn_connect_tunelinc);

				bt_btn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// On API level 18 and above, the LE service is started and bound through
						// ADMainActivity.mConn before the classic flow below, passing on the
						// activity intent's USE_FAKE extra (false when absent).
						if (ADMainActivity.currentapiVersion >= 18) {
							boolean fakemode = getActivity().getIntent()
									.getBooleanExtra("USE_FAKE", false);
							Intent i = new Intent(getActivity(),
									LeService.class);
							i.putExtra("USE_FAKE", fakemode);
							getActivity().startService(i);
							getActivity().bindService(
									new Intent(getActivity(), LeService.class),
									ADMainActivity.mConn, Context.BIND_AUTO_CREATE);
						}

						connect_dialog.dismiss();

						// Clears a previous manual disconnect so that Bluetooth-drop and READ
						// broadcasts are acted on again for this new attempt.
						bCancelManually = false;

						// If Bluetooth is off, the user is asked to enable it, and
						// onActivityResult with REQUEST_ENABLE_BT carries on to the device list.
						if (!mBluetoothAdapter.isEnabled()) {
							Intent enableIntent = new Intent(
									BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableIntent,
									REQUEST_ENABLE_BT);
						} else {
							// Not connected: pick a device. Already connected: re-issue
							// iConsoleConnect only when a service exists, connectionStatus is 0
							// and sportStatus is 2, the same test used for REQUEST_ENABLE_BT and
							// ACL_CONNECTED.
							if (mADFunction.getServiceState() != ADFunction.ServiceState.StateConnected) {
								Intent serverIntent = new Intent(mContext,
										ADDeviceListActivity.class);
								startActivityForResult(serverIntent,
										REQUEST_CONNECT_DEVICE);
							} else {
								if (mADBluetoothService != null
										&& mADFunction.getConnectionStatus() == 0
										&& mADFunction.getSportStatus() == 2) {
									mADFunction.iConsoleConnect();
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

						// Locked on mContext because the headset-plug branch of mReceiver and this
						// dialog's cancel listener also read or clear mTunelincConnectInfoDialog.
						synchronized (mContext) {
							AudioManager audioManager = (AudioManager) mContext
									.getSystemService(Context.AUDIO_SERVICE);

							mTunelincConnectInfoDialog = new Dialog(mContext,
									R.style.TANCStyle);
							mTunelincConnectInfoDialog
									.setContentView(R.layout.phone_layout_tunelinc_connection_info_dialog);

							ImageView plug_animation = (ImageView) mTunelincConnectInfoDialog
									.findViewById(R.id.img_plug_tunelinc_animation);
							// Without a wired plug, a looping plug animation is shown and the
							// connect button stays disabled; with one, a still image is shown and
							// the button is enabled. mReceiver keeps both in step as the plug goes
							// in and out while the dialog is open.
							if (!audioManager.isWiredHeadsetOn()) {

								plug_animation
										.setBackgroundResource(R.anim.phone_plug_tunelinc);
								AnimationDrawable frameAnimation = (AnimationDrawable) plug_animation
										.getBackground();
								frameAnimation.start();
							} else {
								plug_animation
										.setBackgroundResource(R.drawable.phone_tunelinc_07);
							}

							Button btn_do_tunelinc_connect = (Button) mTunelincConnectInfoDialog
									.findViewById(R.id.btn_do_tunelinc_connect);
							btn_do_tunelinc_connect
									.setEnabled(audioManager.isWiredHeadsetOn());
							btn_do_tunelinc_connect
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The field is cleared under the lock first, so a
											// later headset-plug broadcast no longer touches the
											// dismissed dialog.
											synchronized (mContext) {
												mTunelincConnectInfoDialog
														.dismiss();
												mTunelincConnectInfoDialog = null;
											}

											// Any earlier adapter is torn down before a new one
											// connects. The interface is switched to ComWire
											// before iConsoleConnect so that connect goes over the
											// wire, then a connecting dialog is shown that a READ
											// or timeout broadcast later dismisses.
											mADFunction
													.disconnectComWireAdapter();

											ADComWireAdapter mADComWireAdapter = new ADComWireAdapter(
													mContext, true);
											mADComWireAdapter.connect();

											mADFunction
													.setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceComWire);
											mADFunction
													.setComWireAdapter(mADComWireAdapter);

											mADFunction.iConsoleConnect();

											showConnectingDialog();
										}
									});

							// Cancelling with the back key clears the field just as the connect
							// button does, so the receiver's null check skips the closed dialog.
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

		// The connected button asks for confirmation, then performs a full manual disconnect and
		// restart.
		mBtnConnected.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(
						mContext);
				mAlertDialog.setMessage(R.string.ok_to_disconnect);

				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// Set before anything is torn down so that the ACL_DISCONNECTED broadcast
						// this causes does not raise the "Console is disconnected!" dialog, and
						// READ no longer switches the screen back to connected.
						bCancelManually = true;

						mADFunction.disconnectComWireAdapter();

						mADFunction.iConsoleDisconnect();
						if (mADBluetoothService != null)
							mADBluetoothService.stop();
						doWhenDisconnect();
						// After resetting the screen, background processes of the package are
						// killed and ExitActivity is started with restartRequested set to 1 and
						// finish=true. setFlags replaces the flags added the line before, so the
						// intent carries only NEW_TASK and CLEAR_TASK. Any exception here, such as
						// getActivity returning null, is swallowed.
						try{
						ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
						manager.killBackgroundProcesses("com.cynovia.iconsoleplusforphone");
						Log.e("GG","EGG");
						com.cynovia.iconsoleplus.ExitActivity.restartRequested=1;
						Intent intentA = new Intent(getActivity(), com.cynovia.iconsoleplus.ExitActivity.class);
			            intentA.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY + Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS + Intent.FLAG_ACTIVITY_CLEAR_TASK);
			            intentA.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK+Intent.FLAG_ACTIVITY_CLEAR_TASK);
			            intentA.putExtra("finish", true);
			            startActivity(intentA);
						}catch(Exception e){}
					}
				};

				mAlertDialog.setNeutralButton(R.string.ok, OkClick);
				mAlertDialog.setNegativeButton(R.string.cancel, null);
				mAlertDialog.setCancelable(false);
				mAlertDialog.show();
				
			}
		});

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Created on the main thread, where onCreateView always runs, so the Bluetooth service
		// posts its callbacks to the UI thread.
		mHandler = new Handler();

		// Three Bluetooth ACL actions, the headset plug action and four custom action strings, all
		// dispatched in mReceiver; onDestroy unregisters the receiver.
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intent.addAction(Intent.ACTION_HEADSET_PLUG);
		intent.addAction("__Comwire__Connection__Timeout__");
		intent.addAction("__Music_Volume_Reachs_Max__");
		intent.addAction("__Sent_Received_Ratio__");
		intent.addAction("READ");
		mContext.registerReceiver(mReceiver, intent);

		// Used both for bindService in onActivityResult and for stopService when disconnecting.
		mIntent = new Intent(mContext, ADBluetoothService.class);

		mQuickStartButton = (Button) view.findViewById(R.id.home_quick_start_button);
		mProgramButton = (Button) view.findViewById(R.id.home_program_button);
		mWattButton = (Button) view.findViewById(R.id.home_watt_button);
		mHRCButton = (Button) view.findViewById(R.id.home_hrc_button);

		// The screen starts from the shared state, so coming back while connected shows the
		// connected button and enabled workouts at once.
		if (mADFunction.getServiceState() != ServiceState.StateConnected) {
			mBtnConnected.setVisibility(View.INVISIBLE);
			mBtnNotConnect.setVisibility(View.VISIBLE);
			mQuickStartButton.setEnabled(false);
			mProgramButton.setEnabled(false);
			mWattButton.setEnabled(false);
			mHRCButton.setEnabled(false);
		} else {
			mBtnConnected.setVisibility(View.VISIBLE);
			mBtnNotConnect.setVisibility(View.INVISIBLE);
			mQuickStartButton.setEnabled(true);
			mProgramButton.setEnabled(true);
			mWattButton.setEnabled(true);
			mHRCButton.setEnabled(true);
			if (ADFunction.ClientID != null) {
				// ClientID is parsed as a decimal index into mLogo, which has 53 entries: "5"
				// selects mLogo[5], the sixth logo, while "53" or above leaves the current image
				// unchanged.
				if (Integer.parseInt(ADFunction.ClientID) < mLogo.length) {
					mLinearLayoutLogo
							.setImageResource(mLogo[Integer
									.parseInt(ADFunction.ClientID)]);
					Log.e("ClinetID", ADFunction.ClientID);
				}
			}
		}

		// Each of the four workout buttons calls iConsoleDisconnect on the shared mADFunction
		// before starting its own activity, then requests a garbage collection.
		mQuickStartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mADFunction.iConsoleDisconnect();

				Intent mIntentADQuickStart = new Intent(mContext,
						ADQuickStart.class);
				startActivity(mIntentADQuickStart);
				System.gc();
			}
		});

		mProgramButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mADFunction.iConsoleDisconnect();

				Intent mIntentADProgramPage = new Intent(mContext,
						ADSelectProgram.class);
				startActivity(mIntentADProgramPage);
				System.gc();
			}
		});

		mWattButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mADFunction.iConsoleDisconnect();

				Intent mIntentADWorkoutSummary = new Intent(mContext,
						ADWattSettingActivity.class);
				startActivity(mIntentADWorkoutSummary);
				System.gc();
			}
		});

		mHRCButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mADFunction.iConsoleDisconnect();

				Intent mIntentADWorkoutSummary = new Intent(mContext,
						ADHRCSettingActivity.class);
				startActivity(mIntentADWorkoutSummary);
				System.gc();
			}
		});

		// Routes are loaded from assets only when none are stored, so a first launch gets the
		// default set and later launches keep the user's routes.
		if (PathUtil.getRouteBriefs().size() == 0)
			new LoadDefaultRouteTask().execute();

		return view;
	}

	public void onBackPressed() {
	}

	@Override
	public void onStart() {
		super.onStart();

		if (D)
			Log.e(TAG, "++ ON START ++");

		// On every start while the shared state is connected, iConsoleConnect is issued again.
		if (mADFunction.getServiceState() == ServiceState.StateConnected) {
			if (mADFunction.getServiceState() == ServiceState.StateConnected)
				mADFunction.iConsoleConnect();
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
	}

	@Override
	public synchronized void onPause() {
		super.onPause();

		if (D)
			Log.e(TAG, "- ON PAUSE -");

	}

	@Override
	public void onStop() {

		super.onStop();
		if (D)
			Log.e(TAG, "-- ON STOP --");

	}

	/**
	 * Unbinding and unregistering happen before super.onDestroy. unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered; any exception is swallowed
	 * here.
	 */
	@Override
	public void onDestroy() {

		if (Bind) {
			mContext.unbindService(connection);
			Bind = false;
		}
		try{
			mContext.unregisterReceiver(mReceiver);
		}catch(Exception e){}
		super.onDestroy();
	}

	/**
	 * Continues the two flows started from the chooser dialog. data is only read under RESULT_OK,
	 * where the device list supplies its extras.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK) {

				boolean b_use_tunelink = data.getExtras().getBoolean(
						ADDeviceListActivity.EXTRA_USE_TUNELINK, false);
				// The device list can ask for the wired path instead. It needs a wired plug;
				// otherwise an error dialog is shown. The break leaves the switch, so the
				// Bluetooth steps below are skipped either way.
				if (b_use_tunelink) {
					AudioManager audioManager = (AudioManager) mContext
							.getSystemService(Context.AUDIO_SERVICE);
					if (audioManager.isWiredHeadsetOn()) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mADFunction.disconnectComWireAdapter();

								ADComWireAdapter mADComWireAdapter = new ADComWireAdapter(
										mContext, true);
								mADComWireAdapter.connect();

								mADFunction
										.setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceComWire);
								mADFunction
										.setComWireAdapter(mADComWireAdapter);

								mADFunction.iConsoleConnect();
							}
						});
					} else {
						AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
								mContext);
						MyAlertDialog.setTitle(R.string.error);
						MyAlertDialog.setMessage("Tunelink is not installed.");

						DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						};

						MyAlertDialog.setNeutralButton(R.string.ok, OkClick);
						MyAlertDialog.setCancelable(false);
						MyAlertDialog.show();
					}
					break;
				}

				// Bluetooth path: drop any ComWire adapter, then bind the service, or, if already
				// bound, just resend the registration message.
				mADFunction.disconnectComWireAdapter();

				if (!Bind) {
					mContext.bindService(mIntent, connection,
							Context.BIND_AUTO_CREATE);
					Bind = true;
				} else {
					sendMessage();
				}

				String address = data.getExtras().getString(
						ADDeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// getRemoteDevice throws IllegalArgumentException for a malformed address, which
				// lands in ShowConnectFailDialog. Otherwise a fresh service replaces
				// mADBluetoothService, and the interface is set to Bluetooth before
				// iConsoleConnect so the connect travels over it.
				try {
					Log.e("AAA", "AAA");
					BluetoothDevice device = mBluetoothAdapter
							.getRemoteDevice(address);
					mADBluetoothService = new ADBluetoothService();
					mADBluetoothService.SetADBluetoothService(mBluetoothAdapter,
							mHandler);
					mADBluetoothService.connect(device, mContext);

					mADFunction.SetADFunction(mADBluetoothService);
					mADFunction
							.setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceBluetooth);

					mADFunction.iConsoleConnect();
				} catch (IllegalArgumentException error) {
					System.out.println("IllegalArgumentException:"
							+ error.getMessage());

					ShowConnectFailDialog();
				}
			}
			break;

		// resultCode is not read here: after the enable prompt returns, a not-connected state
		// opens the device list, and a connected one goes through the usual reconnect test.
		case REQUEST_ENABLE_BT: // When the request to enable Bluetooth returns
			if (mADFunction.getServiceState() != ServiceState.StateConnected) {
				Intent serverIntent = new Intent(mContext,
						ADDeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			} else {
				if (mADBluetoothService != null
						&& mADFunction.getConnectionStatus() == 0
						&& mADFunction.getSportStatus() == 2) {
					mADFunction.iConsoleConnect();
				}
			}
			break;
		}
	}

	/**
	 * The dialog type depends on music stream volume: for example, volume 10 of a maximum of 15
	 * gives the custom connecting dialog, while 15 of 15 gives a plain spinner. The volume-max
	 * broadcast rebuilds the dialog so this choice is made again.
	 */
	protected synchronized void showConnectingDialog() {
		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int max_volume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (volume != max_volume) {
			mConnectingDialog = new TunelincConnectingProgressDialog(mContext);
		} else {
			mConnectingDialog = new ProgressDialog(mContext);

			// Style 0 is ProgressDialog.STYLE_SPINNER.
			mConnectingDialog.setProgressStyle(0);
			mConnectingDialog.setMessage("Connecting...");
		}

		mConnectingDialog.setCancelable(false);
		mConnectingDialog.setIndeterminate(true);
		mConnectingDialog.show();
	}

	/**
	 * Does nothing when no dialog is showing, so READ and the timeout branch can call it
	 * unconditionally.
	 */
	protected synchronized void dismissConnectingDialog() {
		if (mConnectingDialog != null) {
			synchronized (mContext) {
				mConnectingDialog.dismiss();
				mConnectingDialog = null;
			}
		}
	}

	private boolean mBLUETOOTH_CONNECT_FAIL;
	/**
	 * ShowConnectFailDialog assigns this field and its OK button resets it, so while that
	 * dialog is open, neither ShowConnectFailDialog nor ShowMsgDialog shows anything.
	 * ShowMsgDialog builds into a local of the same name and leaves this field untouched.
	 */
	private AlertDialog.Builder mAlertDialog = null;

	/**
	 * Receives Bluetooth ACL changes, headset plug events, Tunelinc
	 * connection notifications and the console "READ" broadcast.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Each branch matches one registered action; the three Bluetooth branches act only when
		// the ComWire interface is not in use, so a wired session ignores Bluetooth link events.
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				if (mADFunction != null && !mADFunction.isComWire()) {
					System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
					
				}
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				// An unexpected Bluetooth drop, meaning no manual disconnect was requested,
				// disconnects the console and shows the disconnected dialog.
				if (mADFunction != null && !mADFunction.isComWire()) {
					if (!bCancelManually) {
						System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECTED");
						mADFunction.iConsoleDisconnect();
						ShowMsgDialog();
					}
				}
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				// When a Bluetooth link comes up again, the console is reconnected under the same
				// connectionStatus 0 and sportStatus 2 test used by the chooser.
				if (mADFunction != null && !mADFunction.isComWire()) {
					if (mADBluetoothService != null
							&& mADFunction.getConnectionStatus() == 0
							&& mADFunction.getSportStatus() == 2) {
						mADFunction.iConsoleConnect();
					}
				}
			} else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				if (mTunelincConnectInfoDialog != null) {
					synchronized (mContext) {
						Button btn_do_tunelinc_connect = (Button) mTunelincConnectInfoDialog
								.findViewById(R.id.btn_do_tunelinc_connect);
						ImageView plug_animation = (ImageView) mTunelincConnectInfoDialog
								.findViewById(R.id.img_plug_tunelinc_animation);

						// A "state" of 0, or no state extra at all, counts as unplugged: the
						// connect button is disabled and the animation restarts if it is not
						// already running. Any other value enables the button and swaps in the
						// still image.
						if (intent.getIntExtra("state", 0) == 0) {
							btn_do_tunelinc_connect.setEnabled(false);
							plug_animation
									.setBackgroundResource(R.anim.phone_plug_tunelinc);
							AnimationDrawable frameAnimation = (AnimationDrawable) plug_animation
									.getBackground();
							if (!frameAnimation.isRunning()) {
								frameAnimation.start();
							}
						} else {
							btn_do_tunelinc_connect.setEnabled(true);
							AnimationDrawable frameAnimation = (AnimationDrawable) plug_animation
									.getBackground();
							if (frameAnimation.isRunning()) {
								frameAnimation.stop();
							}
							plug_animation
									.setBackgroundResource(R.drawable.phone_tunelinc_07);
						}
					}
				}

				// While a ComWire connection is still in StateConnecting, plugging in (state 1)
				// starts the wire communication and unplugging stops it.
				if (mADFunction.getServiceState() == ServiceState.StateConnecting
						&& mADFunction.isComWire()) {
					if (intent.getIntExtra("state", 0) == 1) {
						mADFunction.startComwireComm();
					} else {
						mADFunction.stopComwireComm();
					}
				}

				if (intent.getIntExtra("state", 0) == 1) {
					if (mADFunction.isComWire()) {

					}
				}
			} else if ("__Comwire__Connection__Timeout__".equals(action)) {
				// A wired connection timeout closes the connecting dialog, drops the adapter and
				// the console connection, resets the screen and then reports the disconnect.
				dismissConnectingDialog();
				mADFunction.disconnectComWireAdapter();
				mADFunction.iConsoleDisconnect();
				doWhenDisconnect();
				ShowMsgDialog();
			} else if ("__Music_Volume_Reachs_Max__"
					.equals(action)) {
				// Acts only while a connecting dialog is shown; rebuilding it makes
				// showConnectingDialog re-check the volume, which is now at maximum, so the plain
				// spinner replaces the custom dialog.
				if (mConnectingDialog != null) {
					dismissConnectingDialog();
					showConnectingDialog();
				}
			} else if ("__Sent_Received_Ratio__"
					.equals(action)) {

				// The ratio defaults to 0 and is shown with two decimals in the default locale;
				// for example, 0.8567 is shown as "0.86".
				double ratio = intent.getDoubleExtra("ratio", 0);
				View v = getView();
				TextView tv = (TextView) v.findViewById(R.id.home_ratio);
				tv.setText(String.format("%.2f", ratio));
			}
			else if(action.equals("READ")){
				// The screen switches to connected only once: when no manual disconnect is
				// pending, the not-connected button is still visible and connectionStatus is 1.
				// After that, every READ only refreshes the logo from ClientID, with the same
				// bound check as onCreateView.
				if(!bCancelManually){
					if (mBtnNotConnect.getVisibility() == View.VISIBLE) {

						if (mADFunction.getConnectionStatus() == 1) {
							if (ADFunction.ClientID != null) {
								if (Integer.parseInt(ADFunction.ClientID) < mLogo.length) {
									mLinearLayoutLogo
											.setImageResource(mLogo[Integer
													.parseInt(ADFunction.ClientID)]);
									Log.e("ClinetID", ADFunction.ClientID);
								}
							}
							mBtnConnected.setVisibility(View.VISIBLE);
							mBtnNotConnect.setVisibility(View.INVISIBLE);
							dismissConnectingDialog();
							mQuickStartButton.setEnabled(true);
							mProgramButton.setEnabled(true);
							mWattButton.setEnabled(true);
							mHRCButton.setEnabled(true);
						}
					}
				}
				if (ADFunction.ClientID != null) {
					if (Integer.parseInt(ADFunction.ClientID) < mLogo.length) {
						mLinearLayoutLogo
								.setImageResource(mLogo[Integer
										.parseInt(ADFunction.ClientID)]);
					}
				}
			}

		}
	};
	/**
	 * Assigned in onCreateView; it shows the ClientID logo while connected and is reset to
	 * phone_logo_icon on disconnect.
	 */
	private ImageView mLinearLayoutLogo;
	// Logo per client ID reported by the console
	int[] mLogo = { R.drawable.logo_iconsole_tablet_1280x800,
			R.drawable.logo_dkn_tablet_1280x800,
			R.drawable.logo_client02,
			R.drawable.logo_dkn_tablet_1280x800,
			R.drawable.logo_bremshey_tablet_1280x800,
			R.drawable.logo_sportop_tablet_1280x800,
			R.drawable.logo_cardiostrong_tablet_1280x800,
			R.drawable.dialogstyle,
			R.drawable.logo_eun_sung_tablet_1280x800,
			R.drawable.dialogstyle,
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
			R.drawable.logo_client14,
			R.drawable.logo_client15,
			R.drawable.newlogo,
			R.drawable.logo_client17,
			R.drawable.logo_client18,
			R.drawable.logo_client19,
			R.drawable.dialogstyle,
			R.drawable.client1b,
			R.drawable.client1c,
			R.drawable.client1d,
			R.drawable.clip_ict,
			R.drawable.logo1f,
			R.drawable.cm0x20,
			R.drawable.cm0x21,
			R.drawable.cm0x22,
			R.drawable.cm0x23,
			R.drawable.cm0x24,
			R.drawable.cm68,
			R.drawable.cm26nx,
			R.drawable.cm69,
			R.drawable.logo_iconsole_tablet_1280x800,
			R.drawable.cm29nx,
			R.drawable.logo_iconsole_tablet_1280x800,
			R.drawable.cm2bnw,
			R.drawable.cm2cvn,
			R.drawable.newl2d,
			R.drawable.logo_iconsole_tablet_1280x800,
			R.drawable.logo_iconsole_tablet_1280x800,
			R.drawable.cxm30c,
			R.drawable.logo_iconsole_tablet_1280x800,
			R.drawable.ene0x32,
			R.drawable.sb33,
			R.drawable.sb34
	};
	/**
	 * mTunelincConnectInfoDialog is non-null only while the plug-in dialog from the chooser is
	 * open.
	 */
	Dialog mTunelincConnectInfoDialog = null, mTunelincConnectingDialog = null;
	/**
	 * True after the user confirms a disconnect, false again once either connect option is chosen;
	 * it suppresses the Bluetooth-drop dialog and the READ switch to connected.
	 */
	boolean bCancelManually = false;

	/**
	 * Shown only while the activity is alive and no connect-fail dialog is open. The Bluetooth
	 * service is stopped at once, and OK resets the screen, stops the service and restarts through
	 * ExitActivity, with the same flags and exception swallowing as the manual disconnect.
	 */
	private void ShowMsgDialog() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (mAlertDialog == null) {
				if (mADBluetoothService != null)
					mADBluetoothService.stop();
				AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(
						mContext);
				mAlertDialog.setTitle(R.string.warning);
				mAlertDialog.setMessage("Console is disconnected!");

				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {

					@SuppressLint("InlinedApi")
					public void onClick(DialogInterface dialog, int which) {
						mLinearLayoutLogo.setImageResource(R.drawable.phone_logo_icon);
						mQuickStartButton.setEnabled(false);
						mProgramButton.setEnabled(false);
						mWattButton.setEnabled(false);
						mHRCButton.setEnabled(false);
						mBtnConnected.setVisibility(View.INVISIBLE);
						mBtnNotConnect.setVisibility(View.VISIBLE);
						mIntent = new Intent(mContext, ADBluetoothService.class);
						mContext.stopService(mIntent);
						try{
						ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
						manager.killBackgroundProcesses("com.cynovia.iconsoleplusforphone");
						Log.e("GG","EGG");
						com.cynovia.iconsoleplus.ExitActivity.restartRequested=1;
						Intent intentA = new Intent(getActivity(), com.cynovia.iconsoleplus.ExitActivity.class);
			            intentA.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY + Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS + Intent.FLAG_ACTIVITY_CLEAR_TASK);
			            intentA.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK+Intent.FLAG_ACTIVITY_CLEAR_TASK);
			            intentA.putExtra("finish", true);
			            startActivity(intentA);
						}catch(Exception e){}
					}


				};

				mAlertDialog.setNeutralButton(R.string.ok, OkClick);
				mAlertDialog.setCancelable(false);
				mAlertDialog.show();
			}
		}
	}

	/**
	 * Reached when getRemoteDevice rejects the chosen address; OK clears mAlertDialog so a later
	 * failure or disconnect can show a dialog again.
	 */
	private void ShowConnectFailDialog() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (mAlertDialog == null) {
				mAlertDialog = new AlertDialog.Builder(mContext);
				mAlertDialog.setTitle(R.string.warning);
				mAlertDialog.setMessage("Connection fail!");

				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						mAlertDialog = null;
					}
				};

				mAlertDialog.setNeutralButton(R.string.ok, OkClick);
				mAlertDialog.setCancelable(false);
				mAlertDialog.show();
			}
		}
	}

	/**
	 * Puts the screen back to the not-connected state and stops ADBluetoothService only when the
	 * Bluetooth interface is in use. The ComWire adapter is left to callers, which drop it
	 * themselves before calling this.
	 */
	private void doWhenDisconnect() {
		mLinearLayoutLogo.setImageResource(R.drawable.phone_logo_icon);
		
		mQuickStartButton.setEnabled(false);
		mProgramButton.setEnabled(false);
		mWattButton.setEnabled(false);
		mHRCButton.setEnabled(false);

		
		mBtnConnected.setVisibility(View.INVISIBLE);
		mBtnNotConnect.setVisibility(View.VISIBLE);

		if (mADFunction.getServiceInterface() == ADFunction.ServiceInterface.ServiceInterfaceBluetooth) {
			mIntent = new Intent(mContext, ADBluetoothService.class);
			mContext.stopService(mIntent);
		}

		
	}
	/**
	 * Reads preload_routes.json through the application context, so it does not depend on this
	 * fragment's view, then parses it with Gson and stores each route through PathUtil off the
	 * main thread. An IOException is only printed, and closeQuietly closes the stream even when
	 * open failed and the stream is still null.
	 */
	class LoadDefaultRouteTask extends AsyncTask<Void, String, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			AssetManager assetManager = ADApplication.getAppContext().getAssets();

			InputStream inputStream = null;
			try {
				inputStream = assetManager.open("preload_routes.json");
				String default_routes_json = IOUtils.toString(inputStream);
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic type List<RouteFavorite>, so
				// Gson builds RouteFavorite elements rather than generic maps.
				Type listType = new TypeToken<List<RouteFavorite>>() {
				}.getType();
				List<RouteFavorite> defaultList = gson.fromJson(default_routes_json, listType);
				for (RouteFavorite i : defaultList) {
					PathUtil.storeRouteFavorite(i);
				}

				defaultList.clear();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {

		}

		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected void onPreExecute() {

		}
	}
}
