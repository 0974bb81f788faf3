/*
 * Gives the display width in pixels from a Context's resource metrics.
 */
package com.bravelor.spottoon.utils;

import android.content.Context;

/**
 * Sizes of the device's display.
 */
public class DeviceDimensionsHelper {

    // The display width in pixels.
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
