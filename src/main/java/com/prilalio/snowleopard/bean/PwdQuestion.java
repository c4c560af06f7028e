package com.prilalio.snowleopard.bean;

/**
 * 密保问题; id -1 为提示项
 */
public class PwdQuestion {
	private int id;
	private String tip;
	private boolean hidden;
	private boolean selected;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getTip() { return tip; }
	public void setTip(String tip) { this.tip = tip; }
	public boolean isHidden() { return hidden; }
	public boolean isSelected() { return selected; }
}
