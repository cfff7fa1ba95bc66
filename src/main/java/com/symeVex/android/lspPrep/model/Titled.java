package com.symeVex.android.lspPrep.model;

/**
 * A question id with a selected flag (a question number in the answer explanation picker).
 */
public class Titled {
    private String questionId;
    private boolean selected;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
