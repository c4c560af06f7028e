// Stand-in for the Baidu SDK class MKOLSearchRecord.
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	/** Bytes. */
	public int size;
	/** 0 country, 1 province, 2 city. */
	public int cityType;
}
