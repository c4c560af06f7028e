/*
 * Serializable record of one maintenance entry with ID, date, mileage and cost as strings. The
 * fields are public and also have accessors, which share the same storage.
 */
package com.prilalio.snowleopard.bean;

import java.io.Serializable;

public class MaintenanceRerordItemObj implements Serializable {
	/**
	 * Fixed version number; changing it breaks deserialization of records saved earlier.
	 */
	private static final long serialVersionUID = 5697483147031811082L;
	/**
	 * Public fields start null, and the date, mileage and cost are unparsed text that callers must
	 * parse and null-check themselves.
	 */
	public String ID;
	public String MaintainDate;
	public String MaintainMile;
	public String MaintainCost;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getMaintainDate() {
		return MaintainDate;
	}

	public void setMaintainDate(String maintainDate) {
		MaintainDate = maintainDate;
	}

	public String getMaintainMile() {
		return MaintainMile;
	}

	public void setMaintainMile(String maintainMile) {
		MaintainMile = maintainMile;
	}

	public String getMaintainCost() {
		return MaintainCost;
	}

	public void setMaintainCost(String maintainCost) {
		MaintainCost = maintainCost;
	}
}
