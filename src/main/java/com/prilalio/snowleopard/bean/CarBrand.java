package com.prilalio.snowleopard.bean;

import java.io.Serializable;

/**
 * 车辆品牌
 */
public class CarBrand implements Serializable {
	private static final long serialVersionUID = 3402577183126790531L;
	private int brandId;
	private String brandName = "";
	private String logo = "";

	public int getBrandId() { return brandId; }
	public void setBrandId(int brandId) { this.brandId = brandId; }
	public String getBrandName() { return brandName; }
	public void setBrandName(String brandName) { this.brandName = brandName; }
	public String getLogo() { return logo; }
	public void setLogo(String logo) { this.logo = logo; }
}
