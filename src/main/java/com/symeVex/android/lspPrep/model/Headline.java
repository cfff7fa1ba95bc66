package com.symeVex.android.lspPrep.model;

/** One month of ViewMonthlyAttendance: title = month, summary = percentage, legacyHeader = attendance message. */
public class Headline {
    private String title;
    private String summary;
    private String legacyHeader;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public void setLegacyHeader(String legacyHeader) { this.legacyHeader = legacyHeader; }
}
