package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.prilalio.snowleopard.MGApp;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.api.GlobalNetErrorHandler;
import com.prilalio.snowleopard.bean.User;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.utils.CryptoUtils;
import com.prilalio.snowleopard.utils.LoadPref;
import com.prilalio.snowleopard.utils.PhoneUtils;
import com.prilalio.snowleopard.utils.SoftInputUtils;
import com.prilalio.snowleopard.utils.StringUtils;
import com.prilalio.snowleopard.utils.VersionUtils;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements Response.Listener<JSONObject>, ApiClient.onReqStartListener {

	private EditText actv_tel_num, et_pwd;
	private MGProgressDialog mProgressDialog;
	private String mTelNum;
	private String mPwd;
	private String mEncodedPwd;
	private String mMobileIMEI;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mMobileIMEI = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		mProgressDialog = new MGProgressDialog(mContext);
		mProgressDialog.setCancelable(true);

		// 注册页带 telNum, 重置密码页带 mobile; 都没有则用上次登录的号码
		mTelNum = getIntent().getStringExtra("telNum");
		if (StringUtils.isEmpty(mTelNum)) {
			mTelNum = getIntent().getStringExtra("mobile");
		}
		if (StringUtils.isEmpty(mTelNum)) {
			mTelNum = LoadPref.getInstance().getLastLoginUserId();
		}
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.login).toString(), 1, R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);

		actv_tel_num = (EditText) findViewById(R.id.actv_tel_num);
		actv_tel_num.setText(mTelNum);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					handleLogin();
				}
				return true;
			}
		});

		((CheckBox) findViewById(R.id.cb_see_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

	private void handleLogin() {
		mTelNum = actv_tel_num.getText().toString();
		mPwd = et_pwd.getText().toString();

		if (!PhoneUtils.validatePhoneNum(mTelNum, actv_tel_num))
			return;

		if (StringUtils.isEmpty(mPwd)) {
			mToast.toastMsg(R.string.account_check_info_password_error_null);
			SoftInputUtils.requestFocus(mContext, et_pwd);
			return;
		} else if (mPwd.length() < 6 || mPwd.length() > 20) {
			mToast.toastMsg(R.string.account_check_info_password_error);
			SoftInputUtils.requestFocus(mContext, et_pwd);
			return;
		}

		mEncodedPwd = CryptoUtils.MD5Encode(mPwd);
		ApiClient.setListeners(this, this, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
		ApiClient.login(mTelNum, mEncodedPwd, mMobileIMEI, getPackageName(), VersionUtils.getVersionNameStr(), "Android");
	}

	@Override
	public void onReqStart() {
		mProgressDialog.setMessage(R.string.login_loading);
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	@Override
	public void onResponse(JSONObject response) {
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		try {
			if (response.has("error") && response.getInt("error") == 0) {
				User user = JSON.parseObject(response.getJSONObject("result").toString(), User.class);
				user.setUserPwd(mEncodedPwd);
				// 只保存密码的 MD5, 下次启动用它自动登录
				try {
					User.getDao(MGApp.getHelper()).createOrUpdate(user);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				LoadPref.getInstance().beginTransaction().setLastLoginUserId(user.getUserMobile()).commit();

				ApiClient.setToken(user.getAuthToken());
				setCurUser(user);
				goAction(user);
			} else {
				mToast.toastMsg(response.has("reason") ? response.getString("reason") : getText(R.string.bad_network).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 与启动页相同: 未完善资料去填写, 否则进入首页
	private void goAction(User user) {
		Intent intent = new Intent();
		if (user.getIsData() == 0) {
			intent.setClass(mContext, SetUserInfoActivity.class);
			intent.putExtra("uid", user.getUserId());
			mToast.toastMsg(R.string.alert_fill_user_info);
		} else {
			intent.setClass(mContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("telNum", user.getUserMobile());
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_login:
			SoftInputUtils.hideSoftInput(mContext);
			handleLogin();
			break;
		case R.id.tv_btn_register:
			startActivity(new Intent(mContext, RegisterActivity.class));
			break;
		case R.id.tv_btn_forget_pwd:
			String tel = actv_tel_num.getText().toString();
			if (!PhoneUtils.validatePhoneNum(tel, actv_tel_num))
				break;
			Intent intent = new Intent(mContext, SetNewPwdActivity.class);
			intent.putExtra("mobile", tel);
			try {
				User user = User.getDao(MGApp.getHelper()).queryForId(tel);
				if (user != null)
					intent.putExtra("uid", user.getUserId());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			startActivity(intent);
			break;
		case R.id.iv_ab_left_btn:
			finish();
			break;
		}
	}
}
