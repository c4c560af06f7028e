package com.prilalio.snowleopard.user;

import static com.prilalio.snowleopard.TestUtil.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.ui.LoginActivity;
import com.prilalio.snowleopard.ui.MainActivity;
import com.prilalio.snowleopard.ui.ModifyAccountActivity;
import com.prilalio.snowleopard.ui.ModifyPassWordActivity;
import com.prilalio.snowleopard.ui.MyAccountActivity;
import com.prilalio.snowleopard.ui.SettingsActivity;
import com.prilalio.snowleopard.ui.UserCenterActivity;
import com.prilalio.snowleopard.utils.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** I4 change the account's mobile, I5 change the password. */
@RunWith(RobolectricTestRunner.class)
public class MobileAndPasswordTest extends UserScreens {

	/** Logs in through LoginActivity; the toast when it refuses (no next screen). */
	private String refusedLogin(String tel, String pwd) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.actv_tel_num, tel);
		type(login, R.id.et_pwd, pwd);
		String toast = toastAfter(login, R.id.tv_btn_login);
		assertNull(shadowOf(login).getNextStartedActivity());
		return toast;
	}

	private ModifyAccountActivity modifyAccount(String tel) {
		MainActivity main = main(tel);
		main.findViewById(R.id.iv_ab_left_btn).performClick();
		UserCenterActivity uc = openFrom(main, main.findViewById(R.id.civ_avatar), UserCenterActivity.class);
		MyAccountActivity my = openFrom(uc, uc.findViewById(R.id.rl_user_center_account), MyAccountActivity.class);
		my.findViewById(R.id.tv_btn_change_account).performClick();
		((EditText) dialogView().findViewById(R.id.et_input)).setText("654321");
		assertEquals("密码验证失败", toastAfter(dialogView().findViewWithTag(DialogInterface.BUTTON_POSITIVE)));
		assertNull(shadowOf(my).getNextStartedActivity());
		((EditText) dialogView().findViewById(R.id.et_input)).setText("123456");
		return openFrom(my, dialogView().findViewWithTag(DialogInterface.BUTTON_POSITIVE), ModifyAccountActivity.class);
	}

	private static String toastAfter(Activity a, int button) {
		return toastAfter(a.findViewById(button));
	}

	private static String toastAfter(View button) {
		ShadowToast.reset();
		button.performClick();
		assertTrue(TestUtil.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changeTheMobileWithTheCodeSentToTheNewNumberThenLogInWithIt() {
		String tel = newAccount("13600136004", "郑明"), newTel = "13600136014";
		ModifyAccountActivity mod = modifyAccount(tel);
		type(mod, R.id.et_tel_num, newTel);
		assertEquals("验证码已发送至" + newTel, toastAfter(mod, R.id.tv_btn_get_verify_code));
		assertFalse(mod.findViewById(R.id.tv_btn_get_verify_code).isEnabled());
		type(mod, R.id.et_verify_code, state.smsCodes.get(newTel));
		mod.findViewById(R.id.tv_btn_confirm).performClick();
		Intent next = next(mod);
		assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());

		LoginActivity login = open(LoginActivity.class, next);
		assertEquals(newTel, text(login, R.id.actv_tel_num));
		type(login, R.id.et_pwd, "123456");
		login.findViewById(R.id.tv_btn_login).performClick();
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals(newTel, state.accounts.get(newTel).userMobile);
		assertNull(state.accounts.get(tel));
		assertEquals("该手机号尚未注册", refusedLogin(tel, "123456"));
	}

	@Test
	public void mobileChangeRefusesABadNumberOrCodeAndANumberInUse() {
		String tel = newAccount("13600136005", "郑明");
		ModifyAccountActivity mod = modifyAccount(tel);
		long sent = sent();
		type(mod, R.id.et_tel_num, "1360013601");
		mod.findViewById(R.id.tv_btn_get_verify_code).performClick();
		assertEquals("手机号码格式不正确", String.valueOf(((EditText) mod.findViewById(R.id.et_tel_num)).getError()));
		type(mod, R.id.et_tel_num, "13600136015");
		type(mod, R.id.et_verify_code, "");
		assertEquals("请输入验证码", toastAfter(mod, R.id.tv_btn_confirm));
		type(mod, R.id.et_verify_code, "12345");
		assertEquals("验证码错误", toastAfter(mod, R.id.tv_btn_confirm));
		assertEquals(sent, sent());

		// no code was sent to that number; another account has this one
		type(mod, R.id.et_verify_code, "123456");
		assertEquals("验证码不正确或已过期", toastAfter(mod, R.id.tv_btn_confirm));
		type(mod, R.id.et_tel_num, "13800138001");
		assertEquals("该手机号已注册，请直接登录", toastAfter(mod, R.id.tv_btn_get_verify_code));
		type(mod, R.id.et_verify_code, state.smsCodes.get("13800138001"));
		assertEquals("该手机号已注册", toastAfter(mod, R.id.tv_btn_confirm));
		assertNull(shadowOf(mod).getNextStartedActivity());
		assertEquals(tel, state.accounts.get(tel).userMobile);
		assertEquals("13800138001", state.accounts.get("13800138001").userMobile);
	}

	private ModifyPassWordActivity modifyPassword(MainActivity main) {
		main.findViewById(R.id.iv_ab_left_btn).performClick();
		SettingsActivity settings = openFrom(main, main.findViewById(R.id.rl_menu_settings), SettingsActivity.class);
		return openFrom(settings, settings.findViewById(R.id.rl_change_pwd), ModifyPassWordActivity.class);
	}

	private static String submit(ModifyPassWordActivity pw, String old, String pwd, String again) {
		type(pw, R.id.old_pwd, old);
		type(pw, R.id.new_pwd, pwd);
		type(pw, R.id.new_pwd_again, again);
		return toastAfter(pw, R.id.tv_btn);
	}

	@Test
	public void changeThePasswordThenOnlyTheNewOneLogsIn() {
		String tel = newAccount("13600136006", "郑明");
		MainActivity main = main(tel);
		ModifyPassWordActivity pw = modifyPassword(main);
		assertEquals("修改成功，请重新登录", submit(pw, "123456", "abc12345", "abc12345"));
		assertEquals(LoginActivity.class.getName(), next(pw).getComponent().getClassName());
		assertTrue(pw.isFinishing());
		assertTrue(main.isFinishing());
		assertEquals(CryptoUtils.MD5Encode("abc12345"), state.accounts.get(tel).pwd);
		assertEquals("密码错误，请重新输入", refusedLogin(tel, "123456"));
		assertEquals(MainActivity.class.getName(), TestUtil.login(tel, "abc12345").getComponent().getClassName());
	}

	@Test
	public void passwordChangeRefusesEmptyShortLongMismatchedOrWrongOldAndShowsTheStandInsReason() {
		String tel = newAccount("13600136007", "郑明");
		ModifyPassWordActivity pw = modifyPassword(main(tel));
		long sent = sent();
		assertEquals("原密码不能为空!", submit(pw, "", "abcdef", "abcdef"));
		assertEquals("新密码不能为空!", submit(pw, "123456", "", "abcdef"));
		assertEquals("密码须为6-20位", submit(pw, "123456", "abcde", "abcde"));
		assertEquals("密码须为6-20位", submit(pw, "123456", "abcdefghij0123456789x", "abcdefghij0123456789x"));
		assertEquals("重复新密码不能为空!", submit(pw, "123456", "abcdef", ""));
		assertEquals("两次输入的密码不一致！", submit(pw, "123456", "abcdef", "abcdeg"));
		assertEquals("旧密码输入错误，请重新输入!", submit(pw, "654321", "abcdef", "abcdef"));
		assertEquals(sent, sent());

		// changed meanwhile on another phone: the stand-in refuses the old password the app still holds
		state.accounts.get(tel).pwd = CryptoUtils.MD5Encode("999999");
		ShadowToast.reset();
		type(pw, R.id.old_pwd, "123456");
		pw.findViewById(R.id.tv_btn).performClick();
		assertTrue(TestUtil.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(pw.isFinishing());
		assertEquals(CryptoUtils.MD5Encode("999999"), state.accounts.get(tel).pwd);
	}
}
