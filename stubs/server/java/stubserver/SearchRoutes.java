// Stand-in for the app's backend (part of the small replacement server in stubs/server):
// the search endpoints: reference lists (countries, cities, activities, certification levels),
// businesses and dive sites near a position or matching a search, a business's description,
// photos, votes (subscriptions) and ratings.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tables: "countries" (id, countryName), "cities" (id, countryId, cityName), "activities"
 * (activity_type) and "certification_levels" are seeded; "dive_sites" holds the params
 * /addDiveSite sends (diverId, siteName, latitude, longitude, description) plus seeded sites.
 * "businesses" rows hold the params of /addBusinessListingDetails plus userId; their "id" is the
 * business id (their own "businessId" column is only the creator's setting). "ratings" and
 * "subscriptions" are written here. Distances are in miles; ratings on the app's 0-10 scale.
 */
final class SearchRoutes {

	/** Rows per /refinedSearch page; "offset" is the page number, 1 first (0 or none also 1). */
	static final int PAGE = 10;
	/** The six rating params /addCustomerRating sends; a rating's overall value is their mean. */
	static final String[] RATINGS = { "equipment_rating", "friendliness_rating", "professional_rating",
			"diveexp_rating", "price_rating", "safety_rating" };

	private SearchRoutes() {
	}

	static void register(StubServer s) {
		Store st = s.store;
		Table businesses = st.table("businesses");
		Table sites = st.table("dive_sites");

		// SearchLocationAcitivy:389-397 and the other country spinners: message[]{countryId, countryName}.
		s.route("/getCountryList", req -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> c : st.table("countries").all())
				out.add(StubServer.map("countryId", c.get("id"), "countryName", c.get("countryName")));
			return StubServer.map("status", 1, "message", out);
		});

		// SearchLocationAcitivy:403-415 (countryId): message[]{cityId, cityName}, else message text.
		s.route("/getCityFromCountryCode", req -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> c : st.table("cities").where(r -> req.p("countryId", "").equals(r.get("countryId"))))
				out.add(StubServer.map("cityId", c.get("id"), "cityName", c.get("cityName")));
			if (out.isEmpty())
				return StubServer.map("status", 0, "message", "No city found for this country.");
			return StubServer.map("status", 1, "message", out);
		});

		// SearchLocationAcitivy:633-651, CreateBusinessNextActivity: message[] of plain names.
		s.route("/getActivity", req -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> a : st.table("activities").all())
				out.add(a.get("activity_type"));
			return StubServer.map("status", 1, "message", out);
		});

		// SearchLocationAcitivy:573-595 and the profile screens: data[]{certification_id, certification_level}.
		s.route("/getAllCertificationLevel", req -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, String> l : st.table("certification_levels").all())
				out.add(StubServer.map("certification_id", l.get("certification_id"), "certification_level",
						l.get("certification_level")));
			return StubServer.map("status", 1, "data", out);
		});

		// SearchLocationAcitivy:352-371 (latitude, longitude, miles): msg[] of businesses, nearest
		// first, or a msg text.
		s.route("/searchLocationByGps", req -> {
			Double lat = num(req.p("latitude")), lon = num(req.p("longitude"));
			double radius = num(req.p("miles")) == null ? 500 : num(req.p("miles"));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, String> b : businesses.all()) {
				Double d = distance(lat, lon, b.get("latitude"), b.get("longitude"));
				if (d != null && d <= radius)
					out.add(business(st, b, lat, lon));
			}
			if (out.isEmpty())
				return StubServer.map("status", 0, "msg", "No business found within " + fmt(radius) + " miles.");
			out.sort(Comparator.comparingDouble(r -> Double.parseDouble((String) r.get("miles"))));
			return StubServer.map("status", 1, "msg", out);
		});

		// SearchLocationAcitivy:367-369 (latitude, longitude, miles) and CheckInDiveMapActivity:210-215
		// (no miles): msg[]{id, latitude, longitude, name, description, userId, DISTANCE}, nearest
		// first; the failure text goes as msg (SearchLocation) and message (CheckInDiveMap).
		s.route("/seachByGpsDiveSite", req -> {
			Double lat = num(req.p("latitude")), lon = num(req.p("longitude"));
			double radius = num(req.p("miles")) == null ? 500 : num(req.p("miles"));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, String> d : sites.all()) {
				Double miles = distance(lat, lon, d.get("latitude"), d.get("longitude"));
				if (miles != null && miles <= radius)
					out.add(StubServer.map("id", d.get("id"), "latitude", d.get("latitude"), "longitude",
							d.get("longitude"), "name", d.get("siteName"), "description", d.get("description"),
							"userId", d.get("diverId"), "DISTANCE", String.format(Locale.ROOT, "%.2f", miles)));
			}
			if (out.isEmpty()) {
				String text = "No dive site found within " + fmt(radius) + " miles.";
				return StubServer.map("status", 0, "msg", text, "message", text);
			}
			out.sort(Comparator.comparingDouble(r -> Double.parseDouble((String) r.get("DISTANCE"))));
			return StubServer.map("status", 1, "msg", out);
		});

		// AddDiveLocatonActivity:88-98 (diverId, sessionId, siteName, latitude, longitude, description).
		s.route("/addDiveSite", req -> {
			if (st.userBySession(req.p("diverId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			if (req.p("siteName", "").trim().isEmpty() || num(req.p("latitude")) == null || num(req.p("longitude")) == null)
				return StubServer.map("status", 0, "message", "Please enter a name, latitude and longitude.");
			Map<String, String> row = new LinkedHashMap<>();
			for (String k : new String[] { "diverId", "siteName", "latitude", "longitude", "description" })
				row.put(k, req.p(k, "").trim());
			sites.insert(row);
			return StubServer.map("status", 1, "message", "Dive location added.");
		});

		// SearchBusinessListActivity:110-161, DiveMapActivity:71-98, businesslist/BusinessListActivity,
		// logbook/SearchBusinessList: the criteria each app screen sends (absent = any), latitude and
		// longitude (nearest first when given), offset (page). Failure text as msg and message.
		s.route("/refinedSearch", req -> {
			Double lat = num(req.p("latitude")), lon = num(req.p("longitude"));
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, String> b : businesses.all()) {
				if (matches(b, req))
					out.add(business(st, b, lat, lon));
			}
			if (lat != null && lon != null)
				out.sort(Comparator.comparingDouble(r -> ((String) r.get("miles")).isEmpty() ? Double.MAX_VALUE
						: Double.parseDouble((String) r.get("miles"))));
			Double offset = num(req.p("offset"));
			int from = (Math.max(1, offset == null ? 1 : offset.intValue()) - 1) * PAGE;
			if (from >= out.size()) {
				String text = from == 0 ? "No business found for your search." : "No more businesses found.";
				return StubServer.map("status", 0, "msg", text, "message", text);
			}
			return StubServer.map("status", 1, "msg", out.subList(from, Math.min(out.size(), from + PAGE)));
		});

		// SearchLocationAcitivy:377-387 (userId, sessionId): message[]{business_id, rating}, the rated
		// businesses, best first.
		s.route("/topRatedSearch", req -> {
			if (st.userBySession(req.p("userId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, String> b : businesses.all()) {
				if (!st.table("ratings").where(r -> b.get("id").equals(r.get("business_id"))).isEmpty())
					out.add(StubServer.map("business_id", b.get("id"), "rating", rating(st, b.get("id"))));
			}
			if (out.isEmpty())
				return StubServer.map("status", 0, "message", "No business has been rated yet.");
			out.sort(Comparator.comparingDouble(r -> -Double.parseDouble((String) r.get("rating"))));
			return StubServer.map("status", 1, "message", out.subList(0, Math.min(out.size(), PAGE)));
		});

		// SearchBusinessDescriptionActivity:424-433 and the two other description screens (sessionId,
		// userId, businessId): message[0] (the business, miles from the user's stored position),
		// vote[0]{vote}.
		s.route("/getBusinessDescription", req -> {
			Map<String, String> me = st.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			Map<String, String> b = businesses.find("id", req.p("businessId"));
			if (b == null)
				return StubServer.map("status", 0, "message", "Business not found.");
			Map<String, Object> row = business(st, b, num(me.get("lat")), num(me.get("long")));
			return StubServer.map("status", 1, "message", List.of(row), "vote",
					List.of(StubServer.map("vote", row.get("vote"))));
		});

		// SearchBusinessDescriptionActivity:412-422, ImagesActivity, the description screens (sessionId,
		// userId, business_id): message[]{imageId, business_id, user_id, imagecaption, imagename,
		// modified} from table "business_photos".
		s.route("/getBusinessPhoto", req -> {
			if (st.userBySession(req.p("userId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			List<Object> out = new ArrayList<>();
			for (Map<String, String> p : st.table("business_photos").where(r -> req.p("business_id", "").equals(r.get("business_id"))))
				out.add(StubServer.map("imageId", p.get("id"), "business_id", p.get("business_id"), "user_id",
						p.getOrDefault("userId", ""), "imagecaption", p.getOrDefault("imagecaption", ""), "imagename",
						p.get("imageName"), "modified", p.getOrDefault("creation_date", "")));
			if (out.isEmpty())
				return StubServer.map("status", 0, "message", "No photos found.");
			return StubServer.map("status", 1, "message", out);
		});

		// SearchBusinessDescriptionActivity:247-258 (userId, sessionId, businessId): a diver's vote,
		// once per business; message either way.
		s.route("/subscribe", req -> {
			Map<String, String> me = st.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			Map<String, String> b = businesses.find("id", req.p("businessId"));
			if (b == null)
				return StubServer.map("status", 0, "message", "Business not found.");
			Table subs = st.table("subscriptions");
			synchronized (subs) {
				if (!subs.where(r -> b.get("id").equals(r.get("business_id")) && me.get("id").equals(r.get("userId"))).isEmpty())
					return StubServer.map("status", 0, "message", "You have already voted for " + b.get("businessName") + ".");
				Map<String, String> row = new LinkedHashMap<>();
				row.put("business_id", b.get("id"));
				row.put("userId", me.get("id"));
				subs.insert(row);
			}
			return StubServer.map("status", 1, "message", "Thank you for voting for " + b.get("businessName") + ".");
		});

		// SearchBusinessDescriptionActivity:380-410 (businessId), AddLogBookActivity:507-531 (businessId),
		// the two BusinessDescriptionActivity screens (business_id): the six ratings (0-10), comment,
		// dive_again.
		s.route("/addCustomerRating", req -> {
			Map<String, String> me = st.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			Map<String, String> b = businesses.find("id", req.p("businessId", req.p("business_id")));
			if (b == null)
				return StubServer.map("status", 0, "message", "Business not found.");
			Map<String, String> row = new LinkedHashMap<>();
			row.put("business_id", b.get("id"));
			row.put("userId", me.get("id"));
			for (String k : RATINGS)
				row.put(k, num(req.p(k)) == null ? "0" : req.p(k));
			row.put("comment", req.p("comment", ""));
			row.put("dive_again", "1".equals(req.p("dive_again")) ? "1" : "0");
			row.put("creation_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
			st.table("ratings").insert(row);
			return StubServer.map("status", 1, "message", "Thank you for rating " + b.get("businessName") + ".");
		});
	}

	/**
	 * A business as the search replies give it (the union of the keys their readers take); miles
	 * from (lat, lon) or "" when either side has no position; a missing coordinate goes as "0".
	 */
	static Map<String, Object> business(Store st, Map<String, String> b, Double lat, Double lon) {
		Double d = distance(lat, lon, b.get("latitude"), b.get("longitude"));
		String description = b.getOrDefault("description", b.getOrDefault("keyattractions", ""));
		Map<String, Object> m = StubServer.map("id", b.get("id"), "business_name", b.getOrDefault("businessName", ""));
		for (String k : new String[] { "email", "phone", "streetaddress", "city", "state", "country", "zipcode" })
			m.put(k, b.getOrDefault(k, ""));
		m.put("latitude", num(b.get("latitude")) == null ? "0" : b.get("latitude"));
		m.put("longitude", num(b.get("longitude")) == null ? "0" : b.get("longitude"));
		m.put("miles", d == null ? "" : String.format(Locale.ROOT, "%.2f", d));
		m.put("description", description);
		for (String k : new String[] { "keyattractions", "hireavaliable", "activity_type", "lessons" })
			m.put(k, b.getOrDefault(k, ""));
		m.put("rating", rating(st, b.get("id")));
		m.put("vote", String.valueOf(st.table("subscriptions").where(r -> b.get("id").equals(r.get("business_id"))).size()));
		return m;
	}

	/** Whether the business meets every criterion the request sends (an empty one counts as absent). */
	private static boolean matches(Map<String, String> b, Req req) {
		return has(b.get("businessName"), req.p("name")) && has(b.get("streetaddress"), req.p("streetaddress"))
				&& same(b.get("city"), req.p("city")) && same(b.get("country"), req.p("country"))
				&& listed(b.get("activity_type"), req.p("activity_type")) && listed(b.get("lessons"), req.p("lesson"))
				// the app's "Area": the listing form has no state field, so it is looked for in the address
				&& (has(b.get("state"), req.p("state")) || has(b.get("city"), req.p("state"))
						|| has(b.get("streetaddress"), req.p("state")) || has(b.get("zipcode"), req.p("state")));
	}

	private static boolean has(String value, String wanted) {
		return wanted == null || wanted.isEmpty()
				|| value != null && value.toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT));
	}

	private static boolean same(String value, String wanted) {
		return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(value);
	}

	/** A comma list as the listing screens send it ("A,B," or "null") holds the wanted name. */
	private static boolean listed(String list, String wanted) {
		if (wanted == null || wanted.isEmpty())
			return true;
		for (String item : (list == null ? "" : list).split(","))
			if (item.trim().equalsIgnoreCase(wanted.trim()))
				return true;
		return false;
	}

	/** The business's mean overall rating (each rating's overall is its six values' mean), "0" if none. */
	static String rating(Store st, String businessId) {
		double sum = 0;
		int n = 0;
		for (Map<String, String> r : st.table("ratings").where(r -> businessId.equals(r.get("business_id")))) {
			double one = 0;
			for (String k : RATINGS)
				one += num(r.get(k)) == null ? 0 : num(r.get(k));
			sum += one / RATINGS.length;
			n++;
		}
		return n == 0 ? "0" : fmt(sum / n);
	}

	/** Great-circle miles between two positions, or null when a coordinate is missing. */
	static Double distance(Double lat, Double lon, String lat2, String lon2) {
		Double la = num(lat2), lo = num(lon2);
		if (lat == null || lon == null || la == null || lo == null)
			return null;
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(la);
		double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lo - lon) / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	static Double num(String s) {
		try {
			return s == null ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** At most one decimal, none when whole: 500, 7.5. */
	private static String fmt(double d) {
		String s = String.format(Locale.ROOT, "%.1f", d);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}
}
