package com.symeVex.android.lspPrep.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view of the full-screen help image (layout full_screen_image_dialog).
 */
public class TouchImageViewNew extends AppCompatImageView {

    public TouchImageViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
