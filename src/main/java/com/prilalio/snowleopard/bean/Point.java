package com.prilalio.snowleopard.bean;

import java.io.Serializable;

/**
 * 围栏上的点
 */
public class Point implements Serializable {
	private static final long serialVersionUID = 6931465820143787320L;
	private double lat;
	private double lon;

	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLon() { return lon; }
	public void setLon(double lon) { this.lon = lon; }
}
