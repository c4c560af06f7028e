/*
 * Hosts message screens in one fragment container: the message box is added first, the right
 * action bar button swaps in the message switch fragment, and the left button backs out of it or
 * closes the activity. initViews returns early when the container already holds a fragment, so a
 * restored fragment is not added a second time. exit pops the back stack while the switch fragment
 * is added and finishes otherwise.
 */
package com.prilalio.snowleopard.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.utils.FragmentUtils;

public class MyMessageActivity extends BaseActivity
{

	private FragmentManager		mFragmentManager;
	private MessageBoxFragment	mMessageBoxFragment;
	private MessageSwitchFragment mMessageSwitchFragment;

	@Override
	public void setContentView()
	{
		setContentView(R.layout.layout_fragment_container);
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{
		mFragmentManager = getFragmentManager();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

	}

	@Override
	public void initViews()
	{

		if (mFragmentManager.findFragmentById(R.id.fragment_container) != null)
		{
			return;
		}

		if (mMessageBoxFragment == null)
		{
			mMessageBoxFragment = new MessageBoxFragment();
		}

		FragmentUtils.add(mFragmentManager, R.id.fragment_container, mMessageBoxFragment);

	}

	@Override
	public void handleData()
	{

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_ab_left_btn:
				exit();
				break;

			case R.id.iv_ab_right_btn:

				// Created on first tap and reused on later ones.
				if (mMessageSwitchFragment == null)
				{
					mMessageSwitchFragment = new MessageSwitchFragment();
				}

				FragmentUtils.replace(mFragmentManager, R.id.fragment_container, mMessageSwitchFragment);

				break;

			default:
				break;
		}
	}

	private void exit()
	{
		// 判断当前Fragment
		if (mMessageSwitchFragment != null && mMessageSwitchFragment.isAdded())
		{
			// Pops back toward the message box instead of closing the activity.
			mFragmentManager.popBackStack();
		} else
		{
			finish();
		}
	}

}
