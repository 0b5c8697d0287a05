/*
 * Shows the device's current position and nearby dive sites on a map, and lets the user pick a
 * site to check in to. onCreate starts a LocationRequest on its own thread. onLocationResponse
 * stores the fix as the first locationData entry and sends a GPS site search tagged action 1.
 * onResponse appends each returned site and posts showMarker to the handler to drop the pins.
 * Tapping a site's info window finds its entry by title through getLocationIndex and opens a
 * dialog; its check-in button returns the site's name and id as result 10 and closes the activity.
 */
package com.zaltedor.android.scubadive.logbook;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.location.LocationCallback;
import com.zaltedor.android.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInDiveMapActivity extends BaseActivity implements HttpCallback,LocationCallback,GoogleMap.OnInfoWindowClickListener{
	
	/**
	 * Set once in onCreate from the layout's map fragment, where this activity is also registered
	 * for info-window clicks.
	 */
	private GoogleMap mapView;
	private LayoutInflater inflater;
	private View view;
	private View popupView;	
	private Dialog popUp;
	private Window window;
	/**
	 * Site search parameters, cleared and refilled before each search.
	 */
	private HashMap<String, String> params=new HashMap<String, String>();
	/**
	 * One map per marker. The entry with type "1" is the current location and has only Latitude
	 * and Longitude. Entries with type "0" are dive sites, which also carry id, name, description,
	 * userId and DISTANCE. All values are strings, and showMarker parses the coordinates back to
	 * doubles.
	 */
	private ArrayList<HashMap<String, String>> locationData=new ArrayList<HashMap<String,String>>();
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		handler.post(new Runnable() {			
			@Override
			public void run() {
				setAdd();
			}
		});
		// Inflates the map layout into the container from getMiddleContent, so the map fragment
		// looked up below exists.
		view = inflater.inflate(R.layout.layout_divemap, getMiddleContent());
		/*****To show current location in map****/
		if(mapView == null){
            mapView = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView)).getMap();  
            mapView.setOnInfoWindowClickListener(this);
        }
		// The location request runs asynchronously, so no marker exists until its callback and the
		// site search have both completed.
		mark_on_CurrentLocation();
		/******set top Module Name and Button visibility******/
		visibilityANDsetText();
	} 

	private void mark_on_CurrentLocation()
	{
		// This activity is passed both as context and as the LocationCallback, so the fix arrives
		// in onLocationResponse; the request runs on a new thread.
		LocationRequest r=new LocationRequest(CheckInDiveMapActivity.this,CheckInDiveMapActivity.this);
		new Thread(r).start();
	}	
	
	private void visibilityANDsetText(){
		setTopModuleName("CHECK IN");		
		setBtnAddVisiblity(true);	
		setBtnPendingVisibility(false);
		setLocationButtonVisibility(false);
		setBtnSearchVisiblity(false);
	}

	@Override
	protected void setPendingButton() {
		
	}

	@Override
	protected void setSearchButton() {
		
	}
	
	/**
	 * Handles the site search reply; only action 1 is acted on, and a null response is ignored.
	 * Parsing runs on the calling thread, and only the map update is posted to the handler,
	 * because GoogleMap markers must be added on the UI thread.
	 */
	public void onResponse(String response, int action) {
		if(response!=null){
			Log.e("", response);
			stopProgress();
			if(action==1){
				try {
					JSONObject jsonObject=new JSONObject(response);
					// Status 1 carries a "msg" array of sites. Any other status carries a
					// "message" text, which is shown as a toast; showMarker still runs so the
					// current-location pin appears.
					if(jsonObject.getInt("status")==1){
						JSONArray jsonArray=jsonObject.getJSONArray("msg");
						for (int i = 0; i < jsonArray.length(); i++) {							
							JSONObject jObject = jsonArray.getJSONObject(i);
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("id", jObject.getString("id"));
							data.put("name", jObject.getString("name"));
							data.put("description", jObject.getString("description"));
							data.put("userId", jObject.getString("userId"));
							data.put("DISTANCE", jObject.getString("DISTANCE"));
							data.put("type", "0");
							data.put("Latitude", jObject.getString("latitude"));
							data.put("Longitude", jObject.getString("longitude"));						
							// Sites are appended after the current-location entry that
							// onLocationResponse adds first. getLocationIndex depends on that
							// order.
							locationData.add(data);	
						}						
						handler.post(new Runnable() {							
							@Override
							public void run() {
								showMarker();
							}
						});
					}else{
						final JSONObject jsonObject2=jsonObject;
						handler.post(new Runnable() {							
							@Override
							public void run() {
								try {
									showToast(jsonObject2.getString("message"));
									showMarker();
								} catch (JSONException e) {
									e.printStackTrace();
				
								}								
							}
						});	
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and no markers are drawn for it.
					e.printStackTrace();

				}
			}			
		}		
	}
	
	/**
	 * Adds one pin per locationData entry. The type "1" entry gets the locator icon and the fixed
	 * title "My Current Location", which onInfoWindowClick checks for, and the camera moves to it
	 * at zoom 15. Sites get the pin icon and their name as title. A parse or map error on any
	 * entry is caught and ends the loop, so entries after it get no pin.
	 */
	protected void showMarker() {
		try {
			for (int i = 0; i < locationData.size(); i++) {	
				LatLng latlang=(new LatLng(Double.parseDouble(locationData.get(i).get("Latitude")), Double.parseDouble(locationData.get(i).get("Longitude"))));
				MarkerOptions pin=new MarkerOptions().position(latlang);
					if(locationData.get(i).get("type").equalsIgnoreCase("1")){
						pin.icon((BitmapDescriptorFactory.fromResource(R.drawable.map_locator)));
						pin.title("My Current Location");
						mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(latlang, 15));
					}else{
						pin.icon((BitmapDescriptorFactory.fromResource(R.drawable.ic_g_pin)));
						pin.title(locationData.get(i).get("name"));
					}				
				mapView.addMarker(pin);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	// Index 0 holds the current location entry, which has no name
	private int getLocationIndex(String name) {
		// The search starts at 1 to skip the nameless entry. If two sites share a name, the first
		// one is returned; -1 comes back when no site matches.
		for (int i = 1; i < locationData.size(); i++) {
			if(locationData.get(i).get("name").equals(name))
				return i;
		}
		return -1;
	}	

	@Override
	public void onLocationResponse(Location location) {
		// Without a fix nothing is stored and no site search is sent, so the map stays empty.
		if(location!=null){
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("type", "1");			
			// Coordinates are stored as strings; for example 36.5 becomes "36.5", which showMarker
			// parses back with Double.parseDouble.
			data.put("Latitude", ""+location.getLatitude());
			data.put("Longitude", ""+location.getLongitude());
			locationData.add(data);
			
			params.clear();
			params.put("latitude", String.valueOf(location.getLatitude()));
			params.put("longitude", String.valueOf(location.getLongitude()));
			
			// Action 1 tags this request, so onResponse parses its reply as the site list.
			HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/seachByGpsDiveSite",params, 1,
					CheckInDiveMapActivity.this);
			new Thread(request).start();	
		}				
	}

	/**
	 * Fills the dialog from the entry at postion, so the index must point at a site entry; the
	 * buttons are wired after show.
	 */
	protected void showCheckinPopUp(final int postion) {		
		popUp = new Dialog(CheckInDiveMapActivity.this);	
		LayoutInflater	layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);  	  
		popupView = (LinearLayout) layoutInflater.inflate(R.layout.layout_check_in_, null);

		TextView txtLatitude=(TextView) popupView.findViewById(R.id.txtLatitude);
		TextView txtLong=(TextView) popupView.findViewById(R.id.txtLongitude);
		TextView txtLocationName=(TextView) popupView.findViewById(R.id.txtLocationName);
		TextView txtDescription=(TextView) popupView.findViewById(R.id.txtDescription);

		Button btnCheckIn=(Button) popupView.findViewById(R.id.btnCheckIn);
		Button btnCancle=(Button) popupView.findViewById(R.id.btnCancle);

		txtLatitude.setText(locationData.get(postion).get("Latitude"));
		txtLong.setText(locationData.get(postion).get("Longitude"));
		txtLocationName.setText(locationData.get(postion).get("name"));
		txtDescription.setText(locationData.get(postion).get("description"));	

		window =popUp.getWindow();
		window.setBackgroundDrawableResource(R.drawable.transparent);
		window.setContentView(popupView);
		window.setGravity(Gravity.CENTER);
		popUp.show();
		// Returns the chosen site's name and id to the caller under result code 10, then closes
		// the dialog and this activity.
		btnCheckIn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View view) {				
				Intent intent=new Intent();
				intent.putExtra("name",locationData.get(postion).get("name"));
				intent.putExtra("location_id",locationData.get(postion).get("id"));
				setResult(10, intent);		
				window.closeAllPanels();
				popUp.dismiss();
				finish();
			}
		});
		// Cancel only closes the dialog; the map and its data stay as they are.
		btnCancle.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View view) {				
				popUp.dismiss();				
			}
		});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		// Opens the screen for adding a new dive location, and this activity stays on the back
		// stack.
		case R.id.btnAdd:
			Intent intent=new Intent( CheckInDiveMapActivity.this, AddDiveLocatonActivity.class);		
			startActivity(intent);			
			break;

		default:
			break;
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The current-location pin has no site data, so its title is filtered out here. The
		// comparison ignores case, so a site with that same title would also be skipped.
		if(!marker.getTitle().equalsIgnoreCase("My Current Location")){		
			int postion=getLocationIndex(marker.getTitle());
			showCheckinPopUp(postion);
		}		
	}
}
