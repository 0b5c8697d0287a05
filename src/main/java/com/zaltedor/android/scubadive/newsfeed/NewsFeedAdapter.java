/*
 * Binds each article map from NewsFeed into a layout_newsfeed_control row. The title and text are
 * rendered as HTML, the tweet name and text as plain strings, and images are loaded from base URLs
 * in string resources plus file names from the map. Rows are recycled through a ViewHolder stored
 * as the view's tag, so each text field is either set or cleared on every bind. The list is held
 * by reference, so its size and order are NewsFeed's.
 */
package com.zaltedor.android.scubadive.newsfeed;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsFeedAdapter extends BaseAdapter {
	/**
	 * The map of the row most recently bound. It is used only within getView.
	 */
	private HashMap<String, String> data;
	private ArrayList<HashMap<String, String>> datalist = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater;
	private Context context;

	public NewsFeedAdapter(Context context,
						   ArrayList<HashMap<String, String>> newsFeedArticle) {
		this.context = context;
		datalist = newsFeedArticle;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int postion) {
		return datalist.get(postion);
	}

	@Override
	public long getItemId(int id) {
		// Every row reports id 0. NewsFeed's click listener relies on the position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_newsfeed_control,
					null);
			viewHolder.txtArt_title = (TextView) convertView
					.findViewById(R.id.article_tilte);
			viewHolder.txtArt_content = (TextView) convertView
					.findViewById(R.id.article_content);
			viewHolder.txtTwt_name = (TextView) convertView
					.findViewById(R.id.tweeter_name);
			viewHolder.txtTwt_text = (TextView) convertView
					.findViewById(R.id.tweeter_text);
			viewHolder.imgAtricle = (ImageView) convertView
					.findViewById(R.id.article_image);
			viewHolder.imgTwt = (ImageView) convertView
					.findViewById(R.id.tweeter_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		data = datalist.get(position);
		// org.json's getString turns a JSON null into the string "null". That value is treated as
		// absent, and the text is cleared, since a recycled row still holds another article's.
		if (!(data.get("newsTitle").equalsIgnoreCase("null")))
			viewHolder.txtArt_title.setText(Html.fromHtml(data.get("newsTitle")));
		else
			viewHolder.txtArt_title.setText("");

		if (!(data.get("newsText").equalsIgnoreCase("null")))
			viewHolder.txtArt_content.setText(Html.fromHtml(data.get("newsText")));
		else
			viewHolder.txtArt_content.setText("");

		if (!(data.get("tweetName").equalsIgnoreCase("null")))
			viewHolder.txtTwt_name.setText(data.get("tweetName"));
		else
			viewHolder.txtTwt_name.setText("");

		if (!(data.get("tweetText").equalsIgnoreCase("null")))
			viewHolder.txtTwt_text.setText(data.get("tweetText"));
		else
			viewHolder.txtTwt_text.setText("");

		// Only the presence of newsImageUrl chooses this branch. The picture itself comes from
		// newsfeedbaseimageurl plus newsImage. Height and width are parsed as whole numbers and
		// set as layout sizes in pixels, so a non-numeric value throws NumberFormatException.
		if (data.containsKey("newsImageUrl")) {
			int height = Integer.parseInt(data.get("newsImageHeight"));
			int width = Integer.parseInt(data.get("newsImageWidth"));
			viewHolder.imgAtricle.getLayoutParams().height = height;
			viewHolder.imgAtricle.getLayoutParams().width = width;
			Glide.load(context.getString(R.string.newsfeedbaseimageurl)+ data.get("newsImage")).placeholder(R.drawable.loadingimg).into(viewHolder.imgAtricle);

		} else {
			// A recycled row drops the previous article's picture, its pending load (the loader
			// checks the tag) and its size, back to the layout's wrap_content.
			viewHolder.imgAtricle.setTag(null);
			viewHolder.imgAtricle.setImageDrawable(null);
			viewHolder.imgAtricle.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			viewHolder.imgAtricle.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		// NewsFeed puts tweetImage into every article map, so for its maps this branch always runs
		// and the tweet image is always reloaded.
		if (data.containsKey("tweetImage")) {
			Glide.load(context.getString(R.string.tweetbaseimageurl)
					+ data.get("tweetImage")).placeholder(R.drawable.loadingimg).into(viewHolder.imgTwt);
		}
		return convertView;

	}

	private class ViewHolder {
		private TextView txtArt_title, txtArt_content, txtTwt_name, txtTwt_text;
		private ImageView imgAtricle, imgTwt;
	}
}
