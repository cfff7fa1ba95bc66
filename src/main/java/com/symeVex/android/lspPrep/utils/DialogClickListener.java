/*
 * Plain click listener type that dialog classes implement.
 */
package com.symeVex.android.lspPrep.utils;

import android.view.View;

public interface DialogClickListener extends View.OnClickListener {

}
