package com.prilalio.snowleopard.bean;

import java.io.Serializable;

/**
 * 用户资料, 也作 EventBus 事件(资料已更新)
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = -3517904227640881960L;
	private int uid;
	private String name;
	private String avatar;
	private int driveyear; // -1 未设置
	private int sex;       // 0 女, 1 男, 2 未知
	private String city;

	public int getUid() { return uid; }
	public void setUid(int uid) { this.uid = uid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public int getDriveyear() { return driveyear; }
	public void setDriveyear(int driveyear) { this.driveyear = driveyear; }
	public int getSex() { return sex; }
	public void setSex(int sex) { this.sex = sex; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
}
