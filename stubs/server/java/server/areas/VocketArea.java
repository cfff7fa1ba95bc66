// Part of the backend stand-in (stubs/server): eVocket, the word list and one word's card.
package server.areas;

import org.json.JSONArray;
import org.json.JSONObject;
import server.Area;
import server.Json;
import server.Request;
import server.Routes;

public final class VocketArea implements Area {
    @Override
    public void register(Routes routes) {
        routes.api("vocket", "getvocketlist", this::wordList);
        routes.api("vocket", "getvocket", this::word);
    }

    /** Every word with its id, in the data's order (the app sorts and groups them). */
    private String wordList(Request req) throws Exception {
        if (EbookArea.user(req, req.param("user_id")) == null) return Json.fail("No words found");
        JSONArray words = req.data().array("vocket");
        JSONArray out = new JSONArray();
        for (int i = 0; i < words.length(); i++) {
            out.put(Json.copy(words.getJSONObject(i), new JSONObject(), "word", "id"));
        }
        return Json.ok().put("word_list", out).toString();
    }

    /** The card of one word as HTML: meaning, usage and synonyms. Each view is kept as a "vocket_view" record. */
    private String word(Request req) throws Exception {
        JSONObject w = req.data().find("vocket", "id", req.param("id"));
        if (w == null) return Json.fail("Word not found");
        req.data().store("vocket_view", req.params());
        String html = "<h4>Meaning</h4><p>" + w.getString("meaning") + "</p><h4>Usage</h4><p>" + w.getString("usage")
                + "</p><h4>Synonyms</h4><p>" + w.getString("synonyms") + "</p>";
        return Json.ok().put("data", html).toString();
    }
}
