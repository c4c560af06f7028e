package com.prilalio.snowleopard.service;

import static com.prilalio.snowleopard.TestUtil.find;
import static com.prilalio.snowleopard.service.ServiceTestUtil.loginWithCar;
import static com.prilalio.snowleopard.service.ServiceTestUtil.loginWithCars;
import static com.prilalio.snowleopard.service.ServiceTestUtil.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.api.URLs;
import com.prilalio.snowleopard.server.ServiceApi;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.CallRescueActivity;
import com.prilalio.snowleopard.ui.My4SNewsActivity;
import com.prilalio.snowleopard.ui.My4SStoreActivity;
import com.prilalio.snowleopard.ui.PreArrangementActivity;
import com.prilalio.snowleopard.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

/** H11-H14: 4S bookings and their records, roadside rescue, 4S news. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/** Taps an entry of the 4S store hub; returns the screen it starts. */
	private static <T extends BaseActivity> T open(Class<T> cls, int entry) {
		// the framework's clock as on a phone (Robolectric's starts in 1970): the booking date picker's
		// minimum, today 00:00, must not lie after the picker's own "now"
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		My4SStoreActivity hub = TestUtil.start(My4SStoreActivity.class, new Intent());
		((GridView) hub.findViewById(R.id.gv_my_4s_app)).performItemClick(null, entry, entry);
		return TestUtil.start(cls, shadowOf(hub).getNextStartedActivity());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static JSONObject lastOrder() {
		return ServiceApi.orders.get(ServiceApi.orders.size() - 1);
	}

	@Test
	public void bookingWithTypeStoreDateAndRemarksIsStoredAndTheStoreDials() {
		loginWithCar();
		PreArrangementActivity a = open(PreArrangementActivity.class, 0);	// 预约维修
		assertEquals(a.getString(R.string.title_prearrange_repair), text(a, R.id.tv_prearrange_type));
		assertTrue(TestUtil.idleUntil(() -> "深圳大众南山4S店".equals(text(a, R.id.tv_store_name))));

		a.findViewById(R.id.rl_prearrange_type).performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.title_prearrange_car_wash))
				.performClick();
		a.findViewById(R.id.rl_prearrange_store).performClick();
		ListView stores = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview);
		assertEquals(2, stores.getAdapter().getCount());	// the stores of the car's brand
		stores.performItemClick(stores.getAdapter().getView(1, null, stores), 1, 1);
		assertEquals("深圳大众福田4S店", text(a, R.id.tv_store_name));
		a.findViewById(R.id.rl_prearrange_call).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-83002222", dial.getDataString());

		LocalDate date = LocalDate.now().plusDays(3);
		a.findViewById(R.id.rl_prearrange_date).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getWindow().getDecorView().findViewWithTag(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(date.toString(), text(a, R.id.tv_prearrange_date));
		((EditText) a.findViewById(R.id.et_remarks)).setText("洗车顺便检查空调");
		a.findViewById(R.id.tv_btn_confirm).performClick();

		assertTrue(toastShown("预约提交成功!"));
		assertTrue(a.isFinishing());
		JSONObject order = lastOrder();
		assertEquals("1", order.getString("type"));	// the screen's wash (2) is the server's 1
		assertEquals("12", order.getString("storeid"));
		assertEquals("501", order.getString("objectid"));
		assertEquals(date.toString(), order.getString("date"));
		assertEquals(text(a, R.id.tv_prearrange_time), order.getString("starttime") + " - " + order.getString("endtime"));
		assertEquals("洗车顺便检查空调", order.getString("remarks"));
	}

	@Test
	public void bookingRefusesMissingDateOrTimeAndAUserWithoutACar() {
		loginWithCar();
		PreArrangementActivity a = open(PreArrangementActivity.class, 2);	// 预约保养
		assertTrue(TestUtil.idleUntil(() -> text(a, R.id.tv_store_name).length() > 0));
		int orders = ServiceApi.orders.size();
		String date = text(a, R.id.tv_prearrange_date);
		((TextView) a.findViewById(R.id.tv_prearrange_date)).setText("");
		a.findViewById(R.id.tv_btn_confirm).performClick();
		assertTrue(toastShown(a.getString(R.string.prearrange_info_date_alert)));
		((TextView) a.findViewById(R.id.tv_prearrange_date)).setText(date);
		((TextView) a.findViewById(R.id.tv_prearrange_time)).setText("");
		a.findViewById(R.id.tv_btn_confirm).performClick();
		assertTrue(toastShown(a.getString(R.string.prearrange_info_time_alert)));

		loginWithCars("13800138003");	// has no car: the hub lets only the designated driver through
		PreArrangementActivity driver = open(PreArrangementActivity.class, 3);
		assertEquals(View.GONE, driver.findViewById(R.id.rl_prearrange_vehicle).getVisibility());
		assertTrue(TestUtil.idleUntil(() -> text(driver, R.id.tv_store_name).length() > 0));
		driver.findViewById(R.id.tv_btn_confirm).performClick();
		assertTrue(toastShown(driver.getString(R.string.alert_you_hava_no_cars_2)));
		assertEquals(orders, ServiceApi.orders.size());
	}

	@Test
	public void bookingRecordsOpenInTheWebScreen() {
		loginWithCar();
		PreArrangementActivity a = open(PreArrangementActivity.class, 1);
		a.findViewById(R.id.iv_ab_right_btn).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("fromFlag", -1));
		String url = next.getStringExtra("url");
		assertTrue(url, url.startsWith(URLs.PREARRANGE_RECORDS + "?userid=1001&token=" + BaseActivity.mCurUser.getAuthToken()));
		WebActivity web = TestUtil.start(WebActivity.class, next);
		assertEquals(url, shadowOf(webView(web.findViewById(R.id.pull_refresh_webview))).getLastLoadedUrl());
	}

	@Test
	public void rescueShowsTheCarSendsMyPositionToTheStoreAndCallsTheRescueNumber() {
		loginWithCar();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5431);
		here.setLongitude(114.0579);
		here.setAccuracy(30);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		CallRescueActivity a = open(CallRescueActivity.class, 4);
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		assertTrue("the car is on the map", TestUtil.idleUntil(
				() -> map.getMap().getOverlays().stream().anyMatch(o -> o instanceof Marker)));
		TextView call = (TextView) a.findViewById(R.id.tv_btn_call_for_rescue);
		assertTrue(TestUtil.idleUntil(() -> call.getText().toString().startsWith("电话救援(")));
		// the store list has arrived (send is silently skipped before)
		assertTrue(TestUtil.idleUntil(() -> ReflectionHelpers.getField(a, "mStoreInfo") != null));

		int orders = ServiceApi.orders.size();
		a.findViewById(R.id.tv_btn_send_loc).performClick();
		assertTrue(toastShown(a.getString(R.string.rescu_send_success)));
		assertEquals(orders + 1, ServiceApi.orders.size());
		JSONObject order = lastOrder();
		assertEquals("5", order.getString("type"));
		assertEquals("11", order.getString("storeid"));	// the first store of the car
		assertEquals("一键救援啊", order.getString("remarks"));
		assertEquals(114.0579, order.getDoubleValue("lon"), 0.02);	// my position, in map coordinates
		assertEquals(22.5431, order.getDoubleValue("lat"), 0.02);

		call.performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		String number = call.getText().toString().replaceAll("\\D", "");
		assertEquals("tel:" + number, dial.getDataString());
	}

	@Test
	public void newsAreListedAndOpenSharableInTheWebScreen() {
		loginWithCar();
		My4SNewsActivity a = open(My4SNewsActivity.class, 5);
		ListView lv = (ListView) a.findViewById(R.id.lv_listview);
		assertTrue(TestUtil.idleUntil(() -> lv.getAdapter().getCount() == 3));	// the news of type 1, newest first
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("冬季用车保养指南", ((TextView) row.findViewById(R.id.tv_item_news_title)).getText().toString());
		lv.performItemClick(row, 0, 0);

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("冬季用车保养指南", next.getStringExtra("4sNewsTitle"));
		WebActivity web = TestUtil.start(WebActivity.class, next);
		WebView wv = webView(web.findViewById(R.id.pull_refresh_webview));
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("入冬后请检查防冻液"));
		View share = web.findViewById(R.id.iv_ab_right_btn);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		Intent chooser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("汽车云掌控 - 冬季用车保养指南"));
	}

	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}
}
