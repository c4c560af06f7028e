// Stand-in for Testin's TestinAgent: no-ops.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {
	public static void init(Context context) {
	}

	public static void onStart(Context context) {
	}

	public static void onStop(Context context) {
	}

	public static void setUserInfo(String userInfo) {
	}
}
