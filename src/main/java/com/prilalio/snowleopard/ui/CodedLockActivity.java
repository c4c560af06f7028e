package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.utils.LockPatternPref;
import com.prilalio.snowleopard.utils.StringUtils;

/**
 * 安全锁已开启时的管理入口: 修改密码 / 关闭安全锁
 */
public class CodedLockActivity extends BaseActivity {

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_coded_lock);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_coded_lock).toString(), 1, R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);
	}

	@Override
	public void handleData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 安全锁已关闭(或忘记密码被清除)则返回设置
		if (StringUtils.isEmpty(LockPatternPref.getInstance().getLockPattern(mCurUser.getUserId()))) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_coded_lock_reset:
			startManager(CodedLockManagerkActivity.CODEDLOCK_MANAGER_TYPE_RESET);
			break;
		case R.id.tv_coded_lock_close:
			startManager(CodedLockManagerkActivity.CODEDLOCK_MANAGER_TYPE_CLOSE);
			break;
		case R.id.iv_ab_left_btn:
			finish();
			break;
		}
	}

	private void startManager(int type) {
		startActivity(new Intent(mContext, CodedLockManagerkActivity.class).putExtra(CodedLockManagerkActivity.SET_CODEDLOCK_TYPE, type));
	}
}
