package com.symeVex.android.lspPrep.cropimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * This is a helper class meant to simplify working with Bitmaps that need to be
 * rotated.
 */
class RotatedBitmap {
    private Bitmap bitmap;
    private int rotation;

    public RotatedBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        // Reduced into the range (-360, 360); 450 becomes 90. setRotation stores its value as
        // given.
        this.rotation = rotation % 360;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Returns the bitmap's width if it is sideways, otherwise its height.
     */
    public int getDisplayWidth() {
        if (bitmap == null)
            return 0;
        return (isSideways() ? bitmap.getWidth() : bitmap.getHeight());
    }

    /**
     * Create a new matrix that will draw the bitmap with the appropriate
     * rotation and translation within a view.
     */
    public Matrix createRotationMatrix() {
        // Example: a 400x300 bitmap at 90 degrees is shifted by (-200, -150), rotated, then
        // shifted by (150, 200), which centres the 300x400 result.
        Matrix matrix = new Matrix();
        // With no bitmap or no rotation the identity matrix is returned.
        if (bitmap != null && rotation != 0) {
            // Translate so center of image is at origin.
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            // Rotate the image.
            matrix.postRotate(rotation);
            // Translate the rotated image to the new location of the center of
            // the image.
            matrix.postTranslate(getDisplayHeight() / 2, getDisplayWidth() / 2);
        }
        return matrix;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Returns the bitmap's height if it is sideways, otherwise its width.
     */
    public int getDisplayHeight() {
        if (bitmap == null)
            return 0;
        return (isSideways() ? bitmap.getHeight() : bitmap.getWidth());
    }

    /**
     * Returns true if the image is sideways (i.e. rotation is 90 or 270).
     */
    public boolean isSideways() {
        // 90 gives 1 and 270 gives 3, so they are sideways; 0 and 180 are not. A value that is not
        // a multiple of 90, such as 45, gives 0 and is not sideways.
        return (rotation / 90) % 2 != 0;
    }

    /**
     * The field is cleared, so later calls return 0 sizes and an identity matrix. Calling this
     * twice does nothing the second time.
     */
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
