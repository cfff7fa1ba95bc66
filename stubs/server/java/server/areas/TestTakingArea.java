// Part of the backend stand-in (stubs/server): taking a test - submitted results (SubmitTestJson, from the
// test platform and from the background upload), the section fetch of a running test, PTE recordings,
// and test ratings. Scores are computed again from the answer keys in tests.json.
package server.areas;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import server.Area;
import server.Json;
import server.Request;
import server.Routes;

public final class TestTakingArea implements Area {
    private static final String EP = "/app/exam_prep_app_upgraded/exam_prep.php/";

    @Override
    public void register(Routes routes) {
        routes.path(EP + "SubmitTestJson", this::submitTest);
        routes.path(EP + "section_fetch", this::sectionFetch);
        routes.path("/app/exam_prep_app_upgraded/pte_recordings.php", this::pteRecordings);
        routes.path(EP + "test_rating", req -> rate(req, "Thank you for rating this test."));
        routes.path("/app/common_services/module_rating_services.php/submit_feedback", req -> rate(req, "Thank you for your feedback."));
    }

    /** A test of tests.json by id, or null. */
    static JSONObject test(Request req, String id) throws Exception {
        JSONArray tests = req.data().object("tests").getJSONArray("tests");
        for (int i = 0; i < tests.length(); i++) if (tests.getJSONObject(i).optString("id").equals(id)) return tests.getJSONObject(i);
        return null;
    }

    /** The answer key of a question of tests.json (its Base64 "answer" decoded), "" when it has none. */
    static String key(Request req, String questionId) throws Exception {
        JSONArray questions = req.data().object("tests").getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            if (q.optString("id").equals(questionId)) return new String(Base64.getDecoder().decode(q.optString("answer")), StandardCharsets.UTF_8);
        }
        return "";
    }

    /**
     * Keeps the result as a "test_attempt" record: {uid, user_id, test_id, ttakenid, test_taken_id, lang_id,
     * json (the result the app built: questions [{sec_no, type, qid, useranswer, correctanswer, result, time}]),
     * correct, wrong, unattempted, score, max_score}, graded here from the answer keys. A test-taken id
     * already kept answers update_entry 1.
     */
    private String submitTest(Request req) throws Exception {
        String ttaken = req.param("ttakenid");
        for (JSONObject a : req.data().stored("test_attempt")) {
            if (a.optString("ttakenid").equals(ttaken)) {
                return Json.ok().put("success", 0).put("update_entry", 1).put("message", "This test was already submitted.").toString();
            }
        }
        String text = req.param("json");
        JSONObject result = new JSONObject(text.trim().startsWith("{") ? text : URLDecoder.decode(text, StandardCharsets.UTF_8));
        JSONObject test = test(req, result.optString("id"));
        if (test == null) return Json.fail("Unknown test.");
        int correct = 0, wrong = 0, unattempted = 0;
        double score = 0, max = 0;
        JSONArray sections = test.getJSONArray("sections");
        JSONArray given = result.getJSONArray("questions");
        for (int s = 0; s < sections.length(); s++) {
            JSONObject sec = sections.getJSONObject(s);
            JSONArray ids = sec.getJSONArray("questions");
            double plus = sec.has("correct") ? sec.getDouble("correct") : sec.getDouble("section_marks") / ids.length();
            double minus = sec.has("incorrect") ? sec.getDouble("incorrect") : sec.optDouble("negative_marking", 0);
            for (int q = 0; q < ids.length(); q++) {
                String answer = "";
                for (int g = 0; g < given.length(); g++) {
                    if (given.getJSONObject(g).optString("qid").equals(ids.getString(q))) answer = given.getJSONObject(g).optString("useranswer");
                }
                max += plus;
                if (answer.isEmpty() || answer.equalsIgnoreCase("u")) {
                    unattempted++;
                } else if (answer.equalsIgnoreCase(key(req, ids.getString(q)))) {
                    correct++;
                    score += plus;
                } else {
                    wrong++;
                    score -= minus;
                }
            }
        }
        String uid = req.firstParam("uid", "user_id");
        req.data().store("test_attempt", new JSONObject().put("uid", uid).put("user_id", uid)
                .put("test_id", test.getString("id")).put("ttakenid", ttaken).put("test_taken_id", ttaken)
                .put("lang_id", req.param("lang_id")).put("json", result).put("correct", correct).put("wrong", wrong)
                .put("unattempted", unattempted).put("score", score).put("max_score", max));
        return Json.ok().put("message", "Your test has been submitted.").put("score", score).toString();
    }

    /** The next part of a running test: there when the test exists. */
    private String sectionFetch(Request req) throws Exception {
        return test(req, req.param("test_id")) == null ? Json.fail("Unknown test.") : Json.ok().toString();
    }

    /**
     * The zip of a test's recordings, posted as multipart part "zip_file"; kept as a "pte_recording" record
     * {user_id, ttaken_id, test_id, file_name, files (the zip's entries)}.
     */
    private String pteRecordings(Request req) throws Exception {
        String body = new String(req.body(), StandardCharsets.ISO_8859_1);
        int head = body.indexOf("\r\n\r\n");
        int end = body.lastIndexOf("\r\n--");
        if (head < 0 || end <= head) return Json.fail("No recordings received.");
        String disposition = body.substring(0, head);
        JSONArray files = new JSONArray();
        byte[] zip = body.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) files.put(e.getName());
        }
        if (files.length() == 0) return Json.fail("No recordings received.");
        int name = disposition.indexOf("filename=\"");
        req.data().store("pte_recording", new JSONObject().put("user_id", req.param("user_id"))
                .put("ttaken_id", req.param("ttaken_id")).put("test_id", req.param("test_id"))
                .put("file_name", name < 0 ? "" : disposition.substring(name + 10, disposition.indexOf('"', name + 10)))
                .put("files", files));
        return Json.ok().put("message", files.length() + " recording(s) received.").toString();
    }

    /** A rating of 1 to 5 stars for a test, kept as a "feedback" record of the posted fields and the day (postedon). */
    private String rate(Request req, String thanks) throws Exception {
        double stars;
        try {
            stars = Double.parseDouble(req.param("rating"));
        } catch (NumberFormatException e) {
            stars = 0;
        }
        if (stars < 1 || stars > 5 || test(req, req.param("test_id")) == null) return Json.fail("Please rate this test.");
        req.data().store("feedback", req.params()).put("postedon", LocalDate.now().toString());
        return Json.ok().put("message", thanks).toString();
    }
}
