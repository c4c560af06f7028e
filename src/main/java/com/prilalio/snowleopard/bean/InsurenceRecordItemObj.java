/*
 * Serializable record of one insurance entry with ID, date, company and cost as strings. The
 * fields are public and also have accessors, so both routes share the same storage.
 */
package com.prilalio.snowleopard.bean;

import java.io.Serializable;

public class InsurenceRecordItemObj implements Serializable {
	/**
	 * Fixed version number; changing it makes older serialized records unreadable.
	 */
	private static final long serialVersionUID = -6182960190449855041L;
	/**
	 * Public fields start null; the date and cost are unparsed text, so callers must parse them
	 * and handle null or malformed values.
	 */
	public String ID;
	public String InsureDate;
	public String InsureCompany;
	public String InsureCost;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getInsureDate() {
		return InsureDate;
	}

	public void setInsureDate(String insureDate) {
		InsureDate = insureDate;
	}

	public String getInsureCompany() {
		return InsureCompany;
	}

	public void setInsureCompany(String insureCompany) {
		InsureCompany = insureCompany;
	}

	public String getInsureCost() {
		return InsureCost;
	}

	public void setInsureCost(String insureCost) {
		InsureCost = insureCost;
	}
}
