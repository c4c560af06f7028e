package com.prilalio.snowleopard.bean;

/**
 * 车况加在线状态 transtype: 1 在线, 0 离线
 */
public class CarStatus extends CarCondition {
	private static final long serialVersionUID = -5210938437066393140L;
	private int transtype;

	public int getTranstype() { return transtype; }
	public void setTranstype(int transtype) { this.transtype = transtype; }
}
