/*
 * Robolectric tests that drive the profile screens against the test server and check both what the
 * screens show and what lands in `server.store` and `SharedPreferenceUtil`. Each test first calls
 * `register` and `signIn`, then reaches a screen through `fromMenu` or `fromSettings`, or launches
 * it directly. It fills forms with `type`, `select`, `fill` and `pickDate`, and it reads results
 * through `text`, `selected`, toasts and the rows returned by `user` and `depthUnit`. Spinners and
 * saved rows change after replies arrive, so the tests poll with `waitUntil` rather than asserting
 * at once.
 */
package com.zaltedor.android.scubadive.myprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zaltedor.android.diveflag.AppTestCase;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.facebookImages.User_fb_imagesActivity;
import com.zaltedor.android.scubadive.dashboard.Diver_DashboardActivity;
import com.zaltedor.android.scubadive.editprofile.EditProfileActivity;
import com.zaltedor.android.scubadive.editprofile.EditProfileNextActivity;
import com.zaltedor.android.scubadive.help.HelpActivity;
import com.zaltedor.android.scubadive.profile_setting.AboutDiveFlagActivity;
import com.zaltedor.android.scubadive.profile_setting.DiveMapActivity;
import com.zaltedor.android.scubadive.profile_setting.FacebookActivity;
import com.zaltedor.android.scubadive.profile_setting.LogBookTaggedFriendActivity;
import com.zaltedor.android.scubadive.profile_setting.MakeSuggestionActivity;
import com.zaltedor.android.scubadive.profile_setting.NotificationActivity;
import com.zaltedor.android.scubadive.profile_setting.ProfileSettingActivity;
import com.zaltedor.android.scubadive.profile_setting.SocialNetworksActivity;
import com.zaltedor.android.scubadive.profile_setting.TagFriendRequestList;
import com.zaltedor.android.scubadive.profile_setting.TwitterActivity;
import com.zaltedor.android.storage.SharedPreferenceUtil;

/** My profile, edit profile, change password and profile settings. */
public class ProfileTest extends AppTestCase {

	@Test
	public void myProfileShowsAndSavesTheProfileAndItsPhoto() {
		// A `"0"` account is a diver; the settings test below uses `"1"` for a business, which
		// gets fewer rows.
		String name = register("0");
		signIn(name);
		MyProfileActivity page1 = fromMenu("My Profile");
		assertEquals("Ann " + name, text(page1, R.id.txtUsername_reg));
		assertEquals(name, text(page1, R.id.edtUser_Name));
		// The toggle is awaited rather than asserted because it may only turn on after launch; the
		// photo step below starts once it has.
		waitUntil(((ToggleButton) page1.findViewById(R.id.togglebutton))::isChecked);

		// a camera picture replaces the photo at once
		choosePhoto(page1, R.id.image, 1, new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
		// Both sides must agree: the users row must hold a non-empty image name, and the saved
		// preference must equal it, so a server-only or local-only save does not pass.
		waitUntil(() -> !user(name).get("profile_image").isEmpty()
				&& SharedPreferenceUtil.getString("profile_image", "").equals(user(name).get("profile_image")));

		type(page1, R.id.edtFirst_Name, "Annie");
		// The trailing space is deliberate. The row checked further down holds "Wreck diver", so
		// the text is trimmed before saving.
		type(page1, R.id.edtAbout_me, "Wreck diver ");
		// This button saves nothing by itself; it only starts the second page, which is launched
		// from the captured intent.
		click(page1, R.id.btn_Registration);
		MyProfileNextActivity page2 = launch(nextStarted(page1));
		ImageView header = (ImageView) page2.findViewById(R.id.image);
		// The header on page two shows the 30-pixel-wide camera bitmap, so the new photo travels
		// to the second page without a reload.
		waitUntil(() -> header.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 30);
		// the last level and a diver's own user type are saved as chosen
		fill(page2, "Malta", "Gozo", "Instructor");
		// The My Profile screen returns to `MyProfileActivity` after the toast, unlike Edit
		// Profile, which stays open.
		assertEquals("Profile Updated Successfully.", clickForToast(page2, R.id.btnSubmit));
		assertEquals(MyProfileActivity.class.getName(), nextStarted(page2).getComponent().getClassName());
		Map<String, String> row = user(name);
		// Worked values: level "Instructor" is stored as 5 and "Female" as 1. `pickDate(1990, 4,
		// 12)` gives 12-5-1990 because the month passed is zero-based, and `(2008, 7, 3)` gives
		// 3-8-2008.
		assertEquals("Annie|Wreck diver|Malta|Gozo|5|1|12-5-1990|3-8-2008|PADI-77|Diver",
				String.join("|", row.get("firstname"), row.get("aboutme"), row.get("country"), row.get("city"),
						row.get("experiencelevel"), row.get("gender"), row.get("dob"), row.get("firstactivitydate"),
						row.get("licensenumber"), row.get("activitypreference")));

		// the next login returns the change, and the form shows it again
		signIn(name);
		// After the new login the preferences hold the level by its name, while the users row
		// above holds it as 5.
		assertEquals("Instructor", SharedPreferenceUtil.getString("experiencelevel", ""));
		assertEquals("Gozo", SharedPreferenceUtil.getString("city", ""));
		MyProfileActivity again = fromMenu("My Profile");
		assertEquals("Annie", text(again, R.id.edtFirst_Name));
		click(again, R.id.btn_Registration);
		MyProfileNextActivity form = launch(nextStarted(again));
		// The city spinner fills only after the country list has loaded and been selected, so it
		// is polled before the other spinners are read.
		waitUntil(() -> "Gozo".equals(selected(form, R.id.edtcity, "cityName")));
		assertEquals("Malta", selected(form, R.id.edtCountry, "countryName"));
		assertEquals("Instructor", selected(form, R.id.spnLavel, "certification_level"));
		assertEquals("Female", selected(form, R.id.spnGender, "gender_type"));
		assertEquals("PADI-77", text(form, R.id.edtLicense));
	}

	@Test
	public void editProfileSavesThroughItsOwnScreens() throws Exception {
		String name = register("0");
		signIn(name);
		EditProfileActivity page1 = launch(new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class));
		assertEquals(name + "@example.com", text(page1, R.id.edt_Email));
		type(page1, R.id.edtLast_Name, "Lee");
		click(page1, R.id.btn_Registration);
		EditProfileNextActivity page2 = launch(nextStarted(page1));
		click(page2, R.id.btnFbAlbum);
		// The album button leaves the form for the Facebook image picker; the test only checks
		// which screen is started.
		assertEquals(User_fb_imagesActivity.class.getName(), nextStarted(page2).getComponent().getClassName());

		// a picture picked from the device is uploaded at once
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		// A real 40×25 PNG is written so that there is an actual image file behind the picked
		// content URI.
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// `PickedPictures` is registered under the authority "media", the same authority as the
		// picked URI below, and is given the path of the PNG.
		Robolectric.setupContentProvider(PickedPictures.class, "media");
		PickedPictures.path = file.getPath();
		choosePhoto(page2, R.id.img_upload, 0, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		waitUntil(() -> !user(name).get("profile_image").isEmpty()
				&& SharedPreferenceUtil.getString("profile_image", "").equals(user(name).get("profile_image")));

		// the last level is stored as chosen
		fill(page2, "Australia", "Cairns", "Instructor");
		// This toast text differs from My Profile's, spelling included, and is matched exactly.
		assertEquals("Update Profile Succefully.", clickForToast(page2, R.id.btnSubmit));
		Map<String, String> row = user(name);
		assertEquals("Lee|Australia|Cairns|5", String.join("|", row.get("lastname"), row.get("country"), row.get("city"),
				row.get("experiencelevel")));
		assertEquals("Lee", SharedPreferenceUtil.getString("lastname", ""));
		assertEquals("Cairns", SharedPreferenceUtil.getString("city", ""));
		// Unlike My Profile, a successful update leaves this screen open.
		assertFalse(page2.isFinishing());
	}

	@Test
	public void profileFormsGiveTheirMessagesAndTheServersRefusal() {
		// This account is registered first only so that its address is already taken when the
		// second user tries to use it.
		String other = register("0");
		String name = register("0");
		signIn(name);
		MyProfileActivity my = fromMenu("My Profile");
		type(my, R.id.edtFirst_Name, "");
		// Checks run in a fixed order: first name on page one, then licence, level and gender on
		// page two, and the server last.
		assertEquals("Please Enter your First Name", clickForToast(my, R.id.btn_Registration));
		type(my, R.id.edtFirst_Name, "Ann");
		type(my, R.id.edt_Email, other + "@example.com");
		click(my, R.id.btn_Registration);
		MyProfileNextActivity myNext = launch(nextStarted(my));
		waitUntil(() -> count(myNext, R.id.spnLavel) > 1 && count(myNext, R.id.edtCountry) > 1);
		assertEquals("Please Enter your License", clickForToast(myNext, R.id.btnSubmit));
		type(myNext, R.id.edtLicense, "SSI-5");
		assertEquals("Please Select your Lavel of Certification", clickForToast(myNext, R.id.btnSubmit));
		select(myNext, R.id.spnLavel, "certification_level", "Open Water");
		// "Select Your Gender" is the placeholder entry; choosing it counts as no gender.
		select(myNext, R.id.spnGender, "gender_type", "Select Your Gender");
		assertEquals("Please Select your Gender", clickForToast(myNext, R.id.btnSubmit));
		select(myNext, R.id.spnGender, "gender_type", "Male");
		((CheckBox) myNext.findViewById(R.id.chk_current_Location)).setChecked(true);
		assertEquals("The email " + other + "@example.com is already registered.", clickForToast(myNext, R.id.btnSubmit));

		EditProfileActivity edit = launch(new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class));
		type(edit, R.id.edt_Email, other + "@example.com");
		click(edit, R.id.btn_Registration);
		EditProfileNextActivity editNext = launch(nextStarted(edit));
		waitUntil(() -> count(editNext, R.id.spnLavel) > 1 && count(editNext, R.id.edtCountry) > 1);
		// The edit form checks the city before the other fields, so its first message differs from
		// My Profile's.
		assertEquals("Please Enter your City", clickForToast(editNext, R.id.btnSubmit));
		fill(editNext, "Egypt", "Dahab", "N/A");
		// Going back to the country placeholder brings the country message even though a city is
		// still chosen.
		select(editNext, R.id.edtCountry, "countryName", "Select your country");
		assertEquals("Please Enter Country", clickForToast(editNext, R.id.btnSubmit));
		select(editNext, R.id.edtCountry, "countryName", "Egypt");
		// A new country resets the city spinner to position 0, so the city must be chosen again
		// before submitting.
		waitUntil(() -> ((Spinner) editNext.findViewById(R.id.edtcity)).getSelectedItemPosition() == 0);
		select(editNext, R.id.edtcity, "cityName", "Dahab");
		assertEquals("The email " + other + "@example.com is already registered.", clickForToast(editNext, R.id.btnSubmit));
		// The refused update leaves the stored address as it was.
		assertEquals(name + "@example.com", user(name).get("email"));
	}

	@Test
	public void changePasswordFromBothProfileScreens() {
		String name = register("0");
		signIn(name);
		// My profile: a change of case alone is a new password; the reply is shown and stored
		MyProfileActivity my = fromMenu("My Profile");
		type(my, R.id.edtPassowrd_reg, "Secret1");
		click(my, R.id.btn_Registration);
		MyProfileNextActivity myNext = launch(nextStarted(my));
		fill(myNext, "Malta", "Gozo", "Divemaster");
		click(myNext, R.id.btnSubmit);
		waitUntil(() -> "Your password has been changed.".equals(ShadowToast.getTextOfLatestToast()));
		// The new password is kept in both places: the local preference and the server row.
		assertEquals("Secret1", SharedPreferenceUtil.getString("password", ""));
		assertEquals("Secret1", user(name).get("password"));

		// Edit profile: the password was changed on another device, so the server refuses;
		// nothing is stored and the city list stays
		post("/changePassword", "userId", user(name).get("id"), "sessionId", SharedPreferenceUtil.getString("sessionId", ""),
				"oldPassword", "Secret1", "newPassword", "fromWeb9", "confirmPassword", "fromWeb9");
		EditProfileActivity edit = launch(new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class));
		type(edit, R.id.edtPassowrd_reg, "another2");
		click(edit, R.id.btn_Registration);
		EditProfileNextActivity editNext = launch(nextStarted(edit));
		fill(editNext, "Malta", "Gozo", "Divemaster");
		click(editNext, R.id.btnSubmit);
		waitUntil(() -> "Your old password is not correct.".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal leaves the local password as it was, while the server keeps the one set by
		// the web call.
		assertEquals("Secret1", SharedPreferenceUtil.getString("password", ""));
		assertEquals("fromWeb9", user(name).get("password"));
		assertEquals("Gozo", selected(editNext, R.id.edtcity, "cityName"));
	}

	@Test
	public void profileSettingsKeepStatusAndDepthAndOpenTheirScreens() {
		String name = register("0");
		signIn(name);
		ProfileSettingActivity settings = fromMenu("Profile Settings");
		ToggleButton online = (ToggleButton) settings.findViewById(R.id.togglebtn_onlie);
		ToggleButton depth = (ToggleButton) settings.findViewById(R.id.togglebtn_depthunit);
		// Both toggles start on: online, and meters as the depth unit.
		assertTrue(online.isChecked() && depth.isChecked());
		// The meter setting is awaited in `user_config`, since that row may only be written after
		// the screen opens.
		waitUntil(() -> "meter".equals(depthUnit(name)));
		depth.performClick();
		waitUntil(() -> "feet".equals(depthUnit(name)));
		// The toggle's label changes with the unit, so "Feet" is its text once it is off.
		assertEquals("Feet", depth.getText().toString());
		online.performClick();
		// Going offline sets the users row status and the `loginstatus` preference to "0".
		waitUntil(() -> "0".equals(user(name).get("status")) && "0".equals(SharedPreferenceUtil.getString("loginstatus", "")));

		click(settings, R.id.img_loginuser);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		click(settings, R.id.txtFaq);
		Intent faq = nextStarted(settings);
		assertEquals(HelpActivity.class.getName(), faq.getComponent().getClassName());
		// The FAQ row opens the help screen with the extra `faq` set to "1".
		assertEquals("1", faq.getStringExtra("faq"));
		// `rows` and `screens` are parallel arrays: entry i of one must match entry i of the
		// other, so a row added to one needs its screen at the same index in the other.
		int[] rows = { R.id.txtNotifications, R.id.txtSocialNetworks, R.id.txtAboutDiveFlag, R.id.txtMakeSuggestion,
				R.id.txtDiveMap, R.id.txtLogbookTaggedFrnd, R.id.txtLogRequest };
		Class<?>[] screens = { NotificationActivity.class, SocialNetworksActivity.class, AboutDiveFlagActivity.class,
				MakeSuggestionActivity.class, DiveMapActivity.class, LogBookTaggedFriendActivity.class,
				TagFriendRequestList.class };
		for (int i = 0; i < rows.length; i++) {
			click(settings, rows[i]);
			assertEquals(screens[i].getName(), nextStarted(settings).getComponent().getClassName());
		}

		// a business has no depth unit, dive map or log book rows
		signIn(register("1"));
		ProfileSettingActivity business = fromMenu("Profile Settings");
		// Hidden means `GONE`, which removes the layout space, not merely `INVISIBLE`.
		for (int id : new int[] { R.id.ll_depthunit, R.id.ll_divemap, R.id.ll_logbook, R.id.ll_LogRequest })
			assertEquals(View.GONE, business.findViewById(id).getVisibility());
	}

	@Test
	public void notificationsListTheTypesAndKeepTheChoice() {
		String name = register("0");
		signIn(name);
		NotificationActivity screen = fromSettings(R.id.txtNotifications);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// The list holds five notification types once the server's reply has filled the adapter.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Friend requests", ((TextView) row.findViewById(R.id.tv_item)).getText().toString());
		ToggleButton toggle = (ToggleButton) row.findViewById(R.id.tgl_status);
		assertTrue(toggle.isChecked());
		// Types start in different states: row 1 is on and row 4 is off.
		assertFalse(((ToggleButton) list.getAdapter().getView(4, null, list).findViewById(R.id.tgl_status)).isChecked());
		toggle.performClick();
		// The row at position 1 is saved under the preference key "2", which is also its
		// `notification_type` on the server.
		waitUntil(() -> "0".equals(SharedPreferenceUtil.getString("2", "")));
		assertEquals("0", server.store.table("user_notifications")
				.where(r -> user(name).get("id").equals(r.get("userId")) && "2".equals(r.get("notification_type"))).get(0)
				.get("status"));

		// the list shows the choice when the screen opens again
		NotificationActivity again = fromSettings(R.id.txtNotifications);
		ListView list2 = (ListView) again.findViewById(R.id.listview);
		waitUntil(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 5);
		// A fresh screen reads the saved choice back, so row 1 now shows off.
		assertFalse(((ToggleButton) list2.getAdapter().getView(1, null, list2).findViewById(R.id.tgl_status)).isChecked());
	}

	@Test
	public void suggestionNeedsSubjectAndDescription() {
		String name = register("0");
		signIn(name);
		MakeSuggestionActivity screen = fromSettings(R.id.txtMakeSuggestion);
		// The description is checked before the subject.
		assertEquals("Please Enter Description", clickForToast(screen, R.id.btnSubmit_make));
		type(screen, R.id.edtdescription, "A night dive filter for the dive sites.");
		assertEquals("Please Enter Your Subject", clickForToast(screen, R.id.btnSubmit_make));
		type(screen, R.id.edtSubject, "Night dives");
		assertEquals("Thank you for making a suggestion about how the DiveFlag application can be improved.",
				clickForToast(screen, R.id.btnSubmit_make));
		// The suggestion is stored on the server against the user's id.
		Map<String, String> sent = server.store.table("suggestions").find("userId", user(name).get("id"));
		assertEquals("Night dives", sent.get("subject"));

		// a session that has ended gets the server's answer
		post("/logout", "userId", user(name).get("id"), "sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		assertEquals("Invalid Session.", clickForToast(screen, R.id.btnSubmit_make));
	}

	@Test
	public void socialNetworksAndAboutShowTheirPages() throws Exception {
		signIn(register("0"));
		SocialNetworksActivity social = fromSettings(R.id.txtSocialNetworks);
		click(social, R.id.btnTwitter);
		// The Twitter screen is launched while `social` stays usable, so both pages can be checked
		// side by side.
		TwitterActivity twitter = launch(nextStarted(social));
		click(social, R.id.btnFacebook);
		FacebookActivity facebook = launch(nextStarted(social));
		WebView twitterPage = (WebView) twitter.findViewById(R.id.webview);
		// Each page loads its network's home URL and shows the network's name in capitals.
		assertEquals("https://twitter.com/", shadowOf(twitterPage).getLastLoadedUrl());
		assertEquals("TWITTER", text(twitter, R.id.txtModuleName));
		WebView facebookPage = (WebView) facebook.findViewById(R.id.webview);
		assertEquals("https://www.facebook.com/", shadowOf(facebookPage).getLastLoadedUrl());
		assertEquals("FACEBOOK", text(facebook, R.id.txtModuleName));

		// a phone link the page cannot open goes to the dialer and the page reloads
		shadowOf(facebookPage).getWebViewClient().onReceivedError(facebookPage, -10, "unsupported", "tel:5551234");
		assertEquals(Uri.parse("tel:5551234"), nextStarted(facebook).getData());
		assertEquals("https://www.facebook.com/", shadowOf(facebookPage).getLastLoadedUrl());

		AboutDiveFlagActivity about = fromSettings(R.id.txtAboutDiveFlag);
		assertEquals(about.getString(R.string.app_name), text(about, R.id.txtAppName));
		// The version line is built from `versionName` in the package manager's info for the app.
		assertEquals("Version " + about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName,
				text(about, R.id.txtVersion));
	}

	@Test
	public void pictureWithoutAFileAndPlaceNotChosenLeaveTheFormsStanding() {
		String name = register("0");
		signIn(name);
		// a document provider that answers no cursor names no file: each screen keeps its photo
		Intent document = new Intent().setData(Uri.parse("content://documents.example/document/7"));
		MyProfileActivity my = fromMenu("My Profile");
		choosePhoto(my, R.id.image, 0, document);
		click(my, R.id.btn_Registration);
		MyProfileNextActivity next = launch(nextStarted(my));
		choosePhoto(next, R.id.image, 0, document);
		// The edit page is launched directly here, with no first page in front of it.
		choosePhoto(launch(new Intent(RuntimeEnvironment.getApplication(), EditProfileNextActivity.class)),
				R.id.img_upload, 0, document);
		// None of the three picks saved anything, so the users row keeps an empty image name.
		assertEquals("", user(name).get("profile_image"));

		// without the current location the update needs a country and a city
		waitUntil(() -> count(next, R.id.spnLavel) > 1 && count(next, R.id.edtCountry) > 1);
		type(next, R.id.edtLicense, "PADI-77");
		select(next, R.id.spnLavel, "certification_level", "Open Water");
		// The country is checked before the city.
		assertEquals("Please Enter Country", clickForToast(next, R.id.btnSubmit));
		select(next, R.id.edtCountry, "countryName", "Malta");
		// The city list fills only after a country is chosen, so it is awaited before the city
		// check.
		waitUntil(() -> count(next, R.id.edtcity) > 1);
		assertEquals("Please Enter your City", clickForToast(next, R.id.btnSubmit));
	}

	@Test
	public void progressEndsWhenNoReplyComesOrTheServerRefuses() {
		String name = register("0");
		signIn(name);
		ProfileSettingActivity settings = fromMenu("Profile Settings");
		MyProfileActivity my = fromMenu("My Profile");
		// Pending work from opening the two screens is finished first, so the network cut only
		// affects the requests made inside the block.
		settle();
		// a lost connection: the requests get no reply at all
		networkDown(() -> {
			click(settings, R.id.togglebtn_onlie);
			progressEnds();
			for (Class<?> screen : new Class<?>[] { NotificationActivity.class, LogBookTaggedFriendActivity.class,
					EditProfileNextActivity.class }) {
				launch(new Intent(RuntimeEnvironment.getApplication(), screen));
				progressEnds();
			}
			choosePhoto(my, R.id.image, 1, new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
			progressEnds();
		});
		// a session ended elsewhere: the server refuses the status toggle
		post("/logout", "userId", user(name).get("id"), "sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		// After logout, the status toggle gets "Invalid Session." from the server.
		assertEquals("Invalid Session.", clickForToast(settings, R.id.togglebtn_onlie));
		// The progress dialog is closed after the refusal as well.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens a module from the side menu of the home dashboard, as a signed-in user does. */
	private static <T extends Activity> T fromMenu(String item) {
		Diver_DashboardActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), Diver_DashboardActivity.class));
		ListView menu = (ListView) home.findViewById(R.id.list);
		// Menu entries are matched by equality between the adapter item and the label, so the
		// label must match exactly.
		for (int i = 0; i < menu.getCount(); i++) {
			if (item.equals(menu.getAdapter().getItem(i))) {
				// The click passes a null view and uses the position as the id.
				menu.performItemClick(null, i, i);
				return launch(nextStarted(home));
			}
		}
		// A missing label fails the test here rather than returning null.
		throw new AssertionError("no menu item " + item);
	}

	private static <T extends Activity> T fromSettings(int row) {
		// Settings screens are reached the way a user reaches them: menu, then the row, then the
		// screen the row starts.
		ProfileSettingActivity settings = fromMenu("Profile Settings");
		click(settings, row);
		return launch(nextStarted(settings));
	}

	/** Taps the photo, chooses the dialog's item (0 device, 1 camera) and hands back its result. */
	private static void choosePhoto(Activity screen, int id, int item, Intent result) {
		click(screen, id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent request = nextStarted(screen);
		// Item 0 must start a chooser and item 1 a camera capture; any other action fails the test
		// before a result is sent.
		assertEquals(item == 0 ? Intent.ACTION_CHOOSER : MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		// The result is delivered as `RESULT_OK` against the captured request, as if the picker or
		// camera had returned.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
	}

	/** Fills the second profile page: place, level, Female, licence and both dates. */
	private static void fill(Activity form, String country, String city, String level) {
		// The level and country lists load after launch; selecting before they fill would fail
		// `select`.
		waitUntil(() -> count(form, R.id.spnLavel) > 1 && count(form, R.id.edtCountry) > 1);
		select(form, R.id.edtCountry, "countryName", country);
		// Cities depend on the chosen country, so they are awaited after it is selected.
		waitUntil(() -> count(form, R.id.edtcity) > 1);
		select(form, R.id.edtcity, "cityName", city);
		select(form, R.id.spnLavel, "certification_level", level);
		select(form, R.id.spnGender, "gender_type", "Female");
		type(form, R.id.edtLicense, "PADI-77");
		pickDate(form, R.id.spnDate_of_Birth, 1990, 4, 12);
		pickDate(form, R.id.spnDate_first_dive, 2008, 7, 3);
	}

	private static void pickDate(Activity form, int id, int year, int month, int day) {
		// The date field opens its picker on an `ACTION_UP` touch, not on a click, so a raw touch
		// event is sent.
		form.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// `month` is zero-based as `DatePicker` takes it.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The field shows day-month-year with the month plus one, e.g. (1990, 4, 12) gives
		// "12-5-1990".
		waitUntil(() -> text(form, id).equals(day + "-" + (month + 1) + "-" + year));
	}

	private static void select(Activity form, int id, String key, String value) {
		Spinner spinner = (Spinner) form.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			// Spinner items are maps, so the entry is found by the value under `key`, not by its
			// position.
			if (value.equals(((Map<?, ?>) spinner.getItemAtPosition(i)).get(key))) {
				spinner.setSelection(i);
				waitUntil(() -> true);
				return;
			}
		}
		// A value not in the list fails the test rather than leaving the old selection.
		throw new AssertionError("no " + value);
	}

	private static String selected(Activity form, int id, String key) {
		Object item = ((Spinner) form.findViewById(id)).getSelectedItem();
		// Returns null when nothing is selected, e.g. before the spinner has items.
		return item == null ? null : (String) ((Map<?, ?>) item).get(key);
	}

	private static int count(Activity form, int id) {
		Adapter adapter = ((Spinner) form.findViewById(id)).getAdapter();
		// An adapter not yet set counts as 0, so the waits can poll before the list arrives.
		return adapter == null ? 0 : adapter.getCount();
	}

	/** Waits until the progress dialog shown last is gone. */
	private static void progressEnds() {
		// The dialog is captured at call time, so the wait is on the dialog shown last before this
		// call, even if later dialogs appear.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
	}

	private static String clickForToast(Activity screen, int id) {
		// The reset keeps a toast from an earlier click from being returned as this click's
		// answer.
		ShadowToast.reset();
		click(screen, id);
		return toast();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Map<String, String> user(String name) {
		// Rows are found by username, which `register` makes unique per test user.
		return server.store.table("users").find("username", name);
	}

	private static String depthUnit(String name) {
		Map<String, String> row = server.store.table("user_config").find("userId", user(name).get("id"));
		// Returns null until the user's config row exists, so the depth waits can poll safely from
		// the start.
		return row == null ? null : row.get("param_value");
	}
}
