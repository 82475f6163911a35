/*
 * Reads the screen width in pixels through a held Context and converts dp to pixels with a static
 * helper.
 */
package com.bj.jhwlkj.ytzc.util;

import android.content.Context;

/**
 * 屏幕尺寸工具类
 */
public class ScreenUtil {

    private final Context mContext;

    public ScreenUtil(Context context) {
        mContext = context;
    }

    /**
     * 屏幕宽度(像素)
     */
    public int getScreenWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 and casting rounds positive values half up, but the cast truncates toward
        // zero, so -0.8 px becomes 0.
        return (int) (dpValue * scale + 0.5f);
    }
}
