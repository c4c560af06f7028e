/*
 * Holds one playback point as public strings; numeric values start as "0", and the time and alarm
 * text start as "".
 */
package com.prilalio.snowleopard.bean;

public class PlayBackData{

	public String GPSTime = "";
	public String Speed = "0";
	public String Lon = "0";
	public String Lat = "0";

	public String Direct = "0";
	public String Status = "0";
	public String GPSFlag = "0";
	public String Mileage = "0";
	public String RevTime = "";
	public String AlarmDesc = "";


	
}
