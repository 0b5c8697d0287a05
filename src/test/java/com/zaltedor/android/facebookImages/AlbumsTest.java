/*
 * Drives the album screens against the stub backend. Albums saved on the server through a form
 * POST must list for their owner, a buddy or a business. Their photos open in a grid, and a tapped
 * photo opens full size. The Facebook import goes from the profile-and-pages list to a page's
 * albums and then to a photo grid, where ticks fill the shared static selection. That selection is
 * then saved under a new album name. The Facebook object and the selection are static, so each
 * test resets them first. Every row is built straight from the adapter, so rows off screen can be
 * read too.
 */
package com.zaltedor.android.facebookImages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.android.Facebook;
import com.zaltedor.android.diveflag.AppTestCase;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.scubadive.images.ImagesActivity;
import com.zaltedor.android.storage.SharedPreferenceUtil;

/** The stored albums of a user and a business, and the import from Facebook. */
public class AlbumsTest extends AppTestCase {

	/**
	 * The prefix every photo link is expected to start with. A photo's view carries its link as
	 * the view tag, and the tests compare those tags.
	 */
	private static final String IMAGES = "http://localhost:8765/images/";

	@Before
	public void signedOutOfFacebook() {
		// The Facebook object and the selection are statics that outlive a test.
		AlbumListFinal.fb = new Facebook("YOUR_FACEBOOK_APP_ID");
		// Emptying the shared list keeps ticks from an earlier test out of this test's assertions.
		AlbumListFinal.BigImagelinks.clear();
	}

	@Test
	public void myAlbumsListStoredAlbumsAndOpenTheirPhotos() {
		// The first diver's id is read right after sign-in, before a second diver signs in and
		// replaces it in the stored preferences.
		signIn(register("0"));
		String buddyId = SharedPreferenceUtil.getString("id", "");
		saveAlbum("Buddy wrecks", "fb_wreck1.jpg");
		// Signing in a second diver makes the launches below act for that diver, who owns only
		// "Reef trip".
		signIn(register("0"));
		saveAlbum("Reef trip", "fb_reef1.jpg", "fb_reef2.jpg");

		// MyProfileActivity starts it without extras
		User_fb_imagesActivity albums = launch(new Intent(RuntimeEnvironment.getApplication(), User_fb_imagesActivity.class));
		// A screen opened without a friendId shows the signed-in user's albums, so the buddy's
		// album must not be listed.
		ListView list = loaded(albums, R.id.lst_user_fb_images);
		assertEquals(1, list.getCount());
		assertEquals("Reef trip", text(row(list, 0), R.id.user_fb_image_album));
		// The cover of a saved album is its first picture.
		assertEquals(IMAGES + "fb_reef1.jpg", row(list, 0).findViewById(R.id.user_fb_image_imageview).getTag());

		tap(list, 0);
		user_server_fb_image_grid grid = launch(nextStarted(albums));
		GridView photos = (GridView) grid.findViewById(R.id.server_fb_grid);
		assertEquals(2, photos.getCount());
		// Tapping the second cell, with position and id both 1, should open a dialog that shows
		// that cell's photo and not the first one.
		photos.performItemClick(row(photos, 1), 1, 1);
		Dialog full = ShadowDialog.getLatestDialog();
		assertEquals(IMAGES + "fb_reef2.jpg", full.findViewById(R.id.imageview).getTag());

		// BuddiesProfileActivity passes the buddy's id
		User_fb_imagesActivity buddys = launch(new Intent(RuntimeEnvironment.getApplication(), User_fb_imagesActivity.class)
				.putExtra("friendId", buddyId));
		ListView buddyList = loaded(buddys, R.id.lst_user_fb_images);
		assertEquals(1, buddyList.getCount());
		assertEquals("Buddy wrecks", text(row(buddyList, 0), R.id.user_fb_image_album));
	}

	@Test
	public void businessAlbumsStartWithTheBusinessRow() {
		// Usertype "1" registers a business, so these albums belong to a business account.
		signIn(register("1"));
		saveAlbum("Shop dives", "fb_reef3.jpg");

		// the business side menu (ViewUtils) starts it without extras
		Business_Fb_Images_Activity albums = launch(new Intent(RuntimeEnvironment.getApplication(),
				Business_Fb_Images_Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		ListView list = loaded(albums, R.id.lst_user_fb_images);
		// Two rows are expected: a fixed "Business" row first, then the one saved album.
		assertEquals(2, list.getCount());
		ImageView logo = (ImageView) row(list, 0).findViewById(R.id.user_fb_image_imageview);
		assertEquals("Business", text(row(list, 0), R.id.user_fb_image_album));
		// The business row shows the app logo from a drawable resource. It carries no link tag,
		// unlike the album rows.
		assertEquals(R.drawable.app_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertNull(logo.getTag());
		assertEquals(IMAGES + "fb_reef3.jpg", row(list, 1).findViewById(R.id.user_fb_image_imageview).getTag());

		tap(list, 0);
		// The business row opens the business photo screen, while an album row opens the
		// saved-album grid.
		assertEquals(ImagesActivity.class.getName(), nextStarted(albums).getComponent().getClassName());
		tap(list, 1);
		assertEquals(Arrays.asList("fb_reef3.jpg"), imageNames(nextStarted(albums)));
	}

	@Test
	public void importFromFacebookSavesTheTickedPhotosAsANewAlbum() {
		signIn(register("0"));
		Fb_user_First_list pages = launch(signInToFacebook());
		ListView pageList = (ListView) pages.findViewById(R.id.fb_main_list);
		// Three rows are expected: the user's own profile and the pages, with the profile last.
		assertEquals(3, pageList.getCount());
		assertEquals("Blue Reef Divers", text(row(pageList, 0), R.id.txtFbPageName));
		assertEquals("Marina Costa", text(row(pageList, 2), R.id.txtFbPageName));

		tap(pageList, 0);
		Fb_main_album_Activity fbAlbums = launch(nextStarted(pages));
		// loaded waits for the adapter, since the album list is set only when the Graph reply has
		// reached the main looper.
		ListView albumList = loaded(fbAlbums, R.id.list_Fb_album);
		// the empty album in the middle has no cover and no longer drops the album after it
		assertEquals(Arrays.asList("Reef trip", "Night dives", "Wreck week"), texts(albumList, R.id.fb_album_text));
		// Covers use the small "_s" form of a picture. The imported link later uses the full-size
		// name without "_s".
		assertEquals(IMAGES + "fb_reef1_s.jpg", row(albumList, 0).findViewById(R.id.fb_album_image).getTag());
		assertNull(row(albumList, 1).findViewById(R.id.fb_album_image).getTag());
		assertEquals(IMAGES + "fb_wreck2_s.jpg", row(albumList, 2).findViewById(R.id.fb_album_image).getTag());

		tap(albumList, 0);
		Fb_Grid_activity grid = launch(nextStarted(fbAlbums));
		GridView cells = loaded(grid, R.id.fb_grid);
		assertEquals(3, cells.getCount());
		// The grid lays out its children only after the looper has run, so the test waits for at
		// least one cell before touching the checkboxes.
		waitUntil(() -> cells.getChildCount() > 0);
		assertEquals(IMAGES + "fb_reef1_s.jpg", cells.getChildAt(0).findViewById(R.id.fb_grid_child).getTag());
		cells.getChildAt(0).findViewById(R.id.itemCheckBox).performClick();
		cells.getChildAt(2).findViewById(R.id.itemCheckBox).performClick();
		// Ticking cells 0 and 2 adds their full-size links in tick order. The "_s" is dropped
		// here: fb_reef1_s.jpg shows in the cell, but fb_reef1.jpg goes into the selection.
		assertEquals(Arrays.asList(IMAGES + "fb_reef1.jpg", IMAGES + "fb_reef3.jpg"), AlbumListFinal.BigImagelinks);

		// Back on each screen starts the previous one anew, so the test relaunches from each
		// started intent.
		click(grid, R.id.btnBack);
		Fb_main_album_Activity back = launch(nextStarted(grid));
		click(back, R.id.btnBack);
		Fb_user_First_list list = launch(nextStarted(back));
		click(list, R.id.btnAdd);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.findViewById(R.id.editTextDialogUserInput)).setText("From Facebook");
		// Confirming the album name sends the ticked links to the server. The toast is the
		// server's reply text.
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "Image uploading start.".equals(ShadowToast.getTextOfLatestToast()));
		// After the upload starts, the selection is expected to be empty, so a later import starts
		// from nothing.
		assertTrue(AlbumListFinal.BigImagelinks.isEmpty());

		click(list, R.id.btnBack);
		User_fb_imagesActivity mine = launch(nextStarted(list));
		ListView myAlbums = loaded(mine, R.id.lst_user_fb_images);
		// This new diver has no other albums, so the imported album must be the only row.
		assertEquals(Arrays.asList("From Facebook"), texts(myAlbums, R.id.user_fb_image_album));
		assertEquals(IMAGES + "fb_reef1.jpg", row(myAlbums, 0).findViewById(R.id.user_fb_image_imageview).getTag());
		tap(myAlbums, 0);
		// The saved album holds the two ticked photos in tick order.
		assertEquals(Arrays.asList("fb_reef1.jpg", "fb_reef3.jpg"), imageNames(nextStarted(mine)));
	}

	@Test
	public void coversAndTicksFollowTheirPhotos() {
		// an album whose cover photo is gone: the Graph answers the cover with an error
		LinkedHashMap<String, String> broken = new LinkedHashMap<>();
		broken.put("owner", "100004000000001");
		broken.put("name", unique("Old cover "));
		broken.put("type", "normal");
		broken.put("cover_photo", "400004999999999");
		server.store.table("fb_albums").insert(broken);

		signIn(register("0"));
		Fb_user_First_list pages = launch(signInToFacebook());
		// Row 2 is the user's own profile, which lists the owner's albums, including the one added
		// above.
		tap((ListView) pages.findViewById(R.id.fb_main_list), 2);
		Fb_main_album_Activity own = launch(nextStarted(pages));
		ListView ownAlbums = loaded(own, R.id.list_Fb_album);
		// The added album is expected to be the last row, so its index is the row count minus one.
		int last = ownAlbums.getCount() - 1;
		assertEquals(broken.get("name"), text(row(ownAlbums, last), R.id.fb_album_text));
		// A cover the Graph answers with an error leaves the row without a link tag. The other
		// rows still get their covers.
		assertNull(row(ownAlbums, last).findViewById(R.id.fb_album_image).getTag());
		assertEquals(IMAGES + "fb_profile1_s.jpg", row(ownAlbums, 0).findViewById(R.id.fb_album_image).getTag());

		click(own, R.id.btnBack);
		pages = launch(nextStarted(own));
		tap((ListView) pages.findViewById(R.id.fb_main_list), 1);
		Fb_main_album_Activity club = launch(nextStarted(pages));
		tap(loaded(club, R.id.list_Fb_album), 0);
		Fb_Grid_activity grid = launch(nextStarted(club));
		GridView cells = loaded(grid, R.id.fb_grid);
		// The first page's first album holds 15 photos. The assertion below needs some of them to
		// have no drawn cell.
		assertEquals(15, cells.getCount());
		waitUntil(() -> cells.getChildCount() > 0);
		assertTrue("some photos are off screen", cells.getChildCount() < 15);

		// "check all" reaches the photos off screen too, and unchecking drops them all
		click(grid, R.id.btnfbCkeck);
		// "Check all" works on the adapter's data, not on the drawn cells, so all 15 links are
		// selected, including fb_macro15, which has no cell.
		assertEquals(15, AlbumListFinal.BigImagelinks.size());
		assertTrue(AlbumListFinal.BigImagelinks.contains(IMAGES + "fb_macro15.jpg"));
		click(grid, R.id.btnfbCkeck);
		assertTrue(AlbumListFinal.BigImagelinks.isEmpty());

		// a cell scrolled into view again shows, and ticks, the photo of its new position
		View cell = cells.getAdapter().getView(0, null, cells);
		cell = cells.getAdapter().getView(12, cell, cells);
		// Position 12 is the thirteenth photo, hence fb_macro13. The reused cell must show that
		// photo and not the one it was built for.
		assertEquals(IMAGES + "fb_macro13_s.jpg", cell.findViewById(R.id.fb_grid_child).getTag());
		CheckBox tick = (CheckBox) cell.findViewById(R.id.itemCheckBox);
		// The checkbox must reflect position 12's state, which is unticked after "uncheck all",
		// even though the cell was built for another position.
		assertFalse(tick.isChecked());
		tick.performClick();
		// Ticking the reused cell must add the link of its new position and nothing else.
		assertEquals(Arrays.asList(IMAGES + "fb_macro13.jpg"), AlbumListFinal.BigImagelinks);
	}

	@Test
	public void aSecondTapOnAddWhileTheFetchRunsIsIgnored() {
		signIn(register("1"));
		// first signed out of Facebook (the fetch starts once signed in), then signed in
		for (Class<?> screen : Arrays.asList(User_fb_imagesActivity.class, Business_Fb_Images_Activity.class)) {
			android.app.Activity albums = launch(new Intent(RuntimeEnvironment.getApplication(), screen));
			click(albums, R.id.btnAdd);
			// click does not run the looper, so both taps happen before any reply to the first one
			// arrives.
			click(albums, R.id.btnAdd);
			Fb_user_First_list pages = launch(nextStarted(albums));
			// The pages list opens with its usual three rows, so the second tap changed nothing
			// that this list shows.
			assertEquals(3, ((ListView) pages.findViewById(R.id.fb_main_list)).getCount());
		}
	}

	/** Signs in through "+" on My albums and returns the intent of the profile-and-pages list. */
	private static Intent signInToFacebook() {
		User_fb_imagesActivity albums = launch(new Intent(RuntimeEnvironment.getApplication(), User_fb_imagesActivity.class));
		click(albums, R.id.btnAdd);
		Intent next = nextStarted(albums);
		assertEquals(Fb_user_First_list.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Sends /saveFacebookPic for the signed-in user as the import does (links without "http://l"). */
	private static void saveAlbum(String name, String... pictures) {
		// The session id is sent along with the user id, so the POST acts for whoever signed in
		// last.
		List<String> form = new ArrayList<>(Arrays.asList("userId", SharedPreferenceUtil.getString("id", ""), "sessionId",
				SharedPreferenceUtil.getString("sessionId", ""), "albumName", name, "totalPic", String.valueOf(pictures.length)));
		for (int i = 0; i < pictures.length; i++) {
			// Picture keys are numbered from 1 (picurl1, picurl2, …), to match the totalPic count.
			form.add("picurl" + (i + 1));
			// substring(8) cuts the first eight characters from each full link before it is sent.
			form.add((IMAGES + pictures[i]).substring(8));
		}
		// The reply body must carry the same text the app's import shows as a toast.
		assertTrue(post("/saveFacebookPic", form.toArray(new String[0])).contains("Image uploading start."));
	}

	@SuppressWarnings("unchecked")
	private static <T extends AdapterView<?>> T loaded(android.app.Activity activity, int id) {
		T view = (T) activity.findViewById(id);
		// The adapter is set only when the screen's request has been answered, so it being
		// non-null marks the list as loaded.
		waitUntil(() -> view.getAdapter() != null);
		return view;
	}

	private static View row(AdapterView<?> list, int position) {
		// Building the row with no convertView gives a fresh view for any position, whether or not
		// the list has drawn it.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(AdapterView<?> list, int position) {
		// The position doubles as the id, so a listener that reads either one sees the same value.
		list.performItemClick(row(list, position), position, position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> texts(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<>();
		// Every adapter row is read, not just the drawn children, so the result does not depend on
		// the list's height.
		for (int i = 0; i < list.getCount(); i++)
			out.add(text(row(list, i), id));
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<String> imageNames(Intent grid) {
		assertEquals(user_server_fb_image_grid.class.getName(), grid.getComponent().getClassName());
		List<String> out = new ArrayList<>();
		// The grid intent's "album" extra is a serialized list of maps, and each map names its
		// photo under "imageName".
		for (HashMap<String, String> photo : (ArrayList<HashMap<String, String>>) grid.getSerializableExtra("album"))
			out.add(photo.get("imageName"));
		return out;
	}
}
