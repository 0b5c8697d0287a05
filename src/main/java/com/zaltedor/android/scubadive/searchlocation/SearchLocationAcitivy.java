/*
 * Runs a search screen with three modes, switched by buttons: a map of nearby businesses and dive
 * sites, an address form, and a top-rated list. Each request is an HttpRequest started on its own
 * Thread, and replies come back through onResponse with an integer action code that picks the
 * parser: 1 GPS businesses, 2 certification levels, 3 activities, 5 top-rated ratings, 6 business
 * details, 7 countries, 8 cities, 10 dive sites. View changes are posted through handler, while
 * the list fields are shared between that parsing and the posted runnables. A location fix stores
 * lat and lng, seeds locationData and starts both GPS searches. Submit validates the form and
 * passes every criterion to SearchBusinessListActivity, using "-1" for those left unset.
 */
package com.zaltedor.android.scubadive.searchlocation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.location.LocationCallback;
import com.zaltedor.android.location.LocationRequest;
import com.zaltedor.android.scubadive.businesslist.CreateBusinessFirstActivity;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for HTTP replies, location fixes and map info-window clicks. It also
 * receives button clicks through the inherited onClick.
 */
public class SearchLocationAcitivy extends BaseActivity implements
		HttpCallback, LocationCallback, GoogleMap.OnInfoWindowClickListener {

	/**
	 * Reset to -1 by the Top Rated button and raised by one for each successful action 6 reply.
	 * Here it is only read in log lines.
	 */
	public static int detailsReceived;

	/**
	 * Request parameters shared by several senders. The top-rated and city requests clear and
	 * refill this map, while the GPS and business-detail requests assign a new map to it.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();

	/**
	 * In lesson, activity, cityList and countryList, row 0 is a placeholder added by the parser. A
	 * spinner position therefore equals the index of its row in the list.
	 */
	private ArrayList<HashMap<String, String>> lesson = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> activity = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> businessList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> businessRating = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> countryList = new ArrayList<HashMap<String, String>>();

	/**
	 * Holds the current-location row at index 0 and business rows after it, under capitalised keys
	 * such as Latitude and Businessname. Dive-site rows, which use lowercase name and description
	 * keys, are kept apart in locationDataDiveSite.
	 */
	private ArrayList<HashMap<String, String>> locationData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> locationDataDiveSite = new ArrayList<HashMap<String, String>>();

	private Spinner spnLesson, spnActivity, spnCountry, spnCity;
	private EditText edtArea, edtName, edtStreet;
	private Button btnSubmit, btnNear, btnAdress, btnTopRates;
	private CheckBox chk_Location;
	private ListView listView;

	private LinearLayout layoutMap;
	private ScrollView scrollView;

	private GoogleMap mapView;
	private SupportMapFragment mMapFragment;

	private SearchBusinessListAdapter adapter;
	private Intent intent;

	private SimpleAdapter lessonAdapter, activityAdapter, countryAdapter,
			cityAdapter;

	private LayoutInflater inflater;
	private Context context;
	View view;

	/**
	 * The search strings are filled by Validate only from inputs of two or more characters. They
	 * are reset to empty by setDefaultData on every onResume.
	 */
	private String searchName = "", searchStreet = "", searchArea = "";
	private int criteria = 1, spnactivityposition, spnlessonposition;

	/**
	 * Both stay 0.0 until onLocationResponse receives a fix. Submit sends coordinates only when
	 * both are non-zero.
	 */
	private double lat, lng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// call onCreate of extended class
		super.onCreate(savedInstanceState, 2);
		inflater = LayoutInflater.from(this);
		context = this;

		// Inflates the form and map layout into the content container supplied by BaseActivity.
		view = inflater.inflate(R.layout.layout_searchlocation,
				getMiddleContent());

		visibilityANDsetText();

		init();

		// setAdd is posted through handler instead of being called directly, so it runs in a later
		// message after onCreate has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {

				setAdd();
			}
		});
	}

	private void init() {

		// The map and fragment are looked up only while mapView is still unset.
		if (mapView == null) {
			mMapFragment = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapView));
			mapView = mMapFragment.getMap();
		}
		// Info-window taps on any marker are routed to onInfoWindowClick.
		mapView.setOnInfoWindowClickListener(this);

		layoutMap = (LinearLayout) findViewById(R.id.layoutMap);
		scrollView = (ScrollView) findViewById(R.id.sv_address);
		listView = (ListView) findViewById(R.id.listview_toprated);
		listView.setCacheColorHint(Color.TRANSPARENT);
		spnLesson = (Spinner) findViewById(R.id.spnLesson);
		spnActivity = (Spinner) findViewById(R.id.spnActivity);
		edtArea = (EditText) findViewById(R.id.edtArea);
		spnCountry = (Spinner) findViewById(R.id.edtCountry);
		edtName = (EditText) findViewById(R.id.edtName);
		edtStreet = (EditText) findViewById(R.id.edtStreetAddress);
		spnCity = (Spinner) findViewById(R.id.edttown);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnNear = (Button) findViewById(R.id.btnNear);
		btnAdress = (Button) findViewById(R.id.btnAdress);
		btnTopRates = (Button) findViewById(R.id.btnTopRated);
		chk_Location = (CheckBox) findViewById(R.id.chk_current_Location);

		// Clicks from these buttons go to the onClick override below. That override first hands
		// every click to BaseActivity.
		btnAdress.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnNear.setOnClickListener(this);
		btnTopRates.setOnClickListener(this);
		// The map is the first mode shown, matching the location request that init starts a few
		// lines later.
		layoutMap.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		// Requests a fix at startup. Its reply in onLocationResponse starts the GPS business and
		// dive-site searches.
		getCurrentLatLog();

		spnCountry
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						// Position 0 is the "Select your country" placeholder, so only a real
						// country starts a city request. The listener can also fire when action 7
						// sets the default selection, which loads cities without any user input.
						if (spnCountry.getSelectedItemPosition() >= 1) {
							sendRequestForCity();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	private void visibilityANDsetText() {
		setTopModuleName(getString(R.string.search_location));
		setBtnAddVisiblity(true);
		setLocationButtonVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setUserTitleBarVisibility(false);
	}

	/**
	 * LocationRequest gets this activity as both context and callback. run() is called on the
	 * current thread, and the position arrives later in onLocationResponse.
	 */
	private void getCurrentLatLog() {
		LocationRequest request = new LocationRequest(
				this, this);
		request.run();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Each return to the screen clears the stored criteria and the three text fields, and
		// resets lesson and activity to their placeholders. Country and city selections are kept.
		setDefaultData();
		edtArea.setText("");
		edtName.setText("");
		edtStreet.setText("");
		spnActivity.setSelection(0);
		spnLesson.setSelection(0);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity handles its own buttons first. The btnAdd case opens the business-creation
		// screen, since onCreate makes that button visible.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.btnAdd:
			intent = new Intent(context, CreateBusinessFirstActivity.class);
			startActivity(intent);
			break;
		case R.id.btnSubmit:
			// Every mode button dismisses any progress dialog left from an earlier request before
			// starting its own work.
			stopProgress();
			if (Validate()) {
				// Resets the result screen's static paging state, so each new search starts at
				// page 0 with an empty list.
				SearchBusinessListActivity.page = 0;
				SearchBusinessListActivity.dataList.clear();
				intent = new Intent(context, SearchBusinessListActivity.class);
				// Each criterion is sent under a fixed key with "-1" when unset. Text fields use
				// the same two-character threshold as Validate. For example, area "NY" is sent,
				// but "N" becomes "-1".
				if (searchArea.length() > 1) {
					intent.putExtra("state", searchArea);
				} else {
					intent.putExtra("state", "-1");
				}
				if (spnCountry.getSelectedItemPosition() > 0) {

					// The spinner position indexes countryList directly because of the placeholder
					// at row 0. The country name is sent, not its id.
					intent.putExtra(
							"country",
							countryList.get(spnCountry.getSelectedItemPosition())
									.get("countryName"));
				} else {
					intent.putExtra("country", "-1");

				}

				if (searchName.length() > 1) {
					intent.putExtra("name", searchName);
				} else {
					intent.putExtra("name", "-1");
				}

				if (searchStreet.length() > 1) {
					intent.putExtra("streetaddress", searchStreet);
				} else {
					intent.putExtra("streetaddress", "-1");
				}

				if (spnCity.getSelectedItemPosition() > 0) {

					intent.putExtra(
							"city",
							cityList.get(spnCity.getSelectedItemPosition()).get(
									"cityName"));
				} else {
					intent.putExtra("city", "-1");

				}

				// spnactivityposition, saved by Validate, decides whether to send, but the value
				// is read from the current selection. Action 3 stores the same string as id and
				// type, so the label itself is what gets sent.
				if (spnactivityposition > 0) {

					intent.putExtra("activity_type",
							activity.get(spnActivity.getSelectedItemPosition())
									.get("activity_type"));
				} else {
					intent.putExtra("activity_type", "-1");
				}
				// Sends the certification_level text of the chosen row rather than its
				// certification_id.
				if (spnlessonposition > 0) {
					intent.putExtra("lesson",
							lesson.get(spnLesson.getSelectedItemPosition())
									.get("certification_level"));
				} else {
					intent.putExtra("lesson", "-1");

				}
				// A zero coordinate is treated as no fix, so no latitude or longitude extras are
				// added. With lat 0.0 from a missing fix, the result screen gets no position.
				if (lat != 0 && lng != 0) {
					intent.putExtra("latitude", String.valueOf(lat));
					intent.putExtra("longitude", String.valueOf(lng));
				}
				startActivity(intent);
			}
			break;
		case R.id.btnNear:
			stopProgress();
			// Switches to the map and asks for a new fix. The fix is what triggers the GPS
			// searches, not this click.
			layoutMap.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			if (NetworkUtil.isOnline(this)) {
				getCurrentLatLog();
			} else {
				showToast(getString(R.string.internet_not_available));
			}

			break;
		case R.id.btnAdress:
			stopProgress();
			scrollView.setVisibility(View.VISIBLE);
			layoutMap.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			// Resets the criteria counter, which Validate recomputes from 1 on Submit anyway.
			criteria = 1;
			if (NetworkUtil.isOnline(context)) {
				// The three list requests run in parallel. Each one shows the loading dialog, and
				// each success reply dismisses it.
				sendRequestForLesson();
				sendRequestForActivity();
				sendRequestForCountry();
			} else {
				showToast(getString(R.string.internet_not_available));
			}

			break;

		case R.id.btnTopRated:
			stopProgress();
			// Restarts the detail-reply counter before the new top-rated request. Action 6 raises
			// it once for each successful detail reply.
			detailsReceived = -1;
			listView.setVisibility(View.VISIBLE);
			layoutMap.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			if (NetworkUtil.isOnline(context)) {
				sendRequestForTopRated();
			} else {
				showToast(getString(R.string.internet_not_available));
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Clears what Validate stored, so criteria from an earlier search are not sent again when the
	 * matching fields are now short or empty.
	 */
	private void setDefaultData() {
		searchArea = "";
		searchName = "";
		searchStreet = "";
		spnactivityposition = 0;
		spnlessonposition = 0;

	}

	/**
	 * Starts two requests that share one params map with a radius of "500" miles. Action 1 returns
	 * businesses for locationData and action 10 returns dive sites for locationDataDiveSite, and
	 * each reply adds its own markers.
	 */
	private void sendRequestbyGps(double lat2, double lng2) {
		showProgress(getString(R.string.loading));

		params = new HashMap<String, String>();
		params.put("latitude", "" + lat2);
		params.put("longitude", "" + lng2);
		params.put("miles", "500");

		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/searchLocationByGps", params, 1, this);
		new Thread(request).start();
		
		request = new HttpRequest(getString(R.string.baseurl)
				+ "/seachByGpsDiveSite", params, 10, this);
		new Thread(request).start();

	}

	/**
	 * Session values come from SharedPreferenceUtil and default to "" when absent. The reply is
	 * parsed as action 5.
	 */
	private void sendRequestForTopRated() {
		showProgress(getString(R.string.loading));
		params.clear();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId",
				SharedPreferenceUtil.getString("sessionId", ""));

		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/topRatedSearch", params, 5, this);
		new Thread(request).start();
	}

	/**
	 * Takes no parameters. The reply is parsed as action 7, which fills countryList and sets a
	 * default selection.
	 */
	private void sendRequestForCountry() {
		scrollView.setVisibility(View.VISIBLE);
		showProgress(getString(R.string.loading));

		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getCountryList", null, 7, this);
		new Thread(request).start();

	}

	/**
	 * Empties the city list and refreshes the spinner before the request, so the previous
	 * country's cities vanish while the new ones load. Action 8 then appends a placeholder and the
	 * new rows to this emptied list.
	 */
	private void sendRequestForCity() {
		scrollView.setVisibility(View.VISIBLE);
		cityList.clear();
		if (cityAdapter != null) {
			cityAdapter.notifyDataSetChanged();
		}
		showProgress(getString(R.string.loading));
		params.clear();
		params.put("countryId",
				countryList.get(spnCountry.getSelectedItemPosition()).get(
						"countryId"));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getCityFromCountryCode", params, 8, this);
		new Thread(request).start();

	}

	/**
	 * Takes no parameters. The reply is parsed as action 3 into the activity spinner.
	 */
	private void sendRequestForActivity() {
		scrollView.setVisibility(View.VISIBLE);
		showProgress(getString(R.string.loading));

		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getActivity", null, 3, this);
		new Thread(request).start();
	}

	/**
	 * Takes no parameters. The reply is parsed as action 2 into the lesson spinner.
	 */
	private void sendRequestForLesson() {
		scrollView.setVisibility(View.VISIBLE);
		showProgress(getString(R.string.loading));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getAllCertificationLevel", null, 2, this);
		new Thread(request).start();
	}

	/**
	 * Returns true when at least one criterion is set, and as a side effect stores each usable
	 * value in the search fields for onClick. Example: name "Ab" with every other input empty
	 * gives criteria 2, so it returns true, while name "A" alone leaves criteria at 1 and shows
	 * the toast.
	 */
	private boolean Validate() {
		boolean b = true;
		// criteria starts at 1 and each usable criterion adds one, so a value of 1 means nothing was
		// entered. Text counts only with two or more characters. Country, city, lesson and activity
		// count from position 1, since position 0 is the placeholder row.
		criteria = 1;
		if (edtName.getText().toString().length() > 1) {
			criteria++;

			searchName = edtName.getText().toString();

		}

		if (edtStreet.getText().toString().length() > 1) {
			criteria++;

			searchStreet = edtStreet.getText().toString();

		}

		if (spnCountry.getSelectedItemPosition() > 0) {
			criteria++;
		}

		if (edtArea.getText().toString().length() > 1) {
			criteria++;

			searchArea = edtArea.getText().toString();

		}

		if (spnCity.getSelectedItemPosition() > 0) {
			criteria++;
		}

		if (spnLesson.getSelectedItemPosition() > 0) {
			criteria++;
			spnlessonposition = spnLesson.getSelectedItemPosition();
		}

		if (spnActivity.getSelectedItemPosition() > 0) {
			criteria++;
			spnactivityposition = spnActivity.getSelectedItemPosition();
		}

		if (criteria <= 1) {
			showToast("Please enter at least 1 Search Criteria.");
			b = false;
		}
		return b;
	}

	/**
	 * Empty hooks required by BaseActivity. visibilityANDsetText hides the search and pending
	 * buttons on this screen.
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

	/**
	 * Parses the reply for the request whose action code is given. A null response is ignored.
	 * Lists are built in this method, and every view change is posted through handler.
	 */
	@Override
	public void onResponse(String response, int action) {
		if (response != null) {
			if (action == 1) {
				Log.e("gps response", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A status of 1 carries an array of businesses under "msg". Any other status
					// carries a text message under the same key.
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("msg");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							// Type "0" marks a business row. showMarker gives it the business pin,
							// and onInfoWindowClick looks it up by Businessname.
							data.put("type", "0");
							data.put("Latitude", jObject.getString("latitude"));
							data.put("Longitude",
									jObject.getString("longitude"));
							data.put("businessId", jObject.getString("id"));
							data.put("Businessname",
									jObject.getString("business_name"));
							data.put("Description",
									jObject.getString("description"));
							data.put("miles", jObject.getString("miles"));
							data.put("streetaddress",
									jObject.getString("streetaddress"));
							data.put("email", jObject.getString("email"));
							data.put("state", jObject.getString("state"));
							data.put("city", jObject.getString("city"));
							data.put("country", jObject.getString("country"));
							data.put("phone", jObject.getString("phone"));

							// Appended after the current-location row that onLocationResponse put
							// at index 0.
							locationData.add(data);
						}

						handler.post(new Runnable() {

							@Override
							public void run() {

								showMarker();
							}
						});
					} else {
						// A failure status still draws markers, so the current-location pin
						// appears even when no business is returned.
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									stopProgress();
									showToast(jsonObject.getString("msg"));
									showMarker();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs on this thread right after the posts, so the dialog can close before the
				// markers are drawn.
				stopProgress();

			} else if (action == 2) {

				// Rebuilt on every reply, with the placeholder at row 0 so that spinner positions
				// match list indexes.
				lesson.clear();
				HashMap<String, String> data = new HashMap<String, String>();
				data = new HashMap<String, String>();
				data.put("certification_id", "0");
				data.put("certification_level", "Select Level of Certification");
				lesson.add(data);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("certification_id",
									jObject.getString("certification_id"));
							data.put("certification_level",
									jObject.getString("certification_level"));
							lesson.add(data);
						}
						// The adapter shows the certification_level of each row in txt_title of
						// listitem_spinner.
						lessonAdapter = new SimpleAdapter(this, lesson,
								R.layout.listitem_spinner,
								new String[] { "certification_level" },
								new int[] { R.id.txt_title });
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								spnLesson.setAdapter(lessonAdapter);
								spnLesson.setSelection(0);
							}
						});
					} else {
						// On a failure status, the dialog is dismissed and the activity finishes.
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									String msg = jsonObject
											.getString("message");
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

				// Rebuilt with the "Select Type of Activity" placeholder at row 0 on every reply.
				activity.clear();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("activity_id", "0");
				map.put("activity_type", "Select Type of Activity");
				activity.add(map);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> data = new HashMap<String, String>();
							// The server sends plain strings, so each string serves as both
							// activity_id and activity_type.
							data.put("activity_id", jsonArray.getString(i));
							data.put("activity_type", jsonArray.getString(i));
							activity.add(data);
						}
						activityAdapter = new SimpleAdapter(this, activity,
								R.layout.listitem_spinner,
								new String[] { "activity_type" },
								new int[] { R.id.txt_title });
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();

								spnActivity.setAdapter(activityAdapter);
								spnActivity.setSelection(0);

							}
						});
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									String msg = jsonObject
											.getString("message");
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

			} else if (action == 4) {

			} else if (action == 5) {
				// Carries ratings only. Each business's details need a further request.
				Log.e("Responce to check", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						// Both lists are emptied, so a repeated Top Rated press does not append to
						// the earlier results.
						businessRating.clear();
						businessList.clear();
						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {

							HashMap<String, String> data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("business_id",
									jObject.getString("business_id"));
							data.put("rating", jObject.getString("rating"));
							businessRating.add(data);

							// Starts one action 6 request for each rating whose business_id is not
							// "0". For example, ids 4, 0 and 9 give two detail requests, while all
							// three ratings stay in businessRating.
							if (!jObject.getString("business_id").equalsIgnoreCase("0")) {
								sendRequestForBusinessDetails(jObject
										.getString("business_id"));
							} 
						}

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

			} else if (action == 6) {
				Log.e("res", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {

						// detailsReceived counts the successful detail responses from the -1 set when
						// Top Rated is pressed. Replies arrive in any order, so each takes the
						// rating of the businessRating entry with its own id.
						detailsReceived++;

						Log.e("after", detailsReceived + "   "
								+ businessRating.size());

						// Details are read from the "message" object and the vote count from the
						// first element of the "vote" array.
						JSONObject jObject = jsonObject
								.getJSONObject("message");
						JSONObject jObject1 = jsonObject.getJSONArray("vote")
								.getJSONObject(0);
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("id", jObject.getString("id"));
						Log.e("",
								ratingOf(jObject.getString("id"))
										+ "ratingbar :" + detailsReceived);
						data.put("ratingbar",
								ratingOf(jObject.getString("id")));
						data.put("business_name",
								jObject.getString("business_name"));
						data.put("email", jObject.getString("email"));
						data.put("streetaddress",
								jObject.getString("streetaddress"));
						data.put("state", jObject.getString("state"));
						data.put("city", jObject.getString("city"));
						data.put("country", jObject.getString("country"));
						data.put("phone", jObject.getString("phone"));
						data.put("latitude", jObject.getString("latitude"));
						data.put("longitude", jObject.getString("longitude"));
						// Formats distance with at most two decimals, so "12.3456" becomes "12.35"
						// and "3" becomes "3". If the value does not parse, miles stays null and
						// is stored as null.
						String miles = null;
						try {
							miles = new DecimalFormat("##.##")
									.format(Double.parseDouble(jObject
											.getString("miles")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						data.put("miles", miles);
						data.put("description", jObject.getString("description"));
						data.put("vote", jObject1.getString("vote"));
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Rows are added here, on the UI thread, since the detail replies
								// come on their own threads at once. The first response creates
								// the adapter. Later ones hand it the grown list and refresh.
								businessList.add(data);
								if (adapter != null) {
									adapter.setList(businessList);
									adapter.notifyDataSetChanged();
									stopProgress();
								} else {
									adapter = new SearchBusinessListAdapter(
											context, businessList);
									stopProgress();
									listView.setAdapter(adapter);
								}
							}
						});
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									String msg = jsonObject
											.getString("message");
									showToast(msg);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (JSONException e) {
					// Either failure dismisses the dialog, so a malformed reply does not leave the
					// spinner showing.
					stopProgress();
					e.printStackTrace();
				} catch (Exception e) {
					stopProgress();
					e.printStackTrace();
				}
			} else if (action == 7) {

				// Rebuilt with the "Select your country" placeholder at row 0 on every reply.
				countryList.clear();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("countryId", "0");
				map.put("countryName", "Select your country");
				countryList.add(map);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						JSONArray jArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject json = jArray.getJSONObject(i);
							map = new HashMap<String, String>();

							map.put("countryId", json.getString("countryId"));
							// Country names may contain HTML entities, for example "&amp;", which
							// are decoded to plain text for the spinner.
							String name = Html.fromHtml(
									json.getString("countryName")).toString();
							map.put("countryName", "" + name);
							countryList.add(map);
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

								// Uses the numeric countryId of row 12 as the spinner position.
								// This needs at least 13 rows and a countryId that parses as an
								// integer.
								spnCountry
										.setSelection(Integer
												.valueOf(countryList.get(12)
														.get("countryId")));
							}
						});

					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									String msg = jsonObject
											.getString("message");
									showToast(msg);

								} catch (JSONException e) {

									e.printStackTrace();
								}

							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}

			} else if (action == 8) {
				try {

					JSONObject jsonObject = new JSONObject(response);
					// The placeholder is added only on success. On failure the list stays empty,
					// because sendRequestForCity already cleared it.
					if (jsonObject.getInt("status") == 1) {
						HashMap<String, String> m = new HashMap<String, String>();
						m.put("cityId", "0");
						m.put("cityName", "Select Your City");
						cityList.add(m);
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
								new String[] { "cityName" },
								new int[] { R.id.txt_title });
						handler.post(new Runnable() {
							@Override
							public void run() {
								stopProgress();
								spnCity.setAdapter(cityAdapter);
							}
						});
					} else {

						// A failure clears the list again and refreshes the spinner, so it shows
						// no cities, then shows the server message.
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									stopProgress();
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
					stopProgress();
					e.printStackTrace();
				}

			} else if (action == 10) {
				// Dive sites use type "1", lowercase name and description keys, and a distance
				// read from "DISTANCE". They sit in their own list, so showMarker never reads them
				// as the current-location row.
				Log.e("gps response", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("msg");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("type", "1");
							data.put("id", jObject.getString("id"));
							data.put("Latitude", jObject.getString("latitude"));
							data.put("Longitude",
									jObject.getString("longitude"));
							data.put("name", jObject.getString("name"));
							data.put("description",
									jObject.getString("description"));
							data.put("miles", jObject.getString("DISTANCE"));

							locationDataDiveSite.add(data);
						}

						handler.post(new Runnable() {
							@Override
							public void run() {
								showMarkerForDiveSite();
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									stopProgress();
									String msg = jsonObject.getString("msg");
									showToast(msg);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs on this thread after the marker post, as in action 1.
				stopProgress();
			}
		}
	}

	/**
	 * Each call builds a new map instead of clearing the shared one, so maps already given to
	 * earlier detail requests are not emptied while several requests run.
	 */
	private void sendRequestForBusinessDetails(String business_id) {
		params = new HashMap<String, String>();
		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId",
				SharedPreferenceUtil.getString("sessionId", ""));
		params.put("businessId", business_id);
		// Coordinates are sent as text, for example "0.0" when no fix has arrived.
		params.put("latitude", "" + lat);
		params.put("longitude", "" + lng);

		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getBusinessDetails", params, 6, this);
		new Thread(request).start();
	}

	/**
	 * Returns the topRatedSearch rating of the business with this id, or "0" when none matches.
	 */
	private String ratingOf(String business_id) {
		// Scans in list order and returns the first match, so a duplicate business_id takes the
		// rating of its first entry.
		for (int i = 0; i < businessRating.size(); i++) {
			if (businessRating.get(i).get("business_id").equals(business_id)) {
				return businessRating.get(i).get("rating");
			}
		}
		return "0";
	}

	/**
	 * Draws a marker for each locationData row. A row with a missing or unparsable coordinate hits
	 * the catch and is skipped, and the loop carries on.
	 */
	protected void showMarker() {

		for (int i = 0; i < locationData.size(); i++) {
			HashMap<String, String> hm = locationData.get(i);
			try {
				double latitude = Double.parseDouble(hm.get("Latitude"));
				double longitude = Double.parseDouble(hm.get("Longitude"));

				LatLng latlang = new LatLng(latitude, longitude);

				final MarkerOptions pin = new MarkerOptions().position(latlang);

				// The type "1" row gets the locator icon and centres the camera at zoom 10. Its
				// "Current Location" snippet is the value onInfoWindowClick checks to ignore taps
				// on it.
				if (hm.get("type").equalsIgnoreCase("1")) {
					pin.icon(
							BitmapDescriptorFactory
									.fromResource(R.drawable.map_locator))
							.snippet("Current Location");

					mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(
							latlang, 10));

					pin.title("My Current Location");
				} else {

					pin.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_pins_r));
					pin.snippet(hm.get("Description"));
					// A business name that arrives as the text "null" gives an empty title instead
					// of showing the word.
					if (!hm.get("Businessname").equalsIgnoreCase("null")) {
						pin.title(hm.get("Businessname"));
					} else {
						pin.title("");
					}

				}
				mapView.addMarker(pin);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Draws one marker per dive site, with the name as snippet and the description as title when
	 * the description is not the text "null". A row that fails to parse is skipped.
	 */
	protected void showMarkerForDiveSite() {

		for (int i = 0; i < locationDataDiveSite.size(); i++) {
			HashMap<String, String> hm = locationDataDiveSite.get(i);
			try {
				double latitude = Double.parseDouble(hm.get("Latitude"));
				double longitude = Double.parseDouble(hm.get("Longitude"));

				LatLng latlang = new LatLng(latitude, longitude);

				final MarkerOptions pin = new MarkerOptions().position(latlang);

					pin.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_g_pin));
					pin.snippet(hm.get("name"));
					if (!hm.get("description").equalsIgnoreCase("null")) {
						pin.title(hm.get("description"));
					} 
					mapView.addMarker(pin);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Taps on the current-location pin do nothing. Any other marker is matched by its title
		// against business names. A dive-site marker therefore opens details only if its title
		// equals a business name.
		if (!marker.getSnippet().equalsIgnoreCase("Current Location")) {
			// Names are compared exactly, so with duplicate names the lowest matching index wins,
			// and -1 means no match.
			int postion = indexOfBusiness(marker.getTitle());
			if (postion != -1) {
				Intent intent = new Intent(context,
						SearchBusinessDescriptionActivity.class);
				Log.e("Location", "" + locationData.get(postion));
				intent.putExtra("businessid", locationData.get(postion)
						.get("businessId"));
				intent.putExtra("Businessname", locationData.get(postion).get(
						"Businessname"));
				intent.putExtra("Description", locationData.get(postion).get(
						"Description"));
				intent.putExtra("miles",
						locationData.get(postion).get("miles"));
				intent.putExtra("Phonenum", locationData.get(postion).get(
						"phone"));
				intent.putExtra("vote",
						locationData.get(postion).get("vote"));
				intent.putExtra("Latitude", locationData.get(postion).get(
						"Latitude"));
				intent.putExtra("Longitude", locationData.get(postion).get(
						"Longitude"));
				intent.putExtra("rating", locationData.get(postion).get(
						"ratingbar"));
				intent.putExtra("city", locationData.get(postion).get(
						"city"));
				startActivity(intent);
			}
		}
	}

	private int indexOfBusiness(String name) {

		// index 0 holds the current location entry
		for (int i = 1; i < locationData.size(); i++) {
			// Comparison is case-sensitive. The loop starts at 1, so a list holding only the
			// current-location row returns -1.
			if (locationData.get(i).get("Businessname").equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still open when the activity is destroyed, for example while
		// requests are still running.
		stopProgress();
	}

	@Override
	public void onLocationResponse(Location location) {
		// A null fix is ignored, so no GPS search starts and lat and lng keep their earlier
		// values.
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();

			// Index 0 of locationData is always the current-location entry with type "1".
			// showMarker centres the camera on it, and indexOfBusiness skips it. Business rows from
			// action 1 are appended after it with type "0".
			locationData.clear();
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("type", "1");
			data.put("Latitude", "" + location.getLatitude());
			data.put("Longitude", "" + location.getLongitude());
			locationData.add(data);

			// The network check and both GPS requests, together with their progress dialog, are
			// posted through handler instead of running inside the location callback.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (NetworkUtil.isOnline(SearchLocationAcitivy.this)) {
						sendRequestbyGps(lat, lng);
					} else {
						showToast(getString(R.string.internet_not_available));
					}

				}
			});
		}
	}

}
