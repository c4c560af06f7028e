// Stand-in for the Baidu SDK class PolygonOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** Colours and stroke only matter to drawing, which the stand-in does not do. */
public final class PolygonOptions extends OverlayOptions {
	private List<LatLng> mPoints;

	public PolygonOptions points(List<LatLng> points) {
		mPoints = points;
		return this;
	}

	public PolygonOptions stroke(Stroke stroke) {
		return this;
	}

	public PolygonOptions fillColor(int color) {
		return this;
	}

	@Override
	Overlay create() {
		return new Polygon(mPoints);
	}
}
