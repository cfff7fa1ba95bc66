// Stand-in for ExoPlayer r1.5.x com.google.android.exoplayer.MediaCodecVideoTrackRenderer (not served).
package com.google.android.exoplayer;

import android.content.Context;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    /**
     * Keeps only the source; context, selector and scaling mode go unused.
     */
    public MediaCodecVideoTrackRenderer(Context context, ExtractorSampleSource source,
            MediaCodecSelector mediaCodecSelector, int videoScalingMode) {
        super(source);
    }
}
