// Stand-in for the app's backend (part of the small replacement server in stubs/server):
// the album endpoints /getAllAlbumListByUserId, /getAllPhotoListByAlbumId, /saveFacebookPic, and
// the /graph/... paths that the Facebook stand-in (stubs/java/com/facebook) sends its Graph
// requests to.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored albums: table "albums" (userId, name, created) and table "album_photos" (album_id,
 * imageName, source), written by /saveFacebookPic from the Facebook links the app sends.
 *
 * Facebook's side, seeded from seed.txt: table "fb_users" (id, name: the profile the stand-in
 * signs in as, "me"), "fb_pages" (id, name, category: the pages it manages, me/accounts),
 * "fb_albums" (id, owner, name, type, cover_photo: a profile's or page's albums), "fb_photos" (id, album_id,
 * name, image, thumb: the picture names of the large and the small size). A Graph photo lists its
 * sizes largest first, as the app expects (images[0] large, images[last] small); an album's cover
 * is the photo its row names, else its first photo. A POST to me/feed is kept in "fb_posts"; a POST to me/photos adds the photo to
 * the profile's "mobile" album.
 */
final class AlbumRoutes {

	private AlbumRoutes() {
	}

	static void register(StubServer s) {
		Table albums = s.store.table("albums");
		Table photos = s.store.table("album_photos");

		// User_fb_imagesActivity:127-141, Business_Fb_Images_Activity:149-164; read at
		// User_fb_imagesActivity:183-196: status 1 and message[] {id, name, coverPhoto}.
		// friendId, sent non-empty, replaces the signed-in user: a buddy's user id, or a listing's
		// id (SearchBusinessDescriptionActivity:133-135), which names its owner. Users and listings
		// are numbered from one sequence (Store), so an id names one of them only.
		s.route("/getAllAlbumListByUserId", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String friend = req.p("friendId", "");
			Map<String, String> listing = s.store.table("businesses").find("id", friend);
			String owner = friend.isEmpty() ? me.get("id") : listing != null ? listing.get("userId") : friend;
			List<Object> list = new ArrayList<>();
			for (Map<String, String> a : albums.where(r -> owner.equals(r.get("userId")))) {
				List<LinkedHashMap<String, String>> pics = photos.where(r -> a.get("id").equals(r.get("album_id")));
				list.add(StubServer.map("id", a.get("id"), "userId", a.get("userId"), "name", a.get("name"),
						"coverPhoto", pics.isEmpty() ? "" : pics.get(0).get("imageName"), "created", a.get("created")));
			}
			return StubServer.map("status", 1, "message", list);
		});

		// User_fb_imagesActivity:147-156; read at :219-233: status 1 and message[] {id, imageName}.
		s.route("/getAllPhotoListByAlbumId", req -> {
			if (s.store.userBySession(req.p("userId"), req.p("sessionId")) == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			String albumId = req.p("albumId", "");
			if (albums.find("id", albumId) == null)
				return StubServer.map("status", 0, "message", "Album not found.");
			List<Object> list = new ArrayList<>();
			for (Map<String, String> p : photos.where(r -> albumId.equals(r.get("album_id"))))
				list.add(StubServer.map("id", p.get("id"), "imageName", p.get("imageName")));
			return StubServer.map("status", 1, "message", list);
		});

		// Fb_user_First_list:137-163: albumName, totalPic, picurl1..picurlN (each link without
		// its first eight characters). The pictures are the ones this server serves at
		// /images/<name>, so a link is taken by its last path part. Read at :241-251:
		// status 1 and the message "Image uploading start.".
		s.route("/saveFacebookPic", req -> {
			Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
			if (me == null)
				return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
			int total;
			try {
				total = Integer.parseInt(req.p("totalPic", "0").trim());
			} catch (NumberFormatException e) {
				return StubServer.map("status", 0, "message", "totalPic is not a number.");
			}
			Map<String, String> album = new LinkedHashMap<>();
			album.put("userId", me.get("id"));
			album.put("name", req.p("albumName", ""));
			album.put("created", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			String albumId = albums.insert(album).get("id");
			for (int i = 1; i <= total; i++) {
				String link = req.p("picurl" + i, "");
				String name = link.substring(link.lastIndexOf('/') + 1);
				if (name.isEmpty() || s.store.image(name) == null)
					continue;
				Map<String, String> photo = new LinkedHashMap<>();
				photo.put("album_id", albumId);
				photo.put("imageName", name);
				photo.put("source", link);
				photos.insert(photo);
			}
			return StubServer.map("status", 1, "message", "Image uploading start.");
		});

		s.route("/graph/", req -> graph(s, req));
	}

	/**
	 * One Graph request: GET me, me/accounts, &lt;id&gt;/albums, &lt;id&gt;/photos, &lt;id&gt;
	 * (a trailing '/' is ignored); POST me/feed, me/photos. Anything else is a Graph error reply.
	 */
	private static Object graph(StubServer s, Req req) {
		String path = req.path.substring("/graph/".length());
		while (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		Map<String, String> me = s.store.table("fb_users").all().stream().findFirst().orElse(null);
		String[] parts = path.split("/");
		String id = parts[0].equals("me") && me != null ? me.get("id") : parts[0];
		String edge = parts.length > 1 ? parts[1] : "";
		if (parts.length > 2 || id.isEmpty())
			return error("Unknown path components: /" + path);
		if (req.method.equals("POST")) {
			if (me == null || !id.equals(me.get("id")))
				return error("(#200) Permissions error");
			if (edge.equals("feed"))
				return post(s, me, req);
			if (edge.equals("photos"))
				return postPhoto(s, me, req);
			return error("Unsupported post request.");
		}
		switch (edge) {
		case "":
			return object(s, id);
		case "accounts": {
			if (me == null || !id.equals(me.get("id")))
				return error("(#100) Tried accessing nonexisting field (accounts)");
			List<Object> data = new ArrayList<>();
			for (Map<String, String> p : s.store.table("fb_pages").all())
				data.add(StubServer.map("id", p.get("id"), "name", p.get("name"), "category", p.get("category")));
			return StubServer.map("data", data);
		}
		case "albums": {
			Object owner = object(s, id);
			if (owner instanceof Reply)
				return owner;
			List<Object> data = new ArrayList<>();
			for (Map<String, String> a : s.store.table("fb_albums").where(r -> id.equals(r.get("owner"))))
				data.add(album(s, a));
			return StubServer.map("data", data);
		}
		case "photos": {
			if (s.store.table("fb_albums").find("id", id) == null)
				return error("(#100) Tried accessing nonexisting field (photos)");
			List<Object> data = new ArrayList<>();
			for (Map<String, String> p : s.store.table("fb_photos").where(r -> id.equals(r.get("album_id"))))
				data.add(photo(s, p));
			return StubServer.map("data", data);
		}
		default:
			return error("(#100) Tried accessing nonexisting field (" + edge + ")");
		}
	}

	/** A profile, page, album or photo by its id. */
	private static Object object(StubServer s, String id) {
		Map<String, String> r = s.store.table("fb_users").find("id", id);
		if (r != null)
			return StubServer.map("id", r.get("id"), "name", r.get("name"));
		r = s.store.table("fb_pages").find("id", id);
		if (r != null)
			return StubServer.map("id", r.get("id"), "name", r.get("name"), "category", r.get("category"));
		r = s.store.table("fb_albums").find("id", id);
		if (r != null)
			return album(s, r);
		r = s.store.table("fb_photos").find("id", id);
		if (r != null)
			return photo(s, r);
		return error("(#803) Some of the aliases you requested do not exist: " + id);
	}

	/**
	 * An album; cover_photo is the photo its row names, else its first photo, and is left out when
	 * there is neither (an empty album, as on Facebook).
	 */
	private static Map<String, Object> album(StubServer s, Map<String, String> a) {
		List<LinkedHashMap<String, String>> pics = s.store.table("fb_photos").where(r -> a.get("id").equals(r.get("album_id")));
		Map<String, Object> m = StubServer.map("id", a.get("id"), "from", StubServer.map("id", a.get("owner")),
				"name", a.get("name"), "type", a.get("type"), "count", pics.size());
		String cover = a.getOrDefault("cover_photo", "");
		if (!cover.isEmpty() || !pics.isEmpty())
			m.put("cover_photo", cover.isEmpty() ? pics.get(0).get("id") : cover);
		return m;
	}

	/** A photo with its sizes, the large first and the small last. */
	private static Map<String, Object> photo(StubServer s, Map<String, String> p) {
		String base = "http://localhost:" + s.port + "/images/";
		List<Object> images = new ArrayList<>();
		images.add(StubServer.map("source", base + p.get("image"), "width", 720, "height", 720));
		if (!p.get("thumb").isEmpty())
			images.add(StubServer.map("source", base + p.get("thumb"), "width", 130, "height", 130));
		return StubServer.map("id", p.get("id"), "album", StubServer.map("id", p.get("album_id")), "name", p.get("name"),
				"picture", base + (p.get("thumb").isEmpty() ? p.get("image") : p.get("thumb")), "images", images);
	}

	/** Keeps a post of the profile and answers its id. */
	private static Object post(StubServer s, Map<String, String> me, Req req) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put("from", me.get("id"));
		for (String k : new String[] { "message", "caption", "description", "link", "picture", "name" })
			row.put(k, req.p(k, ""));
		row.put("created_time", LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
		String postId = s.store.table("fb_posts").insert(row).get("id");
		return StubServer.map("id", me.get("id") + "_" + postId);
	}

	/** Keeps an uploaded photo (form field "photo", Base64) in the profile's mobile album. */
	private static Object postPhoto(StubServer s, Map<String, String> me, Req req) {
		String picture = s.store.saveImage(req.p("photo"));
		if (picture.isEmpty())
			return error("(#324) Requires upload file");
		Table fbAlbums = s.store.table("fb_albums");
		Map<String, String> album;
		synchronized (fbAlbums) {
			album = fbAlbums.where(r -> me.get("id").equals(r.get("owner")) && "mobile".equals(r.get("type"))).stream()
					.findFirst().orElse(null);
			if (album == null) {
				Map<String, String> a = new LinkedHashMap<>();
				a.put("owner", me.get("id"));
				a.put("name", "Mobile Uploads");
				a.put("type", "mobile");
				album = fbAlbums.insert(a);
			}
		}
		Map<String, String> p = new LinkedHashMap<>();
		p.put("album_id", album.get("id"));
		p.put("name", req.p("caption", ""));
		p.put("image", picture);
		p.put("thumb", "");
		String photoId = s.store.table("fb_photos").insert(p).get("id");
		return StubServer.map("id", photoId, "post_id", me.get("id") + "_" + photoId);
	}

	/** A Graph error reply: HTTP 400 with {"error": {...}}, which Util.parseJson throws on. */
	private static Reply error(String message) {
		String json = Json.write(StubServer.map("error",
				StubServer.map("message", message, "type", "GraphMethodException", "code", 100)));
		return new Reply(400, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}
}
