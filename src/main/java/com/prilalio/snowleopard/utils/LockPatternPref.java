package com.prilalio.snowleopard.utils;

import com.prilalio.snowleopard.MGApp;

/**
 * @ Summary: 各用户的数字密码锁, 空串表示未开启
 */
public class LockPatternPref {

    private final String LOCK_PATTERN = "LockPattern_";          //   + 用户id

    private static LockPatternPref mInstance = null;

    private static PrefUtils mPrefUtils = null;

    private LockPatternPref() {

    }

    public static synchronized LockPatternPref getInstance() {
        if (mInstance == null) {
            mInstance = new LockPatternPref();
        }
        mPrefUtils = new PrefUtils(MGApp.pThis, "lock_pattern");
        return mInstance;
    }

    public LockPatternPref beginTransaction() {
        mPrefUtils.beginTransaction();
        return mInstance;
    }

    public LockPatternPref commit() {
        mPrefUtils.commit();
        return mInstance;
    }

    public String getLockPattern(int userId) {
        return mPrefUtils.getPrefString(LOCK_PATTERN + userId, "");
    }

    public LockPatternPref setLockPattern(int userId, String pattern) {
        mPrefUtils.setPrefString(LOCK_PATTERN + userId, pattern);
        return mInstance;
    }
}
