package com.cynovia.iconsoleplusforphone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynovia.iconsoleplus.ADApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The store of favourite routes. The ordered list of briefs is kept as JSON in the preferences
 * file "route_favorites"; each whole route is kept as JSON in its own private file
 * "route_<id>.json". Removing a brief only takes it out of the list, so an undo that puts the
 * brief back still finds its route.
 */
public class PathUtil {

	private static final String PREFS_NAME = "route_favorites";
	private static final String KEY_BRIEFS = "briefs";
	private static final String KEY_NEXT_ID = "next_id";

	private static SharedPreferences getPreferences() {
		return ADApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String getFileName(long id) {
		return "route_" + id + ".json";
	}

	private static List<RouteBrief> readBriefs() {
		String json = getPreferences().getString(KEY_BRIEFS, null);
		if (json == null) {
			return new ArrayList<RouteBrief>();
		}
		Type listType = new TypeToken<ArrayList<RouteBrief>>() {
		}.getType();
		return new Gson().fromJson(json, listType);
	}

	private static void writeBriefs(List<RouteBrief> briefs) {
		getPreferences().edit().putString(KEY_BRIEFS, new Gson().toJson(briefs)).commit();
	}

	/**
	 * A fresh copy of the saved briefs, in list order.
	 */
	public static synchronized List<RouteBrief> getRouteBriefs() {
		return readBriefs();
	}

	/**
	 * Saves the whole route in its own file and adds its brief at the end of the list.
	 */
	public static synchronized void storeRouteFavorite(RouteFavorite favorite) {
		SharedPreferences prefs = getPreferences();
		long id = prefs.getLong(KEY_NEXT_ID, 1);
		prefs.edit().putLong(KEY_NEXT_ID, id + 1).commit();

		OutputStream os = null;
		try {
			os = ADApplication.getAppContext().openFileOutput(getFileName(id), Context.MODE_PRIVATE);
			os.write(new Gson().toJson(favorite).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			IOUtils.closeQuietly(os);
		}

		String name = favorite.getName();
		if (name == null) {
			name = "Route " + id;
		}

		List<RouteBrief> briefs = readBriefs();
		briefs.add(new RouteBrief(id, name, favorite.getTotalDistance()));
		writeBriefs(briefs);
	}

	/**
	 * Takes the brief out of the list; its route file stays for an undo.
	 */
	public static synchronized void removeRouteBrief(RouteBrief brief) {
		List<RouteBrief> briefs = readBriefs();
		briefs.remove(brief);
		writeBriefs(briefs);
	}

	/**
	 * Puts a brief back at the given list position (limited to the list's bounds).
	 */
	public static synchronized void storeRouteBrief(int index, RouteBrief brief) {
		List<RouteBrief> briefs = readBriefs();
		if (index < 0) {
			index = 0;
		}
		if (index > briefs.size()) {
			index = briefs.size();
		}
		briefs.add(index, brief);
		writeBriefs(briefs);
	}

	static synchronized RouteFavorite loadRouteFavorite(long id) {
		InputStream is = null;
		try {
			is = ADApplication.getAppContext().openFileInput(getFileName(id));
			String json = IOUtils.toString(is, "UTF-8");
			return new Gson().fromJson(json, RouteFavorite.class);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtils.closeQuietly(is);
		}
	}
}
