/*
 * Drives account flows through the phone profile screens under Robolectric, then checks the
 * session state, saved settings, History table and on-screen text. Static helpers build a screen,
 * type into its fields and call its button handler directly. They then poll with waitFor until the
 * asynchronous answer appears, which may be an alert, a started activity or a session state. setUp
 * resets the application and the push and pull singletons before every test, so no login, alert or
 * database row carries over. The helpers chain in the order a user would take: signUp, then logIn,
 * then logOut.
 */
package com.cynovia.iconsoleplusforphone;

import static com.cynovia.iconsoleplusforphone.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplusforphone.adapi.ADPullWorkoutFromIConsole;
import com.cynovia.iconsoleplusforphone.adapi.ADPushWorkoutToIConsole;
import com.cynovia.iconsoleplusforphone.adapi.ADSession;
import com.cynovia.iconsoleplusforphone.adapi.ADSessionState;
import com.mapmyfitness.mmdk.MmdkLoginActivity;

import java.lang.reflect.Field;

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
import org.robolectric.shadows.ShadowToast;

/**
 * Account jobs through the phone screens and ADSession against the stand-in server: sign up, log
 * in (and a wrong password), reset the password, log out, Facebook and Google sign-in, and the
 * MapMyFitness link on the profile screen. AccountTest.setUp and the helpers serve ProfileSyncTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // freshApp returns the console device, but these tests need no console, so setUp discards
        // it.
        freshApp();
    }

    static BluetoothDevice freshApp() throws Exception {
        BluetoothDevice console = AppTestSupport.freshApp();
        // the push and pull singletons keep the context of an earlier test's application
        for (Class<?> type : new Class<?>[] {ADPushWorkoutToIConsole.class, ADPullWorkoutFromIConsole.class}) {
            // The field is private and static, hence setAccessible. Passing null as the receiver
            // in set writes the static slot, so the next access to the singleton builds a fresh
            // one on the current application.
            Field f = type.getDeclaredField("SHARED_INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
        return console;
    }

    /** Signs up on the create-account screen; the screen's answer is the latest alert. */
    static void signUpOn(ADProfileCreateAccountActivity create, String email, String password) throws Exception {
        // Clearing earlier alerts first matters: without it the wait below could be satisfied at
        // once by an alert from a previous sign-up, and the caller would read the wrong answer.
        ShadowAlertDialog.reset();
        ((EditText) create.findViewById(R.id.editTextAccount)).setText(email);
        ((EditText) create.findViewById(R.id.editTextPassword)).setText(password);
        ((EditText) create.findViewById(R.id.editTextConfirmPassword)).setText(password);
        // The handler is called with a null view instead of clicking the button, so the handler
        // must not use its argument.
        create.signUpBtnPressed(null);
        waitFor("the sign-up answer", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    static void signUp(String email, String password) throws Exception {
        // A new create-account screen is built on every call, so repeated sign-ups share no field
        // text.
        signUpOn(Robolectric.buildActivity(ADProfileCreateAccountActivity.class).setup().get(), email, password);
    }

    static ADProfileLoginActivity loginScreen() {
        return Robolectric.buildActivity(ADProfileLoginActivity.class).setup().get();
    }

    /**
     * Waits until a screen starts one of this type, and opens it. The started activities are the
     * application's: others started before (a camera) are passed over.
     */
    static <T extends Activity> T next(Class<T> type) throws Exception {
        // The queue read here belongs to the application, not to one activity, so starts from any
        // screen are seen.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        waitFor("the " + type.getSimpleName() + " screen", 5000, () -> {
            // getNextStartedActivity removes each intent it returns, so every poll drains the
            // whole queue. Intents of other types are dropped for good and cannot be found by a
            // later call. If several intents match, the last one wins.
            for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
                // Intents without an explicit component, such as a camera request, have a null
                // component and are skipped.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        // The screen is built from the captured intent, so any extras the caller put on it reach
        // the new activity.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    static ADProfileActivity logInOn(ADProfileLoginActivity login, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.editTextAccount)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.buttonLoginPressed(null);
        // The login screen answers by starting the profile screen, so the returned activity is the
        // signed-in profile.
        return next(ADProfileActivity.class);
    }

    static ADProfileActivity logIn(String email, String password) throws Exception {
        return logInOn(loginScreen(), email, password);
    }

    static void logOut(ADProfileActivity profile) throws Exception {
        profile.findViewById(R.id.buttonLogout).performClick();
        // Logout counts as done only once both the session is closed and the stored account is
        // empty, since the two may finish at different moments.
        waitFor("the logout", 5000, () -> session().getSessionState().isClosed()
                && ADSettings.getInstance().getAccount().length() == 0);
    }

    static ADSession session() {
        return ADSession.sharedSession(ADApplication.getAppContext());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int historyRows(String where) {
        SQLiteDatabase db = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext()).getReadableDatabase();
        // The where text is pasted into the SQL as is, so callers pass a SQL condition; "1" counts
        // every row.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM History WHERE " + where, null);
        // COUNT(*) always yields exactly one row, even on an empty table, so moveToFirst cannot
        // fail here.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /** Stores a finished workout the way the workout pages do (ADQuickStart.saveData). */
    static void storeWorkout(long start, int seconds) {
        SQLiteDatabase db = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext()).getWritableDatabase();
        ContentValues values = new ContentValues();
        // The row takes the account currently in the settings, so logIn must come first for the
        // row to belong to a user.
        values.put("Account", ADSettings.getInstance().getAccount());
        values.put("Distance", 5.25f);
        values.put("StartTime", start);
        // Using 1000L keeps the product in long arithmetic. For 600 seconds EndTime is start plus
        // 600000 ms.
        values.put("EndTime", start + seconds * 1000L);
        values.put("Duration", seconds);
        values.put("Calories", 321);
        // The speed is computed in float. For 600 seconds it is 5.25 * 3600 / 600 = 31.5, and zero
        // seconds gives infinity rather than an exception.
        values.put("AverageSpeed", 5.25f * 3600 / seconds);
        values.put("MachineType", 1);
        values.put("Uploaded", false);
        db.insert("History", null, values);
    }

    @Test
    public void createAccountThenLogIn() throws Exception {
        // Setting tab -> profile -> Login -> Create account
        ADMainActivity main = Robolectric.buildActivity(ADMainActivity.class, new Intent().putExtra("tabIndex", 2)).setup().get();
        main.findViewById(R.id.buttonProfile).performClick();
        ADProfileActivity profile = next(ADProfileActivity.class);
        // Before any login the account line on the profile screen is empty.
        assertEquals("", text(profile, R.id.textViewAccountContext));
        profile.findViewById(R.id.buttonLogin).performClick();
        next(ADProfileLoginActivity.class).buttonCreateAccountPressed(null);
        signUpOn(next(ADProfileCreateAccountActivity.class), "ann@example.com", "secret");
        AlertDialog made = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(made).getMessage().toString().startsWith("Your account has been made"));

        // OK leads back to the login screen
        made.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling the main looper runs the work the OK button posted, so the login screen has been
        // started before next polls for it.
        shadowOf(Looper.getMainLooper()).idle();
        profile = logInOn(next(ADProfileLoginActivity.class), "ann@example.com", "secret");
        assertEquals(ADSessionState.OPENED, session().getSessionState());
        assertEquals("ann@example.com", text(profile, R.id.textViewAccountContext));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.buttonLogout).getVisibility());
        // After login the logout button replaces the login button.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.buttonLogin).getVisibility());

        // the same e-mail again is refused with the screen's own message
        signUp("ann@example.com", "other");
        assertEquals("This e-mail has been used.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void wrongPasswordStaysLoggedOut() throws Exception {
        signUp("bob@example.com", "right");
        ADProfileLoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.editTextAccount)).setText("bob@example.com");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("wrong");
        login.buttonLoginPressed(null);
        // A refused login ends in CLOSED_LOGIN_FAILED, not in plain CLOSED.
        waitFor("the refusal", 5000, () -> session().getSessionState() == ADSessionState.CLOSED_LOGIN_FAILED);

        // The progress dialog is gone, no profile screen was started, and no account was stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", ADSettings.getInstance().getAccount());
    }

    @Test
    public void resetPassword() throws Exception {
        signUp("cy@example.com", "pw");
        ADProfileLoginActivity login = loginScreen();
        login.forgotPasswordBtnPressed(null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("cy@example.com");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A successful reset is reported by a toast holding the app's own string resource.
        waitFor("the reset answer", 5000, () -> login.getString(R.string.reset_link_has_been_sent).equals(ShadowToast.getTextOfLatestToast()));

        // an address with no account: the server's answer is shown
        login.forgotPasswordBtnPressed(null);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("nobody@example.com");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", 5000, () -> "No account with this e-mail.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logOutClearsSessionSettingsAndHistory() throws Exception {
        signUp("dee@example.com", "pw");
        ADProfileActivity profile = logIn("dee@example.com", "pw");
        // Non-default values are saved first, so the return to 0 after logout shows that logout
        // reset them.
        ADSettings.getInstance().setMachineType(1);
        ADSettings.getInstance().setDistanceUnit(1);
        ADSettings.getInstance().save(profile, null);
        // This stores one ten-minute workout for the signed-in account.
        storeWorkout(1700000000123L, 600);
        assertEquals(1, historyRows("1"));

        logOut(profile);
        assertEquals(ADSessionState.CLOSED, session().getSessionState());
        assertEquals(0, ADSettings.getInstance().getMachineType());
        assertEquals(0, ADSettings.getInstance().getDistanceUnit());
        // Logout deletes the History rows as well.
        assertEquals(0, historyRows("1"));
        assertEquals("", text(profile, R.id.textViewAccountContext));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.buttonLogin).getVisibility());
    }

    @Test
    public void facebookAndGoogleSignIn() throws Exception {
        // Each social button signs in with a fixed test account. The profile shows the test user
        // id with a fixed domain appended, or the test account name.
        loginScreen().buttonFacebookLoginPressed(null);
        ADProfileActivity profile = next(ADProfileActivity.class);
        assertEquals(com.facebook.Session.testUserId + "@facebook.example", text(profile, R.id.textViewAccountContext));
        // Logging out between the two sign-ins makes the second start from a closed session.
        logOut(profile);

        loginScreen().buttonGoogleLoginPressed(null);
        profile = next(ADProfileActivity.class);
        assertEquals(com.google.android.gms.plus.PlusClient.testAccountName, text(profile, R.id.textViewAccountContext));
    }

    @Test
    public void mapMyFitnessLogInAndOut() throws Exception {
        signUp("fay@example.com", "pw");
        ADProfileActivity profile = logIn("fay@example.com", "pw");
        ImageView mmf = (ImageView) profile.findViewById(R.id.profile_mmf_btn);
        assertTrue(mmf.isEnabled());
        // Before linking, the button is enabled and shows the unlinked drawable.
        assertEquals(R.drawable.phone_profile_mmf, shadowOf(mmf.getDrawable()).getCreatedFromResId());

        mmf.performClick();
        // The button asks for a result, so the request is read from the profile's
        // started-for-result queue.
        ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MmdkLoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        MmdkLoginActivity mmdk = Robolectric.buildActivity(MmdkLoginActivity.class, asked.intent).setup().get();
        // The login screen is built from that request, and its result code and intent are fed back
        // to the profile, as when the user returns from it.
        shadowOf(profile).receiveResult(asked.intent, shadowOf(mmdk).getResultCode(), shadowOf(mmdk).getResultIntent());
        assertEquals(R.drawable.phone_profile_mmf_authed, shadowOf(mmf.getDrawable()).getCreatedFromResId());

        // A second click on the linked button unlinks it and restores the unlinked drawable.
        mmf.performClick();
        assertEquals(R.drawable.phone_profile_mmf, shadowOf(mmf.getDrawable()).getCreatedFromResId());
    }
}
