// Part of the backend stand-in (stubs/server): one parsed request as handlers see it.
package server;

import java.util.Map;

public final class Request {
    private final String method, path, baseUrl;
    private final Map<String, String> params, headers;
    private final Data data;
    private byte[] bytes;
    private String bytesType;
    private byte[] body = new byte[0];

    Request(String method, String path, Map<String, String> params, Map<String, String> headers,
            String baseUrl, Data data) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.headers = headers;
        this.baseUrl = baseUrl;
        this.data = data;
    }

    public String method() { return method; }
    public String path() { return path; }
    /** Query string and form body parameters together (body wins on a clash). */
    public Map<String, String> params() { return params; }
    /** A parameter, or "" when absent. */
    public String param(String name) { return params.getOrDefault(name, ""); }
    /** The first of the named parameters that is present and not empty, or "". */
    public String firstParam(String... names) {
        for (String n : names) if (!param(n).isEmpty()) return param(n);
        return "";
    }
    /** Header names in lower case, first value. */
    public Map<String, String> headers() { return headers; }
    /** This server's base URL as the client reached it ("http://" + Host header). */
    public String baseUrl() { return baseUrl; }
    /** The data and in-memory store of this server. */
    public Data data() { return data; }
    /** Makes the answer these bytes of this content type (a file), in place of the handler's text; returns "". */
    public String answerBytes(byte[] body, String type) {
        bytes = body;
        bytesType = type;
        return "";
    }
    byte[] bytes() { return bytes; }
    String bytesType() { return bytesType; }
    /** The raw request body (e.g. a multipart upload). */
    public byte[] body() { return body; }
    Request withBody(byte[] raw) {
        body = raw;
        return this;
    }
}
