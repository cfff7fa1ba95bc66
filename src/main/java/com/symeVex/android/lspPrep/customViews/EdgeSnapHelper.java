package com.symeVex.android.lspPrep.customViews;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a fling to the first or last visible item instead of the nearest item.
 */
public class EdgeSnapHelper extends LinearSnapHelper {

	@Override
	public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
	
		// Returning NO_POSITION lets RecyclerView fall back to its normal fling handling when it
		// cannot compute scroll vectors.
		if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider))
			return RecyclerView.NO_POSITION;

		final View currentView = findSnapView(layoutManager);
		if (currentView == null)
			return RecyclerView.NO_POSITION;

		// The cast assumes that any ScrollVectorProvider given here is a LinearLayoutManager.
		final LinearLayoutManager helper = (LinearLayoutManager) layoutManager;

		final int firstChildVisiblePosition = helper.findFirstVisibleItemPosition();
		final int lastChildVisiblePosition = helper.findLastVisibleItemPosition();

		final int currentPosition = layoutManager.getPosition(currentView);

		// a velocity of exactly 400 keeps the current position
		int targetPosition = currentPosition;
		
		// Only horizontal velocity is checked. Above 400 the fling goes forward to the last
		// visible item, below -400 it goes back to the first, and anything in between keeps the
		// current position.
		if (velocityX > 400)
			targetPosition = lastChildVisiblePosition;
		else if (velocityX < -400)
			targetPosition = firstChildVisiblePosition;

		if (targetPosition == RecyclerView.NO_POSITION)
			return RecyclerView.NO_POSITION;

		return targetPosition;
	}
}
