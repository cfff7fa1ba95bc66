package com.symeVex.android.lspPrep.model;

/**
 * One section row: value = name, unit = attempted, label = correct, note = score, hint = questions.
 * The ignore setters take values the screen does not keep.
 */
public class ContactDetails {
    private String value, unit, label, note, hint;

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getHint() { return hint; }
    public void setHint(String hint) { this.hint = hint; }
    public void ignoreLastValue(String value) { }
    public void ignoreOtherValue(String value) { }
}
