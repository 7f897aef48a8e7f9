/*
 * Follows a push message end to end under Robolectric. push() delivers a GCM-shaped broadcast,
 * checks that the receiver started GcmIntentService and then runs that service by hand on the test
 * thread, and posted() reads back whatever notification sits under the service's id. One test
 * opens the posted notification into MotionPlanningActivity and follows its back button to the
 * main screen. The other checks that a message lacking Subject posts nothing, while the wake lock
 * still ends up not held.
 */
package com.cynovia.iconsoleplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cynovia.iconsoleplusforphone.ADMainActivity;
import com.cynovia.iconsoleplusforphone.AppTestSupport;
import com.cynovia.iconsoleplusforphone.MotionPlanningActivity;
import com.cynovia.iconsoleplusforphone.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * A push message: GcmBroadcastReceiver takes it, GcmIntentService posts its notification, and the
 * notification opens MotionPlanningActivity with the message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
    }

    /** Sends the push as GCM does and runs the service the receiver starts; returns its intent. */
    private Intent push(JSONObject message) {
        // The broadcast takes the shape GCM gives it: its action, a category naming the app's
        // package, a sender in "from", and the whole JSON message as a string extra.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("from", "1234567890")
                .putExtra("message", message.toString());
        app.sendOrderedBroadcast(push, null);
        // The ordered broadcast is handed out through the main looper, so the looper must be idled
        // before the receiver has run and any service request can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver started no service", started);
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The started service is not run on its own: it is built, created, and its onHandleIntent
        // called directly, so the notification exists by the time push() returns.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
        service.onHandleIntent(started);
        return started;
    }

    private Notification posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by GcmIntentService.NOTIFICATION_ID; null means nothing was
        // posted under that id.
        return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    @Test
    public void pushPostsANotificationThatOpensMotionPlanningWithTheMessage() throws Exception {
        // "Subject" and "Content" become the notification's title and text, while "Title" and
        // "Url" reach the page it opens, as the asserts below check.
        push(new JSONObject().put("Type", "0").put("Title", "New plan").put("Subject", "Your coach")
                .put("Content", "Ride 30 minutes today").put("BigImage", "")
                .put("Url", "http://mobile-api.example/mobile/mp.asp?os=Android"));

        Notification notification = posted();
        assertEquals("Your coach", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ride 30 minutes today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the receiver's wake lock is let go once the message is handled
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The saved intent inside the notification's PendingIntent is used to build the activity
        // the way a tap would start it.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MotionPlanningActivity.class.getName(), opened.getComponent().getClassName());
        MotionPlanningActivity page = Robolectric.buildActivity(MotionPlanningActivity.class, opened).setup().get();
        assertEquals("New plan", ((TextView) page.findViewById(R.id.textView1)).getText().toString());
        assertEquals("http://mobile-api.example/mobile/mp.asp?os=Android",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // opened from a notification, its back button opens the app
        page.findViewById(R.id.buttonbksw1).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ADMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aMessageMissingAFieldPostsNothingAndStillLetsTheWakeLockGo() throws Exception {
        // The message has no "Subject", so the asserts expect no notification under the id and a
        // wake lock that is no longer held.
        push(new JSONObject().put("Type", "0").put("Title", "New plan").put("Content", "no subject"));

        assertNull(posted());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
