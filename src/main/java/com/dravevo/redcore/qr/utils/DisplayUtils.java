package com.dravevo.redcore.qr.utils;

import android.content.Context;

/**
 * Unit conversion and screen orientation for the scanner views.
 */
public class DisplayUtils {

    /**
     * Rounds to the nearest pixel, e.g. 5dp at density 3 is 15px.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values. For example, 1dp at density 1.5
        // gives 2px, not 1.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE (or UNDEFINED).
     */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
