/*
 * Collects the second step of a diver registration and posts it with the fields the launching
 * intent carries (email, names, username, password, receiveremail). On start it asks the server
 * for certification levels and countries. Picking a country asks for that country's cities, and
 * the form also collects dates, user type, gender and an optional photo. Each request runs on its
 * own thread and answers through onResponse with an action number (1 levels, 2 registration, 3
 * profile image, 4 countries, 5 cities). onResponse refills the backing lists and posts adapter
 * changes through handler. Spinner positions index straight into those lists, whose entry 0 is
 * always a placeholder row.
 */
package com.zaltedor.android.scubadive.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.diveflag.UserActivity;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpPostRequest;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.Base64;
import com.zaltedor.android.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the remaining registration fields; HttpCallback lets the request threads report back
 * through onResponse.
 */
public class RegistrationNextActivity extends BaseActivity implements
		HttpCallback {
	LayoutInflater inflater;
	private CheckBox checkBox;
	private Button btnSubmit;
	private TextView txtterm_ofcondition;
	private Spinner spnCountry, spnCity, spnUser, spnGender;
	private Spinner spnLavel;
	View view;
	private EditText edtLincese;
	private ImageView imageView;
	private Button btnDate_FirstDive, btnDate_of_birth;
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell a gallery pick
	 * from a camera shot.
	 */
	private static final int SELECT_PICTURE = 100, REQUEST_CAMERA = 200;
	/**
	 * Base64 text of the chosen photo as PNG, set by uploadImage and sent as the "image"
	 * parameter; it stays empty when no photo is chosen.
	 */
	private String image_str = "";
	/**
	 * Shared by the city request and the registration request; only sendRequestForCity clears it.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Each backing list below holds one map per spinner row, so a spinner's selected position is
	 * also the list index used to read ids and names.
	 */
	private ArrayList<HashMap<String, String>> genderList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter userAdapter;
	private SimpleAdapter ganderAdapter;
	private SimpleAdapter lavelCertificationAdapter;
	private ArrayList<HashMap<String, String>> levelCertificetionList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> countryList = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter cityAdapter;
	private SimpleAdapter countryAdapter;

	private StringBuilder first_diver_date;
	private StringBuilder dob;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog to pick which date listener the
	 * picker reports to.
	 */
	private final int DATE_DIALOG_ID_FOR_FIRST_DIVER = 1;
	private final int DATE_DIALOG_ID_FOR_DOB = 2;
	/**
	 * Shared by both date pickers: they seed each dialog and receive the picked values, so the
	 * second picker opens where the first one was left.
	 */
	private int year;
	private int month;
	private int day;
	private String selectedImagePath = "";

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {

	}

	/**
	 * called when activity starts
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is inflated into the base class's middle container, so init's findViewById
		// calls only work after this inflate.
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_registration_next,
				getMiddleContent());
		visibilityANDsetText();

		// init must run before setListener, because setListener attaches to the views that init
		// looks up.
		init();
		setListener();

		// sending request for getting level of certification
		if (NetworkUtil.isOnline(RegistrationNextActivity.this)) {
			// Both loaders start at once on separate threads, and their answers may arrive in
			// either order.
			sendRequest();
			sendRequestForCountry();
		} else {
			showToast(getString(R.string.internet_not_available));
			finish();
		}

		// Queued on handler rather than called directly.
		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});
	}

	/**
	 * Action 4 is the country list. onResponse rebuilds countryList from the "message" array and
	 * sets the country spinner's adapter.
	 */
	private void sendRequestForCountry() {
		showProgress(getString(R.string.loading));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getCountryList", null, 4, RegistrationNextActivity.this);
		new Thread(request).start();

	}

	private void sendRequestForCity() {
		// Emptied before the request so the list no longer holds the previous country's cities
		// while the new ones load.
		cityList.clear();
		showProgress(getString(R.string.loading));
		params.clear();
		// Reads the id from the row at the country spinner's position. The listener only calls
		// this for positions of 1 or more, so the placeholder id "0" is never sent.
		params.put("countryId", countryList.get(spnCountry.getSelectedItemPosition()).get("countryId"));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getCityFromCountryCode", params, 5,
				RegistrationNextActivity.this);
		new Thread(request).start();

	}

	/*
	 * this method request to server for getting level of certification list
	 */
	private void sendRequest() {
		showProgress(getString(R.string.loading));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getAllCertificationLevel", null, 1,
				RegistrationNextActivity.this);
		new Thread(request).start();
	}

	/**
	 * this method to setting visibility
	 */
	private void visibilityANDsetText() {
		setTopModuleName("Registration");
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setBtnRateEnable(false);
		setBtnPowerEnable(false);
		setLocationButtonVisibility(false);
	}

	/**
	 * his method use for initizilation of instance
	 */
	private void init() {
		edtLincese = (EditText) findViewById(R.id.edtLicense);
		spnCity = (Spinner) findViewById(R.id.edtcity);
		spnCountry = (Spinner) findViewById(R.id.edtCountry);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setText("Submit");
		checkBox = (CheckBox) findViewById(R.id.chk_term);
		btnDate_FirstDive = (Button) findViewById(R.id.spnDate_first_dive);
		btnDate_of_birth = (Button) findViewById(R.id.spnDate_of_Birth);
		spnLavel = (Spinner) findViewById(R.id.spnLavel);
		spnUser = (Spinner) findViewById(R.id.spnBusiness);
		spnGender = (Spinner) findViewById(R.id.spnGender);
		imageView = (ImageView) findViewById(R.id.img_upload);
		imageView.setImageResource(R.drawable.upload_photo);
		txtterm_ofcondition = (TextView) findViewById(R.id.txtTerm_N_Condition);

		spnCountry
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 is the "Select your country" placeholder. Any real country,
						// including one chosen by code after the list loads, triggers a city load.
						if (spnCountry.getSelectedItemPosition() >= 1) {
							sendRequestForCity();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only shows a hint when a city row is picked with no country chosen; the
				// selection itself is left as is.
				if (spnCountry.getSelectedItemPosition() < 1) {
					showToast("Please Enter must select your country name");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spnUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 2 is the "Business" row added in setData, and choosing it asks the user
				// to confirm owning a dive shop.
				if (position == 2) {
					confirmBusinessUser();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		getDate();
		setData();
	}

	/**
	 * Shows a confirmation for the Business user type.
	 */
	protected void confirmBusinessUser() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Alert"); // Setting Dialog Title
		alertDialog
				.setMessage("Do you really manage or own a dive shop?'"); // Setting Dialog Message

		// The positive button is labelled NO. It puts the user-type spinner back on its
		// placeholder row, so Validate will ask for a type again.
		alertDialog.setPositiveButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						spnUser.setSelection(0);

					}
				});

		// The negative button is labelled YES. It leaves registration without submitting: it opens
		// UserActivity and closes this screen.
		alertDialog.setNegativeButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						stopProgress();
						Intent intent = new Intent(RegistrationNextActivity.this, UserActivity.class);
						startActivity(intent);
						finish();
					}
				});

		alertDialog.show(); // Showing Alert Message

	}

	/**
	 * Set listener
	 */
	private void setListener() {
		// The activity itself handles clicks, and onClick sorts them by view id. The two date
		// buttons get touch and key listeners instead, so each opens its own date picker.
		btnSubmit.setOnClickListener(this);
		txtterm_ofcondition.setOnClickListener(this);
		imageView.setOnClickListener(this);
		btnDate_FirstDive.setOnTouchListener(Spinner_OnTouch);
		btnDate_FirstDive.setOnKeyListener(Spinner_OnKey);

		btnDate_of_birth.setOnTouchListener(Spinner_OnTouchForDOB);
		btnDate_of_birth.setOnKeyListener(Spinner_OnKeyForDOB);
	}

	/**
	 * Opens the first-dive picker on finger release. It returns true for every event, so the
	 * button consumes all touches and shows no other default touch behaviour.
	 */
	OnTouchListener Spinner_OnTouch = new OnTouchListener() {

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				showDialog(DATE_DIALOG_ID_FOR_FIRST_DIVER);
			}
			return true;

		}
	};

	OnKeyListener Spinner_OnKey = new OnKeyListener() {
		@SuppressWarnings("deprecation")
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// DPAD centre opens the picker. Every other key returns false so the system still
			// handles it, for example focus moves.
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				showDialog(DATE_DIALOG_ID_FOR_FIRST_DIVER);
			} else {
				return false;
			}
			return true;
		}
	};

	/**
	 * this method use for get diver date of birth
	 */
	OnTouchListener Spinner_OnTouchForDOB = new OnTouchListener() {

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				showDialog(DATE_DIALOG_ID_FOR_DOB);
			}
			return true;

		}
	};

	/**
	 * this method use for get diver date of birth
	 */
	OnKeyListener Spinner_OnKeyForDOB = new OnKeyListener() {
		@SuppressWarnings("deprecation")
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result = false;
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				showDialog(DATE_DIALOG_ID_FOR_DOB);
				result = true;
			}

			return result;
		}
	};

	/**
	 * Managed-dialog callback. It is reached through showDialog, which builds each id's dialog on
	 * first use and shows that same dialog again later. Both pickers start from the shared year,
	 * month and day fields.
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

		// Stays null for any id other than the two date ids.
		return dialog;
	}

	/**
	 * Stores the picked date in the shared fields and writes it onto the first-dive button, where
	 * Validate and sendRequestForRegister read it back.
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
	 * Seeds the shared date fields with today's date, so both pickers first open on the current
	 * day.
	 */
	private void getDate() {
		final Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		// Submit only goes ahead when online and when Validate passes; Validate shows its own
		// toast for the first field that fails.
		case R.id.btnSubmit:
			if (NetworkUtil.isOnline(this)) {
				if (Validate()) {
					sendRequestForRegister();
				}
			} else {
				showToast(getString(R.string.internet_not_available));
			}

			break;
		case R.id.txtTerm_N_Condition:
			// Hides any progress indicator before opening the terms screen.
			stopProgress();
			startActivity(new Intent(RegistrationNextActivity.this,
					TermCondition.class));
			break;
		case R.id.img_upload:
			getPhoto();
			break;
		default:
			break;
		}
	}

	/**
	 * Offers two sources for the photo. Row 0 opens a chooser for any image content and returns
	 * SELECT_PICTURE; row 1 starts the camera and returns REQUEST_CAMERA.
	 */
	private void getPhoto() {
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
					startActivityForResult(
							Intent.createChooser(intent, "Select Picture"),
							SELECT_PICTURE);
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
		// Cancelled or failed picks change nothing, so the previous photo and image_str stay.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				// The gallery path resolves the content Uri to a file path and decodes the file.
				// If getPath finds no path, getImageBitmap returns null and the view and image_str
				// stay unchanged.
				Uri selectedImageUri = data.getData();
				selectedImagePath = getPath(selectedImageUri,
						RegistrationNextActivity.this);
				Bitmap bmp = getImageBitmap(selectedImagePath);
				if (bmp != null) {
					imageView.setImageBitmap(bmp);
					uploadImage(bmp);
				}
			}
			if (requestCode == REQUEST_CAMERA) {
				// The camera result is the bitmap held in the intent extras under "data", so no
				// file is read on this path.
				Bitmap mPicture = (Bitmap) data.getExtras().get("data");
				imageView.setImageBitmap(mPicture);
				uploadImage(mPicture);
			}
		}
	}

	/**
	 * Looks up the file path for a content Uri through the media DATA column and reads it from the
	 * cursor's first row.
	 */
	private String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		// A provider may give no cursor, or no file path column; then there is no path.
		if (cursor == null || cursor.getColumnIndex(MediaStore.MediaColumns.DATA) < 0) {
			return null;
		}
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * following method use for getting get bitmap from specific path
	 * 
	 * @param path
	 *            this is file path
	 * @return
	 */

	private Bitmap getImageBitmap(String path) {
		Bitmap bMap = null;
		try {

			// A null path makes this constructor throw NullPointerException, which the catch below
			// absorbs, so the method returns null.
			FileInputStream in = new FileInputStream(path);
			// An 8-byte buffer around the file stream that BitmapFactory decodes.
			BufferedInputStream buf = new BufferedInputStream(in, 8);
			bMap = BitmapFactory.decodeStream(buf);

			if (in != null) {
				in.close();
			}
			if (buf != null) {
				buf.close();
			}

		} catch (Exception e) {
			// Any failure, such as a missing file or unreadable data, is only printed, and bMap
			// stays null for the caller to check.
			System.out.println("error in fetching image..." + e);
		}

		return bMap;

	}

	/**
	 * This method encodes the image as Base64 for the registration request
	 * 
	 * @param bmp
	 *            represent bitmap formated image
	 */
	private void uploadImage(Bitmap bmp) {
		showToast("Loading...");
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality argument of 10 and the whole image is
		// kept.
		bmp.compress(Bitmap.CompressFormat.PNG, 10, stream);

		byte[] byte_arr = stream.toByteArray();

		// Encoded with the project's Base64 helper so the image bytes travel as text in the form
		// parameters.
		image_str = Base64.encodeBytes(byte_arr);
	}

	/**
	 * send request to the server for the register
	 */
	private void sendRequestForRegister() {
		showProgress(getString(R.string.loading));
		params.put("email", getIntent().getStringExtra("email"));
		params.put("firstname", getIntent().getStringExtra("firstname"));
		params.put("lastname", getIntent().getStringExtra("lastname"));
		params.put("username", getIntent().getStringExtra("username"));
		params.put("password", getIntent().getStringExtra("password"));
		// The button text is the date string set by updateDate, in day-month-year form.
		params.put("firstactivitydate", btnDate_FirstDive.getText().toString());
		params.put("experiencelevel", levelCertificetionList.get(spnLavel.getSelectedItemPosition()).get(
				"certification_id"));
		// activitypreference gets the row's label ("Diver" or "Business"), while usertype below
		// gets its id ("0" or "1").
		params.put("activitypreference", userList.get(
				spnUser.getSelectedItemPosition()).get("user_type"));
		params.put("wanttoreceiveemail",
				getIntent().getStringExtra("receiveremail"));
		params.put("usertype", userList.get(spnUser.getSelectedItemPosition())
				.get("user_id"));
		params.put("licensenumber", edtLincese.getText().toString());
		// Sends the city and country names, not their ids. Validate has already ruled out the
		// placeholder rows at position 0.
		params.put("city", cityList.get(spnCity.getSelectedItemPosition()).get("cityName"));
		params.put("country", countryList.get(spnCountry.getSelectedItemPosition()).get("countryName"));
		// Device identifier from the ANDROID_ID setting, read once for the form and again for the
		// log line.
		params.put("udid", Settings.System.getString(
                super.getContentResolver(),
                Settings.Secure.ANDROID_ID));
		Log.d("udid>>>>", Settings.System.getString(
                super.getContentResolver(),
                Settings.Secure.ANDROID_ID));
		
		params.put(
				"gender",
				genderList.get(spnGender.getSelectedItemPosition()).get(
						"gender_id"));
		params.put("dob", btnDate_of_birth.getText().toString());
		// params is not cleared here, so a countryId left by the last city request is sent along
		// with these fields.
		params.put("image", image_str);
		HttpPostRequest request = new HttpPostRequest(
				getString(R.string.baseurl) + "/registration", params, 2,
				RegistrationNextActivity.this);
		new Thread(request).start();
	}

	/**
	 * DatePicker months run from 0, hence the +1. Day 7 with month index 0 gives text that starts
	 * "7-1-" and ends with the year.
	 */
	protected void updateDate() {
		first_diver_date = new StringBuilder().append(day).append('-')
				.append(month + 1).append('-').append(year);
		btnDate_FirstDive.setText(first_diver_date.toString());

	}

	/**
	 * Same day-month-year format as updateDate, written onto the birth-date button.
	 */
	protected void updateDateOFBirth() {
		dob = new StringBuilder().append(day).append('-').append(month + 1)
				.append('-').append(year);
		btnDate_of_birth.setText(dob.toString());

	}

	/**
	 * Checks the fields in order and stops at the first failure, showing one toast and returning
	 * false; true only when every check passes.
	 */
	private boolean Validate() {
		// City is checked before country, so with neither picked the user first hears about the
		// city.
		if (spnCity.getSelectedItemPosition() <= 0) {
			showToast("Please Enter your City");
		} else if ((spnCountry.getSelectedItemPosition() < 1)) {
			showToast("Please Enter Country");
		} else if (edtLincese.getText().toString().length() < 1) {
			showToast("Please Enter your License");
		} else if (!checkBox.isChecked()) {
			showToast("Please Checked Your Term & Condition");
		} else if (spnLavel.getSelectedItemPosition() == 0) {
			showToast("Please Select your Lavel of Certification");
		} else if (spnGender.getSelectedItemPosition() == 0) {
			showToast("Please Select your Gender");
		} else if (spnUser.getSelectedItemPosition() == 0) {
			showToast("Please Select your User Type");
		} else if (btnDate_FirstDive.getText().toString()
				.contains("Date of first Diver")) {
			showToast("Please Select your Date of first Diver");
		} else if (btnDate_of_birth.getText().toString()
				.contains("Date of Birth")) {
			showToast("Please Select your Date of Birth");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onResponse(final String response, int action) {
		// A null response is ignored entirely, so any progress indicator shown for that request
		// stays up.
		if (response != null) {
			Log.e("response", response);
			if (action == 2) {
				Log.e("response", response);
				try {
					// Parsed on the calling thread. Screen changes are posted to handler; if
					// parsing fails, the error is only printed and progress keeps showing.
					final JSONObject jsonObject = new JSONObject(response);

					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								if (jsonObject.getInt("status") == 1) {
									stopProgress();
									
									showToast(jsonObject.getString("message"));
									// Saves the certification id of the chosen level before
									// leaving for UserActivity.
									SharedPreferenceUtil
											.putValue(
													"certification_id",
													levelCertificetionList
															.get(spnLavel
																	.getSelectedItemPosition())
															.get("certification_id"));
									SharedPreferenceUtil.save();
											
									RegistrationNextActivity.this
											.startActivity(new Intent(
													RegistrationNextActivity.this,UserActivity.class));
									RegistrationNextActivity.this.finish();
									
								} else {
									stopProgress();
									// Failure text is read from "msg", while success and the other
									// actions read "message".
									showToast(jsonObject.getString("msg"));

								}
							} catch(JSONException e) {
								stopProgress();								
								e.printStackTrace();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (action == 1) {// certification level list

				// The placeholder comes first so that spinner position 0 means "nothing picked".
				// The list is never cleared, so every action-1 response appends another
				// placeholder plus rows.
				HashMap<String, String> data1 = new HashMap<String, String>();
				data1.put("certification_id", "0");
				data1.put("certification_level", "Select Level of Certification");
				levelCertificetionList.add(data1);

				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("certification_id",
									jObject.getString("certification_id"));
							data.put("certification_level",
									jObject.getString("certification_level"));
							levelCertificetionList.add(data);
						}
						// The adapter is built here but only set on the spinner inside the posted
						// runnable.
						lavelCertificationAdapter = new SimpleAdapter(this,
								levelCertificetionList,
								R.layout.listitem_spinner,
								new String[] { "certification_level" },
								new int[] { R.id.txt_title });
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								spnLavel.setAdapter(lavelCertificationAdapter);
							}
						});

					} else {
						stopProgress();
						String message = jsonObject.getString("message");
						// Without certification levels the form cannot be completed, so the screen
						// closes.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (action == 3) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						stopProgress();
						SharedPreferenceUtil
						.putValue("profile_image",
								jsonObject.getJSONObject("message").getString("profile_image"));
						SharedPreferenceUtil.save();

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
				} catch(JSONException e) {
					e.printStackTrace();
				}
				stopProgress();
			} else if (action == 4){// country list
				// Cleared first so a repeated country response replaces the list instead of
				// growing it.
				countryList.clear();
				HashMap<String, String> data1 = new HashMap<String, String>();
				data1.put("countryId", "0");
				data1.put("countryName", "Select your country");
				countryList.add(data1);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("countryId", jObject.getString("countryId"));
							// Html.fromHtml turns HTML entities in the server's names into plain
							// text; the empty-string concatenation converts the result to a
							// String.
							data.put("countryName", "" + Html.fromHtml(jObject.getString("countryName")));
							countryList.add(data);
						}
						countryAdapter = new SimpleAdapter(this, countryList,
								R.layout.listitem_spinner,
								new String[] { "countryName" },
								new int[] { R.id.txt_title });
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								spnCountry.setAdapter(countryAdapter);
								// Selects the position equal to the countryId of list entry 12
								// (the 13th row, counting the placeholder), so the list must hold
								// at least 13 entries. A position of 1 or more fires the country
								// listener and starts a city load.
								spnCountry.setSelection(Integer
										.valueOf(countryList.get(12).get(
												"countryId")));
							}
						});
					} else {
						handler.post(new Runnable() {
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
			} else if (action == 5){
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						// Rebuilt only when status is 1: placeholder first, then the server rows,
						// matching how Validate and sendRequestForRegister read the city spinner.
						cityList.clear();
						HashMap<String, String> data1 = new HashMap<String, String>();
						data1.put("cityId", "0");
						data1.put("cityName", "Select Your City");
						cityList.add(data1);
						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("cityId", jObject.getString("cityId"));
							data.put("cityName", jObject.getString("cityName"));
							cityList.add(data);
						}
						cityAdapter = new SimpleAdapter(this, cityList,
								R.layout.listitem_spinner,
								new String[] { "cityName" }, new int[] { R.id.txt_title });
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								spnCity.setAdapter(cityAdapter);
							}
						});

					} else {
						handler.post(new Runnable() {
							public void run() {
								try {
									stopProgress();
									// On failure the list is emptied and the adapter, if one was
									// ever set, is told to redraw, so the city spinner shows no
									// rows.
									cityList.clear();
									if (cityAdapter != null) {
										cityAdapter.notifyDataSetChanged();
									}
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
	 * Fills the two fixed spinners. In both lists the placeholder and the first real row share id
	 * "0", so only the position tells them apart, and Validate rejects position 0.
	 */
	private void setData() {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("user_id", "0");
		hashmap.put("user_type", "Type of User");
		userList.add(hashmap);

		HashMap<String, String> hashmap1 = new HashMap<String, String>();
		hashmap1.put("user_id", "0");
		hashmap1.put("user_type", "Diver");
		userList.add(hashmap1);

		HashMap<String, String> hashmap2 = new HashMap<String, String>();
		// Position 2, id "1": the row the user-type listener reacts to with confirmBusinessUser.
		hashmap2.put("user_id", "1");
		hashmap2.put("user_type", "Business");
		userList.add(hashmap2);

		userAdapter = new SimpleAdapter(this, userList,
				R.layout.listitem_spinner, new String[] { "user_type" },
				new int[] { R.id.txt_title });
		spnUser.setAdapter(userAdapter);

		HashMap<String, String> hashmap11 = new HashMap<String, String>();
		hashmap11.put("gender_id", "0");
		hashmap11.put("gender_type", "Select Your Gender");
		genderList.add(hashmap11);

		HashMap<String, String> hashmap12 = new HashMap<String, String>();
		hashmap12.put("gender_id", "0");
		hashmap12.put("gender_type", "Male");
		genderList.add(hashmap12);

		HashMap<String, String> hashmap13 = new HashMap<String, String>();
		hashmap13.put("gender_id", "1");
		hashmap13.put("gender_type", "Female");
		genderList.add(hashmap13);

		ganderAdapter = new SimpleAdapter(this, genderList,
				R.layout.listitem_spinner, new String[] { "gender_type" },
				new int[] { R.id.txt_title });
		spnGender.setAdapter(ganderAdapter);
	}
}
