/*
 * Lets a signed-in user edit the second page of their profile and sends it to the server. User
 * type and gender lists are built locally; certification levels, countries and cities come from
 * requests that each run on a new thread and answer through onResponse with an action code (1
 * levels, 2 profile update, 3 image upload, 4 cities, 5 countries, 6 password change). Selecting
 * the stored country fires the country listener, which requests its cities and then selects the
 * stored city. Submit validates the form and sends it, a successful reply is copied into
 * SharedPreferenceUtil, and a chosen photo is uploaded at once.
 */
package com.zaltedor.android.scubadive.editprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.facebookImages.User_fb_imagesActivity;
import com.zaltedor.android.glide.Glide;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpPostRequest;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.Base64;
import com.zaltedor.android.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileNextActivity extends BaseActivity implements
		HttpCallback {

	/**
	 * Request codes passed to startActivityForResult in getPhoto and matched in onActivityResult
	 * to tell a gallery pick from a camera shot.
	 */
	private static final int SELECT_PICTURE = 100;
	private static final int REQUEST_CAMERA = 200;
	private Spinner spnUser, spnGender, spnCity, spnCountry;
	private SimpleAdapter userAdapter, ganderAdapter;
	private Spinner spnLavel;
	private Button btnDate_FirstDive;
	private EditText edtLincese;
	private CheckBox chk_Location;
	private SimpleAdapter lavelCertificationAdapter;
	private Button btnSubmit, btnBackEditProfileNext;
	private LinearLayout layout;

	/**
	 * Last dates formatted by updateDate and updateDateOFBirth as day-month-year text; the
	 * buttons' text, not these fields, is what gets submitted.
	 */
	private StringBuilder first_diver_date, dob;
	/**
	 * Shared by both date pickers: getDate seeds them with today, onCreateDialog reads them as the
	 * starting date, and either date listener overwrites them with the picked date.
	 */
	private int year, month, day;
	private LayoutInflater inflater;
	private Button btnDate_of_birth;
	private ImageView imageView;

	/**
	 * Request parameters shared by the city, profile update, image upload and password requests;
	 * each of those methods either clears or replaces this map before filling it.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Each spinner list holds a placeholder row at index 0, so a spinner's selected position
	 * indexes its list directly and position 0 means nothing was chosen.
	 */
	private ArrayList<HashMap<String, String>> genderList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> levelCertificetionList = new ArrayList<HashMap<String, String>>();

	/**
	 * Dialog ids for showDialog; onCreateDialog switches on them to pick which date listener the
	 * new DatePickerDialog reports to.
	 */
	private final int DATE_DIALOG_ID_FOR_FIRST_DIVER = 1;
	private final int DATE_DIALOG_ID_FOR_DOB = 2;
	private String selectedImagePath = "";
	private ImageView btnFbAlbum;
	private ArrayList<HashMap<String, String>> countryList = new ArrayList<HashMap<String, String>>();
	/**
	 * Root of the inflated content, used to look up btnFbAlbum.
	 */
	View view;
	private SimpleAdapter countryAdapter;
	private SimpleAdapter cityAdapter;
	private ArrayList<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the form into the base screen's middle area; init, setListener and the requests
		// all need the views to exist, so this order must hold.
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_registration_next,
				getMiddleContent());
		visibilityANDsetText();
		init();
		setListener();
		// The level (action 1) and country (action 5) lists load only when online; offline the
		// level and country spinners stay without adapters.
		if (NetworkUtil.isOnline(this)) {
			sendRequest();
			sendRequestForCountry();
		} else
			showToast(getString(R.string.internet_not_available));
		// Posted through handler, so setAdd runs after onCreate returns.
		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});

	}

	/**
	 * Fetches the country list; its reply arrives in onResponse as action 5, which rebuilds
	 * countryList from scratch.
	 */
	private void sendRequestForCountry() {
		countryList.clear();
		showProgress(getString(R.string.loading));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getCountryList", null, 5, this);
		new Thread(request).start();
	}

	/**
	 * Requires a loaded countryList and a country selected; the selected row's countryId goes out
	 * as the only parameter and the reply comes back as action 4.
	 */
	private void sendRequestForCity() {
		cityList.clear();
		showProgress(getString(R.string.loading));
		params.clear();
		params.put("countryId",
				countryList.get(spnCountry.getSelectedItemPosition()).get(
						"countryId"));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getCityFromCountryCode", params, 4, this);
		new Thread(request).start();
	}

	/**
	 * Fetches all certification levels with no parameters; the reply is handled as action 1.
	 */
	private void sendRequest() {
		showProgress(getString(R.string.loading));
		HttpPostRequest request = new HttpPostRequest(getString(R.string.baseurl)+ "/getAllCertificationLevel",null, 1, this);
		new Thread(request).start();

	}

	private void visibilityANDsetText() {

		setTopModuleName("EDIT PROFILE");

		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setLocationButtonVisibility(false);
	}

	/**
	 * Binds the views, fills the local spinners, then restores stored values; setData must run
	 * before setUserCurrentData because the latter selects positions in the adapters setData
	 * installs.
	 */
	private void init() {

		edtLincese = (EditText) findViewById(R.id.edtLicense);
		spnCity = (Spinner) findViewById(R.id.edtcity);
		spnCountry = (Spinner) findViewById(R.id.edtCountry);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnBackEditProfileNext = (Button) findViewById(R.id.btnBackMyProfileNextPage);
		// The back button is hidden, so its click case in onClick is only reached if the layout
		// shows it.
		btnBackEditProfileNext.setVisibility(View.GONE);
		btnSubmit.setText("Submit");
		// Weight 0 and 150-pixel side margins make the submit button span the width minus the
		// margins, with its text centred.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
		lp.setMargins(150, 0, 150, 0);
		btnSubmit.setLayoutParams(lp);
		btnSubmit.setGravity(Gravity.CENTER);

		btnDate_FirstDive = (Button) findViewById(R.id.spnDate_first_dive);

		spnLavel = (Spinner) findViewById(R.id.spnLavel);
		btnDate_of_birth = (Button) findViewById(R.id.spnDate_of_Birth);
		spnUser = (Spinner) findViewById(R.id.spnBusiness);
		spnGender = (Spinner) findViewById(R.id.spnGender);
		imageView = (ImageView) findViewById(R.id.img_upload);
		imageView.setImageResource(R.drawable.myprofile_icon_down);
		btnFbAlbum = (ImageView) view.findViewById(R.id.btnFbAlbum);
		chk_Location = (CheckBox) findViewById(R.id.chk_current_Location);

		layout = (LinearLayout) findViewById(R.id.ll_chk_termcondition);

		// User type is shown but cannot be changed here; its value comes from the stored usertype.
		spnUser.setEnabled(false);
		spnUser.setClickable(false);

		setData();
		setUserCurrentData();
		getDate();

		spnCountry
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Position 0 is the placeholder country, so cities are only requested for
						// a real choice; selecting the stored country after it loads also lands
						// here.
						if (spnCountry.getSelectedItemPosition() >= 1) {
							sendRequestForCity();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Warns when a city is selected while no country is, which also happens when an
				// adapter is set on spnCity before a country is picked.
				if (spnCountry.getSelectedItemPosition() < 1) {
					showToast("Please Enter must select your country name");
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * Posted through handler so it runs after init returns; it fills the form from values stored
	 * by an earlier profile load or update.
	 */
	private void setUserCurrentData() {

		handler.post(new Runnable() {

			@Override
			public void run() {
				
				edtLincese.setText(SharedPreferenceUtil.getString("licensenumber", ""));
				btnDate_FirstDive.setText(SharedPreferenceUtil.getString("firstactivitydate", ""));
				btnDate_of_birth.setText(SharedPreferenceUtil.getString("dob", ""));
				// The stored gender and usertype must be numeric strings; adding 1 skips the
				// placeholder row, so a stored "1" selects position 2 (Female, or Business) and
				// "0" selects position 1 (Male, or Diver).
				spnGender.setSelection(Integer.parseInt(SharedPreferenceUtil.getString("gender", "")) + 1);
				spnUser.setSelection(Integer.parseInt(SharedPreferenceUtil.getString("usertype", "")) + 1);

				// The image URL is the configured profile image base plus "/" plus the stored file
				// name.
				Glide.load(getString(R.string.profile_imgurl) + "/" + SharedPreferenceUtil.getString("profile_image", "")).into(imageView);
			}
		});

	}

	private void setListener() {
		// Every click goes to onClick, which dispatches on the view id.
		btnSubmit.setOnClickListener(this);
		btnBackEditProfileNext.setOnClickListener(this);
		imageView.setOnClickListener(this);
		btnFbAlbum.setOnClickListener(this);

		// The date buttons get touch and key listeners instead of click listeners so a tap or the
		// D-pad centre key opens the matching date picker.
		btnDate_FirstDive.setOnTouchListener(Spinner_OnTouch);
		btnDate_FirstDive.setOnKeyListener(Spinner_OnKey);

		btnDate_of_birth.setOnTouchListener(Spinner_OnTouchForDOB);
		btnDate_of_birth.setOnKeyListener(Spinner_OnKeyForDOB);
		imageView.setOnClickListener(this);

	}

	/**
	 * Consumes every touch event by returning true, so the button gets no normal click handling;
	 * the dialog opens only when the finger lifts.
	 */
	View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP) {
				showDialog(DATE_DIALOG_ID_FOR_FIRST_DIVER);
			}

			return true;
		}
	};

	/**
	 * Opens the picker for the D-pad centre key only; any other key returns false and keeps its
	 * default handling.
	 */
	View.OnKeyListener Spinner_OnKey = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

				showDialog(DATE_DIALOG_ID_FOR_FIRST_DIVER);
				return true;
			}
			return false;
		}
	};

	View.OnTouchListener Spinner_OnTouchForDOB = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP) {
				showDialog(DATE_DIALOG_ID_FOR_DOB);
			}

			return true;
		}
	};

	View.OnKeyListener Spinner_OnKeyForDOB = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

				showDialog(DATE_DIALOG_ID_FOR_DOB);
				return true;
			}
			return false;
		}
	};

	/**
	 * Stores the picked date in the shared year, month and day fields and shows it on the first
	 * dive button.
	 */
	private DatePickerDialog.OnDateSetListener dateListenerForDiver = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int yr, int monthOfYear,
				int dayOfMonth) {
			year = yr;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();
		}
	};
	/**
	 * Same as dateListenerForDiver but writes the result to the date of birth button.
	 */
	private DatePickerDialog.OnDateSetListener dateListenerForDob = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int yr, int monthOfYear,
				int dayOfMonth) {
			year = yr;
			month = monthOfYear;
			day = dayOfMonth;
			updateDateOFBirth();
		}
	};

	/**
	 * Called by the Activity's managed dialogs on the first showDialog for an id, after which that
	 * dialog is reused, so the start date is year, month and day at that moment; an unknown id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dialog = null;

		switch (id) {
		case DATE_DIALOG_ID_FOR_FIRST_DIVER:
			dialog = new DatePickerDialog(this, dateListenerForDiver, year,
					month, day);
			break;

		case DATE_DIALOG_ID_FOR_DOB:
			dialog = new DatePickerDialog(this, dateListenerForDob, year,
					month, day);
			break;
		}
		return dialog;

	}

	/**
	 * Seeds the picker start date with today's date from the default Calendar.
	 */
	private void getDate() {
		final Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onClick(View view) {
		// Lets BaseActivity handle its own buttons before this screen's ids are matched.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btnSubmit:
			// Submit requires a connection and a passing Validate before the profile update is
			// sent.
			if (NetworkUtil.isOnline(this)) {
				if (Validate())
					sendRequestForUpdate();

			} else
				showToast(getString(R.string.internet_not_available));
			break;
		case R.id.btnFbAlbum:
			Intent intent = new Intent(this, User_fb_imagesActivity.class);
			startActivity(intent);
			break;
		case R.id.img_upload:
			getPhoto();

			break;
		case R.id.btnBackMyProfileNextPage:
			// Returns to the first profile page and closes this one.
			startActivity(new Intent(this, EditProfileActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	// let the user pick an image from the device or take a new one with the camera
	private void getPhoto() {
		// Option 0 opens any app that can return an image and option 1 opens the camera; the
		// results come back through onActivityResult.
		final CharSequence[] items = { "Select Image From Device",
				"Take New Image With camera" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Your Option");

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent,
							"Select Picture"), SELECT_PICTURE);
				} else if (item == 1) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, REQUEST_CAMERA);
				}

			}

		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		System.out.println("On Activity Result " + resultCode
				+ Integer.toString(requestCode));
		// A cancelled or failed pick returns without changing the image or uploading.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				Uri selectedImageUri = data.getData();
				// If no file path can be resolved, getImageBitmap gets null, fails inside its try
				// block and returns null, so nothing is shown or uploaded.
				selectedImagePath = getPath(selectedImageUri, this);
				showToast("Loading...");
				Bitmap bmp = getImageBitmap(selectedImagePath);
				if (bmp != null) {
					imageView.setImageBitmap(bmp);
					uploadImage(bmp);
				}
			}
			if (requestCode == REQUEST_CAMERA) {
				// Without an output file, the camera app returns a small bitmap in the "data"
				// extra, and that is what gets shown and uploaded.
				Bitmap mPicture = (Bitmap) data.getExtras().get("data");
				imageView.setImageBitmap(mPicture);
				uploadImage(mPicture);
			}

		}

	}

	// Resolve a content Uri to its file path
	private String getPath(Uri uri, Activity activity) {
		// Asks the content provider for the file path column of the picked item and reads it from
		// the first row.
		String[] projection = { MediaColumns.DATA };
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		// A provider may give no cursor, or no file path column; then there is no path.
		if (cursor == null || cursor.getColumnIndex(MediaColumns.DATA) < 0) {
			return null;
		}
		int column_index = cursor
				.getColumnIndexOrThrow(MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	// Decode the image file at the given path into a Bitmap
	private Bitmap getImageBitmap(String path) {
		Bitmap mbit = null;
		try {
			InputStream in = new FileInputStream(path);
			BufferedInputStream bin = new BufferedInputStream(in, 8);
			mbit = BitmapFactory.decodeStream(bin);
			if (in != null)
				in.close();
			if (bin != null)
				bin.close();

		} catch (Exception e) {
			System.out.println("error in fetching image..." + e);
		}
		return mbit;
	}

	/**
	 * Encodes the bitmap as PNG, which is lossless, so the quality value 10 has no effect, then
	 * sends the bytes as a Base64 string.
	 */
	private void uploadImage(Bitmap bmp) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 10, stream);

		byte[] byte_arr = stream.toByteArray();
		if (NetworkUtil.isOnline(this))
			sendRequestupdateProfile(Base64.encodeBytes(byte_arr));
		else
			showToast(getString(R.string.internet_not_available));
	}

	/**
	 * Replaces params with a new map holding only the user id, session id and image; the reply
	 * comes back as action 3.
	 */
	private void sendRequestupdateProfile(String imageData) {
		showProgress(getString(R.string.loading));
		params = new HashMap<String, String>();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("image", imageData);

		HttpPostRequest request = new HttpPostRequest(getString(R.string.baseurl)+ "/updateProfile",params, 3, this);
		new Thread(request).start();

	}

	private void updateDate() {
		// Calendar months start at 0, so 1 is added: day 9 with monthOfYear 0 becomes text
		// starting "9-1-".
		first_diver_date = new StringBuilder().append(day).append('-')
				.append(month + 1).append('-').append(year);

		btnDate_FirstDive.setText(first_diver_date);
	}

	private void updateDateOFBirth() {
		dob = new StringBuilder().append(day).append('-').append(month + 1)
				.append('-').append(year);
		Log.e("dob", "" + dob);
		btnDate_of_birth.setText(dob);
	}

	/**
	 * Builds the full update from three sources: the launching intent's extras from the first
	 * page, stored credentials and ids, and this screen's views; the reply is handled as action 2.
	 */
	private void sendRequestForUpdate() {
		params.clear();
		showProgress(getString(R.string.loading));
		params.put("email", getIntent().getStringExtra("email"));
		params.put("firstname", getIntent().getStringExtra("firstname"));
		params.put("lastname", getIntent().getStringExtra("lastname"));
		params.put("aboutme", getIntent().getStringExtra("aboutme"));

		params.put("username", SharedPreferenceUtil.getString("username", ""));
		params.put("password", SharedPreferenceUtil.getString("password", ""));
		params.put("firstactivitydate", btnDate_FirstDive.getText().toString());
		// Levels send their certification_id, while user type sends both its label
		// (activitypreference) and user_id (usertype): position 2 gives "Business" and "1".
		params.put("experiencelevel",
				levelCertificetionList.get(
						spnLavel.getSelectedItemPosition())
						.get("certification_id"));
		params.put("activitypreference", userList.get(
				spnUser.getSelectedItemPosition()).get("user_type"));
		params.put("wanttoreceiveemail",
				getIntent().getStringExtra("receiveremail"));
		params.put("usertype", userList.get(spnUser.getSelectedItemPosition())
				.get("user_id"));
		params.put("licensenumber", edtLincese.getText().toString());
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("usertype", userList.get(spnUser.getSelectedItemPosition())
				.get("user_id"));
		// Identifies the device by its Android ID.
		params.put("udid", Settings.System.getString(super.getContentResolver(), Settings.System.ANDROID_ID));
		params.put("gender", genderList.get(spnGender.getSelectedItemPosition()).get("gender_id"));
		// With the location box ticked, coordinates replace city and country; getGPS gives 0,0
		// when no location is known, which is sent as "0.0".
		if (chk_Location.isChecked()) {
			double[] latlong = getGPS();
			params.put("lat", new StringBuilder().append(latlong[0]).toString());
			params.put("long", new StringBuilder().append(latlong[1]).toString());
		} else {
			// City and country are sent by name, not id, taken from the rows at the spinners'
			// selected positions.
			params.put("city", cityList.get(spnCity.getSelectedItemPosition())
					.get("cityName"));
			params.put("country", countryList.get(
					spnCountry.getSelectedItemPosition()).get("countryName"));

		}
		params.put("dob", btnDate_of_birth.getText().toString());
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/updateProfile", params, 2, this);
		new Thread(request).start();

	}

	/**
	 * function to get GPS coordinates
	 */
	private double[] getGPS() {
		// Only enabled providers are asked, each for its cached last location; no new fix is
		// requested.
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);

		/*
		 * Loop over the providers backwards, and if you get a location,
		 * then break out the loop
		 */
		Location l = null;

		for (int i = providers.size() - 1; i >= 0; i--) {
			l = lm.getLastKnownLocation(providers.get(i));
			if (l != null)
				break;
		}

		// Both entries stay 0.0 when no provider has a last location.
		double[] gps = new double[2];
		if (l != null) {
			gps[0] = l.getLatitude();
			gps[1] = l.getLongitude();
		}
		return gps;
	}

	/**
	 * Checks run in order and stop at the first failure, showing a toast; spinner position 0 is
	 * the placeholder in each list.
	 */
	private boolean Validate() {
		if (spnCity.getSelectedItemPosition() < 1) {
			showToast("Please Enter your City");
			return false;
		}
		if (spnCountry.getSelectedItemPosition() < 1) {
			showToast("Please Enter Country");
			return false;
		}
		// An empty license passes at once if the selected level's label contains "N/A", which also
		// skips the level, gender and date checks below.
		if (edtLincese.getText().toString().length() < 1) {
			if (levelCertificetionList.get(spnLavel.getSelectedItemPosition())
					.get("certification_level").contains("N/A")) {
				return true;
			}
			showToast("Please Enter your License");
			return false;
		}

		if (spnLavel.getSelectedItemPosition() == 0) {
			showToast("Please Select your Lavel of Certification");
			return false;
		} else if (spnGender.getSelectedItemPosition() == 0) {
			showToast("Please Select your Gender");
			return false;
		}
		// The date buttons fail while they still show their placeholder text.
		if (btnDate_FirstDive.getText().toString()
				.contains("Date of first Diver")) {
			showToast("Please Select your Date of first Diver");
			return false;
		}
		if (btnDate_of_birth.getText().toString().contains("Date of Birth")) {
			showToast("Please Select your Date of Birth");
			return false;
		}

		return true;
	}

	@Override
	public void onResponse(final String response, int action) {
		if (response != null) {
			Log.e("response", response);
			// For the update reply, JSON is parsed on the calling thread and all view and
			// preference work is posted through handler.
			if (action == 2) {

				try {
					final JSONObject jsonObject = new JSONObject(response);
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								stopProgress();
								if (jsonObject.getInt("status") == 1) {
									stopProgress();
									showToast("Update Profile Succefully.");
									// Compares the password passed in the intent with the stored
									// one and starts a password change (action 6) when they
									// differ; it runs before the new sessionId below is stored, so
									// it sends the old one.
									if (!getIntent().getStringExtra("password").equals(SharedPreferenceUtil.getString("password", ""))) {
										sendRequestForChangePassword();
									}
									// Copies the returned profile into preferences; username comes
									// from the intent instead of the reply, and the certification
									// id comes from the level spinner's selection, as an int.
									JSONObject profile = jsonObject
											.getJSONObject("message");
									SharedPreferenceUtil.putValue("id",
											profile.getString("id"));
									SharedPreferenceUtil
											.putValue(
													"firstname",
													profile
															.getString("firstname"));
									SharedPreferenceUtil
											.putValue(
													"lastname",
													profile
															.getString("lastname"));
									SharedPreferenceUtil.putValue("usertype",
											profile.getString("usertype"));
									SharedPreferenceUtil.putValue("verified",
											profile.getString("verified"));
									SharedPreferenceUtil.putValue("email",
											profile.getString("email"));
									SharedPreferenceUtil.putValue("username",
											getIntent().getStringExtra("username"));

									SharedPreferenceUtil.putValue(
											"profile_image",
											profile
													.getString("profile_image"));
									SharedPreferenceUtil.putValue("dob",
											profile.getString("dob"));
									SharedPreferenceUtil.putValue("gender",
											profile.getString("gender"));
									SharedPreferenceUtil.putValue("city",
											profile.getString("city"));
									SharedPreferenceUtil.putValue("country",
											profile.getString("country"));
									SharedPreferenceUtil.putValue(
											"firstactivitydate",
											profile
													.getString("firstactivitydate"));
									SharedPreferenceUtil.putValue(
											"experiencelevel",
											profile
													.getString("experiencelevel"));
									SharedPreferenceUtil
											.putValue(
													"wanttoreceiveemail",
													profile
															.getString("wanttoreceiveemail"));
									SharedPreferenceUtil
											.putValue("licensenumber",
													profile.getString("licensenumber"));
									SharedPreferenceUtil.putValue("location",
											profile.getString("location"));
									SharedPreferenceUtil.putValue("sessionId",
											profile.getString("sessionId"));
									SharedPreferenceUtil.putValue("loginstatus",
											profile.getString("status"));
									SharedPreferenceUtil.putValue(
											"certification_id",
											Integer.parseInt(levelCertificetionList
													.get(spnLavel.getSelectedItemPosition())
													.get("certification_id")));
									SharedPreferenceUtil.save();

								} else {
									handler.post(new Runnable() {

										@Override
										public void run() {
											try {
												stopProgress();
												showToast(jsonObject
														.getString("message"));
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
					});
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			} else if (action == 1) {
				// A placeholder level with id -1 goes first so spinner positions index the list;
				// the list is not cleared, so each level reply adds rows.
				HashMap<String, String> data;
				data = new HashMap<String, String>();
				data.put("certification_id","-1");
				data.put("certification_level","Select Level of Certification");
				levelCertificetionList.add(data);
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("certification_id",
									jObject.getString("certification_id"));
							data.put("certification_level",
									jObject.getString("certification_level"));
							levelCertificetionList.add(data);
						}

						lavelCertificationAdapter = new SimpleAdapter(this,
								levelCertificetionList,
								R.layout.listitem_spinner, new String[]{ "certification_level" },new int[]
										{ R.id.txt_title });
						
						// Sets the adapter, then selects the stored level; selection is
						// certification_id + 1, so id "3" selects position 4, and since the loop
						// never breaks, a later match overrides an earlier one.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								stopProgress();
								spnLavel.setAdapter(lavelCertificationAdapter);
								for(int i=0;i<levelCertificetionList.size();i++)
								{
									// With a stored experiencelevel_id of "-1", rows are matched
									// by their label appearing inside the stored experiencelevel
									// text.
									if(SharedPreferenceUtil.getString("experiencelevel_id", "").equalsIgnoreCase("-1")
											&& SharedPreferenceUtil.getString("experiencelevel", "").contains(levelCertificetionList.get(i).get("certification_level"))) 
									{
										Log.e("level",levelCertificetionList.get(i).get("certification_level").toString());
										Log.e("id",levelCertificetionList.get(i).get("certification_id").toString());
										int selection=(Integer.valueOf(levelCertificetionList.get(i).get("certification_id")));
										spnLavel.setSelection(selection+1);
									}
									// With an experiencelevel_id containing "1", rows are matched
									// by their id appearing inside the stored experiencelevel, so
									// a stored "12" matches rows "1" and "2" and the later one
									// wins.
									if(SharedPreferenceUtil.getString("experiencelevel_id", "").contains("1"))
										
								{
								     				Log.e("==========", SharedPreferenceUtil.getString("experiencelevel", ""));
								    				Log.e("",levelCertificetionList.get(i).get("certification_id"));
								    				
									if(SharedPreferenceUtil.getString("experiencelevel", "").contains(levelCertificetionList.get(i).get("certification_id"))) 
									{
										Log.e("level",levelCertificetionList.get(i).get("certification_level").toString());
										Log.e("id",levelCertificetionList.get(i).get("certification_id").toString());
										int selection=(Integer.valueOf(levelCertificetionList.get(i).get("certification_id")));
										spnLavel.setSelection(selection+1);
									}
								}
								}
							}
						});
						
					} else {
						// If levels cannot be loaded the message is read but not shown, and the
						// screen closes.
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									jsonObject.getString("message");
									finish();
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
				// For the image upload reply, only the returned profile_image name is stored, so
				// the next load of the profile shows the new picture; a failure shows the server's
				// message.
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						final JSONObject profile = jsonObject
								.getJSONObject("message");
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									Log.e("profile_image",
											profile.getString("profile_image"));	
									SharedPreferenceUtil.putValue("profile_image",
													profile.getString("profile_image"));
									SharedPreferenceUtil.save();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} else {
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
			} else if (action == 4) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						// Rebuilds the city list with a placeholder at index 0 holding cityId "0".
						cityList.clear();
						HashMap<String, String> data;
						data = new HashMap<String, String>();
						data.put("cityId", "0");
						data.put("cityName", "Select Your City");
						cityList.add(data);
						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("cityId", jObject.getString("cityId"));
							data.put("cityName", jObject.getString("cityName"));
							cityList.add(data);
						}

						cityAdapter = new SimpleAdapter(this, cityList,
								R.layout.listitem_spinner, new String[] { "cityName" },
								new int[] { R.id.txt_title });
						
						// Selects the first city whose name matches the stored city, ignoring
						// case; with no match, position 0 stays selected.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								stopProgress();
								spnCity.setAdapter(cityAdapter);
								int city = 0;
								for(int i=0;i<cityList.size();i++)
								{
											if(cityList.get(i).get("cityName").equalsIgnoreCase(SharedPreferenceUtil.getString("city", "")))
											{
														city = i;
														Log.e("",""+Integer.parseInt(cityList.get(i).get("cityId")));
														break;
											}
								}
								spnCity.setSelection(city);
							}
						});
					} else {
						// When the server returns no cities, the spinner is given an empty list so
						// cities of a previous country cannot be chosen.
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									Log.e("",jsonObject.getString("message"));
									stopProgress();
									cityList.clear();
									cityAdapter = new SimpleAdapter(
											EditProfileNextActivity.this, cityList,
											R.layout.listitem_spinner,
											new String[] { "cityName" },
											new int[] { R.id.txt_title });
									spnCity.setAdapter(cityAdapter);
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
			} else if (action == 5) {
				// The country list is rebuilt with a placeholder row holding countryId "0" before
				// parsing, so index 0 is never a real country.
				countryList.clear();
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("countryId", "0");
				data.put("countryName", "Select your country");
				countryList.add(data);
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							data = new HashMap<String, String>();
							data.put("countryId", jObject.getString("countryId"));
							// Country names go through Html.fromHtml so HTML entities in them show
							// as plain characters.
							data.put("countryName",
									Html.fromHtml(
											jObject.getString("countryName"))
											.toString());
							countryList.add(data);
						}
						countryAdapter = new SimpleAdapter(this, countryList,
								R.layout.listitem_spinner,
								new String[] { "countryName" },
								new int[] { R.id.txt_title });
						// Two posts run in order on the handler: the adapter is set first, then
						// the stored country is selected.
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								spnCountry.setAdapter(countryAdapter);
							}
						});
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								int countryid=0;
								for(int i=0;i<countryList.size();i++)
								{
											// A name match sets countryid and breaks whether or
											// not business_country is stored, since both branches
											// do the same; a selection of 1 or more fires the
											// country listener, which requests cities.
											if(countryList.get(i).get("countryName").equalsIgnoreCase(SharedPreferenceUtil.getString("country", "")))
											{
														
														
														if	(SharedPreferenceUtil.getString("business_country", "").toString().length()<1)
														{
															
															
														    countryid=i;
														
														
														Log.e("",""+Integer.parseInt(countryList.get(i).get("countryId")));
													break;
														}
														else
														{
															countryid=i;
															
															
															Log.e("",""+Integer.parseInt(countryList.get(i).get("countryId")));
															
															break;
														}
											}
								}
								spnCountry.setSelection(countryid);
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
					// A bad country reply stops the progress indicator here instead of showing a
					// message.
					stopProgress();
					e.printStackTrace();
				}
			} else if (action == 6) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								// The new password from the intent is stored only after the server
								// accepts the change; the server's message is shown in both cases.
								if (jsonObject.getInt("status") == 1) {
									SharedPreferenceUtil.putValue("password", getIntent().getStringExtra("password"));
									SharedPreferenceUtil.save();
								}
								showToast(jsonObject.getString("message"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// A request that fails gives no reply, such as a photo upload on a lost connection;
			// the progress stops all the same.
			super.onResponse(response, action);
		}
	}

	/**
	 * Sends the stored password as old and the intent's password as both new and confirmation; it
	 * must run before preferences hold the new password, as action 6 stores it only on success.
	 */
	protected void sendRequestForChangePassword() {
		params = new HashMap<String, String>();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("oldPassword", SharedPreferenceUtil.getString("password", ""));
		params.put("newPassword", getIntent().getStringExtra("password"));
		params.put("confirmPassword", getIntent().getStringExtra("password"));
	
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/changePassword", params, 6, this);
		new Thread(request).start();
	}

	/**
	 * Builds the fixed user type and gender lists; the placeholder and the first real row share id
	 * "0", so the id alone cannot tell them apart and Validate checks the position instead.
	 */
	private void setData() {
		// for user spinner

		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("user_id", "0");
		hashmap.put("user_type", "Type of User");
		userList.add(hashmap);

		hashmap = new HashMap<String, String>();
		hashmap.put("user_id", "0");
		hashmap.put("user_type", "Diver");
		userList.add(hashmap);

		hashmap = new HashMap<String, String>();
		hashmap.put("user_id", "1");
		hashmap.put("user_type", "Business");
		userList.add(hashmap);

		userAdapter = new SimpleAdapter(this, userList,
				R.layout.listitem_spinner, new String[] { "user_type", },
				new int[] { R.id.txt_title });
		spnUser.setAdapter(userAdapter);

		// for gender spinner
		hashmap = new HashMap<String, String>();
		hashmap.put("gender_id", "0");
		hashmap.put("gender_type", "Select Your Gender");
		genderList.add(hashmap);

		hashmap = new HashMap<String, String>();
		hashmap.put("gender_id", "0");
		hashmap.put("gender_type", "Male");
		genderList.add(hashmap);

		hashmap = new HashMap<String, String>();
		hashmap.put("gender_id", "1");
		hashmap.put("gender_type", "Female");
		genderList.add(hashmap);

		ganderAdapter = new SimpleAdapter(this, genderList,
				R.layout.listitem_spinner, new String[] { "gender_type", },
				new int[] { R.id.txt_title });
		spnGender.setAdapter(ganderAdapter);

	}

	/**
	 * Left empty: visibilityANDsetText hides the pending and search buttons on this screen.
	 */
	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {
		
	}

}
