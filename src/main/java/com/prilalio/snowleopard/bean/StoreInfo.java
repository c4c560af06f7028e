package com.prilalio.snowleopard.bean;

/**
 * 4S 店: 服务电话加 id
 */
public class StoreInfo extends ServiceTel {
	private int id;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
}
