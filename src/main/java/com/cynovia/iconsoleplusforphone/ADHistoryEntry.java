/*
 * Names the History table and its columns and holds the SQL text that creates and drops it.
 * Implementing BaseColumns also brings in the _ID and _COUNT names.
 */
package com.cynovia.iconsoleplusforphone;

import android.provider.BaseColumns;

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
     * The primary key is the triple Account, StartTime, EndTime, so a second row with the same
     * three values conflicts. Every column is NOT NULL with no default, so each insert must supply
     * all nine. IF NOT EXISTS lets this run without error when the table already exists.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " +
            ADHistoryEntry.TABLE_NAME + " (" +
            ADHistoryEntry.COLUMN_NAME_ACCOUNT + " VARCHAR NOT NULL , " +
            ADHistoryEntry.COLUMN_NAME_DISTANCE + " FLOAT NOT NULL , " +
            ADHistoryEntry.COLUMN_NAME_START_TIME + " DOUBLE NOT NULL ," +
            ADHistoryEntry.COLUMN_NAME_END_TIME + " DOUBLE NOT NULL , " +
            ADHistoryEntry.COLUMN_NAME_DURATION + " INTEGER NOT NULL, " +
            ADHistoryEntry.COLUMN_NAME_CALORIES + " INTEGER NOT NULL , " +
            ADHistoryEntry.COLUMN_NAME_AVERAGE_SPEED + " FLOAT NOT NULL , " +
            ADHistoryEntry.COLUMN_NAME_MACHINE_TYPE + " INTEGER NOT NULL , " +
            ADHistoryEntry.COLUMN_NAME_UPLOADED + " BOOL NOT NULL ," +
            "PRIMARY KEY (" + ADHistoryEntry.COLUMN_NAME_ACCOUNT + ", " + ADHistoryEntry.COLUMN_NAME_START_TIME + ", " + ADHistoryEntry.COLUMN_NAME_END_TIME + "))";

    /**
     * IF EXISTS lets this run without error when the table is absent; running DROP_SQL and then
     * CREATE_SQL leaves an empty table.
     */
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + ADHistoryEntry.TABLE_NAME;
}
