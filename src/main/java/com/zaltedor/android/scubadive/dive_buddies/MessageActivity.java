/*
 * Shows the chat with one dive buddy and lets the user send messages and delete old ones. onCreate
 * loads the stored rows for the "friendId" intent extra from MessageDao into a MessageAdapter.
 * sendRequest posts the text to the server on a new thread, stores a local copy at once and
 * redraws the list. onResponse then updates the stored rows through
 * MessageDao.validateMessageStatus. The list view, adapter, friendid and MessageActivyOpen are
 * static so MessageDao can call refreshList from outside, which needs onCreate to have created the
 * adapter and list view first.
 */
package com.zaltedor.android.scubadive.dive_buddies;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements HttpCallback {

	private static ListView listView;
	private EditText edtMsg;
	private Button btnSend;
	private Context context;
	View view ;
	private String message;
	private LayoutInflater inflater;
	/**
	 * Reused for every send: each call to sendRequest overwrites the same four keys before the map
	 * is handed to a new HttpRequest.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private static MessageAdapter adapter;
	/**
	 * Set from the "friendId" extra in onCreate, onPause and onResume; refreshList queries with
	 * this value.
	 */
	public static String friendid;
	/**
	 * True from onCreate or onResume until onPause; MessageDao reads it before calling
	 * refreshList, so the static adapter is only touched while this screen is showing.
	 */
	public static boolean MessageActivyOpen = false;
	
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 2);	
		inflater=LayoutInflater.from(this);
		MessageActivyOpen = true;
		context = MessageActivity.this;
		// Inflates into the middle container supplied by BaseActivity, so the findViewById calls
		// below find the chat widgets there.
		view = inflater.inflate(R.layout.layout_message, getMiddleContent());	
		listView = (ListView) findViewById(R.id.listview);
		edtMsg = (EditText) findViewById(R.id.edtMsg);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		
		visibilityANDsetText();
		
		friendid = getIntent().getStringExtra("friendId");		
		adapter = new MessageAdapter(context,MessageDao.GETMESSAGES(getIntent().getStringExtra("friendId")));
		// The adapter is attached through the handler, and the scroll is posted on the list itself
		// so setSelection runs once the list has its items; getCount() - 1 selects the last row,
		// the newest one, because GETMESSAGES orders by creation_date.
		handler.post(new Runnable() {
					@Override
					public void run() {
						listView.setAdapter(adapter);
						listView.setCacheColorHint(Color.TRANSPARENT);
						
						listView.post(new Runnable() {
							
							@Override
							public void run() {
								
								listView.setSelection(adapter.getCount() - 1);
								
							}
						});
					}
				});
		
		// Returning true consumes the long press, so no normal item click follows the delete
		// dialog.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				AlertDialog(position);
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View view) {		
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btnSend:
			// The network check comes first, so an offline user sees the offline toast even when
			// the text box is empty.
			if (!NetworkUtil.isOnline(MessageActivity.this)) {
				showToast(getString(R.string.internet_not_available));
			} else if(Validate()){				
				sendRequest();
			}
		break;

		default:
			break;
		}
	}
	
	/**
	 * Stores the message locally right away instead of waiting for the server reply, so it shows
	 * in the list at once; onResponse only changes its stored state afterwards.
	 */
	private void sendRequest() {			
		message=edtMsg.getText().toString();		
		Log.e("userid",SharedPreferenceUtil.getString("id", ""));
		Log.e("friendid", getIntent().getStringExtra("friendId"));
		
		params.put("sessionId",SharedPreferenceUtil.getString("sessionId", ""));
		params.put("friendId", getIntent().getStringExtra("friendId"));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("message", message);
		// The request runs on its own thread and reports back through onResponse, so nothing here
		// waits for the server.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)	+ "/sendMessageToFriend", params, 1, this);
		new Thread(request).start();	
		// Local copy of the outgoing message: addMessag stores the current user as sender_id and
		// the friend as user_id, and "recived" = "1" makes the adapter show imageView2 until
		// onResponse sets the row to "0".
		final HashMap<String, String> data = new HashMap<String, String>();
		data.put("friendId", getIntent().getStringExtra("friendId"));
		data.put("message", message);
		data.put("Date", currentDate() );
		data.put("userId", SharedPreferenceUtil.getString("id", ""));
		data.put("friendname", getIntent().getStringExtra("friendname"));
		data.put("profile_image", SharedPreferenceUtil.getString("profile_image", ""));
		data.put("recived", "1");
		data.put("conversion", getIntent().getStringExtra("friendId"));
		MessageDao.addMessag(data);
		// The adapter is normally created in onCreate; this branch creates and attaches one if
		// that has not happened.
		if (adapter == null) {
			adapter = new MessageAdapter(context,MessageDao.GETMESSAGES(getIntent().getStringExtra("friendId")));
			handler.post(new Runnable() {
						@Override
						public void run() {
							listView.setAdapter(adapter);
							listView.setCacheColorHint(Color.TRANSPARENT);
							listView.post(new Runnable() {
												
								@Override
								public void run() {
									
									listView.setSelection(adapter.getCount() - 1);
								}
							});
						}
					});
		} else {
			adapter.setList(MessageDao.GETMESSAGES(getIntent().getStringExtra("friendId")));
			adapter.notifyDataSetChanged();
			listView.post(new Runnable() {
								
				@Override
				public void run() {
					
					listView.setSelection(adapter.getCount() - 1);
					
				}
			});
		}
		// Cleared only after the text is kept in the message field, which onResponse still reads.
		edtMsg.setText("");
	}
	protected void AlertDialog(final int position) {
		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		 alertDialog.setTitle("Are you sure want to this delete.");
		 alertDialog.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
		 });
		 alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					handler.post(new Runnable() {						
						@Override
						public void run() {
							// position indexes a fresh GETMESSAGES result, so the right row is
							// deleted only while that query returns the rows in the same order as
							// the adapter's list.
							MessageDao.deletMessage(MessageDao.GETMESSAGES(getIntent().getStringExtra("friendId")).get(position).get("message_id"));
							showToast("Message Delete succefully..");
							adapter.setList(MessageDao.GETMESSAGES(getIntent().getStringExtra("friendId")));
							adapter.notifyDataSetChanged();
							listView.post(new Runnable() {
								@Override
								public void run() {									
									listView.setSelection(adapter.getCount() - 1);									
								}
							});
						}
					});
					
				}
		});
		 alertDialog.show();
	}
	
	@SuppressLint("SimpleDateFormat")
	private String currentDate() {
		// Four-digit year, month, day, a literal T, the time, then a numeric zone offset such as
		// +0100; creation_date is sorted as text, which matches time order for rows written with
		// the same offset.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        final Date date = new Date();
        System.out.println(dateFormat.format(date));
        return dateFormat.format(date);
	}
	
	/**
	 * Only the empty string fails; a message of just spaces still passes.
	 */
	private boolean Validate() {
		boolean check = true;		
		if (edtMsg.getText().toString().length() < 1) {
			showToast("Please Enter Message");
			check = false;
		}
		return check;
	}	
	/**
	 * With intent extras the title is the friend's name; without them it falls back to the
	 * "conversion" value of the last stored message, and stays unchanged if there is none.
	 */
	private void visibilityANDsetText() {
		if (getIntent().getExtras() != null) {	
			setTopModuleName(getIntent().getStringExtra("friendname"));
		}else{
			Log.e("", ""+MessageDao.GETMESSAGES(getIntent().getStringExtra("friendId")).size());
			if (MessageDao.GETMESSAGES(getIntent().getStringExtra("friendId")).size()!=0) {
				setTopModuleName(MessageDao.GETMESSAGES(getIntent().getStringExtra("friendId")).get(MessageDao.GETMESSAGES(getIntent().getStringExtra("friendId")).size()-1).get("conversion"));
			}
			
			
		}

		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setLocationButtonVisibility(false);
	}
	/**
	 * Left empty so this screen supplies no search or pending behaviour; the buttons are also
	 * hidden in visibilityANDsetText.
	 */
	@Override
	protected void setSearchButton() {
	}
	@Override
	protected void setPendingButton() {
	}
	@Override
	public void onPause() {
		super.onPause();
		MessageActivyOpen = false;		
		friendid = getIntent().getStringExtra("friendId");
	}
	@Override
	protected void onResume() {
		super.onResume();
		stopProgress();
		MessageActivyOpen = true;
		friendid = getIntent().getStringExtra("friendId");
	}
	/**
	 * Only a reply whose JSON "status" is 1 changes stored data; any other status just shows the
	 * server's message, and a null reply is ignored.
	 */
	@Override
	public void onResponse(String response, int action) {
		if (response != null) {
			Log.e("", response);
			try {
				final JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status") == 1) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							try {
								showToast(jsonObject.getString("message"));
								final HashMap<String, String> data = new HashMap<String, String>();
								data.put("friendId", SharedPreferenceUtil.getString("id", ""));
								data.put("message", message);
								data.put("Date", currentDate() );
								
								data.put("userId", getIntent().getStringExtra("friendId"));
								data.put("friendname", getIntent().getStringExtra("friendname"));
								data.put("profile_image", SharedPreferenceUtil.getString("profile_image", ""));
								data.put("recived", "0");
								
								// Marks as sent ("0") every stored row, on either side of the
								// current user's chats, whose text equals the message field, which
								// holds the text of the most recent send.
								MessageDao.validateMessageStatus(message, SharedPreferenceUtil.getString("id", ""), "0");								
								refreshList(getIntent().getStringExtra("friendId"));
							} catch (JSONException e) {
								e.printStackTrace();
							}							
						}
					});					
				} else {					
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
				// A reply that is not valid JSON ends the progress indicator without a toast.
				stopProgress();
				e.printStackTrace();
			}
		}	
	}
	/**
	 * Reloads rows for the static friendid field and redraws; it must run on the UI thread after
	 * onCreate, since it uses the static adapter and list view directly.
	 */
	public static void refreshList(String friendid) {		
		adapter.setList(MessageDao.GETMESSAGES(MessageActivity.friendid));
		adapter.notifyDataSetInvalidated();
		listView.post(new Runnable() {						
			@Override
			public void run() {
				
				listView.setSelection(adapter.getCount() - 1);
				
			}
		});
	}
}
