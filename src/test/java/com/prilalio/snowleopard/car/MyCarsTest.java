package com.prilalio.snowleopard.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.ui.AddCarInfoActivity;
import com.prilalio.snowleopard.ui.CarBasicInfoActivity;
import com.prilalio.snowleopard.ui.CarInfoActivity;
import com.prilalio.snowleopard.ui.CarServiceQuickDailNumsActivity;
import com.prilalio.snowleopard.ui.CarUserListActivity;
import com.prilalio.snowleopard.ui.InviteCarUserActivity;
import com.prilalio.snowleopard.ui.MyCarListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** C5 my cars, C6 unbind, C7 view and C8 edit the details, C9-C11 the car's users, H15 SOS and quick-dial numbers. */
@RunWith(RobolectricTestRunner.class)
public class MyCarsTest extends CarScreens {

	@Test
	public void myCarsListsTheCarsBoundToMe() {
		TestUtil.login("13800138001", "123456");
		MyCarListActivity list = start(MyCarListActivity.class, new Intent());
		ListView lv = (ListView) list.findViewById(R.id.swipemenu_listView);
		idle(() -> lv.getAdapter().getCount() == 1);
		assertTrue(find(row(lv, 0), "粤B54321") != null && find(row(lv, 0), "大众-速腾") != null);
	}

	@Test
	public void unbindingACarAsksForTheLogInPassword() {
		JSONObject second = device("860000000000003");
		second.put("owner", 1001);
		second.getJSONArray("members").add(1001);
		second.put("vehname", "粤B00003");
		account("13800138000").cars.add(503);
		TestUtil.login("13800138000", "123456");
		MyCarListActivity list = start(MyCarListActivity.class, new Intent());
		ListView lv = (ListView) list.findViewById(R.id.swipemenu_listView);
		idle(() -> lv.getAdapter().getCount() == 2);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		tap(awaitDialog(str(R.string.del_car_alert)), DialogInterface.BUTTON_POSITIVE);
		Dialog pwd = awaitDialog(str(R.string.del_car_warning_tips));
		EditText input = pwd.findViewById(R.id.et_input);
		tap(pwd, DialogInterface.BUTTON_POSITIVE);
		assertEquals(str(R.string.account_check_info_password_error_null), ShadowToast.getTextOfLatestToast());
		input.setText("654321");
		tap(pwd, DialogInterface.BUTTON_POSITIVE);
		assertEquals(str(R.string.pwd_validate_failed), ShadowToast.getTextOfLatestToast());
		input.setText("123456");
		tap(pwd, DialogInterface.BUTTON_POSITIVE);
		awaitToast(R.string.unbind_success);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(null, second.get("owner"));
		assertEquals(Arrays.asList(501), account("13800138000").cars);
	}

	@Test
	public void aCarsDetailsAreShownAndTheAdminEditsThem() {
		CarBasicInfoActivity basic = basicInfo();
		assertEquals("LFV2A21K8F3012345", text(basic, R.id.tv_car_info_frame_num));
		assertEquals("IMEI：860000000000001", text(basic, R.id.tv_imei));
		assertEquals("大众 - 速腾", text(basic, R.id.tv_car_info_brand));

		basic.getWindow().getDecorView().findViewById(R.id.iv_ab_right_btn).performClick();
		AddCarInfoActivity edit = follow(basic, AddCarInfoActivity.class);
		idle(() -> text(edit, R.id.tv_car_info_brand).startsWith("大众"));
		assertEquals("B12345", text(edit, R.id.et_car_num));
		((EditText) edit.findViewById(R.id.et_car_eng_num)).setText("CST654321");
		edit.findViewById(R.id.tv_btn).performClick();
		awaitToast("修改成功");
		assertTrue(edit.isFinishing());
		assertEquals("CST654321", device("860000000000001").getString("veheng"));
		idle(() -> text(basic, R.id.tv_car_info_eng_num).equals("CST654321"));
	}

	@Test
	public void theDetailsFormRefusesMissingOrMalformedFields() {
		CarBasicInfoActivity basic = basicInfo();
		basic.getWindow().getDecorView().findViewById(R.id.iv_ab_right_btn).performClick();
		AddCarInfoActivity edit = follow(basic, AddCarInfoActivity.class);
		idle(() -> text(edit, R.id.tv_car_info_brand).startsWith("大众"));
		Object[][] cases = { { R.id.et_car_num, "", R.string.alert_car_num_empty },
				{ R.id.et_car_num, "12345B", R.string.alert_car_num_error },
				{ R.id.et_car_frame_num, "LFV2", R.string.alert_car_frame_num_length_error },
				{ R.id.et_car_eng_num, "CST1", R.string.alert_car_eng_num_length_error },
				{ R.id.et_car_device_sim, "1390000", R.string.alert_car_device_sim_error } };
		for (Object[] c : cases) {
			EditText field = edit.findViewById((Integer) c[0]);
			String before = field.getText().toString();
			field.setText((String) c[1]);
			edit.findViewById(R.id.tv_btn).performClick();
			assertEquals(str((Integer) c[2]), ShadowToast.getTextOfLatestToast());
			field.setText(before);
		}
		assertEquals("粤B12345", device("860000000000001").getString("vehname"));
	}

	@Test
	public void theAdminApprovesOrRejectsJoinRequests() {
		device("860000000000001").put("invites", JSON.parseArray(
				"[{id:1,type:1,uid:1002,from:1002,flag:1},{id:2,type:1,uid:1003,from:1003,flag:1}]"));
		ListView lv = users();
		idle(() -> lv.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.tv_unaudited).getVisibility());
		row(lv, 1).findViewById(R.id.iv_approve).performClick();
		awaitToast(R.string.sys_msg_invite_add_car_approved);
		idle(() -> row(lv, 1).findViewById(R.id.tv_unaudited).getVisibility() == View.GONE);
		row(lv, 2).findViewById(R.id.iv_reject).performClick();
		awaitToast(R.string.sys_msg_invite_add_car_rejected);
		idle(() -> lv.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList(1001, 1002), device("860000000000001").getJSONArray("members"));
		assertEquals(Arrays.asList(502, 501), account("13800138001").cars);
	}

	@Test
	public void theAdminRemovesAUserButNotTheAdmin() {
		device("860000000000001").getJSONArray("members").add(1002);
		account("13800138001").cars.add(501);
		ListView lv = users();
		idle(() -> lv.getAdapter().getCount() == 2);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(str(R.string.cannot_remove_admin), ShadowToast.getTextOfLatestToast());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		tap(awaitDialog(str(R.string.remove_car_users_waring_tips)), DialogInterface.BUTTON_POSITIVE);
		idle(() -> lv.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList(1001), device("860000000000001").getJSONArray("members"));
		assertEquals(Arrays.asList(502), account("13800138001").cars);
	}

	@Test
	public void theAdminInvitesANumberTypedOrPickedFromContacts() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ListView lv = users();
		Activity users = (Activity) lv.getContext();
		users.getWindow().getDecorView().findViewById(R.id.iv_ab_right_btn).performClick();
		InviteCarUserActivity invite = follow(users, InviteCarUserActivity.class);
		EditText number = invite.findViewById(R.id.et_phone_num);
		number.setText("1380013");
		invite.findViewById(R.id.tv_btn).performClick();
		assertEquals("手机号码格式不正确", number.getError().toString());

		invite.findViewById(R.id.iv_pick_from_contacts).performClick();
		Intent pick = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(invite).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		Dialog choose = awaitDialog("13800138003");
		RadioGroup numbers = first(choose.getWindow().getDecorView(), RadioGroup.class);
		numbers.check(numbers.getChildAt(1).getId());
		tap(choose, DialogInterface.BUTTON_POSITIVE);
		assertEquals("13800138003", number.getText().toString());
		invite.findViewById(R.id.tv_btn).performClick();
		awaitToast(R.string.invite_has_bean_sent);
		assertTrue(invite.isFinishing());
		JSONObject invitation = device("860000000000001").getJSONArray("invites").getJSONObject(0);
		assertEquals(Arrays.asList(0, 1004, 1), Arrays.asList(invitation.getIntValue("type"),
				invitation.getIntValue("uid"), invitation.getIntValue("flag")));
	}

	@Test
	public void sosAndQuickDialNumbersAreNotedOnScreen() {
		CarInfoActivity info = firstCar("13800138000");
		info.findViewById(R.id.rl_car_sos_tel_nums).performClick();
		note("13800138000");
		assertEquals("13800138000", text(info, R.id.tv_car_sos_tel_num));
		info.findViewById(R.id.rl_car_service_tel_nums).performClick();
		CarServiceQuickDailNumsActivity nums = follow(info, CarServiceQuickDailNumsActivity.class);
		int[][] rows = { { R.id.rl_quick_dail_num_4s, R.id.tv_quick_dail_num_4s },
				{ R.id.rl_quick_dail_num_rescue, R.id.tv_quick_dail_num_rescue },
				{ R.id.rl_quick_dail_num_insurance, R.id.tv_quick_dail_num_insurance } };
		for (int i = 0; i < rows.length; i++) {
			nums.findViewById(rows[i][0]).performClick();
			note("9551" + i);
		}
		for (int i = 0; i < rows.length; i++) {
			assertEquals("9551" + i, text(nums, rows[i][1]));
		}
	}

	/** Types a number into the number dialog on screen and confirms it. */
	private static void note(String number) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		first(dialog.getWindow().getDecorView(), EditText.class).setText(number);
		tap(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private CarBasicInfoActivity basicInfo() {
		CarInfoActivity info = firstCar("13800138000");
		info.findViewById(R.id.rl_car_basic_info).performClick();
		CarBasicInfoActivity basic = follow(info, CarBasicInfoActivity.class);
		idle(() -> text(basic, R.id.tv_car_info_license_num).equals("粤B12345"));
		return basic;
	}

	/** The user list of car 501, opened by its admin. */
	private ListView users() {
		CarInfoActivity info = firstCar("13800138000");
		info.findViewById(R.id.rl_car_users).performClick();
		return (ListView) follow(info, CarUserListActivity.class).findViewById(R.id.swipemenu_listView);
	}

	/** The phone's contacts: contact 7 with two numbers. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				c.addRow(new Object[] { "0755-8888 6666" });
				c.addRow(new Object[] { "+86 138-0013-8003" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "刘洋", "7" });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
