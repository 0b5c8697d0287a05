/*
 * Drives the media screens end to end under Robolectric against a local test server: Dive News
 * dates and articles, Photography pages, Fact of the Week books, chapters and pages, the help
 * pager, the web link screen, and the logout that follows an ended session. Every test but the web
 * link one signs in a freshly registered account, reaches its screen through the help screen's
 * side menu or a direct Intent, and then polls with waitUntil, because replies arrive on other
 * threads. The private helpers click rows, read texts and dot drawables, find pages a ViewPager
 * has built, count cached date rows in the local database and check that image URLs answer over
 * HTTP. Tests that seed rows or end sessions change server.store directly before launching the
 * screen that reads it.
 */
package com.zaltedor.android.scubadive.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.zaltedor.android.diveflag.AppTestCase;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.diveflag.UserActivity;
import com.zaltedor.android.scubadive.factofweek.FactOfWeekActivity;
import com.zaltedor.android.scubadive.factofweek.FactOfWeekList;
import com.zaltedor.android.scubadive.factofweek.FactOfWeek_SecondTier_List;
import com.zaltedor.android.scubadive.help.HelpActivity;
import com.zaltedor.android.scubadive.photography.Photography;
import com.zaltedor.android.scubadive.profile_setting.ProfileSettingActivity;
import com.zaltedor.android.storage.DatabaseUtil;
import com.zaltedor.android.storage.DbException;
import com.zaltedor.android.storage.SharedPreferenceUtil;

import android.support.v4.view.ViewPager;

public class MediaTest extends AppTestCase {

	/**
	 * Today's date in the ISO yyyy-MM-dd form that LocalDate.toString gives, computed once when
	 * the class loads; tests compare it with the currDate extra and the feed_presentDate
	 * preference.
	 */
	private static final String TODAY = LocalDate.now().toString();

	@Test
	public void diveNewsListsDatesAndOpensArticles() throws Exception {
		signIn(register("0"));
		// The Dive News menu item opens the splash screen, which in turn starts the date list, so
		// two launches are needed to reach the list.
		Intent splash = fromMenu(launchHelp(), "Dive News");
		assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
		DateList_Activity dates = launch(nextStarted(launch(splash)));
		ListView list = (ListView) dates.findViewById(R.id.datelist);
		// the list shows the dates before the reply's thread has stored them
		waitUntil(() -> list.getAdapter().getCount() == 4 && cachedDates("tblDiveNewsDates") == 4);
		// Rows 0 and 1 read as words; from row 2 on, the date is spelled out with weekday and
		// month names and a two-digit day in the default locale, so the expected text is built
		// with that same pattern.
		assertEquals("Today", rowText(list, 0, R.id.dateContainer));
		assertEquals("Yesterday", rowText(list, 1, R.id.dateContainer));
		assertEquals(LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("EEEE, MMMM dd, yyyy", Locale.getDefault())),
				rowText(list, 2, R.id.dateContainer));
		// Loading the dates records the fetch day in feed_presentDate; the cached visit at the end
		// of this test depends on it being today.
		assertEquals(TODAY, SharedPreferenceUtil.getString("feed_presentDate", ""));

		// Tapping a date row hands the chosen day to the feed as currDate, and row 0 carries
		// today.
		Intent day = clickRow(dates, list, 0);
		assertEquals(TODAY, day.getStringExtra("currDate"));
		NewsFeed feed = launch(day);
		ListView articles = (ListView) feed.findViewById(R.id.listview);
		waitUntil(() -> articles.getAdapter() != null && articles.getAdapter().getCount() == 3);
		// The row is built with no view to recycle, so its texts and tags come from article 0
		// alone.
		View row = articles.getAdapter().getView(0, null, articles);
		assertTrue(((TextView) row.findViewById(R.id.article_tilte)).getText().toString().startsWith("Reef survey"));
		assertEquals("Reef Watch", ((TextView) row.findViewById(R.id.tweeter_name)).getText().toString());
		// The article picture's URL is kept as the ImageView's tag; the test checks both the URL
		// and that the server serves it with status 200.
		String picture = (String) row.findViewById(R.id.article_image).getTag();
		assertEquals("http://localhost:8765/images/news_turtles.png", picture);
		// A row with a picture gets a fixed height of 180;
		// missingFieldsShowNothingOfAnotherArticleOrPhoto checks that a row without one is
		// WRAP_CONTENT.
		assertEquals(180, row.findViewById(R.id.article_image).getLayoutParams().height);
		assertEquals(200, responseCode(picture));
		assertEquals(200, responseCode((String) row.findViewById(R.id.tweeter_image).getTag()));

		// Tapping an article passes its link as bloglink to WebLInkActivity, whose WebView must
		// load exactly that address.
		Intent link = clickRow(feed, articles, 0);
		assertEquals("https://www.example.org/news/reef-survey", link.getStringExtra("bloglink"));
		WebLInkActivity web = launch(link);
		assertEquals("https://www.example.org/news/reef-survey",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		// A listed day without news: an empty list, and the user stays signed in.
		NewsFeed empty = launch(clickRow(dates, list, 2));
		ListView none = (ListView) empty.findViewById(R.id.listview);
		// Only a non-null adapter is awaited here, since a count of zero is the expected end
		// state.
		waitUntil(() -> none.getAdapter() != null);
		assertEquals(0, none.getAdapter().getCount());
		// Nothing started means no redirect to UserActivity, unlike the screens in
		// invalidSessionLogsOut.
		assertNull(shadowOf(empty).getNextStartedActivity());
		assertTrue(SharedPreferenceUtil.getBoolean("login", false));

		// The dates were fetched today: the next visit reads the table and asks nothing, so even
		// an ended session does not matter.
		server.store.endSession(SharedPreferenceUtil.getString("sessionId", ""));
		// The session was ended on the server just before this launch, so reaching four rows with
		// nothing started shows that the list came from tblDiveNewsDates without a request.
		DateList_Activity again = launch(new Intent(dates, DateList_Activity.class));
		ListView cached = (ListView) again.findViewById(R.id.datelist);
		waitUntil(() -> cached.getAdapter() != null && cached.getAdapter().getCount() == 4);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void photographyPagesADaysPhotos() throws Exception {
		signIn(register("0"));
		// This photography date list shares its simple name with the news one, hence the fully
		// qualified class name.
		com.zaltedor.android.scubadive.photography.DateList_Activity dates = launch(fromMenu(launchHelp(), "Photography"));
		ListView list = (ListView) dates.findViewById(R.id.datelist);
		// the list shows the dates before the reply's thread has stored them
		waitUntil(() -> list.getAdapter().getCount() == 4 && cachedDates("tblPhotoDates") == 4);
		// Row 0 opens today's photos; the day's five photos become five pager pages and five dots.
		Photography photos = launch(clickRow(dates, list, 0));
		ViewPager pager = (ViewPager) photos.findViewById(R.id.dashboardpager);
		waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(5, pager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) ((ViewGroup) photos.findViewById(R.id.pageControl)).getChildAt(0);
		assertEquals(5, dots.getChildCount());
		// The dot for the current page uses green_dot and every other dot uses grey_dot;
		// setCurrentItem(1) below swaps the first two.
		assertEquals(R.drawable.green_dot, dot(dots, 0));
		assertEquals(R.drawable.grey_dot, dot(dots, 1));

		View page = page(pager, "Clown anemonefish");
		assertEquals("Today", text(page, R.id.name_c_upload_date));
		assertEquals("Amphiprion ocellaris", text(page, R.id.name_c_scentificname));
		String picture = (String) page.findViewById(R.id.helpmoduleimg).getTag();
		assertEquals("http://localhost:8765/images/photo_clownfish.jpg", picture);
		assertEquals(200, responseCode(picture));
		// Tapping a page opens a dialog whose ImageView is tagged with the same picture URL as the
		// page.
		page.performClick();
		Dialog full = ShadowDialog.getLatestDialog();
		assertEquals(picture, full.findViewById(R.id.imageview).getTag());
		full.dismiss();

		// Both link buttons start the web screen, each with its own bloglink.
		page.findViewById(R.id.name_c_url).performClick();
		assertEquals("https://www.example.org/photos/clownfish", nextStarted(photos).getStringExtra("bloglink"));
		page.findViewById(R.id.name_c_fbGroupScuba).performClick();
		assertEquals("https://www.facebook.com/groups/underwaterphoto", nextStarted(photos).getStringExtra("bloglink"));

		pager.setCurrentItem(1);
		assertEquals(R.drawable.grey_dot, dot(dots, 0));
		assertEquals(R.drawable.green_dot, dot(dots, 1));
		// The second photo's remark reads NA, the same text shown below for an empty upload date.
		assertEquals("NA", text(page(pager, "Anna's chromodoris"), R.id.name_c_remark));

		// Change Date goes back to the photography date list.
		photos.findViewById(R.id.txtChangeDate).performClick();
		assertEquals(com.zaltedor.android.scubadive.photography.DateList_Activity.class.getName(),
				nextStarted(photos).getComponent().getClassName());

		// A listed day without photos shows the "not found" panel.
		Photography empty = launch(clickRow(dates, list, 2));
		// A day with no photos leaves the pager without pages and shows layout_notfound instead.
		waitUntil(() -> empty.findViewById(R.id.layout_notfound).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ViewPager) empty.findViewById(R.id.dashboardpager)).getChildCount());
	}

	@Test
	public void factOfWeekBooksChaptersAndPages() throws Exception {
		signIn(register("0"));
		FactOfWeekList books = launch(fromMenu(launchHelp(), "Fact of the Week"));
		ListView bookList = (ListView) books.findViewById(R.id.listview);
		waitUntil(() -> bookList.getAdapter() != null);
		assertEquals(2, bookList.getAdapter().getCount());
		assertEquals("Reef Life", rowText(bookList, 0, R.id.txtFactName));

		Intent book = clickRow(books, bookList, 0);
		// The first of the two books sends its id "1" to the chapter list, which must then list
		// three chapters.
		assertEquals("1", book.getStringExtra("id"));
		FactOfWeek_SecondTier_List chapters = launch(book);
		ListView chapterList = (ListView) chapters.findViewById(R.id.listview);
		waitUntil(() -> chapterList.getAdapter() != null);
		assertEquals(3, chapterList.getAdapter().getCount());
		assertEquals("Clown Anemonefish", rowText(chapterList, 0, R.id.txtFactName));

		FactOfWeekActivity pages = launch(clickRow(chapters, chapterList, 0));
		ViewPager pager = (ViewPager) pages.findViewById(R.id.dashboardpager);
		waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(3, pager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) ((ViewGroup) pages.findViewById(R.id.pageControl)).getChildAt(0);
		assertEquals(R.drawable.green_dot, dot(dots, 0));
		assertEquals("Clown Anemonefish", ((TextView) pages.findViewById(R.id.txtModuleName)).getText().toString());

		// Fact pages are told apart by their image URL tag, which pageWithImage rebuilds from the
		// file name.
		View first = pageWithImage(pager, "fact_clownfish1.png");
		assertTrue(text(first, R.id.txtTitle).startsWith("Clownfish live among"));
		assertEquals(200, responseCode((String) first.findViewById(R.id.helpmoduleimg).getTag()));
		first.performClick();
		assertEquals("http://localhost:8765/images/fact_clownfish1.png",
				ShadowDialog.getLatestDialog().findViewById(R.id.imageview).getTag());
		pager.setCurrentItem(2);
		// Idling the main looper runs the work queued by the page change before the third page is
		// searched.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// On the third page (position 2) the sc view is GONE.
		assertEquals(View.GONE, pageWithImage(pager, "fact_clownfish3.png").findViewById(R.id.sc).getVisibility());
	}

	@Test
	public void helpShowsDiverOrBusinessPages() {
		// Accounts from register("0") get the HELP title with 17 pages and dots; the register("1")
		// account below gets FAQ with 12.
		signIn(register("0"));
		HelpActivity diver = launchHelp();
		assertEquals("HELP", ((TextView) diver.findViewById(R.id.txtModuleTitle)).getText().toString());
		ViewPager pager = (ViewPager) diver.findViewById(R.id.dashboardpager);
		assertEquals(17, pager.getAdapter().getCount());
		assertEquals(17, ((ViewGroup) ((ViewGroup) diver.findViewById(R.id.pageControl)).getChildAt(0)).getChildCount());
		// Page children exist only once they are built, so the text lookup waits for them, while
		// the adapter count above is checked at once.
		waitUntil(() -> pager.getChildCount() > 0);
		assertEquals("Find dive shops", text(page(pager, R.id.txtTitle, "Search Location"), R.id.helpmoduletext).substring(0, 15));

		// The register("1") account reaches help through the FAQ entry of profile settings.
		signIn(register("1"));
		ProfileSettingActivity settings = launch(new Intent(RuntimeEnvironment.getApplication(), ProfileSettingActivity.class));
		settings.findViewById(R.id.txtFaq).performClick();
		HelpActivity business = launch(nextStarted(settings));
		assertEquals("FAQ", ((TextView) business.findViewById(R.id.txtModuleTitle)).getText().toString());
		ViewPager businessPager = (ViewPager) business.findViewById(R.id.dashboardpager);
		assertEquals(12, businessPager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) ((ViewGroup) business.findViewById(R.id.pageControl)).getChildAt(0);
		// Here the current page's dot uses pagedown and the others use pageup: after moving to
		// page 11, dot 11 is pagedown and dot 0 is pageup.
		assertEquals(R.drawable.pagedown, dot(dots, 0));
		businessPager.setCurrentItem(11);
		assertEquals(R.drawable.pagedown, dot(dots, 11));
		assertEquals(R.drawable.pageup, dot(dots, 0));
	}

	@Test
	public void invalidSessionLogsOut() {
		signIn(register("0"));
		server.store.endSession(SharedPreferenceUtil.getString("sessionId", ""));
		// With the session ended on the server, each of these four screens must start
		// UserActivity, finish and set the logout preference, as assertLoggedOut checks.
		assertLoggedOut(launch(new Intent(RuntimeEnvironment.getApplication(), DateList_Activity.class)));
		assertLoggedOut(launch(new Intent(RuntimeEnvironment.getApplication(), NewsFeed.class).putExtra("currDate", TODAY)));
		assertLoggedOut(launch(new Intent(RuntimeEnvironment.getApplication(),
				com.zaltedor.android.scubadive.photography.DateList_Activity.class)));
		assertLoggedOut(launch(new Intent(RuntimeEnvironment.getApplication(), Photography.class).putExtra("currDate", TODAY)));
		// The fact list shows the server's message and closes.
		FactOfWeekList books = launch(new Intent(RuntimeEnvironment.getApplication(), FactOfWeekList.class));
		assertEquals("Invalid Session.", toast());
		assertTrue(books.isFinishing());
	}

	@Test
	public void webLinkDialsTelLinksAndReloadsThePage() {
		// The web screen is started directly with a link and a title, with no sign-in.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebLInkActivity.class)
				.putExtra("bloglink", "https://www.example.org/news/cleanup").putExtra("module_title", "Dive News Daily");
		WebLInkActivity web = launch(intent);
		WebView view = (WebView) web.findViewById(R.id.webview);
		// Simulates a load error for a tel: address: the screen must start ACTION_DIAL with that
		// URI and keep the bloglink page as the last loaded URL.
		shadowOf(view).getWebViewClient().onReceivedError(view, -10, "unknown scheme", "tel:+15550123");
		Intent dial = nextStarted(web);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+15550123", dial.getData().toString());
		assertEquals("https://www.example.org/news/cleanup", shadowOf(view).getLastLoadedUrl());
		// Any other failing address (even one holding "tel") opens no dialer.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", "https://www.hotel.example/");
		assertNull(shadowOf(web).getNextStartedActivity());
	}

	@Test
	public void dateListsTakeTheirRepliesOnTheUiThread() {
		signIn(register("0"));
		// Pairs each date list class with the server table whose replies it reads.
		Object[][] screens = { { DateList_Activity.class, "news_dates" },
				{ com.zaltedor.android.scubadive.photography.DateList_Activity.class, "photo_dates" } };
		for (Object[] screen : screens) {
			Activity dates;
			// the reply is held back until the list shows the (empty) cache of a first visit
			synchronized (server.store.table((String) screen[1])) {
				dates = launch(new Intent(RuntimeEnvironment.getApplication(), (Class<?>) screen[0]));
			}
			ListView list = (ListView) dates.findViewById(R.id.datelist);
			// The four dates must show on the list itself once the table's lock is released.
			stepUntil(list, () -> list.getCount() == 4);
		}
	}

	@Test
	public void missingFieldsShowNothingOfAnotherArticleOrPhoto() {
		signIn(register("0"));
		// A day nine days back; the count of 2 below requires the two seeded articles to be its
		// only news.
		String day = LocalDate.now().minusDays(9).toString();
		// an article with a picture, then one without a picture whose texts are null
		Map<String, String> full = new HashMap<>(server.store.table("news").find("articleId", "A-1041"));
		// The copy drops the source row's id, and daysAgo moves it to that day.
		full.remove("id");
		full.put("daysAgo", "9");
		server.store.table("news").insert(full);
		// The bare article starts as a copy of the full one, so only the four texts and the
		// picture differ.
		Map<String, String> bare = new HashMap<>(full);
		for (String k : new String[] { "newsTitle", "newsText", "tweetName", "tweetText" })
			bare.put(k, null);
		bare.put("newsImage", "");
		server.store.table("news").insert(bare);
		NewsFeed feed = launch(new Intent(RuntimeEnvironment.getApplication(), NewsFeed.class).putExtra("currDate", day));
		ListView articles = (ListView) feed.findViewById(R.id.listview);
		waitUntil(() -> articles.getAdapter() != null && articles.getAdapter().getCount() == 2);
		// the second article in the first one's recycled row
		View row = articles.getAdapter().getView(1, articles.getAdapter().getView(0, null, articles), articles);
		for (int id : new int[] { R.id.article_tilte, R.id.article_content, R.id.tweeter_name, R.id.tweeter_text })
			assertEquals("", text(row, id));
		ImageView picture = (ImageView) row.findViewById(R.id.article_image);
		assertNull(picture.getTag());
		assertNull(picture.getDrawable());
		// WRAP_CONTENT, not the 180 that a pictured row gets.
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, picture.getLayoutParams().height);

		// a photo whose modifiedAt is empty shows NA as its date
		Map<String, String> photo = new HashMap<>(server.store.table("photos").find("image_name", "photo_turtle.jpg"));
		photo.remove("id");
		photo.put("daysAgo", "9");
		// An empty modifiedAt must show NA as the upload date.
		photo.put("modifiedAt", "");
		server.store.table("photos").insert(photo);
		Photography photos = launch(new Intent(RuntimeEnvironment.getApplication(), Photography.class).putExtra("currDate", day));
		ViewPager pager = (ViewPager) photos.findViewById(R.id.dashboardpager);
		waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals("NA", text(page(pager, "Green sea turtle"), R.id.name_c_upload_date));
	}

	private static void assertLoggedOut(Activity screen) {
		// A screen that meets an ended session must start UserActivity, finish itself and set the
		// logout preference.
		Intent next = nextStarted(screen);
		assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertTrue(SharedPreferenceUtil.getBoolean("logout", false));
	}

	/** HelpActivity as the top bar's help button starts it. */
	private static HelpActivity launchHelp() {
		return launch(new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class));
	}

	/** Taps the side menu's item of that name and returns the screen it starts. */
	private static Intent fromMenu(Activity screen, String name) {
		// R.id.list is the side menu; its adapter items are compared with the name through
		// String.equals.
		ListView menu = (ListView) screen.findViewById(R.id.list);
		ListAdapter adapter = menu.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(adapter.getItem(i)))
				return clickRow(screen, menu, i);
		}
		// Fails the test when no item matches, naming the missing one.
		throw new AssertionError("no menu item " + name);
	}

	private static Intent clickRow(Activity screen, ListView list, int position) {
		// A fresh row view is built for the click, and the position doubles as the row id; the
		// Intent the tap started is returned.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return nextStarted(screen);
	}

	private static String rowText(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int dot(ViewGroup dots, int i) {
		// Reads, through Robolectric's drawable shadow, the resource id that the dot's image was
		// created from, so that tests can compare it with R.drawable values.
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	private static View page(ViewPager pager, String commonName) {
		return page(pager, R.id.name_c_commonname, commonName);
	}

	/** The page built so far whose view id shows that text. */
	private static View page(ViewPager pager, int id, String text) {
		// Only the pager's current children are searched; the first match wins, and no match
		// raises an AssertionError.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text.equals(text(pager.getChildAt(i), id)))
				return pager.getChildAt(i);
		}
		throw new AssertionError("no page " + text);
	}

	private static View pageWithImage(ViewPager pager, String image) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			Object tag = pager.getChildAt(i).findViewById(R.id.helpmoduleimg).getTag();
			// Tags hold full URLs, so the file name is prefixed with the server's image path.
			if (("http://localhost:8765/images/" + image).equals(tag))
				return pager.getChildAt(i);
		}
		throw new AssertionError("no page " + image);
	}

	private static int cachedDates(String table) {
		// Counts the rows of a local date table; try-with-resources closes the cursor, and a
		// DbException fails the test.
		try (Cursor c = DatabaseUtil.getDatabaseInstance().rawQuery("SELECT allDates FROM " + table, null)) {
			return c.getCount();
		} catch (DbException e) {
			throw new AssertionError(e);
		}
	}

	private static int responseCode(String url) throws Exception {
		// Returns the HTTP status for the URL, which is 200 when the image is served; the
		// connection is disconnected even if reading the code throws.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			return c.getResponseCode();
		} finally {
			c.disconnect();
		}
	}
}
