package com.prilalio.snowleopard.user;

import static com.prilalio.snowleopard.TestUtil.showsImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.server.HomeApi;
import com.prilalio.snowleopard.ui.AboutActivity;
import com.prilalio.snowleopard.ui.MainActivity;
import com.prilalio.snowleopard.ui.ShareAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J2 check for an update, J3 rate the app, J4 share the app. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends UserScreens {

	private static final JSONObject VERSION = HomeApi.SEED.getJSONObject("versions").getJSONObject("1");

	/** About as the home menu opens it. */
	private AboutActivity about() {
		TestUtil.login();
		return open(AboutActivity.class, new Intent().putExtra("isFromMain", true));
	}

	private static boolean shows(Activity a, int id, String text) {
		return TestUtil.idleUntil(() -> a.findViewById(id).getVisibility() == View.VISIBLE && text.equals(text(a, id)));
	}

	@Test
	public void aboutChecksOnOpeningAndItsRowOffersTheNewVersion() {
		AboutActivity about = about();
		assertEquals("1.0", text(about, R.id.app_version));
		assertTrue(shows(about, R.id.tv_newver_info, "已是最新版"));
		VERSION.put("Version", "1.1");
		try {
			about.findViewById(R.id.rl_check_update).performClick();
			assertTrue(shows(about, R.id.tv_newver_info, "发现新版: v1.1"));
			about.findViewById(R.id.rl_check_update).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("最新版本号：1.1\n发布时间：2026-12-01\n新版特性：修复已知问题", shadowOf(d).getMessage().toString());
			assertEquals("立即更新", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(d.isShowing());
		} finally {
			VERSION.put("Version", "1.0");
		}
	}

	@Test
	public void updateNeedsStorageAndNoVersionInfoShowsTheReason() {
		JSONObject versions = HomeApi.SEED.getJSONObject("versions");
		versions.remove("1");
		try {
			about();
			assertTrue(TestUtil.idleUntil(() -> "暂无版本信息".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			versions.put("1", VERSION);
		}
		VERSION.put("Version", "1.1");
		try {
			AboutActivity about = about();
			assertTrue(shows(about, R.id.tv_newver_info, "发现新版: v1.1"));
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
			about.findViewById(R.id.rl_func_intro).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("未检测到sd卡，请插入sd卡后再进行更新", ShadowToast.getTextOfLatestToast());
		} finally {
			VERSION.put("Version", "1.0");
		}
	}

	@Test
	public void rateOpensTheMarketOrSaysThereIsNone() {
		AboutActivity about = about();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.rl_rate_me).performClick();
		assertEquals("您的手机未安装应用市场!", ShadowToast.getTextOfLatestToast());

		ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(market);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(market, filter);
		about.findViewById(R.id.rl_rate_me).performClick();
		Intent rate = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.prilalio.snowleopard", rate.getDataString());
	}

	/** The chooser the UMeng stand-in opens: {title, text}. */
	private static String[] shared(Activity a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return new String[] { String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)), send.getStringExtra(Intent.EXTRA_TEXT) };
	}

	@Test
	public void shareTheAppFromThePlusPopupWithItsQrCodeAndFromAbout() {
		MainActivity main = main("13800138000");
		main.findViewById(R.id.iv_ab_right_btn).performClick();
		ShareAppActivity share = openFrom(main, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.ll_share), ShareAppActivity.class);
		assertTrue(showsImage(share.findViewById(R.id.iv_ercode), 240));
		share.findViewById(R.id.btn_share).performClick();
		String[] s = shared(share);
		assertTrue(s[0], s[0].startsWith("我在用【") && s[0].endsWith("】"));
		assertTrue(s[1], s[1].endsWith(" - 用手机控制你的爱车 http://app-server.example/snow_v4/H5/share.aspx"));

		AboutActivity about = open(AboutActivity.class, new Intent().putExtra("isFromMain", true));
		about.findViewById(R.id.rl_share_this_app).performClick();
		s = shared(about);
		assertEquals("我正在使用【智能掌控】", s[0]);
		assertEquals("智能车掌控 http://www.smartcar.example", s[1]);
	}
}
