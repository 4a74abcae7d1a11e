/*
 * Converts dp to pixels by the display density, with rounding: 10 dp at density 2.75 gives 27.5,
 * rounded to 28.
 */
package tech.belnevex.core.utils;

import android.content.Context;

public class DensityUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
