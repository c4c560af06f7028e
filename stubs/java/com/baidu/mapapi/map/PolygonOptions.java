// Stand-in for the Baidu SDK class PolygonOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** Points, colours and stroke only matter to drawing, which the stand-in does not do. */
public final class PolygonOptions extends OverlayOptions {

	public PolygonOptions points(List<LatLng> points) {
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
		return new Polygon();
	}
}
