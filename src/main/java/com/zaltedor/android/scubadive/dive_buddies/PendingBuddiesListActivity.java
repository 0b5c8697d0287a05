/*
 * Shows the signed-in user's pending buddy requests and lets the user accept or reject each one.
 * onCreate fills the base screen's middle area and, if the device is online, calls sendRequest to
 * fetch the list on a background thread under action code 1. onResponse parses the reply off the
 * screen thread and makes its UI changes through handler. Accepting or rejecting sends action 3 or
 * 4, and a successful reply triggers a fresh fetch. The adapter and pendingList share one list
 * object, which is cleared and refilled in place.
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

public class PendingBuddiesListActivity extends BaseActivity implements
		HttpCallback {
	private LayoutInflater inflater;
	View view;
	private TextView textView;
	private ListView listView;
	private Context context;
	/**
	 * This map is reused by every request. Each sender clears it before filling it, so a key from
	 * an earlier call, such as id, does not carry into the next one.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Handed to each adapter that is built, and only cleared and refilled inside runnables posted
	 * to handler.
	 */
	private ArrayList<HashMap<String, String>> pendingList = new ArrayList<HashMap<String, String>>();
	private PendinBuddiesAdapter adapter;

	/**
	 * This hook and the next are overridden with empty bodies, so this screen does nothing for
	 * them.
	 */
	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		// The layout is inflated straight into the base layout's middle content area, which is why
		// the ids below are found through the activity.
		view = inflater.inflate(R.layout.layout_pendinglist,
				getMiddleContent());
		textView = (TextView) findViewById(R.id.textview_divebuddies);
		listView = (ListView) findViewById(R.id.lisetview_divebuddies);
		listView.setCacheColorHint(Color.TRANSPARENT);
		visibilityANDsetText();
		// Set before any request is sent, because onResponse and the accept and reject calls read
		// it.
		context = this;
		// When offline, only a toast is shown and nothing retries the fetch here.
		if (NetworkUtil.isOnline(this)) {
			sendRequest();
		} else {
			showToast(getString(R.string.internet_not_available));
		}
		// The message text also works as a link to the buddy search screen.
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PendingBuddiesListActivity.this,
						SearchBuddiesActivity.class));
			}
		});
		// setAdd runs on a later handler pass, after onCreate has returned.
		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});
	}

	/**
	 * Sends the stored session id and user id, each defaulting to an empty string, to
	 * getFriendsPendingList. The reply arrives in onResponse under action 1. This method shows the
	 * progress dialog, which is why the accept and reject replies post their calls to it through
	 * handler.
	 */
	private void sendRequest() {
		params.clear();
		showProgress(getString(R.string.loading));
		params.put("sessionId",
				SharedPreferenceUtil.getString("sessionId",
						""));
		params.put("userId",
				SharedPreferenceUtil.getString("id", ""));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getFriendsPendingList", params, 1, this);
		new Thread(request).start();
	}

	private void visibilityANDsetText() {
		setTopModuleName("PENDING BUDDIES LIST");
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
		setBtnPendingVisibility(false);
	}

	/**
	 * Every reply stops the progress, also a failed request or one that does not parse. A null
	 * response is otherwise ignored for every action.
	 */
	@Override
	public void onResponse(String response, final int action) {
		super.onResponse(response, action);
		if (response != null) {
			// The action codes match those passed to HttpRequest: 1 is the list fetch, 3 is accept
			// and 4 is reject. Any other code is ignored.
			if (action == 1) {
				// The rows are read into a new list here. The screen's thread then puts them in
				// place of the shown ones, so a reload replaces the list rather than appends to it.
				final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				try {
					final JSONObject jsonObject = new JSONObject(response);
					// A missing or non-numeric status throws a JSONException, which is caught
					// below. In that case no runnable is posted and the list is left as it was.
					if (jsonObject.getInt("status") == 1) {
						final JSONArray jsonArray = jsonObject
								.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> data = new HashMap<String, String>();
							// If any entry lacks one of these keys, getString throws and the whole
							// batch is discarded, not just that entry.
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("id", jObject.getString("id"));
							data.put("firstname", jObject.getString("firstname"));
							data.put("lastname", jObject.getString("lastname"));
							data.put("verified", jObject.getString("verified"));
							data.put("email", jObject.getString("email"));
							data.put("username", jObject.getString("username"));
							data.put("password", jObject.getString("password"));
							data.put("profile_image", jObject.getString("profile_image"));
							data.put("dob", jObject.getString("dob"));
							data.put("gender", jObject.getString("gender"));
							data.put("city", jObject.getString("city"));
							data.put("country", jObject.getString("country"));
							data.put("firstactivitydate",
									jObject.getString("firstactivitydate"));
							data.put("experiencelevel",
									jObject.getString("experiencelevel"));
							data.put("activitypreference",
									jObject.getString("activitypreference"));
							data.put("wanttoreceiveemail",
									jObject.getString("wanttoreceiveemail"));
							data.put("usertype", jObject.getString("usertype"));
							data.put("licensenumber", jObject.getString("licensenumber"));
							data.put("status", jObject.getString("status"));
							data.put("friend_id", jObject.getString("friend_id"));
							// The requester's id arrives as user_id and is stored as
							// friend_user_id, the key the adapter sends back for accept and
							// reject.
							data.put("friend_user_id", jObject.getString("user_id"));
							rows.add(data);
						}
						// The adapter wraps pendingList itself, not rows, so it shows the copy
						// that is made in the posted runnable below.
						adapter = new PendinBuddiesAdapter(context, pendingList);
						handler.post(new Runnable() {

							@Override
							public void run() {

								stopProgress();
								pendingList.clear();
								pendingList.addAll(rows);
								listView.setVisibility(View.VISIBLE);
								textView.setVisibility(View.GONE);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								// The count is the array length, so three entries give the title
								// PENDING BUDDIES LIST (3).
								setTopModuleName("PENDING BUDDIES LIST ("
										+ jsonArray.length() + ")");
							}
						});
					} else if (jsonObject.getInt("status") == -2) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									setTopModuleName("PENDING BUDDIES(0)");
									listView.setVisibility(View.GONE);
									textView.setVisibility(View.VISIBLE);

									ImageSpan is = new ImageSpan(context,
											R.drawable.click_to_start);

									SpannableString text = new SpannableString(
											getString(R.string.pending_buddies_list_message));

									// Characters 35 to 38 of the message are replaced with the
									// click_to_start drawable. The string must be at least 39
									// characters long, or setSpan throws and the catch takes over
									// after the list is already hidden, leaving the text unset and
									// no toast shown.
									text.setSpan(is, 35, 39, 0);

									textView.setText(text);
									showToast("No outstanding requests.");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						// Any other status clears the shown rows but, unlike -2, leaves the
						// visibility of the list and the message unchanged.
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								setTopModuleName("Pending Request(0)");
								pendingList.clear();
								// adapter is still null if no successful fetch has happened yet.
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								showToast("No outstanding requests.");
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (action == 3) {
				Log.e("", response);
				try {
					final JSONObject jsonObject = new JSONObject(response);
					// On success the list is fetched again, and posting the call keeps sendRequest
					// and its progress dialog on the screen thread.
					if (jsonObject.getInt("status") == 1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								sendRequest();
							}
						});
					} else {
						// On failure the server's message is shown. Reading it can itself throw if
						// message is absent.
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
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
			} else if (action == 4) {
				Log.e("", response);
				try {
					final JSONObject jsonObject = new JSONObject(response);
					// The reject reply is handled the same way as the accept reply.
					if (jsonObject.getInt("status") == 1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								sendRequest();
							}
						});
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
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
			}
		}
	}

	/**
	 * friendUserId is the requester's user id, sent as friendId. Action 3 routes the reply to the
	 * accept branch.
	 */
	public void acceptRequest(String friendUserId) {
		params.clear();
		params.put("sessionId",
				SharedPreferenceUtil.getString("sessionId",
						""));
		params.put("userId",
				SharedPreferenceUtil.getString("id", ""));
		params.put("friendId", friendUserId);
		// The reply arrives in onResponse on the request's own thread.
		HttpRequest request = new HttpRequest(context.getString(R.string.baseurl)
				+ "/acceptFriendRequest", params, 3, this);
		new Thread(request).start();
	}
	/**
	 * requestId is the request's row id, sent as "id" alongside the requester's user id. Action 4
	 * routes the reply to the reject branch.
	 */
	public void rejectRequest(String requestId,String friend_user_id) {
		// Progress shows from here until the reply arrives. A success leads to sendRequest, which
		// shows it again for the reload.
		showProgress(getString(R.string.loading));
		params.clear();
		params.put("sessionId",
				SharedPreferenceUtil.getString("sessionId",
						""));
		params.put("userId",
				SharedPreferenceUtil.getString("id", ""));
		params.put("id", requestId);
		params.put("friendId", friend_user_id);
		HttpRequest request = new HttpRequest(context.getString(R.string.baseurl)
				+ "/rejectFriendRequest", params, 4, this);
		new Thread(request).start();
	}
}
