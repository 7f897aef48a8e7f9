package com.cynovia.iconsoleplusforphone.baidu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.cynovia.iconsoleplusforphone.ADPathPoint;
import com.cynovia.iconsoleplusforphone.ADSettings;
import com.cynovia.iconsoleplusforphone.utils.RouteFavorite;
import com.mapmyfitness.mmdk.Mmdk;
import com.mapmyfitness.mmdk.error.MmdkError;
import com.mapmyfitness.mmdk.route.MmdkRoute;
import com.mapmyfitness.mmdk.route.MmdkRouteData;
import com.mapmyfitness.mmdk.route.MmdkRouteManager;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Route helper of the Baidu map screen, in Baidu coordinates. It replays a favourite route or a
 * MapMyFitness route on the map (start and end, path, elevation profile), moves the runner along
 * such a route as the console distance grows, and fetches street view pictures. A route planned on
 * the Baidu map itself stays in the screen's own path, so in that mode this route is empty and
 * updateCurrentDistance does nothing.
 */
public class ADMapUtility {

	/**
	 * Metres the runner must move before the travelled trail is extended.
	 */
	private static final double MIN_UPDATE_DISTANCE = 0.3;

	/**
	 * Metres along the route for the street view position. The screen adds one second of speed
	 * to it each tick and pulls it back towards the console distance.
	 */
	public double interpolatedDistance = 0;

	/**
	 * Route vertices and, at the same index, their metres from the first vertex (never
	 * decreasing).
	 */
	private ArrayList<LatLng> mPath = new ArrayList<LatLng>();
	private ArrayList<Double> mPathDistances = new ArrayList<Double>();
	private ArrayList<ADElevationPoint> mElevationPoints = new ArrayList<ADElevationPoint>();

	private ADMapUtilityListener mListener = null;
	private int mStreetViewWidth;
	private int mStreetViewHeight;
	private int mDistanceUnit;
	private boolean mStreetViewEnable = false;
	private boolean mStreetViewRequesting = false;
	private ADAltitudeView mADAltitudeView;
	private double mTotalDistanceInMeter;
	private double mTotalDistanceInUserUnit;
	private double mLastUpdateDistance = 0;
	private ProgressDialog mProgressDialog = null;

	public ADMapUtility(ADMapUtilityListener listener, int streetViewWidth, int streetViewHeight, int distanceUnit) {
		mListener = listener;

		// The street view picture is asked for with its larger side at 640, keeping the view's
		// aspect ratio.
		int larger_size = Math.max(streetViewWidth, streetViewHeight);
		if (larger_size == streetViewWidth) {
			mStreetViewWidth = 640;
			mStreetViewHeight = (int) ((float) 640 * streetViewHeight / streetViewWidth);
		} else {
			mStreetViewWidth = (int) ((float) 640 * streetViewWidth / streetViewHeight);
			mStreetViewHeight = 640;
		}
		mDistanceUnit = distanceUnit;
	}

	public synchronized void setStreetViewEnable(boolean enable) {
		mStreetViewEnable = enable;
	}

	/**
	 * Fetches the street view picture at the position, looking along heading (degrees from north),
	 * and hands it to onMapUtilityGetStreetView on the UI thread. While one picture is on its way,
	 * further requests are skipped.
	 */
	public void getStreetViewRequset(LatLng latLng, double heading) {
		synchronized (this) {
			if (!mStreetViewEnable || mStreetViewRequesting) {
				return;
			}
			mStreetViewRequesting = true;
		}

		String url;
		try {
			url = "http://maps.googleapis.com/maps/api/streetview?"
					+ "size=" + String.format(Locale.ENGLISH, "%dx%d", mStreetViewWidth, mStreetViewHeight)
					+ "&location=" + URLEncoder.encode(String.format(Locale.ENGLISH, "%f,%f", latLng.latitude, latLng.longitude), "UTF-8")
					+ "&heading=" + String.format(Locale.ENGLISH, "%f", heading)
					+ "&sensor=false"
					+ "&key=YOUR_GOOGLE_API_KEY";
		} catch (Exception e) {
			synchronized (this) {
				mStreetViewRequesting = false;
			}
			return;
		}

		new StreetViewTask().execute(url);
	}

	private class StreetViewTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			HttpURLConnection connection = null;
			InputStream is = null;
			try {
				connection = (HttpURLConnection) new URL(params[0]).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(6000);
				if (connection.getResponseCode() != 200) {
					return null;
				}
				is = connection.getInputStream();
				byte[] image = IOUtils.toByteArray(is);
				return BitmapFactory.decodeByteArray(image, 0, image.length);
			} catch (Exception e) {
				Log.e("ADMapUtility", e.toString());
				return null;
			} finally {
				IOUtils.closeQuietly(is);
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			synchronized (ADMapUtility.this) {
				mStreetViewRequesting = false;
			}
			if (bitmap != null && mListener != null) {
				mListener.onMapUtilityGetStreetView(bitmap);
			}
		}
	}

	/**
	 * Index i whose stretch, from the metres of i up to those of i + 1, holds the distance; the last
	 * index for a distance past the end. -1 for an empty route.
	 */
	private int getBasePathPointIndex(double distance) {
		int size = mPathDistances.size();
		for (int i = 0; i < size; ++i) {
			if (i == size - 1) {
				return i;
			}
			if (mPathDistances.get(i) <= distance && mPathDistances.get(i + 1) > distance) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The position at the distance (metres), interpolated between the vertices around it.
	 */
	private LatLng getRunnerLocation(int baseIndex, double distance) {
		if (baseIndex == mPath.size() - 1) {
			return mPath.get(baseIndex);
		}

		double a = mPathDistances.get(baseIndex);
		double b = mPathDistances.get(baseIndex + 1);
		LatLng start = mPath.get(baseIndex);
		LatLng end = mPath.get(baseIndex + 1);

		double lat = start.latitude + (distance - a) * (end.latitude - start.latitude) / (b - a);
		double lng = start.longitude + (distance - a) * (end.longitude - start.longitude) / (b - a);
		return new LatLng(lat, lng);
	}

	/**
	 * distance is the console distance in the user's unit (km or miles). Reports the runner
	 * position and the trail travelled since the last report. Does nothing while no route is held.
	 */
	public void updateCurrentDistance(double distance) {
		if (mPath.size() == 0) {
			return;
		}

		if (mDistanceUnit != ADSettings.DistanceUnitKM) {
			distance *= 1.609344;
		}
		distance *= 1000;

		int index = getBasePathPointIndex(distance);
		LatLng location = getRunnerLocation(index, distance);

		// A smaller distance than last time means the count started over.
		if (mLastUpdateDistance > distance) {
			mLastUpdateDistance = 0;
		}

		double final_distance = mPathDistances.get(mPathDistances.size() - 1);

		List<LatLng> points = new ArrayList<LatLng>();
		if (distance - mLastUpdateDistance > MIN_UPDATE_DISTANCE || distance >= final_distance - 1) {
			int lastIndex = getBasePathPointIndex(mLastUpdateDistance);
			points.add(getRunnerLocation(lastIndex, mLastUpdateDistance));
			for (int i = lastIndex + 1; i <= index; ++i) {
				points.add(mPath.get(i));
			}
			points.add(location);

			mLastUpdateDistance = distance;
		}

		if (mListener != null) {
			mListener.onMapUtilityGetLocation(location, points);
		}
	}

	/**
	 * Puts a saved route on the map: start and end, the path with its length in the user's unit,
	 * and the saved elevation profile. The saved distances are used as they are.
	 */
	public void applyFavoriteRoute(RouteFavorite favorite, ADAltitudeView altitude_view) {
		mPath.clear();
		mPathDistances.clear();
		mElevationPoints.clear();
		mLastUpdateDistance = 0;

		for (ADPathPoint point : favorite.getPathPoints()) {
			mPath.add(new LatLng(point.getLatLng().latitude, point.getLatLng().longitude));
			mPathDistances.add(point.getDistance());
		}

		for (com.cynovia.iconsoleplusforphone.ADElevationPoint saved : favorite.getElevationPoints()) {
			ADElevationPoint point = new ADElevationPoint();
			point.setElevation(saved.getElevation());
			point.setLat(saved.getLatLng().latitude);
			point.setLng(saved.getLatLng().longitude);
			point.setDistance(saved.getDistance());
			mElevationPoints.add(point);
		}

		mTotalDistanceInMeter = favorite.getTotalDistance();
		mTotalDistanceInUserUnit = toUserUnit(mTotalDistanceInMeter);

		showRoute(altitude_view);
	}

	/**
	 * Fetches a MapMyFitness route; handleMmfData puts it on the map when it arrives.
	 */
	public void applyMmfRoute(Activity activity, MmdkRoute route, ADAltitudeView altitude_view) {
		mProgressDialog = ProgressDialog.show(activity, null, "Loading...");

		mPath.clear();
		mPathDistances.clear();
		mElevationPoints.clear();
		mLastUpdateDistance = 0;

		mADAltitudeView = altitude_view;

		MmdkRouteManager routeManager = Mmdk.getFactory().getRouteManager();
		routeManager.getRoute(route.getRouteId().longValue(), new MmdkRouteManager.MmdkRouteDataCallback() {
			@Override
			public void onCallback(MmdkRouteData data, MmdkError error) {
				handleMmfData(data, error);
			}
		});
	}

	private void handleMmfData(MmdkRouteData data, MmdkError error) {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}

		if (data == null) {
			Log.e("ADMapUtility", "MapMyFitness route: " + error.getException());
			return;
		}

		// The route's points carry their altitude, which makes the elevation profile.
		double distance_sum_in_meter = 0;
		List<Location> locations = data.getLocationPoints();
		for (int i = 0; i < locations.size(); ++i) {
			Location loc = locations.get(i);
			LatLng latlng = new LatLng(loc.getLatitude(), loc.getLongitude());

			if (i > 0) {
				distance_sum_in_meter += calculateDistance(mPath.get(i - 1), latlng);
			}
			mPath.add(latlng);
			mPathDistances.add(distance_sum_in_meter);

			ADElevationPoint point = new ADElevationPoint();
			point.setElevation(loc.getAltitude());
			point.setLat(loc.getLatitude());
			point.setLng(loc.getLongitude());
			point.setDistance(distance_sum_in_meter);
			mElevationPoints.add(point);
		}

		mTotalDistanceInMeter = distance_sum_in_meter;
		mTotalDistanceInUserUnit = toUserUnit(mTotalDistanceInMeter);

		showRoute(mADAltitudeView);
	}

	/**
	 * Hands the held route to the screen: start and end (for routes of two or more points), the
	 * path and its length, then the elevation profile to the altitude view.
	 */
	private void showRoute(ADAltitudeView altitude_view) {
		if (mListener == null) {
			return;
		}

		if (mPath.size() >= 2) {
			mListener.onMaputilityApplyStartStopLocation(mPath.get(0), mPath.get(mPath.size() - 1));
		}

		List<LatLng> points = new ArrayList<LatLng>(mPath);
		mListener.onMapUtilityGetDirectionPath(mTotalDistanceInUserUnit, points);

		mADAltitudeView = altitude_view;
		mADAltitudeView.clearList();
		mADAltitudeView.setAltitudeList(mElevationPoints);
	}

	private double toUserUnit(double meters) {
		double distance = meters / 1000;
		if (mDistanceUnit != ADSettings.DistanceUnitKM) {
			distance *= 0.6213712096214294;
		}
		return distance;
	}

	/**
	 * Metres between two points, from Location.distanceTo.
	 */
	private static double calculateDistance(LatLng startLoc, LatLng endLoc) {
		Location l1 = new Location("");
		l1.setLatitude(startLoc.latitude);
		l1.setLongitude(startLoc.longitude);

		Location l2 = new Location("");
		l2.setLatitude(endLoc.latitude);
		l2.setLongitude(endLoc.longitude);

		return l1.distanceTo(l2);
	}
}
