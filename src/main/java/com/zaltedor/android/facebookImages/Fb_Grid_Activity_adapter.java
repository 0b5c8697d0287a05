/*
 * Shows photo thumbnails in a grid with a checkbox on each, keeping AlbumListFinal.BigImagelinks
 * in step with the checked photos' large links. imageList supplies the thumbnail URLs that Glide
 * loads, and bigLinks supplies the large link for the same position. Each cell writes its large
 * link into a text view that the checkbox listener reads, so a selection change applies to
 * whatever photo the cell currently shows.
 */
package com.zaltedor.android.facebookImages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;

import java.util.ArrayList;

public class Fb_Grid_Activity_adapter extends BaseAdapter {

	private ArrayList<String> imageList;
	private ArrayList<String> bigLinks;
	private LayoutInflater minflater;

	/**
	 * The two lists are read by the same position, so bigLinks must be at least as long as
	 * imageList.
	 */
	public Fb_Grid_Activity_adapter(ArrayList<String> imageList,
			ArrayList<String> bigLinks, Context context) {
		this.imageList = imageList;
		this.bigLinks = bigLinks;
		minflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	class ViewHolder {
		ImageView image;
		CheckBox imageCheck;
		TextView txtImageId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is final so the checkbox listener created below can read its views.
		final ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = minflater.inflate(
					R.layout.layout_fb_grid_view_child, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.fb_grid_child);
			holder.imageCheck = (CheckBox) convertView
					.findViewById(R.id.itemCheckBox);
			holder.txtImageId = (TextView) convertView
					.findViewById(R.id.txtImageId);

			// Keep the shared selection list in sync with the checkbox state
			holder.imageCheck
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The contains check before adding keeps the shared list free of
							// duplicates, and removal runs only when the link is present.
							if (holder.imageCheck.isChecked()
									&& !AlbumListFinal.BigImagelinks.contains(holder.txtImageId.getText().toString())) {
								AlbumListFinal.BigImagelinks.add(holder.txtImageId.getText().toString());
							}
							if (!holder.imageCheck.isChecked()
									&& AlbumListFinal.BigImagelinks
											.contains(holder.txtImageId
													.getText().toString())) {
								AlbumListFinal.BigImagelinks
								.remove(holder.txtImageId.getText()
										.toString());
								
							}

						}
					});

			convertView.setTag(holder);
		} else {

			// A recycled cell keeps the checkbox listener it was given at creation and is bound
			// below to this position's photo.
			ViewHolder holder1 = (ViewHolder) convertView.getTag();
			convertView.setTag(holder1);

		}
		// Binding reads the holder from the tag for both new and recycled cells.
		ViewHolder cell = (ViewHolder) convertView.getTag();
		Glide.load(imageList.get(position)).into(cell.image);
		cell.txtImageId.setText(bigLinks.get(position));
		// setChecked runs after the text is set, so any listener call it triggers reads this
		// position's link. For example, when a recycled cell moves from checked photo A to
		// unchecked photo B, unchecking looks for B's link, finds nothing to remove, and A's link
		// stays selected.
		cell.imageCheck.setChecked(AlbumListFinal.BigImagelinks.contains(bigLinks.get(position)));

		return convertView;
	}
}
