/*
 * Collects the first page of a new business listing: name, street, zip code, phone, email or URL,
 * and a country and city chosen from spinners filled by the server. On create it inflates the
 * search-business layout into the base activity's middle area, adjusts it for this form and, when
 * online, requests the country list under action 4. Choosing a country past the placeholder at
 * position 0 requests that country's cities under action 5. Both replies arrive in onResponse,
 * which builds lists headed by a placeholder row and posts the spinner updates to the handler.
 * Next passes every field to CreateBusinessNextActivity, sending "1" for any empty field or
 * unselected spinner.
 */
package com.zaltedor.android.scubadive.businesslist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateBusinessFirstActivity extends BaseActivity {
	private EditText edtBusinessName, edtStreet,edtZipcode,edtPhonenum,edtEmailUrl;
	LayoutInflater inflater;
	View view;
	private Button btnSubmit;
	private Spinner spnCountry, spnCity;
	private SimpleAdapter countryAdapter, cityAdapter;
	/**
	 * Each row maps "cityId" and "cityName"; once filled, index 0 is the placeholder, so spinner
	 * positions index this list directly.
	 */
	private ArrayList<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();
	/**
	 * Rows hold "countryId" and "countryName", headed by a placeholder with id "0"; the country
	 * spinner's position indexes this list.
	 */
	private ArrayList<HashMap<String, String>> countryList = new ArrayList<HashMap<String, String>>();
	/**
	 * Request parameters for the city lookup, cleared and refilled before each request.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		view = inflater
				.inflate(R.layout.layout_searchbusiness, getMiddleContent());
		visibilityANDsetText();
		init();
		if (NetworkUtil.isOnline(this))
			sendRequestForCountry();
		else
			showToast(getString(R.string.internet_not_available));
		handler.post(new Runnable() {
			public void run() {
				setAdd();
			}
		});
	}

	private void sendRequestForCountry() {
		showProgress(getString(R.string.loading));
		// Action code 4 is what onResponse matches to recognise the country reply; the request
		// carries no parameters.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getCountryList", null, 4, this);
		new Thread(request).start();

	}

	private void sendRequestForCity() {
		// Cleared here because the action 5 reply appends to cityList without clearing it, so its
		// placeholder lands at index 0.
		cityList.clear();
		showProgress(getString(R.string.loading));
		params.clear();
		// The id is read at the spinner's position, which relies on countryList and the adapter
		// sharing the same order.
		params.put("countryId",
				countryList.get(spnCountry.getSelectedItemPosition()).get(
						"countryId"));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/getCityFromCountryCode", params, 5, this);
		new Thread(request).start();
	}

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
		LinearLayout layoutemail = (LinearLayout)findViewById(R.id.layoutemailurl);
		LinearLayout layoutphonenum = (LinearLayout)findViewById(R.id.layoutphonenum);
		LinearLayout layoutzipcode = (LinearLayout)findViewById(R.id.layoutzipcode);
		LinearLayout layoutlocation = (LinearLayout)findViewById(R.id.ll_current_Location);
		// The layout is shared, so this form shows the email, phone and zip rows and hides the
		// current-location row.
		layoutemail.setVisibility(View.VISIBLE);
		layoutphonenum.setVisibility(View.VISIBLE);
		layoutzipcode.setVisibility(View.VISIBLE);
		layoutlocation.setVisibility(View.GONE);
		edtEmailUrl = (EditText)findViewById(R.id.edtEmailUrl);
		edtZipcode = (EditText)findViewById(R.id.edtZipcode);
		edtPhonenum = (EditText)findViewById(R.id.edtPhonenum);
		
		setTopModuleName("BUSINESS LISTING");
		btnSubmit.setText("Next");
		spnCountry
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Position 0 is the "Select your country" placeholder and triggers no city
						// request; a selection made in onResponse can reach this listener and load
						// that country's cities.
						if (spnCountry.getSelectedItemPosition() >= 1) {
							if (NetworkUtil.isOnline(CreateBusinessFirstActivity.this))
								sendRequestForCity();
							else
								showToast(getString(R.string.internet_not_available));
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				spnCountry.getSelectedItemPosition();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// With businessId "0" (the default is "1" when unset), the name and street fields are
		// emptied on every resume.
		if (SharedPreferenceUtil.getString("businessId", "1").equalsIgnoreCase(
				"0")) {
			edtBusinessName.setText("");
			edtStreet.setText("");
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btnsubmit_businneslist:
			stopProgress();
			Intent intent = new Intent(CreateBusinessFirstActivity.this,
					CreateBusinessNextActivity.class);
			// An empty field is sent as "1"; for example, a blank name sends BusinessName "1".
			if (edtBusinessName.getText().toString().length() < 1)
				intent.putExtra("BusinessName", "1");
			else
				intent.putExtra("BusinessName", edtBusinessName.getText().toString());

			// A position below 1 is the placeholder or no selection at all; otherwise the name is
			// read from cityList at that same position.
			if (spnCity.getSelectedItemPosition() < 1)
				intent.putExtra("City", "1");
			else
				intent.putExtra("City", cityList.get(
						spnCity.getSelectedItemPosition()).get("cityName"));
			if (spnCountry.getSelectedItemPosition() < 1)
				intent.putExtra("Country", "1");
			else
				intent.putExtra(
						"Country",
						countryList.get(spnCountry.getSelectedItemPosition())
								.get("countryName"));

			if (edtStreet.getText().toString().length() < 1)
			{
				intent.putExtra("Street", "1");
			}
			else
			{
				intent.putExtra("Street", edtStreet.getText().toString());
			}
			if (edtZipcode.getText().toString().length() < 1)
			{
				intent.putExtra("Zipcode", "1");
			}
			else
			{
				intent.putExtra("Zipcode", edtZipcode.getText().toString());
			}
			if (edtPhonenum.getText().toString().length() < 1)
			{
				intent.putExtra("Phonenum", "1");
			}
			else
			{
				intent.putExtra("Phonenum", edtPhonenum.getText().toString());	
			}
			
			if (edtEmailUrl.getText().toString().length() < 1)
			{
				intent.putExtra("EmailUrl", "1");
			}
			else
			{
				intent.putExtra("EmailUrl", edtEmailUrl.getText().toString());	
			}
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {
	}

	@Override
	public void onResponse(String response, int action) {
		// A null response is ignored.
		if (response != null) {
			if (action == 4) {
				// The list is rebuilt from scratch so repeated replies do not pile up rows behind
				// the placeholder.
				countryList.clear();

				// for selecting country

				HashMap<String, String> map1 = new HashMap<String, String>();
				map1.put("countryId", "0");
				map1.put("countryName", "Select your country");
				countryList.add(map1);
				try {
					final JSONObject jsonObject = new JSONObject(response);
					// A status of 1 means "message" holds the array; any other status means
					// "message" holds text that is shown as a toast.
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("countryId",
									jObject.getString("countryId"));
							data.put("countryName",
									"" + Html.fromHtml(jObject.getString("countryName")));
							countryList.add(data);
						}
						countryAdapter = new SimpleAdapter(this, countryList,
								R.layout.listitem_spinner,
								new String[] { "countryName" },
								new int[] { R.id.txt_title });
						// The adapter is built here, but the spinner is only changed inside a
						// runnable posted to handler.
						handler.post(new Runnable() {
							public void run() {
								spnCountry.setAdapter(countryAdapter);
								// When businessId is not "0" (default ""), the country whose name
								// equals the saved business_country, ignoring case, is selected;
								// for example, a match at index 5 selects 5, and no match leaves
								// the placeholder at 0. When businessId is "0", position 13 is
								// selected.
								if (!SharedPreferenceUtil.getString(
										"businessId", "").equalsIgnoreCase("0")) {
									int countryid = 0;
									stopProgress();

									// The loop stops at the first matching name, and each miss
									// resets the choice to 0.
									for (int i = 0; i < countryList.size(); i++) {
										if (countryList.get(i).get("countryName")
												.equalsIgnoreCase(SharedPreferenceUtil
														.getString(
																"business_country",
																""))) {
											if (SharedPreferenceUtil.getString(
													"business_country", "")
													.toString().length() < 1) {
												countryid = i;
												break;
											} else {
												countryid = i;
											}
											break;
										} else {
											countryid = 0;
										}
									}
									spnCountry.setSelection(countryid);

								}

								else {
									spnCountry.setSelection(13);
								}
							}

						});
					} else {
						handler.post(new Runnable() {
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
					// A malformed reply or missing key is only printed as a stack trace.
					e.printStackTrace();
				}
			}

			else if (action == 5) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						// for selecting city list
						HashMap<String, String> map1 = new HashMap<String, String>();
						map1.put("cityId", "0");
						map1.put("cityName", "Select Your City");
						cityList.add(map1);

						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("cityId", jObject.getString("cityId"));
							// City names are stored as received, without the HTML decoding applied
							// to country names.
							data.put("cityName", jObject.getString("cityName"));
							cityList.add(data);
						}
						cityAdapter = new SimpleAdapter(this, cityList,
								R.layout.listitem_spinner,
								new String[] { "cityName" },
								new int[] { R.id.txt_title });
						handler.post(new Runnable() {
							public void run() {
								stopProgress();
								spnCity.setAdapter(cityAdapter);
								// As with countries, the saved business_city is matched by name
								// ignoring case, and the placeholder at 0 stays selected when
								// nothing matches.
								if (!SharedPreferenceUtil.getString(
										"businessId", "").equalsIgnoreCase("0")) {
									int city = 0;
									for (int i = 0; i < cityList.size(); i++) {
										if (cityList.get(i).get("cityName")
												.equalsIgnoreCase(SharedPreferenceUtil
														.getString(
																"business_city",
																""))) {
											city = i;
											// Logs the matched city's id after parsing it as an
											// int.
											Log.e("",
													""
															+ Integer.parseInt(cityList
																	.get(i)
																	.get("cityId")));
											break;
										}
									}
									spnCity.setSelection(city);

								}
							}

						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								try {
									stopProgress();
									// On a failure status the list is emptied and any existing
									// adapter is notified, so the city spinner shows no rows.
									cityList.clear();
									if (cityAdapter != null)
										cityAdapter.notifyDataSetChanged();
									showToast(jsonObject
											.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}

				} catch (JSONException e) {
					// Parse errors in the city reply are only printed, just as for the country
					// reply.
					e.printStackTrace();
				}

			}
		}

	}

}
