/*
 * Inflates the start layout into the base screen's middle content, hides the base bar controls
 * this screen does not use, and routes both buttons to this activity's onClick. Login replaces
 * this screen, while Registration opens on top of it.
 */
package com.zaltedor.android.diveflag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zaltedor.android.scubadive.login.LoginActivity;
import com.zaltedor.android.scubadive.registration.RegistrationActivity;

/**
 * Start screen: leads to Login, passing on the "username" and "password" extras it was given (as
 * after a logout), and to Registration.
 */
public class UserActivity extends BaseActivity {

	private Button btnLogin, btnRegister;

	LayoutInflater inflater;
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 2);
		inflater = LayoutInflater.from(this);
		// The layout must be inflated into the middle content before the findViewById calls below,
		// or they return null.
		view = inflater.inflate(R.layout.layout_user, getMiddleContent());

		visibilityANDsetText();

		btnLogin = (Button) findViewById(R.id.btnUserLogin);
		btnRegister = (Button) findViewById(R.id.btnUserRegister);
		// The activity is the listener for both buttons. super.onClick runs first for every click,
		// then the switch acts only on these two ids.
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
	}

	private void visibilityANDsetText() {
		setTopModuleName("WELCOME");
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setBtnRateEnable(false);
		setBtnPowerEnable(false);
		setLocationButtonVisibility(false);
		setModuleTitleBarVisibility(false);
		setUserTitleBarVisibility(false);
		setActionMiddileBarName("WELCOME");
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btnUserLogin:
			Intent intent = new Intent(this, LoginActivity.class);
			// Extras are copied only when some were given. If one of the two keys is absent, it is
			// passed on as null.
			if (getIntent().getExtras() != null) {
				intent.putExtra("username", getIntent().getStringExtra("username"));
				intent.putExtra("password", getIntent().getStringExtra("password"));
			}
			startActivity(intent);
			// Back on Login opens a new UserActivity, so this one closes.
			finish();
			break;

		case R.id.btnUserRegister:
			// This screen stays open, so Back from Registration returns here.
			startActivity(new Intent(this, RegistrationActivity.class));
			break;
		}
	}

	/**
	 * Left empty because the pending and search buttons are hidden above.
	 */
	@Override
	protected void setPendingButton() {
	}

	@Override
	protected void setSearchButton() {
	}

}
