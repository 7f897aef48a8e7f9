/*
 * Stand-in for the web servers the app calls: the maker's account and workout service (the
 * ".../svs" dispatcher at service.example and workoutsync.example, the Facebook and Google sign-in
 * endpoints, the profile photo download), the maker's web pages shown in a WebView (mp.asp,
 * mpt.asp, history.asp, ChartView.asp), the maker's map elevation server (/map/e.php,
 * /map/elevation.php) and Google's Directions, Elevation, Street View and Places web APIs (see
 * MapApis).
 * One small HTTP server on 127.0.0.1 port 80; the host names reach it through the hosts file
 * stubs/hosts given to the JVM with -Djdk.net.hosts.file. Accounts, profiles, photos and workouts
 * live in memory; every answer is computed from the request and that store.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	private static final String SERVER_PROPERTY = "standin.StandInServer.httpServer";

	private static StandInServer sInstance = null;

	private List<Account> mAccounts = new ArrayList<Account>();
	// login key -> account; a key is dropped at logout
	private Map<String, Account> mLoginKeys = new HashMap<String, Account>();
	private int mNextUid = 1;

	private static class Account {
		int uid;
		String password;		// null for accounts made by a social sign-in
		String socialId;		// "facebook:<uid>" or "google:<email>"
		// email, name, birth, gender, weight, height, lastUpdateTime as user/select sends them
		JSONObject profile = new JSONObject();
		byte[] photo;
		List<JSONObject> workouts = new ArrayList<JSONObject>();
	}

	private static class Request {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
	}

	/**
	 * Starts the server once per JVM and returns the running instance. Robolectric loads this
	 * class again in each of its sandboxes, and port 80 can be bound only once, so the one JDK
	 * HttpServer is kept in the system properties, which every class loader sees, and each call
	 * makes this class loader's instance the one that answers.
	 */
	public static synchronized StandInServer start() {
		if (sInstance == null) {
			sInstance = new StandInServer();
		}
		final StandInServer server = sInstance;
		synchronized (System.getProperties()) {
			HttpServer http = (HttpServer) System.getProperties().get(SERVER_PROPERTY);
			if (http == null) {
				try {
					http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				// The dispatcher thread takes its daemon flag from the thread that starts it, so a
				// daemon thread starts it and the server never keeps the JVM alive.
				final HttpServer toStart = http;
				Thread starter = new Thread(new Runnable() {
					@Override
					public void run() {
						toStart.start();
					}
				});
				starter.setDaemon(true);
				starter.start();
				try {
					starter.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				System.getProperties().put(SERVER_PROPERTY, http);
			} else {
				http.removeContext("/");
			}
			http.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					server.handle(exchange);
				}
			});
		}
		return server;
	}

	/**
	 * Number of workouts stored for the account with this e-mail (0 for an unknown account).
	 */
	public synchronized int workoutCount(String email) {
		Account account = findByEmail(email);
		return (account == null) ? 0 : account.workouts.size();
	}

	/** Copies of the workouts stored for the account with this e-mail, oldest first. */
	public synchronized JSONArray workouts(String email) throws JSONException {
		Account account = findByEmail(email);
		return new JSONArray(account == null ? "[]" : account.workouts.toString());
	}

	/**
	 * The stored profile of the account with this e-mail, as user/select sends it (without the
	 * photo address), or null.
	 */
	public synchronized JSONObject profile(String email) {
		Account account = findByEmail(email);
		if (account == null) {
			return null;
		}
		try {
			return new JSONObject(account.profile.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Request request = readRequest(exchange);
			if (path.endsWith("/svs")) {
				String host = exchange.getRequestHeaders().getFirst("Host");
				String base = "http://" + host + path.substring(0, path.length() - "/svs".length());
				sendJson(exchange, dispatch(request, base));
			} else if (path.endsWith("/login/fblogin")) {
				sendJson(exchange, facebookLogin(request.fields.get("uid"), request.fields.get("token")));
			} else if (path.endsWith("/login/gologin")) {
				sendJson(exchange, googleLogin(request.fields.get("token")));
			} else if (path.matches(".*/photo/[0-9]+")) {
				byte[] photo = photoOf(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
				if (photo == null) {
					send(exchange, 404, "text/plain", new byte[0]);
				} else {
					// The app's BinaryHttpResponseHandler takes exactly "text/plain", no charset.
					send(exchange, 200, "text/plain", photo);
				}
			} else if (path.equals("/maps/api/directions/json")) {
				sendJson(exchange, MapApis.directions(request.fields));
			} else if (path.equals("/maps/api/elevation/json")) {
				sendJson(exchange, MapApis.elevation(request.fields));
			} else if (path.equals("/maps/api/place/autocomplete/json")) {
				sendJson(exchange, MapApis.placeAutocomplete(request.fields));
			} else if (path.equals("/maps/api/place/details/json")) {
				sendJson(exchange, MapApis.placeDetails(request.fields));
			} else if (path.equals("/maps/api/streetview")) {
				send(exchange, 200, "image/png", MapApis.streetView(request.fields));
			} else if (path.equals("/map/e.php") || path.equals("/map/elevation.php")) {
				sendJson(exchange, MapApis.vendorElevation(request.fields));
			} else if (path.endsWith(".asp")) {
				send(exchange, 200, "text/html; charset=utf-8", page(path, request.fields).getBytes("UTF-8"));
			} else {
				send(exchange, 404, "text/plain", ("no such page: " + path).getBytes("UTF-8"));
			}
		} catch (JSONException e) {
			send(exchange, 200, "application/json; charset=utf-8",
					("{\"success\":false,\"message\":" + JSONObject.quote("bad request: " + e.getMessage()) + "}").getBytes("UTF-8"));
		}
	}

	// ---------------------------------------------------------------- the .../svs dispatcher

	private synchronized JSONObject dispatch(Request request, String base) throws JSONException {
		Map<String, String> f = request.fields;
		String call = f.get("action") + "/" + f.get("method");
		if (call.equals("login/login")) {
			return login(f.get("email"), f.get("pswd"));
		} else if (call.equals("login/singup")) {
			return signUp(new JSONObject(orEmpty(f.get("params"), "{}")), request.files.get("photo"));
		} else if (call.equals("login/reSetPassword")) {
			Account account = findByEmail(f.get("email"));
			if (account == null || account.password == null) {
				return answer(false, "No account with this e-mail.");
			}
			// No mail is sent here and the stored password stays as it was; only the answer the
			// app expects comes back.
			return answer(true, "A link to reset the password has been sent to " + account.profile.getString("email") + ".");
		} else if (!call.startsWith("user/") && !call.startsWith("rundata/")) {
			return answer(false, "unknown action");
		}

		Account account = mLoginKeys.get(f.get("loginKey"));
		if (account == null || !String.valueOf(account.uid).equals(f.get("id"))) {
			return answer(false, "loginkey expired");
		}
		if (call.equals("user/logout")) {
			mLoginKeys.remove(f.get("loginKey"));
			return answer(true, "Logged out.");
		} else if (call.equals("user/select")) {
			JSONObject element = new JSONObject(account.profile.toString());
			if (account.photo != null) {
				element.put("photo", base + "/photo/" + account.uid);
			}
			return answer(true, "ok").put("result", new JSONObject().put("elements", new JSONArray().put(element)));
		} else if (call.equals("user/update")) {
			String params = f.get("params");
			if (params != null && params.length() > 0) {
				mergeProfile(account, new JSONObject(params));
			} else {
				account.profile.put("lastUpdateTime", now());
			}
			if (request.files.get("photo") != null) {
				account.photo = request.files.get("photo");
			}
			return answer(true, "Profile updated.");
		} else if (call.equals("rundata/insert")) {
			return insertWorkouts(account, new JSONArray(orEmpty(f.get("params"), "[]")));
		} else if (call.equals("rundata/select")) {
			return selectWorkouts(account, new JSONObject(orEmpty(f.get("params"), "{}")));
		} else if (call.equals("rundata/delete")) {
			return deleteWorkouts(account, new JSONArray(orEmpty(f.get("params"), "[]")));
		}
		return answer(false, "unknown action");
	}

	private JSONObject login(String email, String password) throws JSONException {
		Account account = findByEmail(email);
		if (account == null) {
			return answer(false, "No account with this e-mail.");
		}
		if (account.password == null || !account.password.equals(password)) {
			return answer(false, "Wrong password.");
		}
		return loggedIn(account);
	}

	private JSONObject loggedIn(Account account) throws JSONException {
		String key = UUID.randomUUID().toString().replace("-", "");
		mLoginKeys.put(key, account);
		JSONObject result = new JSONObject().put("id", account.uid).put("loginKey", key);
		return answer(true, "Successful login.").put("result", result);
	}

	private JSONObject signUp(JSONObject params, byte[] photo) throws JSONException {
		String email = params.optString("email", "").trim();
		String password = params.optString("pswd", "");
		if (email.length() == 0 || password.length() == 0) {
			return answer(false, "E-mail and password are needed.");
		}
		if (findByEmail(email) != null) {
			return answer(false, "This e-mail has been used.");
		}
		Account account = newAccount(email);
		account.password = password;
		account.photo = photo;
		// The activation link is not mailed: the account can log in at once.
		return answer(true, "Your account has been made: " + email + ".");
	}

	private synchronized JSONObject facebookLogin(String uid, String token) throws JSONException {
		// Only emptiness is checked: the token is never verified with Facebook, so any non-empty
		// uid and token log in, and a uid seen for the first time gets a new account on the spot.
		if (uid == null || uid.length() == 0 || token == null || token.length() == 0) {
			return answer(false, "Facebook sign-in failed.");
		}
		Account account = findBySocialId("facebook:" + uid);
		if (account == null) {
			account = newAccount(uid + "@facebook.example");
			account.socialId = "facebook:" + uid;
		}
		return loggedIn(account);
	}

	/**
	 * The token cannot be checked with Google here: a token "gtoken-<email>" names the Google
	 * account's e-mail, any other token stands for an account of its own.
	 */
	private synchronized JSONObject googleLogin(String token) throws JSONException {
		if (token == null || token.length() == 0) {
			return answer(false, "Google sign-in failed.");
		}
		String email = token.startsWith("gtoken-") ? token.substring("gtoken-".length())
				: "g" + Integer.toHexString(token.hashCode()) + "@google.example";
		Account account = findBySocialId("google:" + email);
		if (account == null) {
			account = findByEmail(email);
		}
		if (account == null) {
			account = newAccount(email);
		}
		account.socialId = "google:" + email;
		return loggedIn(account);
	}

	private Account newAccount(String email) throws JSONException {
		Account account = new Account();
		account.uid = mNextUid++;
		account.profile.put("email", email);
		account.profile.put("lastUpdateTime", now());
		mAccounts.add(account);
		return account;
	}

	private void mergeProfile(Account account, JSONObject params) throws JSONException {
		if (params.has("name")) {
			account.profile.put("name", params.getString("name"));
		}
		if (params.has("birth")) {
			String birth = params.getString("birth");
			String[] parts = birth.trim().split("-");
			try {
				birth = String.format("%04d-%02d-%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
			} catch (RuntimeException e) {
				// not a Y-M-D date: kept as sent
			}
			account.profile.put("birth", birth);
		}
		if (params.has("gender")) {
			account.profile.put("gender", params.getInt("gender"));
		}
		if (params.has("weight")) {
			account.profile.put("weight", params.getDouble("weight"));
		}
		if (params.has("height")) {
			account.profile.put("height", params.getDouble("height"));
		}
		String time = params.optString("lastUpdateTime", "");
		account.profile.put("lastUpdateTime", time.length() > 0 ? time : now());
	}

	private synchronized byte[] photoOf(int uid) {
		for (Account account : mAccounts) {
			if (account.uid == uid) {
				return account.photo;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- workouts

	private JSONObject insertWorkouts(Account account, JSONArray records) throws JSONException {
		String createTime = now();
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.getJSONObject(i);
			JSONObject workout = new JSONObject();
			String mType = record.optString("mType", "0");
			try {
				workout.put("mType", Integer.parseInt(mType));
			} catch (NumberFormatException e) {
				workout.put("mType", mType);
			}
			workout.put("app", record.optString("app", ""));
			workout.put("startTime", record.getString("startTime"));
			workout.put("durationSecond", (int) Math.round(record.optDouble("durationSecond", 0)));
			workout.put("distance", record.optDouble("distance", 0));
			workout.put("calories", (int) Math.round(record.optDouble("calories", 0)));
			workout.put("avgSpeed", record.optDouble("avgSpeed", 0));
			workout.put("ClientID", record.optString("ClientID", ""));
			workout.put("MeterID", record.optString("MeterID", ""));
			workout.put("createTime", createTime);
			// a record sent again (same app and start time) replaces the stored one
			JSONObject old = findWorkout(account, workout.getString("app"), workout.getString("startTime"), 19);
			if (old != null) {
				account.workouts.remove(old);
			}
			account.workouts.add(workout);
		}
		return answer(true, "Inserted " + records.length() + " records.");
	}

	private JSONObject selectWorkouts(Account account, JSONObject params) throws JSONException {
		String app = params.optString("app", "");
		String since = params.optString("createTime_s", "");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject workout : account.workouts) {
			if (app.length() > 0 && !app.equals(workout.getString("app"))) {
				continue;
			}
			// "yyyy-MM-dd HH:mm:ss" texts sort as their times do
			if (since.length() > 0 && workout.getString("createTime").compareTo(since) <= 0) {
				continue;
			}
			// oldest createTime first; the stable insertion keeps send order within a second
			int at = found.size();
			while (at > 0 && found.get(at - 1).getString("createTime").compareTo(workout.getString("createTime")) > 0) {
				at--;
			}
			found.add(at, workout);
		}
		int pageSize = params.optInt("pageSize", 0);
		int first = 0;
		int end = found.size();
		if (pageSize > 0) {
			first = Math.max(params.optInt("nowPage", 1) - 1, 0) * pageSize;
			end = Math.min(first + pageSize, found.size());
		}
		JSONArray elements = new JSONArray();
		for (int i = first; i < end; i++) {
			elements.put(new JSONObject(found.get(i).toString()));
		}
		return answer(true, "ok").put("result", new JSONObject().put("elements", elements));
	}

	private JSONObject deleteWorkouts(Account account, JSONArray records) throws JSONException {
		int deleted = 0;
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.getJSONObject(i);
			// to the minute: the tablet's keys are "yyyy-MM-dd HH:mm:00", the phone's carry the seconds
			JSONObject workout = findWorkout(account, record.optString("app", ""), record.optString("startTime", ""), 16);
			if (workout != null) {
				account.workouts.remove(workout);
				deleted++;
			}
		}
		return answer(true, "Deleted " + deleted + " records.");
	}

	// the first workout of this app whose "yyyy-MM-dd HH:mm:ss" startTime agrees in its first chars characters
	private JSONObject findWorkout(Account account, String app, String startTime, int chars) throws JSONException {
		for (JSONObject workout : account.workouts) {
			if (workout.getString("app").equals(app) && workout.getString("startTime").regionMatches(0, startTime, 0, chars)) {
				return workout;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- web pages

	/**
	 * The maker's pages (mp.asp, mpt.asp, history.asp, ChartView.asp): the query's values, and
	 * for history.asp and ChartView.asp the stored workouts of the account named by Email.
	 */
	private synchronized String page(String path, Map<String, String> query) throws JSONException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"utf-8\"><title>").append(escape(name)).append("</title></head><body>");
		html.append("<h1>").append(escape(name)).append("</h1><table>");
		for (Map.Entry<String, String> entry : query.entrySet()) {
			html.append("<tr><th>").append(escape(entry.getKey())).append("</th><td>").append(escape(entry.getValue())).append("</td></tr>");
		}
		html.append("</table>");
		if (name.equalsIgnoreCase("history.asp") || name.equalsIgnoreCase("ChartView.asp")) {
			Account account = findByEmail(query.get("Email"));
			List<JSONObject> workouts = (account == null) ? new ArrayList<JSONObject>() : account.workouts;
			double longest = 0;
			for (JSONObject workout : workouts) {
				longest = Math.max(longest, workout.getDouble("distance"));
			}
			html.append("<h2>").append(workouts.size()).append(" workouts</h2><table>");
			html.append("<tr><th>start</th><th>seconds</th><th>distance</th><th>calories</th><th>speed</th><th></th></tr>");
			for (JSONObject workout : workouts) {
				int bar = (longest > 0) ? (int) Math.round(200 * workout.getDouble("distance") / longest) : 0;
				html.append("<tr><td>").append(escape(workout.getString("startTime")))
						.append("</td><td>").append(workout.getInt("durationSecond"))
						.append("</td><td>").append(workout.getDouble("distance"))
						.append("</td><td>").append(workout.getInt("calories"))
						.append("</td><td>").append(workout.getDouble("avgSpeed"))
						.append("</td><td><div style=\"background:#3a7;height:10px;width:").append(bar).append("px\"></div></td></tr>");
			}
			html.append("</table>");
		}
		return html.append("</body></html>").toString();
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- store look-ups and helpers

	private Account findByEmail(String email) {
		if (email == null) {
			return null;
		}
		for (Account account : mAccounts) {
			if (account.profile.optString("email").equalsIgnoreCase(email.trim())) {
				return account;
			}
		}
		return null;
	}

	private Account findBySocialId(String socialId) {
		for (Account account : mAccounts) {
			if (socialId.equals(account.socialId)) {
				return account;
			}
		}
		return null;
	}

	private static JSONObject answer(boolean success, String message) throws JSONException {
		return new JSONObject().put("success", success).put("message", message);
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date());
	}

	private static String orEmpty(String value, String empty) {
		return (value == null || value.length() == 0) ? empty : value;
	}

	// ---------------------------------------------------------------- HTTP

	/**
	 * Query fields, then the body's fields: form-urlencoded or multipart/form-data (files by name).
	 */
	private static Request readRequest(HttpExchange exchange) throws IOException {
		Request request = new Request();
		parseForm(exchange.getRequestURI().getRawQuery(), request.fields);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
			parseMultipart(body, boundary, request);
		} else if (body.length > 0) {
			parseForm(new String(body, "ISO-8859-1"), request.fields);
		}
		return request;
	}

	private static void parseForm(String form, Map<String, String> fields) throws UnsupportedEncodingException {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = (eq < 0) ? pair : pair.substring(0, eq);
			if (name.length() == 0) {
				continue;
			}
			String value = (eq < 0) ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request request) throws IOException {
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;		// closing delimiter
			}
			int next = indexOf(body, delimiter, start);
			int end = (next < 0) ? body.length : next;
			// a part is CRLF, headers, CRLF CRLF, content, CRLF
			if (end - start >= 2 && body[start] == '\r' && body[start + 1] == '\n') {
				start += 2;
			}
			if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headersEnd >= 0 && headersEnd <= end) {
				String headers = new String(body, start, headersEnd - start, "UTF-8");
				byte[] content = new byte[end - headersEnd - 4];
				System.arraycopy(body, headersEnd + 4, content, 0, content.length);
				String name = headerParameter(headers, "name");
				if (name != null) {
					if (headerParameter(headers, "filename") != null) {
						request.files.put(name, content);
					} else {
						request.fields.put(name, new String(content, "UTF-8"));
					}
				}
			}
			at = next;
		}
	}

	private static String headerParameter(String headers, String parameter) {
		String key = " " + parameter + "=\"";
		int at = headers.indexOf(key);
		if (at < 0) {
			key = ";" + parameter + "=\"";
			at = headers.indexOf(key);
		}
		if (at < 0) {
			return null;
		}
		int from = at + key.length();
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
