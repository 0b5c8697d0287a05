/*
 * Runs a business search for the name given in the "shopname" extra and lists the results.
 * onCreate builds the screen inside the base layout. If the device is online, sendRequest posts
 * the name to the refinedSearch endpoint on a new thread with action code 1. onResponse turns the
 * returned "msg" array into one map per business and gives that list to a BusinessList_Adapter.
 * Any status other than 1 shows the server's text and closes the screen.
 */
package com.zaltedor.android.scubadive.logbook;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBusinessList extends BaseActivity implements HttpCallback{

	private ListView listView;
	private BusinessList_Adapter adapter;
	View view;
	private LayoutInflater inflater;
	/**
	 * Rows for the adapter; each map holds business_name, description, hireavaliable, businessid,
	 * rating and the caller's taggedfriendlist extra.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	/**
	 * Request body, with only "name" set; a later request overwrites the earlier value.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,1);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_businesslist, getMiddleContent());
		listView = (ListView)findViewById(R.id.listvewBusiness);
		// A transparent cache colour hint, so the list background stays visible while
		// scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		visibilityANDsetText();
		// When offline no request is sent, so the list stays empty and a toast is the only
		// feedback.
		if (NetworkUtil.isOnline(this)) {
			sendRequest ();
		}else{
			showToast(getString(R.string.internet_not_available));
		}

		handler.post(new Runnable() {
			public void run() {
				setAdd();
			}
		});

	}

	private void sendRequest() {
		// The progress started here is stopped at the top of onResponse, whether or not a response
		// arrived.
		showProgress(getString(R.string.loading));
		// a shop name of "1" means search without a name filter
		if(!getIntent().getStringExtra("shopname").equalsIgnoreCase("1")){
			params.put("name",getIntent().getStringExtra("shopname"));
		}else{
			params.put("name","");
		}
		// Action code 1 is what onResponse checks to know that the reply belongs to this search.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/refinedSearch", params, 1, this);
		new Thread(request).start();
	}

	private void visibilityANDsetText() {
		setTopModuleName(getString(R.string.search_business));
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
	}

	@Override
	public void onResponse(String response, int action) {
		// A null response (the request failed) only ends the loading.
		stopProgress();
		if(response != null){
			Log.e("res", response);
			if(action == 1){
				// Clearing first means a repeated response replaces the rows instead of appending
				// duplicates.
				dataList.clear();
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.getInt("status") == 1){
						final JSONArray jsonArray = jsonObject.getJSONArray("msg");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jObject = jsonArray.getJSONObject(i);
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("business_name", jObject.getString("business_name"));
							data.put("description", jObject.getString("description"));
							data.put("hireavaliable", jObject.getString("hireavaliable"));
							data.put("businessid", jObject.getString("id"));
							data.put("rating", jObject.getString("rating"));
							// Every row gets the same taggedfriendlist extra, so each list item
							// can pass it on.
							data.put("taggedfriendlist", getIntent().getStringExtra("taggedfriendlist"));
							dataList.add(data);
						}
						adapter = new BusinessList_Adapter(this, dataList);
						handler.post(new Runnable() {

							@Override
							public void run() {
								listView.setAdapter(adapter);
								// The count comes from the array length; for example, a "msg"
								// array of 4 elements gives "Search Business (4)".
								setTopModuleName("Search Business ("+jsonArray.length()+")");
							}
						});

					}else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								stopProgress();
								try {
									// Status 2 puts its text in "msg", and every other non-1
									// status is read from "message". finish runs even if reading
									// that text fails.
									if(jsonObject.getInt("status") == 2){
										showToast(jsonObject.getString("msg"));
									}else{
										showToast(jsonObject.getString("message"));
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								finish();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}
}
