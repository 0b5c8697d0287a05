/*
 * Binds a list of string maps, one per business, to rows of listitem_searchbusiness, showing the
 * name, phone, distance and a star rating. Rows are recycled through a ViewHolder kept in each
 * view's tag. Tapping a row opens SearchBusinessDescriptionActivity with that business's fields as
 * extras. The list passed in is stored by reference, so the caller's changes to it show up once
 * the adapter is notified.
 */
package com.zaltedor.android.scubadive.searchlocation;

import android.content.Context;
import android.content.Intent;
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

public class AddressListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this empty list with the caller's list.
	 */
	private ArrayList<HashMap<String, String>> datalist = new ArrayList<HashMap<String, String>>();
	
	public AddressListAdapter(Context context,ArrayList<HashMap<String, String>> datalist) {
		this.context = context;
		this.datalist = datalist;
		inflater = LayoutInflater.from(this.context);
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
		// The row id is just its position; the maps carry no separate numeric id for it.
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup arg2) {
		final ViewHolder holder;
		// A new row is inflated and its child views looked up only once; a recycled row reuses the
		// holder stored in its tag.
		if (convertview == null) {
			holder = new ViewHolder();
			convertview = inflater.inflate(R.layout.listitem_searchbusiness,null);
			holder.layout = (LinearLayout)convertview.findViewById(R.id.listitem);
			
			holder.txtBusinessName =  (TextView)convertview.findViewById(R.id.txt_Businessname);
			holder.txtDescr = (TextView)convertview.findViewById(R.id.txtdescri);
			holder.txtMiles = (TextView)convertview.findViewById(R.id.txtmiles);
			
			holder.ratingBar = (RatingBar)convertview.findViewById(R.id.li_company_rating);
			
			convertview.setTag(holder);
		} else
			holder = (ViewHolder) convertview.getTag();
		
		holder.txtBusinessName.setText(datalist.get(position).get("business_name"));
		// The second line of the row shows the phone number, while the "description" key is only
		// passed on when the row is tapped.
		holder.txtDescr.setText(datalist.get(position).get("phone"));
		holder.txtMiles.setText(datalist.get(position).get("miles"));
		// The rating is halved for the bar, so "8" shows as 4.0 stars; a missing or non-numeric
		// rating throws here.
		holder.ratingBar.setRating(Float.parseFloat(datalist.get(position).get("rating"))/2);
		
		// The listener is replaced on every bind, so a recycled row always opens the business now
		// at this position.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
			Intent intent = new Intent(context,SearchBusinessDescriptionActivity.class);
			intent.putExtra("businessid",datalist.get(position).get("businessid"));
			intent.putExtra("Businessname",datalist.get(position).get("business_name"));
			intent.putExtra("Description",datalist.get(position).get("description"));
			intent.putExtra("miles",datalist.get(position).get("miles"));
			intent.putExtra("Phonenum",datalist.get(position).get("phone"));
			intent.putExtra("vote",datalist.get(position).get("vote"));
			intent.putExtra("Latitude",datalist.get(position).get("Latitude"));
			intent.putExtra("Longitude",datalist.get(position).get("Longitude"));
			intent.putExtra("rating",datalist.get(position).get("rating"));
			context.startActivity(intent);
			}
		});
		
		
		return convertview;
	}
	
	/**
	 * Holds the row's child views so that rebinding skips the findViewById lookups.
	 */
	public class ViewHolder {
		TextView txtBusinessName,txtDescr,txtMiles;
		LinearLayout layout;
		RatingBar ratingBar;
	}

}
