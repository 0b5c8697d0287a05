package com.zaltedor.android.http;

import java.util.HashMap;

/**
 * The same form-encoded POST as HttpRequest, with longer timeouts for large bodies such as
 * Base64 images.
 */
public class HttpPostRequest extends HttpRequest {

	public HttpPostRequest(String url, HashMap<String, String> params, int action,
			HttpCallback callback) {
		super(url, params, action, callback, 120000);
	}
}
