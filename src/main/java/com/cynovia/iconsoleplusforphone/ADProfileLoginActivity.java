/*
 * Login screen with three ways in: email and password, Facebook, and Google+. Each path shows a
 * progress overlay, then hands its credentials to the shared ADSession, which reports back through
 * mLoginResponseCallback. On success, that callback syncs ADSettings and then leaves through
 * onBackPressed to ADProfileActivity. The Google path runs through several steps:
 * buttonGoogleLoginPressed connects the client, then onConnected calls tryGetToken. Consent or
 * error screens come back through onActivityResult, which also forwards every result to any active
 * Facebook session.
 */
package com.cynovia.iconsoleplusforphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cynovia.iconsoleplus.ProgressHUD;
import com.cynovia.iconsoleplusforphone.ADSettings.ADSettingsSyncCallback;
import com.cynovia.iconsoleplusforphone.adapi.ADSession;
import com.cynovia.iconsoleplusforphone.adapi.ResetPassword;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ADProfileLoginActivity extends Activity implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener
{
	private Activity mContext = null;
    /**
     * One overlay is shared by all login paths. Each path assigns a new one, and
     * dismissProgressHUD closes whichever is current.
     */
    private ProgressHUD mProgressHUD = null;
    
    /**
     * Request codes used by startResolutionForResult and startActivityForResult; onActivityResult
     * tells them apart by these distinct values.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    private static final int REQUEST_CODE_RECOVERABLE_ERR = 8999;

    private PlusClient mPlusClient;
    /**
     * The last failed connection result. onConnectionFailed sets it, and it is cleared when a
     * resolution comes back with RESULT_OK.
     */
    private ConnectionResult mConnectionResult;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_activity_adprofile_login);
        
        mContext = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Builds the Google+ client with the profile, sign-in and email scopes. It does not
        // connect until the Google button is pressed.
        mPlusClient =
            new PlusClient.Builder(this, this, this).setScopes("https://www.googleapis.com/auth/userinfo.profile", "https://www.googleapis.com/auth/plus.login", "https://www.googleapis.com/auth/userinfo.email").build();

    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        System.gc();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false means no options menu is shown.
        return false;
    }

    public void buttonMyProfilePressed(View v)
    {
    	
        onBackPressed();
		
    }
    
    /**
     * Back always goes to ADProfileActivity rather than the previous screen.
     * buttonMyProfilePressed and a successful login also end here.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, ADProfileActivity.class);
        startActivity(intent);
        finish();
        System.gc();
    }
	
	public void buttonCreateAccountPressed(View v){
		Intent mIntent = new Intent(this, ADProfileCreateAccountActivity.class);
		startActivity(mIntent);
		finish();
	}
	
	public void forgotPasswordBtnPressed(View v){
		
		// The EditText is created in code and placed in the dialog. Its text is read only when OK
		// is tapped.
		final EditText mail_address_edittext = new EditText(this);
		
		new AlertDialog.Builder(this)
        .setTitle(getString(R.string.reset_password))
        .setMessage(R.string.we_will_send_a_link)
        .setView(mail_address_edittext)
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            		
            	String mail_address = mail_address_edittext.getText().toString();
            	
        		mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading),
        				true, false, null);
        	
                ResetPassword.request(mail_address, new ADSession.ResponseCallback() {
    				
    				@Override
    				public void call(ADSession session, JSONObject response) {
    					
    					// A null response is treated as a timeout. A non-null failure shows the
    					// server's "message" text, which may be empty.
    					mProgressHUD.dismiss();
    					if (response != null && response.optBoolean("success")) {
    						Toast.makeText(mContext, getString(R.string.reset_link_has_been_sent), Toast.LENGTH_LONG).show();
    					} else {
    						Toast.makeText(mContext, response != null ? response.optString("message") : "Retrieve server timeout. Please try again later.", Toast.LENGTH_LONG).show();
    					}
    			    	
    				}
    			});
            }
        })
        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        })
        .show();  		
		
	}
	
	public void buttonLoginPressed(View v){
		
		EditText acc = (EditText)findViewById(R.id.editTextAccount);
		EditText psw = (EditText)findViewById(R.id.editTextPassword);
		String acc_str = acc.getEditableText().toString();
		String psw_str = psw.getEditableText().toString();
		
		// The login request is asynchronous. The account and password are saved to the "GiantIC"
		// preferences under acc_str and psw_str as soon as it starts, whether or not the login
		// later succeeds.
		mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading),
				true, false, null);
		
		ADSession iconsole = ADSession.sharedSession(getApplicationContext());
		iconsole.trySilenceLogin(acc_str, psw_str, mLoginResponseCallback);
		
		String prefName = "GiantIC";
		SharedPreferences settings = getSharedPreferences(prefName, Context.MODE_PRIVATE);
		settings.edit().putString("acc_str", acc_str).commit();
		settings.edit().putString("psw_str", psw_str).commit();
	}
	
	/**
	 * Shared by the password, Facebook and Google logins. On success it syncs ADSettings before
	 * leaving; only when the sync finishes is the overlay dismissed and onBackPressed called. A
	 * false success only dismisses the overlay, with no message. A missing "success" key shows the
	 * timeout toast, and so does a null response, which is caught as a generic Exception.
	 */
	private ADSession.ResponseCallback mLoginResponseCallback = new ADSession.ResponseCallback(){
		@Override
		public void call(ADSession session, JSONObject response) {
			try {
				boolean b_success = response.getBoolean("success");
				String message = response.optString("message");	
				if (b_success) {
				ADSettings.getInstance().sync(mContext, new ADSettingsSyncCallback() {
					@Override
					public void callOnFinish(ADSettings settings) {
						dismissProgressHUD();
						onBackPressed();
					}
		
					@Override
					public void callOnFail() {
						dismissProgressHUD();
						Toast.makeText(mContext, "Retrieve server timeout. Please try again later.", Toast.LENGTH_LONG).show();
					}
				});
				}
				else{
					dismissProgressHUD();
				}
			} catch (JSONException e) {
				dismissProgressHUD();
				Toast.makeText(mContext, "Retrieve server timeout. Please try again later.", Toast.LENGTH_LONG).show();
			}catch (Exception e){
				dismissProgressHUD();
				Toast.makeText(mContext, "Retrieve server timeout. Please try again later.", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	public void buttonFacebookLoginPressed(View v){
		
		mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading),
				true, false, null);
		
		// Opens a Facebook session with email and birthday permissions. The status callback can
		// run several times as the session changes state, and it issues a new "me" request each
		// time it sees an open session.
		Session.openActiveSession(this, true, new Session.StatusCallback() {

			// callback when session changes state
			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				
				// An exception only dismisses the overlay; the open-session check below still
				// runs.
				if(exception != null){
					dismissProgressHUD();
				}
				
				if (session.isOpened()) {
					Request.executeMeRequestAsync(session,
							new Request.GraphUserCallback(){
								
						      @Override
						      public void onCompleted(GraphUser user, Response response) {
						        // If the response is successful
						        if (user != null) {
						          // The Graph user id and the session access token are what
						          // tryFacebookLogin receives. If user is null, no login is
						          // attempted and the overlay stays up.
						          String uid = (String) user.asMap().get("id");
						          String token = session.getAccessToken();
						          ADSession iconsole = ADSession.sharedSession(getApplicationContext());
						          iconsole.tryFacebookLogin(uid, token, mLoginResponseCallback);
						        }
						      }
							});					
				}
			}
		}, Arrays.asList("email", "user_birthday"));
		
	}
	
	public void buttonGoogleLoginPressed(View v){
		
		mProgressHUD = ProgressHUD.show(mContext, getString(R.string.loading),
				true, false, null);
		
		// The flow continues in onConnected or in onConnectionFailed.
		mPlusClient.connect();
	}
	
	/**
	 * Handles three flows. RESOLVE_ERR with OK reconnects the Google client. RECOVERABLE_ERR with
	 * OK retries the token fetch after the consent screen. Every result is also passed to an
	 * active Facebook session so its login can finish.
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	    super.onActivityResult(requestCode, responseCode, intent);
	    if (requestCode == REQUEST_CODE_RESOLVE_ERR && responseCode == RESULT_OK) {
	        mConnectionResult = null;
	        mPlusClient.connect();
	    }
	    if (requestCode == REQUEST_CODE_RECOVERABLE_ERR && responseCode == RESULT_OK) {
	        tryGetToken();
	    }
	    
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, responseCode, intent);
        }
        
	}
	
	@Override
	public void onConnected(Bundle bundle) {
	  tryGetToken();
	}
	
	/**
	 * Fetches an OAuth2 token off the main thread for the connected account, using the same three
	 * scopes. If consent is needed, the consent screen is launched under RECOVERABLE_ERR and the
	 * task ends with neither a token nor an error. The overlay is then dismissed without a toast,
	 * and onActivityResult calls this method again. With a token, it clears the default account
	 * and disconnects before logging in through ADSession.
	 */
	public void tryGetToken() {
	  final String account = mPlusClient.getAccountName();
	  AsyncTask<Void, Void, Void> task = new 
	    AsyncTask<Void, Void, Void>() {
	    String mToken = null;
	    Exception mError = null;
	    @Override
	    protected Void doInBackground(Void... params) {
	      try {
	        String scope = "oauth2:" + "https://www.googleapis.com/auth/plus.login" + " " + "https://www.googleapis.com/auth/userinfo.profile" + " " + "https://www.googleapis.com/auth/userinfo.email";
	        mToken = GoogleAuthUtil.getToken(mContext, account, scope);
	      } catch (UserRecoverableAuthException userAuthEx) {
	        mContext.startActivityForResult(userAuthEx.getIntent(),
	             REQUEST_CODE_RECOVERABLE_ERR);
	      } catch (Exception e) {
	        mError = e;
	      }
	      return null;
	    }
	    @Override
	      protected void onPostExecute(Void params) {
	        if (mToken != null && mToken.length() > 0){
	              mPlusClient.clearDefaultAccount();
	              mPlusClient.disconnect();
	              ADSession iconsole = ADSession.sharedSession(getApplicationContext());
	              iconsole.tryGoogleLogin(mToken, mLoginResponseCallback);
		  		}
		  	else{
		  		dismissProgressHUD();
		  		if (mError != null) {
		  			Toast.makeText(mContext, "Retrieve server timeout. Please try again later.", Toast.LENGTH_LONG).show();
		  		}
		  	}
	      }
	    };
	    task.execute();
	}
	
	/**
	 * Can be called more than once from any path. The null and isShowing checks skip an overlay
	 * that is already gone, and setting the field to null marks it finished.
	 */
	private void dismissProgressHUD(){
  		if(mProgressHUD != null){
  			if(mProgressHUD.isShowing()){
  				mProgressHUD.dismiss();
  			}
  			mProgressHUD = null;
  		}
	}
	
	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	  // If the failure has a resolution, it is launched under RESOLVE_ERR, and if launching
	  // throws, connect is retried immediately. Without a resolution, this method only stores the
	  // result.
	  if (result.hasResolution()) {
	    try {
	      result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
	    } catch (Exception e) {
	      // There was an error with the resolution intent. Try again.
	      mPlusClient.connect();
	    }
	  }
	  mConnectionResult = result;
	}
	
}
