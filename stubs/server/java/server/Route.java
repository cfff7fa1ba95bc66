// Part of the backend stand-in (stubs/server): a handler for one path or one action.
package server;

/** Answers one request with a JSON text (status 200). */
public interface Route {
    String handle(Request req) throws Exception;
}
