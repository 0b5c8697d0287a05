/*
 * Binds each business record, a map of strings, to a listitem_business row showing name,
 * description and rating. Tapping a row opens BusinessDescriptionActivity for that business. The
 * claim button hands the business back to the hosting activity as a result and finishes it. The
 * constructor takes a SearchBusinessList, and the casts to Activity rely on that context being an
 * activity.
 */
package com.zaltedor.android.scubadive.logbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaltedor.android.diveflag.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BusinessList_Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> datalist = new ArrayList<HashMap<String, String>>();

	// *-----------------------------------------------ADAPTER TO SHOW BUSINESS
	// LIST------------------------------------------------------*//
	public BusinessList_Adapter(SearchBusinessList searchBusinessList,
			ArrayList<HashMap<String, String>> datalist) {
		// The list is kept by reference, so the caller's later changes appear once the adapter is
		// notified.
		context = searchBusinessList;
		this.datalist = datalist;
		inflater = LayoutInflater.from(context);
	}

	public class ViewHolder {
		LinearLayout layout;
		TextView txtBusinessName;
		TextView txtDescr;
		RatingBar ratingBar;
		ImageButton btnClaim;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		// A new holder is built on every call, but it is filled and tagged only for a freshly
		// inflated row; a recycled row swaps it for the holder in its tag.
		ViewHolder holder = new ViewHolder();
		if (convertview == null) {
			convertview = inflater.inflate(R.layout.listitem_business, null);
			holder.layout = (LinearLayout) convertview
					.findViewById(R.id.listitem);
			holder.txtBusinessName = (TextView) convertview
					.findViewById(R.id.txt_Businessname);
			holder.txtDescr = (TextView) convertview.findViewById(R.id.txtdescri);
			holder.btnClaim = (ImageButton) convertview
					.findViewById(R.id.btnClaim);
			holder.ratingBar = (RatingBar) convertview
					.findViewById(R.id.li_company_rating);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		// Stored ratings use a doubled scale, so "7" displays as 3.5 stars. A missing or
		// non-numeric value makes parseFloat throw.
		Log.e(">>>Rating",
				"" + (Float.parseFloat(datalist.get(position).get("rating")) / 2));
		holder.ratingBar.setRating(Float.parseFloat(datalist.get(position).get(
				"rating")) / 2);
		holder.txtBusinessName
				.setText(datalist.get(position).get("business_name"));
		holder.txtDescr.setText(datalist.get(position).get("description"));
		// Listeners are set again on every bind, so a recycled row acts on its current position.
		// The raw rating string travels as the ratingBar extra.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						BusinessDescriptionActivity.class);
				intent.putExtra("businessid", datalist.get(position).get(
						"businessid"));
				intent.putExtra("ratingBar", datalist.get(position).get("rating"));
				context.startActivity(intent);
			}
		});
		holder.btnClaim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 101 carries the shop name, tagged friend list and business id back
				// to the activity's caller, and the hosting activity then finishes.
				Intent intent=new Intent();
				intent.putExtra("shopName",
						datalist.get(position).get("business_name"));
				intent.putExtra("taggedfriendlist",
						datalist.get(position).get("taggedfriendlist"));
				intent.putExtra("businessId",
						datalist.get(position).get("businessid"));
				((Activity)context).setResult(101,intent);
				((Activity)context).finish();
			}
		});
		return convertview;
	}
}
