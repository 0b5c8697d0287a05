/*
 * Shows either the signed-in user's dive buddies or the results of a buddy search in a list backed
 * by DiveBudiesListAdapter. onCreate picks the mode from the launching intent and starts one HTTP
 * request on a new thread: getFriendsList tagged action 1, or searchFriends tagged action 2. Both
 * requests share the params map, which is cleared and refilled from SharedPreferenceUtil and
 * intent extras before each call. onResponse parses the JSON reply into lists of string maps,
 * builds the adapter, and posts every view change to the handler. onResume re-runs only the
 * friend-list request, and mayRequestFriendList limits that to one request per instance.
 */
package com.zaltedor.android.scubadive.dive_buddies;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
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

public class DiveBudiesListActivity extends BaseActivity implements HttpCallback {
	private Context context;
	private ListView listView;
	private TextView textView;
	/**
	 * Friend-list rows, each tagged "search" = "0"; replaced by a new list on every successful
	 * action-1 response.
	 */
	private ArrayList<HashMap<String, String>> dataList= new ArrayList<HashMap<String, String>>();
	/**
	 * Search-result rows, each tagged "search" = "1"; the adapter passes this tag on to the
	 * profile screen.
	 */
	private ArrayList<HashMap<String, String>> searchList= new ArrayList<HashMap<String, String>>();
	private DiveBudiesListAdapter adapter;
	LayoutInflater inflater;
	/**
	 * Shared by both request methods; each one clears it first so that search filters never reach
	 * the friend-list call.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	View view;
	private boolean mayRequestFriendList=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (NetworkUtil.isOnline(this)) {
			// The "search" extra is read only when "searchbuddies" is true, and it must then be
			// non-null, because equalsIgnoreCase is called on it directly.
			if(getIntent().getBooleanExtra("searchbuddies", false)&& getIntent().getStringExtra("search").equalsIgnoreCase("1"))
			{
				sendRequestForSearchBuddies();	
				super.onCreate(savedInstanceState, 1);
			}
			else
			{
				sendRequest();
				super.onCreate(savedInstanceState,2);
			}
		} else
			super.onCreate(savedInstanceState,2);
		inflater = LayoutInflater.from(this);
		context=this;
		// The screen layout is inflated into the base activity's middle content container rather
		// than set as the content view.
		view = inflater.inflate(R.layout.layout_divebuddieslist,getMiddleContent());
		visibilityANDsetText();
		listView = (ListView) findViewById(R.id.listviewdivebuddies);
		listView.setCacheColorHint(Color.TRANSPARENT);
		textView =(TextView) findViewById(R.id.textview_divebuddies);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopProgress();
				startActivity(new Intent(DiveBudiesListActivity.this,SearchBuddiesActivity.class));
			}
		});
			// setAdd is posted to the handler, so it runs after onCreate has returned.
			handler.post(new Runnable() {
			@Override
			public void run() {
				setAdd(); }
		});
		}

	/**
	 * Every filter extra uses "-1" to mean "not set", and a filter is sent only when its value
	 * differs from that. For example, with edtage1 = "30" and every other extra "-1", params holds
	 * userId, sessionId and age=30. Each extra must be present, since its value is dereferenced.
	 */
	private void sendRequestForSearchBuddies() {
		showProgress(getString(R.string.loading));
		params.clear();
		params.put("userId" ,SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId" , SharedPreferenceUtil.getString("sessionId", ""));
		
		if(!getIntent().getStringExtra("edtage1").equalsIgnoreCase("-1"))
			params.put("age" , getIntent().getStringExtra("edtage1"));
		
		if(!getIntent().getStringExtra("edtcity1").equalsIgnoreCase("-1"))
			params.put("city" ,  getIntent().getStringExtra("edtcity1"));
		
		if(!getIntent().getStringExtra("edtemail1").equalsIgnoreCase("-1"))					
			params.put("email" ,  getIntent().getStringExtra("edtemail1"));
		
		if(!getIntent().getStringExtra("edtcountry1").equalsIgnoreCase("-1"))
			params.put("country" ,  getIntent().getStringExtra("edtcountry1"));
		
		if(!getIntent().getStringExtra("edtfirstname1").equalsIgnoreCase("-1"))
			params.put("firstname" ,  getIntent().getStringExtra("edtfirstname1"));
		
		if(!getIntent().getStringExtra("edtlastname1").equalsIgnoreCase("-1"))
			params.put("lastname" ,  getIntent().getStringExtra("edtlastname1"));
		
		if(!getIntent().getStringExtra("edtusername1").equalsIgnoreCase("-1"))
			params.put("username" ,  getIntent().getStringExtra("edtusername1"));
		
		if(!getIntent().getStringExtra("spnlevel").equalsIgnoreCase("-1"))
			params.put("certification" ,  getIntent().getStringExtra("spnlevel"));
		
		if(!getIntent().getStringExtra("spngenderpostion").equalsIgnoreCase("-1"))
			params.put("gender" ,  getIntent().getStringExtra("spngenderpostion"));
		// Latitude and longitude are sent as a pair, gated only on "lat".
		if(!getIntent().getStringExtra("lat").equalsIgnoreCase("-1"))
		{
			params.put("lat" ,  getIntent().getStringExtra("lat"));
			params.put("long" ,  getIntent().getStringExtra("long"));	
		}
				
		// Action code 2 routes the reply to the search branch of onResponse.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl) + "/searchFriends", params, 2,this);
		new Thread(request).start();
	}

	/**
	 * mayRequestFriendList allows at most one friend-list request per activity instance. onCreate
	 * and onResume both call this, and the flag is never reset, so later resumes do not reload the
	 * list.
	 */
	private void sendRequest() {
		
		if(mayRequestFriendList){
			mayRequestFriendList=false;
			showProgress(getString(R.string.loading));
			params.clear();
			params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
			params.put("userId", SharedPreferenceUtil.getString("id", ""));
			// Action code 1 routes the reply to the friend-list branch of onResponse.
			HttpRequest request = new HttpRequest(getString(R.string.baseurl) + "/getFriendsList", params, 1,this);
			new Thread(request).start();
		}
		
	}
	private void visibilityANDsetText() {
		setTopModuleName("BUDDIES LIST(0)");
		setLocationButtonVisibility(false);
	}
	@Override
	protected void setPendingButton() {
		stopProgress();
		startActivity(new Intent(this,PendingBuddiesListActivity.class));	
	}
	@Override
	protected void setSearchButton() {
		stopProgress();
		startActivity(new Intent(this,SearchBuddiesActivity.class));
	}
	@Override
	public void onResume() {
		super.onResume();
		if (NetworkUtil.isOnline(this)) {
			// Search mode never reloads on resume. In friend-list mode, an activity that was
			// offline in onCreate makes its first request here, because the flag is still true.
			if(!getIntent().getBooleanExtra("searchbuddies", false))
			sendRequest();
		}else{
			showToast(getString(R.string.internet_not_available));
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * A null response is ignored. The action code chooses the parser: 1 for the friend list, 2 for
	 * search results.
	 */
	@Override
	public void onResponse(final String response, int action) {
		if (response != null) {
			if(action==1){
				Log.e("Response 1", response);
				try {
					final JSONObject jsonObject = new JSONObject(response);
					// A status of 1 fills the list, 0 means no buddies, and any other value shows
					// the server's message.
					if(jsonObject.getInt("status")==1){
						// A fresh list is created instead of clearing the old one, so an adapter
						// already showing the old list is left untouched until the new adapter is
						// set.
						dataList=new ArrayList<HashMap<String,String>>();
						final JSONArray jsonArray = jsonObject.getJSONArray("message");
						
						for(int i=0;i<jsonArray.length();i++)
						{
							if(dataList.size()<=jsonArray.length())
							{
								HashMap<String,String> data = new HashMap<String, String>();
								JSONObject jObject = jsonArray.getJSONObject(i);
								data.put("search", "0");
								data.put("friendId", jObject.getString("friend_id"));
								data.put("firstname", jObject.getString("firstname"));
								data.put("lastname", jObject.getString("lastname"));
								data.put("email", jObject.getString("email"));
								data.put("status", jObject.getString("status"));
								data.put("profile_image",  jObject.getString("profile_image"));
								data.put("email", jObject.getString("email"));
								data.put("firstactivitydate", jObject.getString("firstactivitydate"));
								data.put("experiencelevel", jObject.getString("experiencelevel"));
								data.put("usertype", jObject.getString("usertype"));
								data.put("dob", jObject.getString("dob"));
								data.put("gender", jObject.getString("gender"));
								// Friend rows take friendId from friend_id and keep the friend's
								// own user_id as diveuserid. Search rows use id and carry neither
								// diveuserid nor aboutme.
								data.put("diveuserid", jObject.getString("user_id"));
								data.put("username", jObject.getString("username"));
								data.put("aboutme", jObject.getString("aboutme"));	
								dataList.add(data);
							}						
						}	
						
						adapter = new DiveBudiesListAdapter(DiveBudiesListActivity.this, dataList);
						handler.post(new Runnable() {
							@Override
									public void run() {
										stopProgress();
										listView.setVisibility(View.VISIBLE);
										textView.setVisibility(View.GONE);
										listView.setAdapter(adapter);
										// The title count comes from the JSON array length, so
										// three entries give "BUDDIES LIST (3)".
										setTopModuleName("BUDDIES LIST (" + jsonArray.length() + ")");
										listView.setCacheColorHint(Color.TRANSPARENT);
							}
						});
					}				
					else if(jsonObject.getInt("status")==0)
					{
						handler.post(new Runnable() {
							public void run() {
								try {
									stopProgress();
									setTopModuleName("BUDDIES LIST(0)");
									listView.setVisibility(View.GONE);
									textView.setVisibility(View.VISIBLE);
									// The list is hidden, and the clickable text that leads to the
									// search screen is shown with an inline image. Any exception,
									// such as a message shorter than 39 characters making setSpan
									// fail, is only printed.
									ImageSpan is = new ImageSpan(context, R.drawable.click_to_start);
									SpannableString text = new SpannableString(getString(R.string.pending_buddies_list_message));
									// replaces characters 35..39 of the message with the image
									text.setSpan(is, 35, 39, 0);
									textView.setText(text);
									} catch (Exception e) {
									e.printStackTrace();
							}
							}});
						}
					else
					{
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
				} catch (JSONException e2) {
					// On a parse error or a missing key, the stack trace is printed and no view
					// change is posted.
					e2.printStackTrace();
				}				
			}else if(action==2)
			{
			Log.e("Responce 2", response);
			try {
				final JSONObject jsonObject = new JSONObject(response);
				if(jsonObject.getInt("status")==1){
						 // Search-result branch: rows are built the same way as friend rows, but
						 // from the search reply's field names.
						 searchList=new ArrayList<HashMap<String,String>>();
						 JSONArray jsonArray = jsonObject.getJSONArray("message");
						
						for(int i=0;i<jsonArray.length();i++)
						{
							HashMap<String,String> data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("search", "1");
							data.put("friendId", jObject.getString("id"));
							data.put("firstname", jObject.getString("firstname"));
							data.put("lastname", jObject.getString("lastname"));
							data.put("email", jObject.getString("email"));
							data.put("status", jObject.getString("status"));
							data.put("profile_image",  jObject.getString("profile_image"));
							data.put("email", jObject.getString("email"));
							data.put("firstactivitydate", jObject.getString("firstactivitydate"));
							data.put("experiencelevel", jObject.getString("experiencelevel"));
							data.put("usertype", jObject.getString("usertype"));
							data.put("dob", jObject.getString("dob"));
							data.put("gender", jObject.getString("gender"));
							data.put("username", jObject.getString("username"));
							searchList.add(data);
						}
						adapter = new DiveBudiesListAdapter(DiveBudiesListActivity.this, searchList);
							handler.post(new Runnable() {
								@Override
									public void run() {
										stopProgress();
										listView.setVisibility(View.VISIBLE);
										listView.setAdapter(adapter);
										// The count here is searchList.size(), which equals the
										// array length because every entry is added.
										setTopModuleName("BUDDIES LIST (" + searchList.size() + ")");
							}
					});
					}
					else
					{
						// In search mode any status other than 1 shows the server's message and
						// closes the activity, returning to the previous screen.
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									stopProgress();
									showToast(jsonObject.getString("message"));
									finish();
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
			}catch (Exception e) {
			}
			}
		}
	}
}
