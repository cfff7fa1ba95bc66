package com.symeVex.android.lspPrep.model;

/** A text shown by SimpleTextAdapter. */
public class Tag {
    private String label;

    public String getLabel() { return label; }
}
