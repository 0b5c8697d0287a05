// Stand-in for Google Play services' UiSettings: keeps the gesture switches the app sets.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomGesturesEnabled = true;
	private boolean rotateGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}
}
