// Stand-in for Google Analytics v3's Tracker: keeps the fields set on it and writes each hit to
// the app's log only; nothing leaves the device.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final Map<String, String> fields = new HashMap<String, String>();

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		Log.d("Tracker", "hit " + hit);
	}
}
