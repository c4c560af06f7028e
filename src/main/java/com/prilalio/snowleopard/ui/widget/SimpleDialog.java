package com.prilalio.snowleopard.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 应用通用对话框：标题、内容区和取消/确定按钮。内容区可在创建后替换。
 * 按钮点击不会自动关闭对话框，由监听器自行dismiss。
 * 确定、取消按钮的tag为BUTTON_POSITIVE、BUTTON_NEGATIVE。
 */
public class SimpleDialog extends Dialog {

	private final TextView mTitle;
	private final FrameLayout mBody;
	private final LinearLayout mBtnGroup;

	public SimpleDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setMinimumWidth(pad * 18);
		mTitle = new TextView(context);
		mTitle.setTextSize(18);
		mTitle.setPadding(pad, pad, pad, 0);
		mTitle.setVisibility(View.GONE);
		root.addView(mTitle);
		mBody = new FrameLayout(context);
		root.addView(mBody);
		mBtnGroup = new LinearLayout(context);
		mBtnGroup.setGravity(Gravity.END);
		root.addView(mBtnGroup);
		super.setContentView(root);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getText(titleId));
	}

	/**
	 * 替换内容区，标题和按钮保持不变
	 */
	@Override
	public void setContentView(View view) {
		mBody.removeAllViews();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mBody.addView(view);
	}

	public SimpleDialog setBtnGroupVisibility(int visibility) {
		mBtnGroup.setVisibility(visibility);
		return this;
	}

	void addButton(final int which, CharSequence text, final DialogInterface.OnClickListener listener) {
		Button btn = new Button(getContext());
		btn.setTag(which);
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(SimpleDialog.this, which);
				}
			}
		});
		mBtnGroup.addView(btn);
	}
}
