package com.prilalio.snowleopard.utils;

import android.app.Fragment;
import android.app.FragmentManager;

public class FragmentUtils {

    public static void add(FragmentManager fm, int containerId, Fragment fragment) {
        fm.beginTransaction().add(containerId, fragment).commit();
    }

    /** 替换并入回退栈, popBackStack 可返回 */
    public static void replace(FragmentManager fm, int containerId, Fragment fragment) {
        fm.beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
    }
}
