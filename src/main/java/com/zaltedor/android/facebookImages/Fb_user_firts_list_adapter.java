package com.zaltedor.android.facebookImages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltedor.android.diveflag.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the user's pages and, last, the user's own profile. Each map of page supplies "name".
 * mainPhoto and mainPhotoId hold the same names and ids by position, so the rows need only page.
 */
public class Fb_user_firts_list_adapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> page;
	private LayoutInflater minflater;

	public Fb_user_firts_list_adapter(ArrayList<HashMap<String, String>> page,
			ArrayList<String> mainPhoto, ArrayList<String> mainPhotoId, Context context) {
		this.page = page;
		minflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Rows follow page, the list the activity's click listener indexes.
		return page.size();
	}

	@Override
	public Object getItem(int postion) {
		return page.get(postion);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if(convertView == null){
			convertView = minflater.inflate(R.layout.listitem_fb_user, null);
			holder.pageName = (TextView) convertView.findViewById(R.id.txtFbPageName);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.pageName.setText(page.get(position).get("name"));

		return convertView;
	}

	class ViewHolder{
		TextView pageName;
	}
}
