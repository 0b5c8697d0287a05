/*
 * Binds a list of album maps to rows that show the album's "name" and load its "url" cover image
 * with Glide. A newly inflated row stores its two views in a ViewHolder tag, and a recycled row
 * reads them back.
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

public class Fb_main_Album_adapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> facebookAlbumUrl;
	private LayoutInflater minflater;
	
	/**
	 * Keeps the given list itself; getCount and getView read it on every call.
	 */
	public Fb_main_Album_adapter(ArrayList<HashMap<String, String>> facebookAlbumUrl, Context context) {
	   this.facebookAlbumUrl = facebookAlbumUrl;
	   minflater = LayoutInflater.from(context);
	   
	}

	
	@Override
	public int getCount() {
		return facebookAlbumUrl.size();
	}

	@Override
	public Object getItem(int postion) {
		return facebookAlbumUrl.get(postion);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is allocated on every call but replaced by the tagged one when
		// convertView is reused.
		ViewHolder holder = new ViewHolder();
		if(convertView == null){
			// Inflated with a null parent, so the row is not attached here; the list view adds the
			// returned view itself.
			convertView = minflater.inflate(R.layout.layout_fb_album_child, null);
			holder.coverPhoto = (ImageView) convertView.findViewById(R.id.fb_album_image);
			holder.albumName = (TextView) convertView.findViewById(R.id.fb_album_text);
		
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		HashMap<String, String> hm = facebookAlbumUrl.get(position);
		holder.albumName.setText(hm.get("name"));
		String url = hm.get("url");
		Glide.load(url).into(holder.coverPhoto);

		return convertView;
	}

	class ViewHolder{
		TextView albumName;
		ImageView coverPhoto;
	}
}
