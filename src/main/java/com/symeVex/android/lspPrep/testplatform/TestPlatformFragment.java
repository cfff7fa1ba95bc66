/*
 * Runs one timed test inside a fragment whose page is a WebView driven through javascript calls.
 * startCountDownTimer builds a static per-second countdown. Each tick does four things: it adds a
 * second to the current question's counter, tells the page, and saves the remaining time to the
 * test_json and sectional_timing tables. On the first tick it also inserts a resume_question row,
 * and on a later tick it reads that row back to restore the saved position. A broadcast receiver
 * waits for the upload result and then either opens the analysis screen or shows an error. Helpers
 * build per-section attempt summaries, show a font-size picker kept in shared preferences, and
 * dismiss dialogs.
 */
package com.symeVex.android.lspPrep.testplatform;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.TCYClassrooms;
import com.symeVex.android.lspPrep.adapter.SectionAdapter;
import com.symeVex.android.lspPrep.adapter.TestItemAdapter;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysisRemedial;
import com.symeVex.android.lspPrep.backgroundservices.TestUploadTask;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.SectionFetchTask;
import com.symeVex.android.lspPrep.utils.CommonUtil.FontType;
import com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel;
import com.symeVex.android.lspPrep.utils.CommonUtil.WidgetType;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.FileZipper;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;
import com.symeVex.android.lspPrep.webbridge.TestJsBridge2;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The timer, test name and header views are static, so a newly started exam timer replaces
 * whatever examTimer referenced before.
 * Also acts as the FetchListener for SectionFetchTask, so fetch results come back through
 * onLoadFinished.
 */
public class TestPlatformFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SectionFetchTask.FetchListener {
	/**
	 * Seconds left on the running section timer: it is read from the database or from
	 * remainingSeconds when the timer is built, and reset from millisUntilFinished on every tick.
	 */
	public static Long timeLeft;
	/**
	 * Static, so it is shared by every instance of this fragment; it is cancelled just before
	 * recordings are uploaded.
	 * Static, so the countdown and the remaining time outlive any one fragment instance;
	 * saveAnswer writes timeLeft into every saved row.
	 * examTimer, testName and timeLeft are static, so they are shared by every instance and
	 * outlive this fragment; timeLeft is in seconds, since onLoadFinished multiplies it by 1000.
	 * Static, so one exam timer is shared by every instance; the save-and-exit button cancels it
	 * before asking the page to save.
	 */
	public static CountDownTimer examTimer;
	public static String testName;
	public static CustomTextviews titleView;
	public static CustomTextviews quesTimerView;
	public static CustomTextviews scoreView;
	public static CustomTextviews headerLabel;
	public static CustomTextviews counterView;
	public static CustomTextviews statusView;
	/**
	 * answerStates drives the review icons: 0 is unattempted, 1 is check and 2 is wrong.
	 */
	public int[] answerStates;
	/**
	 * Used as a per-question seconds counter: the slot at answerCounter gains one on each tick, so
	 * after five ticks on question 3, answerMarks[3] is 5 more than before.
	 * Written to the time column of each resume_test row when saveAnswers first inserts rows for
	 * every question.
	 */
	public int[] answerMarks;
	public String[] answerKeys;
	/**
	 * One answer string per question; the value "u" (any case) is counted as not attempted in
	 * buildAttemptSummaries.
	 * answers holds one entry per question across the whole test, and "u" marks a question with no
	 * answer.
	 * Holds one entry per question; the grid dialog stores "u" for an empty submission and treats
	 * "u" as unanswered when prefilling.
	 * Answers indexed by the test-wide question counter; saveAnswers reads the entry at
	 * answerCounter when it updates a single row.
	 */
	public String[] answers;
	public TextView timerText;
	public TextView answerBox1;
	public TextView answerBox2;
	/**
	 * beepCountdown is cancelled only while isRecording is set; countDownTimer is the one whose
	 * text timerText shows.
	 */
	CountDownTimer countDownTimer;
	public TextView answerBox3;
	ImageView fontButton;
	ImageView leftImage;
	public TextView answerBox4;
	public TextView questionPositionView;
	public TextView sectionNameText;
	MediaRecorder recorder;
	/**
	 * Shared with AudioPlaybackTask, which sets its data source and releases it when playback
	 * ends; while it is null the task does nothing.
	 */
	private MediaPlayer player;
	protected double[] questionScores;
	private AudioPlaybackTask audioSolutionTask;
	protected double[] questionWeights;
	public EditText answerInput;
	public EditText firstInput;
	public EditText denominatorInput;
	double incorrectMark;
	public Chronometer chronometer;
	Double correctMark;
	/**
	 * Overall seconds left, lowered by one per tick in sectional mode but never below 0, and
	 * stored in test_json.
	 */
	protected long timeRemaining;
	CountDownTimer beepCountdown;
	/**
	 * Timer length in seconds used when allowSectionSwitch is not 0.
	 */
	protected long remainingSeconds;
	protected long elapsedTime;
	public String answerText;
	String sectionName;
	public String nextLabel;
	public String language;
	RelativeLayout rootLayout;
	public String sectionLabel;
	public ClassroomDatabase database;
	public AlertDialog alertDialog;
	/**
	 * The main section selector; the palette keeps it in step whenever the user picks another
	 * section there.
	 */
	public Spinner sectionSpinner;
	/**
	 * Display number for each answerCounter position, shown as "N of lastQuestionNumber".
	 */
	int[] questionNumbers;
	public AlertDialog sectionDialog;
	public GridView questionGrid;
	int[] markedQuestions;
	/**
	 * Dismissed, if showing, before the test is submitted when time runs out.
	 */
	public AlertDialog errorDialog;
	public WebView webView;
	public AlertDialog errorDialog2;
	public WebView backupWebView;
	/**
	 * Holds the palette dialog built by openSectionPalette; a new one replaces it on every call.
	 */
	public Dialog loadingDialog;
	/**
	 * Set from "ques_type" whenever an AudioPlaybackTask is built, and read in onPostExecute to
	 * choose which completion behaviour to attach.
	 */
	public int questionType;
	public RelativeLayout contentLayout;
	public String examCode;
	public String testId;
	/**
	 * A value of 0 selects sectional timing, where each section's remaining time is stored and
	 * restored by section_no.
	 * When 0, the instruction dialog shows the section-switch note; the value is also passed to
	 * SectionAdapter.
	 * Zero means sections are locked. The palette spinner then refuses touches, and onTimerFinish
	 * steps through sections one at a time instead of submitting at once.
	 */
	public int allowSectionSwitch;
	JSONArray answersJson;
	LinearLayout buttonBar;
	protected int sectionCount;
	public Long[] sectionTimes;
	protected int totalQuestions;
	/**
	 * Section counter that is saved in resume_question and passed to the page's questionInSection
	 * and questionView calls.
	 * 0-based section index used in question-view / navigation logic
	 */
	public int currentQuestion2;
	/**
	 * Fallback question count for a section. countAnsweredBefore subtracts it after each
	 * loadSectionInfo call, so its value depends on the last section loaded.
	 */
	protected int questionsPerSection;
	public boolean submitted;
	String userId;
	protected int lastQuestionNumber;
	public boolean testCompleted;
	/**
	 * Holds the instruction dialog, so a second call can dismiss the old one before building a new
	 * one.
	 */
	AlertDialog fontDialog;
	ToggleButton languageToggle;
	public JSONObject testJson;
	/**
	 * Section descriptors; openSectionPalette reads each entry's "questions" field as that
	 * section's question count.
	 */
	protected JSONArray sectionsArray;
	/**
	 * Increments once per palette opening.
	 */
	public int navigationCount;
	String[] sectionKeys;
	String questionText;
	String[] sectionTitles;
	/**
	 * Hidden each time the palette opens.
	 */
	View dialogView;
	public Button nextButton;
	String currentAnswer;
	public Button nextButton2;
	public TextView answerGridText;
	JSONObject questionJson;
	public TextView statusText;
	Iterator<String> keyIterator;
	ProgressBar progressBar;
	protected int questionIndex;
	Context context;
	/**
	 * Copy of the current question's seconds count, refreshed on each tick.
	 * Seconds spent on the current question; reset to 0 only after saveAnswers updates an existing
	 * row.
	 */
	int currentQuestionSeconds = 0;
	/**
	 * Index of the current question across the whole test; it selects the answerMarks slot and the
	 * questionNumbers entry.
	 * Index into answers of the question on screen; finishTest writes the typed answer at this
	 * slot.
	 * Index of the current question into answers and markedFlags; the grid submit handler advances
	 * it.
	 * Also indexes questionNumbers when the passage dialog builds its title, so it must stay
	 * within that array.
	 * Global 0-based question counter across the whole test
	 */
	public int answerCounter = 0;
	/**
	 * Zero-based position inside the current section; moveSectionQuestion adds it to the count
	 * from countAnsweredBefore to get answerCounter.
	 * 0-based question index within the current section
	 */
	public int inSectionCounter;
	public int currentQuestion;
	int notAnsweredCount;
	/**
	 * true when the test is shown from a local .html file
	 */
	protected boolean answerSubmitted;
	/**
	 * saveAnswers writes nothing unless both this flag and autoAdvance2 are true.
	 * Decides both whether the exit dialog is shown at all and whether its positive button saves
	 * the attempt.
	 */
	protected boolean canResume;
	protected boolean timerEnabled;
	/**
	 * Last state of the language switch, passed as the literal true or false to the page's
	 * toggleLanguage().
	 */
	protected boolean languageToggled;
	public String gridAnswer1, gridAnswer2, gridAnswer3, gridAnswer4;
	/**
	 * Set while the grid reset clears its radio rows, so the shared row listener ignores the
	 * change events that clearCheck fires.
	 */
	boolean suppressListener;
	/**
	 * Stays true until the first tick has inserted the resume_question row.
	 */
	boolean firstRun;
	AnimationDrawable animation;
	/**
	 * Folder pte_rec/<testId>_<userId>/ under the external files path, set when the pre-recording
	 * countdown finishes; the recorder appends the question id and ".3gp" to it.
	 */
	String audioOutputPath;
	/**
	 * Counts ticks after that first run, so the restore block runs only once.
	 */
	int resumeTickCount;
	String answerString;
	String audioUrl;
	/**
	 * Set to true only after the MediaRecorder has been prepared and started.
	 */
	public boolean isRecording2;
	public boolean fetchFromServer;
	public boolean sectionFinished;
	ArrayList<String> sectionNames;
	/**
	 * Section number used as the section_no key in sectional_timing.
	 * 0-based section index currently shown to the user
	 */
	public int currentSection;
	/**
	 * These five counters are reset and recomputed by each buildSectionQuestions call, so they
	 * describe only the last section built.
	 * Reset to 0 at the start of every palette opening; the not-visited badge shows
	 * questionsPerSection minus this value.
	 */
	private int answeredCount, notAnsweredTotal, flaggedCount, answeredMarkReviewTotal,
			notVisitedCount;
	/**
	 * False only until the first moveSectionQuestion call; after that, every move resets
	 * inSectionCounter to zero, so only the first move keeps a resumed position.
	 */
	public boolean finished;
	private boolean recordingStopped;
	public boolean autoAdvance;
	/**
	 * While true, startCountDownTimer builds the timer but does not start it.
	 */
	public boolean isPageLoading;
	public boolean isResumed;
	/**
	 * Copied into inSectionCounter on the next navigation, while isResumed is still true.
	 */
	public int resumeCount;
	/**
	 * Elapsed-realtime milliseconds of the last accepted Next tap; taps less than 1000 ms later
	 * are dropped.
	 */
	private long lastClickTime;
	BroadcastReceiver resultReceiver;
	boolean isRecording;
	/**
	 * One review flag per question, saved as is_marked 1 or 0.
	 */
	public boolean[] markedFlags;
	/**
	 * Static, so every instance of this fragment shares the same flag view; toggleMark recolours
	 * it.
	 */
	public static CustomTextviews flagIcon;
	/**
	 * Decremented by one on every Back tap.
	 */
	public int answerCount;
	protected boolean autoAdvance2;
	String[] questionIds;
	public int[] answerScores;
	public String combinedAnswer;
	public String testTitle;
	public TextView passageViewButton;
	public AlertDialog detailsDialog;
	public GridView answerGrid;
	public int questionState;
	private int lastSection;
	private int lastQuestion;
	String attemptedJson;
	// path of a test stored as a local .html file
	String htmlFilePath;
	public TextView position;
	int[] sectionNumbers;
	JSONObject resumeJson;
	String[] questionTypes;
	String sectionHint;
	public int historyIndex;
	JSONArray questionsArray;
	public int successAnswerLog;
	public boolean flagged;
	protected int lastQuestionIndex;

	/**
	 * Sets the starting values before any view exists: every counter is 0, firstRun, timerEnabled
	 * and autoAdvance are true, and the audio strings are empty.
	 */
	public TestPlatformFragment() {
		CommonUtil.getSdkVersion();
		inSectionCounter = 0;
		currentQuestion = 0;
		notAnsweredCount = 0;
		answerSubmitted = false;
		canResume = false;
		timerEnabled = true;
		languageToggled = false;
		gridAnswer1="";
		gridAnswer2="";
		gridAnswer3="";
		gridAnswer4="";
		suppressListener=false;
		firstRun=true;
		animation=null;
		audioOutputPath="";
		resumeTickCount=0;
		answerString="";
		audioUrl="";
		isRecording2=false;
		fetchFromServer=false;
		sectionFinished=false;
		sectionNames = new ArrayList<String>();
		currentSection = 0;
		answeredCount=0;
		notAnsweredTotal=0;
		flaggedCount=0;
		answeredMarkReviewTotal=0;
		notVisitedCount=0;
		finished=false;

		recordingStopped=false;

		autoAdvance = true;
		isPageLoading = false;
		isResumed=false;
		resumeCount=0;
		lastClickTime=0L;

		// Opens the analysis screen once the test upload finished, or reports an upload error
		resultReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts with no intent or no action are ignored.
				if (intent != null && intent.getAction()!=null) {
					CommonUtil.logMessage(LogLevel.ERROR, "broadcast received", "TVFND received....action="+intent.getAction());

					try {
						// Actions are matched without regard to case.
						if (intent.getAction().equalsIgnoreCase("TEST_UPLOADED")) {
							Intent intent2 = null;
							// Any test id containing "gen", for example "gen12", opens the
							// remedial analysis; all other ids open the rating screen, which
							// then opens the general analysis.
							if(testId.contains("gen"))
							{	intent2 = new Intent(getActivity(),
									GeneralAnalysisRemedial.class);
							}else {
								intent2 = new Intent(getActivity(),
										RateTest.class);
							}
							intent2.putExtra("test_name", testName);
							intent2.putExtra("test_id", testId);
							// ttakenId is copied from the extras that launched the hosting
							// activity.
							intent2.putExtra("ttakenId",
									getActivity().getIntent().getExtras()
											.getString("ttakenId"));

							intent2.putExtra("no_entry_in_database", true);
							intent2.putExtra("boolFlag", false);
							intent2.putExtra("main_cat_id", SharedPrefs.getString(getActivity(), "main_cat_id"));
							// Sectional analysis is asked for only when the test has more than one
							// section.
							if(sectionCount>1) {
								intent2.putExtra("show_sectional_analysis", true);
							}else
							{
								intent2.putExtra("show_sectional_analysis", false);

							}
							intent2.putExtra("lang", getArguments().getInt("lang"));

							// The analysis screen opens with CLEAR_TOP, and this activity then
							// finishes, so Back does not return to the test.
							intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent2);
							CommonUtil.hideLoadingDialog();
							if (getActivity() != null) {
								getActivity().finish();
							}

						} else if (intent.getAction().equalsIgnoreCase("TEST_UPLOAD_ERROR")) {
							// The error dialog's button also finishes the activity, so the user
							// leaves the test screen on both outcomes.
							CommonUtil.hideLoadingDialog();
							View.OnClickListener listener = new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									CommonUtil.dismissAlertDialog();
									if (getActivity() != null) {
										getActivity().finish();
									}
								}
							};
							CommonUtil.showAlertDialog(getActivity(),
									"Error", intent.getStringExtra("message"), listener, 1);
						}

					} catch (Exception e) {
						// Any exception in either branch, including a null testId or missing
						// extras, ends in a generic error dialog with the same finish behaviour.
						e.printStackTrace();
						CommonUtil.hideLoadingDialog();
						View.OnClickListener listener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								CommonUtil.dismissAlertDialog();
								if (getActivity() != null) {
									getActivity().finish();
								}
							}
						};
						CommonUtil.showAlertDialog(getActivity(),
								"Error", "Something went wrong. Please try later", listener, 1);

					}

				}
			}

		};

	}

	/**
	 * Builds one summary item per section, with a bold section name and a coloured "Attempted X/Y"
	 * status, from the answers array and sectionsArray.
	 */
	private ArrayList<QuestionItem> buildAttemptSummaries() {
		ArrayList<QuestionItem> questionItems = new ArrayList<QuestionItem>();
		int[] result1 = new int[sectionCount];
		String[] labels = new String[sectionCount];
		try {
			// The loop is bounded by answers.length and any exception ends it silently. Counts
			// already gathered are kept, and sections not reached stay at 0 with null labels.
			for (int sectionIndex = 0; sectionIndex < answers.length; sectionIndex++) {
				labels[sectionIndex] = String.valueOf(sectionNames.get(sectionIndex));
				loadSectionInfo(sectionIndex);
				// The section's question range runs from countAnsweredBefore(sectionIndex) for
				// questionsPerSection entries. For example, a start of 10 with 5 per section
				// examines answers[10] to answers[14].
				int endIndex = countAnsweredBefore(sectionIndex) + questionsPerSection;
				int startIndex = countAnsweredBefore(sectionIndex);
				for (int i = startIndex, j = startIndex; i < endIndex; i++, j++) {
					// Every value other than "u" counts as attempted.
					if (answers[j].equalsIgnoreCase("u")) {
						result1[sectionIndex] += 0;
					} else {
						result1[sectionIndex]++;
					}
				}
			}
		} catch (Exception e) {
		}
		for (int i = 0; i < sectionCount; i++) {
			QuestionItem questionItem = new QuestionItem();
			questionItem.setLabel("<b>" + labels[i] + "</b>");
			String string = "";
			int total3 = 0;
			try {
				JSONObject sectionInfo = sectionsArray.getJSONObject(i);
				// While currentQuestion2 is below sectionCount, the total comes from the section's
				// "questions" entry; otherwise questionsPerSection is used. If the JSON lookup
				// fails the total stays 0, which gives "Attempted X/0".
				total3 = currentQuestion2 < sectionCount ? sectionInfo.getInt("questions") : questionsPerSection;

			} catch (Exception e) {
			}

			string = "<font color=\"#00b5d9;\">Attempted "+String.valueOf(result1[i]) + "/" + String.valueOf(total3) + "</font>";

			questionItem.setStatus(string);
			questionItems.add(questionItem);
		}

		return questionItems;
	}


	/**
	 * Clears the field in finally even when dismiss throws, so the next showFontDialog always
	 * builds a fresh dialog.
	 */
	private void dismissFontDialog() {
		try {
			if (fontDialog != null && fontDialog.isShowing()) {
				fontDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			fontDialog = null;
		}
	}
	/**
	 * Always nulls loadingDialog, whether or not dismissing it succeeded.
	 */
	private void dismissProgressDialog() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			loadingDialog = null;

		}
	}
	/**
	 * Always nulls errorDialog afterwards, so a later check for a showing dialog sees none.
	 */
	private void dismissTimeUpDialog() {
		try {
			if (errorDialog != null && errorDialog.isShowing()) {
				errorDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			errorDialog = null;
		}
	}

	private void startCountDownTimer() {


		if (allowSectionSwitch == 0) {
			// Restore the remaining time of the current section from the database
			CommonUtil.logMessage(LogLevel.ERROR, "in", "setCountDownTimer sec=" + currentSection);
			try {
				// Long.parseLong throws NumberFormatException for a null or non-numeric result, so
				// a missing row gives a timer of zero length.
				timeLeft=Long.parseLong(database.queryFirstString("sectional_timing", "time_to_resume_test", "test_id = " + sqlLiteral(testId) +
						" AND user_id = " + sqlLiteral(userId) + " AND section_no = '" + currentSection + "'"));
			} catch (NumberFormatException e) {
				timeLeft = 0L;
			}
			CommonUtil.logMessage(LogLevel.ERROR, "in", "setCountDownTimer sec=" + currentSection+" timeLeftStore="+timeLeft);
		} else {
			// Otherwise the time of the current section is held in remainingSeconds
			timeLeft = remainingSeconds;
		}
		// timeLeft is in seconds and the timer in milliseconds, so 90 seconds becomes a 90000 ms
		// timer that ticks about once a second.
		examTimer = new CountDownTimer(1000L * timeLeft, 1000L) {

			@Override
			public void onFinish() {
				try {
					// Exceptions from onTimerFinish are only logged, so the timer callback never
					// throws.
					onTimerFinish(true);
				} catch (Exception e) {
					CommonUtil.logMessage(LogLevel.ERROR, "exception ","TestView "+ e.toString());
				}

			}

			@Override
			public void onTick(final long millisUntilFinished) {

				// The per-question second is counted only while answerCounter is below
				// totalQuestions.
				if(answerCounter<totalQuestions) {
					answerMarks[answerCounter]++;
				}
				// The page receives timeTicked() once per second so it can update its own state.
				webView.loadUrl("javascript:timeTicked()");
				currentQuestionSeconds=answerMarks[answerCounter];
				// examCode is reused to hold the formatted remaining time shown in quesTimerView.
				examCode = CommonUtil.formatDuration(millisUntilFinished);
				quesTimerView.setText(examCode);
				timeLeft = millisUntilFinished / 1000L;
				CommonUtil.logMessage(LogLevel.ERROR, "in", "onTick sec=" + currentSection);
				ContentValues cv = new ContentValues();

				// In sectional mode two rows are written: test_json gets the lowered overall
				// timeRemaining, and the sectional_timing row for currentSection gets timeLeft,
				// which startCountDownTimer reads back on resume.
				if (allowSectionSwitch == 0) {
					timeRemaining = (timeRemaining > 0L) ? (timeRemaining - 1L) : 0L;
					CommonUtil.logMessage(LogLevel.ERROR, "in", "onTick time="+timeRemaining);
					cv.put("time_to_resume_test", Long.valueOf(timeRemaining));

					ContentValues cv2 = new ContentValues();

					cv2.put("time_to_resume_test", timeLeft);
					database.updateRows(
							"sectional_timing", cv2,
							"test_id = " + sqlLiteral(testId)
									+ " AND user_id =" + sqlLiteral(userId)+" AND section_no = '" + currentSection+"'",
							null
					);
				} else {
					// Otherwise test_json stores the section timer's seconds directly.
					cv.put("time_to_resume_test", timeLeft);
				}

				database.updateRows(
						"test_json", cv,
						"test_id = " + sqlLiteral(testId)
								+ " AND user_id =" + sqlLiteral(userId),
						null
				);

				// On the first tick the current answer is saved as "u". A resume_question row is
				// then inserted with every counter at 0, and clearing firstRun keeps later ticks
				// from inserting again.
				if(firstRun)
				{
					saveAnswer("u", false, "", 0);
					CommonUtil.logMessage(LogLevel.ERROR, "in", "onTick");
					ContentValues cv2 = new ContentValues();

					cv2.put("user_id", SharedPrefs.getString(context,"user_id"));
					cv2.put("test_id", testId);
					cv2.put("ans_counter", Integer.valueOf(0));
					cv2.put("section_counter", Integer.valueOf(0));
					cv2.put("insection_counter", Integer.valueOf(0));


					database.insertRow("resume_question", cv2);

					firstRun=false;

				}else
				{
					resumeTickCount++;
					// Runs once, on the first tick handled after firstRun is false; on a fresh
					// start that is the second tick, which reads back the zero counters that were
					// just saved.
					if(resumeTickCount==1) {
						for (int i = 0; i < answers.length; i++) {
							String answer = answers[i];
						}
						// Restore the saved position once the page is ready
						final Handler handler = new Handler();
						// Restores the position 200 ms later instead of inside the tick.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Integer.valueOf throws if the resume row or a column is missing,
								// and this is not caught inside the runnable.
								answerCounter = Integer.valueOf(database
								.queryFirstString("resume_question", "ans_counter", "user_id= " + sqlLiteral(userId) +
													" AND test_id= " + sqlLiteral(testId)));

													currentQuestion2 = Integer.valueOf(database
													.queryFirstString("resume_question", "section_counter", "user_id= " + sqlLiteral(userId) +
													" AND test_id= " + sqlLiteral(testId)));

													inSectionCounter = Integer.valueOf(database
													.queryFirstString("resume_question", "insection_counter", "user_id= " + sqlLiteral(userId) +
													" AND test_id= " + sqlLiteral(testId)));

													// nextButton2 is enabled only when the restored
													// answerCounter is greater than 1.
													if(answerCounter>1){nextButton2.setEnabled(true);}
													// For example, questionNumbers[answerCounter] of 7
													// and lastQuestionNumber of 40 shows "7 of 40".
													questionPositionView.setText(questionNumbers[answerCounter]+" of "+lastQuestionNumber);
												// The page is moved to the section first, then the
												// full position is resumed and the question shown,
												// and finally the saved language choice is
												// reapplied.
												webView.loadUrl("javascript:questionInSection("+currentQuestion2+")");
												webView.loadUrl("javascript:resumeTest("+answerCounter+","+currentQuestion2+","+inSectionCounter+")");
												webView.loadUrl("javascript:questionView("+currentQuestion2+", "+inSectionCounter+")");
												webView.loadUrl("javascript:toggleLanguage("+languageToggled+")");
												CommonUtil.logMessage(LogLevel.ERROR, "resume test case ", "ansCounter " + answerCounter + " sectionCounter " + currentQuestion2 + " inSectionCounter " + inSectionCounter);

											}}, 200L);}}}
										};
										CommonUtil.logMessage(LogLevel.ERROR, "Timer", "outer sectionCounter="+ currentQuestion2);
											// This method starts the timer only in sectional mode,
											// when currentSection is above 0 and the page is not
											// loading; in every other case examTimer is left built
											// but not started.
											if (!isPageLoading && allowSectionSwitch == 0 && currentSection > 0) {
												examTimer.start();
											}

									}

	/**
	 * Preselects the radio button matching the stored "selected_font" value, 0 to 3; any other
	 * value leaves none checked. Choosing a size stores its index, applies it and closes the
	 * dialog.
	 */
	private void showFontDialog() {
		if (fontDialog != null && fontDialog.isShowing()) {
			fontDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View root = inflater.inflate(R.layout.show_font_dialog, null);
		CustomTextviews crossIcon = (CustomTextviews) root.findViewById(R.id.cross_icon);
		crossIcon.setTypeface(CommonUtil.loadFont(getActivity(),
				CommonUtil.FontType.ICON_FONT));
		RadioGroup group = (RadioGroup) root.findViewById(R.id.font_group);
		RadioButton extraSmall, small, medium, large;
		extraSmall = (RadioButton) root.findViewById(R.id.very_small);
		small = (RadioButton) root.findViewById(R.id.small);
		medium = (RadioButton) root.findViewById(R.id.normal);
		large = (RadioButton) root.findViewById(R.id.large);
		int fontSize = SharedPrefs.getInt(getActivity(), "selected_font");
		if(fontSize==0)
		{
			extraSmall.setChecked(true);
		}
		else if(fontSize==1)
		{
			small.setChecked(true);
		}
		else if(fontSize==2)
		{
			medium.setChecked(true);
		}
		else if(fontSize==3)
		{
			large.setChecked(true);
		}
		builder.setView(root);
		fontDialog = builder.create();
		// The cross closes the dialog without changing the stored size.
		crossIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fontDialog.dismiss();
			}
		});
		// The listener is attached after the preselection, so the initial setChecked call neither
		// saves nor applies a size.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.very_small:
						SharedPrefs.setInt(getActivity(),
								"selected_font",
								0);
						break;
					case R.id.small:
						SharedPrefs.setInt(getActivity(),
								"selected_font",
								1);
						break;
					case R.id.normal:
						SharedPrefs.setInt(getActivity(),
								"selected_font",
								2);
						break;
					case R.id.large:
						SharedPrefs.setInt(getActivity(),
								"selected_font",
								3);
						break;
					// An unknown id returns at once, without applying a size or closing the
					// dialog.
					default:
						return;
				}
				applyFontSize();
				fontDialog.dismiss();
			}
		});
		fontDialog.show();

	}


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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                markingScheme.setText(Html.fromHtml(jsonObject.getString("instruction"), Html.FROM_HTML_MODE_LEGACY));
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
                section.setSectionName("Sec " + (i + 1) + ": " + sectionObj.getString("name"));
                section.setQuestionCount(sectionObj.getString("questions"));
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
                        item.setMarkIconRes(R.drawable.flag);
                        item.setMarked(1);
                        flaggedCount += 1;
                    } else {
                        item.setMarked(0);
                        item.setMarkIconRes(0);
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
                        item.setMarkIconRes(R.drawable.flag);
                    } else {
                        item.setMarkIconRes(0);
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
                try {
                    recorder.stop();
                } finally {
                    recorder.release();
                }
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

                                examTimer.cancel();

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

                        examTimer.cancel();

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
    public ActionBar getSupportActionBar(){
        return ((AppCompatActivity)getActivity()).getSupportActionBar();
    }


/*
 * Runs one sitting of a sectioned test whose questions render in a WebView, keeping per-question
 * answers, marks and scores in parallel arrays indexed by answerCounter. Navigation calls
 * JavaScript functions in the page (next, mark, saveScore) or starts a SectionFetchTask with this
 * fragment as its listener. A grid dialog builds a four-part answer from radio rows, and a section
 * dialog jumps to a chosen section. Progress is written to the resume_test and
 * question_not_visited tables through ClassroomDatabase, with every value quoted by sqlLiteral
 * before it goes into a where clause.
 */
	/**
	 * Returns 1 only when autoAdvance2 and canResume are both set and the writes complete;
	 * otherwise, or on any exception, it returns 0. The first save for a test and user inserts a
	 * row for every question from the arrays; later saves update just the row for stateCode,
	 * storing score in the time column.
	 */
	public int saveAnswer(String answerGiven, boolean isMarked, String stateCode, int score) {
		try {
			String queryString = "";
			ContentValues values = new ContentValues();
			// The count over resume_test picks between a full insert of every question and a
			// single-row update.
			if (autoAdvance2 && canResume) {
				queryString = "test_id like " + sqlLiteral(testId) + " and user_id = " + sqlLiteral(userId);
				int count = database.countRows("resume_test", queryString);
				if (count > 0) {
					values.put("answer_given", answerGiven);
					values.put("time", score);
					values.put("time_left", timeLeft + "");
					values.put("language", language);
					values.put("is_marked", isMarked ? 1 : 0);
					queryString = "test_id like " + sqlLiteral(testId) + " and question_id = " + sqlLiteral(stateCode) + " AND user_id = " + sqlLiteral(userId);
					database.updateRows("resume_test", values, queryString, null);
				} else {
					// no saved rows yet: store every question of the test
					for (int i = 0; i < totalQuestions; i++) {
						values.put("user_id", userId);
						values.put("test_id", testId);
						values.put("question_id", questionIds[i]);
						values.put("language", language);
						values.put("answer_given", answers[i]);
						values.put("time", answerMarks[i]);
						values.put("time_left", timeLeft + "");
						values.put("is_marked", markedFlags[i] ? 1 : 0);
						database.insertRow("resume_test", values);
					}
				}

				return 1;
			}
		} catch(Exception e) {
			Log.e("saveScoreNew ", "exception ", e);
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Quotes and escapes any value for use in a where clause, numbers included; for example 5
	 * becomes '5' and O'Neil becomes 'O''Neil'.
	 * Passes the value through String.valueOf first, so null becomes the quoted text 'null' and
	 * not SQL NULL. Single quotes inside the value are doubled and the result is wrapped in
	 * quotes. section_no is an int and is quoted directly in the where clauses.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.testnew_design, container, false);
	}

	/**
	 * Shows a grid of four radio rows, each filling one answer box. Submitting joins the boxes in
	 * order, so boxes "1", "2", "" and "5" give "125". Requires answers[answerCounter] to be
	 * non-null, since it is read before the dialog opens.
	 */
	public void showMarkAnswerDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		View markAnswerView = inflater.inflate(R.layout.sat_grid, null);
		View dialogHeaderView = markAnswerView.findViewById(R.id.close_format);
		final CustomTextviews crossIcon = (CustomTextviews) dialogHeaderView.findViewById(R.id.cross_icon);
		crossIcon.setFont(CommonUtil.FontType.ICON_FONT, 0);
		TextView title = (TextView) dialogHeaderView.findViewById(R.id.dialog_title_text);
		title.setText("MARK ANSWER");

		CommonUtil.applyTypeface(context, title, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

		Button submitGridAnswer = (Button) markAnswerView.findViewById(R.id.submit_grid_answer);
		Button resetGridAnswer = (Button) markAnswerView.findViewById(R.id.reset_grid_answer);

		CommonUtil.applyTypeface(context, submitGridAnswer, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.applyTypeface(context, resetGridAnswer, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);

		answerBox1 = (TextView)markAnswerView.findViewById(R.id.input1);
		answerBox2 = (TextView)markAnswerView.findViewById(R.id.input2);
		answerBox3 = (TextView)markAnswerView.findViewById(R.id.input3);
		answerBox4 = (TextView)markAnswerView.findViewById(R.id.input4);

		CommonUtil.applyTypeface(context, answerBox1, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.applyTypeface(context, answerBox2, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.applyTypeface(context, answerBox3, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.applyTypeface(context, answerBox4, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

		// Boxes are prefilled from the grid answer fields only when the current question already has an
		// answer, that is, when its entry is not "u".
		if (!answers[answerCounter].equalsIgnoreCase("u")) {
			answerBox1.setText(gridAnswer1);
			answerBox2.setText(gridAnswer2);
			answerBox3.setText(gridAnswer3);
			answerBox4.setText(gridAnswer4);
		}

		final RadioGroup row1=(RadioGroup) markAnswerView.findViewById(R.id.col1);
		final RadioGroup row2=(RadioGroup) markAnswerView.findViewById(R.id.col2);
		final RadioGroup row3=(RadioGroup) markAnswerView.findViewById(R.id.col3);
		final RadioGroup row4=(RadioGroup) markAnswerView.findViewById(R.id.col4);

		RadioButton divide1 = (RadioButton) row1.findViewById(R.id.divide);
		RadioButton option01 = (RadioButton) row1.findViewById(R.id.option_0);

		RadioButton divide4 = (RadioButton) row4.findViewById(R.id.divide);

		// Hides the divide button in the first and last rows and option_0 in the first row, so
		// those choices cannot be picked.
		divide1.setVisibility(View.INVISIBLE);
		divide4.setVisibility(View.INVISIBLE);
		option01.setVisibility(View.INVISIBLE);

		final TextView[] mark_options = {answerBox1, answerBox2, answerBox3, answerBox4};


		builder.setView(markAnswerView);
		final AlertDialog dialog = builder.create();

		final RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// clearCheck reports a checkedId of -1, and findViewById(-1) would give no button,
				// so change events during a reset must be skipped here.
				if (suppressListener)
					return;

				int groupId = group.getId();
				RadioGroup row = null;
				int answerBox = 0;
				switch (groupId) {
					// Any group that is not col2, col3 or col4 falls to the default case and fills
					// the first box from row1.
					default:
						answerBox = 0;
						row = row1;
						break;
					case R.id.col2:
						answerBox = 1;
						row = row2;
						break;
					case R.id.col3:
						answerBox = 2;
						row = row3;
						break;
					case R.id.col4:
						answerBox = 3;
						row = row4;
						break;
				}

				RadioButton btn = (RadioButton) row.findViewById(checkedId);
				testTitle = btn.getText().toString();

				mark_options[answerBox].setText(testTitle);
			}
		};

		submitGridAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				combinedAnswer = answerBox1.getText().toString() + answerBox2.getText().toString() +
						answerBox3.getText().toString() + answerBox4.getText();
				Toast.makeText(context, combinedAnswer, Toast.LENGTH_LONG).show();

				// An empty joined answer is stored as "u", the unanswered marker tested when the
				// dialog is next opened.
				if(combinedAnswer.equals("")) {
					answers[answerCounter] = "u";
				} else {
					answers[answerCounter] = combinedAnswer;
				}

				// advance to the next question, moving to the next section after its last question
				if (inSectionCounter == questionsPerSection-1 && currentQuestion2 < sectionCount-1) {
					currentQuestion2++;
					inSectionCounter = 0;
					answerCounter ++;
				} else if (inSectionCounter < questionsPerSection-1 && currentQuestion2 <= sectionCount -1) {
					inSectionCounter++;
					answerCounter ++;
				} else {
					if (inSectionCounter == questionsPerSection -1 && currentQuestion2 == sectionCount-1) {
						showSubmitDialog();
					}
				}

				nextButton2.setEnabled(true);
				logQuestionScore(currentQuestion2, inSectionCounter);
				webView.scrollTo(0,0);
			}
		});

		resetGridAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suppressListener = true;
				row1.clearCheck();
				row2.clearCheck();
				row3.clearCheck();
				row4.clearCheck();
				answerBox1.setText("");
				answerBox2.setText("");
				answerBox3.setText("");
				answerBox4.setText("");
				suppressListener = false;
			}
		});

		row1.setOnCheckedChangeListener(listener);
		row2.setOnCheckedChangeListener(listener);
		row3.setOnCheckedChangeListener(listener);
		row4.setOnCheckedChangeListener(listener);

		crossIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Ignores both arguments and only logs a fixed message.
	 */
	public void logQuestionScore(int score, int question) {
		CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "saveScore", "called in questionView");
	}

	/**
	 * Shows question inSection of section in the page.
	 */
	void loadQuestion(int section, int inSection) {
		webView.loadUrl("javascript:questionView(" + section + "," + inSection + ")");
	}

	/**
	 * Flips the mark on the current question and calls the page's mark(index, flag) function, so
	 * the page and markedFlags stay in step. The toast text and flag colour follow the new state.
	 */
	public void toggleMark() {
		if (!markedFlags[answerCounter]) {
			markedFlags[answerCounter] = true;
			webView.loadUrl("javascript:mark(" + answerCounter + "," + true + ")");
			CommonUtil.showToast(getActivity(), "Question Marked");
			flagIcon.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
		} else {
			markedFlags[answerCounter] = false;
			webView.loadUrl("javascript:mark(" + answerCounter + "," + false + ")");
			CommonUtil.showToast(getActivity(), "Question Unmarked");
			flagIcon.setTextColor(ContextCompat.getColor(getActivity(), R.color.flag_color));
		}
		((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
	}


	/**
	 * Adds a question_not_visited row only when none exists yet for this test, user, question and
	 * section, so calling it again for the same question adds nothing. The same count query runs
	 * twice: once for the log line and once for the check.
	 */
	public void markQuestionVisited(int section, int no, int inSection) {
		answerCount = inSection;
		markQuestionVisited(no, section);
	}

	public void markQuestionVisited(final int no, final int section) {

		ContentValues values = new ContentValues();
		values.put("test_id", testId);
		values.put("question_id", no);
		values.put("section_no", section);
		values.put("ans_counter", answerCount);
		values.put("user_id", userId);
		values.put("cat_id", SharedPrefs.getString(getActivity(), "main_cat_id"));

		CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "quesNotVisited ", " ansCount " + answerCount + " again count " + database.countRows("question_not_visited", "test_id = " + sqlLiteral(testId) + " AND " +
				"user_id = " + sqlLiteral(userId) + " AND question_id = " + sqlLiteral(no) + " AND section_no = " + sqlLiteral(section)));

		if (database.countRows("question_not_visited", "test_id = " + sqlLiteral(testId) + " AND " +
				"user_id = " + sqlLiteral(userId) + " AND question_id = " + sqlLiteral(no) + " AND section_no = " + sqlLiteral(section)) == 0) {
			CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "quesNotVisited ", "quesNotVisited if");
			database.insertRow("question_not_visited", values);
		}

		// The section index must be valid in sectionNames, because its name appears in the
		// switching notice.
		if (autoAdvance && allowSectionSwitch == 1) {
			CommonUtil.showAlertDialog(getActivity(), "Information", "Switching to " + sectionNames.get(section), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.alertDialog.dismiss();
				}
			}, 1);
		}

	}

	/**
	 * When section switching is off and the current section has finished, the user chooses between
	 * two paths. One cancels the shared timer and calls onTimerFinish(false). The other calls the
	 * page's saveScore() before returning to the start of currentSection. Otherwise media stops,
	 * and the next question comes from a SectionFetchTask or from the page's next() function.
	 */
	public void goToNext() {

		if (allowSectionSwitch == 0 && sectionFinished) {
			CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TVFND", "next inside");
			CommonUtil.showCustomDialog(getActivity(), "", "The actual test takes you to first question of current section.", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (examTimer != null)
						examTimer.cancel();
					onTimerFinish(false);

				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CommonUtil.dismissAlertDialog();
					CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "JS", "move_section=" + currentSection);
					webView.loadUrl("javascript:saveScore()");
					moveSectionQuestion(currentSection);
				}
			}, 2, "No, move to next section", "Yes, move to first question", 0);

		} else {
			stopAllMedia();
			if (navigationCount > 0) {
				navigationCount = 0;
			}
			if (questionType == 36) {
				stopAllMedia();
			}
			if (questionType == 25) {
				if (chronometer != null) {
					chronometer.stop();
					chronometer.setVisibility(View.GONE);
				}
			}
			if (fetchFromServer) {
				new SectionFetchTask(getActivity(), CommonUtil.getDomain2Url(getActivity()), this).execute();
			} else {
				// answerCount is increased only on the local path; with fetchFromServer set, the
				// fetch task's callback takes over.
				answerCount++;
				webView.loadUrl("javascript:next()");
			}
			// The next button stays disabled after moving for the one category id tested here, and
			// is re-enabled for every other category.
			if (SharedPrefs.getString(getActivity(), "main_cat_id").equalsIgnoreCase("107197")) {
				nextButton2.setEnabled(false);
			} else {
				nextButton2.setEnabled(true);
			}

			CommonUtil.isNetworkAvailable(getActivity());
		}
	}

	/**
	 * Base64-decodes every question's "answer" field as UTF-8 into answerKeys, at the question's
	 * index across the whole test. A failed decode stores the previous decoded value, and a JSON
	 * error stops the whole walk.
	 */
	public void decodeAnswers() {
		String decodeAnswer = "";
		byte[] data = null;
		int k = 0;
		try {
			for (int m =0; m< sectionsArray.length();  m++) {
				JSONArray questionArray = sectionsArray.getJSONObject(m).getJSONArray("question_array");
				for (int n=0; n< questionArray.length(); n++) {
					try {
						data = Base64.decode(questionArray.getJSONObject(n).getString("answer"), Base64.DEFAULT);
						decodeAnswer = new String(data, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					answerKeys[k++] = decodeAnswer;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the saved selected_font choice, 0 to 3, to a default font size and a text zoom of 50,
	 * 75, 100 or 150 percent. Any other value leaves the WebView settings unchanged.
	 */
	/**
	 * Ends the current section as its time running out would, without the time-over message.
	 */
	public void goToFirstQuestion() {
		if (examTimer != null)
			examTimer.cancel();
		onTimerFinish(false);
	}

	/**
	 * Applies the saved font size and lets the section name in the action bar open the section
	 * list.
	 */
	void initTestControls() {
		applyFontSize();
		if (canResume)
			getSupportActionBar().getCustomView().findViewById(R.id.section_relative).setOnClickListener(this);
	}

	void applyFontSize() {
		switch (SharedPrefs.getInt(getActivity(), "selected_font")) {
			case 0:
				webView.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.very_small_size));
				webView.getSettings().setTextZoom(50);
				break;
			case 1:
				webView.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.small_size));
				webView.getSettings().setTextZoom(75);
				break;
			case 2:
				webView.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.normal_size));
				webView.getSettings().setTextZoom(100);
				break;
			case 3:
				webView.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.large_size));
				webView.getSettings().setTextZoom(150);
				break;
		}
	}

	public void showSectionDialog() {


		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		final View dialogView = inflater.inflate(R.layout.list_dialog_view, null);
		View listTitle = dialogView.findViewById(R.id.list_dialog_title);
		TextView titleText = (TextView) listTitle.findViewById(R.id.dialog_title_text);
		CustomTextviews crossIcon = (CustomTextviews) listTitle.findViewById(R.id.cross_icon);
		crossIcon.setTypeface(CommonUtil.loadFont(getActivity(), CommonUtil.FontType.ICON_FONT));

		ListView listView = (ListView) dialogView.findViewById(R.id.dialog_list);
		Button submitButton = (Button) dialogView.findViewById(R.id.dialog_list_submit);
		Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_list_cancel);

		submitButton.setText("Finish");

		// The Finish and cancel buttons are made visible only for resumable tests; otherwise they
		// keep the visibility set in the layout.
		if (canResume) {
			submitButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
		}

		builder.setView(dialogView);
		errorDialog2 = builder.create();

		titleText.setText("Select Section");
		// Taps on the title go to this fragment's own onClick.
		titleText.setOnClickListener(this);

		ListAdapter adapter = new TestItemAdapter(getActivity(), buildAttemptSummaries());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				errorDialog2.dismiss();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The tapped position is used directly as the section index into
						// sectionNames and for moveSectionQuestion, so the list must be in section
						// order.
						currentSection = position;
						sectionNameText.setText(sectionNames.get(currentSection));
						CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "sectionTrack test fragment", "inner side ");
						finished = true;
						moveSectionQuestion(position);
					}
				});

			}
		});

		crossIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorDialog2.dismiss();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the whole activity, not just the dialog.
				getActivity().finish();
			}
		});

		errorDialog2.show();
	}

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
    // After a 3 second delay, beeps and counts down the section's "time2" seconds
    // while the recording animation runs; at the end the next button is pressed.
    public void startSectionTimer(final JSONObject sectionJson) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, normally the UI thread.
        Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // If isDetached() returns true, nothing below runs: no beep, no countdown, no animation.
                if (isDetached())
                    return;


                player = MediaPlayer.create(getActivity(),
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
                            isRecording = false;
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
                isRecording = true;

            }
        };
        handler.postDelayed(runnable,
                3000);
    }

    @Override
    public void onLoadFinished(boolean loaded) {
        // On success the page is asked to advance, and the shared exam timer is rebuilt from
        // timeLeft and started.
        if (loaded) {
            webView.loadUrl("javascript:next()");
            if (examTimer != null) {
                examTimer.cancel();
                if (allowSectionSwitch != 0) {
                    remainingSeconds = timeLeft;
                }
                startCountDownTimer();
                if (isPageLoading || allowSectionSwitch != 0 || currentSection <= 0) {
                    examTimer.start();
                }
            }

        } else {
            // The exam timer is cancelled during the failure so that no exam time runs while the
            // Retry dialog is shown.
            if (examTimer != null) {
                examTimer.cancel();
            }

            CommonUtil.showAlertDialogWithButtons(getActivity(), "",
                    NetworkStatus.networkProblemMessage,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CommonUtil.alertDialog.dismiss();
                            // Retry builds a new task with this fragment as its listener, so a
                            // failed retry comes back here and shows the dialog again.
                            SectionFetchTask task = new SectionFetchTask(getActivity(),
                                    CommonUtil.getDomain2Url(getActivity()),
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
                    String ttakenId = getActivity().getIntent().getExtras()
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
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    /**
     * Builds a new WebView for each call and keeps it in backupWebView; the title reads
     * questionNumbers[answerCounter], so answerCounter must be a valid index.
     */
    public void showPassageDialog(String html) {
        html = fixPassageUrls(html);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setCancelable(true);
        backupWebView = new WebView(getActivity());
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // home, save_and_exit and any other item titled "Exit" all call onBackPressed on getActivity().
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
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
                TestPlatform activity = ((TestPlatform) getActivity());
                activity.reset();
                break;
            case R.id.save_and_exit:
                getActivity().onBackPressed();
                break;
            default:

                // The title is matched without regard to case, so "EXIT" or "exit" also leaves.
                if (item.getTitle().toString().equalsIgnoreCase("Exit")) {
                    getActivity().onBackPressed();
                }
        }
        return super.onOptionsItemSelected(item);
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
                        getActivity()))
                .replace("src=http://www.examvendor.example/", "src=file://"
                        + CommonUtil.getExternalFilesDirPath(
                        getActivity()))
                .replace("http://examvendor.example/", "file://"
                        + CommonUtil.getExternalFilesDirPath(
                        getActivity()))
                .replace("src=/",
                        "src=file://"
                                + CommonUtil
                                .getExternalFilesDirPath(getActivity()))

                .replace("src=\"/",
                        "src=\"file://"
                                + CommonUtil
                                .getExternalFilesDirPath(getActivity()));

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoAdvance2 = true;
        // Methods that read or write database depend on this having run first.
        database = CommonUtil.getDatabase(getActivity());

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
            audioUrl = getActivity().getIntent().getExtras().getString("ttakenId");

            String solutionUrl = CommonUtil.getDomain2Url(getActivity()) + "/onlinetest/" +
                    item.getString("folder_name") + "/" +
                    item.getString("audio_sol");
            solutionUrl = fixPassageUrls(solutionUrl);

            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            NetworkChecker networkChecker = NetworkChecker.getInstance(getActivity());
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
                incorrectMark = item.getDouble("incorrect");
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
            };

            handler.postDelayed(r, 1000);


            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                public void onChronometerTick(Chronometer chronometer) {
                    // Measured from the base set when the box was enabled, so the limit counts
                    // from that moment and not from when this listener was attached.
                    long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                    if (time >= 600000) {
                        getActivity().runOnUiThread(new Runnable() {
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
            int count = database.countRows("resume_test", "test_id like '" + testId + "' and question_id = '" + questionIds[answerCounter] + "' AND user_id = '" + userId + "'");
            if (count > 0) {
                ContentValues updateValues = new ContentValues();
                updateValues.put("answer_given", answers[answerCounter]);
                updateValues.put("time", currentQuestionSeconds);
                updateValues.put("time_left", "" + timeLeft);
                updateValues.put("language", language);
                updateValues.put("is_marked", markedFlags[answerCounter] ? 1 : 0);
                database.updateRows("resume_test", updateValues, "test_id like '" + testId + "' and question_id = '" + questionIds[answerCounter] + "' AND user_id = '" + userId + "'", null);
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
            loadSectionInfo(i);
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(resultReceiver, filter);
            }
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
            FileInputStream fileInputStream = null;
            DataOutputStream dos = null;
            HttpURLConnection conn = null;
            try {
                String token = CommonUtil.getToken(mContext, TCYClassrooms.apiKey);
                fileInputStream = new FileInputStream(sourceFile);
                conn = (HttpURLConnection) new URL(CommonUtil.getDomain2Url(getActivity()) + "/app/exam_prep_app_upgraded/pte_recordings.php?action=pte_file&user_id=" + userId + "&ttaken_id=" + takenId + "&test_id=" + testId + "&dev=1&platform=android&app_type=mycoach&app_flag=142&beta_idd=" + SharedPrefs.getString(mContext, "beta_id")).openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("token", token);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                int bytesSent = 0;
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                conn.setRequestProperty("uploaded_file", recordingPath);
                dos = new DataOutputStream(conn.getOutputStream());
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
            } finally {
                try {
                    if (fileInputStream != null) fileInputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                try {
                    if (dos != null) dos.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
                if (conn != null) conn.disconnect();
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
            // The title bar is hidden, so only the message and buttons show.
            titleView.setVisibility(View.GONE);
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
                if (isDetached()) {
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
            if (isDetached()) {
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
                        // The recorder starts with the beep, 3000 ms after the countdown ends
                        // (4000 ms after the audio at the least), once audioOutputPath is set.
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
                        }, (Math.max(duration2, 1) + 3) * 1000L);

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
                                mTone.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer tone) {
                                        tone.release();
                                    }
                                });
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

        setHasOptionsMenu(true);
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
                inSectionCounter = resumeCount = Integer.valueOf(inSectionCounterStr);
            else
                inSectionCounter = resumeCount = Integer.valueOf("0");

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

                    webView.loadUrl("javascript:getAnsValues(" + JSONObject.quote(answerString) + ")");

                    webView.loadUrl("javascript:setMarkedQues('" + softFlags + "')");

                    nextButton.setOnClickListener(TestPlatformFragment.this);
                    fontButton.setOnClickListener(TestPlatformFragment.this);
                    nextButton2.setOnClickListener(TestPlatformFragment.this);
                    counterView.setOnClickListener(TestPlatformFragment.this);

                    passageViewButton.setOnClickListener(TestPlatformFragment.this);
                    flagIcon.setOnClickListener(TestPlatformFragment.this);
                    headerLabel.setOnClickListener(TestPlatformFragment.this);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "section_spinner.setSelection(0) ", "value " + sectionNames.get(0));
                    examTimer.start();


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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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

            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {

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
                    // chromium: a file page may not read other files or reach other origins
                    ws.setAllowUniversalAccessFromFileURLs(false);
                    ws.setAllowFileAccessFromFileURLs(false);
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
                    examTimer.cancel();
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

                                    String marks = "";
                                    for (boolean marked : markedFlags) marks = marks + (marked ? "1|" : "0|");
                                    webView.loadUrl("javascript:setMarkedQues('" + marks + "')");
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
}
