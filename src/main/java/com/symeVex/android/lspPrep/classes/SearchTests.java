/*
 * Runs a keyword search over tests, with server-side sorting and page-by-page loading into a
 * RecyclerView. A keyword from the "key" extra or the toolbar SearchView is stored in keyword.
 * applySort or retry then clears testItems and calls loadTests, which posts the request through
 * PostRequestTask. The reply comes back through onResponse, which turns each JSON entry into a
 * CourseDetails row and rebuilds the adapter over the whole list. The scroll listener asks for the
 * next page, and a broadcast receiver that lives from onResume to onPause swaps in a no-network
 * layer when connectivity is lost.
 */
package com.symeVex.android.lspPrep.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.SearchTestAdapter;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.CourseDetails;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTests extends AppCompatActivity implements ResponseListener, SearchView.OnQueryTextListener, View.OnClickListener, SearchTestAdapter.SearchTestMarker {
    private static final String TAG = "ST";
    /**
     * Static, so other code can reach it without this instance; used here as the parent for
     * inflating the sort dialog and as the anchor for no-internet snackbars.
     */
    public static RelativeLayout searchTestPage;
    RecyclerView recyclerView;
    SearchTestAdapter testAdapter;
    PostRequestTask searchTask;
    ImageView noNetworkImage, networkImage;
    TextView tryAgainButton, networkTitle, networkMessage, noItemText, noSearchItem;
    /**
     * sortField and sortOrder are null until applySort first runs from onResume, and they are sent
     * with every page request. mainCatId is filled lazily from SharedPrefs in loadTests.
     */
    String userId, keyword, mainCatId, sortField, sortOrder;

    View loadMoreFooter, networkLayer;
    ProgressBar progressBar;
    Toolbar toolbar;
    LinearLayoutManager layoutManager;
    /**
     * currentPage is raised by the scroll listener before a page is requested, overwritten from
     * the server's current_page on success, and stepped back by one when a later page fails.
     * totalPages comes from the server and stops further paging once currentPage equals it.
     */
    int currentPage = 1, totalPages;
    ClassroomDatabase dbHelper;
    TextView titleName, searchPlaceholder;

    SearchView searchView;

    /**
     * Holds every page loaded so far for the current keyword and sort. It is cleared before each
     * page-1 load, and each response appends to it before the adapter is rebuilt.
     */
    ArrayList<CourseDetails> testItems = new ArrayList<CourseDetails>();

    int firstVisibleItem = 0;
    int totalItemCount = 0;
    int visibleItemCount = 0;
    /**
     * Gate for the scroll listener. It is set false when a next page is requested and true again
     * after any response or offline fallback, so one scroll burst triggers at most one request.
     */
    boolean canLoadMore = true;

    /**
     * Index of the active sort as understood by applySort: 0 rating, 1 attempts, 2 latest, 3 name.
     * Reapplied on every onResume, so returning to the screen reloads page 1 with the same sort.
     */
    int sortIndex = 0;

    private Menu menu;
    /**
     * Rebuilt each time the sort menu item is chosen. The option, layer and tick fields below
     * always point at the views of the most recent dialog, which onClick relies on.
     */
    AlertDialog sortDialog;

    TextView nameOption;
    TextView attemptsOption;
    TextView ratingOption;
    TextView latestOption;

    RelativeLayout nameLayer;
    RelativeLayout latestLayer;
    RelativeLayout rateLayer;
    RelativeLayout attemptLayer;

    ImageView nameTick;
    ImageView attemptTick;
    ImageView latestTick;
    ImageView rateTick;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,  TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tests);
        toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        setSupportActionBar(toolbar);
        dbHelper = CommonUtil.getDatabase(this);

        searchTestPage = (RelativeLayout) findViewById(R.id.search_test_page);
        recyclerView = (RecyclerView) findViewById(R.id.search_list);
        progressBar = (ProgressBar) findViewById(R.id.search_progress);
        noSearchItem = (TextView) findViewById(R.id.no_search_item);
        // Inflated with no parent and never attached here; onResponse only hides it.
        loadMoreFooter = getLayoutInflater().inflate(R.layout.load_more_footer, null);
        searchPlaceholder = (TextView) findViewById(R.id.search_item_placeholder);
        noItemText = (TextView) findViewById(R.id.no_item_text);

        // A null or empty keyword shows the placeholder. loadTests then returns without a request
        // until the user submits a query.
        keyword = getIntent().getStringExtra("key");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search");

        if (keyword == null || keyword.length() == 0) {
            titleName = (TextView) findViewById(R.id.titleName);
            searchPlaceholder.setVisibility(View.VISIBLE);
            titleName.setText("");
        } else {
            searchPlaceholder.setVisibility(View.GONE);
            titleName = (TextView) findViewById(R.id.titleName);
            titleName.setText("Search for : " + keyword);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        noNetworkImage = (ImageView) findViewById(R.id.no_network);
        networkLayer = findViewById(R.id.network_layer);
        networkImage = (ImageView) networkLayer.findViewById(R.id.image);
        tryAgainButton = (TextView) networkLayer.findViewById(R.id.try_again);
        CommonUtil.applyTypeface(this, tryAgainButton, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        networkTitle = (TextView) networkLayer.findViewById(R.id.title);
        networkMessage = (TextView) networkLayer.findViewById(R.id.message);
        tryAgainButton.setOnClickListener(this);

        // Created here but only attached to the RecyclerView in onResponse, after the first page
        // arrives.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,  TAG, "onCreateOptionsMenu");
        this.menu = menu;
        getMenuInflater().inflate(R.menu.search_test_menus, menu);

        // Sorting is offered only once there is a keyword to search for; onQueryTextSubmit updates
        // this visibility after a search.
        menu.findItem(R.id.action_sortby).setVisible(!TextUtils.isEmpty(keyword));

        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        EditText searchET = (EditText) searchView.findViewById(R.id.search_src_text);
        searchET.setTextColor(ContextCompat.getColor(this, R.color.white));
        searchET.setHintTextColor(Color.parseColor("#dddddd"));
        searchET.setHint("Search..");
        // The cursor drawable has no public setter, so it is set through reflection
        try {
            Field f;

            f = TextView.class.getDeclaredField("mCursorDrawableRes");

            f.setAccessible(true);
            f.set(searchET, R.drawable.search_cursor);
        } catch (Exception e) {
            // If the field lookup fails, the stack trace is printed and the search box keeps its
            // default cursor.
            e.printStackTrace();
        }


        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundResource(R.drawable.search_edittext);
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        // Expands the SearchView as soon as the menu is built, so the user can type at once.
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        ImageView searchGo = (ImageView) searchView.findViewById(R.id.search_button);
        searchGo.setImageResource(R.drawable.searchicon);
        ImageView close = (ImageView) searchView.findViewById(R.id.search_close_btn);
        close.setImageResource(R.drawable.search_close_icon);
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.searchicon);
        // A very large max width lets the expanded SearchView fill the toolbar rather than
        // stopping at its default width.
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView perform its normal collapse when closed.
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of the superclass call is ignored; this method's own switch decides the
        // return value.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_sortby:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                // searchTestPage is passed with attachToRoot false, so the inflated layout gets
                // its layout params but is added only through the dialog.
                View sortList = LayoutInflater.from(this).inflate(R.layout.search_test_sorting, searchTestPage, false);


                View titleLayer = sortList.findViewById(R.id.title);

                TextView dialogTitle = (TextView) titleLayer.findViewById(R.id.dialog_title_text);
                dialogTitle.setText("SORT BY");

                TextView crossIcon = (TextView) titleLayer.findViewById(R.id.cross_icon);
                CommonUtil.applyTypeface(this, crossIcon, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);

                nameLayer = (RelativeLayout) sortList.findViewById(R.id.name_layer);
                latestLayer = (RelativeLayout) sortList.findViewById(R.id.latest_layer);
                rateLayer = (RelativeLayout) sortList.findViewById(R.id.rate_layer);
                attemptLayer = (RelativeLayout) sortList.findViewById(R.id.attempt_layer);

                nameOption = (TextView) sortList.findViewById(R.id.name);
                attemptsOption = (TextView) sortList.findViewById(R.id.attempts);
                ratingOption = (TextView) sortList.findViewById(R.id.rating);
                latestOption = (TextView) sortList.findViewById(R.id.latest);

                nameTick = (ImageView) sortList.findViewById(R.id.name_tick);
                rateTick = (ImageView) sortList.findViewById(R.id.rate_tick);
                latestTick = (ImageView) sortList.findViewById(R.id.latest_tick);
                attemptTick = (ImageView) sortList.findViewById(R.id.attempt_tick);


                nameLayer.setOnClickListener(this);
                latestLayer.setOnClickListener(this);
                attemptLayer.setOnClickListener(this);
                rateLayer.setOnClickListener(this);
                crossIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortDialog.dismiss();
                    }
                });


                // sortField has been set by applySort, which onResume calls, so it is non-null
                // here. Any unknown value highlights rating, matching applySort's fallback.
                switch (sortField) {
                    case "attempts": {
                        attemptsOption.setTypeface(Typeface.DEFAULT_BOLD);
                        attemptTick.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "rating": {
                        ratingOption.setTypeface(Typeface.DEFAULT_BOLD);
                        rateTick.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "name": {
                        nameOption.setTypeface(Typeface.DEFAULT_BOLD);
                        nameTick.setVisibility(View.VISIBLE);
                        break;
                    }
                    case "latest": {
                        latestOption.setTypeface(Typeface.DEFAULT_BOLD);
                        latestTick.setVisibility(View.VISIBLE);
                        break;
                    }
                    default: {
                        ratingOption.setTypeface(Typeface.DEFAULT_BOLD);
                        rateTick.setVisibility(View.VISIBLE);
                    }

                }


                dialogBuilder.setView(sortList);
                sortDialog = dialogBuilder.create();
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,  "searchTest ", "here ");

                try {
                    // The dialog is not shown while the adapter reports a download in progress,
                    // because a new sort would clear and reload the list. Any exception from show
                    // is swallowed.
                    if (!SearchTestAdapter.isDownloading) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,  "searchTest ", "here if ");
                        sortDialog.show();
                    } else {
                        CommonUtil.showToast(this, "Please wait....");
                    }
                } catch (Exception e) {
                }

                // Returns before the shared overridePendingTransition call, so opening the sort
                // dialog plays no exit animation.
                return false;
            case R.id.action_home:
                // During a download, the activity is finished before the partial zip is deleted,
                // then the dashboard is started. NEW_TASK with CLEAR_TOP brings an existing
                // dashboard to the top and removes the activities above it.
                if (testAdapter != null && SearchTestAdapter.isDownloading) {
                    super.onBackPressed();
                    testAdapter.deleteZipFile();
                }
                Intent intent = new Intent(this, B2bDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return false;
        }
        // Reached by action_home and the up button, giving both the slide-to-bottom exit
        // animation.
        overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The receiver may not be registered, for example if onResume threw. The exception is
            // caught so onPause still finishes.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action string is NetworkStatus.networkUnavailableMessage, which is also shown as the
        // message text in the no-network layer.
        registerReceiver(networkReceiver, new IntentFilter(NetworkStatus.networkUnavailableMessage));
        applySort(sortIndex);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        keyword = query;
        // A blank or whitespace-only query only raises an alert and sends no request. The keyword
        // field has already been assigned at this point.
        if (keyword.trim().length() == 0) {
            CommonUtil.showSimpleAlert(this, "", getString(R.string.write_keyword));
        } else {
            // The query text is cleared and the view collapsed; the submitted keyword is carried
            // on in the title and in the request.
            searchView.setQuery("", false);
            searchView.setIconified(true);

            if (menu != null)
                menu.findItem(R.id.action_sortby).setVisible(!TextUtils.isEmpty(keyword));
            searchPlaceholder.setVisibility(View.GONE);
            titleName.setText("Search for : " + keyword.trim());

            // Clears earlier results so the new keyword starts from page 1 with the current sort.
            testItems.clear();
            loadTests(1, sortField, sortOrder, keyword.trim());
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }

    private FormBody.Builder requestParams;

    /**
     * Builds a form-encoded POST from the user id, filter, list_order, keyword, cid, page number
     * and ischallenge. It then chooses one of three paths: send the request, show a snackbar if
     * results are already on screen, or show the full-screen no-network layer. The guard checks
     * the keyword field, not the keyword parameter.
     */
    public void loadTests(int pg, String filter, String order, String keyword) {
        if (TextUtils.isEmpty(this.keyword))
            return;
        userId = SharedPrefs.getString(this, "user_id");
        requestParams = new FormBody.Builder();
        if (userId != "" || userId != null || userId.length() > 0)
            requestParams.add("user_id", userId);

        requestParams.add("filter", filter);
        requestParams.add("list_order", order);
        requestParams.add("keyword", keyword);

        if (mainCatId == "" || mainCatId == null) {
            mainCatId = SharedPrefs.getString(this, "main_cat_id");
        }

        requestParams.add("cid", mainCatId);
        requestParams.add("pg", "" + pg);

        Intent intent = getIntent();
        // ischallenge is true only when the launching intent carries a true "ischallenge" extra,
        // and it is sent as the string "true" or "false".
        boolean isChalenge = intent != null && intent.getExtras()!=null && intent.getExtras().containsKey("ischallenge") && intent.getExtras().getBoolean("ischallenge");
        requestParams.add("ischallenge", isChalenge+"");

        try {
            if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                searchTask = new PostRequestTask(this, CommonUtil.getDomain1Url(SearchTests.this) + "/app/exam_prep_app_upgraded/exam_prep.php/search_test", requestParams, CommonUtil.RequestType.SEARCH_TEST, this);
                searchTask.execute();
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                titleName.setVisibility(View.GONE);

                // This checks the currentPage field, not pg. On a first-page load the list is
                // hidden under the loading overlay; on later pages it stays visible.
                if (currentPage == 1) {
                    recyclerView.setVisibility(View.GONE);
                } else
                    recyclerView.setVisibility(View.VISIBLE);

                CommonUtil.showLoadingOverlay(this, null, false);
            } else if (testItems.size() > 0) {
                if (pg > 1)
                    currentPage = pg - 1;
                canLoadMore = true;
                CommonUtil.showNoInternetSnackbarNoRetry(searchTestPage);
            } else {
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                networkTitle.setText("No internet connection!");
                networkMessage.setText(NetworkStatus.networkUnavailableMessage);
                tryAgainButton.setText("Try Again");
                recyclerView.setVisibility(View.GONE);
                titleName.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean failed) {
        // The reply can arrive after the activity has begun finishing; it is ignored then so no
        // views are touched.
        if (isFinishing()) {
            return;
        }
        int i;
        JSONArray array;
        CourseDetails details;
        // pg keeps the page number in effect before this reply is parsed, so the error paths can
        // roll currentPage back to pg - 1.
        int pg = currentPage;
        CommonUtil.hideLoadingDialog();

        // An empty body is treated as a request failure and shows the "something went wrong" layer
        // with a Retry button, which calls retry.
        if (response.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            titleName.setVisibility(View.GONE);
            noItemText.setVisibility(View.GONE);
            networkLayer.setVisibility(View.VISIBLE);
            networkImage.setImageResource(R.drawable.something_wrong);
            tryAgainButton.setText("Retry");
            networkMessage.setText("Please try again.");
            networkTitle.setText("Something went wrong.");
            return;
        } else {
            switch (requestType) {
                case SEARCH_TEST:
                    titleName.setVisibility(View.VISIBLE);
                    loadMoreFooter.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject jb = new JSONObject(response);
                        // success 0 means no results. The server's message is rendered as HTML,
                        // using FROM_HTML_MODE_LEGACY on Android N and later and the one-argument
                        // form before that.
                        if (jb.getInt("success") == 0) {

                            recyclerView.setVisibility(View.GONE);
                            titleName.setVisibility(View.GONE);
                            noItemText.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                noItemText.setText(""+ Html.fromHtml(jb.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            }else {
                                noItemText.setText(""+ Html.fromHtml(jb.getString("message")));
                            }

                            return;
                        }
                        // Both page values arrive as strings and are parsed with Integer.parseInt.
                        // A non-numeric value throws NumberFormatException and is handled by the
                        // general Exception branch, not the JSONException one.
                        currentPage = Integer.parseInt(jb.getString("current_page"));
                        totalPages = Integer.parseInt(jb.getString("totalPages"));

                            array = jb.getJSONArray("test_list");
                            recyclerView.setVisibility(View.VISIBLE);
                            for (i = 0; i < array.length(); i++) {
                                details = new CourseDetails();
                                JSONObject object = array.getJSONObject(i);
                                details.setRating(object.getString("rating"));
                                details.setTestName(object.getString("testName"));
                                details.setTestId(object.getString("testId"));
                                details.setCommentCount(object.getString("comments"));
                                details.setQuestionsText(object.getString("totalQues") + " ques");
                                // totalTime is in seconds and is turned into milliseconds for
                                // formatDuration; for example "90" becomes 90000.
                                details.setTimeText(CommonUtil.formatDuration(Long.parseLong(object.getString("totalTime")) * 1000));
                                details.setTotalAttempts(object.getString("totalAttempts"));
                                details.setIsAttempt(object.getInt("is_attempt"));
                                details.setTestTakenId(object.getString("ttaken"));
                                details.setHandle(object.getInt("handle"));
                                details.setAnalysisLink(object.has("analysis_link") ? object.getString("analysis_link") : "");
                                // analysis_link and is_header are optional, defaulting to an empty
                                // string and 0. The other keys read without a has() check are
                                // required, and a missing one throws JSONException.
                                details.setIsHeader(object.has("is_header") ? object.getInt("is_header") : 0);
                                details.setLockType(object.getString("lock_type"));
                                details.setDate(object.getString("date"));
                                details.setPlayAsChallenge(object.getInt("play_as_challange"));
                                details.setSectionCount(object.getInt("section_cnt"));

                                if (object.has("challenge_id"))
                                    details.setChallengeId(object.getString("challenge_id"));

                                details.setStatus("Take Test");


                                // An attempted test always shows its action. Otherwise the action
                                // is shown only if a saved row exists in test_json for this test
                                // id and user id. Both values are quoted through
                                // DatabaseUtils.sqlEscapeString before being put into the where
                                // clause.
                                if (object.getInt("is_attempt") == 1) {
                                    details.setActionShown(true);
                                    details.setDownloading(false);
                                } else {
                                    details.setActionShown(false);
                                    if (dbHelper.countRows("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(object.getString("testId")) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefs.getString(this, "user_id")))) > 0) {
                                        details.setActionShown(true);
                                    } else {
                                        details.setDownloading(false);
                                    }

                                }

                                testItems.add(details);
                            }
                            // The adapter is rebuilt over the whole accumulated list on every
                            // page, not just the new items.
                            testAdapter = new SearchTestAdapter(this, testItems);
                            recyclerView.setAdapter(testAdapter);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.addOnScrollListener(scrollListener);
                            recyclerView.setVisibility(View.VISIBLE);
                            canLoadMore = true;
                            // Scrolls to the first item of the page just loaded, assuming 20 items
                            // per page: current_page 3 gives position 40, and page 1 gives 0.
                            recyclerView.scrollToPosition((currentPage * 20) - 20);
                            noSearchItem.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.sendCrashReport(this, requestType, requestParams, response, e);
                        // A parse failure on a later page undoes that page's increment so
                        // scrolling can request it again; on page 1, currentPage is left as it
                        // was.
                        if (pg > 1)
                            currentPage = pg - 1;
                        canLoadMore = true;
                        recyclerView.setVisibility(View.GONE);
                        titleName.setVisibility(View.GONE);
                        noItemText.setVisibility(View.VISIBLE);
                        noItemText.setText("Something went wrong. Please try later");
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pg > 1)
                            currentPage = pg - 1;
                        canLoadMore = true;
                        recyclerView.setVisibility(View.GONE);
                        titleName.setVisibility(View.GONE);
                        noItemText.setVisibility(View.VISIBLE);
                        noItemText.setText("Something went wrong. Please try later");
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An expanded search box is cleared and collapsed first, and the activity is then still
        // closed through super.onBackPressed.
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }
        // If a download is in progress, the activity is finished and then the adapter's zip file
        // is deleted.
        if (testAdapter != null && SearchTestAdapter.isDownloading) {
            super.onBackPressed();
            testAdapter.deleteZipFile();

        }else{
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
    }

    @Override
    public void onClick(View v) {
        // Each sort row bolds its own label, shows only its own tick, resets the other three
        // labels to normal Calibri, dismisses the dialog and calls applySort with the matching
        // index. The try_again id belongs to the network layer and reloads page 1.
        switch (v.getId()) {
            case R.id.name_layer:
                nameOption.setTypeface(Typeface.DEFAULT_BOLD);
                nameTick.setVisibility(View.VISIBLE);
                rateTick.setVisibility(View.GONE);
                latestTick.setVisibility(View.GONE);
                attemptTick.setVisibility(View.GONE);

                CommonUtil.applyTypeface(this, ratingOption, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
                CommonUtil.applyTypeface(this, latestOption, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
                CommonUtil.applyTypeface(this, attemptsOption, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

                sortDialog.dismiss();
                applySort(3);
                break;
            case R.id.latest_layer:
                latestOption.setTypeface(Typeface.DEFAULT_BOLD);
                latestTick.setVisibility(View.VISIBLE);
                nameTick.setVisibility(View.GONE);
                rateTick.setVisibility(View.GONE);
                attemptTick.setVisibility(View.GONE);

                CommonUtil.applyTypeface(this, nameOption, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
                CommonUtil.applyTypeface(this, ratingOption, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
                CommonUtil.applyTypeface(this, attemptsOption, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
                sortDialog.dismiss();

                applySort(2);
                break;
            case R.id.attempt_layer:
                attemptsOption.setTypeface(Typeface.DEFAULT_BOLD);
                attemptTick.setVisibility(View.VISIBLE);
                nameTick.setVisibility(View.GONE);
                latestTick.setVisibility(View.GONE);
                rateTick.setVisibility(View.GONE);

                CommonUtil.applyTypeface(this, nameOption, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
                CommonUtil.applyTypeface(this, latestOption, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
                CommonUtil.applyTypeface(this, ratingOption, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

                sortDialog.dismiss();
                applySort(1);
                break;
            case R.id.rate_layer:
                ratingOption.setTypeface(Typeface.DEFAULT_BOLD);
                rateTick.setVisibility(View.VISIBLE);
                nameTick.setVisibility(View.GONE);
                latestTick.setVisibility(View.GONE);
                attemptTick.setVisibility(View.GONE);

                CommonUtil.applyTypeface(this, nameOption, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
                CommonUtil.applyTypeface(this, latestOption, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
                CommonUtil.applyTypeface(this, attemptsOption, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

                sortDialog.dismiss();
                applySort(0);
                break;
            case R.id.try_again:
                retry();
        }

    }

    /**
     * Maps the index to the field and order sent to the server: 1 attempts desc, 2 latest desc, 3
     * name asc, and 0 or any other value rating desc. It clears the list and cancels any search
     * still running, so a late reply for the old sort is not added to the new list, and then loads
     * page 1.
     */
    public void applySort(int index) {
        testItems.clear();
        switch (index) {
            case 1:
                sortIndex = 1;
                sortField = "attempts";
                sortOrder = "desc";
                break;
            case 2:
                sortIndex = 2;
                sortField = "latest";
                sortOrder = "desc";
                break;
            case 3:
                sortIndex = 3;
                sortField = "name";
                sortOrder = "asc";
                break;
            case 0:
                sortIndex = 0;
                sortField = "rating";
                sortOrder = "desc";
                break;
            default:
                sortIndex = 0;
                sortField = "rating";
                sortOrder = "desc";
        }
        if (searchTask != null)
            searchTask.cancel(true);
        loadTests(1, sortField, sortOrder, keyword);
    }

    public void retry() {
        // Used by the Try Again and Retry buttons; it reloads page 1 with the current keyword and
        // sort and leaves sortIndex as it is.
        testItems.clear();
        loadTests(1, sortField, sortOrder, keyword);
    }

    // Loads the next page once the end of the list is reached
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls are checked. The end is treated as reached when the layout's
            // child count plus the first visible position is at least the item count; for example
            // 6 children at position 14 with 20 items gives 20, which is not below 20.
            if (dy > 0) {

                firstVisibleItem = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.findFirstVisibleItemPosition();
                if (canLoadMore)
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        canLoadMore = false;
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,  "...", "Last Item Wow !");
                        // No request is made once the last page has been loaded. canLoadMore is
                        // still left false here, and only a response or an offline fallback sets
                        // it true again.
                        if (currentPage != totalPages) {
                            currentPage = currentPage + 1;
                            loadTests(currentPage, sortField, sortOrder, keyword);
                        }

                    }

            }
        }
    };

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(NetworkStatus.networkUnavailableMessage)) {
                // With results already listed and no download running, only a snackbar is shown
                // and the list stays usable.
                if (testAdapter != null && SearchTestAdapter.testList.size() > 0) {
                    if (!SearchTestAdapter.isDownloading) {
                        CommonUtil.hideLoadingDialog();
                        CommonUtil.showNoInternetSnackbarNoRetry(searchTestPage);
                        return;
                    }
                }
                CommonUtil.hideLoadingDialog();
                recyclerView.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                networkImage.setImageResource(R.drawable.nonetwork_img);
                networkTitle.setText("No internet connection!");
                networkMessage.setText(NetworkStatus.networkUnavailableMessage);
                tryAgainButton.setText("Try Again");
                // A download cut off by the lost connection has its zip file deleted and the
                // shared isDownloading flag cleared, so the sort dialog and back button behave
                // normally again.
                if (testAdapter != null && SearchTestAdapter.isDownloading) {
                    testAdapter.deleteZipFile();
                    SearchTestAdapter.isDownloading = false;
                }
            }
        }
    };
}
