/*
 * Shows how the user compares with the topper on one taken test. loadFriendsComparison posts the
 * user id and the test arguments to a server endpoint through PostRequestTask, with this fragment
 * as the listener. onResponse then parses the JSON reply and does one of three things: it shows a
 * locked or message-only panel, shows an alert that finishes the activity, or fills five
 * label/you/topper rows. In the last case it also loads two circular avatars with Glide and passes
 * the graph strings to loadChart, which draws a Google Charts column chart in the WebView.
 * onCreateView must run before either method, because both use the views it binds.
 */
package com.symeVex.android.lspPrep.analytics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.helper.ActivityHelper;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.RequestType;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that PostRequestTask hands the server reply back to onResponse
 * along with the request type.
 */
public class FriendsComparisonFragment extends Fragment implements ResponseListener {
    View rootView;
    ScrollView contentScroll;
    RelativeLayout subscribedLayout;
    LinearLayout outputLayout;
    TextView messageText;
    Button subscribeButton;
    ImageView noNetworkImage;
    WebView webView;
    ProgressBar webProgress;
    ImageView imageOne;
    ImageView imageTwo;
    View firstRow;
    View secondRow;
    View thirdRow;
    View fourthRow;
    View fifthRow;
    /**
     * In each row, Text1 is the label column, Text2 the user's value and Text3 the topper's value.
     * onResponse fills them in that order.
     */
    TextView firstRowText1;
    TextView firstRowText2;
    TextView firstRowText3;
    TextView secondRowText1;
    TextView secondRowText2;
    TextView secondRowText3;
    TextView thirdRowText1;
    TextView thirdRowText2;
    TextView thirdRowText3;
    TextView fourthRowText1;
    TextView fourthRowText2;
    TextView fourthRowText3;
    TextView fifthRowText1;
    TextView fifthRowText2;
    TextView fifthRowText3;
    /**
     * These two bars exist only in the second row. They show the percentile of the user and of the
     * topper.
     */
    ProgressBar secondRowProgress1;
    ProgressBar secondRowProgress2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, because the fragment's container attaches
        // the returned view itself.
        rootView = inflater.inflate(R.layout.comparative_analysis, container, false);
        // The instance is not kept, so only the work done by its constructor has any effect.
        new ActivityHelper(getActivity());

        contentScroll = (ScrollView) rootView.findViewById(R.id.parent);
        // The content stays hidden until a reply with success 1 or 2 makes it visible.
        contentScroll.setVisibility(View.GONE);

        webProgress = (ProgressBar) rootView.findViewById(R.id.progress_web);
        imageOne = (ImageView) rootView.findViewById(R.id.img_1);
        imageTwo = (ImageView) rootView.findViewById(R.id.img_2);

        subscribedLayout = (RelativeLayout) rootView.findViewById(R.id.subscribed);
        outputLayout = (LinearLayout) rootView.findViewById(R.id.output);
        messageText = (TextView) rootView.findViewById(R.id.text_msg);
        subscribeButton = (Button) rootView.findViewById(R.id.subscribe_btn);
        noNetworkImage = (ImageView) rootView.findViewById(R.id.no_network);
        // Tapping the no-network image runs the whole request again, including the network check.
        noNetworkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFriendsComparison();
            }
        });

        // The rows reuse the same child ids (tv_1, tv_2, tv_3). Each lookup therefore searches
        // from its own row view; a search from rootView would always return the first row's views.
        firstRow = rootView.findViewById(R.id.first_row);
        firstRowText1 = (TextView) firstRow.findViewById(R.id.tv_1);
        // The first row acts as a header: bold text, with the two value columns in dark grey.
        firstRowText1.setTypeface(null, Typeface.BOLD);
        firstRowText2 = (TextView) firstRow.findViewById(R.id.tv_2);
        firstRowText2.setTypeface(null, Typeface.BOLD);
        firstRowText2.setTextColor(Color.parseColor("#202020"));
        firstRowText3 = (TextView) firstRow.findViewById(R.id.tv_3);
        firstRowText3.setTypeface(null, Typeface.BOLD);
        firstRowText3.setTextColor(Color.parseColor("#202020"));
        secondRow = rootView.findViewById(R.id.second_row);
        secondRowText1 = (TextView) secondRow.findViewById(R.id.tv_1);
        secondRowText2 = (TextView) secondRow.findViewById(R.id.tv_2);
        secondRowText3 = (TextView) secondRow.findViewById(R.id.tv_3);
        secondRowProgress1 = (ProgressBar) secondRow.findViewById(R.id.progress_2);
        // The percentile bars start visible, before any value has been set.
        secondRowProgress1.setVisibility(View.VISIBLE);
        secondRowProgress2 = (ProgressBar) secondRow.findViewById(R.id.progress_3);
        secondRowProgress2.setVisibility(View.VISIBLE);

        // Each bar gets its own drawable instance, because one Drawable keeps a single level and
        // bounds and cannot show two different progress values.
        Drawable progressDrawable1 = ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar);
        secondRowProgress1.setProgressDrawable(progressDrawable1);
        Drawable progressDrawable2 = ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar);
        secondRowProgress2.setProgressDrawable(progressDrawable2);

        thirdRow = rootView.findViewById(R.id.third_row);
        thirdRowText1 = (TextView) thirdRow.findViewById(R.id.tv_1);
        thirdRowText2 = (TextView) thirdRow.findViewById(R.id.tv_2);
        thirdRowText3 = (TextView) thirdRow.findViewById(R.id.tv_3);
        fourthRow = rootView.findViewById(R.id.fourth_row);
        fourthRowText1 = (TextView) fourthRow.findViewById(R.id.tv_1);
        fourthRowText2 = (TextView) fourthRow.findViewById(R.id.tv_2);
        fourthRowText3 = (TextView) fourthRow.findViewById(R.id.tv_3);
        fifthRow = rootView.findViewById(R.id.fifth_row);
        fifthRowText1 = (TextView) fifthRow.findViewById(R.id.tv_1);
        fifthRowText2 = (TextView) fifthRow.findViewById(R.id.tv_2);
        fifthRowText3 = (TextView) fifthRow.findViewById(R.id.tv_3);

        webView = (WebView) rootView.findViewById(R.id.web_view);
        // JavaScript is needed because the page built by loadChart loads the chart library and
        // draws with script.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The web spinner is hidden only once the chart page finishes loading.
                webProgress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

        });

        return rootView;
    }

    @Override
    public void onResponse(String response, RequestType requestType, boolean status) {
        // The reply arrives asynchronously and the fragment may already be detached, in which case
        // there is no activity for the dialogs or Glide.
        if (getActivity() == null) {
            return;
        }
        // The loading dialog is closed before any branch, so it also closes for empty or failed
        // replies.
        CommonUtil.hideLoadingDialog();

        if (!isRemoving()) {
            // only handle the response while the comparison page is shown
            if (GeneralAnalysis.pager.getCurrentItem() == 4) {
                // An empty reply shows an alert whose button dismisses the alert and finishes the
                // host activity.
                if (response.toString().isEmpty()) {
                    CommonUtil.showAlertDialog(getActivity(), "", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.alertDialog.dismiss();
                            getActivity().finish();
                        }
                    }, 1);
                } else {
                    switch (requestType) {
                        case FRIENDS_COMPARISON:
                            try {
                                final JSONObject json = new JSONObject(response);
                                // Only success 1 or 2 reveals the content. Any other value goes to
                                // the alert in the else branch below, which finishes the activity.
                                if (json.getInt("success") == 1 || json.getInt("success") == 2) {
                                    contentScroll.setVisibility(View.VISIBLE);
                                    // If success is 1 and user_subscribed is 0, the locked panel
                                    // is shown instead. Success 2 shows the message-only panel.
                                    if (json.getInt("success") == 1 && json.getInt("user_subscribed") == 0) {
                                        subscribedLayout.setVisibility(View.VISIBLE);
                                        outputLayout.setVisibility(View.GONE);
                                        // The server message may contain HTML markup, so it is
                                        // rendered through Html.fromHtml.
                                        messageText.setText(Html.fromHtml(json.getString("message")));
                                        subscribeButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The button only shows the unlock_test text in a
                                                // simple alert; no other action is started here.
                                                CommonUtil.showSimpleAlert(getContext(), "", getContext().getResources().getString(R.string.unlock_test));
                                            }
                                        });
                                    } else if (json.getInt("success") == 2) {
                                        subscribedLayout.setVisibility(View.VISIBLE);
                                        outputLayout.setVisibility(View.GONE);
                                        messageText.setText(Html.fromHtml(json.getString("message")));
                                        messageText.setVisibility(View.VISIBLE);
                                        // On the message-only panel the subscribe button is hidden
                                        // and only the message remains.
                                        subscribeButton.setVisibility(View.GONE);
                                    } else {
                                        // This branch is reached only when success is 1 and
                                        // user_subscribed is non-zero; for example, success 1 with
                                        // user_subscribed 1 shows the comparison rows.
                                        subscribedLayout.setVisibility(View.GONE);
                                        outputLayout.setVisibility(View.VISIBLE);

                                        // The "image" object must hold a "you" and a "topper" URL.
                                        // A missing key throws JSONException, which is caught at
                                        // the end, after contentScroll has already been made
                                        // visible.
                                        JSONObject jsonObject = json.getJSONObject("image");

                                        // The image is requested as a Bitmap so that setResource
                                        // can wrap it in a RoundedBitmapDrawable. The
                                        // no_image_icon covers both the loading state and a failed
                                        // load.
                                        BitmapTypeRequest<String> youImageRequest = Glide.with(getActivity()).load(jsonObject.getString("you"))
                                                .asBitmap();
                                        youImageRequest.centerCrop();
                                        youImageRequest.placeholder(R.drawable.no_image_icon);
                                        youImageRequest.error(R.drawable.no_image_icon);
                                        youImageRequest.into(new BitmapImageViewTarget(imageOne) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                // Glide can deliver the bitmap after the activity
                                                // has gone or is finishing; in that case the result
                                                // is dropped instead of using dead resources.
                                                if (FriendsComparisonFragment.this.getActivity() == null || FriendsComparisonFragment.this.getActivity().isFinishing()) {
                                                    return;
                                                }
                                                RoundedBitmapDrawable circularBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(FriendsComparisonFragment.this.getActivity().getResources(), resource);
                                                // setCircular clips the bitmap to a circle, which
                                                // gives the round avatar.
                                                circularBitmapDrawable.setCircular(true);
                                                FriendsComparisonFragment.this.imageOne.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });

                                        // Loads the topper's avatar into the second image, the
                                        // same way as the user's avatar above.
                                        BitmapTypeRequest<String> topperImageRequest = Glide.with(getActivity()).load(jsonObject.getString("topper"))
                                                .asBitmap();
                                        topperImageRequest.centerCrop();
                                        topperImageRequest.placeholder(R.drawable.no_image_icon);
                                        topperImageRequest.error(R.drawable.no_image_icon);
                                        topperImageRequest.into(new BitmapImageViewTarget(imageTwo) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                if (FriendsComparisonFragment.this.getActivity() == null || FriendsComparisonFragment.this.getActivity().isFinishing()) {
                                                    return;
                                                }
                                                RoundedBitmapDrawable circularBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(FriendsComparisonFragment.this.getActivity().getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                FriendsComparisonFragment.this.imageTwo.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });
                                        firstRowText1.setText("NAME");
                                        firstRowText2.setText("YOU");
                                        // The header row uses a fixed "YOU" for the user column
                                        // and the topper's name from the reply for the other
                                        // column.
                                        firstRowText3.setText(json.getString("topper_name"));
                                        secondRowText1.setText("Percentile");
                                        // Percentiles are read as integers and shown with a
                                        // percent sign; a "you" value of 82 displays as "82%".
                                        secondRowText2.setText(json.getJSONObject("percentile").getInt("you") + "%");
                                        secondRowText3.setText(json.getJSONObject("percentile").getInt("topper") + "%");
                                        // The bar values are set in a Runnable posted to a Handler
                                        // on the calling thread's Looper, so they apply after the
                                        // current pass. json is final so that the Runnable can use
                                        // it. The raw percentile becomes the progress value, so
                                        // the max set in the layout decides how much of the bar
                                        // fills.
                                        new Handler().post(new Runnable() {
                                            public void run() {
                                                try {
                                                    secondRowProgress1.setProgress(json.getJSONObject("percentile").getInt("you"));
                                                    secondRowProgress2.setProgress(json.getJSONObject("percentile").getInt("topper"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        thirdRowText1.setText("Score");
                                        // Score, average time and accuracy are read as strings and
                                        // shown exactly as the server sends them, with no
                                        // formatting.
                                        thirdRowText2.setText(json.getJSONObject("score").getString("you"));
                                        thirdRowText3.setText(json.getJSONObject("score").getString("topper"));
                                        fourthRowText1.setText("Avg. Time");
                                        fourthRowText2.setText(json.getJSONObject("avg_time").getString("you"));
                                        fourthRowText3.setText(json.getJSONObject("avg_time").getString("topper"));
                                        fifthRowText1.setText("Accuracy");
                                        fifthRowText2.setText(json.getJSONObject("accuracy").getString("you"));
                                        fifthRowText3.setText(json.getJSONObject("accuracy").getString("topper"));

                                        // The graph's "you" and "topper" strings become the two
                                        // data rows of the chart.
                                        loadChart(json.getJSONObject("graph").getString("you"), json.getJSONObject("graph").getString("topper"));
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
                            break;
                    }
                }
            }
        }
    }

    /**
     * Wraps the values in brackets, parses them as a JSON array, serializes the array again and
     * strips the outer brackets. The result is a comma-separated list of JSON literals that can be
     * placed inside a JavaScript array. For example, "\"You\", 20, 15, 40" becomes
     * "\"You\",20,15,40". Input that does not parse throws JSONException.
     */
    private static String toArrayElements(String values) throws JSONException {
        String serialized = new JSONArray("[" + values + "]").toString();
        return serialized.substring(1, serialized.length() - 1);
    }

    /**
     * Builds an HTML page whose script places the two rows under the header ['Toppers', 'Attempt',
     * 'Correct', 'Score']. Each row therefore needs four values, a label followed by three
     * numbers, to match the header columns.
     */
    public void loadChart(String you, String topper) {
        try {
            you = toArrayElements(you);
            topper = toArrayElements(topper);
        } catch (JSONException e) {
            e.printStackTrace();
            // If either string fails to parse, nothing is loaded; the WebView keeps its earlier
            // content and the spinner stays as it was.
            return;
        }
        // The page loads the Google jsapi loader from this URL. The chart draws only if the
        // WebView can fetch that script.
        String chartAPI = "https://www.google.com/jsapi";
        String htmlString = "<html>\n" +
                "  <head>\n" +
                "    <script type=\"text/javascript\" src=\"" + chartAPI + "\"></script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "      google.load(\"visualization\", \"1\", {'packages':['corechart','bar']});\n" +
                "      google.setOnLoadCallback(drawChart);\n" +
                "      function drawChart() {\n" +
                "        var data = google.visualization.arrayToDataTable([\n" +
                "          ['Toppers', 'Attempt', 'Correct', 'Score'],\n" +
                "          [" + you + "],\n" +
                "          [" + topper + "]\n" +
                "        ]);\n" +
                "\n" +
                "        var options = {\n" +
                "        title:'',\n" +
                "        subtitle:'Test subTitle',\n" +
                "            legend: {position: 'bottom', textStyle: {fontSize: 14}},\n" +
                "            chartArea:{height:\"50%\"}, \n" +
                "       colors: ['#EDEDED', '#50E3C2', '#FFCE7D'],\n" +
                "        tooltip: {isHtml: true},\n" +
                "        annotations: {\n" +
                "          alwaysOutside: true,\n" +
                "          textStyle: {\n" +
                "            fontSize: 16,\n" +
                "            color: '#666',\n" +
                "            auraColor: 'none'\n" +
                "          }\n" +
                "        },\n" +
                "        hAxis: {\n" +
                "          title: \"Performer's Names\",\n " +
                "          viewWindow: {\n" +
                "            min: [7, 30, 0],\n" +
                "            max: [17, 30, 0]\n" +
                "          }\n" +
                "        },\n" +
                "        vAxis: {\n" +
                "          title: \"No. of Questions\"\n" +
                "        }\n" +
                "      };\n" +
                "\n" +
                "        var chart = new google.visualization.ColumnChart(document.getElementById('columnchart_material'));\n" +
                "\n" +
                "        chart.draw(data, options);\n" +
                "      }\n" +
                "    </script>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"columnchart_material\" style=\"\"></div>\n" +
                "  </body>\n" +
                "</html>";
        // The script source is an absolute URL, so an empty base URL still lets it load. The extra
        // "<br/>" follows the closing html tag.
        webView.loadDataWithBaseURL("", htmlString + "<br/>", "text/html", null, "");
    }

    @Override
    public void onResume() {
        // Only calls super, so no request starts on resume. Loading runs when
        // loadFriendsComparison is called, for example through the no-network retry.
        super.onResume();
    }

    public void loadFriendsComparison() {
        // Without an activity there is no context for prefs, the network check or the dialog, so
        // the call does nothing.
        if (getActivity() == null) {
            return;
        }
        if (NetworkChecker.getInstance(getActivity()).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            // user_id is read from SharedPrefs and sent with every request.
            params.add("user_id", SharedPrefs.getString(getActivity(), "user_id"));
            // The test fields are sent only when arguments exist. Because of the "" + prefix, a
            // missing key is sent as the text "null"; for example, no "test_id" sends
            // test_id=null.
            if (getArguments() != null) {
                params.add("test_id", "" + getArguments().getString("test_id"));
                params.add("ttakenid", "" + getArguments().getString("ttakenId"));
                params.add("category_id", "" + getArguments().getString("main_cat_id"));
            }
            // The request type FRIENDS_COMPARISON must match the case in onResponse, or the reply
            // is ignored there.
            PostRequestTask task = new PostRequestTask(getActivity(), CommonUtil.getDomain1Url(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/friendsInCommon", params, RequestType.FRIENDS_COMPARISON, this);
            // All panels are hidden before the request so that earlier content does not show while
            // the new reply is loading.
            contentScroll.setVisibility(View.GONE);
            subscribedLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            CommonUtil.showLoadingDialog(getActivity(), task, "Loading..", false, false);
            // execute runs the request; the reply comes back through onResponse, which hides the
            // loading dialog shown just before.
            task.execute();
        } else {
            // When offline, only the no-network image is shown, and tapping it retries this
            // method.
            subscribedLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.GONE);
        }
    }
}
