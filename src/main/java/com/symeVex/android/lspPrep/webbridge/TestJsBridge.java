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

    Context context;
    TestAnalysisFragment activity;
    Toast toast;
    String savedQuestionText;

    public TestJsBridge(Context c, TestAnalysisFragment activity) {
        context = c;
        this.activity = activity;
    }

    @JavascriptInterface
    public void setQuesMark(final boolean quesMark) {
        log("called setQuesMark"+quesMark);
        activity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.markQuestionView.setTextColor(quesMark ? androidx.core.content.ContextCompat.getColor(context, R.color.red) : androidx.core.content.ContextCompat.getColor(context, R.color.white));
            }
        });
    }

    @JavascriptInterface
    public void audioUrls(final String quesAudioUrl, final String yourAudioUrl, final String suggestAudioUrl) {

        activity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // An empty or whitespace-only URL leaves the matching button and stored URL
                // unchanged; a null URL throws inside the UI runnable.
                if (quesAudioUrl.trim().length() != 0) {
                    activity.audioUrl = quesAudioUrl;
                    activity.queueAudioButton.setVisibility(View.VISIBLE);
                }

                if (yourAudioUrl.trim().length() != 0) {
                    activity.yourResponseUrl = yourAudioUrl;
                    activity.yourResponseButton.setVisibility(View.VISIBLE);
                }

                if (suggestAudioUrl.trim().length() != 0) {
                    activity.suggestedAnswerUrl = suggestAudioUrl;
                    activity.suggestedAnswerButton.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @JavascriptInterface
    public void setupFractionQue() {

        activity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                activity.fractionLayout.setVisibility(View.VISIBLE);
                activity.numeratorInput.setEnabled(true);
                activity.denominatorInput.setEnabled(true);

            }
        });
    }

    @JavascriptInterface
    public void hideButtonsAudio() {

        activity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (activity.queueAudioButton != null) {
                    activity.queueAudioButton.setVisibility(View.GONE);
                }

                if (activity.yourResponseButton != null) {
                    activity.yourResponseButton.setVisibility(View.GONE);
                }
                if (activity.suggestedAnswerButton != null) {
                    activity.suggestedAnswerButton.setVisibility(View.GONE);
                }
                // Unlike the three buttons above, passageButton is not null-checked and must
                // exist.
                if (activity.passageButton.getVisibility() == View.VISIBLE) {
                    activity.passageButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public void getArray(String[] str) {
        log("" + str.length);
    }

    @JavascriptInterface
    public void finish() {
        activity.getActivity().finish();
    }

    @JavascriptInterface
    public void finishInBetween() {
        // Runs on the calling thread, not posted to the UI thread.
        if (!activity.exitDialog.isShowing()) {
            activity.showExitDialog();
        }
    }

    @JavascriptInterface
    public void hideComponents() {
        activity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The typed text is kept before hiding so it is not lost with the field.
                if (activity.descriptiveAnswer.getVisibility() == View.VISIBLE) {
                    savedQuestionText = activity.descriptiveAnswer.getText().toString();
                    activity.descriptiveAnswer.setVisibility(View.GONE);
                }

                if (activity.fractionLayout.getVisibility() == View.VISIBLE) {
                    activity.fractionLayout.setVisibility(View.GONE);
                }
                if (activity.passageButton.getVisibility() == View.VISIBLE) {
                    activity.passageButton.setVisibility(View.GONE);
                }

            }
        });
    }

    @JavascriptInterface
    public void scroll() {
        // Posted to the UI thread, as the WebView must be used from it.
        activity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.webView.scrollTo(0, 0);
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

    /**
     * Each character is taken as one option id and joined with '^', so "abc" becomes "a^b^c";
     * multi-character ids are split apart.
     */
    @JavascriptInterface
    public void setCheckedOption(String selectedOptionIds) {

        char a[] = selectedOptionIds.toCharArray();
        String selectedOptions = "";
        for (int i = 0; i < a.length; i++) {
            if (i != 0) {
                selectedOptions = selectedOptions.concat("^");
            }
            selectedOptions = selectedOptions.concat(String.valueOf(a[i]));
        }

        // An empty selection is stored as "u", meaning unanswered.
        if (selectedOptionIds.length() > 0) {
            activity.userAnswers[activity.currentQuestion] = selectedOptions;
        } else {
            activity.userAnswers[activity.currentQuestion] = "u";
        }

        // The stored answer is "u" when nothing was chosen, so the result is then 0.
        if (!activity.userAnswers[activity.currentQuestion].equalsIgnoreCase("u")) {
            if (selectedOptions.equalsIgnoreCase(activity.correctAnswers[activity.currentQuestion])) {
                // resultArray codes: 1 correct, 2 incorrect, 0 unanswered.
                activity.resultArray[activity.currentQuestion] = 1;
            } else {
                activity.resultArray[activity.currentQuestion] = 2;

            }
        } else {
            activity.resultArray[activity.currentQuestion] = 0;
        }
        activity.saveResumeState(activity.currentQuestion);
    }

    @JavascriptInterface
    public void setSelectedOption(String selectedOptionId) {

        if (selectedOptionId.length() > 0) {
            activity.userAnswers[activity.currentQuestion] = selectedOptionId;
        } else {
            activity.userAnswers[activity.currentQuestion] = "u";
        }

        if (!activity.userAnswers[activity.currentQuestion].equalsIgnoreCase("u")) {
            if (selectedOptionId.equalsIgnoreCase(activity.correctAnswers[activity.currentQuestion])) {
                activity.resultArray[activity.currentQuestion] = 1;
            } else {
                activity.resultArray[activity.currentQuestion] = 2;

            }
        } else {
            activity.resultArray[activity.currentQuestion] = 0;
        }
        activity.saveResumeState(activity.currentQuestion);
    }

    @JavascriptInterface
    public void setAnsStatusText(final String statusText, final String color, final int questionType, final String questionId) {
        try {
            activity.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.statusText.setText(statusText);
                    activity.statusText.setTextColor(Color.parseColor(color));
                    activity.statusText.setVisibility(View.VISIBLE);
                    activity.questionId = questionId;

                    // The layout is shown when the category matches either of the two ids.
                    if(statusText.equalsIgnoreCase("Incorrect") && questionType == 3
                            && (activity.mainCategoryId.equalsIgnoreCase("107197")
                            || activity.mainCategoryId.equalsIgnoreCase("100240"))) {
                        activity.markAsCorrectLayout.setVisibility(View.VISIBLE);
                    } else {
                        activity.markAsCorrectLayout.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void setNextButtonText(final String text) {
        activity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.nextButton.getText().toString().equalsIgnoreCase(text)) {
                    activity.nextButton.setText(text);
                }
            }
        });
    }

    @JavascriptInterface
    public void setQueText(final String questionText) {

        activity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.questionTitle.setText(questionText);
            }
        });
    }

    @JavascriptInterface
    public void descriptiveQue(final String text) {
        try {

            activity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.descriptiveAnswer.setVisibility(View.VISIBLE);
                    activity.descriptiveAnswer.setText(text);
                }
            });
        } catch (Exception e) {
            log("Exception in descriptiveQue "+e.toString());
        }
    }

    @JavascriptInterface
    public void setSelectedOptionsAndMarkQue(String[] selectedOptions, boolean[] flag) {

        activity.userAnswers = selectedOptions;
        activity.flaggedQuestions = flag;

    }

    @JavascriptInterface
    public void openQuestionTrack(final int Question) {

        try {
            activity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    activity.showQuestionList(Question);

                }
            });
        } catch (Exception e) {

        }
    }

    @JavascriptInterface
    public void openSectionTrack() {
        activity.showSectionDialog();
    }

    /**
     * Updates the resume row for this user and test, then mirrors the counters in memory; on
     * failure only a log line is written and the in-memory counters stay unchanged.
     */
    @JavascriptInterface
    public void saveInDB(int questionCounter, int sectionCounter, int inSectionCounter) {
        try {

            String hashedUserId = SharedPrefs.getString(activity.getActivity(), "user_id");
            ContentValues values = new ContentValues();
            values.put("ans_counter", questionCounter);
            values.put("section_counter", sectionCounter);
            values.put("insection_counter", inSectionCounter);

            activity.dbHelper.updateRows("resume_question", values, "user_id= ? AND test_id= ?", new String[]{hashedUserId, String.valueOf(activity.testId)});
            activity.currentQuestion = questionCounter;
            activity.currentSection = sectionCounter;
            activity.inSectionCounter = inSectionCounter;

        } catch (Exception e) {
            log("Error in RESUME_QUESTION while saving ");
        }
    }

    @JavascriptInterface
    public void insertAns(String answers) {
        // Overwrites the current answer as given, with no "u" substitution for empty input and no
        // scoring.
        activity.userAnswers[activity.currentQuestion] = answers;
        activity.saveResumeState(activity.currentQuestion);
    }

    @JavascriptInterface
    public void showPassageTextField() {
        activity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.passageButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void showPassageDialog(final String dialogTextFinal, final String passageNameFinal) {
        activity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                activity.showPassageDialog(dialogTextFinal, passageNameFinal);
            }
        });
    }

    @JavascriptInterface
    public void enableDisableNextButton(boolean boolValue) {
        final boolean isEnable = boolValue;
        activity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.nextButton.setEnabled(isEnable);
                activity.nextButton.setClickable(isEnable);
                // Color is the only cue besides enabled state: dark grey when enabled, light grey
                // when disabled.
                activity.nextButton.setTextColor(Color.parseColor(isEnable ? "#444444" : "#c1c1c1"));
            }
        });
    }

    @JavascriptInterface
    public void enableDisableBackButton(boolean boolValue) {
        final boolean isEnable = boolValue;
        activity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.backButton.setEnabled(isEnable);

            }
        });
    }

    @JavascriptInterface
    public void closeTest(String alertMessage) {
        final String text = alertMessage;
        CommonUtil.showAlertDialog(activity.getActivity(), "", text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getActivity().finish();
            }
        }, 0);
    }

    /**
     * Any toast still showing is cancelled first, so repeated calls do not queue up.
     */
    @JavascriptInterface
    public void showToast(String mesg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, mesg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @JavascriptInterface
    public String getexternalPath() {
        return CommonUtil.getExternalFilesDirPath(activity.getActivity());
    }
}
