/*
 * Shows one month of a user's attendance as a seven-column calendar grid with the absent days
 * marked. onCreate takes the starting 1-based month and year from the launching intent and calls
 * loadAttendance, which posts that month to the server. onResponse parses the reply into
 * absentDates and calls showCalendar, which builds a fresh CalendarAdapter for the grid. The
 * previous and next buttons step the month and year fields and repeat the request, so the grid
 * only changes once a reply arrives. month, year and monthText are shared by these steps, and
 * onResponse draws whatever month they hold when the reply comes in.
 */
package com.symeVex.android.lspPrep.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAttendance extends AppCompatActivity implements View.OnClickListener,
        ResponseListener {


    private TextView prevMonthButton;
    private TextView nextMonthButton;
    private TextView currentMonthText;
    private GridView calendarGrid;
    /**
     * Used by showCalendar only to format the month title; it is set to the first day of the shown
     * month each time.
     */
    private Calendar calendar;
    private DateFormat dateFormat = new DateFormat();
    private ViewAttendance.CalendarAdapter calendarAdapter;
    /**
     * The month (1 to 12) and year last requested; onClick wraps them across year boundaries and
     * onResponse reads them when drawing.
     */
    @SuppressLint("NewApi")
    private int month, year;
    @SuppressLint("NewApi")
    private int displayMonth;
    /**
     * Month from the launching intent, copied into month once in onCreate.
     */
    int initialMonth;
    /**
     * Two-digit form of month, e.g. 3 becomes "03" and 11 stays "11"; it is sent as the month
     * parameter and parsed back with Integer.parseInt in onResponse.
     */
    String monthText;
    /**
     * Filled by onResponse and handed by reference to every new CalendarAdapter. Entries are
     * cleared for each parsed response and refilled from its absent-dates array.
     */
    ArrayList<String> absentDates = new ArrayList<String>();
    PostRequestTask attendanceTask;
    private TextView titleText;
    private TextView backButton;
    Toolbar toolbar;
    RelativeLayout parentLayout;

    /**
     * Turns one month into grid cells, each a string "day-COLOR-MonthName-year", where COLOR is
     * GREY for days of the adjacent months, BLUE for today and WHITE otherwise; getView splits
     * that string back and checks it against the absent dates.
     */
    public class CalendarAdapter extends BaseAdapter implements
            View.OnClickListener {

        private final Context context;
        private final List<String> cells;
        private final String[] weekdays = new String[] { "Sun", "Mon", "Tue",
                "Wed", "Thu", "Fri", "Sat" };
        private final String[] months = { "January", "February", "March",
                "April", "May", "June", "July", "August", "September",
                "October", "November", "December" };
        /**
         * February is stored as 28 days; buildCells adds the leap day when needed.
         */
        private final int[] daysPerMonth = { 31, 28, 31, 30, 31, 30, 31, 31,
                30, 31, 30, 31 };
        private TextView cellText;
        private int monthDays;
        /**
         * Day of the month at construction time, used to pick the BLUE cell.
         */
        private int today;
        private SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "dd-MMM-yyyy");
        /**
         * Day and month text of the most recent absent match in getView; kept across calls and
         * compared again when choosing a WHITE cell's final colour.
         */
        String absentDay, absentMonth;
        ArrayList<String> absentDates;

        /**
         * calendarMonth is 1-based. The cells are built once here, so a new adapter is needed for
         * every month shown.
         */
        public CalendarAdapter(Context context, int textViewResourceId,
                               int calendarMonth, int calendarYear,
                               ArrayList<String> absentDays) {
            super();
            this.context = context;
            this.cells = new ArrayList<String>();
            Calendar calendar = Calendar.getInstance();


            this.absentDates = absentDays;

            setToday(calendar.get(Calendar.DATE));

            setWeekStart(calendar.get(Calendar.DAY_OF_WEEK));
            buildCells(calendarMonth, calendarYear);
            createEventMap(calendarYear, calendarMonth);

        }

        private HashMap<String, Integer> createEventMap(int year, int month) {
            HashMap<String, Integer> hashmap = new HashMap<String, Integer>();

            return hashmap;
        }

        private String getMonthName(int month) {
            return months[month];
        }

        /**
         * Fills cells with whole weeks starting on Sunday: leading GREY days from the previous
         * month, every day of this month, then GREY days of the next month up to the end of the
         * last week.
         */
        private void buildCells(int month, int year) {
            // Converts the 1-based month to the 0-based index used by the arrays and by
            // GregorianCalendar.
            month--;

            getMonthName(month);
            monthDays = getMonthLength(month);
            int nextMonth = 0, nextYear = 0;
            int lastMonth, lastYear, lastMonthDays = 0;
            // Picks the neighbouring months; December and January also move the year, e.g. month 0
            // of 2024 gives previous month 11 of 2023 and month 11 of 2024 gives next month 0 of
            // 2025.
            if (month == 11) {
                lastMonth = month - 1;
                lastMonthDays = getMonthLength(lastMonth);
                lastYear = year;
                nextMonth = 0; // January
                nextYear = year + 1; // +1 year
            } else if (month == 0) {
                lastMonth = 11; // Dec month

                lastMonthDays = getMonthLength(lastMonth);
                lastYear = year - 1; // -1 year
                nextMonth = month + 1;
                nextYear = year;
            } else {
                lastMonth = month - 1;
                lastMonthDays = getMonthLength(lastMonth);
                lastYear = year;
                nextMonth = month + 1;
                nextYear = year;
            }
            int minusDays = 0;
            GregorianCalendar calendar = new GregorianCalendar(year, month, 1);
            int selectedDay = calendar.get(Calendar.DAY_OF_WEEK);
            // Number of leading cells: DAY_OF_WEEK is 1 for Sunday, so a month that starts on a
            // Sunday gets none.
            int thisDay = selectedDay - 1;
            // February has 29 days in a leap year (month is zero-based here)
            if (calendar.isLeapYear(calendar.get(Calendar.YEAR))
                    && month == 1)
                monthDays++;
            else if (calendar.isLeapYear(calendar.get(Calendar.YEAR))
                    && month == 2)
                lastMonthDays++;
            // First leading day number. For June 2024 the 1st is a Saturday, so thisDay is 6, and
            // with 31 days in May the leading cells run from 26 to 31 May.
            minusDays = lastMonthDays;
            minusDays -= thisDay;
            minusDays += 1;
            for (int i = 0; i < thisDay; i++) {
                this.cells.add(String.valueOf((minusDays++)) + "-" + "GREY"
                        + "-" + getMonthName(lastMonth) + "-" + lastYear);
            }

            // check the month name on the calendar page and highlight the
            // current date
            for (int i = 1; i <= monthDays; i++) {

                // Only the current day of the current month and year is BLUE; any other month has
                // no BLUE cell.
                if (i == getToday() && month == Calendar.getInstance().get(Calendar.MONTH) && year == Calendar.getInstance().get(Calendar.YEAR))
                    cells.add(String.valueOf(i) + "-" + "BLUE" + "-"
                            + getMonthName(month) + "-" + year);
                else
                    cells.add(String.valueOf(i) + "-" + "WHITE" + "-"
                            + getMonthName(month) + "-" + year);
            }

            // cells.size() is re-read on each pass, and each add raises both i and the remainder
            // by one, so the loop runs until the size reaches a multiple of seven. June 2024 has 6
            // + 30 = 36 cells, remainder 1, so six days of July are added to reach 42; a size
            // already divisible by seven adds nothing.
            for (int i = 0; i < cells.size() % 7; i++) {
                cells.add(String.valueOf(i + 1) + "-" + "GREY" + "-"
                        + getMonthName(nextMonth) + "-" + nextYear);
            }

        }

        private int getMonthLength(int month) {
            return daysPerMonth[month];
        }

        private void setToday(int day) {
            today = day;
        }

        public int getToday() {
            return today;
        }

        public void setWeekStart(int weekStart) {
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public String getItem(int position) {
            return cells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new cell view on every call without reusing convertView, then colours it from
         * its cell string and the absent dates.
         */
        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(R.layout.gridcell, parent,
                    false);

            convertView.setPadding(5, 5, 5, 5);
            cellText = (TextView) convertView
                    .findViewById(R.id.calendar_day_gridcell);

            // The parts are day, colour, month name and year, in the order buildCells joins them.
            String[] day_color = cells.get(position).split("-");
            String theday = day_color[0];
            String themonth = day_color[2];
            String theyear = day_color[3];


            // Each absentDates entry is split on "-". Part 1 is compared to the month name
            // ignoring case and part 2 is read as the day; the year is not compared. A match gets
            // white text and the absent background.
            for (int i = 0; i < absentDates.size(); i++) {
                String[] day_color1 = absentDates.get(i).split("-");
                int n = Integer.valueOf(day_color1[2]);
                // Strips leading zeros from one-digit days so "05" matches the cell day "5"; a
                // non-numeric day part makes Integer.valueOf throw NumberFormatException.
                if (n < 10) {
                    day_color1[2] = day_color1[2].replaceFirst("^0*",
                            "");
                }
                if (theday.equals(day_color1[2])
                        && themonth.equalsIgnoreCase(day_color1[1])) {
                    absentDay = day_color1[2];
                    absentMonth = day_color1[1];

                    cellText.setTextColor(Color.WHITE);
                    cellText.setBackgroundResource(R.drawable.absent_days_bg);

                } else {
                    cellText.setTextColor(ContextCompat.getColor(
                            ViewAttendance.this, R.color.white));
                }
            }


            if ((day_color[1]).equals("GREY")) {
                cellText.setTextColor(ContextCompat.getColor(
                        ViewAttendance.this, R.color.lightgray02));
            }
            if ((day_color[1]).equals("WHITE")) {

                cellText.setTextColor(ContextCompat.getColor(
                        ViewAttendance.this, R.color.white));
            }
            if ((day_color[1]).equals("BLUE")) {
                cellText.setTextColor(ContextCompat.getColor(
                        ViewAttendance.this, R.color.green));
            }

            cellText.setText(theday);
            // The tag holds day, month name and year, e.g. "5-June-2024".
            cellText.setTag(theday + "-" + themonth + "-" + theyear);
            // These checks run after the absent-date loop, so they set the final text colour: GREY
            // is light grey, BLUE is green, and WHITE is white only when this cell is the recorded
            // absent day, otherwise color666.
            if ((day_color[1]).equals("GREY")) {
                cellText.setTextColor(ContextCompat.getColor(
                        ViewAttendance.this, R.color.lightgray02));
            }
            if ((day_color[1]).equals("WHITE")) {
                if(theday.equals(absentDay) && themonth.equalsIgnoreCase(absentMonth)){
                    cellText.setTextColor(ContextCompat.getColor(
                            ViewAttendance.this, R.color.white));
                }else{
                    cellText.setTextColor(ContextCompat.getColor(
                            ViewAttendance.this, R.color.color666));

                }

            }
            if ((day_color[1]).equals("BLUE")) {
                cellText.setTextColor(ContextCompat.getColor(
                        ViewAttendance.this, R.color.green));
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * month is 1-based; the adapter builds its cells in its constructor, so the grid gets a new
     * adapter rather than a refresh of the old one.
     */
    private void showCalendar(int month, int year,ArrayList<String> absentDates) {
        calendarAdapter = new ViewAttendance.CalendarAdapter(getApplicationContext(),
                R.id.calendar_day_gridcell, month, year, absentDates);

        // Set the current month
        calendar.set(year, month - 1, 1);
        // calendar's month is 0-based, hence month - 1; for example 6 and 2024 give the title for
        // June 2024.
        currentMonthText.setText(DateFormat.format("MMMM yyyy",
                calendar.getTime()));

        calendarAdapter.notifyDataSetChanged();
        calendarGrid.setAdapter(calendarAdapter);
    }

    /**
     * month must already be two-digit text, "01" to "12". The response arrives in onResponse as
     * VIEW_ATTENDANCE. With no network an alert is shown, no request is made and the grid is not
     * redrawn.
     */
    public void loadAttendance(String month, int year) {
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "view_absent");
        params.add("user_type",
                "" + SharedPrefs.getInt(ViewAttendance.this, "user_type"));
        params.add("user_id", SharedPrefs.getString(ViewAttendance.this, "user_id"));
        params.add("year", "" + year);
        params.add("month", month);
        if (NetworkChecker.getInstance(ViewAttendance.this).isNetworkAvailable()) {
            attendanceTask = new PostRequestTask(ViewAttendance.this, CommonUtil.getDomain2Url(ViewAttendance.this)
                    + "/app/classroom_b2b_services/mob_services_11.php", params,
                    CommonUtil.RequestType.VIEW_ATTENDANCE, ViewAttendance.this);
            // The dialog is hidden again at the top of onResponse.
            CommonUtil.showLoadingDialog(ViewAttendance.this, attendanceTask, "Loading...", false, false);
            attendanceTask.execute();
        } else
            CommonUtil.showSimpleAlert(ViewAttendance.this,
                    getString(R.string.error_connectivity_heading),
                    getString(R.string.error_connectivity_details));
    }

    /**
     * Handles only VIEW_ATTENDANCE replies; the loading dialog is hidden first, whatever the
     * request type.
     */
    @Override
    public void onResponse(String message, CommonUtil.RequestType requestType, boolean isSuccess) {
        CommonUtil.hideLoadingDialog();
        switch (requestType) {

            case VIEW_ATTENDANCE:
                try {

                    // An empty reply shows a snackbar and leaves the grid as it was.
                    if (message.isEmpty()) {
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                    } else {
                        // Malformed text, or a missing success key in getInt below, throws
                        // JSONException, which goes to the crash report without a redraw.
                        JSONObject object = new JSONObject(message);
                        absentDates.clear();
                        // success 0: show the server message and draw the month without absent
                        // dates.
                        if (object.getInt("success") == 0) {
                            CommonUtil.showSimpleAlert(ViewAttendance.this, "",
                                    object.getString("message"));
                            showCalendar(Integer.parseInt(monthText),year,absentDates);
                            return;
                        }

                        // The absent-date branch is reached only through this catch. When the
                        // reply has a message, this alert and redraw run with the cleared, empty
                        // list and return. When "message" is missing, getString throws
                        // JSONException, which is caught here, and the dates are read from
                        // Absent_dates instead.
                        try {
                            CommonUtil.showSimpleAlert(ViewAttendance.this, "",
                                    object.getString("message"));
                            showCalendar(Integer.parseInt(monthText),year,absentDates);
                            return;

                        } catch (Exception e) {


                            // getJSONArray throws if Absent_dates is missing; because this runs
                            // inside a catch block, that exception goes to the outer handlers.
                            JSONArray homeworkArray = object.getJSONArray("Absent_dates");
                            if (homeworkArray.length() == 0) {
                                // optString is used because this path is only reached when message
                                // is absent, where getString would throw.
                                CommonUtil.showSimpleAlert(ViewAttendance.this, "",
                                        object.optString("message"));
                                showCalendar(Integer.parseInt(monthText),year,absentDates);
                                return;
                            }

                            for (int i = 0; i < homeworkArray.length(); i++) {
                                JSONObject dataObj = homeworkArray.getJSONObject(i);

                                // Each array item must have a "date" string in the dash-separated
                                // form that getView splits.
                                String absentDate = dataObj.getString("date");
                                absentDates.add(absentDate);
                            }
                            showCalendar(Integer.parseInt(monthText),year,absentDates);
                        }
                    }
                } catch (JSONException e) {
                    // JSON errors are reported with the raw reply; any other exception is only
                    // printed.
                    CommonUtil.sendCrashReportSimple(ViewAttendance.this, requestType, message, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Previous and next move month by one with wrap-around, e.g. previous from 1/2024 gives
     * 12/2023 and next from 12/2024 gives 1/2025, then request the new month; the grid keeps the
     * old month until the reply arrives.
     */
    @Override
    public void onClick(View v) {
        if (v == prevMonthButton) {
            if (month <= 1) {
                month = 12;
                year--;
            } else {
                month--;
            }
            displayMonth = month;
            monthText = displayMonth < 10 ? String.format("%02d", displayMonth) : "" + month;
            loadAttendance(monthText, year);
        }
        if (v == nextMonthButton) {
            if (month > 11) {
                month = 1;
                year++;
            } else {
                month++;
            }
            displayMonth = month;
            monthText = displayMonth < 10 ? String.format("%02d", displayMonth) : "" + month;
            loadAttendance(monthText, year);
        }
        if (v == backButton) {
            finish();
            Intent i = new Intent(ViewAttendance.this, ClassroomDashboard.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }


    }

    /**
     * Every configuration change re-applies a portrait lock.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The intent extras must exist and hold month (1 to 12) and year. Bundle.getInt gives 0 for a
     * missing key, and month 0 would throw when the adapter builds its cells.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_attendance);
        parentLayout = findViewById(R.id.parent);
        Bundle arguments = getIntent().getExtras();
        initialMonth = arguments.getInt("month");
        /*Toolbar setup*/
        toolbar = (Toolbar) findViewById(R.id.view_attendance_header);
        setSupportActionBar(toolbar);
        // A custom header layout replaces the default title, while the home button stays enabled
        // as an up arrow.
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarLayout);
        titleText = (TextView) actionBarLayout.findViewById(R.id.name);
        titleText.setText("Attendance");
        titleText.setVisibility(View.VISIBLE);
        calendar = Calendar.getInstance(Locale.getDefault());

        month = initialMonth;
        displayMonth = month;
        monthText = displayMonth < 10 ? String.format("%02d", displayMonth) : "" + month;
        year = getIntent().getExtras().getInt("year");
        prevMonthButton = (TextView) findViewById(R.id.prevMonth);
        prevMonthButton.setOnClickListener(ViewAttendance.this);

        currentMonthText = (TextView) findViewById(R.id.currentMonth);

        nextMonthButton = (TextView) findViewById(R.id.nextMonth);
        nextMonthButton.setOnClickListener(ViewAttendance.this);

        calendarGrid = (GridView) findViewById(R.id.calendar);
        // The grid stays empty until the first response reaches onResponse.
        loadAttendance(monthText, year);

        CommonUtil.applyTypeface(ViewAttendance.this, prevMonthButton, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_LOGIN, Typeface.NORMAL);
        CommonUtil.applyTypeface(ViewAttendance.this, nextMonthButton, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_LOGIN, Typeface.NORMAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The up arrow acts as back, and the item is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //Calling onBackPressed function
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
