/*
 * Edits the rest of a user's profile: certification level, user type, gender, licence, first-dive
 * and birth dates, country and city or current location, a profile photo and an online/offline
 * switch. Each server call runs an HttpRequest or HttpPostRequest on a new thread with an action
 * number, and onResponse branches on that number (1 levels, 2 profile update, 3 login status, 4
 * photo upload, 5 countries, 6 cities, 7 password change), posting view changes through handler.
 * Values stored in SharedPreferenceUtil fill the form at start and are rewritten from the server's
 * reply after an update. Country and city load as a chain: the country reply selects the saved
 * country, that selection fires a city request, and the city reply selects the saved city. Email,
 * names, about text and the new password come from the launching Intent's extras and are only
 * forwarded.
 */
package com.zaltedor.android.scubadive.myprofile;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileNextActivity extends BaseActivity implements HttpCallback{
	private Button btnBackNextPage,btnDate_FirstDive,btnDate_of_birth;
	private Spinner spnLavel, spnGender, spnUser,spnCountry,spnCity;
	private EditText edtLincese;
	private CheckBox chk_Location;
	private ImageView profileimageView;
	private Button btnSubmit;
	private LinearLayout layout;
	private ToggleButton toggleButton;
	private TextView txtUsername;
	/**
	 * Request parameters shared by the senders. sendRequestForLoginStatus and sendRequestForCity
	 * clear and refill this same map, while the other senders assign a new map before filling it.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Backing rows for the spinners. Row 0 of each list is a placeholder, and Validate treats
	 * position 0 as nothing chosen.
	 */
	private ArrayList<HashMap<String, String>> genderList = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter ganderAdapter;
	private ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter userAdapter;
	/**
	 * Filled by the action 1 reply with a placeholder row (id -1) and then the server's levels in
	 * order. It is appended to and never cleared, so it relies on the levels being requested once.
	 */
	private ArrayList<HashMap<String, String>> levelCertificetionList = new ArrayList<HashMap<String, String>>();

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private final int DATE_DIALOG_ID_FOR_FIRST_DIVER = 1;
	private final int DATE_DIALOG_ID_FOR_DOB = 2;
	private LayoutInflater inflater;
	/**
	 * Shared by both date pickers. getDate sets them to today, and whichever picker the user
	 * confirms last overwrites them. A picker that has not yet been created therefore starts from
	 * that date.
	 */
	private int year;
	private int month;
	private int day;
	private StringBuilder first_diver_date;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
	 */
	private static final int SELECT_PICTURE = 100;
	private static final int REQUEST_CAMERA = 200;
	private String selectedImagePath = "";
	
	private SimpleAdapter countryAdapter,cityAdapter;
	private ArrayList<HashMap<String, String>> countryList=new ArrayList<HashMap<String,String>>();
	private ArrayList<HashMap<String, String>> cityList=new ArrayList<HashMap<String,String>>();
	private StringBuilder dob;
	private SimpleAdapter lavelCertificationAdapter;
	/**
	 * Base64 text of the last photo encoded by uploadImage.
	 */
	private String image_str="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		// Inflates the form into BaseActivity's middle container rather than setting a whole
		// content view.
		inflater.inflate(R.layout.layout_registration_next, getMiddleContent());
		visibilityANDsetText();
		// The three startup requests run only when online. Offline, the form still opens, but the
		// level and country spinners never get adapters.
		if(NetworkUtil.isOnline(this)){
			sendRequestForLoginStatus();
			sendRequest();
			sendRequestForCountry();
			
		}else{
			showToast(getString(R.string.internet_not_available));
		}
		// Views are looked up only here, after the requests have started. Reply handling reaches
		// the spinners through posts to handler.
		init();
		setListener();
		
		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});
		
	}

	/**
	 * Asks for the country list as action 5 with no parameters. The reply rebuilds countryList
	 * with a placeholder first, so the clear here only empties it until then.
	 */
	private void sendRequestForCountry() {
		countryList.clear();
		showProgress(getString(R.string.loading));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+ "/getCountryList", null,
				5, this);
		Thread thread = new Thread(request);
		thread.start();
		
	}

	/**
	 * Sends the countryId of the row at the spinner's current position as action 6; countryList
	 * and the spinner share indexes, so position 3 sends row 3's id. cityList becomes a new empty
	 * list, so no earlier city rows remain until the reply arrives.
	 */
	private void sendRequestForCity() {
		cityList = new ArrayList<HashMap<String, String>>();
		showProgress(getString(R.string.loading));
		params.clear();
		params.put("countryId",countryList.get(spnCountry.getSelectedItemPosition()).get("countryId"));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+ "/getCityFromCountryCode", params,
				6, this);
		Thread thread = new Thread(request);
		thread.start();
	}

	/**
	 * Sets the BaseActivity header title and hides its location, search and pending buttons.
	 */
	private void visibilityANDsetText() {
		setTopModuleName("MY PROFILE");
		setLocationButtonVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
	}

	/**
	 * Looks up views, reuses layout for three containers (only the first two have their visibility
	 * changed) and relabels submit as Update. It then fills the fixed spinners before
	 * setUsserCurrentData selects rows in them.
	 */
	private void init() {
		layout = (LinearLayout) findViewById(R.id.ll_profile);
		layout.setVisibility(View.VISIBLE);
		layout = (LinearLayout) findViewById(R.id.ll_uploadimage);
		layout.setVisibility(View.GONE);
		profileimageView = (ImageView) findViewById(R.id.image);
		txtUsername = (TextView) findViewById(R.id.txtUsername_reg);
		edtLincese = (EditText) findViewById(R.id.edtLicense);
		spnCity=(Spinner)findViewById(R.id.edtcity);
		spnCountry=(Spinner)findViewById(R.id.edtCountry);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setText("Update");
		btnDate_FirstDive = (Button) findViewById(R.id.spnDate_first_dive);
		btnBackNextPage = (Button) findViewById(R.id.btnBackMyProfileNextPage);
		spnLavel = (Spinner) findViewById(R.id.spnLavel);

		btnDate_of_birth = (Button) findViewById(R.id.spnDate_of_Birth);
		spnUser = (Spinner) findViewById(R.id.spnBusiness);
		spnGender = (Spinner) findViewById(R.id.spnGender);
		layout = (LinearLayout) findViewById(R.id.ll_chk_termcondition);
		toggleButton=(ToggleButton)findViewById(R.id.togglebutton);
		chk_Location=(CheckBox)findViewById(R.id.chk_current_Location);

		// User type is shown but cannot be changed on this screen.
		spnUser.setEnabled(false);
		spnUser.setClickable(false);
		// getDate must run before any date dialog is built, because onCreateDialog reads year,
		// month and day.
		getDate();
		setData();
		setUsserCurrentData();
	}

	/**
	 * Posts the fill-in of stored values. setData must already have given the gender and user
	 * spinners their adapters, since the selections index into them.
	 */
	private void setUsserCurrentData() {

		handler.post(new Runnable() {

			@Override
			public void run() {
				edtLincese.setText(SharedPreferenceUtil.getString("licensenumber", ""));
				btnDate_FirstDive.setText(SharedPreferenceUtil.getString("firstactivitydate", ""));
				btnDate_of_birth.setText(SharedPreferenceUtil.getString("dob", ""));
				Log.e("profile_image",
						getString(R.string.profile_imgurl)
						+ SharedPreferenceUtil.getString("profile_image", ""));
				// The image URL is the profile_imgurl resource followed by the stored file name,
				// and the default photo shows while it loads.
				Glide.load(getString(R.string.profile_imgurl)
						+ SharedPreferenceUtil.getString("profile_image", ""))
				.placeholder(R.drawable.defaultphoto_registrationscreen)
				.into(profileimageView);
				txtUsername.setText(SharedPreferenceUtil.getString("firstname", "")
						+ " " + SharedPreferenceUtil.getString("lastname", ""));
				// Stored gender and usertype must be numeric text. The +1 skips the placeholder
				// row, so stored 0 selects Male or Diver at position 1 and stored 1 selects Female
				// or Business at position 2.
				spnGender.setSelection(Integer.parseInt(SharedPreferenceUtil.getString("gender", ""))+1);
				spnUser.setSelection(Integer.parseInt(SharedPreferenceUtil.getString("usertype", ""))+1);
			}
		});
	}

	private void setListener() {
		btnSubmit.setOnClickListener(this);
		profileimageView.setOnClickListener(this);
		btnDate_FirstDive.setOnTouchListener(Spinner_OnTouch);
		btnDate_FirstDive.setOnKeyListener(Spinner_OnKey);
		btnBackNextPage.setOnClickListener(this);
		btnDate_of_birth.setOnTouchListener(Spinner_OnTouchForDOB);
		btnDate_of_birth.setOnKeyListener(Spinner_OnKeyForDOB);
		
		
		// An absent loginstatus counts as online here, because the default is "1".
		if (SharedPreferenceUtil.getString("loginstatus", "1").equalsIgnoreCase("1")) {
			toggleButton.setTextOn("Online");
		} else {
			toggleButton.setTextOff("Offline");
		}
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// loginstatus is saved before sendRequestForLoginStatus because that method reads
				// the status to send from preferences, not from the toggle.
				if(toggleButton.isChecked() == true){
					
					SharedPreferenceUtil.putValue("loginstatus","1");
					SharedPreferenceUtil.save();
					// Offline, only the preference changes. The server learns the stored status on
					// a later action 3 request, such as the one onCreate sends.
					if(NetworkUtil.isOnline(MyProfileNextActivity.this)==true){
						toggleButton.setTextOn("Online");
						sendRequestForLoginStatus();
					}else {
						toggleButton.setTextOn("Online");
						showToast(getString(R.string.internet_not_available));
					}
				}else {
					SharedPreferenceUtil.putValue("loginstatus","0");
					SharedPreferenceUtil.save();
					if(NetworkUtil.isOnline(MyProfileNextActivity.this)==true){
						toggleButton.setTextOn("Offline");
						sendRequestForLoginStatus();
					}else {
						toggleButton.setTextOn("Offline");
						showToast(getString(R.string.internet_not_available));
					}
				}
			}
		});
		spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	// Position 0 is the placeholder. The spinner also reports selections made by
            	// setSelection, so this fires for user picks and for the saved country selected
            	// after the country list loads.
            	if(spnCountry.getSelectedItemPosition() >=1){
            		sendRequestForCity();
            	}
            }

            
            public void onNothingSelected(AdapterView<?> parent) {}
        });
		spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	// Only warns. Validate is what blocks submission when no country is chosen.
            	if(spnCountry.getSelectedItemPosition() < 1){
            		showToast("Please Enter must select your country name");
            	}
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });
	}

	/**
	 * Sends the user id, session id and stored loginstatus as action 3. The reply sets the toggle
	 * to the server's status.
	 */
	private void sendRequestForLoginStatus() {
		params.clear();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("status", SharedPreferenceUtil.getString("loginstatus", ""));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+ "/changeLoginStatus", params,
				3, this);
		Thread thread = new Thread(request);
		thread.start();
		
	}

	/**
	 * Consumes every touch so the button does no press handling of its own. It opens the
	 * first-dive picker once per tap, on finger up.
	 */
	View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				showDialog(DATE_DIALOG_ID_FOR_FIRST_DIVER);
			}
			return true;
		}
	};

	/**
	 * D-pad centre opens the same picker. Other keys return false and keep their default handling.
	 */
	View.OnKeyListener Spinner_OnKey = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				showDialog(DATE_DIALOG_ID_FOR_FIRST_DIVER);
				handled = true;
			}
			return handled;
		}
	};
	
	/**
	 * Same touch and key handling as the first-dive pair, opening the birth-date picker instead.
	 */
	View.OnTouchListener Spinner_OnTouchForDOB = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				showDialog(DATE_DIALOG_ID_FOR_DOB);
			}
			return true;
		}
	};

	View.OnKeyListener Spinner_OnKeyForDOB = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				showDialog(DATE_DIALOG_ID_FOR_DOB);
				handled = true;
			}
			return handled;
		}
	};

	/**
	 * Activity calls this only the first time each id is shown and reuses that dialog afterwards.
	 * Each picker therefore starts at year, month and day as they were when it was first opened.
	 * Unknown ids give null.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog mDatePicker = null;
		switch (id) {
		case DATE_DIALOG_ID_FOR_FIRST_DIVER:
			mDatePicker = new DatePickerDialog(this, dateListenerForDiver,
					year, month, day);
			break;
			
		case DATE_DIALOG_ID_FOR_DOB:
			mDatePicker = new DatePickerDialog(this, dateListenerForDob,
					year, month, day);
			break;
		default:
			break;
		}
		return mDatePicker;
	}
	/**
	 * Both date listeners store the picked date in the shared fields and then format it into their
	 * own button.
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
	 * Seeds the picker fields with the current date. Calendar.MONTH is zero-based like
	 * DatePicker's monthOfYear, so no conversion is needed.
	 */
	private void getDate() {
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * BaseActivity handles its own views first. The two back buttons both return to
	 * MyProfileActivity and finish this screen. Submit needs a connection and a passing Validate
	 * before it sends the update.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btnBack:
			Intent intentBack = new Intent(this,MyProfileActivity.class);
			startActivity(intentBack);
			finish();
			break;
		case R.id.btnSubmit:
			if(NetworkUtil.isOnline(this))
			{
				if(Validate()){
					sendRequestForUpdate();
				}
			}else{
				showToast(getString(R.string.internet_not_available));

			}
			break;
		case R.id.image:
			getPhoto();
			break;
		case R.id.btnBackMyProfileNextPage:
			Intent intent = new Intent(this,MyProfileActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	/**
	 * Item 0 opens a content chooser for any image. Item 1 opens the camera without an output
	 * file, so the camera returns only a small bitmap in the result's data extra, which
	 * onActivityResult reads.
	 */
	private void getPhoto() {
		final CharSequence[] items = { "Select Image From Device","Take New Image With camera" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Your Option");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Select Picture"),SELECT_PICTURE);
				} else if (item == 1) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, REQUEST_CAMERA);

				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Cancelled or failed results do nothing. Either path shows the bitmap at once and uploads it
	 * as action 4. A gallery pick with no file path, or a file that does not decode, yields a null
	 * bitmap and is skipped.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("On Activity Result "+resultCode+Integer.toString(requestCode));
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				Uri selectedImageUri = data.getData();
				selectedImagePath = getPath(selectedImageUri, MyProfileNextActivity.this);
				showToast("Loading...");
				Bitmap bmp = getImageBitmap(selectedImagePath);
				if (bmp != null) {
					profileimageView.setImageBitmap(bmp);
					uploadImage(bmp);
				}
			}
			if (requestCode == REQUEST_CAMERA) {
				Bitmap mPicture = (Bitmap) data.getExtras().get("data");
				profileimageView.setImageBitmap(mPicture);
				uploadImage(mPicture);
			}
		}

	}
	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column of the first row.
	 */
	private String getPath(Uri uri, Activity activity) {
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
	
	/**
	 * Opens the file at path and decodes it. Any exception is printed and gives null, including
	 * the one FileInputStream throws for a null path from getPath.
	 */
	private Bitmap getImageBitmap(String path) {
		Bitmap bMap = null;
		try {
			FileInputStream in = new FileInputStream(path);
			BufferedInputStream buf = new BufferedInputStream(in, 8);
			bMap = BitmapFactory.decodeStream(buf);
			if (in != null) {
				in.close();
			}
			if (buf != null) {
				buf.close();
			}

		} catch (Exception e) {
			System.out.println("error in fetching image..." + e);
		}
		return bMap;
	}

	/**
	 * PNG is lossless, so the quality argument 10 is ignored and the full bitmap is encoded. The
	 * bytes become Base64 text in image_str and are sent only when online.
	 */
	private void uploadImage(Bitmap bmp) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 10, stream);
		byte[] byte_arr = stream.toByteArray();
		image_str = Base64.encodeBytes(byte_arr);
		if(NetworkUtil.isOnline(MyProfileNextActivity.this)){
			sendRequestupdateProfile(image_str);
		}else{
			showToast(getString(R.string.internet_not_available));
		}
	}

	/**
	 * Posts the user id, session id and image text to /updateProfile as action 4, separately from
	 * the full update, which uses the same endpoint as action 2. The reply stores the new
	 * profile_image name.
	 */
	private void sendRequestupdateProfile(String imageData) {
		showProgress(getString(R.string.loading));
		params = new HashMap<String, String>();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("image", imageData);
		HttpPostRequest request = new HttpPostRequest(getString(R.string.baseurl)+ "/updateProfile",
				params ,4, this);
		Thread thread = new Thread(request);
		thread.start();

	}

	/**
	 * Formats day-month-year without zero padding. Month is zero-based, so monthOfYear 0 and day 7
	 * give text starting 7-1-.
	 */
	private void updateDate() {
		first_diver_date= new StringBuilder().append(day).append('-').append(month + 1).append('-').append(year);
		btnDate_FirstDive.setText(first_diver_date);
	}
	private void updateDateOFBirth() {
		dob = new StringBuilder().append(day).append('-').append(month + 1).append('-').append(year);
		btnDate_of_birth.setText(dob);
	}

	/**
	 * Requests the certification levels as action 1 with no parameters.
	 */
	private void sendRequest() {
		showProgress(getString(R.string.loading));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+ "/getAllCertificationLevel", null,
				1, this);
		Thread thread = new Thread(request);
		thread.start();
	}

	/**
	 * Builds the full profile update from three sources: Intent extras (email, names, about text,
	 * email preference), the stored username and password, and this form's views. Spinner values
	 * are read by position from each spinner's backing list, so the level list must already be
	 * loaded.
	 */
	private void sendRequestForUpdate() {
		params = new HashMap<String, String>();
		showProgress(getString(R.string.loading));
		params.put("email", getIntent().getStringExtra("email"));
		params.put("firstname", getIntent().getStringExtra("firstname"));
		params.put("lastname", getIntent().getStringExtra("lastname"));
		params.put("aboutme", getIntent().getStringExtra("aboutme"));
		params.put("username", SharedPreferenceUtil.getString("username", ""));
		params.put("password", SharedPreferenceUtil.getString("password", ""));
		params.put("firstactivitydate", btnDate_FirstDive.getText().toString());
		Log.e("pass params", levelCertificetionList.get(spnLavel.getSelectedItemPosition()).get("certification_id"));
		Log.e("pass params", levelCertificetionList.get(spnLavel.getSelectedItemPosition()).get("certification_level"));
		params.put("experiencelevel", levelCertificetionList.get(
				spnLavel.getSelectedItemPosition()).get("certification_id"));
		// activitypreference gets the user-type label, for example Diver, while usertype gets its
		// id.
		params.put("activitypreference", userList.get(spnUser.getSelectedItemPosition()).get("user_type"));
		params.put("wanttoreceiveemail", getIntent().getStringExtra("receiveremail"));
		
		params.put("usertype", userList.get(
				spnUser.getSelectedItemPosition()).get("user_id"));
		params.put("licensenumber", edtLincese.getText().toString());
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("usertype", userList.get(
				spnUser.getSelectedItemPosition()).get("user_id"));
		// udid is the device's ANDROID_ID setting.
		params.put("udid", Settings.System.getString(super.getContentResolver(), Settings.System.ANDROID_ID));
		params.put("gender", genderList.get(spnGender.getSelectedItemPosition()).get("gender_id"));
		params.put("dob", btnDate_of_birth.getText().toString());
		
		// With current location checked, coordinates replace country and city. Without it, the
		// names of the chosen rows are sent, and Validate has already required both positions to
		// be past the placeholder.
		if(chk_Location.isChecked()){
			double[] latlong = getGPS();
			params.put("lat", latlong[0]+"");
			params.put("long", latlong[1]+"");
		}else{
			params.put("country", countryList.get(spnCountry.getSelectedItemPosition()).get("countryName"));
			params.put("city", cityList.get(spnCity.getSelectedItemPosition()).get("cityName"));
		}
		
		HttpPostRequest request = new HttpPostRequest(getString(R.string.baseurl)+ "/updateProfile",
				params ,2, this);
		Thread thread = new Thread(request);
		thread.start();
	}
	/**
	 * Walks the enabled providers from last to first and takes the first last-known fix, without
	 * requesting a fresh one. If no provider has a fix, both entries stay 0.0 and are sent as lat
	 * 0.0 and long 0.0.
	 */
	private double[] getGPS() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
        List<String> providers = lm.getProviders(true);

        /* Loop over the providers backwards and stop at the first known location */
        Location l = null;

        for (int i=providers.size()-1; i>=0; i--) {
                l = lm.getLastKnownLocation(providers.get(i));
                if (l != null) break;
        }

        double[] gps = new double[2];
        if (l != null) {
                gps[0] = l.getLatitude();
                gps[1] = l.getLongitude();
        }

        return gps;
}
@SuppressWarnings("deprecation")
private boolean Validate() {
		boolean flag = true;
		if (edtLincese.getText().toString().length() < 1) {
			// An empty licence passes only if the selected level's label contains N/A. The
			// placeholder label has no N/A, so it requires a licence.
			if(levelCertificetionList.get(spnLavel.getSelectedItemPosition()).get("certification_level").contains("N/A")){
				flag=true;
			}else{
				showToast("Please Enter your License");
				flag = false;	
			}
			
		} else if (spnLavel.getSelectedItemPosition() == 0) {
			showToast("Please Select your Lavel of Certification");
			flag = false;
		}else if (spnGender.getSelectedItemPosition() == 0) {
			showToast("Please Select your Gender");
			flag = false;	
		}
		else if (spnUser.getSelectedItemPosition() == 0) {
			showToast("Please Select your User Type");
			flag = false;
		}
		else if (btnDate_FirstDive.getText().toString().contains("Date of first Diver")) {
			showToast("Please Select your Date of first Diver");
			flag = false;
		}else if (btnDate_of_birth.getText().toString().contains("Date of Birth")) {
			showToast("Please Select your Date of Birth");
			flag = false;
		} 
		// Without the current location the chosen country and city are sent, so both are needed.
		if (flag && !chk_Location.isChecked() && spnCountry.getSelectedItemPosition() < 1) {
			showToast("Please Enter Country");
			flag = false;
		} else if (flag && !chk_Location.isChecked() && spnCity.getSelectedItemPosition() < 1) {
			showToast("Please Enter your City");
			flag = false;
		}
		return flag;

	}

	@Override
	protected void onResume() {
		super.onResume();
		stopProgress();
	}

	@Override
	public void onResponse(String response, int action) {
		stopProgress();
		if (response != null) {
			Log.d("response", response);
			if (action == 2) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								if (jsonObject.getInt("status") != 1) {
									stopProgress();
									showToast(jsonObject.getString("msg"));
								} else {
									stopProgress();
									showToast("Profile Updated Successfully.");
									// An Intent password that differs from the stored one triggers
									// action 7. That request starts before the new sessionId below
									// is stored, so it carries the old sessionId and the old
									// stored password.
									if(!(getIntent().getStringExtra("password")).equals(SharedPreferenceUtil.getString("password", ""))){
										sendRequestForChangePassword();
									}
									 JSONObject profile = jsonObject.getJSONObject("message");
									 
										 SharedPreferenceUtil.putValue("id", profile.getString("id"));
										 SharedPreferenceUtil.putValue("firstname", profile.getString("firstname"));
										 SharedPreferenceUtil.putValue("lastname", profile.getString("lastname"));
										 SharedPreferenceUtil.putValue("usertype", profile.getString("usertype"));
										 SharedPreferenceUtil.putValue("verified", profile.getString("verified"));
										 SharedPreferenceUtil.putValue("email", profile.getString("email"));
										 // username comes from the Intent, not from the reply.
										 SharedPreferenceUtil.putValue("username", getIntent().getStringExtra("username"));
										 SharedPreferenceUtil.putValue("profile_image", profile.getString("profile_image"));
										 SharedPreferenceUtil.putValue("dob", profile.getString("dob"));
										 SharedPreferenceUtil.putValue("gender", profile.getString("gender"));
										 SharedPreferenceUtil.putValue("city", profile.getString("city"));
										 SharedPreferenceUtil.putValue("country", profile.getString("country"));
										 SharedPreferenceUtil.putValue("firstactivitydate", profile.getString("firstactivitydate"));
										 Log.e("getLevel", profile.getString("experiencelevel"));
										 SharedPreferenceUtil.putValue("experiencelevel", profile.getString("experiencelevel"));
										 // Setting experiencelevel_id to 1 makes the next level
										 // load match experiencelevel against certification ids
										 // rather than labels.
										 SharedPreferenceUtil.putValue("experiencelevel_id", "1");
										 SharedPreferenceUtil.putValue("wanttoreceiveemail", profile.getString("wanttoreceiveemail"));
										 SharedPreferenceUtil.putValue("licensenumber", profile.getString("licensenumber"));
										 SharedPreferenceUtil.putValue("location", profile.getString("location"));
										 SharedPreferenceUtil.putValue("sessionId", profile.getString("sessionId"));
										 SharedPreferenceUtil.putValue("loginstatus", profile.getString("status"));
										 // certification_id is stored as an int taken from the
										 // selected level row, not from the reply.
										 SharedPreferenceUtil.putValue("certification_id",Integer.parseInt(levelCertificetionList.get(spnLavel.getSelectedItemPosition()).get("certification_id")));
										 SharedPreferenceUtil.save();
								
									 
										// The screen reaches this only if every key above was
										// present. A missing key throws JSONException, which is
										// printed, and the screen stays open.
										Intent intent = new Intent(MyProfileNextActivity.this,MyProfileActivity.class);
										startActivity(intent);
										finish();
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
				// Appends the placeholder row, id -1, and then each server level in order. On a
				// non-1 status the screen finishes.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("certification_id", "-1");
				map.put("certification_level", "Select Level of Certification");
				levelCertificetionList.add(map);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							hashmap.put("certification_id", jObject.getString("certification_id"));
							hashmap.put("certification_level", jObject.getString("certification_level"));
							levelCertificetionList.add(hashmap);

						}
						 lavelCertificationAdapter = new SimpleAdapter(this,
								levelCertificetionList, R.layout.listitem_spinner,
								new String[] { "certification_level" },
								new int[] { R.id.txt_title });
						 handler.post(new Runnable() {

								@Override
								public void run() {
									stopProgress();
									spnLavel.setAdapter(lavelCertificationAdapter);
									// Scans every row without stopping, so the last matching row
									// decides the selection. Position level+1 assumes the row with
									// id n sits at position n+1, which holds when the server ids
									// run 0, 1, 2 in list order after the placeholder.
									for (int i = 0; i < levelCertificetionList.size(); i++) {
										int level;
										// A stored id of -1 means matching by label: the row
										// matches when the stored experiencelevel text contains
										// its label.
										if(SharedPreferenceUtil.getString("experiencelevel_id", "").equalsIgnoreCase("-1")){
											if (SharedPreferenceUtil.getString("experiencelevel", "").contains(levelCertificetionList.get(i).get("certification_level"))) {
												Log.e("level", levelCertificetionList.get(i).get("certification_level").toString());
												Log.e("id",levelCertificetionList.get(i).get("certification_id").toString());
												level = Integer.valueOf(levelCertificetionList.get(i).get("certification_id"));
												spnLavel.setSelection(level+1);
											}	
										}
											
										// contains("1") is also true for -1, so after a label
										// match this id match runs too. It is a substring test: a
										// stored experiencelevel of 12 contains ids 1, 2 and 12,
										// and the last of those rows in the list wins.
										if(SharedPreferenceUtil.getString("experiencelevel_id", "").contains("1")){
										Log.e("==========", SharedPreferenceUtil.getString("experiencelevel", ""));
										Log.e("", levelCertificetionList.get(i).get("certification_id"));
										if (SharedPreferenceUtil.getString("experiencelevel", "").contains(levelCertificetionList.get(i).get("certification_id"))) {
											Log.e("level", levelCertificetionList.get(i).get("certification_level").toString());
											Log.e("id",levelCertificetionList.get(i).get("certification_id").toString());
											level = Integer.valueOf(levelCertificetionList.get(i).get("certification_id"));
											spnLavel.setSelection(level+1);
										}
										}
									}
								}
							});
					} else {
						stopProgress();
						jsonObject.getString("message");
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (action == 3) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					// On success the toggle follows the server, where message 1 means checked.
					// setChecked calls the toggle listener only when the state changes, and that
					// listener sends action 3 again. The second reply then matches the toggle, so
					// the exchange stops.
					if (jsonObject.getInt("status") == 1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									if(jsonObject.getString("message").equalsIgnoreCase("1")){
										toggleButton.setChecked(true);
										stopProgress();
									}else{
										toggleButton.setChecked(false);
										stopProgress();
									}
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

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else if (action == 4) {
				// Stores the returned profile image name. A failure shows the server's message
				// instead.
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						final JSONObject profile = jsonObject.getJSONObject("message");
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									Log.e("profile_image",
											profile.getString("profile_image"));
									 SharedPreferenceUtil.putValue("profile_image", profile.getString("profile_image"));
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
					stopProgress();
					e.printStackTrace();
				}
			}else if(action==6){
				// Rebuilds cityList with a placeholder, cityId 0, and then the server's cities,
				// and selects the stored city by case-insensitive name, falling back to position
				// 0. On a non-1 status the spinner gets an empty list, so Validate's city check
				// fails until a city list loads.
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						cityList.clear();
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("cityId", "0");
						map.put("cityName", "Select Your City");
						cityList.add(map);
						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashmap = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							hashmap.put("cityId", jObject.getString("cityId"));
							hashmap.put("cityName", jObject.getString("cityName"));
							cityList.add(hashmap);
						}
						cityAdapter = new SimpleAdapter(MyProfileNextActivity.this,
								cityList, R.layout.listitem_spinner,
								new String[] { "cityName" },
								new int[] { R.id.txt_title });
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								stopProgress();
								spnCity.setAdapter(cityAdapter);
								int city = 0;
								for (int i = 0; i < cityList.size(); i++) {
									if(cityList.get(i).get("cityName").equalsIgnoreCase(SharedPreferenceUtil.getString("city", ""))){
										city = i;
										break;
									}
								}
								Log.e("", city+"");
								spnCity.setSelection(city);
							}
						});
					}else{
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								try {
									stopProgress();
									Log.e("", jsonObject.getString("message"));
									cityList.clear();
									cityAdapter = new SimpleAdapter(MyProfileNextActivity.this,
											cityList, R.layout.listitem_spinner,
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
					stopProgress();
					e.printStackTrace();
				}
				
				
			}else if (action == 5) {
				// Rebuilds countryList and decodes HTML entities in names through Html.fromHtml,
				// so names are compared and sent in decoded form.
				countryList.clear();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("countryId", "0");
				map.put("countryName", "Select your country");
				countryList.add(map);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							HashMap<String, String> hashmap = new HashMap<String, String>();
							hashmap.put("countryId", jObject.getString("countryId"));
							hashmap.put("countryName", Html.fromHtml(jObject.getString("countryName"))+"");
							countryList.add(hashmap);

						}
						countryAdapter = new SimpleAdapter(this,
								countryList, R.layout.listitem_spinner,
								new String[] { "countryName" },
								new int[] { R.id.txt_title });
						handler.post(new Runnable() {

								

								@Override
								public void run() {
									stopProgress();
									spnCountry.setAdapter(countryAdapter);
								}
							});
						
						// A second post, queued behind the one that sets the adapter, so the saved
						// country is selected after the spinner has its rows. A non-zero selection
						// fires the country listener and the city request; with no name match the
						// placeholder stays and no cities load.
						handler.post(new Runnable() {

							@Override
							public void run() {
								int countryid = 0;
								for (int i = 0; i < countryList.size(); i++) {
									if (countryList.get(i).get("countryName").equalsIgnoreCase(SharedPreferenceUtil.getString("country", ""))) {
										countryid = i;
										Log.e("", ""+Integer.parseInt(countryList.get(i).get("countryId")));
										break;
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
					stopProgress();
					e.printStackTrace();
				}
			}else if (action == 7) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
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
		}
	}

	/**
	 * Sends the stored password as the old one and the Intent password as both new and
	 * confirmation, as action 7. It uses HttpRequest rather than the post request class.
	 */
	protected void sendRequestForChangePassword() {
		params = new HashMap<String, String>();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("oldPassword", SharedPreferenceUtil.getString("password", ""));
		params.put("newPassword", getIntent().getStringExtra("password"));
		params.put("confirmPassword", getIntent().getStringExtra("password"));
		HttpRequest request = new HttpRequest(
				getString(R.string.baseurl) + "/changePassword", params, 7, this);
		Thread thread = new Thread(request);
		thread.start();
	}
	/**
	 * Fixed rows for user type and gender. Each placeholder shares id 0 with the first real row
	 * (Diver, Male), so the code tells them apart only by position. For positions from 1 up the id
	 * is position minus 1, the inverse of setUsserCurrentData's +1.
	 */
	private void setData() {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		hashmap.put("user_id","0");
		hashmap.put("user_type", "Type of User");
		userList.add(hashmap);

		HashMap<String, String> hashmap1 = new HashMap<String, String>();
		hashmap1.put("user_id","0");
		hashmap1.put("user_type", "Diver");
		userList.add(hashmap1);

		HashMap<String, String> hashmap2 = new HashMap<String, String>();
		hashmap2.put("user_id","1");
		hashmap2.put("user_type", "Business");
		userList.add(hashmap2);


		userAdapter = new SimpleAdapter(this, userList,
				R.layout.listitem_spinner, new String[] { "user_type" },
				new int[] { R.id.txt_title });
		spnUser.setAdapter(userAdapter);
		
		HashMap<String, String> hashmap11 = new HashMap<String, String>();
		hashmap11.put("gender_id","0");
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

		
		ganderAdapter = new SimpleAdapter(this, genderList, R.layout.listitem_spinner, new String[] { "gender_type" },
			new int[] { R.id.txt_title });
		spnGender.setAdapter(ganderAdapter);
}
	/**
	 * Left empty: this screen adds nothing to the BaseActivity pending and search button hooks.
	 */
	@Override
	protected void setPendingButton() {
		
	}
	@Override
	protected void setSearchButton() {
		
	}
	protected boolean isRouteDisplayed() {
		return false;
	}
}
