/*
 * Shows a list of past sessions, either from a list handed in through showSessions or from an
 * ONLINE_SESSIONS server response parsed in onResponse. onResponse fills the public sessions
 * field, while showSessions shows the list passed to it without storing it in that field. Each
 * path builds a new SessionAdapter2 and switches between the list, an empty-text message and a
 * network icon. Both paths touch views without null checks, so they need onCreateView to have run
 * first.
 */
package com.symeVex.android.lspPrep.fragments;

import android.content.Context;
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
import com.symeVex.android.lspPrep.adapter.SessionAdapter2;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.ScoreSheet;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastSessionsFragment extends Fragment implements ResponseListener, View.OnClickListener
{

    /**
     * Filled only by onResponse; its size decides between the network icon and a snackbar when the
     * device is offline.
     */
    public List<ScoreSheet> sessions = new ArrayList<>();
    View rootView;
    RecyclerView recyclerView;
    TextView emptyText;
    ImageView networkIcon;
    SessionAdapter2 adapter;
    /**
     * Holds the entry being parsed and is reassigned for each element of past_sessions.
     */
    ScoreSheet currentSession;

    public PastSessionsFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.past_session_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rec_pastSession);
        emptyText = (TextView) rootView.findViewById(R.id.no_item);
        networkIcon = (ImageView) rootView.findViewById(R.id.no_network);
        networkIcon.setOnClickListener(this);
        return rootView;
    }

    public void showSessions(Context context, List<ScoreSheet> sessions)
    {
        // An empty list shows only the empty text; the network icon is hidden in both branches.
        if (sessions.size() == 0)
        {
            networkIcon.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else
        {
            networkIcon.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            try {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "SubCoursesFrag", "inside getweb");
                // The parameter list, not the sessions field, backs this adapter.
                adapter = new SessionAdapter2(getActivity(), sessions);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "sub_course=", e.toString());
            }
        }
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType type, boolean isNetworkOff) {
        CommonUtil.hideLoadingDialog();
        switch (type)
        {
            case ONLINE_SESSIONS:
                // The device counts as offline only when isNetworkOff is false and the
                // connectivity check fails. With no sessions loaded, the network icon shows; with,
                // say, three loaded, they stay visible and a snackbar explains the error.
                if (!isNetworkOff && !CommonUtil.isNetworkAvailable(getActivity()))
                {
                    if (sessions.size() == 0)
                    {
                        networkIcon.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        return;
                    }
                    CommonUtil.showSnackbar(rootView, getString(R.string.error_connectivity_details));
                    return;
                }
                // An empty response replaces the list with a generic error message.
                if (response.isEmpty())
                {
                    emptyText.setText("Something went wrong. Please try later");
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    return;
                }
                try
                {

                    JSONObject respObj = new JSONObject(response);
                    // A reply with success 0 returns without changing any view, so whatever was
                    // shown before stays.
                    if (respObj.getInt("success") == 0)
                    {
                        return;
                    }
                    // The list is cleared only after success is confirmed. A failure in the data
                    // later on empties it again and shows an error message.
                    sessions.clear();

                    // The sessions sit under data.past_sessions; a missing key throws and is
                    // handled in the JSONException branch.
                    JSONObject resultObject = respObj.getJSONObject("data");
                    JSONArray resultsArray = resultObject.getJSONArray("past_sessions");
                    if (!(resultsArray.length() == 0))
                    {
                        for (int i = 0; i < resultsArray.length(); i++)
                        {
                            JSONObject object = resultsArray.getJSONObject(i);
                            currentSession = new ScoreSheet();
                            currentSession.setTopic(object.getString("topic"));
                            currentSession.setDate(object.getString("date"));
                            currentSession.setTime(object.getString("time"));
                            currentSession.setLink(object.getString("link"));
                            // activateFrom and activateTo must be ints; any missing or mistyped
                            // field in an entry aborts the whole parse.
                            currentSession.setActivateFrom(object.getInt("activateFrom"));
                            currentSession.setActivateTo(object.getInt("activateTo"));
                            sessions.add(currentSession);
                        }
                    }
                    // After parsing, the empty text shows when there are no sessions, otherwise
                    // the list shows.
                    emptyText.setVisibility(sessions.size() == 0 ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(sessions.size() == 0 ? View.GONE : View.VISIBLE);
                    try {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "SubCoursesFrag", "inside getweb");
                        // A new adapter over the sessions field replaces the previous one on each
                        // successful reply.
                        adapter = new SessionAdapter2(getActivity(), sessions);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "sub_course=", e.toString());
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    // A crash report is sent with the request type and the raw response before the
                    // list is cleared.
                    CommonUtil.sendCrashReportSimple(getActivity(), type, response, e);
                    sessions.clear();
                    // The last adapter, if one exists, is notified so it redraws after the clear.
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    emptyText.setText("Something went wrong. Please try later");
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } catch (Exception e)
                {
                    // Other exceptions are only printed, and the views keep whatever state they
                    // had reached.
                    e.printStackTrace();
                }
                break;


        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == networkIcon.getId())
        {
        }
    }
}
