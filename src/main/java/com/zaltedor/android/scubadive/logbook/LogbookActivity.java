/*
 * Lists the user's logbooks and lets them add or delete one. onCreate sends a getLogBooksList
 * request with apiCode 1 when online. onResponse turns each returned entry into a map of string
 * fields, builds a new Log_bookAdapter over that list and posts it to the ListView through
 * handler. A long press, handled by the adapter, calls removeLogbook, which after confirmation
 * sends removeLogBooksList with apiCode 2, and a successful delete triggers a fresh list request.
 * Both replies share one onResponse, told apart by apiCode, and refusals end in showRefusal.
 */
package com.zaltedor.android.scubadive.logbook;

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
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogbookActivity extends BaseActivity implements HttpCallback{

	View view;
	LayoutInflater inflater;
	private ListView listView;
	/**
	 * Replaced by a new list on each successful list reply; the adapter built from that reply
	 * holds the same list.
	 */
	private ArrayList<HashMap<String, String>>dataList=new ArrayList<HashMap<String,String>>();
	private Log_bookAdapter adapter;
	/**
	 * Shared by the list and delete requests; each sender clears it before filling so keys from
	 * the other do not carry over.
	 */
	private HashMap<String, String> params=new HashMap<String, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 2);
		inflater=LayoutInflater.from(this);
		// The layout goes into the base's middle content area first, so findViewById can find the
		// list view below.
		view=inflater.inflate(R.layout.layout_logbook, getMiddleContent());
		visibilityANDsetText();
		listView=(ListView)findViewById(R.id.listview_logbook);
				
		
		// Offline, no request is made and the list stays empty.
		if (NetworkUtil.isOnline(LogbookActivity.this)) {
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
		params.clear();
		showProgress(getString(R.string.loading));
		// userId and sessionId come from shared preferences, empty when missing; apiCode 1 marks
		// the reply as a list reply in onResponse.
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		HttpRequest request=new HttpRequest(getString(R.string.baseurl)+"/getLogBooksList", params, 1, LogbookActivity.this);
		new Thread(request).start();
	}

	private void visibilityANDsetText() {
		setTopModuleName(getString(R.string.log_book));
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		// Unlike the detail screen, this screen shows the add and location buttons.
		setBtnAddVisiblity(true);
		setLocationButtonVisibility(true);
		setUserTitleBarVisibility(false);
		
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void setPendingButton() {
	}
	
			
	@Override
	protected void setSearchButton() {
	}
	
	
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		// A new logbook starts with the tagged-friend list and the shop id both passed as the
		// string 0.
		case R.id.btnAdd:
			Intent intent = new Intent(LogbookActivity.this,AddLogBookActivity.class);
			intent.putExtra("taggedfriendlist", "0");
			intent.putExtra("businessId", "0");
			startActivity(intent);
			break;

		}
	}

	@Override
	public void onResponse(String responseStr, int apiCode) {
		
      if(responseStr!=null){
    	  
    	  if (apiCode==1) {
			
    		  try {
				JSONObject jsonObject=new JSONObject(responseStr);
				final int statusCode=jsonObject.getInt("status");
				if (statusCode==1) {
					
					Log.e("getLogBookList Response", responseStr);
					// A fresh list each time, so a reload after a delete does not keep the old
					// entries.
					dataList=new ArrayList<HashMap<String,String>>();
					JSONArray jsonArray=jsonObject.getJSONArray("message");
					for (int i = 0; i <jsonArray.length(); i++) {
						
						if (dataList.size()<=jsonArray.length()) {
							HashMap<String, String>data=new HashMap<String, String>();
							JSONObject jObject=jsonArray.getJSONObject(i);
							data.put("logbook_id",jObject.getString("logbook_id").replaceAll("null", ""));
							data.put("userId", jObject.getString("userId").replaceAll("null", ""));
							// logbook_name, shop_name and visibility are kept as sent, so a JSON
							// null arrives as the text null; the other fields have every
							// occurrence of null removed.
							data.put("logbook_name",jObject.getString("logbook_name"));
							data.put("log_date", jObject.getString("log_date").replaceAll("null", ""));
							data.put("businessId", jObject.getString("businessId").replaceAll("null", ""));
							data.put("shop_name", jObject.getString("shop_name"));
							data.put("latitude", jObject.getString("latitude").replaceAll("null", ""));
							data.put("longitude", jObject.getString("longitude").replaceAll("null", ""));
							data.put("visibility", jObject.getString("visibility"));
							data.put("depth", jObject.getString("depth").replaceAll("null", ""));
							data.put("bottomline", jObject.getString("bottomline").replaceAll("null", ""));
							data.put("comments", jObject.getString("comments").replaceAll("null", ""));
							data.put("friendstagged", jObject.getString("friendstagged").replaceAll("null", ""));
							data.put("modified", jObject.getString("modified").replaceAll("null", ""));
							data.put("created", jObject.getString("created").replaceAll("null", ""));
							data.put("businessId", jObject.getString("businessId").replaceAll("null", ""));
							data.put("mapImage", jObject.getString("mapImage").replaceAll("null", ""));
							// The dive site name comes from the server's name field and is stored
							// under location_name, the key the detail screen reads.
							data.put("location_name", jObject.getString("name").replaceAll("null", ""));
						
							dataList.add(data);
						}
						
					}
					// The adapter is built here but attached to the list on handler's thread.
					adapter=new Log_bookAdapter(this, dataList);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							stopProgress();
							listView.setAdapter(adapter);
							// A transparent hint, so the list's scroll cache does not paint a
							// solid background.
							listView.setCacheColorHint(Color.TRANSPARENT);
						}
					});
					
				} else {
					showRefusal(jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	  }else if (apiCode==2) {
    		  // A delete reply: on success the list is requested again, which shows the progress
    		  // indicator anew and rebuilds dataList and the adapter.
    		  Log.e("", responseStr);
    		  try {
    			  JSONObject json = new JSONObject(responseStr);
    			  final int statuscode =json.getInt("status");
    			  if (statuscode==1) {
    				  handler.post(new Runnable() {
						
						@Override
						public void run() {
							sendRequest();
						}
					});
				} else {
					showRefusal(json.getString("message"));
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
    		  
    	  }
    	  
      }
		
	}
	
	/**
	 * A list or delete reply with any other status, e.g. an expired session, ends the loading with
	 * the server's message.
	 */
	private void showRefusal(final String message) {
		// The progress indicator and toast are changed through handler, as the reply follows a
		// request run on its own thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				stopProgress();
				showToast(message);
			}
		});
	}
	
	/**
	 * Called from the adapter on a long press; nothing is sent until YES is chosen, and NO only
	 * closes the dialog.
	 */
	public void removeLogbook(final int position,final String logid) {
		
		
		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		  alertDialog.setTitle("Are you sure want to delete this.");
		  alertDialog.setNegativeButton("NO",new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
			  
		  }
		  });
		  alertDialog.setPositiveButton("YES",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			showProgress(getString(R.string.loading));
			params.clear();
			// logId is the logbook_id of the pressed row; apiCode 2 routes the reply to the delete
			// branch of onResponse.
			params.put("logId", logid);
			params.put("userId", SharedPreferenceUtil.getString("id", ""));
			params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
			HttpRequest request=new HttpRequest(getString(R.string.baseurl)+"/removeLogBooksList", params, 2,LogbookActivity.this);
			new Thread(request).start();
			
		}
		  });
		  alertDialog.show();
	}

}
