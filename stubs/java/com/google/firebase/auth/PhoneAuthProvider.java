package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Firebase phone verification (Firebase is not served): "sends" a generated six-digit
 * code by writing it to the log (tag PhoneAuth), and checks the code typed against it.
 */
public class PhoneAuthProvider {
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final Map<String, String[]> sent = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
    }

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    /**
     * The timeout, activity and resend token are ignored, so each call sends a fresh code.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        send(phoneNumber, callbacks);
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        send(options.phoneNumber, options.callbacks);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        if (verificationId == null) {
            throw new IllegalArgumentException("Cannot create PhoneAuthCredential without verificationId");
        }
        return new PhoneAuthCredential(verificationId, code);
    }

    static synchronized String phoneFor(PhoneAuthCredential credential) {
        String[] entry = sent.get(credential.verificationId);
        return entry != null && entry[1].equals(credential.code) ? entry[0] : null;
    }

    private static void send(final String phoneNumber, final OnVerificationStateChangedCallbacks callbacks) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only a plus and 8 to 15 digits pass; no SMS goes out, the code is only logged,
                // and onVerificationCompleted is never called, unlike Firebase, which may verify
                // without a typed code.
                if (phoneNumber == null || !phoneNumber.matches("\\+?\\d{8,15}")) {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("The format of the phone number provided is incorrect"));
                    return;
                }
                String verificationId = Long.toHexString(random.nextLong());
                String code = String.format("%06d", random.nextInt(1000000));
                synchronized (PhoneAuthProvider.class) {
                    sent.put(verificationId, new String[]{phoneNumber, code});
                }
                Log.i("PhoneAuth", "code for " + phoneNumber + ": " + code);
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }
}
