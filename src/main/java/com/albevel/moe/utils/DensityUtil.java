/*
 * Forwards dp-to-pixel conversion to DrawUtil.dip2px, which does the rounding.
 */
package com.albevel.moe.utils;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return DrawUtil.dip2px(context, dpValue);
    }
}
