// Stand-in for the Baidu SDK class CircleOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Colours and stroke only matter to drawing, which the stand-in does not do. */
public final class CircleOptions extends OverlayOptions {
	private LatLng mCenter;
	private int mRadius;

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	public CircleOptions radius(int radius) {
		mRadius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		return this;
	}

	@Override
	Overlay create() {
		return new Circle(mCenter, mRadius);
	}
}
