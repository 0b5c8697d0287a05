// Stand-in for the app's backend (part of the small replacement server in stubs/server):
// the logbook endpoints /getLogBooksList, /removeLogBooksList, /addLogBooksList, /getFriendsProfile,
// /getTaggedLogRequestList, /responseTagRequest, /getTaggedLogList.
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Dives live in table "logbooks", one row per dive: userId (the diver who logged it) and the
 * fields /addLogBooksList sends (logbook_name, log_date, businessId, shop_name, latitude,
 * longitude, visibility, depth, bottomline, comments, friendstagged as sent, diveLocationId,
 * mapImage as a picture name), plus created and modified.
 * Tagging a user in a dive makes a row of table "tag_requests": logId, userId (the tagged user),
 * status ("0" pending, "1" accepted, "2" rejected). An accepted request lists the dive among the
 * tagged user's dives (/getTaggedLogList).
 */
final class LogbookRoutes {

	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private LogbookRoutes() {
	}

	static void register(StubServer s) {
		Table logbooks = s.store.table("logbooks");
		Table requests = s.store.table("tag_requests");
		Table users = s.store.table("users");

		// LogbookActivity:68-75 and profile_setting/DiveMapActivity (userId, sessionId).
		// Read at LogbookActivity:126-162: status 1, message array of the dive's fields plus
		// logbook_id and name (the dive site's name); every key required.
		s.route("/getLogBooksList", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			List<Object> list = new ArrayList<>();
			for (Map<String, String> b : logbooks.where(r -> me.get("id").equals(r.get("userId"))))
				list.add(entry(s.store, b));
			return StubServer.map("status", 1, "message", list);
		});

		// LogbookActivity:229-234 (logId, userId, sessionId). Read at :190-199: status 1 reloads.
		s.route("/removeLogBooksList", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			Map<String, String> b = logbooks.find("id", req.p("logId"));
			if (b == null || !me.get("id").equals(b.get("userId")))
				return StubServer.map("status", 0, "message", "No such log book.");
			logbooks.remove(b);
			requests.removeWhere(r -> b.get("id").equals(r.get("logId")));
			return StubServer.map("status", 1, "message", "Log book deleted.");
		});

		// AddLogBookActivity:592-631. Read at its /addLogBooksList handler: status, message.
		// friendstagged comes as the ids joined by ", " (or ""); each tagged user gets a request.
		// Without a position (no GPS fix) the dive takes its dive site's.
		s.route("/addLogBooksList", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			if (req.p("logbook_name", "").trim().isEmpty())
				return StubServer.map("status", 0, "message", "Please enter a name for the log book.");
			String siteId = req.p("diveLocationId", "0");
			Map<String, String> site = s.store.table("dive_sites").find("id", siteId);
			String lat = req.p("latitude", ""), lon = req.p("longitude", "");
			if (lat.isEmpty() && site != null) {
				lat = site.getOrDefault("latitude", "");
				lon = site.getOrDefault("longitude", "");
			}
			String now = LocalDateTime.now().format(STAMP);
			Map<String, String> b = new LinkedHashMap<>();
			b.put("userId", me.get("id"));
			b.put("logbook_name", req.p("logbook_name").trim());
			b.put("log_date", req.p("date", ""));
			b.put("businessId", req.p("businessId", "0"));
			b.put("shop_name", req.p("shop_name", ""));
			b.put("latitude", lat);
			b.put("longitude", lon);
			b.put("visibility", req.p("visibility", ""));
			b.put("depth", req.p("depth", ""));
			b.put("bottomline", req.p("bottomline", ""));
			b.put("comments", req.p("comments", ""));
			b.put("friendstagged", req.p("friendstagged", ""));
			b.put("diveLocationId", site == null ? "0" : siteId);
			b.put("mapImage", s.store.saveImage(req.p("mapImage")));
			b.put("created", now);
			b.put("modified", now);
			Map<String, String> stored = logbooks.insert(b);
			for (String id : ids(stored.get("friendstagged"))) {
				if (users.find("id", id) == null || id.equals(me.get("id")))
					continue;
				Map<String, String> r = new LinkedHashMap<>();
				r.put("logId", stored.get("id"));
				r.put("userId", id);
				r.put("status", "0");
				requests.insert(r);
			}
			return StubServer.map("status", 1, "message", "Log book added successfully.");
		});

		// TageedFriendList:70-78 (userId, sessionId, friendId). Read at :103-120: status 1,
		// message object of the profile; else message text.
		s.route("/getFriendsProfile", req -> {
			if (s.store.userBySession(req.p("userId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			Map<String, String> u = users.find("id", req.p("friendId", "").trim());
			if (u == null)
				return StubServer.map("status", 0, "message", "No such diver.");
			Map<String, Object> m = new LinkedHashMap<>();
			for (String k : new String[] { "firstname", "lastname", "email", "username", "firstactivitydate",
					"activitypreference", "dob", "profile_image", "status", "usertype", "gender" })
				m.put(k, u.getOrDefault(k, ""));
			m.put("experiencelevel", levelName(s.store, u.getOrDefault("experiencelevel", "")));
			return StubServer.map("status", 1, "message", m);
		});

		// TagFriendRequestList:155-170 (userId, sessionId). Read at :198-272: status 1, message
		// array of the pending requests to me {logbook_name, comments, firstname, lastname (of the
		// diver who tagged me), logId}; an empty array shows "No pending tag requests..".
		s.route("/getTaggedLogRequestList", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			List<Object> list = new ArrayList<>();
			for (Map<String, String> r : requests
					.where(r -> me.get("id").equals(r.get("userId")) && "0".equals(r.get("status")))) {
				Map<String, String> b = logbooks.find("id", r.get("logId"));
				Map<String, String> owner = b == null ? null : users.find("id", b.get("userId"));
				if (owner == null)
					continue;
				list.add(StubServer.map("logbook_name", b.get("logbook_name"), "comments", b.get("comments"),
						"firstname", owner.get("firstname"), "lastname", owner.get("lastname"), "logId", b.get("id")));
			}
			return StubServer.map("status", 1, "message", list);
		});

		// TagFriendRequestList:172-188 (userId, sessionId, logId, status "1" accept / "2" reject).
		// Read at :307-325: status 1 "Success", else "UnSuccess".
		s.route("/responseTagRequest", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String answer = req.p("status", "");
			if (!answer.equals("1") && !answer.equals("2"))
				return StubServer.map("status", 0, "message", "Please accept or reject the request.");
			List<LinkedHashMap<String, String>> mine = requests.where(r -> me.get("id").equals(r.get("userId"))
					&& String.valueOf(req.p("logId")).equals(r.get("logId")) && "0".equals(r.get("status")));
			if (mine.isEmpty())
				return StubServer.map("status", 0, "message", "No such tag request.");
			mine.get(0).put("status", answer);
			return StubServer.map("status", 1, "message", answer.equals("1") ? "Tag accepted." : "Tag rejected.");
		});

		// LogBookTaggedFriendActivity:73-86 (userId, logBookId "0", sessionId). Read at :113-133:
		// status 1, message array of the dives I accepted a tag in {userId (the diver who logged
		// it), shop_name, latitude, longitude, friendstagged}. The screen skips the first id of
		// friendstagged (:231-241), so the list starts with the diver who logged it, followed by
		// the divers tagged.
		s.route("/getTaggedLogList", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			List<Object> list = new ArrayList<>();
			for (Map<String, String> r : requests
					.where(r -> me.get("id").equals(r.get("userId")) && "1".equals(r.get("status")))) {
				Map<String, String> b = logbooks.find("id", r.get("logId"));
				if (b == null)
					continue;
				List<String> party = new ArrayList<>();
				party.add(b.get("userId"));
				party.addAll(ids(b.get("friendstagged")));
				list.add(StubServer.map("userId", b.get("userId"), "shop_name", b.get("shop_name"), "latitude",
						b.get("latitude"), "longitude", b.get("longitude"), "friendstagged", String.join(",", party)));
			}
			return StubServer.map("status", 1, "message", list);
		});
	}

	/** One dive in the keys LogbookActivity:140-162 reads. */
	private static Map<String, Object> entry(Store store, Map<String, String> b) {
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("logbook_id", b.get("id"));
		for (String k : new String[] { "userId", "logbook_name", "log_date", "businessId", "shop_name", "latitude",
				"longitude", "visibility", "depth", "bottomline", "comments", "friendstagged", "modified", "created",
				"mapImage" })
			e.put(k, b.get(k));
		Map<String, String> site = store.table("dive_sites").find("id", b.get("diveLocationId"));
		e.put("name", site == null ? "" : site.getOrDefault("name", site.getOrDefault("siteName", "")));
		return e;
	}

	/** The user ids of a tag list as the app sends it ("12, 7", maybe with brackets). */
	private static List<String> ids(String tagged) {
		List<String> out = new ArrayList<>();
		for (String id : tagged.replace("[", "").replace("]", "").split(",")) {
			if (!id.trim().isEmpty() && !id.trim().equals("0") && !out.contains(id.trim()))
				out.add(id.trim());
		}
		return out;
	}

	/** The level's name for a stored certification_id, as /login gives it. */
	private static String levelName(Store store, String level) {
		Map<String, String> row = store.table("certification_levels").find("certification_id", level);
		return row == null ? level : row.get("certification_level");
	}
}
