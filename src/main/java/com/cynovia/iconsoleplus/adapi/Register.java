/*
 * Sends a sign-up request that carries the user-info JSON and an optional photo file as request
 * parameters. It uses one static AsyncHttpClient shared by all Register instances, and the
 * caller's handler receives the reply directly.
 */
package com.cynovia.iconsoleplus.adapi;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONObject;

public class Register {
	private Register mSelf = this;
	private static AsyncHttpClient mAsynHttpClient = new AsyncHttpClient();
	
	public void apply(JSONObject userInfo, File photo, JsonHttpResponseHandler responseHander) {
		HashMap<String, String> paramHashMap = new HashMap<String,String>();
		paramHashMap.put("action", "login");
		paramHashMap.put("method", "singup");
		RequestParams rParams = new RequestParams(paramHashMap);
		// A photo file that can't be opened is left out, and the sign-up is still sent without it.
		if(photo != null){
			try {
				rParams.put("photo", photo);
			} catch (FileNotFoundException e) {
			}
		}
		rParams.put("params", userInfo.toString());
		mAsynHttpClient.post("http://workoutsync.example/service/svs", rParams, responseHander);
	}
	
}
