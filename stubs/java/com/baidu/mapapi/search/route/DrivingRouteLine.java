// Stand-in for the Baidu SDK class DrivingRouteLine.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.List;

/** A route as its points, from the start to the end. */
public class DrivingRouteLine extends RouteLine {
	private final List<LatLng> mPoints;

	DrivingRouteLine(List<LatLng> points) {
		mPoints = points;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
