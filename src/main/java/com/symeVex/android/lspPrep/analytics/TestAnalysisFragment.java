/*
 * Shows the per-question analysis of a finished test in a WebView, and in its evaluated mode runs
 * a timed attempt that is scored and saved locally. Loading is a chain: loadAttempt posts to the
 * server, onResponse routes each reply by request type, handleTestJson stores the test JSON and
 * asks for the user's answers, ZipDownloadTask fetches and unpacks the media archive, and loadTest
 * fills the per-question arrays and loads the page. The page gets its data through javascript:
 * calls in onPageFinished and calls back through the bridge object. Many methods share mutable
 * fields, above all the section fields that loadSection overwrites, so a section must be reloaded
 * before those fields are read.
 */
package com.symeVex.android.lspPrep.analytics;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.TestItemAdapter;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.testplatform.QuestionItem;
import com.symeVex.android.lspPrep.testplatform.TestPlatform;
import com.symeVex.android.lspPrep.tooltip.TooltipUtils;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;
import com.symeVex.android.lspPrep.utils.ZipExtractor;
import com.symeVex.android.lspPrep.webbridge.TestJsBridge;

import okhttp3.FormBody;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestAnalysisFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ResponseListener {
    /**
     * Text-zoom percentages that applyFontSize pairs with the stored font choice 0 to 3. The
     * WebView reads the value as a percentage, so 50 shows text at half size and 150 at one and a
     * half times.
     */
    private static final float ZOOM_SCALE_NORMAL = 100;
    private static final float ZOOM_SCALE_LARGE = 150;
    private static final float ZOOM_SCALE_SMALL = 75;
    private static final float ZOOM_SCALE_VERY_SMALL = 50;
    /**
     * Static, so the name that loadTest reads is shared by every instance of this fragment and
     * outlives any one of them.
     */
    public static String testName;
    /**
     * Start time of an attempt in the form yyyy-MM-dd HH:mm:ss. It is set when Start Now is
     * pressed, or taken from the intent by evaluateTest, and is written into the test_info row.
     */
    public String stampTime;
    /**
     * Sources for the question audio, the user's recorded response and the suggested-answer page.
     * onClick calls isEmpty on them, so each must be non-null before its button is pressed.
     */
    public String audioUrl, yourResponseUrl, suggestedAnswerUrl;
    /**
     * Input kind of the current question. saveAnswer copies input only for the two kinds it
     * handles; any other value leaves userAnswers as it is.
     */
    public int answerType;
    /**
     * Set by checkStorageState; ZipDownloadTask downloads only when both are true.
     */
    public boolean storageWritable, storageAvailable;
    public String mainCategoryId;
    public ToggleButton languageToggle;
    public WebView passageWebView, webView;
    public View sectionView, questionListView;
    /**
     * True while the footer sits at the bottom. showFooter callers set it false and hideFooter
     * callers set it true, and the option-menu click uses it to decide which way to move the
     * panel.
     */
    public boolean panelVisible = true;
    /**
     * currentQuestion is a global index across all sections, while inSectionCounter indexes inside
     * currentSection. They stay tied by currentQuestion = countQuestionsBefore(currentSection) +
     * inSectionCounter.
     */
    public int currentSection, currentQuestion = 0;
    public int inSectionCounter = 0;
    /**
     * Written by loadSection for whichever section it loaded last, so its meaning changes with
     * every loadSection or countQuestionsBefore call.
     */
    public int questionsInSection;
    public AlertDialog sectionDialog, startDialog, exitDialog, fontDialog;
    public JSONObject testJson;
    /**
     * sectionNavCount counts question lists opened since the last back or next tap, which reset it
     * and drop the footer. resumeCount holds the number of saved resume_test rows for this test
     * and user; when it is above zero, loadTest runs the timer from the stored time left.
     */
    public int sectionNavCount, resumeCount;
    /**
     * reviewMode is set when testId names an .html file. evaluated comes from the boolFlag
     * argument and selects the timed attempt. autoSaveEnabled gates saveResumeState.
     */
    public boolean reviewMode, evaluated, autoSaveEnabled = true;
    public LinearLayout markAsCorrectLayout;
    public float score;
    public int correctQuestions;
    private View reportErrorView;
    /**
     * Per-section marks from loadSection, copied into correctMarks and wrongMarks for each
     * question when an attempt starts.
     */
    public Double correctMark;
    public double correctMarks[];
    public double wrongMark;
    public double wrongMarks[];
    /**
     * Parallel arrays indexed by global question position. An answer of "u" means unanswered, and
     * evaluateTest compares userAnswers with correctAnswers without regard to case.
     */
    public String[] correctAnswers;
    public String[] correctAnswerTexts, userAnswers;
    public ImageView noNetworkIcon;
    public RelativeLayout mainLayout;
    public RelativeLayout subscribeLayout;
    public boolean hindiSelected = false;
    /**
     * 1-based display numbers, so questionNumbers[i] is i + 1. showPassageDialog uses them in its
     * default title.
     */
    public int[] questionNumbers;
    /**
     * Seconds charged to each question; each timer tick adds one to the slot of currentQuestion.
     */
    public int[] timeSpent;
    public boolean noEntryInDatabase = false;
    public long sectionTimeSec;
    public TextView questionTitle;
    /**
     * Raw get_user_answers reply. An empty string means there is no server attempt data: loadTest
     * then reads answers from test_details, and evaluateTest takes ttakenId from the intent.
     */
    public String attemptedJson = "";
    public JSONArray questionArray;
    public String dbPath;
    public Bundle arguments;
    /**
     * Iterator over the question-id keys of resumeJson. loadTest refreshes it for each question
     * because an iterator cannot be rewound.
     */
    public Iterator<String> answerKeys;
    public int questionOffset;
    public Button queueAudioButton;
    public Button yourResponseButton;
    public Button suggestedAnswerButton;
    public CustomTextviews testNameView;
    public CustomTextviews scribblePadView;
    public CustomTextviews timerView;
    public TextView statusText;
    /**
     * One flag per global position. toggleFlag flips it, and buildQuestionItems shows a flag icon
     * for each set entry.
     */
    public boolean[] flaggedQuestions;
    public CustomTextviews markQuestionView;
    public CustomTextviews optionMenuView;
    /**
     * Result code per question: 0 unattempted, 1 correct, 2 wrong. evaluateTest writes these codes
     * and buildQuestionItems maps them to icons.
     */
    public int[] resultArray;
    public int[] sectionNumbers;
    public String[] questionIds;
    public String timerText;
    public String zipFileName;
    public String[] questionTypes;
    public LinearLayout footerLayout;
    public long totalTimeSec;
    /**
     * The resume object of the server reply, keyed by question id. Each entry carries answer,
     * answered and correct_ans.
     */
    public JSONObject resumeJson;
    /**
     * timeLeft is the raw time_left text of the first resume row. timeLeftSeconds is the countdown
     * in whole seconds, refreshed on each tick.
     */
    public String timeLeft;
    public Long timeLeftSeconds;
    public int totalQuestions;
    public String testId;
    public String questionId;
    public ProgressDialog progressDialog;
    public String answersString;
    /**
     * Starts as the full archive URL from the server. After a download whose last path segment
     * contains .zip, it holds only that file name, which onPostExecute joins to cacheDir.
     */
    public String zipLink;
    public boolean downloadFailed;
    /**
     * External files directory taken in onAttach. The archive is saved there and extracted into
     * it.
     */
    public String cacheDir;
    public PostRequestTask loadTestTask;
    public String userId;
    public PostRequestTask analysisTask;
    /**
     * Tell onClick whether the next tap on the audio or response button should start or stop
     * playback. The show*Icon methods keep them in step with the icons.
     */
    boolean audioPlaying;
    boolean responsePlaying;
    /**
     * Obtained in onCreate, which runs before onViewCreated queries resume_test with it.
     */
    public ClassroomDatabase dbHelper;
    public Button nextButton;
    /**
     * Sum of the correct marks of all questions, built when Start Now is pressed or read from the
     * intent by evaluateTest.
     */
    public int totalScore;
    public int sectionCount;
    public RelativeLayout fractionLayout;
    public EditText denominatorInput, numeratorInput;
    public EditText descriptiveAnswer;
    public TextView passageButton;
    public Button backButton;
    public Button markAsCorrectButton;
    public TextView markAsCorrectHelp;
    public TextView subscribeMessage;
    public Button subscribeButton;
    public ProgressBar loadingBar;
    public JSONArray sectionsArray;
    public Context appContext;
    public SeekBar seekBar;
    /**
     * Kept in a field so that a JSON failure in the MARK_ERROR_QUES reply can send the parameters
     * that were posted along with the crash report.
     */
    private FormBody.Builder requestParams;
    private AlertDialog reportDialog;
    /**
     * Exists only in the evaluated mode. onDestroy and evaluateTest cancel it so that no tick runs
     * after the screen is gone.
     */
    public CountDownTimer countDownTimer;
    /**
     * One player at a time. playAudio creates it and stopAudio releases it and sets it to null,
     * which also ends the seek-bar refresh loop.
     */
    private MediaPlayer mediaPlayer;
    private AudioPlaybackTask audioTask;
    /**
     * mediaDuration is the clip length in milliseconds. mediaPrepared is true from onPrepared
     * until stopAudio or completion, and progressUpdater runs only while it is set.
     */
    private int mediaDuration = 0;
    private boolean mediaPrepared = false;
    /**
     * Keeps a second tap on the help icon from stacking another tooltip; it is cleared 3 seconds
     * after each tap.
     */
    public boolean tooltipShown = false;

    /**
     * Fragments must keep a public no-argument constructor because the framework recreates them
     * with it. Each instance also runs CommonUtil.initialize.
     */
    public TestAnalysisFragment() {
        CommonUtil.initialize();
    }

    /**
     * Builds one list row per section that shows how many of its questions have an answer other
     * than "u". Counting uses each section's global index range: with sections of 10, 15 and 20
     * questions, section 1 covers positions 10 to 24. Both loops call loadSection, so the section
     * fields point at the last section when this returns.
     */
    private ArrayList<QuestionItem> buildSectionItems() {
        ArrayList<QuestionItem> sectionItems = new ArrayList<QuestionItem>();
        // One label and one count per section; isAttempted starts at zero for each.
        String[] sectionPos = new String[sectionCount];
        int[] isAttempted = new int[sectionCount];
        try {
            for (int i = 0; i < userAnswers.length; i++) {
                sectionPos[i] = "Section " + (i + 1);
                loadSection(i);
                // countQuestionsBefore reloads the section, so questionsInSection belongs to section i here
                int attCount = countQuestionsBefore(i) + questionsInSection;
                for (int j = countQuestionsBefore(i); j < attCount; j++) {
                    if (userAnswers[j].equalsIgnoreCase("u")) {
                        isAttempted[i] += 0;
                    } else {
                        isAttempted[i] += 1;
                    }
                }

            }

        } catch (Exception e) {
        }
        for (int i = 0; i < sectionCount; i++) {
            QuestionItem item = new QuestionItem();
            item.setLabel("<b>" + sectionPos[i] + "</b>");
            loadSection(i);
            // The section is reloaded so that questionsInSection belongs to section i again. With
            // 12 of 15 answered, the status reads Attempted 12/15.
            item.setStatus("<font color=\"#00b5d9;\">Attempted " + isAttempted[i]
                    + "/" + questionsInSection + "</font>");
            sectionItems.add(item);
        }

        return sectionItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.testnew_analysis, container, false);
    }

    public void onQuestionChanged(int section, int inSectionIndex) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and onViewCreated, so appContext, progressDialog and
        // cacheDir are ready for every later step, including ZipDownloadTask.
        this.appContext = context;
        progressDialog = new ProgressDialog(context);
        cacheDir = CommonUtil.getExternalFilesDirPath(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Review mode gets no menu. A timed attempt gets testviewmenu with its evaluate and flag
        // items, and the analysis gets font_menu.
        if (!reviewMode)
            inflater.inflate(evaluated ? R.menu.testviewmenu : R.menu.font_menu, menu);
    }

    /**
     * Casts the host to AppCompatActivity, so the host must be one. getSupportActionBar returns
     * null when the theme has no action bar.
     */
    public ActionBar getActionBarSupport() {
        ActionBar actionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();
        return actionBar;
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);

        mainLayout = (RelativeLayout) view.findViewById(R.id.test_view_fragment);
        // Keeps the display on while the test view is shown, so a long timed attempt does not let
        // the screen sleep.
        mainLayout.setKeepScreenOn(true);
        subscribeLayout = (RelativeLayout) view.findViewById(R.id.subscribed);
        subscribeMessage = (TextView) view.findViewById(R.id.text_msg);
        subscribeButton = (Button) view.findViewById(R.id.subscribe_btn);
        noNetworkIcon = (ImageView) view.findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);
        markAsCorrectLayout = (LinearLayout) view.findViewById(R.id.mark_as_correct_layer);
        markAsCorrectButton = (Button) view.findViewById(R.id.mark_as_correct);
        markAsCorrectHelp = (TextView) view.findViewById(R.id.mark_as_correct_help);
        this.nextButton = (Button) view.findViewById(R.id.next);
        this.backButton = (Button) view.findViewById(R.id.back);
        sectionView = view.findViewById(R.id.secquestiondetail);
        questionListView = view.findViewById(R.id.quequestiondetail);
        optionMenuView = (CustomTextviews) view.findViewById(R.id.optionmenu);
        questionTitle = (TextView) view.findViewById(R.id.Question);
        RelativeLayout pauseLayout = (RelativeLayout) view.findViewById(R.id.pauselayout);
        loadingBar = (ProgressBar) view
                .findViewById(R.id.progress_web_testhistory);
        webView = (WebView) view.findViewById(R.id.passWeb);
        queueAudioButton = (Button) view.findViewById(R.id.que_audio);
        yourResponseButton = (Button) view.findViewById(R.id.your_response);
        suggestedAnswerButton = (Button) view.findViewById(R.id.suggested_answer);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        reportErrorView = view.findViewById(R.id.report_error);
        reportErrorView.setOnClickListener(this);
        // Returning true consumes every touch, so the user cannot drag the seek bar; it only
        // mirrors playback position.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // fromUser is false for the setProgress calls made by progressUpdater, so those
                // updates never seek the player back into itself.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    updateSeekBar();
                }
            }
        });
        queueAudioButton.setOnClickListener(this);
        yourResponseButton.setOnClickListener(this);
        suggestedAnswerButton.setOnClickListener(this);
        queueAudioButton.setVisibility(View.GONE);
        yourResponseButton.setVisibility(View.GONE);
        suggestedAnswerButton.setVisibility(View.GONE);
        // The same settings object is used again after the mode setup, where JavaScript and zoom
        // are switched on a second time.
        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Software rendering is applied only on Honeycomb and later, where setLayerType exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        // Scripts in pages loaded here can call the bridge under the JavaScript name
        // interface_analysis. The bridge is given the activity and this fragment.
        webView.addJavascriptInterface(new TestJsBridge(getActivity(), this), "interface_analysis");
        webView.getSettings().setUseWideViewPort(true);
        // Passing true clears disk files as well as memory, so pages and images are read again
        // from their sources rather than from an older cached copy.
        webView.clearCache(true);
        webView.getSettings().setAllowFileAccess(true);
        // Consuming long clicks and turning off long-clickable stops the text-selection menu
        // inside the page.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        webView.setLongClickable(false);
        // This client is replaced by the second setWebChromeClient call, and only the last client
        // set stays in effect.
        webView.setWebChromeClient(new WebChromeClient());

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.getSettings().setDomStorageEnabled(true);
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // Storage and cache settings are applied by reflection so older SDKs without them are skipped
            try {
                Method method = WebSettings.class.getMethod("setDomStorageEnabled",
                        new Class[]{boolean.class});
                method.invoke(settings, true);

                method = WebSettings.class.getMethod("setDatabaseEnabled", new Class[]{boolean.class});
                method.invoke(settings, true);

                method = WebSettings.class.getMethod("setDatabasePath", new Class[]{String.class});
                // The database and app-cache paths are built inside the app's private data
                // directory from its package name.
                method.invoke(settings,
                        "/data/data/" + getActivity().getPackageName()
                                + "/databases/");

                method = WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]{Long.TYPE});
                // 1024 * 1024 * 8 is 8,388,608 bytes, an 8 MiB limit for the app cache.
                method.invoke(settings, 1024 * 1024 * 8);

                method = WebSettings.class.getMethod("setAppCachePath", new Class[]{String.class});
                method.invoke(settings,
                        "/data/data/" + getActivity().getPackageName()
                                + "/cache/");

                method = WebSettings.class.getMethod("setAppCacheEnabled", new Class[]{boolean.class});
                method.invoke(settings, true);

            } catch (NoSuchMethodException e) {

            } catch (InvocationTargetException e) {

            } catch (IllegalAccessException e) {

            }
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    String result = "";
                    String correct = "";
                    // Joins the result codes with a trailing pipe: [1, 0, 2] gives "1|0|2|". The
                    // correct answers are joined the same way.
                    for (int resultant = 0; resultant < resultArray.length; resultant++) {
                        result += resultArray[resultant] + "|";
                    }
                    for (int correctAnswer = 0; correctAnswer < correctAnswerTexts.length; correctAnswer++) {
                        correct += correctAnswerTexts[correctAnswer] + "|";
                    }
                    JSONObject testData = testJson;
                    String mathMlUrl = SharedPrefs.getString(getActivity(), "mathmlUrl");
                    CommonUtil.logMessage(CommonUtil.LogLevel.e, "TFN", "ml=" + mathMlUrl);
                    // The address is placed inside single quotes in the script call without
                    // escaping.
                    webView.loadUrl("javascript:getMathMLURL('" + mathMlUrl + "')");

                    if (resumeCount == 0)
                        webView.loadUrl("javascript:getJsonWhole(" + testData
                                + ",false)");
                    else
                        webView.loadUrl("javascript:getJsonWhole(" + testData
                                + ",false)");

                    webView.loadUrl("javascript:getSolution(" + resumeJson + ")");
                    // JSONObject.quote wraps the string in double quotes and escapes quotes and
                    // backslashes, so each answer list stays a single JavaScript string literal.
                    webView.loadUrl("javascript:getAnsValues(" + JSONObject.quote(answersString)
                            + ")");
                    webView.loadUrl("javascript:getResultantArray('" + result
                            + "')");
                    webView.loadUrl("javascript:getCorrectArray(" + JSONObject.quote(correct)
                            + ")");
                    webView.loadUrl("javascript:toggleLanguage(" + hindiSelected
                            + ")");

                } catch (Exception e) {
                }
                // Hidden after the try block, so the spinner goes away even when a step throws and
                // the remaining script calls are skipped.
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber,
                                         String sourceID) {
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }
        });

        numeratorInput = (EditText) view.findViewById(R.id.numerator);
        fractionLayout = (RelativeLayout) view.findViewById(R.id.fracans);
        denominatorInput = (EditText) view.findViewById(R.id.denominator);
        markQuestionView = (CustomTextviews) view
                .findViewById(R.id.mark_question);
        languageToggle = (ToggleButton) view.findViewById(R.id.language);
        passageButton = (TextView) view.findViewById(R.id.passageViewButton);
        descriptiveAnswer = (EditText) view.findViewById(R.id.descriptiveAns);
        footerLayout = (LinearLayout) view.findViewById(R.id.footerbuttons);
        statusText = (TextView) view.findViewById(R.id.answer_status);
        passageButton.setText(Html.fromHtml("<u>Directions/Passage</u>"));
        scribblePadView = (CustomTextviews) view
                .findViewById(R.id.scribble_pad);
        userId = SharedPrefs.getString(getActivity(), "user_id");
        CommonUtil.applyTypeface(getActivity(), passageButton,
                CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,
                Typeface.NORMAL);
        CommonUtil.applyTypeface(getActivity(), numeratorInput,
                CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI,
                Typeface.NORMAL);
        CommonUtil.applyTypeface(getActivity(), denominatorInput,
                CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI,
                Typeface.NORMAL);
        CommonUtil.applyTypeface(getActivity(), descriptiveAnswer,
                CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI,
                Typeface.NORMAL);
        markQuestionView.setFont(CommonUtil.FontType.ICON_FONT,
                Typeface.NORMAL);
        scribblePadView.setFont(CommonUtil.FontType.ICON_FONT,
                Typeface.NORMAL);
        optionMenuView.setFont(CommonUtil.FontType.ICON_FONT,
                Typeface.NORMAL);
        // boolFlag selects the mode: true for a timed attempt with the timer and test name in a
        // custom action bar, false for reviewing an analysis.
        evaluated = getArguments().getBoolean("boolFlag", false);
        if (evaluated) {
            ViewGroup customActionBarView = (ViewGroup) getActivity()
                    .getLayoutInflater().inflate(
                            R.layout.actionbar_testplatform, null);
            getActionBarSupport().setDisplayShowHomeEnabled(false);
            getActionBarSupport().setDisplayShowTitleEnabled(false);
            getActionBarSupport().setDisplayHomeAsUpEnabled(true);
            getActionBarSupport().setDisplayUseLogoEnabled(false);
            getActionBarSupport().setDisplayShowCustomEnabled(true);
            // The back arrow replaces the default up indicator. Home taps then go to
            // onOptionsItemSelected, which calls onBackPressed.
            Drawable backArrow = ContextCompat.getDrawable(this.appContext, R.drawable.back_arrow);
            getActionBarSupport().setHomeAsUpIndicator(backArrow);
            getActionBarSupport().setCustomView(customActionBarView);
            timerView = (CustomTextviews) getActionBarSupport()
                    .getCustomView()
                    .findViewById(R.id.ques_timer);
            timerView.setFont(
                    CommonUtil.FontType.BEBAS,
                    Typeface.NORMAL);

            testNameView = (CustomTextviews) getActionBarSupport()
                    .getCustomView()
                    .findViewById(R.id.test_name);
            testNameView.setFont(
                    CommonUtil.FontType.CALIBRI,
                    Typeface.NORMAL);
            testNameView.setSelected(true);
        }
        passageButton.setVisibility(View.GONE);
        fractionLayout.setVisibility(View.GONE);
        descriptiveAnswer.setVisibility(View.GONE);
        backButton.setClickable(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        this.startDialog = new AlertDialog.Builder(getActivity())
                .create();
        this.exitDialog = new AlertDialog.Builder(getActivity())
                .create();
        new AlertDialog.Builder(getActivity())
                .create();
        this.testId = getArguments().getString("test_id");
        // Counts saved resume rows for this test and user. sqlLiteral quotes and escapes both
        // values, so they are matched as string literals.
        this.resumeCount = dbHelper.countRows("resume_test",
                "test_id like " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId));
        // Takes time_left from the first matching resume row. loadTest parses it with Long.valueOf
        // when resumeCount is above zero, so it must then be numeric text.
        timeLeft = dbHelper.queryFirstString(
                "resume_test", "time_left",
                "test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId));
        String[] timeArray = dbHelper.queryStringColumn(false, "resume_test", "time",
                "test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId), "id");
        if (timeArray != null) {
            for (int t = 0; t < timeArray.length; t++) {

            }
        }

        if (!this.evaluated) {
            markQuestionView.setVisibility(View.GONE);
            scribblePadView.setVisibility(View.GONE);
        } else {
            markQuestionView.setVisibility(View.VISIBLE);
            scribblePadView.setVisibility(View.VISIBLE);
        }
        if (evaluated)
            timerView.setText(timerText);
        // Only the timed attempt reads attempt data from the intent here. In the analysis mode
        // attemptedJson stays empty, and loadTest is reached later through the server chain that
        // loadAttempt starts.
        if (evaluated)
            attemptedJson = getActivity().getIntent().getStringExtra("testattempted");
        else
            attemptedJson.isEmpty();
        if (!attemptedJson.isEmpty())
            loadTest();


    }

    @Override
    public void onResponse(final String result, final CommonUtil.RequestType requestType, boolean success) {
        // Callback for every PostRequestTask started by this fragment, routed by request type. It
        // returns early once the fragment is detached or being removed, because each branch
        // touches views, the activity or the arguments.
        if (getActivity() == null) {
            return;
        }
        if (isRemoving()) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        switch (requestType) {
            case LOAD_TEST:
                // An empty reply shows an error dialog whose button closes the whole activity.
                if (result.isEmpty()) {
                    CommonUtil.showAlertDialog(appContext, "Error",
                            "Something went wrong. Please try later", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonUtil.alertDialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1);
                    return;
                }
                try {
                    final JSONObject json = new JSONObject(result);
                    int isSuccess = json.getInt("success");
                    int status = 0;
                    // A success value of 0 ends the screen through the error dialog; any other
                    // value continues the chain.
                    if (isSuccess == status) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CommonUtil.showAlertDialog(getActivity(), "Error",
                                    "Something went wrong. Please try later", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            CommonUtil.alertDialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }, 1);
                        } else {
                            CommonUtil.showAlertDialog(getActivity(), "Error",
                                    "Something went wrong. Please try later", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            CommonUtil.alertDialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }, 1);
                        }
                    } else {
                        // addQuestionCountsToJson rewrites the reply before handleTestJson stores
                        // it, so the database holds the rewritten JSON that loadTest later reads.
                        String modifiedJson = CommonUtil.addQuestionCountsToJson(result);
                        handleTestJson(modifiedJson);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case MARK_AS_CORRECT:
                CommonUtil.hideLoadingDialog();
                mainLayout.setVisibility(View.VISIBLE);
                if (result.isEmpty()) {
                    CommonUtil.showAlertDialog(appContext, "Error",
                            "Something went wrong. Please try later", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonUtil.alertDialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1);
                    return;
                } else {
                    try {
                        final JSONObject json = new JSONObject(result);
                        int isSuccess = json.getInt("success");
                        int status = 1;
                        // Only success 1 counts. The server message is shown, and the page is
                        // asked to redraw the question as marked correct.
                        if (isSuccess == status) {
                            CommonUtil.showToast(getActivity(), json.getString("message"));
                            mainLayout.setVisibility(View.VISIBLE);
                            webView.loadUrl("javascript:markAsCorrectQuestionView()");
                        } else {
                            CommonUtil.showAlertDialog(appContext, "Error",
                                    "Something went wrong. Please try later", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            CommonUtil.alertDialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }, 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.sendCrashReportSimple(getActivity(), requestType, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;


            case TEST_ATTEMPTED:
                mainLayout.setVisibility(View.VISIBLE);
                CommonUtil.hideLoadingDialog();
                if (result.isEmpty()) {
                    CommonUtil.showAlertDialog(appContext, "Error",
                            "Something went wrong. Please try later", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonUtil.alertDialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1);
                    return;
                } else {
                    try {
                        final JSONObject result1 = new JSONObject(result);
                        // success is checked before user_subscribed, so a reply with success 2
                        // shows its HTML message without a subscribe button and never reaches the
                        // subscription check.
                        if (result1.getInt("success") == 0) {
                            CommonUtil.showAlertDialog(appContext, "Error",
                                    "Something went wrong. Please try later", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            CommonUtil.alertDialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }, 1);
                            return;
                        } else if (result1.getInt("success") == 2) {
                            subscribeLayout.setVisibility(View.VISIBLE);
                            mainLayout.setVisibility(View.GONE);
                            subscribeMessage.setText(Html.fromHtml(result1.getString("message")));
                            subscribeButton.setVisibility(View.GONE);
                        } else if (result1.getInt("user_subscribed") == 0) {
                            subscribeLayout.setVisibility(View.VISIBLE);
                            mainLayout.setVisibility(View.GONE);
                            subscribeMessage.setText(result1.getString("message"));
                            subscribeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtil.showSimpleAlert(getContext(), "",
                                            getContext().getResources().getString(R.string.unlock_test));
                                }
                            });

                        } else {
                            // With the lang argument 2 the toggle is shown, and hindiSelected
                            // becomes true for any lang_id other than 1. onPageFinished passes the
                            // flag to the page's toggleLanguage.
                            int langType = result1.getInt("lang_id");
                            if (getArguments().getInt("lang") == 2) {
                                languageToggle.setVisibility(View.VISIBLE);
                                hindiSelected = langType != 1;
                                languageToggle.setChecked(hindiSelected);
                            } else languageToggle.setVisibility(View.GONE);
                            // loadTest reads the resume object from this reply once the archive is
                            // unpacked.
                            attemptedJson = result;


                            subscribeLayout.setVisibility(View.GONE);
                            zipLink = result1.getString("link");
                            CommonUtil.logMessage(CommonUtil.LogLevel.e, "zip link", zipLink);
                            // The media archive is downloaded before the test loads;
                            // ZipDownloadTask calls loadTest only after extraction.
                            new ZipDownloadTask().execute();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;


            case GET_FILE_DOWNLOADLINK:
                // For this request type only the loading dialog is closed.
                CommonUtil.hideLoadingDialog();
                if (result.isEmpty()) {
                }
                break;

            case MARK_ERROR_QUES:
                CommonUtil.hideLoadingDialog();
                if (result.isEmpty()) {
                    CommonUtil.showSnackbar(mainLayout, "Something went wrong. Please try later");
                } else {
                    try {
                        final JSONObject jobject = new JSONObject(result);
                        // The server message is shown whatever the success value is.
                        if (jobject.getInt("success") == 1) {
                            CommonUtil.showSnackbar(mainLayout, jobject.getString("message"));
                        } else {
                            CommonUtil.showSnackbar(mainLayout, jobject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.showSnackbar(mainLayout, "Something went wrong. Please try later");
                        // The crash report carries the request type, the parameters that were
                        // sent, the raw reply and the exception.
                        CommonUtil.sendCrashReport(getActivity(),
                                requestType, requestParams, result, e);
                    } catch (Exception e) {
                        CommonUtil.showSnackbar(mainLayout, "Something went wrong. Please try later");
                        e.printStackTrace();
                    }

                }
                break;

            default:
                break;
        }

    }


    /**
     * Sets storageAvailable and storageWritable from the state of external storage.
     * ZipDownloadTask goes ahead only when both are true.
     */
    protected void checkStorageState() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            storageAvailable = storageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            storageAvailable = true;
            storageWritable = false;
        } else {
            // We can neither read nor write
            storageAvailable = storageWritable = false;
        }
    }

    /**
     * Tears down any current playback first, so only one player exists at a time. The URL passes
     * through fixHtmlPaths so that server paths point at the extracted local files, and
     * AudioPlaybackTask then prepares the player. Offline, the new player is left unprepared and a
     * snackbar appears.
     */
    public void playAudio(String url) {
        try {
            stopAudio();
            String audioUrl1 = fixHtmlPaths(url);
            seekBar.setVisibility(View.VISIBLE);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
                audioTask = new AudioPlaybackTask();
                audioTask.execute(audioUrl1);
            } else {
                CommonUtil.showSnackbar(mainLayout, "To Resume PTE tests" +
                        " good internet connection is required.");
            }

        } catch (Exception e) {
        }
    }

    /**
     * Stops and releases the player and resets both play icons and their flags. The finally block
     * clears the progress and the player reference even when stop throws, so the next playAudio
     * builds a fresh player, and with mediaPlayer null the progressUpdater stops reposting itself.
     */
    public void stopAudio() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                if (audioTask != null) {
                    mediaPrepared = false;
                    audioTask.cancel(true);
                    seekBar.setProgress(0);
                }
            }
            showPlayIcon();
            showResponsePlayIcon();
        } catch (Exception e) {
        } finally {
            seekBar.setProgress(0);
            mediaPlayer = null;
        }
    }

    /**
     * The drawable goes on the right of the text, the arguments being left, top, right and bottom.
     * The flag tells onClick whether the next tap on the response button starts or stops playback.
     */
    public void showResponsePlayIcon() {
        yourResponseButton.setCompoundDrawablesWithIntrinsicBounds(0,
                0, R.drawable.play, 0);
        responsePlaying = false;
    }

    public void showResponsePauseIcon() {
        yourResponseButton.setCompoundDrawablesWithIntrinsicBounds(0 /* left */,
                0 /* top */, R.drawable.pause /* right */, 0 /* bottom */);
        responsePlaying = true;
    }

    /**
     * Same layout as the response icons but for the question-audio button; progressUpdater
     * reapplies the pause icon each second while audioPlaying is set.
     */
    public void showPlayIcon() {
        queueAudioButton.setCompoundDrawablesWithIntrinsicBounds(0,
                0, R.drawable.play, 0);
        audioPlaying = false;
    }

    public void showPauseIcon() {
        queueAudioButton.setCompoundDrawablesWithIntrinsicBounds(0 /* left */,
                0 /* top */, R.drawable.pause /* right */, 0 /* bottom */);
        audioPlaying = true;
    }

    /**
     * Stores the test JSON for this user, category and test in the local database, then asks the
     * server for the user's answers with a TEST_ATTEMPTED request. It reads the arguments field,
     * so loadAttempt must have filled it first. Offline, all content is hidden and the retry icon
     * shown; a JSON failure is only printed.
     */
    private void handleTestJson(String result) {
        try {
            final JSONObject json = new JSONObject(result);
            // The total is stored both as formatted minutes and as raw seconds. maxScore and
            // testType are fixed at 1 for this insert.
            String totalTime = CommonUtil.formatDurationMinutes("" + json.getLong("total_time_in_sec"));
            String testName = json.getString("test_name");
            totalQuestions = Integer.parseInt(json.getString("totalquestions"));
            String userId = SharedPrefs.getString(appContext, "user_id");
            // The host intent must carry extras; getExtras returns null otherwise, and only
            // JSONException is caught here.
            String mainCatId = getActivity().getIntent().getExtras().getString("main_cat_id");
            int testType = 1;
            int maxScore = 1;
            dbHelper.insertTestJson(userId, mainCatId, testId, result,
                    arguments.getInt("isMock"), arguments.getInt("lang"),
                    testName, totalQuestions, totalTime,
                    json.getLong("total_time_in_sec"), maxScore, testType);
            FormBody.Builder params = new FormBody.Builder();
            String ttakenId = arguments.getString("ttakenId");
            params.add("ttakenid", ttakenId);
            params.add("question_wise", "analysis");
            params.add("sol_required", "1");

            // All content is hidden while the request runs; the loading dialog gets the task so
            // the dialog can be tied to it.
            if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
                analysisTask = new PostRequestTask(appContext, CommonUtil
                        .getDomain1Url(getActivity())
                        + "/app/exam_prep_app_upgraded/exam_prep.php/get_user_answers",
                        params, CommonUtil.RequestType.TEST_ATTEMPTED,
                        this);
                mainLayout.setVisibility(View.GONE);
                subscribeLayout.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.GONE);
                CommonUtil.showLoadingDialog(getActivity(), analysisTask, "Loading..",
                        false, false);
                analysisTask.execute();
            } else {
                subscribeLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets everything up per question once the test JSON is in the local database and the archive
     * is unpacked. It reads the stored JSON, allocates one slot per question in each parallel
     * array and fills correctAnswers, then branches: a timed attempt shows a start dialog and a
     * timer, an analysis with server data reads the resume object and loads the bundled page, and
     * otherwise answers come from test_details.
     */
    private void loadTest() {
        applyFontSize();
        if (testId == null || testId.equals("")) {
            CommonUtil.showSnackbar(mainLayout, "Invalid testId found");
            getActivity().finish();
        } else if (testId.contains(".html"))
            reviewMode = true;

        // Review mode shows the stored page directly and returns before any array is allocated or
        // any listener set.
        if (reviewMode) {
            footerLayout.setVisibility(View.GONE);
            testName = dbHelper.queryFirstString("test_list", "test_name",
                    "test_id like " + sqlLiteral(testId));
            dbPath = CommonUtil.getExternalFilesDirPath(getActivity())
                    + File.separator + testId;
            webView.loadUrl("file://" + dbPath);
            return;
        } else {
            try {
                String loadTestJson = dbHelper.queryFirstString("test_json", "Jsonstring",
                        "test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(getActivity(), "user_id")));
                testJson = new JSONObject(loadTestJson);
                testName = testJson.getString("test_name");
                totalQuestions = testJson.getInt("totalquestions");
                totalTimeSec = testJson.getLong("total_time_in_sec");
                sectionsArray = testJson.getJSONArray("sections");
                sectionCount = sectionsArray.length();
                // A resumed attempt runs its timer from the stored seconds left instead of the
                // full time: with 3600 total and "1800" stored, the timer starts at 1800.
                if (resumeCount > 0)
                    totalTimeSec = Long.valueOf(timeLeft);
                if (evaluated)
                    testNameView.setText(testName);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        int i;
        // questionOffset and the first display number are both 1, so for 3 questions
        // questionNumbers becomes [1, 2, 3].
        int questionno = questionOffset = 1;
        questionNumbers = new int[totalQuestions];
        for (i = 0; i < questionNumbers.length; i++) {
            questionNumbers[i] = questionno;
            questionno++;
        }
        // With no questions the method returns before any array is allocated, so no listeners are
        // attached either.
        if (totalQuestions == 0)
            return;
        i = questionNumbers[totalQuestions - 1];
        userAnswers = new String[totalQuestions];
        correctAnswers = new String[totalQuestions];
        timeSpent = new int[totalQuestions];
        resultArray = new int[totalQuestions];
        correctAnswerTexts = new String[totalQuestions];
        flaggedQuestions = new boolean[totalQuestions];
        correctMarks = new double[totalQuestions];
        wrongMarks = new double[totalQuestions];
        sectionNumbers = new int[totalQuestions];
        questionIds = new String[totalQuestions];
        questionTypes = new String[totalQuestions];
        // Navigation stays off until Start Now, or the analysis branch, enables next.
        this.backButton.setEnabled(false);
        this.nextButton.setEnabled(false);
        // Must run after correctAnswers is allocated and sectionsArray is read, since it writes
        // into the array by global position.
        decodeCorrectAnswers();
        if (evaluated) {
            // Counts down the whole test time in one-second ticks: 600 seconds give a 600,000 ms
            // timer and about 600 ticks. Each tick charges one second to the current question,
            // updates the timer text and saves the resume state.
            countDownTimer = new CountDownTimer(totalTimeSec * 1000L, 1000L) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // The bound check keeps a currentQuestion that has run past the last question
                    // from indexing outside timeSpent.
                    if (currentQuestion < totalQuestions)
                        timeSpent[currentQuestion] += 1;
                    timerText = CommonUtil.formatDuration(millisUntilFinished);
                    timerView.setText(timerText);
                    // saveResumeState runs before timeLeftSeconds is refreshed, so each saved row
                    // holds the seconds left at the previous tick.
                    saveResumeState(currentQuestion);
                    timeLeftSeconds = millisUntilFinished / 1000L;
                }

                @Override
                public void onFinish() {
                    // When time runs out, navigation is disabled and the attempt is scored at
                    // once, without the exit dialog.
                    nextButton.setEnabled(false);
                    backButton.setEnabled(false);
                    CommonUtil.showSnackbar(mainLayout, "Your time is over. Evaluate now");
                    evaluateTest();
                    saveResumeState(currentQuestion);
                }
            };
            AlertDialog.Builder startBuilder = new AlertDialog.Builder(getActivity());
            View startLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
            RelativeLayout dialogTitleView = (RelativeLayout) startLayout.findViewById(R.id.dialog_view_title);
            dialogTitleView.setVisibility(View.GONE);
            TextView dialogMessage = (TextView) startLayout.findViewById(R.id.dialog_message);
            Button yesButton = (Button) startLayout.findViewById(R.id.dialog_pos_btn);
            Button cancelButton = (Button) startLayout.findViewById(R.id.dialog_neg_btn);
            String timeToComplete = "Time to complete is "
                    + CommonUtil.formatDuration(totalTimeSec * 1000L) + " min";
            dialogMessage.setText(timeToComplete);
            yesButton.setText("Start Now");
            cancelButton.setText("Later");
            startBuilder.setView(startLayout);
            startDialog = startBuilder.create();
            // Later cancels the timer, which has not started yet, and closes the activity.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countDownTimer.cancel();
                    startDialog.dismiss();
                    getActivity().finish();
                }
            });
            // Starting resets every answer and per-question slot, fills question metadata from
            // every section, restores saved answers if any exist, and only then starts the timer.
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDialog.dismiss();
                    nextButton.setEnabled(true);
                    currentSection = 0;
                    currentQuestion = 0;
                    inSectionCounter = 0;
                    // Every slot begins as unanswered, unflagged and with result 0, so questions
                    // that have no saved state score nothing.
                    for (int j = 0; j < totalQuestions; j++) {
                        userAnswers[j] = "u";
                        resultArray[j] = 0;
                        flaggedQuestions[j] = false;
                    }
                    try {
                        int questionTotal = 0;
                        // Walks every section in order so that questionTotal counts global
                        // positions. Each question takes its marks from its section's correct and
                        // incorrect values.
                        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
                            loadSection(sectionIndex);
                            for (int qIndex = 0; qIndex < questionArray.length(); qIndex++) {
                                userAnswers[questionTotal] = "u";
                                sectionNumbers[questionTotal] = sectionIndex + 1;
                                correctMarks[questionTotal] = correctMark.doubleValue();
                                // totalScore is an int, so each += narrows the sum back to an int:
                                // 0 + 2.5 stores 2.
                                totalScore += correctMarks[questionTotal];
                                wrongMarks[questionTotal] = wrongMark;
                                questionIds[questionTotal] = questionArray.getJSONObject(qIndex).getString("question_id");
                                questionTypes[questionTotal] = questionArray.getJSONObject(qIndex).getString("ques_type");
                                // A resume row for any question means an earlier attempt was
                                // saved. The stored column, ordered by row id, follows question
                                // order because saveResumeState inserts rows from the first
                                // question to the last.
                                Cursor cursor = dbHelper.queryRows("resume_test",
                                        new String[]{"test_id", "time", "section_no", "answer_given"},
                                        "test_id = " + sqlLiteral(testId) + " AND question_id = " + sqlLiteral(questionIds[questionTotal])
                                                + " AND user_id = " + sqlLiteral(userId), "id");
                                if (cursor.getCount() > 0) {
                                    // Resumed answers replace the whole answer list
                                    userAnswers = dbHelper.queryStringColumn(false, "resume_test", "answer_given",
                                            "test_id like " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId), "id");
                                }
                                // The cursor is closed on each pass, so a test with many questions
                                // does not keep many cursors open.
                                cursor.close();
                                questionTotal++;

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Locale.ENGLISH keeps the digits and separators ASCII whatever the device
                    // language.
                    SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.ENGLISH);
                    stampTime = df2.format(new Date());

                    // The metadata loop left the section fields on the last section, so the first
                    // section is reloaded before the first question is shown.
                    loadSection(currentSection);
                    onQuestionChanged(currentSection, inSectionCounter);
                    // The timer starts only after Start Now, so time is not charged while the
                    // start dialog is open.
                    countDownTimer.start();
                }
            });
            startDialog.show();
        } else if (!evaluated) {
            currentSection = 0;
            inSectionCounter = 0;
            currentQuestion = 0;
            nextButton.setEnabled(true);
            // Analysis with server data: answers, results and correct texts come from the resume
            // object, and each match is also written to test_details.
            if (!attemptedJson.equalsIgnoreCase("")) {
                for (i = 0; i < totalQuestions; i++) {
                    userAnswers[i] = "u";
                    resultArray[i] = 0;
                    flaggedQuestions[i] = false;
                }
                try {
                    // If the reply has no resume object, resumeJson stays null and the loop below
                    // ends in the NullPointerException handler.
                    resumeJson = new JSONObject(attemptedJson).getJSONObject("resume");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int count = 0;
                try {
                    // For each question every key of resumeJson is scanned for its id, so work
                    // grows with questions times keys: 40 questions and 40 keys mean 1,600 checks.
                    for (int j = 0; j < sectionCount; j++) {
                        loadSection(j);

                        for (i = 0; i < questionArray.length(); i++) {
                            answerKeys = resumeJson.keys();
                            while (answerKeys.hasNext()) {
                                try {
                                    String key = answerKeys.next();
                                    String ques_id = key;
                                    JSONObject jsonSection = resumeJson
                                            .getJSONObject(ques_id);
                                    if (questionArray.getJSONObject(i)
                                            .getString("question_id").equals(ques_id)) {
                                        // count numbers the matches, and count - 1 is used as the
                                        // global position, so this relies on the resume object
                                        // holding each question once, matched in section order.
                                        count++;
                                        // Carets become commas and one leading and one trailing
                                        // comma are dropped: "^a^b^" becomes ",a,b," and then
                                        // "a,b".
                                        String answer = jsonSection.getString("answer")
                                                .replace("^", ",");
                                        if (answer.length() > 0) {
                                            if (answer.charAt(0) == ',')
                                                answer = answer.substring(1);
                                            if (answer.charAt(answer.length() - 1) == ',')
                                                answer = answer.substring(0,
                                                        answer.length() - 1);
                                        }
                                        // getJSONObject throws when soluation is absent. The
                                        // exception is caught for this key after count has already
                                        // grown, so that question keeps "u" and result 0.
                                        jsonSection.getJSONObject("soluation");
                                        userAnswers[count - 1] = answer;
                                        // The answered value is stored directly as the result code
                                        // 0, 1 or 2 used by buildQuestionItems.
                                        resultArray[count - 1] = Integer
                                                .parseInt(jsonSection.getString("answered"));
                                        String correctInMcq = jsonSection.getString("correct_ans").
                                                replace("^", ",");
                                        if (correctInMcq.length() > 0) {
                                            if (correctInMcq.charAt(0) == ',')
                                                correctInMcq = correctInMcq.substring(1);
                                            if (correctInMcq
                                                    .charAt(correctInMcq.length() - 1) == ',')
                                                correctInMcq = correctInMcq.substring(0,
                                                        correctInMcq.length() - 1);
                                        }
                                        correctAnswerTexts[count - 1] = correctInMcq;

                                        // Each matched answer is also written to test_details, so
                                        // the local branch can read it later without the server.
                                        ContentValues cv = new ContentValues();
                                        cv.put("user_id", userId);
                                        cv.put("test_id", testId);
                                        cv.put("question_id", questionArray.getJSONObject(i).getString("question_id"));
                                        cv.put("answer_given", userAnswers[count - 1]);
                                        cv.put("result", resultArray[count - 1]);
                                        dbHelper.insertRow("test_details", cv);
                                    }
                                } catch (Exception e) {
                                    CommonUtil.logMessage(CommonUtil.LogLevel.e,
                                            "exception analytics ", "" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }

                        }

                        onQuestionChanged(currentSection, inSectionCounter);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    CommonUtil.logMessage(CommonUtil.LogLevel.e,
                            "nullpointerException", e.toString());
                }

                // Joins answers with pipes and drops the last one: ["a", "u", "b"] gives "a|u|b".
                // totalQuestions is above zero here, so the string is never empty before the cut.
                answersString = "";
                for (i = 0; i < userAnswers.length; i++) {
                    answersString += userAnswers[i] + "|";
                }
                answersString = answersString.substring(0,
                        answersString.length() - 1);

                // The bundled analysis page loads from assets; onPageFinished then pushes
                // answersString and the other arrays into it.
                webView.loadUrl("file:///android_asset/analysis.html");
            } else {
                // Reads answer and result for position i from the test_details rows of this test
                // and user, with no order column passed. If fewer rows exist, the index throws and
                // is caught, leaving that answer null and its result 0.
                for (i = 0; i < totalQuestions; i++) {
                    try {
                        userAnswers[i] = dbHelper
                                .queryStringColumn(false,
                                        "test_details",
                                        "answer_given",
                                        "test_id like "
                                                + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId), null)[i];
                        String s = dbHelper
                                .queryStringColumn(false,
                                        "test_details",
                                        "result",
                                        "test_id like "
                                                + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId), null)[i];
                        resultArray[i] = Integer.parseInt(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                loadSection(currentSection);
                onQuestionChanged(currentSection, inSectionCounter);
            }
        }

        // Most click listeners are attached only here, after the arrays exist, because the onClick
        // handlers index them.
        markAsCorrectButton.setOnClickListener(this);
        markAsCorrectHelp.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        optionMenuView.setOnClickListener(this);
        passageButton.setOnClickListener(this);
        markQuestionView.setOnClickListener(this);
        scribblePadView.setOnClickListener(this);
        webView.setScrollbarFadingEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        languageToggle.setOnCheckedChangeListener(this);
    }

    /**
     * Posts a request to count the current question as correct. It sends whatever questionId holds
     * at that moment, and onResponse handles the reply under MARK_AS_CORRECT.
     */
    private void submitCorrectAnswer() {
        try {
            // Stored in the shared field, so a later crash report sends these parameters.
            requestParams = new FormBody.Builder();
            requestParams.add("question_id", questionId);
            requestParams.add("ttaken_id", "" + arguments.getString("ttakenId"));
            requestParams.add("user_id", SharedPrefs.getString(appContext, "user_id"));
            if (NetworkChecker.getInstance(appContext).isNetworkAvailable()) {
                String url = CommonUtil.getDomain1Url(getActivity())
                        + "/app/exam_prep_app_upgraded/exam_prep.php/markUrCorrect";
                PostRequestTask markCorrect = new PostRequestTask(appContext, url,
                        requestParams, CommonUtil.RequestType.MARK_AS_CORRECT, this);
                mainLayout.setVisibility(View.GONE);
                CommonUtil.showLoadingDialog(getActivity(), markCorrect, "Loading..", false, false);
                noNetworkIcon.setVisibility(View.GONE);
                markCorrect.execute();
            } else
                CommonUtil.showToast(getActivity(), NetworkStatus.networkUnavailableMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces any open font dialog with a new one. The stored choice 0 to 3 is checked before the
     * change listener is attached, so this preselection saves and closes nothing.
     */
    private void showFontDialog() {
        if (fontDialog != null && fontDialog.isShowing()) {
            fontDialog.dismiss();
        }
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        View fontLayout = LayoutInflater.from(getActivity())
                .inflate(R.layout.show_font_dialog, null);
        CustomTextviews exitCross = (CustomTextviews) fontLayout
                .findViewById(R.id.cross_icon);
        exitCross.setFont(CommonUtil.FontType.ICON_FONT,
                Typeface.NORMAL);
        RadioGroup fontGroup = (RadioGroup) fontLayout.findViewById(R.id.font_group);
        RadioButton smallest = (RadioButton) fontLayout.findViewById(R.id.very_small);
        RadioButton small = (RadioButton) fontLayout.findViewById(R.id.small);
        RadioButton normal = (RadioButton) fontLayout.findViewById(R.id.normal);
        RadioButton large = (RadioButton) fontLayout.findViewById(R.id.large);
        int selectedFont = SharedPrefs.getInt(getActivity(), "selected_font");
        switch (selectedFont) {
            case 0:
                smallest.setChecked(true);
                break;
            case 1:
                small.setChecked(true);
                break;
            case 2:
                normal.setChecked(true);
                break;
            case 3:
                large.setChecked(true);
                break;
        }
        builder.setView(fontLayout);
        fontDialog = builder.create();
        exitCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontDialog.dismiss();
            }
        });

        // Each choice saves its number, applies it at once and closes the dialog.
        fontGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.large:
                        SharedPrefs.setInt(getActivity(), "selected_font", 3);
                        applyFontSize();
                        fontDialog.dismiss();
                        break;
                    case R.id.normal:
                        SharedPrefs.setInt(getActivity(), "selected_font", 2);
                        applyFontSize();
                        fontDialog.dismiss();
                        break;
                    case R.id.small:
                        SharedPrefs.setInt(getActivity(), "selected_font", 1);
                        applyFontSize();
                        fontDialog.dismiss();
                        break;
                    case R.id.very_small:
                        SharedPrefs.setInt(getActivity(), "selected_font", 0);
                        applyFontSize();
                        fontDialog.dismiss();
                        break;
                }
            }
        });
        fontDialog.show();
    }

    /**
     * Maps the stored choice to a default font size from the dimension resources and a text-zoom
     * percentage: choice 1 gives small_size and 75 percent. getDimension returns pixels as a
     * float, and the cast drops the fraction. Values outside 0 to 3 change nothing.
     */
    void applyFontSize() {
        int selectedFont = SharedPrefs.getInt(getActivity(), "selected_font");
        switch (selectedFont) {
            case 0:
                webView.getSettings().setDefaultFontSize
                        ((int) getResources().getDimension(R.dimen.very_small_size));
                webView.getSettings().setTextZoom((int) ZOOM_SCALE_VERY_SMALL);
                break;
            case 1:
                webView.getSettings().setDefaultFontSize
                        ((int) getResources().getDimension(R.dimen.small_size));
                webView.getSettings().setTextZoom((int) ZOOM_SCALE_SMALL);
                break;
            case 2:
                webView.getSettings().setDefaultFontSize
                        ((int) getResources().getDimension(R.dimen.normal_size));
                webView.getSettings().setTextZoom((int) ZOOM_SCALE_NORMAL);
                break;
            case 3:
                webView.getSettings().setDefaultFontSize
                        ((int) getResources().getDimension(R.dimen.large_size));
                webView.getSettings().setTextZoom((int) ZOOM_SCALE_LARGE);
                break;
        }
    }

    /**
     * Replaces any report dialog with a fresh one that back and outside taps cannot close; only
     * the close button or a valid submit ends it. Nothing happens when the fragment is detached.
     */
    private void showReportDialog() {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "showReportQuesDialog", "question report");
        if (getActivity() == null) {
            return;
        }
        dismissReportDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View layout = LayoutInflater.from(getActivity()).inflate(R.layout.ques_report, null);
        TextView title = (TextView) layout.findViewById(R.id.tVTitle);
        CommonUtil.applyTypeface(getActivity(), title, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        title.setText("Error Report");
        ImageButton close = (ImageButton) layout.findViewById(R.id.iBCross);
        Button submitBtn = (Button) layout.findViewById(R.id.submit);
        CommonUtil.applyTypeface(getActivity(), submitBtn, CommonUtil.WidgetType.BUTTON,
                CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        final EditText etComment = (EditText) layout.findViewById(R.id.etComment);
        CommonUtil.applyTypeface(getActivity(), etComment, CommonUtil.WidgetType.EDITTEXT,
                CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        // The dialog cannot be cancelled, so only the close button or a valid submit dismisses it.
        builder.setCancelable(false);
        builder.setView(layout);
        reportDialog = builder.create();
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = etComment.getText().toString().trim();
                // The comment is trimmed first, so "wrong key", which has 9 characters, is
                // rejected while 10 or more are sent.
                if (message.length() < 10) {
                    CommonUtil.showSimpleAlert(getActivity(), "",
                            "Minimum 10 characters required.");
                } else {
                    submitErrorReport(questionId, etComment.getText().toString().trim());
                    dismissReportDialog();
                }

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissReportDialog();
            }
        });
        reportDialog.show();
    }

    /**
     * Also called from onPause, so a report dialog does not stay open while the screen is paused.
     * The finally block clears the reference even when dismiss throws.
     */
    public void dismissReportDialog() {
        try {
            if (reportDialog != null && reportDialog.isShowing()) {
                reportDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            reportDialog = null;
        }
    }

    /**
     * Posts the comment with the category, question, attempt and test ids read afresh from the
     * fragment arguments. The reply arrives as MARK_ERROR_QUES and is shown in a snackbar.
     */
    private void submitErrorReport(String ques_id, String commentString) {
        try {
            requestParams = new FormBody.Builder();
            requestParams.add("whichCategory", "" + getArguments().getString("main_cat_id"));
            requestParams.add("ques_id", ques_id);
            requestParams.add("comment", commentString);
            requestParams.add("ttakenid", "" + getArguments().getString("ttakenId"));
            requestParams.add("test_id", "" + getArguments().getString("test_id"));
            // beta_id carries the stored user id.
            requestParams.add("beta_id", SharedPrefs.getString(appContext, "user_id"));
            if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {

                String SUBMIT_ERROR_REPORT = CommonUtil
                        .getDomain1Url(getActivity())
                        + "/app/common_services/mode_test_questions.php/mark_error_ques ";
                PostRequestTask task = new PostRequestTask(
                        getActivity(),
                        SUBMIT_ERROR_REPORT,
                        requestParams,
                        CommonUtil.RequestType.MARK_ERROR_QUES, this);
                CommonUtil.showLoadingDialogNoOutsideCancel(getActivity(), "Please wait...", task, false);
                task.execute();
            } else {
                CommonUtil.showSnackbar(mainLayout, NetworkStatus.networkUnavailableMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a yes/no dialog whose text depends on the mode, but shows it only in the evaluated
     * mode. Yes scores the test unless the screen is in review mode, where it closes the activity.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View exitLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_view, null);
        View dialogTitleView = exitLayout.findViewById(R.id.dialog_view_title);
        TextView title = (TextView) dialogTitleView.findViewById(R.id.title);
        CustomTextviews exitCross = (CustomTextviews) dialogTitleView.findViewById(R.id.cross_icon);
        TextView dialogMessage = (TextView) exitLayout.findViewById(R.id.dialog_message);
        Button yesButton = (Button) exitLayout.findViewById(R.id.dialog_pos_btn);
        Button cancelButton = (Button) exitLayout.findViewById(R.id.dialog_neg_btn);
        dialogTitleView.setVisibility(View.GONE);
        cancelButton.setText("No");
        if (!reviewMode && !evaluated) {
            String exitMsg = " Want to end reviewing the test analysis?";
            dialogMessage.setText(exitMsg);
        } else if (reviewMode)
            dialogMessage.setText("Want to Exit?");
        else if (evaluated)
            dialogMessage.setText("Want to evaluate this test?");
        yesButton.setText("Yes");
        builder.setView(exitLayout);
        exitDialog = builder.create();
        // Back and outside taps are ignored, so the user must choose Yes or No.
        exitDialog.setCancelable(false);
        exitDialog.setCanceledOnTouchOutside(false);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                if (!reviewMode) {
                    evaluateTest();
                } else {
                    getActivity().finish();
                }
                reviewMode = false;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        // Outside the evaluated mode the dialog is built but never shown.
        if (evaluated)
            exitDialog.show();
    }

    /**
     * Slides the footer up by five times its own height over 200 ms, then anchors it to the top of
     * its parent with layout params of its current size. A 60 px footer moves 300 px.
     */
    public void showFooter() {

        Animation a = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -5f);

        a.setDuration(200);
        a.setFillAfter(true); // keeps the view at its final position
        a.setFillEnabled(true);
        // startAnimation only schedules the animation, so the listener set right after still
        // receives its end.
        footerLayout.startAnimation(a);

        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation removes the kept end transform before the new layout
                // params place the view; otherwise the offset would add to the new position.
                footerLayout.clearAnimation();
                // The new params carry only one alignment rule and replace every rule the footer
                // had before.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        footerLayout.getWidth(), footerLayout.getHeight());
                // Add rule to Layout Params
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Set RelativeLayout Layout Params to the View
                footerLayout.setLayoutParams(lp);
            }
        });

    }

    public void hideFooter() {

        // Mirrors showFooter: moves down by 5.2 own heights over 200 ms, then anchors the footer
        // to the bottom of its parent.
        Animation a = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, +5.2f);
        a.setDuration(200);
        a.setFillAfter(true); // keeps the view at its final position
        a.setFillEnabled(true);
        footerLayout.startAnimation(a);

        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                footerLayout.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        footerLayout.getWidth(), footerLayout.getHeight());
                // Add rule to Layout Params
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Set RelativeLayout Layout Params to the View
                footerLayout.setLayoutParams(lp);
            }
        });

    }

    /**
     * Copies the open text or fraction input into the current slot, counting a blank entry as
     * unanswered, then opens the exit dialog whose Yes scores the test. Review mode skips the
     * copy.
     */
    public void saveAnswer() {
        if (!reviewMode) {
            // 3: descriptive answer, 10: fraction answer
            if (answerType == 3) {
                String fullAns = descriptiveAnswer.getText()
                        .toString();
                if (fullAns.length() == 0) {
                    userAnswers[currentQuestion] = "u";
                } else {
                    userAnswers[currentQuestion] = fullAns;
                }
            } else if (answerType == 10) {
                String numerator = numeratorInput.getText().toString()
                        .trim();
                String denominator = denominatorInput.getText()
                        .toString().trim();
                // Numerator and denominator are joined by a caret: 3 and 4 store "3^4". With only
                // 3 filled, "3^" is stored; only when both are empty is the slot "u".
                String finalAnswer = numerator + "^" + denominator;
                if (numerator.length() == 0 && denominator.length() == 0) {
                    userAnswers[currentQuestion] = "u";
                } else
                    userAnswers[currentQuestion] = finalAnswer;
            }
        }
        showExitDialog();
    }


    /**
     * Flips the flag of the current question, colours the flag icon red or white to match, and
     * rebuilds the options menu. The host must be an AppCompatActivity.
     */
    public void toggleFlag() {
        if (!flaggedQuestions[currentQuestion]) {
            flaggedQuestions[currentQuestion] = true;
            CommonUtil.showToast(getActivity(),
                    "Question Flagged");
            markQuestionView.setTextColor(ContextCompat.getColor(appContext,
                    R.color.red));
        } else {
            flaggedQuestions[currentQuestion] = false;
            CommonUtil.showToast(getActivity(),
                    "Question Unflagged");
            markQuestionView.setTextColor(ContextCompat.getColor(appContext,
                    R.color.white));
        }

        ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
    }

    public int attemptedCount;

    /**
     * Scores the answers, writes the summary and per-question rows into the local database only
     * when none exist yet, then closes this screen and opens GeneralAnalysis. A failure anywhere
     * is printed and leaves the screen open.
     */
    public void evaluateTest() {
        try {
            correctQuestions = 0;
            score = 0;
            attemptedCount = 0;
            for (int j = 0; j < totalQuestions; j++) {
                if (userAnswers[j] != null
                        && !userAnswers[j].equalsIgnoreCase("u")) {
                    attemptedCount += 1;
                }
                // A question is correct only on a match that ignores case with neither side "u".
                // With marks of 2 and 0.5, three right and one wrong give 6 - 0.5 = 5.5;
                // unanswered questions add nothing.
                if (userAnswers[j]
                        .equalsIgnoreCase(correctAnswers[j])
                        && !correctAnswers[j].equalsIgnoreCase("u")
                        && !userAnswers[j].equalsIgnoreCase("u")) {
                    correctQuestions += 1;
                    resultArray[j] = 1;

                    score += correctMarks[j];
                } else if (!userAnswers[j]
                        .equalsIgnoreCase("u")
                        && !userAnswers[j]
                        .equalsIgnoreCase(correctAnswers[j])) {
                    // Any answered question that does not match is wrong and loses its wrong mark.
                    resultArray[j] = 2;
                    score -= wrongMarks[j];
                }

            }
            // The timer is stopped so that no later tick saves resume state after scoring.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            String ttakenId;

            int successflag = 0;
            // With server attempt data and no_entry_in_database set, totals come from the intent
            // and DTflag becomes Y. Without that flag ttakenId is "0"; without server data it
            // comes from the intent.
            if (!attemptedJson
                    .equalsIgnoreCase("")) {
                noEntryInDatabase = getActivity()
                        .getIntent().getExtras()
                        .getBoolean("no_entry_in_database");
                if (noEntryInDatabase) {
                    totalScore = (int) getActivity()
                            .getIntent().getExtras()
                            .getDouble("tot_score");
                    // The cast drops the fraction, so a score extra of 7.75 is stored as 7.
                    score = (int) getActivity()
                            .getIntent().getExtras()
                            .getDouble("score");
                    ttakenId = getActivity()
                            .getIntent().getExtras()
                            .getString("ttakenId");
                    stampTime = getActivity()
                            .getIntent().getExtras()
                            .getString("stamptime");
                    successflag = 1;
                } else {
                    ttakenId = "0";
                }
            } else {
                ttakenId = getActivity()
                        .getIntent().getExtras()
                        .getString("ttakenId");
            }

            // The summary is inserted only if no test_info row exists for this test and user, so a
            // repeated evaluation keeps the first summary.
            if (dbHelper.countRows(
                    "test_info",
                    "test_id like "
                            + sqlLiteral(testId) + " AND user_id = "
                            + sqlLiteral(userId)) <= 0) {

                ContentValues cv = new ContentValues();
                cv.put("user_id", userId);
                cv.put("testxmlid", 6574);
                cv.put("test_id", testId);
                cv.put("test_name", testName);
                cv.put("totalsections", sectionCount);
                cv.put("totalquestions", totalQuestions);
                cv.put("totalscore", totalScore);
                cv.put("attempted", attemptedCount);
                cv.put("correct", correctQuestions);
                cv.put("score", score);
                cv.put("test_type", 1);
                cv.put("stamptime", stampTime);
                cv.put("test_attempted", "Y");
                cv.put("ttakenId", ttakenId);
                cv.put("DTflag", successflag > 0 ? "Y" : "N");
                dbHelper.insertRow(
                        "test_info", cv);

            }

            // Per-question rows are likewise written once, in global order, with the answer,
            // correct answer, result code and seconds spent.
            if (dbHelper.countRows(
                    "test_details",
                    "test_id like "
                            + sqlLiteral(testId) + " AND user_id = "
                            + sqlLiteral(userId)) <= 0) {
                for (int j = 0; j < totalQuestions; j++) {
                    int result = resultArray[j];
                    String questionType = questionTypes[j];
                    String questionId = questionIds[j];
                    String answer = userAnswers[j];
                    int sectionNo = sectionNumbers[j];

                    int time = timeSpent[j];
                    String correctAnswer = correctAnswers[j];
                    dbHelper.insertTestDetails(userId, testId, sectionNo, questionType, questionId,
                            answer, correctAnswer, result, time);
                }

            }
            // Every detail row of this test and user is flagged Y on each evaluation, including
            // rows written earlier.
            ContentValues contentValues = new ContentValues();
            contentValues.put("DTflag", "Y");
            dbHelper.update("test_details", contentValues,
                    "test_id = "
                            + sqlLiteral(testId) + " AND user_id = "
                            + sqlLiteral(userId), null);
            NetworkChecker.getInstance(getActivity()).isNetworkAvailable();
            // finish only schedules closing, so getActivity still returns the activity for
            // building the Intent and starting it.
            getActivity().finish();
            Intent intent = new Intent(getActivity(), GeneralAnalysis.class);
            // The sectional view is requested only for tests with more than one section.
            intent.putExtra("show_sectional_analysis", sectionCount > 1);
            intent.putExtra("test_id", testId);
            intent.putExtra("main_cat_id", SharedPrefs.getString(getActivity(), "main_cat_id"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("test_name", testName);
            intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy")
                    .format(new Date()));
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Decodes each question's base64 answer field into UTF-8 text and stores it in correctAnswers
     * at its global position across sections. Positions past the array length are skipped. When a
     * decode fails, answerStr still holds the previous question's text, or the empty string for
     * the first, and that text is stored.
     */
    public void decodeCorrectAnswers() {
        try {
            int sectionsNo = 0;
            int questionsNo = 0;
            int answerIndex = 0;
            String answerStr = "";
            String base64String = "";
            for (sectionsNo = 0; sectionsNo < sectionsArray.length(); sectionsNo++) {
                JSONObject j1 = sectionsArray.getJSONObject(sectionsNo);
                JSONArray answerArray = j1.getJSONArray("question_array");

                for (questionsNo = 0; questionsNo < answerArray.length(); questionsNo++) {
                    try {
                        JSONObject jsonObject = answerArray.getJSONObject(questionsNo);
                        base64String = jsonObject.getString("answer");

                        // Flag 0 is Base64.DEFAULT, the standard alphabet with line breaks
                        // allowed.
                        byte[] data = Base64.decode(base64String, 0);

                        answerStr = new String(data, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Answers are stored by their position across all sections
                    if (answerIndex < correctAnswers.length) {
                        correctAnswers[answerIndex] = answerStr;
                    }
                    answerIndex++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a list of sections with their attempted counts. Tapping a section asks the page to
     * track that section's questions and lifts the footer. Finish and close are made visible only
     * in the evaluated mode, and close ends the activity.
     */
    public void showSectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View sectionLayout = LayoutInflater.from(getActivity()).inflate(R.layout.list_dialog_view, null);
        View dialogTitleView = sectionLayout.findViewById(R.id.list_dialog_title);
        TextView title = (TextView) dialogTitleView.findViewById(R.id.dialog_title_text);
        CustomTextviews exitCross = (CustomTextviews) dialogTitleView.findViewById(R.id.cross_icon);
        exitCross.setFont(CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);
        ListView dialogListView = (ListView) sectionLayout.findViewById(R.id.dialog_list);
        Button submitButton = (Button) sectionLayout.findViewById(R.id.dialog_list_submit);
        Button closeButton = (Button) sectionLayout.findViewById(R.id.dialog_list_cancel);
        submitButton.setText("Finish");
        if (evaluated) {
            submitButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
        builder.setView(sectionLayout);
        sectionDialog = builder.create();
        title.setText("Select Section");
        title.setOnClickListener(this);
        // buildSectionItems calls loadSection for every section, so the section fields point at
        // the last section afterwards.
        dialogListView.setAdapter(new TestItemAdapter(getActivity(), buildSectionItems()));
        dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                sectionDialog.dismiss();
                // The click already runs on the UI thread, so runOnUiThread runs the block at
                // once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:questionTrack(" + position + ")");
                        showFooter();
                        panelVisible = false;
                    }
                });
            }
        });
        exitCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sectionDialog.dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        sectionDialog.show();
    }

    /**
     * Overwrites the shared section fields from sectionsArray[section]. An index out of range or a
     * missing key is caught and printed, leaving the fields not yet reached from the previous
     * call. A missing name or section_no key also stops the update before any field changes.
     */
    protected void loadSection(int section) {
        try {
            JSONObject currentObject = sectionsArray.getJSONObject(section);
            // getJSONObject has already thrown for an index past the array, so this check only
            // matters when sectionCount is smaller than the array length.
            if (section < sectionCount) {
                currentObject.getString("name");
                sectionTimeSec = currentObject.getLong("time_sec");
                currentObject.getInt("section_no");
                correctMark = currentObject.getDouble("correct");
                wrongMark = currentObject.getDouble("incorrect");
                CommonUtil.formatDuration(sectionTimeSec * 1000L);
                questionsInSection = currentObject.getInt("questions");
                questionArray = currentObject.getJSONArray("question_array");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoSaveEnabled = true;
        // The database is obtained here so it is ready before onViewCreated queries resume_test.
        dbHelper = CommonUtil.getDatabase(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissReportDialog();
    }

    /**
     * Shows HTML, such as a passage or the suggested answer, in a new WebView inside a dialog
     * after its paths are rewritten to local files. The base URL and history URL are empty
     * strings.
     */
    public void showPassageDialog(String html, String passageTitle) {
        String correctedHtml = fixHtmlPaths(html);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        passageWebView = new WebView(getActivity());
        passageWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        passageWebView.setLongClickable(false);
        builder.setView(passageWebView);
        passageWebView.getSettings().setBuiltInZoomControls(true);
        passageWebView.loadDataWithBaseURL("", correctedHtml + "<br/>",
                "text/html", null, "");
        // The listener does nothing extra; an AlertDialog button closes the dialog after its
        // click.
        builder.setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        AlertDialog dialog = builder.create();
        // With an empty title the dialog names the question: currentQuestion 4 gives "Passage for
        // Question No. 5".
        if (passageTitle.isEmpty())
            passageTitle = "Passage for Question No. "
                    + questionNumbers[currentQuestion];
        dialog.setTitle(passageTitle);
        dialog.show();
    }

    /**
     * Fills the question-list panel for one section and hides the section panel; it does not move
     * the footer itself. Tapping an entry sets the current question and sends the new counters and
     * question to the page.
     */
    public void showQuestionList(final int section) {
        // back and next check this count to drop the footer and then reset it.
        sectionNavCount += 1;
        sectionView.setVisibility(View.GONE);
        currentSection = section;
        // total starts at the number of questions before the section, so the numbers that follow
        // are global and 1-based.
        int total = countQuestionsBefore(section), count = 0;
        try {
            JSONObject currentObject = sectionsArray
                    .getJSONObject(section);
            if (currentSection < sectionCount) {
                count = currentObject.getInt("questions");
            } else
                count = questionsInSection;
        } catch (Exception e) {
        }
        int[] qNumbers = new int[count];
        for (int num = 0; num < count; num++) {
            total++;
            qNumbers[num] = total;
        }
        View dialogTitleView = questionListView.findViewById(R.id.list_dialog_title);
        CustomTextviews title = (CustomTextviews) dialogTitleView.findViewById(R.id.dialog_title_text);
        CustomTextviews exitCross = (CustomTextviews) dialogTitleView.findViewById(R.id.cross_icon);
        title.setFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        exitCross.setFont(CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);
        Button submitButton = (Button) questionListView.findViewById(R.id.dialog_list_submit);
        Button closeButton = (Button) questionListView.findViewById(R.id.dialog_list_cancel);
        CommonUtil.applyTypeface(getActivity(), submitButton, CommonUtil.WidgetType.BUTTON,
                CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(getActivity(), closeButton, CommonUtil.WidgetType.BUTTON,
                CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        submitButton.setText("Finish");
        if (evaluated) {
            submitButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
        closeButton.setText("Close");
        closeButton.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        ListView dialogListView = (ListView) questionListView.findViewById(R.id.dialog_list);
        title.setText("Select Question");
        title.setOnClickListener(this);
        // buildQuestionItems reloads the section, so the section fields refer to currentSection
        // again afterwards.
        dialogListView.setAdapter(new TestItemAdapter(getActivity(), buildQuestionItems(currentSection)));
        dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                hideFooter();
                stopAudio();
                // section is the value captured when the list was built, so a tap always goes to
                // that section even if currentSection changed meanwhile.
                currentSection = section;
                webView.loadUrl("javascript:updateSectionCounter("
                        + currentSection + ")");
                webView.loadUrl("javascript:questionInSection("
                        + currentSection + ")");
                panelVisible = true;
                inSectionCounter = position;
                // With 10 questions before the section and the fourth entry tapped, position 3
                // gives currentQuestion 13, shown as Question 14.
                currentQuestion = countQuestionsBefore(currentSection)
                        + inSectionCounter;
                webView.loadUrl("javascript:updateAnsCounter("
                        + currentQuestion + ")");
                backButton.setEnabled(true);
                webView.loadUrl("javascript:updateInSectionCounter("
                        + inSectionCounter + ")");
                webView.loadUrl("javascript:questionView(" + currentSection
                        + "," + inSectionCounter + ")");

            }
        });
        exitCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFooter();
                panelVisible = true;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAnswer();

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFooter();
                panelVisible = true;
            }
        });
    }

    /**
     * Builds one row per question of a section. In the evaluated mode the status icon shows only
     * attempted or not; in the analysis it shows the result code, and either mode adds a flag icon
     * for flagged questions.
     */
    private ArrayList<QuestionItem> buildQuestionItems(int section) {
        ArrayList<QuestionItem> questionItems = new ArrayList<QuestionItem>();
        loadSection(section);
        String[] questionPosition = new String[questionsInSection];
        int startValue = countQuestionsBefore(section);
        int start = countQuestionsBefore(section);
        try {
            for (int i = 0; i < questionsInSection; i++) {
                QuestionItem item = new QuestionItem();
                // start is the global position of the section's first question, so row i reads
                // slot start + i of each array.
                if (evaluated) {
                    if (userAnswers[start + i].equalsIgnoreCase("u")) {
                        item.setStatus("<img src=\"unattempted\">");
                    } else {
                        item.setStatus("<img src=\"attempted\">");
                    }

                    if (!flaggedQuestions[start + i])
                        item.setMarkIconRes(0);
                    else
                        item.setMarkIconRes(R.drawable.flag);
                } else {
                    // A result code other than 0, 1 or 2 leaves the row without a status.
                    if (resultArray[start + i] == 0) {
                        item.setStatus("<img src=\"unattempted\">");
                    } else if (resultArray[start + i] == 1) {
                        item.setStatus("<img src=\"check\">");
                    } else if (resultArray[start + i] == 2) {
                        item.setStatus("<img src=\"wrong\">");
                    }

                    if (!flaggedQuestions[start + i])
                        item.setMarkIconRes(0);
                    else
                        item.setMarkIconRes(R.drawable.flag);
                }
                // startValue is incremented before use, so the labels are 1-based: with 10
                // questions before the section, the first label reads Question 11.
                startValue++;
                questionItems.add(item);
                questionPosition[i] = "Question " + startValue;
                item.setLabel(questionPosition[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The count is discarded, but the call leaves the section fields on this section.
        countQuestionsBefore(section);
        return questionItems;
    }

    /**
     * Counts questions in sections before the given one by subtracting each later section from the
     * total, loading from the last section down. With sections of 10, 15 and 20 questions, section
     * 1 gives 45 - 20 - 15 = 10, and the section fields then describe section 1.
     */
    public int countQuestionsBefore(int section) {
        int total = totalQuestions, pos = sectionCount - 1;
        // For a section at or past sectionCount the loop does not run and totalQuestions is
        // returned unchanged.
        while (pos >= section) {
            loadSection(pos);
            total -= questionsInSection;
            pos--;
        }
        return total;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Playback is stopped when the screen is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopAudio();
    }

    /**
     * Cancelling the timer stops further ticks, each of which would write resume rows.
     */
    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Sends the language choice to the page and keeps it in hindiSelected, which onPageFinished
     * sends again after each load.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        hindiSelected = isChecked;
        webView.loadUrl("javascript:toggleLanguage(" + hindiSelected + ")");
    }


    /**
     * Turns any value into a quoted SQL string literal with inner quotes doubled: ab'c becomes
     * 'ab''c', and null becomes the literal 'null'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Saves each question's answer, seconds spent and the seconds left in resume_test, updating
     * the row for a question or inserting one. It runs only in the evaluated mode with auto-save
     * on. Since it runs on every tick, a 50-question test makes 50 lookups and 50 writes each
     * second.
     */
    public void saveResumeState(int currentQuestion) {
        try {
            if (!autoSaveEnabled || !evaluated)
                return;
            ContentValues cv = new ContentValues();

            for (int j = 0; j < totalQuestions; j++) {
                String whereClause = "test_id like "
                        + sqlLiteral(testId) + " and question_id like "
                        + sqlLiteral(questionIds[j]) + " AND user_id = " + sqlLiteral(userId);
                // Rows are keyed by test, question and user, so each question keeps one row that
                // is updated on later ticks.
                if (dbHelper.countRows("resume_test",
                        whereClause) > 0) {
                    ContentValues cv1 = new ContentValues();
                    cv1.put("answer_given", userAnswers[j]);
                    cv1.put("time", timeSpent[j]);
                    cv1.put("time_left", "" + timeLeftSeconds);
                    dbHelper.updateRows("resume_test", cv1,
                            whereClause, null);
                } else {
                    ContentValues cv1 = new ContentValues();
                    cv1.put("user_id", userId);
                    cv1.put("test_id", testId);
                    cv1.put("question_id", questionIds[j]);
                    cv1.put("answer_given", userAnswers[j]);
                    cv1.put("time", timeSpent[j]);
                    cv1.put("time_left", "" + timeLeftSeconds);
                    dbHelper.insertRow("resume_test", cv1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single click handler for the buttons, panels and icons of this screen; the view id selects
     * the action.
     */
    @Override
    public void onClick(View view) {
        // Reloads the current section first, so the section fields describe currentSection for
        // whichever case runs.
        loadSection(currentSection);
        switch (view.getId()) {
            // The retry icon, shown when the network was unavailable, starts the loading chain
            // again.
            case R.id.no_network:
                loadAttempt();
                break;
            case R.id.mark_as_correct_help:
                Log.e("marks as correct help", "help icon");
                TooltipUtils.removeAll(getActivity());
                // While the flag is set, a tap only removes tooltips and schedules another reset;
                // a fresh tooltip appears on the first tap after the flag clears.
                if (!tooltipShown) {
                    FragmentActivity mContext = getActivity();
                    // The tooltip is anchored below the help icon
                    View mToolTipAnchorView = markAsCorrectHelp;

                    int mToolTipId = 101;

                    TooltipUtils.Gravity mToolTipPosition = TooltipUtils.Gravity.BOTTOM;

                    TooltipUtils.TooltipBuilder toolTipBuilder = new TooltipUtils.TooltipBuilder(mToolTipId);
                    toolTipBuilder.anchor(mToolTipAnchorView, mToolTipPosition);

                    TooltipUtils.ClosePolicy mToolTipDurationSettings = new TooltipUtils.ClosePolicy();
                    mToolTipDurationSettings.insidePolicy(true, false);
                    mToolTipDurationSettings.outsidePolicy(true, false);

                    // The help stays visible for 3 seconds
                    toolTipBuilder.closePolicy(mToolTipDurationSettings, 3000L);
                    // The tooltip waits 300 ms before showing and 800 ms before it reacts to taps.
                    toolTipBuilder.activateDelay(800L);
                    toolTipBuilder.showDelay(300L);
                    toolTipBuilder.text("If your answer conveys the same meaning, you can mark it as correct.");
                    toolTipBuilder.withStyleId(R.style.ToolTipLayoutCustomStyle);
                    toolTipBuilder.withArrow(true);
                    toolTipBuilder.withOverlay(true);
                    toolTipBuilder.floatingAnimation(TooltipUtils.AnimationSettings.DEFAULT);
                    toolTipBuilder.build();

                    TooltipUtils.make(mContext, toolTipBuilder).show();

                    tooltipShown = true;
                }
                // After 3 seconds set the flag back to false.
                int delayToReSetTooltipFlag = 3000;
                // The Handler is created on the UI thread here, so the reset runs on that thread
                // 3000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tooltipShown = false;
                    }
                }, delayToReSetTooltipFlag);
                break;
            // The tooltip state is cleared and all tooltips removed before the request, so none
            // stays over the loading dialog.
            case R.id.mark_as_correct:
                tooltipShown = false;
                TooltipUtils.removeAll(getActivity());
                Log.e("marks as correct", "ttaken=" + arguments.getString("ttakenId") + " q_id=" + questionId + " category=" + getArguments().getString("main_cat_id"));
                submitCorrectAnswer();
                break;
            case R.id.que_audio:
                // Starts the question audio when it is not already playing; a tap while it plays
                // stops it.
                if (!audioUrl.isEmpty() && !audioPlaying) {
                    stopAudio();
                    playAudio(audioUrl);
                    audioPlaying = true;
                    showPauseIcon();
                } else if (audioPlaying)
                    stopAudio();
                break;

            case R.id.report_error:
                CommonUtil.logMessage(CommonUtil.LogLevel.e,
                        "reportQuestionQuery", " quesid="
                                + questionId);

                showReportDialog();
                break;

            // Both this click and the menu item cast the host to TestPlatform, so the host
            // activity must be one.
            case R.id.scribble_pad:
                CommonUtil.hideKeyboard(getActivity());
                ((TestPlatform) getActivity()).reset();
                break;

            // The suggested answer is HTML, shown in the passage dialog under its own title.
            case R.id.suggested_answer:
                if (!suggestedAnswerUrl.isEmpty())
                    showPassageDialog(suggestedAnswerUrl, "Suggested Answer");
                break;

            case R.id.your_response:
                // The pause icon for the response button is applied by progressUpdater once
                // playback runs, since responsePlaying is set here.
                if (!yourResponseUrl.isEmpty() && !responsePlaying) {
                    stopAudio();
                    playAudio(yourResponseUrl);
                    responsePlaying = true;
                } else if (responsePlaying)
                    stopAudio();
                break;
            // Audio stops and the page goes back one question. If a question list was opened since
            // the last move, the footer drops and the count resets.
            case R.id.back:
                stopAudio();
                webView.loadUrl("javascript:back()");
                CommonUtil.hideKeyboard(getActivity());
                if (sectionNavCount > 0) {
                    hideFooter();
                    panelVisible = true;

                    sectionNavCount = 0;
                }
                break;
            case R.id.optionmenu:

                CommonUtil.hideKeyboard(getActivity());
                // With several sections the page's section tracker is asked for and the break
                // skips the footer toggle; with one section the footer toggles and the page tracks
                // section 0's questions.
                if (sectionCount > 1) {
                    webView.loadUrl("javascript:sectionTrack()");
                    break;
                } else if (panelVisible) {
                    showFooter();
                    panelVisible = false;

                } else {

                    hideFooter();
                    panelVisible = true;
                }
                webView.loadUrl("javascript:questionTrack(0)");
                break;
            case R.id.passageViewButton:
                // Posting defers the script call to a later pass of the UI message queue.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:showPassage()");
                    }
                });
                break;

            // Stops audio, drops the footer if a list was opened, enables back and asks the page
            // for the next question.
            case R.id.next:
                stopAudio();
                if (sectionNavCount > 0) {
                    hideFooter();
                    panelVisible = true;
                    sectionNavCount = 0;
                }
                backButton.setEnabled(true);
                webView.loadUrl("javascript:next()");
                CommonUtil.hideKeyboard(getActivity());
                break;


            case R.id.mark_question:
                toggleFlag();
                break;

        }
    }

    // Rewrites remote and relative resource paths to the locally extracted files
    public String fixHtmlPaths(String result) {
        result = result.replace("\\\"", "\"");
        result = result.replace("\\'", "\'");
        result = result.replace("\\'", "\'");
        // Collapses doubled or dotted path segments: "/onlinetest/onlinetest/x" becomes
        // "/onlinetest/x".
        result = result.replace("/onlinetest/onlinetest", "/onlinetest");
        result = result.replace("/onlinetest/../..", "/onlinetest");
        // Unquoted root-relative sources are pointed at the external files directory, where the
        // archive was extracted.
        result = result.replace("src=/",
                "src=file://" + CommonUtil
                        .getExternalFilesDirPath(getActivity()));
        result = result
                .replace(
                        "src=http://www.exam-portal.example/",
                        "src=file://" + CommonUtil
                                .getExternalFilesDirPath(getActivity()));
        result = result.replace("http://exam-portal.example/",
                "file://" + CommonUtil
                        .getExternalFilesDirPath(getActivity()));
        result = result.replace("src=/",
                "src=file://" + CommonUtil
                        .getExternalFilesDirPath(getActivity()));
        // Sources in double quotes that start with a slash are rewritten the same way.
        result = result.replace("src=\"/",
                "src=\"file://" + CommonUtil
                        .getExternalFilesDirPath(getActivity()));
        return result;
    }

    /**
     * Starts the loading chain from the fragment arguments. Nothing happens when the fragment is
     * detached.
     */
    public void loadAttempt() {
        if (getActivity() == null) {
            return;
        }
        FormBody.Builder requestParams;
        final FragmentActivity activity = getActivity();

        // The arguments field is filled here, and handleTestJson and submitCorrectAnswer read it
        // later.
        arguments = getArguments();
        CommonUtil.getDatabase(activity);
        mainCategoryId = getArguments().getString("main_cat_id");
        // Without a local entry the test JSON is fetched first. Its LOAD_TEST reply reaches
        // handleTestJson, which stores it and then asks for the user's answers.
        if (arguments.getBoolean("no_entry_in_database")) {
            requestParams = new FormBody.Builder();
            requestParams.add("test_id",
                    arguments.getString("test_id"));
            requestParams.add("isChallenge", "false");
            requestParams.add("user_id", SharedPrefs.getString(activity, "user_id"));
            requestParams.add("testtaken_id",
                    arguments.getString("ttakenId"));
            requestParams.add("category_id",
                    getArguments().getString("main_cat_id"));
            requestParams.add("sol_required", "0");
            NetworkChecker networkChecker = NetworkChecker
                    .getInstance(activity);
            // Offline, content is hidden and the retry icon shown; tapping it calls this method
            // again.
            if (networkChecker.isNetworkAvailable()) {
                String url = CommonUtil.getDomain1Url(activity)
                        + "/app/exam_prep_app_upgraded/exam_prep.php/test_json";
                loadTestTask = new PostRequestTask(
                        activity, url, requestParams,
                        CommonUtil.RequestType.LOAD_TEST, this);
                mainLayout.setVisibility(View.GONE);
                CommonUtil.showLoadingDialog(getActivity(), loadTestTask, "Loading..",
                        false, false);
                noNetworkIcon.setVisibility(View.GONE);
                subscribeLayout.setVisibility(View.GONE);
                loadTestTask.execute();
            } else {
                mainLayout.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.VISIBLE);
                subscribeLayout.setVisibility(View.GONE);
            }
        } else {
            // With a local entry only the user's answers are requested. loadTest later reads the
            // test JSON from the database, so this branch relies on it being stored already.
            try {
                requestParams = new FormBody.Builder();
                String ttakenId = arguments.getString("ttakenId");
                requestParams.add("ttakenid", ttakenId);
                requestParams.add("question_wise", "analysis");
                requestParams.add("sol_required", "1");
                NetworkChecker networkChecker = NetworkChecker
                        .getInstance(activity);
                if (networkChecker.isNetworkAvailable()) {
                    String url = CommonUtil.getDomain1Url(activity)
                            + "/app/exam_prep_app_upgraded/exam_prep.php/get_user_answers";
                    analysisTask = new PostRequestTask(
                            activity, url, requestParams,
                            CommonUtil.RequestType.TEST_ATTEMPTED, this);
                    mainLayout.setVisibility(View.GONE);
                    CommonUtil.showLoadingDialog(getActivity(), analysisTask, "Loading..",
                            false, false);
                    noNetworkIcon.setVisibility(View.GONE);
                    analysisTask.execute();
                } else {
                    subscribeLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.GONE);
                    noNetworkIcon.setVisibility(View.VISIBLE);
                    subscribeLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Home and save-and-exit both go through the activity's back handling.
            case android.R.id.home:
            case R.id.save_and_exit:
                getActivity().onBackPressed();
                break;
            case R.id.font:
                showFontDialog();
                break;
            case R.id.mark_question:
                toggleFlag();
                break;
            case R.id.evaluate_test:
                saveAnswer();
                break;
            // The host must be a TestPlatform, as for the scribble-pad click.
            case R.id.scribble_pad:
                ((TestPlatform) getActivity()).reset();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Reads the playback position once; the seek bar is advanced by the scheduled updater
    private void updateSeekBar() {
        if (mediaPlayer != null) {
            mediaPlayer.getCurrentPosition();
        }
    }

    /**
     * Prepares the current player off the main thread and wires its listeners. Playback starts in
     * onPrepared, and progressUpdater then refreshes the seek bar once a second until
     * mediaPrepared is cleared or the player is gone.
     */
    private class AudioPlaybackTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Reposts itself every 1000 ms only while the player exists, so stopAudio ends the loop by
         * clearing the player reference.
         */
        private Runnable progressUpdater = new Runnable() {
            @Override
            public void run() {
                if (mediaPrepared) {
                    try {
                        if (seekBar != null && mediaPlayer != null) {
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                            // The pause icons are applied again on each refresh, keeping the
                            // button matching its playing flag.
                            if (audioPlaying) {
                                showPauseIcon();
                            }
                            if (responsePlaying) {
                                showResponsePauseIcon();
                            }
                        }
                        if (mediaPlayer != null) {
                            seekBar.postDelayed(progressUpdater, 1000L);
                            updateSeekBar();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Returns at once if stopAudio released the player before this task ran.
                if (isRemoving() || mediaPlayer == null) {
                    return null;
                }
                // prepareAsync returns at once; the player was created on the main thread in
                // playAudio, so onPrepared is delivered there and may touch the seek bar.
                mediaPlayer.setDataSource(params[0]);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        mediaPrepared = true;
                        // Position and duration are both in milliseconds, so a 90-second clip
                        // gives a seek-bar maximum of 90,000 and progress that counts
                        // milliseconds.
                        mediaDuration = mediaPlayer.getDuration();
                        if (mediaPlayer != null) {
                            seekBar.setMax(mediaDuration);
                            seekBar.postDelayed(progressUpdater, 1000L);
                        }
                    }
                });
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The completion listener is attached on the main thread after the background step,
            // unless the player was already released.
            if (isRemoving() || mediaPlayer == null) {
                return;
            }
            // At the end of a clip the task is cancelled, the bar is filled, and stopAudio
            // releases the player and resets icons and progress.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    audioTask.cancel(true);
                    mediaPrepared = false;
                    seekBar.setProgress(seekBar.getMax());
                    stopAudio();
                }
            });
        }
    }

    /**
     * Downloads the archive at zipLink into cacheDir, then unpacks it on a separate thread and
     * calls loadTest on the main thread through webView.post.
     */
    class ZipDownloadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... aurl) {
            int count;
            try {
                checkStorageState();
                // Read-only or missing storage sets downloadFailed and returns an empty result
                // without connecting.
                if (storageAvailable && storageWritable) {
                    long total = 0;
                    URL url = new URL(zipLink);
                    // The reported length drives the percentage: after 4,096 of 10,000 bytes, 4096
                    // * 100 / 10000 gives 40.
                    int lenghtOfFile = url.openConnection().getContentLength();
                    InputStream input = new BufferedInputStream(url.openStream());
                    try {

                        // The file name is the last path segment of the URL, and it is also the
                        // name of the saved file.
                        String[] string = zipLink.split("/");
                        String fileName = string[string.length - 1];
                        if (fileName.contains(".zip")) {
                            zipLink = fileName;
                            zipFileName = zipLink;
                        }
                        // The cache directory is created if it is not a directory yet.
                        File dir = new File(cacheDir);
                        if (!dir.isDirectory()) {
                            dir.mkdirs();
                        }

                        // The path is cacheDir joined directly with the file name, and the same
                        // joining is used for extraction.
                        OutputStream output = new FileOutputStream(cacheDir + fileName);
                        try {

                            byte data[] = new byte[4096];

                            while ((count = input.read(data)) != -1) {
                                total += count;
                                int progress = (int) (total * 100 / lenghtOfFile);
                                publishProgress(progress);
                                output.write(data, 0, count);
                            }

                            // Output and input are closed in nested finally blocks, so both
                            // streams close even when a read or write throws.
                            output.flush();
                        } finally {
                            output.close();
                        }
                    } finally {
                        input.close();
                    }


                    JSONObject object = new JSONObject();
                    object.put("message", "success");
                    return object.toString();
                } else {
                    // Any failure sets downloadFailed and returns an empty result.
                    downloadFailed = true;
                    return "";
                }
            } catch (Exception e) {
                downloadFailed = true;
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Shows the percent value from doInBackground in the horizontal dialog.
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Horizontal style shows the 0 to 100 progress bar that onProgressUpdate drives.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Caching images");
            progressDialog.setCancelable(false);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Relies on zipLink having been cut to the bare file name, so the path matches the
            // saved file.
            final String filePath = cacheDir + zipLink;
            final String destPath = cacheDir;
            // Extraction runs on a separate thread to keep the UI responsive, and loadTest is
            // posted back to the main thread once it finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ZipExtractor zipExtractor = new ZipExtractor(filePath, destPath);
                    zipExtractor.unzip();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment can detach while extraction runs; loadTest needs the
                            // activity, so it is skipped then.
                            if (getActivity() == null) {
                                return;
                            }
                            loadTest();
                        }
                    });
                }
            }).start();
        }
    }

}
