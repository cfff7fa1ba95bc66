/*
 * Fades and tilts pager pages. transformPage runs the reset-and-fade step before the rotation
 * step, so the pivots zeroed there are replaced by the rotation pivots. Each page ends up turning
 * about its bottom centre by an angle that grows with its position.
 */
package com.symeVex.android.lspPrep.vertical_pager_transforms.impl;

import android.view.View;

import com.symeVex.android.lspPrep.vertical_pager_transforms.VerticalPageTransformer;

public class DepthPageTransformer extends VerticalPageTransformer {

    protected boolean isTranslationDisabled(){
        return true;
    }

    @Override
    protected void applyPageTransform(View view, float position) {
        view.getWidth();
        int pageHeight = view.getHeight();

        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);

        view.setTranslationX(0);
        view.setTranslationY(isTranslationDisabled() ? 0 : position * -pageHeight);

        // Alpha is 1 at position 0, 0.5 at ±0.5 and 0 at ±1.
        view.setAlpha(Math.abs(Math.abs(position) - 1));
    }

    @Override
    protected void applyRotation(View view, float position) {
        int width = view.getWidth();
        int height = view.getHeight();


        // The two factors multiply to 18.75, so position 1 gives 18.75 degrees and -0.4 gives
        // -7.5.
        float rotation = (position * -15.0f) * -1.25f;

        view.setPivotY(0.5f * height);
        view.setPivotX(width);

        view.setRotation(rotation);

        view.setPivotX(0.5f * width);
        view.setPivotY(height);
        view.setRotation(rotation);
    }
}
