// Stand-in for the Baidu SDK class PoiResult.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
	private final List<PoiInfo> mPois;
	private final int mTotal, mPageNum, mCapacity;

	PoiResult(List<PoiInfo> pois, int total, int pageNum, int capacity) {
		error = pois.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
		mPois = pois;
		mTotal = total;
		mPageNum = pageNum;
		mCapacity = capacity;
	}

	public List<PoiInfo> getAllPoi() {
		return mPois;
	}

	public int getTotalPoiNum() {
		return mTotal;
	}

	public int getTotalPageNum() {
		return (mTotal + mCapacity - 1) / mCapacity;
	}

	public int getCurrentPageNum() {
		return mPageNum;
	}

	public int getCurrentPageCapacity() {
		return mCapacity;
	}
}
