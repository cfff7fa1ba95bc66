// Part of the backend stand-in (stubs/server): a group of handlers that registers itself.
package server;

/** One area of the backend; StubServer.AREAS lists them, one line each. */
public interface Area {
    void register(Routes routes);
}
