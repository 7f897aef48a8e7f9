/*
 * Drives the real training screen under Robolectric through each way of reaching the console, then
 * checks what the screen shows and the state ADFunction reports. Each test starts from
 * AppTestSupport.freshApp() and a newly set-up ADMainActivity. The helpers open the connect
 * dialog, launch ADDeviceListActivity for a result, click a row, and hand that result back to the
 * main activity by hand with receiveResult. Replies that arrive later are awaited with
 * AppTestSupport.waitFor, and idle() flushes the main looper where a click only posts work.
 * SimConsole's static fields are set before a connect to decide how the console answers.
 */
package com.cynovia.iconsoleplusforphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.SimConsole;
import com.cynovia.iconsoleplus.ExitActivity;
import com.cynovia.iconsoleplusforphone.view.TunelincConnectingProgressDialog;
import com.issc.impl.LeService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Connecting the Training tab to the console: Bluetooth through the device list, a failed
 * connect, the user's disconnect, and the wired (Tunelink) adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleConnectionTest {

    private Context context;
    /**
     * Used both to fake a plugged headset and to read the music stream volume after a wired
     * connect.
     */
    private AudioManager audio;
    private ADMainActivity main;
    /**
     * The last device-list launch, kept so pick() can send the result back against the same
     * intent. openDeviceList() sets it, so pick() must come after it.
     */
    private ShadowActivity.IntentForResult deviceRequest;
    /**
     * The device list built from deviceRequest. pick() reads its finishing state and result, so it
     * is only valid after openDeviceList().
     */
    private ADDeviceListActivity deviceList;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the activity starts from the app state
        // AppTestSupport prepares rather than whatever an earlier test left behind.
        AppTestSupport.freshApp();
        SimConsole.tickMillis = 50;
        context = RuntimeEnvironment.getApplication();
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and clickable.
        main = Robolectric.buildActivity(ADMainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work a click only posted has happened
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private boolean connectedScreen() {
        // Both halves must hold. The not-connected button is hidden with INVISIBLE, not GONE, so
        // checking only the connected button would miss a half-switched screen.
        return view(R.id.btn_connected).getVisibility() == View.VISIBLE
                && view(R.id.btn_not_connect).getVisibility() == View.INVISIBLE;
    }

    private void assertWorkoutButtons(boolean enabled) {
        // The four workout entry points are enabled or disabled together; any one that differs
        // fails the test.
        for (int id : new int[] {R.id.home_quick_start_button, R.id.home_program_button,
                R.id.home_watt_button, R.id.home_hrc_button}) {
            assertEquals(enabled, view(id).isEnabled());
        }
    }

    private int logoResource() {
        android.graphics.drawable.Drawable logo = ((ImageView) view(R.id.imageViewlogo110)).getDrawable();
        // Returns 0 when the logo has no drawable, so waitFor conditions can compare ids without a
        // null check.
        return logo == null ? 0 : shadowOf(logo).getCreatedFromResId();
    }

    /** Not connected -> the connect dialog; clicks one of its two choices. */
    private void chooseInConnectDialog(int button) {
        view(R.id.btn_not_connect).performClick();
        // The latest dialog is the connect dialog the click just opened; the button id picks
        // Bluetooth or the wired adapter.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** The device list the Bluetooth choice opens (request 1): the wired adapter, then the paired console. */
    private ListView openDeviceList() {
        chooseInConnectDialog(R.id.btn_connect_bluetooth);
        deviceRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ADDeviceListActivity.class.getName(), deviceRequest.intent.getComponent().getClassName());
        // Only the low 16 bits of the request code are compared. Request 1 is the device list; the
        // Bluetooth-enable request uses 2.
        assertEquals(1, deviceRequest.requestCode & 0xffff);
        // Drains the same launch from the plain started-activity queue, so later
        // getNextStartedActivity() checks see only new launches.
        shadowOf(main).getNextStartedActivity();

        deviceList = Robolectric.buildActivity(ADDeviceListActivity.class, deviceRequest.intent).setup().get();
        ListView devices = (ListView) deviceList.findViewById(R.id.listViewDevices);
        // Exactly two rows with no scan: the wired adapter's label first, then the paired console,
        // whose label ends with its address.
        assertEquals(2, devices.getCount());
        assertEquals(deviceList.getString(R.string.devicelist_tunelink), devices.getItemAtPosition(0));
        assertTrue(((String) devices.getItemAtPosition(1)).endsWith(AppTestSupport.CONSOLE_ADDRESS));
        return devices;
    }

    /** Picks a row of the open device list and hands its result back to the training screen. */
    private void pick(ListView devices, int row) {
        // The row number serves as both position and id. Clicking a row must finish the list with
        // RESULT_OK.
        devices.performItemClick(devices.getChildAt(row), row, row);
        assertTrue(deviceList.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(deviceList).getResultCode());
        // Robolectric does not deliver the result by itself, so the list's result intent is fed to
        // the main activity here.
        shadowOf(main).receiveResult(deviceRequest.intent, Activity.RESULT_OK, shadowOf(deviceList).getResultIntent());
    }

    private void pickInDeviceList(int row) {
        pick(openDeviceList(), row);
    }

    private void plugHeadset() {
        audio.setWiredHeadsetOn(true);
        // Sets both the AudioManager flag and a sticky plug broadcast with state 1, so code that
        // polls and code that listens, even if it registers later, both see a headset.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
    }

    private void connectOverBluetooth() throws Exception {
        // Row 1 is the paired console; row 0 would pick the wired adapter.
        pickInDeviceList(1);
        AppTestSupport.waitFor("the READ broadcast after the handshake", 5000, this::connectedScreen);
    }

    @Test
    public void bluetoothConnectEnablesWorkoutsAndShowsClientLogo() throws Exception {
        // Set before connecting; with client id 4 the screen is expected to switch to the logo
        // resource asserted below.
        SimConsole.clientId = 4;
        assertWorkoutButtons(false);

        connectOverBluetooth();

        assertWorkoutButtons(true);
        assertEquals(R.drawable.logo_bremshey_tablet_1280x800, logoResource());
        // A Bluetooth connect leaves the wired flag off.
        assertFalse(new ADFunction().isComWire());
        assertEquals(ADFunction.ServiceState.StateConnected, new ADFunction().getServiceState());
    }

    @Test
    public void bluetoothOffIsEnabledBeforeTheDeviceList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, the Bluetooth choice must first ask to enable it rather than open
        // the list.
        shadowOf(adapter).setEnabled(false);

        chooseInConnectDialog(R.id.btn_connect_bluetooth);
        ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // The enable request is request code 2.
        assertEquals(2, enable.requestCode & 0xffff);

        shadowOf(adapter).setEnabled(true);
        // The adapter is switched on before the OK result arrives, and only then does the device
        // list (request 1) follow.
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult list = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ADDeviceListActivity.class.getName(), list.intent.getComponent().getClassName());
        assertEquals(1, list.requestCode & 0xffff);
    }

    @Test
    public void failedConnectComesBackToTheMessengerAndResetsTheScreen() throws Exception {
        // The console answers only at the paired address, so picking any other device fails.
        SimConsole.consoleAddress = AppTestSupport.CONSOLE_ADDRESS;
        ListView devices = openDeviceList();
        // a scan finds another device, which is not the console
        deviceList.findViewById(R.id.buttonDeviceListScan).performClick();
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:5E:00:53:02");
        deviceList.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        deviceList.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        // The found device adds a third row after the wired adapter and the paired console, and
        // the scan button is usable again once discovery finishes.
        assertEquals(3, devices.getCount());
        assertTrue(deviceList.findViewById(R.id.buttonDeviceListScan).isEnabled());
        // Row 2 is the scanned device; its address comes back in EXTRA_DEVICE_ADDRESS.
        pick(devices, 2);
        assertEquals("00:00:5E:00:53:02", shadowOf(deviceList).getResultIntent()
                .getStringExtra(ADDeviceListActivity.EXTRA_DEVICE_ADDRESS));

        // only the StateConnectFail reply (mHandler2 -> doWhenDisconnect) sets this logo and stops the service
        AppTestSupport.waitFor("the StateConnectFail reply", 5000,
                () -> logoResource() == R.drawable.phone_logo_icon);
        // The failed connect must have stopped ADBluetoothService.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ADBluetoothService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(connectedScreen());
        assertWorkoutButtons(false);
        assertEquals(ADFunction.ServiceState.StateConnectFail, new ADFunction().getServiceState());
    }

    @Test
    public void disconnectAsksFirstThenLeavesThroughExitActivity() throws Exception {
        connectOverBluetooth();

        view(R.id.btn_connected).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.ok_to_disconnect), shadowOf(confirm).getMessage().toString());
        // The negative button keeps the connection: the screen stays connected and nothing new is
        // launched.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(connectedScreen());
        assertNull(shadowOf(main).getNextStartedActivity());

        view(R.id.btn_connected).performClick();
        // The neutral button is the one that disconnects.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(connectedScreen());
        assertWorkoutButtons(false);
        // A user disconnect ends in StateNone, not StateConnectFail as in the failed-connect test.
        assertEquals(ADFunction.ServiceState.StateNone, new ADFunction().getServiceState());

        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // The exit intent carries finish=true; ExitActivity finishes at once on create.
        assertTrue(exit.getBooleanExtra("finish", false));
        ExitActivity exitActivity = Robolectric.buildActivity(ExitActivity.class, exit).create().get();
        assertTrue(exitActivity.isFinishing());
        // it asks for a restart: the launcher activity comes up again
        Intent relaunch = shadowOf(exitActivity).getNextStartedActivity();
        assertEquals(ADMainActivity.class.getName(), relaunch.getComponent().getClassName());
        // restartRequested is back at 0 once the relaunch has been started.
        assertEquals(0, ExitActivity.restartRequested);
    }

    @Test
    public void wiredChoiceNeedsAHeadsetAndThenConnects() throws Exception {
        // Row 0 is the wired adapter; with no headset plugged in, it only yields an error dialog.
        pickInDeviceList(0);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tunelink is not installed.", shadowOf(error).getMessage().toString());
        // Dismissed with the neutral button, after idle() runs the posted dismissal.
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(error.isShowing());

        plugHeadset();
        // With a headset plugged in, the same row now completes a handshake.
        pickInDeviceList(0);
        AppTestSupport.waitFor("the wired handshake", 5000, this::connectedScreen);

        assertWorkoutButtons(true);
        assertTrue(new ADFunction().isComWire());
        // the adapter turned the music volume up to full signal
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void tunelincDialogGivesWayAtFullVolumeAndTheTimeoutEndsIt() throws Exception {
        // The console stays off, so no answer ever comes and only the timeout can end the wait.
        SimConsole.poweredOn = false;
        chooseInConnectDialog(R.id.btn_connect_tunelinc);
        Dialog info = ShadowDialog.getLatestDialog();
        Button connect = (Button) info.findViewById(R.id.btn_do_tunelinc_connect);
        // The dialog's connect button is disabled until a headset is detected.
        assertFalse(connect.isEnabled());

        plugHeadset();
        idle();
        assertTrue(connect.isEnabled());
        connect.performClick();
        // Clicking it replaces the info dialog with TunelincConnectingProgressDialog.
        assertFalse(info.isShowing());
        Dialog tunelinc = ShadowDialog.getLatestDialog();
        assertTrue(tunelinc instanceof TunelincConnectingProgressDialog);
        assertTrue(tunelinc.isShowing());

        // at full volume ("__Music_Volume_Reachs_Max__") it gives way to a plain spinner; the
        // console never answers, so the connection timeout ends that and warns
        AppTestSupport.waitFor("the connection timeout", 5000,
                () -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        int at = shown.indexOf(tunelinc);
        // Exactly three dialogs from the Tunelink one on: itself, the plain ProgressDialog
        // spinner, and the warning. Any extra dialog would change the count.
        assertEquals(at + 3, shown.size());
        Dialog spinner = shown.get(at + 1);
        assertEquals(ProgressDialog.class, spinner.getClass());
        assertFalse(tunelinc.isShowing());
        // Both progress dialogs are closed once the warning appears.
        assertFalse(spinner.isShowing());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(warning, shown.get(at + 2));
        assertEquals("Console is disconnected!", shadowOf(warning).getMessage().toString());
        assertFalse(connectedScreen());
        assertWorkoutButtons(false);
        // A timeout leaves the service in StateNone.
        assertEquals(ADFunction.ServiceState.StateNone, new ADFunction().getServiceState());
    }
}
