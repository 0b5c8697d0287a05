package com.zaltedor.android.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema steps for DatabaseUtil. A new install runs onCreate and then onUpgrade; a version change
 * runs onUpgrade alone.
 */
public interface DatabaseConfig {

	void onCreate(SQLiteDatabase db) throws Exception;

	void onUpgrade(SQLiteDatabase db) throws Exception;
}
