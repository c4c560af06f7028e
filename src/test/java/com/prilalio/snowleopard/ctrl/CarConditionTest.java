package com.prilalio.snowleopard.ctrl;

import static com.prilalio.snowleopard.TestUtil.idleUntil;
import static com.prilalio.snowleopard.ctrl.CtrlHelper.device;
import static com.prilalio.snowleopard.ctrl.CtrlHelper.lastCmd;
import static com.prilalio.snowleopard.ctrl.CtrlHelper.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.bean.RemindersInfo;
import com.prilalio.snowleopard.ui.CarConditionActivity;
import com.prilalio.snowleopard.ui.InsurenceActivity;
import com.prilalio.snowleopard.ui.MaintenanceActivity;
import com.prilalio.snowleopard.ui.YearInspectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** F1, F2: car condition after a status upload, days left to maintenance, insurance and inspection. */
@RunWith(RobolectricTestRunner.class)
public class CarConditionTest {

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

	/** Opens the screen for car 501 and waits out the status upload and the condition 3 s later. */
	private CarConditionActivity open() {
		Intent intent = CtrlHelper.tapHomeTile("13800138000", R.id.hbv_car_condition_query);
		CarConditionActivity a = TestUtil.start(CarConditionActivity.class, intent);
		assertTrue(idleClockUntil(() -> texts(a.findViewById(R.id.tv_mileage)).startsWith("里程")));
		assertEquals("STATUS/0", lastCmd(501));
		return a;
	}

	/** Idles the main looper a second of its clock at a time (the condition is asked for 3 s after the upload). */
	private static boolean idleClockUntil(BooleanSupplier condition) {
		return idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return condition.getAsBoolean();
		});
	}

	@Test
	public void conditionShowsTheTrackerStateAndRefreshes() {
		CarConditionActivity a = open();
		assertEquals("在线|", texts(a.findViewById(R.id.tv_cur_car_status)));
		String shown = texts(a);
		for (String s : new String[] { "发动机：已熄火", "车窗：已关闭", "电瓶：电量充足", "车锁：已锁车", "怠速：正常", "里程：12000.5公里" }) {
			assertTrue(s, shown.contains(s));
		}
		assertEquals(View.GONE, a.findViewById(R.id.iv_car_tail_box_open).getVisibility());

		// the car changes (unlocked, engine started, boot open); a refresh uploads and shows it
		device(501).put("lock", 0);
		device(501).put("acc", 1);
		device(501).put("trunk", 1);
		device(501).getJSONArray("cmdlog").clear();
		a.findViewById(R.id.iv_refresh).performClick();
		assertTrue(idleClockUntil(() -> texts(a).contains("车锁：已开锁")));
		assertEquals("STATUS/0", lastCmd(501));
		assertTrue(texts(a).contains("发动机：已点火"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_car_tail_box_open).getVisibility());
	}

	@Test
	public void anOfflineCarsRefusedUploadClosesTheWaitingDialog() {
		device(501).put("online", 0);
		Intent intent = CtrlHelper.tapHomeTile("13800138000", R.id.hbv_car_condition_query);
		CarConditionActivity a = TestUtil.start(CarConditionActivity.class, intent);
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(idleClockUntil(() -> !waiting.isShowing()));
	}

	@Test
	public void daysLeftAreShownAndEachRowOpensItsServiceScreen() {
		CarConditionActivity a = open();
		TextView[] days = { a.findViewById(R.id.tv_maintainus_remain_days), a.findViewById(R.id.tv_insurrance_remain_days),
				a.findViewById(R.id.tv_year_inspect_remain_days) };
		assertTrue(idleUntil(() -> days[2].getText().toString().matches("-?\\d+")));
		int[] rows = { R.id.rl_carservice_maintenance, R.id.rl_carservice_insurrance, R.id.rl_carservice_year_inspect };
		Class<?>[] screens = { MaintenanceActivity.class, InsurenceActivity.class, YearInspectActivity.class };
		for (int i = 0; i < 3; i++) {
			int left = Integer.parseInt(days[i].getText().toString());
			int colour = a.getResources().getColor(left <= 0 ? R.color.alert : R.color.skin_main_txt_clr_grey);
			assertEquals(colour, days[i].getCurrentTextColor());
			a.findViewById(rows[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			RemindersInfo info = (RemindersInfo) next.getSerializableExtra("remindersInfo");
			assertEquals(left, new int[] { info.getXcby(), info.getXcbx(), info.getXcnj() }[i]);
		}
	}
}
