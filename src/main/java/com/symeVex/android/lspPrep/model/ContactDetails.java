package com.symeVex.android.lspPrep.model;

/**
 * One section row: name, attempted, correct, score and question count.
 * The ignore setters take values the screen does not keep.
 */
public class ContactDetails {
    private String sectionName, attempted, correct, score, questionCount;

    public String getSectionName() { return sectionName; }
    public void setSectionName(String sectionName) { this.sectionName = sectionName; }
    public String getAttempted() { return attempted; }
    public void setAttempted(String attempted) { this.attempted = attempted; }
    public String getCorrect() { return correct; }
    public void setCorrect(String correct) { this.correct = correct; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getQuestionCount() { return questionCount; }
    public void setQuestionCount(String questionCount) { this.questionCount = questionCount; }
    public void ignoreTimeTaken(String value) { }
    public void ignoreSectionNumber(String value) { }
}
