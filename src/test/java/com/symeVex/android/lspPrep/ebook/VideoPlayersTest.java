/*
 * Tests the three video screens against an MP4 that the stub server serves. One test goes from the
 * study-material list to VideoPlayer and closes it from its button. The dialog-style player and
 * the Exo screen are started directly with a "video_link" extra. Robolectric's VideoView shadow
 * plays nothing, so each test fires the prepared, error or completion listener by hand. The test
 * then checks the state each screen moves into.
 */
package com.symeVex.android.lspPrep.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.StudyMaterial;
import com.symeVex.android.lspPrep.classes.VideoPlayer;
import com.symeVex.android.lspPrep.classes.VideoPlayerExo;
import com.symeVex.android.lspPrep.customViews.VideoPlayerDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class VideoPlayersTest extends AppTestBase {

    /**
     * All three player layouts use the same VideoView id, so this one helper reads the path, state
     * and listeners of whichever screen it is given.
     */
    private static ShadowVideoView video(Activity player) {
        return shadowOf((VideoView) player.findViewById(R.id.VideoView));
    }

    /** The player is prepared: playback starts and the loading layer goes. */
    private static void prepared(Activity player) {
        // The listener is called with a null player, so each screen's prepared handler must not
        // use its argument; the test expects playback started and the loading layer gone.
        video(player).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
        assertEquals(View.GONE, player.findViewById(R.id.progress_layer).getVisibility());
    }

    @Test
    public void aStudyVideoPlaysInTheVideoPlayerAndClosesFromItsButton() throws Exception {
        // Here the dashboard is started signed in and passed to the other openFromHome overload,
        // rather than signing in with loginAs first.
        StudyMaterial screen = openFromHome(startSignedIn("student1", B2bDashboard.class), StudyMaterial.class, R.string.study_material);
        RecyclerView list = screen.findViewById(R.id.rec_studyMaterial);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The second row is the lesson video, and a video row starts VideoPlayer rather than
        // downloading a file the way the worksheet does.
        row(list, 1).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        String link = server.baseUrl() + "/uploads/ebook/lesson.mp4";
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(link, play.getStringExtra("video_link"));
        // Fetching the link directly shows the stub answers 200 with video/mp4, so the player is
        // handed a URL that really serves a video.
        HttpURLConnection served = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals("video/mp4", served.getContentType());

        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play).setup().get();
        assertEquals(link, video(player).getVideoPath());
        prepared(player);
        // The close button finishes the activity instead of only stopping playback.
        player.findViewById(R.id.cross_image).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void theVideoDialogPlaysItsLinkAndAnUnplayableOneClosesWithTheCodesToast() {
        String link = server.baseUrl() + "/uploads/ebook/lesson.mp4";
        Intent play = new Intent(app, VideoPlayerDialog.class).putExtra("video_link", link);
        VideoPlayerDialog player = Robolectric.buildActivity(VideoPlayerDialog.class, play).setup().get();
        assertEquals(link, video(player).getVideoPath());
        prepared(player);

        // The arguments are what=1, MediaPlayer's MEDIA_ERROR_UNKNOWN, and extra=0; any such error
        // shows the format toast and finishes the dialog.
        video(player).getOnErrorListener().onError(null, 1, 0);
        assertEquals("Video format not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void theExoScreenReturnsItsPositionOnCompletionAndClosesOnlyWhenAsked() {
        String link = server.baseUrl() + "/uploads/ebook/lesson.mp4";
        // "pos" 3 goes in with the link and comes back unchanged in the result intent when
        // playback completes.
        Intent play = new Intent(app, VideoPlayerExo.class).putExtra("video_link", link).putExtra("isCloseAfterCompletion", true).putExtra("pos", 3);
        VideoPlayerExo player = Robolectric.buildActivity(VideoPlayerExo.class, play).setup().get();
        assertEquals(link, video(player).getVideoPath());
        prepared(player);
        video(player).getOnCompletionListener().onCompletion(null);
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals(3, shadowOf(player).getResultIntent().getIntExtra("pos", -1));
        assertTrue(player.isFinishing());

        // The same intent is reused with the flag turned off, and no prepared call is made, so
        // completion alone still sets RESULT_OK but leaves the screen open.
        play.putExtra("isCloseAfterCompletion", false);
        player = Robolectric.buildActivity(VideoPlayerExo.class, play).setup().get();
        video(player).getOnCompletionListener().onCompletion(null);
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertFalse(player.isFinishing());
    }
}
