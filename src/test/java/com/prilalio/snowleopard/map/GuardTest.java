package com.prilalio.snowleopard.map;

import static com.prilalio.snowleopard.TestUtil.baiduMap;
import static com.prilalio.snowleopard.TestUtil.bd;
import static com.prilalio.snowleopard.TestUtil.find;
import static com.prilalio.snowleopard.TestUtil.overlays;
import static com.prilalio.snowleopard.map.MapScreens.assertAt;
import static com.prilalio.snowleopard.map.MapScreens.count;
import static com.prilalio.snowleopard.map.MapScreens.device;
import static com.prilalio.snowleopard.map.MapScreens.log;
import static com.prilalio.snowleopard.map.MapScreens.pick;
import static com.prilalio.snowleopard.map.MapScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Polyline;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.ui.FastSetGuardActivity;
import com.prilalio.snowleopard.ui.LocServiceActivity;
import com.prilalio.snowleopard.ui.PhoneNumManageActivity;
import com.prilalio.snowleopard.ui.RightDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** D6-D8: arm and disarm the car from the right menu, guardian and data-SIM numbers. */
@RunWith(RobolectricTestRunner.class)
public class GuardTest {

	private static final String IMEI = "860000000000001";

	private final MapScreens mScreens = new MapScreens();

	@After
	public void tearDown() {
		mScreens.closeAll();
		for (String key : new String[] { "defenseRadius", "deLon", "deLat", "sensitivity", "smsNotice", "callNotice",
				"guardian", "dataSim" }) {
			device(IMEI).remove(key);
		}
	}

	/** Opens the right menu and waits for the tracker's parameters (getall). */
	private RightDialogActivity rightMenu(Activity map) {
		int mark = log().size();
		RightDialogActivity menu = mScreens.menu(map, R.id.iv_cmd_menu, RightDialogActivity.class);
		assertTrue(TestUtil.idleUntil(() -> count(mark, "action=getall") == 1));
		settle();
		return menu;
	}

	/** The map of car 501, its right menu's arming item, and the FastSetGuardActivity it opens. */
	private IntentForResult openGuard(LocServiceActivity map) {
		RightDialogActivity menu = rightMenu(map);
		assertEquals("设防", ((TextView) menu.findViewById(R.id.btn_sforchengfan)).getText().toString());
		pick(menu, "设防");
		IntentForResult next = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(FastSetGuardActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(3, next.requestCode);
		return next;
	}

	@Test
	public void armTheCarAndSeeTheCircle() {
		LocServiceActivity map = mScreens.openMap("13800138000");
		IntentForResult toGuard = openGuard(map);
		FastSetGuardActivity guard = mScreens.start(FastSetGuardActivity.class, toGuard.intent);
		assertEquals("当前车辆:粤B12345", ((TextView) guard.findViewById(R.id.tv_user)).getText().toString());
		((SeekBar) guard.findViewById(R.id.sb_seekbar)).setProgress(5);
		assertEquals("设防范围：300m", ((TextView) guard.findViewById(R.id.tv_sffw)).getText().toString());
		assertEquals(300, overlays(baiduMap(guard, R.id.sfMapView), Circle.class).get(0).getRadius());
		guard.findViewById(R.id.rb_lmdz).performClick();
		guard.findViewById(R.id.btn_yjsf).performClick();
		assertTrue(TestUtil.idleUntil(guard::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(guard).getResultCode());
		assertEquals("设防成功", ShadowToast.getTextOfLatestToast());
		JSONObject car = device(IMEI);
		assertEquals(300, car.getIntValue("defenseRadius"));
		assertEquals("4", car.getString("sensitivity"));
		assertEquals("114.0644", car.getString("deLon"));
		assertEquals("22.558", car.getString("deLat"));

		shadowOf(map).receiveResult(toGuard.intent, Activity.RESULT_OK, null);
		BaiduMap m = baiduMap(map, R.id.bmapView);
		assertTrue(TestUtil.idleUntil(() -> !overlays(m, Circle.class).isEmpty()));
		Circle circle = overlays(m, Circle.class).get(0);
		assertEquals(300, circle.getRadius());
		assertAt(bd(22.558, 114.0644), circle.getCenter());
		assertEquals(1, overlays(m, Polyline.class).size());
	}

	@Test
	public void disarmFromTheRightMenuAndTheCircleGoes() {
		JSONObject car = device(IMEI);
		car.put("defenseRadius", 200);
		car.put("deLon", "114.0644");
		car.put("deLat", "22.558");
		LocServiceActivity map = mScreens.openMap("13800138000");
		BaiduMap m = baiduMap(map, R.id.bmapView);
		assertEquals(200, overlays(m, Circle.class).get(0).getRadius());

		RightDialogActivity menu = rightMenu(map);
		assertEquals("撤防", ((TextView) menu.findViewById(R.id.btn_sforchengfan)).getText().toString());
		pick(menu, "撤防");
		assertTrue(TestUtil.idleUntil(() -> overlays(m, Circle.class).isEmpty() && overlays(m, Polyline.class).isEmpty()));
		assertEquals(0, car.getIntValue("defenseRadius"));
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void setGuardianAndDataSimNumbersFromTheNoticeBox() {
		LocServiceActivity map = mScreens.openMap("13800138000");
		// as on a device, the guard screen gets a copy of the map's car, through a Parcel
		Parcel p = Parcel.obtain();
		openGuard(map).intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		FastSetGuardActivity guard = mScreens.start(FastSetGuardActivity.class, Intent.CREATOR.createFromParcel(p));
		p.recycle();
		TextView smsNumber = guard.findViewById(R.id.tv_dxtz);
		assertEquals("未设置", smsNumber.getText().toString());
		CheckBox sms = guard.findViewById(R.id.cb_dxtz);
		sms.performClick();
		assertFalse(sms.isChecked());
		assertEquals("请先设置短信通知号码", ShadowToast.getTextOfLatestToast());
		IntentForResult toNumbers = shadowOf(guard).getNextStartedActivityForResult();

		PhoneNumManageActivity numbers = mScreens.start(PhoneNumManageActivity.class, toNumbers.intent);
		EditText guardian = numbers.findViewById(R.id.et_jhphonenumber);
		EditText dataSim = numbers.findViewById(R.id.et_acphonenumber);
		assertEquals("13900000001", dataSim.getText().toString());
		guardian.setText("13800138000");
		dataSim.setText("13900000011");
		find(numbers.getWindow().getDecorView(), "提交").performClick();
		assertTrue(TestUtil.idleUntil(numbers::isFinishing));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(numbers).getResultCode());
		assertEquals("13800138000", device(IMEI).getString("guardian"));
		assertEquals("13900000011", device(IMEI).getString("dataSim"));

		shadowOf(guard).receiveResult(toNumbers.intent, Activity.RESULT_OK, shadowOf(numbers).getResultIntent());
		assertEquals("(13800138000)", smsNumber.getText().toString());
	}

	@Test
	public void armingRefusesAZeroRadiusAndAnUnsupportedTracker() {
		LocServiceActivity map = mScreens.openMap("13800138000");
		FastSetGuardActivity guard = mScreens.start(FastSetGuardActivity.class, openGuard(map).intent);
		((SeekBar) guard.findViewById(R.id.sb_seekbar)).setProgress(0);
		int mark = log().size();
		guard.findViewById(R.id.btn_yjsf).performClick();
		assertEquals("设防距离不能为0", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(0, count(mark, "setParam.aspx"));
		mScreens.closeAll();

		// car 502's tracker has no arming parameter
		map = mScreens.openMap("13800138001");
		pick(rightMenu(map), "设防");
		assertEquals("该设备不支持设防", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	@Test
	public void numbersMustBeGivenAndHave11Digits() {
		LocServiceActivity map = mScreens.openMap("13800138000");
		FastSetGuardActivity guard = mScreens.start(FastSetGuardActivity.class, openGuard(map).intent);
		guard.findViewById(R.id.tv_dxtz).performClick();
		PhoneNumManageActivity numbers = mScreens.start(PhoneNumManageActivity.class,
				shadowOf(guard).getNextStartedActivityForResult().intent);
		EditText guardian = numbers.findViewById(R.id.et_jhphonenumber);
		EditText dataSim = numbers.findViewById(R.id.et_acphonenumber);
		String[][] cases = { { "", "13900000011", "监护人号码不能为空" }, { "1380013800", "13900000011", "请输入11位手机号码" },
				{ "13800138000", "", "流量卡号码不能为空" }, { "13800138000", "139000000111", "请输入11位手机号码" } };
		int mark = log().size();
		for (String[] c : cases) {
			guardian.setText(c[0]);
			dataSim.setText(c[1]);
			find(numbers.getWindow().getDecorView(), "提交").performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		settle();
		assertEquals(0, count(mark, "setParam.aspx"));
		assertFalse(numbers.isFinishing());
	}
}
