/*
 * Only id, email and name; the real account also carries tokens.
 */
package com.google.android.gms.auth.api.signin;

/** Stand-in for a Google account (a sign-in service, not rebuilt). */
public class GoogleSignInAccount {
    private final String id, email, displayName;

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
