/*
 * Lists friends in one of two modes, chosen by the intent's Profilesetting extra. In mode "0" it
 * fetches the whole friend list once (action 1) and lets the user tick friends. In mode "1" it
 * fetches each tagged friend's profile separately (action 2) and shows those rows without
 * checkboxes. Ticked friend ids collect in selectedFriendList through the adapter's calls to
 * setCheacked and removeCheacked, and btnFriendList returns them as result 103. onResponse builds
 * the row maps, while list and title updates are posted to the handler.
 */
package com.zaltedor.android.scubadive.logbook;

import android.content.Context;
import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsListActivity extends BaseActivity implements HttpCallback {

	private LayoutInflater inflater;
	private FriendListAdapter adapter;
	private ListView listView;
	private Context context;
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Row maps shared with the adapter; each row carries Profilesetting so the adapter can tell
	 * which mode built it.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	View view;
	/**
	 * The friendId values of ticked rows, in the order they were ticked.
	 */
	private ArrayList<String> selectedFriendList=new ArrayList<String>();
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 2);
		inflater = LayoutInflater.from(this);
		context=this;
		view = inflater.inflate(R.layout.layout_divebuddieslist, getMiddleContent());
		visibilityANDsetText();
		listView = (ListView) findViewById(R.id.listviewdivebuddies);
		final TextView textView=(TextView)findViewById(R.id.textview_divebuddies);
		textView.setVisibility(View.GONE);
		// Requests go out only when the device is online and the intent has extras. Both senders
		// are called, but each checks the mode, so only one of them sends anything.
		if (NetworkUtil.isOnline(FriendsListActivity.this)) {
			if(getIntent().getExtras()!=null){
		 		sendRequetsForTaggedFriend();
		 		sendRequest();
			}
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

	private void sendRequetsForTaggedFriend() {		
		// Sends one getProfile request per tagged id, each on its own thread. Replies can return
		// in any order, so rows follow arrival order rather than the order of totalTaggedFriend.
		if(getIntent().getStringExtra("Profilesetting").equalsIgnoreCase("1")){
			for (int i = 0; i < getIntent().getStringArrayListExtra("totalTaggedFriend").size(); i++) {	
				params.clear();
				params=new HashMap<String, String>();		
				params.put("userId", SharedPreferenceUtil.getString("id", ""));
				params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
				params.put("profileId", getIntent().getStringArrayListExtra("totalTaggedFriend").get(i));
				HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/getProfile",params, 2,
						FriendsListActivity.this);
				new Thread(request).start();	
			}
		}
	}

	private void sendRequest() {
		// Only friend-list mode fetches the full list; a progress indicator is shown until
		// onResponse stops it.
		if(getIntent().getStringExtra("Profilesetting").equalsIgnoreCase("0")){
			params.clear();
			showProgress(getString(R.string.loading));
			
			params.put("userId", SharedPreferenceUtil.getString("id", ""));
			params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));

			HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/getFriendsList",params, 1,
					FriendsListActivity.this);
			new Thread(request).start();	
		}
	}

	private void visibilityANDsetText() {
		// The title starts with a zero count, and onResponse replaces it once rows arrive.
		setTopModuleName("FRIENDLIST (0)");
		if(getIntent().getStringExtra("Profilesetting").equalsIgnoreCase("1")){
			setBtnSearchVisiblity(false);
			setTopModuleName(" TAGGED FRIENDLIST (0)");
		}
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
		setBtnFriendListVisibility(true);		
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btnFriendList:	
			stopProgress();
			Intent intent=new Intent();
			// ArrayList.toString gives the ids in brackets, separated by commas. For example, ids
			// "12" and "15" become "[12, 15]", and no ticked friends gives "[]".
			intent.putExtra("taggedfriendlist", selectedFriendList.toString());
			setResult(103, intent);
			finish();			
			break;
		default:
			break;
		}
	}	
	
	@Override
	public void onResponse(String response, int action) {
		if (response != null) {
			if (action == 1) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A list reply replaces any earlier rows. Each row takes Profilesetting from
					// the intent, so it matches the current mode.
					if (jsonObject.getInt("status") == 1) {
						dataList.clear();
						final JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("friendId", jObject.getString("friend_id"));
							data.put("firstname", jObject.getString("firstname"));
							data.put("lastname", jObject.getString("lastname"));
							data.put("email", jObject.getString("email"));
							data.put("status", jObject.getString("status"));
							data.put("profile_image",jObject.getString("profile_image"));
							data.put("email", jObject.getString("email"));
							data.put("firstactivitydate",jObject.getString("firstactivitydate"));
							data.put("experiencelevel",	jObject.getString("experiencelevel"));
							data.put("usertype", jObject.getString("usertype"));
							data.put("dob", jObject.getString("dob"));
							data.put("gender", jObject.getString("gender"));
							data.put("username", jObject.getString("username"));
							if(getIntent().getStringExtra("Profilesetting").equalsIgnoreCase("1")){
								data.put("Profilesetting", "1");
							}else{
								data.put("Profilesetting", "0");
							}							
							dataList.add(data);
						}
						adapter = new FriendListAdapter(context, dataList);
						handler.post(new Runnable() {
							@Override
							public void run() {
								stopProgress();
								listView.setAdapter(adapter);
								// The count comes from the reply array, which equals dataList.size
								// because the list was cleared first.
								setTopModuleName("Friend List("+jsonArray.length()+")");

								listView.setCacheColorHint(Color.TRANSPARENT);

							}
						});
					} else {
						// A failed list request shows the server's message and closes the screen.
						final JSONObject jsonObject2 = jsonObject;
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									stopProgress();
									showToast(jsonObject2.getString("message"));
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
			}else if(action == 2){
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A profile reply adds one row marked "1", and its id field is stored as
					// friendId.
					if (jsonObject.getInt("status") == 1) {							
						JSONObject jsonObject2=jsonObject.getJSONObject("message");
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("Profilesetting", "1");
						data.put("friendId", jsonObject2.getString("id"));
						data.put("email", jsonObject2.getString("email"));
						data.put("username", jsonObject2.getString("username"));
						data.put("profile_image",jsonObject2.getString("profile_image"));
						data.put("status", jsonObject2.getString("status"));
						data.put("activitypreference", jsonObject2.getString("activitypreference"));
						data.put("firstactivitydate",jsonObject2.getString("firstactivitydate"));
						data.put("dob", jsonObject2.getString("dob"));
						data.put("gender", jsonObject2.getString("gender"));
						data.put("usertype", jsonObject2.getString("usertype"));
						data.put("firstname", jsonObject2.getString("firstname"));
						data.put("lastname", jsonObject2.getString("lastname"));							
						final HashMap<String, String> row = data;
						handler.post(new Runnable() {							
							@Override
							public void run() {	
								// Added and rebuilt on the UI thread, where the list reads it; rebuilt
								// for each profile because the adapter sizes its checkbox flags at
								// construction.
								dataList.add(row);
								adapter = new FriendListAdapter(FriendsListActivity.this, dataList);
								stopProgress();
								listView.setAdapter(adapter);
								setTopModuleName("FRIENDLIST  (" + dataList.size() + ")");
								adapter.notifyDataSetChanged();
							}
						});
					}else{
						// A failed profile lookup adds no row and only stops the progress
						// indicator.
						handler.post(new Runnable() {							
							@Override
							public void run() {	
								stopProgress();
							}
						});
					}						
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}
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

	/**
	 * The friendId at position is looked up when the posted task runs, not when this method is
	 * called.
	 */
	public void setCheacked(final int position) {
		handler.post(new Runnable() {			
			@Override
			public void run() {
				Log.e("add",dataList.get(position).get("friendId"));
				selectedFriendList.add(dataList.get(position).get("friendId"));
			}
		});
	}

	public void removeCheacked(final int position) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Log.e("remove",dataList.get(position).get("friendId"));
				// The argument is a String, so remove(Object) is used, which drops the first equal
				// id rather than removing by index.
				selectedFriendList.remove(dataList.get(position).get("friendId"));
			}
		});
		
	}
}
