/*
 * Plain holder for one PDF note row, set field by field and read through getters with no checks or
 * derived values.
 */
package com.symeVex.android.lspPrep.new_category_design.model;

/**
 * A PDF note: its test id and name, date, notes link, author and locked flag.
 */
public class SectionItem {
    /**
     * Unset strings stay null; a screen opening getNotesLink must handle a note that arrived
     * without a link.
     */
    private String testId, name, date, notesLink, authorId, authorName;
    private int locked;

    public void setTestId(String testId) { this.testId = testId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setDate(String date) { this.date = date; }
    public String getNotesLink() { return notesLink; }
    public void setNotesLink(String notesLink) { this.notesLink = notesLink; }
    public void setAuthorId(String authorId) { this.authorId = authorId; }
    public void setAuthorName(String authorName) { this.authorName = authorName; }
    /**
     * An int, not a boolean, so any stored value comes back unchanged and a reader decides what
     * counts as locked.
     */
    public int getLocked() { return locked; }
    public void setLocked(int locked) { this.locked = locked; }
}
