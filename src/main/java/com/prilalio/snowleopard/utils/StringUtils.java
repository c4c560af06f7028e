package com.prilalio.snowleopard.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

    /** null 或只有空白 */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /** 9 -> "09:00" */
    public static String hour2Str(int hour) {
        return String.format(Locale.US, "%02d:00", hour);
    }

    /** 当前时间 yyyyMMddHHmmss */
    public static String getNow() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** 只留数字, 去掉 +86 等前缀 */
    public static String getFilteredPhoneNum(String num) {
        String s = num.replaceAll("\\D", "");
        return s.length() > 11 ? s.substring(s.length() - 11) : s;
    }

    /** 空白和换行换成 replacement */
    public static String replaceBlank(String src, String replacement) {
        return src == null ? "" : src.replaceAll("\\s+", replacement);
    }
}
