/*
 * Plays a test's ordered list of audio, video and detail sections built from the "av_data" JSON
 * passed in the launching Intent, and records which local-track sections the user has finished in
 * the audio_section_table database table. onResume parses the JSON once per needsDataLoad flag,
 * inserts rows for local-track sections and restores their played flags into the adapter. Item
 * taps go through onItemClick, which enforces sequential, single-listen playback before streaming
 * audio through a MediaPlayer or launching a video or detail screen. Completion of a section flows
 * into onSectionDone, and once no local-track row remains unplayed, enableSolutionIfNeeded posts
 * an enable_solution request whose reply arrives in onResponse.
 */
package com.symeVex.android.lspPrep.barCodeScanDetail;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.classes.VideoPlayerExo;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeAudio extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener, BarcodeAudioAdapter.BarcodeItemListener, MediaPlayer.OnPreparedListener, ResponseListener {

    RecyclerView recyclerView;
    RelativeLayout audioLayer;
    private TextView seekDuration;
    TextView questionTitle;
    WebView transcriptWeb;
    /**
     * localTrackCount is the number of sections flagged local_track 1; currentSection is the
     * 0-based index of the section being played; durationMs is the prepared track length used for
     * the remaining-time display.
     */
    private int localTrackCount, currentSection, durationMs;
    private ImageButton playPauseButton;
    private ClassroomDatabase database;
    private MediaPlayer mediaPlayer;
    /**
     * Static, so it is shared by every instance; onCreate sets it and onResume clears it, which
     * limits parsing to the first resume after creation.
     */
    public static boolean needsDataLoad = false;

    private BarcodeAudioAdapter adapter;

    private String avData = "", testName = "", testId = "", userId;
    private BarcodeItem currentItem;
    /**
     * Holds the sections in JSON order; adapter positions, currentSection and the stored
     * section_no minus one all index into this list.
     */
    private ArrayList<BarcodeItem> sections;
    private FormBody.Builder solutionParams;
    RelativeLayout parentLayout;

    /**
     * Created on the thread that builds the activity, so the seek-time runnables it posts run on
     * the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Self-rescheduling ticker: each runnable first calls this method again, which posts the next
     * tick only while playing, then shows the remaining time, e.g. durationMs 125000 at position
     * 5000 displays 2:00. Pausing stops the chain because the next check sees isPlaying false.
     */
    private void updateSeekDuration() {
        if (mediaPlayer.isPlaying()) {
            Runnable notification = () -> {
                updateSeekDuration();
                long duration = (durationMs - mediaPlayer.getCurrentPosition());
                seekDuration.setText(formatTime((int) duration));
            };
            handler.postDelayed(notification, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result counts; a cancelled video leaves the section unfinished.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 8777 is the request code onItemClick uses when launching the video player, and
                // the player returns the section index as "pos".
                case 8777:
                    if (data.hasExtra("pos")) {
                        currentSection = data.getIntExtra("pos", 0);
                        onSectionDone(currentSection);
                    }
                    break;
                default:
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BA", "default");
            }
        }
    }

    /**
     * Returns how many entries have local_track equal to 1; a parse failure stops the loop and
     * returns the count reached so far.
     */
    private int countLocalTracks(JSONArray sections) {
        int count = 0;
        try {
            for (int i = 0; i < sections.length(); i++) {
                JSONObject obj = sections.getJSONObject(i);
                if (obj.has("local_track") && obj.getInt("local_track") == 1)
                    count++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Converts milliseconds to h:m:ss with the hours part left out when zero and seconds padded to
     * two digits, e.g. 3725000 gives 1:02:05 and 65000 gives 1:05.
     */
    public static String formatTime(long milliseconds) {
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        String hoursString = hours > 0 ? hours + ":" : "";
        String minutesString = minutes + ":";
        String secondsString = seconds < 10 ? "0" + seconds : "" + seconds;

        String time = hoursString + minutesString + secondsString;
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "time", "=" + time);
        return time;
    }

    /**
     * Wraps the value in single quotes with embedded quotes doubled via DatabaseUtils, so it can
     * be placed in a WHERE string; a null becomes the text null through String.valueOf.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Copies stored played flags onto the in-memory sections for this test and user, reading rows
     * ordered by id and mutating the same list it returns.
     */
    private ArrayList<BarcodeItem> markPlayedSections(ArrayList<BarcodeItem> items) {
        Cursor c = database.queryRows("audio_section_table", new String[]{"section_no", "played"},
                "test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId), "id");
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                int sec_no = c.getInt(c.getColumnIndex("section_no"));
                int played = c.getInt(c.getColumnIndex("played"));
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BA", "getSecPlayedList sec_no=" + sec_no + " played=" + played);
                // section_no is stored 1-based, so it is shifted to a list index; zero or negative
                // values fall to index 0.
                sec_no = (sec_no > 0) ? sec_no - 1 : 0;
                // Rows whose section number lies beyond the current list are ignored.
                if (items.size() > sec_no) {
                    // only local-track sections keep the stored played flag
                    items.get(sec_no).setPlayed(items.get(sec_no).getLocalTrack() == 1 ? played : 0);
                }
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    /**
     * Replaces the list and player with the WebView showing the given HTML; onBackPressed reverses
     * this.
     */
    private void loadTranscript(final String html) {
        recyclerView.setVisibility(View.GONE);
        audioLayer.setVisibility(View.GONE);
        transcriptWeb.setVisibility(View.VISIBLE);
        try {
            transcriptWeb.getSettings().setJavaScriptEnabled(true);
            // Cache is cleared and disabled so each transcript is rendered from the passed HTML
            // only.
            transcriptWeb.clearCache(true);
            transcriptWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            transcriptWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            transcriptWeb.getSettings().setAllowFileAccess(true);
            // Returning true consumes the long press, so the WebView's own long-press handling
            // does not run.
            transcriptWeb.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    return (true);
                }
            });
            transcriptWeb.setLongClickable(false);
            transcriptWeb.setWebChromeClient(new WebChromeClient());
            // This listener replaces the one set above; both consume the event.
            transcriptWeb.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            this.runOnUiThread(new Runnable() {
                public void run() {
                    // A null encoding leaves the WebView to its default handling of the data.
                    transcriptWeb.loadData(html, "text/html", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks a finished section: a local-track section is saved as played (database section numbers
     * are 1-based, hence sec + 1), locked in the adapter and may unlock the solution; any other
     * section with a transcript becomes pending so its menu can open the transcript.
     */
    private void onSectionDone(int sec) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BA", "doneSection played=1 sec=" + sec);
        if (adapter != null) {
            // Guards against a result index that is outside the list, or arrives before parsing
            // built the list.
            if (sections != null && sections.size() > sec) {
                if (sections.get(sec).getLocalTrack() == 1) {
                    // Disabling the button stops the user from replaying a section that may only
                    // be heard once.
                    playPauseButton.setEnabled(false);
                    markSectionPlayed(sec + 1);
                    sections.get(sec).setPlayed(1);
                    adapter.updatePlayed(sec, 1);
                    enableSolutionIfNeeded();
                } else if (!TextUtils.isEmpty(sections.get(sec).getTranscript())) {
                    sections.get(sec).setPending(true);
                    adapter.markDone(sec);
                }
            }
        }
    }


    /**
     * Streams the section's audio_link: any previous player is released first so only one
     * MediaPlayer holds resources, and prepareAsync returns at once with onPrepared starting
     * playback.
     */
    private void playSection(int pos) {
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            CommonUtil.showLoadingDialog(this, null, "Please wait...", false, false);
            audioLayer.setVisibility(View.VISIBLE);
            try {
                if (mediaPlayer != null)
                    mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setDataSource(sections.get(pos).getAudioLink());
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                // A bad data source throws here; hiding the dialog prevents an endless spinner
                // since onPrepared will not run.
                CommonUtil.hideLoadingDialog();
                e.printStackTrace();
            }
        } else {
            // Offline, the player area is hidden and any current audio paused instead of trying to
            // stream.
            audioLayer.setVisibility(View.GONE);
            pausePlayback();
            CommonUtil.showSnackbarWithDuration(parentLayout, NetworkStatus.networkUnavailableMessage, true);
        }
    }

    /**
     * Only tests with local-track sections need the request, and only when no stored row for this
     * test and user has played 0; zero stored rows also passes this check.
     */
    private void enableSolutionIfNeeded() {
        if (localTrackCount <= 0)
            return;
        int count = database.countRows("audio_section_table", "test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId) + " AND played = '0'");
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BA", "onResume count=" + count);
        if (count > 0)
            return;
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            // Built fresh on each call so parameters from an earlier request are not repeated.
            solutionParams = new FormBody.Builder();
            solutionParams.add("testid", testId);
            solutionParams.add("beta_id", SharedPrefs.getString(this, "beta_id"));
            PostRequestTask postRequestTask = new PostRequestTask(this, CommonUtil.getDomain2Url(this) + "/app/common_services/mode_test_questions.php/enable_solution", solutionParams, CommonUtil.RequestType.ENABLE_SOLUTION, this);
            CommonUtil.showLoadingDialog(BarcodeAudio.this, postRequestTask, "Please wait...", false, false);
            postRequestTask.execute();
        } else {
            CommonUtil.showSimpleAlert(this, "", NetworkStatus.networkUnavailableMessage);
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so it only acts while the screen is in
     * front; on loss of connectivity it hides the loading dialog and pauses audio.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            try {
                if (!NetworkChecker.getInstance(BarcodeAudio.this).isNetworkAvailable()) {
                    CommonUtil.hideLoadingDialog();
                    pausePlayback();
                    CommonUtil.showSnackbarWithDuration(parentLayout, NetworkStatus.networkUnavailableMessage, true);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onReceive=", "internet disconnected");
                } else {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onReceive=", "internet connected");
                }
            } catch (Exception e) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Exception=", e.toString());
            }
        }
    };

    /**
     * Must run after setContentView, because every view lookup here needs the inflated layout.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(testName);
        parentLayout = findViewById(R.id.parent);
        recyclerView = findViewById(R.id.audio_recycler);
        audioLayer = findViewById(R.id.audio_layer);
        questionTitle = findViewById(R.id.ques_title);
        transcriptWeb = findViewById(R.id.transcript_web);
        initPlayButton();
    }

    /**
     * seekDuration is cleared only when it was already bound by an earlier call; this method then
     * binds the button and the time label.
     */
    private void initPlayButton() {
        if (seekDuration != null)
            seekDuration.setText("");
        playPauseButton = findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(this);
        seekDuration = findViewById(R.id.seek_duration);
    }

    /**
     * Builds the initial row for one local-track section; section numbers are 1-based positions in
     * the JSON array.
     */
    public ContentValues buildSectionValues(int sec_no, String test_id, String user_id, String audio_link, String video_link) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "setContentValues sec_no=" + sec_no + " test_id=" + test_id + " user_id=" + user_id + " audio_link=" + audio_link + " video_link=" + video_link);
        ContentValues values = new ContentValues();
        values.put("section_no", sec_no);
        values.put("test_id", test_id);
        values.put("user_id", user_id);
        values.put("audio_link", audio_link);
        values.put("video_link", video_link);
        values.put("played", 0); // 0 unplayed, 1 played fully
        return values;
    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType type, boolean status) {
        CommonUtil.hideLoadingDialog();
        try {
            JSONObject response = new JSONObject(result);
            int success = response.getInt("success");
            if (success == 1) {
                database.deleteAudioRecords(testId, userId);
            }
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BA-result", "e=" + e.toString());
        }
        CommonUtil.showSimpleAlert(BarcodeAudio.this, "", CommonUtil.getMessageFromJson(result));
    }

    @Override
    public void onMenuClick(View view, int position) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "menuIconClicked", "position=" + position + " transcript=" + sections.get(position).getTranscript());
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            pausePlayback();
            if (sections.get(position).isPending()) {
                loadTranscript(sections.get(position).getTranscript());
            }
        } else {
            CommonUtil.showSnackbarWithDuration(parentLayout, NetworkStatus.networkUnavailableMessage, true);
        }
    }

    /**
     * Rebuilds sections from the JSON "data" array; ques_title and html are required, so a missing
     * one throws, ends parsing and leaves the adapter as it was.
     */
    public void parseSectionData(String av_data) {
        try {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setResult", "av_data=" + av_data);
            JSONObject jObj = new JSONObject(av_data);
            JSONArray data = jObj.getJSONArray("data");
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setResult", "data=" + data.toString());
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setResult", "dataL=" + data.length());
            // An empty array leaves sections, adapter and localTrackCount unchanged.
            if (data.length() > 0) {
                sections = new ArrayList<>();
                // Counted before the loop because the insert check below compares against it.
                localTrackCount = countLocalTracks(data);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setResult", "localTrackCount=" + localTrackCount);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject room = data.getJSONObject(i);
                    currentItem = new BarcodeItem();
                    currentItem.setId(room.has("id") ? room.getString("id") : "");
                    currentItem.setQuesTitle(room.getString("ques_title"));
                    currentItem.setText(room.has("text") ? room.getString("text") : "");
                    currentItem.setAudioLink(room.has("audio_link") ? room.getString("audio_link") : "");
                    currentItem.setVideoLink(room.has("video_link") ? room.getString("video_link") : "");
                    currentItem.setPending(false);
                    currentItem.setTranscript(room.getString("html"));
                    currentItem.setMainArr(room.has("main_arr") && room.getJSONArray("main_arr").length() > 0 ? room.getJSONArray("main_arr") + "" : "");
                    currentItem.setPlayed(0);
                    if (room.has("local_track") && room.getInt("local_track") == 1) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BA", "local track 1");
                        currentItem.setLocalTrack(room.getInt("local_track"));
                        int count = database.countRows("audio_section_table", "test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId));
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BA", "count=" + count);
                        // Inserts only while fewer rows than local tracks exist, so reopening the
                        // test does not duplicate rows: with three local tracks and none stored
                        // the rows grow 0, 1, 2 and three are added; with three already stored
                        // none are. Data with local tracks at indices 1 and 3 store section_no 2
                        // and 4.
                        if (localTrackCount > count)
                            database.insertRow("audio_section_table", buildSectionValues(i + 1, testId, userId, room.has("audio_link") ? room.getString("audio_link") : "", room.has("video_link") ? room.getString("video_link") : ""));
                    }
                    sections.add(currentItem);
                }
                // Applied after all items exist so stored flags can be mapped back by index.
                sections = markPlayedSections(sections);
                adapter = new BarcodeAudioAdapter(BarcodeAudio.this, sections);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                adapter.setItemListener(this);
            }
        } catch (JSONException e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setResult", "JSONException=" + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "setResult", "Exception=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sets played to 1 in audio_section_table for this section only when audio_table holds no row
     * for the same section, test and user with played 0.
     */
    public void markSectionPlayed(int sec_no) {
        int count = database.countRows("audio_table", "section_no = '" + sec_no + "' AND test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId) + " AND played = '0'");
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "updateSectionValues", "count=" + count);
        if (count < 1) {
            ContentValues values = new ContentValues();
            values.put("played", 1); // 0 unplayed, 1 played fully
            database.updateRows("audio_section_table", values, "section_no = '" + sec_no + "' AND test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId), null);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "updateSectionValues", "table updated");
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores clicks arriving while the adapter has no position for the view.
        if (position == RecyclerView.NO_POSITION)
            return;
        // Enforces order: section n can start only when section n-1 is not an unplayed local
        // track, e.g. tapping index 2 is refused while index 1 is local and unplayed.
        if (position > 0 && sections.get(position - 1).getLocalTrack() == 1 && sections.get(position - 1).getPlayed() == 0) {
            CommonUtil.showAlertDialogWithButtons(BarcodeAudio.this, "", "The section can only be played sequentially.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtil.dismissAlertDialog();
                }
            }, 1, "ok", "");
            return;
        }

        // A finished local-track section cannot be replayed.
        if (sections.get(position).getLocalTrack() == 1 && sections.get(position).getPlayed() == 1) {
            CommonUtil.showAlertDialogWithButtons(BarcodeAudio.this, "", "You have already listened this section", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtil.dismissAlertDialog();
                }
            }, 1, "", "");
            return;
        }

        currentSection = position;

        // Priority is video, then audio; with neither, a non-empty main_arr opens the detail
        // screen with a 1-based sec_no.
        if (!sections.get(position).getVideoLink().equalsIgnoreCase("")) {
            if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                // Returns through onActivityResult with request code 8777 and the same "pos".
                startActivityForResult(new Intent(BarcodeAudio.this, VideoPlayerExo.class)
                        .putExtra("video_link", sections.get(position).getVideoLink())
                        .putExtra("isCloseAfterCompletion", true)
                        .putExtra("pos", position), 8777);
                audioLayer.setVisibility(View.GONE);
            } else {
                CommonUtil.showSnackbarWithDuration(parentLayout, NetworkStatus.networkUnavailableMessage, true);
            }
            return;
        } else if (sections.get(position).getAudioLink().equalsIgnoreCase("")) {
            if (!sections.get(position).getMainArr().equalsIgnoreCase("")) {
                startActivity(new Intent(BarcodeAudio.this, BarcodeAudioDetail.class)
                        .putExtra("sec_name", sections.get(position).getQuesTitle())
                        .putExtra("sec_no", position + 1)
                        .putExtra("test_id", testId)
                        .putExtra("main_arr", sections.get(position).getMainArr()));
                audioLayer.setVisibility(View.GONE);
            } else {
                CommonUtil.showSnackbarWithDuration(parentLayout, "No media available.", true);
            }
            return;
        } else {
            // Re-enabled here because onSectionDone disables it after a local track finishes.
            playPauseButton.setEnabled(true);
        }
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            questionTitle.setText(sections.get(position).getQuesTitle());
            // Pauses and resets a playing track before playSection releases it and builds a new
            // one.
            resetPlayer();
            playSection(position);
        } else {
            CommonUtil.showSnackbarWithDuration(parentLayout, NetworkStatus.networkUnavailableMessage, true);
        }
    }

    @Override
    public void onBackPressed() {
        // First back press closes an open transcript and restores the list and player; loading
        // about:blank drops the page content.
        if (transcriptWeb.isShown()) {
            transcriptWeb.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            audioLayer.setVisibility(View.VISIBLE);
            transcriptWeb.loadUrl("about:blank");
        } else {
            // Otherwise the WebView is torn down before the activity finishes.
            if (transcriptWeb != null) {
                transcriptWeb.stopLoading();
                transcriptWeb.removeAllViews();
                transcriptWeb.destroy();
            }
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_pause) {
            if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
                togglePlayPause();
            } else {
                CommonUtil.showSnackbarWithDuration(parentLayout, NetworkStatus.networkUnavailableMessage, true);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            playPauseButton.setImageResource(R.drawable.ic_audio);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "media player", "d=" + mediaPlayer.getDuration() + " c=" + mediaPlayer.getCurrentPosition());
            if (adapter != null && mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() < 1000) {
                onSectionDone(currentSection);
            }
        } else {
            pausePlayback();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the first onResume after creation parses the section data.
        BarcodeAudio.needsDataLoad = true;
        super.onCreate(savedInstanceState);
        database = CommonUtil.getDatabase(this);
        setContentView(R.layout.barcode_audio);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The same beta_id preference is the user key for every database query here.
        userId = SharedPrefs.getString(this, "beta_id");
        testName = getIntent().getStringExtra("test_name");
        testId = getIntent().getStringExtra("test_id");
        avData = getIntent().getStringExtra("av_data");
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                CommonUtil.hideKeyboard(this);
                consume = true;
                break;
        }
        // Falls back to the superclass for any item not handled here.
        return consume || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "pause");
        CommonUtil.hideLoadingDialog();
        pausePlayback();
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // this catch absorbs.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onPrepared", "=onPrepared");
        CommonUtil.hideLoadingDialog();
        durationMs = mediaPlayer.getDuration();
        togglePlayPause();
    }

    @Override
    protected void onResume() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onResume", "onResume");
        super.onResume();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Returning from the video or detail screens resumes without reparsing because the flag is
        // already cleared.
        if (BarcodeAudio.needsDataLoad) {
            BarcodeAudio.needsDataLoad = false;
            if (avData != null)
                parseSectionData(avData);
            enableSolutionIfNeeded();
        }
    }

    /**
     * Acts only on a playing player; reset returns it to the idle state, so it must be given a new
     * data source before it can play again.
     */
    public void resetPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.reset();
            playPauseButton.setImageResource(R.drawable.ic_barcode_pause);
        }
    }

    /**
     * Starts or pauses depending on the current state; calling updateSeekDuration afterwards
     * begins the countdown ticks only when playback was just started.
     */
    public void togglePlayPause() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                playPauseButton.setImageResource(R.drawable.ic_barcode_pause);
            } else {
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.ic_audio);
            }
            updateSeekDuration();
        }
    }

    /**
     * Unlike resetPlayer, keeps the player's position so togglePlayPause can resume from it.
     */
    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.ic_audio);
        }
    }

}
