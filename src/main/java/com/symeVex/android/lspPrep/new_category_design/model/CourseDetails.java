/*
 * Mutable row model with no behaviour beyond storing values: a loader fills each row through its
 * setters and the category screens read the fields they need through getters. Nothing is validated
 * or derived, so each getter returns exactly what was last set, or the Java default (null or 0)
 * when its setter never ran.
 */
package com.symeVex.android.lspPrep.new_category_design.model;

/**
 * One test or topic row of the category screens. totalTime is in seconds, testType is 2 for
 * solutions, 4 for a test and 5 for a document, and viewType picks the row layout; a topic also
 * carries its topicName, topicId and test / pdf / video counts.
 */
public class CourseDetails {
    /**
     * Ids are kept as text here while topicId is an int, so a test id and a topic id cannot be
     * compared without a conversion.
     */
    private String testId, testName, date, testTakenId, questionIds, mobileSiteUrl, link, attemptedTime, topicName, note;
    /**
     * Flags such as isHeader, locked and isChallenge are plain ints, not booleans; nothing limits
     * them to 0 or 1, and a reader testing for 1 treats any other stored value as off.
     */
    private int questionCount, totalTime, testType, lang, offlineOnline, handle, isHeader, locked, viewType, isChallenge,
            topicId, attempted, testCount, videoCount, pdfCount, isMock;

    public String getTestId() { return testId; }
    public void setTestId(String testId) { this.testId = testId; }
    public String getTestName() { return testName; }
    public void setTestName(String testName) { this.testName = testName; }
    public void setDate(String date) { this.date = date; }
    public String getTestTakenId() { return testTakenId; }
    public void setTestTakenId(String testTakenId) { this.testTakenId = testTakenId; }
    public void setQuestionIds(String questionIds) { this.questionIds = questionIds; }
    public String getMobileSiteUrl() { return mobileSiteUrl; }
    public void setMobileSiteUrl(String mobileSiteUrl) { this.mobileSiteUrl = mobileSiteUrl; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public void setAttemptedTime(String attemptedTime) { this.attemptedTime = attemptedTime; }
    public String getTopicName() { return topicName; }
    public void setTopicName(String topicName) { this.topicName = topicName; }
    public void setNote(String note) { this.note = note; }
    public int getQuestionCount() { return questionCount; }
    public void setQuestionCount(int questionCount) { this.questionCount = questionCount; }
    /**
     * Seconds, not minutes: a stored 1800 is a 30-minute test, so any display must divide by 60
     * itself.
     */
    public int getTotalTime() { return totalTime; }
    public void setTotalTime(int totalTime) { this.totalTime = totalTime; }
    public int getTestType() { return testType; }
    /**
     * Values other than 2, 4 and 5 are stored unchanged; the caller decides what an unknown type
     * shows.
     */
    public void setTestType(int testType) { this.testType = testType; }
    public int getLang() { return lang; }
    public void setLang(int lang) { this.lang = lang; }
    public void setOfflineOnline(int offlineOnline) { this.offlineOnline = offlineOnline; }
    public int getHandle() { return handle; }
    public void setHandle(int handle) { this.handle = handle; }
    public int getIsHeader() { return isHeader; }
    public void setIsHeader(int isHeader) { this.isHeader = isHeader; }
    public int getLocked() { return locked; }
    public void setLocked(int locked) { this.locked = locked; }
    public int getViewType() { return viewType; }
    /**
     * Stored as given; a layout choice that no adapter knows is not rejected here.
     */
    public void setViewType(int viewType) { this.viewType = viewType; }
    public int getIsChallenge() { return isChallenge; }
    public void setIsChallenge(int isChallenge) { this.isChallenge = isChallenge; }
    public int getTopicId() { return topicId; }
    public void setTopicId(int topicId) { this.topicId = topicId; }
    public void setAttempted(int attempted) { this.attempted = attempted; }
    /**
     * The three counts only mean something for a topic row; on a test row they stay 0 unless set.
     */
    public int getTestCount() { return testCount; }
    public void setTestCount(int testCount) { this.testCount = testCount; }
    public int getVideoCount() { return videoCount; }
    public void setVideoCount(int videoCount) { this.videoCount = videoCount; }
    public int getPdfCount() { return pdfCount; }
    public void setPdfCount(int pdfCount) { this.pdfCount = pdfCount; }
    /** No reply of these screens carries isMock, so it stays 0. */
    public int getIsMock() { return isMock; }
}
