/*
 * Lists notification types with an on/off toggle for each. onCreate requests the type list.
 * onResponse fills dataList, stores each type's userStatus in SharedPreferenceUtil under the type
 * id, and binds Notification_typlelistAdapter. Each row's toggle reads its state from those
 * preferences and, when flipped, calls SubmitUsernotificationType to post the new status. Both
 * requests use action 1, so onResponse tells a list reply from a submit reply by the message text.
 */
package com.zaltedor.android.scubadive.profile_setting;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity {

	View view;
	private LayoutInflater inflater;
	/**
	 * Each request method replaces this with a new map, so each request gets its own parameters.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private ListView listView;
	private Notification_typlelistAdapter adapter;
	/**
	 * Rows for the adapter; the adapter holds this same list reference.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> submitNotiResp = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> notification = new HashMap<String, String>();
	private ToggleButton toggleButton;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(NotificationActivity.this);
		visibilityANDsetText();
		view = inflater.inflate(R.layout.layout_notification_typlelist,
				getMiddleContent());
		listView = (ListView) findViewById(R.id.listview);
	
		// When offline, the list request is skipped and the list stays empty.
		if (NetworkUtil.isOnline(NotificationActivity.this)) {
			sendRequestNotificationTypelist();
		} else {
			showToast(getString(R.string.internet_not_available));
		}
		
		handler.post(new Runnable() {

			public void run() {
				setAdd();
			}
		});
		
		
	}
	private void setListener() {
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(toggleButton.isChecked())
				{
					SharedPreferenceUtil.putValue("notificationstatus", "1");
					SharedPreferenceUtil.save();
				}
				else
				{
					toggleButton.setText("Off");
					SharedPreferenceUtil.putValue("notificationstatus", "0");
					SharedPreferenceUtil.save();
				}	
			}
		});
	}
	/**
	 * Sends one toggle change. status is "1" or "0" and notification_type carries the row id. The
	 * URL is a complete string resource, not joined to baseurl, and the reply returns as action 1.
	 */
	private void SubmitUsernotificationType(String not_id, String token,String status){
		showProgress(getString(R.string.loading));
		params = new HashMap<String, String>();
		params.put("sessionId",
				SharedPreferenceUtil.getString("sessionId", ""));
		params.put("userId",
				SharedPreferenceUtil.getString("id", ""));
		params.put("status", status);
		params.put("notification_type", not_id);
		HttpRequest request = new HttpRequest(getString(R.string.submit_usernotification_type),
				params, 1, NotificationActivity.this);
		new Thread(request).start();
	}
	/**
	 * Requests the type list for the session user. The URL is taken directly from a string
	 * resource, and the reply returns as action 1.
	 */
	private void sendRequestNotificationTypelist() {
		showProgress(getString(R.string.loading));
		params = new HashMap<String, String>();
		params.put("sessionId",
				SharedPreferenceUtil.getString("sessionId", ""));
		params.put("userId",
				SharedPreferenceUtil.getString("id", ""));

		HttpRequest request = new HttpRequest(getString(R.string.notification_typelist),
				params, 1, NotificationActivity.this);
		new Thread(request).start();
	}

	private void visibilityANDsetText() {
		setTopModuleName("Notifications");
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
			Log.e("", response);
			if (action == 1) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					// The list reply is recognised by the exact message "Successfull." and a
					// submit reply by "Success"; any other message is toasted.
					if ("Successfull.".equals(jsonObject.getString("message"))) {
						dataList.clear();
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							HashMap<String, String> data = new HashMap<String, String>();
						
							data.put("id", jObject.getString("id"));
							data.put("time", jObject.getString("time"));
							data.put("modifiedAt", jObject.getString("modifiedAt"));
							data.put("createdAt", jObject.getString("createdAt"));
							data.put("lastNotify", jObject.getString("lastNotify"));
							data.put("notification_type", jObject.getString("notification_type"));
							data.put("status", jObject.getString("status"));
							data.put("userStatus", jObject.getString("userStatus"));
							// Each type's userStatus is saved under its id, which getView reads to
							// set the toggle.
							SharedPreferenceUtil.putValue(jObject.getString("id"), jObject.getString("userStatus"));
							SharedPreferenceUtil.save();
							dataList.add(data);
							
						}
						// The adapter is created before the post, but it is attached only inside
						// the post, together with stopping progress.
						adapter = new Notification_typlelistAdapter(NotificationActivity.this, dataList);
						handler.post(new Runnable() {

							public void run() {
								stopProgress();
								listView.setAdapter(adapter);
							}
						});
					} else{
						// Submit reply: each result's status is saved under its notification_type
						// value, and the list and adapter are left as they are.
						if("Success".equals(jsonObject.getString("message"))){
							JSONArray jsonArray = jsonObject.getJSONArray("result");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jObject = jsonArray.getJSONObject(i);
								HashMap<String, String> data = new HashMap<String, String>();
							
								data.put("id", jObject.getString("id"));
								data.put("userId", jObject.getString("userId"));
								data.put("status", jObject.getString("status"));
								data.put("createdAt", jObject.getString("createdAt"));
								data.put("modifiedAt", jObject.getString("modifiedAt"));
								data.put("notification_type", jObject.getString("notificationName"));
								SharedPreferenceUtil.putValue(jObject.getString("notification_type"), jObject.getString("status"));
								SharedPreferenceUtil.save();
								// stopProgress is posted from inside the loop, once for each
								// result entry.
								handler.post(new Runnable() {
									
									public void run() {
										stopProgress();
									}
								});	
							}
						}else{
							handler.post(new Runnable() {
								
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
					}
				} catch (JSONException e) {
					// A malformed reply still stops progress; here stopProgress is called directly
					// rather than through the handler.
					stopProgress();
					e.printStackTrace();
				}
			}
		} else {
			// A request that fails gives no reply; the progress indicator stops all the same.
			super.onResponse(response, action);
		}
	}
	
	/**
	 * Binds dataList rows to a type label and a toggle. The toggle state is read from
	 * SharedPreferenceUtil rather than from the row's userStatus entry.
	 */
	public class Notification_typlelistAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
		private String userStatus,notificationId,notification_type;
		public Notification_typlelistAdapter(Context context,
				ArrayList<HashMap<String, String>> dataList) {
			this.context = context;
			this.dataList = dataList;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the view tag: a new view inflates and tags a holder, and a
		 * recycled view reuses the holder it carries.
		 */
		public View getView(final int pos, View view, ViewGroup arg2) {
			ViewHolder holder = new ViewHolder();

			if (view == null) {
				view = inflater.inflate(R.layout.layout_notification_listitem,
						null);
				holder.txtType = (TextView) view.findViewById(R.id.tv_item);
				holder.toggleButton=(ToggleButton) view.findViewById(R.id.tgl_status);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();				
			}
			// The notification_type value doubles as the row label.
			holder.txtType.setText(dataList.get(pos).get("notification_type"));
			userStatus = dataList.get(pos).get("userStatus"); 
			notificationId = dataList.get(pos).get("id");
			notification_type = dataList.get(pos).get("notification_type"); 
		// a recycled row still carries the previous row's listener
		holder.toggleButton.setOnCheckedChangeListener(null);
		// The checked state comes from preferences keyed by the row id, which list replies fill.
		// With the listener cleared above, this setChecked sends no request.
		if(SharedPreferenceUtil.getString(notificationId, "").equals("1")){
			holder.toggleButton.setChecked(true);
			holder.toggleButton.setText("On");
		}else{
			holder.toggleButton.setChecked(false);
			holder.toggleButton.setText("Off");						
		}
		Log.i("notification_type", notification_type);

	// pos is final, so the listener submits the id of the row it was bound for. isChecked maps to
	// status "1" or "0", and the id is passed for both the type and token arguments.
	holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
		
			if(isChecked){
				SubmitUsernotificationType(dataList.get(pos).get("id"), dataList.get(pos).get("id"), "1");
			}	else{
					SubmitUsernotificationType(dataList.get(pos).get("id"), dataList.get(pos).get("id"), "0");
			}
			}
		});
			return view;
		}

		public class ViewHolder {
			TextView txtType;
			ToggleButton toggleButton;
		}
	}
	
}
