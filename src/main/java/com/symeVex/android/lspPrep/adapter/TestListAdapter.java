/*
 * Lists tests as ListView rows, each with a title, a line giving the question count and the time,
 * and one action button. The button's label is set from the data: "Analysis" when the test has a
 * nonzero taken id, otherwise "Resume" if a resume_test row exists for this test and user, and
 * "Take Test" if not. A tap needs a network connection. Tests with handle 0 open the web view on
 * the analysis link; all others use the button's label to open TestInfo to start or resume the
 * test, or GeneralAnalysis. Before leaving, the static SubCoursesAdapter.testsDialog is dismissed
 * if it is showing, and the optional listener is told when a test is started or its analysis is
 * opened.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.classes.TestPlatformWebView;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.model.EventDetails;
import com.symeVex.android.lspPrep.testplatform.TestInfo;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TestListAdapter extends BaseAdapter {

    List<EventDetails> tests;
    Context context;
    LayoutInflater inflater;
    ClassroomDatabase database;
    /**
     * Optional: every call site checks it for null first.
     */
    TestListAdapter.OnTestStartedListener listener;

    public TestListAdapter(Context context, List<EventDetails> tests) {
        this.context = context;
        this.tests = tests;
        inflater = LayoutInflater.from(context);
        // Used by getView to count resume rows and, in the click handler, to read the resume
        // language and the taken id.
        database = CommonUtil.getDatabase(context);
    }

    public void setOnTestStartedListener(OnTestStartedListener listener) {
        this.listener = listener;
    }

    /**
     * sqlEscapeString wraps the string form of the value in single quotes and doubles any single
     * quote inside it, so 42 becomes '42'. This lets the value be put into the where clauses below
     * as an SQL string literal.
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public int getCount() {
        return tests.size();
    }

    @Override
    public Object getItem(int position) {
        return tests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TestRowHolder holder;

        if (convertView == null) {

            // Inflated without a parent, so no layout parameters come from the list.
            convertView = inflater.inflate(R.layout.test_dialog_row, null);

            holder = new TestRowHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.test_title);
            holder.infoView = (TextView) convertView.findViewById(R.id.test_info);
            holder.actionButton = (Button) convertView.findViewById(R.id.test_btn);

            convertView.setTag(holder);
        } else {

            holder = (TestRowHolder) convertView.getTag();
        }

        // The taken id is parsed from text, so a non-numeric value throws NumberFormatException.
        // Zero means the test has not been taken yet.
        if (Integer.parseInt(tests.get(position).getTestTakenId()) == 0) {

            // Counts rows saved for this test and the current user in resume_test; any match means
            // an attempt was left unfinished and can be resumed.
            int count = database.countRows("resume_test", "test_id = " + quote(tests.get(position).getTestId()) + " AND user_id = " + quote(SharedPrefs.getString(context, "user_id")));

            if (count > 0)
                holder.actionButton.setText("Resume");
            else
                holder.actionButton.setText("Take Test");
        }
        else {
            holder.actionButton.setText("Analysis");
            // Only the "Analysis" branch changes the button background.
            holder.actionButton.setBackgroundResource(R.drawable.new_gray_btn_states);
        }

        // Integer division rounds down to whole minutes: 5400 seconds gives 90, and 90 seconds
        // gives 1.
        int time = Integer.parseInt(tests.get(position).getTimeSeconds()) / 60;

        holder.infoView.setText("Ques: " + tests.get(position).getQuestionCount() + " | Time: " + time + " min(s)");
        holder.titleView.setText(tests.get(position).getTestName());

        // The listener is attached again on every call, so the position it captures always belongs
        // to the row now shown, even in a reused view.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops before any screen is opened when there is no network, leaving the dialog
                // open.
                if(!CommonUtil.isNetworkAvailable(context)) {
                    CommonUtil.showToast(context, "No internet connection!");
                    return;
                }

               Intent i=null;

                // Handle 0 goes straight to the web view with the analysis link, whatever the
                // button says.
                if(tests.get(position).getHandle() == 0){
                    i = new Intent(context, TestPlatformWebView.class);
                    i.putExtra("link", tests.get(position).getAnalysisLink());
                    i.putExtra("header_text",tests.get(position).getTestName());
                    i.putExtra("is_header", tests.get(position).getIsHeader());
                    if(SubCoursesAdapter.testsDialog!=null&&SubCoursesAdapter.testsDialog.isShowing())
                        SubCoursesAdapter.testsDialog.dismiss();

                }
                else {

                    // The label set in getView decides the action, so the branches below must
                    // match those exact texts, ignoring case.
                    String text = ((Button) view).getText().toString();

                    if (text.equalsIgnoreCase("take test")) {
                        i = new Intent(context, TestInfo.class);
                        SharedPrefs.setString(context,"", tests.get(position).getCategoryId());
                        i.putExtra("btn", "Start");
                        i.putExtra("test_id", "" + tests.get(position).getTestId());
                        i.putExtra("isMock",tests.get(position).getIsMock());
                        i.putExtra("lang",tests.get(position).getLang());
                        i.putExtra("ttakenId", "" + tests.get(position).getTestTakenId());
                        i.putExtra("test_name", tests.get(position).getTestName());
                        i.putExtra("",""+ tests.get(position).getCategoryId());
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"TestListAdapter " , "prefid" + tests.get(position).getCategoryId());
                        if (listener != null) {
                            listener.onTestStarted();
                        }
                        if(SubCoursesAdapter.testsDialog!=null&&SubCoursesAdapter.testsDialog.isShowing())
                            SubCoursesAdapter.testsDialog.dismiss();

                    } else if(text.equalsIgnoreCase("Resume")) {

                        // The stored language of the unfinished attempt is read here. If no row is
                        // returned, the equalsIgnoreCase call below fails.
                        String language = database.queryFirstString("resume_test", "language", "test_id like " + quote(tests.get(position).getTestId()) + " AND user_id = " + quote(SharedPrefs.getString(context, "user_id")));
                        // The taken id for the resumed attempt comes from ttaken_table, not from
                        // the test item.
                        String ttakenId = database.queryFirstString("ttaken_table", "ttakenId", "test_id = " + quote(tests.get(position).getTestId()) + " AND user_id = " + quote(SharedPrefs.getString(context, "user_id")));
                        SharedPrefs.setString(context,"", tests.get(position).getCategoryId());
                       i = new Intent(context,TestInfo.class);
                        i.putExtra("", tests.get(position).getCategoryId());
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"TestListAdapter " , "prefid 2" +tests.get(position).getCategoryId());
                        i.putExtra("main_cat_name",tests.get(position).getTestName());
                        i.putExtra("ttakenId",ttakenId);
                        i.putExtra("btn","Resume");
                        i.putExtra("testattempted", "");
                        // True when the saved language is "english" in any letter case.
                        i.putExtra("languageFlag",language.equalsIgnoreCase("english") ?true :false);
                        i.putExtra("test_id","" + tests.get(position).getTestId());
                        i.putExtra("boolFlag", true);
                        i.putExtra("no_entry_in_database",false);
                        i.putExtra("test_name", tests.get(position).getTestName());
                        i.putExtra("isMock" ,tests.get(position).getIsMock());
                        i.putExtra("lang",tests.get(position).getLang());
                        // The resume date is today's date in the MMM-dd,yyyy pattern.
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd,yyyy");
                        i.putExtra("date", sdf.format(new Date()));
                        if(SubCoursesAdapter.testsDialog!=null&&SubCoursesAdapter.testsDialog.isShowing())
                            SubCoursesAdapter.testsDialog.dismiss();
                        // This branch starts its own activity and returns, so it skips the shared
                        // startActivity call at the end.
                        context.startActivity(i);
                        return;
                    } else{
                        SharedPrefs.setString(context,"", tests.get(position).getCategoryId());
                        i = new Intent(context, GeneralAnalysis.class);
                        i.putExtra("test_id" , tests.get(position).getTestId());
                        i.putExtra("ttakenId", String.valueOf(tests.get(position).getTestTakenId()));
                        // Sectional analysis is requested only when the test has more than one
                        // section.
                        i.putExtra("show_sectional_analysis",(tests.get(position).getSectionCount() > 1));
                        i.putExtra("main_cat_name",tests.get(position).getCategoryName());
                        i.putExtra("",tests.get(position).getCategoryId());
                        i.putExtra("boolFlag", false);
                        i.putExtra("testattempted","");
                        String condition = "test_id = " + quote(tests.get(position).getTestId()) + " AND user_id = " + quote(SharedPrefs.getString(context, "user_id"));
                        database.countRows("test_json", condition);
                        i.putExtra("no_entry_in_database", true);
                        i.putExtra("test_name", tests.get(position).getTestName());
                        i.putExtra("date", tests.get(position).getStartDate());
                        i.putExtra("ttakenId", tests.get(position).getTestTakenId());
                        i.putExtra("isMock",tests.get(position).getIsMock());
                        i.putExtra("lang",tests.get(position).getLang());
                        i.putExtra("test_id","" + tests.get(position).getTestId());
                        if (listener != null) {
                            listener.onTestStarted();
                        }
                        if(SubCoursesAdapter.testsDialog!=null&&SubCoursesAdapter.testsDialog.isShowing())
                            SubCoursesAdapter.testsDialog.dismiss();

                    }
                }
                // Shared launch for the web view, "Take Test" and analysis branches; each of them
                // has set i by this point.
                context.startActivity(i);
            }
        });

        return convertView;
    }

    class TestRowHolder {

        TextView titleView;
        TextView infoView;
        Button actionButton;
    }

    public interface OnTestStartedListener {

        public void onTestStarted();
    }
}
