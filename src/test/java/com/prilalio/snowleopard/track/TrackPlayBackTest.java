package com.prilalio.snowleopard.track;

import static com.prilalio.snowleopard.TestUtil.baiduMap;
import static com.prilalio.snowleopard.TestUtil.overlays;
import static com.prilalio.snowleopard.track.TrackScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.TestUtil;
import com.prilalio.snowleopard.ui.TrackPlayBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** D5 track playback. */
@RunWith(RobolectricTestRunner.class)
public class TrackPlayBackTest {

	private final TrackScreens s = new TrackScreens();

	@After
	public void close() {
		s.closeAll();
	}

	/** Opens playback from the map's left menu; the settings dialog is showing. */
	private TrackPlayBackActivity open() {
		return s.start(TrackPlayBackActivity.class, s.openMap().order(true, "轨迹回放"));
	}

	/** Picks the end date and time in the settings dialog, hours back and filter by position, confirms. */
	private static void load(int day, int hour, int minute, int hoursBack, int filter) {
		Dialog settings = dialog();
		settings.findViewById(R.id.InputSDate).performClick();
		((DatePicker) dialog().findViewById(R.id.datePicker)).updateDate(2026, 11, day);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		settings.findViewById(R.id.InputSTime).performClick();
		TimePicker time = dialog().findViewById(R.id.timerPicker);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		((Spinner) settings.findViewById(R.id.SelectTime)).setSelection(hoursBack);
		((Spinner) settings.findViewById(R.id.SelectSpeed)).setSelection(filter);
		click(settings, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void playsBackTheTrackOfTheChosenHourAboveTheSpeedFilter() {
		TrackPlayBackActivity a = open();
		load(15, 8, 40, 0, 2);	// the hour up to 2026-12-15 08:40, faster than 30 km/h
		SeekBar bar = a.findViewById(R.id.seekbar);
		BaiduMap map = baiduMap(a, R.id.dingweiMapView);
		assertTrue(TestUtil.idleUntil(() -> !overlays(map, Polyline.class).isEmpty()));
		assertEquals(5, bar.getMax());	// 08:10 08:15 08:20 08:25 08:35 08:40 (08:30 ran at 30)
		assertEquals("起点:12-15 08:10 广东省深圳市福田区福中三路市民中心附近566米", text(a, R.id.tv_startinfo).trim());
		assertEquals("终点:12-15 08:40 广东省深圳市福田区红荔路莲花山公园附近432米", text(a, R.id.tv_endtime).trim());
		assertEquals("里程：1.25公里", text(a, R.id.tv_gjlc));
		assertEquals("速度：44.2km/h", text(a, R.id.tv_pjsd));
		assertEquals(6, overlays(map, Polyline.class).get(0).getPoints().size());
		assertEquals("[起点, 终点, 停留]", titles(map));	// the stop at 08:00 is inside the hour
		// the car drives along; pause holds it
		assertTrue(TestUtil.idleUntil(() -> bar.getProgress() >= 1));
		assertTrue(text(a, R.id.tv_adress).startsWith("经度：114.05"));
		a.findViewById(R.id.btn_startorstop).performClick();
		idle(100);	// a step the player thread sent just before the pause still arrives
		int paused = bar.getProgress();
		idle(1500);
		assertEquals(paused, bar.getProgress());
		// with addresses on, scrubbing to the end names the last place
		a.findViewById(R.id.cb_isOpenAdress).performClick();
		int mark = log().size();
		bar.setProgress(5);
		idle(0);
		assertEquals("轨迹回放结束", ShadowToast.getTextOfLatestToast());
		assertTrue(TestUtil.idleUntil(() -> text(a, R.id.tv_adress).endsWith("莲花山公园附近432米")));
		// the marker and the screen both look the last point up, at the same place
		assertTrue(TestUtil.idleUntil(() -> count(mark, "geo.tracking") >= 2));
		assertEquals(count(mark, "geo.tracking"), count(mark, last("geo.tracking").replaceAll(".*(pos=[^}]*).*", "$1")));
		// play again starts from the first point
		a.findViewById(R.id.btn_startorstop).performClick();
		assertTrue(TestUtil.idleUntil(() -> bar.getProgress() < 5));
	}

	@Test
	public void refusesAnEmptyEndTimeAndSaysWhenTheSpanHoldsNoPointAboveTheFilter() {
		TrackPlayBackActivity a = open();
		int mark = log().size();
		((TextView) dialog().findViewById(R.id.InputSTime)).setText("");
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("结束时间格式有误", ShadowToast.getTextOfLatestToast());
		idle(300);
		assertEquals(0, count(mark, "PlayBack.aspx"));
		// 12 hours back of the evening before: the track is not in the span
		a.findViewById(R.id.iv_rechoice_track_time).performClick();
		load(14, 20, 0, 5, 0);
		assertTrue(TestUtil.idleUntil(() -> "该时段没有轨迹数据".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(last("PlayBack.aspx").contains("etime=2026-12-14_20:00:00, objectId=501"));
		assertTrue(last("PlayBack.aspx").contains("stime=2026-12-14_08:00:00"));
		// 6 hours back over the track, but nothing went faster than 80 km/h
		ShadowToast.reset();
		a.findViewById(R.id.iv_rechoice_track_time).performClick();
		load(15, 9, 0, 4, 4);
		assertTrue(TestUtil.idleUntil(() -> "该时段没有轨迹数据".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(last("PlayBack.aspx").contains("stime=2026-12-15_03:00:00"));
		assertTrue(last("PlayBack.aspx").contains("zero=80"));
		assertEquals(View.GONE, a.findViewById(R.id.ll__buttom_menu).getVisibility());
	}

	private static String titles(BaiduMap map) {
		List<String> t = new ArrayList<>();
		for (Marker m : overlays(map, Marker.class)) {
			if (m.getTitle() != null) {
				t.add(m.getTitle());
			}
		}
		return t.toString();
	}
}
