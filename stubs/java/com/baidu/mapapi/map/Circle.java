// Stand-in for the Baidu SDK class Circle.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
	private LatLng mCenter;
	private int mRadius;

	Circle(LatLng center, int radius) {
		mCenter = center;
		mRadius = radius;
	}

	public void setCenter(LatLng center) {
		mCenter = center;
	}

	/** Read by tests. */
	public LatLng getCenter() {
		return mCenter;
	}

	public void setRadius(int radius) {
		mRadius = radius;
	}

	/** Read by tests. */
	public int getRadius() {
		return mRadius;
	}
}
