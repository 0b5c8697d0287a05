/*
 * Adapts a list of album maps to rows that show each map's name and a cover image, loaded with
 * Glide from the facebook_imgurl resource followed by the map's coverPhoto value.
 */
package com.zaltedor.android.facebookImages;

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

public class User_fb_image_adapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> user_fb_image_Arry;
	private LayoutInflater minflater;

	public User_fb_image_adapter(ArrayList<HashMap<String, String>> user_fb_image_Arry, Context context) {
		this.context = context;
		this.user_fb_image_Arry = user_fb_image_Arry;
		minflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {

		return user_fb_image_Arry.size();
	}

	@Override
	public Object getItem(int postion) {

		return user_fb_image_Arry.get(postion);
	}

	@Override
	public long getItemId(int arg0) {

		// The position doubles as the item id.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new holder is built on each call but is replaced by the tagged one when a recycled row
		// is passed in. Only fresh rows are inflated and tagged.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {

			convertView = minflater.inflate(R.layout.user_fb_images_child, null);

			holder.coverPhoto = (ImageView) convertView.findViewById(R.id.user_fb_image_imageview);
			holder.albumName = (TextView) convertView.findViewById(R.id.user_fb_image_album);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map must carry the keys name and coverPhoto, which is how User_fb_imagesActivity
		// builds them.
		HashMap<String, String> hm = user_fb_image_Arry.get(position);
		holder.albumName.setText(hm.get("name"));
		Glide.
				load(context.getString(R.string.facebook_imgurl) + hm.get("coverPhoto")).into(holder.coverPhoto);
		return convertView;
	}

	class ViewHolder {
		ImageView coverPhoto;
		TextView albumName;
	}

}
