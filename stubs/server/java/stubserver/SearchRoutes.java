// Stand-in for the app's backend (part of the small replacement server in stubs/server):
// the search endpoints. Filled in by the helper that owns them; see StubServer for how routes are added.
package stubserver;

final class SearchRoutes {

	private SearchRoutes() {
	}

	static void register(StubServer s) {
	}
}
