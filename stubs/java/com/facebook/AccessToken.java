package com.facebook;

/** Stand-in for Facebook's access token (a sign-in service, not rebuilt): names the signed-in account. */
public class AccessToken {
    final String userId, name, email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }
}
