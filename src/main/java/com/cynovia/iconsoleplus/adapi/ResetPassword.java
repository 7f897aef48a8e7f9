/*
 * Asks the server to reset the password for an account email through the shared Session. Both the
 * success reply and the failure reply go to an optional callback together with that session.
 */
package com.cynovia.iconsoleplus.adapi;

import com.cynovia.iconsoleplus.ADApplication;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

public class ResetPassword {
	
	public static void request(String reset_account, final Session.ResponseCallback callback) {
		
		HashMap<String, String> paramHashMap = new HashMap<String,String>();
		paramHashMap.put("action", "login");
		paramHashMap.put("method", "reSetPassword");
		paramHashMap.put("email", reset_account);
		// autoreset is sent as the string "false", as every parameter in this map is a string.
		paramHashMap.put("autoreset", "false");
		RequestParams rParams = new RequestParams(paramHashMap);
		
		final Session session = Session.sharedSession(ADApplication.getAppContext());
		session.post("http://workoutsync.example/service/svs", rParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response){
				if (callback != null) {
			        callback.call(session, response);
			    }
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse){
				if(callback != null){
					// On failure the callback receives the error body through the same call method
					// used for a normal reply.
					callback.call(session, errorResponse);
				}
			}
		});
	}

}
