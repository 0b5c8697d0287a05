// Stand-in for Google Play services' BitmapDescriptor: names the drawable a marker would show.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
