/*
 * Builds the slide-out menu from parallel name and class arrays, chosen by the stored login state
 * and user type. An ArrayAdapter shows the names. The click listener opens the class at the
 * clicked position, except for Logout, which is handed back to the screen. Each call replaces the
 * list's adapter and listener.
 */
package com.zaltedor.android.diveflag;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaltedor.android.facebookImages.Business_Fb_Images_Activity;
import com.zaltedor.android.facebookImages.User_fb_imagesActivity;
import com.zaltedor.android.scubadive.businesslist.SearchBusinessActivity;
import com.zaltedor.android.scubadive.dashboard.Business_DashboardActivity;
import com.zaltedor.android.scubadive.dashboard.Diver_DashboardActivity;
import com.zaltedor.android.scubadive.dive_buddies.DiveBudiesListActivity;
import com.zaltedor.android.scubadive.editprofile.EditProfileActivity;
import com.zaltedor.android.scubadive.factofweek.FactOfWeekList;
import com.zaltedor.android.scubadive.help.HelpActivity;
import com.zaltedor.android.scubadive.inbox.InboxActivity;
import com.zaltedor.android.scubadive.logbook.LogbookActivity;
import com.zaltedor.android.scubadive.myprofile.MyProfileActivity;
import com.zaltedor.android.scubadive.newsfeed.SplashScreen;
import com.zaltedor.android.scubadive.photography.DateList_Activity;
import com.zaltedor.android.scubadive.profile_setting.ProfileSettingActivity;
import com.zaltedor.android.scubadive.searchlocation.SearchLocationAcitivy;
import com.zaltedor.android.scubadive.send_message.SendmessageActivity;
import com.zaltedor.android.scubadive.special_deal.Special_DealActivity;
import com.zaltedor.android.storage.SharedPreferenceUtil;

/**
 * Fills the slide-out menu of a screen with the modules the user type may open. Without a login
 * it lists only Help. The Logout item (UserActivity) logs out through the screen.
 */
public class ViewUtils {

	/**
	 * In each set, the name at index i opens the class at index i. Adding or moving an item means
	 * changing both arrays at the same position, or rows open the wrong screen or throw out of
	 * bounds.
	 */
	private static final String[] GUEST_NAMES = { "Help" };
	private static final Class<?>[] GUEST_ACTIVITIES = { HelpActivity.class };

	private static final String[] DIVER_NAMES = { "Home", "Search Location",
			"Log Book", "Dive Buddies", "Inbox", "Dive News", "Photography",
			"Fact of the Week", "Special Deals", "Images", "My Profile",
			"Edit Profile", "Profile Settings", "Customer Rating", "Help", "Logout" };
	/**
	 * There are 16 entries here and in DIVER_NAMES. The last one, UserActivity, is the Logout row
	 * and is never started directly.
	 */
	private static final Class<?>[] DIVER_ACTIVITIES = {
			Diver_DashboardActivity.class, SearchLocationAcitivy.class,
			LogbookActivity.class, DiveBudiesListActivity.class,
			InboxActivity.class, SplashScreen.class, DateList_Activity.class,
			FactOfWeekList.class, Special_DealActivity.class,
			User_fb_imagesActivity.class, MyProfileActivity.class,
			EditProfileActivity.class, ProfileSettingActivity.class, CustomerRatingActivity.class,
			HelpActivity.class, UserActivity.class };

	private static final String[] BUSINESS_NAMES = { "Home", "Business Listing",
			"Send Message", "Images", "Special Deals", "Dive Buddies", "Inbox",
			"Dive News", "Photography", "Fact of the Week", "My Profile",
			"Edit Profile", "Profile Settings", "Customer Rating", "Help", "Logout" };
	/**
	 * There are 16 entries, matched by position to BUSINESS_NAMES. They share entries with the
	 * diver set but in a different order, so the two sets are not interchangeable.
	 */
	private static final Class<?>[] BUSINESS_ACTIVITIES = {
			Business_DashboardActivity.class, SearchBusinessActivity.class,
			SendmessageActivity.class, Business_Fb_Images_Activity.class,
			Special_DealActivity.class, DiveBudiesListActivity.class,
			InboxActivity.class, SplashScreen.class, DateList_Activity.class,
			FactOfWeekList.class, MyProfileActivity.class,
			EditProfileActivity.class, ProfileSettingActivity.class, CustomerRatingActivity.class,
			HelpActivity.class, UserActivity.class };

	public void initListView(final BaseActivity activity, ListView listView) {
		String[] names;
		final Class<?>[] activities;
		// "logout" defaults to true. A user with "login" true but no stored "logout" false still
		// gets the guest menu, and so does a fresh install with neither key.
		if (!SharedPreferenceUtil.getBoolean("login", false)
				|| SharedPreferenceUtil.getBoolean("logout", true)) {
			names = GUEST_NAMES;
			activities = GUEST_ACTIVITIES;
		} else if (SharedPreferenceUtil.getString("usertype", "").equalsIgnoreCase("1")) {
			names = BUSINESS_NAMES;
			activities = BUSINESS_ACTIVITIES;
		} else {
			names = DIVER_NAMES;
			activities = DIVER_ACTIVITIES;
		}
		listView.setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The check compares class identity, so only the Logout row takes this path. It
				// calls the screen's setUserActivity instead of starting UserActivity itself.
				if (activities[position] == UserActivity.class) {
					activity.setUserActivity();
					return;
				}
				Intent intent = new Intent(activity, activities[position]);
				// With CLEAR_TOP, screens above an existing instance of the target in the task are
				// closed instead of another copy being stacked on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			}
		});
	}
}
