package com.prilalio.snowleopard.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilalio.snowleopard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示在Activity内容区顶部的消息条，到时自动移除；时长为-1时一直显示直到cancel
 */
public class AppMsg {

	public static final int LENGTH_SHORT = 3000;
	public static final int LENGTH_LONG = 5000;
	public static final int LENGTH_STICKY = -1;

	public static final Style STYLE_ALERT = new Style(LENGTH_LONG, R.color.alert);
	public static final Style STYLE_CONFIRM = new Style(LENGTH_SHORT, R.color.confirm);
	public static final Style STYLE_INFO = new Style(LENGTH_SHORT, R.color.info);

	private static final List<AppMsg> sShowing = new ArrayList<AppMsg>();

	private final Activity mActivity;
	private final View mView;
	private final int mDuration;
	private int mInAnimation, mOutAnimation;

	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			cancel();
		}
	};

	private AppMsg(Activity activity, CharSequence text, Style style, int layoutId) {
		mActivity = activity;
		mDuration = style.duration;
		mView = activity.getLayoutInflater().inflate(layoutId, null);
		mView.setBackgroundResource(style.colorResId);
		((TextView) ((ViewGroup) mView).getChildAt(0)).setText(text);
	}

	public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
		return makeText(activity, text, style, R.layout.layout_app_toast_msg_sticky);
	}

	public static AppMsg makeText(Activity activity, int resId, Style style) {
		return makeText(activity, activity.getText(resId), style);
	}

	/**
	 * @param layoutId 自定义布局，其第一个子View须为TextView
	 */
	public static AppMsg makeText(Activity activity, CharSequence text, Style style, int layoutId) {
		return new AppMsg(activity, text, style, layoutId);
	}

	/**
	 * Messages are not queued, so the priority has no effect: callers cancel the others first.
	 */
	public void setPriority(int priority) {
	}

	public void setAnimation(int inAnimation, int outAnimation) {
		mInAnimation = inAnimation;
		mOutAnimation = outAnimation;
	}

	public View getView() {
		return mView;
	}

	public boolean isShowing() {
		return mView.getParent() != null;
	}

	public void show() {
		ViewGroup content = (ViewGroup) mActivity.findViewById(Window.ID_ANDROID_CONTENT);
		content.addView(mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		if (mInAnimation != 0) {
			mView.startAnimation(AnimationUtils.loadAnimation(mActivity, mInAnimation));
		}
		sShowing.add(this);
		if (mDuration > 0) {
			mView.postDelayed(mHideRunnable, mDuration);
		}
	}

	public void cancel() {
		mView.removeCallbacks(mHideRunnable);
		sShowing.remove(this);
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			// A view removed while animating is drawn out to the end of its animation.
			if (mOutAnimation != 0) {
				mView.startAnimation(AnimationUtils.loadAnimation(mActivity, mOutAnimation));
			}
			parent.removeView(mView);
		}
	}

	public static void cancelAll() {
		for (AppMsg msg : new ArrayList<AppMsg>(sShowing)) {
			msg.cancel();
		}
	}

	/**
	 * 显示时长(毫秒，-1为常驻)和背景色资源
	 */
	public static class Style {

		private final int duration;
		private final int colorResId;

		public Style(int duration, int colorResId) {
			this.duration = duration;
			this.colorResId = colorResId;
		}
	}
}
