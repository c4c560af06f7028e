package com.prilalio.snowleopard.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.EngineerModeOpenActivity;
import com.prilalio.snowleopard.ui.EngineerModeTestActivity;
import com.prilalio.snowleopard.ui.MainActivity;
import com.prilalio.snowleopard.ui.QRCodeScanActivity;
import com.prilalio.snowleopard.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;
import java.util.stream.Collectors;

/** E9 engineer mode: test a device not yet activated, send it commands, call it, activate it. */
@RunWith(RobolectricTestRunner.class)
public class EngineerModeTest extends CarScreens {

	/** The commands of the unlock, lock, start and stop rows. */
	private static final String[] CMDS = { "UNLOCK", "LOCK", "START10", "ACCOFF" };

	@Test
	public void engineerModeTestsANewDeviceSendsTheCommandsAndActivatesIt() {
		start(MainActivity.class, TestUtil.login());
		idle(() -> BaseActivity.mCurCarObj != null);
		SettingsActivity settings = start(SettingsActivity.class, new Intent());
		settings.findViewById(R.id.rl_engineering_mode).performClick();
		EngineerModeOpenActivity open = follow(settings, EngineerModeOpenActivity.class);
		open.findViewById(R.id.btn_open_engineering_mode).performClick();
		QRCodeScanActivity scanner = scan(next(open, QRCodeScanActivity.class), "860000000000004");
		EngineerModeTestActivity test = follow(scanner, EngineerModeTestActivity.class);
		assertEquals("860000000000004", test.getIntent().getStringExtra("imei"));

		test.findViewById(R.id.btn_start_test).performClick();
		tap(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		awaitToast(R.string.start_test_successd);
		assertEquals(View.VISIBLE, test.findViewById(R.id.ll_cmd_test_wrapper).getVisibility());

		// the GPRS rows command the current car (501)
		JSONObject car = device("860000000000001");
		int[] rows = { R.id.rl_em_unlock_gprs, R.id.rl_em_lock_gprs, R.id.rl_em_eng_gprs, R.id.rl_em_eng_shutdown_gprs };
		for (int row : rows) {
			int sent = car.getJSONArray("cmdlog") == null ? 0 : car.getJSONArray("cmdlog").size();
			test.findViewById(row).performClick();
			idle(() -> car.getJSONArray("cmdlog") != null && car.getJSONArray("cmdlog").size() == sent + 1
					&& find(test.getWindow().getDecorView(), str(R.string.alert_cmd_send_success)) != null);
			if (row == R.id.rl_em_unlock_gprs) {
				assertEquals(0, car.getIntValue("lock"));
			}
		}
		JSONArray log = car.getJSONArray("cmdlog");
		assertEquals(Arrays.asList(CMDS), log.subList(log.size() - 4, log.size()).stream()
				.map(r -> ((JSONObject) r).getString("cmdval")).collect(Collectors.toList()));
		assertEquals(1, car.getIntValue("lock"));

		// the SMS rows and the call go to the tested device's SIM
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		int[] smsIds = { R.id.rl_em_unlock_sms, R.id.rl_em_lock_sms, R.id.rl_em_eng_sms, R.id.rl_em_eng_shutdown_sms };
		for (int i = 0; i < smsIds.length; i++) {
			test.findViewById(smsIds[i]).performClick();
			assertEquals("13900000004", sms.getLastSentTextMessageParams().getDestinationAddress());
			assertEquals(CMDS[i], sms.getLastSentTextMessageParams().getText());
		}
		test.findViewById(R.id.rl_engineer_mode_cmd_call).performClick();
		Intent call = shadowOf(test).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000004", call.getDataString());

		// activation at the phone's position
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.60);
		here.setLongitude(114.10);
		shadowOf((LocationManager) test.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		test.findViewById(R.id.btn_activate_device).performClick();
		tap(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		awaitToast(R.string.activite_device_success);
		assertTrue(test.isFinishing());
		JSONObject device = device("860000000000004");
		assertEquals(0, device.getIntValue("canstate"));
		assertEquals(22.60, device.getDoubleValue("actlat"), 0.02);
		assertEquals(114.10, device.getDoubleValue("actlng"), 0.02);
	}
}
