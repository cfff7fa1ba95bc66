package com.symeVex.android.lspPrep.model;

/**
 * An assigned course: title = course_id, subtitle = course_name, legacyCode = client_id, legacyTag =
 * cat_id, legacyNote = allow_type, footer = date, count = status (0 = open).
 */
public class ReportHeader {
    private String title, subtitle, legacyCode, legacyTag, legacyNote, footer;
    private int count;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public void setLegacyCode(String legacyCode) { this.legacyCode = legacyCode; }
    public void setLegacyTag(String legacyTag) { this.legacyTag = legacyTag; }
    public void setLegacyNote(String legacyNote) { this.legacyNote = legacyNote; }
    public void setFooter(String footer) { this.footer = footer; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
