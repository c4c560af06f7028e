// Stand-in for the Baidu SDK class Polyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
	private List<LatLng> mPoints;

	Polyline(List<LatLng> points) {
		mPoints = points;
	}

	public void setPoints(List<LatLng> points) {
		mPoints = points;
	}

	/** Read by tests. */
	public List<LatLng> getPoints() {
		return mPoints;
	}
}
