package com.prilalio.snowleopard.service;

import static com.prilalio.snowleopard.service.ServiceTestUtil.CAR;
import static com.prilalio.snowleopard.service.ServiceTestUtil.carServices;
import static com.prilalio.snowleopard.service.ServiceTestUtil.loginWithCar;
import static com.prilalio.snowleopard.service.ServiceTestUtil.pickDate;
import static com.prilalio.snowleopard.service.ServiceTestUtil.pickFromPopup;
import static com.prilalio.snowleopard.service.ServiceTestUtil.reminders;
import static com.prilalio.snowleopard.service.ServiceTestUtil.remindersIntent;
import static com.prilalio.snowleopard.service.ServiceTestUtil.toastShown;
import static com.prilalio.snowleopard.service.ServiceTestUtil.waitDone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.bean.RemindersInfo;
import com.prilalio.snowleopard.server.ServiceApi;
import com.prilalio.snowleopard.ui.CarConditionActivity;
import com.prilalio.snowleopard.ui.InsurenceActivity;
import com.prilalio.snowleopard.ui.MaintenanceActivity;
import com.prilalio.snowleopard.ui.YearInspectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;

/** H1, H4, H7: the maintenance, insurance and inspection reminders. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@After
	public void tearDown() {
		ServiceApi.cars.remove(CAR);
	}

	@Test
	public void maintenanceReminderIsStoredAndCarConditionShowsTheDaysLeft() {
		loginWithCar();
		ActivityController<CarConditionActivity> cc = Robolectric.buildActivity(CarConditionActivity.class, new Intent()).setup();
		TextView daysLeft = (TextView) cc.get().findViewById(R.id.tv_maintainus_remain_days);
		cc.get().findViewById(R.id.rl_carservice_maintenance).performClick();
		Intent next = shadowOf(cc.get()).getNextStartedActivity();
		assertEquals(MaintenanceActivity.class.getName(), next.getComponent().getClassName());

		MaintenanceActivity a = TestUtil.start(MaintenanceActivity.class, next);
		waitDone();
		a.findViewById(R.id.btn_mileage).performClick();
		pickFromPopup(R.id.lv_mailage_list, 3);
		assertEquals("5000公里", ((TextView) a.findViewById(R.id.btn_mileage)).getText().toString());
		LocalDate date = LocalDate.now().plusDays(30);
		pickDate(a.findViewById(R.id.btn_nexttime), date);
		a.findViewById(R.id.btn_yes).performClick();

		assertTrue(toastShown("保养提醒设置成功！"));
		assertTrue(a.isFinishing());
		assertEquals(date.toString(), carServices().maintainDate);
		RemindersInfo r = reminders();
		assertEquals(30, r.getXcby());
		assertEquals(5000, r.getNextMaintainMileage());
		// the screen posted the change; the car condition screen reloads its days left
		assertTrue(TestUtil.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return "30".equals(daysLeft.getText().toString());
		}));
		cc.destroy();
	}

	@Test
	public void insuranceReminderIsStoredWithTheChosenCompany() {
		loginWithCar();
		InsurenceActivity a = TestUtil.start(InsurenceActivity.class, remindersIntent());
		waitDone();
		a.findViewById(R.id.btn_bxgs).performClick();
		pickFromPopup(R.id.lv_bxtx_bxgs_list, 1);
		assertEquals("平安保险", ((TextView) a.findViewById(R.id.btn_bxgs)).getText().toString());
		LocalDate date = LocalDate.now().plusDays(100);
		pickDate(a.findViewById(R.id.btn_bxdqtime), date);
		a.findViewById(R.id.btn_bxtx_submit).performClick();

		assertTrue(toastShown("保险提醒设置成功！"));
		assertTrue(a.isFinishing());
		RemindersInfo r = reminders();
		assertEquals(100, r.getXcbx());
		assertEquals(date.toString(), r.getNextInusreDate());
		assertEquals("平安保险", r.getInsureCompanyName());
	}

	@Test
	public void inspectionReminderIsStored() {
		loginWithCar();
		YearInspectActivity a = TestUtil.start(YearInspectActivity.class, remindersIntent());
		LocalDate date = LocalDate.now().plusDays(200);
		pickDate(a.findViewById(R.id.btn_njdqtime), date);
		a.findViewById(R.id.btn_nj_submit).performClick();

		assertTrue(toastShown("年检提醒设置成功！"));
		assertTrue(a.isFinishing());
		assertEquals(200, reminders().getXcnj());
		// the screen opens next time with the date set
		YearInspectActivity again = TestUtil.start(YearInspectActivity.class, remindersIntent());
		assertEquals(date.toString(), ((TextView) again.findViewById(R.id.btn_njdqtime)).getText().toString());
	}

	@Test
	public void reminderScreensRefuseMissingMileageOrDateAndPastDates() {
		loginWithCar();
		// the insurance and inspection rows tapped before the days left have arrived
		CarConditionActivity cc = Robolectric.buildActivity(CarConditionActivity.class, new Intent()).setup().get();
		cc.findViewById(R.id.rl_carservice_insurrance).performClick();
		cc.findViewById(R.id.rl_carservice_year_inspect).performClick();
		Intent insurance = shadowOf(cc).getNextStartedActivity(), inspection = shadowOf(cc).getNextStartedActivity();
		assertNull(insurance.getSerializableExtra("remindersInfo"));
		LocalDate yesterday = LocalDate.now().minusDays(1);
		MaintenanceActivity m = TestUtil.start(MaintenanceActivity.class, remindersIntent());
		waitDone();
		TextView mileage = (TextView) m.findViewById(R.id.btn_mileage);
		assertEquals("0", mileage.getText().toString());	// no reminder yet
		m.findViewById(R.id.btn_yes).performClick();
		assertTrue(toastShown(m.getString(R.string.error_zero_mileage)));
		mileage.setText("");
		m.findViewById(R.id.btn_yes).performClick();
		assertTrue(toastShown(m.getString(R.string.error_empty_mileage)));
		mileage.setText("3000公里");
		m.findViewById(R.id.btn_yes).performClick();
		assertTrue(toastShown(m.getString(R.string.error_empty_date)));
		pickDate(m.findViewById(R.id.btn_nexttime), yesterday);
		m.findViewById(R.id.btn_yes).performClick();
		assertTrue(toastShown("提醒日期不能早于当前日期"));

		InsurenceActivity i = TestUtil.start(InsurenceActivity.class, insurance);
		waitDone();
		pickDate(i.findViewById(R.id.btn_bxdqtime), LocalDate.now().plusDays(5));
		i.findViewById(R.id.btn_bxtx_submit).performClick();	// no company chosen
		assertTrue(toastShown("您还未填写必要信息"));
		i.findViewById(R.id.btn_bxgs).performClick();
		pickFromPopup(R.id.lv_bxtx_bxgs_list, 0);
		pickDate(i.findViewById(R.id.btn_bxdqtime), yesterday);
		i.findViewById(R.id.btn_bxtx_submit).performClick();
		assertTrue(toastShown("提醒日期不能早于当前日期"));

		YearInspectActivity y = TestUtil.start(YearInspectActivity.class, inspection);
		y.findViewById(R.id.btn_nj_submit).performClick();
		assertTrue(toastShown("您还未填写必要信息"));
		pickDate(y.findViewById(R.id.btn_njdqtime), yesterday);
		y.findViewById(R.id.btn_nj_submit).performClick();
		assertTrue(toastShown("提醒日期不能早于当前日期"));

		// nothing was stored
		RemindersInfo r = reminders();
		assertEquals("", r.getNextMaintainDate() + r.getNextInusreDate() + r.getNextInspecDate());
	}
}
