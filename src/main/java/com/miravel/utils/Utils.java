/*
 * Converts dp to physical pixels, rounding to the nearest pixel.
 */
package com.miravel.utils;

import android.content.Context;

public class Utils {

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
