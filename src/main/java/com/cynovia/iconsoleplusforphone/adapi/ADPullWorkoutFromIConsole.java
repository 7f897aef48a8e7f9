/*
 * Downloads workouts from the server into the local History table incrementally. pull stores the
 * callback and posts a runnable, which checks connectivity and, on a first sync (stored create
 * time 0), deletes the account's uploaded rows. It then requests data newer than the last create
 * time and inserts each element not already present within a one-second window. Each insert
 * advances the watermark kept in this class's own preferences file, and claerWorkout empties
 * History and resets that watermark so the next pull starts over.
 */
package com.cynovia.iconsoleplusforphone.adapi;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplusforphone.ADSQLiteOpenHelper;
import com.cynovia.iconsoleplusforphone.ADSettings;
import com.cynovia.iconsoleplusforphone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADPullWorkoutFromIConsole {

	private static ADPullWorkoutFromIConsole SHARED_INSTANCE = null;

	/**
	 * Holds only the lastCreateTimeMilliseconds watermark, where 0 means nothing has been
	 * downloaded yet.
	 */
	private SharedPreferences mSharedPreferences = null;

	private ADSession.ResponseCallback mCallback = null;

	Context mContext = null;

	public ADPullWorkoutFromIConsole(Context context) {
		mContext = context;
		// Preferences come from the application context whatever context is passed in.
		mSharedPreferences = ADApplication.getAppContext().getSharedPreferences("com.cynovia.iconsoleplusforphone.preference.ADPullWorkoutFromIConsole", Context.MODE_PRIVATE);
	}

	public static ADPullWorkoutFromIConsole sharedSession(Context context) {
		synchronized (context) {
			if (SHARED_INSTANCE == null) {
				SHARED_INSTANCE = new ADPullWorkoutFromIConsole(context);
			}
		}
		return SHARED_INSTANCE;
	}

	private long getLastCreateTimeMilliseconds() {
		return mSharedPreferences.getLong("lastCreateTimeMilliseconds", 0);
	}

	private void setLastCreateTimeMilliseconds(long milliseconds) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong("lastCreateTimeMilliseconds", milliseconds);
		editor.commit();
	}

	/**
	 * The callback is stored in a field; a second pull before the runnable runs replaces it.
	 */
	public synchronized void pull(ADSession.ResponseCallback callback) {

		mCallback = callback;

		Handler handler = new Handler();
		handler.post(mPushRunnable);
	}

	private Runnable mPushRunnable = new Runnable() {
		@Override
		public void run() {

			// Offline, the callback gets a failure reply and no request is made.
			boolean isConnectionAvailable = ADSession.sharedSession(mContext).isConnectionAvailable();
			if (!isConnectionAvailable) {
				if (mCallback != null) {
					JSONObject object = new JSONObject();
					try {
						object.put("success", false);
						object.put("message", "Connection is unavailable.");
					} catch (JSONException e) {
					}
					mCallback.call(ADSession.sharedSession(mContext), object);
				}
			} else {
				
				long lastCreateTimeMilliseconds = getLastCreateTimeMilliseconds();
				// A full download is coming, so rows already uploaded for this account are dropped
				// first to avoid duplicates, while rows with Uploaded not 1 stay.
				if(lastCreateTimeMilliseconds == 0){
					ADSQLiteOpenHelper sqliteOpenHelper = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext());
					SQLiteDatabase database = sqliteOpenHelper.getWritableDatabase();
					
					database.execSQL("DELETE FROM History WHERE Uploaded = 1 AND Account = ?", new String[]{ADSettings.getInstance().getAccount()});
					
					database.close();
				}
				
				Date createTime = null;
				// 上一次新增数据的时间 0代表全部新增
				if(lastCreateTimeMilliseconds != 0){
					createTime = new Date(lastCreateTimeMilliseconds);
				}
				String appName = mContext.getString(R.string.app_name_for_api);
				ADSession.sharedSession(mContext).pulllSportData(appName, -1, 0, createTime, new ADSession.ResponseCallback() {
					@Override
					public void call(ADSession session, JSONObject response) {

						try {
							Log.e("123", "789" + response.toString());

							// A reply without "success" throws here; the catch below then lets the
							// callback still run.
							boolean success = response.getBoolean("success");
							if (success) {

								JSONObject result = response.getJSONObject("result");
								if (result != null) {
									JSONArray elements = result.getJSONArray("elements");
									if (elements.length() > 0) {

										ADSQLiteOpenHelper sqliteOpenHelper = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext());
										SQLiteDatabase database = sqliteOpenHelper.getWritableDatabase();

										for (int i = 0; i < elements.length(); i++) {

											JSONObject item = elements.getJSONObject(i);

											if (item != null) {
												int mType = item.getInt("mType");
												String startTimeStrig = item.getString("startTime");
												Date startDate = getDateFromGMTString(startTimeStrig);
												long startTimeMilliseconds = startDate.getTime();

												int durationSecond = item.getInt("durationSecond");
												// Example: a start of 1000000 ms with 1800 s gives
												// an end of 1000000 + 1800000 = 2800000 ms.
												long endTimeMilliseconds = startTimeMilliseconds + durationSecond * 1000;

												float distance = (float) item.getDouble("distance");
												int calories = item.getInt("calories");

												float avgSpeed = (float) item.getDouble("avgSpeed");

												String createTimeStrig = item.getString("createTime");
												Date createTime = getDateFromGMTString(createTimeStrig);
												long createTimeMilliseconds = createTime.getTime();

												// The watermark is re-read for every element, so
												// once an element advances it, later elements with
												// an earlier createTime are skipped; an equal
												// createTime is processed again, with the duplicate
												// check guarding it.
												if (createTimeMilliseconds >= getLastCreateTimeMilliseconds()) {

													ADSettings settings = ADSettings.getInstance();
													ContentValues contentValues = new ContentValues();
													String account = settings.getAccount();
													contentValues.put("Account", account);
													contentValues.put("Distance", distance);
													contentValues.put("StartTime", startTimeMilliseconds);
													contentValues.put("EndTime", endTimeMilliseconds);
													contentValues.put("Duration", durationSecond);
													contentValues.put("Calories", calories);
													contentValues.put("AverageSpeed", avgSpeed);
													contentValues.put("MachineType", mType);
													// Server times have second resolution, so the
													// duplicate check looks at StartTime in [start,
													// start + 1000); e.g. 1000000 checks 1000000 to
													// 1000999.
													contentValues.put("Uploaded", true);
													// a workout pushed from this phone is here already, with its milliseconds
													if (DatabaseUtils.queryNumEntries(database, "History", "Account = ? AND StartTime >= ? AND StartTime < ?",
															new String[] { account, String.valueOf(startTimeMilliseconds), String.valueOf(startTimeMilliseconds + 1000) }) == 0)
														database.insert("History", null, contentValues);

													// 本次解析了更多的新数据
													setLastCreateTimeMilliseconds(createTimeMilliseconds);
												}

											}
										}

										database.close();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Runs for every reply, including failures and replies that failed to
						// parse, and passes the raw response on.
						if (mCallback != null) {
							mCallback.call(session, response);
						}

					}
				});
			}

		}
	};

	/**
	 * Returns null for a null or unparseable string, e.g. "1970-01-01 00:00:01" gives 1000 ms; a
	 * new formatter is made on each call because SimpleDateFormat keeps internal state.
	 */
	private Date getDateFromGMTString(String gmtString) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = null;
		if (gmtString != null) {
			try {
				date = simpleDateFormat.parse(gmtString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	
	/**
	 * Removes every History row for all accounts, uploaded or not, then resets the watermark so
	 * the next pull downloads everything again.
	 */
	public void claerWorkout(){
		ADSQLiteOpenHelper sqliteOpenHelper = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext());
		SQLiteDatabase database = sqliteOpenHelper.getWritableDatabase();

		database.execSQL("DELETE FROM History");

		database.close();
		setLastCreateTimeMilliseconds(0);
	}
}
