/*
 * Second step of a business listing form: it loads dive activities and certification levels from
 * the server, restores the saved choices from shared preferences, lets the user tick several of
 * each in checkbox dialogs, and posts the listing together with the first screen's fields.
 * onCreate starts two background requests with action codes 1 and 2, and onResponse fills the
 * lists from their replies. Once both lists have arrived, setspiner marks the saved names as
 * checked. Submit sends action 3, and a success reply closes the screen. A background location
 * lookup adds coordinates only if it answers before submit.
 */
package com.zaltedor.android.scubadive.businesslist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpPostRequest;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.location.LocationCallback;
import com.zaltedor.android.location.LocationRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network replies come back through onResponse, told apart by the action number given to each
 * request; location fixes come through onLocationResponse, and taps through onClick.
 */
public class CreateBusinessNextActivity extends BaseActivity implements
		LocationCallback {
	private Button btnSetBusiness;
	LayoutInflater inflater;
	private Button btnBack, btnSubmit;
	private Button spnLesson, spnActivity, toggleButton;
	/**
	 * Server activities behind a placeholder first row whose id is "0"; setspiner uses it only to
	 * match saved names, while the dialog shows the plain names held in activity.
	 */
	private ArrayList<HashMap<String, String>> activityList = new ArrayList<HashMap<String, String>>();
	/**
	 * Certification levels behind a placeholder first row, matched against saved names in
	 * setspiner in the same way as activityList.
	 */
	private ArrayList<HashMap<String, String>> lessondata = new ArrayList<HashMap<String, String>>();
	/**
	 * Level names in server order; a dialog row index is an index into this list.
	 */
	private ArrayList<String> lesson = new ArrayList<String>();
	/**
	 * Filled by setspiner from the comma-split saved value, one entry per part.
	 */
	private ArrayList<String> selectedLesson = new ArrayList<String>();

	// for multi select list
	protected ArrayList<CharSequence> currentSelectedLesson = new ArrayList<CharSequence>();
	/**
	 * Kept as a field, so each submit overwrites the same keys in one map.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();

	/**
	 * Activity names in server order, which are the rows and row indexes of the activity dialog.
	 */
	private ArrayList<String> activity = new ArrayList<String>();
	private ArrayList<String> selectedActivity = new ArrayList<String>();

	// for multi select list
	protected ArrayList<CharSequence> currentSelectedActivity = new ArrayList<CharSequence>();

	/**
	 * Last non-null fix; while it is null, submit sends no coordinates.
	 */
	private Location location;
	private EditText edtKey;

	/**
	 * Null until the matching dialog changes a box; sendRequest reads null as "send the saved
	 * value".
	 */
	private StringBuilder selected_Activity, selected_Lesson;
	/**
	 * How many of the two lists (activities, certification levels) have reached the screen.
	 */
	private int loadedLists;

	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		view = inflater
				.inflate(R.layout.layout_businessdetail, getMiddleContent());

		visibilityANDsetText();
		init();
		// When offline neither list is requested, so loadedLists never reaches 2, the dialogs open
		// empty and saved choices are not checked.
		if (NetworkUtil.isOnline(this)) {

			sendRequestForActivity();
			sendRequestForLesson();

		} else {
			showToast(getString(R.string.internet_not_available));
		}
		// Posted to the handler, so setAdd runs after onCreate has returned.
		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});
	}

	/**
	 * Each request shows progress, and each reply stops it; the reply is parsed on the action 1
	 * branch of onResponse.
	 */
	private void sendRequestForActivity() {
		showProgress(getString(R.string.loading));
		HttpPostRequest request = new HttpPostRequest(getString(R.string.baseurl)
				+ "/getActivity", null, 1, this);
		new Thread(request).start();
	}

	/**
	 * The reply must hold a data array of objects with certification_id and certification_level
	 * fields.
	 */
	private void sendRequestForLesson() {
		showProgress(getString(R.string.loading));
		HttpPostRequest request = new HttpPostRequest(getString(R.string.baseurl)
				+ "/getAllCertificationLevel", null, 2, this);
		new Thread(request).start();
	}

	private void init() {
		btnSetBusiness = (Button) findViewById(R.id.btnSetBusinessDescription);
		btnBack = (Button) findViewById(R.id.btnBackBusinessDetail);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		edtKey = (EditText) findViewById(R.id.edtKeyAttraction);
		spnActivity = (Button) findViewById(R.id.spnActivity);
		spnLesson = (Button) findViewById(R.id.spnLesson);
		spnLesson.setOnClickListener(this);
		spnActivity.setOnClickListener(this);
		toggleButton = (Button) findViewById(R.id.togglebtn);
		btnSetBusiness.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		// setData needs edtKey and toggleButton, so it must run after both are found.
		setData();
		toggleButton.setOnClickListener(this);
		// Runs on its own thread; the fix arrives through onLocationResponse, possibly after the
		// user has already submitted.
		LocationRequest request = new LocationRequest(this, this);
		new Thread(request).start();
		// Placeholder texts; setspiner replaces each one with the saved comma list when one
		// exists.
		spnLesson.setText("Select Multiple Level Certificate.");
		spnActivity.setText("Select Multiple Activities.");
	}

	private void setData() {
		edtKey.setText(SharedPreferenceUtil
				.getString("business_keyattractions", ""));
		// A saved "1" (any case) shows Yes, and any other or missing value shows No; the button
		// text itself is the state that sendRequest reads.
		if (SharedPreferenceUtil.getString("business_hireavaliable", "")
				.equalsIgnoreCase("1")) {
			toggleButton.setText("Yes");
		} else {
			toggleButton.setText("No");
		}
	}

	private void visibilityANDsetText() {
		setTopModuleName("BUSINESS LISTING");
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
	}

	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btnSubmit: {
			if (NetworkUtil.isOnline(CreateBusinessNextActivity.this)) {

				sendRequest();
			} else {
				showToast(getString(R.string.internet_not_available));
			}
			break;
		}
		case R.id.spnLesson: {

			// One flag per level name, true when the name is already chosen; levels [A, B, C] with
			// A and C chosen give [true, false, true].
			boolean[] checkedLesson = new boolean[lesson.toArray(new CharSequence[lesson
					.size()]).length];
			int count = lesson.toArray(new CharSequence[lesson.size()]).length;
			for (int i = 0; i < count; i++) {
				checkedLesson[i] = currentSelectedLesson.contains(lesson
						.toArray(new CharSequence[lesson.size()])[i]);
			}

			DialogInterface.OnMultiChoiceClickListener lessonDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
					// which is the tapped row, so it indexes lesson directly; unchecking removes
					// one matching entry.
					if (isChecked)
						currentSelectedLesson.add(lesson.toArray(new CharSequence[lesson
								.size()])[which]);
					else
						currentSelectedLesson.remove(lesson
								.toArray(new CharSequence[lesson.size()])[which]);
					onChangeSelectedLessons();
				}

				private void onChangeSelectedLessons() {

					StringBuilder stringBuilder = new StringBuilder();

					for (CharSequence item : currentSelectedLesson)
						stringBuilder.append(item + ",");
					Log.e("selected List", "" + stringBuilder);

					// Unchecking every box leaves an empty builder rather than null, so submit
					// then sends an empty lessons value instead of the saved one.
					selected_Lesson = stringBuilder;
					spnLesson.setText(selected_Lesson);
				}
			};

			// Until the level reply arrives, lesson is empty and the dialog opens with no rows.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select Level of Certification");
			builder.setMultiChoiceItems(
					lesson.toArray(new CharSequence[lesson.size()]),
					checkedLesson, lessonDialogListener);

			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		}
		case R.id.spnActivity: {

			boolean[] checkedactivity = new boolean[activity
					.toArray(new CharSequence[activity.size()]).length];
			int activityCount = activity
					.toArray(new CharSequence[activity.size()]).length;
			// Flags are built as for levels: a row is checked when its name is already in
			// currentSelectedActivity.
			for (int i = 0; i < activityCount; i++) {
				checkedactivity[i] = currentSelectedActivity.contains(activity
						.toArray(new CharSequence[activity.size()])[i]);
			}
			DialogInterface.OnMultiChoiceClickListener activityDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
					if (isChecked)
						currentSelectedActivity.add(activity
								.toArray(new CharSequence[activity.size()])[which]);
					else
						currentSelectedActivity.remove(activity
								.toArray(new CharSequence[activity.size()])[which]);
					// The button text is rebuilt as in the level dialog: ticking X then Y shows
					// "X,Y,".
					onChangeSelectedActivities();
				}

				private void onChangeSelectedActivities() {
					StringBuilder stringBuilder = new StringBuilder();

					for (CharSequence item : currentSelectedActivity)
						stringBuilder.append(item + ",");
					Log.e("selected activityList", "" + stringBuilder);
					selected_Activity = stringBuilder;
					spnActivity.setText(selected_Activity);
				}
			};

			AlertDialog.Builder activityBuilder = new AlertDialog.Builder(this);
			activityBuilder.setTitle("Select Activity");
			activityBuilder.setMultiChoiceItems(
					activity.toArray(new CharSequence[activity.size()]),
					checkedactivity, activityDialogListener);

			AlertDialog activityDialog = activityBuilder.create();
			activityDialog.show();
			break;
		}
		case R.id.togglebtn: {
			// Flips the visible text, which is the only place hire availability is held until
			// submit.
			if (((Button) view).getText().toString().equalsIgnoreCase("Yes")) {
				((Button) view).setText("No");
			} else {
				((Button) view).setText("Yes");
			}
			break;

		}
		case R.id.btnSetBusinessDescription: {
			Intent intent = new Intent(CreateBusinessNextActivity.this,
					BusinessDescriptionActivity.class);
			startActivity(intent);
			break;
		}
		// Reopens the first screen and finishes this one, so choices made here are dropped.
		case R.id.btnBackBusinessDetail: {
			Intent intent = new Intent(CreateBusinessNextActivity.this,
					CreateBusinessFirstActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		}
	}

	private void sendRequest() {
		showProgress(getString(R.string.loading));
		// An extra equal to "1" (any case) marks a field left out; for example, Zipcode "1" sends
		// no zipcode key.
		if (!getIntent().getStringExtra("BusinessName").equalsIgnoreCase("1")) {
			params.put("businessName", getIntent().getStringExtra("BusinessName"));
		}
		if (!getIntent().getStringExtra("City").equalsIgnoreCase("1")) {
			params.put("city", getIntent().getStringExtra("City"));
		}
			// Country has no such check and is always sent.
			params.put("country", getIntent().getStringExtra("Country"));
		if (!getIntent().getStringExtra("Street").equalsIgnoreCase("1")) {
			params.put("streetaddress", getIntent().getStringExtra("Street"));
		}
		if (!getIntent().getStringExtra("Zipcode").equalsIgnoreCase("1")) {
			params.put("zipcode", getIntent().getStringExtra("Zipcode"));
		}
		if (!getIntent().getStringExtra("Phonenum").equalsIgnoreCase("1")) {
			params.put("phone", getIntent().getStringExtra("Phonenum"));
		}
		if (!getIntent().getStringExtra("EmailUrl").equalsIgnoreCase("1")) {
			params.put("email", getIntent().getStringExtra("EmailUrl"));
		}

		// When no fix has arrived, the server receives neither latitude nor longitude.
		if (location != null) {
			params.put("latitude", location.getLatitude() + "");
			params.put("longitude", location.getLongitude() + "");
		}
		params.put("keyattractions", edtKey.getText() + "");
		// A toggle reading Yes is sent as "1", and anything else is sent as "0".
		if (toggleButton.getText().toString().equalsIgnoreCase("Yes")) {
			params.put("hireavaliable", "1");
		} else {
			params.put("hireavaliable", "0");
		}
		params.put("businessId",
				SharedPreferenceUtil.getString("businessId", ""));
		// If the lesson dialog was never changed, the saved list the button shows is sent.
		// Otherwise it ends with a comma: picking A then B sends "A,B,". Activities work the
		// same way.
		params.put("lessons", selected_Lesson != null ? selected_Lesson + "" : SharedPreferenceUtil.getString("business_lessons", ""));
		params.put("activity_type", selected_Activity != null ? selected_Activity + "" : SharedPreferenceUtil.getString("business_activity_type", ""));
		params.put("tempUserId", "0");
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));

		// Action 3 routes the reply to the submit branch of onResponse.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/addBusinessListingDetails", params, 3, this);
		new Thread(request).start();
	}

	/**
	 * Receives the raw body and the request's action number and ignores a null body; UI work is
	 * posted to the handler.
	 */
	@Override
	public void onResponse(final String response, final int action) {
		super.onResponse(response, action);
		if (response != null) {
			if (action == 1) {
				Log.e("", response);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						HashMap<String, String> data = new HashMap<String, String>();
						HashMap<String, String> data1 = new HashMap<String, String>();
						// Because the placeholder row comes first, real activities start at list
						// position 1 while their activity_id counts from 0.
						data1.put("activity_id", 0 + "");
						data1.put("activity_type", "Select Multipe  Activity");

						activityList.add(data1);
						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							data = new HashMap<String, String>();
							// For example, message ["Reef","Wreck"] gives rows: placeholder (id
							// 0), Reef (id 0), Wreck (id 1), and activity becomes [Reef, Wreck].
							data.put("activity_id", i + "");
							data.put("activity_type", jsonArray.getString(i));
							activityList.add(data);
							activity.add(jsonArray.getString(i));
						}
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								// Stored selections are matched against lessondata inside this
								// call, so it runs once both lists have arrived, in either order.
								if (++loadedLists == 2)
									setspiner();
							}
						});
					} else {
						// On a status other than 1, the message is toasted and loadedLists is not
						// raised, so setspiner never runs.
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
				} catch (JSONException e2) {
					e2.printStackTrace();
				}

			} else if (action == 2) {
				Log.e("", response);
				HashMap<String, String> data = new HashMap<String, String>();
				HashMap<String, String> data1 = new HashMap<String, String>();
				// The placeholder is added before the status is checked, so it is there even when
				// parsing fails.
				data1.put("certification_id", 0 + "");
				data1.put("certification_level", "Select Multipe Level of Certification");
				lessondata.add(data1);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("certification_id",
									jObject.getString("certification_id"));
							data.put("certification_level",
									jObject.getString("certification_level"));
							lessondata.add(data);
							lesson.add(jObject.getString("certification_level"));
						}
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								if (++loadedLists == 2)
									setspiner();
							}
						});

					} else {
						// A failed level request stops progress and closes the screen; the message
						// is read but not shown.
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
				} catch (JSONException e2) {
					e2.printStackTrace();
				}

			} else if (action == 3) {
				Log.e("", response);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					// Success shows the server message and closes the screen; failure shows it and
					// keeps the form open for another try.
					if (jsonObject.getInt("status") == 1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									showToast(jsonObject.getString("message"));
									finish();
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
									showToast(jsonObject.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed stops progress and closes the screen.
					stopProgress();
					finish();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs on the handler once both lists are loaded. It copies the saved comma lists into
	 * selectedActivity and selectedLesson, then, in a further post, sets the button texts and
	 * checks every row whose name equals a saved part, ignoring case. Saved "reef,Night" against
	 * [Reef, Wreck, Night] gives currentSelectedActivity [Reef, Night].
	 */
	protected void setspiner() {

		// split drops trailing empty strings, so "A,B," yields A and B, while an empty saved value
		// yields a single empty string.
		String[] storedActivities = SharedPreferenceUtil
				.getString("business_activity_type", "").split(",");
		String[] storedLessons = SharedPreferenceUtil.getString("business_lessons", "")
				.split(",");

		for (int i = 0; i < storedActivities.length; i++) {
			Log.e("activivty1", storedActivities[i]);
			selectedActivity.add(storedActivities[i]);

		}
		for (int i = 0; i < storedLessons.length; i++) {
			Log.e("lesson1", storedLessons[i]);
			selectedLesson.add(storedLessons[i]);

		}

		handler.post(new Runnable() {

			@Override
			public void run() {

				// Skipped when the saved value is empty or the text "null", which leaves the
				// placeholder text on the button.
				if (!SharedPreferenceUtil.getString("business_activity_type", "")
						.equalsIgnoreCase("null")
						&& !SharedPreferenceUtil.getString(
								"business_activity_type", "").equalsIgnoreCase("")) {
					spnActivity.setText(SharedPreferenceUtil.getString(
							"business_activity_type", ""));
					String[] business_activity_type = SharedPreferenceUtil
							.getString("business_activity_type", "").split(",");
					// Every row, the placeholder included, is compared with every saved part.
					// Parts are not trimmed, so " Wreck" does not match "Wreck", and a name saved
					// twice is added twice.
					for (int i = 0; i < activityList.size(); i++) {
						for (int j = 0; j < business_activity_type.length; j++) {
							if ((activityList.get(i).get("activity_type"))
									.equalsIgnoreCase(business_activity_type[j])) {
								Log.e("default", (activityList.get(i)
										.get("activity_type")));
								currentSelectedActivity.add(activityList.get(i).get(
										"activity_type"));
							}
						}
					}
				}
				if (!SharedPreferenceUtil.getString("business_lessons", "")
						.equalsIgnoreCase("null")
						&& !SharedPreferenceUtil.getString("business_lessons", "")
								.equalsIgnoreCase("")) {
					spnLesson.setText(SharedPreferenceUtil.getString(
							"business_lessons", ""));

					String[] business_lessons = SharedPreferenceUtil.getString(
							"business_lessons", "").split(",");
					// Levels are matched the same way, against certification_level in lessondata.
					for (int i = 0; i < lessondata.size(); i++) {
						for (int j = 0; j < business_lessons.length; j++) {
							if ((lessondata.get(i).get("certification_level"))
									.equalsIgnoreCase(business_lessons[j])) {
								Log.e("default", (lessondata.get(i)
										.get("certification_level")));
								currentSelectedLesson.add(lessondata.get(i).get(
										"certification_level"));
							}
						}
					}
				}
			}
		});
	}

	/**
	 * A null fix is ignored, so an earlier fix is kept.
	 */
	@Override
	public void onLocationResponse(Location location) {
		if (location != null) {
			this.location = location;
		}
	}

}
