/*
 * Holds only a callback interface that a dialog's host implements to hear which action was taken.
 */
package com.symeVex.android.lspPrep.utils;

public class DialogUtil {

    public interface DialogClickListener {
        void onDialogActionCallback(int requestCode, boolean actionButtonTapped, boolean isOwnApp, String className);
    }
}
