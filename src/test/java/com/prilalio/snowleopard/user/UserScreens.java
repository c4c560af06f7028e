package com.prilalio.snowleopard.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.api.MyVolley;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Base of the user-centre tests: fresh accounts, the home screen, opening screens and closing them after each test. */
abstract class UserScreens {

	State state;
	private final List<ActivityController<?>> mOpened = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		state = TestUtil.startServer().state();
		// a fresh image loader, as a new process has: Robolectric drops the main looper's tasks between tests, and
		// the shared one stops delivering once a test ended while its 100 ms batch of answers was pending
		Field loader = MyVolley.class.getDeclaredField("mImageLoader");
		loader.setAccessible(true);
		loader.set(null, null);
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

	static int sent() {
		return StandInServer.get().log().size();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Width of the bitmap an ImageView shows (-1 when it shows no bitmap). */
	static int imageWidth(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** Waits until the ImageView shows a bitmap of that width; the clock moves on for Volley's image batching (100 ms). */
	static boolean showsImage(View v, int width) {
		return TestUtil.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return imageWidth(v) == width;
		});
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
