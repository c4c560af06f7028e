package com.prilalio.snowleopard.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.qrcode.camera.CameraManager;
import com.prilalio.snowleopard.server.State;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.CarInfoActivity;
import com.prilalio.snowleopard.ui.MyCarListActivity;
import com.prilalio.snowleopard.ui.QRCodeScanActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Base of the car tests: puts the stand-in's devices and bindings back and closes the screens after each test. */
abstract class CarScreens {

	State state;
	private final Map<String, String> mDevices = new HashMap<>();
	private final Map<State.Account, List<Integer>> mCars = new HashMap<>();
	private final List<ActivityController<?>> mOpened = new ArrayList<>();

	@Before
	public void save() {
		state = TestUtil.startServer().state();
		// the scanner's beep: the device's media player knows the sound file (the ringer is on by default)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		state.devices.forEach((imei, d) -> mDevices.put(imei, d.toJSONString()));
		state.accounts.values().forEach(a -> mCars.put(a, new ArrayList<>(a.cars)));
	}

	@After
	public void restore() {
		for (int i = mOpened.size() - 1; i >= 0; i--) {
			try {
				mOpened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		TestUtil.freshVolley();
		state.devices.keySet().retainAll(mDevices.keySet());
		mDevices.forEach((imei, json) -> {
			JSONObject d = state.devices.get(imei);
			d.clear();
			d.putAll(JSON.parseObject(json));
		});
		mCars.forEach((a, cars) -> {
			a.cars.clear();
			a.cars.addAll(cars);
		});
		BaseActivity.mCurCarObj = null;
		BaseActivity.mCarObjList.clear();
	}

	/** Starts a screen with the Intent its caller built; it is destroyed after the test. */
	<T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls,
				intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
		mOpened.add(c);
		return c;
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		return open(cls, intent).get();
	}

	/** Opens the screen that `from` has started, which must be a cls. */
	<T extends Activity> T follow(Activity from, Class<T> cls) {
		return start(cls, next(from, cls));
	}

	/** Waits for `from` to start a screen and returns its Intent, which must be for cls. */
	static Intent next(Activity from, Class<?> cls) {
		idle(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Starts the scanner with this Intent and shows its camera a QR code of text; returns once it has decoded it. */
	QRCodeScanActivity scan(Intent intent, String text) {
		QRCodeScanActivity scanner = start(QRCodeScanActivity.class, intent);
		scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
		Camera camera = CameraManager.get().getCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		byte[] frame = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		java.util.Arrays.fill(frame, 0, w * h, (byte) 255);
		try {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h / 2, h / 2);
			for (int y = 0; y < qr.getHeight(); y++) {
				for (int x = 0; x < qr.getWidth(); x++) {
					if (qr.get(x, y)) {
						frame[(y + (h - qr.getHeight()) / 2) * w + x + (w - qr.getWidth()) / 2] = 0;
					}
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Vibrator vibrator = (Vibrator) scanner.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.cancel();
		shadowOf(camera).invokePreviewCallback(frame);
		idle(() -> shadowOf(vibrator).isVibrating());
		return scanner;
	}

	/** Logs in, opens my cars from the menu and taps the first one. */
	CarInfoActivity firstCar(String mobile) {
		TestUtil.login(mobile, "123456");
		MyCarListActivity list = start(MyCarListActivity.class, new Intent());
		ListView lv = (ListView) list.findViewById(R.id.swipemenu_listView);
		idle(() -> lv.getAdapter().getCount() > 0);
		lv.performItemClick(null, 0, 0);
		return follow(list, CarInfoActivity.class);
	}

	static void idle(BooleanSupplier condition) {
		assertTrue(TestUtil.idleUntil(condition));
	}

	static void awaitToast(int resId) {
		awaitToast(str(resId));
	}

	static void awaitToast(String text) {
		idle(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for a dialog showing this text and returns it. */
	static Dialog awaitDialog(String text) {
		idle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a SimpleDialog's button (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE). */
	static void tap(Dialog dialog, int which) {
		dialog.getWindow().getDecorView().findViewWithTag(which).performClick();
	}

	static String str(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row view the list shows at position. */
	static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The first view under v that shows this text, or null. */
	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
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

	/** The first view of this class under v. */
	static <T extends View> T first(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T f = first(((ViewGroup) v).getChildAt(i), cls);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Taps the row of a list that shows this text, once the list shows it. */
	static void pick(ListView lv, String text) {
		idle(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				if (find(row(lv, i), text) != null) {
					return true;
				}
			}
			return false;
		});
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (find(row(lv, i), text) != null) {
				lv.performItemClick(row(lv, i), i, i);
				return;
			}
		}
	}

	static JSONObject device(String imei) {
		JSONObject d = TestUtil.startServer().state().devices.get(imei);
		assertNotNull(d);
		return d;
	}

	static State.Account account(String mobile) {
		return TestUtil.startServer().state().accounts.get(mobile);
	}
}
