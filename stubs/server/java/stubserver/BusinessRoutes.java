// Stand-in for the app's backend (part of the small replacement server in stubs/server):
// the business endpoints /addBusinessListingDetails, /updateBusinessListingDetails,
// /getBusinessDetails, /uploadBusinessPhoto, /deleteBusinessPhoto, /getAllBusinessDeals,
// /addSpecialDeal, /removeBusinessDeal, /getCategories, /searchSpecialDeals,
// /getCustomerRatingForBusiness, /getCustomerRatingForDiveUser.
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
 * Table "businesses": one row per listing, its owner in userId and its fields under the names
 * /addBusinessListingDetails takes (LISTING_KEYS), plus business_name, the same name under the key
 * /login hands on (AccountRoutes). Table "business_photos": business_id, imageName, imagecaption,
 * userId (who uploaded it), creation_date. Table "deals": one special deal: business_id (what the app
 * sends, which is the owner's user id: Special_DealActivity:186, Customer_SpecialActivity:131),
 * category_id, title, description, link, start_date, end_date, status, creation_date. Table
 * "deal_categories" (seed.txt): category_id, category_name. Table "ratings" is written by
 * SearchRoutes' /addCustomerRating (business_id, userId, the six *_rating values, comment,
 * dive_again); a rating's overall value is the mean of its six.
 */
final class BusinessRoutes {

	/** The listing fields, as /addBusinessListingDetails and /updateBusinessListingDetails name them. */
	static final String[] LISTING_KEYS = { "businessName", "city", "country", "streetaddress", "zipcode", "phone",
			"email", "latitude", "longitude", "keyattractions", "hireavaliable", "lessons", "activity_type" };

	private static final String[] RATING_KEYS = { "safety_rating", "equipment_rating", "professional_rating",
			"friendliness_rating", "diveexp_rating", "price_rating" };

	private static final String[] DEAL_KEYS = { "business_id", "category_id", "title", "description", "link",
			"start_date", "end_date", "status", "creation_date" };

	private BusinessRoutes() {
	}

	/** The position is stored as a number, as a listing made without a location fix is 0,0. */
	private static void numericPosition(Map<String, String> row) {
		for (String k : new String[] { "latitude", "longitude" })
			row.put(k, SearchRoutes.num(row.get(k)) == null ? "0" : row.get(k));
	}

	static void register(StubServer s) {
		Table businesses = s.store.table("businesses");
		Table photos = s.store.table("business_photos");
		Table deals = s.store.table("deals");
		Table categories = s.store.table("deal_categories");
		Table ratings = s.store.table("ratings");

		// CreateBusinessNextActivity:285-334. Read at :445-484: status, message (shown either way).
		s.route("/addBusinessListingDetails", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			if (req.p("businessName", "").trim().isEmpty())
				return StubServer.map("status", 0, "message", "Please enter the name of the business.");
			Map<String, String> row = new LinkedHashMap<>();
			for (String k : LISTING_KEYS)
				row.put(k, req.p(k, ""));
			row.put("business_name", row.get("businessName"));
			numericPosition(row);
			row.put("userId", me.get("id"));
			businesses.insert(row);
			return StubServer.map("status", 1, "message", "Business listing added successfully.");
		});

		// BusinessDetail:262-318. Read at :460-516: status, message (shown either way). Fields the
		// app leaves out keep their values.
		s.route("/updateBusinessListingDetails", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			Map<String, String> row = owned(businesses, req.p("businessId"), me);
			if (row == null)
				return StubServer.map("status", 0, "message", "This listing is not yours to change.");
			for (String k : LISTING_KEYS) {
				if (req.p(k) != null)
					row.put(k, req.p(k));
			}
			row.put("business_name", row.get("businessName"));
			numericPosition(row);
			return StubServer.map("status", 1, "message", "Business listing updated successfully.");
		});

		// SearchLocationAcitivy:1008-1018 (userId, sessionId, businessId, latitude, longitude). Read at
		// :736-800: status 1, message object, vote[0].vote; else message toasted.
		s.route("/getBusinessDetails", req -> {
			if (s.store.userBySession(req.p("userId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			Map<String, String> b = businesses.find("id", req.p("businessId"));
			if (b == null)
				return StubServer.map("status", 0, "message", "No such business.");
			// SearchRoutes' business row, which holds these keys (state, miles, description, vote too);
			// a position of 0.0, 0.0 is the app's "no fix".
			Double lat = SearchRoutes.num(req.p("latitude")), lon = SearchRoutes.num(req.p("longitude"));
			boolean fix = lat != null && lon != null && (lat != 0 || lon != 0);
			Map<String, Object> message = SearchRoutes.business(s.store, b, fix ? lat : null, fix ? lon : null);
			return StubServer.map("status", 1, "message", message, "vote",
					List.of(StubServer.map("vote", message.get("vote"))));
		});

		// ImagesActivity:208-237 (sessionId, userId, image, business_id, imagecaption). The reply
		// is not read (:316-327): any reply reloads the grid.
		s.route("/uploadBusinessPhoto", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			if (owned(businesses, req.p("business_id"), me) == null)
				return StubServer.map("status", 0, "message", "This listing is not yours.");
			String name = s.store.saveImage(req.p("image"));
			if (name.isEmpty())
				return StubServer.map("status", 0, "message", "No picture received.");
			Map<String, String> row = new LinkedHashMap<>();
			row.put("business_id", req.p("business_id"));
			row.put("imageName", name);
			row.put("imagecaption", req.p("imagecaption", ""));
			row.put("userId", me.get("id"));
			row.put("creation_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			photos.insert(row);
			return StubServer.map("status", 1, "message", "Photo uploaded successfully.");
		});

		// ImagesActivity:401-411 (userId, sessionId, business_id, imageId). Read at :328-380: status 1,
		// message toasted and photos[] the new grid; else message toasted.
		s.route("/deleteBusinessPhoto", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String businessId = req.p("business_id");
			if (owned(businesses, businessId, me) == null)
				return StubServer.map("status", 0, "message", "This listing is not yours.");
			List<LinkedHashMap<String, String>> hit = photos
					.where(r -> r.get("id").equals(req.p("imageId")) && r.get("business_id").equals(businessId));
			if (hit.isEmpty())
				return StubServer.map("status", 0, "message", "No such photo.");
			photos.remove(hit.get(0));
			List<Object> left = new ArrayList<>();
			for (Map<String, String> p : photos.where(r -> businessId.equals(r.get("business_id"))))
				left.add(StubServer.map("imageId", p.get("id"), "business_id", p.get("business_id"), "user_id",
						p.get("userId"), "imagecaption", p.get("imagecaption"), "imagename", p.get("imageName"),
						"modified", p.get("creation_date")));
			return StubServer.map("status", 1, "message", "Photo deleted successfully.", "photos", left);
		});

		// Special_DealActivity:183-191 (business_id = the user's id, sessionId). Read at :212-263:
		// status 1 + data[]; else message toasted.
		s.route("/getAllBusinessDeals", req -> {
			Map<String, String> me = s.store.userBySession(req.p("business_id"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			List<Object> list = deals(deals, me.get("id"));
			if (list.isEmpty())
				return StubServer.map("status", 0, "message", "No special deals added yet.");
			return StubServer.map("status", 1, "data", list);
		});

		// Customer_SpecialActivity:125-150. Read at :361-393: status 1, else message toasted.
		s.route("/addSpecialDeal", req -> {
			Map<String, String> me = s.store.userBySession(req.p("business_id"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			Map<String, String> row = new LinkedHashMap<>();
			for (String k : DEAL_KEYS)
				row.put(k, req.p(k, ""));
			row.put("business_id", me.get("id"));
			row.put("creation_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
			deals.insert(row);
			return StubServer.map("status", 1, "message", "Special deal added successfully.");
		});

		// Special_DealActivity:426-436 (special_deal_id, business_id, sessionId). Read at :329-406:
		// status 1, message toasted and data[] the deals left; else message toasted.
		s.route("/removeBusinessDeal", req -> {
			Map<String, String> me = s.store.userBySession(req.p("business_id"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String businessId = me.get("id");
			List<LinkedHashMap<String, String>> hit = deals
					.where(r -> r.get("id").equals(req.p("special_deal_id")) && r.get("business_id").equals(businessId));
			if (hit.isEmpty())
				return StubServer.map("status", 0, "message", "No such special deal.");
			deals.remove(hit.get(0));
			return StubServer.map("status", 1, "message", "Special deal deleted successfully.", "data",
					deals(deals, businessId));
		});

		// Special_DealActivity:171-181, Customer_SpecialActivity:292-300, SpecialDeal_DetailActivity:
		// 107-114 (userId, sessionId). Read as message[] {category_id, category_name}, by name.
		s.route("/getCategories", req -> {
			if (s.store.userBySession(req.p("userId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			List<LinkedHashMap<String, String>> rows = categories.all();
			rows.sort(Comparator.comparing(r -> r.get("category_name")));
			List<Object> list = new ArrayList<>();
			for (Map<String, String> c : rows)
				list.add(StubServer.map("category_id", c.get("category_id"), "category_name", c.get("category_name")));
			return StubServer.map("status", 1, "message", list);
		});

		// DiverSpecialdealList:71-85 (userId, sessionId, category_id "0" = all, search_text = a
		// place). Read at :143-200: status 1 + data[]; else message toasted and the list closes.
		// A deal's place is its owner's: the city, country, street, zip and name of their listings
		// and the city and country of their account.
		s.route("/searchSpecialDeals", req -> {
			if (s.store.userBySession(req.p("userId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String category = req.p("category_id", "0");
			String text = req.p("search_text", "").trim().toLowerCase(Locale.ROOT);
			List<Object> list = new ArrayList<>();
			for (Map<String, String> d : deals.all()) {
				if (!category.equals("0") && !category.equals(d.get("category_id")))
					continue;
				if (!text.isEmpty() && !place(s.store, d.get("business_id")).contains(text))
					continue;
				list.add(deal(d));
			}
			if (list.isEmpty())
				return StubServer.map("status", 0, "message", "No special deals found.");
			return StubServer.map("status", 1, "data", list);
		});

		// CustomerRatingActivity:115-126 for a business (userId, sessionId, businessId). Read at
		// :160-218: status 1 + message[] with the rater's name and picture; else "No Ratings" toast.
		s.route("/getCustomerRatingForBusiness", req -> {
			if (s.store.userBySession(req.p("userId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String businessId = req.p("businessId", "");
			List<Object> list = new ArrayList<>();
			for (Map<String, String> r : ratings.where(r -> businessId.equals(r.get("business_id")))) {
				Map<String, String> rater = s.store.table("users").find("id", r.get("userId"));
				Map<String, Object> e = rating(r);
				e.put("profile_image", rater == null ? "" : rater.get("profile_image"));
				e.put("firstname", rater == null ? "" : rater.get("firstname"));
				e.put("lastname", rater == null ? "" : rater.get("lastname"));
				list.add(e);
			}
			if (list.isEmpty())
				return StubServer.map("status", 0, "message", "No ratings yet.");
			return StubServer.map("status", 1, "message", list);
		});

		// CustomerRatingActivity:127-135 for a diver (diverId, sessionId). Read at :219-259: status 1 +
		// message[] with the business's name and first photo; else "No Ratings" toast.
		s.route("/getCustomerRatingForDiveUser", req -> {
			Map<String, String> me = s.store.userBySession(req.p("diverId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String diverId = me.get("id");
			List<Object> list = new ArrayList<>();
			for (Map<String, String> r : ratings.where(r -> diverId.equals(r.get("userId")))) {
				Map<String, String> b = businesses.find("id", r.get("business_id"));
				Map<String, String> photo = photos.find("business_id", r.get("business_id"));
				Map<String, Object> e = rating(r);
				e.put("business_image", photo == null ? "" : photo.get("imageName"));
				e.put("business_name", b == null ? "" : b.get("business_name"));
				list.add(e);
			}
			if (list.isEmpty())
				return StubServer.map("status", 0, "message", "No ratings given yet.");
			return StubServer.map("status", 1, "message", list);
		});
	}

	/** The listing with that id when it belongs to the user, else null. */
	private static Map<String, String> owned(Table businesses, String id, Map<String, String> user) {
		Map<String, String> b = businesses.find("id", id);
		return b != null && user.get("id").equals(b.get("userId")) ? b : null;
	}

	private static List<Object> deals(Table deals, String businessId) {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> d : deals.where(r -> r.get("business_id").equals(businessId)))
			list.add(deal(d));
		return list;
	}

	private static Map<String, Object> deal(Map<String, String> d) {
		Map<String, Object> e = StubServer.map("special_deal_id", d.get("id"));
		for (String k : DEAL_KEYS)
			e.put(k, d.get(k));
		return e;
	}

	/** Lower-case text of where a deal's owner is, for /searchSpecialDeals. */
	private static String place(Store store, String ownerId) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> b : store.table("businesses").where(r -> ownerId.equals(r.get("userId"))))
			sb.append(b.get("city")).append('\n').append(b.get("country")).append('\n').append(b.get("streetaddress"))
					.append('\n').append(b.get("zipcode")).append('\n').append(b.get("business_name")).append('\n');
		Map<String, String> u = store.table("users").find("id", ownerId);
		if (u != null)
			sb.append(u.get("city")).append('\n').append(u.get("country"));
		return sb.toString().toLowerCase(Locale.ROOT);
	}

	/**
	 * A rating row in the keys both rating lists share; rating is the mean of the six values. A
	 * category the row has no value for (not rated) is null, as an empty column of the backend.
	 */
	private static Map<String, Object> rating(Map<String, String> r) {
		Map<String, Object> e = StubServer.map("id", r.get("id"));
		float sum = 0;
		for (String k : RATING_KEYS) {
			String v = r.getOrDefault(k, "0");
			float f;
			try {
				f = Float.parseFloat(v);
			} catch (NumberFormatException ex) {
				f = 0;
				v = "0";
			}
			sum += f;
			e.put(k, r.containsKey(k) ? v : null);
		}
		e.put("rating", String.valueOf(sum / RATING_KEYS.length));
		e.put("dive_again", r.getOrDefault("dive_again", "0"));
		e.put("comment", r.getOrDefault("comment", ""));
		return e;
	}
}
