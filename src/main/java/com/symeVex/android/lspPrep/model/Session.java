/*
 * Pairs a GK category's id with its title. Both are strings, set and read through plain accessors,
 * and both are null until set.
 */
package com.symeVex.android.lspPrep.model;

/**
 * A GK category: its id and title.
 */
public class Session {
    private String headingId;
    private String headingTitle;

    public String getHeadingId() {
        return headingId;
    }

    public void setHeadingId(String headingId) {
        this.headingId = headingId;
    }

    public String getHeadingTitle() {
        return headingTitle;
    }

    public void setHeadingTitle(String headingTitle) {
        this.headingTitle = headingTitle;
    }
}
