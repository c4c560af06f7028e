package com.prilalio.snowleopard.bean;

/**
 * 年检记录
 */
public class YearInspectRecordItemObj {
	public String InspectionDate;
	public String InspectionCost;
}
