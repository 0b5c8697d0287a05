/*
 * Shows the ratings tied to the signed-in account, along with their averages. onCreate builds the
 * screen. When the device is online, sendRequest posts to one of two endpoints, chosen by the
 * stored usertype, on a new thread with request code 1. onResponse parses the message array into
 * ratingList, adds each row's scores into running sums, hands the list to CustomerRatingAdapter
 * and posts all view changes through handler. Tapping the overall area opens showPopup, which
 * divides those sums by the row count to show per-category averages. The usertype test in
 * sendRequest and onResponse must agree, because each branch stores different name and image keys.
 */
package com.zaltedor.android.diveflag;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerRatingActivity extends BaseActivity implements
		HttpCallback {

	private ListView listView;
	private RatingBar ratingBar;
	private LinearLayout layout;
	/**
	 * Request body shared by both branches of sendRequest; keys are only added, so whatever a
	 * branch puts stays in the map.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Rows parsed in onResponse, one map per rating. This same list object is handed to the
	 * adapter, so both read the same rows.
	 */
	private ArrayList<HashMap<String, String>> ratingList = new ArrayList<HashMap<String, String>>();
	private CustomerRatingAdapter adapter;
	/**
	 * Running sum of each row's rating field, not an average; averages are formed at display time
	 * by dividing by ratingList.size(). It stays 0 until a row is parsed, which gates the overall
	 * tap.
	 */
	private float overallRating = 0;
	/**
	 * Per-category running sums, filled alongside overallRating and divided by the row count only
	 * in showPopup.
	 */
	private float avgsafety = 0;
	private float avgequp = 0;
	private float avgprofe = 0;
	private float avgfriend = 0;
	private float avgdiveexp = 0;
	private float avgprice = 0;
	private LayoutInflater inflater;
	/**
	 * Holds the inflated screen layout until showPopup replaces it with the popup view, which the
	 * popup's close listener then animates.
	 */
	View view;
	private Dialog popUp;
	private Window window;
	private Animation fadeinanimation,fadeoutanimation;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		this.inflater = LayoutInflater.from(this);
		// Inflated into the base screen's middle container, so the findViewById calls below can
		// locate the list, rating bar and overall area.
		view = inflater.inflate(R.layout.layout_customer_rating, getMiddleContent());
		fadeinanimation=AnimationUtils.loadAnimation(CustomerRatingActivity.this, R.anim.fadein);
		fadeoutanimation=AnimationUtils.loadAnimation(CustomerRatingActivity.this, R.anim.fadeout);
		listView = (ListView) findViewById(R.id.listview);
		ratingBar = (RatingBar) findViewById(R.id.rating_overall);
		// Disabled so the bar only displays the computed average and cannot be changed by touch.
		ratingBar.setEnabled(false);
		layout = (LinearLayout) findViewById(R.id.ll_overall);

		visibilityANDsetText();

		// When offline no request is sent, so the list stays empty, the sums stay 0 and the
		// overall tap does nothing.
		if (NetworkUtil.isOnline(this)) {
			sendRequest();
		} else {
			showToast(getString(R.string.internet_not_available));
		}
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the popup only once a response has added a positive overall sum.
				if (overallRating > 0) {
					showPopup();
				}
			}
		});

		// Queued on the handler instead of called inline, so setAdd runs as a later task rather
		// than during this onCreate call.
		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});

	}

	/**
	 * Sending request to the server to get the rating given by diver to
	 * business and business to diver
	 */
	private void sendRequest() {
		// A missing usertype defaults to the empty string and so takes the diver branch; only the
		// value 1 selects the business endpoint.
		if (SharedPreferenceUtil.getString("usertype", "").equalsIgnoreCase("1")) {
			showProgress(getString(R.string.loading));
			params.put("userId", SharedPreferenceUtil.getString("id", ""));
			params.put("sessionId",
					SharedPreferenceUtil.getString("sessionId", ""));
			params.put("businessId",
					SharedPreferenceUtil.getString("businessId", ""));
			// Request code 1 is the only code onResponse handles. The request runs on its own
			// thread, so this method returns at once and leaves stopping the progress indicator to
			// onResponse.
			HttpRequest request = new HttpRequest(getString(R.string.baseurl)
					+ "/getCustomerRatingForBusiness", params, 1, this);
			new Thread(request).start();
		} else {
			showProgress(getString(R.string.loading));
			// The diver branch sends the stored id as diverId, together with the session id and no
			// businessId.
			params.put("diverId", SharedPreferenceUtil.getString("id", ""));
			params.put("sessionId",
					SharedPreferenceUtil.getString("sessionId", ""));
			HttpRequest request = new HttpRequest(getString(R.string.baseurl)
					+ "/getCustomerRatingForDiveUser", params, 1, this);
			new Thread(request).start();
		}
	}

	/**
	 * Empty hook; the pending and search buttons are hidden by visibilityANDsetText.
	 */
	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {
	}

	/**
	 * Setting visibility of top layout buttons according to the activity
	 */
	private void visibilityANDsetText() {
		setTopModuleName("CUSTOMER RATING");
		setBtnAddVisiblity(false);
		setBtnPendingVisibility(false);
		setBtnRateEnable(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
	}

	@Override
	public void onResponse(String result, int requestcode) {
		// A null result or any request code other than 1 is ignored.
		if ((result != null)) {
			Log.e("", result);
			if (requestcode == 1) {
				try {
					// Only status 1 fills the list; any other status posts a toast. A missing key
					// (JSONException) or a rating that is not a number, e.g. null (NumberFormatException),
					// stops at that row: no list is shown, and rows and sums already added stay in place.
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 1) {
						// Repeats sendRequest's usertype test. Business rows carry profile_image,
						// firstname and lastname, while diver rows carry business_image and
						// business_name.
						if (SharedPreferenceUtil.getString("usertype", "")
								.equalsIgnoreCase("1")) {
							JSONArray ratingArray = json
									.getJSONArray("message");
							for (int i = 0; i < ratingArray.length(); i++) {
								JSONObject jObject = ratingArray
										.getJSONObject(i);
								HashMap<String, String> data = new HashMap<String, String>();
								// The customer's profile_image is stored under business_image, so
								// CustomerRatingAdapter can load the picture from one key in both
								// branches.
								data.put("business_image",
										jObject.getString("profile_image"));
								data.put("id", jObject.getString("id"));
								data.put("safety_rating",
										jObject.getString("safety_rating"));
								data.put("equipment_rating",
										jObject.getString("equipment_rating"));
								data.put("professional_rating",
										jObject.getString("professional_rating"));
								data.put("friendliness_rating",
										jObject.getString("friendliness_rating"));
								data.put("diveexp_rating",
										jObject.getString("diveexp_rating"));
								data.put("price_rating",
										jObject.getString("price_rating"));
								data.put("dive_again",
										jObject.getString("dive_again"));
								data.put("comment",
										jObject.getString("comment"));
								data.put("lastname",
										jObject.getString("lastname"));
								data.put("firstname",
										jObject.getString("firstname"));
								data.put("totalrating",
										jObject.getString("rating"));
								// Each value is parsed as a float and added to its sum; for
								// example, ratings 8 and 6 leave overallRating at 14. The row is
								// added only after all seven parses succeed, so every row in
								// ratingList parsed cleanly.
								overallRating += Float.parseFloat(jObject.getString("rating"));
								avgdiveexp += Float.parseFloat(jObject.getString("diveexp_rating"));
								avgequp += Float.parseFloat(jObject.getString("equipment_rating"));
								avgfriend += Float.parseFloat(jObject.getString("friendliness_rating"));
								avgprice += Float.parseFloat(jObject.getString("price_rating"));
								avgprofe += Float.parseFloat(jObject.getString("professional_rating"));
								avgsafety += Float.parseFloat(jObject.getString("safety_rating"));
								ratingList.add(data);
							}
						} else {
							JSONArray ratingArray = json
									.getJSONArray("message");
							for (int i = 0; i < ratingArray.length(); i++) {
								JSONObject jObject = ratingArray
										.getJSONObject(i);
								HashMap<String, String> data = new HashMap<String, String>();
								// Diver rows read business_image and business_name, which the
								// adapter shows when usertype is not 1.
								data.put("business_image",
										jObject.getString("business_image"));
								data.put("id", jObject.getString("id"));
								data.put("safety_rating",
										jObject.getString("safety_rating"));
								data.put("equipment_rating",
										jObject.getString("equipment_rating"));
								data.put("professional_rating",
										jObject.getString("professional_rating"));
								data.put("friendliness_rating",
										jObject.getString("friendliness_rating"));
								data.put("diveexp_rating",
										jObject.getString("diveexp_rating"));
								data.put("price_rating",
										jObject.getString("price_rating"));
								data.put("dive_again",
										jObject.getString("dive_again"));
								data.put("comment",
										jObject.getString("comment"));
								data.put("business_name",
										jObject.getString("business_name"));
								data.put("totalrating",
										jObject.getString("rating"));
								// Overall Rating
								overallRating += Float.parseFloat(jObject.getString("rating"));
								avgdiveexp += Float.parseFloat(jObject.getString("diveexp_rating"));
								avgequp += Float.parseFloat(jObject.getString("equipment_rating"));
								avgfriend += Float.parseFloat(jObject.getString("friendliness_rating"));
								avgprice += Float.parseFloat(jObject.getString("price_rating"));
								avgprofe += Float.parseFloat(jObject.getString("professional_rating"));
								avgsafety += Float.parseFloat(jObject.getString("safety_rating"));
								ratingList.add(data);
							}
						}
						// The adapter is built here but attached inside the posted runnable, where
						// every view change in this method is made.
						adapter = new CustomerRatingAdapter(
								CustomerRatingActivity.this, ratingList);
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								listView.setAdapter(adapter);
								Log.e("", overallRating + " "
										+ ratingList.size());
								// Average of the summed ratings, halved for the bar: ratings 8 and
								// 6 give 14 / 2 / 2 = 3.5 stars.
								ratingBar.setRating(overallRating
										/ ratingList.size() / 2);
								listView.setCacheColorHint(Color.TRANSPARENT);
							}
						});
					} else {
						// Any status other than 1 shows the same message for both user types.
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								showToast("No Ratings Given By Diver.");
							}
						});
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					// Stops the progress indicator so that a parse failure does not leave it
					// showing.
					handler.post(new Runnable() {

						@Override
						public void run() {
							stopProgress();
							showToast("Ratings could not be loaded.");
						}
					});
				}
			}
		}
	}

	/**
	 * Opens a read-only dialog of per-category averages using the shared rating layout, with the
	 * reason, toggle and submit controls hidden.
	 */
	protected void showPopup() {
		
		popUp = new Dialog(this);
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflate the view from a predefined XML layout
		view = (RelativeLayout) inflater.inflate(R.layout.layout_ratingbusiness, null);
		window = popUp.getWindow();
	
		view.startAnimation(fadeinanimation);
		ImageView btnClose = (ImageView) view.findViewById(R.id.btnClose);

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
		TextView txtReason = (TextView) view.findViewById(R.id.txtReason);
		txtReason.setVisibility(View.GONE);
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
		// Each bar shows sum / row count / 2; for example, safety ratings 10 and 7 give 17 / 2 / 2
		// = 4.25.
		ratingBar_Dive.setRating(avgdiveexp / ratingList.size() / 2);
		ratingBar_equip.setRating(avgequp / ratingList.size() / 2);
		ratingBar_friend.setRating(avgfriend / ratingList.size() / 2);
		ratingBar_price.setRating(avgprice / ratingList.size() / 2);
		ratingBar_Professional.setRating(avgprofe / ratingList.size() / 2);
		ratingBar_safty.setRating(avgsafety / ratingList.size() / 2);
		edtReason.setVisibility(View.GONE);
		txt.setVisibility(View.GONE);
	
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the view field at click time, which by then holds the popup layout.
				view.startAnimation(fadeoutanimation);
				popUp.cancel();
			}
		});
		// The inflated view becomes the dialog window's content before show, so the dialog opens
		// with the bars already filled.
		window.setContentView(view);
		window.setGravity(Gravity.CENTER);
		popUp.show();

	}
}
