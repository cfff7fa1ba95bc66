/*
 * Adds nothing to AppCompatEditText but its two constructors, so it behaves as a plain edit text;
 * the attribute-set one is the constructor layout inflation calls.
 */
package com.symeVex.android.lspPrep.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Password field of the login and sign-up forms.
 */
public class ShowHidePasswordEditText extends AppCompatEditText {

	public ShowHidePasswordEditText(Context context) {
		super(context);
	}

	public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
