/*
 * Screen tests for business listings, search, photos, special deals and ratings against the stub
 * backend. Before each test, the device gets a GPS fix at fixed coordinates, and the listing form
 * stores that fix as the business's place. Each test drives the app's screens with helpers that
 * wait for spinner rows, tick items in multi-choice dialogs, pick dates and long-press rows. It
 * then checks what the server stored by reading the stub's tables directly. Some tests also change
 * those tables by hand, to reproduce what another device would have done.
 */
package com.zaltedor.android.scubadive.businesslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zaltedor.android.diveflag.AppTestCase;
import com.zaltedor.android.diveflag.CustomerRatingActivity;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.scubadive.help.HelpActivity;
import com.zaltedor.android.scubadive.images.ImagesActivity;
import com.zaltedor.android.scubadive.searchlocation.SearchBusinessListActivity;
import com.zaltedor.android.scubadive.special_deal.Customer_SpecialActivity;
import com.zaltedor.android.scubadive.special_deal.DiverSpecialdealList;
import com.zaltedor.android.scubadive.special_deal.SpecialDeal_DetailActivity;
import com.zaltedor.android.scubadive.special_deal.Special_DealActivity;
import com.zaltedor.android.storage.SharedPreferenceUtil;

/** The business listing, photos, special deals and customer ratings. */
public class BusinessTest extends AppTestCase {

	/**
	 * The coordinates of the fake GPS fix. Listings and map pins are compared with these to within
	 * 1e-6.
	 */
	private static final double LAT = 28.4939, LON = 34.5133;

	/** The device's last known position, which the listing form takes as the business's place. */
	@Before
	public void device() {
		// Without the fine location permission the app would not be given the fix below, so the
		// listing would have no position.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LON);
		// The fix is stamped with the current time.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The provider is enabled before the last known fix is set, so a lookup through the GPS
		// provider finds it.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void diverCreatesListingThatDiversFind() {
		// A diver's home has an add button that starts the first listing page.
		Activity home = launch(signIn(register("0")));
		String name = unique("Reef Shop ");
		click(home, R.id.btnAdd);
		createListing(nextStarted(home), name);
		// Names come from unique(), so find returns this test's row and no earlier test's.
		Map<String, String> row = server.store.table("businesses").find("businessName", name);
		assertEquals("Dahab", row.get("city"));
		assertEquals("Egypt", row.get("country"));
		assertEquals("+20 69 1234", row.get("phone"));
		// The latitude is stored as text, in the form String.valueOf gives: "28.4939".
		assertEquals(String.valueOf(LAT), row.get("latitude"));
		assertEquals("1", row.get("hireavaliable"));
		// Each ticked item is stored followed by a comma, so a single ticked item still ends in
		// ",".
		assertEquals("Wreck Diving,", row.get("activity_type"));
		assertEquals("Rescue Diver,", row.get("lessons"));
		assertEquals(SharedPreferenceUtil.getString("id", ""), row.get("userId"));

		type(home, R.id.edtName, name);
		click(home, R.id.btnSubmit);
		SearchBusinessListActivity found = launch(nextStarted(home));
		ListView list = (ListView) found.findViewById(R.id.listvewBusiness);
		// The test waits for more than one row before checking that the first row is the new
		// listing.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals(name, ((Map<?, ?>) list.getAdapter().getItem(0)).get("business_name"));
	}

	@Test
	public void businessUpdatesItsListing() {
		String name = unique("Blue Hole Divers ");
		// The intent from the second sign-in opens the business home with its listing's fields
		// already filled.
		SearchBusinessActivity home = launch(businessWithListing(name));
		TextView nameField = (TextView) home.findViewById(R.id.edtBusinessNAme);
		assertEquals(name, nameField.getText().toString());
		Spinner city = (Spinner) home.findViewById(R.id.edtCity);
		// The city spinner fills in only after the country has loaded, so the test waits for a
		// real selection (position above 0).
		waitUntil(() -> city.getSelectedItemPosition() > 0);
		assertEquals("Dahab", ((Map<?, ?>) city.getSelectedItem()).get("cityName"));
		type(home, R.id.edtBusinessNAme, name + " Ltd");
		type(home, R.id.edtPhonenum, "+20 69 9999");
		click(home, R.id.btnsubmit_businneslist);
		// lateLevels makes the levels reply arrive after the activities reply, the order under
		// test.
		BusinessDetail detail = (BusinessDetail) lateLevels(nextStarted(home));
		TextView activities = (TextView) detail.findViewById(R.id.spnActivity);
		waitUntil(() -> activities.getText().toString().equals("Wreck Diving,"));
		// The saved level is ticked though the levels came after the activities, here and on a new listing.
		waitUntil(() -> ticked(detail, R.id.spnLesson, "Rescue Diver"));
		Activity another = lateLevels(new Intent(RuntimeEnvironment.getApplication(), CreateBusinessNextActivity.class));
		waitUntil(() -> ticked(another, R.id.spnLesson, "Rescue Diver"));
		// The hire toggle was switched on at creation, so it reads "Yes". One more click turns it
		// off, which is stored as "0".
		assertEquals("Yes", ((TextView) detail.findViewById(R.id.togglebtn)).getText().toString());
		click(detail, R.id.togglebtn);
		type(detail, R.id.edtKeyAttraction, "Canyon and Blue Hole");
		click(detail, R.id.btnSubmit);
		expectToast("Business listing updated successfully.");
		// A successful update closes the detail page.
		assertTrue(detail.isFinishing());
		Map<String, String> row = server.store.table("businesses").find("businessName", name + " Ltd");
		assertEquals("+20 69 9999", row.get("phone"));
		assertEquals("0", row.get("hireavaliable"));
		assertEquals("Canyon and Blue Hole", row.get("keyattractions"));
		assertEquals("Wreck Diving,", row.get("activity_type"));
		// The activities and levels survive an update of the other fields unchanged.
		assertEquals("Rescue Diver,", row.get("lessons"));

		click(detail, R.id.btnSetBusinessDescription);
		BusinessDescriptionActivity description = launch(nextStarted(detail));
		TextView shown = (TextView) description.findViewById(R.id.txtbusinessname);
		waitUntil(() -> shown.getText().toString().equals(name + " Ltd"));
		// No ratings exist yet, so the vote count is 0.
		assertEquals("0 Votes", ((TextView) description.findViewById(R.id.txtVtes)).getText().toString());
		// The pin's place is the device fix recorded when the listing was made.
		Marker pin = pin(description);
		assertEquals(LAT, pin.getPosition().latitude, 1e-6);
		assertEquals(LON, pin.getPosition().longitude, 1e-6);
	}

	@Test
	public void businessWithoutListingSearchesAndRates() {
		String name = unique("Lighthouse Reef ");
		signIn(register("0"));
		// A diver creates the listing, so the business registered next owns none, and its stored
		// businessId is "0".
		createListing(new Intent(RuntimeEnvironment.getApplication(), CreateBusinessFirstActivity.class), name);
		String businessId = server.store.table("businesses").find("businessName", name).get("id");
		SearchBusinessActivity home = launch(signIn(register("1")));
		assertEquals("0", SharedPreferenceUtil.getString("businessId", ""));
		Spinner country = (Spinner) home.findViewById(R.id.edtCountry);
		waitUntil(() -> country.getSelectedItemPosition() == 13);
		// Egypt is chosen after the screen's own country pick has settled, so the later pick is
		// the one that sticks.
		choose(home, R.id.edtCountry, "countryName", "Egypt");
		type(home, R.id.edtBusinessNAme, name);
		click(home, R.id.btnsubmit_businneslist);
		Intent search = nextStarted(home);
		assertEquals(name, search.getStringExtra("businessname"));
		assertEquals("Egypt", search.getStringExtra("country"));
		BusinessListActivity list = launch(search);
		ListView rows = (ListView) list.findViewById(R.id.listvewBusiness);
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
		// The tap goes to the row's inner "listitem" view, because that view opens the
		// description.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.listitem).performClick();
		Intent open = nextStarted(list);
		assertEquals(BusinessDescriptionActivity.class.getName(), open.getComponent().getClassName());
		// The description is opened by the id the server stored for the listing.
		assertEquals(businessId, open.getStringExtra("businessid"));

		BusinessDescriptionActivity description = launch(open);
		TextView shown = (TextView) description.findViewById(R.id.txtbusinessname);
		waitUntil(() -> shown.getText().toString().equals(name));
		Marker pin = pin(description);
		assertEquals(LAT, pin.getPosition().latitude, 1e-6);
		assertEquals(LON, pin.getPosition().longitude, 1e-6);

		click(description, R.id.ll_rating);
		Dialog popup = ShadowDialog.getLatestDialog();
		((RatingBar) popup.findViewById(R.id.rating_equ)).setRating(4);
		((RatingBar) popup.findViewById(R.id.rating_safty)).setRating(5);
		((TextView) popup.findViewById(R.id.edtReason)).setText("Great guides");
		popup.findViewById(R.id.btnSubmit_ratingbussinss).performClick();
		// The popup closes after the rating has been sent, so its closing marks the request as
		// done.
		waitUntil(() -> !popup.isShowing());
		Map<String, String> rating = server.store.table("ratings").find("business_id", businessId);
		assertEquals("8.0", rating.get("equipment_rating"));
		assertEquals("10.0", rating.get("safety_rating"));
		assertEquals("Great guides", rating.get("comment"));
		assertEquals(SharedPreferenceUtil.getString("id", ""), rating.get("userId"));
		// A second popup sends what it shows: the bars left alone are 0.
		click(description, R.id.ll_rating);
		Dialog again = ShadowDialog.getLatestDialog();
		((RatingBar) again.findViewById(R.id.rating_equ)).setRating(3);
		again.findViewById(R.id.btnSubmit_ratingbussinss).performClick();
		waitUntil(() -> !again.isShowing());
		// Each submit adds a new row. Index 1 is the second rating for this business.
		List<LinkedHashMap<String, String>> given = server.store.table("ratings").where(r -> businessId.equals(r.get("business_id")));
		// 3 stars give "6.0". The safety bar was left alone in the new popup, so it sends "0.0".
		assertEquals("6.0", given.get(1).get("equipment_rating"));
		assertEquals("0.0", given.get(1).get("safety_rating"));

		// A name nobody has: the list says so and closes.
		type(home, R.id.edtBusinessNAme, unique("Nowhere "));
		click(home, R.id.btnsubmit_businneslist);
		BusinessListActivity none = launch(nextStarted(home));
		expectToast("No business found for your search.");
		// With no rows, the results screen finishes itself after its toast.
		assertTrue(none.isFinishing());
	}

	@Test
	public void businessSearchTakesTheFirstRowsAndOnlyItsOwnCriteria() {
		// The controller is kept so the test can pause and resume the screen, as happens when the
		// user comes back from the results.
		ActivityController<SearchBusinessActivity> screen = Robolectric.buildActivity(SearchBusinessActivity.class,
				signIn(register("1"))).setup();
		SearchBusinessActivity home = screen.get();
		waitUntil(() -> ((Spinner) home.findViewById(R.id.edtCountry)).getSelectedItemPosition() == 13);
		choose(home, R.id.edtCountry, "countryName", "Australia");
		choose(home, R.id.edtCity, "cityName", "Cairns");
		type(home, R.id.edtStreet, "Esplanade");
		// A country, city and street chosen together are all sent as given.
		searchSends(home, "Australia", "Cairns", "Esplanade");

		// Back from the results, another country: the earlier city and street are not sent again.
		screen.pause().resume();
		choose(home, R.id.edtCountry, "countryName", "Egypt");
		// Changing the country reloads the cities, so the test waits until the new list holds
		// Dahab.
		waitUntil(() -> row(((Spinner) home.findViewById(R.id.edtCity)).getAdapter(), "cityName", "Dahab") > 0);
		type(home, R.id.edtBusinessNAme, "Reef");
		// The test expects "-1" for a city and a street that were not chosen for this search.
		searchSends(home, "Egypt", "-1", "-1");
	}

	/** Searches from a business's home and checks the country, city and street sent. */
	private static void searchSends(Activity home, String country, String city, String street) {
		click(home, R.id.btnsubmit_businneslist);
		Intent search = nextStarted(home);
		assertEquals(country, search.getStringExtra("country"));
		assertEquals(city, search.getStringExtra("city"));
		assertEquals(street, search.getStringExtra("streetname"));
	}

	@Test
	public void listingFormsTakeAShortCountryList() {
		Intent home = businessWithListing(unique("Short List Divers "));
		List<LinkedHashMap<String, String>> countries = server.store.table("countries").all();
		// Keeps only the first eleven country rows. The finally block below restores the full
		// table for the other tests.
		server.store.table("countries").removeWhere(r -> !countries.subList(0, 11).contains(r));
		try {
			// Both the filled-in home form and a blank first listing page must still preselect
			// Egypt from the short list.
			for (Activity form : new Activity[] { launch(home),
					launch(new Intent(RuntimeEnvironment.getApplication(), CreateBusinessFirstActivity.class)) }) {
				Spinner country = (Spinner) form.findViewById(R.id.edtCountry);
				waitUntil(() -> country.getSelectedItemPosition() > 0);
				assertEquals("Egypt", ((Map<?, ?>) country.getSelectedItem()).get("countryName"));
			}
		} finally {
			// The table is emptied first and every saved row is inserted again, so restoring it
			// adds no duplicates.
			server.store.table("countries").removeWhere(r -> true);
			countries.forEach(server.store.table("countries")::insert);
		}
	}

	@Test
	public void emptyListingFormGetsTheServersMessage() {
		signIn(register("0"));
		CreateBusinessFirstActivity first = launch(new Intent(RuntimeEnvironment.getApplication(),
				CreateBusinessFirstActivity.class));
		Spinner country = (Spinner) first.findViewById(R.id.edtCountry);
		// The form's data has loaded once the country spinner has an adapter, so the submit below
		// is not racing that load.
		waitUntil(() -> country.getAdapter() != null);
		click(first, R.id.btnsubmit_businneslist);
		Intent next = nextStarted(first);
		// The test expects the first page to pass "1" under BusinessName, even though the form was
		// left empty.
		assertEquals("1", next.getStringExtra("BusinessName"));
		CreateBusinessNextActivity form = launch(next);
		click(form, R.id.btnSubmit);
		// The message checked here is the server's, returned for the missing name. The form stays
		// open so the user can correct it.
		expectToast("Please enter the name of the business.");
		assertFalse(form.isFinishing());
	}

	@Test
	public void businessPhotosUploadShowAndDelete() throws Exception {
		businessWithListing(unique("Photo Reef "));
		// businessWithListing signed in again after the listing was made, so the stored businessId
		// is the new listing's.
		String businessId = SharedPreferenceUtil.getString("businessId", "");
		ImagesActivity images = launch(new Intent(RuntimeEnvironment.getApplication(), ImagesActivity.class));
		expectToast("No photos found.");
		GridView grid = (GridView) images.findViewById(R.id.gridview);

		// A camera shot comes back as a small bitmap in the "data" extra.
		Intent request = chooseSource(images, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		// The camera reply carries only a 40 by 30 bitmap under "data", and the app uploads that
		// bitmap.
		Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		shadowOf(images).receiveResult(request, Activity.RESULT_OK, shot);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

		// A picture picked from the device is read from the file its content row names.
		File png = File.createTempFile("picked", ".png");
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		PickedPictures.path = png.getPath();
		// The provider answers any query on "picked.images" with one row whose DATA column is the
		// temporary PNG's path, the way a media store row names its file.
		Robolectric.setupContentProvider(PickedPictures.class, "picked.images");
		request = chooseSource(images, 0);
		shadowOf(images).receiveResult(request, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://picked.images/1")));
		waitUntil(() -> grid.getAdapter().getCount() == 2);
		// The grid showing two cells must match two stored photo rows for this business.
		assertEquals(2, server.store.table("business_photos").where(r -> businessId.equals(r.get("business_id"))).size());

		View cell = grid.getAdapter().getView(0, null, grid);
		String url = (String) cell.findViewById(R.id.imageview).getTag();
		// The cell's tag is its image URL. Fetching it from the stub proves the uploaded file is
		// served back as an image.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentType().startsWith("image/"));
		// The delete button in the cell removes that photo. The grid then reloads down to one.
		cell.findViewById(R.id.deletbtn).performClick();
		expectToast("Photo deleted successfully.");
		waitUntil(() -> grid.getAdapter().getCount() == 1);

		// A second photo is added straight to the table, so the description's gallery has two
		// photos to show.
		server.store.table("business_photos").insert(Map.of("business_id", businessId, "imageName", "second.png"));
		BusinessDescriptionActivity description = launch(new Intent(RuntimeEnvironment.getApplication(),
				BusinessDescriptionActivity.class));
		Gallery gallery = (Gallery) description.findViewById(R.id.gallery);
		waitUntil(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2);
		Object first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageview).getTag();
		// The gallery's first photo is the same link as the grid's remaining first photo.
		assertEquals(first, ((ImageView) gallery.getAdapter().getView(0, null, gallery)).getTag());
		// A tap shows the tapped photo, not the one the gallery built last.
		gallery.getAdapter().getView(1, null, gallery);
		gallery.performItemClick(null, 0, 0);
		assertEquals(first, ShadowDialog.getLatestDialog().findViewById(R.id.imageview).getTag());
	}

	@Test
	public void businessPhotoFromACloudPickerJoinsTheShownOnes() throws Exception {
		businessWithListing(unique("Cloud Reef "));
		Map<String, String> shown = new LinkedHashMap<>();
		// The stored row belongs to this listing and this user, so the screen's list shows it.
		shown.put("business_id", SharedPreferenceUtil.getString("businessId", ""));
		shown.put("imageName", "fb_reef1.jpg");
		shown.put("imagecaption", "caption2");
		shown.put("userId", SharedPreferenceUtil.getString("id", ""));
		shown.put("creation_date", "2024-04-02 09:00:00");
		server.store.table("business_photos").insert(shown);
		ImagesActivity images = launch(new Intent(RuntimeEnvironment.getApplication(), ImagesActivity.class));
		GridView grid = (GridView) images.findViewById(R.id.gridview);
		waitUntil(() -> grid.getCount() == 1);

		// A document or cloud provider gives no cursor (so no file path), only the picture itself.
		Uri picked = Uri.parse("content://cloud.pictures/7");
		File png = File.createTempFile("cloud", ".png");
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		// The resolver returns the PNG's bytes for the cloud URI without any cursor row. The app
		// must upload from the stream.
		shadowOf(images.getContentResolver()).registerInputStream(picked, new FileInputStream(png));
		shadowOf(images).receiveResult(chooseSource(images, 0), Activity.RESULT_OK, new Intent().setData(picked));
		// the reload after the upload reaches the grid on the UI thread
		stepUntil(grid, () -> grid.getCount() == 2);
	}

	@Test
	public void businessAddsOpensAndDeletesDeals() {
		signIn(register("1"));
		Special_DealActivity deals = launch(new Intent(RuntimeEnvironment.getApplication(), Special_DealActivity.class));
		// A new business has no deals, so the list screen starts with this toast.
		expectToast("No special deals added yet.");
		click(deals, R.id.btnHelp);
		assertEquals(HelpActivity.class.getName(), nextStarted(deals).getComponent().getClassName());
		// The help button must start exactly one activity.
		assertNull(shadowOf(deals).getNextStartedActivity());

		click(deals, R.id.btnAdd);
		Customer_SpecialActivity form = launch(nextStarted(deals));
		Spinner category = (Spinner) form.findViewById(R.id.spnCategory);
		waitUntil(() -> category.getAdapter() != null);
		click(form, R.id.btnSubmit_specialdeal);
		// The form checks its fields in order: title, then description, then category. Each
		// missing field is reported before the next one is checked.
		assertEquals("Please Enter Title", toast());
		type(form, R.id.edtTitle, "Nitrox week");
		click(form, R.id.btnSubmit_specialdeal);
		assertEquals("Please Enter Description", toast());
		type(form, R.id.edtDescription_specialdeal, "Free nitrox fills all week");
		click(form, R.id.btnSubmit_specialdeal);
		assertEquals("Please Select Category", toast());
		deals = submitDeal(form, "Nitrox week", "Free nitrox fills all week", "Nitrox Fills");

		ListView list = (ListView) deals.findViewById(R.id.listview);
		// The test waits for a drawn child, because it then reads and taps that child view.
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
		assertEquals("Nitrox week", ((TextView) list.getChildAt(0).findViewById(R.id.txtDealTitle)).getText());
		// The business's own list shows dates as day-month-year with no zero padding, for example
		// "1-12-2026" for the first of December.
		assertEquals("1-12-2026 - 24-12-2026",
				((TextView) list.getChildAt(0).findViewById(R.id.txtDealDate)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		SpecialDeal_DetailActivity detail = launch(nextStarted(deals));
		Spinner shown = (Spinner) detail.findViewById(R.id.spnCategory);
		waitUntil(() -> shown.getAdapter() != null);
		assertEquals("Nitrox Fills", ((Map<?, ?>) shown.getSelectedItem()).get("category_name"));
		assertEquals("Nitrox week", ((TextView) detail.findViewById(R.id.edtTitle)).getText().toString());
		// The detail page shows the link checkbox ticked, as it was set in the form.
		assertTrue(((CheckBox) detail.findViewById(R.id.cheackbox_specialdeal)).isChecked());

		// A delete the server refuses (the deal went from another device) keeps the rows.
		Map<String, String> deal = server.store.table("deals").find("business_id", SharedPreferenceUtil.getString("id", ""));
		server.store.table("deals").remove(deal);
		longPress(list, list.getChildAt(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		expectToast("No such special deal.");
		// The refused delete leaves the row on screen. The test then puts the deal back so the
		// real delete below can succeed.
		assertEquals(1, list.getAdapter().getCount());
		server.store.table("deals").insert(deal);

		// A long press asks before deleting and opens nothing.
		longPress(list, list.getChildAt(0));
		// A long press must not open the detail page as a tap would.
		assertNull(shadowOf(deals).getNextStartedActivity());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure want to this delete.", shadowOf(confirm).getTitle());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		expectToast("Special deal deleted successfully.");
		waitUntil(() -> list.getAdapter().getCount() == 0);
		// After the delete, the server holds no deals for this business.
		assertTrue(server.store.table("deals").where(
				r -> SharedPreferenceUtil.getString("id", "").equals(r.get("business_id"))).isEmpty());
	}

	@Test
	public void diverFindsDealsByCategoryAndPlace() {
		businessWithListing(unique("Deal Divers "));
		Special_DealActivity own = launch(new Intent(RuntimeEnvironment.getApplication(), Special_DealActivity.class));
		click(own, R.id.btnAdd);
		String title = unique("Two dives ");
		// The deal belongs to a listing in Dahab, so the diver's place search below can find it.
		submitDeal(launch(nextStarted(own)), title, "Two boat dives for one", "Dive Trips");

		signIn(register("0"));
		Special_DealActivity search = launch(new Intent(RuntimeEnvironment.getApplication(), Special_DealActivity.class));
		choose(search, R.id.spnCategory, "category_name", "Dive Trips");
		// The place is typed in lower case while the listing's city is "Dahab", so the match must
		// ignore case.
		type(search, R.id.edtLocation, "dahab");
		click(search, R.id.btnSearch_specialdeal);
		Intent found = nextStarted(search);
		// The test expects the category to travel as "1", not as its name.
		assertEquals("1", found.getStringExtra("category"));
		DiverSpecialdealList list = launch(found);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		waitUntil(() -> rows.getAdapter() != null);
		boolean listed = false;
		// Other tests' deals may match too, so the test scans all rows for this title.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (title.equals(((TextView) row.findViewById(R.id.txtDealTitle)).getText().toString())) {
				listed = true;
				assertEquals("Two boat dives for one", ((TextView) row.findViewById(R.id.txtDealDescription)).getText());
				// The diver's list shows dates as year-month-day with zero padding, unlike the
				// business's own list.
				assertTrue(((TextView) row.findViewById(R.id.txtDealDate)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));
			}
		}
		assertTrue(listed);

		type(search, R.id.edtLocation, "Reykjavik");
		click(search, R.id.btnSearch_specialdeal);
		DiverSpecialdealList none = launch(nextStarted(search));
		expectToast("No special deals found.");
		assertTrue(none.isFinishing());
	}

	@Test
	public void ratingsSeenByBusinessAndDiver() {
		String name = unique("Rated Reef ");
		businessWithListing(name);
		String owner = SharedPreferenceUtil.getString("username", "");
		String businessId = SharedPreferenceUtil.getString("businessId", "");
		String diver = register("0");
		signIn(diver);
		String diverId = SharedPreferenceUtil.getString("id", "");
		// Given on the divers' description screen.
		Map<String, String> r = new LinkedHashMap<>();
		r.put("business_id", businessId);
		r.put("userId", diverId);
		for (String k : new String[] { "equipment_rating", "friendliness_rating", "professional_rating",
				"diveexp_rating", "price_rating", "safety_rating" })
			r.put(k, "8.0");
		r.put("comment", "Lovely reef");
		r.put("dive_again", "1");
		server.store.table("ratings").insert(r);

		CustomerRatingActivity given = launch(new Intent(RuntimeEnvironment.getApplication(), CustomerRatingActivity.class));
		ListView list = (ListView) given.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.txtname)).getText().toString());
		// Bars show half the stored value: 8.0 stored shows as 4 stars.
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.ratingbar)).getRating(), 0.01);
		assertEquals("Lovely reef", ((TextView) row.findViewById(R.id.txtComments)).getText().toString());
		// Every category is 8.0, so the overall bar is also 4.
		assertEquals(4f, ((RatingBar) given.findViewById(R.id.rating_overall)).getRating(), 0.01);
		click(given, R.id.ll_overall);
		assertEquals(4f, ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rating_equ)).getRating(), 0.01);

		SearchBusinessActivity home = launch(signIn(owner));
		click(home, R.id.btnFav);
		CustomerRatingActivity received = launch(nextStarted(home));
		ListView rows = (ListView) received.findViewById(R.id.listview);
		waitUntil(() -> rows.getAdapter() != null);
		row = rows.getAdapter().getView(0, null, rows);
		// register stores the first name "Ann" and uses the user name as the last name, so the
		// owner sees "Ann " plus the diver's user name.
		assertEquals("Ann " + diver, ((TextView) row.findViewById(R.id.txtname)).getText().toString());
		row.findViewById(R.id.ll_listitem_custom).performClick();
		assertEquals("Lovely reef", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edtReason)).getText().toString());

		signIn(register("0"));
		launch(new Intent(RuntimeEnvironment.getApplication(), CustomerRatingActivity.class));
		// A diver who has given no ratings gets this toast instead of a list.
		expectToast("No Ratings Given By Diver.");
	}

	// ---- helpers

	/** Registers a business, makes its listing through the app's screens and signs it in again. */
	private static Intent businessWithListing(String name) {
		String user = register("1");
		signIn(user);
		createListing(new Intent(RuntimeEnvironment.getApplication(), CreateBusinessFirstActivity.class), name);
		// The home intent from the second sign-in is returned, so callers open the home as it is
		// once the listing exists.
		return signIn(user);
	}

	/** Fills both listing pages (Dahab, Egypt; wreck diving; rescue divers; hire) and submits them. */
	private static void createListing(Intent start, String name) {
		CreateBusinessFirstActivity first = launch(start);
		Spinner country = (Spinner) first.findViewById(R.id.edtCountry);
		Spinner city = (Spinner) first.findViewById(R.id.edtCity);
		// The screen's own choice of country (none, or row 13 for a business without a listing)
		// loads its cities first.
		waitUntil(() -> country.getAdapter() != null && (country.getSelectedItemPosition() < 1 || city.getAdapter() != null));
		// The name and street are typed before the spinners are set, since choosing a country
		// reloads the city list.
		type(first, R.id.edtBusinessNAme, name);
		type(first, R.id.edtStreet, "1 Lighthouse Road");
		choose(first, R.id.edtCountry, "countryName", "Egypt");
		// choose waits for Dahab to appear, which happens only after Egypt's cities have arrived.
		choose(first, R.id.edtCity, "cityName", "Dahab");
		type(first, R.id.edtZipcode, "46617");
		type(first, R.id.edtPhonenum, "+20 69 1234");
		type(first, R.id.edtEmailUrl, "info@example.com");
		click(first, R.id.btnsubmit_businneslist);
		CreateBusinessNextActivity next = launch(nextStarted(first));
		tick(next, R.id.spnActivity, "Wreck Diving");
		tick(next, R.id.spnLesson, "Rescue Diver");
		type(next, R.id.edtKeyAttraction, "Blue Hole");
		// One click switches hire on from its default. The test expects "1" for a new listing.
		click(next, R.id.togglebtn);
		click(next, R.id.btnSubmit);
		// The toast ends the flow, so callers know the listing is on the server.
		expectToast("Business listing added successfully.");
	}

	private static void expectToast(String text) {
		// showedToast checks every toast shown so far, not just the latest, so a later toast does
		// not hide this one.
		waitUntil(() -> ShadowToast.showedToast(text));
	}

	/** Selects the spinner row whose map has the text under key, once the rows are there. */
	private static void choose(Activity a, int id, String key, String text) {
		Spinner spinner = (Spinner) a.findViewById(id);
		waitUntil(() -> row(spinner.getAdapter(), key, text) >= 0);
		// Lets the screen's own first selection and its reply come before the user's.
		settle();
		spinner.setSelection(row(spinner.getAdapter(), key, text));
		// The row is looked up again on each check, so a reloaded adapter that moves the row still
		// counts.
		waitUntil(() -> spinner.getSelectedItemPosition() == row(spinner.getAdapter(), key, text));
	}

	/**
	 * Returns the first matching row, or -1 when the adapter is null or has no match. For example,
	 * "Dahab" at index 3 gives 3.
	 */
	private static int row(Adapter adapter, String key, String text) {
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (text.equals(((Map<?, ?>) adapter.getItem(i)).get(key)))
				return i;
		}
		return -1;
	}

	/** Opens a multi-choice button's dialog (once its list has loaded) and ticks the item. */
	private static void tick(Activity a, int id, String item) {
		// Each try opens the dialog. An empty list means the rows have not arrived yet, so the
		// dialog is closed and the next check opens it again.
		waitUntil(() -> {
			click(a, id);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d.getListView().getAdapter().getCount() > 0)
				return true;
			d.dismiss();
			return false;
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Every row whose text equals the item is clicked. An empty item ticks only rows whose
		// text is empty.
		for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) {
			if (item.equals(d.getListView().getAdapter().getItem(i).toString()))
				d.getListView().performItemClick(null, i, i);
		}
		// Dismissing the dialog ends its use here and leaves the ticks as they are.
		d.dismiss();
	}

	/**
	 * Launches a listing's second page, the levels' reply held back until the activities' reply is
	 * in, then lets the levels' reply land before the level button is tapped.
	 */
	private static Activity lateLevels(Intent page) {
		Activity a;
		// The table's monitor is held across the launch, the wait for the activities list and 300
		// ms more. Leaving the block lets the levels reply through, and settle then lets it land.
		synchronized (server.store.table("certification_levels")) {
			a = launch(page);
			// Passing an empty item just waits until the activities list has rows.
			tick(a, R.id.spnActivity, "");
			long until = System.currentTimeMillis() + 300;
			waitUntil(() -> System.currentTimeMillis() > until);
		}
		settle();
		return a;
	}

	/** Whether the multi-choice button's dialog shows the item ticked (once its row is drawn). */
	private static boolean ticked(Activity a, int id, String item) {
		click(a, id);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is dismissed at once. Its list view still holds the rows and their checked
		// state for reading.
		d.dismiss();
		ListView list = d.getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (item.equals(list.getItemAtPosition(i).toString()))
				return list.getAdapter().getView(i, null, list) != null && list.isItemChecked(i);
		return false;
	}

	/** Fills the deal form with 1 to 24 December 2026 and a link, submits it, opens the deal list. */
	private static Special_DealActivity submitDeal(Customer_SpecialActivity form, String title, String text,
			String category) {
		type(form, R.id.edtTitle, title);
		type(form, R.id.edtDescription_specialdeal, text);
		choose(form, R.id.spnCategory, "category_name", category);
		pickDate(form, R.id.btnStartDate, 1);
		// Both dates fall in December 2026 (the 1st to the 24th), which the business list later
		// shows as "1-12-2026 - 24-12-2026".
		pickDate(form, R.id.btnEndDate, 24);
		((CheckBox) form.findViewById(R.id.cheackbox_specialdeal)).setChecked(true);
		click(form, R.id.btnSubmit_specialdeal);
		Intent next = nextStarted(form);
		// The toast is checked right after the next screen has been started, so it is the one from
		// this submit.
		assertEquals("Special Deal Added Successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(next.getBooleanExtra("addspecialdeal", false));
		return launch(next);
	}

	private static void pickDate(Activity a, int id, int day) {
		// The date buttons open their dialog on a touch-up event, not on a click.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 11 is December.
		d.updateDate(2026, 11, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the looper delivers the date-set callback before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds a finger on the row past the long-press time, then lifts it. */
	private static void longPress(ListView list, View row) {
		long down = SystemClock.uptimeMillis();
		// The touch lands in the middle of the row, which keeps it inside the row's bounds.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the clock by three long-press timeouts makes the press count as long before
		// the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 3L));
		// The up event uses the same down time, so the list treats it as the end of the same
		// gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the upload icon and picks the dialog's item: 0 the device's pictures, 1 the camera. */
	private static Intent chooseSource(ImagesActivity images, int item) {
		click(images, R.id.btnUpload);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The intent was started for a result, so the test can answer it with receiveResult as a
		// picker or camera would.
		ShadowActivity.IntentForResult started = shadowOf(images).getNextStartedActivityForResult();
		return started.intent;
	}

	/** The one pin on a description screen's map, once the business has loaded. */
	private static Marker pin(BusinessDescriptionActivity description) {
		SupportMapFragment map = (SupportMapFragment) description.getSupportFragmentManager()
				.findFragmentById(R.id.mapView);
		// The map gets its marker only after the business has loaded, so the test waits for
		// exactly one pin.
		waitUntil(() -> map.getMap().getMarkers().size() == 1);
		return map.getMap().getMarkers().get(0);
	}
}
