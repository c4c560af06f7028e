package com.prilalio.snowleopard.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.server.StandInServer;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.MsgListActivity;
import com.prilalio.snowleopard.ui.MsgNotifierSettingsActivity;
import com.prilalio.snowleopard.ui.ShowDialogActivity;
import com.prilalio.snowleopard.ui.widget.SwitchButton;
import com.prilalio.snowleopard.utils.SettingsPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** G4 a pushed alert, G5 the notification settings. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final List<ActivityController<?>> mCtls = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<?> c : mCtls) {
			c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
		mCtls.add(c);
		return c.get();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void login(String mobile) {
		BaseActivity.mCarObjList.clear();
		BaseActivity.mCurCarObj = null;
		TestUtil.login(mobile, "123456");
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
	}

	/** Sends a broadcast as the JPush service does. */
	private static void push(Intent intent) {
		app().sendBroadcast(intent.setPackage(app().getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pushMessage(String text) {
		push(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, text));
	}

	private static void openNotification(String extras) {
		push(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extras)
				.putExtra(JPushInterface.EXTRA_MSG_ID, "1"));
	}

	/** Puts the app's process in the background (as when no screen of it is shown). */
	private static void toBackground() {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static boolean shows(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	private static String content(MsgListActivity list, int pos) {
		ListView lv = (ListView) list.findViewById(R.id.lv_messageinfo);
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.tv_msg_content)).getText().toString();
	}

	@Test
	public void aPushInTheForegroundIsShownAndCheckOpensTheSystemMessages() {
		login("13800138000");
		pushMessage("您的车辆粤B12345已熄火");
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(ShowDialogActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(notifications().isEmpty());

		ShowDialogActivity shown = open(ShowDialogActivity.class, next);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View root = d.getWindow().getDecorView();
		assertTrue(shows(root, "新消息"));
		assertTrue(shows(root, "您的车辆粤B12345已熄火"));
		root.findViewWithTag(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(shown.isFinishing());
		Intent list = shadowOf(shown).getNextStartedActivity();
		assertEquals(MsgListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(9, list.getIntExtra("msgType", -1));

		MsgListActivity sys = open(MsgListActivity.class, list);
		assertEquals("系统消息", ((TextView) sys.findViewById(R.id.tv_ab_title)).getText().toString());
		assertTrue(TestUtil.idleUntil(() -> ((ListView) sys.findViewById(R.id.lv_messageinfo)).getAdapter().getCount() > 0));
		assertEquals("系统将于12月20日凌晨2点至4点维护升级", content(sys, 0));
	}

	@Test
	public void inTheBackgroundAPushIsANotificationAndOnlyTypeOneOpensTheSystemMessages() {
		login("13800138000");
		toBackground();
		pushMessage("车辆粤B12345发生震动");
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("车辆定位", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("车辆粤B12345发生震动", n.extras.getString(Notification.EXTRA_TEXT));

		openNotification("{\"msg_type\":1}");
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(MsgListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(9, next.getIntExtra("msgType", -1));
		assertEquals("系统消息", next.getStringExtra("titile"));
		openNotification("{\"msg_type\":2}");
		openNotification("{}");
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	private static SwitchButton sw(Activity a, int id) {
		return (SwitchButton) a.findViewById(id);
	}

	@Test
	public void notificationSettingsLoadAreSavedOnBackAndShapeTheNotification() {
		login("13800138001");
		MsgNotifierSettingsActivity set = open(MsgNotifierSettingsActivity.class, new Intent());
		assertTrue(TestUtil.idleUntil(() -> sw(set, R.id.sb_receive_sys_msg).isSwitchOn()));
		assertTrue(sw(set, R.id.sb_receive_4s_msg).isSwitchOn());
		assertFalse(sw(set, R.id.sb_do_not_disturb).isSwitchOn());
		assertTrue(sw(set, R.id.sb_msg_sound_switch).isSwitchOn());
		assertFalse(sw(set, R.id.sb_msg_vibrate_switch).isSwitchOn());

		set.findViewById(R.id.rl_do_not_disturb).performClick();
		set.findViewById(R.id.rl_receive_4s_msg).performClick();
		set.findViewById(R.id.rl_msg_sound_switch).performClick();
		set.findViewById(R.id.rl_msg_vibrate_switch).performClick();
		assertFalse(SettingsPref.getInstance().isMsgSound());
		assertTrue(SettingsPref.getInstance().isMsgVibrate());
		// sound and vibration go to the notification builder at once
		toBackground();
		pushMessage("保养提醒");
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, notifications().get(0).defaults);
		set.findViewById(R.id.rl_msg_sound_switch).performClick();
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		pushMessage("年检提醒");
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
				notifications().get(0).defaults);

		set.onBackPressed();
		assertTrue(TestUtil.idleUntil(() -> StandInServer.get().log().stream()
				.anyMatch(l -> l.contains("setpush") && l.contains("13800138001") && l.contains("night=1") && l.contains("4s=0"))));
		assertTrue(TestUtil.idleUntil(() -> SettingsPref.getInstance().isDoNoDisturb()));
		assertFalse(SettingsPref.getInstance().getReceive4sMsg());

		// what was saved is what loads next
		MsgNotifierSettingsActivity again = open(MsgNotifierSettingsActivity.class, new Intent());
		assertTrue(TestUtil.idleUntil(() -> sw(again, R.id.sb_do_not_disturb).isSwitchOn()));
		assertTrue(sw(again, R.id.sb_receive_sys_msg).isSwitchOn());
		assertFalse(sw(again, R.id.sb_receive_4s_msg).isSwitchOn());
		assertTrue(sw(again, R.id.sb_msg_vibrate_switch).isSwitchOn());
		// the arrow at the top saves the same way
		again.findViewById(R.id.rl_do_not_disturb).performClick();
		again.findViewById(R.id.iv_ab_left_btn).performClick();
		assertTrue(TestUtil.idleUntil(() -> !SettingsPref.getInstance().isDoNoDisturb()));
		assertTrue(again.isFinishing());
	}
}
