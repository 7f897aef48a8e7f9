/*
 * Stand-in for Google's Directions, Elevation and Street View web APIs (maps.googleapis.com) and
 * for the maker's map elevation server (/map/e.php, /map/elevation.php), served by StandInServer.
 * Routes are straight lines between the requested points, cut into steps and encoded as Google
 * polylines; lengths come from the haversine formula; heights come from one smooth terrain
 * function of latitude and longitude; the street view is a picture of that terrain seen from the
 * requested place and heading. The Places autocomplete has no place database: typed "lat,lng"
 * is that one place; any other text names a few places scattered around a centre derived from the
 * text, and each place's reference carries its name and position for the details answer.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MapApis {

	private static final double EARTH_RADIUS = 6371000.0;	// metres
	private static final double STEP_LENGTH = 1000.0;		// metres per direction step
	private static final double POINT_SPACING = 50.0;		// metres between polyline points

	/**
	 * Ground height in metres at a place: a few smooth waves of a few hundred metres to several
	 * kilometres, between about 35 and 265 m.
	 */
	static double elevation(double lat, double lng) {
		return 150.0 + 80.0 * Math.sin(lat * 97.0) * Math.cos(lng * 89.0)
				+ 25.0 * Math.sin(lat * 431.0 + lng * 367.0)
				+ 8.0 * Math.cos(lat * 1753.0 - lng * 1613.0);
	}

	// ---------------------------------------------------------------- directions

	/**
	 * GET /maps/api/directions/json: origin, destination, optional waypoints
	 * ("optimize:true|lat,lng|..."), mode.
	 */
	static JSONObject directions(Map<String, String> query) throws JSONException {
		double[] origin = parseLatLng(query.get("origin"));
		double[] destination = parseLatLng(query.get("destination"));
		if (origin == null || destination == null) {
			return new JSONObject().put("status", "NOT_FOUND").put("routes", new JSONArray());
		}
		List<double[]> waypoints = new ArrayList<double[]>();
		boolean optimize = false;
		String waypointText = query.get("waypoints");
		if (waypointText != null) {
			for (String part : waypointText.split("\\|")) {
				if (part.startsWith("optimize:")) {
					optimize = part.equals("optimize:true");
					continue;
				}
				double[] point = parseLatLng(part.startsWith("via:") ? part.substring(4) : part);
				if (point == null) {
					return new JSONObject().put("status", "NOT_FOUND").put("routes", new JSONArray());
				}
				waypoints.add(point);
			}
		}

		int[] order = new int[waypoints.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		if (optimize && order.length > 1) {
			int[] best = order.clone();
			bestOrder(origin, destination, waypoints, order, 0, best, new double[] { Double.MAX_VALUE });
			order = best;
		}

		String mode = (query.get("mode") == null) ? "driving" : query.get("mode");
		double speed = mode.equals("walking") ? 5.0 / 3.6 : mode.equals("bicycling") ? 15.0 / 3.6 : 50.0 / 3.6;	// m/s

		List<double[]> stops = new ArrayList<double[]>();
		stops.add(origin);
		JSONArray waypointOrder = new JSONArray();
		for (int i = 0; i < order.length; i++) {
			stops.add(waypoints.get(order[i]));
			waypointOrder.put(order[i]);
		}
		stops.add(destination);

		JSONArray legs = new JSONArray();
		List<double[]> overview = new ArrayList<double[]>();
		for (int l = 0; l + 1 < stops.size(); l++) {
			double[] from = stops.get(l);
			double[] to = stops.get(l + 1);
			double legLength = distance(from, to);
			int stepCount = Math.max(1, (int) Math.ceil(legLength / STEP_LENGTH));
			JSONArray steps = new JSONArray();
			for (int s = 0; s < stepCount; s++) {
				double[] stepFrom = interpolate(from, to, (double) s / stepCount);
				double[] stepTo = interpolate(from, to, (double) (s + 1) / stepCount);
				double stepLength = legLength / stepCount;
				int pointCount = Math.max(1, (int) Math.ceil(stepLength / POINT_SPACING));
				List<double[]> points = new ArrayList<double[]>();
				for (int p = 0; p <= pointCount; p++) {
					points.add(interpolate(stepFrom, stepTo, (double) p / pointCount));
				}
				overview.addAll(points);
				steps.put(new JSONObject()
						.put("start_location", location(stepFrom))
						.put("end_location", location(stepTo))
						.put("distance", distanceValue(stepLength))
						.put("duration", durationValue(stepLength / speed))
						.put("polyline", new JSONObject().put("points", encodePolyline(points)))
						.put("travel_mode", mode.toUpperCase(Locale.ENGLISH)));
			}
			legs.put(new JSONObject()
					.put("start_location", location(from))
					.put("end_location", location(to))
					.put("distance", distanceValue(legLength))
					.put("duration", durationValue(legLength / speed))
					.put("steps", steps));
		}

		JSONObject route = new JSONObject()
				.put("legs", legs)
				.put("waypoint_order", waypointOrder)
				.put("overview_polyline", new JSONObject().put("points", encodePolyline(overview)));
		return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
	}

	/**
	 * Tries every order of the waypoints from index k on and keeps the shortest in best.
	 */
	private static void bestOrder(double[] origin, double[] destination, List<double[]> waypoints,
			int[] order, int k, int[] best, double[] bestLength) {
		if (k == order.length) {
			double length = 0;
			double[] at = origin;
			for (int i = 0; i < order.length; i++) {
				length += distance(at, waypoints.get(order[i]));
				at = waypoints.get(order[i]);
			}
			length += distance(at, destination);
			if (length < bestLength[0]) {
				bestLength[0] = length;
				System.arraycopy(order, 0, best, 0, order.length);
			}
			return;
		}
		for (int i = k; i < order.length; i++) {
			int swap = order[k];
			order[k] = order[i];
			order[i] = swap;
			bestOrder(origin, destination, waypoints, order, k + 1, best, bestLength);
			order[i] = order[k];
			order[k] = swap;
		}
	}

	private static JSONObject distanceValue(double metres) throws JSONException {
		return new JSONObject().put("value", Math.round(metres))
				.put("text", metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.ENGLISH, "%.1f km", metres / 1000));
	}

	private static JSONObject durationValue(double seconds) throws JSONException {
		return new JSONObject().put("value", Math.round(seconds))
				.put("text", Math.max(1, Math.round(seconds / 60)) + " mins");
	}

	/**
	 * The standard polyline encoding: 1e-5 degree steps, deltas, zig-zag sign, 5-bit chunks + 63.
	 */
	static String encodePolyline(List<double[]> points) {
		StringBuilder encoded = new StringBuilder();
		long lastLat = 0;
		long lastLng = 0;
		for (double[] point : points) {
			long lat = Math.round(point[0] * 1e5);
			long lng = Math.round(point[1] * 1e5);
			encodeValue(lat - lastLat, encoded);
			encodeValue(lng - lastLng, encoded);
			lastLat = lat;
			lastLng = lng;
		}
		return encoded.toString();
	}

	private static void encodeValue(long value, StringBuilder encoded) {
		long v = (value < 0) ? ~(value << 1) : (value << 1);
		while (v >= 0x20) {
			encoded.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		encoded.append((char) (v + 63));
	}

	// ---------------------------------------------------------------- elevation

	/**
	 * GET /maps/api/elevation/json: either locations (one result each) or path with samples
	 * (that many points evenly spaced along the path, first and last on its ends).
	 */
	static JSONObject elevation(Map<String, String> query) throws JSONException {
		List<double[]> points;
		if (query.get("locations") != null) {
			points = parsePath(query.get("locations"), "\\|");
			if (points == null || points.size() < 1) {
				return invalid("locations needs at least one lat,lng");
			}
		} else {
			List<double[]> path = parsePath(query.get("path"), "\\|");
			if (path == null || path.size() < 2) {
				return invalid("path needs at least two lat,lng points");
			}
			points = samplePath(path, parseSamples(query.get("samples")));
		}
		JSONArray results = new JSONArray();
		for (double[] point : points) {
			results.put(new JSONObject()
					.put("elevation", elevation(point[0], point[1]))
					.put("location", location(point))
					.put("resolution", 9.5));
		}
		return new JSONObject().put("status", "OK").put("results", results);
	}

	/**
	 * The maker's elevation server (POST /map/e.php, GET /map/elevation.php): path is
	 * "lat,lng%7Clat,lng..." (the pipe arrives still encoded from the POST, decoded from the GET);
	 * answers samples points evenly spaced along the path, with whole-metre heights.
	 */
	static JSONObject vendorElevation(Map<String, String> query) throws JSONException {
		List<double[]> path = parsePath(query.get("path"), "%7[Cc]|\\|");
		if (path == null || path.size() < 2) {
			return invalid("path needs at least two lat,lng points");
		}
		JSONArray results = new JSONArray();
		for (double[] point : samplePath(path, parseSamples(query.get("samples")))) {
			results.put(new JSONObject()
					.put("elevation", (int) Math.round(elevation(point[0], point[1])))
					.put("location", location(point))
					.put("resolution", 0));
		}
		return new JSONObject().put("results", results).put("status", "OK");
	}

	private static JSONObject invalid(String message) throws JSONException {
		return new JSONObject().put("status", "INVALID_REQUEST").put("error_message", message).put("results", new JSONArray());
	}

	/**
	 * 2 to 512 samples, as Google allows.
	 */
	private static int parseSamples(String samples) {
		int count = 2;
		try {
			count = Integer.parseInt(samples.trim());
		} catch (RuntimeException e) {
			// missing or not a number: the fewest samples
		}
		return Math.min(512, Math.max(2, count));
	}

	private static List<double[]> samplePath(List<double[]> path, int count) {
		double total = 0;
		for (int i = 0; i + 1 < path.size(); i++) {
			total += distance(path.get(i), path.get(i + 1));
		}
		List<double[]> samples = new ArrayList<double[]>();
		int segment = 0;
		double segmentStart = 0;	// path length before the current segment
		for (int s = 0; s < count; s++) {
			double wanted = total * s / (count - 1);
			double length = distance(path.get(segment), path.get(segment + 1));
			while (segment + 2 < path.size() && segmentStart + length < wanted) {
				segmentStart += length;
				segment++;
				length = distance(path.get(segment), path.get(segment + 1));
			}
			double share = (length > 0) ? Math.min(1.0, (wanted - segmentStart) / length) : 0;
			samples.add(interpolate(path.get(segment), path.get(segment + 1), Math.max(0, share)));
		}
		return samples;
	}

	// ---------------------------------------------------------------- places

	private static final String[] PLACE_KINDS = { "", " Park", " Station", " Square", " Market" };
	private static final double PLACE_RADIUS = 5000.0;	// metres around the text's centre

	/**
	 * GET /maps/api/place/autocomplete/json: input. Predictions with description, terms and a
	 * reference that place/details turns back into the place.
	 */
	static JSONObject placeAutocomplete(Map<String, String> query) throws JSONException {
		String input = (query.get("input") == null) ? "" : query.get("input").trim();
		if (input.length() == 0) {
			return new JSONObject().put("status", "INVALID_REQUEST").put("predictions", new JSONArray());
		}
		JSONArray predictions = new JSONArray();
		double[] typed = parseLatLng(input);
		if (typed != null) {
			String name = String.format(Locale.ENGLISH, "%.6f, %.6f", typed[0], typed[1]);
			predictions.put(prediction(name, "Dropped pin", typed));
		} else {
			// The centre and the places around it come from generators seeded with the text, so
			// the same text always names the same places.
			Random random = new Random(input.toLowerCase(Locale.ENGLISH).hashCode());
			double[] centre = { -55.0 + 125.0 * random.nextDouble(), -180.0 + 360.0 * random.nextDouble() };
			for (String kind : PLACE_KINDS) {
				double[] place = destinationPoint(centre, 360.0 * random.nextDouble(), PLACE_RADIUS * Math.sqrt(random.nextDouble()));
				String region = String.format(Locale.ENGLISH, "%.4f, %.4f", place[0], place[1]);
				predictions.put(prediction(input + kind, region, place));
			}
		}
		return new JSONObject().put("status", "OK").put("predictions", predictions);
	}

	private static JSONObject prediction(String name, String region, double[] place) throws JSONException {
		String reference = String.format(Locale.ENGLISH, "%.6f|%.6f|%s", place[0], place[1], name);
		return new JSONObject()
				.put("description", name + ", " + region)
				.put("terms", new JSONArray().put(new JSONObject().put("value", name).put("offset", 0))
						.put(new JSONObject().put("value", region).put("offset", name.length() + 2)))
				.put("reference", Base64.getUrlEncoder().withoutPadding().encodeToString(reference.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * GET /maps/api/place/details/json: reference (from an autocomplete prediction). The place's
	 * name and position.
	 */
	static JSONObject placeDetails(Map<String, String> query) throws JSONException {
		String[] parts = null;
		try {
			parts = new String(Base64.getUrlDecoder().decode(query.get("reference")), StandardCharsets.UTF_8).split("\\|", 3);
		} catch (RuntimeException e) {
			// missing or not one of ours
		}
		double[] place = (parts == null || parts.length != 3) ? null : parseLatLng(parts[0] + "," + parts[1]);
		if (place == null) {
			return new JSONObject().put("status", "NOT_FOUND");
		}
		JSONObject result = new JSONObject()
				.put("name", parts[2])
				.put("formatted_address", String.format(Locale.ENGLISH, "%s, %.6f, %.6f", parts[2], place[0], place[1]))
				.put("geometry", new JSONObject().put("location", location(place)));
		return new JSONObject().put("status", "OK").put("result", result);
	}

	// ---------------------------------------------------------------- street view

	/**
	 * GET /maps/api/streetview: size "WxH" (at most 640 each), location "lat,lng", heading in
	 * degrees. Draws the terrain's skyline in a 90 degree view, the ground below it, and the place
	 * and heading as text.
	 */
	static byte[] streetView(Map<String, String> query) throws IOException {
		int width = 640;
		int height = 320;
		String size = query.get("size");
		if (size != null && size.indexOf('x') > 0) {
			try {
				width = Integer.parseInt(size.substring(0, size.indexOf('x')).trim());
				height = Integer.parseInt(size.substring(size.indexOf('x') + 1).trim());
			} catch (NumberFormatException e) {
				// keep the default size
			}
		}
		width = Math.min(640, Math.max(1, width));
		height = Math.min(640, Math.max(1, height));
		double[] place = parseLatLng(query.get("location"));
		if (place == null) {
			place = new double[] { 0, 0 };
		}
		double heading = 0;
		try {
			heading = Double.parseDouble(query.get("heading"));
		} catch (RuntimeException e) {
			// no heading: north
		}

		double eye = elevation(place[0], place[1]) + 2.0;
		double focal = width / 2.0;		// 90 degree field of view
		int horizon = height / 2;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			double bearing = heading + ((x + 0.5) / width - 0.5) * 90.0;
			double steepest = -0.5;
			for (double d = 100; d <= 5000; d += 100) {
				double[] ahead = destinationPoint(place, bearing, d);
				steepest = Math.max(steepest, (elevation(ahead[0], ahead[1]) - eye) / d);
			}
			int skyline = (int) Math.round(horizon - steepest * focal);
			for (int y = 0; y < height; y++) {
				int rgb;
				if (y < skyline) {
					int shade = 255 * y / Math.max(1, height);
					rgb = new Color(90 + shade / 4, 150 + shade / 5, 235).getRGB();
				} else {
					int shade = 100 * (y - skyline) / Math.max(1, height - skyline);
					rgb = new Color(60 + shade / 3, 110 + shade, 50 + shade / 4).getRGB();
				}
				image.setRGB(x, y, rgb);
			}
		}
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		String[] compass = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
		int sector = (int) Math.round((((heading % 360) + 360) % 360) / 45.0) % 8;
		graphics.drawString(String.format(Locale.ENGLISH, "%.5f, %.5f", place[0], place[1]), 6, 16);
		graphics.drawString(String.format(Locale.ENGLISH, "%s %.0f\u00b0  %.0f m", compass[sector], heading, eye - 2.0), 6, 32);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- geometry

	private static double[] parseLatLng(String text) {
		if (text == null) {
			return null;
		}
		String[] parts = text.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static List<double[]> parsePath(String text, String separator) {
		if (text == null) {
			return null;
		}
		List<double[]> points = new ArrayList<double[]>();
		for (String part : text.split(separator)) {
			double[] point = parseLatLng(part);
			if (point == null) {
				return null;
			}
			points.add(point);
		}
		return points;
	}

	private static JSONObject location(double[] point) throws JSONException {
		return new JSONObject().put("lat", point[0]).put("lng", point[1]);
	}

	private static double[] interpolate(double[] from, double[] to, double share) {
		if (share >= 1) {
			return new double[] { to[0], to[1] };
		}
		return new double[] { from[0] + (to[0] - from[0]) * share, from[1] + (to[1] - from[1]) * share };
	}

	/**
	 * Haversine distance in metres.
	 */
	static double distance(double[] from, double[] to) {
		double dLat = Math.toRadians(to[0] - from[0]);
		double dLng = Math.toRadians(to[1] - from[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * The place metres away along a bearing (degrees from north) on a great circle.
	 */
	private static double[] destinationPoint(double[] from, double bearing, double metres) {
		double angle = metres / EARTH_RADIUS;
		double theta = Math.toRadians(bearing);
		double lat1 = Math.toRadians(from[0]);
		double lng1 = Math.toRadians(from[1]);
		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angle) + Math.cos(lat1) * Math.sin(angle) * Math.cos(theta));
		double lng2 = lng1 + Math.atan2(Math.sin(theta) * Math.sin(angle) * Math.cos(lat1), Math.cos(angle) - Math.sin(lat1) * Math.sin(lat2));
		return new double[] { Math.toDegrees(lat2), Math.toDegrees(lng2) };
	}
}
