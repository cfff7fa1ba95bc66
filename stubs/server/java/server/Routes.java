// Part of the backend stand-in (stubs/server): the path and action registry of one server.
package server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Paths are matched exactly on the whole path (".../exam_prep.php/crash_report" is its own path).
 * Requests to {@link #ACTION_PATH}, and to paths registered through {@link #action(String, String, Route)},
 * are dispatched on their "action" parameter; requests to {@link #API_PATH} on their "api" and "action".
 */
public final class Routes {
    public static final String ACTION_PATH = "/app/classroom_b2b_services/mob_services_11.php";
    public static final String API_PATH = "/api/api_init.php";

    private final Map<String, Route> paths = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Route>> actions = new ConcurrentHashMap<>();

    /** Registers the handler of one whole path. */
    public Routes path(String path, Route route) {
        if (paths.putIfAbsent(path, route) != null) throw new IllegalStateException("path twice: " + path);
        return this;
    }

    /** Serves the placeholder video of the data folder (video.mp4: one second of one colour) at one whole path. */
    public Routes video(String path) {
        return path(path, req -> req.answerBytes(req.data().bytes("video.mp4"), "video/mp4"));
    }

    /** Registers the handler of one action of {@link #ACTION_PATH}. */
    public Routes action(String action, Route route) {
        return action(ACTION_PATH, action, route);
    }

    /** Registers the handler of one api and action of {@link #API_PATH}. */
    public Routes api(String api, String action, Route route) {
        return action(API_PATH, api + "/" + action, route);
    }

    /** Registers the handler of one "action" parameter of a path that dispatches on it (several areas may share the path). */
    public Routes action(String path, String action, Route route) {
        Map<String, Route> byAction = actions.computeIfAbsent(path, p -> {
            Map<String, Route> m = new ConcurrentHashMap<>();
            path(p, req -> {
                String key = p.equals(API_PATH) ? req.param("api") + "/" + req.param("action") : req.param("action");
                Route r = m.get(key);
                return r == null ? Json.fail("Unknown action " + key) : r.handle(req);
            });
            return m;
        });
        if (byAction.putIfAbsent(action, route) != null) throw new IllegalStateException("action twice: " + action);
        return this;
    }

    Route find(String path) {
        return paths.get(path);
    }
}
