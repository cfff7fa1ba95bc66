/*
 * JavaScript bridge through which page script in a WebView drives the native views and answer data
 * of one TestAnalysisFragment. WebView calls @JavascriptInterface methods on a background thread,
 * so most view changes here are posted to the UI thread with runOnUiThread. The answer methods
 * write directly into the fragment's userAnswers and resultArray at index currentQuestion and then
 * call saveResumeState. saveInDB moves currentQuestion, which decides the slot that later answer
 * calls fill.
 */
package com.symeVex.android.lspPrep.webbridge;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.analytics.TestAnalysisFragment;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

public class TestJsBridge {

    /**
     * Used to resolve colour resources and to build toasts.
     */
    Context context;
    TestAnalysisFragment analysisFragment;
    /**
     * The last toast shown is kept so that a new message can cancel it instead of queuing behind
     * it.
     */
    Toast toast;
    /**
     * Holds the descriptive answer text captured when hideComponents hides that view.
     */
    String savedQuestionText;

    public TestJsBridge(Context c, TestAnalysisFragment fragment) {
        context = c;
        analysisFragment = fragment;
    }

    @JavascriptInterface
    public void setQuesMark(final boolean quesMark) {
        log("called setQuesMark"+quesMark);
        analysisFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The mark indicator turns red when the question is flagged and white otherwise.
                analysisFragment.markQuestionView.setTextColor(quesMark ? androidx.core.content.ContextCompat.getColor(context, R.color.red) : androidx.core.content.ContextCompat.getColor(context, R.color.white));
            }
        });
    }

    @JavascriptInterface
    public void audioUrls(final String quesAudioUrl, final String yourAudioUrl, final String suggestAudioUrl) {

        analysisFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Blank or whitespace-only URLs are skipped, which leaves the earlier URL and
                // button visibility unchanged. Each button is shown only when it has a non-blank
                // URL.
                if (quesAudioUrl.trim().length() != 0) {
                    analysisFragment.audioUrl = quesAudioUrl;
                    analysisFragment.queueAudioButton.setVisibility(View.VISIBLE);
                }

                if (yourAudioUrl.trim().length() != 0) {
                    analysisFragment.yourResponseUrl = yourAudioUrl;
                    analysisFragment.yourResponseButton.setVisibility(View.VISIBLE);
                }

                if (suggestAudioUrl.trim().length() != 0) {
                    analysisFragment.suggestedAnswerUrl = suggestAudioUrl;
                    analysisFragment.suggestedAnswerButton.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @JavascriptInterface
    public void setupFractionQue() {

        analysisFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The fraction inputs are enabled as well as shown, because hideComponents hides
                // this layout for other question types.
                analysisFragment.fractionLayout.setVisibility(View.VISIBLE);
                analysisFragment.numeratorInput.setEnabled(true);
                analysisFragment.denominatorInput.setEnabled(true);

            }
        });
    }

    @JavascriptInterface
    public void hideButtonsAudio() {

        analysisFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The three audio buttons are null-checked before they are hidden, and the passage
                // button is hidden only if it is visible. audioUrls makes the audio buttons
                // visible again.
                if (analysisFragment.queueAudioButton != null) {
                    analysisFragment.queueAudioButton.setVisibility(View.GONE);
                }

                if (analysisFragment.yourResponseButton != null) {
                    analysisFragment.yourResponseButton.setVisibility(View.GONE);
                }
                if (analysisFragment.suggestedAnswerButton != null) {
                    analysisFragment.suggestedAnswerButton.setVisibility(View.GONE);
                }
                if (analysisFragment.passageButton.getVisibility() == View.VISIBLE) {
                    analysisFragment.passageButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public void getArray(String[] str) {
        // Only the length of the array is logged.
        log("" + str.length);
    }

    @JavascriptInterface
    public void finish() {
        analysisFragment.getActivity().finish();
    }

    @JavascriptInterface
    public void finishInBetween() {
        // The dialog is shown only when it is not already showing, so repeated calls do not stack
        // dialogs.
        if (!analysisFragment.exitDialog.isShowing()) {
            analysisFragment.showExitDialog();
        }
    }

    @JavascriptInterface
    public void hideComponents() {
        analysisFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (analysisFragment.descriptiveAnswer.getVisibility() == View.VISIBLE) {
                    // The text is captured before the view is hidden, so it is kept in
                    // savedQuestionText after the view is gone.
                    savedQuestionText = analysisFragment.descriptiveAnswer.getText().toString();
                    analysisFragment.descriptiveAnswer.setVisibility(View.GONE);
                }

                if (analysisFragment.fractionLayout.getVisibility() == View.VISIBLE) {
                    analysisFragment.fractionLayout.setVisibility(View.GONE);
                }
                if (analysisFragment.passageButton.getVisibility() == View.VISIBLE) {
                    analysisFragment.passageButton.setVisibility(View.GONE);
                }

            }
        });
    }

    @JavascriptInterface
    public void scroll() {
        // Posted to the UI thread, as the WebView must be used from it.
        analysisFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                analysisFragment.webView.scrollTo(0, 0);
            }
        });
    }

    @JavascriptInterface
    public void log(String msg) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "js", "log=" + msg);
    }

    @JavascriptInterface
    public String timeCalculate(long milliSec) {
        return (CommonUtil.formatDuration(milliSec));
    }

    @JavascriptInterface
    public void setCheckedOption(String selectedOptionIds) {

        // Each character is treated as one option id and the characters are joined with "^". For
        // example, "acd" becomes "a^c^d". An empty input leaves selectedOptions as "".
        char a[] = selectedOptionIds.toCharArray();
        String selectedOptions = "";
        for (int i = 0; i < a.length; i++) {
            if (i != 0) {
                selectedOptions = selectedOptions.concat("^");
            }
            selectedOptions = selectedOptions.concat(String.valueOf(a[i]));
        }

        if (selectedOptionIds.length() > 0) {
            analysisFragment.userAnswers[analysisFragment.currentQuestion] = selectedOptions;
        } else {
            analysisFragment.userAnswers[analysisFragment.currentQuestion] = "u";
        }

        // The stored answer is "u" when nothing was chosen, so the result is then 0.
        if (!analysisFragment.userAnswers[analysisFragment.currentQuestion].equalsIgnoreCase("u")) {
            // The joined string is compared with the correct answer ignoring case, giving result
            // code 1 on a match and 2 otherwise. Order matters, so "c^a" does not match "a^c".
            if (selectedOptions.equalsIgnoreCase(analysisFragment.correctAnswers[analysisFragment.currentQuestion])) {
                analysisFragment.resultArray[analysisFragment.currentQuestion] = 1;
            } else {
                analysisFragment.resultArray[analysisFragment.currentQuestion] = 2;

            }
        } else {
            analysisFragment.resultArray[analysisFragment.currentQuestion] = 0;
        }
        // The answer is persisted after every change, so the resume state always reflects the
        // latest selection.
        analysisFragment.saveResumeState(analysisFragment.currentQuestion);
    }

    @JavascriptInterface
    public void setSelectedOption(String selectedOptionId) {

        // This is the single-choice counterpart of setCheckedOption: the id is stored whole, with
        // no "^" joining.
        if (selectedOptionId.length() > 0) {
            analysisFragment.userAnswers[analysisFragment.currentQuestion] = selectedOptionId;
        } else {
            analysisFragment.userAnswers[analysisFragment.currentQuestion] = "u";
        }

        // An option id that is itself "u" or "U" cannot be told apart from no answer, so it scores
        // 0.
        if (!analysisFragment.userAnswers[analysisFragment.currentQuestion].equalsIgnoreCase("u")) {
            if (selectedOptionId.equalsIgnoreCase(analysisFragment.correctAnswers[analysisFragment.currentQuestion])) {
                analysisFragment.resultArray[analysisFragment.currentQuestion] = 1;
            } else {
                analysisFragment.resultArray[analysisFragment.currentQuestion] = 2;

            }
        } else {
            analysisFragment.resultArray[analysisFragment.currentQuestion] = 0;
        }
        analysisFragment.saveResumeState(analysisFragment.currentQuestion);
    }

    @JavascriptInterface
    public void setAnsStatusText(final String statusText, final String color, final int questionType, final String questionId) {
        // The try only covers posting the task, for example when getActivity() returns null.
        // Anything thrown inside run() happens later on the UI thread, outside this block.
        try {
            analysisFragment.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    analysisFragment.statusText.setText(statusText);
                    analysisFragment.statusText.setTextColor(Color.parseColor(color));
                    analysisFragment.statusText.setVisibility(View.VISIBLE);
                    // questionId is updated on every call, before the mark-as-correct decision, so
                    // it always matches the latest status.
                    analysisFragment.questionId = questionId;

                    // The layout is shown when the category matches either of the two ids.
                    if(statusText.equalsIgnoreCase("Incorrect") && questionType == 3
                            && (analysisFragment.mainCategoryId.equalsIgnoreCase("107197")
                            || analysisFragment.mainCategoryId.equalsIgnoreCase("100240"))) {
                        analysisFragment.markAsCorrectLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Otherwise the layout is hidden, so it does not carry over from an
                        // earlier question.
                        analysisFragment.markAsCorrectLayout.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void setNextButtonText(final String text) {
        analysisFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The comparison ignores case, so a change that differs only in case is not
                // applied. For example, with "Next" already shown, "NEXT" leaves the button text
                // as it is.
                if (!analysisFragment.nextButton.getText().toString().equalsIgnoreCase(text)) {
                    analysisFragment.nextButton.setText(text);
                }
            }
        });
    }

    @JavascriptInterface
    public void setQueText(final String questionText) {

        analysisFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                analysisFragment.questionTitle.setText(questionText);
            }
        });
    }

    @JavascriptInterface
    public void descriptiveQue(final String text) {
        try {

            analysisFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view is made visible before its text is set, because hideComponents may
                    // have hidden it for the previous question.
                    analysisFragment.descriptiveAnswer.setVisibility(View.VISIBLE);
                    analysisFragment.descriptiveAnswer.setText(text);
                }
            });
        } catch (Exception e) {
            log("Exception in descriptiveQue "+e.toString());
        }
    }

    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String[] selectedOptions, boolean[] flag) {

        // The whole answer and flag arrays are replaced. Later writes at currentQuestion go into
        // this new array, so it must be long enough for that index.
        analysisFragment.userAnswers = selectedOptions;
        analysisFragment.flaggedQuestions = flag;

    }

    @JavascriptInterface
    public void openQuestionTrack(final int Question) {

        try {
            analysisFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The question index from the page is passed straight to showQuestionList on
                    // the UI thread.
                    analysisFragment.showQuestionList(Question);

                }
            });
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void openSectionTrack() {
        analysisFragment.showSectionDialog();
    }

    @JavascriptInterface
    public void saveInDB(int questionCounter, int sectionCounter, int inSectionCounter) {
        try {

            // The stored user id and the fragment's testId together select the resume_question row
            // to update.
            String hashedUserId = SharedPrefs.getString(analysisFragment.getActivity(), "user_id");
            ContentValues values = new ContentValues();
            values.put("ans_counter", questionCounter);
            values.put("section_counter", sectionCounter);
            values.put("insection_counter", inSectionCounter);

            // The database is updated before the fragment counters. If updateRows throws, the
            // counters keep their old values and only an error line is logged.
            analysisFragment.dbHelper.updateRows("resume_question", values, "user_id= ? AND test_id= ?", new String[]{hashedUserId, String.valueOf(analysisFragment.testId)});
            analysisFragment.currentQuestion = questionCounter;
            analysisFragment.currentSection = sectionCounter;
            analysisFragment.inSectionCounter = inSectionCounter;

        } catch (Exception e) {
            log("Error in RESUME_QUESTION while saving ");
        }
    }

    @JavascriptInterface
    public void insertAns(String answers) {
        // The raw string is stored as given, with no "u" substitution and no scoring, so
        // resultArray for this question is left unchanged.
        analysisFragment.userAnswers[analysisFragment.currentQuestion] = answers;
        analysisFragment.saveResumeState(analysisFragment.currentQuestion);
    }

    @JavascriptInterface
    public void showPassageTextField() {
        analysisFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                analysisFragment.passageButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void showPassageDialog(final String dialogTextFinal, final String passageNameFinal) {
        analysisFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                analysisFragment.showPassageDialog(dialogTextFinal, passageNameFinal);
            }
        });
    }

    @JavascriptInterface
    public void enableDisableNextButton(boolean boolValue) {
        final boolean isEnable = boolValue;
        analysisFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Enabled and clickable both follow the flag, and the text colour switches between
                // two fixed colours so the state is visible.
                analysisFragment.nextButton.setEnabled(isEnable);
                analysisFragment.nextButton.setClickable(isEnable);
                analysisFragment.nextButton.setTextColor(Color.parseColor(isEnable ? "#444444" : "#c1c1c1"));
            }
        });
    }

    @JavascriptInterface
    public void enableDisableBackButton(boolean boolValue) {
        final boolean isEnable = boolValue;
        analysisFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the enabled state changes here, unlike the next button, whose clickability
                // and colour also change.
                analysisFragment.backButton.setEnabled(isEnable);

            }
        });
    }

    @JavascriptInterface
    public void closeTest(String alertMessage) {
        final String text = alertMessage;
        // The alert has an empty title. Tapping its button finishes the hosting activity.
        CommonUtil.showAlertDialog(analysisFragment.getActivity(), "", text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analysisFragment.getActivity().finish();
            }
        }, 0);
    }

    @JavascriptInterface
    public void showToast(String mesg) {
        if (toast != null) {
            // The previous toast is cancelled so that rapid messages replace each other instead of
            // showing one after another.
            toast.cancel();
        }
        toast = Toast.makeText(context, mesg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @JavascriptInterface
    public String getexternalPath() {
        // The external files directory path is returned to the page as a string.
        return CommonUtil.getExternalFilesDirPath(analysisFragment.getActivity());
    }
}
