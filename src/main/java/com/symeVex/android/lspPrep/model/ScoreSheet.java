/*
 * Holds one online session, set field by field and read back through getters, with no logic of its
 * own.
 */
package com.symeVex.android.lspPrep.model;

/**
 * One online session: topic, date, time, link, and activateFrom and activateTo (epoch seconds).
 */
public class ScoreSheet {
    private String topic;
    private String date;
    private String time;
    private String link;
    /**
     * activateFrom and activateTo are int seconds, so comparing them with a millisecond clock
     * means dividing that clock by 1000 first. A bound that was never set reads 0.
     */
    private int activateFrom;
    private int activateTo;

    public String getTopic() { return topic; }
    public void setTopic(String topic) { this.topic = topic; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public void setTime(String time) { this.time = time; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public int getActivateFrom() { return activateFrom; }
    public void setActivateFrom(int activateFrom) { this.activateFrom = activateFrom; }
    public int getActivateTo() { return activateTo; }
    public void setActivateTo(int activateTo) { this.activateTo = activateTo; }
}
