/*
 * Shows a list of tests and documents in a RecyclerView. Each row's buttons open a test screen, an
 * analysis screen, a solution screen, a web page or a document, or fetch the test first. A test
 * download starts at the row's download icon: a POST request returns the test JSON through
 * onResponse, handleTestResponse stores it in the database, and DownloadTask then fetches and
 * unzips the test's image archive while writing progress into the row's item. The fields position,
 * selectedTestId, imagesLink, downloading and downloadFailed carry one download's state across
 * these steps, and the download icon refuses a second download while downloading is set. Documents
 * download through FileDownloadTask and report back through onDownloadFinished.
 */
package com.symeVex.android.lspPrep.adapter;

import android.app.Activity;
import okhttp3.FormBody;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.backgroundservices.FileDownloadTask;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.classes.BookSolution;
import com.symeVex.android.lspPrep.classes.TestPlatformWebView;
import com.symeVex.android.lspPrep.classes.WebLinkNew;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.model.ApplicationForm;
import com.symeVex.android.lspPrep.model.Credentials;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.testplatform.TestInfo;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.FontType;
import com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel;
import com.symeVex.android.lspPrep.utils.CommonUtil.RequestType;
import com.symeVex.android.lspPrep.utils.CommonUtil.WidgetType;
import com.symeVex.android.lspPrep.utils.SharedPrefs;
import com.symeVex.android.lspPrep.utils.ZipExtractor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is its own ResponseListener for LOAD_TEST requests and its own DownloadListener for
 * document downloads. Both callbacks land back here and update rows by the stored position.
 */
public class TestListAdapter2 extends RecyclerView.Adapter<TestListAdapter2.TestViewHolder> implements ResponseListener, FileDownloadTask.DownloadListener {


    /**
     * Static, so every instance shares it. The constructor replaces it with a new empty list, so
     * the static field always points at the list of the adapter built last. Rows are indexed by
     * adapter position throughout.
     */
    public static List<ApplicationForm> items = new ArrayList<ApplicationForm>();

    /**
     * Must be an Activity, because the constructor and onPostExecute both cast it to one.
     */
    Context context;

    /**
     * fileName and localFile are recomputed for each document row during binding and again on
     * click. After a bind pass they hold whichever document row was drawn last.
     */
    private File localFile;
    private String fileName;


    private String webUrl;
    private String webTitle;
    /**
     * Reused by the action and download icon clicks. Each path that starts it builds a new Intent
     * into it first.
     */
    private String takenId;
    private Intent pendingIntent;
    /**
     * Id of the test whose JSON is being fetched. handleTestResponse files the response under it,
     * and cancelDownload names the archive after it. Only the download icon click sets it.
     */
    private String selectedTestId = "";

    /**
     * Copied from the row when a test download starts.
     */
    private int isMock;
    private int language;






    /**
     * Set true by the download icon click. It is cleared when the response fails or when the
     * archive is done or has failed.
     */
    public boolean downloading = false;
    /**
     * Read once from the launching intent. In challenge mode the button of an unattempted,
     * unlocked test row reads Challenge.
     */
    private boolean isChallenge;
    private boolean analysisMode;
    /**
     * Holds the stored test JSON, taken ids and resume rows that binding and clicks query to
     * choose each row's button.
     */
    private ClassroomDatabase database;

    /**
     * refreshStorageState fills these at the start of each DownloadTask run, and both must be true
     * for the download to go ahead.
     */
    private boolean storageReadable = false;
    private boolean storageWritable = false;
    /**
     * Directory for test archives and extracted images. File names are appended to it with no
     * separator added, and document files go under a subfolder named by the user id.
     */
    private String baseDir;
    private String zipName;


    /**
     * The context is cast to Activity here, so passing any other kind of Context fails at
     * construction.
     */
    public TestListAdapter2(Context context) {
        this.context = context;


        isChallenge = ((Activity) context).getIntent().getBooleanExtra("ischallenge", false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each adapter starts with an empty shared list, and rows arrive through addItem.
        items = new ArrayList<>();
        database = CommonUtil.getDatabase(context);
        baseDir = CommonUtil.getExternalFilesDirPath(context);


    }

    /**
     * Called from onProgressUpdate on the main thread. Only the one row is rebound through
     * notifyItemChanged, so progress ticks don't redraw the whole list.
     */
    private void updateProgress(int index, int value) {
        if (context != null && items != null && items.size() > 0) {
            // A row marked downloading is drawn as being in progress, with its action button hidden.
            items.get(index).setDownloading(true);
            items.get(index).setDownloadProgress(value);
            items.get(index).setActionShown(false);
            notifyItemChanged(index);
        }
    }

    /**
     * Holds the full archive URL from the response. DownloadTask replaces it with the bare file
     * name when that name contains .zip.
     */
    private String imagesLink;
    /**
     * Set by DownloadTask on any failure. onPostExecute reads this flag, not the returned string,
     * to choose between cleanup and unzip.
     */
    private boolean downloadFailed;
    /**
     * Row of the download in progress, set when a test or document download starts. Each progress
     * and completion callback updates this row.
     */
    private int position;
    /**
     * Kept so cancelDownload can stop it.
     */
    private DownloadTask downloadTask;


    /**
     * Handles the LOAD_TEST response on the main thread. If success is 0, the download ends and
     * nothing is stored. Otherwise the test JSON is stored under selectedTestId with its name,
     * question count and duration, the test taken id is recorded, and the image archive is
     * resolved: reused if already on disk, downloaded if not, or skipped when there is no link.
     */
    private void handleTestResponse(String test) {
        try {
            JSONObject jsonObject = new JSONObject(test);
            if (jsonObject.getInt("success") == 0) {
                downloading = false;
                // The icon click put the progress bar on the holder directly and left the item's
                // downloading flag unset. This redraw therefore brings the row back to its normal
                // buttons.
                notifyDataSetChanged();
                return;
            }
            // The duration goes to formatDurationMinutes as a string of seconds. The raw seconds
            // are stored as well.
            String dur = CommonUtil.formatDurationMinutes("" + jsonObject.getLong("total_time_in_sec"));
            String testName = jsonObject.getString("test_name");
            // totalquestions arrives as a string. A non-numeric value throws
            // NumberFormatException, and the final catch handles it by ending the download.
            int questionCount = Integer.parseInt(jsonObject.getString("totalquestions"));
            database.insertTestJson(SharedPrefs.getString(context, "user_id"), SharedPrefs.getString(context, "main_cat_id"), selectedTestId, test, 1, 1, testName, questionCount, dur, jsonObject.getLong("total_time_in_sec"), 0, 0);

            String testTakenId = jsonObject.getString("test_taken_id");
            database.insertTtaken(SharedPrefs.getString(context, "user_id"), selectedTestId, testTakenId);
            imagesLink = jsonObject.getString("test_images_link");
            if (!imagesLink.equalsIgnoreCase("")) {
                // The archive name is the last path segment of the link. For a link ending in
                // img/t42.zip, the file checked is baseDir plus t42.zip.
                String[] strArray = imagesLink.split("/");
                final String imageName = strArray[strArray.length - 1];
                File zip = new File(baseDir + imageName);

                // An archive already on disk is unzipped again on a plain thread. The row is
                // marked done at once, without waiting for extraction to finish.
                if (zip.exists()) {
                    final String dir = baseDir;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new ZipExtractor(baseDir + imageName, dir).unzip();
                        }
                    }).start();
                    markDownloadDone(position);
                    downloading = false;
                } else {
                    downloadFailed = false;
                    // A new task is made for each download, because an AsyncTask instance can run
                    // only once.
                    downloadTask = new DownloadTask();
                    downloadTask.execute();
                }
            } else {
                // With no image archive, the test is ready as soon as its JSON is stored.
                markDownloadDone(position);
                downloading = false;


            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException sends a crash report that carries the raw response. Other exceptions
            // only reset the state. Both paths redraw the list so the row leaves its progress
            // look.
            CommonUtil.sendCrashReportSimple(context, RequestType.LOAD_TEST, test, e);
            downloading = false;
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
            downloading = false;
            notifyDataSetChanged();
        }
    }




    /**
     * Clearing the download icon flag hides the icon on rebind. The full rebind then queries
     * test_json, finds the stored test, and chooses the row's button from it, for example Take
     * Test.
     */
    private void markDownloadDone(int index) {
        if (context != null && items != null && items.size() > 0) {
            // After a download the row's action button shows again. It is also no
            // longer downloading, so the progress bar is hidden.
            items.get(index).setDownloadIconShown(false);
            items.get(index).setDownloading(false);
            items.get(index).setActionShown(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Downloads the test's image archive from imagesLink into baseDir off the main thread,
     * publishing percent progress for the row at position, then unzips it on another thread. It
     * works through the adapter's fields, not through its params or its result string.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {

                // Storage is checked inside the background method, so the state is the one at
                // download time.
                refreshStorageState();
                if (!storageReadable || !storageWritable) {
                    downloadFailed = true;
                    return "";
                }
                URL url = new URL(imagesLink);
                // The length is read from one connection, and the bytes come from a second
                // connection that openStream opens.
                int fileLength = url.openConnection().getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream());

                String[] strArray = imagesLink.split("/");
                String imageName = strArray[strArray.length - 1];
                // When the name contains .zip, imagesLink becomes just that name. onPostExecute
                // appends it to baseDir to find the saved archive.
                if (imageName.contains(".zip")) {
                    imagesLink = imageName;
                    zipName = imagesLink;
                }
                File baseDirectory = new File(baseDir);
                // Creates baseDir and any missing parent folders before the output file is opened.
                if (!baseDirectory.isDirectory()) {
                    baseDirectory.mkdirs();
                }
                output = new FileOutputStream(baseDir + imageName);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // The percent is computed in long before the cast, so total times 100 cannot
                // overflow int on large files. With a length of 40000, after 10000 bytes it
                // publishes 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }

                // On success the streams are closed here, and finally closes them again with close
                // errors ignored. On failure finally is the only close.
                output.flush();
                output.close();


                input.close();


                // The returned JSON is only a marker, and onPostExecute does not read it.
                JSONObject success = new JSONObject();
                success.put("message", "success");
                return success.toString();

            } catch (Exception e) {
                downloadFailed = true;
                e.printStackTrace();
                return "";
            } finally {
                try { if (output != null) output.close(); } catch (Exception ignored) { }
                try { if (input != null) input.close(); } catch (Exception ignored) { }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A finishing activity stops here. A failed download or unwritable storage skips the
            // unzip, drops the partial archive and the stored test, and clears the row.
            if (((Activity) context).isFinishing()) {
                return;
            }
            if (downloadFailed) {
                // Splitting on / and taking the last segment gives the archive name whether
                // imagesLink still holds the full URL or has been reduced to the name.
                String[] parts = imagesLink.split("/");
                new File(baseDir + parts[parts.length - 1]).delete();
                // With the stored JSON removed, a rebind finds no test_json row and shows the
                // download icon again, so the test can be fetched anew.
                database.delete("test_json", "user_id = ? AND test_id = ?",
                        new String[]{SharedPrefs.getString(context, "user_id"), selectedTestId});
                downloading = false;
                if (items != null && position < items.size()) {
                    items.get(position).setDownloading(false);
                }
                notifyDataSetChanged();
                CommonUtil.showToast(context, "Something went wrong. Please try later");
                return;
            }
            // For .zip links, imagesLink is the bare archive name by this point, so this is the
            // saved file's path.
            final String pathFile = baseDir + imagesLink;
            final String dir = baseDir;

            // Extraction runs on its own thread so it doesn't block the UI. The row is marked done
            // before extraction finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new ZipExtractor(pathFile, dir).unzip();
                }
            }).start();
            downloading = false;
            markDownloadDone(position);


        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int progress = values[0];

            // Progress is stored in the row's downloadProgress field, and downloading is set true.
            // onBindViewHolder reads these fields to draw the progress bar and the percent text.
            updateProgress(position, values[0]);


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


    }

    /**
     * Sets the two storage flags from the external storage state. DownloadTask calls it from its
     * background thread and needs both flags true.
     */
    private void refreshStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            storageWritable = true;
            storageReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            storageReadable = true;
            storageWritable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            storageReadable = false;
            storageWritable = false;
        }
    }

    /**
     * Escapes a value as an SQL string literal for the hand-built where clauses. It wraps the text
     * in single quotes and doubles any quote inside, so O'Neil becomes 'O''Neil'. String.valueOf
     * turns a null into the four letters null.
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


    /**
     * On failure only the redraw happens, and the button text stays whatever the bind chose.
     */
    @Override
    public void onDownloadFinished(boolean success) {
        // This fires for the document download started from the answer-text rows. The row at
        // position is marked on success so its button can read "View".
        if (success) {
            items.get(position).setButtonText("View");
        }
        notifyDataSetChanged();

    }

    @Override
    public void onResponse(String testJson, RequestType testRequestType, boolean successful) {
        switch (testRequestType) {
            case LOAD_TEST:
                if (!testJson.isEmpty()) {
                    // Question counts are added to the JSON before handleTestResponse parses and
                    // stores it.
                    String json2 = CommonUtil.addQuestionCountsToJson(testJson);
                    handleTestResponse(json2);
                    return;
                }
                downloading = false;
                CommonUtil.showToast(context, "Something went wrong. Please try later");
                notifyDataSetChanged();
                break;

        }
    }

    /**
     * Each add redraws the whole list.
     */
    public void addItem(ApplicationForm item) {
        items.add(item);
        notifyDataSetChanged();
    }


    @Override
    public TestViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // create a new view
        View v = LayoutInflater.from(context)
                .inflate(R.layout.tests_under_subtopics_row, parent, false);

        return new TestViewHolder(v);
    }


    /**
     * Looks up the row's views once per holder and sets the progress drawable, so binding only has
     * to change state.
     */
    class TestViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        CustomTextviews nameView, countTimeView, lockIcon;
        Button actionButton;
        ImageView downloadIcon;
        TextView statusText;

        TestViewHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.download_progress);
            lockIcon = (CustomTextviews) itemView.findViewById(R.id.lockd_test_icon);
            nameView = (CustomTextviews) itemView.findViewById(R.id.test_name);
            countTimeView = (CustomTextviews) itemView.findViewById(R.id.quecount_time);

            actionButton = (Button) itemView.findViewById(R.id.action_btn2);
            RelativeLayout mRow = (RelativeLayout) itemView.findViewById(R.id.mRow);

            downloadIcon = (ImageView) itemView.findViewById(R.id.download);
            statusText = (TextView) itemView.findViewById(R.id.text);
            Drawable b = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            progressBar.setProgressDrawable(b);

        }


    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The id is the position itself, so it changes when the row moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public void onBindViewHolder(final TestViewHolder holder, final int index) {


        // Rows with offline_online "0" and a non-empty link are document rows. All other rows are
        // test rows. A row with offline_online "0" and an empty link shows only its name, with
        // no button.
        final ApplicationForm item = items.get(index);
        if (item.getOfflineOnline().equals("0")) {
            if (!item.getLink().equals("")) {

                holder.actionButton.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);

                holder.countTimeView.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.GONE);

                holder.nameView.setText(items.get(index).getTestName());

                // For a link ending in docs/notes.pdf, fileName is notes.pdf, and localFile is
                // baseDir plus the user id plus /notes.pdf.
                String userPdf = item.getLink();
                if (!userPdf.equals("")) {
                    fileName = userPdf.substring(userPdf.lastIndexOf("/") + 1);
                    localFile = new File(baseDir + SharedPrefs.getString(context, "user_id") + "/" + fileName);
                }

                // An unlocked value of 0 means the row is locked. A test type of "6" means the row shows
                // a solution view.
                if (item.getUnlocked() == 0) {
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText("Unlock");
                    holder.actionButton.setCompoundDrawablePadding(5);
                    holder.actionButton.setBackgroundResource(R.drawable.orange_btn_states);

                } else if (item.getTestType().equalsIgnoreCase("6")) {

                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                    holder.actionButton.setText("View Solution");
                    holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.lockIcon.setVisibility(View.GONE);


                } else {
                    // A stored text of Download defers to the disk: the button reads View if the
                    // file exists and Download if not. Any other stored text, such as the View set
                    // by onDownloadFinished, reads View.
                    if (item.getButtonText().equals("Download")) {
                        if (!item.getLink().equals("")) {
                            if (localFile.exists())
                                holder.actionButton.setText("View");
                            else
                                holder.actionButton.setText("Download");
                            holder.actionButton.setVisibility(View.VISIBLE);
                        } else holder.actionButton.setVisibility(View.GONE);

                    } else {
                        holder.actionButton.setText("View");
                    }
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setBackgroundResource(R.drawable.blue_btn_states);
                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                }


                //Downloading files functionality

                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The connectivity check comes first, so while offline this click only
                        // shows a toast, even for a file already on disk.
                        if (!CommonUtil.isNetworkAvailable(context)) {
                            CommonUtil.showToast(context, "No internet connection!");
                            return;
                        }

                        // holder.getAdapterPosition() gives the row's current position, so the click uses the item
                        // now shown, not the index from the bind.
                        if (items.get(holder.getAdapterPosition()).getUnlocked() == 0) {
                            CommonUtil.showSimpleAlert(context, "", context.getResources().getString(R.string.unlock_test));
                        } else if (items.get(holder.getAdapterPosition()).getTestType().equalsIgnoreCase("6")) {
                            Intent intent = new Intent(context, BookSolution.class);
                            intent.putExtra("data", items.get(holder.getAdapterPosition()).getQuestionIds());
                            intent.putExtra("test_id", items.get(holder.getAdapterPosition()).getTestId());
                            intent.putExtra("test_name", items.get(holder.getAdapterPosition()).getTestName());
                            intent.putExtra("lang", items.get(holder.getAdapterPosition()).getLang());
                            context.startActivity(intent);
                        } else {
                            // fileName and localFile are rebuilt from this row's link, because
                            // other binds may have overwritten them since this row was drawn.
                            String userPdf = item.getLink();
                            if (!userPdf.equals("")) {
                                fileName = userPdf.substring(userPdf.lastIndexOf("/") + 1);
                                localFile = new File(baseDir + SharedPrefs.getString(context, "user_id") + "/" + fileName);
                            }
                            if (localFile.exists()) {
                                // A file already on disk opens directly from the user's folder.
                                CommonUtil.openDocumentFile(context, baseDir + SharedPrefs.getString(context, "user_id") + "/" + fileName);
                            } else {
                                if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
                                    // Storing position lets onDownloadFinished mark this row.
                                    position = holder.getAdapterPosition();
                                    FileDownloadTask downloadFile = new FileDownloadTask(context);
                                    downloadFile.setListener(TestListAdapter2.this);
                                    downloadFile.execute(item.getLink(), fileName);
                                } else {
                                    holder.actionButton.setText("Download");
                                    CommonUtil.showToast(context, "Check your internet connection");
                                }
                            }
                        }

                    }
                });
            } else {
                // Name-only row. The listener is cleared because a reused holder may still carry
                // one from an earlier row.
                holder.actionButton.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.countTimeView.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.GONE);
                holder.nameView.setText(item.getTestName());
                holder.actionButton.setOnClickListener(null);
            }
        } else {
            // The item's flags set visibility first. The state branches below may then change the
            // button's text, visibility and the icon.
            if (item.isDownloadIconShown()) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                holder.downloadIcon.setVisibility(View.GONE);
            }

            if (item.isActionShown()) {
                holder.actionButton.setVisibility(View.VISIBLE);
            } else {
                holder.actionButton.setVisibility(View.GONE);
            }

            // downloading together with downloadProgress drives the progress display. Progress of 0 or less
            // show an indeterminate bar. Values from 1 to 99 show a percent, and 100 brings the
            // action button back.
            if (item.isDownloading()) {
                holder.progressBar.setVisibility(View.VISIBLE);
                if (items.get(index).isDownloading()) {
                    holder.actionButton.setVisibility(View.GONE);
                    if (items.get(index).getDownloadProgress() <= 0) {
                        holder.progressBar.setIndeterminate(true);
                    } else {
                        holder.progressBar.setIndeterminate(false);
                        holder.progressBar.setProgress(0);
                        holder.progressBar.setMax(100);
                        holder.actionButton.setVisibility(View.GONE);
                        holder.progressBar.setProgress(items.get(index).getDownloadProgress());
                        holder.progressBar.setIndeterminate(false);
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setText(String.format(Locale.ENGLISH, "%d %%", items.get(index).getDownloadProgress()));
                        if (items.get(index).getDownloadProgress() == 100) {
                            holder.statusText.setVisibility(View.GONE);
                            holder.actionButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                holder.statusText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
            }

            CommonUtil.applyTypeface(context, holder.actionButton, WidgetType.BUTTON, FontType.CALIBRI, Typeface.NORMAL);

            if (item.getUnlocked() == 0) {
                holder.actionButton.setBackgroundResource(R.drawable.orange_btn_states);
                holder.actionButton.setText("Unlock");
                holder.actionButton.setCompoundDrawablePadding(5);
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.col999));
                holder.lockIcon.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);

            } else {

                // A solution row is checked before attempt state, so it reads View Solution
                // whatever its attempted value.
                if (item.getTestType().equalsIgnoreCase("6")) {

                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                    holder.actionButton.setText("View Solution");
                    holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.lockIcon.setVisibility(View.GONE);

                } else if (item.getAttempted() == 0 && item.getUnlocked() > 0) {
                    holder.actionButton.setBackgroundResource(R.drawable.blue_btn_states);
                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    // Outside challenge mode, the button follows local state in order. A resume
                    // row gives Resume, an attempted flag of Y gives Scorecard or Analysis, and
                    // stored JSON gives Take Test. Otherwise the button hides and the download
                    // icon shows.
                    if (!isChallenge) {
                        int resumeCheck = database.countRows("resume_test", "test_id like " + quote(items.get(index).getTestId()) + " AND user_id = "
                                + quote(SharedPrefs.getString(context, "user_id")));
                        if (resumeCheck > 0) {
                            holder.actionButton.setText("Resume");
                        } else {
                            String testAttempted = database.getTestAttempted("" + items.get(index).getTestId(), SharedPrefs.getString(context, "user_id"));

                            if (testAttempted != null && testAttempted.equalsIgnoreCase("Y")) {
                                holder.actionButton.setText(items.get(index).getPlayAsChallenge() == 1 ? "Scorecard" : "Analysis");
                                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                            } else {
                                int questionCountDatabase = database.countRows("test_json", "test_id = " + quote(items.get(index).getTestId()) + " AND user_id = "
                                        + quote(SharedPrefs.getString(context, "user_id")));
                                if (questionCountDatabase > 0) {
                                    holder.actionButton.setText(!items.get(index).getTestType().equalsIgnoreCase("6") ? "Take Test" : "View Solution");
                                    // Even with stored JSON, the button stays hidden while the
                                    // item's actionShown flag is false, as it is during an archive
                                    // download.
                                    if (item.isActionShown()) {
                                        holder.actionButton.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.actionButton.setVisibility(View.GONE);
                                    }
                                    holder.downloadIcon.setVisibility(View.GONE);
                                } else {
                                    holder.actionButton.setVisibility(View.GONE);
                                    holder.downloadIcon.setVisibility(View.VISIBLE);

                                }
                            }

                        }
                    } else {
                        holder.actionButton.setText("Challenge");
                    }


                    holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    // INVISIBLE keeps the lock icon's space in the layout, unlike the GONE used in
                    // the other branches.
                    holder.lockIcon.setVisibility(View.INVISIBLE);

                } else if (item.getAttempted() == 1) {

                    // An attempted value of 1 gives the analysis button. Playing as a challenge
                    // turns its label into Scorecard.
                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                    holder.actionButton.setText(items.get(index).getPlayAsChallenge() == 1 ? "Scorecard" : "Analysis");

                    holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.lockIcon.setVisibility(View.GONE);
                }
            }


            holder.actionButton.setFocusable(false);
            // The lock icon is a glyph from the icon font, set as text and coloured grey.
            holder.lockIcon.setText(context.getString(R.string.locked_icon));
            holder.lockIcon.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.lockIcon.setFont(FontType.ICON_FONT, Typeface.NORMAL);

            holder.nameView.setText(items.get(index).getTestName());
            holder.countTimeView.setText("Q " + items.get(index).getQuestionCount() + " | " + items.get(index).getTotalTime() / 60 + "  min");

            // Reads the item through getAdapterPosition at click time. Unattempted tests lead to a
            // web view, a resume, the analysis, the test info screen or a fetch of the test.
            // Attempted tests lead to the analysis.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!CommonUtil.isNetworkAvailable(context)) {
                        CommonUtil.showToast(context, "No internet connection!");
                        return;
                    }
                    if (items.get(holder.getAdapterPosition()) == null)
                        return; //safety check
                    if (items.get(holder.getAdapterPosition()).getUnlocked() == 0) {
                        CommonUtil.showSimpleAlert(context, "", context.getResources().getString(R.string.unlock_test));
                    } else if (items.get(holder.getAdapterPosition()).getTestType().equalsIgnoreCase("6")) {
                        Intent intent = new Intent(context, BookSolution.class);
                        intent.putExtra("data", items.get(holder.getAdapterPosition()).getQuestionIds());
                        intent.putExtra("test_id", items.get(holder.getAdapterPosition()).getTestId());
                        intent.putExtra("test_name", items.get(holder.getAdapterPosition()).getTestName());
                        intent.putExtra("lang", items.get(holder.getAdapterPosition()).getLang());
                        context.startActivity(intent);
                    } else if (items.get(holder.getAdapterPosition()).getAttempted() == 0) {
                        // takenId is kept in a field so the analysis intent below can pass it.
                        takenId = items.get(holder.getAdapterPosition()).getTestTakenId();
                        // When handle is not 1, the test opens in a web view. The row's analysis link
                        // is used if present; otherwise the platform URL is built from the test,
                        // category, user, version and device ids.
                        if (items.get(holder.getAdapterPosition()).getHandle() != 1) {

                            Intent intent;
                            if (!TextUtils.isEmpty(items.get(holder.getAdapterPosition()).getAnalysisLink())) {

                                intent = new Intent(context, TestPlatformWebView.class);
                                intent.putExtra("link", items.get(holder.getAdapterPosition()).getAnalysisLink());
                                intent.putExtra("header_text", items.get(holder.getAdapterPosition()).getTestName());
                                intent.putExtra("is_header", items.get(holder.getAdapterPosition()).getIsHeader());

                            } else {
                                webUrl = CommonUtil.getDomain2Url(context) + "/app/test_platform/html.php?test_id=" + items.get(holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefs.getString(context, "main_cat_id") + "&user_id="
                                        + SharedPrefs.getString(context, "user_id") + "&platform=android&app_name=exam_prep&version="
                                        + CommonUtil.getAppVersionCode(context) + "&t_taken_id="
                                        + items.get(holder.getAdapterPosition()).getTestTakenId() + "&device_id=" + CommonUtil.getAndroidId(context);
                                webTitle = items.get(holder.getAdapterPosition()).getTestName();
                                intent = new Intent(context, WebLinkNew.class);
                                intent.putExtra("link", webUrl);
                                intent.putExtra("header_text", items.get(holder.getAdapterPosition()).getTestName());

                            }

                            context.startActivity(intent);
                            return;
                        }

                        // In challenge mode, tests that don't open in a web view do nothing from
                        // this button.
                        if(isChallenge){
                            return;
                        }
                        int resumeCheck = database.countRows("resume_test", "test_id like " + quote(items.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = "
                                + quote(SharedPrefs.getString(context, "user_id")));
                        CommonUtil.logMessage(LogLevel.ERROR, "TestListAdapterNew ", "resumeCheck " + resumeCheck);
                        if (resumeCheck > 0) {
                            //resume functionality
                            String language = database.queryFirstString("resume_test", "language", "test_id like " + quote(items.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = "
                                    + quote(SharedPrefs.getString(context, "user_id")));
                            String ttakenId = database.queryFirstString("ttaken_table", "ttakenId", "test_id = " + quote(items.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = "
                                    + quote(SharedPrefs.getString(context, "user_id")));

                            // Resume opens TestInfo with the stored taken id, boolFlag true and
                            // no_entry_in_database false.
                            pendingIntent = new Intent(context, TestInfo.class);
                            pendingIntent.putExtra("ttakenId", ttakenId);
                            pendingIntent.putExtra("btn", "Resume");
                            pendingIntent.putExtra("testattempted", "");
                            if (language.equalsIgnoreCase("english"))
                                pendingIntent.putExtra("languageFlag", true);
                            else
                                pendingIntent.putExtra("languageFlag", false);
                            pendingIntent.putExtra("test_id", items.get(holder.getAdapterPosition()).getTestId() + "");
                            pendingIntent.putExtra("boolFlag", true);
                            pendingIntent.putExtra("no_entry_in_database", false);
                            pendingIntent.putExtra("test_name", items.get(holder.getAdapterPosition()).getTestName());
                            pendingIntent.putExtra("isMock", items.get(holder.getAdapterPosition()).getIsMock());
                            pendingIntent.putExtra("lang", items.get(holder.getAdapterPosition()).getLang());
                            pendingIntent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                        } else {
                            String testAttempted = database.getTestAttempted("" + items.get(holder.getAdapterPosition()).getTestId(), SharedPrefs.getString(context, "user_id"));

                            // Attempted locally with Y opens the analysis screen.
                            // no_entry_in_database is put twice, and the later put wins, so it
                            // ends true only when no test_json row exists for this test and user.
                            if (testAttempted != null && testAttempted.equalsIgnoreCase("Y")) {

                                    analysisMode = true;
                                    pendingIntent = new Intent(context, GeneralAnalysis.class);
                                    pendingIntent.putExtra("no_entry_in_database", true);
                                    // Sectional analysis is asked for only when the test has more
                                    // than one section.
                                    if (items.get(holder.getAdapterPosition()).getSectionCount() > 1) {
                                        pendingIntent.putExtra("show_sectional_analysis", true);
                                    } else {
                                        pendingIntent.putExtra("show_sectional_analysis", false);
                                    }
                                    pendingIntent.putExtra("main_cat_name", SharedPrefs.getString(context, "main_cat_name"));
                                    pendingIntent.putExtra("main_cat_id", SharedPrefs.getString(context, "main_cat_id"));


                                    pendingIntent.putExtra("boolFlag", false);
                                    pendingIntent.putExtra("testattempted", "");
                                    pendingIntent.putExtra("no_entry_in_database", database.countRows("test_json", "test_id = " + quote(items.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = "
                                            + quote(SharedPrefs.getString(context, "user_id"))) > 0 ? false : true);

                                    pendingIntent.putExtra("test_name", items.get(holder.getAdapterPosition()).getTestName());
                                    pendingIntent.putExtra("date", items.get(holder.getAdapterPosition()).getDate());
                                    pendingIntent.putExtra("ttakenId", takenId);
                                    pendingIntent.putExtra("isMock", items.get(holder.getAdapterPosition()).getIsMock());


                                pendingIntent.putExtra("test_id", items.get(holder.getAdapterPosition()).getTestId() + "");
                                pendingIntent.putExtra("lang", items.get(holder.getAdapterPosition()).getLang());

                            } else if (testAttempted != null && testAttempted.equalsIgnoreCase("N")) {

                                // With a value of N and stored JSON, the test info screen opens
                                // with Start. Without stored JSON, the test is fetched instead.
                                int questionCountDatabase = database.countRows("test_json", "test_id = " + quote(items.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = "
                                        + quote(SharedPrefs.getString(context, "user_id")));
                                if (questionCountDatabase > 0) {
                                    //show test info

                                    pendingIntent = new Intent(context, TestInfo.class);
                                    pendingIntent.putExtra("btn", "Start");
                                    pendingIntent.putExtra("test_id", items.get(holder.getAdapterPosition()).getTestId() + "");
                                    pendingIntent.putExtra("isMock", items.get(holder.getAdapterPosition()).getIsMock());
                                    pendingIntent.putExtra("lang", items.get(holder.getAdapterPosition()).getLang());

                                    ContentValues cv = new ContentValues();
                                    cv.put("isMock", items.get(holder.getAdapterPosition()).getIsMock());
                                    cv.put("language", items.get(holder.getAdapterPosition()).getLang());
                                } else {
                                    // With no stored test JSON, the test is requested from the
                                    // server and the response comes back through onResponse.
                                    // No screen opens from this click.
                                    if(NetworkChecker.getInstance(context).isNetworkAvailable()){
                                        //LOAD TEST
                                        String url = CommonUtil.getDomain1Url(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                        FormBody.Builder requestParams = new FormBody.Builder();
                                        requestParams.add("test_id", items.get(holder.getAdapterPosition()).getTestId());
                                        requestParams.add("isChallenge", "false");
                                        requestParams.add("sol_required", "0");
                                        requestParams.add("user_id", SharedPrefs.getString(context, "user_id"));
                                        new PostRequestTask(context, url + "test_json", requestParams, RequestType.LOAD_TEST, TestListAdapter2.this).execute();
                                    }

                                    return;
                                }
                            } else return;
                        }
                        // Reached only from the resume, Y and stored-JSON N branches, each of
                        // which has just built pendingIntent. A null or any other attempted value
                        // has already returned.
                        context.startActivity(pendingIntent);
                    } else {
                        // For an attempted test, the button is restyled at once to the analysis
                        // look before the screen opens.
                        takenId = items.get(holder.getAdapterPosition()).getTestTakenId();
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                        holder.actionButton.setText(items.get(holder.getAdapterPosition()).getPlayAsChallenge() == 1 ? "Scorecard" : "Analysis");
                        analysisMode = true;

                        if (items.get(holder.getAdapterPosition()).getHandle() != 1) {
                            Intent intent;
                            if (!TextUtils.isEmpty(items.get(holder.getAdapterPosition()).getAnalysisLink())) {
                                intent = new Intent(context, TestPlatformWebView.class);
                                intent.putExtra("link", items.get(holder.getAdapterPosition()).getAnalysisLink());
                                intent.putExtra("header_text", items.get(holder.getAdapterPosition()).getTestName());
                                intent.putExtra("is_header", items.get(holder.getAdapterPosition()).getIsHeader());
                            } else {
                                webUrl = CommonUtil.getDomain2Url(context) + "/app/test_platform/html.php?test_id=" + items.get(holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefs.getString(context, "main_cat_id") + "&user_id="
                                        + SharedPrefs.getString(context, "user_id") + "&platform=android&app_name=exam_prep&version="
                                        + CommonUtil.getAppVersionCode(context) + "&t_taken_id="
                                        + items.get(holder.getAdapterPosition()).getTestTakenId() + "&device_id=" + CommonUtil.getAndroidId(context);
                                webTitle = items.get(holder.getAdapterPosition()).getTestName();
                                intent = new Intent(context, WebLinkNew.class);
                                intent.putExtra("link", webUrl);
                                intent.putExtra("header_text", items.get(holder.getAdapterPosition()).getTestName());
                            }
                            context.startActivity(intent);
                            return;
                        }

                        // Native analysis, with the same extras as the locally attempted case
                        // above.
                        pendingIntent = new Intent(context, GeneralAnalysis.class);
                        if (items.get(holder.getAdapterPosition()).getSectionCount() > 1) {
                            pendingIntent.putExtra("show_sectional_analysis", true);
                        } else {
                            pendingIntent.putExtra("show_sectional_analysis", false);
                        }
                        pendingIntent.putExtra("main_cat_name", SharedPrefs.getString(context, "main_cat_name"));
                        pendingIntent.putExtra("main_cat_id", SharedPrefs.getString(context, "main_cat_id"));

                        pendingIntent.putExtra("boolFlag", false);
                        pendingIntent.putExtra("testattempted", "");
                        pendingIntent.putExtra("no_entry_in_database", database.countRows("test_json", "test_id = " + quote(items.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = "
                                + quote(SharedPrefs.getString(context, "user_id"))) > 0 ? false : true);

                        pendingIntent.putExtra("test_name", items.get(holder.getAdapterPosition()).getTestName());
                        pendingIntent.putExtra("date", items.get(holder.getAdapterPosition()).getDate());
                        pendingIntent.putExtra("ttakenId", takenId);
                        pendingIntent.putExtra("isMock", items.get(holder.getAdapterPosition()).getIsMock());

                        pendingIntent.putExtra("test_id", items.get(holder.getAdapterPosition()).getTestId() + "");
                        pendingIntent.putExtra("lang", items.get(holder.getAdapterPosition()).getLang());
                        context.startActivity(pendingIntent);
                    }
                }
            });


            // Native tests, those with handle 1, are fetched or started from this icon. Other
            // handles open the same web page the action button would.
            holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (items.get(holder.getAdapterPosition()).getHandle() == 1) {
                        // At most five stored tests not entered through analysis are allowed. At
                        // five or more, the remove dialog opens instead, even when this test is
                        // already stored.
                        if (database.countRows("test_json", "user_id= " + quote(SharedPrefs.getString(context, "user_id")) +
                                " AND entered_via_analysis = 0") >= 5) {
                            showRemoveDialog();
                            return;
                        } else if (downloading) {
                            CommonUtil.showToast(context, "Please wait another test is downloading....");
                            return;
                        }

                        int questionCountDatabase = database.countRows("test_json", "test_id = " + quote(items.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = "
                                + quote(SharedPrefs.getString(context, "user_id")));
                        if (questionCountDatabase > 0) {
                            //show test info
                            pendingIntent = new Intent(context, TestInfo.class);
                            pendingIntent.putExtra("btn", "Start");
                            pendingIntent.putExtra("test_id", items.get(holder.getAdapterPosition()).getTestId() + "");
                            pendingIntent.putExtra("isMock", items.get(holder.getAdapterPosition()).getIsMock());
                            pendingIntent.putExtra("lang", items.get(holder.getAdapterPosition()).getLang());

                            ContentValues cv = new ContentValues();
                            cv.put("isMock", items.get(holder.getAdapterPosition()).getIsMock());
                            cv.put("language", items.get(holder.getAdapterPosition()).getLang());
                            // The item's mock flag and language are written back into the stored
                            // test row before the test info screen opens.
                            database.updateRows("test_json", cv, "test_id = " + quote(items.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = "
                                    + quote(SharedPrefs.getString(context, "user_id")), null);
                            context.startActivity(pendingIntent);

                        } else {

                            if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
                                // These fields carry the download through onResponse,
                                // handleTestResponse and DownloadTask.
                                selectedTestId = items.get(holder.getAdapterPosition()).getTestId();
                                downloading = true;
                                //LOAD TEST
                                position = holder.getAdapterPosition();
                                isMock = items.get(holder.getAdapterPosition()).getIsMock();
                                language = items.get(holder.getAdapterPosition()).getLang();

                                // The holder is switched to an indeterminate bar directly, without
                                // touching the item. A rebind before progress arrives draws the
                                // row from its item flags again.
                                holder.actionButton.setVisibility(View.GONE);
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.setIndeterminate(true);

                                String url = CommonUtil.getDomain1Url(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                FormBody.Builder requestParams = new FormBody.Builder();
                                requestParams.add("test_id", items.get(holder.getAdapterPosition()).getTestId());
                                requestParams.add("isChallenge", "false");
                                requestParams.add("sol_required", "0");
                                requestParams.add("user_id", SharedPrefs.getString(context, "user_id"));
                                new PostRequestTask(context, url + "test_json", requestParams, RequestType.LOAD_TEST, TestListAdapter2.this).execute();
                            } else {
                                CommonUtil.showToast(context, "No internet connection!");
                            }
                        }
                    } else {
                        Intent intent;
                        if (!TextUtils.isEmpty(items.get(holder.getAdapterPosition()).getAnalysisLink())) {
                            intent = new Intent(context, TestPlatformWebView.class);
                            intent.putExtra("link", items.get(holder.getAdapterPosition()).getAnalysisLink());
                            intent.putExtra("header_text", items.get(holder.getAdapterPosition()).getTestName());
                            intent.putExtra("is_header", items.get(holder.getAdapterPosition()).getIsHeader());
                        } else {
                            // The platform URL carries the test id, category, user, app version,
                            // taken id and device id as query parameters.
                            String link = CommonUtil.getDomain2Url(context) + "/app/test_platform/html.php?test_id=" + items.get(holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefs.getString(context, "main_cat_id") + "&user_id="
                                    + SharedPrefs.getString(context, "user_id") + "&platform=android&app_name=exam_prep&version="
                                    + CommonUtil.getAppVersionCode(context) + "&t_taken_id="
                                    + items.get(holder.getAdapterPosition()).getTestTakenId() + "&device_id=" + CommonUtil.getAndroidId(context);
                            intent = new Intent(context, WebLinkNew.class);
                            intent.putExtra("link", link);
                            intent.putExtra("header_text", items.get(holder.getAdapterPosition()).getTestName());
                        }
                        context.startActivity(intent);

                    }


                }

            });
        }

        // Applied to rows of every kind.
        holder.nameView.setFont(FontType.CALIBRI, Typeface.NORMAL);


    }

    /**
     * cancel(true) interrupts the background thread. A cancelled AsyncTask gets onCancelled
     * instead of onPostExecute, so no unzip or markDownloadDone follows. The file removed is the
     * one named selectedTestId plus .zip in the external files folder, if it exists.
     */
    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;

        }
        File file = new File(CommonUtil.getExternalFilesDirPath(context) + selectedTestId + ".zip");
        if (file.exists())
            file.delete();
    }

    /**
     * Lists the user's stored tests so one can be removed when the limit of five is reached.
     * Picking a row arms its remove icon. Tapping that icon deletes the test's JSON row, closes
     * the dialog and redraws the list, so that test's row offers its download icon again.
     */
    private void showRemoveDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.list_dialog, null);


        TextView filter = (TextView) promptView.findViewById(R.id.filter);
        ListView listView = (ListView) promptView.findViewById(R.id.list);
        CustomTextviews closeTxt = (CustomTextviews) promptView.findViewById(R.id.close_icon);
        closeTxt.setFont(FontType.ICON_FONT, Typeface.NORMAL);


        alertDialog.setView(promptView);

        filter.setText("Select Test to Remove");
        final AlertDialog dialog = alertDialog.create();

        ArrayList<Credentials> mItems = new ArrayList<>();
        // This lists the user's downloaded tests that were not entered through analysis, with the
        // name looked up per id. Each Credentials holds the test's id and name.
        String[] entries = database.queryStringColumn(false, "test_json","test_id", "user_id = " + quote(SharedPrefs.getString(context, "user_id")) +
                " AND entered_via_analysis = 0",null);

        // One name query runs per id, so building the dialog costs one query for each stored test.
        for (int i = 0; i < entries.length; i++) {
            String testName = database.queryFirstString("test_json","test_name","user_id = " + quote(SharedPrefs.getString(context, "user_id")) + " AND test_id = "
                    + quote(entries[i]));
            Credentials entry = new Credentials();
            entry.setTestId(entries[i]);
            entry.setTestName(testName);
            mItems.add(entry);
        }

        // Each Credentials entry gives the dialog row its test id and name, and the row click
        // reads the entry back through getItemAtPosition.
        final DeleteTestsAdapter dta = new DeleteTestsAdapter(context, mItems);
        listView.setAdapter(dta);

        closeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                final Credentials itemAtPosition = (Credentials) parent.getItemAtPosition(position);
                ImageView remove_tests = (ImageView) view.findViewById(R.id.remove_tests);
                // The remove listener is attached only after the row is picked, so the first tap
                // selects the row and a tap on its icon then deletes.
                remove_tests.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only the test_json row is deleted, matched on the quoted user id and
                        // test id.
                        database.delete("test_json", "user_id =" + quote(SharedPrefs.getString(context, "user_id")) +
                                " AND test_id = " + quote(itemAtPosition.getTestId()), (String[]) null);
                        dialog.dismiss();
                        // The redraw makes every row query test_json again, so a removed test's
                        // row shows its download icon.
                        notifyDataSetChanged();
                    }
                });

            }
        });


        dialog.show();

    }


}
