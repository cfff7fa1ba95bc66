/*
 * Shows general-knowledge news items for one day at a time in a vertical pager, fetched from a
 * server endpoint that takes a date parameter. On start, loadLatest requests today; onResponse
 * parses the reply, and when it reports success 0 it keeps asking for one day earlier through
 * getDateForOffset and loadUpdates until items arrive or the earliest allowed day is passed. The
 * items of every topic in a reply are flattened into gkItems, which the inner GkPagerAdapter
 * shares and renders as one page per item. Arrow buttons and a date picker change the requested
 * day, and each page's share button sends a second request whose reply opens a share chooser.
 */
package com.symeVex.android.lspPrep.classes;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.model.Address;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.VolleyRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.vertical_pager_transforms.VerticalViewPagerNew;
import com.symeVex.android.lspPrep.vertical_pager_transforms.impl.DepthPageTransformer;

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

/**
 * Acts as the ResponseListener for both request kinds and as the click listener for the arrows,
 * both date labels and the no-network icon, so onResponse branches on request type and onClick
 * branches on view id.
 */
public class GkUpdatesNew extends AppCompatActivity implements ResponseListener, View.OnClickListener {

    CustomTextviews customNoItemText;
    VerticalViewPagerNew viewPager;
    /**
     * The same list instance is handed to each GkPagerAdapter, so clearing or filling it changes
     * what the pager reports through getCount; its size also decides between the no-network icon
     * and the expanded layout when offline.
     */
    List<Address> gkItems = new ArrayList<Address>();
    GkPagerAdapter adapter;
    View gkList;
    /**
     * Holds only the most recent request; both request kinds are built with this activity as the
     * listener.
     */
    VolleyRequestTask serverTask;
    TextView dateTxt, noItemText, currentDateText;
    ImageView noNetworkIcon;
    LinearLayout parentLayout;
    RelativeLayout examAlertFooter;
    /**
     * Gates the automatic step-back in onResponse; it starts true and loadLatest sets it true
     * again.
     */
    Boolean firstLoad = true;
    ImageButton prevDateButton, nextDateButton;
    /**
     * Base day in yyyy-MM-dd form for getDateForOffset; it stays null until the arrows or the
     * picker set it, and getDateForOffset then counts from today.
     */
    String currentDate;
    /**
     * Reused by the arrow handlers, which reset its time from the shown date before adding or
     * subtracting a day.
     */
    Calendar calendar;
    private String shareLink;
    private boolean userPickedDate;
    /**
     * Zero or negative count of days stepped back by automatic retries; it is reset to 0 by a
     * successful reply, by reaching the earliest day and by a picker choice.
     */
    private int dayOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gk_updates_list_new);
        calendar = Calendar.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.gk_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        Drawable nearbyIcon = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        nearbyIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(nearbyIcon);

        getSupportActionBar().setTitle("GK Updates - Top Stories");

        parentLayout = (LinearLayout) findViewById(R.id.parent);
        dateTxt = (TextView) findViewById(R.id.date_txt);
        dateTxt.setOnClickListener(this);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

        // The label shows today before any reply; a successful reply later replaces it with the
        // date of the fetched items.
        String curDate = dateFormat.format(new Date());
        dateTxt.setText("Date : " + curDate);

        gkList = findViewById(R.id.gk_list);
        viewPager = (VerticalViewPagerNew) gkList.findViewById(R.id.viewpager);
        // Pages change vertically, and DepthPageTransformer animates each page as it scrolls.
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        noNetworkIcon = (ImageView) findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);

        nextDateButton = (ImageButton) findViewById(R.id.next_date);
        prevDateButton = (ImageButton) findViewById(R.id.prev_date);
        currentDateText = (TextView) findViewById(R.id.current_date);
        CommonUtil.applyTypeface(this, currentDateText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        calendar.add(Calendar.DAY_OF_MONTH, 0);

        examAlertFooter = (RelativeLayout) findViewById(R.id.exam_alert_footer);
        examAlertFooter.setVisibility(View.GONE);

        noItemText = (TextView) findViewById(R.id.no_item_text_new);

        // Both loading views and the pager's own empty-text view start hidden; loading is shown
        // through CommonUtil's overlay instead.
        findViewById(R.id.gk_list).findViewById(R.id.custom_loading).setVisibility(View.GONE);
        findViewById(R.id.custom_loading).setVisibility(View.GONE);
        customNoItemText = (CustomTextviews) findViewById(R.id.gk_list).findViewById(R.id.no_item_text);
        customNoItemText.setVisibility(View.GONE);

        nextDateButton.setOnClickListener(this);
        prevDateButton.setOnClickListener(this);
        currentDateText.setOnClickListener(this);
        // Must run after every view above is bound, because loadUpdates writes to the footer, both
        // arrows, the date label and the layouts.
        loadLatest();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gk, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Requests the items for one yyyy-MM-dd date, first setting the arrow states and the shown
     * date so they reflect the requested day even if the request fails or cannot be sent.
     */
    private void loadUpdates(String date) {

        // when user clicks on the date that is older than current date, next button should be enabled
        Map<String, String> params = new HashMap<String, String>();
        examAlertFooter.setVisibility(View.VISIBLE);
        params.put("action", "dateWise");
        params.put("date", date);

        // The arrows follow the allowed range: on the earliest day only "next" works, on today
        // only "previous" works, and on any day between both work; the day is compared as a
        // millisecond value from CommonUtil.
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

        //set date in custom format

        try {
            // Turns the yyyy-MM-dd request date into the "MMM dd, yyyy" form the arrow handlers
            // later parse back; a parse failure leaves the old text in place.
            Date newDate = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            SimpleDateFormat newDat = new SimpleDateFormat("MMM dd, yyyy");
            String newDate1 = newDat.format(newDate);
            currentDateText.setText(newDate1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The overlay, hidden layout and hidden messages stay until onResponse hides the overlay
        // and shows the layout again.
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {

            serverTask = new VolleyRequestTask(this, params, 0,
                    CommonUtil.getDomain2Url(this) + "/app/utils/gk-updates.php",
                    CommonUtil.RequestType.GK_UPDATES, this);
            CommonUtil.showLoadingOverlay(this, "Loading...", false);
            parentLayout.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            serverTask.execute();

        } else {


            // Offline with nothing loaded shows the no-network icon, whose click calls loadLatest;
            // offline with items already shown keeps them and expands the layout.
            if (gkItems.size() == 0) {
                noNetworkIcon.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
            } else {
                CommonUtil.expandView(parentLayout);
            }

        }

    }

    /**
     * Returns the yyyy-MM-dd day one step further back than the previous call; with no chosen day
     * and dayOffset 0 the first call gives yesterday and leaves dayOffset at -1, the second gives
     * two days ago.
     */
    private String getDateForOffset() {
        String dateFor2DaysAgo;
        SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar myCal = Calendar.getInstance();
        // Pre-decrement mutates the field: the first call yields the day before (offset -1), the
        // next the day before that (offset -2). The date is counted from the day the user chose
        // with the picker or the arrows, else from today, not from the last requested date, and
        // the offset is reset to 0 after a reply with success other than 0.
        if (currentDate != null) {
            try {
                // A parse failure leaves myCal at today, so the offset is then applied to the
                // current day.
                myCal.setTime(myDateFormat.parse(currentDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        myCal.add(Calendar.DATE, --dayOffset);

        dateFor2DaysAgo = myDateFormat.format(myCal.getTime());

        return dateFor2DaysAgo;
    }


    @Override
    public void onResponse(String responseText, CommonUtil.RequestType requestType, boolean isForcedOfflineResponse) {
        // The overlay shown by loadUpdates or loadSinglePost is hidden on every reply, before any
        // branch, so no path leaves it on screen.
        CommonUtil.hideLoadingDialog();
        parentLayout.setVisibility(View.VISIBLE);

        // A live reply that arrives while the device reports no connection is handled like the
        // offline case in loadUpdates; forced offline replies skip this check.
        if (!isForcedOfflineResponse && !CommonUtil.isNetworkAvailable(this)) {
            if (gkItems.size() == 0) {
                noNetworkIcon.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
            } else {
                CommonUtil.expandView(parentLayout);
            }
        } else {

            if (!responseText.toString().isEmpty()) {


                switch (requestType) {
                    case GK_UPDATES:

                        try {
                            JSONObject obj = new JSONObject(responseText);

                            // The list is emptied before success is checked, so a day with no
                            // items also leaves gkItems empty.
                            gkItems.clear();

                            if (obj.getInt("success") == 0) {

                                // firstLoad is set true by loadLatest and never set false in this
                                // class, so every empty reply steps further back in time until
                                // the earliest allowed date has been tried.
                                if (firstLoad) {

                                    // nothing for this date yet: step back one more day
                                    String prevDate = getDateForOffset();
                                    // Each retry re-enters loadUpdates and returns here on its
                                    // reply, forming a loop that stops at the first day with items
                                    // or once the computed day falls before the earliest allowed
                                    // day.
                                    if (CommonUtil.parseDateToMillis(prevDate) >= CommonUtil.parseDateToMillis("2014-10-25")) {
                                        Log.e("getYesterdayDate", "success=0 " + prevDate);
                                        loadUpdates(prevDate);
                                        return;
                                    }
                                    // When the earliest day has been passed the offset starts over
                                    // at 0 and the server's message for the last reply is shown.
                                    dayOffset = 0;
                                }

                                noItemText.setVisibility(View.VISIBLE);
                                // Html.fromHtml converts markup or entities in the server message
                                // to plain text before it is shown.
                                noItemText.setText("" + Html.fromHtml(obj.getString("message")));
                                dateTxt.setVisibility(View.GONE);
                                gkItems.clear();
                                return;
                            }

                            dayOffset = 0;
                            parentLayout.setVisibility(View.VISIBLE);
                            dateTxt.setVisibility(View.VISIBLE);

                            gkItems.clear();
                            // The reply holds an array of topics, each with a title and its own
                            // inner gk_updates array; every inner item becomes one Address
                            // carrying its topic title as the heading.
                            JSONArray changes = obj.getJSONArray("gk_updates");

                            for (int i = 0; i < changes.length(); i++) {
                                JSONObject changeTopic = changes.getJSONObject(i);
                                JSONArray changeDetail = changeTopic.getJSONArray("gk_updates");
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "GKUpdates=", " size=" + changeDetail.length());
                                for (int j = 0; j < changeDetail.length(); j++) {

                                    JSONObject change = changeDetail.getJSONObject(j);
                                    Address ad = new Address();
                                    ad.setHeadingTitle(changeTopic.getString("title"));
                                    ad.setPostId(change.getString("id"));
                                    ad.setPostTitle(change.getString("title"));
                                    ad.setDate(change.getString("date"));
                                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "GKUpdates=", "logo=" + change.getString("logo"));
                                    // The image address is stored in the logoUrl field and loaded
                                    // into the page's image view by the adapter.
                                    ad.setLogoUrl(change.getString("logo"));

                                    // The label takes the date of the first item of each topic, so
                                    // with two topics the shown date is that of the first item in
                                    // the second topic.
                                    if (j == 0) {
                                        dateTxt.setText("Date : " + change.getString("date"));
                                    }

                                    gkItems.add(ad);
                                }
                            }

                            try {
                                if (adapter != null) {
                                    getFragmentManager().popBackStack();
                                }

                                // A new adapter is built for every successful reply and set on the
                                // pager, which redraws it from the first page.
                                adapter = new GkPagerAdapter(this, gkItems);
                                viewPager.setAdapter(adapter);
                                viewPager.setVisibility(View.VISIBLE);
                                noItemText.setVisibility(View.GONE);

                            } catch (Exception e) {
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "GK Updates=", e.toString());
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();

                            parentLayout.setVisibility(View.GONE);
                            noItemText.setText("Something went wrong. Please try later");
                            noItemText.setVisibility(View.VISIBLE);
                            // Only JSON errors send a crash report with the raw reply; other
                            // exceptions just show the message.
                            CommonUtil.sendCrashReportSimple(this, requestType, responseText, e);

                        } catch (Exception e) {
                            e.printStackTrace();

                            parentLayout.setVisibility(View.GONE);
                            noItemText.setText("Something went wrong. Please try later");
                            noItemText.setVisibility(View.VISIBLE);

                        }

                        break;

                    case SUB_GK_UPDATES:


                        try {
                            JSONObject obj = new JSONObject(responseText);

                            // Unlike the dated request, this reply must report success 1; any
                            // other value shows the server message in an alert.
                            if (obj.getInt("success") == 1) {

                                JSONObject track = obj.getJSONObject("gk_updates");
                                // The link goes through Html.fromHtml so markup or entities in it
                                // become plain text before it is put in the share text.
                                shareLink = Html.fromHtml(track.getString("share_link")).toString();
                                String headId = track.getString("headId");

                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");


                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Latest GK Update");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Get Latest GK questions for Your Exam.\n\nCheck out:\n" + shareLink + "\nPrepHub");

                                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The chooser lets the user pick which app receives the plain-text
                                // share.
                                startActivity(Intent.createChooser(sharingIntent, "Share Via"));

                            } else {
                                CommonUtil.showSimpleAlert(this, "Information", "" + Html.fromHtml(obj.getString("message")).toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            parentLayout.setVisibility(View.GONE);
                            noItemText.setText("Something went wrong. Please try later");
                            noItemText.setVisibility(View.VISIBLE);
                            CommonUtil.sendCrashReportSimple(this, requestType, responseText, e);
                        } catch (Exception e) {

                            e.printStackTrace();
                            parentLayout.setVisibility(View.GONE);
                            noItemText.setText("Something went wrong. Please try later");
                            noItemText.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } else {
                // An empty reply body hides the pager only when items were showing, then shows the
                // error text in its place.
                if (gkItems.size() > 0) {
                    viewPager.setVisibility(View.GONE);
                }
                noItemText.setText("Something went wrong. Please try later");
                noItemText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Sends the single-post request for a page's share button; its reply arrives in onResponse as
     * SUB_GK_UPDATES and, on success, opens the share chooser.
     */
    public void loadSinglePost(String id) {

        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "singlePost");
            params.put("postId", id);


            CommonUtil.showLoadingOverlay(this, "Loading...", false);

            parentLayout.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.GONE);

            serverTask = new VolleyRequestTask(this, params, 0,
                    CommonUtil.getDomain2Url(this) + "/app/utils/gk-updates.php",
                    CommonUtil.RequestType.SUB_GK_UPDATES, this);
            serverTask.execute();

        } else {
            // Without a connection nothing is sent, and the content is swapped for the no-network
            // icon.
            parentLayout.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
        }
    }

    /**
     * One page per Address in the shared list; the pager calls instantiateItem and destroyItem as
     * pages enter and leave.
     */
    public class GkPagerAdapter extends PagerAdapter {

        Context context;
        LayoutInflater inflater;
        List<Address> items;

        public GkPagerAdapter(Context context, List<Address> items) {

            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;

        }

        @Override
        public int getCount() {
            // Reads the live size of the shared list, so clearing gkItems in onResponse also
            // changes this count.
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without attaching and added to the container below, which the
            // pager requires of instantiateItem.
            View v = inflater.inflate(R.layout.gk_fragment, container, false);
            TextView desc = (TextView) v.findViewById(R.id.textview);
            ImageView image = (ImageView) v.findViewById(R.id.logo);

            TextView like = (TextView) v.findViewById(R.id.like);
            TextView share = (TextView) v.findViewById(R.id.share);


            final Address address = items.get(position);
            // Glide loads the item's image address into the page's image view off the main thread.
            Glide.with(context)
                    .load(address.getLogoUrl())
                    .into(image);
            desc.setText(address.getPostTitle());

            // The listener captures this page's Address, so each share button requests its own
            // post id.
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSinglePost(address.getPostId());
                }
            });


            ((VerticalViewPagerNew) container).addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((VerticalViewPagerNew) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object is the view returned by instantiateItem, so this cast requires the
            // gk_fragment root to be a RelativeLayout.
            return view == ((RelativeLayout) object);
        }
    }


    @Override
    public void onBackPressed() {
        // After the default back handling the activity is finished and a slide animation replaces
        // the default transition.
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Stays null for the no-network icon and both date labels, so loadUpdates below runs only
        // after an arrow; the picker runs its own request in its callback.
        String newDate = null;
        switch (view.getId()) {
            case R.id.no_network:

                loadLatest();
                break;

            case R.id.current_date:
            case R.id.date_txt:
                showDatePicker();

                break;

            case R.id.prev_date:

                // The step is taken from the date shown in currentDateText, which loadUpdates sets
                // for every requested date, including the ones stepped back to automatically.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    calendar.setTime(new SimpleDateFormat("MMM dd, yyyy").parse(currentDateText.getText().toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // One day back from the shown date, e.g. a shown date of the 10th requests the
                // 9th; the result also becomes currentDate, the base for automatic step-back.
                calendar.add(Calendar.DATE, -1);
                newDate = sdf.format(calendar.getTime());
                currentDate = newDate;

                //set date in custom format

                try {
                    Date newDate1 = new SimpleDateFormat("yyyy-MM-dd").parse(newDate);
                    SimpleDateFormat newDat = new SimpleDateFormat("MMM dd, yyyy");
                    String newDate2 = newDat.format(newDate1);
                    currentDateText.setText(newDate2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.next_date:
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Like the previous-date branch, the step is taken from the date shown in
                    // currentDateText.
                    calendar.setTime(new SimpleDateFormat("MMM dd, yyyy").parse(currentDateText.getText().toString()));
                } catch (Exception e) {

                }
                // One day forward from the shown date; loadUpdates disables this button again once
                // today is reached.
                calendar.add(Calendar.DATE, 1);
                newDate = sdf1.format(calendar.getTime());
                currentDate = newDate;

                //set date in custom format

                try {
                    Date newDate1 = new SimpleDateFormat("yyyy-MM-dd").parse(newDate);
                    SimpleDateFormat newDat = new SimpleDateFormat("MMM dd, yyyy");
                    String newDate2 = newDat.format(newDate1);
                    currentDateText.setText(newDate2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                break;

        }


        if (newDate != null) {
            loadUpdates(newDate);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // onBackPressed already finishes and animates; this call applies the same slide
                // transition again.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                Intent i = new Intent(this, B2bDashboard.class);
                // Starts the dashboard, clearing any activities above it in the task.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    public void loadLatest() {
        // Does nothing while items are loaded, so tapping the no-network icon after data has
        // arrived sends no request; otherwise it re-enables step-back and requests today.
        if (gkItems.size() == 0) {
            firstLoad = true;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            loadUpdates(sdf.format(new Date()));
        }
    }

    public void showDatePicker() {


        DatePicker picker = new DatePicker(GkUpdatesNew.this);

        // The dialog opens on today's date; its callback builds a yyyy-MM-dd string and either
        // rejects a future day or loads the chosen one.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The picker's month is zero-based, so one is added, and single digits are
                // zero-padded: month 2 and day 5 become "03" and "05".
                String monthOfYearValue = "" + (monthOfYear + 1);
                if (monthOfYearValue.length() != 2) {
                    monthOfYearValue = "0" + monthOfYearValue;
                }

                String dayOfMonthvalue = "" + (dayOfMonth);
                if (dayOfMonthvalue.length() != 2) {
                    dayOfMonthvalue = "0" + dayOfMonthvalue;
                }


                String selectedDate = year + "-" + monthOfYearValue + "-" + dayOfMonthvalue;

                // A day after today is rejected with an alert naming today as the upper limit and
                // nothing is requested.
                if (CommonUtil.parseDateToMillis(selectedDate) > CommonUtil.getTodayMillis()) {

                    Date today = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                    CommonUtil.showSimpleAlert(GkUpdatesNew.this, "", "Please select a date less than or equal to " + dateFormat.format(today));
                } else {
                    // A chosen day becomes the base for step-back, and dayOffset is reset so
                    // retries count from it.
                    currentDate = selectedDate;
                    userPickedDate = true;
                    dayOffset = 0;
                    loadUpdates(selectedDate);
                }
            }
        }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        // The picker only offers days from the earliest allowed day through today, matching the
        // limits used for the arrows and the step-back loop.
        dialog.getDatePicker().setMinDate(CommonUtil.parseDateToMillis("2014-10-25"));
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();

    }
}
