package com.zaltedor.android.location;

import android.location.Location;

public interface LocationCallback {

	/**
	 * @param location the device's newest known fix, or null when there is none
	 */
	void onLocationResponse(Location location);
}
