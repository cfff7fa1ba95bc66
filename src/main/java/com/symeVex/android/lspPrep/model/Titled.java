package com.symeVex.android.lspPrep.model;

/**
 * A title with an active flag (a question number in the answer explanation picker).
 */
public class Titled {
    private String title;
    private boolean active;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
