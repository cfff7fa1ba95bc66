// Part of the backend stand-in (stubs/server): the first calls of the app (common URL, login, crash reports).
package server.areas;

import org.json.JSONObject;
import server.Area;
import server.Json;
import server.Request;
import server.Routes;

public final class StartArea implements Area {
    /** Fields of a users.json record that the login answer carries (and the name of its main category). */
    private static final String[] LOGIN_FIELDS = {
            "user_id", "beta_id", "client_id", "name", "center_name", "center_logo", "colour", "profile_pic",
            "user_type", "assign_course", "course_assigned", "cat_assigned", "mobile_verification",
            "home_menu", "show_gk", "e_vocket", "show_study_material", "show_scan", "show_e_book", "show_doubt",
            "attendance", "show_online_sesion", "main_cat_id"};

    @Override
    public void register(Routes routes) {
        routes.path("/app/common_services/module_common_services.php/common_url", this::commonUrl);
        routes.action("classlogin", this::classLogin);
        routes.path("/app/exam_prep_app_upgraded/exam_prep.php/crash_report", this::crashReport);
    }

    private String commonUrl(Request req) throws Exception {
        String b = req.baseUrl();
        JSONObject out = Json.ok().put("domain1", b).put("domain2", b).put("domain3", b).put("domain4", b);
        return Json.copy(req.data().config(), out, "show_social_login", "show_sign_up", "white_lable",
                "privacy_policy", "version_code").toString();
    }

    private String classLogin(Request req) throws Exception {
        JSONObject user = req.data().find("users", "username", req.firstParam("username", "user_name"));
        if (user == null || !user.optString("password").equals(req.param("password"))) {
            return Json.fail("Invalid username or password");
        }
        JSONObject out = Json.ok().put("message", "Login successful").put("main_cat_name", AnalysisArea.categoryName(req.data(), user.optString("main_cat_id")));
        return Json.copy(user, out, LOGIN_FIELDS).toString();
    }

    private String crashReport(Request req) throws Exception {
        req.data().store("crash_report", req.params());
        return Json.ok().toString();
    }
}
