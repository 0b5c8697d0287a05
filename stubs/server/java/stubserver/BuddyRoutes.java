// Stand-in for the app's backend (part of the small replacement server in stubs/server):
// the buddy endpoints /getFriendsList, /removeFriend, /searchFriends, /sendFriendsRequest,
// /getFriendsPendingList, /acceptFriendRequest, /rejectFriendRequest, /sendMessageToFriend,
// /getAllSubscribers.
package stubserver;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Table "buddies": one row per pair, userId (who asked), friendId (who was asked), status "0"
 * pending or "1" accepted. Table "messages": one row per chat message, holding the push payload
 * the app's receiver takes (IntentReceiver, MessageDao.addMessag): userId (sender), message, Date
 * (yyyy-MM-dd'T'HH:mm:ssZ), friendId (recipient), friendname and profile_image (the sender's),
 * recived ("0") and conversion (the sender's id, the recipient's conversation key). The server
 * cannot reach a device; the push service delivers these rows. Table "subscriptions" (business_id,
 * userId) is written by /subscribe.
 */
final class BuddyRoutes {

	/** The keys of a user in a /searchFriends row (DiveBudiesListActivity:290-309). */
	private static final String[] SEARCH_KEYS = { "firstname", "lastname", "email", "status", "profile_image",
			"firstactivitydate", "experiencelevel", "usertype", "dob", "gender", "username" };

	/** The keys of a requester in a /getFriendsPendingList row (PendingBuddiesListActivity:126-155). */
	private static final String[] PENDING_KEYS = { "firstname", "lastname", "verified", "email", "username",
			"password", "profile_image", "dob", "gender", "city", "country", "firstactivitydate", "experiencelevel",
			"activitypreference", "wanttoreceiveemail", "usertype", "licensenumber", "status" };

	/** How far (km) from the searcher's position /searchFriends looks when it sends lat and long. */
	private static final double NEAR_KM = 100;

	private BuddyRoutes() {
	}

	static void register(StubServer s) {
		Table users = s.store.table("users");
		Table buddies = s.store.table("buddies");
		Table messages = s.store.table("messages");

		// DiveBudiesListActivity:134-146 and logbook/FriendsListActivity (userId, sessionId).
		// Read at DiveBudiesListActivity:186-276: status 1 + list, 0 the "no buddies" view,
		// else message toasted.
		s.route("/getFriendsList", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", -1, "message", StubServer.INVALID_SESSION);
			List<Object> list = new ArrayList<>();
			for (Map<String, String> b : buddies.where(r -> "1".equals(r.get("status")) && involves(r, me.get("id")))) {
				Map<String, String> u = users.find("id", other(b, me.get("id")));
				if (u == null)
					continue;
				Map<String, Object> e = StubServer.map("friend_id", u.get("id"), "user_id", u.get("id"));
				for (String k : SEARCH_KEYS)
					e.put(k, cell(u, k));
				e.put("experiencelevel", levelName(s.store, cell(u, "experiencelevel")));
				e.put("aboutme", cell(u, "aboutme"));
				list.add(e);
			}
			if (list.isEmpty())
				return StubServer.map("status", 0, "message", "You have no dive buddies yet.");
			return StubServer.map("status", 1, "message", list);
		});

		// BuddiesProfileActivity:265-274 (friendId, sessionId, userId). Read at :349-383: status 1
		// + message toasted, back to the list.
		s.route("/removeFriend", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String friendId = req.p("friendId", "");
			Map<String, String> friend = users.find("id", friendId);
			if (buddies.removeWhere(r -> "1".equals(r.get("status")) && pair(r, me.get("id"), friendId)) == 0)
				return StubServer.map("status", 0, "message", "This diver is not in your buddies list.");
			return StubServer.map("status", 1, "message",
					(friend == null ? "The diver" : name(friend)) + " has been removed from your buddies list.");
		});

		// DiveBudiesListActivity:86-128 (userId, sessionId and the criteria given). Read at
		// :283-340: status 1 + list, else message toasted and the screen closes.
		s.route("/searchFriends", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			List<Object> list = new ArrayList<>();
			for (Map<String, String> u : users.where(r -> !r.get("id").equals(me.get("id")))) {
				if (!matches(s.store, u, req))
					continue;
				Map<String, Object> e = StubServer.map("id", u.get("id"));
				for (String k : SEARCH_KEYS)
					e.put(k, cell(u, k));
				e.put("experiencelevel", levelName(s.store, cell(u, "experiencelevel")));
				list.add(e);
			}
			if (list.isEmpty())
				return StubServer.map("status", 0, "message", "No divers match your search.");
			return StubServer.map("status", 1, "message", list);
		});

		// BuddiesProfileActivity:279-289 (friendId, sessionId, userId). Read at :309-344: message
		// toasted whatever the status.
		s.route("/sendFriendsRequest", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String friendId = req.p("friendId", "");
			Map<String, String> friend = users.find("id", friendId);
			if (friend == null)
				return StubServer.map("status", 0, "message", "No such diver.");
			if (friendId.equals(me.get("id")))
				return StubServer.map("status", 0, "message", "You cannot send a buddy request to yourself.");
			synchronized (buddies) {
				List<LinkedHashMap<String, String>> rows = buddies.where(r -> pair(r, me.get("id"), friendId));
				if (!rows.isEmpty()) {
					Map<String, String> r = rows.get(0);
					if ("1".equals(r.get("status")))
						return StubServer.map("status", 0, "message", name(friend) + " is already your buddy.");
					if (me.get("id").equals(r.get("userId")))
						return StubServer.map("status", 0, "message",
								"You have already sent " + name(friend) + " a buddy request.");
					return StubServer.map("status", 0, "message", name(friend)
							+ " has already sent you a buddy request. Accept it in your pending requests.");
				}
				Map<String, String> b = new LinkedHashMap<>();
				b.put("userId", me.get("id"));
				b.put("friendId", friendId);
				b.put("status", "0");
				buddies.insert(b);
			}
			return StubServer.map("status", 1, "message", "Buddy request sent to " + name(friend) + ".");
		});

		// PendingBuddiesListActivity:88-99 (sessionId, userId). Read at :114-217: status 1 + list of
		// requesters (user_id is the requester, sent back as friendId), -2 none.
		s.route("/getFriendsPendingList", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			List<Object> list = new ArrayList<>();
			for (Map<String, String> b : buddies
					.where(r -> "0".equals(r.get("status")) && me.get("id").equals(r.get("friendId")))) {
				Map<String, String> u = users.find("id", b.get("userId"));
				if (u == null)
					continue;
				Map<String, Object> e = StubServer.map("id", u.get("id"));
				for (String k : PENDING_KEYS)
					e.put(k, cell(u, k));
				e.put("password", "");
				e.put("experiencelevel", levelName(s.store, cell(u, "experiencelevel")));
				e.put("friend_id", me.get("id"));
				e.put("user_id", u.get("id"));
				list.add(e);
			}
			if (list.isEmpty())
				return StubServer.map("status", -2, "message", "No outstanding requests.");
			return StubServer.map("status", 1, "message", list);
		});

		// PendingBuddiesListActivity:289-300 (sessionId, userId, friendId = the requester). Read at
		// :221-251: status 1 reloads the list, else message toasted.
		s.route("/acceptFriendRequest", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			Map<String, String> b = pending(buddies, req.p("friendId", ""), me.get("id"));
			if (b == null)
				return StubServer.map("status", 0, "message", "There is no buddy request from this diver.");
			b.put("status", "1");
			return StubServer.map("status", 1, "message", "You are now buddies.");
		});

		// PendingBuddiesListActivity:305-318 (sessionId, userId, id, friendId = the requester). Read
		// at :252-280: status 1 reloads the list, else message toasted.
		s.route("/rejectFriendRequest", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			Map<String, String> b = pending(buddies, req.p("friendId", ""), me.get("id"));
			if (b == null || !buddies.remove(b))
				return StubServer.map("status", 0, "message", "There is no buddy request from this diver.");
			return StubServer.map("status", 1, "message", "The buddy request was rejected.");
		});

		// MessageActivity:105-115 (sessionId, friendId, userId, message). Read at :246-291: status 1
		// + message toasted and the message marked sent, else message toasted.
		s.route("/sendMessageToFriend", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String text = req.p("message", "");
			Map<String, String> friend = users.find("id", req.p("friendId", ""));
			if (friend == null)
				return StubServer.map("status", 0, "message", "No such diver.");
			if (text.trim().isEmpty())
				return StubServer.map("status", 0, "message", "Please Enter Message");
			Map<String, String> m = new LinkedHashMap<>();
			m.put("userId", me.get("id"));
			m.put("message", text);
			m.put("Date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
			m.put("friendId", friend.get("id"));
			m.put("friendname", name(me));
			m.put("profile_image", cell(me, "profile_image"));
			m.put("recived", "0");
			m.put("conversion", me.get("id"));
			messages.insert(m);
			return StubServer.map("status", 1, "message", "Message sent to " + name(friend) + ".");
		});

		// SendmessageActivity:64-75 (businessId, sessionId). Read at :98-145: status 1 + list of
		// subscribers; anything else leaves the screen waiting.
		s.route("/getAllSubscribers", req -> {
			if (s.store.userBySession(null, req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String businessId = req.p("businessId", "");
			Set<String> ids = new LinkedHashSet<>();
			for (Map<String, String> r : s.store.table("subscriptions").where(r -> businessId.equals(r.get("business_id"))))
				ids.add(r.get("userId"));
			List<Object> list = new ArrayList<>();
			for (String id : ids) {
				Map<String, String> u = users.find("id", id);
				if (u == null)
					continue;
				list.add(StubServer.map("id", u.get("id"), "firstname", cell(u, "firstname"), "lastname",
						cell(u, "lastname"), "email", cell(u, "email"), "username", cell(u, "username"),
						"profile_image", cell(u, "profile_image"), "status", cell(u, "status")));
			}
			return StubServer.map("status", 1, "message", list);
		});
	}

	private static boolean involves(Map<String, String> b, String id) {
		return id.equals(b.get("userId")) || id.equals(b.get("friendId"));
	}

	private static boolean pair(Map<String, String> b, String a, String c) {
		return (a.equals(b.get("userId")) && c.equals(b.get("friendId")))
				|| (c.equals(b.get("userId")) && a.equals(b.get("friendId")));
	}

	private static String other(Map<String, String> b, String id) {
		return id.equals(b.get("userId")) ? b.get("friendId") : b.get("userId");
	}

	/** The pending request from requester to me, or null. */
	private static Map<String, String> pending(Table buddies, String requester, String me) {
		List<LinkedHashMap<String, String>> l = buddies.where(r -> "0".equals(r.get("status"))
				&& requester.equals(r.get("userId")) && me.equals(r.get("friendId")));
		return l.isEmpty() ? null : l.get(0);
	}

	private static String cell(Map<String, String> row, String key) {
		String v = row.get(key);
		return v == null ? "" : v;
	}

	private static String name(Map<String, String> u) {
		String n = (cell(u, "firstname") + " " + cell(u, "lastname")).trim();
		return n.isEmpty() ? cell(u, "username") : n;
	}

	/** The level's name for a stored certification_id, as the profile screens show it. */
	private static String levelName(Store store, String level) {
		Map<String, String> row = store.table("certification_levels").find("certification_id", level);
		return row == null ? level : row.get("certification_level");
	}

	/** Whether the user meets every criterion the search sent (text fields: part of the value). */
	private static boolean matches(Store store, Map<String, String> u, Req req) {
		for (String k : new String[] { "firstname", "lastname", "username", "email" }) {
			String want = req.p(k);
			if (want != null && !cell(u, k).toLowerCase(Locale.ROOT).contains(want.trim().toLowerCase(Locale.ROOT)))
				return false;
		}
		for (String k : new String[] { "city", "country" }) {
			String want = req.p(k);
			if (want != null && !cell(u, k).equalsIgnoreCase(want.trim()))
				return false;
		}
		if (req.p("certification") != null && !cell(u, "experiencelevel").equals(req.p("certification")))
			return false;
		if (req.p("gender") != null && !cell(u, "gender").equals(req.p("gender")))
			return false;
		if (req.p("age") != null) {
			Integer age = age(cell(u, "dob"));
			if (age == null || !String.valueOf(age).equals(req.p("age").trim()))
				return false;
		}
		if (req.p("lat") != null && req.p("long") != null) {
			try {
				double km = distanceKm(Double.parseDouble(req.p("lat")), Double.parseDouble(req.p("long")),
						Double.parseDouble(cell(u, "lat")), Double.parseDouble(cell(u, "long")));
				if (km > NEAR_KM)
					return false;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	/** Age in whole years from a date of birth as the app sends it (d-M-yyyy), or null. */
	private static Integer age(String dob) {
		for (String pattern : new String[] { "d-M-yyyy", "yyyy-M-d" }) {
			try {
				LocalDate born = LocalDate.parse(dob.trim(), DateTimeFormatter.ofPattern(pattern));
				return Period.between(born, LocalDate.now()).getYears();
			} catch (DateTimeParseException e) {
				// try the next form
			}
		}
		return null;
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
