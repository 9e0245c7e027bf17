/*
 * Converts dp to whole pixels at the screen density, rounding: 12 dp at density 2.0 gives 24.
 */
package com.lordevan.videotrim.util;

import android.content.res.Resources;

public final class DimenUtils {
    public static int dpToPx(Resources res, float dp) {
        return Math.round(dp * res.getDisplayMetrics().density);
    }
}
