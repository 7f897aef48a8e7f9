/*
 * Deletes selected workouts on the server and then rebuilds the local workout store. delete()
 * stores the start-time strings and the caller's callback, then posts mDeleteRunnable through a
 * Handler. The runnable turns each start time into an {app, startTime} JSON object and sends the
 * batch through Session.deleteSportData. On a success reply it wipes the local data, on phones
 * also removes the matching History rows, resets the pull date and starts a full pull, then passes
 * the server reply to the callback. mDeleteItems and mCallback are overwritten by each delete()
 * call, so a second call before the runnable runs replaces the first batch.
 */
package com.cynovia.iconsoleplus.adapi;

import android.content.Context;
import android.os.Handler;

import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplus.ADDatabaseAdapter;
import com.cynovia.iconsoleplusforphone.ADSettings;
import com.baidu.navisdk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADDeleteWorkout {
	
	private static ADDeleteWorkout SHARED_INSTANCE = null;
	private List<String> mDeleteItems = new ArrayList<String>(); 
	private Session.ResponseCallback mCallback = null;
	Context mContext = null;
	
	public ADDeleteWorkout(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * Returns the single process-wide instance, built with the context from the first call;
	 * contexts passed in later calls are not stored.
	 */
	public static ADDeleteWorkout sharedSession(Context ctx) {
		synchronized(ctx){
			if(SHARED_INSTANCE == null){
				SHARED_INSTANCE = new ADDeleteWorkout(ctx);
			}
		}
		return SHARED_INSTANCE;
	}
	
	/**
	 * The collection is copied, so later changes by the caller don't affect the batch. A
	 * no-argument Handler is bound to the calling thread's looper, so the request is built on that
	 * thread after its current message finishes.
	 */
	public synchronized void delete(Collection<String> collection, Session.ResponseCallback callback) {
		mCallback = callback;
		mDeleteItems.clear();
		mDeleteItems.addAll(collection);
		Handler handler = new Handler();	
        handler.post(mDeleteRunnable);
	}
	
	private Runnable mDeleteRunnable = new Runnable() {

		@Override
		public void run() {
			String appName = mContext.getString(R.string.nsdk_string_rg_menu_status_on);
			// Snapshot for the response callback, which runs later, when mDeleteItems may already
			// hold a newer batch.
			final List<String> items = new ArrayList<String>(mDeleteItems);
			JSONArray sportDatas = new JSONArray();
			for(String item : mDeleteItems){
				JSONObject sportData = new JSONObject();
				try{
					sportData.put("app", appName);
					sportData.put("startTime", item);
					sportDatas.put(sportData);
				}catch(JSONException e){
				}
			}
			
			// An empty batch never reaches the server; the callback gets a made-up success reply
			// instead.
			if(sportDatas.length() == 0){
				if (mCallback != null) {
					JSONObject object = new JSONObject();
					try{
						object.put("success", true);
						object.put("message", "No items selected.");
					}catch(JSONException e){
					}
			        mCallback.call(Session.sharedSession(mContext), object);
			    }
			}else{
				Session.sharedSession(mContext).deleteSportData(sportDatas, new Session.ResponseCallback(){
					@Override
					public void call(Session session, JSONObject response) {
						if (response != null) {
							try {
								boolean success = response.getBoolean("success");
								if(success){
									// All local data is dropped and fetched again rather than
									// deleted row by row; the pull-date reset below makes that
									// fetch cover every workout.
									ADDatabaseAdapter dbAdatper = new ADDatabaseAdapter(mContext);
									dbAdatper.open();
									dbAdatper.dropAllDatas();
									// a phone keeps its workouts in History, where the keys are the GMT start times
									if (!mContext.getResources().getBoolean(R.bool.isTablet)) {
										for (String item : items) {
											// StartTime is stored in milliseconds, so dividing by
											// 1000 and formatting with 'unixepoch' gives the same
											// text that was sent to the server, e.g. 1400000000000
											// becomes 2014-05-13 16:53:20.
											dbAdatper.getDatabase().delete("History", "Account = ? AND strftime('%Y-%m-%d %H:%M:%S', StartTime / 1000, 'unixepoch') = ?",
													new String[] { ADSettings.getInstance().getAccount(), item });
										}
									}
									dbAdatper.close();
									Preference pref = new Preference(mContext);
									// This is the same default that getPullDate returns; because
									// the date is far in the past, the ten-minute age check in
									// pull() passes.
									pref.setPullDate("2013-01-01 00:00:00");
									PullWorkoutFromIConsole pull = new PullWorkoutFromIConsole(ADApplication.getAppContext());
									pull.pull();
								}
								// The callback gets the raw reply whether success was true or
								// false, and also when the success key is missing.
								if (mCallback != null) {
							        mCallback.call(session, response);
							    }
							} catch (JSONException e) {
								e.printStackTrace();
								if (mCallback != null) {
							        mCallback.call(session, response);
							    }
							}
						} else if (mCallback != null) {
							mCallback.call(session, response);
						}
					}	
				});
			}
		}	
	};
}
