package com.symeVex.android.lspPrep.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.symeVex.android.lspPrep.R;

/**
 * Red circular count badge drawn near the top-right of its bounds.
 */
public class BadgeDrawable extends Drawable {

    private Paint backgroundPaint;
    private Paint textPaint;

    private boolean visible;

    private Rect textBounds = new Rect();
    private String count = "";


    public BadgeDrawable(Context context) {
        float textSize = context.getResources().getDimension(R.dimen.text_14);

        // Paint to draw the badge
        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.red));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        // Paint for the badge text
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#FFFFFF"));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // No count on creation
    }

    /**
     * Specify the number that should be displayed in the badge.
     *
     * @param count the number to display
     */
    public void setCount(String count) {
        this.count = count;

        // Only draw the badge if there's a valid number to display
        visible = !count.equalsIgnoreCase("0");

        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {

        // First, bail out if we have no count to display
        if (!visible) {
            return;
        }

        // Retrieve the bounds for the canvas and position of the badge
        Rect bounds = getBounds();
        float width = (float) bounds.right - bounds.left;
        float height = (float) bounds.bottom - bounds.top;

        // Position the center of the badge circle at the +X/-Y corner of the view's bounding box
        float radius = Math.max(width, height) / 2 / 2;
        float centerY = radius - 5;
        float marginRight = 5;
        // The 5-pixel margin can push the circle slightly past the right edge.
        float centerX = width - radius - 1 + marginRight;

        // Draw the badge circle
        int extra = count.length() <= 2 ? 6 : 12;
        canvas.drawCircle(centerX, centerY, (int) ((double) radius + (double) extra + 0.5d), backgroundPaint);

        // Draw the badge count within the badge
        textPaint.getTextBounds(count, 0, count.length(), textBounds);
        float textHeight = textBounds.bottom - textBounds.top;
        // Shifts the baseline down by half the text height so the digits sit vertically centred on
        // the circle.
        float textY = centerY + (textHeight / 2f);
        // If the count string is more than 2 characters, display 99+
        if (count.length() > 2)
            canvas.drawText("99+", centerX, textY, textPaint);
        else canvas.drawText(count, centerX, textY, textPaint);
    }

    @Override
    public void setAlpha(int i) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // do nothing
    }

    @Override
    public int getOpacity() {
        // Returns 0 rather than a PixelFormat constant.
        return 0;
    }
}
