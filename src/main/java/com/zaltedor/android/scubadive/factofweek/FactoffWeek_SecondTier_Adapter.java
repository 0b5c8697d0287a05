package com.zaltedor.android.scubadive.factofweek;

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
 * One row per dive animal map, showing its "name".
 * Taps are handled by the activity's list listener.
 */
public class FactoffWeek_SecondTier_Adapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater;

	public FactoffWeek_SecondTier_Adapter(Context context,
			ArrayList<HashMap<String, String>> dataList) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_factofweek, null);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtFactName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtName.setText(dataList.get(position).get("name"));
		return convertView;
	}

	public class ViewHolder {
		TextView txtName;
	}
}
