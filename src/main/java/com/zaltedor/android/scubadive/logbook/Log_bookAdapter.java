/*
 * Binds a list of logbook entries, each a map of string fields, to rows that show the log name and
 * date. Tapping a row opens LogBookDetailActivity with that row's fields as extras, and a long
 * press asks the owning LogbookActivity to delete the row's logbook.
 */
package com.zaltedor.android.scubadive.logbook;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltedor.android.diveflag.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Log_bookAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater;
	private Context context;

	/**
	 * The field refers to the caller's list itself, so rows follow that list; the context must be
	 * a LogbookActivity because long presses call its removeLogbook.
	 */
	public Log_bookAdapter(LogbookActivity logbookActivity,
			ArrayList<HashMap<String, String>> dataList) {
		this.context = logbookActivity;
		this.dataList = dataList;
		this.inflater=LayoutInflater.from(context);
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
		// Row ids are just the positions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no view to reuse; a reused view brings back its
		// ViewHolder from its tag, so the child lookups run once per row view.
		ViewHolder holder=new ViewHolder();
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.listitem_logbook, null);
			holder.txtDate = (TextView)convertView.findViewById(R.id.txtDate);
			holder.txtLogName = (TextView)convertView.findViewById(R.id.txtLogName);
			holder.layout=(LinearLayout)convertView.findViewById(R.id.ll_log_book);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();

		}
		holder.txtLogName.setText(dataList.get(position).get("logbook_name"));
		holder.txtDate.setText(dataList.get(position).get("log_date"));
		
		// Listeners are set on every bind, so a reused row acts on its current position, not the
		// one it was first built for.
		holder.layout.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,LogBookDetailActivity.class);
				
				// These keys are the ones LogBookDetailActivity reads from its Intent;
				// location_name was filled from the server's name field.
				intent.putExtra("shop_name", dataList.get(position).get("shop_name"));
				intent.putExtra("logbook_name", dataList.get(position).get("logbook_name"));
				
				intent.putExtra("log_date", dataList.get(position).get("log_date"));
				intent.putExtra("visibility", dataList.get(position).get("visibility"));
				intent.putExtra("depth", dataList.get(position).get("depth"));
				intent.putExtra("bottomline", dataList.get(position).get("bottomline"));
				intent.putExtra("comments", dataList.get(position).get("comments"));
				intent.putExtra("friendstagged", dataList.get(position).get("friendstagged"));
				intent.putExtra("businessId", dataList.get(position).get("businessId"));
				intent.putExtra("mapImage", dataList.get(position).get("mapImage"));
				intent.putExtra("location_name", dataList.get(position).get("location_name"));
				
				context.startActivity(intent);
			}
		});
		holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				((LogbookActivity)context).removeLogbook(position, dataList.get(position).get("logbook_id"));
				return true;
			}
		});
		return convertView;
	}
	public class ViewHolder {

		TextView txtLogName, txtDate;
		LinearLayout layout;
	}


}
