package com.symeVex.android.lspPrep.testplatform;

/**
 * One section row of a test: name, question count, marks, negative marking and time; every
 * field stays null until its setter is called.
 */
public class TestInfo2 {
    String sectionMarks;
    String negativeMarking;
    String questionCount;
    String time;
    String sectionName;

    public String getSectionMarks() {
        return sectionMarks;
    }

    public void setSectionMarks(String sectionMarks) {
        this.sectionMarks = sectionMarks;
    }

    public String getNegativeMarking() {
        return negativeMarking;
    }

    public void setNegativeMarking(String negativeMarking) {
        this.negativeMarking = negativeMarking;
    }

    public String getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(String questionCount) {
        this.questionCount = questionCount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
}
