package com.zaltedor.android.scubadive.profile_setting;

/**
 * Shows the Facebook site: the Twitter screen with its own page and title.
 */
public class FacebookActivity extends TwitterActivity {

	public FacebookActivity() {
		weblink = "https://www.facebook.com/";
		title = "FACEBOOK";
	}
}
