package com.zaltedor.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file. Every putValue is applied at once, so reads see it straight
 * away; save() then writes the file before it returns.
 */
public class SharedPreferenceUtil {

	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;

	public static void init(Context context) {
		preferences = context.getSharedPreferences("app_preferences",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public static void putValue(String key, String value) {
		editor.putString(key, value).apply();
	}

	public static void putValue(String key, boolean value) {
		editor.putBoolean(key, value).apply();
	}

	/**
	 * Stored as a String, the only type that is read back besides booleans.
	 */
	public static void putValue(String key, int value) {
		editor.putString(key, String.valueOf(value)).apply();
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public static void save() {
		editor.commit();
	}
}
