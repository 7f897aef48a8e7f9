package com.cynovia.iconsoleplusforphone;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.TabHost;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.SimConsole;
import com.issc.impl.LeService;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowViewGroup;

import standin.StandInServer;

/**
 * What the tests and the start share: the stand-ins running (server on loopback, the vendor
 * elevation server set to it, the simulated console paired in the shadow Bluetooth adapter) and
 * the app's singletons cleared, since Robolectric keeps static fields from one test to the next
 * while it gives each test a fresh application.
 */
public final class AppTestSupport {

    /** The simulated console's address (a documentation-range MAC). */
    public static final String CONSOLE_ADDRESS = "00:00:5E:00:53:01";

    private AppTestSupport() {
    }

    /**
     * Robolectric's own TabHost shadow keeps tabs as specs only (empty tab bar, every tab's
     * content shown): these two empty shadows, given with {@code @Config(shadows = ...)}, let the
     * real TabHost run.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * A geocoder backend for the MapMyFitness searches (Robolectric has none for the blocking
     * Geocoder call), given with {@code @Config(shadows = ...)}: text "lat,lng" is found at that
     * place.
     */
    @Implements(Geocoder.class)
    public static class LatLngGeocoder {
        @Implementation
        protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude,
                double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude,
                Geocoder.GeocodeListener listener) {
            String[] parts = name.split(",");
            Address address = new Address(Locale.getDefault());
            address.setLatitude(Double.parseDouble(parts[0].trim()));
            address.setLongitude(Double.parseDouble(parts[1].trim()));
            listener.onGeocode(Collections.singletonList(address));
        }
    }

    /**
     * Idles the simulated console before Robolectric sets up each test's application: a console
     * the earlier test left running would post its broadcasts to the main looper while that setup
     * runs it, for an application that is gone. Named in
     * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
     */
    public static class ConsoleReset implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            SimConsole.reset();
        }
    }

    /**
     * Clears the app's singletons (ConsoleReset has idled the console), starts the server, binds
     * the services, pairs the console.
     */
    public static BluetoothDevice freshApp() throws Exception {
        clear(ADSQLiteOpenHelper.class, "sInstance");
        clear(ADSettings.class, "mInstance");
        clear(com.cynovia.iconsoleplusforphone.adapi.ADSession.class, "SHARED_SESSION_INSTANCE");
        clear(Class.forName("com.cynovia.iconsoleplus.ADDatabaseAdapter$DatabaseHelper"), "helper");
        clear(com.cynovia.iconsoleplus.adapi.Session.class, "SHARED_SESSION_INSTANCE");
        clear(com.cynovia.iconsoleplus.adapi.ADDeleteWorkout.class, "SHARED_INSTANCE");
        clear(com.cynovia.iconsoleplusforphone.adapi.ADPullWorkoutFromIConsole.class, "SHARED_INSTANCE");
        clear(com.cynovia.iconsoleplusforphone.adapi.ADPushWorkoutToIConsole.class, "SHARED_INSTANCE");
        // the link's kind and the console's ids are static in the device library, as on a phone
        new ADFunction().setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceBluetooth);
        ADFunction.ClientID = null;
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // as ADApplication.onCreate does, now that the earlier application's session is gone
        com.cynovia.iconsoleplus.adapi.Session.sharedSession(context);
        // the vendor elevation server's address is a setting: point it at the stand-in
        context.getSharedPreferences("iRunningPlusSettings", Context.MODE_PRIVATE)
                .edit().putString("pref_elevation_server", "127.0.0.1").commit();
        // Robolectric binds no service by itself: hand out the services' own binders, as the system would
        bindWith(context, ADBluetoothService.class, Robolectric.buildService(ADBluetoothService.class).create().get());
        bindWith(context, LeService.class, Robolectric.buildService(LeService.class).create().get());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice console = adapter.getRemoteDevice(CONSOLE_ADDRESS);
        shadowOf(adapter).setBondedDevices(Collections.singleton(console));
        return console;
    }

    private static void bindWith(Context context, Class<?> type, Service service) {
        Intent intent = new Intent(context, type);
        shadowOf((android.app.Application) context.getApplicationContext())
                .setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper and waits (real time: the console and the pages' timers run on their
     * own threads) until the condition holds; fails after the timeout.
     */
    public static void waitFor(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
