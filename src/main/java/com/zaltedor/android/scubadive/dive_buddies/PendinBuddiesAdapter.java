/*
 * Binds each pending buddy request, held as a string map, to a list row that shows the requester's
 * first name, email and profile picture. Taps are passed back out: accept and reject call the
 * hosting PendingBuddiesListActivity, the picture asks BaseActivity to show it enlarged, and the
 * rest of the row opens BuddiesProfileActivity with the request's fields as extras. The adapter
 * keeps the list reference it was given, so its owner can refill that same list and then notify.
 */
package com.zaltedor.android.scubadive.dive_buddies;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class PendinBuddiesAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater;

	/**
	 * Caches a row's child views and is stored as the row view's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	public class ViewHolder {
		LinearLayout layout;
        TextView txtUser,txtusername;
		TextView txtemail;
		ImageView img_user;
		ImageView btnaccept,btnReject;

	}

	public PendinBuddiesAdapter(Context context,
			ArrayList<HashMap<String, String>> dataList) {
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
		// Positions double as ids, so an id only stays stable until the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is made on every call, but it is replaced by the tagged one when
		// convertView is recycled.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			// The row is inflated without a parent, so the item layout's root layout params are
			// not resolved against the list.
			convertView = inflater.inflate(R.layout.listitem_pendinglist, null);
			holder.img_user = (ImageView) convertView.findViewById(R.id.img_partners);
			holder.btnaccept = (ImageView) convertView.findViewById(R.id.btnaccept);
			holder.btnReject = (ImageView) convertView.findViewById(R.id.btnReject);
			holder.txtUser = (TextView) convertView.findViewById(R.id.txtUser);
			holder.txtemail = (TextView) convertView.findViewById(R.id.txtEmail);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.ll);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Values are looked up by the keys the activity stores when it parses the server reply. A
		// missing key yields null, and setText then shows an empty field.
		holder.txtemail.setText(dataList.get(position).get("email"));
		holder.txtUser.setText(dataList.get(position).get("firstname"));

		// The image URL is the configured prefix string followed by the row's profile_image value.
		// The placeholder shows while the image loads.
		Glide.load(context.getString(R.string.profile_imgurl)+dataList.get(position).get("profile_image")).placeholder(R.drawable.defaultphoto_for_list).into(holder.img_user);
		// Listeners are set on every bind, which replaces those left from the row's previous
		// position, and each one captures this call's position. This cast only works when the
		// Context is a PendingBuddiesListActivity.
		holder.btnaccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					((PendingBuddiesListActivity)context).acceptRequest(dataList.get(position).get("friend_user_id"));
			}
		});
		// Reject sends both the request's row id and the requester's user id, while accept sends
		// only the user id.
		holder.btnReject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					((PendingBuddiesListActivity)context).rejectRequest(dataList.get(position).get("id"), dataList.get(position).get("friend_user_id"));
				
			}
		});
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent( context,BuddiesProfileActivity.class);
				i.putExtra("search", "3");
				i.putExtra("friendId", dataList.get(position).get("friend_user_id"));
				// The name extra is the first and last name joined by a space.
				i.putExtra("firstname", dataList.get(position).get("firstname")+" "+dataList.get(position).get("lastname"));
				i.putExtra("email", dataList.get(position).get("email"));
				i.putExtra("firstactivitydate", dataList.get(position).get("firstactivitydate"));
				i.putExtra("experiencelevel", dataList.get(position).get("experiencelevel"));
				i.putExtra("usertype", dataList.get(position).get("usertype"));
				i.putExtra("dob", dataList.get(position).get("dob"));
				i.putExtra("gender", dataList.get(position).get("gender"));
				i.putExtra("status", dataList.get(position).get("status"));
				i.putExtra("username", dataList.get(position).get("username"));
				i.putExtra("profile_image", dataList.get(position).get("profile_image"));
				context.startActivity(i);
			}
		});
		// Opens the same URL that was built for the thumbnail, and requires the Context to be a
		// BaseActivity.
		holder.img_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity)context).showImage(context.getString(R.string.profile_imgurl)+dataList.get(position).get("profile_image"));
			}
		});
		return convertView;
	}
	

}
