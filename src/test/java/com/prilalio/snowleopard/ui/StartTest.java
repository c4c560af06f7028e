package com.prilalio.snowleopard.ui;

import static com.prilalio.snowleopard.TestUtil.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.prilalio.snowleopard.MGApp;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.bean.User;
import com.prilalio.snowleopard.utils.CryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A1 start, A2 guide, A3 log in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void firstOpenShowsTheGuideLaterOpensLogInAndAfterALogInTheAppLogsInByItself() {
		TestUtil.startServer();
		assertEquals(GuideActivity.class.getName(), target(launch()));
		assertEquals(LoginActivity.class.getName(), target(launch()));
		TestUtil.login();
		Intent next = launch();
		assertEquals(MainActivity.class.getName(), target(next));
		assertEquals("13800138000", next.getStringExtra("telNum"));
	}

	@Test
	public void theGuidePagesSwipeAndTheLastLeadsToLogIn() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vPager);
		for (int i = 1; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i);
		}
		guide.findViewById(R.id.tv_start_experience).performClick();
		assertEquals(LoginActivity.class.getName(), target(shadowOf(guide).getNextStartedActivity()));
	}

	@Test
	public void logInWithTheSeededAccountReachesTheMainScreen() throws Exception {
		Intent next = TestUtil.login();
		assertEquals(MainActivity.class.getName(), target(next));
		User stored = User.getDao(MGApp.getHelper()).queryForId("13800138000");
		assertEquals(CryptoUtils.MD5Encode("123456"), stored.getUserPwd());
		try (Cursor c = MGApp.getHelper().getReadableDatabase().rawQuery("SELECT * FROM user", null)) {
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					assertNotEquals("the password is kept in clear", "123456", c.getString(i));
				}
			}
		}
		assertEquals("13800138000", BaseActivity.mCurUser.getUserMobile());
	}

	@Test
	public void aWrongPasswordShowsTheReasonAndAnEmptyFieldIsRefused() {
		TestUtil.startServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText tel = (EditText) login.findViewById(R.id.actv_tel_num);
		EditText pwd = (EditText) login.findViewById(R.id.et_pwd);
		tel.setText("13800138000");
		login.findViewById(R.id.tv_btn_login).performClick();
		assertEquals(login.getString(R.string.account_check_info_password_error_null), ShadowToast.getTextOfLatestToast());
		pwd.setText("654321");
		login.findViewById(R.id.tv_btn_login).performClick();
		assertTrue(TestUtil.idleUntil(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
