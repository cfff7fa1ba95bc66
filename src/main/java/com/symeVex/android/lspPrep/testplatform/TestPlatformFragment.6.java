/*
 * Runs the question palette, the per-question timer, saving of answers and the end-of-time
 * handling for a test whose questions are shown in a WebView. Java holds the navigation counters
 * (section, index within the section, and index across the whole test), pushes them into the page
 * through javascript: URLs and saves them to the local resume_question table. Answers, marks and
 * flags sit in arrays indexed by the test-wide counter, and saveAnswers copies them into
 * resume_test rows. onResume registers the broadcast receiver and onPause removes it.
 * onTimerFinish either moves on to the next timed section or has the page score and submit the
 * test.
 */
package com.symeVex.android.lspPrep.testplatform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.TCYClassrooms;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.network.FetchTask.FetchListener;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestPlatformFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, FetchListener {

    // ── Timer State ─────────────────────────────────────────────────────────────

    public static Long timeLeft;

    public int[] answerStates;

    /**
     * Written to the time column of each resume_test row when saveAnswers first inserts rows for
     * every question.
     */
    public int[] answerMarks;

    /**
     * Answers indexed by the test-wide question counter; saveAnswers reads the entry at
     * answerCounter when it updates a single row.
     */
    public String[] answers;

    protected double[] questionWeights;

    protected double[] questionScores;

    public EditText answerInput;

    public Chronometer chronometer;

    CountDownTimer countDownTimer;

    /**
     * Together with testId and userId, picks the one resume_test row that saveAnswers updates.
     */
    protected long questionId;

    RelativeLayout rootLayout;

    public String language;

    // ── database ───────────────────────────────────────────────────────────

    public ClassroomDatabase database;

    /**
     * The main section selector; the palette keeps it in step whenever the user picks another
     * section there.
     */
    public Spinner sectionSpinner;

    // ── Dialogs & Alerts ────────────────────────────────────────────────────────

    public AlertDialog alertDialog;

    public GridView questionGrid;

    /**
     * Dismissed, if showing, before the test is submitted when time runs out.
     */
    public AlertDialog errorDialog;

    // ── Web View (Bridge to HTML quiz) ──────────────────────────────────────────

    public WebView webView;

    public WebView backupWebView;

    /**
     * Holds the palette dialog built by openSectionPalette; a new one replaces it on every call.
     */
    public Dialog loadingDialog;

    public int historyIndex;

    JSONArray questionsArray;

    public String testId;

    /**
     * Zero means sections are locked. The palette spinner then refuses touches, and onTimerFinish
     * steps through sections one at a time instead of submitting at once.
     */
    public int allowSectionSwitch;

    protected int sectionCount;

    protected int totalQuestions;

    /**
     * 0-based section index used in question-view / navigation logic
     */
    public int currentQuestion2;

    /**
     * Fallback question count for a section. countAnsweredBefore subtracts it after each
     * loadSectionQuestionCount call, so its value depends on the last section loaded.
     */
    protected int questionsPerSection;

    String userId;

    /**
     * One review flag per question, saved as is_marked 1 or 0.
     */
    public boolean[] markedFlags;

    /**
     * Section descriptors; openSectionPalette reads each entry's "questions" field as that
     * section's question count.
     */
    protected JSONArray sectionsArray;

    public int successAnswerLog;

    String[] questionIds;

    /**
     * Hidden each time the palette opens.
     */
    View dialogView;

    public Button nextButton;

    public Button nextButton2;

    Context context;

    /**
     * Seconds spent on the current question; reset to 0 only after saveAnswers updates an existing
     * row.
     */
    int currentQuestionSeconds = 0;

    // ── Counter / Index State ───────────────────────────────────────────────────

    /**
     * Global 0-based question counter across the whole test
     */
    public int answerCounter = 0;

    /**
     * 0-based question index within the current section
     */
    public int inSectionCounter;

    public int currentQuestion;

    /**
     * Increments once per palette opening.
     */
    int navigationCount;

    /**
     * saveAnswers writes nothing unless both this flag and autoAdvance2 are true.
     */
    protected boolean canResume;

    protected boolean autoAdvance2;

    ArrayList<String> sectionNames;

    /**
     * 0-based section index currently shown to the user
     */
    public int currentSection;

    private int answeredCount;
    private int notAnsweredTotal;
    private int flaggedCount;
    private int answeredMarkReviewTotal;
    /**
     * Reset to 0 at the start of every palette opening; the not-visited badge shows
     * questionsPerSection minus this value.
     */
    private int notVisitedCount;

    private boolean recordingStopped;

    public boolean autoAdvance;

    public boolean flagged;

    // ── Listeners / Receivers ───────────────────────────────────────────────────

    BroadcastReceiver resultReceiver;

    /**
     * Builds and shows a dialog that lists the questions of one section as a grid, with status
     * counts, a section spinner and a close icon. sectionIndex is 0-based and becomes
     * currentQuestion2. Tapping a question jumps the page to it and saves the position for resume.
     * Picking another section in the spinner switches section and closes the dialog.
     */
    public void openSectionPalette(int sectionIndex) {

        // Log for debugging
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "questionTrack test fragment", "inner side ");
        dismissProgressDialog(); // Dismiss any existing loading dialog

        // Reset counters and update navigation state
        notVisitedCount = 0;
        navigationCount = navigationCount + 1;
        dialogView.setVisibility(View.GONE);
        currentQuestion2 = sectionIndex;

        int questionNumber = 0;

        // Test-wide number of questions before this section, e.g. 40 when the first two sections
        // hold 20 each.
        questionNumber = countAnsweredBefore(sectionIndex);

        int questionsInSection = 0;
        try {
            JSONObject sectionObject = sectionsArray.getJSONObject(sectionIndex);
            // Sections inside sectionCount take their size from the JSON entry; any other index
            // falls back to questionsPerSection. A parse failure leaves the section empty, so the
            // grid loop makes no numbers.
            if (currentQuestion2 < sectionCount) {
                questionsInSection = sectionObject.getInt("questions");
            } else {
                questionsInSection = questionsPerSection;
            }
        } catch (Exception e) {
            Log.e("questionTrack Exception", " = " + e.toString());
            questionsInSection = 0;
        }

        int[] questionIndices = new int[questionsInSection];

        // Number the questions of this section in test-wide order
        for (int i = 0; i < questionsInSection; i++) {
            // With 40 questions before and 15 in the section, the numbers run from 41 to 55.
            questionNumber = questionNumber + 1;
            questionIndices[i] = questionNumber;
        }
        loadingDialog = new Dialog(context, R.style.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.list_dialog_view_design, null);
        TextView Txt_RoundAnsText = (TextView) dialogLayout.findViewById(R.id.round_answer_text);
        TextView Txt_NotRoundAnsText = (TextView) dialogLayout.findViewById(R.id.round_not_answer_text);
        TextView Txt_RoundNotVisitedText = (TextView) dialogLayout.findViewById(R.id.round_not_visited_text);
        TextView Txt_RoundMarkReviewText = (TextView) dialogLayout.findViewById(R.id.round_mark_review_text);
        TextView Txt_RoundAnsMarkReviewText = (TextView) dialogLayout.findViewById(R.id.round_answer_mark_review_text);

        TextView name = (TextView) dialogLayout.findViewById(R.id.section_name_text);
        CustomTextviews close2 = (CustomTextviews) dialogLayout.findViewById(R.id.cross_icon);
        Typeface iconfont2 = CommonUtil.loadFont(getActivity(), CommonUtil.FontType.ICON_FONT);
        close2.setTypeface(iconfont2);

        TextView chooseQuestionHeading_TextView = (TextView) dialogLayout.findViewById(R.id.choose_question_text);
        TextView answered_TextView = (TextView) dialogLayout.findViewById(R.id.answer_text);
        TextView Txt_NotAnsweredText = (TextView) dialogLayout.findViewById(R.id.not_answer_text);
        TextView Txt_NotVisitedText = (TextView) dialogLayout.findViewById(R.id.not_visited_text);
        TextView Txt_MarkReviewText = (TextView) dialogLayout.findViewById(R.id.mark_review_text);
        TextView Txt_AnsMarkReviewText = (TextView) dialogLayout.findViewById(R.id.mark_ans_review_text);

        Spinner sectionSpinner2 = (Spinner) dialogLayout.findViewById(R.id.section_spinner_palette);

        try {
            if (sectionNames == null) sectionNames = new ArrayList<>();
            // Uses the application instance when the fragment has no activity, so the adapter
            // still has a context after detaching.
            ContextWrapper paletteContext = (getActivity() == null) ? TCYClassrooms.getInstance() : getActivity();
            ArrayAdapter<String> paletteSectionAdapter = new ArrayAdapter<String>(paletteContext, R.layout.spinner_row, sectionNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    // The dropdown rows use black text, while the closed spinner uses white text
                    // in getView below.
                    tv.setTextColor(ContextCompat.getColor(getActivity() == null ? TCYClassrooms.getInstance() : getActivity(), R.color.black));
                    return view;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setTextColor(ContextCompat.getColor(getActivity() == null ? TCYClassrooms.getInstance() : getActivity(), R.color.white));
                    return view;
                }
            };
            if (allowSectionSwitch == 0) {
                // In locked mode, ACTION_DOWN is consumed and answered with an alert, so the
                // dropdown never opens and the user cannot leave the current section early.
                sectionSpinner2.setClickable(false);
                sectionSpinner2.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onTouch1", "click");
                            CommonUtil.showAlertDialog(getActivity(), "",
                                    "In line with the actual exam pattern, you cannot switch to next section until current section time is over.",
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {

                                            CommonUtil.dismissAlertDialog();

                                        }
                                    }, 1);
                        }
                        return true; // consume the event, preventing the dropdown from opening
                    }
                });
            }

            sectionSpinner2.setAdapter(paletteSectionAdapter);
            // The selection is set before the listener is attached. If the spinner still reports
            // this position, the sectionIndex check below ignores it, so only a real change
            // switches section.
            sectionSpinner2.setSelection(sectionIndex); // open the section currently being viewed
            sectionSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (sectionIndex != position) {
                        autoAdvance = false;
                        // The page moves first; then currentSection and the main spinner are
                        // brought into line, and the palette closes.
                        moveSectionQuestion(position);
                        currentSection = position;
                        sectionSpinner.setSelection(position);
                        loadingDialog.dismiss();
                        recordingStopped = true;
                        // The posted runnable is empty, so the one-second delay changes nothing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            try {
                // Any failure while setting up the spinner shows an error, and closing that error
                // finishes the host activity.
                CommonUtil.showAlertDialog(context, "", "Something went wrong. Please try later", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CommonUtil.dismissAlertDialog();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }, 1);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        questionGrid = (GridView) dialogLayout.findViewById(R.id.dialog_list);
        // The counts shown below are read after this call, so they hold whatever the call leaves
        // in the count fields.
        ArrayList<QuestionItem> gridItemsData = buildSectionQuestions(currentQuestion2);
        final QuestionAdapter questionAdapter = new QuestionAdapter(this.context, gridItemsData);

        questionGrid.setAdapter(questionAdapter);


        Txt_RoundAnsText.setText("" + answeredCount);
        Txt_NotRoundAnsText.setText("" + notAnsweredTotal);
        // notVisitedCount starts at 0 on every opening, so the badge shows the full
        // questionsPerSection unless buildSectionQuestions changes the field.
        Txt_RoundNotVisitedText.setText("" + (questionsPerSection - notVisitedCount));
        Txt_RoundMarkReviewText.setText("" + flaggedCount);
        Txt_RoundAnsMarkReviewText.setText("" + answeredMarkReviewTotal);

        CommonUtil.applyTypeface(context, Txt_RoundAnsText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.BEBAS, Typeface.BOLD);
        CommonUtil.applyTypeface(context, Txt_NotRoundAnsText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.BEBAS, Typeface.BOLD);
        CommonUtil.applyTypeface(context, Txt_RoundNotVisitedText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.BEBAS, Typeface.BOLD);
        CommonUtil.applyTypeface(context, Txt_RoundMarkReviewText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.BEBAS, Typeface.BOLD);
        CommonUtil.applyTypeface(context, Txt_RoundAnsMarkReviewText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.BEBAS, Typeface.BOLD);

        CommonUtil.applyTypeface(context, answered_TextView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(context, Txt_NotAnsweredText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(context, Txt_NotVisitedText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(context, Txt_MarkReviewText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(context, Txt_AnsMarkReviewText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        CommonUtil.applyTypeface(context, name, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.applyTypeface(context, chooseQuestionHeading_TextView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        // Set click listener:
        // - Updates counters and question index when a palette question is tapped
        // - Persists navigation state to the local database
        questionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the index within the section, so it becomes inSectionCounter and
                // historyIndex directly.
                int truePost = position;

                currentQuestion2 = sectionIndex;
                // The page calls run in a set order: first the section, then the test-wide and
                // in-section counters, and last questionView, which shows the question with both
                // indices.
                webView.loadUrl("javascript:updateSectionCounter(" + currentQuestion2 + ")");
                webView.loadUrl("javascript:questionInSection(" + currentQuestion2 + ")");
                inSectionCounter = truePost;

                historyIndex = 0;
                historyIndex = truePost;

                // Recalculate global answer counter for the selected question
                int questionOffset = 0;
                // Test-wide index = questions before the section + position; with 40 before and
                // position 3, answerCounter becomes 43.
                questionOffset = countAnsweredBefore(currentQuestion2);
                questionOffset = questionOffset + inSectionCounter;
                answerCounter = questionOffset;
                webView.loadUrl("javascript:updateAnsCounter(" + answerCounter + ")");
                nextButton2.setEnabled(true);
                webView.loadUrl("javascript:updateInSectionCounter(" + inSectionCounter + ")");
                webView.loadUrl("javascript:questionView(" + currentQuestion2 + "," + inSectionCounter + ")");
                ContentValues resumeValues = new ContentValues();
                resumeValues.put("ans_counter", answerCounter);
                resumeValues.put("section_counter", currentQuestion2);
                resumeValues.put("insection_counter", inSectionCounter);
                // Overwrites this user's resume_question row for this test, so reopening the test
                // returns to the tapped question. If no row matches, nothing is written.
                database.updateRows("resume_question", resumeValues, "user_id= '" + userId + "' AND test_id= '" + testId + "'", null);
                loadingDialog.dismiss();
            }
        });

        loadingDialog.setContentView(dialogLayout);
        close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        // Shows the dialog only when it is not already visible.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Starts the answer timer one second later, then closes the answer after 20 minutes. data is
     * parsed first, so malformed JSON skips both the delayed start and the tick listener.
     */
    public void startTimer(String data) {
        try {
            JSONObject json = new JSONObject(data);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answerInput.setEnabled(true);
                            answerInput.setFocusable(true);
                            answerInput.setFocusableInTouchMode(true);
                            chronometer.setVisibility(View.VISIBLE);
                            // The base is set to the current elapsed-realtime, so the displayed
                            // time and the limit below both count from when input is enabled.
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            chronometer.start();
                        }
                    });
                }
            }, 1000);

            // Close the answer and move on after 20 minutes
            chronometer.setOnChronometerTickListener(chronometer -> {
                // 20 × 60000 ms = 1,200,000 ms. Once that much time has passed since the base,
                // input is disabled, the chronometer stops and hides, and a click on nextButton
                // moves to the next question.
                if (SystemClock.elapsedRealtime() - chronometer.getBase() >= 20 * 60000) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answerInput.setEnabled(false);
                            chronometer.stop();
                            chronometer.setVisibility(View.GONE);
                            nextButton.performClick();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves answer state for resume. If a row for the current question exists, only that row is
     * updated with the entry at answerCounter; counter is not read. Otherwise one row is inserted
     * for every question. The arrays need at least totalQuestions entries, and any exception is
     * printed and ignored.
     */
    public void saveAnswers(int counter) {
        try {
            if (!autoAdvance2) return;
            if (!canResume) {
                return;
            }
            ContentValues cv = new ContentValues();
            int count = database.countRows("resume_test", "test_id like '" + testId + "' and question_id = '" + questionId + "' AND user_id = '" + userId + "'");
            if (count > 0) {
                ContentValues updateValues = new ContentValues();
                updateValues.put("answer_given", answers[answerCounter]);
                updateValues.put("time", currentQuestionSeconds);
                updateValues.put("time_left", "" + timeLeft);
                updateValues.put("language", language);
                updateValues.put("is_marked", markedFlags[answerCounter] ? 1 : 0);
                database.updateRows("resume_test", updateValues, "test_id like '" + testId + "' and question_id = '" + questionId + "' AND user_id = '" + userId + "'", null);
                // Zeroing after the update means each save records only the seconds since the
                // previous save.
                currentQuestionSeconds = 0;
            } else {
                // The first save, when no row matches this question, writes the whole test in one
                // go. Later saves then find that question's row and update it.
                for (int i = 0; i < totalQuestions; i++) {
                    ContentValues rowValues = new ContentValues();
                    rowValues.put("user_id", userId);
                    rowValues.put("test_id", testId);
                    rowValues.put("question_id", questionIds[i]);
                    rowValues.put("language", language);
                    rowValues.put("answer_given", answers[i]);
                    rowValues.put("time", answerMarks[i]);
                    rowValues.put("time_left", "" + timeLeft);
                    rowValues.put("is_marked", markedFlags[i] ? 1 : 0);
                    database.insertRow("resume_test", rowValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Lifecycle Overrides ─────────────────────────────────────────────────────

    @Override
    public void onPause() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Pause ", "called");
        super.onPause();
        try {
            if (getActivity() != null) {
                // Pairs with the registration in onResume. unregisterReceiver throws for a
                // receiver that is not registered, and the catch absorbs that.
                getActivity().unregisterReceiver(resultReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of questions that come before the given section.
     */
    public int countAnsweredBefore(int section) {
        int questionCount = this.totalQuestions;
        for (int i = sectionCount - 1; i >= section; i--) {
            loadSectionQuestionCount(i);
            questionCount -= questionsPerSection;
        }
        return questionCount;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("TEST_UPLOADED");
            filter.addAction("TEST_UPLOAD_ERROR");
            // Listens for this test's upload success and error broadcasts and for connectivity
            // changes while the fragment is visible.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getActivity().registerReceiver(resultReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAllMedia();
        // Media stops and the countdown is cancelled, so no timer callback fires after the
        // fragment stops.
        CountDownTimer timer = countDownTimer;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * auto only adds the time-over prefix to the overlay message; both paths save the score the
     * same way.
     */
    public void onTimerFinish(boolean auto) {
        // When timer ends: save the score and move to the next section or submit the test
        CommonUtil.dismissAlertDialog();
        dismissProgressDialog();
        dismissFontDialog();
        dismissTimeUpDialog();

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Timer", "onFinish sec="+currentSection+" timeLeftStore="+timeLeft);

        if (allowSectionSwitch == 0) {
            // In locked mode the finished section's timing row is deleted first, so the count
            // below counts only the sections still to run.
            database.deleteSectionTiming(testId, userId, currentSection);
        }

        int sectionTimingCount = database.countRows("sectional_timing", "test_id = '" + testId + "' AND user_id ='" + userId + "'");
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Timer", "onFinish count="+ sectionTimingCount);
        // Timed sections remain: after a 3-second overlay the page saves the score, the next
        // section is selected and its countdown starts.
        if (allowSectionSwitch == 0 && sectionTimingCount > 0) {
            String msg = "Moving to Next Section";
            if(auto){
                msg = "Time over for this section. " + msg;
            }
            CommonUtil.showLoadingOverlay(getActivity(), msg, false);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    CommonUtil.hideLoadingDialog();
                    webView.loadUrl("javascript:saveScore()");
                    currentSection = currentSection + 1;
                    sectionSpinner.setSelection(currentSection);

                    startCountDownTimer();
                }

            }, 3000);
        } else {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Timer", "done");
            // With free switching there is one timer for the whole test, so the page is told to
            // save and calculate the result at once, without a delay.
            if (allowSectionSwitch != 0) {
                CommonUtil.showSnackbar(rootLayout, "Time Limit Completed! Submitting Test...");
                nextButton2.setEnabled(false);
                nextButton.setEnabled(false);
                stopAllMedia();

                if (errorDialog != null && errorDialog.isShowing()) errorDialog.dismiss();
                webView.loadUrl("javascript:saveScore()");

                webView.loadUrl("javascript:calculateResult()");
                return;
            }
            // The last locked section has ended: after a 3-second overlay, navigation is disabled,
            // media stops and the page saves the score and calculates the result.
            String msg = "Submitting Test";
            if(auto){
                msg = "Time Over. Now "+msg;
            }
            CommonUtil.showLoadingOverlay(getActivity(), msg, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextButton2.setEnabled(false);
                    nextButton.setEnabled(false);

                    stopAllMedia();

                    if (errorDialog != null && errorDialog.isShowing()) errorDialog.dismiss();
                    webView.loadUrl("javascript:saveScore()");
                    CommonUtil.hideLoadingDialog();

                    webView.loadUrl("javascript:calculateResult()");

                }

            }, 3000);
        }
    }

}
