// Stand-in for ExoPlayer r1.5.x com.google.android.exoplayer.extractor.ExtractorSampleSource (not
// served): the media's address, which the stand-in player hands to MediaPlayer.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public final class ExtractorSampleSource {
    public final Uri uri;

    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, DefaultAllocator allocator,
            int requestedBufferSize) {
        this.uri = uri;
    }
}
