/*
 * Downloads workouts recorded since the stored pull date and inserts them into the local database.
 * pull() starts a background thread only when the pull date is more than ten minutes old and no
 * pull has started in the last ten minutes; the static mImAlreadWorking timestamp, shared by all
 * instances, tracks this. The thread posts a select request through Session. The response handler
 * converts each element into local columns inside one transaction, advances the pull date on
 * success and broadcasts PullWorkoutCompletedNotification. Both response paths clear
 * mImAlreadWorking so that the next pull() can start.
 */
package com.cynovia.iconsoleplus.adapi;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cynovia.iconsoleplus.ADDatabaseAdapter;
import com.baidu.navisdk.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullWorkoutFromIConsole  {
	
	Context mContext = null;
	/**
	 * Start time of the pull in progress, or null when none is running. A value older than ten
	 * minutes counts as stale, so a reply that never arrives does not block pulls forever.
	 */
	public static Date mImAlreadWorking = null;
	
	/**
	 * Broadcast action sent after each successful HTTP response, whether or not any rows were
	 * stored.
	 */
	public static final String PullWorkoutCompletedNotification
    	= "__Pull_Workout_Completed_Notification__";
	
	public PullWorkoutFromIConsole(Context ctx) {
		mContext = ctx;
	}

	public synchronized void pull() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Session session = Session.sharedSession(mContext);
		Preference pref = session.getPreference();
		
		Date pull_date;
		try {
			// An unparseable pull date falls back to now, so the age check below fails and this
			// call does nothing.
			pull_date = sdf.parse(pref.getPullDate());
		} catch (ParseException e) {
			pull_date = new Date();
		}
		long pull_time = pull_date.getTime();
		long curr_time = System.currentTimeMillis();
		
		// 10 * 60 * 1000 is ten minutes in milliseconds; with a pull date of 12:00:00, a new pull
		// can start only after 12:10:00.
		if (curr_time - pull_time > 10 * 60 * 1000) {
			
			boolean b_should_send_another_slave = false;
			
			if (mImAlreadWorking == null) {
				b_should_send_another_slave = true;
			} else {
				Calendar cal_working = Calendar.getInstance();
				cal_working.setTime(mImAlreadWorking);
				
				long current_time_millis = System.currentTimeMillis();
				long working_time_millis = cal_working.getTimeInMillis();
				// Check whether the working time exceed 10 minutes
				if (current_time_millis - working_time_millis > 10 * 60 * 1000) {
					b_should_send_another_slave = true;
				}
				
			}
			if (b_should_send_another_slave) {
				mImAlreadWorking = new Date();
				Thread aThread = new Thread(mPullRunnable);
				aThread.start();
			}
		}
	}

	private Runnable mPullRunnable = new Runnable() {
		@Override
		public void run() {
			Session session = Session.sharedSession(mContext);
			Preference pref = session.getPreference();
			
			JSONObject params = new JSONObject();
			try {
				params.put("kind", "condition");
				params.put("app", mContext.getString(R.string.nsdk_string_rg_menu_status_on));
				// Requests a single page of up to 200 workouts, starting at page 0, filtered by
				// createTime_s taken from the stored pull date.
				params.put("nowPage", 0);
				params.put("pageSize", 200);
				params.put("createTime_s", pref.getPullDate());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HashMap<String, String> paramHashMap = new HashMap<String,String>();
			paramHashMap.put("id", session.getUid());
			paramHashMap.put("loginKey", session.getSessionKey());
			paramHashMap.put("action", "rundata");
			paramHashMap.put("method", "select");
			paramHashMap.put("params", params.toString());
			
			RequestParams rParams = new RequestParams(paramHashMap);
			Session.sharedSession(mContext.getApplicationContext()).post("http://workoutsync.example/service/svs", rParams, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(JSONObject response){
					SimpleDateFormat full_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat date_sdf = new SimpleDateFormat("yyyy/MM/dd");
					SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm");	
					
					boolean b_success = false;
					ADDatabaseAdapter mDatabase = new ADDatabaseAdapter(mContext);
					SQLiteDatabase db = null;
					try {
						mDatabase.open();
						String msg = response.getString("message");
						// A "db no data" reply empties the local tables before the success check,
						// so a server with no records leaves nothing stored locally.
						if (msg != null && "db no data".equals(msg)) {
							mDatabase.dropAllDatas();
						}
						if (response.getBoolean("success")) {
							db = mDatabase.getDatabase();
							if (db != null) {
								// One transaction covers every insert; if an exception skips
								// setTransactionSuccessful, endTransaction in the finally block
								// rolls all of them back.
								db.beginTransaction();
							}
							JSONObject result = response.getJSONObject("result");
							Log.e("result", result.toString());
							JSONArray run_datas = result.getJSONArray("elements");
							for (int i = 0; i < run_datas.length(); i++) {
								// The login key is read again for each element. Once it is empty,
								// for example after logout, the loop stops, and the rows already
								// inserted are still committed.
								String login_key = Session.sharedSession(mContext).getPreference().getLoginKey();
								if( login_key == null || login_key.length() == 0 ){
									break;
								}
								JSONObject element = (JSONObject)run_datas.get(i);
								String raw_machine_type = element.getString("mType");
								String raw_distance = element.getString("distance");
								String raw_start_time = element.getString("startTime");
								String raw_avg_speed = element.getString("avgSpeed");
								String raw_druationSecond = element.getString("durationSecond");
								String raw_calories = element.getString("calories");
								int durationSecond = 0;
								String min = null;
								String sec = null;
								float avg_speed = 0;
								int calories = 0;
								float distance = 0;
								// A bad number leaves that field and every later field in this
								// block at 0; a non-numeric avgSpeed keeps durationSecond but
								// zeroes speed, calories and distance.
								try{
									durationSecond = Integer.parseInt(raw_druationSecond); 
									avg_speed = Float.parseFloat(raw_avg_speed);
									calories = (int) Float.parseFloat(raw_calories);
									distance = Float.parseFloat(raw_distance);
								}catch(NumberFormatException e){}
								// Duration is split into minute and second strings; 3725 seconds
								// gives min 62 and sec 5.
								min = String.valueOf(durationSecond / 60);
								sec = String.valueOf(durationSecond % 60);
								
								Date full_start_date;
								try {
									full_start_date = full_sdf.parse(raw_start_time);
								} catch (ParseException e) {
									full_start_date = new Date();
								}
								// Date and start time are stored as yyyy/MM/dd and HH:mm, and the
								// end time is start plus duration. For example, 2014-05-13
								// 16:53:20 with 3725 s gives 2014/05/13, 16:53 and 17:55. An
								// unparseable start time falls back to now.
								String start_date = date_sdf.format(full_start_date);
								String start_time = time_sdf.format(full_start_date);
								Calendar c = Calendar.getInstance();
								c.setTime(full_start_date);
								c.add(Calendar.SECOND, durationSecond);
								Date full_end_date = c.getTime();
								String end_time = time_sdf.format(full_end_date);
								
								mDatabase.createSportData(raw_machine_type, start_date, start_time, end_time, min, sec, distance, calories, avg_speed);						
							}
							db.setTransactionSuccessful();
							b_success = true;
						}
					} catch (SQLException e) {
					} catch (JSONException e) {
					} catch (Exception e) {
					} finally {
						// The finally block runs on every outcome, including the SQL and JSON
						// errors swallowed above. It ends the transaction, closes the database,
						// broadcasts completion and clears the busy flag; the pull date moves only
						// when b_success was set.
						if (db != null) {
							db.endTransaction();
						}
						mDatabase.close();
						if (b_success) {
							Preference pref = new Preference(mContext);
							// The new pull date is the local time now, not the time of the newest
							// workout received.
							pref.setPullDate(full_sdf.format(new Date()));
						}
						Intent intent = new Intent(PullWorkoutCompletedNotification);
						mContext.sendBroadcast(intent);
						mImAlreadWorking = null;
					}
					
				}
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse){
					// A failure sends no broadcast and leaves the pull date unchanged, so the next
					// pull() asks for the same range again.
					mImAlreadWorking = null;
				}
			});
		}
    };
}
