// Stand-in for the Baidu SDK class BitmapDescriptor.
package com.baidu.mapapi.map;

/** Only the drawable id is kept: nothing is drawn. */
public final class BitmapDescriptor {
	public final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	public void recycle() {
	}
}
