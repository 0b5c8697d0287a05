package com.zaltedor.android.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The app's one SQLite database, shared by all threads.
 */
public class DatabaseUtil {

	private static SQLiteOpenHelper helper;

	public static void init(Context context, String dbName, int version,
			final DatabaseConfig config) {
		helper = new SQLiteOpenHelper(context, dbName, null, version) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				try {
					config.onCreate(db);
					config.onUpgrade(db);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				try {
					config.onUpgrade(db);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
	}

	/**
	 * Returns the open, writable database. Each call takes one reference that the caller's
	 * close() gives back, so one caller closing it never closes it under another thread.
	 */
	public static synchronized SQLiteDatabase getDatabaseInstance() throws DbException {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.acquireReference();
			return db;
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public static void closeResource(SQLiteDatabase db, SQLiteStatement stmt, Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
		if (stmt != null) {
			stmt.close();
		}
		if (db != null) {
			db.close();
		}
	}
}
