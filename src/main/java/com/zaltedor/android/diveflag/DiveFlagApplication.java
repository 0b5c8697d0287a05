package com.zaltedor.android.diveflag;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaltedor.android.storage.DatabaseConfig;
import com.zaltedor.android.storage.DatabaseUtil;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.facebook.android.Facebook;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.CustomPushNotificationBuilder;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;

/**
 * Process-wide setup that runs before any activity: preferences, the local database and push
 * notifications.
 */
public class DiveFlagApplication extends Application {

	/**
	 * A static list shared by the whole process.
	 */
	public static ArrayList<String> BigImagelinks = new ArrayList<String>();

	public static Facebook fb = new Facebook("YOUR_FACEBOOK_APP_ID");

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before the putValue and save calls below.
		SharedPreferenceUtil.init(this);
		DatabaseUtil.init(this, getString(R.string.dbname), 2,
				new DatabaseConfig() {
					@Override
					public void onUpgrade(SQLiteDatabase db) throws Exception {
						// There is no IF NOT EXISTS, so SQLite throws if a table is already
						// present, and the Exception propagates out of onUpgrade.
						db.execSQL("CREATE TABLE tblPhotoDates (photo_date_id INTEGER PRIMARY KEY AUTOINCREMENT,allDates VARCHAR);");
						db.execSQL("CREATE TABLE tblDiveNewsDates (divenews_date_id INTEGER PRIMARY KEY AUTOINCREMENT,allDates VARCHAR);");
					}

					@Override
					public void onCreate(SQLiteDatabase db) throws Exception {
						db.execSQL("CREATE TABLE Inbox_Table (message_id INTEGER PRIMARY KEY AUTOINCREMENT,sender_id VARCHAR,message VARCHAR,creation_date VARCHAR,user_id VARCHAR,friendname VARCHAR,profile_image VARCHAR,status VARCHAR,received VARCHAR,conversion VARCHAR,currentUserid VARCHAR);");
					}
				});
		// This runs on every launch, so any stored param_value is reset to "meter".
		SharedPreferenceUtil.putValue("param_value", "meter");
		SharedPreferenceUtil.save();

		// Populate AirshipConfigOptions
		AirshipConfigOptions options = AirshipConfigOptions
				.loadDefaultOptions(this);

		// inProduction makes Airship use the production key and secret below.
		options.inProduction = true;
		options.productionAppKey = "YOUR_AIRSHIP_APP_KEY";
		options.productionAppSecret = "YOUR_AIRSHIP_APP_SECRET";

		// Create Airship.
		UAirship.takeOff(this, options);

		Logger.logLevel = Log.VERBOSE;

		// Enable and customize push notifications
		{

			// Customize the notification construction
			CustomPushNotificationBuilder nb = new CustomPushNotificationBuilder();

			// Customize the icon of the standard notification
			nb.statusBarIconDrawableId = R.drawable.app_logo;

			// Customize the notification layout
			nb.layout = R.layout.notification;

			// Customize the icon of the notification layout
			nb.layoutIconDrawableId = R.drawable.app_logo;

			// The id of the ImageView for the notification icon
			nb.layoutIconId = R.id.icon;

			// The id of the TextView for the notification subject/title
			nb.layoutSubjectId = R.id.subject;

			// The id of the TextView for the notification message
			nb.layoutMessageId = R.id.message;

			// One fixed id, so each new push replaces the shown notification instead of adding
			// another.
			nb.constantNotificationId = 111;

			// The builder and receiver are set before enablePush so pushes that arrive after
			// enabling use them.
			PushManager.shared().setNotificationBuilder(nb);

			// Set a custom intent receiver, onReceive will be called with pushes
			PushManager.shared().setIntentReceiver(IntentReceiver.class);

			// Enable push notifications
			PushManager.enablePush();
		}

	}

}
