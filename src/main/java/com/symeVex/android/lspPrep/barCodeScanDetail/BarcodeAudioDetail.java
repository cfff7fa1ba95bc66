/*
 * Plays the media rows of one test section in order and records which rows have been heard. On
 * create, it seeds audio_table from the JSON in the intent when the section has no rows yet. It
 * then loads the rows back, lists them through QuestionAudioAdapter and starts at the first
 * unplayed row. Clicking a row opens VideoPlayerExo for a video link or builds a fresh ExoPlayer
 * for an audio link. When playback ends, or a video returns OK, the row is marked played and the
 * next row follows, with a prompt first when that row has type 1. The player, isPlaying and
 * selectedPosition are shared by the click, player-state, progress and connectivity paths.
 */
package com.symeVex.android.lspPrep.barCodeScanDetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.VideoPlayerExo;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarcodeAudioDetail extends AppCompatActivity implements QuestionAudioAdapter.QuestionCircleListener, ExoPlayer.Listener {

    /**
     * Rebuilt on every audio row click and set to null by releasePlayer, so every user of it
     * checks for null first.
     */
    private ExoPlayer player;
    private Handler progressHandler;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * Tracks whether playback was requested; the progress loop stops posting as soon as this is
     * false.
     */
    private boolean isPlaying;
    /**
     * Index into audioItems of the row being played; playNextPart and the dialogs read it when
     * they run, not when they are created.
     */
    private int selectedPosition;
    /**
     * sectionUpdated makes updateSectionPlayed skip one call after it has marked the section
     * complete.
     */
    private boolean autoPlay = true, sectionUpdated = false;
    private ClassroomDatabase dbHelper;
    private QuestionAudioAdapter questionAdapter;
    RecyclerView questionList;
    /**
     * Rows of this section, test and user as read back from audio_table after insertAudioRows, in
     * the order getAudioRecords returns them.
     */
    List<BarcodeSettings> audioItems;
    private String sectionName, testId, mainArr, userId;
    private RelativeLayout parentLayout;

    private int secNo;
    private ImageButton playPauseButton;

    private SeekBar seekBar;
    private TextView durationText, instructionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the static flag on BarcodeAudio before anything else runs.
        BarcodeAudio.needsDataLoad = true;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dbHelper = CommonUtil.getDatabase(this);
        setContentView(R.layout.activity_audio_detail);
        userId = SharedPrefs.getString(this, "beta_id");
        sectionName = getIntent().getStringExtra("sec_name");
        secNo = getIntent().getIntExtra("sec_no", 0);
        testId = getIntent().getStringExtra("test_id");
        mainArr = getIntent().getStringExtra("main_arr");
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "secName=" + sectionName + " secNo=" + secNo + " testId=" + testId + " userId=" + userId);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "main_arr=" + mainArr);
        // The seeding has to come before getAudioRecords, or a first visit to a section would load
        // an empty list.
        insertAudioRows();
        audioItems = dbHelper.getAudioRecords(secNo, testId, userId);
        initViews();
        // The adapter must exist before resumeFirstPending, because that method hands it the row
        // to start at.
        setupRecyclerView();
        resumeFirstPending();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(sectionName);
        parentLayout = findViewById(R.id.parent);
        LinearLayout audioLayer = findViewById(R.id.audio_layer);
        instructionText = findViewById(R.id.instruction_text);
        seekBar = findViewById(R.id.seekbar);
        playPauseButton = findViewById(R.id.ib_playPause);
    }

    /**
     * Runs at the end of every initPlayer call, so the listeners are wired again for each new
     * player; setupSeekBar reads player, so it cannot run before a player exists.
     */
    private void initControls() {
        setupPlayButton();
        setupSeekBar();
        durationText = findViewById(R.id.seek_duration);
    }

    private void setupPlayButton() {
        playPauseButton.setImageResource(R.drawable.ic_barcode_pause);
        playPauseButton.requestFocus();
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupSeekBar() {
        // Consuming every touch keeps the thumb from being dragged by finger, so the bar shows
        // progress instead of taking input.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        seekBar.requestFocus();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is kept in whole seconds, so a progress of 42 seeks to 42000 ms.
                    int seekPosition = progress * 1000;
                    player.seekTo(seekPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBar.setMax(0);
        // The cast applies before the division, so a duration of 95500 ms gives a maximum of 95.
        seekBar.setMax((int) player.getDuration() / 1000);
    }

    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the screen is in
     * front.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent arg1) {
            try {
                // Regaining a connection only logs; playback is not resumed here and needs the
                // button or a row click.
                if (NetworkChecker.getInstance(BarcodeAudioDetail.this).isNetworkAvailable()) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onReceive=", "internet connected");
                } else {
                    // On loss, the loading dialog is hidden and playback is paused so nothing
                    // waits on a stream that cannot load.
                    CommonUtil.hideLoadingDialog();
                    pausePlayback();
                    CommonUtil.showSnackbarWithDuration(parentLayout, NetworkStatus.networkUnavailableMessage, true);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onReceive=", "internet disconnected");
                }
            } catch (Exception e) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Exception=", e.toString());
            }
        }
    };

    /**
     * Runs when the player reports STATE_ENDED. The next item only starts when the remaining time,
     * getDuration() minus getCurrentPosition(), is under 1000 ms. For example, values of 60000 and
     * 59500 leave 500 and advance, while 60000 and 30000 leave 30000 and stay put. The play button
     * is disabled until a row is selected again in onCircleClick.
     */
    private void checkConnectionAndPlayback() {
        if (NetworkChecker.getInstance(BarcodeAudioDetail.this).isNetworkAvailable()) {
            playPauseButton.setImageResource(R.drawable.ic_audio);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "media player", "d=" + player.getDuration() + " c=" + player.getCurrentPosition());
            if (questionAdapter != null && player.getDuration() - player.getCurrentPosition() < 1000) {
                playPauseButton.setEnabled(false);
                playNextPart();
            }
        } else {
            pausePlayback();
        }
    }

    /**
     * Unlike togglePlayPause, it never starts playback, so repeated calls while paused do nothing.
     */
    private void pausePlayback() {
        if (player == null) {
            return;
        }
        if (isPlaying) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "IsPlay", "1");
            playPauseButton.setImageResource(R.drawable.ic_audio);
            player.setPlayWhenReady(false);
            isPlaying = false;
        }
    }

    /**
     * Flips between paused and playing; resuming also restarts the progress loop, which was ended
     * by isPlaying going false.
     */
    private void togglePlayPause() {
        if (player == null) {
            return;
        }
        if (isPlaying) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "IsPlay", "1");
            playPauseButton.setImageResource(R.drawable.ic_audio);
            player.setPlayWhenReady(false);
            isPlaying = false;
        } else {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "IsPlay", "2");
            playPauseButton.setImageResource(R.drawable.ic_barcode_pause);
            player.setPlayWhenReady(true);
            isPlaying = true;
            startProgressUpdates();
        }
    }

    /**
     * Each call creates a new Handler and posts a runnable that re-posts itself every 300 ms while
     * player is non-null and isPlaying is true.
     */
    private void startProgressUpdates() {
        seekBar.setProgress(0);
        seekBar.setMax(0);
        seekBar.setMax((int) player.getDuration() / 1000);
        progressHandler = new Handler();
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null && isPlaying) {
                    seekBar.setMax(0);
                    int duration = (int) player.getDuration();
                    int position = (int) player.getCurrentPosition();

                    seekBar.setMax(duration / 1000);
                    // For position 45300 and duration 60000, the bar shows 45 of 60 and the text
                    // shows the 14700 ms left, as 00:14.
                    int seekProgress = position / 1000;
                    seekBar.setProgress(seekProgress);
                    // durationText is assigned in initControls, so this loop depends on initPlayer
                    // having run first, as it does in playAudio.
                    durationText.setText(formatTime(0 + duration - position));
                    progressHandler.postDelayed(this, 300);
                }
            }
        });
    }

    private void initPlayer(String audio_link) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "initplayer", "calling here");
        // Builds a data source with a fixed user-agent string, an allocator and an extractor
        // source with a 2097152-byte buffer request. The video and audio renderers share that one
        // sample source.
        DefaultAllocator loadControl = new DefaultAllocator(250000);
        String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.11; rv:40.0) Gecko/20100101 Firefox/40.0";
        DefaultUriDataSource dataSource = new DefaultUriDataSource(this, null, userAgent);

        ExtractorSampleSource videoStream = new ExtractorSampleSource(
                Uri.parse(audio_link),
                dataSource,
                loadControl,
                2097152
        );

        MediaCodecVideoTrackRenderer renderer1 = new MediaCodecVideoTrackRenderer(this, videoStream, MediaCodecSelector.DEFAULT, 1);

        MediaCodecAudioTrackRenderer trackSelector = new MediaCodecAudioTrackRenderer(videoStream, MediaCodecSelector.DEFAULT);

        player = ExoPlayer.Factory.newInstance(300000);
        player.prepare(renderer1, trackSelector);
        // State changes from this player are passed to handlePlayerState; an error hides the
        // loading dialog and pauses, so the spinner from onCircleClick does not stay up.
        player.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ExoPlaybackException", "" + error.getMessage());
                CommonUtil.hideLoadingDialog();
                pausePlayback();
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                handlePlayerState(playWhenReady, playbackState);
            }

            @Override
            public void onPlayWhenReadyCommitted() {
            }
        });
        // Starts from the beginning of the stream before the controls read the duration for the
        // seek bar.
        player.seekTo(0L);
        initControls();

    }

    /**
     * These three callbacks only satisfy the interface; the player's events arrive through the
     * anonymous listener added in initPlayer.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    /**
     * Makes a new builder and formatter each call. For 3725000 ms, totalSeconds is 3725, giving 1
     * hour, 2 minutes and 5 seconds and the text 1:02:05; for 95000 ms it gives 01:35.
     */
    private String formatTime(int timeMs) {
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        // A negative input such as -1500 gives -1 seconds; these checks clamp each part to zero so
        // the text reads 00:00.
        if (seconds < 0) {
            seconds = 0;
        }
        if (minutes < 0) {
            minutes = 0;
        }
        if (hours < 0) {
            hours = 0;
        }
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * When autoPlay is false the player is built and prepared but left paused until the button is
     * pressed.
     */
    private void playAudio(String audio_link) {
        initPlayer(audio_link);
        if (autoPlay) {
            if (player != null) {
                player.setPlayWhenReady(true);
                isPlaying = true;
                startProgressUpdates();
            }
        }
    }

    /**
     * Marks the current row played in memory, in audio_table and in the adapter, then picks what
     * comes next. Nothing happens when selectedPosition is past the end of audioItems.
     */
    private void playNextPart() {
        if (questionAdapter != null && audioItems != null) {
            if (audioItems.size() > selectedPosition) {
                audioItems.get(selectedPosition).setPlayed(1);
                updateAudioPlayed(audioItems.get(selectedPosition).getId(), 1);
                questionAdapter.markPlayed(selectedPosition);
                if (audioItems.size() > selectedPosition + 1) {
                    // A following type 1 row needs a yes from the user before it starts, and No
                    // closes the screen; any other type starts right away.
                    if (audioItems.get(selectedPosition + 1).getType() == 1) {
                        CommonUtil.showCustomDialog(BarcodeAudioDetail.this,
                                "",
                                "Do you want to continue to the next part?",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtil.dismissAlertDialog();
                                        // selectedPosition is read when Yes is tapped, so this
                                        // picks the row after whichever row is current at that
                                        // moment.
                                        questionAdapter.setAutoClick(selectedPosition + 1, true);
                                        questionAdapter.refresh();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtil.dismissAlertDialog();
                                        finish();
                                    }
                                },
                                2, "Yes", "No", 0);
                    } else {
                        questionAdapter.setAutoClick(selectedPosition + 1, true);
                        questionAdapter.refresh();
                    }
                } else {
                    // The last row was just finished, so the whole section is checked for
                    // completion.
                    questionAdapter.refresh();
                    updateSectionPlayed();
                }
            }
        }
    }

    /**
     * STATE_READY is what hides the loading dialog that onCircleClick shows, and STATE_ENDED drives
     * the move to the next part.
     */
    private void handlePlayerState(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering ", "STATE_BUFFERING");
                break;
            case ExoPlayer.STATE_ENDED:
                playPauseButton.setImageResource(R.drawable.ic_audio);
                // isPlaying stays true after STATE_ENDED, so the progress loop keeps posting until it
                // is paused or the player is released.
                isPlaying = true;
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering ", "STATE_ENDED");
                checkConnectionAndPlayback();
                break;
            case ExoPlayer.STATE_IDLE:
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering ", "STATE_IDLE");
                break;
            case ExoPlayer.STATE_PREPARING:
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering ", "STATE_PREPARING");
                break;
            case ExoPlayer.STATE_READY:
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering ", "STATE_READY");
                CommonUtil.hideLoadingDialog();
                break;
            default:
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "buffering", "buffering");
                break;
        }
    }

    /**
     * Builds one audio_table row with played set to 0. Type 1 rows are part entries with an empty
     * question_id and ques_no 0; type 2 rows are the questions under a part.
     */
    public ContentValues setContentValues(int type2, int sec_no, int part_no, String test_id, String user_id,
                                          String instructions, String audio_link, String video_link, String question_id, int ques_no) {

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "setContentValues type=" + type2 + " sec_no=" + sec_no
                + " part_no=" + part_no + " test_id=" + test_id + " user_id=" + user_id + " inst=" + instructions
                + " audio_link=" + audio_link + " video_link=" + video_link + " ques_id=" + question_id + " ques_no=" + ques_no);

        ContentValues values = new ContentValues();
        values.put("type", type2);
        values.put("section_no", sec_no);
        values.put("part_no", part_no);
        values.put("test_id", test_id);
        values.put("user_id", user_id);
        values.put("instructions", instructions);
        values.put("audio_link", audio_link);
        values.put("video_link", video_link);
        values.put("question_id", question_id);
        values.put("ques_no", ques_no);
        values.put("played", 0);
        return values;
    }

    /**
     * The row count only feeds the log; the update sets played on the row whose id matches,
     * whatever the count.
     */
    public void updateAudioPlayed(int question_id, int value) {

        // check values in DB
        String condition = "id = '" + question_id + "'";
        int count = dbHelper.countRows("audio_table", condition);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "updateAudioValues", "count=" + count);

        // update values to DB
        ContentValues values = new ContentValues();
        values.put("played", value);
        String where = "id = '" + question_id + "'";
        dbHelper.updateRows("audio_table", values, where, null);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "updateAudioValues", "table updated");

    }

    /**
     * selectedPosition is set, and the play button is enabled again, even when the row ends up not
     * playing for lack of media or network.
     */
    @Override
    public void onCircleClick(View view, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        selectedPosition = position;
        playPauseButton.setEnabled(true);
        // A non-empty video link wins over an audio link; the video screen gets the row index back
        // as pos, so onActivityResult knows which row finished.
        if (!audioItems.get(position).getVideoLink().equalsIgnoreCase("")) { // open video activity
            if (NetworkChecker.getInstance(BarcodeAudioDetail.this).isNetworkAvailable()) {
                startActivityForResult(new Intent(BarcodeAudioDetail.this, VideoPlayerExo.class)
                        .putExtra("video_link", audioItems.get(position).getVideoLink())
                        .putExtra("isCloseAfterCompletion", true).putExtra("pos", position), 8777);
            } else {
                CommonUtil.showSnackbarWithDuration(parentLayout, NetworkStatus.networkUnavailableMessage, true);
            }
        } else if (!audioItems.get(position).getAudioLink().equalsIgnoreCase("")) { // play the audio here
            if (NetworkChecker.getInstance(BarcodeAudioDetail.this).isNetworkAvailable()) {
                instructionText.setText(audioItems.get(position).getInstruction());
                CommonUtil.showLoadingDialog(BarcodeAudioDetail.this, null, "", false, false);
                // The old player is released before a new one is built, so only one instance
                // streams at a time.
                releasePlayer();
                playAudio(audioItems.get(position).getAudioLink());
            } else {
                CommonUtil.showSnackbarWithDuration(parentLayout, NetworkStatus.networkUnavailableMessage, true);
            }
        } else {
            // Rows with both links empty only show this message and are not marked played.
            CommonUtil.showSnackbarWithDuration(parentLayout, "No media available.", true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the video screen with a pos extra advances; a cancelled video
        // leaves the row unplayed.
        if (resultCode == Activity.RESULT_OK && requestCode == 8777 && data.hasExtra("pos")) {
            selectedPosition = data.getIntExtra("pos", 0);
            playNextPart();
        }
    }

    @Override
    public void onBackPressed() {
        CommonUtil.showCustomDialog(BarcodeAudioDetail.this,
                "",
                "Do you want to exit?",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.dismissAlertDialog();
                        finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.dismissAlertDialog();
                    }
                },
                2, "Yes", "No", 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean dealt = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through the same exit confirmation as the back button.
            case android.R.id.home:
                onBackPressed();
                CommonUtil.hideKeyboard(BarcodeAudioDetail.this);
                dealt = true;
                break;
        }
        return dealt || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "pause");
        // Leaving the screen hides any loading dialog and pauses, so playback does not continue in
        // the background.
        CommonUtil.hideLoadingDialog();
        pausePlayback();
        super.onPause();
        try {
            // The try covers the case where the receiver is not registered, since
            // unregisterReceiver throws for a receiver it does not know.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        // Releasing here frees the decoder and network resources; the null reset also stops the
        // progress loop at its next tick.
        releasePlayer();
        super.onDestroy();
    }

    public void releasePlayer() {
        try {
            if (player == null) {
                return;
            }
            player.removeListener(this);
            player.release();
            player = null;
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "releaseExoPlayer e" + e.toString());
        }
    }

    public void setupRecyclerView() {
        questionList = findViewById(R.id.rec_quesList);
        questionAdapter = new QuestionAudioAdapter(BarcodeAudioDetail.this, audioItems);
        questionAdapter.setListener(this);
        questionList.setAdapter(questionAdapter);
    }

    /**
     * String.valueOf turns a null into the text null, which is then quoted, so a missing id
     * matches the literal word rather than SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Seeds audio_table only when no row exists for this section, test and user, so a return visit
     * keeps the played flags already saved.
     */
    public void insertAudioRows() {
        try {
            String condition = "section_no = '" + secNo + "'"
                    + " AND test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId);

            // check whether values previously exists in DB
            int count = dbHelper.countRows("audio_table", condition);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "count=" + count);
            if (count <= 0) {
                // main_arr
                final JSONArray main_arr = new JSONArray(mainArr);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "main_arr length=" + main_arr.length());
                List<ContentValues> rows = new ArrayList<>();
                // A missing key or malformed JSON throws and lands in the catch below. Rows are
                // only inserted once the whole array has parsed, so a failure leaves the table
                // untouched.
                for (int loop = 0; loop < main_arr.length(); loop++) {
                    final JSONObject obj = main_arr.getJSONObject(loop);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "main loop=" + loop);
                    final String instructions = obj.getString("instruction");
                    final String audio_link = obj.getString("audio_link");
                    final String video_link = obj.getString("video_link");

                    ContentValues audioValues = setContentValues(1, secNo, loop + 1, testId, userId, instructions, audio_link, video_link, "", 0);
                    rows.add(audioValues);

                    // ques_arr
                    final JSONArray ques_arr = obj.getJSONArray("ques_arr");
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "ques_arr length=" + ques_arr.length());
                    for (int ques_id = 0; ques_id < ques_arr.length(); ques_id++) {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "que loop=" + ques_id);
                        final JSONObject ques_obj = ques_arr.getJSONObject(ques_id);

                        String q_audio_link = ques_obj.getString("audio_link");
                        String q_video_link = ques_obj.getString("video_link");
                        String q_id = ques_obj.getString("id");
                        int q_no = ques_obj.getInt("ques");

                        ContentValues quesValues = setContentValues(2, secNo, loop + 1, testId, userId, instructions, q_audio_link, q_video_link, q_id, q_no);
                        rows.add(quesValues);
                    }
                }
                for (ContentValues row : rows) {
                    dbHelper.insertRow("audio_table", row);
                }
            } else {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "already inserted");
            }
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BAD", "setAudioValues e=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Starts at the first row whose played is 0. A type 1 row is offered through a ready prompt,
     * and No closes the screen; a type 2 row is handed to the adapter directly.
     */
    public void resumeFirstPending() {
        for (int i = 0; i < audioItems.size(); i++) {
            // Rows of any other type are passed over and the scan goes on; if every row is played,
            // nothing is selected.
            if (audioItems.get(i).getPlayed() == 0) {
                if (audioItems.get(i).getType() == 1) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "QADA", "type1 performClick" + i);
                    final int finalI = i;
                    CommonUtil.showCustomDialog(BarcodeAudioDetail.this,
                            "",
                            "Are you ready to begin?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtil.dismissAlertDialog();
                                    questionAdapter.setAutoClick(finalI, true);
                                    questionAdapter.refresh();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtil.dismissAlertDialog();
                                    finish();
                                }
                            },
                            2, "Yes", "No", 0);
                    break;
                } else if (audioItems.get(i).getType() == 2) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "QADA", "type1 active click" + i);
                    questionAdapter.setAutoClick(i, false);
                    questionAdapter.refresh();
                    break;
                }
            }
        }
    }

    /**
     * Marks the section played in audio_section_table once no row of it in audio_table still has
     * played equal to 0, then offers to close the screen.
     */
    public void updateSectionPlayed() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "updateSectionValues", "isSecValUpdated=" + sectionUpdated);
        // After a completed update, the next call only clears the flag and returns, so a repeat
        // call does not show the dialog a second time.
        if (sectionUpdated) {
            sectionUpdated = false;
            return;
        }

        String condition = "section_no = '" + secNo + "'"
                + " AND test_id = " + sqlLiteral(testId)
                + " AND user_id = " + sqlLiteral(userId)
                + " AND played = '0'";
        // check values in DB
        int count = dbHelper.countRows("audio_table", condition);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "updateSectionValues", "count=" + count);

        // A count of 0 means every row of this section, test and user has been played.
        if (count < 1) {
            // update values to DB
            ContentValues values = new ContentValues();
            values.put("played", 1);
            String where = "section_no = '" + secNo + "'"
                    + " AND test_id = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(userId);
            dbHelper.updateRows("audio_section_table", values, where, null);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "updateSectionValues", "table updated");

            sectionUpdated = true;
            CommonUtil.showAlertDialog(this, "", "Section completed, Move to next section?",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtil.dismissAlertDialog();
                            finish();
                        }
                    }, 1);
        }

    }
}
