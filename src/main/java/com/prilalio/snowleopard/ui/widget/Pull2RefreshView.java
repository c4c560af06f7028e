package com.prilalio.snowleopard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：布局中的子视图在下，顶部隐藏一个提示头。
 * 内容在顶端时下拉超过提示头高度并松手即刷新，onRefresh在后台线程执行，完成后调用finishRefreshing。
 */
public class Pull2RefreshView extends LinearLayout {

	private static final int STATUS_PULL = 0, STATUS_RELEASE = 1, STATUS_REFRESHING = 2;

	private final TextView mHeader;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private PullToRefreshListener mListener;
	private int mStatus = STATUS_PULL;
	private float mDownY;

	public Pull2RefreshView(Context context) {
		this(context, null);
	}

	public Pull2RefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeader, 0, lp);
	}

	public interface PullToRefreshListener {
		void onRefresh();
	}

	/**
	 * @param id 区分不同界面的刷新，暂未使用
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	/**
	 * 刷新完成，收起提示头；可在任意线程调用
	 */
	public void finishRefreshing() {
		post(new Runnable() {
			@Override
			public void run() {
				mStatus = STATUS_PULL;
				setHeaderTop(-mHeaderHeight);
			}
		});
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = top;
		mHeader.setLayoutParams(lp);
	}

	private boolean isContentAtTop() {
		View content = getChildAt(1);
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			return list.getChildCount() == 0 || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return content == null || content.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return mStatus != STATUS_REFRESHING && ev.getRawY() - mDownY > mTouchSlop && isContentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (ev.getRawY() - mDownY) / 2;
			mStatus = distance > mHeaderHeight ? STATUS_RELEASE : STATUS_PULL;
			mHeader.setText(mStatus == STATUS_RELEASE ? "释放立即刷新" : "下拉可以刷新");
			setHeaderTop(Math.max(distance, 0) - mHeaderHeight);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mStatus == STATUS_RELEASE && mListener != null) {
				mStatus = STATUS_REFRESHING;
				mHeader.setText("正在刷新…");
				setHeaderTop(0);
				new Thread(new Runnable() {
					@Override
					public void run() {
						mListener.onRefresh();
					}
				}).start();
			} else {
				mStatus = STATUS_PULL;
				setHeaderTop(-mHeaderHeight);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
