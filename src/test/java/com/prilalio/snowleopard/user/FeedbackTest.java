package com.prilalio.snowleopard.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.server.UserApi;
import com.prilalio.snowleopard.ui.FeedbackActivity;
import com.prilalio.snowleopard.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J5 send feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends UserScreens {

	private static String repeat(int n) {
		return new String(new char[n]).replace('\0', '好');
	}

	@Test
	public void feedbackFromTheMenuIsCountedSentAndStored() {
		String tel = newAccount("13600136008", "郑明");
		MainActivity main = main(tel);
		main.findViewById(R.id.iv_ab_left_btn).performClick();
		FeedbackActivity fb = openFrom(main, main.findViewById(R.id.rl_menu_feedback), FeedbackActivity.class);
		assertEquals("200", text(fb, R.id.tv_textsize));
		type(fb, R.id.et_feedback, "地图 偶尔卡顿\n希望改进");
		assertEquals("188", text(fb, R.id.tv_textsize));
		int stored = UserApi.FEEDBACK.size();
		fb.findViewById(R.id.btn_sb_info).performClick();
		assertTrue(TestUtil.idleUntil(fb::isFinishing));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject f = UserApi.FEEDBACK.get(stored);
		assertEquals(tel, f.getString("mobile"));
		assertEquals("地图 偶尔卡顿 希望改进", f.getString("content"));
		assertEquals("1.0", f.getString("version"));
	}

	@Test
	public void feedbackWithAnAmpersandArrivesWhole() {
		TestUtil.login();
		FeedbackActivity fb = open(FeedbackActivity.class, new Intent());
		int stored = UserApi.FEEDBACK.size();
		type(fb, R.id.et_feedback, "油耗高&噪音大");
		fb.findViewById(R.id.btn_sb_info).performClick();
		assertTrue(TestUtil.idleUntil(fb::isFinishing));
		assertEquals("油耗高&噪音大", UserApi.FEEDBACK.get(stored).getString("content"));
	}

	@Test
	public void emptyOrOverlongFeedbackIsRefusedAndTheCounterTurnsRed() {
		TestUtil.login();
		FeedbackActivity fb = open(FeedbackActivity.class, new Intent());
		long sent = sent();
		fb.findViewById(R.id.btn_sb_info).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		type(fb, R.id.et_feedback, "  " + repeat(205) + "  ");
		assertEquals("已超出5个字", text(fb, R.id.tv_textsize));
		assertEquals(Color.RED, ((TextView) fb.findViewById(R.id.tv_textsize)).getCurrentTextColor());
		fb.findViewById(R.id.btn_sb_info).performClick();
		assertEquals("已超出5个字", ShadowToast.getTextOfLatestToast());
		// the limit counts the trimmed text
		type(fb, R.id.et_feedback, "  " + repeat(200) + "  ");
		assertEquals("0", text(fb, R.id.tv_textsize));
		assertEquals(Color.rgb(0x67, 0x67, 0x67), ((TextView) fb.findViewById(R.id.tv_textsize)).getCurrentTextColor());
		assertEquals(sent, sent());
		assertFalse(fb.isFinishing());
	}
}
