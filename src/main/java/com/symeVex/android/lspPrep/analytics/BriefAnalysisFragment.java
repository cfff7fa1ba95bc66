/*
 * Shows the score card for a finished test and a list of follow-up remedial tests. onCreateView
 * picks one of two layouts by whether the main_cat_id argument is empty. The empty case deletes
 * this user's stored rows for the test and requests the plain score card. The other case goes
 * through retryLoad, which clears resume rows and requests either the sectional card (isMock 1) or
 * the plain one. Each request is a PostRequestTask that reports back to onResponse, which branches
 * on the request type; a successful plain card then requests the remedial list. Tapping a remedial
 * item either asks the server to generate that test or opens its analysis, and the arguments
 * bundle, SharedPrefs user id and local database are shared across all these steps.
 */
package com.symeVex.android.lspPrep.analytics;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.RemedialAdapter;
import com.symeVex.android.lspPrep.classes.TestPlatformWebView;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.UserProfile;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.testplatform.TestInfo;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BriefAnalysisFragment extends Fragment implements ResponseListener, RemedialAdapter.RemedialClickListener
{
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so it is already
     * non-null when onCreateView reads the database with it.
     */
    Context appContext = null;
    /**
     * testId and userId are reread from the arguments and SharedPrefs before each local delete.
     * lastTestName holds the name of the remedial item tapped last, so the later REMEDIAL_GENERATE
     * response can pass it on as a header or test name.
     */
    String testId, userId, lastTestName;
    /**
     * Created only when a successful score card reports rating 0; dismissed on any remedial tap so
     * it does not stay over the next screen.
     */
    private RatingFeedbackDialog ratingDialog;
    /**
     * Row layouts that each repeat the same tv_1, tv_2 and tv_3 children; bindViews resolves the
     * children through the row, so the ids can repeat without clashing.
     */
    View rowTitle, rowScore, rowAttempted, rowCorrect, rowScaledScore;
    /**
     * Only the fields used by the active layout get bound: the empty-main_cat_id layout sets
     * attemptedSummary and timeSummary, and the other layout sets the rest through bindViews.
     */
    TextView
            scoreValue, accuracyValue, percentageValue, percentileValue, totalQuestions,
            attemptCount, correctValue, avgTimePerQuestion, messageText,
            verbalTitle, quantitativeTitle, verbalScore, quantitativeScore, verbalAttempted,
            quantitativeAttempted, verbalCorrect, quantitativeCorrect, verbalScaledScore, quantitativeScaledScore,
            scoreLabel, attemptedLabel, correctLabel, scaledScoreLabel, totalScorecard, timeSummary, attemptedSummary, rowTitleSecond;

    /**
     * Filled from the REMEDIAL_TESTWISE response and read by position in onTestClick; it is
     * cleared before each new remedial request, so repeated loads do not append duplicates.
     */
    List<UserProfile> remedialItems = new ArrayList<UserProfile>();
    LinearLayout remedialSection;
    private TextView remedialTestLabel, improveTestLabel;

    RecyclerView remedialRecycler;
    Button shareButton, subscribeButton;
    RelativeLayout briefAnalysisSection, subscribedSection;
    ImageView noNetworkIcon;
    CustomTextviews trophyIcon,thumbsUpIcon,clockIcon,starIcon,statIcon ;
    /**
     * Read in onCreateView and again in retryLoad. The code expects the keys test_id, ttakenId and
     * main_cat_id, plus isMock on the sectional path.
     */
    Bundle arguments;
    View rootView;

    ClassroomDatabase database;
    /**
     * Holds whichever of the plain score-card or remedial-list tasks was started last; the
     * sectional task is kept only in a local variable.
     */
    PostRequestTask currentTask;


    // Removes the locally stored progress of this test, then loads the score card
    private void clearTestData(){
        // Rereads test_id so the filter follows the current arguments. The one where clause, with
        // both values quoted by sqlLiteral, is run on all six tables so no stored row of this test
        // remains for this user.
        testId = arguments.getString("test_id");
        String where = "test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId);
        database.delete("resume_question", where, null);
        database.delete("resume_test", where, null);
        database.delete("test_json", where, null);
        database.delete("test_info", where, null);
        database.delete("test_details", where, null);
        database.delete("ttaken_table", where, null);

        // Called from both layouts, so the plain score card is requested right after the local
        // rows are removed.
        loadScoreCard(appContext);
    }

    /**
     * Quotes a value for inline SQL: sqlEscapeString wraps it in single quotes and doubles any
     * embedded quote, so O'Neil becomes 'O''Neil'. String.valueOf turns a null into the text null
     * before quoting.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Starts the plain score-card request; its result arrives in onResponse as BRIEF_ANALYSIS.
     */
    private void loadScoreCard(final Context appContext) {
        FormBody.Builder params = new FormBody.Builder();
        // The empty-string prefix sends the text null for a missing argument, instead of passing a
        // null value to the form builder.
        params.add("test_taken_id", "" + arguments.getString("ttakenId"));
        params.add("category_id", "" + arguments.getString("main_cat_id"));
        if (NetworkChecker.getInstance(appContext).isNetworkAvailable()) {

            // Storing the task in currentTask lets the loading dialog below be tied to the same
            // task.
            currentTask = new PostRequestTask(appContext,
                    CommonUtil.getDomain1Url(appContext) + "/app/exam_prep_app_upgraded/exam_prep.php/score_card", params,
                    CommonUtil.RequestType.BRIEF_ANALYSIS, this);
            // Hides both the error icon and the results while waiting; onResponse makes the
            // results visible again.
            noNetworkIcon.setVisibility(View.GONE);
            briefAnalysisSection.setVisibility(View.GONE);
            CommonUtil.showLoadingDialog(getActivity(), currentTask, "Please wait...", false, false);
            currentTask.execute();
        } else {
            briefAnalysisSection.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Binds the views of the remedial layout, sets the icon fonts and the fixed row labels, and
     * wires the no-network and share buttons.
     */
    private void bindViews(View rootView)
    {
        noNetworkIcon = rootView.findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });

        briefAnalysisSection = rootView.findViewById(R.id.brief_analysis_section);
        subscribedSection = rootView.findViewById(R.id.subscribed);
        messageText = rootView.findViewById(R.id.text_msg);
        subscribeButton = rootView.findViewById(R.id.subscribe_btn);


        shareButton = rootView.findViewById(R.id.share);
        // The share button stays hidden, but it still gets its click listener further down.
        shareButton.setVisibility(View.GONE);
        scoreValue = rootView.findViewById(R.id.score_value);
        TextView scoreTxt = rootView.findViewById(R.id.score_txt);
        accuracyValue = rootView.findViewById(R.id.accuracy_value);
        TextView accTxt = rootView.findViewById(R.id.accuracy_txt);
        percentageValue = rootView.findViewById(R.id.percentage_val);
        TextView perTxt = rootView.findViewById(R.id.percentage_txt);
        TextView perTileTxt = rootView.findViewById(R.id.percentile_txt);
        percentileValue = rootView.findViewById(R.id.percentile_value);
        totalQuestions = rootView.findViewById(R.id.total_que);
        TextView totQueTxt = rootView.findViewById(R.id.total_que_txt);
        attemptCount = rootView.findViewById(R.id.attempt_count);
        TextView attTxt = rootView.findViewById(R.id.attempted_txt);
        correctValue = rootView.findViewById(R.id.correct_val);
        TextView corTxt = rootView.findViewById(R.id.correct_txt);
        avgTimePerQuestion = rootView.findViewById(R.id.avg_time_per_que_val);
        TextView avgTxt = rootView.findViewById(R.id.avg_time_per_que);

        statIcon = rootView.findViewById(R.id.stat_icon);
        starIcon = rootView.findViewById(R.id.star_icon);
        trophyIcon = rootView.findViewById(R.id.trophy_icon);
        thumbsUpIcon = rootView.findViewById(R.id.thumbsup_icon);


        // These views show glyphs from an icon font, so the font must be set before they render.
        starIcon.setFont(CommonUtil.FontType.B2B_ICONS, Typeface.NORMAL);
        statIcon.setFont(CommonUtil.FontType.B2B_ICONS, Typeface.NORMAL);
        trophyIcon.setFont(CommonUtil.FontType.B2B_ICONS, Typeface.NORMAL);
        thumbsUpIcon.setFont(CommonUtil.FontType.B2B_ICONS, Typeface.NORMAL);

        // Rebinds the database from the activity; this replaces the value onCreateView took from
        // appContext.
        database = CommonUtil.getDatabase(getActivity());

        rowTitle = rootView.findViewById(R.id.row_title);
        rowScore = rootView.findViewById(R.id.row_score);
        rowAttempted = rootView.findViewById(R.id.row_attempted);
        rowCorrect = rootView.findViewById(R.id.row_correct);
        rowScaledScore = rootView.findViewById(R.id.row_scaled_score);
        totalScorecard = rootView.findViewById(R.id.total_scorecard);

        // In each row, tv_1 is the verbal value, tv_2 the label in the middle and tv_3 the
        // quantitative value. The title row uses tv_1 and tv_3 as column headings.
        verbalTitle = (TextView) rowTitle.findViewById(R.id.tv_1);
        rowTitleSecond = (TextView)  rowTitle.findViewById(R.id.tv_2);
        quantitativeTitle = (TextView) rowTitle.findViewById(R.id.tv_3);

        verbalScore = (TextView) rowScore.findViewById(R.id.tv_1);
        scoreLabel = (TextView) rowScore.findViewById(R.id.tv_2);
        quantitativeScore = (TextView) rowScore.findViewById(R.id.tv_3);

        verbalAttempted = (TextView) rowAttempted.findViewById(R.id.tv_1);
        attemptedLabel = (TextView) rowAttempted.findViewById(R.id.tv_2);
        quantitativeAttempted = (TextView) rowAttempted.findViewById(R.id.tv_3);

        verbalCorrect = (TextView) rowCorrect.findViewById(R.id.tv_1);
        correctLabel = (TextView) rowCorrect.findViewById(R.id.tv_2);
        quantitativeCorrect = (TextView) rowCorrect.findViewById(R.id.tv_3);

        verbalScaledScore = (TextView) rowScaledScore.findViewById(R.id.tv_1);
        scaledScoreLabel = (TextView) rowScaledScore.findViewById(R.id.tv_2);
        quantitativeScaledScore = (TextView) rowScaledScore.findViewById(R.id.tv_3);

        remedialTestLabel = (TextView) rootView.findViewById(R.id.tv_remedialTest);
        improveTestLabel = (TextView) rootView.findViewById(R.id.tv_imoprovetest);

        CommonUtil.applyTypeface(getContext(),improveTestLabel,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyTypeface(getContext(),remedialTestLabel,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.BOLD);

        remedialSection = rootView.findViewById(R.id.lin_remedialTest);
        remedialRecycler = rootView.findViewById(R.id.recycler_remedial);

        // These labels are fixed text. The response handler fills only the value cells.
        verbalTitle.setText("Verbal");
        verbalTitle.setTypeface(null, Typeface.BOLD);
        quantitativeTitle.setTypeface(null, Typeface.BOLD);
        // INVISIBLE, unlike GONE, keeps the view's space in the row layout.
        rowTitleSecond.setVisibility(View.INVISIBLE);
        quantitativeTitle.setText("Quantitative");
        scoreLabel.setText("Score");
        attemptedLabel.setText("Attempted");
        correctLabel.setText("Correct");
        scaledScoreLabel.setText("Scaled Score");

        // Builds a plain-text share message containing a download link and the test id, then
        // offers the system chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_TEXT, "Hey! Just took a test on ExamPrepOnline. Cool Experience.\nWant to try it?\nDownload ExamPrep App:" + CommonUtil.getDomain4Url(getActivity()) +
                        "\nTest:" + testId);
                // FLAG_ACTIVITY_NEW_TASK lets the chooser start as a task of its own.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(Intent.createChooser(i, "Share Via"));
            }
        });
    }

    /**
     * Sectional score-card request used when isMock is 1; its reply is handled as SCORE_CARD_GMAT,
     * which fills the verbal and quantitative rows.
     */
    private void loadGmatScoreCard(final Context appContext) {

        if (NetworkChecker.getInstance(appContext).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("ttaken_id", arguments.getString("ttakenId"));
            params.add("test_id", arguments.getString("test_id"));
            PostRequestTask score_card_gmat = new PostRequestTask(appContext,
                    CommonUtil.getDomain1Url(appContext) + "/app/exam_prep_app_upgraded/exam_prep.php/score_card_gmat", params,
                    CommonUtil.RequestType.SCORE_CARD_GMAT, this);

            noNetworkIcon.setVisibility(View.GONE);
            briefAnalysisSection.setVisibility(View.GONE);
            CommonUtil.showLoadingDialog(getActivity(), score_card_gmat, "Please wait...", false, false);
            // The subscription message area is hidden on both branches, so an earlier message does
            // not stay on screen over a new load.
            subscribedSection.setVisibility(View.GONE);
            score_card_gmat.execute();
        } else {
            briefAnalysisSection.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
            subscribedSection.setVisibility(RelativeLayout.GONE);
        }
    }
    /**
     * The layout depends on main_cat_id: the empty value uses the short summary layout and clears
     * local data immediately, and any other value binds the full layout and loads through
     * retryLoad.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // Resets the shared flag; the REMEDIAL_GENERATE handler sets it back to true after
        // launching a test screen.
        NetworkStatus.networkDialogShown = false;


        database = CommonUtil.getDatabase(appContext);
        arguments = getArguments();

        testId = arguments.getString("test_id");

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"",""+arguments.getString("main_cat_id"));
        NetworkChecker.getInstance(getActivity()).isNetworkAvailable();
        // main_cat_id must be present, because equals is called on the returned string.
        if(arguments.getString("main_cat_id").equals(""))
        {
            testId = arguments.getString("test_id");
            // This layout binds only the views that the BRIEF_ANALYSIS handler and the load
            // methods touch for this case.
            rootView = inflater.inflate(R.layout.pte_brief_analysis, container, false);
            attemptedSummary = rootView.findViewById(R.id.attempted_txt);
            thumbsUpIcon = rootView.findViewById(R.id.thumbsup_icon);
            timeSummary = rootView.findViewById(R.id.time_txt);
            thumbsUpIcon.setFont(CommonUtil.FontType.B2B_ICONS, Typeface.NORMAL);
            clockIcon = rootView.findViewById(R.id.clock_icon);
            clockIcon.setFont(CommonUtil.FontType.B2B_ICONS, Typeface.NORMAL);
            noNetworkIcon = rootView.findViewById(R.id.no_network);
            noNetworkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            });
            briefAnalysisSection = rootView.findViewById(R.id.brief_analysis_section);
            subscribedSection = rootView.findViewById(R.id.subscribed);
            messageText = rootView.findViewById(R.id.text_msg);
            subscribeButton = rootView.findViewById(R.id.subscribe_btn);
            // The user id must be set before clearTestData, because its where clause uses it.
            userId = SharedPrefs.getString(appContext, "user_id");
            clearTestData();
        }else
        {


            // The full layout goes through bindViews and then retryLoad, which decides between the
            // plain and the sectional score card.
            rootView = inflater.inflate(R.layout.brief_analysis_remedial, container, false);
            bindViews(rootView);
            retryLoad();
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    /**
     * Handles a tap on a remedial item. An item without a taken id is generated on the server
     * first; an item with one opens its analysis screen.
     */
    @Override
    public void onTestClick(View view, int position) {

        if (ratingDialog != null){
            ratingDialog.dismissDialog();
        }
        // Captured before the request so the REMEDIAL_GENERATE response can use it as the header
        // or test name.
        lastTestName = remedialItems.get(position).getTestName();
        // Returns early when the list is empty or the position is negative.
        if (remedialItems == null || position < 0 || remedialItems.size() < 1) return;

        // Parsing stores 0 when the server omits ttakenid, so both an empty string and 0 mean the
        // remedial test has not been taken yet.
        if (remedialItems.get(position).getTtakenId().equalsIgnoreCase("") ||
                remedialItems.get(position).getTtakenId().equalsIgnoreCase("0")) {
            if (!NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
                CommonUtil.showToast(getActivity(), NetworkStatus.networkUnavailableMessage);
                return;
            }
            // The request names the user, the category, the item's subject and the current
            // attempt, so the server can generate a remedial test for that subject.
            FormBody.Builder params = new FormBody.Builder();
            params.add("action", "remedial_generate");
            params.add("user_id",SharedPrefs.getString(getActivity(),"user_id"));
            params.add("category_id", "" + arguments.getString("main_cat_id"));
            params.add("subject_id",remedialItems.get(position).getSubjectId());
            params.add("type", "1");
            params.add("ttakenid", "" + arguments.getString("ttakenId"));
            params.add("test_id", "" + arguments.getString("test_id"));
            AsyncTask<String, Void, String> remedialGenerate = new PostRequestTask(getActivity(), CommonUtil.getDomain2Url(getActivity()) + "/app/common_services/remedial_test_services.php", params,
                    CommonUtil.RequestType.REMEDIAL_GENERATE, this);
            // An overlay rather than a task-bound dialog is shown here; onResponse calls
            // hideLoadingDialog when the reply comes back.
            CommonUtil.showLoadingOverlay(getActivity(), "Please wait...", false);
            remedialGenerate.execute();

        } else {
            // The item was already taken, so its analysis opens directly.
            Intent intent = new Intent(appContext, GeneralAnalysisRemedial.class);
            // Sectional analysis is shown only for more than one section. For example, a
            // section_count of 2 gives true, while 1 or the default 0 gives false.
            if (remedialItems.get(position).getSectionCount() > 1) {
                intent.putExtra("show_sectional_analysis", true);
            } else {
                intent.putExtra("show_sectional_analysis", false);
            }
            intent.putExtra("main_cat_name", remedialItems.get(position).getCategoryName());
            intent.putExtra("main_cat_id", arguments.getString("main_cat_id"));
            intent.putExtra("boolFlag", false);
            intent.putExtra("testattempted", "");

            // Tells the next screen whether the test's JSON is already stored locally for this
            // user: a count of 0 sets no_entry_in_database to true.
            if (database.countRows("test_json", "test_id = "
                    + sqlLiteral(remedialItems.get(position).getTestId()) + " AND user_id = "
                    + sqlLiteral(SharedPrefs.getString(appContext,"user_id")))>0){
                intent.putExtra("no_entry_in_database", false);
            } else {
                intent.putExtra("no_entry_in_database", true);
            }
            intent.putExtra("test_name", lastTestName);
            intent.putExtra("date", remedialItems.get(position).getDate());
            intent.putExtra("ttakenId", remedialItems.get(position).getTtakenId());
            intent.putExtra("isMock", remedialItems.get(position).getIsMock());
            intent.putExtra("lang", remedialItems.get(position).getLang());
            intent.putExtra("test_id", remedialItems.get(position).getTestId());
            // The activity can be gone if the fragment was detached while this method ran.
            if (getActivity() == null) return;
            getActivity().startActivity(intent);
        }
    }

    /**
     * Handles all four requests. Every reply first closes the loading dialog and is then dropped
     * if the fragment is no longer attached.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType reqType,  boolean silent) {
        // Runs before the guards so the dialog closes even when the reply is ignored.
        CommonUtil.hideLoadingDialog();
        if (getActivity() == null) return;
        if (isRemoving()) return;
        if (!isAdded()) return;

        // The results are made visible before the branch; the subscription and error paths hide
        // them again.
        briefAnalysisSection.setVisibility(View.VISIBLE);
        switch (reqType) {
            case BRIEF_ANALYSIS:
                // An empty reply shows an error whose button clears the local test data and closes
                // the activity. clearTestData also starts a new score-card request before finish
                // runs.
                if (response.isEmpty()) {
                    CommonUtil.showAlertDialog(
                            getActivity(),
                            "",
                            "Something went wrong. Please try later",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clearTestData();
                                    CommonUtil.alertDialog.dismiss();
                                    getActivity().finish();
                                }
                            },
                            1);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // success 0 is a server-side failure. Its HTML message is shown as plain text,
                    // and dismissing the dialog closes the activity.
                    if (jsonObject.getInt("success") == 0) {
                        CommonUtil.showAlertDialog(
                                getActivity(),
                                "",
                                "" + Html.fromHtml(jsonObject.getString("message")),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtil.alertDialog.dismiss();
                                        getActivity().finish();
                                    }
                                },
                                1);
                    } else {
                        // success 2, and any value other than 0 and 1, hides the results and shows
                        // the server message in the subscription area instead.
                        if (jsonObject.getInt("success") == 2) {
                            briefAnalysisSection.setVisibility(RelativeLayout.GONE);
                            subscribeButton.setVisibility(View.GONE);
                            subscribedSection.setVisibility(RelativeLayout.VISIBLE);
                            messageText.setText(Html.fromHtml(jsonObject.getString("message")));
                            messageText.setVisibility(View.VISIBLE);
                            return;
                        } else{
                            if (jsonObject.getInt("success") == 1) {
                                // The summary layout shows attempts against total questions, for
                                // example attempt 18 and total_que 25 give the text 18 out of 25;
                                // the full layout fills every score field.
                                if (arguments.getString("main_cat_id").equals("")) {
                                    attemptedSummary.setText(jsonObject.getInt("attempt") + " out of " + jsonObject.getInt("total_que"));
                                    timeSummary.setText(jsonObject.getString("avg_time_per_que"));
                                } else {
                                    scoreValue.setText(jsonObject.getString("score"));
                                    accuracyValue.setText(jsonObject.getString("accuracy"));
                                    percentageValue.setText(jsonObject.getString("percentage"));
                                    percentileValue.setText(jsonObject.getString("percentile"));
                                    totalQuestions.setText("" + jsonObject.getInt("total_que"));
                                    attemptCount.setText("" + jsonObject.getInt("attempt"));
                                    correctValue.setText("" + jsonObject.getInt("correct"));
                                    avgTimePerQuestion.setText(jsonObject.getString("avg_time_per_que"));
                                }

                                // A rating of 0 opens the rating dialog for this attempt; a
                                // missing rating key opens nothing.
                                if (jsonObject.has("rating")) {
                                    if (jsonObject.getInt("rating") == 0) {
                                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ratetest", "");
                                        ratingDialog = new RatingFeedbackDialog(getActivity(), arguments.getString("test_id"), arguments.getString("main_cat_id"), arguments.getString("ttakenId"));
                                        ratingDialog.showRatingDialog();
                                    } else {
                                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ratetest", "else");
                                    }
                                }
                                // Only a successful plain score card leads on to the remedial
                                // list.
                                loadRemedialTestwise(getActivity());
                            } else{
                                briefAnalysisSection.setVisibility(RelativeLayout.GONE);
                                subscribeButton.setVisibility(View.GONE);
                                subscribedSection.setVisibility(RelativeLayout.VISIBLE);
                                messageText.setText(Html.fromHtml(jsonObject.getString("message")));
                                messageText.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    }

                } catch (Exception e) {
                        e.printStackTrace();
                }
                break;
            case REMEDIAL_GENERATE:
                if (getActivity() == null) return;
                // This branch checks the connection again before acting on the reply and shows a
                // snackbar if it is lost.
                if (!NetworkChecker.getInstance(getActivity()).isNetworkAvailable()){
                    CommonUtil.showSnackbar(briefAnalysisSection, getActivity().getString(R.string.error_connectivity_details));
                    return;
                }
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A failed generation shows the message extracted from the reply and opens
                    // nothing.
                    if(jObj.getInt("success") == 0){
                        CommonUtil.showToast(getActivity(), CommonUtil.getMessageFromJson(response));
                        return;
                    }

                    // handle 0 opens the returned HTML link in the web test screen, with is_header
                    // defaulting to 0 when absent. Any other handle opens the native test info
                    // screen.
                    if (jObj.getInt("handle") == 0) {
                        Intent intent = new Intent(getActivity(), TestPlatformWebView.class);
                        intent.putExtra("link", jObj.getString("html_link"));
                        intent.putExtra("header_text", lastTestName);
                        intent.putExtra("is_header", jObj.has("is_header") ? jObj.getInt("is_header"): 0);
                        getActivity().startActivity(intent);
                    } else {
                        // A resume_test row for the generated test id means an unfinished attempt
                        // is stored locally, so the screen opens in Resume mode with that
                        // attempt's language and taken id.
                        if (database.countRows("resume_test","test_id like "+ sqlLiteral(jObj.getString("test_id")) +" AND user_id = "
                                + sqlLiteral(SharedPrefs.getString(getActivity(),"user_id"))) > 0) {
                            String languageFlag = database.queryFirstString("resume_test", "language", "test_id like "+ sqlLiteral(jObj.getString("test_id")) +" AND user_id = "
                                    + sqlLiteral(SharedPrefs.getString(getActivity(),"user_id")));
                            String ttakenId = database.queryFirstString("ttaken_table", "ttakenId", "test_id = "
                                    + sqlLiteral(jObj.getString("test_id")) + " AND user_id = "
                                    + sqlLiteral(SharedPrefs.getString(getActivity(),"user_id")));
                            SharedPrefs.setString(getActivity(),"main_cat_id",arguments.getString("main_cat_id"));
                            Intent intent = new Intent(getActivity(),TestInfo.class);
                            intent.putExtra("main_cat_id",arguments.getString("main_cat_id"));
                            intent.putExtra("main_cat_name",jObj.has("category_name") ? jObj.getString("category_name") : "");
                            intent.putExtra("ttakenId",ttakenId);
                            intent.putExtra("btn","Resume");
                            intent.putExtra("testattempted","");
                            // Passes true when the stored language equals english in any letter
                            // case.
                            intent.putExtra("languageFlag",languageFlag.equalsIgnoreCase("english"));
                            intent.putExtra("test_id",jObj.getString("test_id"));
                            intent.putExtra("boolFlag",true);
                            intent.putExtra("no_entry_in_database", false);
                            intent.putExtra("test_name", lastTestName);
                            intent.putExtra("isMock", jObj.getInt("isMock"));
                            intent.putExtra("lang", jObj.getInt("lang"));
                            // The date extra is today's date in English month form, pattern
                            // MMM-dd,yyyy.
                            SimpleDateFormat df = new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH);
                            intent.putExtra("date",df.format(new Date()));
                            getActivity().startActivity(intent);
                        } else {
                            SharedPrefs.setString(getActivity(),"main_cat_id",arguments.getString("main_cat_id"));
                            Intent intent = new Intent(getActivity(), TestInfo.class);
                            intent.putExtra("btn", "Start");
                            intent.putExtra("test_id", jObj.getString("test_id"));
                            intent.putExtra("isMock", jObj.getInt("isMock"));
                            intent.putExtra("lang", jObj.getInt("lang"));
                            intent.putExtra("ttakenId", jObj.getString("ttaken_id"));
                            intent.putExtra("test_name", lastTestName);
                            intent.putExtra("main_cat_id", arguments.getString("main_cat_id"));
                            getActivity().startActivity(intent);
                        }
                    }
                    // Marks that a test screen has been launched from here; onCreateView resets
                    // this flag.
                    NetworkStatus.networkDialogShown = true;
                } catch (JSONException e) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "JSONException" , "" + e.toString());
                    e.printStackTrace();
                } catch (Exception e){
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Exception" , "" + e.toString());
                    e.printStackTrace();
                }
                break;
            // Sectional score card: the same empty, success 0 and other-value handling as the
            // plain card, but success 1 fills the two-column rows.
            case SCORE_CARD_GMAT:
                if (response.isEmpty()) {
                    CommonUtil.showAlertDialog(
                            getActivity(),
                            "",
                            "Something went wrong. Please try later",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtil.alertDialog.dismiss();
                                    getActivity().finish();

                                }
                            },
                            1);
                    return;
                }

                try {   JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("success") == 0) {
                        CommonUtil.showAlertDialog(
                                getActivity(),
                                "",
                                "" + Html.fromHtml(jsonObject.getString("message")),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtil.alertDialog.dismiss();
                                        getActivity().finish();

                                    }
                                },
                                1);
                    } else {
                        if (jsonObject.getInt("success") == 1) {
                            JSONArray scoreCardArray = jsonObject.getJSONArray("score");
                            // Only the first element of the score array is read.
                            JSONObject jsonScoreCard = scoreCardArray.getJSONObject(0);
                            // get followed by toString accepts the value whether the server sends
                            // a number or a string.
                            totalScorecard.setText(jsonScoreCard.get("total").toString());
                            verbalScore.setText(jsonScoreCard.get("verbal_score").toString());
                            quantitativeScore.setText(jsonScoreCard.get("quantitative_score").toString());
                            verbalAttempted.setText(jsonScoreCard.get("verbal_attempted").toString());
                            quantitativeAttempted.setText(jsonScoreCard.get("quantitative_attempted").toString());
                            verbalCorrect.setText(jsonScoreCard.get("verbal_correct").toString());
                            quantitativeCorrect.setText(jsonScoreCard.get("quantitative_correct").toString());
                            verbalScaledScore.setText(jsonScoreCard.get("verbal_scaled_score").toString());
                            quantitativeScaledScore.setText(jsonScoreCard.get("quantitative_scaled_score").toString());
                        } else {
                            briefAnalysisSection.setVisibility(RelativeLayout.GONE);
                            subscribeButton.setVisibility(View.GONE);
                            subscribedSection.setVisibility(RelativeLayout.VISIBLE);
                            messageText.setText(Html.fromHtml(jsonObject.getString("message")));
                            messageText.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                break;

            // Builds the remedial list. Every exit path in this branch leaves the results section
            // visible.
            case REMEDIAL_TESTWISE:
                    briefAnalysisSection.setVisibility(View.VISIBLE);

                // An empty reply leaves the remedial section as it was.
                if (response.isEmpty()) {
                    return;
                }
                try {
                    JSONObject jsonRespRemedial = new JSONObject(response);
                    // Any success value other than 1 hides the remedial section.
                    if (jsonRespRemedial.getInt("success") == 1) {
                        JSONArray tests = jsonRespRemedial.getJSONArray("data");
                        for (int i = 0; i < tests.length(); i++) {
                            JSONObject testObj = tests.getJSONObject(i);
                            UserProfile item = new UserProfile();
                            item.setTestName(testObj.getString("test_name"));
                            item.setSubjectId(testObj.getString("subject_id"));
                            // Missing keys fall back to defaults, such as 0 for counts and empty
                            // text for names, so one partial entry does not stop the parse.
                            // test_name and subject_id have no fallback, and an error on them
                            // aborts the branch.
                            item.setTotalQuestions(testObj.has("total_questions") ? (testObj.getInt("total_questions")) : 0);
                            item.setTotalTime(testObj.has("total_time") ?
                                    (testObj.getInt("total_time")) : 0);
                            item.setTestId(testObj.has("test_id") ? testObj.getString("test_id") : "");
                            // The fallback 0 is the value onTestClick reads as not taken yet,
                            // which sends that item down the generate path.
                            item.setTtakenId(testObj.has("ttakenid")? testObj.getString("ttakenid") : "0");
                            item.setWeakTopics(testObj.has("weak_topics") ? testObj.getString("weak_topics") : "");
                            item.setSectionCount(testObj.has("section_count") ? testObj.getInt("section_count") : 0);
                            item.setCategoryName(testObj.has("category_name") ? testObj.getString("category_name") : "");
                            item.setLang(testObj.has("lang") ? testObj.getInt("lang") : 0);
                            item.setIsMock(testObj.has("isMock") ? testObj.getInt("isMock") : 0);
                            item.setDate(testObj.has("date") ? testObj.getString("date") : "");
                            remedialItems.add(item);
                            // Set inside the loop, so an empty data array leaves the section's
                            // visibility unchanged.
                            remedialSection.setVisibility(View.VISIBLE);
                        }
                    } else {
                        remedialSection.setVisibility(View.GONE);
                        return;
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.sendCrashReportSimple(getActivity(), reqType, response, e);
                    return;
                }
                catch (Exception e){
                    e.printStackTrace();
                    return;
                }
                // The adapter is built only after parsing succeeds. It gets the fragment as its
                // click listener, so taps arrive in onTestClick.
                try {
                    RemedialAdapter adapter = new RemedialAdapter(getContext(), remedialItems,1);
                    adapter.setOnItemClickListener(this);
                    remedialRecycler.setAdapter(adapter);
                }
                catch (Exception e){
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Remedial test=", e.toString());
                }
        }
    }


    /**
     * Requests the remedial tests for this attempt; the reply is handled as REMEDIAL_TESTWISE.
     */
    public void loadRemedialTestwise(Context appContext) {
        // Clears earlier items so a second load does not append to the first list.
        if (remedialItems != null){ remedialItems.clear(); }
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "remedial_testwise");
        params.add("ttakenid","" +arguments.getString("ttakenId"));
        params.add("test_id","" +arguments.getString("test_id"));
        if (NetworkChecker.getInstance(appContext).isNetworkAvailable()) {

            currentTask = new PostRequestTask(appContext,
                    CommonUtil.getDomain2Url(getActivity()) + "/app/common_services/remedial_test_services.php", params,
                    CommonUtil.RequestType.REMEDIAL_TESTWISE, this);
            // Hides the results while loading, like the score-card request; REMEDIAL_TESTWISE
            // shows them again on every path.
            noNetworkIcon.setVisibility(View.GONE);
            briefAnalysisSection.setVisibility(View.GONE);
            CommonUtil.showLoadingDialog(getActivity(), currentTask, "Please wait...", false, false);
            currentTask.execute();
        } else {
            briefAnalysisSection.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onWeakTopicsToggle(View view, int position) {
    }


    @Override
    public void onResume() {
        // Logs the fragment name followed by the current value of the shared network dialog flag.
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"fragment name0=",  BriefAnalysisFragment.class.getSimpleName() + NetworkStatus.networkDialogShown);
        super.onResume();
    }

    /**
     * Reloads from the current arguments. It is run from onCreateView for the full layout and from
     * a tap on the no-network icon.
     */
    public  void retryLoad(){
        // Returns early if the fragment is detached, because every step below needs the activity.
        if (getActivity() == null) return;
        Context context = getActivity();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rereads the arguments, database and user id so a retry uses fresh values.
        arguments = getArguments();

        testId = arguments.getString("test_id");
        DecimalFormat df = new DecimalFormat("#.#");
        database = CommonUtil.getDatabase(context);
        userId = SharedPrefs.getString(context, "user_id");
        // The summary layout repeats the full local cleanup. The full layout removes only the
        // resume rows, then picks the score card type.
        if(arguments.getString("main_cat_id").equals("")) {
            clearTestData();
        } else {

            // LIKE without wildcard characters matches the id text itself, case-insensitively for
            // ASCII letters in SQLite.
            database.delete("resume_question", "test_id like "+sqlLiteral(testId)+" AND user_id = " + sqlLiteral(userId), null);
            database.delete("resume_test", "test_id like "+sqlLiteral(testId)+" AND user_id = " + sqlLiteral(userId), null);

            String [] column1 = {"testxmlid","test_id","test_name","totalsections","totalquestions","totalscore","attempted"
                    ,"correct","score","stamptime","test_attempted","ttakenId","DTflag"};
            // isMock 1 selects the sectional verbal and quantitative card; any other value selects
            // the plain card, which then leads on to the remedial list.
            if (arguments.getInt("isMock") == 1){
                loadGmatScoreCard(context);
            }else {
                loadScoreCard(context);
            }
        }
    }

}
