/*
 * A TextView with the three standard constructors. Its setFont method loads a typeface for the
 * given font type through CommonUtil, applies it with the given style and redraws the view.
 */
package com.symeVex.android.lspPrep.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.symeVex.android.lspPrep.utils.CommonUtil;

public class CustomTextviews extends TextView {

	public CustomTextviews(Context context) {
		super(context);
	}

	public CustomTextviews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextviews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFont(CommonUtil.FontType font, int style) {
		this.setTypeface(CommonUtil.loadFont(getContext(), font), style);
		invalidate();
	}
}
