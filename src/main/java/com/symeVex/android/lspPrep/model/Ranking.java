package com.symeVex.android.lspPrep.model;

/** One time-analysis row: question number, topic, time and saved (0 time taken, 1 time saved). */
public class Ranking {
    private int questionNo, saved;
    private String topicName, time;

    public int getQuestionNo() { return questionNo; }
    public void setQuestionNo(int questionNo) { this.questionNo = questionNo; }
    public int getSaved() { return saved; }
    public void setSaved(int saved) { this.saved = saved; }
    public String getTopicName() { return topicName; }
    public void setTopicName(String topicName) { this.topicName = topicName; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
