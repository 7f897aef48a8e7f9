/*
 * Stores workout records in a local SQLite table and reads them back as cursors, either one row
 * per record or one row of totals over a day, week or month. The constructor checks the isTablet
 * boolean resource: on a tablet it keeps the sportdata table in "database"; otherwise it switches
 * to the History table in app-device.db, which has other column names. open() must run before any
 * insert or query, because every method works through the mDatabase it sets. On non-tablet devices
 * each range query also filters by the ADSettings account and turns the millisecond StartTime into
 * text before comparing it.
 */
package com.cynovia.iconsoleplus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cynovia.iconsoleplusforphone.ADSettings;
import com.cynovia.iconsoleplusforphone.R;

public class ADDatabaseAdapter {
	/**
	 * Passed to the helper as the schema version. A file created at version 1 has no uploaded
	 * column, so onUpgrade adds it instead of rebuilding the table.
	 */
	private static final int DATABASE_VERSION = 2;
    /**
     * Tablet schema, also used by dropAllDatas to rebuild an empty table. date and start_time are
     * text, so range checks and ordering on them compare strings.
     */
    private static final String DATABASE_CREATE =
		        "create table sportdata (id integer primary key autoincrement, machine_type text, date text, "
		        + "start_time text,end_time text,time_minute text,time_second text,"
		        + "distance float,calories integer,avg_speed float, uploaded integer);";
	/**
	 * Used only when upgrading from version 1, so rows stored under the older schema are kept.
	 */
	private static final String DATABASE_ALTER= "ALTER TABLE sportdata ADD COLUMN uploaded integer";
	private static final String DATABASE_DROP = "DROP TABLE IF EXISTS sportdata";
	private final Context mCtx;	/*here context required to establish Connection with Activity*/
    /*define all Column Name*/
	public static String KEY_MACHINE_TYPE = "machine_type";
    public static String KEY_DATE = "date";
    public static String KEY_START_TIME = "start_time";
    public static String KEY_END_TIME = "end_time";
    public static String KEY_TIME_MINUTE = "time_minute";
    public static String KEY_TIME_SECOND = "time_second";
    public static String KEY_DISTANCE = "distance";
    public static String KEY_CALORIES = "calories";
    public static String KEY_AVG_SPEED = "avg_speed";
    public static String KEY_ROWID = "id";
    public static String KEY_COMMIT= "uploaded";
    /**
     * Read by the DatabaseHelper constructor. The helper is a single shared instance, so whatever
     * value this holds when getInstance first runs stays in use.
     */
    public static String DATABASE_NAME = "database";
    private static String DATABASE_TABLE = "sportdata";
    
    private SQLiteDatabase mDatabase;
    private DatabaseHelper mDatabaseHelper;
    
    /*here set context on ADDatabaseAdapter Initializing*/
    public ADDatabaseAdapter(Context ctx)
    {
    	this.mCtx = ctx;
    	// This resource decides which table, file and column names every later query uses.
    	boolean isTablet = ctx.getResources().getBoolean(R.bool.isTablet);
    	if (!isTablet) {
    		KEY_MACHINE_TYPE = "MachineType";
			KEY_DATE = "date";
			KEY_START_TIME = "StartTime";
			KEY_END_TIME = "EndTime";
			KEY_TIME_MINUTE = "Duration";
			KEY_TIME_SECOND = "time_second";
			KEY_DISTANCE = "Distance";
			KEY_CALORIES = "Calories";
			KEY_AVG_SPEED = "AverageSpeed";
			// On non-tablet devices the "row id" key names the Account column. The "KEY_ROWID = ?"
			// filters in the range queries therefore match the account, not a row number.
			KEY_ROWID = "Account";
		    KEY_COMMIT= "uploaded";
			DATABASE_NAME = "app-device.db";
			DATABASE_TABLE = "History";
		}
    }
    
    /*Open Database Connection */   
    public synchronized ADDatabaseAdapter open () throws SQLException
    {
        // The shared helper gives back the same writable database on each open. Every insert and
        // query below needs this to have run, because mDatabase is null before it.
        mDatabaseHelper = DatabaseHelper.getInstance(mCtx);
        mDatabase = mDatabaseHelper.getWritableDatabase();
        return this;
    }
    
    public SQLiteDatabase getDatabase(){
        return mDatabase;
    }
    
    /*Close Database Connection */
    public void close() 
    {
    	// The null check lets close run before open or twice. Clearing the field means open must
    	// be called again before further queries.
    	if (mDatabase != null) {
    		mDatabase.close();
    	}
    	mDatabase = null;
    }
    
    /*Create new entry into database */
    public long createSportData(String machine_type,String date, String start_time, String end_time,String time_minute,String time_second,float distance,int calories,float avg_speed)
    {
        // uploaded is never set here, so a new row starts with a null value and getNonCommitRows
        // will return it. insert returns the new row id, or -1 if the insert fails.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MACHINE_TYPE, machine_type);
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_START_TIME, start_time);
        initialValues.put(KEY_END_TIME, end_time);
        initialValues.put(KEY_TIME_MINUTE, time_minute);
        initialValues.put(KEY_TIME_SECOND, time_second);
        initialValues.put(KEY_DISTANCE, distance);
        initialValues.put(KEY_CALORIES, calories);
        initialValues.put(KEY_AVG_SPEED, avg_speed);
        return mDatabase.insert(DATABASE_TABLE, null, initialValues);
    }
    
    
    /*Get All Data From Database*/
   public Cursor getAllSportData() {
		// Rows are ordered by date, then start time, both ascending.
		return mDatabase.query(DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_MACHINE_TYPE,
				KEY_DATE, KEY_START_TIME,
				KEY_END_TIME, KEY_TIME_MINUTE,
				KEY_TIME_SECOND, KEY_DISTANCE,
				KEY_CALORIES, KEY_AVG_SPEED, KEY_COMMIT }, null, null, null,
				null, KEY_DATE+" asc"+", "+KEY_START_TIME+" asc");
	}
   /**
    * A null value counts as not uploaded, and so does any value other than 1. After updateAllRows,
    * this returns nothing until new rows are inserted.
    */
   public Cursor getNonCommitRows(){
	   return mDatabase.rawQuery("select * from sportdata where uploaded is null or uploaded <> 1", null);
   }
    
    /* date bounds and account are passed as bound arguments, not concatenated into the SQL */
    public Cursor getMonthData(String year, String month){
    	int temp = Integer.parseInt(month) + 1;
    	int yearNum = Integer.parseInt(year);
    	if(temp > 12) {
    		yearNum = yearNum+1;
    	}
    	String sqlstr ="SELECT AVG("+KEY_AVG_SPEED+"),SUM("+KEY_DISTANCE+"),SUM("+KEY_CALORIES+"),SUM("+KEY_TIME_MINUTE+")"+" FROM (SELECT "+KEY_AVG_SPEED+","+
				KEY_DISTANCE+","+KEY_CALORIES+","+KEY_TIME_MINUTE +" ,date from "+DATABASE_TABLE +
    	" WHERE date"+" BETWEEN ? AND ?   )";
    	// Dates compare as text, so month must have the same zero padding as the stored dates. For
    	// example, year "2014" and month "03" give "2014/03/01" to "2014/03/31 23:59:59".
    	String[] args = new String[] { year+"/"+month+"/01", year+"/"+month+"/31 23:59:59" };
    	// On non-tablet devices StartTime holds milliseconds. Dividing by 1000 and applying
    	// 'unixepoch' formats it as UTC text in the same pattern as the bounds. For example,
    	// 1394000000000 becomes "2014/03/05 06:13:20". SQLite accepts the StartTimeA alias in the
    	// WHERE clause of the same SELECT.
    	boolean isTablet = mCtx.getResources().getBoolean(R.bool.isTablet);
    	if (!isTablet) {
			sqlstr = "SELECT AVG(" + KEY_AVG_SPEED + ")," + "SUM("
					+ KEY_DISTANCE + ")," + "SUM(" + KEY_CALORIES + ")," + "SUM("
					+ KEY_TIME_MINUTE + ")" + " FROM (SELECT " + KEY_AVG_SPEED + ","
					+ KEY_DISTANCE + "," + KEY_CALORIES + ","
					+ KEY_ROWID + "," + KEY_TIME_MINUTE
					+ ", strftime('%Y/%m/%d %H:%M:%S', StartTime / 1000, 'unixepoch') as StartTimeA" + " from "
					+ DATABASE_TABLE + " WHERE "
					+ " " + KEY_ROWID + " = ?"
					+ " AND (  StartTimeA BETWEEN ? AND ?)   )";
			// The account comes first because its placeholder appears before the two date
			// placeholders in the SQL.
			args = new String[] { String.valueOf(ADSettings.getInstance().getAccount()),
					year + "/" + month + "/01", year + "/" + month + "/31 23:59:59" };
		}
    	
    	Log.e("sqlstr", sqlstr);
		return mDatabase.rawQuery(sqlstr, args);
    	
    }
    
    /**
     * Returns one row per record in the month. The tablet branch includes time_second, uploaded
     * and date. The non-tablet branch leaves those out and adds StartTimeA, so the column
     * positions differ between the two, and calories appears twice in both.
     */
    public Cursor getMonthDataList(String year, String month){
    	int temp = Integer.parseInt(month) + 1;
    	int yearNum = Integer.parseInt(year);
    	if(temp > 12) {
    		yearNum = yearNum+1;
    	}

    	String sqlstr ="SELECT "+KEY_ROWID+","+KEY_MACHINE_TYPE+","+KEY_START_TIME+","+KEY_END_TIME+","
    			+KEY_TIME_MINUTE+","+KEY_CALORIES+","+KEY_TIME_SECOND+","
				+KEY_DISTANCE+","+KEY_CALORIES+","+KEY_AVG_SPEED
				+","+KEY_COMMIT+", date from "+DATABASE_TABLE +
    	" WHERE date"+" BETWEEN ? AND ?   ";
    	String[] args = new String[] { year+"/"+month+"/01", year+"/"+month+"/31 23:59:59" };
    	boolean isTablet = mCtx.getResources().getBoolean(R.bool.isTablet);
    	if (!isTablet) {
    		sqlstr = "SELECT "+KEY_ROWID+","+KEY_MACHINE_TYPE+","+KEY_START_TIME+","+KEY_END_TIME+","
        			+KEY_TIME_MINUTE+","+KEY_CALORIES+","
    				+KEY_DISTANCE+","+KEY_CALORIES+","+KEY_AVG_SPEED
    				+", strftime('%Y/%m/%d %H:%M:%S', StartTime / 1000, 'unixepoch') as StartTimeA"
    				+" from "+ DATABASE_TABLE +
        			" WHERE "+" "+KEY_ROWID+" = ?"+
        			" AND (  StartTimeA"+" BETWEEN ? " +
        					"AND ?)   ";
    		args = new String[] { String.valueOf(ADSettings.getInstance().getAccount()),
    				year+"/"+month+"/01", year+"/"+month+"/31 23:59:59" };
		}

		Log.e("sqlstr", sqlstr);
        return  mDatabase.rawQuery(sqlstr, args);
    }
    
    /**
     * Both bounds are bound exactly as passed. A bare end date such as "2014/03/07" sorts before
     * "2014/03/07 10:00", so callers must include a time part to cover the whole last day.
     */
    public Cursor getWeekData(String startDate, String endDate){

    	String sqlstr ="SELECT AVG("+KEY_AVG_SPEED+") ,SUM("+KEY_DISTANCE+"),SUM("+KEY_CALORIES+")"+" ,SUM("+KEY_TIME_MINUTE+") FROM " +
    			"(SELECT "+KEY_AVG_SPEED+","+KEY_DISTANCE+","+KEY_CALORIES+","+KEY_TIME_MINUTE +" ,date from "+DATABASE_TABLE +
    	" WHERE date"+" BETWEEN ? AND ?  )";
    	String[] args = new String[] { String.valueOf(startDate), String.valueOf(endDate) };
    	boolean isTablet = mCtx.getResources().getBoolean(R.bool.isTablet);
    	if (!isTablet) {
			sqlstr = "SELECT AVG(" + KEY_AVG_SPEED + ")," + "SUM("
					+ KEY_DISTANCE + ")," + "SUM(" + KEY_CALORIES + ")," + "SUM("
					+ KEY_TIME_MINUTE + ")" + " FROM (SELECT " + KEY_AVG_SPEED + ","
					+ KEY_DISTANCE + "," + KEY_CALORIES + ","
					+ KEY_ROWID + "," + KEY_TIME_MINUTE
					+ ", strftime('%Y/%m/%d %H:%M:%S', StartTime / 1000, 'unixepoch') as StartTimeA"
					+ " from "+ DATABASE_TABLE + " WHERE "
					+ " " + KEY_ROWID + " = ?" + " AND (  StartTimeA BETWEEN ?"
					+ " AND ?)   )";
			args = new String[] { String.valueOf(ADSettings.getInstance().getAccount()),
					String.valueOf(startDate), String.valueOf(endDate) };
		}
    	
    	Log.e("sqlstr", sqlstr);
        return  mDatabase.rawQuery(sqlstr, args);
    }
    
    /**
     * Returns the per-record rows for the week, with the same column layouts as getMonthDataList.
     */
    public Cursor getWeekDatalist(String startDate, String endDate){
    	
    	String sqlstr ="SELECT "+KEY_ROWID+","+KEY_MACHINE_TYPE+","+KEY_START_TIME+","+KEY_END_TIME+","
    			+KEY_TIME_MINUTE+","+KEY_CALORIES+","+KEY_TIME_SECOND+","
				+KEY_DISTANCE+","+KEY_CALORIES+","+KEY_AVG_SPEED
				+","+KEY_COMMIT+", date from "+DATABASE_TABLE +
    	" WHERE date"+" BETWEEN ? AND ?";
    	String[] args = new String[] { String.valueOf(startDate), String.valueOf(endDate) };
    	boolean isTablet = mCtx.getResources().getBoolean(R.bool.isTablet);
    	if (!isTablet) {
			sqlstr = "SELECT "+KEY_ROWID+","+KEY_MACHINE_TYPE+","+KEY_START_TIME+","+KEY_END_TIME+","
					+KEY_TIME_MINUTE+","+KEY_CALORIES+","
					+KEY_DISTANCE+","+KEY_CALORIES+","+KEY_AVG_SPEED
					+", strftime('%Y/%m/%d %H:%M:%S', StartTime / 1000, 'unixepoch') as StartTimeA"
					+" from "+ DATABASE_TABLE +
					" WHERE "+" "+KEY_ROWID+" = ?"+
					" AND (  StartTimeA"+" BETWEEN ? " +
							"AND ?)   ";
			args = new String[] { String.valueOf(ADSettings.getInstance().getAccount()),
					String.valueOf(startDate), String.valueOf(endDate) };
		}
    	
    	Log.e("sqlstr", sqlstr);
        return  mDatabase.rawQuery(sqlstr, args);
    }
    
    /**
     * The range covers the whole day of startDate. For example, "2014/03/05" gives "2014/03/05" to
     * "2014/03/05 23:59:59".
     */
    public Cursor getDayData(String startDate, String endDate){
    	String sqlstr ="SELECT AVG("+KEY_AVG_SPEED+") ,SUM("+KEY_DISTANCE+"),SUM("+KEY_CALORIES+")"+" ,SUM("+KEY_TIME_MINUTE+") FROM " +
    			"(SELECT "+KEY_AVG_SPEED+","+KEY_DISTANCE+","+KEY_CALORIES+","+KEY_TIME_MINUTE +" ,date from "+DATABASE_TABLE +
    	" WHERE date"+" BETWEEN ? AND ?  )";
    	String[] args = new String[] { String.valueOf(startDate), startDate+" 23:59:59" };
    	boolean isTablet = mCtx.getResources().getBoolean(R.bool.isTablet);
    	if (!isTablet) {
			sqlstr = "SELECT AVG(" + KEY_AVG_SPEED + ")," + "SUM("
					+ KEY_DISTANCE + ")," + "SUM(" + KEY_CALORIES + ")," + "SUM("
					+ KEY_TIME_MINUTE + ")" + " FROM (SELECT " + KEY_AVG_SPEED + ","
					+ KEY_DISTANCE + "," + KEY_CALORIES + ","
					+ KEY_ROWID + "," + KEY_TIME_MINUTE
					+ ", strftime('%Y/%m/%d %H:%M:%S', StartTime / 1000, 'unixepoch') as StartTimeA"
					+ " from "+ DATABASE_TABLE + " WHERE "
					+ " " + KEY_ROWID + " = ?" + " AND (  StartTimeA"
					+ " BETWEEN ?"
					+ " AND ?)   )";
			args = new String[] { String.valueOf(ADSettings.getInstance().getAccount()),
					String.valueOf(startDate), startDate + " 23:59:59" };
		}
      	Log.e("sqlstr", sqlstr);
        return  mDatabase.rawQuery(sqlstr, args);
    }
    
    /**
     * Returns the per-record rows for the day of startDate, with the same column layouts as the
     * month and week lists.
     */
    public Cursor getDayDatalist(String startDate, String endDate){
    	String sqlstr ="SELECT "+KEY_ROWID+","+KEY_MACHINE_TYPE+","+KEY_START_TIME+","+KEY_END_TIME+","
    			+KEY_TIME_MINUTE+","+KEY_CALORIES+","+KEY_TIME_SECOND+","
				+KEY_DISTANCE+","+KEY_CALORIES+","+KEY_AVG_SPEED
				+","+KEY_COMMIT+", date from "+DATABASE_TABLE +
    	" WHERE date"+" BETWEEN ? AND ?  ";
    	String[] args = new String[] { String.valueOf(startDate), startDate+" 23:59:59" };
    	boolean isTablet = mCtx.getResources().getBoolean(R.bool.isTablet);
    	if (!isTablet) {
			sqlstr ="SELECT "+KEY_ROWID+","+KEY_MACHINE_TYPE+","+KEY_START_TIME+","+KEY_END_TIME+","
					+KEY_TIME_MINUTE+","+KEY_CALORIES+","
					+KEY_DISTANCE+","+KEY_CALORIES+","+KEY_AVG_SPEED
					+", strftime('%Y/%m/%d %H:%M:%S', StartTime / 1000, 'unixepoch') as StartTimeA"
					+" from "+ DATABASE_TABLE +
					" WHERE "+" "+KEY_ROWID+" = ?"+
					" AND (  StartTimeA"+" BETWEEN ? " +
							"AND ?)   ";
			args = new String[] { String.valueOf(ADSettings.getInstance().getAccount()),
					String.valueOf(startDate), startDate+" 23:59:59" };
		}

		Log.e("sqlstr", sqlstr);
        return  mDatabase.rawQuery(sqlstr, args);
    }
    
    /**
     * Marks every row as uploaded, whatever was actually sent. This empties the result of
     * getNonCommitRows.
     */
    public void updateAllRows(){
    	mDatabase.execSQL("update sportdata set uploaded=1");
    }
    
    /**
     * Orders by start_time text, newest first, and keeps only one row. An empty table gives an
     * empty cursor.
     */
    public Cursor getLastRecord(){
    	return mDatabase.rawQuery("SELECT * FROM sportdata ORDER BY start_time DESC limit 1", null);
    }

    /**
     * Deletes every stored row and recreates sportdata with the tablet schema.
     */
    public void dropAllDatas() {
    	mDatabase.execSQL("DROP TABLE IF EXISTS sportdata");
    	mDatabase.execSQL(DATABASE_CREATE);
    }
    /*PRIVATE CLASS ---> DatabaseHelper - extends SQLiteOpenHelper*/
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * A single helper for the process, built with the first context passed to getInstance.
         * Later calls reuse it and ignore their own context.
         */
        private static DatabaseHelper helper;
        public synchronized static DatabaseHelper getInstance(Context context)
        {
            if(helper == null){
                helper = new DatabaseHelper(context);
            }
            return helper;
        }

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
               // Only a version-1 file keeps its data. Any other old version drops the table and
               // recreates it empty.
               if (oldVersion == 1){
            	   db.execSQL(DATABASE_ALTER);
               }else{
	               db.execSQL(DATABASE_DROP); /*Drop Table*/
	               onCreate(db);    
               }
            }
        }
    }
