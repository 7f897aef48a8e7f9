/*
 * Holds login state for the fitness web service and wraps its calls. The single instance loads a
 * stored uid and login key from SharedPreferences and starts OPENED if both are non-empty. The
 * login methods post credentials, and LoginHttpResponseHandler stores the returned id and key and
 * sets the state. Every data method except deleteSportData needs OPENED and a live network, and
 * each adds id and loginKey to its request. Failures detected locally reach the same
 * ResponseCallback as a JSON object with success false and a message.
 */
package com.cynovia.iconsoleplusforphone.adapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cynovia.cyapi.ADFunction;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADSession {
	/**
	 * Receives the session and one of three objects: the server's JSON, the library's error JSON,
	 * or a locally built object with success and message.
	 */
	public interface ResponseCallback {
		public void call(ADSession session, JSONObject response);
	}

	/**
	 * constants
	 */
	public static final String BaseUrl = "http://service.example/fitness/svs";
	
	/**
	 * members
	 */
	// for get or set session key
  	private static ADSession SHARED_SESSION_INSTANCE = null;
  	// for post http request
  	private static AsyncHttpClient mAsynHttpClient = new AsyncHttpClient();
  	// for local store
  	private String mUid = "";
  	/**
  	 * OPENED needs both uid and key to be non-empty, and the authenticated requests send both.
  	 */
  	private String mSessionKey = "";
  	// the e-mail of the login, kept with the uid and key for the tablet pages
  	private String mAccount = "";
  	private SharedPreferences mPreference = null;
  	private ADSession mSelf = this;
  	/**
  	 * Public, and changed directly by the response handlers as well as by the methods of this
  	 * class.
  	 */
  	public ADSessionState mSessionState = ADSessionState.CREATED;
  	private Context mContext = null;  	
  	
  	/**
  	 * methods
  	 */	
	private ADSession(Context context)
	{	
		mContext = context;
		// Name of the preference file; changing it would leave credentials saved earlier unread.
		String category = "2131230771comappdeviceadapipreference";
		mPreference = context.getSharedPreferences(category, Context.MODE_PRIVATE);
		// Restores saved credentials, so a session stored in an earlier run starts OPENED without
		// logging in again.
		loadSessionData();
	}

	public static ADSession sharedSession(Context context)
	{
		// Returns the single session; the context from the first call is kept for preferences and
		// connectivity checks.
		synchronized (context)
        {
			if (SHARED_SESSION_INSTANCE == null)
			{
				SHARED_SESSION_INSTANCE = new ADSession(context);
			}
        }
		return SHARED_SESSION_INSTANCE;
	}
	
	/**
	 * Reads uid and key back; the state becomes OPENED when both are non-empty and otherwise keeps
	 * its current value.
	 */
	private void loadSessionData() {
		mUid = mPreference.getString("mUid", "");
		mSessionKey = mPreference.getString("mSessionKey", "");
		
		if(mUid != null && mUid.length() > 0 && mSessionKey != null && mSessionKey.length() > 0)
			mSessionState = ADSessionState.OPENED;
	}
	
	@SuppressLint("NewApi")
	private void saveSessionData() {
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putString("mUid", mUid);
		editor.putString("mSessionKey", mSessionKey);
		editor.putString("mAccount", mAccount);
		// apply writes in the background; the in-memory fields stay the values used for the rest
		// of the run.
		editor.apply();
	}
	
	/**
	 * Clears uid, key and account both in memory and in preferences, and returns to CREATED;
	 * logout and the expiry check then overwrite the state.
	 */
	private void resetSessionData() {
		mUid = "";
		mSessionKey = "";
		mAccount = "";
		mSessionState = ADSessionState.CREATED;
		saveSessionData();
	}

	public ADSessionState getSessionState()
	{
		return mSessionState;
	}
	
	/**
	 * True only when a context is set and the active network reports connected; a missing service
	 * or network gives false.
	 */
	public boolean isConnectionAvailable()
	{  
		boolean bResult = false;
		if(mContext != null)
		{
			ConnectivityManager connectivityManager = 
		    (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connectivityManager != null)
			{
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if(activeNetworkInfo != null)
				{
					bResult = activeNetworkInfo.isConnected();
				}
			}
		}
		return bResult;
	}	

	/**
	 * With success true and a result holding a non-empty id and loginKey, the pair is saved and
	 * the state becomes OPENED. If either value is empty, the stored pair is reloaded and the
	 * state changes only if that pair is complete. A false or missing success, or a missing field,
	 * gives CLOSED_LOGIN_FAILED.
	 */
	private void handleLoginResponse(JSONObject response) {
		// {"success": true, "message" : "Successful login.", "result" : {"id" : 18,
		// "loginKey" : ""}, "time" : "0.013"}

		JSONObject result = null;
		try {
			Log.e("123", "handleLoginResponse");
			boolean b_success = response.getBoolean("success");
			if(b_success)
			{
				result = response.getJSONObject("result");
				if(result != null)
				{
					mUid = result.getString("id");
					mSessionKey = result.getString("loginKey");					
					if(mUid != null && mUid.length() > 0 && mSessionKey != null && mSessionKey.length() > 0)
					{
						saveSessionData();
						mSessionState = ADSessionState.OPENED;	
					}
					else
					{
						loadSessionData();
					}
					
					// Once a result object has been read, this skips the failure state below,
					// whatever the id and key held.
					return;
				}
			}		
			mSessionState = ADSessionState.CLOSED_LOGIN_FAILED;
		} catch (JSONException e) {
			mSessionState = ADSessionState.CLOSED_LOGIN_FAILED;
		}	
	}
	
	// return: true: already logged in / false: not logged in
	private boolean ifAlreadyLogged(ResponseCallback callback)
	{
		if(mSessionState == ADSessionState.OPENED)
		{
			JSONObject res = new JSONObject();
			try {
				res.put("success",  true);
				res.put("message", "already logged.");
			} catch (JSONException e) {
			}
			callback.call(mSelf, res);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	// return: true: ready / false: not ready
	private boolean isReadyForiConsolelogin(String account, String password, ResponseCallback callback)
	{
		if(account != null && account.length() > 0 && password != null && password.length() > 0 )
		{
			return true;
		}
		else
		{
			JSONObject res = new JSONObject();
			try {
				res.put("success",  false);
				res.put("message", "Account and Password should not be empty.");
			} catch (JSONException e) {
			}
			callback.call(mSelf, res);
			return false;
		}
	}
	
	/**
	 * Checks run in order: empty credentials, already OPENED, then no network. Each reports
	 * through the callback and stops the login. Otherwise it posts email, pswd, ClientID, MeterID
	 * and iApp "1".
	 */
	public void trySilenceLogin(String account, String password, ResponseCallback callback)
	{
		Log.e("123", "trySilenceLogin");
		if(isReadyForiConsolelogin(account,  password, callback))
		{			
			Log.e("123", "trySilenceLogin01");
			if(!ifAlreadyLogged(callback))
			{	
				if(checkConnectionAvailable(callback))
				{
					Log.e("123", "trySilenceLogin02");
					RequestParams params = new RequestParams();
					params.put("action", "login");
					params.put("method", "login");
					params.put("email", account);
					params.put("pswd", password);		
					// Set before the reply so that saveSessionData can store it; it stays set even
					// if the login then fails.
					mAccount = account;
					params.put("ClientID", ADFunction.ClientID);
					params.put("MeterID", ADFunction.MeterID);
					params.put("iApp","1");
					Log.e("123", "trySilenceLogin02");
					mAsynHttpClient.post(BaseUrl, params, new LoginHttpResponseHandler(callback));
				}
			}
		}
	}
	
	/**
	 * Runs the same checks except credential validation, posts the uid and token to a separate
	 * login endpoint, and handles the reply the same way.
	 */
	public void tryFacebookLogin(String uid, String token, ResponseCallback callback)
	{
		if(!ifAlreadyLogged(callback))
		{	
			if(checkConnectionAvailable(callback))
			{
				RequestParams params = new RequestParams();
				params.put("uid", uid);
				params.put("token", token);
				
				mAsynHttpClient.post("http://service.example/fitness/login/fblogin", params, new LoginHttpResponseHandler(callback));				
			}
		}
	}

	/**
	 * Same flow as tryFacebookLogin, but sends only the token.
	 */
	public void tryGoogleLogin(String token, ResponseCallback callback)
	{
		if(!ifAlreadyLogged(callback))
		{	
			if(checkConnectionAvailable(callback))
			{
				RequestParams params = new RequestParams();
				params.put("token", token);
				
				mAsynHttpClient.post("http://service.example/fitness/login/gologin", params, new LoginHttpResponseHandler(callback));				
			}
		}		
	}
	
	/**
	 * Applies the login reply to the session before forwarding the raw reply, so the callback
	 * already sees the new state.
	 */
	private class LoginHttpResponseHandler extends JsonHttpResponseHandler{
		
		private ResponseCallback mResponseCallback = null;			
		public LoginHttpResponseHandler(ResponseCallback callback) {
			super();
			mResponseCallback = callback;
		}
		@Override
		public void onSuccess(JSONObject response) {
			handleLoginResponse(response);
			if(mResponseCallback != null)
			{
				mResponseCallback.call(mSelf, response);
			}
		}	
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			// A failed request sets CLOSED_LOGIN_FAILED but leaves the stored credentials
			// untouched.
			mSessionState = ADSessionState.CLOSED_LOGIN_FAILED;
			if(mResponseCallback != null)
			{
				mResponseCallback.call(mSelf, errorResponse);
			}
		}						
	}	

	/**
	 * When there is no network, it returns false and tells a non-null callback "Connection is
	 * unavailable."
	 */
	private boolean checkConnectionAvailable(ResponseCallback callback) {
		if(!isConnectionAvailable())
		{
			if(callback != null)
			{
				JSONObject res = new JSONObject();
				try {
					res.put("success",  false);
					res.put("message", "Connection is unavailable.");
				} catch (JSONException e) {
				}
				callback.call(mSelf, res);				
			}
			return false;
		}
		else
			return true;
	}
	
	/**
	 * True only when the session is not OPENED and there is a callback to tell; with a null
	 * callback it returns false and the caller carries on.
	 */
	private boolean ifResponseCallbackSessionNotOpen( ResponseCallback callback) {
		
		if(mSessionState != ADSessionState.OPENED )
		{
			if(callback != null)
			{
				JSONObject res = new JSONObject();
				try {
					res.put("success",  false);
					res.put("message", "not login.");
				} catch (JSONException e) {
				}
				callback.call(mSelf, res);
				return true;
			}
		}
		return false;		
	}
	
	/**
	 * Whether the request succeeds or fails, local credentials are cleared and the state becomes
	 * CLOSED, so the device logs out even without a server answer.
	 */
	public void logout( final ResponseCallback callback) {
		if(ifResponseCallbackSessionNotOpen(callback))
		{
			return;
		}
		
		if(checkConnectionAvailable(callback))
		{			
			RequestParams params = new RequestParams();
			params.put("action", "user");
			params.put("method", "logout");
			params.put("id", mUid);
			params.put("loginKey", mSessionKey);
			mAsynHttpClient.post(BaseUrl, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					resetSessionData();
					// resetSessionData left CREATED; this replaces it with CLOSED.
					mSessionState = ADSessionState.CLOSED;
					if(callback != null)
					{
						callback.call(mSelf, response);
					}
				}
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					resetSessionData();
					mSessionState = ADSessionState.CLOSED;
					if(callback != null)
					{
						callback.call(mSelf, errorResponse);
					}
				}					
			});			
		}
	}	
	
	/**
	 * The profile is sent as "params". The photo is attached only if the file exists, and it is
	 * dropped if it can't be opened.
	 */
	public void updateUserData(JSONObject profile, File photo, final ResponseCallback callback) {
		if(ifResponseCallbackSessionNotOpen(callback))
		{
			return;
		}
		
		if(checkConnectionAvailable(callback))
		{							
			RequestParams params = new RequestParams();
			params.put("id", mUid);
			params.put("loginKey", mSessionKey);
			params.put("action", "user");
			params.put("method", "update");

			params.put("params", profile.toString());			
			if(photo != null && photo.exists())
			{
				try {
					params.put("photo", photo);
				} catch (FileNotFoundException e) {
				}				
			}

			Log.e("params", profile.toString());
			mAsynHttpClient.post(BaseUrl, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					System.out.println("Success" + response);
					if(callback != null) callback.call(mSelf, response);
				}
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					System.out.println("onFailure" + errorResponse);
					if(callback != null) callback.call(mSelf, errorResponse);
				}					
			}); 						
		}		
	}
			
	public void getUserData(final ResponseCallback callback) {
		if(ifResponseCallbackSessionNotOpen(callback))
		{
			return;
		}
				
		if(checkConnectionAvailable(callback))
		{			
			RequestParams params = new RequestParams();
			params.put("id", mUid);
			params.put("loginKey", mSessionKey);
			params.put("action", "user");
			params.put("method", "select");
			JSONObject condition = new JSONObject();
			try {
				condition.put("kind", "one");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("params", condition.toString());
			// The reply goes through NormalHttpResponseHandler, so a "loginkey expired" message
			// clears the session.
			mAsynHttpClient.post(BaseUrl, params, new NormalHttpResponseHandler(callback));
		}		
	}

	public void pushSportData(JSONArray sportDatas, final ResponseCallback callback) {
		if(ifResponseCallbackSessionNotOpen(callback))
		{
			return;
		}
		
		if(checkConnectionAvailable(callback))
		{			
			RequestParams params = new RequestParams();
			params.put("id", mUid);
			params.put("loginKey", mSessionKey);
			params.put("action", "rundata");
			params.put("method", "insert");
			// The whole array is serialised into one "params" field.
			params.put("params", sportDatas.toString());
			mAsynHttpClient.post(BaseUrl, params,  new NormalHttpResponseHandler(callback));				
		}			
	}
	
	/**
	 * Filters are added only when set: app if non-empty, nowPage if >= 0, pageSize if > 0, and
	 * startDate as GMT createTime_s. For example, nowPage 0 with pageSize 0 sends nowPage but no
	 * pageSize.
	 */
	public void pulllSportData(String app, int nowPage, int pageSize, Date startDate, final ResponseCallback callback) {
		if(ifResponseCallbackSessionNotOpen(callback))
		{
			return;
		}	
				
		if(checkConnectionAvailable(callback))
		{			
			// {"id": 1, "loginKey": "<loginKey>","action": "rundata",
           // "method": "select","params": {"kind":"condition","createTime_s":"2014-02-03 17:07:26","nowPage":1,"pageSize":2,"app":"app name"  }}

			RequestParams params = new RequestParams();
			params.put("id", mUid);
			params.put("loginKey", mSessionKey);
			params.put("action", "rundata");
			params.put("method", "select");
			Log.e("123", "789params");
			JSONObject condition = new JSONObject();
			try {
				condition.put("kind", "condition");
				if(app != null && app.length() > 0 ) condition.put("app", app);
				if(nowPage >= 0) condition.put("nowPage", nowPage);
				if(pageSize > 0 ) condition.put("pageSize", pageSize);
				if(startDate != null)	
				{
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
					df.setTimeZone(TimeZone.getTimeZone("GMT"));
					String createTime_s = df.format(startDate);
					condition.put("createTime_s", createTime_s);
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			params.put("params", condition.toString());
			mAsynHttpClient.post(BaseUrl, params, new NormalHttpResponseHandler(callback));	
		}
	}
	
	/**
	 * Sends with the stored id and key as they are, without the session and connection checks the
	 * other data methods make, and without the expiry check.
	 */
	public void deleteSportData(JSONArray sportDatas, final ResponseCallback callback) {
		RequestParams params = new RequestParams();
		params.put("id", mUid);
		params.put("loginKey", mSessionKey);
		params.put("action", "rundata");
		params.put("method", "delete");
		params.put("params", sportDatas.toString());
		mAsynHttpClient.post(BaseUrl , params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if(callback != null) callback.call(mSelf, response);
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				if(callback != null) callback.call(mSelf, errorResponse);
			}						
		});			
	}
	
	/**
	 * Both overloads forward any URL, params and handler to the shared client without adding
	 * credentials; a JsonHttpResponseHandler argument selects the second overload.
	 */
	public void post(String url, RequestParams params,	AsyncHttpResponseHandler jsonResponseHandler)
	{
		mAsynHttpClient.post(url, params, jsonResponseHandler);
	}
	
	public void post(String url, RequestParams params,	JsonHttpResponseHandler jsonResponseHandler)
	{
		mAsynHttpClient.post(url, params, jsonResponseHandler);
	}
	
	/**
	 * Forwards replies to the callback, and first checks a successful reply for a "loginkey
	 * expired" message, ignoring case.
	 */
	private class NormalHttpResponseHandler extends JsonHttpResponseHandler{
		
		private ResponseCallback mResponseCallback = null;			
		public NormalHttpResponseHandler(ResponseCallback callback) {
			super();
			mResponseCallback = callback;
		}

		@Override
		public void onSuccess(JSONObject response) {
			if(response != null)
			{
		  		try {
					// getString throws when "message" is absent; the exception is printed and the
					// reply is still forwarded.
					String message = response.getString("message");
					if(message != null &&  message.equalsIgnoreCase("loginkey expired") )
					{
						resetSessionData();
						// Set after resetSessionData, which had moved the state to CREATED.
						mSessionState = ADSessionState.EXPIRED;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		  		
			}
			if(mResponseCallback != null)
			{
				mResponseCallback.call(mSelf, response);
			}
		}
		
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if(mResponseCallback != null)
			{
				mResponseCallback.call(mSelf, errorResponse);
			}
		}						
	}
}
