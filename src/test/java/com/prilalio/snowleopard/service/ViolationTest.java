package com.prilalio.snowleopard.service;

import static com.prilalio.snowleopard.service.ServiceTestUtil.CAR;
import static com.prilalio.snowleopard.service.ServiceTestUtil.loginWithCar;
import static com.prilalio.snowleopard.service.ServiceTestUtil.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.bean.CarObject;
import com.prilalio.snowleopard.bean.ViolationQueryParcelable;
import com.prilalio.snowleopard.server.StandInServer;
import com.prilalio.snowleopard.ui.ConvenientServiceActivity;
import com.prilalio.snowleopard.ui.ViolationQueryActivity;
import com.prilalio.snowleopard.ui.ViolationQueryResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** H10: traffic violations. */
@RunWith(RobolectricTestRunner.class)
public class ViolationTest {

	/** Opens the query from the convenience hub's violation entry; returns once the car's info is filled in. */
	private static ViolationQueryActivity openQuery() {
		loginWithCar();
		ConvenientServiceActivity hub = TestUtil.start(ConvenientServiceActivity.class, new Intent());
		((GridView) hub.findViewById(R.id.gv_convenient_service_app)).performItemClick(null, 2, 2);
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(CAR, ((CarObject) next.getSerializableExtra("carObject")).getId());
		ViolationQueryActivity a = TestUtil.start(ViolationQueryActivity.class, next);
		assertTrue(TestUtil.idleUntil(() -> text(a, R.id.et_fdjnum).length() > 0));
		return a;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void set(android.app.Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static Button button(View v, String label) {
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), label);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void violationsOfTheCarArePrefilledQueriedAndListed() {
		ViolationQueryActivity a = openQuery();
		assertEquals("粤", text(a, R.id.tv_add_car_belong_key));
		assertEquals("B12345", text(a, R.id.et_carnum));
		assertEquals("LFV2A21K8F3012345", text(a, R.id.et_cjnum));
		assertEquals("CST123456", text(a, R.id.et_fdjnum));
		a.findViewById(R.id.tv_btn_confirm).performClick();
		assertTrue(TestUtil.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));

		Intent next = shadowOf(a).getNextStartedActivity();
		ArrayList<ViolationQueryParcelable> list = next.getParcelableArrayListExtra("wzcxlist");
		assertEquals(2, list.size());
		assertEquals("粤B12345", list.get(0).carCode);
		ViolationQueryResultActivity result = TestUtil.start(ViolationQueryResultActivity.class, next);
		ListView lv = (ListView) result.findViewById(R.id.lv_listview);
		assertEquals(2 + 1, lv.getAdapter().getCount());	// and the footer tip
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("广东省深圳市福田区福华路", ((TextView) row.findViewById(R.id.tv_peccancy_location)).getText().toString());
		assertEquals("罚款：150元　滞纳金：30元", ((TextView) row.findViewById(R.id.tv_violation_qenalty)).getText().toString());
		assertEquals(View.GONE, result.findViewById(R.id.tv_no_records).getVisibility());
	}

	@Test
	public void queryRefusesEmptyOrMalformedPlateAndEmptyNumbersAndReportsNoViolations() {
		ViolationQueryActivity a = openQuery();
		String[][] cases = { { "", "车牌号码不能为空" }, { "1B2345", "车牌号码不合法，请重新输入" } };
		for (String[] c : cases) {
			set(a, R.id.et_carnum, c[0]);
			a.findViewById(R.id.tv_btn_confirm).performClick();
			assertTrue(c[0], toastShown(c[1]));
		}
		set(a, R.id.et_carnum, "B12345");
		set(a, R.id.et_cjnum, "");
		a.findViewById(R.id.tv_btn_confirm).performClick();
		assertTrue(toastShown("车架号不能为空"));
		set(a, R.id.et_cjnum, "LFV2A21K8F3012345");
		set(a, R.id.et_fdjnum, "");
		a.findViewById(R.id.tv_btn_confirm).performClick();
		assertTrue(toastShown("发动机号不能为空"));

		// another prefix: that plate has no violations
		set(a, R.id.et_fdjnum, "CST123456");
		a.findViewById(R.id.tv_add_car_belong_key).performClick();
		button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "京").performClick();
		assertEquals("京", text(a, R.id.tv_add_car_belong_key));
		int mark = StandInServer.get().log().size();
		a.findViewById(R.id.tv_btn_confirm).performClick();
		assertTrue(toastShown("您的车暂无违章记录"));
		List<String> log = new ArrayList<>(StandInServer.get().log());	// a copy: the server thread adds to it
		assertTrue(log.subList(mark, log.size()).toString().contains("carcode=京B12345"));
	}
}
