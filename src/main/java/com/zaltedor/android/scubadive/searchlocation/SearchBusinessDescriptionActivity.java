/*
 * Shows one dive business's details, first from the launching Intent's extras and then refreshed
 * from the server. onCreate starts two background HttpRequests, a photo list (action 1) and a
 * description with vote count (action 10), while init fills the views from the extras; the map pin
 * and ad setup are posted to run afterwards. Tapping the vote icon sends action 3, and the rating
 * popup submits action 2. Every answer arrives in onResponse, which branches on the action code
 * and posts view changes through handler. The shared params field is replaced by each request
 * builder except the rating submit, which refills the current map.
 */
package com.zaltedor.android.scubadive.searchlocation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.facebookImages.Business_Fb_Images_Activity;
import com.zaltedor.android.glide.Glide;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBusinessDescriptionActivity extends BaseActivity implements
		HttpCallback {
	/**
	 * Root of layout_searchbusinessdescription, inflated into BaseActivity's middle content area.
	 */
	View view;
	private TextView txtBusinessname, txtPhonenum, txtMiles, txtDescription,
			txtVotes;
	private RatingBar ratingBar;

	private Gallery gallery;
	private LayoutInflater inflater;

	/**
	 * Parameters for the next HttpRequest. Most builders allocate a fresh map, but
	 * sendRequestForRatingUpdate writes into whichever map is current, overwriting the same
	 * userId, sessionId and businessId keys.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private Window window;
	private View popupView;
	/**
	 * Rating dialog, kept as a field so that the close button and a successful action 2 response
	 * can both cancel it.
	 */
	private Dialog popUp;
	private EditText edtReason;
	private ToggleButton toggleButton;

	private Animation fadeinanimation;
	private Animation fadeoutanimation;

	/**
	 * Per-category ratings on the server's 10-point scale. The popup's bar listeners write them
	 * and sendRequestForRatingUpdate reads them.
	 */
	private float ratingBar_equip1 = 0, ratingBar_friend1 = 0,
			ratingBar_price1 = 0, ratingBar_Professional1 = 0,
			ratingBar_safty1 = 0, rating_dive1 = 0;
	/**
	 * Photo records parsed from the action 1 response, each a map with a single imagename key. The
	 * gallery adapter and the gallery click handler index this same list, so positions match.
	 */
	private ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();

	/**
	 * Looked up from the map fragment on first use and then reused.
	 */
	private GoogleMap mapView;

	private ImageView imgVote, btnFbAlbum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Uses BaseActivity's two-argument onCreate; the 1 is passed through unchanged.
		super.onCreate(savedInstanceState, 1);

		inflater = LayoutInflater.from(this);
		// Inflating into getMiddleContent attaches these views to the activity, so init's
		// findViewById calls can find them.
		view = inflater.inflate(R.layout.layout_searchbusinessdescription,
				getMiddleContent());
		setTopModuleName("BUSINESS DESCRIPTION");
		setLocationButtonVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);

		fadeinanimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
		fadeoutanimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);

		// Both fetches run only when online. Offline, init still shows the values that came in the
		// launch extras.
		if (NetworkUtil.isOnline(this)) {
			sendRequest();
			sendRequestForVoteCount();
		} else {
			showToast(getString(R.string.internet_not_available));
		}
		// init runs after the request threads have started; their results reach the views only
		// through handler posts.
		init();

		// Posted so that setAdd runs after onCreate has returned.
		handler.post(new Runnable() {
			public void run() {
				setAdd();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		gallery = (Gallery) findViewById(R.id.gallery);
		txtBusinessname = (TextView) findViewById(R.id.txtbusinessname);
		txtPhonenum = (TextView) findViewById(R.id.txtphonenumber);
		txtMiles = (TextView) findViewById(R.id.txtmiles);
		txtVotes = (TextView) findViewById(R.id.txtVtes);
		imgVote = (ImageView) findViewById(R.id.vote);
		btnFbAlbum = (ImageView) findViewById(R.id.btnFbAlbum);

		btnFbAlbum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchBusinessDescriptionActivity.this, Business_Fb_Images_Activity.class);
				// Passes this business's id to the album screen under the key friendId.
				intent.putExtra("friendId", getIntent().getStringExtra("businessid"));
				startActivity(intent);

			}
		});

		// Posted so that the map fragment lookup and marker placement happen after init finishes.
		handler.post(new Runnable() {

			@Override
			public void run() {
				showcurrentLatlng();
			}
		});

		ratingBar = (RatingBar) findViewById(R.id.rating);

		imgVote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtil.isOnline(SearchBusinessDescriptionActivity.this)) {
					sendRequestForVote();
				} else {
					showToast(getString(R.string.internet_not_available));
				}
			}
		});

		txtDescription = (TextView) findViewById(R.id.txtDescrip);

		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_rating);
		// The whole rating row is the tap target for opening the rating popup, not the bar inside
		// it.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup();

			}
		});

		txtBusinessname.setText(getIntent().getStringExtra("Businessname"));
		txtDescription.setText(getIntent().getStringExtra("Description"));
		// Units are appended here; an action 10 response later replaces the miles text without the
		// suffix.
		txtMiles.setText(getIntent().getStringExtra("miles") + "mi");
		txtPhonenum.setText(getIntent().getStringExtra("Phonenum"));
		txtVotes.setText(getIntent().getStringExtra("vote") + " Votes");
		// the rating extra is on a 10-point scale, the bar shows 5 stars
		if (getIntent().getStringExtra("rating") != null) {
			// For example, a rating extra of "7" parses to 7.0 and shows 3.5 stars.
			ratingBar.setRating(Float.parseFloat(getIntent().getStringExtra(
					"rating")) / 2);
		}
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The full image URL is the gallery_imgurl string followed by the tapped record's
				// imagename.
				showFullImage(getString(R.string.gallery_imgurl)
						+ imageList.get(position).get("imagename"));

			}
		});

	}

	private void showcurrentLatlng() {
		if (mapView == null) {
			mapView = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapView)).getMap();
		}
		// Expects Latitude and Longitude extras as decimal strings; Double.valueOf throws on
		// anything else.
		double lat = Double.valueOf(getIntent().getStringExtra("Latitude"));
		double lang = Double.valueOf(getIntent().getStringExtra("Longitude"));
		LatLng latlng = new LatLng(lat, lang);
		MarkerOptions pin = new MarkerOptions().position(latlng);
		pin.snippet(getIntent().getStringExtra("city"));
		pin.title(getIntent().getStringExtra("Businessname"));
		pin.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_g_pin));

		// Centres the camera on the business at zoom 10, then adds a pin titled with the business
		// name, with the city as its snippet.
		mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 10));
		mapView.addMarker(pin);
		setUserTitleBarVisibility(false);

	}

	/**
	 * Shows layout_showimage in a transparent, vertically centred dialog with a fade-in; tapping
	 * the image fades it out and cancels the dialog.
	 */
	protected void showImage(final int postion) {
		final Dialog dialog = new Dialog(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout rl = (RelativeLayout) inflater.inflate(
				R.layout.layout_showimage, null);
		rl.startAnimation(fadeinanimation);
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.drawable.transparent);
		ImageView imgView = (ImageView) rl.findViewById(R.id.imageview);
		imgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rl.startAnimation(fadeoutanimation);
				dialog.cancel();
			}
		});
		window.setContentView(rl);
		window.setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();
	}

	protected void sendRequestForVote() {
		// Starts a fresh map, so keys left over from a rating submit are not sent with the vote.
		params = new HashMap<String, String>();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("businessId", getIntent().getStringExtra("businessid"));

		// Action code 3 routes the reply to the vote branch of onResponse.
		HttpRequest httpRequest = new HttpRequest(getString(R.string.baseurl)
				+ "/subscribe", params, 3, this);
		new Thread(httpRequest).start();
	}

	private void showPopup() {
		// Builds a new dialog and view on each open, replacing the previous ones held in popUp and
		// popupView.
		popUp = new Dialog(this);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popupView = (RelativeLayout) layoutInflater.inflate(R.layout.layout_ratingbusiness,
				null);
		popupView.startAnimation(fadeinanimation);
		window = popUp.getWindow();
		// Clears the six category values so that each popup session starts from 0.
		ratingBar_equip1 = ratingBar_friend1 = ratingBar_price1 = 0;
		ratingBar_Professional1 = ratingBar_safty1 = rating_dive1 = 0;

		ImageView btnClose = (ImageView) popupView.findViewById(R.id.btnClose);
		window.setBackgroundDrawableResource(R.drawable.black_transperent_for_rating_patch);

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

		// Each listener doubles the 5-star bar value to the server's 10-point scale, e.g. 2.5
		// stars becomes 5.0. The values live in fields, reset above, so a bar left untouched sends 0.
		ratingBar_equip
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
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

		// Submit needs network. The popup stays open until a status 1 reply to action 2 closes it.
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtil.isOnline(SearchBusinessDescriptionActivity.this)) {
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
		window.setContentView(popupView);

		window.setGravity(Gravity.CENTER);
		popUp.show();
	}

	protected void sendRequestForRatingUpdate() {
		// The action 2 branch of onResponse stops this progress indicator.
		showProgress(getString(R.string.loading));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("businessId", getIntent().getStringExtra("businessid"));
		// Float-to-string concatenation sends values such as "7.0" for 3.5 stars, or "0.0" for an
		// untouched bar.
		params.put("equipment_rating", ratingBar_equip1 + "");
		params.put("friendliness_rating", ratingBar_friend1 + "");
		params.put("professional_rating", ratingBar_Professional1 + "");
		params.put("diveexp_rating", rating_dive1 + "");
		params.put("price_rating", ratingBar_price1 + "");
		params.put("safety_rating", ratingBar_safty1 + "");
		// An empty text box sends an empty comment string.
		if (edtReason.getText().toString().length() < 1) {
			params.put("comment", "");
		} else {
			params.put("comment", edtReason.getText().toString());
		}

		// The dive-again toggle is sent as "1" when checked and "0" otherwise.
		if (toggleButton.isChecked()) {
			params.put("dive_again", "1");
		} else {
			params.put("dive_again", "0");
		}

		// Action code 2 routes the reply to the rating branch of onResponse.
		HttpRequest httpRequest = new HttpRequest(getString(R.string.baseurl)
				+ "/addCustomerRating", params, 2, this);
		new Thread(httpRequest).start();
	}

	private void sendRequest() {
		// Progress is stopped on the UI thread by the action 1 branch when the status is 1, or by
		// the action 10 branch.
		showProgress(getString(R.string.loading));
		params = new HashMap<String, String>();
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		// The photo endpoint takes the id under business_id, while the other endpoints use
		// businessId.
		params.put("business_id", getIntent().getStringExtra("businessid"));

		HttpRequest httpRequest = new HttpRequest(getString(R.string.baseurl) + "/getBusinessPhoto", params, 1, this);
		new Thread(httpRequest).start();

	}

	private void sendRequestForVoteCount() {

		// Replaces params, so the map sendRequest just built is no longer the field's value.
		params = new HashMap<String, String>();
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("businessId", getIntent().getStringExtra("businessid"));
		// Action code 10 routes the reply to the description-and-vote branch of onResponse.
		HttpRequest httpRequest = new HttpRequest(getString(R.string.baseurl) + "/getBusinessDescription", params, 10,
				this);
		new Thread(httpRequest).start();
	}

	@Override
	protected void setPendingButton() {

	}

	/**
	 * Always reports that no route is displayed.
	 */
	protected boolean isRouteDisplayed() {

		return false;
	}

	@Override
	protected void setSearchButton() {

	}

	@Override
	public void onResponse(String response, int action) {
		// A null response is ignored by every branch, including any progress stop.
		if (response != null) {
			// jsonobject for businessimages
			if (action == 1) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						// Clearing the list first means a repeated photo response replaces the
						// list rather than appending duplicates.
						imageList.clear();
						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject obj = jsonArray.getJSONObject(i);
							map.put("imagename", obj.getString("imagename"));
							imageList.add(map);
						}

						// The adapter is set inside the posted runnable, together with stopping
						// progress, so the gallery shows the freshly filled list.
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								gallery.setAdapter(new ImageAdapter(SearchBusinessDescriptionActivity.this, imageList));
							}
						});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (action == 2) {
				// Progress stops as soon as any action 2 reply arrives; only a status 1 reply
				// shows the message and closes the popup.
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
									// Fades out the current popup view and cancels the dialog
									// stored in popUp.
									popupView.startAnimation(fadeoutanimation);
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
			}

			// The server message is shown as a toast whether the vote succeeds or not.
			if (action == 3) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									showToast(jsonObject.getString("message"));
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
			// Stops progress and logs the raw response whatever the status is.
			if (action == 11) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						stopProgress();
						Log.e("GetCustomerRatingsforBusiness Message", ""
								+ response);
					} else {
						stopProgress();
						Log.e("GetCustomerRatingsforBusiness Response", ""
								+ response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (action == 10) {
				try {
					final JSONObject jObject = new JSONObject(response);
					if (jObject.getInt("status") == 1) {
						stopProgress();

						// Both the message and vote arrays are read. Only their first elements are
						// used, and only when message is non-empty.
						JSONArray jArray = jObject.getJSONArray("message");
						JSONArray jsonArray = jObject.getJSONArray("vote");

						if (jArray.length() > 0) {
							final JSONObject jsonObject = jArray.getJSONObject(0);
							final JSONObject jsonObject2 = jsonArray
									.getJSONObject(0);
							handler.post(new Runnable() {

								@Override
								public void run() {
									try {
										txtBusinessname.setText(jsonObject
												.getString("business_name"));
										// An empty miles string from the server is shown as "No
										// Miles".
										if (jsonObject.getString("miles")
												.length() < 1) {
											txtMiles.setText("No Miles");
										} else {
											txtMiles.setText(jsonObject
													.getString("miles"));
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

						}
					} else {
						// A non-1 status resets the vote text to "0 Votes" and stops progress.
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								txtVotes.setText("0 Votes");

							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	// ############## show image Dynamically ######################
	public class ImageAdapter extends BaseAdapter {

		// custom list adapter

		private ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();

		private Context myContext;

		public ImageAdapter(SearchBusinessDescriptionActivity activity,
				ArrayList<HashMap<String, String>> images) {
			// Keeps the same list object the activity fills, so the adapter and imageList stay
			// index-aligned.
			this.imageList = images;
			myContext = activity;
		}

		@Override
		public int getCount() {

			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the record at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View imageView, ViewGroup parent) {

			// A new ImageView is built on every call, and the recycled view argument is never
			// reused.
			ImageView imageView1 = new ImageView(myContext);

			// Requests the image at gallery_imgurl plus imagename through Glide.load into the new
			// view.
			Glide.load(
					getString(R.string.gallery_imgurl)
							+ imageList.get(position).get("imagename")).into(
					imageView1);

			imageView1.setPadding(32, 16, 32, 16);

			imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each thumbnail is 180 by 180 with 32 horizontal and 16 vertical padding, and FIT_XY
			// stretches the image to fill it.
			imageView1.setLayoutParams(new Gallery.LayoutParams(180, 180));

			return imageView1;

		}

	}

}
