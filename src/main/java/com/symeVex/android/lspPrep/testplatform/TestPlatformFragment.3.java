/*
 * Runs one sitting of a sectioned test whose questions render in a WebView, keeping per-question
 * answers, marks and scores in parallel arrays indexed by answerCounter. Navigation calls
 * JavaScript functions in the page (next, mark, saveScore) or starts a SectionFetchTask with this
 * fragment as its listener. A grid dialog builds a four-part answer from radio rows, and a section
 * dialog jumps to a chosen section. Progress is written to the resume_test and
 * question_not_visited tables through ClassroomDatabase, with every value quoted by sqlLiteral
 * before it goes into a where clause.
 */
package com.symeVex.android.lspPrep.testplatform;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.TestItemAdapter;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.network.SectionFetchTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;
import java.util.ArrayList;

import org.json.JSONArray;

public class TestPlatformFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SectionFetchTask.FetchListener {
	public WebView webView;
	/**
	 * Set while the grid reset clears its radio rows, so the shared row listener ignores the
	 * change events that clearCheck fires.
	 */
	boolean suppressListener;
	public TextView sectionNameText;
	/**
	 * Static, so every instance of this fragment shares the same flag view; toggleMark recolours
	 * it.
	 */
	public static CustomTextviews flagIcon;
	protected JSONArray sectionsArray;
	public Chronometer chronometer;
	protected int questionsPerSection;
	public int currentSection;
	public int inSectionCounter;
	protected int sectionCount;

	public int answerCount;

	public boolean autoAdvance;
	protected boolean autoAdvance2;
	public TextView questionPositionView;
	/**
	 * Index of the current question into answers and markedFlags; the grid submit handler advances
	 * it.
	 */
	public int answerCounter = 0;
	public TextView timerText;
	public Button nextButton2;
	public boolean sectionFinished;
	public int allowSectionSwitch;
	int navigationCount;
	public boolean finished;
	protected int totalQuestions;
	ArrayList<String> sectionNames;
	public AlertDialog errorDialog2;
	protected boolean canResume;
	public String testId;
	Context context;
	String[] questionIds;
	public int questionType;
	String userId;
	public String language;
	/**
	 * Static, so the countdown and the remaining time outlive any one fragment instance;
	 * saveAnswer writes timeLeft into every saved row.
	 */
	public static CountDownTimer testTimer;
	public static Long timeLeft;

	public String[] answerKeys;

	/**
	 * Holds one entry per question; the grid dialog stores "u" for an empty submission and treats
	 * "u" as unanswered when prefilling.
	 */
	public String[] answers;
	public boolean[] markedFlags;
	public int[] answerScores;
	public int[] answerMarks;
	public String combinedAnswer;
	public AlertDialog alertDialog;
	public String testTitle;
	public String audioLabel;
	public String audioTitle;
	public String audioStatus;
	public String audioDescription;
	public ClassroomDatabase database;
	public boolean fetchFromServer;
	public String examCode;
	public int currentQuestion2;
	public TextView answerBox1;
	public TextView answerBox2;
	public TextView answerBox3;
	public TextView answerBox4;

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

		// Boxes are prefilled from the audio fields only when the current question already has an
		// answer, that is, when its entry is not "u".
		if (!answers[answerCounter].equalsIgnoreCase("u")) {
			answerBox1.setText(audioLabel);
			answerBox2.setText(audioTitle);
			answerBox3.setText(audioStatus);
			answerBox4.setText(audioDescription);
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
		((AppCompatActivity) getActivity()).o();
	}


	/**
	 * Adds a question_not_visited row only when none exists yet for this test, user, question and
	 * section, so calling it again for the same question adds nothing. The same count query runs
	 * twice: once for the log line and once for the check.
	 */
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
					if (testTimer != null)
						testTimer.cancel();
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
	 * Base64-decodes every question's "answer" field as UTF-8 into answerKeys. n counts within
	 * each section's question_array, so each section writes from index 0. A failed decode stores
	 * the previous decoded value, and a JSON error stops the whole walk.
	 */
	public void decodeAnswers() {
		String decodeAnswer = "";
		byte[] data = null;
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
					answerKeys[n] = decodeAnswer;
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
}
