/*
 * Looks up what a scanned barcode gives access to and shows it as up to four cards: book solution,
 * test, audio and writing sheets. It can instead jump straight to a video or a test. onResume
 * calls fetchDetails, which posts the barcode id; PostRequestTask reports back through onResponse,
 * which passes a success reply to handleResponse. handleResponse stores the four JSON entries in
 * fields and wires the card clicks, and onClick and openSelectedItem later read those same fields
 * to start the next screen. The error and no-network views both retry through fetchDetails.
 */
package com.symeVex.android.lspPrep.barCodeScanDetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.classes.VideoPlayerExo;
import com.symeVex.android.lspPrep.classes.WebLink;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.test_solution.BookSolution;
import com.symeVex.android.lspPrep.testplatform.TestInfo;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the cards and retry views and as the listener for its network
 * request, so all callbacks land in this one activity.
 */
public class BarcodeDetails extends AppCompatActivity implements View.OnClickListener, ResponseListener {
   RelativeLayout parentLayout;
    LinearLayout contentLayer;
    CardView bookSolutionCard;
    CardView audioCard;
    CardView writingCard;
    CardView testCard;

    private ImageView bookSolutionIcon, audioIcon, writingIcon, testIcon;
    private TextView bookSolutionText, audioText, writingText, testText;

    private TextView errorMessage;
    private TextView noItemText;
private ImageView noNetworkIcon;


    /**
     * Kept as a field so a JSON parse failure in onResponse can send these parameters with its
     * crash report; rebuilt on each fetch.
     */
    FormBody.Builder requestParams;
    /**
     * Read once in onCreate and sent as testid; onClick also uses it as the book solution's
     * test_id when that entry has none.
     */
    private String barcodeId;
    /**
     * Stays empty until a reply carries test_name; then it becomes the title and is passed to the
     * audio screen.
     */
    String testName="";
    /**
     * Null until a writing entry with success 1 arrives; it then becomes a fresh one-element list
     * built from that entry.
     */
    List<WritingTest> writingTests;
    /**
     * Indexes 0 to 3 of the reply's type array, null until handleResponse runs. Card clicks are
     * wired only after these are set, so onClick can use them without a null check.
     */
    private JSONObject bookSolutionJson,testJson,audioJson,writingJson;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_details);

        barcodeId = getIntent().getStringExtra("barcodeId");
        initViews();
    }

    public void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        parentLayout = (RelativeLayout) findViewById(R.id.parent);


        contentLayer = (LinearLayout) findViewById(R.id.content_layer);

        bookSolutionCard = (CardView) findViewById(R.id.book_sol_layer);
        audioCard = (CardView) findViewById(R.id.audio_layer);
        writingCard=(CardView)findViewById(R.id.writing_sheets_layer);
        testCard=(CardView)findViewById(R.id.take_test_layer);

        bookSolutionIcon = (ImageView) findViewById(R.id.book_solution);
        audioIcon = (ImageView) findViewById(R.id.audio);
        writingIcon = (ImageView) findViewById(R.id.writing_sheets);
        testIcon = (ImageView) findViewById(R.id.take_test);

        bookSolutionText = (TextView) findViewById(R.id.book_solution_text);
        audioText = (TextView) findViewById(R.id.audio_text);
        writingText = (TextView) findViewById(R.id.writing_sheets_text);
        testText = (TextView) findViewById(R.id.take_test_text);

        noNetworkIcon = (ImageView) findViewById(R.id.no_network);
        errorMessage = (TextView) findViewById(R.id.error_message);
        noItemText = (TextView) findViewById(R.id.no_item_txt);

        // Both retry views route to onClick, which refetches only when the network is up.
        noNetworkIcon.setOnClickListener(this);
        errorMessage.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume means that returning from any screen this one opened shows
        // the entries as the server now reports them.
        fetchDetails();

    }

    private void fetchDetails() {
        // Hidden first so an error from a previous attempt is not left on screen.
        errorMessage.setVisibility(View.GONE);
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add("testid", barcodeId);
            requestParams.add("beta_id", SharedPrefs.getString(this, "beta_id"));

            String temp="";
                temp=CommonUtil.getDomain2Url(this)+"/app/common_services/mode_test_questions.php/testid_barcode";

            // The request type passed here is what onResponse switches on; a different type
            // would skip all parsing.
            PostRequestTask postRequestTask = new PostRequestTask(this, temp, requestParams, CommonUtil.RequestType.BARCODE_BOOK, this);
            CommonUtil.showLoadingDialog(this, postRequestTask, "Please wait...", false, false);

            // All three result views are hidden while the request runs; onResponse or
            // handleResponse then decides which one to show.
            contentLayer.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            postRequestTask.execute();
        } else {
            // Offline, only the no-network icon is shown, and tapping it retries.
            contentLayer.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
            CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar's up arrow behaves like the back key.
                onBackPressed();
                CommonUtil.hideKeyboard(this);
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType type, boolean isFromCache) {
        // Dismissed before anything else so that no branch below leaves the loading dialog open.
        CommonUtil.hideLoadingDialog();

        // Parsed when the reply came from cache, the device is online, or the request type is
        // another one. A non-cached BARCODE_BOOK reply that arrives when CommonUtil reports no
        // network shows the no-network icon instead.
        if (isFromCache || CommonUtil.isNetworkAvailable(this) || type != CommonUtil.RequestType.BARCODE_BOOK) {

            // An empty reply skips parsing and goes straight to the error view.
            if(result.isEmpty() && type== CommonUtil.RequestType.BARCODE_BOOK) {
                noItemText.setVisibility(View.GONE);
                contentLayer.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(CommonUtil.getMessageFromJson(result));
            }else {
            switch (type) {
                case BARCODE_BOOK:
                    try {
                      // Parsed before the success check, so a non-JSON reply throws JSONException
                      // and takes the crash-report branch below.
                      JSONObject jsonObj=new JSONObject(result);
                        if (CommonUtil.isSuccessResponse(result)) {
                            handleResponse(result);

                        } else {
                            // With error equal to 1 the message is written to the error view,
                            // otherwise to the no-item text; in both cases the dialog below also
                            // shows it.
                            if(jsonObj.has("error") && jsonObj.getInt("error")==1){
                                noItemText.setVisibility(View.GONE);
                                contentLayer.setVisibility(View.GONE);
                                errorMessage.setText(Html.fromHtml(CommonUtil.getMessageFromJson(result)));
                            }else {
                                noItemText.setText(Html.fromHtml(CommonUtil.getMessageFromJson(result)));
                            }

                            // Pressing OK dismisses the dialog and finishes this activity, so a
                            // refused barcode returns the user to the previous screen.
                            CommonUtil.showCustomDialog(BarcodeDetails.this, "", CommonUtil.getMessageFromJson(result),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CommonUtil.dismissAlertDialog();
                                            finish();
                                        }
                                    }, null, 0, "OK", "", 0);
                        }

                    } catch (JSONException e) {
                        // Reached when the reply is not valid JSON. Only this branch sends a crash
                        // report, with the request parameters and the raw reply.
                        noItemText.setVisibility(View.GONE);
                        contentLayer.setVisibility(View.GONE);
                        errorMessage.setVisibility(View.VISIBLE);
                        errorMessage.setText(Html.fromHtml(CommonUtil.getMessageFromJson(result)));
                        e.printStackTrace();
                        CommonUtil.sendCrashReport(BarcodeDetails.this, type, requestParams, result, e);
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                    } catch (Exception e) {
                        noItemText.setVisibility(View.GONE);
                        contentLayer.setVisibility(View.GONE);
                        errorMessage.setVisibility(View.VISIBLE);
                        errorMessage.setText(Html.fromHtml(CommonUtil.getMessageFromJson(result)));
                        e.printStackTrace();
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                    }
                    break;

                default:
                    break;
            }
        }}
        else
        {
            contentLayer.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
        }
    }
    /**
     * Decides from a success reply whether to leave for a video, leave for a test, or build the
     * card menu. Any exception from a missing key or a short array ends in the catch at the
     * bottom, which shows the error view.
     */
    public void handleResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String video_link = "";

            if (jsonObject.has("video_link")) {
                video_link = jsonObject.getString("video_link");
            }

            // A non-empty video_link overrides everything else in the reply, and the type array is
            // never read.
            if (!TextUtils.isEmpty(video_link)) {


                if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                    Intent i = new Intent(this, VideoPlayerExo.class).putExtra("video_link", video_link);
                    startActivity(i);
                } else {
                    CommonUtil.showToast(this, NetworkStatus.networkUnavailableMessage);
                }

                // Finished in both cases, so offline the user gets a toast and returns to the
                // previous screen rather than seeing an empty menu.
                finish();
                return;
            }

            // Required key: getJSONArray throws when it is absent, which lands in the catch below.
            JSONArray dataArray = jsonObject.getJSONArray("type");
            testName =jsonObject.has("test_name")? jsonObject.getString("test_name"):"";
            setTitle(testName);
            // Positions are fixed: 0 book solution, 1 test, 2 audio, 3 writing. A non-empty array
            // must hold at least four objects, because a shorter one throws at getJSONObject and
            // shows the error view.
            if (dataArray.length() > 0) {
                bookSolutionJson = dataArray.getJSONObject(0);
                testJson = dataArray.getJSONObject(1);
                audioJson = dataArray.getJSONObject(2);
                writingJson = dataArray.getJSONObject(3);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ws=", "hit success0=" + bookSolutionJson.toString());
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ws=", "hit success1=" + testJson.toString());
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ws=", "hit success2=" + audioJson.toString());
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ws=", "hit success3=" + writingJson.toString());
                // A test entry with success 1, type 1 and c_test "1" skips the menu. The test
                // opens at once and this activity finishes, even when openSelectedItem starts
                // nothing.
                if(testJson.has("success") && testJson.getInt("success")== 1
                        && testJson.has("type") && testJson.getInt("type")== 1
                        && testJson.has("c_test") && testJson.getString("c_test").equalsIgnoreCase("1")){
                    openSelectedItem();
                    finish();
                }else {
                    // Each card is filled only when its entry's type matches its position code (0,
                    // 1, 2, 3). A mismatched entry leaves the card as the layout defines it, with
                    // no click listener.
                    contentLayer.setVisibility(View.VISIBLE);
                    if(bookSolutionJson.has("type") && bookSolutionJson.getInt("type")== 0){
                        bookSolutionText.setText(bookSolutionJson.has("type_name")?bookSolutionJson.getString("type_name"):"Book Solution");
                        // Success 1 picks the active icon and color and any other value the dull
                        // ones; for example, success 0 on the book solution gives
                        // ic_barcode_bulb_dull and the inactive color.
                        if(bookSolutionJson.has("success") && bookSolutionJson.getInt("success")== 1){
                            bookSolutionIcon.setImageResource(R.drawable.ic_barcode_bulb);
                            bookSolutionText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                        }else {
                            bookSolutionIcon.setImageResource(R.drawable.ic_barcode_bulb_dull);
                            bookSolutionText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                        }

                        // The listener is set for active and inactive cards alike, so tapping an
                        // inactive card shows its disabled_message in onClick.
                        bookSolutionCard.setOnClickListener(this);
                    }
                    if(testJson.has("type") && testJson.getInt("type")== 1){
                        testText.setText(testJson.has("type_name")?testJson.getString("type_name"):"Test");
                        if(testJson.has("success") && testJson.getInt("success")== 1){
                            testIcon.setImageResource(R.drawable.ic_barcode_take_test);
                            testText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                        }else {
                            testIcon.setImageResource(R.drawable.ic_barcode_take_test_dull);
                            testText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                        }
                        testCard.setOnClickListener(this);
                    }

                    if(audioJson.has("type") && audioJson.getInt("type")== 2){
                        audioText.setText(audioJson.has("type_name")?audioJson.getString("type_name"):"Audio");
                        if(audioJson.has("success") && audioJson.getInt("success")== 1){
                            audioIcon.setImageResource(R.drawable.ic_barcode_audio);
                            audioText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                        }else {
                            audioIcon.setImageResource(R.drawable.ic_barcode_audio_dull);
                            audioText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                        }
                        audioCard.setOnClickListener(this);
                    }

                    if(writingJson.has("type") && writingJson.getInt("type")== 3){
                        writingText.setText(writingJson.has("type_name")?writingJson.getString("type_name"):"Writing Sheets");
                        if(writingJson.has("success") && writingJson.getInt("success")== 1){

                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ws=", "hit success0=" + writingJson);

                            // Rebuilt on every reply, so a refetch on resume replaces the list
                            // rather than adding to it. A key missing from the entry leaves the
                            // matching WritingTest setter uncalled.
                            writingTests = new ArrayList<>();
                            WritingTest writingTest = new WritingTest();

                            if(writingJson.has("test_id"))
                                writingTest.setTestId(writingJson.getString("test_id"));
                            if(writingJson.has("test_name"))
                                writingTest.setTestName(writingJson.getString("test_name"));
                            if(writingJson.has("product_id"))
                                writingTest.setProductId(writingJson.getString("product_id"));
                            if(writingJson.has("ttaken_id"))
                                writingTest.setTtakenId(writingJson.getString("ttaken_id"));
                            if(writingJson.has("test_code"))
                                writingTest.setTestCode(writingJson.getString("test_code"));
                            if(writingJson.has("test_status"))
                                writingTest.setTestStatus(writingJson.getString("test_status"));
                            if(writingJson.has("Schedule_day"))
                                writingTest.setScheduleDay(writingJson.getString("Schedule_day"));
                            if(writingJson.has("Schedule_month"))
                                writingTest.setScheduleMonth(writingJson.getString("Schedule_month"));
                            writingTests.add(writingTest);

                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ws=", "hit success=" + writingJson);
                            writingIcon.setImageResource(R.drawable.ic_barcode_writing);
                            writingText.setTextColor(ContextCompat.getColor(this, R.color.active_barcode_color));
                        }else {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ws=", "hit success else=" + writingJson);
                            writingIcon.setImageResource(R.drawable.ic_barcode_writing_dull);
                            writingText.setTextColor(ContextCompat.getColor(this, R.color.inactive_barcode_color));
                        }
                        writingCard.setOnClickListener(this);
                    }
                }
            } else {
                // An empty type array shows the reply's message in the no-item text instead of the
                // cards.
                noItemText.setText(Html.fromHtml(CommonUtil.getMessageFromJson(result)));
                noItemText.setVisibility(View.VISIBLE);
                contentLayer.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Catches JSON errors and the short-array case above alike; unlike onResponse, it
            // sends no crash report.
            noItemText.setVisibility(View.GONE);
            contentLayer.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(Html.fromHtml(CommonUtil.getMessageFromJson(result)));
            e.printStackTrace();
            CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
        }
    }

    @Override
    public void onClick(View view) {
        // The card cases read the JSON fields set by handleResponse. Each catches its own
        // exceptions, so a missing key makes the tap do nothing instead of crashing.
        switch (view.getId()) {

            case R.id.book_sol_layer:
                try {
                    // getInt throws when success is absent, and the catch below then swallows it
                    // with no message.
                    if(bookSolutionJson.getInt("success")==1){
                        // The whole entry is passed as a JSON string under data; test_id falls
                        // back to the scanned barcode id when the entry lacks one.
                        startActivity(new Intent(this, BookSolution.class).putExtra("data",bookSolutionJson+"").putExtra("test_id",bookSolutionJson.has("test_id")?bookSolutionJson.getString("test_id"):barcodeId));
                    }else {
                        CommonUtil.showSnackbar(parentLayout, bookSolutionJson.getString("disabled_message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.take_test_layer:
                openSelectedItem();
                break;

            case R.id.audio_layer:
                try {
                    if(audioJson.getInt("success")==1){
                        // Unlike the book solution, test_id has no fallback here: a missing key
                        // throws and nothing opens.
                        startActivity(new Intent(this, BarcodeAudio.class).putExtra("av_data",audioJson+"").putExtra("test_name",testName).putExtra("test_id",audioJson.getString("test_id")));
                    }else {
                        CommonUtil.showSnackbar(parentLayout, audioJson.getString("disabled_message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.writing_sheets_layer:
                try {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ws=", "hit=" + writingJson.getInt("success"));


                    if(writingJson.getInt("success")==1){
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ws=", "chk=" + writingJson.getInt("chk_status")+" lot="+writingJson.optInt("lot_id"));
                        // chk_status 0 shows a toast only when no writing test was collected,
                        // chk_status 1 shows sheet_message, and any other value does nothing.
                        if(writingJson.getInt("chk_status")==0){
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ws=", "writingTestList =" + writingTests.size() );
                            // a non-empty list needs no further action here
                            if (writingTests == null || writingTests.size() == 0) {
                                CommonUtil.showToast(this, "No data found.");
                            }

                        }else if(writingJson.getInt("chk_status")==1){
                            CommonUtil.showSnackbar(parentLayout, writingJson.getString("sheet_message"));
                        }
                    }else {
                        CommonUtil.showSnackbar(parentLayout, writingJson.getString("disabled_message"));
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Retry from the no-network icon; offline it only repeats the snackbar.
            case R.id.no_network:
                if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                    fetchDetails();
                } else {
                    CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                }
                break;
            // The error text retries the same way as the no-network icon.
            case R.id.error_message:
                if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                    fetchDetails();
                } else {
                    CommonUtil.showSnackbar(parentLayout, NetworkStatus.networkUnavailableMessage);
                }
                break;
        }
    }
    /**
     * Opens the test entry's target and is called both from the test card and directly from
     * handleResponse. handle 1 leads to TestInfo and any other value to WebLink.
     */
    private void openSelectedItem() {
        try {
            if(testJson.getInt("success") == 1) {
                if (testJson.getInt("handle") == 1) {
                    // Only a ttakenid of 0 or below opens TestInfo. A positive value starts
                    // nothing, and when the call came from handleResponse the activity still
                    // finishes.
                    if (testJson.getInt("ttakenid") <= 0) {
                        Intent i = new Intent(this, TestInfo.class);
                        i.putExtra("test_id", testJson.getString("testid"));
                        i.putExtra("lang", 1);
                        i.putExtra("isMock", testJson.getString("isMock"));
                        i.putExtra("main_cat_id", testJson.getString("category_id"));
                        i.putExtra("no_entry_in_database", true);
                        i.putExtra("main_cat_name", testJson.getString("cat_name"));
                        startActivity(i);
                    }
                } else {
                    Intent intent = new Intent(this, WebLink.class);
                    intent.putExtra("header_text", testJson.getString("s_name"));
                    // A missing analysis_link or is_header falls back to an empty link or 0, but
                    // s_name is required: without it getString throws and no page opens.
                    intent.putExtra("link", testJson.has("analysis_link")?testJson.getString("analysis_link"):"");

                    intent.putExtra("is_header", testJson.has("is_header")?testJson.getInt("is_header"):0);
                    startActivity(intent);
                }
            } else {

                // Any success other than 1 shows the entry's disabled_message instead of opening
                // anything.
                CommonUtil.showSnackbar(parentLayout, testJson.getString("disabled_message"));
            }
        } catch (JSONException e) {
            // Errors are only printed, and no message is shown to the user.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
