/*
 * Converts text to and from backslash-u escapes, one escape per UTF-16 char.
 */
package com.bj.jhwlkj.ytzc.util;

public class UnicodeUtil {


        //编码，将字符串转换为unicode
        public static String getUnicode(String str) {
            String reStr = null;
            for (int item : str.toCharArray()) {
                // Each char becomes backslash-u plus four lowercase hex digits, so "Ab" gives the
                // escapes for 0041 and 0062; an empty string gives "".
                String itemstr = "\\u" + String.format("%04x", item);
                if (reStr == null) {
                    reStr = itemstr;
                } else {
                    reStr += itemstr;
                }
            }
            System.out.print(str+" 's unicode = "+ reStr);
            return reStr == null ? "" : reStr;
        }


    // 解码，每6位（\\uXXXX）对应一个字符
    public static String ascii2native(String asciicode)
    {
        // Input is read as back-to-back six-char blocks, and the hex digits at offsets 2 to 5 of
        // each block are parsed. Characters past the last full block are ignored, so a 12-char
        // input yields two chars.
        int count = asciicode.length() / 6;
        StringBuilder nativeValue = new StringBuilder(count);
        for (int i = 0, start = 2; i < count; i++, start += 6)
        {
            nativeValue.append((char) Integer.parseInt(asciicode.substring(start, start + 4), 16));
        }
        return nativeValue.toString();
    }
}
