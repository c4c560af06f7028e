// Stand-in for SlidingMenu's SlidingMenu: a FrameLayout holding the window content with the menu behind it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0;

	public interface OnClosedListener {
		void onClosed();
	}

	private View mMenu, mContent;
	private int mOffset;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	// cosmetic settings, ignored
	public void setSlidingEnabled(boolean enabled) {
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int res) {
	}

	public void setShadowDrawable(int res) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindOffsetRes(int res) {
		mOffset = getResources().getDimensionPixelSize(res);
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mContent = decor.getChildAt(0);
		decor.removeView(mContent);
		addView(mContent);
		decor.addView(this);
	}

	public void setMenu(View menu) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = menu;
		menu.setVisibility(GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = mOffset;
		addView(menu, 0, lp);
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenu != null && mMenu.getVisibility() == VISIBLE;
	}

	// the content slides right, leaving mOffset of it visible
	public void showMenu() {
		mMenu.setVisibility(VISIBLE);
		mContent.setTranslationX(getWidth() - mOffset);
	}

	public void showContent() {
		if (!isMenuShowing())
			return;
		mMenu.setVisibility(GONE);
		mContent.setTranslationX(0);
		if (mClosedListener != null)
			mClosedListener.onClosed();
	}
}
