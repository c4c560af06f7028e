package com.prilalio.snowleopard.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.server.StandInServer;
import com.prilalio.snowleopard.server.State;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.MainActivity;
import com.prilalio.snowleopard.utils.CryptoUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Base of the user-centre tests: fresh accounts, the home screen, opening screens and closing them after each test. */
abstract class UserScreens {

	State state;
	private final List<ActivityController<?>> mOpened = new ArrayList<>();

	@Before
	public void startServer() {
		state = TestUtil.startServer().state();
		TestUtil.freshVolley();
	}

	@After
	public void close() {
		for (int i = mOpened.size() - 1; i >= 0; i--) {
			try {
				mOpened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		TestUtil.freshVolley();
	}

	/** Adds an account that only this test uses: profile filled in, security questions set, no car, password 123456. */
	String newAccount(String tel, String name) {
		State.Account a = new State.Account();
		a.userId = state.accounts.values().stream().mapToInt(o -> o.userId).max().getAsInt() + 1;
		a.userMobile = tel;
		a.pwd = CryptoUtils.MD5Encode("123456");
		a.name = name;
		a.isData = 1;
		a.passwordtip = 1;
		a.userLoginType = "1";
		a.qrcode = "http://app-server.example/snow_v4/H5/qrcode.png";
		a.shareurl = "http://app-server.example/snow_v4/H5/share.aspx";
		state.accounts.put(tel, a);
		return tel;
	}

	/** Logs in (password 123456) and opens the home screen that the log-in leads to. */
	MainActivity main(String tel) {
		BaseActivity.mCarObjList.clear();
		BaseActivity.mCurCarObj = null;
		Intent intent = TestUtil.login(tel, "123456");
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return open(MainActivity.class, intent);
	}

	/** Starts a screen with the Intent its caller builds; it is closed after the test. */
	<T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls));
		mOpened.add(c);
		return c.setup().get();
	}

	/** Clicks the view, then opens the screen that the click starts, which must be cls. */
	<T extends Activity> T openFrom(Activity from, View view, Class<T> cls) {
		view.performClick();
		Intent next = TestUtil.next(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return open(cls, next);
	}

	/** Requests sent so far, leaving out the home banners' pictures, which arrive whenever their loader gets to them. */
	static long sent() {
		return StandInServer.get().log().stream().filter(l -> !l.contains("/H5/img/")).count();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View dialogView() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static <T extends View> T find(View v, Class<T> cls, String text) {
		if (cls.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls, text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	static EditText dialogEdit() {
		return find(dialogView(), EditText.class, null);
	}
}
