/*
 * Requests the time analysis of one test attempt from the server and shows it as a list that three
 * buttons filter into all, time-saved and time-taken questions. loadTimeAnalysis posts the form,
 * and the reply comes back to onResponse through the ResponseListener interface with the
 * GET_TIME_ANALYSIS type. onResponse branches on the server's success code and subscription flag,
 * and fills three lists that onClick later swaps into the RecyclerView. onClick only shows rows
 * that onResponse has already parsed. The no-network image doubles as a retry control that calls
 * loadTimeAnalysis again.
 */
package com.symeVex.android.lspPrep.analytics;

import android.graphics.Color;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.TimeAnalysisAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.Ranking;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeAnalysisFragment extends Fragment implements ResponseListener, View.OnClickListener {

    View rootView;
    RecyclerView timeList;
    TextView savedTimeText,emptyText;
    LinearLayout contentLayout;
    Button allButton,takenButton,saverButton;
    RelativeLayout subscribeLayout;
    TextView messageText;
    Button subscribeButton;
    ImageView noNetworkImage;
    /**
     * allItems holds every parsed row, and takenItems and saverItems hold the same Ranking objects
     * split by their saved flag. A row whose saved value is neither 0 nor 1 appears only in
     * allItems.
     */
    List<Ranking> allItems = new ArrayList<>();
    List<Ranking> takenItems = new ArrayList<>();
    List<Ranking> saverItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.time_analysis_fragment, container, false);

        timeList = rootView.findViewById(R.id.time_data);

        savedTimeText = rootView.findViewById(R.id.time_txt);

        contentLayout = rootView.findViewById(R.id.time_analysis_page);
        subscribeLayout = rootView.findViewById(R.id.subscribed);
        emptyText = rootView.findViewById(R.id.no_item);

        noNetworkImage = rootView.findViewById(R.id.no_network);
        // The no-network image is clickable so the user can retry the request after a failure or
        // while offline.
        noNetworkImage.setOnClickListener(this);

        allButton = rootView.findViewById(R.id.all_btn);
        saverButton = rootView.findViewById(R.id.saver_btn);
        takenButton = rootView.findViewById(R.id.taken_btn);

        messageText = rootView.findViewById(R.id.text_msg);
        subscribeButton = rootView.findViewById(R.id.subscribe_btn);

        // All three filter buttons and the retry image share onClick, which branches on the
        // clicked view's id.
        allButton.setOnClickListener(this);
        saverButton.setOnClickListener(this);
        takenButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResponse(String value, final CommonUtil.RequestType requestType, boolean networkError) {

        // The response can arrive after the fragment has left its activity. getActivity() would then be null
        // and every dialog or view call below would fail.
        if (getActivity() == null) {
            return;
        }
        // isRemoving() and isAdded() are fragment state checks. Any state they reject drops the result without
        // hiding the loading dialog.
        if (isRemoving()) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        // The dialog is hidden only once the fragment is known to be attached, so its views and
        // activity can be used below.
        CommonUtil.hideLoadingDialog();

        switch (requestType) {
            case GET_TIME_ANALYSIS:
                // An empty reply counts as a failure, and closing the alert also finishes the host
                // activity.
                if (value.isEmpty()) {

                    CommonUtil.showAlertDialog(getActivity(), "", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The dialog is reached through the static CommonUtil.alertDialog
                            // field, which showAlertDialog is expected to have set.
                            CommonUtil.alertDialog.dismiss();
                            getActivity().finish();
                        }
                    }, 1);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(value);

                        // Success code 0 is an error that ends the screen, 2 shows a message
                        // without a subscribe button, and any other value leads to the
                        // subscription check.
                        if (jsonObject.getInt("success") == 0) {

                            // Html.fromHtml turns markup in the message into styled text, and
                            // concatenating it with "" turns it back into a plain String, so any
                            // styling is dropped.
                            CommonUtil.showAlertDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message")), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    CommonUtil.alertDialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1);

                        } else if (jsonObject.getInt("success") == 2) {

                            // subscribeLayout and contentLayout are shown as alternatives, so one
                            // of them is visible while the other is gone.
                            subscribeLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                            messageText.setText(Html.fromHtml(jsonObject.getString("message")));
                            subscribeButton.setVisibility(View.GONE);

                        } else {
                            // getInt throws if user_subscribed is missing, and control then goes
                            // to the catch block, which shows the retry image.
                            int isSubscribed = jsonObject.getInt("user_subscribed");
                            if (isSubscribed==0) {
                                subscribeLayout.setVisibility(View.VISIBLE);
                                contentLayout.setVisibility(View.GONE);
                                messageText.setText(jsonObject.getString("message"));
                                subscribeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The subscribe button does not start a purchase here. It
                                        // only shows the unlock_test text in a simple alert.
                                        CommonUtil.showSimpleAlert(getContext(),"",getContext().getResources().getString(R.string.unlock_test));
                                    }
                                });
                            } else {
                                // The lists are cleared first, so a retry that parses a second
                                // reply does not add duplicate rows.
                                takenItems.clear();
                                saverItems.clear();
                                allItems.clear();
                                contentLayout.setVisibility(View.VISIBLE);
                                subscribeLayout.setVisibility(View.GONE);
                                savedTimeText.setText(jsonObject.getString("saved_time"));
                                JSONArray timeArray = jsonObject.getJSONArray("time_analysis");
                                // For entries with saved values 0, 1 and 0, allItems ends with 3
                                // rows, takenItems with 2 and saverItems with 1.
                                for (int i = 0; i < timeArray.length(); i++) {
                                    JSONObject jsonObject1 = timeArray.getJSONObject(i);

                                    Ranking timeModel = new Ranking();
                                    timeModel.setQuestionNo(jsonObject1.getInt("que_no"));
                                    timeModel.setTopicName(jsonObject1.getString("topic_name"));
                                    timeModel.setTime(jsonObject1.getString("time"));
                                    // "saved" is stored in the saved field, so the adapter can
                                    // mark each row as time taken or time saved.
                                    timeModel.setSaved(jsonObject1.getInt("saved"));
                                    allItems.add(timeModel);

                                    // "saved" is 0 for questions that took time and 1 for questions that saved time
                                    if (jsonObject1.getInt("saved")==0){
                                        takenItems.add(timeModel);
                                    } else if (jsonObject1.getInt("saved")==1){
                                        saverItems.add(timeModel);
                                    }
                                }
                                // The full list is shown first. The filter buttons replace this
                                // adapter later.
                                TimeAnalysisAdapter timeAnalysisAdapter = new TimeAnalysisAdapter(getActivity(), allItems);
                                timeList.setAdapter(timeAnalysisAdapter);
                                timeList.setLayoutManager(new LinearLayoutManager(getActivity()));
                            }
                        }
                    } catch (Exception ex) {
                        // Any JSON error, such as a missing key, ends up here. Rows added before
                        // the error stay in the lists, and the retry image replaces both panels.
                        ex.printStackTrace();
                        contentLayout.setVisibility(View.GONE);
                        subscribeLayout.setVisibility(View.GONE);
                        noNetworkImage.setVisibility(View.VISIBLE);
                        CommonUtil.showSimpleAlert(getContext(), "", "Something went wrong. Please try later");
                    }
                }
                // Other request types fall through the switch and are ignored.
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Every button is reset to its grey style first, and the matching case then highlights one
        // of them. A click on the retry image leaves all three grey.
        allButton.setBackgroundResource(R.drawable.time_analysis_all_grey_btn);
        saverButton.setBackgroundResource(R.drawable.time_analysis_saver_grey_btn);
        takenButton.setBackgroundResource(R.drawable.time_analysis_taken_grey_btn);

        saverButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver,0,0,0);
        takenButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken,0,0,0);

        takenButton.setTextColor(Color.parseColor("#a3a3a3"));
        allButton.setTextColor(Color.parseColor("#a3a3a3"));
        saverButton.setTextColor(Color.parseColor("#a3a3a3"));

        switch (v.getId()){

            case R.id.all_btn:
                // Each click builds a new adapter and layout manager over the chosen list, so the
                // RecyclerView is rebuilt rather than updated.
                TimeAnalysisAdapter timeAnalysisAdapter = new TimeAnalysisAdapter(getActivity(), allItems);
                timeList.setAdapter(timeAnalysisAdapter);
                timeList.setLayoutManager(new LinearLayoutManager(getActivity()));
                allButton.setBackgroundResource(R.drawable.time_analysis_all_btn);
                allButton.setTextColor(Color.WHITE);

                timeList.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                break;

            case R.id.saver_btn:

                // An empty filtered list is replaced by an explanatory text. The all case does no
                // such check, so it can show an empty list.
                if (saverItems.size()==0) {
                    emptyText.setText("You did not save any time on any question");
                    timeList.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    TimeAnalysisAdapter timeAnalysisAdapter1 = new TimeAnalysisAdapter(getActivity(), saverItems);
                    timeList.setAdapter(timeAnalysisAdapter1);
                    timeList.setLayoutManager(new LinearLayoutManager(getActivity()));

                    timeList.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
                saverButton.setBackgroundResource(R.drawable.time_analysis_saver_blue_btn);
                saverButton.setTextColor(Color.WHITE);
                saverButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver_w,0,0,0);
                takenButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken,0,0,0);

                break;

            case R.id.taken_btn:

                if (takenItems.size()==0){

                    emptyText.setText("You did not take any time on any question");

                    timeList.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    TimeAnalysisAdapter timeAnalysisAdapter2 = new TimeAnalysisAdapter(getActivity(), takenItems);
                    timeList.setAdapter(timeAnalysisAdapter2);
                    timeList.setLayoutManager(new LinearLayoutManager(getActivity()));

                    timeList.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }

                saverButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver, 0, 0, 0);
                takenButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken_w, 0, 0, 0);
                takenButton.setBackgroundResource(R.drawable.time_analysis_taken_blue_btn);
                takenButton.setTextColor(Color.WHITE);
                break;

            case R.id.no_network:
                // The retry image reloads from the server, which clears and refills the three
                // lists in onResponse.
                loadTimeAnalysis();
                break;
        }
    }

    /**
     * Requests the analysis. Arguments must hold ttakenId, test_id and main_cat_id; getArguments() is
     * expected to return those arguments.
     */
    public void loadTimeAnalysis() {

        // Without an activity there is no context for prefs, the network check or the dialog, so
        // the request is skipped.
        if (getActivity() == null) {
            return;
        }

        FormBody.Builder params = new FormBody.Builder();
        // Concatenating with "" turns a missing test_id or main_cat_id into the text "null" in the
        // form body. ttakenId is passed as returned.
        params.add("ttakenid", getArguments().getString("ttakenId"));
        params.add("user_id", SharedPrefs.getString(getActivity(), "user_id"));
        params.add("test_id", "" + getArguments().getString("test_id"));
        params.add("category_id", "" + getArguments().getString("main_cat_id"));
        // When the device is offline, no request is made and the retry image is shown instead.
        if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {

            // The URL is the domain from CommonUtil plus a fixed path, and the task reports to
            // this fragment's onResponse under GET_TIME_ANALYSIS.
            PostRequestTask postRequestTask = new PostRequestTask(getActivity(), CommonUtil.getDomain1Url(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/time_wise_analysis", params, CommonUtil.RequestType.GET_TIME_ANALYSIS, this);
            // Both panels are hidden while loading, and onResponse reveals whichever one the reply
            // calls for.
            contentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            // The task is handed to the loading dialog before it runs. onResponse hides the dialog
            // when the response arrives.
            CommonUtil.showLoadingDialog(getActivity(), postRequestTask, "Loading..", false, false);
            subscribeLayout.setVisibility(View.GONE);
            postRequestTask.execute();
        } else {
            // When offline, both panels are hidden and only the retry image is shown. Tapping it
            // runs this method again.
            contentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.VISIBLE);
            subscribeLayout.setVisibility(View.GONE);
        }
    }
}
