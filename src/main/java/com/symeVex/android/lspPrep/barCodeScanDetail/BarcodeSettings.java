package com.symeVex.android.lspPrep.barCodeScanDetail;

/**
 * Plain holder for settings. setWidth, setPosition, setHint, setNote and setCaption keep nothing,
 * so no getter can return what they were given.
 */
public class BarcodeSettings {
    private int limit, offset;
    private String label;

    public void setWidth(int width) {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;

    public int getIndex() {
        return index;
    }

    public void setSize(int size) {
        this.size = size;
    }

    private int size;

    public void setPosition(int position) {
    }

    int index;

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHint(String hint) {

    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public void setNote(String message) {
    }

    public void setCaption(String caption) {

    }

    /**
     * Stores the given value as index, which getIndex returns.
     */
    public void setIndex(int notoficationId) {
        this.index = notoficationId;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {

        return offset;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    private String subtitle;

    public int getSize() {

        return size;
    }

    private int id, type, sectionNo, quesNo, partNo, played;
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
