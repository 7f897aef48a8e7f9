/*
 * Drives the route map screen end to end against a console connected in setUp and the elevation
 * server configured in the preferences. Each test reaches the map activity through the route menu
 * (openMap). It then builds a route in one of three ways: from an area, a searched place and long
 * presses; from a preloaded favourite; or from a MapMyFitness route search after a login. It
 * checks the private state the map keeps by reflection: overlays, polyline points, target
 * distance, path and runner marker. Rides are awaited on the real clock until the map starts the
 * summary activity, and then the single History row is compared with the target.
 */
package com.cynovia.iconsoleplusforphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.SimConsole;
import com.cynovia.iconsoleplusforphone.baidu.ADAltitudeView;
import com.cynovia.iconsoleplusforphone.baidu.ADGymBaiduActivity;
import com.cynovia.iconsoleplusforphone.baidu.ADGymCenterBaiduMapActivity;
import com.cynovia.iconsoleplusforphone.utils.PathUtil;
import com.cynovia.iconsoleplusforphone.utils.RouteFavorite;
import com.google.gson.Gson;
import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.MmdkLoginActivity;
import com.mapmyfitness.mmdk.route.MmdkRoute;

import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gym Center -> "百度": routes planned on the Baidu map (area menu, place search, driving route,
 * profile from the maker's elevation server) and ridden with the console, and favourite routes
 * ridden on the same map.
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapTest {

    /**
     * Reassigned in every setUp, because each test runs with a fresh application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Must come first: it clears the singletons that the later steps and the activities read,
        // and it returns the paired console device.
        BluetoothDevice console = AppTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        // the maker's elevation server is the stand-in on this machine
        app.getSharedPreferences("iRunningPlusSettings", Context.MODE_PRIVATE).edit()
                .putString("pref_elevation_server", "127.0.0.1").commit();
        // the console connected, as the Training tab leaves it
        ADTrainingFragment.mADBluetoothService = new ADBluetoothService();
        // A new service is stored in the static field that the training fragment uses, so every
        // page that reads ADTrainingFragment sees this connected link.
        ADTrainingFragment.mADBluetoothService.connect(console, app);
        // The state changes off the test thread, so this polls the main looper every 20 ms for up
        // to 5 s.
        AppTestSupport.waitFor("console connected", 5000,
                () -> ADTrainingFragment.mADFunction.getServiceState() == ADFunction.ServiceState.StateConnected);
        // A 20 ms console tick, set once the link is up; the ride waits below (20 to 30 s) expect
        // rides to finish at this rate.
        SimConsole.tickMillis = 20;
    }

    /** The route menu, then its Plan route or Favourites button opens the map. */
    private static ADGymCenterBaiduMapActivity openMap(ADGymBaiduActivity menu, int button) {
        // The click only queues an intent; getNextStartedActivity takes it off the queue, so a
        // later peek sees only activities started after this one.
        menu.findViewById(button).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ADGymCenterBaiduMapActivity.class.getName(), next.getComponent().getClassName());
        // The map is built from the queued intent, so its extras reach the activity, and it is
        // given window focus after setup, as a shown window would get it.
        return Robolectric.buildActivity(ADGymCenterBaiduMapActivity.class, next).setup().windowFocusChanged(true).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on the map view, dx pixels right of its centre. */
    private static void longPress(ADGymCenterBaiduMapActivity map, float dx) {
        View view = map.findViewById(R.id.map);
        // The press point is measured from the view's centre; for a 720 px wide view, a dx of -150
        // gives x = 210.
        float x = view.getWidth() / 2f + dx;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper's clock past the long-press timeout lets the pending
        // long-press check fire while the finger is still down; the up event then takes the
        // advanced uptime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Reads the SDK map's private overlay list by reflection, so these tests depend on that field
     * name.
     */
    private static List<Overlay> overlays(ADGymCenterBaiduMapActivity map) {
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.map)).getMap();
        return ReflectionHelpers.getField(baiduMap, "mOverlays");
    }

    /**
     * Keeps only the markers, in overlay order.
     */
    private static List<Marker> markers(ADGymCenterBaiduMapActivity map) {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : overlays(map)) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    private static List<LatLng> points(Polyline line) {
        return ReflectionHelpers.getField(line, "mPoints");
    }

    /**
     * Exact comparison: a runner placed between two route points does not count as being on a
     * point.
     */
    private static boolean same(LatLng a, LatLng b) {
        return a.latitude == b.latitude && a.longitude == b.longitude;
    }

    /**
     * The target is in the distance setting's unit: km by default, miles after setDistanceUnit(1),
     * as the miles test checks.
     */
    private static float target(ADGymCenterBaiduMapActivity map) {
        return ReflectionHelpers.getField(map, "mTargetDistance");
    }

    /** The area menu's Taipei. */
    private static void pickTaipei(ADGymCenterBaiduMapActivity map) {
        // Among items with the same title, the last one wins; if none matches, a null item reaches
        // the listener.
        map.findViewById(R.id.area).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem taipei = null;
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals("Taipei")) {
                taipei = popup.getMenu().getItem(i);
            }
        }
        // The click goes straight to the listener the activity registered, so the popup never has
        // to be shown on screen.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(taipei);
    }

    /** Types into the search box and taps the place at the given row of the answers. */
    private static void pickPlace(ADGymCenterBaiduMapActivity map, String keyword, int row) {
        ((EditText) map.findViewById(R.id.editTextSearch)).setText(keyword);
        // Lets the text change's search run and post its answers to the list.
        idle();
        ListView places = (ListView) map.findViewById(R.id.listviewPlace);
        assertEquals(View.VISIBLE, places.getVisibility());
        assertTrue(places.getAdapter().getCount() > row);
        // A new row view is built with no convertView so that its second text line can be read.
        TextView description = (TextView) places.getAdapter().getView(row, null, places).findViewById(android.R.id.text2);
        assertTrue(description.getText().toString().startsWith("[台北]"));
        // The same row index is passed as both the position and the id.
        places.performItemClick(places.getAdapter().getView(row, null, places), row, row);
        idle();
    }

    @Test
    public void plannedCityRouteGetsLineTargetAndProfile() throws Exception {
        // Gym Center tab -> "百度"
        ADMainActivity main = Robolectric.buildActivity(ADMainActivity.class).setup().get();
        // The Gym Center tab's fragment is found by its container id.
        ADGymCenterFragment gym = (ADGymCenterFragment) main.getSupportFragmentManager().findFragmentById(R.id.tabGymCenter);
        ListView store = (ListView) gym.getView().findViewById(R.id.listView);
        // Row 1 of the store list is the entry that starts the route menu, as the next assert
        // checks.
        store.performItemClick(store.getAdapter().getView(1, null, store), 1, 1);
        Intent baidu = shadowOf(main).getNextStartedActivity();
        assertEquals(ADGymBaiduActivity.class.getName(), baidu.getComponent().getClassName());
        ADGymBaiduActivity menu = Robolectric.buildActivity(ADGymBaiduActivity.class, baidu).setup().get();
        ADGymCenterBaiduMapActivity map = openMap(menu, R.id.button_plan_route);

        // the area menu picks the city the places are searched in
        pickTaipei(map);
        assertEquals("Taipei", ((Button) map.findViewById(R.id.area)).getText().toString());

        // two places of the answers, each pressed on the map, become start and end
        pickPlace(map, "公园", 0);
        // The first place picked and pressed becomes the start, and the second becomes the end.
        longPress(map, 0);
        pickPlace(map, "公园", 1);
        longPress(map, 0);
        idle();

        // the driving route is drawn and its length, in km to two decimals, is the target
        RouteLine route = ReflectionHelpers.getField(map, "route");
        // If there are several polylines, the last one in overlay order is checked.
        Polyline line = null;
        for (Overlay overlay : overlays(map)) {
            if (overlay instanceof Polyline) {
                line = (Polyline) overlay;
            }
        }
        // More than two points means a driving route, not a straight line between the two marks.
        assertTrue(points(line).size() > 2);
        // The route length in metres becomes km to two decimals: 3456 m gives 345.6, rounded to
        // 346, then divided by 100 to give 3.46.
        float expected = (float) Math.round(route.getDistance() / 10.0) / 100;
        assertEquals(expected, target(map), 0.0001);
        // The label shows the distance ridden so far and the target to one decimal, for example
        // "0.0/3.5 km"; String.format uses the default locale.
        assertEquals(String.format("0.0/%.1f km", expected), ((TextView) map.findViewById(R.id.textViewDistance)).getText().toString());
        assertTrue(map.findViewById(R.id.buttonStart).isEnabled());

        // the profile holds the elevation server's heights (the fallback's random ones stay below 31)
        ADAltitudeView profile = (ADAltitudeView) map.findViewById(R.id.altitudeView01);
        // The profile fills in off the main thread, so this waits up to 5 s for more than two
        // points.
        AppTestSupport.waitFor("the profile", 5000, () -> profile.getListSize() > 2);
        assertTrue(profile.getListSize() > 2);
        assertTrue(profile.getMinElevation() > 30);
    }

    @Test
    public void rideEndsWithHistoryRowAndSummary() throws Exception {
        ADGymBaiduActivity menu = Robolectric.buildActivity(ADGymBaiduActivity.class).setup().get();
        ADGymCenterBaiduMapActivity map = openMap(menu, R.id.button_plan_route);
        // about 160 m at the zoom a picked place opens with
        pickTaipei(map);
        pickPlace(map, "公园", 0);
        // With one searched place, the two presses 300 px apart set the start and the end; the
        // target check below bounds the route they produce.
        longPress(map, -150);
        longPress(map, 150);
        float target = target(map);
        assertTrue(target > 0.05 && target < 1);

        map.findViewById(R.id.buttonStart).performClick();
        Marker runner = ReflectionHelpers.getField(map, "bicycle_marker");
        List<LatLng> path = ReflectionHelpers.getField(map, "mPath");
        // At start the runner stands on the path's first point.
        assertTrue(same(path.get(0), runner.getPosition()));

        // peekNextStartedActivity leaves the intent queued for the getNextStartedActivity call
        // below.
        AppTestSupport.waitFor("the ride's end", 20000, () -> shadowOf(map).peekNextStartedActivity() != null);
        Intent summary = shadowOf(map).getNextStartedActivity();
        assertEquals(ADWorkoutSummary.class.getName(), summary.getComponent().getClassName());
        assertTrue(map.isFinishing());

        Cursor rows = ADSQLiteOpenHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT Distance, Duration FROM History", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // The ride ends only once the target is reached, so the stored distance is at least the
        // target.
        assertTrue(rows.getDouble(0) >= target);
        assertTrue(rows.getInt(1) > 0);
        assertEquals(rows.getDouble(0), summary.getDoubleExtra("Distance", -1), 0.051);
        rows.close();
    }

    @Test
    public void plannedRouteRiddenInMilesKeepsHistoryInKm() throws Exception {
        // 1 is the miles setting; the target, the label and the ridden distance below follow it.
        ADSettings.getInstance().setDistanceUnit(1);    // miles, as the Setting tab sets it
        ADGymBaiduActivity menu = Robolectric.buildActivity(ADGymBaiduActivity.class).setup().get();
        ADGymCenterBaiduMapActivity map = openMap(menu, R.id.button_plan_route);
        pickTaipei(map);
        pickPlace(map, "公园", 0);
        longPress(map, -150);
        longPress(map, 150);

        // the target is in miles, the unit the console counts in
        RouteLine route = ReflectionHelpers.getField(map, "route");
        float miles = target(map);
        // Metres to miles, e.g. 320 m / 1609.344 gives 0.1988 mi; the tolerance allows for the
        // target's rounding.
        assertEquals(route.getDistance() / 1609.344, miles, 0.006);
        assertEquals(String.format("0.0/%.1f mi", miles), ((TextView) map.findViewById(R.id.textViewDistance)).getText().toString());

        map.findViewById(R.id.buttonStart).performClick();
        AppTestSupport.waitFor("the ride's end", 20000, () -> shadowOf(map).peekNextStartedActivity() != null);
        // The ridden distance is kept in miles on the map.
        double ridden = ReflectionHelpers.getField(map, "mDistance");
        assertTrue(ridden >= miles);

        // History keeps km, as the other workout pages store it
        Cursor rows = ADSQLiteOpenHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT Distance, Duration, AverageSpeed FROM History", null);
        rows.moveToFirst();
        // History converts to km: 0.2 mi times 1.609344 gives 0.3219 km.
        assertEquals(ridden * 1.609344, rows.getDouble(0), 0.001);
        // The average speed is km per hour from the seconds column: 0.3219 km in 60 s gives 0.3219
        // * 3600 / 60 = 19.31.
        assertEquals(rows.getDouble(0) * 3600 / rows.getInt(1), rows.getDouble(2), 0.01);
        rows.close();
    }

    @Test
    public void failedRouteSearchDropsTheMarks() throws Exception {
        ADGymBaiduActivity menu = Robolectric.buildActivity(ADGymBaiduActivity.class).setup().get();
        ADGymCenterBaiduMapActivity map = openMap(menu, R.id.button_plan_route);
        // A single press with no place picked already leaves two markers.
        longPress(map, -150);
        assertEquals(2, markers(map).size());

        // the SDK answers a route search that found nothing with no result
        map.onGetDrivingRouteResult(null);
        assertTrue(markers(map).isEmpty());
        // Both the marks and the target are reset.
        assertEquals(0f, target(map), 0);
    }

    @Test
    public void cableTimeoutBeforeStartAsksAndKeepsTheMap() throws Exception {
        // The link kind is static in the device library; freshApp sets it back to Bluetooth for
        // the next test.
        new ADFunction().setServiceInterface(ADFunction.ServiceInterface.ServiceInterfaceComWire);
        ADGymCenterBaiduMapActivity map = openMap(Robolectric.buildActivity(ADGymBaiduActivity.class).setup().get(), R.id.button_plan_route);
        map.sendBroadcast(new Intent("__Comwire__Connection__Timeout__"));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Console is disconnected!", shadowOf(dialog).getMessage().toString());
        // The dialog's only tested button leaves the map open.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(map.isFinishing());
    }

    @Test
    public void favouriteRideMovesTheRunner() throws Exception {
        // the routes the app preloads into the favourites
        RouteFavorite[] preload = new Gson().fromJson(
                new InputStreamReader(app.getAssets().open("preload_routes.json"), "UTF-8"), RouteFavorite[].class);
        PathUtil.storeRouteFavorite(preload[0]);

        ADGymBaiduActivity menu = Robolectric.buildActivity(ADGymBaiduActivity.class).setup().get();
        ADGymCenterBaiduMapActivity map = openMap(menu, R.id.button_favorite);
        ListView favourites = (ListView) map.findViewById(R.id.iroute_favorite_listview);
        assertEquals(1, favourites.getAdapter().getCount());
        favourites.performItemClick(favourites.getAdapter().getView(0, null, favourites), 0, 0);
        idle();

        // runner, start and end, each on the map once; the route line; its length as the target
        assertEquals(3, markers(map).size());
        // The first preloaded route's length in the default km unit.
        assertEquals(1.62f, target(map), 0.0001);

        map.findViewById(R.id.buttonStart).performClick();
        Marker runner = ReflectionHelpers.getField(map, "bicycle_marker");
        List<LatLng> route = new ArrayList<LatLng>();
        // The favourite's points are copied into the map SDK's LatLng type so they can be compared
        // with the runner marker.
        for (com.cynovia.iconsoleplusforphone.ADPathPoint point : preload[0].getPathPoints()) {
            route.add(new LatLng(point.getLatLng().latitude, point.getLatLng().longitude));
        }
        LatLng start = runner.getPosition();
        assertTrue(same(route.get(0), start));

        // Polls until the runner leaves its start; the check that follows requires it to sit
        // exactly on one of the route's points.
        AppTestSupport.waitFor("the runner moving on", 20000, () -> !same(runner.getPosition(), start));
        boolean onRoute = false;
        for (LatLng point : route) {
            onRoute |= same(point, runner.getPosition());
        }
        assertTrue(onRoute);
        assertFalse(map.isFinishing());

        // Stop becomes enabled only some time after the ride starts, so this waits up to 5 s
        // before clicking it.
        AppTestSupport.waitFor("Stop enabled", 5000, () -> map.findViewById(R.id.buttonStop).isEnabled());
        map.findViewById(R.id.buttonStop).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    @Config(shadows = AppTestSupport.LatLngGeocoder.class)
    public void mapMyFitnessRouteIsRiddenWithTheRunnerMoving() throws Exception {
        // MMF opens after the MapMyFitness login
        ADGymBaiduActivity menu = Robolectric.buildActivity(ADGymBaiduActivity.class).setup().get();
        // The login activity is set up from the intent that loginUser queued, and the menu is then
        // built again so that it reads the logged-in state on creation.
        Mmdk.loginUser(1, menu);
        Robolectric.buildActivity(MmdkLoginActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        menu = Robolectric.buildActivity(ADGymBaiduActivity.class).setup().get();
        assertTrue(menu.findViewById(R.id.button_mmf).isEnabled());
        ADGymCenterBaiduMapActivity map = openMap(menu, R.id.button_mmf);

        // routes near the searched place
        EditText search = (EditText) map.findViewById(R.id.editTextSearch);
        // With LatLngGeocoder, text of the form "lat,lng" is found at those coordinates, so the
        // search centres on 25.0330, 121.5654.
        search.setText("25.0330,121.5654");
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        ListView routes = (ListView) map.findViewById(R.id.iroute_favorite_listview);
        AppTestSupport.waitFor("the routes", 5000, () -> routes.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, map.findViewById(R.id.iroute_favorite_block).getVisibility());
        // The search's progress dialog was either never shown or has been closed.
        assertTrue(ShadowProgressDialog.getLatestDialog() == null || !ShadowProgressDialog.getLatestDialog().isShowing());
        // Finds the shortest route; the strict comparison keeps the earliest route on ties.
        int shortest = 0;
        for (int i = 1; i < routes.getAdapter().getCount(); i++) {
            if (((MmdkRoute) routes.getAdapter().getItem(i)).getRouteDistance() < ((MmdkRoute) routes.getAdapter().getItem(shortest)).getRouteDistance()) {
                shortest = i;
            }
        }
        // Route distance in metres becomes km: 2500 gives 2.5.
        double km = ((MmdkRoute) routes.getAdapter().getItem(shortest)).getRouteDistance() / 1000;

        // its points and altitudes make the line, the target and the profile
        shadowOf(routes).performItemClick(shortest);
        AppTestSupport.waitFor("the route's points", 5000, () -> target(map) > 0);
        // The target must be within 1% of that length.
        assertEquals(km, target(map), km / 100);
        List<LatLng> path = ReflectionHelpers.getField(map, "mPath");
        // The profile holds one altitude for each path point.
        assertEquals(path.size(), ((ADAltitudeView) map.findViewById(R.id.altitudeView01)).getListSize());
        assertEquals(3, markers(map).size());

        // A high cadence makes the simulated console cover the route within the 30 s wait below.
        SimConsole.riderRpm = 1000;    // a fast rider keeps the ride short
        map.findViewById(R.id.buttonStart).performClick();
        Marker runner = ReflectionHelpers.getField(map, "bicycle_marker");
        LatLng start = runner.getPosition();
        assertTrue(same(path.get(0), start));
        AppTestSupport.waitFor("the runner moving on", 20000, () -> !same(runner.getPosition(), start));

        AppTestSupport.waitFor("the ride's end", 30000, () -> shadowOf(map).peekNextStartedActivity() != null);
        assertEquals(ADWorkoutSummary.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        Cursor rows = ADSQLiteOpenHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT Distance FROM History", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertTrue(rows.getDouble(0) >= target(map));
        rows.close();
    }
}
