/*
 * Shows one dive business, picked by the "businessid" intent extra. onCreate inflates the layout
 * and wires the views in init. When online, it starts two background requests:
 * getBusinessDescription (action 1) and getBusinessPhoto (action 3). onResponse branches on the
 * action code, parses the JSON and posts the view updates through handler: the text fields, the
 * map marker built from locationData, and the photo gallery fed by ImageAdapter over the shared
 * imageList. Tapping the rating row opens a dialog whose six bars set the doubled rating fields,
 * and submitting sends addCustomerRating (action 2), whose success closes that dialog.
 */
package com.zaltedor.android.scubadive.logbook;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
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
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the HttpCallback for all three requests it sends and as the map click listener, whose
 * handler has an empty body.
 */
public class BusinessDescriptionActivity extends BaseActivity implements HttpCallback,GoogleMap.OnMapClickListener {

	private LayoutInflater inflater;
	private TextView txtBusinessname, txtPhonenum, txtMiles, txtVotes,
			txtDescription;
	/**
	 * Each request method replaces this map with a new one before filling it, so it holds only the
	 * parameters of the latest request.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private RatingBar ratingBar;

	/**
	 * These hold the doubled star values from the rating popup. A listener fires only on a change,
	 * so a bar the user never touches sends 0.0; showPopup resets them for each opening.
	 */
	private float ratingBar_equip1 = 0.0f;
	private float ratingBar_friend1 = 0.0f;
	private float ratingBar_price1 = 0.0f;
	private float ratingBar_Professional1 = 0.0f;
	private float ratingBar_safty1 = 0.0f;
	private float rating_dive1 = 0.0f;
	private Animation fadeinanimation, fadeoutanimation;
	/**
	 * Photo records, each a map with the single key "imagename". Action 3 replies fill it, and it
	 * is handed to ImageAdapter by reference, so the gallery reads this same list.
	 */
	private ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
	private GoogleMap mapView;
	/**
	 * Each successful action 1 reply appends one record with latitude, longitude, business_name
	 * and streetaddress, but showMap reads only index 0.
	 */
	private ArrayList<HashMap<String, String>> locationData = new ArrayList<HashMap<String, String>>();
	View view;
	private View popupView;
	/**
	 * Holds the rating dialog most recently opened by showPopup, so the action 2 reply can fade
	 * out and cancel that dialog after a successful submit.
	 */
	private Dialog popUp;
	private Window window;
	private EditText edtReason;
	private ToggleButton toggleButton;
	private PopupWindow popupWindow;
	/**
	 * File name that showImage appends to the gallery_imgurl string; it is written both by the
	 * gallery click listener and by ImageAdapter.getView.
	 */
	private String imagname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The second argument goes to a BaseActivity overload. The layout is inflated into
		// getMiddleContent() before init runs, because init looks up its views by id.
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_businessdescription,
				getMiddleContent());
		init();
		// Loaded after init and before any click can reach showPopup or showImage, both of which
		// start these animations.
		fadeinanimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
		fadeoutanimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		// When offline, neither request is sent and only a toast appears, so the text fields, map
		// and gallery keep whatever the layout gives them.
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

	// *--------------------------------------------METHOD TO SEND REQUEST FOR
	// BUSINESS
	// PHOTO---------------------------------------------*//
	/**
	 * FUNCTION TO SEND REQUEST ON SERVER TO GET BUSINESS PHOTOS
	 */
	private void sendRequestBusinessPhoto() {
		// This request uses the key business_id, while sendRequest uses businessId. Action code 3
		// sends its reply to the photo branch of onResponse.
		showProgress(getString(R.string.loading));
		params = new HashMap<String, String>();
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("business_id", getIntent().getStringExtra("businessid"));
		HttpRequest request = new HttpRequest(
				getString(R.string.baseurl) + "/getBusinessPhoto", params, 3,
				this);
		// HttpRequest runs on its own thread, so this method returns at once and the result
		// arrives only through onResponse.
		new Thread(request).start();
	}

	private void init() {
		txtBusinessname = (TextView) findViewById(R.id.txtbusinessname);
		txtPhonenum = (TextView) findViewById(R.id.txtphonenumber);
		txtMiles = (TextView) findViewById(R.id.txtmiles);
		txtVotes = (TextView) findViewById(R.id.txtVtes);
		gallery = (Gallery) findViewById(R.id.gallery);
		txtDescription = (TextView) findViewById(R.id.txtDescrip);
		ratingBar = (RatingBar) findViewById(R.id.rating);
		// The map is fetched and given its click listener only once. The cast assumes R.id.mapView
		// is a SupportMapFragment inside the inflated layout.
		if (mapView == null) {
			mapView = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapView)).getMap();
			mapView.setOnMapClickListener(this);
		}
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_rating);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup();
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// show the image that was tapped, not the last one rendered
				imagname = imageList.get(position).get("imagename");
				showImage();
			}

		});
		// Sets up the BaseActivity header for this screen: it sets the title, hides the search,
		// pending and location buttons, and disables rate.
		setTopModuleName("BUSINESS DESCRIPTION");
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setBtnRateEnable(false);
		setLocationButtonVisibility(false);
	}

	// *--------------------------------------FUNCTION TO SHOW IMAGE IN
	// POPUP---------------------------------*//
	/**
	 * FUNCTION TO SHOW IMAGE IN POPUP
	 */
	@SuppressWarnings("deprecation")
	protected void showImage() {
		// Each call builds a new local dialog, so every tap opens its own window. Glide loads the
		// picture from gallery_imgurl plus the current imagname.
		final Dialog popUp = new Dialog(this);
		LayoutInflater inflaterPop = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = (RelativeLayout) inflaterPop.inflate(R.layout.layout_showimage, null);
		view.startAnimation(fadeinanimation);
		Window window = popUp.getWindow();
		window.setBackgroundDrawableResource(R.drawable.light_grey_background_patch);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		Glide.load(getString(R.string.gallery_imgurl) + imagname).into(
				imageView);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the picture is the only close action this method wires for the image
				// dialog.
				view.startAnimation(fadeoutanimation);
				popUp.cancel();
			}
		});
		window.setContentView(view);
		window.setGravity(Gravity.CENTER);
		popUp.show();
	}

	// *------------------------------------------POP UP TO RATE THE
	// BUSINESS-----------------------------------*//
	/**
	 * FUNCTION TO RATE THE BUSINESS
	 */
	@SuppressWarnings("deprecation")
	private void showPopup() {
		// Each opening inflates a fresh dialog and view, so the bars start at their layout values,
		// and the reset below keeps the stored values matching them.
		popUp = new Dialog(this);
		LayoutInflater inflaterPop = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = (RelativeLayout) inflaterPop.inflate(R.layout.layout_ratingbusiness, null);
		popupView.startAnimation(fadeinanimation);
		window = popUp.getWindow();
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
		// Each listener stores the star value doubled, so 3.5 stars is stored and later sent as
		// 7.0. All six bars follow the same doubling.
		ratingBar_equip
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						ratingBar_equip1 = rating * 2;
					}
				});
		ratingBar_friend
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						ratingBar_friend1 = rating * 2;
					}
				});
		ratingBar_price
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						ratingBar_price1 = rating * 2;
					}
				});
		ratingBar_Professional
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						ratingBar_Professional1 = rating * 2;
					}
				});
		ratingBar_Dive
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						rating_dive1 = rating * 2;
					}
				});
		ratingBar_safty
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						ratingBar_safty1 = rating * 2;
					}
				});
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked at the moment of the tap. When offline, the dialog stays
				// open and keeps what was entered.
				if (NetworkUtil.isOnline(BusinessDescriptionActivity.this))
					sendRequestForRatingUpdate();
				else
					showToast(getString(R.string.internet_not_available));
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupView.startAnimation(fadeoutanimation);
				popUp.cancel();
			}
		});
		window.setContentView(popupView);
		window.setGravity(Gravity.CENTER);
		popUp.show();
	}

	// *-------------------------------------------METHOD TO SEND DATA FOR RATING
	// UPDATE-------------------------------------------*//
	/**
	 * FUNCTION TO SEND REQUEST TO SERVER TO UPDATE RATING
	 */
	protected void sendRequestForRatingUpdate() {
		// Each float becomes text by string concatenation, so 7.0f is sent as "7.0". Action code 2
		// sends the reply to the rating branch of onResponse.
		params = new HashMap<String, String>();
		showProgress(getString(R.string.loading));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		// The shop shown here is the one rated.
		params.put("business_id", getIntent().getStringExtra("businessid"));
		params.put("equipment_rating", "" + ratingBar_equip1);
		params.put("friendliness_rating", "" + ratingBar_friend1);
		params.put("professional_rating", "" + ratingBar_Professional1);
		params.put("diveexp_rating", "" + rating_dive1);
		params.put("price_rating", "" + ratingBar_price1);
		params.put("safety_rating", "" + ratingBar_safty1);
		// Both branches send the box's text, so an empty box yields an empty comment value rather
		// than a missing key.
		if (edtReason.getText().toString().length() < 1) {
			params.put("comment", "");
		} else {
			params.put("comment", edtReason.getText().toString());
		}
		// The toggle becomes dive_again: "1" when checked, "0" otherwise.
		if (toggleButton.isChecked()) {
			params.put("dive_again", "1");
		} else {
			params.put("dive_again", "0");
		}
		HttpRequest request = new HttpRequest(
				getString(R.string.baseurl) + "/addCustomerRating", params, 2,
				this);
		new Thread(request).start();
	}

	// *---------------------------------------------------METHOD TO SEND REQUEST
	// TO GET BUSINESS DESCRIPTION-------------------------------------------------------------*//
	/**
	 * FUNCTION TO SEND REQUEST ON SERVER
	 */
	private void sendRequest() {
		// Action code 1 marks this as the description request in onResponse; its reply fills the
		// header texts and the map.
		showProgress(getString(R.string.loading));
		params = new HashMap<String, String>();
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("businessId", getIntent().getStringExtra("businessid"));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getBusinessDescription", params, 1, this);
		new Thread(request).start();
	}

	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {
	}

	@Override
	public void onResponse(final String response, final int action) {
		// A null response matches no branch, so no progress indicator is stopped and no message is
		// shown.
		if (response != null) {
			if (action == 1) {
				Log.e("", response);
				final JSONObject jObject;
				try {
					jObject = new JSONObject(response);
					// Only status 1 counts as success. The first entries of both the message and
					// vote arrays are read here, so an empty array throws JSONException and the
					// reply ends as a printed stack trace.
					if (jObject.getInt("status") == 1) {
						JSONArray jArray = jObject.getJSONArray("message");
						JSONArray jsonArray = jObject.getJSONArray("vote");
						final JSONObject jsonObject = jArray.getJSONObject(0);
						final JSONObject jsonObject2 = jsonArray
								.getJSONObject(0);
						handler.post(new Runnable() {
							@Override
							public void run() {
								stopProgress();
								try {
									// The ratingBar view is hidden every time a successful
									// description arrives.
									ratingBar.setVisibility(View.GONE);
									HashMap<String, String> data = new HashMap<String, String>();
									data.put("latitude", jsonObject.getString("latitude"));
									data.put("longitude", jsonObject.getString("longitude"));
									data.put("business_name", jsonObject.getString("business_name"));
									data.put("streetaddress", jsonObject.getString("streetaddress"));
									locationData.add(data);
									// A latitude of the literal text "null" means no marker is
									// placed. Any other value is parsed as a double inside
									// showMap, so a non-numeric value there throws
									// NumberFormatException.
									if (!jsonObject.getString("latitude").equalsIgnoreCase("null"))
										showMap();
									txtBusinessname.setText(jsonObject.getString("business_name"));
									// An empty miles string shows "No Miles". Otherwise the unit
									// is appended, so "4.2" displays as "4.2 mi".
									if (jsonObject.getString("miles").length() < 1)
										txtMiles.setText("No Miles");
									else
										txtMiles.setText(jsonObject.getString("miles")+" mi");
									txtPhonenum.setText(jsonObject.getString("phone"));
									txtDescription.setText(jsonObject.getString("description"));
									// The count comes from the separate vote array, so "12" shows
									// as "12 Votes".
									txtVotes.setText(jsonObject2.getString("vote") + " Votes");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						// For any status other than 1, the server's message text is shown as a
						// toast.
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
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			} else if (action == 2) {
				// Only status 1 shows the server message and closes the rating dialog. Any other
				// parsed status shows nothing and leaves the dialog open.
				stopProgress();
				Log.e("", response);
				final JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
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
				final JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						// Cleared before refilling, so a repeated photo reply replaces the list
						// instead of adding to it. Each array entry supplies only its imagename.
						imageList.clear();
						JSONArray jsonArray = jsonObject
								.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("imagename",
									jsonArray.getJSONObject(i).getString(
											"imagename"));
							imageList.add(data);
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								stopProgress();
								// A new adapter over the shared imageList is set on each
								// successful reply, so the gallery rebuilds from the current list.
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
	 * Reads only the first locationData record. It removes any earlier markers with clear(), pins
	 * the business with its name as title and street address as snippet, and moves the camera
	 * there at zoom level 15.
	 */
	protected void showMap() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				mapView.clear();
				MarkerOptions pin = new MarkerOptions()
						.position(new LatLng(Double.parseDouble(locationData
								.get(0).get("latitude")), Double
								.parseDouble(locationData.get(0).get(
										"longitude"))));
				pin.snippet(locationData.get(0).get("streetaddress"));
				pin.title(locationData.get(0).get("business_name"));
				mapView.addMarker(pin);
				mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						Double.parseDouble(locationData.get(0).get("latitude")),
						Double.parseDouble(locationData.get(0).get("longitude"))),
						15));
			}
		});
	}

	@Override
	public void onMapClick(LatLng point) {
		
	}


	// *---------------------------------------------------IMAGE ADAPTER TO SHOW IMAGES IN
		// GALLERY-------------------------------------------------------------*//
		public class ImageAdapter extends BaseAdapter {

			/**
			 * Keeps the list reference it is given, so it shows the activity's own imageList.
			 * getItem and getItemId both return the position itself.
			 */
			private Context myContext;
			private ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();

			public ImageAdapter(BusinessDescriptionActivity c,
					ArrayList<HashMap<String, String>> imageList) {
				this.imageList = imageList;
				myContext = c;
			}

			public int getCount() {
				return imageList.size();
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Creates a new ImageView for every position without reusing convertView. The
				// placeholder drawable shows until Glide finishes loading.
				ImageView iv = new ImageView(myContext);
				Glide.load(getString(R.string.gallery_imgurl) + imageList.get(position).get("imagename"))
						.placeholder(R.drawable.defaultphoto_for_list).into(iv);
				imagname = imageList.get(position).get("imagename");
				// Padding is 16 pixels on each side. FIT_XY stretches the image to the view bounds
				// without keeping its aspect ratio.
				iv.setPadding(16, 16, 16, 16);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				return iv;
			}
		}
		/**
		 * Declared after the inner class but assigned in init, which runs before either request is
		 * started.
		 */
		private Gallery gallery;

}
