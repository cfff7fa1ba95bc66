// Stand-in for ExoPlayer r1.5.x com.google.android.exoplayer.ExoPlayerImpl: plays the renderers' source
// through android.media.MediaPlayer and reports the ExoPlayer states to the listeners.
package com.google.android.exoplayer;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private boolean playWhenReady, prepared;
    private int playbackState = STATE_IDLE;

    /**
     * Only the first renderer's source is played, through MediaPlayer, unlike ExoPlayer, which
     * drives every renderer; STATE_BUFFERING is never reported.
     */
    @Override
    public void prepare(TrackRenderer... renderers) {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(renderers[0].source.uri.toString());
        } catch (IOException e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_IO, 0);
            return;
        }
        mediaPlayer.prepareAsync();
        setState(STATE_PREPARING);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** As ExoPlayer does, a change is reported to the listeners with the current state. */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // onPlayWhenReadyCommitted is never called here, though ExoPlayer calls it once the change
        // takes effect.
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        // A seek made before preparation is dropped, unlike ExoPlayer, which keeps it.
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    @Override
    public void release() {
        listeners.clear();
        mediaPlayer.release();
    }

    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : UNKNOWN_TIME;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (playWhenReady) {
            mediaPlayer.start();
        }
        setState(STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        for (Listener listener : listeners) {
            listener.onPlayerError(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra));
        }
        return true;
    }

    private void setState(int state) {
        playbackState = state;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
