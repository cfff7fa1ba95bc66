package com.symeVex.android.lspPrep.model;

/** A video of a topic: its link and name. */
public class Range {
    private String videoLink, videoName;

    public String getVideoLink() { return videoLink; }
    public void setVideoLink(String videoLink) { this.videoLink = videoLink; }
    public String getVideoName() { return videoName; }
    public void setVideoName(String videoName) { this.videoName = videoName; }
}
