package com.symeVex.android.lspPrep.classes;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.symeVex.android.lspPrep.utils.CommonUtil;

/**
 * Plays the YouTube link of the "video_link" extra by handing it to the YouTube app or the browser.
 */
public class YouTubeVideoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.openUrl(this, getIntent().getStringExtra("video_link"));
        finish();
    }
}
