package com.prilalio.snowleopard.bean;

/**
 * 邀请/申请记录
 */
public class InviteRecord {
	private int id;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
}
