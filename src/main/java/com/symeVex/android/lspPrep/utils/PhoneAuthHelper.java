/*
 * Runs Firebase phone-number verification for one Activity and reports every outcome through one
 * AuthResultCallback. A send method stores the number and starts verification of isdCode plus
 * phoneNumber. onCodeSent saves the verification id and resend token that verifyCode and later
 * sends rely on. Sign-in, from automatic verification or from verifyCode, reports the Firebase
 * user id with success true. Every other result arrives with success false, and the message text
 * tells which one: "onCodeSent", "onVerificationFailed", "failure" or "connection".
 */
package com.symeVex.android.lspPrep.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

public class PhoneAuthHelper {

    private final AuthResultCallback listener;
    /**
     * Set by onCodeSent; verifyCode needs it to build the credential.
     */
    private String verificationId;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    /**
     * Null until the first onCodeSent.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private Context context;
    private String logTag = "FireBasePhoneAuth";
    private FirebaseAuth auth;
    /**
     * Set by each send call and echoed in onCodeSent and on successful sign-in; failure results
     * pass empty strings instead.
     */
    String countryCode = "", phoneNumber = "";


    /**
     * Callbacks are built in the constructor, so they exist before either send method is called.
     */
    public PhoneAuthHelper(AuthResultCallback listener, Context context) {
        this.listener = listener;
        this.context = context;

        initCallbacks();
    }

    public interface AuthResultCallback {
        void onResult(Boolean success, String errorMessage, String isdCode, String phoneNo);
    }

    private void initCallbacks() {
        auth = FirebaseAuth.getInstance();
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.e(logTag, "onVerificationCompleted:" + credential);
                signInWithCredential(credential);
            }


            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.e(logTag, "onVerificationFailed", e);

                // Reported with success false and empty number fields.
                listener.onResult(false, "onVerificationFailed", "", "");
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                } else if (e instanceof FirebaseTooManyRequestsException) {
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                Log.e(logTag, "onCodeSent:" + verificationId);
                // A sent code is reported with success false, so callers must tell it apart by the
                // message. The id and token are stored only after this call, so a verifyCode made
                // from inside onResult still sees the previous id.
                listener.onResult(false, "onCodeSent", countryCode, phoneNumber);
                PhoneAuthHelper.this.verificationId = verificationId;
                PhoneAuthHelper.this.resendToken = token;
            }
        };
    }

    /**
     * The completion listener is bound to the context cast to Activity; if that cast or the call
     * throws, the error is only logged and the listener gets no result.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        try {
            auth.signInWithCredential(credential).addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // Sign in succeeded, report the signed-in user
                        Log.e(logTag, "signInWithCredential:success");
                        FirebaseUser user = task.getResult().getUser();
                        listener.onResult(true, user.getUid(), countryCode, phoneNumber);
                    } else {
                        // Sign in failed
                        Log.e(logTag, "signInWithCredential:failure", task.getException());
                        listener.onResult(false, "failure", "", "");
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "signInWithPhoneAuthCredential ", "Exception " + e.toString());
        }
    }

    /**
     * Builds a credential from the stored verificationId and the typed code; any exception thrown
     * while doing so is reported as "connection".
     */
    public void verifyCode(String code) {
        try {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            signInWithCredential(credential);
        } catch (Exception e) {
            listener.onResult(false, "connection", "", "");
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "verifyPhoneNumberWithCode ", "exception " + e.toString());
        }
    }


    /**
     * Verifies the joined number, so "+91" and "9876543210" become "+919876543210", with a
     * 120-second timeout.
     */
    public void sendVerificationCode(String isdCode, String phoneNumber) {
        this.countryCode = isdCode;
        this.phoneNumber = phoneNumber;
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "mobile ", "sendVerificationCode " + isdCode + phoneNumber);

        PhoneAuthProvider
                .getInstance()
                .verifyPhoneNumber(
                        isdCode + phoneNumber,        // Phone number to verify
                        120,                 // Timeout duration
                        TimeUnit.SECONDS,   // Unit of timeout
                        (Activity) context,               // Activity (for callback binding)
                        callbacks,        // OnVerificationStateChangedCallbacks
                        resendToken);

    }

    /**
     * Does the same as sendVerificationCode, but through PhoneAuthOptions and with a 60-second
     * timeout.
     */
    public void resendVerificationCode(String isdCode, String phoneNumber) {
        this.countryCode = isdCode;
        this.phoneNumber = phoneNumber;
        PhoneAuthOptions.Builder options = PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(isdCode + phoneNumber)
                .setTimeout(Long.valueOf(60), TimeUnit.SECONDS)
                .setActivity((Activity) context)
                .setCallbacks(callbacks);
        // Like sendVerificationCode this passes the stored resend token, so a new code is forced
        // for the earlier session.
        if (resendToken != null) {
            options.setForceResendingToken(resendToken);
        }
        PhoneAuthProvider.verifyPhoneNumber(options.build());
    }
}
