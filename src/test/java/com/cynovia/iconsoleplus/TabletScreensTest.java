/*
 * Drives the tablet activities under Robolectric against SimConsole and StandInServer, starting
 * each screen from the intent the previous one recorded. build() creates and resumes an activity,
 * next() and started() take the last started intent off the queue, and press() clicks a dialog
 * button and runs the main looper. connectedHomePage, newAccount, logInOn and loggedInOnTablet set
 * up a console link or a logged-in account. Network and link work finishes on other threads, so
 * tests poll with waitFor and a 5000 ms limit. setUp puts tablet-side statics back to their
 * starting values before each test.
 */
package com.cynovia.iconsoleplus;

import static com.cynovia.iconsoleplusforphone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.SimConsole;
import com.cynovia.iconsoleplus.adapi.ADDeleteWorkout;
import com.cynovia.iconsoleplus.adapi.Preference;
import com.cynovia.iconsoleplus.adapi.PullWorkoutFromIConsole;
import com.cynovia.iconsoleplus.adapi.Session;
import com.cynovia.iconsoleplus.adapi.SessionState;
import com.cynovia.iconsoleplus.iroute.StoreItem;
import com.cynovia.iconsoleplusforphone.ADDeviceListActivity;
import com.cynovia.iconsoleplusforphone.ADHRCSettingActivity;
import com.cynovia.iconsoleplusforphone.ADProfileActivity;
import com.cynovia.iconsoleplusforphone.ADProfileCreateAccountActivity;
import com.cynovia.iconsoleplusforphone.ADProfileLoginActivity;
import com.cynovia.iconsoleplusforphone.ADQuickStart;
import com.cynovia.iconsoleplusforphone.ADSelectProgram;
import com.cynovia.iconsoleplusforphone.ADWattSettingActivity;
import com.cynovia.iconsoleplusforphone.AppTestSupport;
import com.cynovia.iconsoleplusforphone.MotionPlanningActivity;
import com.cynovia.iconsoleplusforphone.PreferenceHelper;
import com.cynovia.iconsoleplusforphone.R;
import com.cynovia.iconsoleplusforphone.adapi.ADSession;
import com.cynovia.iconsoleplusforphone.adapi.ADSessionState;
import com.issc.impl.LeService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The tablet screens of com.cynovia.iconsoleplus, each started the way the app starts it: the
 * splash and the home page with its console link, workout buttons, tab bar and exit question; the
 * setting page with unit, machine type, profile (log in and out through the phone login screen,
 * ProfileData, photo) and motion planning; the gym center store, its login and purchase checks and
 * the purchased list; the information center's pull, list, delete and statistics; the tablet
 * Session over the phone ADSession.
 */
@RunWith(RobolectricTestRunner.class)
public class TabletScreensTest {

    /**
     * Every account newAccount makes uses this password, so the login helpers need only the
     * e-mail.
     */
    private static final String PASSWORD = "secret1";
    /**
     * Static, so it keeps rising across the tests of one run; together with nanoTime it keeps each
     * sign-up e-mail distinct.
     */
    private static int sAccounts = 0;

    private Context context;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        SimConsole.tickMillis = 50;
        // singletons and statics of the tablet side kept from an earlier test's application
        PullWorkoutFromIConsole.mImAlreadWorking = null;
        // Like the pull flag just above it, this static outlives a test's application and is put
        // back before each test, so the gym center tests do not depend on which test ran first.
        ADGymCenterPage.bLoginStatueFirstCheck = true;
        // The database adapter's names and helper are statics too, and are reset here for the same
        // reason.
        resetDatabaseAdapter();

        context = RuntimeEnvironment.getApplication();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Writes a private static field by reflection: setAccessible opens the private field, and
     * passing null as the target selects the static.
     */
    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** ADDatabaseAdapter keeps its table names and helper in statics; back to the tablet's. */
    private static void resetDatabaseAdapter() throws Exception {
        // Each pair is an ADDatabaseAdapter static field name and the value it is set back to.
        String[][] names = {{"KEY_MACHINE_TYPE", "machine_type"}, {"KEY_DATE", "date"},
                {"KEY_START_TIME", "start_time"}, {"KEY_END_TIME", "end_time"},
                {"KEY_TIME_MINUTE", "time_minute"}, {"KEY_TIME_SECOND", "time_second"},
                {"KEY_DISTANCE", "distance"}, {"KEY_CALORIES", "calories"},
                {"KEY_AVG_SPEED", "avg_speed"}, {"KEY_ROWID", "id"}, {"KEY_COMMIT", "uploaded"},
                {"DATABASE_NAME", "database"}, {"DATABASE_TABLE", "sportdata"}};
        for (String[] n : names) {
            clear(ADDatabaseAdapter.class, n[0], n[1]);
        }
        // The nested DatabaseHelper's static helper is set to null, so no helper built for an
        // earlier test's application is kept.
        clear(Class.forName("com.cynovia.iconsoleplus.ADDatabaseAdapter$DatabaseHelper"), "helper", null);
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the activity returned is
        // already resumed and laid out.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity this one started last must be of this type; it is started and returned. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the recorded queue, so each started
        // intent can be consumed only once; next() fails if an earlier started() call has already
        // taken it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent);
    }

    private static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Returns null when nothing was started; tests pair this with assertNull to show that a
        // click opened nothing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static AlertDialog latestAlert() {
        // Returns the latest alert ever recorded, which may come from an earlier step unless
        // ShadowAlertDialog.reset() ran in between.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Without the idle, the checks after press() would run before the button's listener has
        // acted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static boolean workoutButtonsEnabled(Activity home) {
        // True only when all four are enabled, so an assertFalse on it fails if even one of them
        // is enabled.
        return home.findViewById(R.id.home_quick_start_button).isEnabled()
                && home.findViewById(R.id.home_program_button).isEnabled()
                && home.findViewById(R.id.home_watt_button).isEnabled()
                && home.findViewById(R.id.home_hrc_button).isEnabled();
    }

    /** ADHomePage connected to the simulated console over Bluetooth through the device list. */
    private ADHomePage connectedHomePage() throws Exception {
        // The home page's not-connected button opens a dialog, whose Bluetooth button starts
        // ADDeviceListActivity for a result; the test answers that request itself.
        final ADHomePage home = build(ADHomePage.class, null);
        home.findViewById(R.id.btn_not_connect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_connect_bluetooth).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ADDeviceListActivity.class.getName(), request.intent.getComponent().getClassName());
        // the device list answers with the picked console
        Intent picked = new Intent().putExtra(ADDeviceListActivity.EXTRA_DEVICE_ADDRESS, AppTestSupport.CONSOLE_ADDRESS);
        // Delivers the console address to the home page's onActivityResult, as if the device list
        // had returned it.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, picked);
        // The link comes up asynchronously; the connected button turning visible is taken as the
        // sign that it is up.
        waitFor("the console link", 5000, () -> home.findViewById(R.id.btn_connected).getVisibility() == View.VISIBLE);
        // Cleared so that callers' next() and started() see only the activities started after the
        // link is up.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** A new account on the stand-in server, signed up on the phone create-account screen. */
    private static String newAccount() throws Exception {
        // The counter plus nanoTime keeps every address distinct within a run, so the server never
        // sees the same sign-up twice.
        String email = "tablet" + (++sAccounts) + System.nanoTime() + "@example.com";
        ADProfileCreateAccountActivity create = build(ADProfileCreateAccountActivity.class, null);
        // Reset before signing up, so the wait below sees only the alert that this sign-up raises.
        ShadowAlertDialog.reset();
        ((EditText) create.findViewById(R.id.editTextAccount)).setText(email);
        ((EditText) create.findViewById(R.id.editTextPassword)).setText(PASSWORD);
        ((EditText) create.findViewById(R.id.editTextConfirmPassword)).setText(PASSWORD);
        // The button handler is called directly, with no view.
        create.signUpBtnPressed(null);
        // Waits only for an alert to appear; it does not check whether the sign-up succeeded.
        waitFor("the sign-up answer", 5000, () -> latestAlert() != null);
        // Reset again, so the caller starts with no alert on record.
        ShadowAlertDialog.reset();
        return email;
    }

    /** Logs in on the phone login screen; it goes on to the phone profile when done. */
    private static void logInOn(ADProfileLoginActivity login, String email) throws Exception {
        ((EditText) login.findViewById(R.id.editTextAccount)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(PASSWORD);
        login.buttonLoginPressed(null);
        toThePhoneProfile(login);
    }

    /** Waits until the login screen goes on to the phone profile, which is when it is done. */
    private static void toThePhoneProfile(ADProfileLoginActivity login) throws Exception {
        waitFor("the login", 5000, () -> {
            // peek leaves the intent in the queue, so polling does not consume it; the queue is
            // cleared once the wait is over.
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ADProfileActivity.class.getName());
        });
        // Clears the application's record of started activities, so the profile intent does not
        // turn up in a later started() or next().
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Logs in through the tablet Session, as the tablet profile's silent login does. */
    private static String loggedInOnTablet() throws Exception {
        String email = newAccount();
        Session tablet = Session.sharedSession(RuntimeEnvironment.getApplication());
        // The account must be accepted as ready before the silent login is tried.
        assertTrue(tablet.isReadyForlogin(email, PASSWORD));
        AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
        // The answer arrives on another thread, so it is held in an AtomicReference that the wait
        // polls.
        tablet.trySilenceLogin((session, response) -> answer.set(response));
        waitFor("the tablet login", 5000, () -> answer.get() != null);
        assertTrue(answer.get().getBoolean("success"));
        return email;
    }

    private String loggedIn() throws Exception {
        String email = newAccount();
        // Logs in through the phone login screen, unlike loggedInOnTablet, which goes through the
        // tablet Session.
        logInOn(build(ADProfileLoginActivity.class, null), email);
        return email;
    }

    // ------------------------------------------------------------------ job 1: home page

    @Test
    public void splashOpensTheHomePage() {
        ADAnimation splash = build(ADAnimation.class, null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(ADHomePage.class.getName(), intent.getComponent().getClassName());
        // The flag is tested with a mask, because the intent may carry other flags as well.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Built from the splash's own intent, the home page starts unconnected: the not-connected
        // button shows and the quick start button is disabled.
        ADHomePage home = build(ADHomePage.class, intent);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_not_connect).getVisibility());
        assertFalse(home.findViewById(R.id.home_quick_start_button).isEnabled());
        // The first tab's text is compared with a string resource from a library's resources,
        // matched through its id.
        assertEquals(home.getString(com.baidu.navisdk.R.string.nsdk_string_dl_state_requesting),
                ((TextView) home.findViewById(R.id.tab_textView1)).getText().toString());
    }

    @Test
    public void homePageConnectsShowsTheBrandLogoAndOpensThePhoneWorkouts() throws Exception {
        SimConsole.clientId = 4;
        // the last link was wired; picking Bluetooth switches the link's kind back
        new ADFunction().setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceComWire);
        ADHomePage home = connectedHomePage();

        // Picking Bluetooth in the connect dialog has switched ADFunction away from the wired
        // interface that was set before connecting.
        assertFalse(new ADFunction().isComWire());
        assertTrue(workoutButtonsEnabled(home));
        ImageView logo = (ImageView) home.findViewById(R.id.logo_imageView);
        // getCreatedFromResId tells which drawable resource the logo was loaded from.
        assertEquals(R.drawable.logo_bremshey_tablet_1280x800, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(ADFunction.ServiceState.StateConnected, new ADFunction().getServiceState());

        int[] buttons = {R.id.home_quick_start_button, R.id.home_program_button, R.id.home_watt_button, R.id.home_hrc_button};
        Class<?>[] screens = {ADQuickStart.class, ADSelectProgram.class, ADWattSettingActivity.class, ADHRCSettingActivity.class};
        // started() consumes each intent, so every click is checked against only the activity it
        // started itself.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(home));
        }
        // the watt chain starts from the tablet as from the phone
        home.findViewById(R.id.home_watt_button).performClick();
        // The watt screen, built from the home page's intent while the link is up, stays open
        // instead of finishing.
        ADWattSettingActivity watt = next(home, ADWattSettingActivity.class);
        assertFalse(watt.isFinishing());
    }

    @Test
    public void homePageConnectsThroughTheWiredAdapter() throws Exception {
        ADHomePage home = build(ADHomePage.class, null);
        home.findViewById(R.id.btn_not_connect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_connect_tunelinc).performClick();
        View connect = ShadowDialog.getLatestDialog().findViewById(R.id.btn_do_tunelinc_connect);
        // The adapter's connect button stays disabled until a plugged headset is reported.
        assertFalse(connect.isEnabled());
        // the adapter is plugged in while the dialog asks for it
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(connect.isEnabled());
        connect.performClick();

        waitFor("the wired link", 5000, () -> home.findViewById(R.id.btn_connected).getVisibility() == View.VISIBLE);
        assertTrue(workoutButtonsEnabled(home));
        assertTrue(new ADFunction().isComWire());
    }

    @Test
    public void homePageConnectsTheDeviceANewIntentBrings() throws Exception {
        // The controller is kept so that a new intent can be delivered to the page that is already
        // running.
        ActivityController<ADHomePage> home = Robolectric.buildActivity(ADHomePage.class).setup();
        BluetoothDevice console = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AppTestSupport.CONSOLE_ADDRESS);
        ADFunction.openflag = true;
        // The console device arrives in the new intent's extras; the link is made asynchronously,
        // so the test waits on ADFunction's state.
        home.newIntent(new Intent().putExtra("ABC", 55668).putExtra("the_device_been_choosen", console));
        waitFor("the console link", 5000, () -> new ADFunction().getServiceState() == ADFunction.ServiceState.StateConnected);
    }

    @Test
    public void homePageBuildsTheLeLinkOnceForItsIntent() throws Exception {
        // The LE interface is chosen before the page is built from an intent that already names
        // the device.
        new ADFunction().setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceBluetooth_LE);
        BluetoothDevice console = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AppTestSupport.CONSOLE_ADDRESS);
        Intent intent = new Intent(context, ADHomePage.class).putExtra("ABC", 55668).putExtra("the_device_been_choosen", console);
        ActivityController<ADHomePage> home = Robolectric.buildActivity(ADHomePage.class, intent).setup();
        // The static link is captured before pause and resume, so it can be compared afterwards.
        ADBluetoothService link = ADHomePage.mADBluetoothService;
        waitFor("the console link", 5000, () -> new ADFunction().getServiceState() == ADFunction.ServiceState.StateConnected);
        // Pausing and resuming runs the lifecycle again; assertSame shows that the page kept the
        // same link instead of building a second one for the same intent.
        home.pause().resume();
        assertSame(link, ADHomePage.mADBluetoothService);
    }

    @Test
    public void tabBarMovesBetweenTheFourPages() {
        ADHomePage home = build(ADHomePage.class, null);
        home.findViewById(R.id.tab_setting_imageView).performClick();
        ADSettingPage setting = next(home, ADSettingPage.class);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.tab_imageView3).getVisibility());

        setting.findViewById(R.id.tab_gymcenter_imageView).performClick();
        // The setting page finishes when it moves to the gym center, so the tab pages replace one
        // another instead of stacking up.
        assertTrue(setting.isFinishing());
        ADGymCenterPage gym = next(setting, ADGymCenterPage.class);
        assertEquals(View.VISIBLE, gym.findViewById(R.id.tab_imageView2).getVisibility());

        gym.findViewById(R.id.tab_info_imageView).performClick();
        ADInformationCenter info = next(gym, ADInformationCenter.class);
        assertEquals(View.VISIBLE, info.findViewById(R.id.tab_imageView4).getVisibility());

        info.findViewById(R.id.tab_training_imageView).performClick();
        Intent back = shadowOf(info).getNextStartedActivity();
        assertEquals(ADHomePage.class.getName(), back.getComponent().getClassName());
        // Going back to training reopens the home page with CLEAR_TOP, so the home page already in
        // the stack is reused.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void backAsksBeforeLeavingAndCancelStays() {
        // only the question and its Cancel: the confirmed exit kills the process
        ADHomePage home = build(ADHomePage.class, null);
        // The full exit is not confirmed here; only the question and its Cancel button are
        // checked.
        home.onBackPressed();
        AlertDialog ask = latestAlert();
        assertEquals(home.getString(R.string.activity_adhomepage_exit02), message(ask));
        assertEquals(home.getString(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_speed_close),
                ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The dialog cannot be cancelled, so only its buttons close it.
        assertFalse(shadowOf(ask).isCancelable());
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());

        ADSettingPage setting = build(ADSettingPage.class, null);
        setting.onBackPressed();
        // The setting page asks its own question on back, and the message differs from the home
        // page's.
        assertEquals(setting.getString(com.baidu.navisdk.R.string.nsdk_string_dl_state_updating), message(latestAlert()));
    }

    // ------------------------------------------------------------------ job 2: setting page

    @Test
    public void settingPageChangesUnitAndMachineType() {
        ADSettingPage setting = build(ADSettingPage.class, null);
        SharedPreferences profile = context.getSharedPreferences("ProfileData", 0);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.imageView5).getVisibility());

        // Each tap toggles the unit. The first tap writes "Imperial" to ProfileData and "1" to
        // mpUnit, and PreferenceHelper stops reporting metric; the second tap returns to "Metric".
        setting.findViewById(R.id.unitimageView).performClick();
        assertEquals("Imperial", profile.getString("Unit", ""));
        assertEquals("1", context.getSharedPreferences("mpUnit", 0).getString("mpUnit", null));
        assertFalse(PreferenceHelper.getInstance().isMetric());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.imageView6).getVisibility());
        setting.findViewById(R.id.unitimageView).performClick();
        assertEquals("Metric", profile.getString("Unit", ""));
        // For metric, mpUnit holds a single space, not an empty string, and the assert checks
        // exactly that.
        assertEquals(" ", context.getSharedPreferences("mpUnit", 0).getString("mpUnit", null));
        assertTrue(PreferenceHelper.getInstance().isMetric());

        setting.findViewById(R.id.machine_type_button).performClick();
        ADSettingMachineType type = next(setting, ADSettingMachineType.class);
        WheelView wheel = (WheelView) type.findViewById(R.id.machinetype);
        // The wheel starts at item 0; choosing item 1 and pressing OK stores "1" as MachineType.
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCurrentItem(1);
        type.findViewById(R.id.ok_button).performClick();
        assertEquals("1", profile.getString("MachineType", ""));
        // OK goes on to a new setting page, which shows the icon for the type that was stored.
        ADSettingPage again = next(type, ADSettingPage.class);
        assertEquals(R.drawable.setting_icon_elliptical,
                shadowOf(again.findViewById(R.id.machine_icon_imageView).getBackground()).getCreatedFromResId());
    }

    @Test
    public void profileLogsInThroughThePhoneLoginAndOut() throws Exception {
        // The account is made first, so the phone login screen has one to log in with.
        String email = newAccount();
        ADSettingPage setting = build(ADSettingPage.class, null);
        setting.findViewById(R.id.profile_button).performClick();
        ADSettingProfilePage profile = next(setting, ADSettingProfilePage.class);
        // first use: demo values in ProfileData
        assertEquals("Demo-User", context.getSharedPreferences("ProfileData", 0).getString("Name", ""));

        profile.findViewById(R.id.profile_log_button).performClick();
        // The profile page finishes as it opens the login screen.
        assertTrue(profile.isFinishing());
        ADProfileLoginActivity login = next(profile, ADProfileLoginActivity.class);
        logInOn(login, email);

        // the phone login is the tablet's too
        assertEquals(SessionState.OPENED, Session.sharedSession(context).getSessionState());
        // A non-empty login key in the tablet's Preference shows that the phone login reached the
        // tablet side.
        assertTrue(new Preference(context).getLoginKey().length() > 0);
        ADSettingProfilePage back = build(ADSettingProfilePage.class, null);
        // A fresh profile page reads the logged-in state: the button shows its logout background
        // and the account line shows the e-mail.
        assertEquals(R.drawable.setting_profile_logout_btn,
                shadowOf(back.findViewById(R.id.profile_log_button).getBackground()).getCreatedFromResId());
        assertEquals(email, ((TextView) back.findViewById(R.id.account_textView)).getText().toString());

        back.findViewById(R.id.profile_log_button).performClick();
        // Logging out restarts the profile page, but the session closes asynchronously, so the
        // test waits for the phone ADSession to leave OPENED.
        assertEquals(ADSettingProfilePage.class.getName(), started(back));
        waitFor("the logout", 5000, () -> ADSession.sharedSession(context).getSessionState() != ADSessionState.OPENED);
        assertEquals("", new Preference(context).getLoginKey());

        // a Facebook sign-in has no login e-mail: the pages carry the account's, from its profile
        ADSettingProfilePage again = build(ADSettingProfilePage.class, null);
        // After logging out, the account line is empty.
        assertEquals("", ((TextView) again.findViewById(R.id.account_textView)).getText().toString());
        again.findViewById(R.id.profile_log_button).performClick();
        ADProfileLoginActivity facebook = next(again, ADProfileLoginActivity.class);
        // This sign-in types no e-mail. The expected account name is built from the session's test
        // user id, and both the profile page and the history address must carry it.
        facebook.buttonFacebookLoginPressed(null);
        toThePhoneProfile(facebook);
        String account = com.facebook.Session.testUserId + "@facebook.example";
        ADSettingProfilePage signedIn = build(ADSettingProfilePage.class, null);
        assertEquals(account, ((TextView) signedIn.findViewById(R.id.account_textView)).getText().toString());
        ADInformationCenter info = build(ADInformationCenter.class, null);
        info.findViewById(R.id.buttonndb2).performClick();
        // Matching "&Email=" through the following "&" shows that the address holds the whole
        // account as one parameter, not merely a prefix of it.
        String url = shadowOf((android.webkit.WebView) next(info, ADCPage03.class).findViewById(R.id.webViewadcp3)).getLastLoadedUrl();
        assertTrue(url, url.contains("&Email=" + account + "&"));
    }

    @Test
    public void profileFieldsAndPhotoGoToProfileDataAndTheServer() throws Exception {
        String email = loggedInOnTablet();
        ADSettingProfilePage profile = build(ADSettingProfilePage.class, null);
        // first use shows the demo values it stores
        assertEquals("60KGS", ((TextView) profile.findViewById(R.id.weight_textView)).getText().toString());
        assertEquals("170CM", ((TextView) profile.findViewById(R.id.height_textView)).getText().toString());
        // Edit mode comes first; tapping the name then opens it for typing.
        profile.findViewById(R.id.profile_edit_button).performClick();
        profile.findViewById(R.id.name_textView).performClick();
        ((EditText) profile.findViewById(R.id.name_editText)).setText("Tablet Rider");
        // This tap is what turns Gender into "Female" once Done is pressed, as the asserts below
        // show.
        profile.findViewById(R.id.ImageView02).performClick();
        profile.findViewById(R.id.profile_done_button).performClick();

        SharedPreferences data = context.getSharedPreferences("ProfileData", 0);
        assertEquals("Tablet Rider", data.getString("Name", ""));
        assertEquals("Female", data.getString("Gender", ""));
        // The demo weight of 60 is stored as the string "60.0".
        assertEquals("60.0", data.getString("Weight", ""));
        assertFalse(PreferenceHelper.getInstance().isMale());
        // The server is updated asynchronously, so the test polls StandInServer's copy of the
        // profile for the new name.
        waitFor("the profile on the server", 5000,
                () -> "Tablet Rider".equals(StandInServer.start().profile(email).optString("name")));

        // a camera picture becomes the profile photo
        profile.findViewById(R.id.camera_textView).performClick();
        // Confirming the photo dialog starts the camera for a result.
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The result carries an 8 by 8 bitmap in "data"; the page saves it to a file, whose path
        // must then exist.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        String path = data.getString("PhotoPath", "");
        assertTrue(new File(path).exists());
    }

    @Test
    public void motionPlanningNeedsALogin() throws Exception {
        ADSettingPage setting = build(ADSettingPage.class, null);
        // Without a login the button shows a toast and starts nothing.
        setting.findViewById(R.id.buttonMotionPlanning).performClick();
        assertEquals(setting.getString(com.baidu.navisdk.R.string.nsdk_string_rp_data_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(started(setting));

        // After a login on the phone screen, the same page opens motion planning.
        loggedIn();
        setting.findViewById(R.id.buttonMotionPlanning).performClick();
        MotionPlanningActivity plan = next(setting, MotionPlanningActivity.class);
        // Only the start of the address is checked, since more parameters follow it.
        assertTrue(plan.getIntent().getStringExtra("url").startsWith("http://mobile-api.example/mobile/mp.asp?os=Android"));
        // not opened by a push: its back button only closes it
        plan.findViewById(R.id.buttonbksw1).performClick();
        assertTrue(plan.isFinishing());
    }

    // ------------------------------------------------------------------ job 3: gym center

    @Test
    public void gymCenterWithoutAConsoleSendsTheUserHome() {
        // Other dialogs may be showing too, so the connect request is picked out by its message.
        ADGymCenterPage gym = build(ADGymCenterPage.class, null);
        AlertDialog connect = ShadowAlertDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog).map(d -> (AlertDialog) d)
                .filter(d -> message(d).equals(gym.getString(R.string.please_connect_a_device)))
                .findFirst().get();
        // Its neutral button sends the user home and finishes the gym center.
        press(connect, DialogInterface.BUTTON_NEUTRAL);
        Intent home = shadowOf(gym).getNextStartedActivity();
        assertEquals(ADHomePage.class.getName(), home.getComponent().getClassName());
        assertTrue(gym.isFinishing());
    }

    @Test
    public void gymCenterWithoutALoginSendsTheUserToLogIn() throws Exception {
        connectedHomePage();
        ADGymCenterPage gym = build(ADGymCenterPage.class, null);
        AlertDialog login = latestAlert();
        assertEquals(gym.getString(R.string.please_login_to_iconsole_first), message(login));
        // With the console connected but no login, the purchased list button is disabled.
        assertFalse(gym.findViewById(R.id.button_purchased).isEnabled());
        // The neutral button opens the login screen.
        press(login, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(ADProfileLoginActivity.class.getName(), started(gym));

        // a store item asks for the login too
        ListView list = (ListView) gym.findViewById(R.id.listView);
        // Tapping a store item without a login raises the same alert and starts nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(gym.getString(R.string.please_login_to_iconsole_first), message(latestAlert()));
        assertNull(started(gym));
    }

    @Test
    public void gymCenterOpensOnlyPurchasedItemsAndListsThem() throws Exception {
        connectedHomePage();
        loggedIn();
        ADGymCenterPage gym = build(ADGymCenterPage.class, null);
        ListView list = (ListView) gym.findViewById(R.id.listView);
        ArrayList<StoreItem> items = StoreItem.defaultItems();
        // The list shows exactly the default store items.
        assertEquals(items.size(), list.getCount());

        // not purchased: nothing opens, and the purchased list is empty
        list.performItemClick(list.getChildAt(0), 0, 0);
        // An item that has not been purchased opens nothing.
        assertNull(started(gym));
        gym.findViewById(R.id.button_purchased).performClick();
        ADGymCenterPurchasedActivity purchased = next(gym, ADGymCenterPurchasedActivity.class);
        assertEquals(0, ((ListView) purchased.findViewById(R.id.listView)).getCount());

        // Once the first item's key is marked purchased, tapping it starts that item's handler
        // activity and the gym center finishes.
        PreferenceHelper.getInstance().setPurchased(items.get(0).getKey());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(items.get(0).getHandler().getName(), started(gym));
        assertTrue(gym.isFinishing());

        // A new purchased page reads the new state: it lists one item, which opens its handler.
        purchased = build(ADGymCenterPurchasedActivity.class, null);
        ListView bought = (ListView) purchased.findViewById(R.id.listView);
        assertEquals(1, bought.getCount());
        bought.performItemClick(bought.getChildAt(0), 0, 0);
        assertEquals(items.get(0).getHandler().getName(), started(purchased));
        // Built again, because the previous page has already started an activity; the store button
        // finishes this one.
        purchased = build(ADGymCenterPurchasedActivity.class, null);
        purchased.findViewById(R.id.button_store).performClick();
        assertTrue(purchased.isFinishing());
    }

    // ------------------------------------------------------------------ job 4: information center

    /** Workouts on the server for the logged-in account, as the app "iConsole" stores them. */
    private static void serverWorkouts(String... startTimes) throws Exception {
        // Each workout lasts 1800 s, covers a distance of 10.0 and burns 300 calories. The
        // workouts are pushed through the phone ADSession, so the server holds them for the
        // logged-in account.
        JSONArray records = new JSONArray();
        for (String start : startTimes) {
            records.put(new JSONObject().put("app", "iConsole").put("mType", "0").put("startTime", start)
                    .put("durationSecond", 1800).put("distance", 10.0).put("calories", 300).put("avgSpeed", 20.0));
        }
        AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
        // The answer arrives on another thread and is handed over through the AtomicReference.
        ADSession.sharedSession(RuntimeEnvironment.getApplication()).pushSportData(records, (s, r) -> answer.set(r));
        waitFor("the pushed workouts", 5000, () -> answer.get() != null);
        assertTrue(answer.get().getBoolean("success"));
    }

    private static int rows(ADInformationCenterActivities list) throws Exception {
        // The list counts as loaded only when the load task is cleared and the progress dialog is
        // hidden.
        waitFor("the workout list", 5000, () -> list.mLoadingDataTask == null && !list.mProgressDialog.isShowing());
        return ((ListView) list.findViewById(R.id.listView1)).getCount();
    }

    /**
     * The sw600dp qualifier makes Robolectric pick the tablet-size resources for this test.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void informationCenterPullsListsDeletesAndCountsWorkouts() throws Exception {
        String email = loggedIn();
        // Both workouts fall in the current month, so the month's statistics count them; days 01
        // and 02 exist in every month.
        String month = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
        serverWorkouts(month + "-01 08:30:00", month + "-02 18:00:27");

        ADInformationCenter info = build(ADInformationCenter.class, null);
        // Opening the information center starts a pull, and the flag returning to null marks the
        // end of it.
        waitFor("the pull", 5000, () -> PullWorkoutFromIConsole.mImAlreadWorking == null);
        info.findViewById(R.id.iconsole_button).performClick();
        ADInformationCenterActivities list = next(info, ADInformationCenterActivities.class);
        assertEquals(2, rows(list));
        ListView view = (ListView) list.findViewById(R.id.listView1);
        // The month's dashes become slashes. A title is the start time plus the start time 1800 s
        // later, without seconds, so 18:00:27 gives "18:00-18:30"; the newest workout comes first.
        String day = month.replace("-", "/");
        assertEquals(day + "/02 18:00-18:30", ((TextView) view.getChildAt(0).findViewById(R.id.title_textView)).getText().toString());

        // delete mode: pick the newest and confirm
        list.findViewById(R.id.activities_btn_delete).performClick();
        // The selection toggles appear only after the looper has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ToggleButton pick = (ToggleButton) view.getChildAt(0).findViewById(R.id.toggleButtonSelect);
        assertEquals(View.VISIBLE, pick.getVisibility());
        pick.performClick();
        list.findViewById(R.id.activities_btn_delete_confirm).performClick();
        // The end of delete mode marks a finished deletion; the server then keeps one workout for
        // the account.
        waitFor("the deletion", 5000, () -> !list.mIsDeleteMode);
        assertEquals(1, StandInServer.start().workoutCount(email));
        // the local workouts are pulled again: the list shows the one left
        waitFor("the list after the pull", 5000, () -> PullWorkoutFromIConsole.mImAlreadWorking == null
                && list.mLoadingDataTask == null && view.getCount() == 1);
        // The workout left is the day 01 one, lasting 08:30 to 09:00.
        assertEquals(day + "/01 08:30-09:00", ((TextView) view.getChildAt(0).findViewById(R.id.title_textView)).getText().toString());

        // the statistics count the month's workout
        list.findViewById(R.id.activities_btn_select_all).performClick();
        // This button leaves the list for the statistics page and finishes the list.
        assertTrue(list.isFinishing());
        ADCPage02 statistics = next(list, ADCPage02.class);
        // The statistics show the one remaining workout: a distance of 10.0 in the metric unit and
        // 30 minutes, from 1800 s.
        assertEquals(statistics.getString(R.string.shell_cpage02_distance, 10.0, statistics.getString(R.string.distance_metric_unit)),
                ((TextView) statistics.findViewById(R.id.cpage02_distance)).getText().toString());
        assertEquals(statistics.getString(R.string.shell_cpage02_time, 30L),
                ((TextView) statistics.findViewById(R.id.cpage02_time)).getText().toString());
    }

    @Test
    public void informationCenterOpensTheWebPagesAfterLogin() throws Exception {
        ADInformationCenter info = build(ADInformationCenter.class, null);
        info.findViewById(R.id.buttonndb2).performClick();
        // Without a login the history button shows a toast and starts nothing.
        assertEquals(info.getString(com.baidu.navisdk.R.string.nsdk_string_rp_data_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(started(info));

        String email = loggedIn();
        info.findViewById(R.id.buttonndb1).performClick();
        MotionPlanningActivity mpt = next(info, MotionPlanningActivity.class);
        assertTrue(mpt.getIntent().getStringExtra("url").startsWith("http://app.vendor.example/mobile/mpt.asp?"));
        info.findViewById(R.id.buttonndb2).performClick();
        ADCPage03 page03 = next(info, ADCPage03.class);
        String url = shadowOf((android.webkit.WebView) page03.findViewById(R.id.webViewadcp3)).getLastLoadedUrl();
        // The history page address must name history.asp and carry the e-mail as a whole
        // parameter.
        assertTrue(url, url.contains("history.asp") && url.contains("&Email=" + email + "&"));
    }

    // ------------------------------------------------------------------ job 5: one session

    @Test
    public void aLoginOnEitherSideIsSeenByBoth() throws Exception {
        // tablet side logs in: the phone ADSession is open
        loggedInOnTablet();
        Session tablet = Session.sharedSession(context);
        assertEquals(ADSessionState.OPENED, ADSession.sharedSession(context).getSessionState());
        // The tablet's session key and the phone's stored login key are the same value.
        assertEquals(tablet.getSessionKey(), new Preference(context).getLoginKey());

        // the phone logs out: the tablet sees the login key gone
        AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
        // Logging out on the phone clears the shared login key, and the tablet Session then no
        // longer reports OPENED.
        ADSession.sharedSession(context).logout((s, r) -> answer.set(r));
        waitFor("the phone logout", 5000, () -> answer.get() != null);
        assertEquals("", new Preference(context).getLoginKey());
        assertFalse(tablet.getSessionState() == SessionState.OPENED);
    }
}
