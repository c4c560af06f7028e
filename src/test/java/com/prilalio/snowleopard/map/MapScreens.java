package com.prilalio.snowleopard.map;

import static com.prilalio.snowleopard.TestUtil.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.server.StandInServer;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.CarConditionActivity;
import com.prilalio.snowleopard.ui.LocServiceActivity;
import com.prilalio.snowleopard.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the map tests: the map screen of a car, its menus, the stand-in's view of the car. */
class MapScreens {

	/** Where the phone is (WGS-84). */
	static final double PHONE_LAT = 22.5431, PHONE_LNG = 114.0579;

	private final List<ActivityController<? extends Activity>> mOpened = new ArrayList<>();

	/**
	 * Logs in, puts the phone at PHONE_LAT/LNG, opens the car condition screen from the home screen and taps
	 * its location button; returns the map once the car, its address and the privacy flags have arrived.
	 */
	LocServiceActivity openMap(String mobile) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(PHONE_LAT);
		here.setLongitude(PHONE_LNG);
		here.setAccuracy(30);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		BaseActivity.mCarObjList.clear();
		BaseActivity.mCurCarObj = null;
		MainActivity main = start(MainActivity.class, TestUtil.login(mobile, "123456"));
		assertTrue(TestUtil.idleUntil(() -> BaseActivity.mCurCarObj != null));
		main.findViewById(R.id.hbv_car_condition_query).performClick();
		CarConditionActivity condition = start(CarConditionActivity.class, shadowOf(main).getNextStartedActivity());
		condition.findViewById(R.id.iv_loc_service).performClick();
		Intent toMap = shadowOf(condition).getNextStartedActivity();
		int mark = log().size();
		LocServiceActivity map = start(LocServiceActivity.class, toMap);
		// Loaded: the car's address shown, the poll thread's first fetch done (it starts the countdown) and the
		// privacy flags asked for. The app's threads share Network's static client, so one of two requests
		// that meet there can fail; the map still loads.
		TextView seconds = map.findViewById(R.id.tv_shuaixintime);
		assertTrue("the map did not load", TestUtil.idleUntil(() -> {
			View address = map.findViewById(R.id.bmapView).findViewById(R.id.tv_car_location);
			return address != null && address.isShown() && seconds.length() > 0
					&& count(mark, "setInPrivate.aspx {action=get") >= 1;
		}));
		settle();
		return map;
	}

	/** Starts a screen with the Intent its caller built; it is destroyed by closeAll. */
	<T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls,
				intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
		mOpened.add(c);
		return c.get();
	}

	/** Destroys the screens opened, newest first (stops the map's poll thread) and drops their pending answers. */
	void closeAll() {
		for (int i = mOpened.size() - 1; i >= 0; i--) {
			mOpened.get(i).pause().stop().destroy();
		}
		mOpened.clear();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		TestUtil.freshVolley();
	}

	/** Taps a map menu button (iv_func_menu or iv_cmd_menu) and opens the menu screen it starts. */
	<T extends Activity> T menu(Activity map, int button, Class<T> cls) {
		map.findViewById(button).performClick();
		return start(cls, shadowOf(map).getNextStartedActivity());
	}

	/** Taps the menu item with this text; the menu closes and broadcasts its order 200 ms later. */
	static void pick(Activity menu, String text) {
		find(menu.getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertAt(LatLng expected, LatLng actual) {
		assertEquals(expected.latitude, actual.latitude, 1e-9);
		assertEquals(expected.longitude, actual.longitude, 1e-9);
	}

	static JSONObject device(String imei) {
		return StandInServer.get().state().devices.get(imei);
	}

	static List<String> log() {
		return StandInServer.get().log();
	}

	/** Log lines since mark that contain this text. */
	static int count(int mark, String text) {
		List<String> log = log();
		int n = 0;
		synchronized (log) {
			for (String line : log.subList(mark, log.size())) {
				if (line.contains(text)) {
					n++;
				}
			}
		}
		return n;
	}

	/** Idles the main looper for 300 ms of real time, so that worker threads' answers are handled. */
	static void settle() {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
