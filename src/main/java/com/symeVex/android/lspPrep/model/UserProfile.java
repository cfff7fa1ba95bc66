/*
 * Mutable row for one remedial test, written through setters and read through getters. It contains
 * no logic, so each getter returns exactly what was last stored.
 */
package com.symeVex.android.lspPrep.model;

/**
 * One remedial test row: filled by RemedialFragment and BriefAnalysisFragment, shown by
 * RemedialAdapter. Test and taken ids default to "" because the adapter compares them.
 */
public class UserProfile {
    /**
     * weakTopics is kept as a single string, so any splitting into separate topics happens in
     * callers.
     */
    private String testName, subjectId, weakTopics, categoryName, date;
    /**
     * Because these two start at "", a row never given ids returns an empty string rather than
     * null. A call such as getTestId().equals(other) on that row therefore cannot throw.
     */
    private String testId = "", ttakenId = "";
    /**
     * These int fields default to 0 when unset. For example, a row never given totalTime reads 0,
     * and isMock and lang likewise read 0.
     */
    private int totalQuestions, totalTime, sectionCount, isMock, lang;

    public String getTestName() { return testName; }
    public void setTestName(String testName) { this.testName = testName; }
    public String getSubjectId() { return subjectId; }
    public void setSubjectId(String subjectId) { this.subjectId = subjectId; }
    public String getWeakTopics() { return weakTopics; }
    public void setWeakTopics(String weakTopics) { this.weakTopics = weakTopics; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTestId() { return testId; }
    public void setTestId(String testId) { this.testId = testId; }
    public String getTtakenId() { return ttakenId; }
    public void setTtakenId(String ttakenId) { this.ttakenId = ttakenId; }
    public int getTotalQuestions() { return totalQuestions; }
    public void setTotalQuestions(int totalQuestions) { this.totalQuestions = totalQuestions; }
    public int getTotalTime() { return totalTime; }
    public void setTotalTime(int totalTime) { this.totalTime = totalTime; }
    public int getSectionCount() { return sectionCount; }
    public void setSectionCount(int sectionCount) { this.sectionCount = sectionCount; }
    public int getIsMock() { return isMock; }
    public void setIsMock(int isMock) { this.isMock = isMock; }
    public int getLang() { return lang; }
    public void setLang(int lang) { this.lang = lang; }
}
