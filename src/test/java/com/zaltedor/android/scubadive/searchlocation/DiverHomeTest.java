/*
 * Checks the diver's home screen and the screens it leads to against the server's store. Tests
 * seed businesses, photos, ratings and albums straight into server.store tables. Each test then
 * signs a new account in with a simulated GPS fix, so that the home screen opens at that position,
 * and polls with waitUntil until map markers, list rows or spinner entries arrive. From there the
 * tests drive the Near, Address, Top Rated and More buttons, the map's info windows and the
 * description screen's vote, rating and album actions. They assert the Intent extras passed on,
 * the toasts shown and the rows the server stored. Helpers build listings, fill the address form
 * and read markers, spinner items and result rows.
 */
package com.zaltedor.android.scubadive.searchlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zaltedor.android.diveflag.AppTestCase;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.facebookImages.Business_Fb_Images_Activity;

/** The diver's home: businesses and dive sites near, address search, top rated, a shop's page. */
public class DiverHomeTest extends AppTestCase {

	/**
	 * The diver's usual GPS fix; the seeded Dahab shops sit within a few hundredths of a degree of
	 * it.
	 */
	private static final double DAHAB_LAT = 28.50, DAHAB_LNG = 34.51;
	/**
	 * Image data given to server.store.saveImage, which returns the image name that the business
	 * photo and album rows refer to.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	@Test
	public void nearShowsBusinessesAndDiveSitesAndOpensTheBusiness() {
		// business() returns the stored row, so shop.get("id") is the id the store gave this
		// listing.
		Map<String, String> shop = business(unique("Dahab Divers "), "Dahab", "Egypt", 28.49, 34.51, "Scuba Diving,", "Open Water,");
		SearchLocationAcitivy home = home(DAHAB_LAT, DAHAB_LNG);
		GoogleMap map = map(home);
		// Businesses are matched by marker title and dive sites by snippet; both kinds must arrive
		// before the checks below.
		waitUntil(() -> marker(map, shop.get("businessName")) != null && snippet(map, "Blue Hole Dahab") != null);
		assertNotNull(marker(map, "My Current Location"));
		assertNotNull(snippet(map, "SS Thistlegorm"));
		// The Dahab sites must be on the map, and a site not near the fix must not be.
		assertNull(snippet(map, "Great Blue Hole"));

		map.performInfoWindowClick(marker(map, shop.get("businessName")));
		Intent description = nextStarted(home);
		assertEquals(SearchBusinessDescriptionActivity.class.getName(), description.getComponent().getClassName());
		// The info window passes the listing's id as businessid, and its city, on to the
		// description screen.
		assertEquals(shop.get("id"), description.getStringExtra("businessid"));
		assertEquals("Dahab", description.getStringExtra("city"));

		// far out in the South Pacific nothing is near: both searches answer with their message
		fix(-45, -130);
		// Near searches again from the new fix: both empty answers show as toasts, and a marker
		// must appear at the new latitude.
		click(home, R.id.btnNear);
		waitUntil(() -> ShadowToast.showedToast("No business found within 500 miles.")
				&& ShadowToast.showedToast("No dive site found within 500 miles."));
		waitUntil(() -> map.getMarkers().stream().anyMatch(m -> m.getPosition().latitude == -45));
	}

	@Test
	public void addressSearchListsTheMatchesAndPagesOnWithMore() {
		String prefix = unique("Reef");
		seedSearch(prefix);
		Intent results = searchFor(prefix);
		// The search Intent carries the form's name, country, activity and lesson, and the city
		// that was never chosen goes as "-1".
		assertEquals(prefix, results.getStringExtra("name"));
		assertEquals("Egypt", results.getStringExtra("country"));
		assertEquals("Wreck Diving", results.getStringExtra("activity_type"));
		assertEquals("Open Water", results.getStringExtra("lesson"));
		assertEquals("-1", results.getStringExtra("city"));

		ActivityController<SearchBusinessListActivity> screen = Robolectric.buildActivity(SearchBusinessListActivity.class,
				results).setup();
		SearchBusinessListActivity list = screen.get();
		ListView rows = (ListView) list.findViewById(R.id.listvewBusiness);
		// The first page holds 10 rows and no H0 yet.
		waitUntil(() -> names(rows).size() == 10);
		assertFalse(names(rows).contains(prefix + " H0"));
		click(list, R.id.btnMore);
		// More adds the two Hurghada shops for 12 rows; the snorkelling shop S never matches Wreck
		// Diving.
		waitUntil(() -> names(rows).size() == 12);
		assertTrue(names(rows).contains(prefix + " H0") && !names(rows).contains(prefix + " S"));
		// back from a shop's page, More goes on from the page reached
		screen.pause().resume();
		ShadowToast.reset();
		// A third page is empty: More shows a toast and hides itself, and the list stays open.
		click(list, R.id.btnMore);
		assertEquals("No more businesses found.", toast());
		assertEquals(View.GONE, list.findViewById(R.id.btnMore).getVisibility());
		assertFalse(list.isFinishing());

		// a row opens the business
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.listitem).performClick();
		Intent description = nextStarted(list);
		assertEquals(SearchBusinessDescriptionActivity.class.getName(), description.getComponent().getClassName());
		assertEquals(((Map<?, ?>) rows.getItemAtPosition(0)).get("businessid"), description.getStringExtra("businessid"));
	}

	@Test
	public void theResultsMapShowsTheNearestMatches() {
		String prefix = unique("Wreck");
		seedSearch(prefix);
		SearchBusinessListActivity list = launch(searchFor(prefix));
		waitUntil(() -> names((ListView) list.findViewById(R.id.listvewBusiness)).size() == 10);
		click(list, R.id.btnSearch);
		Intent mapIntent = nextStarted(list);
		assertEquals(DiveMapActivity.class.getName(), mapIntent.getComponent().getClassName());
		assertEquals("Egypt", mapIntent.getStringExtra("country"));

		DiveMapActivity dive = launch(mapIntent);
		GoogleMap map = map(dive);
		// 11 markers: the ten first-page shops plus the diver's own location.
		waitUntil(() -> map.getMarkers().size() == 11);
		assertNotNull(marker(map, "My Current Location"));
		assertNotNull(marker(map, prefix + " 0"));
		// the first page is nearest the diver, so the two Hurghada shops are not on it
		assertNull(marker(map, prefix + " H0"));
	}

	@Test
	public void topRatedListsRatedBusinessesEachWithItsOwnRating() {
		Map<String, String> best = business(unique("Best "), "Sharm El Sheikh", "Egypt", 27.91, 34.33, "Scuba Diving,", "");
		Map<String, String> good = business(unique("Good "), "Hurghada", "Egypt", 27.26, 33.81, "Scuba Diving,", "");
		// Ratings are out of 10 and shown as stars out of 5: 10.0 gives 5 stars and 9.0 gives 4.5.
		rate(best.get("id"), "10.0");
		rate(good.get("id"), "9.0");
		SearchLocationAcitivy home = home(DAHAB_LAT, DAHAB_LNG);
		click(home, R.id.btnTopRated);
		ListView rows = (ListView) home.findViewById(R.id.listview_toprated);
		waitUntil(() -> names(rows).contains(best.get("businessName")) && names(rows).contains(good.get("businessName")));
		assertEquals(5f, stars(rows, best.get("businessName")), 0.01);
		assertEquals(4.5f, stars(rows, good.get("businessName")), 0.01);

		rows.getAdapter().getView(names(rows).indexOf(good.get("businessName")), null, rows).findViewById(R.id.listitem)
				.performClick();
		Intent description = nextStarted(home);
		assertEquals(good.get("id"), description.getStringExtra("businessid"));
		// The tapped row passes its rating on as "9", not "9.0".
		assertEquals("9", description.getStringExtra("rating"));
	}

	@Test
	public void descriptionShowsTheShopAndTakesVotesRatingsAndAlbums() {
		Map<String, String> shop = business(unique("Lagoon "), "Dahab", "Egypt", 28.48, 34.50, "Scuba Diving,", "");
		Map<String, String> photo = new LinkedHashMap<>();
		photo.put("business_id", shop.get("id"));
		// The photo row links to the shop by id and names the image that saveImage stored.
		photo.put("imageName", server.store.saveImage(PNG));
		photo.put("imagecaption", "House reef");
		server.store.table("business_photos").insert(photo);
		SearchLocationAcitivy home = home(DAHAB_LAT, DAHAB_LNG);
		waitUntil(() -> marker(map(home), shop.get("businessName")) != null);
		map(home).performInfoWindowClick(marker(map(home), shop.get("businessName")));
		SearchBusinessDescriptionActivity page = launch(nextStarted(home));

		TextView votes = (TextView) page.findViewById(R.id.txtVtes);
		// A new shop starts at "0 Votes", so this wait also waits for the description to load.
		waitUntil(() -> votes.getText().toString().equals("0 Votes"));
		assertEquals(shop.get("businessName"), ((TextView) page.findViewById(R.id.txtbusinessname)).getText().toString());
		// The description text is the listing's keyattractions value.
		assertEquals("Reef trips", ((TextView) page.findViewById(R.id.txtDescrip)).getText().toString());
		assertEquals(shop.get("businessName"), map(page).getMarkers().get(0).getTitle());

		// the gallery and its full-size view
		Gallery gallery = (Gallery) page.findViewById(R.id.gallery);
		waitUntil(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 1);
		// Tapping the only gallery image opens a dialog that must load it full size.
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		ImageView full = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageview);
		waitUntil(() -> full.getDrawable() != null);
		ShadowDialog.getLatestDialog().dismiss();

		// a vote counts once
		ShadowToast.reset();
		click(page, R.id.vote);
		assertEquals("Thank you for voting for " + shop.get("businessName") + ".", toast());
		ShadowToast.reset();
		click(page, R.id.vote);
		// A second vote for the same shop is refused with its own message.
		assertEquals("You have already voted for " + shop.get("businessName") + ".", toast());

		// rating in the popup
		click(page, R.id.ll_rating);
		Dialog popup = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.rating_equ, R.id.rating_friend, R.id.rating_price, R.id.rating_professional,
				R.id.rating_dive, R.id.rating_safty })
			((RatingBar) popup.findViewById(id)).setRating(4);
		((RatingBar) popup.findViewById(R.id.rating_safty)).setRating(5);
		((EditText) popup.findViewById(R.id.edtReason)).setText("Great guides");
		((ToggleButton) popup.findViewById(R.id.togglebtn)).setChecked(true);
		ShadowToast.reset();
		popup.findViewById(R.id.btnSubmit_ratingbussinss).performClick();
		assertEquals("Thank you for rating " + shop.get("businessName") + ".", toast());
		// The popup must close after a successful submit.
		waitUntil(() -> !popup.isShowing());
		Map<String, String> rating = server.store.table("ratings").find("business_id", shop.get("id"));
		assertEquals("8.0", rating.get("equipment_rating"));
		assertEquals("10.0", rating.get("safety_rating"));
		assertEquals("Great guides", rating.get("comment"));
		assertEquals("1", rating.get("dive_again"));
		// a second popup sends what it shows: the bars left alone are 0
		click(page, R.id.ll_rating);
		Dialog again = ShadowDialog.getLatestDialog();
		((RatingBar) again.findViewById(R.id.rating_equ)).setRating(3);
		again.findViewById(R.id.btnSubmit_ratingbussinss).performClick();
		waitUntil(() -> !again.isShowing());
		List<LinkedHashMap<String, String>> given = server.store.table("ratings").where(r -> shop.get("id").equals(r.get("business_id")));
		// Index 1 holds the second submission: equipment 3 is stored as "6.0", and the untouched
		// safety bar as "0.0".
		assertEquals("6.0", given.get(1).get("equipment_rating"));
		assertEquals("0.0", given.get(1).get("safety_rating"));

		click(page, R.id.btnFbAlbum);
		Intent albums = nextStarted(page);
		assertEquals(Business_Fb_Images_Activity.class.getName(), albums.getComponent().getClassName());
		// The album screen gets the business id under the friendId key.
		assertEquals(shop.get("id"), albums.getStringExtra("friendId"));
		// the listing's id names its owner, whose stored album is listed after the "Business" row
		Map<String, String> owner = server.store.table("users").find("username", register("1"));
		shop.put("userId", owner.get("id"));
		String albumId = server.store.table("albums").insert(Map.of("userId", owner.get("id"), "name", "Shop dives")).get("id");
		server.store.table("album_photos").insert(Map.of("album_id", albumId, "imageName", photo.get("imageName")));
		Business_Fb_Images_Activity shopAlbums = launch(albums);
		ListView list = (ListView) shopAlbums.findViewById(R.id.lst_user_fb_images);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Shop dives", ((TextView) row.findViewById(R.id.user_fb_image_album)).getText().toString());
		list.performItemClick(row, 1, 1);
		// Row 1 opens a grid holding the album's single photo.
		Activity grid = launch(nextStarted(shopAlbums));
		assertEquals(1, ((GridView) grid.findViewById(R.id.server_fb_grid)).getCount());
	}

	@Test
	public void searchCriteriaCountFromTheFirstEntryAndAreaFiltersFreshResults() {
		String street = unique("Coral");
		// Only this shop's street address holds the unique street name that the area searches
		// below look for.
		business(unique("Coral Shop "), "Dahab", "Egypt", 28.49, 34.51, "Scuba Diving,", "").put("streetaddress", "5 " + street + " Street");
		business(unique("Other Shop "), "Dahab", "Egypt", 28.49, 34.51, "Scuba Diving,", "");
		SearchLocationAcitivy home = home(DAHAB_LAT, DAHAB_LNG);
		addressForm(home);

		// the placeholder country alone is no criterion
		((Spinner) home.findViewById(R.id.edtCountry)).setSelection(0);
		ShadowToast.reset();
		click(home, R.id.btnSubmit);
		// Clicking Submit with no criterion shows a toast instead of starting a search.
		assertEquals("Please enter at least 1 Search Criteria.", toast());

		// the first country and the first city count, and are sent
		((Spinner) home.findViewById(R.id.edtCountry)).setSelection(1);
		// Choosing a country reloads the city spinner; position 1 of the list for the country sent
		// as Australia must be Cairns before it is chosen.
		waitUntil(() -> "Cairns".equals(item(home, R.id.edttown, 1, "cityName")));
		((Spinner) home.findViewById(R.id.edttown)).setSelection(1);
		click(home, R.id.btnSubmit);
		Intent first = nextStarted(home);
		assertEquals("Australia", first.getStringExtra("country"));
		assertEquals("Cairns", first.getStringExtra("city"));

		// the area alone filters, and each search lists only its own results
		((Spinner) home.findViewById(R.id.edtCountry)).setSelection(0);
		((Spinner) home.findViewById(R.id.edttown)).setSelection(0);
		// Two identical area searches must each list exactly one business, so the first search's
		// results do not carry into the second.
		for (int i = 0; i < 2; i++) {
			type(home, R.id.edtArea, street);
			click(home, R.id.btnSubmit);
			Intent byArea = nextStarted(home);
			assertEquals(street, byArea.getStringExtra("state"));
			ListView rows = (ListView) ((Activity) launch(byArea)).findViewById(R.id.listvewBusiness);
			waitUntil(() -> names(rows).size() == 1);
		}

		// nothing found: the server's message, and the list closes
		type(home, R.id.edtArea, unique("Nowhere"));
		ShadowToast.reset();
		click(home, R.id.btnSubmit);
		Activity none = launch(nextStarted(home));
		assertEquals("No business found for your search.", toast());
		// With nothing found, the list screen finishes after showing the server's message.
		assertTrue(none.isFinishing());
	}

	/** A listing as /addBusinessListingDetails stores it, plus its owner. */
	private static Map<String, String> business(String name, String city, String country, double lat, double lng,
			String activities, String lessons) {
		// Fields as the listing form sends them: lessons and activity_type are comma-terminated
		// lists, and the coordinates are stored as strings.
		Map<String, String> b = new LinkedHashMap<>();
		b.put("businessName", name);
		b.put("city", city);
		b.put("country", country);
		b.put("streetaddress", "1 Lighthouse Road");
		b.put("zipcode", "46617");
		b.put("phone", "+20 69 364 0000");
		b.put("email", "info@example.com");
		b.put("latitude", String.valueOf(lat));
		b.put("longitude", String.valueOf(lng));
		b.put("keyattractions", "Reef trips");
		b.put("hireavaliable", "1");
		b.put("businessId", "0");
		b.put("lessons", lessons);
		b.put("activity_type", activities);
		b.put("tempUserId", "0");
		b.put("userId", "0");
		b.put("sessionId", "");
		// Returns the inserted row, from which callers read "id".
		return server.store.table("businesses").insert(b);
	}

	/** Ten wreck-diving shops in Dahab, two in Hurghada, and one snorkelling shop, all named prefix. */
	private static void seedSearch(String prefix) {
		// The Dahab shops step north by 0.001 degrees each, from 28.490 to 28.499, all near the
		// diver's fix.
		for (int i = 0; i < 10; i++)
			business(prefix + " " + i, "Dahab", "Egypt", 28.49 + i * 0.001, 34.51, "Scuba Diving,Wreck Diving,", "Open Water,");
		for (int i = 0; i < 2; i++)
			business(prefix + " H" + i, "Hurghada", "Egypt", 27.26, 33.81, "Wreck Diving,", "Open Water,Rescue Diver,");
		// Snorkeling only, so a Wreck Diving search never lists it.
		business(prefix + " S", "Dahab", "Egypt", 28.5, 34.5, "Snorkeling,", "Open Water,");
	}

	/** From a new diver's home in Dahab: name, Egypt, wreck diving and open water, then Submit. */
	private static Intent searchFor(String prefix) {
		SearchLocationAcitivy home = home(DAHAB_LAT, DAHAB_LNG);
		addressForm(home);
		type(home, R.id.edtName, prefix);
		((Spinner) home.findViewById(R.id.edtCountry)).setSelection(6);
		waitUntil(() -> "Dahab".equals(item(home, R.id.edttown, 1, "cityName")));
		// Positions are checked before they are selected, so a reordered list fails here instead
		// of running a different search.
		assertEquals("Wreck Diving", item(home, R.id.spnActivity, 4, "activity_type"));
		((Spinner) home.findViewById(R.id.spnActivity)).setSelection(4);
		assertEquals("Open Water", item(home, R.id.spnLesson, 2, "certification_level"));
		((Spinner) home.findViewById(R.id.spnLesson)).setSelection(2);
		click(home, R.id.btnSubmit);
		Intent results = nextStarted(home);
		assertEquals(SearchBusinessListActivity.class.getName(), results.getComponent().getClassName());
		// The diver's latitude goes along as a string: String.valueOf(28.50) is "28.5".
		assertEquals(String.valueOf(DAHAB_LAT), results.getStringExtra("latitude"));
		return results;
	}

	/** Opens the Address panel and waits for countries, the default country's cities, activities, levels. */
	private static void addressForm(SearchLocationAcitivy home) {
		click(home, R.id.btnAdress);
		// 26 country entries, the first being the placeholder that counts as no criterion; the
		// other spinners must hold more than one entry.
		waitUntil(() -> count(home, R.id.edtCountry) == 26 && count(home, R.id.edttown) > 1
				&& count(home, R.id.spnActivity) > 1 && count(home, R.id.spnLesson) > 1);
	}

	/** Signs a new diver in, with a location fix, and builds the home screen the login opens. */
	private static SearchLocationAcitivy home(double lat, double lng) {
		// The fix is simulated before sign-in, so the home screen the login opens already has a
		// location.
		fix(lat, lng);
		Intent next = signIn(register("0"));
		assertEquals(SearchLocationAcitivy.class.getName(), next.getComponent().getClassName());
		return launch(next);
	}

	private static void fix(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		// The simulated fix is delivered only after the fine location permission is granted and
		// the GPS provider is enabled; it is stamped with the current time.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
	}

	/** Another diver rates the business with the same value in all six categories. */
	private static void rate(String businessId, String value) {
		try {
			String name = register("0");
			// A separate new account logs in, and its id and sessionId come from the reply's
			// message object.
			JSONObject me = new JSONObject(post("/login", "username", name, "password", "secret1")).getJSONObject("message");
			post("/addCustomerRating", "userId", me.getString("id"), "sessionId", me.getString("sessionId"), "business_id",
					businessId, "equipment_rating", value, "friendliness_rating", value, "professional_rating", value,
					"diveexp_rating", value, "price_rating", value, "safety_rating", value, "comment", "", "dive_again", "1");
		} catch (Exception e) {
			// Any failure of registration, login or the post fails the test.
			throw new AssertionError(e);
		}
	}

	private static GoogleMap map(FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
	}

	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers())
			if (title.equals(m.getTitle()))
				return m;
		return null;
	}

	private static Marker snippet(GoogleMap map, String snippet) {
		for (Marker m : map.getMarkers())
			if (snippet.equals(m.getSnippet()))
				return m;
		return null;
	}

	private static int count(Activity activity, int spinner) {
		Adapter adapter = ((Spinner) activity.findViewById(spinner)).getAdapter();
		// 0 while the spinner has no adapter yet, so waitUntil keeps polling.
		return adapter == null ? 0 : adapter.getCount();
	}

	private static String item(Activity activity, int spinner, int position, String key) {
		Adapter adapter = ((Spinner) activity.findViewById(spinner)).getAdapter();
		// null until the adapter holds that position, so the callers' waits retry instead of
		// throwing.
		return adapter == null || adapter.getCount() <= position ? null
				: (String) ((Map<?, ?>) adapter.getItem(position)).get(key);
	}

	/** The business names of a result list's rows (the More footer left out). */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		// The adapter is rechecked on each pass; items that are not Maps, such as the More footer,
		// are skipped, and names are read from business_name.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Map)
				out.add((String) ((Map<?, ?>) list.getItemAtPosition(i)).get("business_name"));
		return out;
	}

	private static float stars(ListView list, String name) {
		// Builds the row at the name's index among the Map rows and reads its star rating.
		View row = list.getAdapter().getView(names(list).indexOf(name), null, list);
		return ((RatingBar) row.findViewById(R.id.li_company_rating)).getRating();
	}
}
