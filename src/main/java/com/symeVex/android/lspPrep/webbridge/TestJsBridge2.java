/*
 * Connects the JavaScript in a test WebView to the native test screen held by a
 * TestPlatformFragment. Page script calls these methods to show or hide answer inputs, lock
 * navigation controls, start audio or timers, record and grade answers, and save results. Calls
 * arrive on the WebView's bridge thread, so methods that touch views post a Runnable to the
 * activity's UI thread. Answer bookkeeping writes the fragment's arrays directly at the slot given
 * by answerCounter, which saveInDB sets. Some methods reply to the page by loading "javascript:"
 * URLs (saveScore, saveDescAnswer, saveTestDetails). Answers use "u" for no answer and "^" to join
 * parts.
 */
package com.symeVex.android.lspPrep.webbridge;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.testplatform.TestPlatformFragment;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no test state of its own apart from the toast and savedText; everything else is read from
 * or written to public fields of the fragment passed in at construction.
 */
public class TestJsBridge2 {

    TestPlatformFragment platformFragment;
    Context context;
    /**
     * Holds the answer box text captured by hideComponents just before it hides that box.
     */
    String savedText;
    /**
     * Holds the last toast shown, so the next showToast can cancel it instead of queueing behind
     * it.
     */
    Toast toast;

    public TestJsBridge2(Context applicationContext, TestPlatformFragment fragment) {
        context = applicationContext;
        platformFragment = fragment;
    }

    @JavascriptInterface
    public void log(String msg) {
        // Appending an empty string turns a null message into the text "null" before it is logged.
        Log.e("JS log", msg + "");
    }

    @JavascriptInterface
    public void showToast(String msg) {

        // Cancelling first means rapid calls replace the message on screen rather than stacking
        // toasts that each stay up for LENGTH_LONG.
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @JavascriptInterface
    public void descriptiveQue(String question) {
        // The try only covers getActivity() and posting the Runnable, such as a null activity when
        // the fragment is detached; an exception inside run() is thrown later on the UI thread and
        // is not caught here.
        try {
            platformFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    platformFragment.answerInput.setVisibility(View.VISIBLE);
                    platformFragment.answerInput.setText(question);

                }
            });

        } catch (Exception ex) {
            log("Exception in descriptiveQue " + ex.toString());
        }
    }

    @JavascriptInterface
    public void descriptiveQuePTE(final String position) {
        try {
            platformFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Locks next, counter and flag, then shows a disabled answer box of at least
                    // three lines, so nothing can be typed or navigated before the audio for this
                    // position is loaded.
                    platformFragment.nextButton2.setEnabled(false);
                    platformFragment.counterView.setEnabled(false);
                    platformFragment.flagIcon.setEnabled(false);
                    platformFragment.answerInput.setMinLines(3);
                    platformFragment.answerInput.setVisibility(View.VISIBLE);
                    platformFragment.answerInput.setEnabled(false);
                    platformFragment.loadAudioSolution(position);
                }
            });

        } catch (Exception ex) {

        }
    }


    @JavascriptInterface
    public void descriptiveQuePTEfor10(final String position) {
        try {
            platformFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    platformFragment.nextButton2.setEnabled(false);
                    platformFragment.counterView.setEnabled(false);
                    platformFragment.flagIcon.setEnabled(false);
                    platformFragment.answerInput.setMinLines(3);
                    // Does the same setup as descriptiveQuePTE, but it also allows multiple lines
                    // in the box, and it starts the test clock for the position instead of loading
                    // audio.
                    platformFragment.answerInput.setSingleLine(false);
                    platformFragment.answerInput.setVisibility(View.VISIBLE);
                    platformFragment.answerInput.setEnabled(false);
                    platformFragment.startTestClock(position);
                }
            });

        } catch (Exception ex) {

        }
    }

    @JavascriptInterface
    public void descriptiveQuePTEforEssay(final String questionId) {
        try {
            platformFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Does the same setup as descriptiveQuePTE, but it starts the fragment's timer
                    // with the question id instead of loading audio.
                    platformFragment.nextButton2.setEnabled(false);
                    platformFragment.counterView.setEnabled(false);
                    platformFragment.flagIcon.setEnabled(false);
                    platformFragment.answerInput.setMinLines(3);
                    platformFragment.answerInput.setVisibility(View.VISIBLE);
                    platformFragment.answerInput.setEnabled(false);
                    platformFragment.startTimer(questionId);
                }
            });

        } catch (Exception ex) {

        }
    }

    @JavascriptInterface
    public void enableDisableBackButton(final boolean next) {
        // There is no try here, so a null activity throws straight back into the bridge call.
        platformFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platformFragment.nextButton2.setEnabled(next);
            }
        });

    }

    @JavascriptInterface
    public void enableDisableBackButton(final boolean nextButton, final boolean disableSection) {
        platformFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "JS", "enableDisableBackButton" + " next=" + disableSection + " back=" + nextButton);
                // The change only takes effect when allowSectionSwitch is 0; otherwise the call
                // only logs. The two flags are stored inverted, so for example nextButton=false
                // leaves next disabled and submitted=true, and disableSection=true gives
                // sectionFinished=false.
                if (platformFragment.allowSectionSwitch == 0) {
                    platformFragment.nextButton2.setEnabled(nextButton);
                    platformFragment.submitted = !nextButton;
                    platformFragment.sectionFinished = !disableSection;
                }
            }
        });

    }


    @JavascriptInterface
    public void playAudio(final String url) {
        platformFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does the same control lock as descriptiveQuePTE but leaves the answer box alone,
                // and then loads the audio at the given url.
                platformFragment.nextButton2.setEnabled(false);
                platformFragment.counterView.setEnabled(false);
                platformFragment.flagIcon.setEnabled(false);
                platformFragment.loadAudioSolution(url);
            }
        });
    }

    @JavascriptInterface
    public void setupPteSpeaking(final String url) {
        try {
            platformFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    platformFragment.nextButton2.setEnabled(false);
                    platformFragment.counterView.setEnabled(false);
                    platformFragment.flagIcon.setEnabled(false);
                    // Both flags are set in the same UI-thread step, before loadAudioSolution is
                    // called with the url.
                    platformFragment.isRecording2 = true;
                    platformFragment.fetchFromServer = true;
                    platformFragment.loadAudioSolution(url);
                }
            });

        } catch (Exception ex) {

        }
    }


    @JavascriptInterface
    public void setupPTECoditions() {
        try {
            platformFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    platformFragment.nextButton2.setEnabled(false);
                    platformFragment.counterView.setEnabled(false);
                    platformFragment.flagIcon.setEnabled(false);
                    // Locks next, counter and flag, and also disables the header label; no audio
                    // or answer box is touched.
                    platformFragment.headerLabel.setEnabled(false);
                }
            });

        } catch (Exception ex) {

        }
    }


    @JavascriptInterface
    public void openSectionTrack() {
        // Unlike openQuestionTrack, this calls the fragment directly on the bridge thread without
        // posting to the UI thread.
        platformFragment.showSectionDialog();
    }

    @JavascriptInterface
    public void openQuestionTrack(final int sectionId) {
        try {
            platformFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    platformFragment.openSectionPalette(sectionId);
                }
            });

        } catch (Exception ex) {

        }
    }

    @JavascriptInterface
    public String timeCalculate(long millisec) {
        // Returns the formatted text to the page synchronously; a JavaScript number arrives here
        // as a long count of milliseconds.
        return CommonUtil.formatDuration(millisec);
    }


    @JavascriptInterface
    public void setNextButtonText(final String title) {
        platformFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The comparison ignores case, so a title that differs only in case, such as
                // "NEXT" against "Next", leaves the current text as it is.
                if (!platformFragment.nextButton.getText().toString().equalsIgnoreCase(title)) {
                    platformFragment.nextButton.setText(title);
                }
            }
        });

    }

    @JavascriptInterface
    public void setSelectedOption(final String value) {
        // An empty value is stored as "u", and the grading below tests the stored value. So an
        // empty value is given state 0 rather than graded against the key.
        if (value.length() > 0) {
            // The slot is answerCounter; a counter outside the bounds of answers throws back into
            // the bridge call before anything is saved.
            platformFragment.answers[platformFragment.answerCounter] = value;
        } else {
            platformFragment.answers[platformFragment.answerCounter] = "u";
        }

        // 0 = unanswered, 1 = matches the answer key, 2 = does not match
        if (!platformFragment.answers[platformFragment.answerCounter].equalsIgnoreCase("u")) {
            // The raw value is compared to the key without regard to case, so "B" against a key of
            // "b" gives state 1. After grading, saveAnswers persists the slot.
            if (value.equalsIgnoreCase(platformFragment.answerKeys[platformFragment.answerCounter]))
                platformFragment.answerStates[platformFragment.answerCounter] = 1;
            else
                platformFragment.answerStates[platformFragment.answerCounter] = 2;
        } else {
            platformFragment.answerStates[platformFragment.answerCounter] = 0;
        }

        platformFragment.saveAnswers(platformFragment.answerCounter);

    }

    @JavascriptInterface
    public void setCheckedOption(final String ans) {
        // Builds a "^"-joined string from the characters of ans. For example "ACD" becomes
        // "A^C^D", and a single "A" stays "A". The key must use the same joined form to match.
        String selectedOption = "";
        char[] values = ans.toCharArray();
        for (int i = 0; i < values.length; i++) {
            if (i != 0) {
                selectedOption = selectedOption.concat("^");
            }
            selectedOption = selectedOption.concat(String.valueOf(values[i]));
        }

        if (ans.length() > 0) {
            platformFragment.answers[platformFragment.answerCounter] = selectedOption;
        } else {
            platformFragment.answers[platformFragment.answerCounter] = "u";
        }

        // An empty selection gives state 0, as does a literal "u".
        if (ans.length() > 0 && !selectedOption.equalsIgnoreCase("u")) {
            // Since the comparison ignores case, "a^c" matches a key of "A^C".
            if (selectedOption.equalsIgnoreCase(platformFragment.answerKeys[platformFragment.answerCounter]))
                platformFragment.answerStates[platformFragment.answerCounter] = 1;
            else
                platformFragment.answerStates[platformFragment.answerCounter] = 2;
        } else {
            platformFragment.answerStates[platformFragment.answerCounter] = 0;
        }

        platformFragment.saveAnswers(platformFragment.answerCounter);


    }

    @JavascriptInterface
    public String getexternalPath() {
        // Returns the app's external files path to the page synchronously.
        return CommonUtil.getExternalFilesDirPath(platformFragment.getActivity());
    }


    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(final String[] selectedOptions, final boolean[] markedQue) {
        // Replaces the fragment's arrays wholesale with the page's arrays, so the length of the
        // new answers array bounds every later write at answerCounter.
        platformFragment.answers = selectedOptions;
        platformFragment.markedFlags = markedQue;
    }

    @JavascriptInterface
    public void setQueText(final String qPosition) {
        platformFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platformFragment.questionPositionView.setText(qPosition);
            }
        });

    }

    @JavascriptInterface
    public void showPassageTextField() {
        platformFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platformFragment.passageViewButton.setVisibility(View.VISIBLE);
            }
        });

    }

    @JavascriptInterface
    public void setQuesMark(final boolean isMarked) {
        platformFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMarked) {
                    // A marked question turns the flag red; unmarking restores flag_color.
                    platformFragment.flagIcon.setTextColor(ContextCompat.getColor(context, R.color.red));
                } else {
                    platformFragment.flagIcon.setTextColor(ContextCompat.getColor(context, R.color.flag_color));
                }

            }
        });

    }

    @JavascriptInterface
    public void scroll() {
        platformFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Scrolls the WebView back to its top-left corner.
                platformFragment.webView.scrollTo(0, 0);
            }
        });

    }

    @JavascriptInterface
    public void gridQue(final String dataArray, final String markedDecs) {

        // Each of the first four characters fills one grid answer slot
        if (!"u".equals(markedDecs) && !"undefined".equals(markedDecs)) {
            for (int i = 0; i < markedDecs.length(); i++) {
                if (i == 0) {
                    // substring(i, i + 1) picks out one character, e.g. "abcd" gives "a", "b",
                    // "c"; the fourth slot takes substring(3), so with more than four characters
                    // everything from index 3 on lands in gridAnswer4. The loop runs per
                    // character, so a shorter string leaves the later slots unchanged.
                    platformFragment.gridAnswer1 = markedDecs.substring(i, 1);
                } else if (i == 1) {
                    platformFragment.gridAnswer2 = markedDecs.substring(i, 2);
                } else if (i == 2) {
                    platformFragment.gridAnswer3 = markedDecs.substring(i, 3);
                } else if (i == 3) {
                    platformFragment.gridAnswer4 = markedDecs.substring(i);
                }
            }
        }
        // The answer grid is shown whether or not any slots were filled.
        platformFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platformFragment.answerGridText.setVisibility(View.VISIBLE);

            }
        });
        try {

            // If dataArray is not a valid JSON object, the exception is swallowed and testJson
            // keeps its previous value.
            platformFragment.testJson = new JSONObject(dataArray);
        } catch (Exception ex) {

        }
    }

    @JavascriptInterface
    public String getFractionAnswer() {
        // Reads the two fraction inputs on the bridge thread and joins them with "^". For example
        // "3" and "4" give "3^4", and "3" with a blank denominator gives "3^". Only both blank
        // gives "u".
        String num1 = platformFragment.firstInput.getText().toString().trim();
        String num2 = platformFragment.denominatorInput.getText().toString().trim();

        String answer1 = num1 + "^" + num2;
        if (num1.length() == 0 && num2.length() == 0) {
            return "u";
        } else {
            return answer1;
        }
    }

    @JavascriptInterface
    public String getGridQueAns() {
        // Works as a one-shot read. The combined answer is returned, then it and all four grid
        // slots are cleared, so a second call returns "u" until combinedAnswer is filled again.
        if (platformFragment.combinedAnswer.length() == 0) {
            return "u";
        }
        String num = platformFragment.combinedAnswer;
        platformFragment.combinedAnswer = "";
        platformFragment.gridAnswer1 = "";
        platformFragment.gridAnswer2 = "";
        platformFragment.gridAnswer3 = "";
        platformFragment.gridAnswer4 = "";
        log("grid ans = " + num);
        return num;
    }


    @JavascriptInterface
    public void closeTest(String message) {
        // Shows the page's message in an alert; clicking its button finishes the whole activity,
        // not just the fragment.
        CommonUtil.showAlertDialog(platformFragment.getActivity(), "", message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                platformFragment.getActivity().finish();
            }
        }, 0);
    }

    @JavascriptInterface
    public void finish() {
        platformFragment.getActivity().finish();
    }

    @JavascriptInterface
    public void finishInBetween() {
        // When allowSectionSwitch is 0, a two-button dialog is shown. The first listener closes it
        // and goes to the section's first question. The second closes it, asks the page to save
        // the score, and then moves within the current section.
        if (platformFragment.allowSectionSwitch == 0) {
            CommonUtil.showCustomDialog(context, "", "The actual test takes you to first question of current section.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtil.dismissAlertDialog();
                    platformFragment.goToFirstQuestion();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CommonUtil.dismissAlertDialog();

                    platformFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "JS", "move_section=" + platformFragment.currentSection);
                            // The page's saveScore is requested before moveSectionQuestion runs,
                            // in the same UI-thread step.
                            platformFragment.webView.loadUrl("javascript:saveScore()");

                            platformFragment.moveSectionQuestion(platformFragment.currentSection);

                        }
                    });
                }
            }, 2, "No, submit the test", "Yes, move to first question", 0);
        } else {
            // With section switching allowed, the test is finished only while the fragment's
            // alertDialog is not showing, so a repeat call while that dialog is up does nothing.
            if (!platformFragment.alertDialog.isShowing()) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "JSIND", "finishInBetween");
                platformFragment.finishTest();
            }
        }
    }

    @JavascriptInterface
    public void hideComponents() {
        platformFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Each region is hidden only if it is visible. The answer box text is copied into
                // savedText before the box is hidden.
                if (platformFragment.answerInput.getVisibility() == View.VISIBLE) {
                    savedText = platformFragment.answerInput.getText().toString();
                    platformFragment.answerInput.setVisibility(View.GONE);
                }
                if (platformFragment.answerGridText.getVisibility() == View.VISIBLE) {
                    platformFragment.answerGridText.setVisibility(View.GONE);
                }

                if (platformFragment.contentLayout.getVisibility() == View.VISIBLE) {
                    platformFragment.contentLayout.setVisibility(View.GONE);
                }

                if (platformFragment.passageViewButton.getVisibility() == View.VISIBLE) {
                    platformFragment.passageViewButton.setVisibility(View.GONE);
                }

                if (platformFragment.timerText.getVisibility() == View.VISIBLE) {
                    platformFragment.timerText.setVisibility(View.GONE);
                }

                if (platformFragment.chronometer.getVisibility() == View.VISIBLE) {
                    // The chronometer is stopped and hidden, and the answer box disabled, only
                    // when it is both visible and activated; a visible but inactive chronometer
                    // stays on screen.
                    if (platformFragment.chronometer.isActivated()) {
                        platformFragment.chronometer.stop();
                        platformFragment.chronometer.setVisibility(View.GONE);
                        platformFragment.answerInput.setEnabled(false);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void getArray(String a[]) {
        // Only logs how many elements the page's array had.
        log("" + a.length);
    }

    @JavascriptInterface
    public void showPassageDialog(final String title) {
        platformFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platformFragment.showPassageDialog(title);
            }
        });
    }


    @JavascriptInterface
    public String getDescriptiveAnswer(final int ansCounter) {
        try {
            platformFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "JSIND", "getDescriptiveAnswer" + " ansCounter=" + ansCounter);
                    // saveDescAnswer is called only when the box is visible and its trimmed text
                    // is not empty, so a blank answer never reaches the page this way.
                    if (platformFragment.answerInput.getVisibility() == View.VISIBLE) {

                        if (platformFragment.answerInput.getText().toString().trim().length() != 0) {


                            String userAns = platformFragment.answerInput.getText().toString().trim();

                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "JSIND", "getDescriptiveAnswer" + " inside user_ans=" + userAns);

                            // Quoted as a JS string literal so quotes and line breaks in the answer cannot break the script
                            platformFragment.webView.loadUrl("javascript:saveDescAnswer(" + ansCounter + "," + JSONObject.quote(userAns) + ")");
                        }
                    }
                }
            });

        } catch (Exception ex) {
            log("Exception in getDescriptiveAnswer " + ex.toString());
        }
        // This read runs on the bridge thread right away, without waiting for the posted Runnable.
        // So the returned value and the saveDescAnswer callback can both report an answer.
        String answer = "u";

        // Returns the trimmed text, or "u" when the box is hidden, blank or only whitespace.
        if (platformFragment.answerInput.getVisibility() == View.VISIBLE && platformFragment.answerInput.getText().toString().trim().length() > 0) {
            answer = platformFragment.answerInput.getText().toString().trim();
        }
        return answer;

    }

    @JavascriptInterface
    public void setupFractionQue() {
        platformFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the fraction layout and enables both inputs that getFractionAnswer reads
                // later.
                platformFragment.contentLayout.setVisibility(View.VISIBLE);
                platformFragment.firstInput.setEnabled(true);
                platformFragment.denominatorInput.setEnabled(true);
            }
        });
    }

    @JavascriptInterface
    public void quesNotVisited(final int sectionId, final int countId, final int openedQuestionCounter) {
        log("JavascriptInterface quesNotVisited " + sectionId + " section_id " + countId);
        try {
            platformFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes the section id, count id and opened-question counter to the fragment
                    // on the UI thread.
                    platformFragment.markQuestionVisited(sectionId, countId, openedQuestionCounter);
                }
            });
        } catch (Exception ex) {
            log("Exception: 6" + ex.toString());
        }
    }

    @JavascriptInterface
    public void setToolbarSubtitle(final String sectionName) {
        try {
            platformFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Prepending an empty string shows a null section name as "null" rather than
                    // passing null to setText.
                    platformFragment.sectionNameText.setText("" + sectionName);
                }
            });
        } catch (Exception ex) {
            log("Exception: " + ex.toString());
        }
    }

    @JavascriptInterface
    public void jumpSection(final int sectionId, String popupText, final boolean dialogHeader, int allowJumpSection) {
        try {
            platformFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With dialogHeader true, the spinner and current section move to sectionId,
                    // finished and autoAdvance are set, and answerCount restarts at 0. With it
                    // false, the section's last question index is set before the section changes,
                    // and finished is cleared.
                    if (dialogHeader) {
                        platformFragment.sectionSpinner.setSelection(sectionId);
                        platformFragment.currentSection = sectionId;
                        platformFragment.finished = true;
                        platformFragment.autoAdvance = true;
                        platformFragment.answerCount = 0;
                    } else {
                        log("jump " + allowJumpSection);
                        platformFragment.setLastQuestionIndex(sectionId);
                        platformFragment.currentSection = sectionId;
                        platformFragment.sectionSpinner.setSelection(sectionId);
                        platformFragment.finished = false;
                    }
                }
            });
        } catch (Exception ex) {
            log("Exception: " + ex.toString());
        }
    }

    @JavascriptInterface
    public void saveTestInfo(final int exam_id, final int correct, final int wrong, final int notAttempt, final int time, final float testMarks) {
        // Only when saveTestResult returns true is the page asked to run its saveTestDetails
        // function; this bridge's saveTestDetails(String) takes the JSON result string.
        if (platformFragment.saveTestResult(exam_id, correct, wrong, notAttempt, time, testMarks)) {
            platformFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    platformFragment.webView.loadUrl("javascript:saveTestDetails()");
                }
            });
        }

    }

    @JavascriptInterface
    public void saveTestDetails(String result) {
        log("saveTestDetailsss mm3 object=" + result);

        JSONObject jsonObject;
        try {
            // Expects the keys totalquestions, resultant, questionType, questionId, ansArray,
            // sectionId, timePerQuestion and correctAns. A missing key or a wrong type throws
            // JSONException, which prints a stack trace and saves nothing.
            jsonObject = new JSONObject(result);

            int totalQuestions = jsonObject.getInt("totalquestions");
            int[] resultant = CommonUtil.jsonArrayToIntArray(jsonObject.getJSONArray("resultant"));
            String[] questionType = CommonUtil.jsonArrayToStringArray(jsonObject.getJSONArray("questionType"));
            String[] questionId = CommonUtil.jsonArrayToStringArray(jsonObject.getJSONArray("questionId"));
            // The key "ansArray" fills selectedOption, and the key "correctAns" fills the local
            // ansArray.
            String[] selectedOption = CommonUtil.jsonArrayToStringArray(jsonObject.getJSONArray("ansArray"));
            int[] sectionIdArr = CommonUtil.jsonArrayToIntArray(jsonObject.getJSONArray("sectionId"));
            int[] timePerQuestion = CommonUtil.jsonArrayToIntArray(jsonObject.getJSONArray("timePerQuestion"));
            String[] ansArray = CommonUtil.jsonArrayToStringArray(jsonObject.getJSONArray("correctAns"));


            log("saveTestDetailsss mm3 " +
                    " totalQuestions=" + totalQuestions +
                    " resultant=" + resultant.length +
                    ", questionType=" + questionType.length +
                    ", questionId=" + questionId.length +
                    ", selectedOption=" + selectedOption.length +
                    ", sectionIdArr=" + sectionIdArr.length +
                    ", timePerQuestion" + timePerQuestion.length +
                    ", ansArray=" + ansArray.length);

            // The eight values are passed in this order; their lengths are logged above but not
            // compared with each other or with totalQuestions.
            platformFragment.saveTestSections(totalQuestions, resultant, questionType, questionId, selectedOption, sectionIdArr, timePerQuestion, ansArray);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void saveScoreNew(final String ansArray, final boolean score, String correct, final boolean uwa, int allowSectionSwitch) {
        // Only when uwa is true and saveAnswer returns 1 is networkDialogShown set and the
        // activity finished.
        int result = platformFragment.saveAnswer(ansArray, score, correct, allowSectionSwitch);
        if (uwa && result == 1) {
            NetworkStatus.networkDialogShown = true;
            finish();
        }
    }


    @JavascriptInterface
    public void insertAns(String k) {
        // Stores the string exactly as given at answerCounter, with no "u" substitution and no
        // grading, so answerStates for this slot keeps its old value.
        platformFragment.answers[platformFragment.answerCounter] = k;
        platformFragment.saveAnswers(platformFragment.answerCounter);
    }


    @JavascriptInterface
    public void saveInDB(final int ansCounter, final int sectionCounter, final int inSectionCounter) {
        try {
            // Updates the resume_question row matching this user and test with the three counters.
            String userId = SharedPrefs.getString(platformFragment.getActivity(), "user_id");

            ContentValues cv = new ContentValues();
            cv.put("ans_counter", ansCounter);
            cv.put("section_counter", sectionCounter);
            cv.put("insection_counter", inSectionCounter);

            platformFragment.database.update("resume_question", cv, "user_id= '" + userId + "' AND test_id= '" + platformFragment.testId + "'", null);

            // These fields are set only after the update returns without throwing. On a failure
            // the fragment keeps its old counters, and answerCounter still decides which slot
            // setSelectedOption, setCheckedOption and insertAns write.
            platformFragment.answerCounter = ansCounter;
            platformFragment.currentQuestion2 = sectionCounter;
            platformFragment.inSectionCounter = inSectionCounter;

        } catch (Exception e) {
            log("Error in RESUME_QUESTION while saving ");
        }
    }
}
