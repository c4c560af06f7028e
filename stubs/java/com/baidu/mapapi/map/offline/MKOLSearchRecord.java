// Stand-in for the Baidu SDK class MKOLSearchRecord.
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	/** Bytes. */
	public int size;
}
