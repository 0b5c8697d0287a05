/*
 * Binds each conversation map to an inbox row, showing the profile image, friend name, last
 * message, a status dot and a formatted date. Each map is read by the keys "profile_image",
 * "friendname", "message", "status", "creation_date" and "conversion". Tapping a row opens
 * MessageActivity with that conversation's "conversion" value and friend name. A long press passes
 * the same "conversion" value to InboxActivity.deleteMessage, so the context given to the
 * constructor must be an InboxActivity.
 */
package com.zaltedor.android.scubadive.inbox;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;
import com.zaltedor.android.scubadive.dive_buddies.MessageActivity;
import com.zaltedor.android.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class InboxFriendListAdapter extends BaseAdapter{

	
	/**
	 * Holds a row's views so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		ImageView img_user;
		TextView txtUser;
		TextView txtMessage;
		ImageView btnStatus;
		TextView txtDate;
		LinearLayout layout;
	}
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this empty list with the caller's list.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	
	ViewHolder holder;
	
	
	public InboxFriendListAdapter(Context context,
			ArrayList<HashMap<String, String>> dataList) {
		
		this.dataList = dataList;
		this.context = context;
		inflater = LayoutInflater.from(context);

		}
	
	/**
	 * Only swaps the backing list; the caller must then call notifyDataSetChanged, as
	 * InboxActivity.deleteMessage does.
	 */
	public void setList(ArrayList<HashMap<String, String>> dataList){
		this.dataList = dataList;
		
	}
	@Override
	public int getCount() {
		
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The id is just the position, so after a delete the same id can refer to a different
		// conversation.
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		
		// The new holder is filled only when a row is inflated; for a recycled row it is replaced
		// by the holder stored in that row's tag.
		holder = new ViewHolder();
		if (convertview == null) {

			convertview = inflater.inflate(R.layout.listitem_inbox, null);
			
			holder.img_user = (ImageView) convertview.findViewById(R.id.img_partners);
			holder.txtUser = (TextView) convertview.findViewById(R.id.txtUsername);
			holder.txtMessage = (TextView) convertview.findViewById(R.id.txtmessage);
			holder.txtDate = (TextView) convertview.findViewById(R.id.txtday);
			holder.btnStatus = (ImageView) convertview.findViewById(R.id.txtStatus);
			holder.layout=(LinearLayout) convertview.findViewById(R.id.ll);
			
			convertview.setTag(holder);
		}
		else{
			
			holder = (ViewHolder) convertview.getTag();

		}
		// The image address is the profile_imgurl string resource followed by the row's
		// "profile_image" value.
		Glide.load(context.getString(R.string.profile_imgurl)
				+ dataList.get(position).get("profile_image"))
				.placeholder(R.drawable.defaultphoto_for_list)
				.into(holder.img_user);

		holder.txtUser.setText(dataList.get(position).get("friendname"));
			 
		holder.txtMessage.setText(dataList.get(position).get("message"));
		// Only "1", compared ignoring case, gives the green dot; for example "0" or "2" gives the
		// grey dot.
		if(dataList.get(position).get("status").equalsIgnoreCase("1")){
			holder.btnStatus.setBackgroundResource(R.drawable.green_dot);
		}else{
			holder.btnStatus.setBackgroundResource(R.drawable.grey_dot);
		}
		
		holder.txtDate.setText(DateUtil.getTimeString(dataList.get(position).get("creation_date")));
		
		// Both listeners are set again on every bind so they use this call's position and not the
		// position a recycled row first showed.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(context, MessageActivity.class);
				intent.putExtra("friendId", dataList.get(position).get("conversion"));
				intent.putExtra("friendname",dataList.get(position).get("friendname"));
				
				context.startActivity(intent);
				
			}
		});
		
		holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {

				((InboxActivity)context).deleteMessage(dataList.get(position).get("conversion"),position);
				// consume the long press so the item click does not also open the conversation
				return true;
			}
		});

		
		return convertview;
	}

	

}
