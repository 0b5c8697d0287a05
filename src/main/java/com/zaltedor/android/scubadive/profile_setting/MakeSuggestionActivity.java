/*
 * Lets the user send a suggestion made of a subject and a description. onCreate inflates the form
 * and shows an introductory dialog. Tapping submit checks the connection, then Validate, and only
 * after both pass does sendRequest post both fields with the session to /makeSuggestion as action
 * 1. onResponse stops progress and toasts a thank-you on status 1, or the server's message
 * otherwise.
 */
package com.zaltedor.android.scubadive.profile_setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.zaltedor.android.storage.SharedPreferenceUtil;
import com.zaltedor.android.util.NetworkUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeSuggestionActivity extends BaseActivity implements HttpCallback{

	/**
	 * Reused across submits: each sendRequest overwrites the same four keys in this map.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private EditText edtDesc;
	private Button btnSubmit;
	private EditText edtsubject;
	View view;
	LayoutInflater inflater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(MakeSuggestionActivity.this);
		view = inflater.inflate(R.layout.layout_make_suggesion, getMiddleContent());
		visibilityANDsetText();
		// The introductory dialog appears every time the screen is created, before the form fields
		// are looked up.
		alertDialog();
		edtsubject = (EditText)findViewById(R.id.edtSubject);
		edtDesc = (EditText)findViewById(R.id.edtdescription);
		btnSubmit = (Button)findViewById(R.id.btnSubmit_make);
		// The activity itself is the click listener, and onClick routes clicks by view id.
		btnSubmit.setOnClickListener(MakeSuggestionActivity.this);
		handler.post(new Runnable() {

			
			public void run() {
				setAdd();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		// super.onClick runs first, so the base activity sees every click before the submit button
		// is handled.
		super.onClick(v);
		switch (v.getId()){
		case R.id.btnSubmit_make:
			// When offline, nothing is validated or sent; only a toast is shown.
			if (NetworkUtil.isOnline(MakeSuggestionActivity.this)){
				if(Validate()){
					sendRequest();	
				}
			} else {
				showToast(getString(R.string.internet_not_available));
			}
			break;

		default:
			break;
		}
	
	}
	
	/**
	 * Reads the current field texts at send time and runs the request on a new thread; the reply
	 * comes back to onResponse as action 1.
	 */
	private void sendRequest() {
		showProgress(getString(R.string.loading));
		params.put("userId",
				SharedPreferenceUtil.getString("id", ""));
		params.put("sessionId",
				SharedPreferenceUtil.getString("sessionId", ""));
		params.put("subject", edtsubject.getText().toString());
		params.put("description", edtDesc.getText().toString());
		HttpRequest request = new HttpRequest(getString(R.string.baseurl)
				+ "/makeSuggestion", params, 1, MakeSuggestionActivity.this);
		new Thread(request).start();
	}
	
	private void alertDialog() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				MakeSuggestionActivity.this);

//		 Setting Dialog Title
		alertDialog.setTitle("Make a Suggestion");
//		 Setting Dialog Message
		alertDialog
				.setMessage("We appreciate your feedback on how the DiveFlag App can be improved.");
		// OK only closes the dialog.
		alertDialog.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					}
				});
//		 Showing Alert Message
		alertDialog.show();
	}
	
	/**
	 * Returns true only when both fields are non-empty. Description is checked first, so with both
	 * empty only the description toast shows. Whitespace counts as text, so a single space passes.
	 */
	protected boolean Validate() {
		boolean result = false;
		if (edtDesc.getText().toString().length() < 1) {
			showToast("Please Enter Description");
		} else if (edtsubject.getText().toString().length() < 1) {
			showToast("Please Enter Your Subject");
		} else {
			result = true;
		}
		return result;
	}
	
	private void visibilityANDsetText() {
		setTopModuleName("MAKE A SUGGESTION");
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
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
		// Progress stops before the null check, so a failed request with no reply also clears it;
		// in that case nothing else is shown.
		stopProgress();
		if (response != null) {
			Log.e("", response);
			try {
				final JSONObject jsonObject = new JSONObject(response);
				// Status 1 means the suggestion was accepted; the form fields are not cleared
				// afterwards.
				if (jsonObject.getInt("status") == 1) {
					handler.post(new Runnable() {
						
						public void run() {
							showToast("Thank you for making a suggestion about how the DiveFlag application can be improved.");
						}
					});
				} else {
					handler.post(new Runnable() {
						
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
	}

}
