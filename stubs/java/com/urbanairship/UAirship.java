// Stand-in for Urban Airship's UAirship (pre-4.0): takeOff keeps the application and options so
// the PushManager stand-in can reach the app. No network.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {

	private static UAirship sharedAirship;

	private final Application application;
	private final AirshipConfigOptions options;

	private UAirship(Application application, AirshipConfigOptions options) {
		this.application = application;
		this.options = options;
	}

	public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
		sharedAirship = new UAirship(application, options);
	}

	public static synchronized UAirship shared() {
		return sharedAirship;
	}

	public Context getApplicationContext() {
		return application;
	}
}
