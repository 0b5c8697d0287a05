/*
 * Lists the user's pending log-tag requests from the server and lets the user accept or reject
 * each one. onCreate puts the layout into the base screen, then fetches the list if the device is
 * online. Each request runs an HttpRequest on its own new Thread with an action code, and
 * onResponse branches on that code. Code 1 refills tagRequestList and shows it. Code 2 reports the
 * accept or reject result and fetches the list again. tagRequestList is the one list shared by the
 * adapter and by the row click listener, which look rows up by position, and UI changes in
 * onResponse are posted through handler.
 */
package com.zaltedor.android.scubadive.profile_setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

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

public class TagFriendRequestList extends BaseActivity implements HttpCallback{
	Context context;
	
	private ListView lstTagRequest;
	private ArrayList<HashMap<String, String>> tagRequestList;
	private HashMap<String,String> hashmap ;
	
	LayoutInflater inflater;
	View view;
	
	/**
	 * Each request method puts a new map here before filling it, so the logId and status keys from
	 * a reply to a request do not carry over into the next list fetch.
	 */
	private HashMap<String,String> params = new HashMap<String, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		this.inflater = LayoutInflater.from(this);
		this.view = this.inflater.inflate(
				R.layout.layout_tag_friend_request_list,
				this.getMiddleContent());
		visibilityANDsetText();
		init();
		setListener();
		// When offline nothing is fetched and nothing is shown: the list stays empty and the
		// header keeps its (0).
		if(NetworkUtil.isOnline(this))
		{
			getFriendTagRequest();
		}
		// setAdd is queued on handler instead of being called here, so it runs after onCreate has
		// returned.
		handler.post(new Runnable() {
			public void run() {
				setAdd();
			}
		});

	}
	private void visibilityANDsetText() {
		// This count is a placeholder until a code 1 reply sets the real size.
		setTopModuleName("PENDING TAG REQUESTS (0)");
		setBtnBackVisibility(true);
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btnBack:
			// Back starts ProfileSettingActivity afresh and finishes this screen, instead of only
			// popping it.
			Intent intent = new Intent(this, ProfileSettingActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		stopProgress();
	}
	private void init()
	{
		context = this;
		lstTagRequest=(ListView)findViewById(R.id.lst_tag_friend_request);
		tagRequestList = new ArrayList<HashMap<String, String>>();
		
	}
	
	private void setListener()
	{
		// Tapping a row only wires up that row's Accept and Reject buttons. Both button listeners
		// read that row's own map.
		lstTagRequest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {

				ImageView 
					btnAccept = (ImageView)view.findViewById(R.id.btnTagAccept),
					btnReject = (ImageView)view.findViewById(R.id.btnTagReject);
			
				// arg2 is the tapped position, used as an index into the same list the adapter
				// draws from, so this is that row's map.
				final HashMap<String,String> hashmap = tagRequestList.get(arg2);
				
				btnAccept.setOnClickListener(new View.OnClickListener() {
				       public void onClick(View v) {
				    	   // "1" is sent as the status for accept and "2" for reject.
				    	   respondToRequest(hashmap.get("logId"), "1");
				        }
				});
				
				btnReject.setOnClickListener(new View.OnClickListener() {
				       public void onClick(View v) {
				    	   respondToRequest(hashmap.get("logId"), "2");
				        }
				});
			}
		});
		

	}
	
	private void getFriendTagRequest()
	{
		params = new HashMap<String, String>();
		showProgress(getString(R.string.loading));
		
		// If no id or sessionId is stored, these are sent as empty strings.
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		// Action code 1 sends the reply to the list-parsing branch of onResponse.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/getTaggedLogRequestList", params, 1,
				this);
		
		Thread httpPost = new Thread(request);
		httpPost.start();
	}
	
	/**
	 * Action code 2 sends the reply to the result branch, which fetches the list again whatever
	 * the outcome.
	 */
	public void respondToRequest(String log_id,String status) {

		params = new HashMap<String, String>();
		showProgress("Loading...");

		
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("logId", log_id);
		params.put("status", status);
		
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/responseTagRequest", params, 2,
				this);

		Thread httpPost = new Thread(request);
		httpPost.start();
	}

	@Override
	public void onResponse(final String response, int action) {
		final JSONObject jsonObject;
		// A null response goes to BaseActivity.onResponse without being parsed.
		if(response !=null )
		{
			if (action == 1) {
				Log.e("response", response);
				try {
					jsonObject = new JSONObject(response);

					// If status is missing or not a number, JSONException is thrown and caught at
					// the end, and no runnable is posted.
					int status = jsonObject.getInt("status");
					if (status == 1) {
						handler.post(new Runnable() {
							public void run() {
								try {
									// The list is cleared before it is refilled, so a fetch after
									// an accept or reject does not duplicate rows; the adapter
									// holds this same list object.
									tagRequestList.clear();
									// status is read again, this time as text. An int 1 or the
									// string "1" both match here.
									if (jsonObject.getString("status")
										.equalsIgnoreCase("1")) {

										JSONArray jsonArrayTagList = jsonObject
												.getJSONArray("message");
									

										for (int i = 0; i < jsonArrayTagList
												.length(); i++) {

											JSONObject jObj = jsonArrayTagList
													.getJSONObject(i);

											HashMap<String, String> hm = new HashMap<String, String>();

											// Every array entry needs all five keys. If one is
											// missing, getString throws and the loop stops,
											// keeping the rows added so far but leaving the header
											// and adapter as they were.
											hm.put("logbook_name",
													jObj.getString("logbook_name"));
											hm.put("comments",jObj.getString("comments"));
											hm.put("firstname",
													jObj.getString("firstname"));
											hm.put("lastname",
													jObj.getString("lastname"));
											hm.put("logId",
													jObj.getString("logId"));

											tagRequestList.add(hm);
										}

										// For example, a reply with three entries gives "PENDING
										// TAG REQUESTS (3)".
										setTopModuleName("PENDING TAG REQUESTS ("+tagRequestList.size()+")");
										stopProgress();
										if(tagRequestList.size()>0)
										{
											// Each successful fetch makes a new adapter over the
											// same tagRequestList.
											TagFriendRequestListAdapter adapter = new TagFriendRequestListAdapter(
													tagRequestList, context);
	
											lstTagRequest.setAdapter(adapter);
										}
										else
										{
											// An empty reply, such as the fetch after the last
											// request is answered, shows a dialog whose one button
											// goes back to ProfileSettingActivity.
											AlertDialog.Builder alertDialog = new AlertDialog.Builder(TagFriendRequestList.this);
											
											alertDialog.setTitle("Alert");
															
											alertDialog.setMessage("No pending tag requests..");
											alertDialog.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent intent = new Intent(TagFriendRequestList.this, ProfileSettingActivity.class);
													startActivity(intent);
													finish();
												}
											});
											
											alertDialog.show();
										}
									}
									else {

										Toast.makeText(context, 
												jsonObject.getString("message")
												, Toast.LENGTH_SHORT)
												.show();
										stopProgress();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						// For any status other than 1, the progress indicator stops and the
						// server's message is shown.
						handler.post(new Runnable() {
							public void run() {
								try {
									stopProgress();
									showToast(jsonObject
											.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if( action ==2 )
			{
				Log.e("response", response);
				handler.post(new Runnable() {
					public void run() {
						try {
							// The reply is parsed inside the runnable, so a parse failure is
							// caught there.
							JSONObject jsonObject = new JSONObject(response);
							
							// Success and failure differ only in the toast. For example, a
							// successful accept shows "Success", and the fetch that follows
							// returns one row fewer.
							if(jsonObject.getInt("status")==1)
							{
								stopProgress();
								Toast.makeText(context,  "Success" , Toast.LENGTH_SHORT).show();
								getFriendTagRequest();
							}
							else
							{
								stopProgress();
								Toast.makeText(context, "UnSuccess" , Toast.LENGTH_SHORT).show();
								getFriendTagRequest();
							}
					}catch (JSONException e) {
								e.printStackTrace();
						}
					}
				});
				
			}
		}
		else
		{
			// A request that fails gives no reply; the progress indicator stops all the same.
			super.onResponse(response, action);
		}
	}
}
