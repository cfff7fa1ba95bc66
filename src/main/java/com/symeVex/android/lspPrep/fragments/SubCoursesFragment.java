/*
 * Loads and lists the topics of one sub-course. A host passes the sub-course id through
 * executeQuery or loadTopics. The id is stored first, so if the fragment is not yet attached,
 * onCreateView sends the request once its view exists. Each successful "get_topics" reply replaces
 * the topics list and installs a fresh adapter. Without a network, an empty screen shows a
 * tappable image that retries with the stored id, while a screen that already has rows shows a
 * snackbar instead.
 */
package com.symeVex.android.lspPrep.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.SubCoursesAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.Phases;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCoursesFragment extends Fragment implements ResponseListener, View.OnClickListener {
    View rootView;
    RecyclerView topicsList;
    SubCoursesAdapter adapter;
    Phases currentTopic;
    /**
     * Filled only by onResponse, and cleared before each parse of a reply with non-zero success.
     * It therefore holds the topics of the latest such reply.
     */
    public List<Phases> topics = new ArrayList<>();
    PostRequestTask loadTask;
    /**
     * An empty value means no load has been requested yet. loadTopics sets it even when the
     * fragment is not attached.
     */
    String subCourseId = "";
    TextView noItemText;
    ImageView noNetworkView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sub_courses_fragment, container, false);
        topicsList = (RecyclerView) rootView.findViewById(R.id.topics_recyclerview);
        noItemText = (TextView) rootView.findViewById(R.id.subcourses_no_itm_txt);
        noNetworkView = rootView.findViewById(R.id.no_network);
        noNetworkView.setOnClickListener(this);
        // A load asked for before this fragment was attached (the first tab) runs now.
        if (!subCourseId.isEmpty())
            loadTopics(subCourseId);
        return rootView;
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean fromCache) {
        CommonUtil.hideLoadingDialog();
        switch (requestType) {
            case GET_TOPICS: {
                // A reply not served from cache while offline counts as a failed fetch. The
                // placeholder image appears if no topics are shown; otherwise the rows stay and a
                // snackbar appears.
                if(!fromCache && !CommonUtil.isNetworkAvailable(getActivity())) {
                    if(topics.size() == 0) {
                        noNetworkView.setVisibility(View.VISIBLE);
                        noItemText.setVisibility(View.GONE);
                    }else {
                        CommonUtil.showSnackbar(rootView, getString(R.string.error_connectivity_details));
                    }
                }else {
                    if(response.isEmpty()) {
                        noItemText.setText("Something went wrong. Please try later");
                        noItemText.setVisibility(View.VISIBLE);
                        topicsList.setVisibility(View.GONE);
                    }else {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // A success of 0 leaves the current rows and views as they were.
                            if (jsonObj.getInt("success") != 0) {
                                topicsList.setVisibility(View.VISIBLE);
                                topics.clear();
                                JSONArray jsonArray = jsonObj.getJSONArray("data");
                                JSONObject phaseObj;

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    phaseObj = jsonArray.getJSONObject(i);
                                    currentTopic = new Phases();
                                    currentTopic.setTopicName(phaseObj.getString("topic_name"));
                                    currentTopic.setTestCount(phaseObj.getString("test_count"));
                                    currentTopic.setVideoCount(phaseObj.getString("video_count"));
                                    currentTopic.setNoteCount(phaseObj.getString("note_count"));
                                    currentTopic.setTopicId(phaseObj.getString("topic_id"));
                                    topics.add(currentTopic);

                                }

                                try {
                                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"SubCoursesFrag","inside getweb");
                                    // A new adapter and layout manager are built for every
                                    // successful reply instead of refreshing the old adapter.
                                    adapter = new SubCoursesAdapter(getActivity(), topics);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                    topicsList.setLayoutManager(layoutManager);
                                    topicsList.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }catch (Exception e){
                                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"sub_course=", e.toString());
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply prints its stack trace and is sent with a crash
                            // report; the views are left unchanged.
                            e.printStackTrace();
                            CommonUtil.sendCrashReportSimple(getActivity(), requestType, response, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            break;
        }

    }

    /**
     * Handles only the "load" command, in any letter case, whose value is the sub-course id. Any
     * other command is ignored.
     */
    public void executeQuery(String param, String value) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"SubCoursesFrag","inside executeQuery");
        if(param.equalsIgnoreCase("load")) {
            loadTopics(value);
        }
    }

    /**
     * Stores the id before checking for an activity so that a later onCreateView can replay the
     * request.
     */
    void loadTopics(String subCId) {
        subCourseId = subCId;
        if( getActivity() == null ) {
            return;
        }
        if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("action", "get_topics");
            params.add("sub_course_id", subCId);
            loadTask = new PostRequestTask(getActivity(), CommonUtil.getDomain2Url(getActivity())
                    + "/app/classroom_b2b_services/mob_services_11.php", params
                    , CommonUtil.RequestType.GET_TOPICS, this);
            CommonUtil.showLoadingDialog(getActivity(), loadTask, "Loading Topics...", false, false);
            // Both placeholders are hidden as the request starts; onResponse shows one again if
            // the fetch fails.
            noNetworkView.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            loadTask.execute();
        } else {
            if(topics.size() == 0) {
                noNetworkView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
            }else {
                CommonUtil.showSnackbar(rootView, getString(R.string.error_connectivity_details));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        // Retries with the last stored sub-course id, which may be empty if no load was ever
        // requested.
        if (view.getId() == noNetworkView.getId()){
            loadTopics(subCourseId);
        }
    }
}
