/*
 * Shows a day's GK updates in a list that can be paged one day at a time or chosen from a date
 * picker, starting with today when the screen is created. Every date change goes through
 * loadUpdatesForDate, which sets the arrow buttons and the date header and then sends a network
 * request; onResponse parses the reply into the shared updates list and rebuilds the adapter. If the
 * server reports nothing for the day, onResponse asks for the previous day, stepping back through
 * getOffsDate until some day has data, and then resets the offset. Taps on list rows open either a
 * per-category screen or a single post screen.
 */
package com.symeVex.android.lspPrep.classes;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.GkListAdapter;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.customViews.DividerDecoration;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.Address;
import com.symeVex.android.lspPrep.model.Session;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.VolleyRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GkUpdates extends AppCompatActivity implements ResponseListener, View.OnClickListener, GkListAdapter.OnItemClickListener {

    private static final String KEY_ACTION = "action";
    private static final String KEY_DATE = "date";
    private static final String url = "/app/utils/gk-updates.php";
    GkListAdapter adapter;
    /**
     * A flat list in which each category row (built with only a Session) is followed by its topic
     * rows; onResponse refills it and the adapter reads it.
     */
    List<Address> updates = new ArrayList<>();

    VolleyRequestTask updateRequest;
    LinearLayout contentLayout;
    RecyclerView recyclerView;
    Boolean allowMultiLineTitle = true;
    CustomTextviews noItemText;
    ImageView noNetworkIcon;
    TextView messageText;
    View listContainer;
    TextView currentDateText;
    ImageButton nextDateButton, prevDateButton;
    /**
     * Calendar shared by the next and previous arrow handlers, which set it to currentDate before
     * moving it by one day.
     */
    Calendar c;
    String currentDate;
    RelativeLayout examAlertFooter;
    TextView dateLabel;
    /**
     * Sets up the screen for one yyyy-MM-dd date and, when online, requests that day's updates
     * with action dateWise; the reply comes back through onResponse because this activity is passed
     * as the listener.
     */
    private void loadUpdatesForDate(String date) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The footer stays hidden from onCreate until the first load, and it stays visible for
        // every later load.
        examAlertFooter.setVisibility(View.VISIBLE);
        paramsMap.put(KEY_ACTION, "dateWise");
        paramsMap.put(KEY_DATE, date);
        currentDate = date;

        // Dates are compared as parsed milliseconds, so only the exact lower bound or exact today
        // changes the arrows; the lower bound is the same one showDatePicker sets as the picker
        // minimum.
        if (CommonUtil.parseDateToMillis(date) == CommonUtil.parseDateToMillis("2014-10-25")) {
            prevDateButton.setEnabled(false);
            nextDateButton.setEnabled(true);

            prevDateButton.setImageResource(R.drawable.gk_left_disabled);
            nextDateButton.setImageResource(R.drawable.gk_right);

        } else if (CommonUtil.parseDateToMillis(date) == CommonUtil.parseDateToMillis(CommonUtil.getCurrentDate())) {
            prevDateButton.setEnabled(true);
            nextDateButton.setEnabled(false);

            prevDateButton.setImageResource(R.drawable.gk_left);
            nextDateButton.setImageResource(R.drawable.gk_right_disabled);
        } else {
            nextDateButton.setEnabled(true);
            prevDateButton.setEnabled(true);

            nextDateButton.setImageResource(R.drawable.gk_right);
            prevDateButton.setImageResource(R.drawable.gk_left);
        }

        // The header shows the date reformatted, for example 2 in the month field becomes Mar; a
        // date that can't be parsed leaves the old header text and is only logged.
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            Date d = fmt.parse(date);

            SimpleDateFormat fmtOut = new SimpleDateFormat("MMM dd, yyyy");
            String x = fmtOut.format(d);
            currentDateText.setText(x);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        // Any old dialog is hidden and the content and error views are cleared before the overlay
        // appears, so the old list isn't shown while the request runs.
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            updateRequest = new VolleyRequestTask(this, paramsMap, 0, CommonUtil.getDomain2Url(this) + url, CommonUtil.RequestType.GK_UPDATES, this);
            CommonUtil.hideLoadingDialog();
            CommonUtil.showLoadingOverlay(this, "Loading...", false);
            contentLayout.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            updateRequest.execute();

        } else {
            // Offline with nothing loaded shows the no-network icon, and tapping it calls
            // loadTodayUpdates; offline with a list already shown keeps that list and shows only a
            // snackbar.
            if (updates.size() == 0) {
                noNetworkIcon.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.GONE);
            } else {
                CommonUtil.showNoInternetSnackbarNoRetry(contentLayout);
            }
        }

    }

    // Steps one day back from the last requested day on each call
    private String getOffsDate() {
        // The calendar is moved one day back from currentDate, which each load sets, so the calls
        // return the day before, then two days before, then three days before, and so on.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Calendar sent = Calendar.getInstance();
        try {
            sent.setTime(fmt.parse(currentDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sent.add(Calendar.DATE, -1);
        java.util.Date newDate = sent.getTime();
        String st = fmt.format(newDate);

        return st;
    }

    @Override
    public void onItemClick(View view, int position, int actionId) {
        // actionId 1 reads the row's heading, which only category rows built in onResponse carry,
        // and passes its id as headid; actionId 2 passes the topic id, date and parent category
        // title stored in the Address postId, date and headingTitle fields.
        if (actionId == 1) {
            String headId = updates.get(position).getHeading().getHeadingId();
            Intent sp = new Intent(this, GkUpdatesDatewise.class);
            sp.putExtra("function", 2);
            sp.putExtra("headid", updates.get(position).getHeading().getHeadingId());
            startActivity(sp);
        } else if (actionId == 2) {
            Intent sp = new Intent(this, GkDailyPost.class);
            sp.putExtra("postId", updates.get(position).getPostId());
            sp.putExtra("date", updates.get(position).getDate());
            sp.putExtra("title", updates.get(position).getHeadingTitle());
            startActivity(sp);
        }

    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean isCached) {
        CommonUtil.hideLoadingDialog();
        contentLayout.setVisibility(View.VISIBLE);

        if (!isCached && !CommonUtil.isNetworkAvailable(this)) {
            if (updates.size() == 0) {
                noNetworkIcon.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.GONE);
            } else {
                CommonUtil.showNoInternetSnackbarNoRetry(contentLayout);
            }
        } else {
            String trimmedResponse = response.toString();
            // An empty body shows the generic error and hides any list already shown, and it
            // leaves updates as they were.
            if (trimmedResponse.isEmpty()) {
                if (updates.size() > 0) {
                    recyclerView.setVisibility(View.GONE);
                }
                messageText.setText("Something went wrong. Please try later");
                messageText.setVisibility(View.VISIBLE);
                return;
            }
            switch (requestType) {
                case GK_UPDATES:
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        updates.clear();
                        // A success of 0 means the day has no updates; the previous day is
                        // requested at once unless the lower bound is reached, and the server's
                        // message, with HTML tags removed, is set after that call because the
                        // loader hides messageText.
                        if(jsonObject.getInt("success")==0){
                            if (CommonUtil.parseDateToMillis(currentDate) > CommonUtil.parseDateToMillis("2014-10-25")) {
                                loadUpdatesForDate(getOffsDate());
                            }
                            messageText.setVisibility(View.VISIBLE);
                            messageText.setText(Html.fromHtml(jsonObject.getString("message"))+"");
                            dateLabel.setVisibility(View.GONE);
                            updates.clear();
                        }
                        else{
                            contentLayout.setVisibility(View.VISIBLE);
                            dateLabel.setVisibility(View.VISIBLE);
                            updates.clear();
                            JSONArray contests = jsonObject.getJSONArray("gk_updates");
                            for (int i = 0; i < contests.length(); i++) {
                                // Each category becomes one header entry whose Session holds the
                                // category id in headingId and its title in headingTitle.
                                JSONObject contestObj = contests.getJSONObject(i);
                                Session session = new Session();
                                session.setHeadingId(contestObj.getString("id"));
                                session.setHeadingTitle(contestObj.getString("title"));
                                Address catefory = new Address();
                                catefory.setHeading(session);
                                updates.add(catefory);

                                // Each nested topic becomes one row whose Address holds the parent
                                // title as headingTitle, the topic id as postId, the title as
                                // postTitle and the topic date as date, which onItemClick later
                                // reads.
                                JSONArray topics = contestObj.getJSONArray("gk_updates");
                                for (int j = 0; j < topics.length(); j++) {
                                    JSONObject topicObject = topics.getJSONObject(j);
                                    Address c = new Address();
                                    c.setHeadingTitle(contestObj.getString("title"));
                                    c.setPostId(topicObject.getString("id"));
                                    c.setPostTitle(topicObject.getString("title"));
                                    c.setDate(topicObject.getString("date"));

                                    // The date label takes the date of the first topic in each
                                    // category, so when there are several categories the last
                                    // one's first topic wins.
                                    if (j == 0) {

                                        dateLabel.setText("Date : " + topicObject.getString("date"));
                                    }


                                    updates.add(c);
                                }

                            }
                            try {
                                // A new adapter is built on every successful reply instead of
                                // updating the old one, and mode 1 is passed to GkListAdapter.
                                adapter = new GkListAdapter(this, updates, 1);
                                adapter.setOnItemClickListener(this);
                                recyclerView.setAdapter(adapter);
                                recyclerView.setVisibility(View.VISIBLE);
                                messageText.setVisibility(View.GONE);
                                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                                if (recyclerView.getItemDecorationCount() == 0) {
                                    recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false, false));
                                }
                            } catch (Exception e) {
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "GK Updates=", e.toString());
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        contentLayout.setVisibility(View.GONE);
                        messageText.setText("Something went wrong. Please try later");
                        messageText.setVisibility(View.VISIBLE);
                        CommonUtil.sendCrashReportSimple(GkUpdates.this, requestType, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        contentLayout.setVisibility(View.GONE);
                        messageText.setText("Something went wrong. Please try later");
                        messageText.setVisibility(View.VISIBLE);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // finish runs after the default back handling so that the slide-right exit animation is
        // applied to this activity.
        super.onBackPressed();

        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Tapping the date header or the date label opens the picker.
            case R.id.current_date:
            case R.id.date_txt:
                showDatePicker();
                break;
            case R.id.next_date:
                currentDate = currentDate;
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                // If currentDate can't be parsed, the calendar keeps its last time and the step is
                // taken from there.
                try {
                    c.setTime(fmt.parse(currentDate));
                } catch (Exception e) {
                }

                // Adding one day rolls over month and year ends, for example the last day of a
                // month moves to the 1st of the next.
                c.add(Calendar.DATE, +1);
                java.util.Date newDate = c.getTime();
                this.currentDate = fmt.format(newDate);
                try {
                    SimpleDateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd");
                    Date d = fmt1.parse(currentDate);

                    SimpleDateFormat fmtOut = new SimpleDateFormat("MMM dd, yyyy");
                    String x = fmtOut.format(d);
                    currentDateText.setText(x);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                // The loader reformats the header again and updates the arrow states for the new
                // date.
                loadUpdatesForDate(currentDate);
                break;
            case R.id.prev_date:
                currentDate = currentDate;
                SimpleDateFormat fmtp = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    c.setTime(fmtp.parse(currentDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stepping back one day works like the next arrow, and it too rolls over month and
                // year boundaries.
                c.add(Calendar.DATE, -1);
                java.util.Date newDate1 = c.getTime();
                this.currentDate = fmtp.format(newDate1);
                try {
                    SimpleDateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd");
                    Date d = fmt1.parse(currentDate);

                    SimpleDateFormat fmtOut = new SimpleDateFormat("MMM dd, yyyy");
                    String x = fmtOut.format(d);
                    currentDateText.setText(x);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                loadUpdatesForDate(currentDate);
                break;
            // Retry from the offline icon; it only reloads while the list is still empty.
            case R.id.no_network:
                loadTodayUpdates();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_updates_list);

        // The calendar is created before any view, and every view that loadUpdatesForDate uses is
        // looked up before loadTodayUpdates runs at the end of this method, since the loader
        // touches the footer, the arrows and the header.
        c = Calendar.getInstance();
        Toolbar toolBar = (Toolbar) findViewById(R.id.gk_header);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        // The default back arrow is tinted white with SRC_ATOP and set as the Up indicator.
        Drawable up = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        up.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(up);
        getSupportActionBar().setTitle("GK Updates - Top Stories");
        contentLayout = (LinearLayout) findViewById(R.id.parent);
        dateLabel = (TextView) findViewById(R.id.date_txt);
        dateLabel.setOnClickListener(this);

        // The label first shows today's date until a reply with data replaces it.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        String strDate = sdf.format(new Date());
        dateLabel.setText("Date : " + strDate);

        listContainer = findViewById(R.id.gk_list);
        noNetworkIcon = (ImageView) findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);
        nextDateButton = (ImageButton) findViewById(R.id.next_date);
        prevDateButton = (ImageButton) findViewById(R.id.prev_date);
        currentDateText = (TextView) findViewById(R.id.current_date);
        CommonUtil.applyTypeface(this, currentDateText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

        c.add(Calendar.DATE, 0);

        examAlertFooter = (RelativeLayout) findViewById(R.id.exam_alert_footer);
        examAlertFooter.setVisibility(View.GONE);
        messageText = (TextView) findViewById(R.id.no_item_text_new);
        // Both the loading view inside the list container and the first one found in the whole
        // layout are hidden, because loading is shown as an overlay instead.
        listContainer.findViewById(R.id.custom_loading).setVisibility(View.GONE);
        findViewById(R.id.custom_loading).setVisibility(View.GONE);
        recyclerView = (RecyclerView) listContainer.findViewById(R.id.common_list);
        noItemText = (CustomTextviews) listContainer.findViewById(R.id.no_item_text);
        noItemText.setVisibility(View.GONE);
        nextDateButton.setOnClickListener(this);
        prevDateButton.setOnClickListener(this);
        currentDateText.setOnClickListener(this);
        loadTodayUpdates();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gk, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_home:
                // CLEAR_TOP brings an existing dashboard to the front and closes the activities
                // above it in the task, this one included.
                Intent dashboard = new Intent(this, B2bDashboard.class);
                dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboard);
                overridePendingTransition(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;

            // Respond to the action bar's Up/Home button

            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads today only when nothing is shown yet, so a retry does nothing once updates hold rows.
     */
    public void loadTodayUpdates() {
        if (updates.size() == 0) {
            allowMultiLineTitle = true;
            SimpleDateFormat fmtOrg = new SimpleDateFormat("yyyy-MM-dd");

            loadUpdatesForDate(fmtOrg.format(new Date()));
        }
    }

    /**
     * Lets the user choose any day from the fixed lower bound up to today; the chosen day becomes
     * currentDate, so the arrows step from it.
     */
    public void showDatePicker() {
        DatePicker dp = new DatePicker(this);
        DatePickerDialog _date = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The month is zero-based and both parts are padded to two digits, so monthOfYear
                // 2 and dayOfMonth 5 give month 03 and day 05, matching the yyyy-MM-dd format the
                // loader parses.
                String month = "" + (monthOfYear + 1);
                if (month.length() != 2) {
                    month = "0" + month;
                }

                String day = "" + (dayOfMonth);

                if (day.length() != 2) {
                    day = "0" + day;
                }

                String date = year + "-" + month + "-" + day;

                long startDate = CommonUtil.parseDateToMillis(date);
                long nowMillis = CommonUtil.getTodayMillis();


                // This check rejects a day after today even though the picker maximum below
                // already limits the choice, and it shows an alert instead of loading.
                if (startDate > nowMillis) {
                    Date datee = new Date();
                    SimpleDateFormat formatt = new SimpleDateFormat("MMM dd, yyyy");
                    CommonUtil.showSimpleAlert(GkUpdates.this, "", "Please select a date less than or equal to " + formatt.format(datee));
                } else {
                    currentDate = date;
                    loadUpdatesForDate(date);
                }
            }
        }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        // The picker range matches the arrow limits in loadUpdatesForDate, from the lower bound to
        // the current moment.
        _date.getDatePicker().setMinDate(CommonUtil.parseDateToMillis("2014-10-25"));
        _date.getDatePicker().setMaxDate(new Date().getTime());
        _date.show();


    }
}
