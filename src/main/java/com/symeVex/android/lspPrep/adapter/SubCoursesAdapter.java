/*
 * Lists topics (Phases) as colored rows that show counts of videos, tests and notes, and on a tap
 * fetches that topic's items from the server and shows them in a dialog. A tap records the topic
 * title, checks the network, shows a loading overlay and posts get_topics_data with type 2, 1 or 3
 * for videos, tests or notes, passing this adapter as the ResponseListener. onResponse hides the
 * overlay, parses the JSON data array into the shared videos, tests or notes list, and builds the
 * matching dialog with currentTopicTitle as its header. The dialogs are kept in static fields, so
 * their cancel buttons and onTestStarted act on the one created last.
 */
package com.symeVex.android.lspPrep.adapter;

import android.app.AlertDialog;
import okhttp3.FormBody;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.Contact;
import com.symeVex.android.lspPrep.model.EventDetails;
import com.symeVex.android.lspPrep.model.Phases;
import com.symeVex.android.lspPrep.model.Range;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCoursesAdapter extends RecyclerView.Adapter<SubCoursesAdapter.TopicViewHolder>
        implements  View.OnClickListener, ResponseListener, TestListAdapter.OnTestStartedListener {

    /**
     * Held by reference from the constructor, and rows index into it directly by position.
     */
    List<Phases> topics;
    /**
     * Refilled in place by onResponse and handed to the dialog adapters, so each successful reply
     * replaces the items of the topic fetched before.
     */
    List<EventDetails> tests = new ArrayList<>();
    List<Contact> notes = new ArrayList<>();
    List<Range> videos = new ArrayList<>();

    Context context;

    /**
     * Static, so every instance shares them, and each show call overwrites its field with a new
     * dialog.
     */
    public static AlertDialog videosDialog;
    public static AlertDialog testsDialog;
    public static AlertDialog notesDialog;

    private View videosDialogView;
    private View testsDialogView;
    private View notesDialogView;

    PostRequestTask videosTask;
    PostRequestTask testsTask;
    PostRequestTask notesTask;

    /**
     * Scratch fields that hold the item parsed last in onResponse. Each loop pass creates a new
     * object before adding it to its list.
     */
    Range video;
    EventDetails test;
    Contact note;

    /**
     * Set by a count click before the request is sent and read when the reply builds the dialog.
     * If another topic is tapped before the reply arrives, the dialog shows the later topic's
     * name.
     */
    String currentTopicTitle;

    /**
     * Resolved once in the constructor. The array holds six colors, which must match the modulus 6
     * used in onBindViewHolder.
     */
    int[] rowColors;

    public SubCoursesAdapter(Context context, List<Phases> topics){
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "SubCoursesAdapter", "inside SubCoursesAdapter");
        this.topics = new ArrayList<>();
        this.topics = topics;

        this.context = context;

        rowColors = new int[]{ContextCompat.getColor(context, R.color.red), ContextCompat.getColor(context, R.color.yellow),
                ContextCompat.getColor(context, R.color.green), ContextCompat.getColor(context, R.color.purple),
                ContextCompat.getColor(context, R.color.blue), ContextCompat.getColor(context, R.color.dark_gray)};
    }

    /**
     * Builds a new dialog from the current notes list on each call. With setCancelable(false) and
     * no cancel on outside touch, only the cancel icon closes it.
     */
    private void showNotesDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        notesDialogView = LayoutInflater.from(context).inflate(R.layout.notes_list_dialog, null);

        TextView titleView = (TextView) notesDialogView.findViewById(R.id.notes_dialog_title);
        titleView.setText(currentTopicTitle);

        ListView notesList = (ListView) notesDialogView.findViewById(R.id.notes_list);

        ImageView cancelView = (ImageView) notesDialogView.findViewById(R.id.notes_dialog_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refers to the static field, which holds this dialog unless another notes dialog
                // was created after it.
                notesDialog.dismiss();
            }
        });

        // NotesAdapter gets the shared notes list itself, so it shows whatever onResponse put
        // there just before this call.
        NotesAdapter adapter = new NotesAdapter(context, notes);

        notesList.setAdapter(adapter);

        builder.setView(notesDialogView);

        builder.setCancelable(false);

        notesDialog = builder.create();

        notesDialog.setCanceledOnTouchOutside(false);

        notesDialog.show();
    }

    /**
     * position is the bind-time index captured by the row's click listener, and that topic's id
     * selects the notes. With no network only a toast appears, and no overlay or request is made.
     */
    private void loadNotes(int position){
        if(NetworkChecker.getInstance(context).isNetworkAvailable()) {
            FormBody.Builder notesParams = new FormBody.Builder();

            notesParams.add("action", "get_topics_data");
            notesParams.add("topicid", topics.get(position).getTopicId());
            notesParams.add("user_id", SharedPrefs.getString(context, "user_id"));
            // Type 3 marks this as the notes request. Tests use 1 and videos use 2, all sent to
            // the same endpoint.
            notesParams.add("type", "3");

            // GET_NOTES is passed back in onResponse and picks the notes branch there.
            notesTask = new PostRequestTask(context,
                    CommonUtil.getDomain2Url(context)+"/app/classroom_b2b_services/mob_services_11.php",
                    notesParams, CommonUtil.RequestType.GET_NOTES, SubCoursesAdapter.this);

            // The overlay is shown before execute, so it is already up when onResponse hides
            // it.
            CommonUtil.showLoadingOverlay(context, "Loading Notes...", false);

            notesTask.execute();
        }
        else{
            CommonUtil.showToast(context, context.getString(R.string.error_connectivity_details));
        }
    }

    /**
     * Unlike the notes and videos dialogs, this one is cancelable, so the back key can close it,
     * and onTestStarted can also dismiss it.
     */
    private void showTestsDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        testsDialogView = LayoutInflater.from(context).inflate(R.layout.test_list_dialog, null);

        TextView titleView = (TextView) testsDialogView.findViewById(R.id.test_dialog_title);
        titleView.setText(currentTopicTitle);

        ListView testsList = (ListView) testsDialogView.findViewById(R.id.test_list);

        ImageView cancelView = (ImageView) testsDialogView.findViewById(R.id.tests_dialog_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testsDialog.dismiss();
            }
        });

        TestListAdapter adapter = new TestListAdapter(context, tests);

        // Registers this adapter so that starting a test from the list calls onTestStarted, which
        // closes this dialog.
        adapter.setOnTestStartedListener(this);

        testsList.setAdapter(adapter);

        builder.setView(testsDialogView);

        builder.setCancelable(true);

        testsDialog = builder.create();

        testsDialog.show();
    }

    /**
     * Same flow as loadNotes, using type 1 and GET_TESTS, and the reply opens the tests dialog.
     */
    private void loadTests(int position){
        if(NetworkChecker.getInstance(context).isNetworkAvailable()) {
            FormBody.Builder testsParams = new FormBody.Builder();

            testsParams.add("action", "get_topics_data");
            testsParams.add("topicid", topics.get(position).getTopicId());
            testsParams.add("type", "1");
            testsParams.add("user_id", SharedPrefs.getString(context, "user_id"));

            testsTask = new PostRequestTask(context,
                    CommonUtil.getDomain2Url(context)+"/app/classroom_b2b_services/mob_services_11.php",
                    testsParams, CommonUtil.RequestType.GET_TESTS, SubCoursesAdapter.this);

            CommonUtil.showLoadingOverlay(context, "Loading Tests...", false);

            testsTask.execute();
        }
        else{
            CommonUtil.showToast(context, context.getString(R.string.error_connectivity_details));
        }
    }

    /**
     * Built the same way as showNotesDialog but with the videos list and VideoListAdapter, and
     * likewise closed only by its cancel icon.
     */
    private void showVideosDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        videosDialogView = LayoutInflater.from(context).inflate(R.layout.video_dialog, null);

        TextView titleView = (TextView) videosDialogView.findViewById(R.id.video_dialog_title);
        titleView.setText(currentTopicTitle);

        ListView videosList = (ListView) videosDialogView.findViewById(R.id.video_list);

        ImageView cancelView = (ImageView) videosDialogView.findViewById(R.id.videos_dialog_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videosDialog.dismiss();
            }
        });

        VideoListAdapter adapter = new VideoListAdapter(context, videos);

        videosList.setAdapter(adapter);

        builder.setView(videosDialogView);

        builder.setCancelable(false);

        videosDialog = builder.create();

        videosDialog.setCanceledOnTouchOutside(false);

        videosDialog.show();
    }

    /**
     * Same flow as loadNotes, using type 2 and GET_VIDEOS.
     */
    private void loadVideos(int position){
        if(NetworkChecker.getInstance(context).isNetworkAvailable()) {
            FormBody.Builder videosParams = new FormBody.Builder();

            videosParams.add("action", "get_topics_data");
            videosParams.add("topicid", topics.get(position).getTopicId());
            videosParams.add("user_id", SharedPrefs.getString(context, "user_id"));
            videosParams.add("type", "2");

            videosTask = new PostRequestTask(context,
                    CommonUtil.getDomain2Url(context)+"/app/classroom_b2b_services/mob_services_11.php",
                    videosParams, CommonUtil.RequestType.GET_VIDEOS, SubCoursesAdapter.this);

            CommonUtil.showLoadingOverlay(context, "Loading Videos...", false);

            videosTask.execute();
        }
        else{
            CommonUtil.showToast(context, context.getString(R.string.error_connectivity_details));
        }
    }

    /**
     * Reached through the listener set in showTestsDialog. The null and isShowing checks stop it
     * from acting before any tests dialog exists or after one was closed.
     */
    @Override
    public void onTestStarted() {
        if(testsDialog != null && testsDialog.isShowing()){
            testsDialog.dismiss();
        }
    }

    /**
     * Click listeners are attached during binding rather than here, because they depend on the
     * row's counts and position.
     */
    public class TopicViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, videosCountView, testsCountView, notesCountView;
        View sideView, blankView1, blankView2;

        public TopicViewHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(R.id.topic_name);
            videosCountView = (TextView) v.findViewById(R.id.videos_count);
            notesCountView = (TextView) v.findViewById(R.id.notes_count);
            testsCountView = (TextView) v.findViewById(R.id.tests_count);

            blankView1 = (View) v.findViewById(R.id.blank_view1);
            blankView2 = (View) v.findViewById(R.id.blank_view2);

            sideView = (View) v.findViewById(R.id.side_view);
        }
    }

    /**
     * Counts arrive as strings, and a count counts as empty only when it equals "0". For each
     * non-empty count the label is shown with a click listener that loads that kind of item. A
     * label hidden for a zero count keeps any listener from an earlier row, but while it is GONE
     * it cannot be clicked.
     */
    @Override
    public void onBindViewHolder(TopicViewHolder holder, final int position) {
        holder.titleView.setText(topics.get(position).getTopicName());

        // Cycles through the six colors by position: row 7 gives 7 % 6 = 1, which is the second
        // color.
        holder.sideView.setBackgroundColor(rowColors[position%6]);

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "SubCoursesAdapter", "Name="+topics.get(position).getTopicName()+
                " V="+topics.get(position).getVideoCount()+" N="+topics.get(position).getNoteCount()+" T="+topics.get(position).getTestCount());

        holder.blankView1.setVisibility(View.GONE);
        if(topics.get(position).getVideoCount().equalsIgnoreCase("0")){
            holder.videosCountView.setVisibility(View.GONE);
            // blankView1 is set VISIBLE here and by the other two zero branches. It is set back
            // to GONE above, so a recycled holder does not keep the visibility it had for an
            // earlier row.
            holder.blankView1.setVisibility(View.VISIBLE);
        }
        else{
            holder.videosCountView.setVisibility(View.VISIBLE);
            holder.videosCountView.setText(" Videos ("+topics.get(position).getVideoCount()+")");

            // The listener captures the final position, so on a click it looks up the topic by the
            // index the row had when it was bound.
            holder.videosCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentTopicTitle = topics.get(position).getTopicName();
                    loadVideos(position);
                }
            });
        }

        if(topics.get(position).getTestCount().equalsIgnoreCase("0")){
            holder.testsCountView.setVisibility(View.GONE);
            holder.blankView1.setVisibility(View.VISIBLE);
        }
        else{
            holder.testsCountView.setVisibility(View.VISIBLE);
            holder.testsCountView.setText(" Tests ("+topics.get(position).getTestCount()+")");

            holder.testsCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentTopicTitle = topics.get(position).getTopicName();
                    loadTests(position);
                }
            });
        }

        if(topics.get(position).getNoteCount().equalsIgnoreCase("0")){
            holder.notesCountView.setVisibility(View.GONE);
            holder.blankView1.setVisibility(View.VISIBLE);
        }
        else{
            holder.notesCountView.setVisibility(View.VISIBLE);
            holder.notesCountView.setText(" Notes ("+topics.get(position).getNoteCount()+")");

            holder.notesCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentTopicTitle = topics.get(position).getTopicName();
                    loadNotes(position);
                }
            });
        }

        // blankView2 shows when at least two of the three counts are "0". For V=0, T=3, N=0 the
        // third pair matches and it becomes visible. For V=0, T=3, N=5 no pair matches and it
        // stays GONE.
        if((topics.get(position).getVideoCount().equalsIgnoreCase("0") && topics.get(position).getTestCount().equalsIgnoreCase("0")) ||
                (topics.get(position).getTestCount().equalsIgnoreCase("0") && topics.get(position).getNoteCount().equalsIgnoreCase("0")) ||
                (topics.get(position).getNoteCount().equalsIgnoreCase("0") && topics.get(position).getVideoCount().equalsIgnoreCase("0"))){
            holder.blankView2.setVisibility(View.VISIBLE);
        }
        else{
            holder.blankView2.setVisibility(View.GONE);
        }

        // Visibilities print as View constants, for example 0 for VISIBLE and 8 for GONE.
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "SubCoursesAdapter", "Visibility Name="+topics.get(position).getTopicName()+
                " V="+holder.videosCountView.getVisibility()+" N="+holder.notesCountView.getVisibility()+" T="+holder.testsCountView.getVisibility()+
                " b1="+holder.blankView1.getVisibility()+" b2="+holder.blankView2.getVisibility());
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.topics_row, parent, false);

        return new TopicViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    /**
     * Dispatches on the RequestType handed to PostRequestTask. Each branch hides the overlay,
     * shows an error alert for an empty body, and otherwise parses the JSON.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean isChunk) {
        switch (requestType){
            case GET_VIDEOS:
                // The empty-response branch for videos hides the loading overlay, like the
                // tests and notes branches.
                if (response.toString().isEmpty()) {
                    CommonUtil.hideLoadingDialog();
                    CommonUtil.showAlertDialog(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtil.alertDialog.dismiss();
                        }
                    }, 1);
                } else {
                    CommonUtil.hideLoadingDialog();

                    try {
                        JSONObject obj = new JSONObject(response);

                        // getInt throws JSONException when success is missing or not a number, and
                        // that exception goes to the crash report below.
                        int success = obj.getInt("success");

                        // When success is 0, no dialog opens and videos keeps its earlier
                        // contents.
                        if (success == 0) {

                        } else {
                            // Clearing before parsing keeps items from an earlier topic out of the
                            // new dialog.
                            videos.clear();

                            JSONArray videosArray = obj.getJSONArray("data");

                            // An exception partway through leaves videos holding only the items
                            // read so far, and the dialog is not shown.
                            for(int i=0; i<videosArray.length(); i++){
                                JSONObject videoObj = videosArray.getJSONObject(i);

                                video = new Range();

                                video.setVideoLink(videoObj.getString("video_link"));
                                video.setVideoName(videoObj.getString("video_name"));

                                videos.add(video);
                            }

                            showVideosDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // Malformed JSON is reported with the request type and the raw response,
                        // and no dialog or alert is shown to the user.
                        CommonUtil.sendCrashReportSimple(context, requestType, response, e);
                    } catch (Exception e) {
                        // Any other exception is only printed, without a crash report.
                        e.printStackTrace();
                    }
                }
                break;

            case GET_TESTS:
                CommonUtil.hideLoadingDialog();

                if (response.toString().isEmpty()) {
                    CommonUtil.showAlertDialog(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtil.alertDialog.dismiss();
                        }
                    }, 1);
                } else {
                    CommonUtil.hideLoadingDialog();

                    try {
                        JSONObject obj = new JSONObject(response);

                        int success = obj.getInt("success");

                        if (success == 0) {

                        } else {
                            tests.clear();

                            JSONArray testsArray = obj.getJSONArray("data");

                            for(int i=0; i<testsArray.length(); i++){
                                // toTest reads each row, and a missing required key throws
                                // JSONException, which ends the loop.
                                test = toTest(testsArray.getJSONObject(i));
                                tests.add(test);
                            }

                            showTestsDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        CommonUtil.sendCrashReportSimple(context, requestType, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case GET_NOTES:
                CommonUtil.hideLoadingDialog();

                if (response.toString().isEmpty()) {
                    CommonUtil.showAlertDialog(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtil.alertDialog.dismiss();
                        }
                    }, 1);
                } else {
                    try {
                        JSONObject obj = new JSONObject(response);

                        int success = obj.getInt("success");

                        if (success == 0) {

                        } else {
                            notes.clear();

                            JSONArray notesArray = obj.getJSONArray("data");

                            for(int i=0; i<notesArray.length(); i++){
                                JSONObject notesObj = notesArray.getJSONObject(i);

                                note = new Contact();

                                note.setFileLink(notesObj.getString("file_link"));
                                note.setFileName(notesObj.getString("file_name"));
                                note.setId(notesObj.getString("id"));

                                notes.add(note);
                            }

                            showNotesDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        CommonUtil.sendCrashReportSimple(context, requestType, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * One test row of a get_topics_data (type 1) or assigned-tests reply.
     */
    public static EventDetails toTest(JSONObject testObj) throws JSONException {
        // Keep these setters in step with TestListAdapter.
        EventDetails test = new EventDetails();

        // getString throws JSONException when any of these seven keys is absent, so every row must
        // carry them. The keys below are optional and are read only when has() finds them.
        test.setTestId(testObj.getString("test_id"));
        test.setTestName(testObj.getString("test_name"));
        test.setQuestionCount(testObj.getString("total_ques"));
        test.setTimeSeconds(testObj.getString("time"));
        test.setMarks(testObj.getString("marks"));
        test.setTestTakenId(testObj.getString("ttakenid"));
        test.setCategoryId(testObj.getString("cat_id"));

        // An optional key read with getInt still throws if it is present with a value that is not
        // a number.
        if(testObj.has("lang")) {
            test.setLang(testObj.getInt("lang"));
        }

        if(testObj.has("handle")){
            test.setHandle(testObj.getInt("handle"));
        }

        if(testObj.has("analysis_link")){
            test.setAnalysisLink(testObj.getString("analysis_link"));
        }

        if(testObj.has("is_header")){
            test.setIsHeader(testObj.getInt("is_header"));
        }

        if(testObj.has("isMock")){
            test.setIsMock(testObj.getInt("isMock"));
        }

        if(testObj.has("attempted")){
            test.setAttempted(testObj.getInt("attempted"));
        }

        if(testObj.has("cat_name")){
            test.setCategoryName(testObj.getString("cat_name"));
        }

        if(testObj.has("section_count")){
            test.setSectionCount(testObj.getInt("section_count"));
        }

        if(testObj.has("start_date")){
            test.setStartDate(testObj.getString("start_date"));
        }
        // Optional keys that are absent leave those fields as new EventDetails() set them.
        return test;
    }

    @Override
    public void onClick(View view) {
        // Dialog buttons use their own listeners; nothing is handled here
        view.getId();
    }
}
