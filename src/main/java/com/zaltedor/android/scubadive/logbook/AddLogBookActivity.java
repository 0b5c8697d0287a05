/*
 * Collects one dive logbook entry and posts it to the server's addLogBooksList endpoint on a
 * background thread. The entry comes from the form fields, the date and time pickers, a dive site
 * picked on another screen, a shop and the tagged friends. Replies arrive in onResponse, which
 * posts all UI work to handler. For an entry tied to a real business it then offers a rating popup
 * that posts to addCustomerRating. Facebook sharing, when its box is checked, follows the rating
 * answer. Checking "save location" opens a map popup centred on the GPS fix from
 * onLocationResponse. A snapshot of that map is written to external storage and reopened in a
 * drawing popup. Saving it stores a PNG file and a Base64 copy sent with the logbook. The popups
 * share the fields popUp, popupView and window, so only the most recent popup is tracked.
 */
package com.zaltedor.android.scubadive.logbook;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.facebookImages.AlbumListFinal;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpPostRequest;
import com.zaltedor.android.location.LocationCallback;
import com.zaltedor.android.location.LocationRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.Base64;
import com.zaltedor.android.util.NetworkUtil;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HttpCallback for server replies, the map marker and long-click listeners for the
 * location popup, and LocationCallback for the GPS fix. Button clicks come through onClick, which
 * lets BaseActivity handle them first.
 */
public class AddLogBookActivity extends BaseActivity implements HttpCallback,
		OnCheckedChangeListener, OnMarkerDragListener, OnMarkerClickListener,
		OnMapLongClickListener, LocationCallback {

	private View view, screen;
	private EditText edtComment, edtDepth, edtShopName, edtLogName,
			edtVisibility, edtReason;
	private Button btnDate, btnSubmit, edtBottomTime, btnSelectDiveSite,
			btnCapture;
	/**
	 * Shared by both server requests, and each request clears it first, so no keys carry over from
	 * the logbook post to the rating post.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private Intent intent;
	private ImageView btnSearchBusiness;
	/**
	 * Picker state. month is zero-based as Calendar returns it, and updateDate adds one only when
	 * building the label.
	 */
	private int day, month, year, hours, min;
	/**
	 * Set only by updateDate and updateTime, after the user confirms a picker.
	 */
	private StringBuilder date, time;
	/**
	 * popUp points to whichever popup was opened last. mapPopUp keeps the first map dialog, so the
	 * map layout and its fragment are inflated only once.
	 */
	private Dialog popUp, mapPopUp;
	private View popupView;

	private CheckBox chkSaveLoc, chkShareFb;
	private LayoutInflater inflater;
	final int DATE_DIALOG_ID = 1;
	final int TIME_DIALOG_ID = 2;

	/**
	 * Each holds its star rating doubled, for example 3.5 stars becomes 7.0. A bar the user never
	 * touches stays at 0.
	 */
	private float ratingBar_equip1 = 0, ratingBar_friend1 = 0,
			ratingBar_price1 = 0, ratingBar_Professional1 = 0,
			ratingBar_safty1 = 0, rating_dive1 = 0;

	private ToggleButton toggleButton;
	/**
	 * Base64 of the saved drawn map. It stays null until saveImage succeeds, and only then is
	 * mapImage sent and the Facebook map photo queued.
	 */
	private String image_str;
	/**
	 * Set from the dive site result in onActivityResult. Without one it is 0, which sendRequest
	 * sends as "0".
	 */
	private int locationID;
	/**
	 * Last non-null GPS fix. It stays null until onLocationResponse delivers one, and dragging the
	 * map marker overwrites its coordinates.
	 */
	private Location location;
	private GoogleMap mapView;
	private TextView txtLatitude, txtLongituude;
	private Animation fadeinanimation, fadeoutanimation;
	private Window window;
	private Bitmap bmScreen;
	/**
	 * photoUpload becomes 1 when the saved map should be posted as a Facebook photo. count counts
	 * snapshots since the drawing popup was last built, so only the first snapshot opens it.
	 */
	private int photoUpload = 0, count = 0;
	private Context context;
	AsyncFacebookRunner mAsyncRunner;
	/**
	 * Spinner shown during the Facebook photo upload and handed to photoRequestListener. onDestroy
	 * dismisses it.
	 */
	public static ProgressDialog progress;
	/**
	 * The tagged friend list returned by FriendsListActivity. "[" is stripped when it arrives and
	 * "]" when it is sent, so "[12, 15]" is posted as "12, 15".
	 */
	private String friendId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Calls BaseActivity's two-argument onCreate, then inflates this form into the base
		// layout's middle content area.
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_addlogbook, getMiddleContent());
		fadeinanimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
		fadeoutanimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		visibilityANDsetText();
		// Starts the location lookup early, so a fix may already be stored when the user checks
		// "save location".
		getCurrentLatLng();

		// init must run before setListener, because the listeners are attached to the views that
		// init looks up.
		init();
		setListener();
		getDateAndTime();
		// Posting to handler runs setAdd on a later pass of the main message loop, after onCreate
		// has returned.
		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});

	}

	/**
	 * Seeds the pickers with the current date and time.
	 */
	private void getDateAndTime() {
		// These values only seed the pickers. The button labels keep their default text until the
		// user confirms a choice.
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DATE);
		hours = cal.get(Calendar.HOUR_OF_DAY);
		min = cal.get(Calendar.MINUTE);
	}

	/**
	 * Configures BaseActivity's top bar: the friend list button is shown with the pending selector
	 * image, and the search button is hidden.
	 */
	private void visibilityANDsetText() {
		setTopModuleName(getString(R.string.log_book));
		setBtnSearchBackground(R.drawable.taggedfriend_icon);
		setBtnPendingVisibility(false);
		setLocationButtonVisibility(false);
		setBtnFriendListVisibility(true);
		setBtnFriendListBackGround(R.drawable.pendingselector);
		setBtnSearchVisiblity(false);

	}

	private void init() {
		context = this;
		btnDate = (Button) findViewById(R.id.btnDate_logbookdetail1);
		btnSearchBusiness = (ImageView) findViewById(R.id.btn_SearchBusiness);
		btnSubmit = (Button) findViewById(R.id.btnSubmit_addlogbook);
		edtBottomTime = (Button) findViewById(R.id.edtBottomTime1);
		btnSelectDiveSite = (Button) findViewById(R.id.btnSelectDiveSite);
		edtComment = (EditText) findViewById(R.id.edtComment1);
		edtDepth = (EditText) findViewById(R.id.edtDepth1);
		edtLogName = (EditText) findViewById(R.id.edtLogName1);
		edtShopName = (EditText) findViewById(R.id.edtShopname1);
		edtVisibility = (EditText) findViewById(R.id.edtVisibility1);
		chkSaveLoc = (CheckBox) findViewById(R.id.chkSaveLoc);
		chkShareFb = (CheckBox) findViewById(R.id.chkShareFb);
		image_str = null;
	}

	/**
	 * All clicks, including those from popup buttons added later, go to onClick. Both checkboxes
	 * report to onCheckedChanged, but only chkSaveLoc has an action there.
	 */
	private void setListener() {
		btnDate.setOnClickListener(this);
		edtBottomTime.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnSearchBusiness.setOnClickListener(this);
		chkSaveLoc.setOnCheckedChangeListener(this);
		chkShareFb.setOnCheckedChangeListener(this);
		btnSelectDiveSite.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// BaseActivity handles the click first. The ids below also include the btnCapture, btnSave
		// and btnClear buttons that live inside popups.
		super.onClick(view);

		switch (view.getId()) {
		case R.id.btnBack:
			Intent intent = new Intent(this, LogbookActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btnFriendList:
			stopProgress();
			// Request code 102. A result code of 103 carries the tagged friends back to
			// onActivityResult.
			intent = new Intent(this, FriendsListActivity.class);
			intent.putExtra("businessId",
					getIntent().getStringExtra("businessId"));
			intent.putExtra("Profilesetting", "0");
			startActivityForResult(intent, 102);

			break;
		case R.id.btn_SearchBusiness:
			stopProgress();
			intent = new Intent(this, SearchBusinessList.class);
			intent.putExtra("taggedfriendlist",
					getIntent().getStringExtra("taggedfriendlist"));
			// The shop name is passed only when it is longer than one character after trimming.
			// Otherwise "1" is sent, so a name of "A" is passed on as "1".
			if (edtShopName.getText().toString().trim().length() > 1) {
				intent.putExtra("shopname", edtShopName.getText().toString()
						.trim());
			} else {
				intent.putExtra("shopname", "1");
			}
			// Request code 100. A result code of 101 returns the chosen businessId and shopName.
			startActivityForResult(intent, 100);
			break;

		case R.id.btnDate_logbookdetail1:
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.edtBottomTime1:
			showDialog(TIME_DIALOG_ID);
			break;
		case R.id.btnSelectDiveSite:
			intent = new Intent(this, CheckInDiveMapActivity.class);
			// Request code 1. onActivityResult accepts result code 10 with any request code as a
			// dive site choice.
			startActivityForResult(intent, 1);
			break;
		case R.id.btnSubmit_addlogbook:
			// The network is checked here and again when YES is tapped in the confirm dialog,
			// since connectivity can change while the dialog is open.
			if (NetworkUtil.isOnline(this)) {
				if (Validate())
					AlertDialog();
			} else {
				showToast(getString(R.string.internet_not_available));
			}
			break;
		case R.id.btnCapture:
			capture_screen();
			break;
		case R.id.btnSave:
			// The drawing cache of the map area captures the snapshot together with whatever view
			// was added over it in showImageMapPopUp.
			screen.setDrawingCacheEnabled(true);
			bmScreen = screen.getDrawingCache();
			saveImage(bmScreen);
			showToast("Congratulations.\nDive map is stored in your photo library.");
			break;
		case R.id.btnClear:
			// Clearing rebuilds the drawing popup from the stored snapshot file, which discards
			// the views of the previous popup.
			popUp.dismiss();
			showImageMapPopUp();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the confirmation dialog. NO just closes it and leaves the form editable. YES sends
	 * the logbook if the device is online.
	 */
	private void AlertDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Confirm");
		alertDialog
				.setMessage("Once submitted you cannot edit the logbook further. Do you want to proceed?");

		alertDialog.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialog.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (NetworkUtil.isOnline(AddLogBookActivity.this))
							sendRequest();
						else
							showToast(AddLogBookActivity.this
									.getString(R.string.internet_not_available));
					}
				});

		alertDialog.show();
	}

	/**
	 * Asks whether to rate the shop. "Not Now" records rate as "No", so publishStory leaves out
	 * the rating line. It only shares when the Facebook box is checked; otherwise the dialog
	 * closes and the user stays on this screen.
	 */
	protected void AlertDialogForRate() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Confirm");
		alertDialog.setMessage("Do you want to Rate this Shop");

		alertDialog.setNegativeButton("Not Now",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (chkShareFb.isChecked()) {
							// The map photo goes too only when a drawn map was saved.
							if (chkSaveLoc.isChecked() && image_str != null) {
								photoUpload = 1;
							}
							stopProgress();
							// publishStory reads this preference to decide whether to add the
							// rating line.
							SharedPreferenceUtil.putValue("rate", "No");
							SharedPreferenceUtil.save();
							facebook_login();
						}
					}
				});
		alertDialog.setPositiveButton("Now",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showPopup();

					}
				});

		alertDialog.show();
	}

	/**
	 * Opens the rating popup and records rate as "yes" before anything is submitted. Each bar
	 * writes its doubled value into its own field. Submit posts those fields, and close returns to
	 * the logbook list without rating or sharing.
	 */
	protected void showPopup() {
		SharedPreferenceUtil.putValue("rate", "yes");
		SharedPreferenceUtil.save();
		popUp = new Dialog(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popupView = (RelativeLayout) inflater.inflate(
				R.layout.layout_ratingbusiness, null);
		popupView.startAnimation(fadeinanimation);
		window = popUp.getWindow();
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
		ratingBar_equip.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Doubling the star value means 4.5 stars is stored and later sent as 9.0.
				ratingBar_equip1 = rating * 2;
			}
		});
		ratingBar_friend.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				ratingBar_friend1 = rating * 2;
			}
		});
		ratingBar_price.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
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
		ratingBar_Dive.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				rating_dive1 = rating * 2;

			}
		});
		ratingBar_safty.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {

				ratingBar_safty1 = rating * 2;
			}
		});

		// Submit reads the stored fields rather than the bars, so a bar that was never changed is
		// sent as 0.0.
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtil.isOnline(AddLogBookActivity.this))
					sendRequestForRatingUpdate();
				else
					showToast(AddLogBookActivity.this
							.getString(R.string.internet_not_available));
			}
		});
		// Closing skips both the rating post and Facebook sharing, and replaces this screen with
		// the logbook list.
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupView.startAnimation(fadeoutanimation);
				popUp.cancel();
				stopProgress();
				Intent intent = new Intent(AddLogBookActivity.this,
						LogbookActivity.class);
				startActivity(intent);
				finish();
			}
		});
		window.setContentView(popupView);
		window.setGravity(Gravity.CENTER);
		popUp.show();
	}

	/**
	 * Shows the map popup centred on the current fix, with a draggable pin and live coordinate
	 * labels. Without a fix it unchecks the box and returns.
	 */
	protected void showLocationMapPopup() {
		// A new Dialog is assigned first. On the first call it becomes mapPopUp; on later calls it
		// is replaced by mapPopUp below.
		popUp = new Dialog(this);
		if (location == null) {
			showToast("Your location is not known yet.");
			// setChecked(false) fires onCheckedChanged, whose unchecked branch dismisses the new
			// popUp, which has never been shown.
			chkSaveLoc.setChecked(false);
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The map layout (its map fragment can be added only once) is set up in the first map
		// popup, which later calls show again, only rebuilding the map marker and listeners.
		if (mapPopUp == null) {
			popupView = (LinearLayout) inflater.inflate(
					R.layout.layout_log_gmap, null);
			txtLatitude = (TextView) popupView.findViewById(R.id.textLat);
			txtLongituude = (TextView) popupView.findViewById(R.id.textlong);
			btnCapture = (Button) popupView.findViewById(R.id.btnCapture);
			mapPopUp = popUp;
			window = popUp.getWindow();
			window.setBackgroundDrawableResource(R.drawable.black_transperent_for_rating_patch);
			window.setContentView(popupView);
		}
		popUp = mapPopUp;
		window = popUp.getWindow();
		window.setGravity(Gravity.CENTER);
		/** Getting the map from the map fragment */
		mapView = ((SupportMapFragment) this.getSupportFragmentManager()
				.findFragmentById(R.id.mapLog)).getMap();

		/** Enabling zoom gestures */
		mapView.getUiSettings().setZoomGesturesEnabled(true);

		/** Enabling rotate gestures */
		mapView.getUiSettings().setRotateGesturesEnabled(true);
		mapView.setMyLocationEnabled(true);

		// The pin and the camera both start at the GPS fix, with the camera at zoom level 10.
		MarkerOptions marker = new MarkerOptions().position(new LatLng(
				location.getLatitude(), location.getLongitude()));

		marker.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.ic_g_pin));
		mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(location.getLatitude(), location.getLongitude()),
				10));
		// The pin is draggable so that onMarkerDragEnd can move the stored location.
		mapView.addMarker(marker).setDraggable(true);
		mapView.setOnMarkerClickListener(this);
		mapView.setOnMarkerDragListener(this);
		mapView.setOnMapLongClickListener(this);
		// The labels show the raw double values of the fix, and onMarkerDragEnd refreshes them
		// after a drag.
		txtLatitude.setText("Latitude : " + location.getLatitude());
		txtLongituude.setText("Longitude : " + location.getLongitude());
		btnCapture.setOnClickListener(this);
		popUp.show();
	}

	/**
	 * Posts the six doubled ratings, the optional comment and the dive-again flag for the current
	 * businessId. It uses action 2, which onResponse handles.
	 */
	protected void sendRequestForRatingUpdate() {
		params.clear();
		showProgress(getString(R.string.loading));
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("businessId", getIntent().getStringExtra("businessId"));
		// String concatenation turns each float into text such as "7.0".
		params.put("equipment_rating", "" + ratingBar_equip1);
		params.put("friendliness_rating", "" + ratingBar_friend1);
		params.put("professional_rating", "" + ratingBar_Professional1);
		params.put("diveexp_rating", "" + rating_dive1);
		params.put("price_rating", "" + ratingBar_price1);
		params.put("safety_rating", "" + ratingBar_safty1);
		if (edtReason.getText().toString().length() < 1) {
			params.put("comment", "");
		} else {
			params.put("comment", edtReason.getText().toString());
		}

		// The toggle maps to dive_again as "1" when on and "0" when off.
		if (toggleButton.isChecked()) {
			params.put("dive_again", "1");
		} else {
			params.put("dive_again", "0");
		}
		// Action code 2 routes the reply to the rating branch of onResponse.
		HttpPostRequest request = new HttpPostRequest(
				getString(R.string.baseurl) + "/addCustomerRating", params, 2,
				this);
		new Thread(request).start();

	}

	/**
	 * Activity.showDialog calls this once per id and then reuses the dialog, so the pickers start
	 * from the values set in getDateAndTime. An unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, dateListener, year, month, day);
			break;
		case TIME_DIALOG_ID:
			// The false argument gives a 12-hour clock display, while hourOfDay is still reported
			// as 0 to 23.
			dialog = new TimePickerDialog(this, timeListener, hours, min, false);
			break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener dateListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// The class prefix is needed here because the year parameter hides the field of the
			// same name.
			AddLogBookActivity.this.year = year;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();
		}
	};

	private TimePickerDialog.OnTimeSetListener timeListener = new OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			hours = hourOfDay;
			min = minute;
			updateTime();
		}
	};

	/**
	 * Builds a day-month-year label with no zero padding and a one-based month. For example, day 5
	 * with monthOfYear 0 gives "5-1-" followed by the year.
	 */
	protected void updateDate() {
		date = new StringBuilder().append(day).append('-').append(month + 1)
				.append('-').append(year);
		btnDate.setText(date);

	}

	/**
	 * Builds an hours:minutes label with no zero padding, so 9 hours and 5 minutes becomes "9:5".
	 * The same text is sent as bottomline.
	 */
	private void updateTime() {
		time = new StringBuilder().append(hours).append(':').append(min);
		edtBottomTime.setText(time);

	}

	/**
	 * Gathers the form into params and posts it to addLogBooksList with action 1. It also saves a
	 * "shope" preference that tells publishStory whether a shop name was given.
	 */
	private void sendRequest() {
		params.clear();
		showProgress(R.string.loading);
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("logbook_name", edtLogName.getText().toString());
		params.put("date", date + "");
		params.put("visibility", edtVisibility.getText().toString());
		params.put("depth", edtDepth.getText().toString());
		params.put("bottomline", time + "");
		params.put("comments", edtComment.getText().toString());
		params.put("shop_name", edtShopName.getText().toString());
		// An empty shop name stores "No" and any other name stores "yes", which selects the
		// wording of the Facebook post.
		if (edtShopName.getText().toString().equals("")) {
			SharedPreferenceUtil.putValue("shope", "No");
			SharedPreferenceUtil.save();
		} else {
			SharedPreferenceUtil.putValue("shope", "yes");
			SharedPreferenceUtil.save();
		}
		params.put("comments", edtComment.getText().toString());
		// Without a GPS fix no position is sent.
		params.put("latitude", location == null ? "" : location.getLatitude() + "");
		params.put("longitude", location == null ? "" : location.getLongitude() + "");
		params.put("comments", edtComment.getText().toString());
		// Removes the trailing "]". The leading "[" was already removed in onActivityResult.
		params.put("friendstagged", friendId.replace("]", ""));
		Log.e("taggedfriendlist", friendId.replace("]", ""));
		params.put("businessId", getIntent().getStringExtra("businessId"));
		// locationID is sent as "0" when no dive site was chosen.
		params.put("diveLocationId", locationID + "");
		// mapImage is added only after a drawn map has been saved by saveImage.
		if (image_str != null) {
			params.put("mapImage", image_str);
		}
		Log.e("", getIntent().getStringExtra("businessId"));
		// Action code 1 routes the reply to the logbook branch of onResponse.
		HttpPostRequest request = new HttpPostRequest(
				getString(R.string.baseurl) + "/addLogBooksList", params, 1,
				this);
		new Thread(request).start();

	}

	/**
	 * LocationRequest runs on its own thread and reports back through onLocationResponse.
	 */
	public void getCurrentLatLng() {
		LocationRequest request = new LocationRequest(this, this);
		new Thread(request).start();
	}

	/**
	 * Checks comment, depth, log name and visibility for empty text in that order, then checks the
	 * date and time buttons. Those fail while their labels still read "Date" or "Time", ignoring
	 * case. Only the first failure is toasted, and it returns false.
	 */
	private boolean Validate() {
		boolean b = false;
		if (edtComment.getText().toString().length() < 1) {
			showToast("Please Enter Comment.");
		} else if (edtDepth.getText().toString().length() < 1) {
			showToast("Please Enter Depth.");
		} else if (edtLogName.getText().toString().length() < 1) {
			showToast("Please Enter LogName.");
		} else if (edtVisibility.getText().toString().length() < 1) {
			showToast("Please Enter Visibility.");
		} else if (btnDate.getText().toString().equalsIgnoreCase("Date")) {
			showToast("Please Enter Date.");
		} else if (edtBottomTime.getText().toString().equalsIgnoreCase("Time")) {
			showToast("Please Enter Time.");
		} else {
			return true;
		}
		return b;

	}

	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {
		stopProgress();
		intent = new Intent(this, FriendsListActivity.class);
		intent.putExtra("businessId", getIntent().getStringExtra("businessId"));
		intent.putExtra("Profilesetting", "0");
		startActivityForResult(intent, 102);

	}

	@Override
	protected void onResume() {
		// Clears any progress spinner left showing when the user returns from another screen.
		super.onResume();
		stopProgress();
	}

	@Override
	public void onResponse(String response, int action) {
		if (response != null) {
			Log.e("", response);
			// Action 1 is the reply to addLogBooksList and action 2 is the reply to
			// addCustomerRating, as set where each HttpPostRequest is built. The requests run on
			// their own threads, so every UI change below is posted to handler.
			if (action == 1) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					// Status 1 is success. The server message is toasted on both success and
					// failure.
					if (jsonObject.getInt("status") == 1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									showToast(jsonObject.getString("message"));
									// A businessId of "0" means no shop is attached, so the rating
									// step is skipped and the logbook list opens.
									if (!getIntent().getStringExtra(
											"businessId").equalsIgnoreCase("0")) {
										AlertDialogForRate();
									} else {
										Intent intent = new Intent(
												AddLogBookActivity.this,
												LogbookActivity.class);
										startActivity(intent);
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
					} else {
						// On failure the form stays open, so the user can correct it and submit
						// again.
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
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

			else

			if (action == 2) {
				Log.e("", response);
				try {
					final JSONObject jsonObject = new JSONObject(response);
					// On success the popup is closed first, then sharing runs only if "share on
					// Facebook" is checked. The map photo is added only when "save location" is
					// checked too and a drawn map was saved.
					if (jsonObject.getInt("status") == 1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									showToast(jsonObject.getString("message"));
									if (popupView != null) {
										popupView.startAnimation(fadeoutanimation);
									}
									if (popUp != null) {
										popUp.cancel();
									}
									if (chkShareFb.isChecked()) {
										if (chkSaveLoc.isChecked() && image_str != null) {
											photoUpload = 1;
										}
										stopProgress();
										facebook_login();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
					} else {
						// A failed rating post still toasts the message and returns to the logbook
						// list.
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									showToast(jsonObject.getString("message"));
									Intent intent = new Intent(
											AddLogBookActivity.this,
											LogbookActivity.class);
									startActivity(intent);
									finish();
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
					}
				} catch (final JSONException e) {
					stopProgress();
					e.printStackTrace();
				}
			} else if (action == 3) {
				// Action 3 only toasts "Uploaded.." when its status is 1.
				try {
					final JSONObject jsonObject = new JSONObject(response);
					Log.d("Upload Server", response);
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								if (jsonObject.getInt("status") == 1) {
									Toast.makeText(context, "Uploaded..",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chkSaveLoc:
			if (chkSaveLoc.isChecked()) {
				showLocationMapPopup();
			} else {
				popUp.dismiss();
			}
			break;
		case R.id.chkShareFb:
		default:
			break;
		}
	}

	/**
	 * Shares straight away when the Facebook session is valid. Otherwise it asks for
	 * authorization, and onComplete does the same work. Errors and cancel end sharing silently.
	 * The authorization result reaches Facebook through authorizeCallback in onActivityResult.
	 */
	private void facebook_login() {

		if (AlbumListFinal.fb.isSessionValid()) {
			mAsyncRunner = new AsyncFacebookRunner(AlbumListFinal.fb);

			// When photoUpload is 1, the map photo upload starts before the feed post. Both run
			// asynchronously.
			if (photoUpload == 1) {
				upLoadFbPhoto();
				publishStory();
			} else {
				publishStory();
			}
		} else {
			AlbumListFinal.fb
					.authorize(
							AddLogBookActivity.this,
							new String[] { "user_photos", "user_videos",
									"publish_stream", "offline_access",
									"user_checkins", "friends_checkins",
									"manage_pages" },

							new Facebook.DialogListener() {
								@Override
								public void onFacebookError(FacebookError e) {
								}

								@Override
								public void onError(DialogError e) {
								}

								@Override
								public void onComplete(Bundle values) {
									mAsyncRunner = new AsyncFacebookRunner(
											AlbumListFinal.fb);

									if (photoUpload == 1) {
										upLoadFbPhoto();
										publishStory();
									} else {
										publishStory();
									}
								}

								@Override
								public void onCancel() {

								}

							});
		}

	}

	/**
	 * Posts a summary of the dive to the user's feed when a session exists. The "shope" preference
	 * picks between the with-shop and without-shop wording. The "rate" preference adds the average
	 * from getRating.
	 */
	private void publishStory() {
		Session session = AlbumListFinal.fb.getSession();
		if (session != null) {
			Bundle postParams = new Bundle();
			postParams.putString("caption", edtShopName.getText().toString());

			String comment = "";
			String rate = SharedPreferenceUtil.getString("rate", "");
			if (!SharedPreferenceUtil.getString("shope", "").equalsIgnoreCase(
					"yes")) {
				comment = SharedPreferenceUtil.getString("firstname", "") + " "
						+ SharedPreferenceUtil.getString("lastname", "")
						+ " went diving on the " + date + ". "
						+ System.getProperty("line.separator");
			} else {
				comment = SharedPreferenceUtil.getString("firstname", "") + " "
						+ SharedPreferenceUtil.getString("lastname", "")
						+ " went diving with "
						+ edtShopName.getText().toString() + "on the " + date
						+ ". " + System.getProperty("line.separator");
			}
			comment = comment + " The visibility was "
					+ edtVisibility.getText().toString() + ". "
					+ System.getProperty("line.separator") + "The max depth was "
					+ edtDepth.getText().toString() + "m. "
					+ System.getProperty("line.separator") + " Comments: "
					+ edtComment.getText().toString()
					+ System.getProperty("line.separator");
			// A rate of "yes" was set in showPopup. It adds a line such as "Dive Experience
			// Rating: 8.0" for six bars of 8, 8, 6, 10, 10 and 6, which sum to 48 and average 8.0.
			if (rate.equalsIgnoreCase("yes")) {
				comment = comment + " Dive Experience Rating: "
						+ getRating()
						+ System.getProperty("line.separator");
			}
			comment = comment
					+ "Click the link below for your FREE download:"
					+ System.getProperty("line.separator")
					+ "iPhone: http://tinyurl.com/d7zqbr7 \nAndroid: http://tinyurl.com/ahjoo5g";
			postParams.putString("message", comment);
			postParams.putString("link",
					"https://play.google.com/store/apps/details?id=com.zaltedor.android.diveflag");
			postParams
					.putString("picture",
							"http://a3.mzstatic.com/us/r1000/111/Purple2/v4/1d/7e/bf/1d7ebfcd-501d-5c52-6b2a-b91098c138d0/mzl.kbqurupt.175x175-75.jpg");

			// The id is read only so that a parse failure gets logged. A request error is shown to
			// the user as a toast.
			Request.Callback callback = new Request.Callback() {
				public void onCompleted(Response response) {
					// A failed request has no graph object, only the error below.
					JSONObject graphResponse = response.getGraphObject() == null ? new JSONObject()
							: response.getGraphObject().getInnerJSONObject();
					try {
						graphResponse.getString("id");
					} catch (JSONException e) {
						Log.i("JsonError", "JSON error " + e.getMessage());
					}
					FacebookRequestError error = response.getError();
					if (error != null) {
						Toast.makeText(AddLogBookActivity.this.context,
								error.getErrorMessage(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			};

			Request request = new Request(session, "me/feed", postParams,
					HttpMethod.POST, callback);

			// RequestAsyncTask runs the Graph request off the UI thread and calls back when it
			// completes.
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 10) {
			// location_id must be a decimal integer string, otherwise Integer.parseInt throws
			// NumberFormatException.
			locationID = Integer.parseInt(data.getStringExtra("location_id"));
			btnSelectDiveSite.setText(data.getStringExtra("name"));
		} else if (requestCode == 100) {

			if (resultCode == 101) {
				// The shop's name and id are taken only when the chosen business has a real id, not "0".
				if (!data.getStringExtra("businessId").equalsIgnoreCase("0")) {
					edtShopName.setText(data.getStringExtra("shopName"));
					// Writes the chosen id back into this activity's own intent. sendRequest, the
					// rating post and onResponse all read businessId from there.
					getIntent().putExtra("businessId", data.getStringExtra("businessId"));
				}
			} else {
				AlbumListFinal.fb.authorizeCallback(requestCode, resultCode,
						data);
			}
		} else if (requestCode == 102) {

			if (resultCode == 103) {

				friendId = data.getStringExtra("taggedfriendlist").replace("[",
						"");

			}

			else {
				AlbumListFinal.fb.authorizeCallback(requestCode, resultCode,
						data);
			}
		} else {
			AlbumListFinal.fb.authorizeCallback(requestCode, resultCode, data);
		}
	}

	/**
	 * Averages the six doubled ratings, counting any bar left untouched as 0. For example, 8 and 6
	 * with four zeros gives 14 / 6, about 2.33.
	 */
	private float getRating() {
		float rat = (ratingBar_equip1 + ratingBar_friend1
				+ ratingBar_Professional1 + ratingBar_price1 + rating_dive1 + ratingBar_safty1) / 6;
		return rat;
	}

	/**
	 * Asks the map for a snapshot, which arrives asynchronously. Each snapshot overwrites
	 * mapImage1.png in external storage, and the quality 90 is ignored for PNG. Only the first
	 * snapshot since the last showImageMapPopUp closes the map popup and opens the drawing popup.
	 */
	private void capture_screen() {
		SnapshotReadyCallback callback = new SnapshotReadyCallback() {
			Bitmap bitmap;

			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				bitmap = snapshot;
				try {
					count = count + 1;
					FileOutputStream out = new FileOutputStream(
							Environment.getExternalStorageDirectory()
									+ "/mapImage1" + ".png");
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					if (count == 1) {
						popUp.dismiss();
						showImageMapPopUp();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mapView.snapshot(callback);
	}

	@SuppressLint("CutPasteId")
	protected void showImageMapPopUp() {
		// Resetting count lets the next capture open the drawing popup again.
		count = 0;
		Bitmap bitmap = null;
		try {

			if (new File(Environment.getExternalStorageDirectory()
					+ "/mapImage1" + ".png").exists()) {
				bitmap = BitmapFactory.decodeStream(new FileInputStream(
						new File(Environment.getExternalStorageDirectory()
								+ "/mapImage1" + ".png")));
			} else {
				return;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// copy with true returns a mutable bitmap, which is the one handed to TestView.
		Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		popUp = new Dialog(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		popupView = (LinearLayout) inflater.inflate(R.layout.layout_map_draw,
				null);
		screen = popupView.findViewById(R.id.lnrMap);
		Button btnSave = (Button) popupView.findViewById(R.id.btnSave);
		Button btnClear = (Button) popupView.findViewById(R.id.btnClear);
		RelativeLayout lnrLayout = (RelativeLayout) popupView
				.findViewById(R.id.lnrMap);

		lnrLayout.addView(new TestView(context, mutableBitmap));
		window = popUp.getWindow();
		window.setBackgroundDrawableResource(R.drawable.black_transperent_for_rating_patch);
		window.setContentView(popupView);
		window.setGravity(Gravity.CENTER);
		// Save and Clear are routed to this activity's onClick, under the btnSave and btnClear
		// cases.
		btnClear.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		popUp.show();
	}

	/**
	 * Replaces captured_Bitmap.png with the drawn map. It also stores a Base64 PNG of the same
	 * bitmap in image_str for the logbook post. The popup is dismissed only if every step
	 * succeeds.
	 */
	protected void saveImage(Bitmap bmScreen) {
		File saved_image_file = new File(
				Environment.getExternalStorageDirectory() + "/"
						+ "captured_Bitmap" + ".png");
		/*
		 * if a file named captured_Bitmap is already present there then
		 * delete it
		 */

		if (saved_image_file.exists())
			saved_image_file.delete();

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(saved_image_file);
			bmScreen.compress(Bitmap.CompressFormat.PNG, 100, out);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so quality 10 gives the same pixels as the file written with
			// quality 100.
			bmScreen.compress(Bitmap.CompressFormat.PNG, 10, stream);

			byte[] byte_arr = stream.toByteArray();
			image_str = Base64.encodeBytes(byte_arr);
			out.flush();
			out.close();
			popUp.dismiss();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Reads captured_Bitmap.png written by saveImage, encodes it as PNG bytes and posts it to
	 * me/photos through mAsyncRunner. mAsyncRunner must already be set by facebook_login. The
	 * spinner is shown after the request starts, and photoRequestListener receives it.
	 */
	private void upLoadFbPhoto() {

		Bundle photoParams = new Bundle();
		photoParams.putString("caption", "My Dive Map");
		photoParams.putString("description", "DiveFlagApp");
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root.getAbsolutePath());
		System.out.println("Path : " + dir.toString());
		File tmpFile = new File(dir, "/captured_Bitmap.png");
		String imageInSD = tmpFile.getPath();
		Bitmap bmp = BitmapFactory.decodeFile(imageInSD);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();

		photoParams.putByteArray("photo", byteArray);

		progress = new ProgressDialog(context);
		mAsyncRunner.request("me/photos", photoParams, "POST",
				new photoRequestListener(context, progress), null);
		progress.setCancelable(false);
		progress.setMessage(" Loading...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progress != null) {
			progress.dismiss();
		}
		stopProgress();
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

		LatLng lt = marker.getPosition();
		location.setLatitude(lt.latitude);
		location.setLongitude(lt.longitude);
		txtLatitude.setText("Latitude : " + lt.latitude);
		txtLongituude.setText("Longitude : " + lt.longitude);

	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
	}

	@Override
	public void onLocationResponse(Location location) {
		if (location != null) {
			this.location = location;
		}

	}
}
