/*
 * Builds the about screen inside the base activity's middle area. The about layout is inflated
 * into getMiddleContent, the top bar gets its title, and its pending, search and location buttons
 * are hidden. Then the two TextViews are filled from the app name string and the package's
 * versionName. setAdd is posted to the handler, so it runs after onCreate has finished.
 */
package com.zaltedor.android.scubadive.profile_setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;

/**
 * Shows the app's name and its version from the manifest.
 */
public class AboutDiveFlagActivity extends BaseActivity {

	View view;
	LayoutInflater inflater;
	private TextView txtAppName, txtVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(AboutDiveFlagActivity.this);
		view = inflater.inflate(R.layout.layout_about, getMiddleContent());
		visibilityANDsetText();
		txtAppName = (TextView) findViewById(R.id.txtAppName);
		txtVersion = (TextView) findViewById(R.id.txtVersion);
		txtAppName.setText(getString(R.string.app_name));

		// get version name from manifest file.
		PackageInfo pInfo;
		try {
			// If the lookup fails, the version line keeps whatever text the layout gives it.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			txtVersion.setText("Version " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		handler.post(new Runnable() {

			public void run() {
				setAdd();
			}
		});
	}

	private void visibilityANDsetText() {
		setTopModuleName("ABOUT");
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
		setLocationButtonVisibility(false);
	}

	/**
	 * Left empty: this screen hides both the pending and the search buttons.
	 */
	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {

	}
}
