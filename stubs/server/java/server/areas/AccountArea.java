// Part of the backend stand-in (stubs/server): accounts (social login, sign-up, mobile codes, forgot and
// change password, main category, profile picture).
package server.areas;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import server.Area;
import server.Json;
import server.Request;
import server.Routes;

public final class AccountArea implements Area {
    private static final String LOGIN = "/app/client_services/module_login.php/";
    private static final String FORGOT = "/app/common_services/module_forgot_password.php/";
    private static final String PICTURE = "/app/uploads/profile_pic.php";
    /** Fields of a users.json record that a login or an enrolment answers with. */
    private static final String[] USER_FIELDS = {
            "user_id", "beta_id", "client_id", "name", "center_name", "center_logo", "colour", "profile_pic",
            "user_type", "assign_course", "course_assigned", "cat_assigned", "mobile_verification",
            "home_menu", "show_gk", "e_vocket", "show_study_material", "show_scan", "show_e_book", "show_doubt",
            "attendance", "show_online_sesion", "main_cat_id"};
    private static final SecureRandom random = new SecureRandom();

    @Override
    public void register(Routes routes) {
        routes.path(LOGIN + "social_login", this::socialLogin);
        routes.path(LOGIN + "signup", this::signup);
        routes.path(LOGIN + "send_code", this::sendCode);
        routes.path(LOGIN + "verify_resend_code", this::verifyCode);
        routes.path(LOGIN + "mobile_verify_fcm", this::verifyFirebase);
        routes.path(LOGIN + "categories", this::categories);
        routes.path(LOGIN + "course_enrollment", this::enroll);
        routes.path(FORGOT + "forgot_password", this::forgotPassword);
        routes.path(FORGOT + "mobile_verify_fcm", this::verifyFirebase);
        routes.action("change_password", this::changePassword);
        routes.action("upload_profile_pic", this::uploadPicture);
        routes.path(PICTURE, this::picture);
    }

    /** The user whose user_id or beta_id (logins store either) is the request's user_id, or null. */
    private static JSONObject user(Request req) {
        String id = req.param("user_id");
        JSONObject user = req.data().find("users", "user_id", id);
        return user != null ? user : req.data().find("users", "beta_id", id);
    }

    /** A new user of the first centre, as a sign-up or a first social login makes it. */
    private static JSONObject newUser(Request req, String email, String password, String name, String mobile) throws Exception {
        JSONArray users = req.data().array("users");
        String id = String.valueOf(101 + users.length());
        JSONObject template = users.getJSONObject(0);
        JSONObject user = Json.copy(template, new JSONObject(), "client_id", "center_name", "center_logo", "colour",
                "assign_course", "home_menu", "show_gk", "e_vocket", "show_study_material", "show_scan", "show_e_book",
                "show_doubt", "attendance", "show_online_sesion");
        user.put("username", email).put("password", password).put("email", email).put("name", name).put("mobile", mobile)
                .put("user_id", id).put("beta_id", "9" + id).put("profile_pic", "").put("user_type", 0)
                .put("course_assigned", 0).put("cat_assigned", 0).put("mobile_verification", 0).put("main_cat_id", "");
        users.put(user);
        return user;
    }

    private String socialLogin(Request req) throws Exception {
        String email = req.param("email");
        if (email.isEmpty() || req.param("social_id").isEmpty()) {
            return Json.fail("Your account did not share an email address");
        }
        JSONObject user = req.data().find("users", "email", email);
        if (user == null) {
            user = newUser(req, email, Long.toHexString(random.nextLong()), req.param("name"), "");
        }
        req.data().store("social_login", req.params());
        // "email" and "password" are what the app saves as its login: the account's login name and password
        JSONObject out = Json.ok().put("email", user.getString("username")).put("password", user.getString("password"))
                .put("main_cat_name", AnalysisArea.categoryName(req.data(), user.optString("main_cat_id")));
        return Json.copy(user, out, USER_FIELDS).toString();
    }

    private String signup(Request req) throws Exception {
        if (req.data().find("users", "email", req.param("email")) != null
                || req.data().find("users", "username", req.param("email")) != null) {
            return Json.fail("This email address is already registered");
        }
        if (req.data().find("users", "mobile", req.param("mobile")) != null) {
            return Json.fail("This mobile number is already registered");
        }
        JSONObject user = newUser(req, req.param("email"), req.param("password"), req.param("name"), req.param("mobile"));
        user.put("isd_code", req.param("isd_code"));
        return Json.ok().put("user_id", user.getString("user_id")).put("message", "Registered").toString();
    }

    /** Sends a new four-digit code to the phone (kept as a "code" record; the test reads it there). */
    private static void send(Request req, String userId, String phone, String isd) throws Exception {
        String code = String.format("%04d", random.nextInt(10000));
        req.data().store("code", new JSONObject().put("user_id", userId).put("phone", phone).put("isd_code", isd).put("code", code));
    }

    private String sendCode(Request req) throws Exception {
        if (user(req) == null) {
            return Json.fail("Unknown user");
        }
        if (!req.param("phone").matches("\\d{5,15}")) {
            return Json.fail("Please enter a valid mobile number");
        }
        send(req, req.param("user_id"), req.param("phone"), req.param("isd_code"));
        return Json.ok().put("message", "Code sent").toString();
    }

    /** Marks the user's mobile verified (and, for the forgot-password path, the password changeable). */
    private static String verified(Request req, JSONObject user, String phone) throws Exception {
        user.put("mobile_verification", 1).put("mobile", phone);
        req.data().store("verified", new JSONObject().put("user_id", user.getString("user_id")));
        return Json.ok().put("message", "Mobile number verified").put("client_id", user.optString("client_id")).toString();
    }

    private String verifyCode(Request req) throws Exception {
        JSONObject user = user(req);
        List<JSONObject> codes = req.data().stored("code");
        for (int i = codes.size() - 1; user != null && i >= 0; i--) {
            JSONObject sent = codes.get(i);
            if (sent.getString("phone").equals(req.param("phone"))) {
                return sent.getString("code").equals(req.param("code")) ? verified(req, user, req.param("phone")) : Json.fail("The code is not correct");
            }
        }
        return Json.fail("No code was sent to this number");
    }

    /** The phone verification stand-in signs a number in as "uid" followed by its digits. */
    private String verifyFirebase(Request req) throws Exception {
        JSONObject user = user(req);
        String uid = "uid" + (req.param("isd_code") + req.param("mobile")).replaceAll("\\D", "");
        if (user == null || !uid.equals(req.param("uid"))) {
            return Json.fail("The number could not be verified");
        }
        return verified(req, user, req.param("mobile"));
    }

    private String categories(Request req) throws Exception {
        return Json.ok().put("categories", req.data().array("account_categories")).toString();
    }

    private String enroll(Request req) throws Exception {
        JSONObject user = user(req);
        if (user == null || req.data().find("account_categories", "id", req.param("cat_id")) == null) {
            return Json.fail("Please select a category");
        }
        user.put("main_cat_id", req.param("cat_id")).put("cat_assigned", 1);
        return Json.copy(user, Json.ok(), USER_FIELDS).toString();
    }

    private String forgotPassword(Request req) throws Exception {
        JSONObject user = req.data().find("users", "mobile", req.param("username"));
        if (user == null) {
            return Json.fail("No account has this mobile number");
        }
        send(req, user.getString("user_id"), req.param("username"), req.param("isd_code"));
        req.data().store("forgot", new JSONObject().put("user_id", user.getString("user_id")));
        return Json.ok().put("user_id", user.getString("user_id")).put("message", "A code was sent to your mobile number").toString();
    }

    /** With current_pass it must match; without, the user must have asked for a forgot-password code and verified a code. */
    private String changePassword(Request req) throws Exception {
        JSONObject user = user(req);
        if (user == null) {
            return Json.fail("Unknown user");
        }
        if (req.param("current_pass").isEmpty()) {
            if (!has(req, "forgot", user) || !has(req, "verified", user)) return Json.fail("Please verify your mobile number first");
        } else if (!req.param("current_pass").equals(user.getString("password"))) {
            return Json.fail("The current password is not correct");
        }
        if (req.param("new_pass").length() < 6) {
            return Json.fail("Password should be minimum of 6 characters.");
        }
        user.put("password", req.param("new_pass"));
        return Json.ok().put("message", "Your password has been changed").toString();
    }

    private static boolean has(Request req, String kind, JSONObject user) throws Exception {
        for (JSONObject record : req.data().stored(kind)) {
            if (record.getString("user_id").equals(user.getString("user_id"))) return true;
        }
        return false;
    }

    private String uploadPicture(Request req) throws Exception {
        JSONObject user = user(req);
        if (user == null || req.param("image").isEmpty()) {
            return Json.fail("No picture received");
        }
        JSONObject picture = req.data().store("profile_pic", new JSONObject().put("user_id", user.getString("user_id")).put("image", req.param("image")));
        String url = req.baseUrl() + PICTURE + "?user_id=" + user.getString("user_id") + "&v=" + req.data().stored("profile_pic").indexOf(picture);
        user.put("profile_pic", url);
        return Json.ok().put("profile_pic", url).toString();
    }

    /** The user's last uploaded picture. */
    private String picture(Request req) throws Exception {
        List<JSONObject> pictures = req.data().stored("profile_pic");
        for (int i = pictures.size() - 1; i >= 0; i--) {
            if (pictures.get(i).getString("user_id").equals(req.param("user_id"))) {
                return req.answerBytes(Base64.getDecoder().decode(pictures.get(i).getString("image")), "image/jpeg");
            }
        }
        return Json.fail("No picture");
    }
}
