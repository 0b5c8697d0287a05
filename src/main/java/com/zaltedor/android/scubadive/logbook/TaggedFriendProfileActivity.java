/*
 * Displays a read-only profile of a tagged friend, built from intent extras. onCreate inflates the
 * profile layout inside the base screen. init then binds the views, hides the message and minus
 * buttons, and disables some fields. It also posts a runnable through the handler that copies the
 * extras into the views, mapping coded values to words. Apart from loading the image, the screen
 * makes no requests; everything comes from the extras that TaggedFriendListAdapter puts in.
 */
package com.zaltedor.android.scubadive.logbook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.glide.Glide;

public class TaggedFriendProfileActivity extends BaseActivity{

	private ImageView btnMsg,btnMinus;
	View view;
	private TextView txtStatus,txtUsername;
	private EditText edtFullname,edtDateoffirstdive,edtDob,edtEmail,edtUserType,edtGender,edtLavel;
	private LayoutInflater inflater;
	private ImageView imageView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,1);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_buddiesprofile, getMiddleContent());
		init();
		visibilityANDsetText();
		handler.post(new Runnable() {
			public void run() {
				setAdd();
			}
		});
	}

	private void visibilityANDsetText() {
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setTopModuleName("TAGGED FRIEND PROFILE");
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	private void init() {
		btnMsg = (ImageView) findViewById(R.id.btnmsg);
		btnMinus = (ImageView) findViewById(R.id.minus);
		// INVISIBLE keeps the buttons' space in the layout, unlike GONE.
		btnMinus.setVisibility(View.INVISIBLE);
		btnMsg.setVisibility(View.INVISIBLE);
		imageView = (ImageView) findViewById(R.id.imgprofile);
		txtStatus = (TextView) findViewById(R.id.txtstatus);
		txtUsername = (TextView) findViewById(R.id.txtusername);
		edtDateoffirstdive = (EditText) findViewById(R.id.edtdateoffirstdiver);
		edtDob = (EditText) findViewById(R.id.edtDob);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtFullname = (EditText) findViewById(R.id.edtFullname);
		edtGender = (EditText) findViewById(R.id.edtGender);
		edtLavel = (EditText) findViewById(R.id.edtLavelCertificate);
		edtUserType = (EditText) findViewById(R.id.edtUsertype);


		// Date of first dive, user type, date of birth and email are disabled, while full name,
		// gender and level stay enabled.
		edtDateoffirstdive.setEnabled(false);
		edtUserType.setEnabled(false);
		edtDateoffirstdive.setEnabled(false);
		edtDob.setEnabled(false);
		edtEmail.setEnabled(false);

		// The values are set in a posted runnable, so they fill in after init returns.
		handler.post(new Runnable() {
			public void run() {
				// "1" shows online and any other value shows offline. A missing "status" extra
				// makes this call throw.
				if(getIntent().getStringExtra("status").equalsIgnoreCase("1")){
					txtStatus.setText("online");
				}else{
					txtStatus.setText("offline");
				}
				txtUsername.setText(getIntent().getStringExtra("username"));
				edtDateoffirstdive.setText(getIntent().getStringExtra("firstactivitydate"));
				edtDob.setText(getIntent().getStringExtra("dob"));
				edtEmail.setText(getIntent().getStringExtra("email"));
				edtFullname.setText(getIntent().getStringExtra("firstname"));
				// Only "0" maps to Male; every other value shows Female.
				if(getIntent().getStringExtra("gender").equalsIgnoreCase("0")){
					edtGender.setText("Male");
				}else{
					edtGender.setText("Female");
				}
				edtLavel.setText(getIntent().getStringExtra("experiencelevel"));
				// "0" shows Diver and any other value shows Business.
				if(getIntent().getStringExtra("usertype").equalsIgnoreCase("0")){
					edtUserType.setText("Diver");
				}else{
					edtUserType.setText("Business");
				}

				// Unlike the list row, no placeholder is set, so the view stays as the layout
				// defines it until the image arrives.
				Glide.load(getString(R.string.profile_imgurl)+getIntent().getStringExtra("profile_image")).into(imageView);
			}
		});

	}


	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}

}
