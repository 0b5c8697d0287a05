/*
 * Binds chat rows, each a map read by MessageDao.GETMESSAGES, to list items that show the date,
 * the text, the sender's photo and a flag image. setList only swaps the list reference, so callers
 * such as MessageActivity must call notifyDataSetChanged or notifyDataSetInvalidated afterwards
 * for the list to redraw.
 */
package com.zaltedor.android.scubadive.dive_buddies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;
import com.zaltedor.android.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	
	public MessageAdapter(Context context,	ArrayList<HashMap<String, String>> dataList) {
		this.context = context;
		this.dataList = dataList;	
		inflater = LayoutInflater.from(context);
	}

	public void setList(ArrayList<HashMap<String, String>> list) {
		this.dataList = list;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int pos) {
		return dataList.get(pos);
	}

	@Override
	public long getItemId(int itemtId) {
		return itemtId;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {		
		final ViewHolder holder;
		
		// Recycled rows keep their widget references in the ViewHolder tag, so findViewById runs
		// only when a new row is inflated.
		if (view == null) {			
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.listitem_message, null);
				holder.txtDate = (TextView) view.findViewById(R.id.txtdate);
				holder.txtMsg = (TextView) view.findViewById(R.id.txtmsg);
				holder.imageView = (ImageView) view.findViewById(R.id.imgview);
				holder.imageView2 = (ImageView) view.findViewById(R.id.img);
				view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();

		}
		
		
		// The flag image shows only while "received" is "1", which is how MessageActivity stores
		// an outgoing message until the server accepts it.
		if (!dataList.get(position).get("received").equalsIgnoreCase("1")) {
			holder.imageView2.setVisibility(View.GONE);
		}else{
			holder.imageView2.setVisibility(View.VISIBLE);
		}
		
		holder.txtDate.setText(DateUtil.getTimeString(dataList.get(position).get("creation_date")));			
		holder.txtMsg.setText(dataList.get(position).get("message"));
		
		// The photo URL is the profile_imgurl base string plus the row's file name; the
		// placeholder shows while it loads.
		Glide
		.load(context.getString(R.string.profile_imgurl)+dataList.get(position).get("profile_image"))
		.placeholder(R.drawable.defaultphoto_for_list)
		.into(holder.imageView);
		
		// The listener is set on every bind so a recycled row opens the photo of its current
		// position; context must be a BaseActivity for the cast to work.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivity) context).showImage(context.getString(R.string.profile_imgurl)+dataList.get(position).get("profile_image"));		
			 }
		});
		
		return view;
	}

	public class ViewHolder {
		private ImageView imageView,imageView2;
		private TextView txtDate, txtMsg;
	}
}
