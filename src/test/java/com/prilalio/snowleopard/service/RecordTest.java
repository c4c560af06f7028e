package com.prilalio.snowleopard.service;

import static com.prilalio.snowleopard.service.ServiceTestUtil.CAR;
import static com.prilalio.snowleopard.service.ServiceTestUtil.carServices;
import static com.prilalio.snowleopard.service.ServiceTestUtil.loginWithCar;
import static com.prilalio.snowleopard.service.ServiceTestUtil.pickDate;
import static com.prilalio.snowleopard.service.ServiceTestUtil.pickFromPopup;
import static com.prilalio.snowleopard.service.ServiceTestUtil.pullDown;
import static com.prilalio.snowleopard.service.ServiceTestUtil.record;
import static com.prilalio.snowleopard.service.ServiceTestUtil.remindersIntent;
import static com.prilalio.snowleopard.service.ServiceTestUtil.toastShown;
import static com.prilalio.snowleopard.service.ServiceTestUtil.waitDone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.server.ServiceApi;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.InsurenceActivity;
import com.prilalio.snowleopard.ui.InsurenceRecordActivity;
import com.prilalio.snowleopard.ui.InsurenceRecordAddActivity;
import com.prilalio.snowleopard.ui.MaintenanceActivity;
import com.prilalio.snowleopard.ui.MaintenanceRecordActivity;
import com.prilalio.snowleopard.ui.MaintenanceRecordAddActivity;
import com.prilalio.snowleopard.ui.YearInspectActivity;
import com.prilalio.snowleopard.ui.YearInspectRecordActivity;
import com.prilalio.snowleopard.ui.YearInspectRecordAddActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;
import java.util.function.BiConsumer;

/** H2, H3, H5, H6, H8, H9: the maintenance, insurance and inspection records. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	private static final LocalDate TODAY = LocalDate.now();

	@After
	public void tearDown() {
		ServiceApi.cars.remove(CAR);
	}

	/** Taps the reminder screen's record button (it reads the reminders as CarConditionActivity hands them on). */
	private static Intent recordsOf(Class<? extends BaseActivity> reminderScreen) {
		BaseActivity a = TestUtil.start(reminderScreen, remindersIntent());
		if (reminderScreen != YearInspectActivity.class) {
			waitDone();	// its own load
		}
		a.findViewById(R.id.iv_ab_right_btn).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(String.valueOf(CAR), next.getStringExtra("mObjectId"));
		return next;
	}

	/** Taps the record list's add button; returns the add screen's Intent. */
	private static Intent addScreenOf(Class<? extends BaseActivity> list, Intent intent) {
		BaseActivity a = TestUtil.start(list, intent);
		waitDone();
		a.findViewById(R.id.iv_ab_right_btn).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String cell(ListView lv, int row, int id) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	/** No record -> the no-record text; two -> listed newest first with their total; a third -> shown after a pull. */
	private static void checkRecordList(Class<? extends BaseActivity> screen, Intent intent,
			BiConsumer<String, String> addDateCost, int[] ids, int dateCell) {
		BaseActivity a = TestUtil.start(screen, intent);
		waitDone();
		assertEquals(View.VISIBLE, a.findViewById(ids[0]).getVisibility());	// no record
		addDateCost.accept("2025-03-01", "120");
		addDateCost.accept("2025-09-01", "35.5");
		a = TestUtil.start(screen, intent);
		waitDone();
		ListView lv = (ListView) a.findViewById(ids[1]);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("2025-09-01", cell(lv, 0, dateCell));
		assertEquals("155.50", text(a, ids[2]));
		addDateCost.accept("2026-01-10", "300.25");
		pullDown(a.findViewById(ids[3]));
		View noMore = a.findViewById(ids[4]);
		assertTrue(TestUtil.idleUntil(() -> noMore.getVisibility() == View.VISIBLE));
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("2026-01-10", cell(lv, 0, dateCell));
		assertEquals("455.75", text(a, ids[2]));
		// a cost typed as "." is listed as it came and left out of the total
		addDateCost.accept("2026-02-01", ".");
		pullDown(a.findViewById(ids[3]));
		assertTrue(TestUtil.idleUntil(() -> lv.getAdapter().getCount() == 4));
		assertEquals("455.75", text(a, ids[2]));
	}

	@Test
	public void maintenanceRecordsShowNoRecordThenTheListAndTotalAndRefreshOnPull() {
		loginWithCar();
		List<JSONObject> records = carServices().maintainRecords;
		checkRecordList(MaintenanceRecordActivity.class, recordsOf(MaintenanceActivity.class),
				(d, c) -> records.add(record("ID", d, "MaintainDate", d, "MaintainMile", "9000", "MaintainCost", c)),
				new int[] { R.id.tv_by_norecord, R.id.lv_by_record, R.id.tv_total_expenditure, R.id.by_refreshable_view,
						R.id.tv_by_nomore }, R.id.tv_byjl_date);
	}

	@Test
	public void insuranceRecordsShowNoRecordThenTheListAndTotalAndRefreshOnPull() {
		loginWithCar();
		List<JSONObject> records = carServices().insureRecords;
		checkRecordList(InsurenceRecordActivity.class, recordsOf(InsurenceActivity.class),
				(d, c) -> records.add(record("ID", d, "InsureDate", d, "InsureCompany", "平安保险", "InsureCost", c)),
				new int[] { R.id.tv_bx_norecord, R.id.lv_bx_record, R.id.tv_bx_zzc, R.id.bx_refreshable_view,
						R.id.tv_bx_nomore }, R.id.tv_bxjl_date);
	}

	@Test
	public void inspectionRecordsShowNoRecordThenTheListAndTotalAndRefreshOnPull() {
		loginWithCar();
		List<JSONObject> records = carServices().inspectRecords;
		checkRecordList(YearInspectRecordActivity.class, recordsOf(YearInspectActivity.class),
				(d, c) -> records.add(record("InspectionDate", d, "InspectionCost", c)),
				new int[] { R.id.tv_nj_norecord, R.id.lv_nj_record, R.id.tv_njfy_zzc, R.id.nj_refreshable_view,
						R.id.tv_nj_nomore }, R.id.tv_njjl_date);
	}

	/** Saves through the add screen's done button; returns the record list's Intent it opens. */
	private static Intent done(Activity add, String toast) {
		add.findViewById(R.id.iv_ab_right_btn).performClick();
		assertTrue(TestUtil.idleUntil(() -> shadowOf(add).peekNextStartedActivity() != null));
		assertTrue(toastShown(toast));
		Intent next = shadowOf(add).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("isAddFinished", false));
		assertEquals(String.valueOf(CAR), next.getStringExtra("mObjectId"));
		return next;
	}

	/** The list opened after an add (no progress dialog then) once it shows n rows. */
	private static ListView listed(Class<? extends BaseActivity> screen, Intent intent, int listId, int n) {
		ListView lv = (ListView) TestUtil.start(screen, intent).findViewById(listId);
		assertTrue(TestUtil.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n));
		return lv;
	}

	@Test
	public void maintenanceRecordAddedIsListedAndShownAsTheLastMaintenance() {
		loginWithCar();
		MaintenanceRecordAddActivity a = TestUtil.start(MaintenanceRecordAddActivity.class,
				addScreenOf(MaintenanceRecordActivity.class, recordsOf(MaintenanceActivity.class)));
		LocalDate date = TODAY.minusDays(10);
		pickDate(a.findViewById(R.id.et_bytime), date);
		((EditText) a.findViewById(R.id.et_bymileage)).setText("11800");
		((EditText) a.findViewById(R.id.et_bymoney)).setText("680.5");
		LinearLayout items = (LinearLayout) a.findViewById(R.id.ll_tjjl_byxm);
		items.getChildAt(0).performClick();	// 机油
		items.getChildAt(2).performClick();	// 空气滤清器
		Intent list = done(a, "保养记录添加成功");

		JSONObject saved = carServices().maintainRecords.get(0);
		assertEquals("1,3", saved.getString("ItemIds"));
		ListView lv = listed(MaintenanceRecordActivity.class, list, R.id.lv_by_record, 1);
		assertEquals("11800", cell(lv, 0, R.id.tv_byjl_mileage));
		assertEquals("680.50", text((Activity) lv.getContext(), R.id.tv_total_expenditure));
		MaintenanceActivity m = TestUtil.start(MaintenanceActivity.class, remindersIntent());
		waitDone();
		assertEquals(date.toString(), text(m, R.id.tv_lasttime));
		assertEquals("11800公里", text(m, R.id.tv_lastmileage));
		assertEquals("680.5元", text(m, R.id.tv_lastmoney));
	}

	@Test
	public void insuranceRecordAddedIsListedWithItsCompany() {
		loginWithCar();
		InsurenceRecordAddActivity a = TestUtil.start(InsurenceRecordAddActivity.class,
				addScreenOf(InsurenceRecordActivity.class, recordsOf(InsurenceActivity.class)));
		a.findViewById(R.id.btn_add_bxgs).performClick();
		pickFromPopup(R.id.lv_bxtx_bxgs_list, 2);
		pickDate(a.findViewById(R.id.btn_add_bxtime), TODAY);
		((EditText) a.findViewById(R.id.et_bxmoney)).setText("4200");
		Intent list = done(a, "保险记录添加成功");

		ListView lv = listed(InsurenceRecordActivity.class, list, R.id.lv_bx_record, 1);
		assertEquals("太平洋保险", cell(lv, 0, R.id.tv_bxjl_company));
		assertEquals("4200.00", cell(lv, 0, R.id.tv_bxjl_cost));
		assertEquals(TODAY.toString(), carServices().insureRecords.get(0).getString("InsureDate"));
	}

	@Test
	public void inspectionRecordAddedIsListed() {
		loginWithCar();
		YearInspectRecordAddActivity a = TestUtil.start(YearInspectRecordAddActivity.class,
				addScreenOf(YearInspectRecordActivity.class, recordsOf(YearInspectActivity.class)));
		pickDate(a.findViewById(R.id.et_njtime), TODAY.minusMonths(2));
		((EditText) a.findViewById(R.id.et_njmoney)).setText("310");
		Intent list = done(a, "年检记录添加成功");

		ListView lv = listed(YearInspectRecordActivity.class, list, R.id.lv_nj_record, 1);
		assertEquals(TODAY.minusMonths(2).toString(), cell(lv, 0, R.id.tv_njjl_date));
		assertEquals("310.00", text((Activity) lv.getContext(), R.id.tv_njfy_zzc));
	}

	@Test
	public void addScreensRefuseMissingFieldsFutureDatesAndNoItem() {
		loginWithCar();
		Intent intent = new Intent().putExtra("mObjectId", String.valueOf(CAR));
		MaintenanceRecordAddActivity m = TestUtil.start(MaintenanceRecordAddActivity.class, intent);
		m.findViewById(R.id.iv_ab_right_btn).performClick();
		assertTrue(toastShown("您还未填写必要信息"));
		((EditText) m.findViewById(R.id.et_bymileage)).setText("12000");
		((EditText) m.findViewById(R.id.et_bymoney)).setText("300");
		pickDate(m.findViewById(R.id.et_bytime), TODAY.plusDays(1));
		m.findViewById(R.id.iv_ab_right_btn).performClick();
		assertTrue(toastShown("记录日期不能晚于当前日期"));
		pickDate(m.findViewById(R.id.et_bytime), TODAY);
		m.findViewById(R.id.iv_ab_right_btn).performClick();
		assertTrue(toastShown("至少选择一个保养项目"));

		TestUtil.start(InsurenceActivity.class, remindersIntent());	// loads the companies the add screen lists
		waitDone();
		InsurenceRecordAddActivity i = TestUtil.start(InsurenceRecordAddActivity.class, intent);
		pickDate(i.findViewById(R.id.btn_add_bxtime), TODAY);
		((EditText) i.findViewById(R.id.et_bxmoney)).setText("4200");
		i.findViewById(R.id.iv_ab_right_btn).performClick();	// no company
		assertTrue(toastShown("您还未填写必要信息"));
		i.findViewById(R.id.btn_add_bxgs).performClick();
		pickFromPopup(R.id.lv_bxtx_bxgs_list, 0);
		pickDate(i.findViewById(R.id.btn_add_bxtime), TODAY.plusDays(3));
		i.findViewById(R.id.iv_ab_right_btn).performClick();
		assertTrue(toastShown("记录日期不能晚于当前日期"));

		YearInspectRecordAddActivity y = TestUtil.start(YearInspectRecordAddActivity.class, intent);
		pickDate(y.findViewById(R.id.et_njtime), TODAY);
		y.findViewById(R.id.iv_ab_right_btn).performClick();	// no cost
		assertTrue(toastShown("您还未填写必要信息"));
		((EditText) y.findViewById(R.id.et_njmoney)).setText("310");
		pickDate(y.findViewById(R.id.et_njtime), TODAY.plusDays(1));
		y.findViewById(R.id.iv_ab_right_btn).performClick();
		assertTrue(toastShown("记录日期不能晚于当前日期"));

		assertNull(shadowOf(y).getNextStartedActivity());
		assertTrue(carServices().maintainRecords.isEmpty() && carServices().insureRecords.isEmpty()
				&& carServices().inspectRecords.isEmpty());
	}
}
