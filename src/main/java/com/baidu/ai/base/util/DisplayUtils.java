/*
 * Unit conversions of the library's views and dialogs.
 */
package com.baidu.ai.base.util;

import android.content.Context;

public class DisplayUtils {
    /**
     * Density-independent pixels to pixels, rounded, e.g. 15 dp at density 3 gives 45.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
