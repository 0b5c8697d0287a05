/*
 * Shows one form in two modes, chosen by the stored "businessId" preference. When it is "0", the
 * form collects search criteria and opens BusinessListActivity. Otherwise it shows extra fields
 * filled from preferences and passes every field to BusinessDetail. onCreate inflates the layout,
 * wires the views in init, then requests the country list; choosing a country at position 1 or
 * higher requests that country's cities. Both requests run on new threads and are routed by tag 4
 * or 5 in onResponse, which fills countryList and cityList and posts spinner updates through
 * handler.
 */
package com.zaltedor.android.scubadive.businesslist;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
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
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBusinessActivity extends BaseActivity {
	private Button btnSubmit;
	/**
	 * edtEmailUrl, edtZipcode and edtPhonenum are assigned only in listing mode, so they stay null
	 * while the screen is in search mode.
	 */
	private EditText edtBusinessName, edtStreet, edtEmailUrl, edtZipcode,
			edtPhonenum;
	private Spinner spnCity, spnCountry;
	private SimpleAdapter countryAdapter, cityAdapter;

	LayoutInflater inflater;
	View view;
	/**
	 * Assigned only in search mode; the listing branch of onClick never reads it.
	 */
	private CheckBox chk_Location;
	/**
	 * Set by Validate: 1 means no criterion found, more means one or more.
	 */
	private int criteria = 1;
	/**
	 * Written by Validate and cleared by setDefaultData; onClick reads only their lengths to
	 * decide whether a criterion is sent.
	 */
	private String searchName = "", searchCity = "", searchStreet = "",
			searchCountry = "";

	/**
	 * Rows are keyed "cityId"/"cityName" and "countryId"/"countryName". Once filled, index 0 is a
	 * placeholder row, so a spinner position is used directly as a list index.
	 */
	private ArrayList<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> countryList = new ArrayList<HashMap<String, String>>();
	/**
	 * Reused for every city request and cleared before each one.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 2);

		inflater = LayoutInflater.from(this);
		// The form is inflated into the base layout's middle container before init, because init
		// looks up these views by id.
		view = inflater.inflate(R.layout.layout_searchbusiness,
				getMiddleContent());
		visibilityANDsetText();
		init();

		// Without the country list the country spinner has no adapter, so no city request can be
		// triggered either.
		if (NetworkUtil.isOnline(this)) {
			sendRequestForCountry();
		} else {
			showToast(getString(R.string.internet_not_available));
		}

		/**
		 * Here we are sending intial Ad request
		 */

		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});

	}

	/**
	 * Tag 4 selects the country branch of onResponse.
	 */
	private void sendRequestForCountry() {
		showProgress(getString(R.string.loading));
		HttpRequest req = new HttpRequest(getString(R.string.baseurl)
				+ "/getCountryList", null, 4, this);
		new Thread(req).start();
	}

	/**
	 * cityList is emptied first because the tag 5 response appends the placeholder and cities to
	 * it. The id sent is read from the row at the selected position; for example, position 3 sends
	 * countryList.get(3)'s "countryId".
	 */
	private void sendRequestForCity() {
		cityList.clear();
		showProgress(getString(R.string.loading));
		params.clear();
		params.put("countryId",
				countryList.get(spnCountry.getSelectedItemPosition()).get(
						"countryId"));
		HttpRequest req = new HttpRequest(getString(R.string.baseurl)
				+ "/getCityFromCountryCode", params, 5, this);
		new Thread(req).start();
	}

	/**
	 * Here we are setting visibility of searhc,location and Pending Button
	 */

	private void visibilityANDsetText() {
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
		setBtnPendingVisibility(false);
	}

	private void init() {

		edtBusinessName = (EditText) findViewById(R.id.edtBusinessNAme);
		edtStreet = (EditText) findViewById(R.id.edtStreet);
		spnCountry = (Spinner) findViewById(R.id.edtCountry);
		spnCity = (Spinner) findViewById(R.id.edtCity);
		btnSubmit = (Button) findViewById(R.id.btnsubmit_businneslist);
		btnSubmit.setOnClickListener(this);

		// The default "1" means a missing preference opens the screen in listing mode.
		if (SharedPreferenceUtil.getString("businessId", "1")
				.equalsIgnoreCase("0")) {
			btnSubmit.setText("Search");
			setTopModuleName("SEARCH BUSINESS");
			chk_Location = (CheckBox) findViewById(R.id.chk_current_Location);

		} else {
			LinearLayout layoutemail = (LinearLayout) findViewById(R.id.layoutemailurl);
			LinearLayout layoutphonenum = (LinearLayout) findViewById(R.id.layoutphonenum);
			LinearLayout layoutzipcode = (LinearLayout) findViewById(R.id.layoutzipcode);
			LinearLayout layoutlocation = (LinearLayout) findViewById(R.id.ll_current_Location);

			layoutemail.setVisibility(View.VISIBLE);
			layoutphonenum.setVisibility(View.VISIBLE);
			layoutzipcode.setVisibility(View.VISIBLE);
			// Listing mode shows the email, phone and zipcode rows and hides the current-location
			// row.
			layoutlocation.setVisibility(View.GONE);

			edtEmailUrl = (EditText) findViewById(R.id.edtEmailUrl);
			edtZipcode = (EditText) findViewById(R.id.edtZipcode);
			edtPhonenum = (EditText) findViewById(R.id.edtPhonenum);
			setTopModuleName("BUSINESS LISTING");
			btnSubmit.setText("Next");

			// Text fields are refilled here; the country and city are restored later in
			// onResponse, once their lists have loaded.
			edtBusinessName.setText(SharedPreferenceUtil.getString(
					"business_name", ""));
			edtEmailUrl.setText(SharedPreferenceUtil.getString(
					"business_email", ""));
			edtPhonenum.setText(SharedPreferenceUtil.getString(
					"business_phone", ""));
			edtStreet.setText(SharedPreferenceUtil.getString(
					"business_streetaddress", ""));
			edtZipcode.setText(SharedPreferenceUtil.getString(
					"business_zipcode", ""));

		}

		spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos,
					long id) {

				// Position 0 is the placeholder, so choosing it sends no city request. Selections
				// made in onResponse also arrive here, which loads the cities of a restored
				// country.
				if (spnCountry.getSelectedItemPosition() >= 1) {
					if (NetworkUtil.isOnline(SearchBusinessActivity.this)) {
						sendRequestForCity();
					} else {
						showToast(getString(R.string.internet_not_available));
					}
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
				if (spnCountry.getSelectedItemPosition() >= 1) {
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return in search mode clears the name and street fields and the stored criteria, so
		// a new search sends only what Validate stores for it.
		if (SharedPreferenceUtil.getString("businessId", "1")
				.equalsIgnoreCase("0")) {
			setDefaultData();
			edtBusinessName.setText("");
			edtStreet.setText("");
		}

	}

	/**
	 * Validate stores a value only for a criterion that passes, so without this reset an earlier
	 * search's values would still count.
	 */
	private void setDefaultData() {
		searchName = "";
		searchCity = "";
		searchStreet = "";
		searchCountry = "";
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnsubmit_businneslist:
			// Any progress indicator still showing is dismissed before the click is handled, in
			// both modes.
			stopProgress();
			if (SharedPreferenceUtil.getString("businessId", "1")
					.equalsIgnoreCase("0")) {
				if (NetworkUtil.isOnline(this)) {
					// Validate must run first, because the checks below read the search values it
					// stores.
					if (Validate()) {
						Intent i = new Intent(this, BusinessListActivity.class);

						// These checks read the values stored by Validate, not the fields, and any
						// criterion under two characters is sent as "-1".
						if (searchName.length() > 1)
							i.putExtra("businessname", edtBusinessName
									.getText().toString());
						else {
							i.putExtra("businessname", "-1");
						}

						if (searchStreet.length() > 1)
							i.putExtra("streetname", edtStreet.getText()
									.toString());
						else {
							i.putExtra("streetname", "-1");
						}

						// The city sent is the name at the current spinner position in cityList,
						// not the stored searchCity.
						if (searchCity.length() > 1)
							i.putExtra(
									"city",
									cityList.get(
											spnCity.getSelectedItemPosition())
											.get("cityName"));
						else {
							i.putExtra("city", "-1");
						}

						if (searchCountry.length() > 1)
							i.putExtra(
									"country",
									countryList.get(
											spnCountry.getSelectedItemPosition())
											.get("countryName"));
						else {
							i.putExtra("country", "-1");
						}

						// If no provider has a last known location, no lat/long extras are added
						// at all; an unchecked box sends "-1" for both.
						if (chk_Location.isChecked()) {

							double[] latlong = getGPS();
							if (latlong != null) {
								i.putExtra("lat", "" + latlong[0]);
								i.putExtra("long", "" + latlong[1]);
							}
						} else {
							i.putExtra("lat", "-1");
							i.putExtra("long", "-1");
						}

						startActivity(i);

					}
				} else {
					showToast(getString(R.string.internet_not_available));
				}
			} else {
				// Listing mode sends every field, using "1" for an empty field or a placeholder
				// spinner; for example, a blank zipcode is sent as "Zipcode" = "1".
				Intent i = new Intent(this, BusinessDetail.class);

				if (edtBusinessName.getText().toString().length() < 1) {
					i.putExtra("BusinessName", "1");
				} else {
					i.putExtra("BusinessName", edtBusinessName.getText()
							.toString());
				}

				// A position below 1 means the placeholder or no selection.
				if (spnCity.getSelectedItemPosition() < 1) {
					i.putExtra("City", "1");
				} else {
					i.putExtra("City", cityList.get(
							spnCity.getSelectedItemPosition()).get("cityName"));
				}

				if (spnCountry.getSelectedItemPosition() < 1) {
					i.putExtra("Country", "1");
				} else {
					i.putExtra(
							"Country",
							countryList.get(
									spnCountry.getSelectedItemPosition()).get(
									"countryName"));
				}

				if (edtStreet.getText().toString().length() < 1) {
					i.putExtra("Street", "1");
				} else {
					i.putExtra("Street", edtStreet.getText().toString());
				}

				if (edtZipcode.getText().toString().length() < 1) {
					i.putExtra("Zipcode", "1");
				} else {
					i.putExtra("Zipcode", edtZipcode.getText().toString());
				}

				if (edtPhonenum.getText().toString().length() < 1) {
					i.putExtra("Phonenum", "1");
				} else {
					i.putExtra("Phonenum", edtPhonenum.getText().toString());
				}

				if (edtEmailUrl.getText().toString().length() < 1) {
					i.putExtra("EmailUrl", "1");
				} else {
					i.putExtra("EmailUrl", edtEmailUrl.getText().toString());
				}

				startActivity(i);
			}

			break;

		}
	}

	/**
	 * Returns {latitude, longitude} from the last known fix of an enabled provider, or null when
	 * no enabled provider has one.
	 */
	private double[] getGPS() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);

		// Loop over the providers backwards and stop at the first one
		// that has a last known location
		Location l = null;

		for (int i = providers.size() - 1; i >= 0; i--) {
			l = lm.getLastKnownLocation(providers.get(i));
			if (l != null)
				break;
		}

		double[] gps = new double[2];
		if (l != null) {
			gps[0] = l.getLatitude();
			gps[1] = l.getLongitude();
		} else {
			// Returning null lets onClick skip the coordinate extras.
			gps = null;
		}

		return gps;
	}

	/**
	 * Each criterion that passes is counted and stored, so criteria ends above 1 when there is one.
	 * Text counts only above one character, and a spinner from position 1, since position 0 is the
	 * placeholder.
	 */
	private boolean Validate() {
		criteria = 1;
		if (edtBusinessName.getText().toString().length() > 1) {
			criteria = criteria + 1;
			searchName = edtBusinessName.getText().toString();

		}

		if (spnCity.getSelectedItemPosition() > 0) {
			criteria = criteria + 1;
			searchCity = cityList.get(spnCity.getSelectedItemPosition()).get(
					"cityName");
		}
		if (spnCountry.getSelectedItemPosition() > 0) {
			criteria = criteria + 1;
			searchCountry = countryList.get(spnCountry.getSelectedItemPosition())
					.get("countryName");
		}
		if (edtStreet.getText().toString().length() > 1) {
			criteria = criteria + 1;
			searchStreet = edtStreet.getText().toString();
		}

		// For example, a name "AB" plus a country at position 2 gives criteria 3 and returns true;
		// a one-letter name alone leaves it at 1.
		if (criteria > 1)
			return true;
		else {
			showToast("Please enter at least 1 Search Criteria.");
			return false;
		}
	}

	/**
	 * Left empty; visibilityANDsetText already hides the pending button on this screen.
	 */
	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {
	}

	/**
	 * Routes each response by request tag and ignores a null response; spinner and toast changes
	 * are posted through handler.
	 */
	@Override
	public void onResponse(String response, int tag) {
		if (response != null) {
			if (tag == 4) {
				// The list is rebuilt from scratch, with the placeholder first so that spinner
				// position 0 means no country.
				countryList.clear();
				HashMap<String, String> data = new HashMap<String, String>();

				data.put("countryId", "0");
				data.put("countryName", "Select your country");
				countryList.add(data);
				try {
					final JSONObject json = new JSONObject(response);
					if (json.getInt("status") == 1) {

						JSONArray country = json.getJSONArray("message");
						for (int i = 0; i < country.length(); i++) {
							JSONObject countryObj = country.getJSONObject(i);
							data = new HashMap<String, String>();
							data.put("countryId", countryObj.getString("countryId"));
							// Country names may contain HTML entities; Html.fromHtml turns them
							// into text, and the concatenation turns the result into a String.
							data.put("countryName", "" +  Html.fromHtml(countryObj.getString("countryName")));
							
							countryList.add(data);

						}

						// The adapter is built here, but it is attached to the spinner only inside
						// the posted Runnable.
						countryAdapter = new SimpleAdapter(
								SearchBusinessActivity.this, countryList,
								R.layout.listitem_spinner, new String[] { "countryName" },
								new int[] { R.id.txt_title });

						handler.post(new Runnable() {
							public void run() {
								spnCountry.setAdapter(countryAdapter);
								// In listing mode, the first row whose name matches the stored
								// business_country, ignoring case, is selected; if none matches,
								// position 0 stays selected.
								if (!SharedPreferenceUtil
										.getString("businessId", "")
										.equalsIgnoreCase("0")) {
									int countryid = 0;
									stopProgress();
									for (int i = 0; i < countryList.size(); i++) {
										if (countryList.get(i)
												.get("countryName")
												.equalsIgnoreCase(
														SharedPreferenceUtil
																.getString(
																		"business_country",
																		""))) {
											
											if (SharedPreferenceUtil
													.getString(
															"business_country",
															"").toString()
													.length() < 1)
												countryid = i;
											else
												countryid = i;
										
											break;
										} else {
											// Until a row matches, the placeholder stays the choice.
											countryid = 0;
										}
									}
									spnCountry.setSelection(countryid);

								} else
									spnCountry.setSelection(13);

							}
						});
					} else {
						// A status other than 1 shows the server's "message" text.
						handler.post(new Runnable() {

							@Override
							public void run() {
								
								try {
									stopProgress();
									showToast(json.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (tag == 5) {
				try {
					final JSONObject json = new JSONObject(response);
					if (json.getInt("status") == 1) {
						// Appended to the list that sendRequestForCity emptied, so the placeholder
						// lands at index 0.
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("cityId", "0");
						data.put("cityName", "Select Your City");
						cityList.add(data);

						JSONArray city = json.getJSONArray("message");
						for (int i = 0; i < city.length(); i++) {
							data = new HashMap<String, String>();
							JSONObject cityobj = city.getJSONObject(i);

							data.put("cityId", cityobj.getString("cityId"));
							data.put("cityName",
									cityobj.getString("cityName"));
							cityList.add(data);
						}
						cityAdapter = new SimpleAdapter(SearchBusinessActivity.this, cityList,
								R.layout.listitem_spinner,
								new String[] { "cityName" },
								new int[] { R.id.txt_title });

						handler.post(new Runnable() {
							public void run() {
								stopProgress();
								spnCity.setAdapter(cityAdapter);
								// In listing mode, the first city whose name matches the stored
								// business_city, ignoring case, is selected; otherwise position 0
								// stays selected.
								if (!SharedPreferenceUtil
										.getString("businessId", "")
										.equalsIgnoreCase("0")) {
									int city = 0;
									for (int i = 0; i < cityList.size(); i++) {
										if (cityList
												.get(i)
												.get("cityName")
												.equalsIgnoreCase(
														SharedPreferenceUtil
																.getString(
																		"business_city",
																		""))) {
											city=i;
											Log.e("","" + Integer.parseInt(cityList.get(i).get("cityId")));
											
										break;
										} 
									}
									spnCity.setSelection(city);
								}

							}
						});
					}

					else {
						// On a failed status the city list is emptied and the adapter is
						// refreshed, so the spinner shows no cities from a previous country.
						handler.post(new Runnable() {
							public void run() {
								try {
									stopProgress();
									cityList.clear();
									if (cityAdapter != null) {
										cityAdapter.notifyDataSetChanged();
									}
								} catch (Exception e) {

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
