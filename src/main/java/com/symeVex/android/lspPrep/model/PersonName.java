package com.symeVex.android.lspPrep.model;

/**
 * One leave record: nickname = batch name, first = from date, last = to date, middle = status,
 * legacyHint = reason, age = status value (0 pending, 1 approved, 2 rejected), title = month.
 */
public class PersonName {
    private String nickname;
    private String first;
    private String last;
    private String middle;
    private String legacyHint;
    private int age;
    private String title;

    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getFirst() { return first; }
    public void setFirst(String first) { this.first = first; }
    public String getLast() { return last; }
    public void setLast(String last) { this.last = last; }
    public String getMiddle() { return middle; }
    public void setMiddle(String middle) { this.middle = middle; }
    public void setLegacyHint(String legacyHint) { this.legacyHint = legacyHint; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
