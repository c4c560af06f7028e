package com.prilalio.snowleopard.user;

import static com.prilalio.snowleopard.TestUtil.clickDialog;
import static com.prilalio.snowleopard.TestUtil.imageWidth;
import static com.prilalio.snowleopard.TestUtil.popupClick;
import static com.prilalio.snowleopard.TestUtil.showsImage;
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
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.server.AccountApi;
import com.prilalio.snowleopard.ui.AvatarCropActivity;
import com.prilalio.snowleopard.ui.MainActivity;
import com.prilalio.snowleopard.ui.SetUserInfoActivity;
import com.prilalio.snowleopard.ui.UserCenterActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** I1 view the profile, I2 edit it with a new avatar, I3 the in-place row edits of the user centre. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends UserScreens {

	private UserCenterActivity userCentre(MainActivity main) {
		main.findViewById(R.id.iv_ab_left_btn).performClick();
		return openFrom(main, main.findViewById(R.id.civ_avatar), UserCenterActivity.class);
	}

	private MainActivity mainWithName(String tel, String name) {
		MainActivity main = main(tel);
		assertTrue(TestUtil.idleUntil(() -> name.equals(text(main, R.id.tv_wearer_nickname))));
		return main;
	}

	@Test
	public void theMenuAvatarOpensTheUserCentreWithTheProfile() {
		String tel = newAccount("13600136001", "周杰");
		int uid = state.accounts.get(tel).userId;
		Bitmap red = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		AccountApi.avatars.put(uid, jpeg.toByteArray());
		AccountApi.profiles.put(uid, new JSONObject().fluentPut("uid", uid).fluentPut("name", "周杰").fluentPut("driveyear", 5)
				.fluentPut("sex", 1).fluentPut("city", "深圳").fluentPut("avatar", "http://app-server.example/snow_v4/avatar?uid=" + uid));

		UserCenterActivity uc = userCentre(mainWithName(tel, "周杰"));
		assertEquals("个人信息", text(uc, R.id.tv_ab_title));
		assertEquals("周杰", text(uc, R.id.tv_user_name));
		assertEquals("5 年", text(uc, R.id.tv_drive_age));
		assertEquals("男", text(uc, R.id.tv_user_gender));
		assertEquals("深圳", text(uc, R.id.tv_user_city));
		assertEquals(tel, text(uc, R.id.tv_user_account));
		assertTrue(showsImage(uc.findViewById(R.id.civ_avatar), 96));
	}

	@Test
	public void editingTheProfileAndAvatarSavesThemAndTheCentreAndMenuReload() throws Exception {
		String tel = newAccount("13600136002", "吴刚");
		int uid = state.accounts.get(tel).userId;
		MainActivity main = mainWithName(tel, "吴刚");
		UserCenterActivity uc = userCentre(main);
		assertEquals("未知", text(uc, R.id.tv_drive_age));
		SetUserInfoActivity set = openFrom(uc, uc.findViewById(R.id.iv_ab_right_btn), SetUserInfoActivity.class);
		assertEquals("吴刚", text(set, R.id.et_user_name));

		// a new avatar: album -> crop
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		set.findViewById(R.id.civ_avatar).performClick();
		popupClick(R.id.tv_from_local_album);
		Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		AvatarCropActivity crop = open(AvatarCropActivity.class, shadowOf(set).getNextStartedActivity());
		crop.findViewById(R.id.iv_ab_right_btn).performClick();
		int side = imageWidth(set.findViewById(R.id.civ_avatar));
		assertEquals(side, imageWidth(uc.findViewById(R.id.civ_avatar)));

		type(set, R.id.et_user_name, "吴刚强");
		type(set, R.id.et_drive_age, "8");
		set.findViewById(R.id.rl_user_gender).performClick();
		popupClick(R.id.tv_gender_female);
		set.findViewById(R.id.rl_user_city).performClick();
		dialogEdit().setText("广州");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		set.findViewById(R.id.tv_btn).performClick();
		assertTrue(TestUtil.idleUntil(set::isFinishing));
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());

		// both screens ask the stand-in again and show what it saved
		assertTrue(TestUtil.idleUntil(() -> "吴刚强".equals(text(uc, R.id.tv_user_name))
				&& "吴刚强".equals(text(main, R.id.tv_wearer_nickname))));
		assertEquals("8 年", text(uc, R.id.tv_drive_age));
		assertEquals("女", text(uc, R.id.tv_user_gender));
		assertEquals("广州", text(uc, R.id.tv_user_city));
		JSONObject p = AccountApi.profiles.get(uid);
		assertEquals(8, p.getIntValue("driveyear"));
		assertEquals(0, p.getIntValue("sex"));
		assertEquals("广州", p.getString("city"));
		// the menu shows the avatar uploaded, as the stand-in serves it
		assertTrue(showsImage(main.findViewById(R.id.civ_avatar), side));
	}

	@Test
	public void aProfileSavedWithTheDriveAgeLeftUnknownKeepsItUnknown() {
		String tel = newAccount("13600136009", "钱多");
		UserCenterActivity uc = userCentre(mainWithName(tel, "钱多"));
		SetUserInfoActivity set = openFrom(uc, uc.findViewById(R.id.iv_ab_right_btn), SetUserInfoActivity.class);
		assertEquals("未知", text(set, R.id.et_drive_age));
		type(set, R.id.et_user_name, "钱多多");
		set.findViewById(R.id.tv_btn).performClick();
		assertTrue(TestUtil.idleUntil(set::isFinishing));
		assertEquals(-1, AccountApi.profiles.get(state.accounts.get(tel).userId).getIntValue("driveyear"));
	}

	@Test
	public void theRowsChangeOnlyWhatTheyShowWithinTheirLimits() {
		UserCenterActivity uc = userCentre(mainWithName("13800138000", "张伟"));
		long sent = sent();
		uc.findViewById(R.id.rl_user_center_name).performClick();
		EditText e = dialogEdit();
		assertEquals("张伟", e.getText().toString());
		e.setText("一二三四五六七八九");
		assertEquals("一二三四五六七八", e.getText().toString());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("一二三四五六七八", text(uc, R.id.tv_user_name));

		uc.findViewById(R.id.rl_user_drive_age).performClick();
		assertEquals("8 ", e.getText().toString()); // the seeded "8 年", unedited
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("8 ", text(uc, R.id.tv_drive_age));
		uc.findViewById(R.id.rl_user_drive_age).performClick();
		e.setText("123");
		assertEquals("12", e.getText().toString());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("12", text(uc, R.id.tv_drive_age));
		uc.findViewById(R.id.rl_user_drive_age).performClick();
		e.setText("");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("12", text(uc, R.id.tv_drive_age));

		uc.findViewById(R.id.rl_user_city).performClick();
		e.setText("杭州");
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("深圳", text(uc, R.id.tv_user_city));
		uc.findViewById(R.id.rl_user_city).performClick();
		e.setText("杭州");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("杭州", text(uc, R.id.tv_user_city));

		uc.findViewById(R.id.rl_user_gender).performClick();
		popupClick(R.id.tv_gender_female);
		assertEquals("女", text(uc, R.id.tv_user_gender));

		// the avatar here has no handler: nothing opens
		uc.findViewById(R.id.civ_avatar).performClick();
		assertNull(shadowOf(uc).getNextStartedActivity());
		// nothing was sent: the stand-in still has the seeded profile
		assertEquals(sent, sent());
		JSONObject p = AccountApi.profiles.get(1001);
		assertEquals("张伟/8/深圳", p.getString("name") + "/" + p.getString("driveyear") + "/" + p.getString("city"));
		assertFalse(uc.isFinishing());
	}
}
