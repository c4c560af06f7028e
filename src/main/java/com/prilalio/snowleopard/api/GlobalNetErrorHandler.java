package com.prilalio.snowleopard.api;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.bean.User;
import com.prilalio.snowleopard.ui.widget.MGProgressDialog;
import com.prilalio.snowleopard.ui.widget.MyToast;

/**
 * 通用网络错误处理: 关闭给定的进度框(可为null), 提示网络不通或加载失败
 */
public class GlobalNetErrorHandler implements Response.ErrorListener {
	private final Context mContext;
	private final MGProgressDialog mDialog;

	private GlobalNetErrorHandler(Context context, MGProgressDialog dialog) {
		mContext = context;
		mDialog = dialog;
	}

	/** 每次调用对应各自的进度框 */
	public static GlobalNetErrorHandler getInstance(Context context, User user, MGProgressDialog dialog) {
		return new GlobalNetErrorHandler(context, dialog);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		boolean noNet = error instanceof NetworkError || error instanceof TimeoutError;
		MyToast.getInstance(mContext).toastMsg(noNet ? R.string.bad_network : R.string.load_data_failed);
	}
}
