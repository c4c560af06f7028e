package com.prilalio.snowleopard.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * {@link SimpleDialog}的构建器
 */
public class SimpleDialogBuilder {

	private final Context mContext;
	private CharSequence mTitle;
	private View mContentView;
	private CharSequence mPositiveText, mNegativeText;
	private DialogInterface.OnClickListener mPositiveListener, mNegativeListener;
	private boolean mCancelable = true;

	public SimpleDialogBuilder(Context context) {
		mContext = context;
	}

	public SimpleDialogBuilder setTitle(int titleId) {
		mTitle = mContext.getText(titleId);
		return this;
	}

	public SimpleDialogBuilder setMessage(int messageId) {
		return setMessage(mContext.getText(messageId));
	}

	public SimpleDialogBuilder setMessage(CharSequence message) {
		int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
		TextView tv = new TextView(mContext);
		tv.setPadding(pad, pad, pad, pad);
		tv.setText(message);
		return setContentView(tv);
	}

	public SimpleDialogBuilder setContentView(View view) {
		mContentView = view;
		return this;
	}

	public SimpleDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		return setPositiveButton(mContext.getText(textId), listener);
	}

	public SimpleDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		mPositiveText = text;
		mPositiveListener = listener;
		return this;
	}

	public SimpleDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		return setNegativeButton(mContext.getText(textId), listener);
	}

	public SimpleDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		mNegativeText = text;
		mNegativeListener = listener;
		return this;
	}

	public SimpleDialogBuilder setCancelable(boolean cancelable) {
		mCancelable = cancelable;
		return this;
	}

	public SimpleDialog create() {
		SimpleDialog dialog = new SimpleDialog(mContext);
		if (mTitle != null) {
			dialog.setTitle(mTitle);
		}
		if (mContentView != null) {
			dialog.setContentView(mContentView);
		}
		if (mNegativeText != null) {
			dialog.addButton(DialogInterface.BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
		}
		if (mPositiveText != null) {
			dialog.addButton(DialogInterface.BUTTON_POSITIVE, mPositiveText, mPositiveListener);
		}
		dialog.setCancelable(mCancelable);
		return dialog;
	}
}
