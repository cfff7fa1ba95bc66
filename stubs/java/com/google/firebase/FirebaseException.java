package com.google.firebase;

/** Stand-in for Firebase's exception (Firebase is not served). */
public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
