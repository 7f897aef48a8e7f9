// Stand-in for the MapMyFitness SDK's authorisation screen. There is no remote service to ask,
// so the user is authorised for the consumer key the app initialised the SDK with: the login is
// stored and RESULT_OK goes back to the caller of Mmdk.loginUser.
package com.mapmyfitness.mmdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MmdkLoginActivity extends Activity {

	static final String EXTRA_CONSUMER_KEY = "consumerKey";

	/** Result code of a failed authorisation; the int extra "errorCode" says why. */
	static final int RESULT_LOGIN_ERROR = 2;
	static final int ERROR_WRONG_CONSUMER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String consumerKey = getIntent().getStringExtra(EXTRA_CONSUMER_KEY);

		if (consumerKey != null && consumerKey.length() > 0) {
			Mmdk.setUserLoggedIn(true);
			setResult(RESULT_OK);
		} else {
			Intent data = new Intent();
			data.putExtra("errorCode", ERROR_WRONG_CONSUMER);
			setResult(RESULT_LOGIN_ERROR, data);
		}
		finish();
	}
}
