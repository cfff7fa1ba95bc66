/*
 * Shows the per-section results of one taken test in a RecyclerView. loadSectionalAnalysis posts
 * the "ttakenId" argument to the section-wise endpoint through PostRequestTask. onResponse parses
 * the JSON reply and shows one of four things: a locked panel, a message panel, an alert that
 * finishes the activity, or a list with one ContactDetails per entry in "sections", bound through
 * SectionWiseAdapter. onCreateView must run first, because both methods use the views it binds.
 * The sections list is reused and cleared on each load that reaches the list branch.
 */
package com.symeVex.android.lspPrep.analytics;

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
import com.symeVex.android.lspPrep.adapter.SectionWiseAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.ContactDetails;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.RequestType;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionalAnalysisFragment extends Fragment implements ResponseListener {
    /**
     * Holds the row currently being built; it is only used inside the parse loop in onResponse.
     */
    ContactDetails currentSection;
    RelativeLayout subscribedLayout;
    RelativeLayout outputLayout;
    TextView messageText;
    Button subscribeButton;
    ImageView noNetworkImage;
    LinearLayout analysisPage;
    View rootView;
    RecyclerView sectionsRecycler;
    /**
     * The same list object is handed to each new adapter, then cleared and refilled on the next
     * load.
     */
    List<ContactDetails> sections = new ArrayList<ContactDetails>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sectional_analysis, container, false);
        sectionsRecycler = (RecyclerView) rootView.findViewById(R.id.sectional_data);
        analysisPage = (LinearLayout) rootView.findViewById(R.id.sectional_analysis_page);
        subscribedLayout = (RelativeLayout) rootView.findViewById(R.id.subscribed);
        outputLayout = (RelativeLayout) rootView.findViewById(R.id.output);
        messageText = (TextView) rootView.findViewById(R.id.text_msg);
        subscribeButton = (Button) rootView.findViewById(R.id.subscribe_btn);
        noNetworkImage = (ImageView) rootView.findViewById(R.id.no_network);
        // Tapping the no-network image runs the request again, including the network check.
        noNetworkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSectionalAnalysis();
            }
        });
        return rootView;
    }

    @Override
    public void onResponse(String response, RequestType requestType, boolean status) {
        // These three guards drop a reply that arrives after the fragment has been detached, while
        // it is being removed, or before it is added.
        if (getActivity() == null) {
            return;
        }
        if (isRemoving()) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        // The page is made visible again before any branch, so it shows even when the reply is
        // empty or fails to parse.
        analysisPage.setVisibility(View.VISIBLE);
        CommonUtil.hideLoadingDialog();
        switch (requestType) {
            case GET_SECTIONAL_ANALYSIS:
                if (response.isEmpty()) {
                    CommonUtil.showAlertDialog(getActivity(), "", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.alertDialog.dismiss();
                            getActivity().finish();
                        }
                    }, 1);
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        // The user_subscribed check comes before the success == 2 check, so any
                        // non-zero success with user_subscribed 0 shows the locked panel. For
                        // example, success 2 with user_subscribed 1 shows the message panel, while
                        // success 1 or 3 with user_subscribed 1 shows the list.
                        if (json.getInt("success") != 0) {
                            if (json.getInt("user_subscribed") == 0) {
                                subscribedLayout.setVisibility(View.VISIBLE);
                                outputLayout.setVisibility(View.GONE);
                                // In the locked panel the message is set as plain text, without
                                // Html.fromHtml.
                                messageText.setText((json.getString("message")));
                                subscribeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtil.showSimpleAlert(getContext(), "", getContext().getResources().getString(R.string.unlock_test));
                                    }
                                });
                            } else if (json.getInt("success") == 2) {
                                subscribedLayout.setVisibility(View.VISIBLE);
                                outputLayout.setVisibility(View.GONE);
                                messageText.setText(Html.fromHtml(json.getString("message")));
                                subscribeButton.setVisibility(View.GONE);
                            } else {
                                subscribedLayout.setVisibility(View.GONE);
                                outputLayout.setVisibility(View.VISIBLE);
                                // Clearing first keeps a repeated load from adding the same
                                // sections again.
                                sections.clear();
                                JSONArray jsonArray = json.getJSONArray("sections");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // The time taken and section number go through the ignore
                                    // setters.
                                    currentSection = new ContactDetails();
                                    // Every key is read with a getter that throws if the key is
                                    // missing. A throw ends the loop with the list only partly
                                    // filled, and no new adapter is set.
                                    currentSection.setSectionName(jsonObject.getString("sec_name"));
                                    currentSection.setAttempted(jsonObject.getString("sec_attempt"));
                                    currentSection.setCorrect(jsonObject.getString("sec_correct"));
                                    currentSection.setScore(jsonObject.getString("sec_score"));
                                    currentSection.ignoreTimeTaken(jsonObject.getString("sec_timetaken"));
                                    currentSection.setQuestionCount(jsonObject.getString("sec_ques"));
                                    currentSection.ignoreSectionNumber(jsonObject.getString("sec_num"));
                                    sections.add(currentSection);
                                }
                                // A new adapter is built over the refilled list on each load, and
                                // the layout manager is set again with it.
                                SectionWiseAdapter adapter = new SectionWiseAdapter(getActivity(), sections);
                                sectionsRecycler.setAdapter(adapter);
                                sectionsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                            }
                        } else {
                            CommonUtil.showAlertDialog(getActivity(), "", "" + Html.fromHtml(json.getString("message")), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtil.alertDialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Replies for other request types are ignored after the loading dialog closes.
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Only calls super. The request starts only when loadSectionalAnalysis is called.
        super.onResume();
    }

    public void loadSectionalAnalysis() {
        if (getActivity() == null) {
            return;
        }
        FormBody.Builder params = new FormBody.Builder();
        // Arguments must be set and hold "ttakenId"; otherwise getArguments() is null here and this throws
        // before the network check.
        params.add("testtaken_id", getArguments().getString("ttakenId"));
        if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
            // The request type GET_SECTIONAL_ANALYSIS must match the case in onResponse for the
            // reply to be handled.
            PostRequestTask task = new PostRequestTask(getActivity(), CommonUtil.getDomain1Url(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/section_wise_analysis", params, RequestType.GET_SECTIONAL_ANALYSIS, this);
            // The page is hidden while loading and shown again by onResponse once the reply
            // arrives.
            analysisPage.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            CommonUtil.showLoadingDialog(getActivity(), task, "Loading..", false, false);
            subscribedLayout.setVisibility(View.GONE);
            task.execute();
        } else {
            // When offline, the page and the subscription panel are hidden and only the retry
            // image is shown.
            analysisPage.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.VISIBLE);
            subscribedLayout.setVisibility(View.GONE);
        }
    }
}
