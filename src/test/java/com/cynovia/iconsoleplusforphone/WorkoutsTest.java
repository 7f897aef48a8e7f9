package com.cynovia.iconsoleplusforphone;

import static com.cynovia.iconsoleplusforphone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.cyapi.SimConsole;
import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplusforphone.view.ADCoverFlowOpenGL;
import com.cynovia.iconsoleplusforphone.view.ADHorizontalPageScrollView;
import com.cynovia.iconsoleplusforphone.view.ADProgramLoadSeekBar;
import com.cynovia.iconsoleplusforphone.view.ADVerticalSeekBar;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The four workouts, each from its button on the Training tab with the simulated console
 * connected: every one ends with one History row and the summary of what the console counted.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        SimConsole.tickMillis = 10;
    }

    /** The home tabs, connected the way the Training tab does it once a device is picked. */
    private static ADMainActivity connectedHome() throws Exception {
        ADMainActivity home = Robolectric.buildActivity(ADMainActivity.class).setup().get();
        Fragment training = home.getSupportFragmentManager().findFragmentById(R.id.fragmentTraining);
        training.onActivityResult(1, Activity.RESULT_OK, new Intent()
                .putExtra(ADDeviceListActivity.EXTRA_DEVICE_ADDRESS, AppTestSupport.CONSOLE_ADDRESS));
        final View quickStart = home.findViewById(R.id.home_quick_start_button);
        waitFor("the console's handshake", 5000, () -> quickStart.isEnabled());
        assertEquals(1, new ADFunction().getConnectionStatus());
        return home;
    }

    /** Starts the screen that the last click on the given activity asked for. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    private static int consoleSeconds() {
        return ADSportData.TimeMinute * 60 + ADSportData.TimeSecond;
    }

    /** Waits until the page's own Timer has run a refresh on the UI thread. */
    private static void waitForRefreshes(int count) throws Exception {
        long until = System.currentTimeMillis() + 500L * count + 100;
        waitFor("page refreshes", 500L * count + 2000, () -> System.currentTimeMillis() > until);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses the keypad key with the given tag, or the button with the given text. */
    private static void press(Activity activity, String key) {
        View view = activity.getWindow().getDecorView().findViewWithTag(key);
        if (view == null) {
            view = buttonWithText((ViewGroup) activity.getWindow().getDecorView(), key);
        }
        assertTrue(key, view.performClick());
    }

    private static View buttonWithText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = buttonWithText((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Swipes the setting keypad's page row to the given page. */
    private static void showPage(Activity activity, int page) {
        ADHorizontalPageScrollView pages = (ADHorizontalPageScrollView) activity.findViewById(R.id.horizontalScrollView1);
        pages.scrollTo(page * pages.getWidth(), 0);
        assertEquals(page, pages.getCurrentPage());
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert on screen, which OK then closes. */
    private static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        String message = shadowOf(alert).getMessage().toString();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return message;
    }

    /** The one History row: Distance, Duration, Calories, AverageSpeed. */
    private static double[] historyRow() {
        SQLiteDatabase db = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT Distance, Duration, Calories, AverageSpeed FROM History", null);
        try {
            assertEquals("History rows", 1, cursor.getCount());
            cursor.moveToFirst();
            return new double[] {cursor.getDouble(0), cursor.getInt(1), cursor.getInt(2), cursor.getDouble(3)};
        } finally {
            cursor.close();
            db.close();
        }
    }

    /** The summary shows time, distance and calories as given. */
    /**
     * Pauses so the figures hold, lets the page read them, then Stops: the History row and the
     * summary hold what the console counted. Returns the row.
     */
    private static double[] pauseStopAndCheckSaved(Activity page) throws Exception {
        click(page, R.id.ge_pause_key_button);
        waitFor("the pause", 3000, () -> new ADFunction().getSportStatus() == 1);
        SimConsole.tickMillis = 10;
        waitForRefreshes(2);
        int seconds = consoleSeconds();
        double distance = ADSportData.Distance;
        int calories = ADSportData.Calories;
        click(page, R.id.ge_stop_key_button);

        double[] row = historyRow();
        assertEquals(distance, row[0], 1e-9);
        assertEquals(seconds, (int) row[1]);
        assertEquals(calories, (int) row[2]);
        assertAverageSpeed(row);
        assertSummary(next(page, ADWorkoutSummary.class),
                String.format("%d:%02d", seconds / 60, seconds % 60), distance, calories);
        return row;
    }

    private static void assertSummary(ADWorkoutSummary summary, String time, double distance, int calories) {
        assertEquals(time, ((TextView) summary.findViewById(R.id.textViewSummaryTime)).getText().toString());
        assertEquals(String.format("%.1f", distance),
                ((TextView) summary.findViewById(R.id.textViewSummaryDistance)).getText().toString());
        assertEquals(String.valueOf(calories),
                ((TextView) summary.findViewById(R.id.textViewSummaryCalories)).getText().toString());
    }

    private static void assertAverageSpeed(double[] row) {
        assertEquals("average speed (km/h)", row[0] * 3600 / row[1], row[3], row[3] * 1e-5 + 1e-5);
    }

    @Test
    public void quickStartRidesAtTheChosenLoadAndSavesWhatTheConsoleCounted() throws Exception {
        ADMainActivity home = connectedHome();
        click(home, R.id.home_quick_start_button);
        final ADQuickStart page = next(home, ADQuickStart.class);

        // the ride starts at once
        waitFor("the ride to start", 5000, () -> consoleSeconds() >= 20);

        // open the load panel and drag the bar from level 1 up to level 8
        click(page, R.id.load_imageView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        final ADVerticalSeekBar bar = (ADVerticalSeekBar) page.findViewById(R.id.loadVerticalSeekBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        int max = bar.getMax();
        float h = bar.getHeight();
        touch(bar, MotionEvent.ACTION_DOWN, 5, h - 1);
        touch(bar, MotionEvent.ACTION_UP, 5, h * (max - 7 + 0.5f) / max);
        assertEquals(8, ADSportData.Load);

        // Pause, then Start again: the bar and the console's load agree
        click(page, R.id.ge_pause_key_button);
        waitFor("the pause", 3000, () -> new ADFunction().getSportStatus() == 1);
        click(page, R.id.ge_start_key_button);
        waitForRefreshes(2);
        assertEquals(ADSportData.Load, bar.getProgress() + 1);
        assertEquals(String.valueOf(ADSportData.Load),
                ((TextView) page.findViewById(R.id.load_textView2)).getText().toString());

        // Pause so the figures hold, let the page read them, then Stop
        pauseStopAndCheckSaved(page);
        assertTrue(page.isFinishing());
    }

    @Test
    public void programRunsTheChosenProfileToItsLastColumnAndEndsAtItsTarget() throws Exception {
        SimConsole.maxLoad = 24;
        ADMainActivity home = connectedHome();
        click(home, R.id.home_program_button);
        ADSelectProgram select = next(home, ADSelectProgram.class);
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = (TextView) select.findViewById(R.id.textView2);
        assertEquals("Hill Cliff", name.getText().toString());

        // tap the profile right of the middle one, which brings it to the middle, then tap it
        ADCoverFlowOpenGL flow = (ADCoverFlowOpenGL) select.findViewById(R.id.coverFlowOpenGL1);
        float w = flow.getWidth(), h = flow.getHeight();
        tap(flow, w / 2 + 0.55f * h, h / 2);
        assertEquals("High Land", name.getText().toString());
        tap(flow, w / 2, h / 2);

        // 7 minutes and 9 km; the time is reached first
        ADProgramSettingActivity setting = next(select, ADProgramSettingActivity.class);
        press(setting, "7");
        showPage(setting, 1);
        press(setting, "9");
        press(setting, "Done");
        ADProgramPage page = next(setting, ADProgramPage.class);
        TextView shownLoad = (TextView) page.findViewById(R.id.load_textView);

        click(page, R.id.ge_start_key_button);
        // the High Land profile on a 24-level console: columns of 21 s, loads 1..13
        int[] highLand = {1, 1, 1, 1, 4, 4, 4, 4, 7, 7, 7, 7, 10, 10, 10, 10, 13, 13, 13, 13};
        waitFor("the time target", 10000, () -> consoleSeconds() == 0);
        SimConsole.tickMillis = 1000; // the console holds 0:00 in real time from here
        waitForRefreshes(1);
        assertEquals(highLand[19], ADSportData.Load);
        assertEquals(String.valueOf(highLand[19]), shownLoad.getText().toString());

        // in the last column the offset dragged on the load bar goes on top of its load
        ADProgramLoadSeekBar bar = (ADProgramLoadSeekBar) page.findViewById(R.id.ADProgramLoadSeekBar);
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        float lastDotX = bar.getWidth() / 20 * 19;
        float lastDotY = bar.getHeight() - (highLand[19] - 1) * bar.getHeight() / 24 - 0.12f * bar.getHeight();
        touch(bar, MotionEvent.ACTION_DOWN, lastDotX, lastDotY + 5);
        touch(bar, MotionEvent.ACTION_MOVE, lastDotX, 0);
        bar.draw(canvas);
        touch(bar, MotionEvent.ACTION_UP, lastDotX, 0);
        int offset = bar.getProgress();
        assertTrue("offset " + offset, offset > 0);
        assertEquals(String.valueOf(highLand[19] + offset), shownLoad.getText().toString());
        assertEquals(highLand[19] + offset, ADSportData.Load);

        // ten refreshes at 0:00 later the page stops the console and saves
        waitFor("the summary", 8000, () -> page.isFinishing());
        assertEquals(2, new ADFunction().getSportStatus());
        double[] row = historyRow();
        assertEquals(9 - ADSportData.Distance, row[0], 0.015);
        assertEquals(7 * 60, (int) row[1]);
        assertEquals(ADSportData.Calories, row[2], 1);
        assertAverageSpeed(row);
        assertSummary(next(page, ADWorkoutSummary.class), "7:00", row[0], (int) row[2]);
    }

    @Test
    public void wattWarnsOffTheTargetAndKeepsTheAverageSpeedOfARideOverAnHour() throws Exception {
        ADMainActivity home = connectedHome();
        click(home, R.id.home_watt_button);
        ADWattSettingActivity setting = next(home, ADWattSettingActivity.class);

        // 10 W is below the range the setting takes
        press(setting, "1");
        press(setting, "0");
        press(setting, "Done");
        assertEquals("Watt reminder must be between 11~350.", alertMessage());
        press(setting, "200");
        press(setting, "1");
        press(setting, "2");
        press(setting, "0");
        press(setting, "Done");
        ADWattPage page = next(setting, ADWattPage.class);

        click(page, R.id.ge_start_key_button);
        waitFor("the target power", 3000, () -> Math.abs(ADSportData.Watt - 120) <= 10);

        // the target dialog takes 11..350 W and hands a new target to the console
        click(page, R.id.RelativeLayout_target_watt);
        Dialog target = ShadowDialog.getLatestDialog();
        target.findViewById(R.id.Button12).performClick();
        target.findViewById(R.id.Button01).performClick();
        target.findViewById(R.id.Button11).performClick();
        target.findViewById(R.id.Button_done).performClick();
        assertEquals("Watt reminder must be between 11~350.", alertMessage());
        target.findViewById(R.id.Button12).performClick();
        target.findViewById(R.id.Button01).performClick();
        target.findViewById(R.id.Button05).performClick();
        target.findViewById(R.id.Button11).performClick();
        target.findViewById(R.id.Button_done).performClick();
        assertTrue(!target.isShowing());
        waitFor("the new target power", 3000, () -> Math.abs(ADSportData.Watt - 150) <= 10);

        // a rider who slows down to a crawl falls below half the target: the page warns
        SimConsole.riderRpm = 20;
        waitFor("the warning", 5000, () -> ShadowDialog.getLatestDialog() != target
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog warning = ShadowDialog.getLatestDialog();
        ImageView picture = (ImageView) warning.findViewById(R.id.imageView1);
        assertEquals(R.drawable.phone_watt_warning_02, shadowOf(picture.getDrawable()).getCreatedFromResId());
        warning.findViewById(R.id.textView1).performClick();
        assertTrue(!warning.isShowing());
        SimConsole.riderRpm = 70;

        // ride for over an hour of console time, pause so the figures hold, then Stop
        SimConsole.tickMillis = 1;
        waitFor("an hour's ride", 20000, () -> consoleSeconds() > 3630);
        double[] row = pauseStopAndCheckSaved(page);
        assertTrue("a cyclist's pace, not 0: " + row[3], row[3] > 15);
    }

    @Test
    public void hrcAlarmsWhenThePulseIsLostAndEndsTheWorkout() throws Exception {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -40);
        born.add(Calendar.DATE, -1);
        ADSettings.getInstance().setBirthday(born.getTime());
        final MediaPlayer[] alarm = new MediaPlayer[1];
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> alarm[0] = player);

        ADMainActivity home = connectedHome();
        click(home, R.id.home_hrc_button);
        ADHRCSettingActivity setting = next(home, ADHRCSettingActivity.class);
        // the target pulse is 65 % of the maximum, 210 - 40 = 170
        assertEquals("110", ((TextView) setting.findViewById(R.id.textViewHeartRate)).getText().toString());
        assertEquals("170", ((TextView) setting.findViewById(R.id.textViewHeartRateReminder)).getText().toString());
        press(setting, "Done");
        final ADHRCPage page = next(setting, ADHRCPage.class);

        click(page, R.id.ge_start_key_button);
        waitFor("the ride", 5000, () -> consoleSeconds() > 60);

        // the chest strap comes off: the page shows the warning and sounds the alarm
        SimConsole.tickMillis = 1000;
        SimConsole.pulseStrap = false;
        final View warning = page.findViewById(R.id.RelativeLayout_warning);
        waitFor("the alarm", 5000, () -> warning.getVisibility() == View.VISIBLE);
        assertEquals(R.raw.warning, shadowOf(alarm[0]).getSourceResId());
        assertTrue(alarm[0].isPlaying());

        // some 30 s without a pulse end the workout
        waitFor("the end of the workout", 40000, () -> page.isFinishing());
        assertEquals(View.INVISIBLE, warning.getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm[0]).getState());
        assertEquals(2, new ADFunction().getSportStatus());
        double[] row = historyRow();
        assertEquals(consoleSeconds(), row[1], 1);
        assertEquals(ADSportData.Distance, row[0], 0.015);
        assertEquals(ADSportData.Calories, row[2], 1);
        assertAverageSpeed(row);
        int seconds = (int) row[1];
        assertSummary(next(page, ADWorkoutSummary.class),
                String.format("%d:%02d", seconds / 60, seconds % 60), row[0], (int) row[2]);
    }
}
