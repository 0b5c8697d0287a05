// Stand-in for the app's backend (part of the small replacement server in stubs/server):
// a reply written byte for byte, for images and other non-JSON answers.
package stubserver;

import java.nio.charset.StandardCharsets;

/** A ready reply: HTTP status code, content type and body bytes. */
public final class Reply {

	public final int code;
	public final String contentType;
	public final byte[] body;

	public Reply(int code, String contentType, byte[] body) {
		this.code = code;
		this.contentType = contentType;
		this.body = body;
	}

	/** A 200 reply carrying text in UTF-8, e.g. ready-made JSON or HTML. */
	public static Reply text(String contentType, String text) {
		return new Reply(200, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
