/*
 * Guide screen that lets the user either start adding a car through the QR code scanner or skip
 * straight to the main screen. Two flags, read from the launching intent or from restored state in
 * initData, drive the rest: isFromCarList hides the no-car text and button wrapper in initViews,
 * and isFromSetUserInfo makes exit() relaunch MainActivity as a fresh task. initViews depends on
 * isFromCarList already being set by initData.
 */
package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilalio.snowleopard.R;

/**
 * 添加车辆向导页
 */
public class AddCarGuideActivity extends BaseActivity {

	/**
	 * When true, initViews hides the no-car message and the button wrapper.
	 */
	private boolean isFromCarList;
	/**
	 * When true, leaving through exit() starts MainActivity in a cleared task instead of just
	 * closing.
	 */
	private boolean isFromSetUserInfo = false;

	@Override
	public void setContentView() {

		setContentView(R.layout.activity_add_car_guide);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Saved state wins over the intent so both flags survive the activity being recreated.
		if (savedInstanceState != null) {
			isFromCarList = savedInstanceState.getBoolean("isFromCarList", false);
			isFromSetUserInfo = savedInstanceState.getBoolean("isFromSetUserInfo", false);
		} else {
			isFromSetUserInfo = getIntent().getBooleanExtra("isFromSetUserInfo", false);
			isFromCarList = getIntent().getBooleanExtra("isFromCarList", false);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys must match the ones read back in initData.
		outState.putBoolean("isFromCarList", isFromCarList);
		outState.putBoolean("isFromSetUserInfo", isFromSetUserInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {

		super.setupActionBar(getText(R.string.title_add_car).toString(), 1, R.drawable.ic_actionbar_back,
		        -1, R.drawable.ic_home_actionbar_bg, -1);

		if (isFromCarList) {
			findViewById(R.id.tv_no_car).setVisibility(View.GONE);
			findViewById(R.id.cv_btn_wrapper).setVisibility(View.GONE);
		}
	}

	@Override
	public void handleData() {
	}

	/**
	 * Finishes first, then optionally starts MainActivity with NEW_TASK and CLEAR_TASK, which
	 * removes every other activity in the task, passing the user's mobile number as telNum.
	 */
	private void exit() {
		finish();
		if (isFromSetUserInfo) {
			Intent intent = new Intent();
			intent.setClass(mContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("telNum", mCurUser.getUserMobile());
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// exit() already calls finish(); super.onBackPressed() then runs the default back handling
		// as well.
		exit();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.tv_btn_add_car :
			// This page stays on the back stack, so returning from the scanner lands here again.
			intent.setClass(mContext, QRCodeScanActivity.class);
			intent.putExtra("isFromAddCar", true);
			startActivity(intent);
			break;
		case R.id.tv_btn_just_look_arround :
			// Clears the task so MainActivity becomes the only screen, then finishes this page.
			intent.setClass(mContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("telNum", mCurUser.getUserMobile());
			startActivity(intent);
			finish();
			break;
		case R.id.iv_ab_left_btn :
			exit();
			break;
		default :
			break;
		}
	}

}
