/*
 * Binds a list of album maps to list rows, each showing the map's "name" text and a cover image.
 * Rows are inflated once and reused through a ViewHolder kept in the view's tag. Position 0 gets a
 * bundled drawable, while every other row has its cover loaded by Glide from a configured URL
 * prefix plus the "coverPhoto" value.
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

public class Business_Fb_Image_Adapter extends BaseAdapter{
	
	/**
	 * Held by reference, so the rows always reflect the caller's current list contents on the next
	 * getView.
	 */
	private ArrayList<HashMap<String, String>> user_fb_image_Arry;
	private LayoutInflater minflater;
	private Context context;
	public Business_Fb_Image_Adapter(ArrayList<HashMap<String, String>> user_fb_image_Arry, Context context) {
		this.context=context;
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
	public long getItemId(int position) {
		return position;
	}
	class	ViewHolder
	{
		ImageView coverPhoto;
		TextView albumName;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This fresh holder is used only when a new row is inflated; a recycled row replaces it
		// with the holder stored in its tag.
		ViewHolder holder = new ViewHolder();
		if(convertView==null)
		{

			convertView=minflater.inflate(R.layout.user_fb_images_child, null);
			holder.coverPhoto=(ImageView) convertView.findViewById(R.id.user_fb_image_imageview);
			holder.albumName=(TextView) convertView.findViewById(R.id.user_fb_image_album);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder)convertView.getTag();
		}

		HashMap<String, String> hm=user_fb_image_Arry.get(position);

		holder.albumName.setText(hm.get("name"));

		// The first entry is the fixed "Business" item and shows the app logo
		if(position==0)
			holder.coverPhoto.setImageResource(R.drawable.app_logo);
		else
			Glide.load(context.getString(R.string.facebook_imgurl)+hm.get("coverPhoto")).into(holder.coverPhoto);


		return convertView;
	}

}
