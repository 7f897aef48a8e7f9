// Stand-in for the MapMyFitness SDK entry point (com.mapmyfitness.mmdk.Mmdk). It keeps the app
// keys given to initialize, a persisted logged-in flag, and the route manager the map screens use.
package com.mapmyfitness.mmdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mapmyfitness.mmdk.route.MmdkRouteManager;

public class Mmdk {

	private static final String PREFS_NAME = "mmdk";
	private static final String KEY_LOGGED_IN = "userLoggedIn";
	private static final String KEY_CONSUMER = "consumerKey";

	private static Context sContext;
	private static String sConsumerKey;
	private static String sConsumerSecret;
	private static boolean sUserLoggedIn;
	private static Factory sFactory = new Factory();

	/**
	 * Keeps the application keys and reads back the login state stored by an earlier run. The
	 * stored login belongs to the consumer key it was made with.
	 */
	public static void initialize(Context context, String consumerKey, String consumerSecret) {
		sContext = context.getApplicationContext();
		sConsumerKey = consumerKey;
		sConsumerSecret = consumerSecret;

		SharedPreferences prefs = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sUserLoggedIn = prefs.getBoolean(KEY_LOGGED_IN, false)
				&& consumerKey.equals(prefs.getString(KEY_CONSUMER, null));
	}

	public static boolean isUserLoggedIn() {
		return sUserLoggedIn;
	}

	/**
	 * Starts the authorisation screen. Its result reaches the activity's onActivityResult under
	 * requestCode. Returns false when the SDK was not initialised, as then no screen is started.
	 */
	public static boolean loginUser(int requestCode, Activity activity) {
		if (sConsumerKey == null) {
			return false;
		}

		Intent intent = new Intent(activity, MmdkLoginActivity.class);
		intent.putExtra(MmdkLoginActivity.EXTRA_CONSUMER_KEY, sConsumerKey);
		activity.startActivityForResult(intent, requestCode);
		return true;
	}

	public static void logoutUser() {
		setUserLoggedIn(false);
	}

	static void setUserLoggedIn(boolean loggedIn) {
		sUserLoggedIn = loggedIn;

		if (sContext != null) {
			sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putBoolean(KEY_LOGGED_IN, loggedIn)
					.putString(KEY_CONSUMER, sConsumerKey)
					.commit();
		}
	}

	public static Factory getFactory() {
		return sFactory;
	}

	public static class Factory {

		private MmdkRouteManager mRouteManager;

		public synchronized MmdkRouteManager getRouteManager() {
			if (mRouteManager == null) {
				mRouteManager = new MmdkRouteManager();
			}
			return mRouteManager;
		}
	}
}
