package com.prilalio.snowleopard.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.utils.FragmentUtils;

public class MessageActivity extends BaseActivity {
	private FragmentManager mFragmentManager;

	private Bundle mArgs;

	private MessageBoxFragment mMessageBoxFragment;
	private MessageSwitchFragment mMessageSwitchFragment;

	@Override
	public void setContentView() {
		setContentView(R.layout.layout_fragment_container);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mFragmentManager = getFragmentManager();

		mArgs = new Bundle();
		mArgs.putSerializable("curUser", mCurUser);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		if (mFragmentManager.findFragmentById(R.id.fragment_container) != null) {
			return;
		}
		if (mMessageBoxFragment == null) {
			mMessageBoxFragment = new MessageBoxFragment();
		}
		mMessageBoxFragment.setArguments(mArgs);
		FragmentUtils.add(mFragmentManager, R.id.fragment_container,
				mMessageBoxFragment);

	}

	@Override
	public void handleData() {

	}

	private void exit() {
		if (mMessageSwitchFragment != null && mMessageSwitchFragment.isAdded()) {
			mFragmentManager.popBackStack();
		} else
			finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			exit();
			break;
		case R.id.iv_ab_right_btn:
			if (mMessageSwitchFragment == null) {
				mMessageSwitchFragment = new MessageSwitchFragment();
			}
			mMessageSwitchFragment.setArguments(mArgs);

			FragmentUtils.replace(mFragmentManager, R.id.fragment_container,
					mMessageSwitchFragment);
			break;

		default:
			break;
		}
	}
}
