/*
 * Uploads the current account's workout history rows that are still marked as not uploaded, then
 * marks them uploaded once the server reports success. push posts a runnable to a Handler. The
 * runnable reads the History table, builds one JSON object per row, and hands the array to the
 * shared ADSession's pushSportData. The start times of the rows that went into the array are kept,
 * so the success callback can flag exactly those rows, matched by account and start time. No row
 * is flagged unless the reply carries success true.
 */
package com.cynovia.iconsoleplusforphone.adapi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.cynovia.cyapi.ADFunction;
import com.cynovia.iconsoleplus.ADApplication;
import com.cynovia.iconsoleplusforphone.ADSQLiteOpenHelper;
import com.cynovia.iconsoleplusforphone.ADSettings;
import com.cynovia.iconsoleplusforphone.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADPushWorkoutToIConsole {
	
	// for singleton
  	private static ADPushWorkoutToIConsole SHARED_INSTANCE = null;
  	
  	/**
  	 * members
  	 */
  	Context mContext = null;

  	/**
  	 * methods
  	 */
	public ADPushWorkoutToIConsole(Context context) {
		super();
		mContext = context;	
	}
	
	/**
	 * Returns the single instance, building it on the first call with the given context.
	 */
	public static ADPushWorkoutToIConsole sharedSession(Context context)
	{
		synchronized (context)
        {
			if (SHARED_INSTANCE == null)
			{
				SHARED_INSTANCE = new ADPushWorkoutToIConsole(context);
			}
        }
		return SHARED_INSTANCE;
	}
	
	/**
	 * Handler() binds to the calling thread's Looper, so that thread must have one; the query and
	 * JSON building run there later, not inside this call.
	 */
	public synchronized void push(){
		Handler h = new Handler();
		h.post(mPushRunnable);
	}
	
	// uploads all workouts of the current account that are not yet uploaded
	private Runnable mPushRunnable = new  Runnable() {			
			public void run() {
								
				ADSQLiteOpenHelper dbhlper = ADSQLiteOpenHelper.getInstance(ADApplication.getAppContext());
				SQLiteDatabase db = dbhlper.getWritableDatabase();
				// Rows come oldest first, and the account from settings is bound as a query
				// parameter.
				Cursor cursor = db.rawQuery("SELECT Distance, StartTime, EndTime, Duration, Calories, AverageSpeed, MachineType " +
						"FROM History " + "WHERE Account = ? AND Uploaded = 0 ORDER BY StartTime",  new String[]{ADSettings.getInstance().getAccount()});
				JSONArray sportDatas = new JSONArray();
				// Holds the start times of rows added to the array; these identify the rows to
				// flag once the server accepts them.
				final ArrayList<Long> sentStartTimes = new ArrayList<Long>();
				String appName = mContext.getString(R.string.app_name_for_api);
				while(cursor.moveToNext())
				{
					float distance = cursor.getFloat(0);
					long startTimeMilliseconds = cursor.getLong(1);
					long endTimeMilliseconds = cursor.getLong(2);
					long duration = cursor.getLong(3);
					int calories = cursor.getInt(4);
					float averageSpeed = cursor.getFloat(5);
					int machineType = cursor.getInt(6);
					
					// Formats in GMT, so a start time of 0 ms becomes "1970-01-01 00:00:00"
					// whatever the device's time zone.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
					df.setTimeZone(TimeZone.getTimeZone("GMT"));
					String startTime = df.format(new Date(startTimeMilliseconds));
					
					// The stored Duration value is sent unchanged under durationSecond.
					long durationSecond = duration;
					JSONObject sportData = new JSONObject();
					try {
						sportData.put("app", appName);
						// Numbers are sent as strings, so a distance of 1.5f is sent as "1.5" and
						// machine type 3 as "3".
						sportData.put("mType", String.valueOf(machineType));
						sportData.put("startTime", startTime);
						sportData.put("durationSecond", String.valueOf(durationSecond));
						sportData.put("distance", String.valueOf(distance));
						sportData.put("calories", String.valueOf(calories));
						sportData.put("avgSpeed", String.valueOf(averageSpeed));
						// ClientID and MeterID are parsed as bytes and sent as hex text from
						// ADFunction.ByteToHexString; Byte.parseByte throws NumberFormatException
						// for text outside -128..127, and only JSONException is caught here.
						String bCId = ADFunction.ByteToHexString(Byte.parseByte(ADFunction.ClientID)) ;
						String bMId = ADFunction.ByteToHexString(Byte.parseByte(ADFunction.MeterID));
						sportData.put("ClientID",  bCId);
						sportData.put("MeterID",  bMId);
						sportData.put("iApp","1");
						// The start time is recorded only after every put has succeeded, so a row
						// whose JSON failed is neither sent nor flagged.
						sentStartTimes.add(startTimeMilliseconds);
						sportDatas.put(sportData);					
					} catch (JSONException e)
					{
					}
				} // while
				// Cursor and database are closed before the request, because the reply arrives
				// later in a callback.
				cursor.close();
				db.close();
				
				// With no pending rows, no request is made.
				if(sportDatas.length() != 0)
				{
					ADSession.sharedSession(mContext).pushSportData(sportDatas, new ADSession.ResponseCallback() {
						
						public void call(ADSession session, JSONObject response) {
							try {
								// getBoolean throws when "success" is missing; the catch below
								// logs it, and no row is flagged.
								boolean success = response.getBoolean("success");
								if(success)
								{
									// A new helper opens a fresh connection, because the one used
									// for the query was closed.
									ADSQLiteOpenHelper dbhlper = new ADSQLiteOpenHelper(mContext);	
									SQLiteDatabase db = dbhlper.getWritableDatabase();
									
									for (Long sentStartTime : sentStartTimes) {
										// The account is read again here, so rows are matched
										// against the account that is current when the reply
										// arrives.
										db.execSQL("UPDATE History SET Uploaded = 1 WHERE Account = ? AND StartTime = ?", new Object[]{ADSettings.getInstance().getAccount(), sentStartTime});
									}
									db.close();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		};	

}
