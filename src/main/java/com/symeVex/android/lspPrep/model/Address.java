package com.symeVex.android.lspPrep.model;

/**
 * A GK list row: a category header holds a Session; a post row holds its category title, post id, title, date and image address.
 */
public class Address {
    private Session heading;
    private String headingTitle;
    private String postId;
    private String postTitle;
    private String date;
    private String logoUrl;

    public Session getHeading() {
        return heading;
    }

    public void setHeading(Session heading) {
        this.heading = heading;
    }

    public String getHeadingTitle() {
        return headingTitle;
    }

    public void setHeadingTitle(String headingTitle) {
        this.headingTitle = headingTitle;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
