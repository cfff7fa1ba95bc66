/*
 * Drives the scanned-book flow through Robolectric against the test server. A scanned or typed
 * code opens the book details, the audio list plays its sections in order and unlocks the solution
 * once all are heard, and a question section plays its part, its questions and a question video.
 * Each screen is built from the intent the previous one started, since Robolectric records started
 * activities but does not launch them. Time moves only when play idles the main looper, so media
 * playback and delayed posts advance in the steps each test chooses. Network answers and alerts
 * are awaited by polling the static CommonUtil.loadingDialog and CommonUtil.alertDialog fields.
 */
package com.symeVex.android.lspPrep.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.barCodeScanDetail.BarcodeAudio;
import com.symeVex.android.lspPrep.barCodeScanDetail.BarcodeAudioDetail;
import com.symeVex.android.lspPrep.barCodeScanDetail.BarcodeDetails;
import com.symeVex.android.lspPrep.barcodemodule.BarcodeBook;
import com.symeVex.android.lspPrep.classes.VideoPlayerExo;
import com.symeVex.android.lspPrep.test_solution.BookSolution;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The base class logs in before every test, so each test starts with a login in place.
 */
public class BarcodeJobsTest extends BarcodeTestBase {

    /**
     * A scan of BOOK shows the book with its audio card and the dull bulb. A typed unknown code
     * still opens the details screen, which then reports the code in an alert and closes.
     */
    @Test
    public void scanningABooksCodeShowsTheBookAndAnUnknownCodeShowsItsMessage() throws Exception {
        BarcodeBook book = openScanBook();
        BarcodeDetails details = scan(book, BOOK);
        assertEquals("English Listening Book 1", details.getTitle().toString());
        assertShown(details, R.id.content_layer);
        assertEquals("Audio", ((TextView) details.findViewById(R.id.audio_text)).getText().toString());
        assertEquals(R.drawable.ic_barcode_audio, image(details, R.id.audio));
        // The dull bulb marks the solution as locked; the audio test expects the lit bulb once
        // every section has been heard.
        assertEquals(R.drawable.ic_barcode_bulb_dull, image(details, R.id.book_solution));

        ((EditText) book.findViewById(R.id.ed_test_id)).setText("XY-404");
        book.findViewById(R.id.btn_search_sol).performClick();
        // Search starts the details screen by intent, so the test builds that screen from the
        // recorded intent.
        BarcodeDetails unknown = Robolectric.buildActivity(BarcodeDetails.class, shadowOf(book).getNextStartedActivity()).setup().get();
        // Waiting for the loading dialog alone could pass before the not-found alert exists, so
        // both conditions are polled together.
        waitUntil(() -> CommonUtil.loadingDialog == null && CommonUtil.alertDialog != null);
        assertEquals("No book found for the code XY-404.", alertText());
        confirm();
        // Confirming the not-found alert is what closes the details screen.
        assertEquals(true, unknown.isFinishing());
    }

    /** The book's audio list, from its details' audio card. */
    private static BarcodeAudio openAudio(BarcodeDetails details) {
        // The click only records a started intent; building the activity from that intent gives
        // the audio list.
        details.findViewById(R.id.audio_layer).performClick();
        return Robolectric.buildActivity(BarcodeAudio.class, shadowOf(details).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the resource the done image was created from: the gray icon while a section is
     * unheard, the plain done icon once it has played through.
     */
    private static int doneIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.ib_done)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Three sections must be heard in order, each only once. Finishing the last one sends
     * enable_solution to the server, lights the bulb and lets the book solution open.
     */
    @Test
    public void theBooksAudioSectionsPlayInTurnOnceEachAndThenUnlockTheSolution() throws Exception {
        // The tone durations must be registered before the players are created, so the shadow
        // players know how long each served link plays.
        knowTones("conversation.wav", "announcement.wav");
        List<MediaPlayer> players = new ArrayList<>();
        // Players are recorded in creation order, so index 0 is the conversation player, the first
        // one this test starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        BarcodeBook book = openScanBook();
        BarcodeAudio audio = openAudio(scan(book, BOOK));
        RecyclerView list = audio.findViewById(R.id.audio_recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Section 2: Conversation", text(row(list, 1), R.id.ques_name));
        assertEquals(R.drawable.ic_done_all_gray, doneIcon(row(list, 1)));

        // Tapping section 3 before section 2 is refused with an alert and plays nothing.
        row(list, 2).performClick();
        assertEquals("The section can only be played sequentially.", alertText());
        confirm();

        row(list, 1).performClick();
        // Idling for zero runs the tasks already posted, which starts playback.
        play(0);
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertEquals("Section 2: Conversation", ((TextView) audio.findViewById(R.id.ques_title)).getText().toString());
        assertEquals(R.drawable.ic_barcode_pause, image(audio, R.id.play_pause));
        play(500);
        audio.findViewById(R.id.play_pause).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_audio, image(audio, R.id.play_pause));
        // While the player is paused, 3000 ms of idle time must leave its position where it
        // stopped.
        int paused = player.getCurrentPosition();
        play(3000);
        assertEquals(paused, player.getCurrentPosition());
        audio.findViewById(R.id.play_pause).performClick();
        // The 500 ms before the pause and these 1600 ms add up to 2100 ms of playback, enough for
        // the conversation tone to end and its row to turn done.
        play(1600);
        assertEquals(R.drawable.ic_done_all, doneIcon(row(list, 1)));

        // A section that has finished cannot be replayed.
        row(list, 1).performClick();
        assertEquals("You have already listened this section", alertText());
        confirm();

        row(list, 2).performClick();
        // Hearing the last section through triggers the unlock request; the alert follows the
        // server's answer, so the test waits until it is showing.
        play(2100);
        waitUntil(() -> CommonUtil.alertDialog != null && CommonUtil.alertDialog.isShowing());
        assertEquals("The book solution is now unlocked.", alertText());
        // The fake server keeps each enable_solution request it received; the first one carries
        // the test id that the solution screen later opens with.
        JSONObject unlock = server.data().stored("enable_solution").get(0);
        assertEquals("7001", unlock.getString("testid"));
        assertEquals("9101", unlock.getString("beta_id"));

        // A fresh scan reloads the details, which now show the lit bulb and let the solution card
        // open BookSolution.
        BarcodeDetails details = scan(book, BOOK);
        assertEquals(R.drawable.ic_barcode_bulb, image(details, R.id.book_solution));
        details.findViewById(R.id.book_sol_layer).performClick();
        Intent solution = shadowOf(details).getNextStartedActivity();
        assertEquals("7001", solution.getStringExtra("test_id"));
        BookSolution bookSolution = Robolectric.buildActivity(BookSolution.class, solution).setup().get();
        RecyclerView numbers = bookSolution.findViewById(R.id.ques_recycler);
        assertEquals(2, numbers.getAdapter().getItemCount());
        // Tapping the first number loads that question's HTML into the WebView later, so the test
        // polls the last loaded data for its text.
        rowOnScreen(numbers, 0).findViewById(R.id.ques_circle).performClick();
        WebView web = bookSolution.findViewById(R.id.web_view);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("ABUNDANT"));
        assertOnScreen(web);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b>Answer:</b> B"));
        // The next control moves to question 2 in the same WebView.
        bookSolution.findViewById(R.id.next_layer).performClick();
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Question 2"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Accommodate"));
    }

    /**
     * Section 1 opens its own detail screen, which asks before it begins, plays the part audio,
     * and then enables questions one at a time. Question 2 carries a video whose end completes the
     * section. The code 2001 skips the book details and starts a solution video directly.
     */
    @Test
    public void aQuestionSectionPlaysItsPartAndQuestionsAndAQuestionVideoAndACodeMayOpenASolutionVideo() throws Exception {
        knowTones("part1.wav", "question1.wav");
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        BarcodeAudio audio = openAudio(scan(openScanBook(), BOOK));
        // Row 0 is the question section, which opens BarcodeAudioDetail with the section name as
        // an extra.
        row(audio.findViewById(R.id.audio_recycler), 0).performClick();
        Intent open = shadowOf(audio).getNextStartedActivity();
        assertEquals("Section 1: Questions", open.getStringExtra("sec_name"));
        BarcodeAudioDetail detail = Robolectric.buildActivity(BarcodeAudioDetail.class, open).setup().get();
        RecyclerView questions = detail.findViewById(R.id.rec_quesList);
        assertEquals(3, questions.getAdapter().getItemCount());

        // The screen asks before playing anything, so the part audio starts only after confirm.
        assertEquals("Are you ready to begin?", alertText());
        confirm();
        row(questions, 0);
        play(0);
        assertEquals("Part 1: listen, then answer questions 1 and 2.", ((TextView) detail.findViewById(R.id.instruction_text)).getText().toString());
        assertTrue(players.get(0).isPlaying());
        // After 2100 ms the part tone has ended: question 1 is enabled, while question 2 stays
        // disabled until question 1 has been heard.
        play(2100);
        View first = row(questions, 1);
        assertEquals("1", text(first, R.id.ques_circle));
        assertTrue(first.isEnabled());
        assertFalse(row(questions, 2).isEnabled());

        first.performClick();
        play(400);
        // The part player was created first, so the question player is at index 1.
        MediaPlayer question = players.get(1);
        assertTrue(question.isPlaying());
        SeekBar seekBar = detail.findViewById(R.id.seekbar);
        // A right-key press steps the seek bar's progress by one of its 2 units. After 400 ms of
        // playback the player is expected near the 1000 ms mark, from 1000 up to 1399 ms.
        assertEquals(2, seekBar.getMax());
        seekBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        play(0);
        int sought = question.getCurrentPosition();
        assertTrue(sought >= 1000 && sought < 1400);
        detail.findViewById(R.id.ib_playPause).performClick();
        assertFalse(question.isPlaying());
        // While paused, the position holds through 2000 ms of idle time.
        play(2000);
        assertEquals(sought, question.getCurrentPosition());
        detail.findViewById(R.id.ib_playPause).performClick();
        // Another 1100 ms lets the question tone finish, which enables question 2.
        play(1100);

        View second = row(questions, 2);
        assertTrue(second.isEnabled());
        // Question 2 starts the video player for a result instead of playing audio.
        second.performClick();
        ShadowActivity.IntentForResult video = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(server.baseUrl() + "/uploads/barcode/question2.mp4", video.intent.getStringExtra("video_link"));
        VideoPlayerExo player = Robolectric.buildActivity(VideoPlayerExo.class, video.intent).setup().get();
        // Calling the VideoView's completion listener ends the video, and the player then finishes
        // with a result.
        shadowOf((VideoView) player.findViewById(R.id.VideoView)).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        // The player's result is handed back to the detail screen, which then offers to move to
        // the next section.
        shadowOf(detail).receiveResult(video.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals("Section completed, Move to next section?", alertText());
        confirm();
        assertTrue(detail.isFinishing());

        // The code 2001 opens the video player with the book's solution video and closes the
        // details screen.
        BarcodeDetails solutionVideo = openBook("2001");
        Intent played = shadowOf(solutionVideo).getNextStartedActivity();
        assertEquals(VideoPlayerExo.class.getName(), played.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/uploads/barcode/maths_solution.mp4", played.getStringExtra("video_link"));
        assertTrue(solutionVideo.isFinishing());
    }
}
