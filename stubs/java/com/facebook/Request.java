// Stand-in for the Facebook SDK 3.x Request: one Graph request sent to the backend replacement's
// /graph/... routes (see com.facebook.android.Util.openUrl).
package com.facebook;

import android.os.Bundle;

import com.facebook.android.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * executeAndWait sends the request through Util.openUrl, not to Facebook's servers; an IO failure,
 * an unparsable reply or an "error" object all give a Response holding only a
 * FacebookRequestError.
 */
public class Request {

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/** Sends the request on the calling thread. */
	Response executeAndWait() {
		String body;
		try {
			body = Util.openUrl(session.context, graphPath, httpMethod.name(), parameters);
		} catch (IOException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
		try {
			JSONObject json = new JSONObject(body);
			JSONObject error = json.optJSONObject("error");
			if (error != null) {
				return new Response(null, new FacebookRequestError(error.optString("message")));
			}
			return new Response(json, null);
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
