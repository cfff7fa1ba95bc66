// Part of the backend stand-in (stubs/server): the classroom (attendance, leave, feedback, message to
// the CEO, online sessions), answered from data/classroom.json and what the app posted.
package server.areas;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import server.Area;
import server.Json;
import server.Request;
import server.Routes;

public final class ClassroomArea implements Area {
    private static final String K12 = "/app/k12/K12_TA.php/";
    private static final String[] LEAVE_STATUS = {"Pending", "Approved", "Rejected"};

    @Override
    public void register(Routes routes) {
        routes.action("view_attendance", this::monthlyAttendance);
        routes.action("view_absent", this::absentDays);
        routes.action("student_batch", this::batches);
        routes.action("student_faculty", this::faculty);
        routes.action("feedback", this::feedback);
        routes.action("messageCEO", this::messageToCeo);
        routes.path(K12 + "student_batch", this::batches);
        routes.path(K12 + "apply_leave", this::applyLeave);
        routes.path(K12 + "leave_record", this::leaveRecord);
        routes.path("/app/common_services/zoom_service.php", this::onlineSessions);
    }

    /** The classroom record of the user the request names (user_id or student_id, as user id or beta id). */
    private static JSONObject student(Request req) throws Exception {
        String id = req.firstParam("user_id", "student_id");
        JSONArray users = req.data().array("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (id.equals(u.optString("user_id")) || id.equals(u.optString("beta_id"))) {
                return req.data().object("classroom").getJSONObject("students").optJSONObject(u.getString("username"));
            }
        }
        return null;
    }

    /** The student's absent dates, counted back from today. */
    private static List<LocalDate> absentDates(JSONObject student) throws Exception {
        List<LocalDate> dates = new ArrayList<>();
        JSONArray ago = student.getJSONArray("absent_days_ago");
        for (int i = 0; i < ago.length(); i++) dates.add(LocalDate.now().minusDays(ago.getInt(i)));
        return dates;
    }

    /** One row per month of the year up to today: days attended out of the days so far. */
    private String monthlyAttendance(Request req) throws Exception {
        JSONObject student = student(req);
        if (student == null) return Json.fail("No attendance record found");
        int year = Integer.parseInt(req.param("year"));
        LocalDate today = LocalDate.now();
        JSONArray months = new JSONArray();
        for (int m = 1; m <= 12 && !YearMonth.of(year, m).atDay(1).isAfter(today); m++) {
            YearMonth ym = YearMonth.of(year, m);
            int days = ym.equals(YearMonth.from(today)) ? today.getDayOfMonth() : ym.lengthOfMonth();
            long absent = absentDates(student).stream().filter(d -> YearMonth.from(d).equals(ym)).count();
            months.put(new JSONObject()
                    .put("month", ym.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH))
                    .put("percentage", Math.round(100.0 * (days - absent) / days) + "%")
                    .put("attendance_message", absent + " day(s) absent"));
        }
        JSONObject out = Json.ok().put("Attendance", months);
        return (months.length() == 0 ? out.put("message", "No attendance found for " + year) : out).toString();
    }

    /** The absent dates of one month as year-MonthName-day; a month without any carries a message instead. */
    private String absentDays(Request req) throws Exception {
        JSONObject student = student(req);
        if (student == null) return Json.fail("No attendance record found");
        YearMonth ym = YearMonth.of(Integer.parseInt(req.param("year")), Integer.parseInt(req.param("month")));
        JSONArray dates = new JSONArray();
        for (LocalDate d : absentDates(student)) {
            if (YearMonth.from(d).equals(ym)) {
                dates.put(new JSONObject().put("date", DateTimeFormatter.ofPattern("yyyy-MMMM-dd", Locale.ENGLISH).format(d)));
            }
        }
        JSONObject out = Json.ok().put("Absent_dates", dates);
        return (dates.length() == 0 ? out.put("message", "No absent days in this month") : out).toString();
    }

    private static JSONObject batch(Request req, String id) throws Exception {
        JSONArray all = req.data().object("classroom").getJSONArray("batches");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id.trim())) return all.getJSONObject(i);
        }
        return null;
    }

    private String batches(Request req) throws Exception {
        JSONObject student = student(req);
        if (student == null) return Json.fail("No batch assigned");
        JSONArray out = new JSONArray();
        JSONArray ids = student.getJSONArray("batches");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject b = batch(req, ids.getString(i));
            out.put(new JSONObject().put("id", b.getString("id")).put("name", b.getString("name")));
        }
        return Json.ok().put("batch", out).toString();
    }

    private String faculty(Request req) throws Exception {
        JSONObject b = batch(req, req.param("batch_id"));
        if (student(req) == null || b == null) return Json.fail("No faculty found");
        return Json.ok().put("faculty", b.getJSONArray("faculty")).toString();
    }

    /** Feedback of FeedbackForm, FeedbackFormNew and FacultyFeedback (with faculty_id); stored. */
    private String feedback(Request req) throws Exception {
        if (student(req) == null) return Json.fail("Unknown user");
        if (Double.parseDouble(req.param("rating").isEmpty() ? "0" : req.param("rating")) <= 0) {
            return Json.fail("Please give a rating");
        }
        req.data().store("feedback", req.params());
        return Json.ok().put("message", "Thank you for your feedback").toString();
    }

    private String messageToCeo(Request req) throws Exception {
        if (student(req) == null) return Json.fail("Unknown user");
        if (req.param("subject").trim().isEmpty() || req.param("message").trim().isEmpty()) {
            return Json.fail("Subject and message are required");
        }
        req.data().store("message_ceo", req.params());
        return Json.ok().put("message", "Your message has been sent").toString();
    }

    /** A leave for one or more batches ("3, 7"), kept as pending. */
    private String applyLeave(Request req) throws Exception {
        if (student(req) == null) return Json.fail("Unknown user");
        LocalDate from = LocalDate.parse(req.param("from_date"));
        if (LocalDate.parse(req.param("to_date")).isBefore(from) || req.param("batch_id").isEmpty()) {
            return Json.fail("Invalid leave request");
        }
        req.data().store("leave", req.params());
        return Json.ok().put("message", "Leave applied successfully").toString();
    }

    /** Course attendance and leave records, the leaves applied here first (newest first), then the seeded ones. */
    private String leaveRecord(Request req) throws Exception {
        JSONObject student = student(req);
        if (student == null) return Json.fail("<b>No attendance record found</b>");
        String userId = req.param("user_id");
        JSONArray details = new JSONArray();
        List<JSONObject> stored = req.data().stored("leave");
        for (int i = stored.size() - 1; i >= 0; i--) {
            JSONObject l = stored.get(i);
            if (l.getString("user_id").equals(userId)) {
                details.put(leave(req, l.getString("batch_id"), l.getString("from_date"), l.getString("to_date"), l.getString("reason"), 0));
            }
        }
        JSONArray seeded = student.getJSONArray("leaves");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject l = seeded.getJSONObject(i);
            details.put(leave(req, l.getString("batch_id"), l.getString("from_date"), l.getString("to_date"), l.getString("reason"), l.getInt("status_val")));
        }
        return Json.ok().put("course_attendance_detail", student.getJSONArray("courses")).put("details", details).toString();
    }

    private static JSONObject leave(Request req, String batchIds, String from, String to, String reason, int status) throws Exception {
        List<String> names = new ArrayList<>();
        for (String id : batchIds.split(",")) names.add(batch(req, id).getString("name"));
        return new JSONObject().put("batch_name", String.join(", ", names)).put("fromdate", from).put("todate", to)
                .put("reason", reason).put("status", LEAVE_STATUS[status]).put("status_val", status)
                .put("month", LocalDate.parse(from).getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
    }

    /** Sessions placed around the current time: past once they have ended, upcoming (or running) otherwise. */
    private String onlineSessions(Request req) throws Exception {
        if (!"online_session".equals(req.param("action"))) return Json.fail("Unknown action " + req.param("action"));
        if (student(req) == null) return Json.fail("No sessions found");
        long now = Instant.now().getEpochSecond();
        JSONArray past = new JSONArray(), upcoming = new JSONArray();
        JSONArray sessions = req.data().object("classroom").getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject s = sessions.getJSONObject(i);
            long from = now + (long) (s.getDouble("start_minutes") * 60), to = from + s.getLong("minutes") * 60;
            LocalDateTime start = LocalDateTime.ofInstant(Instant.ofEpochSecond(from), ZoneId.systemDefault());
            JSONObject out = new JSONObject().put("topic", s.getString("topic"))
                    .put("date", DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH).format(start))
                    .put("time", DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH).format(start))
                    .put("link", s.getString("link")).put("activateFrom", from).put("activateTo", to);
            (to <= now ? past : upcoming).put(out);
        }
        return Json.ok().put("data", new JSONObject().put("past_sessions", past).put("upcoming_sessions", upcoming)).toString();
    }
}
