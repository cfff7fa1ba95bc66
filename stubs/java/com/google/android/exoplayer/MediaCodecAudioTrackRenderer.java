// Stand-in for ExoPlayer r1.5.x com.google.android.exoplayer.MediaCodecAudioTrackRenderer (not served).
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    /**
     * Keeps only the source; the selector goes unused.
     */
    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector mediaCodecSelector) {
        super(source);
    }
}
