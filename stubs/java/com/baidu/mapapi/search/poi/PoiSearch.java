// Stand-in for the Baidu SDK class PoiSearch.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches pois.txt (after its # line, one POI a line: name|address|phone|lat|lng|keyword,keyword...; BD-09) by keyword
 * (in the name or the keyword list) within the radius, nearest first, and answers on the main thread.
 */
public class PoiSearch {
	private static List<String[]> sPois;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public void searchNearby(PoiNearbySearchOption option) {
		final LatLng center = option.mLocation;
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (String[] p : pois()) {
			if (p[0].contains(option.mKeyword) || Arrays.asList(p[5].split(",")).contains(option.mKeyword)) {
				PoiInfo info = new PoiInfo();
				info.uid = p[6];
				info.name = p[0];
				info.address = p[1];
				info.phoneNum = p[2];
				info.location = new LatLng(Double.parseDouble(p[3]), Double.parseDouble(p[4]));
				if (DistanceUtil.getDistance(center, info.location) <= option.mRadius) {
					found.add(info);
				}
			}
		}
		Collections.sort(found, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(DistanceUtil.getDistance(center, a.location), DistanceUtil.getDistance(center, b.location));
			}
		});
		int cap = option.mPageCapacity > 0 ? option.mPageCapacity : 10;
		int from = Math.min(found.size(), Math.max(0, option.mPageNum - 1) * cap);
		final PoiResult result = new PoiResult(new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + cap))), cap);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(result);
				}
			}
		});
	}

	public void destroy() {
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	private static synchronized List<String[]> pois() {
		if (sPois == null) {
			sPois = new ArrayList<String[]>();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(
					PoiSearch.class.getResourceAsStream("pois.txt"), "UTF-8"))) {
				for (String line; (line = r.readLine()) != null;) {
					if (line.contains("|") && !line.startsWith("#")) {
						String[] f = Arrays.copyOf(line.split("\\|", -1), 7);
						f[6] = "sz" + sPois.size();
						sPois.add(f);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sPois;
	}
}
