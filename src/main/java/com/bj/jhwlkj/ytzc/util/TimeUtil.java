package com.bj.jhwlkj.ytzc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 时间转换工具类
 */
public class TimeUtil {

    private static final String FORMAT_1 = "yyyy-MM-dd HH:mm:ss";

    // 服务器的 .NET 时间格式，例如 /Date(1514736000000)/ 或 /Date(1514736000000+0800)/
    private static final Pattern NET_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    /**
     * 服务器时间转毫秒值。支持 "/Date(毫秒)/"、"yyyy-MM-ddTHH:mm:ss(.fff)(Z)"、
     * "yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm"、"yyyy-MM-dd"，无法识别时返回0
     */
    public long convertTimeToLong(String time) {
        if (time == null) {
            return 0;
        }
        String text = time.trim();
        Matcher m = NET_DATE.matcher(text);
        if (m.find()) {
            return Long.parseLong(m.group(1));
        }
        text = text.replace("T", " ").replace("Z", "");
        int dot = text.indexOf('.');
        if (dot > 0) {
            text = text.substring(0, dot);
        }
        String[] patterns = {FORMAT_1, "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
                format.setLenient(false);
                return format.parse(text).getTime();
            } catch (ParseException e) {
                // 换下一种格式
            }
        }
        return 0;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转毫秒值，无法解析时返回0
     */
    public static long getLongFromString1(String time) {
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(FORMAT_1, Locale.getDefault()).parse(time.replace("T", " ")).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 毫秒值转 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getStringFromLong(long time) {
        return new SimpleDateFormat(FORMAT_1, Locale.getDefault()).format(new Date(time));
    }
}
