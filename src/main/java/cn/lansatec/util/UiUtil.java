/*
 * Converts dp to pixels with the system density, rounding: 10 dp at density 2.75 gives 28 px.
 */
package cn.lansatec.util;

import android.content.res.Resources;

public class UiUtil {
    public static int dip2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
