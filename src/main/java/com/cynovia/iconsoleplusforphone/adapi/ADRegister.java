/*
 * Sends a sign-up request to the fitness service. The profile JSON goes in the "params" field, an
 * optional photo file is attached to the post, and the caller's handler receives the JSON reply.
 * All instances share one static AsyncHttpClient.
 */
package com.cynovia.iconsoleplusforphone.adapi;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONObject;

public class ADRegister {
	/**
	 * members
	 */
	 // for post http request
  	private static AsyncHttpClient mAsynHttpClient = new AsyncHttpClient();
  	private ADRegister mSelf = this;
	/**
	 * methods
	 */
	public ADRegister() {
		super();
	}
	
	public void apply(JSONObject profile, File photo,
			JsonHttpResponseHandler jsonResponseHandler) {
		String url = "http://service.example/fitness/svs";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "login");
		params.put("method", "singup");

		RequestParams requestParams = new RequestParams(params);

		// If the photo file can't be opened, it is left out and the request is still sent without
		// it.
		if(photo != null)
		{
			try {
				requestParams.put("photo", photo);
			} catch (FileNotFoundException e) {
			}
		}
		
		requestParams.put("params", profile.toString());
		mAsynHttpClient.post(url, requestParams, jsonResponseHandler);
	}	
}
