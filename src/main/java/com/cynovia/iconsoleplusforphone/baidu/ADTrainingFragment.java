/*
 * Shows the home screen that connects to a console over Bluetooth or over a wired audio-jack
 * (ComWire) adapter and, once connected, opens the quick start, program, watt and HRC screens. All
 * connection work goes through the shared static mADFunction. A broadcast receiver registered in
 * onCreateView and removed in onDestroy turns ACL, headset-plug and console broadcasts into UI
 * changes, and mHandler2 handles StateConnectFail messages that arrive through a Messenger from
 * the bound ADBluetoothService. Connect buttons, onActivityResult and the receiver share the same
 * button toggles and the bCancelManually flag. When the stores are empty, it also seeds route
 * favorites from a bundled JSON asset and saves the device ID in preferences.
 */
package com.cynovia.iconsoleplusforphone.baidu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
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
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADComWireAdapter;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplusforphone.ADDeviceListActivity;
import com.cynovia.iconsoleplusforphone.ADHRCSettingActivity;
import com.cynovia.iconsoleplusforphone.ADQuickStart;
import com.cynovia.iconsoleplusforphone.ADSelectProgram;
import com.cynovia.iconsoleplusforphone.ADWattSettingActivity;
import com.cynovia.iconsoleplusforphone.R;
import com.cynovia.iconsoleplusforphone.view.TunelincConnectingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Holds no connection of its own: the console link lives in the static mADFunction and
 * mADBluetoothService, so it outlives any one fragment instance and is visible to any code that
 * references these fields.
 */
@TargetApi(9)
public class ADTrainingFragment extends Fragment {
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    // Debugging
    private static final String TAG = "ADHomePage";
    /**
     * Switch for the lifecycle logging in onStart, onPause, onStop and onActivityResult.
     */
    private static final boolean D = true;

    /**
     * Single shared entry point for connect, disconnect, status queries and the choice between the
     * Bluetooth and ComWire interfaces; it is created once with the class and never reset here.
     */
    public static ADFunction mADFunction = new ADFunction();
    /**
     * Replaced with a new instance on every Bluetooth device pick in onActivityResult, so it
     * always refers to the most recently chosen device.
     */
    public static ADBluetoothService mADBluetoothService = null;
    public static RouteFavorite routeFavorite = null;

    /**
     * Intent for ADBluetoothService, used both to bind in onActivityResult and to stop the service
     * on disconnect.
     */
    Intent mIntent;
    // Local Bluetooth adapter
    BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Plain main-thread handler passed to each new ADBluetoothService; it overrides nothing, so it
     * adds no message handling of its own here.
     */
    Handler mHandler;

    /**
     * Only one of these two buttons is visible at a time: "not connected" opens the connect
     * choice, and "connected" offers to disconnect.
     */
    Button mBtnNotConnect = null;
    Button mBtnConnected = null;

    Button mQuickStartButton;
    Button mProgramButton;

    ImageView mTabImageView1;
    ImageView mTabImageView3;
    ImageView mTabImageView4;
    ImageView mTabInformation;
    ImageView mTabSetting;
    ImageView mTabTraining;
    ImageView mTabTariningImageView;
    Button mWattButton;
    Button mHRCButton;

    ImageView mLogoImageView;
    private LinearLayout mLinearLayoutLogo;

    String mMachineTypeString;
    String mUnit;

    String PREFS_NAME = "ProfileData";
    /**
     * Logo backgrounds indexed by the numeric ADFunction.ClientID; there are 29 entries, so IDs 0
     * to 28 pick a logo and larger IDs leave the current background. For example, "28" selects the
     * last entry and "29" fails the length check.
     */
    int[] mLogo = { R.drawable.logo_iconsole_tablet_1280x800, R.drawable.logo_dkn_tablet_1280x800, R.drawable.logo_client02, R.drawable.logo_dkn_tablet_1280x800,
            R.drawable.logo_bremshey_tablet_1280x800, R.drawable.logo_sportop_tablet_1280x800, R.drawable.logo_cardiostrong_tablet_1280x800, R.drawable.dialogstyle,
            R.drawable.dialogstyle, R.drawable.dialogstyle, R.drawable.logo_aibi_tablet_1280x800, R.drawable.logo_peak_fitness_tablet_1280x800,
            R.drawable.logo_body_tablet_1280x800, R.drawable.logo_flow_fitness_tablet_1280x800, R.drawable.logo_iconsole_tablet_1280x800,
            R.drawable.logo_flow_fitness_tablet_1280x800, R.drawable.logo_flow_fitness_tablet_1280x800, R.drawable.logo_sportop_tablet_1280x800,
            R.drawable.logo_aibi_tablet_1280x800, R.drawable.logo_flow_fitness_tablet_1280x800, R.drawable.logo_client14, R.drawable.logo_client15,
            R.drawable.newlogo, R.drawable.logo_client17, R.drawable.logo_client18, R.drawable.logo_client19, R.drawable.dialogstyle, R.drawable.dialogstyle,
            R.drawable.dialogstyle

    };

    public Context mContext = null;
    private Activity mActivity = null;
    private Messenger mMessenger;
    private Messenger rMessenger;
    /**
     * Holds the builder of the "Connection fail!" dialog while it is open. Both
     * ShowConnectFailDialog and ShowMsgDialog show nothing while this is non-null, and its OK
     * button clears it.
     */
    private AlertDialog.Builder mAlertDialog = null;
    private boolean mBLUETOOTH_CONNECT_FAIL = false;

    /**
     * Prompt to plug in the audio-jack adapter. It is read by the headset-plug broadcast and
     * written by click and cancel listeners, so every access locks on mContext.
     */
    Dialog mTunelincConnectInfoDialog = null;
    Dialog mTunelincConnectingDialog = null;

    /**
     * True after the user confirms a disconnect, and false again once they start a new connection.
     * While true, an ACL disconnect shows no warning and READ broadcasts do not flip the UI to
     * connected.
     */
    boolean bCancelManually = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only StateConnectFail is acted on: it resets the screen to the disconnected layout.
            // Every other message falls through to the default Handler behaviour.
            if (msg.what == ADFunction.ServiceState.StateConnectFail.getValue()) {
                mBLUETOOTH_CONNECT_FAIL = true;
                System.out.println("ADBluetoothService.BLUETOOTH_CONNECT_FAIL");
                if (null != getActivity()) {
                    if (getActivity().isFinishing()) {

                    }
                }
                doWhenDisconnect();
            }
            else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Sends a StateConnectFail-coded message to the bound service with replyTo set to mMessenger,
     * so any reply reaches mHandler2. Nothing is sent until onServiceConnected has set rMessenger.
     */
    private void sendMessage() {
        Message message = Message.obtain(null, ADFunction.ServiceState.StateConnectFail.getValue());
        message.replyTo = mMessenger;
        try {
            if (null != rMessenger) {
                rMessenger.send(message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    };

    /**
     * When the binding comes up, builds both Messengers and sends the first message at once. When
     * the service drops, clears rMessenger and Bind so the next device pick binds again instead of
     * sending.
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
     * Set just before bindService and cleared on service loss or in onDestroy; it decides between
     * binding and just sending a message on a Bluetooth pick.
     */
    boolean Bind = false;

    ProgressDialog mConnectingDialog = null;

    /**
     * Drives the connection UI from system and console broadcasts. The actions it sees are the
     * ones added to the filter in onCreateView.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                if (mADFunction != null && !mADFunction.isComWire()) {
                    System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // Only an unexpected Bluetooth drop counts here: ComWire sessions and disconnects
                // the user confirmed are ignored. Otherwise the console link is closed and the
                // warning dialog is offered.
                if (mADFunction != null && !mADFunction.isComWire() && !bCancelManually) {
                    System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECTED");
                    mADFunction.iConsoleDisconnect();
                    ShowMsgDialog();
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                // Reconnects automatically when a Bluetooth link returns, using the same status
                // checks (connection status 0 and sport status 2) as the Bluetooth button does
                // when a connection is already up.
                if (mADFunction != null && !mADFunction.isComWire() && mADBluetoothService != null && mADFunction.getConnectionStatus() == 0
                        && mADFunction.getSportStatus() == 2) {
                    mADFunction.iConsoleConnect();
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // Keeps the plug-in prompt in step with the jack. A "state" of 0 means unplugged:
                // the connect button is disabled and the plug animation runs. Any other state
                // enables the button and shows the still frame.
                if (null != mTunelincConnectInfoDialog) {
                    synchronized (mContext) {
                        Button btn = (Button) mTunelincConnectInfoDialog.findViewById(R.id.btn_do_tunelinc_connect);
                        ImageView plug_animation = (ImageView) mTunelincConnectInfoDialog.findViewById(R.id.img_plug_tunelinc_animation);
                        if (intent.getIntExtra("state", 0) == 0) {
                            btn.setEnabled(false);
                            plug_animation.setBackgroundResource(R.anim.phone_plug_tunelinc);
                            AnimationDrawable frameAnimation = (AnimationDrawable) plug_animation.getBackground();
                            if (!frameAnimation.isRunning()) {
                                frameAnimation.start();
                            }
                        } else {
                            btn.setEnabled(true);
                            AnimationDrawable frameAnimation = (AnimationDrawable) plug_animation.getBackground();
                            if (frameAnimation.isRunning()) {
                                frameAnimation.stop();
                            }
                            plug_animation.setBackgroundResource(R.drawable.phone_tunelinc_07);
                        }
                    }
                }
                // While a ComWire connection is still being set up, plugging in starts the
                // adapter's communication and unplugging stops it.
                if (mADFunction.getServiceState() == ADFunction.ServiceState.StateConnecting && mADFunction.isComWire()) {
                    if (intent.getIntExtra("state", 0) == 1) {
                        mADFunction.startComwireComm();
                    } else {
                        mADFunction.stopComwireComm();
                    }
                }
                if (intent.getIntExtra("state", 0) == 1) { // Plugged In
                    boolean mComwireConnected = mADFunction.isComWire();
                    if (mComwireConnected) {

                    }
                }
            } else if ("__Comwire__Connection__Timeout__".equals(action)) {
                dismissConnectingDialog();
                mADFunction.disconnectComWireAdapter();
                mADFunction.iConsoleDisconnect();
                doWhenDisconnect();

                ShowMsgDialog();
            } else if ("__Music_Volume_Reachs_Max__".equals(action)) {
                // Reopens the connecting dialog only if one is open. Since volume is now at its
                // maximum, showConnectingDialog picks the plain "Connecting..." spinner this time.
                if (null != mConnectingDialog) {
                    dismissConnectingDialog();
                    showConnectingDialog();
                }
            } else if ("__Sent_Received_Ratio__".equals(action)) {
                // Shows the ratio with two decimals in the default locale, so 0.8333 appears as
                // "0.83"; a missing extra shows "0.00".
                double ratio = intent.getDoubleExtra("ratio", 0);
                TextView tv = (TextView)getView().findViewById(R.id.home_ratio);
                tv.setText(String.format("%.2f", ratio));
            } else if (action.equals("READ")) {
                // Switches to the connected layout only once: the "not connected" button must
                // still be visible, the console must report connection status 1, and the user must
                // not have cancelled. It then applies the client logo and enables the workout
                // buttons.
                if (false == bCancelManually && View.VISIBLE == mBtnNotConnect.getVisibility() && mADFunction.getConnectionStatus() == 1) {
                    if (null != ADFunction.ClientID && Integer.parseInt(ADFunction.ClientID) < mLogo.length) {
                        mLinearLayoutLogo.setBackgroundResource(mLogo[Integer.parseInt(ADFunction.ClientID)]);
                        Log.e("ClinetID", ADFunction.ClientID);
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
    };

    @Override
    @TargetApi(9)
    @SuppressLint({ "InlinedApi", "NewApi" })
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks the host activity to portrait and keeps the screen on for as long as the window
        // shows this fragment.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        /* Inflate the layout for this fragment */
        View view = inflater.inflate(R.layout.phone_fragment_training, container, false);
        mContext = view.getContext();

        Window window = getActivity().getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String version = "";
        try {
            // If the package lookup fails, version stays an empty string.
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        view.findViewById(R.id.home_beta_mark);
        version.startsWith("2.0beta");

        mBtnNotConnect = (Button) view.findViewById(R.id.btn_not_connect);
        mBtnConnected = (Button) view.findViewById(R.id.btn_connected);
        mLinearLayoutLogo = (LinearLayout) view.findViewById(R.id.linearLayout_logo);

        mBtnNotConnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Lets the user choose between Bluetooth and the audio-jack adapter; each choice
                // dismisses this dialog first and clears bCancelManually.
                final Dialog connect_dialog = new Dialog(mContext, R.style.TANCStyle);
                connect_dialog.setContentView(R.layout.phone_layout_tunelinc_dialog);

                Button bt_btn = (Button) connect_dialog.findViewById(R.id.btn_connect_bluetooth);
                Button tl_btn = (Button) connect_dialog.findViewById(R.id.btn_connect_tunelinc);

                bt_btn.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        connect_dialog.dismiss();

                        bCancelManually = false;

                        // With Bluetooth off, only the enable request is started. onActivityResult
                        // handles only REQUEST_CONNECT_DEVICE, so after enabling, the user taps
                        // again to reach the device list.
                        if (!mBluetoothAdapter.isEnabled()) {
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                        } else {
                            // The device list opens only when the service is not connected;
                            // otherwise only the console session is restarted, under the same
                            // status checks as the ACL_CONNECTED broadcast.
                            if (mADFunction.getServiceState() != ADFunction.ServiceState.StateConnected) {
                                Intent serverIntent = new Intent(mContext, ADDeviceListActivity.class);
                                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                            } else {
                                if (mADBluetoothService != null && mADFunction.getConnectionStatus() == 0 && mADFunction.getSportStatus() == 2) {
                                    mADFunction.iConsoleConnect();
                                }
                            }
                        }
                    }
                });

                tl_btn.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        connect_dialog.dismiss();

                        bCancelManually = false;

                        synchronized (mContext) {
                            // The connect button starts enabled only when a wired headset, meaning
                            // the adapter, is already plugged in. Otherwise the plug animation
                            // prompts for it, and the headset-plug broadcast later enables the
                            // button.
                            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                            mTunelincConnectInfoDialog = new Dialog(mContext, R.style.TANCStyle);
                            mTunelincConnectInfoDialog.setContentView(R.layout.phone_layout_tunelinc_connection_info_dialog);

                            ImageView plug_animation = (ImageView) mTunelincConnectInfoDialog.findViewById(R.id.img_plug_tunelinc_animation);
                            if (false == audioManager.isWiredHeadsetOn()) {
                                plug_animation.setBackgroundResource(R.anim.phone_plug_tunelinc);
                                AnimationDrawable frameAnimation = (AnimationDrawable) plug_animation.getBackground();
                                frameAnimation.start();
                            } else {
                                plug_animation.setBackgroundResource(R.drawable.phone_tunelinc_07);
                            }

                            Button btn_do_tunelinc_connect = (Button) mTunelincConnectInfoDialog.findViewById(R.id.btn_do_tunelinc_connect);
                            btn_do_tunelinc_connect.setEnabled(audioManager.isWiredHeadsetOn());
                            btn_do_tunelinc_connect.setOnClickListener(new android.view.View.OnClickListener() {
                                public void onClick(View v) {
                                    // Clears the prompt under the same lock the receiver uses, so
                                    // the receiver never updates a dismissed dialog.
                                    synchronized (mContext) {
                                        mTunelincConnectInfoDialog.dismiss();
                                        mTunelincConnectInfoDialog = null;
                                    }
                                    // Drops any earlier ComWire adapter before building the new
                                    // one. The new adapter is connected, installed as the ComWire
                                    // interface, and the console session started, and only then
                                    // does the spinner appear.
                                    mADFunction.disconnectComWireAdapter();
                                    ADComWireAdapter adapter = new ADComWireAdapter(mContext, true);
                                    adapter.connect();
                                    mADFunction.setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceComWire);
                                    mADFunction.setComWireAdapter(adapter);
                                    mADFunction.iConsoleConnect();
                                    showConnectingDialog();
                                }
                            });
                            // Back or an outside tap also clears the field so the headset-plug
                            // broadcast stops updating the dialog.
                            mTunelincConnectInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface arg0) {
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

        mBtnConnected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // This local builder leaves the mAlertDialog field untouched, so the disconnect
                // prompt does not block the warning dialogs.
                AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext);
                mAlertDialog.setMessage("OK to disconnect!");
                DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Flags the disconnect as user-initiated before tearing down, so the
                        // ACL_DISCONNECTED broadcast that follows shows no warning. It then closes
                        // both transports and resets the screen.
                        bCancelManually = true;
                        mADFunction.disconnectComWireAdapter();
                        mADFunction.iConsoleDisconnect();
                        if (mADBluetoothService != null) {
                            mADBluetoothService.stop();
                        }
                        doWhenDisconnect();
                    }
                };
                mAlertDialog.setNeutralButton("OK", OkClick);
                mAlertDialog.setNegativeButton("Cancel", null);
                mAlertDialog.setCancelable(false);
                mAlertDialog.show();
            }

        });


        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mHandler = new Handler();

        // The custom actions are plain strings and must match exactly what the console code
        // broadcasts.
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intent.addAction(Intent.ACTION_HEADSET_PLUG);
        intent.addAction("__Comwire__Connection__Timeout__");
        intent.addAction("__Music_Volume_Reachs_Max__");
        intent.addAction("__Sent_Received_Ratio__");
        intent.addAction("READ");

        // Register for connection, headset and console broadcasts
        mContext.registerReceiver(mReceiver, intent);

        // Built once here for binding; ShowMsgDialog and doWhenDisconnect rebuild it before
        // stopping the service.
        mIntent = new Intent(mContext, ADBluetoothService.class);

        mQuickStartButton = (Button) view.findViewById(R.id.home_quick_start_button);
        mProgramButton = (Button) view.findViewById(R.id.home_program_button);
        mWattButton = (Button) view.findViewById(R.id.home_watt_button);
        mHRCButton = (Button) view.findViewById(R.id.home_hrc_button);

        // Sets the starting layout from the shared service state, so a fragment recreated while
        // connected shows the connected buttons and logo at once.
        if (mADFunction.getServiceState() != ADFunction.ServiceState.StateConnected) {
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


            if (null != ADFunction.ClientID && Integer.parseInt(ADFunction.ClientID) < mLogo.length) {
                mLinearLayoutLogo.setBackgroundResource(mLogo[Integer.parseInt(ADFunction.ClientID)]);
                Log.e("ClinetID", ADFunction.ClientID);
            }
        }

        mQuickStartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Each workout button closes the console session, opens its screen and finishes
                // the host activity, so the user leaves this screen behind.
                mADFunction.iConsoleDisconnect();
                Intent mIntentADQuickStart = new Intent(mContext, ADQuickStart.class);
                startActivity(mIntentADQuickStart);
                getActivity().finish();
                System.gc();

            }

        });

        mProgramButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                mADFunction.iConsoleDisconnect();
                Intent mIntentADProgramPage = new Intent(mContext, ADSelectProgram.class);
                startActivity(mIntentADProgramPage);
                getActivity().finish();
                System.gc();

            }

        });

        mWattButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                mADFunction.iConsoleDisconnect();
                Intent mIntentADWorkoutSummary = new Intent(mContext, ADWattSettingActivity.class);
                startActivity(mIntentADWorkoutSummary);
                getActivity().finish();
                System.gc();
            }
        });

        mHRCButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                mADFunction.iConsoleDisconnect();
                Intent mIntentADWorkoutSummary = new Intent(mContext, ADHRCSettingActivity.class);
                startActivity(mIntentADWorkoutSummary);
                getActivity().finish();
                System.gc();
            }
        });

        // Seeds the bundled route favorites only when no route briefs are stored, so the asset is
        // loaded once per empty store. The load runs off the UI thread.
        if (PathUtil.getRouteBriefs().size() == 0) {
            new LoadDefaultRouteTask().execute();
        }

        SharedPreferences settings = mContext.getSharedPreferences("cy_setting", Context.MODE_PRIVATE);
        // Reads the device ID only the first time and caches it under "imei" in the private
        // "cy_setting" preferences; commit writes synchronously.
        if (settings.getString("imei", null) == null) {
            TelephonyManager c = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = c.getDeviceId();
            settings.edit().putString("imei", imei).commit();

        }
        return view;
    }

    public void onBackPressed() {

    }

    /**
     * Background loader for the default routes; only doInBackground does any work.
     */
    class LoadDefaultRouteTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Reads the asset through the application context, so the load does not depend on this
            // fragment still being attached.
            AssetManager assets = ADApplication.getAppContext().getAssets();
            InputStream is = null;
            try {
                is = assets.open("preload_routes.json");
                String default_routes_json = IOUtils.toString(is);

                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<RouteFavorite> type, so
                // Gson builds RouteFavorite objects rather than untyped maps.
                Type listType = new TypeToken<List<RouteFavorite>>() {
                }.getType();
                List<RouteFavorite> favorites = gson.fromJson(default_routes_json, listType);

                // Each parsed favorite is stored through PathUtil in file order; an I/O failure is
                // only logged, and closeQuietly also accepts a stream that never opened.
                for (RouteFavorite fav : favorites) {
                    PathUtil.storeRouteFavorite(fav);
                }

                favorites.clear();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(is);
            }

            return null;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (D)
            Log.e(TAG, "++ ON START ++");
        // On every start with the service connected, the console session is started again, since
        // the workout buttons end it before leaving.
        if (mADFunction.getServiceState() == ADFunction.ServiceState.StateConnected) {
            if (mADFunction.getServiceState() == ADFunction.ServiceState.StateConnected) {
                mADFunction.iConsoleConnect();
            }
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();

    }

    /**
     * Builds a fresh Bluetooth service with the plain handler, connects it to the fixed address
     * shown, and hands it to mADFunction, as the device-pick path in onActivityResult does.
     */
    private void setupChat() {
        Log.d(TAG, "setupChat()");

        mADBluetoothService = new ADBluetoothService();
        mADBluetoothService.SetADBluetoothService(mBluetoothAdapter, mHandler);

        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice("00:00:5E:00:53:01");
        mADBluetoothService.connect(device, mContext);

        mADFunction.SetADFunction(mADBluetoothService);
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

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateView, and unbinds only if a bind was made.
        mContext.unregisterReceiver(mReceiver);
        if (Bind) {
            mContext.unbindService(connection);
            Bind = false;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (D)
            Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE:
            if (resultCode == Activity.RESULT_OK) {
                // The device list can instead ask for the audio-jack adapter; that path needs a
                // plugged-in wired headset and shows an error otherwise.
                boolean b_use_tunelink = data.getExtras().getBoolean(ADDeviceListActivity.EXTRA_USE_TUNELINK, false);
                if (b_use_tunelink) {
                    final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    if (!audioManager.isWiredHeadsetOn()) {
                        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(mContext);
                        MyAlertDialog.setTitle("Error");
                        MyAlertDialog.setMessage("Tunelink is not installed.");
                        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        };
                        MyAlertDialog.setNeutralButton("OK", OkClick);
                        MyAlertDialog.setCancelable(false);
                        MyAlertDialog.show();
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same setup order as the adapter dialog's connect button, except
                                // that no connecting dialog is shown.
                                mADFunction.disconnectComWireAdapter();
                                ADComWireAdapter adapter = new ADComWireAdapter(mContext, true);
                                adapter.connect();
                                mADFunction.setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceComWire);
                                mADFunction.setComWireAdapter(adapter);
                                mADFunction.iConsoleConnect();
                            }
                        });
                    }
                } else {
                    // Bluetooth pick: drop any ComWire adapter, then bind the service the first
                    // time or just send the fail-watch message on later picks.
                    mADFunction.disconnectComWireAdapter();
                    if (!Bind) {
                        mContext.bindService(mIntent, connection, Context.BIND_AUTO_CREATE);
                        Bind = true;
                    } else {
                        sendMessage();
                    }
                    String address = data.getExtras().getString(ADDeviceListActivity.EXTRA_DEVICE_ADDRESS);

                    try {
                        // getRemoteDevice throws IllegalArgumentException for a malformed address;
                        // that case shows the connect-fail dialog instead of connecting. On
                        // success a new service is made, connected, registered with mADFunction
                        // and set as the Bluetooth interface before the session starts.
                        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                        mADBluetoothService = new ADBluetoothService();
                        mADBluetoothService.SetADBluetoothService(mBluetoothAdapter, mHandler);

                        mADBluetoothService.connect(device, mContext);

                        mADFunction.SetADFunction(mADBluetoothService);
                        mADFunction.setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceBluetooth);
                        mADFunction.iConsoleConnect();
                    } catch (IllegalArgumentException error) {
                        System.out.println("IllegalArgumentException:" + error.getMessage());

                        ShowConnectFailDialog();
                    }
                }
            }
            break;
        }
    }

    /**
     * Chooses the dialog by music volume. For example, at 10 of 15 it shows the custom adapter
     * dialog, and at 15 of 15 it shows a plain "Connecting..." spinner. Either way the dialog
     * cannot be cancelled and is indeterminate.
     */
    protected synchronized void showConnectingDialog() {
        final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (volume != max_volume) {
            mConnectingDialog = new TunelincConnectingProgressDialog(mContext);
        } else {
            mConnectingDialog = new ProgressDialog(mContext);
            mConnectingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mConnectingDialog.setMessage("Connecting...");
        }
        mConnectingDialog.setCancelable(false);
        mConnectingDialog.setIndeterminate(true);
        mConnectingDialog.show();
    }

    /**
     * Clears the field after dismissing, so a later max-volume broadcast does not reopen a dialog
     * that was already closed.
     */
    protected synchronized void dismissConnectingDialog() {
        if (null != mConnectingDialog) {
            synchronized (mContext) {
                mConnectingDialog.dismiss();
                mConnectingDialog = null;
            }
        }
    }

    /**
     * Shown on unexpected drops and ComWire timeouts. Its OK button resets the screen like
     * doWhenDisconnect, but always stops the service, whichever interface was in use.
     */
    private void ShowMsgDialog() {
        if (null != getActivity()) {
            if (!getActivity().isFinishing()) {
                if (this.mAlertDialog == null) {
                    AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext);
                    mAlertDialog.setTitle("Warning");
                    mAlertDialog.setMessage("Console is disconnected!");
                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mLinearLayoutLogo.setBackgroundResource(R.drawable.phone_logo_icon);
                            mQuickStartButton.setEnabled(false);
                            mProgramButton.setEnabled(false);
                            mWattButton.setEnabled(false);
                            mHRCButton.setEnabled(false);
                            mBtnConnected.setVisibility(View.INVISIBLE);
                            mBtnNotConnect.setVisibility(View.VISIBLE);
                            mIntent = new Intent(mContext, ADBluetoothService.class);
                            mContext.stopService(mIntent);
                        }
                    };
                    mAlertDialog.setNeutralButton("OK", OkClick);
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.show();
                }
            }
        }
    }

    /**
     * The builder is kept in mAlertDialog until OK is pressed, so neither this dialog nor
     * ShowMsgDialog appears again while it is showing.
     */
    private void ShowConnectFailDialog() {
        if (null != getActivity()) {
            if (!getActivity().isFinishing()) {
                if (mAlertDialog == null) {
                    mAlertDialog = new AlertDialog.Builder(mContext);
                    mAlertDialog.setTitle("Warning");
                    mAlertDialog.setMessage("Connection fail!");
                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mAlertDialog = null;
                        }
                    };
                    mAlertDialog.setNeutralButton("OK", OkClick);
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.show();
                }
            }
        }
    }

    /**
     * Puts the screen back to the disconnected layout: default logo, workout buttons disabled,
     * "not connected" button visible. The service is stopped only when the active interface is
     * Bluetooth, so a ComWire session's service is left alone.
     */
    private void doWhenDisconnect() {
        mLinearLayoutLogo.setBackgroundResource(R.drawable.phone_logo_icon);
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
}
