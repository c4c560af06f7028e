/*
 * Serializable entry for a vehicle bound to an account: numeric id, IMEI, SIM, admin flag, name,
 * brand, series, type, vehlog, expiredays and two state ints. Values move only through plain
 * getters and setters.
 */
package com.prilalio.snowleopard.bean;

import java.io.Serializable;

public class CarObject implements Serializable {

	/**
	 * Fixed version number; changing it breaks reading of previously serialized objects.
	 */
	private static final long serialVersionUID = 305459391757312807L;
	private int id;
	private String imei;
	private String sim;
	/**
	 * Stored as an int, not a boolean, so the setter accepts any integer and nothing restricts it
	 * to two values.
	 */
	private int isadmin;
	private String vehname;
	/**
	 * These four strings mirror the fields of CarBrandInfo, but nothing here copies between the
	 * two types, so keeping them in step is the caller's job.
	 */
	private String vehbrand;
	private String vehseries;
	private String vehtype;
	private String vehlog;
	/**
	 * Plain int with no range check; negative or zero values are stored as given.
	 */
	private int expiredays;
	private int operatstate;
	private int canstate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getSim() {
		return sim;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	public int getIsadmin() {
		return isadmin;
	}

	public void setIsadmin(int isadmin) {
		this.isadmin = isadmin;
	}

	public String getVehname() {
		return vehname;
	}

	public void setVehname(String vehname) {
		this.vehname = vehname;
	}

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

	public int getExpiredays() {
		return expiredays;
	}

	public void setExpiredays(int expiredays) {
		this.expiredays = expiredays;
	}

	public int getOperatstate() {
		return operatstate;
	}

	public void setOperatstate(int operatstate) {
		this.operatstate = operatstate;
	}

	public int getCanstate() {
		return canstate;
	}

	public void setCanstate(int canstate) {
		this.canstate = canstate;
	}
}
