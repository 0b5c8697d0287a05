// Stand-in for the app's backend (part of the small replacement server in stubs/server):
// the media endpoints /newsfeedDateList, /newsfeedData, /photographyDateList, /scubashooterData,
// /getDiveCommunicationsList, /getDiveAnimalsList, /getDiveAnimalPage.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Dive news, photography and facts, all read from seed.txt. News and photo days are given in the
 * seed as "daysAgo" (0 today, 1 yesterday, ...) and answered as yyyy-MM-dd dates counted back
 * from the server's today, so the app's once-a-day refresh and its Today/Yesterday labels hold.
 * Tables: "news_dates", "news" (one article and its tweet), "photo_dates", "photos",
 * "fact_books", "fact_chapters" (communication_id = a book id), "fact_pages" (diveAnimalId = a
 * chapter id).
 */
final class MediaRoutes {

	private MediaRoutes() {
	}

	static void register(StubServer s) {
		Table newsDates = s.store.table("news_dates");
		Table news = s.store.table("news");
		Table photoDates = s.store.table("photo_dates");
		Table photos = s.store.table("photos");
		Table books = s.store.table("fact_books");
		Table chapters = s.store.table("fact_chapters");
		Table pages = s.store.table("fact_pages");

		// newsfeed/DateList_Activity:193-253: "message" always; any text but "Invalid Session." lists
		// "result", the dates newest first.
		s.route("/newsfeedDateList", req -> dates(s, req, newsDates));

		// NewsFeed:106-167: status 1 + result[] of the day's articles; any other status logs out.
		s.route("/newsfeedData", req -> {
			if (s.store.userBySession(req.p("userId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			List<Object> result = new ArrayList<>();
			int num = 0;
			for (Map<String, String> n : news.all()) {
				String date = date(n);
				if (!date.equals(req.p("date")))
					continue;
				Map<String, Object> a = StubServer.map("newsId", n.get("id"), "articleId", n.get("articleId"),
						"newsUrl", n.get("newsUrl"), "newsTitle", n.get("newsTitle"), "newsText", n.get("newsText"),
						"newsImage", n.get("newsImage"), "newsImageHeight", n.get("newsImageHeight"),
						"newsImageWidth", n.get("newsImageWidth"), "pubDate", date + " " + n.get("time"),
						"articleNum", String.valueOf(++num), "tweetImage", n.get("tweetImage"),
						"screenName", n.get("screenName"), "createdAt", date + " " + n.get("time"), "status", "1",
						"tweetName", n.get("tweetName"), "tweetText", n.get("tweetText"));
				// The app sizes and loads the article picture only when this key is present.
				if (!n.get("newsImage").isEmpty())
					a.put("newsImageUrl", "http://localhost:" + s.port + "/images/" + n.get("newsImage"));
				result.add(a);
			}
			return StubServer.map("status", 1, "message", "Success", "result", result);
		});

		// photography/DateList_Activity:217-283, same shape as the news dates.
		s.route("/photographyDateList", req -> dates(s, req, photoDates));

		// Photography:533-629: "result" and "message" always; "Invalid Session." logs out.
		s.route("/scubashooterData", req -> {
			if (s.store.userBySession(req.p("userId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION, "result", new ArrayList<>());
			List<Object> result = new ArrayList<>();
			for (Map<String, String> p : photos.all()) {
				String date = date(p);
				if (!date.equals(req.p("date")))
					continue;
				Map<String, Object> row = new LinkedHashMap<>(p);
				row.remove("daysAgo");
				row.put("upload_date", date);
				// a photo stored with its own modifiedAt (even an empty one) keeps it
				row.putIfAbsent("modifiedAt", date + " 09:00:00");
				result.add(row);
			}
			return StubServer.map("status", 1, "message", "Success", "result", result);
		});

		// FactOfWeekList:131-205: status 1 + message[] {id, comm_name, active}; otherwise the
		// message is toasted.
		s.route("/getDiveCommunicationsList", req -> {
			if (s.store.userBySession(req.p("userId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			return StubServer.map("status", 1, "message", books.where(b -> "1".equals(b.get("active"))));
		});

		// FactOfWeek_SecondTier_List:134-210: message[] {id, name, communication_id, active}.
		s.route("/getDiveAnimalsList", req -> {
			if (s.store.userBySession(req.p("userId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String book = req.p("diveCommunicationId");
			return StubServer.map("status", 1, "message", chapters
					.where(c -> c.get("communication_id").equals(book) && "1".equals(c.get("active"))));
		});

		// FactOfWeekActivity:433-500: message[] {pageId, pageDescription, pageImage, diveAnimalId,
		// active, name}, name being the chapter's.
		s.route("/getDiveAnimalPage", req -> {
			if (s.store.userBySession(req.p("userId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			Map<String, String> chapter = chapters.find("id", req.p("diveAnimalId"));
			if (chapter == null)
				return StubServer.map("status", 0, "message", "No such chapter.");
			List<Object> out = new ArrayList<>();
			for (Map<String, String> p : pages.where(p -> chapter.get("id").equals(p.get("diveAnimalId"))
					&& "1".equals(p.get("active")))) {
				out.add(StubServer.map("pageId", p.get("id"), "pageDescription", p.get("pageDescription"),
						"pageImage", p.get("pageImage"), "diveAnimalId", p.get("diveAnimalId"), "active",
						p.get("active"), "name", chapter.get("name")));
			}
			return StubServer.map("status", 1, "message", out);
		});
	}

	/** The dates of a date table, newest first, or "Invalid Session." for a bad session. */
	private static Object dates(StubServer s, Req req, Table table) {
		if (s.store.userBySession(req.p("userId"), req.p("sessionId")) == null)
			return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION, "result", new ArrayList<>());
		List<LinkedHashMap<String, String>> rows = table.all();
		rows.sort((a, b) -> Integer.parseInt(a.get("daysAgo")) - Integer.parseInt(b.get("daysAgo")));
		List<Object> result = new ArrayList<>();
		for (Map<String, String> r : rows)
			result.add(date(r));
		return StubServer.map("status", 1, "message", "Success", "result", result);
	}

	/** The yyyy-MM-dd date of a row's daysAgo. */
	private static String date(Map<String, String> row) {
		return LocalDate.now().minusDays(Integer.parseInt(row.get("daysAgo"))).toString();
	}
}
