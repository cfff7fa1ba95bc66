package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Google Sign-In's client (a sign-in service, not rebuilt): the sign-in intent opens
 * SignInHubActivity, which signs in the stand-in account and returns it.
 */
public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class);
    }

    public void signOut() {
        GoogleSignIn.signedIn = null;
    }
}
