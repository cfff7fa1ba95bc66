// Part of the backend stand-in (stubs/server): finding a test - exam levels, sub-categories, products,
// test lists, search, the whole test (test_json) with its image zip, and test comments (data: tests.json).
package server.areas;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import server.Area;
import server.Json;
import server.Request;
import server.Routes;

public final class TestCatalogArea implements Area {
    static final String EP = "/app/exam_prep_app_upgraded/exam_prep.php/";
    private static final int SEARCH_PAGE = 20, COMMENT_PAGE = 10;

    @Override
    public void register(Routes routes) {
        routes.path(EP + "exam_levels", this::examLevels);
        routes.path(EP + "sub_cats", this::subCats);
        routes.path(EP + "exam_level_products", this::products);
        routes.path(EP + "test_list", this::testList);
        routes.path(EP + "search_test", this::searchTest);
        routes.path(EP + "test_json", this::testJson);
        routes.path(EP + "test_images", this::testImages);
        routes.path(EP + "test_image", this::testImage);
        routes.action("/app/utils/mobapp_search.php", "comment_list", this::commentList);
    }

    // ---- the catalogue: category -> exam levels -> sub-categories -> products -> tests

    private static JSONObject catalog(Request req) {
        return req.data().object("tests");
    }

    /** The objects of a tests.json array whose field equals value (compared as text). */
    private static List<JSONObject> where(Request req, String array, String field, Object value) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = catalog(req).getJSONArray(array);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString(field).equals(String.valueOf(value))) out.add(a.getJSONObject(i));
        }
        return out;
    }

    private static List<JSONObject> testsOfProduct(Request req, Object productId) throws Exception {
        return where(req, "tests", "product_id", productId);
    }

    private static List<JSONObject> testsOfSubCat(Request req, Object subCatId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : where(req, "products", "sub_cat_id", subCatId)) out.addAll(testsOfProduct(req, p.getString("id")));
        return out;
    }

    private static List<JSONObject> testsOfLevel(Request req, Object levelId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : where(req, "sub_categories", "exam_level_id", levelId)) out.addAll(testsOfSubCat(req, s.get("id")));
        return out;
    }

    private static List<JSONObject> testsOfCategory(Request req, String categoryId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : where(req, "exam_levels", "category_id", categoryId)) out.addAll(testsOfLevel(req, l.getString("id")));
        return out;
    }

    /** Attempts: seeded in tests.json, and those kept as "test_attempt" records {user_id, test_id, test_taken_id}. */
    private static List<JSONObject> attempts(Request req) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray seeded = catalog(req).getJSONArray("attempts");
        for (int i = 0; i < seeded.length(); i++) out.add(seeded.getJSONObject(i));
        out.addAll(req.data().stored("test_attempt"));
        return out;
    }

    /** The test-taken id of the user's attempt at the test, or null when not taken. */
    private static String takenId(Request req, String userId, String testId) throws Exception {
        for (JSONObject a : attempts(req)) {
            if (a.optString("user_id").equals(userId) && a.optString("test_id").equals(testId)) return a.optString("test_taken_id");
        }
        return null;
    }

    private static int attemptedCount(Request req, String userId, List<JSONObject> tests) throws Exception {
        int n = 0;
        for (JSONObject t : tests) if (takenId(req, userId, t.getString("id")) != null) n++;
        return n;
    }

    private static int questionCount(JSONObject test) throws Exception {
        int n = 0;
        JSONArray sections = test.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) n += sections.getJSONObject(i).getJSONArray("questions").length();
        return n;
    }

    private static long totalSeconds(JSONObject test) throws Exception {
        long s = 0;
        JSONArray sections = test.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) s += sections.getJSONObject(i).getLong("time_sec");
        return s;
    }

    private static String questionIds(JSONObject test) throws Exception {
        List<String> ids = new ArrayList<>();
        JSONArray sections = test.getJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONArray q = sections.getJSONObject(i).getJSONArray("questions");
            for (int j = 0; j < q.length(); j++) ids.add(q.getString(j));
        }
        return String.join(",", ids);
    }

    // ---- exam_prep.php

    private String examLevels(Request req) throws Exception {
        String user = req.param("user_id");
        JSONArray levels = new JSONArray();
        for (JSONObject l : where(req, "exam_levels", "category_id", req.param("category_id"))) {
            List<JSONObject> tests = testsOfLevel(req, l.getString("id"));
            levels.put(new JSONObject().put("name", l.getString("name")).put("id", l.getString("id"))
                    .put("total_attempted", attemptedCount(req, user, tests)).put("total_tests", tests.size()));
        }
        if (levels.length() == 0) return Json.fail("No exam levels for this category yet.");
        return Json.ok().put("category_exam", new JSONArray().put(new JSONObject().put("exam_levels", levels))).toString();
    }

    private String subCats(Request req) throws Exception {
        JSONArray subCats = new JSONArray();
        for (JSONObject s : where(req, "sub_categories", "exam_level_id", req.param("exam_level_id"))) {
            subCats.put(new JSONObject().put("name", s.getString("name")).put("id", s.getInt("id")));
        }
        if (subCats.length() == 0) return Json.fail("No sub categories for this exam level yet.");
        return Json.ok().put("sub_categories", subCats).toString();
    }

    private String products(Request req) throws Exception {
        String user = req.param("user_id");
        JSONArray products = new JSONArray();
        for (JSONObject p : where(req, "products", "sub_cat_id", req.param("sub_cat_id"))) {
            List<JSONObject> tests = testsOfProduct(req, p.getString("id"));
            products.put(new JSONObject().put("name", p.getString("name")).put("id", p.getString("id"))
                    .put("total_attempted", attemptedCount(req, user, tests)).put("total_tests", tests.size()));
        }
        if (products.length() == 0) return Json.fail("No products in this sub category yet.");
        return Json.ok().put("product_list", products).toString();
    }

    private String testList(Request req) throws Exception {
        String user = req.param("user_id");
        JSONArray rows = new JSONArray();
        for (JSONObject t : testsOfProduct(req, req.param("prod_id"))) {
            String taken = takenId(req, user, t.getString("id"));
            JSONObject row = new JSONObject().put("id", t.getString("id")).put("name", t.getString("name"))
                    .put("q_ids", questionIds(t)).put("num_ques", questionCount(t)).put("total_time", totalSeconds(t))
                    .put("unlocked", t.getInt("unlocked")).put("isMock", t.optInt("isMock")).put("lang", 1).put("date", t.getString("date"))
                    .put("section_cnt", t.getJSONArray("sections").length()).put("play_as_challange", t.optInt("play_as_challange"))
                    .put("offline_online", "1").put("link", "").put("attempted", taken == null ? 0 : 1)
                    .put("handle", t.getInt("handle")).put("is_header", 0);
            if (taken != null) row.put("test_taken_id", taken);
            if (t.has("test_type")) row.put("test_type", t.getString("test_type"));
            if (t.has("web_link")) row.put("analysis_link", req.baseUrl() + t.getString("web_link"));
            rows.put(row);
        }
        if (rows.length() == 0) return Json.fail("No tests in this product yet.");
        return Json.ok().put("test_list", rows).toString();
    }

    /** Tests of the category whose name holds every word of the keyword, sorted and paged (20 a page). */
    private String searchTest(Request req) throws Exception {
        String user = req.param("user_id");
        String[] words = req.param("keyword").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : testsOfCategory(req, req.param("cid"))) {
            String name = t.getString("name").toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= name.contains(w);
            if (all) found.add(t);
        }
        if (found.isEmpty()) return Json.fail("No tests found for <b>" + req.param("keyword") + "</b>");
        Comparator<JSONObject> order;
        switch (req.param("filter")) {
            case "attempts": order = Comparator.comparingInt(t -> attemptsOf(req, t)); break;
            case "latest": order = Comparator.comparing(t -> t.optString("date")); break;
            case "name": order = Comparator.comparing(t -> t.optString("name")); break;
            default: order = Comparator.comparingDouble(t -> Double.parseDouble(t.optString("rating", "0")));
        }
        found.sort("asc".equals(req.param("list_order")) ? order : order.reversed());
        int pages = (found.size() + SEARCH_PAGE - 1) / SEARCH_PAGE;
        int page = Math.max(1, Math.min(pages, parseInt(req.param("pg"), 1)));
        JSONArray rows = new JSONArray();
        for (JSONObject t : found.subList((page - 1) * SEARCH_PAGE, Math.min(found.size(), page * SEARCH_PAGE))) {
            String taken = takenId(req, user, t.getString("id"));
            JSONObject row = new JSONObject().put("rating", t.getString("rating")).put("testName", t.getString("name"))
                    .put("testId", t.getString("id")).put("comments", "" + comments(req, t.getString("id")).size())
                    .put("totalQues", "" + questionCount(t)).put("totalTime", "" + totalSeconds(t))
                    .put("totalAttempts", "" + attemptsOf(req, t)).put("is_attempt", taken == null ? 0 : 1)
                    .put("ttaken", taken == null ? "0" : taken).put("handle", t.getInt("handle")).put("is_header", 0)
                    .put("lock_type", "" + t.getInt("unlocked")).put("date", t.getString("date"))
                    .put("play_as_challange", t.optInt("play_as_challange")).put("section_cnt", t.getJSONArray("sections").length());
            if (t.has("web_link")) row.put("analysis_link", req.baseUrl() + t.getString("web_link"));
            rows.put(row);
        }
        return Json.ok().put("current_page", "" + page).put("totalPages", "" + pages).put("test_list", rows).toString();
    }

    private static int attemptsOf(Request req, JSONObject test) {
        try {
            int n = 0;
            for (JSONObject a : attempts(req)) if (a.optString("test_id").equals(test.getString("id"))) n++;
            return n;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * The whole test: sections with their questions (options A-D, the answer key as Base64 of the option
     * letter), times, and the link of a zip of its images. Each request opens a new test-taken id
     * (kept as a "test_taken" record).
     */
    private String testJson(Request req) throws Exception {
        List<JSONObject> match = where(req, "tests", "id", req.param("test_id"));
        if (match.isEmpty()) return Json.fail("This test is not available.");
        JSONObject t = match.get(0);
        String testId = t.getString("id");
        JSONArray sections = new JSONArray();
        boolean images = false;
        for (int i = 0; i < t.getJSONArray("sections").length(); i++) {
            JSONObject s = t.getJSONArray("sections").getJSONObject(i);
            JSONArray questions = new JSONArray();
            for (int j = 0; j < s.getJSONArray("questions").length(); j++) {
                JSONObject q = where(req, "questions", "id", s.getJSONArray("questions").getString(j)).get(0);
                images |= q.has("image");
                questions.put(Json.copy(q, new JSONObject().put("question_id", q.getString("id")).put("ques_type", q.optString("ques_type", "1"))
                        .put("question", q.getString("question").replace("{test}", testId))
                        .put("options", q.optJSONArray("options")).put("answer", q.getString("answer")), "time1", "time2", "folder_name", "audio_sol"));
            }
            sections.put(new JSONObject().put("section_id", "" + (i + 1)).put("section_no", i + 1).put("name", s.getString("name"))
                    .put("correct", s.getDouble("section_marks") / questions.length()).put("incorrect", s.getDouble("negative_marking"))
                    .put("questions", "" + questions.length()).put("section_marks", "" + s.getInt("section_marks"))
                    .put("negative_marking", s.getString("negative_marking")).put("time_sec", "" + s.getLong("time_sec"))
                    .put("section_no", i + 1).put("correct", s.getDouble("section_marks") / questions.length())
                    .put("incorrect", s.getDouble("negative_marking")).put("question_array", questions));
        }
        String taken = "" + (8000 + req.data().stored("test_taken").size() + 1);
        req.data().store("test_taken", new JSONObject().put("user_id", req.param("user_id")).put("test_id", testId)
                .put("test_taken_id", taken));
        return Json.ok().put("test_id", testId).put("test_name", t.getString("name")).put("test_taken_id", taken)
                .put("totalsections", "" + sections.length()).put("totalquestions", "" + questionCount(t))
                .put("total_time_in_sec", totalSeconds(t)).put("allow_section_switch", t.optInt("allow_section_switch", 1))
                .put("instruction", "<p>Each question carries 1 mark; a wrong answer loses a quarter mark.</p>")
                .put("test_images_link", images ? req.baseUrl() + EP + "test_images?file=/" + testId + ".zip" : "")
                .put("sections", sections).toString();
    }

    /**
     * The zip of a test's images, as onlinetest/<test id>/<image>; the test id is the name of the zip asked for.
     * Each download is kept as a "test_images" record {file}.
     */
    private String testImages(Request req) throws Exception {
        String file = req.param("file");
        req.data().store("test_images", new JSONObject().put("file", file));
        String testId = file.substring(file.lastIndexOf('/') + 1).replace(".zip", "");
        List<JSONObject> match = where(req, "tests", "id", testId);
        if (match.isEmpty()) return Json.fail("No such file.");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            List<String> added = new ArrayList<>();
            String[] ids = questionIds(match.get(0)).split(",");
            for (String id : ids) {
                JSONObject q = where(req, "questions", "id", id).get(0);
                if (!q.has("image") || added.contains(q.getString("image"))) continue;
                added.add(q.getString("image"));
                zip.putNextEntry(new ZipEntry("onlinetest/" + testId + "/" + q.getString("image")));
                zip.write(catalog(req).getJSONObject("images").getString(q.getString("image")).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return req.answerBytes(bytes.toByteArray(), "application/zip");
    }

    /** One picture of the tests (tests.json "images"), by its file name: the link a solution's HTML names it by. */
    private String testImage(Request req) throws Exception {
        JSONObject images = catalog(req).getJSONObject("images");
        if (!images.has(req.param("file"))) return Json.fail("No such file.");
        return req.answerBytes(images.getString(req.param("file")).getBytes(StandardCharsets.UTF_8), "image/svg+xml");
    }

    // ---- mobapp_search.php

    /** Comments of a test: seeded in tests.json and written with a rating ("feedback" records {test_id, user_id, comment, postedon}). */
    private static List<JSONObject> comments(Request req, String testId) throws Exception {
        List<JSONObject> out = where(req, "comments", "test_id", testId);
        for (JSONObject f : req.data().stored("feedback")) {
            if (!f.optString("test_id").equals(testId) || f.optString("comment").isEmpty()) continue;
            JSONObject user = req.data().find("users", "beta_id", f.optString("user_id"));
            out.add(new JSONObject().put("uid", f.optString("user_id")).put("uname", user == null ? "" : user.optString("name"))
                    .put("image", user == null ? "" : user.optString("profile_pic")).put("postedon", f.optString("postedon")).put("comment", f.getString("comment")));
        }
        return out;
    }

    private String commentList(Request req) throws Exception {
        String testId = req.param("testId");
        List<JSONObject> all = comments(req, testId);
        if (all.isEmpty()) return Json.fail("No comments yet");
        int pages = (all.size() + COMMENT_PAGE - 1) / COMMENT_PAGE;
        int page = Math.max(1, Math.min(pages, parseInt(req.param("pg"), 1)));
        JSONArray rows = new JSONArray();
        for (JSONObject c : all.subList((page - 1) * COMMENT_PAGE, Math.min(all.size(), page * COMMENT_PAGE))) {
            rows.put(Json.copy(c, new JSONObject(), "uid", "image", "uname", "postedon", "comment"));
        }
        return Json.ok().put("testId", testId).put("current_page", page).put("total_pages", pages)
                .put("total_comments", "" + all.size()).put("attempted", takenId(req, req.param("uId"), testId) != null)
                .put("comments", rows).toString();
    }
}
