/*
 * Mutable bean for a topic or assigned test, with ten string fields and six int fields read and
 * written one by one, with no conversion or checks.
 */
package com.symeVex.android.lspPrep.model;

/**
 * A topic or assigned test: testTakenId = "0" when not taken, timeSeconds = time in seconds,
 * handle = 0 for a web test.
 */
public class EventDetails {
    /**
     * Counts, time and dates all stay strings, so numeric use needs parsing: a timeSeconds of
     * "1800" becomes 1800 seconds, or 30 minutes.
     */
    private String testId, testName, questionCount, timeSeconds, marks, testTakenId, categoryId, analysisLink, categoryName, startDate;
    /**
     * The ints default to 0, so a row whose handle was never set reads as a web test under the
     * rule above.
     */
    private int lang, handle, isHeader, isMock, attempted, sectionCount;

    /**
     * Accessors touch only their own field; setting categoryId leaves categoryName unchanged, and
     * nothing keeps the pair consistent.
     */
    public String getTestId() { return testId; }
    public void setTestId(String testId) { this.testId = testId; }
    public String getTestName() { return testName; }
    public void setTestName(String testName) { this.testName = testName; }
    public String getQuestionCount() { return questionCount; }
    public void setQuestionCount(String questionCount) { this.questionCount = questionCount; }
    public String getTimeSeconds() { return timeSeconds; }
    public void setTimeSeconds(String timeSeconds) { this.timeSeconds = timeSeconds; }
    public void setMarks(String marks) { this.marks = marks; }
    /**
     * An unset testTakenId is null rather than "0", so a row that was never given one does not
     * match the not-taken value.
     */
    public String getTestTakenId() { return testTakenId; }
    public void setTestTakenId(String testTakenId) { this.testTakenId = testTakenId; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getAnalysisLink() { return analysisLink; }
    public void setAnalysisLink(String analysisLink) { this.analysisLink = analysisLink; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public int getLang() { return lang; }
    public void setLang(int lang) { this.lang = lang; }
    public int getHandle() { return handle; }
    public void setHandle(int handle) { this.handle = handle; }
    public int getIsHeader() { return isHeader; }
    public void setIsHeader(int isHeader) { this.isHeader = isHeader; }
    public int getIsMock() { return isMock; }
    public void setIsMock(int isMock) { this.isMock = isMock; }
    public void setAttempted(int attempted) { this.attempted = attempted; }
    public int getSectionCount() { return sectionCount; }
    public void setSectionCount(int sectionCount) { this.sectionCount = sectionCount; }
}
