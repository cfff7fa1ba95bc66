package com.symeVex.android.lspPrep.model;

/**
 * One online session: code = topic, label = date, legacyFlag = time, note = link,
 * score = activateFrom and maxScore = activateTo (epoch seconds).
 */
public class ScoreSheet {
    private String code;
    private String label;
    private String legacyFlag;
    private String note;
    private int score;
    private int maxScore;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public void setLegacyFlag(String legacyFlag) { this.legacyFlag = legacyFlag; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public int getMaxScore() { return maxScore; }
    public void setMaxScore(int maxScore) { this.maxScore = maxScore; }
}
