/*
 * Converts density-independent pixels to screen pixels.
 */
package com.huawei.atp.common;

import android.content.Context;

public class DensityUtil {
    /** Converts dip to pixels with the screen's density, rounded. */
    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the cast rounds: 10 dip at density 1.5 gives 15.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
