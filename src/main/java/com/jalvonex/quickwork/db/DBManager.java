/*
 * Keeps one process-wide DataBaseHelper for QuickWork.db and hands out its writable database to
 * every caller.
 */
package com.jalvonex.quickwork.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库管理：整个应用共用一个DataBaseHelper
 */
public class DBManager {

	private static final String DB_NAME = "QuickWork.db";
	/**
	 * DataBaseHelper imports the legacy file under getBasePath()/database/ only while this is 9 or
	 * lower.
	 */
	private static final int DB_VERSION = 9;
	private static DBManager dbManager = null;
	private DataBaseHelper dataBaseHelper;

	private DBManager(Context context) {
		dataBaseHelper = new DataBaseHelper(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * synchronized makes concurrent first calls build a single instance; only the application
	 * context is kept, so no Activity is held by the static field.
	 */
	public static synchronized DBManager create(Context context) {
		if (dbManager == null) {
			dbManager = new DBManager(context.getApplicationContext());
		}
		return dbManager;
	}

	public SQLiteDatabase getDatabase() {
		// Each template call comes through here rather than caching the database object.
		return dataBaseHelper.getWritableDatabase();
	}
}
