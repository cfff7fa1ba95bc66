package com.facebook;

import android.content.Intent;

/**
 * Stand-in for Facebook Login (a sign-in service, not rebuilt): the stand-in login answers at
 * once, so there is no activity result to hand on.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
