/*
 * Shows the server's terms page in a JavaScript-enabled WebView inside the base layout, with a
 * progress bar that appears while a page loads and hides at 100 percent. The page is loaded only
 * when NetworkUtil reports the device online; otherwise a toast explains why. WebClient shows the
 * bar when a page starts and sends phone links to the dialer. onKeyDown lets Back move through the
 * WebView's history before leaving the screen.
 */
package com.zaltedor.android.scubadive.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.util.NetworkUtil;

public class TermCondition extends BaseActivity  {

	private LayoutInflater inflater;
	private View view;
	
	private WebView webview;
	private ProgressBar progressBar;
	private String weblink;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,1);
		inflater=LayoutInflater.from(this);
		// This layout supplies both the webview and ProgressBar01 views used below.
		view=inflater.inflate(R.layout.layout_facebook, getMiddleContent());

		visibilityANDsetText();

		// The %20 sequences encode the spaces in the page's file name.
		weblink = getString(R.string.baseurl) + "/html/Terms%20&%20conditions.html";
		
		webview = (WebView)view.findViewById(R.id.webview);
		// The bar is found through the activity while the web view is found through view; both
		// lookups reach the inflated layout.
		progressBar = (ProgressBar)findViewById(R.id.ProgressBar01);
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setVerticalScrollBarEnabled(true);

		webview.setWebViewClient(new WebClient(this));

		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Any progress update makes a hidden bar visible again, so a new load shows it
				// even before onPageStarted.
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);

			}

		});
		
		if(NetworkUtil.isOnline(this)){
			
			webview.loadUrl(weblink);
		}else{
			showToast(R.string.internet_not_available);
		
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				setAdd();
			}
		});		

	}

	private void visibilityANDsetText() {
		setActionMiddileBarName("Terms & Conditions");
		setBtnSearchVisiblity(false);
		setBtnPendingVisibility(false);
		setBtnRateEnable(false);
		setBtnPowerEnable(false);
		setLocationButtonVisibility(false);
		setModuleTitleBarVisibility(false);
		setUserTitleBarVisibility(false);
	}


	class WebClient  extends WebViewClient{

		Context context;

		WebClient(Context context){
			this.context = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The bar is shown at the start of every page, including reloads after a dial.
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A phone link the WebView cannot open is handed to the dialer. Then the terms page
			// is loaded again; this screen is started without extras.
			if(NetworkUtil.isOnline(TermCondition.this)){
				// Only failing tel: links are handled, and only when online; any other error goes
				// straight to the default handling.
				if(failingUrl.startsWith("tel:")){
					Intent dialIntent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(failingUrl));
					startActivity(dialIntent);
					webview.loadUrl(weblink);
				}
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back first steps back through pages opened inside the WebView, and only leaves the
		// screen once there is no history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {

			webview.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void setPendingButton() {

	}

	@Override
	protected void setSearchButton() {
		// The search button closes this screen.
		finish();
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

}
