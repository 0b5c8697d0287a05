package com.zaltedor.android.http;

/**
 * Receives the reply of an HttpRequest or HttpPostRequest on the request's own thread.
 */
public interface HttpCallback {

	/**
	 * @param response the reply body, or null when the request failed or the status was not 200
	 * @param action the action code given to the request
	 */
	void onResponse(String response, int action);
}
