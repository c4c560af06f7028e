package com.prilalio.snowleopard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.prilalio.snowleopard.server.StandInServer;

import java.util.function.BooleanSupplier;

/** Helpers shared by the tests. */
public class TestUtil {

	/** Starts the stand-in backend (once per JVM). */
	public static StandInServer startServer() {
		return StandInServer.start();
	}

	/** Logs in through LoginActivity as a user would; returns the Intent of the screen it opens next. */
	public static Intent login(String mobile, String password) {
		startServer();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.actv_tel_num)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.tv_btn_login).performClick();
		if (!idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null)) {
			throw new AssertionError("log-in did not lead on");
		}
		return shadowOf(login).getNextStartedActivity();
	}

	/** Logs in the seeded account 13800138000, which has one car. */
	public static Intent login() {
		return login("13800138000", "123456");
	}

	/** Starts a screen with the Intent its caller builds. */
	public static <T extends BaseActivity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** Idles the main looper until the condition holds, for up to 10 s; false on time-out. */
	public static boolean idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
