// Stand-in for the app's backend (part of the small replacement server in stubs/server):
// the account endpoints /login, /registration, /forgotPassword, /reSendVerificationMail, /logout.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users live in table "users". A row holds the keys /login returns in its "message" object
 * (all but sessionId) plus username and password:
 * id, username, password, email, firstname, lastname, aboutme, usertype ("0" diver, "1" business),
 * activitypreference ("Diver"/"Business"), verified ("0"/"1"), profile_image (picture name or ""),
 * dob, gender ("0" male, "1" female), city, country, firstactivitydate, experiencelevel
 * (a certification_id, or ""), wanttoreceiveemail ("0"/"1"), licensenumber, location ("lat,long" or ""),
 * lat, long, status (online "1"/offline "0"), udid, deviceToken, device_type.
 * Mails the real server would send are kept in table "mails" (to, subject, body).
 */
final class AccountRoutes {

	/** The keys of a business entry in the /login reply (LoginActivity:259-325). */
	private static final String[] BUSINESS_KEYS = { "business_name", "email", "streetaddress", "city", "state",
			"country", "zipcode", "phone", "latitude", "longitude", "miles", "description", "lessons", "activity_type",
			"minimumexperience", "keyattractions", "hireavaliable", "gear" };

	private static final SecureRandom RANDOM = new SecureRandom();

	private AccountRoutes() {
	}

	static void register(StubServer s) {
		Table users = s.store.table("users");
		Table mails = s.store.table("mails");

		// RegistrationActivity:154-167 (short form) and RegistrationNextActivity:581-617 (long form).
		// Read at RegistrationActivity:278-286 / RegistrationNextActivity:695-717:
		// status 1 + message text, else msg text.
		s.route("/registration", req -> {
			String username = req.p("username", "").trim();
			String email = req.p("email", "").trim();
			String password = req.p("password", "");
			if (username.isEmpty() || email.isEmpty() || password.isEmpty())
				return StubServer.map("status", 0, "msg", "Please enter username, email and password.");
			synchronized (users) {
				if (byEmail(users, email) != null)
					return StubServer.map("status", 0, "msg", "The email " + email + " is already registered.");
				if (byUsername(users, username) != null)
					return StubServer.map("status", 0, "msg", "The username " + username + " is already taken.");
				String usertype = "1".equals(req.p("usertype")) ? "1" : "0";
				String lat = req.p("lat", ""), lon = req.p("long", "");
				Map<String, String> u = new LinkedHashMap<>();
				u.put("username", username);
				u.put("password", password);
				u.put("email", email);
				u.put("firstname", req.p("firstname", ""));
				u.put("lastname", req.p("lastname", ""));
				u.put("aboutme", "");
				u.put("usertype", usertype);
				u.put("activitypreference", req.p("activitypreference", usertype.equals("1") ? "Business" : "Diver"));
				u.put("verified", "0");
				u.put("profile_image", s.store.saveImage(req.p("image")));
				u.put("dob", req.p("dob", ""));
				u.put("gender", "1".equals(req.p("gender")) ? "1" : "0");
				u.put("city", req.p("city", ""));
				u.put("country", req.p("country", ""));
				u.put("firstactivitydate", req.p("firstactivitydate", ""));
				u.put("experiencelevel", req.p("experiencelevel", ""));
				u.put("wanttoreceiveemail", "1".equals(req.p("wanttoreceiveemail")) ? "1" : "0");
				u.put("licensenumber", req.p("licensenumber", ""));
				u.put("location", lat.isEmpty() && lon.isEmpty() ? "" : lat + "," + lon);
				u.put("lat", lat);
				u.put("long", lon);
				u.put("status", "1");
				u.put("udid", req.p("udid", ""));
				u.put("deviceToken", "");
				u.put("device_type", "");
				users.insert(u);
			}
			mail(mails, email, "Verify your account",
					"Hello " + username + ",\nplease confirm the address " + email + " to verify your account.");
			return StubServer.map("status", 1, "message",
					"Registration successful. A verification mail has been sent to " + email + ".");
		});

		// LoginActivity:141-148. Read at LoginActivity:191-376: status 1, message object
		// (id ... status), business array for usertype "1"; else message text.
		s.route("/login", req -> {
			String username = req.p("username", "").trim();
			LinkedHashMap<String, String> u = byUsername(users, username);
			if (u == null)
				u = byEmail(users, username);
			if (u == null || !u.get("password").equals(req.p("password")))
				return StubServer.map("status", 0, "message", "Invalid username or password.");
			if (req.p("deviceToken") != null)
				u.put("deviceToken", req.p("deviceToken"));
			if (req.p("device_type") != null)
				u.put("device_type", req.p("device_type"));
			Map<String, Object> message = new LinkedHashMap<>(u);
			message.remove("password");
			message.put("experiencelevel", levelName(s.store, u.get("experiencelevel")));
			message.put("sessionId", s.store.newSession(u.get("id")));
			Map<String, Object> reply = StubServer.map("status", 1, "message", message);
			if ("1".equals(u.get("usertype")))
				reply.put("business", businesses(s.store, u.get("id")));
			return reply;
		});

		// ForgotPasswordActivity:79-80. Read at :122-144: status, message text (shown either way).
		s.route("/forgotPassword", req -> {
			String email = req.p("email", "").trim();
			LinkedHashMap<String, String> u = byEmail(users, email);
			if (u == null)
				return StubServer.map("status", 0, "message", "No account is registered with " + email + ".");
			String password = newPassword();
			u.put("password", password);
			mail(mails, u.get("email"), "Your new password",
					"Hello " + u.get("username") + ",\nyour new password is " + password);
			return StubServer.map("status", 1, "message", "A new password has been sent to " + u.get("email") + ".");
		});

		// SendVerificationActivity:78-80. Read at :120-140: status, message text (shown either way).
		s.route("/reSendVerificationMail", req -> {
			String email = req.p("email", "").trim();
			LinkedHashMap<String, String> u = byEmail(users, email);
			if (u == null)
				return StubServer.map("status", 0, "message", "No account is registered with " + email + ".");
			if ("1".equals(u.get("verified")))
				return StubServer.map("status", 0, "message", "The account " + u.get("email") + " is already verified.");
			mail(mails, u.get("email"), "Verify your account",
					"Hello " + u.get("username") + ",\nplease confirm the address " + u.get("email")
							+ " to verify your account.");
			return StubServer.map("status", 1, "message", "A verification mail has been sent to " + u.get("email") + ".");
		});

		// TermCondition:43 shows the terms page in its WebView.
		s.route("/html/", req -> Reply.text("text/html; charset=utf-8",
				"<html><body><h1>Terms &amp; Conditions</h1><p>Dive within your training and with a buddy."
						+ " Shops answer for their own listings, deals and prices.</p></body></html>"));

		// User_fb_imagesActivity:418-421 (userId, sessionId). Read at :279: status 1, else
		// "Invalid Session" dialog.
		s.route("/logout", req -> {
			if (s.store.userBySession(req.p("userId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			s.store.endSession(req.p("sessionId"));
			return StubServer.map("status", 1, "message", "Logged out.");
		});
	}

	private static LinkedHashMap<String, String> byUsername(Table users, String username) {
		List<LinkedHashMap<String, String>> l = users.where(r -> username.equalsIgnoreCase(r.get("username")));
		return l.isEmpty() ? null : l.get(0);
	}

	private static LinkedHashMap<String, String> byEmail(Table users, String email) {
		List<LinkedHashMap<String, String>> l = users.where(r -> email.equalsIgnoreCase(r.get("email")));
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * The level's name for a stored certification_id (table certification_levels): after login
	 * the app matches levels by name (EditProfileNextActivity:779-780, MyProfileNextActivity:722-723,
	 * with experiencelevel_id "-1" set at LoginActivity:229). Anything else is passed on as stored.
	 */
	private static String levelName(Store store, String level) {
		Map<String, String> row = store.table("certification_levels").find("certification_id", level);
		return row == null ? level : row.get("certification_level");
	}

	/**
	 * The listings of table "businesses" owned by the user (column userId), in the keys
	 * LoginActivity:259-325 reads; a single entry with id 0 when there are none, which the app
	 * stores as businessId "0" (LoginActivity:259-263).
	 */
	private static List<Object> businesses(Store store, String userId) {
		List<Object> out = new ArrayList<>();
		for (Map<String, String> b : store.table("businesses").where(r -> userId.equals(r.get("userId")))) {
			Map<String, Object> e = StubServer.map("id", Long.parseLong(b.get("id")), "businessId", b.get("id"));
			for (String k : BUSINESS_KEYS)
				e.put(k, b.getOrDefault(k, ""));
			out.add(e);
		}
		if (out.isEmpty())
			out.add(StubServer.map("id", 0, "businessId", "0"));
		return out;
	}

	private static void mail(Table mails, String to, String subject, String body) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("to", to);
		m.put("subject", subject);
		m.put("body", body);
		mails.insert(m);
	}

	private static String newPassword() {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++)
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		return sb.toString();
	}
}
