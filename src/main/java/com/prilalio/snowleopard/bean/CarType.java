/*
 * Serializable description of one vehicle type: an int id with name, year, exhaust, code and
 * gearbox strings.
 */
package com.prilalio.snowleopard.bean;

import java.io.Serializable;

public class CarType implements Serializable {

	/**
	 * Fixed version number; changing it makes older serialized copies unreadable.
	 */
	private static final long serialVersionUID = -9132779959690505710L;
	/**
	 * Defaults of 0 and "" mean an untouched instance never returns null, while typeYear and
	 * exhaust stay unparsed text.
	 */
	private int typeId = 0;
	private String typeName = "";
	private String typeYear = "";
	private String exhaust = "";
	private String typeCode = "";
	private String gearbox = "";

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeYear() {
		return typeYear;
	}

	public void setTypeYear(String typeYear) {
		this.typeYear = typeYear;
	}

	public String getExhaust() {
		return exhaust;
	}

	public void setExhaust(String exhaust) {
		this.exhaust = exhaust;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getGearbox() {
		return gearbox;
	}

	public void setGearbox(String gearbox) {
		this.gearbox = gearbox;
	}

}
