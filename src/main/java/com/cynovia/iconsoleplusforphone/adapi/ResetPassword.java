/*
 * Asks the fitness service to reset the password for an email, with autoreset sent as "false". The
 * request goes through the shared ADSession's post, so it uses the session's client but carries no
 * id or loginKey and checks neither login state nor network. The reply or error object reaches the
 * callback only when one is given.
 */
package com.cynovia.iconsoleplusforphone.adapi;

import com.cynovia.iconsoleplus.ADApplication;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

public class ResetPassword {

	public static void request(String email, final ADSession.ResponseCallback callback) {
		String url = "http://service.example/fitness/svs";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "login");
		params.put("method", "reSetPassword");
		params.put("email", email);
		params.put("autoreset", "false");	

		RequestParams requestParams = new RequestParams(params);
		final ADSession session = ADSession.sharedSession(ADApplication.getAppContext());
		session.post(url, requestParams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				if(callback != null) callback.call(session, response);
			}
			@Override
	        public void onFailure(Throwable e, JSONObject errorResponse){
				if(callback != null) callback.call(session, errorResponse);
				
			}						
		});
	}
}
