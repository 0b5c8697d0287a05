/*
 * Shows a buddy-search form and passes the chosen filters to DiveBudiesListActivity. On creation
 * it fills the gender spinner locally. When online, it also starts background requests for
 * certification levels, countries and the device location. Each HTTP reply comes back through
 * onResponse, keyed by action code (2 levels, 4 countries, 5 cities), and updates its list and
 * spinner adapter through handler. Picking a country starts the city request. On submit, Validate
 * counts the filled criteria and copies the text fields into the edt*1 fields, which onClick then
 * reads to build the intent, sending "-1" for each unset filter.
 */
package com.zaltedor.android.scubadive.dive_buddies;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.location.LocationCallback;
import com.zaltedor.android.location.LocationRequest;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callbacks so the request threads started here report back through onResponse and
 * onLocationResponse.
 */
public class SearchBuddiesActivity extends BaseActivity implements HttpCallback, LocationCallback {

	View view;
	private Button btnSubmit;
	private SimpleAdapter ganderAdapter;
	private ArrayList<HashMap<String, String>> genderList = new ArrayList<HashMap<String, String>>();
	LayoutInflater inflater;
	private EditText edtfirstname, edtlastname, edtage, edtemail, edtusername;
	private Spinner spnlavel, spnGender, spncity, spncountry;
	private ArrayList<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> countryList = new ArrayList<HashMap<String, String>>();
	/**
	 * Each spinner list keeps a placeholder entry at index 0, so a spinner position maps straight
	 * to a list index and position 0 means no choice.
	 */
	private ArrayList<HashMap<String, String>> levelCertificetionList = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter cityAdapter, lavelCertificationAdapter,
			countryAdapter;
	/**
	 * Filled by Validate, which resets them to "" on each call; onClick reads them only after
	 * Validate returns true.
	 */
	private String edtfirstname1 = "", edtlastname1 = "", edtusername1 = "",
			edtemail1 = "",edtage1="";
	/**
	 * Reset to 1 by each Validate call, so a search needs the count to reach at least 3.
	 */
	private int criteriaCount = 1;
	/**
	 * Reused by the city request and cleared before each use, so it only ever carries countryId.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private CheckBox chk_Location;
	/**
	 * Holds the last non-null fix from onLocationResponse, or null if none has arrived yet.
	 */
	private Location location;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,1);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_searchbuddies, getMiddleContent());
		visibilityANDsetText();
		init();
		// When offline, no level, country or location request starts. The level and country
		// spinners then get no adapter, and the location filter is always sent as -1.
		if (NetworkUtil.isOnline(this)) {
			getCurrentLatLog();
			sendRequestForLevel();
			sendRequestForCountry();
		} else {
			this.showToast(getString(R.string.internet_not_available));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				setAdd();
			}
		});
	}

	private void sendRequestForCountry() {
		this.showProgress(getString(R.string.loading));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/getCountryList", null, 4, this);
		Thread thread = new Thread(request);
		thread.start();

	}

	private void sendRequestForCity() {
		// Cleared before the request so that a failed or slow city fetch never leaves the previous
		// country's cities in place. The spinner goes back to the placeholder at once, so a submit
		// before the new cities arrive sends no city of the old list.
		cityList.clear();
		if (cityAdapter != null) {
			cityAdapter.notifyDataSetChanged();
			spncity.setSelection(0);
		}
		this.showProgress(getString(R.string.loading));
		params.clear();
		// Only reached when the country position is above 0, so the placeholder's "0" id is never
		// sent.
		params.put("countryId", countryList.get(spncountry.getSelectedItemPosition()).get("countryId"));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/getCityFromCountryCode", params, 5, this);
		Thread thread = new Thread(request);
		thread.start();

	}

	private void getCurrentLatLog() {
		LocationRequest request = null;
		request = new LocationRequest(this, this);
		Thread thread = new Thread(request);
		thread.start();
	}

	private void sendRequestForLevel() {
		this.showProgress(getString(R.string.loading));
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/getAllCertificationLevel", null, 2, this);
		Thread thread = new Thread(request);
		thread.start();

	}

	private void visibilityANDsetText() {
		setTopModuleName("SEARCH BUDDIES");
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
	}

	private void init() {
	    chk_Location = (CheckBox)findViewById(R.id.chk_current_Location);
		btnSubmit = (Button) findViewById(R.id.btnsubmit_search);

		edtfirstname = (EditText) findViewById(R.id.edt_first_search);
		edtlastname = (EditText) findViewById(R.id.edt_lastname_search);
		spnlavel = (Spinner) findViewById(R.id.edt_levelofcertification_search);
		edtage = (EditText) findViewById(R.id.edt_age_search);
		spncountry = (Spinner) findViewById(R.id.edt_country_search);
		spncity = (Spinner) findViewById(R.id.edt_city_search);
		edtemail = (EditText) findViewById(R.id.edt_email_search);
		spnGender = (Spinner) findViewById(R.id.edt_gender_search);

		setSpinnerData();

		edtusername = (EditText) findViewById(R.id.edt_username_search);
		btnSubmit.setOnClickListener(this);

		spncountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spncountry.getSelectedItemPosition() > 0) {
					sendRequestForCity();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btnsubmit_search:
		    stopProgress();
			if (NetworkUtil.isOnline(SearchBuddiesActivity.this)) {
					// Validate must run first because it refreshes the edt*1 values read below.
					if (Validate()) {
				       Intent intent = new Intent(SearchBuddiesActivity.this,DiveBudiesListActivity.class);
				        // "-1" marks an unused filter. edtage1 is non-empty only when Validate saw
				        // two or more characters, so this length check matches its rule.
				        if(edtage1.length()>1){
				            intent.putExtra("edtage1", edtage1);
				        }else
				            intent.putExtra("edtage1","-1");
				        
					    // City and country are sent by name, while level and gender below are sent
					    // by id.
					    if(spncity.getSelectedItemPosition()>0)
					        intent.putExtra("edtcity1", cityList.get(spncity.getSelectedItemPosition()).get("cityName"));
					    else
					    intent.putExtra("edtcity1","-1");
					    
                        if(spncountry.getSelectedItemPosition()>0)
                            intent.putExtra("edtcountry1", countryList.get(spncountry.getSelectedItemPosition()).get("countryName"));
                        else
                            intent.putExtra("edtcountry1","-1");
                        
                        if(edtemail1.length()>1){
                            intent.putExtra("edtemail1", edtemail1);
                        }else
                            intent.putExtra("edtemail1","-1");
                        
                        if(edtfirstname1.length()>1){
                            intent.putExtra("edtfirstname1", edtfirstname1);
                        }else
                            intent.putExtra("edtfirstname1","-1");
                        
                        if(edtlastname1.length()>1){
                            intent.putExtra("edtlastname1", edtlastname1);
                        }else
                            intent.putExtra("edtlastname1","-1");
                        
                        if(edtusername1.length()>1){
                            intent.putExtra("edtusername1", edtusername1);
                        }else
                            intent.putExtra("edtusername1","-1");
                        
                        if(spnlavel.getSelectedItemPosition()>0){
                            intent.putExtra("spnlevel",levelCertificetionList.get(spnlavel.getSelectedItemPosition()).get("certification_id"));
                        }else
                            intent.putExtra("spnlevel","-1");
                        
                        if(spnGender.getSelectedItemPosition()>0){
                            intent.putExtra("spngenderpostion",genderList.get(spnGender.getSelectedItemPosition()).get("gender_id"));
                        }else
                            intent.putExtra("spngenderpostion","-1");
                        
                        // Coordinates go out only if the box is ticked and a fix has arrived;
                        // otherwise both are the string "-1", since -1+"" gives "-1".
                        if(chk_Location.isChecked() && location!=null){
                            intent.putExtra("lat", location.getLatitude()+"");
                            intent.putExtra("long", location.getLongitude()+"");
                            
                       
                        }else{
                            intent.putExtra("lat", -1+"");
                            intent.putExtra("long", -1+"");
                        }
				        intent.putExtra("search","1");
				        intent.putExtra("searchbuddies",true);
                        // Request code 100 is not acted on, because onActivityResult only calls
                        // super.
                        startActivityForResult(intent, 100);
			    }
			} else {
				this.showToast(getString(R.string.internet_not_available));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	protected boolean Validate() {
		// counter starts at 1, so at least 2 filled criteria are required
		boolean flag=true;
		// Cleared so that text from an earlier submit cannot reach the next intent when a field
		// has since been emptied.
		criteriaCount=1;
		edtage1=edtusername1=edtemail1=edtfirstname1=edtlastname1="";
		     // Each filled criterion adds 1. Example: an age of "30" plus a chosen country gives
		     // criteriaCount = 3, which passes; age alone gives 2 and is rejected.
		     if(edtage.getText().toString().length()>1){
              criteriaCount=criteriaCount+1;
              edtage1=edtage.getText().toString();
		}
		// A spinner counts only when a real entry is chosen. Text fields need at least two
		// characters, so a first name of "A" adds nothing.
		if(spncity.getSelectedItemPosition()>0){
		       criteriaCount=criteriaCount+1;
		}
		if(edtusername.getText().toString().length()>1){
	              criteriaCount=criteriaCount+1;
	              edtusername1=edtusername.getText().toString();
		}
		if(spncountry.getSelectedItemPosition()>0){
            criteriaCount=criteriaCount+1;
        }
        if(edtemail.getText().toString().length()>1){
              criteriaCount=criteriaCount+1;
              edtemail1=edtemail.getText().toString();
        }
        if(edtfirstname.getText().toString().length()>1){
              criteriaCount=criteriaCount+1;
              edtfirstname1=edtfirstname.getText().toString();
        }
       
        if(spnGender.getSelectedItemPosition()>0){
            criteriaCount=criteriaCount+1;
        }
        if(edtlastname.getText().toString().length()>1){
            criteriaCount=criteriaCount+1;
            edtlastname1=edtlastname.getText().toString();
        }
        if(spnlavel.getSelectedItemPosition()>0){
            criteriaCount=criteriaCount+1;
        }
        if(criteriaCount<=2){
            this.showToast("Please enter at least 2 Search Criteria.");
            flag=false;
        }
		return flag;
	}

	

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Left empty. visibilityANDsetText hides the pending and search buttons on this screen.
	 */
	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

	@Override
	public void onResponse(final String response, final int action) {
		// Progress is stopped for every action, before the reply is parsed.
		this.stopProgress();
		// A null reply is dropped without a toast, leaving that spinner as it was.
		if (response != null) {
			if (action == 2) {
				// The placeholder goes in before parsing, so it stays at index 0 ahead of the
				// levels from the server.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("certification_id", "0");
				map.put("certification_level", "Select Level of Certification");
				levelCertificetionList.add(map);
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						// Levels are read from "data", whereas the country and city replies carry
						// their arrays under "message".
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

						// The adapter is built here, but it is attached to the spinner only inside
						// the posted runnable.
						lavelCertificationAdapter = new SimpleAdapter(
								SearchBuddiesActivity.this,
								levelCertificetionList,
								R.layout.listitem_spinner,
								new String[] { "certification_level" },
								new int[] { R.id.txt_title });
						handler.post(new Runnable() {

							@Override
							public void run() {
								SearchBuddiesActivity.this.stopProgress();
								spnlavel.setAdapter(lavelCertificationAdapter);
							}
						});

					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									// On a non-1 status, the server's "message" text is shown as
									// the error.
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
				// Cleared so that a second country reply replaces the list instead of appending to
				// it.
				countryList.clear();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("countryId", "0");
				map.put("countryName", "Select your country");
				countryList.add(map);
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {

						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							HashMap<String, String> map1 = new HashMap<String, String>();
							map1.put("countryId",
									jObject.getString("countryId"));
							// Html.fromHtml decodes markup and entities in the name, and
							// concatenating "" turns the result into a plain String for the
							// adapter.
							map1.put("countryName", Html.fromHtml(jObject
									.getString("countryName")) + "");
							countryList.add(map1);
						}

						countryAdapter = new SimpleAdapter(
								SearchBuddiesActivity.this, countryList,
								R.layout.listitem_spinner,
								new String[] { "countryName" },
								new int[] { R.id.txt_title });
						handler.post(new Runnable() {

							@Override
							public void run() {
								spncountry.setAdapter(countryAdapter);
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
					// Malformed JSON is only logged; the spinner keeps its previous adapter or
					// stays without one.
					e.printStackTrace();
				}
			} else if (action == 5) {
				try {
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") == 1) {
						// The city placeholder is added only on success; on failure the list is
						// left empty. The cities go into a new list, so the spinner's adapter keeps
						// its own until the new adapter is set on the UI thread.
						cityList = new ArrayList<HashMap<String, String>>();
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("cityId", "0");
						map.put("cityName", "Select Your City");
						cityList.add(map);
						JSONArray jsonArray = jsonObject.getJSONArray("message");
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> data = new HashMap<String, String>();
							JSONObject jObject = jsonArray.getJSONObject(i);
							data.put("cityId", jObject.getString("cityId"));
							data.put("cityName", jObject.getString("cityName"));
							cityList.add(data);
						}
						cityAdapter = new SimpleAdapter(
								SearchBuddiesActivity.this, cityList,
								R.layout.listitem_spinner,
								new String[] { "cityName" },
								new int[] { R.id.txt_title });
						handler.post(new Runnable() {

							@Override
							public void run() {
								stopProgress();
								spncity.setAdapter(cityAdapter);
							}
						});
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									stopProgress();
									// Clearing again on the UI thread with notifyDataSetChanged
									// leaves the city spinner empty after a failed lookup, not
									// showing stale cities.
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
					// A parse failure leaves cityList as sendRequestForCity left it, which is
					// empty with no placeholder.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the fixed gender choices with the placeholder first. The chosen entry's gender_id is
	 * later sent as the spngenderpostion extra.
	 */
	private void setSpinnerData() {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("gender_id", "0");
		map.put("gender_type", "Your Buddies Gender");
		genderList.add(map);

		HashMap<String, String> map_1 = new HashMap<String, String>();
		map_1.put("gender_id", "0");
		map_1.put("gender_type", "Male");
		genderList.add(map_1);

		HashMap<String, String> map_2 = new HashMap<String, String>();
		map_2.put("gender_id", "1");
		map_2.put("gender_type", "Female");
		genderList.add(map_2);

		ganderAdapter = new SimpleAdapter(SearchBuddiesActivity.this,
				genderList, R.layout.listitem_spinner,
				new String[] { "gender_type" }, new int[] { R.id.txt_title });

		spnGender.setAdapter(ganderAdapter);
	}

	@Override
	public void onLocationResponse(Location location) {

		// A null fix is ignored, so an earlier location is kept.
		if (location != null) {
			this.location = location;
		} 
	}
}
