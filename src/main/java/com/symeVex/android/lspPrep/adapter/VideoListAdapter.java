/*
 * Lists Range items by video name. A tap picks a player from the host of the video link. Hosts
 * youtube.com and youtu.be, or any subdomain of them, start YouTubeVideoPlayer; every other host
 * starts VideoPlayer. Either way the link is passed in the "video_link" extra.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.VideoPlayer;
import com.symeVex.android.lspPrep.classes.YouTubeVideoPlayer;
import com.symeVex.android.lspPrep.model.Range;

import java.util.List;

/**
 * The videos of a topic; a tap plays the link, YouTube links (host youtube.com or youtu.be) in the YouTube player.
 */
public class VideoListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Range> videos;

    public VideoListAdapter(Context context, List<Range> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.video_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.video_name)).setText(videos.get(position).getVideoName());
        // The listener is reset on each getView so a recycled row plays its new position's video.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = videos.get(position).getVideoLink();
                Class<?> player = String.valueOf(Uri.parse(link).getHost()).matches("(.*\\.)?(youtube\\.com|youtu\\.be)") ? YouTubeVideoPlayer.class : VideoPlayer.class;
                // Both players receive the same extra key, so the choice of class is the only
                // difference.
                context.startActivity(new Intent(context, player).putExtra("video_link", link));
            }
        });
        return convertView;
    }
}
