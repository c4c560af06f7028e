// Stand-in for the Baidu SDK class LocationClientOption.
package com.baidu.location;

/** Accepted and ignored: fixes always come from the last known position, in map coordinates (BD-09). */
public class LocationClientOption {

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}
}
