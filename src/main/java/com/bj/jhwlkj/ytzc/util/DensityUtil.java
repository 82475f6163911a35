/*
 * Converts dp to pixels by multiplying by the display density and rounding with Math.round, so
 * 10.25 dp at density 2 gives 21.
 */
package com.bj.jhwlkj.ytzc.util;

import android.content.Context;

/**
 * 像素密度换算
 */
public class DensityUtil {

    /**
     * dp 转 px，负值按同样的方式取整
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dpValue * scale);
    }
}
