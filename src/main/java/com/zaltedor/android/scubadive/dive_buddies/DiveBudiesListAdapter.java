/*
 * Binds a list of string maps, one per buddy, to rows showing full name, username, email, an
 * online or offline indicator and a profile photo loaded with Glide. Recycled rows reuse their
 * views through a ViewHolder stored as the row tag. Tapping a row opens BuddiesProfileActivity
 * with the row's fields as extras, including the "search" tag that tells friend rows from search
 * rows. Tapping the photo calls BaseActivity.showImage, so the context must be a BaseActivity.
 */
package com.zaltedor.android.scubadive.dive_buddies;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class DiveBudiesListAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this initial list with the caller's list reference, so the adapter
	 * reads the caller's list directly.
	 */
	private ArrayList<HashMap<String, String>> dataList= new ArrayList<HashMap<String, String>>();
	public DiveBudiesListAdapter(Context _context,ArrayList<HashMap<String, String>> dataList) 
	{
		this.dataList=dataList;
		context=_context;
		inflater = LayoutInflater.from(context);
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
		// Row ids are simply positions, so they are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		
		// A fresh holder is created on every call, but for a recycled row it is replaced by the
		// one stored in the view's tag.
		ViewHolder holder=new ViewHolder();
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.listitem_divebuddies, null);
			holder.img_user = (ImageView) convertView.findViewById(R.id.img_divebuddies);
			holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
			// Field and view ids are crossed: txtUser is bound to id txtusername and shows the
			// username, while txtusername is bound to id txtUser and shows first plus last name.
			holder.txtUser =(TextView) convertView.findViewById(R.id.txtusername);
			holder.txtemail = (TextView) convertView.findViewById(R.id.txtEmail);
			holder.txtusername=(TextView) convertView.findViewById(R.id.txtUser);
			holder.layout=(LinearLayout) convertView.findViewById(R.id.ll);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.txtemail.setText(dataList.get(position).get("email"));
		holder.txtUser.setText(dataList.get(position).get("username"));
		holder.txtusername.setText(dataList.get(position).get("firstname") + " "+dataList.get(position).get("lastname"));
		// A status of "0" means offline and any other value means online. A row without a "status"
		// key would throw here.
		if(dataList.get(position).get("status").equalsIgnoreCase("0"))
			holder.img_status.setBackgroundResource(R.drawable.offline_indicator_patch);
		else
			holder.img_status.setBackgroundResource(R.drawable.online_indicator_patch);
		
		Log.e("",context.getString(R.string.profile_imgurl)+dataList.get(position).get("profile_image"));
		
		// The image URL is the profile_imgurl string resource followed by the row's profile_image
		// value. The placeholder shows until the image loads.
		Glide.load(context.getString(R.string.profile_imgurl) + dataList.get(position).get("profile_image")).
		placeholder(R.drawable.defaultphoto_for_list)
				.into(holder.img_user);			
		// Listeners are set again on every bind so that a recycled row captures its current
		// position rather than the one it was first created for.
		holder.layout.setOnClickListener(new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context, BuddiesProfileActivity.class);
			intent.putExtra("search",dataList.get(position).get("search"));
			intent.putExtra("friendId",dataList.get(position).get("friendId"));
			// The "firstname" extra carries the full name, first and last joined by a space.
			intent.putExtra("firstname",dataList.get(position).get("firstname")+ " "+dataList.get(position).get("lastname"));
			intent.putExtra("email",dataList.get(position).get("email"));
			intent.putExtra("firstactivitydate",dataList.get(position).get("firstactivitydate"));
			intent.putExtra("experiencelevel", dataList.get(position).get("experiencelevel"));
			intent.putExtra("dob", dataList.get(position).get("dob"));
			intent.putExtra("usertype", dataList.get(position).get("usertype"));
			intent.putExtra("gender", dataList.get(position).get("gender"));
			intent.putExtra("status", dataList.get(position).get("status"));
			intent.putExtra("username", dataList.get(position).get("username"));
			intent.putExtra("profile_image", dataList.get(position).get("profile_image"));
			intent.putExtra("aboutme", dataList.get(position).get("aboutme"));
			context.startActivity(intent);
		} 
	    });
		holder.img_user.setOnClickListener(new View.OnClickListener() {
		
		@Override
	public void onClick(View v) {
		((BaseActivity)context).showImage(context.getString(R.string.profile_imgurl)+dataList.get(position).get("profile_image"));
		
	}});
		
		return convertView;
	
	}
	public class ViewHolder{
		LinearLayout layout;
		ImageView img_user;
		ImageView img_status;
		TextView txtUser;
		TextView txtemail,txtusername;
		
	}
}
