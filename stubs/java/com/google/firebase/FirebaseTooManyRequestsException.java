package com.google.firebase;

/** Stand-in for Firebase's quota exception (Firebase is not served); the stand-in never throws it. */
public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
