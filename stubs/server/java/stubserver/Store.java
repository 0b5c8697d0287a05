// Stand-in for the app's backend (part of the small replacement server in stubs/server):
// its in-memory data: named tables, sessions and pictures.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Everything the server keeps, in memory only: tables created on first use, seeded at start
 * from stubs/server/seed.txt; sessions (table "sessions": userId, sessionId); pictures.
 *
 * seed.txt format: "[tablename]" starts a section, the next line holds the column names
 * separated by '|', each following line is a row with its cells separated by '|'. Blank lines
 * and lines starting with '#' are skipped. Cells are trimmed; "\n" in a cell becomes a line
 * break and "\|" a literal '|'. A section may give an "id" column; otherwise ids are numbered
 * from 1. A table named twice gets the rows of both sections.
 */
public final class Store {

	private final Map<String, Table> tables = new ConcurrentHashMap<>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private final Set<String> seededImages = new HashSet<>();
	private final AtomicInteger uploads = new AtomicInteger();
	private final SecureRandom random = new SecureRandom();

	Store(Path seedFile) throws IOException {
		// a listing's id is sent where a user's id is read too (/getAllAlbumListByUserId)
		table("businesses").shareIds(table("users"));
		loadSeed(seedFile);
	}

	/** The table of that name, created empty on first use. */
	public Table table(String name) {
		return tables.computeIfAbsent(name, Table::new);
	}

	// ---- sessions

	/** Opens a new session for the user and returns its id. */
	public String newSession(String userId) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sid = new StringBuilder();
		for (byte x : b)
			sid.append(String.format("%02x", x));
		Map<String, String> row = new LinkedHashMap<>();
		row.put("userId", userId);
		row.put("sessionId", sid.toString());
		table("sessions").insert(row);
		return sid.toString();
	}

	/**
	 * The row of table "users" whose session this is, or null when the session is unknown or
	 * belongs to another user. userId may be null for requests that send only a sessionId.
	 */
	public LinkedHashMap<String, String> userBySession(String userId, String sessionId) {
		if (sessionId == null)
			return null;
		Map<String, String> s = table("sessions").find("sessionId", sessionId);
		if (s == null || (userId != null && !userId.equals(s.get("userId"))))
			return null;
		return table("users").find("id", s.get("userId"));
	}

	/** Closes the session; false when it was not open. */
	public boolean endSession(String sessionId) {
		return table("sessions").removeWhere(r -> r.get("sessionId").equals(sessionId)) > 0;
	}

	// ---- pictures

	/**
	 * Keeps a picture sent by the app as Base64 text and returns the name it is served under
	 * (/images/&lt;name&gt;). Empty text gives "" (no picture).
	 */
	public String saveImage(String base64) {
		if (base64 == null || base64.isEmpty())
			return "";
		// a form decoder turns an unescaped '+' into ' '; Base64 text has no spaces of its own
		byte[] bytes = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
		String name = "upload" + uploads.incrementAndGet() + (isJpeg(bytes) ? ".jpg" : ".png");
		images.put(name, bytes);
		return name;
	}

	/**
	 * The bytes served for /images/&lt;name&gt;: an uploaded picture, else a generated
	 * solid-colour PNG for a name the seed data mentions, else null.
	 */
	public byte[] image(String name) throws IOException {
		byte[] b = images.get(name);
		if (b == null && seededImages.contains(name)) {
			b = solidPng(name);
			images.put(name, b);
		}
		return b;
	}

	static boolean isJpeg(byte[] b) {
		return b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
	}

	/** A 96x96 PNG in one colour chosen from the name, so different pictures look different. */
	private static byte[] solidPng(String name) throws IOException {
		float hue = (name.hashCode() & 0xffff) / 65536f;
		int rgb = Color.HSBtoRGB(hue, 0.55f, 0.85f);
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 96; y++)
			for (int x = 0; x < 96; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- seed data

	/** seed.txt: the system property stubserver.seed, else stubs/server/seed.txt here or above. */
	static Path findSeed() {
		String prop = System.getProperty("stubserver.seed");
		if (prop != null)
			return Paths.get(prop);
		for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
			Path p = dir.resolve("stubs/server/seed.txt");
			if (Files.isRegularFile(p))
				return p;
		}
		throw new IllegalStateException("stubs/server/seed.txt not found from "
				+ Paths.get("").toAbsolutePath() + " (set -Dstubserver.seed=<file>)");
	}

	private void loadSeed(Path file) throws IOException {
		Table table = null;
		List<String> header = null;
		int n = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			n++;
			String t = line.trim();
			if (t.isEmpty() || t.startsWith("#"))
				continue;
			if (t.startsWith("[") && t.endsWith("]")) {
				table = table(t.substring(1, t.length() - 1).trim());
				header = null;
			} else if (table == null) {
				throw new IOException(file + ":" + n + ": data before any [table] line");
			} else if (header == null) {
				header = cells(t);
			} else {
				List<String> c = cells(t);
				if (c.size() > header.size())
					throw new IOException(file + ":" + n + ": " + c.size() + " cells, header has " + header.size());
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < header.size(); i++) {
					String v = i < c.size() ? c.get(i) : "";
					row.put(header.get(i), v);
					if (v.matches("(?i)[^\\s]+\\.(png|jpe?g|gif)")) {
						seededImages.add(v);
						seededImages.add(v.substring(v.lastIndexOf('/') + 1));
					}
				}
				table.insert(row);
			}
		}
	}

	private static List<String> cells(String line) {
		List<String> out = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\\' && i + 1 < line.length() && (line.charAt(i + 1) == '|' || line.charAt(i + 1) == 'n')) {
				cur.append(line.charAt(++i) == 'n' ? '\n' : '|');
			} else if (c == '|') {
				out.add(cur.toString().trim());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		out.add(cur.toString().trim());
		return out;
	}
}
