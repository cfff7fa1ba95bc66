/*
 * Plain holder for one video row, set field by field and read through getters, with nothing
 * checked or derived.
 */
package com.symeVex.android.lspPrep.new_category_design.model;

/**
 * A video: its test id, title, date, video link, author and locked flag.
 */
public class VideoCategory {
    /**
     * Unset strings stay null; a player given getVideoLink must handle a row without a link.
     */
    private String testId, title, date, videoLink, authorId, authorName;
    private int locked;

    public void setTestId(String testId) { this.testId = testId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setDate(String date) { this.date = date; }
    public String getVideoLink() { return videoLink; }
    public void setVideoLink(String videoLink) { this.videoLink = videoLink; }
    public void setAuthorId(String authorId) { this.authorId = authorId; }
    public String getAuthorName() { return authorName; }
    public void setAuthorName(String authorName) { this.authorName = authorName; }
    public int getLocked() { return locked; }
    public void setLocked(int locked) { this.locked = locked; }
}
