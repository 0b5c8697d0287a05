/*
 * Binds each map in the list to a row showing its "shop_name" and "name" texts and a profile
 * image. The image URL is the profile_imgurl string followed by the row's "profile_image" value.
 * Rows are inflated once and reused through a ViewHolder kept as the view's tag. Each bind sets a
 * click listener that casts the context to LogBookTaggedFriendActivity, so the adapter has to be
 * built with that activity as its context.
 */
package com.zaltedor.android.scubadive.profile_setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per logbook the user is tagged in: the logbook's name and the profile of the diver who
 * logged it. A tap is handed to LogBookTaggedFriendActivity.showTaggedFriends with the row's
 * position.
 */
public class TaggedFriendAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater;
	private Context context;

	public TaggedFriendAdapter(Context context, ArrayList<HashMap<String, String>> dataList) {
		this.dataList = dataList;
		// Kept for the image URL string and for the cast in the click listener.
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_tagged_logbook, null);
			holder.img_user = (ImageView) convertView.findViewById(R.id.img_user);
			holder.txtShopName = (TextView) convertView.findViewById(R.id.txtShopName);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtShopName.setText(dataList.get(position).get("shop_name"));
		holder.txtName.setText(dataList.get(position).get("name"));
		// The image is loaded again on every bind, so a recycled row gets the image of the row it
		// now shows.
		Glide.load(context.getString(R.string.profile_imgurl) + dataList.get(position).get("profile_image"))
				.placeholder(R.drawable.defaultphoto_for_list).into(holder.img_user);

		// Set on every bind, so a recycled row reports the position it shows now.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((LogBookTaggedFriendActivity) context).showTaggedFriends(v, position);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView img_user;
		TextView txtShopName;
		TextView txtName;
	}
}
