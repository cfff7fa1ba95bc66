/*
 * An activity that shows worked answers for a test one question at a time. onCreate reads the test
 * id, test name, a list of question ids and a language flag from the intent, then builds a grid of
 * question numbers. Every choice of question (a grid tap, next, back or the retry icon) goes
 * through loadQuestionAt and then loadQuestion, which posts a form request. onResponse hands the
 * JSON reply to displayQuestion, which fills the WebView and can show a video button and an audio
 * player. currentIndex, questions and responseData are shared across these steps, and the language
 * toggle re-renders the stored reply without a new request.
 */
package com.symeVex.android.lspPrep.classes;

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
import com.symeVex.android.lspPrep.adapter.QuestionNumbersAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.model.Titled;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;

import okhttp3.FormBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing all these listener interfaces lets the activity itself handle grid item clicks,
 * view clicks, network replies, seek bar touches, player completion and buffering, and the
 * language toggle.
 */
public class BookSolution extends AppCompatActivity implements QuestionNumbersAdapter.OnItemClickListener, View.OnClickListener, ResponseListener, View.OnTouchListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Becomes true on the first grid item click. Before that, back (and the grid's close button)
     * finishes the activity. After it, back first closes a visible grid, and otherwise destroys
     * the WebView before finishing.
     */
    Boolean fromQuestionList = false;
    /**
     * Rebuilt for every question in loadQuestion; the task reports back through onResponse with
     * QUESTION_DETAIL.
     */
    FormBody.Builder requestParams;
    String questionUrl;
    PostRequestTask apiTask;
    QuestionNumbersAdapter questionAdapter;
    /**
     * Kept as a field so the Runnable in displayQuestion can read the final page after the
     * placeholder replacement.
     */
    String htmlContent = "";
    private ImageButton playPauseButton;
    private SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    /**
     * Length of the track in milliseconds, set once the player is prepared; it is the divisor for
     * the progress percentage and for seeking.
     */
    private int audioDuration;
    /**
     * audioPreparing and audioPrepared are both false after initAudioPlayer. audioPreparing
     * becomes true after prepareAsync, onPrepared switches to audioPrepared, and the error
     * listener clears both so the next tap starts over.
     */
    private boolean audioPreparing;
    private boolean audioPrepared;
    private TextView seekDurationView;
    /**
     * Created with the activity on the main thread, so posted progress updates run there;
     * onDestroy removes every pending callback.
     */
    private final Handler handler = new Handler();
    private TextView testNameView;
    String audioLink;
    /**
     * Only the value 1, taken from a reply whose player field is 1, enables the play button and
     * pauseAudio.
     */
    private int playerMode = 0;
    /**
     * Read from the intent's lang extra; the value 2 shows the language toggle.
     */
    int language = 1;
    /**
     * Last successful reply, kept so the toggle can re-render it. While still empty, a toggle
     * makes displayQuestion fail to parse and show its error text.
     */
    private String responseData = "";
    private AppBarLayout appBar;
    ToggleButton languageToggle;
    /**
     * Mirrors the toggle; true selects the html_hindi field over html.
     */
    private boolean languageChecked;
    TextView nextLabel, errorMessage, backLabel;
    ImageView noNetworkIcon;
    /**
     * Zero-based position in questions; the page shows it plus one.
     */
    int currentIndex;
    CustomTextviews nextArrow, backArrow;
    /**
     * Filled by loadQuestionNumbers. It stays null when the test id or question data is empty, or
     * when parsing fails before the list is created.
     */
    ArrayList<Titled> questions;
    RelativeLayout parentLayout, contentView;
    LinearLayout questionContainer;
    FloatingActionButton videoFab;
    CardView videoLayer, audioLayer;
    String testId, testName, questionData, videoLink;
    WebView webView;
    CustomTextviews optionMenu;

    /**
     * Formats a duration as h:m:ss, or m:ss under an hour; only seconds are zero-padded. For
     * 3725000 ms, hour is 1, 125 seconds remain, giving min 2 and sec 5, so "1:2:05". For 65000 ms
     * the result is "1:05".
     */
    public static String formatTime(long millis) {
        String output = "";
        long seconds = millis / 1000;
        // Hours come straight from the milliseconds; minutes and seconds come from the remainder
        // modulo 3600 seconds.
        int hour = (int) (millis / (1000 * 3600));
        seconds = seconds % 3600;
        int min = (int) (seconds / 60);
        seconds = seconds % 60;
        int sec = (int) seconds;

        if (hour > 0) {
            output += hour + ":";
        }
        output += min + ":";
        if (sec < 10) {
            output += "0" + sec;
        } else {
            output += sec + "";
        }

        Log.e("time", "=" + output);
        return output;
    }

    /**
     * The reply is nested: its data field is read as a string and parsed again as an object. Any
     * missing key among data, test_name and the chosen html field throws, and the catch replaces
     * the content with a generic error text. lang true picks the Hindi HTML.
     */
    private void displayQuestion(String res, boolean lang) {
        try {
            contentView.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject(res);
            json = new JSONObject(json.getString("data"));
            String pageTitle = json.getString("test_name");
            htmlContent = lang ? json.getString("html_hindi") : json.getString("html");
            testNameView.setText(Html.fromHtml(pageTitle));
            // The video button is only shown here; loadQuestion hides it before each request, so
            // questions without a link do not keep it.
            if (json.has("video_link")) {
                videoLink = json.getString("video_link");
                videoFab.setVisibility(View.VISIBLE);
            }

            CommonUtil.logMessage(CommonUtil.LogLevel.e, "audio_link= ", "=" + json.has("audio_link"));
            if (json.has("audio_link")) {
                audioLink = json.getString("audio_link");
                // Only spaces are encoded, so the player receives a URL without literal blanks;
                // other characters pass through unchanged.
                audioLink = audioLink.replaceAll(" ", "%20");
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "audio_link= ", "=" + audioLink);
                // The player is built only when player equals 1. A toggle re-render also runs
                // this, so initAudioPlayer releases the current player and any playback in
                // progress is lost.
                if (json.has("player")) {
                    if (json.getInt("player") == 1) {
                        playerMode = json.getInt("player");
                        initAudioPlayer();
                        audioLayer.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Put the question number in place of the placeholder text
            htmlContent = htmlContent.replaceAll("Placeholder", (currentIndex + 1) + "");

            // runOnUiThread runs the block at once on the main thread and posts it otherwise, so
            // the WebView is only touched from the main thread whichever thread delivered the
            // reply.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadDataWithBaseURL(null, htmlContent, "text/html; charset=utf-8", "base64", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            contentView.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText("Something went wrong. Please try later");
        }
    }

    /**
     * Sends test_id and question_id as form fields to the domain URL plus a fixed path. When
     * online, the loading dialog is bound to the task and the content, video, error and audio
     * views are hidden until onResponse. When offline, nothing is sent and the no-network icon is
     * shown; tapping it retries currentIndex through onClick.
     */
    private void loadQuestion(String ques_id) {
        requestParams = new FormBody.Builder();
        requestParams.add("test_id", testId);
        requestParams.add("question_id", ques_id);
        questionUrl = CommonUtil.getDomain1Url(BookSolution.this) + "/app/common_services/mode_test_questions.php/question_detail";
        apiTask = new PostRequestTask(BookSolution.this, questionUrl, requestParams, CommonUtil.RequestType.QUESTION_DETAIL, this);
        if (NetworkChecker.getInstance(BookSolution.this).isNetworkAvailable()) {
            CommonUtil.showLoadingDialogNoOutsideCancel(BookSolution.this, "Loading...", apiTask, false);
            contentView.setVisibility(View.GONE);
            videoFab.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.GONE);
            audioLayer.setVisibility(View.GONE);
            apiTask.execute();
        } else {
            contentView.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
            CommonUtil.showToast(BookSolution.this, "Please check your internet connection");
        }
    }

    private void loadQuestionNumbers() {
        // Both the test id and the question data must be non-empty. The question data is a
        // comma-separated list without brackets, wrapped here into a JSON array: "101,102,105"
        // becomes [101,102,105], and each element's string form, such as "101", becomes a question
        // id. The grid opens in place of the app bar, and no question is requested until one is
        // picked.
        if (!testId.equalsIgnoreCase("") && !questionData.equalsIgnoreCase("")) {
            try {
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "ques=", "s q=" + questionData);
                String quesArray = "[" + questionData + "]";
                JSONArray arr1 = new JSONArray(quesArray);
                CommonUtil.logMessage(CommonUtil.LogLevel.e, "ques=", "arr1=" + arr1);
                questions = new ArrayList<>();
                for (int i = 0; i < arr1.length(); i++) {
                    Titled ques = new Titled();
                    ques.setQuestionId(arr1.get(i).toString());
                    ques.setSelected(false);
                    questions.add(ques);
                }

                LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.question_numbers_view, null);

                RecyclerView recyclerView = popupView.findViewById(R.id.ques_recycler);
                ImageView close = popupView.findViewById(R.id.close);
                // Close goes to onClick and then onBackPressed, so before any item is picked it
                // finishes the activity rather than hiding the grid.
                close.setOnClickListener(this);
                TextView testName = popupView.findViewById(R.id.test_name);
                testName.setText(Html.fromHtml(this.testName));
                // Six question numbers per row.
                recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
                questionAdapter = new QuestionNumbersAdapter(this, questions, false);
                recyclerView.setAdapter(questionAdapter);
                questionAdapter.setOnItemClickListener(this);

                questionContainer.addView(popupView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs for each question that has audio. It re-finds the views, resets the visible progress on
     * later calls, and swaps in a fresh MediaPlayer with its listeners. No data source is set
     * here; that happens on the first play tap.
     */
    private void initAudioPlayer() {
        if (seekBar != null && seekDurationView != null) {
            seekBar.setProgress(0);
            seekDurationView.setText("");
        }
        playPauseButton = (ImageButton) findViewById(R.id.ButtonTestPlayPause);
        playPauseButton.setOnClickListener(this);

        seekBar = (SeekBar) this.findViewById(R.id.SeekBarTestPlay);
        // Progress is computed as a percentage up to 100 while the maximum is 99; ProgressBar
        // clamps larger values to the maximum, so a finished track shows a full bar.
        seekBar.setMax(99);
        // Touches on the bar drive seeking through onTouch.
        seekBar.setOnTouchListener(this);

        seekDurationView = (TextView) findViewById(R.id.seek_duration);

        // The previous question's player is released first, so its track stops with it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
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
                // Playback starts on its own only while the activity is resumed; if the user left
                // during preparation, the player stays prepared and the next tap starts it.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    mp.start();
                    playPauseButton.setImageResource(R.drawable.button_pause);
                    updateSeekProgress();
                }
            }
        });
        // reset returns the player to idle so a later tap can set the source again. Returning true
        // marks the error handled, so the completion listener is not called as well.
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
     * Sets the bar to position divided by duration times 100; 30000 of 120000 ms gives 25. While
     * playing, it posts a Runnable that calls itself again one second later and shows the
     * remaining time (90000 ms prints as "1:30"). The chain ends at the first tick after playback
     * stops.
     */
    private void updateSeekProgress() {
        seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / audioDuration) * 100));
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    updateSeekProgress();
                    int duration = audioDuration - mediaPlayer.getCurrentPosition();
                    seekDurationView.setText(formatTime(duration));
                }
            };
            handler.postDelayed(notification, 1000);
        }
    }

    /**
     * JavaScript is on and caching is off, with the cache cleared, so every question page is
     * rendered fresh from the HTML passed in.
     */
    private void setupWebView() {
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        // Returning true consumes long presses, so the WebView's own long-press handling such as
        // text selection does not start.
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
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    /**
     * The loading dialog is hidden for every reply. Success is decided from the body by
     * CommonUtil.isSuccessResponse, and only a successful body is stored in responseData. On
     * failure the server's message is shown, or a fixed text if it is empty.
     */
    @Override
    public void onResponse(String msg, CommonUtil.RequestType requestType, boolean isSuccess) {
        CommonUtil.hideLoadingDialog();
        switch (requestType) {
            case QUESTION_DETAIL:
                if (CommonUtil.isSuccessResponse(msg)) {
                    responseData = msg;
                    displayQuestion(responseData, languageChecked);
                } else {
                    String errorMsg = CommonUtil.getMessageFromJson(msg).isEmpty() ? "Something went wrong" : CommonUtil.getMessageFromJson(msg);
                    contentView.setVisibility(View.GONE);
                    noNetworkIcon.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(errorMsg);
                    CommonUtil.showSnackbar(parentLayout, errorMsg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Position -1 is ignored. fromQuestionList is set before onBackPressed so that the call closes
     * the grid instead of finishing the activity. The chosen question is then loaded.
     */
    @Override
    public void onItemClick(View view, int position) {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "itemClicked=", "=" + position);
        if (questions == null || position == -1) {
        } else {
            fromQuestionList = true;
            onBackPressed();
            currentIndex = position;
            loadQuestionAt(currentIndex);
        }
    }

    /**
     * Dims the next controls on the last question and the back controls on the first; with a
     * single question both are dimmed. The colours are only a hint, since onClick does its own
     * bounds checks. Audio is paused before the adapter highlights the position and the request
     * goes out.
     */
    public void loadQuestionAt(int position) {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "getQuesByPos", "pos=" + position);
        if (questions == null || position == -1) {
        } else if (questions.size() == 0) {
        } else {
            if (position == (questions.size() - 1)) {
                nextArrow.setTextColor(Color.parseColor("#93b4da"));
                nextLabel.setTextColor(Color.parseColor("#93b4da"));
            } else {
                nextArrow.setTextColor(Color.parseColor("#157fd2"));
                nextLabel.setTextColor(Color.parseColor("#157fd2"));
            }
            if (position == 0) {
                backArrow.setTextColor(Color.parseColor("#93b4da"));
                backLabel.setTextColor(Color.parseColor("#93b4da"));
            } else {
                backArrow.setTextColor(Color.parseColor("#157fd2"));
                backLabel.setTextColor(Color.parseColor("#157fd2"));
            }
            pauseAudio();
            questionAdapter.setSelectedPosition(position);
            loadQuestion(questions.get(position).getQuestionId());
        }
    }

    /**
     * A visible grid is closed and the app bar restored without leaving. Otherwise, once a grid
     * item has been picked, the WebView is stopped and destroyed before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "state", "back press");
        if (fromQuestionList) {
            if (questionContainer.getVisibility() == View.VISIBLE) {
                questionContainer.setVisibility(View.GONE);
                appBar.setVisibility(View.VISIBLE);
                return;
            } else {
                try {
                    if (webView != null) {
                        webView.stopLoading();
                        webView.removeAllViews();
                        webView.destroy();
                    }
                } catch (Exception e) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "exc=", "=" + e.toString());
                }
            }
        }

        super.onBackPressed();
    }

    /**
     * The buffered percentage (0 to 100) is drawn as the secondary progress.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        seekBar.setSecondaryProgress(i);
    }

    /**
     * Re-renders the stored reply in the chosen language; no request is sent.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "onCheckedChanged ", " isChecked " + isChecked);
        languageChecked = isChecked;
        displayQuestion(responseData, isChecked);
    }

    /**
     * Back and next check the network before changing currentIndex, so an offline tap leaves the
     * index as it was. Back at index 0 does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                if (NetworkChecker.getInstance(BookSolution.this).isNetworkAvailable()) {
                    if (currentIndex > 0) {
                        currentIndex = currentIndex - 1;
                        loadQuestionAt(currentIndex);
                    } else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.e, "BACK", "no question found");
                    }
                    break;
                } else {
                    CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                }
                break;
            case R.id.next:
                if (NetworkChecker.getInstance(BookSolution.this).isNetworkAvailable()) {
                    // questions is null if the grid was never built in onCreate; there is then no
                    // next question.
                    if (questions != null && currentIndex < (questions.size() - 1)) {
                        currentIndex = currentIndex + 1;
                        loadQuestionAt(currentIndex);
                    } else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.e, "NEXT", "no question found");
                    }
                    break;
                } else {
                    CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                }
                break;
            // Pauses the audio and reopens the question grid over the app bar.
            case R.id.optionmenu:
                pauseAudio();
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.close:
                onBackPressed();
                break;
            case R.id.ButtonTestPlayPause:
                if (playerMode == 1) {
                    if (NetworkChecker.getInstance(BookSolution.this).isNetworkAvailable()) {
                        // The source is set and prepared in the background on the first tap
                        // only; playback starts once preparation completes.
                        if (!audioPrepared) {
                            // Taps while preparation is running do nothing. If setting the source
                            // fails, reset returns the player to idle so the next tap can retry.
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
                        // Once prepared, each tap toggles play and pause, and updateSeekProgress
                        // restarts the progress ticks after a start.
                        audioDuration = mediaPlayer.getDuration();
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            playPauseButton.setImageResource(R.drawable.button_pause);
                        } else {
                            mediaPlayer.pause();
                            playPauseButton.setImageResource(R.drawable.button_play);
                        }
                        updateSeekProgress();
                        break;
                    } else {
                        CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                        break;
                    }
                }
                // Without an audio player (mode other than 1) the button does nothing.
                break;
            case R.id.no_network:
                if (NetworkChecker.getInstance(BookSolution.this).isNetworkAvailable()) {
                    loadQuestionAt(currentIndex);
                    break;
                } else {
                    CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                }
                break;
            // The video card and the floating button both open VideoPlayer with the current link.
            case R.id.video_layer:
                if (NetworkChecker.getInstance(BookSolution.this).isNetworkAvailable()) {
                    Intent i = new Intent(BookSolution.this, VideoPlayer.class);
                    startActivity(i.putExtra("video_link", videoLink));
                } else {
                    CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                }
                break;
            case R.id.video_fab:
                if (NetworkChecker.getInstance(BookSolution.this).isNetworkAvailable()) {
                    Intent intent = new Intent(BookSolution.this, VideoPlayer.class);
                    startActivity(intent.putExtra("video_link", videoLink));
                } else {
                    CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The toolbar's up arrow behaves like the back key and also hides the keyboard.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                CommonUtil.hideKeyboard(BookSolution.this);
                consume = true;
        }
        return consume || super.onOptionsItemSelected(item);
    }

    /**
     * Only the icon is reset; the progress ticks stop by themselves because the player is no
     * longer playing.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playPauseButton.setImageResource(R.drawable.button_play);
    }

    /**
     * A missing string extra falls back to "", and getInt returns 0 when lang is absent. initViews
     * must run before loadQuestionNumbers, which uses appBar and questionContainer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "state", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_solution);
        questionData = getIntent().getStringExtra("data") != null ? getIntent().getStringExtra("data") : "";
        testId = getIntent().getStringExtra("test_id") != null ? getIntent().getStringExtra("test_id") : "";
        testName = getIntent().getStringExtra("test_name") != null ? getIntent().getStringExtra("test_name") : "";
        language = getIntent().getExtras().getInt("lang");
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "lang ", "lang " + language);
        initViews();
        loadQuestionNumbers();
    }

    /**
     * Pending progress callbacks are removed before the player is released, so no tick touches a
     * released player.
     */
    @Override
    protected void onDestroy() {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "state", "onDestroy");
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Pauses playback when the activity loses the foreground.
     */
    @Override
    protected void onPause() {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "state", "pause");
        pauseAudio();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "state", "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "state", "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "state", "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "state", "onStop");
        super.onStop();
    }

    /**
     * Seeks only while playing, to the bar's progress as a share of the track. The division
     * happens first in integers: 125050 / 100 gives 1250, and at progress 40 the target is 50000
     * ms. Returning false lets the SeekBar handle the touch and move its thumb.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.SeekBarTestPlay) {
            if (mediaPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) view;
                int playPositionInMillisecconds = (audioDuration / 100) * sb.getProgress();
                mediaPlayer.seekTo(playPositionInMillisecconds);
            }
        }
        return false;
    }

    /**
     * Binds the views and listeners; the toggle is shown only for language 2. The play button gets
     * its listener later, in initAudioPlayer.
     */
    public void initViews() {
        appBar = findViewById(R.id.appbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle("Answer Explanation");

        parentLayout = findViewById(R.id.parent);
        contentView = findViewById(R.id.content_view);
        testNameView = findViewById(R.id.test_name);
        languageToggle = findViewById(R.id.language);
        if (language == 2) {
            languageToggle.setVisibility(View.VISIBLE);
        } else
            languageToggle.setVisibility(View.GONE);
        setupWebView();
        videoFab = findViewById(R.id.video_fab);
        videoLayer = findViewById(R.id.video_layer);
        audioLayer = findViewById(R.id.audio_layer);
        questionContainer = findViewById(R.id.question_container);
        errorMessage = findViewById(R.id.error_message);
        noNetworkIcon = findViewById(R.id.no_network);
        nextLabel = findViewById(R.id.next);
        nextArrow = findViewById(R.id.next_arrow);
        backLabel = findViewById(R.id.back);
        backArrow = findViewById(R.id.back_arrow);
        optionMenu = findViewById(R.id.optionmenu);
        optionMenu.setFont(CommonUtil.FontType.ICON_FONT_K12, 0);
        nextArrow.setFont(CommonUtil.FontType.ICON_FONT_K12, 0);
        backArrow.setFont(CommonUtil.FontType.ICON_FONT_K12, 0);
        videoLayer.setOnClickListener(this);
        videoFab.setOnClickListener(this);
        nextLabel.setOnClickListener(this);
        backLabel.setOnClickListener(this);
        optionMenu.setOnClickListener(this);
        languageToggle.setOnCheckedChangeListener(this);
        noNetworkIcon.setOnClickListener(this);
    }

    /**
     * Acts only with an audio player that is playing; one updateSeekProgress call then syncs the
     * bar and starts no new tick, since playback has stopped.
     */
    public void pauseAudio() {
        if (playerMode == 1) {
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
