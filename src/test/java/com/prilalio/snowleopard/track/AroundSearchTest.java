package com.prilalio.snowleopard.track;

import static com.prilalio.snowleopard.TestUtil.baiduMap;
import static com.prilalio.snowleopard.TestUtil.bd;
import static com.prilalio.snowleopard.TestUtil.find;
import static com.prilalio.snowleopard.TestUtil.overlays;
import static com.prilalio.snowleopard.track.TrackScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.ui.AroundSearchActivity;
import com.prilalio.snowleopard.ui.AroundSearchCollectActivity;
import com.prilalio.snowleopard.ui.AroundSearchPOIInfoActivity;
import com.prilalio.snowleopard.ui.AroundSearchResultActivity;
import com.prilalio.snowleopard.utils.FileWriteReadCellection;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** D12 search places around the car, D13 a place's details, D14 favourite places. */
@RunWith(RobolectricTestRunner.class)
public class AroundSearchTest {

	private final TrackScreens s = new TrackScreens();

	@After
	public void close() {
		s.closeAll();
	}

	/** Opens the around search of car 501 from the map's left menu. */
	private AroundSearchActivity open() {
		return s.start(AroundSearchActivity.class, s.openMap().order(true, "周边搜索"));
	}

	/** Taps a category and opens the result screen it starts; returns once the first page (or a toast) is in. */
	private AroundSearchResultActivity search(AroundSearchActivity around, int button) {
		ShadowToast.reset();
		around.findViewById(button).performClick();
		AroundSearchResultActivity r = s.start(AroundSearchResultActivity.class, shadowOf(around).getNextStartedActivity());
		ListView lv = r.findViewById(R.id.lv_searchresult);
		TestUtil.idleUntil(() -> lv.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
		return r;
	}

	/** What a result row shows: name|distance|address|favourite button. */
	private static String row(ListView lv, int pos) {
		View r = lv.getAdapter().getView(pos, null, lv);
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.tv_poiname, R.id.tv_poilong, R.id.tv_poiadress, R.id.btn_collection }) {
			sb.append(((TextView) r.findViewById(id)).getText()).append('|');
		}
		return sb.toString();
	}

	/** Installs a Baidu map app that takes baidumap:// navigation. */
	static void installBaiduMap() {
		ComponentName c = new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Navi");
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme("baidumap");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, f);
	}

	private static String navi(Intent i) {
		return i == null ? null : i.getDataString();
	}

	@Test
	public void searchesPlacesAroundTheCarPageByPageOnTheListOrTheMap() {
		installBaiduMap();
		AroundSearchActivity around = open();
		AroundSearchResultActivity r = search(around, R.id.btn_qcfw);
		assertEquals("汽车服务", r.getIntent().getStringExtra("value"));
		double lat = r.getIntent().getDoubleExtra("lat", 0), lng = r.getIntent().getDoubleExtra("lng", 0);
		ListView lv = r.findViewById(R.id.lv_searchresult);
		View left = r.findViewById(R.id.iv_left), right = r.findViewById(R.id.iv_right);
		assertEquals(10, AroundSearchResultActivity.arrayList.size());
		assertEquals("壳牌彩田加油站|1.1公里|深圳市福田区彩田路3069号|收藏|", row(lv, 0));
		assertEquals("中国石油深南加油站|3.5公里|深圳市福田区深南大道6011号|收藏|", row(lv, 9));
		assertEquals("第1页|" + View.GONE + View.VISIBLE, text(r, R.id.tv_page) + "|" + left.getVisibility() + right.getVisibility());
		right.performClick();
		assertTrue(TestUtil.idleUntil(() -> AroundSearchResultActivity.arrayList.size() == 2));
		assertEquals("深圳大众4S店|4.6公里|深圳市福田区新洲路2008号|收藏|", row(lv, 0));
		assertEquals("第2页|" + View.VISIBLE + View.GONE, text(r, R.id.tv_page) + "|" + left.getVisibility() + right.getVisibility());
		left.performClick();
		assertTrue(TestUtil.idleUntil(() -> AroundSearchResultActivity.arrayList.size() == 10));
		assertEquals("第1页", text(r, R.id.tv_page));
		// a row: favourite, navigate from the car
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_collection).performClick();
		assertTrue(row(lv, 0).endsWith("|已收藏|"));
		assertTrue(FileWriteReadCellection.readFile(r, "MyCellection.txt").contains("\"name\":\"壳牌彩田加油站\""));
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_navigation).performClick();
		String navi = navi(shadowOf(r).getNextStartedActivity());
		assertTrue(navi, navi.startsWith("baidumap://map/direction?origin=latlng:" + lat + "," + lng + "|"));
		assertTrue(navi, navi.contains("&destination=latlng:22.5528,114.0705|"));
		// the map: a marker a place, a tap names it and navigates there
		r.findViewById(R.id.iv_ab_right_btn).performClick();
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.mMapView).getVisibility());
		BaiduMap map = baiduMap(r, R.id.mMapView);
		List<Marker> markers = overlays(map, Marker.class);
		assertEquals(10, markers.size());
		map.clickMarker(markers.get(3));
		assertEquals("一嗨汽车租赁福田店", text(r, R.id.tx_tishi));
		assertEquals("400-888-6608", text(r, R.id.tv_phone));
		r.findViewById(R.id.btn_pop_rout).performClick();
		assertTrue(navi(shadowOf(r).getNextStartedActivity()).contains("&destination=latlng:22.5409,114.0643|"));
	}

	@Test
	public void showsAPlacesDetailsToCallNavigateKeepAndBrowse() {
		installBaiduMap();
		AroundSearchResultActivity r = search(open(), R.id.btn_qcfw);
		ListView lv = r.findViewById(R.id.lv_searchresult);
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.rl_poicontent).performClick();
		Intent detail = shadowOf(r).getNextStartedActivity();
		assertEquals(3, detail.getIntExtra("index", -1));
		AroundSearchPOIInfoActivity a = s.start(AroundSearchPOIInfoActivity.class, detail);
		assertEquals("一嗨汽车租赁福田店|2.5km|深圳市福田区福华一路98号|400-888-6608", text(a, R.id.tv_poiname) + "|"
				+ text(a, R.id.tv_poilong) + "|" + text(a, R.id.tv_poiadress) + "|" + text(a, R.id.tv_phone));
		((View) a.findViewById(R.id.tv_phone).getParent()).performClick();
		assertTrue(find(dialog().getWindow().getDecorView(), "是否拨打 400-888-6608？") != null);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:400-888-6608", call.getAction() + " " + call.getDataString());
		a.findViewById(R.id.btn_navigation).performClick();
		String navi = navi(shadowOf(a).getNextStartedActivity());
		assertTrue(navi, navi.startsWith("baidumap://map/direction?origin=latlng:" + detail.getDoubleExtra("lat", 0) + ","
				+ detail.getDoubleExtra("lng", 0) + "|"));
		assertTrue(navi, navi.contains("&destination=latlng:22.5409,114.0643|"));
		a.findViewById(R.id.btn_collection).performClick();
		assertEquals("已收藏", text(a, R.id.btn_collection));
		assertTrue(FileWriteReadCellection.readFile(a, "MyCellection.txt").contains("一嗨汽车租赁福田店"));
		// previous and next; a place without a phone offers no call
		a.findViewById(R.id.iv_left).performClick();
		assertEquals("市民中心停车场|--|收藏", text(a, R.id.tv_poiname) + "|" + text(a, R.id.tv_phone) + "|"
				+ text(a, R.id.btn_collection));
		Dialog before = dialog();
		((View) a.findViewById(R.id.tv_phone).getParent()).performClick();
		assertEquals(before, dialog());
		a.findViewById(R.id.iv_right).performClick();
		a.findViewById(R.id.iv_right).performClick();
		assertEquals("中国石化福华加油站", text(a, R.id.tv_poiname));
	}

	@Test
	public void keepsFavouritePlacesToOpenNavigateToFromHereAndClear() {
		installBaiduMap();
		AroundSearchActivity around = open();
		AroundSearchResultActivity r = search(around, R.id.btn_qcfw);
		ListView lv = r.findViewById(R.id.lv_searchresult);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_collection).performClick();
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.btn_collection).performClick();
		around.findViewById(R.id.iv_ab_right_btn).performClick();
		AroundSearchCollectActivity c = s.start(AroundSearchCollectActivity.class, shadowOf(around).getNextStartedActivity());
		ListView sc = c.findViewById(R.id.lv_sc);
		assertEquals(2, sc.getAdapter().getCount());
		assertEquals("一嗨汽车租赁福田店", ((TextView) sc.getAdapter().getView(1, null, sc).findViewById(R.id.tv_poiname)).getText());
		sc.performItemClick(sc.getAdapter().getView(1, null, sc), 1, 1);
		Intent detail = shadowOf(c).getNextStartedActivity();
		AroundSearchPOIInfoActivity a = s.start(AroundSearchPOIInfoActivity.class, detail);
		assertEquals("一嗨汽车租赁福田店|已收藏", text(a, R.id.tv_poiname) + "|" + text(a, R.id.btn_collection));
		// navigate from where the phone is
		sc.getAdapter().getView(0, null, sc).findViewById(R.id.tv_dh).performClick();
		assertTrue(TestUtil.idleUntil(() -> shadowOf(c).peekNextStartedActivity() != null));
		LatLng me = bd(22.5431, 114.0579);
		String navi = navi(shadowOf(c).getNextStartedActivity());
		assertTrue(navi, navi.startsWith("baidumap://map/direction?origin=latlng:" + me.latitude + "," + me.longitude + "|"));
		assertTrue(navi, navi.contains("&destination=latlng:22.5528,114.0705|"));
		// clear all: none kept, and a new search shows none kept
		c.findViewById(R.id.iv_ab_right_btn).performClick();
		assertEquals("已全部清除", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, c.findViewById(R.id.tv_nosc).getVisibility());
		AroundSearchResultActivity r2 = search(around, R.id.btn_qcfw);
		ListView again = r2.findViewById(R.id.lv_searchresult);
		assertTrue(row(again, 0).endsWith("|收藏|"));
		// eleven kept: the eleventh opens too
		for (int i = 0; i < 10; i++) {
			again.getAdapter().getView(i, null, again).findViewById(R.id.btn_collection).performClick();
		}
		r2.findViewById(R.id.iv_right).performClick();
		assertTrue(TestUtil.idleUntil(() -> AroundSearchResultActivity.arrayList.size() == 2));
		again.getAdapter().getView(0, null, again).findViewById(R.id.btn_collection).performClick();
		around.findViewById(R.id.iv_ab_right_btn).performClick();
		AroundSearchCollectActivity c2 = s.start(AroundSearchCollectActivity.class, shadowOf(around).getNextStartedActivity());
		ListView kept = c2.findViewById(R.id.lv_sc);
		kept.performItemClick(kept.getAdapter().getView(10, null, kept), 10, 10);
		a = s.start(AroundSearchPOIInfoActivity.class, shadowOf(c2).getNextStartedActivity());
		assertEquals("深圳大众4S店", text(a, R.id.tv_poiname));
	}

	@Test
	public void saysSoWhenNothingIsNearTheCar() {
		TestUtil.login();
		// a car in Guangzhou, far from every place known
		AroundSearchActivity around = s.start(AroundSearchActivity.class, new Intent().putExtra("lng", 113.2644)
				.putExtra("lat", 23.1291));
		AroundSearchResultActivity r = search(around, R.id.btn_ms);
		assertEquals("抱歉，没有找到相关信息", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ((ListView) r.findViewById(R.id.lv_searchresult)).getAdapter());
	}
}
