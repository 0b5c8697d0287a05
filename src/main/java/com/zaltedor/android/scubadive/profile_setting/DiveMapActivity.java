/*
 * Fetches the user's log books from the server and pins them on a Google map. onCreate inflates
 * the map layout into the base activity and takes the GoogleMap from its fragment. When the device
 * is online, it starts an HttpRequest on a new thread with the stored user and session ids.
 * onResponse parses each log book into a map of name, position and place name. It then posts
 * stopProgress and showMarker to the handler, which in turn reads that list.
 */
package com.zaltedor.android.scubadive.profile_setting;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map of the user's logged dives: one pin per log book from /getLogBooksList that has a position.
 */
public class DiveMapActivity extends BaseActivity implements HttpCallback {

	View view;
	LayoutInflater inflater;
	private GoogleMap mapView;
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> params = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_divemap, getMiddleContent());
		mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		visibilityANDsetText();

		// Offline, no request is sent: the map stays empty and only the toast appears.
		if (NetworkUtil.isOnline(DiveMapActivity.this)) {
			sendRequest();
		} else {
			showToast(getString(R.string.internet_not_available));
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});
	}

	private void sendRequest() {
		showProgress(getString(R.string.loading));
		// A missing preference is sent as an empty string.
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		// The request is tagged with api code 1, the only code onResponse acts on.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl) + "/getLogBooksList",
				params, 1, DiveMapActivity.this);
		// The request runs on its own thread; its reply comes back through onResponse.
		new Thread(request).start();
	}

	private void visibilityANDsetText() {
		setTopModuleName("DIVE MAP");
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setLocationButtonVisibility(false);
	}

	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

	@Override
	public void onResponse(String responseStr, int apiCode) {
		if (responseStr != null && apiCode == 1) {
			try {
				final JSONObject jsonObject = new JSONObject(responseStr);
				// Status 1 carries the list under "message"; any other status carries an error
				// text there instead, which is shown as a toast.
				if (jsonObject.getInt("status") == 1) {
					Log.e("getLogBookList Response", responseStr);
					// A new list replaces the old one, so a second reply does not add its entries
					// to the first.
					dataList = new ArrayList<HashMap<String, String>>();
					JSONArray jsonArray = jsonObject.getJSONArray("message");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jObject = jsonArray.getJSONObject(i);
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("logbook_name", jObject.getString("logbook_name"));
						// getString reads a JSON null as the text "null", and replaceAll turns it
						// into "". For example, latitude null becomes "", and showMarker then
						// cannot parse it and gives that log book no pin.
						data.put("latitude", jObject.getString("latitude").replaceAll("null", ""));
						data.put("longitude", jObject.getString("longitude").replaceAll("null", ""));
						data.put("location_name", jObject.getString("name").replaceAll("null", ""));
						dataList.add(data);
					}
					// The map and progress work is posted to the handler rather than done in this
					// callback.
					handler.post(new Runnable() {

						@Override
						public void run() {
							stopProgress();
							showMarker();
						}
					});
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							stopProgress();
							try {
								showToast(jsonObject.getString("message"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (JSONException e) {
				// A malformed reply or a missing field ends up here and still ends the progress.
				stopProgress();
				e.printStackTrace();
			}
		}
	}

	/**
	 * A log book without a usable position gets no pin. The camera centres on the last pin.
	 */
	protected void showMarker() {
		// Example: with entries A (valid), B (latitude "") and C (valid), A and C get pins, B
		// throws NumberFormatException and is skipped, and the camera is left on C.
		for (int i = 0; i < dataList.size(); i++) {
			try {
				LatLng latlang = new LatLng(Double.parseDouble(dataList.get(i).get("latitude")),
						Double.parseDouble(dataList.get(i).get("longitude")));
				mapView.addMarker(new MarkerOptions().position(latlang)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_g_pin))
						.title(dataList.get(i).get("logbook_name"))
						.snippet(dataList.get(i).get("location_name")));
				mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(latlang, 8));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
}
