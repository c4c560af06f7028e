package com.prilalio.snowleopard.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.prilalio.snowleopard.MGApp;

import java.io.Closeable;
import java.io.IOException;

/**
 * 通用工具; 版本号见 VersionUtils
 */
public class Utils extends VersionUtils {

    /** 可在任意线程调用 */
    public static void showToast(final int resId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MGApp.pThis, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String getString(int resId) {
        return MGApp.pThis.getString(resId);
    }

    /** 关闭流, 忽略 null 和关闭时的异常 */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
