/*
 * Deletes workouts identified by start time in milliseconds. Each start time is turned into a JSON
 * entry holding the app name and the time formatted in GMT, and ADSession is asked to delete those
 * entries on the server. On a usable reply, the matching local History rows for the current
 * account are removed before the caller's callback gets the response. delete stores the callback
 * and the items in shared fields and posts the work to a Handler, so a second delete before the
 * runnable runs replaces both.
 */
package com.cynovia.iconsoleplusforphone.adapi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.cynovia.iconsoleplusforphone.ADSQLiteOpenHelper;
import com.cynovia.iconsoleplusforphone.ADSettings;
import com.cynovia.iconsoleplusforphone.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADDeleteWorkout {
	/**
	 * Filled by delete and read later both by the runnable and inside the server callback that
	 * builds the SQL.
	 */
	private List<Long> mDeleteItems = new ArrayList<Long>();
	
	private static ADDeleteWorkout SHARED_INSTANCE = null;

	private ADSession.ResponseCallback mCallback = null;

	Context mContext = null;

	public ADDeleteWorkout(Context context) {
		mContext = context;
	}

	/**
	 * Locks on the passed context, so calls with different contexts do not exclude each other; the
	 * context of the first call is kept in the static instance.
	 */
	public static ADDeleteWorkout sharedSession(Context context) {
		synchronized (context) {
			if (SHARED_INSTANCE == null) {
				SHARED_INSTANCE = new ADDeleteWorkout(context);
			}
		}
		return SHARED_INSTANCE;
	}

	public synchronized void delete(Collection<Long> startTimes, ADSession.ResponseCallback callback) {

		mCallback = callback;
		mDeleteItems.clear();
		mDeleteItems.addAll(startTimes);

		// new Handler() binds to the calling thread's looper, so delete must be called on a looper
		// thread; the runnable runs there later.
		Handler handler = new Handler();
		handler.post(mDeleteRunnable);
	}

	private Runnable mDeleteRunnable = new Runnable() {
		@Override
		public void run() {
			// Start times are sent in GMT, e.g. 0 ms becomes "1970-01-01 00:00:00".
			SimpleDateFormat full_datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    full_datetime.setTimeZone(TimeZone.getTimeZone("GMT"));
		    
			String appName = mContext.getString(R.string.app_name_for_api);
	    	JSONArray sportDatas = new JSONArray();

	    	for(Long item : mDeleteItems){
	    		JSONObject sportData = new JSONObject();
				try {
					sportData.put("app",appName);
					String start_time = full_datetime.format(new Date(item));
					sportData.put("startTime", start_time);
					sportDatas.put(sportData);
				} catch (JSONException e) {
				}
				
	    	}
			
			// An empty selection never reaches the server; the callback gets a synthetic success
			// reply instead.
			if(sportDatas.length()==0){
				if(mCallback != null){
					JSONObject object = new JSONObject();
					try {
						object.put("success", true);
						object.put("message", "No items selected.");
					} catch (JSONException e) {
					}
					mCallback.call(ADSession.sharedSession(mContext), object);
				}
			}
			else{
				ADSession.sharedSession(mContext).deleteSportData(sportDatas, new ADSession.ResponseCallback() {
					@Override
					public void call(ADSession session, JSONObject response) {
						try {
							// A null response skips both the local delete and the callback.
							if(response!=null){
								boolean success = response.getBoolean("success");

										// True when no account is stored (null or empty); local
										// rows are then deleted even if the server reports
										// failure.
										boolean b_pass_anyway = true;
										{
											String account = ADSettings.getInstance().getAccount();
											if (account != null && account.length() > 0) {
												b_pass_anyway = false;
											}
										}

										// With an account, a failed server delete leaves the local
										// rows in place and the callback is not called.
										if (b_pass_anyway || success) {

											ADSQLiteOpenHelper sqliteOpenHelper = new ADSQLiteOpenHelper(mContext);
											SQLiteDatabase database = sqliteOpenHelper.getWritableDatabase();

											// The Long start times are joined into the IN list,
											// e.g. "1000,2000"; a null account is bound as SQL
											// NULL and matched with IS.
											String sql = String.format("Delete FROM History WHERE Account IS ? AND StartTime IN ( %s )", TextUtils.join(",", mDeleteItems));
											database.execSQL(sql, new Object[]{ADSettings.getInstance().getAccount()});
											database.close();

											if (mCallback != null) {
												mCallback.call(session, response);
											}

								}
							}
						} catch (JSONException e) {
							// A reply without a boolean "success" ends up here, and the callback
							// is not called.
							e.printStackTrace();
						}
					}
				});
			}
		}
	};
}
