package com.zaltedor.android.scubadive.profile_setting;

import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
	private boolean click = false;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// about:blank returns false and loads normally.
		if (url.equals("about:blank")) {
			return false;
		} else {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (click) {
			click = false;
			view.loadUrl("javascript:var evt = document.createEvent('MouseEvents'); evt.initMouseEvent('click');document"
					+ ".getElementsByTagName(document.getElementsByTagName('A').length > 0 ? 'A' : 'I').item(0).dispatchEvent(evt);");
		}
	}

	public void setClickAfterLoad(boolean click) {
		this.click = click;
	}
}
