/*
 * Shows GK update lists from the gk-updates script on the CommonUtil.getDomain2Url domain, either
 * for a single day with previous/next navigation and a date picker, or for a single heading.
 * onCreate reads the "function" extra and calls loadDate for 1 or loadHeading for 2. Both send a
 * Volley request whose reply comes back through onResponse, which flattens the JSON into updates and
 * binds it to a GkListAdapter. The shown day is held in both currentDate and calendar, and onClick
 * steps it one day at a time before calling loadDate again. Offline, a no-network image replaces
 * the content, and tapping it repeats the launch request.
 */
package com.symeVex.android.lspPrep.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

/**
 * 
 * displays the GK Updates data's, either for a date or for a heading.
 *
 */


public class GkUpdatesDatewise extends AppCompatActivity implements ResponseListener,View.OnClickListener,GkListAdapter.OnItemClickListener {
    CustomTextviews noItemTextView;
    /**
     * Flattened rows shared with the adapter: each heading row (an Address holding a Session) is
     * followed by its child rows. onItemClick indexes into this list by adapter position. Its size
     * decides whether an offline load shows a snackbar or the full no-network image.
     */
    List<Address> updates = new ArrayList<Address>();
    VolleyRequestTask loadTask;
    RecyclerView recyclerView;
    LinearLayout parentLayout;
    GkListAdapter adapter;
    Calendar calendar;
    TextView noItemText,dateLabel;
    /**
     * currentDate is the shown day as year-month-day text and is what next and prev step from.
     * retryDate and headId are set only from the launch intent and decide what the no-network
     * image reloads, with the date checked first.
     */
    String currentDate,retryDate="",headId="";
    View listView;
    AlertDialog datePickerDialog;
    DatePicker datePicker;
    RelativeLayout examAlertFooter;
    ImageButton nextButton,prevButton;
    /**
     * Launch mode from the "function" extra: 1 loads a date and 2 loads a heading; any other value
     * loads nothing.
     */
    int function;
    ImageView noNetworkImage;
    /**
     * Requests the updates for one day. The footer is forced visible because heading mode hides
     * it. Button state is set before the network check, so the navigation limits match the
     * requested day even when offline.
     */
    private void loadDate(String date){
        Map<String,String> map=new HashMap<String,String>();
        examAlertFooter.setVisibility(View.VISIBLE);
        map.put("action","dateWise");
        String url=CommonUtil.getDomain2Url(this)+"/app/utils/gk-updates.php";

        map.put("date",date);
        // On the fixed earliest day only next is enabled, and on today only prev is; any other day
        // enables both. This is what stops next and prev from stepping outside that range.
        if (CommonUtil.parseDateToMillis(date)==(CommonUtil.parseDateToMillis("2014-10-25"))){
            prevButton.setEnabled(false);
            nextButton.setEnabled(true);
            prevButton.setImageResource(R.drawable.gk_left_disabled);
            nextButton.setImageResource(R.drawable.gk_right);
        }else if(CommonUtil.parseDateToMillis(date)==(CommonUtil.parseDateToMillis(CommonUtil.getCurrentDate()))){
            prevButton.setEnabled(true);
            nextButton.setEnabled(false);
            prevButton.setImageResource(R.drawable.gk_left);
            nextButton.setImageResource(R.drawable.gk_right_disabled);
        }else{
            nextButton.setEnabled(true);
            prevButton.setEnabled(true);
            nextButton.setImageResource(R.drawable.gk_right);
            prevButton.setImageResource(R.drawable.gk_left);
        }
        // Re-renders the label from yyyy-MM-dd into an abbreviated month form in the default
        // locale, so month 3 day 7 reads "Mar 07," plus the year. Default lenient parsing also
        // accepts the unpadded text built by the picker. A parse failure only logs and keeps the
        // old label.
        SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date1=formator.parse(date);
            formator = new SimpleDateFormat("MMM dd, yyyy");
            String dateString = formator.format(date1);

            dateLabel.setText(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Online, the content is hidden behind a blocking overlay until onResponse runs. Offline
        // with rows already on screen, they stay and a snackbar is shown. Offline and empty, the
        // content is swapped for the tappable no-network image.
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            // The third argument is 1 here and 0 in loadHeading; both requests report back as
            // GK_UPDATES.
            loadTask = new VolleyRequestTask(this, map, 1, url, CommonUtil.RequestType.GK_UPDATES, this);
            CommonUtil.showLoadingOverlay(this, "Loading...", false);
            parentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            loadTask.execute();
        }else  if (updates.size() > 0) {
            CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
        } else {
            parentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Opens GkDailyPost for a row, passing the fields onResponse filled on child rows: the post id,
     * the date and the parent heading title.
     */
    @Override
    public void onItemClick(View view, int position, int viewType) {
        Intent in=new Intent(this,GkDailyPost.class);
        in.putExtra("postId",updates.get(position).getPostId());
        in.putExtra("date",updates.get(position).getDate());
        in.putExtra("title",updates.get(position).getHeadingTitle());
        startActivity(in);
    }

    @Override
    public void onResponse(String json, CommonUtil.RequestType requestType, boolean status) {
        // The overlay is always cleared and the content area restored first, so every outcome
        // below starts from a visible layout.
        CommonUtil.hideLoadingDialog();
        parentLayout.setVisibility(View.VISIBLE);
        if (json.toString().isEmpty()) {
            parentLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        } else {
            switch (requestType) {

                case GK_UPDATES:
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        updates.clear();
                        // A success of 0 shows the server message with its HTML reduced to text.
                        // It clears updates and returns before any adapter is bound.
                        if (jsonObject.getInt("success") == 0) {
                            CommonUtil.showSimpleAlert(this, "Information", "" + Html.fromHtml(jsonObject.getString("message")));
                            updates.clear();
                            if (adapter != null) adapter.notifyDataSetChanged();
                            return;

                        }
                        updates.clear();
                        // Each entry in gk_updates is a heading with its own nested gk_updates
                        // array. A reply with two headings holding 3 and 1 items yields 2 + 3 + 1
                        // = 6 rows, in this order: heading, its three items, next heading, its one
                        // item.
                        JSONArray emailDetailsArray = jsonObject.getJSONArray("gk_updates");
                        for (int i = 0; i < emailDetailsArray.length(); i++) {
                            JSONObject object = emailDetailsArray.getJSONObject(i);
                            Session session = new Session();
                            session.setHeadingId(object.getString("id"));
                            session.setHeadingTitle(object.getString("title"));
                            // Heading rows keep their id and title in a Session instead of in the
                            // Address fields, which stay unset.
                            Address address = new Address();
                            address.setHeading(session);
                            updates.add(address);
                            JSONArray commentsArray = object.getJSONArray("gk_updates");
                            for (int j = 0; j < commentsArray.length(); j++) {
                                JSONObject commmentsObject = commentsArray.getJSONObject(j);
                                // Each child row copies the parent heading title into headingTitle, so
                                // onItemClick can pass the title on without searching back for the
                                // heading row.
                                Address address1 = new Address();
                                address1.setHeadingTitle(object.getString("title"));
                                address1.setPostId(commmentsObject.getString("id"));
                                address1.setPostTitle(commmentsObject.getString("title"));
                                address1.setDate(commmentsObject.getString("date"));
                                updates.add (address1);
                            }
                        }
                        try {
                           // A new adapter and layout manager are built for every successful
                           // reply, and viewType 2 is passed as is to GkListAdapter. A failure
                           // while binding is only logged, leaving the parsed rows unshown.
                           adapter = new GkListAdapter(this, updates,2);
                            adapter.setOnItemClickListener(this);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            noItemText.setVisibility(View.GONE);
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
                            recyclerView.setLayoutManager(layoutManager);
                            if (recyclerView.getItemDecorationCount() == 0)
                            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(this, R.drawable.line_horizontal), false,false));
                        }catch(Exception e){
                            CommonUtil.logMessage(CommonUtil.LogLevel.e,"GK Date wise=",e.toString());
                        }

                    } catch (JSONException e) {
                        // A missing key or a malformed reply hides the content area, whose rows
                        // were cleared above, and shows the error text; the raw reply is attached
                        // to the crash report.
                        e.printStackTrace();
                        parentLayout.setVisibility(View.GONE);
                        noItemText.setVisibility(View.VISIBLE);
                        noItemText.setText("Something went wrong. Please try later");
                        CommonUtil.sendCrashReportSimple(this, requestType, json, e);

                    }catch (Exception ex){
                        ex.printStackTrace();
                        parentLayout.setVisibility(View.GONE);
                        noItemText.setVisibility(View.GONE);
                        noItemText.setText("Something went wrong. Please try later");
                    }

                    break;
            }
        }
    }
    /**
     * Requests every update under one heading. Unlike loadDate, it builds the request only when
     * online and never touches the footer or the navigation buttons. Offline, it applies the same
     * snackbar-or-image rule, and also hides the no-item text.
     */
    public void loadHeading(String headingId){
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
        Map <String,String>map=new HashMap<String,String>();
        map.put("action","headingWise");
        map.put("headId",headingId);
        CommonUtil.showLoadingOverlay(this,"Loading...",false);
        parentLayout.setVisibility(View.GONE);
        noNetworkImage.setVisibility(View.GONE);
        loadTask=new VolleyRequestTask(this,map,0,CommonUtil.getDomain2Url(this)+"/app/utils/gk-updates.php",CommonUtil.RequestType.GK_UPDATES,this);
        loadTask.execute();}
        else {
          if (updates.size() > 0) {
            CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
        } else {
            parentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
        }

    }
    }

    @Override
    public void onBackPressed() {
        // Finishes with a slide-out-to-the-right animation; the toolbar up button is routed here
        // too.
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        SimpleDateFormat mdformat;
        // next and prev each reparse currentDate into calendar, step it one day, store it back and
        // reload. calendar.add carries across month and year ends, so the last day of December
        // becomes the first of January. If parsing fails, the step is taken from whatever day
        // calendar already holds.
        String currentDateandTime = currentDate;
        switch (v.getId())
        {
            case R.id.next_date:

                mdformat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    calendar.setTime(mdformat.parse(currentDateandTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                calendar.add(Calendar.DATE,1);
                currentDateandTime = mdformat.format(calendar.getTime());
                currentDate=currentDateandTime;
                SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date1=formator.parse(currentDateandTime);
                    formator = new SimpleDateFormat("MMM dd, yyyy");
                    String dateString = formator.format(date1);
                    dateLabel.setText( dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // loadDate re-renders the same label, so the label update just above is repeated.
                loadDate(currentDate);
                break;
            case R.id.prev_date:

                mdformat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    calendar.setTime(mdformat.parse(currentDateandTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                calendar.add(Calendar.DATE,-1);
                currentDateandTime = mdformat.format(calendar.getTime());
                currentDate=currentDateandTime;
                SimpleDateFormat formator2 = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date1=formator2.parse(currentDateandTime);
                    formator2 = new SimpleDateFormat("MMM dd, yyyy");
                    String dateString = formator2.format(date1);
                    dateLabel.setText(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loadDate(currentDate);
                break;
            case R.id.current_date:
                showDatePicker();
                break;
            case R.id.no_network:
                // Repeats the launch request: retryDate is non-empty only in date mode, so headId
                // is used only in heading mode. This reloads the launch date, not a day reached
                // with next, prev or the picker.
                if(retryDate.length()>0) {
                    loadDate(retryDate);
                }else {
                    if (headId.length() > 0) {
                        loadHeading(headId);
                    }
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requires intent extras carrying an int "function"; getExtras() is dereferenced without a
        // check.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gk_sorted);
        calendar=Calendar.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.gk_header);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("GK Updates - Top Stories");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        listView= findViewById(R.id.gk_list);
        listView.findViewById(R.id.custom_loading).setVisibility(View.GONE);
        findViewById(R.id.custom_loading).setVisibility(View.GONE);
        nextButton=(ImageButton)findViewById(R.id.next_date);
        prevButton=(ImageButton)findViewById(R.id.prev_date);
        dateLabel=(TextView)findViewById(R.id.current_date);
        parentLayout=(LinearLayout)findViewById(R.id.parent);
        noNetworkImage=(ImageView)findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);
        currentDate=calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DATE);
        noItemText=(TextView)findViewById(R.id.no_item_text_new);
        recyclerView = (RecyclerView) listView.findViewById(R.id.common_list);
        noItemTextView=(CustomTextviews)listView.findViewById(R.id.no_item_text);
        noItemTextView.setVisibility(View.GONE);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        dateLabel.setOnClickListener(this);
        CommonUtil.applyTypeface(this,dateLabel, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        examAlertFooter=(RelativeLayout)findViewById(R.id.exam_alert_footer);
        function=getIntent().getExtras().getInt("function");
        if(function==1){
            retryDate=getIntent().getExtras().getString("date");
            currentDate=retryDate;
            // The date extra must be dash-separated year, month and day with numeric parts, or
            // parseInt throws. One is subtracted from the month because Calendar months start at
            // 0, so a month part of 03 sets MONTH to 2.
            String[] datesArray=currentDate.split("-");
            calendar.set(Calendar.YEAR, Integer.parseInt(datesArray[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(datesArray[1])-1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(datesArray[2]));
            loadDate(currentDate);
        }else if(function==2){
            headId=getIntent().getExtras().getString("headid");
            loadHeading(headId);
            // Heading mode hides the footer, and only loadDate makes it visible again.
            examAlertFooter.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case R.id.action_home:
                // CLEAR_TOP with NEW_TASK returns to a B2bDashboard already on the stack, removing
                // the activities above it, instead of adding another copy.
                Intent in=new Intent(this,B2bDashboard.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                break;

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
    @SuppressLint("NewApi")
    public void showDatePicker(){
        datePicker=new DatePicker(this);
        datePickerDialog=new AlertDialog.Builder(this).create();
        datePickerDialog.setTitle("Select Date");
        datePickerDialog.setView(datePicker);
        // Only on Honeycomb and later is the picker limited to the range from the fixed earliest
        // day through today.
        if(CommonUtil.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setCalendarViewShown(false);
            datePicker.setMinDate(CommonUtil.parseDateToMillis("2014-10-25"));
            datePicker.setMaxDate(CommonUtil.getTodayMillis());
        }
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Builds unpadded text and adds 1 because the picker's month is 0-based, so the
                // seventh of March gives year-3-7.
                String selectedDate=datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth();
                dialog.dismiss();
                // A day after today is refused with an alert that names today's date; this
                // catches devices where the range limits above were not set.
                if(CommonUtil.parseDateToMillis(selectedDate)>CommonUtil.getTodayMillis()){
                    CommonUtil.showSimpleAlert(GkUpdatesDatewise.this,"","Please select a date less than or equal to "+CommonUtil.getCurrentDate());

                }else {
                    // currentDate is updated after loadDate, so later next and prev steps start
                    // from the chosen day.
                    loadDate(selectedDate);
                    currentDate = selectedDate;
                }
            }
        });
        datePickerDialog.show();
    }
}
