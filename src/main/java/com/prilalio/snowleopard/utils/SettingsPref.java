/*
 * Keeps per-user app settings (list page size, map refresh interval and map type, nearby search
 * radius, message and alert toggles, a one-time showcase flag) in a preference file named
 * "settings_" plus the current user ID, read and written through PrefUtils. getInstance rebuilds
 * the shared PrefUtils and returns the single instance. Each getter reads one key with a fixed
 * default used when the key is absent, and each setter writes it and returns the instance so calls
 * chain, for example getInstance().beginTransaction().setPageSize(20).setMsgSound(false).commit().
 */
package com.prilalio.snowleopard.utils;

import android.content.Context;

import com.prilalio.snowleopard.MGApp;

/**
 * @ Summary: 功能设置
 */

public class SettingsPref {

    private final String PAGESIZE = "PageSize";                              //   每页显示条目数

    private final String NEARBYRADIUS = "NearbyRadius";                      //   周边搜索半径

    private final String MAP_REFRESH_TIME_INTERVAL = "refreshTime";          //   地图刷新时间间隔

    private final String MAP_SATELLITE = "map_satellite";                    //   卫星地图还是普通地图，默认显示普通地图

    private final String DO_NOT_DISTURB = "DoNotDisturb";                    //   免打扰模式

    private final String RECEIVE_SYS_MSG = "ReceiveSysMsg";                  //   接收系统消息

    private final String RECEIVE_4S_MSG = "Receive4sMsg";                    //   接收4S消息

    private final String MSGSOUND = "msgSound";                              //   消息声音提醒

    private final String MSGVIBRATE = "msgVibrate";                          //   消息震动提醒

    private final String HAND_CTRL_SOUND = "handCtrlSound";                  //   遥控提示音

    private final String SLIDE_BACK_SHOW_CASE = "SlideBackShowCase";              //   ShowCase展示


    // 文件名称
    private final static String PREF_FILE_NAME = "settings_";

    private static SettingsPref mInstance = null;

    /**
     * Static and shared by every caller: instance methods act on whichever file the latest
     * getInstance call opened, even through a SettingsPref reference obtained earlier.
     */
    private static PrefUtils mPrefUtils = null;

    private static Context mContext;

    private SettingsPref() {

    }

    public static SettingsPref getInstance() {
        mContext = MGApp.pThis;

        // getInstance replaces mPrefUtils on every call. Begin a transaction, set values and
        // commit through one chain, with no getInstance call in between, or commit reaches a
        // different PrefUtils. The file name it opens is built on each call, from the user
        // ID read at that moment.
        mPrefUtils = new PrefUtils(mContext, PREF_FILE_NAME + UserPref.getInstance().getUserID());
        // Only the first call creates the object; it holds no state of its own, so callers all get
        // the same instance while the preference file behind it may change.
        if (mInstance == null) {
            synchronized (SettingsPref.class) {
                if (mInstance == null) {
                    mInstance = new SettingsPref();
                }
            }
        }

        return mInstance;
    }

    /**
     * Delegates to the current PrefUtils and returns the singleton so writes can follow in the
     * same chain.
     */
    public SettingsPref beginTransaction() {
        mPrefUtils.beginTransaction();
        return mInstance;
    }

    public SettingsPref commit() {
        mPrefUtils.commit();
        return mInstance;
    }

    /**
     * Falls back to 10 when the key has not been written in this user's file.
     */
    public int getPageSize() {
        return mPrefUtils.getPrefInt(PAGESIZE, 10);
    }

    public SettingsPref setPageSize(int pageSize) {
        mPrefUtils.setPrefInt(PAGESIZE, pageSize);
        return mInstance;
    }

    /**
     * Returns 30 when unset; the value is stored as a plain int with no range check.
     */
    public int getRefreshTimeInterval() {
        return mPrefUtils.getPrefInt(MAP_REFRESH_TIME_INTERVAL, 30);
    }

    public SettingsPref setRefreshTimeInterval(int timeInterval) {
        mPrefUtils.setPrefInt(MAP_REFRESH_TIME_INTERVAL, timeInterval);
        return mInstance;
    }

    /**
     * Unlike the message-receive flags, which default to false, do-not-disturb reads as on until a
     * value is stored.
     */
    public boolean isDoNoDisturb() {
        return mPrefUtils.getPrefBoolean(DO_NOT_DISTURB, true);
    }

    public SettingsPref setDoNoDisturb(boolean newVal) {
        mPrefUtils.setPrefBoolean(DO_NOT_DISTURB, newVal);
        return mInstance;
    }

    public boolean getReceiveSysMsg() {
        return mPrefUtils.getPrefBoolean(RECEIVE_SYS_MSG, false);
    }

    public SettingsPref setReceiveSysMsg(boolean newVal) {
        mPrefUtils.setPrefBoolean(RECEIVE_SYS_MSG, newVal);
        return mInstance;
    }

    public boolean getReceive4sMsg() {
        return mPrefUtils.getPrefBoolean(RECEIVE_4S_MSG, false);
    }

    public SettingsPref setReceive4sMsg(boolean newVal) {
        mPrefUtils.setPrefBoolean(RECEIVE_4S_MSG, newVal);
        return mInstance;
    }

    public boolean isMapSatellite() {
        return mPrefUtils.getPrefBoolean(MAP_SATELLITE, false);
    }

    public SettingsPref setMapSatellite(boolean newVal) {
        mPrefUtils.setPrefBoolean(MAP_SATELLITE, newVal);
        return mInstance;
    }

    /**
     * Reads the key that setSlideBackShowCase writes; false until that setter stores true, so a
     * fresh user file reports the showcase as not yet shown.
     */
    public boolean isSlideBackShowCaseShowed() {
        return mPrefUtils.getPrefBoolean(SLIDE_BACK_SHOW_CASE, false);
    }

    public SettingsPref setSlideBackShowCase(boolean newVal) {
        mPrefUtils.setPrefBoolean(SLIDE_BACK_SHOW_CASE, newVal);
        return mInstance;
    }

    /**
     * Returns 5000 when no radius has been saved.
     */
    public int getNearbyRadius() {
        return mPrefUtils.getPrefInt(NEARBYRADIUS, 5000);
    }

    public SettingsPref setNearbyRadius(int radius) {
        mPrefUtils.setPrefInt(NEARBYRADIUS, radius);
        return mInstance;
    }

    /**
     * Message sound defaults to on, while message vibration below defaults to off.
     */
    public boolean isMsgSound() {
        return mPrefUtils.getPrefBoolean(MSGSOUND, true);
    }

    public SettingsPref setMsgSound(boolean newVal) {
        mPrefUtils.setPrefBoolean(MSGSOUND, newVal);
        return mInstance;
    }

    public boolean isMsgVibrate() {
        return mPrefUtils.getPrefBoolean(MSGVIBRATE, false);
    }

    public SettingsPref setMsgVibrate(boolean newVal) {
        mPrefUtils.setPrefBoolean(MSGVIBRATE, newVal);
        return mInstance;
    }

    public boolean isHandCtrlSound() {
        return mPrefUtils.getPrefBoolean(HAND_CTRL_SOUND, true);
    }

    public SettingsPref setHandCtrlSound(boolean newVal) {
        mPrefUtils.setPrefBoolean(HAND_CTRL_SOUND, newVal);
        return mInstance;
    }
}
