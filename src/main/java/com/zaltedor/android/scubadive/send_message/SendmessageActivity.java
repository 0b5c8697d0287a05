/*
 * Shows the current business's subscribers as a tappable friend list. onCreate inflates
 * layout_send_friend into the base screen's middle area and sets the header. If the device is
 * online, it starts a getAllSubscribers request on a new thread with the stored businessId and
 * sessionId. onResponse parses the reply into friendList, wraps it in a new FriendListAdapter, and
 * posts the view updates through handler.
 */
package com.zaltedor.android.scubadive.send_message;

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
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendmessageActivity extends BaseActivity implements HttpCallback {
	private LayoutInflater inflater;
	View view;
	private HashMap<String, String> params = new HashMap<String, String>();
	private FriendListAdapter adapter;
	private ArrayList<HashMap<String, String>> friendList = new ArrayList<HashMap<String, String>>();
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 2);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_send_friend,
				getMiddleContent());
		// The list is looked up only after the inflate above has added the layout, which it must
		// be for the view to be found.
		listView = (ListView) findViewById(R.id.listvew);
		
		visibilityANDsetText();
		
		// When offline only a toast appears, no request is sent, and the list stays empty.
		if (NetworkUtil.isOnline(this)) {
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
		// Missing preference values are sent as empty strings.
		params.put("businessId", SharedPreferenceUtil.getString("businessId", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getAllSubscribers", params, 1, this);
		// The request runs off the UI thread, and its reply comes back through onResponse with
		// action 1, which onResponse does not check.
		new Thread(request).start();

	}
	private void visibilityANDsetText(){
		setTopModuleName("SEND MESSAGE");
		setLocationButtonVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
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
@Override
public void onResponse(String response, int action) {
	// Only a non-null reply whose status is 1 changes the list.
	if (response != null) {
		Log.e("", response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.getInt("status") == 1) {
				friendList.clear();
				final JSONArray jsonArray = jsonObject.getJSONArray("message");
				// Each entry must have all seven string fields, because a missing one throws
				// JSONException and skips the rest of the method. The server's id is stored as
				// businessid, which FriendListAdapter passes on as friendId.
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, String> data = new HashMap<String, String>();
					JSONObject jObject = jsonArray.getJSONObject(i);
					data.put("businessid", jObject.getString("id"));
					data.put("firstname", jObject.getString("firstname"));
					data.put("lastname", jObject.getString("lastname"));
					data.put("email", jObject.getString("email"));
					data.put("username", jObject.getString("username"));
					data.put("profile_image", jObject.getString("profile_image"));
					data.put("status", jObject.getString("status"));
					friendList.add(data);
				}
				// A fresh adapter over the refilled friendList is made on every successful reply.
				adapter = new FriendListAdapter(this,friendList);

				handler.post(new Runnable() {
					
					@Override
					public void run() {
						stopProgress();
						listView.setAdapter(adapter);
						// The header shows the count, so a reply with three entries gives Friend
						// List(3).
						setTopModuleName("Friend List" + "("
								+ jsonArray.length() + ")");
						listView.setCacheColorHint(Color.TRANSPARENT);
					}
				});

			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}




}
