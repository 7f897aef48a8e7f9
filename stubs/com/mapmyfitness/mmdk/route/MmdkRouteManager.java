// Stand-in for the MapMyFitness SDK's route service (com.mapmyfitness.mmdk.route.MmdkRouteManager).
// There is no remote route store: a search makes its routes from the filter (loops starting within
// the search radius of the filter's location, with lengths between its minimum and maximum), and
// a route's id encodes its start point and length, so getRoute rebuilds the same points from the
// id alone. Altitudes come from altitudeAt. Answers reach the callbacks on the main looper.
package com.mapmyfitness.mmdk.route;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.mapmyfitness.mmdk.error.MmdkError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MmdkRouteManager {

	public interface MmdkRouteListCallback {
		void onCallback(MmdkRouteList data, MmdkError error);
	}

	public interface MmdkRouteDataCallback {
		void onCallback(MmdkRouteData data, MmdkError error);
	}

	/** Routes in one answer; the next page starts at startRecordIndex + PAGE_SIZE. */
	private static final int PAGE_SIZE = 10;

	private static final double EARTH_RADIUS = 6371000.0;

	// Route id layout: latitude code (25 bits) | longitude code (26 bits) | length code (12 bits).
	// Codes: (lat + 90) and (lng + 180) in 1e-5 degrees, the length in steps of 100 m.
	private static final double COORD_STEP = 1e-5;
	private static final double LENGTH_STEP = 100.0;
	private static final int LENGTH_BITS = 12;
	private static final int LNG_BITS = 26;
	private static final long MAX_LENGTH_CODE = (1L << LENGTH_BITS) - 1;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public MmdkRouteFilter getRouteFilter() {
		return new MmdkRouteFilter();
	}

	public void getRouteList(MmdkRouteFilter filter, final MmdkRouteListCallback callback) {
		MmdkRouteList data = null;
		MmdkError error = null;

		Location center = filter.getLocation();
		if (center == null) {
			error = new MmdkError(MmdkError.MmdkErrorType.INVALID_REQUEST,
					new IllegalArgumentException("The route filter has no location"));
		} else {
			List<MmdkRoute> routes = new ArrayList<MmdkRoute>();
			for (int i = 0; i < PAGE_SIZE; i++) {
				int record = filter.getStartRecordIndex() + i;
				long routeId = makeRouteId(filter, center, record);
				double distance = pathLength(buildPoints(routeId));
				String name = String.format(Locale.US, "Nearby loop %d (%.4f, %.4f)", record + 1,
						center.getLatitude(), center.getLongitude());
				routes.add(new MmdkRoute(routeId, name, distance));
			}
			data = new MmdkRouteList(routes);
		}

		final MmdkRouteList answer = data;
		final MmdkError answerError = error;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onCallback(answer, answerError);
			}
		});
	}

	public void getRoute(long routeId, final MmdkRouteDataCallback callback) {
		MmdkRouteData data = null;
		MmdkError error = null;

		if (routeId <= 0 || (routeId & MAX_LENGTH_CODE) == 0) {
			error = new MmdkError(MmdkError.MmdkErrorType.NOT_FOUND,
					new IllegalArgumentException("No route with id " + routeId));
		} else {
			data = new MmdkRouteData(buildPoints(routeId));
		}

		final MmdkRouteData answer = data;
		final MmdkError answerError = error;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onCallback(answer, answerError);
			}
		});
	}

	/**
	 * Ground height in metres at a point: a fixed sum of waves a few kilometres long, so nearby
	 * points give smooth slopes and the same point always gives the same height.
	 */
	public static double altitudeAt(double latitude, double longitude) {
		return 200.0
				+ 40.0 * Math.sin(2 * Math.PI * latitude / 0.09) * Math.cos(2 * Math.PI * longitude / 0.11)
				+ 12.0 * Math.sin(2 * Math.PI * (latitude + longitude) / 0.031)
				+ 3.0 * Math.cos(2 * Math.PI * (latitude - 2 * longitude) / 0.017);
	}

	/**
	 * Picks record number record of the search: its start point lies within the search radius of
	 * the centre, its length between the filter's minimum and maximum. The same filter and record
	 * always give the same id.
	 */
	private long makeRouteId(MmdkRouteFilter filter, Location center, int record) {
		long centerLat = Math.round(center.getLatitude() / COORD_STEP);
		long centerLng = Math.round(center.getLongitude() / COORD_STEP);
		Random random = new Random(mix((centerLat * 31 + centerLng) * 1000003L + record));

		double bearing = random.nextDouble() * 2 * Math.PI;
		double distance = filter.getSearchRadius() * Math.sqrt(random.nextDouble());
		double[] start = destination(center.getLatitude(), center.getLongitude(), bearing, distance);

		long minCode = (long) Math.ceil(filter.getMinDistance() / LENGTH_STEP);
		long maxCode = (long) Math.floor(filter.getMaxDistance() / LENGTH_STEP);
		minCode = Math.max(1, Math.min(minCode, MAX_LENGTH_CODE));
		maxCode = Math.max(minCode, Math.min(maxCode, MAX_LENGTH_CODE));
		long lengthCode = minCode + (long) (random.nextDouble() * (maxCode - minCode + 1));
		lengthCode = Math.min(lengthCode, maxCode);

		long latCode = Math.round((start[0] + 90) / COORD_STEP);
		long lngCode = Math.round((start[1] + 180) / COORD_STEP);
		return (latCode << (LNG_BITS + LENGTH_BITS)) | (lngCode << LENGTH_BITS) | lengthCode;
	}

	/**
	 * The route's points: a closed loop through the start point, its shape (direction, lobes,
	 * waviness) drawn from the id, scaled so its length is the encoded length. Each point carries
	 * the ground height there.
	 */
	private List<Location> buildPoints(long routeId) {
		long lengthCode = routeId & MAX_LENGTH_CODE;
		long lngCode = (routeId >>> LENGTH_BITS) & ((1L << LNG_BITS) - 1);
		long latCode = routeId >>> (LNG_BITS + LENGTH_BITS);

		double startLat = latCode * COORD_STEP - 90;
		double startLng = lngCode * COORD_STEP - 180;
		double length = lengthCode * LENGTH_STEP;

		Random random = new Random(mix(routeId));
		double heading = random.nextDouble() * 2 * Math.PI;
		int lobes = 2 + random.nextInt(3);
		double waviness = 0.1 + 0.25 * random.nextDouble();
		double phase = random.nextDouble() * 2 * Math.PI;
		int count = (int) Math.max(24, Math.min(400, length / LENGTH_STEP));

		// Loop of unit size around a centre that lies in direction heading from the start; x is
		// east, y is north, angles are bearings.
		double startAngle = heading + Math.PI;
		double startRadius = 1 + waviness * Math.sin(lobes * startAngle + phase);
		double centerX = startRadius * Math.sin(heading);
		double centerY = startRadius * Math.cos(heading);

		double[] xs = new double[count + 1];
		double[] ys = new double[count + 1];
		double unitLength = 0;
		for (int i = 0; i <= count; i++) {
			double angle = startAngle + 2 * Math.PI * i / count;
			double radius = 1 + waviness * Math.sin(lobes * angle + phase);
			xs[i] = (i == 0 || i == count) ? 0 : centerX + radius * Math.sin(angle);
			ys[i] = (i == 0 || i == count) ? 0 : centerY + radius * Math.cos(angle);
			if (i > 0) {
				unitLength += Math.hypot(xs[i] - xs[i - 1], ys[i] - ys[i - 1]);
			}
		}

		double scale = length / unitLength;
		double cosLat = Math.cos(Math.toRadians(startLat));
		List<Location> points = new ArrayList<Location>();
		for (int i = 0; i <= count; i++) {
			double lat = startLat + Math.toDegrees(ys[i] * scale / EARTH_RADIUS);
			double lng = startLng + Math.toDegrees(xs[i] * scale / (EARTH_RADIUS * cosLat));

			Location location = new Location("mmdk");
			location.setLatitude(lat);
			location.setLongitude(lng);
			location.setAltitude(altitudeAt(lat, lng));
			points.add(location);
		}
		return points;
	}

	/**
	 * Spreads the bits of a seed, so that neighbouring seeds (the next record, a nearby point)
	 * start unrelated random sequences.
	 */
	private static long mix(long seed) {
		long z = seed + 0x9E3779B97F4A7C15L;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}

	/** Sum of the haversine distances between consecutive points, in metres. */
	private static double pathLength(List<Location> points) {
		double sum = 0;
		for (int i = 1; i < points.size(); i++) {
			Location a = points.get(i - 1);
			Location b = points.get(i);
			sum += haversine(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
		}
		return sum;
	}

	private static double haversine(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** The point distance metres away from (lat, lng) along bearing (radians), in degrees. */
	private static double[] destination(double lat, double lng, double bearing, double distance) {
		double angular = distance / EARTH_RADIUS;
		double lat1 = Math.toRadians(lat);
		double lng1 = Math.toRadians(lng);
		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angular)
				+ Math.cos(lat1) * Math.sin(angular) * Math.cos(bearing));
		double lng2 = lng1 + Math.atan2(Math.sin(bearing) * Math.sin(angular) * Math.cos(lat1),
				Math.cos(angular) - Math.sin(lat1) * Math.sin(lat2));
		double lngDeg = Math.toDegrees(lng2);
		lngDeg = ((lngDeg + 540) % 360) - 180;
		return new double[] { Math.toDegrees(lat2), lngDeg };
	}
}
