package com.facebook.login.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

/**
 * Stand-in for Facebook's login button (a sign-in service, not rebuilt): a click signs in the
 * stand-in account (system properties facebook.id, facebook.name, facebook.email) at once.
 */
public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        // A click calls onSuccess at once, unlike Facebook's button, which opens a login flow;
        // permissions and the callback manager are ignored.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSuccess(new LoginResult(new AccessToken(System.getProperty("facebook.id", "fb-1001"),
                            System.getProperty("facebook.name", "Demo Facebook User"), System.getProperty("facebook.email", "fb.user@example.com"))));
                }
            }
        });
    }

    public void setPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
