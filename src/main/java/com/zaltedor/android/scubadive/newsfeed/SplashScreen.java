/*
 * Shows the splash layout for _splashTime milliseconds, which is 2 * 1000, or two seconds. It then
 * opens DateList_Activity and finishes. A background thread waits on its own monitor for that
 * time, and the navigation sits in a finally block.
 */
package com.zaltedor.android.scubadive.newsfeed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;

public class SplashScreen extends BaseActivity {
	private LayoutInflater inflater;
	protected int _splashTime = 2*1000;
	private Thread splashTread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.splash_screen_feed, getMiddleContent());
		setAdd();
		setVisililtyAndText();
		final SplashScreen screen = this;
		splashTread = new Thread() {
			 @Override
			public void run() {
				try {
					synchronized (this) {
						// Nothing in this class notifies this monitor, so the wait ends by timing
						// out.
						wait(_splashTime);
					}
				} catch (InterruptedException e) {
					// The finally block still runs after this return, so an interrupt also opens
					// DateList_Activity and finishes the splash.
					return;
				} finally {
					Intent i = new Intent();
					i.setClass(screen, DateList_Activity.class);
					startActivity(i);
					finish();
				}
			}
		};
		splashTread.start();
	}


	private void setVisililtyAndText() {
		setModuleTitleBarVisibility(false);
		setUserTitleBarVisibility(false);
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setUserTitleBarVisibility(false);
		setModuleTitleBarVisibility(false);
		setLocationButtonVisibility(false);
		setBtnRateEnable(false);

	}

	@Override
	protected void setPendingButton() {

	}
	
	@Override
	protected void setSearchButton() {

	}
}
