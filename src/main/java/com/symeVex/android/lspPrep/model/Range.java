package com.symeVex.android.lspPrep.model;

/** A video of a topic: start = video_link, middle = video_name. */
public class Range {
    private String start, middle;

    public String getStart() { return start; }
    public void setStart(String start) { this.start = start; }
    public String getMiddle() { return middle; }
    public void setMiddle(String middle) { this.middle = middle; }
}
