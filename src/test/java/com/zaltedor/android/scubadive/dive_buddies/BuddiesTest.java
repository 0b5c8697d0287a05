/*
 * Robolectric tests that drive the dive-buddy, search, pending-request, chat, inbox and
 * business-subscriber screens against the in-process server whose tables the tests read and seed
 * through server.store. Each test registers fresh users, often makes them buddies or posts
 * messages through the server as if from other devices, signs one user in and opens screens from
 * an Intent as the menu would. Screens load their data asynchronously, so every check on a list,
 * title or toast waits through waitUntil or stepUntil from AppTestCase. Started activities are
 * only recorded, so each test reads the next started Intent, checks its extras and launches it
 * itself to go one screen further.
 */
package com.zaltedor.android.scubadive.dive_buddies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.urbanairship.push.PushManager;
import com.zaltedor.android.diveflag.AppTestCase;
import com.zaltedor.android.diveflag.R;
import com.zaltedor.android.facebookImages.User_fb_imagesActivity;
import com.zaltedor.android.scubadive.inbox.InboxActivity;
import com.zaltedor.android.scubadive.send_message.SendmessageActivity;

/** Dive buddies, chat, inbox and a business's message to its subscribers. */
public class BuddiesTest extends AppTestCase {

	/** A 1x1 PNG, sent as a profile picture. */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	@Test
	public void buddyListShowsStateAndPhotosOpensProfileAndRemoves() {
		// The online diver is registered with the image field, so its row has a photo to load; the
		// two others come from AppTestCase.register with the same argument the diver form sends as
		// usertype.
		String me = register("0"), online = diver("image", PNG), offline = register("0");
		befriend(me, online);
		befriend(me, offline);
		// the buddy went offline (the profile settings' login status, another screen's job)
		server.store.table("users").find("username", offline).put("status", "0");
		signIn(me);
		DiveBudiesListActivity list = fromMenu(DiveBudiesListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listviewdivebuddies);
		// The adapter is set only after the server's reply arrives, so the test waits for it and
		// for both buddies before reading any row.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals("BUDDIES LIST (2)", title(list));
		View first = row(lv, 0), second = row(lv, 1);
		assertEquals(online, text(first, R.id.txtusername));
		assertEquals("Ann " + online, text(first, R.id.txtUser));
		// Status icons are compared by drawable constant state through shows, since the row sets
		// them as backgrounds rather than as image content.
		assertTrue(shows(first.findViewById(R.id.img_status), R.drawable.online_indicator_patch));
		assertTrue(shows(second.findViewById(R.id.img_status), R.drawable.offline_indicator_patch));
		ImageView photo = first.findViewById(R.id.img_divebuddies);
		// A 1x1 bitmap proves the picture sent at registration came back from the server and was
		// decoded, not just a placeholder drawable.
		waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 1);

		// The click goes to the row's inner layout, which owns the listener that starts the
		// profile.
		first.findViewById(R.id.ll).performClick();
		Intent open = nextStarted(list);
		assertEquals(id(online), open.getStringExtra("friendId"));
		// The recorded Intent is launched by hand, which makes its friendId extra the only thing
		// the profile has to load from.
		BuddiesProfileActivity profile = launch(open);
		waitUntil(() -> online.equals(text(profile.getWindow().getDecorView(), R.id.txtusername)));
		assertEquals("Online", text(profile.getWindow().getDecorView(), R.id.txtstatus));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btnmsg).getVisibility());
		click(profile, R.id.btnFbAlbum);
		Intent albums = nextStarted(profile);
		assertEquals(User_fb_imagesActivity.class.getName(), albums.getComponent().getClassName());
		assertEquals(id(online), albums.getStringExtra("friendId"));

		click(profile, R.id.minus);
		// Removal asks for confirmation first, so nothing changes on the server until the dialog's
		// positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitToast("Ann " + online + " has been removed from your buddies list.");
		// After removing, the profile starts a fresh buddy list, which must now hold only the
		// offline buddy.
		DiveBudiesListActivity after = launch(nextStarted(profile));
		// No buddies row is left with the removed diver as userId, so the link is gone from the
		// server too.
		assertTrue(server.store.table("buddies").where(r -> r.get("userId").equals(id(online))).isEmpty());
		ListView left = (ListView) after.findViewById(R.id.listviewdivebuddies);
		waitUntil(() -> left.getAdapter() != null && left.getAdapter().getCount() == 1);
		assertEquals(offline, text(row(left, 0), R.id.txtusername));
	}

	@Test
	public void searchDiversAndSendBuddyRequest() {
		String me = register("0"), other = diver("country", "Australia", "city", "Cairns");
		signIn(me);
		DiveBudiesListActivity list = fromMenu(DiveBudiesListActivity.class);
		click(list, R.id.btnSearch);
		SearchBuddiesActivity search = launch(nextStarted(list));
		Spinner countries = (Spinner) search.findViewById(R.id.edt_country_search);
		Spinner cities = (Spinner) search.findViewById(R.id.edt_city_search);
		// Submit reads the country and certification spinners, so both adapters must have arrived
		// before the first click.
		waitUntil(() -> countries.getAdapter() != null
				&& ((Spinner) search.findViewById(R.id.edt_levelofcertification_search)).getAdapter() != null);
		type(search, R.id.edt_username_search, other);
		// A username alone is one criterion, below the two required, so only the toast appears and
		// no activity starts.
		click(search, R.id.btnsubmit_search);
		assertEquals("Please enter at least 2 Search Criteria.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		// the first country of the list loads its cities
		countries.setSelection(1);
		// Index 1 is the first real country, and a count above 1 means index 1 of the cities
		// adapter is a real city as well.
		waitUntil(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 1);
		cities.setSelection(1);
		click(search, R.id.btnsubmit_search);
		Intent first = nextStarted(search);
		// The search screen passes each criterion under an extra ending in 1, which the buddy list
		// reads back as its query.
		assertEquals(other, first.getStringExtra("edtusername1"));
		assertEquals("Australia", first.getStringExtra("edtcountry1"));
		assertEquals("Cairns", first.getStringExtra("edtcity1"));
		// a criterion cleared after a submit is not sent again
		type(search, R.id.edt_username_search, "");
		type(search, R.id.edt_lastname_search, other);
		click(search, R.id.btnsubmit_search);
		Intent query = nextStarted(search);
		// A criterion left empty travels as "-1", so the cleared username is not sent again while
		// the new last name is.
		assertEquals("-1", query.getStringExtra("edtusername1"));
		assertEquals(other, query.getStringExtra("edtlastname1"));

		// another country, submitted before its cities arrive, sends none of the old ones
		cities.setSelection(1);
		countries.setSelection(2);
		// Switching country empties the city adapter before the new cities arrive; the test stops
		// in that window and submits.
		stepUntil(null, () -> cities.getAdapter().getCount() == 0);
		click(search, R.id.btnsubmit_search);
		Intent moved = nextStarted(search);
		assertEquals("Bahamas", moved.getStringExtra("edtcountry1"));
		assertEquals("-1", moved.getStringExtra("edtcity1"));

		// The second query, by last name only, is launched to check it finds exactly the one
		// diver.
		DiveBudiesListActivity found = launch(query);
		ListView lv = (ListView) found.findViewById(R.id.listviewdivebuddies);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		row(lv, 0).performClick();
		Intent open = nextStarted(found);
		// search "1" marks a profile opened from search results, which hides the message button
		// because the two are not buddies yet.
		assertEquals("1", open.getStringExtra("search"));
		BuddiesProfileActivity profile = launch(open);
		assertEquals(View.GONE, profile.findViewById(R.id.btnmsg).getVisibility());
		click(profile, R.id.btnAdd);
		awaitToast("Buddy request sent to Ann " + other + ".");
		// Exactly one pending row, status "0", links the sender to the diver after the first
		// request.
		List<LinkedHashMap<String, String>> rows = server.store.table("buddies")
				.where(r -> r.get("userId").equals(id(me)) && r.get("friendId").equals(id(other)));
		assertEquals(1, rows.size());
		assertEquals("0", rows.get(0).get("status"));
		// A second request must not add a row; the server's answer becomes the already-sent toast.
		click(profile, R.id.btnAdd);
		awaitToast("You have already sent Ann " + other + " a buddy request.");
	}

	@Test
	public void pendingRequestsAcceptAndReject() throws JSONException {
		String me = register("0"), asker = register("0"), other = register("0");
		// Both requests go straight to the server under the senders' own sessions, so the
		// signed-in user only sees them arrive.
		post("/sendFriendsRequest", "userId", id(asker), "sessionId", session(asker), "friendId", id(me));
		post("/sendFriendsRequest", "userId", id(other), "sessionId", session(other), "friendId", id(me));
		signIn(me);
		DiveBudiesListActivity list = fromMenu(DiveBudiesListActivity.class);
		click(list, R.id.btnBuddes);
		PendingBuddiesListActivity pending = launch(nextStarted(list));
		ListView lv = (ListView) pending.findViewById(R.id.lisetview_divebuddies);
		waitUntil(() -> "PENDING BUDDIES LIST (2)".equals(title(pending)));
		row(lv, 0).performClick();
		Intent open = nextStarted(pending);
		// search "3" marks a profile opened from the pending list.
		assertEquals("3", open.getStringExtra("search"));
		assertEquals(id(asker), open.getStringExtra("friendId"));

		// Accepting is done through the row's own button, without opening the profile.
		row(lv, 0).findViewById(R.id.btnaccept).performClick();
		// the reload's rows reach the list on the UI thread
		stepUntil(lv, () -> "PENDING BUDDIES LIST (1)".equals(title(pending)));
		// Once the accepted request has gone, the only row left must be the other sender, shown by
		// email.
		assertEquals(other + "@example.com", text(row(lv, 0), R.id.txtEmail));
		row(lv, 0).findViewById(R.id.btnReject).performClick();
		// Rejecting the last request empties the list, which shows the no-buddies text instead of
		// rows.
		awaitToast("No outstanding requests.");
		TextView empty = (TextView) pending.findViewById(R.id.textview_divebuddies);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertTrue(empty.getText().toString().startsWith("You have no dive buddies yet."));
		// Rejecting deletes the request row on the server rather than keeping it with another
		// status.
		assertTrue(server.store.table("buddies").where(r -> r.get("userId").equals(id(other))).isEmpty());

		DiveBudiesListActivity mine = fromMenu(DiveBudiesListActivity.class);
		ListView buddies = (ListView) mine.findViewById(R.id.listviewdivebuddies);
		waitUntil(() -> buddies.getAdapter() != null && buddies.getAdapter().getCount() == 1);
		assertEquals(asker, text(row(buddies, 0), R.id.txtusername));
		// The accepted request is checked from the sender's side too: the server lists the
		// signed-in user as the sender's one friend.
		JSONArray theirs = new JSONObject(post("/getFriendsList", "userId", id(asker), "sessionId", session(asker)))
				.getJSONArray("message");
		assertEquals(1, theirs.length());
		assertEquals(id(me), theirs.getJSONObject(0).getString("friend_id"));
	}

	@Test
	public void chatSendsMessageAndListsItAtOnce() {
		String me = register("0"), buddy = register("0");
		befriend(me, buddy);
		signIn(me);
		MessageActivity chat = chatWith(buddy);
		click(chat, R.id.btnSend);
		// An empty message is refused before any request is made.
		assertEquals("Please Enter Message", ShadowToast.getTextOfLatestToast());
		ListView lv = (ListView) chat.findViewById(R.id.listview);
		waitUntil(() -> lv.getAdapter() != null);
		type(chat, R.id.edtMsg, "Meet at the reef at nine?");
		click(chat, R.id.btnSend);
		// listed at once, marked as not yet sent
		assertEquals(1, lv.getAdapter().getCount());
		// received "1" with the image visible is the not-yet-sent state; both flip once the server
		// confirms.
		assertEquals("1", item(lv, 0).get("received"));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.img).getVisibility());
		awaitToast("Message sent to Ann " + buddy + ".");
		waitUntil(() -> "0".equals(item(lv, 0).get("received")));
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.img).getVisibility());
		// The sent message is also stored on the device, keyed by the buddy's id, and on the
		// server.
		assertEquals("Meet at the reef at nine?", MessageDao.GETMESSAGES(id(buddy)).get(0).get("message"));
		assertNotNull(server.store.table("messages").find("message", "Meet at the reef at nine?"));
	}

	@Test
	public void receivedPushIsStoredRefreshesTheOpenChatAndOpensIt() {
		String me = register("0"), buddy = register("0");
		befriend(me, buddy);
		String sid = session(buddy);
		// The message is posted as the buddy from another session, so it exists on the server
		// before any push arrives.
		post("/sendMessageToFriend", "userId", id(buddy), "sessionId", sid, "friendId", id(me), "message", "Bring a torch");
		signIn(me);
		Map<String, String> push = pushFor(me);
		PushManager.shared().deliverPush("Ann " + buddy + ": Bring a torch", push);
		// Delivering the push alone stores the message on the device, with no screen open.
		waitUntil(() -> MessageDao.GETMESSAGES(id(buddy)).size() == 1);

		PushManager.shared().openNotification(push);
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the Intent it found, since a captured local
		// must be effectively final.
		waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Intent open = started[0];
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(id(buddy), open.getStringExtra("friendId"));
		MessageActivity chat = launch(open);
		assertEquals("Ann " + buddy, title(chat));
		ListView lv = (ListView) chat.findViewById(R.id.listview);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals("Bring a torch", item(lv, 0).get("message"));

		// A second push while this chat is open must refresh its list without relaunching the
		// activity.
		post("/sendMessageToFriend", "userId", id(buddy), "sessionId", sid, "friendId", id(me), "message", "And a knife");
		PushManager.shared().deliverPush("Ann " + buddy + ": And a knife", pushFor(me));
		waitUntil(() -> lv.getAdapter().getCount() == 2);
		assertEquals("And a knife", item(lv, 1).get("message"));
	}

	@Test
	public void inboxListsConversationsOpensOneAndDeletesOnlyThatOne() {
		// The shop is registered with "1" as business users are in the subscriber test, and
		// messages the diver without being a buddy.
		String me = register("0"), buddy = register("0"), shop = register("1");
		befriend(me, buddy);
		post("/sendMessageToFriend", "userId", id(shop), "sessionId", session(shop), "friendId", id(me), "message",
				"Night dive on Friday");
		signIn(me);
		// The push stores the shop's message on the device, so the inbox has two conversations to
		// list.
		PushManager.shared().deliverPush("Night dive on Friday", pushFor(me));
		MessageActivity chat = chatWith(buddy);
		type(chat, R.id.edtMsg, "Are you coming?");
		click(chat, R.id.btnSend);
		awaitToast("Message sent to Ann " + buddy + ".");

		InboxActivity inbox = fromMenu(InboxActivity.class);
		ListView lv = (ListView) inbox.findViewById(R.id.listviewdivebuddies);
		// Counted without waiting: the inbox builds its rows from the messages stored on the
		// device when it is launched.
		assertEquals(2, lv.getAdapter().getCount());
		// The order of the two conversations is not fixed, so the buddy's row index is looked up
		// by its name.
		int mine = ("Ann " + buddy).equals(text(row(lv, 0), R.id.txtUsername)) ? 0 : 1;
		assertEquals("Ann " + buddy, text(row(lv, mine), R.id.txtUsername));
		assertEquals("Are you coming?", text(row(lv, mine), R.id.txtmessage));
		row(lv, mine).performClick();
		Intent open = nextStarted(inbox);
		assertEquals(id(buddy), open.getStringExtra("friendId"));
		assertEquals("Ann " + buddy, open.getStringExtra("friendname"));

		// deleting my own conversation leaves the shop's
		row(lv, mine).performLongClick();
		// Deleting needs the long-press dialog confirmed, like removing a buddy.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitToast("Message Delete succefully...");
		assertEquals(1, lv.getAdapter().getCount());
		// The remaining item's conversion key holds the shop's id, and on the device only the
		// buddy's messages were deleted.
		assertEquals(id(shop), item(lv, 0).get("conversion"));
		assertEquals(0, MessageDao.GETMESSAGES(id(buddy)).size());
		assertEquals(1, MessageDao.GETMESSAGES(id(shop)).size());
	}

	@Test
	public void businessListsItsSubscribersAndOpensAChat() {
		String shop = register("1"), diver = register("0");
		// the shop's listing (business screens) with an id unlike the owner's user id, and the
		// diver's vote for it (the shop page's subscribe button)
		Map<String, String> listing = new HashMap<>();
		// Offsetting the listing's id by 1000 keeps it from equalling the owner's user id, so a
		// lookup that confused the two would find nothing.
		listing.put("id", String.valueOf(Long.parseLong(id(shop)) + 1000));
		listing.put("userId", id(shop));
		listing.put("business_name", "Blue Reef");
		// The id is read back from the inserted row, so the subscription points at whatever id the
		// store kept.
		String businessId = server.store.table("businesses").insert(listing).get("id");
		Map<String, String> vote = new HashMap<>();
		vote.put("business_id", businessId);
		vote.put("userId", id(diver));
		server.store.table("subscriptions").insert(vote);
		signIn(shop);
		SendmessageActivity send = fromMenu(SendmessageActivity.class);
		ListView lv = (ListView) send.findViewById(R.id.listvew);
		// The title carries the subscriber count, so it shows when the one subscription has been
		// loaded.
		waitUntil(() -> "Friend List(1)".equals(title(send)));
		assertEquals("Ann " + diver, text(row(lv, 0), R.id.txtUser));
		row(lv, 0).performClick();
		Intent open = nextStarted(send);
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(id(diver), open.getStringExtra("friendId"));
		assertEquals("Ann " + diver, open.getStringExtra("friendname"));
	}

	@Test
	public void offlineInvalidSessionAndEmptyReplies() {
		// opened offline, the buddy list tells so instead of crashing
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network reads as offline; the finally block restores it so later steps
		// reach the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			DiveBudiesListActivity offline = fromMenu(DiveBudiesListActivity.class);
			awaitToast(offline.getString(R.string.internet_not_available));
			assertNotNull(offline.findViewById(R.id.listviewdivebuddies));
		} finally {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
		// not signed in: the server's message
		fromMenu(DiveBudiesListActivity.class);
		// The previous sign-in is cleared by now, so the server rejects the session and its
		// message is shown as a toast.
		awaitToast("Invalid Session.");

		String me = register("0");
		signIn(me);
		DiveBudiesListActivity none = fromMenu(DiveBudiesListActivity.class);
		TextView empty = (TextView) none.findViewById(R.id.textview_divebuddies);
		waitUntil(() -> empty.getText().toString().startsWith("You have no dive buddies yet."));
		// With no buddies the list is hidden and the explanatory text takes its place.
		assertEquals(View.GONE, none.findViewById(R.id.listviewdivebuddies).getVisibility());

		Intent query = new Intent(RuntimeEnvironment.getApplication(), DiveBudiesListActivity.class);
		// Every criterion is "-1" except a unique last name, so the search is valid but matches
		// nobody.
		for (String k : new String[] { "edtage1", "edtcity1", "edtcountry1", "edtemail1", "edtfirstname1",
				"edtusername1", "spnlevel", "lat", "long" })
			query.putExtra(k, "-1");
		query.putExtra("edtlastname1", unique("nobody"));
		query.putExtra("spngenderpostion", "1");
		query.putExtra("search", "1");
		query.putExtra("searchbuddies", true);
		DiveBudiesListActivity noMatch = launch(query);
		awaitToast("No divers match your search.");
		// With no match the list toasts and finishes instead of showing an empty screen.
		assertTrue(noMatch.isFinishing());
	}

	// ---- helpers

	private static <T extends Activity> T fromMenu(Class<T> screen) {
		// CLEAR_TOP is set as menu navigation sets it, and the screen is launched at once rather
		// than recorded.
		return launch(new Intent(RuntimeEnvironment.getApplication(), screen).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/** The chat with a buddy, opened as a person does: buddy list, profile, message button. */
	private static MessageActivity chatWith(String buddy) {
		// Expects the signed-in user to have exactly one buddy, whose row is the one clicked.
		DiveBudiesListActivity list = fromMenu(DiveBudiesListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listviewdivebuddies);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		row(lv, 0).performClick();
		BuddiesProfileActivity profile = launch(nextStarted(list));
		click(profile, R.id.btnmsg);
		Intent chat = nextStarted(profile);
		assertEquals(id(buddy), chat.getStringExtra("friendId"));
		return launch(chat);
	}

	/** Registers a diver with more fields than AppTestCase.register sends. */
	private static String diver(String... fields) {
		// The name doubles as last name, which is why screens show divers as "Ann" plus their
		// username.
		String name = unique("diver");
		String[] form = { "username", name, "email", name + "@example.com", "password", "secret1", "usertype", "0",
				"firstname", "Ann", "lastname", name };
		// The extra fields are appended after the default form as further name-value pairs, so
		// callers must pass an even count.
		String[] all = new String[form.length + fields.length];
		System.arraycopy(form, 0, all, 0, form.length);
		System.arraycopy(fields, 0, all, form.length, fields.length);
		post("/registration", all);
		return name;
	}

	private static String id(String username) {
		// Users are looked up by username in the server's table, which relies on each helper-made
		// name being unique.
		return server.store.table("users").find("username", username).get("id");
	}

	/** A session of the user on another device. */
	private static String session(String username) {
		// Logs in with password secret1 from another device and returns that new session id; a
		// malformed reply fails the test as an AssertionError, so callers need no throws clause.
		try {
			return new JSONObject(post("/login", "username", username, "password", "secret1"))
					.getJSONObject("message").getString("sessionId");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** b asks a to be buddies and a accepts, both on other devices. */
	private static void befriend(String a, String b) {
		// b sends the request and a accepts, each under a fresh session of its own.
		post("/sendFriendsRequest", "userId", id(b), "sessionId", session(b), "friendId", id(a));
		post("/acceptFriendRequest", "userId", id(a), "sessionId", session(a), "friendId", id(b));
	}

	/** What the push service delivers for the latest message the server keeps for the user. */
	private static Map<String, String> pushFor(String username) {
		// Takes the last messages row addressed to the user, so it must be called right after
		// posting that message; with none, get throws.
		List<LinkedHashMap<String, String>> l = server.store.table("messages")
				.where(r -> r.get("friendId").equals(id(username)));
		Map<String, String> push = new HashMap<>(l.get(l.size() - 1));
		// The store's id column is dropped, so the push carries only the message's other columns.
		push.remove("id");
		return push;
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a new row on every call, so a row fetched
		// earlier does not update and must be fetched again.
		return list.getAdapter().getView(position, null, list);
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, String> item(ListView list, int position) {
		// The cast assumes the screen's adapter holds HashMap items with string values.
		return (HashMap<String, String>) list.getAdapter().getItem(position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String title(Activity activity) {
		// Every screen shows its title in the txtModuleName view of its window, which the tests
		// use to read counts.
		return text(activity.getWindow().getDecorView(), R.id.txtModuleName);
	}

	private static boolean shows(View view, int drawable) {
		// Two drawables loaded from one resource share a constant state, so equal states mean the
		// view shows that resource.
		return view.getBackground().getConstantState()
				.equals(view.getContext().getDrawable(drawable).getConstantState());
	}

	private static void awaitToast(String text) {
		// Only the latest toast is checked, so an older toast with the same text would also
		// satisfy the wait.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
