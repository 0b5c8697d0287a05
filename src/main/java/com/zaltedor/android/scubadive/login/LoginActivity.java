/*
 * Signs a user in and routes them to the business search screen or the location search screen.
 * onCreate fills the base screen's middle area, hides the base toolbar controls, binds the form
 * (optionally prefilled from the launching intent) and registers this activity as the click
 * listener. A login tap checks connectivity and non-empty fields, then sendRequest posts the
 * credentials and device details to the login endpoint on a new thread with request id 1.
 * onResponse stores the returned profile through SharedPreferenceUtil, plus the business record
 * for business users, then starts the next screen after an exit animation. The other two links
 * open the forgot-password and send-verification screens.
 */
package com.zaltedor.android.scubadive.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.diveflag.UserActivity;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.scubadive.businesslist.SearchBusinessActivity;
import com.zaltedor.android.scubadive.searchlocation.SearchLocationAcitivy;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.ActivitySwitcher;
import com.zaltedor.android.util.NetworkUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements HttpCallback {

	// Layout
	private EditText edtUsername, edtPassword;
	private Button btnLogin;
	private TextView txtForgot, txtSendVeryfication, txtVersionName;
	private HashMap<String, String> params = new HashMap<String, String>();

	// variable
	LayoutInflater inflater;
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);

		inflater = LayoutInflater.from(this);
		// With a non-null root, inflate attaches the login layout to the middle area and returns
		// that container. The later findViewById calls in init depend on this running first.
		view = inflater.inflate(R.layout.layout_login, getMiddleContent());

		setAdd();
		visibilityANDsetText();
		init();
		setListener();

	}

	private void visibilityANDsetText() {
		setTopModuleName("LOGIN");
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setBtnRateEnable(false);
		setBtnPowerEnable(false);
		setLocationButtonVisibility(false);
		setModuleTitleBarVisibility(false);
		setUserTitleBarVisibility(false);
		setActionMiddileBarName("LOGIN");
	}

	/**
	 * Initializes UI components of the layout.
	 */
	private void init() {
		edtUsername = (EditText) findViewById(R.id.edtuser);
		edtPassword = (EditText) findViewById(R.id.edtpass);
		txtForgot = (TextView) findViewById(R.id.txtforgot);
		txtSendVeryfication = (TextView) findViewById(R.id.txtSendVerification);
		txtVersionName = (TextView) findViewById(R.id.txtVersionName);

		btnLogin = (Button) findViewById(R.id.btnLogin);

		// When the intent carries extras, the fields are prefilled from the username and password
		// extras; otherwise both are cleared.
		if (getIntent().getExtras() != null) {
			edtUsername.setText(getIntent().getStringExtra("username"));
			edtPassword.setText(getIntent().getStringExtra("password"));
		} else {
			edtUsername.setText("");
			edtPassword.setText("");
		}

		// get version name from manifest file.
		PackageInfo pInfo;
		try {
			// The label shows the manifest versionName. If the package lookup fails, the failure
			// is only logged and the label keeps its layout text.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			txtVersionName.setText("App version: " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the listeners to get event of user interaction.
	 */
	private void setListener() {
		// All three views share this activity as their listener and are told apart by id in
		// onClick.
		btnLogin.setOnClickListener(this);
		txtForgot.setOnClickListener(this);
		txtSendVeryfication.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The inherited handler runs first, then this switch handles the login screen's own views;
		// any other id matches no case and is ignored here.
		super.onClick(view);
		switch (view.getId()) {
			case R.id.btnLogin:
				if (NetworkUtil.isOnline(LoginActivity.this)) {
					if (Validte()) {
						sendRequest();
					}
				} else {
					showToast(getString(R.string.internet_not_available));
				}
				break;
			case R.id.txtforgot:
				startActivity(new Intent(LoginActivity.this,
						ForgotPasswordActivity.class));
				break;

			case R.id.txtSendVerification:
				startActivity(new Intent(LoginActivity.this,
						SendVerificationActivity.class));
				break;
		}
	}

	/**
	 * Method to send request to server to get user data on the basis of
	 * username and password.
	 */
	private void sendRequest() {
		showProgress(getString(R.string.loading));
		params.put("username", edtUsername.getText().toString());
		params.put("password", edtPassword.getText().toString());
		// device_type and app_version are fixed values sent with every login, independent of the
		// manifest version shown on screen. deviceToken falls back to an empty string when nothing
		// is stored under Registration_APPID.
		params.put("device_type", "1");
		params.put("app_version", "2.3");
		params.put("deviceToken", SharedPreferenceUtil.getString("Registration_APPID", ""));

		HttpRequest request = new HttpRequest(getString(R.string.baseurl) + "/login", params,
				1, this);
		new Thread(request).start();
	}

	/**
	 * Method to validate username and password.
	 * 
	 * @return boolean whether all fields are valid or not.
	 */
	private boolean Validte() {
		boolean result = false;
		// Only the first empty field is reported. Nothing is trimmed, so a value of only spaces
		// counts as filled.
		if (edtUsername.getText().toString().length() < 1) {
			showToast("Please enter your username");
		} else if (edtPassword.getText().toString().length() < 1) {
			showToast("Please enter your Password");
		} else {
			result = true;
		}

		return result;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onResponse(final String response, int request) {
		stopProgress();
		if (response == null)
			return;

		if (request == 1) {
			try {

				final JSONObject jsonObject = new JSONObject(response);
				// The JSON is parsed on the calling thread. Reading its fields, storing them and
				// navigating are posted through the inherited handler, because these steps touch
				// views and start activities.
				handler.post(new Runnable() {
					@SuppressLint("InlinedApi")
					public void run() {
						try {
							// On success, message is a JSON object holding the profile; on
							// failure, the same key is read as a plain string for the toast.
							if (jsonObject.getInt("status") == 1) {
								JSONObject verifyObj = jsonObject
										.getJSONObject("message");
								// A missing profile key throws before save() and before
								// navigation, so the catch inside run only logs it and the login
								// screen stays.
								SharedPreferenceUtil.putValue("login", true);
								SharedPreferenceUtil.putValue("logout", false);
								SharedPreferenceUtil.putValue("id",
										verifyObj.getString("id"));
								SharedPreferenceUtil.putValue("firstname",
										verifyObj.getString("firstname"));
								SharedPreferenceUtil.putValue("lastname",
										verifyObj.getString("lastname"));
								SharedPreferenceUtil.putValue("aboutme",
										verifyObj.getString("aboutme"));
								SharedPreferenceUtil.putValue("usertype",
										verifyObj.getString("usertype"));
								SharedPreferenceUtil.putValue("verified",
										verifyObj.getString("verified"));
								SharedPreferenceUtil.putValue("email",
										verifyObj.getString("email"));
								// Username and password are stored from the form, not from the
								// response.
								SharedPreferenceUtil.putValue("username",edtUsername.getText().toString());
								SharedPreferenceUtil.putValue("password",edtPassword.getText().toString());
								SharedPreferenceUtil.putValue("profile_image",
										verifyObj.getString("profile_image"));
								SharedPreferenceUtil.putValue("dob",
										verifyObj.getString("dob"));
								SharedPreferenceUtil.putValue("gender",
										verifyObj.getString("gender"));
								SharedPreferenceUtil.putValue("city",
										verifyObj.getString("city"));
								SharedPreferenceUtil.putValue("country",
										verifyObj.getString("country"));
								SharedPreferenceUtil.putValue(
										"firstactivitydate",
										verifyObj.getString("firstactivitydate"));
								SharedPreferenceUtil.putValue(
										"experiencelevel",
										verifyObj.getString("experiencelevel"));
								// experiencelevel_id is reset to -1 on every login rather than
								// read from the response.
								SharedPreferenceUtil
										.putValue("experiencelevel_id", "-1");
								SharedPreferenceUtil.putValue(
										"wanttoreceiveemail",
										verifyObj.getString("wanttoreceiveemail"));
								SharedPreferenceUtil.putValue(
										"licensenumber",
										verifyObj.getString("licensenumber"));
								SharedPreferenceUtil.putValue(
										"location",
										verifyObj.getString("location"));
								SharedPreferenceUtil.putValue(
										"sessionId",
										verifyObj.getString("sessionId"));
								SharedPreferenceUtil.putValue(
										"loginstatus",
										verifyObj.getString("status"));
								SharedPreferenceUtil.putValue(
										"logoutForPush", "0");
								SharedPreferenceUtil.save();

								if (verifyObj.getString("usertype")
										.equalsIgnoreCase("1")) {
									// Business data has its own try, so a missing or malformed
									// business array is logged and the login still goes on to
									// navigation.
									try {
										JSONArray jsonArray = jsonObject
												.getJSONArray("business");
										Log.d("jsonArrayLENGTH()::",
												jsonArray.length() + "");
										// Every element writes to the same keys, so the last one
										// wins. For example, with two entries, the second entry's
										// businessId and details are what remain stored.
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jObject = jsonArray
													.getJSONObject(i);
											// An entry whose id is 0 stores only businessId as "0"
											// and leaves the business_ keys as they were.
											if (jObject.getInt("id") == 0) {
												SharedPreferenceUtil
														.putValue(
																"businessId",
																jObject.getString("id"));
												SharedPreferenceUtil.save();
											} else {
												SharedPreferenceUtil
														.putValue(
																"businessId",
																jObject.getString("businessId"));
												
												
												SharedPreferenceUtil.putValue(
														"business_name",
														jObject.getString("business_name"));
												SharedPreferenceUtil.putValue(
														"business_email",
														jObject.getString("email"));
												SharedPreferenceUtil.putValue(
														"business_streetaddress",
														jObject.getString("streetaddress"));
												SharedPreferenceUtil.putValue(
														"business_city",
														jObject.getString("city"));
												SharedPreferenceUtil.putValue(
														"business_state",
														jObject.getString("state"));
												SharedPreferenceUtil.putValue(
														"business_country",
														jObject.getString("country"));
												SharedPreferenceUtil.putValue(
														"business_zipcode",
														jObject.getString("zipcode"));
												SharedPreferenceUtil.putValue(
														"business_phone",
														jObject.getString("phone"));
												SharedPreferenceUtil.putValue(
														"business_latitude",
														jObject.getString("latitude"));
												SharedPreferenceUtil.putValue(
														"business_longitude",
														jObject.getString("longitude"));
												SharedPreferenceUtil.putValue(
														"business_miles",
														jObject.getString("miles"));
												SharedPreferenceUtil.putValue(
														"business_description",
														jObject.getString("description"));
												SharedPreferenceUtil.putValue(
														"business_lessons",
														jObject.getString("lessons"));
												SharedPreferenceUtil.putValue(
														"business_activity_type",
														jObject.getString("activity_type"));
												SharedPreferenceUtil.putValue(
														"business_minimumexperience",
														jObject.getString("minimumexperience"));
												SharedPreferenceUtil.putValue(
														"business_keyattractions",
														jObject.getString("keyattractions"));
												SharedPreferenceUtil.putValue(
														"business_hireavaliable",
														jObject.getString("hireavaliable"));
												SharedPreferenceUtil.putValue(
														"business_gear",
														jObject.getString("gear"));
												SharedPreferenceUtil.save();
											}
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
									}

								}

								Intent intent = null;
								// userType = 1 for business
								if (verifyObj.getString("usertype")
										.equalsIgnoreCase("1")) {
									
									// usertype is normalized here. Only a value equal to "1",
									// ignoring case, keeps the business route; anything else, such
									// as "2", is stored as "0" and opens SearchLocationAcitivy.
									SharedPreferenceUtil.putValue("usertype",
											"1");
									intent = new Intent(getApplicationContext(),
											SearchBusinessActivity.class);
								} else {
									SharedPreferenceUtil.putValue("usertype",
											"0");
									intent = new Intent(getApplicationContext(),
											SearchLocationAcitivy.class);
								}
								SharedPreferenceUtil.save();
								// NEW_TASK together with CLEAR_TASK removes the existing task's
								// activities before the next screen starts. NO_HISTORY keeps that
								// screen off the back stack once the user leaves it.
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
										| Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_NO_ANIMATION
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);

								/* start the next screen once the animation ends */
								final Intent mIntent = intent;
								// The next screen starts, and this one finishes, only after the
								// exit animation of layout_login ends. mIntent is a final copy
								// because intent is assigned in two places, and the anonymous
								// listener can capture only a final variable.
								ActivitySwitcher
										.animationOut(
												findViewById(R.id.layout_login),
												getWindowManager(),
												new ActivitySwitcher.AnimationFinishedListener() {

													@Override
													public void onAnimationFinished() {
														startActivity(mIntent);
														finish();
													}
												});
							}

							else {
								// A rejected login stores login as false and shows the server's
								// message, leaving the fields in place for another attempt.
								SharedPreferenceUtil.putValue("login", false);
								SharedPreferenceUtil.save();
								showToast(jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/*
	 * Opens the user screen when the back key is pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back replaces this screen with UserActivity and finishes it; the key event is still
		// passed to the superclass afterward.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			startActivity(new Intent(LoginActivity.this, UserActivity.class));
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does nothing here; the pending button is hidden in visibilityANDsetText.
	 */
	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {
	}

}
