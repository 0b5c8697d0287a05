/*
 * Lets a user ask the server for a password reset by entering an email address. onCreate inflates
 * the form into the base screen's middle area, hides the base toolbar controls, binds the views
 * and attaches the send handler, in that order. A tap checks connectivity and the address, then
 * runs an HttpRequest to the forgotPassword endpoint on a new thread with request id 1. onResponse
 * is the HttpCallback for that request; through the inherited handler it shows the server's
 * message and closes the screen.
 */
package com.zaltedor.android.scubadive.login;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.util.NetworkUtil;
import com.zaltedor.android.util.ValidationUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements
		HttpCallback {

	// Layout
	private EditText edtEmail;
	private Button btnSend;

	private HashMap<String, String> params = new HashMap<String, String>();

	// variable
	LayoutInflater inflater;
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		// Inflating with a root attaches the layout to the middle area and returns that container,
		// so view holds the container. This must run before init, whose findViewById lookups need
		// the attached layout.
		view = inflater.inflate(R.layout.layout_forgot, getMiddleContent());

		visibilityANDsetText();
		init();
		setListener();
	}

	private void visibilityANDsetText() {
		setTopModuleName("FORGOT PASSWORD");
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setBtnRateEnable(false);
		setBtnPowerEnable(false);
		setModuleTitleBarVisibility(false);
		setUserTitleBarVisibility(false);
		setLocationButtonVisibility(false);
		setActionMiddileBarName("Forgot Password ?");
	}

	/**
	 * Method to initialize the UI components.
	 */
	private void init() {
		edtEmail = (EditText) findViewById(R.id.edtemail_forgot);

		btnSend = (Button) findViewById(R.id.btnSend_forgot);

	}

	/**
	 * Method to set listeners
	 */
	private void setListener() {
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtil.isOnline(ForgotPasswordActivity.this)) {
					if (Validate()) {
						showProgress(getString(R.string.loading));
						// The shared params map holds only the email key, so each accepted tap
						// overwrites it. The untrimmed text is sent, although Validate checks the
						// trimmed form.
						params.put("email", edtEmail.getText().toString());
						// The 1 passed here comes back as the request argument of onResponse,
						// which acts only on that id.
						HttpRequest request = new HttpRequest(getString(R.string.baseurl)+"/forgotPassword",
								params, 1,
								ForgotPasswordActivity.this);
						new Thread(request).start();
					}
				} else {
					showToast(getString(R.string.internet_not_available));
				}

			}
			
		});
	}

	/**
	 * Method to validate email address.
	 * 
	 * @return boolean whether email address is valid or not.
	 */
	protected boolean Validate() {
		boolean is_success = false;
		// Input of only blanks, such as three spaces, passes this length check and is left to the
		// email check on its trimmed, empty form.
		if (edtEmail.getText().toString().length() < 1) {
			showToast("Please Enter Email");
		} else if (ValidationUtil.isEmailvalid(edtEmail.getText().toString()
				.trim())) {
			is_success = true;
		} else {
			showToast("Please enter your valid EmailId ");
		}

		return is_success;
	}

	@Override
	public void onResponse(String response, final int request) {
		stopProgress();
		// A null response only clears the progress indicator; the form stays open for another try.
		if (response != null) {
			Log.d("res", response);
			if (request == 1) {

				try {
					// A body that is not JSON, or that lacks an integer status, throws here and is
					// only logged, so the screen stays open.
					final JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					// Both branches post the server's message and close the screen, so the user
					// learns the outcome only from that text.
					if (status == 1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									showToast(jsonObject.getString("message"));
									finish();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}

					else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									showToast(jsonObject.getString("message"));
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
			}
		}
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Does nothing; the pending button is already hidden in visibilityANDsetText.
	 */
	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {
	}

}
