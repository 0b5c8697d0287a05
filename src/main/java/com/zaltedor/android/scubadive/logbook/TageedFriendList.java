/*
 * Shows the profiles of friends whose ids arrive as a comma-separated "friendId" extra. When
 * online, onCreate splits that string, and sendRequestForTagedFriend starts one getFriendsProfile
 * request per id, each on its own thread with action code 2. Each successful reply becomes a map
 * of profile fields that is appended to dataList through the handler. A TaggedFriendListAdapter
 * over that list is then set, and the title shows the count. The threads run independently, so
 * rows follow the order in which replies finish, not the order of the ids.
 */
package com.zaltedor.android.scubadive.logbook;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TageedFriendList extends BaseActivity implements HttpCallback{

	private ListView listView;
	private TaggedFriendListAdapter adapter;
	View view;
	private LayoutInflater inflater;
	/**
	 * Each request gets a fresh map, so putting the next id never changes the map handed to an
	 * earlier request.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,1);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_divebuddieslist, getMiddleContent());
		visibilityANDsetText();
		listView = (ListView)findViewById(R.id.listviewdivebuddies);
		TextView textview = (TextView)findViewById(R.id.textview_divebuddies);
		textview.setVisibility(View.GONE);
		if(NetworkUtil.isOnline(this)){
			String friendIDs = getIntent().getStringExtra("friendId");
			// A missing "friendId" extra makes split throw. An id without commas gives one
			// element, and an empty extra gives one empty id that is still sent.
			final String[] frndId = friendIDs.split(",");
			dataList.clear();
			for(int i=0 ; i<frndId.length ; i++){
				Log.e("tagged friend", frndId[i]);
				sendRequestForTagedFriend(frndId[i]);
			}
		}else{
			showToast(getString(R.string.internet_not_available));	
		}

		handler.post(new Runnable() {
			public void run() {
				setAdd();
			}
		});

	}

	private void sendRequestForTagedFriend(String frndId) {
		params = new HashMap<String, String>();
		// The user id and session id come from shared preferences, with "" when none is stored.
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("friendId", frndId);

		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/getFriendsProfile", params, 2, this);
		new Thread(request).start();
	}
	private void visibilityANDsetText() {
		setTopModuleName("FRIENDLIST ");
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
	}

	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

	@Override
	public void onResponse(String response, int action) {
		// A null response is ignored here; unlike the search screen, no progress is stopped.
		if(response != null){
			if(action == 2){
				try {
					final JSONObject jsonObject = new JSONObject(response);
					// Status 1 carries the profile object under "message"; any other status
					// carries a text under the same key, which is shown as a toast.
					if(jsonObject.getInt("status") == 1){
						HashMap<String, String> data = new HashMap<String, String>();
						JSONObject jObject = jsonObject.getJSONObject("message");
						data.put("firstname", jObject.getString("firstname"));
						data.put("lastname", jObject.getString("lastname"));
						data.put("email", jObject.getString("email"));
						data.put("username", jObject.getString("username"));
						data.put("firstactivitydate", jObject.getString("firstactivitydate"));
						data.put("activitypreference", jObject.getString("activitypreference"));
						data.put("experiencelevel", jObject.getString("experiencelevel"));
						data.put("dob", jObject.getString("dob"));
						data.put("profile_image", jObject.getString("profile_image"));
						data.put("status", jObject.getString("status"));
						data.put("usertype", jObject.getString("usertype"));
						data.put("gender", jObject.getString("gender"));
						data.put("usertype", jObject.getString("usertype"));
						final HashMap<String, String> row = data;
						// A new adapter over the same growing list is built on each success. For
						// example, 3 ids with one failure end at "FriendList (2)". The row is added
						// on the UI thread, where the list reads it.
						adapter = new TaggedFriendListAdapter(this, dataList);
						handler.post(new Runnable() {

							@Override
							public void run() {
								dataList.add(row);
								listView.setAdapter(adapter);
								listView.setCacheColorHint(Color.TRANSPARENT);
								setTopModuleName("FriendList ("+dataList.size()+")");
							}
						});

					}else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									stopProgress();
									showToast(jsonObject.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}

				} catch (JSONException e) {
					// A missing profile field drops only that friend, and the other requests carry
					// on.
					e.printStackTrace();
				}

			}
		}

	}
}
