/*
 * Form for adding a dive site, with latitude and longitude filled in from the device location when
 * a fix arrives. onCreate inflates the form into the base activity's middle area, wires the fields
 * and starts a LocationRequest on its own thread; onLocationResponse then writes the coordinates
 * through the handler. Submit checks that all four fields are filled, then sends the diver id,
 * session id and form values to the "/addDiveSite" address on another thread with action code 1.
 * onResponse parses the reply and shows a success toast only when its status is 1.
 */
package com.zaltedor.android.scubadive.logbook;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.location.LocationCallback;
import com.zaltedor.android.location.LocationRequest;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDiveLocatonActivity extends BaseActivity implements HttpCallback, LocationCallback, GoogleMap.OnInfoWindowClickListener{

	private EditText edtName,edtlatitude,edtLongitude, edtDiscription;
	private Button btnSubmit;
	private View view;
	private LayoutInflater inflater;
	
	private HashMap<String, String> params = new HashMap<String, String>();
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
	
		// setAdd is posted to the handler, so it runs after onCreate has returned.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				setAdd();
			}
		});
	
		view = inflater.inflate(R.layout.layout_add_dive_location,
				getMiddleContent());

		// Must run after the inflate so findViewById finds the form fields, and before the
		// location thread starts so the fields exist when its callback arrives.
		init();
		LocationRequest request = new LocationRequest(this, this);
		Thread thread = new Thread(request);
		thread.start();
		
		visibilityANDsetText();
	}
	
	private void init(){
		edtlatitude = (EditText) findViewById(R.id.edtLatitude);
		edtLongitude = (EditText) findViewById(R.id.edtLongitude);
		edtDiscription = (EditText) findViewById(R.id.edtDescription);
		edtName = (EditText) findViewById(R.id.edtLocationName);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		// The activity is the click listener itself; onClick dispatches by view id.
		btnSubmit.setOnClickListener(this);
	}
	
	private void visibilityANDsetText() {
		setTopModuleName("ADD DIVE LOCATION");
		setBtnAddVisiblity(true);
		setBtnPendingVisibility(false);
		setLocationButtonVisibility(false);
		setBtnSearchVisiblity(false);
	}
	
	private void sendRequiestforAddDiveLocation(){
		
		// Clearing first ensures a repeated submit sends only the six keys set below.
		params.clear();	
		// A missing stored id or session id is sent as an empty string.
		params.put("diverId",SharedPreferenceUtil.getString("id",""));
		params.put("sessionId",SharedPreferenceUtil.getString("sessionId",""));
		params.put("siteName",edtName.getText().toString());
		params.put("latitude",edtlatitude.getText().toString());
		params.put("longitude",edtLongitude.getText().toString());
		params.put("description",edtDiscription.getText().toString());
		
		// Action code 1 is the value onResponse checks before reading the reply.
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)+ "/addDiveSite", params,1,this);
		Thread thread = new Thread(request);
		thread.start();
	}
	
	@Override
	public void onClick(View view) {
		
		// The base class gets the click first; ids not matched below fall to the default branch
		// and do nothing here.
		super.onClick(view);

		switch (view.getId()) {
		case R.id.btnSubmit:
			if(validate()){
				sendRequiestforAddDiveLocation();
			}else{
				showToast("Please enter Dive Location Deatil.");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Stops at the first empty field and checks only length, not whether the coordinates are
	 * numbers; for example latitude "12.5" with an empty longitude returns false and shows the
	 * toast.
	 */
	private Boolean validate(){
		
		if(edtlatitude.getText().toString().length()<1)
			return false;
		
		if(edtLongitude.getText().toString().length()<1)
			return false;
			
		if(edtDiscription.getText().toString().length()<1)
			return false;
		
		if(edtName.getText().toString().length()<1)
			return false;
		
		return true;
		
	}
	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public void onLocationResponse(final Location location) {

		// A null fix leaves the fields unchanged, so the user can type the coordinates.
		if (location != null) {
			// The callback comes from the location thread, so the text is set through the handler.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					edtlatitude.setText(String.valueOf(location.getLatitude()));
					edtLongitude.setText(String.valueOf(location.getLongitude()));					
				}
			});
		
		}		
	}

	@Override
	public void onResponse(String response, int action) {
		try{
			// A null reply or another action code is ignored; a status other than 1 shows no
			// message, and a JSON error is only printed.
			if (response != null && action == 1) {
				JSONObject json = new JSONObject(response);
				int status = json.getInt("status");
				if(status==1){
					// The reply arrives on the request thread, so the toast goes through the
					// handler.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							
							showToast("Dive location add successfully");	
						}
					});
				}
			}		
		}catch (JSONException e) {
			e.printStackTrace();
		}		
	}
}
