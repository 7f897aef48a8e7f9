/*
 * Checks the account profile and the workout history against a server started for each test. The
 * first test edits every profile field through the wheel dialogs and the camera, checks what the
 * server stored, and checks that a later login fills the screen from it. The second rides
 * quick-start workouts on the simulated console, waits for each to be uploaded, and checks that
 * after logout has cleared local history, opening the history pulls the same rows back without
 * duplicating any. Sign-up, login, logout and row counting come from AccountTest.
 */
package com.cynovia.iconsoleplusforphone;

import static com.cynovia.iconsoleplusforphone.AccountTest.historyRows;
import static com.cynovia.iconsoleplusforphone.AccountTest.logIn;
import static com.cynovia.iconsoleplusforphone.AccountTest.logOut;
import static com.cynovia.iconsoleplusforphone.AccountTest.signUp;
import static com.cynovia.iconsoleplusforphone.AccountTest.text;
import static com.cynovia.iconsoleplusforphone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.cyapi.SimConsole;
import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplusforphone.adapi.ADPushWorkoutToIConsole;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The profile and the workouts kept in step with the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSyncTest {

    private BluetoothDevice console;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The returned device is the one the workout test later connects to over Bluetooth.
        console = AccountTest.freshApp();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        // tickMillis is static and the workout test lowers it to 50, so it is put back here for
        // whatever runs next.
        SimConsole.tickMillis = 1000;
    }

    /**
     * Turns the wheel of the dialog, laid out as it is shown, to index as a finger does: one drag
     * of as many item heights as there are steps.
     */
    private static void pick(int wheel, int index) {
        // Lets the click that opened the dialog finish, so the dialog and its wheel exist before
        // they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WheelView view = (WheelView) ShadowDialog.getLatestDialog().findViewById(wheel);
        View item = LayoutInflater.from(view.getContext()).inflate(R.layout.phone_wheel_item, null);
        // One item inflated at the wheel's width gives the item height, which is the distance the
        // wheel scrolls per index.
        item.measure(MeasureSpec.makeMeasureSpec(view.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        // A positive drag moves the finger down and the wheel back to lower indexes; for example,
        // going from item 95 to item 90 with 40-pixel items drags 200 pixels down, while a higher
        // target gives a negative drag.
        float drag = (view.getCurrentItem() - index) * item.getMeasuredHeight();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, drag, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, drag, 0));
        // Confirms the single gesture landed exactly on the wanted index rather than stopping
        // short or overshooting.
        assertEquals(index, view.getCurrentItem());
    }

    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
    }

    private static String gmtNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The time is formatted in GMT with this pattern so it can be compared as text with the
        // server's lastUpdateTime.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    @Test
    public void editedProfileIsSavedAndComesBackAtTheNextLogin() throws Exception {
        signUp("pat@example.com", "pw");
        ADProfileActivity profile = logIn("pat@example.com", "pw");
        String signedUp = server.profile("pat@example.com").getString("lastUpdateTime");

        profile.findViewById(R.id.buttonEdit).performClick();
        EditText name = (EditText) profile.findViewById(R.id.textViewNameContext);
        assertTrue(name.isEnabled());
        name.setText("Pat");
        profile.findViewById(R.id.textViewBirthdayContext).performClick();
        // Year index counts from 1900, so 90 is 1990; month index 4 is May and day index 14 is the
        // 15th, which gives 1990/05/15.
        pick(R.id.wheelView1, 1990 - 1900);
        pick(R.id.wheelView2, 4);
        pick(R.id.wheelView3, 14);
        ok();
        // shown as the screen shows a stored birthday
        assertEquals("1990/05/15", text(profile, R.id.textViewBirthdayContext));
        profile.findViewById(R.id.textViewWeightContext).performClick();
        // The weight wheel starts at 20 kg and the height wheel at 100 cm, so indexes 50 and 75
        // select 70 kg and 175 cm.
        pick(R.id.wheelView, 70 - 20);
        ok();
        profile.findViewById(R.id.textViewHeightContext).performClick();
        pick(R.id.wheelView, 175 - 100);
        ok();
        // A single toggle is expected to make the save send gender 1 and to bring the toggle back
        // checked after the next login.
        profile.findViewById(R.id.toggleButtonGender).performClick();
        profile.findViewById(R.id.buttonCamera).performClick();
        // Menu item 0 starts image capture; the 40 by 30 bitmap returned in the "data" extra is
        // what must come back as the photo after the next login.
        shadowOf(profile).clickMenuItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));

        // Done in a later second than the sign-up, so the save's own time can be told apart
        waitFor("a new second", 2000, () -> !gmtNow().equals(signedUp));
        profile.findViewById(R.id.buttonDone).performClick();
        // The dialog opened by Done is the upload progress, so its closing marks the end of the
        // save.
        Dialog hud = ShadowDialog.getLatestDialog();
        waitFor("the upload", 5000, () -> !hud.isShowing());
        JSONObject saved = server.profile("pat@example.com");
        assertEquals("Pat", saved.getString("name"));
        assertEquals("1990-05-15", saved.getString("birth"));
        assertEquals(70.0, saved.getDouble("weight"), 0.01);
        assertEquals(175.0, saved.getDouble("height"), 0.01);
        assertEquals(1, saved.getInt("gender"));
        assertTrue("the profile is sent with the time of this save", saved.getString("lastUpdateTime").compareTo(signedUp) > 0);

        logOut(profile);
        // Logging out empties the profile fields, which shows that the values checked after the
        // next login come from the server.
        assertEquals("", text(profile, R.id.textViewNameContext));
        profile = logIn("pat@example.com", "pw");
        assertEquals("Pat", text(profile, R.id.textViewNameContext));
        assertEquals("1990/05/15", text(profile, R.id.textViewBirthdayContext));
        assertEquals("70 kg", text(profile, R.id.textViewWeightContext));
        assertEquals("175 cm", text(profile, R.id.textViewHeightContext));
        assertTrue(((ToggleButton) profile.findViewById(R.id.toggleButtonGender)).isChecked());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.toggleButtonMale).getVisibility());
        Bitmap photo = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.imageViewPhoto)).getDrawable()).getBitmap();
        assertEquals(40, photo.getWidth());
        assertEquals(30, photo.getHeight());
    }

    private static ADWorkoutHistoryActivity openHistory() throws Exception {
        ADWorkoutHistoryActivity history = Robolectric.buildActivity(ADWorkoutHistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listViewHistory);
        // The test takes the adapter's arrival as the end of the history pull from the server.
        waitFor("the pull", 5000, () -> list.getAdapter() != null);
        return history;
    }

    /** Rides a quick-start workout of a few console seconds on the connected console; Stop saves and pushes it. */
    private static void rideQuickStart(int seconds) throws Exception {
        ADQuickStart ride = Robolectric.buildActivity(ADQuickStart.class).setup().get();
        // Waits on the console's own count of elapsed workout seconds, not on wall-clock time.
        waitFor("the ride", 10000, () -> ADSportData.TimeSecond >= seconds);
        ride.findViewById(R.id.ge_stop_key_button).performClick();
    }

    private static String rows() {
        SQLiteDatabase db = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext()).getReadableDatabase();
        // StartTime is cut to whole seconds, so pulled-back rows are compared with ridden ones to
        // the second only.
        Cursor cursor = db.rawQuery("SELECT Account, CAST(StartTime / 1000 AS INTEGER), Duration, Calories, Distance, MachineType FROM History ORDER BY StartTime", null);
        StringBuilder text = new StringBuilder();
        while (cursor.moveToNext()) {
            // Each row becomes one space-separated line, so no rows at all gives an empty string,
            // which the check after logout relies on.
            text.append(cursor.getString(0)).append(' ').append(cursor.getLong(1)).append(' ').append(cursor.getInt(2)).append(' ')
                    .append(cursor.getInt(3)).append(' ').append(cursor.getFloat(4)).append(' ').append(cursor.getInt(5)).append('\n');
        }
        cursor.close();
        return text.toString();
    }

    @Test
    public void workoutsArePushedAndPulledBack() throws Exception {
        signUp("eve@example.com", "pw");
        ADProfileActivity profile = logIn("eve@example.com", "pw");
        // the training page's link to the console, which the workout pages use
        SimConsole.tickMillis = 50;
        ADTrainingFragment.mADBluetoothService = new ADBluetoothService();
        ADTrainingFragment.mADBluetoothService.connect(console, profile);
        // A non-null ClientID is taken as the sign that the console handshake has finished.
        waitFor("the console's handshake", 5000, () -> ADFunction.ClientID != null);

        rideQuickStart(3);
        // Uploaded = 1 marks a row the server has accepted; the server must also hold exactly one
        // workout.
        waitFor("the upload", 5000, () -> historyRows("Uploaded = 1") == 1);
        assertEquals(1, server.workoutCount("eve@example.com"));
        String ridden = rows();

        // a fresh install: log out (history cleared), log in again, open the history
        logOut(profile);
        assertEquals("", rows());
        logIn("eve@example.com", "pw");
        openHistory();
        // Every field that rows() lists must come back from the pull the same as it was ridden.
        assertEquals(ridden, rows());

        // the next workout goes up, and the next pull lists it once
        rideQuickStart(2);
        waitFor("the second upload", 5000, () -> historyRows("Uploaded = 1") == 2);
        openHistory();
        // The condition "1" counts every row, so exactly 2 means the pull neither re-added the
        // first workout nor listed the second twice.
        assertEquals(2, historyRows("1"));
        // The Bluetooth link is static, so it is stopped and cleared to keep it from carrying into
        // other tests.
        ADTrainingFragment.mADBluetoothService.stop();
        ADTrainingFragment.mADBluetoothService = null;
    }
}
