/*
 * Shows one eVocket word's detail. loadDetail checks connectivity, shows the title and its first
 * letter, and posts the user id and the item's group id to the vocket endpoint under a loading
 * dialog. The reply comes back to onResponse, which hides the dialog and either shows the content
 * card with the returned HTML in the WebView or shows an error message. Without a connection the
 * no-network icon appears, and tapping it repeats loadDetail with the saved context and item.
 */
package com.symeVex.android.lspPrep.vocket;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import org.json.JSONObject;

public class VocketDetailFragment extends Fragment implements ResponseListener, View.OnClickListener {
    private View rootView;
    private TextView alphabetView;
    private TextView wordView;
    private WebView webView;
    private VocketItem vocketItem;
    private String alphabet;
    private String word;
    private TextView noItemText;
    private ImageView noNetworkIcon;
    private CardView cardView;
    private View blankView;
    private Context context;

    private FormBody.Builder requestParams;

    private void loadWebView(String data) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VDF", "loadWebView data=" + data);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true; // "disable" text copy paste by long click
            }
        });
        webView.setLongClickable(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
    }

    private void bindViews(View rawView) {
        cardView=(CardView) rawView.findViewById(R.id.cardView);
        blankView=rawView.findViewById(R.id.blankView);
        noItemText=(TextView)rawView.findViewById(R.id.noItemText);
        noNetworkIcon=(ImageView)rawView.findViewById(R.id.noNetwork);
        noNetworkIcon.setOnClickListener(this);

        webView = (WebView) rawView.findViewById(R.id.wvDetail);
        alphabetView = (TextView) rawView.findViewById(R.id.tvAlphabet);
        wordView = (TextView) rawView.findViewById(R.id.tvWord);

        CommonUtil.applyTypeface(getActivity(), alphabetView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.applyTypeface(getActivity(), wordView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(getActivity(), noItemText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
    }

    private void showWord(String word) {
        // The word is kept so onResponse can show it again once the views exist.
        this.word = word;

        // For example, apple gives A; the title must be non-empty and not null, or substring
        // throws.
        alphabet = word.substring(0, 1).toUpperCase();
        if (alphabetView != null)
            alphabetView.setText(alphabet);
        if (wordView != null)
            wordView.setText(word);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A load asked for before the first view existed (the pager's first page) runs now.
        boolean loadAsked = rootView == null && vocketItem != null;
        this.rootView = inflater.inflate(R.layout.vocket_detail, container, false);
        bindViews(rootView);
        if (loadAsked)
            loadDetail(context, vocketItem);
        return rootView;
    }

    /**
     * Switches the layout among three states: 0 shows the message over the blank area, 1 shows the
     * retry icon and 2 shows the content card; any other value changes nothing.
     */
    public void showState(int showingView, String message) {
        switch (showingView) {
            case 0:
                noItemText.setText(message);
                cardView.setVisibility(View.GONE);
                blankView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.VISIBLE);
                noNetworkIcon.setVisibility(View.GONE);
                break;
            case 1:
                cardView.setVisibility(View.GONE);
                blankView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                cardView.setVisibility(View.VISIBLE);
                blankView.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.GONE);
                break;
        }
    }

    public void loadDetail(Context context, VocketItem vocketItem) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VDF", "line 78");
        this.context=context;
        this.vocketItem=vocketItem;
        if (rootView == null)
            return;
        if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VDF", "line 81");
            showWord(vocketItem.getTitle());

            requestParams = new FormBody.Builder();
            requestParams.add("user_id", SharedPrefs.getString(context, "user_id"));
            requestParams.add("id", vocketItem.getGroupId() + "");

            // Passing this as the listener routes the reply to onResponse, where the loading dialog
            // opened next is hidden again.
            final PostRequestTask req = new PostRequestTask(context, CommonUtil.getDomain2Url(context) + "/api/api_init.php?api=vocket&action=getvocket", requestParams, CommonUtil.RequestType.VOCKET_WORD_LIST, this);
            CommonUtil.showLoadingDialogNoOutsideCancel(context, "Please wait...",req, false);
            req.execute();
        } else {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "executeQuery no internet");
            showState(1, "");
        }
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VDF", "line 94");
    }

    @Override
    public void onResponse(String jsonStr, CommonUtil.RequestType requestType, boolean hasNewWord) {
        CommonUtil.hideLoadingDialog();
        try {
            // A null reply throws here and reaches the catch, which gives the same generic message
            // as an empty reply.
            if (jsonStr.isEmpty()) {
                showState(0, "Something went wrong. Please try later");
            } else {
                JSONObject jObj = new JSONObject(jsonStr);
                // A missing success key throws and ends in the generic message. On success the
                // hint overlay is shown unless its dismissed flag is saved; context must be a
                // VocketDetailPager, or the cast fails into the catch.
                if (jObj.getInt("success") == 1) {
                    ((VocketDetailPager)context).hintView.setVisibility(SharedPrefs.getBoolean(context, "vocket_detail_hint") ? View.GONE : View.VISIBLE);
                    showState(2, "");
                    showWord(word);
                    loadWebView(jObj.getString("data"));
                } else {
                    // Any success value other than 1 shows the message CommonUtil takes from the
                    // reply.
                    showState(0, CommonUtil.getMessageFromJson(jsonStr));
                }
            }
        } catch (Exception e) {
            showState(0, "Something went wrong. Please try later");
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Besides the superclass step, hides any loading dialog still open.
        super.onDestroy();
        CommonUtil.hideLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noNetwork:
                // Retries the last load with the context and item saved by loadDetail; the icon
                // only shows after a failed connectivity check.
                loadDetail(context,vocketItem);
                break;
        }
    }
}
