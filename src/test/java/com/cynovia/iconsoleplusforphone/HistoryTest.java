/*
 * Exercises the workout history end to end. Each test signs up a new account on the server, logs
 * in and syncs settings, writes History rows straight into the app's SQLite database, and may push
 * them before opening the real screens under Robolectric. The history screen is reached from the
 * main activity's tab 3, the statistics page (ADCPage02) from the history's select-all button, and
 * the period's workout list (ADPageInfo02) from the statistics page. Each step reads the intent
 * that was started and builds the next activity from it. Sign-up, login, sync, push, pull and
 * delete all answer asynchronously, so tests poll with waitFor and compare History row counts with
 * the server's workout count.
 */
package com.cynovia.iconsoleplusforphone;

import static com.cynovia.iconsoleplusforphone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynovia.cyapi.ADFunction;
import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplus.ADCPage02;
import com.cynovia.iconsoleplus.ADPageInfo02;
import com.cynovia.iconsoleplusforphone.adapi.ADPushWorkoutToIConsole;
import com.cynovia.iconsoleplusforphone.adapi.ADRegister;
import com.cynovia.iconsoleplusforphone.adapi.ADSession;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The workout history, the statistics page and the period's workout list with its deletion. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Counter shared by every test in the class. Together with System.nanoTime() it keeps each
     * sign-up address different, even across runs against the same server.
     */
    private static int sAccounts = 0;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    /** Makes an account on the server, logs in and syncs the settings; returns the e-mail. */
    static String logIn(String name) throws Exception {
        // For example, the first call with "history" gives history1-<nanoTime>@example.com.
        final String email = name + (++sAccounts) + "-" + System.nanoTime() + "@example.com";
        // One flag per step: sign-up, login, sync. An array lets the callbacks set them although
        // captured locals must be effectively final.
        final boolean[] done = new boolean[3];
        new ADRegister().apply(new JSONObject().put("email", email).put("pswd", "secret"), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                done[0] = true;
            }
        });
        waitFor("sign-up", 5000, () -> done[0]);
        // Login starts only after sign-up has answered, and sync only after login, because each
        // waitFor blocks until its flag is set.
        ADSession.sharedSession(ADApplication.getAppContext()).trySilenceLogin(email, "secret", (session, response) -> done[1] = true);
        waitFor("login", 5000, () -> done[1]);
        ADSettings.getInstance().sync(ADApplication.getAppContext(), new ADSettings.ADSettingsSyncCallback() {
            @Override
            public void callOnFinish(ADSettings settings) {
                done[2] = true;
            }

            // Left empty, so a failed sync shows up as the sync wait timing out.
            @Override
            public void callOnFail() {
            }
        });
        waitFor("sync", 5000, () -> done[2]);
        // The synced settings must now name this account; saveWorkout() takes its Account column
        // from there.
        assertEquals(email, ADSettings.getInstance().getAccount());
        return email;
    }

    /** Writes a History row as a workout page does at the end of a workout. */
    private static void saveWorkout(Calendar start, int seconds, float km, int calories) {
        // Inserts directly, bypassing any workout screen, so the row exists before a screen or a
        // push reads it.
        SQLiteDatabase database = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext()).getWritableDatabase();
        ContentValues values = new ContentValues();
        // Rows belong to whoever is logged in, so logIn() must run first.
        values.put("Account", ADSettings.getInstance().getAccount());
        values.put("Distance", km);
        values.put("StartTime", start.getTimeInMillis());
        // seconds * 1000L is computed in long; an int product would overflow past about 24 days.
        values.put("EndTime", start.getTimeInMillis() + seconds * 1000L);
        values.put("Duration", seconds);
        values.put("Calories", calories);
        // Stored in km/h, for example 5.0 km over 750 s gives 5 * 3600 / 750 = 24.0.
        values.put("AverageSpeed", km * 3600f / seconds);
        values.put("MachineType", 0);
        // New rows start not uploaded; push() waits until none is left in that state.
        values.put("Uploaded", false);
        assertTrue(database.insert("History", null, values) >= 0);
    }

    /** Sends the account's new History rows to the server as a workout page does after a workout. */
    private static void push(String email, int stored) throws Exception {
        // the pushed records carry the connected console's ids
        ADFunction.ClientID = "1";
        ADFunction.MeterID = "1";
        // The ids are set just before the push so the records carry them.
        ADPushWorkoutToIConsole.sharedSession(ADApplication.getAppContext()).push();
        StandInServer server = StandInServer.start();
        // Done only when the server holds exactly the expected number for this account and no
        // local row is still at Uploaded = 0.
        waitFor(stored + " workouts on the server", 5000, () -> server.workoutCount(email) == stored && historyRows("Uploaded = 0") == 0);
    }

    private static Calendar at(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the time is exact to the second.
        // Months are 0-based, as in the Calendar constants.
        c.clear();
        c.set(year, month, day, hour, minute, second);
        return c;
    }

    private static int historyRows(String where) {
        Cursor cursor = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext()).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM History WHERE " + where, null);
        // COUNT(*) always returns one row, so moveToFirst() succeeds even when the table is empty.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /** Opens the history from the Information tab and waits until its pull has answered. */
    private static ADWorkoutHistoryActivity openHistory() throws Exception {
        // Tab index 3 is the Information tab, whose button opens the history.
        ADMainActivity main = Robolectric.buildActivity(ADMainActivity.class, new Intent().putExtra("tabIndex", 3)).setup().get();
        main.findViewById(R.id.buttonIconsole).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ADWorkoutHistoryActivity.class.getName(), next.getComponent().getClassName());
        final ADWorkoutHistoryActivity history = Robolectric.buildActivity(ADWorkoutHistoryActivity.class, next).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.listViewHistory);
        // The list gets its adapter only once the pull has answered, so this wait marks the end of
        // the pull.
        waitFor("the history list", 5000, () -> list.getAdapter() != null);
        return history;
    }

    /** Opens the statistics page from the history's button for all workouts. */
    private static ADCPage02 openStatistics() throws Exception {
        ADWorkoutHistoryActivity history = openHistory();
        history.findViewById(R.id.activities_btn_select_all).performClick();
        // The select-all button closes the history as it opens the statistics page.
        assertTrue(history.isFinishing());
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(ADCPage02.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ADCPage02.class, next).setup().get();
    }

    /** Opens the workout list of the statistics page's period and waits for its rows. */
    private static ADPageInfo02 openWorkoutList(ADCPage02 statistics, final int rows) throws Exception {
        statistics.findViewById(R.id.cpage02_workouts).performClick();
        Intent next = shadowOf(statistics).getNextStartedActivity();
        ADPageInfo02 workouts = Robolectric.buildActivity(ADPageInfo02.class, next).setup().get();
        ListView list = (ListView) workouts.findViewById(R.id.listView1);
        // Waits for the exact row count, since the list fills only after its own load.
        waitFor(rows + " listed workouts", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return workouts;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsASavedWorkout() throws Exception {
        logIn("history");
        saveWorkout(at(2026, Calendar.MARCH, 14, 18, 5, 0), 750, 5.0f, 120);

        ADWorkoutHistoryActivity history = openHistory();
        ListView list = (ListView) history.findViewById(R.id.listViewHistory);
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, list);
        // The end time is the start plus 750 s, 18:17:30, shown to the minute as 06:17PM in
        // 12-hour form.
        assertEquals("2026/03/14 06:05PM-2026/03/14 06:17PM", text(row, R.id.textViewHistoryDescrption));
        // 750 s is 12 min 30 s.
        assertEquals("12:30", text(row, R.id.textViewTime));
        assertEquals("5.0", text(row, R.id.textViewDistance));
        assertEquals("24.0", text(row, R.id.textViewAvgSpeed));
        assertEquals("120", text(row, R.id.textViewCalories));
    }

    @Test
    public void historyListsAPushedWorkoutOnceWhenItComesBack() throws Exception {
        String email = logIn("pulled");
        Calendar first = at(2026, Calendar.MAY, 2, 9, 0, 0);
        // Gives the start time a sub-second part that the whole-second rows elsewhere lack.
        first.add(Calendar.MILLISECOND, 250);
        saveWorkout(first, 600, 2.0f, 40);
        push(email, 1);
        // One row after the first pull.
        assertEquals(1, ((ListView) openHistory().findViewById(R.id.listViewHistory)).getAdapter().getCount());

        // the next workout reaches the server in a later second, so the next pull brings it back
        Thread.sleep(1100);
        Calendar second = at(2026, Calendar.MAY, 3, 9, 0, 0);
        second.add(Calendar.MILLISECOND, 750);
        saveWorkout(second, 600, 3.0f, 60);
        push(email, 2);
        ListView list = (ListView) openHistory().findViewById(R.id.listViewHistory);
        // Two rows, not three: the pulled copy of the first workout is not listed a second time.
        // The newest, the 3.0 km one, comes first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("3.0", text(list.getAdapter().getView(0, null, list), R.id.textViewDistance));
    }

    @Test
    public void pushMarksOnlyTheWorkoutsItSent() throws Exception {
        String email = logIn("marked");
        saveWorkout(at(2026, Calendar.JUNE, 1, 9, 0, 0), 600, 2.0f, 40);
        ADFunction.ClientID = "1";
        ADFunction.MeterID = "2";
        ADPushWorkoutToIConsole.sharedSession(ADApplication.getAppContext()).push();
        // Runs the posted send without waiting for the reply, so the next row is written while the
        // push is still in flight.
        shadowOf(Looper.getMainLooper()).idle();    // sent; the server's answer is still to come
        saveWorkout(at(2026, Calendar.JUNE, 2, 9, 0, 0), 600, 3.0f, 60);
        StandInServer server = StandInServer.start();
        // The server gets only the one workout that was pending when push() ran.
        waitFor("the answer", 5000, () -> server.workoutCount(email) == 1 && historyRows("Uploaded = 1") > 0);
        // The row saved during the push stays not uploaded.
        assertEquals(1, historyRows("Uploaded = 0"));
        // each of the console's ids goes in its own field
        JSONObject sent = server.workouts(email).getJSONObject(0);
        // Ids "1" and "2" go out as "01" and "02", each in its own field.
        assertEquals("01", sent.getString("ClientID"));
        assertEquals("02", sent.getString("MeterID"));
    }

    @Test
    public void anOldHistoryListCollectedLaterLeavesTheOpenOneWorking() throws Throwable {
        String email = logIn("collected");
        saveWorkout(at(2026, Calendar.JULY, 1, 9, 0, 0), 600, 2.0f, 40);
        push(email, 1);
        ListView first = (ListView) openHistory().findViewById(R.id.listViewHistory);
        // Keeps the first screen's adapter so it can be finalized after the second screen is open.
        ADWorkoutHistoryActivity.ADHistoryAdapter old = (ADWorkoutHistoryActivity.ADHistoryAdapter) first.getAdapter();
        // reopened; the pull finds nothing new
        ListView second = (ListView) openHistory().findViewById(R.id.listViewHistory);
        // finalize() is called directly, which is why the test declares throws Throwable.
        old.finalize();    // the collector gets to the first screen's list
        // The second screen's list still shows its one workout afterwards.
        assertEquals(1, second.getAdapter().getCount());
    }

    @Test
    public void statisticsSumTheMonthUpToItsLastEvening() throws Exception {
        logIn("statistics");
        // a month of 31 days: this one, or else the one before it
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        // Every month shorter than 31 days follows a 31-day month, so going back at most one month
        // always gives 31 days.
        boolean previous = month.getActualMaximum(Calendar.DAY_OF_MONTH) < 31;
        if (previous) {
            month.add(Calendar.MONTH, -1);
        }
        int year = month.get(Calendar.YEAR);
        int m = month.get(Calendar.MONTH);
        saveWorkout(at(year, m, 1, 8, 0, 0), 1200, 3.0f, 100);
        saveWorkout(at(year, m, 31, 20, 0, 0), 1800, 5.0f, 200);
        // This one falls on the last evening of the month before, so it must not count.
        saveWorkout(previousDayEvening(year, m), 600, 7.0f, 50);

        ADCPage02 statistics = openStatistics();
        if (previous) {
            // The page opens on the current month; one step back reaches the chosen month.
            statistics.findViewById(R.id.cpage02_previous).performClick();
        }
        assertEquals(new SimpleDateFormat("yyyy/MM").format(month.getTime()),
                ((TextView) statistics.findViewById(R.id.cpage02_period)).getText().toString());
        // 3.0 + 5.0 = 8.0 km; the 7.0 km workout outside the month is left out.
        assertEquals("Distance: 8.0 km", ((TextView) statistics.findViewById(R.id.cpage02_distance)).getText().toString());
        // 100 + 200 = 300 kcal.
        assertEquals("Calories: 300 kcal", ((TextView) statistics.findViewById(R.id.cpage02_calories)).getText().toString());
        // 1200 s + 1800 s = 3000 s = 50 min.
        assertEquals("Time: 50 min", ((TextView) statistics.findViewById(R.id.cpage02_time)).getText().toString());

        // the period's list holds the same two workouts
        ADPageInfo02 workouts = openWorkoutList(statistics, 2);
        ListView list = (ListView) workouts.findViewById(R.id.listView1);
        // Row 0 is the newest, the 31st's evening workout.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("5.0", text(newest, R.id.distance_textView));
        // 1800 s is shown as 30:00.
        assertEquals("30:00", text(newest, R.id.time_textView));

        // in miles (the Setting tab's unit toggle) the list shows miles too
        ADSettings.getInstance().setDistanceUnit(1);
        statistics = openStatistics();
        if (previous) {
            statistics.findViewById(R.id.cpage02_previous).performClick();
        }
        list = (ListView) openWorkoutList(statistics, 2).findViewById(R.id.listView1);
        // 5.0 km is about 3.107 miles, shown as 3.1.
        assertEquals("3.1", text(list.getAdapter().getView(0, null, list), R.id.distance_textView));
    }

    private static Calendar previousDayEvening(int year, int month) {
        // 20:00 on the 1st minus one day is the last evening of the month before; for January,
        // Calendar also rolls the year back.
        Calendar c = at(year, month, 1, 20, 0, 0);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c;
    }

    @Test
    public void workoutListDeletesThePickedWorkoutHereAndOnTheServer() throws Exception {
        String email = logIn("delete");
        Calendar today = Calendar.getInstance();
        // Both workouts are today, with seconds and milliseconds, so the day view holds exactly
        // these two.
        Calendar morning = at(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 7, 15, 42);
        morning.add(Calendar.MILLISECOND, 345);
        Calendar evening = at(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 19, 30, 9);
        saveWorkout(morning, 900, 4.0f, 90);
        saveWorkout(evening, 1500, 6.0f, 150);
        push(email, 2);
        // The same server object whose counts push() waited on.
        StandInServer server = StandInServer.start();

        ADCPage02 statistics = openStatistics();
        // Switches the statistics page to the day period before the list opens.
        statistics.findViewById(R.id.cpage02_day).performClick();
        ADPageInfo02 workouts = openWorkoutList(statistics, 2);
        ListView list = (ListView) workouts.findViewById(R.id.listView1);

        // Puts the list into select mode and shows the per-row toggles.
        workouts.findViewById(R.id.activities_btn_delete).performClick();
        // the newest is listed first: pick the morning's, the second row
        View morningRow = list.getAdapter().getView(1, null, list);
        assertEquals("4.0", text(morningRow, R.id.distance_textView));
        ((ToggleButton) morningRow.findViewById(R.id.toggleButtonSelect)).performClick();
        workouts.findViewById(R.id.activities_btn_delete_confirm).performClick();

        // The server count drops from 2 to 1.
        waitFor("the deletion on the server", 5000, () -> server.workoutCount(email) == 1);
        // Locally both the History table and the list go down to one row.
        waitFor("the list without the morning's workout", 5000, () -> historyRows("1") == 1 && list.getAdapter().getCount() == 1);
        assertEquals("6.0", text(list.getAdapter().getView(0, null, list), R.id.distance_textView));
        // The delete button is visible again once the deletion is done.
        assertEquals(View.VISIBLE, workouts.findViewById(R.id.activities_btn_delete).getVisibility());

        // logged out, the server refuses: the dialog closes, the buttons come back and the row stays
        final boolean[] out = new boolean[1];
        // After logout the server refuses the next delete.
        ADSession.sharedSession(ADApplication.getAppContext()).logout((session, response) -> out[0] = true);
        waitFor("logout", 5000, () -> out[0]);
        workouts.findViewById(R.id.activities_btn_delete).performClick();
        ((ToggleButton) list.getAdapter().getView(0, null, list).findViewById(R.id.toggleButtonSelect)).performClick();
        workouts.findViewById(R.id.activities_btn_delete_confirm).performClick();
        // The refusal closes the progress dialog rather than leaving it up.
        waitFor("the refusal", 5000, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, workouts.findViewById(R.id.activities_btn_delete).getVisibility());
        // The row is kept, since the server refused.
        assertEquals(1, list.getAdapter().getCount());
    }
}
