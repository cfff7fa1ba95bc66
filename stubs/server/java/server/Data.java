// Part of the backend stand-in (stubs/server): the data files and the in-memory store of one server.
package server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One per StubServer, so each test gets fresh data. Files are read from the folder named by the
 * system property "stub.data" (default stubs/server/data) on first use and then cached; the cached
 * objects are live: a handler or a test may change them and later requests see the change
 * (e.g. {@code server.data().config().put("version_code", 5)}).
 * The store keeps what the app posts, as JSON records in lists by kind (e.g. "crash_report").
 */
public final class Data {
    private final Path folder;
    private final Map<String, Object> files = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> store = new ConcurrentHashMap<>();

    Data(Path folder) {
        this.folder = folder;
    }

    static Data fromProperty() {
        return new Data(Path.of(System.getProperty("stub.data", "stubs/server/data")));
    }

    /** The parsed file name (".json" may be left off), cached; a JSONObject or a JSONArray. */
    public Object json(String name) {
        String file = name.endsWith(".json") ? name : name + ".json";
        return files.computeIfAbsent(file, f -> {
            try {
                String text = Files.readString(folder.resolve(f), StandardCharsets.UTF_8);
                return new JSONTokener(text).nextValue();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (JSONException e) {
                throw new IllegalStateException(f + ": " + e.getMessage(), e);
            }
        });
    }

    /** The bytes of a file of the folder (e.g. video.mp4). */
    public byte[] bytes(String name) {
        try {
            return Files.readAllBytes(folder.resolve(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public JSONObject object(String name) { return (JSONObject) json(name); }
    public JSONArray array(String name) { return (JSONArray) json(name); }

    /** config.json, live: tests may put values into it on a running server. */
    public JSONObject config() { return object("config"); }

    /** The first object of an array file whose field equals value, or null. */
    public JSONObject find(String name, String field, String value) {
        JSONArray a = array(name);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && value.equals(o.optString(field, null))) return o;
        }
        return null;
    }

    /** Keeps a record of the given kind; returns it. */
    public JSONObject store(String kind, JSONObject record) {
        stored(kind).add(record);
        return record;
    }

    /** Keeps posted parameters as a record of the given kind; returns it. */
    public JSONObject store(String kind, Map<String, String> params) {
        return store(kind, new JSONObject(params));
    }

    /** The live list of records of a kind, oldest first (empty when none). */
    public List<JSONObject> stored(String kind) {
        return store.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
    }
}
