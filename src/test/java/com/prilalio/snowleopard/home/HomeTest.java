package com.prilalio.snowleopard.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.bean.Banner;
import com.prilalio.snowleopard.server.HomeApi;
import com.prilalio.snowleopard.server.MsgApi;
import com.prilalio.snowleopard.server.StandInServer;
import com.prilalio.snowleopard.server.State;
import com.prilalio.snowleopard.ui.AboutActivity;
import com.prilalio.snowleopard.ui.AddCarGuideActivity;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.CarConditionActivity;
import com.prilalio.snowleopard.ui.ConvenientServiceActivity;
import com.prilalio.snowleopard.ui.FeedbackActivity;
import com.prilalio.snowleopard.ui.HandCtrlActivity;
import com.prilalio.snowleopard.ui.MainActivity;
import com.prilalio.snowleopard.ui.MessageActivity;
import com.prilalio.snowleopard.ui.My4SStoreActivity;
import com.prilalio.snowleopard.ui.MyCarListActivity;
import com.prilalio.snowleopard.ui.QRCodeScanActivity;
import com.prilalio.snowleopard.ui.SettingsActivity;
import com.prilalio.snowleopard.ui.ShareAppActivity;
import com.prilalio.snowleopard.ui.UserCenterActivity;
import com.prilalio.snowleopard.ui.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** B1-B6, the sliding menu, the update check and push registration on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private ActivityController<MainActivity> mCtl;

	/** Logs in as a fresh process would (no car picked yet) and opens the home screen it leads to. */
	private MainActivity main(String mobile) {
		BaseActivity.mCarObjList.clear();
		BaseActivity.mCurCarObj = null;
		TestUtil.freshVolley();
		Intent intent = TestUtil.login(mobile, "123456");
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		mCtl = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return mCtl.get();
	}

	/** Logs in and waits until the car list has set the title. */
	private MainActivity mainWithCar(String mobile, String title) {
		MainActivity main = main(mobile);
		assertTrue(TestUtil.idleUntil(() -> title.equals(text(main, R.id.tv_ab_title))));
		return main;
	}

	@After
	public void tearDown() {
		if (mCtl != null) {
			mCtl.pause().stop().destroy();
		}
		TestUtil.freshVolley();
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ViewPager banners(MainActivity a) {
		return (ViewPager) a.findViewById(R.id.vPager_banner);
	}

	private static void click(Dialog d, int which) {
		d.getWindow().getDecorView().findViewWithTag(which).performClick();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Requests in the stand-in's log whose line holds all the parts. */
	private static long count(String... parts) {
		return StandInServer.get().log().stream().filter(l -> Arrays.stream(parts).allMatch(l::contains)).count();
	}

	@Test
	public void dashboardShowsCarMenuBannersAndNumbersAndPullDownReloads() {
		// an unread message of user 1001 in the stand-in (the stand-in's messagebox.aspx counts it)
		JSONObject msg = MsgApi.MESSAGES.stream().filter(m -> m.getIntValue("uid") == 1001).findFirst().get();
		Object read = msg.put("read", 0);
		try {
			dashboard();
		} finally {
			msg.put("read", read);
		}
	}

	private void dashboard() {
		MainActivity main = mainWithCar("13800138000", "大众 粤B12345");
		// two banners for everyone and one for the car's brand; they scroll every 5 s
		assertTrue(TestUtil.idleUntil(() -> banners(main).getAdapter().getCount() == 3));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, banners(main).getCurrentItem());
		assertTrue(TestUtil.idleUntil(() -> "张伟".equals(text(main, R.id.tv_wearer_nickname))));
		assertTrue(TestUtil.idleUntil(() -> main.findViewById(R.id.iv_msg_has_unread_tips).getVisibility() == View.VISIBLE));

		JSONObject extra = new JSONObject().fluentPut("imgurl", "http://app-server.example/snow_v4/H5/img/x.jpg")
				.fluentPut("htmlurl", "http://app-server.example/snow_v4/H5/news.aspx?id=9");
		HomeApi.SEED.getJSONArray("banners").add(extra);
		try {
			PullToRefreshScrollView pull = (PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview);
			pull.setRefreshing();
			assertTrue(TestUtil.idleUntil(() -> banners(main).getAdapter().getCount() == 4 && !pull.isRefreshing()));
			assertEquals("大众 粤B12345", text(main, R.id.tv_ab_title));
		} finally {
			HomeApi.SEED.getJSONArray("banners").remove(extra);
		}
	}

	@Test
	public void aUserWithoutCarIsOfferedTheAddCarGuide() {
		// the stand-in answers error 40011 with its reason
		MainActivity main = mainWithCar("13800138003", "添加车辆");
		assertEquals("该用户尚未绑定车辆", ShadowToast.getTextOfLatestToast());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertNotNull(d.getWindow().getDecorView().findViewWithTag(DialogInterface.BUTTON_NEGATIVE));
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(AddCarGuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the title leads there too; quick service has no numbers without a car
		main.findViewById(R.id.tv_ab_title).performClick();
		assertEquals(AddCarGuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.tv_quick_service).performClick();
		assertEquals("您还没有添加车辆", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickingAnotherCarMakesItCurrentEverywhere() {
		State.Account a = StandInServer.get().state().accounts.get("13800138000");
		JSONObject car = StandInServer.get().state().devices.get("860000000000002");
		a.cars.add(502);
		car.getJSONArray("members").add(1001);
		try {
			MainActivity main = mainWithCar("13800138000", "大众 粤B12345");
			long banners = count("/banner", "objectid=502");
			main.findViewById(R.id.tv_ab_title).performClick();
			ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview);
			assertEquals(2, list.getAdapter().getCount());
			shadowOf(list).performItemClick(1);
			assertEquals(502, BaseActivity.mCurCarObj.getId());
			assertEquals("大众 粤B54321", text(main, R.id.tv_ab_title));
			assertTrue(TestUtil.idleUntil(() -> count("/banner", "objectid=502") > banners));
			main.findViewById(R.id.hbv_car_condition_query).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(CarConditionActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("大众 粤B54321", ((TextView) TestUtil.start(CarConditionActivity.class, next).findViewById(R.id.tv_ab_title)).getText().toString());
		} finally {
			a.cars.remove(Integer.valueOf(502));
			car.getJSONArray("members").remove(Integer.valueOf(1001));
		}
	}

	@Test
	public void tappingABannerOpensItsPage() {
		MainActivity main = mainWithCar("13800138000", "大众 粤B12345");
		assertTrue(TestUtil.idleUntil(() -> banners(main).getAdapter().getCount() == 3 && banners(main).getChildCount() > 0));
		View page = banners(main).getChildAt(0);
		assertTrue(TestUtil.showsImage(page, 640)); // the stand-in's picture, not the loading placeholder
		page.performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(((Banner) page.getTag()).getHtmlurl(), web.getStringExtra("url"));
		assertTrue(web.getStringExtra("url").startsWith("http://app-server.example/snow_v4/H5/news.aspx?id="));
		assertEquals(0, web.getIntExtra("fromFlag", -1));
		assertNotNull(TestUtil.start(WebActivity.class, web));
	}

	@Test
	public void quickServiceListsTheNumbersAndCallsOne() {
		MainActivity main = mainWithCar("13800138000", "大众 粤B12345");
		// tapped again until the numbers have arrived
		assertTrue(TestUtil.idleUntil(() -> {
			main.findViewById(R.id.tv_quick_service).performClick();
			return popup() != null && popup().isShowing();
		}));
		PopupWindow popup = popup();
		ViewGroup rows = (ViewGroup) popup.getContentView().findViewById(R.id.ll_buttom_popup_content_wrapper);
		assertEquals(3, rows.getChildCount());
		assertEquals("大众4S店(075583216666)", ((TextView) rows.getChildAt(2)).getText().toString());
		rows.getChildAt(1).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008005678", call.getDataString());
	}

	@Test
	public void anOverdueCarLeadsToThePaymentPage() {
		// car 508 is overdue but not locked up
		MainActivity main = mainWithCar("13800138004", "丰田 粤B36912");
		String pay = "http://app-server.example/snow_v4/H5/mobilepay.aspx?userid=1005&token="
				+ BaseActivity.mCurUser.getAuthToken() + "&objectid=508&appkey=snowleopard-app";
		// the sticky notice
		View notice = main.findViewById(R.id.rl_msg_wrapper);
		assertEquals("设备即将到期，请及时充值", ((TextView) ((ViewGroup) notice).getChildAt(0)).getText().toString());
		notice.performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(pay, web.getStringExtra("url"));
		assertEquals("在线充值", web.getStringExtra("title"));
		assertEquals(3, web.getIntExtra("fromFlag", -1));
		// the dialog on the remote-control tile
		main.findViewById(R.id.hbv_hand_control).performClick();
		click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(pay, web.getStringExtra("url"));
	}

	@Test
	public void aLockedCarShowsTheLockUpNoticeAndBlocksTheTiles() {
		// car 505 is overdue and locked: the lock-up notice replaces the recharge one
		MainActivity main = mainWithCar("13800138002", "大众 粤B88888");
		View notice = main.findViewById(R.id.rl_msg_wrapper);
		assertEquals("设备已欠费停机，请及时充值", ((TextView) ((ViewGroup) notice).getChildAt(0)).getText().toString());
		for (int tile : new int[] { R.id.hbv_car_condition_query, R.id.hbv_hand_control }) {
			main.findViewById(tile).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			// only "I know", no way on to payment
			assertNull(d.getWindow().getDecorView().findViewWithTag(DialogInterface.BUTTON_NEGATIVE));
			assertEquals("我知道了", ((TextView) d.getWindow().getDecorView().findViewWithTag(DialogInterface.BUTTON_POSITIVE)).getText().toString());
			click(d, DialogInterface.BUTTON_POSITIVE);
			assertFalse(d.isShowing());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		notice.performClick();
		assertNull(main.findViewById(R.id.rl_msg_wrapper));
	}

	@Test
	public void backClosesTheMenuThenThePopupThenNeedsASecondPress() {
		MainActivity main = mainWithCar("13800138000", "大众 粤B12345");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		View menu = main.findViewById(R.id.rl_menu_my_car);
		main.findViewById(R.id.iv_ab_left_btn).performClick();
		assertTrue(menu.isShown());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(menu.isShown());
		assertTrue(TestUtil.idleUntil(() -> {
			main.findViewById(R.id.tv_quick_service).performClick();
			return popup() != null && popup().isShowing();
		}));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(popup().isShowing());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// a second press after 2 s counts as a first one again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void menuPlusPopupAndTilesOpenTheirScreens() {
		MainActivity main = mainWithCar("13800138000", "大众 粤B12345");
		assertTrue(TestUtil.idleUntil(() -> "张伟".equals(text(main, R.id.tv_wearer_nickname))));
		main.findViewById(R.id.iv_ab_left_btn).performClick();
		Object[][] entries = { { R.id.civ_avatar, UserCenterActivity.class }, { R.id.rl_menu_settings, SettingsActivity.class },
				{ R.id.rl_menu_my_car, MyCarListActivity.class }, { R.id.rl_menu_my_msg, MessageActivity.class },
				{ R.id.rl_menu_feedback, FeedbackActivity.class }, { R.id.rl_menu_about, AboutActivity.class },
				{ R.id.hbv_car_condition_query, CarConditionActivity.class }, { R.id.hbv_hand_control, HandCtrlActivity.class },
				{ R.id.hbv_service, ConvenientServiceActivity.class }, { R.id.hbv_4s, My4SStoreActivity.class } };
		for (Object[] e : entries) {
			main.findViewById((Integer) e[0]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
			if (e[1] == UserCenterActivity.class || e[1] == SettingsActivity.class) {
				assertEquals("张伟", ((com.prilalio.snowleopard.bean.UserInfo) next.getSerializableExtra("userInfo")).getName());
			}
			if (e[1] == AboutActivity.class) {
				assertTrue(next.getBooleanExtra("isFromMain", false));
			}
			assertNotNull(TestUtil.start((Class<? extends BaseActivity>) e[1], next));
		}
		main.findViewById(R.id.iv_ab_right_btn).performClick();
		for (Object[] e : new Object[][] { { R.id.ll_scan, QRCodeScanActivity.class }, { R.id.ll_share, ShareAppActivity.class } }) {
			main.findViewById(R.id.iv_ab_right_btn).performClick();
			assertTrue(popup().isShowing());
			popup().getContentView().findViewById((Integer) e[0]).performClick();
			assertFalse(popup().isShowing());
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
			if (e[1] == ShareAppActivity.class) {
				assertNotNull(TestUtil.start(ShareAppActivity.class, next)); // the scanner itself is started in the car tests
			}
		}
	}

	@Test
	public void aNewerVersionShowsTheUpdateDialogAndTheSameVersionNothing() {
		JSONObject v = HomeApi.SEED.getJSONObject("versions").getJSONObject("1");
		MainActivity main = mainWithCar("13800138000", "大众 粤B12345");
		assertTrue(TestUtil.idleUntil(() -> count("SoftVersion.aspx") > 0));
		long end = System.currentTimeMillis() + 500;
		TestUtil.idleUntil(() -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		v.put("Version", "1.1");
		try {
			((PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview)).setRefreshing();
			assertTrue(TestUtil.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(d).getMessage().toString().startsWith("最新版本号：1.1\n发布时间：2026-12-01"));
			assertEquals("立即更新", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		} finally {
			v.put("Version", "1.0");
		}
	}

	@Test
	public void theHomeScreenSubscribesToPushAndSetsTheAliasAndTag() {
		MainActivity main = mainWithCar("13800138000", "大众 粤B12345");
		String ok = "APP的JPUSH注册成功, alias和tag分别为：mg_xb_1001, mg_xb_10";
		assertTrue(TestUtil.idleUntil(() -> ShadowLog.getLogsForTag("JPUSH注册").stream().anyMatch(l -> ok.equals(l.msg))));
		assertEquals("1.0", HomeApi.SUBSCRIBED.get("1001"));
		// the stand-in refuses a second subscription with the text the app takes as "already subscribed"
		ShadowLog.reset();
		((PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview)).setRefreshing();
		assertTrue(TestUtil.idleUntil(() -> ShadowLog.getLogsForTag("JPUSH注册").stream().anyMatch(l -> ok.equals(l.msg))));
		assertTrue(ShadowLog.getLogsForTag("response").stream().anyMatch(l -> l.msg.contains("订阅信息请求无效,或许原先已经订阅过!")));
	}
}
