/*
 * Shows a paged list of businesses that match the search filters passed in by the caller. onCreate
 * builds the screen and, if the device is online, asks the server's refinedSearch endpoint for the
 * first page. Each "More" click raises the shared page counter and requests the next page.
 * onResponse turns each successful page into string maps, appends them to the shared dataList and
 * rebinds the list on the handler. The search button instead forwards the same filters to the map
 * screen.
 */
package com.zaltedor.android.scubadive.searchlocation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.util.NetworkUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBusinessListActivity extends BaseActivity implements
		HttpCallback {

	private LayoutInflater inflater;
	View view;
	private ListView listView;
	private Button btnMore, btnAdress;
	/**
	 * Static, so all instances share it and it lasts as long as the process. It is sent as the
	 * request offset, forwarded to the map screen, and tested in onResponse to decide whether an
	 * empty result closes the screen.
	 */
	static int page = 1;
	private AddressListAdapter adapter;
 	/**
 	 * Static and never cleared here: each successful page is appended, so rows build up across
 	 * More clicks and across later openings of this screen in the same process.
 	 */
 	public static ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		// With a parent given, inflate attaches the layout to getMiddleContent() and returns that
		// parent, so view is the container, not the row layout. The layout must be attached before
		// init() runs, because init looks its views up through the activity.
		view = inflater.inflate(R.layout.layout_searchbusinesslist,
				getMiddleContent());
		init();
		visibilityANDsetText();
		// When offline no request is made, so the list stays empty until a request succeeds.
		if(NetworkUtil.isOnline(this)){
			sendRequest(page);
		}else{
			showToast(getString(R.string.internet_not_available));
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				setAdd();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The caller's 0, sent for the first page, counts as page 1 from here; a return to the
		// screen keeps the page reached.
		if (page < 1)
			page = 1;
	}

	private void init() {
		listView = (ListView) findViewById(R.id.listvewBusiness);
		listView.setCacheColorHint(Color.TRANSPARENT);
		View footerView;
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated without a parent and then added to the list. It is added here,
		// before onResponse first calls setAdapter, which older Android releases require for
		// footers.
		footerView = layoutInflater.inflate(R.layout.layout_toptatedfooter,
				null, false);
		listView.addFooterView(footerView);
		btnMore = (Button) findViewById(R.id.btnMore);
		// The activity is the listener, so the click reaches onClick below.
		btnMore.setOnClickListener(SearchBusinessListActivity.this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.btnMore:
			// The counter goes up before the request, so the first click sends offset 2. The
			// offset is a page number, not a row count.
			page++;
			Log.e("Sending Request", "search Location.....\nOffset: "
					+ page);
			sendRequest(page);
			break;
		}
	}

	private void visibilityANDsetText() {
		setTopModuleName("SEARCH LOCATION");
		setLocationButtonVisibility(false);
		setBtnSearchVisiblity(true);
		setBtnPendingVisibility(false);
	}

	// Send data to server

	private void sendRequest(int offset) {
		showProgress(getString(R.string.loading));
		HashMap<String, String> params = new HashMap<String, String>();

		showProgress(getString(R.string.loading));
		// All seven filter extras must be present in the starting intent. "-1", in any letter
		// case, marks an unset filter, and that filter is left out of the request.
		if (!getIntent().getStringExtra("state").equalsIgnoreCase("-1")) {
			params.put("state", getIntent().getStringExtra("state"));
		}
		if (!getIntent().getStringExtra("country").equalsIgnoreCase("-1")) {

			params.put("country", getIntent().getStringExtra("country"));

		}
		if (!getIntent().getStringExtra("name").equalsIgnoreCase("-1")) {

			params.put("name", getIntent().getStringExtra("name"));

		}
		if (!getIntent().getStringExtra("streetaddress").equalsIgnoreCase("-1")) {

			params.put("streetaddress",
					getIntent().getStringExtra("streetaddress"));

		}
		if (!getIntent().getStringExtra("city").equalsIgnoreCase("-1")) {

			params.put("city", getIntent().getStringExtra("city"));

		}
		if (!getIntent().getStringExtra("activity_type").equalsIgnoreCase("-1")) {

			params.put("activity_type",
					getIntent().getStringExtra("activity_type"));

		}
		if (!getIntent().getStringExtra("lesson").equalsIgnoreCase("-1")) {

			params.put("lesson", getIntent().getStringExtra("lesson"));

		}

		// Latitude and longitude are always sent, with no "-1" check.
		params.put("latitude", getIntent().getStringExtra("latitude"));
		params.put("longitude", getIntent().getStringExtra("longitude"));
		params.put("offset", (offset + ""));

		// Action code 1 comes back in onResponse and selects the branch that parses the results.
		// The request runs on its own thread, and onResponse makes its view changes through
		// handler.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/refinedSearch", params, 1, this);
		new Thread(request).start();

	}

	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {
		stopProgress();

		// Each branch ends up copying the extra's value, "-1" included. The map screen therefore
		// gets the same seven filters plus the current page as a string offset, but not latitude
		// or longitude.
		Intent intent = new Intent(SearchBusinessListActivity.this,
				DiveMapActivity.class);
		if(!getIntent().getStringExtra("state").equalsIgnoreCase("-1")){
			intent.putExtra("state", getIntent().getStringExtra("state"));
		}else{
			intent.putExtra("state", "-1");
		}
		if(!getIntent().getStringExtra("country").equalsIgnoreCase("-1")){
			intent.putExtra("country", getIntent().getStringExtra("country"));

		}else{
			intent.putExtra("country", "-1");
		}
		if(!getIntent().getStringExtra("name").equalsIgnoreCase("-1")){
			intent.putExtra("name", getIntent().getStringExtra("name"));

		}else{
			intent.putExtra("name", "-1");
		}
		if (!getIntent().getStringExtra("streetaddress").equalsIgnoreCase("-1")) {
			intent.putExtra("streetaddress",
					getIntent().getStringExtra("streetaddress"));

		}else{
			intent.putExtra("streetaddress", "-1");
		}
		if(!getIntent().getStringExtra("city").equalsIgnoreCase("-1")){
			intent.putExtra("city", getIntent().getStringExtra("city"));

		}else{
			intent.putExtra("city", "-1");
		}
		if(!getIntent().getStringExtra("activity_type").equalsIgnoreCase("-1")){
			intent.putExtra("activity_type", getIntent().getStringExtra("activity_type"));

		}else{
			intent.putExtra("activity_type", "-1");
		}
		if(!getIntent().getStringExtra("lesson").equalsIgnoreCase("-1")){
			intent.putExtra("lesson", getIntent().getStringExtra("lesson"));

		}else{
			intent.putExtra("lesson", "-1");
		}
		intent.putExtra("offset", page + "");
		startActivity(intent);
	}

	@Override
	public void onResponse(String response, int action) {
		// A null response is ignored.
		if (response != null) {
			Log.d("response", response);
			if (action == 1) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					// With status 1, "msg" holds the array of businesses. With any other status it
					// holds a text that is shown as a toast.
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("msg");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							HashMap<String, String> data = new HashMap<String, String>();

							data.put("business_name",
									jObject.getString("business_name"));
							data.put("phone", jObject.getString("phone"));
							data.put("description",
									jObject.getString("description"));
							data.put("hireavaliable",
									jObject.getString("hireavaliable"));
							data.put("businessid", jObject.getString("id"));
							data.put("rating", jObject.getString("rating"));
							String miles = null;
							try {
								String milesTemp = jObject.getString("miles");
								// An empty distance counts as zero. "##.##" keeps at most two
								// decimals, so "" gives "0" and "3.14159" gives "3.14".
								if (milesTemp.equalsIgnoreCase("")) {
									milesTemp = "0.0";
								}
								miles = new DecimalFormat("##.##")
										.format(Double.parseDouble(milesTemp));
							} catch (Exception e) {
								e.printStackTrace();
							}

							// If the value is missing or not a number, the exception is printed
							// and null is stored under "miles".
							data.put("miles", miles);
							data.put("vote", jObject.getString("vote"));
							data.put("businessid", jObject.getString("id"));
							data.put("Latitude",
									jObject.getString("latitude"));
							data.put("Longitude",
									jObject.getString("longitude"));
							data.put("streetaddress",
									jObject.getString("streetaddress"));

							data.put("type", "0");
							dataList.add(data);
						}

						// A new adapter is built over the whole accumulated list, so after More
						// the list shows earlier pages followed by the new rows.
						adapter = new AddressListAdapter(
								SearchBusinessListActivity.this, dataList);

						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								listView.setAdapter(adapter);
								listView.setCacheColorHint(Color.TRANSPARENT);

							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								stopProgress();
								try {
									// A non-success reply hides More. On the first page (page
									// below 2) the screen also closes after the toast, while on
									// later pages the rows already loaded stay visible.
									btnMore.setVisibility(View.GONE);
									showToast(jsonObject.getString("msg"));
									if(page < 2){
										finish();
									}
								} catch (final JSONException e) {
									e.printStackTrace();
								}

							}
						});

					}
				} catch (JSONException e) {
					// A malformed reply only clears the progress indicator and leaves the list as
					// it was.
					stopProgress();
					e.printStackTrace();
				}
			} else if (action == 2) {
				Log.e("res", response);
				stopProgress();

			}
		}
	}
}
