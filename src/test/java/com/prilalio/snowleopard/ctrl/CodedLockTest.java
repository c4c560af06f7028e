package com.prilalio.snowleopard.ctrl;

import static com.prilalio.snowleopard.ctrl.CtrlHelper.dialogClick;
import static com.prilalio.snowleopard.ctrl.CtrlHelper.dialogTexts;
import static com.prilalio.snowleopard.ctrl.CtrlHelper.texts;
import static com.prilalio.snowleopard.ctrl.CtrlHelper.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.prilalio.snowleopard.MGApp;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.bean.User;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.CodedLockActivity;
import com.prilalio.snowleopard.ui.CodedLockManagerkActivity;
import com.prilalio.snowleopard.ui.LoginActivity;
import com.prilalio.snowleopard.ui.SettingsActivity;
import com.prilalio.snowleopard.ui.VerifyCodedLockActivity;
import com.prilalio.snowleopard.utils.LockPatternPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/** E6-E8: turn the security code on, change or turn it off, unlock after leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class CodedLockTest {

	private SettingsActivity settings;

	@Before
	public void logIn() {
		TestUtil.login();
		CodedLockManagerkActivity.initTimes();
		VerifyCodedLockActivity.isAlreadyOnBackGround = false;
		settings = TestUtil.start(SettingsActivity.class, new Intent());
	}

	/** Resumed screens register the home-key receiver in a static field while a code is set: let the next test start without it. */
	@After
	public void forgetHomeKeyReceiver() {
		ReflectionHelpers.setStaticField(BaseActivity.class, "mHomeKeyReceiver", null);
	}

	private static String code() {
		return LockPatternPref.getInstance().getLockPattern(1001);
	}

	private static void setCode(String code) {
		LockPatternPref.getInstance().beginTransaction().setLockPattern(1001, code).commit();
	}

	private String lockLabel() {
		return texts(settings.findViewById(R.id.tv_code_lock_switch_status));
	}

	/** Taps the Settings row and returns the screen it asks for. */
	private Intent tapLockRow() {
		settings.findViewById(R.id.rl_settings_set_pwd_lock).performClick();
		return shadowOf(settings).getNextStartedActivity();
	}

	private static CodedLockManagerkActivity manager(Intent intent) {
		return TestUtil.start(CodedLockManagerkActivity.class, intent);
	}

	private static String error(Activity a) {
		return texts(a.findViewById(R.id.set_codedlock_tv_prompt_error));
	}

	private static void assertBackToLogin(Activity a) {
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
		assertEquals("", code());
	}

	@Test
	public void turnTheCodeOnFromSettings() {
		assertEquals("已关闭|", lockLabel());
		Intent next = tapLockRow();
		assertEquals(1, next.getIntExtra(CodedLockManagerkActivity.SET_CODEDLOCK_TYPE, -1));
		CodedLockManagerkActivity a = manager(next);
		type(a, "1234");
		assertEquals("请再次输入密码|", texts(a.findViewById(R.id.set_coded_lock_prompt)));
		type(a, "1234");
		assertEquals("安全锁设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals("1234", code());
		assertEquals("已开启|", lockLabel());
	}

	@Test
	public void aMismatchStartsTheCodeAgain() {
		CodedLockManagerkActivity a = manager(tapLockRow());
		type(a, "1234");
		type(a, "4321");
		assertEquals("两次输入的密码不一致|", error(a));
		assertEquals("请设置安全锁密码|", texts(a.findViewById(R.id.set_coded_lock_prompt)));
		assertEquals("", code());
		type(a, "5678");
		type(a, "5678");
		assertEquals("5678", code());
	}

	@Test
	public void changeThenTurnOffTheCode() {
		setCode("1234");
		settings = TestUtil.start(SettingsActivity.class, new Intent());
		assertEquals("已开启|", lockLabel());
		Intent next = tapLockRow();
		assertEquals(CodedLockActivity.class.getName(), next.getComponent().getClassName());
		CodedLockActivity lock = TestUtil.start(CodedLockActivity.class, next);

		lock.findViewById(R.id.tv_coded_lock_reset).performClick();
		CodedLockManagerkActivity reset = manager(shadowOf(lock).getNextStartedActivity());
		type(reset, "1234");
		assertEquals("请输入新密码|", texts(reset.findViewById(R.id.set_coded_lock_prompt)));
		type(reset, "5678");
		type(reset, "5678");
		assertEquals("安全锁密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("5678", code());

		lock.findViewById(R.id.tv_coded_lock_close).performClick();
		CodedLockManagerkActivity close = manager(shadowOf(lock).getNextStartedActivity());
		type(close, "5678");
		assertEquals("安全锁已关闭", ShadowToast.getTextOfLatestToast());
		assertEquals("", code());
		assertEquals("已关闭|", lockLabel());
	}

	@Test
	public void wrongCodesCountDownAndTheFifthLogsOut() throws Exception {
		setCode("1234");
		Intent close = new Intent().putExtra(CodedLockManagerkActivity.SET_CODEDLOCK_TYPE, 2);
		CodedLockManagerkActivity a = manager(close);
		for (int left = 4; left >= 1; left--) {
			type(a, "0000");
			assertEquals("密码错误，还可输入" + left + "次|", error(a));
		}
		assertTrue(dialogTexts().contains("仅剩最后一次机会"));
		type(a, "0000");
		assertBackToLogin(a);
		assertEquals("", User.getDao(MGApp.getHelper()).queryForId("13800138000").getUserPwd());

		// the reset screen counts the same way, and a later one starts again with all tries
		setCode("1234");
		Intent reset = new Intent().putExtra(CodedLockManagerkActivity.SET_CODEDLOCK_TYPE, 0);
		a = manager(reset);
		for (int i = 0; i < 5; i++) {
			type(a, "0000");
		}
		assertBackToLogin(a);
		setCode("1234");
		a = manager(reset);
		type(a, "0000");
		assertEquals("密码错误，还可输入4次|", error(a));
	}

	private static void pressHome() {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
	}

	@Test
	public void homeKeyLocksTheAppUntilTheCodeIsTyped() {
		setCode("1234");
		settings = TestUtil.start(SettingsActivity.class, new Intent());
		// back in the app before the 5 s are up: no lock
		pressHome();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		pressHome();
		ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(settings.getPackageName(), 1, null);
		away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) settings.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(away));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VerifyCodedLockActivity.class.getName(), next.getComponent().getClassName());

		VerifyCodedLockActivity a = TestUtil.start(VerifyCodedLockActivity.class, next);
		type(a, "1111");
		assertEquals("密码错误，还可输入4次|", texts(a.findViewById(R.id.verify_codedlock_tv_prompt_error)));
		type(a, "1234");
		assertTrue(a.isFinishing());
		assertEquals("1234", code());
	}

	@Test
	public void theLockScreenLogsOutAfterFiveWrongCodesOrWhenForgotten() {
		setCode("1234");
		VerifyCodedLockActivity a = TestUtil.start(VerifyCodedLockActivity.class, new Intent());
		for (int left = 4; left >= 1; left--) {
			type(a, "0000");
			assertEquals("密码错误，还可输入" + left + "次|", texts(a.findViewById(R.id.verify_codedlock_tv_prompt_error)));
		}
		type(a, "0000");
		assertBackToLogin(a);

		setCode("1234");
		a = TestUtil.start(VerifyCodedLockActivity.class, new Intent());
		a.findViewById(R.id.tv_ab_right_btn).performClick();
		assertTrue(dialogTexts().contains("忘记密码需清除安全锁并重新登录"));
		dialogClick(DialogInterface.BUTTON_POSITIVE);
		assertBackToLogin(a);
	}
}
