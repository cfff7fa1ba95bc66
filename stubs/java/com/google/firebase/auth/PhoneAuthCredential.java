package com.google.firebase.auth;

/** Stand-in for Firebase Auth's phone credential (Firebase is not served): a verification id and the code typed. */
public class PhoneAuthCredential {
    final String verificationId, code;

    PhoneAuthCredential(String verificationId, String code) {
        this.verificationId = verificationId;
        this.code = code;
    }
}
