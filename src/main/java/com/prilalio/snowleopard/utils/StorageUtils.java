package com.prilalio.snowleopard.utils;

import android.os.Environment;

/**
 * @ Summary: 提供 SD Card 基础路径。
 */

public class StorageUtils {

    /**
     * 获取SD Card路径，不可用时返回 null
     */
    public static String getSdcardDir() {
        // 判断SD Card是否可用
        if (Environment.getExternalStorageState().equalsIgnoreCase
                (Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }

        // Any state other than mounted, read-only included, gives null, so callers must check.
        return null;
    }
}
