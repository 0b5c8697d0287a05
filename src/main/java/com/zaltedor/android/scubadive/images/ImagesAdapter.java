/*
 * Feeds the photo grid with one row per map in its list, showing the image at the gallery_imgurl
 * string plus the row's imagename. Taps go back to the activity: the delete button calls
 * removeImages with the row's imageId, and the image calls showImage with the full URL. The list
 * is held by reference and swapped with setList, after which the caller must call
 * notifyDataSetChanged.
 */
package com.zaltedor.android.scubadive.images;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class ImagesAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
	
	
	/**
	 * Taking an ImagesActivity is what makes the casts in the click listeners hold.
	 */
	public ImagesAdapter(  ArrayList<HashMap<String, String>> imageList, ImagesActivity imagesActivity) {
		this.context=imagesActivity;
		this.imageList=imageList;
		inflater = LayoutInflater.from(context);
	}
	
	public void setList(ArrayList<HashMap<String, String>> imageList) {
		this.imageList = imageList;
	}
	
	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A recycled view reuses the holder stored in its tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.listitem_images, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.btnRemove= (ImageView) convertView.findViewById(R.id.deletbtn);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Listeners are set again on every bind, recycled views included, so each captures the
		// current position.
		holder.btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ImagesActivity)context).removeImages(imageList.get(position).get("imageId"));
				
			}
		});
		
		Glide.load(context.getString(R.string.gallery_imgurl)+ imageList.get(position).get("imagename"))
		.placeholder(R.drawable.defaultphoto_for_list)
		.into(holder.imageView);
		
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity)context).showImage(context.getString(R.string.gallery_imgurl) + imageList.get(position).get("imagename"));
			}
		});
			return convertView;
	}
	class ViewHolder {
		ImageView imageView;
		ImageView btnRemove;
	}
}
