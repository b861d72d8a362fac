/*
 * Converts dp to pixels, adding 0.5 before the int cast so the result rounds to the nearest pixel.
 */
package com.liveplayer.utils;

import android.content.Context;

public class DensityUtil {
    /** dp to whole pixels by the display density: 16 dp at density 3 is 48 px. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
