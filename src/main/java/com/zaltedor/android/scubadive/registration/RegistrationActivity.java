/*
 * Runs a registration form shown inside the base activity's middle content: the user enters a
 * name, email and password twice, picks Diver or Business, and opts in or out of email. The form
 * is validated, then posted with the device's last known location to the server's "/registration"
 * endpoint on a new thread. The reply comes back through onResponse under action code 1. It is
 * parsed there, and the screen work is posted to handler: on status 1 it opens UserActivity and
 * finishes, otherwise it shows the server's "msg". The single params map is created in init and
 * refilled on each send.
 */
package com.zaltedor.android.scubadive.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.diveflag.UserActivity;
import com.zaltedor.android.http.HttpPostRequest;
import com.zaltedor.android.util.ValidationUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity{
	
	private EditText edtUserName,edtPassword,edtEmail,edtConformPassword;
	private Button btnRegister,btnUserType;
	private TextView txtTerms;
	private CheckBox chk_receivemail,chk_applyterms;
	/**
	 * 0 is shown as "Diver" and 1 as "Business"; the number is sent as-is in the "usertype" field.
	 */
	private int usertype = 0 ;
	private int recivemail = 0 ;
	/**
	 * Each send puts the same seven keys, so a second attempt overwrites every value from the
	 * first.
	 */
	private HashMap<String, String> params;
	
	LayoutInflater inflater;
	View view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,1);
		inflater=LayoutInflater.from(this);
		// The form is inflated into the base middle content before init, because init's
		// findViewById calls need these views to exist.
		view=inflater.inflate(R.layout.layout_regastration, getMiddleContent());
		
		setVisibility_setText();
		
		init();
		
		
		setListener();
		
		// setAdd is queued on handler rather than called during onCreate.
		handler.post(new Runnable() {
			@Override
			public void run() {
				setAdd();
			}
		});
		
		
	}
	private void setVisibility_setText() {
		setActionMiddileBarName("REGISTRATION");
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setBtnRateEnable(false);
		setBtnPowerEnable(false);
		setLocationButtonVisibility(false);
		
		setModuleTitleBarVisibility(false);
		setUserTitleBarVisibility(false);
	}
	private void init() {
		edtUserName = (EditText)findViewById(R.id.edtUser_Name);
		edtPassword = (EditText)findViewById(R.id.edtPassowrd_reg);
		edtEmail = (EditText)findViewById(R.id.edt_Email);
		edtConformPassword = (EditText)findViewById(R.id.edtConfPassowrd);
		
		btnRegister = (Button)findViewById(R.id.btn_Registration);
		btnUserType = (Button)findViewById(R.id.btn_UserType);
		
		chk_receivemail = (CheckBox)findViewById(R.id.chk_receive_email);
		chk_applyterms = (CheckBox)findViewById(R.id.chk_ApplyTerms);

		txtTerms = (TextView)findViewById(R.id.txt_terms);
		
		setTextStyle();
		
		// The starting label matches the starting usertype of 0.
		btnUserType.setText("Diver");
		params = new HashMap<String, String>();

	}

	/**
	 * Only the email, user name and confirm-password fields get this typeface; the password field
	 * keeps its default.
	 */
	private void setTextStyle() {
		Typeface face= Typeface.createFromAsset(getAssets(),"Futura Medium.ttf");
		edtEmail.setTypeface(face);
		edtUserName.setTypeface(face);
		edtConformPassword.setTypeface(face);

	}

	private void setListener() {
		btnRegister.setOnClickListener(this);
		btnUserType.setOnClickListener(this);
		txtTerms.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_UserType:
        	// Switching to Business needs confirmation in a dialog, while switching back to Diver
        	// happens at once without asking.
        	if(usertype == 0){
        		showDialog();
        	}else{
        		usertype = 0;
        		btnUserType.setText("Diver");
        	}
			
			break;
		case R.id.txt_terms:
			startActivity(new Intent(this,TermCondition.class));
			break;
			
		case R.id.btn_Registration:
			if(Validate()){
				// The progress shown here is stopped by onResponse on every reply path.
				showProgress(getString(R.string.loading));
				sendRequest();
			}
		break;
		
		}
	}
	private void sendRequest() {
		// The location is read before params is filled, and is 0.0/0.0 when no provider has a fix.
		final double[] latlong = getGPS();

		params.put("username",edtUserName.getText().toString().trim());
		params.put("email",edtEmail.getText().toString().trim());
		params.put("password",edtPassword.getText().toString().trim());
		params.put("lat", ""+latlong[0]);
		params.put("long", ""+latlong[1]);
		params.put("usertype", ""+usertype);
		// The checkbox is mapped to 1 or 0 at send time, so recivemail is only current after a
		// send.
		recivemail = chk_receivemail.isChecked() ? 1 : 0;
		params.put("wanttoreceiveemail", ""+recivemail);
		
		// Action code 1 is the only code onResponse acts on for a reply.
		HttpPostRequest request = new HttpPostRequest(getString(R.string.baseurl)+"/registration", params, 1, this);
		new Thread(request).start();
		
	}
	/** Getting GPS Location (Automatic)
	 * 
	 * @return latitude and longitude, zeros when no location is known
	 */
	private double[] getGPS() {
		LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) returns only the enabled providers, so a disabled provider's cached
		// fix is never used.
		List<String> providers = lm.getProviders(true);


		/* Loop over the providers backwards and stop at the first one with a known location */
		Location l = null;

		// With providers [gps, network], network is asked first, and gps only if network has no
		// last location.
		for (int i=providers.size()-1; i>=0; i--) {
			l = lm.getLastKnownLocation(providers.get(i));
			if (l != null) break;
		}

		// A new double array starts as {0.0, 0.0}, which is what is returned when no location is
		// found.
		double[] gps = new double[2];


		if (l != null) {
			gps[0] = l.getLatitude();
			gps[1] = l.getLongitude();
		}
		return gps;
	}
	
	private void showDialog(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Alert");
		alertDialog.setMessage("Do you really manage or own a dive shop??");
		alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				usertype = 1;
				btnUserType.setText("Business");
				}
		});
		alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Answering NO leaves the label at "Diver", which already matches usertype 0.
				usertype = 0;
				}
		});
		alertDialog.show();
	}
	

	/**
	 * Checks run in order and stop at the first failure, so only one toast is shown: with an empty
	 * name and mismatched passwords, only the name message appears. Emptiness is measured on the
	 * untrimmed text, while sendRequest trims before sending.
	 */
	private boolean Validate(){
		boolean status = true;
		if (edtUserName.getText().toString().length() < 1) {
			status = false;
			showToast("Please Enter your User Name");
		}else if(edtEmail.getText().toString().length() < 1){
			status = false;
			showToast("Please Enter your Email");
		}else if(edtPassword.getText().toString().length() < 1){
			status = false;
			showToast("Please Enter your Password");
		}else if(edtConformPassword.getText().toString().length() < 1){
			status = false;
			showToast("Please Enter your ConfermPassword");
		}else if(!ValidationUtil.isEmailvalid(edtEmail.getText().toString().trim())){
			status = false;
			showToast("Please Enter your Email");
		}else if(!edtPassword.getText().toString().equals(edtConformPassword.getText().toString())){
			status = false;
			showToast("Password & Confirm Password are miss match");
		}else if (!(chk_applyterms.isChecked())){
			status = false;
			showToast("Please Select Terms & condition");
		}
		
		return status;
	}
	@Override
	protected void setPendingButton() { }

	@Override
	protected void setSearchButton() {  }

	protected boolean isRouteDisplayed() {
		return false;
	}
	@Override
	public void onResponse(String response, int action) {
		
		// Any other action code is ignored. A null response (the request failed) only stops the
		// progress.
		if (response != null && action == 1) {
			Log.e("response", response);
			try {
				// Parsing happens on the thread that called onResponse, and all view work is
				// posted to handler.
				final JSONObject jsonObject = new JSONObject(response);
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// Success reads its text from "message" and failure from "msg"; if a
							// key is missing, the catch below only stops the progress.
							if (jsonObject.getInt("status") == 1) {
								stopProgress();
								showToast(jsonObject.getString("message"));
								startActivity(new Intent(RegistrationActivity.this,UserActivity.class));
								// finish() removes the form from the back stack, so Back from
								// UserActivity does not return to it.
								finish();
							} else {
								stopProgress();
								showToast(jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							stopProgress();
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e2) {
				// A reply that is not JSON, such as an error page, still stops the progress.
				super.onResponse(response, action);
				e2.printStackTrace();
			}
		} else if (response == null) {
			super.onResponse(response, action);
		}
	}
	
}
