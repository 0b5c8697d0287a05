/*
 * Lists the dive communications returned by getDiveCommunicationsList under the title BOOK. The
 * request runs on its own Thread; onResponse fills dataList and posts the adapter setup to the
 * handler. Tapping a row opens FactOfWeek_SecondTier_List with the row's id and comm_name, and
 * that screen uses the id to ask for its own list.
 */
package com.zaltedor.android.scubadive.factofweek;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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

public class FactOfWeekList extends BaseActivity {

	private HashMap<String, String> params = new HashMap<String, String>();
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	private FactoffWeekAdapter adapter;

	private ListView listView;
	private LayoutInflater inflater;

	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState, 2);

		inflater = LayoutInflater.from(this);
		view = inflater
				.inflate(R.layout.layout_factofweeklist, getMiddleContent());
		listView = (ListView) findViewById(R.id.listview);
		visibilityANDsetText();

		// When offline, only a toast shows and the list stays empty.
		if (NetworkUtil.isOnline(this)) {
			sendRequestGetFactOfWeek();
		} else {
			showToast(getString(R.string.internet_not_available));
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The progress indicator is stopped before opening the next screen.
				stopProgress();
				Intent intent = new Intent(FactOfWeekList.this,
						FactOfWeek_SecondTier_List.class);

				// position indexes dataList directly, which lines up with the rows because the
				// adapter is built from the same list.
				intent.putExtra("id", dataList.get(position).get("id"));
				intent.putExtra("comm_name",
						dataList.get(position).get("comm_name"));

				startActivity(intent);
			}
		});

		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();

			}
		});
	}

	/**
	 * Method for sending Server Request for Fact Of Week List
	 * 
	 * 
	 * parameter userId sessionId
	 * 
	 */
	private void sendRequestGetFactOfWeek() {

		showProgress(getString(R.string.loading));

		// A new map for each call, so no earlier key carries over.
		params = new HashMap<String, String>();

		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));

		// Action 1 is the only action onResponse handles.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getDiveCommunicationsList", params, 1, this);
		new Thread(request).start();

	}

	private void visibilityANDsetText() {

		setTopModuleName("BOOK");
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
	}

	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onResponse(String response, int action) {

		if (response != null) {

			// The list is emptied for any non-null response, before the action and status are
			// checked.
			dataList.clear();

			if (action == 1) {

				try {

					final JSONObject jsonObject = new JSONObject(response);

					// On status 1, each entry in "message" becomes a map with id, comm_name and
					// active; a missing key throws JSONException.
					if (jsonObject.getInt("status") == 1) {

						JSONArray jsonArray = jsonObject.getJSONArray("message");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("id", jObject.getString("id"));
							data.put("comm_name",
									jObject.getString("comm_name"));
							data.put("active", jObject.getString("active"));

							dataList.add(data);
						}

						// The adapter is built here but attached to the list only inside the
						// posted runnable.
						adapter = new FactoffWeekAdapter(FactOfWeekList.this,
								dataList);

						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								listView.setAdapter(adapter);

								// A transparent cache colour hint keeps rows from drawing a solid
								// background while the list scrolls.
								listView.setCacheColorHint(Color.TRANSPARENT);

							}
						});
					} else {

						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();

									showToast(jsonObject.getString("message"));
									// On an error status, the server message is shown and the
									// screen closes, returning to the one that opened it.
									finish();

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					}
				} catch (JSONException e) {
					// On malformed JSON, progress stops and the list stays as cleared above.
					stopProgress();
					e.printStackTrace();
				}

			}
		}
	}
}
