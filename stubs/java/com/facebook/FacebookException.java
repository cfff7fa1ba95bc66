package com.facebook;

/** Stand-in for Facebook's exception (a sign-in service, not rebuilt). */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
