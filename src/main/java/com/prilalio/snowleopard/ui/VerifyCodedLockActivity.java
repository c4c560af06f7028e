/*
 * Asks for the user's numeric lock code when the app is entered or the screen has gone off, and
 * logs the user out after too many misses. Digits from NumericKeyboard go into NumericEditText,
 * which calls onNumericEditTextFinish, and handleInputFinish compares the text with the code
 * string loaded for the current user. A match resets the retry count and closes the screen.
 * Repeated misses first warn, then clear the stored code, blank the user's password and open the
 * login screen in a fresh task. The retry count and the background flags are static, so they
 * outlive any one instance of this activity.
 */
package com.prilalio.snowleopard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.prilalio.snowleopard.MGApp;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.bean.User;
import com.prilalio.snowleopard.ui.widget.NumericEditText;
import com.prilalio.snowleopard.ui.widget.NumericKeyboard;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.LockPatternPref;

import java.sql.SQLException;

/**
 * 进入应用或自动熄屏后，对密码手势密码的验证
 **/
public class VerifyCodedLockActivity extends BaseActivity implements NumericKeyboard.OnNumericKeyboardListener,
        NumericEditText.OnNumericEditTextListener {
    public static final int MAX_RETRY_TIMES = 4;// 最大错误次数（包括本次）
    /**
     * Set to the newest instance each time setContentView runs.
     */
    public static VerifyCodedLockActivity pThis;
    /**
     * Counts the misses still allowed. Being static, it survives recreation of this screen, and
     * only a correct entry or a logout puts it back to MAX_RETRY_TIMES.
     */
    private static int sRetryTimes = MAX_RETRY_TIMES;
    public static boolean isFromHomeKeyBack = false;// 是否从Home键返回，true表示是，false表示否
    public static boolean isAlreadyOnBackGround = false;// 是否已经在后台，true表示已经在后台，false表示没有在后台
    private static boolean sIsShowForgetButton = true;// 是否显示忘记密码键
    private TextView mErrorPrompt;// 输入密码错误之后界面显示的提示信息
    private View mInputRl;// 包含设置手势动画控件的布局
    private NumericKeyboard mKeyboard;
    private NumericEditText mNumericEditText;
    private Activity mActivity;
    private Context mContext;
    private String mPatternStr;// LockPattern整个对象的字符串形式
    private TextView mPrompt;// 输入密码界面的提示信息

    @Override
    public void setContentView() {
        pThis = this;
        // Coming back from Home sends the task straight to the back, and the flag is cleared so
        // the next launch shows the lock normally.
        if (isFromHomeKeyBack) {
            moveTaskToBack(true);
            isFromHomeKeyBack = false;
        }
        setContentView(R.layout.activity_verify_coded_lock);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mContext = this;
        mActivity = this;
        // A restored instance reuses the saved string instead of reading preferences again; on a
        // fresh start mCurUser must already be set, because its id selects the stored code.
        if (savedInstanceState != null) {
            mPatternStr = savedInstanceState.getString("patternStr", "");
        } else {
            mPatternStr = LockPatternPref.getInstance().getLockPattern(mCurUser.getUserId());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("patternStr", mPatternStr);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_coded_lock).toString(), 1, -1, -1, R.drawable.ic_home_actionbar_bg,
                -1);
        setActionBarRightBtnTxt(R.string.verify_codedlock_tv_forget);
        mPrompt = (TextView) findViewById(R.id.verify_coded_lock_pw_prompt);
        mErrorPrompt = (TextView) findViewById(R.id.verify_codedlock_tv_prompt_error);
        mInputRl = findViewById(R.id.include_set_coded_lock_et);
        // The null checks keep a repeated initViews call from building a second keyboard or input
        // widget.
        if (mKeyboard == null) {
            mKeyboard = new NumericKeyboard(this);
        }
        mKeyboard.setOnNumericKeyboardListener(this);
        if (mNumericEditText == null) {
            mNumericEditText = new NumericEditText(this);
            mNumericEditText.setOnNumericEditTextListener(this);
        }
        // Plays the entrance animation on the layout holding the input field.
        CodedLockManagerkActivity.startmInputAnimation(mInputRl, this);
    }

    @Override
    public void handleData() {

    }

    /**
     * 处理用户输入密码并点击完成之后的事件
     *
     * @param input 用户输入的密码
     */
    private void handleInputFinish(String input) {
        if (input != null) {
            // With no current user the session is gone, so the login screen opens and this screen
            // closes; the logout helper skips its database step for a null user.
            if (mCurUser == null) {
                mToast.toastMsg(R.string.account_expire_text);
                logoutAndInitErrorTimes(mActivity, true);
                finish();
            } else {
                // This is an exact string match against the stored code, so mPatternStr must be
                // non-null here; a restored instance gets an empty string by default.
                if (mPatternStr.equals(input)) {
                    sRetryTimes = MAX_RETRY_TIMES;
                    finish();
                    overridePendingTransition(R.anim.appear_prompt, R.anim.push_out_from_top);
                    // Clearing the flag marks the app as back in the foreground after a successful
                    // unlock.
                    isAlreadyOnBackGround = false;
                } else {
                    // Trace from 4: the first four misses show 4, 3, 2 and 1 remaining, and the
                    // fourth also raises this last-warning dialog. The fifth miss finds 0 and
                    // takes the branch below.
                    if (sRetryTimes == 1) {
                        TextView alertTextView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
                        alertTextView.setText(R.string.verify_codedlock_tv_prompt_last_warning);
                        new SimpleDialogBuilder(mContext).setContentView(alertTextView)
                                .setPositiveButton(R.string.button_iknow, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else if (sRetryTimes == 0) {
                        // 达到手势密码的最大验证次数后，清除当前用户的手势密码，
                        // 并退出当前用户
                        setLockpasswordDisabled(mActivity);
                        LockPatternPref.getInstance().beginTransaction().setLockPattern(mCurUser.getUserId(), "")
                                .commit();
                        finish();
                        return;
                    }
                    // The input is cleared and the remaining count is shown before it is
                    // decremented, and then the input layout plays its error animation.
                    mNumericEditText.clearNumericEditText();
                    mPrompt.setText(R.string.verify_codedlock_tv_prompt_retry);
                    mErrorPrompt.setText(String.format(getString(R.string.verify_codedlock_tv_prompt_retry_times),
                            sRetryTimes));
                    mErrorPrompt.setVisibility(View.VISIBLE);
                    sRetryTimes--;
                    CodedLockManagerkActivity.showAnimation(mInputRl, this, true);
                }
            }
        }
    }

    /**
     * 设定手势密码不可用，且自动登出当前用户
     */
    private static void setLockpasswordDisabled(Activity activity) {
        saveInputPassWorStatus(false);
        // Wipes the stored code for the current user, which is read from the shared mCurUser
        // because this method is static.
        LockPatternPref.getInstance().beginTransaction().setLockPattern(mCurUser.getUserId(), "").commit();
        // The forget-button flag is passed on as the logout helper's login-screen argument.
        boolean isShowLoginActivity = isShowForgetButton();
        logoutAndInitErrorTimes(activity, isShowLoginActivity);
    }

    private static void saveInputPassWorStatus(boolean correct) {
    }

    /**
     * 登出当前用户,重置错误次数
     *
     * @param isShowLoginActivity 是否显示登录界面
     */
    private static void logoutAndInitErrorTimes(Activity activity, boolean isShowLoginActivity) {
        // Resets this screen's counter and also the counters kept by CodedLockManagerkActivity
        // before logging out.
        sRetryTimes = MAX_RETRY_TIMES;
        CodedLockManagerkActivity.initTimes();
        try {
            // Only the stored password hash is blanked, and the row is persisted. A database
            // failure is logged, and the login screen still opens.
            if (mCurUser != null) {
                mCurUser.setUserPwd("");
                Dao<User, String> userDaoUser = User.getDao(MGApp.getHelper());
                userDaoUser.update(mCurUser);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the existing task, so Back from the login
        // screen cannot return to the lock or to any earlier screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * 是否显示忘记密码按钮
     */
    public static boolean isShowForgetButton() {
        return sIsShowForgetButton;
    }

    /**
     * 设置是否显示忘记密码按钮
     */
    public static void setIsShowForgetButton(boolean isShowForgetButton) {
        sIsShowForgetButton = isShowForgetButton;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows repeated MENU events from a held key; the first press still goes through.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ab_right_btn:
                // The right action-bar button carries the forget text set in initViews.
                showTowButtonDialog(mActivity);
                break;
        }
    }

    /**
     * 显示清除手势密码的会话框
     */
    public static void showTowButtonDialog(final Activity activity) {
        TextView alertTextView = (TextView) activity.getLayoutInflater().inflate(R.layout.layout_alert_dialog_view,
                null);
        alertTextView.setText(R.string.verify_codedlock_prompt_forget_warning);
        // The dialog cannot be cancelled, so the user must either confirm clearing the code or
        // pick cancel.
        new SimpleDialogBuilder(activity).setContentView(alertTextView).setCancelable(false)
                .setPositiveButton(R.string.title_btn_lable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 清除手势密码并登出当前用户
                        setLockpasswordDisabled(activity);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the lock. It moves the whole task behind other apps, so the lock is
        // still on top on return, and marks the app as backgrounded.
        isAlreadyOnBackGround = true;
        this.moveTaskToBack(true);
    }

    @Override
    public void onCancleClick() {
        // The keyboard's cancel key behaves the same as Back.
        isAlreadyOnBackGround = true;
        this.moveTaskToBack(true);

    }

    @Override
    public void onDeleteClick() {
        mNumericEditText.onDeleteClick();
    }

    @Override
    public void onNumericClick(int keyCode) {
        // Any new digit hides the error line left by the last miss.
        mErrorPrompt.setVisibility(View.INVISIBLE);
        mNumericEditText.onNumericClick(keyCode);
    }

    @Override
    public void onNumericEditTextFinish(String txt) {
        handleInputFinish(txt);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return the latest launch.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
