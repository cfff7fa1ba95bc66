/*
 * Clips each draw to the largest circle centred in the view, then lets the image view draw inside
 * that clip.
 */
package com.symeVex.android.lspPrep.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView drawn inside a circle (the profile picture of the drawer header).
 */
public class RoundedImageView extends AppCompatImageView {
	/**
	 * Reused on every draw and reset first, so no Path is allocated per frame.
	 */
	private final Path circle = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circle.reset();
		// The radius is half the shorter side: a 200 by 120 view gets a circle centred at (100,
		// 60) with radius 60, cutting off the sides.
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// The clip must come before super.onDraw so the bitmap is drawn only inside the circle.
		canvas.clipPath(circle);
		super.onDraw(canvas);
	}
}
