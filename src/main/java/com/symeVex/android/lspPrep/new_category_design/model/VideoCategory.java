package com.symeVex.android.lspPrep.new_category_design.model;

/**
 * A video: detail = test_id, title = test_name, summary = date, description = video_link,
 * identifier = author_id, iconName = author_name, status = locked.
 */
public class VideoCategory {
    private String detail, title, summary, description, identifier, iconName;
    private int status;

    public void setDetail(String detail) { this.detail = detail; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void setIdentifier(String identifier) { this.identifier = identifier; }
    public String getIconName() { return iconName; }
    public void setIconName(String iconName) { this.iconName = iconName; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
