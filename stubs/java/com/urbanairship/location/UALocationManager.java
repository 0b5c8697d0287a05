// Stand-in for Urban Airship's UALocationManager (pre-4.0): only the two broadcast action names
// the app listens for. The stand-in has no location service, so it never sends them.
package com.urbanairship.location;

public class UALocationManager {

	public static final String ACTION_LOCATION_SERVICE_BOUND = "com.urbanairship.location.LOCATION_SERVICE_BOUND";
	public static final String ACTION_LOCATION_SERVICE_UNBOUND = "com.urbanairship.location.LOCATION_SERVICE_UNBOUND";
}
