// Stand-in for the app's backend (part of the small replacement server in stubs/server):
// one incoming request as the routes see it.
package stubserver;

import java.util.Map;

/**
 * A request: the method, the full path and the parameters, which are the query string and a
 * form-encoded body merged into one map (a body field wins over a query field of the same name).
 */
public final class Req {

	public final String method;
	public final String path;
	public final Map<String, String> params;

	Req(String method, String path, Map<String, String> params) {
		this.method = method;
		this.path = path;
		this.params = params;
	}

	/** The parameter's value, or null when the request did not send it. */
	public String p(String name) {
		return params.get(name);
	}

	/** The parameter's value, or def when the request did not send it. */
	public String p(String name, String def) {
		String v = params.get(name);
		return v == null ? def : v;
	}
}
