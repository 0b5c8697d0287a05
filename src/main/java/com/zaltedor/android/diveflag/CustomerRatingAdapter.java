/*
 * Binds each parsed rating row from CustomerRatingActivity to a list item and opens a dialog of
 * that row's category ratings on tap. getView fills a new or recycled row view through a
 * ViewHolder kept in its tag. It chooses the name and image keys by the stored usertype, just as
 * the activity does when parsing. showPopup reads the same row again and halves each score for the
 * bars. Both methods parse rating strings that the activity already parsed as floats before adding
 * the row.
 */
package com.zaltedor.android.diveflag;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltedor.android.glide.Glide;
import com.zaltedor.android.storage.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerRatingAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Replaced in the constructor by the activity's own list, so the adapter reads the rows the
	 * activity filled.
	 */
	private ArrayList<HashMap<String, String>> ratingList = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater;
	private Animation fadeinanimation, fadeoutanimation;
	private ImageView btnClose;
	/**
	 * view, window and popUp hold the most recent popup; the close listener reads view when
	 * clicked.
	 */
	private View view;
	private Window window;
	private Dialog popUp;

	/**
	 * The fade animations are loaded once here and reused by every popup.
	 */
	public CustomerRatingAdapter(CustomerRatingActivity customerRatingActivity,
			ArrayList<HashMap<String, String>> ratingList) {
		this.context = customerRatingActivity;
		this.ratingList = ratingList;
		this.inflater = LayoutInflater.from(this.context);
		this.fadeinanimation = AnimationUtils.loadAnimation(this.context,
				R.anim.fadein);
		this.fadeoutanimation = AnimationUtils.loadAnimation(this.context,
				R.anim.fadeout);
	}

	@Override
	public int getCount() {
		return this.ratingList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.ratingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the item id rather than the row's id field.
		return position;
	}

	/**
	 * Caches a row's child views in the convertView tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		private TextView txtName, txtComment;
		private RatingBar ratingBar;
		private ImageView imageView;
		private LinearLayout layout;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// A fresh holder is made on every call but is replaced by the tagged one when a view is
		// recycled.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.listitem_customer_rating, null);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtname);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.ratingbar);
			holder.txtComment = (TextView) convertView
					.findViewById(R.id.txtComments);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imgeview);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.ll_listitem_custom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set on every bind, not only on inflate, so a recycled row opens the popup
		// for its current position.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup(position);
			}
		});
		holder.txtName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup(position);
			}
		});
		// Must match the activity's usertype test: rows of type 1 carry firstname and lastname,
		// others carry business_name, and both store the picture under business_image.
		if (SharedPreferenceUtil.getString("usertype", "").equalsIgnoreCase("1") ) {
			holder.txtName.setText(this.ratingList.get(position).get(
					"firstname")
					+ " " + this.ratingList.get(position).get("lastname"));
			Glide.load(
					this.context.getString(R.string.profile_imgurl)
							+ this.ratingList.get(position).get(
									"business_image")).into(holder.imageView);
		} else {
			Glide.load(
					this.context.getString(R.string.profile_imgurl)
							+ this.ratingList.get(position).get(
									"business_image")).into(holder.imageView);
			holder.txtName.setText(this.ratingList.get(position).get(
					"business_name"));
		}
		holder.ratingBar.setEnabled(false);
		// Halves the stored total; for example, 7 shows as 3.5 stars.
		holder.ratingBar.setRating(Float
				.parseFloat(this.ratingList.get(position).get("totalrating")) / 2);
		// Any comment containing the substring null, such as the literal text null, is shown
		// empty.
		if (this.ratingList.get(position).get("comment")
				.contains("null")) {
			holder.txtComment.setText("");
		} else {
			holder.txtComment.setText(this.ratingList.get(position).get(
					"comment"));
		}

		return convertView;
	}

	/**
	 * Opens a read-only dialog with one row's category ratings; the inputs are disabled and the
	 * submit and toggle controls are hidden.
	 */
	protected void showPopup(final int position) {
		
		popUp = new Dialog(context);
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate the view from a predefined XML layout
		view = (RelativeLayout) inflater.inflate(R.layout.layout_ratingbusiness, null);
		window = popUp.getWindow();
	
		view.startAnimation(fadeinanimation);
		btnClose = (ImageView) view.findViewById(R.id.btnClose);

		window.setBackgroundDrawableResource(R.drawable.black_transperent_for_rating_patch);

		RatingBar ratingBar_equip = (RatingBar) view
				.findViewById(R.id.rating_equ);
		RatingBar ratingBar_friend = (RatingBar) view
				.findViewById(R.id.rating_friend);
		RatingBar ratingBar_price = (RatingBar) view
				.findViewById(R.id.rating_price);
		RatingBar ratingBar_Professional = (RatingBar) view
				.findViewById(R.id.rating_professional);
		RatingBar ratingBar_Dive = (RatingBar) view
				.findViewById(R.id.rating_dive);
		RatingBar ratingBar_safty = (RatingBar) view
				.findViewById(R.id.rating_safty);
		ratingBar_Dive.setEnabled(false);
		ratingBar_equip.setEnabled(false);
		ratingBar_friend.setEnabled(false);
		ratingBar_price.setEnabled(false);
		ratingBar_Professional.setEnabled(false);
		ratingBar_safty.setEnabled(false);
		EditText edtReason = (EditText) view.findViewById(R.id.edtReason);
		edtReason.setEnabled(false);
		ToggleButton toggleButton = (ToggleButton) view
				.findViewById(R.id.togglebtn);
		Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit_ratingbussinss);
		btnSubmit.setVisibility(View.GONE);
		toggleButton.setVisibility(View.GONE);

		TextView txt = (TextView) view.findViewById(R.id.txt);
		// Each stored score is halved; for example, a diveexp_rating of 9 shows 4.5 stars.
		ratingBar_Dive.setRating(Float.parseFloat(this.ratingList.get(
				position).get("diveexp_rating")) / 2);
		ratingBar_equip.setRating(Float.parseFloat(this.ratingList.get(
				position).get("equipment_rating")) / 2);
		ratingBar_friend.setRating(Float.parseFloat(this.ratingList.get(
				position).get("friendliness_rating")) / 2);
		ratingBar_price.setRating(Float.parseFloat(this.ratingList.get(
				position).get("price_rating")) / 2);
		ratingBar_Professional.setRating(Float.parseFloat(this.ratingList
				.get(position).get("professional_rating")) / 2);
		ratingBar_safty.setRating(Float.parseFloat(this.ratingList.get(
				position).get("safety_rating")) / 2);
		if (position == -1) {
			edtReason.setVisibility(View.GONE);
			txt.setVisibility(View.GONE);
		} else {
			edtReason.setVisibility(View.VISIBLE);
			txt.setVisibility(View.VISIBLE);
			// Names the signed-in user from preferences, not the person in the rated row.
			txt.setText(SharedPreferenceUtil.getString("firstname", "") + " "
					+ SharedPreferenceUtil.getString("lastname", "")
					+ " wants to Dive again");
			// A comment that is empty, or equals null ignoring case, is shown blank; any other
			// comment fills the disabled reason box.
			if (this.ratingList.get(position).get("comment").length() < 1
					|| this.ratingList.get(position).get("comment")
							.equalsIgnoreCase("")
					|| this.ratingList.get(position).get("comment")
							.equalsIgnoreCase("null")) {
				edtReason.setText("");
			} else {
				edtReason.setText(this.ratingList.get(position).get("comment"));
			}
		}
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view.startAnimation(fadeoutanimation);
				popUp.cancel();
			}
		});
		// The content is set on the dialog window before show, so the dialog opens with its bars
		// and text filled.
		window.setContentView(view);
		window.setGravity(Gravity.CENTER);
		popUp.show();

	}
}
