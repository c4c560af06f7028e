// Stand-in for the Baidu SDK class ReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

/** Never produced: GeoCoder is never queried. */
public class ReverseGeoCodeResult {

	public String getAddress() {
		return "";
	}
}
