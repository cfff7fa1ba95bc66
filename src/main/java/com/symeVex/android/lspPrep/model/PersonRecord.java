/*
 * Plain bean for one attempt in the test history. Callers fill it through setters and read it
 * through getters. It holds no logic, so each getter returns the last value set, or null or 0 if
 * none was.
 */
package com.symeVex.android.lspPrep.model;

/**
 * One row of the test history, holding the server fields of one attempt.
 */
public class PersonRecord {
    /**
     * Every text field, including score and the ids, is kept as the raw string it was given.
     * Nothing here parses or checks numbers, so a caller that compares scores or does arithmetic
     * on them must convert them first.
     */
    private String testName, testId, score, maxScore, testTakenId, addedDate, categoryId, categoryName, testType, analysisLink;
    /**
     * These int fields default to 0 when unset, so a record never given isMock or isHeader reads 0
     * in both.
     */
    private int handle, sectionCount, isMock, isHeader, lang, reportDownloaded;

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setMaxScore(String maxScore) {
        this.maxScore = maxScore;
    }

    public String getTestTakenId() {
        return testTakenId;
    }

    public void setTestTakenId(String testTakenId) {
        this.testTakenId = testTakenId;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getAnalysisLink() {
        return analysisLink;
    }

    public void setAnalysisLink(String analysisLink) {
        this.analysisLink = analysisLink;
    }

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

    /**
     * Returns the stored int, not a boolean; callers must compare it against a number themselves.
     */
    public int getIsMock() {
        return isMock;
    }

    public void setIsMock(int isMock) {
        this.isMock = isMock;
    }

    /**
     * Like isMock, this is a stored int flag that callers test by value; it is 0 unless a setter
     * was called.
     */
    public int getIsHeader() {
        return isHeader;
    }

    public void setIsHeader(int isHeader) {
        this.isHeader = isHeader;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public void setReportDownloaded(int reportDownloaded) {
        this.reportDownloaded = reportDownloaded;
    }
}
