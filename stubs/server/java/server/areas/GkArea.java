// Part of the backend stand-in (stubs/server): GK updates, notifications, the doubt and web-link
// pages with the auto-login the web views post.
package server.areas;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import server.Area;
import server.Json;
import server.Request;
import server.Routes;

public final class GkArea implements Area {
    private static final String NOTIFICATIONS = "/app/common_services/module_notification_services.php/";
    private static final int PAGE_SIZE = 2;

    @Override
    public void register(Routes routes) {
        routes.path("/app/utils/gk-updates.php", this::gkUpdates);
        routes.path(NOTIFICATIONS + "get_all_notification", this::allNotifications);
        routes.path(NOTIFICATIONS + "get_notification_detail", this::notificationDetail);
        routes.path("/app/exam_prep_app_upgraded/exam_prep.php/userLoginLink", this::userLoginLink);
        routes.action("post_doubt", this::postDoubt);
        routes.path("/app/doubts/post_doubt.php", req -> page(req, "Post a Doubt"));
        routes.path("/app/pages/notice.php", req -> page(req, "Notice"));
        routes.path("/app/test_platform/html.php", req -> page(req, "Test"));
    }

    // ---- GK updates: a post's date is today minus its days_ago ----

    private String gkUpdates(Request req) throws Exception {
        JSONObject gk = req.data().object("gk");
        switch (req.param("action")) {
            case "dateWise":
                return grouped(req, gk, p -> date(p).equals(req.param("date")), "No GK updates for this date.");
            case "headingWise":
                return grouped(req, gk, p -> p.getString("head_id").equals(req.param("headId")), "No GK updates in this category.");
            case "singlePost":
                for (JSONObject p : posts(gk)) {
                    if (p.getString("id").equals(req.param("postId"))) {
                        JSONObject post = new JSONObject()
                                .put("share_link", (req.baseUrl() + "/gk/post.php?id=" + p.getString("id") + "&date=" + date(p)).replace("&", "&amp;"))
                                .put("headId", p.getString("head_id"))
                                .put("html", "<html><body><h3>" + p.getString("title") + "</h3><p>" + date(p) + "</p></body></html>");
                        return Json.ok().put("gk_updates", post).toString();
                    }
                }
                return Json.fail("Post not found.");
            default:
                return Json.fail("Unknown action");
        }
    }

    private interface PostFilter {
        boolean test(JSONObject post) throws Exception;
    }

    /** Matching posts under their categories, newest first: {gk_updates:[{id,title,gk_updates:[...]}]}. */
    private String grouped(Request req, JSONObject gk, PostFilter filter, String emptyMessage) throws Exception {
        JSONArray categories = new JSONArray();
        JSONArray all = gk.getJSONArray("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            JSONArray items = new JSONArray();
            List<JSONObject> posts = posts(gk);
            posts.sort(Comparator.comparingInt(p -> p.optInt("days_ago")));
            for (JSONObject p : posts) {
                if (p.getString("head_id").equals(c.getString("id")) && filter.test(p)) {
                    items.put(new JSONObject().put("id", p.getString("id")).put("title", p.getString("title"))
                            .put("date", date(p)).put("logo", req.baseUrl() + p.getString("logo")));
                }
            }
            if (items.length() > 0) {
                categories.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title")).put("gk_updates", items));
            }
        }
        return categories.length() == 0 ? Json.fail(emptyMessage) : Json.ok().put("gk_updates", categories).toString();
    }

    private static List<JSONObject> posts(JSONObject gk) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = gk.getJSONArray("posts");
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static String date(JSONObject post) {
        return LocalDate.now().minusDays(post.optInt("days_ago")).toString();
    }

    // ---- Notifications of the user (user_id = beta_id), newest first; read state from what the app posted ----

    private String allNotifications(Request req) throws Exception {
        List<JSONObject> mine = notificationsOf(req);
        if (mine.isEmpty()) return Json.fail("No notifications.");
        int totalPages = (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int page = Math.max(1, Integer.parseInt(req.param("current_page").isEmpty() ? "1" : req.param("current_page")));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) data.put(view(req, mine.get(i)));
        return Json.ok().put("current_page", String.valueOf(page)).put("total_page", totalPages).put("data", data).toString();
    }

    private String notificationDetail(Request req) throws Exception {
        for (JSONObject n : notificationsOf(req)) {
            if (n.getString("notification_id").equals(req.param("notification_id"))) {
                if ("1".equals(req.param("read_status"))) req.data().store("notification_read", req.params());
                return Json.ok().put("data", view(req, n)).toString();
            }
        }
        return Json.fail("Notification not found.");
    }

    private static List<JSONObject> notificationsOf(Request req) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = req.data().array("notifications");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("user_id").equals(req.param("user_id"))) out.add(all.getJSONObject(i));
        }
        out.sort(Comparator.comparing((JSONObject n) -> n.optString("curDate")).reversed());
        return out;
    }

    private static JSONObject view(Request req, JSONObject n) throws Exception {
        boolean read = false;
        for (JSONObject r : req.data().stored("notification_read")) {
            read |= r.optString("user_id").equals(n.getString("user_id")) && r.optString("notification_id").equals(n.getString("notification_id"));
        }
        String link = n.getString("link");
        return Json.copy(n, new JSONObject(), "notification_id", "notification_type", "title", "message", "curDate")
                .put("link", link.startsWith("/") ? req.baseUrl() + link : link)
                .put("read_status", read ? "1" : "0");
    }

    // ---- Web views: auto-login link, doubt link and the plain pages they open ----

    private String userLoginLink(Request req) throws Exception {
        JSONObject user = user(req);
        if (user == null) return Json.fail("Please login again.");
        String link = decode(req.param("l"));
        return Json.ok().put("link", link + (link.contains("?") ? "&" : "?") + "user_id=" + user.getString("beta_id"))
                .put("is_header", 0).toString();
    }

    private String postDoubt(Request req) throws Exception {
        JSONObject user = user(req);
        if (user == null) return Json.fail("Please login again.");
        return Json.ok().put("link", req.baseUrl() + "/app/doubts/post_doubt.php?user_id=" + user.getString("beta_id")).toString();
    }

    private String page(Request req, String title) throws Exception {
        JSONObject user = req.data().find("users", "beta_id", req.param("user_id"));
        StringBuilder rows = new StringBuilder();
        for (String k : new java.util.TreeSet<>(req.params().keySet())) {
            rows.append("<li>").append(k).append(": ").append(req.param(k).replace("<", "&lt;")).append("</li>");
        }
        String html = "<!DOCTYPE html><html><head><title>" + title + "</title></head>"
                + "<body onload=\"if (window.ANDROID_FUNCTION) ANDROID_FUNCTION.STOPLOADING()\"><h3>" + title + "</h3>"
                + (user == null ? "" : "<p>" + user.getString("name") + "</p>") + "<ul>" + rows + "</ul>"
                + "<button onclick=\"ANDROID_FUNCTION.BACKBUTTONPRESS()\">Back</button></body></html>";
        return req.answerBytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** The user whose b (user id = beta_id), u and p the app sent, each encrypted by the native-lib stand-in. */
    private static JSONObject user(Request req) throws Exception {
        JSONObject user = req.data().find("users", "username", decode(req.param("u")));
        if (user == null || !user.getString("password").equals(decode(req.param("p")))
                || !user.getString("beta_id").equals(decode(req.param("b")))) return null;
        return user;
    }

    /** Undoes the native-lib stand-in's encVal: hex of the value XORed with the key "lspPrep". */
    static String decode(String hex) {
        byte[] key = "lspPrep".getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ key[i % key.length]);
        }
        return new String(out, StandardCharsets.UTF_8);
    }
}
