/*
 * Reuses ViewPager's horizontal paging for vertical swipes by rescaling each touch so its vertical
 * position becomes horizontal and the reverse before the pager sees it.
 */
package com.symeVex.android.lspPrep.vertical_pager_transforms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager paged by vertical swipes: touch events reach the pager with x and y swapped.
 */
public class VerticalViewPagerNew extends ViewPager {

    public VerticalViewPagerNew(Context context) {
        super(context);
    }

    public VerticalViewPagerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Mutates the event in place: with width 400 and height 800, a touch at (100, 400) becomes
     * (200, 200), since x is 400/800*400 and y is 100/400*800.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping again restores the event, as (200, 200) maps back to (100, 400), so children
        // that later receive it see their real coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
