/*
 * Shows a non-cancelable dialog after a test attempt that collects a star rating, checked reasons
 * and a comment, saves the rating and comment to the local test_info table and posts everything to
 * the server. showRatingDialog builds the view and wires its listeners: each star change refills
 * the reason checkboxes, and Save validates the input and calls submitFeedback. The server's
 * answer comes back through onResponse, which either closes the dialog or shows the form again. A
 * static list of ttaken ids, shared by every instance, lets the dialog open only once per attempt
 * while the process lives.
 */
package com.symeVex.android.lspPrep.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.Badge;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingFeedbackDialog implements ResponseListener {
    private  Context context ;
    /**
     * Static, so the raw text of the last successful options response is shared by all instances.
     */
    private static  String feedbackOptions ;
    /**
     * selectedReasonIds is the comma-joined ids of the checked reasons, for example "2,5", and is
     * rebuilt on each Save tap.
     */
    private String comment="",ttakenId,testId,categoryId,selectedReasonIds ;
    /**
     * Holds the rounded star value and stays 0 until the user touches the bar, which makes Save
     * refuse to submit.
     */
    private int rating;
    /**
     * Kept as a field so the crash reports in onResponse and parseFeedbackOptions can include the
     * form that was sent.
     */
    private   FormBody.Builder params ;
    private RelativeLayout rootLayout;
    private  ScrollView scrollView ;
    private LinearLayout checkBoxContainer;
    private  TextView ratingTitle ;
    // ttaken ids for which the rating dialog was already requested
    private  static List<String> submittedTtakenIds = new ArrayList<>();
    /**
     * Holds the reasons for the current star level. Each Badge's count holds the reason id and its
     * enabled flag records whether its checkbox is ticked.
     */
    private List<Badge> options =new ArrayList<>();
    private AlertDialog dialog ;
    public RatingFeedbackDialog(Context context, String testId, String categoryId,String ttakenId) {
        this.context=context;
        this.testId=testId;
        this.categoryId=categoryId;
        this.ttakenId=ttakenId;
    }

    /**
     * Must run after showRatingDialog, because scrollView and rootLayout are only assigned there
     * and a null scrollView would throw here. feedbackId is the comma-joined id string built by
     * the Save handler.
     */
    private   void submitFeedback(int rating, String comment,String feedbackId) {
        params = new FormBody.Builder();

        params.add("test_id", testId);
        params.add("category_id", categoryId);
        params.add("user_id",SharedPrefs.getString(context, "user_id"));
        params.add("ttakenid", ttakenId);
        params.add("feedback_id", feedbackId+"");
        params.add("rating", rating+"");
        params.add("comment", comment);
        if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
            PostRequestTask task = new PostRequestTask(context, CommonUtil.getDomain1Url(context)
                    + "/app/common_services/module_rating_services.php/submit_feedback ",
                    params, CommonUtil.RequestType.SUBMIT_FEEDBACK, this);
            // The form is hidden while the request runs, and onResponse makes it visible again if
            // the server rejects the feedback or sends an empty reply.
            scrollView.setVisibility(View.GONE);
            CommonUtil.showLoadingOverlay(context,null,true);
            task.execute();
        } else {
            // When offline nothing is sent and the form stays open for a retry, although the Save
            // handler has already written the rating to the local database.
            CommonUtil.showNoInternetSnackbarNoRetry(rootLayout);
        }

    }

    @Override
    public void onResponse(final String response, CommonUtil.RequestType requestType, boolean fromserver) {
        // The overlay is hidden for every request type before the switch, so no branch has to do
        // it itself.
        CommonUtil.hideLoadingDialog();
        switch (requestType){


            case FEEDBACK_OPTIONS:

                parseFeedbackOptions(response,requestType);
                break;


            case SUBMIT_FEEDBACK:
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 1) {
                            // The two-argument Html.fromHtml exists only from API 24. Older
                            // devices fall back to the one-argument form, and concatenating with
                            // "" turns the styled result into plain text for the toast.
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                                CommonUtil.showToast(context,""+ Html.fromHtml(jsonObject.getString("message"),Html.FROM_HTML_MODE_LEGACY));
                            }else{
                                CommonUtil.showToast(context,""+ Html.fromHtml(jsonObject.getString("message")));
                            }

                            dismissDialog();
                        } else {
                            // If the server rejects the feedback, the form comes back so the user
                            // can change it and press Save again.
                            scrollView.setVisibility(View.VISIBLE);
                            CommonUtil.showToast(context,  jsonObject.getString("message"));
                        }

                    } catch (JSONException e) {
                        // A malformed JSON reply is reported along with the sent params and the
                        // raw response, and the dialog is then closed. Any other exception only
                        // closes it.
                        e.printStackTrace();
                        CommonUtil.sendCrashReport(context, requestType, params, response, e);
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
                } else {
                    // An empty reply counts as a failure: the form is restored and the snackbar is
                    // anchored to the dialog's root layout.
                    scrollView.setVisibility(View.VISIBLE);
                    CommonUtil.showSnackbar(rootLayout, "Something went wrong. Please try later");
                }

        }


    }

    /**
     * Runs only when success is 1. It stores the raw response in the static field and appends one
     * Badge per rating_data element, mapping id to count, ismock to legacyLevel, rating to
     * legacyRank and text to label. The list is not cleared first, and any Badges added before an
     * exception stay in it.
     */
    private void parseFeedbackOptions(String response, CommonUtil.RequestType requestType) {

        try {
            JSONObject jsonObject=null ;
            jsonObject = new JSONObject(response);
            if (jsonObject.getInt("success") == 1) {
                feedbackOptions=response;
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"BAF","FEEDBACK_OPTIONS="+feedbackOptions);
                JSONArray jsonArray = jsonObject.getJSONArray("rating_data");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Badge u = new Badge();
                    u.setCount(jsonObject1.getInt("id"));
                    u.setLegacyLevel(jsonObject1.getInt("ismock"));
                    u.setLegacyRank(jsonObject1.getInt("rating"));
                    u.setLabel(jsonObject1.getString("text"));
                    options.add(u);
                }
            }
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Exception","e="+e.toString());
            CommonUtil.sendCrashReport(context, requestType, params, response, e);
        }
    }



    /**
     * Works as check-and-mark. The first call for a ttaken id records it and returns false, and
     * every later call returns true. If an exception is thrown, the method returns false.
     */
    private  boolean isTtakenTracked(  ) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "inside", "updateRatingTrack");
        try {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "inside", "TTAKEN_ID=" + ttakenId);
            if (submittedTtakenIds.contains(ttakenId)) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "inside", "contains true list=" + submittedTtakenIds.toString());
                return true;

            } else {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "inside", "add to list");
                submittedTtakenIds.add(ttakenId);
            }
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "inside", "e=" + e.toString());

        }
        return false;
    }




    /**
     * Setting dialog to null in finally clears the open-dialog guard in showRatingDialog even if
     * dismiss throws. A second call finds the field null and does nothing.
     */
    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialog = null;
        }

    }

    public   void showRatingDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }


        // The id is recorded before the dialog is built, so skipping or failing still blocks this
        // attempt from showing the dialog again.
        if(isTtakenTracked()){
            return ;
        }






        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ratetest", "called");
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(context);
        final View alertDialogView = factory.inflate(R.layout.rate_test, null);
        Button saveRating = alertDialogView.findViewById(R.id.save_rating);
        CommonUtil.applyTypeface(context, saveRating, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        RatingBar ratingBar = alertDialogView.findViewById(R.id.qual_rel);
        TextView skip_rating = alertDialogView.findViewById(R.id.skip_rating);
        rootLayout = alertDialogView.findViewById(R.id.rate_test);
        final EditText commentTest = alertDialogView.findViewById(R.id.comment_test);
        checkBoxContainer = alertDialogView.findViewById(R.id.check_box_container);
        ratingTitle = alertDialogView.findViewById(R.id.rating_title_txt);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating_Value, boolean fromUser) {
                // Math.round rounds half up, so 3.5 stars becomes 4 and loads the "good" reasons.
                // Ratings 1 to 3 use the average list, 4 the good list and 5 the positive list. A
                // value of 0 leaves options empty and shows no checkboxes.
                rating=Math.round(rating_Value);
                ratingTitle.setText("");
                // Clearing the list and the container throws away the checkboxes of the previous
                // star level, so ticks made before the user changes the rating are not submitted.
                options.clear();
                checkBoxContainer.removeAllViews();
                if(rating>0&&rating<=3){
                        ratingTitle.setText("Sorry about that! Please help us know what went wrong.");
                        options=FeedbackOptions.getAverageFeedback();
                }else if(rating==4){
                    ratingTitle.setText("Please help us know what will make you give a 5?");
                    options=FeedbackOptions.getGoodFeedback();

                }else if(rating==5){
                    ratingTitle.setText("Great! Please let us know what went perfect for you.");
                    options=FeedbackOptions.getPositiveFeedback();


                }


                for (int i = 0; i < options.size(); i++) {
                    // The cast requires the context to be an Activity, otherwise a
                    // ClassCastException is thrown.
                    View v = ((Activity)context).getLayoutInflater().inflate(R.layout.checkbox_row, null);
                    final CheckBox checkBox = v.findViewById(R.id.checkbox);
                    checkBox.setText(options.get(i).getLabel());
                    final int finalI = i;
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAF", "onCheckedChanged isChecked="+b + " "+options.get(finalI).getCount());

                            // The enabled flag is the selection marker that the Save handler reads
                            // when it builds selectedReasonIds.
                            options.get(finalI).setEnabled(b);
                        }
                    });
                    checkBoxContainer.addView(v);
                }
            }
        });
        final TextView comment_char_count = alertDialogView.findViewById(R.id.comment_char_count);
        CommonUtil.applyTypeface(context, skip_rating, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(context, comment_char_count, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(context, commentTest, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        TextView test_name = alertDialogView.findViewById(R.id.test_name);

        scrollView = alertDialogView.findViewById(R.id.scrollView1);
        // Clears any loading overlay still on screen before the dialog appears.
        CommonUtil.hideLoadingDialog();
        // Because the dialog cannot be cancelled, it closes only through Skip, a successful submit
        // or the error paths in onResponse.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(alertDialogView);
        dialog = alertDialogBuilder.create();

        saveRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment = commentTest.getText().toString().trim();

                selectedReasonIds="";
                // Joins the ids of the ticked reasons in list order. For example, ticking the
                // reasons with ids 2 and 5 gives "2,5", and ticking none gives an empty string.
                for(int i=0;i<options.size();i++){
                    if(options.get(i).isEnabled()) {
                        if(selectedReasonIds.length()>0){
                            selectedReasonIds += ","+options.get(i).getCount();
                        }else {
                            selectedReasonIds += options.get(i).getCount()+"";
                        }

                    }
                }
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAF", "submit feedback_id="+selectedReasonIds  );

                // The checks run in order: first a rating, then at least one reason, then a
                // comment. The comment can be left empty only with a rating of 5.
                if (rating < 1) {
                    CommonUtil.showSimpleAlert(context, "", "Please Rate this Test");
                    return;
                }else if (TextUtils.isEmpty(selectedReasonIds)) {
                    CommonUtil.showSimpleAlert(context, "", "Please select a reason.");
                    return;
                }else if (TextUtils.isEmpty(comment) && rating != 5) {
                    CommonUtil.showSimpleAlert(context, "", "Suggestion field is mandatory.");
                    return;
                }



                ContentValues cv=new ContentValues();
                cv.put("rating",rating);
                cv.put("comment",comment);
                // The local row is updated before the network check, so it changes even when the
                // post is never sent. Matching uses LIKE on the test_id string.
                CommonUtil.getDatabase(context).update("test_info", cv, "test_id like '" + testId + "'", null);
                submitFeedback(rating,comment,selectedReasonIds);


            }
        });
        skip_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping only closes the dialog. The attempt stays recorded, so it cannot prompt
                // again.
                dismissDialog();
            }
        });
        // The dialog appears only after every listener is attached, so no tap can reach a view
        // that is not yet wired.
        dialog.show();
    }
}
