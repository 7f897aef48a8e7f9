package com.cynovia.iconsoleplusforphone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the phone's workout database "app-device.db", which holds the History table described by
 * ADHistoryEntry. The workout pages, the maps, the history list and the push/pull calls write and
 * read their rows through getWritableDatabase()/getReadableDatabase().
 * <p>
 * com.cynovia.iconsoleplus.ADDatabaseAdapter opens the same file on a phone with version 2, so
 * this helper uses version 2 as well. The file may already have been created by that adapter
 * (with its own table only), so the History table is also created when an existing file is opened.
 */
public class ADSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "app-device.db";
	private static final int DATABASE_VERSION = 2;

	private static ADSQLiteOpenHelper sInstance = null;

	/**
	 * The one helper shared by the pages. Every caller passes the application context.
	 */
	public static synchronized ADSQLiteOpenHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ADSQLiteOpenHelper(context);
		}
		return sInstance;
	}

	public ADSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ADHistoryEntry.CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rows are kept: CREATE_SQL only adds the table when it is not there yet.
		db.execSQL(ADHistoryEntry.CREATE_SQL);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// A file first created by ADDatabaseAdapter has no History table.
		db.execSQL(ADHistoryEntry.CREATE_SQL);
	}
}
