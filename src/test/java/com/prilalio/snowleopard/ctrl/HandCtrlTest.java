package com.prilalio.snowleopard.ctrl;

import static com.prilalio.snowleopard.ctrl.CtrlHelper.cmdCount;
import static com.prilalio.snowleopard.ctrl.CtrlHelper.device;
import static com.prilalio.snowleopard.ctrl.CtrlHelper.dialogClick;
import static com.prilalio.snowleopard.ctrl.CtrlHelper.dialogTexts;
import static com.prilalio.snowleopard.ctrl.CtrlHelper.lastCmd;
import static com.prilalio.snowleopard.ctrl.CtrlHelper.lastSms;
import static com.prilalio.snowleopard.ctrl.CtrlHelper.texts;
import static com.prilalio.snowleopard.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONObject;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.ui.HandCtrlActivity;
import com.prilalio.snowleopard.ui.HandCtrlOtherCmdActivity;
import com.prilalio.snowleopard.ui.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** E1-E5: remote commands by network, SMS and voice call, other commands, command history. */
@RunWith(RobolectricTestRunner.class)
public class HandCtrlTest {

	private JSONObject saved;

	@Before
	public void save() {
		saved = CtrlHelper.save(501);
	}

	@After
	public void restore() {
		CtrlHelper.restore(saved);
		TestUtil.freshVolley();
	}

	/** Logs in as 13800138000 (car 501) and opens the remote control from its home tile. */
	private HandCtrlActivity open(String status) {
		HandCtrlActivity a = TestUtil.start(HandCtrlActivity.class, CtrlHelper.tapHomeTile("13800138000", R.id.hbv_hand_control));
		assertTrue(idleUntil(() -> texts(a.findViewById(R.id.tv_cur_car_status)).equals(status + "|")));
		return a;
	}

	/** Taps the button and waits until the stand-in has the command and the screen says it was sent. */
	private void send(HandCtrlActivity a, int button, String cmd) {
		int n = cmdCount(501);
		a.findViewById(button).performClick();
		if (button == R.id.iv_handctrl_tailbox) {
			assertTrue(dialogTexts().contains("确定开启尾箱吗？"));
			dialogClick(DialogInterface.BUTTON_POSITIVE);
		}
		assertTrue(idleUntil(() -> cmdCount(501) == n + 1 && dialogTexts().contains("指令发送成功")));
		assertEquals(cmd + "/0", lastCmd(501));
	}

	@Test
	public void remoteCommandsChangeTheCarAndPlayTheirSound() {
		HandCtrlActivity a = open("在线");
		SoundPool sounds = ReflectionHelpers.getField(a, "mSoundPool");
		JSONObject car = device(501);

		send(a, R.id.iv_handctrl_unlock_ic, "UNLOCK");
		assertEquals(0, car.getIntValue("lock"));
		send(a, R.id.iv_handctrl_lock_ic, "LOCK");
		assertEquals(1, car.getIntValue("lock"));
		a.findViewById(R.id.rl_start_time_pikcer).performClick();
		SeekBar delay = ReflectionHelpers.getField(a, "sb_seekbar");
		delay.setProgress(7);
		assertEquals(9, delay.getProgress());
		send(a, R.id.iv_handctrl_starteng, "START20");
		assertEquals(1, car.getIntValue("acc"));
		send(a, R.id.iv_handctrl_tailbox, "TRUNK");
		assertEquals(1, car.getIntValue("trunk"));
		send(a, R.id.iv_handctrl_findcar, "FINDCAR");
		assertEquals(1, car.getIntValue("light"));

		for (int raw : new int[] { R.raw.voice_unlock, R.raw.voice_lock, R.raw.voice_starteng, R.raw.voice_trunk,
				R.raw.voice_locate_car }) {
			assertTrue(shadowOf(sounds).wasResourcePlayed(raw));
		}
	}

	@Test
	public void anOfflineCarTakesTheCommandBySmsAndTheSentSmsIsLogged() throws Exception {
		device(501).put("online", 0);
		HandCtrlActivity a = open("离线");

		a.findViewById(R.id.iv_handctrl_unlock_ic).performClick();
		assertTrue(dialogTexts().contains("车辆不在线或网络不可用"));
		dialogClick(R.id.tv_cmd_channel_sms);
		assertTrue(dialogTexts().contains("确定发送开锁指令吗？"));
		dialogClick(DialogInterface.BUTTON_POSITIVE);
		assertEquals("13900000001:UNLOCK", lastSms());

		CtrlHelper.smsSent();
		assertTrue(idleUntil(() -> lastCmd(501).equals("UNLOCK/2")));
		assertTrue(texts(a).contains("指令发送成功"));
		assertEquals(0, device(501).getIntValue("lock"));
	}

	@Test
	public void voiceChannelCallsTheCarsSim() {
		HandCtrlActivity a = open("在线");
		a.findViewById(R.id.iv_handctrl_speech_remote_ctrl_dial).performClick();
		assertTrue(dialogTexts().contains("将拨打设备电话"));
		dialogClick(DialogInterface.BUTTON_POSITIVE);

		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
		assertTrue(idleUntil(() -> lastCmd(501).equals("0#/1")));
	}

	@Test
	public void otherCommandsAreConfirmedThenSent() {
		device(501).put("acc", 1);
		HandCtrlActivity hand = open("在线");
		hand.findViewById(R.id.iv_handctrl_other_cmd).performClick();
		Intent next = shadowOf(hand).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("isCarOnline", false));

		HandCtrlOtherCmdActivity a = TestUtil.start(HandCtrlOtherCmdActivity.class, next);
		ListView list = a.findViewById(R.id.lv_listview);
		assertEquals("远程熄火|", texts(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_handctrl_other_cmd_name)));
		list.performItemClick(null, 0, 0);
		assertTrue(dialogTexts().contains("确定发送远程熄火指令吗？"));
		dialogClick(DialogInterface.BUTTON_POSITIVE);

		assertTrue(idleUntil(() -> lastCmd(501).equals("ACCOFF/0") && texts(a).contains("指令发送成功")));
		assertEquals(0, device(501).getIntValue("acc"));
	}

	@Test
	public void historyButtonOpensThisUsersCommandRecords() {
		HandCtrlActivity a = open("在线");
		a.findViewById(R.id.iv_ab_right_btn).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("遥控记录", next.getStringExtra("title"));
		assertTrue(next.getStringExtra("url").startsWith("http://app-server.example/snow_v4/H5/SendCMDList.aspx?userid=1001&token="
				+ TestUtil.startServer().state().accounts.get("13800138000").authToken + "&appkey="));
	}

	@Test
	public void channelChoiceFollowsNetworkAndCarState() throws Exception {
		// No network: the channel dialog instead of a request; retry once the network is back sends it.
		HandCtrlActivity a = open("在线");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		int n = cmdCount(501);
		a.findViewById(R.id.iv_handctrl_lock_ic).performClick();
		assertTrue(dialogTexts().contains("车辆不在线或网络不可用"));
		shadowOf(cm).setActiveNetworkInfo(net);
		dialogClick(R.id.tv_cmd_retry);
		assertTrue(idleUntil(() -> cmdCount(501) == n + 1));
		assertEquals("LOCK/0", lastCmd(501));

		// An offline car on the other-commands screen goes by SMS, logged once sent.
		Intent offline = new Intent().putExtra("isCarOnline", false);
		HandCtrlOtherCmdActivity other = TestUtil.start(HandCtrlOtherCmdActivity.class, offline);
		ListView list = other.findViewById(R.id.lv_listview);
		list.performItemClick(null, 1, 1);
		dialogClick(DialogInterface.BUTTON_POSITIVE);
		assertEquals("13900000001:STATUS", lastSms());
		CtrlHelper.smsSent();
		assertTrue(idleUntil(() -> lastCmd(501).equals("STATUS/2")));

		// A car without a SIM: no SMS, a notice.
		device(501).put("online", 0);
		device(501).put("sim", "");
		a = open("离线");
		a.findViewById(R.id.iv_handctrl_findcar).performClick();
		dialogClick(R.id.tv_cmd_channel_sms);
		dialogClick(DialogInterface.BUTTON_POSITIVE);
		assertEquals("13900000001:STATUS", lastSms());
		assertEquals("车辆未设置SIM卡号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCarLockedUpWhileTheScreenIsOpenGetsNoCommand() {
		HandCtrlActivity a = open("在线");
		device(501).put("canstate", 4);
		int n = cmdCount(501);
		a.findViewById(R.id.iv_handctrl_unlock_ic).performClick();
		assertTrue(idleUntil(() -> texts(a).contains("指令发送失败")));
		assertEquals(n, cmdCount(501));
		assertEquals(1, device(501).getIntValue("lock"));
	}
}
