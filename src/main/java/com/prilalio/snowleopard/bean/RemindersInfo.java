package com.prilalio.snowleopard.bean;

import java.io.Serializable;

/**
 * 保养/保险/年检 剩余天数和下次日期(yyyy-MM-dd), 也作 EventBus 事件(需重新获取)
 */
public class RemindersInfo implements Serializable {
	private static final long serialVersionUID = -1290375519806467221L;
	private int xcby; // 距保养天数
	private int xcbx; // 距保险天数
	private int xcnj; // 距年检天数
	private int nextMaintainMileage;
	private String nextMaintainDate;
	private String nextInusreDate;
	private String insureCompanyName;
	private String nextInspecDate;

	public int getXcby() { return xcby; }
	public void setXcby(int xcby) { this.xcby = xcby; }
	public int getXcbx() { return xcbx; }
	public void setXcbx(int xcbx) { this.xcbx = xcbx; }
	public int getXcnj() { return xcnj; }
	public void setXcnj(int xcnj) { this.xcnj = xcnj; }
	public int getNextMaintainMileage() { return nextMaintainMileage; }
	public void setNextMaintainMileage(int nextMaintainMileage) { this.nextMaintainMileage = nextMaintainMileage; }
	public String getNextMaintainDate() { return nextMaintainDate; }
	public void setNextMaintainDate(String nextMaintainDate) { this.nextMaintainDate = nextMaintainDate; }
	public String getNextInusreDate() { return nextInusreDate; }
	public void setNextInusreDate(String nextInusreDate) { this.nextInusreDate = nextInusreDate; }
	public String getInsureCompanyName() { return insureCompanyName; }
	public void setInsureCompanyName(String insureCompanyName) { this.insureCompanyName = insureCompanyName; }
	public String getNextInspecDate() { return nextInspecDate; }
	public void setNextInspecDate(String nextInspecDate) { this.nextInspecDate = nextInspecDate; }
}
