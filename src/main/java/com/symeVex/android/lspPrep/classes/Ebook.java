/*
 * Shows e-books grouped into sets. loadSets posts a get_ebook_sets request, and onResponse passes
 * EBOOK_LIST replies to parseSets. parseSets builds one Links object per set, holding its name,
 * its id and its book list as unparsed JSON text. The sets fill a horizontal tab list, and the
 * first set's books are parsed by showBooks into Triple objects shown in a two-column grid.
 * Tapping a tab calls onItemClick, which re-parses that set's stored JSON. Both adapters are
 * created on first use and updated in place afterwards. noItemText carries server messages and
 * error text, and noNetworkImage replaces the content when there is no connection and nothing is
 * loaded.
 */
package com.symeVex.android.lspPrep.classes;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.EbookAdapter;
import com.symeVex.android.lspPrep.adapter.EbookTabAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.Links;
import com.symeVex.android.lspPrep.model.Triple;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ebook extends AppCompatActivity implements ResponseListener, View.OnClickListener, ViewPager.OnPageChangeListener, EbookTabAdapter.OnCategoryClickListener, EbookAdapter.OnBookClickListener {

    TextView noItemText;
    ImageView noNetworkImage;

    PostRequestTask loadTask;

    RelativeLayout subcategoryLayout;
    RecyclerView setsRecycler;
    RecyclerView booksRecycler;

    /**
     * Holds the sets from the latest reply. parseSets replaces the whole list on each parse.
     */
    List<Links> bookSets;
    List<Triple> books;
    EbookTabAdapter setsAdapter;
    EbookAdapter booksAdapter;
    View setsContainer,bookListView;
    /**
     * Id of the set whose books are currently shown. It is set on each load and on each tab tap.
     */
    String selectedSetId;


    /**
     * bookSets is replaced before parsing. If a JSONException is thrown partway through, the list
     * keeps only the sets read so far.
     */
    private void parseSets(String result, CommonUtil.RequestType requestType){
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"in setResult","184");
        bookSets = new ArrayList<>();
        try {
            JSONObject jObj = new JSONObject(result);
            // A success value of 0 shows the server's message. The tab and book views are left as
            // they were.
            if(jObj.getInt("success") ==0){
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(jObj.getString("message"));
            } else {
                JSONArray data = jObj.getJSONArray("data");
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"in setResult",data.toString());
                for (int i = 0; i < data.length(); i++) {
                    Log.e("inSetResult", "in for loop");
                    JSONObject jSet = data.getJSONObject(i);
                    Links set = new Links();
                    set.setSetName(jSet.getString("set_name"));
                    // A set's book list is kept as JSON text and parsed only when that set is
                    // shown.
                    set.setEbooksJson(jSet.getString("ebooks_list"));
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"in setResult",set.getEbooksJson());
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"in setResult",set.getSetName());
                    set.setSetId(jSet.getString("set_id"));
                    bookSets.add(set);
                }
                if(bookSets.size()>0){
                    setsContainer.setVisibility(View.VISIBLE);
                    // On later loads the existing adapter receives the new list. The selected tab
                    // is set to 0 only when the adapter is first created.
                    if(setsAdapter!=null){
                        setsAdapter.setCategories(bookSets);
                    } else {
                        setsAdapter = new EbookTabAdapter(this, bookSets);
                        setsRecycler.setAdapter(setsAdapter);
                        LinearLayoutManager mLayoutManager3 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                        setsRecycler.setLayoutManager(mLayoutManager3);
                        setsAdapter.setOnItemClickListener(this);
                        setsAdapter.setSelectedPosition(0);
                    }
                    // After each load, the first set's books are always the ones displayed.
                    selectedSetId = bookSets.get(0).getSetId();
                    Log.e("tabb id",selectedSetId);
                    showBooks(bookSets.get(0).getEbooksJson());
                } else {
                    // An empty data array hides the tabs. The book grid and noItemText are left
                    // unchanged.
                    setsContainer.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtil.sendCrashReportSimple(this, requestType, result, e);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        }
    }

    /**
     * Each element of the array must have book_name, cover_img and book_link. If any key is
     * missing, a JSONException is thrown: the grid is hidden and the error text is shown. books is
     * rebuilt from scratch on every call.
     */
    private void showBooks(String set){
        try {
            Log.e("setData",set);
            JSONArray list = new JSONArray(set);
            books = new ArrayList<>();
            for(int i=0;i<list.length();i++){
                JSONObject obj = list.getJSONObject(i);
                Triple book = new Triple();
                book.setBookName(obj.getString("book_name"));
                book.setCoverUrl(obj.getString("cover_img"));
                book.setBookLink(obj.getString("book_link"));
                Log.e("ebook size",""+books.size());
                books.add(book);
            }
            Log.e("ebook size",""+books.size());
            if(books.size()>0){
                noItemText.setVisibility(View.GONE);
                bookListView.setVisibility(View.VISIBLE);
                if(booksAdapter!=null){
                    // Existing item views are removed before the adapter is given the new list.
                    booksRecycler.removeAllViews();
                    booksAdapter.updateBooks(books);
                } else {
                    booksAdapter = new EbookAdapter(this, books);
                    booksRecycler.setAdapter(booksAdapter);
                    GridLayoutManager mLayoutManager2 = new GridLayoutManager(this, 2);
                    booksRecycler.setLayoutManager(mLayoutManager2);
                    booksAdapter.setOnItemClickListener(this);
                }
            } else {
                // An empty array hides the grid. noItemText is not shown in this case.
                bookListView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            bookListView.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType,boolean isExpired) {
        // The loading dialog is dismissed before the result is checked, so it closes on every
        // reply, empty or not.
        CommonUtil.dismissLoadingDialog();

        // An empty result shows the error text. No sets are parsed and the current views stay as
        // they are.
        if (result.isEmpty()) {
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        } else {
            switch (requestType) {
                case EBOOK_LIST:
                    parseSets(result, requestType);
                    break;
            }
        }
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onItemClick(View view, int position) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Click","onTopicAction");
        // A tap is ignored unless the position falls inside bookSets and the tab adapter exists.
        // For example, with 3 sets a position of 3 fails the size check and nothing changes.
        if (position >= 0 && bookSets != null && bookSets.size() > position && setsAdapter != null) {
            selectedSetId = bookSets.get(position).getSetId();
            if (setsAdapter != null) {
                setsAdapter.setSelectedPosition(position);
            }
            showBooks(bookSets.get(position).getEbooksJson());
            Log.e("ebooks",bookSets.get(position).getEbooksJson());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses slide animations when the activity closes.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebook);

        subcategoryLayout = findViewById(R.id.subcategory_class);
        Toolbar toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        // The back-arrow drawable is tinted white with SRC_ATOP before it is installed as the up
        // indicator.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        toolbar.setTitle("E-Books");
        noItemText = findViewById(R.id.no_item_text);
        noNetworkImage = findViewById(R.id.no_network);

        setsContainer = findViewById(R.id.ebook_button_set);
        bookListView = findViewById(R.id.book_list);

        setsRecycler = setsContainer.findViewById(R.id.recycler_view);
        booksRecycler = bookListView.findViewById(R.id.recycler_view);

        noNetworkImage.setOnClickListener(this);
        // bookSets is still null at this point, so an offline start takes the branch in loadSets
        // that shows the no-network image.
        loadSets();
        setTitle("E-Books");
        bookSets = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any loading dialog still on screen when the activity is destroyed.
        CommonUtil.hideLoadingDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow goes through onBackPressed, so it uses the same slide
                // animation.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts the set request, sending the user id under the key "userid". The loading dialog is
     * tied to loadTask. When offline, it either shows a snackbar over content already loaded or
     * swaps the content for the no-network image.
     */
    public void loadSets(){
        FormBody.Builder rP = new FormBody.Builder();
        rP.add("action", "get_ebook_sets");
        rP.add("userid", SharedPrefs.getString(this, "user_id"));

        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            noNetworkImage.setVisibility(View.GONE);
            loadTask = new PostRequestTask(this, CommonUtil.getDomain2Url(this)+ "/app/classroom_b2b_services/mob_services_11.php/", rP, CommonUtil.RequestType.EBOOK_LIST, this);
            CommonUtil.showLoadingDialog(this, loadTask, "", false, false);
            loadTask.execute();
        }else {
            // called from onCreate before the list is created
            if(bookSets != null && bookSets.size()>0) {
                CommonUtil.showNoInternetSnackbarNoRetry(subcategoryLayout);
            } else {
                subcategoryLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
