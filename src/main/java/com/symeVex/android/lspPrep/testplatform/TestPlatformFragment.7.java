/*
 * Runs a test screen whose questions live in a WebView. Taps and the language switch become
 * JavaScript calls such as back(), questionTrack() and toggleLanguage(), and the exit dialog
 * either offers save-and-exit or hands over to the submit dialog. AudioPlaybackTask plays a
 * question's audio through the shared player and, when it ends, opens the next step for that
 * question type: a countdown and a microphone recording, a timed typing box, or an enabled answer
 * box. RecordingUploadTask then posts a recording as multipart data, shows progress, and on
 * success deletes the file and asks the page to calculate the result. The player, recorder, timers
 * and dialogs are fields shared by these paths, and they call getActivity(), so they need the
 * fragment attached to its activity.
 */
package com.symeVex.android.lspPrep.testplatform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.TCYClassrooms;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.network.SectionFetchTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

// This file holds part of the test platform fragment: the click handling, the exit dialog,
// and the background tasks that play question audio and upload recordings. The other
// members of the class are declared in its other parts.
public class TestPlatformFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SectionFetchTask.FetchListener {
    /**
     * Static, so one exam timer is shared by every instance; the save-and-exit button cancels it
     * before asking the page to save.
     */
    public static CountDownTimer examTimer;
    public static CustomTextviews headerLabel;
    public WebView webView;
    /**
     * Decremented by one on every Back tap.
     */
    public int answerCount;
    public int answerCounter = 0;
    protected boolean answerSubmitted;
    /**
     * Decides both whether the exit dialog is shown at all and whether its positive button saves
     * the attempt.
     */
    protected boolean canResume;
    public int currentSection;
    protected int lastQuestionIndex;
    /**
     * Last state of the language switch, passed as the literal true or false to the page's
     * toggleLanguage().
     */
    protected boolean languageToggled;
    protected int sectionCount;
    protected int totalQuestions;
    public int[] answerStates;
    public int[] answerMarks;
    public TextView answerBox1;
    public TextView answerBox2;
    public TextView answerBox3;
    public TextView timerText;
    MediaRecorder recorder;
    /**
     * Shared with AudioPlaybackTask, which sets its data source and releases it when playback
     * ends; while it is null the task does nothing.
     */
    private MediaPlayer player;
    public EditText answerInput, firstInput;
    public int currentQuestion2;
    /**
     * Set from "ques_type" whenever an AudioPlaybackTask is built, and read in onPostExecute to
     * choose which completion behaviour to attach.
     */
    public int questionType;
    public String nextLabel;
    public String combinedAnswer;
    public AlertDialog alertDialog;
    public AlertDialog errorDialog;
    public AlertDialog errorDialog2;
    public Dialog loadingDialog;
    public String examCode;
    public String testId;
    String userId;
    protected int questionsPerSection;
    JSONObject resumeJson;
    Iterator<String> keyIterator;
    public Chronometer chronometer;
    CountDownTimer countDownTimer;
    String attemptedJson;
    /**
     * Folder pte_rec/<testId>_<userId>/ under the external files path, set when the pre-recording
     * countdown finishes; the recorder appends the question id and ".3gp" to it.
     */
    String audioOutputPath;
    /**
     * Set to true only after the MediaRecorder has been prepared and started.
     */
    public boolean isRecording2;
    public TextView sectionNameText;
    int navigationCount;
    /**
     * Elapsed-realtime milliseconds of the last accepted Next tap; taps less than 1000 ms later
     * are dropped.
     */
    private long lastClickTime;

    /**
     * Uploads the recording at filePath, with the user, attempt and test ids in the query string.
     * Progress goes to a horizontal ProgressDialog, and the JSON reply decides whether the local
     * file is deleted.
     */
    class RecordingUploadTask extends AsyncTask<String, Integer, String> {
        protected int responseCode;
        public String response = "";
        protected ProgressDialog dialog = null;
        protected Context mContext;
        String filePath;
        String testId;
        String takenId;
        String userId;

        /**
         * value is the local file path, and the three ids go into the upload URL unchanged. The
         * dialog is non-cancellable so it stays up for the whole upload, and it is only shown in
         * onPreExecute.
         */
        public RecordingUploadTask(Context context, String value, String user_id, String test_id, String ttaken_id) {
            dialog = new ProgressDialog(context);
            mContext = context;

            dialog.setCancelable(false);
            filePath = value;
            testId = test_id;
            takenId = ttaken_id;
            userId = user_id;
            // Style 1 is ProgressDialog.STYLE_HORIZONTAL, which draws the 0 to 100 values from
            // onProgressUpdate as a bar.
            dialog.setProgressStyle(1);
            dialog.setMessage("Submitting Recordings");
        }

        @Override
        protected String doInBackground(String... urls) {
            // The urls arguments are ignored; the upload always uses the path given to the
            // constructor.
            return uploadRecording(filePath);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            try {
                // An empty result, from a missing file or a failed request, throws JSONException
                // here and is swallowed. In that case, and when success is not 1, the file is kept
                // and the page is not told.
                JSONObject jObject = new JSONObject(result);
                if (jObject.getInt("success") == 1) {
                    File pteRecording = new File(filePath);
                    if (pteRecording.exists()) {
                        pteRecording.delete();
                    }
                    // Posted to the WebView's own queue so the JavaScript call runs on the thread
                    // that owns the view.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:calculateResult()");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            dialog.setProgress(progress[0].intValue());
        }

        /**
         * Writes a one-part multipart body by hand: the opening boundary, a Content-Disposition
         * naming field zip_file with the full local path as filename, a blank line, the raw bytes,
         * then the closing boundary. Returns the reply body, "" when the path is not a regular
         * file, or whatever response held when an exception ended the upload.
         */
        public String uploadRecording(String recordingPath) {
            File sourceFile = new File(recordingPath);
            // Read before the isFile check, but a missing file returns early, so the zero length
            // is never used as the divisor below.
            long totalSize = sourceFile.length();
            if (!sourceFile.isFile()) {
                dialog.dismiss();
                return "";
            }
            try {
                CommonUtil.getToken(mContext, TCYClassrooms.apiKey);
                FileInputStream fileInputStream = new FileInputStream(sourceFile);
                HttpURLConnection conn = (HttpURLConnection) new URL(CommonUtil.getDomain2Url(getActivity()) + "/app/exam_prep_app_upgraded/pte_recordings.php?action=pte_file&user_id=" + userId + "&ttaken_id=" + takenId + "&test_id=" + testId + "&dev=1&platform=android&app_type=mycoach&app_flag=142&beta_idd=" + SharedPrefs.getString(mContext, "beta_id")).openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("token", TCYClassrooms.apiBaseUrl);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                int bytesSent = 0;
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                conn.setRequestProperty("uploaded_file", recordingPath);
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes("--" + "*****" + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"zip_file\";filename=\"" + recordingPath + "\"" + "\r\n");
                dos.writeBytes("\r\n");
                // The file is sent in chunks of at most 1 MB
                int bytesAvailable = fileInputStream.available();
                if (bytesAvailable > 1048576) {
                    bytesAvailable = 1048576;
                }
                // Sized for the first chunk, which is at most 1 MB; later reads never ask for
                // more, so the same buffer is reused.
                byte[] buffer = new byte[bytesAvailable];
                int bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
                while (true) {
                    // At end of file available() gives 0, and a read of length 0 returns 0, so the
                    // loop ends here; a -1 from read ends it too.
                    if (bytesRead <= 0) {
                        break;
                    }
                    dos.write(buffer, 0, bytesAvailable);
                    bytesSent += bytesAvailable;
                    // Percent sent so far. For a 2,500,000-byte file, chunks of 1,048,576,
                    // 1,048,576 and 402,848 bytes report 41, 83 and 100.
                    publishProgress(new Integer[]{Integer.valueOf((int) ((bytesSent * 100) / totalSize))});
                    int bytesAvailable2 = fileInputStream.available();
                    if (bytesAvailable2 > 1048576) {
                        bytesAvailable2 = 1048576;
                    }
                    bytesAvailable = bytesAvailable2;
                    bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
                }
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + "*****" + "--" + "\r\n");
                // Asking for the response code finishes the request, so the reply headers and body
                // can be read after it.
                this.responseCode = conn.getResponseCode();
                conn.getResponseMessage();
                // The reply's token header replaces the shared apiKey; if the header is absent,
                // getHeaderField gives null and the key becomes null.
                TCYClassrooms.apiKey = conn.getHeaderField("token");
                StringBuffer response1 = new StringBuffer();
                while (true) {
                    // The body is read one byte at a time, and each byte is cast to a single char.
                    int read = conn.getInputStream().read();
                    if (read == -1) {
                        break;
                    }
                    response1.append((char) read);
                }
                this.response = response1.toString();
                fileInputStream.close();
                dos.flush();
                dos.close();
            } catch (MalformedURLException e) {
                TCYClassrooms.apiKey = "";
                dialog.dismiss();
                cancel(true);
                e.printStackTrace();
            } catch (Exception e2) {
                TCYClassrooms.apiKey = "";
                dialog.dismiss();
                e2.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        languageToggled = isChecked;
        webView.loadUrl("javascript:toggleLanguage(" + languageToggled + ")");
    }

    @Override
    public void onClick(View v) {
        loadSectionInfo(currentQuestion2);
        switch (v.getId()) {
            case R.id.back:
                // Back lowers answerCount before the page steps back, and resets navigationCount
                // to zero.
                answerCount--;
                webView.loadUrl("javascript:back()");
                CommonUtil.hideKeyboard(getActivity());
                if (navigationCount > 0) {
                    navigationCount = 0;
                    return;
                }
                return;
            case R.id.font:
                showFontDialog();
                return;
            case R.id.mark_question:
                toggleMark();
                break;
            case R.id.next:
                CommonUtil.hideKeyboard(getActivity());
                CommonUtil.logMessage(LogLevel.ERROR, "TVFND", "next ansCounter="+answerCounter +" totalQuestionsInSection="+questionsPerSection);
                long currentTime = SystemClock.elapsedRealtime();
                CommonUtil.logMessage(LogLevel.ERROR, "TVFND", "next time currentTime="+currentTime +" lastClickTime="+lastClickTime);
                // Ignore repeated taps within one second
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    goToNext();
                }
                return;
            case R.id.optionmenu:
                // While errorDialog2 is showing, the menu button does nothing.
                if (errorDialog2 != null && errorDialog2.isShowing()) {
                    return;
                }

                // Posted, so saveScore() runs after the questionTrack() call below, which is
                // issued at once on this UI thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:saveScore()");
                    }
                });
                CommonUtil.hideKeyboard(getActivity());
                CommonUtil.logMessage(LogLevel.ERROR, "optionmenu ", "here "+ currentSection);
                webView.loadUrl("javascript:questionTrack("+currentSection+")");
                return;
            case R.id.passageViewButton:
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:showPassage()");
                    }
                });
                break;
            case R.id.scribble_pad:
                CommonUtil.hideKeyboard(getActivity());
                ((TestPlatform) getActivity()).reset();
                return;
            case R.id.section_relative:
                // The section navigator opens only when the test has more than one section.
                if (sectionCount > 1) {
                    webView.loadUrl("javascript:sectionTrack()");
                    return;
                }
                return;
            case R.id.txtanswergrid:
                showMarkAnswerDialog();
                break;
            default:
                return;
        }
        CommonUtil.hideKeyboard(getActivity());
    }

    /**
     * An empty attemptedJson builds the custom exit dialog. Otherwise the submit dialog opens only
     * when the launch intent's "no_entry_in_database" extra is true, and nothing happens when it
     * is false. attemptedJson must not be null, and the intent must carry extras.
     */
    public void showExitDialog() {
        if (attemptedJson.equalsIgnoreCase("")) {
            AlertDialog.Builder dialog2 = new AlertDialog.Builder(getActivity());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
            View titleView = view.findViewById(R.id.dialog_view_title);
            CustomTextviews title = (CustomTextviews) titleView.findViewById(R.id.dialog_title_text);
            CustomTextviews close = (CustomTextviews) titleView.findViewById(R.id.cross_icon);
            TextView message = (TextView) view.findViewById(R.id.dialog_message);
            Button posBtn = (Button) view.findViewById(R.id.dialog_pos_btn);
            Button negBtn = (Button) view.findViewById(R.id.dialog_neg_btn);
            // 8 is View.GONE, so the title bar is hidden and only the message and buttons show.
            titleView.setVisibility(8);
            if (!canResume) {
                message.setText("Want to Exit?");
                posBtn.setText("Yes");
            } else {
                message.setText("Save & Resume the test anytime");
                posBtn.setText("Save & Exit");
            }
            negBtn.setText("Cancel");
            dialog2.setView(view);
            // Stored in errorDialog so that all three listeners below can dismiss it.
            errorDialog = dialog2.create();
            posBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                    // Saving also needs answers that are not yet submitted; otherwise this button
                    // only closes the dialog. The exam timer and all media stop before the page is
                    // asked to save.
                    if (canResume && !answerSubmitted) {
                        examTimer.cancel();
                        stopAllMedia();
                        webView.loadUrl("javascript:saveAndExit()");
                    }
                }
            });
            negBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
            // The dialog is built for both wordings but is only shown when canResume is true.
            if (canResume) {
                errorDialog.show();
                return;
            }
            return;
        }
        if (getActivity().getIntent().getExtras().getBoolean("no_entry_in_database")) {
            showSubmitDialog();
            return;
        }
    }

    /**
     * Plays one question's audio and then attaches a completion listener chosen by questionType.
     * The JSON supplies the question id, used in the recording file name, the type, and time1 and
     * time2, used for the countdown and the recording limit.
     */
    private class AudioPlaybackTask extends AsyncTask<String, Void, Boolean> {
        JSONObject jsonObject;
        /**
         * Set when the countdown finishes, so that this task creates the countdown at most once.
         */
        boolean finished = false;
        /**
         * Audio length in whole seconds, set in onPrepared: 30,500 ms gives 30.
         */
        int duration = 0;
        /**
         * Countdown seconds, time1 minus duration; it stays 0 if time1 can't be read.
         */
        int duration2 = 0;
        String id;

        public AudioPlaybackTask(JSONObject jsonObject2) {
            jsonObject = jsonObject2;
            try {
                id = jsonObject2.getString("question_id");
                // Sets the fragment's questionType, not a field of this task. On bad JSON, id
                // stays null and the type keeps its old value, while a non-numeric type throws
                // NumberFormatException out of the constructor.
                questionType = Integer.parseInt(jsonObject2.getString("ques_type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                if (R()) {
                    return null;
                }
                if (player == null) {
                    return null;
                }
                // urls[0] is the audio URL. prepareAsync returns at once and playback starts in
                // onPrepared, so onPostExecute only attaches listeners and always receives null.
                player.setDataSource(urls[0]);
                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        duration = mp.getDuration() / 1000;
                    }
                });
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (R()) {
                return;
            }
            if (player == null) {
                return;
            }
            // Releases the player when the audio ends, runs a countdown for the rest of time1,
            // then records from the microphone.
            if (questionType == 36) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.reset();
                        mp.release();
                        if (!finished) {
                            // Wait for the rest of time1 after the audio before recording
                            try {
                                int time1 = Integer.parseInt(jsonObject.getString("time1"));
                                // With time1 40 and a 30-second audio, duration2 is 10, and the
                                // label counts down from "in 10 seconds".
                                duration2 = time1 - duration;
                                timerText.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {

                            }
                            // Ticks every 1000 ms. If duration2 is zero or negative,
                            // CountDownTimer.start() calls onFinish at once.
                            countDownTimer = new CountDownTimer(duration2 * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    long secondsLeft = millisUntilFinished / 1000;
                                    timerText.setText("Your recording will start in " + secondsLeft + " seconds");

                                }

                                @Override
                                public void onFinish() {
                                    timerText.setVisibility(View.GONE);
                                    // Starts the section timer for this question, creates the
                                    // recordings folder if needed, and hands its path to the page.
                                    startSectionTimer(jsonObject);
                                    finished = true;
                                    audioOutputPath = CommonUtil.getExternalFilesDirPath(getActivity()) + "pte_rec/" + testId + "_" + userId + "/";
                                    CommonUtil.logMessage(LogLevel.ERROR, "output path", "path= " + audioOutputPath);
                                    File file = new File(audioOutputPath);
                                    if (!file.isDirectory()) {
                                        try {
                                            file.mkdirs();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    webView.loadUrl("javascript:setAudioPath('" + audioOutputPath + "')");

                                }
                            }.start();
                        }
                        // The recorder starts 4000 ms after the audio ends, whatever the countdown
                        // is doing, and uses audioOutputPath as it is when this runs.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                try {


                                    CommonUtil.logMessage(LogLevel.ERROR, "outputFile", audioOutputPath + id + ".3gp");
                                    recorder = new MediaRecorder();
                                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                                    recorder.setOutputFile(audioOutputPath + id + ".3gp");
                                    // time2 is the recording limit in seconds: 40 gives 40,000 ms,
                                    // after which MediaRecorder stops recording.
                                    recorder.setMaxDuration((Integer.parseInt(jsonObject.getString("time2"))) * 1000);
                                    recorder.prepare();
                                    recorder.start();
                                    isRecording2 = true;
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        }, 4000);

                    }
                });
            }
            // After the audio ends, waits 2000 ms, plays a beep, then opens the answer box and
            // starts the chronometer from the current time.
            if (questionType == 25) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MediaPlayer mTone = MediaPlayer.create(getActivity(), R.raw.beep);
                                mTone.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mTone.start();
                                getActivity().runOnUiThread(new Runnable() {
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
                        }, 2000);
                        // Stop the input after ten minutes
                        chronometer.setOnChronometerTickListener( new Chronometer.OnChronometerTickListener() {
                            @Override
                            public void onChronometerTick(Chronometer chronometer) {
                                // The tick comes about once a second, so input is closed at the
                                // first tick at or after the limit.
                                if(SystemClock.elapsedRealtime() - chronometer.getBase() >= 600000){
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            answerInput.setEnabled(false);
                                            chronometer.stop();
                                            chronometer.setVisibility(View.GONE);


                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
            // These types only release the player when the audio ends; type 26 also opens the
            // answer box for typing.
            if (questionType == 0 || questionType == 1 || questionType == 26 || questionType == 28) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        player.reset();
                        player.release();
                        if (questionType == 26) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    answerInput.setEnabled(true);
                                    answerInput.setFocusable(true);
                                    answerInput.setFocusableInTouchMode(true);
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
