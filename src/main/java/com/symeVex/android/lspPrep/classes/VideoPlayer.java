/*
 * Plays the video whose path arrives in the "video_link" intent extra, using a media controller
 * anchored to the video view. A progress layer stays up until the player reports it is prepared;
 * playback then starts and the layer and background are cleared. A playback error shows a toast
 * and closes the screen. The close icon stops playback if it is running and then closes the
 * screen.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.utils.CommonUtil;

public class VideoPlayer extends AppCompatActivity {

    VideoView videoView;
    MediaController mediaController;
    private RelativeLayout rootLayout;
    private ProgressBar progressBar;
    private LinearLayout progressLayout;
    private ImageView closeImage;



    @Override
    public void onConfigurationChanged(Configuration newConfig)

    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_dialog);
        videoView = (VideoView) this.findViewById(R.id.VideoView);
        mediaController = new MediaController(this);
        // The launching intent must carry extras, or getExtras returns null and this line throws
        // before any view is set up.
        videoView.setVideoPath(getIntent().getExtras().getString("video_link"));
        rootLayout = (RelativeLayout) findViewById(R.id.relative);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layer);
        closeImage = (ImageView) findViewById(R.id.cross_image);

        mediaController.setAnchorView(videoView);

        videoView.setMediaController(mediaController);

        mediaController
                .setAnchorView(videoView);

        videoView.requestFocus();
        // Playback starts only once the source is prepared, so the progress layer covers the time
        // spent loading.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
                progressLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // Colour 0 is fully transparent, which clears the backdrop behind the video once
                // it plays.
                rootLayout.setBackgroundColor(0);

            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                CommonUtil.showToast(VideoPlayer.this,"Video format not supported");
                finish();
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog on top of the toast.
                return true;
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped only while it is running, then the screen closes either way.
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                finish();
            }
        });

    }
}
