// Stand-in for the Facebook SDK's legacy Facebook object: authorize signs in at once, and Graph
// requests go to the backend replacement through Util.openUrl, using the context of the Activity
// that signed in.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	private Context context;
	private Session session;

	/** The app id is not used: the stand-in talks only to the backend replacement. */
	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return session != null;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		context = activity.getApplicationContext();
		session = new Session(context);
		listener.onComplete(new Bundle());
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle parameters, String httpMethod)
			throws MalformedURLException, IOException {
		return Util.openUrl(context, graphPath, httpMethod, parameters);
	}

	public Session getSession() {
		return session;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
