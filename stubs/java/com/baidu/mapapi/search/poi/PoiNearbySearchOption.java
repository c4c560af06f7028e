// Stand-in for the Baidu SDK class PoiNearbySearchOption.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
	String mKeyword = "";
	LatLng mLocation;
	int mRadius;
	int mPageCapacity = 10;
	int mPageNum = 1;

	public PoiNearbySearchOption keyword(String keyword) {
		mKeyword = keyword == null ? "" : keyword;
		return this;
	}

	public PoiNearbySearchOption location(LatLng location) {
		mLocation = location;
		return this;
	}

	/** Metres around the location. */
	public PoiNearbySearchOption radius(int radius) {
		mRadius = radius;
		return this;
	}

	public PoiNearbySearchOption pageCapacity(int capacity) {
		mPageCapacity = capacity;
		return this;
	}

	/** The first page is 1, as the app counts. */
	public PoiNearbySearchOption pageNum(int pageNum) {
		mPageNum = pageNum;
		return this;
	}
}
