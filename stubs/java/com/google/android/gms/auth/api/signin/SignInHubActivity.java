package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Google's account picker (a sign-in service, not rebuilt): signs in the stand-in
 * account (system properties google.id, google.email, google.name) and returns at once.
 */
public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("id", System.getProperty("google.id", "g-2001"))
                .putExtra("email", System.getProperty("google.email", "google.user@example.com"))
                .putExtra("name", System.getProperty("google.name", "Demo Google User")));
        finish();
    }
}
