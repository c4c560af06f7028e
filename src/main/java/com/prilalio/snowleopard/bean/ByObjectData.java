/*
 * Holds one vehicle's maintenance summary: the last service's mileage, date and cost, the next
 * service's mileage and date, and the surplus mileage. All six values are kept as unparsed
 * strings.
 */
package com.prilalio.snowleopard.bean;

public class ByObjectData {
	/**
	 * Fields are public and start null, and the getters and setters below touch the same fields. A
	 * direct write is therefore seen by the getter, and the reverse. Mileage values are text, so
	 * any arithmetic must parse them and handle null or non-numeric input.
	 */
	public String LastMaintainMile;
	public String LastMaintainDate;
	public String LastMaintainCost;
	public String NextMaintainMile;
	public String NextMaintainDate;
	public String SurplusMileage;
	public String getLastMaintainMile() {
		return LastMaintainMile;
	}
	public void setLastMaintainMile(String lastMaintainMile) {
		LastMaintainMile = lastMaintainMile;
	}
	public String getLastMaintainDate() {
		return LastMaintainDate;
	}
	public void setLastMaintainDate(String lastMaintainDate) {
		LastMaintainDate = lastMaintainDate;
	}
	public String getLastMaintainCost() {
		return LastMaintainCost;
	}
	public void setLastMaintainCost(String lastMaintainCost) {
		LastMaintainCost = lastMaintainCost;
	}
	public String getNextMaintainMile() {
		return NextMaintainMile;
	}
	public void setNextMaintainMile(String nextMaintainMile) {
		NextMaintainMile = nextMaintainMile;
	}
	public String getNextMaintainDate() {
		return NextMaintainDate;
	}
	public void setNextMaintainDate(String nextMaintainDate) {
		NextMaintainDate = nextMaintainDate;
	}
	public String getSurplusMileage() {
		return SurplusMileage;
	}
	public void setSurplusMileage(String surplusMileage) {
		SurplusMileage = surplusMileage;
	}
}
