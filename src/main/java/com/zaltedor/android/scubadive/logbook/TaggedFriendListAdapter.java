/*
 * Binds the list of friend-profile maps to rows of listitem_tagged. getView reuses a row's
 * ViewHolder through the view tag and fills the image, name and email from the map at that
 * position. It also sets a click listener that opens TaggedFriendProfileActivity with the profile
 * fields as extras. The list is held by reference, so getCount and getView read the caller's list
 * directly; the adapter never changes it.
 */
package com.zaltedor.android.scubadive.logbook;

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

import java.util.ArrayList;
import java.util.HashMap;

public class TaggedFriendListAdapter extends BaseAdapter{

	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Reassigned on every getView call; it only carries the current row's views within that call.
	 */
	ViewHolder holder;

	public TaggedFriendListAdapter(Context context, ArrayList<HashMap<String, String>> dataList) {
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
		// The id is the position, so ids shift if rows are inserted earlier in the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_tagged, null);
			holder.img_user = (ImageView) convertView.findViewById(R.id.img_divebuddies);
			holder.txtUser = (TextView) convertView.findViewById(R.id.txtusername);
			holder.txtemail = (TextView) convertView.findViewById(R.id.txtEmail);
			// Ids and field names are crossed: txtusername is bound to R.id.txtUser and gets the
			// full name, while txtUser is bound to R.id.txtusername and gets the first name.
			holder.txtusername = (TextView) convertView.findViewById(R.id.txtUser);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtemail.setText(dataList.get(position).get("email"));
		holder.txtUser.setText(dataList.get(position).get("firstname"));
		holder.txtusername.setText(dataList.get(position).get("firstname")+" "+dataList.get(position).get("lastname"));
		// The URL is the profile_imgurl string with the stored file name appended;
		// defaultphoto_for_list shows until the image loads.
		Glide.load(context.getString(R.string.profile_imgurl)+dataList.get(position).get("profile_image")).placeholder(R.drawable.defaultphoto_for_list).into(holder.img_user);

		// A new listener is set on each bind and captures the current position, so a recycled row
		// opens the profile it now shows.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TaggedFriendProfileActivity.class);
				// Ten fields are passed and lastname is not. The profile screen calls
				// equalsIgnoreCase on status, gender and usertype, so these values must not be
				// null.
				intent.putExtra("username", dataList.get(position).get("username"));
				intent.putExtra("status", dataList.get(position).get("status"));
				intent.putExtra("dob", dataList.get(position).get("dob"));
				intent.putExtra("email", dataList.get(position).get("email"));
				intent.putExtra("firstname", dataList.get(position).get("firstname"));
				intent.putExtra("gender", dataList.get(position).get("gender"));
				intent.putExtra("experiencelevel", dataList.get(position).get("experiencelevel"));
				intent.putExtra("usertype", dataList.get(position).get("usertype"));
				intent.putExtra("profile_image", dataList.get(position).get("profile_image"));
				intent.putExtra("firstactivitydate", dataList.get(position).get("firstactivitydate"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView img_user;
		TextView txtUser;
		TextView txtemail;
		TextView txtusername;
		LinearLayout layout;
	}

}
