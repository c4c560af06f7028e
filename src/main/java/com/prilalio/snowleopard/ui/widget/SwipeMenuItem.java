package com.prilalio.snowleopard.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 菜单项：背景、宽度(px)、标题及其字号(sp)和颜色
 */
public class SwipeMenuItem {

	private final Context mContext;
	private Drawable mBackground;
	private int mWidth;
	private String mTitle;
	private int mTitleSize = 16;
	private int mTitleColor = Color.BLACK;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleSize(int titleSize) {
		mTitleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		mTitleColor = titleColor;
	}

	/**
	 * 生成菜单项的视图
	 */
	TextView createView() {
		TextView tv = new TextView(mContext);
		tv.setText(mTitle);
		tv.setTextSize(mTitleSize);
		tv.setTextColor(mTitleColor);
		tv.setBackground(mBackground);
		tv.setGravity(Gravity.CENTER);
		tv.setMinWidth(mWidth);
		tv.setMinHeight(mWidth / 2);
		return tv;
	}
}
