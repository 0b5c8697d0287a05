/*
 * Asks the server to resend the account verification mail to an address the user enters. After the
 * form is inflated into the base screen's middle area and the toolbar controls are hidden, the
 * send button checks connectivity and the address. It then runs an HttpRequest to
 * reSendVerificationMail on its own thread with request id 1. onResponse receives that result and,
 * through the inherited handler, shows the server's message as a toast and closes the screen.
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

public class SendVerificationActivity extends BaseActivity implements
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
		// With a non-null root, the layout is attached to the middle area and the container itself
		// is returned into view. init has to come after this so its lookups find the form.
		view = inflater.inflate(R.layout.layout_send_verify, getMiddleContent());

		visibilityANDsetText();
		init();
		setListener();
	}

	private void visibilityANDsetText() {
		setTopModuleName("SEND VERIFICATION MAIL");
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setBtnRateEnable(false);
		setBtnPowerEnable(false);
		setLocationButtonVisibility(false);
		setModuleTitleBarVisibility(false);
		setUserTitleBarVisibility(false);
		setActionMiddileBarName("Send Verification Mail");
	}

	/**
	 * Method to initialize UI components.
	 */
	private void init() {
		edtEmail = (EditText) findViewById(R.id.edt_email_sendverify);
		btnSend = (Button) findViewById(R.id.btnSend);
	}

	/**
	 * Method to set listeners
	 */
	private void setListener() {
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtil.isOnline(SendVerificationActivity.this)) {
					if (Validate()) {
						// The address is logged and sent as typed, while Validate looks only at
						// its trimmed form.
						Log.d("email", edtEmail.getText().toString());
						showProgress(getString(R.string.loading));
						params.put("email", edtEmail.getText().toString());
						// Request id 1 is echoed back to onResponse, which ignores any other id.
						HttpRequest request = new HttpRequest(getString(R.string.baseurl)
								+ "/reSendVerificationMail", params,
								1,
								SendVerificationActivity.this);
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
	 * @return boolean whether email address is valid or not
	 */
	protected boolean Validate() {
		boolean is_success = false;
		// An empty field gets its own prompt. Anything else, including a value of only spaces,
		// goes to ValidationUtil after trimming.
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
	public void onResponse(String response, int request) {
		stopProgress();
		if (response != null) {
			// The raw response is logged at error level before parsing; a null response skips
			// everything except clearing the progress indicator.
			Log.e("res", response);
			if (request == 1) {

				try {
					final JSONObject jsonObject = new JSONObject(response);
					// A missing or non-integer status, or a body that is not JSON, ends in the
					// catch below, which only logs it, so the screen stays open with no message.
					int status = jsonObject.getInt("status");
					// Success and failure are handled the same way: each posts a toast of message
					// followed by finish().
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
					} else {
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
	 * Does nothing; the pending button is hidden during setup in visibilityANDsetText.
	 */
	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {
	}
}
