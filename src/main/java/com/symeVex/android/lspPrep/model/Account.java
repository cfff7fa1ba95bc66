package com.symeVex.android.lspPrep.model;

/** A sub-course: username = sub_course_name, password = sub_course_id. */
public class Account {
    private String username, password;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
