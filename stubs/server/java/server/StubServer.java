// Part of the backend stand-in (stubs/server): the HTTP server on 127.0.0.1 and its dispatch.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import server.areas.CourseArea;
import server.areas.AccountArea;
import server.areas.AnalysisArea;
import server.areas.BarcodeArea;
import server.areas.ClassroomArea;
import server.areas.EbookArea;
import server.areas.GkArea;
import server.areas.HistoryArea;
import server.areas.StartArea;
import server.areas.TestCatalogArea;
import server.areas.TestTakingArea;
import server.areas.VocketArea;

public final class StubServer {
    /** Every area of the backend, one line each. */
    private static final List<Area> AREAS = List.of(
            new StartArea(),
            new TestCatalogArea(),
            new CourseArea(),
            new AnalysisArea(),
            new HistoryArea(),
            new ClassroomArea(),
            new EbookArea(),
            new VocketArea(),
            new GkArea(),
            new AccountArea(),
            new BarcodeArea(),
            new TestTakingArea()
    );

    private final HttpServer http;
    private final Routes routes = new Routes();
    private final Data data = Data.fromProperty();

    private StubServer(int port) throws IOException {
        for (Area a : AREAS) a.register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    /** This server's data files and in-memory store. */
    public Data data() { return data; }
    public void stop() { http.stop(0); }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        Request request = null;
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (type == null || type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(raw, StandardCharsets.UTF_8), params);
            }
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), v.isEmpty() ? "" : v.get(0)));
            String host = headers.getOrDefault("host", "127.0.0.1:" + port());
            String path = ex.getRequestURI().getPath();
            Route route = routes.find(path);
            if (route == null) {
                status = 404;
                body = Json.fail("No handler for " + path);
            } else {
                request = new Request(ex.getRequestMethod(), path, params, headers, "http://" + host, data).withBody(raw);
                body = route.handle(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "{\"success\":0,\"message\":\"Server error\"}";
        }
        boolean file = status == 200 && request != null && request.bytes() != null;
        byte[] out = file ? request.bytes() : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", file ? request.bytesType() : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Hand runs: java server.StubServer [port], default 8080. */
    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }
}
