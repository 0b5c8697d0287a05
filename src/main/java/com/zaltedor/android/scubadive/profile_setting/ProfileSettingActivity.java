/*
 * Builds the profile settings screen inside BaseActivity's middle area, with two toggles for
 * online status and depth unit and links to help, notifications, social networks, suggestions,
 * about, dive map, logbook and log requests. Each toggle first saves its new value in
 * SharedPreferenceUtil. When the device is online, a send method then reads that saved value and
 * posts it to the server on a new thread, tagged with an action code: 1 for login status, 2 for
 * depth unit. onResponse branches on that code, and the UI changes it makes are posted through the
 * handler. A user type of "1" hides the diving-related rows.
 */
package com.zaltedor.android.scubadive.profile_setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.http.HttpRequest;
import com.zaltedor.android.scubadive.help.HelpActivity;
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSettingActivity extends BaseActivity implements
		HttpCallback {

	private TextView txtFaq, txtSocialNetworks, txtNotofication,
			txtMakeasuggestion, txtAboutDiveflag, txtDiveMap, txtLogBook, txtLogRequest;
	private ImageView img_loginuser;
	View view;
	LayoutInflater inflater;

	private ToggleButton toggleButtonLoginStatus, toggleButtonDepth;

	/**
	 * Each send method replaces this with a fresh map, so a request already handed to HttpRequest
	 * keeps the map it was built with and does not see later puts.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Holds the rows parsed from a successful login-status reply, one map per result item; it is
	 * cleared at the start of every non-null response, so it only ever holds the latest reply.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 2);

		inflater = LayoutInflater.from(this);
		// The layout is inflated into the base frame's middle container, which is why findViewById
		// in init can find its views.
		this.view = inflater.inflate(R.layout.layout_profilesetting,
				getMiddleContent());
		visibilityANDsetText();

		// init sets the toggles' starting checked state before setListener attaches their
		// listeners, so restoring the saved state does not fire a server request.
		init();

		setListener();

		// On create, both stored values are pushed to the server once; offline, only a toast is
		// shown and the screen keeps showing the stored values.
		if (NetworkUtil.isOnline(this)) {
			sendRequestForLoginStatus();
			sendRequestForDepthUnit();

		} else {

			showToast(getString(R.string.internet_not_available));

		}

		// Posted rather than called directly, so setAdd runs after onCreate has returned.
		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});

	}

	private void visibilityANDsetText() {
		setTopModuleName("PROFILE SETTING");
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any progress indicator still showing when the user comes back from a screen
		// opened in onClick.
		stopProgress();
	}

	private void init() {

		toggleButtonLoginStatus = (ToggleButton) findViewById(R.id.togglebtn_onlie);
		toggleButtonDepth = (ToggleButton) findViewById(R.id.togglebtn_depthunit);
		img_loginuser = (ImageView) findViewById(R.id.img_loginuser);
		txtFaq = (TextView) findViewById(R.id.txtFaq);
		txtSocialNetworks = (TextView) findViewById(R.id.txtSocialNetworks);
		txtNotofication = (TextView) findViewById(R.id.txtNotifications);
		txtMakeasuggestion = (TextView) findViewById(R.id.txtMakeSuggestion);
		txtAboutDiveflag = (TextView) findViewById(R.id.txtAboutDiveFlag);

		LinearLayout layoutDepthUnit = (LinearLayout) findViewById(R.id.ll_depthunit);
		LinearLayout layoutDiveMap = (LinearLayout) findViewById(R.id.ll_divemap);
		LinearLayout layoutLogBook = (LinearLayout) findViewById(R.id.ll_logbook);
		LinearLayout layoutLogRequest = (LinearLayout) findViewById(R.id.ll_LogRequest);
		txtDiveMap = (TextView) findViewById(R.id.txtDiveMap);
		txtLogBook = (TextView) findViewById(R.id.txtLogbookTaggedFrnd);
		txtLogRequest = (TextView) findViewById(R.id.txtLogRequest);
		
		
		
		// Usertype "1" hides the depth unit, dive map, logbook and log request rows along with
		// their separator lines, and only other users get click listeners on the dive map and
		// logbook text. The log request listener is attached in both cases, but its row is hidden
		// for type "1".
		if(SharedPreferenceUtil.getString("usertype", "").equalsIgnoreCase("1")){

			layoutDepthUnit.setVisibility(View.GONE);
			layoutDiveMap.setVisibility(View.GONE);
			((ImageView) findViewById(R.id.line_depthunit)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.line_make_suggestion)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.line_divemap)).setVisibility(View.GONE);
			layoutLogBook.setVisibility(View.GONE);
			layoutLogRequest.setVisibility(View.GONE);
	
		}else{

			layoutDepthUnit.setVisibility(View.VISIBLE);
			layoutDiveMap.setVisibility(View.VISIBLE);
			layoutLogBook.setVisibility(View.VISIBLE);
			layoutLogRequest.setVisibility(View.VISIBLE);
			txtDiveMap.setOnClickListener(this);
			txtLogBook.setOnClickListener(this);
		}
		txtLogRequest.setOnClickListener(this);
		// The image URL is the profile_imgurl resource followed by the stored file name; the
		// placeholder shows until the image loads.
		Glide.load(getString(R.string.profile_imgurl)
		+SharedPreferenceUtil.getString( "profile_image", ""))
		.placeholder( R.drawable.defaultphoto_for_list ) .into( img_loginuser );
		// Any stored depth unit containing "meter" checks the toggle; anything else, including no
		// stored value, shows Feet.
		if (SharedPreferenceUtil.getString("param_value", "").contains(
				"meter")) {
			toggleButtonDepth.setChecked(true);
			toggleButtonDepth.setText("Meter");
			
		} else {

			toggleButtonDepth.setChecked(false);
			toggleButtonDepth.setText("Feet");

		}

		// With no stored login status, the default "1" applies, so a new user is shown as Online.
		if (SharedPreferenceUtil.getString("loginstatus", "1")
				.equalsIgnoreCase("1")) {

			toggleButtonLoginStatus.setChecked(true);
			toggleButtonLoginStatus.setText("Online");
			
		}else{
			toggleButtonLoginStatus.setChecked(false);
			toggleButtonLoginStatus.setText("Offline");
		}

	}

	/**
	 * send request for depth unit
	 */
	private void sendRequestForDepthUnit() {

		// Sends the depth unit currently stored under "param_value", so callers must save the new
		// unit before calling this; action code 2 sends the reply to the depth branch of
		// onResponse.
		params = new HashMap<String, String>();

		showProgress(getString(R.string.loading));
		
		params.put("param_value",SharedPreferenceUtil.getString("param_value",""));
		params.put("param_name", "DEPTH_UNIT");

		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));


		String url =getString(R.string.baseurl)
				+"/setDiveUserConfig";

		// HttpRequest runs as a Runnable on its own thread; this activity is passed as the
		// HttpCallback, and onResponse branches on the code given here.
		HttpRequest httpRequest = new HttpRequest(url, params, 2, this);
		new Thread(httpRequest).start();

	}

	/**
	 * send request for login status
	 */
	private void sendRequestForLoginStatus() {

		// Sends the status stored under "loginstatus" ("1" for online, "0" for offline, as the
		// toggle listener writes it) with action code 1.
		params = new HashMap<String, String>();

		showProgress(getString(R.string.loading));

		params.put("userId", SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		params.put("status",
				SharedPreferenceUtil.getString("loginstatus", ""));

		String url =getString(R.string.baseurl)
				+"/changeLoginStatus";

		HttpRequest httpRequest = new HttpRequest(url, params, 1, this);
		new Thread(httpRequest).start();

	}

	private void setListener() {

		toggleButtonLoginStatus
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// The status is written and saved before sendRequestForLoginStatus is
						// called, because that method reads it back from SharedPreferenceUtil
						// instead of taking it as an argument. When offline, the new status stays
						// saved locally and only a toast is shown, so the server is not told.
						if (toggleButtonLoginStatus.isChecked()) {
							toggleButtonLoginStatus.setText("Online");
							SharedPreferenceUtil.putValue("loginstatus", "1");
							SharedPreferenceUtil.save();
							if (NetworkUtil.isOnline(ProfileSettingActivity.this)) {
								sendRequestForLoginStatus();

							} else {

								showToast(getString(R.string.internet_not_available));

							}

						} else {
							toggleButtonLoginStatus.setText("Offline");
							SharedPreferenceUtil.putValue("loginstatus", "0");
							SharedPreferenceUtil.save();
							if (NetworkUtil.isOnline(ProfileSettingActivity.this)) {
								sendRequestForLoginStatus();
							} else {

								showToast(getString(R.string.internet_not_available));

							}

						}

					};

				});
		
		
		
		
		toggleButtonDepth
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Uses the same order as the login toggle: "meter" or "feet" is saved first,
				// because sendRequestForDepthUnit reads "param_value".
				if (toggleButtonDepth.isChecked()) {
					SharedPreferenceUtil.putValue("param_value", "meter");
					SharedPreferenceUtil.save();
					toggleButtonDepth.setText("Meter");
					if (NetworkUtil.isOnline(ProfileSettingActivity.this)) {
						sendRequestForDepthUnit();

					} else {

						showToast(getString(R.string.internet_not_available));

					}

				} else {
					toggleButtonDepth.setText("Feet");
					SharedPreferenceUtil.putValue("param_value", "feet");
					SharedPreferenceUtil.save();
					if (NetworkUtil.isOnline(ProfileSettingActivity.this)) {
						sendRequestForDepthUnit();
					} else {

						showToast(getString(R.string.internet_not_available));

					}

				}

			};

		});

		// These rows are clickable for every user type, unlike the dive map and logbook, whose
		// listeners init sets only for users whose type is not "1".
		txtAboutDiveflag.setOnClickListener(this);
		txtFaq.setOnClickListener(this);
		txtSocialNetworks.setOnClickListener(this);
		txtMakeasuggestion.setOnClickListener(this);
		txtNotofication.setOnClickListener(this);
		img_loginuser.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		// BaseActivity handles the click first; the switch below matches only this screen's IDs,
		// and any other ID falls to default.
		super.onClick(view);
		Intent intent;
		switch (view.getId()) {
		case R.id.img_loginuser:
			
			// Opens the same URL that init loaded into the thumbnail.
			showFullImage(getString(R.string.profile_imgurl)
					+ SharedPreferenceUtil.getString(
							"profile_image", ""));
			
			break;
		case R.id.txtNotifications:
			// Each navigation case stops the progress indicator before leaving the screen; the
			// image and log request cases do not.
			stopProgress();
			intent = new Intent(ProfileSettingActivity.this,
					NotificationActivity.class);
			startActivity(intent);
			break;
		case R.id.txtSocialNetworks:
			stopProgress();
			startActivity(new Intent(ProfileSettingActivity.this,
					SocialNetworksActivity.class));
			break;
		case R.id.txtFaq:
			stopProgress();
			intent = new Intent(ProfileSettingActivity.this, HelpActivity.class);
			intent.putExtra("faq", "1");
			startActivity(intent);
			break;
		case R.id.txtAboutDiveFlag:
			stopProgress();
			startActivity(new Intent(ProfileSettingActivity.this,
					AboutDiveFlagActivity.class));
			break;
		case R.id.txtMakeSuggestion:
			stopProgress();
			startActivity(new Intent(ProfileSettingActivity.this,
					MakeSuggestionActivity.class));
			break;
		case R.id.txtDiveMap:
			stopProgress();
			startActivity(new Intent(ProfileSettingActivity.this,DiveMapActivity.class));
			break;
		case R.id.txtLogbookTaggedFrnd:
			stopProgress();
			startActivity(new Intent(ProfileSettingActivity.this,
					LogBookTaggedFriendActivity.class));
			break;
		case R.id.txtLogRequest:
			Intent inLogRequest = new Intent(this,TagFriendRequestList.class);
			startActivity(inLogRequest);
			break;
		default:
			break;
		}

	}

	/**
	 * Left empty because visibilityANDsetText hides the pending and search buttons on this screen.
	 */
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
		// A null reply goes to BaseActivity; a non-null reply is parsed according to its action
		// code, and a JSONException during parsing is only printed.
		if (response != null) {
			dataList.clear();

			if (action == 1) {
				try {
					final JSONObject jsonObject = new JSONObject(response);

					// Only the exact message "Successfull." triggers parsing of the result array.
					// Each item's userStatus is saved in preferences under that item's id, and the
					// item's fields are added to dataList.
					if ("Successfull.".equals(jsonObject.getString("message"))) {

						final JSONArray jsonArray = jsonObject.getJSONArray("result");

						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jObject = jsonArray.getJSONObject(i);
								HashMap<String, String> data = new HashMap<String, String>();
								data.put("id", jObject.getString("id"));
								data.put("time", jObject.getString("time"));
								data.put("modifiedAt",jObject.getString("modifiedAt"));
								data.put("createdAt", jObject.getString("createdAt"));
								data.put("lastNotify",jObject.getString("lastNotify"));
								data.put("notification_type",jObject.getString("notification_type"));
								data.put("status", jObject.getString("status"));
								data.put("userStatus",jObject.getString("userStatus"));

								SharedPreferenceUtil.putValue(jObject.getString("id"),jObject.getString("userStatus"));
								SharedPreferenceUtil.save();
								dataList.add(data);

							}

						} else {

							// A success message with an empty result array only shows this toast;
							// the status check below still runs.
							showToast("Data not Found");
						}
					}

					// This check runs whatever the message was. On status 1, the login toggle is
					// checked only if the message equals "1", ignoring case, and unchecked
					// otherwise; on any other status, the message is shown as a toast.
					if (jsonObject.getInt("status") == 1) {

						// setChecked fires the toggle's listener only when the checked state
						// actually changes, and that listener saves the status and sends it again.
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									if (jsonObject.getString("message")
											.equalsIgnoreCase("1")) {
										toggleButtonLoginStatus
												.setChecked(true);
										stopProgress();
									} else {
										toggleButtonLoginStatus
												.setChecked(false);
										stopProgress();
									}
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
									stopProgress();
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

			} else if (action == 2) {
				// The progress indicator is stopped before parsing, so it clears even when the
				// reply is not valid JSON.
				stopProgress();
				try {
					final JSONObject jsonObject = new JSONObject(response);
					// On status 1, the toggle is re-synced from the stored "param_value" using the
					// same "meter" test as init; otherwise the server's message is shown.
					if (jsonObject.getInt("status") == 1) {

						handler.post(new Runnable() {

							@Override
							public void run() {
								if (SharedPreferenceUtil.getString("param_value",
										"").contains("meter")) {
									toggleButtonDepth.setChecked(true);
									
								}else{
									toggleButtonDepth.setChecked(false);
								}

							}
						});

					} else {

						handler.post(new Runnable() {

							@Override
							public void run() {

								try {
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
			}

		} else {
			// A request that fails gives no reply; the progress indicator stops all the same.
			super.onResponse(response, action);
		}

	}

}
