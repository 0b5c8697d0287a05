/*
 * Shows a list of special deals fetched from the server for the category and search text passed in
 * the launching intent. onCreate inflates the layout into the base activity's middle area, sends
 * the search request when online, and sets up the header. The result comes back through onResponse
 * with request id 1, which turns each returned item into a map of title, description and
 * creation_date and binds the list to the ListView through the shared handler. Back navigation, by
 * key or by the back button, reopens Special_DealActivity and finishes this screen.
 */
package com.zaltedor.android.scubadive.special_deal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiverSpecialdealList extends BaseActivity {

	private LayoutInflater inflater;
	/**
	 * Rows bound to the list view, each a map with title, description and creation_date keys; rows
	 * are only appended, never cleared.
	 */
	private ArrayList<HashMap<String, String>> diverSpecialDealList;
	private DiverSpecailDealAdapter adapter;
	private ListView listView;
	/**
	 * Reused request parameters; sendRequestForSearch clears the map first so stale keys from an
	 * earlier call are not resent.
	 */
	private HashMap<String, String> params;
	View view;

	public DiverSpecialdealList() {
		params = new HashMap<String, String>();
		diverSpecialDealList = new ArrayList<HashMap<String, String>>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);

		inflater = LayoutInflater.from(DiverSpecialdealList.this);
		view = inflater.inflate(R.layout.layout_special_deal, getMiddleContent());

		// When offline no request is sent, so the adapter is never set and the list stays empty
		// after the toast.
		if (NetworkUtil.isOnline(DiverSpecialdealList.this)) {
			sendRequestForSearch();
		} else {
			showToast(getString(R.string.internet_not_available));
		}

		listView = (ListView) findViewById(R.id.listview);
		listView.setCacheColorHint(Color.TRANSPARENT);

		visibilityANDsetText();
		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});

	}

	private void sendRequestForSearch() {
		showProgress(getString(R.string.loading));
		params.clear();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("category_id", getIntent().getStringExtra("category"));
		params.put("search_text", getIntent().getStringExtra("location"));

		// Request id 1 is the case onResponse switches on; the request runs on a new thread and
		// reports back through onResponse.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl) + "/searchSpecialDeals", params,
				1, DiverSpecialdealList.this);
		new Thread(request).start();
	}

	private void visibilityANDsetText() {
		setTopModuleName("SPECIAL DEAL LIST");
		setLocationButtonVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(DiverSpecialdealList.this, Special_DealActivity.class));
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isEventHandled = false;
		// Only the first back key event (repeat count 0) navigates; repeats from a held key fall
		// through to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			onBackPressed();
			isEventHandled = true;
		} else {
			isEventHandled = super.onKeyDown(keyCode, event);
		}
		return isEventHandled;
	}

	@Override
	protected void setSearchButton() {

	}

	@Override
	protected void setPendingButton() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btnBack:
				startActivity(new Intent(DiverSpecialdealList.this, Special_DealActivity.class));
				finish();
				break;
		}
	}

	@Override
	public void onResponse(String response, int requestId) {
		if (response != null) {
			Log.e("", response);

			switch (requestId) {
				case 1:
					stopProgress();
					try {
						final JSONObject jsonObject = new JSONObject(response);
						// Any status other than 1 shows the server's message as a toast and closes
						// the screen; a JSON parse error is only printed.
						if (jsonObject.getInt("status") == 1) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> data = new HashMap<String, String>();
								JSONObject jObject = jsonArray.getJSONObject(i);

								data.put("title", jObject.getString("title"));
								data.put("description", jObject.getString("description"));
								data.put("creation_date", jObject.getString("creation_date"));

								diverSpecialDealList.add(data);
							}

							// The adapter wraps the whole accumulated list, so two items in data
							// on the first response give a two-row list.
							adapter = new DiverSpecailDealAdapter(DiverSpecialdealList.this,
									diverSpecialDealList);

							handler.post(new Runnable() {

								@Override
								public void run() {
									stopProgress();
									listView.setAdapter(adapter);
								}
							});
						} else {
							handler.post(new Runnable() {

								@Override
								public void run() {
									try {
										stopProgress();
										showToast(jsonObject.getString("message"));
										finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}
}
