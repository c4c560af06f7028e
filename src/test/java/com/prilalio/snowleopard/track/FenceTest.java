package com.prilalio.snowleopard.track;

import static com.prilalio.snowleopard.TestUtil.baiduMap;
import static com.prilalio.snowleopard.TestUtil.bd;
import static com.prilalio.snowleopard.TestUtil.overlays;
import static com.prilalio.snowleopard.track.TrackScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.server.TrackApi;
import com.prilalio.snowleopard.ui.EFenceActivity;
import com.prilalio.snowleopard.ui.EFenceAddActivity;
import com.prilalio.snowleopard.ui.MessageDetailActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** D9 see the fences, D10 add one, D11 edit, delete and switch one. */
@RunWith(RobolectricTestRunner.class)
public class FenceTest {

	private final TrackScreens s = new TrackScreens();
	private String mSaved;

	@Before
	public void save() {
		TestUtil.startServer();
		mSaved = JSON.toJSONString(TrackApi.FENCES.values());
	}

	@After
	public void restore() {
		s.closeAll();
		TrackApi.FENCES.clear();
		for (JSONObject f : JSON.parseArray(mSaved, JSONObject.class)) {
			TrackApi.FENCES.put(f.getInteger("areaid"), f);
		}
	}

	/** Opens the fence list of the map's car from its right menu; returns once the list answer is in. */
	private EFenceActivity open(String mobile, String imei, int objectId) {
		EFenceActivity a = s.start(EFenceActivity.class, s.openMap(mobile, imei, objectId).order(false, "电子围栏"));
		ListView lv = a.findViewById(R.id.lv_fences);
		assertTrue(TestUtil.idleUntil(() -> lv.getAdapter() != null
				|| a.findViewById(R.id.tv_nofence).getVisibility() == View.VISIBLE));
		return a;
	}

	/** What row pos of the list shows: name|type|radius|address|, and + when its switch is on. */
	private static String row(ListView lv, int pos) {
		View r = lv.getAdapter().getView(pos, null, lv);
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.tv_name, R.id.tv_fencetype, R.id.tv_radius, R.id.tv_adress }) {
			sb.append(((TextView) r.findViewById(id)).getText()).append('|');
		}
		return sb.append(((CheckBox) r.findViewById(R.id.cb_kaiguan)).isChecked() ? "+" : "").toString();
	}

	private static View rowView(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** The popup shown last (the fence editor). */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String at(LatLng p) {
		return String.format("%.4f,%.4f", p.latitude, p.longitude);
	}

	@Test
	public void listsTheFencesAndDrawsTheFirstThenATappedOneWithALineToTheCar() {
		EFenceActivity a = open("13800138000", "860000000000001", 501);
		ListView lv = a.findViewById(R.id.lv_fences);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("公司|(进出围栏报警)|500M|广东省深圳市福田区福中三路市民中心附近24米|+", row(lv, 0));
		assertEquals("停车场||200M|广东省深圳市福田区福华三路会展中心附近25米|", row(lv, 1));
		BaiduMap map = baiduMap(a, R.id.mv_electronicfence);
		String car = at(bd(22.558, 114.0644));
		Circle c = overlays(map, Circle.class).get(0);
		assertEquals("22.5462,114.0694/500", at(c.getCenter()) + "/" + c.getRadius());
		assertEquals("[22.5462,114.0694, " + car + "]", ends(map));
		lv.performItemClick(rowView(lv, 1), 1, 1);
		assertEquals(1, overlays(map, Circle.class).size());
		c = overlays(map, Circle.class).get(0);
		assertEquals("22.5396,114.0660/200", at(c.getCenter()) + "/" + c.getRadius());
		assertEquals("[22.5396,114.0660, " + car + "]", ends(map));
	}

	/** The ends of the line drawn from the fence to the car. */
	private static String ends(BaiduMap map) {
		List<LatLng> line = overlays(map, Polyline.class).get(0).getPoints();
		return "[" + at(line.get(0)) + ", " + at(line.get(1)) + "]";
	}

	@Test
	public void addsAFenceAtTheMapCentreBoundToTheCarWithTheChosenAlarm() {
		EFenceActivity list = open("13800138001", "860000000000002", 502);
		TextView none = list.findViewById(R.id.tv_nofence);
		assertEquals(View.VISIBLE, none.getVisibility());
		none.performClick();
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		EFenceAddActivity add = s.start(EFenceAddActivity.class, addIntent);
		BaiduMap map = baiduMap(add, R.id.mv_electronicfence);
		float zoom = map.getMapStatus().zoom;
		add.findViewById(R.id.btn_suoxiao).performClick();	// "-" zooms out, "+" back in
		assertEquals(zoom - 1, map.getMapStatus().zoom, 0);
		add.findViewById(R.id.btn_fangda).performClick();
		assertEquals(zoom, map.getMapStatus().zoom, 0);
		map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(22.57, 114.08)));
		// touching the popup closes it and takes its circle, not the car
		add.findViewById(R.id.iv_tuding).performClick();
		View pop = popup();
		shadowOf(pop).getOnTouchListener().onTouch(pop, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(0, overlays(map, Circle.class).size());
		assertEquals(1, overlays(map, Marker.class).size());
		add.findViewById(R.id.iv_tuding).performClick();
		assertEquals(1, overlays(map, Circle.class).size());
		EditText name = pop.findViewById(R.id.et_wlname);
		assertTrue(name.getText().toString().matches("围栏-\\d{12}"));
		name.setText("学校");
		SeekBar radius = pop.findViewById(R.id.sb_radius);
		TextView shown = pop.findViewById(R.id.tv_banjing);
		radius.setProgress(0);
		assertEquals("50", shown.getText().toString());	// never under 50 m
		radius.setProgress(6);
		assertEquals("300", shown.getText().toString());
		pop.findViewById(R.id.ll_jcwlbj).performClick();
		pop.findViewById(R.id.btn_ok).performClick();
		assertTrue(TestUtil.idleUntil(add::isFinishing));
		assertEquals("电子围栏已开启", ShadowToast.getTextOfLatestToast());
		assertTrue(last("action=add").contains("logintype=1") && last("action=bind").contains("logintype=1"));
		JSONObject f = fenceNamed("学校");
		assertEquals("13800138001/22.57/114.08/300/2/[\"502\"]", f.getString("owner") + "/" + f.getString("arealat") + "/"
				+ f.getString("arealon") + "/" + f.getString("radius") + "/" + f.getString("alarmtype") + "/"
				+ f.getJSONArray("bound"));
		shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		ListView lv = list.findViewById(R.id.lv_fences);
		assertTrue(TestUtil.idleUntil(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter() != null));
		assertTrue(row(lv, 0).startsWith("学校|(进出围栏报警)|300M|"));
	}

	private static JSONObject fenceNamed(String name) {
		for (JSONObject f : TrackApi.FENCES.values()) {
			if (name.equals(f.getString("areaname"))) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void editsDeletesAndSwitchesAFenceFromItsRow() {
		EFenceActivity a = open("13800138000", "860000000000001", 501);
		ListView lv = a.findViewById(R.id.lv_fences);
		// long press: the row's controls; edit refuses an empty name
		lv.getOnItemLongClickListener().onItemLongClick(lv, rowView(lv, 0), 0, 0);
		View controls = rowView(lv, 0);
		assertEquals(View.VISIBLE, controls.findViewById(R.id.ll_controll).getVisibility());
		controls.findViewById(R.id.btn_update).performClick();
		View pop = popup();
		EditText name = pop.findViewById(R.id.et_wlname);
		assertEquals("公司", name.getText().toString());
		name.setText("");
		pop.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入围栏名称", ShadowToast.getTextOfLatestToast());
		name.setText("新公司");
		((SeekBar) pop.findViewById(R.id.sb_radius)).setProgress(8);
		pop.findViewById(R.id.ll_cwlbj).performClick();
		pop.findViewById(R.id.btn_ok).performClick();
		assertTrue(TestUtil.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(row(lv, 0).startsWith("新公司|(出围栏报警)|400M|"));
		JSONObject f1 = TrackApi.FENCES.get(9001), f2 = TrackApi.FENCES.get(9002);
		assertEquals("新公司/400/1", f1.getString("areaname") + "/" + f1.getString("radius") + "/" + f1.getString("alarmtype"));
		// the switch of the unbound fence binds it with the alarm chosen
		rowView(lv, 1).findViewById(R.id.cb_kaiguan).performClick();
		assertEquals("确定开启该电子围栏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(TestUtil.idleUntil(() -> f2.getJSONArray("bound").contains("501")));
		assertEquals(0, f2.getIntValue("alarmtype"));
		assertTrue(TestUtil.idleUntil(() -> row(lv, 1).startsWith("停车场|(进围栏报警)|200M|") && row(lv, 1).endsWith("+")));
		// switching a bound fence off asks first, then unbinds it
		rowView(lv, 0).findViewById(R.id.cb_kaiguan).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestUtil.idleUntil(() -> f1.getJSONArray("bound").isEmpty()));
		assertTrue(TestUtil.idleUntil(() -> row(lv, 0).startsWith("新公司||400M|") && !row(lv, 0).endsWith("+")));
		// delete, no question asked
		lv.getOnItemLongClickListener().onItemLongClick(lv, rowView(lv, 1), 1, 1);
		rowView(lv, 1).findViewById(R.id.btn_delete).performClick();
		assertTrue(TestUtil.idleUntil(() -> lv.getAdapter().getCount() == 1));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(TrackApi.FENCES.containsKey(9002));
	}

	@Test
	public void aFenceAlarmMessageShowsThatFenceAroundTheCar() {
		s.openMap();
		Intent i = new Intent().putExtra("msgType", "4").putExtra("Titile", "电子围栏报警").putExtra("Time", "2026-12-15 08:40:00")
				.putExtra("Lat", "22.552").putExtra("Lon", "114.0596").putExtra("VehicleNum", "粤B12345")
				.putExtra("Addr", "莲花山公园").putExtra("AlarmTypeID", "2").putExtra("PolygonID", "9001");
		MessageDetailActivity a = s.start(MessageDetailActivity.class, i);
		BaiduMap map = baiduMap(a, R.id.mMapView);
		assertTrue(TestUtil.idleUntil(() -> !overlays(map, Circle.class).isEmpty()));
		Circle c = overlays(map, Circle.class).get(0);
		assertEquals("22.5462,114.0694/500", at(c.getCenter()) + "/" + c.getRadius());
	}
}
