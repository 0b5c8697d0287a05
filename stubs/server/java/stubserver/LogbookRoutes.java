// Stand-in for the app's backend (part of the small replacement server in stubs/server):
// the logbook endpoints. Filled in by the helper that owns them; see StubServer for how routes are added.
package stubserver;

final class LogbookRoutes {

	private LogbookRoutes() {
	}

	static void register(StubServer s) {
	}
}
