// Part of the backend stand-in (stubs/server): the category page (exam levels, banners, topics and their
// tests, PDFs and videos on api_init.php), assigned courses, sub-courses, topic lists and assigned tests.
package server.areas;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import server.Area;
import server.Json;
import server.Request;
import server.Routes;

public final class CourseArea implements Area {
    /** The note files the data links to, served for download. */
    private static final String[] FILES = {"/uploads/notes/percentages.pdf", "/uploads/notes/profit_loss.pdf"};

    @Override
    public void register(Routes routes) {
        routes.api("category_", "get_exams_level", this::examLevels);
        routes.api("category_", "get_exams_level_topic", this::examLevelTopics);
        routes.api("category_", "test_list", this::featureList);
        routes.api("category", "banner", this::banners);
        routes.action("get_course", this::courses);
        routes.action("get_sub_course", this::subCourses);
        routes.action("get_topics", this::topics);
        routes.action("get_topics_data", this::topicData);
        routes.action("my_assigned_tests", this::assignedTests);
        for (String f : FILES) routes.path(f, this::file);
        routes.video("/uploads/videos/percentages.mp4");
    }

    private static JSONObject data(Request req) { return req.data().object("courses"); }

    private static JSONObject find(JSONArray a, String field, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString(field).equals(value)) return a.getJSONObject(i);
        }
        return null;
    }

    private static boolean find(JSONArray a, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getString(i).equals(value)) return true;
        return false;
    }

    /** The records of a kind ("tests", "notes", "videos") named by the ids in list. */
    private static JSONArray items(Request req, String kind, JSONArray ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            out.put(find(data(req).getJSONArray(kind), kind.equals("tests") ? "test_id" : "id", ids.getString(i)));
        }
        return out;
    }

    /** Nothing is ever bought here, so every paid item stays locked. */
    private static int locked(JSONObject item) throws JSONException { return item.getBoolean("paid") ? 1 : 0; }

    private static String link(Request req, String link) { return link.startsWith("/") ? req.baseUrl() + link : link; }

    /** A test row of the category lists (free tests, test_list, a topic_list of display type "m"). */
    private static JSONObject testRow(JSONObject t) throws JSONException {
        return new JSONObject().put("test_id", t.getString("test_id")).put("test_name", t.getString("test_name"))
                .put("num_ques", t.getInt("num_ques")).put("total_time", t.getInt("total_time")).put("date", t.getString("date"))
                .put("ttaken_id", "0").put("test_type", 4).put("lang", 1).put("q_ids", "").put("handle", 1).put("is_header", 0)
                .put("offline_online", 0).put("mobile_site_url", "").put("locked", locked(t));
    }

    private static JSONObject category(Request req) throws JSONException { return find(data(req).getJSONArray("categories"), "category_id", req.param("category_id")); }

    private static JSONObject level(JSONObject category, String id) throws JSONException { return category == null ? null : find(category.getJSONArray("exam_levels"), "exam_level_id", id); }

    /** The topic_list of a sub-category: its tests (display type "m") or its topics with their counts. */
    private static JSONArray topicList(Request req, JSONObject sub) throws JSONException {
        JSONArray out = new JSONArray();
        if (sub.getString("display_type").equals("m")) {
            JSONArray tests = items(req, "tests", sub.getJSONArray("tests"));
            for (int i = 0; i < tests.length(); i++) {
                out.put(testRow(tests.getJSONObject(i)).put("topic_id", 0).put("topic_name", tests.getJSONObject(i).getString("test_name")));
            }
            return out;
        }
        JSONArray topics = sub.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject t = topics.getJSONObject(i);
            out.put(new JSONObject().put("test_id", "0").put("test_name", t.getString("topic_name")).put("num_ques", 0).put("total_time", 0)
                    .put("topic_id", t.getInt("topic_id")).put("topic_name", t.getString("topic_name")).put("ttaken_id", "0")
                    .put("test_type", 0).put("lang", 1).put("q_ids", "").put("handle", 1).put("is_header", 0).put("locked", 0)
                    .put("test_count", t.getJSONArray("tests").length()).put("pdf_count", t.getJSONArray("notes").length())
                    .put("video_count", t.getJSONArray("videos").length()));
        }
        return out;
    }

    private static String subCats(Request req, JSONObject level) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray subs = level.getJSONArray("sub_cats");
        for (int i = 0; i < subs.length(); i++) {
            JSONObject s = subs.getJSONObject(i);
            out.put(Json.copy(s, new JSONObject(), "sub_id", "sub_cat_name", "sub_cat_id", "display_type")
                    .put("refer_id", 0).put("topic_list", topicList(req, s).toString()));
        }
        return out.toString();
    }

    private static String freeTests(Request req, JSONObject level) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray tests = items(req, "tests", level.getJSONArray("free_tests"));
        for (int i = 0; i < tests.length(); i++) list.put(testRow(tests.getJSONObject(i)));
        return Json.ok().put("test_list", list).toString();
    }

    /** Without exam_level_id: rating, plans and every level; with it: that level's sub_cat and free_tests. */
    private String examLevels(Request req) throws Exception {
        JSONObject category = category(req);
        if (category == null) return Json.fail("No exam levels in this category");
        if (!req.param("exam_level_id").isEmpty()) {
            JSONObject level = level(category, req.param("exam_level_id"));
            if (level == null) return Json.fail("No such exam level");
            return Json.ok().put("sub_cat", subCats(req, level)).put("free_tests", freeTests(req, level)).toString();
        }
        JSONArray levels = new JSONArray();
        JSONArray all = category.getJSONArray("exam_levels");
        for (int i = 0; i < all.length(); i++) {
            JSONObject l = all.getJSONObject(i);
            levels.put(new JSONObject().put("exam_level_id", l.getInt("exam_level_id")).put("exam_level_name", l.getString("exam_level_name"))
                    .put("exam_level_name_hindi", l.getString("exam_level_name")).put("sub_cat", subCats(req, l)).put("free_tests", freeTests(req, l)));
        }
        return Json.ok().put("rating", category.getString("rating")).put("plans", category.getJSONArray("plans"))
                .put("exam_level", levels.toString()).toString();
    }

    private String examLevelTopics(Request req) throws Exception {
        JSONObject level = level(category(req), req.param("exam_level_id"));
        JSONObject sub = level == null ? null : find(level.getJSONArray("sub_cats"), "sub_id", req.param("sub_id"));
        if (sub == null) return Json.fail("No such sub-category");
        return Json.ok().put("display_type", sub.getString("display_type")).put("topic_list", topicList(req, sub).toString()).toString();
    }

    /** feature_type 0 = tests, 1 = videos, 2 = PDF notes of one topic. */
    private String featureList(Request req) throws Exception {
        JSONObject topic = null;
        JSONObject level = level(category(req), req.param("exam_level_id"));
        JSONObject sub = level == null ? null : find(level.getJSONArray("sub_cats"), "sub_cat_id", req.param("sub_cat_id"));
        if (sub != null && sub.has("topics")) topic = find(sub.getJSONArray("topics"), "topic_id", req.param("topic_id"));
        if (topic == null) return Json.fail("No such topic");
        JSONArray out = new JSONArray();
        switch (req.param("feature_type")) {
            case "0": {
                JSONArray tests = items(req, "tests", topic.getJSONArray("tests"));
                for (int i = 0; i < tests.length(); i++) out.put(testRow(tests.getJSONObject(i)));
                return Json.ok().put("test_list", out).toString();
            }
            case "1": {
                JSONArray videos = items(req, "videos", topic.getJSONArray("videos"));
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject v = videos.getJSONObject(i);
                    out.put(new JSONObject().put("test_id", v.getString("id")).put("test_name", v.getString("name")).put("date", "")
                            .put("video_link", link(req, v.getString("link"))).put("author_id", "1").put("author_name", v.getString("author"))
                            .put("locked", locked(v)));
                }
                return Json.ok().put("video_list", out).toString();
            }
            case "2": {
                JSONArray notes = items(req, "notes", topic.getJSONArray("notes"));
                for (int i = 0; i < notes.length(); i++) {
                    JSONObject n = notes.getJSONObject(i);
                    out.put(new JSONObject().put("test_id", n.getString("id")).put("test_name", n.getString("name")).put("date", "")
                            .put("notes_link", link(req, n.getString("link"))).put("author_id", "1").put("author_name", "Faculty")
                            .put("locked", locked(n)));
                }
                return Json.ok().put("notes_list", out).toString();
            }
            default:
                return Json.fail("Unknown feature type");
        }
    }

    private String banners(Request req) throws Exception {
        JSONObject category = category(req);
        if (category == null) return Json.fail("No banners");
        JSONArray out = new JSONArray();
        JSONArray all = category.getJSONArray("banners");
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = new JSONObject(all.getJSONObject(i).toString());
            if (b.has("link")) b.put("link", link(req, b.getString("link")));
            out.put(b);
        }
        return Json.ok().put("data", out).toString();
    }

    /** A note file; each download is kept as a "note_download" record. */
    private String file(Request req) throws Exception {
        JSONObject note = find(data(req).getJSONArray("notes"), "link", req.path());
        req.data().store("note_download", new JSONObject().put("path", req.path()).put("beta_idd", req.param("beta_idd")));
        return "%PDF-1.4\n% " + note.getString("name") + "\n%%EOF\n";
    }

    private String courses(Request req) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = data(req).getJSONArray("courses");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (find(c.getJSONArray("users"), req.param("userid"))) {
                out.put(Json.copy(c, new JSONObject(), "course_id", "client_id", "cat_id", "course_name", "allow_type", "date", "status"));
            }
        }
        return out.length() == 0 ? Json.fail("No course is assigned to you yet.") : Json.ok().put("data", out).toString();
    }

    private static JSONObject subCourse(Request req, String id) throws JSONException {
        JSONArray all = data(req).getJSONArray("courses");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = find(all.getJSONObject(i).getJSONArray("sub_courses"), "sub_course_id", id);
            if (s != null) return s;
        }
        return null;
    }

    private String subCourses(Request req) throws Exception {
        JSONObject course = find(data(req).getJSONArray("courses"), "course_id", req.param("course_id"));
        if (course == null || course.getJSONArray("sub_courses").length() == 0) return Json.fail("No sub-courses in this course.");
        JSONArray out = new JSONArray();
        JSONArray subs = course.getJSONArray("sub_courses");
        for (int i = 0; i < subs.length(); i++) out.put(Json.copy(subs.getJSONObject(i), new JSONObject(), "sub_course_id", "sub_course_name"));
        return Json.ok().put("data", out).toString();
    }

    private String topics(Request req) throws Exception {
        JSONObject sub = subCourse(req, req.param("sub_course_id"));
        if (sub == null) return Json.fail("No topics");
        JSONArray out = new JSONArray();
        JSONArray topics = sub.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject t = topics.getJSONObject(i);
            out.put(new JSONObject().put("topic_id", t.getString("topic_id")).put("topic_name", t.getString("topic_name"))
                    .put("test_count", "" + t.getJSONArray("tests").length()).put("video_count", "" + t.getJSONArray("videos").length())
                    .put("note_count", "" + t.getJSONArray("notes").length()));
        }
        return Json.ok().put("data", out).toString();
    }

    /** A test row of the course lists (topic tests, assigned tests). */
    private static JSONObject courseTest(JSONObject t, String catId) throws JSONException {
        return new JSONObject().put("test_id", t.getString("test_id")).put("test_name", t.getString("test_name"))
                .put("total_ques", "" + t.getInt("num_ques")).put("time", "" + t.getInt("total_time")).put("marks", "" + t.getInt("marks"))
                .put("ttakenid", "0").put("cat_id", catId).put("lang", 1).put("handle", 1).put("is_header", 0).put("isMock", t.optInt("isMock"))
                .put("section_count", 1).put("start_date", t.getString("date"));
    }

    /** type 1 = tests, 2 = videos, 3 = notes of one topic. */
    private String topicData(Request req) throws Exception {
        JSONObject topic = null;
        String catId = "";
        JSONArray courses = data(req).getJSONArray("courses");
        for (int i = 0; i < courses.length() && topic == null; i++) {
            JSONArray subs = courses.getJSONObject(i).getJSONArray("sub_courses");
            for (int j = 0; j < subs.length() && topic == null; j++) topic = find(subs.getJSONObject(j).getJSONArray("topics"), "topic_id", req.param("topicid"));
            catId = courses.getJSONObject(i).getString("cat_id");
        }
        if (topic == null) return Json.fail("No such topic");
        JSONArray out = new JSONArray();
        String type = req.param("type");
        JSONArray list = items(req, type.equals("1") ? "tests" : type.equals("2") ? "videos" : "notes",
                topic.getJSONArray(type.equals("1") ? "tests" : type.equals("2") ? "videos" : "notes"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (type.equals("1")) out.put(courseTest(o, catId));
            else if (type.equals("2")) out.put(new JSONObject().put("video_link", link(req, o.getString("link"))).put("video_name", o.getString("name")));
            else out.put(new JSONObject().put("file_link", link(req, o.getString("link"))).put("file_name", o.getString("name")).put("id", o.getString("id")));
        }
        return Json.ok().put("data", out).toString();
    }

    private String assignedTests(Request req) throws Exception {
        JSONObject assigned = find(data(req).getJSONArray("assigned_tests"), "user_id", req.param("user_id"));
        if (assigned == null) return Json.fail("No test is assigned to you yet.");
        JSONArray out = new JSONArray();
        JSONArray tests = items(req, "tests", assigned.getJSONArray("tests"));
        for (int i = 0; i < tests.length(); i++) out.put(courseTest(tests.getJSONObject(i), "1"));
        return Json.ok().put("data", out).toString();
    }
}
