/*
 * Plays the video at the path or URL passed as the "video_link" intent extra in a VideoView with a
 * MediaController attached, and keeps a loading overlay up until the player is prepared. A
 * playback error shows a toast and closes the activity, and tapping the cross image stops playback
 * and closes it too. The intent must carry extras, because getExtras() returns null otherwise and
 * the getString call then throws NullPointerException.
 */
package com.symeVex.android.lspPrep.customViews;

import android.content.res.Configuration;
import android.graphics.Color;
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

public class VideoPlayerDialog extends AppCompatActivity {

	VideoView videoView;

	MediaController mediaController;

	private RelativeLayout relativeLayout;
	private ProgressBar progressBar;
	private LinearLayout progressLayer;
	private ImageView crossImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_dialog);

		videoView = (VideoView) findViewById(R.id.VideoView);
		mediaController = new MediaController(this);
		String videoLink = getIntent().getExtras().getString("video_link");
		videoView.setVideoPath(videoLink);
		relativeLayout = (RelativeLayout) findViewById(R.id.relative);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressLayer = (LinearLayout) findViewById(R.id.progress_layer);
		crossImage = (ImageView) findViewById(R.id.cross_image);

		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);

		mediaController.setAnchorView(videoView);

		videoView.requestFocus();

		// Playback starts only after preparation. The progress views are hidden and the background
		// cleared at that point, so they cover the wait while the source loads.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				videoView.start();
				progressLayer.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				relativeLayout.setBackgroundColor(Color.TRANSPARENT);
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp,int what,int extra){
				CommonUtil.showToast(VideoPlayerDialog.this, "Video format not supported");
				finish();
				// Returning true marks the error as handled, so the VideoView does not go on to
				// call a completion listener.
				return true;
			}
		});

		crossImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(videoView.isPlaying()){
					videoView.stopPlayback();
				}
				finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}
}
