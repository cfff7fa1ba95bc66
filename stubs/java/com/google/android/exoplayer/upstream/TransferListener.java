// Stand-in for ExoPlayer r1.5.x com.google.android.exoplayer.upstream.TransferListener (not served).
package com.google.android.exoplayer.upstream;

public interface TransferListener {
}
