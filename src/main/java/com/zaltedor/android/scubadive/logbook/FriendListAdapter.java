/*
 * Binds friend rows, showing name, email, profile image and a checkbox, and keeps each row's
 * checked state in positionArray by position. Rows whose Profilesetting is "1" hide the checkbox
 * and open BuddiesProfileActivity when tapped. Other rows show the checkbox, and toggling it
 * reports the position to the hosting FriendsListActivity through setCheacked or removeCheacked.
 */
package com.zaltedor.android.scubadive.logbook;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;
import com.zaltedor.android.scubadive.dive_buddies.BuddiesProfileActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the list the caller passes in; the same positions index both this list and
	 * positionArray.
	 */
	private ArrayList<HashMap<String, String>> dataList=new ArrayList<HashMap<String,String>>();
	ViewHolder holder;
	/**
	 * One checked flag per row, all false at construction, so each position below the row count at
	 * construction time has a flag.
	 */
	private ArrayList<Boolean> positionArray;

	public FriendListAdapter(Context context,ArrayList<HashMap<String, String>> dataList) {		
		this.dataList=dataList;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		positionArray = new ArrayList<Boolean>(dataList.size());
	    for(int i = 0; i < dataList.size(); i++) {
	        positionArray.add(false);
	    }			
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

	public class ViewHolder {		
		TextView txtUser;
		TextView txtemail;
		CheckBox cheackbox;
		ImageView img_user;
		TextView txtusername;
		LinearLayout layout;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This holder is used only when a new row view is inflated; a recycled view brings its own
		// holder through its tag.
		holder=new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_friend, null);
			holder.img_user=(ImageView)convertView.findViewById(R.id.img_partners);			
			holder.cheackbox=(CheckBox)convertView.findViewById(R.id.img_status);
			holder.txtUser=(TextView)convertView.findViewById(R.id.txtusername);
			holder.txtemail=(TextView)convertView.findViewById(R.id.txtEmail);
			holder.txtusername=(TextView)convertView.findViewById(R.id.txtUser);	
			holder.layout=(LinearLayout)convertView.findViewById(R.id.ll);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Visibility is set on every call, because a recycled view may come from a row of the
		// other kind.
		if(dataList.get(position).get("Profilesetting").equalsIgnoreCase("1")){
			holder.cheackbox.setVisibility(View.INVISIBLE);
		}else{
			holder.cheackbox.setVisibility(View.VISIBLE);
		}
		holder.txtemail.setText(dataList.get(position).get("email"));
		holder.txtUser.setText(dataList.get(position).get("firstname"));
		holder.txtusername.setText(dataList.get(position).get("firstname") + " " + dataList.get(position).get("lastname"));
		// The image URL is the profile_imgurl base string followed by the row's profile_image
		// value.
		Glide.load(context.getString(R.string.profile_imgurl)+(dataList.get(position).get("profile_image")))
		.placeholder(R.drawable.defaultphoto_for_list)
		.into(holder.img_user);
		holder.layout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(dataList.get(position).get("Profilesetting").equalsIgnoreCase("1")){
					Intent intent=new Intent(context,BuddiesProfileActivity.class);
					intent.putExtra("search","1");
					intent.putExtra("friendId", dataList.get(position).get("friendId"));
					intent.putExtra("firstname", dataList.get(position).get("firstname"));
					intent.putExtra("lastname", dataList.get(position).get("lastname"));
					intent.putExtra("email", dataList.get(position).get("email"));
					intent.putExtra("profile_image", dataList.get(position).get("profile_image"));
					intent.putExtra("status", dataList.get(position).get("status"));
					intent.putExtra("firstactivitydate", dataList.get(position).get("firstactivitydate"));
					intent.putExtra("experiencelevel", dataList.get(position).get("experiencelevel"));
					intent.putExtra("usertype", dataList.get(position).get("usertype"));
					intent.putExtra("gender", dataList.get(position).get("gender"));				
					intent.putExtra("dob", dataList.get(position).get("dob"));
					intent.putExtra("username", dataList.get(position).get("username"));
					context.startActivity(intent);
				}

			}
		});
		// The context is cast to FriendsListActivity, so this adapter must be created with that
		// activity as its context.
		holder.cheackbox.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(dataList.get(position).get("Profilesetting").equalsIgnoreCase("1")){
				}else{
					CheckBox cb = (CheckBox) v;
					if (cb.isChecked()) {
						((FriendsListActivity)context).setCheacked(position);
						positionArray.set(position, true);
					}else{
						((FriendsListActivity)context).removeCheacked(position);
						positionArray.set(position, false);
					}
				}
			}
		});
		// Applied after the listeners are set. setChecked does not fire the click listener, and it
		// resets any check state a recycled view carried over from another row.
		holder.cheackbox.setChecked(positionArray.get(position));
		return convertView;		
	}
}
