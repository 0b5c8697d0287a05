/*
 * Binds a list of friend records, each a map of string fields such as firstname, lastname, email,
 * profile_image, businessid and status, to rows built from listitem_friendsend. getView reuses a
 * recycled row's ViewHolder from its tag, fills the texts and photo from the map at that position,
 * and attaches two click handlers. Tapping the row opens MessageActivity for that friend, and
 * tapping the photo passes the photo address to the hosting BaseActivity's showImage, so the
 * context must be a BaseActivity.
 */
package com.zaltedor.android.scubadive.send_message;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;
import com.zaltedor.android.scubadive.dive_buddies.MessageActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	ViewHolder holder;
	private LayoutInflater inflater;

	public FriendListAdapter(Context context,
			ArrayList<HashMap<String, String>> dataList) {
		// Stores the caller's list reference rather than a copy, so each row is drawn from
		// whatever that list holds at the time.
		this.dataList = dataList;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		// Row ids are just positions, so an id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		// A new row is inflated and its child views looked up once, then kept in the tag so a
		// recycled convertView skips the lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_friendsend, null);
			holder.img_user = (ImageView) convertView
					.findViewById(R.id.img_partners);
			holder.txtUser = (TextView) convertView
					.findViewById(R.id.txtusername);
			holder.txtemail = (TextView) convertView.findViewById(R.id.txtEmail);
			holder.txtusername = (TextView) convertView.findViewById(R.id.txtUser);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.ll);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtemail.setText(dataList.get(position).get("email"));
		// txtUser shows only the first name, while txtusername shows the first and last name
		// joined by a space.
		holder.txtUser.setText(dataList.get(position).get("firstname"));
		holder.txtusername.setText(dataList.get(position).get("firstname")+" "+dataList.get(position).get("lastname"));
		
		// The image address is the profile_imgurl string resource with the record's profile_image
		// appended, and defaultphoto_for_list is set as the placeholder.
		Glide.load(context.getString(R.string.profile_imgurl)+dataList.get(position).get("profile_image")).placeholder(R.drawable.defaultphoto_for_list).into(holder.img_user);
		// Listeners are set on every call, not only at inflation, because a recycled row must
		// capture the current position rather than the one it was first built for.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent message=new Intent(context,MessageActivity.class);
				message.putExtra("friendname", dataList.get(position).get("firstname")+" "+dataList.get(position).get("lastname"));
				message.putExtra("profile_image", dataList.get(position).get("profile_image"));
				// friendId carries the record's businessid value.
				message.putExtra("friendId", dataList.get(position).get("businessid"));
				message.putExtra("status", dataList.get(position).get("status"));
				context.startActivity(message);
			}
		});
		// The context is cast to BaseActivity here, so any other kind of context throws
		// ClassCastException when the photo is tapped.
		holder.img_user.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivity)context).showImage(context.getString(R.string.profile_imgurl)+dataList.get(position).get("profile_image"));
			}
		});

		return convertView;
	}

	public class ViewHolder {
		ImageView img_user;
		TextView txtUser;
		TextView txtemail;
		TextView txtusername;
		CheckBox img_status;
		LinearLayout layout;
	}

}
