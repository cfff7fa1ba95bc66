/*
 * Mutable bean for one row of a test list, mixing values taken from the server with flags the list
 * changes while the row is shown. Identifiers, labels and links are strings; codes and counts are
 * ints; four booleans hold transient display state. No accessor converts, validates or derives
 * anything, so each getter returns what its setter stored, or null, 0 or false if it was never
 * set.
 */
package com.symeVex.android.lspPrep.model;

/**
 * One row of a test list (Tests): test_taken_id, id (testId), test_type, q_ids (questionIds), name (testName), date,
 * offline_online, link, button text, challenge_id, analysis_link, unlocked, total_time, isMock, lang, section_cnt
 * (sectionCount), play_as_challange (playAsChallenge), attempted, num_ques (questionCount), handle, is_header,
 * download percent (downloadProgress); row state flags.
 */
public class ApplicationForm {
    /**
     * Kept as a string even though it is an id, so comparisons against it must be string
     * comparisons.
     */
    private String testTakenId;
    private String testId;
    private String testType;
    /**
     * Holds all question ids of the test in one string; nothing here splits or counts them.
     */
    private String questionIds;
    private String testName;
    private String date;
    /**
     * Stored as received; the class gives it no fixed set of values.
     */
    private String offlineOnline;
    private String link;
    private String buttonText;
    private String challengeId;
    private String analysisLink;
    /**
     * The int codes from here to isHeader are kept exactly as given, so a value other than 0 or 1
     * passes through unchanged.
     */
    private int unlocked;
    private int totalTime;
    private int isMock;
    private int lang;
    private int sectionCount;
    private int playAsChallenge;
    private int attempted;
    private int questionCount;
    private int handle;
    private int isHeader;
    /**
     * Meant as a percent but never clamped, so setDownloadProgress(150) is stored as 150 and
     * keeping it in bounds is up to the caller.
     */
    private int downloadProgress;
    /**
     * These four flags start false, so a new row is not downloading and shows no action and no
     * download icon until they are set.
     */
    private boolean downloading;
    private boolean legacyToggle;
    private boolean actionShown;
    private boolean downloadIconShown;

    /**
     * Each accessor reads or writes one field directly with no effect on the others; setting
     * downloading does not reset downloadProgress, for example.
     */
    public String getTestTakenId() { return testTakenId; }
    public void setTestTakenId(String testTakenId) { this.testTakenId = testTakenId; }
    public String getTestId() { return testId; }
    public void setTestId(String testId) { this.testId = testId; }
    public String getTestType() { return testType; }
    public void setTestType(String testType) { this.testType = testType; }
    public String getQuestionIds() { return questionIds; }
    public void setQuestionIds(String questionIds) { this.questionIds = questionIds; }
    public String getTestName() { return testName; }
    public void setTestName(String testName) { this.testName = testName; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getOfflineOnline() { return offlineOnline; }
    public void setOfflineOnline(String offlineOnline) { this.offlineOnline = offlineOnline; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getButtonText() { return buttonText; }
    public void setButtonText(String buttonText) { this.buttonText = buttonText; }
    public void setChallengeId(String challengeId) { this.challengeId = challengeId; }
    public String getAnalysisLink() { return analysisLink; }
    public void setAnalysisLink(String analysisLink) { this.analysisLink = analysisLink; }
    public int getUnlocked() { return unlocked; }
    public void setUnlocked(int unlocked) { this.unlocked = unlocked; }
    public int getTotalTime() { return totalTime; }
    public void setTotalTime(int totalTime) { this.totalTime = totalTime; }
    public int getIsMock() { return isMock; }
    public void setIsMock(int isMock) { this.isMock = isMock; }
    public int getLang() { return lang; }
    public void setLang(int lang) { this.lang = lang; }
    public int getSectionCount() { return sectionCount; }
    public void setSectionCount(int sectionCount) { this.sectionCount = sectionCount; }
    public int getPlayAsChallenge() { return playAsChallenge; }
    public void setPlayAsChallenge(int playAsChallenge) { this.playAsChallenge = playAsChallenge; }
    public int getAttempted() { return attempted; }
    public void setAttempted(int attempted) { this.attempted = attempted; }
    public int getQuestionCount() { return questionCount; }
    public void setQuestionCount(int questionCount) { this.questionCount = questionCount; }
    public int getHandle() { return handle; }
    public void setHandle(int handle) { this.handle = handle; }
    public int getIsHeader() { return isHeader; }
    public void setIsHeader(int isHeader) { this.isHeader = isHeader; }
    public int getDownloadProgress() { return downloadProgress; }
    public void setDownloadProgress(int downloadProgress) { this.downloadProgress = downloadProgress; }
    public boolean isDownloading() { return downloading; }
    public void setDownloading(boolean downloading) { this.downloading = downloading; }
    public void setLegacyToggle(boolean legacyToggle) { this.legacyToggle = legacyToggle; }
    public boolean isActionShown() { return actionShown; }
    public void setActionShown(boolean actionShown) { this.actionShown = actionShown; }
    public boolean isDownloadIconShown() { return downloadIconShown; }
    public void setDownloadIconShown(boolean downloadIconShown) { this.downloadIconShown = downloadIconShown; }
}
