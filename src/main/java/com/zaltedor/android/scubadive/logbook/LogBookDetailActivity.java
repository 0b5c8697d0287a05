/*
 * Shows one dive log entry passed in through Intent extras, and fetches the diver's shop ratings
 * to show an overall rating for the log's shop. onCreate fills the fields from the extras in init
 * and wires the date and tag buttons. When online, sendRequest starts an HttpRequest on a new
 * thread, and its reply comes back through onResponse with apiCode 1. onResponse looks for the
 * rating entry whose business name matches the log's shop_name extra, averages its six category
 * ratings and posts the result to the read-only RatingBar through handler. The tag button opens
 * the tagged-friend list, or a dialog when no one is tagged, and back returns to LogbookActivity.
 */
package com.zaltedor.android.scubadive.logbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogBookDetailActivity extends BaseActivity implements
		HttpCallback {

	View view;
	private EditText edtLogName, edtShopName, edtVisibility, edtDepth,
			edtBottomTime, edtComment, edtDiveSite;
	private Button btnDate;
	private ImageView imgDiveLocation,btnTag;
	private RatingBar ratingBar;
	/**
	 * Request parameters, cleared and refilled by sendRequest before each call so no key from an
	 * earlier call carries over.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	public static ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Rating entries parsed from the reply, in reply order, up to and including the entry for this
	 * log's shop.
	 */
	private ArrayList<HashMap<String, String>> ratingList = new ArrayList<HashMap<String, String>>();
    
    /**
     * Running sum; each parsed entry adds the current value of avgRating to it.
     */
    private float  overallRating=0;
    /**
     * Mean of the six category ratings of the matching shop entry; when no entry matches it keeps
     * its last value, which is 0 at first.
     */
    private float  avgRating=0;
	LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		// The layout is inflated into the container from getMiddleContent, so init, which looks up
		// its views with findViewById, must run after this.
		view = inflater.inflate(R.layout.layout_logbookdetail,
				getMiddleContent());
		visibilityANDsetText();
		init();
		setListener();

		// Without a connection no request is sent, so the rating bar stays at 0 and only a toast
		// is shown.
		if (NetworkUtil.isOnline(LogBookDetailActivity.this)) {
			sendRequest();
		} else {
			showToast(getString(R.string.internet_not_available));
		}
		// setAdd runs later through handler, after onCreate has returned.
		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});

	}

	private void visibilityANDsetText() {
		setTopModuleName(getString(R.string.log_book));
		setLocationButtonVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setUserTitleBarVisibility(false);
	}

	private void init() {
		btnDate = ((Button) findViewById(R.id.btnDate_logbookdetail));
		btnTag=(ImageView)findViewById(R.id.btnTag_Friend);
		imgDiveLocation = (ImageView) findViewById(R.id.imgDiveLocationLogBookDetails);
		edtBottomTime = (EditText) findViewById(R.id.edtBottomTime);
		edtComment = (EditText) findViewById(R.id.edtComment);
		edtDepth = (EditText) findViewById(R.id.edtDepth);
		edtLogName = (EditText) findViewById(R.id.edtLogName);
		edtShopName = (EditText) findViewById(R.id.edtShopname);
		edtVisibility = (EditText) findViewById(R.id.edtVisibility);
		edtDiveSite = (EditText) findViewById(R.id.edtDiveSite);
		
		ratingBar = (RatingBar) findViewById(R.id.rating_overall);
		// The bar only displays the computed rating; the user cannot move it.
		ratingBar.setEnabled(false);

		// Extras come from the keys Log_bookAdapter copies from the tapped row, e.g. the bottom
		// time arrives under bottomline.
		edtBottomTime.setText(getIntent().getStringExtra("bottomline"));
		String strComment = getIntent().getStringExtra("comments");
		System.out.println("Comment: " + strComment);
		edtComment.setText(strComment);
		edtDepth.setText(getIntent().getStringExtra("depth"));
		edtLogName.setText(getIntent().getStringExtra("logbook_name"));
		edtShopName.setText(getIntent().getStringExtra("shop_name"));
		edtVisibility.setText(getIntent().getStringExtra("visibility"));
		// The dive site field is only set when a location name was passed.
		if (getIntent().getStringExtra("location_name") != null) {
			edtDiveSite.setText(getIntent().getStringExtra("location_name"));
		}
		// The map picture is loaded only for a non-empty file name; the URL is the logbook_imgurl
		// string resource with the name appended directly, no separator added.
		if (!getIntent().getStringExtra("mapImage").equalsIgnoreCase("")) {
			String imgURL = getString(R.string.logbook_imgurl)
					+ getIntent().getStringExtra("mapImage");
			Log.e("mapImage", imgURL);
			Glide.load(imgURL).into(imgDiveLocation);
		}
		btnDate.setText(getIntent().getStringExtra("log_date"));

	}

	private void setListener() {
		// Both buttons report to this activity's onClick; the tag button has its own case, while
		// the date button falls to the default branch after super.onClick.
		btnDate.setOnClickListener(this);
		btnTag.setOnClickListener(this);
	}

	/**
	 * Back starts a fresh LogbookActivity and finishes this one, so the list screen is created
	 * again and its onCreate reloads the logbooks from the server.
	 */
	public void onBackPressed() {
		startActivity(new Intent(LogBookDetailActivity.this,
				LogbookActivity.class));
		finish();
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event (repeat count 0) is handled here; repeated events from a
		// held key go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public void onClick(View view) {
		// BaseActivity's click handling runs before this screen's own cases.
		super.onClick(view);
		switch (view.getId()) {
		// The title bar's back button behaves like the hardware back key.
		case R.id.btnBack:
			startActivity(new Intent(LogBookDetailActivity.this, LogbookActivity.class));
			finish();
			break;
		case R.id.btnTag_Friend:
			// The tagged list may arrive in a bracketed form. With the brackets stripped, "null", ""
			// and "0" all mean no one is tagged; for example "[0]" becomes "0" and shows the
			// dialog. The ids are passed on without brackets and spaces, e.g. "12,7".
			String friendId=getIntent().getStringExtra("friendstagged").replace("[", "");
			if(friendId.replace("]", "").equalsIgnoreCase("null")||friendId.replace("]", "").equalsIgnoreCase("")||friendId.replace("]", "").equalsIgnoreCase("0")){
				AlertDialog();
			}else{
				Intent intent = new Intent(LogBookDetailActivity.this, TageedFriendList.class);
				intent.putExtra("friendId", friendId.replace("]", "").replace(" ", ""));
				startActivity(intent);
			}	
			break;
		default:
			break;
		}

	}
	/**
	 * Shows a one-button notice; Dismiss only closes the dialog.
	 */
	protected void AlertDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				this);
		alertDialog.setTitle("Alert");
		alertDialog.setMessage("No Friend Tagged.");
		alertDialog.setPositiveButton("Dismiss",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		alertDialog.show();
	}
	/**
	 * send request to server
	 */
	private void sendRequest() {
		// The indicator is stopped in onResponse once a non-null reply with apiCode 1 arrives.
		showProgress(getString(R.string.loading));
		params.clear();
		// The diver id and session id are read from shared preferences, with empty strings when
		// not stored.
		params.put("diverId", SharedPreferenceUtil.getString(
				"id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString(
				"sessionId", ""));
		// apiCode 1 tags this request so onResponse can tell its reply apart; the request runs on
		// its own thread and calls back into this activity.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getCustomerRatingForDiveUser", params,
				1,
				LogBookDetailActivity.this);
		new Thread(request).start();
	}

	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onResponse(String responseStr, int apiCode) {

		// A null reply is ignored.
		if (responseStr != null) {

			if (apiCode == 1) {

				Log.e("", responseStr);
				stopProgress();

				try {
					JSONObject jsonObject = new JSONObject(responseStr);
					// Status 1 means message holds an array of rating entries; any other status
					// carries a text that is shown as a toast.
					final int statusCode = jsonObject.getInt("status");

					if (statusCode == 1) {
						
						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject jObject = jsonArray.getJSONObject(i);
							// only the entry for this log's shop gets an averaged rating; the loop stops there
							if(!getIntent().getStringExtra("shop_name").equalsIgnoreCase(jObject.getString("business_name"))){
							     HashMap<String, String> data = new HashMap<String, String>();
								data.put("id", jObject.getString("id"));
								// replaceAll removes every occurrence of the text null, so a JSON
								// null, which getString returns as the string null, becomes empty.
								data.put("business_name", jObject.getString("business_name").replaceAll("null", ""));
								data.put("safety_rating", jObject.getString("safety_rating").replaceAll("null", ""));
								data.put("equipment_rating", jObject.getString("equipment_rating").replaceAll("null", ""));
								data.put("professional_rating", jObject.getString("professional_rating").replaceAll("null", ""));
								data.put("friendliness_rating", jObject.getString("friendliness_rating").replaceAll("null", ""));
								data.put("diveexp_rating", jObject.getString("diveexp_rating").replaceAll("null", ""));
								data.put("price_rating", jObject.getString("price_rating").replaceAll("null", ""));
								data.put("dive_again", jObject.getString("dive_again").replaceAll("null", ""));
								data.put("comment", jObject.getString("comment").replaceAll("null", ""));
								data.put("business_image", jObject.getString("business_image").replaceAll("null", ""));
								 // Entries for other shops get a total rating of 0 and are not
								 // averaged.
								 data.put("totalrating", "0");
								overallRating+=avgRating;
								
								
								ratingList.add(data);
							}else{
							// The matching entry is stored with the same fields plus its computed
							// totalrating.
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("id", jObject.getString("id"));
							data.put("business_name", jObject.getString("business_name").replaceAll("null", ""));
							data.put("safety_rating", jObject.getString("safety_rating").replaceAll("null", ""));
							data.put("equipment_rating", jObject.getString("equipment_rating").replaceAll("null", ""));
							data.put("professional_rating", jObject.getString("professional_rating").replaceAll("null", ""));
							data.put("friendliness_rating", jObject.getString("friendliness_rating").replaceAll("null", ""));
							data.put("diveexp_rating", jObject.getString("diveexp_rating").replaceAll("null", ""));
							data.put("price_rating", jObject.getString("price_rating").replaceAll("null", ""));
							data.put("dive_again", jObject.getString("dive_again").replaceAll("null", ""));
							data.put("comment", jObject.getString("comment").replaceAll("null", ""));
							data.put("business_image", jObject.getString("business_image").replaceAll("null", ""));

						    // A rating that is null or empty (that category not rated) counts as 0,
						    // as an untouched bar is sent when a shop is rated.
						    float safetyRating=	(float) jObject.optDouble("safety_rating", 0);
						    float proRating= (float) jObject.optDouble("professional_rating", 0);
						    float friendlyRating= (float) jObject.optDouble("friendliness_rating", 0);
						    float divRating= (float) jObject.optDouble("diveexp_rating", 0);
						    float priceRating= (float) jObject.optDouble("price_rating", 0);
						    float equipementRating= (float) jObject.optDouble("equipment_rating", 0);
						    
						    
						    // The six categories weigh the same, e.g. ratings 5, 4, 3, 5, 4, 3 sum
						    // to 24 and give 4.0, stored as the string 4.0.
						    avgRating =(safetyRating+proRating+friendlyRating+divRating+priceRating+equipementRating)/6;
						     data.put("totalrating", String.valueOf(avgRating));
						    
						    overallRating+=avgRating;
						     
							
						     ratingList.add(data);
						     break;
							}
							
						

						}
						
						
						// UI changes are posted through handler, since this reply follows a
						// request run on its own thread.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								try {
									for (int i = 0; i < ratingList.size(); i++) {
									}
									// The bar shows half the average, e.g. 4.0 becomes 2.0; with
									// no matching shop it shows half of avgRating's last value.
									ratingBar.setRating((avgRating/2));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					} else {
						// Any other status stops the progress indicator and shows the server's
						// message text.
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									showToast(jsonObject.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

}
