/*
 * Runs a vertical page animation in three fixed steps per page: the position transform, then the
 * rotation, then an optional overlay that does nothing unless a subclass overrides it.
 */
package com.symeVex.android.lspPrep.vertical_pager_transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class VerticalPageTransformer implements ViewPager.PageTransformer{

    @Override
    public void transformPage(View view, float position){

        applyPageTransform(view, position);
        applyRotation(view, position);
        applyOverlay(view, position);
    }

    protected abstract void applyPageTransform(View view, float position);

    protected abstract void applyRotation(View view, float position);

    protected void applyOverlay(View view, float position){

    }
}
