/*
 * Tests the classroom attendance screens for student1: the monthly percentage list by year, the
 * month calendar, the course and leave summary, and the dashboard entries that lead there.
 * Expected values come from today's date and the seeded absences 2, 9 and 40 days ago, so the
 * assertions hold whatever day the test runs. Calendar cells are found through the grid adapter's
 * item strings of the form day-KIND. In these tests WHITE marks the days of the shown month and
 * BLUE marks today. Month navigation clicks one step at a time and waits for the header each time,
 * so the grid has reloaded before it is read.
 */
package com.symeVex.android.lspPrep.classroom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.LeaveStatus;
import com.symeVex.android.lspPrep.classes.TutorApplyLeave;
import com.symeVex.android.lspPrep.classes.UserAttendance;
import com.symeVex.android.lspPrep.classes.ViewAttendance;
import com.symeVex.android.lspPrep.classes.ViewMonthlyAttendance;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AttendanceTest extends ClassroomTestBase {

    @Test
    public void monthlyAttendanceShowsOneRowPerMonthWithItsPercentage() throws Exception {
        // Opened with no extras, the screen shows the current year.
        ViewMonthlyAttendance screen = Robolectric.buildActivity(ViewMonthlyAttendance.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.monthly_attendance_list);
        waitUntil(() -> list.getAdapter() != null);

        LocalDate today = LocalDate.now();
        assertEquals(String.valueOf(today.getYear()), text(screen, R.id.year));
        assertEquals("Asha Student", text(screen, R.id.student_name_text));
        // One row per month so far this year: in May there are five rows.
        assertEquals(today.getMonthValue(), list.getAdapter().getItemCount());
        // This month: the days so far less the seeded absences (2, 9 and 40 days ago) that fall in it
        int absent = 0;
        for (int ago : new int[]{2, 9, 40}) {
            // Both month and year are compared, so an absence 40 days back in the previous
            // December is not counted in a January run.
            if (today.minusDays(ago).getMonth() == today.getMonth() && today.minusDays(ago).getYear() == today.getYear()) {
                absent++;
            }
        }
        // The rows run from January, so this month's row is at its month value minus one.
        View thisMonth = row(list, today.getMonthValue() - 1);
        assertEquals(today.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH), text(thisMonth, R.id.month_name));
        // Example: on day 10 the absences 2 and 9 days ago fall on days 8 and 1, and the one 40
        // days ago lies in an earlier month; round(100 × (10 − 2) / 10) = 80 gives "80%".
        assertEquals(Math.round(100.0 * (today.getDayOfMonth() - absent) / today.getDayOfMonth()) + "%", text(thisMonth, R.id.percentile));
        // The rows are laid out on screen
        assertTrue(list.getChildCount() > 0);

        // The previous year has all twelve months; the next has none and shows the server's message
        screen.findViewById(R.id.decrease).performClick();
        // The previous year is complete, so the list holds all twelve months.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(String.valueOf(today.getYear() - 1), text(screen, R.id.year));
        // The first click returns to this year and the second moves to next year, which has no
        // data.
        screen.findViewById(R.id.increase).performClick();
        screen.findViewById(R.id.increase).performClick();
        waitUntil(() -> screen.findViewById(R.id.no_itm_txt).getVisibility() == View.VISIBLE);
        // The server's message names the year being shown.
        assertEquals("No attendance found for " + (today.getYear() + 1), text(screen, R.id.no_itm_txt));
        assertEquals(View.GONE, list.getVisibility());
    }

    /** The calendar cell of a day of the shown month, drawn as the grid draws it. */
    private static TextView cell(GridView grid, int day, String kind) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String[] c = ((String) grid.getAdapter().getItem(i)).split("-");
            if (c[0].equals(String.valueOf(day)) && c[1].equals(kind)) {
                return (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.calendar_day_gridcell);
            }
        }
        throw new AssertionError("no " + kind + " cell for day " + day);
    }

    /**
     * Builds the full English month name followed by the year, the same form as the currentMonth
     * header.
     */
    private static String monthTitle(LocalDate d) {
        return d.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + d.getYear();
    }

    @Test
    public void aMonthShowsItsDaysWithAbsencesAndTodayMarked() throws Exception {
        B2bDashboard home = Robolectric.buildActivity(B2bDashboard.class).setup().get();
        ViewGroup entries = home.findViewById(R.id.entries);
        // Opens the calendar through the dashboard entry whose label matches. Building
        // ViewAttendance from the intent that the dashboard started means it gets the extras the
        // dashboard sends.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(app.getString(R.string.dashboard_attendance_calendar))) {
                entries.getChildAt(i).performClick();
            }
        }
        ViewAttendance screen = Robolectric.buildActivity(ViewAttendance.class, shadowOf(home).getNextStartedActivity()).setup().get();
        GridView grid = screen.findViewById(R.id.calendar);
        waitUntil(() -> grid.getAdapter() != null);
        LocalDate today = LocalDate.now();
        assertEquals(monthTitle(today), text(screen, R.id.currentMonth));
        // Today's cell is of kind BLUE and drawn in the green colour.
        assertEquals(ContextCompat.getColor(app, R.color.green), cell(grid, today.getDayOfMonth(), "BLUE").getCurrentTextColor());

        // Back to the month of the absence 40 days ago: that day is marked, the others are not
        LocalDate absent = today.minusDays(40);
        // Each pass clicks back one month and waits for the header to show it, stopping on the
        // absence's month. If the absence lies two months back, that is two clicks.
        for (LocalDate m = today; !YearMonth.from(m).equals(YearMonth.from(absent)); m = m.minusMonths(1)) {
            LocalDate shown = m.minusMonths(1);
            screen.findViewById(R.id.prevMonth).performClick();
            waitUntil(() -> monthTitle(shown).equals(text(screen, R.id.currentMonth)));
        }
        TextView absentDay = cell(grid, absent.getDayOfMonth(), "WHITE");
        assertEquals(Color.WHITE, absentDay.getCurrentTextColor());
        assertNotNull(absentDay.getBackground());
        // Uses day 1 as a present day, or day 2 when the absence itself falls on day 1.
        TextView present = cell(grid, absent.getDayOfMonth() == 1 ? 2 : 1, "WHITE");
        assertEquals(ContextCompat.getColor(app, R.color.color666), present.getCurrentTextColor());
        assertNull(present.getBackground());
        // Every day of the shown month has exactly one WHITE cell, so the count equals the month's
        // length.
        assertEquals(absent.lengthOfMonth(), countKind(grid, "WHITE"));
    }

    @Test
    public void anAbsenceIsNotMarkedInTheSameMonthAYearBefore() throws Exception {
        ViewAttendance screen = openFromHome(ViewAttendance.class, R.string.dashboard_attendance_calendar);
        GridView grid = screen.findViewById(R.id.calendar);
        waitUntil(() -> grid.getAdapter() != null);
        LocalDate absent = LocalDate.now().minusDays(40);
        // Walks back to the absence's month a year earlier. On the way it checks that the absence
        // is marked when its own month is shown, so the later unmarked check cannot pass on a
        // calendar that marks nothing.
        for (LocalDate m = LocalDate.now(); !YearMonth.from(m).equals(YearMonth.from(absent).minusYears(1)); m = m.minusMonths(1)) {
            LocalDate shown = m.minusMonths(1);
            screen.findViewById(R.id.prevMonth).performClick();
            waitUntil(() -> monthTitle(shown).equals(text(screen, R.id.currentMonth)));
            if (YearMonth.from(shown).equals(YearMonth.from(absent))) {
                assertEquals(Color.WHITE, cell(grid, absent.getDayOfMonth(), "WHITE").getCurrentTextColor());
            }
        }
        // minusYears keeps the day of the month, or the last valid day when the date does not
        // exist a year earlier.
        TextView sameDay = cell(grid, absent.minusYears(1).getDayOfMonth(), "WHITE");
        assertEquals(ContextCompat.getColor(app, R.color.color666), sameDay.getCurrentTextColor());
        assertNull(sameDay.getBackground());
    }

    /**
     * Counts the adapter items whose kind, after the '-', equals the given kind.
     */
    private static int countKind(GridView grid, String kind) {
        int n = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((String) grid.getAdapter().getItem(i)).split("-")[1].equals(kind)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void userAttendanceShowsCoursesAndLeaveRecords() throws Exception {
        UserAttendance screen = Robolectric.buildActivity(UserAttendance.class).setup().get();
        ListView courses = screen.findViewById(R.id.course_attendance_list);
        ListView leaves = screen.findViewById(R.id.leave_list);
        // Only the leave list's adapter is waited on; the course list is read straight after it.
        waitUntil(() -> leaves.getAdapter() != null);

        ListAdapter c = courses.getAdapter();
        // The fixture gives student1 three courses, with Mathematics first.
        assertEquals(3, c.getCount());
        View maths = c.getView(0, null, courses);
        assertEquals("Mathematics", text(maths, R.id.course_name));
        assertEquals("92.5%", text(maths, R.id.attendance));

        ListAdapter l = leaves.getAdapter();
        assertEquals(2, l.getCount());
        View approved = l.getView(0, null, leaves);
        assertEquals("Morning Batch", text(approved, R.id.batch_name));
        assertEquals("2025-01-06 - 2025-01-07", text(approved, R.id.date));
        assertEquals("Jan", text(approved, R.id.monthName));
        assertEquals("Approved", text(approved, R.id.status));
        // Approved leaves are drawn in #2E7D32.
        assertEquals(Color.parseColor("#2E7D32"), ((TextView) approved.findViewById(R.id.status)).getCurrentTextColor());
        assertEquals("Rejected", text(l.getView(1, null, leaves), R.id.status));
        // Two records fit; "view more" shows only beyond two
        assertEquals(View.GONE, screen.findViewById(R.id.view_more).getVisibility());

        // The apply button opens the leave form.
        screen.findViewById(R.id.apply).performClick();
        assertEquals(TutorApplyLeave.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreThanTwoLeavesOfferViewMore() throws Exception {
        // Adds a third leave to student1's server data before the screen loads, so the response
        // holds three records.
        server.data().object("classroom").getJSONObject("students").getJSONObject("student1").getJSONArray("leaves")
                .put(new org.json.JSONObject().put("batch_id", "3").put("from_date", "2025-03-03").put("to_date", "2025-03-04")
                        .put("reason", "Exam").put("status_val", 0));
        UserAttendance screen = Robolectric.buildActivity(UserAttendance.class).setup().get();
        waitUntil(() -> screen.findViewById(R.id.view_more).getVisibility() == View.VISIBLE);
        // The list still shows only two records when "view more" is offered.
        assertEquals(2, ((ListView) screen.findViewById(R.id.leave_list)).getAdapter().getCount());
        screen.findViewById(R.id.view_more).performClick();
        assertEquals(LeaveStatus.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dashboardShowsTheClassroomEntriesTheFlagsAllow() throws Exception {
        // With show_online_sesion set to "0" the dashboard leaves out the online sessions entry.
        SharedPrefs.setString(app, "show_online_sesion", "0");
        B2bDashboard home = Robolectric.buildActivity(B2bDashboard.class).setup().get();
        List<String> shown = new ArrayList<>();
        ViewGroup entries = home.findViewById(R.id.entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            shown.add(((TextView) entries.getChildAt(i)).getText().toString());
        }
        assertTrue(shown.contains(app.getString(R.string.dashboard_user_attendance)));
        assertFalse(shown.contains(app.getString(R.string.dashboard_online_sessions)));
        // The entries are TextViews in order, so the label's index in shown is also the child's
        // index.
        entries.getChildAt(shown.indexOf(app.getString(R.string.dashboard_monthly_attendance))).performClick();
        assertEquals(ViewMonthlyAttendance.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownUserSeesTheServerMessage() throws Exception {
        // The "nocat" account has no attendance, so the message shows and the scroll view is
        // hidden.
        loginAs("nocat");
        UserAttendance screen = Robolectric.buildActivity(UserAttendance.class).setup().get();
        waitUntil(() -> screen.findViewById(R.id.courses_no_itm_txt).getVisibility() == View.VISIBLE);
        assertEquals("No attendance record found", text(screen, R.id.courses_no_itm_txt));
        assertEquals(View.GONE, screen.findViewById(R.id.scroll).getVisibility());
    }
}
