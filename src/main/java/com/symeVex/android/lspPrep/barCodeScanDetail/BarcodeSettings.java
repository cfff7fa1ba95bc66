/*
 * Holds values with no logic: each setter stores its argument unchanged and each getter returns
 * it, with no check on type or on any of the numbers.
 */
package com.symeVex.android.lspPrep.barCodeScanDetail;

/**
 * One row of audio_table: a part (type 1) or a numbered question (type 2) of a section, with its
 * media links and played state.
 */
public class BarcodeSettings {
    /**
     * All fields are private, and sectionNo and partNo have setters but no getters, so once set
     * they cannot be read through this class.
     */
    private int id, type, sectionNo, quesNo, partNo, played;
    /**
     * testId, userId and questionId are likewise write-only here.
     */
    private String testId, userId, instructions, videoLink, audioLink, questionId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSectionNo(int sectionNo) {
        this.sectionNo = sectionNo;
    }

    /**
     * Returns the instructions field despite the singular name.
     */
    public String getInstruction() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public String getAudioLink() {
        return audioLink;
    }

    public void setAudioLink(String audioLink) {
        this.audioLink = audioLink;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * Returns quesNo, which is 0 for a row that was never given one.
     */
    public int getNumber() {
        return quesNo;
    }

    public void setQuesNo(int quesNo) {
        this.quesNo = quesNo;
    }

    public void setPartNo(int partNo) {
        this.partNo = partNo;
    }

    public int getPlayed() {
        return played;
    }

    public void setPlayed(int played) {
        this.played = played;
    }
}
