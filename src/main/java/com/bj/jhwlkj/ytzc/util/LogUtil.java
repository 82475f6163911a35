/*
 * Logs any object at error level, turning null into the text "null".
 */
package com.bj.jhwlkj.ytzc.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
