// Stand-in for Android-PullToRefresh's PullToRefreshScrollView: children from XML go into its ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}

	// XML children follow the header and the ScrollView; several are wrapped in one vertical LinearLayout
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() < 3)
			return;
		ViewGroup target = getRefreshableView();
		if (getChildCount() > 3) {
			LinearLayout box = new LinearLayout(getContext());
			box.setOrientation(VERTICAL);
			target.addView(box);
			target = box;
		}
		while (getChildCount() > 2) {
			View v = getChildAt(2);
			removeViewAt(2);
			target.addView(v);
		}
	}
}
