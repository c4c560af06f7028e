package com.prilalio.snowleopard.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈加一行提示文字
 */
public class MGProgressDialog extends Dialog {

	private final TextView mMessage;

	public MGProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.addView(new ProgressBar(context));
		mMessage = new TextView(context);
		mMessage.setPadding(pad, 0, 0, 0);
		root.addView(mMessage);
		setContentView(root);
		setCanceledOnTouchOutside(false);
	}

	public MGProgressDialog setMessage(int resId) {
		mMessage.setText(resId);
		return this;
	}

	public MGProgressDialog setMessage(String msg) {
		mMessage.setText(msg);
		return this;
	}
}
