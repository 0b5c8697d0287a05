/*
 * Shows the page whose URL arrives as the "bloglink" extra in a WebView with JavaScript enabled,
 * and titles it with the "module_title" extra. A WebChromeClient drives the progress bar from load
 * progress. WebClient shows the bar when a page starts and handles tel: failures. The back key
 * steps through WebView history before leaving, and setSearchButton finishes the activity. The
 * page loads only when online; otherwise a toast is shown.
 */
package com.zaltedor.android.scubadive.newsfeed;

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

public class WebLInkActivity extends BaseActivity {

	private LayoutInflater inflater;
	private View view;
	private String weblink;
	private WebView webview;

	private ProgressBar progressBar;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_facebook, getMiddleContent());
		visibilityANDsetText();
		weblink = getIntent().getStringExtra("bloglink");
		webview = (WebView) view.findViewById(R.id.webview);
		// The WebView is looked up inside the inflated view, while the progress bar is found
		// through the activity's whole hierarchy.
		progressBar = (ProgressBar) findViewById(R.id.ProgressBar01);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setVerticalScrollBarEnabled(true);
		webview.setWebViewClient(new WebClient(this));
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The progress bar is hidden once loading reaches 100%
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(progress);
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);

			}
		});
		if (NetworkUtil.isOnline(this))
			webview.loadUrl(weblink);
		else {
			showToast(R.string.internet_not_available);
		}
		// setAdd is posted to the handler, so it runs after onCreate has returned.
		handler.post(new Runnable() {

			@Override
			public void run() {
				setAdd();
			}
		});
	}

	private void visibilityANDsetText() {
		setActionMiddileBarName(getIntent().getStringExtra("module_title"));
		setBtnSearchVisiblity(false);
		setBtnPowerEnable(false);
		setBtnRateEnable(false);
		setBtnPendingVisibility(false);
		setLocationButtonVisibility(false);
		setModuleTitleBarVisibility(false);
		setUserTitleBarVisibility(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity stays open while history remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setPendingButton() {

	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void setSearchButton() {
		WebLInkActivity.this.finish();

	}

	 class WebClient extends WebViewClient {
		Context context;

		WebClient(Context context) {
			this.context = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Defers to the superclass, so the WebView itself loads followed links.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// When online and the failing URL is a tel: link, the dialer is opened with it. Then
			// the page from the "bloglink" extra is loaded again.
			if (NetworkUtil.isOnline(WebLInkActivity.this)
					&& failingUrl.startsWith("tel:")) {
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri
						.parse(failingUrl));
				startActivity(dialIntent);
				// Reloads the same "bloglink" extra that onCreate loaded at first.
				webview.loadUrl(getIntent().getExtras().getString("bloglink"));
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
