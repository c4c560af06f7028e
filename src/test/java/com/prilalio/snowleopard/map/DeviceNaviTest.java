package com.prilalio.snowleopard.map;

import static com.prilalio.snowleopard.TestUtil.baiduMap;
import static com.prilalio.snowleopard.TestUtil.bd;
import static com.prilalio.snowleopard.TestUtil.overlays;
import static com.prilalio.snowleopard.map.MapScreens.assertAt;
import static com.prilalio.snowleopard.map.MapScreens.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.ui.DeviceNaviActivity;
import com.prilalio.snowleopard.ui.LeftDialogActivity;
import com.prilalio.snowleopard.ui.LocServiceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** D4: navigate to the car from the left menu. */
@RunWith(RobolectricTestRunner.class)
public class DeviceNaviTest {

	private final MapScreens mScreens = new MapScreens();

	@After
	public void tearDown() {
		mScreens.closeAll();
	}

	/** Taps the car's navigate button, then this choice of the picker. */
	private static void navigate(DeviceNaviActivity navi, int choice) {
		navi.findViewById(R.id.bmapView).findViewById(R.id.btn_navi).performClick();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(picker.isShown());
		picker.findViewById(choice).performClick();
	}

	@Test
	public void navigateToTheCarWithBaiduMapAMapOrTheRoutePlan() {
		LocServiceActivity map = mScreens.openMap("13800138000");
		pick(mScreens.menu(map, R.id.iv_func_menu, LeftDialogActivity.class), "目标导航");
		DeviceNaviActivity navi = mScreens.start(DeviceNaviActivity.class, shadowOf(map).getNextStartedActivity());
		BaiduMap m = baiduMap(navi, R.id.bmapView);
		LatLng car = bd(22.558, 114.0644), me = bd(MapScreens.PHONE_LAT, MapScreens.PHONE_LNG);
		assertAt(car, overlays(m, Marker.class).get(0).getPosition());
		assertEquals("粤B12345", ((TextView) navi.findViewById(R.id.tv_device_name)).getText().toString());

		// Baidu Maps installed: the driving directions from my position to the car are handed to it
		ComponentName baidu = new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Navi");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("baidumap");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(baidu);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(baidu, filter);
		navigate(navi, R.id.tv_navi_picker_baidu);
		assertTrue(TestUtil.idleUntil(() -> shadowOf(navi).peekNextStartedActivity() != null));
		String uri = shadowOf(navi).getNextStartedActivity().getDataString();
		assertTrue(uri, uri.startsWith("baidumap://map/direction?origin=latlng:" + me.latitude + "," + me.longitude));
		assertTrue(uri, uri.contains("&destination=latlng:" + car.latitude + "," + car.longitude));

		// no AMap on the phone
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		navigate(navi, R.id.tv_navi_picker_amap);
		assertTrue(TestUtil.idleUntil(() -> "未安装高德地图".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));

		// the route plan is drawn from my position to the car
		navigate(navi, R.id.tv_navi_show_route_plan);
		assertTrue(TestUtil.idleUntil(() -> !overlays(m, Polyline.class).isEmpty()));
		Polyline route = overlays(m, Polyline.class).get(0);
		assertAt(me, route.getPoints().get(0));
		assertAt(car, route.getPoints().get(route.getPoints().size() - 1));
	}
}
