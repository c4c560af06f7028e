package com.prilalio.snowleopard.utils;

/**
 * 当前用户: 最后登录的账号(手机号)
 */
public class UserPref {

    private static final UserPref mInstance = new UserPref();

    public static UserPref getInstance() {
        return mInstance;
    }

    public String getUserID() {
        return LoadPref.getInstance().getLastLoginUserId();
    }
}
