/*
 * A list adapter that shows one line of text per map in the list it is given. The text is the
 * value under a key: "comm_name" from the public constructor, or another key that a subclass
 * passes through the protected constructor. getView inflates the row layout only when the list
 * offers no recycled row. It keeps the row's TextView in a ViewHolder stored as the view's tag,
 * and on later binds it reads the holder back instead of searching the layout again.
 */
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
 * One row per communication map, showing its "comm_name" (or the key a subclass names).
 * Taps are handled by the activity's list listener.
 */
public class FactoffWeekAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater;
	private String key;

	public FactoffWeekAdapter(Context context,
			ArrayList<HashMap<String, String>> dataList) {
		this(context, dataList, "comm_name");
	}

	protected FactoffWeekAdapter(Context context,
			ArrayList<HashMap<String, String>> dataList, String key) {
		// The list is held by reference, so later changes the caller makes to it show once the
		// list view refreshes.
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
		this.key = key;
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
		// The id is only the position, so an id follows the slot and not the map that fills it.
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
		// A map without the key gives null, and the TextView then shows an empty row.
		holder.txtName.setText(dataList.get(position).get(key));
		return convertView;
	}

	public class ViewHolder {
		TextView txtName;
	}
}
