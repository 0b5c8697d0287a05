/*
 * Binds a list of string maps to rows that show a business name, a phone number, a distance and a
 * half-scale rating. Row views are looked up once per inflation and cached in a ViewHolder kept in
 * the view's tag. Tapping a row opens SearchBusinessDescriptionActivity with fields copied from
 * that row's map.
 */
package com.zaltedor.android.scubadive.searchlocation;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaltedor.android.diveflag.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchBusinessListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> datalist = new ArrayList<HashMap<String, String>>();

	public SearchBusinessListAdapter(Context context,
			ArrayList<HashMap<String, String>> dataList) {
		this.context = context;
		// The adapter keeps the caller's list itself, so later changes to that list show up in
		// getCount and getView.
		this.datalist = dataList;
		inflater = LayoutInflater.from(context);
	}

	public void setList(ArrayList<HashMap<String, String>> dataList) {
		// This only swaps the reference. The list redraws once notifyDataSetChanged is called.
		this.datalist = dataList;
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh holder is made on every call, but for a recycled view it is replaced by the one
		// cached in the tag.
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_searchbusiness,
					null);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.listitem);
			holder.txtBusinessName = (TextView) convertView
					.findViewById(R.id.txt_Businessname);
			holder.txtDescr = (TextView) convertView.findViewById(R.id.txtdescri);
			holder.txtMiles = (TextView) convertView.findViewById(R.id.txtmiles);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.li_company_rating);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtBusinessName.setText(datalist.get(position).get(
				"business_name"));
		// The description view shows the "phone" value.
		holder.txtDescr.setText(datalist.get(position).get("phone"));
		holder.txtMiles.setText(datalist.get(position).get("miles")  +" mi");
		Log.e("", "Businessname"
				+ datalist.get(position).get("business_name")
				+ Float.parseFloat(datalist.get(position)
						.get("ratingbar")) / 2);
		// The stored value must parse as a float. It is halved for the bar, so "7" shows 3.5
		// stars.
		holder.ratingBar
				.setRating(Float.parseFloat(datalist.get(position)
						.get("ratingbar")) / 2);

		// The listener is set again on every bind, so a recycled row opens the business at its
		// current position.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(context,
							SearchBusinessDescriptionActivity.class);
					// Each extra is copied from the row map under the key named here, and a key
					// the map lacks gives a null extra.
					intent.putExtra("businessid", datalist.get(position).get(
							"id"));
					intent.putExtra("Businessname", datalist.get(position).get(
							"business_name"));
					intent.putExtra("Description", datalist.get(position).get(
							"description"));
					intent.putExtra("miles", datalist.get(position).get(
							"miles"));
					intent.putExtra("Phonenum", datalist.get(position).get(
							"phone"));
					intent.putExtra("vote", datalist.get(position).get(
							"vote"));
					intent.putExtra("Latitude", datalist.get(position).get(
							"latitude"));
					intent.putExtra("Longitude", datalist.get(position).get(
							"longitude"));
					intent.putExtra("rating", datalist.get(position).get(
							"ratingbar"));
					intent.putExtra("city", datalist.get(position).get(
							"city"));
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return convertView;
	}

	public class ViewHolder {
		TextView txtBusinessName, txtDescr, txtMiles;
		RatingBar ratingBar;
		LinearLayout layout;
	}

}
