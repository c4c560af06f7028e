/*
 * Shows the user's profile and a list of settings rows, and sends each tap to the matching screen
 * or action. initData takes the UserInfo from saved state or from the launching intent, initViews
 * fills the profile views from it, and handleData sets the code-lock label from the pattern stored
 * for the current user id. The activity registers with EventBus in initData and unregisters in
 * onDestroy; while registered, a successful lock open or close event refreshes the label. The
 * isCodeLockTurnOn flag set by that refresh decides which lock screen the lock row opens. Logout
 * asks for confirmation, clears the shared session, stops push, records the logout in LoadPref and
 * restarts at LoginActivity in a fresh task.
 */
package com.prilalio.snowleopard.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.toolbox.ImageLoader;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.MyVolley;
import com.prilalio.snowleopard.bean.CodeLockEvent;
import com.prilalio.snowleopard.bean.UserInfo;
import com.prilalio.snowleopard.ui.widget.CircleImageView;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.LoadPref;
import com.prilalio.snowleopard.utils.LockPatternPref;
import com.prilalio.snowleopard.utils.StringUtils;

import de.greenrobot.event.EventBus;

public class SettingsActivity extends BaseActivity {

    private UserInfo mUserInfo;

    private TextView tv_nickname;
    private TextView tv_account;
    private TextView tv_account_id;
    private CircleImageView user_avatar;

    private TextView tv_code_lock_switch_status;

    /**
     * 当前手势密码开关状态：true表示已开启，false表示未开启
     */
    private boolean isCodeLockTurnOn = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_settings1);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registering here pairs with the unregister in onDestroy; until then EventBus can deliver
        // CodeLockEvent to onEventMainThread.
        EventBus.getDefault().register(this);

        // After recreation the bundle written in onSaveInstanceState takes priority over the
        // original intent extra, so both paths read the same "userInfo" key.
        if (savedInstanceState != null) {
            mUserInfo = (UserInfo) savedInstanceState
                    .getSerializable("userInfo");
        } else {
            mUserInfo = (UserInfo) getIntent().getSerializableExtra(
                    "userInfo");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("userInfo", mUserInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_settings).toString(), 1,
                R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);

        user_avatar = (CircleImageView) findViewById(R.id.user_avatar);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_account_id = (TextView) findViewById(R.id.tv_account_id);

        if (mUserInfo != null) {

            // The avatar is requested only for a non-empty URL; the holder drawable serves as both
            // the placeholder and the error image.
            if (!StringUtils.isEmpty(mUserInfo.getAvatar())) {
                // 加载头像
                MyVolley.getImageLoader().get(
                        mUserInfo.getAvatar(),
                        ImageLoader.getImageListener(user_avatar, R.drawable.ic_avatar_holder,
                                R.drawable.ic_avatar_holder));
            }

            tv_nickname.setText(mUserInfo.getName());
            tv_account.setText(mCurUser.getUserMobile());
            // Appending "" passes a String, so the CharSequence overload of setText is used rather
            // than the resource-id overload.
            tv_account_id.setText(mUserInfo.getUid() + "");
        }

        // refreshCodeLockSettingStatus writes to this view, so it must be looked up before any
        // refresh, whether from handleData or from an event.
        tv_code_lock_switch_status = (TextView) findViewById(R.id.tv_code_lock_switch_status);
    }

    @Override
    public void handleData() {
        refreshCodeLockSettingStatus();
    }

    /**
     * EventBus finds this method by its name and calls it on the main thread, so nothing in this
     * class calls it directly.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(CodeLockEvent codeLockEvent) {

        // Only a successful open or close changes the stored pattern, so other events leave the
        // label as it is.
        if (codeLockEvent.isCodeLockOpenSuccess() || codeLockEvent.isCodeLockCloseSuccess()) {

            refreshCodeLockSettingStatus();
        }
    }

    private void refreshCodeLockSettingStatus() {
        // The lock counts as on exactly when a non-empty pattern is stored for this user's id. A
        // missing or empty pattern shows "off" and clears the flag that onClick reads.
        if (!StringUtils.isEmpty(LockPatternPref.getInstance().getLockPattern(
                mCurUser.getUserId()))) {

            tv_code_lock_switch_status.setText(R.string.code_lock_turn_on);
            isCodeLockTurnOn = true;
        } else {

            tv_code_lock_switch_status.setText(R.string.code_lock_turn_off);
            isCodeLockTurnOn = false;
        }
    }

    // 点击返回键回主界面 变透明
    private void exit() {
        // The custom transition is applied right after finish so it replaces the default close
        // animation.
        finish();
        overridePendingTransition(R.anim.appear_prompt, R.anim.push_out_from_top);
    };

    @Override
    public void onBackPressed() {
        // 点击返回键回主界面 变透明
        exit();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // A single Intent is created per click; only the logout confirm listener captures and
        // fills it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_ab_left_btn:
                exit();
                break;

            case R.id.rl_settings_set_pwd_lock:

                // Lock on opens CodedLockActivity. Lock off opens the manager to set a first code.
                if (isCodeLockTurnOn) {
                    startActivity(new Intent(mContext, CodedLockActivity.class));
                } else {
                    startActivity(new Intent(this, CodedLockManagerkActivity.class).putExtra(
                            CodedLockManagerkActivity.SET_CODEDLOCK_TYPE, CodedLockManagerkActivity.CODEDLOCK_MANAGER_TYPE_INIT));
                }

                break;

            case R.id.rl_settings_about:
                startActivity(new Intent(mContext, AboutActivity.class));
                break;

            case R.id.rl_advanced_settings:
                startActivity(new Intent(mContext, SettingsAdvancedActivity.class));
                break;

            case R.id.rl_msg_notification:
                startActivity(new Intent(mContext, MsgNotifierSettingsActivity.class));
                break;

            case R.id.rl_offline_map:
                startActivity(new Intent(mContext, OfflineMapActivity.class));
                break;

            case R.id.rl_change_pwd:
                startActivity(new Intent(mContext, ModifyPassWordActivity.class));
                break;
            case R.id.rl_engineering_mode:
                startActivity(new Intent(mContext, EngineerModeOpenActivity.class));
                break;
            case R.id.rl_clear_cache:
                mToast.toastMsg("暂不可用！");
                break;
            case R.id.rl_about:
                startActivity(new Intent(mContext, AboutActivity.class));
                break;
            case R.id.btn_logout:
                TextView alertText = (TextView) mInflater
                        .inflate(R.layout.layout_alert_dialog_view, null);
                alertText.setText("是否确定注销当前登陆账号?");
                new SimpleDialogBuilder(mContext)
                        .setContentView(alertText)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The dialog is dismissed first so its window does not
                                        // outlast the activity that is being replaced.
                                        dialog.dismiss();

                                        // 退出重新登录
                                        intent.setClass(mContext, LoginActivity.class);
                                        // NEW_TASK with CLEAR_TASK makes LoginActivity the root of
                                        // a new task and removes the existing screens, so Back
                                        // cannot return to a logged-out session.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                        // Both the instance reference and the static field are
                                        // cleared, together with the current car and the car list,
                                        // so no data from the old account reaches the next login.
                                        mCurUser = null;
                                        mCurCarObj = null;
                                        BaseActivity.mCurUser = null;
                                        mCarObjList.clear();

                                        // 停止推送
                                        if (!JPushInterface.isPushStopped(mContext)) {
                                            JPushInterface.stopPush(mContext);
                                        }

                                        // The logout flag is committed before LoginActivity
                                        // starts, so it is already stored when the next screen
                                        // comes up.
                                        LoadPref.getInstance().beginTransaction()
                                                .setLastFromLogout(true).commit();

                                        startActivity(intent);
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        }).create().show();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The unregister runs after super.onDestroy, so lock events can still arrive until this
        // point.
        EventBus.getDefault().unregister(this);
    }
}
