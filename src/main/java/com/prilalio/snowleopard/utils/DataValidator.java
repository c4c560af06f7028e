package com.prilalio.snowleopard.utils;

public class DataValidator {

    /** http(s)/ftp 网址 */
    public static boolean isUrl(String s) {
        return s != null && s.matches("(?i)(https?|ftp)://\\S+");
    }
}
