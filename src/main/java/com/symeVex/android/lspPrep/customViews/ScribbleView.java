/*
 * A freehand drawing view. Each touch gesture becomes a Stroke that holds a Path and the mode it
 * was drawn in. onTouch builds the path from down, move and up events and stores it at
 * strokeIndex. onDraw replays every stroke in order. setStroke rebuilds both paints and resets the
 * mode to DRAW.
 */
package com.symeVex.android.lspPrep.customViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.ArrayList;

public class ScribbleView extends View implements View.OnTouchListener {
	public ScribbleView(Context context) {
		super(context);
		// Field initializers run before this line, so strokeWidth is already 5 here.
		initialize(strokeWidth);
	}

	public ScribbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(strokeWidth);
	}

	public ScribbleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(strokeWidth);
	}

	ArrayList<Stroke> strokes;

	Paint drawPaint, erasePaint;

	StrokeMode mode;

	/**
	 * The index of the currently active stroke
	 */

	int strokeIndex = -1;

	public void setContext(Context context) {
	}

	Stroke currentStroke;

	Path path;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void initialize(float width) {

		// A fresh list on each call, so calling initialize again drops all strokes.
		strokes = new ArrayList<Stroke>();

		path = new Path();

		strokes.clear();

		if (CommonUtil.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
			this.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		setFocusable(true);

		setFocusableInTouchMode(true);

		// Touches reach onTouch through this listener, not through onTouchEvent.
		this.setOnTouchListener(this);

		setStroke(width);
	}

	/**
	 * Tells whether the ScribbleView is in erase mode
	 * 
	 * @return <code>true</code> if erase mode is active else
	 *         <code>false</code>
	 */

	public boolean getDeleteEnabled() {
		return mode == StrokeMode.ERASE;
	}

	/**
	 * Gets the stroke width
	 * 
	 * @return the value of stroke width
	 */
	public float getStrokeWidth() {
		return strokeWidth;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Strokes draw in list order, so a later ERASE stroke paints white over earlier lines
		// rather than clearing pixels.
		for (final Stroke stroke : strokes)
			canvas.drawPath(stroke.path, stroke.mode == StrokeMode.ERASE ? erasePaint : drawPaint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The first ACTION_DOWN moves strokeIndex from -1 to 0. strokes.get(0) then throws
				// on the empty list, and the catch appends the new stroke.
				strokeIndex += 1;
				currentStroke = new Stroke();
				path = new Path();
				path.moveTo(event.getX(), event.getY());
				break;

			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				path.lineTo(event.getX(), event.getY());
				break;

			default:
				break;
		}

		// Mode is copied on every event, so a mode change during a gesture applies to that whole
		// stroke.
		currentStroke.mode = mode;
		currentStroke.path = path;

		try {
			// Move and up events find the stroke at strokeIndex and replace it with the same
			// object.
			if (strokes.get(strokeIndex) != null)
				strokes.set(strokeIndex, currentStroke);
			else
				strokes.add(currentStroke);
		}
		catch (Exception e) {
			strokes.add(currentStroke);
		}

		invalidate();

		// Returning true consumes the down event, so this view goes on to receive the move and up
		// events of the gesture.
		return true;
	}

	float strokeWidth = 5;

	public void setStroke(float width) {

		strokeWidth = width;

		drawPaint = new Paint();

		drawPaint.setColor(Color.BLACK);

		drawPaint.setStrokeWidth(strokeWidth);

		drawPaint.setDither(true);

		drawPaint.setStyle(Style.STROKE);

		drawPaint.setStrokeJoin(Join.ROUND);

		drawPaint.setStrokeCap(Cap.ROUND);

		// Rounds the joints between line segments with a radius of 10.
		drawPaint.setPathEffect(new CornerPathEffect(10));

		drawPaint.setAntiAlias(true);

		erasePaint = new Paint();

		erasePaint.setColor(Color.WHITE);

		// The eraser width stays fixed at 50 and does not follow the width argument.
		erasePaint.setStrokeWidth(50);

		erasePaint.setStyle(Style.STROKE);

		erasePaint.setAntiAlias(true);

		mode = StrokeMode.DRAW;
	}

	enum StrokeMode {
		DRAW, ERASE
	}

	class Stroke {
		StrokeMode mode;
		Path path;
	}
}
