/*
 * Shows weblink in a WebView placed in the base screen's middle area, with title as the header. A
 * WebChromeClient drives the progress bar from load progress, and WebClient shows the bar when a
 * page starts. WebClient also passes a failed tel: link to the dialer and then reloads weblink.
 * The back key steps back through the WebView's history before it leaves the screen.
 */
package com.zaltedor.android.scubadive.profile_setting;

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
import android.widget.ProgressBar;

import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.util.NetworkUtil;

/**
 * Shows the Twitter site in a WebView inside the base screen, reusing the layout_facebook layout.
 * FacebookActivity is this screen with its own page and title.
 */
public class TwitterActivity extends BaseActivity {

	private ProgressBar progressBar;
	private WebView webview;
	/**
	 * weblink is read for the first load and again after a tel: link is dialed.
	 */
	protected String weblink = "https://twitter.com/";
	protected String title = "TWITTER";

	private LayoutInflater inflater;
	private View view;

	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		this.inflater = LayoutInflater.from(this);
		this.view = inflater.inflate(R.layout.layout_facebook,
				getMiddleContent());
		visibilityANDsetText();
		webview = (WebView) view.findViewById(R.id.webview);
		// The progress bar is looked up in the whole activity, not in the inflated view.
		progressBar = (ProgressBar) findViewById(R.id.ProgressBar01);

		// Every request uses this fixed mobile-browser user agent in place of the WebView's
		// default.
		webview
				.getSettings()
				.setUserAgentString(
						"Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setVerticalScrollBarEnabled(true);
		webview.setWebViewClient(new WebClient(this));
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// A bar hidden by an earlier 100 is shown again on new progress. For example, 30
				// shows it at 30, and 100 hides it.
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}
		});

		// When offline only a toast appears. The WebView stays blank and is not reloaded later.
		if (NetworkUtil.isOnline(this)) {
			webview.loadUrl(weblink);
		} else {
			showToast(R.string.internet_not_available);

		}
		handler.post(new Runnable() {
			public void run() {
				setAdd();
			}
		});
	}

	private void visibilityANDsetText() {
		setTopModuleName(title);
		setBtnPendingVisibility(false);
		setBtnSearchVisiblity(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the WebView has history, back goes one page back and the key is consumed. Otherwise
		// the default handling leaves the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class WebClient extends android.webkit.WebViewClient {

		Context context;

		WebClient(Context context) {
			this.context = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// This defers to the default, which lets the WebView load links itself.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A phone link the WebView cannot open is handed to the dialer.
			if (NetworkUtil.isOnline(TwitterActivity.this)
					&& failingUrl.startsWith("tel:")) {
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri
						.parse(failingUrl));
				startActivity(dialIntent);
				// After dialing, the page reloads from weblink; this screen is started without
				// extras.
				webview
						.loadUrl(weblink);
			}
			// The base handling runs whether or not a tel: link was dialed.
			super.onReceivedError(view, errorCode, description, failingUrl);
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
	 * This does nothing; this screen sends no HTTP requests of its own.
	 */
	@Override
	public void onResponse(String response, int action) {

	}
}
