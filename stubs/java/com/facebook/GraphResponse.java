package com.facebook;

/** Stand-in for Facebook's Graph API response (a sign-in service, not rebuilt); the stand-in never fails. */
public class GraphResponse {
    public FacebookException getError() {
        return null;
    }
}
