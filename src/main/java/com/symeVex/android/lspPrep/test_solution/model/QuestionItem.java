/*
 * Holds a question's text and a selected flag with plain getters and setters; until set they are
 * null and false.
 */
package com.symeVex.android.lspPrep.test_solution.model;

public class QuestionItem {

    private String text;
    private boolean selected;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected()
    {
        return selected;
    }
}
