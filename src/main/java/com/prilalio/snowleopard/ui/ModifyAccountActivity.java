package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.utils.PhoneUtils;
import com.prilalio.snowleopard.utils.SoftInputUtils;
import com.prilalio.snowleopard.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改账号(更换绑定手机号): 新号码 + 短信验证码
 */
public class ModifyAccountActivity extends BaseActivity implements Response.Listener<JSONObject>, ApiClient.onReqStartListener {

	private EditText et_tel_num, et_verify_code;
	private TextView tv_btn_get_verify_code;
	private MGProgressDialog mProgressDialog;
	private String mTelNum;
	private int reqCode = -1;
	private final int REQ_VIRIFY_CODE = 808;
	private final int REQ_MODIFY = 909;

	private final CountDownTimer mCountDown = new CountDownTimer(60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			tv_btn_get_verify_code.setText(String.format(getText(R.string.resend_with_time).toString(), millisUntilFinished / 1000));
			tv_btn_get_verify_code.setEnabled(false);
		}

		@Override
		public void onFinish() {
			tv_btn_get_verify_code.setText(R.string.resend);
			tv_btn_get_verify_code.setEnabled(true);
		}
	};

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_modify_accout);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mProgressDialog = new MGProgressDialog(mContext);
		mProgressDialog.setCancelable(true);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_modify_account).toString(), 1, R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);
		et_tel_num = (EditText) findViewById(R.id.et_tel_num);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		tv_btn_get_verify_code = (TextView) findViewById(R.id.tv_btn_get_verify_code);
	}

	@Override
	public void handleData() {
	}

	private void handleReqVerifyCode() {
		if (!PhoneUtils.validatePhoneNum(et_tel_num.getText().toString(), et_tel_num))
			return;
		mTelNum = et_tel_num.getText().toString();
		reqCode = REQ_VIRIFY_CODE;
		ApiClient.setListeners(this, this, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
		ApiClient.reqVerifyCode(mTelNum);
	}

	private void handleModify() {
		String tel = et_tel_num.getText().toString();
		String verifyCode = et_verify_code.getText().toString();
		if (!PhoneUtils.validatePhoneNum(tel, et_tel_num))
			return;
		if (StringUtils.isEmpty(verifyCode)) {
			mToast.toastMsg(R.string.account_check_info_smscode_is_error_null);
			SoftInputUtils.requestFocus(mContext, et_verify_code);
			return;
		} else if (verifyCode.length() != 6) {
			mToast.toastMsg(R.string.account_check_info_smscode_is_error);
			SoftInputUtils.requestFocus(mContext, et_verify_code);
			return;
		}
		mTelNum = tel;
		reqCode = REQ_MODIFY;
		ApiClient.modifyMobile(mCurUser.getUserId(), tel, verifyCode, this, this,
				GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
	}

	@Override
	public void onReqStart() {
		mProgressDialog.setMessage(R.string.submit_waiting);
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	@Override
	public void onResponse(JSONObject response) {
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		try {
			if (!response.has("error") || response.getInt("error") != 0) {
				mToast.toastMsg(response.has("reason") ? response.getString("reason") : getText(R.string.bad_network).toString());
			} else if (reqCode == REQ_VIRIFY_CODE) {
				mToast.toastMsg(String.format(getString(R.string.regist_num_result_success), mTelNum));
				mCountDown.start();
			} else if (reqCode == REQ_MODIFY) {
				// 账号已更换, 用新号码重新登录
				mToast.toastMsg("修改成功，请重新登录");
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("mobile", mTelNum);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		mCountDown.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_get_verify_code:
			handleReqVerifyCode();
			break;
		case R.id.tv_btn_confirm:
			SoftInputUtils.hideSoftInput(mContext);
			handleModify();
			break;
		case R.id.iv_ab_left_btn:
			finish();
			break;
		}
	}
}
