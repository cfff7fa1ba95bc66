package com.facebook.login;

/** Stand-in for Facebook's LoginManager (a sign-in service, not rebuilt): the stand-in keeps no session. */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
