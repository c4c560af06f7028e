package com.prilalio.snowleopard.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prilalio.snowleopard.MGApp;

/**
 * 应用版本
 */
public class VersionUtils {

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** 如 "2.1.0" */
    public static String getVersionName(Context context) {
        return info(context).versionName;
    }

    public static String getVersionName() {
        return getVersionName(MGApp.pThis);
    }

    /** 登录时上报的版本, 如 "V2.1.0" */
    public static String getVersionNameStr() {
        return "V" + getVersionName();
    }

    public static int getVersionCode() {
        return info(MGApp.pThis).versionCode;
    }
}
