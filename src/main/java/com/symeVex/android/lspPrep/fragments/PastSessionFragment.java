/*
 * Shows a list of past-session score sheets in a RecyclerView and switches between that list, an
 * empty-state text and a no-network icon. onCreateView inflates the layout and keeps references to
 * all three views. showSessions reads those references, so it works only after the view has been
 * created. Each call to showSessions builds a new adapter and layout manager, so the whole list is
 * replaced rather than updated.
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
import com.symeVex.android.lspPrep.adapter.SessionAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.ScoreSheet;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.List;

/**
 * This class displays the list of all sessions.
 */

public class PastSessionFragment extends Fragment
        implements ResponseListener, View.OnClickListener {
    RecyclerView recyclerView;
    View rootView;
    TextView emptyText;
    ImageView noNetworkIcon;
    SessionAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.past_session_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.rec_pastSession);
        emptyText = rootView.findViewById(R.id.no_item);
        noNetworkIcon = rootView.findViewById(R.id.no_network);
        // Taps on the no-network icon are routed to this fragment's onClick.
        noNetworkIcon.setOnClickListener(this);
        return rootView;
    }

    /**
     * @param context     context of Activity
     * @param sessionList list of sessions to show
     */
    public void showSessions(Context context, List<ScoreSheet> sessionList) {
        // An empty list shows only the empty-state text. sessionList must not be null, because
        // size() is called outside the try block.
        if (sessionList.size() == 0) {
            noNetworkIcon.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            noNetworkIcon.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            // Any exception while building the list is only logged, and the list stays visible
            // without an adapter change.
            try {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "SubCoursesFrag", "inside getweb");
                // A new adapter is created on every call, so the previous sessions are dropped
                // rather than merged with the new ones.
                adapter = new SessionAdapter(context, sessionList);

                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "sub_course=", e.toString());
            }
        }
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType,
                           boolean postSuccess) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_network:

                break;

            default:
                break;
        }
    }

}
