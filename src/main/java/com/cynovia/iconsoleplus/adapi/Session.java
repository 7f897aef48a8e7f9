package com.cynovia.iconsoleplus.adapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynovia.iconsoleplusforphone.adapi.ADSession;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tablet pages' session. It sends every request through the phone's ADSession, so there is one
 * login for both: the uid, login key and e-mail are the ones ADSession stores ("mUid", "mSessionKey",
 * "mAccount" in the preference file that Preference also reads). The tablet pages test "logged in?"
 * with Preference.getLoginKey() and read the e-mail from Preference.getEmail(), so the three are
 * copied to pref_userid, pref_loginkey and pref_email whenever ADSession changes the uid and key,
 * whichever side logged in or out. A Facebook or Google login has no e-mail there, so the tablet
 * pages copy the account's e-mail from its profile (ADSettings.getAccount()) in before they read it.
 */
public class Session {
	public interface ResponseCallback {
		public void call(Session session, JSONObject response);
	}

	private static final String PREFERENCE_NAME = "2131230771comappdeviceadapipreference";

	private static Session SHARED_SESSION_INSTANCE = null;

	private Session mSelf = this;
	private ADSession mADSession = null;
	private Preference mPreference = null;
	// ADSession's own store; the same file Preference uses
	private SharedPreferences mSettings = null;

	private SharedPreferences.OnSharedPreferenceChangeListener mSessionDataListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if ("mUid".equals(key) || "mSessionKey".equals(key)) {
				copySessionDataToPreference();
			}
		}
	};

	private Session(Context context) {
		mADSession = ADSession.sharedSession(context);
		mPreference = new Preference(context);
		mSettings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		copySessionDataToPreference();
		mSettings.registerOnSharedPreferenceChangeListener(mSessionDataListener);
	}

	public static Session sharedSession(Context context) {
		synchronized (Session.class) {
			if (SHARED_SESSION_INSTANCE == null) {
				SHARED_SESSION_INSTANCE = new Session(context.getApplicationContext());
			}
		}
		return SHARED_SESSION_INSTANCE;
	}

	private void copySessionDataToPreference() {
		mPreference.setUserId(getUid());
		mPreference.setLoginKey(getSessionKey());
		mPreference.setEmali(mSettings.getString("mAccount", ""));
	}

	// hands ADSession's answers to the tablet callback
	private ADSession.ResponseCallback wrap(final ResponseCallback callback) {
		if (callback == null) {
			return null;
		}
		return new ADSession.ResponseCallback() {
			@Override
			public void call(ADSession session, JSONObject response) {
				callback.call(mSelf, response);
			}
		};
	}

	public Preference getPreference() {
		return mPreference;
	}

	public String getUid() {
		return mSettings.getString("mUid", "");
	}

	public String getSessionKey() {
		return mSettings.getString("mSessionKey", "");
	}

	public SessionState getSessionState() {
		return SessionState.valueOf(mADSession.getSessionState().name());
	}

	// With an account and a password they are stored for the next login; with nulls it tells
	// whether a stored account and password exist.
	public boolean isReadyForlogin(String account, String password) {
		if (account != null && password != null) {
			mPreference.setEmali(account);
			mPreference.setPassword(password);
		}
		return mPreference.getEmail().length() > 0 && mPreference.getPassword().length() > 0;
	}

	// logs in with the stored account and password
	public void trySilenceLogin(ResponseCallback callback) {
		mADSession.trySilenceLogin(mPreference.getEmail(), mPreference.getPassword(), wrap(callback));
	}

	public void logout(ResponseCallback callback) {
		// without the stored password no silent login follows the logout
		mPreference.setPassword("");
		mADSession.logout(wrap(callback));
	}

	public void updateUserData(JSONObject profile, File photo, ResponseCallback callback) {
		// a photo alone is sent with an empty profile
		if (profile == null) {
			profile = new JSONObject();
		}
		mADSession.updateUserData(profile, photo, wrap(callback));
	}

	public void deleteSportData(JSONArray sportDatas, ResponseCallback callback) {
		mADSession.deleteSportData(sportDatas, wrap(callback));
	}

	public void post(String url, RequestParams params, JsonHttpResponseHandler jsonResponseHandler) {
		mADSession.post(url, params, jsonResponseHandler);
	}
}
