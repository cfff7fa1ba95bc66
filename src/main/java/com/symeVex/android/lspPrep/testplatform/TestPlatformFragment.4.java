package com.symeVex.android.lspPrep.testplatform;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.TCYClassrooms;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.backgroundservices.TestUploadTask;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.SectionFetchTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.FontType;
import com.symeVex.android.lspPrep.utils.CommonUtil.WidgetType;
import com.symeVex.android.lspPrep.utils.SharedPrefs;
import com.symeVex.android.lspPrep.webbridge.TestJsBridge2;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestPlatformFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SectionFetchTask.FetchListener {

    public static CustomTextviews quesTimerView;
    public static CountDownTimer testTimer;
    public static String testName;
    public static CustomTextviews scoreView;
    public static CustomTextviews statusView;
    public static CustomTextviews counterView;
    public static CustomTextviews headerLabel;
    public static CustomTextviews flagIcon;
    public static Long timeLeft;
    public int currentQuestion;
    public int currentQuestion2;
    public Button nextButton;
    public Button nextButton2;
    public EditText answerInput;
    public AlertDialog sectionDialog;
    public WebView webView;
    public boolean isPageLoading;
    public TextView questionPositionView;
    public boolean[] markedFlags;
    public AlertDialog alertDialog;
    public TextView passageViewButton;
    public AlertDialog errorDialog;
    public JSONObject testJson;
    public AlertDialog detailsDialog;
    public String language;
    ArrayList<String> sectionNames;
    protected int sectionCount;
    public Spinner sectionSpinner;
    public int currentSection;
    public ClassroomDatabase database;
    String userId;
    public String testId;
    public TextView answerGridText;
    public GridView answerGrid;
    public String examCode;
    protected int questionType;
    public int inSectionCounter;
    public int questionState;

    public Long[] sectionTimes;

    public EditText firstInput;
    public EditText denominatorInput;
    public TextView sectionNameText;
    public int allowSectionSwitch;
    public int answerCounter = 0;
    public boolean isResumed;
    public int resume_count;
    public boolean autoAdvance;
    private int lastSection;
    private int lastQuestion;
    String attemptedJson;
    // path of a test stored as a local .html file
    String htmlFilePath;
    public String answerText;
    public TextView position;
    View dialogView;
    String answerString;
    RelativeLayout rootLayout;
    public RelativeLayout contentLayout;
    LinearLayout buttonBar;
    ToggleButton languageToggle;
    ProgressBar progressBar;
    ImageView leftImage, fontButton;
    Context context;
    AnimationDrawable animation;
    double incorrectMark;
    protected double[] questionScores;
    Double correctMark;
    protected long timeRemaining;

    protected long remainingSeconds;
    int[] questionNumbers;
    int[] sectionNumbers;
    JSONArray answersJson;
    JSONObject resumeJson;
    Iterator<String> keyIterator;
    boolean firstRun;
    protected int totalQuestions;
    public String[] answers;
    public String[] answerKeys;
    public int[] answerMarks;
    protected int lastQuestionNumber;
    public int[] answerStates;
    // true when the test is shown from a local .html file
    protected boolean answerSubmitted;
    protected JSONArray sectionsArray;
    String[] questionIds;
    String[] questionTypes;
    protected boolean languageToggled;
    protected boolean canResume;

    public void saveTestSections(int sectionCount, int[] sectionNo, String[] queID,
                                 String[] givenAns, String[] status, int[] sectionWiseTime,
                                 int[] queSequenceNo, String[] markQuestion) {
        Bundle extras = getActivity().getIntent().getExtras();
        String ANSWERED_STATUS = extras.getString("ttakenId");
        try {
            int count = database.countRows("test_details", "test_id like '" + testId + "' AND user_id = '" + userId + "'");

            if (count <= 0) {
                for (int a = 0; a < sectionCount; a++) {
                    int sectionnNo = sectionNo[a];
                    String eachquestionID = queID[a];
                    String answer = givenAns[a];
                    String given_status = status[a];
                    int sectionwisetime = sectionWiseTime[a];
                    int satus = queSequenceNo[a];
                    String questMarkStatus = markQuestion[a];

                    database.insertTestDetails(userId, testId, sectionwisetime, eachquestionID, answer, given_status, questMarkStatus, sectionnNo, satus);
                }
            }

            if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
                ContentValues values5 = new ContentValues();
                values5.put("DTflag", "Y");
                database.update("test_details", values5, "test_id = " + "'" + testId + "'" + " AND user_id = " + "'" + userId + "'", null);
                TestUploadTask

                        testUploadTask = new TestUploadTask(context);
                testUploadTask.execute();
            } else {
                CommonUtil.hideLoadingDialog();
                CommonUtil.showAlertDialog(getActivity(), "", "No internet connection!", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.dismissAlertDialog();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }, 1);
            }

            testId = getArguments().getString("test_id");
            SharedPrefs.setBoolean(getActivity(), "show_comparative_analysis", false);
        } catch (Exception e) {

        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        if (!answerSubmitted && canResume) {
            menuInflater.inflate(R.menu.testviewmenudesign, menu);
            MenuItem evaluate = menu.findItem(R.id.evaluate_test);

            if (allowSectionSwitch == 0) {
                evaluate.setVisible(false);
            }
        }
    }

    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        i(true);
        rootLayout = (RelativeLayout) view.findViewById(R.id.test_view_fragment);
        rootLayout.setKeepScreenOn(true);
        nextButton = (Button) view.findViewById(R.id.next);
        nextButton2 = (Button) view.findViewById(R.id.back);
        dialogView = view.findViewById(R.id.secquestiondetail);


        view.findViewById(R.id.quequestiondetail);
        counterView = (CustomTextviews) view.findViewById(R.id.optionmenu);
        questionPositionView = (TextView) view.findViewById(R.id.Question);
        fontButton = (ImageView) view.findViewById(R.id.font);

        RelativeLayout pauseLayout = (RelativeLayout) view.findViewById(R.id.pauselayout);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_web_testhistory);
        webView = (WebView) view.findViewById(R.id.passWeb);

        answerGridText = (TextView) view.findViewById(R.id.txtanswergrid);
        CommonUtil.applyTypeface(context, answerGridText, WidgetType.TEXTVIEW, FontType.CALIBRI, 0);

        answerGridText.setOnClickListener(this);

        chronometer = (Chronometer) view.findViewById(R.id.timer);
        leftImage = (ImageView) view.findViewById(R.id.recording_image);
        leftImage.setBackgroundResource(R.drawable.microphone_anim);
        animation = (AnimationDrawable) leftImage.getBackground();

        leftImage.setVisibility(View.GONE);
        timerText = (TextView) view.findViewById(R.id.info_txt);

        testId = getArguments().getString("test_id");
        userId = SharedPrefs.getString(getActivity(), "user_id");

        int counts = database.countRows("resume_test", "test_id like '" + testId + "' AND user_id = '" + userId + "'");

        try {
            String currentSec = database.queryFirstString("resume_question", "section_counter", "user_id= '" + userId + "' AND test_id= '" + testId + "'");

            String inSectionCounterStr = database.queryFirstString("resume_question", "insection_counter", "user_id= '" + userId + "' AND test_id= '" + testId + "'");


            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TestViewFragmentNewDesign ", "section=" + currentSec + " insection=" + inSectionCounterStr);

            if (currentSec != null)
                currentSection = Integer.valueOf(currentSec);
            else
                currentSection = Integer.valueOf("0");

            if (inSectionCounterStr != null)
                inSectionCounter = resume_count = Integer.valueOf(inSectionCounterStr);
            else
                inSectionCounter = resume_count = Integer.valueOf("0");

            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TestViewFragmentNewDesign ", "inSectionCounter value === " + inSectionCounter + " Quesposition " + currentSection);
        } catch (Exception exception) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TestViewFragmentNewDesign ", "Exception " + exception.toString());
        }


        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView loadedView, String url) {
                super.onPageFinished(loadedView, url);

                try {
                    String softFlags = "";
                    for (int i = 0; i < markedFlags.length; i++) {
                        if (markedFlags[i]) {
                            softFlags = softFlags + "1|";
                        } else {
                            softFlags = softFlags + "0|";
                        }
                    }
                    JSONObject ob = testJson;
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "whole json=", "json=" + ob);
                    String mathmlUrl = SharedPrefs.getString(getActivity(), "mathmlUrl");
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TFN", "ml=" + mathmlUrl);

                    webView.loadUrl("javascript:getMathMLURL('" + mathmlUrl + "')");

                    if (counts == 0) {
                        webView.evaluateJavascript("javascript:getJsonWhole(" + ob + ",true)", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                                Log.d("TESTSAN", "From JS: " + s);

                            }

                        });

                    } else {
                        webView.evaluateJavascript("javascript:getJsonWhole(" + ob + ",false)", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                                Log.d("TESTSAN", "From JS: " + s);

                            }

                        });
                    }

                    webView.loadUrl("javascript:getAnsValues('" + answerString + "')");

                    webView.loadUrl("javascript:setMarkedQues('" + softFlags + "')");

                    nextButton.setOnClickListener(TestPlatformFragment.this);
                    fontButton.setOnClickListener(TestPlatformFragment.this);
                    nextButton2.setOnClickListener(TestPlatformFragment.this);
                    counterView.setOnClickListener(TestPlatformFragment.this);

                    passageViewButton.setOnClickListener(TestPlatformFragment.this);
                    flagIcon.setOnClickListener(TestPlatformFragment.this);
                    headerLabel.setOnClickListener(TestPlatformFragment.this);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "section_spinner.setSelection(0) ", "value " + sectionNames.get(0));
                    testTimer.start();


                    isPageLoading = false;
                } catch (Exception e) {

                }
                progressBar.setVisibility(View.GONE);


            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                return true;

            }

        });

        firstInput = (EditText) view.findViewById(R.id.numerator);
        contentLayout = (RelativeLayout) view.findViewById(R.id.fracans);
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        denominatorInput = (EditText) view.findViewById(R.id.denominator);
        flagIcon = (CustomTextviews) view.findViewById(R.id.mark_question);
        languageToggle = (ToggleButton) view.findViewById(R.id.language);
        if (getArguments().getInt("lang") == 2) {
            languageToggle.setVisibility(View.VISIBLE);
            languageToggled = (getArguments().getBoolean("languageFlag") ? false : true);
            language = (getArguments().getBoolean("languageFlag") ? "english" : "hindi");
            languageToggle.setChecked(languageToggled);
        } else {
            language = "english";
            languageToggle.setVisibility(View.GONE);
        }
        passageViewButton = (TextView) view.findViewById(R.id.passageViewButton);

        answerInput = (EditText) view.findViewById(R.id.descriptiveAns);
        buttonBar = (LinearLayout) view.findViewById(R.id.footerbuttons);

        TextView answerStatusView = (TextView) view.findViewById(R.id.answer_status);
        passageViewButton.setText(Html.fromHtml("<u>Directions/Passage</u>"));
        headerLabel = (CustomTextviews) view.findViewById(R.id.scribble_pad);

        CommonUtil.applyTypeface(getActivity(), passageViewButton, WidgetType.TEXTVIEW, FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(getActivity(), firstInput, WidgetType.EDITTEXT, FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(getActivity(), denominatorInput, WidgetType.EDITTEXT, FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(getActivity(), answerInput, WidgetType.EDITTEXT, FontType.CALIBRI, 0);

        flagIcon.setFont(FontType.ICON_FONT, 0);

        headerLabel.setFont(FontType.ICON_FONT_EXAMPREP, 0);
        counterView.setFont(FontType.ICON_FONT, 0);

        canResume = getArguments().getBoolean("boolFlag", false);

        if (canResume) {
            //Setting a custom view for actionbar
            ViewGroup actionBarView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.actionbar_testplatform_design, null);

            getSupportActionBar().f(false);
            getSupportActionBar().g(false);
            getSupportActionBar().d(false);
            getSupportActionBar().h(false);
            getSupportActionBar().e(true);
            getSupportActionBar().setCustomView(actionBarView);
            actionBarView.setPadding(0, 0, 0, 0);

            RelativeLayout sectionLayout = (RelativeLayout) getSupportActionBar().getCustomView().findViewById(R.id.section_relative);

            sectionNameText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.section_name);

            sectionSpinner = (Spinner) getSupportActionBar().getCustomView().findViewById(R.id.section_spinner);

            quesTimerView = (CustomTextviews) getSupportActionBar().getCustomView().findViewById(R.id.ques_timer);
            quesTimerView.setFont(FontType.BEBAS, 0);

            scoreView = (CustomTextviews) getSupportActionBar().getCustomView().findViewById(R.id.test_name);
            scoreView.setFont(CommonUtil.FontType.CALIBRI, 0);
            scoreView.setSelected(true);

            CommonUtil.applyTypeface(getActivity(), sectionNameText, WidgetType.TEXTVIEW, FontType.CALIBRI, 0);

            statusView = (CustomTextviews) getSupportActionBar().getCustomView().findViewById(R.id.test_subtitle);
            statusView.setFont(CommonUtil.FontType.CALIBRI, 0);

            statusView.setSelected(true);
        }
        passageViewButton.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        answerInput.setVisibility(View.GONE);
        nextButton2.setClickable(false);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.addJavascriptInterface(new TestJsBridge2(getActivity(), this), "interface_obj");
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.clearCache(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setLongClickable(false);
        webView.getSettings().setDomStorageEnabled(true);
        WebSettings ws = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 5) {

            try {
                Class<?>[] parameterTypes = new Class[1];
                parameterTypes[0] = boolean.class;

                Method m = WebSettings.class.getMethod(
                        "setDomStorageEnabled", parameterTypes);
                m.invoke(ws, Boolean.TRUE);

                parameterTypes = new Class[1];
                parameterTypes[0] = boolean.class;
                Method m2 = WebSettings.class.getMethod(
                        "setDatabaseEnabled", parameterTypes);
                m2.invoke(ws, Boolean.TRUE);

                parameterTypes = new Class[1];
                parameterTypes[0] = String.class;
                Method m3 = WebSettings.class.getMethod(
                        "setDatabasePath", parameterTypes);
                m3.invoke(ws, "/data/data/" + getActivity().getPackageName()
                        + "/databases/");

                parameterTypes = new Class[1];
                parameterTypes[0] = long.class;
                Method m4 = WebSettings.class.getMethod(
                        "setAppCacheMaxSize", parameterTypes);
                m4.invoke(ws, 1024 * 1024 * 8);

                parameterTypes = new Class[1];
                parameterTypes[0] = String.class;
                Method m5 = WebSettings.class.getMethod(
                        "setAppCachePath", parameterTypes);
                m5.invoke(ws, "/data/data/" + getActivity().getPackageName()
                        + "/cache/");

                parameterTypes = new Class[1];
                parameterTypes[0] = boolean.class;
                Method m6 = WebSettings.class.getMethod(
                        "setAppCacheEnabled", parameterTypes);
                m6.invoke(ws, Boolean.TRUE);


                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    // chromium, enable cross origin requests
                    ws.setAllowUniversalAccessFromFileURLs(true);
                    ws.setAllowFileAccessFromFileURLs(true);
                }

            } catch (NoSuchMethodException e) {
                // MOST likely exception.
            } catch (InvocationTargetException e) {
                // MOST likely exception.
            } catch (IllegalAccessException e) {
                // MOST likely exception.
            }

        }


        sectionDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        errorDialog = new AlertDialog.Builder(getActivity()).create();
        sectionHint = database.queryFirstString("test_json", "time_to_resume_test",
                "test_id = " + "'" + testId + "'" + " AND user_id = " + "'" + userId + "'");

        String bookmarkString[] = database.queryStringColumn(false, "resume_test", "time", "test_id = '" + testId + "' AND user_id = '" + userId + "'", "id");

        if (bookmarkString != null) {
            for (int j = 0; j < bookmarkString.length; j++) {
            }
        }


        if (!canResume)
            flagIcon.setVisibility(View.GONE);
        else
            flagIcon.setVisibility(View.VISIBLE);


        headerLabel.setVisibility(View.GONE);

        if (canResume) {
            quesTimerView.setText(examCode);
        }


        if (canResume) {
            attemptedJson = getActivity().getIntent().getStringExtra("testattempted");
        } else {
            attemptedJson = GeneralAnalysis.tabTitle;
        }

        if (testId == null || (testId != null && testId.equals(""))) {
            CommonUtil.showSnackbar(rootLayout, "Invalid testId found");
            getActivity().finish();
        } else {
            // a test id naming an .html file is shown from local storage
            if (testId.contains(".html")) {
                answerSubmitted = true;
            }


        }

        if (answerSubmitted) {
            buttonBar.setVisibility(View.GONE);
            testName = database.queryFirstString("test_list", "test_name", "test_id like '" + testId + "'");
            htmlFilePath = CommonUtil.getExternalFilesDirPath(getActivity()) + File.separator + this.testId;
            webView.loadUrl("file://" + htmlFilePath);
            return;
        } else {
            try {
                String jsonString = database.queryFirstString("test_json", "Jsonstring", "test_id = " + "'" + testId + "'" + " AND user_id = " + "'" + SharedPrefs.getString(getActivity(), "user_id") + "'");

                //converting jsonstring to jsonobject
                testJson = new JSONObject(jsonString);

                testName = testJson.getString("test_name");
                totalQuestions = testJson.getInt("totalquestions");
                timeRemaining = remainingSeconds = (Long) testJson.getLong("total_time_in_sec");

                allowSectionSwitch = testJson.getInt("allow_section_switch");

                sectionsArray = testJson.getJSONArray("sections");

                sectionCount = sectionsArray.length();
                sectionTimes = new Long[sectionsArray.length()];

                for (int i = 0; i < sectionsArray.length(); i++) {
                    sectionNames.add(sectionsArray.getJSONObject(i).getString("name"));
                    sectionTimes[i] = sectionsArray.getJSONObject(i).getLong("time_sec");
                }

                String sectionWiseTimingQuery = "test_id = " + "'" + testId + "'" + " AND user_id = " + "'" + userId + "'";
                int sec_resume_time = database.countRows("sectional_timing", sectionWiseTimingQuery);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "total time", "inside if update sec_resume_time=" + sec_resume_time);
                if (allowSectionSwitch == 0 && sec_resume_time <= 0) {
                    for (int i = 0; i < sectionsArray.length(); i++) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "total time", "inside if update section time");
                        ContentValues values = new ContentValues();
                        values.put("user_id", userId);
                        values.put("test_id", testId);
                        values.put("section_no", i);
                        values.put("time_to_resume_test", sectionTimes[i]);
                        database.insertRow("sectional_timing", values);

                    }
                }

                if(allowSectionSwitch == 0) {
                    sectionSpinner.setClickable(false);
                    sectionSpinner.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onTouch", "click");
                                CommonUtil.showAlertDialog(getActivity(), "", "In line with the actual exam pattern, you cannot switch to next section until current section time is over.",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                CommonUtil.dismissAlertDialog();
                                            }
                                        }, 1);
                            }
                            return true;
                        }
                    });
                }
                /*
                Checking for resume test if there is any data for that particular testID in resume_test table
                 */
                if (counts > 0) {
                    isResumed = true;
                    isPageLoading = true;
                    timeRemaining = remainingSeconds = Long.valueOf(sectionHint);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "time", "resumeCheck left time= " + sectionHint);

                }
                if (canResume)
                    scoreView.setText(testName);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        currentQuestion = 1;
        int tempQuestion = currentQuestion;
        questionNumbers = new int[totalQuestions];
        for (int i = 0; i < questionNumbers.length; i++) {
            questionNumbers[i] = tempQuestion++;
        }
        if (totalQuestions == 0) return;

        lastQuestionNumber = questionNumbers[totalQuestions - 1];
        answers = new String[totalQuestions];
        answerKeys = new String[totalQuestions];
        answerMarks = new int[totalQuestions];

        answerStates = new int[totalQuestions];
        markedFlags = new boolean[totalQuestions];
        questionWeights = new double[totalQuestions];
        questionScores = new double[totalQuestions];
        sectionNumbers = new int[totalQuestions];
        questionIds = new String[totalQuestions];
        questionTypes = new String[totalQuestions];

        nextButton2.setEnabled(false);
        nextButton.setEnabled(false);
        decodeAnswers();

        /*
         * It opens section dialog on opening the test.
         */
        if (canResume) {

            startCountDownTimer();
            if (context == null) {
                return;
            }
            AlertDialog.Builder sectionDialogBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View sectionDialogView = inflater.inflate(R.layout.dialog_view, null);
            RelativeLayout title_layout = (RelativeLayout) sectionDialogView.findViewById(R.id.dialog_view_title);
            title_layout.setVisibility(View.GONE);
            TextView sectionMessageView = (TextView) sectionDialogView.findViewById(R.id.dialog_message);
            Button okButton = (Button) sectionDialogView.findViewById(R.id.dialog_pos_btn);
            Button cancelButton = (Button) sectionDialogView.findViewById(R.id.dialog_neg_btn);
            okButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green));
            okButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            String timeMessageText = "";

            if (remainingSeconds >= 60 * 60) {
                timeMessageText = "Time to complete is " + "<font color=\'#3F51B5\'>" + CommonUtil.formatDuration(remainingSeconds * 1000) + " hour(s)</font>";
            } else {
                timeMessageText = "Time to complete is " + "<font color=\'#3F51B5\'>" + CommonUtil.formatDuration(remainingSeconds * 1000) + " min(s)</font>";
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sectionMessageView.setText(Html.fromHtml(timeMessageText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                sectionMessageView.setText(Html.fromHtml(timeMessageText));
            }

            okButton.setText("Start Now");
            cancelButton.setText("Later");
            sectionDialogBuilder.setView(sectionDialogView);
            sectionDialog = sectionDialogBuilder.create();
            sectionDialog.setCanceledOnTouchOutside(false);
            sectionDialog.setCancelable(false);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    testTimer.cancel();
                    sectionDialog.dismiss();

                    if (sectionCount > 1 && currentQuestion2 < sectionCount)
                        loadSectionInfo(currentQuestion2);
                    if (answerCounter < totalQuestions)
                        answerMarks[answerCounter] = answerMarks[answerCounter] + 1;
                    for (int i = 0; i < totalQuestions; i++) {
                        answers[i] = "u";
                        answerStates[i] = 0;
                        markedFlags[i] = false;
                    }
                    try {


                        int allQuesCount = 0;

                        for (int i = 0; i < sectionCount; i++) {
                            //Getting the question Array from the options array
                            loadSectionInfo(i);

                            for (int j = 0; j < answersJson.length(); j++) {
                                answers[j] = "u";
                                sectionNumbers[allQuesCount] = i + 1;
                                questionWeights[allQuesCount] = correctMark;

                                //Adds the weight of this question into the questionType
                                questionType += questionWeights[allQuesCount];

                                questionScores[allQuesCount] = incorrectMark;

                                questionIds[allQuesCount] = answersJson.getJSONObject(j).getString("question_id");
                                questionTypes[allQuesCount] = answersJson.getJSONObject(j).getString("ques_type");

                                Cursor retrieveCursor= database.queryRows("resume_test", new String[] { "test_id", "time", "section_no", "answer_given" }, "test_id = '" + testId + "' AND question_id = '" + questionIds[allQuesCount] + "' AND user_id = '" + userId
                                        + "'", "id");

                                if (retrieveCursor.getCount()>0) {
                                    answers = database.queryStringColumn(false, "resume_test", "answer_given", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");

                                    Integer[] test_mark = database.queryIntColumn(false, "resume_test", "is_marked", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");
                                    for (int l = 0; l < test_mark.length; l++) {
                                        if (test_mark[l] == 0) {
                                            markedFlags[l] = false;
                                        } else {
                                            markedFlags[l] = true;
                                        }
                                    }

                                    webView.loadUrl("javascript:setMarkedQues(" + markedFlags + ")");
                                    firstRun = false;
                                }

                                if (retrieveCursor != null) {
                                    retrieveCursor.close();
                                }
                                allQuesCount++;
                            }
                        }

                        timeLeft = Long.parseLong(database.queryFirstString("test_json", "time_to_resume_test", "test_id = " + "'" + testId + "'" + " AND user_id = " + "'" + userId + "'"));

                        getActivity().finish();

                    } catch (Exception exception) {
                        try {
                            CommonUtil.showAlertDialog(context, "", "Something went wrong. Please try later", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtil.dismissAlertDialog();
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            }, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });


            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("file:///android_asset/index.html");
                    sectionDialog.dismiss();
                    nextButton.setEnabled(true);
                    currentQuestion2 = 0;
                    answerCounter = 0;
                    inSectionCounter = 0;

                    for (int i = 0; i < totalQuestions; i++) {
                        answers[i] = "u";
                        answerStates[i] = 0;
                        markedFlags[i] = false;
                    }
                    try {
                        int allQuesCount = 0;
                        for (int i = 0; i < sectionCount; i++) {
                            //Getting the question Array from the options array
                            loadSectionInfo(i);
                            for (int j = 0; j < answersJson.length(); j++) {
                                answers[j] = "u";

                                sectionNumbers[allQuesCount] = i + 1;


                                questionWeights[allQuesCount] = correctMark;
                                //Adds the weight of this question into the questionType
                                questionType += questionWeights[allQuesCount];

                                questionScores[allQuesCount] = incorrectMark;

                                questionIds[allQuesCount] = answersJson.getJSONObject(j).getString("question_id");
                                questionTypes[allQuesCount] = answersJson.getJSONObject(j).getString("ques_type");

                                Cursor retrieveCursor = database.queryRows("resume_test", new String[]{"test_id", "time", "section_no", "answer_given"}, "test_id = '" + testId + "' AND question_id = '" + questionIds[allQuesCount] + "' AND user_id = '" + userId
                                        + "'", "id");

                                if (retrieveCursor.getCount() > 0) {
                                    answers = database.queryStringColumn(false, "resume_test", "answer_given", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");


                                    try {
                                        answerString = "";
                                        for (int k = 0; k < answers.length; k++) {
                                            answerString = answerString + answers[k] + "|";
                                        }
                                        answerString = answerString.substring(0, answerString.length() - 1);
                                    } catch (Exception e) {

                                    }

                                    Integer[] test_mark = database.queryIntColumn(false, "resume_test", "is_marked", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");
                                    for (int l = 0; l < test_mark.length; l++) {
                                        if (test_mark[l] == 0) {
                                            markedFlags[l] = false;
                                        } else {
                                            markedFlags[l] = true;
                                        }
                                    }
                                }

                                if (retrieveCursor != null) {
                                    retrieveCursor.close();
                                }
                                allQuesCount++;
                            }
                        }


                    } catch (Exception exception) {

                    }
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    answerText = format.format(new Date());

                    loadSectionInfo(currentQuestion2);
                    loadQuestion(currentQuestion2, inSectionCounter);
                    autoAdvance = false;
                    try {
                        if (sectionNames == null) {
                            sectionNames = new ArrayList<String>();
                        }
                        final ArrayAdapter<String> sarad = new ArrayAdapter<String>(getActivity() == null ? TCYClassrooms.getInstance() : getActivity(), R.layout.spinner_row, sectionNames) {
                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View view = super.getDropDownView(position, convertView, parent);
                                TextView tv = (TextView) view;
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

                        sectionSpinner.setAdapter(sarad);
                        sectionSpinner.setSelection(currentSection);

                        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                currentSection = position;
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ansCounter ", "ansCounter " + answerCounter + " inSectionCounter " + inSectionCounter);
                                autoAdvance = false;
                                moveSectionQuestion(position);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } catch (Exception e) {
                        try {
                            CommonUtil.showAlertDialog(context, "", "Something went wrong. Please try later", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtil.dismissAlertDialog();
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            }, 1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                }
            });

            sectionDialog.show();

        } else if (!canResume) {

            currentQuestion2 = 0;
            inSectionCounter = 0;
            answerCounter = 0;
            nextButton.setEnabled(true);
            if (!attemptedJson.equalsIgnoreCase("")) {
                for (int i = 0; i < totalQuestions; i++) {
                    answers[i] = "u";
                    answerStates[i] = 0;
                    markedFlags[i] = false;
                }
                int counter = 0;
                try {
                    JSONObject jsonObject = new JSONObject(attemptedJson);
                    resumeJson = jsonObject.getJSONObject("resume");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    for (int i = 0; i < sectionCount; i++) {
                        loadSectionInfo(i);
                        for (int j = 0; j < answersJson.length(); j++) {
                            keyIterator = resumeJson.keys();

                            while (keyIterator.hasNext()) {
                                try {
                                    String currentKey = keyIterator.next();
                                    JSONObject jsonObj = resumeJson.getJSONObject(currentKey);

                                    if (answersJson.getJSONObject(j).getString("question_id").equals(currentKey)) {
                                        counter++;
                                        answers[counter - 1] = jsonObj.getString("answer");
                                        answerStates[counter - 1] = Integer.parseInt(jsonObj.getString("answered"));
                                        ContentValues values = new ContentValues();
                                        values.put("user_id", userId);
                                        values.put("question_id", answersJson.getJSONObject(j).getString("question_id"));
                                        values.put("answer_given", answers[counter - 1]);
                                        values.put("result", answerStates[counter - 1]);
                                        database.insertRow("test_details", values);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            loadSectionInfo(currentQuestion2);
                            loadQuestion(currentQuestion2, inSectionCounter);

                        }

                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                for (int i = 0; i < totalQuestions; i++) {
                    try {
                        answers[i] = database.queryStringColumn(false, "test_details", "answer_given", "test_id like '" + testId + "' AND user_id = '" + userId + "'", null)[i];
                        String result = database.queryStringColumn(false, "test_details", "result", "test_id like '" + testId + "' AND user_id = '" + userId + "'", null)[i];

                        answerStates[i] = Integer.parseInt(result);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                loadSectionInfo(currentQuestion2);
                loadQuestion(currentQuestion2, inSectionCounter);
            }
        }


        initTestControls();
        webView.setScrollbarFadingEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        languageToggle.setOnCheckedChangeListener(this);
    }


    String sectionHint;
    public Chronometer chronometer;
    public TextView timerText;


    protected double[] questionWeights;


}
