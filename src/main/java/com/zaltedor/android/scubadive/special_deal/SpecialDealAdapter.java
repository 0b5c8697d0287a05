package com.zaltedor.android.scubadive.special_deal;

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
 * The business's own deals: title, description and the period the deal runs. Taps and long
 * presses are handled by Special_DealActivity's list listeners. DiverSpecailDealAdapter shows
 * another date line in the same rows.
 */
public class SpecialDealAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater;

	public SpecialDealAdapter(Context context,
			ArrayList<HashMap<String, String>> dataList) {
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the backing list by reference and does not call notifyDataSetChanged.
	 */
	public void setList(ArrayList<HashMap<String, String>> dataList) {
		this.dataList = dataList;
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
			convertView = inflater.inflate(R.layout.listitem_specialdeal, null);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtDealTitle);
			holder.txtDescription = (TextView) convertView.findViewById(R.id.txtDealDescription);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDealDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtTitle.setText(dataList.get(position).get("title"));
		holder.txtDescription.setText(dataList.get(position).get("description"));
		holder.txtDate.setText(date(dataList.get(position)));
		return convertView;
	}

	/**
	 * The date line of a row: the period the deal runs.
	 */
	protected String date(HashMap<String, String> row) {
		return row.get("start_date") + " - " + row.get("end_date");
	}

	public class ViewHolder {
		TextView txtTitle, txtDescription, txtDate;
	}
}
