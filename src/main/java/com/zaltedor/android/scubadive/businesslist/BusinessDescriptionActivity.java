/*
 * Shows one dive business's detail screen. It fetches the business description and its photo list,
 * then fills the text views, a map marker and a photo gallery, and lets the user send six star
 * ratings with a comment and a dive-again flag. Each request runs on a new thread through
 * HttpRequest. Each reply returns through onResponse, told apart by action code: 1 for the
 * description, 2 for the rating and 3 for the photos. View changes go through handler. showPopup
 * must run before a rating submit, because the submit reads the popup's fields and the action 2
 * reply closes the popup.
 */
package com.zaltedor.android.scubadive.businesslist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches, shows and rates one business; onResponse receives the replies to all three requests it
 * sends.
 */
public class BusinessDescriptionActivity extends BaseActivity implements HttpCallback,
		OnMapClickListener {

	View view;
	private EditText edtReason;
	private Animation fadeinanimation;
	private Animation fadeoutanimation;
	private Gallery gallery;

	private GoogleMap mapView;
	private ToggleButton toggleButton;
	private View popupView;
	private Window window;
	private PopupWindow popupWindow;
	private TextView txtBusinessname, txtPhonenum, txtMiles;
	private TextView txtVotes;
	private RatingBar ratingBar;
	private TextView txtDescription;
	private Dialog popUp;
	private LayoutInflater inflater;
	/**
	 * Request parameters. Each sender assigns a fresh map here rather than clearing it, so the map
	 * already handed to an earlier request is not refilled by a later one.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * These hold the doubled popup ratings. showPopup resets them, so a bar left untouched sends 0.
	 */
	private float ratingBar_equip1 = 0, ratingBar_friend1 = 0;
	private float ratingBar_price1 = 0, ratingBar_Professional1 = 0;
	private float ratingBar_safty1 = 0, rating_dive1 = 0;
	/**
	 * Photo entries, each a map with the single key "imagename". It is filled by the action 3
	 * reply, and the gallery adapter holds this same list.
	 */
	private ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
	/**
	 * Location entries appended by each action 1 reply. showMap reads only the entry at index 0.
	 */
	private ArrayList<HashMap<String, String>> locationData = new ArrayList<HashMap<String, String>>();
	/**
	 * Name of the photo that showImage opens. Gallery taps and ImageAdapter.getView both set it.
	 */
	private String imagname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is inflated into the BaseActivity middle area before init runs, because init
		// looks up views from that layout.
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_businessdescription,
				getMiddleContent());
		init();

		fadeinanimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
		fadeoutanimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);

		// The description and photo requests start together only when online. Otherwise a toast is
		// shown and the screen stays empty.
		if (NetworkUtil.isOnline(this)) {
			sendRequest();
			sendRequestBusinessPhoto();

		} else {
			showToast(getString(R.string.internet_not_available));
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();

			}
		});

	}

	/**
	 * Requests the business photo list with action code 3; onResponse turns the reply into
	 * imageList and the gallery adapter.
	 */
	private void sendRequestBusinessPhoto() {
		showProgress(getString(R.string.loading));
		params = new HashMap<String, String>();
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));

		// Picks the business id. When the stored "businessId" equals "0", ignoring case, the id
		// comes from the intent extra "businessid"; any other stored value is sent as is. The
		// description and rating requests use the same rule.
		if (SharedPreferenceUtil.getString("businessId", "1").equalsIgnoreCase(
				"0"))

			params.put("business_id", getIntent().getStringExtra("businessid"));
		else
			params.put("business_id",
					SharedPreferenceUtil.getString("businessId", ""));

		HttpRequest httpRequest = new HttpRequest(getString(R.string.baseurl)
				+ "/getBusinessPhoto", params, 3, this);
		new Thread(httpRequest).start();

	}

	/**
	 * Looks up the views, gets the map once, and wires taps on the rating area and the gallery.
	 */
	private void init() {

		txtBusinessname = (TextView) findViewById(R.id.txtbusinessname);
		txtPhonenum = (TextView) findViewById(R.id.txtphonenumber);
		txtMiles = (TextView) findViewById(R.id.txtmiles);
		txtVotes = (TextView) findViewById(R.id.txtVtes);
		gallery = (Gallery) findViewById(R.id.gallery);
		txtDescription = (TextView) findViewById(R.id.txtDescrip);
		ratingBar = (RatingBar) findViewById(R.id.rating);
		// The map is fetched only while mapView is null, so a second init call keeps the same map
		// and its listener.
		if (mapView == null) {
			mapView = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapView)).getMap();
			mapView.setOnMapClickListener(this);
		}

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_rating);
		linearLayout.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				showPopup();

			}

		});
		// arg2 is the tapped position, which indexes imageList directly because the adapter builds
		// one view per entry in the same order.
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				imagname = imageList.get(arg2).get("imagename");
				showImage();
			}
		});

		// Sets up the shared BaseActivity header: the title, the search, pending and location
		// controls switched off, and rating disabled.
		setTopModuleName("BUSINESS DESCRIPTION");
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setBtnRateEnable(false);
		setLocationButtonVisibility(false);
	}

	/**
	 * Opens a dialog with the photo named by imagname, loaded from the gallery image URL plus that
	 * name. A tap on the photo fades it out and cancels the dialog.
	 */
	protected void showImage() {
		final Dialog popUp = new Dialog(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout ll = (RelativeLayout) inflater.inflate(R.layout.layout_showimage, null);
		ll.startAnimation(fadeinanimation);
		Window window = popUp.getWindow();
		window.setBackgroundDrawableResource(R.drawable.light_grey_background_patch);
		ImageView imageView = (ImageView) ll.findViewById(R.id.imageview);
		Glide.load(
				getString(R.string.gallery_imgurl)
						+ imagname).into(imageView);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ll.startAnimation(fadeoutanimation);
				popUp.cancel();
			}
		});
		window.setContentView(ll);
		window.setGravity(Gravity.CENTER);
		popUp.show();
	}

	/**
	 * Builds the rating dialog. It stores the dialog, its view and its window in fields, so a
	 * later action 2 reply can fade out and close this popup.
	 */
	@SuppressWarnings("unused")
	private void showPopup() {

		popUp = new Dialog(this);
		RelativeLayout ll = null;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ll = (RelativeLayout) inflater.inflate(
				R.layout.layout_ratingbusiness, null);
		popupView = ll;
		popupView.startAnimation(fadeinanimation);
		window = popUp.getWindow();
		// Resets the six doubled ratings so that a fresh popup never sends values left from an
		// earlier one.
		ratingBar_equip1 = ratingBar_friend1 = ratingBar_price1 = 0;
		ratingBar_Professional1 = ratingBar_safty1 = rating_dive1 = 0;
		ImageView btnClose = (ImageView) popupView.findViewById(R.id.btnClose);
		window.setBackgroundDrawableResource(R.drawable.light_grey_background_patch);
		RatingBar ratingBar_equip = (RatingBar) popupView
				.findViewById(R.id.rating_equ);
		RatingBar ratingBar_friend = (RatingBar) popupView
				.findViewById(R.id.rating_friend);
		RatingBar ratingBar_price = (RatingBar) popupView
				.findViewById(R.id.rating_price);
		RatingBar ratingBar_Professional = (RatingBar) popupView
				.findViewById(R.id.rating_professional);
		RatingBar ratingBar_Dive = (RatingBar) popupView
				.findViewById(R.id.rating_dive);
		RatingBar ratingBar_safty = (RatingBar) popupView
				.findViewById(R.id.rating_safty);
		edtReason = (EditText) popupView.findViewById(R.id.edtReason);
		toggleButton = (ToggleButton) popupView.findViewById(R.id.togglebtn);
		Button btnSubmit = (Button) popupView
				.findViewById(R.id.btnSubmit_ratingbussinss);

		// The server expects ratings on a 0-10 scale, the bars show 0-5 stars
		ratingBar_equip
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Example: 3.5 stars gives 7.0, which the submit sends as "7.0".
						ratingBar_equip1 = rating * 2;
					}

				});

		ratingBar_friend
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						ratingBar_friend1 = rating * 2;
					}

				});

		ratingBar_price
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						ratingBar_price1 = rating * 2;
					}

				});

		ratingBar_Professional
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						ratingBar_Professional1 = rating * 2;
					}
				});

		ratingBar_Dive
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						rating_dive1 = rating * 2;
					}
				});

		ratingBar_safty
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						ratingBar_safty1 = rating * 2;
					}
				});

		// The submit needs a connection. Offline, it only shows a toast and the popup stays open.
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (NetworkUtil.isOnline(BusinessDescriptionActivity.this)) {
					sendRequestForRatingUpdate();
				} else {
					showToast(getString(R.string.internet_not_available));
				}
			}

		});

		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupView.startAnimation(fadeoutanimation);
				popUp.cancel();

			}
		});

		window.setContentView(ll);
		window.setGravity(Gravity.CENTER);
		popUp.show();
	}

	/**
	 * Sends the rating with action code 2. It reads edtReason and toggleButton, which exist only
	 * once showPopup has run.
	 */
	protected void sendRequestForRatingUpdate() {
		params = new HashMap<String, String>();
		showProgress(getString(R.string.loading));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		if (SharedPreferenceUtil.getString("businessId", "1").equalsIgnoreCase(
				"0"))

			params.put("business_id", getIntent().getStringExtra("businessid"));
		else
			params.put("business_id",
					SharedPreferenceUtil.getString("businessId", ""));
		// String concatenation formats the float, so an untouched bar goes as "0.0" and 4 stars as
		// "8.0".
		params.put("equipment_rating", "" + ratingBar_equip1);
		params.put("friendliness_rating", "" + ratingBar_friend1);
		params.put("professional_rating", "" + ratingBar_Professional1);
		params.put("diveexp_rating", "" + rating_dive1);
		params.put("price_rating", "" + ratingBar_price1);
		params.put("safety_rating", "" + ratingBar_safty1);
		// Both branches send the typed text; an empty box goes as "".
		if (edtReason.getText().toString().length() < 1) {
			params.put("comment", "");
		} else {
			params.put("comment", edtReason.getText().toString());
		}
		// The toggle maps to "1" when checked and "0" when not.
		if (toggleButton.isChecked()) {
			params.put("dive_again", "1");
		} else {
			params.put("dive_again", "0");
		}

		HttpRequest httpRequest = new HttpRequest(getString(R.string.baseurl)
				+ "/addCustomerRating", params, 2, this);
		new Thread(httpRequest).start();
	}

	/**
	 * Requests the business description with action code 1. The id goes under the key
	 * "businessId", while the photo and rating requests use "business_id".
	 */
	private void sendRequest() {
		showProgress(getString(R.string.loading));
		params = new HashMap<String, String>();
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		if (SharedPreferenceUtil.getString("businessId", "1").equalsIgnoreCase(
				"0"))

			params.put("businessId", getIntent().getStringExtra("businessid"));
		else
			params.put("businessId",
					SharedPreferenceUtil.getString("businessId", ""));

		HttpRequest httpRequest = new HttpRequest(getString(R.string.baseurl)
				+ "/getBusinessDescription", params, 1, this);
		new Thread(httpRequest).start();

	}

	/**
	 * No pending action on this screen; the override does nothing.
	 */
	@Override
	protected void setPendingButton() {

	}

	/**
	 * No search action on this screen; the override does nothing.
	 */
	@Override
	protected void setSearchButton() {

	}

	/**
	 * Handles every reply. A null response is ignored. A status of 1 applies the data, and for
	 * actions 1 and 3 any other status shows the server's "message" as a toast. JSON parse errors
	 * are only printed.
	 */
	@Override
	public void onResponse(final String response, final int action) {
		if (response != null) {
			if (action == 1) {
				Log.e("", response);
				try {

					final JSONObject jObject = new JSONObject(response);
					if (jObject.getInt("status") == 1) {
						final JSONArray jArray = jObject
								.getJSONArray("message");
						final JSONArray jsonArray = jObject
								.getJSONArray("vote");
						// Only the first element of "message" and of "vote" is read. An empty
						// array throws JSONException, which the outer catch prints.
						final JSONObject jsonObject = jArray.getJSONObject(0);
						final JSONObject jsonObject2 = jsonArray
								.getJSONObject(0);

						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								try {

									// The star bar is hidden once a description has loaded; only
									// the vote count text is shown.
									ratingBar.setVisibility(View.GONE);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("latitude",
											jsonObject.getString("latitude"));
									map.put("longitude",
											jsonObject.getString("longitude"));
									map.put("business_name",
											jsonObject.getString("business_name"));
									map.put("streetaddress",
											jsonObject.getString("streetaddress"));

									// Appended on every action 1 reply, so showMap's index 0
									// always refers to the first description loaded.
									locationData.add(map);

									// org.json returns the string "null" for a JSON null, so the
									// map is drawn only when a latitude was sent.
									if (!jsonObject.getString("latitude")
											.equalsIgnoreCase(("null"))) {

										showMap();

									}

									txtBusinessname.setText(jsonObject
											.getString("business_name"));
									// An empty miles value shows "No Miles"; otherwise "12.5"
									// becomes "12.5 mi".
									if (jsonObject.getString("miles").length() < 1) {
										txtMiles.setText("No Miles");
									} else {
										txtMiles.setText(jsonObject
												.getString("miles") + " mi");
									}
									txtPhonenum.setText(jsonObject
											.getString("phone"));
									txtDescription.setText(jsonObject
											.getString("description"));
									txtVotes.setText(jsonObject2
											.getString("vote") + " Votes");

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									showToast(jObject.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (action == 2) {
				// The rating reply only reacts to status 1, by toasting the message and closing
				// the rating popup. Other statuses leave the popup open.
				stopProgress();
				Log.e("", response);
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									showToast(jsonObject.getString("message"));
									popupView
											.startAnimation(fadeoutanimation);
									popUp.cancel();
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (action == 3) {

				Log.e("1", response);
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						// The list is cleared before it is refilled, so repeated replies do not
						// duplicate photos. The adapter is then rebuilt on the same list.
						imageList.clear();
						JSONArray jsonArray = jsonObject
								.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("imagename", jsonArray.getJSONObject(i)
									.getString("imagename"));
							imageList.add(map);
						}
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								gallery.setAdapter(new ImageAdapter(
										BusinessDescriptionActivity.this,
										imageList));

							}
						});
					} else {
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

	/**
	 * Clears the map and places one marker, then centers the camera on it at zoom 15.
	 */
	protected void showMap() {

		handler.post(new Runnable() {

			@Override
			public void run() {
				mapView.clear();
				MarkerOptions markerOptions;
				// A stored "businessId" of "0" takes the position, address and name from the first
				// locationData entry. Any other value takes them from the stored
				// business_latitude, business_longitude, business_streetaddress and business_name
				// keys.
				if (SharedPreferenceUtil.getString("businessId", "")
						.equalsIgnoreCase("0")) {
					markerOptions = new MarkerOptions()
							.position(new LatLng(Double
									.parseDouble(locationData.get(0).get(
											"latitude")), Double
									.parseDouble(locationData.get(0).get(
											"longitude"))));
					markerOptions.snippet(locationData.get(0).get(
							"streetaddress"));
					markerOptions.title(locationData.get(0).get("business_name"));
				} else {
					markerOptions = new MarkerOptions()
							.position(new LatLng(
									Double.parseDouble(SharedPreferenceUtil
											.getString("business_latitude", "")),
									Double.parseDouble(SharedPreferenceUtil
											.getString("business_longitude", ""))));
					markerOptions.snippet(SharedPreferenceUtil.getString(
							"business_streetaddress", ""));
					markerOptions.title(SharedPreferenceUtil.getString(
							"business_name", ""));
				}

				mapView.addMarker(markerOptions);
				if (SharedPreferenceUtil.getString("businessId", "")
						.equalsIgnoreCase("0")) {
					// Uses the same choice of source as the marker, so the camera centers on the
					// marker it just placed.
					mapView.moveCamera(CameraUpdateFactory
							.newLatLngZoom(new LatLng(Double
									.parseDouble(locationData.get(0).get(
											"latitude")), Double
									.parseDouble(locationData.get(0).get(
											"longitude"))), 15));
				} else {
					mapView.moveCamera(CameraUpdateFactory
							.newLatLngZoom(new LatLng(Double
									.parseDouble(SharedPreferenceUtil
											.getString("business_latitude", "")),
									Double.parseDouble(SharedPreferenceUtil
											.getString("business_longitude", ""))),
									15));
				}

			}
		});

	}

	/**
	 * Taps on the map are registered in init but do nothing.
	 */
	@Override
	public void onMapClick(LatLng arg0) {
	}

	/**
	 * Gallery adapter that builds one padded ImageView per photo entry and loads each image from
	 * the gallery URL plus its name.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context myContext;
		private ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();

		public ImageAdapter(
				BusinessDescriptionActivity businessDescriptionActivity,
				ArrayList<HashMap<String, String>> images) {
			// Keeps the caller's list itself, so its count follows any later change to the
			// activity's imageList.
			imageList = images;
			myContext = businessDescriptionActivity;
		}

		public int getCount() {
			return imageList.size();
		}

		/**
		 * Returns the position rather than the photo map; the gallery tap reads imageList instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new ImageView is created on every call; convertView is not reused.
			ImageView iv = new ImageView(myContext);
			Glide.load(
					getString(R.string.gallery_imgurl)
							+ imageList.get(position).get("imagename")).into(
					iv);
			// imagname ends up holding the name of the last view built, until a tap on a photo sets
			// the tapped one for showImage.
			imagname = imageList.get(position).get("imagename");
			iv.setPadding(16, 16, 16, 16);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(new Gallery.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			return iv;
		}
	}
}
