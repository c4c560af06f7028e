/*
 * Serializable holder for a vehicle's brand, series, type and vehlog strings, each read and
 * written through its own getter and setter with no checks.
 */
package com.prilalio.snowleopard.bean;

import java.io.Serializable;

public class CarBrandInfo implements Serializable {

	/**
	 * Fixed version number; changing it makes copies serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1665588651322307558L;
	private String vehbrand;
	private String vehseries;
	private String vehtype;
	private String vehlog;

	public String getVehbrand() {
		return vehbrand;
	}

	public void setVehbrand(String vehbrand) {
		this.vehbrand = vehbrand;
	}

	public String getVehseries() {
		return vehseries;
	}

	public void setVehseries(String vehseries) {
		this.vehseries = vehseries;
	}

	public String getVehtype() {
		return vehtype;
	}

	public void setVehtype(String vehtype) {
		this.vehtype = vehtype;
	}

	public String getVehlog() {
		return vehlog;
	}

	public void setVehlog(String vehlog) {
		this.vehlog = vehlog;
	}

}
