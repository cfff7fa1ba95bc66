package com.symeVex.android.lspPrep.model;

/**
 * A history tab: the label shown and the type its list loads.
 */
public class LabelHint {
    private String label, hint;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
