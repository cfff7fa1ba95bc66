/*
 * Holds the display state of one question for QuestionAdapter: its label, its status text and
 * three int flags, of which the adapter treats only the value 1 as set.
 */
package com.symeVex.android.lspPrep.testplatform;

public class QuestionItem {
    private String label="";
    /**
     * Status starts empty, and the adapter shows an empty status as attempted because it lacks
     * "unattempted".
     */
    private String status="";
    /**
     * red, marked and flagged default to 0, so a new item shows none of those styles.
     */
    int red;
    int marked;
    int flagged;
    private int markIconRes = 0;

    public String getStatus() {
        return status;
    }

    public void setIndex(int index) {
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getMarkIconRes() {
        return markIconRes;
    }

    public void setMarkIconRes(int markIconRes) {
        this.markIconRes = markIconRes;
    }

    public void setSlot(int slot) {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getFlagged() {
        return flagged;
    }

    public void setFlagged(int flagged) {
        this.flagged = flagged;
    }

    public int getMarked() {
        return marked;
    }

    public void setMarked(int marked) {
        this.marked = marked;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public String getLabel() {
        return label;
    }
}
