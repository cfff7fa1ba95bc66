/*
 * Exercises the parts of the test platform that depend on time, media, background jobs and the
 * network, using PlatformTestBase's page helpers. setUp gives every MediaPlayer a two-second
 * length and records each player created, so playing() can check the newest one. It also clears
 * JobIntentService's static enqueuer map. runPendingJobs does what the system job scheduler would,
 * so a result kept while offline is sent when a later home screen runs its job. The private next()
 * taps Next, then waits for the WebView to load past a blank marker before leave() saves the
 * question on screen.
 */
package com.symeVex.android.lspPrep.testplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Environment;
import android.view.View;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.SearchTestAdapter;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.SearchTests;
import com.symeVex.android.lspPrep.new_category_design.CategoryDetailModel;
import com.symeVex.android.lspPrep.utils.CommentDialog;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Results that wait for the network, PTE speaking and writing questions, and rating a test. */
public class ResultsPteRatingTest extends PlatformTestBase {
    /**
     * Players in creation order; the newest is last.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Every sound plays for two seconds (Robolectric plays no media).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // JobIntentService keeps the JobScheduler of the first application it met
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    @Test
    public void resultKeptOfflineReachesTheStandInWhenTheHomeScreenOpensOnline() throws Exception {
        B2bDashboard home = startSignedIn("student1", B2bDashboard.class);
        // Jobs scheduled by this first home screen run now, so they don't mix with the later
        // passes.
        runPendingJobs();
        CategoryDetailModel category = openFromHome(home, CategoryDetailModel.class, R.string.category_page);
        RecyclerView freeTests = category.findViewById(R.id.v_free_test).findViewById(R.id.recycler_view);
        waitUntil(() -> freeTests.getAdapter() != null && freeTests.getAdapter().getItemCount() > 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is marked mounted just before the first free test's button is tapped.
        row(freeTests, 0).findViewById(R.id.btn_action).performClick();
        TestInfo info = open(category, TestInfo.class);
        waitUntil(() -> info.testTakenId != null);
        startTest(info);
        choose("B");
        setNetwork(false);
        // Ten minutes of main-looper time pass with the network off before the page submits.
        tick(600);
        pageSubmits();
        assertEquals("No internet connection!", alertText());
        // Offline, the result is kept in a local test_info row for test 501 with DTflag "N".
        assertEquals("N", rows("test_info", "501").get(0).getString("DTflag"));
        CommonUtil.alertDialog.findViewById(R.id.positive).performClick();
        assertTrue(platform.isFinishing());
        // The platform is fully torn down before the jobs run again, and still nothing reaches the
        // server.
        platformHost.pause().stop().destroy();
        runPendingJobs();
        assertTrue(server.data().stored("test_attempt").isEmpty());

        setNetwork(true);
        // A second home screen, now online, schedules the job that sends the kept result.
        startSignedIn("student1", B2bDashboard.class);
        runPendingJobs();
        JSONObject attempt = server.data().stored("test_attempt").get(0);
        assertEquals(info.testTakenId, attempt.getString("ttakenid"));
        assertEquals(1, attempt.getInt("correct"));
        // One question was answered and it matched its key, leaving 5 unattempted.
        assertEquals(5, attempt.getInt("unattempted"));
        // After sending, the test_info row is gone and test_details holds DTflag "Y".
        assertTrue(rows("test_info", "501").isEmpty());
        assertEquals("Y", rows("test_details", "501").get(0).getString("DTflag"));
        // A third home screen must not send the same result again.
        startSignedIn("student1", B2bDashboard.class);
        runPendingJobs();
        assertEquals(1, server.data().stored("test_attempt").size());
    }

    @Test
    public void speakingQuestionIsRecordedZippedAndUploaded() throws Exception {
        // the upload at the submit rests on the main category (107197) that login stores
        startTest(openTestInfo(openTestsFromHome(startSignedIn("pte1", B2bDashboard.class)), "PTE Speaking and Writing Paper"));
        // Recording mode is on at the start of this paper's first question.
        assertTrue(fragment.isRecording2);
        waitUntil(() -> playing("repeat.mp3"));
        // After the two-second prompt sound, the countdown text shows.
        tick(2);
        assertTrue(fragment.timerText.getText().toString().startsWith("Your recording will start in"));
        tick(1);
        // One second later the page is told the recording folder.
        assertEquals("javascript:setAudioPath('" + fragment.audioOutputPath + "')", shadowOf(fragment.webView).getLastLoadedUrl());
        assertTrue(fragment.audioOutputPath.endsWith("pte_rec/551_9105/"));
        // Three more seconds and the recorder is running with the settings below.
        tick(3);
        ShadowMediaRecorder recorder = Shadow.extract(fragment.recorder);
        // The file is named 2001.3gp inside the folder, with a 5000 ms cap and the microphone as
        // source.
        assertEquals(fragment.audioOutputPath + "2001.3gp", recorder.getOutputPath());
        assertEquals(5000, recorder.getMaxDuration());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // Robolectric's recorder writes nothing: the bytes a device would have recorded
        Files.write(new File(recorder.getOutputPath()).toPath(), new byte[]{35, 33, 65, 77, 82, 10});

        submit();
        waitUntil(() -> server.data().stored("pte_recording").size() == 1);
        JSONObject upload = server.data().stored("pte_recording").get(0);
        // Exactly the one recorded file is listed in the upload.
        assertEquals(new JSONArray().put("2001.3gp").toString(), upload.getJSONArray("files").toString());
        assertEquals("551", upload.getString("test_id"));
        assertEquals(platform.getIntent().getStringExtra("ttakenId"), upload.getString("ttaken_id"));
        // The platform asks the page to calculate the result only after the upload.
        waitUntil(() -> "javascript:calculateResult()".equals(shadowOf(fragment.webView).getLastLoadedUrl()));
        // The zip named after the folder (its trailing slash replaced by ".zip") is no longer on
        // disk once uploaded.
        assertFalse(new File(fragment.audioOutputPath.replaceAll("/$", ".zip")).exists());
    }

    @Test
    public void writingAnswersOpenForTheirTimeAndAreSavedWithTheTest() throws Exception {
        loginAs("student1");
        // Set after loginAs so that openTestInfo passes 107197 as the main category.
        SharedPrefs.setString(app, "main_cat_id", "107197");
        startTest(openTestInfo("551"));
        // Next is tapped first, then the page's show for the second question follows.
        next();
        show(0, 1);
        waitUntil(() -> playing("lecture.mp3"));
        // The answer box stays disabled while the lecture plays and opens four seconds on.
        assertFalse(fragment.answerInput.isEnabled());
        tick(4);
        assertTrue(fragment.answerInput.isEnabled());
        fragment.answerInput.setText("The lecture explains how rivers shape valleys.");
        assertEquals(View.VISIBLE, fragment.chronometer.getVisibility());
        // ten minutes on; Robolectric's window is never shown, so its Chronometer does not tick by
        // itself: the test delivers the tick
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        // The clock is moved ten minutes and the listener is called by hand.
        fragment.chronometer.getOnChronometerTickListener().onChronometerTick(fragment.chronometer);
        // With its time up, the answer box is disabled and the chronometer hidden.
        assertFalse(fragment.answerInput.isEnabled());
        assertEquals(View.GONE, fragment.chronometer.getVisibility());

        next();
        show(0, 2);
        waitUntil(() -> playing("dictation.mp3"));
        tick(2);
        assertTrue(fragment.answerInput.isEnabled());
        fragment.answerInput.setText("Rivers carry water to the sea.");
        submit();
        // Without a recording to upload, submitting loads calculateResult() directly.
        assertEquals("javascript:calculateResult()", shadowOf(fragment.webView).getLastLoadedUrl());
        leave(false);
        // leave() saved the third question's typed text to its resume_test row.
        assertEquals("Rivers carry water to the sea.", rows("resume_test", "551").get(2).getString("answer_given"));
        pageSubmits();
        waitUntil(() -> server.data().stored("test_attempt").size() == 1);
        // The sent JSON lists the questions in order, so indexes 1 and 2 are the two writing
        // answers.
        JSONArray given = server.data().stored("test_attempt").get(0).getJSONObject("json").getJSONArray("questions");
        assertEquals("The lecture explains how rivers shape valleys.", given.getJSONObject(1).getString("useranswer"));
        assertEquals("Rivers carry water to the sea.", given.getJSONObject(2).getString("useranswer"));
    }

    @Test
    public void theExamClockRunsOnFromItsTimeLeftAfterAPteNext() throws Exception {
        loginAs("student1");
        SharedPrefs.setString(app, "main_cat_id", "107197");
        startTest(openTestInfo("551"));
        tick(20);
        // Twenty seconds off the half-hour clock shows 29:40.
        assertEquals("29:40", fragment.quesTimerView.getText().toString());
        // Next asks the server for the next part; the half-hour clock goes on from 29:40
        next();
        tick(2);
        // Three seconds on, give or take the second the rebuilt timer rounds away
        String shown = fragment.quesTimerView.getText().toString();
        // Both strings are fixed-width mm:ss, so string order matches time order. That accepts
        // 29:37 (one second inside next() plus two here) or 29:36 after rounding.
        assertTrue(shown, shown.compareTo("29:36") >= 0 && shown.compareTo("29:37") <= 0);
    }

    @Test
    public void aCommentWrittenWithARatingShowsInTheTestsCommentsFromSearch() throws Exception {
        B2bDashboard home = startSignedIn("student1", B2bDashboard.class);
        startTest(openTestInfo(openTestsFromHome(home), "PO Prelims Mock Test 3"));
        choose("B");
        submit();
        pageSubmits();
        waitUntil(() -> shadowOf(platform).peekNextStartedActivity() != null);
        Intent rate = shadowOf(platform).getNextStartedActivity();
        RateTest rating = Robolectric.buildActivity(RateTest.class, rate).setup().get();

        // Saving with no stars shows a toast and sends nothing.
        rating.saveButton.performClick();
        assertEquals(app.getString(R.string.error_star_rating), ShadowToast.getTextOfLatestToast());
        assertTrue(server.data().stored("feedback").isEmpty());

        rating.ratingBar.setRating(4);
        // Four stars are labelled "Good".
        assertEquals("Good", rating.ratingText.getText().toString());
        rating.commentEdit.setText("Questions were close to the exam.");
        rating.saveButton.performClick();
        waitUntil(() -> shadowOf(rating).peekNextStartedActivity() != null);
        JSONObject stored = server.data().stored("feedback").get(0);
        // The rating is sent as a float's text, so it reads "4.0".
        assertEquals("4.0", stored.getString("rating"));
        assertEquals("Questions were close to the exam.", stored.getString("comment"));
        assertEquals(rate.getStringExtra("ttakenId"), stored.getString("ttakenid"));
        assertEquals("503", stored.getString("test_id"));
        assertEquals(GeneralAnalysis.class.getName(), shadowOf(rating).getNextStartedActivity().getComponent().getClassName());

        SearchTests search = searchFromHome(home, "mock test 3");
        // The results sit in the adapter's static list; exactly one test matches the query.
        waitUntil(() -> SearchTestAdapter.testList != null && SearchTestAdapter.testList.size() == 1);
        View result = row(search.findViewById(R.id.search_list), 0);
        // The count includes the comment just saved.
        assertEquals("Comments: 1", text(result, R.id.search_test_cmnts));
        result.findViewById(R.id.search_test_cmnts).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommentDialog);
        View comment = row(ShadowDialog.getLatestDialog().findViewById(R.id.rec_comment), 0);
        assertEquals("Questions were close to the exam.", text(comment, R.id.comment_text));
        assertEquals(SharedPrefs.getString(app, "name"), text(comment, R.id.comment_name));
    }

    /**
     * Runs each pending job as the system's job scheduler does (Robolectric's only keeps them): binds
     * its JobService, starts it and hands it the queued work (the empty Intent the app enqueues, which
     * the shadow does not keep), then, once the service asks for more and gets none, drops the job.
     */
    private void runPendingJobs() throws Exception {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Each job gets a single empty-Intent work item.
            Queue<JobWorkItem> work = new ArrayDeque<>(List.of(new JobWorkItem(new Intent())));
            AtomicBoolean done = new AtomicBoolean();
            Binder callback = new Binder();
            InvocationHandler host = (proxy, method, args) -> {
                switch (method.getName()) {
                    // The first dequeue returns the item; the second finds the queue empty, sets
                    // done and returns null.
                    case "dequeueWork": done.set(work.isEmpty()); return work.poll();
                    case "asBinder": return callback;
                    // Any other callback returns true when it expects a boolean and null
                    // otherwise.
                    default: return method.getReturnType() == boolean.class ? true : null;
                }
            };
            // The proxy is attached to the Binder so the callback in JobParameters resolves
            // locally.
            callback.attachInterface((IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(), new Class<?>[]{IJobCallback.class}, host), IJobCallback.Stub.DESCRIPTOR);
            // The service class is loaded by the name in the JobInfo and created through
            // Robolectric.
            Service service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(Service.class)).create().get();
            IJobService.Stub.asInterface(service.onBind(new Intent().setComponent(job.getService()))).startJob(new JobParameters(callback, null,
                    job.getId(), job.getExtras(), job.getTransientExtras(), null, 0, false, false, false, null, null, null));
            // Waits for the second dequeue, which marks the work as drained.
            waitUntil(done::get);
            // Cancelled so the same job is not run again on a later pass.
            scheduler.cancel(job.getId());
        }
    }

    /** The last player made plays the question's sound (PTE audio is under onlinetest/pte/). */
    private boolean playing(String sound) {
        // With no player made yet, nothing is playing.
        MediaPlayer last = players.isEmpty() ? null : players.get(players.size() - 1);
        return last != null && shadowOf(last).getState() == ShadowMediaPlayer.State.STARTED
                && shadowOf(last).getDataSource().equals(DataSource.toDataSource(server.baseUrl() + "/onlinetest/pte/" + sound));
    }

    /** Taps Next; a PTE test asks the server for the next part first, and the page then moves on (next()). */
    private void next() throws Exception {
        // One second passes before Next is tapped.
        tick(1);
        fragment.nextButton.performClick();
        // The blank marker lets the wait below see the next load the Next tap causes.
        fragment.webView.loadUrl("about:blank");
        waitUntil(() -> !"about:blank".equals(shadowOf(fragment.webView).getLastLoadedUrl()));
        // Saves the question now on screen at answerCounter once the page has moved on.
        leave(false);
    }
}
