/*
 * Plain holder for a labelled option with an int count and a ticked flag, plus a level and a rank
 * stored alongside; nothing is computed or checked.
 */
package com.symeVex.android.lspPrep.model;

/**
 * A labelled option with an id count, a rank, a level and an enabled (ticked) flag.
 */
public class Badge {
    private int count;
    private int legacyLevel;
    private int legacyRank;
    private String label;
    /**
     * Defaults to false, so a new Badge is unticked until setEnabled(true).
     */
    private boolean enabled;

    public int getCount() {
        return count;
    }

    /**
     * Any int is accepted, including negatives.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setLegacyLevel(int legacyLevel) {
        this.legacyLevel = legacyLevel;
    }

    public void setLegacyRank(int legacyRank) {
        this.legacyRank = legacyRank;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
