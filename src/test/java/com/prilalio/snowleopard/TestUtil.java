package com.prilalio.snowleopard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import com.android.volley.RequestQueue;
import com.prilalio.snowleopard.api.MyVolley;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.LoginActivity;
import com.prilalio.snowleopard.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.prilalio.snowleopard.server.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

	/** The view under v showing exactly this text, or null. */
	public static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	public static BaiduMap baiduMap(Activity a, int mapId) {
		return ((MapView) a.findViewById(mapId)).getMap();
	}

	/** The map's overlays of this type, in the order added. */
	public static <T extends Overlay> List<T> overlays(BaiduMap map, Class<T> cls) {
		List<T> list = new ArrayList<>();
		for (Overlay o : map.getOverlays()) {
			if (cls.isInstance(o)) {
				list.add(cls.cast(o));
			}
		}
		return list;
	}

	/** A WGS-84 point on the Baidu map. */
	public static LatLng bd(double lat, double lng) {
		return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
	}

	/** Launches the app as the launcher does, lets the splash run; the Intent of the screen it leads to. */
	public static Intent launch() {
		Context app = RuntimeEnvironment.getApplication();
		Activity splash = Robolectric.buildActivity(SplashActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(splash);
	}

	/** Waits until the screen has started another; that one's Intent. */
	public static Intent next(Activity a) {
		if (!idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null)) {
			throw new AssertionError("nothing was started");
		}
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clicks a SimpleDialog's button (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE) in the latest dialog. */
	public static void clickDialog(int which) {
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(which).performClick();
	}

	/** Clicks a row of the latest popup and lets its closing animation end. */
	public static void popupClick(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Width of the bitmap an ImageView shows (-1 when it shows no bitmap). */
	public static int imageWidth(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** Waits until the ImageView shows a bitmap of that width; the clock moves on for Volley's image batching (100 ms). */
	public static boolean showsImage(View v, int width) {
		return idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return imageWidth(v) == width;
		});
	}

	/**
	 * A fresh request queue and image loader, as a new process has: Robolectric drops the main looper's tasks between
	 * tests, and a request whose answer was still to be delivered then keeps later ones for the same address waiting.
	 * Called after each test that opens the home screen: a late answer (its push subscription reads the package's
	 * version) would otherwise run while Robolectric sets up the next test, before the package is installed.
	 */
	public static void freshVolley() {
		try {
			// a cancelled request's late answer is dropped, so none reaches the next test's screens
			MyVolley.getRequestQueue().cancelAll((RequestQueue.RequestFilter) r -> true);
			MyVolley.getRequestQueue().stop();
			for (String name : new String[] { "mRequestQueue", "mImageLoader" }) {
				Field f = MyVolley.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper until the condition holds, for up to 20 s (a slow machine); false on time-out. */
	public static boolean idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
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
