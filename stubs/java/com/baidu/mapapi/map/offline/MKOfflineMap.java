// Stand-in for the Baidu SDK class MKOfflineMap.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A fixed list of cities; a download completes at once (posted on the main thread). What was
 * downloaded is kept in memory for the process.
 */
public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private static final int[] IDS = { 131, 289, 257, 340, 179, 315, 218, 75, 132, 233 };
	private static final String[] NAMES = { "北京市", "上海市", "广州市", "深圳市", "杭州市", "南京市", "武汉市", "成都市", "重庆市", "西安市" };
	private static final int[] SIZES = { 58412032, 49283072, 42106880, 36175872, 33554432, 30408704, 31457280, 34603008, 39845888, 28311552 };
	private static final Map<Integer, MKOLUpdateElement> sDownloads = new LinkedHashMap<Integer, MKOLUpdateElement>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener mListener;

	public boolean init(MKOfflineMapListener listener) {
		mListener = listener;
		return true;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (int i = 0; i < IDS.length; i++) {
			MKOLSearchRecord r = new MKOLSearchRecord();
			r.cityID = IDS[i];
			r.cityName = NAMES[i];
			r.size = SIZES[i];
			list.add(r);
		}
		return list;
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return new ArrayList<MKOLUpdateElement>(sDownloads.values());
	}

	public boolean start(final int cityId) {
		int i = 0;
		while (i < IDS.length && IDS[i] != cityId) {
			i++;
		}
		if (i == IDS.length) {
			return false;
		}
		MKOLUpdateElement old = sDownloads.get(cityId);
		if (old != null && old.status == MKOLUpdateElement.FINISHED) {
			return false;
		}
		final MKOLUpdateElement e = old != null ? old : new MKOLUpdateElement();
		e.cityID = cityId;
		e.cityName = NAMES[i];
		e.status = MKOLUpdateElement.DOWNLOADING;
		sDownloads.put(cityId, e);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (e.status == MKOLUpdateElement.DOWNLOADING) {
					e.ratio = 100;
					e.status = MKOLUpdateElement.FINISHED;
				}
				if (mListener != null) {
					mListener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
				}
			}
		});
		return true;
	}

	public boolean remove(int cityId) {
		return sDownloads.remove(cityId) != null;
	}

	public void destroy() {
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}
}
