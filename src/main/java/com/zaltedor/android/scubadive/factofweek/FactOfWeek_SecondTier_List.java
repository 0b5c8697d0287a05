/*
 * Shows the second level of the fact list, titled CHAPTER. The id passed by FactOfWeekList is sent
 * as diveCommunicationId to getDiveAnimalsList, and the returned entries fill dataList. Tapping a
 * row opens FactOfWeekActivity with that row's id as diveAnimalId, so each level's chosen id
 * drives the next request. Responses follow the same post-to-handler pattern as FactOfWeekList,
 * and the screen closes when the server reports an error status.
 */
package com.zaltedor.android.scubadive.factofweek;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

public class FactOfWeek_SecondTier_List extends BaseActivity {
	
	private HashMap<String, String> params = new HashMap<String, String>();
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	private FactoffWeek_SecondTier_Adapter adapter;

	private ListView listView;
	private LayoutInflater inflater;

	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState, 1);

		inflater = LayoutInflater.from(this);
		view = inflater
				.inflate(R.layout.layout_factofweeklist, getMiddleContent());
		listView = (ListView) findViewById(R.id.listview);
		visibilityANDsetText();

		// When offline, only a toast shows and no rows load.
		if (NetworkUtil.isOnline(this)) {
			sendRequestGetFactOfWeek();
		} else {
			showToast(getString(R.string.internet_not_available));
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Progress is stopped, then FactOfWeekActivity opens for the tapped row.
				stopProgress();
				Intent intent = new Intent(FactOfWeek_SecondTier_List.this,
						FactOfWeekActivity.class);

				// The row's id becomes diveAnimalId, which FactOfWeekActivity sends to
				// getDiveAnimalPage.
				intent.putExtra("diveAnimalId",
						dataList.get(position).get("id"));
				intent.putExtra("name",
						dataList.get(position).get("name"));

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
	 * Method for sending Server Request for the second tier Fact Of Week List
	 * 
	 * 
	 * parameter diveCommunicationId sessionId userId
	 * 
	 */
	private void sendRequestGetFactOfWeek() {

		showProgress(getString(R.string.loading));

		params = new HashMap<String, String>();

		// This is the "id" extra from FactOfWeekList; if the extra is absent, getStringExtra
		// returns null and null goes into the map.
		params.put("diveCommunicationId", getIntent().getStringExtra("id"));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));

		// Action 1 tags this request and is the only action onResponse handles.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getDiveAnimalsList", params, 1, this);
		new Thread(request).start();

	}

	private void visibilityANDsetText() {

		setTopModuleName("CHAPTER");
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
			// Logs the whole raw response at error level with an empty tag.
			Log.e("", response);
			// Cleared for any non-null response, before the status is known.
			dataList.clear();

			if (action == 1) {

				try {

					final JSONObject jsonObject = new JSONObject(response);

					// On status 1, each entry gives id, name, communication_id and active; a
					// missing key throws JSONException and stops the parse.
					if (jsonObject.getInt("status") == 1) {

						JSONArray jsonArray = jsonObject.getJSONArray("message");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("id", jObject.getString("id"));
							data.put("name", jObject.getString("name"));
							data.put("communication_id",
									jObject.getString("communication_id"));
							data.put("active", jObject.getString("active"));

							dataList.add(data);
						}

						adapter = new FactoffWeek_SecondTier_Adapter(
								FactOfWeek_SecondTier_List.this, dataList);

						handler.post(new Runnable() {

							@Override
							public void run() {
								// Progress stops before the adapter is attached on the handler's
								// thread.
								stopProgress();
								listView.setAdapter(adapter);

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
									// screen closes, going back to the first list.
									finish();

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					}
				} catch (JSONException e) {
					// On malformed JSON, only the progress stops; the list keeps whatever it held
					// after clearing.
					stopProgress();
					e.printStackTrace();
				}

			}
		}
	}
}
