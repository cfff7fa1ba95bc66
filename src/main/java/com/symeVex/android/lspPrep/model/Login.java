package com.symeVex.android.lspPrep.model;

/** One batch of TutorApplyLeave: username = batch id, password = batch name. */
public class Login {
    private String username;
    private String password;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
