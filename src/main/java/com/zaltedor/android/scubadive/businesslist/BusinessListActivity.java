package com.zaltedor.android.scubadive.businesslist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.scubadive.searchlocation.SearchBusinessListAdapter;
import com.zaltedor.android.util.NetworkUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results of the business user's search from SearchBusinessActivity, one /refinedSearch page at a
 * time, in SearchBusinessListAdapter's rows. A row opens the business's BusinessDescriptionActivity.
 */
public class BusinessListActivity extends BaseActivity implements HttpCallback {

	private LayoutInflater inflater;
	View view;
	private ListView listView;
	private Button btnMore;
	/**
	 * Page number sent as "offset": 1 for the first page, then one more per tap on More.
	 */
	private int page = 1;
	private SearchBusinessListAdapter adapter;
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_searchbusinesslist,
				getMiddleContent());
		init();
		visibilityANDsetText();
		if (NetworkUtil.isOnline(this)) {
			sendRequest(page);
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

	private void init() {
		listView = (ListView) findViewById(R.id.listvewBusiness);
		listView.setCacheColorHint(Color.TRANSPARENT);
		View footerView = inflater.inflate(R.layout.layout_toptatedfooter,
				null, false);
		listView.addFooterView(footerView);
		// The footer joins the view tree only once the list lays out, so it is searched itself.
		btnMore = (Button) footerView.findViewById(R.id.btnMore);
		btnMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnMore:
			page++;
			sendRequest(page);
			break;
		}
	}

	private void visibilityANDsetText() {
		setTopModuleName(getString(R.string.search_business));
		setLocationButtonVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
	}

	private void sendRequest(int offset) {
		showProgress(getString(R.string.loading));
		HashMap<String, String> params = new HashMap<String, String>();
		// Each criterion whose extra is "-1" is left out of the request, so the server does not
		// filter on it.
		if (!getIntent().getStringExtra("businessname").equalsIgnoreCase("-1")) {
			params.put("name", getIntent().getStringExtra("businessname"));
		}
		if (!getIntent().getStringExtra("streetname").equalsIgnoreCase("-1")) {
			params.put("streetaddress", getIntent().getStringExtra("streetname"));
		}
		if (!getIntent().getStringExtra("city").equalsIgnoreCase("-1")) {
			params.put("city", getIntent().getStringExtra("city"));
		}
		if (!getIntent().getStringExtra("country").equalsIgnoreCase("-1")) {
			params.put("country", getIntent().getStringExtra("country"));
		}
		// Latitude, longitude and the page are always sent; a missing lat/long goes out empty.
		params.put("latitude", getIntent().getStringExtra("lat"));
		params.put("longitude", getIntent().getStringExtra("long"));
		params.put("offset", (offset + ""));

		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/refinedSearch", params, 1, this);
		new Thread(request).start();
	}

	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

	@Override
	public void onResponse(String response, int action) {
		if (response != null && action == 1) {
			Log.d("response", response);
			try {
				final JSONObject jsonObject = new JSONObject(response);
				// status 1 means a page of rows in "msg". Any other status means "msg" holds a
				// text to show instead.
				if (jsonObject.getInt("status") == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("msg");
					final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jObject = jsonArray.getJSONObject(i);
						HashMap<String, String> data = new HashMap<String, String>();
						// Keys are the ones SearchBusinessListAdapter reads and passes on.
						data.put("id", jObject.getString("id"));
						data.put("business_name", jObject.getString("business_name"));
						data.put("phone", jObject.getString("phone"));
						data.put("description", jObject.getString("description"));
						data.put("ratingbar", jObject.getString("rating"));
						String miles = null;
						try {
							String milesTemp = jObject.getString("miles");
							if (milesTemp.equalsIgnoreCase("")) {
								milesTemp = "0.0";
							}
							miles = new DecimalFormat("##.##")
									.format(Double.parseDouble(milesTemp));
						} catch (Exception e) {
							e.printStackTrace();
						}
						data.put("miles", miles);
						data.put("vote", jObject.getString("vote"));
						data.put("latitude", jObject.getString("latitude"));
						data.put("longitude", jObject.getString("longitude"));
						data.put("streetaddress", jObject.getString("streetaddress"));
						rows.add(data);
					}

					handler.post(new Runnable() {

						@Override
						public void run() {
							stopProgress();
							// Rows are appended on the UI thread, the thread the list reads them on.
							dataList.addAll(rows);
							if (adapter == null) {
								adapter = new SearchBusinessListAdapter(
										BusinessListActivity.this, dataList) {
									// A row opens this package's description of the business, which
									// reads the business from the extra while businessId is "0".
									@Override
									public View getView(final int position, View convertView,
											ViewGroup parent) {
										View row = super.getView(position, convertView, parent);
										row.findViewById(R.id.listitem).setOnClickListener(
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent intent = new Intent(BusinessListActivity.this,
																BusinessDescriptionActivity.class);
														intent.putExtra("businessid",
																dataList.get(position).get("id"));
														startActivity(intent);
													}
												});
										return row;
									}
								};
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopProgress();
							try {
								btnMore.setVisibility(View.GONE);
								showToast(jsonObject.getString("msg"));
								// Nothing found on the first page: the screen closes.
								if (page < 2) {
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (JSONException e) {
				stopProgress();
				e.printStackTrace();
			}
		}
	}
}
