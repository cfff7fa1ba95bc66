/*
 * Draws a Drawable as a separator between items of a RecyclerView laid out by a
 * LinearLayoutManager. getItemOffsets reserves a gap the size of the drawable before each item
 * except the first. onDraw paints the drawable into those gaps in front of the attached children,
 * and can also draw one before the first child and one after the last. Both read the axis through
 * getOrientation, which throws IllegalStateException for other layout managers, and a null
 * drawable disables both.
 */
package com.symeVex.android.lspPrep.customViews;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration{

	private Drawable divider;
	/**
	 * Only onDraw reads these flags, so the reserved gaps stay the same whatever they are set to.
	 */
	private boolean showFirstDivider=false, showLastDivider=false;
	public DividerDecoration(Drawable divider) {
		this.divider = divider;	
	}
	
	public DividerDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
		this(divider);
		this.showFirstDivider = showFirstDivider;
		this.showLastDivider = showLastDivider;
	}
	
	private int getOrientation(RecyclerView parent) {
		if (parent.getLayoutManager() instanceof LinearLayoutManager) {
	        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
	        return layoutManager.getOrientation();
	    } else {
	        throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
	    }
	}
	
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
	    super.getItemOffsets(outRect, view, parent, state);
	    if (divider == null) {
	        return;
	    }

		// Positions below 1, meaning the first item and NO_POSITION (-1), get no gap.
		if (parent.getChildAdapterPosition(view) < 1) {
			return;
		}
		if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
			outRect.top = divider.getIntrinsicHeight();
		} else {
			outRect.left = divider.getIntrinsicWidth();
		}
	}
	
	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		if (divider == null) {
	        super.onDraw(canvas, parent, state);
	        return;
	    }
		// Initialize needed objects
	    int orientation = getOrientation(parent);
	    int count = parent.getChildCount();

	    int height = divider.getIntrinsicHeight();
	    int width = divider.getIntrinsicWidth();

	    int left=0, right=0, top=0, bottom=0;
	    // The cross-axis bounds depend only on the parent, so they are set once here. A vertical
	    // divider spans the padded width, so a width of 400 with padding of 16 on each side gives
	    // 16..384.
	    if (orientation == LinearLayoutManager.VERTICAL) {
	        top = 0;
	        bottom = height;

	        left = parent.getPaddingLeft();
	        right = parent.getWidth() - parent.getPaddingRight();
	    } else { //horizontal
	        top = parent.getPaddingTop();
	        bottom = parent.getHeight() - parent.getPaddingBottom();

	        left = 0;
	        right = width;
	    }


	    // draw top divider or left divider
	    int start = !showFirstDivider? 1: 0;
	    // i counts attached children, not adapter positions.
	    for(int i = start; i < count; i++) {
	        View child = parent.getChildAt(i);
	        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

	        if (orientation == LinearLayoutManager.VERTICAL) {
	            // The divider ends at the top edge of the child's margin box and extends height
	            // pixels above it. For example, a top of 100 with a topMargin of 8 and a height of 2
	            // gives the bounds 90..92.
	            bottom = child.getTop() - params.topMargin;
	            top = bottom - height;
	        } else { //horizontal
	            // The divider starts at the left edge of the child's margin box and extends width
	            // pixels to the right, so a left of 50 with a leftMargin of 4 and a width of 3
	            // gives 46..49.
	            left = child.getLeft() - params.leftMargin;
	            right = left + width;
	        }
	        divider.setBounds(left, top, right, bottom);
	        divider.draw(canvas);
	    }
	    
	    // draw bottom divider or right divider
	    if (showLastDivider && count > 0) {
			View child = parent.getChildAt(count - 1);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
			if (orientation == LinearLayoutManager.VERTICAL) {
				top = child.getBottom() + params.bottomMargin;
				bottom = top + height;
			} else { //horizontal
				left = child.getRight() + params.rightMargin;
				right = left + width;
			}
			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}
	}
}
