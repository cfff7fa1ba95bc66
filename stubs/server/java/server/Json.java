// Part of the backend stand-in (stubs/server): small helpers for JSON answers.
package server;

import org.json.JSONException;
import org.json.JSONObject;

public final class Json {
    private Json() {}

    /** {"success":1} */
    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", 1);
    }

    /** {"success":0,"message":message} as text. */
    public static String fail(String message) throws JSONException {
        return new JSONObject().put("success", 0).put("message", message).toString();
    }

    /** Copies the named keys (those present) from one object to another, values as they are. */
    public static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String k : keys) if (from.has(k)) to.put(k, from.get(k));
        return to;
    }
}
