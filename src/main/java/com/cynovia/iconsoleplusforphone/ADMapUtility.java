/*
 * Builds a walking route from a start, a destination and optional waypoints, tracks a runner's
 * position along it from a distance reading, and feeds elevation data to an altitude chart. A
 * route reaches mPathPoints in one of three ways: getDirection decodes a directions web response,
 * handleMmfData reads an Mmdk route, and applyFavoriteRoute restores stored points. The first two
 * also compute each point's cumulative metre distance and bearing, and each reports the path
 * through ADMapUtilityListener. Elevation comes either from an elevation web request that
 * MyHandler and JSONParser pass to drawchart, or from the route's own altitudes in drawchartMmf,
 * and lands in mElevationPoints and the ADAltitudeView. Once a route is loaded,
 * updateCurrentDistance and setInclineDot move the map position and the chart dot, and the
 * altitude getters need that view to be set first.
 */
package com.cynovia.iconsoleplusforphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.iconsoleplusforphone.utils.RouteFavorite;
import com.cynovia.iconsoleplusforphone.view.ADAltitudeView;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.error.MmdkError;
import com.mapmyfitness.mmdk.route.MmdkRoute;
import com.mapmyfitness.mmdk.route.MmdkRouteData;
import com.mapmyfitness.mmdk.route.MmdkRouteManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one route at a time. Loading a new route clears the previous points, so every distance and
 * index method works on whatever was loaded last.
 */
public class ADMapUtility {

    /**
     * Minimum travel in metres between two trail updates in updateCurrentDistance, because
     * distances there are compared in metres.
     */
    private static final double MIN_UPDATE_DISTANCE = 0.30000001192092896;
    
    /**
     * Shared by every instance and read and written only while holding the ADMapUtility.class
     * lock. It stops getStreetViewRequset from building a second URL while one is in progress.
     */
    public static boolean bRequesting = false;
    
    /**
     * Route points in travel order. After getDirection or handleMmfData, each point holds its
     * cumulative distance in metres from the first point and its bearing toward the next point.
     * The last point holds its bearing from the previous one.
     */
    public List<ADPathPoint> mPathPoints = new ArrayList<ADPathPoint>();
    /**
     * Elevation samples with cumulative metre distances, filled by drawchart, drawchartMmf or a
     * favorite, and handed to the altitude view.
     */
    private ArrayList<ADElevationPoint> mElevationPoints = new ArrayList<ADElevationPoint>();
    private ADMapUtilityListener mListener = null;
    ArrayList<Integer> indexList = new ArrayList<Integer>();
    private boolean mStreetViewEnable = false;
    private AsyncHttpClient mAsyncHttpClient = null;
    /**
     * Running total that getInterpolatedRunnerLocation uses for the position along the current
     * segment. It grows on every call and is never reset in this class.
     */
    double interpolatedDistance = 0;
    double distanceDelta = 0;
    int indexFlag = 0;
    /**
     * Last Speed value read from ADSportData by getInterpolatedRunnerLocation.
     */
    double speed = 0;
    /**
     * Grows by the same step as interpolatedDistance on every getInterpolatedRunnerLocation call.
     */
    double accumulatedDistance = 0;
    double distanceBuffer = 0;
    /**
     * Street view image size in pixels, scaled by the constructor so that the larger side is 640.
     */
    private int mStreetViewWidth;
    private int mStreetViewHeight;
    /**
     * Compared with ADSettings.DistanceUnitKM. Any other value makes this class treat user-facing
     * distances as miles.
     */
    private int mDistanceUnit;
    MyHandler messageHandler = null;
    private String Unit;
    private ADAltitudeView mADAltitudeView;
    /**
     * Route length in metres, kept so that packCurrentPath can store it.
     */
    private double mTotalDistanceInMeter;
    /**
     * Route length in the user's unit, returned by getTotalDistance and used to size the elevation
     * request.
     */
    private double mTotalDistanceInUserUnit;
    private LatLng mLatLngOrigin;
    private LatLng mLatLngDestination;

    /**
     * Route distance in metres at which updateCurrentDistance last sent a trail segment. It drops
     * back to 0 when the reported distance goes backwards.
     */
    double mLastUpdateDistance = 0;
    public ADMapUtility(ADMapUtilityListener listener,
            int streetViewWidth, int streetViewHeight, int distanceUnit) {
        mListener = listener;
        // MyHandler's no-argument constructor binds it to the Looper of the thread running this
        // constructor, so elevation messages are handled on that thread.
        messageHandler = new MyHandler();

        /**
         * Rescale the street view request size so that its larger side is 640.
         */
        int larger_size = Math.max(streetViewWidth, streetViewHeight);
        // Keeps the aspect ratio. For example, 1080x1920 has its larger side as height, so the
        // size becomes 360x640. When both sides are equal, the width branch gives 640x640.
        int tar_w;
        int tar_h;
        if (larger_size == streetViewWidth) {
            tar_w = 640;
            tar_h = (int) ((float) 640 * streetViewHeight / streetViewWidth);
        } else {
            tar_w = (int) ((float) 640 * streetViewWidth / streetViewHeight);
            tar_h = 640;
        }
        mStreetViewWidth = tar_w;
        mStreetViewHeight = tar_h;
        mDistanceUnit = distanceUnit;

        mAsyncHttpClient = new AsyncHttpClient();
    }

    /**
     * Returns an estimated position on the segment starting at baseIndex. Each call first advances
     * both accumulators by Speed*1000/3600, for example 18 gives 5, so the result depends on how
     * often it is called.
     */
    public LatLng getInterpolatedRunnerLocation(int baseIndex,
            double distance) {// based on user's speed to get the current
                              // location

        speed =(double)( ADSportData.Speed);

        // Both totals grow by the same amount, but only interpolatedDistance is used below.
        accumulatedDistance = accumulatedDistance + speed * 1000 / 3600;

        interpolatedDistance = interpolatedDistance + speed * 1000 / 3600;
        int size = mPathPoints.size();
        LatLng loc = null;
        // On the last point there is no next segment, so the point itself is returned.
        if (baseIndex == size - 1) {
            loc = mPathPoints.get(baseIndex).getLatLng();
        } else if (mPathPoints.get(baseIndex).getDistance() <= distance
                && mPathPoints.get(baseIndex + 1).getDistance() > distance) {
            double a = mPathPoints.get(baseIndex).getDistance();
            double b = mPathPoints.get(baseIndex + 1).getDistance();

            LatLng start = mPathPoints.get(baseIndex).getLatLng();
            LatLng end = mPathPoints.get(baseIndex + 1).getLatLng();

            double lat = start.latitude + (interpolatedDistance - a)
                    * (end.latitude - start.latitude) / (b - a);
            double lng = start.longitude + (interpolatedDistance - a)
                    * (end.longitude - start.longitude) / (b - a);
            loc = new LatLng(lat, lng);
        }

        return loc;
    }

    public synchronized boolean getStreetViewEnable() {
        return mStreetViewEnable;
    }

    public synchronized void setStreetViewEnable(boolean enable) {
        mStreetViewEnable = enable;
    }

    /**
     * Decodes the standard encoded polyline format. Each coordinate is a delta from the previous
     * one, sent as 5-bit groups offset by 63 and ended by a group without the 0x20 continuation
     * bit. Only LatLng is set on the points it returns, so callers must fill in distance and
     * bearing.
     */
    private List<ADPathPoint> decodePolylines(String poly) {// Decodes an encoded
                                                            // polyline into
                                                            // path points
        int len = poly.length();
        int index = 0;
        int lat = 0;
        int lng = 0;

        ArrayList<ADPathPoint> decoded_points = new ArrayList<ADPathPoint>();

        while (index < len) {
            int b;

            int shift = 0;
            int result = 0;
            do {
                // The character minus 63 gives the group. For example, 'A' (65) gives 2, which has
                // no continuation bit and ends the value.
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            int dlat;

            // The low bit carries the sign. A result of 2 decodes to +1, and a result of 1 (from
            // '@') decodes to ~0, which is -1.
            if ((result & 0x01) != 0) {
                dlat = ~(result >> 1);
            } else {
                dlat = (result >> 1);
            }

            // Deltas accumulate, so each point is relative to the one before it, starting from
            // 0,0.
            lat += dlat;

            shift = 0;
            result = 0;

            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);

            int dlng;
            if ((result & 0x01) != 0) {
                dlng = ~(result >> 1);
            } else {
                dlng = (result >> 1);
            }

            lng += dlng;

            // Values are stored at 1e5 precision, so a total of 1 becomes 0.00001 degrees.
            LatLng latLng = new LatLng((double) lat / 1E5, (double) lng / 1E5);

            ADPathPoint pathPoint = new ADPathPoint();
            pathPoint.setLatLng(latLng);

            decoded_points.add(pathPoint);
        }

        return decoded_points;
    }

    /**
     * Requests a walking route through the directions web service. It rebuilds mPathPoints with
     * distances and bearings, reports the path to the listener, and starts the elevation request.
     * The result arrives asynchronously, and the method itself returns after sending the request.
     */
    public void getDirection(final Context context, final LatLng start,
            final LatLng stop, final List<LatLng> waypoints,
            final ADAltitudeView altitude_view) {

        // A quick check on the straight-line distance rejects requests that are clearly too far
        // before any network call. The value is converted to miles unless the unit is kilometres.
        double straight_line_distance = calculateDistance(start, stop) / 1000;
        if (mDistanceUnit != ADSettings.DistanceUnitKM) {
            straight_line_distance *= 0.6213712096214294;
        }

        // The cut-off is 99.9 in the user's unit. For example, 120 km straight-line becomes 74.6
        // in miles mode and passes this check.
        if (straight_line_distance > 99.9) {
            String unit_desp;
            if (mDistanceUnit == ADSettings.DistanceUnitKM) {
                unit_desp = "kilometres";
            } else {
                unit_desp = "miles";
            }
            Toast.makeText(
                    context,
                    String.format("The distance limit is 99 %s", unit_desp),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        final ProgressDialog dialog = ProgressDialog.show(context, null,
                "Loading...");

        dialog.show();

        // Clears the old route before the response arrives, so the list is empty between the
        // request and the callback.
        mPathPoints.clear();
        mTotalDistanceInUserUnit = 0;
        mTotalDistanceInMeter = 0;

        String waypoints_str = null;

        // Builds "optimize:true|lat,lng|lat,lng..." from the waypoints. With no waypoints the
        // string stays null and the parameter is left out.
        for (LatLng coord : waypoints) {
            if (waypoints_str == null) {
                waypoints_str = "optimize:true";
            }
            // Locale.ENGLISH forces '.' as the decimal separator, which the service needs for
            // coordinates.
            waypoints_str = String.format(Locale.ENGLISH, "%s|%f,%f",
                    waypoints_str, coord.latitude, coord.longitude);
        }

        RequestParams params = new RequestParams();
        String origin = String.format(Locale.ENGLISH, "%f,%f", start.latitude,
                start.longitude);
        params.put("origin", origin);

        String destination = String.format(Locale.ENGLISH, "%f,%f",
                stop.latitude, stop.longitude);
        params.put("destination", destination);

        params.put("mode", "walking");

        if (waypoints_str != null) {
            params.put("waypoints", waypoints_str);
        }

        params.put("sensor", "false");

        mAsyncHttpClient.get(
                "http://maps.googleapis.com/maps/api/directions/json", params,
                new JsonHttpResponseHandler() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("ok")) {
                                JSONArray routes = jsonObject
                                        .getJSONArray("routes");
                                if (routes.length() > 0) {
                                    JSONObject firstRoute = routes
                                            .getJSONObject(0);
                                    JSONArray legs = firstRoute
                                            .getJSONArray("legs");

                                    if (legs.length() > 0) {
                                        ArrayList<LatLng> polylines = new ArrayList<LatLng>();
                                        // Every step polyline from every leg is appended in order.
                                        // Each step's first point may repeat the last point of the
                                        // step before it.
                                        for (int j = 0; j < legs.length(); ++j) {
                                            JSONObject firstLeg = legs
                                                    .getJSONObject(j);
                                            JSONArray steps = firstLeg
                                                    .getJSONArray("steps");
                                            int len = steps.length();
                                            for (int i = 0; i < len; ++i) {
                                                JSONObject path = steps
                                                        .getJSONObject(i);

                                                JSONObject polyline = path
                                                        .getJSONObject("polyline");
                                                String encodedPath = polyline
                                                        .getString("points");

                                                List<ADPathPoint> pathPoints = decodePolylines(encodedPath);
                                                mPathPoints.addAll(pathPoints);

                                                // Collects the first point of each step except the
                                                // route's very first step. These become the
                                                // intermediate points of the elevation path between
                                                // start and stop.
                                                if (j + i != 0) {
                                                    polylines
                                                            .add(pathPoints
                                                                    .get(0)
                                                                    .getLatLng());
                                                }
                                            }
                                        }

                                        // Fills in cumulative distances and bearings. Point i+1
                                        // gets the running total after adding the distance from i
                                        // to i+1. For example, gaps of 100 and 150 metres give
                                        // distances 0, 100 and 250.
                                        double distance_sum_in_meter = 0;
                                        int path_point_size = mPathPoints
                                                .size();

                                        mPathPoints.get(0).setDistance(0);

                                        for (int i = 0; i < path_point_size; ++i) {
                                            LatLng coordinate_curr = mPathPoints
                                                    .get(i).getLatLng();

                                            // The last point has no successor, so its bearing is
                                            // taken from the previous point toward it.
                                            if (i == path_point_size - 1) {
                                                LatLng coordinate_prev = mPathPoints
                                                        .get(i - 1).getLatLng();

                                                double degree = calculateBearing(
                                                        coordinate_prev,
                                                        coordinate_curr);

                                                mPathPoints.get(i).setDegree(
                                                        degree);
                                            } else {
                                                LatLng coordinate_next = mPathPoints
                                                        .get(i + 1).getLatLng();

                                                double distance = calculateDistance(
                                                        coordinate_curr,
                                                        coordinate_next);
                                                distance_sum_in_meter += distance;

                                                mPathPoints
                                                        .get(i + 1)
                                                        .setDistance(
                                                                distance_sum_in_meter);

                                                double degree = calculateBearing(
                                                        coordinate_curr,
                                                        coordinate_next);

                                                mPathPoints.get(i).setDegree(
                                                        degree);
                                            }
                                        }

                                        double distance = distance_sum_in_meter / 1000;
                                        mTotalDistanceInMeter = distance_sum_in_meter;

                                        if (mDistanceUnit != ADSettings.DistanceUnitKM) {
                                            distance *= 0.6213712096214294;
                                        }

                                        // Checks the actual route length against the same 99.9
                                        // limit. A route over the limit shows the toast, but the
                                        // points already placed in mPathPoints stay there.
                                        if (distance > 99.9) {
                                            String unit_desp;
                                            if (mDistanceUnit == ADSettings.DistanceUnitKM) {
                                                unit_desp = "kilometres";
                                            } else {
                                                unit_desp = "miles";
                                            }
                                            Toast.makeText(
                                                    context,
                                                    String.format(
                                                            "The distance limit is 99 %s",
                                                            unit_desp),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The path, the altitude view and the elevation
                                            // request are only handled when a listener is present.
                                            if (mListener != null) {
                                                List<LatLng> points = new ArrayList<LatLng>();

                                                for (ADPathPoint pathPoint : mPathPoints) {
                                                    points.add(pathPoint
                                                            .getLatLng());
                                                }

                                                // Stored before notifying the listener, so
                                                // getTotalDistance already returns the new length
                                                // inside the callback.
                                                mTotalDistanceInUserUnit = distance;
                                                mListener
                                                        .onMapUtilityGetDirectionPath(
                                                                distance,
                                                                points);
                                                mADAltitudeView = altitude_view;
                                                mLatLngOrigin = start;
                                                mLatLngDestination = stop;
                                                final Message msg = new Message();
                                                Bundle bundle = new Bundle();
                                                Log.e("SD", "DDDD");
                                                // Asks for ten elevation samples per unit of
                                                // distance. For example, 4.37 km gives (int) 43.7,
                                                // which is 43.
                                                bundle.putString(
                                                        "URL",
                                                        makeElevationURL(
                                                                start,
                                                                stop,
                                                                polylines,
                                                                (int) (mTotalDistanceInUserUnit * 10)));
                                                msg.setData(bundle);
                                                // The elevation fetch goes through MyHandler instead
                                                // of running directly inside this response callback.
                                                messageHandler
                                                        .sendMessage(msg);
                                                Log.e("SD", "DDD");

                                            }
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(context, "No route found",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The dialog is dismissed after the JSON handling whatever its outcome,
                        // because JSONException is caught above.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        e.printStackTrace();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Builds a street view image URL for the location and heading and passes it to the listener.
     * It does nothing when street view is disabled or when another call is already inside the
     * guarded block.
     */
    public void getStreetViewRequset(LatLng latLng, double heading) {// Build a google
                                                                // street view
                                                                // image URL

        if (!mStreetViewEnable) {
            return;
        }

        // The check and set of bRequesting run under the class lock, so only one caller across all
        // instances gets past this point at a time.
        synchronized (ADMapUtility.class) {
            if (!bRequesting) {
                bRequesting = true;
            }
            else
            {
                return;
            }

            Log.e("MyAsyncTask", "MyAsyncTask");

            List<NameValuePair> param = new ArrayList<NameValuePair>();

            String size = String.format(Locale.ENGLISH, "%dx%d",
                    mStreetViewWidth, mStreetViewHeight);

            param.add(new BasicNameValuePair("size", size));

            String location = String.format(Locale.ENGLISH, "%f,%f",
                    latLng.latitude, latLng.longitude);
            param.add(new BasicNameValuePair("location", location));
            param.add(new BasicNameValuePair("heading", String.format(
                    Locale.ENGLISH, "%f", heading)));

            param.add(new BasicNameValuePair("sensor", "false"));
            // The key is sent as a plain query parameter along with size, location, heading and
            // sensor.
            param.add(new BasicNameValuePair("key",
                    "YOUR_GOOGLE_API_KEY"));

            // URL-encodes the parameters, so the ',' in location becomes %2C.
            String paramString = URLEncodedUtils.format(param, "utf-8");
            try {
                String url = "http://maps.googleapis.com/maps/api/streetview?";
                url += paramString;

                // The finally block still runs after this return, so bRequesting is reset even on
                // the success path.
                mListener.onMapUtilityGetStreetView(url);
                return;

            } catch (Exception e) {

                Log.e("Exception", e.toString());

            }
            finally {
                synchronized (ADMapUtility.class) {
                    bRequesting = false;

                }
            }
        }
    }

    /**
     * Uses Location.distanceTo, which returns metres as a float that is widened here to double.
     */
    private static double calculateDistance(LatLng startLoc, LatLng endLoc) {// Get
                                                                             // the
                                                                             // distance
                                                                             // between
                                                                             // two
                                                                             // points
        double result;

        Location l1 = new Location("");
        l1.setLatitude(startLoc.latitude);
        l1.setLongitude(startLoc.longitude);

        Location l2 = new Location("");
        l2.setLatitude(endLoc.latitude);
        l2.setLongitude(endLoc.longitude);

        result = l1.distanceTo(l2);

        return result;
    }

    /**
     * Uses Location.bearingTo, which gives degrees east of true north in the range -180 to 180.
     */
    private static double calculateBearing(LatLng startLoc, LatLng endLoc) {// Get
                                                                           // the
                                                                           // azimuth
                                                                           // between
                                                                           // two
                                                                           // points
        Location l1 = new Location("");
        l1.setLatitude(startLoc.latitude);
        l1.setLongitude(startLoc.longitude);

        Location l2 = new Location("");
        l2.setLatitude(endLoc.latitude);
        l2.setLongitude(endLoc.longitude);

        return l1.bearingTo(l2);
    }

    /**
     * Finds by linear scan the point whose segment contains the metre distance. For example, with
     * distances 0, 100 and 250, a distance of 120 gives 1. A distance of 300, or a negative one,
     * falls through to the last index, 2. It returns -1 only for an empty route.
     */
    public int getBasePathPointIndex(double distance) {
        int base_point = -1;

        int pathPointSize = mPathPoints.size();
        for (int i = 0; i < pathPointSize; ++i) {
            if (i == (pathPointSize - 1)) {
                base_point = i;
                break;
            }

            if (mPathPoints.get(i).getDistance() <= distance
                    && mPathPoints.get(i + 1).getDistance() > distance) {
                base_point = i;
                break;
            }
        }

        return base_point;
    }

    /**
     * Linearly interpolates latitude and longitude inside the segment. For example, with a=100,
     * b=250 and distance 175, the result lies halfway between the two points. It returns null when
     * the distance is not within the segment at baseIndex.
     */
    private LatLng getRunnerLocation(int baseIndex, double distance) {
        int size = mPathPoints.size();
        LatLng loc = null;
        if (baseIndex == size - 1) {
            loc = mPathPoints.get(baseIndex).getLatLng();
        } else if (mPathPoints.get(baseIndex).getDistance() <= distance
                && mPathPoints.get(baseIndex + 1).getDistance() > distance) {
            double a = mPathPoints.get(baseIndex).getDistance();
            double b = mPathPoints.get(baseIndex + 1).getDistance();

            LatLng start = mPathPoints.get(baseIndex).getLatLng();
            LatLng end = mPathPoints.get(baseIndex + 1).getLatLng();

            double lat = start.latitude + (distance - a)
                    * (end.latitude - start.latitude) / (b - a);
            double lng = start.longitude + (distance - a)
                    * (end.longitude - start.longitude) / (b - a);
            loc = new LatLng(lat, lng);
        }

        return loc;
    }

    /**
     * Takes a distance in the user's unit and reports the runner's current position, plus the
     * route points passed since the last update, to the listener. It needs a non-empty route.
     */
    public void updateCurrentDistance(double distance) {
        if (mDistanceUnit != ADSettings.DistanceUnitKM) {
            // Converts miles to kilometres, and the next step converts to metres. For example, 2.5
            // miles gives about 4023 m.
            distance *= 1.6093440055847168;
        }

        distance *= 1000;

        int index = getBasePathPointIndex(distance);
        LatLng location = getRunnerLocation(index, distance);

        // A distance smaller than the last update means the count restarted, so the trail starts
        // again from the route's beginning.
        if(mLastUpdateDistance > distance)
        {
            mLastUpdateDistance = 0;
        }
        
        ADPathPoint final_point = mPathPoints.get(mPathPoints.size() - 1);

        List<LatLng> points = new ArrayList<LatLng>();

        // Sends a trail only after more than 0.3 m of progress, or once within 1 m of the route
        // end so the final stretch is always drawn. Otherwise points stays empty.
        if (distance - mLastUpdateDistance > MIN_UPDATE_DISTANCE
                || distance >= final_point.getDistance() - 1) {
            // The trail runs from the base point of the last update through every route point up
            // to the current segment, and ends at the interpolated location.
            int lastIndex = getBasePathPointIndex(mLastUpdateDistance);

            ADPathPoint last_point = mPathPoints.get(lastIndex);
            LatLng lastLocation = last_point.getLatLng();

            points.add(lastLocation);

            for (int i = lastIndex + 1; i <= index; ++i) {
                ADPathPoint pp = mPathPoints.get(i);
                points.add(pp.getLatLng());
            }

            points.add(location);

            mLastUpdateDistance = distance;
        }

        // The listener is called on every update, even when points is empty or location is null.
        if (mListener != null) {
            mListener.onMapUtilityGetLocation(location, points);
        }
    }

    public double getTotalDistance() {
        return mTotalDistanceInUserUnit;
    }

    /**
     * Converts a distance in the user's unit to metres for the chart dot. Multiplying by 1000
     * before the miles factor gives the same result as the other order.
     */
    public void setInclineDot(double distance) {
        double distance_in_meter = distance * 1000;
        if (mDistanceUnit != ADSettings.DistanceUnitKM) {
            distance_in_meter *= 1.6093440055847168;
        }
        mADAltitudeView.setCurrentDistance(distance_in_meter);
    }

    /**
     * This getter and the ones that follow delegate to the altitude view. That view is only
     * assigned by a successful getDirection, by applyFavoriteRoute when a listener exists, or by
     * applyMmfRoute, so one of these must run first.
     */
    public int getAltitude() {
        return mADAltitudeView.getAltitude();
    }

    public int getRange() {
        return mADAltitudeView.getRange();
    }

    public int getMinValue() {
        return mADAltitudeView.getMinValue();
    }

    public int getAltitudeListSize() {
        return mADAltitudeView.getListSize();
    }

    /**
     * Only unittext reaches the altitude view.
     */
    public void setUnit(String unittext, String unit) {
        this.Unit = unit;
        mADAltitudeView.setUnit(unittext);
    }

    /**
     * Packs the current state into a RouteFavorite: the total in metres, the view's elevation
     * extremes, and the current point and elevation lists as they are.
     */
    public RouteFavorite packCurrentPath() {
        RouteFavorite fav = new RouteFavorite();

        fav.setTotalDistance(mTotalDistanceInMeter);
        fav.setMaxElevation(mADAltitudeView.getMaxElevation());
        fav.setMinElevation(mADAltitudeView.getMinElevation());
        
        fav.setPathPoints(mPathPoints);
        fav.setElevationPoints(mElevationPoints);

        return fav;
    }

    /**
     * Restores a saved route without any network call. The points already carry their distances
     * and bearings, and only the totals are recalculated.
     */
    public void applyFavoriteRoute(RouteFavorite favorite,
            ADAltitudeView altitude_view) {
        
        mPathPoints.clear();
        mElevationPoints.clear();

        mPathPoints.addAll(favorite.getPathPoints());
        mElevationPoints.addAll(favorite.getElevationPoints());
        
        mTotalDistanceInMeter = favorite.getTotalDistance();
        // The stored total is in metres. For example, 8046.72 m gives 8.04672 km, or about 5.0 in
        // miles mode.
        mTotalDistanceInUserUnit = mTotalDistanceInMeter / 1000;
        
        if (mDistanceUnit != ADSettings.DistanceUnitKM) {
            mTotalDistanceInUserUnit *= 0.621371192;
        }

        LatLng start = new LatLng(0, 0);
        LatLng stop = new LatLng(0, 0);
        // Start and stop are reported only when the route has at least two points.
        if (mPathPoints.size() >= 2) {
            ADPathPoint point_start = mPathPoints.get(0);
            ADPathPoint point_stop = mPathPoints.get(mPathPoints.size() - 1);

            start = point_start.getLatLng();
            stop = point_stop.getLatLng();

            if (mListener != null) {
                mListener.onMaputilityApplyStartStopLocation(start, stop);
            }
        }

        Log.e("123", "00");

        if (mListener != null) {
            List<LatLng> points = new ArrayList<LatLng>();

            for (ADPathPoint pathPoint : mPathPoints) {
                points.add(pathPoint.getLatLng());
            }

            mListener.onMapUtilityGetDirectionPath(mTotalDistanceInUserUnit, points);

            // The altitude view is assigned and filled only when a listener exists, so the
            // altitude getters still depend on a listener being set.
            mADAltitudeView = altitude_view;
            mADAltitudeView.setAltitudeList(mElevationPoints);
        }
    }

    ProgressDialog mProgressDialog = null;

    /**
     * Shows a progress dialog, clears the current route, and asks the Mmdk route manager for the
     * full data of the given route. handleMmfData does the rest when the callback arrives.
     */
    public void applyMmfRoute(Activity activity, MmdkRoute route,
            ADAltitudeView altitude_view) {

        mProgressDialog = ProgressDialog.show(activity, null,
                "Loading...");

        mPathPoints.clear();
        mElevationPoints.clear();

        // Assigned before the request, so drawchartMmf in the callback can draw into it.
        mADAltitudeView = altitude_view;

        MmdkRouteManager routeManager = Mmdk.getFactory().getRouteManager();
        routeManager.getRoute(route.getRouteId().longValue(),
                new MmdkRouteManager.MmdkRouteDataCallback() {
                    @Override
                    public void onCallback(MmdkRouteData data, MmdkError error) {
                        handleMmfData(data, error);
                    }
                });
    }

    /**
     * Turns the route's location list into mPathPoints, computes distances, bearings and totals as
     * getDirection does, reports the path, draws the elevation chart from the locations'
     * altitudes, and dismisses the dialog.
     */
    private void handleMmfData(MmdkRouteData data, MmdkError error) {
        // With null data nothing is drawn, and the progress dialog from applyMmfRoute is dismissed.
        if (data != null) {
            List<Location> locations = data.getLocationPoints();

            for (Location loc : locations) {
                LatLng latlng = new LatLng(loc.getLatitude(), loc
                        .getLongitude());

                ADPathPoint pathPoint = new ADPathPoint();
                pathPoint.setLatLng(latlng);

                mPathPoints.add(pathPoint);
            }

            // Same cumulative pass as in getDirection. The first point needs to exist, and a
            // single-point route has no previous point for the final bearing.
            double distance_sum_in_meter = 0;
            int path_point_size = mPathPoints.size();

            mPathPoints.get(0).setDistance(0);

            for (int i = 0; i < path_point_size; ++i) {
                LatLng coordinate_curr = mPathPoints.get(i).getLatLng();

                if (i == path_point_size - 1) {
                    LatLng coordinate_prev = mPathPoints.get(i - 1)
                            .getLatLng();

                    double degree = calculateBearing(
                            coordinate_prev, coordinate_curr);

                    mPathPoints.get(i).setDegree(degree);
                } else {
                    LatLng coordinate_next = mPathPoints.get(i + 1)
                            .getLatLng();

                    double distance = calculateDistance(coordinate_curr,
                            coordinate_next);
                    distance_sum_in_meter += distance;

                    mPathPoints.get(i + 1).setDistance(
                            distance_sum_in_meter);

                    double degree = calculateBearing(coordinate_curr,
                            coordinate_next);

                    mPathPoints.get(i).setDegree(degree);
                }
            }
            // The total is computed from the points themselves, not read from the route data.
            mTotalDistanceInMeter = distance_sum_in_meter;

            mTotalDistanceInUserUnit = mTotalDistanceInMeter / 1000;
            if (mDistanceUnit != ADSettings.DistanceUnitKM) {
                mTotalDistanceInUserUnit *= 0.6213712096214294;
            }

            LatLng start = new LatLng(0, 0);
            LatLng stop = new LatLng(0, 0);
            if (mPathPoints.size() >= 2) {
                ADPathPoint point_start = mPathPoints.get(0);
                ADPathPoint point_stop = mPathPoints.get(mPathPoints
                        .size() - 1);

                start = point_start.getLatLng();
                stop = point_stop.getLatLng();

                if (mListener != null) {
                    mListener.onMaputilityApplyStartStopLocation(start,
                            stop);
                }
            }

            List<LatLng> poly_lines = new ArrayList<LatLng>();
            int to_take = 7;

            if (mPathPoints.size() < 9) {
                to_take = mPathPoints.size() - 2;
            }

            int gap = mPathPoints.size()
                    / (to_take + 2);
            for (int i = 1; i <= to_take; ++i) {
                int pos = gap * i;

                LatLng latlng = mPathPoints.get(pos).getLatLng();

                poly_lines.add(latlng);
            }

            if (mListener != null) {
                List<LatLng> points = new ArrayList<LatLng>();

                for (ADPathPoint point : mPathPoints) {
                    points.add(point.getLatLng());
                }

                mListener.onMapUtilityGetDirectionPath(
                        mTotalDistanceInUserUnit, points);

                // The chart is drawn only when a listener is present, like the path.
                drawchartMmf(data);
            }

            // Clearing the field as well as dismissing lets a later applyMmfRoute start from a
            // null dialog.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }

        } else {
            Log.e("MmdkError", String.valueOf(error));
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
        }
    }

    /**
     * Builds an elevation request for a path: start, then each intermediate point, then dest,
     * joined by %7C (an encoded '|'), plus the sample count. For example, two intermediates and 43
     * samples give path=s%7Ca%7Cb%7Cd&samples=43&sensor=false.
     */
    private String makeElevationURL(LatLng start, LatLng dest,
            List<LatLng> polylines, int samplePoints) {

        StringBuilder urlString = new StringBuilder();

        urlString.append("http://maps.googleapis.com/maps/api/elevation/json");

        urlString.append("?path=");
        urlString.append(Double.toString(start.latitude));
        urlString.append(",");
        urlString.append(Double.toString(start.longitude));

        for (LatLng latlng : polylines) {
            urlString.append("%7C");
            urlString.append(Double.toString(latlng.latitude));
            urlString.append(",");
            urlString.append(Double.toString(latlng.longitude));
        }

        urlString.append("%7C");
        urlString.append(Double.toString(dest.latitude));
        urlString.append(",");
        urlString.append(Double.toString(dest.longitude));

        urlString.append("&samples="+ String.valueOf(samplePoints));
        urlString.append("&sensor=false");
        System.out.println(urlString.toString());
        return urlString.toString();
    }

    /**
     * Receives the message from getDirection, reads its "URL" entry, falling back to two spaces
     * when it is absent, and starts the request through JSONParser.
     */
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {// Fetches elevation data for the URL in the message
        public MyHandler() {
        }

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {

            String ss = msg.getData().getString("URL", "  ");
            JSONParser jParser = new JSONParser();
            String json = jParser.getJSONFromUrl(ss);
            Log.e("FFG", json);
        }
    }

    /**
     * Parses an elevation response into mElevationPoints. It clears the view and the list first,
     * so a non-OK status or a parse error leaves the chart empty.
     */
    private void drawchart(String result) {
        mADAltitudeView.clearList();
        mElevationPoints.clear();
        try {
            JSONObject json = new JSONObject(result);
            System.out.println("SATUS: " + json.getString("status").equals("OK"));
            if (json.getString("status").equals("OK")) {
                double distance = 0;

                JSONArray routeArray = json.getJSONArray("results");

                // Each sample's distance is the running sum of straight-line metres between
                // consecutive samples. For example, samples 50 m and then 70 m apart get distances
                // 0, 50 and 120.
                for (int j = 0; j < routeArray.length(); j++) {
                    JSONObject json_point = routeArray.getJSONObject(j);

                    ADElevationPoint point = new ADElevationPoint();
                    point.setElevation(json_point.getDouble("elevation"));

                    JSONObject json_location = json_point.getJSONObject("location");
                    point.setLat(json_location.getDouble("lat"));
                    point.setLng(json_location.getDouble("lng"));
                    mElevationPoints.add(point);
                    if (j == 0) {
                        point.setDistance(0);
                    } else {
                        // The current point is added before this lookup, so index j-1 is the
                        // previous sample.
                        ADElevationPoint prev = mElevationPoints.get(j - 1);
                        distance += calculateDistance(point.getLatLng(),
                                prev.getLatLng());

                        point.setDistance(distance);
                    }
                }

                mADAltitudeView.setAltitudeList(mElevationPoints);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the chart directly from the Mmdk locations' altitudes, using the same
     * cumulative-distance rule as drawchart. Any exception is caught and printed, leaving whatever
     * was added up to that point.
     */
    private void drawchartMmf(MmdkRouteData data) {
        mADAltitudeView.clearList();
        mElevationPoints.clear();
        try {

            double distance = 0;

            List<Location> locationswq = data.getLocationPoints();

            for (int j = 0; j < locationswq.size(); j++) {

                ADElevationPoint point = new ADElevationPoint();
                point.setElevation(locationswq.get(j).getAltitude());

                point.setLat(locationswq.get(j).getLatitude());
                point.setLng(locationswq.get(j).getLongitude());
                mElevationPoints.add(point);
                if (j == 0) {
                    point.setDistance(0);
                } else {
                    ADElevationPoint prev = mElevationPoints.get(j - 1);
                    distance += calculateDistance(point.getLatLng(),
                            prev.getLatLng());

                    point.setDistance(distance);
                }
            }

            mADAltitudeView.setAltitudeList(mElevationPoints);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches JSON with AsyncHttpClient. The request completes on a callback, which stores the
     * body in json and passes it to drawchart.
     */
    public class JSONParser {

        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        public String getJSONFromUrl(String url) {
            AsyncHttpClient client = new AsyncHttpClient();

            // A new client is created for each call, and the elevation chart is updated from the
            // success callback.
            client.get(url, null, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            json = jsonObject.toString();
                            Log.e("json", "json:" + json);
                            drawchart(json);

                        }
                    }
                    );
            return json;
        }

    }
}
