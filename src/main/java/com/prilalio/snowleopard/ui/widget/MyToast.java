package com.prilalio.snowleopard.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局唯一的Toast，新消息直接替换旧消息
 */
public class MyToast {

	private static MyToast sInstance;
	private final Context mAppContext;
	private final Toast mToast;

	private MyToast(Context context) {
		mAppContext = context.getApplicationContext();
		mToast = Toast.makeText(mAppContext, "", Toast.LENGTH_SHORT);
	}

	/**
	 * A new toast is made when the application changes (a new process or test run).
	 */
	public static MyToast getInstance(Context context) {
		if (sInstance == null || sInstance.mAppContext != context.getApplicationContext()) {
			sInstance = new MyToast(context);
		}
		return sInstance;
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		mToast.setGravity(gravity, xOffset, yOffset);
	}

	public void toastMsg(int resId) {
		toastMsg(mAppContext.getText(resId));
	}

	/** null shows an empty toast, as a framework Toast does (MainActivity toasts a reason not yet known). */
	public void toastMsg(CharSequence msg) {
		mToast.setText(msg == null ? "" : msg);
		mToast.show();
	}
}
