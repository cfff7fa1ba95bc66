// Part of the backend stand-in (stubs/server): test analysis (score cards, question-wise review,
// sectional, time and comparison pages) and remedial tests, computed from the stored attempts
// and the answer keys of the tests.
package server.areas;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import server.Area;
import server.Data;
import server.Json;
import server.Request;
import server.Routes;

public final class AnalysisArea implements Area {
    private static final String EXAM = "/app/exam_prep_app_upgraded/exam_prep.php/";
    private static final String REMEDIAL = "/app/common_services/remedial_test_services.php";
    private static final int PAGE = 5;

    @Override
    public void register(Routes routes) {
        routes.path(EXAM + "score_card", this::scoreCard);
        routes.path(EXAM + "score_card_gmat", this::scoreCardGmat);
        routes.path(EXAM + "get_user_answers", this::userAnswers);
        routes.path(EXAM + "section_wise_analysis", this::sectionWise);
        routes.path(EXAM + "time_wise_analysis", this::timeWise);
        routes.path(EXAM + "friendsInCommon", this::friends);
        routes.path(EXAM + "markUrCorrect", req -> report(req, "mark_correct", "Your answer is marked as correct"));
        routes.path("/app/common_services/mode_test_questions.php/mark_error_ques",
                req -> report(req, "question_error", "Thank you, your report was received"));
        routes.action(REMEDIAL, "remedial_testwise", this::remedialTestwise);
        routes.action(REMEDIAL, "remedial_generate", this::remedialGenerate);
        routes.action(REMEDIAL, "remedial_overall", this::remedialOverall);
        routes.action(REMEDIAL, "remedial_tab_list", this::remedialTabList);
    }

    // ---- the data this area reads: stored attempts and the tests with their answer keys ----

    /** The attempt of a test-taken id as {ttakenid, uid, test_id, answers{qid: {useranswer, time}}}, or null. */
    static JSONObject attempt(Data data, String ttakenId) throws JSONException {
        for (JSONObject a : attempts(data)) if (a.optString("ttakenid").equals(ttakenId)) return a;
        return null;
    }

    /**
     * Every attempt, oldest first: those seeded in tests.json (no answers) and the "test_attempt"
     * records {user_id, test_id, test_taken_id} of the test-taking stand-in, whose answers are the
     * questions of the submitted result JSON kept under "json".
     */
    static List<JSONObject> attempts(Data data) throws JSONException {
        List<JSONObject> records = new ArrayList<>(), out = new ArrayList<>();
        JSONArray seeded = data.object("tests").getJSONArray("attempts");
        for (int i = 0; i < seeded.length(); i++) records.add(seeded.getJSONObject(i));
        records.addAll(data.stored("test_attempt"));
        for (JSONObject rec : records) {
            Object json = rec.opt("json");
            JSONArray qs = json == null ? null : (json instanceof JSONObject ? (JSONObject) json
                    : new JSONObject(decode(String.valueOf(json)))).optJSONArray("questions");
            JSONObject answers = new JSONObject();
            for (int i = 0; qs != null && i < qs.length(); i++) {
                answers.put(qs.getJSONObject(i).optString("qid"), qs.getJSONObject(i));
            }
            out.add(new JSONObject().put("ttakenid", rec.optString("test_taken_id")).put("uid", rec.optString("user_id"))
                    .put("test_id", rec.optString("test_id")).put("answers", answers));
        }
        return out;
    }

    private static String decode(String text) throws JSONException {
        return text.trim().startsWith("{") ? text : URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static JSONObject find(JSONArray a, String field, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString(field).equals(value)) return a.getJSONObject(i);
        return null;
    }

    /**
     * A test of tests.json as the grading reads it: {test_id, test_name, category_id,
     * total_time_in_sec, sections[{name, section_no, correct (marks of a question), incorrect,
     * question_array[{question_id, ques_type, answer (the key, decoded), solution}]}]}, or null.
     */
    static JSONObject test(Data data, String testId) throws JSONException {
        JSONObject catalog = data.object("tests"), t = find(catalog.getJSONArray("tests"), "id", testId);
        if (t == null) return null;
        JSONArray sections = new JSONArray(), ss = t.getJSONArray("sections");
        long time = 0;
        for (int i = 0; i < ss.length(); i++) {
            JSONObject s = ss.getJSONObject(i);
            JSONArray ids = s.getJSONArray("questions"), qs = new JSONArray();
            for (int j = 0; j < ids.length(); j++) {
                JSONObject q = find(catalog.getJSONArray("questions"), "id", ids.getString(j));
                String key = new String(Base64.getDecoder().decode(q.getString("answer")), StandardCharsets.UTF_8);
                // the solution: the question's own, else the right option (A, B, ...) spelt out
                String right = key.length() == 1 && q.has("options") ? q.getJSONArray("options").optString(key.charAt(0) - 'A') : "";
                qs.put(new JSONObject().put("question_id", q.getString("id")).put("ques_type", "1").put("answer", key)
                        .put("solution", q.optString("solution", key + ". " + right)));
            }
            sections.put(new JSONObject().put("name", s.getString("name")).put("section_no", i + 1)
                    .put("correct", s.getDouble("section_marks") / ids.length()).put("incorrect", s.getDouble("negative_marking"))
                    .put("question_array", qs));
            time += s.getLong("time_sec");
        }
        return new JSONObject().put("test_id", testId).put("test_name", t.getString("name"))
                .put("category_id", category(catalog, t)).put("total_time_in_sec", time).put("sections", sections);
    }

    /** The category of a test: its own (a remedial test), else that of its product's exam level. */
    private static String category(JSONObject catalog, JSONObject t) throws JSONException {
        if (t.has("category_id")) return t.getString("category_id");
        JSONObject product = find(catalog.getJSONArray("products"), "id", t.optString("product_id"));
        JSONObject sub = product == null ? null : find(catalog.getJSONArray("sub_categories"), "id", product.optString("sub_cat_id"));
        JSONObject level = sub == null ? null : find(catalog.getJSONArray("exam_levels"), "id", sub.optString("exam_level_id"));
        return level == null ? "" : level.getString("category_id");
    }

    static String key(JSONObject question) throws JSONException {
        return question.optString("answer");
    }

    // ---- grading ----

    /** Per section and in total: questions, attempted, correct, score, max score, time. */
    static JSONObject grade(JSONObject test, JSONObject attempt) throws JSONException {
        JSONObject answers = attempt.getJSONObject("answers");
        JSONArray sections = new JSONArray();
        JSONObject total = new JSONObject().put("questions", 0).put("attempted", 0).put("correct", 0)
                .put("score", 0.0).put("max", 0.0).put("time", 0);
        JSONArray ss = test.getJSONArray("sections");
        for (int s = 0; s < ss.length(); s++) {
            JSONObject sec = ss.getJSONObject(s);
            JSONObject g = new JSONObject().put("name", sec.optString("name")).put("num", sec.optInt("section_no", s + 1))
                    .put("questions", 0).put("attempted", 0).put("correct", 0).put("score", 0.0).put("max", 0.0).put("time", 0);
            JSONArray qs = sec.getJSONArray("question_array");
            for (int q = 0; q < qs.length(); q++) {
                JSONObject question = qs.getJSONObject(q);
                JSONObject given = answers.optJSONObject(question.optString("question_id"));
                int result = result(question, given);
                add(g, "questions", 1);
                add(g, "max", sec.optDouble("correct", 1));
                if (given != null) add(g, "time", given.optInt("time"));
                if (result != 0) add(g, "attempted", 1);
                if (result == 1) {
                    add(g, "correct", 1);
                    add(g, "score", sec.optDouble("correct", 1));
                } else if (result == 2) {
                    add(g, "score", -sec.optDouble("incorrect", 0));
                }
            }
            for (String k : new String[]{"questions", "attempted", "correct", "score", "max", "time"}) add(total, k, g.getDouble(k));
            sections.put(g);
        }
        return total.put("sections", sections);
    }

    /** 0 not answered, 1 correct, 2 wrong. */
    static int result(JSONObject question, JSONObject given) throws JSONException {
        String answer = given == null ? "" : given.optString("useranswer");
        if (answer.isEmpty() || answer.equalsIgnoreCase("u")) return 0;
        return answer.equalsIgnoreCase(key(question)) ? 1 : 2;
    }

    private static void add(JSONObject o, String k, double v) throws JSONException {
        if (o.get(k) instanceof Integer) o.put(k, o.getInt(k) + (int) v);
        else o.put(k, o.getDouble(k) + v);
    }

    /** Share of this test's stored attempts that scored at most this score, in percent. */
    static int percentile(Data data, JSONObject test, double score) throws JSONException {
        List<JSONObject> all = attemptsOf(data, test.getString("test_id"));
        int below = 0;
        for (JSONObject a : all) if (grade(test, a).getDouble("score") <= score) below++;
        return all.isEmpty() ? 0 : below * 100 / all.size();
    }

    static List<JSONObject> attemptsOf(Data data, String testId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : attempts(data)) if (a.getString("test_id").equals(testId)) out.add(a);
        return out;
    }

    private static String num(double v) throws JSONException {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ENGLISH, "%.2f", v);
    }

    private static String secs(double seconds) throws JSONException {
        long s = Math.round(seconds);
        return String.format(Locale.ENGLISH, "%d:%02d min", s / 60, s % 60);
    }

    private static String percent(double part, double whole) throws JSONException {
        return num(whole == 0 ? 0 : Math.round(part * 10000 / whole) / 100.0) + "%";
    }

    // ---- the pages of the analysis ----

    /** The attempt and its test for a request, or null when either is unknown. */
    private static JSONObject[] load(Request req, String ttakenParam) throws JSONException {
        JSONObject a = attempt(req.data(), req.param(ttakenParam));
        JSONObject t = a == null ? null : test(req.data(), a.getString("test_id"));
        return t == null ? null : new JSONObject[]{a, t};
    }

    private String scoreCard(Request req) throws Exception {
        JSONObject[] at = load(req, "test_taken_id");
        if (at == null) return Json.fail("No analysis found for this test");
        JSONObject g = grade(at[1], at[0]);
        int total = g.getInt("questions"), attempted = g.getInt("attempted"), correct = g.getInt("correct");
        int rating = 0;
        for (JSONObject r : req.data().stored("feedback")) if (r.optString("ttakenid").equals(req.param("test_taken_id"))) rating = r.optInt("rating");
        return Json.ok().put("attempt", attempted).put("total_que", total).put("correct", correct)
                .put("score", num(g.getDouble("score")) + "/" + num(g.getDouble("max")))
                .put("accuracy", percent(correct, attempted)).put("percentage", percent(g.getDouble("score"), g.getDouble("max")))
                .put("percentile", String.valueOf(percentile(req.data(), at[1], g.getDouble("score"))))
                .put("avg_time_per_que", secs(total == 0 ? 0 : g.getDouble("time") / total)).put("rating", rating).toString();
    }

    private String scoreCardGmat(Request req) throws Exception {
        JSONObject[] at = load(req, "ttaken_id");
        if (at == null) return Json.fail("No analysis found for this test");
        JSONArray secs = grade(at[1], at[0]).getJSONArray("sections");
        // Verbal and quantitative by their names, else the first two sections.
        int qi = named(secs, "quant"), vi = named(secs, "verbal");
        if (vi < 0) vi = qi == 0 && secs.length() > 1 ? 1 : 0;
        if (qi < 0) qi = vi == 0 && secs.length() > 1 ? 1 : 0;
        JSONObject v = secs.getJSONObject(vi), q = secs.getJSONObject(qi), score = new JSONObject();
        int scaledV = scaled(v), scaledQ = scaled(q);
        for (String side : new String[]{"verbal", "quantitative"}) {
            JSONObject s = side.equals("verbal") ? v : q;
            score.put(side + "_score", num(s.getDouble("score"))).put(side + "_attempted", s.getInt("attempted"))
                    .put(side + "_correct", s.getInt("correct")).put(side + "_scaled_score", scaled(s));
        }
        // GMAT-style total: the two 0-60 scaled scores mapped onto 200-800.
        score.put("total", 200 + (scaledV + scaledQ) * 5);
        return Json.ok().put("score", new JSONArray().put(score)).toString();
    }

    /** The index of the first section whose name holds the word, or -1. */
    private static int named(JSONArray secs, String word) throws JSONException {
        for (int i = 0; i < secs.length(); i++) {
            if (secs.getJSONObject(i).getString("name").toLowerCase(Locale.ROOT).contains(word)) return i;
        }
        return -1;
    }

    private static int scaled(JSONObject section) throws JSONException {
        return section.getInt("questions") == 0 ? 0 : section.getInt("correct") * 60 / section.getInt("questions");
    }

    private String userAnswers(Request req) throws Exception {
        JSONObject[] at = load(req, "ttakenid");
        if (at == null) return Json.fail("No analysis found for this test");
        JSONObject answers = at[0].getJSONObject("answers"), resume = new JSONObject();
        for (JSONObject q : questions(at[1])) {
            JSONObject given = answers.optJSONObject(q.optString("question_id"));
            String answer = given == null ? "" : given.optString("useranswer");
            resume.put(q.optString("question_id"), new JSONObject()
                    .put("answer", answer.equalsIgnoreCase("u") ? "" : answer)
                    .put("answered", String.valueOf(result(q, given))).put("correct_ans", key(q))
                    .put("soluation", new JSONObject().put("solution", q.optString("solution"))));
        }
        return Json.ok().put("user_subscribed", 1).put("lang_id", 1).put("link", req.baseUrl() + EXAM + "test_images?file=/" + at[0].getString("test_id") + ".zip").put("resume", resume).toString();
    }

    /** The test's questions in order, copies with their section's name under "section". */
    static List<JSONObject> questions(JSONObject test) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ss = test.getJSONArray("sections");
        for (int s = 0; s < ss.length(); s++) {
            JSONArray qs = ss.getJSONObject(s).getJSONArray("question_array");
            for (int q = 0; q < qs.length(); q++) {
                out.add(new JSONObject(qs.getJSONObject(q).toString()).put("section", ss.getJSONObject(s).optString("name")));
            }
        }
        return out;
    }

    private String sectionWise(Request req) throws Exception {
        JSONObject[] at = load(req, "testtaken_id");
        if (at == null) return Json.fail("No analysis found for this test");
        JSONArray secs = grade(at[1], at[0]).getJSONArray("sections"), out = new JSONArray();
        for (int i = 0; i < secs.length(); i++) {
            JSONObject s = secs.getJSONObject(i);
            out.put(new JSONObject().put("sec_name", s.getString("name")).put("sec_attempt", "" + s.getInt("attempted"))
                    .put("sec_correct", "" + s.getInt("correct")).put("sec_score", num(s.getDouble("score")))
                    .put("sec_timetaken", secs(s.getDouble("time"))).put("sec_ques", "" + s.getInt("questions"))
                    .put("sec_num", "" + s.getInt("num")));
        }
        return Json.ok().put("user_subscribed", 1).put("sections", out).toString();
    }

    /**
     * Each question's time against the others' average time on it (the test's time per question
     * when nobody else took it): saved 1 when at most that, 0 when more, 2 when not answered.
     */
    private String timeWise(Request req) throws Exception {
        JSONObject[] at = load(req, "ttakenid");
        if (at == null) return Json.fail("No analysis found for this test");
        List<JSONObject> others = new ArrayList<>();
        for (JSONObject o : attemptsOf(req.data(), at[1].getString("test_id"))) {
            if (!o.getString("ttakenid").equals(at[0].getString("ttakenid"))) others.add(o);
        }
        List<JSONObject> qs = questions(at[1]);
        double perQuestion = qs.isEmpty() ? 0 : at[1].optDouble("total_time_in_sec", 0) / qs.size();
        JSONArray rows = new JSONArray();
        double saved = 0;
        for (int i = 0; i < qs.size(); i++) {
            String qid = qs.get(i).optString("question_id");
            JSONObject given = at[0].getJSONObject("answers").optJSONObject(qid);
            int time = given == null ? 0 : given.optInt("time");
            double bench = perQuestion, sum = 0;
            int n = 0;
            for (JSONObject o : others) {
                JSONObject og = o.getJSONObject("answers").optJSONObject(qid);
                if (og != null) { sum += og.optInt("time"); n++; }
            }
            if (n > 0) bench = sum / n;
            int flag = result(qs.get(i), given) == 0 ? 2 : time <= bench ? 1 : 0;
            if (flag == 1) saved += bench - time;
            rows.put(new JSONObject().put("que_no", i + 1).put("topic_name", qs.get(i).optString("topic", qs.get(i).optString("section")))
                    .put("time", time + " sec").put("saved", flag));
        }
        return Json.ok().put("user_subscribed", 1).put("saved_time", secs(saved)).put("time_analysis", rows).toString();
    }

    /** The user against the topper of this test's stored attempts. */
    private String friends(Request req) throws Exception {
        JSONObject[] at = load(req, "ttakenid");
        if (at == null) return Json.fail("No comparison found for this test");
        JSONObject topper = at[0];
        for (JSONObject o : attemptsOf(req.data(), at[1].getString("test_id"))) {
            if (grade(at[1], o).getDouble("score") > grade(at[1], topper).getDouble("score")) topper = o;
        }
        JSONObject you = side(req.data(), at[1], at[0], "You"), top = side(req.data(), at[1], topper, null);
        JSONObject out = Json.ok().put("user_subscribed", 1).put("topper_name", top.getString("name"));
        for (String k : new String[]{"image", "percentile", "score", "avg_time", "accuracy", "graph"}) {
            out.put(k, new JSONObject().put("you", you.get(k)).put("topper", top.get(k)));
        }
        return out.toString();
    }

    private static JSONObject side(Data data, JSONObject test, JSONObject attempt, String label) throws JSONException {
        JSONObject g = grade(test, attempt), user = user(data, attempt.getString("uid"));
        String name = label != null ? label : user == null ? attempt.getString("uid") : user.optString("name");
        return new JSONObject().put("name", name).put("image", user == null ? "" : user.optString("profile_pic"))
                .put("percentile", percentile(data, test, g.getDouble("score"))).put("score", num(g.getDouble("score")))
                .put("avg_time", secs(g.getInt("questions") == 0 ? 0 : g.getDouble("time") / g.getInt("questions")))
                .put("accuracy", percent(g.getInt("correct"), g.getInt("attempted")))
                .put("graph", JSONObject.quote(name) + "," + g.getInt("attempted") + "," + g.getInt("correct") + "," + num(g.getDouble("score")));
    }

    private static JSONObject user(Data data, String id) throws JSONException {
        JSONObject u = data.find("users", "beta_id", id);
        return u != null ? u : data.find("users", "user_id", id);
    }

    /** Keeps a report (mark as correct, question error) and confirms it. */
    private String report(Request req, String kind, String message) throws Exception {
        req.data().store(kind, req.params());
        return Json.ok().put("message", message + " (" + req.data().stored(kind).size() + ")").toString();
    }

    // ---- remedial tests: the questions answered wrong in the weak topics of attempts ----

    /** Weak subjects (sections) of the given attempts: subject -> {questions answered wrong, weak topic names}. */
    private static Map<String, JSONObject> weak(Data data, List<JSONObject> attempts) throws JSONException {
        Map<String, JSONObject> out = new LinkedHashMap<>();
        for (JSONObject a : attempts) {
            JSONObject test = test(data, a.getString("test_id"));
            if (test == null || a.getString("test_id").contains("gen")) continue;
            for (JSONObject q : questions(test)) {
                if (result(q, a.getJSONObject("answers").optJSONObject(q.optString("question_id"))) != 2) continue;
                JSONObject w = out.get(q.getString("section"));
                if (w == null) {
                    w = new JSONObject().put("questions", new JSONArray()).put("topics", new JSONArray()).put("test", test);
                    out.put(q.getString("section"), w);
                }
                w.getJSONArray("questions").put(q);
                String topic = q.optString("topic", q.getString("section"));
                if (!w.getJSONArray("topics").toString().contains(JSONObject.quote(topic))) w.getJSONArray("topics").put(topic);
            }
        }
        return out;
    }

    private static List<JSONObject> userAttempts(Data data, String userId, String categoryId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : attempts(data)) {
            JSONObject t = test(data, a.getString("test_id"));
            if (a.getString("uid").equals(userId) && t != null && (categoryId == null || category(t).equals(categoryId))) out.add(a);
        }
        return out;
    }

    static String category(JSONObject test) throws JSONException {
        return test.optString("category_id");
    }

    /** The name of a main category (account_categories.json). */
    static String categoryName(Data data, String id) throws JSONException {
        JSONObject c = data.find("account_categories", "id", id);
        return c == null ? id : c.optString("name");
    }

    /** The remedial test generated for this user, source (ttaken id or category) and subject, or null. */
    private static JSONObject generated(Data data, String userId, String source, String subject) throws JSONException {
        for (JSONObject r : data.stored("remedial_test")) {
            if (r.getString("user_id").equals(userId) && r.getString("source").equals(source) && r.getString("subject_id").equals(subject)) return r;
        }
        return null;
    }

    private static JSONObject row(Data data, String subject, JSONObject w, JSONObject gen) throws JSONException {
        JSONObject test = w.getJSONObject("test");
        int n = w.getJSONArray("questions").length();
        int perQuestion = questions(test).isEmpty() ? 60 : test.optInt("total_time_in_sec", 60 * n) / questions(test).size();
        JSONObject row = new JSONObject().put("test_name", "Remedial: " + subject).put("subject_id", subject)
                .put("weak_topics", w.getJSONArray("topics").toString()).put("total_questions", n)
                .put("total_time", n * perQuestion).put("section_count", 1).put("lang", 1).put("isMock", 0)
                .put("category_name", categoryName(data, category(test)));
        if (gen != null) {
            // taken: the user's attempt at the generated test
            String taken = "0";
            for (JSONObject a : attemptsOf(data, gen.getString("test_id"))) {
                if (a.getString("uid").equals(gen.getString("user_id"))) taken = a.getString("ttakenid");
            }
            row.put("test_id", gen.getString("test_id")).put("date", gen.getString("date")).put("ttakenid", taken);
        }
        return row;
    }

    private String remedialTestwise(Request req) throws Exception {
        JSONObject a = attempt(req.data(), req.param("ttakenid"));
        if (a == null) return Json.fail("No remedial tests for this attempt");
        JSONArray data = new JSONArray();
        for (Map.Entry<String, JSONObject> e : weak(req.data(), List.of(a)).entrySet()) {
            data.put(row(req.data(), e.getKey(), e.getValue(), generated(req.data(), a.getString("uid"), a.getString("ttakenid"), e.getKey())));
        }
        return data.length() == 0 ? Json.fail("No weak topics in this attempt") : Json.ok().put("data", data).toString();
    }

    private String remedialOverall(Request req) throws Exception {
        String user = req.param("user_id"), category = req.param("category_id");
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : weak(req.data(), userAttempts(req.data(), user, category)).entrySet()) {
            rows.add(row(req.data(), e.getKey(), e.getValue(), generated(req.data(), user, "category:" + category, e.getKey())));
        }
        if (rows.isEmpty()) return Json.fail("No remedial tests yet");
        int page = req.param("current_page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(req.param("current_page")));
        int size = req.data().config().optInt("remedial_page_size", PAGE), pages = (rows.size() + size - 1) / size;
        return Json.ok().put("current_page", page).put("total_pages", pages)
                .put("data", new JSONArray(rows.subList(Math.min((page - 1) * size, rows.size()), Math.min(page * size, rows.size())))).toString();
    }

    private String remedialTabList(Request req) throws Exception {
        Map<String, String> categories = new LinkedHashMap<>();
        for (JSONObject a : userAttempts(req.data(), req.param("user_id"), null)) {
            JSONObject t = test(req.data(), a.getString("test_id"));
            if (!weak(req.data(), List.of(a)).isEmpty()) categories.put(category(t), categoryName(req.data(), category(t)));
        }
        if (categories.isEmpty()) return Json.fail("No remedial tests yet");
        JSONArray data = new JSONArray();
        for (Map.Entry<String, String> c : categories.entrySet()) {
            data.put(new JSONObject().put("category_id", c.getKey()).put("category_name", c.getValue()));
        }
        return Json.ok().put("data", data).toString();
    }

    /**
     * Makes (once per user, source and subject) a test of the questions answered wrong in the
     * subject's weak topics, from one attempt (type 1) or all the user's attempts in a category
     * (type 2), and adds it to the tests so that it can be loaded and taken like any other.
     */
    private String remedialGenerate(Request req) throws Exception {
        Data data = req.data();
        String user = req.param("user_id"), subject = req.param("subject_id");
        boolean one = req.param("type").equals("1");
        String source = one ? req.param("ttakenid") : "category:" + req.param("category_id");
        JSONObject gen = generated(data, user, source, subject);
        if (gen == null) {
            List<JSONObject> from = one ? new ArrayList<>() : userAttempts(data, user, req.param("category_id"));
            if (one && attempt(data, source) != null) from.add(attempt(data, source));
            JSONObject w = weak(data, from).get(subject);
            if (w == null) return Json.fail("No weak topics in " + subject);
            JSONObject row = row(data, subject, w, null), base = find(w.getJSONObject("test").getJSONArray("sections"), "name", subject);
            String id = "gen" + (data.stored("remedial_test").size() + 1);
            JSONArray ids = new JSONArray();
            for (int i = 0; i < w.getJSONArray("questions").length(); i++) ids.put(w.getJSONArray("questions").getJSONObject(i).getString("question_id"));
            data.object("tests").getJSONArray("tests").put(new JSONObject().put("id", id).put("name", row.getString("test_name"))
                    .put("category_id", category(w.getJSONObject("test"))).put("date", "").put("rating", "0").put("handle", 1).put("unlocked", 1)
                    .put("sections", new JSONArray().put(new JSONObject().put("name", subject).put("time_sec", row.getInt("total_time"))
                            .put("section_marks", base.getDouble("correct") * ids.length()).put("negative_marking", "" + base.getDouble("incorrect"))
                            .put("questions", ids))));
            // a test-taken id as test_json opens them
            String taken = "" + (8000 + data.stored("test_taken").size() + 1);
            data.store("test_taken", new JSONObject().put("user_id", user).put("test_id", id).put("test_taken_id", taken));
            gen = data.store("remedial_test", new JSONObject().put("user_id", user).put("source", source).put("subject_id", subject)
                    .put("test_id", id).put("ttaken_id", taken)
                    .put("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date())));
        }
        return Json.ok().put("handle", 1).put("test_id", gen.getString("test_id")).put("ttaken_id", gen.getString("ttaken_id"))
                .put("isMock", 0).put("lang", 1).put("category_name", categoryName(data, category(test(data, gen.getString("test_id"))))).toString();
    }
}
