/*
 * Mutable map point whose type, longitude, latitude and residence start time are public string
 * fields.
 */
package com.prilalio.snowleopard.bean;

public class EventPoint {
	public String PointType; // 点标注类型
	public String Lon; // 经度
	public String Lat; // 纬度
	public String ResidenceTime; // 驻留开始时间

	/**
	 * Coordinates default to "0" rather than "", so parsing an untouched point as a number gives
	 * zero instead of failing.
	 */
	public EventPoint() {
		PointType = "";
		Lon = "0";
		Lat = "0";
		ResidenceTime = "";
	}
}
