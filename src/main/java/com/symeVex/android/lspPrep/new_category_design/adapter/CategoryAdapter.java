/*
 * Shows a list of course entries as RecyclerView rows and turns taps on those rows into screen
 * launches, document opens or downloads, or listener callbacks. Each entry's view type picks one
 * of two layouts. Sub-topic rows show up to three counters for tests, PDFs and videos, and other
 * rows show a test name with its question count and time. Counter taps go through
 * dispatchTestItemClick, which reads the counter's label and reports a content type to the
 * ListItemClickListener. Action button taps go either there or to handleActionClick, which opens a
 * web link, analysis, resume or test info screen, or opens or downloads a document. When a
 * download ends, the row that started it is marked and the list is redrawn.
 */
package com.symeVex.android.lspPrep.new_category_design.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.backgroundservices.FileDownloadTask;
import com.symeVex.android.lspPrep.classes.WebLinkNew;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.new_category_design.CategoryDetailModel;
import com.symeVex.android.lspPrep.new_category_design.fragments.TestListFragment;
import com.symeVex.android.lspPrep.new_category_design.model.CourseDetails;
import com.symeVex.android.lspPrep.testplatform.TestInfo;
import com.symeVex.android.lspPrep.testplatform.TestPlatform;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for a category's rows. It has two row layouts, chosen by getViewType(). It opens tests,
 * analyses, web links and documents, and it hears back from FileDownloadTask when a document
 * download ends.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder>
        implements FileDownloadTask.DownloadListener {

    /**
     * View type values. getItemViewType compares getViewType() with the literal 2, so
     * viewTypeSubTopic must stay 2 to match.
     */
    private int viewTypeFree = 1;
    private int viewTypeSubTopic = 2;

    /**
     * Taken from the context in either constructor; onCreateViewHolder uses it to inflate both row
     * layouts.
     */
    private LayoutInflater inflater;
    private Context context;
    private List<CourseDetails> items;
    private ListItemClickListener listener;

    /**
     * Set in onBindViewHolder for document rows (type 5) to the expected local copy, and
     * overwritten on every such bind.
     */
    private File file;
    /**
     * Database helper used to look up unfinished attempts in resume_test and taken-test ids in
     * ttaken_table.
     */
    private ClassroomDatabase dbHelper;
    /**
     * Base folder for documents. A document's path is this folder, then user_id, then "/", then
     * the file name, with no separator added between the folder and the user id.
     */
    private String downloadDir;
    /**
     * Last segment of a document link, after its final slash. Both binding and tapping overwrite
     * it, so it holds only the most recently handled row's name.
     */
    private String fileName;
    /**
     * Adapter position of the row whose download was started last, or -1 before any download;
     * onDownloadFinished reads it.
     */
    private int pendingPosition = -1;
    /**
     * Free mode changes the test row background, always routes the action button to
     * handleActionClick, and selects request type 3 instead of 4 in markCategoryUpdated.
     */
    private boolean freeMode;

    /**
     * Only one of detailModel and fragment is set, depending on which constructor ran, and
     * markCategoryUpdated null-checks each.
     */
    private CategoryDetailModel detailModel;
    private TestListFragment fragment;

    /**
     * Passed on to the analysis and test info screens as main_cat_id and main_cat_name.
     */
    private final String mainCategoryId;
    private final String mainCategoryName;

    /**
     * The CategoryDetailModel doubles as the context here, so it must be a Context. This form
     * leaves fragment null.
     */
    public CategoryAdapter(CategoryDetailModel categoryDetailModel, List<CourseDetails> list, String mainCategoryId, String mainCategoryName, boolean freeMode) {
        this.detailModel = categoryDetailModel;
        this.context = categoryDetailModel;
        this.items = list;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dbHelper = CommonUtil.getDatabase(context);
        this.freeMode = freeMode;
        this.downloadDir = CommonUtil.getExternalFilesDirPath(context);
        this.mainCategoryId = mainCategoryId;
        this.mainCategoryName = mainCategoryName;
    }

    /**
     * With this form detailModel stays null, so the action button always goes to
     * handleActionClick.
     */
    public CategoryAdapter(TestListFragment testListFragment, Context context, List<CourseDetails> list, String mainCategoryId, String mainCategoryName, boolean freeMode) {
        this.fragment = testListFragment;
        this.context = context;
        this.items = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dbHelper = CommonUtil.getDatabase(context);
        this.freeMode = freeMode;
        this.downloadDir = CommonUtil.getExternalFilesDirPath(this.context);
        this.mainCategoryId = mainCategoryId;
        this.mainCategoryName = mainCategoryName;
    }

    /**
     * Quotes a value as an SQL string literal with DatabaseUtils.sqlEscapeString, which doubles
     * any single quote, so ids can be put into the where clauses below. For example, 12 becomes
     * '12'. String.valueOf first turns null into the text "null".
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    // counterType: 1 = tests/solutions, 2 = pdf, 3 = videos
    private void bindCounterRow(View view, TextView countText, TextView iconText, int counterType, CourseDetails courseDetails) {
        // For an unknown counterType the count is 0, the label stays empty and the icon text keeps
        // whatever it showed before.
        int count;
        view.setVisibility(View.VISIBLE);
        String label = "";
        if (counterType == 1) {
            int testCount = courseDetails.getTestCount();
            // Test type 2 rows show solutions rather than tests. handleActionClick and the
            // action button apply the same type check.
            if (courseDetails.getTestType() == 2) {
                label = "Solutions";
            } else {
                label = "Tests";
            }
            count = testCount;
            iconText.setText(context.getResources().getString(R.string.category_test_icon));
            iconText.setTextColor(ContextCompat.getColor(context, R.color.category_test_icon_col));
        } else if (counterType == 2) {
            count = courseDetails.getPdfCount();
            iconText.setText(context.getResources().getString(R.string.category_pdf_icon));
            iconText.setTextColor(ContextCompat.getColor(context, R.color.category_pdf_icon_col));
            label = "Pdf";
        } else if (counterType == 3) {
            count = courseDetails.getVideoCount();
            iconText.setText(context.getResources().getString(R.string.category_video_icon));
            iconText.setTextColor(ContextCompat.getColor(context, R.color.category_video_icon_col));
            label = "Videos";
        } else {
            count = 0;
        }
        // The label, with a leading space, and the count fill a format resource.
        // dispatchTestItemClick trims and splits this shown text, so the label's word must stay
        // first and must match one of its cases.
        countText.setText(context.getResources().getString(R.string.string_space_bracket_int_bracket, " " + label, count));
        CommonUtil.applyTypeface(context, countText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(context, iconText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CATEGORY_FONT, Typeface.NORMAL);
    }

    /**
     * Action tap. Locked rows (locked 1) only show an alert. Test types 1 and 3 do nothing.
     * Type 4 opens a test screen and type 5 opens or downloads a document.
     */
    private void handleActionClick(TextView textView, int position) {
        int type;
        Intent intent;
        // The position comes from getAdapterPosition in ViewHolder and is used directly as a list
        // index.
        CourseDetails courseDetails = items.get(position);
        if (courseDetails.getLocked() == 1) {
            Context context = this.context;
            CommonUtil.showSimpleAlert(context, "", context.getResources().getString(R.string.unlock_test));
        } else {
            // Any type other than 4 or 5 also ends with no action.
            type = courseDetails.getTestType();
            if (type != 1 && type != 3) {
                if (type == 4) {
                    // Handle 0 means a web link: WebLinkNew gets the mobile site url with auto
                    // login, and the main category extras added further down are not sent on this
                    // path.
                    if (courseDetails.getHandle() == 0) {
                        intent = new Intent(this.context, WebLinkNew.class);
                        intent.putExtra("is_header", courseDetails.getIsHeader());
                        intent.putExtra("link", courseDetails.getMobileSiteUrl());
                        intent.putExtra("header_text", courseDetails.getTestName());
                        intent.putExtra("get_auto_login", 1);
                        intent.putExtra("module", false);
                    } else {
                        // A testTakenId of "0" means there is no taken-test id. Any other value is
                        // that id, and it opens the analysis screen.
                        if (!courseDetails.getTestTakenId().equalsIgnoreCase("0")) {
                            intent = new Intent(this.context, GeneralAnalysis.class);
                            intent.putExtra("ttakenId", courseDetails.getTestTakenId());
                            intent.putExtra("test_id", courseDetails.getTestId());
                            intent.putExtra("lang", courseDetails.getLang());
                            intent.putExtra("isMock", courseDetails.getIsMock());
                            intent.putExtra("test_name", courseDetails.getTestName());
                        } else if (this.dbHelper.countRows("resume_test", "test_id like " + sqlLiteral(courseDetails.getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(this.context, "user_id"))) > 0) {
                            // An unfinished attempt exists, so continue it on the test platform
                            String language = this.dbHelper.queryFirstString("resume_test", "language", "test_id like " + sqlLiteral(courseDetails.getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(this.context, "user_id")));
                            // The taken-test id is read from ttaken_table for the same test and
                            // user, matched with = rather than the LIKE used on resume_test.
                            String ttakenId = this.dbHelper.queryFirstString("ttaken_table", "ttakenId", "test_id = " + sqlLiteral(courseDetails.getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(this.context, "user_id")));
                            Intent intent2 = new Intent(this.context, TestPlatform.class);
                            intent2.putExtra("ttakenId", ttakenId);
                            intent2.putExtra("btn", "Resume");
                            intent2.putExtra("testattempted", "");
                            // languageFlag is true only when the saved language equals "english"
                            // ignoring case; any other saved language gives false.
                            if (language.equalsIgnoreCase("english")) {
                                intent2.putExtra("languageFlag", true);
                            } else {
                                intent2.putExtra("languageFlag", false);
                            }
                            intent2.putExtra("test_id", courseDetails.getTestId());
                            intent2.putExtra("boolFlag", true);
                            intent2.putExtra("no_entry_in_database", false);
                            intent2.putExtra("test_name", courseDetails.getTestName());
                            intent2.putExtra("isMock", courseDetails.getIsMock());
                            intent2.putExtra("lang", courseDetails.getLang());
                            intent2.putExtra("module", false);
                            // Today's date in English, as a three-letter month, a two-digit day, a
                            // comma and a four-digit year.
                            intent2.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                            this.context.startActivity(intent2);
                            // The method returns here because intent2 has already been started.
                            // The shared launch below belongs to the other branches, and the main
                            // category extras it adds are not sent on this resume path.
                            markCategoryUpdated();
                            return;
                        } else {
                            // With no taken id and no unfinished attempt, the test info screen
                            // opens first.
                            intent = new Intent(this.context, TestInfo.class);
                            intent.putExtra("test_id", courseDetails.getTestId());
                            intent.putExtra("lang", courseDetails.getLang());
                            intent.putExtra("isMock", courseDetails.getIsMock());
                            intent.putExtra("module", false);
                        }
                        // These three extras go to both the analysis and the test info intents.
                        intent.putExtra("main_cat_id", this.mainCategoryId);
                        intent.putExtra("no_entry_in_database", true);
                        intent.putExtra("main_cat_name", this.mainCategoryName);
                    }
                    this.context.startActivity(intent);
                    // Runs after the launch so the owner's reload flags are set for when the user
                    // returns.
                    markCategoryUpdated();
                } else if (type == 5) {
                    // The link's last path segment names the local file. A link with no slash
                    // gives the whole link, since lastIndexOf returns -1 and substring(0) keeps
                    // everything.
                    String url = courseDetails.getLink();
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "link", "link = " + url + " filename= " + url.substring(url.lastIndexOf("/") + 1));

                    if (!url.equals("")) {
                        // Kept in the shared fileName field and also passed to FileDownloadTask as
                        // its second argument.
                        this.fileName = url.substring(url.lastIndexOf("/") + 1);
                        File file = new File(this.downloadDir + SharedPrefs.getString(this.context, "user_id") + "/" + this.fileName);
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "file= ", "exists= " + file.exists() + " path= " + this.downloadDir + SharedPrefs.getString(this.context, "user_id") + "/" + this.fileName);
                        // An existing local copy opens directly, and nothing is downloaded.
                        if (file.exists()) {
                            Context context2 = this.context;
                            CommonUtil.openDocumentFile(context2, this.downloadDir + SharedPrefs.getString(context2, "user_id") + "/" + this.fileName);
                            return;
                        }
                        if (NetworkChecker.getInstance(this.context).isNetworkAvailable()) {
                            // The position is saved before execute so onDownloadFinished can find
                            // the row. Only one pending position is kept, so a second download
                            // started before the first ends replaces it.
                            this.pendingPosition = position;
                            FileDownloadTask fileDownloadTask = new FileDownloadTask(this.context);
                            fileDownloadTask.setListener(this);
                            fileDownloadTask.execute(new String[]{courseDetails.getLink(), this.fileName});
                            return;
                        }
                        // Without a network, the button text goes back to Download and a toast is
                        // shown.
                        textView.setText("Download");
                        CommonUtil.showToast(this.context, "Check your internet connection");
                        return;
                    }
                    // An empty link only shows a toast.
                    CommonUtil.showToast(this.context, "No record found.");
                }
            }
        }
    }

    private void dispatchTestItemClick(TextView textView, int position) {
        // The text is trimmed before splitting on spaces, so a leading space from bindCounterRow
        // does not leave an empty first part. For example, a text starting with "Pdf" gives
        // parts[0] "Pdf", and the listener gets type 2.
        String text = textView.getText().toString().trim();
        String[] parts = text.split(" ");
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CTLA", "performTestListItemClick text=" + text);
        // The first word of the counter label tells which content type was tapped
        int counterType = -1;
        switch (parts[0]) {
            case "Tests":
                counterType = 0;
                break;
            case "Solutions":
                counterType = 0;
                break;
            case "Pdf":
                counterType = 1;
                break;
            case "Videos":
                counterType = 2;
                break;
            default:
                break;
        }
        if (counterType == 0) {
            // The action button routes here only when a listener is set.
            this.listener.onItemTypeClick(position, 1);
        } else if (counterType == 1) {
            this.listener.onItemTypeClick(position, 2);
        } else if (counterType == 2) {
            this.listener.onItemTypeClick(position, 3);
        }
    }

    /**
     * Sets the reload flag on whichever owner exists. The screen owner also gets request type 4,
     * or 3 in free mode.
     */
    private void markCategoryUpdated() {
        TestListFragment testListFragment = this.fragment;
        if (testListFragment != null) {
            testListFragment.reloadOnResume = true;
        }
        CategoryDetailModel categoryDetailModel = this.detailModel;
        if (categoryDetailModel != null) {
            categoryDetailModel.pendingReturn = true;
            categoryDetailModel.pendingRequestType = !this.freeMode ? 4 : 3;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        CourseDetails courseDetails = this.items.get(position);
        // This compares with the viewTypeSubTopic field, while getItemViewType compares with the
        // literal 2, so both must agree for the right views to be present.
        if (courseDetails.getViewType() == this.viewTypeSubTopic) {
            viewHolder.titleText.setText(courseDetails.getTopicName());
            // Counters for the available content types fill the slots from the left
            if (courseDetails.getTestCount() == 0 && courseDetails.getPdfCount() == 0 && courseDetails.getVideoCount() == 0) {
                viewHolder.count1Layout.setVisibility(View.INVISIBLE);
                viewHolder.count2Layout.setVisibility(View.INVISIBLE);
                viewHolder.count3Layout.setVisibility(View.INVISIBLE);
            } else if (courseDetails.getTestCount() > 0 && courseDetails.getPdfCount() > 0 && courseDetails.getVideoCount() > 0) {
                viewHolder.count1Layout.setVisibility(View.VISIBLE);
                bindCounterRow(viewHolder.count1Layout, viewHolder.text1, viewHolder.icon1, 1, courseDetails);
                viewHolder.count2Layout.setVisibility(View.VISIBLE);
                bindCounterRow(viewHolder.count2Layout, viewHolder.text2, viewHolder.icon2, 2, courseDetails);
                viewHolder.count3Layout.setVisibility(View.VISIBLE);
                bindCounterRow(viewHolder.count3Layout, viewHolder.text3, viewHolder.icon3, 3, courseDetails);
            } else if (courseDetails.getTestCount() > 0 && courseDetails.getPdfCount() > 0) {
                viewHolder.count1Layout.setVisibility(View.VISIBLE);
                bindCounterRow(viewHolder.count1Layout, viewHolder.text1, viewHolder.icon1, 1, courseDetails);
                viewHolder.count2Layout.setVisibility(View.VISIBLE);
                bindCounterRow(viewHolder.count2Layout, viewHolder.text2, viewHolder.icon2, 2, courseDetails);
                viewHolder.count3Layout.setVisibility(View.INVISIBLE);
            } else if (courseDetails.getPdfCount() > 0 && courseDetails.getVideoCount() > 0) {
                viewHolder.count1Layout.setVisibility(View.VISIBLE);
                bindCounterRow(viewHolder.count1Layout, viewHolder.text1, viewHolder.icon1, 2, courseDetails);
                viewHolder.count2Layout.setVisibility(View.VISIBLE);
                bindCounterRow(viewHolder.count2Layout, viewHolder.text2, viewHolder.icon2, 3, courseDetails);
                viewHolder.count3Layout.setVisibility(View.INVISIBLE);
            } else if (courseDetails.getTestCount() > 0 && courseDetails.getVideoCount() > 0) {
                viewHolder.count1Layout.setVisibility(View.VISIBLE);
                bindCounterRow(viewHolder.count1Layout, viewHolder.text1, viewHolder.icon1, 1, courseDetails);
                viewHolder.count2Layout.setVisibility(View.VISIBLE);
                bindCounterRow(viewHolder.count2Layout, viewHolder.text2, viewHolder.icon2, 3, courseDetails);
                viewHolder.count3Layout.setVisibility(View.INVISIBLE);
            } else if (courseDetails.getTestCount() > 0) {
                viewHolder.count1Layout.setVisibility(View.VISIBLE);
                bindCounterRow(viewHolder.count1Layout, viewHolder.text1, viewHolder.icon1, 1, courseDetails);
                viewHolder.count2Layout.setVisibility(View.INVISIBLE);
                viewHolder.count3Layout.setVisibility(View.INVISIBLE);
            } else if (courseDetails.getPdfCount() > 0) {
                viewHolder.count1Layout.setVisibility(View.VISIBLE);
                bindCounterRow(viewHolder.count1Layout, viewHolder.text1, viewHolder.icon1, 2, courseDetails);
                viewHolder.count2Layout.setVisibility(View.INVISIBLE);
                viewHolder.count3Layout.setVisibility(View.INVISIBLE);
            } else if (courseDetails.getVideoCount() > 0) {
                viewHolder.count1Layout.setVisibility(View.VISIBLE);
                bindCounterRow(viewHolder.count1Layout, viewHolder.text1, viewHolder.icon1, 3, courseDetails);
                viewHolder.count2Layout.setVisibility(View.INVISIBLE);
                viewHolder.count3Layout.setVisibility(View.INVISIBLE);
            }
            viewHolder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.category_shadow2));
            CommonUtil.applyTypeface(context, viewHolder.titleText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        } else {
            // In free mode test rows get their own background shape; otherwise they use the same
            // shadow as sub-topic rows.
            if (this.freeMode) {
                viewHolder.container.setBackground(ContextCompat.getDrawable(this.context, R.drawable.category_free_test_shape));
            } else {
                viewHolder.container.setBackground(ContextCompat.getDrawable(this.context, R.drawable.category_shadow2));
            }
            viewHolder.testNameText.setText(courseDetails.getTestName());
            // totalTime (total_time) is in seconds and divided to whole minutes. For example, 150 gives 2
            // and 59 gives 0.
            viewHolder.queTimeText.setText(this.context.getResources().getString(R.string.integer_que_pipe_integer_time, Integer.valueOf(courseDetails.getQuestionCount()), Integer.valueOf(courseDetails.getTotalTime() / 60)));
            CommonUtil.applyTypeface(this.context, viewHolder.testNameText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
            CommonUtil.applyTypeface(this.context, viewHolder.queTimeText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        }
        // The action button is set after either layout is bound, because both layouts have
        // btn_action.
        CommonUtil.applyTypeface(this.context, viewHolder.actionButton, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        // Any row with more than one test, or with any PDF or video, gets a plain button: View for
        // type 2, otherwise Take Test. This check comes before the locked check, so such a row
        // shows no Unlock even when locked.
        if (courseDetails.getTestCount() > 1 || courseDetails.getPdfCount() > 0 || courseDetails.getVideoCount() > 0) {
            viewHolder.actionButton.setText(courseDetails.getTestType() == 2 ? "View" : "Take Test");
            viewHolder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.actionButton.setBackground(ContextCompat.getDrawable(this.context, R.drawable.category_take_test_shape));
        } else if (courseDetails.getLocked() == 1) {
            // Locked rows with at most one test and no other content show Unlock with a lock icon.
            viewHolder.actionButton.setBackground(ContextCompat.getDrawable(this.context, R.drawable.category_unlock_shape));
            viewHolder.actionButton.setText("Unlock");
            viewHolder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
        } else {
            int type = courseDetails.getTestType();
            // Type 2, type 5 and the other types return early and skip the padding at the end;
            // only the first two branches and type 4 reach it.
            if (type == 2) {
                viewHolder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                viewHolder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.category_take_test_shape));
                viewHolder.actionButton.setText("View");
                return;
            } else if (type == 4) {
                // "0" means not yet taken. Resume shows only when handle is 1 and resume_test has
                // a row for this test and user, matched with = rather than the LIKE used in
                // handleActionClick.
                if (courseDetails.getTestTakenId().equalsIgnoreCase("0")) {
                    int resumeCount = courseDetails.getHandle() == 1 ? this.dbHelper.countRows("resume_test", "test_id=" + sqlLiteral(courseDetails.getTestId()) + " AND user_id=" + sqlLiteral(SharedPrefs.getString(this.context, "user_id"))) : 0;
                    if (resumeCount > 0) {
                        viewHolder.actionButton.setText("Resume");
                    } else {
                        viewHolder.actionButton.setText("Take Test");
                    }
                    viewHolder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    viewHolder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.category_take_test_shape));
                } else {
                    // A taken test shows Scorecard when isChallenge is 1 and Analysis otherwise.
                    viewHolder.actionButton.setText(courseDetails.getIsChallenge() == 1 ? "Scorecard" : "Analysis");
                    viewHolder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    viewHolder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.category_analysis_shape));
                }
            } else if (type == 5) {
                // The document path is built the same way as in handleActionClick, so a View label
                // here means a tap opens the local copy.
                String url = courseDetails.getLink();
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "link", "link = " + url + " filename= " + url.substring(url.lastIndexOf("/") + 1));
                this.fileName = url.substring(url.lastIndexOf("/") + 1);
                this.file = new File(this.downloadDir + SharedPrefs.getString(this.context, "user_id") + "/" + this.fileName);
                // An empty link or a missing file shows Download.
                if (courseDetails.getLink().equals("") || !this.file.exists()) {
                    viewHolder.actionButton.setText("Download");
                } else {
                    viewHolder.actionButton.setText("View");
                }
                viewHolder.actionButton.setBackground(ContextCompat.getDrawable(this.context, R.drawable.category_take_test_shape));
                viewHolder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                return;
            } else {
                // Other types leave the button with the text and background it had from an earlier
                // bind of this recycled view.
                return;
            }
        }
        // setCompoundDrawablePadding takes pixels, so this is 10 px between the button text and
        // its icon.
        viewHolder.actionButton.setCompoundDrawablePadding(10);
    }

    /**
     * Without a listener, the action button always goes to handleActionClick.
     */
    public void setItemClickListener(ListItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    /**
     * Replaces the list reference and redraws every row. pendingPosition is not changed, so
     * afterwards it refers to an index in the new list.
     */
    public void setItems(List<CourseDetails> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public void onDownloadFinished(boolean result) {
        // The row that started the last download gets the note "View", and then the whole list is
        // redrawn. The bounds check skips -1 and any position past the end, such as after setItems
        // with a shorter list.
        int position = this.pendingPosition;
        if (position >= 0 && this.items.size() > position) {
            this.items.get(position).setNote("View");
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate;
        // Any viewType other than viewTypeSubTopic gets the free test layout.
        if (viewType == this.viewTypeSubTopic) {
            inflate = this.inflater.inflate(R.layout.category_sub_topic_list_row, viewGroup, false);
        } else {
            inflate = this.inflater.inflate(R.layout.category_free_test_row, viewGroup, false);
        }
        return new ViewHolder(inflate, viewType);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (this.items.get(position).getViewType() == 2) {
            viewType = this.viewTypeSubTopic;
        } else {
            viewType = this.viewTypeFree;
        }
        return viewType;
    }

    /**
     * The type passed is 1 for tests or solutions, 2 for pdf and 3 for videos, as
     * dispatchTestItemClick reports it.
     */
    public interface ListItemClickListener {
        void onItemTypeClick(int position, int type);
    }

    /**
     * Holds the views of either layout; fields for the other layout stay null. For example, text1
     * is null in test rows, and the action button checks this before routing a tap to
     * dispatchTestItemClick.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView actionButton;
        private ConstraintLayout container;
        private View count1Layout;
        private View count2Layout;
        private View count3Layout;
        private TextView icon1;
        private TextView icon2;
        private TextView icon3;
        private TextView queTimeText;
        private TextView testNameText;
        private TextView text1;
        private TextView text2;
        private TextView text3;
        private TextView titleText;

        public ViewHolder(View view, int viewType) {
            super(view);
            this.container = (ConstraintLayout) view.findViewById(R.id.cl_parent);
            this.actionButton = (TextView) view.findViewById(R.id.btn_action);
            // The three counters share the test_icon and test_text ids, so each lookup starts from
            // its counter view rather than from the row.
            if (viewType == CategoryAdapter.this.viewTypeSubTopic) {
                this.titleText = (TextView) view.findViewById(R.id.sub_topic_name);
                this.count1Layout = view.findViewById(R.id.v_count1);
                this.icon1 = (TextView) this.count1Layout.findViewById(R.id.test_icon);
                this.text1 = (TextView) this.count1Layout.findViewById(R.id.test_text);
                this.count2Layout = view.findViewById(R.id.v_count2);
                this.icon2 = (TextView) this.count2Layout.findViewById(R.id.test_icon);
                this.text2 = (TextView) this.count2Layout.findViewById(R.id.test_text);
                this.count3Layout = view.findViewById(R.id.v_count3);
                this.icon3 = (TextView) this.count3Layout.findViewById(R.id.test_icon);
                this.text3 = (TextView) this.count3Layout.findViewById(R.id.test_text);
                this.count1Layout.setOnClickListener(this);
                this.count2Layout.setOnClickListener(this);
                this.count3Layout.setOnClickListener(this);
            } else {
                this.testNameText = (TextView) view.findViewById(R.id.tv_test_name);
                this.queTimeText = (TextView) view.findViewById(R.id.tv_que_time);
            }
            // The button goes to handleActionClick when there is no owning screen, free mode is on
            // or no listener is set. Otherwise a sub-topic row with more than one test, or any PDF
            // or video, acts as a tap on its first counter.
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CategoryAdapter.this.detailModel == null || CategoryAdapter.this.freeMode || CategoryAdapter.this.listener == null) {
                        CategoryAdapter.this.handleActionClick(ViewHolder.this.actionButton, ViewHolder.this.getAdapterPosition());
                        return;
                    }
                    CourseDetails info = CategoryAdapter.this.items.get(ViewHolder.this.getAdapterPosition());
                    // text1 is always slot 1, the leftmost content type shown, so the reported
                    // type follows the first counter's label.
                    if (ViewHolder.this.text1 != null && (info.getTestCount() > 1 || info.getPdfCount() > 0 || info.getVideoCount() > 0)) {
                        CategoryAdapter.this.dispatchTestItemClick(ViewHolder.this.text1, ViewHolder.this.getAdapterPosition());
                    } else {
                        CategoryAdapter.this.handleActionClick(ViewHolder.this.actionButton, ViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Each counter slot passes its own text, so the type reported follows that slot's
            // label rather than a fixed slot order.
            int id = view.getId();
            if (id == R.id.v_count1) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CTLA", "v_count1");
                CategoryAdapter.this.dispatchTestItemClick(this.text1, getAdapterPosition());
            } else if (id == R.id.v_count2) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CTLA", "v_count2");
                CategoryAdapter.this.dispatchTestItemClick(this.text2, getAdapterPosition());
            } else if (id == R.id.v_count3) {
                CategoryAdapter.this.dispatchTestItemClick(this.text3, getAdapterPosition());
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "CTLA", "v_count3");
            }
        }
    }
}
