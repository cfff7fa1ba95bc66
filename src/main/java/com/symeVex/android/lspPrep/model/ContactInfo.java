/*
 * Stores one comment's author details and text as plain strings; the readable side is the name,
 * posting time and comment text.
 */
package com.symeVex.android.lspPrep.model;

/**
 * One comment on a test: uid (userId), image, uname (userName), postedon (postedOn), comment.
 */
public class ContactInfo {
    private String userId;
    private String image;
    private String userName;
    /**
     * Kept as the raw text received; nothing here parses or formats it as a date.
     */
    private String postedOn;
    private String comment;

    public void setUserId(String userId) { this.userId = userId; }
    public void setImage(String image) { this.image = image; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPostedOn() { return postedOn; }
    public void setPostedOn(String postedOn) { this.postedOn = postedOn; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
}
