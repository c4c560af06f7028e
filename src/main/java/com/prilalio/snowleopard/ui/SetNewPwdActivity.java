/*
 * Resets a password through an SMS code: when first shown it asks for a code for the phone number
 * passed in, then checks the typed code and new password, hashes the password and submits it. Both
 * requests go through ApiClient with this class as start, success and error listener, and the
 * shared reqCode field tells each callback which request it belongs to. A static countdown timer
 * and static send-code label keep the resend control disabled for sixty seconds after a successful
 * send.
 */
package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.utils.CryptoUtils;
import com.prilalio.snowleopard.utils.SoftInputUtils;
import com.prilalio.snowleopard.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNewPwdActivity extends BaseActivity implements
		Response.ErrorListener, Response.Listener<JSONObject>,
		ApiClient.onReqStartListener {
	private EditText et_verify_code;
	private String mTelNum;
	private EditText et_pwd;
	private int mUID;
	private CheckBox cb_see_pwd;
	public static TextView tv_send_sms;
	private MGProgressDialog mProgressDialog;
	public static MyCountDown mCountDown;

	/**
	 * Stays -1 until the first request, then holds the kind of the latest one. Since there is only
	 * one field, a late reply to an earlier request is handled as the newer kind.
	 */
	private int reqCode = -1;
	private final int REQ_SET_NEW_PWD = 909;
	private final int REQ_VIRIFY_CODE = 808;
	/**
	 * Static, so it outlives this instance, and this class never sets it back to false; once a
	 * code was requested, later handleData calls send nothing on their own.
	 */
	public static boolean isAlreadySendMsg = false;
	private String mEncodedPwd;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_set_new_pwd);

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Registered before any request, so the start, success and error callbacks reach this
		// instance.
		ApiClient.setListeners(this, this, this);
		mProgressDialog = new MGProgressDialog(mContext);
		mProgressDialog.setCancelable(true);
		// An existing static timer is reused; onDestroy nulls it, so the next instance builds a
		// fresh 60-second timer ticking each second.
		if (mCountDown == null) {
			mCountDown = new MyCountDown(60 * 1000, 1000);
		}
		// Saved state wins over the intent, so the number and user id survive recreation; missing
		// values fall back to "" and 0.
		if (savedInstanceState != null) {
			mTelNum = savedInstanceState.getString("mobile", "");
			mUID = savedInstanceState.getInt("uid", 0);
		} else {
			mTelNum = getIntent().getStringExtra("mobile");
			mUID = getIntent().getIntExtra("uid", 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// 保存手机号和用户ID
		outState.putString("mobile", mTelNum);
		outState.putInt("uid", mUID);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from writing to the label after destruction, and nulling it makes
		// initData create a new timer.
		if (mCountDown != null) {
			mCountDown.cancel();
			mCountDown = null;
		}
		super.onDestroy();
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_set_new_pwd).toString(),
				1, R.drawable.ic_actionbar_back, -1,
				R.drawable.ic_home_actionbar_bg, -1);
		tv_send_sms = (TextView) findViewById(R.id.tv_send_sms);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action submits, but true is returned for every action, so the
				// editor never handles other actions itself.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					handleSetNewPwd();
				}
				return true;
			}
		});
		cb_see_pwd = (CheckBox) findViewById(R.id.cb_see_pwd);
		cb_see_pwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows the password as plain text, unchecked masks it; focus then
						// returns to the field.
						if (isChecked) {
							et_pwd.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
						} else {
							et_pwd.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
						}
						SoftInputUtils.requestFocus(mContext, et_pwd);

					}
				});
	}

	@Override
	public void handleData() {
		// The code is requested automatically only while no request has been made yet.
		if (!isAlreadySendMsg) {
			if (StringUtils.isEmpty(mTelNum)) {
				mToast.toastMsg("手机号为空!");
			} else {
				handleReqVerifyCode(mTelNum); // 默认发送短信验证码
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			finish();
			break;
		case R.id.tv_send_sms:
			handleReqVerifyCode(mTelNum);
			break;
		case R.id.tv_btn_confirm:  
			handleSetNewPwd();
			break;
		}
	}

	private void handleReqVerifyCode(String phoneNumber) {
		isAlreadySendMsg = true;
		// Set before the call because onReqStart reads it to choose the dialog text and label
		// state.
		reqCode = REQ_VIRIFY_CODE;
		ApiClient.reqVerifyCode(phoneNumber);
	}

	// 获取验证码的倒计时器
	private class MyCountDown extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tv_send_sms.setText(getText(R.string.resend));
			tv_send_sms.setTextColor(getResources().getColor(
					R.color.skin_main_txt_clr_purple));
			tv_send_sms.setEnabled(true);
			tv_send_sms.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder, so 45999 ms left shows as 45 in the
			// resend_with_time text.
			tv_send_sms.setText(String.format(
					getText(R.string.resend_with_time).toString(),
					millisUntilFinished / 1000));
			tv_send_sms.setTextColor(getResources().getColor(
					R.color.skin_main_txt_clr_light_grey));
			tv_send_sms.setEnabled(false);
			tv_send_sms.setClickable(false);
		}

	}

	// 验证输入的密码是否格式正确
	private void handleSetNewPwd() {
		String verifyCode = et_verify_code.getText().toString();
		String originalPwd = et_pwd.getText().toString();
		if (isVerifyCodeValid(verifyCode)) {
			if (StringUtils.isEmpty(originalPwd)) {
				mToast.toastMsg(R.string.account_check_info_password_error_null);
				SoftInputUtils.requestFocus(mContext, et_pwd);
			} else {
				// Accepted lengths are 6 to 20 inclusive: 5 characters are rejected and 20 pass.
				if ((originalPwd.length() < 6) || originalPwd.length() > 20) {
					mToast.toastMsg(R.string.account_check_info_password_error);
					SoftInputUtils.requestFocus(mContext, et_pwd);
				} else {
					// 对密码进行MD5加密
					mEncodedPwd = CryptoUtils.MD5Encode(originalPwd);
					// Marked as a reset only after both checks pass, so a rejected form leaves
					// reqCode unchanged.
					reqCode = REQ_SET_NEW_PWD;
					ApiClient.setNewPwd(mUID, mTelNum, verifyCode, mEncodedPwd);
				}
			}
		}
	}

	/**
	 * Only the length is checked: exactly six characters passes, whatever they are. On failure a
	 * message is shown and focus moves to the code field.
	 */
	private boolean isVerifyCodeValid(String verifyCode) {
		boolean isRight = false;
		// 首先判断验证码是否正确
		if (StringUtils.isEmpty(verifyCode)) {
			mToast.toastMsg(R.string.account_check_info_smscode_is_error_null);
			SoftInputUtils.requestFocus(mContext, et_verify_code);
		} else if (verifyCode.length() > 6 || verifyCode.length() < 6) {
			mToast.toastMsg(R.string.account_check_info_smscode_is_error);
			SoftInputUtils.requestFocus(mContext, et_verify_code);
		} else {
			isRight = true;
		}
		return isRight;
	}

	@Override
	public void onReqStart() {
		// While a code is being requested the send label is hidden and disabled; onResponse or
		// onErrorResponse brings it back.
		if (reqCode == REQ_VIRIFY_CODE) { // 获取验证码
			mProgressDialog.setMessage("正在获取短信验证码!");
			mProgressDialog.show();
			tv_send_sms.setVisibility(View.GONE);
			tv_send_sms.setEnabled(false);
			tv_send_sms.setClickable(false);
		} else if (reqCode == REQ_SET_NEW_PWD) { // 重置密码
			mProgressDialog.setMessage(R.string.submit_waiting);
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		// Dialog and label are restored whatever the result. The error is compared as a string:
		// "0" starts the countdown, "20003" is silent, anything else shows the reason or a network
		// message. A reply with no "error" key shows nothing.
		if (reqCode == REQ_VIRIFY_CODE) { // 获取验证码
			mProgressDialog.dismiss();
			tv_send_sms.setVisibility(View.VISIBLE);
			tv_send_sms.setEnabled(true);
			tv_send_sms.setClickable(true);
			try {
				if (response.has("error")) {
					if (response.getString("error").equals("0")) { // 发送成功
						mToast.toastMsg(String.format(
								getString(R.string.regist_num_result_success),
								mTelNum));
						if (mCountDown != null) {
							mCountDown.start();
						}
					} else if (response.getString("error").equals("20003")) { // 此错误码不提示

					} else { // 发送失败
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mToast.toastMsg(response.has("reason") ? response
								.getString("reason").toString() : getText(
								R.string.bad_network).toString());
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (reqCode == REQ_SET_NEW_PWD) { // 重置密码
			try {
				if (response.has("error")) {
					// On success the dialog is left showing and the login screen opens with the
					// phone number.
					if (response.getInt("error") == 0) { // 重置密码成功
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.putExtra("mobile", mTelNum);
						// CLEAR_TASK with NEW_TASK empties the back stack, so back from login
						// cannot return here.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else { // 重置密码失败
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mToast.toastMsg(response.has("reason") ? response
								.getString("reason").toString() : getText(
								R.string.bad_network).toString());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Runs for either request type without checking reqCode, so the send label is re-shown and
		// enabled even after a failed reset.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		tv_send_sms.setVisibility(View.VISIBLE);
		tv_send_sms.setEnabled(true);
		tv_send_sms.setClickable(true);
		mToast.toastMsg(getText(R.string.server_error).toString());
	}
}
