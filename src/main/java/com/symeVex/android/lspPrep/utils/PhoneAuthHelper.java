package com.symeVex.android.lspPrep.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.c0;
import com.google.firebase.auth.d0;
import com.google.firebase.auth.e0;
import com.google.firebase.auth.k;
import com.google.firebase.auth.s;
import com.google.firebase.m;

import java.util.concurrent.TimeUnit;

/**
 * Wraps one phone-number verification flow; the number last passed to send or resend is echoed
 * back to the listener on code-sent and on success.
 */
public class PhoneAuthHelper {

    private final AuthResultCallback listener;
    private String verificationId;
    private e0.b_2 callbacks;
    private e0.a_2 resendToken;
    private Context context;
    private String logTag = "FireBasePhoneAuth";
    private FirebaseAuth auth;
    String countryCode = "", phoneNumber = "";


    public PhoneAuthHelper(AuthResultCallback listener, Context context) {
        this.listener = listener;
        this.context = context;

        initCallbacks();
    }

    public interface AuthResultCallback {
        /**
         * Besides real errors, errorMessage carries a status tag ("onCodeSent",
         * "onVerificationFailed", "failure", "connection"), so success=false does not always mean
         * failure.
         */
        void onResult(Boolean success, String errorMessage, String isdCode, String phoneNo);
    }

    private void initCallbacks() {
        auth = FirebaseAuth.getInstance();
        // Callbacks are built once in the constructor and shared by send and resend, so every
        // request reports through the same listener.
        callbacks = new e0.b_2() {
            @Override
            public void a(c0 credential) {
                Log.e(logTag, "onVerificationCompleted:" + credential);
                // Instant verification skips the code entry step and signs in straight away.
                signInWithCredential(credential);
            }


            @Override
            public void a(com.google.firebase.i e) {
                Log.e(logTag, "onVerificationFailed", e);

                // Failures report empty isd and phone values, unlike the code-sent result.
                listener.onResult(false, "onVerificationFailed", "", "");
                if (e instanceof k) {
                } else if (e instanceof m) {
                }
            }

            @Override
            public void a(String verificationId, e0.a_2 token) {
                Log.e(logTag, "onCodeSent:" + verificationId);
                // Reported before verificationId is stored; a listener that calls verifyCode
                // synchronously here would still use the previous id.
                listener.onResult(false, "onCodeSent", countryCode, phoneNumber);
                PhoneAuthHelper.this.verificationId = verificationId;
                PhoneAuthHelper.this.resendToken = token;
            }
        };
    }

    private void signInWithCredential(c0 credential) {
        try {
            // The context must be an Activity, or the cast throws and only the log below records
            // it; the listener is not called in that case.
            auth.a(credential).a((Activity) context, new c.c.a.c.k.c_2<com.google.firebase.auth.e_2>() {
                @Override
                public void a(c.c.a.c.k.h<com.google.firebase.auth.e_2> task) {
                    if (task.e()) {
                        // Sign in succeeded, report the signed-in user
                        Log.e(logTag, "signInWithCredential:success");
                        s user = task.b().getUser();
                        // On success the second argument is a value read from the signed-in user,
                        // not an error message.
                        listener.onResult(true, user.B(), countryCode, phoneNumber);
                    } else {
                        // Sign in failed
                        Log.e(logTag, "signInWithCredential:failure", task.a());
                        listener.onResult(false, "failure", "", "");
                        if (task.a() instanceof k) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "signInWithPhoneAuthCredential ", "Exception " + e.toString());
        }
    }

    public void verifyCode(String code) {
        try {
            // Needs a prior code-sent callback; with verificationId still null the credential call
            // throws and the listener gets "connection".
            c0 credential = e0.a(verificationId, code);
            signInWithCredential(credential);
        } catch (Exception e) {
            listener.onResult(false, "connection", "", "");
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "verifyPhoneNumberWithCode ", "exception " + e.toString());
        }
    }


    public void sendVerificationCode(String isdCode, String phoneNumber) {
        this.countryCode = isdCode;
        this.phoneNumber = phoneNumber;
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "mobile ", "sendVerificationCode " + isdCode + phoneNumber);

        // Passing the stored resendToken means a second send after a code was sent is treated as a
        // resend of the earlier session.
        e0
                .a()
                .a(
                        isdCode + phoneNumber,        // Phone number to verify
                        120,                 // Timeout duration
                        TimeUnit.SECONDS,   // Unit of timeout
                        (Activity) context,               // Activity (for callback binding)
                        callbacks,        // OnVerificationStateChangedCallbacks
                        resendToken);

    }

    public void resendVerificationCode(String isdCode, String phoneNumber) {
        this.countryCode = isdCode;
        this.phoneNumber = phoneNumber;
        d0.a_2 options = d0.a(auth)
                .a(isdCode + phoneNumber)
                .a(Long.valueOf(60), TimeUnit.SECONDS)
                .a((Activity) context)
                .a(callbacks);
        // Unlike sendVerificationCode this builds options without the resend token, so it starts a
        // fresh request.
        e0.a(options.a());
    }
}
