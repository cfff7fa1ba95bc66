package com.symeVex.android.lspPrep.helper;

import androidx.fragment.app.FragmentActivity;

/** Made by FriendsComparisonFragment for its activity and then dropped; it holds nothing else. */
public class ActivityHelper {
    private final FragmentActivity activity;

    public ActivityHelper(FragmentActivity activity) {
        this.activity = activity;
    }
}
