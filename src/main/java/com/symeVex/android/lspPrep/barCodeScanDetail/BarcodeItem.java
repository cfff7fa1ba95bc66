/*
 * Plain data holder with no logic: setters store their argument as given and getters return it, so
 * fields that were never set stay null, 0 or false.
 */
package com.symeVex.android.lspPrep.barCodeScanDetail;

/**
 * One section of a book's audio list (BarcodeAudio): its title, media links, transcript and
 * played state.
 */
public class BarcodeItem {

/**
 * Package-private, so classes in this package can read id and text directly; these two have
 * setters but no getters.
 */
String id,quesTitle,text,audioLink,videoLink,transcript,mainArr;
/**
 * played is an int rather than a boolean, and neither it nor localTrack is range-checked when set.
 */
int played, localTrack;
/**
 * Defaults to false, so a new item is not pending until setPending(true) is called.
 */
boolean pending;

    public void setId(String id) {
        this.id = id;
    }

    public String getQuesTitle() {
        return quesTitle;
    }

    public void setQuesTitle(String quesTitle) {
        this.quesTitle = quesTitle;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAudioLink() {
        return audioLink;
    }

    public void setAudioLink(String audioLink) {
        this.audioLink = audioLink;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public String getTranscript() {
        return transcript;
    }

    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

    public String getMainArr() {
        return mainArr;
    }

    public void setMainArr(String mainArr) {
        this.mainArr = mainArr;
    }

    /**
     * Set once a section with a transcript has been heard; its transcript can then be opened.
     */
    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public int getPlayed() {
        return played;
    }

    public void setPlayed(int played) {
        this.played = played;
    }

    public int getLocalTrack() {
        return localTrack;
    }

    public void setLocalTrack(int localTrack) {
        this.localTrack = localTrack;
    }
}
