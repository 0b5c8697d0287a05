/*
 * Shows the inbox as a list of conversations read from MessageDao, or an "Empty Inbox!!" alert
 * when there are none. onCreate fills the base activity's middle area with the list layout, builds
 * an InboxFriendListAdapter over the conversation list and scrolls to the last row. A long press
 * on a row makes the adapter call deleteMessage here, which asks for confirmation, deletes by the
 * row's tag and refreshes the adapter from MessageDao.
 */
package com.zaltedor.android.scubadive.inbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.scubadive.dive_buddies.MessageDao;

public class InboxActivity extends BaseActivity {

	private InboxFriendListAdapter adapter;
	private ListView listView;
	private Context context;
	
	private LayoutInflater inflater;
	View view;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, 2);
		inflater = LayoutInflater.from(this);
		context=this;
		view = inflater.inflate(R.layout.layout_divebuddieslist,
				getMiddleContent());
			
		visibilityANDsetText();
		
		listView = (ListView) findViewById(R.id.listviewdivebuddies);
		listView.setCacheColorHint(Color.TRANSPARENT);
		TextView textview = (TextView) findViewById(R.id.textview_divebuddies);
		// The layout's own text view is hidden, so only the list shows on this screen.
		textview.setVisibility(View.GONE);
		// With no conversations the adapter is never created and stays null, which deleteMessage
		// checks for.
		if( MessageDao.GETCONVERSATION_LIST().size()<1){
			// The alert is posted to the handler instead of being shown inside onCreate, so it
			// opens after onCreate has returned.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					
					showEmptyInboxAlert();
				}
			});
		}else{
		adapter = new InboxFriendListAdapter(InboxActivity.this, MessageDao.GETCONVERSATION_LIST());
		listView.setAdapter(adapter);
		
		// Posting to the list makes the selection run after the adapter has been set and the list
		// has been laid out; with 5 rows it selects index 4, the last one.
		listView.post(new Runnable() {
			public void run() {
				listView.setSelection(adapter.getCount() - 1);
			}
		});}
	}

	private void visibilityANDsetText() {
		setTopModuleName("INBOX");
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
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
	protected void onResume() {

		super.onResume();
		// Runs on every resume, including each return from an opened conversation.
		stopProgress();
	}

	@Override
	public void onResponse(String response, int action) {

	}

private void showEmptyInboxAlert(){
	
	AlertDialog.Builder alertDialog = new AlertDialog.Builder(InboxActivity.this);
	alertDialog.setTitle("Alert");
	alertDialog.setMessage("Empty Inbox!!");
	alertDialog.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
				}
			});
	
	alertDialog.show();
}

/**
 * Long-press handler called by the adapter; tag is the row's conversion. OK deletes by tag, then
 * reloads the whole list from MessageDao.
 */
public void deleteMessage(final String tag, final int position) {

	// context holds this activity and was set in onCreate, so the dialog belongs to this screen.
	AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
	
	alertDialog.setTitle("Are you sure want to  delete...");
	
	// CANCEL has an empty handler, so the dialog closes and nothing is deleted.
	alertDialog.setNegativeButton("CANCEL",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});

	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			MessageDao.deletMessageFromLocalDatabase(tag);
			// The list is read again from MessageDao rather than removing one row, so the adapter
			// shows exactly what is left after the delete.
			if (adapter!= null) {
				adapter.setList(MessageDao.GETCONVERSATION_LIST());
				adapter.notifyDataSetChanged();
			}
			showToast("Message Delete succefully...");
		}
	});
	alertDialog.show();

}


}
