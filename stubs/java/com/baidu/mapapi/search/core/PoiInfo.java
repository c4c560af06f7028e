// Stand-in for the Baidu SDK class PoiInfo.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String uid;
	public String name;
	public String address;
	/** "" when there is none. */
	public String phoneNum;
	public LatLng location;
}
