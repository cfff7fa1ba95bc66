/*
 * Runs one screen of a sectioned test shown in a WebView: it shows the test's instruction dialog,
 * builds per-section question status rows, stops running media and timers, and submits the
 * attempt. Answers, flags and graded states are parallel arrays indexed by a question's position
 * across the whole test, with "u" meaning unanswered. finishTest copies the typed answer for the
 * current question into answers and then opens showSubmitDialog. Its Yes button, or a direct call
 * to submitTest, stops all media and then either uploads zipped recordings or runs
 * calculateResult() in the WebView. canResume selects the live test views, and false selects the
 * graded review views; answerSubmitted turns submission into leaving the activity.
 */
package com.symeVex.android.lspPrep.testplatform;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.SectionAdapter;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.SectionFetchTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.FileZipper;
import com.symeVex.android.lspPrep.utils.SharedPrefs;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestPlatformFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SectionFetchTask.FetchListener {


    public String testId;
    RelativeLayout rootLayout;
    String audioUrl;
    public ClassroomDatabase database;
    /**
     * When 0, the instruction dialog shows the section-switch note; the value is also passed to
     * SectionAdapter.
     */
    public int allowSectionSwitch;
    boolean isRecording;
    public boolean isRecording2;
    /**
     * Static, so it is shared by every instance of this fragment; it is cancelled just before
     * recordings are uploaded.
     */
    public static CountDownTimer testTimer;

    MediaRecorder recorder;


    public WebView webView;

    public int currentQuestion2;

    public AlertDialog alertDialog;

    Context context;

    String userId;


    public int questionType;

    public TextView getSupportActionBar, timerText;
    public boolean autoAdvance;

    ImageView leftImage;
    AnimationDrawable animation;

    /**
     * answers holds one entry per question across the whole test, and "u" marks a question with no
     * answer.
     */
    public String[] answers, answerKeys;
    /**
     * answerStates drives the review icons: 0 is unattempted, 1 is check and 2 is wrong.
     */
    public int[] answerMarks, answerStates;
    public boolean[] markedFlags;
    protected int questionsPerSection;
    protected int sectionCount;
    protected int totalQuestions;
    protected boolean canResume, answerSubmitted;
   /**
    * Index into answers of the question on screen; finishTest writes the typed answer at this
    * slot.
    */
   public int answerCounter = 0;
    /**
     * Holds the instruction dialog, so a second call can dismiss the old one before building a new
     * one.
     */
    AlertDialog fontDialog;
    private MediaPlayer player;

    Iterator<String> keyIterator;

    public EditText answerInput, firstInput, denominatorInput;

    /**
     * beepCountdown is cancelled only while isRecording is set; countDownTimer is the one whose
     * text timerText shows.
     */
    CountDownTimer countDownTimer, beepCountdown;
    public String examCode;

    /**
     * These five counters are reset and recomputed by each buildSectionQuestions call, so they
     * describe only the last section built.
     */
    private int answeredCount;
    private int notAnsweredTotal;
    private int flaggedCount;
    private int answeredMarkReviewTotal;
    private int notVisitedCount;
    private boolean recordingStopped;


    /**
     * Builds and shows the instruction dialog from the test JSON. It also overwrites sectionCount
     * and totalQuestions. Any missing key or unparsable number is caught and printed, which skips
     * the remaining fields, but the dialog is still shown with whatever was filled in.
     */
    private void showInstructionDialog(JSONObject jsonObject) {

        if (fontDialog != null && fontDialog.isShowing()) {
            fontDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.instruction_dialog_layout, null);

        CustomTextviews dialogCancel = dialogLayout.findViewById(R.id.cross_icon);
        dialogCancel.setTypeface(CommonUtil.loadFont(getActivity(), CommonUtil.FontType.ICON_FONT));

        TextView nameTest = dialogLayout.findViewById(R.id.nametest);
        TextView timetotal = dialogLayout.findViewById(R.id.timetotal);
        CommonUtil.applyTypeface(getActivity(), nameTest, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(getActivity(), timetotal, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

        ListView listView = dialogLayout.findViewById(R.id.section_list);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.test_info_footer, null);
        footerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

        Button btnStart = footerView.findViewById(R.id.startbtn);
        TextView switchInfo = footerView.findViewById(R.id.tv_switchInst);

        // The switch note appears only when allowSectionSwitch is exactly 0; any other value hides
        // it.
        switchInfo.setVisibility(allowSectionSwitch == 0 ? View.VISIBLE : View.GONE);

        // The start button in the shared footer is hidden, so this dialog is information only and
        // is closed by the cross icon.
        btnStart.setVisibility(View.GONE);
        TextView markingScheme = footerView.findViewById(R.id.markingScheme1);

        // Passing false keeps the footer unselectable, so taps on the marking scheme do not act as
        // a list row.
        listView.addFooterView(footerView, null, false);
        JSONObject obj = new JSONObject();

        try {

            // From API 24 the two-argument Html.fromHtml is used with flags 0; older releases only
            // have the one-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                markingScheme.setText(Html.fromHtml(jsonObject.getString("instruction"), 0));
            } else {
                markingScheme.setText(Html.fromHtml(jsonObject.getString("instruction")));
            }
            String totalSections = jsonObject.getString("totalsections");
            sectionCount = Integer.parseInt(totalSections);

            String totalTime = jsonObject.getLong("total_time_in_sec") + "";
            String timeTest = CommonUtil.formatDurationMinutes(totalTime);

            String nameOfTest = jsonObject.getString("test_name");

            String totalQuestions = jsonObject.getString("totalquestions");

            this.totalQuestions = Integer.parseInt(totalQuestions);
            nameTest.setText(nameOfTest);
            timetotal.setText(timeTest);



            JSONArray sectionArray = jsonObject.getJSONArray("sections");
            ArrayList<TestInfo2> infoList = new ArrayList<>();

            for (int i = 0; i < sectionArray.length(); i++) {
                JSONObject sectionObj = sectionArray.getJSONObject(i);
                TestInfo2 section = new TestInfo2();
                // Section labels are numbered from 1, for example index 0 named "Reading" becomes
                // "Sec 1: Reading".
                section.setName("Sec " + (i + 1) + ": " + sectionObj.getString("name"));
                section.setQuestions(sectionObj.getString("questions"));
                section.setSectionMarks(sectionObj.getString("section_marks"));
                section.setNegativeMarking(sectionObj.getString("negative_marking"));
                section.setTime(CommonUtil.formatSecondsToTime(sectionObj.getString("time_sec") + ""));
                infoList.add(section);
            }

            SectionAdapter adapter = new SectionAdapter(getActivity(), infoList, allowSectionSwitch);
            listView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.setView(dialogLayout);

        fontDialog = builder.create();


        // The listener is attached after create() because it dismisses fontDialog, which must
        // already hold this dialog.
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontDialog.dismiss();
            }
        });

        fontDialog.show();

    }


    /**
     * Returns one QuestionItem per question of the section and recomputes the answered,
     * not-answered, flagged, answered-and-marked and not-visited counters. The arrays are sized
     * from questionsPerSection as it stands after loadSectionInfo runs. The offset from
     * countAnsweredBefore maps in-section index i to global index startIndex + i. For example, an
     * offset of 20 with 10 questions reads indices 20 to 29 and labels the rows "Question 21" to
     * "Question 30".
     */
    private ArrayList<QuestionItem> buildSectionQuestions(int sectionNum) {

        answeredMarkReviewTotal = 0;
        flaggedCount = 0;
        answeredCount = 0;
        notAnsweredTotal = 0;
        ArrayList<QuestionItem> namesList = new ArrayList<>();
        loadSectionInfo(sectionNum);

        String[] temp = new String[questionsPerSection];
        Integer[] val1 = new Integer[questionsPerSection];

        int tempNum = countAnsweredBefore(sectionNum);
        int startIndex = countAnsweredBefore(sectionNum);

        try {
            // Reads the ans_counter values stored for this test, user and section number
            // currentQuestion2. Each value is compared below with an in-section index i, so the
            // values are treated as zero-based positions within the section.
            val1 = database.queryIntColumn(false, "question_not_visited", "ans_counter",
                    "test_id = '" + testId + "' AND user_id = '" + userId + "' AND section_no = '" + currentQuestion2 + "'", "id");
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "values ", "not_visited_array" + val1.length);
            notVisitedCount = val1.length;
        } catch (Exception e) {
            // If the query fails, notVisitedCount is set to 1 and val1 stays as its initial array.
            notVisitedCount = 1;
        }
        try {
            // Build question list for current section
            for (int i = 0; i < questionsPerSection; i++) {
                QuestionItem item = new QuestionItem();

                // Live-test branch: each question lands in exactly one counter. For example, four
                // questions that are answered, answered and flagged, unanswered and flagged, and
                // unanswered and listed in val1 give answeredCount 1, answeredMarkReviewTotal 1,
                // flaggedCount 1 and notAnsweredTotal 1.
                if (canResume) {
                    if (answers[startIndex + i].equalsIgnoreCase("u")) {
                        item.setStatus("<img src=\"unattempted\">");

                    } else {
                        item.setStatus("<img src=\"attempted\">");
                        item.setIndex(1);
                        answeredCount += 1;
                    }

                    // A question is marked red only if its index appears in val1 and it is both
                    // unanswered and unflagged. An index listed twice in val1 counts twice in
                    // notAnsweredTotal.
                    for (int j = 0; j < val1.length; j++) {
                        if (i == val1[j]) {
                            if (answers[startIndex + i].equalsIgnoreCase("u") && !markedFlags[startIndex + i]) {
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "GetQuestionInfo ", "setSelectionBool " + recordingStopped);
                                item.setRed(1);
                                item.setSlot(i);
                                notAnsweredTotal += 1;
                            }
                        }
                    }
                    if (markedFlags[startIndex + i] && answers[startIndex + i].equalsIgnoreCase("u")) {
                        item.setAnswered(R.drawable.flag);
                        item.setMarked(1);
                        flaggedCount += 1;
                    } else {
                        item.setMarked(0);
                        item.setAnswered(0);
                    }
                    // An answered and flagged question was already added to answeredCount above;
                    // it is moved out of that count so it is counted once, under
                    // answeredMarkReviewTotal.
                    if (!answers[startIndex + i].equalsIgnoreCase("u") && markedFlags[startIndex + i]) {
                        answeredMarkReviewTotal += 1;
                        answeredCount -= 1;
                        item.setFlagged(1);
                    } else {
                        item.setFlagged(0);
                    }
                } else {
                    // Review branch: the icon comes from the graded state. A state other than 0, 1
                    // or 2 leaves the status unset, and the flag icon is shown regardless of
                    // whether there is an answer.
                    if (answerStates[startIndex + i] == 0) {
                        item.setStatus("<img src=\"unattempted\">");
                    } else if (answerStates[startIndex + i] == 1) {
                        item.setStatus("<img src=\"check\">");
                    } else if (answerStates[startIndex + i] == 2) {
                        item.setStatus("<img src=\"wrong\">");
                    }
                    if (markedFlags[startIndex + i]) {
                        item.setAnswered(R.drawable.flag);
                    } else {
                        item.setAnswered(0);
                    }
                }
                tempNum++;
                namesList.add(item);
                temp[i] = "Question " + tempNum;
                item.setLabel(temp[i]);
            }
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "no_answered ", "" + notAnsweredTotal + " totalQuestionsInSection" + questionsPerSection
                    + " not_visited_count " + notVisitedCount + " answered " + answeredCount);
        } catch (Exception e) {
            // Any exception ends the loop, and the caller gets only the items added before it.
            e.printStackTrace();
            Log.e("error ", "throwable ", e);
        }
        startIndex = countAnsweredBefore(sectionNum);

        return namesList;
    }

    /**
     * Stops the beep countdown, animation, timer, recorder and player in that order. Any exception
     * silently ends the remaining steps. The finally block still clears player, recorder and
     * countDownTimer, so a later call skips them; beepCountdown is not cleared.
     */
    public void stopAllMedia() {
        try {
            if (beepCountdown != null) {
                if (isRecording) {
                    beepCountdown.cancel();
                }
                if (animation != null) {
                    animation.stop();
                }
                if (leftImage != null) {
                    leftImage.setVisibility(View.GONE);
                }
                isRecording = false;
            }
            if (countDownTimer != null) {
                // timerText is used without a null check whenever countDownTimer is set.
                timerText.setVisibility(View.GONE);
                countDownTimer.cancel();

            }
            if (recorder != null) {
                recorder.stop();
            }
            if (player != null) {
                if(player.isPlaying()){
                    player.stop();
                }
                player.release();
            }
        } catch (Exception e) {
        }finally {
            player = null;
            recorder = null;
            countDownTimer = null;

        }
    }

    /**
     * Builds the confirm dialog, which is not cancelable. The message is chosen in priority order:
     * answerSubmitted gives the exit text, otherwise canResume picks the submit text or the review
     * text. The dialog is shown only when canResume is true.
     */
    public void showSubmitDialog(){
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TVFND", "finishInBetween");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);

        View dialogTitle = dialogView.findViewById(R.id.dialog_view_title);
        TextView textTitle = dialogTitle.findViewById(R.id.title);
        CustomTextviews crossIcon = dialogTitle.findViewById(R.id.cross_icon);
        TextView dialogMsg = dialogView.findViewById(R.id.dialog_message);
        Button btnYes = dialogView.findViewById(R.id.dialog_pos_btn);
        Button btnNo = dialogView.findViewById(R.id.dialog_neg_btn);

        dialogTitle.setVisibility(View.GONE);
        btnNo.setText("No");

        if (answerSubmitted) {
            String exitText = "Want to Exit?";
            dialogMsg.setText(exitText);
        } else if (!answerSubmitted && !canResume) {
            String reviewText = " Want to end reviewing the test analysis?";
            dialogMsg.setText(reviewText);
        } else if (canResume) {
            String submitText = "Would you like to submit the test?";
            dialogMsg.setText(submitText);
        }
        btnYes.setText("Yes");

        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Nothing happens without a connection except a snackbar; the test state is left
                // untouched, so the user can confirm again.
                if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
                    stopAllMedia();
                    CommonUtil.showLoadingOverlay(getActivity(), "Please wait...", false);
                    if (!answerSubmitted) {
                        // Only for one stored main_cat_id value, and only when isRecording2 is
                        // set, are the files in the pte_rec/<testId>_<userId> folder uploaded. All
                        // other cases go straight to result calculation in the WebView.
                        if (SharedPrefs.getString(getActivity(), "main_cat_id").equals("107197") && isRecording2) {
                            String zipFilePath = CommonUtil.getExternalFilesDirPath(getActivity()) + "pte_rec/" + testId + "_" + userId;
                            File dir = new File(zipFilePath);
                            File[] files = dir.listFiles();
                            if (files == null || files.length == 0) {
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The JavaScript call is posted to the WebView's queue so
                                        // it runs on the thread that owns the WebView.
                                        webView.loadUrl("javascript:calculateResult()");
                                    }
                                });
                            } else {
                                String[] filePaths = new String[files.length];
                                for (int i = 0; i < files.length; i++) {
                                    filePaths[i] = files[i].getPath();
                                }
                                // The zip is written next to the folder as <testId>_<userId>.zip,
                                // and that path is what RecordingUploadTask receives.
                                FileZipper fileZipper = new FileZipper(filePaths, CommonUtil.getExternalFilesDirPath(getActivity()) + "pte_rec/" + testId + "_" + userId + ".zip");
                                fileZipper.zipFiles();

                                testTimer.cancel();

                                new RecordingUploadTask(getActivity(), CommonUtil.getExternalFilesDirPath(getActivity()) + "pte_rec/" + testId + "_" + userId + ".zip", userId, testId, audioUrl).execute();
                            }
                        } else {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:calculateResult()");
                                }
                            });

                        }
                    }else {
                        // When the answer is already submitted, Yes simply closes the host
                        // activity.
                        getActivity().finish();
                    }
                    // answerSubmitted is reset after every confirmed path while connected,
                    // including the path that finishes the activity.
                    answerSubmitted = false;
                }else {
                    CommonUtil.showSnackbar(rootLayout,"No internet connection!");
                }

            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        if (canResume) {
            alertDialog.show();
        }
    }


    /**
     * Saves the on-screen typed answer before asking to submit, but only for question types 3 and
     * 10 and only while not yet submitted. Other types are not written here.
     */
    public void finishTest() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TVFND", "finishTest");
        if (!answerSubmitted) {
            if (questionType == 3) {
                String enteredAnswer = answerInput.getText().toString();

                // An empty text answer is stored as "u", so it is counted as unanswered rather
                // than as an empty answer.
                if (enteredAnswer.length() == 0) {
                    answers[answerCounter] = "u";
                } else {
                    answers[answerCounter] = enteredAnswer;
                }
            } else if (questionType == 10) {
                String numerator = firstInput.getText().toString().trim();
                String denominator = denominatorInput.getText().toString().trim();
                // The fraction is stored as numerator^denominator, for example 3 and 4 give "3^4".
                // Only when both parts are blank is it stored as "u", so a single blank part still
                // yields a value such as "3^".
                String fraction = numerator + "^" + denominator;
                if (numerator.length() == 0 && denominator.length() == 0) {
                    answers[answerCounter] = "u";
                } else {
                    answers[answerCounter] = fraction;
                }
            }

        }
         showSubmitDialog();
    }

    /**
     * Performs the same submission as the dialog's Yes button without asking, using the context
     * field instead of getActivity(). It checks connectivity again just before uploading, and
     * shows a no-retry snackbar if the connection has dropped after the zip was made.
     */
    public void submitTest(){
        if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
            stopAllMedia();
            CommonUtil.showLoadingOverlay(getActivity(), "Please wait...", false);
            if (!answerSubmitted) {
                if (SharedPrefs.getString(context, "main_cat_id").equals("107197") && isRecording2) {
                    String zipFilePath = CommonUtil.getExternalFilesDirPath(context) + "pte_rec/" + testId + "_" + userId;
                    File dir = new File(zipFilePath);
                    File[] files = dir.listFiles();
                    if (files == null || files.length == 0) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:calculateResult()");
                            }
                        });
                    } else {
                        String[] filePaths = new String[files.length];
                        for (int i = 0; i < files.length; i++) {
                            filePaths[i] = files[i].getPath();
                        }
                        FileZipper fileZipper = new FileZipper(filePaths, CommonUtil.getExternalFilesDirPath(context) + "pte_rec/" + testId + "_" + userId + ".zip");
                        fileZipper.zipFiles();

                        testTimer.cancel();

                        if (NetworkChecker.getInstance(context).isNetworkAvailable()){
                            new RecordingUploadTask(context, CommonUtil.getExternalFilesDirPath(context) + "pte_rec/" + testId + "_" + userId + ".zip", userId, testId, audioUrl).execute();
                        }else {
                            CommonUtil.showNoInternetSnackbarNoRetry(rootLayout);
                        }
                    }
                } else {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:calculateResult()");
                        }
                    });

                }
            }else {
                getActivity().finish();
            }
            answerSubmitted = false;
        }else {
            CommonUtil.showSnackbar(rootLayout,"No internet connection!");
        }

    }


    /**
     * Casts the host activity to AppCompatActivity, so a host of any other activity type throws
     * ClassCastException.
     */
    public ActionBar getToolbarActionBar(){
        return ((AppCompatActivity)getActivity()).getSupportActionBar();
    }

}
