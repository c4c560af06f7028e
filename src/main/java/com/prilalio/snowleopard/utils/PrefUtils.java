package com.prilalio.snowleopard.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装: beginTransaction 后的修改在 commit 时写入
 */
public class PrefUtils {

    private final SharedPreferences mPref;

    private SharedPreferences.Editor mEditor;

    public PrefUtils(Context context, String fileName) {
        mPref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void beginTransaction() {
        mEditor = mPref.edit();
    }

    public void commit() {
        mEditor.commit();
    }

    public int getPrefInt(String key, int defVal) {
        return mPref.getInt(key, defVal);
    }

    public void setPrefInt(String key, int val) {
        mEditor.putInt(key, val);
    }

    public boolean getPrefBoolean(String key, boolean defVal) {
        return mPref.getBoolean(key, defVal);
    }

    public void setPrefBoolean(String key, boolean val) {
        mEditor.putBoolean(key, val);
    }

    public String getPrefString(String key, String defVal) {
        return mPref.getString(key, defVal);
    }

    public void setPrefString(String key, String val) {
        mEditor.putString(key, val);
    }
}
