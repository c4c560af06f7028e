package com.prilalio.snowleopard;

import android.app.Application;
import android.content.Context;

/**
 * 应用: 全局 Context 和数据库
 */
public class MGApp extends Application {

	public static MGApp pThis;

	private static DatabaseHelper mHelper;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// 接收者可能在onCreate之前创建 (JPushRecevier的构造函数即用pThis)
		pThis = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHelper = new DatabaseHelper(this);
	}

	public static DatabaseHelper getHelper() {
		return mHelper;
	}
}
