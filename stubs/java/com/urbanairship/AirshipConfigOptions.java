// Stand-in for Urban Airship's AirshipConfigOptions (pre-4.0): the app key, secret and
// production switch the app fills in. Nothing is read from assets.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

	public boolean inProduction;
	public String productionAppKey;
	public String productionAppSecret;

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		return new AirshipConfigOptions();
	}
}
