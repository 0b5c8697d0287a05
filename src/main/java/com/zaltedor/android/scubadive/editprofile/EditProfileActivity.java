/*
 * Shows the first step of profile editing inside the base screen's middle area. The fields are
 * filled from values kept in SharedPreferenceUtil, and the user name is locked. Pressing the next
 * button checks that the required fields are non-empty, then hands every value on to
 * EditProfileNextActivity as intent extras. Only the about-me text is written back to storage at
 * this step; the rest travels on in the intent. The network callback is present but left empty.
 */
package com.zaltedor.android.scubadive.editprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.facebookImages.User_fb_imagesActivity;
import com.zaltedor.android.http.HttpCallback;
import com.zaltedor.android.storage.SharedPreferenceUtil;

public class EditProfileActivity extends BaseActivity implements HttpCallback {
	private Button btnNext;
	private RelativeLayout layoutDisplay;
	private EditText edtFirstName, edtLastName, edtPassword, edtEmail,
			edtUserName, edtAboutMe;

	private TextView txtTermsAndCondition;
 
	private CheckBox chk_receivemail;
	LayoutInflater inflater;
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 2);

		inflater = LayoutInflater.from(this);
		// Inflates the form into the base screen's middle container, so the findViewById calls in
		// init() can only find their views after this line.
		view = inflater.inflate(R.layout.layout_userprofile, getMiddleContent());
		
		visibilityANDsetText();
		init();
		// init() must run before setListener(), since btnNext stays null until init() looks it up.
		setListener();
		
		// setAdd() is queued on handler instead of being called directly, so it runs later rather
		// than inside onCreate.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				setAdd();
			}
		});
	}

	private void visibilityANDsetText() {

		setTopModuleName("EDIT PROFILE");
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setLocationButtonVisibility(false);
		
	}

	/**
	 * Initialise Method.
	 */

	private void init() {

		edtFirstName = (EditText) findViewById(R.id.edtFirst_Name);
		edtLastName = (EditText) findViewById(R.id.edtLast_Name);
		edtUserName = (EditText) findViewById(R.id.edtUser_Name);
		edtPassword = (EditText) findViewById(R.id.edtPassowrd_reg);
		edtEmail = (EditText) findViewById(R.id.edt_Email);
		txtTermsAndCondition = (TextView) findViewById(R.id.txt_receive_emails);
		txtTermsAndCondition.setText("Accept terms and register for emails.");
		layoutDisplay = (RelativeLayout) findViewById(R.id.ll_profile);
		layoutDisplay.setVisibility(View.GONE);
		edtAboutMe = (EditText) findViewById(R.id.edtAbout_me);
		btnNext = (Button) findViewById(R.id.btn_Registration);
		// The user name is shown but cannot be edited, yet it is still validated and passed on
		// below.
		edtUserName.setEnabled(false);

		chk_receivemail=(CheckBox) findViewById(R.id.chk_receive_email);
		// setData() writes into every field looked up above, so it has to stay last.
		setData();

	}

	/**
	 * Inititalize Listeners.
	 */
	private void setListener() {
		btnNext.setOnClickListener(this);
	}

	private void setData() {

		edtFirstName.setText(SharedPreferenceUtil.getString("firstname", ""));
		edtLastName.setText(SharedPreferenceUtil.getString("lastname", ""));
		edtEmail.setText(SharedPreferenceUtil.getString("email", ""));
		edtPassword.setText(SharedPreferenceUtil.getString("password", ""));
		edtUserName.setText(SharedPreferenceUtil.getString("username", ""));
		edtAboutMe.setText(SharedPreferenceUtil.getString("aboutme", ""));
		
		// The box is ticked only when the stored flag is "1" (any case); a missing key reads as ""
		// and leaves it unticked.
		if (SharedPreferenceUtil.getString("wanttoreceiveemail", "").equalsIgnoreCase("1")) {
			chk_receivemail.setChecked(true);
		} 
		else {
			chk_receivemail.setChecked(false);
		}
	}

	public void onClick(View v) {
		// The base class handles its own buttons first; the switch then acts only on the two ids
		// below.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.btnFbAlbum: {
			Intent intent = new Intent(this, User_fb_imagesActivity.class);
			startActivity(intent);
			break;
		}

		case R.id.btn_Registration: {

			String receiveremail = "0";

			if (chk_receivemail.isChecked()) {
				receiveremail = "1";

			} else {
				receiveremail = "0";
			}

			// Nothing is sent on unless Validate() passes; on failure it has already shown a toast
			// naming the first empty field.
			if (Validate()) {
				stopProgress();

				Intent intent = new Intent(EditProfileActivity.this,
						EditProfileNextActivity.class);
				intent.putExtra("firstname", edtFirstName.getText().toString()
						.trim());
				intent.putExtra("lastname", edtLastName.getText().toString()
						.trim());
				intent.putExtra("username", edtUserName.getText().toString()
						.trim());
				// The password is passed exactly as typed, without trim(), unlike the other
				// fields.
				intent.putExtra("password", edtPassword.getText().toString());
				intent.putExtra("email", edtEmail.getText().toString().trim());
				intent.putExtra("aboutme", edtAboutMe.getText().toString()
						.trim());
				
				// Only about-me is stored in preferences here; save() commits it before the next
				// screen opens.
				SharedPreferenceUtil.putValue("aboutme", edtAboutMe.getText().toString().trim());
				SharedPreferenceUtil.save();
				
				// The checkbox state travels as "1" or "0" under the key receiveremail.
				intent.putExtra("receiveremail", receiveremail);
				startActivity(intent);
			}

			break;
		}

		}

	}

	protected void onResume() {
		super.onResume();

	};

	

	/**
	 * Validations..
	 */
	private boolean Validate() {
		// Checks the fields in order and stops at the first empty one, so only one toast shows.
		// Lengths are taken before trimming, so text of only spaces passes here even though it is
		// trimmed to an empty string when sent on.
		boolean valid = false;

		if (edtFirstName.getText().toString().length() < 1) {
			showToast("Please Enter your First Name");
		} else if (edtLastName.getText().toString().length() < 1) {
			showToast("Please Enter your Last Name");
		} else if (edtUserName.getText().toString().length() < 1) {
			showToast("Please Enter your User Name");
		} else if (edtPassword.getText().toString().length() < 1) {
			showToast("Please Enter your Password");
		} else if (edtEmail.getText().toString().length() < 1) {
			showToast("Please Enter your Email");
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void onResponse(String response, final int action) {

	}

	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {
	}
}
