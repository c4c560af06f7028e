package com.prilalio.snowleopard.track;

import static com.prilalio.snowleopard.TestUtil.find;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.bean.CarObject;
import com.prilalio.snowleopard.server.StandInServer;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.LeftDialogActivity;
import com.prilalio.snowleopard.ui.LocServiceActivity;
import com.prilalio.snowleopard.ui.RightDialogActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the track, fence and around-search tests: car 501's map screen, its menus, dialogs, views. */
class TrackScreens {

	private final List<ActivityController<? extends Activity>> mOpened = new ArrayList<>();
	LocServiceActivity map;

	/** Opens car 501's map as its owner 13800138000. */
	TrackScreens openMap() {
		return openMap("13800138000", "860000000000001", 501);
	}

	/**
	 * Logs in with the car current (as the main screen makes it), puts the phone in the city and opens the
	 * car's map with the Intent CarConditionActivity builds; returns once the car is loaded.
	 */
	TrackScreens openMap(String mobile, String imei, int objectId) {
		TestUtil.login(mobile, "123456");
		CarObject car = JSON.parseObject(StandInServer.get().state().devices.get(imei).toJSONString(), CarObject.class);
		car.setId(objectId);
		BaseActivity.mCurCarObj = car;
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5431);
		here.setLongitude(114.0579);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		map = start(LocServiceActivity.class, new Intent().putExtra("objectId", String.valueOf(objectId)));
		assertTrue("the car did not load", TestUtil.idleUntil(() -> LocServiceActivity.mObject != null
				&& !LocServiceActivity.mObject.mGPSTime.isEmpty()));
		return this;
	}

	/** Opens the left (func = true) or right menu of the map, taps the item with this text, returns the Intent the map builds. */
	Intent order(boolean func, String item) {
		map.findViewById(func ? R.id.iv_func_menu : R.id.iv_cmd_menu).performClick();
		Class<? extends Activity> cls = func ? LeftDialogActivity.class : RightDialogActivity.class;
		Activity menu = start(cls, shadowOf(map).getNextStartedActivity());
		find(menu.getWindow().getDecorView(), item).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		Intent next = shadowOf(map).getNextStartedActivity();
		assertNotNull(item + " opened nothing", next);
		return next;
	}

	/** Starts a screen with the Intent its caller built; closeAll destroys it. */
	<T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls))
				.setup();
		mOpened.add(c);
		return c.get();
	}

	void closeAll() {
		for (int i = mOpened.size() - 1; i >= 0; i--) {
			mOpened.get(i).pause().stop().destroy();
		}
		mOpened.clear();
	}

	/** The dialog shown last. */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the button (DialogInterface.BUTTON_*) of a SimpleDialog. */
	static void click(Dialog d, int which) {
		d.getWindow().getDecorView().findViewWithTag(which).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Idles the main looper for ms of real time, so that worker threads' answers are handled. */
	static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> log() {
		return StandInServer.get().log();
	}

	/** Requests logged since mark that contain this text. */
	static int count(int mark, String text) {
		List<String> log = log();
		synchronized (log) {
			return (int) log.subList(mark, log.size()).stream().filter(l -> l.contains(text)).count();
		}
	}

	/** The last request logged that contains this text, "" if none. */
	static String last(String text) {
		List<String> log = log();
		synchronized (log) {
			for (int i = log.size() - 1; i >= 0; i--) {
				if (log.get(i).contains(text)) {
					return log.get(i);
				}
			}
		}
		return "";
	}
}
