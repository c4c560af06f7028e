// Stand-in for the Baidu SDK class PoiResult.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
	private final List<PoiInfo> mPois;
	private final int mCapacity;

	PoiResult(List<PoiInfo> pois, int capacity) {
		error = pois.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
		mPois = pois;
		mCapacity = capacity;
	}

	public List<PoiInfo> getAllPoi() {
		return mPois;
	}

	public int getCurrentPageCapacity() {
		return mCapacity;
	}
}
