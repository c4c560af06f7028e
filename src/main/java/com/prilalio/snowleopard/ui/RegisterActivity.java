/*
 * Runs phone-number sign-up: the user asks for an SMS code, then submits number, code and
 * password, and on success the screen logs in with the same credentials and opens the profile
 * screen. All three requests go through ApiClient, whose listeners point at this activity. The
 * reqCode field records which request is in flight, so onReqStart, onResponse and onErrorResponse
 * can tell them apart. A successful registration leads straight into the login request, reusing
 * the MD5 kept in mEncodedPwd. A static 60-second MyCountDown locks the code button after a code
 * is sent.
 */
package com.prilalio.snowleopard.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalio.snowleopard.MGApp;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.bean.User;
import com.prilalio.snowleopard.ui.widget.EditTextView;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.CryptoUtils;
import com.prilalio.snowleopard.utils.LoadPref;
import com.prilalio.snowleopard.utils.PhoneUtils;
import com.prilalio.snowleopard.utils.SoftInputUtils;
import com.prilalio.snowleopard.utils.StringUtils;
import com.prilalio.snowleopard.utils.VersionUtils;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject>, ApiClient.onReqStartListener {

    private CheckBox cb_see_pwd;
    private EditTextView et_tel_num;
    private EditText et_verify_code, et_pwd;
    /**
     * Static so MyCountDown, which also reads it, can reach it; onDestroy nulls it together with
     * rl_btn_get_verify_code and the timer.
     */
    public static TextView tv_btn_get_verify_code;
    public static MyCountDown mCountDown;
    private ProgressBar pbar_loading;
    public static RelativeLayout rl_btn_get_verify_code;
    /**
     * -1 means no request has been sent yet; onReqStart and onResponse do nothing for any value
     * other than the three tags below.
     */
    private int reqCode = -1;
    private MGProgressDialog mProgressDialog;
    private final int REQ_REGISTER = 909;
    private final int REQ_VIRIFY_CODE = 808;
    private final int REQ_LOGIN = 999;
    private String platform="Android";
    /**
     * Set only in handleRegister and reused by handleLogin and by the in-memory User, so
     * handleLogin depends on a prior successful register.
     */
    private String mEncodedPwd;
    /**
     * Static, so the last number typed is refilled into the field by initViews when the screen is
     * opened again in the same process.
     */
    private static String mTelNum;
    private String mMobileIMEI;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
        // Read once here and sent with the login request in handleLogin.
        mMobileIMEI = tm.getDeviceId();

        mProgressDialog = new MGProgressDialog(mContext);
        mProgressDialog.setCancelable(true);

        // Built only when absent, so an existing timer is not replaced.
        if (mCountDown == null)
            mCountDown = new MyCountDown(60 * 1000, 1000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the static views are nulled, so no later onTick touches
        // them.
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }
        tv_btn_get_verify_code = null;
        rl_btn_get_verify_code = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume through a static call, so callbacks come back to this
        // activity after another screen has been in front.
        ApiClient.setListeners(this, this, this);
    }

    @Override
    public void initViews() {
        super.setupActionBar(getText(R.string.title_register).toString(), 1,
                R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);

        et_tel_num = (EditTextView) findViewById(R.id.et_tel_num);

        if (mTelNum != null)
            et_tel_num.setText(mTelNum);

        rl_btn_get_verify_code = (RelativeLayout) findViewById(R.id.rl_btn_get_verify_code);
        tv_btn_get_verify_code = (TextView) findViewById(R.id.tv_btn_get_verify_code);

        pbar_loading = (ProgressBar) findViewById(R.id.pbar_loading);
        pbar_loading.setVisibility(View.GONE);

        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);

        // The Done key on the password field submits the form; returning true consumes every
        // editor action, not only Done.
        et_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handleRegister();
                }
                return true;
            }
        });

        cb_see_pwd = (CheckBox) findViewById(R.id.cb_see_pwd);
        cb_see_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switches between plain and masked text, then puts focus back on the password
                // field so typing can go on.
                if (isChecked)
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

                SoftInputUtils.requestFocus(mContext, et_pwd);
            }
        });

    }

    @Override
    public void handleData() {

    }

    private void handleRegister() {
        // Stored before validation, so even a rejected number is kept for refill.
        mTelNum = et_tel_num.getText().toString();

        String verifyCode = et_verify_code.getText().toString();
        String originalPwd = et_pwd.getText().toString();

        // Checks run in the order phone, code, password; the first failure shows a toast, focuses
        // its field and stops, so nothing is sent.
        if (!PhoneUtils.validatePhoneNum(mTelNum, et_tel_num))
            return;

        if (!isVerifyCodeValid(verifyCode))
            return;

        if (StringUtils.isEmpty(originalPwd)) {
            mToast.toastMsg(R.string.account_check_info_password_error_null);
            SoftInputUtils.requestFocus(mContext, et_pwd);
            return;
        } else if (originalPwd.length() < 6 || originalPwd.length() > 20) {
            mToast.toastMsg(R.string.account_check_info_password_error);
            SoftInputUtils.requestFocus(mContext, et_pwd);
            return;
        }

        // Only the MD5 form is sent and kept; the plain password is not stored in a field.
        mEncodedPwd = CryptoUtils.MD5Encode(originalPwd);

        // Set before the call so the start callback shows the registration dialog rather than the
        // code spinner.
        reqCode = REQ_REGISTER;
        ApiClient.userRegister(mTelNum, verifyCode, mEncodedPwd);
    }

    private boolean isVerifyCodeValid(String verifyCode) {
        boolean result = false;

        if (StringUtils.isEmpty(verifyCode)) {
            mToast.toastMsg(R.string.account_check_info_smscode_is_error_null);
            SoftInputUtils.requestFocus(mContext, et_verify_code);
        } else if (verifyCode.length() > 6 || verifyCode.length() < 6) {
            mToast.toastMsg(R.string.account_check_info_smscode_is_error);
            SoftInputUtils.requestFocus(mContext, et_verify_code);
        } else
            result = true;

        return result;
    }

    private void handleReqVerifyCode(String phoneNumber) {
        if (!PhoneUtils.validatePhoneNum(phoneNumber, et_tel_num))
            return;

        // Stored only after the number passes validation.
        mTelNum = phoneNumber;

        reqCode = REQ_VIRIFY_CODE;
        ApiClient.reqVerifyCode(phoneNumber);
    }

    @Override
    public void onReqStart() {
        // The code request shows the inline spinner in place of the button label and locks the
        // button. Register and login share the progress dialog with different messages, and
        // because login follows register directly, the dialog stays up across both.
        if (reqCode == REQ_VIRIFY_CODE) {
            pbar_loading.setVisibility(View.VISIBLE);
            tv_btn_get_verify_code.setVisibility(View.GONE);

            rl_btn_get_verify_code.setEnabled(false);
            rl_btn_get_verify_code.setClickable(false);
        } else if (reqCode == REQ_REGISTER) {
            mProgressDialog.setMessage(getText(R.string.regist_loading).toString());
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        } else if (reqCode == REQ_LOGIN) {
            mProgressDialog.setMessage(getText(R.string.regist_and_login_loading).toString());
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // The button is re-enabled whatever the result; on success the countdown's first tick
        // locks it again.
        if (reqCode == REQ_VIRIFY_CODE) {
            pbar_loading.setVisibility(View.GONE);
            tv_btn_get_verify_code.setVisibility(View.VISIBLE);
            rl_btn_get_verify_code.setEnabled(true);
            rl_btn_get_verify_code.setClickable(true);

            try {
                if (response.has("error")) {
                    // Here "error" is compared as a string, while the other branches read it as an
                    // int. "0" starts the countdown, "20003" offers the login screen, and any
                    // other value shows the server's reason.
                    if (response.getString("error").equals("0")) {

                        mToast.toastMsg(String.format(getString(R.string.regist_num_result_success), et_tel_num.getText().toString()));

                        if (mCountDown != null)
                            mCountDown.start();

                    } else if (response.getString("error").equals("20003"))
                    {
                        new SimpleDialogBuilder(mContext)
                                .setTitle(R.string.prompt)
                                .setMessage(R.string.hint_already_registered)
                                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        // NEW_TASK with CLEAR_TASK replaces the whole back stack
                                        // with LoginActivity, which receives the number as
                                        // "telNum".
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("telNum", mTelNum);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    } else {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        // Falls back to the bad_network text when the response carries no
                        // "reason".
                        mToast.toastMsg(response.has("reason") ? response.getString("reason").toString() : getText(R.string.bad_network).toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (reqCode == REQ_REGISTER) {
            try {
                if (response.has("error")) {
                    // The dialog is left showing on success because handleLogin switches reqCode
                    // and the login message takes over.
                    if (response.getInt("error") == 0) {

                        handleLogin();

                    } else {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        mToast.toastMsg(response.has("reason") ? response.getString("reason").toString() : getText(R.string.bad_network).toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (reqCode == REQ_LOGIN) {
            //处理登录相关项
            try {
                if (response.has("error")) {
                    if (response.getInt("error") == 0) {

                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();

                        // The "result" object is mapped onto User and stored only if it does not
                        // already exist; a SQLException is only logged, and login still goes on.
                        User user = JSON.parseObject(response.getJSONObject("result").toString(), User.class);
                        try {
                            User.getDao(MGApp.getHelper()).createIfNotExists(user);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        //添加登录密码字段, 只在内存中: 存库的 MD5 用于自动登录, 注册后不自动登录
                        user.setUserPwd(mEncodedPwd);

                        // Records the mobile number as the last logged-in user id in preferences.
                        LoadPref.getInstance().beginTransaction()
                                .setLastLoginUserId(user.getUserMobile())
                                .commit();

                        // Token and current user are set before the next screen starts;
                        // "isFromRegister" marks the sign-up path, and finish drops this screen
                        // from the back stack.
                        ApiClient.setToken(user.getAuthToken());
                        setCurUser(user);

                        Intent intent = new Intent(mContext, SetUserInfoActivity.class);

                        intent.putExtra("uid", user.getUserId());
                        intent.putExtra("isFromRegister", true);
                        startActivity(intent);

                        finish();

                    } else {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        mToast.toastMsg(response.has("reason") ? response.getString("reason").toString() : getText(R.string.bad_network).toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Resets both the dialog and the code button whichever request failed, since reqCode is
        // not checked here.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        pbar_loading.setVisibility(View.GONE);
        tv_btn_get_verify_code.setVisibility(View.VISIBLE);
        rl_btn_get_verify_code.setEnabled(true);
        rl_btn_get_verify_code.setClickable(true);
        mToast.toastMsg(getText(R.string.server_error).toString());
    }

    private void handleLogin() {
        reqCode = REQ_LOGIN;
        // Uses the number and password hash saved by handleRegister plus the device id read in
        // initData.
        ApiClient.login(mTelNum, mEncodedPwd, mMobileIMEI, mContext.getPackageName(), VersionUtils.getVersionNameStr(), platform);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity rather than a field hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            SoftInputUtils.hideSoftInput(mContext);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Requests a code for whatever is in the number field at click time.
            case R.id.rl_btn_get_verify_code: handleReqVerifyCode(et_tel_num.getText().toString());break;
            case R.id.tv_btn_reg:
                SoftInputUtils.hideSoftInput(mContext);
                
                handleRegister();break;
            case R.id.iv_ab_left_btn:finish();break;
        }
    }

    /**
     * Relabels the code button once per interval with the seconds left, using integer division:
     * 45300 ms left shows 45. It keeps the button locked until onFinish restores the resend label
     * and colour.
     */
    private class MyCountDown extends CountDownTimer {

        public MyCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_btn_get_verify_code.setText(String.format(getText(R.string.resend_with_time).toString(), millisUntilFinished / 1000));
            tv_btn_get_verify_code.setTextColor(getResources().getColor(R.color.skin_main_txt_clr_light_grey));
            rl_btn_get_verify_code.setEnabled(false);
            rl_btn_get_verify_code.setClickable(false);
        }

        @Override
        public void onFinish() {
            tv_btn_get_verify_code.setText(getText(R.string.resend));
            tv_btn_get_verify_code.setTextColor(getResources().getColor(R.color.skin_main_txt_clr_purple));
            rl_btn_get_verify_code.setEnabled(true);
            rl_btn_get_verify_code.setClickable(true);
        }
    }
}
