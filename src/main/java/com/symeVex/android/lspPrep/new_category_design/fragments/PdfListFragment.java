/*
 * Shows a two-column grid of note files for a category, fetched from the server, and opens a file
 * locally or downloads it when tapped. loadPdfList posts the argument ids and the stored user id
 * to the list endpoint. The reply comes back through onResponse, which parses the "notes_list"
 * array into SectionItem objects kept in pdfItems and hands them to a PdfAdapter. The adapter
 * reports taps to onPdfClick, which reads the tapped item from pdfItems by position. The views
 * found in onCreateView must exist before onResponse or loadPdfList call showState, which switches
 * between the list, a text message and a retry layer.
 */
package com.symeVex.android.lspPrep.new_category_design.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.backgroundservices.FileDownloadTask;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.new_category_design.adapter.PdfAdapter;
import com.symeVex.android.lspPrep.new_category_design.model.SectionItem;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PdfListFragment extends Fragment implements ResponseListener, View.OnClickListener,
        PdfAdapter.PdfClickListener {

    /**
     * Created by the first non-empty response while attached, then reused; later responses only
     * replace its items.
     */
    private PdfAdapter adapter;
    private RecyclerView recyclerView;
    private View networkLayer;
    private TextView tryAgainButton, errorText;
    /**
     * Replaced with a fresh list on each successful response; onPdfClick looks up taps by position
     * in this list, not in the adapter.
     */
    private ArrayList<SectionItem> pdfItems;
    private String tag = PdfListFragment.class.getSimpleName();

    public PdfListFragment() {

    }

    /**
     * Returns 0 when the fragment has no arguments or lacks the key, so a missing id is posted to
     * the server as "0".
     */
    private int getIntArgument(String key) {
        return (getArguments() != null && getArguments().containsKey(key)) ? getArguments().getInt(key) : 0;
    }

    /**
     * Returns an empty string in the same missing cases, which is then posted as an empty form
     * value.
     */
    private String getStringArgument(String key) {
        return (getArguments() != null && getArguments().containsKey(key)) ? getArguments().getString(key) : "";
    }

    // 1 = list, 2 = no records, 3 = no network, 4 = error
    private void showState(int i) {
        // Cases 1, 2 and 4 break to the last line, which hides the retry layer. Case 3 returns
        // early so the layer stays visible. Any other value leaves every view as it was.
        switch (i) {
            case 1:
                recyclerView.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                break;
            case 2:
                recyclerView.setVisibility(View.GONE);
                errorText.setText("No record found.");
                errorText.setVisibility(View.VISIBLE);
                break;
            case 3:
                recyclerView.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                return;
            case 4:
                recyclerView.setVisibility(View.GONE);
                errorText.setText("Something went wrong.");
                errorText.setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }
        networkLayer.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.category_test_fragment, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        // Two items per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        errorText = v.findViewById(R.id.tv_error);
        networkLayer = v.findViewById(R.id.v_network_layer);
        // The retry button is looked up inside the network layer rather than the root view, and
        // this fragment handles its clicks in onClick.
        tryAgainButton = networkLayer.findViewById(R.id.try_again);
        tryAgainButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResponse(String serviceResponse, CommonUtil.RequestType requestType, boolean parseError) {
        // The loading dialog is hidden before anything else so it closes on every outcome,
        // including empty or unparseable replies.
        CommonUtil.hideLoadingDialog();
        // An empty reply skips parsing and ends in the error state (4). requestType and parseError
        // are not read.
        if (!serviceResponse.isEmpty()) {
            try {
                SectionItem item0;
                JSONObject jsonObject = new JSONObject(serviceResponse);
                JSONObject jsonObject1;
                JSONArray jsonArray0;
                // A "success" value other than 1 counts as no records (state 2), not as an error.
                // A missing or non-numeric "success" throws and ends in state 4.
                if (jsonObject.getInt("success") == 1) {
                    jsonArray0 = jsonObject.getJSONArray("notes_list");
                    pdfItems = new ArrayList<>();
                    // Every key read below is required. One missing key, or a non-numeric
                    // "locked", throws, and the whole reply falls to the error state.
                    for (int i = 0; i < jsonArray0.length(); i++) {
                        jsonObject1 = jsonArray0.getJSONObject(i);
                        item0 = new SectionItem();

                        item0.setTestId(jsonObject1.getString("test_id"));
                        item0.setName(jsonObject1.getString("test_name"));
                        item0.setDate(jsonObject1.getString("date"));
                        // The file link is stored in notesLink and the title in name.
                        item0.setNotesLink(jsonObject1.getString("notes_link"));
                        item0.setAuthorId(jsonObject1.getString("author_id"));
                        item0.setAuthorName(jsonObject1.getString("author_name"));
                        // onPdfClick treats a locked value of 1 as locked.
                        item0.setLocked(jsonObject1.getInt("locked"));
                        pdfItems.add(item0);
                    }
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, tag, "pdfList s=" + pdfItems.size());
                    // A successful reply with an empty array also ends in state 2.
                    if (pdfItems.size() > 0) {
                        showState(1);
                        if (adapter != null) {
                            adapter.setItems(pdfItems);
                        } else {
                            // The adapter is only built while the fragment is attached. Otherwise
                            // the list state is shown without an adapter, and a later reply builds
                            // it.
                            if (getActivity() != null) {
                                adapter = new PdfAdapter(getActivity(), pdfItems);
                                recyclerView.setAdapter(adapter);
                                // Registering the listener after construction routes item taps to
                                // onPdfClick.
                                adapter.setOnPdfClickListener(this);
                            }
                        }
                        return;
                    }
                }
                showState(2);
                return;
            } catch (Exception e) {
                // A parse failure is only logged; control then reaches the error state below.
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, tag, "e=" + e.toString());
            }
        }
        showState(4);
    }

    @Override
    public void onPdfClick(View v, int position) {
        if (getActivity() == null)
            return;
        String msg = "";
        // A tap whose position is outside pdfItems is ignored with no message.
        if (pdfItems.size() > 0 && pdfItems.size() > position) {
            // A locked item shows the unlock alert and stops before any network check or file
            // lookup.
            if (pdfItems.get(position).getLocked() == 1) {
                CommonUtil.showSimpleAlert(getContext(), "", getContext().getResources().getString(R.string.unlock_test));
                return;
            }

            if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
                String link = pdfItems.get(position).getNotesLink();

                if (!TextUtils.isEmpty(link)) {
                    String baseDownloadPath = CommonUtil.getExternalFilesDirPath(getActivity());
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "link", "link = " + link
                            + " filename= " + link.substring(link.lastIndexOf("/") + 1));
                    // Keeps the text after the last "/". For example, ".../notes/unit1.pdf" gives
                    // "unit1.pdf". With no "/", lastIndexOf gives -1, the start index becomes 0,
                    // and the whole link is used.
                    String filename = link.substring(link.lastIndexOf("/") + 1);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "filename ", " " + filename);
                    // The local copy is looked up at base path + user id + "/" + filename. No
                    // separator is added between the base path and the user id. The same string is
                    // rebuilt for openDocumentFile.
                    File f = new File(baseDownloadPath + SharedPrefs.getString(getActivity(), "user_id") +
                            "/" + filename);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "file= ", "" +
                            "exists= " + f.exists() + " path= " + baseDownloadPath + SharedPrefs.getString(getActivity(), "user_id") +
                            "/" + filename);

                    // An existing file is opened directly with no download.
                    if (f.exists()) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "f.exists", " if " + (baseDownloadPath + filename));
                        CommonUtil.openDocumentFile(getActivity(), baseDownloadPath + SharedPrefs.getString(getActivity(), "user_id") +
                                "/" + filename);
                        return;
                    } else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "else ", " else");
                        if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
                            // The download task gets the full link and the bare file name.
                            new FileDownloadTask(getActivity()).execute(link, filename);
                            return;
                        } else
                            msg = NetworkStatus.networkUnavailableMessage;
                    }
                } else
                    msg = getActivity().getString(R.string.error_file_not_supported);
            } else
                msg = NetworkStatus.networkUnavailableMessage;

            // Reached only on the failure branches, with msg holding either the network message or
            // the unsupported-file text.
            CommonUtil.showSnackbar(v, msg);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Only the retry button is handled. When offline, a toast is shown and the retry layer
            // stays visible.
            case R.id.try_again:
                if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable())
                    loadPdfList();
                else
                    CommonUtil.showToast(getActivity(), NetworkStatus.networkUnavailableMessage);
                break;
        }
    }

    /**
     * Sends the list request when online and otherwise shows the no-network state (3).
     * feature_type is "2" here, while TestListFragment posts to the same endpoint with "0".
     */
    public void loadPdfList() {
        if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("category_id", getStringArgument("category_id"));
            params.add("user_id", SharedPrefs.getString(getActivity(), "user_id"));
            params.add("exam_level_id", getIntArgument("exam_level_id") + "");
            params.add("sub_cat_id", getStringArgument("sub_cat_id"));
            params.add("topic_id", getIntArgument("topic_id") + "");
            params.add("feature_type", "2");

            // Passing this fragment as the listener delivers the reply to onResponse.
            PostRequestTask postRequestTask2 = new PostRequestTask(getActivity(),
                    CommonUtil.getDomain1Url(getActivity()) + "/api/api_init.php?api=category_&action=test_list",
                    params, CommonUtil.RequestType.PDF_LIST_SERVICE, PdfListFragment.this);
            // The dialog is shown before execute and receives the task; onResponse hides it.
            CommonUtil.showLoadingDialogNoOutsideCancel(getActivity(), "Please wait...", postRequestTask2, false);
            postRequestTask2.execute();
        } else {
            showState(3);
        }
    }
}
