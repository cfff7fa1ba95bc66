package com.symeVex.android.lspPrep.model;

/** One sub-category of an exam level: name (label) and id (value). */
public class Sample {
    private String label;
    private int value;

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public int getValue() { return value; }
    public void setValue(int value) { this.value = value; }
}
