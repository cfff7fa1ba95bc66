/*
 * Mutable bean for one test in a search result, mixing values copied from the server with state
 * the list changes while the row is shown. Counts and labels meant for display stay strings, while
 * codes and some counts are ints. No accessor converts, validates or derives anything, so each
 * getter returns what was stored, or null, 0 or false when never set.
 */
package com.symeVex.android.lspPrep.model;

/**
 * One test of a search result (SearchTests): rating, testName, testId, comments count (commentCount), questions
 * (questionsText), time (timeText), totalAttempts, is_attempt (isAttempt), ttaken (testTakenId), handle (1 = in the
 * app), analysis_link, is_header, lock_type ("0" = locked), date, play_as_challange (playAsChallenge), section_cnt
 * (sectionCount), challengeId, isMock, lang; row state: button text (status), action button shown, download in
 * progress (downloading) with its percent (downloadProgress), download icon shown.
 */
public class CourseDetails {
    private String rating;
    private String testName;
    private String testId;
    /**
     * A string, so it is shown as given and adding to it needs parsing first.
     */
    private String commentCount;
    /**
     * This and timeText are display text rather than numbers, so their format is whatever the
     * setter received.
     */
    private String questionsText;
    private String timeText;
    private String totalAttempts;
    /**
     * An int code kept exactly as given; no mapping to boolean happens here.
     */
    private int isAttempt;
    private String testTakenId;
    /**
     * Since 1 means in the app, the default 0 of a row never given a handle reads as not in the
     * app.
     */
    private int handle;
    private String analysisLink;
    private int isHeader;
    /**
     * The locked marker is the string "0", so checks must use equals; a null lockType, the
     * default, matches neither that nor any other string value.
     */
    private String lockType;
    private String date;
    private int playAsChallenge;
    private int sectionCount;
    private String challengeId;
    private int isMock;
    private int lang;
    /**
     * Holds the row's button text apart from the server fields, so changing it does not touch
     * isAttempt or testTakenId.
     */
    private String status;
    /**
     * The four row-state fields start false or 0: a fresh row has no action button, no download
     * running, progress 0 and no download icon.
     */
    private boolean actionShown;
    private boolean downloading;
    /**
     * Not clamped: a caller passing 120 stores 120, so keeping the value from 0 to 100 is the
     * caller's job.
     */
    private int downloadProgress;
    private boolean downloadIconShown;

    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }
    public String getTestName() { return testName; }
    public void setTestName(String testName) { this.testName = testName; }
    public String getTestId() { return testId; }
    public void setTestId(String testId) { this.testId = testId; }
    public String getCommentCount() { return commentCount; }
    public void setCommentCount(String commentCount) { this.commentCount = commentCount; }
    public String getQuestionsText() { return questionsText; }
    public void setQuestionsText(String questionsText) { this.questionsText = questionsText; }
    public String getTimeText() { return timeText; }
    public void setTimeText(String timeText) { this.timeText = timeText; }
    public void setTotalAttempts(String totalAttempts) { this.totalAttempts = totalAttempts; }
    public int getIsAttempt() { return isAttempt; }
    public void setIsAttempt(int isAttempt) { this.isAttempt = isAttempt; }
    public String getTestTakenId() { return testTakenId; }
    public void setTestTakenId(String testTakenId) { this.testTakenId = testTakenId; }
    public int getHandle() { return handle; }
    public void setHandle(int handle) { this.handle = handle; }
    public String getAnalysisLink() { return analysisLink; }
    public void setAnalysisLink(String analysisLink) { this.analysisLink = analysisLink; }
    public int getIsHeader() { return isHeader; }
    public void setIsHeader(int isHeader) { this.isHeader = isHeader; }
    public String getLockType() { return lockType; }
    public void setLockType(String lockType) { this.lockType = lockType; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public int getPlayAsChallenge() { return playAsChallenge; }
    public void setPlayAsChallenge(int playAsChallenge) { this.playAsChallenge = playAsChallenge; }
    public int getSectionCount() { return sectionCount; }
    public void setSectionCount(int sectionCount) { this.sectionCount = sectionCount; }
    public void setChallengeId(String challengeId) { this.challengeId = challengeId; }
    public int getIsMock() { return isMock; }
    public int getLang() { return lang; }
    public void setStatus(String status) { this.status = status; }
    public boolean isActionShown() { return actionShown; }
    public void setActionShown(boolean actionShown) { this.actionShown = actionShown; }
    public boolean isDownloading() { return downloading; }
    public void setDownloading(boolean downloading) { this.downloading = downloading; }
    public int getDownloadProgress() { return downloadProgress; }
    public void setDownloadProgress(int downloadProgress) { this.downloadProgress = downloadProgress; }
    public boolean isDownloadIconShown() { return downloadIconShown; }
    public void setDownloadIconShown(boolean downloadIconShown) { this.downloadIconShown = downloadIconShown; }
}
