package com.prilalio.snowleopard.map;

import static com.prilalio.snowleopard.TestUtil.baiduMap;
import static com.prilalio.snowleopard.TestUtil.bd;
import static com.prilalio.snowleopard.TestUtil.overlays;
import static com.prilalio.snowleopard.map.MapScreens.assertAt;
import static com.prilalio.snowleopard.map.MapScreens.device;
import static com.prilalio.snowleopard.map.MapScreens.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.api.URLs;
import com.prilalio.snowleopard.ui.LeftDialogActivity;
import com.prilalio.snowleopard.ui.LocServiceActivity;
import com.prilalio.snowleopard.ui.OfflineMapActivity;
import com.prilalio.snowleopard.ui.SettingsActivity;
import com.prilalio.snowleopard.ui.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** D1-D3, D15, D16: the car on the map, its privacy switches, the report and offline maps from the left menu. */
@RunWith(RobolectricTestRunner.class)
public class LocServiceTest {

	private final MapScreens mScreens = new MapScreens();

	@After
	public void tearDown() {
		mScreens.closeAll();
	}

	/** The text of the view, null when there is none (an info window not shown). */
	private static String text(View root, int id) {
		TextView t = root.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	@Test
	public void watchTheCarLive() {
		LocServiceActivity map = mScreens.openMap("13800138000");
		BaiduMap m = baiduMap(map, R.id.bmapView);
		LatLng car = bd(22.558, 114.0644);	// the tracker's latest point
		assertAt(car, overlays(m, Marker.class).get(0).getPosition());
		View info = map.findViewById(R.id.bmapView);
		assertEquals("粤B12345", text(info, R.id.tv_car_name));
		assertEquals("时间：2026-12-15 08:59:00  定位：GPS", text(info, R.id.tv_car_time));
		assertEquals("速度：0.0 km/h", text(info, R.id.tv_car_speed));
		assertEquals("里程：12000.5 km", text(info, R.id.tv_car_meliage));
		assertEquals("8", text(info, R.id.tv_car_gps));
		assertTrue(text(info, R.id.tv_car_location).startsWith("位置：广东省深圳市福田区笋岗西路笔架山公园附近"));
		assertTrue(overlays(m, Circle.class).isEmpty());

		map.findViewById(R.id.iv_locate_me).performClick();
		TestUtil.idleUntil(() -> m.getLocationData() != null);
		LatLng me = bd(MapScreens.PHONE_LAT, MapScreens.PHONE_LNG);
		assertAt(me, new LatLng(m.getLocationData().latitude, m.getLocationData().longitude));
		assertAt(me, m.getMapStatus().target);
		assertEquals("我的位置（精度30米）", text(info, R.id.tv_pop_content));

		float zoom = m.getMapStatus().zoom;
		map.findViewById(R.id.iv_map_zoomin).performClick();
		assertEquals(zoom + 1, m.getMapStatus().zoom, 1e-6);
		map.findViewById(R.id.iv_map_viewmode).performClick();
		View modes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		modes.findViewById(R.id.iv_mapmode_satellite).performClick();
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, m.getMapType());
		modes.findViewById(R.id.iv_mapmode_3d).performClick();
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, m.getMapType());
		assertEquals(-45, m.getMapStatus().overlook, 1e-6);
		map.findViewById(R.id.iv_traffic_switch).performClick();
		assertTrue(m.isTrafficEnabled());
	}

	@Test
	public void refreshCountsDownFrom30AndRefetchesTheCar() {
		LocServiceActivity map = mScreens.openMap("13800138000");
		TextView seconds = map.findViewById(R.id.tv_shuaixintime);
		assertTrue(Integer.parseInt(seconds.getText().toString()) <= 30);
		assertTrue("the countdown does not run", TestUtil.idleUntil(() -> Integer.parseInt(seconds.getText().toString()) < 29));

		// locate-me stops the countdown
		map.findViewById(R.id.iv_locate_me).performClick();
		assertEquals(View.GONE, map.findViewById(R.id.ll_jishi).getVisibility());

		// back to the car: fetched again (the tracker's mileage has grown meanwhile), countdown from 30
		Object mileage = device("860000000000001").put("mileage", 12003.5);
		try {
			map.findViewById(R.id.iv_locate_target).performClick();
			View info = map.findViewById(R.id.bmapView);
			assertTrue(TestUtil.idleUntil(() -> "里程：12003.5 km".equals(text(info, R.id.tv_car_meliage))));
			assertTrue(TestUtil.idleUntil(() -> map.findViewById(R.id.ll_jishi).getVisibility() == View.VISIBLE));
			assertTrue(Integer.parseInt(seconds.getText().toString()) >= 29);
		} finally {
			device("860000000000001").put("mileage", mileage);
		}
	}

	@Test
	public void hideTheTrackAndSeeItOnReopening() {
		try {
			LocServiceActivity map = mScreens.openMap("13800138000");
			View hide = map.findViewById(R.id.iv_trajectory_switch);
			assertFalse(hide.isSelected());
			hide.performClick();
			assertTrue(TestUtil.idleUntil(() -> "隐藏轨迹已打开".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
			assertTrue(hide.isSelected());
			assertEquals("1", device("860000000000001").getString("trackHide"));

			mScreens.closeAll();
			map = mScreens.openMap("13800138000");
			assertTrue(map.findViewById(R.id.iv_trajectory_switch).isSelected());
		} finally {
			device("860000000000001").remove("trackHide");
		}
	}

	@Test
	public void shareTheLocationAndCloseItAgain() {
		try {
			LocServiceActivity map = mScreens.openMap("13800138000");
			map.findViewById(R.id.iv_loc_share_switch).performClick();
			assertTrue(TestUtil.idleUntil(() -> "位置分享已打开".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
			assertEquals("1", device("860000000000001").getString("shareFlag"));

			mScreens.closeAll();
			map = mScreens.openMap("13800138000");
			View share = map.findViewById(R.id.iv_loc_share_switch);
			assertTrue(share.isSelected());
			share.performClick();
			assertTrue(TestUtil.idleUntil(() -> "位置分享已关闭".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
			assertFalse(share.isSelected());
			assertEquals("0", device("860000000000001").getString("shareFlag"));
		} finally {
			device("860000000000001").remove("shareFlag");
		}
	}

	@Test
	public void leftMenuOpensTheStatisticsReport() {
		LocServiceActivity map = mScreens.openMap("13800138000");
		pick(mScreens.menu(map, R.id.iv_func_menu, LeftDialogActivity.class), "统计报表");
		Intent web = shadowOf(map).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("统计报表", web.getStringExtra("title"));
		assertEquals(URLs.StatisticalReport, web.getStringExtra("url"));
	}

	@Test
	public void downloadAnOfflineMapFromTheLeftMenuAndFromSettings() {
		LocServiceActivity map = mScreens.openMap("13800138000");
		pick(mScreens.menu(map, R.id.iv_func_menu, LeftDialogActivity.class), "离线地图");
		OfflineMapActivity offline = mScreens.start(OfflineMapActivity.class, shadowOf(map).getNextStartedActivity());
		ListView cities = offline.findViewById(R.id.allcitylist);
		assertEquals(10, cities.getAdapter().getCount());
		View row = cities.getAdapter().getView(3, null, cities);
		assertEquals("深圳市", text(row, R.id.tv_city_name));
		assertEquals("34.5M", text(row, R.id.tv_city_size));

		cities.performItemClick(row, 3, 3);
		assertEquals(View.VISIBLE, offline.findViewById(R.id.localmap_layout).getVisibility());
		ListView local = offline.findViewById(R.id.localmaplist);
		assertTrue(TestUtil.idleUntil(() -> local.getAdapter().getCount() == 1
				&& "100%".equals(text(local.getAdapter().getView(0, null, local), R.id.tv_ratio))));
		View done = local.getAdapter().getView(0, null, local);
		assertEquals("深圳市", text(done, R.id.tv_city_name));
		done.findViewById(R.id.del).performClick();
		assertEquals(0, local.getAdapter().getCount());

		SettingsActivity settings = mScreens.start(SettingsActivity.class, new Intent());
		settings.findViewById(R.id.rl_offline_map).performClick();
		assertEquals(OfflineMapActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
