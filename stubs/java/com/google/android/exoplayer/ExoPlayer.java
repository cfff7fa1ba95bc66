// Stand-in for ExoPlayer r1.5.x com.google.android.exoplayer.ExoPlayer (that version isn't served):
// only the members the app calls; the player plays through android.media.MediaPlayer (ExoPlayerImpl).
package com.google.android.exoplayer;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    final class Factory {
        private Factory() {}

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl();
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    void prepare(TrackRenderer... renderers);

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    void release();

    long getDuration();

    long getCurrentPosition();
}
