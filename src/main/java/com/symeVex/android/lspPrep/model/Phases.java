/*
 * Holds one topic of a sub-course as five strings, each set and read through its own accessor
 * pair. It has no logic, and unset values stay null.
 */
package com.symeVex.android.lspPrep.model;

/**
 * A topic of a sub-course: its name, its test / video / note counts and its id.
 */
public class Phases {
    /**
     * The counts are strings, not numbers, so callers show or parse them as given. An unset count
     * is null rather than 0.
     */
    private String topicName, testCount, videoCount, noteCount, topicId;

    public String getTopicName() { return topicName; }
    public void setTopicName(String topicName) { this.topicName = topicName; }
    public String getTestCount() { return testCount; }
    public void setTestCount(String testCount) { this.testCount = testCount; }
    public String getVideoCount() { return videoCount; }
    public void setVideoCount(String videoCount) { this.videoCount = videoCount; }
    public String getNoteCount() { return noteCount; }
    public void setNoteCount(String noteCount) { this.noteCount = noteCount; }
    public String getTopicId() { return topicId; }
    public void setTopicId(String topicId) { this.topicId = topicId; }
}
