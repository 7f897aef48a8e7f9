/*
 * Drives a login screen with three routes, account and password, Facebook, and Google, and each
 * route ends in a call on the shared Session whose callback receives a JSON object with "success"
 * and "message" fields. A ProgressHUD is shown when a route starts and is dismissed by whichever
 * callback ends that route, or by onPause. The mProgressHUD field is nulled after each dismissal,
 * so a later path finds null and skips its own dismiss. The Google route connects a
 * GoogleApiClient and moves through resolution screens via onConnectionFailed, resolveSignInError
 * and onActivityResult. Once connected, it runs sdaoAsyncTask to fetch an OAuth token off the main
 * thread and hands that token to Session.tryGoogleLogin. A successful login opens
 * ADSettingProfilePage and finishes this activity.
 */
package com.cynovia.iconsoleplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cynovia.iconsoleplus.adapi.ResetPassword;
import com.cynovia.iconsoleplus.adapi.Session;
import com.cynovia.iconsoleplusforphone.R;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own GoogleApiClient listener, so connection events arrive on onConnected,
 * onConnectionSuspended and onConnectionFailed of this instance.
 */
public class ADProfileLoginActivity extends Activity implements View.OnClickListener,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Set when the user asks for Google sign-in; while it is true, onConnectionFailed starts a
	 * resolution at once instead of only caching the failure. It is cleared in onConnected and
	 * when a resolution returns anything but RESULT_OK.
	 */
	private boolean mSignInClicked;
	/**
	 * True while a resolution screen started by resolveSignInError is open; onConnectionFailed
	 * ignores new failures until onActivityResult clears it, so only one resolution runs at a
	 * time.
	 */
	private boolean mIntentInProgress;

	private GoogleApiClient mGoogleApiClient;

	/**
	 * Request code for resolution screens started by resolveSignInError; onActivityResult handles
	 * it in the same case as REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;
	/**
	 * Passed to the Play services error dialog built in onCreateDialog, so that dialog's result
	 * lands in the shared sign-in case of onActivityResult.
	 */
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
	/**
	 * Bundle key under which onSaveInstanceState stores mServerAuthCodeRequired and restoreState
	 * reads it back.
	 */
	private static final String KEY_NEW_CODE_REQUIRED = "codeRequired";

	private boolean mIsLogVerbose;
	private static final String TAG = "SignInActivity";

	private SignInButton mSignInButton;
	private View mSignOutButton;

	/**
	 * Dialog id for showDialog; onCreateDialog maps it to the Play services availability dialog.
	 */
	private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;

	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	/**
	 * Request code for the consent screen launched from sdaoAsyncTask when getToken needs user
	 * approval; a RESULT_OK answer reruns the task.
	 */
	private static final int REQUEST_CODE_RECOVERABLE_ERR = 8999;


	private ProgressDialog mConnectionProgressDialog;
	/**
	 * Last failure cached by onConnectionFailed; resolveSignInError acts only when it is non-null
	 * and has a resolution.
	 */
	private ConnectionResult mConnectionResult;

	/**
	 * Filled in onConnected. Name and ID come from the Plus profile, or are "Unknown" when no
	 * profile is returned. The account name is what sdaoAsyncTask asks a token for, and query()
	 * posts the ID as GoogleID.
	 */
	String currentPersonName, currentPersonID, account;


	/**
	 * Set to this in onCreate; the anonymous callbacks use it for toasts, intents and the HUD.
	 */
	Activity mContext = null;
	/**
	 * Loading overlay shared by every login route; each dismissal checks for null and then nulls
	 * the field, so a late callback or onPause cannot dismiss it twice.
	 */
	ProgressHUD mProgressHUD = null;
	/**
	 * Written in restoreState and saved in onSaveInstanceState under KEY_NEW_CODE_REQUIRED.
	 */
	private final AtomicBoolean mServerAuthCodeRequired = new AtomicBoolean(false);

	
	@Override
	public void onClick(View view) {
		view.getId();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set; with no saved state the flag comes from
		// isUsingOfflineAccess().
		restoreState(savedInstanceState);
		setContentView(R.layout.activity_adprofile_login);

		mContext = this;
		
		/* 畫面喚醒鎖定*/
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The client asks only for the Plus API and the "profile" scope. connect() is not called
		// here but in googleLoginBtnPressed, and onStop disconnects it.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(Plus.API)
        .addScope(new Scope("profile"))
        .build();
		
	}
	
	
	/**
	 * Opens account creation and finishes this activity, so it does not stay on the back stack.
	 */
	public void createAccBtnPressed(View v)
	{
		Intent mIntent = new Intent(mContext, ADProfileCreateAccountActivity.class);
		startActivity(mIntent);
		finish();
	}
	
	/**
	 * Returns to the profile settings page. It is also called with a null view after a successful
	 * password or Facebook login, which works because the view is never read.
	 */
	public void backBtnPressed(View v)
	{
		Intent mIntent = new Intent(mContext, ADSettingProfilePage.class);
		startActivity(mIntent);
		finish();
	}
	
	
	/**
	 * Password login: reads both fields, stores them in shared preferences, rejects empty input
	 * with an alert, and otherwise shows the HUD and asks the shared Session to log in.
	 */
	public void signInBtnPressed(View v)
	{
		EditText acc = (EditText)findViewById(R.id.login_account_edittext);
		EditText psw = (EditText)findViewById(R.id.login_password_edittext);
		
		String acc_str = acc.getEditableText().toString();
		String psw_str = psw.getEditableText().toString();
		
		String prefName = "GiantIC";
		SharedPreferences settings = getSharedPreferences(prefName, 0);
		// Both values are written before the emptiness check below, so even empty input overwrites
		// what was stored.
		settings.edit().putString("acc_str", acc_str).commit();
		settings.edit().putString("psw_str", psw_str).commit();

		// If either string is empty, for example account "a" with an empty password, the alert is
		// shown and the method returns before the HUD or any network call.
		if(acc_str == null || acc_str.length() == 0 || psw_str == null || psw_str.length() == 0)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_camera);
			alert.setMessage(R.string.account_and_password_should_not_be_empty);
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				@Override  
				public void onClick(DialogInterface dialog, int which) {	
				}  
			};  
			alert.setNeutralButton(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_speed_close, OkClick);
			alert.show();
			return;
		}

		mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading), true, false, null);
		
		Session m_session = Session.sharedSession(getApplicationContext());
		m_session.isReadyForlogin(acc_str, psw_str);
		m_session.trySilenceLogin(new Session.ResponseCallback() {
			@Override
			public void call(Session session, JSONObject re) {
		
				if(mProgressHUD != null)
				{
					mProgressHUD.dismiss();
					mProgressHUD = null;
				}
				
				// If the response lacks a boolean "success" or a string "message", the
				// JSONException is swallowed and no toast appears, though the HUD is already gone.
				try {
					boolean b_success = re.getBoolean("success");
					String msg = re.getString("message");
					if(b_success)
					{
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
						backBtnPressed(null);
					}
					else
					{
						Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
				}
			}
		});
		
	}
	
	/**
	 * Shows a dialog with an inline EditText; the positive button sends the typed address to
	 * ResetPassword.request behind the HUD.
	 */
	public void forgotPasswordBtnPressed(View v)
	{
		final  EditText mail_address_edittext = new EditText(this);
		
		new AlertDialog.Builder(this).setTitle(R.string.reset_password).setMessage(R.string.we_will_send_a_link)
		.setView(mail_address_edittext)
		.setPositiveButton(com.baidu.navisdk.R.string.nsdk_string_cruise_voice_speed_close, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();


				
				String mail_address = mail_address_edittext.getText().toString();
				mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading), true, false, null);
				// The callback never reads the response, so every reply ends with the same
				// link-sent toast once the HUD is cleared.
				ResetPassword.request(mail_address, new Session.ResponseCallback() {
					@Override
					public void call(Session session, JSONObject response)
					{
						if(mProgressHUD != null)
						{
							mProgressHUD.dismiss();
							mProgressHUD = null;
						}
						Toast.makeText(mContext, getString(R.string.reset_link_has_been_sent) , Toast.LENGTH_LONG).show();
						
					}
				});
	
			}

		}).setNegativeButton(com.baidu.navisdk.R.string.nsdk_string_common_alert_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

					}
				}).show();

	}
	
	/**
	 * Starts the Google route unless a connect is already underway. After the availability check,
	 * connect() is called in both branches. When Play services are missing, the error dialog is
	 * shown and resolveSignInError is tried, which does nothing while mConnectionResult is still
	 * null.
	 */
	public void googleLoginBtnPressed(View v)
	{
		mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading), true, false, null);
		if (!mGoogleApiClient.isConnecting()) 
		{
			final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			mGoogleApiClient.connect();
			
			if(status != ConnectionResult.SUCCESS)
			{
				showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
				Log.e(TAG, "AA.");
				mSignInClicked = true;
				resolveSignInError();
			}
			else 
			{
				
				// With services available, setting the flag lets onConnectionFailed start
				// resolution as soon as a failure arrives.
				mSignInClicked = true;
				Log.e(TAG, "BB.");
			}
		}

		// The dialog is built but not shown here; onConnected dismisses it if the field is set.
		mConnectionProgressDialog = new ProgressDialog(this);
		mConnectionProgressDialog.setMessage(getString(R.string.signing_in));  
	}
	
	/**
	 * Facebook route: opens an active session with email and birthday permissions, fetches the
	 * user's id with a me request, closes the Facebook session, then sends the id and access token
	 * to Session.tryFacebookLogin.
	 */
	public void facebookLoginBtnPressed(View v)
	{
		mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading), true, false, null);
		com.facebook.Session.openActiveSession(mContext, true, new com.facebook.Session.StatusCallback() {
			@Override
			public void call(final com.facebook.Session session, SessionState state,
							 Exception exception) {
				if (session.isOpened()) {
					Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null)
							{
								 String uid = null;
								 String token = null;
								 // The id and access token are copied out before the Facebook
								 // session is closed two lines below.
								 Map<String, Object> option = user.asMap();
								 uid = (String)option.get("id");
								 token = session.getAccessToken();

								session.close();
								
								Session m_session = Session.sharedSession(getApplicationContext());
								m_session.tryFacebookLogin(uid, token, new Session.ResponseCallback() {
									
									@Override
									public void call(Session session, JSONObject re) {

										if(mProgressHUD != null)
										{
											mProgressHUD.dismiss();
											mProgressHUD = null;
										}
										
										try {
											boolean b_success = re.getBoolean("success");
											String msg = re.getString("message");
											if(b_success)
											{
												Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
												backBtnPressed(null);
											}
											else
											{
												Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
											}
										} catch (JSONException e) {
										}
									
										
									}
								});
								
							}
							else
							{

								// No user came back from the me request, so only the HUD is
								// cleared and no message is shown.
								if(mProgressHUD != null)
								{
									mProgressHUD.dismiss();
									mProgressHUD = null;
								}
							}
						}
					});
				} 
				else 
				{

					// Any call whose session is not open only clears the HUD.
					if(mProgressHUD != null)
					{
						mProgressHUD.dismiss();
						mProgressHUD = null;
					}
				}
				
			}
		}, Arrays.asList("email", "user_birthday"));


	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	
	@Override
	public void onPause()
	{
		// Clears the HUD so it does not outlive the visible activity; a callback that arrives
		// later finds null and skips its dismiss.
		if(mProgressHUD != null)
		{
			mProgressHUD.dismiss();
			mProgressHUD = null;
		}
		
		super.onPause();
	}
	
	/**
	 * The back key is swallowed; leaving goes through backBtnPressed or a finished login.
	 */
	@Override
	public void onBackPressed()
	{
		/* DO NOTHING */
	}
	
	
	/**
	 * Routes results from the Google resolution screens and the token consent screen, and passes
	 * every result, whatever its request code, on to the active Facebook session.
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode,
								 Intent data)
	{
		super.onActivityResult(requestCode, responseCode, data);

		Log.e("DD", "DD");
		logVerbose(String.format("onActivityResult - requestCode:%d resultCode:%d",requestCode, responseCode));
		switch (requestCode) {
			// Both codes share one case: the resolution is over, so mIntentInProgress is cleared.
			// RESULT_OK reconnects a disconnected client, and any other result ends the sign-in
			// attempt.
			case REQUEST_CODE_SIGN_IN:
			case REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES: {
				// If the error resolution was not successful we should not resolve further errors.
				mIntentInProgress = false;
				if (responseCode == RESULT_OK) {
					// If we have a successful result, make sure that sign in resolution is no longer in progress
					if (!mGoogleApiClient.isConnected()) {
						logVerbose( "Previous resolution completed successfully, try connecting again");
						mGoogleApiClient.reconnect();
					}
				} else {
					// If we've got an error we can't resolve, we're no longer in the midst of signing
					// in, so we can stop the progress spinner.
					mSignInClicked = false;
					if (responseCode != RESULT_CANCELED)
						Log.w(TAG, "Error during resolving recoverable error.");
				}
				break;
			}
			// After the user grants consent, the token task runs again with the same account.
			case REQUEST_CODE_RECOVERABLE_ERR:
				if (responseCode == RESULT_OK) {
					new sdaoAsyncTask().execute();
				}
				break;
			default:
				Log.e(TAG, "Error GF.");
				break;
		}
		// Forwarded for every request code, Google ones included, so the Facebook SDK can complete
		// its own login result.
		if (com.facebook.Session.getActiveSession() != null) {
			com.facebook.Session.getActiveSession().onActivityResult(this, requestCode, responseCode, data);

		}


	}
	
	
	/**
	 * For DIALOG_GET_GOOGLE_PLAY_SERVICES it returns null when services are available now, the
	 * Play services recovery dialog when the error is user-recoverable, and otherwise a plain
	 * cancelable alert. Other ids go to the framework.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		switch (id) 
		{
		default:
			dialog = super.onCreateDialog(id);
			break;
		case DIALOG_GET_GOOGLE_PLAY_SERVICES:
			int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (available == ConnectionResult.SUCCESS)
				return null;
			if (GooglePlayServicesUtil.isUserRecoverableError(available)) {
				return GooglePlayServicesUtil.getErrorDialog(available, this,
						REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES);
			}
			dialog = new AlertDialog.Builder(this).setMessage("ERROR")
					.setCancelable(true).create();
			break;
		}
		return dialog;
	}
	
	

	/**
	 * Runs once the client connects: reads the Plus profile and account name, starts the token
	 * task, and ends the pending sign-in state.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		logVerbose("GoogleApiClient onConnected");
		
		Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		
		currentPersonName = currentPerson != null ? currentPerson.getDisplayName() : "Unknown";
		currentPersonID = currentPerson != null ? currentPerson.getId() : "Unknown";
		
		
		String email= Plus.AccountApi.getAccountName(mGoogleApiClient);

		Log.e("email", email);
		account = email;

		/*获取token 线程必须在后台运行 并且不得不用try catch 否则会出现错误*/
		sdaoAsyncTask mtask = new sdaoAsyncTask();
		// The task reads the account field set just above when doInBackground runs.
		mtask.execute(); 
	
		if (mConnectionProgressDialog!=null)
			mConnectionProgressDialog.dismiss();

		mSignInClicked = false;
	}
	
	/**
	 * Posts the Google ID as a form field with fixed extra fields and 30-second connect and read
	 * timeouts. It returns the body on HTTP 200, an empty string for any other status, and "x"
	 * when any exception is thrown.
	 */
	private String query()
	{		
		
		String url = "http://api.service.example/app/GooglefindID.asp";
	    BasicHttpParams httpParameters = new BasicHttpParams();

	    HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
	    HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		    
		HttpPost httpRequest = new HttpPost(url);
		List <NameValuePair> params = new ArrayList <NameValuePair> ();
				
		params.add(new BasicNameValuePair("giant", "giant"));
		params.add(new BasicNameValuePair("giant1", "giant1"));
		params.add(new BasicNameValuePair("giant2", "giant2"));
		params.add(new BasicNameValuePair("GoogleID", currentPersonID));
		
		String result="";
		try {			//發出http request與http response
		
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			
			//若狀態碼為200，則取得回傳的結果
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{				
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			
		} 
		catch (ClientProtocolException e) 
		{
			
			e.printStackTrace();
			return "x";
		} 
		catch (UnsupportedEncodingException e) 
		{		
				e.printStackTrace();
				return "x";
		} 
		catch (IOException e) 
		{			
				e.printStackTrace();
				return "x";
		}
		catch (Exception e) 
		{							
				e.printStackTrace();
				return "x";
		}
		
		
		Log.e("resultresultresult", result+"   result");
		
		
		return result;
	}
		
	
	
	/**
	 * Reconnects at once; the next onConnected repeats the profile read and the token fetch.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		logVerbose( "GoogleApiClient onConnectionSuspended");
		mGoogleApiClient.connect();
	}
	
	

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		logVerbose(String.format("GoogleApiClient onConnectionFailed, error code: %d, with resolution: %b",
				result.getErrorCode(), result.hasResolution()));
		
		// Could not connect to Google Play Services.  The user needs to select an account,
		// grant permissions or resolve an error in order to sign in. Refer to the javadoc for
		// ConnectionResult to see possible error codes.
		if (!mIntentInProgress)
		{
			logVerbose("Caching the failure result");
			// Store the ConnectionResult so that we can use it later when the user clicks on the sign-in button.
			mConnectionResult = result;

			// For example, a failure that arrives after googleLoginBtnPressed, with no resolution
			// in flight, goes straight to the resolution screen.
			if (mSignInClicked){
				resolveSignInError();
			}
		}
		else {
			logVerbose( "Intent already in progress, ignore the new failure");
		}
		
		
	}
	
	
	/**
	 * A helper method to resolve the current ConnectionResult error.
	 */
	private void resolveSignInError() {
		// Nothing happens when no failure is cached or it has no resolution. The flag is set
		// before starting, so a failure arriving meanwhile is ignored.
		if (mConnectionResult != null && mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				logVerbose( "Start the resolution intent, flipping the intent-in-progress bit.");
					mConnectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);

			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent.  Return to the default state and attempt to
				// connect to get an updated ConnectionResult.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
				Log.w(TAG, "Error sending the resolution Intent, connect() again.");
			}
		}
	}
	
	private void logVerbose(String message) {
		Log.v(TAG, message);
	}
	

	/**
	 * A fresh start takes the value from isUsingOfflineAccess(); recreation restores the saved
	 * flag, or false if the key is absent.
	 */
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState == null)
			mServerAuthCodeRequired.set(isUsingOfflineAccess());
		else
			mServerAuthCodeRequired.set(savedInstanceState.getBoolean(KEY_NEW_CODE_REQUIRED, false));
	}

	/**
	 * Builds a client with the Plus API carrying MomentUtil.ACTIONS activity types and the Plus
	 * login scope.
	 */
	private GoogleApiClient buildGoogleApiClient(boolean useProfileScope) {
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this);
			builder.addApi(Plus.API, Plus.PlusOptions.builder().addActivityTypes(MomentUtil.ACTIONS).build())
				.addScope(Plus.SCOPE_PLUS_LOGIN);
		return builder.build();
	}

	private boolean isUsingOfflineAccess() {
		return !TextUtils.isEmpty("server_client_id");
	}
	
	/**
	 * Only logs; connecting waits for googleLoginBtnPressed.
	 */
	@Override
	public void onStart() {
        super.onStart();
        logVerbose("Activity onStart, starting connecting GoogleApiClient");

    }
	
	/**
	 * Disconnects on every stop, including while a resolution or consent screen is in front;
	 * onActivityResult then reconnects on RESULT_OK.
	 */
	@Override
    public void onStop() {
		logVerbose("Activity onStop, disconnecting GoogleApiClient");

		mGoogleApiClient.disconnect();
        super.onStop();
    }
	/**
	 * Persists the auth-code flag under KEY_NEW_CODE_REQUIRED for restoreState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_NEW_CODE_REQUIRED, mServerAuthCodeRequired.get());
	}

	/**
	 * Fetches a Google OAuth token for the account field in the background and, back on the main
	 * thread, exchanges it with Session.tryGoogleLogin.
	 */
	private class sdaoAsyncTask extends AsyncTask<Void, Integer, String>
	{
		/**
		 * Set from any exception other than the recoverable one; onPostExecute shows it when no
		 * token came back.
		 */
		private String mErrorMessage;

		@Override
		protected void onPreExecute()
		{

		}
		@Override
		protected String doInBackground(Void... params)
		{
			String mToken = null;
			try
			{

				// Requests the listed Plus and userinfo scopes for the account chosen in
				// onConnected, and returns straight away on success.
				mToken= GoogleAuthUtil.getToken(mContext, account,
						"oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile");
				return mToken;

			}
			catch (UserRecoverableAuthException userAuthEx)
			{

				// When consent is needed, the consent screen is launched with
				// REQUEST_CODE_RECOVERABLE_ERR and null is returned; onActivityResult reruns the
				// task on RESULT_OK.
				if	(userAuthEx != null) {
					if(userAuthEx.getIntent() != null)
					{
						mContext.startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_RECOVERABLE_ERR);

					}
				}
			}
			catch (Exception e) {
				mErrorMessage = e.toString();
			}

			// Reached only after an exception, so mToken is still null here.
			return mToken;
		}
		@Override
		protected void onPostExecute ( String result)
		{
			super.onPostExecute(result);

			Log.e("result", (result == null ? "null" : "token of length " + result.length()) + "   result");
			String mToken = null;

			// With a null or empty token, no server call is made: the HUD is cleared and any
			// stored error is shown. After a consent launch, mErrorMessage is null, so nothing is
			// shown.
			if(result!=null && result.length()>0)

			{

				mToken = result;
				Log.e("mToken", "token received");
				Session m_session = Session.sharedSession(getApplicationContext());
				m_session.tryGoogleLogin(mToken, new Session.ResponseCallback() {
					@Override
					public void call(Session session, JSONObject re) {

						if (mProgressHUD != null) {
							mProgressHUD.dismiss();
							mProgressHUD = null;
						}
						try {
							boolean b_success = re.getBoolean("success");
							String msg = re.getString("message");
							if (b_success) {
								Log.e("FF", "04");
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	                            try {

	                                // After a successful login the default account is cleared and
	                                // the client disconnected, so the next Google login asks for
	                                // an account again. Any exception here is ignored so the
	                                // navigation below still happens.
	                                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
	                                mGoogleApiClient.disconnect();

	                            }catch (Exception e)
	                            {

	                            }

								Intent mIntent = new Intent(mContext, ADSettingProfilePage.class);
								startActivity(mIntent);
								finish();
							} else {
								Log.e("FF", "05");
								Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
						}
					}
				});

			}
			else
			{
				if (mProgressHUD != null) {
					mProgressHUD.dismiss();
					mProgressHUD = null;
				}
				if (mErrorMessage != null) {
					Toast.makeText(mContext, mErrorMessage, Toast.LENGTH_LONG).show();
				}


			}


		}
		@Override
		protected void onProgressUpdate(Integer... progress) {

		}
	}



}
