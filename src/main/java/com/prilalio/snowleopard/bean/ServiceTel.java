package com.prilalio.snowleopard.bean;

/**
 * 服务电话(名称 + 号码)
 */
public class ServiceTel {
	private String name;
	private String tele;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTele() { return tele; }
	public void setTele(String tele) { this.tele = tele; }
}
