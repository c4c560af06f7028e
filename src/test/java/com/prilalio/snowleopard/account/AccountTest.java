package com.prilalio.snowleopard.account;

import static com.prilalio.snowleopard.TestUtil.clickDialog;
import static com.prilalio.snowleopard.TestUtil.launch;
import static com.prilalio.snowleopard.TestUtil.next;
import static com.prilalio.snowleopard.TestUtil.popupClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.api.ApiClient;
import com.prilalio.snowleopard.bean.CarObject;
import com.prilalio.snowleopard.bean.PwdQuestion;
import com.prilalio.snowleopard.bean.UserInfo;
import com.prilalio.snowleopard.server.AccountApi;
import com.prilalio.snowleopard.server.StandInServer;
import com.prilalio.snowleopard.server.State;
import com.prilalio.snowleopard.ui.AddCarGuideActivity;
import com.prilalio.snowleopard.ui.AvatarCropActivity;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.LoginActivity;
import com.prilalio.snowleopard.ui.MainActivity;
import com.prilalio.snowleopard.ui.RegisterActivity;
import com.prilalio.snowleopard.ui.SetNewPwdActivity;
import com.prilalio.snowleopard.ui.SetPwdProtectionActivity;
import com.prilalio.snowleopard.ui.SetUserInfoActivity;
import com.prilalio.snowleopard.ui.SettingsActivity;
import com.prilalio.snowleopard.utils.CryptoUtils;
import com.prilalio.snowleopard.utils.LoadPref;
import com.prilalio.snowleopard.utils.VersionUtils;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A4 register, A5 reset the password, A6 profile and avatar, A7 security questions, I6 log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private final State state = TestUtil.startServer().state();
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Test
	public void registerWithTheSmsCodeLogsInAndOpensTheProfile() {
		String tel = "13900139001";
		Activity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.tv_btn_register).performClick();
		RegisterActivity reg = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());

		type(reg, R.id.et_tel_num, tel);
		reg.findViewById(R.id.rl_btn_get_verify_code).performClick();
		assertTrue(TestUtil.idleUntil(() -> ("验证码已发送至" + tel).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(text(reg, R.id.tv_btn_get_verify_code).matches("(60|59)秒后重发"));
		assertFalse(reg.findViewById(R.id.rl_btn_get_verify_code).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新发送", text(reg, R.id.tv_btn_get_verify_code));
		assertTrue(reg.findViewById(R.id.rl_btn_get_verify_code).isEnabled());

		type(reg, R.id.et_verify_code, state.smsCodes.get(tel));
		type(reg, R.id.et_pwd, "abc123");
		reg.findViewById(R.id.tv_btn_reg).performClick();
		Intent next = next(reg);
		State.Account a = state.accounts.get(tel);
		assertEquals(SetUserInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(a.userId, next.getIntExtra("uid", 0));
		assertTrue(next.getBooleanExtra("isFromRegister", false));
		assertEquals(CryptoUtils.MD5Encode("abc123"), a.pwd);
		assertEquals(a.authToken, ApiClient.getToken());
		assertEquals(tel, BaseActivity.mCurUser.getUserMobile());
		// the next start does not log in by itself: only the log-in screen keeps the password
		launchWithoutLogin();
	}

	/** Launches the app from SplashActivity; asserts that the start sent no login. The screen it opens. */
	private static Intent launchWithoutLogin() {
		int sent = StandInServer.get().log().size();
		Intent next = launch();
		assertTrue(StandInServer.get().log().subList(sent, StandInServer.get().log().size()).stream()
				.noneMatch(l -> l.contains("/userLogin")));
		return next;
	}

	@Test
	public void registerRefusesBadInputAWrongCodeAndARegisteredNumber() {
		RegisterActivity reg = open(RegisterActivity.class, new Intent());
		int sent = StandInServer.get().log().size();
		type(reg, R.id.et_tel_num, "1390013900");
		reg.findViewById(R.id.rl_btn_get_verify_code).performClick();
		assertEquals("手机号码格式不正确", String.valueOf(((EditText) reg.findViewById(R.id.et_tel_num)).getError()));
		type(reg, R.id.et_tel_num, "13900139002");
		assertEquals("请输入验证码", submit(reg, R.id.tv_btn_reg, "", "abc123"));
		assertEquals("验证码错误", submit(reg, R.id.tv_btn_reg, "12345", "abc123"));
		assertEquals("请输入密码", submit(reg, R.id.tv_btn_reg, "123456", ""));
		assertEquals("密码须为6-20位", submit(reg, R.id.tv_btn_reg, "123456", "12345"));
		assertEquals("密码须为6-20位", submit(reg, R.id.tv_btn_reg, "123456", "123456789012345678901"));
		assertEquals(sent, StandInServer.get().log().size());

		// no code was sent to this number: the stand-in refuses, the screen shows its reason
		submit(reg, R.id.tv_btn_reg, "123456", "abc123");
		assertTrue(TestUtil.idleUntil(() -> "验证码不正确或已过期".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(state.accounts.containsKey("13900139002"));

		type(reg, R.id.et_tel_num, "13800138001");
		reg.findViewById(R.id.rl_btn_get_verify_code).performClick();
		assertTrue(TestUtil.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该手机号已注册，是否直接登录？")));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800138001", next.getStringExtra("telNum"));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
	}

	@Test
	public void resetThePasswordWithTheCodeSentOnOpenAndLogInWithIt() {
		String tel = newAccount("13700137001");
		SetNewPwdActivity.isAlreadySendMsg = false; // a fresh start of the app
		Activity login = open(LoginActivity.class, new Intent());
		type(login, R.id.actv_tel_num, tel);
		login.findViewById(R.id.tv_btn_forget_pwd).performClick();
		SetNewPwdActivity set = open(SetNewPwdActivity.class, shadowOf(login).getNextStartedActivity());
		assertTrue(TestUtil.idleUntil(() -> set.findViewById(R.id.tv_send_sms).getVisibility() == View.VISIBLE));

		type(set, R.id.et_verify_code, state.smsCodes.get(tel));
		type(set, R.id.et_pwd, "newpwd1");
		set.findViewById(R.id.tv_btn_confirm).performClick();
		Intent next = next(set);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(tel, next.getStringExtra("mobile"));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());

		TestUtil.login(tel, "newpwd1");
		assertEquals(tel, BaseActivity.mCurUser.getUserMobile());
	}

	@Test
	public void resetPasswordRefusesNoNumberBadInputAndAWrongCode() {
		SetNewPwdActivity.isAlreadySendMsg = false;
		int sent = StandInServer.get().log().size();
		open(SetNewPwdActivity.class, new Intent());
		assertEquals("手机号为空!", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, StandInServer.get().log().size());

		String tel = newAccount("13700137002");
		SetNewPwdActivity set = open(SetNewPwdActivity.class, new Intent().putExtra("mobile", tel));
		assertTrue(TestUtil.idleUntil(() -> set.findViewById(R.id.tv_send_sms).getVisibility() == View.VISIBLE));
		sent = StandInServer.get().log().size();
		assertEquals("请输入验证码", submit(set, R.id.tv_btn_confirm, "", "abc123"));
		assertEquals("验证码错误", submit(set, R.id.tv_btn_confirm, "1234567", "abc123"));
		assertEquals("请输入密码", submit(set, R.id.tv_btn_confirm, "123456", ""));
		assertEquals("密码须为6-20位", submit(set, R.id.tv_btn_confirm, "123456", "12345"));
		assertEquals(sent, StandInServer.get().log().size());

		submit(set, R.id.tv_btn_confirm, state.smsCodes.get(tel).equals("000000") ? "111111" : "000000", "abc123");
		assertTrue(TestUtil.idleUntil(() -> "验证码不正确或已过期".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(set).getNextStartedActivity());
		assertEquals(CryptoUtils.MD5Encode("123456"), state.accounts.get(tel).pwd);
	}

	@Test
	public void completeTheProfileWithAnAvatarFromTheAlbum() throws Exception {
		String tel = newAccount("13700137003");
		TestUtil.login(tel, "123456");
		int uid = state.accounts.get(tel).userId;
		SetUserInfoActivity info = open(SetUserInfoActivity.class,
				new Intent().putExtra("uid", uid).putExtra("isFromRegister", true));

		// avatar: album -> crop -> the cropped bitmap comes back
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		info.findViewById(R.id.civ_avatar).performClick();
		popupClick(R.id.tv_from_local_album);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals(photo.getAbsolutePath(), crop.getStringExtra("imgPath"));
		shadowOf(info).clearNextStartedActivities(); // the album's Intent
		AvatarCropActivity cropper = open(AvatarCropActivity.class, crop);
		cropper.findViewById(R.id.iv_ab_right_btn).performClick();
		assertTrue(cropper.isFinishing());

		type(info, R.id.et_user_name, "赵六");
		type(info, R.id.et_drive_age, "5");
		info.findViewById(R.id.rl_user_gender).performClick();
		popupClick(R.id.tv_gender_male);
		assertEquals("男", text(info, R.id.tv_user_gender));
		info.findViewById(R.id.rl_user_city).performClick();
		firstEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("深圳");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("深圳", text(info, R.id.tv_user_city));

		info.findViewById(R.id.tv_btn).performClick();
		Intent next = next(info);
		assertEquals(SetPwdProtectionActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isFromRegister", false));
		JSONObject p = new JSONObject(AccountApi.profiles.get(uid).toJSONString());
		assertEquals("赵六", p.getString("name"));
		assertEquals(5, p.getInt("driveyear"));
		assertEquals(1, p.getInt("sex"));
		assertEquals("深圳", p.getString("city"));
		assertTrue(p.getString("avatar").startsWith("http://app-server.example/"));
		byte[] jpeg = AccountApi.avatars.get(uid);
		assertEquals(0xd8, jpeg[1] & 0xff);
		assertEquals(1, state.accounts.get(tel).isData);
	}

	@Test
	public void profileRefusesAnEmptyNameOrDrivingYearsAndBackUntilSubmitted() {
		String tel = newAccount("13700137004");
		TestUtil.login(tel, "123456");
		SetUserInfoActivity info = open(SetUserInfoActivity.class,
				new Intent().putExtra("uid", state.accounts.get(tel).userId).putExtra("isFromRegister", true));
		int sent = StandInServer.get().log().size();
		info.findViewById(R.id.tv_btn).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(info, R.id.et_user_name, "赵六");
		info.findViewById(R.id.tv_btn).performClick();
		assertEquals("请输入驾龄", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, StandInServer.get().log().size());

		info.onBackPressed();
		assertEquals("请完善个人信息", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
	}

	@Test
	public void setThreeSecurityQuestionsThenTheAddCarGuide() {
		String tel = newAccount("13700137005");
		TestUtil.login(tel, "123456");
		SetPwdProtectionActivity pp = open(SetPwdProtectionActivity.class,
				new Intent().putExtra("isFromRegister", true));
		Spinner q1 = (Spinner) pp.findViewById(R.id.sp_q1), q2 = (Spinner) pp.findViewById(R.id.sp_q2),
				q3 = (Spinner) pp.findViewById(R.id.sp_q3);
		assertTrue(TestUtil.idleUntil(() -> q1.getAdapter() != null && q1.getAdapter().getCount() == 9));
		pick(q1, 1);
		pick(q2, 1);
		pick(q3, 1);
		assertEquals("您母亲的姓名是？", ((PwdQuestion) q1.getSelectedItem()).getTip());
		assertEquals("您父亲的姓名是？", ((PwdQuestion) q2.getSelectedItem()).getTip());
		assertEquals("您配偶的生日是？", ((PwdQuestion) q3.getSelectedItem()).getTip());
		type(pp, R.id.et_q1, "王芳");
		type(pp, R.id.et_q2, "赵刚");
		type(pp, R.id.et_q3, "0312");
		pp.findViewById(R.id.tv_btn_confirm).performClick();
		Intent next = next(pp);
		assertEquals("密保设置成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(AddCarGuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isFromSetUserInfo", false));

		State.Account a = state.accounts.get(tel);
		com.alibaba.fastjson.JSONObject tips = AccountApi.pwdTips.get(a.userId);
		assertEquals(1, tips.getIntValue("q1"));
		assertEquals(2, tips.getIntValue("q2"));
		assertEquals(3, tips.getIntValue("q3"));
		assertEquals(CryptoUtils.MD5Encode("赵刚"), tips.getString("a2"));
		assertEquals(1, a.passwordtip);
	}

	@Test
	public void aPickedQuestionStaysShownWhenAnotherListTakesOneAboveIt() {
		TestUtil.login(newAccount("13700137007"), "123456");
		SetPwdProtectionActivity pp = open(SetPwdProtectionActivity.class, new Intent());
		Spinner q1 = (Spinner) pp.findViewById(R.id.sp_q1), q2 = (Spinner) pp.findViewById(R.id.sp_q2);
		assertTrue(TestUtil.idleUntil(() -> q1.getAdapter() != null && q1.getAdapter().getCount() == 9));
		pick(q1, 3);
		Object first = q1.getSelectedItem();
		pick(q2, 1);
		assertEquals(first, q1.getSelectedItem());
	}

	@Test
	public void securityQuestionsMustBePickedAnsweredAndDifferentAndBackIsRefused() {
		String tel = newAccount("13700137006");
		TestUtil.login(tel, "123456");
		SetPwdProtectionActivity pp = open(SetPwdProtectionActivity.class,
				new Intent().putExtra("isFromRegister", true));
		Spinner q1 = (Spinner) pp.findViewById(R.id.sp_q1), q2 = (Spinner) pp.findViewById(R.id.sp_q2),
				q3 = (Spinner) pp.findViewById(R.id.sp_q3);
		assertTrue(TestUtil.idleUntil(() -> q1.getAdapter() != null && q1.getAdapter().getCount() == 9));
		int sent = StandInServer.get().log().size();
		assertEquals("请选择问题1", confirm(pp));
		pick(q1, 1);
		assertEquals("请填写问题1", confirm(pp));
		type(pp, R.id.et_q1, "  ");
		assertEquals("请填写问题1", confirm(pp));
		type(pp, R.id.et_q1, "王芳");
		assertEquals("请选择问题2", confirm(pp));
		// a question picked in one list is gone from the other two
		assertEquals(8, q2.getAdapter().getCount());
		assertEquals(8, q3.getAdapter().getCount());
		assertEquals("您父亲的姓名是？", ((PwdQuestion) q2.getAdapter().getItem(1)).getTip());
		pick(q2, 1);
		type(pp, R.id.et_q2, "赵刚");
		assertEquals("请选择问题3", confirm(pp));
		pick(q3, 1);
		assertEquals("请填写问题3", confirm(pp));
		assertEquals(sent, StandInServer.get().log().size());

		pp.onBackPressed();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(pp.getString(R.string.set_pwd_protection_alert)));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse(pp.isFinishing());
	}

	@Test
	public void logOutClearsTheUserAndOnlyTheNextLaunchDoesNotLogInByItself() {
		TestUtil.login();
		LoadPref.getInstance().beginTransaction().setFirstLoad(false).setVersionCode(VersionUtils.getVersionCode()).commit();
		CarObject car = new CarObject();
		BaseActivity.mCarObjList.add(car);
		BaseActivity.mCurCarObj = car;
		UserInfo user = new UserInfo();
		user.setUid(1001);
		user.setName("张伟");
		SettingsActivity settings = open(SettingsActivity.class, new Intent().putExtra("userInfo", user));
		settings.findViewById(R.id.btn_logout).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);

		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
		assertNull(BaseActivity.mCurUser);
		assertNull(BaseActivity.mCurCarObj);
		assertTrue(BaseActivity.mCarObjList.isEmpty());
		assertTrue(JPushInterface.isPushStopped(settings));

		assertEquals(LoginActivity.class.getName(), launchWithoutLogin().getComponent().getClassName());
		// the flag holds for one launch only
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	/** Adds an account (password 123456) with no profile and no security questions to the stand-in. */
	private String newAccount(String tel) {
		State.Account a = new State.Account();
		a.userId = state.accounts.values().stream().mapToInt(o -> o.userId).max().getAsInt() + 1;
		a.userMobile = tel;
		a.pwd = CryptoUtils.MD5Encode("123456");
		a.name = "";
		a.userLoginType = "1";
		state.accounts.put(tel, a);
		return tel;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types the code and password, clicks the button; the toast shown. */
	private static String submit(Activity a, int button, String code, String pwd) {
		type(a, R.id.et_verify_code, code);
		type(a, R.id.et_pwd, pwd);
		a.findViewById(button).performClick();
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static String confirm(Activity a) {
		a.findViewById(R.id.tv_btn_confirm).performClick();
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Selects as the real Spinner does: after its layout, with the selected row's view. */
	private static void pick(Spinner s, int position) {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		s.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Starts a screen with the Intent its caller builds; it is destroyed after the test. */
	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls));
		opened.add(c);
		return c.setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static EditText firstEditText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}
}
