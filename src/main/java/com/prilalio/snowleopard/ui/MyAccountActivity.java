/*
 * Shows the account screen and puts a password check in front of ModifyAccountActivity. initViews
 * builds one dialog with a hint, a show-password checkbox and an input field. onClick opens that
 * dialog for the change-account button and finishes the activity for the action bar's left button.
 * The dialog's confirm handler hashes the typed text with MD5 and compares it with the current
 * user's stored password. Only a match opens the modify screen.
 */
package com.prilalio.snowleopard.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.ui.widget.EditTextView;
import com.prilalio.snowleopard.ui.widget.SimpleDialog;
import com.prilalio.snowleopard.ui.widget.SimpleDialogBuilder;
import com.prilalio.snowleopard.utils.CryptoUtils;
import com.prilalio.snowleopard.utils.SoftInputUtils;
import com.prilalio.snowleopard.utils.StringUtils;

public class MyAccountActivity extends BaseActivity {
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_my_account);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Created once in initViews and only shown from onClick, so initViews must run before that
	 * button can be handled.
	 */
	private SimpleDialog mSimpleDialog;
	private CheckBox cb_see_pwd;
	private TextView tv_alart_desc;
	private EditTextView et_input;

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_account).toString(), 1, R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);

		View contentView = mInflater.inflate(R.layout.dialog_contentview_pwd_validate, null);

		tv_alart_desc = (TextView) contentView.findViewById(R.id.tv_alart_desc);
		tv_alart_desc.setText(getText(R.string.password_validate_tips));

		cb_see_pwd = (CheckBox) contentView.findViewById(R.id.cb_see_pwd);
		et_input = (EditTextView) contentView.findViewById(R.id.et_input);

		// Checked shows the typed characters, unchecked masks them again; focus then goes back to
		// the field so typing can continue.
		cb_see_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					et_input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					et_input.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

				SoftInputUtils.requestFocus(mContext, et_input);
			}
		});

		mSimpleDialog = new SimpleDialogBuilder(mContext).setContentView(contentView)
				.setTitle(R.string.dialog_title_pwd_validate).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 验证密码，通过后修改账号
						if (StringUtils.isEmpty(et_input.getText())) {
							mToast.toastMsg(R.string.account_check_info_password_error_null);
						} else if (CryptoUtils.MD5Encode(et_input.getText().toString()).equals(mCurUser.getUserPwd())) {
							startActivity(new Intent(mContext, ModifyAccountActivity.class));
							// Dismissed only on a match; a wrong password leaves the dialog and
							// its text in place.
							dialog.dismiss();
						} else {
							mToast.toastMsg(R.string.pwd_validate_failed);
						}
					}
				}).create();
	}

	@Override
	public void handleData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_btn_change_account:
				mSimpleDialog.show();
				break;
			case R.id.iv_ab_left_btn:
				this.finish();
				break;
			// Any other clicked view id is ignored.
			default:
				break;
		}
	}
}
