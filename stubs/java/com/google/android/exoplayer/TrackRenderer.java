// Stand-in for ExoPlayer r1.5.x com.google.android.exoplayer.TrackRenderer (not served): holds the
// source the stand-in player plays.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public abstract class TrackRenderer {
    final ExtractorSampleSource source;

    TrackRenderer(ExtractorSampleSource source) {
        this.source = source;
    }
}
