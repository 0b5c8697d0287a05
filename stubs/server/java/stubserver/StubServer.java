// Stand-in for the app's backend: a small working replacement of the server the app talks to
// (R.string.baseurl = http://localhost:8765), plain JDK, listening on the loopback address only.
package stubserver;

/*
 * How to add routes (each *Routes file registers its own):
 *
 *   final class BuddyRoutes {
 *       static void register(StubServer s) {
 *           s.route("/getBuddyList", req -> {
 *               Map<String, String> me = s.store.userBySession(req.p("userId"), req.p("sessionId"));
 *               if (me == null)
 *                   return StubServer.map("status", 0, "message", StubServer.INVALID_SESSION);
 *               List<Object> list = new ArrayList<>(s.store.table("buddies").where(r -> me.get("id").equals(r.get("userId"))));
 *               return StubServer.map("status", 1, "message", list);
 *           });
 *       }
 *   }
 *
 * - The path is matched exactly ("/login"). A path ending in '/' ("/images/", "/graph/") is a
 *   prefix route: it answers every path below it, the longest prefix wins, and req.path holds
 *   the full path. Registering a path twice is an error (two routes claiming one endpoint).
 * - req.p(name) is the parameter (query string and form body merged) or null; req.p(name, def).
 * - Return a Map/List/String/Number/Boolean/null tree: it is written as JSON (see Route). Use
 *   StubServer.map(k1, v1, k2, v2, ...) for an ordered object. Table rows are
 *   LinkedHashMap<String,String> and can be returned directly (all values then are JSON strings,
 *   which the app's getInt/getDouble accept). Return a Reply for bytes (images).
 * - Data: s.store.table("name") (see Table); reference data comes from stubs/server/seed.txt
 *   (see Store for the format; append a [section] for your tables). Users are table "users",
 *   whose keys are those /login returns (see AccountRoutes). Uploaded pictures:
 *   s.store.saveImage(base64) returns the file name; the app builds the URL from its
 *   *_imgurl string + name, served here at /images/<name>.
 * - Every reply is computed from the request and the store, in the shape the app's handler reads.
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {

	public static final int DEFAULT_PORT = 8765;
	/** The failure message the app's screens compare against for an expired session. */
	public static final String INVALID_SESSION = "Invalid Session.";

	private static StubServer running;

	public final Store store;
	/** How many requests are being answered now. */
	public final AtomicInteger busy = new AtomicInteger();
	public final int port;
	private final Map<String, Route> routes = new ConcurrentHashMap<>();
	private final HttpServer http;

	/**
	 * Starts the server on localhost:port, or returns the one already running in this JVM (class
	 * loader), whatever its port.
	 */
	public static synchronized StubServer start(int port) {
		if (running == null) {
			try {
				running = new StubServer(port);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("Stub server listening on http://localhost:" + s.port + "/");
	}

	private StubServer(int port) throws IOException {
		store = new Store(Store.findSeed());
		route("/images/", this::image);
		AccountRoutes.register(this);
		SearchRoutes.register(this);
		LogbookRoutes.register(this);
		BuddyRoutes.register(this);
		BusinessRoutes.register(this);
		ProfileRoutes.register(this);
		MediaRoutes.register(this);
		AlbumRoutes.register(this);
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		} catch (BindException e) {
			throw new BindException("port " + port + " is in use: " + e.getMessage());
		}
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", ex -> {
			busy.incrementAndGet();
			try {
				handle(ex);
			} finally {
				busy.decrementAndGet();
			}
		});
		http.start();
		this.port = http.getAddress().getPort();
	}

	/** Adds an endpoint; see the comment at the top of this file. */
	public void route(String path, Route r) {
		if (routes.putIfAbsent(path, r) != null)
			throw new IllegalStateException("route registered twice: " + path);
	}

	/** An ordered JSON object from key, value, key, value, ... */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		return m;
	}

	private Object image(Req req) throws IOException {
		String name = URLDecoder.decode(req.path.substring("/images/".length()), StandardCharsets.UTF_8);
		byte[] b = store.image(name);
		if (b == null)
			return new Reply(404, "text/plain", ("no image " + name).getBytes(StandardCharsets.UTF_8));
		return new Reply(200, Store.isJpeg(b) ? "image/jpeg" : "image/png", b);
	}

	private Route find(String path) {
		Route r = routes.get(path);
		if (r != null)
			return r;
		String best = null;
		for (String k : routes.keySet()) {
			if (k.endsWith("/") && path.startsWith(k) && (best == null || k.length() > best.length()))
				best = k;
		}
		return best == null ? null : routes.get(best);
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		// Repeated slashes count as one, as on a web server ("/images/" + "/" + name).
		String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
		try {
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
			Route r = find(path);
			if (r == null) {
				reply = new Reply(404, "application/json; charset=utf-8",
						Json.write(map("status", 0, "message", "Unknown path " + path)).getBytes(StandardCharsets.UTF_8));
			} else {
				Object out = r.handle(new Req(ex.getRequestMethod(), path, params));
				reply = out instanceof Reply ? (Reply) out
						: new Reply(200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			System.err.println("stubserver: " + path + " failed");
			e.printStackTrace();
			reply = new Reply(500, "application/json; charset=utf-8",
					Json.write(map("status", 0, "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(reply.body);
		}
	}

	/** Adds the fields of a form-encoded text (query string or body) to params. */
	private static void parseForm(String text, Map<String, String> params) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
