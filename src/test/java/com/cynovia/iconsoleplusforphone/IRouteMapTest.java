package com.cynovia.iconsoleplusforphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.cyapi.SimConsole;
import com.cynovia.iconsoleplusforphone.utils.PathUtil;
import com.cynovia.iconsoleplusforphone.utils.RouteBrief;
import com.cynovia.iconsoleplusforphone.view.ADAltitudeView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.MmdkLoginActivity;
import com.mapmyfitness.mmdk.route.MmdkRoute;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gym Center iRoute: planning a route on the map (place search, long presses, directions and the
 * elevation profile from the stand-in server), riding it against the simulated console, the
 * favourite routes and the MapMyFitness routes.
 */
@RunWith(RobolectricTestRunner.class)
public class IRouteMapTest {

    /** Where the host is: the map opens here. */
    private static final LatLng HERE = new LatLng(25.0330, 121.5654);

    private Application app;
    private BluetoothDevice console;

    @Before
    public void setUp() throws Exception {
        console = AppTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        FloatViewService.Magnification = 1;
        SimConsole.tickMillis = 20;

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(HERE.latitude);
        here.setLongitude(HERE.longitude);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // The console connected, as the Training tab leaves it for the Gym Center pages.
        ADBluetoothService service = new ADBluetoothService();
        service.connect(console, app);
        ADTrainingFragment.mADFunction = new ADFunction();
        ADTrainingFragment.mADBluetoothService = service;
        AppTestSupport.waitFor("the console", 5000,
                () -> ADTrainingFragment.mADFunction.getServiceState() == ADFunction.ServiceState.StateConnected);
    }

    /** The iRoute menu's button opens the map in its mode; the window's focus builds the map utility. */
    private ADGymCenterMapActivity openMap(int buttonId) {
        ADGymiRouteActivity menu = Robolectric.buildActivity(ADGymiRouteActivity.class).setup().get();
        assertTrue(menu.findViewById(buttonId).isEnabled());
        menu.findViewById(buttonId).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ADGymCenterMapActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ADGymCenterMapActivity.class, next).setup().windowFocusChanged(true).get();
    }

    private static GoogleMap mapOf(ADGymCenterMapActivity activity) {
        return ReflectionHelpers.getField(activity, "mMap");
    }

    /** What the map view hands on for a long press at this place. */
    private static void longPress(ADGymCenterMapActivity activity, double lat, double lng) {
        GoogleMap.OnMapLongClickListener listener = ReflectionHelpers.getField(mapOf(activity), "mOnMapLongClickListener");
        listener.onMapLongClick(new LatLng(lat, lng));
    }

    private static List<Polyline> lines(ADGymCenterMapActivity activity) {
        return ReflectionHelpers.getField(mapOf(activity), "mPolylines");
    }

    private static float target(ADGymCenterMapActivity activity) {
        return (Float) ReflectionHelpers.getField(activity, "mTargetDistance");
    }

    private static ADAltitudeView profile(ADGymCenterMapActivity activity) {
        return (ADAltitudeView) activity.findViewById(R.id.altitudeView01);
    }

    /** Waits for the ride to end; returns the ADWorkoutSummary it opened. */
    private static Intent rideToTheEnd(final ADGymCenterMapActivity activity, long timeoutMillis) throws Exception {
        AppTestSupport.waitFor("the end of the ride", timeoutMillis, () -> activity.isFinishing());
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(ADWorkoutSummary.class.getName(), summary.getComponent().getClassName());
        return summary;
    }

    /** The History rows' distances. */
    private double[] historyDistances() {
        Cursor cursor = ADSQLiteOpenHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT Distance FROM History ORDER BY StartTime", null);
        double[] distances = new double[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            distances[i] = cursor.getDouble(0);
        }
        cursor.close();
        return distances;
    }

    private static LatLng last(List<LatLng> points) {
        return points.get(points.size() - 1);
    }

    @Test
    public void plannedRouteOfThreePointsGetsItsLineAndProfile() throws Exception {
        final ADGymCenterMapActivity activity = openMap(R.id.button_plan_route);
        GoogleMap map = mapOf(activity);
        assertEquals(HERE, ReflectionHelpers.getField(map, "mCameraTarget"));

        // The place search: typed coordinates are one place, and picking it moves the map there.
        EditText search = (EditText) activity.findViewById(R.id.editTextSearch);
        search.setText("25.054,121.551");
        final ListView places = (ListView) activity.findViewById(R.id.listviewPlace);
        AppTestSupport.waitFor("the places", 5000, () -> places.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, places.getVisibility());
        shadowOf(places).performItemClick(0);
        AppTestSupport.waitFor("the map to move", 5000,
                () -> new LatLng(25.054, 121.551).equals(ReflectionHelpers.getField(map, "mCameraTarget")));
        assertEquals(15f, (Float) ReflectionHelpers.getField(map, "mCameraZoom"), 0f);
        assertEquals(View.INVISIBLE, places.getVisibility());

        // Start, end, then a waypoint: the route is asked again through the waypoint.
        longPress(activity, 25.054, 121.551);
        longPress(activity, 25.054, 121.556);
        AppTestSupport.waitFor("the first route", 5000, () -> profile(activity).getListSize() > 0);
        float straight = target(activity);
        longPress(activity, 25.057, 121.5535);
        AppTestSupport.waitFor("the route through the waypoint", 5000,
                () -> target(activity) > straight && profile(activity).getListSize() == (int) (target(activity) * 10));

        Map<Marker, ?> markers = ReflectionHelpers.getField(map, "mMarkers");
        assertEquals(4, markers.size());    // the hidden runner, start, end and the waypoint
        assertEquals(1, lines(activity).size());
        List<LatLng> line = lines(activity).get(0).getPoints();
        assertEquals(new LatLng(25.054, 121.551), line.get(0));
        assertTrue(line.contains(new LatLng(25.057, 121.5535)));
        assertEquals(new LatLng(25.054, 121.556), last(line));
        // about 0.42 km up to the waypoint and 0.42 km down again, in the user's kilometres
        assertEquals(0.83, target(activity), 0.02);
        assertTrue(activity.findViewById(R.id.buttonStart).isEnabled());

        // Before Start a lost console only asks; its OK saves no workout.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, console));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, historyDistances().length);

        // A shorter profile in place of this one draws from its start, wherever the runner was.
        profile(activity).setCurrentDistance(800);
        List<ADElevationPoint> three = new ArrayList<ADElevationPoint>();
        for (int i = 0; i < 3; i++) {
            three.add(new ADElevationPoint());
            three.get(i).setDistance(100 * i);
        }
        profile(activity).setAltitudeList(three);
        profile(activity).draw(new Canvas(Bitmap.createBitmap(500, 200, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void rideOfShortRouteFollowsElevationAndEndsWithHistoryRow() throws Exception {
        // About 0.5 km eastwards and downhill all the way.
        final ADGymCenterMapActivity activity = openMap(R.id.button_plan_route);
        longPress(activity, 25.054, 121.551);
        longPress(activity, 25.054, 121.556);
        AppTestSupport.waitFor("the route", 5000, () -> profile(activity).getListSize() > 0);
        assertEquals(0.5, target(activity), 0.01);

        // The overlay with the load magnification buttons, as the map starts it.
        FloatViewService overlay = Robolectric.buildService(FloatViewService.class).create().get();
        View buttons = ReflectionHelpers.getField(overlay, "mFloatLayout");
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) buttons.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
        assertTrue(buttons.isAttachedToWindow());

        SimConsole.riderRpm = 0;    // the rider waits at the start
        activity.findViewById(R.id.buttonStart).performClick();
        assertEquals(0, ADFunction.miConsoleSportStatus);    // mode set and started
        final int topLoad = ADSportData.Load;
        assertTrue(topLoad > 2);    // the top of the hill

        // Half magnification halves the load at the same place (the page sets it on its next
        // refresh).
        buttons.findViewById(R.id.buttonlow1).performClick();
        assertEquals(0.5f, FloatViewService.Magnification, 0f);
        AppTestSupport.waitFor("the halved load", 5000, () -> ADSportData.Load == topLoad / 2);
        SimConsole.riderRpm = 70;

        Intent summary = rideToTheEnd(activity, 20000);
        assertTrue(ADSportData.Load < topLoad / 2);    // lower down
        Marker runner = ((List<Marker>) ReflectionHelpers.getField(activity, "mMarkers")).get(0);
        assertTrue(runner.isVisible());
        assertTrue(runner.getPosition().longitude > 121.551);    // moved along the route
        assertTrue((Integer) ReflectionHelpers.getField(profile(activity), "mNowPoint") > 0);
        assertTrue(lines(activity).size() >= 2);    // the route and the red trail over it

        double[] history = historyDistances();
        assertEquals(1, history.length);
        assertTrue(history[0] >= 0.5);
        assertEquals(history[0], summary.getDoubleExtra("Distance", 0), 0.0501);    // the summary's is rounded to 0.1
        assertEquals(2, ADFunction.miConsoleSportStatus);    // stopped
    }

    /** The routes of preload_routes.json, put in the store as the Training tab does when it is empty. */
    private static void seedFavourites() throws Exception {
        new ADTrainingFragment().new LoadDefaultRouteTask().execute();
        AppTestSupport.waitFor("the preloaded routes", 5000, () -> PathUtil.getRouteBriefs().size() == 2);
    }

    private static String name(ListView list, int position) {
        return ((RouteBrief) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void favouriteIsDeletedAndBroughtBackAndShownWithoutTheServices() throws Exception {
        seedFavourites();
        ADSettings.getInstance().setDistanceUnit(1);    // miles, as the Setting tab sets it
        ADGymCenterMapActivity activity = openMap(R.id.button_favorite);
        EnhancedListView list = (EnhancedListView) activity.findViewById(R.id.iroute_favorite_listview);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iroute_favorite_block).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Park Loop", name(list, 0));
        assertEquals("Distance (miles)", ((TextView) activity.findViewById(R.id.favorite_listview_header_distance)).getText().toString());

        // A swipe on the first row deletes it from the store; undo puts it back in its place.
        EnhancedListView.OnDismissCallback swipe = ReflectionHelpers.getField(list, "mDismissCallback");
        EnhancedListView.Undoable undo = swipe.onDismiss(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hill Climb", name(list, 0));
        assertEquals(1, PathUtil.getRouteBriefs().size());
        undo.undo();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Park Loop", name(list, 0));
        assertEquals("Park Loop", PathUtil.getRouteBriefs().get(0).getName());

        // Picking a route draws it straight from the store: no request, no waiting.
        shadowOf(list).performItemClick(1);
        assertEquals(1, lines(activity).size());
        assertEquals(7, profile(activity).getListSize());
        assertEquals(1.0574 * 0.6214, target(activity), 0.005);    // in miles, the console's unit
        List<Marker> markers = ReflectionHelpers.getField(activity, "mMarkers");
        assertEquals(3, markers.size());    // runner, start and end
        assertEquals(new LatLng(25.027, 121.57), markers.get(1).getPosition());
        assertTrue(activity.findViewById(R.id.buttonStart).isEnabled());
    }

    @Test
    public void consoleDisconnectEndsTheRideWithHistoryRow() throws Exception {
        seedFavourites();
        final ADGymCenterMapActivity activity = openMap(R.id.button_favorite);
        EnhancedListView list = (EnhancedListView) activity.findViewById(R.id.iroute_favorite_listview);
        shadowOf(list).performItemClick(0);
        activity.findViewById(R.id.buttonStart).performClick();
        AppTestSupport.waitFor("some distance on the screen", 5000,
                () -> (Double) ReflectionHelpers.getField(activity, "mDistance") > 0.05);

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, console));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        Intent summary = rideToTheEnd(activity, 5000);
        double[] history = historyDistances();
        assertEquals(1, history.length);
        assertTrue(history[0] > 0.05 && history[0] < 1.6);    // part of the 1.6 km loop
        assertEquals(2, ADFunction.miConsoleSportStatus);
        assertNotNull(summary.getExtras());
    }

    @Test
    @Config(shadows = AppTestSupport.LatLngGeocoder.class)
    public void mapMyFitnessRouteIsRiddenInMiles() throws Exception {
        ADSettings.getInstance().setDistanceUnit(1);    // miles, as the Setting tab sets it

        // MMF waits for the MapMyFitness login.
        ADGymiRouteActivity menu = Robolectric.buildActivity(ADGymiRouteActivity.class).setup().get();
        assertFalse(menu.findViewById(R.id.button_mmf).isEnabled());
        Mmdk.loginUser(1, menu);
        Robolectric.buildActivity(MmdkLoginActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        final ADGymCenterMapActivity activity = openMap(R.id.button_mmf);

        // Routes near the searched place.
        EditText search = (EditText) activity.findViewById(R.id.editTextSearch);
        search.setText("25.0330,121.5654");
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        final ListView list = (ListView) activity.findViewById(R.id.iroute_favorite_listview);
        AppTestSupport.waitFor("the routes", 5000, () -> list.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iroute_favorite_block).getVisibility());
        int shortest = 0;
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (((MmdkRoute) list.getAdapter().getItem(i)).getRouteDistance() < ((MmdkRoute) list.getAdapter().getItem(shortest)).getRouteDistance()) {
                shortest = i;
            }
        }
        final double km = ((MmdkRoute) list.getAdapter().getItem(shortest)).getRouteDistance() / 1000;

        // Its points and their altitudes make the line and the profile; the target is in miles,
        // the unit the console counts in.
        shadowOf(list).performItemClick(shortest);
        AppTestSupport.waitFor("the route's points", 5000, () -> target(activity) > 0);
        assertEquals(km * 0.6214, target(activity), 0.05);
        List<LatLng> line = lines(activity).get(0).getPoints();
        assertEquals(line.size(), profile(activity).getListSize());
        assertTrue(profile(activity).getRange() > 0);

        SimConsole.riderRpm = 1000;    // a fast rider keeps the ride short
        activity.findViewById(R.id.buttonStart).performClick();
        Intent summary = rideToTheEnd(activity, 20000);
        double miles = summary.getDoubleExtra("Distance", 0);
        assertTrue(miles >= target(activity) - 0.05 && miles < km);
        double[] history = historyDistances();
        assertEquals(1, history.length);
        assertEquals(miles * 1.609344, history[0], 0.1);    // kept in km
        Cursor row = ADSQLiteOpenHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT AverageSpeed, Duration FROM History", null);
        row.moveToFirst();
        double kmPerHour = history[0] * 3600 / Math.max(1, row.getInt(1));
        assertEquals(kmPerHour, row.getDouble(0), kmPerHour * 0.01);    // and in km/h
        row.close();
    }
}
