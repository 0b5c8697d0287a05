/*
 * Shows the logbooks in which the user is tagged, one row per logbook owner's profile. onCreate
 * requests /getTaggedLogList when online. onResponse, for action 1, stores each logbook in
 * dataList and sends one /getProfile request per entry; for each profile reply it merges logbook
 * and profile fields into friendList and re-binds the list. showTaggedFriends turns a row's
 * comma-separated friendstagged value into a list and opens FriendsListActivity, or shows an alert
 * when that list is empty. UI changes from replies are posted to handler.
 */
package com.zaltedor.android.scubadive.profile_setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.zaltedor.android.scubadive.logbook.FriendsListActivity;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists logbooks in which the user is tagged, then fetches one profile per logbook and shows those
 * as rows. Action 1 is the logbook list reply and action 2 + n the profile reply for logbook n.
 */
public class LogBookTaggedFriendActivity extends BaseActivity implements
		HttpCallback {

	/**
	 * Request parameters. sendRequest fills this map, and sendRequestProfileName swaps in a new
	 * map on every call, so an earlier request's map is not changed by a later one.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * One entry per tagged logbook, in the order of the logbook reply. Profile replies find their
	 * entry here by action minus 2.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	/**
	 * Rows shown in the list: logbook fields merged with the owner's profile. They are appended
	 * inside handler posts in the order profile replies arrive, and showTaggedFriends indexes this
	 * list.
	 */
	private ArrayList<HashMap<String, String>> friendList = new ArrayList<HashMap<String, String>>();
	/**
	 * Friends for the row last opened by showTaggedFriends. It is cleared and refilled on each
	 * call, then handed to FriendsListActivity.
	 */
	private ArrayList<String> taggedFriendList = new ArrayList<String>();
	View view;
	LayoutInflater inflater;
	private ListView listView;
	private  TaggedFriendAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(LogBookTaggedFriendActivity.this);
		// The special-deal layout is reused here, inflated into the base activity's middle content
		// area, and the ListView is taken from it.
		view = inflater
				.inflate(R.layout.layout_special_deal, getMiddleContent());
		listView = (ListView)findViewById(R.id.listview);
		// A transparent cache colour hint lets rows keep the layout's background while scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		visibilityANDsetText();
		// Without a connection no request goes out and the list stays empty.
		if (NetworkUtil.isOnline(LogBookTaggedFriendActivity.this)){
			sendRequest();
		} else {
			showToast(getString(R.string.internet_not_available));
		}
		handler.post(new Runnable() {

			
			public void run() {
				setAdd();
			}
		});
	}

	/**
	 * Requests the user's tagged logbooks as action 1, with logBookId sent as the fixed value "0".
	 * The HttpRequest runs on its own thread and reports to onResponse.
	 */
	private void sendRequest() {
		showProgress(getString(R.string.loading));
		params.put("userId",
				SharedPreferenceUtil.getString("id", ""));
		params.put("logBookId", "0");
		params.put("sessionId",
				SharedPreferenceUtil.getString("sessionId", ""));

		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getTaggedLogList", params, 1, LogBookTaggedFriendActivity.this);
		new Thread(request).start();
	}
	
	private void visibilityANDsetText() {
		setTopModuleName("TAGGING FRIENDS");
		setBtnBackVisibility(true);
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
			if (action == 1) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A status other than 1 stops progress, closes the screen and toasts the
					// server's message.
					if (jsonObject.getInt("status") == 1) {
						// Clearing first keeps the indices 0 to n-1 aligned with the profile
						// actions sent in the loop.
						dataList.clear();
						Log.e("message", response);
						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							final HashMap<String, String> data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("userId", jObject.getString("userId"));
							// The logbook name is read from the reply's shop_name field.
							data.put("logbook_name",jObject.getString("shop_name"));
							data.put("latitude",jObject.getString("latitude"));
							data.put("longitude",jObject.getString("longitude"));
							data.put("friendstagged", jObject.getString("friendstagged"));
							// One profile request goes out per logbook entry. Its action carries the
							// entry's index, so its reply is matched back to that entry.
							dataList.add(data);
							sendRequestProfileName(jObject.getString("userId"), i);
						}
						// Progress stops once all profile requests are started; their replies then
						// arrive one at a time.
						handler.post(new Runnable() {
							
							public void run() {
								stopProgress();
							}
						});
					} else {
						handler.post(new Runnable() {
							
							public void run() {
								stopProgress();
								finish();
								try {
									showToast(jsonObject.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (action >= 2){
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						Log.e("message", response);
						// The reply of action 2 + n belongs to dataList entry n.
						int row = action - 2;
						JSONObject jsonObject2 = jsonObject.getJSONObject("message");
						final HashMap<String, String> data = new HashMap<String, String>();
						// Logbook fields come from the matching dataList entry; the name goes back
						// under the key shop_name for the row.
						data.put("shop_name", dataList.get(row).get("logbook_name"));
						data.put("friendstagged",dataList.get(row).get("friendstagged"));
						data.put("latitude",dataList.get(row).get("latitude"));
						data.put("longitude",dataList.get(row).get("longitude"));
						data.put("profileid",jsonObject2.getString("id"));
						data.put("email", jsonObject2.getString("email"));
						data.put("username",jsonObject2.getString("username"));
						data.put("profile_image",jsonObject2.getString("profile_image"));
						data.put("status",jsonObject2.getString("status"));
						data.put("activitypreference",jsonObject2.getString("activitypreference"));
						data.put("firstactivitydate",jsonObject2.getString("firstactivitydate"));
						data.put("dob",jsonObject2.getString("dob"));
						data.put("gender",jsonObject2.getString("gender"));
						data.put("usertype",jsonObject2.getString("usertype"));
						// The full name joins firstname and lastname with one space between them.
						data.put("name",jsonObject2.getString("firstname") + " " + jsonObject2.getString("lastname"));
						// A new adapter over friendList is built on each profile reply. Inside the
						// post the row is added first, then the adapter is set and refreshed, so
						// the list shows every row received so far.
						adapter = new TaggedFriendAdapter(LogBookTaggedFriendActivity.this, friendList);
						handler.post(new Runnable() {
							
							public void run() {
								stopProgress();
								friendList.add(data);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						});
					}else{
						handler.post(new Runnable() {
							
							public void run() {
								stopProgress();
							}
						});
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// A request that fails gives no reply; the progress indicator stops all the same.
			super.onResponse(response, action);
		}
	}
	
	/**
	 * Fetches the profile for one logbook's userId. The action 2 + row lets onResponse find the
	 * entry again: for example, row 3 replies as action 5.
	 */
	private void sendRequestProfileName(String userId, int row) {
		params = new HashMap<String, String>();
		params.put("userId",
				SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId",
				SharedPreferenceUtil.getString("sessionId", ""));
		params.put("profileId", userId);

		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getProfile", params, 2 + row, LogBookTaggedFriendActivity.this);
		new Thread(request).start();
	}
	/**
	 * pos indexes friendList. The friendstagged value is split on commas and every part after the
	 * first is kept: "a,b,c" gives [b, c]. A value with no comma gives an empty list, which shows
	 * the alert instead of opening FriendsListActivity.
	 */
	public void showTaggedFriends(View v,final int pos) {
		Log.e("position", "" + pos);
		String []taggedfrind = friendList.get(pos).get("friendstagged").split(",");
		taggedFriendList.clear();
		for(int j = 0;j<taggedfrind.length;j++)
		{
			if(j > 0){
				Log.e(">>1",taggedfrind[j]);
				taggedFriendList.add(taggedfrind[j]);
			}else{
				Log.e("<<1",taggedfrind[j]);
			}
		}
		Log.e("", "" + taggedFriendList.size());
		if (taggedFriendList.size() > 0) {
			// The extras are Profilesetting set to "1" and the ArrayList of tagged names under
			// totalTaggedFriend.
			Intent it = new Intent(LogBookTaggedFriendActivity.this,FriendsListActivity.class);
			it.putExtra("Profilesetting", "1");
			it.putExtra("totalTaggedFriend", taggedFriendList);
			startActivity(it);
		} else {
			handler.post(new Runnable() {
				
				public void run() {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							LogBookTaggedFriendActivity.this);
					alertDialog.setTitle("Alert");
					alertDialog.setMessage("No Friend Tagged.");
					// Dismiss only closes the dialog.
					alertDialog.setPositiveButton("Dismiss",
							new DialogInterface.OnClickListener() {

								
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertDialog.show();
				}
			});
			
		}
	}
}
