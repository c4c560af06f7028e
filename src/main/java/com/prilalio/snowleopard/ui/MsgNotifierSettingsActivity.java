/*
 * Settings screen for notification preferences, with three switches stored on the server
 * (do-not-disturb, system messages, 4S messages) and two kept only on the device (sound, vibrate).
 * On open, a worker thread fetches the server values from URLs.SETTING with action=getpush and
 * reports each outcome to mHandler as an integer code. On code 200, mHandler stores the values in
 * SettingsPref, sets the JPush silence window, moves the switches and records them as the
 * baseline. Leaving through exit() compares the switches with that baseline and either finishes at
 * once or starts a second thread that sends action=setpush; the screen closes after that sync
 * whether it succeeds or fails. Sound and vibrate are saved as soon as they change, and the
 * default JPush notification builder is rebuilt each time.
 */
package com.prilalio.snowleopard.ui;

import android.app.Notification;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.Network;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.api.URLs;
import com.prilalio.snowleopard.ui.widget.SwitchButton;
import com.prilalio.snowleopard.utils.SettingsPref;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgNotifierSettingsActivity extends BaseActivity implements SwitchButton.OnSwitchListener {
    private SwitchButton mDoNotDisturbBtn, mReceiveSysMsgBtn, mReceive4sMsgBtn;
    private SettingsPref mSettingsPref;
    /**
     * Appended unchanged right after "?" in both request URLs; the only escaping applied
     * afterwards is spaces to %20.
     */
    private String mUserAndPwd;
    /**
     * Written by the fetch thread in getCurUserPushMsgSetting and read on the main thread in case
     * 200; message 200 is sent only after all three are written.
     */
    private boolean m4SMsgFlag, mNightFlag, mSysMsgFlag;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_settings_message);
    }

    /**
     * The three LastSaved flags hold the values seen when the screen opened, replaced by the server
     * values once the fetch returns. exit() compares the switches against them to decide whether a
     * server sync is needed.
     */
    private boolean isDoNotDisturbLastSaved;// 上次保存的勿打扰模式是否开启
    private boolean isReceiveSysMsgLastSaved; // 上次保存的接收系统消息开启
    private boolean isReceive4sMsgLastSaved;  // 上次保存的接收4S店消息开启
    /**
     * Set true only in case 200, so while the fetch has not succeeded exit() never syncs and the
     * server values are not overwritten with layout defaults.
     */
    private boolean mPushSettingsLoaded;
    /**
     * Set only in exit() and never cleared, so once a sync starts, every later error code also
     * finishes the activity.
     */
    private boolean mSyncing;// 正在同步, 失败后也关闭界面

    @Override
    public void initData(Bundle savedInstanceState) {
        mSettingsPref = SettingsPref.getInstance();
        mUserAndPwd = mCurUser.getUserAndPasswd();

        // On recreation the baselines come from the Bundle instead of SettingsPref, so values
        // replaced by a completed fetch survive the restart.
        if (savedInstanceState != null) {
            mIsMsgSoundSaved = savedInstanceState.getBoolean("mIsMsgSoundSaved", false);
            mIsMsgVibrateSaved = savedInstanceState.getBoolean("mIsMsgVibrateSaved", false);
            isDoNotDisturbLastSaved = savedInstanceState.getBoolean("isDoNotDisturbLastSaved", false);
            isReceiveSysMsgLastSaved = savedInstanceState.getBoolean("isReceiveSysMsgLastSaved", false);
            isReceive4sMsgLastSaved = savedInstanceState.getBoolean("isReceive4sMsgLastSaved", false);
        } else {
            mIsMsgSoundSaved = mSettingsPref.isMsgSound();
            mIsMsgVibrateSaved = mSettingsPref.isMsgVibrate();
            isDoNotDisturbLastSaved = mSettingsPref.isDoNoDisturb();
            isReceiveSysMsgLastSaved = mSettingsPref.getReceiveSysMsg();
            isReceive4sMsgLastSaved = mSettingsPref.getReceive4sMsg();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("mIsMsgSoundSaved", mIsMsgSoundSaved);
        outState.putBoolean("mIsMsgVibrateSaved", mIsMsgVibrateSaved);
        outState.putBoolean("isDoNotDisturbLastSaved", isDoNotDisturbLastSaved);
        outState.putBoolean("isReceiveSysMsgLastSaved", isReceiveSysMsgLastSaved);
        outState.putBoolean("isReceive4sMsgLastSaved", isReceive4sMsgLastSaved);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.settings_msg_notify_set).toString(), 1, R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);
        mDoNotDisturbBtn = (SwitchButton) findViewById(R.id.sb_do_not_disturb);
        mReceiveSysMsgBtn = (SwitchButton) findViewById(R.id.sb_receive_sys_msg);
        mReceive4sMsgBtn = (SwitchButton) findViewById(R.id.sb_receive_4s_msg);

        // Sound and vibrate get their stored state here; the three server switches are only moved
        // in case 200.
        sb_msg_sound_switch = (SwitchButton) findViewById(R.id.sb_msg_sound_switch);
        sb_msg_vibrate_switch = (SwitchButton) findViewById(R.id.sb_msg_vibrate_switch);

        mDoNotDisturbBtn.setOnSwitchListener(this);
        mReceiveSysMsgBtn.setOnSwitchListener(this);
        mReceive4sMsgBtn.setOnSwitchListener(this);

        sb_msg_sound_switch.setOnSwitchListener(this);
        sb_msg_vibrate_switch.setOnSwitchListener(this);

        sb_msg_sound_switch.setSwitch(mIsMsgSoundSaved);
        sb_msg_vibrate_switch.setSwitch(mIsMsgVibrateSaved);

    }

    /**
     * Each row toggles its own switch, which reports through onSwitch. The back arrow goes through
     * exit() like the back key, so both paths may trigger a sync.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ab_left_btn:
                exit();
                break;

            case R.id.rl_do_not_disturb:
                mDoNotDisturbBtn.toggleSwitch();
                break;

            case R.id.rl_receive_sys_msg:
                mReceiveSysMsgBtn.toggleSwitch();
                break;

            case R.id.rl_receive_4s_msg:
                mReceive4sMsgBtn.toggleSwitch();
                break;

            case R.id.rl_msg_sound_switch:
                sb_msg_sound_switch.toggleSwitch();
                break;
            case R.id.rl_msg_vibrate_switch:
                sb_msg_vibrate_switch.toggleSwitch();
                break;

            default:
                break;
        }
    }

    @Override
    protected void handleData() {
        // Network.getResponse is called synchronously, so the request runs on a worker thread and
        // results come back through mHandler.
        new AsyncLoadPushMsgSettingInfo().start();
    }

    /**
     * Requests SETTING?<userAndPwd>&action=getpush and walks the reply as MG[0].Status[0].Result.
     * Result "0" posts 4404 with the server Reason. Any other Result reads MG[1].Info[0] and posts
     * 200. A null stream posts 2404, and a null body or any parse or cast exception posts 404. It
     * runs on the worker thread and touches the UI only through mHandler.
     */
    public void getCurUserPushMsgSetting(String userAndPwd) {
        String url = new StringBuilder(String.valueOf(URLs.SETTING)).append("?").append(userAndPwd).append("&action=getpush").toString().replace(" ", "%20");

        InputStream inputStream = Network.getResponse(url);

        if (inputStream == null) {
            mHandler.sendEmptyMessage(2404);
        } else {
            try {
                String jsonStr = ObjectList.inputStreamTOString(inputStream, "UTF-8");

                Log.d("jsonStr", jsonStr);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        JSONArray mgArray = jsonObj.getJSONArray("MG");
                        // opt(0) returns null on an empty array; the next get then throws
                        // NullPointerException, which the outer catch turns into 404.
                        JSONObject statusInfoOBj = (JSONObject) mgArray.opt(0);
                        JSONArray statusArray = (JSONArray) statusInfoOBj.get("Status");
                        JSONObject statusObj = (JSONObject) statusArray.opt(0);
                        String resultVal = statusObj.getString("Result");

                        // Result is compared as a string: "0" means refused, while "1" or any
                        // other value counts as success.
                        if (resultVal.equals("0")) {
                            Message msg = new Message();
                            msg.what = 4404;
                            msg.obj = statusObj.getString("Reason");
                            mHandler.sendMessage(msg);
                        } else {
                            JSONObject infoMgObj = (JSONObject) mgArray.opt(1);
                            JSONArray infoArray = infoMgObj.getJSONArray("Info");
                            JSONObject infoObj = (JSONObject) infoArray.opt(0);

                            // Only the exact string "1" means on: "NightFlag":"1" gives true, and
                            // "0" or "" gives false. A missing key throws JSONException, which
                            // leads to 404.
                            mNightFlag = infoObj.getString("NightFlag").equals("1");
                            mSysMsgFlag = infoObj.getString("SysMsgFlag").equals("1");
                            m4SMsgFlag = infoObj.getString("S4MsgFlag").equals("1");

                            Log.d("mNightFlag", mNightFlag + "");
                            Log.d("mSysMsgFlag", mSysMsgFlag + "");
                            Log.d("m4SMsgFlag", m4SMsgFlag + "");

                            mHandler.sendEmptyMessage(200);
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        Log.e("myerr", "JSON解析错误");
                        mHandler.sendEmptyMessage(404);
                    }
                } else {
                    mHandler.sendEmptyMessage(404);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(404);
            }
        }
    }

    /**
     * Reads the three switches on the sync thread and encodes each as 1 or 0; with all three on
     * the query ends in &night=1&sys=1&4s=1. Only the status part of the reply is checked: Result
     * "0" posts 4404, and success posts 300, which commits and closes the screen.
     */
    public void setCurUserPushMsgSetting(String userAndPwd) {
        boolean nightMute = mDoNotDisturbBtn.isSwitchOn();
        boolean sysMsg = mReceiveSysMsgBtn.isSwitchOn();
        boolean s4sMsg = mReceive4sMsgBtn.isSwitchOn();
        String night = nightMute ? "1" : "0";
        String sys = sysMsg ? "1" : "0";
        String s4s = s4sMsg ? "1" : "0";

        String url = new StringBuilder(String.valueOf(URLs.SETTING)).append("?").append(userAndPwd).append("&action=setpush").append("&night=").append(night).append("&sys=").append(sys).append("&4s=").append(s4s).toString().replace(" ", "%20");

        InputStream inputStream = Network.getResponse(url);

        if (inputStream == null) {
            mHandler.sendEmptyMessage(2404);
        } else {
            try {
                String jsonStr = ObjectList.inputStreamTOString(inputStream, "UTF-8");
                Log.d("jsonStr", jsonStr);

                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        JSONArray mgArray = jsonObj.getJSONArray("MG");
                        JSONObject statusInfoOBj = (JSONObject) mgArray.opt(0);
                        JSONArray statusArray = (JSONArray) statusInfoOBj.get("Status");
                        JSONObject statusObj = (JSONObject) statusArray.opt(0);
                        String resultVal = statusObj.getString("Result");

                        if (resultVal.equals("0")) {
                            Message msg = new Message();
                            msg.what = 4404;
                            msg.obj = statusObj.getString("Reason");
                            mHandler.sendMessage(msg);

                        } else {
                            mHandler.sendEmptyMessage(300);
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        Log.e("myerr", "JSON解析错误");
                        mHandler.sendEmptyMessage(404);
                    }
                } else {
                    mHandler.sendEmptyMessage(404);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(404);
            }
        }
    }

    /**
     * Message 0 is queued on the main thread before the request, so the progress dialog is handled
     * before any result code. Calling quit() before loop() makes loop() return at once, so the
     * thread ends right after the request.
     */
    public class AsyncLoadPushMsgSettingInfo extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            mHandler.sendEmptyMessage(0);
            getCurUserPushMsgSetting(mUserAndPwd);
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * Same thread pattern as the fetch, but it runs the setpush request started from exit().
     */
    public class SyncingSettingsToServer extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            mHandler.sendEmptyMessage(0);
            setCurUserPushMsgSetting(mUserAndPwd);
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * Created during activity construction with no Looper argument, so it binds to the main
     * thread's looper and every case runs on the UI thread. The progressDialog reference is shared
     * by the fetch and the sync, and each message 0 replaces it.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        ProgressDialog progressDialog;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 显示进度框
                    // The dialog is cancelable, so the back key can close it, but
                    // setCanceledOnTouchOutside(false) ignores taps outside it.
                    progressDialog = ProgressDialog.show(mContext, "", null, false, true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    break;

                case 200: // 获取设置成功
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Commits the server values locally. Night mode sets a JPush silence window
                    // from 21:00 to 07:00; the all-zero call is used when it is off.
                    mSettingsPref.beginTransaction().setDoNoDisturb(mNightFlag).setReceiveSysMsg(mSysMsgFlag).setReceive4sMsg(m4SMsgFlag).commit();

                    if (mNightFlag) {
                        JPushInterface.setSilenceTime(mContext, 21, 0, 7, 0);
                    } else {
                        JPushInterface.setSilenceTime(mContext, 0, 0, 0, 0);
                    }

                    mDoNotDisturbBtn.setSwitch(mNightFlag);
                    mReceiveSysMsgBtn.setSwitch(mSysMsgFlag);
                    mReceive4sMsgBtn.setSwitch(m4SMsgFlag);
                    // Moving the baselines to the server values makes exit() detect only changes
                    // the user makes after the load.
                    isDoNotDisturbLastSaved = mNightFlag;
                    isReceiveSysMsgLastSaved = mSysMsgFlag;
                    isReceive4sMsgLastSaved = m4SMsgFlag;
                    mPushSettingsLoaded = true;
                    break;

                // After a failed fetch the screen stays open and mPushSettingsLoaded stays false;
                // after a failed sync mSyncing closes it.
                case 4404: // 请求失败
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext, "请求错误，原因：" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    if (mSyncing)
                        finish();
                    break;

                case 2404: // 无法连接服务器
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext, "无法连接服务器，未设置成功", Toast.LENGTH_SHORT).show();
                    if (mSyncing)
                        finish();
                    break;

                case 404: // 解析出错
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext, "未设置成功", Toast.LENGTH_SHORT).show();
                    if (mSyncing)
                        finish();
                    break;

                // Reads the switches again on the main thread, commits them as the new local
                // values, applies the same silence-window rule as case 200, then closes the
                // screen.
                case 300: // 保存设置成功
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    mSettingsPref.beginTransaction().setDoNoDisturb(mDoNotDisturbBtn.isSwitchOn()).setReceiveSysMsg(mReceiveSysMsgBtn.isSwitchOn()).setReceive4sMsg(mReceive4sMsgBtn.isSwitchOn()).commit();

                    if (mDoNotDisturbBtn.isSwitchOn()) {
                        JPushInterface.setSilenceTime(mContext, 21, 0, 7, 0);
                    } else {
                        JPushInterface.setSilenceTime(mContext, 0, 0, 0, 0);
                    }
                    finish();
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Example: the baseline has do-not-disturb off and the user turns it on, so the values differ,
     * mSyncing is set and the sync thread starts; the activity then closes from case 300 or from
     * an error case.
     */
    private void exit() {
        // A sync runs only after a successful fetch and if one of the three server-backed switches
        // differs from its baseline.
        // Sound and vibrate are committed as soon as they are toggled, so they are not compared.
        if (!mPushSettingsLoaded || (mDoNotDisturbBtn.isSwitchOn() == isDoNotDisturbLastSaved && mReceiveSysMsgBtn.isSwitchOn() == isReceiveSysMsgLastSaved && mReceive4sMsgBtn.isSwitchOn() == isReceive4sMsgLastSaved)) {
            finish();
        } else {
            mSyncing = true;
            new SyncingSettingsToServer().start();
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private SwitchButton sb_msg_sound_switch;
    private SwitchButton sb_msg_vibrate_switch;

    /**
     * Sound and vibrate values used to set the two switches in initViews and written to the saved
     * state; onSwitch does not change them.
     */
    private boolean mIsMsgSoundSaved;
    private boolean mIsMsgVibrateSaved;
    /**
     * Start false and change only in onSwitch; they pick the extra defaults for the notification
     * builder.
     */
    private boolean isSoundOpen = false;
    private boolean isVibrateOpen = false;

    @Override
    public boolean onSwitch(SwitchButton v, boolean switchStatus) {
        switch (v.getId()) {
            case R.id.sb_msg_sound_switch: {
                isSoundOpen = switchStatus;
                mSettingsPref.beginTransaction().setMsgSound(switchStatus).commit();
            }
            break;
            case R.id.sb_msg_vibrate_switch: {
                isVibrateOpen = switchStatus;
                mSettingsPref.beginTransaction().setMsgVibrate(switchStatus).commit();
            }
            break;
        }

        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(mContext);
        builder.statusBarDrawable = R.drawable.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        builder.notificationDefaults = Notification.DEFAULT_LIGHTS;

        if (isSoundOpen) { // 开着声音
            builder.notificationDefaults = builder.notificationDefaults | Notification.DEFAULT_SOUND;
        }
        if (isVibrateOpen) {// 开着震动
            builder.notificationDefaults = builder.notificationDefaults | Notification.DEFAULT_VIBRATE;
        }

        JPushInterface.setDefaultPushNotificationBuilder(builder);

        return true;
    }
}
