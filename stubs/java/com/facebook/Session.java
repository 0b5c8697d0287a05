// Stand-in for the Facebook SDK 3.x Session: an open session of the signed-in stand-in; it
// remembers the app context so requests can find the backend replacement.
package com.facebook;

import android.content.Context;

public class Session {

	final Context context;

	public Session(Context context) {
		this.context = context;
	}
}
