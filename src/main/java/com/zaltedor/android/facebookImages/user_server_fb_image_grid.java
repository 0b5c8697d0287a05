/*
 * Shows one album as a grid. Both grid cells and taps build the photo URL the same way, from the
 * facebook_imgurl string plus the entry's imageName, so the thumbnail and the full-size view use
 * one URL. The adapter reads the activity's album field on every call.
 */
package com.zaltedor.android.facebookImages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the server-stored photos of one album in a grid. The "album" extra holds maps with "id"
 * and "imageName", as built by User_fb_imagesActivity and Business_Fb_Images_Activity. Tapping a
 * photo shows it full size.
 */
public class user_server_fb_image_grid extends BaseActivity {

	View view;
	private LayoutInflater inflater;
	private GridView gridAlbum;
	/**
	 * Starts empty so the adapter's getCount returns 0 when the intent carries no extras.
	 */
	private ArrayList<HashMap<String, String>> album = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		init();
		visibilityANDsetText();
		setListener();
		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});
	}

	private void init() {
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_user_server_fb_grid, getMiddleContent());
		gridAlbum = (GridView) findViewById(R.id.server_fb_grid);
		if (getIntent().getExtras() != null) {
			album = (ArrayList<HashMap<String, String>>) getIntent().getExtras()
					.getSerializable("album");
		}
		// The adapter is set only after album has been assigned, because the adapter holds no copy
		// and reads the field directly.
		gridAlbum.setAdapter(new AlbumImageAdapter());
	}

	private void visibilityANDsetText() {
		setTopModuleName("Facebook Album");
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
	}

	private void setListener() {
		gridAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showImage(getImageUrl(position));
			}
		});
	}

	/**
	 * A missing imageName makes this string end in "null". Glide.into treats that as no image and
	 * keeps the placeholder.
	 */
	private String getImageUrl(int position) {
		return getString(R.string.facebook_imgurl) + album.get(position).get("imageName");
	}

	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

	class AlbumImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return album.size();
		}

		@Override
		public Object getItem(int position) {
			return album.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Cells are inflated without a parent, and recycled cells are reused as they are.
				convertView = inflater.inflate(R.layout.listitem_server_fb_image, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.server_fb_image);
			// The image is set on every call, because a recycled cell still shows the previous
			// photo.
			Glide.load(getImageUrl(position)).placeholder(R.drawable.loadingimg).into(image);
			return convertView;
		}
	}
}
