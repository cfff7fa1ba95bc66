package com.symeVex.android.lspPrep.model;

/** One course of UserAttendance: label = course name, value = attendance. */
public class Measurement {
    private String label;
    private double value;

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public double getValue() { return value; }
    public void setValue(double value) { this.value = value; }
}
