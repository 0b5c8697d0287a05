/*
 * End-to-end Robolectric tests of the dive log book: listing and deleting dives, the detail
 * screen, the add form with its pickers, dive sites, buddies, shops, ratings, Facebook sharing and
 * tag requests. Test data reaches the server in two ways: it is posted as requests from a second
 * signed-in session through onDevice, or rows are inserted straight into server.store tables.
 * Screens are driven by clicks. Each Intent a screen starts is taken with nextStarted and opened
 * with launch, and returnResult hands a picker's result back to its caller. Loads finish
 * asynchronously, so every check on loaded data first polls with waitUntil or waitForToast.
 * Results are then read from views and from the server's tables.
 */
package com.zaltedor.android.scubadive.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zaltedor.android.diveflag.AppTestCase;
import com.zaltedor.android.diveflag.BaseActivity;
import com.zaltedor.android.diveflag.CustomerRatingActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.scubadive.profile_setting.DiveMapActivity;
import com.zaltedor.android.scubadive.profile_setting.LogBookTaggedFriendActivity;
import com.zaltedor.android.scubadive.profile_setting.ProfileSettingActivity;
import com.zaltedor.android.scubadive.profile_setting.TagFriendRequestList;
import com.zaltedor.android.storage.SharedPreferenceUtil;

/**
 * Users are created fresh in each test, and shop and site names pass through unique(), so no test
 * relies on rows or names from another test.
 */
public class LogBookTest extends AppTestCase {

	@Test
	public void listOpenDetailWithMapAndTaggedBuddiesThenRemove() throws Exception {
		String me = register("0"), ann = register("0"), bob = register("0");
		String tags = id(ann) + ", " + id(bob);
		postDive(me, "logbook_name", "Wreck dive", "date", "3-5-2024", "depth", "18", "visibility", "20m",
				"bottomline", "0:45", "comments", "Big grouper", "shop_name", "Blue Reef", "friendstagged", tags,
				"diveLocationId", "1", "mapImage", png(12, 8));
		postDive(me, "logbook_name", "Night dive", "date", "4-5-2024", "depth", "9", "friendstagged", "");
		LogbookActivity log = openFromMenu(me, "Log Book");
		ListView list = (ListView) log.findViewById(R.id.listview_logbook);
		// The adapter is set once the server replies, so the count is polled rather than read at
		// once.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Position 0 holds the dive posted first, so row order follows the order of the postDive
		// calls here.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Wreck dive", text(row, R.id.txtLogName));
		assertEquals("3-5-2024", text(row, R.id.txtDate));

		row.findViewById(R.id.ll_log_book).performClick();
		LogBookDetailActivity detail = launch(nextStarted(log));
		assertEquals("Wreck dive", text(detail, R.id.edtLogName));
		assertEquals("18", text(detail, R.id.edtDepth));
		// The dive stores only diveLocationId "1", so this asserts the detail screen looks up the
		// site name from the server's dive_sites data.
		assertEquals("Cod Hole", text(detail, R.id.edtDiveSite));
		ImageView map = (ImageView) detail.findViewById(R.id.imgDiveLocationLogBookDetails);
		waitUntil(() -> map.getDrawable() instanceof BitmapDrawable);
		// A width of 12 can only come from decoding the 12x8 PNG posted as mapImage, which shows
		// the stored image was fetched and displayed.
		assertEquals(12, ((BitmapDrawable) map.getDrawable()).getBitmap().getWidth());

		// the ids go on without brackets or spaces, so both profiles load
		click(detail, R.id.btnTag_Friend);
		Intent tagged = nextStarted(detail);
		// The stored friendstagged value is "id, id" with a space, while the extra has none, so
		// the detail screen normalises the list before passing it on.
		assertEquals(id(ann) + "," + id(bob), tagged.getStringExtra("friendId"));
		TageedFriendList friends = launch(tagged);
		ListView friendList = (ListView) friends.findViewById(R.id.listviewdivebuddies);
		waitUntil(() -> friendList.getAdapter() != null && friendList.getAdapter().getCount() == 2);
		View friendRow = friendList.getAdapter().getView(0, null, friendList);
		friendRow.findViewById(R.id.ll).performClick();
		TaggedFriendProfileActivity profile = launch(nextStarted(friends));
		waitUntil(() -> text(profile, R.id.edtGender).length() > 0);
		assertEquals("Male", text(profile, R.id.edtGender)); // registered with gender "0"
		assertEquals("Diver", text(profile, R.id.edtUsertype));

		// A long click on the second row, the Night dive, opens the delete confirmation. Its
		// positive button deletes the dive, which leaves one row in the list and one for this user
		// on the server.
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_log_book).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, server.store.table("logbooks").where(r -> id(me).equals(r.get("userId"))).size());
	}

	@Test
	public void listAndDeleteRefusedByTheServerEndTheirLoading() {
		String me = register("0");
		postDive(me, "logbook_name", "Reef dive", "date", "3-5-2024", "depth", "12", "friendstagged", "");
		LogbookActivity log = openFromMenu(me, "Log Book");
		ListView list = (ListView) log.findViewById(R.id.listview_logbook);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// deleted on another device meanwhile
		server.store.table("logbooks").removeWhere(r -> id(me).equals(r.get("userId")));
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_log_book).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("No such log book.");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Only the local session id changes, so the server rejects the next list load as an
		// invalid session.
		SharedPreferenceUtil.putValue("sessionId", "expired");
		SharedPreferenceUtil.save();
		launch(new Intent(RuntimeEnvironment.getApplication(), LogbookActivity.class));
		waitForToast("Invalid Session.");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shopRatedWithoutOneCategory() {
		String me = register("0");
		Map<String, String> shop = seedShop(unique("Grotto Divers "), "25.1", "-80.4");
		// safety not rated
		server.store.table("ratings").insert(Map.of("business_id", shop.get("id"), "userId", id(me), "equipment_rating",
				"8.0", "friendliness_rating", "8.0", "professional_rating", "8.0", "diveexp_rating", "6.0", "price_rating", "6.0"));
		// The dive names the shop only by name. The detail screen must find the shop, and then its
		// ratings, from that name.
		postDive(me, "logbook_name", "Grotto dive", "shop_name", shop.get("businessName"), "friendstagged", "");
		LogbookActivity log = openFromMenu(me, "Log Book");
		ListView list = (ListView) log.findViewById(R.id.listview_logbook);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_log_book).performClick();
		LogBookDetailActivity detail = launch(nextStarted(log));
		RatingBar bar = (RatingBar) detail.findViewById(R.id.rating_overall);
		// the unrated category counts as 0: 36 / 6 / 2
		waitUntil(() -> bar.getRating() > 0);
		assertEquals(3f, bar.getRating(), 0.01);
		// the ratings screen cannot list it, and says so
		launch(new Intent(RuntimeEnvironment.getApplication(), CustomerRatingActivity.class));
		waitForToast("Ratings could not be loaded.");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void addDiveWithSiteBuddyShopAndRating() {
		// The fix is set before any screen opens, so the new-site form can fill in its latitude
		// field. The wait below depends on it.
		gpsAt(-14.60, 145.60);
		String me = register("0"), buddy = register("0");
		seedBuddies(me, buddy);
		Map<String, String> shop = seedShop(unique("Coral Shop "), "-14.7", "145.5");
		AddLogBookActivity add = openAddForm(me);

		// a new dive site through the check-in map's "+", then checked in on a fresh map
		click(add, R.id.btnSelectDiveSite);
		CheckInDiveMapActivity checkIn = launch(nextStarted(add));
		click(checkIn, R.id.btnAdd);
		AddDiveLocatonActivity newSite = launch(nextStarted(checkIn));
		// The latitude field fills asynchronously from the location fix, so the test waits before
		// typing.
		waitUntil(() -> text(newSite, R.id.edtLatitude).length() > 0);
		String siteName = unique("Turtle Bay ");
		type(newSite, R.id.edtLocationName, siteName);
		type(newSite, R.id.edtDescription, "Green turtles at the drop-off");
		click(newSite, R.id.btnSubmit);
		waitForToast("Dive location add successfully");
		// After a site has been added through the check-in map's form, the map is opened again so
		// the new site is picked from its marker.
		pickSite(add, siteName);
		assertEquals(siteName, text(add, R.id.btnSelectDiveSite));

		click(add, R.id.btnFriendList);
		Intent pickBuddies = nextStarted(add);
		FriendsListActivity buddies = launch(pickBuddies);
		ListView buddyList = (ListView) buddies.findViewById(R.id.listviewdivebuddies);
		waitUntil(() -> buddyList.getAdapter() != null && buddyList.getAdapter().getCount() == 1);
		// Tapping the status image selects the buddy. Idling the looper lets that click's handler
		// run before the list is confirmed.
		buddyList.getAdapter().getView(0, null, buddyList).findViewById(R.id.img_status).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(buddies, R.id.btnFriendList);
		// Robolectric does not deliver activity results itself, so the chosen buddies are handed
		// back here.
		returnResult(add, pickBuddies, buddies);

		pickShop(add, shop.get("businessName"));
		assertEquals(shop.get("businessName"), text(add, R.id.edtShopname1));
		fillForm(add, "Turtle dive", "22");
		((CheckBox) add.findViewById(R.id.chkShareFb)).performClick();
		submit(add);
		waitForToast("Log book added successfully.");
		// This rating prompt appears because a shop was picked. Without a shop,
		// addDiveRulesAndFailures shows the log book list opening instead.
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to Rate this Shop", shadowOf(rate).getMessage().toString());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog popup = ShadowDialog.getLatestDialog();
		((RatingBar) popup.findViewById(R.id.rating_equ)).setRating(4);
		((RatingBar) popup.findViewById(R.id.rating_safty)).setRating(5);
		((EditText) popup.findViewById(R.id.edtReason)).setText("Friendly crew");
		// The post count is taken before submitting the rating so the wait below can spot exactly
		// one new post.
		int posts = server.store.table("fb_posts").size();
		popup.findViewById(R.id.btnSubmit_ratingbussinss).performClick();
		waitForToast("Thank you for rating " + shop.get("businessName") + ".");
		// then shared, with the mean of the six ratings, (8 + 10 + 0 * 4) / 6
		waitUntil(() -> server.store.table("fb_posts").size() == posts + 1);
		// Bars are stored at twice their value: equipment 4 gives 8 and safety 5 gives 10. The
		// four untouched bars give 0, so (8 + 10) / 6 = 3.0.
		assertTrue(lastPost().contains("Dive Experience Rating: 3.0"));

		Map<String, String> dive = server.store.table("logbooks").find("userId", id(me));
		assertEquals("Turtle dive", dive.get("logbook_name"));
		// DatePicker months are zero-based, so updateDate(2024, 4, 12) in fillForm becomes 12 May
		// and is stored as "12-5-2024".
		assertEquals("12-5-2024", dive.get("log_date"));
		// updateTime(9, 5) is stored with unpadded minutes, so it reads "9:5" and not "9:05".
		assertEquals("9:5", dive.get("bottomline"));
		// The position comes from the gpsAt fix, -14.60, which is written as "-14.6".
		assertEquals("-14.6", dive.get("latitude"));
		assertEquals(shop.get("id"), dive.get("businessId")); // the chosen shop's id
		assertEquals(server.store.table("dive_sites").find("siteName", siteName).get("id"), dive.get("diveLocationId"));
		assertEquals(id(buddy), dive.get("friendstagged"));
		// Tagging a buddy also creates a tag request for the new dive, with status "0" meaning
		// still unanswered. Status "1" is accept and "2" is reject, as
		// tagRequestsAcceptRejectAndTaggedDives shows.
		assertEquals("0", server.store.table("tag_requests").find("logId", dive.get("id")).get("status"));
		Map<String, String> rating = server.store.table("ratings").find("userId", id(me));
		assertEquals(shop.get("id"), rating.get("business_id"));
		assertEquals("8.0", rating.get("equipment_rating"));
		assertEquals("Friendly crew", rating.get("comment"));
	}

	@Test
	public void addDiveRulesAndFailures() {
		String me = register("0");
		AddLogBookActivity add = openAddForm(me);
		type(add, R.id.edtComment1, "Calm sea");
		// A comment alone is not enough: depth is the first field checked, then date once depth,
		// name and visibility are filled.
		click(add, R.id.btnSubmit_addlogbook);
		waitForToast("Please Enter Depth.");
		type(add, R.id.edtDepth1, "12");
		type(add, R.id.edtLogName1, "Shore dive");
		type(add, R.id.edtVisibility1, "10m");
		click(add, R.id.btnSubmit_addlogbook);
		waitForToast("Please Enter Date.");
		// no GPS fix yet: the map popup is refused instead of crashing
		CheckBox saveLocation = (CheckBox) add.findViewById(R.id.chkSaveLoc);
		// Ticking the save-location box is what opens the map popup. Without a fix, the box is
		// unticked again and a toast is shown.
		saveLocation.performClick();
		waitForToast("Your location is not known yet.");
		assertFalse(saveLocation.isChecked());

		// an expired session: the form stays with its input
		SharedPreferenceUtil.putValue("sessionId", "expired");
		SharedPreferenceUtil.save();
		fillForm(add, "Shore dive", "12");
		submit(add);
		waitForToast("Invalid Session.");
		// On an invalid session the form must not close, so the user keeps what they typed.
		assertFalse(add.isFinishing());
		assertEquals("Shore dive", text(add, R.id.edtLogName1));

		// signed in again, the dive is saved without a position and, with no shop, the list opens
		AddLogBookActivity again = openAddForm(me);
		fillForm(again, "Shore dive", "12");
		submit(again);
		waitForToast("Log book added successfully.");
		assertEquals(LogbookActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertEquals("", server.store.table("logbooks").find("userId", id(me)).get("latitude"));

		// Facebook refuses the post (no signed-in profile): its error is shown, no crash
		AddLogBookActivity shared = openAddForm(me);
		pickShop(shared, seedShop(unique("Bay Divers "), "25.1", "-80.4").get("businessName"));
		((CheckBox) shared.findViewById(R.id.chkShareFb)).performClick();
		fillForm(shared, "Bay dive", "8");
		submit(shared);
		waitForToast("Log book added successfully.");
		// The Facebook users are copied before they are removed. The finally block puts them back
		// even when the toast check fails, so later tests can still share.
		List<LinkedHashMap<String, String>> fbUsers = server.store.table("fb_users").all();
		server.store.table("fb_users").removeWhere(r -> true);
		try {
			// The negative button declines the rating prompt and goes straight on to sharing,
			// which fails here because no Facebook user remains.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitForToast("(#200) Permissions error");
		} finally {
			for (Map<String, String> u : fbUsers)
				server.store.table("fb_users").insert(u);
		}
		assertFalse(shared.isFinishing());
	}

	@Test
	public void shopFromTheLogShowsDetailsPhotosAndTakesRating() {
		String me = register("0");
		Map<String, String> shop = seedShop(unique("Manta Divers "), "25.1", "-80.4");
		Map<String, String> photo = new LinkedHashMap<>();
		photo.put("business_id", shop.get("id"));
		// saveImage stores the PNG on the test server and returns the name that the photo row
		// refers to.
		photo.put("imageName", server.store.saveImage(png(20, 20)));
		photo.put("imagecaption", "Boat");
		server.store.table("business_photos").insert(photo);
		AddLogBookActivity add = openAddForm(me);
		type(add, R.id.edtShopname1, "Manta");
		click(add, R.id.btn_SearchBusiness);
		SearchBusinessList results = launch(nextStarted(add));
		View row = shopRow(results, shop.get("businessName"));
		row.findViewById(R.id.listitem).performClick();
		BusinessDescriptionActivity description = launch(nextStarted(results));
		waitUntil(() -> shop.get("businessName").equals(text(description, R.id.txtbusinessname)));
		// The shop was just created and has no ratings, so the vote count is 0.
		assertEquals("0 Votes", text(description, R.id.txtVtes));
		GoogleMap map = map(description, R.id.mapView);
		waitUntil(() -> map.getMarkers().size() == 1);
		// The shop was seeded at 25.1, -80.4. A latitude of 25.1 shows the marker was not built
		// with the two coordinates swapped.
		assertEquals(25.1, map.getMarkers().get(0).getPosition().latitude, 1e-9); // not swapped
		Gallery gallery = (Gallery) description.findViewById(R.id.gallery);
		waitUntil(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 1);

		click(description, R.id.ll_rating);
		Dialog popup = ShadowDialog.getLatestDialog();
		((RatingBar) popup.findViewById(R.id.rating_dive)).setRating(3);
		popup.findViewById(R.id.btnSubmit_ratingbussinss).performClick();
		waitForToast("Thank you for rating " + shop.get("businessName") + ".");
		// the shop shown is rated, not the diver's own (absent) business
		Map<String, String> rating = server.store.table("ratings").find("userId", id(me));
		assertEquals(shop.get("id"), rating.get("business_id"));
		// A bar at 3 is stored doubled, as "6.0".
		assertEquals("6.0", rating.get("diveexp_rating"));
		// a second popup sends what it shows: the bars left alone are 0
		click(description, R.id.ll_rating);
		Dialog again = ShadowDialog.getLatestDialog();
		((RatingBar) again.findViewById(R.id.rating_equ)).setRating(3);
		again.findViewById(R.id.btnSubmit_ratingbussinss).performClick();
		waitUntil(() -> server.store.table("ratings").where(r -> id(me).equals(r.get("userId"))).size() == 2);
		// The second rating row is the newer one. Its dive-experience bar was left alone in the
		// new popup, so it is stored as "0.0" and does not carry over the earlier 3.
		assertEquals("0.0", server.store.table("ratings").where(r -> id(me).equals(r.get("userId"))).get(1).get("diveexp_rating"));
	}

	@Test
	public void diveMapShowsTheLoggedDives() {
		String me = register("0");
		postDive(me, "logbook_name", "Reef", "date", "1-6-2024", "depth", "15", "latitude", "-16.5", "longitude",
				"145.9");
		// Empty coordinates must be skipped, so only the Reef dive gets a marker.
		postDive(me, "logbook_name", "Pool", "date", "2-6-2024", "depth", "4", "latitude", "", "longitude", "");
		LogbookActivity log = openFromMenu(me, "Log Book");
		click(log, R.id.btnLocation);
		Intent intent = nextStarted(log);
		assertEquals(DiveMapActivity.class.getName(), intent.getComponent().getClassName());
		DiveMapActivity diveMap = launch(intent);
		GoogleMap map = map(diveMap, R.id.mapView);
		waitUntil(() -> map.getMarkers().size() == 1);
		assertEquals("Reef", map.getMarkers().get(0).getTitle());
		assertEquals(145.9, map.getMarkers().get(0).getPosition().longitude, 1e-9);
	}

	@Test
	public void tagRequestsAcceptRejectAndTaggedDives() {
		String owner = register("0"), me = register("0"), other = register("0"), third = register("0"),
				gone = register("0");
		// two dives accepted on another device, one logged by a diver whose account is gone since
		postDive(gone, "logbook_name", "Old dive", "shop_name", "Gone Reef", "friendstagged", id(me));
		postDive(owner, "logbook_name", "Morning dive", "date", "1-7-2024", "depth", "20", "comments", "Sharks",
				"shop_name", "Reef Base", "friendstagged", id(me) + ", " + id(other));
		postDive(owner, "logbook_name", "Evening dive", "date", "1-7-2024", "depth", "12", "comments", "Calm",
				"shop_name", "Reef Base", "friendstagged", id(me));
		postDive(owner, "logbook_name", "null", "comments", "Drift", "friendstagged", id(me));
		postDive(third, "logbook_name", "Wall dive", "shop_name", "Deep Wall", "friendstagged", id(me));
		// Accepting these two from another device removes them from the pending list, which is why
		// it shows 3 rows and not 5.
		for (String dive : List.of("Old dive", "Wall dive"))
			onDevice(me, "/responseTagRequest", "logId", logId(dive), "status", "1");
		String goneId = id(gone);
		// The user row is deleted after the tag was accepted, so the tag request stays but its
		// diver's profile can no longer be found.
		server.store.table("users").removeWhere(r -> goneId.equals(r.get("id")));
		ProfileSettingActivity settings = openFromMenu(me, "Profile Settings");
		click(settings, R.id.txtLogRequest);
		TagFriendRequestList requests = launch(nextStarted(settings));
		ListView list = (ListView) requests.findViewById(R.id.lst_tag_friend_request);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
		assertEquals("Morning dive", text(first, R.id.txtLogBookName));
		assertEquals("Comments: Sharks", text(first, R.id.txtComments));
		assertEquals("Tagged by: Ann " + owner, text(first, R.id.txtTaggedBy));
		// a recycled row shows its own text only, and none for a dive the server names "null"
		View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals("Comments: Calm", text(reused, R.id.txtComments));
		assertEquals("Tagged by: Ann " + owner, text(reused, R.id.txtTaggedBy));
		// The third request is the dive named "null". Its comment and tagged-by texts must come
		// back empty, and no stale text from the Evening dive may remain.
		list.getAdapter().getView(2, reused, list);
		assertEquals("Comments: ", text(reused, R.id.txtComments));
		assertEquals("Tagged by: ", text(reused, R.id.txtTaggedBy));

		// both rows tapped, then the first row's Accept: it answers the first request
		list.performItemClick(first, 0, 0);
		list.performItemClick(second, 1, 1);
		first.findViewById(R.id.btnTagAccept).performClick();
		waitForToast("Success");
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// Each pass rejects the first remaining row. The Evening dive goes first, then the
		// "null"-named dive, whose name shows as empty, leaving 1 and then 0 rows.
		for (String name : List.of("Evening dive", "")) {
			View left = list.getAdapter().getView(0, null, list);
			assertEquals(name, text(left, R.id.txtLogBookName));
			list.performItemClick(left, 0, 0);
			left.findViewById(R.id.btnTagReject).performClick();
			waitUntil(() -> list.getAdapter().getCount() == (name.isEmpty() ? 0 : 1));
		}
		// Once the list is empty, the screen shows an alert instead of an empty list.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "No pending tag requests.."
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals("1", answer(me, "Morning dive"));
		assertEquals("2", answer(me, "Evening dive"));

		click(settings, R.id.txtLogbookTaggedFrnd);
		LogBookTaggedFriendActivity taggedDives = launch(nextStarted(settings));
		ListView dives = (ListView) taggedDives.findViewById(R.id.listview);
		// each dive shows the profile of the diver who logged it; the gone diver's dive has none
		waitUntil(() -> dives.getAdapter() != null && dives.getAdapter().getCount() == 2);
		Map<String, String> diverOf = new HashMap<>();
		Map<String, View> rowOf = new HashMap<>();
		for (int i = 0; i < 2; i++) {
			View row = dives.getAdapter().getView(i, null, dives);
			// Rows are keyed by shop name because their order is not fixed. txtName carries the
			// name of the diver who logged the dive.
			diverOf.put(text(row, R.id.txtShopName), text(row, R.id.txtName));
			rowOf.put(text(row, R.id.txtShopName), row);
		}
		assertEquals(Map.of("Reef Base", "Ann " + owner, "Deep Wall", "Ann " + third), diverOf);
		rowOf.get("Reef Base").performClick();
		Intent party = nextStarted(taggedDives);
		assertEquals(FriendsListActivity.class.getName(), party.getComponent().getClassName());
		assertEquals("1", party.getStringExtra("Profilesetting"));
		// The dive's "id, id" friendstagged value reaches the buddy screen as a list of two
		// trimmed ids.
		assertEquals(List.of(id(me), id(other)), party.getStringArrayListExtra("totalTaggedFriend"));
		FriendsListActivity partyList = launch(party);
		ListView buddies = (ListView) partyList.findViewById(R.id.listviewdivebuddies);
		waitUntil(() -> buddies.getAdapter() != null && buddies.getAdapter().getCount() == 2);
		Set<String> names = new HashSet<>();
		// A Set is used because the buddy list's order is not asserted.
		for (int i = 0; i < 2; i++)
			names.add(text(buddies.getAdapter().getView(i, null, buddies), R.id.txtUser));
		assertEquals(Set.of("Ann " + me, "Ann " + other), names);
	}

	@Test
	public void tagRequestAnswerEndsItsProgressWithoutReplyOrSession() {
		String owner = register("0"), me = register("0");
		postDive(owner, "logbook_name", "Reef dive", "shop_name", "Reef Base", "friendstagged", id(me));
		ProfileSettingActivity settings = openFromMenu(me, "Profile Settings");
		click(settings, R.id.txtLogRequest);
		TagFriendRequestList requests = launch(nextStarted(settings));
		ListView list = (ListView) requests.findViewById(R.id.lst_tag_friend_request);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		// no reply on a lost connection; then the list reload is refused for a session ended elsewhere
		networkDown(() -> {
			row.findViewById(R.id.btnTagAccept).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			waitUntil(() -> !progress.isShowing());
		});
		// Logging out with the app's own stored session id ends that session on the server, so the
		// app's next request is rejected.
		post("/logout", "userId", id(me), "sessionId", SharedPreferenceUtil.getString("sessionId", ""));
		row.findViewById(R.id.btnTagAccept).performClick();
		waitForToast("Invalid Session.");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void diveAndDrawnMapSharedOnFacebook() throws Exception {
		gpsAt(25.0, -80.5);
		String me = register("0");
		Map<String, String> shop = seedShop(unique("Keys Scuba "), "25.1", "-80.4");
		// Both counts are taken first, so the waits below measure only posts and photos added by
		// this test.
		int posts = server.store.table("fb_posts").size(), photos = server.store.table("fb_photos").size();
		// location saved but no map drawn: the dive is shared without a photo
		AddLogBookActivity plain = openAddForm(me);
		pickShop(plain, shop.get("businessName"));
		((CheckBox) plain.findViewById(R.id.chkSaveLoc)).performClick();
		((CheckBox) plain.findViewById(R.id.chkShareFb)).performClick();
		fillForm(plain, "Plain dive", "10");
		submit(plain);
		waitForToast("Log book added successfully.");
		// Declining the rating prompt leads straight to sharing. A share without a drawn map adds
		// a post but no photo.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> server.store.table("fb_posts").size() == posts + 1);
		assertEquals(photos, server.store.table("fb_photos").size());

		AddLogBookActivity add = openAddForm(me);
		pickShop(add, shop.get("businessName"));
		// ticked, unticked and ticked again: the map popup shows again
		for (int i = 0; i < 3; i++)
			((CheckBox) add.findViewById(R.id.chkSaveLoc)).performClick();
		Dialog mapPopup = ShadowDialog.getLatestDialog();
		mapPopup.findViewById(R.id.btnCapture).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnSave) != null);
		Dialog drawPopup = ShadowDialog.getLatestDialog();
		ViewGroup canvas = (ViewGroup) drawPopup.findViewById(R.id.lnrMap);
		// The drawing view is added and laid out asynchronously. The stroke needs a non-zero
		// width, because its points fall inside the view.
		waitUntil(() -> canvas.getChildCount() == 1 && canvas.getChildAt(0).getWidth() > 0);
		stroke(canvas.getChildAt(0));
		drawPopup.findViewById(R.id.btnSave).performClick();
		waitForToast("Congratulations.\nDive map is stored in your photo library.");
		((CheckBox) add.findViewById(R.id.chkShareFb)).performClick();

		fillForm(add, "Keys dive", "25");
		submit(add);
		waitForToast("Log book added successfully.");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> server.store.table("fb_posts").size() == posts + 2
				&& server.store.table("fb_photos").size() == photos + 1);
		String message = lastPost();
		assertTrue(message, message.contains(" went diving with " + shop.get("businessName")));
		assertTrue(message, message.contains("The max depth was 25m."));
		Map<String, String> dive = server.store.table("logbooks").find("logbook_name", "Keys dive");
		assertFalse(dive.get("mapImage").isEmpty());
		assertNotNull(server.store.image(dive.get("mapImage")));
		// The static progress dialog must close after the upload and share, or the spinner would
		// be left showing.
		waitUntil(() -> !AddLogBookActivity.progress.isShowing());
	}

	// ---- helpers

	private static String lastPost() {
		// The last row is the newest post. With no posts, get(-1) throws.
		List<LinkedHashMap<String, String>> all = server.store.table("fb_posts").all();
		return all.get(all.size() - 1).get("message");
	}

	private static String logId(String dive) {
		// Dive names in these tests are distinct, so a lookup by name finds the intended dive.
		return server.store.table("logbooks").find("logbook_name", dive).get("id");
	}

	/** The status of the user's tag request for the dive of that name. */
	private static String answer(String username, String dive) {
		// The request is matched on both user and dive, because one dive can tag several users.
		// get(0) fails if the user was never tagged on it.
		String logId = logId(dive);
		return server.store.table("tag_requests")
				.where(r -> id(username).equals(r.get("userId")) && logId.equals(r.get("logId"))).get(0).get("status");
	}

	private static String id(String username) {
		return server.store.table("users").find("username", username).get("id");
	}

	/** Signs in and opens a module from the side menu of the home screen. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T openFromMenu(String username, String module) {
		BaseActivity home = launch(signIn(username));
		ListView menu = (ListView) home.findViewById(R.id.list);
		// The loop does not stop at a match. The menu's items are compared as strings against the
		// label, and the matching position is clicked.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (module.equals(menu.getAdapter().getItem(i)))
				menu.performItemClick(null, i, i);
		}
		// The cast is unchecked: the caller's declared type must be the activity that this menu
		// entry starts.
		return (T) launch(nextStarted(home));
	}

	private static AddLogBookActivity openAddForm(String username) {
		LogbookActivity log = openFromMenu(username, "Log Book");
		click(log, R.id.btnAdd);
		return launch(nextStarted(log));
	}

	/** Date 12 May 2024 and time 9:05 through the pickers, then the fields. */
	private static void fillForm(AddLogBookActivity add, String name, String depth) {
		click(add, R.id.btnDate_logbookdetail1);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2024, 4, 12);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the picker's callback, so the date button shows the date before the time
		// picker is opened.
		shadowOf(Looper.getMainLooper()).idle();
		click(add, R.id.edtBottomTime1);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(add, R.id.edtLogName1, name);
		type(add, R.id.edtDepth1, depth);
		type(add, R.id.edtVisibility1, "15m");
		type(add, R.id.edtComment1, "Nice dive");
	}

	private static void submit(AddLogBookActivity add) {
		// Old toasts are cleared, so an identical toast from an earlier submit cannot satisfy the
		// next waitForToast.
		ShadowToast.reset();
		click(add, R.id.btnSubmit_addlogbook);
		// The submit button opens a confirmation, and its positive button sends the dive.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void pickSite(AddLogBookActivity add, String siteName) {
		click(add, R.id.btnSelectDiveSite);
		Intent pick = nextStarted(add);
		CheckInDiveMapActivity checkIn = launch(pick);
		GoogleMap map = map(checkIn, R.id.mapView);
		// A one-element array holds the match because the lambda can only capture effectively
		// final variables.
		Marker[] site = new Marker[1];
		waitUntil(() -> {
			for (Marker m : map.getMarkers())
				if (siteName.equals(m.getTitle()))
					site[0] = m;
			return site[0] != null;
		});
		// Clicking the marker's info window opens the check-in dialog. Its button picks the site
		// and finishes the map screen.
		map.performInfoWindowClick(site[0]);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCheckIn).performClick();
		returnResult(add, pick, checkIn);
	}

	private static void pickShop(AddLogBookActivity add, String shopName) {
		// The search uses the first six characters, so shop names must be at least six long or
		// substring throws. For example, "Coral Shop 1" searches for "Coral ".
		type(add, R.id.edtShopname1, shopName.substring(0, 6));
		click(add, R.id.btn_SearchBusiness);
		Intent search = nextStarted(add);
		SearchBusinessList results = launch(search);
		// The row's claim button picks the shop and finishes the search screen with it as the
		// result.
		shopRow(results, shopName).findViewById(R.id.btnClaim).performClick();
		returnResult(add, search, results);
	}

	private static View shopRow(SearchBusinessList results, String shopName) {
		ListView list = (ListView) results.findViewById(R.id.listvewBusiness);
		// Only the adapter is waited for, not a row count. A shop missing from the results ends in
		// the AssertionError below.
		waitUntil(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (shopName.equals(text(row, R.id.txt_Businessname)))
				return row;
		}
		throw new AssertionError("no row for " + shopName);
	}

	/** Hands the finished screen's result back to the screen that started it for one. */
	private static void returnResult(Activity caller, Intent request, Activity finished) {
		// If the screen has not finished, it has set no final result, so handing one back would
		// test nothing.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	private static GoogleMap map(BaseActivity activity, int id) {
		// The map is taken from the fragment's map accessor so the tests can read its markers and
		// click its info windows.
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMap();
	}

	private static void waitForToast(String text) {
		try {
			waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// The new error names the last toast actually shown, which tells a wrong message apart
			// from no toast at all.
			throw new AssertionError("no toast \"" + text + "\", last: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A finger stroke across the drawing view. */
	private static void stroke(View view) {
		// The three events share one down time and advance 10 ms apart, drawing from (2, 2) to
		// (60, 50) with no meta keys.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 50, 0));
	}

	private static void gpsAt(double latitude, double longitude) {
		// Both location permissions are granted first, or the app would get no fix from the
		// location manager.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix is stamped with the current time.
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** A dive the user logged on another device. */
	private static void postDive(String username, String... fields) {
		// The fields alternate as key, value, so they must come in pairs.
		onDevice(username, "/addLogBooksList", fields);
	}

	/** A request the user sent from another device, which succeeded. */
	private static void onDevice(String username, String path, String... fields) {
		try {
			// A fresh login gives this second session its own userId and sessionId. These lead the
			// key-value list, as the server expects on every request.
			JSONObject login = new JSONObject(post("/login", "username", username, "password", "secret1"))
					.getJSONObject("message");
			List<String> kv = new ArrayList<>(List.of("userId", login.getString("id"), "sessionId",
					login.getString("sessionId")));
			kv.addAll(List.of(fields));
			// Every seeded request must report status 1, so a refused seed fails the test at once
			// instead of later.
			assertTrue(post(path, kv.toArray(new String[0])).contains("\"status\":1"));
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Buddies are made on the buddy screens. */
	private static void seedBuddies(String a, String b) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put("userId", id(a));
		row.put("friendId", id(b));
		// A single row with status "1" links a as the user to b as the friend.
		row.put("status", "1");
		server.store.table("buddies").insert(row);
	}

	/** Shops are listed on the business screens, under the names they store. */
	private static Map<String, String> seedShop(String name, String latitude, String longitude) {
		Map<String, String> row = new LinkedHashMap<>();
		// The name is stored under both businessName and business_name, because different server
		// queries read different keys.
		row.put("businessName", name);
		row.put("business_name", name);
		row.put("city", "Key Largo");
		row.put("country", "United States");
		row.put("streetaddress", "1 Ocean Drive");
		row.put("phone", "555-0100");
		row.put("latitude", latitude);
		row.put("longitude", longitude);
		row.put("keyattractions", "Reefs and wrecks");
		row.put("hireavaliable", "1");
		// Each shop gets its own newly registered owner, registered with "1".
		row.put("userId", id(register("1")));
		// The inserted row is returned, and tests read its id and businessName.
		return server.store.table("businesses").insert(row);
	}

	private static String png(int width, int height) {
		try {
			// A new TYPE_INT_RGB image is all black. Only its size matters to the tests, as the
			// width check in the first test shows.
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			// Base64 is how the server takes images in request fields such as mapImage, and in
			// saveImage.
			return Base64.getEncoder().encodeToString(out.toByteArray());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
