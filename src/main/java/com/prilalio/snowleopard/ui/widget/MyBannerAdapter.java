package com.prilalio.snowleopard.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.prilalio.snowleopard.bean.Banner;
import com.prilalio.snowleopard.ui.WebActivity;

import java.util.ArrayList;

/**
 * 首页广告条Adapter。每页是调用者给出的视图，其tag为{@link Banner}，点击打开广告链接。
 */
public class MyBannerAdapter extends PagerAdapter {

	private final Context mContext;
	private final ArrayList<View> mViews;

	public MyBannerAdapter(Context context, ArrayList<View> views) {
		mContext = context;
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 列表整体重建后所有页都需重新加载
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("url", ((Banner) v.getTag()).getHtmlurl());
				intent.putExtra("fromFlag", 0);
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
