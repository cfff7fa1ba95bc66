// Stand-in for ExoPlayer r1.5.x com.google.android.exoplayer.upstream.DefaultAllocator (not served);
// MediaPlayer does its own buffering.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {
    public DefaultAllocator(int individualAllocationSize) {
    }
}
