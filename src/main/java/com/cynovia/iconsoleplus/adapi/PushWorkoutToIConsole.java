/*
 * Uploads each local workout row not yet marked as committed and, once the server accepts them,
 * marks the rows committed. Each push() call starts its own background thread. The thread reads
 * the rows, converts each into the server's JSON fields and sends them all in one insert request
 * through Session. The success handler then calls updateAllRows and moves the pull date to now.
 */
package com.cynovia.iconsoleplus.adapi;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.cynovia.cyapi.ADFunction;
import com.cynovia.iconsoleplus.ADDatabaseAdapter;
import com.baidu.navisdk.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushWorkoutToIConsole {
	
	private static PushWorkoutToIConsole SHARED_INSTANCE = null;
	
	Context mContext = null;
	
	public PushWorkoutToIConsole(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * Returns the single process-wide instance, built with the context from the first call.
	 */
	public static PushWorkoutToIConsole sharedSession(Context ctx) {
		synchronized(ctx){
			if(SHARED_INSTANCE == null){
				SHARED_INSTANCE = new PushWorkoutToIConsole(ctx);
			}
		}
		return SHARED_INSTANCE;
	}
	
	public synchronized void push() {
		Thread aThread = new Thread(mPushRunnable);
		aThread.start();
	}
	
	private Runnable mPushRunnable = new Runnable() {

		@Override
		public void run() {
			Session session = Session.sharedSession(mContext);
			session.getPreference();
			
			ADDatabaseAdapter mDatabase = new ADDatabaseAdapter(mContext);
			mDatabase.open();
			// All uncommitted rows are read before the request is made, so the database is closed
			// before the network call.
			Cursor cursor = mDatabase.getNonCommitRows();
			JSONArray data_array = new JSONArray();
			while (cursor.moveToNext()) {
				cursor.getInt(cursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_COMMIT));
				String machine_type = cursor.getString(cursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_MACHINE_TYPE));
				
	            String start_date = cursor.getString(cursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_DATE));
	            String start_time = cursor.getString(cursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_START_TIME));
	            // Date and time columns are joined, then reshaped below by replacing slashes and
	            // appending ":00"; 2014/05/13 and 16:53 become 2014-05-13 16:53:00.
	            start_time = start_date + " " + start_time;
	            
	            String minute = cursor.getString(cursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_TIME_MINUTE));
	            String second = cursor.getString(cursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_TIME_SECOND));
	            int durationSecond = 0;
	            try{
	            	// Duration in seconds comes from the stored minute and second strings; 62 and
	            	// 5 give 3725. If either string fails to parse, 0 is sent.
	            	durationSecond = Integer.parseInt(minute) * 60 + Integer.parseInt(second);
	            }
	            catch(Exception e){}
	            
	            float distaince = cursor.getFloat(cursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_DISTANCE));
	            // Calories are read as an int but held as a float, so String.valueOf sends 350 as
	            // 350.0.
	            float calories = cursor.getInt(cursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_CALORIES));
	            float avg_spd = cursor.getFloat(cursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_AVG_SPEED));
	            
	            JSONObject sportdata = new JSONObject();
	            try {
	            	sportdata.put("app", mContext.getString(R.string.nsdk_string_rg_menu_status_on));
	            	sportdata.put("mType", machine_type);
	            	sportdata.put("startTime", start_time.trim().replace("/", "-") + ":00");
					sportdata.put("durationSecond", String.valueOf(durationSecond));
					sportdata.put("distance", String.valueOf(distaince));
					sportdata.put("calories", String.valueOf(calories));
					sportdata.put("avgSpeed", String.valueOf(avg_spd));
					// ClientID and MeterID are parsed as a byte (-128 to 127) before
					// ADFunction.ByteToHexString. A value that doesn't parse throws
					// NumberFormatException, which is an IllegalArgumentException, so that row is
					// left out of the upload.
					String cs = ADFunction.ByteToHexString(Byte.parseByte(ADFunction.ClientID));
					String ms = ADFunction.ByteToHexString(Byte.parseByte(ADFunction.MeterID));
					sportdata.put("ClientID", cs);
					sportdata.put("MeterID", ms);
					sportdata.put("iApp", "1");
					data_array.put(sportdata);
				} catch (IllegalArgumentException e) {
				} catch (JSONException e) {
				}			
	                
	        }
			
			cursor.close();
			mDatabase.close();
			
			// The request is sent even when no rows were found, with an empty JSON array as
			// params.
			HashMap<String, String> paramHashMap = new HashMap<String,String>();
			paramHashMap.put("id", session.getUid());
			paramHashMap.put("loginKey", session.getSessionKey());
			paramHashMap.put("action", "rundata");
			paramHashMap.put("method", "insert");
			paramHashMap.put("params", data_array.toString());
			
			RequestParams rParams = new RequestParams(paramHashMap);
			Session.sharedSession(mContext.getApplicationContext()).post("http://workoutsync.example/service/svs", rParams, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject response) {
					try {
						if (response.getBoolean("success")) {						
							ADDatabaseAdapter mDatabase = new ADDatabaseAdapter(mContext);
							mDatabase.open();
							// Rows are marked only on a success reply; on failure or a JSON error
							// they stay uncommitted and are sent again on the next push.
							mDatabase.updateAllRows();
							mDatabase.close();
							
							SimpleDateFormat full_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Preference pref = new Preference(mContext);
							// Setting the pull date to now makes pull() skip for ten minutes, and
							// its next query starts after this upload.
							pref.setPullDate(full_sdf.format(new Date()));						
						}
					} catch (SQLException e) {
					} catch (JSONException e) {
					}
				}
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse){
				}
			});
		}	
	};
	
}
