/*
 * Converts between epoch milliseconds and "yyyy-MM-dd HH:mm:ss" text in the device's time zone,
 * making a fresh formatter on every call.
 */
package com.bj.jhwlkj.ytzc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间转换工具类
 */
public class TimeUtil {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 服务器时间转毫秒值，见 getLongFromString
     */
    public long convertTimeToLong(String time) {
        return getLongFromString(time);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"（或以 T 分隔日期与时间）转毫秒值，无法解析时返回0
     */
    public static long getLongFromString(String time) {
        if (time == null) {
            return 0;
        }
        try {
            // Replacing T with a space lets ISO-style values parse. parse(String) stops after the
            // seconds, so a fractional-seconds tail is ignored and its milliseconds are lost.
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).parse(time.replace("T", " ")).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 毫秒值转 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getStringFromLong(long time) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).format(new Date(time));
    }
}
