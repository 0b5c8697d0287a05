// Stand-in for the app's backend (part of the small replacement server in stubs/server):
// one endpoint handler, registered with StubServer.route(path, handler).
package stubserver;

/**
 * Computes the reply to one request. The returned value is written as follows:
 * <ul>
 * <li>a {@link Reply}: sent as is (status code, content type, bytes), e.g. images;</li>
 * <li>anything else: a tree of Map / List / String / Number / Boolean / null, written as JSON by
 * {@link Json#write(Object)} with status 200. A String is always written as a JSON string
 * value, never passed through raw; a route that has ready-made JSON text returns
 * {@code Reply.text("application/json", text)}.</li>
 * </ul>
 * An exception becomes a 500 reply (which the app's HttpRequest reports as a null response).
 */
@FunctionalInterface
public interface Route {

	Object handle(Req req) throws Exception;
}
