// Stand-in for Urban Airship's PushManager (pre-4.0): registers the device with a generated id
// (an APID kept in the stand-in's own preferences) and hands registration and pushes to the app's
// receiver as explicit broadcasts. deliverPush(...) is how a push arrives, openNotification(...) is
// the user opening its notification; getAPID() reads the id.
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.urbanairship.UAirship;

import java.util.Map;
import java.util.UUID;

public class PushManager {

	public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String EXTRA_APID = "com.urbanairship.push.APID";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	public static final String EXTRA_PUSH_ID = "com.urbanairship.push.PUSH_ID";

	private static final String PREFS_NAME = "com.urbanairship.push.standin";
	private static final String KEY_APID = "apid";

	private static final PushManager instance = new PushManager();

	private CustomPushNotificationBuilder notificationBuilder;
	private Class<?> intentReceiver;

	private PushManager() {
	}

	public static PushManager shared() {
		return instance;
	}

	public void setNotificationBuilder(CustomPushNotificationBuilder builder) {
		notificationBuilder = builder;
	}

	public void setIntentReceiver(Class<?> receiver) {
		intentReceiver = receiver;
	}

	/**
	 * Makes an APID on first use, keeps it, and tells the receiver that registration finished.
	 */
	public static void enablePush() {
		SharedPreferences prefs = preferences();
		String apid = prefs.getString(KEY_APID, null);
		if (apid == null) {
			apid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_APID, apid).commit();
		}
		Intent intent = new Intent(ACTION_REGISTRATION_FINISHED);
		intent.putExtra(EXTRA_APID, apid);
		instance.broadcast(intent);
	}

	public String getAPID() {
		return preferences().getString(KEY_APID, null);
	}

	/**
	 * Delivers one push to the app's receiver: the alert text and each extra as intent extras.
	 */
	public void deliverPush(String alert, Map<String, String> extras) {
		Intent intent = new Intent(ACTION_PUSH_RECEIVED);
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_PUSH_ID, UUID.randomUUID().toString());
		if (extras != null) {
			for (Map.Entry<String, String> entry : extras.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		broadcast(intent);
	}

	/**
	 * The user opens the notification of a push: tells the receiver, with the push's extras.
	 */
	public void openNotification(Map<String, String> extras) {
		Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
		if (extras != null) {
			for (Map.Entry<String, String> entry : extras.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		broadcast(intent);
	}

	private void broadcast(Intent intent) {
		if (intentReceiver == null) {
			return;
		}
		Context context = UAirship.shared().getApplicationContext();
		intent.setClass(context, intentReceiver);
		context.sendBroadcast(intent);
	}

	private static SharedPreferences preferences() {
		return UAirship.shared().getApplicationContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
