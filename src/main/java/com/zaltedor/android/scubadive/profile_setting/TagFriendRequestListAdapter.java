/*
 * Draws each request map from the activity's list as a row with log name, comment and tagger. The
 * adapter keeps a reference to the list rather than a copy, so after a clear and refill it shows
 * the new contents on its next redraw. Row views are reused through a ViewHolder stored in each
 * view's tag.
 */
package com.zaltedor.android.scubadive.profile_setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltedor.android.diveflag.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TagFriendRequestListAdapter extends BaseAdapter
{

	private LayoutInflater minflater;
	private ArrayList<HashMap<String, String>> tagRequestList;
	public TagFriendRequestListAdapter(
			ArrayList<HashMap<String, String>> tagRequestList, Context context) 
	{
		this.tagRequestList = tagRequestList;

		minflater = LayoutInflater.from(context);
	}

	public int getCount() 
	{
				
		return tagRequestList.size();
	}

	public Object getItem(int postion) 
	{
		return tagRequestList.get(postion);
	}

	public long getItemId(int position) 
	{
		// The item id is just the position.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) 
	{
	
		// This holder is used only when a new row is inflated; when a row is reused, it is
		// replaced by the holder stored in the tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) 
		{
			
				convertView = minflater.inflate(R.layout.layout_tag_friend_request_child, null);
				
				holder.btnAccept = (ImageView)convertView.findViewById(R.id.btnTagAccept);
				holder.btnReject = (ImageView)convertView.findViewById(R.id.btnTagReject);
				holder.txtLogName = (TextView)convertView.findViewById(R.id.txtLogBookName);
				holder.txtComment = (TextView)convertView.findViewById(R.id.txtComments);
				holder.txtTaggedBy = (TextView)convertView.findViewById(R.id.txtTaggedBy);
				
			
				convertView.setTag(holder);
						
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> hm = tagRequestList.get(position);
		
		// A JSON null comes through org.json's getString as the text "null", which is shown as a
		// blank log name.
		if(hm.get("logbook_name").equalsIgnoreCase("null")){
			holder.txtLogName.setText("");
		}else{
			holder.txtLogName.setText(hm.get("logbook_name"));
		}
		
		// The comment follows its label, in place of what a recycled row held.
		String tmp = "Comments: ";
		// All three fields test logbook_name. So a null log name also blanks the comment and the
		// tagger, leaving only "Comments: " and "Tagged by: ".
		if(hm.get("logbook_name").equalsIgnoreCase("null")){
			holder.txtComment.setText(""+tmp);
		}else{
			holder.txtComment.setText(tmp+hm.get("comments"));
		}
		
		tmp = "Tagged by: ";
		if(hm.get("logbook_name").equalsIgnoreCase("null")){
			holder.txtTaggedBy.setText(""+tmp);
		}else{
			// For example, firstname A and lastname B give "Tagged by: A B".
			holder.txtTaggedBy.setText(tmp+hm.get("firstname")+" "+hm.get("lastname"));
		}
		
		return convertView;
	}


	class ViewHolder 
	{

		/**
		 * The accept and reject buttons are looked up here, but their click listeners are set by
		 * the activity's row click.
		 */
		ImageView btnAccept, btnReject;
		TextView txtLogName, txtComment, txtTaggedBy;
	}
}
