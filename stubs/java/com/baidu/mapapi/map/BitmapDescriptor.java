// Stand-in for the Baidu SDK class BitmapDescriptor.
package com.baidu.mapapi.map;

/** Nothing is drawn, so nothing is kept. */
public final class BitmapDescriptor {

	public void recycle() {
	}
}
