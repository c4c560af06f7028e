package com.prilalio.snowleopard.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.ui.AddCarGuideActivity;
import com.prilalio.snowleopard.ui.AddCarInfoActivity;
import com.prilalio.snowleopard.ui.AddCarSelCarBrandActivity;
import com.prilalio.snowleopard.ui.AddCarSelCarSeriesActivity;
import com.prilalio.snowleopard.ui.AddCarSelCarTypeActivity;
import com.prilalio.snowleopard.ui.MainActivity;
import com.prilalio.snowleopard.ui.ManualInputIMEIActivity;
import com.prilalio.snowleopard.ui.QRCodeScanActivity;
import com.prilalio.snowleopard.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** C1 add a car by scanning, C2 by typing the IMEI, C3 ask to follow, C4 enter its details, C12 scan any code. */
@RunWith(RobolectricTestRunner.class)
public class AddCarTest extends CarScreens {

	private static final Intent ADD_CAR = new Intent().putExtra("isFromAddCar", true);

	@Test
	public void scanningAFreeDeviceLeadsToItsDetails() {
		TestUtil.login("13800138003", "123456");
		AddCarGuideActivity guide = start(AddCarGuideActivity.class, new Intent());
		guide.findViewById(R.id.tv_btn_add_car).performClick();
		QRCodeScanActivity scanner = scan(next(guide, QRCodeScanActivity.class), "860000000000003");
		Intent next = next(scanner, AddCarInfoActivity.class);
		assertEquals(503, next.getIntExtra("objectId", 0));
		assertEquals(0, next.getIntExtra("canState", -1));
		assertEquals("860000000000003", next.getStringExtra("imei"));
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void typingAnImeiRefusesAnEmptyOneAndLeadsToTheDetails() {
		TestUtil.login("13800138003", "123456");
		QRCodeScanActivity scanner = start(QRCodeScanActivity.class, new Intent(ADD_CAR));
		scanner.findViewById(R.id.tv_input_manual).performClick();
		ManualInputIMEIActivity manual = follow(scanner, ManualInputIMEIActivity.class);
		manual.findViewById(R.id.tv_btn).performClick();
		assertEquals(str(R.string.alert_imei_empty), ShadowToast.getTextOfLatestToast());
		((EditText) manual.findViewById(R.id.et_imei)).setText("860000000000003");
		manual.findViewById(R.id.tv_btn).performClick();
		assertEquals(503, next(manual, AddCarInfoActivity.class).getIntExtra("objectId", 0));
	}

	@Test
	public void aCarSomeoneOwnsCanBeAskedToFollow() {
		TestUtil.login("13800138000", "123456");
		ManualInputIMEIActivity manual = start(ManualInputIMEIActivity.class, new Intent(ADD_CAR));
		((EditText) manual.findViewById(R.id.et_imei)).setText("860000000000002");
		manual.findViewById(R.id.tv_btn).performClick();
		tap(awaitDialog(str(R.string.alert_apply_to_focus_cur_device)), DialogInterface.BUTTON_POSITIVE);
		awaitToast(R.string.apply_sended);
		JSONObject application = device("860000000000002").getJSONArray("invites").getJSONObject(0);
		assertEquals(Arrays.asList(1, 1001, 1), Arrays.asList(application.getIntValue("type"),
				application.getIntValue("uid"), application.getIntValue("flag")));
	}

	@Test
	public void theScanRefusesDevicesThatCannotBeAddedAndEngineerModeTakesOnlyNewOnes() {
		TestUtil.login("13800138003", "123456");
		String[][] refusals = { { "860000000000004", str(R.string.alert_cur_device_not_activated) },
				{ "860000000000005", str(R.string.alert_cur_device_locked) },
				{ "860000000000006", str(R.string.alert_cur_device_unregister_device) },
				{ "860000000000007", str(R.string.alert_device_follwers_overload) },
				{ "860000000000099", "不存在" }, { "SN-0001", "无效的设备号" } };
		for (String[] r : refusals) {
			QRCodeScanActivity scanner = scan(new Intent(ADD_CAR), r[0]);
			awaitDialog(r[1]);
			assertNull(shadowOf(scanner).getNextStartedActivity());
		}
		scan(new Intent(ADD_CAR).putExtra("isFromEngineerMode", true), "860000000000003");
		awaitToast(R.string.alert_cur_device_not_allowed);
	}

	@Test
	public void enteringTheDetailsBindsTheCarAndTheHomeScreenShowsIt() {
		TestUtil.login("13800138003", "123456");
		ActivityController<AddCarInfoActivity> ctrl = open(AddCarInfoActivity.class, new Intent()
				.putExtra("objectId", 503).putExtra("canState", 0).putExtra("imei", "860000000000003"));
		AddCarInfoActivity add = ctrl.get();
		awaitToast("该设备尚未录入车辆资料，请填写");
		add.findViewById(R.id.tv_btn).performClick();
		assertEquals(str(R.string.alert_car_brand_empty), ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.ll_car_info_brand).performClick();
		AddCarSelCarBrandActivity brands = follow(add, AddCarSelCarBrandActivity.class);
		pick((ListView) brands.findViewById(R.id.car_brand_list), "大众");
		AddCarSelCarSeriesActivity series = follow(brands, AddCarSelCarSeriesActivity.class);
		pick((ListView) series.findViewById(R.id.lv_list), "速腾");
		AddCarSelCarTypeActivity types = follow(series, AddCarSelCarTypeActivity.class);
		pick((ListView) types.findViewById(R.id.lv_list), "1.6L 手动时尚型");
		ctrl.pause().newIntent(next(types, AddCarInfoActivity.class)).resume();
		assertEquals("大众\r\n速腾 1.6L 手动时尚型", text(add, R.id.tv_car_info_brand));

		add.findViewById(R.id.tv_add_car_belong_key).performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "粤").performClick();
		String[] values = { "B66666", "LFV3A23C5F3000001", "EA2118888", "440301199001011234", "440300123456",
				"13800138003", "13900000033" };
		int[] ids = { R.id.et_car_num, R.id.et_car_frame_num, R.id.et_car_eng_num, R.id.et_car_license_num,
				R.id.et_car_reg_cert_num, R.id.et_car_sos_num, R.id.et_car_device_sim };
		for (int i = 0; i < ids.length; i++) {
			((EditText) add.findViewById(ids[i])).setText(values[i]);
		}
		add.findViewById(R.id.tv_btn).performClick();
		Intent home = next(add, MainActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

		JSONObject car = device("860000000000003");
		assertEquals(Arrays.asList(1004, "粤B66666", "DZ-ST-1602", "EA2118888", "13900000033"), Arrays.asList(
				car.get("owner"), car.get("vehname"), car.get("vehcode"), car.get("veheng"), car.get("sim")));
		assertEquals(Arrays.asList(503), account("13800138003").cars);
		MainActivity main = start(MainActivity.class, home);
		idle(() -> find(main.getWindow().getDecorView(), "大众 粤B66666") != null);
	}

	@Test
	public void scanningAUrlOpensItAndOtherTextIsIgnored() {
		TestUtil.login("13800138000", "123456");
		QRCodeScanActivity scanner = scan(new Intent(), "some text");
		assertNull(shadowOf(scanner).getNextStartedActivity());
		scanner = scan(new Intent(), "http://app-server.example/snow_v4/H5/share.aspx");
		assertEquals("http://app-server.example/snow_v4/H5/share.aspx",
				next(scanner, WebActivity.class).getStringExtra("url"));
		assertTrue(scanner.isFinishing());
	}
}
