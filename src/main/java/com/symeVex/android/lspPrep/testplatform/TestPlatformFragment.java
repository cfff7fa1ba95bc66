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

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysisRemedial;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.network.SectionFetchTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel;
import com.symeVex.android.lspPrep.utils.SharedPrefs;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The timer, test name and header views are static, so a newly started exam timer replaces
 * whatever examTimer referenced before.
 */
public class TestPlatformFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SectionFetchTask.FetchListener {

	/**
	 * Seconds left on the running section timer: it is read from the database or from
	 * remainingSeconds when the timer is built, and reset from millisUntilFinished on every tick.
	 */
	public static Long timeLeft;
	public static CountDownTimer examTimer;
	public static String testName;
	public static CustomTextviews titleView;
	public static CustomTextviews quesTimerView;
	public static CustomTextviews scoreView;
	public static CustomTextviews headerLabel;
	public static CustomTextviews counterView;
	public static CustomTextviews statusView;
	public int[] answerStates;
	/**
	 * Used as a per-question seconds counter: the slot at answerCounter gains one on each tick, so
	 * after five ticks on question 3, answerMarks[3] is 5 more than before.
	 */
	public int[] answerMarks;
	public String[] answerKeys;
	/**
	 * One answer string per question; the value "u" (any case) is counted as not attempted in
	 * buildAttemptSummaries.
	 */
	public String[] answers;
	public TextView timerText;
	public TextView answerBox1;
	public TextView answerBox2;
	CountDownTimer countDownTimer;
	public TextView answerBox3;
	ImageView fontButton;
	ImageView leftImage;
	public TextView answerBox4;
	public TextView questionPositionView;
	public TextView sectionNameText;
	MediaRecorder recorder;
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
	protected long questionId;
	public String answerText;
	String sectionName;
	public String nextLabel;
	public String language;
	RelativeLayout rootLayout;
	public String sectionLabel;
	public ClassroomDatabase database;
	public AlertDialog alertDialog;
	public Spinner sectionSpinner;
	/**
	 * Display number for each answerCounter position, shown as "N of lastQuestionNumber".
	 */
	int[] questionNumbers;
	public AlertDialog sectionDialog;
	public GridView questionGrid;
	int[] markedQuestions;
	public AlertDialog errorDialog;
	public WebView webView;
	public AlertDialog errorDialog2;
	public WebView backupWebView;
	public Dialog loadingDialog;
	public int questionType;
	public RelativeLayout contentLayout;
	public String examCode;
	public String testId;
	/**
	 * A value of 0 selects sectional timing, where each section's remaining time is stored and
	 * restored by section_no.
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
	 */
	public int currentQuestion2;
	protected int questionsPerSection;
	public boolean submitted;
	String userId;
	protected int lastQuestionNumber;
	public boolean testCompleted;
	AlertDialog fontDialog;
	ToggleButton languageToggle;
	public JSONObject testJson;
	public boolean[] answeredFlags;
	protected JSONArray sectionsArray;
	public int navigationCount;
	String[] sectionKeys;
	String questionText;
	String[] sectionTitles;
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
	 */
	int currentQuestionSeconds = 0;
	/**
	 * Index of the current question across the whole test; it selects the answerMarks slot and the
	 * questionNumbers entry.
	 */
	public int answerCounter = 0;
	public int inSectionCounter;
	public int currentQuestion;
	int notAnsweredCount;
	protected boolean answerSubmitted;
	protected boolean canResume;
	protected boolean timerEnabled;
	protected boolean languageToggled;
	public String audioLabel, audioTitle, audioStatus, audioDescription;
	boolean suppressListener;
	/**
	 * Stays true until the first tick has inserted the resume_question row.
	 */
	boolean firstRun;
	AnimationDrawable animation;
	String audioOutputPath;
	/**
	 * Counts ticks after that first run, so the restore block runs only once.
	 */
	int resumeTickCount;
	String answerString;
	String audioUrl;
	boolean isRecording2;
	public boolean fetchFromServer;
	public boolean sectionFinished;
	ArrayList<String> sectionNames;
	/**
	 * Section number used as the section_no key in sectional_timing.
	 */
	public int currentSection;
	private int answeredCount, notAnsweredTotal, flaggedCount, answeredMarkReviewTotal,
			notVisitedCount;
	public boolean finished;
	private boolean recordingStopped;
	public boolean autoAdvance;
	/**
	 * While true, startCountDownTimer builds the timer but does not start it.
	 */
	public boolean isPageLoading;
	public boolean isResumed;
	public int resumeCount;
	private long lastClickTime;
	BroadcastReceiver resultReceiver;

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
		audioLabel="";
		audioTitle="";
		audioStatus="";
		audioDescription="";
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
							// remedial analysis; all other ids open the general analysis.
							if(testId.contains("gen"))
							{	intent2 = new Intent(getActivity(),
									GeneralAnalysisRemedial.class);
							}else {
								intent2 = new Intent(getActivity(),
										GeneralAnalysis.class);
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

	/**
	 * Passes the value through String.valueOf first, so null becomes the quoted text 'null' and
	 * not SQL NULL. Single quotes inside the value are doubled and the result is wrapped in
	 * quotes. section_no is an int and is quoted directly in the where clauses.
	 */
	private static String sqlQuote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private void startCountDownTimer() {


		if (allowSectionSwitch == 0) {
			// Restore the remaining time of the current section from the database
			CommonUtil.logMessage(LogLevel.ERROR, "in", "setCountDownTimer sec=" + currentSection);
			try {
				// Long.parseLong throws NumberFormatException for a null or non-numeric result, so
				// a missing row gives a timer of zero length.
				timeLeft=Long.parseLong(database.queryFirstString("sectional_timing", "time_to_resume_test", "test_id = " + sqlQuote(testId) +
						" AND user_id = " + sqlQuote(userId) + " AND section_no = '" + currentSection + "'"));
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
							"test_id = " + sqlQuote(testId)
									+ " AND user_id =" + sqlQuote(userId)+" AND section_no = '" + currentSection+"'",
							null
					);
				} else {
					// Otherwise test_json stores the section timer's seconds directly.
					cv.put("time_to_resume_test", timeLeft);
				}

				database.updateRows(
						"test_json", cv,
						"test_id = " + sqlQuote(testId)
								+ " AND user_id =" + sqlQuote(userId),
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
								.queryFirstString("resume_question", "ans_counter", "user_id= " + sqlQuote(userId) +
													" AND test_id= " + sqlQuote(testId)));

													currentQuestion2 = Integer.valueOf(database
													.queryFirstString("resume_question", "section_counter", "user_id= " + sqlQuote(userId) +
													" AND test_id= " + sqlQuote(testId)));

													inSectionCounter = Integer.valueOf(database
													.queryFirstString("resume_question", "insection_counter", "user_id= " + sqlQuote(userId) +
													" AND test_id= " + sqlQuote(testId)));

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

}
