/*
 * Lets the signed-in user change their password. The screen has three fields, each with a
 * show/hide checkbox. onClick runs the checks in order: old password empty, new password empty,
 * new password length 6–20, repeated password empty, repeat matches, then the old password's MD5
 * hash equals the stored one. Only the first failing check is reported. UpdatePwdThread then sends
 * the new hash to the server, and the main-thread Handler shows progress and reacts to the
 * response. On success it finishes, exits MainActivity and opens LoginActivity.
 */
package com.prilalio.snowleopard.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.ObjectList;
import com.prilalio.snowleopard.ui.widget.EditTextView;
import com.prilalio.snowleopard.utils.CryptoUtils;
import com.prilalio.snowleopard.utils.SoftInputUtils;

public class ModifyPassWordActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Read once in initData and passed unchanged as the first argument to updatePwd.
	 */
	private String mUserAndPwd;

	private Animation shakeAnim;

	EditTextView et_old_pwd;
	EditTextView et_new_pwd;
	EditTextView et_new_pwd_again;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting_pw);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		mUserAndPwd = mCurUser.getUserAndPwd();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.settings_modify_pw).toString(),
				1,
				R.drawable.ic_actionbar_back, -1, -1,
				-1);

		et_old_pwd = (EditTextView) findViewById(R.id.old_pwd);
		et_new_pwd = (EditTextView) findViewById(R.id.new_pwd);
		et_new_pwd_again = (EditTextView) findViewById(R.id.new_pwd_again);
		((CheckBox) findViewById(R.id.cb_see_pwd_old))
				.setOnCheckedChangeListener(this);
		((CheckBox) findViewById(R.id.cb_see_pwd_new))
				.setOnCheckedChangeListener(this);
		((CheckBox) findViewById(R.id.cb_see_pwd_new_again))
				.setOnCheckedChangeListener(this);
	}

	@Override
	public void handleData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn:
			// Each failing check breaks out of the switch, so later checks and the update are
			// skipped.
			if (et_old_pwd.getText().toString().equals("")) {
				mToast.toastMsg("原密码不能为空!");
				et_old_pwd.startAnimation(shakeAnim);
				et_old_pwd.requestFocus();
				break;
			}
			if (et_new_pwd.getText().toString().equals("")) {
				mToast.toastMsg("新密码不能为空!");
				et_new_pwd.startAnimation(shakeAnim);
				et_new_pwd.requestFocus();
				break;
			}
			// Counts characters: 5 is rejected, 6 and 20 are accepted, 21 is rejected.
			if (et_new_pwd.length() < 6 || et_new_pwd.length() > 20) {
				mToast.toastMsg(R.string.account_check_info_password_error);
				SoftInputUtils.requestFocus(mContext, et_new_pwd);
				break;
			}
			if (et_new_pwd_again.getText().toString().equals("")) {
				mToast.toastMsg("重复新密码不能为空!");
				et_new_pwd_again.startAnimation(shakeAnim);
				et_new_pwd_again.requestFocus();
				break;
			}
			if (!et_new_pwd_again.getText().toString()
					.equals(et_new_pwd.getText().toString())) {
				mToast.toastMsg("两次输入的密码不一致！");
				et_new_pwd.requestFocus();
				et_new_pwd.startAnimation(shakeAnim);
				et_new_pwd_again.startAnimation(shakeAnim);
				break;
			}
			// The stored password must be in the same MD5Encode form, or a correct old password
			// fails this check.
			if (!mCurUser.getUserPwd().equals(CryptoUtils.MD5Encode(et_old_pwd.getText().toString()))) {
				mToast.toastMsg("旧密码输入错误，请重新输入!");
				et_old_pwd.startAnimation(shakeAnim);
				et_old_pwd.requestFocus();
				break;
			}
			// Only the MD5 hash of the new password is passed to the worker thread.
			UpdatePwdThread updatePwdThread = new UpdatePwdThread(CryptoUtils.MD5Encode(et_new_pwd.getText().toString()));
			updatePwdThread.start();
			break;
		case R.id.iv_ab_left_btn:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Built during construction on the main thread, so the worker's messages are handled on the UI
	 * thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		// Kept in the callback between message 0, which shows it, and message 1, which dismisses
		// it.
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(mContext, "", "修改中...",
						true, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Bundle bundle = msg.getData();
				// A response without "Result" would throw here; "1" means success, and any other
				// value toasts the server's "Reason".
				if (bundle.getString("Result").equals("1")) {
					mToast.toastMsg("修改成功，请重新登录");
					//修改成功后，重新登陆
					Intent intent = new Intent(mContext, LoginActivity.class);
					// The activity finishes and MainActivity exits through its static pThis before
					// login starts, so the user must sign in again with the new password.
					finish();
					((MainActivity) MainActivity.pThis).exit();
					startActivity(intent);
				} else {
					mToast.toastMsg(bundle.getString("Reason"));
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	private class UpdatePwdThread extends Thread {

		String newPwd;

		public UpdatePwdThread(String newPwd) {
			this.newPwd = newPwd;
		}

		@Override
		public void run() {
			// Message 0 is queued before the blocking request so the dialog shows while it runs;
			// message 1 then carries the response bundle.
			handler.sendEmptyMessage(0);
			Bundle bundle = ObjectList.updatePwd(mUserAndPwd, newPwd, "1");
			Message msg = new Message();
			msg.what = 1;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		EditTextView edit = null;
		switch (buttonView.getId()) {
		case R.id.cb_see_pwd_old:
			edit = et_old_pwd;
			break;
		case R.id.cb_see_pwd_new:
			edit = et_new_pwd;
			break;
		case R.id.cb_see_pwd_new_again:
			edit = et_new_pwd_again;
			break;
		default:
			// Unknown ids return before edit is used, so it is never dereferenced as null.
			return;
		}

		// Checked shows the text as typed; unchecked masks it again.
		if (isChecked) {
			edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

	}

}
