// Stand-in for ExoPlayer r1.5.x com.google.android.exoplayer.upstream.DefaultUriDataSource (not
// served); MediaPlayer fetches the media itself.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource {
    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
    }
}
