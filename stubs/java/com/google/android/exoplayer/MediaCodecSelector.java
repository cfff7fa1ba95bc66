// Stand-in for ExoPlayer r1.5.x com.google.android.exoplayer.MediaCodecSelector (not served).
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
