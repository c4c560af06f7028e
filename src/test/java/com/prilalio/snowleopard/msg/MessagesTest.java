package com.prilalio.snowleopard.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.server.MsgApi;
import com.prilalio.snowleopard.server.StandInServer;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.MainActivity;
import com.prilalio.snowleopard.ui.MessageActivity;
import com.prilalio.snowleopard.ui.MessageDetailActivity;
import com.prilalio.snowleopard.ui.MsgListActivity;
import com.prilalio.snowleopard.ui.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** G1 categories with unread counts, G2 a category's messages and a message's detail, G3 the push switches. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private final List<ActivityController<?>> mCtls = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<?> c : mCtls) {
			c.pause().stop().destroy();
		}
		TestUtil.freshVolley();
	}

	private <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
		mCtls.add(c);
		return c;
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		return build(cls, intent).get();
	}

	/** Logs in as a fresh process would and waits until the home screen has picked the user's car. */
	private MainActivity home(String mobile) {
		BaseActivity.mCarObjList.clear();
		BaseActivity.mCurCarObj = null;
		MainActivity main = open(MainActivity.class, TestUtil.login(mobile, "123456"));
		assertTrue(TestUtil.idleUntil(() -> BaseActivity.mCurCarObj != null));
		return main;
	}

	/** Logs in without a car picked yet (a screen opened before the car list came). */
	private static void login(String mobile) {
		BaseActivity.mCarObjList.clear();
		BaseActivity.mCurCarObj = null;
		TestUtil.login(mobile, "123456");
	}

	/** The menu item "my messages" of the home screen. */
	private ActivityController<MessageActivity> myMessages(MainActivity main) {
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		main.findViewById(R.id.rl_menu_my_msg).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
		return build(MessageActivity.class, intent);
	}

	private static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static String text(View v, int id) {
		TextView t = (TextView) v.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** The unread count a category row shows ("" when hidden). */
	private static String count(ListView lv, int pos) {
		return text(row(lv, pos), R.id.tv_msg_count);
	}

	/** Taps a category row; returns the request its fragment started. */
	private static ShadowActivity.IntentForResult tap(Activity box, ListView lv, int pos) {
		lv.performItemClick(row(lv, pos), pos, pos);
		return shadowOf(box).getNextStartedActivityForResult();
	}

	private static ListView messages(MsgListActivity list) {
		return (ListView) list.findViewById(R.id.lv_messageinfo);
	}

	private static List<Overlay> overlays(Activity detail) {
		return ((MapView) detail.findViewById(R.id.mMapView)).getMap().getOverlays();
	}

	private static boolean has(List<Overlay> overlays, Class<?> type) {
		return overlays.stream().anyMatch(type::isInstance);
	}

	@Test
	public void myMessagesShowsTheUnreadCountAndReadingItClearsTheHomeDot() {
		MainActivity main = home("13800138002");
		View dot = main.findViewById(R.id.iv_msg_has_unread_tips);
		assertTrue(TestUtil.idleUntil(() -> dot.getVisibility() == View.VISIBLE));

		ActivityController<MessageActivity> ctl = myMessages(main);
		MessageActivity box = ctl.get();
		ListView lv = (ListView) box.findViewById(R.id.lv_listview);
		assertEquals(10, lv.getAdapter().getCount());
		assertTrue(TestUtil.idleUntil(() -> "1".equals(count(lv, 9))));
		assertEquals("系统消息", text(row(lv, 9), R.id.tv_msg_type_name));
		assertEquals("", count(lv, 0)); // a message read before does not count

		ShadowActivity.IntentForResult req = tap(box, lv, 9);
		assertEquals(9, req.intent.getIntExtra("msgType", -1));
		assertEquals("系统消息", req.intent.getStringExtra("titile"));
		MsgListActivity list = open(MsgListActivity.class, req.intent);
		assertTrue(TestUtil.idleUntil(() -> messages(list).getAdapter().getCount() == 1));
		assertEquals("您的车辆服务已到期，请及时续费", text(row(messages(list), 0), R.id.tv_msg_content));
		list.findViewById(R.id.iv_ab_left_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(box).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertTrue(TestUtil.idleUntil(() -> "".equals(count(lv, 9))));

		box.findViewById(R.id.iv_ab_left_btn).performClick();
		assertTrue(box.isFinishing());
		mCtls.remove(ctl);
		ctl.pause().stop().destroy();
		assertTrue(TestUtil.idleUntil(() -> dot.getVisibility() == View.GONE));
	}

	@Test
	public void eachTypeCountsItsOwnUnreadMessagesAndReadingAListClearsOnlyThatType() {
		login("13800138001");
		MessageActivity box = open(MessageActivity.class, new Intent());
		ListView lv = (ListView) box.findViewById(R.id.lv_listview);
		String[] counts = { "2", "", "1", "1", "", "3", "1", "", "1", "2" };
		assertTrue(TestUtil.idleUntil(() -> "2".equals(count(lv, 0))));
		for (int t = 0; t < 10; t++) {
			assertEquals("type " + t, counts[t], count(lv, t));
		}

		ShadowActivity.IntentForResult req = tap(box, lv, 5);
		MsgListActivity list = open(MsgListActivity.class, req.intent);
		assertTrue(TestUtil.idleUntil(() -> messages(list).getAdapter().getCount() == 4)); // 3 unread, 1 read
		assertEquals("粤B54321，【车辆震动】", text(row(messages(list), 0), R.id.tv_msg_title));
		shadowOf(box).receiveResult(req.intent, Activity.RESULT_OK, null);
		counts[5] = "";
		assertTrue(TestUtil.idleUntil(() -> "".equals(count(lv, 5))));
		for (int t = 0; t < 10; t++) {
			assertEquals("type " + t, counts[t], count(lv, t));
		}
	}

	@Test
	public void aCategoryListsItsMessagesAndAMessageShowsItsPlaceOnTheMap() {
		MainActivity main = home("13800138000");
		MessageActivity box = myMessages(main).get();
		ListView lv = (ListView) box.findViewById(R.id.lv_listview);
		assertTrue(TestUtil.idleUntil(() -> "1".equals(count(lv, 1)))); // counts came

		MsgListActivity list = open(MsgListActivity.class, tap(box, lv, 0).intent);
		assertEquals("启停信息", ((TextView) list.findViewById(R.id.tv_ab_title)).getText().toString());
		assertTrue(TestUtil.idleUntil(() -> messages(list).getAdapter().getCount() == 2));
		View first = row(messages(list), 0);
		assertEquals("粤B12345，【点火】", text(first, R.id.tv_msg_title));
		assertEquals("2026-12-15 08:00:00", text(first, R.id.tv_msg_time));
		assertEquals("深圳市福田区深南大道6008号", text(first, R.id.tv_msg_content));

		messages(list).performItemClick(first, 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
		MessageDetailActivity detail = open(MessageDetailActivity.class, next);
		assertEquals("粤B12345，【点火】", text(detail.getWindow().getDecorView(), R.id.tv_poiname));
		assertEquals("2026-12-15 08:00:00", text(detail.getWindow().getDecorView(), R.id.tv_time));
		assertEquals("深圳市福田区深南大道6008号", text(detail.getWindow().getDecorView(), R.id.tv_poiadress));
		// the car's GPS position, moved onto the map's datum, marked and centred
		Marker car = (Marker) overlays(detail).get(0);
		assertEquals(22.543, car.getPosition().latitude, 0.003);
		assertEquals(114.061, car.getPosition().longitude, 0.003);
		BaiduMap map = ((MapView) detail.findViewById(R.id.mMapView)).getMap();
		assertEquals(car.getPosition().latitude, map.getMapStatus().target.latitude, 1e-9);
	}

	@Test
	public void listsComeInPagesOfTenAndAnEmptyTypeSaysSo() {
		home("13800138000");
		MsgListActivity sys = open(MsgListActivity.class, new Intent().putExtra("msgType", 9).putExtra("titile", "系统消息"));
		ListView lv = messages(sys);
		assertTrue(TestUtil.idleUntil(() -> lv.getAdapter().getCount() >= 10));
		lv.setSelection(9);
		assertTrue(TestUtil.idleUntil(() -> lv.getAdapter().getCount() == 12));
		assertEquals("系统将于12月20日凌晨2点至4点维护升级", text(row(lv, 0), R.id.tv_msg_content));
		assertEquals("欢迎注册车辆定位", text(row(lv, 11), R.id.tv_msg_content));
		lv.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(StandInServer.get().log().stream().anyMatch(l -> l.contains("getsys") && l.contains("p=3")));
		assertEquals(View.GONE, sys.findViewById(R.id.tv_no_records).getVisibility());
		lv.performItemClick(row(lv, 0), 0, 0); // a system message has no place
		MessageDetailActivity detail = open(MessageDetailActivity.class, shadowOf(sys).getNextStartedActivity());
		assertEquals("系统将于12月20日凌晨2点至4点维护升级", text(detail.getWindow().getDecorView(), R.id.tv_poiadress));
		assertEquals("无法获取车辆位置", ShadowToast.getTextOfLatestToast());
		assertTrue(overlays(detail).isEmpty());

		MsgListActivity other = open(MsgListActivity.class, new Intent().putExtra("msgType", 6).putExtra("titile", "其他信息"));
		assertTrue(TestUtil.idleUntil(() -> other.findViewById(R.id.tv_no_records).getVisibility() == View.VISIBLE));
		assertEquals(0, messages(other).getAdapter().getCount());
	}

	@Test
	public void aFenceAlarmDrawsTheFenceAndALineToItOnlyWhenTheCarIsOutside() {
		home("13800138000");
		MsgListActivity list = open(MsgListActivity.class, new Intent().putExtra("msgType", 4).putExtra("titile", "电子围栏信息"));
		assertTrue(TestUtil.idleUntil(() -> messages(list).getAdapter().getCount() == 2));
		for (int i = 0; i < 2; i++) { // leaving fence 9001, then (earlier) entering it
			messages(list).performItemClick(row(messages(list), i), i, i);
			Intent next = shadowOf(list).getNextStartedActivity();
			assertEquals("9001", next.getStringExtra("PolygonID"));
			MessageDetailActivity detail = open(MessageDetailActivity.class, next);
			View v = detail.getWindow().getDecorView();
			assertEquals(i == 0 ? "驶出围栏报警" : "驶入围栏报警", text(v, R.id.tv_poiname));
			assertEquals(i == 0 ? "车辆粤B12345在深圳市福田区益田路3013号触发电子围栏报警" : "车辆粤B12345在深圳市福田区福华路88号触发电子围栏报警",
					text(v, R.id.tv_poiadress));
			assertTrue(TestUtil.idleUntil(() -> has(overlays(detail), Circle.class)));
			Circle fence = (Circle) overlays(detail).stream().filter(Circle.class::isInstance).findFirst().get();
			assertEquals(500, fence.getRadius());
			assertEquals(i == 0, has(overlays(detail), Polyline.class));
		}
	}

	@Test
	public void theSwitchesLoadAndTheChangedOnesAreSavedOnLeaving() {
		login("13800138003");
		MessageActivity box = open(MessageActivity.class, new Intent());
		for (int round = 0; round < 2; round++) {
			box.findViewById(R.id.iv_ab_right_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ListView lv = (ListView) box.findViewById(R.id.lv_listview);
			assertEquals("消息开关", ((TextView) box.findViewById(R.id.tv_ab_title)).getText().toString());
			assertTrue(TestUtil.idleUntil(() -> switchOf(lv, 0).isSwitchOn()));
			assertEquals(round == 1, !switchOf(lv, 4).isSwitchOn());
			if (round == 0) {
				switchOf(lv, 4).performClick();
				box.findViewById(R.id.iv_ab_left_btn).performClick(); // back to the categories, saving
				assertTrue(TestUtil.idleUntil(() -> MsgApi.SWITCHES.get(1004).getIntValue("areamsg") == 0));
				assertEquals(1, MsgApi.SWITCHES.get(1004).getIntValue("shockmsg"));
				assertFalse(box.isFinishing());
			}
		}
	}

	private static SwitchButton switchOf(ListView lv, int pos) {
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		assertNotNull(row);
		return (SwitchButton) row.findViewById(R.id.sb_msg_swtich);
	}
}
