// Part of the backend stand-in (stubs/server): test history - the user's attempts (seeded in tests.json and
// kept as "test_attempt" records by the submit), newest first and paged, by tab, course, type and dates;
// the history tabs, the courses of the history filter, and the solution of one question.
package server.areas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import server.Area;
import server.Data;
import server.Json;
import server.Request;
import server.Routes;

public final class HistoryArea implements Area {
    private static final String REMEDIAL = "/app/common_services/remedial_test_services.php";
    private static final int PAGE = 10;

    @Override
    public void register(Routes routes) {
        routes.action("test_history", this::history);
        routes.action("get_test_categories", this::courses);
        routes.action(REMEDIAL, "history_tab", this::tabs);
        routes.action(REMEDIAL, "remedial_history", this::history);
        routes.path("/app/common_services/mode_test_questions.php/question_detail", this::questionDetail);
    }

    private static JSONObject catalog(Request req) {
        return req.data().object("tests");
    }

    /** The first object of a tests.json array whose field equals value (compared as text), or null. */
    private static JSONObject find(Request req, String array, String field, Object value) throws Exception {
        JSONArray a = catalog(req).getJSONArray(array);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString(field).equals(String.valueOf(value))) return a.getJSONObject(i);
        }
        return null;
    }

    /** The remedial test generated under this id (a "remedial_test" record of the analysis), or null. */
    private static JSONObject remedial(Request req, String testId) {
        for (JSONObject r : req.data().stored("remedial_test")) if (r.optString("test_id").equals(testId)) return r;
        return null;
    }

    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /**
     * The user's attempts as history rows, newest first, that pass the filters sent: test_type (0 all,
     * 1 normal, 2 remedial; the remedial tab asks for 2), category_id (exam level), sub_cat_id and
     * from_date..to_date. A seeded attempt is dated by its test, a stored one today (this server took it).
     */
    private static List<JSONObject> rows(Request req) throws Exception {
        List<JSONObject> attempts = new ArrayList<>();
        JSONArray seeded = catalog(req).getJSONArray("attempts");
        for (int i = 0; i < seeded.length(); i++) attempts.add(seeded.getJSONObject(i));
        attempts.addAll(req.data().stored("test_attempt"));
        String kind = req.param("action").equals("remedial_history") ? "2" : req.param("test_type");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : attempts) {
            JSONObject t = find(req, "tests", "id", a.optString("test_id"));
            if (!a.optString("user_id").equals(req.param("user_id")) || t == null) continue;
            JSONObject product = find(req, "products", "id", t.optString("product_id"));
            JSONObject sub = product == null ? null : find(req, "sub_categories", "id", product.get("sub_cat_id"));
            JSONObject level = sub == null ? null : find(req, "exam_levels", "id", sub.getString("exam_level_id"));
            String type = remedial(req, t.getString("id")) == null ? "1" : "2", date = a.has("json") ? today : t.optString("date", today);
            if (!kind.isEmpty() && !kind.equals("0") && !kind.equals(type)) continue;
            if (!req.param("category_id").isEmpty() && (level == null || !level.getString("id").equals(req.param("category_id")))) continue;
            if (!req.param("sub_cat_id").isEmpty() && (sub == null || !sub.get("id").toString().equals(req.param("sub_cat_id")))) continue;
            if (!req.param("from_date").isEmpty() && (date.compareTo(req.param("from_date")) < 0 || date.compareTo(req.param("to_date")) > 0)) continue;
            JSONObject row = new JSONObject().put("test_name", t.getString("name")).put("testId", t.getString("id"))
                    .put("test_taken", a.optString("test_taken_id")).put("added_date", date)
                    .put("score", a.has("score") ? num(a.getDouble("score")) : "").put("max_score", a.has("max_score") ? num(a.getDouble("max_score")) : "")
                    .put("category_id", level == null ? t.optString("category_id") : level.getString("category_id"))
                    .put("category", level == null ? t.optString("category_name") : level.getString("name")).put("handle", t.optInt("handle", 1))
                    .put("section_count", t.getJSONArray("sections").length()).put("isMock", t.optInt("isMock"))
                    .put("lang", a.optInt("lang_id", 1)).put("test_type", type.equals("1") ? "Normal" : "Remedial");
            if (t.has("web_link")) row.put("analysis_link", req.baseUrl() + t.getString("web_link"));
            rows.add(0, row);
        }
        return rows;
    }

    private String history(Request req) throws Exception {
        List<JSONObject> rows = rows(req);
        if (rows.isEmpty()) return Json.fail("No tests in your history yet.");
        int pages = (rows.size() + PAGE - 1) / PAGE, page;
        try {
            page = Math.max(1, Math.min(pages, Integer.parseInt(req.param("current_page"))));
        } catch (NumberFormatException e) {
            page = 1;
        }
        return Json.ok().put("current_page", page).put("total_pages", pages)
                .put("test_history", new JSONArray(rows.subList((page - 1) * PAGE, Math.min(rows.size(), page * PAGE)))).toString();
    }

    /** The tabs of the history: the tests, and the remedial tests once the user generated one. */
    private String tabs(Request req) throws Exception {
        JSONArray tabs = new JSONArray().put(new JSONObject().put("name", "Tests").put("type", "test_history"));
        for (JSONObject r : req.data().stored("remedial_test")) {
            if (r.optString("user_id").equals(req.param("user_id"))) {
                tabs.put(new JSONObject().put("name", "Remedial Tests").put("type", "remedial_history"));
                break;
            }
        }
        return Json.ok().put("data", tabs).toString();
    }

    /** The exam levels of the user's category as courses, their sub-categories as sub-courses; show_sub_cat heads both lists with "All". */
    private String courses(Request req) throws Exception {
        JSONObject user = req.data().find("users", "beta_id", req.param("user_id"));
        if (user == null) return Json.fail("Please log in again.");
        boolean all = req.param("show_sub_cat").equals("1");
        JSONArray courses = new JSONArray();
        if (all) courses.put(new JSONObject().put("course_id", "").put("course_name", "All")
                .put("course_detail", new JSONArray().put(new JSONObject().put("course_sub_id", "").put("course_sub_name", "All"))));
        JSONArray levels = catalog(req).getJSONArray("exam_levels"), subs = catalog(req).getJSONArray("sub_categories");
        for (int i = 0; i < levels.length(); i++) {
            JSONObject level = levels.getJSONObject(i);
            if (!level.getString("category_id").equals(user.optString("main_cat_id"))) continue;
            JSONArray detail = new JSONArray();
            if (all) detail.put(new JSONObject().put("course_sub_id", "").put("course_sub_name", "All"));
            for (int j = 0; j < subs.length(); j++) {
                if (!subs.getJSONObject(j).getString("exam_level_id").equals(level.getString("id"))) continue;
                detail.put(new JSONObject().put("course_sub_id", "" + subs.getJSONObject(j).get("id")).put("course_sub_name", subs.getJSONObject(j).getString("name")));
            }
            courses.put(new JSONObject().put("course_id", level.getString("id")).put("course_name", level.getString("name")).put("course_detail", detail));
        }
        return Json.ok().put("courses", courses).toString();
    }

    /** What the solution screen of a scanned book reads of its test: num_ques, maxscore, total_time and qids (a comma list). */
    static JSONObject solution(Data data, String testId) throws Exception {
        JSONObject t = AnalysisArea.test(data, testId), out = new JSONObject();
        if (t == null) return out;
        List<String> ids = new ArrayList<>();
        for (JSONObject q : AnalysisArea.questions(t)) ids.add(q.getString("question_id"));
        double max = 0;
        for (int i = 0; i < t.getJSONArray("sections").length(); i++) {
            JSONObject s = t.getJSONArray("sections").getJSONObject(i);
            max += s.getDouble("correct") * s.getJSONArray("question_array").length();
        }
        return out.put("num_ques", "" + ids.size()).put("maxscore", num(max)).put("total_time", "" + t.getLong("total_time_in_sec"))
                .put("qids", String.join(",", ids));
    }

    /**
     * One question of a test with its options, the answer key and the solution (as the analysis gives them), as HTML; "Placeholder" is its number.
     * The screen loads it with no base URL, so a picture is named by its full link.
     */
    private String questionDetail(Request req) throws Exception {
        JSONObject t = AnalysisArea.test(req.data(), req.param("test_id")), q = find(req, "questions", "id", req.param("question_id")), graded = null;
        for (JSONObject g : t == null ? List.<JSONObject>of() : AnalysisArea.questions(t)) {
            if (g.getString("question_id").equals(req.param("question_id"))) graded = g;
        }
        if (graded == null || q == null) return Json.fail("No solution for this question.");
        JSONArray options = q.getJSONArray("options");
        StringBuilder html = new StringBuilder("<h4>Question Placeholder</h4><p>" + q.getString("question").replace("/onlinetest/{test}/", req.baseUrl() + TestCatalogArea.EP + "test_image?file=") + "</p><ol type=\"A\">");
        for (int i = 0; i < options.length(); i++) html.append("<li>").append(options.getString(i)).append("</li>");
        html.append("</ol><p><b>Answer:</b> ").append(AnalysisArea.key(graded)).append("</p><p><b>Solution:</b> ").append(graded.getString("solution")).append("</p>");
        return Json.ok().put("data", new JSONObject().put("test_name", t.getString("test_name")).put("html", html.toString()).toString()).toString();
    }
}
