/*
 * Serializable description of one vehicle series: an int id with name, tech, factory and code
 * strings.
 */
package com.prilalio.snowleopard.bean;

import java.io.Serializable;

public class CarSeriers implements Serializable {

	/**
	 * Fixed version number; changing it breaks deserialization of earlier copies.
	 */
	private static final long serialVersionUID = -247757449223110514L;
	/**
	 * Fields start as 0 and empty strings, so getters return null only if a setter was explicitly
	 * given null.
	 */
	private int seriesId = 0;
	private String seriesName = "";
	private String tech = "";
	private String factory = "";
	private String seriesCode = "";

	public int getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(int seriesId) {
		this.seriesId = seriesId;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getTech() {
		return tech;
	}

	public void setTech(String tech) {
		this.tech = tech;
	}

	public String getFactory() {
		return factory;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public String getSeriesCode() {
		return seriesCode;
	}

	public void setSeriesCode(String seriesCode) {
		this.seriesCode = seriesCode;
	}

}
