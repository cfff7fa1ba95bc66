/*
 * Shows worked answer explanations for one test, one question at a time. The test id, the language
 * flag and a JSON summary of the test arrive as intent extras, and onCreate builds only a grid of
 * question numbers from that summary; no question loads until a number is tapped. Each pick,
 * whether from the grid, next/back or the retry icon, goes through showQuestion, which posts a
 * detail request; onResponse hands the reply to showQuestionDetail, which renders its HTML in the
 * WebView and sets up the optional video button and audio player. The last successful reply is
 * kept so the language toggle can re-render it without a new request.
 */
package com.symeVex.android.lspPrep.test_solution;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.customViews.VideoPlayerDialog;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.test_solution.adapter.QuestionNumbersAdapter;
import com.symeVex.android.lspPrep.test_solution.model.QuestionItem;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;

import okhttp3.FormBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSolution extends AppCompatActivity implements QuestionNumbersAdapter.ItemClickListener, View.OnClickListener, ResponseListener, View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set true on the first grid pick; until then onBackPressed leaves the activity instead of
     * just hiding the grid.
     */
    Boolean fromQuestionList = false;
    String htmlContent = "";
    /**
     * Runs the once-a-second seek bar refresh posted by updateSeekProgress; onDestroy clears it.
     */
    private final Handler handler = new Handler();
    /**
     * Becomes 1 only when a reply carries player == 1; the play button and pauseAudio do nothing
     * while it is 0.
     */
    private int playerType = 0;
    FloatingActionButton videoFab;
    CardView videoLayer;
    String videoLink;
    PostRequestTask request;
    /**
     * Language mode from the intent, 1 by default; only 2 shows the language toggle.
     */
    int language = 1;
    TextView nextText;
    TextView backText;
    ImageView noNetworkIcon;
    CardView audioLayer;
    String audioLink;
    private ImageButton playPauseButton;
    private SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    private int audioDuration;
    /**
     * audioPreparing and audioPrepared track the player's async preparation so that taps during
     * preparation are ignored and the data source is set only once per player.
     */
    private boolean audioPreparing;
    private boolean audioPrepared;
    private TextView seekDuration;
    ToggleButton languageToggle;
    RelativeLayout parentLayout;
    RelativeLayout contentView;
    String dataJson;
    String testId;
    LinearLayout questionContainer;
    QuestionNumbersAdapter questionAdapter;
    ArrayList<QuestionItem> questions;
    CustomTextviews optionMenu;
    WebView webView;
    FormBody.Builder formParams;
    TextView errorMessage;
    /**
     * Zero-based index into questions of the question on screen; next, back and retry all move
     * from this value.
     */
    int questionPosition;
    String requestUrl;
    /**
     * Last successful detail reply, kept so the language toggle can re-render it; it stays empty
     * until the first reply succeeds.
     */
    private String responseBody = "";
    RelativeLayout backLayer;
    RelativeLayout nextLayer;
    CustomTextviews nextArrow;
    CustomTextviews backArrow;
    private AppBarLayout appBar;
    private TextView testNameView;
    /**
     * Follows the toggle and picks which HTML field showQuestionDetail reads, html_hindi or html.
     */
    private boolean isHindi;

    /**
     * Posts test_id and question_id to the question detail service; onResponse receives the reply
     * with type QUESTION_DETAIL. Video button and audio panel are hidden before each request, so
     * they appear again only if the new reply carries their links. Offline, only the no-network
     * icon is shown, and tapping it retries the current question.
     */
    @SuppressLint("RestrictedApi")
    private void loadQuestionDetail(String question_id) {

        formParams = new FormBody.Builder();
        formParams.add("test_id", testId);
        formParams.add("question_id", question_id);

        requestUrl = CommonUtil.getDomain1Url(this) + "/app/common_services/mode_test_questions.php/question_detail";
        request = new PostRequestTask(this, requestUrl, formParams, CommonUtil.RequestType.QUESTION_DETAIL, BookSolution.this);
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            CommonUtil.showLoadingDialogNoOutsideCancel(this, "Loading...", request, false);
            contentView.setVisibility(View.GONE);
            videoFab.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.GONE);
            audioLayer.setVisibility(View.GONE);
            request.execute();
        } else {
            contentView.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
            CommonUtil.showToast(this, "Please check your internet connection");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate reads the extras, finds the views and builds the question grid, in that order.
        // initViews must run first, since loadQuestionNumbers uses appBar and questionContainer.
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_solution);

        // Missing extras become empty strings, and loadQuestionNumbers then skips building the
        // grid.
        dataJson = getIntent().getStringExtra("data") != null ? getIntent().getStringExtra("data") : "";
        testId = getIntent().getStringExtra("test_id") != null ? getIntent().getStringExtra("test_id") : "";
        language = getIntent().getIntExtra("lang", 1);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "test_id ", "test_id " + testId);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "lang ", "lang " + language);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "data ", "data " + dataJson);
        initViews();

        loadQuestionNumbers();
    }

    /**
     * Formats milliseconds as [h:]m:ss. Hours appear only when nonzero, minutes are not padded and
     * seconds are padded to two digits. For example, 3,725,000 ms gives 1 h, 2 min and 5 s, shown
     * as "1:2:05", and 65,000 ms gives "1:05".
     */
    public static String formatDuration(long millis) {
        int hours = (int) (millis / (1000 * 60 * 60));
        // The cast binds to the remainder, which is below 3,600,000 and fits an int, and the
        // division by 60,000 then gives whole minutes.
        int minutes = (int) (millis % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        String duration = "";
        if (hours > 0)
            duration = hours + ":";
        duration += minutes + ":";
        if (seconds < 10)
            duration += "0" + seconds;
        else
            duration += seconds;
        Log.e("time", "=" + duration);
        return duration;
    }

    /**
     * Parses a detail reply and shows it. The language argument picks the HTML field, and a
     * missing required key or bad JSON goes to the catch branch. It also runs on the cached reply
     * from the toggle, so toggling before any reply arrives parses an empty string and shows the
     * error text.
     */
    @SuppressLint("RestrictedApi")
    private void showQuestionDetail(String response, boolean isHindi) {
        try {
            contentView.setVisibility(View.VISIBLE);
            JSONObject result = new JSONObject(response);
            // The data field holds JSON encoded as a string, so it is parsed a second time.
            JSONObject dataObj = new JSONObject(result.getString("data"));
            String questionName = dataObj.getString("test_name");
            if (isHindi)
                htmlContent = dataObj.getString("html_hindi");
            else
                htmlContent = dataObj.getString("html");
            testNameView.setText(Html.fromHtml(questionName));
            if (dataObj.has("video_link")) {
                videoLink = dataObj.getString("video_link");
                videoFab.setVisibility(View.VISIBLE);
            }
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "audio_link= ", "=" + dataObj.has("audio_link"));
            if (dataObj.has("audio_link")) {
                audioLink = dataObj.getString("audio_link");
                // Spaces in the link are escaped for the player, so "a b.mp3" becomes "a%20b.mp3".
                audioLink = audioLink.replaceAll(" ", "%20");
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "audio_link= ", "=" + audioLink);
                // The audio panel appears only when player equals 1. With any other value the link
                // is stored but no player is built.
                if (dataObj.has("player")) {
                    if (dataObj.getInt("player") == 1) {
                        playerType = dataObj.getInt("player");
                        setupAudioPlayer();
                        audioLayer.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Replaces each "Placeholder" in the HTML with the one-based question number, so
            // position 4 shows as 5.
            htmlContent = htmlContent.replaceAll("Placeholder", "" + (questionPosition + 1));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadDataWithBaseURL(null, htmlContent, "text/html; charset=utf-8", "base64", null);
                }
            });
        } catch (Exception e) {
            // A parse failure is reported with the request form and the raw reply, and the content
            // is replaced by a fixed error text.
            e.printStackTrace();
            CommonUtil.sendCrashReport(this, CommonUtil.RequestType.QUESTION_DETAIL, formParams, response, e);
            contentView.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText("Something went wrong. Please try later");
        }
    }

    /**
     * Builds the number grid from the summary JSON in dataJson and shows it in place of the app
     * bar. The num_ques, maxscore and total_time keys must exist, but their values are not used.
     * Any exception leaves the grid unbuilt and questions possibly null, which the later null
     * checks on questions guard against.
     */
    private void loadQuestionNumbers() {
        if (!testId.equalsIgnoreCase("") && !dataJson.equalsIgnoreCase("")) {
            try {
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                JSONObject dataJO = new JSONObject(dataJson);
                // required keys; a missing one aborts the setup
                dataJO.getString("num_ques");
                dataJO.getString("maxscore");
                dataJO.getString("total_time");
                String test_name = dataJO.getString("test_name");
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ques=", "s q=" + dataJO.getString("qids"));
                // qids is a comma-separated list without brackets, so it is wrapped to parse as a
                // JSON array. For example, "12,15,20" becomes [12,15,20], giving three items whose
                // text is the id sent later as question_id.
                String question_ids = "[" + dataJO.getString("qids") + "]";
                JSONArray arr1 = new JSONArray(question_ids);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ques=", "arr1=" + arr1);
                questions = new ArrayList<QuestionItem>();
                for (int i = 0; i < arr1.length(); i++) {
                    QuestionItem questionItem = new QuestionItem();
                    questionItem.setText(arr1.get(i).toString());
                    questionItem.setSelected(false);
                    questions.add(questionItem);
                }
                LayoutInflater mInflater = (LayoutInflater) super.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View generalView = mInflater.inflate(R.layout.question_numbers_view, null);

                RecyclerView questionNumberRecycler;
                questionNumberRecycler = (RecyclerView) generalView.findViewById(R.id.ques_recycler);
                ImageView closeIcon = (ImageView) generalView.findViewById(R.id.close);
                closeIcon.setOnClickListener(this);
                TextView title = (TextView) generalView.findViewById(R.id.test_name);
                title.setText(Html.fromHtml(test_name));
                // Six numbers per row.
                questionNumberRecycler.setLayoutManager(new GridLayoutManager(this, 6));
                questionAdapter = new QuestionNumbersAdapter(this, questions, false);
                questionNumberRecycler.setAdapter(questionAdapter);
                questionAdapter.setOnItemClickListener(this);
                questionContainer.addView(generalView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Wires the play button and seek bar and creates a fresh MediaPlayer for the current
     * question's audio. The player is created here but not given a source; the first play tap in
     * onClick sets the source and prepares it.
     */
    private void setupAudioPlayer() {
        // When an earlier question used the player, its seek bar and time label are reset before
        // reuse.
        if (seekBar != null && seekDuration != null) {
            seekBar.setProgress(0);
            seekDuration.setText("");

        }
        // Initialize the play/pause button
        playPauseButton = (ImageButton) findViewById(R.id.ButtonTestPlayPause);

        playPauseButton.setOnClickListener(this);

        // Initialize the SeekBar
        seekBar = (SeekBar) findViewById(R.id.SeekBarTestPlay);
        seekBar.setMax(99);
        seekBar.setOnTouchListener(this);

        seekDuration = (TextView) findViewById(R.id.seek_duration);
        // A new player is created for each question that has audio. The earlier instance is
        // released first, so its track stops with it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        // A new player starts unprepared, so the first tap on play will set its source.
        audioPreparing = false;
        audioPrepared = false;
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                audioPreparing = false;
                audioPrepared = true;
                audioDuration = mp.getDuration();
                // Playback starts on preparation only while the activity is resumed, so audio
                // prepared in the background stays silent until the user taps play.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    mp.start();
                    playPauseButton.setImageResource(R.drawable.button_pause);
                    updateSeekProgress();
                }
            }
        });
        // The player and flags are reset to idle, so the next tap sets the source and prepares
        // again. Returning true marks the error as handled, so onCompletion is not called for it.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                audioPreparing = false;
                audioPrepared = false;
                mp.reset();
                playPauseButton.setImageResource(R.drawable.button_play);
                CommonUtil.showSnackbar(parentLayout, "Unable to play audio");
                return true;
            }
        });

    }

    /**
     * Sets the seek bar to elapsed time as a percentage of audioDuration. For example, 30,000 ms
     * played of 120,000 ms gives 25. While the track plays it schedules itself again one second
     * later and updates the label with the remaining time, so the refresh stops on the first tick
     * after playback pauses or ends.
     */
    private void updateSeekProgress() {
        int seekProgress = (int) (((float) mediaPlayer.getCurrentPosition() / audioDuration) * 100);
        seekBar.setProgress(seekProgress);
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    updateSeekProgress();
                    int currentTracksecond = audioDuration - (mediaPlayer.getCurrentPosition());
                    seekDuration.setText(BookSolution.formatDuration(currentTracksecond));
                }
            };
            handler.postDelayed(notification, 1000);
        }
    }

    /**
     * Configures the WebView that shows the explanation HTML, with scripts enabled, no cache and
     * long presses consumed so no selection or context menu appears.
     */
    private void setupWebView() {
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }


    /**
     * Callback for PostRequestTask. Only QUESTION_DETAIL replies are handled, and the loading
     * dialog is dismissed for every reply type.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType type, boolean isCache) {
        CommonUtil.hideLoadingDialog();
        switch (type) {
            case QUESTION_DETAIL:
                if (CommonUtil.isSuccessResponse(response)) {
                    // Only successful replies are cached, so a failed request leaves the previous
                    // reply for the toggle to re-render.
                    responseBody = response;
                    showQuestionDetail(responseBody, isHindi);
                } else {
                    String message;
                    // Uses the server's message when the reply has one, otherwise a generic text,
                    // and shows it both in place of the content and in a snackbar.
                    if (CommonUtil.getMessageFromJson(response).isEmpty())
                        message = "Something went wrong";
                    else
                        message = CommonUtil.getMessageFromJson(response);
                    contentView.setVisibility(View.GONE);
                    noNetworkIcon.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(message);
                    CommonUtil.showSnackbar(parentLayout, message);
                }
                break;


        }
    }

    /**
     * A grid tap sets fromQuestionList and calls onBackPressed, which hides the grid and brings
     * back the app bar before the chosen question loads.
     */
    @Override
    public void onItemClick(View view, int position) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "itemClicked=", "=" + position);
        if (questions == null || position == -1) return;
        fromQuestionList = true;
        onBackPressed();
        questionPosition = position;
        showQuestion(questionPosition);
    }

    /**
     * Shows the question at pos: it updates the next/back colours, pauses any playing audio,
     * highlights the number in the grid and requests the details. The colours dim at the ends, so
     * with 10 questions, pos 9 dims next and pos 0 dims back, and a single question dims both.
     */
    public void showQuestion(int pos) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getQuesByPos", "pos=" + pos);
        if (questions == null || pos == -1) return;
        if (questions.size() == 0) return;
        if (pos == questions.size() - 1) {
            nextArrow.setTextColor(Color.parseColor("#93b4da"));
            nextText.setTextColor(Color.parseColor("#93b4da"));
        } else {
            nextArrow.setTextColor(Color.parseColor("#157fd2"));
            nextText.setTextColor(Color.parseColor("#157fd2"));
        }
        if (pos == 0) {
            backArrow.setTextColor(Color.parseColor("#93b4da"));
            backText.setTextColor(Color.parseColor("#93b4da"));
        } else {
            backArrow.setTextColor(Color.parseColor("#157fd2"));
            backText.setTextColor(Color.parseColor("#157fd2"));
        }
        pauseAudio();
        // questionAdapter is built together with questions in loadQuestionNumbers, so a non-empty
        // list here implies the adapter is set.
        questionAdapter.selectPosition(pos);
        loadQuestionDetail(questions.get(pos).getText());
    }

    /**
     * Back hides the grid only after a number has been picked once; on the first display, back
     * leaves the activity.
     */
    @Override
    public void onBackPressed() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "back press");
        if (fromQuestionList && questionContainer.getVisibility() == View.VISIBLE) {
            questionContainer.setVisibility(View.GONE);
            appBar.setVisibility(View.VISIBLE);
        } else
            super.onBackPressed();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Shows the buffered share of the stream as the seek bar's secondary progress.
        seekBar.setSecondaryProgress(percent);
    }

    /**
     * Re-renders the cached reply in the chosen language without a new request.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onCheckedChanged ", " isChecked " + isChecked);
        isHindi = isChecked;
        showQuestionDetail(responseBody, isChecked);
    }

    @Override
    public void onClick(View v) {
        // Play/pause, next, back, retry, grid, video and close clicks are all routed here by view
        // id.
        switch (v.getId()) {
            case R.id.ButtonTestPlayPause:
                if (playerType == 1) {
                    if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                        // The source is set and prepared in the background on the first tap only;
                        // playback starts once preparation completes.
                        if (!audioPrepared) {
                            if (!audioPreparing) {
                                try {
                                    mediaPlayer.setDataSource(audioLink);
                                    mediaPlayer.prepareAsync();
                                    audioPreparing = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mediaPlayer.reset();
                                    CommonUtil.showSnackbar(parentLayout, "Unable to play audio");
                                }
                            }
                            break;
                        }
                        // Reached only after preparation, so the duration is valid.
                        audioDuration = mediaPlayer.getDuration();
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            playPauseButton.setImageResource(R.drawable.button_pause);
                        } else {
                            mediaPlayer.pause();
                            playPauseButton.setImageResource(R.drawable.button_play);
                        }

                        updateSeekProgress();
                    } else {
                        CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                    }
                }
                break;
            case R.id.back_layer:
                if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                    // Back stops at the first question and next at the last. With 10 questions,
                    // position 9 does not advance.
                    if (questionPosition > 0) {
                        questionPosition = questionPosition - 1;
                        showQuestion(questionPosition);
                    } else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BACK", "no question found");
                    }
                } else {
                    CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                }
                break;
            case R.id.close:
                onBackPressed();
                break;
            case R.id.next_layer:
                if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                    // questions is null here if the picker was never built; there is then no
                    // next question.
                    if (questions != null && questionPosition < questions.size() - 1) {
                        questionPosition = questionPosition + 1;
                        showQuestion(questionPosition);
                    } else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "NEXT", "no question found");
                    }
                } else {
                    CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                }
                break;
            // Tapping the no-network icon retries the current question once the connection is
            // back.
            case R.id.no_network:
                if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                    showQuestion(questionPosition);
                } else {
                    CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                }
                break;
            // Reopens the grid in place of the app bar and pauses audio first.
            case R.id.optionmenu:
                pauseAudio();
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                break;
            // The floating button and the video panel both open the same video dialog with the
            // link from the last reply.
            case R.id.video_fab:
                if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                    Intent videoIntent = new Intent(BookSolution.this, VideoPlayerDialog.class);
                    videoIntent.putExtra("video_link", videoLink);
                    startActivity(videoIntent);
                } else {
                    CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                }
                break;
            case R.id.video_layer:
                if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                    Intent videoIntent = new Intent(BookSolution.this, VideoPlayerDialog.class);
                    videoIntent.putExtra("video_link", videoLink);
                    startActivity(videoIntent);
                } else {
                    CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the button icon is reset. The scheduled seek refresh stops by itself because the
        // player is no longer playing.
        playPauseButton.setImageResource(R.drawable.button_play);
    }

    @Override
    protected void onDestroy() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "onDestroy");
        // Pending seek updates are removed before the player is released, so none of them runs
        // against the released player.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Stops and destroys the WebView when the window goes away; failures here are only logged.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception exc) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "exc=", "=" + exc.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            CommonUtil.hideKeyboard(this);
            handled = true;
        }
        if (handled) return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "pause");
        // Audio is paused when the activity leaves the foreground.
        pauseAudio();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "onStop");
        super.onStop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.SeekBarTestPlay) {
            if (mediaPlayer.isPlaying()) {
                SeekBar seekBar = (SeekBar) v;
                int calculatedDuration = (audioDuration / 100) * seekBar.getProgress();
                mediaPlayer.seekTo(calculatedDuration);
            }
        }
        return false;
    }

    /**
     * Finds the views, sets up the toolbar with a white up arrow and registers this activity as
     * the click and toggle listener. The play button and seek bar are wired later, in
     * setupAudioPlayer.
     */
    public void initViews() {
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle("Answer Explanation");
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        contentView = (RelativeLayout) findViewById(R.id.content_view);
        testNameView = findViewById(R.id.test_name);
        languageToggle = findViewById(R.id.language);
        // The language toggle is offered only for language mode 2.
        if (language == 2)
            languageToggle.setVisibility(View.VISIBLE);
        else
            languageToggle.setVisibility(View.GONE);
        setupWebView();
        videoFab = findViewById(R.id.video_fab);
        videoLayer = findViewById(R.id.video_layer);
        audioLayer = findViewById(R.id.audio_layer);
        questionContainer = findViewById(R.id.question_container);
        errorMessage = findViewById(R.id.error_message);
        noNetworkIcon = findViewById(R.id.no_network);

        nextText = findViewById(R.id.next);
        nextArrow = findViewById(R.id.next_arrow);
        backText = findViewById(R.id.back);
        backArrow = findViewById(R.id.back_arrow);
        backLayer = findViewById(R.id.back_layer);
        nextLayer = findViewById(R.id.next_layer);
        optionMenu = findViewById(R.id.optionmenu);

        optionMenu.setFont(CommonUtil.FontType.ICON_FONT_K12, 0);
        nextArrow.setFont(CommonUtil.FontType.ICON_FONT_K12, 0);
        backArrow.setFont(CommonUtil.FontType.ICON_FONT_K12, 0);

        videoLayer.setOnClickListener(this);
        videoFab.setOnClickListener(this);
        nextLayer.setOnClickListener(this);
        backLayer.setOnClickListener(this);
        optionMenu.setOnClickListener(this);
        languageToggle.setOnCheckedChangeListener(this);
        noNetworkIcon.setOnClickListener(this);
    }

    /**
     * Pauses only a playing track, and only in player mode 1. It refreshes the seek bar once, and
     * because the track is then paused, no further refresh is scheduled.
     */
    public void pauseAudio() {
        if (playerType == 1) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.button_play);
                    updateSeekProgress();
                }
            }
        }
    }
}
