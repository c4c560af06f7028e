/*
 * Serializable record describing one registered vehicle: uid and objectid as ints, plus IMEI,
 * codes, city, name, shell, engine, drive and registration codes, SOS number and SIM as strings.
 * It only stores values through getters and setters and performs no validation.
 */
package com.prilalio.snowleopard.bean;

import java.io.Serializable;

public class CarInfo implements Serializable {

	/**
	 * Fixed version number; changing it stops older serialized copies from loading.
	 */
	private static final long serialVersionUID = 7072072914005272451L;
	/**
	 * Both int ids default to 0 when unset, so 0 should not be relied on as a real id without
	 * checking the source.
	 */
	private int uid;
	private int objectid;
	/**
	 * All String fields start null rather than empty, so display or comparison code must handle
	 * null before calling methods on them.
	 */
	private String imei;
	private String vehcode;
	private String cityname;
	private String vehname;
	private String vehshell;
	private String veheng;
	private String drivecode;
	private String vehregcode;
	private String vehsos;
	private String vehsim;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getObjectid() {
		return objectid;
	}

	public void setObjectid(int objectid) {
		this.objectid = objectid;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getVehcode() {
		return vehcode;
	}

	public void setVehcode(String vehcode) {
		this.vehcode = vehcode;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getVehname() {
		return vehname;
	}

	public void setVehname(String vehname) {
		this.vehname = vehname;
	}

	public String getVehshell() {
		return vehshell;
	}

	public void setVehshell(String vehshell) {
		this.vehshell = vehshell;
	}

	public String getVeheng() {
		return veheng;
	}

	public void setVeheng(String veheng) {
		this.veheng = veheng;
	}

	public String getDrivecode() {
		return drivecode;
	}

	public void setDrivecode(String drivecode) {
		this.drivecode = drivecode;
	}

	public String getVehregcode() {
		return vehregcode;
	}

	public void setVehregcode(String vehregcode) {
		this.vehregcode = vehregcode;
	}

	public String getVehsos() {
		return vehsos;
	}

	public void setVehsos(String vehsos) {
		this.vehsos = vehsos;
	}

	public String getVehsim() {
		return vehsim;
	}

	public void setVehsim(String vehsim) {
		this.vehsim = vehsim;
	}

}
