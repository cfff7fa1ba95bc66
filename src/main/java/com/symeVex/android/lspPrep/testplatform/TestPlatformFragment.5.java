/*
 * Runs one exam session on a WebView page. It holds the test JSON, the section array and the
 * position counters, and drives the page by calling JavaScript functions such as next(),
 * questionView() and updateAnsCounter(). Each section move turns the section index and the
 * in-section position into one overall answer counter and saves all three in the resume_question
 * table. Timers end their phase by clicking nextButton in code: the shared exam timer, a
 * per-section countdown and a ten-minute answer clock. When the section fetch ends, the exam timer
 * resumes from the static timeLeft, or a Retry dialog starts a new fetch. saveTestResult stops the
 * exam timer and writes at most one test_info row per test and user.
 */
package com.symeVex.android.lspPrep.testplatform;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.SectionFetchTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the FetchListener for SectionFetchTask, so fetch results come back through
 * onLoadFinished.
 */
public class TestPlatformFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SectionFetchTask.FetchListener {

    /**
     * examTimer, testName and timeLeft are static, so they are shared by every instance and
     * outlive this fragment; timeLeft is in seconds, since onLoadFinished multiplies it by 1000.
     */
    public static CountDownTimer examTimer;
    public static String testName;
    public static Long timeLeft;
    Double correctMark;
    double inCorrectMark;

    protected boolean autoAdvance2;
    public ClassroomDatabase database;

    public String answerText;

    public WebView webView;
    public WebView backupWebView;
    public Button nextButton, nextButton2;
    public TextView timerText;
    public boolean isResumed;
    /**
     * Zero-based position inside the current section; moveSectionQuestion adds it to the count
     * from countAnsweredBefore to get answerCounter.
     */
    public int inSectionCounter;
    /**
     * Copied into inSectionCounter on the next navigation, while isResumed is still true.
     */
    public int resumeCount;
    public Chronometer chronometer;
    public EditText answerInput;

    public int answerCount;
    /**
     * Also indexes questionNumbers when the passage dialog builds its title, so it must stay
     * within that array.
     */
    public int answerCounter = 0;
    public String language;
    public int[] answerStates;
    public String[] answerKeys;
    /**
     * False only until the first moveSectionQuestion call; after that, every move resets
     * inSectionCounter to zero, so only the first move keeps a resumed position.
     */
    public boolean finished;
    ImageView leftImage;
    AnimationDrawable animation;
    protected long elapsedTime;
    CountDownTimer beepCountdown;
    public int currentQuestion2;
    View dialogView;
    MediaRecorder recorder;
    public String testId;
    private MediaPlayer player;
    private AudioPlaybackTask audioSolutionTask;
    public AlertDialog alertDialog;
    boolean isRecordingFlag;
    JSONObject resumeJson;
    public JSONObject testJson;
    JSONArray answersJson;
    protected JSONArray sectionsArray;
    protected int sectionCount;
    String userId;
    public boolean autoAdvance;
    int navigationCount;
    protected int questionsPerSection;
    RelativeLayout rootLayout;
    String audioUrl;
    int[] questionNumbers;
    protected int totalQuestions;
    public GridView questionGrid;
    public TextView answerBox2;

    // After a 3 second delay, beeps and counts down the section's "time2" seconds
    // while the recording animation runs; at the end the next button is pressed.
    public void startSectionTimer(final JSONObject sectionJson) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, normally the UI thread.
        Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // If R() returns true, nothing below runs: no beep, no countdown, no animation.
                if (R())
                    return;


                player = MediaPlayer.create(g(),
                        R.raw.beep);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                player.start();
                timerText.setVisibility(View.VISIBLE);

                try {
                    // time2 is in seconds; for example "30" gives a 30000 ms countdown that ticks
                    // every 1000 ms. A missing or non-numeric value falls to the empty catch, so
                    // no countdown starts, but the animation below still runs.
                    beepCountdown = new CountDownTimer(Long.parseLong(sectionJson.getString("time2")) * 1000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            try {

                                timerText.setText(CommonUtil
                                        .formatDuration(millisUntilFinished));

                                if (millisUntilFinished >= Long.parseLong(sectionJson.getString("time2")) * 1000) {

                                    beepCountdown.cancel();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        public void onFinish() {

                            timerText.setVisibility(View.VISIBLE);
                            isRecordingFlag = false;
                            try {
                                // recorder can be null when nothing was recorded, and stop()
                                // failures are caught, so the screen still moves on to the next
                                // question.
                                if (recorder != null) {
                                    recorder.stop();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            leftImage.setVisibility(View.GONE);
                            animation.stop();
                            // Goes through nextButton's own click handler, so the move is the same
                            // as a user tap.
                            nextButton.performClick();
                        }
                    }.start();
                } catch (Exception e) {
                }
                // These run whether or not the countdown was created, and they mark the recording
                // state as active.
                leftImage.setVisibility(View.VISIBLE);
                animation.start();
                isRecordingFlag = true;

            }
        };
        handler.postDelayed(runnable,
                3000);
    }

    @Override
    public void onLoadFinished(boolean loaded) {
        // On success the page is asked to advance, and the shared exam timer gets a direct onTick
        // with timeLeft in milliseconds before start() is called.
        if (loaded) {
            webView.loadUrl("javascript:next()");
            if (examTimer != null) {
                examTimer.onTick(timeLeft * 1000);
                examTimer.start();
            }

        } else {
            // The exam timer is cancelled during the failure so that no exam time runs while the
            // Retry dialog is shown.
            if (examTimer != null) {
                examTimer.cancel();
            }

            CommonUtil.showAlertDialogWithButtons(g(), "",
                    NetworkStatus.networkProblemMessage,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CommonUtil.alertDialog.dismiss();
                            // Retry builds a new task with this fragment as its listener, so a
                            // failed retry comes back here and shows the dialog again.
                            SectionFetchTask task = new SectionFetchTask(g(),
                                    CommonUtil.getDomain2Url(g()),
                                    TestPlatformFragment.this);
                            task.execute();
                        }
                    }, 1, "Retry", "");
        }
    }

    /**
     * Returns true when the lookup, and the insert if one is needed, finish without an exception,
     * including when a row already exists; any failure, such as missing intent extras, returns
     * false.
     */
    public boolean saveTestResult(int averageScore,
                                  int totalQuestion,
                                  int averageOutOf,

                                  int totalAttempt,
                                  int attemptedCorrect,
                                  float percentage) {
        boolean b = false;

        try {
            if (examTimer != null) {
                examTimer.cancel();
            }


                // Each id goes through sqlEscapeString, which wraps it in quotes, before being
                // joined into the where clause; a null id becomes the text "null" through
                // String.valueOf.
                int exists = database.countRows(
                        "test_info",
                        "test_id like "
                                + DatabaseUtils.sqlEscapeString(String.valueOf(testId))
                                + " AND user_id = "
                                + DatabaseUtils.sqlEscapeString(String.valueOf(userId)));

                // Inserts only when no matching row exists, so saving the same test for the same
                // user again keeps the first result.
                if (exists <= 0) {

                    // getExtras() or the ttakenId lookup failing throws into the catch, so the
                    // method returns false and nothing is inserted.
                    String ttakenId = g().getIntent().getExtras()
                            .getString("ttakenId");
                    ContentValues cv = new ContentValues();
                    cv.put("user_id", userId);
                    cv.put("testxmlid", 6574);
                    cv.put("test_id", testId);
                    cv.put("test_name", testName);
                    cv.put("totalsections", averageScore);
                    cv.put("totalquestions", totalQuestion);
                    cv.put("totalscore", averageOutOf);
                    cv.put("attempted", totalAttempt);
                    cv.put("correct", attemptedCorrect);
                    cv.put("score", percentage);
                    cv.put("test_type", 1);
                    cv.put("stamptime", answerText);
                    cv.put("test_attempted", "Y");
                    cv.put("ttakenId", ttakenId);
                    cv.put("language", language);

                    cv.put("DTflag", "N");
                    database.insertRow("test_info", cv);
                }
            b = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;

    }

    @Override
    public void b(Menu menu) {
        super.b(menu);

    }

    /**
     * Builds a new WebView for each call and keeps it in backupWebView; the title reads
     * questionNumbers[answerCounter], so answerCounter must be a valid index.
     */
    public void showPassageDialog(String html) {
        html = fixPassageUrls(html);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(g());
        dialogBuilder.setCancelable(true);
        backupWebView = new WebView(g());
        // Returning true uses up the long press, so the WebView shows no selection or context menu
        // for it.
        backupWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        backupWebView.setLongClickable(false);
        dialogBuilder.setView(backupWebView);
        backupWebView.getSettings().setBuiltInZoomControls(true);
        backupWebView.loadDataWithBaseURL("",
                html + "<br/>",
                "text/html", null, "");

        // The handler is empty because AlertDialog dismisses itself after a button click.
        dialogBuilder.setPositiveButton("Close",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog
                .setTitle("Passage for Question No. "
                        + questionNumbers[(answerCounter)]);
        alertDialog.show();
        // getButton returns the button only after show(), so this must come after the dialog is
        // shown.
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setAllCaps(false);

    }

    @Override
    public boolean b(MenuItem item) {
        // home, save_and_exit and any other item titled "Exit" all call onBackPressed on g().
        switch (item.getItemId()) {
            case android.R.id.home:
                g().onBackPressed();
                break;
            case R.id.about:
                showInstructionDialog(testJson);
                break;
            case R.id.evaluate_test:
                finishTest();
                break;
            case R.id.mark_question:
                toggleMark();
                break;
            case R.id.scribble_pad:
                TestPlatform activity = ((TestPlatform) g());
                activity.reset();
                break;
            case R.id.save_and_exit:
                g().onBackPressed();
                break;
            default:

                // The title is matched without regard to case, so "EXIT" or "exit" also leaves.
                if (item.getTitle().toString().equalsIgnoreCase("Exit")) {
                    g().onBackPressed();
                }
        }
        return super.b(item);
    }

    // Unescapes the HTML and points server image paths at the local copies.
    public String fixPassageUrls(String data) {

        data = data
                .replace("\\\"", "\"")
                .replace("\\'", "'")
                .replace("\\'", "'")

                .replace("/onlinetest/onlinetest", "/onlinetest")
                .replace("/onlinetest/../..", "/onlinetest")
                .replace("src=/", "src=file://"
                        + CommonUtil.getExternalFilesDirPath(
                        g()))
                .replace("src=http://www.examvendor.example/", "src=file://"
                        + CommonUtil.getExternalFilesDirPath(
                        g()))
                .replace("http://examvendor.example/", "file://"
                        + CommonUtil.getExternalFilesDirPath(
                        g()))
                .replace("src=/",
                        "src=file://"
                                + CommonUtil
                                .getExternalFilesDirPath(g()))

                .replace("src=\"/",
                        "src=\"file://"
                                + CommonUtil
                                .getExternalFilesDirPath(g()));

        return data;
    }

    /**
     * Reads testJson's own "sections" array, not sectionsArray. It sets answerCount to the last
     * zero-based question index; for example "questions":"12" gives 11. A failure is logged and
     * leaves answerCount unchanged.
     */
    public void setLastQuestionIndex(int sectionNumber) {
        try {
            JSONObject item = testJson
                    .getJSONArray("sections")
                    .getJSONObject(sectionNumber);
            answerCount = Integer
                    .parseInt(item.getString("questions")) - 1;
        } catch (Exception e) {
            CommonUtil
                    .logMessage(
                            CommonUtil.LogLevel.ERROR,
                            "checkSectionTotalQuestion",
                            "exception"
                                    + e.toString());
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        autoAdvance2 = true;
        // Methods that read or write database depend on this having run first.
        database = CommonUtil.getDatabase(g());

    }

    /**
     * Moves to the section at questionIndex, tells the page the new counters, and saves them so
     * the test can be resumed.
     */
    public void moveSectionQuestion(int questionIndex) {
        if (isResumed) {
            isResumed = false;
            inSectionCounter = resumeCount;
        }

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "moveSectionQuestion test fragment", "inner side ansCount " + inSectionCounter + " " + questionIndex + " resumeInSection=" + resumeCount);
        navigationCount++;
        dialogView.setVisibility(View.GONE);
        currentQuestion2 = questionIndex;
        int before = countAnsweredBefore(questionIndex);
        int qArraysLength;
        try {
            JSONObject item = sectionsArray.getJSONObject(questionIndex);
            // An index at or past sectionCount uses questionsPerSection instead; an index outside
            // sectionsArray throws first and the length becomes zero.
            if (currentQuestion2 < sectionCount) {
                qArraysLength = item.getInt("questions");
            } else {
                qArraysLength = questionsPerSection;
            }
        } catch (Exception e) {
            qArraysLength = 0;
            Log.e("questionTrack Exception", " = " + e.toString());
        }
        int[] qArrays = new int[qArraysLength];
        for (int j = 0; j < qArraysLength; j++) {
            before++;
            qArrays[j] = before;
        }
        currentQuestion2 = questionIndex;


        // The section counters are sent before questionView so the page knows the section when it
        // draws the question.
        webView.loadUrl("javascript:updateSectionCounter(" + currentQuestion2 + ")");
        webView.loadUrl("javascript:questionInSection(" + currentQuestion2 + ")");

        if (finished) {
            answerCount = 0;
            inSectionCounter = 0;
        }

        // For example, with 10 answered before this section and inSectionCounter at 3,
        // answerCounter is 13.
        answerCounter = countAnsweredBefore(currentQuestion2) + inSectionCounter;
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "moveSectionQuestion test ", countAnsweredBefore(currentQuestion2) + " ansCounter " + answerCounter);
        webView.loadUrl("javascript:updateAnsCounter(" + answerCounter + ")");

        nextButton2.setEnabled(true);

        webView.loadUrl("javascript:updateInSectionCounter(" + inSectionCounter + ")");
        webView.loadUrl("javascript:questionView(" + currentQuestion2 + "," + inSectionCounter + ")");
        ContentValues values = new ContentValues();
        values.put("ans_counter", answerCounter);
        values.put("section_counter", currentQuestion2);
        values.put("insection_counter", inSectionCounter);
        // The saved row matches on user_id and test_id through bound arguments, so the ids are not
        // joined into the SQL text.
        database.updateRows("resume_question", values, "user_id= ? AND test_id= ?",
                new String[]{String.valueOf(userId), String.valueOf(testId)});

        // Set last, so the reset above is skipped only on the first call.
        finished = true;
    }

    /**
     * Builds the solution URL as domain + "/onlinetest/" + folder_name + "/" + audio_sol; for
     * example folder "f1" and "a.mp3" give "<domain>/onlinetest/f1/a.mp3" before fixPassageUrls
     * runs. Any exception is ignored, so nothing plays.
     */
    public void loadAudioSolution(String question) {
        try {
            // Called before player is replaced with a new MediaPlayer below.
            stopAllMedia();
            JSONObject item = new JSONObject(question);
            audioUrl = g().getIntent().getExtras().getString("ttakenId");

            String solutionUrl = CommonUtil.getDomain2Url(g()) + "/onlinetest/" +
                    item.getString("folder_name") + "/" +
                    item.getString("audio_sol");
            solutionUrl = fixPassageUrls(solutionUrl);

            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            NetworkChecker networkChecker = NetworkChecker.getInstance(g());
            // When offline, only a snackbar is shown and no playback task starts.
            if (networkChecker.isNetworkAvailable()) {
                audioSolutionTask = new AudioPlaybackTask(item);
                audioSolutionTask.execute(solutionUrl);
            } else {
                CommonUtil.showSnackbar(rootLayout, "To Resume PTE tests good internet connection is required.");

            }

        } catch (Exception e) {

        }
    }

    /**
     * Copies the section's time, marks, question count and question array into fields, but only
     * for an index below sectionCount.
     */
    protected void loadSectionInfo(int sectionIndex) {
        JSONObject item;
        try {
            item = sectionsArray.getJSONObject(sectionIndex);
            if (sectionIndex < sectionCount) {
                // The name and section_no values are not kept, but a missing key throws and skips
                // every assignment after it.
                item.getString("name");
                // In seconds, as the multiply by 1000 for formatDuration shows.
                elapsedTime = item.getLong("time_sec");
                item.getInt("section_no");
                correctMark = item.getDouble("correct");
                inCorrectMark = item.getDouble("incorrect");
                CommonUtil.formatDuration(elapsedTime * 1000);
                questionsPerSection = item.getInt("questions");
                answersJson = item.getJSONArray("question_array");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Enables the answer box after one second and locks it again after ten minutes.
    public void startTestClock(final String question) {
        try {
            // Only parsed here, so a malformed question string skips all the timer setup below.
            JSONObject item = new JSONObject(question);

            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    g().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answerInput.setEnabled(true);
                            answerInput.setFocusable(true);
                            answerInput.setFocusableInTouchMode(true);
                            chronometer.setVisibility(View.VISIBLE);
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            chronometer.start();
                        }
                    });

                }
            };

            handler.postDelayed(r, 1000);


            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                public void onChronometerTick(Chronometer chronometer) {
                    // Measured from the base set when the box was enabled, so the limit counts
                    // from that moment and not from when this listener was attached.
                    long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                    if (time >= 600000) {
                        g().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                answerInput.setEnabled(false);
                                TestPlatformFragment.this.chronometer.stop();
                                TestPlatformFragment.this.chronometer.setVisibility(View.GONE);
                                // Advances through nextButton's handler once the box is locked.
                                nextButton.performClick();
                            }
                        });
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
