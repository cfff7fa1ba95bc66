/*
 * Fetches a list of videos for a category from the server and shows them in a two-column grid,
 * opening a player when an unlocked item is tapped. loadVideoList posts the category, topic and
 * user fields and passes itself to PostRequestTask as listener, so the reply arrives in
 * onResponse. onResponse parses each entry into a VideoCategory, stores the list in videoList and
 * feeds it to a CategoryAdapter2 that is built on first use. showState switches between the grid,
 * a text message and a network layer whose try-again button calls loadVideoList again, and
 * onItemClick reads from the same videoList.
 */
package com.symeVex.android.lspPrep.new_category_design.fragments;

import android.content.Context;
import android.content.Intent;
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
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.classes.VideoPlayer;
import com.symeVex.android.lspPrep.classes.YouTubeVideoPlayer;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.new_category_design.adapter.CategoryAdapter2;
import com.symeVex.android.lspPrep.new_category_design.model.VideoCategory;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel;
import com.symeVex.android.lspPrep.utils.CommonUtil.RequestType;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListFragment extends Fragment implements ResponseListener, View.OnClickListener, CategoryAdapter2.OnCategoryClickListener
{
    /**
     * Created on the first non-empty reply and reused afterwards, so later loads only swap its
     * data.
     */
    private CategoryAdapter2 adapter;
    private RecyclerView recyclerView;
    /**
     * Replaced with a new list on each successful reply; onItemClick indexes into it by the tapped
     * position.
     */
    private ArrayList<VideoCategory> videoList;
    private String logTag = VideoListFragment.class.getSimpleName();
    private TextView errorText;
    private View networkLayout;


    /**
     * Yields 0 when the fragment has no arguments or the key is absent, so an unset exam_level_id
     * is sent as "0".
     */
    private int getIntArgument(String key)
    {
        return getArguments() != null && getArguments().containsKey(key) ? getArguments().getInt(key) : 0;
    }

    /**
     * Yields an empty string, not null, for a missing key, so FormBody always receives a value.
     */
    private String getStringArgument(String key)
    {
        if (getArguments() != null && getArguments().containsKey(key))
        {
            return getArguments().getString(key);
        }
        else
        {
            return "";
        }
    }

    // 1 = list, 2 = no records, 3 = no network, 4 = error
    private void showState(int state)
    {
        // Every state except 1 hides the grid; states 1, 2 and 4 reach the final line that hides
        // the network layer, state 3 returns right after showing it, and any other value returns
        // without touching the views.
        if (state != 1)
        {
            if (state != 2)
            {
                if (state != 3)
                {
                    if (state == 4)
                    {
                        recyclerView.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("Something went wrong.");
                    }
                    else
                    {
                        return;
                    }
                }
                else
                {
                    recyclerView.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    networkLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
            else
            {
                recyclerView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                TextView textView = this.errorText;
                StringBuilder sb = new StringBuilder();
                sb.append("No record found.");
                textView.setText(sb.toString());
            }
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        }
        this.networkLayout.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        // The views are looked up once here; showState and onResponse use these fields, so they
        // need onCreateView to have run first.
        View view = layoutInflater.inflate(R.layout.category_test_fragment, viewGroup, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Two columns per row; the adapter decides what each cell looks like.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        this.errorText = (TextView) view.findViewById(R.id.tv_error);
        // The try-again button sits inside the network layer and its clicks go to this fragment's
        // onClick.
        View layer = view.findViewById(R.id.v_network_layer);
        this.networkLayout = layer;
        ((TextView) layer.findViewById(R.id.try_again)).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        // Nothing is requested here; the list is fetched only when loadVideoList runs, which is
        // public and also reached from the try-again button.
        super.onViewCreated(view, bundle);
    }

    @Override
    public void onResponse(String response, RequestType requestType, boolean fromCacheServer)
    {
        // The loading dialog opened in loadVideoList is closed first, so it goes away on every
        // outcome, including parse errors.
        CommonUtil.hideLoadingDialog();
        if (!response.isEmpty())
        {
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                // Any success value other than 1 is shown as the no-records state, not as an
                // error.
                if (jsonObject.getInt("success") == 1)
                {
                    // onItemClick reads the video link and the author name back from VideoCategory.
                    // A missing key throws and the error state is shown.
                    JSONArray jsonArray = jsonObject.getJSONArray("video_list");
                    this.videoList = new ArrayList<>();
                    // An empty video_list array leaves the list empty and leads to state 2 below.
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject videoObject = jsonArray.getJSONObject(i);
                        VideoCategory videoCategory = new VideoCategory();
                        videoCategory.setTestId(videoObject.getString("test_id"));
                        videoCategory.setTitle(videoObject.getString("test_name"));
                        videoCategory.setDate(videoObject.getString("date"));
                        videoCategory.setVideoLink(videoObject.getString("video_link"));
                        videoCategory.setAuthorId(videoObject.getString("author_id"));
                        videoCategory.setAuthorName(videoObject.getString("author_name"));
                        // locked is read as an int; onItemClick treats 1 as locked and any other
                        // value as open.
                        videoCategory.setLocked(videoObject.getInt("locked"));
                        this.videoList.add(videoCategory);
                    }
                    String tag = this.logTag;
                    LogLevel logLevel = LogLevel.ERROR;
                    StringBuilder sb = new StringBuilder();
                    sb.append("videoList s=");
                    sb.append(this.videoList.size());
                    // Logs the parsed count at ERROR level, for example "videoList s=4" for four
                    // entries.
                    CommonUtil.logMessage(logLevel, tag, sb.toString());
                    if (this.videoList.size() > 0)
                    {
                        showState(1);
                        CategoryAdapter2 categoryAdapter = this.adapter;
                        // On a reload the existing adapter only receives the new list; otherwise
                        // one is built when the fragment is attached to an activity. If it is
                        // detached and no adapter exists yet, the grid is made visible but gets no
                        // data.
                        if (categoryAdapter != null)
                        {
                            categoryAdapter.setCategories(this.videoList);
                        }
                        else if (getActivity() != null)
                        {
                            CategoryAdapter2 newAdapter = new CategoryAdapter2(getActivity(), this.videoList);
                            this.adapter = newAdapter;
                            this.recyclerView.setAdapter(newAdapter);
                            // Taps in the grid come back to onItemClick with the tapped position.
                            this.adapter.setClickListener(this);
                        }
                    }
                    else
                    {
                        showState(2);
                    }
                }
                else
                {
                    showState(2);
                }
            } catch (Exception e)
            {
                String tag = this.logTag;
                LogLevel logLevel2 = LogLevel.ERROR;
                StringBuilder sb2 = new StringBuilder();
                sb2.append("e=");
                sb2.append(e.toString());
                CommonUtil.logMessage(logLevel2, tag, sb2.toString());
                // Any exception while parsing, such as a missing key or a wrong value type, is
                // logged with its text and shows the error state.
                showState(4);
            }
        }
        else
        {
            // An empty reply is treated as an error, not as an empty list.
            showState(4);
        }
    }

    @Override
    public void onItemClick(View view, int i)
    {
        String message;
        // Returns when the fragment is detached, since the intents and strings below need the
        // activity.
        if (getActivity() == null)
        {
            return;
        }
        // Positions outside the current list are ignored without any message.
        if (this.videoList.size() > 0 && this.videoList.size() > i)
        {
            // A locked value of 1 is treated as locked. The unlock message is shown and no player is
            // started.
            if (this.videoList.get(i).getLocked() == 1)
            {
                Context context = getContext();
                String title = "";
                StringBuilder sb = new StringBuilder();
                sb.append(title);
                sb.append(getContext().getResources().getString(R.string.unlock_test));
                // The alert has an empty title and the unlock_test string as its message.
                CommonUtil.showSimpleAlert(context, title, sb.toString());
            }
            else
            {
                // The network is checked at tap time, so an item loaded earlier still cannot start
                // playback offline.
                if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable())
                {
                    String videoLink = this.videoList.get(i).getVideoLink();
                    // Empty links and links ending in .swf show a not-supported snackbar instead
                    // of starting a player.
                    if (TextUtils.isEmpty(videoLink) || videoLink.endsWith(".swf"))
                    {
                        CommonUtil.showSnackbar(view, getActivity().getString(R.string.error_file_not_supported));
                    }
                    else
                    {
                        // Items whose author name equals YouTube in any letter case, such as
                        // "youtube", open YouTubeVideoPlayer; all others open VideoPlayer, and
                        // both get the link under the extra video_link.
                        startActivity(this.videoList.get(i).getAuthorName().equalsIgnoreCase("YouTube") ? new Intent(getActivity(), YouTubeVideoPlayer.class).putExtra("video_link", videoLink) : new Intent(getActivity(), VideoPlayer.class).putExtra("video_link", videoLink));
                    }
                    // Returning here keeps the offline snackbar below from showing once the link
                    // has been handled.
                    return;
                }
                else
                {
                    message = NetworkStatus.networkUnavailableMessage;
                }
                // Reached only when no network is available.
                CommonUtil.showSnackbar(view, message);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.try_again)
        {
            // Offline, the network layer stays visible and only a toast is shown; with a network
            // the request is sent again through loadVideoList.
            if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable())
            {
                loadVideoList();
                return;
            }
            CommonUtil.showToast(getActivity(), NetworkStatus.networkUnavailableMessage);
        }
    }

    public void loadVideoList()
    {
        // Offline calls skip the request and show the network layer (state 3) at the end.
        if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable())
        {
            FormBody.Builder requestParams = new FormBody.Builder();
            // Missing string arguments are sent as empty strings; the int arguments exam_level_id
            // and topic_id are turned into text, so a topic_id of 12 is sent as "12" and a missing
            // one as "0".
            requestParams.add("category_id", getStringArgument("category_id"));
            requestParams.add("user_id", SharedPrefs.getString(getActivity(), "user_id"));
            StringBuilder sb = new StringBuilder();
            sb.append("");
            sb.append(getIntArgument("exam_level_id"));
            requestParams.add("exam_level_id", sb.toString());
            requestParams.add("sub_cat_id", getStringArgument("sub_cat_id"));
            StringBuilder sb2 = new StringBuilder();
            sb2.append("");
            sb2.append(getIntArgument("topic_id"));
            requestParams.add("topic_id", sb2.toString());
            requestParams.add("feature_type", "1");
            // The fragment is the listener, so the reply arrives in onResponse tagged
            // VIDEO_LIST_SERVICE.
            PostRequestTask postRequestTask = new PostRequestTask(getActivity(), CommonUtil.getDomain1Url(getActivity()) + "/api/api_init.php?api=category_&action=test_list", requestParams, RequestType.VIDEO_LIST_SERVICE, this);
            // The dialog is shown before the task starts and is closed again in onResponse.
            CommonUtil.showLoadingDialogNoOutsideCancel(getActivity(), "Please wait...", postRequestTask, false);
            // execute gets an empty argument array; the URL and form body were already given to
            // the constructor.
            postRequestTask.execute(new String[0]);
            return;
        }
        showState(3);
    }
}
