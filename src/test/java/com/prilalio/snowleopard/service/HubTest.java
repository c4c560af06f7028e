package com.prilalio.snowleopard.service;

import static com.prilalio.snowleopard.service.ServiceTestUtil.loginWithCars;
import static com.prilalio.snowleopard.service.ServiceTestUtil.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.api.URLs;
import com.prilalio.snowleopard.ui.AroundSearchActivity;
import com.prilalio.snowleopard.ui.BaseActivity;
import com.prilalio.snowleopard.ui.CallRescueActivity;
import com.prilalio.snowleopard.ui.CarServiceQuickDailNumsActivity;
import com.prilalio.snowleopard.ui.ConvenientServiceActivity;
import com.prilalio.snowleopard.ui.MainActivity;
import com.prilalio.snowleopard.ui.My4SNewsActivity;
import com.prilalio.snowleopard.ui.My4SStoreActivity;
import com.prilalio.snowleopard.ui.PreArrangementActivity;
import com.prilalio.snowleopard.ui.ViolationQueryActivity;
import com.prilalio.snowleopard.ui.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H16: the convenience-service and 4S-store hubs, reached from the home screen's tiles. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

	@After
	public void tearDown() {
		TestUtil.freshVolley();
	}

	/** Logs in, waits for the home screen's car list, taps the tile and opens the hub it starts. */
	private static <T extends BaseActivity> T tapTile(int tile, Class<T> hub) {
		BaseActivity.mCarObjList.clear();
		BaseActivity.mCurCarObj = null;
		MainActivity main = TestUtil.start(MainActivity.class, TestUtil.login());
		assertTrue(TestUtil.idleUntil(() -> BaseActivity.mCurCarObj != null));
		main.findViewById(tile).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(hub.getName(), next.getComponent().getClassName());
		return TestUtil.start(hub, next);
	}

	/** Checks the grid's labels; taps an entry and returns the Intent it starts (null if none). */
	private static Intent tap(BaseActivity hub, GridView grid, int entry) {
		grid.performItemClick(null, entry, entry);
		return shadowOf(hub).getNextStartedActivity();
	}

	private static void assertLabels(GridView grid, int labels) {
		String[] expected = grid.getResources().getStringArray(labels);
		assertEquals(expected.length, grid.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			TextView label = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_app_label);
			assertEquals(expected[i], label.getText().toString());
		}
	}

	@Test
	public void convenienceHubOpensRechargeAroundTheCarAndViolations() {
		ConvenientServiceActivity hub = tapTile(R.id.hbv_service, ConvenientServiceActivity.class);
		GridView grid = (GridView) hub.findViewById(R.id.gv_convenient_service_app);
		assertLabels(grid, R.array.convenient_app_label);

		Intent recharge = tap(hub, grid, 0);
		assertEquals(WebActivity.class.getName(), recharge.getComponent().getClassName());
		assertTrue(recharge.getStringExtra("url").startsWith(URLs.MOBILE_PAY + "?userid=1001&token="));
		assertTrue(recharge.getStringExtra("url").contains("&objectid=501&"));
		assertEquals(3, recharge.getIntExtra("fromFlag", -1));

		grid.performItemClick(null, 1, 1);	// around the car: its position first
		assertTrue(TestUtil.idleUntil(() -> shadowOf(hub).peekNextStartedActivity() != null));
		Intent around = shadowOf(hub).getNextStartedActivity();
		assertEquals(AroundSearchActivity.class.getName(), around.getComponent().getClassName());
		assertTrue(around.getBooleanExtra("isFromService", false));
		assertEquals(22.54, around.getDoubleExtra("lat", 0), 0.05);
		assertEquals(114.05, around.getDoubleExtra("lng", 0), 0.05);

		assertEquals(ViolationQueryActivity.class.getName(), tap(hub, grid, 2).getComponent().getClassName());
		assertNull(tap(hub, grid, 3));
		assertTrue(toastShown(hub.getString(R.string.func_not_supported_yet)));
	}

	@Test
	public void storeHubOpensTheBookingsRescueNewsAndNumbers() {
		My4SStoreActivity hub = tapTile(R.id.hbv_4s, My4SStoreActivity.class);
		GridView grid = (GridView) hub.findViewById(R.id.gv_my_4s_app);
		assertLabels(grid, R.array.my_4s_app_label);
		for (int entry = 0; entry < 4; entry++) {	// repair, wash, maintenance, designated driver
			Intent booking = tap(hub, grid, entry);
			assertEquals(PreArrangementActivity.class.getName(), booking.getComponent().getClassName());
			assertEquals(entry + 1, booking.getIntExtra("position", 0));
		}
		assertEquals(CallRescueActivity.class.getName(), tap(hub, grid, 4).getComponent().getClassName());
		assertEquals(My4SNewsActivity.class.getName(), tap(hub, grid, 5).getComponent().getClassName());
		assertEquals(CarServiceQuickDailNumsActivity.class.getName(), tap(hub, grid, 7).getComponent().getClassName());
		for (int entry : new int[] { 6, 8 }) {
			assertNull(tap(hub, grid, entry));
			assertTrue(toastShown(hub.getString(R.string.func_not_supported_yet)));
		}
	}

	@Test
	public void hubEntriesForTheCarRefuseAUserWithoutACar() {
		loginWithCars("13800138003");
		ConvenientServiceActivity service = TestUtil.start(ConvenientServiceActivity.class, new Intent());
		GridView grid = (GridView) service.findViewById(R.id.gv_convenient_service_app);
		assertNull(tap(service, grid, 1));	// the last entry that needs a car
		assertTrue(toastShown(service.getString(R.string.alert_you_hava_no_cars_2)));
		My4SStoreActivity store = TestUtil.start(My4SStoreActivity.class, new Intent());
		assertNull(tap(store, (GridView) store.findViewById(R.id.gv_my_4s_app), 5));	// likewise (the driver needs none)
		assertTrue(toastShown(store.getString(R.string.alert_you_hava_no_cars_2)));
	}
}
