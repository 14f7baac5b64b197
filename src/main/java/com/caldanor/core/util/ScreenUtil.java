/*
 * Converts dp to px with the system density, rounded to nearest: 4.8 dp at 3.0 gives 14.4 + 0.5 →
 * 14.
 */
package com.caldanor.core.util;

import android.content.res.Resources;

public class ScreenUtil {
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
