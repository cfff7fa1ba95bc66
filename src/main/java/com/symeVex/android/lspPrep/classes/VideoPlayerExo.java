/*
 * Plays the intent's video in a VideoView with standard media controls, keeping a progress overlay
 * up until the player is ready. Three listeners drive it: preparation starts playback and hides
 * the overlay, completion sets the result and may close the screen, and the close icon stops
 * playback and finishes.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.symeVex.android.lspPrep.R;

/**
 * Plays the "video_link" extra. When it completes, "pos" goes back as the result, and the screen
 * closes if "isCloseAfterCompletion" is set.
 */
public class VideoPlayerExo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_dialog);
        final VideoView videoView = findViewById(R.id.VideoView);
        final View progressLayer = findViewById(R.id.progress_layer);
        MediaController mediaController = new MediaController(this);
        // Anchoring to the video view places the controls over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(getIntent().getStringExtra("video_link"));
        // The overlay is hidden only here, so it stays up for as long as loading takes.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                progressLayer.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The incoming "pos" is echoed back, 0 when absent, so the caller learns which
                // item ended; when the screen stays open, the result waits until the screen is
                // later closed.
                setResult(RESULT_OK, new Intent().putExtra("pos", getIntent().getIntExtra("pos", 0)));
                if (getIntent().getBooleanExtra("isCloseAfterCompletion", false)) {
                    finish();
                }
            }
        });
        findViewById(R.id.cross_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.stopPlayback();
                // If completion already ran, its RESULT_OK stays in place; otherwise the caller
                // gets the default RESULT_CANCELED.
                finish();
            }
        });
    }
}
