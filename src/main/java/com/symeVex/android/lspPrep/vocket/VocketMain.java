/*
 * Shows a searchable, alphabetically sectioned word list with a side letter index for jumping
 * between sections. Words come from a local cache when present, otherwise from a POST request
 * whose reply is cached on success; onResponse turns the JSON into originalRows, then
 * buildSectionRows derives displayRows (headers plus words), shareableRows (words only) and the
 * section tables. buildSideIndex draws one label per section, or fewer, and touches or drags on it
 * go through updateSideIndexSelection to scroll the list. The search watcher swaps the adapter
 * between filtered rows and the rebuilt sectioned rows, and tapping a word opens VocketDetailPager
 * at that word's index in shareableRows.
 */
package com.symeVex.android.lspPrep.vocket;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class VocketMain extends AppCompatActivity implements ResponseListener, View.OnClickListener, VocketRowAdapter.OnItemClickListener {

    ListView listView;
    LinearLayout sideIndexLayout;
    TextView selectedIndexText, noItemText;
    ImageView noNetworkImage;
    /**
     * True until the scroll listener first updates the floating letter; that first update keeps
     * the letter hidden.
     */
    private boolean selectedIndexFirstShow;
    /**
     * Label of the section last picked on the side index; onTouchEvent shows it in the floating
     * letter while the search box is empty, and a non-empty search clears it.
     */
    private String selectedLabel;
    private RelativeLayout searchLayout;
    private LinearLayout contentLayout;
    private EditText searchView;
    private ImageView clearButton;
    private TextWatcher searchWatcher;
    private ClassroomDatabase cache;
    /**
     * isFetching is true only while a network request is running, so onResponse writes to the cache
     * only for replies that came from the network. isScrolling gates the scroll listener's letter
     * and highlight updates; it is set by side index touches and drags and cleared by scroll state
     * changes and activity touches.
     */
    private boolean isFetching, isScrolling;

    private FormBody.Builder request;
    private AlertDialog infoDialog;

    /**
     * Every word from the last reply, first letter capitalised, in the order sortJsonArray
     * returned; both search and section building read from it.
     */
    private List<VocketItem> originalRows;
    List<VocketItem> searchResults;
    /**
     * displayRows holds header and word rows in list order and backs the adapter in sectioned
     * mode. shareableRows holds the same word objects without headers and is what the detail pager
     * gets.
     */
    private List<VocketItem> displayRows, shareableRows;

    /**
     * Each entry is {upper-case label, first row, last row} for one section, in display order; its
     * index is the section number stored as each row's position.
     */
    private List<Object[]> sectionList = new ArrayList<>();
    /**
     * Maps a section label to the displayRows index of its header row, so a side index pick can
     * scroll straight to the header.
     */
    private HashMap<String, Integer> sectionPositions = new HashMap<>();
    /**
     * Static, so the last touch point on the side index is shared by every instance of this
     * activity; the gesture listener moves it by each drag distance.
     */
    private static float touchY, touchX;
    /**
     * sectionCount is the number of sections when the side index was last built, and the
     * touch-to-section formula divides the height by it.
     */
    private int sectionCount, selectedSectionIndex, sideIndexHeight;
    /**
     * Step between the sections the side index draws: its label i stands for section i * delta.
     */
    private double delta;
    private VocketRowAdapter adapter;
    private GestureDetector gestureDetector;

    /**
     * Only initialises state and builds the search watcher; the watcher is attached to the search
     * box later, in setupViews.
     */
    public VocketMain() {
        searchResults = new ArrayList<>();
        displayRows = new ArrayList<>();
        shareableRows = new ArrayList<>();
        selectedLabel = "";
        isFetching = false;
        selectedIndexFirstShow = true;
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Leading and trailing spaces are ignored, so a box holding only spaces counts as
                // empty and brings back the sectioned list.
                String searchStr = s.toString().trim();
                updateClearButton(searchStr);
                // Filtering runs for every change, including an empty query; there every title
                // contains the empty string, so it only resets the no-item message.
                List<VocketItem> searchedRows = filterRows(originalRows, searchStr);
                isScrolling=false;
                // A non-empty query shows a flat filtered list with no headers, and selectedLabel
                // is cleared so touches stop showing the old section letter.
                if (adapter != null && searchStr.length() > 0) {
                    selectedLabel = "";
                    adapter.updateItems(searchedRows);
                    isScrolling=false;
                    searchResults = searchedRows;
                } else {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "inside watcher");
                    // With an empty query the sections are rebuilt from originalRows and the
                    // adapter gets displayRows again; before the first load the adapter is null
                    // and nothing changes.
                    if (adapter != null) {
                        buildSectionRows();
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "inside watcher rows=" + displayRows.size());
                        adapter.replaceItems(displayRows);
                    }
                }
            }
        };
    }

    /**
     * Looks up every view the other methods use, so it has to run after setContentView and before
     * loadWordList.
     */
    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        // Tints the back arrow white with SRC_ATOP so it shows on the toolbar.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitle("eVocket");
        setTitle("eVocket");
        searchLayout = findViewById(R.id.searchLay);
        searchView = findViewById(R.id.search_view);
        clearButton = findViewById(R.id.clear_all);
        contentLayout = findViewById(R.id.contentLay);
        listView = findViewById(android.R.id.list);
        sideIndexLayout = findViewById(R.id.sideIndex);
        selectedIndexText = findViewById(R.id.selectedIndex);
        noItemText = findViewById(R.id.no_item_text);
        noNetworkImage = findViewById(R.id.no_network);
        clearButton.setOnClickListener(this);
        noNetworkImage.setOnClickListener(this);
        // The watcher is attached only here, so programmatic setText calls elsewhere (clear
        // button, after a row tap) also run it and rebuild the list.
        searchView.addTextChangedListener(searchWatcher);
        gestureDetector = new GestureDetector(this, new SideIndexGestureListener());
        CommonUtil.applyTypeface(this, selectedIndexText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(this, noItemText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(this, searchView, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI, 0);
    }

    /**
     * Installed only after the adapter and side index exist, since the callbacks read displayRows
     * and the side index children.
     */
    private void setupScrollListener() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "sideIndex.isShown()=" + sideIndexLayout.isShown() + " v=" + sideIndexLayout.getVisibility());
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "sideIndex.isShown()=" + sideIndexLayout.isShown());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll tracking only applies in sectioned mode; during a search the side index
                // is hidden and displayRows does not match the adapter.
                if (sideIndexLayout.getVisibility()==View.VISIBLE) {
                    if (firstVisibleItem >= 0 && firstVisibleItem < displayRows.size()) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onScroll", "firstVisibleItem=" + firstVisibleItem + " alphabet=" + displayRows.get(firstVisibleItem).getTitle() + " isScrolling=" + isScrolling + " AlphabetId=" + displayRows.get(firstVisibleItem).getPosition());
                        // The first onScroll after a reset only sets isScrolling, so the letter
                        // and highlight change from the next callback on.
                        if (isScrolling) {

                            // The floating letter is the first character of the top visible row;
                            // for a header row this is the section label itself.
                            String selHeader = displayRows.get(firstVisibleItem).getTitle().substring(0, 1);
                            selectedIndexText.setText(selHeader);
                            selectedIndexText.setVisibility(selectedIndexFirstShow ? View.GONE : View.VISIBLE);
                            selectedIndexFirstShow = false;

                            for (int i = 0; i < sideIndexLayout.getChildCount(); i++) {
                                if (selectedSectionIndex >= 0 && selectedSectionIndex < sectionList.size()) {
                                    ((TextView) sideIndexLayout.getChildAt(i)).setTextColor(Color.parseColor("#545454"));
                                }
                            }
                            ((TextView) sideIndexLayout.getChildAt(displayRows.get(firstVisibleItem).getPosition() / (int) delta)).setTextColor(ContextCompat.getColor(VocketMain.this, R.color.header_color));
                        }
                        // Any in-range scroll callback arms the next one to update the letter and
                        // highlight.
                        isScrolling = true;
                    } else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onScroll", "IndexOutOfBounds firstVisibleItem=" + firstVisibleItem + " rows.size()=" + displayRows.size() + " isScrolling=" + isScrolling);
                    }
                }

            }

            // Any change of scroll state, including the list coming to rest, hides the floating
            // letter and resets isScrolling.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onScrollStateChanged", "scrollState=" + scrollState);
                if (sideIndexLayout.getVisibility()==View.VISIBLE) {
                    selectedIndexText.setVisibility(View.GONE);
                    isScrolling = false;
                }
            }
        });
        // The floating letter starts hidden even if an earlier state left it visible.
        selectedIndexText.setVisibility(View.GONE);
    }

    /**
     * Groups the words by first letter (digits under "#"), inserting a header row per group
     * and recording each group's label with its start and end row.
     */
    private void buildSectionRows() {
        // Every derived list and table is cleared first, so calling this again after a search or
        // reload rebuilds from originalRows. Example: "Ant", "Apple", "Bee" give header A at 0,
        // words at 1 and 2, header B at 3, "Bee" at 4, sectionList {A,0,2} and {B,3,4}, and
        // sectionPositions A→0 and B→3.
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "MA", "originalList=" + originalRows);
        searchResults.clear();
        displayRows.clear();
        sectionPositions.clear();
        sectionList.clear();
        shareableRows.clear();
        String previous = null;
        int pos = 0;
        // Only the first character is tested, so "7 wonders" lands in section "#" while any other
        // non-letter start keeps its own character as label.
        Pattern pattern = Pattern.compile("[0-9]");
        String current;
        for (VocketItem row : originalRows) {
            current = row.getTitle().substring(0, 1);
            if (pattern.matcher(current).matches()) {
                current = "#";
            }
            // A change of label closes the previous section: its last row is the last row added so
            // far, and the next section starts right after it.
            if (previous != null && !current.equals(previous)) {
                int end = displayRows.size() - 1; //previous section's data end
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "setResult0 rows=" + displayRows.size());
                sectionList.add(new Object[]{previous.toUpperCase(Locale.UK), pos, end});
                pos = end + 1;
            }
            if (!current.equals(previous)) {
                // A header's position is the index its section will get in sectionList, since that
                // section is added only when the next label starts or the loop ends; group id 0
                // marks it as having no word.
                VocketItem sectionRow = createRow(sectionList.size(), 0, current, true);
                displayRows.add(sectionRow);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "setResult1 rows=" + displayRows.size());
                // Keyed by the raw first character; onResponse capitalises that character, so the
                // key matches the upper-cased label used for lookups in updateSideIndexSelection.
                sectionPositions.put(current, pos);
            }
            // A new row is created rather than reusing the original, so it carries the section
            // index as position while keeping the word's id and title.
            VocketItem dataRow = createRow(sectionList.size(), row.getGroupId(), row.getTitle(), false);
            displayRows.add(dataRow);
            shareableRows.add(dataRow);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "setResult2 rows=" + displayRows.size());
            previous = current;
        }
        // The loop never closes the last section, so it is added here; an empty originalRows
        // leaves previous null and sectionList empty.
        if (previous != null) {
            Object[] section = new Object[]{previous.toUpperCase(Locale.UK), pos, (displayRows.size() - 1)};
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "setResult3 rows=" + displayRows.size());
            sectionList.add(section);
        }
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "setResult4 rows=" + displayRows.size());
    }

    /**
     * Inflated with a null parent because the dialog supplies the window the view is placed in.
     */
    @SuppressLint("InflateParams")
    private void showInfoDialog() {
        // Closes any open copy first so repeated taps never stack dialogs.
        dismissInfoDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back and outside taps do not close it; only the close text calls dismissInfoDialog.
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(VocketMain.this);
        View dialogView = inflater.inflate(R.layout.vocket_info_dialog, null);
        Button icon = dialogView.findViewById(R.id.btn);
        icon.setText(getString(R.string.e_vocket_icon));
        icon.setTextColor(ContextCompat.getColor(this, R.color.blue));
        TextView titleText = dialogView.findViewById(R.id.title);
        TextView descText = dialogView.findViewById(R.id.desc);

        TextView closeText = dialogView.findViewById(R.id.close);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInfoDialog();
            }
        });
        CommonUtil.applyTypeface(this, icon, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.ICON_FONT1, 0);
        CommonUtil.applyTypeface(this, titleText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(this, descText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyTypeface(this, closeText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

        builder.setView(dialogView);
        infoDialog = builder.create();
        infoDialog.show();
    }

    /**
     * Builds a plain VocketItem with the given section position, group id, title and header flag.
     */
    private VocketItem createRow(int pos, int id, String title, boolean isHeader) {
        VocketItem row = new VocketItem();
        row.setPosition(pos);
        row.setGroupId(id);
        row.setTitle(title);
        row.setHeader(isHeader);
        return row;
    }

    /**
     * Case-insensitive substring match over originalRows, keeping their order; for example "PP"
     * matches "Apple" and "Happy".
     */
    private List<VocketItem> filterRows(List<VocketItem> originalList, String searchStr) {
        searchStr = searchStr.toLowerCase();
        List<VocketItem> list = new ArrayList<>();
        for (VocketItem data : originalList) {
            if (data.getTitle().toLowerCase().contains(searchStr)) {
                list.add(data);
            }
        }
        // Also sets the no-item message: state 3 hides it when there are matches, state 4 shows it
        // when there are none.
        showState(list.size() > 0 ? 3 : 4, "No item found");
        return list;
    }

    /**
     * The clear button and side index are shown in turn: typing shows the clear button and hides
     * the side index, since the filtered list has no sections.
     */
    private void updateClearButton(String str) {
        if (str != null && str.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
            sideIndexLayout.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.GONE);
            sideIndexLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order of sources: cached reply, then network, then the no-network screen, whose image calls
     * this again when tapped.
     */
    private void loadWordList() {
        String data = cache.getCacheData("getvocketlist");
        if (!TextUtils.isEmpty(data)) {
            isFetching = false;
            // A cache hit goes through the same onResponse path as a network reply, with isFetching
            // false so the reply is not written back.
            onResponse(data, CommonUtil.RequestType.VOCKET_WORD_LIST, true);
        } else if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            request = new FormBody.Builder();
            request.add("user_id", SharedPrefs.getString(this, "user_id"));
            // The reply arrives through this activity's onResponse, which hides the loading dialog
            // shown just below.
            PostRequestTask postWebServiceTask = new PostRequestTask(this, CommonUtil.getDomain2Url(this) + "/api/api_init.php?api=vocket&action=getvocketlist", request, CommonUtil.RequestType.VOCKET_WORD_LIST, this);
            CommonUtil.showLoadingDialogNoOutsideCancel(this, "Please wait...", postWebServiceTask, false);
            // Set before the request starts so onResponse knows this reply must be cached.
            isFetching = true;

            postWebServiceTask.execute();
        } else {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "executeQuery no internet");
            // State 1 hides the search and list and shows the tappable no-network image.
            showState(1, "");
        }
    }

    /**
     * Any exception from dismiss is swallowed, and the reference is cleared either way so the next
     * showInfoDialog builds a fresh dialog.
     */
    private void dismissInfoDialog() {
        try {
            if (infoDialog != null && infoDialog.isShowing()) {
                infoDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            infoDialog = null;
        }
    }

    /**
     * 0: error message only, 1: no network, 2: content shown,
     * 3: search has results, 4: search has no results.
     */
    public void showState(int state, String noItemText1) {
        // The floating section letter is hidden on every state change, whatever the state.
        selectedIndexText.setVisibility(View.GONE);
        switch (state) {
            case 0:
                noItemText.setText(noItemText1);
                searchLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                break;
            case 1:
                searchLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                searchLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                break;
            // States 3 and 4 change only the message and leave the search box and list visible, so
            // search results and an empty-result note can sit together.
            case 3:
                noItemText.setText(noItemText1);
                noItemText.setVisibility(View.GONE);
                break;
            case 4:
                noItemText.setText(noItemText1);
                noItemText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The row given by the adapter is matched to shareableRows by group id; the last match wins,
     * and with no match the pager opens at 0.
     */
    @Override
    public void onItemClick(View view, int position, VocketItem rowItem) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "rowClick position=" + position + " id=" + rowItem.getGroupId() + " word=" + rowItem.getTitle() + " Rows=" + displayRows.size() + " shareableRows=" + shareableRows.size());
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "rowClick orgListid=" + displayRows.get(position).getGroupId() + " word=" + displayRows.get(position).getTitle());
        Pair.create(view, "alphabet");
        Pair.create(view, "word");

        int pos = 0;
        for (int i = 0; i < shareableRows.size(); i++) {
            if (shareableRows.get(i).getGroupId() == rowItem.getGroupId()) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "rowClick id=" + rowItem.getGroupId() + " pos=" + i);
                pos = i;
            }
        }
        // The full word list is handed over as parcelables, so the pager can page through every
        // word starting at the tapped one.
        startActivity(new Intent(this, VocketDetailPager.class).putExtra("position", pos).putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) shareableRows));
        // Clearing the search runs the watcher, which rebuilds the sectioned list for when the
        // user comes back.
        searchView.setText("");
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }

    /**
     * The first parameter holds the response body, from the network or the cache. Any parse
     * failure, including a missing field, lands in the catch and shows the generic error state.
     */
    @Override
    public void onResponse(String method, CommonUtil.RequestType requestType, boolean callFromBackground) {
        try {
            CommonUtil.hideLoadingDialog();
            // An empty body is shown as a generic error without parsing.
            if (method.isEmpty()) {
                showState(0, "Something went wrong. Please try later");
            } else {
                JSONObject mainResponse = new JSONObject(method);
                if (mainResponse.getInt("success") == 1) {
                    // Only network replies are written, under the same key loadWordList reads, so
                    // later opens load from the cache.
                    if (isFetching) {
                        cache.setCacheData(1, "getvocketlist", method);
                        isFetching = false;
                    }
                    // The word array is sorted by its "word" field before rows are built, and the
                    // sections assume words with the same first letter sit next to each other.
                    JSONArray arrL = CommonUtil.sortJsonArray(mainResponse.getJSONArray("word_list"), "word");
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "arrL=" + arrL.length());
                    showState(2, "");
                    originalRows = new ArrayList<>();
                    for (int i = 0; i < arrL.length(); i++) {
                        JSONObject data = arrL.getJSONObject(i);
                        String word = data.getString("word");
                        // Only the first letter is upper-cased, for example "apple" becomes
                        // "Apple"; section labels and lookups rely on this, and an empty word
                        // throws and ends in the error state.
                        word = word.substring(0, 1).toUpperCase() + word.substring(1);
                        // Position 0 is a placeholder; buildSectionRows creates new rows with real
                        // section positions.
                        originalRows.add(createRow(0, data.getInt("id"), word, false));
                    }
                    // Must come before the adapter and side index, which read displayRows and
                    // sectionList.
                    buildSectionRows();
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "getWebResponse rows=" + displayRows.size());
                    adapter = new VocketRowAdapter(this, displayRows, this);
                    listView.setAdapter(adapter);
                    buildSideIndex();
                    setupScrollListener();
                } else {
                    showState(0, CommonUtil.getMessageFromJson(method));
                }
            }
        } catch (Exception e) {
            // Reached on JSON errors and on any exception from building the list, after the
            // loading dialog was hidden at the top.
            showState(0, "Something went wrong. Please try later");
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * The clear button empties the search, which the watcher turns back into the sectioned list;
     * the no-network image retries loading.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_all:
                searchView.setText("");
                break;
            case R.id.no_network:
                loadWordList();
                break;
        }
    }

    /**
     * The database handle is fetched before loadWordList, which reads the cache at once, and views
     * are set up before anything can call showState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cache = CommonUtil.getDatabase(this);
        setContentView(R.layout.vocket_main);
        setupViews();
        loadWordList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.evocket_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The info item hides the keyboard before opening its dialog; the home arrow reuses
     * onBackPressed so both exits play the same slide animation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.evocket_info:
                CommonUtil.hideKeyboard(this);
                showInfoDialog();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gets touches no child view consumed, including those the side index listener passes on by
     * returning false. Any such touch resets isScrolling before the gesture detector may set it
     * again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        isScrolling=false;
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"VM","onTouchEvent "+me.getAction());
        // Lifting the finger hides the floating letter; pressing or moving shows the last selected
        // section, but only when the search box is empty.
        if (me.getAction()== MotionEvent.ACTION_UP) {
            selectedIndexText.setVisibility(View.GONE);
        }
        else if((me.getAction()==MotionEvent.ACTION_DOWN || me.getAction()==MotionEvent.ACTION_MOVE) && !TextUtils.isEmpty(selectedLabel) && TextUtils.isEmpty(searchView.getText().toString().trim())){
            selectedIndexText.setText(selectedLabel);
            selectedIndexText.setVisibility(View.VISIBLE);
        }
        // Returns true only when the gesture detector consumed the event, for example a drag
        // handled by SideIndexGestureListener.
        if (gestureDetector.onTouchEvent(me)) {
            return true;
        }
        return false;
    }

    /**
     * Maps the touched height on the side index to a section, scrolls the list to it
     * and highlights its label.
     */
    public void updateSideIndexSelection() {
        // The height is read at each touch, so a resized side index still maps correctly.
        sideIndexHeight = sideIndexLayout.getHeight();
        // Each drawn label owns an equal band of the side index height and stands for section
        // label * delta. Example: height 520 with 26 labels gives 20 px per label, so touchY 130
        // selects section 6 and touchY 519 section 25.
        selectedSectionIndex = (int) (touchY / (sideIndexHeight / (double) sideIndexLayout.getChildCount())) * (int) delta;
        for (int i = 0; i < sideIndexLayout.getChildCount(); i++) {
            if (selectedSectionIndex >= 0 && selectedSectionIndex < sectionList.size()) {
                ((TextView) sideIndexLayout.getChildAt(i)).setTextColor(Color.parseColor("#545454"));
            }
        }
        // A touch below the last band gives an index past the end and changes nothing beyond
        // resetting label colours.
        if (selectedSectionIndex < sectionList.size()) {
            Object[] indexItem = sectionList.get(selectedSectionIndex);
            // Finds the header row of the chosen section through its upper-cased label; see
            // buildSectionRows for why the key matches.
            int subitemPosition = sectionPositions.get(indexItem[0]);
            selectedLabel = indexItem[0].toString();
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "displayListItem", "indexItem=" + indexItem[0] + " subitemPosition=" + subitemPosition + " itemPosition=" + selectedSectionIndex);
            // Scrolls so the section header is the top row, which also fires the scroll listener.
            listView.setSelection(subitemPosition);
            if (selectedSectionIndex >= 0 && selectedSectionIndex < sectionList.size()) {
                ((TextView) sideIndexLayout.getChildAt(selectedSectionIndex / (int) delta)).setTextColor(ContextCompat.getColor(VocketMain.this, R.color.header_color));
            }
        }
    }

    /**
     * Builds the side index labels from sectionList and installs its touch listener; it needs
     * buildSectionRows to have run first.
     */
    public void buildSideIndex() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "updateList() shown=" + sideIndexLayout.isShown());
        sideIndexLayout.removeAllViews();
        // One label needs about 20 px, so a 300 px column fits 15 labels; a column not yet laid
        // out has height 0 and allows none.
        int indexMaxSize = (int) Math.floor(sideIndexLayout.getHeight() / 20);
        sectionCount = sectionList.size();
        if (sectionCount < 1) {
            return; // abort
        }

        // halve the number of labels until they fit the available height
        int tmpIndexListSize = sectionCount;
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize /= 2;
        }

        // delta is the step between drawn sections and comes from integer division. Example: 26
        // sections in 300 px halve to 13, so delta is 2 and sections 1, 3, ..., 25 are drawn; if
        // halving reaches 0, delta is 1 and every section is drawn.
        if (tmpIndexListSize > 0) {
            delta = sectionCount / tmpIndexListSize;
        } else {
            delta = 1;
        }

        // The loop counts from 1, so the 1-based value i picks sectionList entry i - 1.
        for (double i = 1; i <= sectionCount; i = i + delta) {
            String label = sectionList.get((int) i - 1)[0].toString();
            TextView tmpTV = new TextView(this);
            tmpTV.setText(label);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextColor(Color.parseColor("#545454"));
            tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.side_index_text));
            tmpTV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            CommonUtil.applyTypeface(this, tmpTV, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
            sideIndexLayout.addView(tmpTV);
        }

        // Stored here as well, though updateSideIndexSelection reads the height again at each
        // touch.
        sideIndexHeight = sideIndexLayout.getHeight();
        // Each touch stores its point in the shared touch fields, arms isScrolling and selects the
        // section under the finger.
        sideIndexLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isScrolling = true;
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "setOnTouchListener");
                touchX = event.getX();
                touchY = event.getY();
                updateSideIndexSelection();
                // Returning false lets the event go on, so the activity's onTouchEvent and its
                // gesture detector still see it.
                return false;
            }
        });
    }

    /**
     * Turns drags seen by the activity's gesture detector into moves of the stored side index
     * touch point.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            isScrolling = true;
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VM", "SideIndexGestureListener");
            // distanceX and distanceY are the previous position minus the current one, so
            // subtracting follows the finger; for example touchY 100 with distanceY -20 becomes
            // 120.
            touchX = touchX - distanceX;
            touchY = touchY - distanceY;
            // A point dragged above or left of the origin is kept but not mapped to a section.
            if (touchX >= 0 && touchY >= 0) {
                updateSideIndexSelection();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
