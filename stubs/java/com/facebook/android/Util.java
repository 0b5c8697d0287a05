// Stand-in for the Facebook SDK's legacy Util: parseJson as the app uses it, and openUrl, which
// sends a Graph request to the backend replacement's /graph/... routes at the app's "baseurl".
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public final class Util {

	private Util() {
	}

	/**
	 * Parses a Graph reply, throwing FacebookError when it carries an "error" key.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.optJSONObject("error");
			throw new FacebookError(error != null ? error.optString("message") : json.getString("error"));
		}
		return json;
	}

	/**
	 * GETs or POSTs <baseurl>/graph/<graphPath> and returns the reply body, error replies included.
	 * POST parameters go as form fields, a byte[] value Base64-encoded.
	 */
	public static String openUrl(Context context, String graphPath, String method, Bundle params)
			throws MalformedURLException, IOException {
		int id = context.getResources().getIdentifier("baseurl", "string", context.getPackageName());
		URL url = new URL(context.getString(id) + "/graph/" + graphPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			if ("POST".equals(method)) {
				StringBuilder body = new StringBuilder();
				if (params != null) {
					for (String key : params.keySet()) {
						Object value = params.get(key);
						String text = value instanceof byte[]
								? Base64.encodeToString((byte[]) value, Base64.NO_WRAP)
								: String.valueOf(value);
						if (body.length() > 0) {
							body.append('&');
						}
						body.append(URLEncoder.encode(key, "UTF-8")).append('=')
								.append(URLEncoder.encode(text, "UTF-8"));
					}
				}
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
