// Stand-in for the Baidu SDK class BitmapDescriptorFactory.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	/** Needs no Context: nothing is decoded. */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor();
	}
}
