package com.symeVex.android.lspPrep.new_category_design.model;

/**
 * A PDF note: tag = test_id, name = test_name, extra = date, code = notes_link, summary =
 * author_id, note = author_name, order = locked.
 */
public class SectionItem {
    private String tag, name, extra, code, summary, note;
    private int order;

    public void setTag(String tag) { this.tag = tag; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setExtra(String extra) { this.extra = extra; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public void setSummary(String summary) { this.summary = summary; }
    public void setNote(String note) { this.note = note; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
}
