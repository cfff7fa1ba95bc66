package com.symeVex.android.lspPrep.model;

/**
 * A GK category: its id (userId) and title (token).
 */
public class Session {
    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
