/*
 * Shows a social networks screen inside the BaseActivity frame, with two buttons that open the
 * Twitter and Facebook screens. onCreate sets the header title and hides the pending, search and
 * location buttons.
 */
package com.zaltedor.android.scubadive.profile_setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;

public class SocialNetworksActivity extends BaseActivity {
	
	private Button btnFacebook, btnTwitter;
	LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);

		inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.layout_socialnetwork, getMiddleContent());
		visibilityANDsetText();
		
		btnFacebook = (Button)findViewById(R.id.btnFacebook);
		btnTwitter =(Button)findViewById(R.id.btnTwitter);
		btnFacebook.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		
		// Posted rather than called directly, so setAdd runs after onCreate has returned.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				setAdd();
			}
		});
	}
	
	private void visibilityANDsetText() {
		setTopModuleName("SOCIAL NETWORK");
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);

	}

	@Override
	public void onClick(View v) {
		// BaseActivity handles the click first; any ID other than the two buttons falls to
		// default.
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.btnTwitter:
			startActivity(new Intent(SocialNetworksActivity.this,TwitterActivity.class));
			break;
			
		case R.id.btnFacebook:
			startActivity(new Intent(SocialNetworksActivity.this,FacebookActivity.class));
			break;

		default:
			break;
		}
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

	/**
	 * Left empty because this screen sends no requests.
	 */
	@Override
	public void onResponse(String response, int action) {

	}

}
