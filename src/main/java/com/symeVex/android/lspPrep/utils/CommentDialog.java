/*
 * Shows a test's comments in a dialog, with the test name, comment count and rating, and fetches
 * further pages from the server as the list is scrolled to its end. The constructor takes the
 * first page's list and page counters, onCreate binds the views and attaches the scroll listener,
 * and that listener calls loadComments for the next page. The request reports back through
 * onResponse, which appends the new comments, refreshes the count and sets the loading flag again
 * so the page after can be requested.
 */
package com.symeVex.android.lspPrep.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.CommentAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.ContactInfo;
import com.symeVex.android.lspPrep.model.CourseDetails;
import com.symeVex.android.lspPrep.network.PostRequestTask;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDialog extends AlertDialog implements AbsListView.OnScrollListener, View.OnClickListener, ResponseListener {

    TextView testNameView, commentCountView, ratingView, closeView;
    RecyclerView commentList;
    PostRequestTask task;
    LinearLayoutManager layoutManager;
    private FormBody.Builder requestParams;
    String testId, userId, rating, testName;
    Context context;
    /**
     * Page counters compared in the scroll listener; both are overwritten from each response's
     * current_page and total_pages.
     */
    int currentPage, totalPages;


    public CommentDialog(Context context, int totalPages, int currentPage, String userId, CourseDetails course, List<ContactInfo> comments, int theme) {
        super(context, theme);

        this.testId = course.getTestId();
        this.userId = userId;
        this.rating = course.getRating();
        // The caller's list is kept, not copied, so later pages are appended to it too; this
        // replaces the empty list from the field initializer, which runs before the constructor
        // body.
        this.comments = comments;
        this.context = context;
        this.totalPages = totalPages;
        this.currentPage = currentPage;
        this.testName = course.getTestName();
        // totalComments is static, so this value is shared by every instance of the dialog.
        totalComments = course.getCommentCount();

        CommonUtil.getDatabase(context);
    }


    /**
     * The task gets this dialog as its listener, so the page arrives in onResponse tagged
     * GET_COMMENTS.
     */
    private void loadComments(int page, String testId) {
        requestParams = new FormBody.Builder();

        requestParams.add("action", "comment_list");

        requestParams.add("uId", userId);
        requestParams.add("testId", testId);
        requestParams.add("pg", "" + page);

        task = new PostRequestTask(context, CommonUtil.getDomain1Url(context) + "/app/utils/mobapp_search.php",
                requestParams, CommonUtil.RequestType.GET_COMMENTS, this);
        task.execute();
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean success) {

        switch (requestType) {

            case GET_COMMENTS:

                CommonUtil.hideLoadingDialog();

                try {

                    JSONObject jsonObject = new JSONObject(response);


                    if (jsonObject.has("message")) {
                        String message = CommonUtil.toLowerCaseEn(jsonObject.getString("message"));

                        message.contains("no comments yet");
                    } else {

                        // A missing testId, current_page, total_pages, total_comments or comments
                        // key throws a JSONException and lands in the catch below.
                        String testIds = jsonObject.getString("testId");
                        currentPage = jsonObject.getInt("current_page");
                        totalPages = jsonObject.getInt("total_pages");
                        totalComments = jsonObject.getString("total_comments");
                        boolean attempt = false;

                        if (jsonObject.has("attempted"))
                            attempt = jsonObject.getBoolean("attempted");

                        if (jsonObject.has("rated")) {
                            boolean rated = jsonObject.getBoolean("rated");
                        }


                        commentCountView.setText(totalComments);

                        JSONArray jsonArray = jsonObject.getJSONArray("comments");

                        // Each item becomes a ContactInfo appended after those already shown, so
                        // pages pile up in order in one list.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);

                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.setUserId(object.getString("uid"));
                            contactInfo.setImage(object.getString("image"));
                            contactInfo.setUserName(object.getString("uname"));

                            contactInfo.setPostedOn(object.getString("postedon"));
                            contactInfo.setComment(object.getString("comment"));

                            comments.add(contactInfo);

                        }

                        commentList.setAdapter(new CommentAdapter(getContext(), comments));
                        commentList.getAdapter().notifyDataSetChanged();

                        // Sets the flag the scroll listener cleared while this page was being
                        // fetched, allowing the next request.
                        loading = true;
                        // Scrolls to position 10 × (page − 1), the start of that page when pages
                        // hold ten comments; page 3 gives 20.
                        commentList.scrollToPosition(10 * (currentPage) - 10);
                        commentList.getAdapter().notifyItemChanged(0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Only a failed page fetch (loading false) is undone: the counter steps back
                    // so the next scroll to the end asks for the same page again.
                    if (!loading) {
                        loading = true;
                        currentPage = currentPage - 1;
                    }
                }

                break;
        }

    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

    }

    static String totalComments;
    List<ContactInfo> comments = new ArrayList<>();

    /**
     * The views found here must exist before any onResponse, which writes to commentCountView and
     * commentList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comment_dialog_new);

        testNameView = findViewById(R.id.tv_testName);
        commentCountView = findViewById(R.id.tv_commentCount);
        ratingView = findViewById(R.id.tv_ratingView);
        closeView = findViewById(R.id.tv_close);
        closeView.setOnClickListener(this);

        commentList = findViewById(R.id.rec_comment);

        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        commentList.setLayoutManager(layoutManager);
        commentList.setAdapter(new CommentAdapter(getContext(), comments));

        commentList.addOnScrollListener(scrollListener);

        testNameView.setText(testName);
        commentCountView.setText(totalComments);
        ratingView.setText(rating);
    }

    int firstVisibleItem = 0, totalItemCount, visibleItemCount;
    boolean loading = true;

    /**
     * Reacts only to downward scrolls. It adds the child count held in firstVisibleItem to the
     * first visible position held in visibleItemCount; when that reaches the item count, the end
     * is on screen. E.g. 10 items, 4 children, first visible 6 gives 10, so the next page is
     * requested if one remains.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


            if (dy > 0) {
                firstVisibleItem = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.findFirstVisibleItemPosition();


                if (loading) {

                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {

                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "...", "Last Item Wow !");

                        // Do pagination.. i.e. fetch new data
                        if (currentPage < totalPages) {
                            // Clearing loading before the request stops further scroll events from
                            // starting more requests until onResponse sets it again.
                            loading = false;
                            currentPage = currentPage + 1;
                            loadComments(currentPage, testId);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                dismiss();
                break;
        }
    }

}
