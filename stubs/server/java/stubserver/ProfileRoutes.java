// Stand-in for the app's backend (part of the small replacement server in stubs/server):
// the profile endpoints /getProfile, /updateProfile, /changePassword, /setDiveUserConfig,
// /changeLoginStatus, /makeSuggestion, /notificationTypeList, /submitUserNotificationType.
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Profiles are the rows of table "users" (see AccountRoutes), so what /updateProfile and
 * /changePassword change is what the next /login returns. Other tables: "user_config" (userId,
 * param_name, param_value), "suggestions" (userId, subject, description, createdAt),
 * "notification_types" (seeded: id, notification_type, time, status = on for a user who has not
 * chosen, createdAt, modifiedAt, lastNotify) and "user_notifications" (userId,
 * notification_type = a type id, status, createdAt, modifiedAt).
 */
final class ProfileRoutes {

	/** The user-row keys no reply shows. */
	private static final String[] PRIVATE_KEYS = { "password", "udid", "deviceToken", "device_type", "lat", "long" };

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private ProfileRoutes() {
	}

	static void register(StubServer s) {
		Table users = s.store.table("users");
		Table config = s.store.table("user_config");
		Table suggestions = s.store.table("suggestions");
		Table types = s.store.table("notification_types");
		Table choices = s.store.table("user_notifications");

		// LogBookTaggedFriendActivity:216-224, FriendsListActivity:74-83 (userId, sessionId,
		// profileId). Read at LogBookTaggedFriendActivity:162-181 / FriendsListActivity:207-222:
		// status 1, message {id, email, username, ... firstname, lastname}.
		s.route("/getProfile", req -> {
			if (s.store.userBySession(req.p("userId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			Map<String, String> u = users.find("id", req.p("profileId"));
			if (u == null)
				return StubServer.map("status", 0, "message", "No such user.");
			return StubServer.map("status", 1, "message", shown(u));
		});

		// Photo only (userId, sessionId, image): MyProfileActivity:405-412,
		// MyProfileNextActivity:496-505, EditProfileNextActivity:496-504; read there as status 1 +
		// message {profile_image}, else message text.
		// The whole form: MyProfileNextActivity:526-566, EditProfileNextActivity:522-564; read at
		// MyProfileNextActivity:640-679 (failure text in msg) and EditProfileNextActivity:647-726
		// (failure text in message): status 1 + message {id ... status}, experiencelevel as the
		// certification_id the app sent (the screens then match the level by id).
		s.route("/updateProfile", req -> {
			LinkedHashMap<String, String> u = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (u == null)
				return failure(StubServer.INVALID_SESSION);
			String image = req.p("image");
			if (req.p("email") == null) {
				if (image == null || image.isEmpty())
					return failure("Please choose a picture.");
				u.put("profile_image", s.store.saveImage(image));
				return StubServer.map("status", 1, "message", StubServer.map("profile_image", u.get("profile_image")));
			}
			String email = req.p("email").trim();
			if (email.isEmpty())
				return failure("Please enter your email.");
			synchronized (users) {
				if (!users.where(r -> email.equalsIgnoreCase(r.get("email")) && !r.get("id").equals(u.get("id"))).isEmpty())
					return failure("The email " + email + " is already registered.");
				u.put("email", email);
				for (String k : new String[] { "firstname", "lastname", "aboutme", "firstactivitydate", "experiencelevel",
						"activitypreference", "licensenumber", "dob", "udid" }) {
					if (req.p(k) != null)
						u.put(k, req.p(k));
				}
				for (String k : new String[] { "usertype", "gender", "wanttoreceiveemail" }) {
					if ("0".equals(req.p(k)) || "1".equals(req.p(k)))
						u.put(k, req.p(k));
				}
				if (req.p("lat") != null && req.p("long") != null) {
					u.put("lat", req.p("lat"));
					u.put("long", req.p("long"));
					u.put("location", req.p("lat") + "," + req.p("long"));
				} else {
					u.put("city", req.p("city", u.get("city")));
					u.put("country", req.p("country", u.get("country")));
				}
			}
			Map<String, Object> message = shown(u);
			message.put("sessionId", req.p("sessionId"));
			return StubServer.map("status", 1, "message", message);
		});

		// EditProfileNextActivity:1037-1048, MyProfileNextActivity:990-1001 (userId, sessionId,
		// oldPassword, newPassword, confirmPassword). Read at EditProfileNextActivity:1012-1032,
		// MyProfileNextActivity:965-985: status 1 stores the new password; message text shown.
		s.route("/changePassword", req -> {
			LinkedHashMap<String, String> u = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (u == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String password = req.p("newPassword", "");
			if (!u.get("password").equals(req.p("oldPassword")))
				return StubServer.map("status", 0, "message", "Your old password is not correct.");
			if (password.isEmpty())
				return StubServer.map("status", 0, "message", "Please enter a new password.");
			if (!password.equals(req.p("confirmPassword")))
				return StubServer.map("status", 0, "message", "The new password and its confirmation do not match.");
			u.put("password", password);
			return StubServer.map("status", 1, "message", "Your password has been changed.");
		});

		// ProfileSettingActivity:174-195 (param_name DEPTH_UNIT, param_value meter/feet, userId,
		// sessionId). Read at :477-515: status 1, else message text.
		s.route("/setDiveUserConfig", req -> {
			LinkedHashMap<String, String> u = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (u == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String name = req.p("param_name", ""), value = req.p("param_value", "");
			if (!name.equals("DEPTH_UNIT"))
				return StubServer.map("status", 0, "message", "Unknown setting " + name + ".");
			if (!value.equals("meter") && !value.equals("feet"))
				return StubServer.map("status", 0, "message", "The depth unit must be meter or feet.");
			synchronized (config) {
				Map<String, String> row = config.where(r -> u.get("id").equals(r.get("userId")) && name.equals(r.get("param_name")))
						.stream().findFirst().orElse(null);
				if (row == null) {
					row = new LinkedHashMap<>();
					row.put("userId", u.get("id"));
					row.put("param_name", name);
					row = config.insert(row);
				}
				row.put("param_value", value);
			}
			return StubServer.map("status", 1, "message", "The depth unit is now " + value + ".");
		});

		// MyProfileActivity:99-113, MyProfileNextActivity:269-279, ProfileSettingActivity:201-219
		// (userId, sessionId, status "1" online / "0" offline). Read at MyProfileActivity:466-495,
		// MyProfileNextActivity:752-791, ProfileSettingActivity:429-471: status 1 + message
		// "1"/"0" (the status now stored), else message text.
		s.route("/changeLoginStatus", req -> {
			LinkedHashMap<String, String> u = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (u == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String status = req.p("status", "");
			if (status.equals("1") || status.equals("0"))
				u.put("status", status);
			return StubServer.map("status", 1, "message", u.get("status"));
		});

		// MakeSuggestionActivity:80-92 (userId, sessionId, subject, description). Read at
		// :147-177: status 1, else message text.
		s.route("/makeSuggestion", req -> {
			LinkedHashMap<String, String> u = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (u == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String subject = req.p("subject", "").trim(), description = req.p("description", "").trim();
			if (subject.isEmpty() || description.isEmpty())
				return StubServer.map("status", 0, "message", "Please enter a subject and a description.");
			Map<String, String> row = new LinkedHashMap<>();
			row.put("userId", u.get("id"));
			row.put("subject", subject);
			row.put("description", description);
			row.put("createdAt", now());
			suggestions.insert(row);
			return StubServer.map("status", 1, "message", "Thank you for your suggestion.");
		});

		// NotificationActivity:101-112 (sessionId, userId). Read at :144-176: message
		// "Successfull." + result [{id, time, modifiedAt, createdAt, lastNotify,
		// notification_type (its name), status, userStatus}]; any other message is shown.
		s.route("/notificationTypeList", req -> {
			LinkedHashMap<String, String> u = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (u == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			List<Object> result = new ArrayList<>();
			for (Map<String, String> t : types.all()) {
				Map<String, String> choice = choice(choices, u.get("id"), t.get("id"));
				result.add(StubServer.map("id", t.get("id"), "time", t.get("time"), "modifiedAt", t.get("modifiedAt"),
						"createdAt", t.get("createdAt"), "lastNotify", t.get("lastNotify"),
						"notification_type", t.get("notification_type"), "status", t.get("status"),
						"userStatus", choice == null ? t.get("status") : choice.get("status")));
			}
			return StubServer.map("status", 1, "message", "Successfull.", "result", result);
		});

		// NotificationActivity:88-100 (sessionId, userId, status "1"/"0", notification_type = a
		// type id). Read at :178-202: message "Success" + result [{id, userId, status, createdAt,
		// modifiedAt, notificationName, notification_type}]; any other message is shown.
		s.route("/submitUserNotificationType", req -> {
			LinkedHashMap<String, String> u = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (u == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			Map<String, String> type = types.find("id", req.p("notification_type"));
			if (type == null)
				return StubServer.map("status", 0, "message", "Unknown notification type.");
			String status = req.p("status", "");
			if (!status.equals("1") && !status.equals("0"))
				return StubServer.map("status", 0, "message", "The status must be 1 or 0.");
			Map<String, String> row;
			synchronized (choices) {
				row = choice(choices, u.get("id"), type.get("id"));
				if (row == null) {
					Map<String, String> r = new LinkedHashMap<>();
					r.put("userId", u.get("id"));
					r.put("notification_type", type.get("id"));
					r.put("createdAt", now());
					row = choices.insert(r);
				}
				row.put("status", status);
				row.put("modifiedAt", now());
			}
			return StubServer.map("status", 1, "message", "Success", "result", List.of(StubServer.map("id", row.get("id"),
					"userId", row.get("userId"), "status", row.get("status"), "createdAt", row.get("createdAt"),
					"modifiedAt", row.get("modifiedAt"), "notificationName", type.get("notification_type"),
					"notification_type", type.get("id"))));
		});
	}

	/** A failure of /updateProfile: MyProfileNextActivity reads msg, the other screens message. */
	private static Map<String, Object> failure(String text) {
		return StubServer.map("status", 0, "message", text, "msg", text);
	}

	/** The user row as replies show it, without the private keys. */
	private static Map<String, Object> shown(Map<String, String> u) {
		Map<String, Object> m = new LinkedHashMap<>(u);
		for (String k : PRIVATE_KEYS)
			m.remove(k);
		return m;
	}

	private static Map<String, String> choice(Table choices, String userId, String typeId) {
		List<LinkedHashMap<String, String>> l = choices
				.where(r -> userId.equals(r.get("userId")) && typeId.equals(r.get("notification_type")));
		return l.isEmpty() ? null : l.get(0);
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}
}
