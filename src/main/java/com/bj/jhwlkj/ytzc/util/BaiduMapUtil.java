/*
 * Builds local-time strings in the "yyyy-MM-dd HH:mm" form for now, today's midnight, yesterday's
 * midnight, this week's Monday midnight and the same moment 90 days back, and adds three small map
 * helpers. Each time method starts from the current Calendar, moves it and passes the result
 * through one private formatter, so every output uses the device's time zone and locale.
 */
package com.bj.jhwlkj.ytzc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 地图相关的工具类，时间均为 "yyyy-MM-dd HH:mm"
 */
public class BaiduMapUtil {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    // 一度纬度约 111000 米
    private static final double METERS_PER_DEGREE = 111000;

    /**
     * A new SimpleDateFormat is made for each call, because a shared instance is not thread-safe.
     */
    private static String format(Date date) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * Zeroes the hour, minute, second and millisecond of the current moment and returns a fresh
     * Calendar that the caller may move.
     */
    private static Calendar getTodayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * 当前时间
     */
    public static String getNowTime() {
        return format(new Date());
    }

    /**
     * 今天 00:00
     */
    public static String getTodayTime() {
        return format(getTodayStart().getTime());
    }

    /**
     * 昨天 00:00
     */
    public static String getYestodayTime() {
        Calendar calendar = getTodayStart();
        // Calendar.add rolls across month and year ends, so on the first of a month this lands on
        // the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format(calendar.getTime());
    }

    /**
     * 本周一 00:00
     */
    public static String getFirstDayOfWeekTime() {
        Calendar calendar = getTodayStart();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // 周一为一周的第一天，周日往前退6天
        int offset = dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek;
        // DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, so a Wednesday (4) gives 2 - 4 =
        // -2, a Monday gives 0 and a Sunday goes back 6.
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return format(calendar.getTime());
    }

    /**
     * 90天前的此刻
     */
    public static String get90DaysAgoTime() {
        Calendar calendar = Calendar.getInstance();
        // Only the date moves, so the time of day stays as it is now.
        calendar.add(Calendar.DAY_OF_MONTH, -90);
        return format(calendar.getTime());
    }

    /**
     * 隐藏地图上的缩放按钮
     */
    public static void hideZoomView(View mapView) {
        if (!(mapView instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) mapView;
        // Only direct children are checked, so zoom controls nested deeper stay visible.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 是否安装了某个应用
     */
    public boolean isAppInstalled(Context context, String packageName) {
        try {
            // Returns true when the lookup succeeds and false only on NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 米换算成纬度的度数
     */
    public double distanceToDegrees(double meters) {
        // Uses the fixed factor for latitude, so 555 meters gives 0.005 degrees.
        return meters / METERS_PER_DEGREE;
    }
}
