/*
 * Resizes a bitmap to a target width with filtering, keeping its proportions.
 */
package com.bravelor.spottoon.utils;

import android.graphics.Bitmap;

/**
 * Scales bitmaps keeping their aspect ratio.
 */
public class BitmapScaler {

    // Scales to the given width; the height follows. Example: 400x200 to width 800 gives 800x400.
    public static Bitmap scaleToFitWidth(Bitmap b, int width) {
        float factor = width / (float) b.getWidth();
        // The height is truncated: 333x100 to width 100 gives a factor of about 0.3 and a height
        // of 30.03, so 30.
        return Bitmap.createScaledBitmap(b, width, (int) (b.getHeight() * factor), true);
    }
}
