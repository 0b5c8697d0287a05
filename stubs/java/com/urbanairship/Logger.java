// Stand-in for Urban Airship's Logger (pre-4.0): a log level and error() writing to the app log.
package com.urbanairship;

import android.util.Log;

public class Logger {

	public static int logLevel = Log.ERROR;

	public static void error(String message) {
		if (logLevel <= Log.ERROR) {
			Log.e("UALib", String.valueOf(message));
		}
	}
}
