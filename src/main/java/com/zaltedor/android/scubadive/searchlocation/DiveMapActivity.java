/*
 * Shows a Google map with the user's current location and the businesses returned by
 * "/refinedSearch". onCreate fetches the map and starts a LocationRequest thread.
 * onLocationResponse then stores the fix as a type "1" entry and, when online, sends the search.
 * onResponse appends each business as a type "0" entry, then posts showMarker, which draws every
 * entry in locationData. That list is shared by these steps and cleared only when a non-null
 * location arrives.
 */
package com.zaltedor.android.scubadive.searchlocation;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.location.LocationCallback;
import com.zaltedor.android.location.LocationRequest;
import com.zaltedor.android.util.NetworkUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiveMapActivity extends BaseActivity implements HttpCallback, LocationCallback {

	LayoutInflater inflater;
	private GoogleMap mapView;
	/**
	 * Each entry keeps Latitude and Longitude as strings, plus a type of "1" for the current
	 * location or "0" for a business.
	 */
	private ArrayList<HashMap<String, String>> locationData = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> params = new HashMap<String, String>();
	View view;
	/**
	 * These stay 0.0 and are sent as such when no location is returned.
	 */
	private Double lat= 0.0;
	private Double lng = 0.0 ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,1);
		inflater=LayoutInflater.from(this);
		view=inflater.inflate(R.layout.layout_divemap, getMiddleContent());
		
		if (mapView == null) {
			// The map is taken from the mapView fragment in the inflated layout.
			mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();		
        }
		
		mark_on_CurrentLocation();
		
		visibilityANDsetText();
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				setAdd();
			}
		});
	}
	private void mark_on_CurrentLocation() {
		// Control continues in onLocationResponse once the request thread reports back.
		LocationRequest request  = new LocationRequest(this, this);
		new Thread(request).start();
	}
	
	private void sendRequest() {
		showProgress(getString(R.string.loading));
		// Each of the seven extras must be present, and "-1" means the filter is left out of the
		// request; an absent extra returns null here.
		if(!getIntent().getStringExtra("state").equalsIgnoreCase("-1")){
			params.put("state", getIntent().getStringExtra("state"));
		}if(!getIntent().getStringExtra("country").equalsIgnoreCase("-1")){
			params.put("country", getIntent().getStringExtra("country"));
		}if(!getIntent().getStringExtra("name").equalsIgnoreCase("-1")){
			params.put("name", getIntent().getStringExtra("name"));
		}if(!getIntent().getStringExtra("streetaddress").equalsIgnoreCase("-1")){
			params.put("streetaddress", getIntent().getStringExtra("streetaddress"));
		}if(!getIntent().getStringExtra("city").equalsIgnoreCase("-1")){
			params.put("city", getIntent().getStringExtra("city"));
		}if(!getIntent().getStringExtra("activity_type").equalsIgnoreCase("-1")){
			params.put("activity_type", getIntent().getStringExtra("activity_type"));
		}if(!getIntent().getStringExtra("lesson").equalsIgnoreCase("-1")){
			params.put("lesson", getIntent().getStringExtra("lesson"));
		}
		params.put("latitude",""+ lat);
		params.put("longitude", ""+lng);
		// Every search asks for offset "1".
		params.put("offset", "1");

		// Action code 1 is the one onResponse checks for.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/refinedSearch", params, 1, this);
		new Thread(request).start();
	}

	private void visibilityANDsetText() {
		setTopModuleName("DIVE MAP");
		setLocationButtonVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
	}


	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onResponse(String response, int action) {
		try{
			if (response != null && action == 1) {
				final JSONObject jsonObject = new JSONObject(response);
				try {
					if (jsonObject.getInt("status") == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("msg");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("business_name", jObject.getString("business_name"));
							
								try {
									DecimalFormat df = new DecimalFormat("##.##");					
									
									df.format(Double.parseDouble(jObject.getString("miles")));
								} catch (Exception e) {
									e.printStackTrace();
								}
								data.put("Latitude", jObject.getString("latitude"));
								data.put("Longitude", jObject.getString("longitude"));
								data.put("streetaddress", jObject.getString("streetaddress"));
								// Type "0" makes showMarker draw the business pin with its name
								// and street address.
								data.put("type", "0");
								
							// Business entries are appended after the current-location entry, if
							// there is one.
							locationData.add(data);
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								stopProgress();
								showMarker();
							}
						});
					} else {
						// Even when the search fails, the current-location pin is drawn before the
						// server's message is shown.
						handler.post(new Runnable() {
							@Override
							public void run() {
							stopProgress();
							try {
								showMarker();
								showToast(jsonObject.getString("msg"));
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
			} else if (action == 1) {
				// A failed request still ends the progress and draws the current-location pin.
				handler.post(new Runnable() {
					@Override
					public void run() {
						stopProgress();
						showMarker();
					}
				});
			}
		} catch (JSONException e2) {
			stopProgress();
			e2.printStackTrace();
		}
	}

	protected void showMarker() {
		try{
			for(int i  = 0; i < locationData.size(); i++){
				// The coordinates are parsed back from strings; an entry that fails to parse ends
				// the loop in the catch, so later entries get no pin.
				LatLng latlang = new LatLng(Double.parseDouble(locationData.get(i).get("Latitude")),Double.parseDouble(locationData.get(i).get("Longitude")));
				MarkerOptions pin = new MarkerOptions().position(latlang);

				if (locationData.get(i).get("type").equalsIgnoreCase("1")) {                //My current Location
					pin.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_locator));
					pin.title("My Current Location");
					// Only the current-location entry moves the camera, to zoom level 12 centred
					// on that fix.
					mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(latlang, 12));
				} else {
					pin.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_g_pin));
					pin.snippet(locationData.get(i).get("streetaddress"));
					pin.title(locationData.get(i).get("business_name"));
				}
				mapView.addMarker(pin);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationResponse(Location location) {
		handler.post(new Runnable() {
			@Override
			public void run() {
			if(location != null){
				// The list is cleared before the fix is added, so it starts with just the current
				// location when search results arrive.
				locationData.clear();
				lat = location.getLatitude();
				lng = location.getLongitude();
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("type", "1");
				data.put("Latitude", ""+location.getLatitude());
				data.put("Longitude", ""+location.getLongitude());
				locationData.add(data);
			}
			// When offline, no search is sent and showMarker is never reached, so no pins are
			// drawn.
			if(NetworkUtil.isOnline(DiveMapActivity.this)){
				sendRequest();					
			}
			else{
				showToast(getString(R.string.loading));
			}

			}
		});
	}
	

}
