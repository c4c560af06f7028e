package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilalio.snowleopard.R;

/**
 * 工程模式入口: 扫描设备二维码后进入设备测试
 */
public class EngineerModeOpenActivity extends BaseActivity {

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_engineer_mode_open);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.title_engineer_mode).toString(), 1, R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);
	}

	@Override
	public void handleData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open_engineering_mode:
			Intent intent = new Intent(mContext, QRCodeScanActivity.class);
			intent.putExtra("isFromAddCar", true);
			intent.putExtra("isFromEngineerMode", true);
			startActivity(intent);
			break;
		case R.id.iv_ab_left_btn:
			finish();
			break;
		}
	}
}
