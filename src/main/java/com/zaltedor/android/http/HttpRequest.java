/*
 * Encodes the params as a form body, posts it with a fixed length and reads a 200 reply as UTF-8.
 * The callback is then called once, whether the request succeeded or failed with an IOException.
 * Callers such as BusinessListActivity run it on a new Thread, so their callbacks must post any UI
 * work.
 */
package com.zaltedor.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One form-encoded POST to url, run on the caller's thread by run(). The reply body, or null on
 * an IO error or a status other than 200, goes to callback.onResponse on that same thread.
 */
public class HttpRequest implements Runnable {

	private final String url;
	private final HashMap<String, String> params;
	private final int action;
	private final HttpCallback callback;
	/**
	 * Milliseconds, used for both connect and read: 30000 by default and 120000 in
	 * HttpPostRequest.
	 */
	private final int timeout;

	public HttpRequest(String url, HashMap<String, String> params, int action,
			HttpCallback callback) {
		this(url, params, action, callback, 30000);
	}

	/**
	 * The map is copied, so callers may clear or reuse theirs once the request is built.
	 */
	protected HttpRequest(String url, HashMap<String, String> params, int action,
			HttpCallback callback, int timeout) {
		this.url = url;
		// A null map gives an empty body.
		this.params = params == null ? new HashMap<String, String>()
				: new HashMap<String, String>(params);
		this.action = action;
		this.callback = callback;
		this.timeout = timeout;
	}

	@Override
	public void run() {
		String response = null;
		HttpURLConnection connection = null;
		try {
			// The body is encoded before connecting so its exact byte length is known for
			// fixed-length streaming. That length must equal the bytes written.
			byte[] body = encode().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// For any other status, response stays null and the error body is not read.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				response = read(connection.getInputStream());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// The callback runs after finally, so the connection is already closed. On an IOException
		// it receives null.
		callback.onResponse(response, action);
	}

	private String encode() throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// For example, {a=1, b=x y} gives "a=1&b=x+y". Pair order follows HashMap iteration,
			// not insertion.
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value is sent as an empty value, as in "key=".
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return body.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		// The reply is decoded as UTF-8 whatever charset the server declares.
		return bytes.toString("UTF-8");
	}
}
