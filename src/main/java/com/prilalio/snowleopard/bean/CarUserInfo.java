package com.prilalio.snowleopard.bean;

/**
 * 车辆成员. isadmin: 0 管理员, -1 待审核, 其他 普通成员
 */
public class CarUserInfo {
	private int uid;
	private String name;
	private String mobile;
	private int isadmin;

	public int getUid() { return uid; }
	public void setUid(int uid) { this.uid = uid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public int getIsadmin() { return isadmin; }
	public void setIsadmin(int isadmin) { this.isadmin = isadmin; }
}
