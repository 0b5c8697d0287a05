package com.zaltedor.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Looks up the newest last known fix over the enabled providers and hands it, or null, to the
 * callback once, on the thread that calls run(). It never waits for a new fix, so run() may be
 * called on the UI thread.
 */
public class LocationRequest implements Runnable {

	private final Context context;
	private final LocationCallback callback;

	public LocationRequest(Context context, LocationCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		callback.onLocationResponse(best);
	}
}
