/*
 * Robolectric tests that drive the real screens: the main activity opened on a chosen tab, the
 * settings and machine-type screens, and the web-page activities. Each test clicks views, then
 * checks what the click changed. That can be the ADSettings and PreferenceHelper singletons, a
 * shared preference, a toast, or the intent the click started. Robolectric records started intents
 * without launching them, so each test pops the intent with getNextStartedActivity and builds the
 * next activity from it. Only then can that activity's views, such as the URL its WebView loaded,
 * be checked.
 */
package com.cynovia.iconsoleplusforphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynovia.iconsoleplus.ADCPage03;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Setting tab, ADSettingActivity and the web pages of the Setting and Information tabs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so checks of starting values, such as the "KM" unit or the
        // unchecked toggle, rely on the state freshApp sets up.
        AppTestSupport.freshApp();
    }

    /**
     * setup() takes the activity through create, start and resume, and the "tabIndex" extra picks
     * the tab it opens on. The tests pass 2 when they use the unit toggle, the machine-type button
     * or the page buttons without an account, and 3 for the logged-in page tests.
     */
    private static ADMainActivity mainOnTab(int tab) {
        return Robolectric.buildActivity(ADMainActivity.class, new Intent().putExtra("tabIndex", tab)).setup().get();
    }

    @Test
    public void unitToggleChangesTheMapUnit() {
        ADMainActivity main = mainOnTab(2);
        ToggleButton unit = (ToggleButton) main.findViewById(R.id.toggleButtonUnit);
        assertEquals("KM", PreferenceHelper.getInstance().getDistanceUnit());

        // The first click switches to miles: ADSettings stores 1, PreferenceHelper reports "MI"
        // and not metric, and the "mpUnit" preference holds "1".
        unit.performClick();
        assertEquals(1, ADSettings.getInstance().getDistanceUnit());
        assertFalse(PreferenceHelper.getInstance().isMetric());
        assertEquals("MI", PreferenceHelper.getInstance().getDistanceUnit());
        assertEquals("1", main.getSharedPreferences("mpUnit", 0).getString("mpUnit", null));

        // The second click returns to kilometres, and the "mpUnit" preference then holds a single
        // space rather than being removed. That space is what the web URLs carry as "mpUnit= ".
        unit.performClick();
        assertTrue(PreferenceHelper.getInstance().isMetric());
        assertEquals("KM", PreferenceHelper.getInstance().getDistanceUnit());
        assertEquals(" ", main.getSharedPreferences("mpUnit", 0).getString("mpUnit", null));
    }

    @Test
    public void settingActivitySetsTheUnit() {
        ADSettingActivity settings = Robolectric.buildActivity(ADSettingActivity.class).setup().get();
        ToggleButton unit = (ToggleButton) settings.findViewById(R.id.toggleButtonUnit);
        // A fresh app is in kilometres, so the toggle starts unchecked and one click means miles.
        assertFalse(unit.isChecked());

        unit.performClick();
        assertEquals(1, ADSettings.getInstance().getDistanceUnit());
        assertEquals("MI", PreferenceHelper.getInstance().getDistanceUnit());
    }

    @Test
    public void machineTypeScreenStoresTheType() {
        // The controller is kept, unlike in mainOnTab, so this same activity can be paused and
        // resumed after the picker finishes.
        ActivityController<ADMainActivity> controller =
                Robolectric.buildActivity(ADMainActivity.class, new Intent().putExtra("tabIndex", 2)).setup();
        ADMainActivity main = controller.get();
        main.findViewById(R.id.buttonMachineType).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ADMachineTypeSettingActivity.class.getName(), next.getComponent().getClassName());

        ADMachineTypeSettingActivity picker = Robolectric.buildActivity(ADMachineTypeSettingActivity.class, next).setup().get();
        ((WheelView) picker.findViewById(R.id.wheelViewMachineType)).setCurrentItem(1);
        // The OK handler is called directly with a null view instead of clicking a button.
        picker.okButtonPressed(null);
        assertTrue(picker.isFinishing());

        // back on the Setting tab the icon is the elliptical's, and the type is kept on the device
        controller.pause().resume();
        ImageView icon = (ImageView) main.findViewById(R.id.imageViewMachineIcon);
        // getCreatedFromResId shows which drawable resource the ImageView was given after the
        // resume.
        assertEquals(R.drawable.phone_setting_icon_elliptical, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // load() is called before reading the machine type, so the check covers the stored value
        // and not only the one in memory.
        ADSettings.getInstance().load();
        assertEquals(1, ADSettings.getInstance().getMachineType());
    }

    @Test
    public void webPagesWithoutAccountSayLogInFirst() {
        ADMainActivity main = mainOnTab(2);
        String logInFirst = main.getString(R.string.placc);
        // ShadowToast.reset on each pass keeps the toast of the previous button from satisfying
        // the check.
        for (int button : new int[] { R.id.buttonMotionPlanning, R.id.buttonndb1, R.id.buttonndb2 }) {
            ShadowToast.reset();
            main.findViewById(button).performClick();
            assertEquals(logInFirst, ShadowToast.getTextOfLatestToast());
            // A null intent means the click opened no page, only the toast.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void webPagesLoadTheirUrlWithTheLoggedInEmail() throws Exception {
        // the tabs are made before the login, as when the user logs in from the Setting tab
        ADMainActivity main = mainOnTab(3);
        // logIn returns the email it used, which the URLs below must carry.
        String email = HistoryTest.logIn("pages");

        main.findViewById(R.id.buttonndb2).performClick();
        ADCPage03 history = Robolectric.buildActivity(ADCPage03.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) history.findViewById(R.id.webViewadcp3)).getLastLoadedUrl();
        // Each URL has the page's own prefix plus the shared query part: Lang=en, the email,
        // mpMID=1 and the space that km leaves in mpUnit.
        assertTrue(url, url.startsWith("http://app.fitness-vendor.example/mobile/history.asp?"));
        assertTrue(url, url.contains("&Lang=en&Email=" + email + "&mpMID=1&mpUnit= "));

        main.findViewById(R.id.buttonndb1).performClick();
        MotionPlanningActivity manager = startedPage(main,
                "http://app.vendor.example/mobile/mpt.asp?", email);
        assertEquals(main.getString(R.string.wmmt), ((TextView) manager.findViewById(R.id.textView1)).getText().toString());

        main.findViewById(R.id.buttonMotionPlanning).performClick();
        MotionPlanningActivity planning = startedPage(main,
                "http://app.fitness-vendor.example/mobile/mp.asp?", email);
        assertEquals(main.getString(R.string.wmanager), ((TextView) planning.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void webPagesGetAPlusInTheEmailEncoded() throws Exception {
        ADMainActivity main = mainOnTab(3);
        // A "+" in a query string reads as a space, so the expected email has it percent-encoded
        // as %2B. For example "pa+ges…" becomes "pa%2Bges…".
        String email = HistoryTest.logIn("pa+ges").replace("+", "%2B");

        main.findViewById(R.id.buttonndb2).performClick();
        ADCPage03 history = Robolectric.buildActivity(ADCPage03.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) history.findViewById(R.id.webViewadcp3)).getLastLoadedUrl();
        assertTrue(url, url.contains("&Lang=en&Email=" + email + "&mpMID=1&mpUnit= "));
        main.findViewById(R.id.buttonndb1).performClick();
        startedPage(main, "http://app.vendor.example/mobile/mpt.asp?", email);
        main.findViewById(R.id.buttonMotionPlanning).performClick();
        startedPage(main, "http://app.fitness-vendor.example/mobile/mp.asp?", email);
    }

    @Test
    public void aVolumeKeyLeavesAWebPageOpenAndBackClosesIt() {
        // MotionPlanningActivity is given its url and title extras, while ADCPage03 is built
        // without an intent.
        Intent page = new Intent().putExtra("url", "http://app.vendor.example/mobile/mpt.asp?os=Android").putExtra("title", "Workout Manager");
        Activity[] pages = {
                Robolectric.buildActivity(MotionPlanningActivity.class, page).setup().get(),
                Robolectric.buildActivity(ADCPage03.class).setup().get() };
        for (Activity activity : pages) {
            // Volume up must leave each page open, while back must finish it.
            press(activity, KeyEvent.KEYCODE_VOLUME_UP);
            assertFalse(activity.isFinishing());
            press(activity, KeyEvent.KEYCODE_BACK);
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * A key is sent as a down event followed by an up event, as a real press would be.
     */
    private static void press(Activity activity, int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    /** Starts the web page the last click asked for and checks the URL its WebView loaded. */
    private static MotionPlanningActivity startedPage(ADMainActivity main, String start, String email) {
        // Checks that the intent targets MotionPlanningActivity and that its "url" extra has the
        // expected prefix and query. It then builds that activity and asserts the WebView loaded
        // exactly that URL, so the extra and the loaded page cannot differ.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MotionPlanningActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("url");
        assertTrue(url, url.startsWith(start));
        assertTrue(url, url.contains("&Lang=en&Email=" + email + "&mpMID=1&mpUnit= "));
        MotionPlanningActivity activity = Robolectric.buildActivity(MotionPlanningActivity.class, next).setup().get();
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        return activity;
    }
}
