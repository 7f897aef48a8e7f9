/*
 * Holds the table name, column names and SQL statements for a History table of workout records,
 * one row per account, start time and end time. CREATE_SQL is built from the same constants as the
 * column names, so renaming a constant changes both the schema and every query built from it.
 */
package com.cynovia.iconsoleplus.baidu;

import android.provider.BaseColumns;

/**
 * Defines the history table schema
 */
public abstract class ADHistoryEntry implements BaseColumns {

	public static final String TABLE_NAME = "History";

	public static final String COLUMN_NAME_ACCOUNT = "Account";
	public static final String COLUMN_NAME_DISTANCE = "Distance";
	public static final String COLUMN_NAME_START_TIME = "StartTime";
	public static final String COLUMN_NAME_END_TIME = "EndTime";
	public static final String COLUMN_NAME_DURATION = "Duration";
	public static final String COLUMN_NAME_CALORIES = "Calories";
	public static final String COLUMN_NAME_AVERAGE_SPEED = "AverageSpeed";
	public static final String COLUMN_NAME_MACHINE_TYPE = "MachineType";
	public static final String COLUMN_NAME_UPLOADED = "Uploaded";

	/**
	 * IF NOT EXISTS lets this statement run on an existing database without failing. The
	 * three-column primary key rejects a second row with the same account, start time and end
	 * time.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_NAME_ACCOUNT + " VARCHAR NOT NULL , " + COLUMN_NAME_DISTANCE
			+ " FLOAT NOT NULL , " + COLUMN_NAME_START_TIME + " DOUBLE NOT NULL ," + COLUMN_NAME_END_TIME + " DOUBLE NOT NULL , " + COLUMN_NAME_DURATION
			+ " INTEGER NOT NULL, " + COLUMN_NAME_CALORIES + " INTEGER NOT NULL , " + COLUMN_NAME_AVERAGE_SPEED + " FLOAT NOT NULL , "
			+ COLUMN_NAME_MACHINE_TYPE + " INTEGER NOT NULL , " + COLUMN_NAME_UPLOADED + " BOOL NOT NULL ," +
			"PRIMARY KEY (" + COLUMN_NAME_ACCOUNT + ", " + COLUMN_NAME_START_TIME + ", " + COLUMN_NAME_END_TIME +
			"))";
	
	/**
	 * IF EXISTS keeps the drop from failing when the table is absent; running it and then
	 * CREATE_SQL rebuilds an empty table.
	 */
	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
