// Stand-in for the Baidu SDK class Overlay.
package com.baidu.mapapi.map;

/** Base of the live overlay objects; remove() takes it off its map. */
public abstract class Overlay {
	BaiduMap mMap;

	public void remove() {
		if (mMap != null) {
			mMap.mOverlays.remove(this);
			mMap = null;
		}
	}
}
