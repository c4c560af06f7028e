package com.prilalio.snowleopard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.prilalio.snowleopard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页 (启动页的版本首次打开, 或关于页面的"使用指南")
 */
public class GuideActivity extends BaseActivity {

	private static final int[] PAGES = { R.layout.guide_view_01, R.layout.guide_view_02, R.layout.guide_view_03,
			R.layout.guide_view_04, R.layout.guide_view_05 };

	private final List<View> mViews = new ArrayList<View>();
	private boolean isFromAbout;
	private boolean isAutoLoginSuccess;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		isFromAbout = getIntent().getBooleanExtra("isFromAbout", false);
		isAutoLoginSuccess = getIntent().getBooleanExtra("isAutoLoginSuccess", false);
	}

	@Override
	public void initViews() {
		for (int page : PAGES) {
			mViews.add(mInflater.inflate(page, null));
		}
		mViews.get(PAGES.length - 1).findViewById(R.id.tv_start_experience).setOnClickListener(this);

		((ViewPager) findViewById(R.id.guide_vPager)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mViews.get(position));
				return mViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void handleData() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.tv_start_experience) {
			return;
		}
		if (isFromAbout) {
			finish();
			return;
		}
		Intent intent = new Intent();
		if (!isAutoLoginSuccess) {
			intent.setClass(mContext, LoginActivity.class);
		} else if (mCurUser.getIsData() == 0) {
			// 自动登录已成功, 与启动页相同的去向
			intent.setClass(mContext, SetUserInfoActivity.class);
			intent.putExtra("uid", mCurUser.getUserId());
			mToast.toastMsg(R.string.alert_fill_user_info);
		} else {
			intent.setClass(mContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("telNum", mCurUser.getUserMobile());
		}
		startActivity(intent);
		finish();
	}
}
