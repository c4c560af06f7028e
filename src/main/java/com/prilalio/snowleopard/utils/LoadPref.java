package com.prilalio.snowleopard.utils;

import com.prilalio.snowleopard.MGApp;

/**
 * @ Summary: 启动状态(首次打开, 版本, 上次登录)
 */
public class LoadPref {

    private final String FIRST_LOAD = "FirstLoad";              //   首次打开

    private final String VERSION_CODE = "VersionCode";          //   上次打开的版本

    private final String LAST_FROM_LOGOUT = "LastFromLogout";   //   上次是注销退出

    private final String LAST_LOGIN_USER_ID = "LastLoginUserId"; //  上次登录的手机号

    private static LoadPref mInstance = null;

    private static PrefUtils mPrefUtils = null;

    private LoadPref() {

    }

    public static synchronized LoadPref getInstance() {
        if (mInstance == null) {
            mInstance = new LoadPref();
        }
        mPrefUtils = new PrefUtils(MGApp.pThis, "load");
        return mInstance;
    }

    public LoadPref beginTransaction() {
        mPrefUtils.beginTransaction();
        return mInstance;
    }

    public LoadPref commit() {
        mPrefUtils.commit();
        return mInstance;
    }

    public boolean isFristLoad() {
        return mPrefUtils.getPrefBoolean(FIRST_LOAD, true);
    }

    public LoadPref setFirstLoad(boolean firstLoad) {
        mPrefUtils.setPrefBoolean(FIRST_LOAD, firstLoad);
        return mInstance;
    }

    public int getVersionCode() {
        return mPrefUtils.getPrefInt(VERSION_CODE, 0);
    }

    public LoadPref setVersionCode(int versionCode) {
        mPrefUtils.setPrefInt(VERSION_CODE, versionCode);
        return mInstance;
    }

    public boolean isLastFromLogout() {
        return mPrefUtils.getPrefBoolean(LAST_FROM_LOGOUT, false);
    }

    public LoadPref setLastFromLogout(boolean fromLogout) {
        mPrefUtils.setPrefBoolean(LAST_FROM_LOGOUT, fromLogout);
        return mInstance;
    }

    public String getLastLoginUserId() {
        return mPrefUtils.getPrefString(LAST_LOGIN_USER_ID, "");
    }

    public LoadPref setLastLoginUserId(String userId) {
        mPrefUtils.setPrefString(LAST_LOGIN_USER_ID, userId);
        return mInstance;
    }
}
