/*
 * Converts dp to pixels with the context's density, without rounding: 10 dp at density 2.0 is 20
 * px.
 */
package com.caldanor.core.util;

import android.content.Context;

public class DensityUtils {
    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
